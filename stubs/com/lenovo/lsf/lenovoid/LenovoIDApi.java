/*
 * Stand-in for the Lenovo ID sign-in SDK (com.lenovo.lsf.lenovoid), which no registry serves.
 * No account service is reachable here, so it signs in one local user: the interactive sign-in entries
 * (getStData with a listener, showAccountPage while signed out) record the signed-in state in the app's
 * SharedPreferences and answer at once on the main thread with the user's token (ST). showAccountPage
 * while signed in is the account page's sign-out. Every sign-in and sign-out sends the SDK's
 * LENOVOUSER_STATUS broadcast. A QR-code sign-in (a PC's session) still fails.
 */
package com.lenovo.lsf.lenovoid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.lenovo.lsf.lenovoid.utility.LenovoSetBean;

public final class LenovoIDApi {
    /**
     * The failure that a QR-code sign-in reports.
     */
    private static final String NO_ACCOUNT_SERVICE = "no account service";
    private static final String PREFS = "lenovoid_standin";
    private static final String SIGNED_IN = "signed_in";
    private static final String USER_NAME = "local.user@example";
    private static final String USER_ID = "10000001";
    /** The one service ticket of the local user, for every realm. */
    private static final String ST = "ST-local-" + USER_ID;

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
        return signedIn(context) ? LOGIN_STATUS.ONLINE : LOGIN_STATUS.OFFLINE;
    }

    public static String getLastErrorString(Context context) {
        return lastError;
    }

    public static String getUserName(Context context) {
        return signedIn(context) ? USER_NAME : null;
    }

    public static UserIdInfo getUserId(Context context, String st, String realm) {
        return new UserIdInfo(signedIn(context) ? USER_ID : null);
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
     * The token of the realm while signed in; null while signed out.
     */
    public static String getStData(Context context, String realm, boolean fromServer) {
        return signedIn(context) ? ST : null;
    }

    public static void getStData(Context context, String realm, OnAuthenListener listener, boolean fromServer,
                                 OnThirdLoginListener thirdLoginListener) {
        signIn(context, listener);
    }

    public static void getStData(Context context, String realm, OnAuthenListener listener, boolean fromServer,
                                 OnThirdLoginListener thirdLoginListener, Bundle options) {
        signIn(context, listener);
    }

    public static void loginByQrScan(Activity activity, String qrInfo, OnAuthenListener listener) {
        lastError = NO_ACCOUNT_SERVICE;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onFinished(false, NO_ACCOUNT_SERVICE));
        }
    }

    /**
     * Signed out, the page signs the local user in; signed in, it is the account page and signs out.
     */
    public static void showAccountPage(Activity activity, String realm, OnThirdLoginListener listener) {
        if (!signedIn(activity)) {
            signIn(activity, null);
            return;
        }
        setSignedIn(activity, false);
        if (logoutFinishListener != null) {
            new Handler(Looper.getMainLooper()).post(logoutFinishListener::onLogoutFinish);
        }
    }

    public static void getUkiInfo(Context context, OnUkiInfoListener listener) {
        if (listener != null) {
            UkiInfo info = signedIn(context) ? new UkiInfo(USER_NAME, null) : null;
            new Handler(Looper.getMainLooper()).post(() -> listener.onResult(info));
        }
    }

    public static void getUkiInfo(Context context, OnUkiInfoListener listener, String realm) {
        getUkiInfo(context, listener);
    }

    /**
     * The settings of the realm; null, as the account service is not there to give them.
     */
    public static LenovoSetBean getCustomBean(Context context, String realm) {
        return null;
    }

    private static void signIn(Context context, OnAuthenListener listener) {
        lastError = "";
        setSignedIn(context, true);
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onFinished(true, ST));
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static boolean signedIn(Context context) {
        return prefs(context).getBoolean(SIGNED_IN, false);
    }

    private static void setSignedIn(Context context, boolean signedIn) {
        prefs(context).edit().putBoolean(SIGNED_IN, signedIn).commit();
        Intent status = new Intent("com.lenovo.lsf.sdk.LENOVOUSER_STATUS")
                .putExtra("status", String.valueOf(signedIn ? 2 : 1))
                .setPackage(context.getPackageName());
        context.sendBroadcast(status);
    }
}
