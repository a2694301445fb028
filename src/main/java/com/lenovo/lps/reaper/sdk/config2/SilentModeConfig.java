/*
 * Holds the boolean set by the "CanIp" key, which is false by default and after reset.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.util.Logger;

public class SilentModeConfig implements ConfigItem {
    private boolean canIp = false;

    @Override
    public void reset() {
        canIp = false;
    }

    public boolean isCanIp() {
        return canIp;
    }

    @Override
    public void apply(String key, String value) {
        try {
            // Only "true", in any case, turns it on. Other text or null gives false.
            boolean enable = Boolean.parseBoolean(value);
            canIp = enable;
        } catch (Exception ex) {
            Logger.error("CanIPConfig", "", ex);
        }
    }

    @Override
    public boolean accepts(String key) {
        return "CanIp".equals(key);
    }

}
