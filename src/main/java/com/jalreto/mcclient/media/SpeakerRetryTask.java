/*
 * Only ever switches the speakerphone on, never off.
 */
package com.jalreto.mcclient.media;

/**
 * Turns the speaker back on after a focus loss, if it was asked for and no Bluetooth headset took
 * over.
 */
public class SpeakerRetryTask implements Runnable {

	private final AudioHandler handler;

	public SpeakerRetryTask(AudioHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		// Reads both flags and acts under the handler's lock, the lock the Bluetooth listener also
		// takes.
		synchronized (handler) {
			if (handler.speakerRequested && !handler.bluetoothConnected) {
				handler.audioManager.setSpeakerphoneOn(true);
			}
		}
	}
}
