package com.syteza.net.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syteza.net.utils.NetLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of one table as entities. Every call opens the database through the helper and is
 * serialized on this DAO, since transfers write from several threads.
 */
public abstract class BaseDao<T> {

    protected final SQLiteOpenHelper helper;

    public BaseDao(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    public abstract String getTableName();

    public abstract ContentValues toContentValues(T t);

    public abstract T toEntity(Cursor cursor);

    protected final SQLiteDatabase openReader() {
        return helper.getReadableDatabase();
    }

    protected final SQLiteDatabase openWriter() {
        return helper.getWritableDatabase();
    }

    public synchronized boolean insert(T t) {
        if (t == null) return false;
        try {
            return openWriter().insert(getTableName(), null, toContentValues(t)) != -1;
        } catch (Exception e) {
            NetLogger.printStackTrace(e);
            return false;
        }
    }

    /**
     * Inserts the row, or replaces the row with the same primary key.
     */
    public synchronized boolean replace(T t) {
        if (t == null) return false;
        try {
            return openWriter().replace(getTableName(), null, toContentValues(t)) != -1;
        } catch (Exception e) {
            NetLogger.printStackTrace(e);
            return false;
        }
    }

    public synchronized boolean update(ContentValues contentValues, String whereClause, String[] whereArgs) {
        try {
            return openWriter().update(getTableName(), contentValues, whereClause, whereArgs) > 0;
        } catch (Exception e) {
            NetLogger.printStackTrace(e);
            return false;
        }
    }

    public synchronized boolean delete(String whereClause, String[] whereArgs) {
        try {
            return openWriter().delete(getTableName(), whereClause, whereArgs) > 0;
        } catch (Exception e) {
            NetLogger.printStackTrace(e);
            return false;
        }
    }

    public synchronized boolean deleteAll() {
        return delete(null, null);
    }

    public List<T> queryAll() {
        return query(null, null);
    }

    public List<T> query(String selection, String[] selectionArgs) {
        return query(null, selection, selectionArgs, null, null, null, null);
    }

    public synchronized List<T> query(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        List<T> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = openReader().query(getTableName(), columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            while (cursor.moveToNext()) {
                T t = toEntity(cursor);
                if (t != null) list.add(t);
            }
        } catch (Exception e) {
            NetLogger.printStackTrace(e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return list;
    }

    public T queryOne(String selection, String[] selectionArgs) {
        List<T> list = query(null, selection, selectionArgs, null, null, null, "1");
        return list.isEmpty() ? null : list.get(0);
    }
}
