package com.lenovo.lps.reaper.sdk.db;

import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of the analytics database: knows its schema version and tables and opens sessions on it.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    /** Creates the tables of all DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        EventDao.createTable(db, ifNotExists);
        SessionDao.createTable(db, ifNotExists);
        AnalysisDao.createTable(db, ifNotExists);
    }

    /** Drops the tables of all DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        EventDao.dropTable(db, ifExists);
        SessionDao.dropTable(db, ifExists);
        AnalysisDao.dropTable(db, ifExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(EventDao.class);
        registerDaoClass(SessionDao.class);
        registerDaoClass(AnalysisDao.class);
    }

    @Override
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
