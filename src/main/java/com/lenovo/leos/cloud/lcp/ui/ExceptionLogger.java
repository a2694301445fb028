package com.lenovo.leos.cloud.lcp.ui;

import android.app.ForegroundServiceStartNotAllowedException;

/**
 * Prints the stack trace of a failed foreground service start.
 */
public final class ExceptionLogger {

    public static void logException(ForegroundServiceStartNotAllowedException e) {
        e.printStackTrace();
    }
}
