package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.util.ByteUtils;
import com.lenovo.lps.reaper.sdk.util.Logger;

public class ServerIpConfig implements ConfigItem {
    private String[] serverIps = null;

    @Override
    public void reset() {
        this.serverIps = null;
    }

    public String[] getServerIps() {
        return this.serverIps;
    }

    @Override
    public void apply(String key, String value) {
        try {
            String[] split = value.split("\u0001");
            if (split != null && split.length > 0 && ByteUtils.isValid(split)) {
                this.serverIps = split;
                Logger.verbose("ServerIpConfig", "serverIps is ok!");
            }
        } catch (Exception e) {
            Logger.error("ServerIpConfig", "", e);
        }
    }

    @Override
    public boolean accepts(String key) {
        return "ServerIp".equals(key);
    }
}
