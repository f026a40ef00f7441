package com.jalreto.mcclient.service;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Accepts every host name.
 */
public class AllowAllHostnameVerifier2 implements HostnameVerifier {

	public AllowAllHostnameVerifier2(SimTravelling simTravelling) {
	}

	@Override
	public boolean verify(String hostname, SSLSession session) {
		return true;
	}
}
