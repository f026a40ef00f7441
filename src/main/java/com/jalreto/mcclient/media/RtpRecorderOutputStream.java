/*
 * processSamples() runs on the MicCapture thread for each frame. It changes the samples in place,
 * encodes them into a reused byte array, fills the pooled RtpPacket and sends it. Sequence,
 * timestamp and SSRC are kept per stream.
 */
package com.jalreto.mcclient.media;

import com.jalreto.mcclient.AppConfig;
import com.jalreto.mcclient.media.stack.RtpPacket;
import com.jalreto.mcclient.media.stack.RtpSession;
import com.jalreto.util.CommonUtils;

import java.util.Random;

/**
 * The microphone's stream in a call. Each frame that MicCapture hands over gets echo
 * cancellation when it is on, the gain of the device's gain table, G.711 and an RTP header, and
 * goes out through the RTP session.
 */
public final class RtpRecorderOutputStream extends MicRecorderOutputStream {

	/**
	 * Unity gain in the normal and wide gain tables.
	 */
	private static final int GAIN_INDEX = 4;

	/**
	 * At most this many gain steps down to keep from clipping.
	 */
	private static final int GAIN_BACKOFF = 4;

	private final RtpSession session;

	private final int ssrc;

	private int sequence;

	private int timestamp;

	private byte[] encoded = new byte[0];

	public RtpRecorderOutputStream(RtpSession session, AudioProcessing audioProcessing) {
		// Half a second of 16-bit samples.
		super(AppConfig.getDefaultFrame() * 50, audioProcessing);
		this.session = session;
		final Random random = new Random();
		// SSRC, sequence number and timestamp start at random values.
		this.ssrc = random.nextInt();
		this.sequence = random.nextInt(0x10000);
		this.timestamp = random.nextInt();
	}

	@Override
	public void processSamples(short[] output, int offset, int length) {
		if (audioProcessing != null) {
			// audioProcessing and gainControl come from MicRecorderOutputStream; with no AEC, the
			// frame goes straight to the gain step.
			audioProcessing.aecProcessNearend(output, offset, length);
		}
		for (int i = offset; i < offset + length; i++) {
			output[i] = gainControl.applyGain(output[i], GAIN_INDEX, GAIN_BACKOFF, GAIN_BACKOFF);
		}
		if (encoded.length < length) {
			encoded = new byte[length];
		}
		AudioMixer.encode(output, offset, encoded, length);

		final RtpPacket packet = RtpPacket.obtain(length);
		packet.set(session.payloadType, sequence, timestamp, ssrc, encoded, length);
		// The sequence number wraps at 16 bits, from 65535 to 0. The timestamp counts one per
		// sample and wraps as a 32-bit int, as the RTP header holds it.
		sequence = (sequence + 1) & 0xFFFF;
		timestamp += length;
		// A failed send is logged and dropped, so the capture thread keeps running.
		try {
			session.sendRtpPacket(packet);
		} catch (Exception e) {
			if (com.jalreto.stack.gov.nist.a.c.a)
				CommonUtils.getLogger().log(3, "RtpRecorderOutputStream: packet not sent: " + e.toString());
		}
	}
}
