/*
 * Loads the native library once, at class initialization, and reports through a flag whether it
 * loaded; a load error is printed and leaves the flag false.
 */
package com.example.android.simplejni.utils;

public class JniFaissInitializer {
    private static volatile boolean initialized = false;

    static {
        try {
            System.loadLibrary("faiss");
            initialized = true;
        } catch(UnsatisfiedLinkError | Exception e) {
            e.printStackTrace();
        }
    }
    public static boolean initialized() {
        return initialized;
    }
}
