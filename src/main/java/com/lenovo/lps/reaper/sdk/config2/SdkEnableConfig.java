/*
 * Holds the flag behind isSdkEnabled in ServerConfigStorage; it starts true, and reset restores
 * true.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.util.Logger;

class SdkEnableConfig implements ConfigItem {
    private boolean enabled = true;

    SdkEnableConfig() {
    }

    @Override
    public void reset() {
        this.enabled = true;
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    @Override
    public void apply(String key, String value) {
        try {
            // parseBoolean yields true only for "true" in any letter case, so a value like "1" or
            // "yes" turns the SDK off.
            this.enabled = Boolean.parseBoolean(value);
            Logger.verbose("p", key + ":" + this.enabled);
        } catch (Exception e) {
            Logger.error("p", e.getMessage(), e);
        }
    }

    @Override
    public boolean accepts(String key) {
        return "SDKEnable".equals(key);
    }
}
