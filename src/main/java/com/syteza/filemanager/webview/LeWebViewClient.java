/*
 * Drives page loading in the WebView for the file-manager screens. It resets and records load
 * errors, shows or hides the loading and error-refresh views, syncs cookies and clears the cache
 * after each page, and asks the user before continuing past certificate errors. Navigation is
 * routed in shouldOverrideUrlLoading: domains rejected by WhiteListUtil and non-web schemes go to
 * other apps or IntentUtil, while tapped http(s) links are loaded here with a Referer header taken
 * from the last finished or followed URL. The optional start and finish callbacks receive the URL,
 * and the finish callback also gets the error flag.
 */
package com.syteza.filemanager.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.syteza.filemanager.R;
import com.syteza.filemanager.utils.IntentUtil;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.WhiteListUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LeWebViewClient extends WebViewClient {

	private static final String TAG = "WebView";

	private String errorMes;

	private ICallback onPageStarted = null;

	private ICallback onPageFinished = null;

	private long timeStart = 0;

	/**
	 * Reset when a page starts, set by onReceivedError, and passed to the finish callback, so it
	 * reflects only errors since the latest page start.
	 */
	private boolean isError = false;

	/**
	 * Hosts listed here have images turned off from page start until page finish.
	 */
	private static List<String> whiteList = new ArrayList<String>();

	/**
	 * Headers sent with links this client loads itself; the map passed in is modified, getting a
	 * Referer entry on each such load.
	 */
	private Map<String, String> mHeaders;

	private View mLoadingView;
	private View mErrorRefresh;

	private Context mContext;
	/**
	 * Last URL seen, used as the Referer of the next tapped link; updated on page finish and on
	 * each link loaded with headers.
	 */
	private String mReferer;

	/**
	 * Kept so only one certificate-error dialog is shown at a time.
	 */
	private Dialog mDialog;

	public LeWebViewClient(Context context, Map<String, String> headers, View pageLoading, View errorRefresh, String refererPage) {
		super();
		mContext = context;
		mErrorRefresh = errorRefresh;

		mLoadingView = pageLoading;
		mHeaders = headers;
		mReferer = refererPage;

		isError = false;
		errorMes = null;
	}

	public void setOnPageStarted(ICallback onPageStart) {
		this.onPageStarted = onPageStart;
	}

	public void setOnPageFinished(ICallback onPageFinished) {
		this.onPageFinished = onPageFinished;
	}

	private static boolean shouldBlockImageLoad(String url) {
		if (!TextUtils.isEmpty(url)) {
			Uri uri = Uri.parse(url);
			String host = uri.getHost();
			if (whiteList.contains(host)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		LogUtil.d(TAG, "pageStarted url:" + url + ", time :" + System.currentTimeMillis());
		isError = false;
		errorMes = null;
		if (onPageStarted != null) {
			onPageStarted.run(url);
		}
		if (shouldBlockImageLoad(url)) {
			// Images stay off for listed hosts until onPageFinished turns them back on for the
			// same host.
			view.getSettings().setLoadsImagesAutomatically(false);
			view.getSettings().setBlockNetworkImage(true);
		}
		timeStart = System.currentTimeMillis();
		super.onPageStarted(view, url, favicon);

	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		LogUtil.d(TAG, "pageFinished url:" + url + ", time :" + System.currentTimeMillis() + "," + mErrorRefresh.getVisibility());
		// Writes the cookies gathered during the load to storage before the callbacks run.
		CookieSyncManager.getInstance().sync();
		LogUtil.d(TAG, "pageFinished sync:");
		if (mLoadingView != null)
			mLoadingView.post(new Runnable() {

				@Override
				public void run() {
					mLoadingView.setVisibility(View.GONE);
				}

			});
		if (shouldBlockImageLoad(url)) {
			view.getSettings().setLoadsImagesAutomatically(true);
			view.getSettings().setBlockNetworkImage(false);
		}
		if (!TextUtils.equals(mReferer, url)) {
			mReferer = url;
		}
		if (onPageFinished != null) {
			onPageFinished.run(url, isError);
		}
		if (timeStart > 0) {
			timeStart = 0;
		}

		// The cache is cleared after every page, including its files on disk, so later loads fetch
		// again.
		view.clearCache(true);
		LogUtil.d(TAG, "pageFinished end:");
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		LogUtil.w(TAG, "pageReceivedError failingUrl:" + failingUrl + ",errorCode:" + errorCode + ",description:" + description);
		showErrorView();
		isError = true;
		errorMes = description;
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		LogUtil.w(TAG, "pageReceivedSslError error:" + error.getPrimaryError());
		// While a certificate dialog is open, a further error returns without calling proceed or
		// cancel on its handler.
		if (mDialog != null && mDialog.isShowing()) {
			return;
		}
		if (mContext instanceof Activity) {
			if (((Activity) mContext).isFinishing()) {
				return;
			}
		}
		int msgTitle = R.string.ssl_default;
		// Primary error codes not listed keep the generic ssl_default text.
		switch (error.getPrimaryError()) {
		case android.net.http.SslError.SSL_NOTYETVALID:
			msgTitle = R.string.ssl_notyetvalid;
			break;
		case android.net.http.SslError.SSL_EXPIRED:
			msgTitle = R.string.ssl_expired;
			break;
		case android.net.http.SslError.SSL_IDMISMATCH:
			msgTitle = R.string.ssl_idmismatch;
			break;
		case android.net.http.SslError.SSL_UNTRUSTED:
			msgTitle = R.string.ssl_untrusted;
			break;
		case android.net.http.SslError.SSL_DATE_INVALID:
			msgTitle = R.string.ssl_date_invalid;
			break;
		case android.net.http.SslError.SSL_INVALID:
			msgTitle = R.string.ssl_invalid;
			break;
		}
		// the user decides whether to proceed despite the certificate error
		AlertDialog.Builder AlertBuilder = new AlertDialog.Builder(mContext);
		AlertBuilder.setTitle(R.string.ssl_title);
		// The message is the specific reason followed by the continue-anyway text.
		AlertBuilder.setMessage(mContext.getString(msgTitle) + mContext.getString(R.string.ssl_continue_anyway));
		AlertBuilder.setPositiveButton(R.string.ssl_continue, new Dialog.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				handler.proceed();
			}

		});

		AlertBuilder.setNegativeButton(R.string.ssl_cancel, new Dialog.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				handler.cancel();
			}

		});

		// Not cancelable, so the user must pick a button, which always answers the handler.
		AlertBuilder.setCancelable(false);
		mDialog = AlertBuilder.create();
		mDialog.show();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		LogUtil.i(TAG, "shouldOverrideUrlLoading url:" + url);
		// Domains that WhiteListUtil rejects are never loaded here; they go to an external app,
		// and failure to start one is only logged.
		if (!WhiteListUtil.checkDomain(url)) {

			try {
				Intent intent = new Intent();
				intent.setData(Uri.parse(url));
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				mContext.startActivity(intent);
			} catch (Exception e) {

				AppLogger.e(TAG, e.getMessage());
				e.printStackTrace();
			}
			return true;
		}
		Uri mgURI = Uri.parse(url);
		String schema = mgURI.getScheme();
		if ("http".equals(schema) || "HTTP".equals(schema) || "https".equals(schema)) {
			WebView.HitTestResult result = view.getHitTestResult();
			// Only a navigation with a known hit type (such as a tapped link) is loaded here with
			// headers; redirects and script navigation return false so the WebView loads them
			// itself.
			if (result != null && result.getType() != WebView.HitTestResult.UNKNOWN_TYPE) {
				if (mHeaders != null) {
					// The previous page becomes the Referer, then the new URL replaces it for the
					// next link.
					mHeaders.put("Referer", mReferer);
				}
				mReferer = url;
				view.loadUrl(url, mHeaders);
				return true;
			}
			return false;
		} else if ("file".equals(schema)) {
			// File URLs are reloaded directly and the method then reaches its final true.
			view.loadUrl(url);
		} else if (schema.equalsIgnoreCase("weixin")) {
			try {
				Intent it = new Intent();
				it.setAction(Intent.ACTION_VIEW);
				it.setData(Uri.parse(url));
				mContext.startActivity(it);
			} catch (Exception e) {
				AppLogger.e(TAG, "shouldOverrideUrlLoading url:" + url, e);
			}
			return true;
		} else if (IntentUtil.isFilemanagerLink(url)) {
			IntentUtil.openTarget(mContext, url);
			return true;
		} else {
			Intent intent = new Intent();
			intent.setData(Uri.parse(url));
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			// Any other scheme is offered to external apps; if none can start it, the error is
			// logged and true is still returned, so the WebView does not try to load it.
			try {
				mContext.startActivity(intent);
				return true;
			} catch (Exception e) {
				AppLogger.e(TAG, e.getMessage());

			}
			IntentUtil.isLeappLink(url);
			return true;
		}
		return true;
	}

	private static Intent getIntent(String uri) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(uri));
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		return intent;
	}

	private static boolean isIntentSupported(Context context, final Intent intent) {
		final PackageManager packageManager = context.getPackageManager();
		final List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
		// True when at least one activity resolves the intent; a null or empty query result means
		// no handler.
		return (activities != null && !activities.isEmpty());
	}

	/**
	 * Both view changes are posted to their views' threads. Besides showing the error view, it
	 * re-enables the network_refresh button inside it when present.
	 */
	private void showErrorView() {
		if (mLoadingView != null)
			mLoadingView.post(() -> mLoadingView.setVisibility(View.GONE));
		if (mErrorRefresh != null) {
			mErrorRefresh.post(new Runnable() {

				@Override
				public void run() {
					mErrorRefresh.setVisibility(View.VISIBLE);
					View reFreshButton = mErrorRefresh.findViewById(R.id.network_refresh);
					if (reFreshButton != null) {
						reFreshButton.setEnabled(true);
					}
				}

			});
		}
	}

}
