package com.jalreto.mcclient.service;

public class FlowTracker {

	public void track(String text) {
		throw new UnsupportedOperationException("The app starts: MCClient, SipService, EULA, activation, crash reporter, log files, alerts");
	}
}
