/*
 * Holds the server base URL, which starts from a fixed HTTPS default that reset restores.
 */
package com.lenovo.lps.reaper.sdk.config2;

import android.text.TextUtils;

import com.lenovo.lps.reaper.sdk.util.Logger;

public class ServerUrlConfig implements ConfigItem {
    private String serverUrl = "https://stats.example";

    @Override
    public void reset() {
        this.serverUrl = "https://stats.example";
    }

    public String getServerUrl() {
        return this.serverUrl;
    }

    @Override
    public void apply(String key, String value) {
        try {
            if (!TextUtils.isEmpty(value) && value.startsWith("https://")) {
                this.serverUrl = value;
            }
        } catch (Exception e) {
            Logger.error("ServerUrlConfig", "", e);
        }
    }

    @Override
    public boolean accepts(String key) {
        return "ServerUrl".equals(key);
    }
}
