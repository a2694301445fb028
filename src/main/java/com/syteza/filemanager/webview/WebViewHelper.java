/*
 * Keeps WebView cookies for visited origins in step with the signed-in account and the device, and
 * sets up WebViews and the view that hosts them. A sync starts at syncCookies,
 * syncCookiesWithCallback or syncCookiesWithInfo, and all three reach dispatchCookieSync. Fresh
 * cached info is written at once on the calling thread. Otherwise lpsust is looked up on the
 * cookie executor. Both routes end in updateCookies and then post the callback to the main thread.
 * Every origin touched is added to a static set shared by all instances and mirrored into a
 * cookie, so a new instance can reload it in initCookies.
 */
package com.syteza.filemanager.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.syteza.filemanager.R;
import com.syteza.filemanager.resources.LsfWrapper;
import com.syteza.filemanager.utils.ApiHostResolver;
import com.syteza.filemanager.utils.DeviceInfoUtils;
import com.syteza.filemanager.utils.NamedThreadFactory;
import com.syteza.filemanager.utils.PhoneInfo;
import com.syteza.filemanager.utils.ThreadUtils;

import webpage.BatteryOptimizationUtil;
import com.syteza.filemanager.utils.net.Networks;
import com.syteza.filemanager.utils.sdac.DeviceDataImpl;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("NewApi")
public final class WebViewHelper {
    /**
     * Pseudo-host under which the origin list is kept as a cookie; writeDomainNameSet writes it
     * and parseDomainNameSet reads it back.
     */
    private static final String CLOUD_COOKIE_DOMAIN = "lestore.phone";

    private static final String DOMAINNAMESET = "domainNameSet";

    /**
     * Origins that have received cookies, shared by all instances; synchronized because
     * updateCookies adds to it both from the executor and from the caller's thread.
     */
    private static Set<String> domainNameSet = Collections.synchronizedSet(new HashSet<String>());

    private Context context;

    /**
     * Last window-frame bottom applied to the root view; it starts at 0, so the first global
     * layout always resizes.
     */
    private int lastVisibleBottom;

    private View rootView;

    /**
     * Cached thread pool shared by all instances, so concurrent stale syncs each get a thread when
     * none is idle.
     */
    private static ExecutorService cookieExecutor = Executors.newCachedThreadPool(new NamedThreadFactory("CookieUpdate"));

    public WebViewHelper(Context ctx) {
        this.context = ctx;
        // Loads the persisted origin list into the shared set only while that set is still empty.
        initCookies(ctx.getApplicationContext());
    }

    public static void syncCookies(Context context, String url) {
        syncCookiesWithCallback(context, url, null);
    }

    /**
     * 同步 Cookie，完成后在主线程执行回调。
     */
    public static void syncCookiesWithCallback(Context context, String url, Runnable onComplete) {
        // forUrl resolves any cached lpsust, token and staleness for this URL; dispatchCookieSync
        // treats a null result as stale.
        BatteryOptimizationUtil info = BatteryOptimizationUtil.forUrl(url);
        dispatchCookieSync(context, url, info, onComplete);
    }

    /**
     * 接收调用方已解析的 {@link BatteryOptimizationUtil}，继续走与 {@link #syncCookiesWithCallback} 相同的分支。
     */
    public void syncCookiesWithInfo(String url, BatteryOptimizationUtil info, Runnable onComplete) {
        dispatchCookieSync(context, url, info, onComplete);
    }

    private static void dispatchCookieSync(Context context, String url, BatteryOptimizationUtil info,
            Runnable onComplete) {
        // An empty URL ends the sync with no cookie written, and the callback is never run.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String lpsust = null;
        String tokenFromInfo = null;
        // Defaults to stale, so missing info always goes through the async lookup.
        boolean stale = true;
        if (info != null) {
            lpsust = info.lpsust;
            tokenFromInfo = info.token;
            stale = info.stale;
        }
        if (stale) {
            syncCookiesAsync(context, url, lpsust, tokenFromInfo, onComplete);
        } else {
            // A fresh value that is null or starts with "null" is not written; only channelid and
            // phoneInfo are refreshed, and the existing lpsust cookie is left as it is.
            if (lpsust != null && !lpsust.startsWith("null")) {
                updateCookies(context, url, lpsust, true);
            } else {
                updateCookies(context, url, "", false);
            }
            if (onComplete != null) {
                // Posted rather than run directly, so the callback runs on the main thread on both
                // branches even when dispatch was called from another thread.
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        onComplete.run();
                    }
                });
            }
        }
    }

    /**
     * 在 {@link #cookieExecutor} 中执行耗时操作（账户解析 / lpsust 获取），
     * 完成后回到主线程执行 onComplete 回调。
     */
    private static void syncCookiesAsync(final Context context, final String url,
            final String cachedLpsust, final String cachedToken, final Runnable onComplete) {
        cookieExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String lpsust = cachedLpsust;
                // A cached lpsust is used as is, even one from stale info; only an empty one
                // triggers the account lookup.
                if (TextUtils.isEmpty(lpsust)) {
                    String token = cachedToken;
                    if (LsfWrapper.isLoggedIn()) {
                        if (TextUtils.isEmpty(token)) {
                            Uri uri = Uri.parse(url);
                            // With no cached token, one is derived from the URL's host.
                            token = getAccountToken(context, uri.getHost(), false);
                        }
                        if (!TextUtils.isEmpty(token)) {
                            lpsust = LsfWrapper.getStCached(context, token, false);
                            // The second call, with true, runs only when the first one returns
                            // empty.
                            if (TextUtils.isEmpty(lpsust)) {
                                lpsust = LsfWrapper.getStCached(context, token, true);
                            }
                        }
                    }
                    // A logged-out user or a failed lookup ends as "", which updateCookies writes
                    // as an empty lpsust value, replacing the previous one on that origin.
                    if (lpsust == null) {
                        lpsust = "";
                    }
                }
                updateCookies(context, url, lpsust, true);
                if (onComplete != null) {
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            onComplete.run();
                        }
                    });
                }
            }
        });
    }

    /**
     * Bottom edge of the window area currently visible; it needs rootView, so it is only reached
     * after attachToView.
     */
    private int getVisibleBottom() {
        Rect r = new Rect();
        this.rootView.getWindowVisibleDisplayFrame(r);
        return r.bottom;
    }

    private static void initCookies(Context ctx) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (domainNameSet.isEmpty()) {
            String[] dms = parseDomainNameSet(cookieManager);
            if (dms != null && dms.length > 0) {
                for (String domain : dms) {
                    // Blank and whitespace-only entries are skipped, and the rest are trimmed.
                    if (!TextUtils.isEmpty(domain) && !TextUtils.isEmpty(domain.trim())) {
                        domainNameSet.add(domain.trim());
                    }
                }
            }
        }
        LogUtil.i("WebView", "initCookies(sDomainNameSet:" + domainNameSet);
    }

    private static String[] parseDomainNameSet(CookieManager cookieManager) {
        String cookie = cookieManager.getCookie(CLOUD_COOKIE_DOMAIN);
        if (TextUtils.isEmpty(cookie)) {
            return null;
        }
        String[] arr = cookie.split(";");
        if (arr != null && arr.length != 0) {
            for (String s : arr) {
                if (s != null) {
                    s = s.trim();
                    if (s.startsWith("domainNameSet=")) {
                        // Skips the name plus its "=" sign.
                        return s.substring(DOMAINNAMESET.length() + 1).split(",");
                    }
                }
            }
        }
        return null;
    }

    private static void writeDomainNameSet(CookieManager cookieManager, String[] set) {
        StringBuffer sb = new StringBuffer();
        if (set != null && set.length > 0) {
            for (String s : set) {
                // Every entry is followed by a comma, so the value ends with one; an empty set
                // writes "domainNameSet=;path=/".
                sb.append(s);
                sb.append(",");
            }
        }
        cookieManager.setCookie(CLOUD_COOKIE_DOMAIN, DOMAINNAMESET + "=" + sb.toString() + ";path=/");
    }

    static void setCookieValue(String url, String key, String value) {
        String str = key + "=" + value;
        setCookie(url, str);
    }

    static void setCookie(String url, String str) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // An empty string writes nothing, but the store is still flushed.
        if (!TextUtils.isEmpty(str)) {
            cookieManager.setCookie(url, str + ";path=/");
        }
        cookieManager.flush();
    }

    static String getCookie(String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        return cookieManager.getCookie(url);
    }

    static void setLpsustCookie(String url, String lpsust) {
        String origin = getOrigin(url);
        if (TextUtils.isEmpty(origin)) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // An empty lpsust is still written, as an empty value, so it replaces any earlier lpsust
        // on that origin.
        if (TextUtils.isEmpty(lpsust)) {
            cookieManager.setCookie(origin, "lpsust=;path=/");
        } else {
            cookieManager.setCookie(origin, "lpsust=" + lpsust + ";path=/");
        }
        cookieManager.flush();
    }

    private String getUserAgentSuffix() {
        return DeviceInfoUtils.getPackageName() + "/" + DeviceInfoUtils.getVersionName();
    }

    public static String getOrigin(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        Uri uri = Uri.parse(url);
        if (uri == null) {
            return "";
        }
        int port = uri.getPort();
        if (port == -1) {
            port = 80;
        }
        return uri.getScheme() + "://" + uri.getHost() + ":" + port;
    }

    /**
     * Builds key=value pairs joined by commas, such as "imei=…,msisdn=,iccid=,…", then
     * Base64-encodes them; flag 2 is NO_WRAP, so the result has no line breaks and fits in one
     * cookie value.
     */
    static String buildPhoneInfo(Context context) {
        StringBuffer sb = new StringBuffer();
        String imei = DeviceDataImpl.getDeviceId(context);
        append(sb, "imei", imei);
        append(sb, "msisdn", "");
        append(sb, "iccid", "");
        append(sb, "imsi", DeviceDataImpl.getDeviceId(context));
        append(sb, "operator", PhoneInfo.getCarrierName(context));
        append(sb, "networkType", Networks.getNetworkType(context));
        append(sb, "did", DeviceDataImpl.getDeviceId(context));
        return Base64.encodeToString(sb.toString().getBytes(), 2);
    }

    private static void append(StringBuffer sb, String key, String value) {
        // No comma is placed before the first pair.
        if (sb.length() > 0) {
            sb.append(",");
        }
        sb.append(key);
        sb.append("=");
        sb.append(value);
    }

    public static String getAccountToken(Context context, String domain, boolean fetchIfMissing) {
        return ApiHostResolver.resolveHost(context, domain);
    }

    public static void openInBrowser(Context context, String downloadUrl, String mimeType) {
        if (context == null || TextUtils.isEmpty(downloadUrl)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.no_app_to_open_link_toast, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes every cookie for the URL's origin in this order: it records the origin in the shared
     * set and persists the whole set, then writes lpsust if asked, then channelid and phoneInfo,
     * and finally flushes so the values are stored.
     */
    static void updateCookies(Context context, String url, String lpsust, boolean updateLpsustFlag) {
        // The lpsust value is masked as *** in the log.
        LogUtil.i("WebView", "updateCookiesWithLpsust(url:" + url + ", lpsust:"
                + (TextUtils.isEmpty(lpsust) ? "" : "***")
                + ", needUpdateLpsust:" + updateLpsustFlag);

        String origin = getOrigin(url);
        if (TextUtils.isEmpty(origin)) {
            return;
        }
        domainNameSet.add(origin);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        writeDomainNameSet(cookieManager, domainNameSet.toArray(new String[0]));
        if (updateLpsustFlag) {
            cookieManager.setCookie(origin, "lpsust=" + lpsust + ";path=/");
        }
        cookieManager.setCookie(origin, "channelid=" + PhoneInfo.getFallbackId() + ";path=/");
        cookieManager.setCookie(origin, "phoneInfo=" + buildPhoneInfo(context) + ";path=/");
        cookieManager.flush();
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    @TargetApi(17)
    public void configureWebView(final WebView webView, boolean flag) {
        if (webView == null) {
            return;
        }
        // 2 is OVER_SCROLL_NEVER.
        webView.setOverScrollMode(2);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // Pages loaded over HTTPS cannot load HTTP subresources.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webView.setHorizontalScrollbarOverlay(true);
        webView.setVerticalScrollbarOverlay(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Private app directory (mode 0) used for geolocation data.
        String path = this.context.getApplicationContext().getDir("database", 0).getPath();
        webView.getSettings().setGeolocationDatabasePath(path);
        webView.setScrollBarStyle(0);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        appendUserAgent(webView);
        // Downloads are not handled in the WebView: loading stops and the URL is passed to an
        // external app through openInBrowser, which shows a toast if no app can open it.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                    long contentLength) {
                LogUtil.i("WebView", "onDownloadStart(contentDisposition:" + contentDisposition + ", mimetype:"
                        + mimetype + ", url:" + url);
                webView.stopLoading();
                openInBrowser(WebViewHelper.this.context, url, mimetype);
            }
        });
    }

    /**
     * Keeps the root view as tall as the visible window frame; when the bottom moves from, say,
     * 2340 to 1400 px, the height is set to 1400 and the view is redrawn. Equal values return
     * early, which stops the layout listener from reacting to its own relayout.
     */
    private void updateWebViewHeight() {
        int displayFrameBottom = getVisibleBottom();
        if (displayFrameBottom != this.lastVisibleBottom) {
            this.lastVisibleBottom = displayFrameBottom;
            ViewGroup.LayoutParams layoutParams = this.rootView.getLayoutParams();
            layoutParams.height = displayFrameBottom;
            this.rootView.setLayoutParams(layoutParams);
            this.rootView.invalidate();
        }
    }

    public void setCacheMode(WebView webView, int cacheMode) {
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setCacheMode(cacheMode);
        // File access is enabled each time a cache mode is set.
        settings.setAllowFileAccess(true);
    }

    private void appendUserAgent(WebView webView) {
        String ua = webView.getSettings().getUserAgentString();
        String suffix = getUserAgentSuffix();
        // The contains check keeps the suffix from being appended twice when a WebView is
        // configured again.
        if (!ua.contains(suffix)) {
            webView.getSettings().setUserAgentString(ua + " " + suffix);
        }
    }

    public void applyDefaultCacheMode(WebView webView) {
        // 2 is LOAD_NO_CACHE, so pages are always fetched from the network.
        setCacheMode(webView, 2);
    }

    public void attachToView(Context context, View rootView) {
        if (rootView != null) {
            boolean fullScreen = false;
            // 1024 is the window full-screen flag; only full-screen windows get the resize
            // listener.
            if ((context instanceof Activity) && (((Activity) context).getWindow().getAttributes().flags & 1024) != 0) {
                fullScreen = true;
            }
            // Stored even when the window is not full screen, but updateWebViewHeight is then
            // never called.
            this.rootView = rootView;
            if (fullScreen) {
                this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        WebViewHelper.this.updateWebViewHeight();
                    }
                });
            }
        }
    }
}
