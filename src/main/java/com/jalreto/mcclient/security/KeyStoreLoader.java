package com.jalreto.mcclient.security;

import java.security.KeyStore;

public class KeyStoreLoader {

	public static KeyStore loadKeyStore() {
		throw new UnsupportedOperationException("HTTPS: call-back, SIM switch, provisioning (OTA) through FmcHttpClient");
	}
}
