/*
 * Exposes native Android functions to script running in a WebView, so page code can read device,
 * app, display and account data, start activities, manage cookies and trigger login. Some methods
 * return values directly; others take the name of a JavaScript function and reply later through
 * doCallback, which runs on the main handler and evaluates callback(quotedResult) in mWebView.
 * Blocking work runs first on a new Thread or the business handler. The page can register callback
 * names that native code later calls through processBackEvent and onEvent. mUriString, set in the
 * constructor and by setUrl, chooses the cookie domain for the login and cookie methods.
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
import com.syteza.filemanager.HandlerHelper;
import com.syteza.filemanager.R;
import com.syteza.filemanager.AppGlobals;
import com.syteza.filemanager.cloud.authenticator.LoginAuthenticator;
import com.syteza.filemanager.lcpsdklsf4_2_x.LsfWrapper;
import com.syteza.filemanager.pay.PayActivity;
import com.syteza.filemanager.permission.PermissionM;
import com.syteza.filemanager.utils.Devices;
import com.syteza.filemanager.utils.IntentUtil;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.PsDeviceInfo;
import com.syteza.filemanager.utils.ToastUtil;
import com.syteza.filemanager.utils.TrackerEx;
import com.syteza.filemanager.utils.net.Networks;
import com.syteza.filemanager.utils.sdac.DeviceDataImpl;
import com.syteza.filemanager.wxapi.WeiXinUser;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract because subclasses must supply the current page name and referrer. Each instance is
 * tied to one context, WebView and chrome client, which the constructor stores and nothing
 * reassigns.
 */
public abstract class JsInterface implements IJsInterface {

    private static final String TAG = "AppStoreJsInterface";

    /**
     * Fixed value that getApiLevel reports to page script.
     */
    private static final int API_LEVEL = 1;

    /**
     * Used for system services, resources and starting activities. When it is an Activity, finish,
     * setScreenOrientation and the login and header lookups use it directly; otherwise most of
     * them fall back to AppGlobals.getCurrentActivity or do nothing.
     */
    private Context mContext;

    private WebView mWebView;
    private WebChromeClient mWebChromeClient;

    /**
     * Caches the screen density. 0 means it has not been read yet, so getDpi queries the display
     * once. If that query throws, the value stays 0 and the next call tries again.
     */
    private int mDpi = 0;

    /**
     * The cookie methods and updateCookie take their domain from this field, not from any url
     * argument they receive.
     */
    private String mUriString;
    /**
     * Name of the page function that answers back presses. While it is null, processBackEvent
     * reports 0 without asking the page.
     */
    private String mBackEventJsCallBack = null;
    /**
     * Replaced on every processBackEvent call; processResultOfBackPress reports the page's answer
     * to whichever listener is stored at that moment.
     */
    private OnBackEventProcessListener mBackEventProcessListener = null;
    /**
     * Name of the page function that onEvent calls; null until registerOnEventCallBack sets it.
     */
    private String mOnEventJsCallBack = null;

    public JsInterface(Context context, WebView web, WebChromeClient webChromeClient, String uriString) {
        mContext = context;
        mWebView = web;
        mWebChromeClient = webChromeClient;
        mUriString = uriString;
    }

    /**
     * 更新当前页面地址
     *
     * @param uriString
     */
    public void setUrl(String uriString) {
        mUriString = uriString;
    }

    /**
     * Bridge methods run on a WebView background thread, but WebView calls must run on the UI
     * thread, so the load is posted to the main handler. A ";" is always appended, so the code
     * passed in need not end with one. Failures are only logged, and the caller gets no result.
     */
    protected void execJavaScript(final String jsString) {
        AppGlobals.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    mWebView.loadUrl("javascript:" + jsString + ";");
                } catch (Exception e) {
                    LogUtil.w(e);
                }
            }
        });
    }

    /**
     * @param callback 当前回调接口
     * @param result   回传数据
     */
    protected void doCallback(final String callback, final String result) {
        // A null or empty name means the page wants no reply, so nothing is posted.
        // JSONObject.quote turns the result into a JavaScript string literal with quotes and
        // escapes. For example, result {"a":1} and callback cb produce cb("{\"a\":1}"), so the
        // page gets a string it must parse itself.
        if (!TextUtils.isEmpty(callback)) {
            AppGlobals.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Inside evaluateJavascript, the leading "javascript:" is read by the
                        // engine as a statement label, so the call still runs. The returned value
                        // is dropped by the empty ValueCallback.
                        mWebView.evaluateJavascript("javascript:" + callback + "(" + JSONObject.quote(result) + ");", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                            }
                        });
                        LogUtil.d(TAG, " spaceBuy doCallback----------->result : " + result);
                    } catch (Exception exp) {
                        LogUtil.w(exp);
                    }
                }
            });
        }
    }

    /**
     * Two-argument form used by getUserInfo: result and userIcon are each quoted as a separate
     * string argument, giving cb("<json>","<data uri>"). No label prefix is added, and no value
     * callback is given.
     */
    protected void doCallback(final String callback, final String result, final String userIcon) {
        if (!TextUtils.isEmpty(callback)) {
            AppGlobals.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mWebView.evaluateJavascript(callback + "(" + JSONObject.quote(result) + "," + JSONObject.quote(userIcon) + ");", null);
                    } catch (Exception exp) {
                        LogUtil.w(exp);
                    }
                }
            });
        }
    }

    /**
     * Api版本，暂为1
     *
     * @return
     */
    @Override
    @JavascriptInterface
    public int getApiLevel() {
        return API_LEVEL;
    }

    /**
     * 记录启动应用请求
     *
     * @param packageName
     *            包名
     */
    @JavascriptInterface
    public void run(String packageName) {
        // Only logs the package name; it launches nothing.
        LogUtil.i(TAG, "run() packageName=" + packageName);
    }

    /**
     * 用户登录
     */
    @Override
    @JavascriptInterface
    public void showLogin() {
        // Permission dialogs and the login screen need an Activity. If the stored context is not
        // one, the activity AppGlobals reports as current is used instead.
        final Activity loginActivity = this.mContext instanceof Activity ? (Activity) this.mContext : AppGlobals.getCurrentActivity();
        // Posted because the bridge call arrives off the UI thread, and requesting a permission
        // needs the UI thread.
        HandlerHelper.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Login goes ahead only after GET_ACCOUNTS is granted. onDenied does nothing, so
                // the page gets no notice either way.
                PermissionM.checkGranted_OrRequest(loginActivity, new PermissionM.PermissionCallBack() {
                    @Override
                    public void onGranted() {
                        // 获取权限后进入登陆活动
                        LoginAuthenticator loginAuth = new LoginAuthenticator(loginActivity);
                        // The callback gets the lpsust token on success; both failure paths show
                        // the same toast and pass nothing back to the page.
                        loginAuth.hasLogin("contact.cloud.lps.lenovo.com", new LoginAuthenticator.Callback() {

                            @Override
                            public void onSuccess(final String lpsust, String realmId) {
                                // The cookie is written on the business handler, while the success
                                // toast is shown at once without waiting for that write.
                                HandlerHelper.getBusinessHandler().post(new Runnable() {

                                    @Override
                                    public void run() {
                                        LeWebViewHelper.updateLpsustInCookie(mUriString, lpsust); // 将lpsust更新到cookie里面
                                    }
                                });
                                ToastUtil.show(loginActivity, R.string.login_success);
                            }

                            @Override
                            public void onFail(int errCode, String errMsg) {
                                ToastUtil.show(loginActivity, R.string.login_fail);
                            }

                            @Override
                            public void onServerUnReachable() {
                                ToastUtil.show(loginActivity, R.string.login_fail);
                            }
                        });

                    }

                    @Override
                    public void onDenied() {
                    }
                }, new String[] { Manifest.permission.GET_ACCOUNTS });
            }
        });
    }

    /**
     * 用户是否已经登录
     */
    @Override
    @JavascriptInterface
    public boolean isUserLogin() {
        return LsfWrapper.isUserLogin();
    }

    /**
     * 获得网络类型
     *
     * @return
     */
    @JavascriptInterface
    public String getNetworkType() {
        return Networks.getNetworkType(mContext);
    }

    /**
     * 获得渠道号
     *
     * @return
     */
    @Override
    @JavascriptInterface
    public String getChannelId() {
        return PsDeviceInfo.getChannelId();
    }

    /**
     * 页面开始
     *
     * @param pageName
     * @param referrer
     */
    @Override
    @JavascriptInterface
    public void traceResume(String pageName, String referrer) {
    }

    /**
     * 页面结束
     *
     * @param pageName
     */
    @Override
    @JavascriptInterface
    public void tracePause(String pageName) {
    }

    /**
     * 记录页面用户操作
     *
     * @param category
     * @param pageName
     * @param contentValues
     */
    @Override
    @JavascriptInterface
    public void traceUserAction(String category, String pageName, String contentValues) {
    }

    @Override
    @JavascriptInterface
    public void traceEvent(String category, String action, String label) {
        // label is expected to be the text of a JSON object. If it cannot be parsed, an empty
        // object is sent instead, so the event is still recorded with its category and action. For
        // example, label {"k":1} passes through, while label abc becomes {}.
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(label);
        } catch (JSONException e) {
            jsonObject = new JSONObject();
            LogUtil.w(e);
        }
        TrackerEx.INSTANCE.trackEvent(category, action, jsonObject);
    }

    /**
     * 获得手机屏幕dpi
     *
     * @return
     */
    @Override
    @JavascriptInterface
    public int getDpi() {
        try {
            // Return the cached value once a nonzero density has been read.
            if (0 != mDpi) {
                return mDpi;
            }
            DisplayMetrics display = new DisplayMetrics();
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(display);
            // densityDpi is the display's density bucket, for example 480 on an xxhdpi screen.
            mDpi = display.densityDpi;
        } catch (Exception exp) {
            LogUtil.w(exp);
        }
        return mDpi;
    }

    /**
     * 获得屏幕方向
     *
     * @return 1是竖屏，2是横屏
     */
    @Override
    @JavascriptInterface
    public int getOrientation() {
        int oritation = this.mContext.getResources().getConfiguration().orientation;
        // Maps the configuration to the page's codes: only ORIENTATION_LANDSCAPE gives 2.
        // Portrait, and also an undefined orientation, give 1.
        if (Configuration.ORIENTATION_LANDSCAPE == oritation) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * 获得默认字体信息
     *
     * @return
     */
    @Override
    @JavascriptInterface
    public String getDefaultFont() {
        // A throwaway TextView supplies the theme's default text size in pixels. Style comes from
        // Typeface.DEFAULT, where 0 means normal, and scale is the user's font scale. A typical
        // result is {"size":42.0,"style":0,"scale":1.0}.
        TextView tv = new TextView(this.mContext);
        Typeface tFace = Typeface.DEFAULT;
        JSONObject jo = new JSONObject();
        try {
            jo.put("size", tv.getTextSize());
            jo.put("style", tFace.getStyle());
            jo.put("scale", this.mContext.getResources().getConfiguration().fontScale);
        } catch (JSONException e) {
            LogUtil.w(e);
        }
        return jo.toString();
    }

    /**
     * 获得IMSI号
     *
     * @return
     */
    @Override
    @JavascriptInterface
    public String getIMSI() {
        // The value comes from DeviceDataImpl.getDeviceId2, not from getDeviceId, so it differs
        // from what getDeviceId and getApp5IMEI return.
        return DeviceDataImpl.getDeviceId2(mContext);
    }

    /**
     * 按包名和类名启动Activity
     *
     * @param packageName
     *            包名
     * @param className
     *            类名
     * @return
     */
    @Override
    @JavascriptInterface
    public int startActivity(String packageName, String className) {
        // Returns 1 only when IntentUtil builds an intent, it resolves to an activity, and that
        // activity is marked exported and starts without throwing. Any other case, or any
        // exception, returns 0.
        int result = 0;
        try {
            Intent intent = IntentUtil.createComponentIntent(packageName, className);
            ActivityInfo info = null != intent ? intent.resolveActivityInfo(mContext.getPackageManager(), 0) : null;
            if (null != intent && null != info && info.exported) {
                this.mContext.startActivity(intent);
                result = 1;
            }
        } catch (Exception exp) {
            LogUtil.w(exp);
            result = 0;
        }
        return result;
    }

    /**
     * 按action和uri启动Activity
     *
     * @param action
     *            跳转到什么
     * @param path
     *            跳转到什么路径
     * @return
     */
    @Override
    @JavascriptInterface
    public int startActivityByUri(String action, String path) {
        int result = 0;
        try {
            // Unlike the two-argument startActivity, there is no resolve or exported check here.
            // The result is 1 when the intent is non-null and startActivity does not throw;
            // ActivityNotFoundException, for example, is caught and gives 0.
            Intent intent = IntentUtil.createActionIntent(action, path);
            if (null != intent) {
                mContext.startActivity(intent);
                result = 1;
            }
        } catch (Exception exp) {
            LogUtil.w(exp);
            result = 0;
        }
        return result;
    }

    @JavascriptInterface
    public int startActivityByUri(String uri) {
        int result = 0;
        try {
            // URI_INTENT_SCHEME parses the intent: URI form, including its component, extras and
            // flags. Clearing the selector means the intent is resolved and launched by its own
            // action and component alone. Launch then needs a resolved, exported activity;
            // otherwise the method returns 0.
            Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
            intent.setSelector(null);
            ActivityInfo info = intent.resolveActivityInfo(mContext.getPackageManager(), 0);
            if (null != info && info.exported) {
                mContext.startActivity(intent);
                result = 1;
            }
        } catch (Exception exp) {
            LogUtil.w(exp);
            result = 0;
        }
        return result;
    }

    /**
     * 获得上下文包名
     *
     * @return
     */
    @Override
    @JavascriptInterface
    public String getPackageName() {
        return this.mContext.getPackageName();
    }

    /**
     * 获得当前应用版本号
     *
     * @return
     */
    @Override
    @JavascriptInterface
    public int getVersionCode() {
        return Devices.getVersionCode();
    }

    /**
     * 获得当前应用版本名称
     *
     * @return
     */
    @Override
    @JavascriptInterface
    public String getVersion() {
        return Devices.getVersionName();
    }

    /**
     * 获得手机型号
     *
     * @return
     */
    @Override
    @JavascriptInterface
    public String getPhoneModel() {
        return Build.MODEL;
    }

    /**
     * 获得手机IMEI号
     *
     * @return
     */
    @Override
    @JavascriptInterface
    public String getApp5IMEI() {
        // Same source as getDeviceId, so both methods return the same value.
        return DeviceDataImpl.getDeviceId(mContext);
    }

    /**
     * 获得手机屏幕宽度
     *
     * @return
     */
    @Override
    @JavascriptInterface
    public int getScreenWidth() {
        // getMetrics reflects the current rotation, so width and height swap when the device
        // turns. A 1080x2340 portrait screen reports width 2340 in landscape.
        WindowManager window = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = window.getDefaultDisplay();
        DisplayMetrics metric = new DisplayMetrics();
        display.getMetrics(metric);
        return metric.widthPixels; // 宽度（PX）
    }

    /**
     * 获得手机屏幕高度
     *
     * @return
     */
    @Override
    @JavascriptInterface
    public int getScreenHeight() {
        WindowManager window = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = window.getDefaultDisplay();
        DisplayMetrics metric = new DisplayMetrics();
        display.getMetrics(metric);
        return metric.heightPixels; // 高度（PX）
    }


    /**
     * 显示Toast
     *
     * @param message
     */
    @Override
    @JavascriptInterface
    public void showToast(final String message) {
        // Toast.makeText needs a thread with a Looper, which bridge threads lack, so it is posted
        // to the main handler.
        AppGlobals.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 获得用户名称
     *
     * @return
     */
    @Override
    @JavascriptInterface
    public String getUserName() {
        return LsfWrapper.getUserName();
    }

    /**
     * 获得用户Id
     *
     * @param callback
     */
    @Override
    @JavascriptInterface
    public void getUserId(final String callback) {
        // A new thread is started for each call so the bridge returns at once. The ID then reaches
        // the page through doCallback, which moves back to the main thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                doCallback(callback, LsfWrapper.getUserId());
            }
        });
        thread.start();
    }


    /**
     * 获取用户个人信息
     *
     * @param callback
     */
    @Override
    @JavascriptInterface
    public void getUserInfo(final String callback) {
        // The account library reports its result asynchronously to this listener; the page's
        // callback runs only from there.
        LenovoIDApi.getUkiInfo(mContext, new OnUkiInfoListener() {
            @Override
            public void onResult(UkiInfo ukiInfo) {
                String head = "";
                // The avatar is encoded as a PNG, where the quality value 100 has no effect
                // because PNG is lossless. It is then Base64-encoded with a data URI prefix so the
                // page can use it as an image source. Without an avatar the second argument is an
                // empty string.
                if (ukiInfo != null && ukiInfo.getAvatar() != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    ukiInfo.getAvatar().compress(Bitmap.CompressFormat.PNG, 100, baos);
                    String headbitmap = Base64.encodeToString(baos.toByteArray(),Base64.DEFAULT);
                    String prefixImag = "data:image/png;base64,";
                    head = prefixImag + headbitmap;
                }
                String nickName = "";
                // When there is no info object or the alias is empty, the nickname falls back to a
                // string resource. Both branches log at error level.
                if (null != ukiInfo && null != ukiInfo.getAlias() && !TextUtils.isEmpty(ukiInfo.getAlias())) {
                    AppLogger.e(TAG, "ukiInfo.getAlias(): " + ukiInfo.getAlias());
                    nickName = ukiInfo.getAlias();
                } else {
                    AppLogger.e(TAG, "ukiInfo is null");
                    nickName = mContext.getResources().getString(R.string.v54_no_user_nick_name);
                }
                doCallback(callback, buildUserInfo(nickName), head);
            }
        }, "contact.cloud.lps.lenovo.com");
    }

    /**
     * Returns JSON such as {"userName":"u","userId":"1","userNickName":"n"}. If a put throws, it
     * returns an empty string, which the page receives as "".
     */
    private String buildUserInfo(String nickName) {
        String userInfoJson = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userName", getUserName());
            jsonObject.put("userId", LsfWrapper.getUserId());
            jsonObject.put("userNickName", nickName);
            userInfoJson = jsonObject.toString();
        } catch (JSONException e) {
            LogUtil.w(e);
        }
        LogUtil.d(TAG, "buildUserInfo:" + userInfoJson);
        return userInfoJson;
    }

    private String buildWeiXinUserInfo(WeiXinUser weiXinUser) {
        String userInfoJson = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userName", mContext.getResources().getString(R.string.v54_weixin_user_account_name));
            jsonObject.put("userId", LsfWrapper.getUserId());
            jsonObject.put("source", "weixin");
            jsonObject.put("userNickName", weiXinUser.getNickname());

            userInfoJson = jsonObject.toString();
        } catch (JSONException e) {
            LogUtil.w(e);
        }
        LogUtil.d(TAG, "buildWeiXinUserInfo:" + userInfoJson);
        return userInfoJson;
    }

    /**
     * 获得LPSUST
     *
     * @param reamId
     * @param fromServer
     * @param callback
     */
    @Override
    @JavascriptInterface
    public void getLpsust(final String reamId, final boolean fromServer, final String callback) {
        // If the user is not logged in or the realm is empty, the callback gets "" at once and no
        // token is requested. Otherwise LsfWrapper.getST runs on the business handler, with
        // fromServer passed through unchanged.
        if (!isUserLogin() || TextUtils.isEmpty(reamId)) {
            doCallback(callback, "");
            return;
        }

        HandlerHelper.getBusinessHandler().post(new Runnable() {
            @Override
            public void run() {
                doCallback(callback, LsfWrapper.getST(mContext, reamId, fromServer));
            }
        });
    }

    @Override
    @JavascriptInterface
    public String getMac() {
        return "";
    }

    @Override
    @JavascriptInterface
    public String getNetworkOperator() {
        // Only device information is read here; no account or permission flow runs.
        return PsDeviceInfo.getNetworkOperator(mContext);
    }

    @Override
    @JavascriptInterface
    public String getSimOperator() {
        return PsDeviceInfo.getSimOperator(mContext);
    }

    @Override
    @JavascriptInterface
    public String getLine1Number() {
        return "";
    }

    @Override
    @JavascriptInterface
    public String getDeviceId() {
        // Same value as getApp5IMEI.
        return DeviceDataImpl.getDeviceId(mContext);
    }

    @Override
    @JavascriptInterface
    public void updateCookie() {
        // When mUriString has no domain to parse, nothing is updated. Otherwise the full address,
        // not just the domain, is passed to updateCookie.
        String domainName = LeWebViewHelper.parseDomainName(mUriString);
        if (TextUtils.isEmpty(domainName)) {
            return;
        }
        LeWebViewHelper.updateCookie(mContext, mUriString);
    }

    @Override
    @JavascriptInterface
    public String getDeviceInfo() {
        String deviceInfoJson = "";
        // The analytics tracker's device JSON is used as the base, and buildDeviceInfo then adds
        // or overwrites the app fields. If that JSON will not parse, a fresh object with only the
        // app fields is returned. If the tracker returns null, or the second attempt also throws,
        // the result is "".
        DeviceInfo deviceInfo = AnalyticsTracker.getInstance().getDeviceInfo(mContext);
        if (deviceInfo != null) {
            try {
                JSONObject jsonObject = new JSONObject(deviceInfo.toJsonString());
                buildDeviceInfo(jsonObject);
                deviceInfoJson = jsonObject.toString();
            } catch (JSONException e) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    buildDeviceInfo(jsonObject);
                    deviceInfoJson = jsonObject.toString();
                } catch (JSONException e1) {
                }
            }
        }
        LogUtil.d(TAG, "getDeviceInfo:" + deviceInfoJson);
        return deviceInfoJson;
    }

    /**
     * JSONObject.put replaces any key of the same name, so these values win over matching keys
     * from the tracker's JSON.
     */
    private void buildDeviceInfo(JSONObject jsonObject) throws JSONException {
        jsonObject.put("packageName", getPackageName());
        jsonObject.put("versionCode", getVersionCode());
        jsonObject.put("versionName", getVersion());
        jsonObject.put("channelId", getChannelId());
        jsonObject.put("isDualSimCard", PsDeviceInfo.checkDualSimCard(mContext));
        jsonObject.put("activeNetType", PsDeviceInfo.getActiveNetType(mContext));
    }

    @Override
    @JavascriptInterface
    public int getSimStatus() {
        boolean ready = PsDeviceInfo.getSimStateReady(mContext);
        // Maps the SIM-ready flag to 1 or 0 for the page.
        return ready ? 1 : 0;
    }

    @Override
    @JavascriptInterface
    public void registerBackEventCallBack(String jsCallBack) {
        // Only stored here; it takes effect on the next processBackEvent call. Passing null makes
        // later back presses report 0 without asking the page.
        mBackEventJsCallBack = jsCallBack;
    }

    @JavascriptInterface
    public void processResultOfBackPress(int result) {
        if (mBackEventProcessListener != null) {
            mBackEventProcessListener.onBackEventProcessed(result);
        }
    }

    @Override
    @JavascriptInterface
    public String getCookie(String url) {
        try {
            // Returns null when mUriString yields no domain, or when anything in the lookup
            // throws.
            String domainName = LeWebViewHelper.parseDomainName(mUriString);
            if (TextUtils.isEmpty(domainName)) {
                return null;
            }
            return LeWebViewHelper.getCookie(domainName);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    @JavascriptInterface
    public void setCookie(String url, String cookie) {
        try {
            // Exceptions are swallowed, so the page cannot tell whether the cookie was set.
            String domainName = LeWebViewHelper.parseDomainName(mUriString);
            if (TextUtils.isEmpty(domainName)) {
                return;
            }
            LeWebViewHelper.setCookie(domainName, cookie);
        } catch (Exception e) {
        }
    }

    @Override
    @JavascriptInterface
    public void setCookie(String url, String name, String value) {
        try {
            // Same domain rule as the other setCookie: the domain comes from mUriString, and
            // failures are silent.
            String domainName = LeWebViewHelper.parseDomainName(mUriString);
            if (TextUtils.isEmpty(domainName)) {
                return;
            }
            LeWebViewHelper.setCookie(domainName, name, value);
        } catch (Exception e) {
        }
    }

    /**
     * Must be called on the UI thread because loadUrl is called directly, not posted. domanName
     * has to be the name this object was added under in the WebView. For callback onBack and name
     * bridge, the page runs onBack() if it is a function, keeps 0 if it is not or if it throws,
     * then calls bridge.processResultOfBackPress(ret). That result arrives later on a bridge
     * thread.
     */
    public void processBackEvent(String domanName, OnBackEventProcessListener l) {
        // domanName: JS object name through which the page reports the result back
        this.mBackEventProcessListener = l;
        if (mBackEventJsCallBack != null) {
            final String js_func = "var ret = 0; try{if(typeof(eval(%s))==\"function\"){ret=%s();}}catch(e){}; %s.processResultOfBackPress(ret)";
            // The three %s slots take the callback name twice, for the type check and for the
            // call, and then the bridge object name.
            final String jsStr = String.format("javascript:" + js_func, mBackEventJsCallBack, mBackEventJsCallBack, domanName);
            mWebView.loadUrl(jsStr);
        } else {
            // With no registered callback, 0 is still delivered asynchronously through the main
            // handler. The runnable reads the field when it runs, so it reaches the listener
            // stored at that moment.
            if (l != null) {
                AppGlobals.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        mBackEventProcessListener.onBackEventProcessed(0);
                    }
                });
            }
        }
    }

    @Override
    @JavascriptInterface
    public String getIpAddress(String url) {
        // Empty input gives "". When the string has a scheme other than the literal "null", its
        // host is used, falling back to the whole string if there is no host. Input without a
        // scheme, such as a bare host name, is resolved as given.
        if(TextUtils.isEmpty(url)){
            return "";
        }
        String host = url;
        try {
            Uri uri = Uri.parse(url);
            if (!TextUtils.isEmpty(uri.getScheme()) && !"null".equals(uri.getScheme())) {
                host = uri.getHost();
                if(TextUtils.isEmpty(host) || "null".equals(host)){
                    host = url;
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            host = url;
        }
        String ip = "";
        try {
            // InetAddress.getByName does a blocking DNS lookup unless the host is already a
            // numeric address. Any failure leaves the result as "".
            InetAddress inetAddress = InetAddress.getByName(host);
            ip = inetAddress.getHostAddress();
        } catch (UnknownHostException e) {
        } catch (Exception e) {
        }
        return ip;
    }

    @Override
    @JavascriptInterface
    public void registerOnEventCallBack(String jsCallBack) {
        // Stored only; onEvent reads it each time it runs.
        mOnEventJsCallBack = jsCallBack;
    }

    @Override
    @JavascriptInterface
    public void sendFeedBack(String feedbackType, String livePath) {

    }

    @Override
    @JavascriptInterface
    public void finish() {
        // Does nothing unless the stored context is an Activity; there is no fallback to the
        // current activity here.
        if (null != mContext && (mContext instanceof Activity)) {
            ((Activity) mContext).finish();
        }
    }

    /**
     * eventName is placed inside single quotes. With callback cb and event resume, the page runs
     * cb('resume');; where the extra semicolon is an empty statement. Nothing runs until a
     * callback is registered.
     */
    public void onEvent(String eventName) {
        if (null != mOnEventJsCallBack) {
            execJavaScript(mOnEventJsCallBack + "('" + eventName + "');");
        }
    }

    @JavascriptInterface
    public void traceLog(String msg) {
        LogUtil.i(TAG, msg);
    }

    @JavascriptInterface
    public void setScreenOrientation(int fullScreen) {
        // Despite the parameter name, the int goes straight to setRequestedOrientation, so the
        // page must send ActivityInfo orientation constants, for example 0 for landscape or 1 for
        // portrait.
        if (mContext instanceof Activity) {
            LogUtil.i(TAG, "setScreenOrientation(fullScreen:" + fullScreen);
            ((Activity) mContext).setRequestedOrientation(fullScreen);
        }
    }

    /**
     * 返回上一个页面
     */
    @JavascriptInterface
    public void goBack() {
        AppGlobals.getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                try {
                    // The current load is stopped before checking history. When there is no
                    // earlier page, the stop still happens and nothing else does.
                    mWebView.stopLoading();
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                        // The chrome client gets a null title right after the back step, before
                        // the previous page reports its own title.
                        mWebChromeClient.onReceivedTitle(mWebView, null);
                    }
                } catch (Exception e) {
                    AppLogger.e(TAG, e.getMessage());
                }
            }
        });
    }

    @Override
    @JavascriptInterface
    public void startPay(String merchantOrderId, String tradeNo, String userName, String userId, String productName, int productPrice,
            String callback) {
        // The short form sends null for the renewal fields and false for the auto-renew flag; the
        // longer overload sends its fields and true.
        realStartPay(merchantOrderId, tradeNo, userName, userId, productName, productPrice, null, null, null, callback, false);
    }

    @Override
    @JavascriptInterface
    public void startPay(String merchantOrderId, String tradeNo, String userName, String userId, String productName, int productPrice,
                         String businessType, String chargeTime, String templateId, String callback) {
        realStartPay(merchantOrderId, tradeNo, userName, userId, productName, productPrice, businessType, chargeTime, templateId, callback, true);
    }

    private void realStartPay(final String merchantOrderId, final String tradeNo, final String userName,
            final String userId, final String productName, final int productPrice, final String businessType,
            final String chargeTime, final String templateId, final String callback, boolean isAutoRenewable) {
        AppLogger.e(TAG, "realStartPay do not support");
    }

    @Override
    @JavascriptInterface
    public void showActivity(String str) {
    }

    @Override
    @JavascriptInterface
    public void showLoginDialog(int style) {
    }

    @Override
    @JavascriptInterface
    public void getBanner(final String callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                doCallback(callback, getBannerInfo());
            }
        });
        thread.start();
    }

    private String getBannerInfo() {
        return "";
    }

    @Override
    @JavascriptInterface
    public void hideHeader(boolean hide) {
    }

    @Override
    @JavascriptInterface
    public void hideHeader(boolean show, String color) {
        // Acts only when the resolved activity is a PayActivity; elsewhere the call is ignored.
        // show and color are passed through unchanged.
        Activity currentActivity = this.mContext instanceof Activity ? (Activity) this.mContext : AppGlobals.getCurrentActivity();
        if (currentActivity instanceof PayActivity) {
            ((PayActivity) currentActivity).updateStatusBar(show, color);
        }
    }

    @Override
    @JavascriptInterface
    public void startPhotosDownLoad(String urls ) {
    }

    @Override
    @JavascriptInterface
    public void onBackPress() {
        // Same activity lookup as hideHeader: only a PayActivity reacts, by going back on its UI
        // thread.
        Activity currentActivity = this.mContext instanceof Activity ? (Activity) this.mContext : AppGlobals.getCurrentActivity();
        if (currentActivity instanceof PayActivity) {
            ((PayActivity) currentActivity).backOnUiThread();
        }
    }

    @Override
    @JavascriptInterface
    public boolean isDarkmode(){
        final int color = 0x30; // UI_MODE_NIGHT_MASK
        // The mask keeps only the night bits of uiMode. The result is true only when they equal
        // UI_MODE_NIGHT_YES, so night-no and undefined both give false.
        boolean isBlackMode = (this.mContext.getResources().getConfiguration().uiMode & color) == Configuration.UI_MODE_NIGHT_YES;
        return isBlackMode;
    }

    @Override
    @JavascriptInterface
    public boolean isCommonLeCloudInstalled(String packageName) {
        try {
            // Any exception, including NameNotFoundException for an absent package, gives false.
            this.mContext.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    @JavascriptInterface
    public boolean isLayoutPad() {
        return Devices.layoutPad(mContext);
    }

    @Override
    @JavascriptInterface
    public abstract String getCurPageName();

    @Override
    @JavascriptInterface
    public abstract String getCurReferer();

    /**
     * result is the value the page's back handler returned, or 0 when no handler is registered or
     * it is missing or throws.
     */
    public interface OnBackEventProcessListener {
        void onBackEventProcessed(int result);
    }

}
