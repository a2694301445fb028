package com.lenovo.lps.reaper.sdk.net;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps the private "deviceid_default" preferences file.
 */
public class PrefsStore {
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;

    public PrefsStore(Context context) {
        init(context);
    }

    public String getString(String key, String defaultValue) {
        return this.prefs.getString(key, defaultValue);
    }

    public void putString(String k, String v) {
        this.editor.putString(k, v);
        // The one editor is reused for all writes, and commit() writes synchronously on every put.
        this.editor.commit();
    }

    private void init(Context context) {
        this.prefs = context.getSharedPreferences("deviceid_default", 0);
        this.editor = this.prefs.edit();
    }
}
