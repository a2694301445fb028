/*
 * Holds the HTTPS flag read through isUseHttps in ServerConfigStorage; it defaults to true, and
 * reset restores true.
 */
package com.lenovo.lps.reaper.sdk.config2;

public class UseHttpsConfig implements ConfigItem {
    private boolean useHttps = true;

    @Override
    public void reset() {
        this.useHttps = true;
    }

    public boolean getUseHttps() {
        return this.useHttps;
    }

    @Override
    public void apply(String key, String value) {
        try {
            // Any text other than "true", ignoring case, turns HTTPS off, so "yes" or "1" gives
            // false.
            this.useHttps = Boolean.parseBoolean(value);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean accepts(String key) {
        return "UseHttps".equals(key);
    }
}
