/*
 * Hosts a payment web page in a WebView and links it to the app through a JavaScript bridge
 * registered as lesync. onCreate sets up the views and a finish receiver. parseIntent turns the
 * launching intent into targetUrl and webParameter, and initWebView syncs cookies before loading
 * that URL, only if UrlWhitelist accepts it. A back key press is first offered to the page through
 * the bridge, and BackEventListener and BackEventRunnable apply the answer through the fields
 * exitConfirm, backPressCount, mBackEventFlag and backPending. The page ends the flow through
 * quitBackup, and its JSON result becomes the activity result.
 */
package com.syteza.filemanager.pay;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.media3.cast.R;

import com.google.gson.Gson;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.syteza.filemanager.AppGlobals;
import com.syteza.filemanager.StatusBarUtils;
import com.syteza.filemanager.base.BaseActivity;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.IntentUtil;
import com.syteza.filemanager.utils.StringUtils;
import com.syteza.filemanager.utils.ThemeUtil;
import com.syteza.filemanager.utils.ThreadUtils;
import com.syteza.filemanager.utils.ToastUtils;
import com.syteza.filemanager.utils.Tracker;
import com.syteza.filemanager.utils.UrlWhitelist;
import com.syteza.filemanager.webview.AppStoreJsInterface;
import com.syteza.filemanager.webview.WebViewHelper;

import com.syteza.filemanager.utils.net.Networks;
import webpage.BatteryOptimizationUtil;
import com.syteza.filemanager.webview.ICallback;
import com.syteza.filemanager.webview.LeWebChromeClient;
import com.syteza.filemanager.webview.LeWebViewClient;

import org.json.JSONObject;

/**
 * Also takes title changes from LeWebChromeClient and clicks on the retry and close buttons wired
 * in initViews.
 */
public class PayActivity extends BaseActivity implements View.OnClickListener,
        LeWebChromeClient.TitleChangeListener {

    protected View errorLayout;
    protected View retryButton;
    protected View progressView;
    protected TextView titleView;
    /**
     * Nulled only by the delayed destroy posted in onDestroy, so the posted callbacks check it for
     * null.
     */
    protected WebView webView;
    /**
     * The URL actually loaded. parseIntent sets it, and the page callbacks compare against it to
     * spot navigation to other URLs.
     */
    protected String targetUrl;
    protected String realType;
    /**
     * Created in initWebView, so it stays null when parseIntent fails; onPause and onResume check
     * for that.
     */
    protected PayJsBridge jsBridge;
    protected WebChromeClient chromeClient;

    /**
     * Load parameters taken from the URI or the extras. Its host is cleared once the page
     * navigates elsewhere, and later cookie syncs for targetUrl, including retryLoad, see that
     * change.
     */
    protected BatteryOptimizationUtil webParameter;
    protected WebViewClient webViewClient;
    private FinishBroadcastReceiver finishReceiver;

    protected static final String TAG = "PayActivity";
    protected FrameLayout webContainer;
    protected ViewGroup contentContainer;


    protected WebViewHelper webLoader;
    /**
     * Returned by getReferer until parseIntent succeeds and replaces it with the target URL.
     */
    private String defaultUrl = "filemanager://ptn/other.do?param=activity";

    /**
     * The name page scripts use to reach jsBridge; onKeyDown also passes it back to the bridge.
     */
    protected String bridgeName;

    /**
     * Copied from webParameter in parseIntent, together with reloadOnError.
     */
    protected boolean navigationEnabled = true;
    protected boolean reloadOnError = true;

    /**
     * Read from the isInterceptWebDownload extra only for accepted target URLs, then passed to
     * WebViewHelper when the WebView is configured.
     */
    protected boolean interceptWebDownload = false;

    private Toolbar toolbar;

    private void closeActivity() {
        finish();
    }

    /**
     * Must run before parseIntent, because parseIntent may call setTitle, which writes to the
     * titleView found here. The toolbar's own title is hidden so that titleView shows the title
     * instead.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        StatusBarUtils.setDefaultStatusBar(getWindow());
        setNavbarColor(getColor(2131099728));
        titleView = (TextView) findViewById(2131363740);

        webContainer = (FrameLayout) findViewById(2131364007);
        webView = (WebView) webContainer.findViewById(2131364006);
        webView.setVisibility(View.VISIBLE);

        View closeButton = findViewById(2131363156);
        closeButton.setOnClickListener(this);

        errorLayout = findViewById(2131363154);
        retryButton = errorLayout.findViewById(2131363155);
        retryButton.setOnClickListener(this);

        progressView = findViewById(2131361977);

        // The toolbar back button finishes at once, skipping both WebView history and the page's
        // back handler.
        findViewById(com.lenovo.leos.cloud.lcp.R.id.back_button).setOnClickListener(this::onBackButtonClick);
    }

    /**
     * When set, updateStatusBar leaves the status bar color alone and initWebView applies the full
     * window style.
     */
    private boolean hasGuideExtra() {
        Intent intent = getIntent();
        boolean guide = intent.getBooleanExtra("guide", false);
        return guide;
    }

    private void onBackButtonClick(View view) {
        finish();
    }

    private void showToast(int id) {
        Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
    }

    /**
     * The retry button is disabled and the error layout hidden before cookies are synced again.
     * The reload runs only after that sync, and only if the WebView still exists.
     */
    private void retryLoad() {
        retryButton.setEnabled(false);
        errorLayout.setVisibility(View.GONE);
        webLoader.syncCookiesWithInfo(targetUrl, webParameter, new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.reload();
                }
            }
        });
    }

    /**
     * mBackEventFlag holds the page's last answer, and backPending blocks a second page request
     * until that answer has been applied.
     */
    boolean exitConfirm = false;
    int backPressCount = 0;
    int mBackEventFlag = 0;
    boolean backPending = false;

    /**
     * The final back action once the page has not consumed the press. With exitConfirm the
     * activity finishes directly; otherwise the superclass onBackPressed is called, which skips
     * this class's WebView history step. Any other key code is passed to the superclass onKeyDown
     * as a back key.
     */
    final boolean handleKeyDown(int keyCode, KeyEvent event) {
        LogUtil.i(TAG, "onSuperKeyDowload(keyCode:" + keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (exitConfirm) {
                closeActivity();
            } else {
                super.onBackPressed();
            }
            return true;
        }
        return super.onKeyDown(KeyEvent.KEYCODE_BACK, event);
    }

    /**
     * Sets or clears only the light status bar bit and keeps the decor view's other system UI
     * flags; z true asks for dark status bar icons.
     */
    private static void setLightStatusBar(Window window, boolean z) {
        View decorView = window.getDecorView();
        if (decorView != null) {
            int systemUiVisibility = decorView.getSystemUiVisibility();
            if (z) {
                systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(systemUiVisibility);
        }
    }

    /**
     * The translucent flags are cleared and bar backgrounds enabled so that color i is actually
     * drawn on both bars; z chooses the icon style.
     */
    private static void applyWindowStyle(Window window, int i, boolean z) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(i);
        window.setNavigationBarColor(i);
        setLightStatusBar(window, z);
    }

    /**
     * Meant for callers off the main thread, and skipped once the activity is finishing.
     */
    public void backOnUiThread() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (!isFinishing()) {
                    onBackPressed();
                }
            }
        });
    }

    /**
     * This value and getReferer are what the bridge reports as the current page name and referer.
     */
    protected String getPageName() {
        return "WebViewActivity";
    }

    protected String getReferer() {
        return defaultUrl;
    }

    /**
     * hasbar true means the page draws its own bar: the toolbar hides and, unless the guide extra
     * is set, the status bar takes color. That color must parse with Color.parseColor, for example
     * #FFFFFF. Otherwise the toolbar returns with a fixed color, and light status bar mode is
     * turned off in dark mode.
     */
    public void updateStatusBar(final boolean hasbar, final String color) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (hasbar) {
                    toolbar.setVisibility(View.GONE);
                    if (!hasGuideExtra()) {
                        StatusBarUtils.setStatusBarColor(getWindow(), Color.parseColor(color), true);
                    }
                } else {
                    toolbar.setVisibility(View.VISIBLE);
                    if (ThemeUtil.Companion.isDarkMode(PayActivity.this)) {
                        StatusBarUtils.setStatusBarColor(getWindow(), getResources().getColor(2131101134), false);
                    } else {
                        StatusBarUtils.setStatusBarColor(getWindow(), getResources().getColor(2131101134), true);
                    }
                }
            }
        });
    }

    /**
     * Returns true only after targetUrl is set. Every false path except a null intent also
     * finishes the activity.
     */
    protected boolean parseIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        String uriString = intent.getDataString();
        String mineType = intent.getType();
        // With an empty or text/html MIME type, the URL comes from the data string, or failing
        // that from the web.uri.key extra.
        if (TextUtils.isEmpty(mineType)
                || mineType.equalsIgnoreCase("text/html")) {
            if (TextUtils.isEmpty(uriString)) {
                uriString = intent.getStringExtra("web.uri.key");
                if (TextUtils.isEmpty(uriString)) {
                    LogUtil.d(TAG, "empty targetUrl");
                    finish();
                    return false;
                }
            }
        } else {
            // With any other MIME type, a data URI is handed on through a view intent, and the
            // activity closes either way.
            if (!TextUtils.isEmpty(uriString)) {
                LogUtil.d(TAG,
                        "invalid intent(mineType:" + mineType + ", uriString:"
                                + uriString);
                Intent httpIntent = IntentUtil.createViewIntent(uriString);
                startActivity(httpIntent);
            }
            finish();
            return false;
        }
        LogUtil.i(TAG, "origin uriString:" + uriString);
        // The URI is tried first and the extras are the fallback; if both fail, the activity
        // closes.
        webParameter = BatteryOptimizationUtil.fromUri(uriString);
        if (webParameter == null) {
            webParameter = BatteryOptimizationUtil
                    .fromExtras(intent.getExtras());
            if (webParameter == null) {
                LogUtil.d(TAG, "invalid targetUrl:" + uriString
                        + " and invalid extra.");
                finish();
                return false;
            }
        }
        realType = webParameter.realType;
        navigationEnabled = webParameter.navigationEnabled;
        reloadOnError = webParameter.reloadOnError;
        String s = "";
        if (intent.getExtras() != null) {
            s = intent.getExtras().getString("realType");
        }

        // A realType extra equal to photo, in any letter case, switches the parameter to a custom
        // host.
        if (StringUtils.isEmpty(s) == false) {
            if (s.equalsIgnoreCase("photo") == true) {
                webParameter.customHost = true;
                webParameter.host = "gallery.storage.example";
            }
        }

        "0".equals(realType);

        LogUtil.i(TAG, "leWebParameter:" + webParameter.toString());
        // For a link that IntentUtil.isFilemanagerLink accepts, the real address is the url inside
        // the parameter. Any other URI is used as it is and written back into the parameter, so
        // cookie syncing sees the same URL.
        if (IntentUtil.isFilemanagerLink(uriString)) {
            targetUrl = webParameter.url;
        } else {
            targetUrl = uriString;
            webParameter.url = uriString;
        }
        LogUtil.i(TAG, "target url:" + targetUrl);

        // The link test runs again on the result, so an empty url, or one that is again such a
        // link, is rejected.
        if (!TextUtils.isEmpty(targetUrl)
                && !IntentUtil.isFilemanagerLink(targetUrl)) {

            interceptWebDownload = intent.getBooleanExtra(
                    "isInterceptWebDownload", false);


            try {
                // When updateTitle is present, its value is replaced by the title query parameter
                // of targetUrl; for example, a target ending in ?title=Plans shows Plans. Without
                // that parameter no title is set, and parse errors are ignored.
                String engetFlag = intent.getStringExtra("updateTitle");
                if (!TextUtils.isEmpty(engetFlag)) {
                    Uri enUri = Uri.parse(targetUrl);
                    engetFlag = enUri.getQueryParameter("title");
                }
                if (!TextUtils.isEmpty(engetFlag)) {
                    setTitle(engetFlag);
                }
            } catch (Exception e) {

            }

            // Makes the target URL the referer that the bridge reports.
            setTargetUrl(targetUrl);
            return true;
        }
        LogUtil.d(TAG, "invalid targetUrl:" + targetUrl);
        finish();
        return false;
    }

    /**
     * Needs targetUrl and webParameter from parseIntent. Both clients and the bridge are attached
     * before the final cookie sync starts the first load, so their callbacks are already in place
     * for it.
     */
    @SuppressLint("NewApi")
    protected void initWebView(String bridgeName) {
        webLoader = new WebViewHelper(this);
        webLoader.configureWebView(webView, interceptWebDownload);
        webLoader.applyDefaultCacheMode(webView);
        webViewClient = new LeWebViewClient(this, null,
                progressView, errorLayout, targetUrl);
        ((LeWebViewClient) webViewClient).setOnPageStarted(new ICallback() {
            @Override
            public void run(Object... param) {
                String url = (String) param[0];
                // Pages from the local asset folder load without the progress view; post keeps the
                // change on the UI thread.
                if (!url.startsWith("file:///android_asset/www/")) {
                    if (progressView != null) {
                        progressView.post(new Runnable() {
                            @Override
                            public void run() {
                                progressView.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
                // On navigation to a non-empty URL other than targetUrl, the custom host is
                // dropped and cookies are synced for the new URL, with no follow-up action.
                if (!TextUtils.isEmpty(url)) {
                    if (!TextUtils.equals(url, targetUrl)) {
                        webParameter.host = "";
                        webLoader.syncCookiesWithInfo(url,
                                webParameter, null);
                    }
                }
            }
        });

        webView.setWebViewClient(webViewClient);

        chromeClient = new LeWebChromeClient(this, webView, this, progressView);


        webView.setWebChromeClient(chromeClient);

        // This setting is global, so it turns off remote content debugging for every WebView in
        // the process.
        WebView.setWebContentsDebuggingEnabled(false);

        // Each layout pass posts an invalidate so that the WebView redraws after size changes.
        webView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (webView != null) {
                            webView.postInvalidate();
                        }
                    }
                });
        webLoader.attachToView(this, contentContainer);

        // The bridge starts with targetUrl, and the page-finished callback below moves it to later
        // URLs.
        jsBridge = new PayJsBridge(this, webView, chromeClient, targetUrl);

        this.webView.addJavascriptInterface(jsBridge, bridgeName);
        this.bridgeName = bridgeName;
        ((LeWebViewClient) webViewClient).setOnPageFinished(new ICallback() {
            @Override
            public void run(Object... param) {
                // Only a finished load of a different, non-empty URL updates the bridge; finishing
                // targetUrl again leaves it alone.
                String url = (String) param[0];
                if (!TextUtils.isEmpty(url)) {
                    if (!TextUtils.equals(url, targetUrl)) {
                        jsBridge.setUrl(url);
                    }
                }
            }
        });

        webLoader.syncCookiesWithInfo(targetUrl, webParameter,
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The load happens only after cookies are synced, and only for a URL
                            // that UrlWhitelist accepts; otherwise a toast is shown and nothing
                            // loads.
                            if (UrlWhitelist.isAllowedUrl(targetUrl)) {
                                if (webView != null) {
                                    webView.loadUrl(targetUrl, null);
                                }
                            } else {
                                ToastUtils.showToastMessage(PayActivity.this, "Domain name verification failed");
                                return;
                            }
                        } catch (Exception e) {
                            AppLogger.error(TAG, e.getMessage());
                        }

                    }
                });

        if (hasGuideExtra()) {
            int i2 = getResources().getConfiguration().uiMode;
            // Tests the night-mode bits of uiMode. In night mode light status bar mode is off,
            // otherwise it is on.
            if ((i2 & 48) == 32) {
                applyWindowStyle(getWindow(), getResources().getColor(2131099728), false);
            } else {
                applyWindowStyle(getWindow(), getResources().getColor(2131099728), true);
            }
        }
    }

    /**
     * Only a resultCode of 0 gives RESULT_OK. Because optInt returns 0 for a missing key, a JSON
     * object without resultCode also counts. An empty string, bad JSON or any other code gives 0.
     * Example: {"resultCode":0} gives RESULT_OK, and {"resultCode":5} gives 0.
     */
    public void finishWithResult(String result) {
        boolean doBackup = false;

        if (!TextUtils.isEmpty(result)) {

            JSONObject respInfo = null;
            try {
                respInfo = new JSONObject(result);
                int code = respInfo.optInt("resultCode");
                String info = respInfo.optString("resultInfo");
                LogUtil.d(TAG, "code " + code + "  info " + info);


                if (code == 0) {
                    doBackup = true;
                }
            } catch (Exception e) {
                AppLogger.error(TAG, "quitBackup " + e);
            }
        } else {
            AppLogger.error(TAG, "quitBackup " + "null");
        }

        // The toast appears only when the SHOW_TOAST extra is set, and it is posted to the UI
        // thread because bridge calls reach this method.
        if(getIntent()!=null&&getIntent().getBooleanExtra("SHOW_TOAST",false)) {
            final boolean backup = doBackup;
            runOnUiThread(() -> showToast(backup ? 2132019428 : 2132019427));
        }
        final int result_code = doBackup ? RESULT_OK : 0;
        setResult(result_code);
        finish();
    }


    /**
     * Changes only the value returned by getReferer, not targetUrl.
     */
    protected void setTargetUrl(String newUrl) {
        defaultUrl = newUrl;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is passed to the chrome client's upload handling, and its pending
        // upload is reset afterwards.
        if (requestCode == 1) {
            ((LeWebChromeClient) chromeClient).receiveUploadMessage(requestCode, resultCode, data);
            ((LeWebChromeClient) chromeClient).resetUploadMessage();
        }
    }

    /**
     * Steps back through WebView history before leaving the activity.
     */
    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            LogUtil.d(TAG, "onBackPressed  webView.goback");
            webView.goBack();
            chromeClient.onReceivedTitle(webView, null);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The view wired as the close button opens the system network settings; the retry button
        // reloads the page.
        if (id == 2131363156) {
            Networks.opentNetworkSettingActivity(this);
        } else if (id == 2131363155) {
            retryLoad();
        }

    }

    /**
     * The receiver is registered before parseIntent, which may finish the activity, so onDestroy
     * always has a receiver to remove. The WebView is set up only when parsing succeeds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(2131558462);
        initViews();

        finishReceiver = new FinishBroadcastReceiver();
        IntentFilter finishIntentFilter = new IntentFilter("V54_FINISH_ACTIVITY");
        registerReceiver(finishReceiver, finishIntentFilter);

        if (parseIntent()) {
            initWebView("lesync");
        }

    }

    /**
     * On the finish action, the activity finishes one second later on the main thread.
     */
    class FinishBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("V54_FINISH_ACTIVITY")) {
                LogUtil.d(TAG, "V54_FINISH_ACTIVITY onreciver");
                AppGlobals.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(finishReceiver);
        if (webContainer != null) {
            webContainer.clearAnimation();
            webContainer.removeAllViews();
        }
        // The WebView is detached from its clients, has JavaScript turned off and is blanked and
        // hidden. destroy waits for the zoom controls timeout, and the null check lets it run only
        // once.
        if (webView != null) {
            webView.clearAnimation();
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.getSettings().setJavaScriptEnabled(false);
            webView.loadDataWithBaseURL("about:blank", "<html></html>", "text/html", "UTF-8", null);
            webView.removeAllViews();
            webView.setVisibility(View.GONE);
            final long i = ViewConfiguration.getZoomControlsTimeout();
            AppGlobals.getMainHandler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (webView == null) {
                                return;
                            }
                            webView.destroy();
                            webView = null;
                        }
                    },
                    i);
        }
        // Lets the chrome client dismiss any custom view before the activity goes.
        if (chromeClient != null) {
            chromeClient.onHideCustomView();
        }
        super.onDestroy();
    }

    /**
     * The back key is always consumed. Loading stops, the flag resets to 0, and the page is asked
     * through the bridge unless a request is still pending, in which case the press is dropped.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            webView.stopLoading();
            mBackEventFlag = 0;
            if (!backPending) {
                backPending = true;
                // The page's back handler reports back through the listener before the app acts.
                jsBridge.handleBackPress(
                        bridgeName,
                        new BackEventListener(PayActivity.this, event));
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onPause() {
        // The page hears about the pause before the WebView pauses and cookie syncing stops.
        if (jsBridge != null) {
            jsBridge.fireOnEvent("event_pause");
        }
        CookieSyncManager.getInstance().stopSync();
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onResume() {
        // JavaScript is enabled and the WebView and its timers resumed before cookie syncing
        // restarts and the page gets the resume event.
        if (webView != null) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.onResume();
            webView.resumeTimers();
        }
        CookieSyncManager.getInstance().startSync();
        if (jsBridge != null) {
            jsBridge.fireOnEvent("event_resume");
        }
        super.onResume();
    }

    /**
     * Writes to the custom title view, so it needs initViews to have run.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /**
     * Moves updates to the main thread and ignores a title of home.html in any letter case, so the
     * previous title stays.
     */
    @Override
    public void onTitleChanged(final CharSequence title) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!String.valueOf(title).equalsIgnoreCase("home.html")) {
                    setTitle(title);
                }
            }
        });

    }

    @Override
    protected void trackPageStart() {
        Tracker.trackMapEvent("P", "pay", null);
    }

    /**
     * Page name and referer come from the activity. Each JavaScript method below checks targetUrl,
     * not the page currently shown, against UrlWhitelist before it acts.
     */
    public class PayJsBridge extends AppStoreJsInterface {
        public PayJsBridge(Context context, WebView webView,
                           WebChromeClient chromeClient, String url) {
            super(context, webView, chromeClient, url);
        }

        @Override
        public String getCurPageName() {
            return PayActivity.this.getPageName();
        }

        @Override
        public String getCurReferer() {
            return PayActivity.this.getReferer();
        }

        /**
         * Returns the tracker's common parameters as JSON, or an empty string when targetUrl is
         * not allowed.
         */
        @JavascriptInterface
        public String getPilingInfo() {
            if (!UrlWhitelist.isAllowedUrl(targetUrl)) {
                LogUtil.e(TAG, "Domain name verification failed");
                return "";
            }
            LogUtil.d(TAG, new Gson().toJson(Tracker.getCommonParams()));
            return new Gson().toJson(Tracker.getCommonParams());
        }


        /**
         * Passes an empty string on, which ends the activity with result 0.
         */
        @JavascriptInterface
        public void quitBackup() {

            if (!UrlWhitelist.isAllowedUrl(targetUrl)) {
                ToastUtils.showToastMessage(PayActivity.this, "Domain name verification failed");
                return ;
            }
            quitBackup("");
        }


        /**
         * Runs on the bridge thread and hands the result JSON to finishWithResult, which sets the
         * activity result and finishes.
         */
        @JavascriptInterface
        public void quitBackup(String result) {
            if (!UrlWhitelist.isAllowedUrl(targetUrl)) {
                ToastUtils.showToastMessage(PayActivity.this, "Domain name verification failed");
                return ;
            }
            LogUtil.d(TAG, " spaceBuy quitBackup----------->" + result);
            finishWithResult(result);
        }


    }
}
