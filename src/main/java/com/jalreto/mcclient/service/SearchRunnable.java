package com.jalreto.mcclient.service;

public class SearchRunnable implements Runnable {

	public SearchRunnable(SimTravelling simTravelling) {
		throw new UnsupportedOperationException("HTTPS: call-back, SIM switch, provisioning (OTA) through FmcHttpClient");
	}

	@Override
	public void run() {
		throw new UnsupportedOperationException("HTTPS: call-back, SIM switch, provisioning (OTA) through FmcHttpClient");
	}
}
