package com.jalreto.mcclient.media.stack;

public class SrtpHandler {

	public static SrtpHandler getInstance() {
		throw new UnsupportedOperationException("SIP calls with RTP audio: outgoing, incoming, answer, reject, terminate, hold, audio routing, call info");
	}

	public int protect(byte[] data, int value) {
		throw new UnsupportedOperationException("SIP calls with RTP audio: outgoing, incoming, answer, reject, terminate, hold, audio routing, call info");
	}
}
