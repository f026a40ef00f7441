/*
 * put() and next() share the ring and readSequence under the object lock, so the receiving thread
 * and the playback thread can call them concurrently. A slot holds a frame only while its entry in
 * sequences equals the frame's extended number.
 */
package com.jalreto.mcclient.media;

import java.util.Arrays;

/**
 * The jitter buffer of the received audio: a ring of frames, each stored by its RTP sequence
 * number and read back in sequence order, one frame a call of next(). Playing starts a few frames
 * behind the first packet received, so that packets arriving late still make it.
 */
public class AudioBufferSource {

	/**
	 * Frames that the playback stays behind the first packet received.
	 */
	private static final int DELAY = 2;

	private final int frameSize;

	private final byte[][] frames;

	/**
	 * The extended sequence number (counting on past 65535) of each stored frame.
	 */
	private final int[] sequences;

	private final AudioFrame current = new AudioFrame();

	private boolean started;

	/**
	 * The extended sequence number of the frame that next() returns.
	 */
	private int readSequence;

	public AudioBufferSource(int frameSize, int frameCount) {
		this.frameSize = frameSize;
		this.frames = new byte[frameCount][frameSize];
		this.sequences = new int[frameCount];
		Arrays.fill(sequences, Integer.MIN_VALUE);
		current.data = new byte[frameSize];
	}

	public int getFrameSize() {
		return frameSize;
	}

	/**
	 * The frame due now; its state is 1 when it holds received audio. It stays valid until the next
	 * call.
	 */
	public synchronized AudioFrame next() {
		current.state = 0;
		if (started) {
			// floorMod keeps the slot in range for negative numbers: a first packet 0 starts
			// reading at -2, which is slot 18 with 20 frames.
			final int slot = Math.floorMod(readSequence, frames.length);
			if (sequences[slot] == readSequence) {
				System.arraycopy(frames[slot], 0, current.data, 0, frameSize);
				current.state = 1;
				// Clearing the number keeps an old frame from playing again when the ring comes
				// round; a missing frame still advances readSequence.
				sequences[slot] = Integer.MIN_VALUE;
			}
			readSequence++;
		}
		return current;
	}

	/**
	 * Stores a payload of at most frameSize bytes. A packet that comes after its turn is dropped;
	 * one too far ahead moves the playback on.
	 */
	public synchronized void put(int seqNo, byte[] payload, int len) {
		if (!started) {
			started = true;
			readSequence = seqNo - DELAY;
		}
		// Extends the 16-bit number to the one nearest readSequence: at readSequence 65534, seqNo
		// 1 gives (short) -65533 = 3, so sequence 65537.
		final int sequence = readSequence + (short) (seqNo - readSequence);
		if (sequence < readSequence)
			return;
		// With 20 frames, readSequence 98 and sequence 130, reading jumps to 111 so the newest 20
		// numbers fit the ring.
		if (sequence - readSequence >= frames.length)
			readSequence = sequence - frames.length + 1;

		final int slot = Math.floorMod(sequence, frames.length);
		System.arraycopy(payload, 0, frames[slot], 0, len);
		// Pads a short payload with the current codec's encoded silence.
		Arrays.fill(frames[slot], len, frameSize, AudioMixer.encode((short) 0));
		sequences[slot] = sequence;
	}
}
