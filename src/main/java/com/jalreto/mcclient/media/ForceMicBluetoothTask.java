package com.jalreto.mcclient.media;

public class ForceMicBluetoothTask implements Runnable {

	public ForceMicBluetoothTask(AudioHandler audioHandler, int value) {
		throw new UnsupportedOperationException("SIP calls with RTP audio: outgoing, incoming, answer, reject, terminate, hold, audio routing, call info");
	}

	@Override
	public void run() {
		throw new UnsupportedOperationException("SIP calls with RTP audio: outgoing, incoming, answer, reject, terminate, hold, audio routing, call info");
	}
}
