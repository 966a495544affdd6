package com.obvizo.v2.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CryptoHelper {

	private static final String TAG = CryptoHelper.class.getSimpleName();

	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	/**
	 * @return the MD5 of the UTF-8 bytes of the text, in lower case hexadecimal
	 */
	public static String md5(String text) {
		return digest("MD5", text);
	}

	/**
	 * @return the MD5 of the UTF-8 bytes of the text, in lower case hexadecimal
	 */
	public static String toMD5(String text) {
		return md5(text);
	}

	/**
	 * @return the SHA-1 of the UTF-8 bytes of the text, in lower case hexadecimal
	 */
	public static String toSHA1(String text) {
		return digest("SHA-1", text);
	}

	private static String digest(String algorithm, String text) {
		if (text == null) {
			return null;
		}
		try {
			MessageDigest md = MessageDigest.getInstance(algorithm);
			byte[] hash = md.digest(text.getBytes(Charset.forName("UTF-8")));
			return toHex(hash);
		} catch (NoSuchAlgorithmException e) {
			GBLog.e(TAG, "No " + algorithm + " digest", e);
			return null;
		}
	}

	private static String toHex(byte[] bytes) {
		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xFF;
			chars[i * 2] = HEX_DIGITS[b >>> 4];
			chars[i * 2 + 1] = HEX_DIGITS[b & 0x0F];
		}
		return new String(chars);
	}
}
