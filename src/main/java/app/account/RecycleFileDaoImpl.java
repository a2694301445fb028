/*
 * Maps RecycleFile objects to rows of the recycle_file table and back, using Room's RoomDatabase,
 * entity adapters and pooled queries. Each write method wraps a single adapter or statement call
 * in a transaction on the shared database, so a list is written all together or, if any row
 * throws, not at all. Each read method binds its arguments, looks up every column index once, then
 * copies each cursor row into a fresh RecycleFile. That copy turns stored 1/0 back into booleans
 * and a NULL fileId into null. The insert and update adapters bind the sixteen columns in the same
 * order, so the SQL strings, binds and reads must change together.
 */
package app.account;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.syteza.filemanager.mirror.data.entities.RecycleFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one set of adapters and statements per database instance. Each is built once in the
 * constructor and reused by later calls, so all methods share the same RoomDatabase and its
 * transaction state.
 */
public final class RecycleFileDaoImpl implements RecycleFileDao {
    /**
     * Database that every adapter, statement and query runs against. Each public method asserts it
     * is not inside a suspending transaction before touching it.
     */
    private final RoomDatabase __db;

    /**
     * Writes whole rows with INSERT OR REPLACE; its query explains how an id of 0 is handled.
     */
    private final EntityInsertionAdapter<RecycleFile> __insertionAdapterOfRecycleFile;

    /**
     * Deletes by primary key only; every other field of the passed object is ignored.
     */
    private final EntityDeletionOrUpdateAdapter<RecycleFile> __deletionAdapterOfRecycleFile;

    /**
     * Rewrites all sixteen columns of the row whose id matches the passed object's id.
     */
    private final EntityDeletionOrUpdateAdapter<RecycleFile> __updateAdapterOfRecycleFile;

    /**
     * Shared delete of rows whose age reaches a retention span, taking the current time and the
     * span as its two arguments.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteOlder;

    /**
     * Shared delete keyed on fileId.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteByFileId;

    /**
     * Shared statement that empties the whole table.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * Only builds the adapters and statements, with no SQL run here; queries execute when the DAO
     * methods are called.
     */
    public RecycleFileDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfRecycleFile = new EntityInsertionAdapter<RecycleFile>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) sends an id of 0 as NULL, so an entity that was never saved does
                // not write key 0; with an integer primary key SQLite then picks a new id. OR
                // REPLACE means a row that clashes on the key, or on any unique constraint, is
                // removed and the new one is written in its place.
                return "INSERT OR REPLACE INTO `recycle_file` (`id`,`fileId`,`modifiedTimeMillis`,`createTime`,`oriFileName`,`oriFilePath`,`oriFileExt`,`oriFileType`,`oriFileSize`,`oriFileCount`,`mimeType`,`trashedFileName`,`trashedFilePath`,`trashedTime`,`recoverFromScan`,`isDocumentFile`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RecycleFile value) {
                stmt.bindLong(1, value.getId());
                // fileId is a boxed Long and may be null, so null is bound as SQL NULL; passing it
                // straight to bindLong would throw on unboxing.
                if (value.getFileId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, value.getFileId());
                }
                stmt.bindLong(3, value.getModifiedTimeMillis());
                stmt.bindLong(4, value.getCreateTime());
                // Each text column may be null, and null strings become SQL NULL instead of being
                // passed to bindString.
                if (value.getOriFileName() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getOriFileName());
                }
                if (value.getOriFilePath() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getOriFilePath());
                }
                if (value.getOriFileExt() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getOriFileExt());
                }
                stmt.bindLong(8, value.getOriFileType());
                stmt.bindLong(9, value.getOriFileSize());
                stmt.bindLong(10, value.getOriFileCount());
                if (value.getMimeType() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getMimeType());
                }
                if (value.getTrashedFileName() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getTrashedFileName());
                }
                if (value.getTrashedFilePath() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getTrashedFilePath());
                }
                stmt.bindLong(14, value.getTrashedTime());
                // Booleans are stored as integers, true as 1 and false as 0, which is the value
                // findDocumentFiles tests against.
                final int _tmp = value.getRecoverFromScan() ? 1 : 0;
                stmt.bindLong(15, _tmp);
                final int _tmp_1 = value.isDocumentFile() ? 1 : 0;
                stmt.bindLong(16, _tmp_1);
            }
        };
        this.__deletionAdapterOfRecycleFile = new EntityDeletionOrUpdateAdapter<RecycleFile>(__db) {
            @Override
            public String createQuery() {
                // Only the key matters: an object whose id has no row deletes nothing and raises
                // no error.
                return "DELETE FROM `recycle_file` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RecycleFile value) {
                stmt.bindLong(1, value.getId());
            }
        };
        this.__updateAdapterOfRecycleFile = new EntityDeletionOrUpdateAdapter<RecycleFile>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE lets the update overwrite a row that would clash on a unique
                // constraint instead of failing. The seventeenth placeholder is the WHERE key.
                return "UPDATE OR REPLACE `recycle_file` SET `id` = ?,`fileId` = ?,`modifiedTimeMillis` = ?,`createTime` = ?,`oriFileName` = ?,`oriFilePath` = ?,`oriFileExt` = ?,`oriFileType` = ?,`oriFileSize` = ?,`oriFileCount` = ?,`mimeType` = ?,`trashedFileName` = ?,`trashedFilePath` = ?,`trashedTime` = ?,`recoverFromScan` = ?,`isDocumentFile` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RecycleFile value) {
                // Same sixteen binds and null handling as the insert adapter, so both must change
                // together.
                stmt.bindLong(1, value.getId());
                if (value.getFileId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, value.getFileId());
                }
                stmt.bindLong(3, value.getModifiedTimeMillis());
                stmt.bindLong(4, value.getCreateTime());
                if (value.getOriFileName() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getOriFileName());
                }
                if (value.getOriFilePath() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getOriFilePath());
                }
                if (value.getOriFileExt() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getOriFileExt());
                }
                stmt.bindLong(8, value.getOriFileType());
                stmt.bindLong(9, value.getOriFileSize());
                stmt.bindLong(10, value.getOriFileCount());
                if (value.getMimeType() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getMimeType());
                }
                if (value.getTrashedFileName() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getTrashedFileName());
                }
                if (value.getTrashedFilePath() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getTrashedFilePath());
                }
                stmt.bindLong(14, value.getTrashedTime());
                final int _tmp = value.getRecoverFromScan() ? 1 : 0;
                stmt.bindLong(15, _tmp);
                final int _tmp_1 = value.isDocumentFile() ? 1 : 0;
                stmt.bindLong(16, _tmp_1);
                // Binds the WHERE id from the same value as placeholder 1, so the key of a row
                // never changes through this adapter.
                stmt.bindLong(17, value.getId());
            }
        };
        this.__preparedStmtOfDeleteOlder = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // A row goes when its age, the current time minus trashedTime, reaches the span.
                // With now 10000 and span 5000, a row trashed at 4000 (age 6000) is removed, while
                // one trashed at 6000 (age 4000) stays. Both arguments must use the same unit as
                // trashedTime.
                final String _query = "DELETE FROM recycle_file WHERE (? - trashedTime) >= ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteByFileId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Uses =, so rows whose fileId is NULL never match, even when NULL is bound.
                final String _query = "DELETE FROM recycle_file WHERE fileId = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // No WHERE clause, so every row is removed.
                final String _query = "DELETE FROM recycle_file";
                return _query;
            }
        };
    }

    @Override
    public void insertEntity(final RecycleFile recycleFile) {
        // Throws if the caller is inside a suspending transaction, which this blocking call must
        // not join.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfRecycleFile.insert(recycleFile);
            __db.setTransactionSuccessful();
        } finally {
            // endTransaction runs on every path. If the adapter threw, setTransactionSuccessful
            // was skipped and this rolls the write back instead of keeping a partial change.
            __db.endTransaction();
        }
    }

    @Override
    public void updateEntity(final RecycleFile recycleFile) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __updateAdapterOfRecycleFile.handle(recycleFile);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(final List<? extends RecycleFile> list) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __updateAdapterOfRecycleFile.handleMultiple(list);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insert(final List<? extends RecycleFile> applicationRecycleFileList) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfRecycleFile.insert(applicationRecycleFileList);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(final List<? extends RecycleFile> list) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __deletionAdapterOfRecycleFile.handleMultiple(list);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteByFilePath(ArrayList<String> filePathList) {
        __db.assertNotSuspendingTransaction();
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM recycle_file WHERE trashedFilePath IN (");
        final int _inputSize = filePathList.size();
        // Appends one ? per path, separated by commas, so three paths give IN (?,?,?).
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        // SQLite parameters are 1-based, so binding starts at 1 and follows list order.
        int _argIndex = 1;
        for (String _item : filePathList) {
            // A null entry is bound as NULL, which IN never matches against a row, so that entry
            // removes nothing.
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        // The transaction opens only after binding, so a failure while building or compiling the
        // statement leaves no transaction open.
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<RecycleFile> findAllOrderedByTrashedTime() {
        final String _sql = "SELECT * FROM recycle_file ORDER BY trashedTime DESC";
        // The 0 is the number of bind arguments. The acquired query comes from a shared pool and
        // must be released, which the finally block does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up once by name before the loop. A missing column throws
            // here rather than yielding misplaced data, and the order of SELECT * does not matter.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
            final int _cursorIndexOfModifiedTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedTimeMillis");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
            final int _cursorIndexOfOriFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "oriFileName");
            final int _cursorIndexOfOriFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "oriFilePath");
            final int _cursorIndexOfOriFileExt = CursorUtil.getColumnIndexOrThrow(_cursor, "oriFileExt");
            final int _cursorIndexOfOriFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "oriFileType");
            final int _cursorIndexOfOriFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "oriFileSize");
            final int _cursorIndexOfOriFileCount = CursorUtil.getColumnIndexOrThrow(_cursor, "oriFileCount");
            final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mimeType");
            final int _cursorIndexOfTrashedFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "trashedFileName");
            final int _cursorIndexOfTrashedFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "trashedFilePath");
            final int _cursorIndexOfTrashedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "trashedTime");
            final int _cursorIndexOfRecoverFromScan = CursorUtil.getColumnIndexOrThrow(_cursor, "recoverFromScan");
            final int _cursorIndexOfIsDocumentFile = CursorUtil.getColumnIndexOrThrow(_cursor, "isDocumentFile");
            // Sized from the row count so the list does not grow while it is filled.
            final List<RecycleFile> _result = new ArrayList<RecycleFile>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final RecycleFile _item;
                _item = new RecycleFile();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final Long _tmpFileId;
                // NULL is checked first because getLong reads NULL as 0, which could not be told
                // apart from a stored fileId of 0.
                if (_cursor.isNull(_cursorIndexOfFileId)) {
                    _tmpFileId = null;
                } else {
                    _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
                }
                _item.setFileId(_tmpFileId);
                final long _tmpModifiedTimeMillis;
                _tmpModifiedTimeMillis = _cursor.getLong(_cursorIndexOfModifiedTimeMillis);
                _item.setModifiedTimeMillis(_tmpModifiedTimeMillis);
                final long _tmpCreateTime;
                _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                _item.setCreateTime(_tmpCreateTime);
                final String _tmpOriFileName;
                // getString yields null for NULL columns, so nullable text passes through
                // unchanged.
                _tmpOriFileName = _cursor.getString(_cursorIndexOfOriFileName);
                _item.setOriFileName(_tmpOriFileName);
                final String _tmpOriFilePath;
                _tmpOriFilePath = _cursor.getString(_cursorIndexOfOriFilePath);
                _item.setOriFilePath(_tmpOriFilePath);
                final String _tmpOriFileExt;
                _tmpOriFileExt = _cursor.getString(_cursorIndexOfOriFileExt);
                _item.setOriFileExt(_tmpOriFileExt);
                final int _tmpOriFileType;
                _tmpOriFileType = _cursor.getInt(_cursorIndexOfOriFileType);
                _item.setOriFileType(_tmpOriFileType);
                final long _tmpOriFileSize;
                _tmpOriFileSize = _cursor.getLong(_cursorIndexOfOriFileSize);
                _item.setOriFileSize(_tmpOriFileSize);
                final int _tmpOriFileCount;
                _tmpOriFileCount = _cursor.getInt(_cursorIndexOfOriFileCount);
                _item.setOriFileCount(_tmpOriFileCount);
                final String _tmpMimeType;
                _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
                _item.setMimeType(_tmpMimeType);
                final String _tmpTrashedFileName;
                _tmpTrashedFileName = _cursor.getString(_cursorIndexOfTrashedFileName);
                _item.setTrashedFileName(_tmpTrashedFileName);
                final String _tmpTrashedFilePath;
                _tmpTrashedFilePath = _cursor.getString(_cursorIndexOfTrashedFilePath);
                _item.setTrashedFilePath(_tmpTrashedFilePath);
                final long _tmpTrashedTime;
                _tmpTrashedTime = _cursor.getLong(_cursorIndexOfTrashedTime);
                _item.setTrashedTime(_tmpTrashedTime);
                final boolean _tmpRecoverFromScan;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfRecoverFromScan);
                // Any non-zero value reads as true, matching the 1/0 the adapters write.
                _tmpRecoverFromScan = _tmp != 0;
                _item.setRecoverFromScan(_tmpRecoverFromScan);
                final boolean _tmpIsDocumentFile;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsDocumentFile);
                _tmpIsDocumentFile = _tmp_1 != 0;
                _item.setDocumentFile(_tmpIsDocumentFile);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled query released even when reading a row throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<RecycleFile> findDocumentFiles() {
        final String _sql = "SELECT * FROM recycle_file WHERE isDocumentFile == 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
            final int _cursorIndexOfModifiedTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedTimeMillis");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
            final int _cursorIndexOfOriFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "oriFileName");
            final int _cursorIndexOfOriFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "oriFilePath");
            final int _cursorIndexOfOriFileExt = CursorUtil.getColumnIndexOrThrow(_cursor, "oriFileExt");
            final int _cursorIndexOfOriFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "oriFileType");
            final int _cursorIndexOfOriFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "oriFileSize");
            final int _cursorIndexOfOriFileCount = CursorUtil.getColumnIndexOrThrow(_cursor, "oriFileCount");
            final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mimeType");
            final int _cursorIndexOfTrashedFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "trashedFileName");
            final int _cursorIndexOfTrashedFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "trashedFilePath");
            final int _cursorIndexOfTrashedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "trashedTime");
            final int _cursorIndexOfRecoverFromScan = CursorUtil.getColumnIndexOrThrow(_cursor, "recoverFromScan");
            final int _cursorIndexOfIsDocumentFile = CursorUtil.getColumnIndexOrThrow(_cursor, "isDocumentFile");
            final List<RecycleFile> _result = new ArrayList<RecycleFile>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final RecycleFile _item;
                _item = new RecycleFile();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final Long _tmpFileId;
                if (_cursor.isNull(_cursorIndexOfFileId)) {
                    _tmpFileId = null;
                } else {
                    _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
                }
                _item.setFileId(_tmpFileId);
                final long _tmpModifiedTimeMillis;
                _tmpModifiedTimeMillis = _cursor.getLong(_cursorIndexOfModifiedTimeMillis);
                _item.setModifiedTimeMillis(_tmpModifiedTimeMillis);
                final long _tmpCreateTime;
                _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                _item.setCreateTime(_tmpCreateTime);
                final String _tmpOriFileName;
                _tmpOriFileName = _cursor.getString(_cursorIndexOfOriFileName);
                _item.setOriFileName(_tmpOriFileName);
                final String _tmpOriFilePath;
                _tmpOriFilePath = _cursor.getString(_cursorIndexOfOriFilePath);
                _item.setOriFilePath(_tmpOriFilePath);
                final String _tmpOriFileExt;
                _tmpOriFileExt = _cursor.getString(_cursorIndexOfOriFileExt);
                _item.setOriFileExt(_tmpOriFileExt);
                final int _tmpOriFileType;
                _tmpOriFileType = _cursor.getInt(_cursorIndexOfOriFileType);
                _item.setOriFileType(_tmpOriFileType);
                final long _tmpOriFileSize;
                _tmpOriFileSize = _cursor.getLong(_cursorIndexOfOriFileSize);
                _item.setOriFileSize(_tmpOriFileSize);
                final int _tmpOriFileCount;
                _tmpOriFileCount = _cursor.getInt(_cursorIndexOfOriFileCount);
                _item.setOriFileCount(_tmpOriFileCount);
                final String _tmpMimeType;
                _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
                _item.setMimeType(_tmpMimeType);
                final String _tmpTrashedFileName;
                _tmpTrashedFileName = _cursor.getString(_cursorIndexOfTrashedFileName);
                _item.setTrashedFileName(_tmpTrashedFileName);
                final String _tmpTrashedFilePath;
                _tmpTrashedFilePath = _cursor.getString(_cursorIndexOfTrashedFilePath);
                _item.setTrashedFilePath(_tmpTrashedFilePath);
                final long _tmpTrashedTime;
                _tmpTrashedTime = _cursor.getLong(_cursorIndexOfTrashedTime);
                _item.setTrashedTime(_tmpTrashedTime);
                final boolean _tmpRecoverFromScan;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfRecoverFromScan);
                _tmpRecoverFromScan = _tmp != 0;
                _item.setRecoverFromScan(_tmpRecoverFromScan);
                final boolean _tmpIsDocumentFile;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsDocumentFile);
                _tmpIsDocumentFile = _tmp_1 != 0;
                _item.setDocumentFile(_tmpIsDocumentFile);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<RecycleFile> findExpired(final long currentTimeMillis, final long retentionMillis) {
        final String _sql = "SELECT * FROM recycle_file WHERE (? - trashedTime) >= ?";
        // Two bind slots: slot 1 takes the current time and slot 2 the retention span, matching
        // the order of ? in the SQL.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, currentTimeMillis);
        _argIndex = 2;
        _statement.bindLong(_argIndex, retentionMillis);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
            final int _cursorIndexOfModifiedTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedTimeMillis");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
            final int _cursorIndexOfOriFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "oriFileName");
            final int _cursorIndexOfOriFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "oriFilePath");
            final int _cursorIndexOfOriFileExt = CursorUtil.getColumnIndexOrThrow(_cursor, "oriFileExt");
            final int _cursorIndexOfOriFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "oriFileType");
            final int _cursorIndexOfOriFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "oriFileSize");
            final int _cursorIndexOfOriFileCount = CursorUtil.getColumnIndexOrThrow(_cursor, "oriFileCount");
            final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mimeType");
            final int _cursorIndexOfTrashedFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "trashedFileName");
            final int _cursorIndexOfTrashedFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "trashedFilePath");
            final int _cursorIndexOfTrashedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "trashedTime");
            final int _cursorIndexOfRecoverFromScan = CursorUtil.getColumnIndexOrThrow(_cursor, "recoverFromScan");
            final int _cursorIndexOfIsDocumentFile = CursorUtil.getColumnIndexOrThrow(_cursor, "isDocumentFile");
            final List<RecycleFile> _result = new ArrayList<RecycleFile>(_cursor.getCount());
            // Same field-by-field mapping as the other finders, including the NULL check on fileId
            // and the non-zero test for booleans.
            while (_cursor.moveToNext()) {
                final RecycleFile _item;
                _item = new RecycleFile();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final Long _tmpFileId;
                if (_cursor.isNull(_cursorIndexOfFileId)) {
                    _tmpFileId = null;
                } else {
                    _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
                }
                _item.setFileId(_tmpFileId);
                final long _tmpModifiedTimeMillis;
                _tmpModifiedTimeMillis = _cursor.getLong(_cursorIndexOfModifiedTimeMillis);
                _item.setModifiedTimeMillis(_tmpModifiedTimeMillis);
                final long _tmpCreateTime;
                _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                _item.setCreateTime(_tmpCreateTime);
                final String _tmpOriFileName;
                _tmpOriFileName = _cursor.getString(_cursorIndexOfOriFileName);
                _item.setOriFileName(_tmpOriFileName);
                final String _tmpOriFilePath;
                _tmpOriFilePath = _cursor.getString(_cursorIndexOfOriFilePath);
                _item.setOriFilePath(_tmpOriFilePath);
                final String _tmpOriFileExt;
                _tmpOriFileExt = _cursor.getString(_cursorIndexOfOriFileExt);
                _item.setOriFileExt(_tmpOriFileExt);
                final int _tmpOriFileType;
                _tmpOriFileType = _cursor.getInt(_cursorIndexOfOriFileType);
                _item.setOriFileType(_tmpOriFileType);
                final long _tmpOriFileSize;
                _tmpOriFileSize = _cursor.getLong(_cursorIndexOfOriFileSize);
                _item.setOriFileSize(_tmpOriFileSize);
                final int _tmpOriFileCount;
                _tmpOriFileCount = _cursor.getInt(_cursorIndexOfOriFileCount);
                _item.setOriFileCount(_tmpOriFileCount);
                final String _tmpMimeType;
                _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
                _item.setMimeType(_tmpMimeType);
                final String _tmpTrashedFileName;
                _tmpTrashedFileName = _cursor.getString(_cursorIndexOfTrashedFileName);
                _item.setTrashedFileName(_tmpTrashedFileName);
                final String _tmpTrashedFilePath;
                _tmpTrashedFilePath = _cursor.getString(_cursorIndexOfTrashedFilePath);
                _item.setTrashedFilePath(_tmpTrashedFilePath);
                final long _tmpTrashedTime;
                _tmpTrashedTime = _cursor.getLong(_cursorIndexOfTrashedTime);
                _item.setTrashedTime(_tmpTrashedTime);
                final boolean _tmpRecoverFromScan;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfRecoverFromScan);
                _tmpRecoverFromScan = _tmp != 0;
                _item.setRecoverFromScan(_tmpRecoverFromScan);
                final boolean _tmpIsDocumentFile;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsDocumentFile);
                _tmpIsDocumentFile = _tmp_1 != 0;
                _item.setDocumentFile(_tmpIsDocumentFile);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int countAll() {
        final String _sql = "SELECT COUNT(id) FROM recycle_file";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            if (_cursor.moveToFirst()) {
                // Column 0 holds the single COUNT value of the aggregate query.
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
}
