/*
 * Turns a dialled number into a "sip:user@domain" string from the normalised number and the
 * AppConfig settings.
 */
package com.jalreto.util;

import com.jalreto.mcclient.AppConfig;

/**
 * Builds the SIP URI of a dialed number.
 */
public final class SipUriBuilder {

	private SipUriBuilder() {
	}

	/**
	 * "sip:number@domain". A leading '+' is replaced by the number replacement setting when one is
	 * set. The domain falls back to the registrar host.
	 */
	public static String fromNumber(String number) {
		String user = CommonUtils.normalizeNumber(number);
		String replacement = AppConfig.getNumberReplacement();
		if (user.startsWith("+") && CommonUtils.isNotEmpty(replacement)) {
			// With replacement "00", a user of "+4930" becomes "004930". An empty replacement
			// keeps the '+'.
			user = replacement + user.substring(1);
		}
		String domain = AppConfig.getDomain();
		if (CommonUtils.isEmpty(domain)) {
			domain = AppConfig.getRegistrar();
		}
		return "sip:" + user + "@" + domain;
	}
}
