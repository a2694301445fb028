/*
 * Stores and queries rows of the loc_file table through a Room database. Each row holds two file
 * ids, a path and a name, two latitude/longitude doubles, a set of nullable text columns, a
 * transformed integer and a document flag. Writes go through one insert-or-replace adapter, a
 * delete-by-id adapter, an update-by-id adapter or a shared delete statement, and each write runs
 * in its own transaction. Reads take a pooled RoomSQLiteQuery, map the cursor into LocFile
 * objects, path strings or a count, and release both the cursor and the query in a finally block.
 * The only state is the database handle and the adapters and statements built once in the
 * constructor and reused by later calls.
 */
package app.filedb.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.syteza.filemanager.search.database.entities.LocFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements LocFileDao. Three things must stay in step by hand: the 20-column order in the insert
 * and update SQL, the positional indexes 1 to 20 in both bind methods, and the column names looked
 * up in each read. Adding or renaming a column means changing all three, or binds land in the
 * wrong column and reads throw.
 */
public final class LocFileDaoImpl implements LocFileDao {
    /**
     * Database that every adapter, shared statement, transaction and query in this class runs
     * against. It is handed in once and never replaced.
     */
    private final RoomDatabase __db;

    /**
     * Writes whole LocFile rows with INSERT OR REPLACE, so a row that conflicts on a key is
     * replaced rather than raising an error. Both insertOne and the list insert use it.
     */
    private final EntityInsertionAdapter<LocFile> __insertionAdapterOfLocFile;

    /**
     * Deletes rows by the id column only. Every other field of the LocFile passed in is ignored
     * when matching.
     */
    private final EntityDeletionOrUpdateAdapter<LocFile> __deletionAdapterOfLocFile;

    /**
     * Rewrites every column of the row whose id equals the entity's id. Both updateOne and the
     * list update use it.
     */
    private final EntityDeletionOrUpdateAdapter<LocFile> __updateAdapterOfLocFile;

    /**
     * Prepared delete keyed on the id column. Contrast it with the fileId-keyed statement below,
     * which deleteLocFileById uses.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteById;

    /**
     * Prepared delete keyed on the fileId column, not the id column. deleteLocFileById acquires
     * this one.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteByFileId;

    /**
     * Prepared delete keyed on an exact, case-sensitive equality with filePath.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteByFilePath;

    /**
     * Prepared delete with no WHERE clause, so executing it empties the whole table.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * Prepared delete for rows whose document flag is exactly 1.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteDocumentFiles;

    /**
     * Prepared delete for rows whose document flag is exactly 0.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteNonDocumentFiles;

    /**
     * Only builds the adapters and shared statements; it runs no SQL itself. Each anonymous
     * subclass supplies its SQL through createQuery and, for the entity adapters, maps LocFile
     * getters to positional parameters in bind.
     */
    public LocFileDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfLocFile = new EntityInsertionAdapter<LocFile>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) sends an id of 0 to SQLite as NULL rather than as a literal key 0,
                // so a new LocFile with its id left at 0 is not written under key 0. A nonzero id
                // that already exists is overwritten because of OR REPLACE.
                return "INSERT OR REPLACE INTO `loc_file` (`id`,`fileIndexId`,`fileId`,`filePath`,`fileName`,`geo_lat`,`geo_lgt`,`geo_alt`,`geo_addr`,`geo_addrp`,`geo_cou`,`geo_ci`,`geo_but1`,`geo_but2`,`geo_but3`,`transformed`,`isDocumentFile`,`extra1`,`extra2`,`geoInfo`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LocFile value) {
                // Parameter positions follow the column list above: id 1, fileIndexId 2, fileId 3,
                // and so on up to geoInfo 20.
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getFileIndexId());
                stmt.bindLong(3, value.getFileId());
                // Android's bindString rejects a null value, so every nullable String is checked
                // first and bound with bindNull when absent. The stored column then holds SQL NULL
                // and reads back as null.
                if (value.getFilePath() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getFilePath());
                }
                if (value.getFileName() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getFileName());
                }
                // Latitude and longitude come from primitive doubles with no null branch, so a
                // LocFile without coordinates still stores whatever numeric value its getters
                // return.
                stmt.bindDouble(6, value.getGeo_lat());
                stmt.bindDouble(7, value.getGeo_lgt());
                if (value.getGeo_alt() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getGeo_alt());
                }
                if (value.getGeo_addr() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getGeo_addr());
                }
                if (value.getGeo_addrp() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getGeo_addrp());
                }
                if (value.getGeo_cou() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getGeo_cou());
                }
                if (value.getGeo_ci() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getGeo_ci());
                }
                if (value.getGeo_but1() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getGeo_but1());
                }
                if (value.getGeo_but2() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getGeo_but2());
                }
                if (value.getGeo_but3() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getGeo_but3());
                }
                // transformed is stored as an integer. findUntransformedLocFiles and
                // countUntransformedLocFiles later test it for exactly 0.
                stmt.bindLong(16, value.getTransformed());
                // The boolean is written as 1 or 0. These are the only two values the
                // isDocumentFile = 1 and isDocumentFile = 0 filters in the deletes and finds
                // recognise.
                final int _tmp = value.isDocumentFile() ? 1 : 0;
                stmt.bindLong(17, _tmp);
                if (value.getExtra1() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getExtra1());
                }
                if (value.getExtra2() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.getExtra2());
                }
                if (value.getGeoInfo() == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, value.getGeoInfo());
                }
            }
        };
        this.__deletionAdapterOfLocFile = new EntityDeletionOrUpdateAdapter<LocFile>(__db) {
            @Override
            public String createQuery() {
                // Matches on id alone. An entity whose id is in no row deletes nothing and raises
                // no error.
                return "DELETE FROM `loc_file` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LocFile value) {
                // Only the id is bound, because the DELETE has a single parameter.
                stmt.bindLong(1, value.getId());
            }
        };
        this.__updateAdapterOfLocFile = new EntityDeletionOrUpdateAdapter<LocFile>(__db) {
            @Override
            public String createQuery() {
                // id appears both in SET and in WHERE. The row is located by its current id and
                // written back with the same id. OR REPLACE lets a unique-constraint conflict
                // during the update remove the conflicting row instead of failing.
                return "UPDATE OR REPLACE `loc_file` SET `id` = ?,`fileIndexId` = ?,`fileId` = ?,`filePath` = ?,`fileName` = ?,`geo_lat` = ?,`geo_lgt` = ?,`geo_alt` = ?,`geo_addr` = ?,`geo_addrp` = ?,`geo_cou` = ?,`geo_ci` = ?,`geo_but1` = ?,`geo_but2` = ?,`geo_but3` = ?,`transformed` = ?,`isDocumentFile` = ?,`extra1` = ?,`extra2` = ?,`geoInfo` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LocFile value) {
                // Positions 1 to 20 mirror the insert binding exactly, including the null checks
                // for every String column.
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getFileIndexId());
                stmt.bindLong(3, value.getFileId());
                if (value.getFilePath() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getFilePath());
                }
                if (value.getFileName() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getFileName());
                }
                stmt.bindDouble(6, value.getGeo_lat());
                stmt.bindDouble(7, value.getGeo_lgt());
                if (value.getGeo_alt() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getGeo_alt());
                }
                if (value.getGeo_addr() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getGeo_addr());
                }
                if (value.getGeo_addrp() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getGeo_addrp());
                }
                if (value.getGeo_cou() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getGeo_cou());
                }
                if (value.getGeo_ci() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getGeo_ci());
                }
                if (value.getGeo_but1() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getGeo_but1());
                }
                if (value.getGeo_but2() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getGeo_but2());
                }
                if (value.getGeo_but3() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getGeo_but3());
                }
                stmt.bindLong(16, value.getTransformed());
                // The same 1/0 encoding as on insert, so an updated row stays visible to the same
                // document-flag filters.
                final int _tmp = value.isDocumentFile() ? 1 : 0;
                stmt.bindLong(17, _tmp);
                if (value.getExtra1() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getExtra1());
                }
                if (value.getExtra2() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.getExtra2());
                }
                if (value.getGeoInfo() == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, value.getGeoInfo());
                }
                // Position 21 feeds the WHERE clause with the same value bound at position 1, so
                // an update never moves a row to another id. A LocFile whose id matches no row
                // updates nothing.
                stmt.bindLong(21, value.getId());
            }
        };
        this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Keyed on the primary id column, unlike the fileId-based statement used by
                // deleteLocFileById.
                final String _query = "DELETE FROM loc_file WHERE id = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteByFileId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM loc_file WHERE fileId = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteByFilePath = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Exact match with =, unlike the LIKE substring matching used by the path-finding
                // queries further down.
                final String _query = "DELETE FROM loc_file WHERE filePath = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM loc_file";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteDocumentFiles = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Selects the same rows that findDocumentLocFiles returns.
                final String _query = "DELETE FROM loc_file WHERE isDocumentFile = 1";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteNonDocumentFiles = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Selects the same rows that findMediaLocFiles returns.
                final String _query = "DELETE FROM loc_file WHERE isDocumentFile = 0";
                return _query;
            }
        };
    }

    /**
     * Inserts or replaces one row. The insert runs inside an explicit transaction so it commits as
     * a unit.
     */
    @Override
    public void insertOne(final LocFile file) {
        // Throws when called from inside a suspending (coroutine-based) transaction. Every method
        // in this class begins with this check, so they must be called from ordinary blocking
        // code.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // If the insert throws, setTransactionSuccessful is skipped, and endTransaction in the
            // finally block rolls the work back.
            __insertionAdapterOfLocFile.insert(file);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insert(final List<? extends LocFile> fileList) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfLocFile.insert(fileList);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Rewrites the row whose id equals file's id. The row count that handle returns is discarded,
     * so a missing row goes unnoticed by the caller.
     */
    @Override
    public void updateOne(final LocFile file) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __updateAdapterOfLocFile.handle(file);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Updates each element by its id inside one shared transaction, so one failure undoes the
     * updates already made in this call.
     */
    @Override
    public void update(final List<? extends LocFile> fileList) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __updateAdapterOfLocFile.handleMultiple(fileList);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Deletes each element's row by id inside one transaction. Elements whose id matches no row
     * are skipped silently.
     */
    @Override
    public void delete(final List<? extends LocFile> fileList) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __deletionAdapterOfLocFile.handleMultiple(fileList);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int deleteLocFileById(final long fileId) {
        __db.assertNotSuspendingTransaction();
        // The shared statement is acquired and bound before the transaction opens. It is released
        // only after endTransaction in the finally block, so a failed execute still returns it for
        // reuse.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByFileId.acquire();
        _stmt.bindLong(1, fileId);
        __db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteByFileId.release(_stmt);
        }
    }

    @Override
    public int deleteByFilePath(final String filePath) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByFilePath.acquire();
        // A null path is bound as NULL. In SQL, filePath = NULL is never true, so a null argument
        // deletes no rows and the method returns 0.
        if (filePath == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, filePath);
        }
        __db.beginTransaction();
        try {
            // executeUpdateDelete reports the number of rows the DELETE removed, and that count is
            // the method's result.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteByFilePath.release(_stmt);
        }
    }

    @Override
    public void deleteMediaLocFiles() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteNonDocumentFiles.acquire();
        __db.beginTransaction();
        try {
            // The count is ignored, but the statement still runs inside the transaction and
            // commits only if it does not throw.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteNonDocumentFiles.release(_stmt);
        }
    }

    @Override
    public void deleteDocumentFiles() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDocumentFiles.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteDocumentFiles.release(_stmt);
        }
    }

    @Override
    public LocFile findLocFileById(final long fileId) {
        final String _sql = "SELECT * FROM loc_file WHERE fileId = ?";
        // Takes a pooled query object sized for one argument. It must be released in the finally
        // block, or the pool slot is not returned.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, fileId);
        __db.assertNotSuspendingTransaction();
        // The false argument returns the live cursor instead of a copied one. No
        // CancellationSignal is passed, so the read cannot be cancelled once started.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are resolved once by name, before any row is read. If the table
            // lacks a named column, the lookup throws and no object is built.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfFileIndexId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIndexId");
            final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
            final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
            final int _cursorIndexOfGeoLat = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_lat");
            final int _cursorIndexOfGeoLgt = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_lgt");
            final int _cursorIndexOfGeoAlt = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_alt");
            final int _cursorIndexOfGeoAddr = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_addr");
            final int _cursorIndexOfGeoAddrp = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_addrp");
            final int _cursorIndexOfGeoCou = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_cou");
            final int _cursorIndexOfGeoCi = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_ci");
            final int _cursorIndexOfGeoBut1 = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_but1");
            final int _cursorIndexOfGeoBut2 = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_but2");
            final int _cursorIndexOfGeoBut3 = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_but3");
            final int _cursorIndexOfTransformed = CursorUtil.getColumnIndexOrThrow(_cursor, "transformed");
            final int _cursorIndexOfIsDocumentFile = CursorUtil.getColumnIndexOrThrow(_cursor, "isDocumentFile");
            final int _cursorIndexOfExtra1 = CursorUtil.getColumnIndexOrThrow(_cursor, "extra1");
            final int _cursorIndexOfExtra2 = CursorUtil.getColumnIndexOrThrow(_cursor, "extra2");
            final int _cursorIndexOfGeoInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "geoInfo");
            final LocFile _result;
            // moveToFirst returns false on an empty result, which is the only path to a null
            // return.
            if (_cursor.moveToFirst()) {
                _result = new LocFile();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _result.setId(_tmpId);
                final long _tmpFileIndexId;
                _tmpFileIndexId = _cursor.getLong(_cursorIndexOfFileIndexId);
                _result.setFileIndexId(_tmpFileIndexId);
                final long _tmpFileId;
                _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
                _result.setFileId(_tmpFileId);
                final String _tmpFilePath;
                // getString yields null for an SQL NULL, matching the bindNull used on write, so
                // nullable text columns round-trip as null.
                _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
                _result.setFilePath(_tmpFilePath);
                final String _tmpFileName;
                _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
                _result.setFileName(_tmpFileName);
                final double _tmpGeoLat;
                _tmpGeoLat = _cursor.getDouble(_cursorIndexOfGeoLat);
                _result.setGeo_lat(_tmpGeoLat);
                final double _tmpGeoLgt;
                _tmpGeoLgt = _cursor.getDouble(_cursorIndexOfGeoLgt);
                _result.setGeo_lgt(_tmpGeoLgt);
                final String _tmpGeoAlt;
                _tmpGeoAlt = _cursor.getString(_cursorIndexOfGeoAlt);
                _result.setGeo_alt(_tmpGeoAlt);
                final String _tmpGeoAddr;
                _tmpGeoAddr = _cursor.getString(_cursorIndexOfGeoAddr);
                _result.setGeo_addr(_tmpGeoAddr);
                final String _tmpGeoAddrp;
                _tmpGeoAddrp = _cursor.getString(_cursorIndexOfGeoAddrp);
                _result.setGeo_addrp(_tmpGeoAddrp);
                final String _tmpGeoCou;
                _tmpGeoCou = _cursor.getString(_cursorIndexOfGeoCou);
                _result.setGeo_cou(_tmpGeoCou);
                final String _tmpGeoCi;
                _tmpGeoCi = _cursor.getString(_cursorIndexOfGeoCi);
                _result.setGeo_ci(_tmpGeoCi);
                final String _tmpGeoBut1;
                _tmpGeoBut1 = _cursor.getString(_cursorIndexOfGeoBut1);
                _result.setGeo_but1(_tmpGeoBut1);
                final String _tmpGeoBut2;
                _tmpGeoBut2 = _cursor.getString(_cursorIndexOfGeoBut2);
                _result.setGeo_but2(_tmpGeoBut2);
                final String _tmpGeoBut3;
                _tmpGeoBut3 = _cursor.getString(_cursorIndexOfGeoBut3);
                _result.setGeo_but3(_tmpGeoBut3);
                final int _tmpTransformed;
                _tmpTransformed = _cursor.getInt(_cursorIndexOfTransformed);
                _result.setTransformed(_tmpTransformed);
                final boolean _tmpIsDocumentFile;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsDocumentFile);
                // Any nonzero stored value reads as true. Rows written by this class hold only 0
                // or 1, which is what the = 0 and = 1 filters compare against.
                _tmpIsDocumentFile = _tmp != 0;
                _result.setDocumentFile(_tmpIsDocumentFile);
                final String _tmpExtra1;
                _tmpExtra1 = _cursor.getString(_cursorIndexOfExtra1);
                _result.setExtra1(_tmpExtra1);
                final String _tmpExtra2;
                _tmpExtra2 = _cursor.getString(_cursorIndexOfExtra2);
                _result.setExtra2(_tmpExtra2);
                final String _tmpGeoInfo;
                _tmpGeoInfo = _cursor.getString(_cursorIndexOfGeoInfo);
                _result.setGeoInfo(_tmpGeoInfo);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed before the pooled query is released. Neither may be used after
            // this point.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<LocFile> findMediaLocFiles() {
        final String _sql = "SELECT * FROM loc_file WHERE isDocumentFile = 0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfFileIndexId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIndexId");
            final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
            final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
            final int _cursorIndexOfGeoLat = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_lat");
            final int _cursorIndexOfGeoLgt = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_lgt");
            final int _cursorIndexOfGeoAlt = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_alt");
            final int _cursorIndexOfGeoAddr = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_addr");
            final int _cursorIndexOfGeoAddrp = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_addrp");
            final int _cursorIndexOfGeoCou = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_cou");
            final int _cursorIndexOfGeoCi = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_ci");
            final int _cursorIndexOfGeoBut1 = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_but1");
            final int _cursorIndexOfGeoBut2 = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_but2");
            final int _cursorIndexOfGeoBut3 = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_but3");
            final int _cursorIndexOfTransformed = CursorUtil.getColumnIndexOrThrow(_cursor, "transformed");
            final int _cursorIndexOfIsDocumentFile = CursorUtil.getColumnIndexOrThrow(_cursor, "isDocumentFile");
            final int _cursorIndexOfExtra1 = CursorUtil.getColumnIndexOrThrow(_cursor, "extra1");
            final int _cursorIndexOfExtra2 = CursorUtil.getColumnIndexOrThrow(_cursor, "extra2");
            final int _cursorIndexOfGeoInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "geoInfo");
            // The list is pre-sized to the cursor's row count, so filling it never triggers a
            // resize.
            final List<LocFile> _result = new ArrayList<LocFile>(_cursor.getCount());
            // A fresh cursor sits before the first row, so moveToNext visits each row once and the
            // loop ends when it returns false.
            while (_cursor.moveToNext()) {
                final LocFile _item;
                _item = new LocFile();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final long _tmpFileIndexId;
                _tmpFileIndexId = _cursor.getLong(_cursorIndexOfFileIndexId);
                _item.setFileIndexId(_tmpFileIndexId);
                final long _tmpFileId;
                _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
                _item.setFileId(_tmpFileId);
                final String _tmpFilePath;
                _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
                _item.setFilePath(_tmpFilePath);
                final String _tmpFileName;
                _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
                _item.setFileName(_tmpFileName);
                final double _tmpGeoLat;
                _tmpGeoLat = _cursor.getDouble(_cursorIndexOfGeoLat);
                _item.setGeo_lat(_tmpGeoLat);
                final double _tmpGeoLgt;
                _tmpGeoLgt = _cursor.getDouble(_cursorIndexOfGeoLgt);
                _item.setGeo_lgt(_tmpGeoLgt);
                final String _tmpGeoAlt;
                _tmpGeoAlt = _cursor.getString(_cursorIndexOfGeoAlt);
                _item.setGeo_alt(_tmpGeoAlt);
                final String _tmpGeoAddr;
                _tmpGeoAddr = _cursor.getString(_cursorIndexOfGeoAddr);
                _item.setGeo_addr(_tmpGeoAddr);
                final String _tmpGeoAddrp;
                _tmpGeoAddrp = _cursor.getString(_cursorIndexOfGeoAddrp);
                _item.setGeo_addrp(_tmpGeoAddrp);
                final String _tmpGeoCou;
                _tmpGeoCou = _cursor.getString(_cursorIndexOfGeoCou);
                _item.setGeo_cou(_tmpGeoCou);
                final String _tmpGeoCi;
                _tmpGeoCi = _cursor.getString(_cursorIndexOfGeoCi);
                _item.setGeo_ci(_tmpGeoCi);
                final String _tmpGeoBut1;
                _tmpGeoBut1 = _cursor.getString(_cursorIndexOfGeoBut1);
                _item.setGeo_but1(_tmpGeoBut1);
                final String _tmpGeoBut2;
                _tmpGeoBut2 = _cursor.getString(_cursorIndexOfGeoBut2);
                _item.setGeo_but2(_tmpGeoBut2);
                final String _tmpGeoBut3;
                _tmpGeoBut3 = _cursor.getString(_cursorIndexOfGeoBut3);
                _item.setGeo_but3(_tmpGeoBut3);
                final int _tmpTransformed;
                _tmpTransformed = _cursor.getInt(_cursorIndexOfTransformed);
                _item.setTransformed(_tmpTransformed);
                final boolean _tmpIsDocumentFile;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsDocumentFile);
                // Same nonzero-means-true decoding as in the single-row lookup.
                _tmpIsDocumentFile = _tmp != 0;
                _item.setDocumentFile(_tmpIsDocumentFile);
                final String _tmpExtra1;
                _tmpExtra1 = _cursor.getString(_cursorIndexOfExtra1);
                _item.setExtra1(_tmpExtra1);
                final String _tmpExtra2;
                _tmpExtra2 = _cursor.getString(_cursorIndexOfExtra2);
                _item.setExtra2(_tmpExtra2);
                final String _tmpGeoInfo;
                _tmpGeoInfo = _cursor.getString(_cursorIndexOfGeoInfo);
                _item.setGeoInfo(_tmpGeoInfo);
                // Each row gets its own new LocFile. No instance is shared between list elements.
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<LocFile> findDocumentLocFiles() {
        final String _sql = "SELECT * FROM loc_file WHERE isDocumentFile = 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfFileIndexId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIndexId");
            final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
            final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
            final int _cursorIndexOfGeoLat = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_lat");
            final int _cursorIndexOfGeoLgt = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_lgt");
            final int _cursorIndexOfGeoAlt = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_alt");
            final int _cursorIndexOfGeoAddr = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_addr");
            final int _cursorIndexOfGeoAddrp = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_addrp");
            final int _cursorIndexOfGeoCou = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_cou");
            final int _cursorIndexOfGeoCi = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_ci");
            final int _cursorIndexOfGeoBut1 = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_but1");
            final int _cursorIndexOfGeoBut2 = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_but2");
            final int _cursorIndexOfGeoBut3 = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_but3");
            final int _cursorIndexOfTransformed = CursorUtil.getColumnIndexOrThrow(_cursor, "transformed");
            final int _cursorIndexOfIsDocumentFile = CursorUtil.getColumnIndexOrThrow(_cursor, "isDocumentFile");
            final int _cursorIndexOfExtra1 = CursorUtil.getColumnIndexOrThrow(_cursor, "extra1");
            final int _cursorIndexOfExtra2 = CursorUtil.getColumnIndexOrThrow(_cursor, "extra2");
            final int _cursorIndexOfGeoInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "geoInfo");
            final List<LocFile> _result = new ArrayList<LocFile>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final LocFile _item;
                _item = new LocFile();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final long _tmpFileIndexId;
                _tmpFileIndexId = _cursor.getLong(_cursorIndexOfFileIndexId);
                _item.setFileIndexId(_tmpFileIndexId);
                final long _tmpFileId;
                _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
                _item.setFileId(_tmpFileId);
                final String _tmpFilePath;
                _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
                _item.setFilePath(_tmpFilePath);
                final String _tmpFileName;
                _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
                _item.setFileName(_tmpFileName);
                final double _tmpGeoLat;
                _tmpGeoLat = _cursor.getDouble(_cursorIndexOfGeoLat);
                _item.setGeo_lat(_tmpGeoLat);
                final double _tmpGeoLgt;
                _tmpGeoLgt = _cursor.getDouble(_cursorIndexOfGeoLgt);
                _item.setGeo_lgt(_tmpGeoLgt);
                final String _tmpGeoAlt;
                _tmpGeoAlt = _cursor.getString(_cursorIndexOfGeoAlt);
                _item.setGeo_alt(_tmpGeoAlt);
                final String _tmpGeoAddr;
                _tmpGeoAddr = _cursor.getString(_cursorIndexOfGeoAddr);
                _item.setGeo_addr(_tmpGeoAddr);
                final String _tmpGeoAddrp;
                _tmpGeoAddrp = _cursor.getString(_cursorIndexOfGeoAddrp);
                _item.setGeo_addrp(_tmpGeoAddrp);
                final String _tmpGeoCou;
                _tmpGeoCou = _cursor.getString(_cursorIndexOfGeoCou);
                _item.setGeo_cou(_tmpGeoCou);
                final String _tmpGeoCi;
                _tmpGeoCi = _cursor.getString(_cursorIndexOfGeoCi);
                _item.setGeo_ci(_tmpGeoCi);
                final String _tmpGeoBut1;
                _tmpGeoBut1 = _cursor.getString(_cursorIndexOfGeoBut1);
                _item.setGeo_but1(_tmpGeoBut1);
                final String _tmpGeoBut2;
                _tmpGeoBut2 = _cursor.getString(_cursorIndexOfGeoBut2);
                _item.setGeo_but2(_tmpGeoBut2);
                final String _tmpGeoBut3;
                _tmpGeoBut3 = _cursor.getString(_cursorIndexOfGeoBut3);
                _item.setGeo_but3(_tmpGeoBut3);
                final int _tmpTransformed;
                _tmpTransformed = _cursor.getInt(_cursorIndexOfTransformed);
                _item.setTransformed(_tmpTransformed);
                final boolean _tmpIsDocumentFile;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsDocumentFile);
                _tmpIsDocumentFile = _tmp != 0;
                _item.setDocumentFile(_tmpIsDocumentFile);
                final String _tmpExtra1;
                _tmpExtra1 = _cursor.getString(_cursorIndexOfExtra1);
                _item.setExtra1(_tmpExtra1);
                final String _tmpExtra2;
                _tmpExtra2 = _cursor.getString(_cursorIndexOfExtra2);
                _item.setExtra2(_tmpExtra2);
                final String _tmpGeoInfo;
                _tmpGeoInfo = _cursor.getString(_cursorIndexOfGeoInfo);
                _item.setGeoInfo(_tmpGeoInfo);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<LocFile> findUntransformedLocFiles() {
        final String _sql = "SELECT * FROM loc_file WHERE transformed = 0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfFileIndexId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIndexId");
            final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
            final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
            final int _cursorIndexOfGeoLat = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_lat");
            final int _cursorIndexOfGeoLgt = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_lgt");
            final int _cursorIndexOfGeoAlt = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_alt");
            final int _cursorIndexOfGeoAddr = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_addr");
            final int _cursorIndexOfGeoAddrp = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_addrp");
            final int _cursorIndexOfGeoCou = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_cou");
            final int _cursorIndexOfGeoCi = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_ci");
            final int _cursorIndexOfGeoBut1 = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_but1");
            final int _cursorIndexOfGeoBut2 = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_but2");
            final int _cursorIndexOfGeoBut3 = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_but3");
            final int _cursorIndexOfTransformed = CursorUtil.getColumnIndexOrThrow(_cursor, "transformed");
            final int _cursorIndexOfIsDocumentFile = CursorUtil.getColumnIndexOrThrow(_cursor, "isDocumentFile");
            final int _cursorIndexOfExtra1 = CursorUtil.getColumnIndexOrThrow(_cursor, "extra1");
            final int _cursorIndexOfExtra2 = CursorUtil.getColumnIndexOrThrow(_cursor, "extra2");
            final int _cursorIndexOfGeoInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "geoInfo");
            final List<LocFile> _result = new ArrayList<LocFile>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final LocFile _item;
                _item = new LocFile();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final long _tmpFileIndexId;
                _tmpFileIndexId = _cursor.getLong(_cursorIndexOfFileIndexId);
                _item.setFileIndexId(_tmpFileIndexId);
                final long _tmpFileId;
                _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
                _item.setFileId(_tmpFileId);
                final String _tmpFilePath;
                _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
                _item.setFilePath(_tmpFilePath);
                final String _tmpFileName;
                _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
                _item.setFileName(_tmpFileName);
                final double _tmpGeoLat;
                _tmpGeoLat = _cursor.getDouble(_cursorIndexOfGeoLat);
                _item.setGeo_lat(_tmpGeoLat);
                final double _tmpGeoLgt;
                _tmpGeoLgt = _cursor.getDouble(_cursorIndexOfGeoLgt);
                _item.setGeo_lgt(_tmpGeoLgt);
                final String _tmpGeoAlt;
                _tmpGeoAlt = _cursor.getString(_cursorIndexOfGeoAlt);
                _item.setGeo_alt(_tmpGeoAlt);
                final String _tmpGeoAddr;
                _tmpGeoAddr = _cursor.getString(_cursorIndexOfGeoAddr);
                _item.setGeo_addr(_tmpGeoAddr);
                final String _tmpGeoAddrp;
                _tmpGeoAddrp = _cursor.getString(_cursorIndexOfGeoAddrp);
                _item.setGeo_addrp(_tmpGeoAddrp);
                final String _tmpGeoCou;
                _tmpGeoCou = _cursor.getString(_cursorIndexOfGeoCou);
                _item.setGeo_cou(_tmpGeoCou);
                final String _tmpGeoCi;
                _tmpGeoCi = _cursor.getString(_cursorIndexOfGeoCi);
                _item.setGeo_ci(_tmpGeoCi);
                final String _tmpGeoBut1;
                _tmpGeoBut1 = _cursor.getString(_cursorIndexOfGeoBut1);
                _item.setGeo_but1(_tmpGeoBut1);
                final String _tmpGeoBut2;
                _tmpGeoBut2 = _cursor.getString(_cursorIndexOfGeoBut2);
                _item.setGeo_but2(_tmpGeoBut2);
                final String _tmpGeoBut3;
                _tmpGeoBut3 = _cursor.getString(_cursorIndexOfGeoBut3);
                _item.setGeo_but3(_tmpGeoBut3);
                final int _tmpTransformed;
                _tmpTransformed = _cursor.getInt(_cursorIndexOfTransformed);
                _item.setTransformed(_tmpTransformed);
                final boolean _tmpIsDocumentFile;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsDocumentFile);
                _tmpIsDocumentFile = _tmp != 0;
                _item.setDocumentFile(_tmpIsDocumentFile);
                final String _tmpExtra1;
                _tmpExtra1 = _cursor.getString(_cursorIndexOfExtra1);
                _item.setExtra1(_tmpExtra1);
                final String _tmpExtra2;
                _tmpExtra2 = _cursor.getString(_cursorIndexOfExtra2);
                _item.setExtra2(_tmpExtra2);
                final String _tmpGeoInfo;
                _tmpGeoInfo = _cursor.getString(_cursorIndexOfGeoInfo);
                _item.setGeoInfo(_tmpGeoInfo);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int countUntransformedLocFiles() {
        final String _sql = "SELECT COUNT(*) FROM loc_file WHERE transformed = 0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            // COUNT(*) always yields one row, even for an empty table. The 0 fallback only covers
            // a cursor with no rows.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<String> findMediaFilePathsByAddress(final String address) {
        // Concatenating '%' on both sides of the bound value builds the pattern in SQL, so the
        // caller passes the raw text without wildcards.
        final String _sql = "SELECT filePath FROM loc_file WHERE geo_addr LIKE '%' || ? || '%' AND isDocumentFile = 0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null address makes the concatenated pattern NULL, so LIKE matches nothing and the list
        // comes back empty. A row whose geo_addr is NULL never matches either.
        if (address == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, address);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final String _item;
                // Column 0 is the only selected column, filePath. A row with a NULL path adds a
                // null element to the list.
                _item = _cursor.getString(0);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<String> findDocumentFilePathsByAddress(final String address) {
        final String _sql = "SELECT filePath FROM loc_file WHERE geo_addr LIKE '%' || ? || '%' AND isDocumentFile = 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (address == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, address);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final String _item;
                _item = _cursor.getString(0);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<String> findMediaFilePathsByAddressAndPath(final String address, final String path) {
        final String _sql = "SELECT filePath FROM loc_file WHERE geo_addr LIKE '%' || ? || '%' AND filePath LIKE '%' || ? || '%' AND isDocumentFile = 0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (address == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, address);
        }
        // The second parameter is the path pattern, in the order the placeholders appear in the
        // SQL.
        _argIndex = 2;
        if (path == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, path);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final String _item;
                _item = _cursor.getString(0);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<String> findDocumentFilePathsByAddressAndPath(final String address,
            final String path) {
        // Same two-substring filter as the media variant, but over rows whose document flag is 1.
        final String _sql = "SELECT filePath FROM loc_file WHERE geo_addr LIKE '%' || ? || '%' AND filePath LIKE '%' || ? || '%' AND isDocumentFile = 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (address == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, address);
        }
        _argIndex = 2;
        if (path == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, path);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            // One filePath string per matching row, in the order the cursor returns them. The
            // query has no ORDER BY, so that order is not specified.
            while (_cursor.moveToNext()) {
                final String _item;
                _item = _cursor.getString(0);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
