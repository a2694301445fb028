/*
 * Configures WebViews and keeps their cookies in step with the signed-in session. Each
 * updateCookie overload resolves a LeWebParameter from the URL, then either writes cookies at once
 * or, when a token must be fetched, runs updateCookiesSync on a shared cached thread pool. That
 * task looks up a realmId and token through LsfWrapper, calls updateCookiesWithLpsust and posts
 * the callback to the main thread. Every domain written joins the static sDomainNameSet, which is
 * also saved as a cookie on a fixed domain so initCookies, run by the constructor, can reload it
 * in a new process. The instance side sets WebView options, user agent and download handling, and
 * resizes a parent view in full-screen windows.
 */
package com.syteza.filemanager.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.syteza.filemanager.R;
import com.syteza.filemanager.lcpsdklsf4_2_x.LsfWrapper;
import com.syteza.filemanager.utils.Devices;
import com.syteza.filemanager.utils.HttpURIMaker;
import com.syteza.filemanager.utils.NamedThreadFactory;
import com.syteza.filemanager.utils.PsDeviceInfo;
import com.syteza.filemanager.utils.ThreadUtils;
import com.syteza.filemanager.utils.net.Networks;
import com.syteza.filemanager.utils.sdac.DeviceDataImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * WebView Cookie管理类
 */
public final class LeWebViewHelper {
	protected static final String TAG = "WebView";
	
	/**
	 * Fixed cookie domain under which the list of touched domains is stored, so the list outlives
	 * the process.
	 */
	private static final String domainNameSetDomain = "lestore.phone";
	/**
	 * Name prefix of the cookie holding that list; getDomainNameSetFromCookies matches trimmed
	 * cookie pairs against it.
	 */
	private static final String domainNameSetkey = "domainNameSet=";
	
	/**
	 * Static so every helper shares it; it gains entries from initCookies and from every
	 * updateCookiesWithLpsust call, and clearLpsustInCookies walks it to blank the token on each
	 * domain.
	 */
	private static Set<String> sDomainNameSet = new HashSet<String>();
	
	/**
	 * One shared cached pool for all background cookie updates, so concurrent updateCookie calls
	 * each get a thread instead of queuing.
	 */
	private static ExecutorService sCookieUpdateExecutorService = Executors.newCachedThreadPool(new NamedThreadFactory("CookieUpdate"));
					
	/**
	 * View resized by possiblyResizeChildOfContent; set only by addOnGlobalLayoutListener, so the
	 * resize methods need that call first.
	 */
	private View parentView;
	/**
	 * Last height applied to parentView; starts at 0, so the first layout callback always applies
	 * a height.
	 */
	private int usableHeightPrevious;
	
    private Context mContext;
    
	public LeWebViewHelper(Context context) {
		mContext = context;
		// The application context is used so the cookie setup never keeps a reference to a
		// short-lived Activity, while mContext keeps whatever was passed for later use.
		initCookies(context.getApplicationContext());

	}
	
	private static void initCookies(Context context) {
		// Before Lollipop the CookieSyncManager must exist before CookieManager.getInstance() and
		// the later sync() calls.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			//兼容5.0以前的系统版本，创建Cookie
			CookieSyncManager.createInstance(context);
		}
		
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		
		// Only reloads when the set is empty, so in one process the saved list is read once by the
		// first helper built and later helpers keep the in-memory set.
		if (sDomainNameSet.isEmpty()) {
			String[] domainNameSet = getDomainNameSetFromCookies(cookieManager);
			if (domainNameSet != null && domainNameSet.length > 0) {
				for (String dns : domainNameSet) {
					// Blank or whitespace-only pieces are skipped, which drops the empty entry a
					// trailing comma would otherwise leave.
					if (!TextUtils.isEmpty(dns) && !TextUtils.isEmpty(dns.trim())) {
						sDomainNameSet.add(dns.trim());
					}
				}
			}
		}
		LogUtil.i(TAG, "initCookies(sDomainNameSet:" + sDomainNameSet);
	}
	
	private static String[] getDomainNameSetFromCookies(CookieManager cookieManager) {
		// CookieManager returns every cookie for the domain as one string of pairs split by "; ".
		String cookies = cookieManager.getCookie(domainNameSetDomain);
		if (TextUtils.isEmpty(cookies)) {
			return null;
		}
		
		String[] cookieSet = cookies.split(";");
		if (cookieSet == null || cookieSet.length == 0) {
			return null;
		}
		
		for (String s : cookieSet) {
			if (s == null) {
				continue;
			}
			s = s.trim();
			if (s.startsWith(domainNameSetkey)) {
				return s.substring(domainNameSetkey.length()).split(",");
			}
		}
		return null;
	}
	
	/**
	 * Writes the whole set as one comma-joined value, each entry followed by a comma, replacing
	 * the previous cookie of that name on the fixed domain.
	 */
	private static void setDomainNameSetFromCookies(CookieManager cookieManager, String[] domainNameSet) {
		StringBuffer sb = new StringBuffer();
		if (domainNameSet != null && domainNameSet.length > 0) {
			for (String dns : domainNameSet) {
				sb.append(dns).append(",");
			}
		}
		cookieManager.setCookie(domainNameSetDomain, "domainNameSet=" + sb.toString() + ";path=/");
	}
	
    /**
     * 获取realmId
     * @param host 服务器域名
     */
    public static String getRealmId(Context context, String host) {
    	return getRealmId(context, host, true);
    }
    
    /**
     * 获取realmId
     * @param host 服务器域名
     */
    public static String getRealmId(Context context, String host, boolean cacheOnly) {
        // Looks the realmId up through HttpURIMaker from the context and host; the two-argument
        // overload goes through here.
        return HttpURIMaker.getRealmId(context, host);
    }
    
    /**
     * 读取realmId以及lpsust并设置Cookie
     * @param uriString 访问的URI
     */
    public void updateCookie(String uriString) {
    	updateCookie(uriString, null);
    }
    
    /**
     * 读取realmId以及lpsust并设置Cookie
     * @param uriString 访问的URI
     * @param callBack 完成后的回调
     */
    public void updateCookie(String uriString, final Runnable callBack) {
		LeWebParameter leWebParameter = LeWebParameter.getParameterFromUrl(uriString);
		updateCookie(uriString, leWebParameter, callBack);
	}
    
    /**
     * Instance form of the four-argument update; it runs against the context given to the
     * constructor.
     */
    public void updateCookie(String uriString, LeWebParameter leWebParameter, final Runnable callBack) {
    	updateCookie(mContext, uriString, leWebParameter, callBack);
	}
    
    /**
     * 读取realmId以及lpsust并设置Cookie
     * @param context 当前的运行环境
     * @param uriString 访问的URI
     */
    public static void updateCookie(Context context, String uriString) {
    	updateCookie(context, uriString, null);
    }
    
    /**
     * 读取realmId以及lpsust并设置Cookie
     * @param context 当前的运行环境
     * @param uriString 访问的URI
     * @param callBack 完成后的回调
     */
    public static void updateCookie(Context context, String uriString, final Runnable callBack) {
		LeWebParameter leWebParameter = LeWebParameter.getParameterFromUrl(uriString);
		updateCookie(context, uriString, leWebParameter, callBack);
	}
    
    /**
     * 读取realmId以及lpsust并设置Cookie
     * @param context 当前的运行环境
     * @param uriString 访问的URI
     * @param leWebParameter 参数
     * @param callBack 完成后的回调
     */
    private static void updateCookie(Context context, String uriString, LeWebParameter leWebParameter, final Runnable callBack) {
    	// An empty URL gives no domain to write to, so nothing happens and the callback is never
    	// run.
    	if (TextUtils.isEmpty(uriString)) {
    		return;
    	}
    	
    	String lpsust = null;
    	String realmId = null;
    	// Without a parameter object the token is fetched in the background, the same as a
    	// parameter with isGetLpsust set.
    	boolean isGetLpsust = true;
    	if (leWebParameter != null) {
    		lpsust = leWebParameter.lpsust;
    		realmId = leWebParameter.realmId;
    		isGetLpsust = leWebParameter.isGetLpsust;
    	}
    	
    	if (isGetLpsust) {
			updateCookiesSync(context, uriString, lpsust, realmId, callBack);
		} else {
	    	// A token missing or starting with "null" is treated as absent: the lpsust cookie is
	    	// left as it is and only channelid and phoneInfo are rewritten.
	    	if (lpsust == null || lpsust.startsWith("null")) {
	    		updateCookiesWithLpsust(context, uriString, "", false);
	    	} else {
	    		updateCookiesWithLpsust(context, uriString, lpsust, true);
	    	}
	    	
    		// The callback is posted to the main thread here too, so callers see it on the same
    		// thread whichever branch ran.
    		if (callBack != null) {
    			ThreadUtils.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						callBack.run();
					}
				});
    		}
    	}
	}
    
    private static void updateCookiesSync(final Context context, final String uriString,
    		final String lpsustIn, final String realmIdIn,
			final Runnable callBack) {
    	// All lookups below may block, so they run on the shared pool rather than the caller's
    	// thread.
    	sCookieUpdateExecutorService.execute(new Runnable() {

			@Override
			public void run() {
				String realmId = realmIdIn;
				String lpsust = lpsustIn;
				
				// A token already passed in is used as is, and the account lookups are skipped.
				if (TextUtils.isEmpty(lpsust)) {
					//要求同步获取lpsust
					if (LsfWrapper.isUserLogin()) {
						if (TextUtils.isEmpty(realmId)) {
							//获取realmId
							Uri reqUri = Uri.parse(uriString);
							realmId = LeWebViewHelper.getRealmId(context, reqUri.getHost(), false);
						}
						if (!TextUtils.isEmpty(realmId)) {
							//尝试获取lpsust
							lpsust = LsfWrapper.getST(context, realmId, false);
							if (TextUtils.isEmpty(lpsust)) {
								lpsust = LsfWrapper.getST(context, realmId, true);
							}
						}
					}
					
					// When the user is not logged in or no token was found, an empty string is
					// written, so needUpdateLpsust=true blanks any old lpsust cookie for that
					// domain.
					if (lpsust == null) {
						lpsust = "";
					}
				}
				
	    		// Cookies are written from the pool thread; the callback is posted only after they
	    		// are written and flushed.
	    		LeWebViewHelper.updateCookiesWithLpsust(context, uriString, lpsust, true);
	    		
	    		if (callBack != null) {
	    			ThreadUtils.runOnMainThread(new Runnable() {
						@Override
						public void run() {
							callBack.run();
						}
		    		});
	    		}
			}
    		
    	});
    }
    
    /**
     * 解析域名，比如将 http://xxx.xxx.com:2121/xxxx 转换成 http://xxx.xxx.com:2121，无端口时使用80
     */
    public static String parseDomainName(String url) {
    	// Returns "" for empty input, which makes every cookie writer below return without
    	// writing.
    	if (TextUtils.isEmpty(url)) {
    		return "";
    	}
		Uri reqUri = Uri.parse(url);
		if (reqUri == null) {
			return "";
		}
		
		int port = reqUri.getPort();
		return reqUri.getScheme() + "://" + reqUri.getHost() + ":" + (port == -1 ? 80 : port);
    }
    
    /**
     * 将lpsust、渠道ID以及手机信息更新到Cookie里面
     * @param context 当前的运行环境
     * @param url 访问站点的URL
     * @param lpsust 获取的lpsust
     */
	static void updateCookiesWithLpsust(final Context context, String url, final String lpsust, boolean needUpdateLpsust) {
		LogUtil.i(TAG, "updateCookiesWithLpsust(url:" + url + ", needUpdateLpsust:" + needUpdateLpsust);
		
		final String domainName = parseDomainName(url);
		if (TextUtils.isEmpty(domainName)) {
			return;
		}
		
		// The domain is recorded before writing so clearLpsustInCookies can later blank this
		// domain's token.
		sDomainNameSet.add(domainName);
    	
    	CookieManager cookieManager = CookieManager.getInstance();
    	cookieManager.setAcceptCookie(true);

    	//保存域名数据
    	setDomainNameSetFromCookies(cookieManager, sDomainNameSet.toArray(new String[]{}));
    	
    	// When false, any lpsust cookie already on the domain is kept, while channelid and
    	// phoneInfo are still refreshed.
    	if (needUpdateLpsust) {
    	    cookieManager.setCookie(domainName, "lpsust=" + lpsust + ";path=/");
    	}
    	cookieManager.setCookie(domainName, "channelid=" + PsDeviceInfo.getChannelId() + ";path=/");
    	
    	// phoneInfo is written only on API levels above GINGERBREAD_MR1.
    	if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
    		cookieManager.setCookie(domainName, "phoneInfo=" + getPhoneInfoForCookie(context) + ";path=/");
    	}
    	
    	// Lollipop and later persist with flush(); older releases need CookieSyncManager.sync(),
    	// which relies on the instance created in initCookies.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			//5.0及以上直接写入存储
    		cookieManager.flush();
		} else {
			// 通过CookieSyncManager将Cookies同步到WebView
	    	CookieSyncManager.getInstance().sync();
		}
	}
	
	/**
     * 将指定URI的lpsust更新到Cookie里面
     * @param url 访问站点的URL
     * @param lpsust 获取的lpsust
     */
	static void updateLpsustInCookie(String url, String lpsust) {
		// Unlike updateCookiesWithLpsust, this writes only the lpsust cookie and does not add the
		// domain to sDomainNameSet.
		final String domainName = parseDomainName(url);
		if (TextUtils.isEmpty(domainName)) {
			return;
		}
    	
    	CookieManager cookieManager = CookieManager.getInstance();
    	cookieManager.setAcceptCookie(true);
    	
    	// Both branches give the same string for an empty token, an empty lpsust value on the
    	// domain.
    	if (TextUtils.isEmpty(lpsust)) {
    		cookieManager.setCookie(domainName, "lpsust=;path=/");
    	} else {
    		cookieManager.setCookie(domainName, "lpsust=" + lpsust + ";path=/");
    	}
    	
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			//5.0及以上直接写入存储
    		cookieManager.flush();
		} else {
			// 通过CookieSyncManager将Cookies同步到WebView
	    	CookieSyncManager.getInstance().sync();
		}
	}
	
	/**
	 * 保存Cookie，cookie格式： name=value
	 */
	static void setCookie(String url, String name, String value) {
		// Joins name and value into one "name=value" pair; a null value becomes the text "null".
		setCookie(url, name + "=" + value);
	}
	
	static void setCookie(String url, String value) {
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// An empty value writes nothing but still flushes or syncs.
		if (!TextUtils.isEmpty(value)) { 
			cookieManager.setCookie(url, value + ";path=/");
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			//5.0及以上直接写入存储
			cookieManager.flush();
		} else {
			// 通过CookieSyncManager将Cookies同步到WebView
	    	CookieSyncManager.getInstance().sync();
		}
	}
	
	/**
	 * 根据URL获取Cookie
	 */
	static String getCookie(String url) {
		// Returns the cookie string CookieManager holds for the URL, pairs joined by "; ".
		return CookieManager.getInstance().getCookie(url);
	}
	
    /**
     * 刷新Cookie内的lpsust
     * @param context 当前的运行环境
     * @param lpsust 最新的lpsust
     */
	private static void refreshLpsustInCookies(final Context context, final String lpsust) {
		if (context == null) {
			return;
		}
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				//兼容5.0以前的系统版本，创建Cookie
				CookieSyncManager.createInstance(context);
			}
			
        	CookieManager cookieManager = CookieManager.getInstance();
        	cookieManager.setAcceptCookie(true);
        	// The same token goes to a fixed list of hosts, given once with scheme and also as
        	// bare host names.
        	cookieManager.setCookie("https://pim.cloud.example", "lpsust=" + lpsust + ";path=/");
        	cookieManager.setCookie("pim.cloud.example", "lpsust=" + lpsust + ";path=/");
        	cookieManager.setCookie("app.cloud.example", "lpsust=" + lpsust + ";path=/");
        	cookieManager.setCookie("www.store.example", "lpsust=" + lpsust + ";path=/");
        	cookieManager.setCookie("ams.store.example", "lpsust=" + lpsust + ";path=/");
        	
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
    			//5.0及以上直接写入存储
        		cookieManager.flush();
    		} else {
    			// 通过CookieSyncManager将Cookies同步到WebView
    	    	CookieSyncManager.getInstance().sync();
    		}
		} catch(Exception e) {
			
		}
    	
	}
	
    /**
     * 清除Cookie内的lpsust
     * @param context 当前的运行环境
     */
	private static void clearLpsustInCookies(final Context context) {
		if (context == null) {
			return;
		}
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				//兼容5.0以前的系统版本，创建Cookie
				CookieSyncManager.createInstance(context);
			}
			
        	CookieManager cookieManager = CookieManager.getInstance();
        	cookieManager.setAcceptCookie(true);
        	
        	// Only domains recorded in sDomainNameSet are cleared, so a domain written only
        	// through updateLpsustInCookies or setCookie keeps its lpsust.
        	for (String domainName : sDomainNameSet) {
        		cookieManager.setCookie(domainName, "lpsust=;path=/");
        		
        		// Also blanks the ff_hasActive cookie on the dot-prefixed host of each recorded
        		// domain.
        		clearExternalCookie(cookieManager, domainName, "ff_hasActive");
        	}
        	
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
    			//5.0及以上直接写入存储
        		cookieManager.flush();
    		} else {
    			// 通过CookieSyncManager将Cookies同步到WebView
    	    	CookieSyncManager.getInstance().sync();
    		}
		} catch(Exception e) {
			LogUtil.w(e);
		}
	}
	
	/**
	 * 清除指定域名的Cookie
	 * @param domainName 域名
	 * @param cookieKey 要清除的Cookie名称
	 */
	private static void clearExternalCookie(CookieManager cookieManager, String domainName, String cookieKey) {
		String domainNameParsed = domainName;
		try {
			domainNameParsed = Uri.parse(domainName).getHost();
		} catch(Exception e) {
		}
        	
		cookieManager.setCookie("." + domainNameParsed, cookieKey + "=;path=/");
	}
	
	/**
	 * 获取Base64信息格式数据：
	 * imei=XXX,msisdn=XXX,iccid=XXX,imsi=XXX,operator=XXX,networkType=XXX,did=XXX
	 * @param context 上下文
	 * @return 返回phoneInfo数据，并且进行Base64编码
	 */
	static String getPhoneInfoForCookie(Context context) {
        // Builds "imei=...,msisdn=,iccid=,imsi=...,operator=...,networkType=...,did=..." with
        // msisdn and iccid always empty.
        String imei = DeviceDataImpl.getDeviceId2(context);
        String msisdn = "";
        String iccid = "";
        String imsi = DeviceDataImpl.getDeviceId2(context);
        String op = PsDeviceInfo.getNetworkOperator(context);
        String nt = Networks.getNetworkType(context);
        
        String did = DeviceDataImpl.getDeviceId(context);
        
        String phoneInfp = "imei=" + imei + ",msisdn=" + msisdn + ",iccid=" + iccid + ",imsi="+ imsi + ",operator=" + op
        		+ ",networkType=" + nt + ",did=" + did;
        
        // Base64 with NO_WRAP gives one line with no newline, so the text can sit as a cookie
        // value without breaking the "name=value;path=/" string.
        return Base64.encodeToString(phoneInfp.getBytes(), Base64.NO_WRAP);
	}
	
	public Map<String, String> getHeaders() {
		Map<String,String> headers = new HashMap<String, String>();
		// A new map each call whose "ct" header holds the current time in milliseconds.
		headers.put("ct", String.valueOf(System.currentTimeMillis()));
		return headers;
	}
	
	/**
	 * 设置缓存参数
	 * @param webView
	 */
	public void setCache(WebView webView) {
		// By default the WebView is set not to use its cache.
		setCache(webView, WebSettings.LOAD_NO_CACHE);
	}
	
    public void setCache(WebView webView, int cacheMode) {
    	if (webView == null) {
    		return;
    	}
    	
    	final WebSettings webSettings = webView.getSettings();
    	
    	webSettings.setCacheMode(cacheMode);
    	// setCache also enables file access, which setCacheMode leaves as it is.
    	webSettings.setAllowFileAccess(true);
    }
    
    public void setCacheMode(WebView webView, int cacheMode) {
    	if (webView == null) {
    		return;
    	}
    	
    	final WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(cacheMode);
    }
    
    /**
     * 配置WebView的一些参数
     * @param webView
     */
    public void configWebView(WebView webView) {
    	configWebView(webView, false);
    }
    
    /**
     * 配置WebView的一些参数
     * @param interceptWebDownload 是否拦截网页下载
     */
    public void configWebView(WebView webView, boolean interceptWebDownload) {
    	if (webView == null) {
    		return;
    	}
    	
    	// The overscroll glow is turned off only on GINGERBREAD and later.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
    		webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);//不产生滚动到边界的阴影
        }
    	webView.getSettings().setUseWideViewPort(true);
    	webView.getSettings().setLoadWithOverviewMode(true); 
        webView.getSettings().setSaveFormData(true);   
        webView.getSettings().setBuiltInZoomControls(true);     
        webView.getSettings().setDomStorageEnabled(true);//H5 Storage API(localStorage+sessionStorage)           
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//设置布局自适应屏幕
        
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setSupportZoom(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			//设置播放媒体是否需要用户手动点击播放，4.2开始支持
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
		
		// From Lollipop on, https pages are blocked from loading http resources.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			//设置https页面不加载http资源
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // 设置滚动条显示类型
        webView.setHorizontalScrollbarOverlay(true);
        webView.setVerticalScrollbarOverlay(true);
        webView.setHorizontalScrollBarEnabled(false); // true if the horizontal scroll bar should be painted
        webView.setVerticalScrollBarEnabled(true); // true if the vertical scroll bar should be painted

        webView.getSettings().setDatabaseEnabled(true);
		// The geolocation database goes in the app's private "database" directory, from the
		// application context.
		final String databaseDir = mContext.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		webView.getSettings().setGeolocationDatabasePath(databaseDir);

        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        
        // Appends the app's own agent token before any page loads.
        setUserAgent(webView);
        webView.setDownloadListener(new DownloadListener() {

			@Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				LogUtil.i(TAG, "onDownloadStart(contentDisposition:" + contentDisposition + ", mimetype:" + mimetype + ", url:" + url);
				// Loading stops so the WebView does not stay on the download URL, and the URL is
				// handed to an external app.
				webView.stopLoading();
                downloadByUrl(mContext, url, mimetype);
            }
        });
    }
    
    public static void downloadByUrl(Context context, String downloadUrl, String mimetype) {
    	// A null context or empty URL returns at once with no toast.
    	if (context == null || TextUtils.isEmpty(downloadUrl)) {
    		return;
    	}
    	
        try {
        	context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
        } catch (ActivityNotFoundException e) {
            // When no installed app handles the VIEW intent, a short toast is shown instead of an
            // exception.
            Toast.makeText(context, R.string.no_related_client, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * 配置WebView的一些参数
     * @param webView
     */
    public void configWebViewForGift(WebView webView) {
    	// A smaller setup than configWebView: no DOM storage, database, cache, zoom controls or
    	// download listener.
    	if (webView == null) {
    		return;
    	}
    	
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
    		webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);//不产生滚动到边界的阴影
        }
    	webView.getSettings().setLoadWithOverviewMode(true);
    	
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setSupportZoom(false);
        
        webView.setHorizontalScrollbarOverlay(true);// 设置滚动条显示类型
        webView.setVerticalScrollbarOverlay(true);// 设置滚动条显示类型
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        
        setUserAgent(webView);
    }
    
    /**
     * 修改WebVIew的User Agent
     * @param webView
     */
    private void setUserAgent(WebView webView) {
        //设置 User-Agent
        String userAgent = webView.getSettings().getUserAgentString();
        String storeAgent = getLeStoreUserAgent();
        // The check keeps repeated calls from adding the token twice; example: "Mozilla/5.0 ..."
        // becomes "Mozilla/5.0 ... pkg/1.0" once and is left alone after that.
        if (!userAgent.contains(storeAgent)) {
            webView.getSettings().setUserAgentString(userAgent + " " + storeAgent);
        }
    }
    
    /**
     * 获取应用的User Agent：包名/版本名
     * @return 应用的User Agent
     */
    private String getLeStoreUserAgent() {
        // Gives "packageName/versionName", from Devices.
        return Devices.getPackageName() + "/" + Devices.getVersionName();
    }
    
    /**
     * 给View添加OnGlobalLayoutListener监听
     * @param context 当前的运行环境
     * @param view 要添加OnGlobalLayoutListener监听的View
     */
    public void addOnGlobalLayoutListener(Context context, View view) {
    	if (view == null) {
    		return;
    	}
    	
        parentView = view;
        boolean isFullScreen = false;
        
        // Full screen is read from the Activity window's FLAG_FULLSCREEN bit; any other context
        // counts as not full screen, so no listener is added.
        if (context instanceof Activity) {
        	int v = ((Activity)context).getWindow().getAttributes().flags;
        	boolean isFullscreen = ((v&WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        	
        	isFullScreen = isFullscreen;
        }
        
        // 仅在全屏时需要主动调整布局高度
        if (isFullScreen == true) {
        	// The listener is never removed, and each call adds another one to the view's tree
        	// observer.
        	parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

    			@Override
    			public void onGlobalLayout() {
    				possiblyResizeChildOfContent();
    			}
            	
            });
        }
    }
    
    //用于调整Content布局
    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        // The equality check stops a loop: setLayoutParams starts a new layout pass, which fires
        // onGlobalLayout again, but the height then matches and nothing changes.
        if (usableHeightNow != usableHeightPrevious) {
            usableHeightPrevious = usableHeightNow;
            
            ViewGroup.LayoutParams params = parentView.getLayoutParams();
            // Example: the visible frame bottom falls from 1920 to 1100 when the soft keyboard
            // opens, so the view is set to 1100 pixels tall; it returns to 1920 when the keyboard
            // closes.
            params.height = usableHeightNow;
            parentView.setLayoutParams(params);
            
            parentView.invalidate();
        }
    }

    private int computeUsableHeight() {
    	Rect r = new Rect();
        parentView.getWindowVisibleDisplayFrame(r);
        // Uses the bottom edge of the window's visible frame, not its height, so any area above
        // the frame's top counts toward the result.
        return r.bottom;
    }
}
