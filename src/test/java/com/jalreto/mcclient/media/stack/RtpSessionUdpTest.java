/*
 * Runs RtpSessionUdp over loopback UDP sockets under Robolectric. The microphone shadow yields a
 * known ramp, an echo thread sends every datagram straight back, and the PCM written to the audio
 * track shadow is searched for that ramp. A second test writes encoded frames into a
 * JitterBufferInputStream and reads them at an offset. A third enables SRTP with an inline key,
 * recomputes the expected ciphertext and tag with the JCE, and feeds the packet back to the
 * session's receive side. ramp, playedRamp and speakRamp are public static so other tests can
 * reuse them.
 */
package com.jalreto.mcclient.media.stack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.util.Base64;

import com.jalreto.mcclient.AppTestRunner;
import com.jalreto.mcclient.media.AudioBufferSource;
import com.jalreto.mcclient.media.AudioMixer;
import com.jalreto.mcclient.media.JitterBufferInputStream;
import com.jalreto.mcclient.media.MediaParams;
import com.jalreto.stack.gov.nist.siplite.c_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.sdp.MediaDescription;
import javax.sdp.SdpFactory;

@RunWith(AppTestRunner.class)
public class RtpSessionUdpTest {

	/**
	 * Port 4000, one port, RTP/AVP with payload type 0; the crypto attribute is set only when one
	 * is given, and the same description is passed as both arguments of c_2.
	 */
	private static c_2 audio(String crypto) throws Exception {
		MediaDescription media = SdpFactory.getInstance().createMediaDescription("audio", 4000, 1, "RTP/AVP", new int[] { 0 });
		if (crypto != null)
			media.setAttribute("crypto", crypto);
		return new c_2(media, media);
	}

	private static byte[] hex(String text) {
		// The leading "1" keeps leading zero bytes that BigInteger would drop: "00AB" becomes
		// 0x100AB, toByteArray gives 0x01 0x00 0xAB, and the copy from index 1 returns 0x00 0xAB.
		byte[] bytes = new BigInteger("1" + text, 16).toByteArray();
		return Arrays.copyOfRange(bytes, 1, bytes.length);
	}

	/** One 20 ms frame of the microphone: a ramp from -8000 up. */
	public static short ramp(int i) {
		// Repeats every 160 samples: i = 0 gives -8000 and i = 159 gives 7900, so every value fits
		// in a short.
		return (short) ((i % 160) * 100 - 8000);
	}

	/** True when the played PCM holds four frames of the ramp in a row, within G.711's error. */
	public static boolean playedRamp(byte[] played) {
		// Every even byte offset is tried because playback may begin at any sample; 1280 bytes
		// hold 640 little-endian samples, which is four 160-sample frames.
		for (int start = 0; start + 1280 <= played.length; start += 2) {
			int i = 0;
			// The tolerance grows with the amplitude: at -8000 a sample may be off by up to 8 +
			// 500 = 508. Sample i is compared with ramp(i), so a match has to begin where the ramp
			// restarts at -8000.
			while (i < 640 && Math.abs((short) ((played[start + 2 * i] & 0xFF) | (played[start + 2 * i + 1] << 8)) - ramp(i)) <= 8 + Math.abs(ramp(i)) / 16)
				i++;
			if (i == 640)
				return true;
		}
		return false;
	}

	/** The microphone says the ramp, frame after frame. */
	public static void speakRamp() {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// position lives across calls, so each buffer read continues the ramp where the
			// previous one stopped.
			int position;

			@Override
			public int readInByteArray(byte[] data, int offset, int length, boolean isBlocking) {
				for (int i = 0; i < length / 2; i++, position++) {
					// Low byte first, the same little-endian order that playedRamp uses to rebuild
					// the samples.
					data[offset + 2 * i] = (byte) ramp(position);
					data[offset + 2 * i + 1] = (byte) (ramp(position) >> 8);
				}
				return length;
			}
		});
	}

	@Test
	public void microphoneAudioSentToAnEchoIsPlayedBack() throws Exception {
		speakRamp();
		final ByteArrayOutputStream played = new ByteArrayOutputStream();
		ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
			// The listener runs on the playback thread while the test thread reads played, so both
			// lock the same stream.
			synchronized (played) {
				played.write(data, 0, data.length);
			}
		};
		ShadowAudioTrack.addAudioDataListener(listener);
		final DatagramSocket echo = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		new Thread(() -> {
			DatagramPacket packet = new DatagramPacket(new byte[512], 512);
			try {
				while (true) {
					// receive shrinks the packet length to the last datagram, so without this
					// reset a longer datagram that follows would be cut short.
					packet.setLength(512);
					echo.receive(packet);
					echo.send(packet);
				}
			} catch (IOException e) {
				// closed
			}
		}).start();

		RtpSessionUdp session = new RtpSessionUdp(1, 0, "127.0.0.1", echo.getLocalPort(), 0, new MediaParams(), audio(null), 0, 512);
		try {
			session.startAudio();
			boolean found = false;
			// Polls up to 100 times, 50 ms apart, about five seconds, and stops at the first
			// match.
			for (int wait = 0; wait < 100 && !found; wait++) {
				Thread.sleep(50);
				synchronized (played) {
					found = playedRamp(played.toByteArray());
				}
			}
			assertTrue(found);
		} finally {
			// The shadow listener and source are static; removing them here keeps this test's
			// audio out of later tests.
			session.stopAudio();
			echo.close();
			ShadowAudioTrack.removeAudioDataListener(listener);
			ShadowAudioRecord.clearSource();
		}
	}

	@Test
	public void jitterFramesReadAtAnOffsetLandThere() {
		short[] sent = new short[160];
		for (int i = 0; i < 160; i++)
			sent[i] = ramp(i);
		byte[] frame = new byte[160];
		// One byte per encoded sample, so the 160 ramp samples fill the 160-byte frame.
		AudioMixer.encode(sent, 0, frame, 160);
		JitterBufferInputStream stream = new JitterBufferInputStream(new AudioBufferSource(160, 20), "jb", 160, null);
		// Both writes carry the same frame, so whichever one the buffer hands out, the decoded
		// samples must match the ramp.
		stream.write(2, frame, 160);
		stream.write(0, frame, 160);
		short[] samples = new short[320];
		// Offset 160 and count 160: only the second half of samples may be filled, and the zeros
		// asserted in the first half show that nothing lands before the offset.
		assertEquals(160, stream.readSamples(samples, 160, 160));
		assertArrayEquals(new short[160], Arrays.copyOf(samples, 160));
		for (int i = 0; i < 160; i++)
			assertTrue(Math.abs(samples[160 + i] - ramp(i)) <= 8 + Math.abs(ramp(i)) / 16);
	}

	@Test
	public void srtpProtectsWithTheSessionKeysOfRfc3711AppendixB3() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("srtp_enabled", true).commit();
		// The inline value is the base64 of the two hex strings joined, 16 bytes and then 14
		// bytes, the first taken as the master key and the rest as the master salt.
		String inline = Base64.encodeToString(hex("E1F97A0D3E018BE0D64FA32C06DE4139" + "0EC675AD498AFEEBB6960B3AABE6"), Base64.NO_WRAP);
		DatagramSocket peer = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		RtpSessionUdp session = new RtpSessionUdp(1, 0, "127.0.0.1", peer.getLocalPort(), 0, new MediaParams(),
				audio("1 AES_CM_128_HMAC_SHA1_80 inline:" + inline + "|2^20"), 0, 512);
		try {
			// SSRC 0 and sequence 0: the IV is the session salt followed by a zero counter.
			RtpPacket packet = RtpPacket.obtain(16);
			packet.set(0, 0, 0, 0, new byte[16], 16);
			session.sendRtpPacket(packet);
			DatagramPacket sent = new DatagramPacket(new byte[512], 512);
			peer.receive(sent);
			byte[] srtp = Arrays.copyOf(sent.getData(), sent.getLength());
			// 38 bytes: a 12-byte RTP header, the 16-byte payload and a 10-byte tag (80 bits, as
			// the suite name says).
			assertEquals(38, srtp.length);

			// Counter mode XORs the payload with AES of the IV, so a zero payload leaves exactly
			// that keystream block; ECB of the salt followed by a zero two-byte counter gives the
			// bytes expected at 12 to 27.
			Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
			aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hex("C68F6A88ABBDE30D49907B1B13300BA6"), "AES"));
			assertArrayEquals(aes.doFinal(hex("30CBBC08863D8C85D49DB34A9AE1" + "0000")), Arrays.copyOfRange(srtp, 12, 28));
			Mac hmac = Mac.getInstance("HmacSHA1");
			hmac.init(new SecretKeySpec(hex("CEE518CD1F5209C74600F8D3EB46D8F445A83CD5"), "HmacSHA1"));
			// The tag is HMAC-SHA1 over the header and encrypted payload (bytes 0 to 27) followed
			// by a 4-byte rollover counter of zero, cut to its first 10 bytes.
			hmac.update(srtp, 0, 28);
			hmac.update(new byte[4]);
			assertArrayEquals(Arrays.copyOf(hmac.doFinal(), 10), Arrays.copyOfRange(srtp, 28, 38));

			// the receive side, keyed with the same key here, drops the packet with a byte changed
			// and decrypts the packet as it was sent
			srtp[20] ^= 1;
			// A one-bit change in the payload must fail authentication and return -1; the clone
			// keeps srtp untouched for the next call.
			assertEquals(-1, session.receiveSrtp.unprotect(srtp.clone(), 38));
			srtp[20] ^= 1;
			// A valid packet returns 28, its length without the tag, and decrypts in place, so the
			// payload reads back as 16 zero bytes.
			assertEquals(28, session.receiveSrtp.unprotect(srtp, 38));
			assertArrayEquals(new byte[16], Arrays.copyOfRange(srtp, 12, 28));
		} finally {
			session.stopAudio();
			peer.close();
		}
	}
}
