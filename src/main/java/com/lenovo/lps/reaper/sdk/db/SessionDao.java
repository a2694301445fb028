/*
 * Maps Session objects to and from the SQLite table 'session' through greenDAO, using six INTEGER
 * columns keyed by ID. The Properties ordinals fix each column's index. bindValues writes entity
 * fields to statement positions ordinal + 1, and the readEntity methods read them back from the
 * cursor at offset + ordinal. After an insert, updateKeyAfterInsert stores the new row id on the
 * entity. A null field is left unbound and so stored as SQL NULL, while reading turns any NULL
 * column into 0.
 */
package com.lenovo.lps.reaper.sdk.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table <b>session</b>.
 */
public class SessionDao extends AbstractDao<Session, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "session";

    /**
     * Properties of entity Session, in column order.
     */
    public static class Properties {
        /**
         * The first Property argument is the column index used by the read and bind methods. The
         * true flag marks Id as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property SessionId = new Property(1, Integer.class, "sessionId", false, "SESSION_ID");
        public final static Property FirstView = new Property(2, Long.class, "firstView", false, "FIRST_VIEW");
        public final static Property PreviousView = new Property(3, Long.class, "previousView", false, "PREVIOUS_VIEW");
        public final static Property CurrentView = new Property(4, Long.class, "currentView", false, "CURRENT_VIEW");
        public final static Property Visits = new Property(5, Integer.class, "visits", false, "VISITS");
    }

    public SessionDao(DaoConfig config) {
        super(config);
    }
    
    public SessionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With IF NOT EXISTS, calling this on a database that already has the table does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because ID is declared INTEGER PRIMARY KEY, SQLite treats it as the rowid, so an insert
        // without an id gets a fresh one.
        db.execSQL("CREATE TABLE " + constraint + "'session' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'SESSION_ID' INTEGER," + // 1: sessionId
                "'FIRST_VIEW' INTEGER," + // 2: firstView
                "'PREVIOUS_VIEW' INTEGER," + // 3: previousView
                "'CURRENT_VIEW' INTEGER," + // 4: currentView
                "'VISITS' INTEGER);"); // 5: visits
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'session'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Session entity) {
        // Null fields are skipped rather than bound. Without clearing, a reused statement would
        // keep the previous entity's value in those positions instead of NULL.
        stmt.clearBindings();
 
        // Bind positions are 1-based, one above the Properties ordinal: sessionId has ordinal 1
        // and binds at position 2.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer sessionId = entity.getSessionId();
        if (sessionId != null) {
            stmt.bindLong(2, sessionId);
        }
 
        Long firstView = entity.getFirstView();
        if (firstView != null) {
            stmt.bindLong(3, firstView);
        }
 
        Long previousView = entity.getPreviousView();
        if (previousView != null) {
            stmt.bindLong(4, previousView);
        }
 
        Long currentView = entity.getCurrentView();
        if (currentView != null) {
            stmt.bindLong(5, currentView);
        }
 
        Integer visits = entity.getVisits();
        if (visits != null) {
            stmt.bindLong(6, visits);
        }
    }

    /**
     * Same column mapping for greenDAO's statement wrapper. Any change to columns must be made in
     * both bindValues methods.
     */
    @Override
    protected void bindValues(DatabaseStatement stmt, Session entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Integer sessionId = entity.getSessionId();
        if (sessionId != null) {
            stmt.bindLong(2, sessionId);
        }
        Long firstView = entity.getFirstView();
        if (firstView != null) {
            stmt.bindLong(3, firstView);
        }
        Long previousView = entity.getPreviousView();
        if (previousView != null) {
            stmt.bindLong(4, previousView);
        }
        Long currentView = entity.getCurrentView();
        if (currentView != null) {
            stmt.bindLong(5, currentView);
        }
        Integer visits = entity.getVisits();
        if (visits != null) {
            stmt.bindLong(6, visits);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in the first selected column. The offset lets the cursor carry other
        // columns before this entity's.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Session readEntity(Cursor cursor, int offset) {
        // A NULL column becomes 0, so an entity saved with a null field reads back as 0. Unlike
        // readKey, a NULL id also reads back as 0.
        Session entity = new Session( //
            cursor.isNull(offset + 0) ? 0 : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? 0 : cursor.getInt(offset + 1), // sessionId
            cursor.isNull(offset + 2) ? 0 : cursor.getLong(offset + 2), // firstView
            cursor.isNull(offset + 3) ? 0 : cursor.getLong(offset + 3), // previousView
            cursor.isNull(offset + 4) ? 0 : cursor.getLong(offset + 4), // currentView
            cursor.isNull(offset + 5) ? 0 : cursor.getInt(offset + 5) // visits
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Session entity, int offset) {
        // Refills an existing entity in place, using the same column order and NULL-to-0 rule as
        // the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? 0 : cursor.getLong(offset + 0));
        entity.setSessionId(cursor.isNull(offset + 1) ? 0 : cursor.getInt(offset + 1));
        entity.setFirstView(cursor.isNull(offset + 2) ? 0 : cursor.getLong(offset + 2));
        entity.setPreviousView(cursor.isNull(offset + 3) ? 0 : cursor.getLong(offset + 3));
        entity.setCurrentView(cursor.isNull(offset + 4) ? 0 : cursor.getLong(offset + 4));
        entity.setVisits(cursor.isNull(offset + 5) ? 0 : cursor.getInt(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Session entity, long rowId) {
        // The rowId from the insert is the ID value, since ID aliases the rowid.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Session entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean hasKey(Session entity) {
        // A null id means the entity has no key yet, for example before its first insert.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Allows greenDAO to update stored rows by their ID key.
        return true;
    }
    
}
