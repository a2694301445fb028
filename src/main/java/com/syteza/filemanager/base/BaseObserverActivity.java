package com.syteza.filemanager.base;

import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.syteza.filemanager.FileManagerApplication;
import com.syteza.filemanager.absstorage.UriUpdater;
import com.syteza.filemanager.utils.AppLogger;

/**
 * Base for screens that refresh when the media store changes. While resumed the activity is the
 * application's storage listener; a change posts mUpdateViewRunnable on the main thread after
 * mDelayMillis, and a burst of changes runs it once.
 */
public abstract class BaseObserverActivity extends BaseActivity implements UriUpdater {
    private static final String TAG = "BaseObserverActivity";

    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by initBaseParams in subclasses; null means changes are not acted on.
     */
    protected Runnable mUpdateViewRunnable;
    protected long mDelayMillis = 1000;

    /**
     * Runs before super.onCreate, so the consent flow that may run from there already sees the
     * runnable and delay.
     */
    protected void initBaseParams() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initBaseParams();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Application app = getApplication();
        if (app instanceof FileManagerApplication) {
            ((FileManagerApplication) app).addAbsStorageListener(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The application has no single removal, and only the resumed screen listens.
        Application app = getApplication();
        if (app instanceof FileManagerApplication) {
            ((FileManagerApplication) app).clearAbsStorageListeners();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mUpdateViewRunnable != null) {
            mHandler.removeCallbacks(mUpdateViewRunnable);
        }
    }

    /**
     * Called from the media observer's thread. Returns false when there is nothing to refresh.
     */
    @Override
    public boolean update(Uri uri) {
        Runnable runnable = mUpdateViewRunnable;
        if (runnable == null || isFinishing()) {
            return false;
        }
        AppLogger.debug(TAG, "update :: " + uri);
        mHandler.removeCallbacks(runnable);
        mHandler.postDelayed(runnable, mDelayMillis);
        return true;
    }
}
