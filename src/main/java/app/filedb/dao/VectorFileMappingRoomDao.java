/*
 * Implements the VectorFileMappingDao interface with Room for the vector_file_mapping table, where
 * each row is mapped to or from a VectorFileMappingStruct. Writes go through three entity
 * adapters: insert-or-replace of whole rows, delete by id, and update-or-replace by id. There are
 * also prepared shared statements for fixed bulk deletes, and each write runs inside its own
 * database transaction. Reads build a RoomSQLiteQuery, run it through DBUtil.query, copy every
 * column of each cursor row into a fresh struct, and close the cursor and release the query in a
 * finally block. countUnvectorizedFlow does not return a count directly; it returns a Flow that
 * reruns the count whenever the table changes.
 */
package app.filedb.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.syteza.filemanager.search.database.entities.VectorFileMappingStruct;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

/**
 * VectorFileMappingDao 的 Room 实现。
 */
public final class VectorFileMappingRoomDao implements VectorFileMappingDao {
    /**
     * The single Room database that every adapter, shared statement and query in this class runs
     * against. Transactions are begun and ended on it, so all writes made through this DAO share
     * its connection rules.
     */
    private final RoomDatabase database;

    /**
     * Writes a whole row with INSERT OR REPLACE, so a row that clashes on a key is replaced rather
     * than raising a constraint error. It is used by insertOne and insert.
     */
    private final EntityInsertionAdapter<VectorFileMappingStruct> insertAdapter;

    /**
     * Deletes by primary key only: the bind step reads just getId, so every other field of the
     * passed struct is ignored when matching rows.
     */
    private final EntityDeletionOrUpdateAdapter<VectorFileMappingStruct> deleteAdapter;

    /**
     * Rewrites every column of the row whose id matches the struct's id. OR REPLACE means a
     * uniqueness clash caused by the new values removes the conflicting row instead of failing.
     */
    private final EntityDeletionOrUpdateAdapter<VectorFileMappingStruct> updateAdapter;

    /**
     * Reusable compiled DELETE that takes one parameter, the id. It goes through acquire and
     * release like the other shared statements, so each caller must return it in a finally block.
     */
    private final SharedSQLiteStatement deleteByIdStatement;

    /**
     * Reusable DELETE keyed on fileId rather than id. Because fileId is not the primary key, one
     * execution can remove several rows that share the same file id.
     */
    private final SharedSQLiteStatement deleteByFileIdStatement;

    /**
     * Reusable parameterless DELETE with no WHERE clause; running it empties the whole
     * vector_file_mapping table.
     */
    private final SharedSQLiteStatement deleteAllStatement;

    /**
     * Reusable DELETE that removes every row whose vectorized column is exactly 1. Rows holding
     * any other value, including 0 and values above 1, are kept.
     */
    private final SharedSQLiteStatement deleteVectorizedStatement;

    /**
     * Reusable DELETE for rows stored with isDocumentFile = 1. The insert and update binds write
     * that flag only as 1 or 0, so it matches every row saved as a document file.
     */
    private final SharedSQLiteStatement deleteDocumentStatement;

    /**
     * Reusable DELETE for rows stored with isDocumentFile = 0. Together with the document-file
     * statement, it splits the table cleanly by that flag when the flag was written through this
     * class.
     */
    private final SharedSQLiteStatement deleteNonDocumentStatement;

    /**
     * Builds each adapter and shared statement once, all bound to the same database. The SQL text
     * of each one comes only from its createQuery override, which Room calls when it compiles the
     * statement. The column order in those strings must stay in step with the bind indexes below.
     */
    public VectorFileMappingRoomDao(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertAdapter = new EntityInsertionAdapter<VectorFileMappingStruct>(roomDatabase) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns a bound id of 0 into NULL; if id is an integer primary key,
                // SQLite then picks the key itself. Any other id is written as given. For example,
                // id 0 becomes NULL and gets a fresh key, while id 7 is stored as 7 and, because
                // of OR REPLACE, overwrites any existing row 7.
                return "INSERT OR REPLACE INTO `vector_file_mapping` (`id`,`fileId`,`filePath`,`fileName`,`fileSize`,`fileModifiedInMills`,`isDocumentFile`,`syncflag`,`deviceId`,`type`,`vectorized`,`extra`,`extra2`,`part_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, VectorFileMappingStruct value) {
                // Parameter indexes follow the column list in createQuery, from 1 for id up to 14
                // for part_id. Reordering either side without the other shifts every value into
                // the wrong column.
                statement.bindLong(1, value.getId());
                statement.bindLong(2, value.getFileId());
                // filePath can be null, so SQL NULL is bound explicitly in that case instead of
                // passing a null string to bindString.
                if (value.getFilePath() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getFilePath());
                }
                if (value.getFileName() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getFileName());
                }
                // fileSize and fileModifiedInMills are primitive longs and are bound directly;
                // they can never be null in the stored row.
                statement.bindLong(5, value.getFileSize());
                statement.bindLong(6, value.getFileModifiedInMills());
                // The boolean is stored as integer 1 or 0. The readers turn it back with != 0, so
                // any nonzero value stored by other code would also read as true.
                statement.bindLong(7, value.isDocumentFile() ? 1L : 0L);
                statement.bindLong(8, value.getSyncflag());
                // deviceId, extra and extra2 follow the same null-or-string pattern as filePath,
                // so a null field becomes SQL NULL rather than an empty string.
                if (value.getDeviceId() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.getDeviceId());
                }
                statement.bindLong(10, value.getType());
                statement.bindLong(11, value.getVectorized());
                if (value.getExtra() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, value.getExtra());
                }
                if (value.getExtra2() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, value.getExtra2());
                }
                // part_id is a boxed Integer that may be null. It is unboxed only after the null
                // check, which keeps a missing part as SQL NULL instead of throwing, and intValue
                // is then widened to the long that bindLong takes.
                if (value.getPart_id() == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindLong(14, value.getPart_id().intValue());
                }
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<VectorFileMappingStruct>(roomDatabase) {
            @Override
            public String createQuery() {
                // Only the primary key is matched. A struct whose id has no row deletes nothing
                // and raises no error.
                return "DELETE FROM `vector_file_mapping` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, VectorFileMappingStruct value) {
                // Only parameter 1 is bound, and it comes from getId; none of the other fields
                // take part in the delete.
                statement.bindLong(1, value.getId());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<VectorFileMappingStruct>(roomDatabase) {
            @Override
            public String createQuery() {
                // Fifteen parameters: fourteen SET values in the same column order as the insert,
                // plus the WHERE id. Unlike the insert, id goes through no nullif, so an id of 0
                // is written literally and only matches a row whose key is 0.
                return "UPDATE OR REPLACE `vector_file_mapping` SET `id` = ?,`fileId` = ?,`filePath` = ?,`fileName` = ?,`fileSize` = ?,`fileModifiedInMills` = ?,`isDocumentFile` = ?,`syncflag` = ?,`deviceId` = ?,`type` = ?,`vectorized` = ?,`extra` = ?,`extra2` = ?,`part_id` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, VectorFileMappingStruct value) {
                // Indexes 1 to 14 mirror the insert bind exactly, so any change to the column list
                // must be made in both adapters and in every reader.
                statement.bindLong(1, value.getId());
                statement.bindLong(2, value.getFileId());
                if (value.getFilePath() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getFilePath());
                }
                if (value.getFileName() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getFileName());
                }
                statement.bindLong(5, value.getFileSize());
                statement.bindLong(6, value.getFileModifiedInMills());
                statement.bindLong(7, value.isDocumentFile() ? 1L : 0L);
                statement.bindLong(8, value.getSyncflag());
                if (value.getDeviceId() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.getDeviceId());
                }
                statement.bindLong(10, value.getType());
                statement.bindLong(11, value.getVectorized());
                if (value.getExtra() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, value.getExtra());
                }
                if (value.getExtra2() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, value.getExtra2());
                }
                // The same null guard as in the insert keeps a null part_id from being unboxed.
                if (value.getPart_id() == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindLong(14, value.getPart_id().intValue());
                }
                // The WHERE key comes from the same getId as SET id, so an update can only rewrite
                // the row that already has this id and never moves a row to a new key. If no row
                // has the id, nothing changes.
                statement.bindLong(15, value.getId());
            }
        };
        this.deleteByIdStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // Deletes by primary key using a bound argument. Because the statement is shared,
                // callers must bind, execute and release it without letting another caller acquire
                // it in between.
                String _query = "DELETE FROM vector_file_mapping WHERE id = ?";
                return _query;
            }
        };
        this.deleteByFileIdStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // The fileId match can hit zero, one or many rows in one execution.
                String _query = "DELETE FROM vector_file_mapping WHERE fileId = ?";
                return _query;
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // No bind arguments are needed because the DELETE has no condition and removes all
                // rows.
                String _query = "DELETE FROM vector_file_mapping";
                return _query;
            }
        };
        this.deleteVectorizedStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // The match value 1 is fixed in the SQL, so this statement needs no bind step.
                String _query = "DELETE FROM vector_file_mapping WHERE vectorized = 1";
                return _query;
            }
        };
        this.deleteDocumentStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // Boolean columns are compared against the integer encoding written by the
                // adapters.
                String _query = "DELETE FROM vector_file_mapping WHERE isDocumentFile = 1";
                return _query;
            }
        };
        this.deleteNonDocumentStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // This is the counterpart of the document-file delete and matches rows stored with
                // the flag 0.
                String _query = "DELETE FROM vector_file_mapping WHERE isDocumentFile = 0";
                return _query;
            }
        };
    }

    /**
     * Inserts one struct inside its own transaction. endTransaction in finally commits only when
     * setTransactionSuccessful has been reached; if the insert throws, the transaction rolls back
     * and the exception propagates to the caller.
     */
    @Override
    public void insertOne(VectorFileMappingStruct vectorFileMappingStruct) {
        // This is Room's check that no coroutine-based transaction is active on this call, made
        // before any blocking write begins.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Goes through the INSERT OR REPLACE adapter, so a struct whose key already exists
            // replaces that row instead of failing.
            this.insertAdapter.insert(vectorFileMappingStruct);
            // The transaction is marked successful only after the insert has returned. Moving this
            // line above the insert would commit even when the insert fails partway through.
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Inserts the whole list in one transaction, so either every row lands or none does if any
     * single insert throws. An empty list commits with no change to the table.
     */
    @Override
    public void insert(List<? extends VectorFileMappingStruct> list) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Each element is bound and run on the same compiled statement, in list order. Two
            // elements with the same non-zero id leave only the later one, because OR REPLACE lets
            // it overwrite the earlier row.
            this.insertAdapter.insert(list);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Deletes each listed struct by its id inside one transaction. Ids that have no row are
     * skipped without error, and an empty list commits with no change.
     */
    @Override
    public void delete(List<? extends VectorFileMappingStruct> list) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // handleMultiple binds and runs the delete once per element. A failure on any element
            // rolls back the deletes already done in this call.
            this.deleteAdapter.handleMultiple(list);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Updates each listed struct by id inside one transaction, so a failure on any element undoes
     * the earlier updates in the same call.
     */
    @Override
    public void update(List<? extends VectorFileMappingStruct> list) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Each element rewrites all fourteen columns of its row. Fields left at default values
            // in the struct therefore overwrite the stored values instead of being skipped.
            this.updateAdapter.handleMultiple(list);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Updates a single struct by id under the same begin, mark and end pattern as the list update.
     */
    @Override
    public void updateOne(VectorFileMappingStruct vectorFileMappingStruct) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // handle returns the number of affected rows, but the value is dropped here. A struct
            // whose id matches no row finishes silently with nothing changed.
            this.updateAdapter.handle(vectorFileMappingStruct);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Removes every row with vectorized = 1 in one transaction. The shared statement is acquired
     * before the transaction begins and returned after it ends.
     */
    @Override
    public void deleteVectorized() {
        this.database.assertNotSuspendingTransaction();
        // acquire hands out the cached compiled statement, or compiles a new one if it is already
        // in use. It must be paired with the release below.
        SupportSQLiteStatement _stmt = this.deleteVectorizedStatement.acquire();
        this.database.beginTransaction();
        try {
            // The number of deleted rows is discarded; zero matches is not treated as an error.
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // release runs in finally after endTransaction, so the shared statement goes back for
            // reuse even when the delete or the commit throws. Skipping it would force the next
            // caller to compile a new statement.
            this.deleteVectorizedStatement.release(_stmt);
        }
    }

    /**
     * Returns every row that is not vectorized and has type 0, each mapped to a new struct. When
     * nothing matches, the result is an empty list rather than null. There is no ORDER BY, so row
     * order is whatever SQLite produces.
     */
    @Override
    public List<VectorFileMappingStruct> findUnvectorizedOfType0() {
        final java.lang.String _sql = "SELECT * FROM vector_file_mapping WHERE vectorized = 0 AND type = 0";
        // The second argument is the number of bind parameters, which is 0 here because both
        // filter values are written into the SQL.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.database.assertNotSuspendingTransaction();
        // Passing false tells DBUtil not to copy the cursor into memory, so rows are read straight
        // from the database. The cursor therefore has to stay open until the loop finishes and be
        // closed afterwards.
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // Column indexes are looked up once by name before the loop. getColumnIndexOrThrow
            // throws if the table lacks a column, so a schema mismatch fails at once instead of
            // reading index -1.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
            final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
            final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
            final int _cursorIndexOfFileModifiedInMills = CursorUtil.getColumnIndexOrThrow(_cursor, "fileModifiedInMills");
            final int _cursorIndexOfIsDocumentFile = CursorUtil.getColumnIndexOrThrow(_cursor, "isDocumentFile");
            final int _cursorIndexOfSyncflag = CursorUtil.getColumnIndexOrThrow(_cursor, "syncflag");
            final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfVectorized = CursorUtil.getColumnIndexOrThrow(_cursor, "vectorized");
            final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
            final int _cursorIndexOfExtra2 = CursorUtil.getColumnIndexOrThrow(_cursor, "extra2");
            final int _cursorIndexOfPartId = CursorUtil.getColumnIndexOrThrow(_cursor, "part_id");
            // The list is sized from the row count up front, so it does not need to grow while
            // rows are added.
            final List<VectorFileMappingStruct> _result = new ArrayList<VectorFileMappingStruct>(_cursor.getCount());
            // moveToNext starts before the first row, so every row is visited, including the
            // first. An empty result skips the loop and returns the empty list.
            while (_cursor.moveToNext()) {
                final VectorFileMappingStruct _item;
                _item = new VectorFileMappingStruct();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final long _tmpFileId;
                _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
                _item.setFileId(_tmpFileId);
                final String _tmpFilePath;
                // Nullable text columns are checked with isNull first, so a stored NULL becomes a
                // Java null rather than whatever getString would return for it.
                if (_cursor.isNull(_cursorIndexOfFilePath)) {
                    _tmpFilePath = null;
                } else {
                    _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
                }
                _item.setFilePath(_tmpFilePath);
                final String _tmpFileName;
                if (_cursor.isNull(_cursorIndexOfFileName)) {
                    _tmpFileName = null;
                } else {
                    _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
                }
                _item.setFileName(_tmpFileName);
                final long _tmpFileSize;
                _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
                _item.setFileSize(_tmpFileSize);
                final long _tmpFileModifiedInMills;
                _tmpFileModifiedInMills = _cursor.getLong(_cursorIndexOfFileModifiedInMills);
                _item.setFileModifiedInMills(_tmpFileModifiedInMills);
                final boolean _tmpIsDocumentFile;
                final int _tmp;
                // The integer flag becomes a boolean through != 0, matching the 1 or 0 encoding
                // used by the insert and update binds.
                _tmp = _cursor.getInt(_cursorIndexOfIsDocumentFile);
                _tmpIsDocumentFile = _tmp != 0;
                _item.setDocumentFile(_tmpIsDocumentFile);
                final int _tmpSyncflag;
                _tmpSyncflag = _cursor.getInt(_cursorIndexOfSyncflag);
                _item.setSyncflag(_tmpSyncflag);
                final String _tmpDeviceId;
                if (_cursor.isNull(_cursorIndexOfDeviceId)) {
                    _tmpDeviceId = null;
                } else {
                    _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
                }
                _item.setDeviceId(_tmpDeviceId);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _item.setType(_tmpType);
                final int _tmpVectorized;
                _tmpVectorized = _cursor.getInt(_cursorIndexOfVectorized);
                _item.setVectorized(_tmpVectorized);
                final String _tmpExtra;
                if (_cursor.isNull(_cursorIndexOfExtra)) {
                    _tmpExtra = null;
                } else {
                    _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
                }
                _item.setExtra(_tmpExtra);
                final String _tmpExtra2;
                if (_cursor.isNull(_cursorIndexOfExtra2)) {
                    _tmpExtra2 = null;
                } else {
                    _tmpExtra2 = _cursor.getString(_cursorIndexOfExtra2);
                }
                _item.setExtra2(_tmpExtra2);
                final Integer _tmpPart_id;
                // A NULL part_id stays null; otherwise getInt is boxed into an Integer. This keeps
                // a missing part separate from a part numbered 0.
                if (_cursor.isNull(_cursorIndexOfPartId)) {
                    _tmpPart_id = null;
                } else {
                    _tmpPart_id = _cursor.getInt(_cursorIndexOfPartId);
                }
                _item.setPart_id(_tmpPart_id);
                _result.add(_item);
            }
            // The list is returned from inside try, but the finally block below still runs before
            // control leaves the method.
            return _result;
        } finally {
            // Closing the cursor and releasing the query both happen in finally, so neither leaks
            // if mapping a row throws. After release, the RoomSQLiteQuery goes back to Room's pool
            // and must not be used again.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns every row with vectorized 0 and type 1 as new structs, or an empty list if there are
     * none. The mapping is column for column the same as the type 0 query.
     */
    @Override
    public List<VectorFileMappingStruct> findUnvectorizedOfType1() {
        final java.lang.String _sql = "SELECT * FROM vector_file_mapping WHERE vectorized = 0 AND type = 1";
        // No parameters are bound; the filter values are literal in the SQL text.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
            final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
            final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
            final int _cursorIndexOfFileModifiedInMills = CursorUtil.getColumnIndexOrThrow(_cursor, "fileModifiedInMills");
            final int _cursorIndexOfIsDocumentFile = CursorUtil.getColumnIndexOrThrow(_cursor, "isDocumentFile");
            final int _cursorIndexOfSyncflag = CursorUtil.getColumnIndexOrThrow(_cursor, "syncflag");
            final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfVectorized = CursorUtil.getColumnIndexOrThrow(_cursor, "vectorized");
            final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
            final int _cursorIndexOfExtra2 = CursorUtil.getColumnIndexOrThrow(_cursor, "extra2");
            final int _cursorIndexOfPartId = CursorUtil.getColumnIndexOrThrow(_cursor, "part_id");
            final List<VectorFileMappingStruct> _result = new ArrayList<VectorFileMappingStruct>(_cursor.getCount());
            // Each pass builds one new struct and fills all fourteen fields before adding it, so
            // no field keeps a value from an earlier row.
            while (_cursor.moveToNext()) {
                final VectorFileMappingStruct _item;
                _item = new VectorFileMappingStruct();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final long _tmpFileId;
                _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
                _item.setFileId(_tmpFileId);
                final String _tmpFilePath;
                if (_cursor.isNull(_cursorIndexOfFilePath)) {
                    _tmpFilePath = null;
                } else {
                    _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
                }
                _item.setFilePath(_tmpFilePath);
                final String _tmpFileName;
                if (_cursor.isNull(_cursorIndexOfFileName)) {
                    _tmpFileName = null;
                } else {
                    _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
                }
                _item.setFileName(_tmpFileName);
                final long _tmpFileSize;
                _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
                _item.setFileSize(_tmpFileSize);
                final long _tmpFileModifiedInMills;
                _tmpFileModifiedInMills = _cursor.getLong(_cursorIndexOfFileModifiedInMills);
                _item.setFileModifiedInMills(_tmpFileModifiedInMills);
                final boolean _tmpIsDocumentFile;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsDocumentFile);
                _tmpIsDocumentFile = _tmp != 0;
                _item.setDocumentFile(_tmpIsDocumentFile);
                final int _tmpSyncflag;
                _tmpSyncflag = _cursor.getInt(_cursorIndexOfSyncflag);
                _item.setSyncflag(_tmpSyncflag);
                final String _tmpDeviceId;
                if (_cursor.isNull(_cursorIndexOfDeviceId)) {
                    _tmpDeviceId = null;
                } else {
                    _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
                }
                _item.setDeviceId(_tmpDeviceId);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _item.setType(_tmpType);
                final int _tmpVectorized;
                _tmpVectorized = _cursor.getInt(_cursorIndexOfVectorized);
                _item.setVectorized(_tmpVectorized);
                final String _tmpExtra;
                if (_cursor.isNull(_cursorIndexOfExtra)) {
                    _tmpExtra = null;
                } else {
                    _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
                }
                _item.setExtra(_tmpExtra);
                final String _tmpExtra2;
                if (_cursor.isNull(_cursorIndexOfExtra2)) {
                    _tmpExtra2 = null;
                } else {
                    _tmpExtra2 = _cursor.getString(_cursorIndexOfExtra2);
                }
                _item.setExtra2(_tmpExtra2);
                // part_id keeps the same null-or-boxed rule as in every other reader.
                final Integer _tmpPart_id;
                if (_cursor.isNull(_cursorIndexOfPartId)) {
                    _tmpPart_id = null;
                } else {
                    _tmpPart_id = _cursor.getInt(_cursorIndexOfPartId);
                }
                _item.setPart_id(_tmpPart_id);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Cleanup runs in finally for the same reason as the type 0 query: the cursor and the
            // pooled query must be freed even on failure.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns every row with vectorized 0 and type 2, or an empty list. The type 2 rows are the
     * only ones not covered by the combined types 0 and 1 query.
     */
    @Override
    public List<VectorFileMappingStruct> findUnvectorizedOfType2() {
        final java.lang.String _sql = "SELECT * FROM vector_file_mapping WHERE vectorized = 0 AND type = 2";
        // The query has no bind arguments, so the parameter count is 0.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
            final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
            final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
            final int _cursorIndexOfFileModifiedInMills = CursorUtil.getColumnIndexOrThrow(_cursor, "fileModifiedInMills");
            final int _cursorIndexOfIsDocumentFile = CursorUtil.getColumnIndexOrThrow(_cursor, "isDocumentFile");
            final int _cursorIndexOfSyncflag = CursorUtil.getColumnIndexOrThrow(_cursor, "syncflag");
            final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfVectorized = CursorUtil.getColumnIndexOrThrow(_cursor, "vectorized");
            final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
            final int _cursorIndexOfExtra2 = CursorUtil.getColumnIndexOrThrow(_cursor, "extra2");
            final int _cursorIndexOfPartId = CursorUtil.getColumnIndexOrThrow(_cursor, "part_id");
            final List<VectorFileMappingStruct> _result = new ArrayList<VectorFileMappingStruct>(_cursor.getCount());
            // Rows are copied in cursor order. There is no ORDER BY, so callers should not depend
            // on a particular order.
            while (_cursor.moveToNext()) {
                final VectorFileMappingStruct _item;
                _item = new VectorFileMappingStruct();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final long _tmpFileId;
                _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
                _item.setFileId(_tmpFileId);
                final String _tmpFilePath;
                if (_cursor.isNull(_cursorIndexOfFilePath)) {
                    _tmpFilePath = null;
                } else {
                    _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
                }
                _item.setFilePath(_tmpFilePath);
                final String _tmpFileName;
                if (_cursor.isNull(_cursorIndexOfFileName)) {
                    _tmpFileName = null;
                } else {
                    _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
                }
                _item.setFileName(_tmpFileName);
                final long _tmpFileSize;
                _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
                _item.setFileSize(_tmpFileSize);
                final long _tmpFileModifiedInMills;
                _tmpFileModifiedInMills = _cursor.getLong(_cursorIndexOfFileModifiedInMills);
                _item.setFileModifiedInMills(_tmpFileModifiedInMills);
                final boolean _tmpIsDocumentFile;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsDocumentFile);
                _tmpIsDocumentFile = _tmp != 0;
                _item.setDocumentFile(_tmpIsDocumentFile);
                final int _tmpSyncflag;
                _tmpSyncflag = _cursor.getInt(_cursorIndexOfSyncflag);
                _item.setSyncflag(_tmpSyncflag);
                final String _tmpDeviceId;
                if (_cursor.isNull(_cursorIndexOfDeviceId)) {
                    _tmpDeviceId = null;
                } else {
                    _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
                }
                _item.setDeviceId(_tmpDeviceId);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _item.setType(_tmpType);
                final int _tmpVectorized;
                _tmpVectorized = _cursor.getInt(_cursorIndexOfVectorized);
                _item.setVectorized(_tmpVectorized);
                final String _tmpExtra;
                if (_cursor.isNull(_cursorIndexOfExtra)) {
                    _tmpExtra = null;
                } else {
                    _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
                }
                _item.setExtra(_tmpExtra);
                final String _tmpExtra2;
                if (_cursor.isNull(_cursorIndexOfExtra2)) {
                    _tmpExtra2 = null;
                } else {
                    _tmpExtra2 = _cursor.getString(_cursorIndexOfExtra2);
                }
                _item.setExtra2(_tmpExtra2);
                // A NULL part_id becomes null, and any stored number is kept as a boxed Integer.
                final Integer _tmpPart_id;
                if (_cursor.isNull(_cursorIndexOfPartId)) {
                    _tmpPart_id = null;
                } else {
                    _tmpPart_id = _cursor.getInt(_cursorIndexOfPartId);
                }
                _item.setPart_id(_tmpPart_id);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before the query is released, and both steps run in finally.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns unvectorized rows of type 0 and of type 1 together in one query. This saves a second
     * scan compared with calling the two single-type methods. The result is empty rather than null
     * when nothing matches, and the two types can appear mixed in any order.
     */
    @Override
    public List<VectorFileMappingStruct> findUnvectorizedOfTypes0And1() {
        // The parentheses are required: without them, AND would bind tighter than OR, and type 1
        // rows that are already vectorized would also be returned.
        final java.lang.String _sql = "SELECT * FROM vector_file_mapping WHERE vectorized = 0 AND (type = 0 OR type = 1)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
            final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
            final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
            final int _cursorIndexOfFileModifiedInMills = CursorUtil.getColumnIndexOrThrow(_cursor, "fileModifiedInMills");
            final int _cursorIndexOfIsDocumentFile = CursorUtil.getColumnIndexOrThrow(_cursor, "isDocumentFile");
            final int _cursorIndexOfSyncflag = CursorUtil.getColumnIndexOrThrow(_cursor, "syncflag");
            final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfVectorized = CursorUtil.getColumnIndexOrThrow(_cursor, "vectorized");
            final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
            final int _cursorIndexOfExtra2 = CursorUtil.getColumnIndexOrThrow(_cursor, "extra2");
            final int _cursorIndexOfPartId = CursorUtil.getColumnIndexOrThrow(_cursor, "part_id");
            final List<VectorFileMappingStruct> _result = new ArrayList<VectorFileMappingStruct>(_cursor.getCount());
            // The loop visits each row once, the same as in the single-type queries, so a row of
            // either type becomes exactly one struct.
            while (_cursor.moveToNext()) {
                final VectorFileMappingStruct _item;
                _item = new VectorFileMappingStruct();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final long _tmpFileId;
                _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
                _item.setFileId(_tmpFileId);
                final String _tmpFilePath;
                if (_cursor.isNull(_cursorIndexOfFilePath)) {
                    _tmpFilePath = null;
                } else {
                    _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
                }
                _item.setFilePath(_tmpFilePath);
                final String _tmpFileName;
                if (_cursor.isNull(_cursorIndexOfFileName)) {
                    _tmpFileName = null;
                } else {
                    _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
                }
                _item.setFileName(_tmpFileName);
                final long _tmpFileSize;
                _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
                _item.setFileSize(_tmpFileSize);
                final long _tmpFileModifiedInMills;
                _tmpFileModifiedInMills = _cursor.getLong(_cursorIndexOfFileModifiedInMills);
                _item.setFileModifiedInMills(_tmpFileModifiedInMills);
                final boolean _tmpIsDocumentFile;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsDocumentFile);
                _tmpIsDocumentFile = _tmp != 0;
                _item.setDocumentFile(_tmpIsDocumentFile);
                final int _tmpSyncflag;
                _tmpSyncflag = _cursor.getInt(_cursorIndexOfSyncflag);
                _item.setSyncflag(_tmpSyncflag);
                final String _tmpDeviceId;
                if (_cursor.isNull(_cursorIndexOfDeviceId)) {
                    _tmpDeviceId = null;
                } else {
                    _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
                }
                _item.setDeviceId(_tmpDeviceId);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _item.setType(_tmpType);
                final int _tmpVectorized;
                _tmpVectorized = _cursor.getInt(_cursorIndexOfVectorized);
                _item.setVectorized(_tmpVectorized);
                final String _tmpExtra;
                if (_cursor.isNull(_cursorIndexOfExtra)) {
                    _tmpExtra = null;
                } else {
                    _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
                }
                _item.setExtra(_tmpExtra);
                final String _tmpExtra2;
                if (_cursor.isNull(_cursorIndexOfExtra2)) {
                    _tmpExtra2 = null;
                } else {
                    _tmpExtra2 = _cursor.getString(_cursorIndexOfExtra2);
                }
                _item.setExtra2(_tmpExtra2);
                // part_id again stays null when NULL in the table.
                final Integer _tmpPart_id;
                if (_cursor.isNull(_cursorIndexOfPartId)) {
                    _tmpPart_id = null;
                } else {
                    _tmpPart_id = _cursor.getInt(_cursorIndexOfPartId);
                }
                _item.setPart_id(_tmpPart_id);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor and the query are freed in finally whether mapping succeeds or fails.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Looks up one unvectorized type 1 row by exact filePath and returns null when none exists.
     * When several rows match, only the first row the cursor yields is mapped.
     */
    @Override
    public VectorFileMappingStruct findUnvectorizedType1ByPath(String path) {
        final java.lang.String _sql = "SELECT * FROM vector_file_mapping WHERE filePath = ? AND vectorized = 0 AND type = 1";
        // Argument count 1 reserves the single placeholder for the path.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null path binds SQL NULL. Since filePath = NULL is never true in SQL, even a row
        // stored with a NULL filePath does not match, and the method returns null.
        if (path == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, path);
        }
        this.database.assertNotSuspendingTransaction();
        // The cursor is uncopied here as well, so it has to be read before it is closed in
        // finally.
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
            final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
            final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
            final int _cursorIndexOfFileModifiedInMills = CursorUtil.getColumnIndexOrThrow(_cursor, "fileModifiedInMills");
            final int _cursorIndexOfIsDocumentFile = CursorUtil.getColumnIndexOrThrow(_cursor, "isDocumentFile");
            final int _cursorIndexOfSyncflag = CursorUtil.getColumnIndexOrThrow(_cursor, "syncflag");
            final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfVectorized = CursorUtil.getColumnIndexOrThrow(_cursor, "vectorized");
            final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
            final int _cursorIndexOfExtra2 = CursorUtil.getColumnIndexOrThrow(_cursor, "extra2");
            final int _cursorIndexOfPartId = CursorUtil.getColumnIndexOrThrow(_cursor, "part_id");
            final VectorFileMappingStruct _result;
            // moveToFirst reads only the first row. With no ORDER BY, which of several matching
            // rows comes first is not defined, so duplicate paths give an unspecified pick.
            if (_cursor.moveToFirst()) {
                _result = new VectorFileMappingStruct();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _result.setId(_tmpId);
                final long _tmpFileId;
                _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
                _result.setFileId(_tmpFileId);
                final String _tmpFilePath;
                if (_cursor.isNull(_cursorIndexOfFilePath)) {
                    _tmpFilePath = null;
                } else {
                    _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
                }
                _result.setFilePath(_tmpFilePath);
                final String _tmpFileName;
                if (_cursor.isNull(_cursorIndexOfFileName)) {
                    _tmpFileName = null;
                } else {
                    _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
                }
                _result.setFileName(_tmpFileName);
                final long _tmpFileSize;
                _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
                _result.setFileSize(_tmpFileSize);
                final long _tmpFileModifiedInMills;
                _tmpFileModifiedInMills = _cursor.getLong(_cursorIndexOfFileModifiedInMills);
                _result.setFileModifiedInMills(_tmpFileModifiedInMills);
                final boolean _tmpIsDocumentFile;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsDocumentFile);
                _tmpIsDocumentFile = _tmp != 0;
                _result.setDocumentFile(_tmpIsDocumentFile);
                final int _tmpSyncflag;
                _tmpSyncflag = _cursor.getInt(_cursorIndexOfSyncflag);
                _result.setSyncflag(_tmpSyncflag);
                final String _tmpDeviceId;
                if (_cursor.isNull(_cursorIndexOfDeviceId)) {
                    _tmpDeviceId = null;
                } else {
                    _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
                }
                _result.setDeviceId(_tmpDeviceId);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _result.setType(_tmpType);
                final int _tmpVectorized;
                _tmpVectorized = _cursor.getInt(_cursorIndexOfVectorized);
                _result.setVectorized(_tmpVectorized);
                final String _tmpExtra;
                if (_cursor.isNull(_cursorIndexOfExtra)) {
                    _tmpExtra = null;
                } else {
                    _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
                }
                _result.setExtra(_tmpExtra);
                final String _tmpExtra2;
                if (_cursor.isNull(_cursorIndexOfExtra2)) {
                    _tmpExtra2 = null;
                } else {
                    _tmpExtra2 = _cursor.getString(_cursorIndexOfExtra2);
                }
                _result.setExtra2(_tmpExtra2);
                final Integer _tmpPart_id;
                if (_cursor.isNull(_cursorIndexOfPartId)) {
                    _tmpPart_id = null;
                } else {
                    _tmpPart_id = _cursor.getInt(_cursorIndexOfPartId);
                }
                _result.setPart_id(_tmpPart_id);
            } else {
                // No matching row gives null rather than an empty struct, so callers must check
                // for null.
                _result = null;
            }
            return _result;
        } finally {
            // Cleanup is the same as in the list readers: the cursor is closed and the pooled
            // query released, even if mapping throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Does the same lookup by path as the type 1 method but for type 0 rows. It returns the first
     * matching unvectorized row, or null when there is none or the path is null.
     */
    @Override
    public VectorFileMappingStruct findUnvectorizedType0ByPath(String path) {
        final java.lang.String _sql = "SELECT * FROM vector_file_mapping WHERE filePath = ? AND vectorized = 0 AND type = 0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null path binds SQL NULL, and an equality test against NULL matches nothing, so the
        // method returns null.
        if (path == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, path);
        }
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
            final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
            final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
            final int _cursorIndexOfFileModifiedInMills = CursorUtil.getColumnIndexOrThrow(_cursor, "fileModifiedInMills");
            final int _cursorIndexOfIsDocumentFile = CursorUtil.getColumnIndexOrThrow(_cursor, "isDocumentFile");
            final int _cursorIndexOfSyncflag = CursorUtil.getColumnIndexOrThrow(_cursor, "syncflag");
            final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfVectorized = CursorUtil.getColumnIndexOrThrow(_cursor, "vectorized");
            final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
            final int _cursorIndexOfExtra2 = CursorUtil.getColumnIndexOrThrow(_cursor, "extra2");
            final int _cursorIndexOfPartId = CursorUtil.getColumnIndexOrThrow(_cursor, "part_id");
            final VectorFileMappingStruct _result;
            // Only the first result row is copied into the returned struct.
            if (_cursor.moveToFirst()) {
                _result = new VectorFileMappingStruct();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _result.setId(_tmpId);
                final long _tmpFileId;
                _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
                _result.setFileId(_tmpFileId);
                final String _tmpFilePath;
                if (_cursor.isNull(_cursorIndexOfFilePath)) {
                    _tmpFilePath = null;
                } else {
                    _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
                }
                _result.setFilePath(_tmpFilePath);
                final String _tmpFileName;
                if (_cursor.isNull(_cursorIndexOfFileName)) {
                    _tmpFileName = null;
                } else {
                    _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
                }
                _result.setFileName(_tmpFileName);
                final long _tmpFileSize;
                _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
                _result.setFileSize(_tmpFileSize);
                final long _tmpFileModifiedInMills;
                _tmpFileModifiedInMills = _cursor.getLong(_cursorIndexOfFileModifiedInMills);
                _result.setFileModifiedInMills(_tmpFileModifiedInMills);
                final boolean _tmpIsDocumentFile;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsDocumentFile);
                _tmpIsDocumentFile = _tmp != 0;
                _result.setDocumentFile(_tmpIsDocumentFile);
                final int _tmpSyncflag;
                _tmpSyncflag = _cursor.getInt(_cursorIndexOfSyncflag);
                _result.setSyncflag(_tmpSyncflag);
                final String _tmpDeviceId;
                if (_cursor.isNull(_cursorIndexOfDeviceId)) {
                    _tmpDeviceId = null;
                } else {
                    _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
                }
                _result.setDeviceId(_tmpDeviceId);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _result.setType(_tmpType);
                final int _tmpVectorized;
                _tmpVectorized = _cursor.getInt(_cursorIndexOfVectorized);
                _result.setVectorized(_tmpVectorized);
                final String _tmpExtra;
                if (_cursor.isNull(_cursorIndexOfExtra)) {
                    _tmpExtra = null;
                } else {
                    _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
                }
                _result.setExtra(_tmpExtra);
                final String _tmpExtra2;
                if (_cursor.isNull(_cursorIndexOfExtra2)) {
                    _tmpExtra2 = null;
                } else {
                    _tmpExtra2 = _cursor.getString(_cursorIndexOfExtra2);
                }
                _result.setExtra2(_tmpExtra2);
                final Integer _tmpPart_id;
                if (_cursor.isNull(_cursorIndexOfPartId)) {
                    _tmpPart_id = null;
                } else {
                    _tmpPart_id = _cursor.getInt(_cursorIndexOfPartId);
                }
                _result.setPart_id(_tmpPart_id);
            } else {
                // An empty result maps to null.
                _result = null;
            }
            return _result;
        } finally {
            // The query is released back to Room's pool only after the cursor is closed.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Counts the rows still marked vectorized = 0 with a blocking query. The count does not depend
     * on type, so rows of every type are included.
     */
    @Override
    public int countUnvectorized() {
        final java.lang.String _sql = "SELECT COUNT(*) FROM vector_file_mapping WHERE vectorized = 0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.database.assertNotSuspendingTransaction();
        // The single-column result is read by position, without any column lookup by name.
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _result;
            if (_cursor.moveToFirst()) {
                // Column 0 holds COUNT(*). For example, a table holding three rows with vectorized
                // 0 and two with 1 gives 3.
                _result = _cursor.getInt(0);
            } else {
                // A cursor with no rows falls back to 0 rather than throwing.
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns a Flow of the unvectorized row count. Room reruns the count after each change to
     * vector_file_mapping, so collectors see fresh values without polling. The query is acquired
     * once and reused by every rerun.
     */
    @Override
    public Flow<Integer> countUnvectorizedFlow() {
        final java.lang.String _sql = "SELECT COUNT(*) FROM vector_file_mapping WHERE vectorized = 0";
        // The statement is built outside the Callable because each rerun needs the same query.
        // That is why it is released in finalize rather than after each run.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // false means the query is not wrapped in a transaction. The table name array is what Room
        // watches, so only changes to vector_file_mapping trigger a new count.
        return CoroutinesRoom.createFlow(database,false,new String[]{"vector_file_mapping"},new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // The same pooled query is executed each time Room reruns this Callable.
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final Integer _result;
                    if (_cursor.moveToFirst()) {
                        final Integer _tmp;
                        // The value is emitted as a boxed Integer. Null is produced only when the
                        // cursor has no row or column 0 is NULL, and otherwise the count is boxed.
                        if (_cursor.isNull(0)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getInt(0);
                        }
                        _result = _tmp;
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed after each run; the query stays open so the next
                    // rerun can use it.
                    _cursor.close();
                }
            }

            // The shared query is released when the Callable itself is finalized. Releasing it
            // inside call would break every later rerun of the Flow.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }
}
