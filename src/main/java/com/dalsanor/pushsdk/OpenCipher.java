/*
 * Exposes the native genSign method through one lazily created shared instance; the library loads
 * when the class initializes.
 */
package com.dalsanor.pushsdk;

public class OpenCipher {

    static {
        System.loadLibrary("native-pushsdk");
    }
    private static OpenCipher instance;
    public native String genSign(String data);

    public static OpenCipher getInstance() {
        if (instance == null) {
            instance = new OpenCipher();
        }
        return instance;
    }
}
