/*
 * Stand-in for the CyberGarage HTTP library's util Base64FromJdk (org.cybergarage.util; no
 * registry serves the library): the JDK's Base64 encoders and decoders for Android versions
 * without java.util.Base64, on android.util.Base64. Basic and URL-safe alphabets, with padding
 * and without line breaks.
 */
package org.cybergarage.util;

import android.util.Base64;

public class Base64FromJdk {
    private static final int BASIC = Base64.NO_WRAP;
    private static final int URL = Base64.NO_WRAP | Base64.URL_SAFE;

    public static Encoder getEncoder() {
        return new Encoder(BASIC);
    }

    public static Decoder getDecoder() {
        return new Decoder(BASIC);
    }

    public static Encoder getUrlEncoder() {
        return new Encoder(URL);
    }

    public static Decoder getUrlDecoder() {
        return new Decoder(URL);
    }

    public static class Encoder {
        private final int flags;

        Encoder(int flags) {
            this.flags = flags;
        }

        public byte[] encode(byte[] src) {
            return Base64.encode(src, flags);
        }
    }

    public static class Decoder {
        private final int flags;

        Decoder(int flags) {
            this.flags = flags;
        }

        public byte[] decode(byte[] src) {
            return Base64.decode(src, flags);
        }
    }
}
