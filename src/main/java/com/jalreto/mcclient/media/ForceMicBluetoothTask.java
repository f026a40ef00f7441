/*
 * The delay is slept on whatever thread runs the task, and an interrupt during it cancels the task
 * without touching audio.
 */
package com.jalreto.mcclient.media;

import com.jalreto.mcclient.service.AppLog;

/**
 * After a delay, routes a call's audio to the connected Bluetooth headset through SCO, if the call
 * still holds the focus and SCO is not up yet. The receiver of AudioHandler learns when SCO is up.
 */
public class ForceMicBluetoothTask implements Runnable {

	private final AudioHandler handler;

	private final int delay;

	public ForceMicBluetoothTask(AudioHandler handler, int delay) {
		this.handler = handler;
		this.delay = delay;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(delay);
		} catch (InterruptedException e) {
			return;
		}
		synchronized (handler) {
			// The flags are checked and acted on under the handler's lock, which
			// BluetoothProfileListener and SpeakerRetryTask also take. The speaker goes off before
			// SCO starts.
			if (handler.bluetoothConnected && handler.hasAudioFocus() && !handler.scoOn) {
				AppLog.debug("AudioHandler", "forceMicBluetooth() - starting Bluetooth SCO");
				handler.audioManager.setSpeakerphoneOn(false);
				handler.audioManager.startBluetoothSco();
				handler.audioManager.setBluetoothScoOn(true);
			}
		}
	}
}
