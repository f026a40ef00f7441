package com.jalreto.mcclient.service.ui;

import android.content.DialogInterface;

public class OkClickListener implements DialogInterface.OnClickListener {

	public OkClickListener(FmcAlertDialog fmcAlertDialog) {
		throw new UnsupportedOperationException("The app starts: MCClient, SipService, EULA, activation, crash reporter, log files, alerts");
	}

	@Override
	public void onClick(DialogInterface dialog, int value) {
		throw new UnsupportedOperationException("The app starts: MCClient, SipService, EULA, activation, crash reporter, log files, alerts");
	}
}
