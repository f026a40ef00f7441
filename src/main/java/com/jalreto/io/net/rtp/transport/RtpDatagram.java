package com.jalreto.io.net.rtp.transport;

public class RtpDatagram {

	public void reset() {
		throw new UnsupportedOperationException("SIP calls with RTP audio: outgoing, incoming, answer, reject, terminate, hold, audio routing, call info");
	}

	public void setData(byte[] data, int value) {
		throw new UnsupportedOperationException("SIP calls with RTP audio: outgoing, incoming, answer, reject, terminate, hold, audio routing, call info");
	}
}
