/*
 * Stand-in for ActiveAndroid (com.activeandroid), which no registry serves: the FROM part of a
 * Select or Delete with its where, order, limit and offset; the values of the where go in as
 * parameters.
 */
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class From {
    private final Class<? extends Model> table;
    private final boolean delete;
    private String where;
    private final List<Object> args = new ArrayList<>();
    private String orderBy;
    private Integer limit;
    private Integer offset;

    From(Class<? extends Model> table, boolean delete) {
        this.table = table;
        this.delete = delete;
    }

    public From where(String where, Object... whereArgs) {
        this.where = where;
        args.clear();
        if (whereArgs != null) {
            args.addAll(Arrays.asList(whereArgs));
        }
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        this.limit = limit;
        return this;
    }

    public From offset(int offset) {
        this.offset = offset;
        return this;
    }

    /**
     * Runs the query: the matching rows of a Select, or an empty list after a Delete.
     */
    public <T extends Model> List<T> execute() {
        TableInfo info = TableInfo.of(table);
        if (delete) {
            ActiveAndroid.getDatabase().execSQL("DELETE FROM " + info.getName() + whereSql(), args.toArray());
            return Collections.emptyList();
        }
        List<T> result = new ArrayList<>();
        try (Cursor cursor = ActiveAndroid.getDatabase().rawQuery("SELECT * FROM " + info.getName() + tailSql(), stringArgs())) {
            while (cursor.moveToNext()) {
                result.add(info.<T>load(cursor));
            }
        }
        return result;
    }

    /**
     * The first matching row, or null.
     */
    public <T extends Model> T executeSingle() {
        Integer oldLimit = limit;
        limit = 1;
        List<T> rows = execute();
        limit = oldLimit;
        return rows.isEmpty() ? null : rows.get(0);
    }

    public int count() {
        TableInfo info = TableInfo.of(table);
        try (Cursor cursor = ActiveAndroid.getDatabase().rawQuery("SELECT COUNT(*) FROM " + info.getName() + whereSql(), stringArgs())) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    private String whereSql() {
        return where != null ? " WHERE " + where : "";
    }

    private String tailSql() {
        StringBuilder sql = new StringBuilder(whereSql());
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (limit != null || offset != null) {
            sql.append(" LIMIT ").append(limit != null ? limit : -1);
        }
        if (offset != null) {
            sql.append(" OFFSET ").append(offset);
        }
        return sql.toString();
    }

    private String[] stringArgs() {
        String[] out = new String[args.size()];
        for (int i = 0; i < out.length; i++) {
            Object a = args.get(i);
            if (a instanceof Boolean) {
                out[i] = (Boolean) a ? "1" : "0";
            } else {
                out[i] = a == null ? null : a.toString();
            }
        }
        return out;
    }
}
