/*
 * Names the preference file and the two keys LatestUtils reads and writes.
 */
package com.syteza.filemanager.latest.util;

public interface Preferences {
    String PREF_FILE_NAME = "fm_latest";
    String PRE_KEY_LATEST_DAY_BEFORE = "latest_day_before";
    String PRE_KEY_LATEST_DEPTH_LIMIT = "latest_depth_limit";
}
