package com.jalreto.mcclient.media.stack;

public class RtpException extends Exception {

	public RtpException(String text) {
		throw new UnsupportedOperationException("SIP calls with RTP audio: outgoing, incoming, answer, reject, terminate, hold, audio routing, call info");
	}
}
