/*
 * Static wrappers around the private SharedPreferences file "fm_latest". Each getter returns the
 * stored value, or the caller's default when the key is absent. Each put opens its own editor and
 * commits synchronously, returning whether the write reached storage.
 */
package com.syteza.filemanager.latest.util;

import android.content.Context;
import android.content.SharedPreferences;

public class LatestPrefs {


    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("fm_latest", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean2(Context context, String key, boolean defValue) {
        SharedPreferences db = getPrefs(context);
        // SharedPreferences throws ClassCastException if the key holds a value of another type.
        return db.getBoolean(key, defValue);
    }

    public static int getInt2(Context context, String key, int defValue) {
        SharedPreferences db = getPrefs(context);
        return db.getInt(key, defValue);
    }

    public static String getString2(Context context, String key, String defValue) {
        SharedPreferences db = getPrefs(context);
        return db.getString(key, defValue);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        SharedPreferences db = getPrefs(context);
        SharedPreferences.Editor editor = db.edit();
        editor.putBoolean(key, value);
        // commit blocks the calling thread until the write is done and returns false if it failed,
        // unlike apply.
        return editor.commit();
    }

    public static boolean putInt(Context context, String key, int value) {
        SharedPreferences db = getPrefs(context);
        SharedPreferences.Editor editor = db.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    public static boolean putString(Context context, String key, String value) {
        SharedPreferences db = getPrefs(context);
        SharedPreferences.Editor editor = db.edit();
        editor.putString(key, value);
        return editor.commit();
    }
}
