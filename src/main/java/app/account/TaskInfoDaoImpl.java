/*
 * Stores and loads download task rows in the task_info table through Room, copying each
 * DownloadTaskInfo field to and from one of thirty-one columns. The constructor builds, once per
 * instance, an insert adapter, a delete adapter and an update adapter keyed on id, plus six
 * reusable delete statements, all bound to the one RoomDatabase it is given. Each write method
 * first checks that it is not inside a suspending transaction, binds its arguments, then runs
 * inside its own transaction that is committed only if no exception escapes. The three finders
 * bind their filters into a pooled query, look columns up by name, and copy rows into new
 * DownloadTaskInfo objects, closing the cursor and returning the query to the pool in every case.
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

import app.taskdb.model.DownloadTaskInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Every adapter and shared statement is a final field created in the constructor, so all methods
 * of one instance share them along with the database handle they were built with.
 */
public final class TaskInfoDaoImpl implements TaskInfoDao {
    /**
     * Database handle used for every transaction, statement compile and query in this class; each
     * adapter and shared statement below is tied to this same instance.
     */
    private final RoomDatabase __db;

    /**
     * Writes whole rows with INSERT OR REPLACE; both insert and insertEntity go through it.
     */
    private final EntityInsertionAdapter<DownloadTaskInfo> __insertionAdapterOfDownloadTaskInfo;

    /**
     * Removes rows by id alone, so the other fields of the entity passed in play no part in which
     * row is deleted.
     */
    private final EntityDeletionOrUpdateAdapter<DownloadTaskInfo> __deletionAdapterOfDownloadTaskInfo;

    /**
     * Rewrites every column of the row whose id equals the entity's id; both update and
     * updateEntity go through it.
     */
    private final EntityDeletionOrUpdateAdapter<DownloadTaskInfo> __updateAdapterOfDownloadTaskInfo;

    /**
     * Each SharedSQLiteStatement below holds fixed SQL and reuses one compiled copy while it is
     * free, so every acquire must be matched by a release once the call is done with it.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteByRemoteTaskAndUser;

    private final SharedSQLiteStatement __preparedStmtOfDeleteByUser;

    private final SharedSQLiteStatement __preparedStmtOfDeleteByUserAndType;

    private final SharedSQLiteStatement __preparedStmtOfDeleteByFilePathAndUser;

    private final SharedSQLiteStatement __preparedStmtOfDeleteByIdAndUser;

    /**
     * Deletes every row with no filter; deleteAll hands back how many rows that was.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public TaskInfoDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfDownloadTaskInfo = new EntityInsertionAdapter<DownloadTaskInfo>(__db) {
            @Override
            public String createQuery() {
                // The column list and the placeholders must stay in the same order as the bind
                // calls below, thirty-one of each. nullif(?, 0) turns an id of 0 into NULL, so an
                // entity whose id is still 0 is stored with a NULL id and the database decides its
                // key, while a nonzero id makes OR REPLACE swap out a row that clashes on a unique
                // column instead of failing.
                return "INSERT OR REPLACE INTO `task_info` (`id`,`localFileId`,`remoteLocalFileId`,`remoteTaskId`,`taskType`,`userId`,`extra`,`status`,`result`,`params`,`timestamp`,`modifyTime`,`sid`,`did`,`filePath`,`fileName`,`totalSize`,`dlDevice`,`fileModifiedTime`,`tag`,`url`,`lastUpdateUrlTime`,`totalPieceCount`,`index`,`start`,`end`,`downloadFolder`,`fraction`,`pieceSize`,`currentSize`,`writeSize`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DownloadTaskInfo value) {
                // Positions are one-based and follow the column list exactly; id goes to position
                // 1, where nullif maps 0 to NULL.
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getLocalFileId());
                // bindString cannot take null, so each nullable text field is checked first and
                // stored as SQL NULL when empty of a value; the same pattern repeats for every
                // String column below.
                if (value.getRemoteLocalFileId() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getRemoteLocalFileId());
                }
                if (value.getRemoteTaskId() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getRemoteTaskId());
                }
                // Numeric fields are bound straight with bindLong, so they are never stored as
                // NULL by this adapter.
                stmt.bindLong(5, value.getTaskType());
                stmt.bindLong(6, value.getUserId());
                if (value.getExtra() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getExtra());
                }
                stmt.bindLong(8, value.getStatus());
                stmt.bindLong(9, value.getResult());
                if (value.getParams() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getParams());
                }
                stmt.bindLong(11, value.getTimestamp());
                stmt.bindLong(12, value.getModifyTime());
                if (value.getSid() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getSid());
                }
                if (value.getDid() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getDid());
                }
                if (value.getFilePath() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getFilePath());
                }
                if (value.getFileName() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getFileName());
                }
                stmt.bindLong(17, value.getTotalSize());
                if (value.getDlDevice() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getDlDevice());
                }
                stmt.bindLong(19, value.getFileModifiedTime());
                if (value.getTag() == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, value.getTag());
                }
                if (value.getUrl() == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindString(21, value.getUrl());
                }
                if (value.getLastUpdateUrlTime() == null) {
                    stmt.bindNull(22);
                } else {
                    stmt.bindString(22, value.getLastUpdateUrlTime());
                }
                stmt.bindLong(23, value.getTotalPieceCount());
                stmt.bindLong(24, value.getIndex());
                stmt.bindLong(25, value.getStart());
                stmt.bindLong(26, value.getEnd());
                if (value.getDownloadFolder() == null) {
                    stmt.bindNull(27);
                } else {
                    stmt.bindString(27, value.getDownloadFolder());
                }
                // fraction is bound as a double here but read back with getFloat in the finders,
                // so only float precision survives a round trip.
                stmt.bindDouble(28, value.getFraction());
                stmt.bindLong(29, value.getPieceSize());
                stmt.bindLong(30, value.getCurrentSize());
                // Position 31 is the last placeholder; adding a column means extending the SQL,
                // this bind list and the update adapter together.
                stmt.bindLong(31, value.getWriteSize());
            }
        };
        this.__deletionAdapterOfDownloadTaskInfo = new EntityDeletionOrUpdateAdapter<DownloadTaskInfo>(__db) {
            @Override
            public String createQuery() {
                // Only the primary id is matched, so an entity whose id no longer exists in the
                // table deletes nothing and raises no error.
                return "DELETE FROM `task_info` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DownloadTaskInfo value) {
                stmt.bindLong(1, value.getId());
            }
        };
        this.__updateAdapterOfDownloadTaskInfo = new EntityDeletionOrUpdateAdapter<DownloadTaskInfo>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE applies to constraint clashes: if the new values collide with a
                // unique column of another row, SQLite deletes that other row and the update goes
                // through instead of failing. The thirty-one SET placeholders come before the one
                // in the WHERE clause.
                return "UPDATE OR REPLACE `task_info` SET `id` = ?,`localFileId` = ?,`remoteLocalFileId` = ?,`remoteTaskId` = ?,`taskType` = ?,`userId` = ?,`extra` = ?,`status` = ?,`result` = ?,`params` = ?,`timestamp` = ?,`modifyTime` = ?,`sid` = ?,`did` = ?,`filePath` = ?,`fileName` = ?,`totalSize` = ?,`dlDevice` = ?,`fileModifiedTime` = ?,`tag` = ?,`url` = ?,`lastUpdateUrlTime` = ?,`totalPieceCount` = ?,`index` = ?,`start` = ?,`end` = ?,`downloadFolder` = ?,`fraction` = ?,`pieceSize` = ?,`currentSize` = ?,`writeSize` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DownloadTaskInfo value) {
                // Positions 1 to 31 use the same order and null handling as the insert adapter, so
                // both lists must be changed in step.
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getLocalFileId());
                if (value.getRemoteLocalFileId() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getRemoteLocalFileId());
                }
                if (value.getRemoteTaskId() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getRemoteTaskId());
                }
                stmt.bindLong(5, value.getTaskType());
                stmt.bindLong(6, value.getUserId());
                if (value.getExtra() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getExtra());
                }
                stmt.bindLong(8, value.getStatus());
                stmt.bindLong(9, value.getResult());
                if (value.getParams() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getParams());
                }
                stmt.bindLong(11, value.getTimestamp());
                stmt.bindLong(12, value.getModifyTime());
                if (value.getSid() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getSid());
                }
                if (value.getDid() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getDid());
                }
                if (value.getFilePath() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getFilePath());
                }
                if (value.getFileName() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getFileName());
                }
                stmt.bindLong(17, value.getTotalSize());
                if (value.getDlDevice() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getDlDevice());
                }
                stmt.bindLong(19, value.getFileModifiedTime());
                if (value.getTag() == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, value.getTag());
                }
                if (value.getUrl() == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindString(21, value.getUrl());
                }
                if (value.getLastUpdateUrlTime() == null) {
                    stmt.bindNull(22);
                } else {
                    stmt.bindString(22, value.getLastUpdateUrlTime());
                }
                stmt.bindLong(23, value.getTotalPieceCount());
                stmt.bindLong(24, value.getIndex());
                stmt.bindLong(25, value.getStart());
                stmt.bindLong(26, value.getEnd());
                if (value.getDownloadFolder() == null) {
                    stmt.bindNull(27);
                } else {
                    stmt.bindString(27, value.getDownloadFolder());
                }
                stmt.bindDouble(28, value.getFraction());
                stmt.bindLong(29, value.getPieceSize());
                stmt.bindLong(30, value.getCurrentSize());
                stmt.bindLong(31, value.getWriteSize());
                // Position 32 fills the WHERE clause with the same id bound at position 1, so an
                // update always targets and keeps the entity's current key and cannot move a row
                // to a new id.
                stmt.bindLong(32, value.getId());
            }
        };
        this.__preparedStmtOfDeleteByRemoteTaskAndUser = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Both parameters must match; a NULL remoteTaskId compares as unknown in SQL, so
                // it deletes no rows.
                final String _query = "DELETE FROM task_info WHERE remoteTaskId = ? AND userId = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteByUser = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Removes every task belonging to one user regardless of type; deleteByUserId
                // returns the count.
                final String _query = "DELETE FROM task_info WHERE userId = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteByUserAndType = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // userId is bound first and taskType second, matching the placeholder order here.
                final String _query = "DELETE FROM task_info WHERE userId = ? AND taskType = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteByFilePathAndUser = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // A NULL filePath never equals anything in SQL, so this statement would remove
                // nothing in that case.
                final String _query = "DELETE FROM task_info WHERE filePath = ? AND userId = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteByIdAndUser = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Matches on both id and userId, so an id owned by another user is left alone.
                final String _query = "DELETE FROM task_info WHERE id = ? AND userId = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // No parameters are bound before running this statement.
                final String _query = "DELETE FROM task_info";
                return _query;
            }
        };
    }

    @Override
    public void insert(List<? extends DownloadTaskInfo> list) {
        // Room rejects blocking DAO calls made inside a suspending transaction; checking here
        // fails before any transaction is opened.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Every element is inserted inside the one transaction, so a failure on any element
            // rolls back those already written in this call.
            __insertionAdapterOfDownloadTaskInfo.insert(list);
            // Marking success is the last step in the try block; if the insert throws, this line
            // is skipped and endTransaction undoes the work.
            __db.setTransactionSuccessful();
        } finally {
            // endTransaction always runs, committing when success was marked and rolling back
            // otherwise, which keeps the database from staying locked after an exception.
            __db.endTransaction();
        }
    }

    @Override
    public void delete(List<? extends DownloadTaskInfo> list) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handleMultiple runs the id-based delete once per element; the number of removed rows
            // it reports is dropped here.
            __deletionAdapterOfDownloadTaskInfo.handleMultiple(list);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(List<? extends DownloadTaskInfo> list) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Each element is updated by its own id within the one transaction; elements whose id
            // matches no row change nothing.
            __updateAdapterOfDownloadTaskInfo.handleMultiple(list);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertEntity(DownloadTaskInfo downloadTaskInfo) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // A single entity goes through the same INSERT OR REPLACE adapter as the list form,
            // wrapped in its own transaction.
            __insertionAdapterOfDownloadTaskInfo.insert(downloadTaskInfo);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateEntity(DownloadTaskInfo downloadTaskInfo) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle runs the UPDATE for one entity; the affected-row count is not returned to the
            // caller.
            __updateAdapterOfDownloadTaskInfo.handle(downloadTaskInfo);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteByRemoteTaskIds(List<String> taskIds) {
        __db.assertNotSuspendingTransaction();
        // The placeholder count depends on the list size, so this SQL is built and compiled on
        // every call rather than held in a shared statement. For three ids the text becomes DELETE
        // FROM task_info WHERE remoteTaskId IN (?,?,?).
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM task_info WHERE remoteTaskId IN (");
        // size() is read from the list, so a null list throws here before anything is compiled.
        final int _inputSize = taskIds.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // Compiling happens before the transaction opens; an SQL error surfaces here with nothing
        // yet begun.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        // Ids fill positions 1 to n in list order; a null entry is bound as NULL and so matches no
        // row, since NULL never equals a value in SQL.
        for (String _item : taskIds) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        // The single delete still runs in a transaction so it commits or rolls back as one unit
        // like the other writes.
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteByRemoteTaskId(String remoteTaskId, long userId) {
        __db.assertNotSuspendingTransaction();
        // Acquiring takes the shared compiled copy, or a fresh one if another call holds it;
        // binding overwrites whatever the previous use left in it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByRemoteTaskAndUser.acquire();
        int _argIndex = 1;
        if (remoteTaskId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, remoteTaskId);
        }
        // userId always fills the second placeholder, after the remote task id.
        _argIndex = 2;
        _stmt.bindLong(_argIndex, userId);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Releasing after endTransaction, inside finally, returns the statement for reuse even
            // when the delete throws.
            __preparedStmtOfDeleteByRemoteTaskAndUser.release(_stmt);
        }
    }

    @Override
    public void deleteByPaths(ArrayList<String> filePaths, long userId) {
        __db.assertNotSuspendingTransaction();
        // For two paths the built text is DELETE FROM task_info WHERE filePath IN (?,?) AND userId
        // = ?, so the user filter follows all path placeholders.
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM task_info WHERE filePath IN (");
        final int _inputSize = filePaths.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") AND userId = ");
        _stringBuilder.append("?");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        // Paths take positions 1 to n in list order, with null entries bound as NULL and matching
        // nothing.
        for (String _item : filePaths) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        // The user id goes right after the last path: with two paths, 1 + 2 places it at position
        // 3, the final placeholder.
        _argIndex = 1 + _inputSize;
        _stmt.bindLong(_argIndex, userId);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Returns how many of the user's rows were removed, which is 0 when the user had none.
     */
    @Override
    public int deleteByUserId(long userId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUser.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, userId);
        __db.beginTransaction();
        try {
            // executeUpdateDelete reports the number of rows changed; it is captured before the
            // commit is marked so it can be returned from inside the try block.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            // The transaction is closed before the statement is released, in both the success and
            // the exception path.
            __db.endTransaction();
            __preparedStmtOfDeleteByUser.release(_stmt);
        }
    }

    @Override
    public int deleteAll() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // The row count of the whole table at delete time becomes the result, so an already
            // empty table yields 0.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public void deleteByUserAndType(long userId, int taskType) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUserAndType.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, userId);
        _argIndex = 2;
        // taskType is an int widened to long for binding; the column comparison is numeric.
        _stmt.bindLong(_argIndex, taskType);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteByUserAndType.release(_stmt);
        }
    }

    @Override
    public DownloadTaskInfo findByTag(String tag, String taskId, long userId) {
        final String _sql = "SELECT * FROM task_info WHERE tag = ? AND remoteTaskId = ? AND userId = ?";
        // The query object comes from Room's shared pool sized for three arguments and must be
        // released in the finally block below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        if (tag == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, tag);
        }
        _argIndex = 2;
        if (taskId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, taskId);
        }
        _argIndex = 3;
        _statement.bindLong(_argIndex, userId);
        // The suspending-transaction check runs after binding but before the database is touched
        // by the read.
        __db.assertNotSuspendingTransaction();
        // The read runs without a cancellation signal and without Room's sorting cursor wrapper,
        // returning a plain cursor over SELECT *.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Columns are found by name, not by position, so column order in the table does not
            // matter; a missing column throws IllegalArgumentException before any row is read.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfLocalFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "localFileId");
            final int _cursorIndexOfRemoteLocalFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteLocalFileId");
            final int _cursorIndexOfRemoteTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteTaskId");
            final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "taskType");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfResult = CursorUtil.getColumnIndexOrThrow(_cursor, "result");
            final int _cursorIndexOfParams = CursorUtil.getColumnIndexOrThrow(_cursor, "params");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modifyTime");
            final int _cursorIndexOfSid = CursorUtil.getColumnIndexOrThrow(_cursor, "sid");
            final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
            final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
            final int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSize");
            final int _cursorIndexOfDlDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "dlDevice");
            final int _cursorIndexOfFileModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fileModifiedTime");
            final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            final int _cursorIndexOfLastUpdateUrlTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdateUrlTime");
            final int _cursorIndexOfTotalPieceCount = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPieceCount");
            final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
            final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
            final int _cursorIndexOfEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "end");
            final int _cursorIndexOfDownloadFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadFolder");
            final int _cursorIndexOfFraction = CursorUtil.getColumnIndexOrThrow(_cursor, "fraction");
            final int _cursorIndexOfPieceSize = CursorUtil.getColumnIndexOrThrow(_cursor, "pieceSize");
            final int _cursorIndexOfCurrentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "currentSize");
            final int _cursorIndexOfWriteSize = CursorUtil.getColumnIndexOrThrow(_cursor, "writeSize");
            final DownloadTaskInfo _result;
            // Only the first row is used; if several rows match, the rest are ignored and which
            // one comes first is not fixed by this query.
            if (_cursor.moveToFirst()) {
                _result = new DownloadTaskInfo();
                _result.setId(_cursor.getLong(_cursorIndexOfId));
                _result.setLocalFileId(_cursor.getLong(_cursorIndexOfLocalFileId));
                // getString yields null for a NULL text column, so nullable fields come back as
                // null rather than as empty text.
                _result.setRemoteLocalFileId(_cursor.getString(_cursorIndexOfRemoteLocalFileId));
                _result.setRemoteTaskId(_cursor.getString(_cursorIndexOfRemoteTaskId));
                _result.setTaskType(_cursor.getInt(_cursorIndexOfTaskType));
                _result.setUserId(_cursor.getLong(_cursorIndexOfUserId));
                _result.setExtra(_cursor.getString(_cursorIndexOfExtra));
                _result.setStatus(_cursor.getInt(_cursorIndexOfStatus));
                _result.setResult(_cursor.getInt(_cursorIndexOfResult));
                _result.setParams(_cursor.getString(_cursorIndexOfParams));
                _result.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
                _result.setModifyTime(_cursor.getLong(_cursorIndexOfModifyTime));
                _result.setSid(_cursor.getString(_cursorIndexOfSid));
                _result.setDid(_cursor.getString(_cursorIndexOfDid));
                _result.setFilePath(_cursor.getString(_cursorIndexOfFilePath));
                _result.setFileName(_cursor.getString(_cursorIndexOfFileName));
                _result.setTotalSize(_cursor.getLong(_cursorIndexOfTotalSize));
                _result.setDlDevice(_cursor.getString(_cursorIndexOfDlDevice));
                _result.setFileModifiedTime(_cursor.getLong(_cursorIndexOfFileModifiedTime));
                _result.setTag(_cursor.getString(_cursorIndexOfTag));
                _result.setUrl(_cursor.getString(_cursorIndexOfUrl));
                _result.setLastUpdateUrlTime(_cursor.getString(_cursorIndexOfLastUpdateUrlTime));
                _result.setTotalPieceCount(_cursor.getInt(_cursorIndexOfTotalPieceCount));
                _result.setIndex(_cursor.getInt(_cursorIndexOfIndex));
                _result.setStart(_cursor.getLong(_cursorIndexOfStart));
                _result.setEnd(_cursor.getLong(_cursorIndexOfEnd));
                _result.setDownloadFolder(_cursor.getString(_cursorIndexOfDownloadFolder));
                // fraction is read as a float, narrowing the double that the adapters bind.
                _result.setFraction(_cursor.getFloat(_cursorIndexOfFraction));
                _result.setPieceSize(_cursor.getLong(_cursorIndexOfPieceSize));
                _result.setCurrentSize(_cursor.getLong(_cursorIndexOfCurrentSize));
                _result.setWriteSize(_cursor.getLong(_cursorIndexOfWriteSize));
            } else {
                // No matching row leaves the result null, which callers must check for.
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled query released even if a column lookup or getter
            // throws; neither may be used after this.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public DownloadTaskInfo findByIndex(String taskId, int index, long userId) {
        // index is quoted with backticks because it is an SQL keyword; the ORDER BY only orders
        // rows that share the single index already fixed by the WHERE clause.
        final String _sql = "SELECT * FROM task_info WHERE remoteTaskId = ? AND `index` = ? AND userId = ? ORDER BY `index` ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        if (taskId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, taskId);
        }
        _argIndex = 2;
        // The int index is widened to long for binding, so any int value is passed through
        // unchanged.
        _statement.bindLong(_argIndex, index);
        _argIndex = 3;
        _statement.bindLong(_argIndex, userId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfLocalFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "localFileId");
            final int _cursorIndexOfRemoteLocalFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteLocalFileId");
            final int _cursorIndexOfRemoteTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteTaskId");
            final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "taskType");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfResult = CursorUtil.getColumnIndexOrThrow(_cursor, "result");
            final int _cursorIndexOfParams = CursorUtil.getColumnIndexOrThrow(_cursor, "params");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modifyTime");
            final int _cursorIndexOfSid = CursorUtil.getColumnIndexOrThrow(_cursor, "sid");
            final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
            final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
            final int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSize");
            final int _cursorIndexOfDlDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "dlDevice");
            final int _cursorIndexOfFileModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fileModifiedTime");
            final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            final int _cursorIndexOfLastUpdateUrlTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdateUrlTime");
            final int _cursorIndexOfTotalPieceCount = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPieceCount");
            final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
            final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
            final int _cursorIndexOfEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "end");
            final int _cursorIndexOfDownloadFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadFolder");
            final int _cursorIndexOfFraction = CursorUtil.getColumnIndexOrThrow(_cursor, "fraction");
            final int _cursorIndexOfPieceSize = CursorUtil.getColumnIndexOrThrow(_cursor, "pieceSize");
            final int _cursorIndexOfCurrentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "currentSize");
            final int _cursorIndexOfWriteSize = CursorUtil.getColumnIndexOrThrow(_cursor, "writeSize");
            final DownloadTaskInfo _result;
            // As in findByTag, the first matching row wins and a missing row gives null.
            if (_cursor.moveToFirst()) {
                _result = new DownloadTaskInfo();
                _result.setId(_cursor.getLong(_cursorIndexOfId));
                _result.setLocalFileId(_cursor.getLong(_cursorIndexOfLocalFileId));
                _result.setRemoteLocalFileId(_cursor.getString(_cursorIndexOfRemoteLocalFileId));
                _result.setRemoteTaskId(_cursor.getString(_cursorIndexOfRemoteTaskId));
                _result.setTaskType(_cursor.getInt(_cursorIndexOfTaskType));
                _result.setUserId(_cursor.getLong(_cursorIndexOfUserId));
                _result.setExtra(_cursor.getString(_cursorIndexOfExtra));
                _result.setStatus(_cursor.getInt(_cursorIndexOfStatus));
                _result.setResult(_cursor.getInt(_cursorIndexOfResult));
                _result.setParams(_cursor.getString(_cursorIndexOfParams));
                _result.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
                _result.setModifyTime(_cursor.getLong(_cursorIndexOfModifyTime));
                _result.setSid(_cursor.getString(_cursorIndexOfSid));
                _result.setDid(_cursor.getString(_cursorIndexOfDid));
                _result.setFilePath(_cursor.getString(_cursorIndexOfFilePath));
                _result.setFileName(_cursor.getString(_cursorIndexOfFileName));
                _result.setTotalSize(_cursor.getLong(_cursorIndexOfTotalSize));
                _result.setDlDevice(_cursor.getString(_cursorIndexOfDlDevice));
                _result.setFileModifiedTime(_cursor.getLong(_cursorIndexOfFileModifiedTime));
                _result.setTag(_cursor.getString(_cursorIndexOfTag));
                _result.setUrl(_cursor.getString(_cursorIndexOfUrl));
                _result.setLastUpdateUrlTime(_cursor.getString(_cursorIndexOfLastUpdateUrlTime));
                _result.setTotalPieceCount(_cursor.getInt(_cursorIndexOfTotalPieceCount));
                _result.setIndex(_cursor.getInt(_cursorIndexOfIndex));
                _result.setStart(_cursor.getLong(_cursorIndexOfStart));
                _result.setEnd(_cursor.getLong(_cursorIndexOfEnd));
                _result.setDownloadFolder(_cursor.getString(_cursorIndexOfDownloadFolder));
                // fraction comes back as float, so values written as double lose precision on the
                // round trip.
                _result.setFraction(_cursor.getFloat(_cursorIndexOfFraction));
                _result.setPieceSize(_cursor.getLong(_cursorIndexOfPieceSize));
                _result.setCurrentSize(_cursor.getLong(_cursorIndexOfCurrentSize));
                _result.setWriteSize(_cursor.getLong(_cursorIndexOfWriteSize));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<DownloadTaskInfo> findAllByRemoteTaskId(String remoteTaskId, long userId) {
        // Ordering by index lets callers walk the pieces in sequence, for example indexes 0, 1 and
        // 2 come back in that order whatever order they were inserted.
        final String _sql = "SELECT * FROM task_info WHERE remoteTaskId = ? AND userId = ? ORDER BY `index` ASC";
        // Two arguments are declared for the pooled query, matching the two placeholders.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (remoteTaskId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, remoteTaskId);
        }
        _argIndex = 2;
        _statement.bindLong(_argIndex, userId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfLocalFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "localFileId");
            final int _cursorIndexOfRemoteLocalFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteLocalFileId");
            final int _cursorIndexOfRemoteTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteTaskId");
            final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "taskType");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfResult = CursorUtil.getColumnIndexOrThrow(_cursor, "result");
            final int _cursorIndexOfParams = CursorUtil.getColumnIndexOrThrow(_cursor, "params");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modifyTime");
            final int _cursorIndexOfSid = CursorUtil.getColumnIndexOrThrow(_cursor, "sid");
            final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
            final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
            final int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSize");
            final int _cursorIndexOfDlDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "dlDevice");
            final int _cursorIndexOfFileModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fileModifiedTime");
            final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            final int _cursorIndexOfLastUpdateUrlTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdateUrlTime");
            final int _cursorIndexOfTotalPieceCount = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPieceCount");
            final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
            final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
            final int _cursorIndexOfEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "end");
            final int _cursorIndexOfDownloadFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadFolder");
            final int _cursorIndexOfFraction = CursorUtil.getColumnIndexOrThrow(_cursor, "fraction");
            final int _cursorIndexOfPieceSize = CursorUtil.getColumnIndexOrThrow(_cursor, "pieceSize");
            final int _cursorIndexOfCurrentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "currentSize");
            final int _cursorIndexOfWriteSize = CursorUtil.getColumnIndexOrThrow(_cursor, "writeSize");
            // The list is presized to the cursor's row count so filling it needs no regrowth.
            final List<DownloadTaskInfo> _result = new ArrayList<DownloadTaskInfo>(_cursor.getCount());
            // moveToNext starts before the first row, so the loop visits every row once and skips
            // straight to the return on an empty result.
            while (_cursor.moveToNext()) {
                final DownloadTaskInfo _item;
                // A fresh object per row keeps list entries independent; changing one does not
                // affect the others.
                _item = new DownloadTaskInfo();
                _item.setId(_cursor.getLong(_cursorIndexOfId));
                _item.setLocalFileId(_cursor.getLong(_cursorIndexOfLocalFileId));
                _item.setRemoteLocalFileId(_cursor.getString(_cursorIndexOfRemoteLocalFileId));
                _item.setRemoteTaskId(_cursor.getString(_cursorIndexOfRemoteTaskId));
                _item.setTaskType(_cursor.getInt(_cursorIndexOfTaskType));
                _item.setUserId(_cursor.getLong(_cursorIndexOfUserId));
                _item.setExtra(_cursor.getString(_cursorIndexOfExtra));
                _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
                _item.setResult(_cursor.getInt(_cursorIndexOfResult));
                _item.setParams(_cursor.getString(_cursorIndexOfParams));
                _item.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
                _item.setModifyTime(_cursor.getLong(_cursorIndexOfModifyTime));
                _item.setSid(_cursor.getString(_cursorIndexOfSid));
                _item.setDid(_cursor.getString(_cursorIndexOfDid));
                _item.setFilePath(_cursor.getString(_cursorIndexOfFilePath));
                _item.setFileName(_cursor.getString(_cursorIndexOfFileName));
                _item.setTotalSize(_cursor.getLong(_cursorIndexOfTotalSize));
                _item.setDlDevice(_cursor.getString(_cursorIndexOfDlDevice));
                _item.setFileModifiedTime(_cursor.getLong(_cursorIndexOfFileModifiedTime));
                _item.setTag(_cursor.getString(_cursorIndexOfTag));
                _item.setUrl(_cursor.getString(_cursorIndexOfUrl));
                _item.setLastUpdateUrlTime(_cursor.getString(_cursorIndexOfLastUpdateUrlTime));
                _item.setTotalPieceCount(_cursor.getInt(_cursorIndexOfTotalPieceCount));
                _item.setIndex(_cursor.getInt(_cursorIndexOfIndex));
                _item.setStart(_cursor.getLong(_cursorIndexOfStart));
                _item.setEnd(_cursor.getLong(_cursorIndexOfEnd));
                _item.setDownloadFolder(_cursor.getString(_cursorIndexOfDownloadFolder));
                // fraction is read back as float here too, narrowing the double written by the
                // adapters.
                _item.setFraction(_cursor.getFloat(_cursorIndexOfFraction));
                _item.setPieceSize(_cursor.getLong(_cursorIndexOfPieceSize));
                _item.setCurrentSize(_cursor.getLong(_cursorIndexOfCurrentSize));
                _item.setWriteSize(_cursor.getLong(_cursorIndexOfWriteSize));
                _result.add(_item);
            }
            // The list is returned after all rows are copied; the cursor it came from is closed in
            // the finally block and holds no further data for callers.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
