/*
 * Acts on the page's answer to a back press, on the main thread. Code 0 leaves the press to the
 * app, 2 forces the activity-level back action, and any other code changes nothing. It reads and
 * updates PayActivity's shared back-handling fields.
 */
package com.syteza.filemanager.pay;

import android.view.KeyEvent;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.syteza.filemanager.utils.ToastUtils;

class BackEventRunnable implements Runnable {
    final BackEventListener listener;

    BackEventRunnable(BackEventListener listener){
        this.listener = listener;
    }

    @Override
    public void run() {
        LogUtil.d(PayActivity.TAG, "mBackEventFlag:"
                + listener.activity.mBackEventFlag);
        // With code 0, WebView history is tried first, and the title is re-reported to the chrome
        // client with null.
        if (listener.activity.mBackEventFlag == 0
                && listener.activity.webView != null
                && listener.activity.webView.canGoBack()) {
            if (listener.activity.exitConfirm) {
                // With exitConfirm set, this arms one warning: a history step sets 1, the next
                // press with no history shows the toast and drops it to 0, and the third press
                // reaches handleKeyDown.
                listener.activity.backPressCount = 1;
            }
            listener.activity.webView.goBack();
            listener.activity.chromeClient
                    .onReceivedTitle(listener.activity.webView, null);
        } else if (listener.activity.mBackEventFlag == 0
                && listener.activity.exitConfirm
                && listener.activity.backPressCount > 0) {
            ToastUtils.showToast(listener.activity, 2132019483);
            listener.activity.backPressCount--;
        } else if (listener.activity.mBackEventFlag == 2) {
            listener.activity.handleKeyDown(
                    KeyEvent.KEYCODE_BACK, listener.event);
        } else if (listener.activity.mBackEventFlag == 0) {
            listener.activity.handleKeyDown(
                    KeyEvent.KEYCODE_BACK, listener.event);
        }
        // Cleared on every path so that onKeyDown can start a new page request.
        listener.activity.backPending = false;
    }
}
