package com.jalreto.mcclient.media;

public class AudioProcessing {

	public void aecFillFarend(short[] samples, int value, int value2) {
		throw new UnsupportedOperationException("SIP calls with RTP audio: outgoing, incoming, answer, reject, terminate, hold, audio routing, call info");
	}
}
