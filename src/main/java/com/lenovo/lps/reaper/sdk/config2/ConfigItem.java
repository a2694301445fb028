package com.lenovo.lps.reaper.sdk.config2;

/**
 * One server configuration setting: which keys it takes, how a value is applied and how it
 * returns to its default.
 */
interface ConfigItem {
    void reset();

    void apply(String key, String value);

    boolean accepts(String key);
}
