/*
 * Returns an AlertDialog.Builder themed for the platform level. API 22 and up get the light
 * device-default alert style, API 14 to 21 the light device-default theme, and older levels the
 * plain default.
 */
package com.syteza.filemanager.permission;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;

public final class StandardDialogBuilder {
    public static AlertDialog.Builder getBuilder(Context context) {
        // Checked newest first, so API 22 and up never reach the API 14 branch.
        if (Build.VERSION.SDK_INT >= 22) {
            return getBuilderForApi22(context);
        } else if (Build.VERSION.SDK_INT >= 14) {
            return getBuilderForApi14(context);
        } else {
            return new AlertDialog.Builder(context);
        }
    }

    private static AlertDialog.Builder getBuilderForApi14(Context context) {
        return new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
    }

    private static AlertDialog.Builder getBuilderForApi22(Context context) {
        return new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
    }

}
