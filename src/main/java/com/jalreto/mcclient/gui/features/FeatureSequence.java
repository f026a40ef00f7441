/*
 * Builds the SIP URI for a DTMF feature from its sequence and, when asked, the dialed number.
 */
package com.jalreto.mcclient.gui.features;

import com.jalreto.util.SipUriBuilder;

/**
 * The SIP URI that dials a DTMF feature.
 */
public class FeatureSequence {

	/** The feature's sequence, followed by the dialed number when the feature takes one. */
	public static String build(String sequence, String number, boolean withNumber) {
		// With sequence "*5", number "200" and withNumber true, SipUriBuilder gets "*5200"; with
		// withNumber false it gets "*5".
		return SipUriBuilder.fromNumber(withNumber ? sequence + number : sequence);
	}
}
