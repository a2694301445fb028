package com.syteza.filemanager.utils;

import android.content.Context;

import com.syteza.filemanager.utils.net.Networks;

import feature.FeatureFlags;

/**
 * App-wide conditions that are not tied to one screen.
 */
public final class AppUtils {

    private AppUtils() {
    }

    /**
     * A splash ad is requested only outside the CTA basic mode and while a network is available,
     * since the ad is fetched from the network.
     */
    public static boolean canShowSplashAd(Context context) {
        return !FeatureFlags.isSimpleMode() && Networks.isNetworkAvailable(context);
    }
}
