/*
 * Stand-in for ActiveAndroid (com.activeandroid), which no registry serves: an UPDATE with its
 * SET part; an optional where limits the rows, execute() runs it.
 */
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Set {
    private final Class<? extends Model> table;
    private final String set;
    private final List<Object> args = new ArrayList<>();
    private String where;

    Set(Class<? extends Model> table, String set, Object[] setArgs) {
        this.table = table;
        this.set = set;
        if (setArgs != null) {
            args.addAll(Arrays.asList(setArgs));
        }
    }

    public Set where(String where, Object... whereArgs) {
        this.where = where;
        if (whereArgs != null) {
            args.addAll(Arrays.asList(whereArgs));
        }
        return this;
    }

    public void execute() {
        String sql = "UPDATE " + TableInfo.of(table).getName() + " SET " + set
                + (where != null ? " WHERE " + where : "");
        ActiveAndroid.getDatabase().execSQL(sql, args.toArray());
    }
}
