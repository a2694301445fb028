/*
 * Stand-in for the Lestore ad SDK (com.lestore.ad.sdk), which no registry serves. It shows no
 * ad: the listener is told at once that there is none, so the splash goes on.
 */
package com.lestore.ad.sdk;

import android.app.Activity;
import android.view.ViewGroup;

import com.lestore.ad.sdk.listener.SplashListener;

public class Splash {
    public static final String NO_AD = "no_ad";

    public Splash(Activity activity, ViewGroup container, String positionId, SplashListener listener) {
        if (listener != null) {
            listener.onSplashRequestFailed(NO_AD);
        }
    }

    public void destroy() {
    }
}
