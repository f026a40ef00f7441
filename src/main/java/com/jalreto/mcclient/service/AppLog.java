package com.jalreto.mcclient.service;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The client's log. Every line goes to android.util.Log.
 */
public final class AppLog {

	private AppLog() {
	}

	public static void d(String tag, String message) {
		debug(tag, message);
	}

	public static void debug(String tag, String message) {
		Log.d(tag, String.valueOf(message));
	}

	public static void trace(String tag, String message) {
		Log.v(tag, String.valueOf(message));
	}

	public static void i(String tag, String message) {
		info(tag, message);
	}

	public static void info(String tag, String message) {
		Log.i(tag, String.valueOf(message));
	}

	public static void log(String tag, String message) {
		info(tag, message);
	}

	public static void logInfo(String tag, String message) {
		info(tag, message);
	}

	public static void w(String tag, String message) {
		warn(tag, message);
	}

	public static void warn(String tag, String message) {
		Log.w(tag, String.valueOf(message));
	}

	public static void logWarning(String tag, String message) {
		warn(tag, message);
	}

	public static void error(String tag, String message) {
		Log.e(tag, String.valueOf(message));
	}

	/** Logs the exception with its stack trace. */
	public static void logException(Throwable e) {
		StringWriter trace = new StringWriter();
		e.printStackTrace(new PrintWriter(trace));
		error("Exception", trace.toString());
	}

	public static void printException(Throwable e) {
		logException(e);
	}

	/** android.util.Log writes each line at once, so nothing is buffered here. */
	public static void flush() {
	}
}
