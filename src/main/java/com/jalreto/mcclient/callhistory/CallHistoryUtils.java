/*
 * Static matching tests: numbers are compared with PhoneNumberUtils.compare, which tolerates
 * formatting differences, and dates count within five seconds either side of now.
 */
package com.jalreto.mcclient.callhistory;

import android.telephony.PhoneNumberUtils;

final class CallHistoryUtils
{
	/** How close to now a date counts as the same call. */
	private static final long	RECENT_MS	= 5000;

	static boolean dateMatches(long date)
	{
		return Math.abs(System.currentTimeMillis() - date) < RECENT_MS;
	}

	static boolean numbersMatch(String number, String otherNumber)
	{
		return PhoneNumberUtils.compare(number, otherNumber);
	}
}
