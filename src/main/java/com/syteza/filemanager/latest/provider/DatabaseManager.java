/*
 * Opens one writable SQLite database through the first helper it is given and hands that same
 * database to every later caller of the shared instance.
 */
package com.syteza.filemanager.latest.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * DataBase 获取类
 */
public class DatabaseManager {

    private SQLiteDatabase db = null;
    private static volatile DatabaseManager instance = null;

    private DatabaseManager(Context context, SQLiteOpenHelper helper) {
        db = helper.getWritableDatabase();
    }

    /**
     * Double-checked locking on the volatile field creates the instance once, so the helper passed
     * after the first successful call is ignored.
     */
    public static DatabaseManager getInstance(Context context,
            SQLiteOpenHelper helper) {
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                if (instance == null) {
                    instance = new DatabaseManager(context, helper);
                }
            }
        }
        return instance;
    }

    public SQLiteDatabase getWritableDatabase() {
        return db;
    }

}
