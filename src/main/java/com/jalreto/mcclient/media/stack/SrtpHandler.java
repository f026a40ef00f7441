/*
 * Turns RTP packets into SRTP packets and back inside the caller's byte array. setKey must run
 * first, because it derives the three session keys that cryptPayload and tag use. protect encrypts
 * the packet and then tags the ciphertext. unprotect checks the tag before it decrypts, and only a
 * packet that passes can move the roll-over counter or the highest sequence number. Every public
 * method locks the handler, so packet state and the shared Mac are never used by two threads at
 * once.
 */
package com.jalreto.mcclient.media.stack;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * SRTP (RFC 3711) of one direction, with the suite AES_CM_128_HMAC_SHA1_80: AES in counter mode
 * encrypts the payload, and the first 10 bytes of an HMAC-SHA1 over the packet and the roll-over
 * counter are appended. The session keys are derived from the master key and salt of the SDP
 * crypto attribute, with a key derivation rate of 0. getInstance() protects the packets sent with
 * our key; a session's own handler unprotects those received with the other side's.
 */
public final class SrtpHandler {

	private static final int TAG_LENGTH = 10;

	private static SrtpHandler instance;

	private SecretKeySpec encryptionKey;

	private byte[] saltingKey;

	private Mac authentication;

	/**
	 * How often the 16-bit sequence number has wrapped.
	 */
	private int rollOverCounter;

	/**
	 * Sequence number of the last packet protected, or the highest one unprotected; setKey sets it
	 * to -1 so that the first packet never counts as a wrap.
	 */
	private int lastSequence;

	public static synchronized SrtpHandler getInstance() {
		if (instance == null) {
			instance = new SrtpHandler();
		}
		return instance;
	}

	/**
	 * Keys the handler from a crypto attribute value such as
	 * "1 AES_CM_128_HMAC_SHA1_80 inline:base64(16-byte master key, 14-byte master salt)|2^20".
	 */
	public synchronized void setKey(String crypto) throws GeneralSecurityException {
		final int inline = crypto == null ? -1 : crypto.indexOf("inline:");
		// Takes the text after the 7 characters of "inline:" up to the first '|' or whitespace, so
		// "inline:KEY|2^20" decodes only KEY; a null value or one with no "inline:" gives an empty
		// array, and the check below throws.
		final byte[] master = inline < 0 ? new byte[0] : Base64.decode(crypto.substring(inline + 7).split("[|\\s]")[0], Base64.DEFAULT);
		// 30 bytes are needed: a 16-byte AES master key followed by a 14-byte master salt; bytes
		// beyond 30 are ignored.
		if (master.length < 30)
			throw new InvalidKeyException("no AES_CM_128 inline key in \"" + crypto + "\"");

		final SecretKeySpec masterKey = new SecretKeySpec(master, 0, 16, "AES");
		final byte[] masterSalt = Arrays.copyOfRange(master, 16, 30);
		// Labels 0, 1 and 2 give the 16-byte encryption key, the 20-byte HMAC key and the 14-byte
		// salting key; a new key also restarts the counters.
		encryptionKey = new SecretKeySpec(derive(masterKey, masterSalt, 0, 16), "AES");
		authentication = Mac.getInstance("HmacSHA1");
		authentication.init(new SecretKeySpec(derive(masterKey, masterSalt, 1, 20), "HmacSHA1"));
		saltingKey = derive(masterKey, masterSalt, 2, 14);
		rollOverCounter = 0;
		lastSequence = -1;
	}

	/**
	 * A session key: the AES-CM key stream of the master key for the master salt with the label
	 * in byte 7 (RFC 3711 4.3.1 and 4.3.3).
	 */
	private static byte[] derive(SecretKeySpec masterKey, byte[] masterSalt, int label, int length) throws GeneralSecurityException {
		// copyOf pads the 14-byte salt with two zero bytes, which is the multiplication by 2^16;
		// the label shifted left by 48 bits lands in byte 7 of the salt.
		final byte[] iv = Arrays.copyOf(masterSalt, 16);
		iv[7] ^= label;
		return crypt(masterKey, iv, new byte[length], 0, length);
	}

	/**
	 * Counter mode is its own inverse, so this both encrypts and decrypts, replacing the bytes in
	 * place; derive passes zeros and so gets the key stream itself.
	 */
	private static byte[] crypt(SecretKeySpec key, byte[] iv, byte[] data, int offset, int length) throws GeneralSecurityException {
		final Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
		cipher.doFinal(data, offset, length, data, offset);
		return data;
	}

	/**
	 * Encrypts the payload of an RTP packet in place and appends the authentication tag.
	 *
	 * @return the length of the SRTP packet
	 */
	public synchronized int protect(byte[] packet, int length) throws GeneralSecurityException {
		final int sequence = ((packet[2] & 0xFF) << 8) | (packet[3] & 0xFF);
		// Any drop counts as a wrap: 65535 followed by 0 raises the counter from 0 to 1.
		if (sequence < lastSequence)
			rollOverCounter++;
		lastSequence = sequence;

		// Encryption must come first because the tag covers the encrypted payload; the array needs
		// 10 spare bytes after length for the tag.
		cryptPayload(packet, length, rollOverCounter);
		System.arraycopy(tag(packet, length, rollOverCounter), 0, packet, length, TAG_LENGTH);
		return length + TAG_LENGTH;
	}

	/**
	 * Checks the authentication tag of an SRTP packet and decrypts its payload in place. Its
	 * roll-over counter is guessed from the highest sequence number so far (RFC 3711 3.3.1).
	 *
	 * @return the length of the RTP packet, or -1 when the tag does not match
	 */
	public synchronized int unprotect(byte[] packet, int length) throws GeneralSecurityException {
		length -= TAG_LENGTH;
		final int sequence = ((packet[2] & 0xFF) << 8) | (packet[3] & 0xFF);
		int roc = rollOverCounter;
		// With lastSequence 10, a sequence of 65530 is more than 32768 ahead, so it belongs before
		// the wrap (roc - 1). With lastSequence 65530, a sequence of 5 is below 65530 - 32768, so
		// it comes after the wrap (roc + 1).
		if (lastSequence >= 0 && lastSequence < 32768 && sequence - lastSequence > 32768)
			roc--;
		else if (lastSequence >= 32768 && lastSequence - 32768 > sequence)
			roc++;
		// Anything shorter than the 12-byte fixed header plus tag is rejected before the MAC runs.
		if (length < 12 || !MessageDigest.isEqual(tag(packet, length, roc), Arrays.copyOfRange(packet, length, length + TAG_LENGTH)))
			return -1;
		if (roc > rollOverCounter || roc == rollOverCounter && sequence > lastSequence) {
			rollOverCounter = roc;
			lastSequence = sequence;
		}
		cryptPayload(packet, length, roc);
		return length;
	}

	/** AES-CM over the payload, with the IV of the packet's SSRC and index. */
	private void cryptPayload(byte[] packet, int length, int rollOverCounter) throws GeneralSecurityException {
		// 12 bytes plus 4 per CSRC, the count being the low 4 bits; with the X bit set, the
		// extension adds 4 bytes plus 4 per word of its length field. For example, CC 2 and
		// extension length 3 give 20 + 4 + 12 = 36.
		int header = 12 + 4 * (packet[0] & 0x0F);
		if ((packet[0] & 0x10) != 0)
			header += 4 + 4 * (((packet[header + 2] & 0xFF) << 8) | (packet[header + 3] & 0xFF));

		// IV = salting key * 2^16 XOR SSRC * 2^64 XOR (roll-over counter, sequence) * 2^16
		final byte[] iv = Arrays.copyOf(saltingKey, 16);
		for (int i = 0; i < 4; i++) {
			iv[4 + i] ^= packet[8 + i];
			// The compound XOR keeps the low 8 bits, so the counter's bytes go into bytes 8 to 11,
			// most significant first.
			iv[8 + i] ^= rollOverCounter >>> (24 - 8 * i);
		}
		iv[12] ^= packet[2];
		iv[13] ^= packet[3];
		crypt(encryptionKey, iv, packet, header, length - header);
	}

	/** The first 10 bytes of the HMAC-SHA1 over the packet and its roll-over counter. */
	private byte[] tag(byte[] packet, int length, int rollOverCounter) {
		// ByteBuffer writes the counter big-endian after the packet bytes; doFinal resets the Mac
		// for the next packet.
		authentication.update(packet, 0, length);
		authentication.update(ByteBuffer.allocate(4).putInt(rollOverCounter).array());
		return Arrays.copyOf(authentication.doFinal(), TAG_LENGTH);
	}
}
