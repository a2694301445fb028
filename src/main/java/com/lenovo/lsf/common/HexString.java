package com.lenovo.lsf.common;

/**
 * Hex text of byte arrays, as used to name lock files after a digest.
 */
public class HexString {

	private static final char[] DIGITS = "0123456789abcdef".toCharArray();

	/**
	 * Two lowercase hex digits per byte, in array order; null gives null.
	 */
	public static String toString(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		char[] out = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			out[i * 2] = DIGITS[(bytes[i] >> 4) & 0x0f];
			out[i * 2 + 1] = DIGITS[bytes[i] & 0x0f];
		}
		return new String(out);
	}
}
