package com.lenovo.lps.reaper.sdk.util;

import android.util.Log;

/**
 * Log of the analytics SDK and of the transfer tasks. Verbose, debug and info lines are written
 * only in test mode (or when the tag is set loggable at debug level); notices, warnings and
 * errors always.
 */
public final class Logger {
    private static final String TAG = "Reaper";
    private static volatile boolean testMode = false;

    private Logger() {
    }

    public static void setTestMode(boolean enabled) {
        testMode = enabled;
    }

    public static boolean isDebugEnabled() {
        return testMode || Log.isLoggable(TAG, Log.DEBUG);
    }

    private static String line(String tag, String msg) {
        return tag == null || tag.isEmpty() ? String.valueOf(msg) : tag + ": " + msg;
    }

    public static void verbose(String tag, String msg) {
        if (isDebugEnabled()) {
            Log.v(TAG, line(tag, msg));
        }
    }

    public static void debug(String msg) {
        debug(null, msg);
    }

    public static void debug(String tag, String msg) {
        if (isDebugEnabled()) {
            Log.d(TAG, line(tag, msg));
        }
    }

    public static void log(String msg) {
        debug(null, msg);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void log(String tag, String msg, Throwable tr) {
        if (isDebugEnabled()) {
            Log.d(TAG, line(tag, msg), tr);
        }
    }

    public static void info(String msg) {
        info(null, msg);
    }

    public static void info(String tag, String msg) {
        if (isDebugEnabled()) {
            Log.i(TAG, line(tag, msg));
        }
    }

    public static void notice(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void warn(String msg) {
        warn(null, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(TAG, line(tag, msg));
    }

    public static void error(String tag, String msg) {
        Log.e(TAG, line(tag, msg));
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(TAG, line(tag, msg), tr);
    }

    public static void logException(Throwable tr) {
        Log.e(TAG, "exception", tr);
    }

    public static void logException(String tag, String msg, Throwable tr) {
        error(tag, msg, tr);
    }

    public static void printStackTrace(Throwable tr) {
        if (tr != null) {
            Log.w(TAG, Log.getStackTraceString(tr));
        }
    }
}
