/*
 * encode() and decode() pick A-law or µ-law from one static flag, so a payload type set for one
 * session applies to every caller. The flag is volatile, so the audio threads see the latest
 * setPayloadType().
 */
package com.jalreto.mcclient.media;

/**
 * G.711 for the RTP audio, one byte a sample: A-law for payload type 8 (PCMA), else µ-law
 * (payload type 0, PCMU). The RTP session sets the payload type.
 */
public final class AudioMixer {

	private static final int PCMA = 8;

	private static final int ULAW_BIAS = 0x84;

	private static final int ULAW_CLIP = 32635;

	private static volatile boolean alaw;

	private AudioMixer() {
	}

	public static void setPayloadType(int payloadType) {
		alaw = payloadType == PCMA;
	}

	public static void decode(byte[] data, short[] samples, int offset, int count) {
		for (int i = 0; i < count; i++) {
			samples[offset + i] = alaw ? alawToLinear(data[i]) : ulawToLinear(data[i]);
		}
	}

	public static void encode(short[] samples, int offset, byte[] data, int count) {
		for (int i = 0; i < count; i++) {
			data[i] = encode(samples[offset + i]);
		}
	}

	static byte encode(short sample) {
		return alaw ? linearToAlaw(sample) : linearToUlaw(sample);
	}

	private static byte linearToUlaw(int sample) {
		final int sign = sample < 0 ? 0x80 : 0;
		// Silence traced: 0 plus the bias is 132 and the loop ends at exponent 0. The mantissa
		// (132 >> 3) & 0x0F is 0, and inverting gives 0xFF, which ulawToLinear turns back into 0.
		sample = Math.min(Math.abs(sample), ULAW_CLIP) + ULAW_BIAS;
		int exponent = 7;
		for (int mask = 0x4000; (sample & mask) == 0 && exponent > 0; mask >>= 1) {
			exponent--;
		}
		return (byte) ~(sign | (exponent << 4) | ((sample >> (exponent + 3)) & 0x0F));
	}

	private static short ulawToLinear(byte code) {
		final int u = ~code & 0xFF;
		final int magnitude = ((((u & 0x0F) << 3) + ULAW_BIAS) << ((u & 0x70) >> 4)) - ULAW_BIAS;
		return (short) ((u & 0x80) != 0 ? -magnitude : magnitude);
	}

	private static byte linearToAlaw(int sample) {
		// Example: 1000 >> 3 is 125, segment 2, mantissa (125 >> 2) & 0x0F = 15, code 0x2F ^ 0xD5
		// = 0xFA. alawToLinear gives (15 << 4) + 0x108 = 504, shifted once to 1008.
		sample >>= 3;
		int mask = 0xD5;
		if (sample < 0) {
			mask = 0x55;
			// Negatives use the ones' complement and the 0x55 mask, so their codes have the top
			// bit clear; alawToLinear reads a set top bit as positive.
			sample = -sample - 1;
		}
		int segment = 0;
		while (segment < 8 && sample >= (32 << segment)) {
			segment++;
		}
		// Segment 8 means 32 << 7 = 4096 or more after the shift, so the largest code of that sign
		// is sent.
		if (segment == 8) {
			return (byte) (0x7F ^ mask);
		}
		return (byte) (((segment << 4) | ((sample >> (segment < 2 ? 1 : segment)) & 0x0F)) ^ mask);
	}

	private static short alawToLinear(byte code) {
		final int a = (code ^ 0x55) & 0xFF;
		final int segment = (a & 0x70) >> 4;
		int magnitude = ((a & 0x0F) << 4) + (segment == 0 ? 8 : 0x108);
		if (segment > 1) {
			magnitude <<= segment - 1;
		}
		return (short) ((a & 0x80) != 0 ? magnitude : -magnitude);
	}
}
