package com.lenovo.lps.reaper.sdk.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.lenovo.lps.reaper.sdk.util.Logger;

/**
 * The manifest switch lenovo:isAllEventsPriority; when set, every event is sent at the first
 * priority level.
 */
class FlagConfig {
    private boolean enabled;

    public void initialize(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            enabled = ai.metaData != null && ai.metaData.getBoolean("lenovo:isAllEventsPriority", false);
            if (enabled) {
                Logger.info("config: isAllEventsPriority=true");
            }
        } catch (Exception e) {
            Logger.error("FlagConfig", e.getMessage(), e);
            enabled = false;
        }
    }

    public boolean isEnabled() {
        return enabled;
    }
}
