package com.lenovo.lps.reaper.sdk.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.lenovo.lps.reaper.sdk.util.Logger;

/**
 * Waits for Wi-Fi to come on to read the MAC address that was not available at start, then stops
 * listening.
 */
class WifiStateReceiver extends BroadcastReceiver {
    private final DeviceIdentify deviceIdentify;

    WifiStateReceiver(DeviceIdentify deviceIdentify) {
        this.deviceIdentify = deviceIdentify;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
        if (state != WifiManager.WIFI_STATE_ENABLED) {
            return;
        }
        if (deviceIdentify.loadMacAddress()) {
            try {
                context.unregisterReceiver(this);
            } catch (IllegalArgumentException e) {
                Logger.debug("WifiStateReceiver", "already unregistered");
            }
        }
    }
}
