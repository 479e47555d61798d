/*
 * Encrypts a byte array with DES under a key taken from a string and returns the ciphertext as
 * lowercase hex. encrypt drives the cipher, and the two static helpers format its output.
 */
package com.tencent.qpaint.util;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesEncryptor {
	private static final String[] HEX_DIGITS = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};

	/**
	 * Maps a signed byte to two lowercase hex digits: -1 becomes 255, which splits into 15 and 15,
	 * giving "ff".
	 */
	private static String byteToHex(byte b) {
		int value = b;
		if (value < 0)
			value = 256 + value;

		int high = value / 16;
		int low = value % 16;
		return HEX_DIGITS[high] + HEX_DIGITS[low];
	}

	private static String bytesToHex(byte[] buffer) {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < buffer.length; ++i)
			result.append(byteToHex(buffer[i]));
		return result.toString();
	}

	public String encrypt(byte[] message, String encryptKey) {
		String result = null;
		try {
			SecureRandom random = new SecureRandom();
			// DESKeySpec uses the first eight bytes of the key's default-charset encoding, and a
			// shorter key throws, which the catch below turns into a null result.
			DESKeySpec desKey = new DESKeySpec(encryptKey.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey secretKey = keyFactory.generateSecret(desKey);

			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, random);
			byte[] cipherText = cipher.doFinal(message);
			result = bytesToHex(cipherText);
		} catch (Throwable e) {
			Logger.error(e);
			result = null;
		}
		return result;
	}
}
