/*
 * Each message goes to AppLog at INFO under the tag CallTrace, then to calltrace.txt through the
 * instance made when the class loads.
 */
package com.jalreto.mcclient.service;

/**
 * Traces the steps of outgoing calls in calltrace.txt of the log directory.
 */
public final class CallTrace extends LogFile {

	private static final CallTrace file = new CallTrace();

	private CallTrace() {
		super("calltrace.txt");
	}

	public static void log(String message) {
		AppLog.info("CallTrace", message);
		file.append("CallTrace", message);
	}
}
