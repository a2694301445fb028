/*
 * Holds an integer send type that stays -1 until a "SendType" value parses; reset returns it to
 * -1, and ServerConfigStorage reads it through getSendType.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.util.Logger;

public class SendTypeConfig implements ConfigItem {
    private int sendType = -1;

    @Override
    public void reset() {
        this.sendType = -1;
    }

    public int getSendType() {
        return this.sendType;
    }

    @Override
    public void apply(String key, String value) {
        try {
            // Text that does not parse leaves the previous value, so with comma-separated input
            // the last parsable piece wins.
            this.sendType = Integer.parseInt(value);
            Logger.verbose("SendTypeConfig", key + ":" + value);
        } catch (Exception e) {
            Logger.error("SendTypeConfig", e.getMessage(), e);
        }
    }

    @Override
    public boolean accepts(String key) {
        return "SendType".equals(key);
    }
}
