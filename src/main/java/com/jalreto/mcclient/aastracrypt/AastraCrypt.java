/*
 * Derives the key anew on every call, and turns every failure, from bad Base64 to a padding error
 * or a null key, into returning the input unchanged.
 */
package com.jalreto.mcclient.aastracrypt;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the lines of the controller's files that come with a provisioning key. A line is the
 * Base64 text of a 16-byte IV and the AES/CBC/PKCS5Padding cipher text of the line; the AES key
 * is the first 16 bytes of the SHA-256 of the provisioning key.
 */
public class AastraCrypt {

	/** The clear text of the line; a line that is no cipher text (an empty line, a page) stays as it is. */
	public static String decrypt(String line, String key) {
		try {
			// An empty line decodes to no bytes, so the IV spec throws because fewer than 16 bytes
			// remain, and the catch returns the line.
			byte[] data = Base64.decode(line, Base64.DEFAULT);
			// Only the first 16 of the 32 SHA-256 bytes are kept, which gives an AES-128 key.
			byte[] aesKey = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8")), 16);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(data, 0, 16));
			return new String(cipher.doFinal(data, 16, data.length - 16), "UTF-8");
		} catch (Exception e) {
			return line;
		}
	}
}
