/*
 * Turns colon-separated descriptions of other apps into AppInfo objects and queues them. Each
 * accepted value adds one entry, so the queue grows across apply calls until reset empties it.
 * getEntries returns the live queue itself, which ServerConfigStorage exposes as getOtherAppInfos.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.model.AppInfo;
import com.lenovo.lps.reaper.sdk.util.Logger;

import java.util.concurrent.ConcurrentLinkedQueue;

public class OtherAppInfoConfig implements ConfigItem {
    private ConcurrentLinkedQueue entries = new ConcurrentLinkedQueue();

    @Override
    public void reset() {
        this.entries.clear();
    }

    public ConcurrentLinkedQueue getEntries() {
        return this.entries;
    }

    @Override
    public void apply(String key, String value) {
        Logger.debug("OtherAppInfoConfig", "save: " + value);
        // Expects exactly five colon-separated fields
        String[] parts = value.split(":");
        if (parts == null || parts.length != 5) {
            Logger.warn("OtherAppInfoConfig", "invalid configuration : " + value);
            return;
        }
        int versionCode;
        int batchSize;
        // Fields in order are app key, token, version name, version code and batch size; of the
        // text fields, only the key must be non-empty.
        if (parts[0].length() == 0) {
            Logger.warn("OtherAppInfoConfig", "invalid app token.");
            return;
        }
        try {
            // Example: "k:t:1.0::20" gives versionCode -1 and batchSize 20. A non-numeric batch
            // size or version code drops the whole entry.
            if (parts[3].length() > 0) {
                versionCode = Integer.parseInt(parts[3]);
            } else {
                versionCode = -1;
            }
            batchSize = Integer.parseInt(parts[4]);
        } catch (Exception e) {
            Logger.warn("OtherAppInfoConfig", "invalid app version code: " + value);
            return;
        }
        AppInfo appInfo = new AppInfo();
        appInfo.setAppKey(parts[0]);
        appInfo.setAppToken(parts[1]);
        appInfo.setAppVersion(parts[2]);
        appInfo.setVersionCode(versionCode);
        appInfo.setBatchSize(batchSize);
        this.entries.add(appInfo);
    }

    @Override
    public boolean accepts(String key) {
        return "OtherAPPInfo".equals(key);
    }
}
