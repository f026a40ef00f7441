package com.jalreto.mcclient.gui.features;

public class FeatureSequence {

	public static String build(String text, String text2, boolean enabled) {
		throw new UnsupportedOperationException("GSM routes: dial routing, call-through, ECN, handover, DTMF and features, dialer interception, FMC intents, roaming");
	}
}
