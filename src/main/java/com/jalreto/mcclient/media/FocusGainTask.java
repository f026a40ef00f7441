package com.jalreto.mcclient.media;

public class FocusGainTask implements Runnable {

	public FocusGainTask(AudioHandler audioHandler) {
		throw new UnsupportedOperationException("SIP calls with RTP audio: outgoing, incoming, answer, reject, terminate, hold, audio routing, call info");
	}

	@Override
	public void run() {
		throw new UnsupportedOperationException("SIP calls with RTP audio: outgoing, incoming, answer, reject, terminate, hold, audio routing, call info");
	}
}
