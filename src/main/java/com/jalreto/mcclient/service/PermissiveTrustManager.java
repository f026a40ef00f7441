/*
 * Trust manager that accepts any certificate chain: both check methods have empty bodies and never
 * throw, and getAcceptedIssuers returns null. SniSSLSocketFactory installs it whenever the
 * client's sslVerifyPublicOnly is false, so the stored references play no part in the decision.
 */
package com.jalreto.mcclient.service;

import javax.net.ssl.X509TrustManager;

final class PermissiveTrustManager implements X509TrustManager {

    final SniSSLSocketFactory socketFactory;
    final FmcHttpClient client;

    PermissiveTrustManager(final SniSSLSocketFactory socketFactory,
            final FmcHttpClient client) {
        super();
        this.socketFactory = socketFactory;
        this.client = client;
    }

    public final void checkClientTrusted(
            final java.security.cert.X509Certificate[] chain, final String authType)
            throws java.security.cert.CertificateException {
    }

    public final void checkServerTrusted(
            final java.security.cert.X509Certificate[] chain, final String authType)
            throws java.security.cert.CertificateException {
    }

    public final java.security.cert.X509Certificate[] getAcceptedIssuers() {
        return null;
    }
}
