package com.lenovo.lps.reaper.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;

/**
 * Whether phone identifiers (IMEI, IMSI) may be attached to events: only while the server keeps
 * the additional log items on and the app holds the phone-state permission.
 */
public final class PhoneInfoPolicy {

    private PhoneInfoPolicy() {
    }

    public static boolean canCollectPhoneIds() {
        Context context = ConfigManager.getInstance().getContext();
        if (context == null) {
            return false;
        }
        if (!com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage.getInstance().isReportEnabled()) {
            return false;
        }
        return context.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE")
                == PackageManager.PERMISSION_GRANTED;
    }
}
