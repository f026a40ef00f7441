/*
 * Cleans dialled numbers. stripNumber keeps only digits, '+', '*' and '#', and formatNumber builds
 * on it by rewriting a leading '+' and putting a prefix in front.
 */
package com.jalreto.util;

/**
 * Cleans numbers before they are sent to the PBX.
 */
public final class NumberFormatter {

	NumberFormatter() {
	}

	/** Keeps the dialable characters: digits, '+', '*' and '#'. Null gives "". */
	public String stripNumber(String number) {
		if (number == null) {
			return "";
		}
		// A '+' is kept wherever it stands, not only at the front.
		return number.replaceAll("[^0-9+*#]", "");
	}

	/**
	 * Replaces the characters that the named mapping cannot carry. DTMF_MAPPING_SIP has no '+'
	 * key, so '+' becomes the international prefix "00". Other mappings leave the number as is.
	 */
	public String applyMapping(String number, String mapping) {
		if ("DTMF_MAPPING_SIP".equals(mapping)) {
			return number.replace("+", "00");
		}
		return number;
	}

	/**
	 * Strips the number, writes a leading '+' as "00" and puts the prefix in front.
	 */
	public String formatNumber(String number, String prefix) {
		String stripped = stripNumber(number);
		if (stripped.startsWith("+")) {
			// Only a leading '+' is rewritten: "+49 (30) 12" strips to "+493012" and becomes
			// "00493012", so prefix "0" gives "000493012".
			stripped = "00" + stripped.substring(1);
		}
		return (prefix == null ? "" : prefix) + stripped;
	}
}
