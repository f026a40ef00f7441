package com.jalreto.mcclient.service;

import com.jalreto.mcclient.AppConfig;

public class NumberChecker {

	public NumberChecker() {

	}

	/** True when the client takes the call from the native dialer: the number is no exception number. */
	public boolean isAbortCallPhoneNumber(String number) {
		return !AppConfig.getExceptionNumbers().contains(number);
	}

	public boolean isEmergencyNumber(String text) {
		throw new UnsupportedOperationException("GSM routes: dial routing, call-through, ECN, handover, DTMF and features, dialer interception, FMC intents, roaming");
	}
}
