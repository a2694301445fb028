package com.lenovo.lps.reaper.sdk.util;

/**
 * Largest number of send tasks queued in one round for each level, by send interval: up to 30
 * minutes, up to 4 hours, up to 16 hours, and anything else.
 */
public final class LevelThresholds {
    public static final int[] lv0Limits = {1, 2, 4, 2};
    public static final int[] lv1Limits = {1, 3, 6, 3};

    private LevelThresholds() {
    }
}
