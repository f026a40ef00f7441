package com.jalreto.mcclient.media;

/**
 * Stand-in for the echo canceller of the call audio. Acoustic echo cancellation is signal
 * processing that no served package does and that would outgrow its callers, so this one takes
 * the far-end audio and leaves the microphone's samples as they are.
 */
public class AudioProcessing {

	public void aecFillFarend(short[] samples, int offset, int length) {
	}

	public void aecProcessNearend(short[] samples, int offset, int length) {
	}
}
