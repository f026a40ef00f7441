/*
 * Each message goes to AppLog at INFO under the tag CallLogger, then to calls.txt through the
 * instance made when the class loads.
 */
package com.jalreto.mcclient.service;

/**
 * Logs the GSM calls that the client sees in calls.txt of the log directory.
 */
public final class CallLogger extends LogFile {

	private static final CallLogger file = new CallLogger();

	private CallLogger() {
		super("calls.txt");
	}

	public static void log(String message) {
		AppLog.info("CallLogger", message);
		file.append("CallLogger", message);
	}
}
