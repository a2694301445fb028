package com.syteza.net.utils;

import android.util.Log;

import com.syteza.net.BuildConfig;

/**
 * Log of the HTTP library under one tag. Debug and info lines are written only in debug builds;
 * warnings and errors always.
 */
public class NetLogger {

    private static final String TAG = "OkHttpFacade";
    private static boolean isLogEnable = BuildConfig.DEBUG;

    public static void debug(boolean isEnable) {
        isLogEnable = isEnable;
    }

    public static void d(String message) {
        if (isLogEnable) Log.d(TAG, String.valueOf(message));
    }

    public static void d(String tag, String message) {
        if (isLogEnable) Log.d(tag, String.valueOf(message));
    }

    public static void i(String message) {
        if (isLogEnable) Log.i(TAG, String.valueOf(message));
    }

    public static void w(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void printStackTrace(Throwable t) {
        if (t != null) Log.w(TAG, Log.getStackTraceString(t));
    }
}
