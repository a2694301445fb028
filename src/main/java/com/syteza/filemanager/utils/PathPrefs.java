package com.syteza.filemanager.utils;

import android.content.Context;

import com.syteza.filemanager.latest.util.LatestPrefs;

/**
 * The path the user was browsing, kept in the app's preferences. Empty when none was kept.
 */
public final class PathPrefs {

    private static final String KEY_PATH = "current_path";

    private PathPrefs() {
    }

    public static String getPath(Context context) {
        return LatestPrefs.getString2(context, KEY_PATH, "");
    }
}
