/*
 * Stand-in for ActiveAndroid (com.activeandroid), which no registry serves: a small SQLite
 * object mapper with only what this app calls. initialize opens the database (name from the
 * manifest meta-data AA_DB_NAME, else "Application.db"); tables are created on first use of each
 * Model class.
 */
package com.activeandroid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.util.Log;

public final class ActiveAndroid {
    private static final String TAG = "ActiveAndroid";
    private static SQLiteOpenHelper sHelper;
    private static boolean sLogging;

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Context context, boolean loggingEnabled) {
        if (sHelper != null) {
            return;
        }
        sLogging = loggingEnabled;
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String name = "Application.db";
        int version = 1;
        try {
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null) {
                name = meta.getString("AA_DB_NAME", name);
                version = meta.getInt("AA_DB_VERSION", version);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        sHelper = new SQLiteOpenHelper(app, name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        log("initialized " + name);
    }

    public static SQLiteDatabase getDatabase() {
        if (sHelper == null) {
            throw new IllegalStateException("ActiveAndroid.initialize was not called");
        }
        return sHelper.getWritableDatabase();
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }

    static void log(String message) {
        if (sLogging) {
            Log.d(TAG, message);
        }
    }
}
