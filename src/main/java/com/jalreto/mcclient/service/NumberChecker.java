/*
 * Two checks on a dialled number: whether AppConfig's exception numbers contain it, matched
 * exactly, and the platform's emergency-number test.
 */
package com.jalreto.mcclient.service;

import android.telephony.PhoneNumberUtils;

import com.jalreto.mcclient.AppConfig;

public class NumberChecker {

	public NumberChecker() {

	}

	/** True when the client takes the call from the native dialer: the number is no exception number. */
	public boolean isAbortCallPhoneNumber(String number) {
		return !AppConfig.getExceptionNumbers().contains(number);
	}

	/** An emergency number of the phone's country; null and "" are none. */
	public boolean isEmergencyNumber(String number) {
		return PhoneNumberUtils.isEmergencyNumber(number);
	}
}
