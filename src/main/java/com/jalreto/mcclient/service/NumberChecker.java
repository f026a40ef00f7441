package com.jalreto.mcclient.service;

public class NumberChecker {

	public NumberChecker() {

	}

	public boolean isAbortCallPhoneNumber(String text) {
		throw new UnsupportedOperationException("GSM routes: dial routing, call-through, ECN, handover, DTMF and features, dialer interception, FMC intents, roaming");
	}

	public boolean isEmergencyNumber(String text) {
		throw new UnsupportedOperationException("GSM routes: dial routing, call-through, ECN, handover, DTMF and features, dialer interception, FMC intents, roaming");
	}
}
