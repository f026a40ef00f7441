package com.jalreto.mcclient.service;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class AllowAllHostnameVerifier2 implements HostnameVerifier {

	public AllowAllHostnameVerifier2(SimTravelling simTravelling) {
		throw new UnsupportedOperationException("HTTPS: call-back, SIM switch, provisioning (OTA) through FmcHttpClient");
	}

	@Override
	public boolean verify(String text, SSLSession session) {
		throw new UnsupportedOperationException("HTTPS: call-back, SIM switch, provisioning (OTA) through FmcHttpClient");
	}
}
