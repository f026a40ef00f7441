package com.jalreto.mcclient.media;

public class PcmBuffer {

	public short[] samples;

	public PcmBuffer() {

	}

	public int fill(int value) {
		throw new UnsupportedOperationException("SIP calls with RTP audio: outgoing, incoming, answer, reject, terminate, hold, audio routing, call info");
	}
}
