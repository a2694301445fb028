package com.syteza.filemanager.permission;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Permissions around the cloud account: whether the device has the account service, whether the
 * account permission is still needed, and asking for it.
 */
public final class PermissionHelper {

    /**
     * Result of a request the host activity started for result; the host hands it on in its
     * onActivityResult.
     */
    public interface PermissionCallback {
        void onResult(int requestCode, int resultCode);
    }

    /**
     * An activity that keeps the callback of its pending account request.
     */
    public interface PermissionCallbackHolder {
        PermissionCallback getPermissionCallback();

        void setPermissionCallback(PermissionCallback callback);
    }

    public interface PermissionResultCallback {
        void onGranted();

        void onDenied();
    }

    private PermissionHelper() {
    }

    public static boolean isAccountSupported(Context context) {
        return context != null && PermissionM.isAccountSupport(context);
    }

    /**
     * Before Android 8 the accounts are read with GET_ACCOUNTS, which must then be granted.
     */
    public static boolean needAccountPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                && isAccountSupported(context)
                && !PermissionM.isGranted(context, Manifest.permission.GET_ACCOUNTS);
    }

    public static boolean needRequestAccounts(Context context) {
        return needAccountPermission(context);
    }

    /**
     * Granted permissions answer at once. From Android 8 GET_ACCOUNTS is answered by the account
     * chooser, which the holder activity starts for result with request code 2; the other
     * permissions are asked through PermissionM.
     */
    public static void requestPermissions(Activity activity, PermissionResultCallback callback, String[] permissions) {
        if (activity == null) {
            callback.onDenied();
            return;
        }
        String[] missing = PermissionM.getNoGranted(activity, permissions);
        if (missing.length == 0) {
            callback.onGranted();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && missing.length == 1 && Manifest.permission.GET_ACCOUNTS.equals(missing[0])) {
            if (!isAccountSupported(activity) || !(activity instanceof PermissionCallbackHolder)) {
                // Without the account service there is no account to choose; the sign-in itself
                // decides.
                callback.onGranted();
                return;
            }
            ((PermissionCallbackHolder) activity).setPermissionCallback((requestCode, resultCode) -> {
                ((PermissionCallbackHolder) activity).setPermissionCallback(null);
                if (requestCode == PermissionM.REQUEST_CODE_ASK_ACCOUNT_PERMISSIONS && resultCode == Activity.RESULT_OK) {
                    callback.onGranted();
                } else {
                    callback.onDenied();
                }
            });
            Intent chooser = AccountManager.newChooseAccountIntent(null, null,
                    new String[]{"com.lenovo.lsf.account", "com.lenovo.lsf.user.account"},
                    null, null, null, null);
            activity.startActivityForResult(chooser, PermissionM.REQUEST_CODE_ASK_ACCOUNT_PERMISSIONS);
            return;
        }
        PermissionM.checkGranted_OrRequest(activity, new PermissionM.PermissionCallBack() {
            @Override
            public void onGranted() {
                callback.onGranted();
            }

            @Override
            public void onDenied() {
                callback.onDenied();
            }
        }, missing);
    }
}
