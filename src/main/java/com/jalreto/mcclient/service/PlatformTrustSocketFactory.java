/*
 * Supplies Apache HttpClient with TLS sockets whose server certificates are judged by an
 * HttpsTrustManager built for the given HttpsCallback. The constructor builds a TLS SSLContext
 * with that one trust manager, keeps the context's JSSE socket factory as the delegate and selects
 * the browser-compatible host name verifier. A socket layered over an already connected plain
 * socket is wrapped by the delegate and checked against the host name before it is returned.
 * Unconnected sockets come straight from the delegate. createFactory builds a fresh instance for
 * the same owner and uses sneakyThrow to pass on the constructor's checked exceptions.
 */
package com.jalreto.mcclient.service;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Apache SSLSocketFactory whose sockets come from a TLS context backed by HttpsTrustManager.
 * Server chains are therefore checked against the platform trust store, and host names by the
 * browser-compatible verifier.
 */
public final class PlatformTrustSocketFactory extends SSLSocketFactory {
    /**
     * The JSSE factory that every socket comes from; it is set once in the constructor and read by
     * each createSocket overload and by the cipher suite getters.
     */
    private javax.net.ssl.SSLSocketFactory delegate;
    /**
     * Kept so createFactory can build another instance whose trust manager serves the same owner.
     */
    final HttpsCallback owner;

    public PlatformTrustSocketFactory(HttpsCallback owner) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        // The sockets do not come from the superclass's own setup; every overload here goes to
        // delegate, built below.
        super((KeyStore) null);
        
        this.owner = owner;
        try {
            SSLContext sslcontext = SSLContext.getInstance("TLS");
            // Null key managers and a null random source leave both to the provider's defaults;
            // only the trust manager is chosen here.
            sslcontext.init(null,
                    new TrustManager[]{new HttpsTrustManager(owner)},
                    null);
            delegate = sslcontext.getSocketFactory();

            // Set after the delegate exists; the layered createSocket reads it back through
            // getHostnameVerifier.
            setHostnameVerifier(BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        } catch (Exception e) {
        }
    }

    private Socket createSocket(String host, int port) throws IOException
    {
        return delegate.createSocket(host, port);
    }

    private Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException
    {
        return delegate.createSocket(host, port, localAddress, localPort);
    }

    private Socket createSocket(InetAddress address, int port) throws IOException
    {
        return delegate.createSocket(address, port);
    }

    private Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException
    {
        return delegate.createSocket(address, port, localAddress, localPort);
    }

    private SocketFactory createFactory()
    {
        try {
            return new PlatformTrustSocketFactory(owner);
        } catch (Throwable t) {
            // The declared return type lets this stand as a throw in a method that must return;
            // sneakyThrow never returns, so the constructor's checked exception reaches the caller
            // unchanged.
            throw PlatformTrustSocketFactory.<RuntimeException>sneakyThrow(t);
        }
    }

    private String[] getDefaultCipherSuites()
    {
        return delegate.getDefaultCipherSuites();
    }

    private String[] getSupportedCipherSuites()
    {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException
    {
        // The delegate layers TLS over the connected socket; autoClose decides whether closing the
        // TLS socket also closes the one beneath it.
        Socket sslSocket = delegate.createSocket(socket, host, port, autoClose);
        // Apache's verify(String, SSLSocket) starts the handshake if needed and throws
        // SSLException on a name mismatch, so a wrongly named host never gets the socket back.
        getHostnameVerifier().verify(host, (SSLSocket) sslSocket);
        return sslSocket;
    }

    @Override
    public Socket createSocket() throws IOException
    {
        // Returns an unconnected socket from the TLS delegate; the caller connects it.
        return delegate.createSocket();
    }

    /* Rethrows a checked exception without declaring it */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // Type erasure makes this cast unchecked, so a checked exception passes through unchanged.
        throw (T) thrown;
    }
}
