/*
 * verify returns true for any host name and session given.
 */
package com.jalreto.mcclient.service;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Accepts every host name.
 */
public class AllowAllHostnameVerifier implements HostnameVerifier {

	public AllowAllHostnameVerifier(SimTravelling simTravelling) {
	}

	@Override
	public boolean verify(String hostname, SSLSession session) {
		return true;
	}
}
