package com.jalreto.mcclient.media;

import android.bluetooth.BluetoothProfile;

public class BluetoothProfileListener implements BluetoothProfile.ServiceListener {

	public BluetoothProfileListener(AudioHandler audioHandler) {
		throw new UnsupportedOperationException("SIP calls with RTP audio: outgoing, incoming, answer, reject, terminate, hold, audio routing, call info");
	}

	@Override
	public void onServiceConnected(int value, BluetoothProfile proxy) {
		throw new UnsupportedOperationException("SIP calls with RTP audio: outgoing, incoming, answer, reject, terminate, hold, audio routing, call info");
	}

	@Override
	public void onServiceDisconnected(int value) {
		throw new UnsupportedOperationException("SIP calls with RTP audio: outgoing, incoming, answer, reject, terminate, hold, audio routing, call info");
	}
}
