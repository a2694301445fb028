/*
 * Opens and checks an SQLite database of three tables, loc_file, vector_file_mapping and
 * vector_file_mark, through Room's RoomOpenHelper. On first open it creates the tables and records
 * a schema identity hash. After a migration it compares each live table with the expected columns
 * and indices and reports the first mismatch. It also registers the tables for change tracking,
 * empties all of them in one transaction on request, and lazily builds one DAO per table. The DAOs
 * are shared per database instance under the instance's own lock.
 */
package com.syteza.filemanager.search.database.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.filedb.dao.LocFileDao;
import app.filedb.dao.LocFileDaoImpl;
import app.filedb.dao.VectorFileMappingDao;
import app.filedb.dao.VectorFileMappingRoomDao;
import app.filedb.dao.VectorFileMarkDao;
import app.filedb.dao.VectorFileMarkDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Concrete database class whose open helper, tracker and DAO getters are the only schema-specific
 * parts. Everything else comes from FileDataBase and Room.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FileDataBase_Impl extends FileDataBase {
    // Volatile is needed for the double-checked locking in the getters. It makes a DAO written
    // inside the lock visible to threads that read it without the lock.
    private volatile LocFileDao locFileDao;

    private volatile VectorFileMappingDao vectorFileMappingDao;

    private volatile VectorFileMarkDao vectorFileMarkDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Delegate(2) sets schema version 2. The first hash passed after the delegate must equal
        // the value written to room_master_table in createAllTables, or RoomOpenHelper rejects the
        // existing file when it is opened.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // The unique index on filePath allows only one loc_file row per path. An insert
                // with an existing path breaks the index unless the DAO's conflict handling
                // replaces or ignores the row.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `loc_file` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fileIndexId` INTEGER NOT NULL, `fileId` INTEGER NOT NULL, `filePath` TEXT NOT NULL, `fileName` TEXT NOT NULL, `geo_lat` REAL NOT NULL, `geo_lgt` REAL NOT NULL, `geo_alt` TEXT, `geo_addr` TEXT, `geo_addrp` TEXT, `geo_cou` TEXT, `geo_ci` TEXT, `geo_but1` TEXT, `geo_but2` TEXT, `geo_but3` TEXT, `transformed` INTEGER NOT NULL, `isDocumentFile` INTEGER NOT NULL, `extra1` TEXT, `extra2` TEXT, `geoInfo` TEXT)");
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_loc_file_filePath` ON `loc_file` (`filePath`)");
                // Uniqueness covers the pair (filePath, type). For example, path /a may have a row
                // of type 1 and another of type 2, but not two rows of type 1.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `vector_file_mapping` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fileId` INTEGER NOT NULL, `filePath` TEXT NOT NULL, `fileName` TEXT NOT NULL, `fileSize` INTEGER NOT NULL, `fileModifiedInMills` INTEGER NOT NULL, `isDocumentFile` INTEGER NOT NULL, `syncflag` INTEGER NOT NULL, `deviceId` TEXT, `type` INTEGER NOT NULL, `vectorized` INTEGER NOT NULL, `extra` TEXT, `extra2` TEXT, `part_id` INTEGER)");
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_vector_file_mapping_filePath_type` ON `vector_file_mapping` (`filePath`, `type`)");
                // As in loc_file, each filePath may appear in only one vector_file_mark row.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `vector_file_mark` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fileIndexId` INTEGER NOT NULL, `fileId` INTEGER NOT NULL, `filePath` TEXT NOT NULL, `fileName` TEXT NOT NULL, `fileSize` INTEGER NOT NULL, `fileModifiedInMills` INTEGER NOT NULL, `text_vector_supported` INTEGER NOT NULL, `text_vector_uploaded` INTEGER NOT NULL, `image_vector_supported` INTEGER NOT NULL, `image_vector_uploaded` INTEGER NOT NULL, `image_ocr_vector_supported` INTEGER NOT NULL, `image_ocr_vector_uploaded` INTEGER NOT NULL, `image_ocr_data` TEXT, `isDocumentFile` INTEGER NOT NULL, `geo_supported` INTEGER NOT NULL, `geo_info_uploaded` INTEGER NOT NULL)");
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_vector_file_mark_filePath` ON `vector_file_mark` (`filePath`)");
                // room_master_table holds a single row, id 42, whose identity_hash Room reads on
                // later opens. INSERT OR REPLACE keeps it at one row even if this runs twice.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '49511d8bf8d5e97e44ecbbd9e7148591')");
            }

            // Runs during destructive migration. The three tables are dropped first, and only then
            // are registered callbacks told through onDestructiveMigration.
            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `loc_file`");
                _db.execSQL("DROP TABLE IF EXISTS `vector_file_mapping`");
                _db.execSQL("DROP TABLE IF EXISTS `vector_file_mark`");
                // mCallbacks may be null when no callbacks were registered, so each loop here and
                // below checks it first.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            // RoomOpenHelper calls this after createAllTables, so callbacks see the finished empty
            // schema.
            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            // mDatabase is set before the invalidation tracker starts and before user callbacks
            // run. Both may use the database through this instance.
            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            // Drops Room's FTS content sync triggers before migrations run. With no FTS tables
            // here, there are none to remove.
            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            // Nothing extra is needed after migration; schema checking happens in
            // onValidateSchema.
            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            // Builds the expected TableInfo for each table in turn and reads the live one with
            // TableInfo.read. It returns on the first mismatch with both descriptions in the
            // message. RoomOpenHelper treats a false result after migration as a failure and
            // throws.
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // The capacity of 20 equals the number of loc_file columns in the CREATE
                // statement.
                final HashMap<String, TableInfo.Column> _columnsLocFile = new HashMap<String, TableInfo.Column>(20);
                // Column arguments are name, SQL type, not-null flag, position in the primary key
                // (1 here, 0 for non-key columns), default value and origin. A column added to the
                // entity must be changed here, in createAllTables and in a migration together.
                _columnsLocFile.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLocFile.put("fileIndexId", new TableInfo.Column("fileIndexId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLocFile.put("fileId", new TableInfo.Column("fileId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLocFile.put("filePath", new TableInfo.Column("filePath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLocFile.put("fileName", new TableInfo.Column("fileName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLocFile.put("geo_lat", new TableInfo.Column("geo_lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLocFile.put("geo_lgt", new TableInfo.Column("geo_lgt", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // Nullable columns use false for not-null, matching the TEXT columns without NOT
                // NULL above.
                _columnsLocFile.put("geo_alt", new TableInfo.Column("geo_alt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLocFile.put("geo_addr", new TableInfo.Column("geo_addr", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLocFile.put("geo_addrp", new TableInfo.Column("geo_addrp", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLocFile.put("geo_cou", new TableInfo.Column("geo_cou", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLocFile.put("geo_ci", new TableInfo.Column("geo_ci", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLocFile.put("geo_but1", new TableInfo.Column("geo_but1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLocFile.put("geo_but2", new TableInfo.Column("geo_but2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLocFile.put("geo_but3", new TableInfo.Column("geo_but3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLocFile.put("transformed", new TableInfo.Column("transformed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLocFile.put("isDocumentFile", new TableInfo.Column("isDocumentFile", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLocFile.put("extra1", new TableInfo.Column("extra1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLocFile.put("extra2", new TableInfo.Column("extra2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLocFile.put("geoInfo", new TableInfo.Column("geoInfo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysLocFile = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesLocFile = new HashSet<TableInfo.Index>(1);
                // The index name, its unique flag and its column list must match the CREATE UNIQUE
                // INDEX statement exactly for equals to succeed.
                _indicesLocFile.add(new TableInfo.Index("index_loc_file_filePath", true, Arrays.asList("filePath")));
                final TableInfo _infoLocFile = new TableInfo("loc_file", _columnsLocFile, _foreignKeysLocFile, _indicesLocFile);
                final TableInfo _existingLocFile = TableInfo.read(_db, "loc_file");
                // A difference in column type, nullability, key position or index makes the tables
                // unequal and stops validation here, before the next table is checked.
                if (!_infoLocFile.equals(_existingLocFile)) {
                    return new RoomOpenHelper.ValidationResult(false, "loc_file(com.syteza.filemanager.search.database.entities.LocFile).\n"
                            + " Expected:\n" + _infoLocFile + "\n"
                            + " Found:\n" + _existingLocFile);
                }
                // 14 columns, matching the vector_file_mapping CREATE statement.
                final HashMap<String, TableInfo.Column> _columnsVectorFileMapping = new HashMap<String, TableInfo.Column>(14);
                _columnsVectorFileMapping.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVectorFileMapping.put("fileId", new TableInfo.Column("fileId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVectorFileMapping.put("filePath", new TableInfo.Column("filePath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVectorFileMapping.put("fileName", new TableInfo.Column("fileName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVectorFileMapping.put("fileSize", new TableInfo.Column("fileSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVectorFileMapping.put("fileModifiedInMills", new TableInfo.Column("fileModifiedInMills", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVectorFileMapping.put("isDocumentFile", new TableInfo.Column("isDocumentFile", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVectorFileMapping.put("syncflag", new TableInfo.Column("syncflag", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVectorFileMapping.put("deviceId", new TableInfo.Column("deviceId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVectorFileMapping.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVectorFileMapping.put("vectorized", new TableInfo.Column("vectorized", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVectorFileMapping.put("extra", new TableInfo.Column("extra", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVectorFileMapping.put("extra2", new TableInfo.Column("extra2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // part_id is the only nullable INTEGER column in this table.
                _columnsVectorFileMapping.put("part_id", new TableInfo.Column("part_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysVectorFileMapping = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesVectorFileMapping = new HashSet<TableInfo.Index>(1);
                // The column order filePath then type must match the CREATE statement's order.
                _indicesVectorFileMapping.add(new TableInfo.Index("index_vector_file_mapping_filePath_type", true, Arrays.asList("filePath", "type")));
                final TableInfo _infoVectorFileMapping = new TableInfo("vector_file_mapping", _columnsVectorFileMapping, _foreignKeysVectorFileMapping, _indicesVectorFileMapping);
                final TableInfo _existingVectorFileMapping = TableInfo.read(_db, "vector_file_mapping");
                if (!_infoVectorFileMapping.equals(_existingVectorFileMapping)) {
                    return new RoomOpenHelper.ValidationResult(false, "vector_file_mapping(com.syteza.filemanager.search.database.entities.VectorFileMappingStruct).\n"
                            + " Expected:\n" + _infoVectorFileMapping + "\n"
                            + " Found:\n" + _existingVectorFileMapping);
                }
                // 17 columns, matching the vector_file_mark CREATE statement.
                final HashMap<String, TableInfo.Column> _columnsVectorFileMark = new HashMap<String, TableInfo.Column>(17);
                _columnsVectorFileMark.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVectorFileMark.put("fileIndexId", new TableInfo.Column("fileIndexId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVectorFileMark.put("fileId", new TableInfo.Column("fileId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVectorFileMark.put("filePath", new TableInfo.Column("filePath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVectorFileMark.put("fileName", new TableInfo.Column("fileName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVectorFileMark.put("fileSize", new TableInfo.Column("fileSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVectorFileMark.put("fileModifiedInMills", new TableInfo.Column("fileModifiedInMills", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVectorFileMark.put("text_vector_supported", new TableInfo.Column("text_vector_supported", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVectorFileMark.put("text_vector_uploaded", new TableInfo.Column("text_vector_uploaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVectorFileMark.put("image_vector_supported", new TableInfo.Column("image_vector_supported", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVectorFileMark.put("image_vector_uploaded", new TableInfo.Column("image_vector_uploaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVectorFileMark.put("image_ocr_vector_supported", new TableInfo.Column("image_ocr_vector_supported", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVectorFileMark.put("image_ocr_vector_uploaded", new TableInfo.Column("image_ocr_vector_uploaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVectorFileMark.put("image_ocr_data", new TableInfo.Column("image_ocr_data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVectorFileMark.put("isDocumentFile", new TableInfo.Column("isDocumentFile", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVectorFileMark.put("geo_supported", new TableInfo.Column("geo_supported", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVectorFileMark.put("geo_info_uploaded", new TableInfo.Column("geo_info_uploaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysVectorFileMark = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesVectorFileMark = new HashSet<TableInfo.Index>(1);
                _indicesVectorFileMark.add(new TableInfo.Index("index_vector_file_mark_filePath", true, Arrays.asList("filePath")));
                final TableInfo _infoVectorFileMark = new TableInfo("vector_file_mark", _columnsVectorFileMark, _foreignKeysVectorFileMark, _indicesVectorFileMark);
                final TableInfo _existingVectorFileMark = TableInfo.read(_db, "vector_file_mark");
                if (!_infoVectorFileMark.equals(_existingVectorFileMark)) {
                    return new RoomOpenHelper.ValidationResult(false, "vector_file_mark(com.syteza.filemanager.search.database.entities.VectorFileMark).\n"
                            + " Expected:\n" + _infoVectorFileMark + "\n"
                            + " Found:\n" + _existingVectorFileMark);
                }
                // All three tables matched, so no message is needed.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "49511d8bf8d5e97e44ecbbd9e7148591", "f087be48d99033d711668b7bdab82043");
        // The file name comes from the configuration. With a null name, SupportSQLiteOpenHelper
        // opens an in-memory database instead of a file.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // The factory comes from the configuration, so the SQLite implementation can be swapped
        // without touching this class.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    // The tracker watches the three tables by name. There are no FTS shadow tables or views, so
    // both maps stay empty.
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "loc_file","vector_file_mapping","vector_file_mark");
    }

    @Override
    public void clearAllTables() {
        // Throws if called on the main thread, because the deletes, checkpoint and VACUUM below
        // block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All three DELETEs share one transaction, so a failure partway leaves every table
            // unchanged.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `loc_file`");
            _db.execSQL("DELETE FROM `vector_file_mapping`");
            _db.execSQL("DELETE FROM `vector_file_mark`");
            super.setTransactionSuccessful();
        } finally {
            // endTransaction runs even if a DELETE throws. The checkpoint then writes the WAL back
            // to the main file, and the cursor from query is closed at once so it is not left
            // open.
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction. If the caller already held an outer
            // transaction, the space is not compacted here.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    // The fast path reads the volatile field without locking. The check repeated under the lock on
    // this stops two threads from each creating a LocFileDaoImpl. The other two getters follow the
    // same pattern.
    @Override
    public LocFileDao getFileIndexDao() {
        if (locFileDao != null) {
            return locFileDao;
        } else {
            synchronized(this) {
                if(locFileDao == null) {
                    locFileDao = new LocFileDaoImpl(this);
                }
                return locFileDao;
            }
        }
    }

    @Override
    public VectorFileMappingDao getVectorFileMappingDao() {
        if (vectorFileMappingDao != null) {
            return vectorFileMappingDao;
        } else {
            synchronized(this) {
                if(vectorFileMappingDao == null) {
                    vectorFileMappingDao = new VectorFileMappingRoomDao(this);
                }
                return vectorFileMappingDao;
            }
        }
    }

    @Override
    public VectorFileMarkDao getVectorFileMarkDao() {
        if (vectorFileMarkDao != null) {
            return vectorFileMarkDao;
        } else {
            synchronized(this) {
                if(vectorFileMarkDao == null) {
                    vectorFileMarkDao = new VectorFileMarkDaoImpl(this);
                }
                return vectorFileMarkDao;
            }
        }
    }
}
