/*
 * Wraps the first X509TrustManager that the default TrustManagerFactory gives for the system CAs,
 * loaded once at construction. Both checks delegate to it. When none could be loaded, both checks
 * throw CertificateException, and getAcceptedIssuers gives an empty array. The object never falls
 * back to accepting a chain.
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
 * Certificates are checked against the platform default trust store and are not accepted blindly.
 */
final class PlatformTrustManager implements X509TrustManager {
    /**
     * Set once in the constructor; null when loading failed, and then every check fails.
     */
    private final X509TrustManager platformTrustManager;

    PlatformTrustManager() {
        platformTrustManager = loadPlatformTrustManager();
    }

    /**
     * Initialising with a null KeyStore selects the system default CAs. Returns the first
     * X509TrustManager found, or null if none exists or setup fails.
     */
    private static X509TrustManager loadPlatformTrustManager() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                // A factory may return several managers; the first X509 one is used.
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
        }
        return null;
    }

    private X509TrustManager requireTrustManager() throws CertificateException {
        // With no platform trust manager, every chain is rejected.
        if (platformTrustManager == null) {
            throw new CertificateException("No X509TrustManager available");
        }
        return platformTrustManager;
    }
	
    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Client chains are checked against the same system store.
        requireTrustManager().checkClientTrusted(chain, authType);
    }
	
    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        requireTrustManager().checkServerTrusted(chain, authType);
    }
	
    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        // Callers always get an array, never null.
        return platformTrustManager == null ? new X509Certificate[0] : platformTrustManager.getAcceptedIssuers();
    }
}
