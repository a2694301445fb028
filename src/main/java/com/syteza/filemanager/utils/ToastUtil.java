/*
 * Shows toasts through one static last-toast slot and cancels the previous toast before showing a
 * new one, so rapid messages replace each other instead of queuing up. The showToast and
 * showToastMessage methods only forward to show.
 */
package com.syteza.filemanager.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    private static Toast lastToast = null;

    public static void show(Context context, int id, int length) {
        if(lastToast!=null){
            lastToast.cancel();
        }
        lastToast = Toast.makeText(context, id, length);
        lastToast.show();
    }

    public static void show(Context context, int id) {
        // Only the resource-id overload ignores a null context; the other overloads pass the
        // context straight to Toast.makeText.
        if (context != null) {
            show(context, id, Toast.LENGTH_SHORT);
        }
    }

    public static void show(Context context, String str) {
        if(lastToast!=null){
            lastToast.cancel();
        }
        lastToast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
        lastToast.show();
    }

    public static void showToast(Context context, int id) {
        show(context, id);
    }

    public static void showToast(Context context, String str) {
        show(context, str);
    }

    public static void showToastMessage(Context context, String message) {
        show(context, message);
    }
}
