/*
 * Converts between bytes and Base64 text through Base64FromJdk, in standard and URL-safe
 * alphabets, with UTF-8 on the string side; text must be decoded by the method matching its
 * alphabet.
 */
package org.cybergarage.util;

import java.nio.charset.StandardCharsets;

public class Base64Util {
    public static String encode(byte[] src) {
        return new String(Base64FromJdk.getEncoder().encode(src), StandardCharsets.UTF_8);
    }

    public static byte[] decode(String data) {
        return Base64FromJdk.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8));
    }

    public static String encodeWithUrlEncoder(byte[] src) {
        return new String(Base64FromJdk.getUrlEncoder().encode(src), StandardCharsets.UTF_8);
    }

    public static byte[] decodeWithUrlDecoder(String data) {
        return Base64FromJdk.getUrlDecoder().decode(data.getBytes(StandardCharsets.UTF_8));
    }
}
