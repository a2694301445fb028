package com.syteza.net.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.syteza.net.model.HttpProgress;

import java.util.List;

/**
 * Transfer progress rows keyed by tag; subclasses name the table.
 */
public abstract class AbsDao extends BaseDao<HttpProgress> {

    public AbsDao(SQLiteOpenHelper helper) {
        super(helper);
    }

    @Override
    public ContentValues toContentValues(HttpProgress progress) {
        return HttpProgress.buildContentValues(progress);
    }

    @Override
    public HttpProgress toEntity(Cursor cursor) {
        return HttpProgress.parseCursorToBean(cursor);
    }

    public HttpProgress get(String tag) {
        return queryOne(HttpProgress.TAG + "=?", new String[]{tag});
    }

    public List<HttpProgress> getAll() {
        return query(null, null, null, null, null, HttpProgress.DATE + " ASC", null);
    }

    public boolean update(ContentValues contentValues, String tag) {
        return update(contentValues, HttpProgress.TAG + "=?", new String[]{tag});
    }

    public boolean delete(String tag) {
        return delete(HttpProgress.TAG + "=?", new String[]{tag});
    }
}
