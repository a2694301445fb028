/*
 * Stand-in for ActiveAndroid (com.activeandroid), which no registry serves: the base class of a
 * stored object. Its fields marked @Column are one row of the class's table; the row id is kept
 * here.
 */
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;

public abstract class Model {
    private Long mId = null;

    public Model() {
    }

    final void setId(long id) {
        mId = id;
    }

    /**
     * Inserts the object, or updates its row when it has one; returns the row id, or -1 when the
     * database refused it.
     */
    public final long save() {
        TableInfo info = TableInfo.of(getClass());
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        if (mId == null) {
            long id = db.insert(info.getName(), null, info.toValues(this));
            if (id != -1) {
                mId = id;
            }
            return id;
        }
        db.update(info.getName(), info.toValues(this), TableInfo.ID + "=?", new String[]{mId.toString()});
        return mId;
    }

    public static void delete(Class<? extends Model> type, long id) {
        TableInfo info = TableInfo.of(type);
        ActiveAndroid.getDatabase().delete(info.getName(), TableInfo.ID + "=?", new String[]{String.valueOf(id)});
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return obj != null && obj.getClass() == getClass() && mId != null && mId.equals(((Model) obj).mId);
    }

    @Override
    public int hashCode() {
        return mId != null ? mId.hashCode() : System.identityHashCode(this);
    }
}
