/*
 * Stand-in for org.opencv.android.OpenCVLoader of OpenCV's Android library (the 4.9.0 AAR), which loads the
 * Android native library. Here it loads the JVM natives that org.openpnp:opencv carries for this machine
 * (nu.pattern.OpenCV.loadLocally); it answers false when they can't be loaded.
 */
package org.opencv.android;

import android.util.Log;

public class OpenCVLoader {
    private static final String TAG = "OpenCVLoader";

    public static boolean initLocal() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (Throwable e) {
            Log.e(TAG, "OpenCV natives failed to load", e);
            return false;
        }
    }

    public static boolean initDebug() {
        return initLocal();
    }
}
