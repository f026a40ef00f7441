package com.jalreto.mcclient.service;

import android.content.DialogInterface;

public class SimSwitchOkListener implements DialogInterface.OnClickListener {

	public SimSwitchOkListener(ServiceMessageHandler serviceMessageHandler) {
		throw new UnsupportedOperationException("HTTPS: call-back, SIM switch, provisioning (OTA) through FmcHttpClient");
	}

	@Override
	public void onClick(DialogInterface dialog, int value) {
		throw new UnsupportedOperationException("HTTPS: call-back, SIM switch, provisioning (OTA) through FmcHttpClient");
	}
}
