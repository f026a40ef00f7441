/*
 * Maps an integer level onto AppLog under the fixed tag "Media". debug goes through log with level
 * 0, while logTrace calls AppLog.trace directly.
 */
package com.jalreto.util;

import com.jalreto.mcclient.service.AppLog;

/**
 * The media code's logger. Levels: 0 debug, 1 info, 2 warning, 3 and above error.
 */
public final class Logger {

	private static final String TAG = "Media";

	Logger() {
	}

	public void log(int level, String message) {
		switch (level) {
		case 0:
			AppLog.debug(TAG, message);
			break;
		case 1:
			AppLog.info(TAG, message);
			break;
		case 2:
			AppLog.warn(TAG, message);
			break;
		// Any level other than 0, 1 or 2 is logged as an error, negatives included.
		default:
			AppLog.error(TAG, message);
			break;
		}
	}

	public void debug(String message) {
		log(0, message);
	}

	public void logTrace(String message) {
		AppLog.trace(TAG, message);
	}
}
