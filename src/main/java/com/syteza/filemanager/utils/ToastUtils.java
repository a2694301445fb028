/*
 * Shows toasts while keeping only one on screen: each call cancels the previously shown toast
 * before showing the new one.
 */
package com.syteza.filemanager.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    /**
     * Shared by every method, so a toast from any caller replaces the last one from any other.
     */
    private static Toast lastToast;

    public static void showToast(Context context, int msg) {
        // Only this entry point ignores a null context; the others pass it straight to
        // Toast.makeText.
        if (context != null) {
            showToastWithDuration(context, msg, Toast.LENGTH_SHORT);
        }
    }

    public static void showToastWithDuration(Context context, int msg, int duration) {
        if (lastToast != null) {
            lastToast.cancel();
        }

        lastToast = Toast.makeText(context, msg, duration);
        lastToast.show();
    }

    public static void showToastMessage(Context context, String message) {
        if (lastToast != null) {
            lastToast.cancel();
        }

        lastToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        lastToast.show();
    }
}
