/*
 * Bridges WebView page events to the host screen: progress values drive the supplied views, page
 * titles are cached per original URL and passed to a TitleChangeListener, and HTML5 full-screen
 * video swaps the WebView out of its parent for the custom view and back. File-upload requests
 * start a system content chooser with FILECHOOSER_RESULTCODE, and the host activity must pass its
 * result to receiveUploadMessage so the pending WebView callback gets the picked Uri(s).
 * Geolocation requests are answered by a dialog when the context is a live Activity.
 */
package com.syteza.filemanager.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class LeWebChromeClient extends WebChromeClient {

	public static final int FILECHOOSER_RESULTCODE = 1;

	private static final String TAG = "WebView";

	/**
	 * Cache of page titles keyed by WebView original URL, filled when a real title arrives and
	 * read back when a page reports an empty one.
	 */
	private Map<String, String> titleMap = new HashMap<String, String>();

	private TitleChangeListener titleChangeListener;

	/**
	 * Views given at construction; a ProgressBar is hidden once loading finishes, any other view
	 * with its own setProgress(int) receives each progress value.
	 */
	private View[] mProgressListnerList;

	/**
	 * Custom (full-screen) view currently shown in place of the WebView, or null when none is
	 * shown; non-null blocks a second custom view.
	 */
	private View myView = null;
	private CustomViewCallback myCallBack = null;
	/**
	 * Orientation saved before switching to landscape, restored in onHideCustomView.
	 */
	private int originalOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	private WebView webView = null;

	/**
	 * Legacy single-Uri upload callback, held weakly and read in receiveUploadMessage.
	 */
	private WeakReference<ValueCallback<Uri>> mUploadMessage;
	/**
	 * Multi-Uri upload callback from onShowFileChooser; it is nulled after delivery so the next
	 * result goes to the legacy path unless a new chooser starts.
	 */
	private ValueCallback<Uri[]> mUploadCallbackAboveL;
	private static final String UPLOAD_TYPE = "*/*";
	private Context mContext;

	public interface TitleChangeListener {

		public void onTitleChanged(CharSequence title);

	}

	public LeWebChromeClient(Context context, WebView webView, TitleChangeListener titleChangeListener,
			View... progressListners) {
		this.mContext = context;
		this.webView = webView;
		this.titleChangeListener = titleChangeListener;
		mProgressListnerList = progressListners;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		View[] progressListners = mProgressListnerList;
		if (progressListners != null) {
			for (View progressListner : progressListners) {
				// At 100 or more a ProgressBar is hidden instead of set; other views still get
				// setProgress(100).
				if (newProgress >= 100 && progressListner instanceof ProgressBar) {
					progressListner.setVisibility(View.GONE);
				} else if (progressListner != null) {
					// any view with a declared setProgress(int) is driven by reflection
					Method method = null;
					try {
						// getDeclaredMethod finds only methods declared on the runtime class
						// itself, so a subclass that does not redeclare setProgress(int) is
						// skipped; lookup and invoke failures are ignored.
						method = progressListner.getClass().getDeclaredMethod("setProgress", int.class);
					} catch (NoSuchMethodException e) {
					}
					if (method != null) {
						try {
							method.invoke(progressListner, newProgress);
						} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
						}
					}
				}
			}
		}
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		return super.onJsAlert(view, url, message, result);
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
		return super.onJsConfirm(view, url, message, result);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		LogUtil.d(TAG,
				"onReceivedTitle(title:" + title + ", view.getUrl:" + view.getUrl() + ", orgUrl:" + view.getOriginalUrl());
		if (TextUtils.isEmpty(title)) {
			String url = view.getOriginalUrl();
			String titleString = titleMap.get(url);
			if (TextUtils.isEmpty(titleString)) {
				int n = url.lastIndexOf("#");
				if (n > 0) {
					titleString = titleMap.get(url.substring(0, n));
					LogUtil.d(TAG, "onReceivedTitle(title:" + titleString + ",url=" + url.substring(0, n));
				}
			}

			if (titleChangeListener != null) {
				titleChangeListener.onTitleChanged(titleString);
			}
		} else {
			boolean desc = true;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				String url = view.getUrl();
				// On Android M and later, a title that is the tail of the current URL is dropped
				// when that URL already has a cached title, so the listener keeps the earlier real
				// title.
				if (!TextUtils.isEmpty(url) && url.endsWith(title)) {
					if (!TextUtils.isEmpty(titleMap.get(url))) {
						desc = false;
					}
				}
			}
			if (desc) {
				super.onReceivedTitle(view, title);
				if (titleChangeListener != null) {
					titleChangeListener.onTitleChanged(title);
				}
				// The cache key is the original URL, which is what the empty-title branch looks
				// up.
				titleMap.put(view.getOriginalUrl(), title);
			}
		}
	}

	@Override
	public void onCloseWindow(WebView window) {
		// Clears the window's animation, children, history and focus before the default close
		// handling.
		window.clearAnimation();
		window.clearDisappearingChildren();
		window.clearHistory();
		window.clearFocus();
		super.onCloseWindow(window);
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		LogUtil.d(TAG, "ybb00-onShowCustomView(view:" + view);
		// Called before the duplicate check; fullScreen saves the orientation only while no custom
		// view is shown, so a repeated request does not overwrite it with landscape.
		fullScreen();
		if (myView != null) {
			// A custom view is already up, so the new one is refused at once through its own
			// callback.
			callback.onCustomViewHidden();
			return;
		}
		LogUtil.d(TAG, "ybb00-onShowCustomView2222:");
		// The WebView's parent must be a ViewGroup; the custom view takes its place in that parent
		// until onHideCustomView swaps them back.
		ViewGroup parent = (ViewGroup) webView.getParent();
		parent.removeView(webView);
		parent.addView(view);
		myView = view;
		myCallBack = callback;
		super.onShowCustomView(view, callback);
	}

	private void fullScreen() {
		if (mContext instanceof Activity) {
			if (myView == null) {
				originalOrientation = ((Activity) mContext).getRequestedOrientation();
			}
			((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	@Override
	public void onHideCustomView() {
		LogUtil.d(TAG, "ybb00-onHideCustomView(:" + (myView == null));
		// Nothing to undo when no custom view was shown.
		if (myView == null) {
			return;
		}
		ViewGroup parent = (ViewGroup) myView.getParent();
		parent.removeView(myView);
		parent.addView(webView);
		myView = null;
		if (mContext instanceof Activity) {
			((Activity) mContext).setRequestedOrientation(originalOrientation);
		}
		// Tells the WebView the custom view is gone after the layout and orientation are restored.
		myCallBack.onCustomViewHidden();
		super.onHideCustomView();
	}

	@Override
	public boolean onJsTimeout() {
		LogUtil.d(TAG, "jsTimeout");
		// Returning true lets long-running script keep going instead of being interrupted.
		return true;
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		LogUtil.d(TAG, "consoleMessage." + consoleMessage.messageLevel().name() + ":" + consoleMessage.message());
		return super.onConsoleMessage(consoleMessage);
	}

	@Override
	public void onRequestFocus(WebView view) {
		LogUtil.d(TAG, "requestFocus(url:" + view.getUrl());
		super.onRequestFocus(view);
	}

    /**
     * Each overload replaces any earlier legacy callback and opens a chooser for openable content;
     * without an Activity context no chooser starts and the callback is never answered.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        mUploadMessage = new WeakReference<ValueCallback<Uri>>(uploadMsg);
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType(UPLOAD_TYPE);
        if(mContext instanceof Activity){
        	((Activity)mContext).startActivityForResult(Intent.createChooser(i, "File Chooser"),
                    FILECHOOSER_RESULTCODE);
        }
    }

    
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        mUploadMessage = new WeakReference<ValueCallback<Uri>>(uploadMsg);
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType(acceptType);
        if(mContext instanceof Activity){
        	((Activity)mContext).startActivityForResult(Intent.createChooser(i, "File Browser"),
                    FILECHOOSER_RESULTCODE);
        }
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        mUploadMessage = new WeakReference<ValueCallback<Uri>>(uploadMsg);
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType(acceptType);
        if(mContext instanceof Activity){
        	((Activity)mContext).startActivityForResult(Intent.createChooser(i, "File Chooser"),
                    FILECHOOSER_RESULTCODE);
        }
    }

	@Override
    public boolean onShowFileChooser(WebView webView,
                                     ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        mUploadCallbackAboveL = filePathCallback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        String type = UPLOAD_TYPE;
        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        if (acceptTypes != null && acceptTypes.length != 0) {
            type = acceptTypes[0];
        }
        intent.setType(type);
        if(mContext instanceof Activity){
            ((Activity)mContext).startActivityForResult(Intent.createChooser(intent, "File Browser"), FILECHOOSER_RESULTCODE);
            // True tells the WebView the callback will be answered later; false, when the context
            // is not an Activity, leaves the request unhandled.
            return true;
        }
        return false;
    }
    
    
    /**
     * Must be called from the host activity's result handling; the multi-Uri callback, when set,
     * takes priority, and the legacy path does not check requestCode.
     */
    public void receiveUploadMessage(int requestCode, int resultCode, Intent intent){
    	if(mUploadCallbackAboveL != null){
    		onActivityResultAboveL(requestCode, resultCode, intent);
    		return;
    	}
    	if (mUploadMessage != null) {
            // A cancelled pick or missing intent delivers null, which the page receives as no file
            // chosen.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
                    : intent.getData();
            ValueCallback<Uri> mUploadMessage = this.mUploadMessage.get();
            if(mUploadMessage != null){
            	mUploadMessage.onReceiveValue(result);
            }
        }
    }
    
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored and the pending callback stays set.
        if (requestCode != FILECHOOSER_RESULTCODE
                || mUploadCallbackAboveL == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                // Multiple picks arrive as ClipData, one Uri per item; if the intent also has a
                // data string, that single Uri replaces the list.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[] { Uri.parse(dataString) };
            }
        }
        // Null is delivered on cancel or when no data came back, so the WebView always gets an
        // answer before the callback is cleared.
        mUploadCallbackAboveL.onReceiveValue(results);
        mUploadCallbackAboveL = null;
    }
    
    /**
     * Drops the referent of the legacy callback so a later result is not delivered to it; the
     * multi-Uri callback is unaffected.
     */
    public void resetUploadMessage(){
    	if(mUploadMessage != null){
    		mUploadMessage.clear();
    	}
    }

	@Override
	public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
		// Without a non-finishing Activity no dialog can be shown, so the request is denied at
		// once.
		if (!(mContext instanceof Activity) || ((Activity) mContext).isFinishing()) {
			callback.invoke(origin, false, false);
			return;
		}
		// The dialog has no cancel path except its buttons, so the callback is always invoked
		// once; the retain flag is false in both answers, so the choice is not remembered for the
		// origin.
		new AlertDialog.Builder(mContext)
				.setTitle(origin)
				.setPositiveButton(android.R.string.ok, (dialog, which) -> callback.invoke(origin, true, false))
				.setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.invoke(origin, false, false))
				.setCancelable(false)
				.show();
	}
	
}
