/*
 * Acts as the launch screen: it either goes straight to MainActivity, when the feature flag is off
 * or AppUtils rules out a splash ad, or shows a full-screen splash ad. A 1.5 s fallback timer is
 * posted before the ad loads. A successful display cancels it, so the ad stays until it is
 * dismissed, while a failed request leaves at once. The resumed flag ties dismissal to the
 * lifecycle: if the ad is dismissed while the screen is paused, the next onResume completes the
 * move to MainActivity.
 */
package com.syteza.filemanager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lestore.ad.sdk.LestoreAD;
import com.lestore.ad.sdk.Splash;
import com.lestore.ad.sdk.listener.SplashListener;
import com.syteza.filemanager.base.BaseActivity;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.syteza.filemanager.utils.AppUtils;
import com.syteza.filemanager.utils.AppLogger;

import feature.FeatureFlags;

public class SplashActivity extends BaseActivity {
    private static final String TAG = SplashActivity.class.getSimpleName();

    /**
     * Set true by onResume and by a dismissal seen while paused, and cleared by onPause. A second
     * true check, in either onResume or skipToMainIfReady, triggers goToMain.
     */
    public boolean resumed = false;

    private Splash splash;

    private String adPosId = "YOUR_AD_POSITION_ID";

    private Handler handler = new Handler();

    private Runnable skipRunnable;

    private FrameLayout adContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!FeatureFlags.isEnabled() || !AppUtils.canShowSplashAd(this)) {
            goToMain();
            return;
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        // Must be created before startSplash, because postSkipDelayed posts this runnable.
        skipRunnable = () -> goToMain();
        adContainer = findViewById(R.id.ad_layout);
        startSplash();
    }


    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (resumed) {
            skipToMainIfReady();
        }
        resumed = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelSkip();
        // splash is null when onCreate took the early exit.
        if (splash != null) {
            splash.destroy();
        }

    }


    private void postSkipDelayed() {
        // Fallback delay in milliseconds, after which MainActivity opens if no ad has been shown
        // yet.
        handler.postDelayed(skipRunnable, 1500);
    }

    private void cancelSkip() {
        handler.removeCallbacks(skipRunnable);
    }

    private void startSplash() {
        // The timer is posted before the ad load starts, so a slow or silent request still ends
        // after 1.5 s.
        postSkipDelayed();
        loadSplashAd();
    }


    private void goToMain() {
        cancelSkip();
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        finish();
    }

    private void skipToMainIfReady() {
        if (resumed) {
            goToMain();
        } else {
            resumed = true;
        }
    }


    private void loadSplashAd() {
        // The SDK is initialised before the Splash is built, on every ad load.
        LestoreAD.init(this);
        AnalyticsTracker.getInstance(this).trackEvent("GrabADData", "StartToGrab", "", 0);
        splash = new Splash(SplashActivity.this, adContainer, adPosId, new SplashListener() {
            @Override
            public void onSplashShowSuccess() {
                AppLogger.d(TAG, "onSplashShowSuccess :: ");
                adContainer.setVisibility(View.VISIBLE);
                // The fallback timer is cancelled so it does not cut off an ad that is on screen.
                cancelSkip();
                AnalyticsTracker.getInstance(SplashActivity.this).trackEvent("GrabADData", "GrabSucceeded", "", 0);
            }

            @Override
            public void onSplashRequestFailed(String failCode) {
                AppLogger.d(TAG, "onSplashRequestFailed :: code = " + failCode);
                goToMain();
                AnalyticsTracker.getInstance(SplashActivity.this).trackEvent("GrabADData", "GrabFailed", "", 0);
            }

            @Override
            public void onSplashDismiss() {
                AppLogger.d(TAG, "onSplashDismiss :: ");
                // Dismissal goes to main only while resumed. Otherwise it marks the flag, so the
                // coming onResume navigates instead.
                skipToMainIfReady();
                AnalyticsTracker.getInstance(SplashActivity.this).trackEvent("GrabADData", "SplashDismissed", "", 0);
            }

            @Override
            public void onSplashClick() {
                AppLogger.d(TAG, "onSplashClick :: ");
                AnalyticsTracker.getInstance(SplashActivity.this).trackEvent("GrabADData", "SplashClicked", "", 0);
            }
        });
    }

}
