package com.jalreto.mcclient.aastracrypt;

public class AastraCrypt {

	public static String decrypt(String text, String text2) {
		throw new UnsupportedOperationException("HTTPS: call-back, SIM switch, provisioning (OTA) through FmcHttpClient");
	}
}
