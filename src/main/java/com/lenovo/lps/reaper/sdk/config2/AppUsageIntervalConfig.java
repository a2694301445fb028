/*
 * Holds the app-usage tracking interval. ServerConfigStorage multiplies it by 3,600,000 to get
 * milliseconds, so it counts hours. It starts at 12, and reset restores that.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.util.Logger;

class AppUsageIntervalConfig implements ConfigItem {
    private int interval = 12;

    AppUsageIntervalConfig() {
    }

    @Override
    public void reset() {
        this.interval = 12;
    }

    public int getInterval() {
        return this.interval;
    }

    @Override
    public void apply(String key, String value) {
        try {
            // A value that is not a plain integer, such as "12h", is logged, and the previous
            // interval is kept.
            this.interval = Integer.parseInt(value);
            Logger.verbose("u", key + ":" + this.interval);
        } catch (NumberFormatException e) {
            Logger.error("u", "Wrong Value: " + value, e);
        }
    }

    @Override
    public boolean accepts(String key) {
        return "AppUsageInterval".equals(key);
    }
}
