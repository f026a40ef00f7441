/*
 * Runs as one thread per call: halt() clears running and interrupts, which ends either the loop
 * check or a sleep. The AudioTrack is made and released on this thread alone.
 */
package com.jalreto.mcclient.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays a call's received audio: reads one frame of decoded samples at a time from the receive
 * stream and writes it to an AudioTrack on the voice-call stream, keeping to the frames' time
 * where the track does not block.
 */
public final class AudioPlayer extends Thread {

	private static final int SAMPLE_RATE = 8000;

	private final AudioBufferInputStream stream;

	private volatile boolean running = true;

	public AudioPlayer(AudioBufferInputStream stream) {
		super("AudioPlayer");
		this.stream = stream;
	}

	public void halt() {
		running = false;
		interrupt();
	}

	@Override
	public void run() {
		// The buffer is at least 3200 bytes, which is 1600 samples or 200 ms at 8000 Hz.
		final AudioTrack track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, SAMPLE_RATE,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
				Math.max(AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), 3200),
				AudioTrack.MODE_STREAM);
		short[] samples = new short[0];
		byte[] bytes = new byte[0];
		long due = System.nanoTime();
		try {
			track.play();
			while (running) {
				// One frame a read, so that a frame not yet received is not skipped.
				final int frame = stream.jitterBuffer.getFrameSize();
				if (samples.length < frame) {
					samples = new short[frame];
					bytes = new byte[frame * 2];
				}
				final int count = stream.readSamples(samples, 0, frame);
				for (int i = 0; i < count; i++) {
					// Splits each sample low byte first, the same order MicCapture reads.
					bytes[2 * i] = (byte) samples[i];
					bytes[2 * i + 1] = (byte) (samples[i] >> 8);
				}
				track.write(bytes, 0, count * 2);
				// With 160-sample frames, due advances 20,000,000 ns, which is 20 ms. When write()
				// blocks longer, due is already past, wait is not positive and no sleep follows.
				due += count * 1000000000L / SAMPLE_RATE;
				final long wait = (due - System.nanoTime()) / 1000000L;
				if (wait > 0)
					Thread.sleep(wait);
			}
		} catch (InterruptedException e) {
			// halt()
		} finally {
			// Released in finally, so the track is freed on halt() and on any exception too.
			track.release();
		}
	}
}
