package com.jalreto.io.net.rtp.transport;

public class RtpSocketFactory {

	public static RtpSocket create(String text) {
		throw new UnsupportedOperationException("SIP calls with RTP audio: outgoing, incoming, answer, reject, terminate, hold, audio routing, call info");
	}
}
