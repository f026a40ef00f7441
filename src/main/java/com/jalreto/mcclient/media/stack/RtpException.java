/*
 * Checked RTP error; checkSocket() throws it for a missing or closed socket.
 */
package com.jalreto.mcclient.media.stack;

public class RtpException extends Exception {

	public RtpException(String message) {
		super(message);
	}
}
