package com.lenovo.lps.reaper.sdk.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table <b>analysis</b>.
 */
public class AnalysisDao extends AbstractDao<Analysis, String> {

    public static final String TABLENAME = "analysis";

    /**
     * Properties of entity Analysis, in column order.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property StartTime = new Property(1, long.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(2, long.class, "endTime", false, "END_TIME");
        public final static Property Count = new Property(3, int.class, "count", false, "COUNT");
        public final static Property NetworkType = new Property(4, int.class, "networkType", false, "NETWORK_TYPE");
        public final static Property Rssi = new Property(5, String.class, "rssi", false, "RSSI");
        public final static Property Bytes = new Property(6, long.class, "bytes", false, "BYTES");
        public final static Property Status = new Property(7, int.class, "status", false, "STATUS");
    }

    public AnalysisDao(DaoConfig config) {
        super(config);
    }

    public AnalysisDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'analysis' (" +
                "'ID' TEXT PRIMARY KEY NOT NULL ," +
                "'START_TIME' INTEGER NOT NULL ," +
                "'END_TIME' INTEGER NOT NULL ," +
                "'COUNT' INTEGER NOT NULL ," +
                "'NETWORK_TYPE' INTEGER NOT NULL ," +
                "'RSSI' TEXT," +
                "'BYTES' INTEGER NOT NULL ," +
                "'STATUS' INTEGER NOT NULL );");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'analysis'");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, Analysis entity) {
        stmt.clearBindings();
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        stmt.bindLong(2, entity.getStartTime());
        stmt.bindLong(3, entity.getEndTime());
        stmt.bindLong(4, entity.getCount());
        stmt.bindLong(5, entity.getNetworkType());
        String rssi = entity.getRssi();
        if (rssi != null) {
            stmt.bindString(6, rssi);
        }
        stmt.bindLong(7, entity.getBytes());
        stmt.bindLong(8, entity.getStatus());
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Analysis entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getString(offset);
    }

    @Override
    public Analysis readEntity(Cursor cursor, int offset) {
        return new Analysis(
                cursor.isNull(offset) ? null : cursor.getString(offset),
                cursor.getLong(offset + 1),
                cursor.getLong(offset + 2),
                cursor.getInt(offset + 3),
                cursor.getInt(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
                cursor.getLong(offset + 6),
                cursor.getInt(offset + 7));
    }

    @Override
    public void readEntity(Cursor cursor, Analysis entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getString(offset));
        entity.setStartTime(cursor.getLong(offset + 1));
        entity.setEndTime(cursor.getLong(offset + 2));
        entity.setCount(cursor.getInt(offset + 3));
        entity.setNetworkType(cursor.getInt(offset + 4));
        entity.setRssi(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBytes(cursor.getLong(offset + 6));
        entity.setStatus(cursor.getInt(offset + 7));
    }

    @Override
    protected String updateKeyAfterInsert(Analysis entity, long rowId) {
        return entity.getId();
    }

    @Override
    public String getKey(Analysis entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean hasKey(Analysis entity) {
        return entity.getId() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
