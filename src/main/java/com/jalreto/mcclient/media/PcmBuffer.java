/*
 * fill() overwrites the public samples array from its start; callers read the first entries it
 * reports filled.
 */
package com.jalreto.mcclient.media;

import java.util.Random;

/**
 * Comfort noise for the playback while no received frame is due: low-level random samples.
 */
public class PcmBuffer {

	private static final int NOISE_LEVEL = 8;

	public short[] samples = new short[160];

	private final Random random = new Random();

	public PcmBuffer() {

	}

	/**
	 * Fills up to count samples with fresh noise.
	 *
	 * @return the number of samples filled
	 */
	public int fill(int count) {
		// A count above 160 is cut to 160.
		final int filled = Math.min(count, samples.length);
		for (int i = 0; i < filled; i++) {
			// nextInt(17) - 8 gives values from -8 to 8.
			samples[i] = (short) (random.nextInt(2 * NOISE_LEVEL + 1) - NOISE_LEVEL);
		}
		return filled;
	}
}
