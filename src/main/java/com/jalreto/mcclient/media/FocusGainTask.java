/*
 * Calls AudioHandler.setCallActive() on whatever thread runs it; it takes no lock of its own.
 */
package com.jalreto.mcclient.media;

/**
 * Puts a call's audio mode and route back after the audio focus came back.
 */
public class FocusGainTask implements Runnable {

	private final AudioHandler handler;

	public FocusGainTask(AudioHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		handler.setCallActive();
	}
}
