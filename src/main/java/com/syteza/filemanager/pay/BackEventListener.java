/*
 * Receives the page's answer to a back key press, stores the result code on the owning
 * PayActivity, and posts a BackEventRunnable to the main thread handler. Whichever thread delivers
 * the answer, the views are then touched on the main thread. The KeyEvent is kept for that
 * runnable.
 */
package com.syteza.filemanager.pay;

import android.view.KeyEvent;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.syteza.filemanager.AppGlobals;
import com.syteza.filemanager.webview.AppStoreJsInterface;

class BackEventListener implements AppStoreJsInterface.ResultCallback {
    final PayActivity activity;
    final KeyEvent event;

    BackEventListener(PayActivity activity, KeyEvent event) {
        this.activity = activity;
        this.event = event;
    }

    @Override
    public void onResult(int resultCode) {
        activity.mBackEventFlag = resultCode;

        LogUtil.d(PayActivity.TAG, "onBackEventProcessed mBackEventFlag:" + activity.mBackEventFlag);
        AppGlobals.getMainHandler().post(new BackEventRunnable( BackEventListener.this));
    }
}
