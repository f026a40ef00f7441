package com.jalreto.mcclient.service.ui;

public class ShowDialogRunnable implements Runnable {

	public ShowDialogRunnable(FmcAlertDialog fmcAlertDialog) {
		throw new UnsupportedOperationException("The app starts: MCClient, SipService, EULA, activation, crash reporter, log files, alerts");
	}

	@Override
	public void run() {
		throw new UnsupportedOperationException("The app starts: MCClient, SipService, EULA, activation, crash reporter, log files, alerts");
	}
}
