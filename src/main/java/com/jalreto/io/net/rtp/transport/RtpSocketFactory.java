/*
 * Checks the scheme, cuts host and both ports out of the URL, and opens an RtpSocket with them.
 */
package com.jalreto.io.net.rtp.transport;

import java.io.IOException;

public class RtpSocketFactory {

	/**
	 * Opens the socket that a connection URL names: "udp://host:remotePort;localPort/media".
	 */
	public static RtpSocket create(String url) throws IOException {
		if (!url.startsWith("udp://")) {
			throw new IOException("Unsupported RTP transport: " + url);
		}
		final String address = url.substring(6, url.indexOf('/', 6));
		final int colon = address.lastIndexOf(':');
		final int semicolon = address.indexOf(';');
		return new RtpSocket(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1, semicolon)),
				Integer.parseInt(address.substring(semicolon + 1)));
	}
}
