package com.jalreto.mcclient.media;

public class AudioMixer {

	public static void decode(byte[] data, short[] samples, int value) {
		throw new UnsupportedOperationException("SIP calls with RTP audio: outgoing, incoming, answer, reject, terminate, hold, audio routing, call info");
	}
}
