package com.lenovo.lps.reaper.sdk.db.storage;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;

import java.io.File;

/**
 * Context for the analytics database: each app key gets its own database file, named after the
 * database with the key appended ("lenovo_reaper.db" becomes "lenovo_reaper.db_KEY").
 */
public class DatabaseContext extends ContextWrapper {
    private String appKey;

    public DatabaseContext(Context base) {
        super(base);
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    @Override
    public File getDatabasePath(String name) {
        if (TextUtils.isEmpty(appKey) || name.indexOf(File.separatorChar) >= 0) {
            return super.getDatabasePath(name);
        }
        return super.getDatabasePath(name + "_" + appKey.replaceAll("[^0-9a-zA-Z.]", ""));
    }
}
