/*
 * Checks TLS certificate chains for the HTTPS callback code against the device's default trust
 * store.
 */
package com.jalreto.mcclient.service;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Delegates to the platform default X509TrustManager, like PlatformTrustManager, and rejects every
 * chain if none could be loaded. PlatformTrustSocketFactory builds its TLS context with it.
 */
public final class HttpsTrustManager implements X509TrustManager {
	final HttpsCallback owner;
	private final X509TrustManager platformTrustManager;
	
	public HttpsTrustManager(HttpsCallback client) {
		this.owner = client;
		this.platformTrustManager = loadPlatformTrustManager();
	}

	/**
	 * Initialising the factory with a null KeyStore loads the system default trust store, and the
	 * first X509TrustManager found is used. Security errors are swallowed and give null.
	 */
	private static X509TrustManager loadPlatformTrustManager() {
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					return (X509TrustManager) tm;
				}
			}
		} catch (GeneralSecurityException e) {
		}
		return null;
	}

	/**
	 * With no platform manager both check methods throw, so connections fail instead of accepting
	 * chains that were never checked.
	 */
	private X509TrustManager requireTrustManager() throws CertificateException {
		if (platformTrustManager == null) {
			throw new CertificateException("No X509TrustManager available");
		}
		return platformTrustManager;
	}

	@Override
	public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		requireTrustManager().checkClientTrusted(chain, authType);
	}
	
	@Override
	public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		// Delegating leaves chain building, expiry and trust-anchor checks to the platform
		// implementation.
		requireTrustManager().checkServerTrusted(chain, authType);
	}
	
	@Override
	public final X509Certificate[] getAcceptedIssuers() {
		// Returns an empty array, not null, when no platform manager was loaded.
		return platformTrustManager == null ? new X509Certificate[0] : platformTrustManager.getAcceptedIssuers();
	}
}
