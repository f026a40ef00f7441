package com.jalreto.io.net.rtp.transport;

import java.io.IOException;

public class RtpSocket implements RtpTransport {

	public void close() throws IOException {
		throw new UnsupportedOperationException("SIP calls with RTP audio: outgoing, incoming, answer, reject, terminate, hold, audio routing, call info");
	}

	public RtpDatagram createDatagram(byte[] data, int value) {
		throw new UnsupportedOperationException("SIP calls with RTP audio: outgoing, incoming, answer, reject, terminate, hold, audio routing, call info");
	}

	public void sendDatagram(RtpDatagram rtpDatagram) {
		throw new UnsupportedOperationException("SIP calls with RTP audio: outgoing, incoming, answer, reject, terminate, hold, audio routing, call info");
	}
}
