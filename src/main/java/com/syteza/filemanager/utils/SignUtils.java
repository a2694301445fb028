/*
 * Signs request parameters. buildSignature sorts the entries by key, drops any entry named sign
 * and any null value, joins the rest as key=value pairs with &, and returns the lowercase hex
 * HMAC-SHA256 of that string through hmacSha256 and bytesToHex. randomString builds lowercase
 * alphanumeric strings.
 */
package com.syteza.filemanager.utils;

import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignUtils {

	public static String bytesToHex(byte[] hash) {
		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < hash.length; i++) {
			// Masking with 0xFF maps a negative byte to 0 to 255, so -1 gives ff. Single digits
			// get a leading 0, so 10 becomes 0a, and a 32-byte HMAC gives 64 characters.
			String hex = Integer.toHexString(0xFF & hash[i]);
			if (hex.length() < 2)
				hexString.append(0);
			hexString.append(hex);

		}
		return hexString.toString();

	}

	public static String buildSignature(Map<String, String> params, String secretKey) {
		Map<String, String> sortMap = new TreeMap<String, String>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// The sign key is matched ignoring case, so Sign or SIGN is left out too.
			if (!"sign".equalsIgnoreCase(entry.getKey())) {
				sortMap.put(entry.getKey(), entry.getValue());
			}
		}
		StringBuilder queryStrBuilder = new StringBuilder();
		for (Map.Entry<String, String> entry : sortMap.entrySet()) {
			if (entry.getValue() != null) {
				queryStrBuilder.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
			}
		}

		// Cuts the trailing &, so {b=2, a=1, sign=x} gives a=1&b=2. With no entry left the builder
		// is empty and substring(0, -1) throws.
		String message = queryStrBuilder.substring(0, queryStrBuilder.length() - 1);
		return hmacSha256(message, secretKey);
	}
	public static String randomString(int length) {
		Random r = new Random();
		StringBuffer buf = new StringBuffer();
		String data = "abcdefghijklmnopqrstuvwxyz0123456789";
		for (int i = 0; i < length; i++) {
			// Each character is drawn uniformly from the 36 letters and digits; a length of zero
			// or less returns an empty string.
			buf.append(data.charAt(r.nextInt(data.length())));
		}
		return buf.toString();
		
		
	}
	public static String hmacSha256(String message, String secret) {
		try {
			// The key and the message are both encoded with the platform default charset.
			byte[] keyBytes = secret.getBytes();
			SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "HmacSHA256");

			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(secretKeySpec);
			byte[] signBytes = mac.doFinal(message.getBytes());
			return bytesToHex(signBytes);

		} catch (Exception e) {
			// Any failure, such as a missing algorithm, is rethrown unchecked.
			throw new RuntimeException(e);
		}
	}
}
