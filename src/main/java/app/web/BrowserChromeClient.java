/*
 * Adapts a WebView's chrome events to the hosting screen. It drives progress views, resolves page
 * titles through a per-URL cache, swaps the WebView for full-screen custom views, launches a file
 * picker and asks the user about geolocation. Orientation changes, the picker and the dialog
 * happen only when the supplied context is an Activity. The host must forward its onActivityResult
 * here so the pending file callback receives the picked URIs. customView and the saved orientation
 * link onShowCustomView to onHideCustomView.
 */
package app.web;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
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

public class BrowserChromeClient extends WebChromeClient {

    private Context context;
    private WebView webView;
    /**
     * Each non-null view that declares setProgress(int) is updated; null entries are skipped.
     */
    private View[] progressViews;
    private TitleListener titleListener;
    /**
     * Used only when no array callback is pending; clearCallback drops its referent.
     */
    private WeakReference<ValueCallback<Uri>> fileCallbackRef;
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Maps a page's original URL to its last accepted title, for use when a later title arrives
     * empty.
     */
    private Map<String, String> titles = new HashMap<>();

    private View customView = null;
    private CustomViewCallback customViewCallback = null;
    /**
     * Orientation restored when the custom view is hidden.
     */
    private int originalOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    public BrowserChromeClient(Context context, WebView webView, TitleListener titleListener, View... progressViews){
        this.context = context;
        this.webView = webView;
        this.titleListener = titleListener;
        this.progressViews = progressViews;
    }

    @Override
    public void onCloseWindow(WebView window) {
        window.clearAnimation();
        window.clearDisappearingChildren();
        window.clearHistory();
        window.clearFocus();
        super.onCloseWindow(window);
    }

    /**
     * Captured only while no custom view is shown, so a repeated request does not overwrite the
     * saved value with landscape.
     */
    private void requestLandscape(){
        if(context instanceof Activity) {
            if (customView == null) {
                originalOrientation = ((Activity) context).getRequestedOrientation();
            }
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        LogUtil.d("WebView", "consoleMessage." + consoleMessage.messageLevel().name() + ":" + consoleMessage.message());
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if(progressViews == null){
            return;
        }
        // A ProgressBar at 100 or above is hidden. Any other view, and a ProgressBar below 100,
        // gets setProgress through reflection.
        for(View v : progressViews) {
            if (newProgress >= 100 && v instanceof ProgressBar) {
                v.setVisibility(View.GONE);
            } else if (v != null) {
                Method method = null;
                try {
                    // getDeclaredMethod searches only the view's own class, so a setProgress
                    // inherited from a superclass is not found and that view is skipped.
                    // Reflection errors are ignored.
                    method = v.getClass().getDeclaredMethod("setProgress", int.class);
                } catch (NoSuchMethodException e) {
                }

                if (method != null) {
                    try {
                        method.invoke(v, newProgress);
                    } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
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
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void onReceivedTitle(WebView view, String title) {
        LogUtil.d("WebView", "onReceivedTitle(title:" + title + ", view.getUrl:" + view.getUrl() + ", orgUrl:" + view.getOriginalUrl());
        // An empty title falls back to the cache, first by the original URL. If that misses and
        // the URL has a '#' after position 0, the part before the last '#' is tried, so "a/b#c"
        // looks up "a/b". The listener gets null when both lookups miss.
        if (TextUtils.isEmpty(title)) {
            String orgUrl = view.getOriginalUrl();
            String t = titles.get(orgUrl);
            if (TextUtils.isEmpty(t)) {
                int anchorIndex = orgUrl.lastIndexOf("#");
                if (anchorIndex > 0) {
                    t = titles.get(orgUrl.substring(0, anchorIndex));
                    LogUtil.d("WebView", "onReceivedTitle(title:" + t + ",url=" + orgUrl.substring(0, anchorIndex));
                }
            }

            if (titleListener != null) {
                titleListener.onTitleChanged(t);
            }
        } else {
            String url = view.getUrl();
            boolean ignore = TextUtils.isEmpty(url) ? false : url.endsWith(title) && !(TextUtils.isEmpty(titles.get(url)));

            if (!ignore) {
                super.onReceivedTitle(view, title);
                if (titleListener != null) {
                    titleListener.onTitleChanged(title);
                }
                // Stored under the original URL, while the ignore test above looks up the current
                // URL.
                titles.put(view.getOriginalUrl(), title);
            }
        }
    }

    @Override
    public void onRequestFocus(WebView view) {
        LogUtil.d("WebView", "requestFocus(url:" + view.getUrl());
        super.onRequestFocus(view);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        LogUtil.d("WebView", "ybb00-onShowCustomView(view:" + view);

        // Landscape is requested before the duplicate check, so a second show while one is
        // displayed still forces landscape but is rejected through its own callback.
        requestLandscape();

        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        LogUtil.d("WebView","ybb00-onShowCustomView2222:");
        // The custom view takes the WebView's place in the same parent; onHideCustomView reverses
        // the swap using the custom view's parent.
        ViewGroup parent = (ViewGroup) webView.getParent();
        parent.removeView(webView);
        parent.addView(view);
        customView = view;
        customViewCallback = callback;
        super.onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        LogUtil.d("WebView", "ybb00-onHideCustomView(:" + (customView == null));
        if (customView == null)
            return;

        ViewGroup parent = (ViewGroup) customView.getParent();
        parent.removeView(customView);
        parent.addView(webView);
        customView = null;
        if (context instanceof Activity) {
            ((Activity) context).setRequestedOrientation(originalOrientation);
        }
        // The saved callback is told only after the WebView is back and the orientation is
        // restored.
        customViewCallback.onCustomViewHidden();
        super.onHideCustomView();
    }

    @TargetApi(21)
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Replaces any pending callback; the result comes back through onActivityResult with
        // request code 1.
        this.filePathCallback = filePathCallback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        // Only the first accept type is used; with none, the picker allows any type.
        if (acceptTypes != null && acceptTypes.length != 0) {
            intent.setType(acceptTypes[0]);
        } else {
            intent.setType("*/*");
        }
        if(context instanceof Activity) {
            ((Activity) context).startActivityForResult(Intent.createChooser(intent, "File Browser"), 1);
            return true;
        }

        // Returning false leaves the request unhandled when no Activity can start the picker.
        return false;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message,
                               final JsResult result) {
        return super.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onJsTimeout() {
        LogUtil.d("WebView", "jsTimeout");
        return true;
    }

    /**
     * Sends the picker result to whichever callback is pending: the array callback when set,
     * otherwise the weakly held single-URI one, which gets null on cancel.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (filePathCallback != null) {
            handleFileResult(requestCode, resultCode, data);
        } else {
            Uri result = null;
            if(fileCallbackRef != null) {
                if (data != null && resultCode == Activity.RESULT_OK) {
                    result = data.getData();
                }

                ValueCallback<Uri> callback = fileCallbackRef.get();
                if (callback != null) {
                    callback.onReceiveValue(result);
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored and leave the callback pending.
        if (requestCode == 1 && filePathCallback != null) {
            Uri[] results = null;

            if (resultCode == Activity.RESULT_OK && data != null) {

                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();

                // Multiple selections fill the array from the clip items; a non-null data string
                // then replaces them with its single URI.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }

            // A cancelled pick delivers null. Clearing the field afterwards means each callback is
            // answered once.
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        }
    }

    /**
     * Drops only the weak referent; a pending array callback is kept.
     */
    public void clearCallback(){
        if(fileCallbackRef != null) {
            fileCallbackRef.clear();
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        // With no live Activity no dialog can be shown, so location is denied and the answer is
        // not kept.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            callback.invoke(origin, false, false);
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage("Allow " + origin + " to access your location?")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The third argument false means the grant is not kept for later requests.
                        callback.invoke(origin, true, false);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, false, false);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Dismissing the dialog counts as a denial, so the callback is answered on
                        // every path.
                        callback.invoke(origin, false, false);
                    }
                })
                .show();
    }

    /**
     * Gets null when a title is empty and no cached title is found.
     */
    public interface TitleListener {
        void onTitleChanged(CharSequence title);
    }
}
