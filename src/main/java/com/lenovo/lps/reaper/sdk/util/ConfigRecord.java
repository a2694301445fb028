package com.lenovo.lps.reaper.sdk.util;

/**
 * Priority level of an event. LV0 events are sent first and flush the cache at once; the ordinal
 * indexes the per-level limits and storage regions.
 */
public enum ConfigRecord {
    LV0,
    LV1
}
