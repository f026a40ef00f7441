/*
 * Profiles other than HEADSET are ignored. The proxy is written under the AudioHandler's lock, the
 * same lock its Bluetooth and speaker tasks take.
 */
package com.jalreto.mcclient.media;

import android.bluetooth.BluetoothProfile;

/**
 * Hands the headset profile proxy to the AudioHandler, which closes it on release.
 */
public class BluetoothProfileListener implements BluetoothProfile.ServiceListener {

	private final AudioHandler handler;

	public BluetoothProfileListener(AudioHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onServiceConnected(int profile, BluetoothProfile proxy) {
		if (profile == BluetoothProfile.HEADSET) {
			synchronized (handler) {
				handler.bluetoothProxy = proxy;
			}
		}
	}

	@Override
	public void onServiceDisconnected(int profile) {
		if (profile == BluetoothProfile.HEADSET) {
			// Clearing on disconnect leaves no stale proxy in the handler.
			synchronized (handler) {
				handler.bluetoothProxy = null;
			}
		}
	}
}
