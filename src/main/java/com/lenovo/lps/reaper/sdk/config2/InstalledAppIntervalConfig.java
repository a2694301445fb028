/*
 * Holds the installed-app tracking interval in hours, which isTrackInstalledAppDue in
 * ServerConfigStorage reads. It defaults to 24, and reset restores that.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.util.Logger;

class InstalledAppIntervalConfig implements ConfigItem {
    private int interval = 24;

    InstalledAppIntervalConfig() {
    }

    @Override
    public void reset() {
        this.interval = 24;
    }

    public int getInterval() {
        return this.interval;
    }

    @Override
    public void apply(String key, String value) {
        try {
            // Text that does not parse, including an empty string, is logged and leaves the old
            // interval in place.
            this.interval = Integer.parseInt(value);
            Logger.verbose("v", key + ":" + this.interval);
        } catch (NumberFormatException e) {
            Logger.error("v", "Wrong Value: " + value, e);
        }
    }

    @Override
    public boolean accepts(String key) {
        return "InstalledAppInterval".equals(key);
    }
}
