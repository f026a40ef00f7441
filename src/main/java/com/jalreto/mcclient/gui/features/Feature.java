package com.jalreto.mcclient.gui.features;

public class Feature {

	public int getCallType() {
		throw new UnsupportedOperationException("GSM routes: dial routing, call-through, ECN, handover, DTMF and features, dialer interception, FMC intents, roaming");
	}

	public String getDtmfSequence() {
		throw new UnsupportedOperationException("GSM routes: dial routing, call-through, ECN, handover, DTMF and features, dialer interception, FMC intents, roaming");
	}

	public boolean isWithNumber() {
		throw new UnsupportedOperationException("GSM routes: dial routing, call-through, ECN, handover, DTMF and features, dialer interception, FMC intents, roaming");
	}

	public void setCallType(int value) {
		throw new UnsupportedOperationException("GSM routes: dial routing, call-through, ECN, handover, DTMF and features, dialer interception, FMC intents, roaming");
	}

	public void setDtmfSequence(String text) {
		throw new UnsupportedOperationException("GSM routes: dial routing, call-through, ECN, handover, DTMF and features, dialer interception, FMC intents, roaming");
	}

	public void setWithNumber(boolean enabled) {
		throw new UnsupportedOperationException("GSM routes: dial routing, call-through, ECN, handover, DTMF and features, dialer interception, FMC intents, roaming");
	}
}
