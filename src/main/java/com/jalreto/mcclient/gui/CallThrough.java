package com.jalreto.mcclient.gui;

public class CallThrough {

	public CallThrough(MCClient mCClient, String text) {
		throw new UnsupportedOperationException("HTTPS: call-back, SIM switch, provisioning (OTA) through FmcHttpClient");
	}

	public void execute() {
		throw new UnsupportedOperationException("HTTPS: call-back, SIM switch, provisioning (OTA) through FmcHttpClient");
	}
}
