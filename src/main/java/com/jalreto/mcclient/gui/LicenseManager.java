package com.jalreto.mcclient.gui;

public class LicenseManager {

	public void deactivate() {
		throw new UnsupportedOperationException("The app starts: MCClient, SipService, EULA, activation, crash reporter, log files, alerts");
	}

	public int getState() {
		throw new UnsupportedOperationException("The app starts: MCClient, SipService, EULA, activation, crash reporter, log files, alerts");
	}

	public boolean activate(String text) {
		throw new UnsupportedOperationException("The app starts: MCClient, SipService, EULA, activation, crash reporter, log files, alerts");
	}

	public static LicenseManager getInstance() {
		throw new UnsupportedOperationException("The app starts: MCClient, SipService, EULA, activation, crash reporter, log files, alerts");
	}

	public String getLicenseKey() {
		throw new UnsupportedOperationException("The app starts: MCClient, SipService, EULA, activation, crash reporter, log files, alerts");
	}
}
