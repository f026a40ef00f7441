/*
 * Writes the stack trace to AppLog at ERROR under the tag ExceptionLog, then appends it to
 * exceptions.txt under the tag Exception.
 */
package com.jalreto.mcclient.service;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Records exceptions with their stack traces in exceptions.txt of the log directory.
 */
public final class ExceptionLog extends LogFile {

	private static final ExceptionLog file = new ExceptionLog();

	private ExceptionLog() {
		super("exceptions.txt");
	}

	public static void record(Throwable e) {
		StringWriter trace = new StringWriter();
		e.printStackTrace(new PrintWriter(trace));
		AppLog.error("ExceptionLog", trace.toString());
		file.append("Exception", trace.toString());
	}
}
