package com.jalreto.mcclient.service;

public class CallLogger {

	public static void log(String text) {
		throw new UnsupportedOperationException("The app starts: MCClient, SipService, EULA, activation, crash reporter, log files, alerts");
	}
}
