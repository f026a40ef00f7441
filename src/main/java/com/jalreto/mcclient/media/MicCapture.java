/*
 * One shared instance runs at most one capture thread. A thread keeps capturing only while it is
 * still the one stored in thread. The object's monitor guards thread and output and carries the
 * frame-time waits, so stop() and notifyAudioRead() can wake it.
 */
package com.jalreto.mcclient.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.jalreto.util.CommonUtils;

/**
 * Records the microphone during a call: 8 kHz, 16-bit mono PCM from AudioRecord goes into the
 * call's MicRecorderOutputStream, and each whole frame in its ring buffer is handed to its
 * processSamples() unless the stream is paused. Between frames it waits out the frame's time
 * (AudioRecord blocks on a device, this keeps the pace where it does not); the playback reading
 * far-end audio (notifyAudioRead) ends the wait early.
 */
public final class MicCapture implements Runnable {

	private static final int SAMPLE_RATE = 8000;

	private static MicCapture instance;

	private MicRecorderOutputStream output;

	private Thread thread;

	public static synchronized MicCapture getInstance() {
		if (instance == null) {
			instance = new MicCapture();
		}
		return instance;
	}

	public void start(MicRecorderOutputStream output) {
		stop();
		synchronized (this) {
			this.output = output;
			thread = new Thread(this, "MicCapture");
			thread.start();
		}
	}

	public void stop() {
		final Thread running;
		synchronized (this) {
			running = thread;
			// Clearing thread makes isRunning() false for the old thread, and notifyAll() ends its
			// wait at once.
			thread = null;
			notifyAll();
		}
		// The join runs outside the lock, because the old thread needs the lock to see it was
		// replaced. It waits at most 500 ms and is skipped when the capture thread stops itself.
		if (running != null && running != Thread.currentThread()) {
			try {
				running.join(500);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public synchronized void notifyAudioRead() {
		notifyAll();
	}

	private synchronized boolean isRunning() {
		return thread == Thread.currentThread();
	}

	@Override
	public void run() {
		// Read once, so a later start() with another stream leaves this thread's stream alone.
		final MicRecorderOutputStream stream = output;
		final int frameBytes = stream.defaultFrame * 2;
		final byte[] bytes = new byte[frameBytes];
		final short[] frame = new short[stream.defaultFrame];
		// The record buffer holds at least four frames, e.g. 1280 bytes for 160-sample frames.
		final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
				Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), frameBytes * 4));
		long due = System.nanoTime();
		try {
			record.startRecording();
			while (isRunning()) {
				final int count = record.read(bytes, 0, frameBytes);
				if (count > 0) {
					stream.write(bytes, 0, count);
				}
				final RingBuffer ringBuffer = stream.getBuffer();
				// Hands on every whole frame, while a partial frame stays in the ring buffer for
				// the next read. The lock covers only the copy, not the processing.
				while (true) {
					synchronized (ringBuffer) {
						if (ringBuffer.available() < frameBytes)
							break;
						ringBuffer.read(bytes, 0, frameBytes);
					}
					for (int i = 0; i < frame.length; i++) {
						// Little-endian bytes: 0x34, 0x12 give 0x1234, and 0xFF, 0xFF give -1,
						// since only the high byte keeps its sign.
						frame[i] = (short) ((bytes[2 * i] & 0xFF) | (bytes[2 * i + 1] << 8));
					}
					// A paused stream's frames are still drained and dropped, so the buffer does
					// not fill.
					if (!stream.isPaused())
						stream.processSamples(frame, 0, frame.length);
				}
				due += frame.length * 1000000000L / SAMPLE_RATE;
				synchronized (this) {
					final long wait = (due - System.nanoTime()) / 1000000L;
					// The thread check sits inside the same lock as stop()'s notifyAll(), so a
					// stop between check and wait cannot be missed. wait(0) would wait with no
					// end, so only positive waits are made.
					if (wait > 0 && thread == Thread.currentThread())
						wait(wait);
				}
			}
		} catch (Exception e) {
			CommonUtils.logError("MicCapture", "microphone capture stopped:", e);
		} finally {
			record.release();
		}
	}
}
