package com.lenovo.lps.reaper.sdk.util;

import java.lang.reflect.Method;

/**
 * Reads system properties through the hidden platform class.
 */
public final class SystemProperties {

    private SystemProperties() {
    }

    /**
     * The property's value, or def when it is unset, empty or cannot be read.
     */
    public static String get(String key, String def) {
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method get = cls.getMethod("get", String.class);
            String value = (String) get.invoke(null, key);
            return value == null || value.length() == 0 ? def : value;
        } catch (Exception e) {
            Logger.debug("SystemProperties", "get " + key + " failed: " + e.getMessage());
            return def;
        }
    }
}
