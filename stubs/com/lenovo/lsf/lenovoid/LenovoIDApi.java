/*
 * Stand-in for the Lenovo ID sign-in SDK (com.lenovo.lsf.lenovoid), which no registry serves.
 * No account service is reachable here, so nobody is signed in: every query answers "signed out" (no token, no user, no
 * profile), and every sign-in attempt ends at once, on the main thread, with a failure whose
 * text getLastErrorString returns.
 */
package com.lenovo.lsf.lenovoid;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.lenovo.lsf.lenovoid.utility.LenovoSetBean;

public final class LenovoIDApi {
    /**
     * The failure that a sign-in attempt reports.
     */
    private static final String NO_ACCOUNT_SERVICE = "no account service";

    private static volatile String lastError = "";
    private static OnLogoutFinishListener logoutFinishListener;

    private LenovoIDApi() {
    }

    public static void init(Context context, String realm, Bundle options) {
    }

    public static void setLogoutFinishListener(OnLogoutFinishListener listener) {
        logoutFinishListener = listener;
    }

    public static LOGIN_STATUS getStatus(Context context) {
        return LOGIN_STATUS.OFFLINE;
    }

    public static String getLastErrorString(Context context) {
        return lastError;
    }

    public static String getUserName(Context context) {
        return null;
    }

    public static UserIdInfo getUserId(Context context, String st, String realm) {
        return new UserIdInfo(null);
    }

    /**
     * The id of this device: its Android id.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getRegistLogcation(Context context, String st, String realm) {
        return null;
    }

    /**
     * The token of the realm; null, as nobody is signed in.
     */
    public static String getStData(Context context, String realm, boolean fromServer) {
        return null;
    }

    public static void getStData(Context context, String realm, OnAuthenListener listener, boolean fromServer,
                                 OnThirdLoginListener thirdLoginListener) {
        fail(listener);
    }

    public static void getStData(Context context, String realm, OnAuthenListener listener, boolean fromServer,
                                 OnThirdLoginListener thirdLoginListener, Bundle options) {
        fail(listener);
    }

    public static void loginByQrScan(Activity activity, String qrInfo, OnAuthenListener listener) {
        fail(listener);
    }

    /**
     * There is no account page without an account service.
     */
    public static void showAccountPage(Activity activity, String realm, OnThirdLoginListener listener) {
    }

    public static void getUkiInfo(Context context, OnUkiInfoListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onResult(null));
        }
    }

    /**
     * The same for the given realm: no account service, so no user info.
     */
    public static void getUkiInfo(Context context, OnUkiInfoListener listener, String realm) {
        getUkiInfo(context, listener);
    }

    /**
     * The settings of the realm; null, as the account service is not there to give them.
     */
    public static LenovoSetBean getCustomBean(Context context, String realm) {
        return null;
    }

    private static void fail(OnAuthenListener listener) {
        lastError = NO_ACCOUNT_SERVICE;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onFinished(false, NO_ACCOUNT_SERVICE));
        }
    }
}
