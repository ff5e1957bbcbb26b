/*
 * Derives one 128-bit AES key from a pass phrase with PBKDF2 (HMAC-SHA1, 1000 iterations, fixed
 * salt) and sets up a CBC encrypting cipher and a CBC decrypting cipher that share that key and
 * one fixed IV. passKey supplies the per-install pass phrase that the constructor takes.
 */
package com.jalteria.encrypt;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigInteger;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The AES ciphers of Encryption and Decryption, keyed by a pass phrase. A .aes file holds nothing
 * but cipher output, so the salt of the key derivation and the IV are fixed: what is encrypted
 * with a pass phrase decrypts with the same pass phrase.
 */
class Crypto {

	private static final byte[] SALT = {(byte) 0x4a, (byte) 0x61, (byte) 0x6c, (byte) 0x74,
			(byte) 0x65, (byte) 0x52, (byte) 0x69, (byte) 0x61};
	private static final byte[] IV = {0x0f, 0x1e, 0x2d, 0x3c, 0x4b, 0x5a, 0x69, 0x78,
			(byte) 0x87, (byte) 0x96, (byte) 0xa5, (byte) 0xb4, (byte) 0xc3, (byte) 0xd2, (byte) 0xe1, (byte) 0xf0};

	Cipher ecipher;
	Cipher dcipher;

	Crypto(String passKey) throws Exception {
		// The 128 in PBEKeySpec is the key length in bits, so getEncoded yields 16 bytes, an
		// AES-128 key.
		byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
				.generateSecret(new PBEKeySpec(passKey.toCharArray(), SALT, 1000, 128)).getEncoded();
		SecretKeySpec aesKey = new SecretKeySpec(key, "AES");
		// PKCS5 padding makes each ciphertext a whole number of 16-byte blocks, and dcipher
		// rejects input whose length or padding does not fit that rule.
		ecipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		ecipher.init(Cipher.ENCRYPT_MODE, aesKey, new IvParameterSpec(IV));
		dcipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		dcipher.init(Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(IV));
	}

	/** This install's pass phrase: made at random on first use and kept in the app's private preferences. */
	static String passKey(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("encrypt", Context.MODE_PRIVATE);
		String passKey = prefs.getString("passKey", null);
		if (passKey == null) {
			// 130 random bits printed in base 32 give at most 26 characters (130 / 5 rounded up);
			// leading zero bits make the string shorter.
			passKey = new BigInteger(130, new SecureRandom()).toString(32);
			// commit writes synchronously, so the phrase is stored before it is returned and every
			// later call reads the same value.
			prefs.edit().putString("passKey", passKey).commit();
		}
		return passKey;
	}
}
