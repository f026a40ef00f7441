/*
 * Static logging front end: each level method passes the priority, tag and message to write. write
 * prints to android.util.Log and appends to the single AppLog file instance. Several names are
 * aliases of one level: d and debug; i, info, log and logInfo; w, warn and logWarning;
 * printException and logException.
 */
package com.jalreto.mcclient.service;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The client's log: every line goes to android.util.Log and to the file applog.txt in the log
 * directory.
 */
public final class AppLog extends LogFile {

	/** Made when the class loads; lines logged while it is made reach android.util.Log only. */
	private static final AppLog file = new AppLog();

	private AppLog() {
		super("applog.txt");
	}

	private static void write(int priority, String tag, String message) {
		// String.valueOf turns a null message into "null" instead of failing.
		String text = String.valueOf(message);
		Log.println(priority, tag, text);
		// file is still null while the static instance is being built, so lines logged during that
		// time skip the file.
		if (file != null) {
			file.append(tag, text);
		}
	}

	public static void d(String tag, String message) {
		debug(tag, message);
	}

	public static void debug(String tag, String message) {
		write(Log.DEBUG, tag, message);
	}

	/**
	 * The only method logging at VERBOSE.
	 */
	public static void trace(String tag, String message) {
		write(Log.VERBOSE, tag, message);
	}

	public static void i(String tag, String message) {
		info(tag, message);
	}

	public static void info(String tag, String message) {
		write(Log.INFO, tag, message);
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
		write(Log.WARN, tag, message);
	}

	public static void logWarning(String tag, String message) {
		warn(tag, message);
	}

	public static void error(String tag, String message) {
		write(Log.ERROR, tag, message);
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

	/** Writes what the log file holds in its buffer. */
	public static void flush() {
		// Flushes only when a writer is open; a failed flush is reported to android.util.Log
		// alone.
		if (file.getWriter() != null) {
			try {
				file.getWriter().flush();
			} catch (java.io.IOException e) {
				Log.w("AppLog", "flush failed: " + e);
			}
		}
	}
}
