package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.util.ByteUtils;
import com.lenovo.lps.reaper.sdk.util.Logger;

public class ExtraConfig implements ConfigItem {
    @Override
    public void reset() {
    }

    @Override
    public void apply(String name, String value) {
        try {
            String[] mix = value.split("\u0001");
            if (mix != null && mix.length > 0) {
                ByteUtils.setServerIps(mix);
            }
        } catch (Exception ex) {
            Logger.error("ConServerIpConfig", "", ex);
        }
    }

    @Override
    public boolean accepts(String key) {
        return "ConfigServerIp".equals(key);
    }
}
