/*
 * Encrypts with AES and wraps the ciphertext in Base64 with no line breaks, and decryption undoes
 * both steps. Any failure in either direction, such as bad Base64 or a wrong key, comes out as
 * IllegalStateException.
 */
package com.telralor.price.chongnengbase;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** AES text cipher: the key's first 16 bytes, Base64 text. */
public class TextCipher {
	public static String encrypt(String key, String text) {
		try {
			return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String decrypt(String key, String text) {
		try {
			return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// Arrays.copyOf cuts a longer key to 16 bytes or pads a shorter one with zero bytes,
		// giving a 128-bit key, so keys that share their first 16 bytes behave alike.
		c.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 16), "AES"));
		return c;
	}
}
