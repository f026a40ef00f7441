package com.jalreto.mcclient.service;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Despite the name, mismatching host names are rejected, because the decision is made by Apache's
 * browser-compatible verifier.
 */
final class AcceptAllHostnameVerifier implements HostnameVerifier {
	final HttpsCallback owner;

	AcceptAllHostnameVerifier(HttpsCallback owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public final boolean verify(String hostname, SSLSession session) {
		return SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(hostname, session);
    }
}
