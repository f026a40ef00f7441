package com.jalreto.mcclient.service;

import android.os.Handler;

public class ResultHandler extends Handler {

	public ResultHandler(SimTravelling simTravelling) {
		throw new UnsupportedOperationException("HTTPS: call-back, SIM switch, provisioning (OTA) through FmcHttpClient");
	}
}
