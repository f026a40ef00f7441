package com.jalreto.mcclient.service;

public class ExceptionLog {

	public static void record(Throwable throwable) {
		throw new UnsupportedOperationException("The app starts: MCClient, SipService, EULA, activation, crash reporter, log files, alerts");
	}
}
