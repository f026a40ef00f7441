package com.jalreto.mcclient.service.ui;

import android.content.Context;

public class StatusNotifier {

	public void hide() {
		throw new UnsupportedOperationException("The app starts: MCClient, SipService, EULA, activation, crash reporter, log files, alerts");
	}

	public void setStatus(int value) {
		throw new UnsupportedOperationException("The app starts: MCClient, SipService, EULA, activation, crash reporter, log files, alerts");
	}

	public void show() {
		throw new UnsupportedOperationException("The app starts: MCClient, SipService, EULA, activation, crash reporter, log files, alerts");
	}

	public void showSettingRequired(String text, int value) {
		throw new UnsupportedOperationException("The app starts: MCClient, SipService, EULA, activation, crash reporter, log files, alerts");
	}

	public StatusNotifier(Context context) {
		throw new UnsupportedOperationException("The app starts: MCClient, SipService, EULA, activation, crash reporter, log files, alerts");
	}

	public void cancel(int value) {
		throw new UnsupportedOperationException("The app starts: MCClient, SipService, EULA, activation, crash reporter, log files, alerts");
	}

	public void showMessage(String text) {
		throw new UnsupportedOperationException("The app starts: MCClient, SipService, EULA, activation, crash reporter, log files, alerts");
	}
}
