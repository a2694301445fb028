/*
 * Converts between bytes and Base64 text through Base64FromJdk, with standard and URL-safe
 * variants; strings go through UTF-8 both ways.
 */
package com.lenovo.leos.cloud.lcp.safeBox.utils;

import org.cybergarage.util.Base64FromJdk;

import java.nio.charset.StandardCharsets;

public class Base64Util {

    public static byte[] decode(String base64) {
        return Base64FromJdk.getDecoder().decode(base64.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] decodeWithUrlDecoder(String base64) {
        return Base64FromJdk.getUrlDecoder().decode(base64.getBytes(StandardCharsets.UTF_8));
    }

    public static String encode(byte[] src) {
        return new String(Base64FromJdk.getEncoder().encode(src), StandardCharsets.UTF_8);
    }

    /**
     * AesUtil key generation uses this encoder, so such keys must be read back with
     * decodeWithUrlDecoder.
     */
    public static String encodeWithUrlEncoder(byte[] src) {
        return new String(Base64FromJdk.getUrlEncoder().encode(src), StandardCharsets.UTF_8);
    }


}
