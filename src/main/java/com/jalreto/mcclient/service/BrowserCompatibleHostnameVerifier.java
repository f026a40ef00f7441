/*
 * verify hands the host name and session to the static browser-compatible verifier of Apache's
 * SSLSocketFactory and returns its answer; the HttpsCallback given is held in owner.
 */
package com.jalreto.mcclient.service;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Mismatching host names are rejected: the decision is made by Apache's browser-compatible
 * verifier.
 */
final class BrowserCompatibleHostnameVerifier implements HostnameVerifier {
	final HttpsCallback owner;

	BrowserCompatibleHostnameVerifier(HttpsCallback owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public final boolean verify(String hostname, SSLSession session) {
		return SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(hostname, session);
    }
}
