/*
 * Keeps an interval in milliseconds, 30000 by default, set from the "AddSessionInterval" key,
 * whose value is given in seconds.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.util.Logger;

class MaxRecordsConfig implements ConfigItem {
    private int sessionInterval = 30000;

    @Override
    public void reset() {
        sessionInterval = 30000; // 30s
    }

    public int getSessionInterval() {
        return sessionInterval;
    }

    @Override
    public void apply(String name, String value) {
        try {
            // The value is in seconds, so "45" becomes 45000. A parse failure keeps the old
            // interval.
            int n = Integer.parseInt(value) * 1000;
            sessionInterval = n;
            Logger.verbose("", name + ":" + n);
        } catch (NumberFormatException ex) {
            Logger.error("", "Wrong Value: " + value, ex);
        }
    }

    @Override
    public boolean accepts(String key) {
        return "AddSessionInterval".equals(key);
    }
}
