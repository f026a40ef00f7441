package com.jalreto.mcclient.media;

public class AudioConfig {

	public static int getClipLimit() {
		throw new UnsupportedOperationException("SIP calls with RTP audio: outgoing, incoming, answer, reject, terminate, hold, audio routing, call info");
	}

	public static boolean isClippingPreventionEnabled() {
		throw new UnsupportedOperationException("SIP calls with RTP audio: outgoing, incoming, answer, reject, terminate, hold, audio routing, call info");
	}
}
