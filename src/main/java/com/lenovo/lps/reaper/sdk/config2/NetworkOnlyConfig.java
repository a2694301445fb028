/*
 * Holds a boolean flag, true by default and after reset, set from the "LocalUrl" key.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.util.Logger;

public class NetworkOnlyConfig implements ConfigItem {
    private boolean networkOnly = true;

    @Override
    public void reset() {
        networkOnly = true;
    }

    public boolean isNetworkOnly() {
        return networkOnly;
    }

    @Override
    public void apply(String name, String value) {
        try {
            // parseBoolean does not throw. Only "true", in any case, gives true, so any other
            // value, including null, sets the flag to false.
            boolean f = Boolean.parseBoolean(value);
            networkOnly = f;
        } catch (Exception ex) {
            Logger.error("LocalUrlConfig", "", ex);
        }
    }

    @Override
    public boolean accepts(String name) {
        return "LocalUrl".equals(name);
    }
}
