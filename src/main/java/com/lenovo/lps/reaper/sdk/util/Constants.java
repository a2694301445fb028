package com.lenovo.lps.reaper.sdk.util;

public final class Constants {
    /**
     * Priority of an event that no server rule names: level 1, the ordinary level.
     */
    public static final int DEFAULT_LEVEL = 1;

    private Constants() {
    }
}
