/*
 * Turns text into a fixed-length lower-case hex hash or into Base64 text, and sign is the same
 * digest under another name.
 */
package com.telralor.price.chongnengbase;

import android.util.Base64;

import java.security.MessageDigest;

/** The protocol's hash (MD5, lower-case hex) and a keyless text/byte encoding (Base64). */
public class CipherUtil {
	public static String digest(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				// "%02x" writes each byte as two hex digits, negative bytes included, so the
				// 16-byte digest always gives 32 characters.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String sign(String text) {
		return digest(text);
	}

	public static String encrypt(String text) {
		// URL_SAFE uses '-' and '_' in place of '+' and '/', and NO_WRAP leaves out line breaks.
		return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
	}

	public static byte[] encrypt(byte[] data, int offset, int length) {
		return Base64.encode(data, offset, length, Base64.NO_WRAP);
	}
}
