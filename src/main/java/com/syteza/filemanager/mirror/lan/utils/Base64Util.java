/*
 * Base64 encode and decode helpers that use java.util.Base64 from Android O (API 26) onward and
 * fall back to android.util.Base64 on older releases, where java.util.Base64 does not exist.
 */
package com.syteza.filemanager.mirror.lan.utils;

import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Base64Util {

    public static String encode(byte[] data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new String(Base64.getEncoder().encode(data), StandardCharsets.UTF_8);
        }
        // DEFAULT flags on this path wrap lines at 76 characters and end the text with a newline,
        // unlike the java.util encoder above.
        return android.util.Base64.encodeToString(data, android.util.Base64.DEFAULT);
    }

    public static byte[] decode(String base64String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Malformed input makes either decoder throw IllegalArgumentException, and a null
            // string throws NullPointerException.
            return Base64.getDecoder().decode(base64String.getBytes(StandardCharsets.UTF_8));
        }
        return android.util.Base64.decode(base64String, android.util.Base64.DEFAULT);
    }

    public static String encodeWithUrlEncoder(byte[] data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new String(Base64.getUrlEncoder().encode(data), StandardCharsets.UTF_8);
        }
        return android.util.Base64.encodeToString(data, android.util.Base64.DEFAULT);
    }

    public static byte[] decodeWithUrlDecoder(String base64String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return Base64.getUrlDecoder().decode(base64String.getBytes(StandardCharsets.UTF_8));
        }
        return android.util.Base64.decode(base64String, android.util.Base64.DEFAULT);
    }
}
