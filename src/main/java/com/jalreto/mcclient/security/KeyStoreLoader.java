/*
 * Builds an in-memory KeyStore of the platform default type. It holds the one certificate parsed
 * from CA.crt, under the alias "controller". A missing file or any failure in reading or parsing
 * gives null, which callers must handle.
 */
package com.jalreto.mcclient.security;

import com.jalreto.util.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

/**
 * Loads the CA certificate of the controller (CA.crt in the app's files directory) as the trust
 * store of the HTTPS requests.
 */
public class KeyStoreLoader {

	private static final String TAG = "KeyStoreLoader";

	/** A key store that trusts CA.crt; null when there is no such file or it can't be read. */
	public static KeyStore loadKeyStore() {
		File file = new File(CommonUtils.getAppContext().getFilesDir(), "CA.crt");
		if (!file.exists()) {
			return null;
		}
		try {
			InputStream in = new FileInputStream(file);
			try {
				KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
				// Loading with null makes an empty store that the certificate entry can then be
				// added to.
				keyStore.load(null, null);
				keyStore.setCertificateEntry("controller", CertificateFactory.getInstance("X.509").generateCertificate(in));
				return keyStore;
			} finally {
				// Runs even when parsing fails, so the file stream is always closed before the
				// catch logs.
				in.close();
			}
		} catch (Exception e) {
			CommonUtils.logException(TAG, "CA.crt is not loaded", e);
			return null;
		}
	}
}
