/*
 * Supplies TLS sockets for the https scheme registered by FmcHttpClient.createHttpClient, choosing
 * trust by the client's sslVerifyPublicOnly flag. The constructor fixes an SSLContext once.
 * createSocket(Socket, ...) then wraps a connected plain socket, sets the server name for SNI and,
 * in strict mode, checks the peer certificate's names against the host.
 */
package com.jalreto.mcclient.service;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.StrictHostnameVerifier;

import com.jalreto.mcclient.AppConfig;
import com.jalreto.util.CommonUtils;

public final class SniSSLSocketFactory extends SSLSocketFactory {

    final FmcHttpClient client;
    private final SSLContext sslContext;
    private final StrictHostnameVerifier hostnameVerifier;


    public SniSSLSocketFactory(final FmcHttpClient client, final KeyStore keystore)
            throws KeyManagementException, KeyStoreException,
            NoSuchAlgorithmException, UnrecoverableKeyException {
        // The parent is given the same keystore, but the sockets below are made from sslContext,
        // so sslContext governs trust for them.
        super(keystore);
        hostnameVerifier = new StrictHostnameVerifier();
        sslContext = SSLContext.getInstance("TLS");
        this.client = client;
        AppLog.info("FmcHttpClient", "FmcSettings.isSelfSignedCertFromController(): " + AppConfig.isSelfSignedCertFromController());

        if (client.sslVerifyPublicOnly) { // With public certificate (self signed not allowed)

            // A null keystore, as passed on the retry after a certificate error, initializes the
            // context with null trust managers, which makes JSSE use the platform's default trust
            // store.
            if (keystore != null) {
                final TrustManagerFactory tmf = TrustManagerFactory
                        .getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(keystore);
                sslContext.init(null, tmf.getTrustManagers(), null);
            } else {
                sslContext.init(null, null, null);
            }

        } else { // With public certificate (self signed allowed)
            // In this mode every server chain is accepted, and createSocket makes no hostname
            // check.
            sslContext.init(null,
                    new TrustManager[] { new PermissiveTrustManager(this, client) },
                    null);
        }

    }

    @Override
    public final Socket createSocket() throws IOException {
        // Returns an unconnected socket from sslContext; unlike the layered variant below, it sets
        // no SNI and makes no certificate name check.
        final Socket socket = sslContext.getSocketFactory().createSocket();
        CommonUtils.configureSocket((SSLSocket) socket);
        return socket;
    }

    @Override
    public final Socket createSocket(final Socket socket, final String host,
            final int port, final boolean autoClose) throws IOException {
        final Socket socket2 = sslContext.getSocketFactory().createSocket(socket,
                host, port, autoClose);
        CommonUtils.configureSocket((SSLSocket) socket2);
        final SSLSocket sslSocket = (SSLSocket) socket2;

        try {
            final Class<?> clazz = sslSocket.getClass();
            // setHostname is looked up by reflection because SSLSocket does not declare it; if the
            // socket class lacks it, SNI is skipped and only logged.
            final Method method = clazz.getMethod("setHostname",
                    new Class[] { String.class });
            method.invoke(sslSocket, new Object[] { host });
        } catch (Exception e) {
            CommonUtils.logError("FmcHttpClient", "SNI not useable", e);
        }

        // getSession() starts the handshake if it has not run yet, so SNI has to be set before
        // this point. The host is then checked against the certificate's CNs and matching subject
        // alternative names, and a mismatch throws SSLException out of createSocket.
        if (client.sslVerifyPublicOnly) {
            final X509Certificate certificate = (X509Certificate) sslSocket
                    .getSession().getPeerCertificates()[0];
            final String[] cns = org.apache.http.conn.ssl.AbstractVerifier
                    .getCNs(certificate);
            final String[] subjectAlts = FmcHttpClient.getMatchingSubjectAltNames(certificate, host);
            hostnameVerifier.verify(host, cns, subjectAlts);
        }

        return socket2;
    }

    private void verifyHostname(final SSLSocket sslSocket, final String host)
            throws SSLException {
        try {
            final Class<?> clazz = sslSocket.getClass();
            final Method method = clazz.getMethod("setHostname",
                    new Class[] { String.class });
            method.invoke(sslSocket, new Object[] { host });
        } catch (Exception e) {
            CommonUtils.logError("FmcHttpClient", "SNI not useable", e);
        }

        if (client.sslVerifyPublicOnly) {
            final X509Certificate certificate = (X509Certificate) sslSocket
                    .getSession().getPeerCertificates()[0];
            final String[] cns = org.apache.http.conn.ssl.AbstractVerifier
                    .getCNs(certificate);
            final String[] subjectAlts = FmcHttpClient.getMatchingSubjectAltNames(certificate, host);
            try {
                hostnameVerifier.verify(host, cns, subjectAlts);
            } catch (SSLException ssle) {
                throw ssle;
            }
        }
    }
}
