/*
 * Holds the refresh interval that shouldUpload in ServerConfigStorage compares against elapsed
 * minutes; the default is 360 minutes, or six hours, and reset restores it.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.util.Logger;

class UpdateIntervalConfig implements ConfigItem {
    private int interval = 360;

    UpdateIntervalConfig() {
    }

    @Override
    public void reset() {
        this.interval = 360;
    }

    public int getInterval() {
        return this.interval;
    }

    @Override
    public void apply(String key, String value) {
        try {
            // A value that is not a plain integer, such as "6h", is logged, and the previous
            // interval stays in force.
            this.interval = Integer.parseInt(value);
            Logger.verbose("w", key + ":" + this.interval);
        } catch (NumberFormatException e) {
            Logger.error("w", "Wrong Value: " + value, e);
        }
    }

    @Override
    public boolean accepts(String key) {
        return "UpdateInterval".equals(key);
    }
}
