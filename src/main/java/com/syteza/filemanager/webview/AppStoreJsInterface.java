/*
 * Exposes native device, account, cookie, navigation and activity-launch functions to JavaScript
 * running in a WebView through @JavascriptInterface methods, while subclasses supply the current
 * page name and referer. Synchronous getters hand strings or ints straight back to the page.
 * Asynchronous calls take a JavaScript function name and answer later: doCallback or
 * callJsWithArgs posts to the main handler and evaluates that function with escaped single-quoted
 * arguments. Shared state is the current url, which decides the cookie origin, plus two JavaScript
 * function names the page registers. One runs on host back presses, and its result returns through
 * processResultOfBackPress to the stored ResultCallback; the other is used by fireOnEvent.
 */
package com.syteza.filemanager.webview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.DeviceInfo;
import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.OnUkiInfoListener;
import com.lenovo.lsf.lenovoid.UkiInfo;
import com.syteza.filemanager.R;
import com.syteza.filemanager.resources.LsfWrapper;
import com.syteza.filemanager.pay.PayActivity;
import com.syteza.filemanager.HandlerHelper;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.DeviceDisplayUtils;
import com.syteza.filemanager.utils.DeviceInfoUtils;
import com.syteza.filemanager.utils.IntentUtil;
import com.syteza.filemanager.utils.PhoneInfo;
import com.syteza.filemanager.utils.ReportHelper;
import com.syteza.filemanager.utils.TrackEvents;
import com.syteza.filemanager.utils.ToastUtils;
import com.syteza.filemanager.AppGlobals;
import com.syteza.filemanager.permission.PermissionHelper;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;

import org.json.JSONException;
import org.json.JSONObject;

import auth.CloudAuthClient;
import com.syteza.filemanager.utils.sdac.DeviceDataImpl;
import com.syteza.filemanager.utils.net.Networks;
public abstract class AppStoreJsInterface {

    private static final String TAG = "AppStoreJsInterface";

    /**
     * Used for system services and resources; finish and setScreenOrientation act only when it is
     * an Activity, while showLogin, onBackPress and hideHeader fall back to the current activity.
     */
    private Context context;
    /**
     * Cached density; 0 means not read yet, so getDpi retries the lookup on the next call.
     */
    private int dpi;
    /**
     * Name of a page function registered by registerBackEventCallBack; while null, handleBackPress
     * answers 0 without asking the page.
     */
    private String backPressCallback;
    /**
     * Set by handleBackPress and read later by processResultOfBackPress, so the two must pair up
     * per back press.
     */
    private ResultCallback resultCallback;
    private WebView webView;
    private WebChromeClient chromeClient;
    /**
     * Source of the origin used by all cookie methods and of the target for the login token
     * cookie.
     */
    private String url;
    /**
     * Page function called by fireOnEvent; while null, events are dropped.
     */
    private String eventCallback;

    public AppStoreJsInterface(Context context, WebView webView, WebChromeClient client, String url) {
        dpi = 0;
        backPressCallback = null;
        resultCallback = null;
        eventCallback = null;

        this.context = context;
        this.webView = webView;
        this.chromeClient = client;
        this.url = url;
    }

    /**
     * Adds app identity and phone fields to a device JSON; getDeviceInfo calls it on either the
     * analytics object or an empty fallback object.
     */
    private void addDeviceParams(JSONObject json) throws JSONException {
        json.put("packageName", getPackageName());
        json.put("versionCode", getVersionCode());
        json.put("versionName", getVersion());
        json.put("channelId", getChannelId());
        json.put("isDualSimCard", PhoneInfo.isDualSim(context));
        json.put("activeNetType", PhoneInfo.getCarrierName(context));
    }

    /** The page the bridge serves now; its origin is the one cookies are read and set for. */
    public void setUrl(String url) {
        this.url = url;
    }

    @JavascriptInterface
    public abstract String getCurPageName();

    @JavascriptInterface
    public abstract String getCurReferer();

    /**
     * A fixed bridge level of 1 for the page, not Build.VERSION.SDK_INT.
     */
    @JavascriptInterface
    public int getApiLevel() {
        return 1;
    }

    @JavascriptInterface
    public String getNetworkType() {
        return Networks.getNetworkType(context);
    }

    @JavascriptInterface
    public void showToast(final String content) {
        // Methods called from JavaScript run on the WebView's background bridge thread, so the
        // toast is posted to the main thread.
        AppGlobals.getMainHandler().post(new Runnable(){
            @Override
            public void run() {
                Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Always empty; the page never receives a MAC address from this bridge.
     */
    @JavascriptInterface
    public String getMac() {
        return "";
    }

    /**
     * Always empty, like getMac.
     */
    @JavascriptInterface
    public String getLine1Number() {
        return "";
    }

    @JavascriptInterface
    public String getDeviceId() {
        return DeviceDataImpl.getDeviceId(context);
    }

    @JavascriptInterface
    public String getIMSI() {
        return PhoneInfo.getImsi(context);
    }

    /**
     * Same value as getDeviceId.
     */
    @JavascriptInterface
    public String getApp5IMEI() {
        return DeviceDataImpl.getDeviceId(context);
    }

    /**
     * Returns an empty string when the tracker has no device info, or when both JSON attempts
     * fail.
     */
    @JavascriptInterface
    public String getDeviceInfo() {
        String result = "";
        DeviceInfo deviceInfo = AnalyticsTracker.getInstance().getDeviceInfo(context);
        if (deviceInfo != null) {
            try {
                JSONObject json = new JSONObject(deviceInfo.toJsonString());
                addDeviceParams(json);
                result = json.toString();
            } catch (JSONException e) {
                try {
                    JSONObject json = new JSONObject();
                    addDeviceParams(json);
                    result = json.toString();
                } catch (JSONException e1) {
                }
            }
        }
        LogUtil.d(TAG, "getDeviceInfo:" + result);
        return result;
    }

    @JavascriptInterface
    public String getPhoneModel() {
        return Build.MODEL;
    }

    @JavascriptInterface
    public String getNetworkOperator() {
        return PhoneInfo.getOaid(context);
    }

    /**
     * Same value as getIMSI.
     */
    @JavascriptInterface
    public String getSimOperator() {
        return PhoneInfo.getImsi(context);
    }

    /**
     * Does nothing; kept so pages that call it find the method.
     */
    @JavascriptInterface
    public void showActivity(String packageName) {
    }

    /**
     * Also supplies the channelId field of getDeviceInfo.
     */
    @JavascriptInterface
    public String getChannelId() {
        return PhoneInfo.getFallbackId();
    }

    @JavascriptInterface
    public int getSimStatus() {
        // Maps readiness to 1 and everything else to 0, including a missing SIM.
        return PhoneInfo.isSimReady(context) ? 1 : 0;
    }

    /**
     * Reads the density once and caches it, for example 440 on a 440-dpi screen. A failure is
     * logged and returns 0, and the next call tries again.
     */
    @JavascriptInterface
    public int getDpi() {
        try {
            if (0 != dpi) {
                return dpi;
            }
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(
                    Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            dpi = dm.densityDpi;
        } catch (Exception e) {
            LogUtil.w(e);
        }
        return dpi;
    }

    /**
     * Read fresh on every call, unlike getDpi, so the value follows the current display metrics.
     */
    @JavascriptInterface
    public int getScreenWidth() {
        WindowManager wm = (WindowManager) this.context.
                getSystemService(Context.WINDOW_SERVICE);
        Display mDisplay = wm.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics( );
        mDisplay.getMetrics( outMetrics );
        return outMetrics.widthPixels;
    }

    @JavascriptInterface
    public int getScreenHeight() {
        WindowManager wm = (WindowManager) this.context.
                getSystemService(Context.WINDOW_SERVICE);
        Display mDisplay = wm.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics( );
        mDisplay.getMetrics( outMetrics );
        return outMetrics.heightPixels;
    }

    @JavascriptInterface
    public int getOrientation() {
        Configuration mConfiguration = this.context.getResources().
                getConfiguration();
        // Every value other than landscape, including undefined, is reported as portrait.
        if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return Configuration.ORIENTATION_LANDSCAPE;
        } else {
            return Configuration.ORIENTATION_PORTRAIT;
        }
    }

    /**
     * Builds the JSON passed as the first argument of the getUserInfo callback; a JSON failure
     * yields an empty string.
     */
    private String buildUserInfo(String alias) {
        String result = "";
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("userName", getUserName());
            jsonObj.put("userId", LsfWrapper.getCachedUserId());
            jsonObj.put("userNickName", alias);
            result = jsonObj.toString();
        } catch (JSONException e) {
            LogUtil.w(e);
        }
        LogUtil.d(TAG, "buildUserInfo:" + result);
        return result;
    }

    @JavascriptInterface
    public void getUserInfo(final String callBackName) {
        // The account SDK answers asynchronously, so the page gets its result through the named
        // callback rather than a return value.
        LenovoIDApi.getUkiInfo(context, new OnUkiInfoListener() {

            @Override
            public void onResult(UkiInfo ukiInfo) {
                String picdata = "";
                if (ukiInfo != null && ukiInfo.getAvatar() != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    ukiInfo.getAvatar().compress(Bitmap.CompressFormat.PNG, 100, baos);
                    // Base64 flag 0 is DEFAULT, which inserts line breaks; escapeJs later turns
                    // them into \n so the JavaScript string literal stays on one line.
                    picdata = "data:image/png;base64," + Base64.encodeToString(baos.toByteArray(), 0);
                }
                String alias = "";
                if (ukiInfo != null && ukiInfo.getAlias() != null && !TextUtils.isEmpty(ukiInfo.getAlias())) {
                    AppLogger.error(TAG, "ukiInfo.getAlias(): " + ukiInfo.getAlias());
                    alias = ukiInfo.getAlias();
                } else {
                    AppLogger.error(TAG, "ukiInfo is null");
                    // A missing or empty alias falls back to a localized default name, so the
                    // nickname is never empty.
                    alias = context.getResources().getString(R.string.gasp_account_info_default_name);
                }

                // Calls the page function with two strings: the user JSON and either a PNG data
                // URI or an empty string.
                callJsWithArgs(callBackName, buildUserInfo(alias), picdata);
            }
        }, "contact.cloud.lps.lenovo.com");
    }

    @JavascriptInterface
    public void getUserId(final String callBackName) {
        // Runs on a new thread, yet the reply still reaches the page on the main thread through
        // doCallback.
        new Thread(new Runnable() {

            @Override
            public void run() {
                doCallback(callBackName, LsfWrapper.getCachedUserId());
            }
        }).start();
    }

    /**
     * Also used for the userName field of buildUserInfo.
     */
    @JavascriptInterface
    public String getUserName() {
        return LsfWrapper.getCachedUsername();
    }

    /**
     * The name argument is ignored; the result is the cookie string for the current page's origin,
     * or null when there is no origin or the lookup throws.
     */
    @JavascriptInterface
    public String getCookie(String name) {
        String cookies = null;
        try {
            String origin = WebViewHelper.getOrigin(url);
            if (TextUtils.isEmpty(origin)) {
                return null;
            } else {
                return WebViewHelper.getCookie(origin);
            }
        } catch (Exception e) {
        }
        return cookies;
    }

    /**
     * The name argument is unused and value is handed on for the current origin; nothing happens
     * without an origin, and exceptions are swallowed.
     */
    @JavascriptInterface
    public void setCookie(String name, String value) {
        try {
            String origin = WebViewHelper.getOrigin(url);
            if (TextUtils.isEmpty(origin)) {
                return;
            }
            WebViewHelper.setCookie(origin, value);
        } catch (Exception e) {
        }
    }

    /**
     * JavaScript picks between the setCookie overloads by argument count; this form also passes a
     * domain.
     */
    @JavascriptInterface
    public void setCookie(String name, String domain, String cookie) {
        try {
            String origin = WebViewHelper.getOrigin(url);
            if (TextUtils.isEmpty(origin)) {
                return;
            }
            WebViewHelper.setCookieValue(origin, domain, cookie);
        } catch (Exception e) {
        }
    }

    /**
     * Receives the back-press result; the value is 0 whenever the page registered no handler.
     */
    public interface ResultCallback {
        public void onResult(int result);
    }

    private String getBannerExtra() {
        return "";
    }

    /**
     * Always answers the page with an empty string, through a new thread and then doCallback.
     */
    @JavascriptInterface
    public void getBanner(final String callbackName) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                doCallback(callbackName, getBannerExtra());
            }
        }).start();
    }

    @JavascriptInterface
    public void getLpsust(final String realm, final boolean force, final String callbackName) {
        // Logged out or no realm: the callback gets an empty string at once. Otherwise the token
        // lookup runs on the business handler, and force is passed through to the cached lookup.
        if (isUserLogin() && !TextUtils.isEmpty(realm)) {
            HandlerHelper.getBusinessHandler().post(new Runnable() {
                @Override
                public void run() {
                    doCallback(callbackName, LsfWrapper.getStCached(context, realm, force));
                }
            });
        } else {
            doCallback(callbackName, "");
        }
    }

    @JavascriptInterface
    public boolean isUserLogin() {
        return LsfWrapper.isLoggedIn();
    }

    @JavascriptInterface
    public void showLogin() {
        // Resolved when the page calls, not when the permission answer arrives.
        Activity activity = context instanceof Activity ? (Activity) context : AppGlobals.getCurrentActivity();
        // The permission request and login start from the main thread; a denied GET_ACCOUNTS
        // permission ends the flow silently.
        HandlerHelper.getMainHandler().post(() -> PermissionHelper.requestPermissions(activity, new PermissionHelper.PermissionResultCallback() {
            @Override
            public void onGranted() {
                CloudAuthClient accountClient = new CloudAuthClient(activity);
                String realm = "contact.cloud.lps.lenovo.com";
                accountClient.login(realm, new CloudAuthClient.CloudAuthCallback() {
                    @Override
                    public void onSuccess(final String token, String account) {
                        HandlerHelper.getBusinessHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // The field url is read when login succeeds, so a page switched by
                                // setUrl in the meantime receives the token cookie.
                                WebViewHelper.setLpsustCookie(url, token);
                            }
                        });
                        ToastUtils.showToast(activity, R.string.sweep_login_update_success);
                    }

                    @Override
                    public void onCancel() {
                        ToastUtils.showToast(activity, R.string.sweep_login_update_failed);
                    }

                    @Override
                    public void onError(int errorCode, String detailCode) {
                        ToastUtils.showToast(activity, R.string.sweep_login_update_failed);
                    }
                });
            }

            @Override
            public void onDenied() {

            }
        }, new String[]{Manifest.permission.GET_ACCOUNTS}));
    }

    @JavascriptInterface
    public void showLoginDialog(int logintype) {
    }

    // Escapes a value so it stays inside a single-quoted JavaScript string literal
    private static String escapeJs(String value) {
        // String.valueOf turns null into the text "null". Backslashes are doubled first so the
        // ones added for quotes are not doubled again: a\b'c becomes a\\b\'c.
        return String.valueOf(value)
                .replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    /**
     * Does nothing for an empty callback name. The name is inserted as given and only the result
     * is escaped: callback onId with result 42 runs javascript:onId('42'); and its return value is
     * discarded.
     */
    protected void doCallback(final String callbackName, final String result) {
        if (!TextUtils.isEmpty(callbackName)) {
            // WebView calls must happen on the main thread, and callers may be on the bridge
            // thread, a new thread or the business handler.
            AppGlobals.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        webView.evaluateJavascript("javascript:" + callbackName + "('" + escapeJs(result)
                                        + "');",
                                new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {
                                    }
                                });
                        LogUtil.d(TAG, " spaceBuy doCallback----------->callback : " + callbackName);
                    } catch (Exception e) {
                        LogUtil.w(e);
                    }
                }
            });
        }
    }

    /**
     * Like doCallback but with two escaped arguments, and it runs the script with loadUrl instead
     * of evaluateJavascript.
     */
    protected void callJsWithArgs(final String callbackName, final String arg1,
                                  final String arg2) {
        if (!TextUtils.isEmpty(callbackName)) {
            AppGlobals.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        webView.loadUrl("javascript:" + callbackName + "('" + escapeJs(arg1) + "','" + escapeJs(arg2) + "');");
                    } catch (Exception e) {
                        LogUtil.w(e);
                    }
                }
            });
        }
    }

    /**
     * The script is inserted verbatim with a trailing semicolon, so callers must escape any values
     * inside it themselves.
     */
    protected void runJavascript(final String js) {
        AppGlobals.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    webView.loadUrl("javascript:" + js + ";");
                } catch (Exception e) {
                    LogUtil.w(e);
                }
            }
        });
    }

    @JavascriptInterface
    public void finish() {
        // Without an Activity context nothing happens; unlike showLogin, there is no fallback to
        // the current activity.
        if (context != null && context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    @JavascriptInterface
    public boolean isCommonLeCloudInstalled(String packageName) {
        // Any failure, including an unknown package or a null name, counts as not installed.
        try {
            this.context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @JavascriptInterface
    public boolean isDarkmode() {
        Configuration mConfiguration = this.context.getResources().
                getConfiguration();
        // Only the night bits of uiMode matter; both "no" and "undefined" give false.
        int currentNightMode = mConfiguration.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return Configuration.UI_MODE_NIGHT_YES == currentNightMode;
    }

    @JavascriptInterface
    public void traceLog(String msg) {
        LogUtil.i(TAG, msg);
    }

    /**
     * msg is placed between single quotes as given, without escapeJs, so it must not contain a
     * quote, backslash or line break.
     */
    public void fireOnEvent(String msg) {
        if (eventCallback != null) {
            runJavascript(eventCallback + "('" + msg + "');");
        }
    }

    /**
     * Must run on the main thread, because it calls webView.loadUrl directly. The url argument is
     * used as the JavaScript name of this bridge object, so the page's answer comes back through
     * processResultOfBackPress. A missing, non-function or throwing handler gives ret 0.
     */
    public void handleBackPress(String url, ResultCallback callback) {
        this.resultCallback = callback;
        if (null != backPressCallback) {
            webView.loadUrl(String.format("javascript:" +
                            "var ret = 0; try{if(typeof(eval(%s))==\"function\"){ret=%s();}}catch(e){}; %s.processResultOfBackPress(ret)",
                    backPressCallback, backPressCallback, url));
        } else if (null != callback) {
            // Without a page handler, the callback gets 0 asynchronously on the main thread; with
            // a null callback and no handler, nothing happens.
            AppGlobals.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    resultCallback.onResult(0);
                }
            });
        }
    }

    @JavascriptInterface
    public void onBackPress() {
        Activity activity = context instanceof Activity ? (Activity) context : AppGlobals.getCurrentActivity();
        // Acts only inside PayActivity; any other activity ignores the call.
        if (activity instanceof PayActivity) {
            ((PayActivity) activity).backOnUiThread();
        }
    }

    @JavascriptInterface
    public void processResultOfBackPress(final int i) {
        // Copied to a local so the posted task uses the callback current when the page answered,
        // even if handleBackPress replaces it first.
        final ResultCallback callback = resultCallback;
        if (null != callback) {
            AppGlobals.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(i);
                }
            });
        }
    }

    @JavascriptInterface
    public void goBack() {
        AppGlobals.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Loading stops even when there is no history to go back to.
                    webView.stopLoading();
                    if (webView.canGoBack()) {
                        webView.goBack();
                        // A null title is passed so the chrome client refreshes its title after
                        // the back navigation.
                        chromeClient.onReceivedTitle(webView, null);
                    }
                } catch (Exception e) {
                    AppLogger.error(TAG, e.getMessage());
                }
            }
        });
    }

    @JavascriptInterface
    public void updateCookie() {
        // Skips the sync when the current url yields no origin.
        if (!TextUtils.isEmpty(WebViewHelper.getOrigin(url))) {
            WebViewHelper.syncCookies(context, url);
        }
    }

    /**
     * Gate for all three launch methods: an intent that resolves to no activity, or only to a
     * non-exported one, is refused.
     */
    private boolean isExportedActivity(Intent intent) {
        ActivityInfo info = intent.resolveActivityInfo(context.getPackageManager(), 0);
        return info != null && info.exported;
    }

    @JavascriptInterface
    public int startActivityByUri(String uri) {
        try {
            Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
            if (null != intent) {
                // The selector is cleared so the launched target is the same one
                // isExportedActivity resolves and checks.
                intent.setSelector(null);
                // URI grant flags are removed, so the launched activity receives no read or write
                // access to content URIs through this intent.
                intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                if (!isExportedActivity(intent)) {
                    return 0;
                }
                context.startActivity(intent);
                // Returns 1 when the activity started, and 0 on a parse failure, a refused target
                // or any launch exception.
                return 1;
            }
        } catch (Exception e) {
            LogUtil.w(e);
        }
        return 0;
    }

    @JavascriptInterface
    public int startActivity(String packageName, String className) {
        try {
            // A null component intent, like an unexported target, returns 0.
            Intent i = IntentUtil.createComponentIntent(packageName, className);
            if (null != i) {
                if (!isExportedActivity(i)) {
                    return 0;
                }
                context.startActivity(i);
                return 1;
            }
        } catch (Exception e) {
            LogUtil.w(e);
        }
        return 0;
    }

    /**
     * JavaScript tells this overload from the one-argument form by argument count.
     */
    @JavascriptInterface
    public int startActivityByUri(String action, String uri) {
        try {
            Intent i = IntentUtil.createActionIntent(action, uri);
            if (null != i) {
                if (!isExportedActivity(i)) {
                    return 0;
                }
                context.startActivity(i);
                return 1;
            }
        } catch (Exception e) {
            LogUtil.w(e);
        }
        return 0;
    }

    /**
     * Only logs, so neither startPay form starts a payment.
     */
    private void realStartPay(String appTransNo, String goodsId, String goodsName,
                                String description, String attach, int amount, String productDesc, String extra1, String extra2, String sign, boolean checkios) {
        AppLogger.error(TAG, "realStartPay do not support");
    }

    @JavascriptInterface
    public void startPay(String appId, String goodsId, String goodsName, String description,
                         String notifyURL, int amount, String attach) {
        // The seven-argument form passes checkios false and the ten-argument form true; both reach
        // the same logging stub.
        realStartPay(appId, goodsId, goodsName, description, notifyURL, amount, null, null, null, attach, false);
    }

    @JavascriptInterface
    public void startPay(String appId, String goodsId, String goodsName, String description,
                         String notifyURL, int amount, String productDesc, String extra, String sign, String attach) {
        realStartPay(appId, goodsId, goodsName, description, notifyURL, amount, productDesc, extra, sign, attach, true);
    }

    @JavascriptInterface
    public void hideHeader(boolean isHide) {}

    @JavascriptInterface
    public void hideHeader(final boolean isHide, final String fullScreenTitle) {
        Activity activity = context instanceof Activity ? (Activity) context : AppGlobals.getCurrentActivity();
        if (activity instanceof PayActivity) {
            ((PayActivity) activity).updateStatusBar(isHide, fullScreenTitle);
        }
    }

    @JavascriptInterface
    public boolean isLayoutPad() {
        return DeviceDisplayUtils.isPadDevice(this.context);
    }

    @JavascriptInterface
    public void setScreenOrientation(int fullScreen) {
        if (context instanceof Activity) {
            LogUtil.i(TAG, "setScreenOrientation(fullScreen:" + fullScreen);
            ((Activity) context).setRequestedOrientation(fullScreen);
        }
    }

    @JavascriptInterface
    public void startPhotosDownLoad(String param) {}

    /**
     * Only logs its argument.
     */
    @JavascriptInterface
    public void run(String param) {
        LogUtil.i(TAG, "run() packageName=" + param);
    }

    /**
     * The name is later passed to eval in handleBackPress; registering null restores the default
     * answer of 0.
     */
    @JavascriptInterface
    public void registerBackEventCallBack(String callbackFunction) {
        backPressCallback = callbackFunction;
    }

    /**
     * Registering null stops fireOnEvent from calling the page.
     */
    @JavascriptInterface
    public void registerOnEventCallBack(String callbackFunction) {
        eventCallback = callbackFunction;
    }

    /**
     * Does nothing; feedback from the page is dropped.
     */
    @JavascriptInterface
    public void sendFeedBack(String str, String param) {

    }

    @JavascriptInterface
    public String getPackageName() {
        return context.getPackageName();
    }

    @JavascriptInterface
    public int getVersionCode() {
        return DeviceInfoUtils.getVersionCode();
    }

    @JavascriptInterface
    public String getVersion() {
        return DeviceInfoUtils.getVersionName();
    }

    /**
     * tracePause, traceResume and traceUserAction are empty; only traceEvent reports anything.
     */
    @JavascriptInterface
    public void tracePause(final String param) {
    }

    @JavascriptInterface
    public void traceResume(final String param1, final String param2) {
    }

    @JavascriptInterface
    public void traceUserAction(String param1, String param2, String param3) {
    }

    /**
     * param3 must be JSON object text; anything that fails to parse is reported as an empty
     * object, still under param1 and param2.
     */
    @JavascriptInterface
    public void traceEvent(String param1, String param2, String param3) {
        JSONObject param;
        try {
            param = new JSONObject(param3);
        } catch (JSONException e) {
            param = new JSONObject();
            LogUtil.w(e);
        }
        TrackEvents.INSTANCE.reportJsonEvent(param1, param2, param);
    }

    /**
     * The DNS lookup blocks the bridge thread, and any failure returns an empty string.
     */
    @JavascriptInterface
    public String getIpAddress(String url) {
        String result = "";
        if (TextUtils.isEmpty(url)) {
            return result;
        }
        try {
            Uri _uri = Uri.parse(url);
            if (!TextUtils.isEmpty(_uri.getScheme()) && !"null".equals(_uri.getScheme())) {
                String _host = _uri.getHost();
                if (!TextUtils.isEmpty(_host) && !"null".equals(_host)) {
                    url = _host;
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        try {
            result = InetAddress.getByName(url).getHostAddress();
        } catch(Exception ex) {
        }
        return result;
    }

    @JavascriptInterface
    public String getDefaultFont() {
        // A new TextView gives the default text size in pixels, not scaled points.
        TextView textView = new TextView(this.context);
        Typeface typeface = Typeface.DEFAULT;
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("size", textView.getTextSize());
            jsonObj.put("style", typeface.getStyle());
            float scale = this.context.getResources().getConfiguration().fontScale;
            // fontScale is a float widened to double, so 1.3 appears as 1.2999999523162842.
            jsonObj.put("scale", (double)scale);
        } catch (JSONException e) {
            LogUtil.w(e);
        }
        return jsonObj.toString();
    }
}
