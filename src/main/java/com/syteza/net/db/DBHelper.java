package com.syteza.net.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syteza.net.OkHttpFacade;
import com.syteza.net.cookie.SerializableCookie;
import com.syteza.net.model.HttpProgress;

/**
 * The library's database: one table of download progress, one of upload progress and one of
 * cookies.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DB_CACHE_NAME = "okhttp_facade.db";
    private static final int DB_CACHE_VERSION = 1;

    static final String TABLE_DOWNLOAD = "download";
    static final String TABLE_UPLOAD = "upload";
    static final String TABLE_COOKIE = "cookie";

    public DBHelper() {
        this(OkHttpFacade.getInstance().getContext());
    }

    public DBHelper(Context context) {
        super(context, DB_CACHE_NAME, null, DB_CACHE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(progressTable(TABLE_DOWNLOAD));
        db.execSQL(progressTable(TABLE_UPLOAD));
        db.execSQL("CREATE TABLE " + TABLE_COOKIE + " ("
                + SerializableCookie.HOST + " VARCHAR, "
                + SerializableCookie.NAME + " VARCHAR, "
                + SerializableCookie.DOMAIN + " VARCHAR, "
                + SerializableCookie.COOKIE + " BLOB, "
                + "PRIMARY KEY(" + SerializableCookie.HOST + ", " + SerializableCookie.NAME + ", " + SerializableCookie.DOMAIN + "))");
    }

    private static String progressTable(String name) {
        return "CREATE TABLE " + name + " ("
                + HttpProgress.TAG + " VARCHAR PRIMARY KEY NOT NULL, "
                + HttpProgress.URL + " VARCHAR, "
                + HttpProgress.FOLDER + " VARCHAR, "
                + HttpProgress.FILE_PATH + " VARCHAR, "
                + HttpProgress.FILE_NAME + " VARCHAR, "
                + HttpProgress.FRACTION + " VARCHAR, "
                + HttpProgress.TOTAL_SIZE + " INTEGER, "
                + HttpProgress.CURRENT_SIZE + " INTEGER, "
                + HttpProgress.STATUS + " INTEGER, "
                + HttpProgress.PRIORITY + " INTEGER, "
                + HttpProgress.DATE + " INTEGER, "
                + HttpProgress.REQUEST + " BLOB, "
                + HttpProgress.EXTRA1 + " BLOB, "
                + HttpProgress.EXTRA2 + " BLOB, "
                + HttpProgress.EXTRA3 + " BLOB)";
    }

    /**
     * The tables hold transfer state only, so an upgrade starts them afresh.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOWNLOAD);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_UPLOAD);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_COOKIE);
        onCreate(db);
    }
}
