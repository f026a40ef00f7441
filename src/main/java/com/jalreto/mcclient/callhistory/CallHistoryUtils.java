package com.jalreto.mcclient.callhistory;

public class CallHistoryUtils {

	public static boolean dateMatches(long value) {
		throw new UnsupportedOperationException("Call history: the history tab, filters, delete all, missed calls, recording calls, calling back");
	}

	public static boolean numbersMatch(String text, String text2) {
		throw new UnsupportedOperationException("Call history: the history tab, filters, delete all, missed calls, recording calls, calling back");
	}
}
