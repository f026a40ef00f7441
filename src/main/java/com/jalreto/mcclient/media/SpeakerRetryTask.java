package com.jalreto.mcclient.media;

public class SpeakerRetryTask implements Runnable {

	public SpeakerRetryTask(AudioHandler audioHandler) {
		throw new UnsupportedOperationException("SIP calls with RTP audio: outgoing, incoming, answer, reject, terminate, hold, audio routing, call info");
	}

	@Override
	public void run() {
		throw new UnsupportedOperationException("SIP calls with RTP audio: outgoing, incoming, answer, reject, terminate, hold, audio routing, call info");
	}
}
