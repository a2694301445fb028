/*
 * Stand-in for the Lestore ad SDK (com.lestore.ad.sdk), which no registry serves: the events of
 * a splash ad.
 */
package com.lestore.ad.sdk.listener;

public interface SplashListener {
    void onSplashShowSuccess();

    void onSplashRequestFailed(String failCode);

    void onSplashDismiss();

    void onSplashClick();
}
