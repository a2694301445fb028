/*
 * Obtains a login token (ST) for a realm through LsfWrapper and reports the outcome to a Callback
 * on the Activity's UI thread. hasLogin and validateLogin move the work to a background thread.
 * hasLogin tries the cached token, then the server token, and starts the interactive login flow
 * when no user is signed in. Interactive and register-login results both go through
 * onLsfLoginFinish. The cancel flag is shared by every path and is checked between steps.
 */
package com.syteza.filemanager.cloud.authenticator;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.syteza.filemanager.lcpsdklsf4_2_x.LenovoPsService;
import com.syteza.filemanager.lcpsdklsf4_2_x.LsfWrapper;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.ThreadUtils;
import com.syteza.filemanager.utils.net.Networks;

public class LoginAuthenticator {
    private static final String TAG = "LoginAuthenticator";

    /**
     * Of these codes, the class passes only CANCEL, SERVER and NONE to Callback.onFail.
     */
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_ERROR_CONNECT = 1;
    public static final int CODE_ERROR_CANCEL = 2;
    public static final int CODE_ERROR_SERVER = 3;
    public static final int CODE_ERROR_NONE = 4;
    public static final int CODE_THIRD_LOGIN = 5;
    /**
     * A cached or server token shorter than this counts as missing. For example, a 9-character
     * cached token triggers a server fetch.
     */
    public static final int VALID_LPSUST_LENGTH = 10;


    private Activity activity;
    /**
     * Set by cancel() and cleared at the start of hasLogin and validateLogin. It is checked before
     * and after the cached-token lookup and when a login flow finishes.
     */
    private boolean cancel = false;

    public LoginAuthenticator(Activity activity) {
        this.activity = activity;
    }

    private void loginRequired(String realmId,
                               Callback callback,
                               LenovoPsService.LsfOnThirdLoginListener mLsfOnThirdLoginListener) {
        AppLogger.d(TAG,"loginRequired");
        // Runs on the UI thread, posted by onLoginProxy. Completion is routed to onLsfLoginFinish
        // with the same realm and callback.
        LsfWrapper.asyncGetST(activity,
                realmId,
                (isOk, lpsust)->{
                    AppLogger.d(TAG,"getStData onFinished, getStData ok = " + isOk);
                    onLsfLoginFinish(realmId, callback, isOk, lpsust);
                },
                false, mLsfOnThirdLoginListener);
    }

    private void onLsfLoginFinish(String reamlId, Callback callback, boolean isLoginOK, String lpsust){

        // Cancellation wins over success. The local flag or any of three literal token values
        // becomes CODE_ERROR_CANCEL with an empty message.
        if(cancel || "cancel".equals(lpsust) || "USS-0x0001".equals(lpsust)
                || "USS-C0001".equals(lpsust) ){
            onFailProxy(CODE_ERROR_CANCEL, "", callback);
        } else if(isLoginOK){
            onSuccessProxy(lpsust, reamlId, callback);
        } else {
            // On failure, a reachable server means a server error carrying the library's last
            // error text, with null turned into empty. Otherwise onServerUnReachable is called
            // instead of onFail.
            if (Networks.isServerReachable()) {
                String errMsg = LsfWrapper.getLastErrorString();
                onFailProxy(CODE_ERROR_SERVER,errMsg == null ? "" : errMsg, callback);
            } else {
                onNetworkFailProxy(callback);
            }
        }
    }

    public void hasLogin(String reamlId, Callback callback) {
        cancel = false;
        // A null or empty realm falls back to a fixed default. The final copy below is needed so
        // the lambda can capture it.
        if(TextUtils.isEmpty(reamlId))
            reamlId = "contact.cloud.lps.lenovo.com";
        String finaleReamlId = reamlId;
        ThreadUtils.runOnBackground(()-> validateOrLogin(callback, finaleReamlId));
    }

    private void validateOrLogin(Callback callback, String reamlId) {
        if (cancel) {
            onFailProxy(CODE_ERROR_CANCEL, "", callback);
        } else if (!LsfWrapper.isUserLogin(activity)) {
            onLoginProxy(callback, reamlId);
        } else {
            // The cached token is tried first. For example, a null or 5-character value leads to
            // getServerST, and only a result of at least 10 characters counts as success.
            String lpsust = LsfWrapper.getCachedST(activity, reamlId);
            if(cancel){
                onFailProxy(CODE_ERROR_CANCEL, "", callback);
            } else {
                if (lpsust == null || lpsust.length() < VALID_LPSUST_LENGTH) {
                    lpsust = LsfWrapper.getServerST(activity,reamlId);
                }
                if (lpsust != null && lpsust.length() >= VALID_LPSUST_LENGTH) {
                    onSuccessProxy(lpsust, reamlId, callback);
                } else {
                    // A signed-in user without a usable token gets CODE_ERROR_NONE, the same code
                    // validate sends when nobody is signed in.
                    onFailProxy(CODE_ERROR_NONE, "", callback);
                    LogUtil.w("The lenovo ID is online but can't get st. Try later or sign out login again.");
                }
            }
        }
    }

    public void validateLogin(String reamlId, Callback callback) {
        cancel = false;
        if(TextUtils.isEmpty(reamlId))
            reamlId = "contact.cloud.lps.lenovo.com";
        String finaleReamlId = reamlId;
        ThreadUtils.runOnBackground(()-> validate(callback, finaleReamlId));
    }

    /**
     * Checks only the signed-in state, and success passes a null token. Callers of validateLogin
     * must not rely on ust.
     */
    protected void validate(Callback callback, String reamlId) {
        if (cancel) {
            onFailProxy(CODE_ERROR_CANCEL, "", callback);
        } else if (!LsfWrapper.isUserLogin(activity)) {
            onFailProxy(CODE_ERROR_NONE, "", callback);
        } else {
            onSuccessProxy(null, reamlId, callback);
        }
    }

    /**
     * Unlike hasLogin, this does not reset the cancel flag. After an earlier cancel(),
     * onLsfLoginFinish reports CODE_ERROR_CANCEL.
     */
    public void autoRegisterAndLogin(String reamlId, Callback callback) {
        if(TextUtils.isEmpty(reamlId))
            reamlId = "contact.cloud.lps.lenovo.com";
        String finaleReamlId = reamlId;
        if(activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(() -> registerAndLogin(finaleReamlId, callback));
        }
    }

    private void registerAndLogin(String reamlId, Callback callback){
        Bundle mLoginOption = new Bundle();
        // The single option sent with the register-login request.
        mLoginOption.putBoolean("auto_onekey_login", true);
        LsfWrapper.asyncRegisterLogin(activity,
                reamlId,
                (isOk, lpsust)->{
                    onLsfLoginFinish(reamlId, callback, isOk, lpsust);
                },
                false, mLoginOption);
    }

    /**
     * All result proxies drop the result when the Activity is null or finishing, so the callback
     * may never be called.
     */
    private void onSuccessProxy(String token, String reamlId, Callback callback) {
        if(activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(() -> callback.onSuccess(token, reamlId));
        }
    }

    private void onFailProxy(int errorCode, String extra, Callback callback) {
        if(activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(() -> callback.onFail(errorCode, extra));
        }
    }
    private void onNetworkFailProxy(Callback callback) {
        if(activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(() -> callback.onServerUnReachable());
        }
    }

    protected void onLoginProxy(Callback callback, String reamlId) {
        if(activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(() -> loginRequired(reamlId, callback, null));
        }
    }

    /**
     * The overload above passes no third-party login listener to loginRequired.
     */
    protected void onLoginProxy(Callback callback, String reamlId, LenovoPsService.LsfOnThirdLoginListener listener) {
        if(activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(() -> loginRequired(reamlId, callback, listener));
        }
    }

    /**
     * Only sets the flag. A running library call continues, and its outcome becomes
     * CODE_ERROR_CANCEL at the next check.
     */
    public void cancel() {
        cancel = true;
    }

    /**
     * Each method is invoked on the UI thread through the proxies.
     */
    public interface Callback {
        void onSuccess(String ust, String reamlId);

        void onFail(int code, String errorMsg);

        void onServerUnReachable();
    }
}
