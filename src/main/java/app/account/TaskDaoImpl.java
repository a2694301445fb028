/*
 * Stores, finds and deletes Task2 rows in the SQLite table task through Room, and deletes rows of
 * the related task_info table. Writes use three entity adapters (insert-or-replace, delete by id,
 * update-or-replace) and a set of fixed-SQL shared statements, each run in its own transaction
 * that commits only if setTransactionSuccessful is reached. Reads take a pooled RoomSQLiteQuery,
 * bind arguments in placeholder order, and copy each cursor row column by column into a new Task2.
 * Nearly every statement is scoped by userId. deleteStaleTaskInfo and findOldCompletedRemoteIds
 * select the same task rows that deleteStaleUnfinished and deleteOldCompleted remove, so they must
 * run before them.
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

import app.taskdb.model.Task2;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements TaskDao on a single RoomDatabase. Its only state is the final fields set in the
 * constructor. Each method reaches a RoomDatabase call that checks the calling thread, so calling
 * from the main thread throws unless the database was built to allow main-thread queries.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TaskDaoImpl implements TaskDao {
    // The database that every statement, transaction and query here runs against. The adapters and
    // shared statements built in the constructor are bound to this same instance, so a transaction
    // begun on __db also covers their writes.
    private final RoomDatabase __db;

    // Insert-or-replace adapter for whole Task2 rows, used by insertEntity and insert(list). It
    // keeps one compiled INSERT statement and re-binds it for each entity instead of compiling the
    // SQL again.
    private final EntityInsertionAdapter<Task2> __insertionAdapterOfTask2;

    // Deletes a row by id alone and is used by delete(list). No other field of the passed Task2 is
    // read, and no userId check applies.
    private final EntityDeletionOrUpdateAdapter<Task2> __deletionAdapterOfTask2;

    // Overwrites all 29 columns of the row whose id matches the entity's id. Used by updateEntity
    // and update(list).
    private final EntityDeletionOrUpdateAdapter<Task2> __updateAdapterOfTask2;

    // Fixed-SQL delete used only by deleteFailedOrphans. Its three placeholders are, in order,
    // now, taskType and userId.
    private final SharedSQLiteStatement __preparedStmtOfDeleteStaleFailed;

    // Backs deleteVisibleInProgressByType. It drops the visible rows of one taskType and user
    // whose status is anything other than 2.
    private final SharedSQLiteStatement __preparedStmtOfDeleteUnfinished;

    // Backs deleteCompletedByType. It is the mirror of the statement above and drops visible rows
    // whose status equals 2, whatever their result.
    private final SharedSQLiteStatement __preparedStmtOfDeleteCompleted;

    private final SharedSQLiteStatement __preparedStmtOfDeleteSucceeded;

    // Backs deleteStaleUnfinished. Its placeholders take userId first and now second, the reverse
    // of that method's parameter order.
    private final SharedSQLiteStatement __preparedStmtOfDeleteExpiredUnfinished;

    // Backs deleteStaleTaskInfo. It deletes from task_info, not task, and picks those rows through
    // a subquery on task.
    private final SharedSQLiteStatement __preparedStmtOfDeleteExpiredInfo;

    // Backs deleteOldCompleted. The same userId fills both of its placeholders.
    private final SharedSQLiteStatement __preparedStmtOfDeleteOldCompleted;

    // Backs deleteById. Because of the userId condition, an id that belongs to another user
    // deletes nothing.
    private final SharedSQLiteStatement __preparedStmtOfDeleteById;

    // Backs deleteByRemoteTaskId. It matches on remoteTaskId and userId together and removes every
    // matching row of that user.
    private final SharedSQLiteStatement __preparedStmtOfDeleteByRemoteTaskId;

    private final SharedSQLiteStatement __preparedStmtOfDeleteByUser;

    // Backs deleteAll, the only fixed statement here with no user filter. It clears the task table
    // for every user.
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    // Builds each adapter and shared statement as an anonymous subclass whose createQuery supplies
    // the SQL. The library compiles that SQL only when a statement is first acquired, so
    // constructing this class runs nothing against the database.
    public TaskDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // The insert adapter. createQuery supplies the SQL, bind copies one Task2 into its 29
        // placeholders, and the adapter executes the statement once for each entity passed to
        // insert.
        this.__insertionAdapterOfTask2 = new EntityInsertionAdapter<Task2>(__db) {
            @Override
            public String createQuery() {
                // With OR REPLACE, an insert that collides with an existing row on the key or
                // another unique constraint deletes that row and writes this one. nullif(?, 0)
                // turns an id of 0 into NULL, so a Task2 whose id was never set is not stored
                // under key 0. The order of the column list fixes the placeholder numbers used in
                // bind below.
                return "INSERT OR REPLACE INTO `task` (`id`,`fileId`,`remoteTaskId`,`taskType`,`userId`,`extra`,`status`,`result`,`errMsg`,`createTime`,`updateTime`,`endTime`,`sid`,`did`,`didDes`,`filePath`,`fileName`,`thumbnail`,`totalSize`,`totalPartCount`,`dlDevice`,`currentSize`,`writeSize`,`fraction`,`averageSpeed`,`invisibleTask`,`fileModifiedTime`,`fileIndexId`,`sharePathFromSC`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Task2 value) {
                // Index 1 takes the raw id. Through nullif, 0 means a new row, and any other value
                // targets the row with that id, which OR REPLACE then overwrites. The id the row
                // ends up with is not written back into the Task2 here.
                stmt.bindLong(1, value.getId());
                // Each nullable text field binds an explicit NULL when it is absent, because the
                // Android SQLite layer rejects a null passed to bindString. The same check comes
                // before every text column below.
                if (value.getFileId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getFileId());
                }
                if (value.getRemoteTaskId() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getRemoteTaskId());
                }
                stmt.bindLong(4, value.getTaskType());
                // userId is bound with no null check. Every read and delete in this class (apart
                // from deleteAll and deleteTaskInfoByIds) filters on it, so a row stored with the
                // wrong userId is never seen or deleted by them.
                stmt.bindLong(5, value.getUserId());
                if (value.getExtra() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getExtra());
                }
                // status and result are stored as plain integers. Methods elsewhere in this class
                // select or delete rows by comparing these columns with fixed values such as 2, 0
                // and -1, so the values written here decide which of those methods see the row.
                stmt.bindLong(7, value.getStatus());
                stmt.bindLong(8, value.getResult());
                if (value.getErrMsg() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getErrMsg());
                }
                // createTime is compared against a caller-supplied now in the stale-row deletes
                // and orders the newest-first queries. Those now values must therefore use the
                // same unit as the value stored here.
                stmt.bindLong(10, value.getCreateTime());
                stmt.bindLong(11, value.getUpdateTime());
                stmt.bindLong(12, value.getEndTime());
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
                if (value.getDidDes() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getDidDes());
                }
                if (value.getFilePath() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getFilePath());
                }
                if (value.getFileName() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getFileName());
                }
                // The Task2 remark property is stored in the column named thumbnail. The readers
                // map thumbnail back through setRemark, so both sides must change together if
                // either name changes.
                if (value.getRemark() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getRemark());
                }
                // The numeric block starts at indices 19 and 20. Adding a column anywhere earlier
                // in the INSERT list shifts every later index, here and in the update adapter.
                stmt.bindLong(19, value.getTotalSize());
                stmt.bindLong(20, value.getTotalPartCount());
                if (value.getDlDevice() == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindString(21, value.getDlDevice());
                }
                stmt.bindLong(22, value.getCurrentSize());
                stmt.bindLong(23, value.getWriteSize());
                // fraction and averageSpeed are bound with bindDouble and read back with getFloat.
                // Several queries compare fraction with 1 using != or <, so a stored value of
                // exactly 1 is what those filters leave out.
                stmt.bindDouble(24, value.getFraction());
                stmt.bindDouble(25, value.getAverageSpeed());
                final int _tmp;
                // The boolean is stored as 1 or 0. Queries test invisibleTask = 0 or = 1, so any
                // other stored value would match neither kind of query.
                _tmp = value.isInvisibleTask() ? 1 : 0;
                stmt.bindLong(26, _tmp);
                stmt.bindLong(27, value.getFileModifiedTime());
                if (value.getFileIndexId() == null) {
                    stmt.bindNull(28);
                } else {
                    stmt.bindString(28, value.getFileIndexId());
                }
                // The sharePath property goes to the column sharePathFromSC, the last of the 29
                // placeholders.
                if (value.getSharePath() == null) {
                    stmt.bindNull(29);
                } else {
                    stmt.bindString(29, value.getSharePath());
                }
            }
        };
        // The delete adapter binds only the id. A Task2 whose other fields are stale still removes
        // the row with the matching id, whichever user owns it.
        this.__deletionAdapterOfTask2 = new EntityDeletionOrUpdateAdapter<Task2>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `task` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Task2 value) {
                // Only index 1 is bound. An id with no row deletes nothing and raises no error.
                stmt.bindLong(1, value.getId());
            }
        };
        // The update adapter rewrites every column of the row selected by id. A field left at its
        // default in the passed Task2 overwrites the stored value rather than being skipped.
        this.__updateAdapterOfTask2 = new EntityDeletionOrUpdateAdapter<Task2>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE here means that if the new values break a unique constraint held by
                // another row, SQLite deletes that other row and completes this update instead of
                // failing.
                return "UPDATE OR REPLACE `task` SET `id` = ?,`fileId` = ?,`remoteTaskId` = ?,`taskType` = ?,`userId` = ?,`extra` = ?,`status` = ?,`result` = ?,`errMsg` = ?,`createTime` = ?,`updateTime` = ?,`endTime` = ?,`sid` = ?,`did` = ?,`didDes` = ?,`filePath` = ?,`fileName` = ?,`thumbnail` = ?,`totalSize` = ?,`totalPartCount` = ?,`dlDevice` = ?,`currentSize` = ?,`writeSize` = ?,`fraction` = ?,`averageSpeed` = ?,`invisibleTask` = ?,`fileModifiedTime` = ?,`fileIndexId` = ?,`sharePathFromSC` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Task2 value) {
                // Indices 1 to 29 follow the SET list, which uses the same column order as the
                // INSERT above. The two bind methods differ only by index 30.
                stmt.bindLong(1, value.getId());
                if (value.getFileId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getFileId());
                }
                if (value.getRemoteTaskId() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getRemoteTaskId());
                }
                stmt.bindLong(4, value.getTaskType());
                stmt.bindLong(5, value.getUserId());
                if (value.getExtra() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getExtra());
                }
                stmt.bindLong(7, value.getStatus());
                stmt.bindLong(8, value.getResult());
                if (value.getErrMsg() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getErrMsg());
                }
                stmt.bindLong(10, value.getCreateTime());
                stmt.bindLong(11, value.getUpdateTime());
                stmt.bindLong(12, value.getEndTime());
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
                if (value.getDidDes() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getDidDes());
                }
                if (value.getFilePath() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getFilePath());
                }
                if (value.getFileName() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getFileName());
                }
                if (value.getRemark() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getRemark());
                }
                stmt.bindLong(19, value.getTotalSize());
                stmt.bindLong(20, value.getTotalPartCount());
                if (value.getDlDevice() == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindString(21, value.getDlDevice());
                }
                stmt.bindLong(22, value.getCurrentSize());
                stmt.bindLong(23, value.getWriteSize());
                stmt.bindDouble(24, value.getFraction());
                stmt.bindDouble(25, value.getAverageSpeed());
                final int _tmp;
                _tmp = value.isInvisibleTask() ? 1 : 0;
                stmt.bindLong(26, _tmp);
                stmt.bindLong(27, value.getFileModifiedTime());
                if (value.getFileIndexId() == null) {
                    stmt.bindNull(28);
                } else {
                    stmt.bindString(28, value.getFileIndexId());
                }
                if (value.getSharePath() == null) {
                    stmt.bindNull(29);
                } else {
                    stmt.bindString(29, value.getSharePath());
                }
                // Index 30 puts the same id as index 1 into the WHERE clause, so this update
                // cannot move a row to a new id. An id with no row updates nothing.
                stmt.bindLong(30, value.getId());
            }
        };
        this.__preparedStmtOfDeleteStaleFailed = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Deletes rows of one taskType and user that meet all of these: status and result
                // both -1, updateTime still 0, sid passing sid != "", and more than 30000 between
                // now and createTime. A NULL sid fails that test. Example: with now = 100000, a
                // row with createTime 60000 gives 40000 and is deleted, while createTime 75000
                // gives 25000 and the row stays.
                final String _query = "DELETE FROM task WHERE status = -1 AND result = -1 AND (? - createTime) > 30000 AND updateTime = 0 AND sid != \"\" AND taskType = ? AND userId = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteUnfinished = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Deletes every row of the given taskType and user that has invisibleTask 0 and
                // any status other than 2, including -1. Rows with invisibleTask 1 survive
                // whatever their status.
                final String _query = "DELETE FROM task WHERE status != 2 AND taskType = ? AND userId = ? AND invisibleTask = 0";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteCompleted = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Deletes visible rows of one taskType and user whose status is 2, whether result
                // is 0 or not. Rows of other types or with invisibleTask 1 are not touched.
                final String _query = "DELETE FROM task WHERE status = 2 AND taskType = ? AND userId = ? AND invisibleTask = 0";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteSucceeded = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM task WHERE status = 2 AND result == 0  AND taskType = ? AND userId = ? AND invisibleTask = 0";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteExpiredUnfinished = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // SQLite evaluates 24*60*60*1000 as 86,400,000. Example: with now = 90,000,000, a
                // row with createTime 3,000,000 gives 87,000,000, which reaches that limit, so it
                // is deleted if its fraction is below 1 and its status is not 2. A row with
                // createTime 4,000,000 gives 86,000,000 and stays. There is no taskType or
                // invisibleTask filter.
                final String _query = "DELETE FROM task WHERE userId = ? AND fraction < 1 AND status != 2 AND (? - createTime >= 24*60*60*1000)";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteExpiredInfo = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Deletes task_info rows whose remoteTaskId belongs to a task row that the
                // statement above would remove for the same userId and now. The subquery reads
                // task when this runs, so it finds nothing once those task rows are gone. A NULL
                // remoteTaskId from the subquery matches no task_info row under IN.
                final String _query = "DELETE FROM task_info WHERE remoteTaskId IN (SELECT remoteTaskId FROM task WHERE userId = ? AND fraction < 1 AND status != 2 AND (? - createTime >= 24*60*60*1000))";
                return _query;
            }
        };
        // Both placeholders take userId, so rows of other users are neither counted toward the 500
        // kept nor deleted. When several rows share the createTime at the cut-off, the query does
        // not fix which of them fall inside the LIMIT.
        this.__preparedStmtOfDeleteOldCompleted = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The subquery keeps the 500 newest finished, visible rows of userId, ordered by
                // createTime descending. The outer delete removes every other finished, visible
                // row of userId whose id is not in that set.
                final String _query = "DELETE FROM task WHERE userId = ? AND status = 2 AND invisibleTask = 0 AND id NOT IN (SELECT id FROM task WHERE userId = ? AND status = 2 AND invisibleTask = 0 ORDER BY createTime DESC LIMIT 500)";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The row is removed only if both id and userId match. A wrong userId makes this a
                // no-op rather than an error.
                final String _query = "DELETE FROM task WHERE id = ? AND userId = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteByRemoteTaskId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // If remoteTaskId is bound as NULL, the = comparison is never true, and the
                // statement deletes no rows.
                final String _query = "DELETE FROM task WHERE remoteTaskId = ? AND userId = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteByUser = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM task WHERE userId = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // There is no WHERE clause, so rows of all users go. The task_info table is left
                // as it is.
                final String _query = "DELETE FROM task";
                return _query;
            }
        };
    }

    // Writes one Task2 through the insert adapter inside its own transaction. If insert throws,
    // the transaction ends without the success mark and the insert is rolled back. Nothing is
    // returned, so the caller does not learn the id given to a row inserted with id 0.
    @Override
    public void insertEntity(final Task2 task) {
        // Room's guard against blocking database use from a coroutine context inherited from a
        // suspending transaction. It throws before any work starts in that case.
        __db.assertNotSuspendingTransaction();
        // If the caller already holds a transaction on __db, this one nests inside it and is
        // committed only when the outer transaction commits.
        __db.beginTransaction();
        try {
            __insertionAdapterOfTask2.insert(task);
            // Marks the work for commit. It must stay the last step in the try, because anything
            // that threw after it would still be committed.
            __db.setTransactionSuccessful();
        } finally {
            // Runs whether the insert succeeded or threw, so no transaction is left open. Without
            // the success mark, ending the transaction rolls the work back.
            __db.endTransaction();
        }
    }

    // Overwrites the stored row that matches task's id with all of task's fields, in its own
    // transaction. The count of changed rows is discarded, so updating an id that no longer exists
    // passes silently.
    @Override
    public void updateEntity(final Task2 task) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle binds the entity and runs the UPDATE once. Its row count is not used.
            __updateAdapterOfTask2.handle(task);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Inserts every element of list inside one transaction, so a failure on any element also rolls
    // back the elements before it. Each element follows the same id-0 and OR REPLACE rules as
    // insertEntity, so two elements with the same non-zero id leave only the later one stored.
    @Override
    public void insert(final List<? extends Task2> list) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The adapter runs one compiled statement, re-bound for each element in list order.
            __insertionAdapterOfTask2.insert(list);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Deletes by id every row named in list, all in one transaction. Fields other than id are
    // ignored, and ids with no row are passed over without error.
    @Override
    public void delete(final List<? extends Task2> list) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handleMultiple runs the delete once for each element and adds up the rows changed.
            // That total is not used here.
            __deletionAdapterOfTask2.handleMultiple(list);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Applies the full-row update by id to each element inside one transaction. An element whose
    // id has no row changes nothing, and a failure on any element rolls back the whole batch.
    @Override
    public void update(final List<? extends Task2> list) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Elements are updated in list order. If two share an id, the later one's fields are
            // what remains.
            __updateAdapterOfTask2.handleMultiple(list);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Deletes the row with this id only if it also belongs to userId, using the shared prepared
    // statement. The deleted count is not returned.
    @Override
    public void deleteById(final long id, final long userId) {
        __db.assertNotSuspendingTransaction();
        // acquire returns the cached compiled statement if no other caller holds it, and a newly
        // compiled one otherwise. The statement stays reserved for this call until release in the
        // finally block.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        int _argIndex = 1;
        // Arguments are bound before the transaction begins, in the SQL's placeholder order: id
        // first, then userId.
        _stmt.bindLong(_argIndex, id);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, userId);
        __db.beginTransaction();
        try {
            // executeUpdateDelete returns how many rows were removed. That is at most one when id
            // is the key, and the number is not used.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Released after endTransaction on every path, including exceptions, so the cached
            // statement is free again for the next caller.
            __preparedStmtOfDeleteById.release(_stmt);
        }
    }

    // Deletes every row of this user with the given remoteTaskId, in one transaction, through the
    // shared prepared statement.
    @Override
    public void deleteByRemoteTaskId(final String remoteTaskId, final long userId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByRemoteTaskId.acquire();
        int _argIndex = 1;
        // A null remoteTaskId binds NULL, and because = never matches NULL, that call deletes
        // nothing.
        if (remoteTaskId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, remoteTaskId);
        }
        _argIndex = 2;
        // userId goes to placeholder 2, after the remoteTaskId in placeholder 1, matching the
        // WHERE clause.
        _stmt.bindLong(_argIndex, userId);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteByRemoteTaskId.release(_stmt);
        }
    }

    // Empties the task table for all users and returns the number of rows removed, or 0 if the
    // table was already empty.
    @Override
    public int deleteAll() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // The count is captured inside the transaction. The return in the try still runs the
            // finally block first, so the transaction is ended and the statement released before
            // the caller receives the count.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    // Deletes task_info rows whose id is in list, in one transaction. The SQL is built on each
    // call with one placeholder per element, so it is compiled for that call rather than kept as a
    // shared statement. A null list throws NullPointerException at list.size() before any SQL is
    // built.
    @Override
    public void deleteTaskInfoByIds(List<Long> list) {
        __db.assertNotSuspendingTransaction();
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM task_info WHERE id IN (");
        final int _inputSize = list.size();
        // For a list of 3 ids this builds DELETE FROM task_info WHERE id IN (?,?,?). An empty list
        // builds IN (), which SQLite accepts as an empty set, so nothing is deleted.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        for (Long item : list) {
            // A null element binds NULL. NULL matches no id under IN, so that element takes a
            // placeholder position but deletes nothing.
            if (item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindLong(_argIndex, item);
            }
            // _argIndex moves forward once per element, so placeholder n receives the n-th element
            // in the list's iteration order.
            _argIndex++;
        }
        // Binding is finished before the transaction starts, so the transaction covers only the
        // delete itself.
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Deletes this user's rows of taskType whose status and result are -1, whose updateTime is 0,
    // whose sid passes sid != "", and where now minus createTime exceeds 30000. The constructor's
    // SQL comment works through an example. Runs in one transaction and ignores the deleted count.
    @Override
    public void deleteFailedOrphans(final int taskType, final long now, final long userId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteStaleFailed.acquire();
        int _argIndex = 1;
        // Bind order follows the SQL, where now comes first, not the Java parameter list, where
        // taskType comes first.
        _stmt.bindLong(_argIndex, now);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, taskType);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, userId);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // The shared statement is released even if the delete throws, so the next
            // deleteFailedOrphans call can reuse the compiled SQL.
            __preparedStmtOfDeleteStaleFailed.release(_stmt);
        }
    }

    // Removes this user's visible rows of taskType whose status is not 2, in one transaction.
    // Invisible rows and rows of other task types stay.
    @Override
    public void deleteVisibleInProgressByType(final int taskType, final long userId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUnfinished.acquire();
        int _argIndex = 1;
        // taskType fills placeholder 1 and userId placeholder 2, the same order as the SQL text.
        _stmt.bindLong(_argIndex, taskType);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, userId);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteUnfinished.release(_stmt);
        }
    }

    // Removes this user's visible rows of taskType whose status is 2, whether their result is 0 or
    // not, in one transaction.
    @Override
    public void deleteCompletedByType(final int taskType, final long userId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteCompleted.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, taskType);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, userId);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Returned to the shared slot after the transaction ends, on the normal path and when
            // the delete throws.
            __preparedStmtOfDeleteCompleted.release(_stmt);
        }
    }

    // Deletes this user's rows, of any taskType and visibility, that have fraction below 1, status
    // not 2, and a createTime at least 86,400,000 units before now. To also remove the linked
    // task_info rows, call deleteStaleTaskInfo with the same arguments first, because it finds
    // them through these task rows.
    @Override
    public void deleteStaleUnfinished(final long now, final long userId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteExpiredUnfinished.acquire();
        int _argIndex = 1;
        // userId goes to placeholder 1 and now to placeholder 2, matching the SQL. Swapping them
        // would compare createTime against the user id.
        _stmt.bindLong(_argIndex, userId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, now);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteExpiredUnfinished.release(_stmt);
        }
    }

    // Deletes task_info rows linked by remoteTaskId to this user's task rows that
    // deleteStaleUnfinished would remove for the same now. It selects those rows when it runs, so
    // it must run before deleteStaleUnfinished. Passing a different now to the two calls makes
    // them select different task rows.
    @Override
    public void deleteStaleTaskInfo(final long now, final long userId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteExpiredInfo.acquire();
        int _argIndex = 1;
        // Same order as deleteStaleUnfinished: userId first, then now.
        _stmt.bindLong(_argIndex, userId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, now);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteExpiredInfo.release(_stmt);
        }
    }

    // Keeps this user's 500 visible status-2 rows with the newest createTime and deletes the
    // others. With 503 such rows, the 3 oldest go; with 500 or fewer, nothing goes. Call
    // findOldCompletedRemoteIds first if the remoteTaskIds of the rows about to go are needed.
    @Override
    public void deleteOldCompleted(final long userId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOldCompleted.acquire();
        int _argIndex = 1;
        // The same userId is bound twice: once for the outer delete and once for the inner
        // selection of the rows to keep.
        _stmt.bindLong(_argIndex, userId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, userId);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteOldCompleted.release(_stmt);
        }
    }

    // Returns this user's row with the given id as a new Task2, or null when no row has both the
    // id and the userId.
    @Override
    public Task2 findById(final int id, final long userId) {
        final String _sql = "SELECT * FROM task WHERE id = ? AND userId = ?";
        // Takes a pooled query object sized for 2 arguments. It goes back to the pool through
        // release in the finally block and must not be used after that.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        _argIndex = 2;
        _statement.bindLong(_argIndex, userId);
        __db.assertNotSuspendingTransaction();
        // Runs the query and hands back the cursor unchanged: false asks for no copied cursor, and
        // null gives no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up by name once, before any row is read. If a column is
            // absent from the result, getColumnIndexOrThrow throws IllegalArgumentException, so
            // renaming a column without updating these names fails on the first read.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
            final int _cursorIndexOfRemoteTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteTaskId");
            final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "taskType");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfResult = CursorUtil.getColumnIndexOrThrow(_cursor, "result");
            final int _cursorIndexOfErrMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "errMsg");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
            final int _cursorIndexOfSid = CursorUtil.getColumnIndexOrThrow(_cursor, "sid");
            final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
            final int _cursorIndexOfDidDes = CursorUtil.getColumnIndexOrThrow(_cursor, "didDes");
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
            final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
            // The thumbnail column feeds setRemark, the reverse of the mapping used for writes.
            final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
            final int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSize");
            final int _cursorIndexOfTotalPartCount = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPartCount");
            final int _cursorIndexOfDlDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "dlDevice");
            final int _cursorIndexOfCurrentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "currentSize");
            final int _cursorIndexOfWriteSize = CursorUtil.getColumnIndexOrThrow(_cursor, "writeSize");
            final int _cursorIndexOfFraction = CursorUtil.getColumnIndexOrThrow(_cursor, "fraction");
            final int _cursorIndexOfAverageSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "averageSpeed");
            final int _cursorIndexOfInvisibleTask = CursorUtil.getColumnIndexOrThrow(_cursor, "invisibleTask");
            final int _cursorIndexOfFileModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fileModifiedTime");
            final int _cursorIndexOfFileIndexId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIndexId");
            final int _cursorIndexOfSharePath = CursorUtil.getColumnIndexOrThrow(_cursor, "sharePathFromSC");
            final Task2 _result;
            // moveToFirst returns false on an empty result, which leads to the null return. If
            // several rows matched, only the first is read.
            if (_cursor.moveToFirst()) {
                // The row is copied into a Task2 built with the no-argument constructor and one
                // setter per column, so Task2 must keep that constructor and those setters for
                // this mapping to compile.
                _result = new Task2();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _result.setId(_tmpId);
                final String _tmpFileId;
                // Each text column is checked with isNull first, so a SQL NULL becomes a Java null
                // rather than whatever getString would return.
                if (_cursor.isNull(_cursorIndexOfFileId)) {
                    _tmpFileId = null;
                } else {
                    _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
                }
                _result.setFileId(_tmpFileId);
                final String _tmpRemoteTaskId;
                if (_cursor.isNull(_cursorIndexOfRemoteTaskId)) {
                    _tmpRemoteTaskId = null;
                } else {
                    _tmpRemoteTaskId = _cursor.getString(_cursorIndexOfRemoteTaskId);
                }
                _result.setRemoteTaskId(_tmpRemoteTaskId);
                final int _tmpTaskType;
                // Numeric columns get no isNull check, unlike the text columns. Their getters are
                // called directly, so this mapping assumes those columns hold numbers.
                _tmpTaskType = _cursor.getInt(_cursorIndexOfTaskType);
                _result.setTaskType(_tmpTaskType);
                final long _tmpUserId;
                _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
                _result.setUserId(_tmpUserId);
                final String _tmpExtra;
                if (_cursor.isNull(_cursorIndexOfExtra)) {
                    _tmpExtra = null;
                } else {
                    _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
                }
                _result.setExtra(_tmpExtra);
                final int _tmpStatus;
                _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                _result.setStatus(_tmpStatus);
                final int _tmpResult;
                _tmpResult = _cursor.getInt(_cursorIndexOfResult);
                _result.setResult(_tmpResult);
                final String _tmpErrMsg;
                if (_cursor.isNull(_cursorIndexOfErrMsg)) {
                    _tmpErrMsg = null;
                } else {
                    _tmpErrMsg = _cursor.getString(_cursorIndexOfErrMsg);
                }
                _result.setErrMsg(_tmpErrMsg);
                final long _tmpCreateTime;
                _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                _result.setCreateTime(_tmpCreateTime);
                final long _tmpUpdateTime;
                _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                _result.setUpdateTime(_tmpUpdateTime);
                final long _tmpEndTime;
                _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
                _result.setEndTime(_tmpEndTime);
                final String _tmpSid;
                if (_cursor.isNull(_cursorIndexOfSid)) {
                    _tmpSid = null;
                } else {
                    _tmpSid = _cursor.getString(_cursorIndexOfSid);
                }
                _result.setSid(_tmpSid);
                final String _tmpDid;
                if (_cursor.isNull(_cursorIndexOfDid)) {
                    _tmpDid = null;
                } else {
                    _tmpDid = _cursor.getString(_cursorIndexOfDid);
                }
                _result.setDid(_tmpDid);
                final String _tmpDidDes;
                if (_cursor.isNull(_cursorIndexOfDidDes)) {
                    _tmpDidDes = null;
                } else {
                    _tmpDidDes = _cursor.getString(_cursorIndexOfDidDes);
                }
                _result.setDidDes(_tmpDidDes);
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
                final String _tmpRemark;
                if (_cursor.isNull(_cursorIndexOfRemark)) {
                    _tmpRemark = null;
                } else {
                    _tmpRemark = _cursor.getString(_cursorIndexOfRemark);
                }
                _result.setRemark(_tmpRemark);
                final long _tmpTotalSize;
                _tmpTotalSize = _cursor.getLong(_cursorIndexOfTotalSize);
                _result.setTotalSize(_tmpTotalSize);
                final int _tmpTotalPartCount;
                _tmpTotalPartCount = _cursor.getInt(_cursorIndexOfTotalPartCount);
                _result.setTotalPartCount(_tmpTotalPartCount);
                final String _tmpDlDevice;
                if (_cursor.isNull(_cursorIndexOfDlDevice)) {
                    _tmpDlDevice = null;
                } else {
                    _tmpDlDevice = _cursor.getString(_cursorIndexOfDlDevice);
                }
                _result.setDlDevice(_tmpDlDevice);
                final long _tmpCurrentSize;
                _tmpCurrentSize = _cursor.getLong(_cursorIndexOfCurrentSize);
                _result.setCurrentSize(_tmpCurrentSize);
                final long _tmpWriteSize;
                _tmpWriteSize = _cursor.getLong(_cursorIndexOfWriteSize);
                _result.setWriteSize(_tmpWriteSize);
                final float _tmpFraction;
                // fraction is narrowed back to float. Widening a float to double when writing and
                // narrowing it again here is exact, so any value written through bind reads back
                // unchanged.
                _tmpFraction = _cursor.getFloat(_cursorIndexOfFraction);
                _result.setFraction(_tmpFraction);
                final float _tmpAverageSpeed;
                _tmpAverageSpeed = _cursor.getFloat(_cursorIndexOfAverageSpeed);
                _result.setAverageSpeed(_tmpAverageSpeed);
                final boolean _tmpInvisibleTask;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfInvisibleTask);
                // Any nonzero stored value reads as true, although the writers in this class store
                // only 1 or 0.
                _tmpInvisibleTask = _tmp != 0;
                _result.setInvisibleTask(_tmpInvisibleTask);
                final long _tmpFileModifiedTime;
                _tmpFileModifiedTime = _cursor.getLong(_cursorIndexOfFileModifiedTime);
                _result.setFileModifiedTime(_tmpFileModifiedTime);
                final String _tmpFileIndexId;
                if (_cursor.isNull(_cursorIndexOfFileIndexId)) {
                    _tmpFileIndexId = null;
                } else {
                    _tmpFileIndexId = _cursor.getString(_cursorIndexOfFileIndexId);
                }
                _result.setFileIndexId(_tmpFileIndexId);
                final String _tmpSharePath;
                if (_cursor.isNull(_cursorIndexOfSharePath)) {
                    _tmpSharePath = null;
                } else {
                    _tmpSharePath = _cursor.getString(_cursorIndexOfSharePath);
                }
                _result.setSharePath(_tmpSharePath);
            } else {
                // No matching row gives null, not an empty Task2, so callers must check for null.
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed before the query object returns to the pool, both when the
            // method returns and when it throws.
            _cursor.close();
            _statement.release();
        }
    }

    // Returns this user's first row whose sid equals the argument, or null. A null sid binds NULL,
    // which = never matches, so the result is null. The query has no ORDER BY, so if several rows
    // share a sid, which one is returned is not fixed.
    @Override
    public Task2 findBySid(final String sid, final long userId) {
        final String _sql = "SELECT * FROM task WHERE sid = ? AND userId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (sid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, sid);
        }
        _argIndex = 2;
        // userId fills placeholder 2, after sid in placeholder 1.
        _statement.bindLong(_argIndex, userId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Same name-based lookup as findById. Each of the 29 names must be present in the
            // SELECT * result, or the lookup throws before any row is read.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
            final int _cursorIndexOfRemoteTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteTaskId");
            final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "taskType");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfResult = CursorUtil.getColumnIndexOrThrow(_cursor, "result");
            final int _cursorIndexOfErrMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "errMsg");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
            final int _cursorIndexOfSid = CursorUtil.getColumnIndexOrThrow(_cursor, "sid");
            final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
            final int _cursorIndexOfDidDes = CursorUtil.getColumnIndexOrThrow(_cursor, "didDes");
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
            final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
            final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
            final int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSize");
            final int _cursorIndexOfTotalPartCount = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPartCount");
            final int _cursorIndexOfDlDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "dlDevice");
            final int _cursorIndexOfCurrentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "currentSize");
            final int _cursorIndexOfWriteSize = CursorUtil.getColumnIndexOrThrow(_cursor, "writeSize");
            final int _cursorIndexOfFraction = CursorUtil.getColumnIndexOrThrow(_cursor, "fraction");
            final int _cursorIndexOfAverageSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "averageSpeed");
            final int _cursorIndexOfInvisibleTask = CursorUtil.getColumnIndexOrThrow(_cursor, "invisibleTask");
            final int _cursorIndexOfFileModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fileModifiedTime");
            final int _cursorIndexOfFileIndexId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIndexId");
            final int _cursorIndexOfSharePath = CursorUtil.getColumnIndexOrThrow(_cursor, "sharePathFromSC");
            final Task2 _result;
            // Only the first matching row is copied; any further matches are ignored.
            if (_cursor.moveToFirst()) {
                _result = new Task2();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _result.setId(_tmpId);
                final String _tmpFileId;
                if (_cursor.isNull(_cursorIndexOfFileId)) {
                    _tmpFileId = null;
                } else {
                    _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
                }
                _result.setFileId(_tmpFileId);
                final String _tmpRemoteTaskId;
                if (_cursor.isNull(_cursorIndexOfRemoteTaskId)) {
                    _tmpRemoteTaskId = null;
                } else {
                    _tmpRemoteTaskId = _cursor.getString(_cursorIndexOfRemoteTaskId);
                }
                _result.setRemoteTaskId(_tmpRemoteTaskId);
                final int _tmpTaskType;
                _tmpTaskType = _cursor.getInt(_cursorIndexOfTaskType);
                _result.setTaskType(_tmpTaskType);
                final long _tmpUserId;
                _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
                _result.setUserId(_tmpUserId);
                final String _tmpExtra;
                if (_cursor.isNull(_cursorIndexOfExtra)) {
                    _tmpExtra = null;
                } else {
                    _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
                }
                _result.setExtra(_tmpExtra);
                final int _tmpStatus;
                _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                _result.setStatus(_tmpStatus);
                final int _tmpResult;
                _tmpResult = _cursor.getInt(_cursorIndexOfResult);
                _result.setResult(_tmpResult);
                final String _tmpErrMsg;
                if (_cursor.isNull(_cursorIndexOfErrMsg)) {
                    _tmpErrMsg = null;
                } else {
                    _tmpErrMsg = _cursor.getString(_cursorIndexOfErrMsg);
                }
                _result.setErrMsg(_tmpErrMsg);
                final long _tmpCreateTime;
                _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                _result.setCreateTime(_tmpCreateTime);
                final long _tmpUpdateTime;
                _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                _result.setUpdateTime(_tmpUpdateTime);
                final long _tmpEndTime;
                _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
                _result.setEndTime(_tmpEndTime);
                final String _tmpSid;
                if (_cursor.isNull(_cursorIndexOfSid)) {
                    _tmpSid = null;
                } else {
                    _tmpSid = _cursor.getString(_cursorIndexOfSid);
                }
                // sid is copied back from the row and equals the sid argument, since the WHERE
                // clause requires it.
                _result.setSid(_tmpSid);
                final String _tmpDid;
                if (_cursor.isNull(_cursorIndexOfDid)) {
                    _tmpDid = null;
                } else {
                    _tmpDid = _cursor.getString(_cursorIndexOfDid);
                }
                _result.setDid(_tmpDid);
                final String _tmpDidDes;
                if (_cursor.isNull(_cursorIndexOfDidDes)) {
                    _tmpDidDes = null;
                } else {
                    _tmpDidDes = _cursor.getString(_cursorIndexOfDidDes);
                }
                _result.setDidDes(_tmpDidDes);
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
                final String _tmpRemark;
                if (_cursor.isNull(_cursorIndexOfRemark)) {
                    _tmpRemark = null;
                } else {
                    _tmpRemark = _cursor.getString(_cursorIndexOfRemark);
                }
                _result.setRemark(_tmpRemark);
                final long _tmpTotalSize;
                _tmpTotalSize = _cursor.getLong(_cursorIndexOfTotalSize);
                _result.setTotalSize(_tmpTotalSize);
                final int _tmpTotalPartCount;
                _tmpTotalPartCount = _cursor.getInt(_cursorIndexOfTotalPartCount);
                _result.setTotalPartCount(_tmpTotalPartCount);
                final String _tmpDlDevice;
                if (_cursor.isNull(_cursorIndexOfDlDevice)) {
                    _tmpDlDevice = null;
                } else {
                    _tmpDlDevice = _cursor.getString(_cursorIndexOfDlDevice);
                }
                _result.setDlDevice(_tmpDlDevice);
                final long _tmpCurrentSize;
                _tmpCurrentSize = _cursor.getLong(_cursorIndexOfCurrentSize);
                _result.setCurrentSize(_tmpCurrentSize);
                final long _tmpWriteSize;
                _tmpWriteSize = _cursor.getLong(_cursorIndexOfWriteSize);
                _result.setWriteSize(_tmpWriteSize);
                final float _tmpFraction;
                _tmpFraction = _cursor.getFloat(_cursorIndexOfFraction);
                _result.setFraction(_tmpFraction);
                final float _tmpAverageSpeed;
                _tmpAverageSpeed = _cursor.getFloat(_cursorIndexOfAverageSpeed);
                _result.setAverageSpeed(_tmpAverageSpeed);
                final boolean _tmpInvisibleTask;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfInvisibleTask);
                _tmpInvisibleTask = _tmp != 0;
                _result.setInvisibleTask(_tmpInvisibleTask);
                final long _tmpFileModifiedTime;
                _tmpFileModifiedTime = _cursor.getLong(_cursorIndexOfFileModifiedTime);
                _result.setFileModifiedTime(_tmpFileModifiedTime);
                final String _tmpFileIndexId;
                if (_cursor.isNull(_cursorIndexOfFileIndexId)) {
                    _tmpFileIndexId = null;
                } else {
                    _tmpFileIndexId = _cursor.getString(_cursorIndexOfFileIndexId);
                }
                _result.setFileIndexId(_tmpFileIndexId);
                final String _tmpSharePath;
                if (_cursor.isNull(_cursorIndexOfSharePath)) {
                    _tmpSharePath = null;
                } else {
                    _tmpSharePath = _cursor.getString(_cursorIndexOfSharePath);
                }
                _result.setSharePath(_tmpSharePath);
            } else {
                _result = null;
            }
            // Returns the filled Task2, or null if the cursor had no row. The finally block below
            // runs first in both cases.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Returns this user's first row with the given remoteTaskId, or null when none matches or
    // remoteTaskId is null. Several task rows can share one remoteTaskId, and the query does not
    // fix which of them is returned.
    @Override
    public Task2 findByRemoteTaskId(final String remoteTaskId, final long userId) {
        final String _sql = "SELECT * FROM task WHERE remoteTaskId = ? AND userId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // NULL is bound as its own argument kind instead of going through bindString. Because =
        // never matches NULL, a null remoteTaskId finds nothing.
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
            // The column lookups repeat the findById mapping exactly. A schema change has to be
            // made in every one of these reader methods and in both bind methods.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
            final int _cursorIndexOfRemoteTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteTaskId");
            final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "taskType");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfResult = CursorUtil.getColumnIndexOrThrow(_cursor, "result");
            final int _cursorIndexOfErrMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "errMsg");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
            final int _cursorIndexOfSid = CursorUtil.getColumnIndexOrThrow(_cursor, "sid");
            final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
            final int _cursorIndexOfDidDes = CursorUtil.getColumnIndexOrThrow(_cursor, "didDes");
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
            final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
            final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
            final int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSize");
            final int _cursorIndexOfTotalPartCount = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPartCount");
            final int _cursorIndexOfDlDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "dlDevice");
            final int _cursorIndexOfCurrentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "currentSize");
            final int _cursorIndexOfWriteSize = CursorUtil.getColumnIndexOrThrow(_cursor, "writeSize");
            final int _cursorIndexOfFraction = CursorUtil.getColumnIndexOrThrow(_cursor, "fraction");
            final int _cursorIndexOfAverageSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "averageSpeed");
            final int _cursorIndexOfInvisibleTask = CursorUtil.getColumnIndexOrThrow(_cursor, "invisibleTask");
            final int _cursorIndexOfFileModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fileModifiedTime");
            final int _cursorIndexOfFileIndexId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIndexId");
            final int _cursorIndexOfSharePath = CursorUtil.getColumnIndexOrThrow(_cursor, "sharePathFromSC");
            final Task2 _result;
            // If remoteTaskId matched more than one row, which row moveToFirst lands on depends on
            // the database's scan order.
            if (_cursor.moveToFirst()) {
                _result = new Task2();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _result.setId(_tmpId);
                final String _tmpFileId;
                if (_cursor.isNull(_cursorIndexOfFileId)) {
                    _tmpFileId = null;
                } else {
                    _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
                }
                _result.setFileId(_tmpFileId);
                final String _tmpRemoteTaskId;
                if (_cursor.isNull(_cursorIndexOfRemoteTaskId)) {
                    _tmpRemoteTaskId = null;
                } else {
                    _tmpRemoteTaskId = _cursor.getString(_cursorIndexOfRemoteTaskId);
                }
                // The returned remoteTaskId equals the argument, by the WHERE condition.
                _result.setRemoteTaskId(_tmpRemoteTaskId);
                final int _tmpTaskType;
                _tmpTaskType = _cursor.getInt(_cursorIndexOfTaskType);
                _result.setTaskType(_tmpTaskType);
                final long _tmpUserId;
                _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
                _result.setUserId(_tmpUserId);
                final String _tmpExtra;
                if (_cursor.isNull(_cursorIndexOfExtra)) {
                    _tmpExtra = null;
                } else {
                    _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
                }
                _result.setExtra(_tmpExtra);
                final int _tmpStatus;
                _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                _result.setStatus(_tmpStatus);
                final int _tmpResult;
                _tmpResult = _cursor.getInt(_cursorIndexOfResult);
                _result.setResult(_tmpResult);
                final String _tmpErrMsg;
                if (_cursor.isNull(_cursorIndexOfErrMsg)) {
                    _tmpErrMsg = null;
                } else {
                    _tmpErrMsg = _cursor.getString(_cursorIndexOfErrMsg);
                }
                _result.setErrMsg(_tmpErrMsg);
                final long _tmpCreateTime;
                _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                _result.setCreateTime(_tmpCreateTime);
                final long _tmpUpdateTime;
                _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                _result.setUpdateTime(_tmpUpdateTime);
                final long _tmpEndTime;
                _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
                _result.setEndTime(_tmpEndTime);
                final String _tmpSid;
                if (_cursor.isNull(_cursorIndexOfSid)) {
                    _tmpSid = null;
                } else {
                    _tmpSid = _cursor.getString(_cursorIndexOfSid);
                }
                _result.setSid(_tmpSid);
                final String _tmpDid;
                if (_cursor.isNull(_cursorIndexOfDid)) {
                    _tmpDid = null;
                } else {
                    _tmpDid = _cursor.getString(_cursorIndexOfDid);
                }
                _result.setDid(_tmpDid);
                final String _tmpDidDes;
                if (_cursor.isNull(_cursorIndexOfDidDes)) {
                    _tmpDidDes = null;
                } else {
                    _tmpDidDes = _cursor.getString(_cursorIndexOfDidDes);
                }
                _result.setDidDes(_tmpDidDes);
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
                final String _tmpRemark;
                if (_cursor.isNull(_cursorIndexOfRemark)) {
                    _tmpRemark = null;
                } else {
                    _tmpRemark = _cursor.getString(_cursorIndexOfRemark);
                }
                _result.setRemark(_tmpRemark);
                final long _tmpTotalSize;
                _tmpTotalSize = _cursor.getLong(_cursorIndexOfTotalSize);
                _result.setTotalSize(_tmpTotalSize);
                final int _tmpTotalPartCount;
                _tmpTotalPartCount = _cursor.getInt(_cursorIndexOfTotalPartCount);
                _result.setTotalPartCount(_tmpTotalPartCount);
                final String _tmpDlDevice;
                if (_cursor.isNull(_cursorIndexOfDlDevice)) {
                    _tmpDlDevice = null;
                } else {
                    _tmpDlDevice = _cursor.getString(_cursorIndexOfDlDevice);
                }
                _result.setDlDevice(_tmpDlDevice);
                final long _tmpCurrentSize;
                _tmpCurrentSize = _cursor.getLong(_cursorIndexOfCurrentSize);
                _result.setCurrentSize(_tmpCurrentSize);
                final long _tmpWriteSize;
                _tmpWriteSize = _cursor.getLong(_cursorIndexOfWriteSize);
                _result.setWriteSize(_tmpWriteSize);
                final float _tmpFraction;
                _tmpFraction = _cursor.getFloat(_cursorIndexOfFraction);
                _result.setFraction(_tmpFraction);
                final float _tmpAverageSpeed;
                _tmpAverageSpeed = _cursor.getFloat(_cursorIndexOfAverageSpeed);
                _result.setAverageSpeed(_tmpAverageSpeed);
                final boolean _tmpInvisibleTask;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfInvisibleTask);
                _tmpInvisibleTask = _tmp != 0;
                _result.setInvisibleTask(_tmpInvisibleTask);
                final long _tmpFileModifiedTime;
                _tmpFileModifiedTime = _cursor.getLong(_cursorIndexOfFileModifiedTime);
                _result.setFileModifiedTime(_tmpFileModifiedTime);
                final String _tmpFileIndexId;
                if (_cursor.isNull(_cursorIndexOfFileIndexId)) {
                    _tmpFileIndexId = null;
                } else {
                    _tmpFileIndexId = _cursor.getString(_cursorIndexOfFileIndexId);
                }
                _result.setFileIndexId(_tmpFileIndexId);
                final String _tmpSharePath;
                if (_cursor.isNull(_cursorIndexOfSharePath)) {
                    _tmpSharePath = null;
                } else {
                    _tmpSharePath = _cursor.getString(_cursorIndexOfSharePath);
                }
                _result.setSharePath(_tmpSharePath);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            // Releasing the pooled query after closing the cursor returns it for reuse by any
            // later query with a similar argument count.
            _statement.release();
        }
    }

    // Lists this user's visible rows of taskType with status 2, whatever their result. There is no
    // ORDER BY, so the list follows the database's row order, and it is empty when nothing
    // matches.
    @Override
    public List<Task2> findVisibleCompleted(final int taskType, final long userId) {
        final String _sql = "SELECT * FROM task WHERE status = 2 AND taskType = ? AND userId = ? AND invisibleTask = 0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, taskType);
        _argIndex = 2;
        _statement.bindLong(_argIndex, userId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indices are computed once per call and reused for every row of the loop
            // below.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
            final int _cursorIndexOfRemoteTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteTaskId");
            final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "taskType");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfResult = CursorUtil.getColumnIndexOrThrow(_cursor, "result");
            final int _cursorIndexOfErrMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "errMsg");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
            final int _cursorIndexOfSid = CursorUtil.getColumnIndexOrThrow(_cursor, "sid");
            final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
            final int _cursorIndexOfDidDes = CursorUtil.getColumnIndexOrThrow(_cursor, "didDes");
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
            final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
            final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
            final int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSize");
            final int _cursorIndexOfTotalPartCount = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPartCount");
            final int _cursorIndexOfDlDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "dlDevice");
            final int _cursorIndexOfCurrentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "currentSize");
            final int _cursorIndexOfWriteSize = CursorUtil.getColumnIndexOrThrow(_cursor, "writeSize");
            final int _cursorIndexOfFraction = CursorUtil.getColumnIndexOrThrow(_cursor, "fraction");
            final int _cursorIndexOfAverageSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "averageSpeed");
            final int _cursorIndexOfInvisibleTask = CursorUtil.getColumnIndexOrThrow(_cursor, "invisibleTask");
            final int _cursorIndexOfFileModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fileModifiedTime");
            final int _cursorIndexOfFileIndexId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIndexId");
            final int _cursorIndexOfSharePath = CursorUtil.getColumnIndexOrThrow(_cursor, "sharePathFromSC");
            // The list is presized to the cursor's row count. getCount may make the cursor read
            // through the whole result before the loop starts.
            final List<Task2> _result = new ArrayList<Task2>(_cursor.getCount());
            // The cursor starts before the first row, so moveToNext visits each row once. An empty
            // result skips the loop and returns an empty list, never null.
            while (_cursor.moveToNext()) {
                final Task2 _item;
                // Each row gets its own new Task2; no object is reused between rows.
                _item = new Task2();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpFileId;
                if (_cursor.isNull(_cursorIndexOfFileId)) {
                    _tmpFileId = null;
                } else {
                    _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
                }
                _item.setFileId(_tmpFileId);
                final String _tmpRemoteTaskId;
                if (_cursor.isNull(_cursorIndexOfRemoteTaskId)) {
                    _tmpRemoteTaskId = null;
                } else {
                    _tmpRemoteTaskId = _cursor.getString(_cursorIndexOfRemoteTaskId);
                }
                _item.setRemoteTaskId(_tmpRemoteTaskId);
                final int _tmpTaskType;
                _tmpTaskType = _cursor.getInt(_cursorIndexOfTaskType);
                _item.setTaskType(_tmpTaskType);
                final long _tmpUserId;
                _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
                _item.setUserId(_tmpUserId);
                final String _tmpExtra;
                if (_cursor.isNull(_cursorIndexOfExtra)) {
                    _tmpExtra = null;
                } else {
                    _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
                }
                _item.setExtra(_tmpExtra);
                final int _tmpStatus;
                _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                // status is 2 for every row returned here, as the WHERE clause requires.
                _item.setStatus(_tmpStatus);
                final int _tmpResult;
                _tmpResult = _cursor.getInt(_cursorIndexOfResult);
                _item.setResult(_tmpResult);
                final String _tmpErrMsg;
                if (_cursor.isNull(_cursorIndexOfErrMsg)) {
                    _tmpErrMsg = null;
                } else {
                    _tmpErrMsg = _cursor.getString(_cursorIndexOfErrMsg);
                }
                _item.setErrMsg(_tmpErrMsg);
                final long _tmpCreateTime;
                _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                _item.setCreateTime(_tmpCreateTime);
                final long _tmpUpdateTime;
                _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                _item.setUpdateTime(_tmpUpdateTime);
                final long _tmpEndTime;
                _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
                _item.setEndTime(_tmpEndTime);
                final String _tmpSid;
                if (_cursor.isNull(_cursorIndexOfSid)) {
                    _tmpSid = null;
                } else {
                    _tmpSid = _cursor.getString(_cursorIndexOfSid);
                }
                _item.setSid(_tmpSid);
                final String _tmpDid;
                if (_cursor.isNull(_cursorIndexOfDid)) {
                    _tmpDid = null;
                } else {
                    _tmpDid = _cursor.getString(_cursorIndexOfDid);
                }
                _item.setDid(_tmpDid);
                final String _tmpDidDes;
                if (_cursor.isNull(_cursorIndexOfDidDes)) {
                    _tmpDidDes = null;
                } else {
                    _tmpDidDes = _cursor.getString(_cursorIndexOfDidDes);
                }
                _item.setDidDes(_tmpDidDes);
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
                final String _tmpRemark;
                if (_cursor.isNull(_cursorIndexOfRemark)) {
                    _tmpRemark = null;
                } else {
                    _tmpRemark = _cursor.getString(_cursorIndexOfRemark);
                }
                _item.setRemark(_tmpRemark);
                final long _tmpTotalSize;
                _tmpTotalSize = _cursor.getLong(_cursorIndexOfTotalSize);
                _item.setTotalSize(_tmpTotalSize);
                final int _tmpTotalPartCount;
                _tmpTotalPartCount = _cursor.getInt(_cursorIndexOfTotalPartCount);
                _item.setTotalPartCount(_tmpTotalPartCount);
                final String _tmpDlDevice;
                if (_cursor.isNull(_cursorIndexOfDlDevice)) {
                    _tmpDlDevice = null;
                } else {
                    _tmpDlDevice = _cursor.getString(_cursorIndexOfDlDevice);
                }
                _item.setDlDevice(_tmpDlDevice);
                final long _tmpCurrentSize;
                _tmpCurrentSize = _cursor.getLong(_cursorIndexOfCurrentSize);
                _item.setCurrentSize(_tmpCurrentSize);
                final long _tmpWriteSize;
                _tmpWriteSize = _cursor.getLong(_cursorIndexOfWriteSize);
                _item.setWriteSize(_tmpWriteSize);
                final float _tmpFraction;
                _tmpFraction = _cursor.getFloat(_cursorIndexOfFraction);
                _item.setFraction(_tmpFraction);
                final float _tmpAverageSpeed;
                _tmpAverageSpeed = _cursor.getFloat(_cursorIndexOfAverageSpeed);
                _item.setAverageSpeed(_tmpAverageSpeed);
                final boolean _tmpInvisibleTask;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfInvisibleTask);
                _tmpInvisibleTask = _tmp != 0;
                _item.setInvisibleTask(_tmpInvisibleTask);
                final long _tmpFileModifiedTime;
                _tmpFileModifiedTime = _cursor.getLong(_cursorIndexOfFileModifiedTime);
                _item.setFileModifiedTime(_tmpFileModifiedTime);
                final String _tmpFileIndexId;
                if (_cursor.isNull(_cursorIndexOfFileIndexId)) {
                    _tmpFileIndexId = null;
                } else {
                    _tmpFileIndexId = _cursor.getString(_cursorIndexOfFileIndexId);
                }
                _item.setFileIndexId(_tmpFileIndexId);
                final String _tmpSharePath;
                if (_cursor.isNull(_cursorIndexOfSharePath)) {
                    _tmpSharePath = null;
                } else {
                    _tmpSharePath = _cursor.getString(_cursorIndexOfSharePath);
                }
                _item.setSharePath(_tmpSharePath);
                // Each item is added only after all 29 fields are set. If a read throws partway,
                // the exception propagates after the cursor is closed and the list is not
                // returned.
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Lists this user's visible rows of taskType with status 2 and result exactly 0. These are a
    // subset of findVisibleCompleted's rows, and a row with NULL result matches neither this
    // method nor findFailed.
    @Override
    public List<Task2> findSucceeded1(final int taskType, final long userId) {
        // == is SQLite's alternative spelling of =. The query is otherwise the same as
        // findVisibleCompleted's with result == 0 added.
        final String _sql = "SELECT * FROM task WHERE status = 2 AND result == 0 AND taskType = ? AND userId = ? AND invisibleTask = 0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, taskType);
        _argIndex = 2;
        _statement.bindLong(_argIndex, userId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // The same 29-column mapping as the other readers; only the WHERE clause differs
            // between these list queries.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
            final int _cursorIndexOfRemoteTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteTaskId");
            final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "taskType");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfResult = CursorUtil.getColumnIndexOrThrow(_cursor, "result");
            final int _cursorIndexOfErrMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "errMsg");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
            final int _cursorIndexOfSid = CursorUtil.getColumnIndexOrThrow(_cursor, "sid");
            final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
            final int _cursorIndexOfDidDes = CursorUtil.getColumnIndexOrThrow(_cursor, "didDes");
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
            final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
            final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
            final int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSize");
            final int _cursorIndexOfTotalPartCount = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPartCount");
            final int _cursorIndexOfDlDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "dlDevice");
            final int _cursorIndexOfCurrentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "currentSize");
            final int _cursorIndexOfWriteSize = CursorUtil.getColumnIndexOrThrow(_cursor, "writeSize");
            final int _cursorIndexOfFraction = CursorUtil.getColumnIndexOrThrow(_cursor, "fraction");
            final int _cursorIndexOfAverageSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "averageSpeed");
            final int _cursorIndexOfInvisibleTask = CursorUtil.getColumnIndexOrThrow(_cursor, "invisibleTask");
            final int _cursorIndexOfFileModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fileModifiedTime");
            final int _cursorIndexOfFileIndexId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIndexId");
            final int _cursorIndexOfSharePath = CursorUtil.getColumnIndexOrThrow(_cursor, "sharePathFromSC");
            // Capacity comes from the count of rows whose result is 0, so no resizing happens
            // while the loop adds them.
            final List<Task2> _result = new ArrayList<Task2>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Task2 _item;
                _item = new Task2();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpFileId;
                if (_cursor.isNull(_cursorIndexOfFileId)) {
                    _tmpFileId = null;
                } else {
                    _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
                }
                _item.setFileId(_tmpFileId);
                final String _tmpRemoteTaskId;
                if (_cursor.isNull(_cursorIndexOfRemoteTaskId)) {
                    _tmpRemoteTaskId = null;
                } else {
                    _tmpRemoteTaskId = _cursor.getString(_cursorIndexOfRemoteTaskId);
                }
                _item.setRemoteTaskId(_tmpRemoteTaskId);
                final int _tmpTaskType;
                _tmpTaskType = _cursor.getInt(_cursorIndexOfTaskType);
                _item.setTaskType(_tmpTaskType);
                final long _tmpUserId;
                _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
                _item.setUserId(_tmpUserId);
                final String _tmpExtra;
                if (_cursor.isNull(_cursorIndexOfExtra)) {
                    _tmpExtra = null;
                } else {
                    _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
                }
                _item.setExtra(_tmpExtra);
                final int _tmpStatus;
                _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                _item.setStatus(_tmpStatus);
                final int _tmpResult;
                _tmpResult = _cursor.getInt(_cursorIndexOfResult);
                // result is 0 for every row returned here, given the result == 0 condition.
                _item.setResult(_tmpResult);
                final String _tmpErrMsg;
                if (_cursor.isNull(_cursorIndexOfErrMsg)) {
                    _tmpErrMsg = null;
                } else {
                    _tmpErrMsg = _cursor.getString(_cursorIndexOfErrMsg);
                }
                _item.setErrMsg(_tmpErrMsg);
                final long _tmpCreateTime;
                _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                _item.setCreateTime(_tmpCreateTime);
                final long _tmpUpdateTime;
                _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                _item.setUpdateTime(_tmpUpdateTime);
                final long _tmpEndTime;
                _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
                _item.setEndTime(_tmpEndTime);
                final String _tmpSid;
                if (_cursor.isNull(_cursorIndexOfSid)) {
                    _tmpSid = null;
                } else {
                    _tmpSid = _cursor.getString(_cursorIndexOfSid);
                }
                _item.setSid(_tmpSid);
                final String _tmpDid;
                if (_cursor.isNull(_cursorIndexOfDid)) {
                    _tmpDid = null;
                } else {
                    _tmpDid = _cursor.getString(_cursorIndexOfDid);
                }
                _item.setDid(_tmpDid);
                final String _tmpDidDes;
                if (_cursor.isNull(_cursorIndexOfDidDes)) {
                    _tmpDidDes = null;
                } else {
                    _tmpDidDes = _cursor.getString(_cursorIndexOfDidDes);
                }
                _item.setDidDes(_tmpDidDes);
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
                final String _tmpRemark;
                if (_cursor.isNull(_cursorIndexOfRemark)) {
                    _tmpRemark = null;
                } else {
                    _tmpRemark = _cursor.getString(_cursorIndexOfRemark);
                }
                _item.setRemark(_tmpRemark);
                final long _tmpTotalSize;
                _tmpTotalSize = _cursor.getLong(_cursorIndexOfTotalSize);
                _item.setTotalSize(_tmpTotalSize);
                final int _tmpTotalPartCount;
                _tmpTotalPartCount = _cursor.getInt(_cursorIndexOfTotalPartCount);
                _item.setTotalPartCount(_tmpTotalPartCount);
                final String _tmpDlDevice;
                if (_cursor.isNull(_cursorIndexOfDlDevice)) {
                    _tmpDlDevice = null;
                } else {
                    _tmpDlDevice = _cursor.getString(_cursorIndexOfDlDevice);
                }
                _item.setDlDevice(_tmpDlDevice);
                final long _tmpCurrentSize;
                _tmpCurrentSize = _cursor.getLong(_cursorIndexOfCurrentSize);
                _item.setCurrentSize(_tmpCurrentSize);
                final long _tmpWriteSize;
                _tmpWriteSize = _cursor.getLong(_cursorIndexOfWriteSize);
                _item.setWriteSize(_tmpWriteSize);
                final float _tmpFraction;
                _tmpFraction = _cursor.getFloat(_cursorIndexOfFraction);
                _item.setFraction(_tmpFraction);
                final float _tmpAverageSpeed;
                _tmpAverageSpeed = _cursor.getFloat(_cursorIndexOfAverageSpeed);
                _item.setAverageSpeed(_tmpAverageSpeed);
                final boolean _tmpInvisibleTask;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfInvisibleTask);
                _tmpInvisibleTask = _tmp != 0;
                _item.setInvisibleTask(_tmpInvisibleTask);
                final long _tmpFileModifiedTime;
                _tmpFileModifiedTime = _cursor.getLong(_cursorIndexOfFileModifiedTime);
                _item.setFileModifiedTime(_tmpFileModifiedTime);
                final String _tmpFileIndexId;
                if (_cursor.isNull(_cursorIndexOfFileIndexId)) {
                    _tmpFileIndexId = null;
                } else {
                    _tmpFileIndexId = _cursor.getString(_cursorIndexOfFileIndexId);
                }
                _item.setFileIndexId(_tmpFileIndexId);
                final String _tmpSharePath;
                if (_cursor.isNull(_cursorIndexOfSharePath)) {
                    _tmpSharePath = null;
                } else {
                    _tmpSharePath = _cursor.getString(_cursorIndexOfSharePath);
                }
                _item.setSharePath(_tmpSharePath);
                // Rows are added in cursor order. Without an ORDER BY that order is not defined,
                // so callers that need a sort must apply it themselves.
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Lists this user's visible rows of taskType with status 2 and a result other than 0. Together
    // with findSucceeded1 this splits findVisibleCompleted's rows by result, except for rows whose
    // result is NULL.
    @Override
    public List<Task2> findFailed(final int taskType, final long userId) {
        // result != 0 includes negative values such as -1 as well as positive ones.
        final String _sql = "SELECT * FROM task WHERE status = 2 AND result != 0 AND taskType = ? AND userId = ? AND invisibleTask = 0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, taskType);
        _argIndex = 2;
        _statement.bindLong(_argIndex, userId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column lookups again run before the loop. A missing name throws before any Task2 is
            // created.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
            final int _cursorIndexOfRemoteTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteTaskId");
            final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "taskType");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfResult = CursorUtil.getColumnIndexOrThrow(_cursor, "result");
            final int _cursorIndexOfErrMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "errMsg");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
            final int _cursorIndexOfSid = CursorUtil.getColumnIndexOrThrow(_cursor, "sid");
            final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
            final int _cursorIndexOfDidDes = CursorUtil.getColumnIndexOrThrow(_cursor, "didDes");
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
            final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
            final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
            final int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSize");
            final int _cursorIndexOfTotalPartCount = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPartCount");
            final int _cursorIndexOfDlDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "dlDevice");
            final int _cursorIndexOfCurrentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "currentSize");
            final int _cursorIndexOfWriteSize = CursorUtil.getColumnIndexOrThrow(_cursor, "writeSize");
            final int _cursorIndexOfFraction = CursorUtil.getColumnIndexOrThrow(_cursor, "fraction");
            final int _cursorIndexOfAverageSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "averageSpeed");
            final int _cursorIndexOfInvisibleTask = CursorUtil.getColumnIndexOrThrow(_cursor, "invisibleTask");
            final int _cursorIndexOfFileModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fileModifiedTime");
            final int _cursorIndexOfFileIndexId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIndexId");
            final int _cursorIndexOfSharePath = CursorUtil.getColumnIndexOrThrow(_cursor, "sharePathFromSC");
            final List<Task2> _result = new ArrayList<Task2>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Task2 _item;
                _item = new Task2();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpFileId;
                if (_cursor.isNull(_cursorIndexOfFileId)) {
                    _tmpFileId = null;
                } else {
                    _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
                }
                _item.setFileId(_tmpFileId);
                final String _tmpRemoteTaskId;
                if (_cursor.isNull(_cursorIndexOfRemoteTaskId)) {
                    _tmpRemoteTaskId = null;
                } else {
                    _tmpRemoteTaskId = _cursor.getString(_cursorIndexOfRemoteTaskId);
                }
                _item.setRemoteTaskId(_tmpRemoteTaskId);
                final int _tmpTaskType;
                _tmpTaskType = _cursor.getInt(_cursorIndexOfTaskType);
                _item.setTaskType(_tmpTaskType);
                final long _tmpUserId;
                _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
                _item.setUserId(_tmpUserId);
                final String _tmpExtra;
                if (_cursor.isNull(_cursorIndexOfExtra)) {
                    _tmpExtra = null;
                } else {
                    _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
                }
                _item.setExtra(_tmpExtra);
                final int _tmpStatus;
                _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                _item.setStatus(_tmpStatus);
                final int _tmpResult;
                _tmpResult = _cursor.getInt(_cursorIndexOfResult);
                // result is nonzero for every returned row, per the result != 0 condition.
                _item.setResult(_tmpResult);
                final String _tmpErrMsg;
                if (_cursor.isNull(_cursorIndexOfErrMsg)) {
                    _tmpErrMsg = null;
                } else {
                    _tmpErrMsg = _cursor.getString(_cursorIndexOfErrMsg);
                }
                _item.setErrMsg(_tmpErrMsg);
                final long _tmpCreateTime;
                _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                _item.setCreateTime(_tmpCreateTime);
                final long _tmpUpdateTime;
                _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                _item.setUpdateTime(_tmpUpdateTime);
                final long _tmpEndTime;
                _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
                _item.setEndTime(_tmpEndTime);
                final String _tmpSid;
                if (_cursor.isNull(_cursorIndexOfSid)) {
                    _tmpSid = null;
                } else {
                    _tmpSid = _cursor.getString(_cursorIndexOfSid);
                }
                _item.setSid(_tmpSid);
                final String _tmpDid;
                if (_cursor.isNull(_cursorIndexOfDid)) {
                    _tmpDid = null;
                } else {
                    _tmpDid = _cursor.getString(_cursorIndexOfDid);
                }
                _item.setDid(_tmpDid);
                final String _tmpDidDes;
                if (_cursor.isNull(_cursorIndexOfDidDes)) {
                    _tmpDidDes = null;
                } else {
                    _tmpDidDes = _cursor.getString(_cursorIndexOfDidDes);
                }
                _item.setDidDes(_tmpDidDes);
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
                final String _tmpRemark;
                if (_cursor.isNull(_cursorIndexOfRemark)) {
                    _tmpRemark = null;
                } else {
                    _tmpRemark = _cursor.getString(_cursorIndexOfRemark);
                }
                _item.setRemark(_tmpRemark);
                final long _tmpTotalSize;
                _tmpTotalSize = _cursor.getLong(_cursorIndexOfTotalSize);
                _item.setTotalSize(_tmpTotalSize);
                final int _tmpTotalPartCount;
                _tmpTotalPartCount = _cursor.getInt(_cursorIndexOfTotalPartCount);
                _item.setTotalPartCount(_tmpTotalPartCount);
                final String _tmpDlDevice;
                if (_cursor.isNull(_cursorIndexOfDlDevice)) {
                    _tmpDlDevice = null;
                } else {
                    _tmpDlDevice = _cursor.getString(_cursorIndexOfDlDevice);
                }
                _item.setDlDevice(_tmpDlDevice);
                final long _tmpCurrentSize;
                _tmpCurrentSize = _cursor.getLong(_cursorIndexOfCurrentSize);
                _item.setCurrentSize(_tmpCurrentSize);
                final long _tmpWriteSize;
                _tmpWriteSize = _cursor.getLong(_cursorIndexOfWriteSize);
                _item.setWriteSize(_tmpWriteSize);
                final float _tmpFraction;
                _tmpFraction = _cursor.getFloat(_cursorIndexOfFraction);
                _item.setFraction(_tmpFraction);
                final float _tmpAverageSpeed;
                _tmpAverageSpeed = _cursor.getFloat(_cursorIndexOfAverageSpeed);
                _item.setAverageSpeed(_tmpAverageSpeed);
                final boolean _tmpInvisibleTask;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfInvisibleTask);
                _tmpInvisibleTask = _tmp != 0;
                _item.setInvisibleTask(_tmpInvisibleTask);
                final long _tmpFileModifiedTime;
                _tmpFileModifiedTime = _cursor.getLong(_cursorIndexOfFileModifiedTime);
                _item.setFileModifiedTime(_tmpFileModifiedTime);
                final String _tmpFileIndexId;
                if (_cursor.isNull(_cursorIndexOfFileIndexId)) {
                    _tmpFileIndexId = null;
                } else {
                    _tmpFileIndexId = _cursor.getString(_cursorIndexOfFileIndexId);
                }
                _item.setFileIndexId(_tmpFileIndexId);
                final String _tmpSharePath;
                if (_cursor.isNull(_cursorIndexOfSharePath)) {
                    _tmpSharePath = null;
                } else {
                    _tmpSharePath = _cursor.getString(_cursorIndexOfSharePath);
                }
                _item.setSharePath(_tmpSharePath);
                _result.add(_item);
            }
            // Returns an empty list, never null, when the user has no matching rows of this
            // taskType.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Looks for one visible row of this user with status 2, a nonzero result, the given taskType,
    // did, fileId and fileModifiedTime, and an errMsg different from the one given. Returns that
    // row, or null if none qualifies.
    @Override
    public Task2 findFailedDuplicate(final int taskType, final String did, final String fileId,
            final long fileModifiedTime, final String errMsg, final long userId) {
        // LIMIT 1 stops at the first match, and with no ORDER BY which match comes first is not
        // fixed. Every equality and the errMsg != test fail on NULL, so a row with NULL did,
        // fileId or errMsg is never returned.
        final String _sql = "SELECT * FROM task WHERE status = 2 AND result != 0 AND taskType = ? AND did = ? AND fileId = ? AND fileModifiedTime = ? AND errMsg != ? AND userId = ? AND invisibleTask = 0 LIMIT 1";
        // Six arguments are used, one per placeholder, bound below in the order they appear in the
        // SQL.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 6);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, taskType);
        _argIndex = 2;
        // A null did binds NULL, which makes did = ? never true, so the method returns null for
        // it.
        if (did == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, did);
        }
        _argIndex = 3;
        // fileId follows the same rule: null gives a NULL binding, so the call returns null.
        if (fileId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, fileId);
        }
        _argIndex = 4;
        // fileModifiedTime must equal the stored value exactly; no tolerance is applied.
        _statement.bindLong(_argIndex, fileModifiedTime);
        _argIndex = 5;
        // A null errMsg makes errMsg != ? NULL for every row, so the call returns null even when
        // rows with a set errMsg exist.
        if (errMsg == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, errMsg);
        }
        _argIndex = 6;
        // userId is the last placeholder, number 6, just before the fixed invisibleTask = 0
        // condition.
        _statement.bindLong(_argIndex, userId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
            final int _cursorIndexOfRemoteTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteTaskId");
            final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "taskType");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfResult = CursorUtil.getColumnIndexOrThrow(_cursor, "result");
            final int _cursorIndexOfErrMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "errMsg");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
            final int _cursorIndexOfSid = CursorUtil.getColumnIndexOrThrow(_cursor, "sid");
            final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
            final int _cursorIndexOfDidDes = CursorUtil.getColumnIndexOrThrow(_cursor, "didDes");
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
            final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
            final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
            final int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSize");
            final int _cursorIndexOfTotalPartCount = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPartCount");
            final int _cursorIndexOfDlDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "dlDevice");
            final int _cursorIndexOfCurrentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "currentSize");
            final int _cursorIndexOfWriteSize = CursorUtil.getColumnIndexOrThrow(_cursor, "writeSize");
            final int _cursorIndexOfFraction = CursorUtil.getColumnIndexOrThrow(_cursor, "fraction");
            final int _cursorIndexOfAverageSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "averageSpeed");
            final int _cursorIndexOfInvisibleTask = CursorUtil.getColumnIndexOrThrow(_cursor, "invisibleTask");
            final int _cursorIndexOfFileModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fileModifiedTime");
            final int _cursorIndexOfFileIndexId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIndexId");
            final int _cursorIndexOfSharePath = CursorUtil.getColumnIndexOrThrow(_cursor, "sharePathFromSC");
            final Task2 _result;
            // LIMIT 1 leaves at most one row, so moveToFirst alone decides between a filled Task2
            // and null.
            if (_cursor.moveToFirst()) {
                _result = new Task2();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _result.setId(_tmpId);
                final String _tmpFileId;
                if (_cursor.isNull(_cursorIndexOfFileId)) {
                    _tmpFileId = null;
                } else {
                    _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
                }
                _result.setFileId(_tmpFileId);
                final String _tmpRemoteTaskId;
                if (_cursor.isNull(_cursorIndexOfRemoteTaskId)) {
                    _tmpRemoteTaskId = null;
                } else {
                    _tmpRemoteTaskId = _cursor.getString(_cursorIndexOfRemoteTaskId);
                }
                _result.setRemoteTaskId(_tmpRemoteTaskId);
                final int _tmpTaskType;
                _tmpTaskType = _cursor.getInt(_cursorIndexOfTaskType);
                _result.setTaskType(_tmpTaskType);
                final long _tmpUserId;
                _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
                _result.setUserId(_tmpUserId);
                final String _tmpExtra;
                if (_cursor.isNull(_cursorIndexOfExtra)) {
                    _tmpExtra = null;
                } else {
                    _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
                }
                _result.setExtra(_tmpExtra);
                final int _tmpStatus;
                _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                _result.setStatus(_tmpStatus);
                final int _tmpResult;
                _tmpResult = _cursor.getInt(_cursorIndexOfResult);
                _result.setResult(_tmpResult);
                final String _tmpErrMsg;
                if (_cursor.isNull(_cursorIndexOfErrMsg)) {
                    _tmpErrMsg = null;
                } else {
                    _tmpErrMsg = _cursor.getString(_cursorIndexOfErrMsg);
                }
                // The returned errMsg differs from the argument, by the != condition in the query.
                _result.setErrMsg(_tmpErrMsg);
                final long _tmpCreateTime;
                _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                _result.setCreateTime(_tmpCreateTime);
                final long _tmpUpdateTime;
                _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                _result.setUpdateTime(_tmpUpdateTime);
                final long _tmpEndTime;
                _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
                _result.setEndTime(_tmpEndTime);
                final String _tmpSid;
                if (_cursor.isNull(_cursorIndexOfSid)) {
                    _tmpSid = null;
                } else {
                    _tmpSid = _cursor.getString(_cursorIndexOfSid);
                }
                _result.setSid(_tmpSid);
                final String _tmpDid;
                if (_cursor.isNull(_cursorIndexOfDid)) {
                    _tmpDid = null;
                } else {
                    _tmpDid = _cursor.getString(_cursorIndexOfDid);
                }
                _result.setDid(_tmpDid);
                final String _tmpDidDes;
                if (_cursor.isNull(_cursorIndexOfDidDes)) {
                    _tmpDidDes = null;
                } else {
                    _tmpDidDes = _cursor.getString(_cursorIndexOfDidDes);
                }
                _result.setDidDes(_tmpDidDes);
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
                final String _tmpRemark;
                if (_cursor.isNull(_cursorIndexOfRemark)) {
                    _tmpRemark = null;
                } else {
                    _tmpRemark = _cursor.getString(_cursorIndexOfRemark);
                }
                _result.setRemark(_tmpRemark);
                final long _tmpTotalSize;
                _tmpTotalSize = _cursor.getLong(_cursorIndexOfTotalSize);
                _result.setTotalSize(_tmpTotalSize);
                final int _tmpTotalPartCount;
                _tmpTotalPartCount = _cursor.getInt(_cursorIndexOfTotalPartCount);
                _result.setTotalPartCount(_tmpTotalPartCount);
                final String _tmpDlDevice;
                if (_cursor.isNull(_cursorIndexOfDlDevice)) {
                    _tmpDlDevice = null;
                } else {
                    _tmpDlDevice = _cursor.getString(_cursorIndexOfDlDevice);
                }
                _result.setDlDevice(_tmpDlDevice);
                final long _tmpCurrentSize;
                _tmpCurrentSize = _cursor.getLong(_cursorIndexOfCurrentSize);
                _result.setCurrentSize(_tmpCurrentSize);
                final long _tmpWriteSize;
                _tmpWriteSize = _cursor.getLong(_cursorIndexOfWriteSize);
                _result.setWriteSize(_tmpWriteSize);
                final float _tmpFraction;
                _tmpFraction = _cursor.getFloat(_cursorIndexOfFraction);
                _result.setFraction(_tmpFraction);
                final float _tmpAverageSpeed;
                _tmpAverageSpeed = _cursor.getFloat(_cursorIndexOfAverageSpeed);
                _result.setAverageSpeed(_tmpAverageSpeed);
                final boolean _tmpInvisibleTask;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfInvisibleTask);
                _tmpInvisibleTask = _tmp != 0;
                _result.setInvisibleTask(_tmpInvisibleTask);
                final long _tmpFileModifiedTime;
                _tmpFileModifiedTime = _cursor.getLong(_cursorIndexOfFileModifiedTime);
                _result.setFileModifiedTime(_tmpFileModifiedTime);
                final String _tmpFileIndexId;
                if (_cursor.isNull(_cursorIndexOfFileIndexId)) {
                    _tmpFileIndexId = null;
                } else {
                    _tmpFileIndexId = _cursor.getString(_cursorIndexOfFileIndexId);
                }
                _result.setFileIndexId(_tmpFileIndexId);
                final String _tmpSharePath;
                if (_cursor.isNull(_cursorIndexOfSharePath)) {
                    _tmpSharePath = null;
                } else {
                    _tmpSharePath = _cursor.getString(_cursorIndexOfSharePath);
                }
                _result.setSharePath(_tmpSharePath);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Lists every visible row of this user, of any taskType, whose status is not 2 and whose
    // fraction is not exactly 1. A row with status -1 is included, while a row whose fraction
    // reached 1 is left out even if its status is not 2.
    @Override
    public List<Task2> findInProgress(final long userId) {
        final String _sql = "SELECT * FROM task WHERE status != 2 AND fraction != 1 AND userId = ? AND invisibleTask = 0";
        // One argument: only userId is bound, since this query has no taskType filter.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, userId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // The usual per-call column lookup. These indices depend only on the table's columns,
            // not on the WHERE clause.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
            final int _cursorIndexOfRemoteTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteTaskId");
            final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "taskType");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfResult = CursorUtil.getColumnIndexOrThrow(_cursor, "result");
            final int _cursorIndexOfErrMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "errMsg");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
            final int _cursorIndexOfSid = CursorUtil.getColumnIndexOrThrow(_cursor, "sid");
            final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
            final int _cursorIndexOfDidDes = CursorUtil.getColumnIndexOrThrow(_cursor, "didDes");
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
            final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
            final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
            final int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSize");
            final int _cursorIndexOfTotalPartCount = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPartCount");
            final int _cursorIndexOfDlDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "dlDevice");
            final int _cursorIndexOfCurrentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "currentSize");
            final int _cursorIndexOfWriteSize = CursorUtil.getColumnIndexOrThrow(_cursor, "writeSize");
            final int _cursorIndexOfFraction = CursorUtil.getColumnIndexOrThrow(_cursor, "fraction");
            final int _cursorIndexOfAverageSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "averageSpeed");
            final int _cursorIndexOfInvisibleTask = CursorUtil.getColumnIndexOrThrow(_cursor, "invisibleTask");
            final int _cursorIndexOfFileModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fileModifiedTime");
            final int _cursorIndexOfFileIndexId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIndexId");
            final int _cursorIndexOfSharePath = CursorUtil.getColumnIndexOrThrow(_cursor, "sharePathFromSC");
            // The result is unordered and may mix task types, because neither taskType nor an
            // ORDER BY constrains it.
            final List<Task2> _result = new ArrayList<Task2>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Task2 _item;
                _item = new Task2();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpFileId;
                if (_cursor.isNull(_cursorIndexOfFileId)) {
                    _tmpFileId = null;
                } else {
                    _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
                }
                _item.setFileId(_tmpFileId);
                final String _tmpRemoteTaskId;
                if (_cursor.isNull(_cursorIndexOfRemoteTaskId)) {
                    _tmpRemoteTaskId = null;
                } else {
                    _tmpRemoteTaskId = _cursor.getString(_cursorIndexOfRemoteTaskId);
                }
                _item.setRemoteTaskId(_tmpRemoteTaskId);
                final int _tmpTaskType;
                _tmpTaskType = _cursor.getInt(_cursorIndexOfTaskType);
                _item.setTaskType(_tmpTaskType);
                final long _tmpUserId;
                _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
                _item.setUserId(_tmpUserId);
                final String _tmpExtra;
                if (_cursor.isNull(_cursorIndexOfExtra)) {
                    _tmpExtra = null;
                } else {
                    _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
                }
                _item.setExtra(_tmpExtra);
                final int _tmpStatus;
                _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                _item.setStatus(_tmpStatus);
                final int _tmpResult;
                _tmpResult = _cursor.getInt(_cursorIndexOfResult);
                _item.setResult(_tmpResult);
                final String _tmpErrMsg;
                if (_cursor.isNull(_cursorIndexOfErrMsg)) {
                    _tmpErrMsg = null;
                } else {
                    _tmpErrMsg = _cursor.getString(_cursorIndexOfErrMsg);
                }
                _item.setErrMsg(_tmpErrMsg);
                final long _tmpCreateTime;
                _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                _item.setCreateTime(_tmpCreateTime);
                final long _tmpUpdateTime;
                _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                _item.setUpdateTime(_tmpUpdateTime);
                final long _tmpEndTime;
                _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
                _item.setEndTime(_tmpEndTime);
                final String _tmpSid;
                if (_cursor.isNull(_cursorIndexOfSid)) {
                    _tmpSid = null;
                } else {
                    _tmpSid = _cursor.getString(_cursorIndexOfSid);
                }
                _item.setSid(_tmpSid);
                final String _tmpDid;
                if (_cursor.isNull(_cursorIndexOfDid)) {
                    _tmpDid = null;
                } else {
                    _tmpDid = _cursor.getString(_cursorIndexOfDid);
                }
                _item.setDid(_tmpDid);
                final String _tmpDidDes;
                if (_cursor.isNull(_cursorIndexOfDidDes)) {
                    _tmpDidDes = null;
                } else {
                    _tmpDidDes = _cursor.getString(_cursorIndexOfDidDes);
                }
                _item.setDidDes(_tmpDidDes);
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
                final String _tmpRemark;
                if (_cursor.isNull(_cursorIndexOfRemark)) {
                    _tmpRemark = null;
                } else {
                    _tmpRemark = _cursor.getString(_cursorIndexOfRemark);
                }
                _item.setRemark(_tmpRemark);
                final long _tmpTotalSize;
                _tmpTotalSize = _cursor.getLong(_cursorIndexOfTotalSize);
                _item.setTotalSize(_tmpTotalSize);
                final int _tmpTotalPartCount;
                _tmpTotalPartCount = _cursor.getInt(_cursorIndexOfTotalPartCount);
                _item.setTotalPartCount(_tmpTotalPartCount);
                final String _tmpDlDevice;
                if (_cursor.isNull(_cursorIndexOfDlDevice)) {
                    _tmpDlDevice = null;
                } else {
                    _tmpDlDevice = _cursor.getString(_cursorIndexOfDlDevice);
                }
                _item.setDlDevice(_tmpDlDevice);
                final long _tmpCurrentSize;
                _tmpCurrentSize = _cursor.getLong(_cursorIndexOfCurrentSize);
                _item.setCurrentSize(_tmpCurrentSize);
                final long _tmpWriteSize;
                _tmpWriteSize = _cursor.getLong(_cursorIndexOfWriteSize);
                _item.setWriteSize(_tmpWriteSize);
                final float _tmpFraction;
                _tmpFraction = _cursor.getFloat(_cursorIndexOfFraction);
                // fraction is never exactly 1 in these rows, since the query excludes that value.
                _item.setFraction(_tmpFraction);
                final float _tmpAverageSpeed;
                _tmpAverageSpeed = _cursor.getFloat(_cursorIndexOfAverageSpeed);
                _item.setAverageSpeed(_tmpAverageSpeed);
                final boolean _tmpInvisibleTask;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfInvisibleTask);
                _tmpInvisibleTask = _tmp != 0;
                _item.setInvisibleTask(_tmpInvisibleTask);
                final long _tmpFileModifiedTime;
                _tmpFileModifiedTime = _cursor.getLong(_cursorIndexOfFileModifiedTime);
                _item.setFileModifiedTime(_tmpFileModifiedTime);
                final String _tmpFileIndexId;
                if (_cursor.isNull(_cursorIndexOfFileIndexId)) {
                    _tmpFileIndexId = null;
                } else {
                    _tmpFileIndexId = _cursor.getString(_cursorIndexOfFileIndexId);
                }
                _item.setFileIndexId(_tmpFileIndexId);
                final String _tmpSharePath;
                if (_cursor.isNull(_cursorIndexOfSharePath)) {
                    _tmpSharePath = null;
                } else {
                    _tmpSharePath = _cursor.getString(_cursorIndexOfSharePath);
                }
                _item.setSharePath(_tmpSharePath);
                // Each row becomes one list entry; rows that share a remoteTaskId each appear
                // separately.
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Applies the same filter as findInProgress: this user's visible rows of any taskType, status
    // not 2 and fraction not 1, in no set order. Rows with invisibleTask 1 are left out.
    @Override
    public List<Task2> findInProgressVisible(final long userId) {
        final String _sql = "SELECT * FROM task WHERE status != 2 AND fraction != 1  AND userId = ? AND invisibleTask = 0";
        // One argument, userId, as in findInProgress.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, userId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
            final int _cursorIndexOfRemoteTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteTaskId");
            final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "taskType");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfResult = CursorUtil.getColumnIndexOrThrow(_cursor, "result");
            final int _cursorIndexOfErrMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "errMsg");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
            final int _cursorIndexOfSid = CursorUtil.getColumnIndexOrThrow(_cursor, "sid");
            final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
            final int _cursorIndexOfDidDes = CursorUtil.getColumnIndexOrThrow(_cursor, "didDes");
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
            final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
            final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
            final int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSize");
            final int _cursorIndexOfTotalPartCount = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPartCount");
            final int _cursorIndexOfDlDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "dlDevice");
            final int _cursorIndexOfCurrentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "currentSize");
            final int _cursorIndexOfWriteSize = CursorUtil.getColumnIndexOrThrow(_cursor, "writeSize");
            final int _cursorIndexOfFraction = CursorUtil.getColumnIndexOrThrow(_cursor, "fraction");
            final int _cursorIndexOfAverageSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "averageSpeed");
            final int _cursorIndexOfInvisibleTask = CursorUtil.getColumnIndexOrThrow(_cursor, "invisibleTask");
            final int _cursorIndexOfFileModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fileModifiedTime");
            final int _cursorIndexOfFileIndexId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIndexId");
            final int _cursorIndexOfSharePath = CursorUtil.getColumnIndexOrThrow(_cursor, "sharePathFromSC");
            // Presized from the cursor count; empty when the user has no such rows.
            final List<Task2> _result = new ArrayList<Task2>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Task2 _item;
                _item = new Task2();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpFileId;
                if (_cursor.isNull(_cursorIndexOfFileId)) {
                    _tmpFileId = null;
                } else {
                    _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
                }
                _item.setFileId(_tmpFileId);
                final String _tmpRemoteTaskId;
                if (_cursor.isNull(_cursorIndexOfRemoteTaskId)) {
                    _tmpRemoteTaskId = null;
                } else {
                    _tmpRemoteTaskId = _cursor.getString(_cursorIndexOfRemoteTaskId);
                }
                _item.setRemoteTaskId(_tmpRemoteTaskId);
                final int _tmpTaskType;
                _tmpTaskType = _cursor.getInt(_cursorIndexOfTaskType);
                _item.setTaskType(_tmpTaskType);
                final long _tmpUserId;
                _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
                _item.setUserId(_tmpUserId);
                final String _tmpExtra;
                if (_cursor.isNull(_cursorIndexOfExtra)) {
                    _tmpExtra = null;
                } else {
                    _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
                }
                _item.setExtra(_tmpExtra);
                final int _tmpStatus;
                _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                _item.setStatus(_tmpStatus);
                final int _tmpResult;
                _tmpResult = _cursor.getInt(_cursorIndexOfResult);
                _item.setResult(_tmpResult);
                final String _tmpErrMsg;
                if (_cursor.isNull(_cursorIndexOfErrMsg)) {
                    _tmpErrMsg = null;
                } else {
                    _tmpErrMsg = _cursor.getString(_cursorIndexOfErrMsg);
                }
                _item.setErrMsg(_tmpErrMsg);
                final long _tmpCreateTime;
                _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                _item.setCreateTime(_tmpCreateTime);
                final long _tmpUpdateTime;
                _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                _item.setUpdateTime(_tmpUpdateTime);
                final long _tmpEndTime;
                _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
                _item.setEndTime(_tmpEndTime);
                final String _tmpSid;
                if (_cursor.isNull(_cursorIndexOfSid)) {
                    _tmpSid = null;
                } else {
                    _tmpSid = _cursor.getString(_cursorIndexOfSid);
                }
                _item.setSid(_tmpSid);
                final String _tmpDid;
                if (_cursor.isNull(_cursorIndexOfDid)) {
                    _tmpDid = null;
                } else {
                    _tmpDid = _cursor.getString(_cursorIndexOfDid);
                }
                _item.setDid(_tmpDid);
                final String _tmpDidDes;
                if (_cursor.isNull(_cursorIndexOfDidDes)) {
                    _tmpDidDes = null;
                } else {
                    _tmpDidDes = _cursor.getString(_cursorIndexOfDidDes);
                }
                _item.setDidDes(_tmpDidDes);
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
                final String _tmpRemark;
                if (_cursor.isNull(_cursorIndexOfRemark)) {
                    _tmpRemark = null;
                } else {
                    _tmpRemark = _cursor.getString(_cursorIndexOfRemark);
                }
                _item.setRemark(_tmpRemark);
                final long _tmpTotalSize;
                _tmpTotalSize = _cursor.getLong(_cursorIndexOfTotalSize);
                _item.setTotalSize(_tmpTotalSize);
                final int _tmpTotalPartCount;
                _tmpTotalPartCount = _cursor.getInt(_cursorIndexOfTotalPartCount);
                _item.setTotalPartCount(_tmpTotalPartCount);
                final String _tmpDlDevice;
                if (_cursor.isNull(_cursorIndexOfDlDevice)) {
                    _tmpDlDevice = null;
                } else {
                    _tmpDlDevice = _cursor.getString(_cursorIndexOfDlDevice);
                }
                _item.setDlDevice(_tmpDlDevice);
                final long _tmpCurrentSize;
                _tmpCurrentSize = _cursor.getLong(_cursorIndexOfCurrentSize);
                _item.setCurrentSize(_tmpCurrentSize);
                final long _tmpWriteSize;
                _tmpWriteSize = _cursor.getLong(_cursorIndexOfWriteSize);
                _item.setWriteSize(_tmpWriteSize);
                final float _tmpFraction;
                _tmpFraction = _cursor.getFloat(_cursorIndexOfFraction);
                _item.setFraction(_tmpFraction);
                final float _tmpAverageSpeed;
                _tmpAverageSpeed = _cursor.getFloat(_cursorIndexOfAverageSpeed);
                _item.setAverageSpeed(_tmpAverageSpeed);
                final boolean _tmpInvisibleTask;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfInvisibleTask);
                _tmpInvisibleTask = _tmp != 0;
                // invisibleTask reads false for every row here, because the query requires
                // invisibleTask = 0.
                _item.setInvisibleTask(_tmpInvisibleTask);
                final long _tmpFileModifiedTime;
                _tmpFileModifiedTime = _cursor.getLong(_cursorIndexOfFileModifiedTime);
                _item.setFileModifiedTime(_tmpFileModifiedTime);
                final String _tmpFileIndexId;
                if (_cursor.isNull(_cursorIndexOfFileIndexId)) {
                    _tmpFileIndexId = null;
                } else {
                    _tmpFileIndexId = _cursor.getString(_cursorIndexOfFileIndexId);
                }
                _item.setFileIndexId(_tmpFileIndexId);
                final String _tmpSharePath;
                if (_cursor.isNull(_cursorIndexOfSharePath)) {
                    _tmpSharePath = null;
                } else {
                    _tmpSharePath = _cursor.getString(_cursorIndexOfSharePath);
                }
                _item.setSharePath(_tmpSharePath);
                // Added only once the row is fully copied, as in the other list readers.
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // The counterpart for hidden rows: this user's rows of taskType with invisibleTask exactly 1,
    // status not 2 and fraction not 1. deleteVisibleInProgressByType and deleteCompletedByType
    // skip such rows, since both require invisibleTask = 0.
    @Override
    public List<Task2> findInvisibleInProgress(final int taskType, final long userId) {
        final String _sql = "SELECT * FROM task WHERE status != 2 AND taskType = ? AND fraction != 1 AND userId = ? AND invisibleTask = 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // taskType is placeholder 1 and userId placeholder 2; the invisibleTask value 1 is fixed
        // in the SQL, not bound.
        _statement.bindLong(_argIndex, taskType);
        _argIndex = 2;
        _statement.bindLong(_argIndex, userId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
            final int _cursorIndexOfRemoteTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteTaskId");
            final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "taskType");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfResult = CursorUtil.getColumnIndexOrThrow(_cursor, "result");
            final int _cursorIndexOfErrMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "errMsg");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
            final int _cursorIndexOfSid = CursorUtil.getColumnIndexOrThrow(_cursor, "sid");
            final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
            final int _cursorIndexOfDidDes = CursorUtil.getColumnIndexOrThrow(_cursor, "didDes");
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
            final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
            final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
            final int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSize");
            final int _cursorIndexOfTotalPartCount = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPartCount");
            final int _cursorIndexOfDlDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "dlDevice");
            final int _cursorIndexOfCurrentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "currentSize");
            final int _cursorIndexOfWriteSize = CursorUtil.getColumnIndexOrThrow(_cursor, "writeSize");
            final int _cursorIndexOfFraction = CursorUtil.getColumnIndexOrThrow(_cursor, "fraction");
            final int _cursorIndexOfAverageSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "averageSpeed");
            final int _cursorIndexOfInvisibleTask = CursorUtil.getColumnIndexOrThrow(_cursor, "invisibleTask");
            final int _cursorIndexOfFileModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fileModifiedTime");
            final int _cursorIndexOfFileIndexId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIndexId");
            final int _cursorIndexOfSharePath = CursorUtil.getColumnIndexOrThrow(_cursor, "sharePathFromSC");
            // Sized from the count of hidden rows that match.
            final List<Task2> _result = new ArrayList<Task2>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Task2 _item;
                _item = new Task2();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpFileId;
                if (_cursor.isNull(_cursorIndexOfFileId)) {
                    _tmpFileId = null;
                } else {
                    _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
                }
                _item.setFileId(_tmpFileId);
                final String _tmpRemoteTaskId;
                if (_cursor.isNull(_cursorIndexOfRemoteTaskId)) {
                    _tmpRemoteTaskId = null;
                } else {
                    _tmpRemoteTaskId = _cursor.getString(_cursorIndexOfRemoteTaskId);
                }
                _item.setRemoteTaskId(_tmpRemoteTaskId);
                final int _tmpTaskType;
                _tmpTaskType = _cursor.getInt(_cursorIndexOfTaskType);
                _item.setTaskType(_tmpTaskType);
                final long _tmpUserId;
                _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
                _item.setUserId(_tmpUserId);
                final String _tmpExtra;
                if (_cursor.isNull(_cursorIndexOfExtra)) {
                    _tmpExtra = null;
                } else {
                    _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
                }
                _item.setExtra(_tmpExtra);
                final int _tmpStatus;
                _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                _item.setStatus(_tmpStatus);
                final int _tmpResult;
                _tmpResult = _cursor.getInt(_cursorIndexOfResult);
                _item.setResult(_tmpResult);
                final String _tmpErrMsg;
                if (_cursor.isNull(_cursorIndexOfErrMsg)) {
                    _tmpErrMsg = null;
                } else {
                    _tmpErrMsg = _cursor.getString(_cursorIndexOfErrMsg);
                }
                _item.setErrMsg(_tmpErrMsg);
                final long _tmpCreateTime;
                _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                _item.setCreateTime(_tmpCreateTime);
                final long _tmpUpdateTime;
                _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                _item.setUpdateTime(_tmpUpdateTime);
                final long _tmpEndTime;
                _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
                _item.setEndTime(_tmpEndTime);
                final String _tmpSid;
                if (_cursor.isNull(_cursorIndexOfSid)) {
                    _tmpSid = null;
                } else {
                    _tmpSid = _cursor.getString(_cursorIndexOfSid);
                }
                _item.setSid(_tmpSid);
                final String _tmpDid;
                if (_cursor.isNull(_cursorIndexOfDid)) {
                    _tmpDid = null;
                } else {
                    _tmpDid = _cursor.getString(_cursorIndexOfDid);
                }
                _item.setDid(_tmpDid);
                final String _tmpDidDes;
                if (_cursor.isNull(_cursorIndexOfDidDes)) {
                    _tmpDidDes = null;
                } else {
                    _tmpDidDes = _cursor.getString(_cursorIndexOfDidDes);
                }
                _item.setDidDes(_tmpDidDes);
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
                final String _tmpRemark;
                if (_cursor.isNull(_cursorIndexOfRemark)) {
                    _tmpRemark = null;
                } else {
                    _tmpRemark = _cursor.getString(_cursorIndexOfRemark);
                }
                _item.setRemark(_tmpRemark);
                final long _tmpTotalSize;
                _tmpTotalSize = _cursor.getLong(_cursorIndexOfTotalSize);
                _item.setTotalSize(_tmpTotalSize);
                final int _tmpTotalPartCount;
                _tmpTotalPartCount = _cursor.getInt(_cursorIndexOfTotalPartCount);
                _item.setTotalPartCount(_tmpTotalPartCount);
                final String _tmpDlDevice;
                if (_cursor.isNull(_cursorIndexOfDlDevice)) {
                    _tmpDlDevice = null;
                } else {
                    _tmpDlDevice = _cursor.getString(_cursorIndexOfDlDevice);
                }
                _item.setDlDevice(_tmpDlDevice);
                final long _tmpCurrentSize;
                _tmpCurrentSize = _cursor.getLong(_cursorIndexOfCurrentSize);
                _item.setCurrentSize(_tmpCurrentSize);
                final long _tmpWriteSize;
                _tmpWriteSize = _cursor.getLong(_cursorIndexOfWriteSize);
                _item.setWriteSize(_tmpWriteSize);
                final float _tmpFraction;
                _tmpFraction = _cursor.getFloat(_cursorIndexOfFraction);
                _item.setFraction(_tmpFraction);
                final float _tmpAverageSpeed;
                _tmpAverageSpeed = _cursor.getFloat(_cursorIndexOfAverageSpeed);
                _item.setAverageSpeed(_tmpAverageSpeed);
                final boolean _tmpInvisibleTask;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfInvisibleTask);
                _tmpInvisibleTask = _tmp != 0;
                // invisibleTask reads true for every row returned here, since the query matches
                // only the stored value 1.
                _item.setInvisibleTask(_tmpInvisibleTask);
                final long _tmpFileModifiedTime;
                _tmpFileModifiedTime = _cursor.getLong(_cursorIndexOfFileModifiedTime);
                _item.setFileModifiedTime(_tmpFileModifiedTime);
                final String _tmpFileIndexId;
                if (_cursor.isNull(_cursorIndexOfFileIndexId)) {
                    _tmpFileIndexId = null;
                } else {
                    _tmpFileIndexId = _cursor.getString(_cursorIndexOfFileIndexId);
                }
                _item.setFileIndexId(_tmpFileIndexId);
                final String _tmpSharePath;
                if (_cursor.isNull(_cursorIndexOfSharePath)) {
                    _tmpSharePath = null;
                } else {
                    _tmpSharePath = _cursor.getString(_cursorIndexOfSharePath);
                }
                _item.setSharePath(_tmpSharePath);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Like findInProgress but limited to one taskType: this user's visible rows of that type with
    // status not 2 and fraction not 1, in no set order.
    @Override
    public List<Task2> findInProgressByType(final int taskType, final long userId) {
        final String _sql = "SELECT * FROM task WHERE status != 2 AND taskType = ? AND fraction != 1 AND userId = ? AND invisibleTask = 0";
        // Two arguments, taskType then userId, in the order they appear in the SQL.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, taskType);
        _argIndex = 2;
        _statement.bindLong(_argIndex, userId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
            final int _cursorIndexOfRemoteTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteTaskId");
            final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "taskType");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfResult = CursorUtil.getColumnIndexOrThrow(_cursor, "result");
            final int _cursorIndexOfErrMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "errMsg");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
            final int _cursorIndexOfSid = CursorUtil.getColumnIndexOrThrow(_cursor, "sid");
            final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
            final int _cursorIndexOfDidDes = CursorUtil.getColumnIndexOrThrow(_cursor, "didDes");
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
            final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
            final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
            final int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSize");
            final int _cursorIndexOfTotalPartCount = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPartCount");
            final int _cursorIndexOfDlDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "dlDevice");
            final int _cursorIndexOfCurrentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "currentSize");
            final int _cursorIndexOfWriteSize = CursorUtil.getColumnIndexOrThrow(_cursor, "writeSize");
            final int _cursorIndexOfFraction = CursorUtil.getColumnIndexOrThrow(_cursor, "fraction");
            final int _cursorIndexOfAverageSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "averageSpeed");
            final int _cursorIndexOfInvisibleTask = CursorUtil.getColumnIndexOrThrow(_cursor, "invisibleTask");
            final int _cursorIndexOfFileModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fileModifiedTime");
            final int _cursorIndexOfFileIndexId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIndexId");
            final int _cursorIndexOfSharePath = CursorUtil.getColumnIndexOrThrow(_cursor, "sharePathFromSC");
            // Presized to the matching row count for this taskType.
            final List<Task2> _result = new ArrayList<Task2>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Task2 _item;
                _item = new Task2();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpFileId;
                if (_cursor.isNull(_cursorIndexOfFileId)) {
                    _tmpFileId = null;
                } else {
                    _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
                }
                _item.setFileId(_tmpFileId);
                final String _tmpRemoteTaskId;
                if (_cursor.isNull(_cursorIndexOfRemoteTaskId)) {
                    _tmpRemoteTaskId = null;
                } else {
                    _tmpRemoteTaskId = _cursor.getString(_cursorIndexOfRemoteTaskId);
                }
                _item.setRemoteTaskId(_tmpRemoteTaskId);
                final int _tmpTaskType;
                _tmpTaskType = _cursor.getInt(_cursorIndexOfTaskType);
                // taskType equals the argument for every row returned here.
                _item.setTaskType(_tmpTaskType);
                final long _tmpUserId;
                _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
                _item.setUserId(_tmpUserId);
                final String _tmpExtra;
                if (_cursor.isNull(_cursorIndexOfExtra)) {
                    _tmpExtra = null;
                } else {
                    _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
                }
                _item.setExtra(_tmpExtra);
                final int _tmpStatus;
                _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                _item.setStatus(_tmpStatus);
                final int _tmpResult;
                _tmpResult = _cursor.getInt(_cursorIndexOfResult);
                _item.setResult(_tmpResult);
                final String _tmpErrMsg;
                if (_cursor.isNull(_cursorIndexOfErrMsg)) {
                    _tmpErrMsg = null;
                } else {
                    _tmpErrMsg = _cursor.getString(_cursorIndexOfErrMsg);
                }
                _item.setErrMsg(_tmpErrMsg);
                final long _tmpCreateTime;
                _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                _item.setCreateTime(_tmpCreateTime);
                final long _tmpUpdateTime;
                _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                _item.setUpdateTime(_tmpUpdateTime);
                final long _tmpEndTime;
                _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
                _item.setEndTime(_tmpEndTime);
                final String _tmpSid;
                if (_cursor.isNull(_cursorIndexOfSid)) {
                    _tmpSid = null;
                } else {
                    _tmpSid = _cursor.getString(_cursorIndexOfSid);
                }
                _item.setSid(_tmpSid);
                final String _tmpDid;
                if (_cursor.isNull(_cursorIndexOfDid)) {
                    _tmpDid = null;
                } else {
                    _tmpDid = _cursor.getString(_cursorIndexOfDid);
                }
                _item.setDid(_tmpDid);
                final String _tmpDidDes;
                if (_cursor.isNull(_cursorIndexOfDidDes)) {
                    _tmpDidDes = null;
                } else {
                    _tmpDidDes = _cursor.getString(_cursorIndexOfDidDes);
                }
                _item.setDidDes(_tmpDidDes);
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
                final String _tmpRemark;
                if (_cursor.isNull(_cursorIndexOfRemark)) {
                    _tmpRemark = null;
                } else {
                    _tmpRemark = _cursor.getString(_cursorIndexOfRemark);
                }
                _item.setRemark(_tmpRemark);
                final long _tmpTotalSize;
                _tmpTotalSize = _cursor.getLong(_cursorIndexOfTotalSize);
                _item.setTotalSize(_tmpTotalSize);
                final int _tmpTotalPartCount;
                _tmpTotalPartCount = _cursor.getInt(_cursorIndexOfTotalPartCount);
                _item.setTotalPartCount(_tmpTotalPartCount);
                final String _tmpDlDevice;
                if (_cursor.isNull(_cursorIndexOfDlDevice)) {
                    _tmpDlDevice = null;
                } else {
                    _tmpDlDevice = _cursor.getString(_cursorIndexOfDlDevice);
                }
                _item.setDlDevice(_tmpDlDevice);
                final long _tmpCurrentSize;
                _tmpCurrentSize = _cursor.getLong(_cursorIndexOfCurrentSize);
                _item.setCurrentSize(_tmpCurrentSize);
                final long _tmpWriteSize;
                _tmpWriteSize = _cursor.getLong(_cursorIndexOfWriteSize);
                _item.setWriteSize(_tmpWriteSize);
                final float _tmpFraction;
                _tmpFraction = _cursor.getFloat(_cursorIndexOfFraction);
                _item.setFraction(_tmpFraction);
                final float _tmpAverageSpeed;
                _tmpAverageSpeed = _cursor.getFloat(_cursorIndexOfAverageSpeed);
                _item.setAverageSpeed(_tmpAverageSpeed);
                final boolean _tmpInvisibleTask;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfInvisibleTask);
                _tmpInvisibleTask = _tmp != 0;
                _item.setInvisibleTask(_tmpInvisibleTask);
                final long _tmpFileModifiedTime;
                _tmpFileModifiedTime = _cursor.getLong(_cursorIndexOfFileModifiedTime);
                _item.setFileModifiedTime(_tmpFileModifiedTime);
                final String _tmpFileIndexId;
                if (_cursor.isNull(_cursorIndexOfFileIndexId)) {
                    _tmpFileIndexId = null;
                } else {
                    _tmpFileIndexId = _cursor.getString(_cursorIndexOfFileIndexId);
                }
                _item.setFileIndexId(_tmpFileIndexId);
                final String _tmpSharePath;
                if (_cursor.isNull(_cursorIndexOfSharePath)) {
                    _tmpSharePath = null;
                } else {
                    _tmpSharePath = _cursor.getString(_cursorIndexOfSharePath);
                }
                _item.setSharePath(_tmpSharePath);
                // The list is returned after the loop. Even when the user has no rows of this
                // type, the result is an empty list rather than null.
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Returns up to limit of this user's visible rows of taskType that have status not 2, fraction
    // not 1 and a sid satisfying sid = "", newest createTime first. A row with a NULL sid is not
    // matched, since = with NULL is never true.
    @Override
    public List<Task2> findPendingWithoutSid(final int taskType, final long userId,
            final int limit) {
        final String _sql = "SELECT * FROM task WHERE status != 2 AND taskType = ? AND sid = \"\" AND fraction != 1 AND userId = ? AND invisibleTask = 0 ORDER BY createTime DESC LIMIT ?";
        // Three arguments: taskType, userId and limit, the last one for the LIMIT placeholder.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, taskType);
        _argIndex = 2;
        _statement.bindLong(_argIndex, userId);
        _argIndex = 3;
        // limit fills the LIMIT placeholder. A value of 0 gives an empty list, and a negative
        // value removes the bound in SQLite, so every match is returned.
        _statement.bindLong(_argIndex, limit);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
            final int _cursorIndexOfRemoteTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteTaskId");
            final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "taskType");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfResult = CursorUtil.getColumnIndexOrThrow(_cursor, "result");
            final int _cursorIndexOfErrMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "errMsg");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
            final int _cursorIndexOfSid = CursorUtil.getColumnIndexOrThrow(_cursor, "sid");
            final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
            final int _cursorIndexOfDidDes = CursorUtil.getColumnIndexOrThrow(_cursor, "didDes");
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
            final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
            final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
            final int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSize");
            final int _cursorIndexOfTotalPartCount = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPartCount");
            final int _cursorIndexOfDlDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "dlDevice");
            final int _cursorIndexOfCurrentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "currentSize");
            final int _cursorIndexOfWriteSize = CursorUtil.getColumnIndexOrThrow(_cursor, "writeSize");
            final int _cursorIndexOfFraction = CursorUtil.getColumnIndexOrThrow(_cursor, "fraction");
            final int _cursorIndexOfAverageSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "averageSpeed");
            final int _cursorIndexOfInvisibleTask = CursorUtil.getColumnIndexOrThrow(_cursor, "invisibleTask");
            final int _cursorIndexOfFileModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fileModifiedTime");
            final int _cursorIndexOfFileIndexId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIndexId");
            final int _cursorIndexOfSharePath = CursorUtil.getColumnIndexOrThrow(_cursor, "sharePathFromSC");
            // The rows already arrive sorted newest first, and the list keeps that order. When
            // several rows share a createTime, their relative order is not fixed.
            final List<Task2> _result = new ArrayList<Task2>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Task2 _item;
                _item = new Task2();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpFileId;
                if (_cursor.isNull(_cursorIndexOfFileId)) {
                    _tmpFileId = null;
                } else {
                    _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
                }
                _item.setFileId(_tmpFileId);
                final String _tmpRemoteTaskId;
                if (_cursor.isNull(_cursorIndexOfRemoteTaskId)) {
                    _tmpRemoteTaskId = null;
                } else {
                    _tmpRemoteTaskId = _cursor.getString(_cursorIndexOfRemoteTaskId);
                }
                _item.setRemoteTaskId(_tmpRemoteTaskId);
                final int _tmpTaskType;
                _tmpTaskType = _cursor.getInt(_cursorIndexOfTaskType);
                _item.setTaskType(_tmpTaskType);
                final long _tmpUserId;
                _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
                _item.setUserId(_tmpUserId);
                final String _tmpExtra;
                if (_cursor.isNull(_cursorIndexOfExtra)) {
                    _tmpExtra = null;
                } else {
                    _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
                }
                _item.setExtra(_tmpExtra);
                final int _tmpStatus;
                _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                _item.setStatus(_tmpStatus);
                final int _tmpResult;
                _tmpResult = _cursor.getInt(_cursorIndexOfResult);
                _item.setResult(_tmpResult);
                final String _tmpErrMsg;
                if (_cursor.isNull(_cursorIndexOfErrMsg)) {
                    _tmpErrMsg = null;
                } else {
                    _tmpErrMsg = _cursor.getString(_cursorIndexOfErrMsg);
                }
                _item.setErrMsg(_tmpErrMsg);
                final long _tmpCreateTime;
                _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                _item.setCreateTime(_tmpCreateTime);
                final long _tmpUpdateTime;
                _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                _item.setUpdateTime(_tmpUpdateTime);
                final long _tmpEndTime;
                _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
                _item.setEndTime(_tmpEndTime);
                final String _tmpSid;
                if (_cursor.isNull(_cursorIndexOfSid)) {
                    _tmpSid = null;
                } else {
                    _tmpSid = _cursor.getString(_cursorIndexOfSid);
                }
                _item.setSid(_tmpSid);
                final String _tmpDid;
                if (_cursor.isNull(_cursorIndexOfDid)) {
                    _tmpDid = null;
                } else {
                    _tmpDid = _cursor.getString(_cursorIndexOfDid);
                }
                _item.setDid(_tmpDid);
                final String _tmpDidDes;
                if (_cursor.isNull(_cursorIndexOfDidDes)) {
                    _tmpDidDes = null;
                } else {
                    _tmpDidDes = _cursor.getString(_cursorIndexOfDidDes);
                }
                _item.setDidDes(_tmpDidDes);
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
                final String _tmpRemark;
                if (_cursor.isNull(_cursorIndexOfRemark)) {
                    _tmpRemark = null;
                } else {
                    _tmpRemark = _cursor.getString(_cursorIndexOfRemark);
                }
                _item.setRemark(_tmpRemark);
                final long _tmpTotalSize;
                _tmpTotalSize = _cursor.getLong(_cursorIndexOfTotalSize);
                _item.setTotalSize(_tmpTotalSize);
                final int _tmpTotalPartCount;
                _tmpTotalPartCount = _cursor.getInt(_cursorIndexOfTotalPartCount);
                _item.setTotalPartCount(_tmpTotalPartCount);
                final String _tmpDlDevice;
                if (_cursor.isNull(_cursorIndexOfDlDevice)) {
                    _tmpDlDevice = null;
                } else {
                    _tmpDlDevice = _cursor.getString(_cursorIndexOfDlDevice);
                }
                _item.setDlDevice(_tmpDlDevice);
                final long _tmpCurrentSize;
                _tmpCurrentSize = _cursor.getLong(_cursorIndexOfCurrentSize);
                _item.setCurrentSize(_tmpCurrentSize);
                final long _tmpWriteSize;
                _tmpWriteSize = _cursor.getLong(_cursorIndexOfWriteSize);
                _item.setWriteSize(_tmpWriteSize);
                final float _tmpFraction;
                _tmpFraction = _cursor.getFloat(_cursorIndexOfFraction);
                _item.setFraction(_tmpFraction);
                final float _tmpAverageSpeed;
                _tmpAverageSpeed = _cursor.getFloat(_cursorIndexOfAverageSpeed);
                _item.setAverageSpeed(_tmpAverageSpeed);
                final boolean _tmpInvisibleTask;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfInvisibleTask);
                _tmpInvisibleTask = _tmp != 0;
                _item.setInvisibleTask(_tmpInvisibleTask);
                final long _tmpFileModifiedTime;
                _tmpFileModifiedTime = _cursor.getLong(_cursorIndexOfFileModifiedTime);
                _item.setFileModifiedTime(_tmpFileModifiedTime);
                final String _tmpFileIndexId;
                if (_cursor.isNull(_cursorIndexOfFileIndexId)) {
                    _tmpFileIndexId = null;
                } else {
                    _tmpFileIndexId = _cursor.getString(_cursorIndexOfFileIndexId);
                }
                _item.setFileIndexId(_tmpFileIndexId);
                final String _tmpSharePath;
                if (_cursor.isNull(_cursorIndexOfSharePath)) {
                    _tmpSharePath = null;
                } else {
                    _tmpSharePath = _cursor.getString(_cursorIndexOfSharePath);
                }
                _item.setSharePath(_tmpSharePath);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Returns the remoteTaskId of each row that deleteOldCompleted would delete for this user at
    // this moment, using the same filter and the same 500-row cut. Read it before calling
    // deleteOldCompleted, because afterwards those rows are gone. The list has one entry per row
    // and may hold duplicates and nulls.
    @Override
    public List<String> findOldCompletedRemoteIds(final long userId) {
        // Only one column is selected, so the reader uses the fixed index 0 instead of a name
        // lookup. Both placeholders take userId, as in deleteOldCompleted.
        final String _sql = "SELECT remoteTaskId FROM task WHERE userId = ? AND status = 2 AND invisibleTask = 0 AND id NOT IN (SELECT id FROM task WHERE userId = ? AND status = 2 AND invisibleTask = 0 ORDER BY createTime DESC LIMIT 500)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, userId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, userId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Presized to the count of rows beyond the newest 500; the list is empty when the user
            // has 500 or fewer such rows.
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final String _item;
                // A NULL remoteTaskId is added as a null element rather than skipped, so the list
                // length equals the number of rows that would be deleted.
                if (_cursor.isNull(0)) {
                    _item = null;
                } else {
                    _item = _cursor.getString(0);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Counts the distinct remoteTaskId values among this user's visible rows of taskType that have
    // status not 2, fraction not 1 and a sid passing sid != "". Example: rows with remoteTaskId A,
    // A, B and NULL give 2, because DISTINCT folds the two A rows and COUNT skips NULL.
    @Override
    public int countDistinctRemoteTasks(final int taskType, final long userId) {
        // Uses the same row set that findPendingWithoutSid draws from, except that the sid
        // condition is inverted. Rows with a NULL sid fall into neither.
        final String _sql = "SELECT COUNT(DISTINCT(remoteTaskId)) FROM task WHERE status != 2 AND sid != \"\" AND taskType = ? AND fraction != 1 AND userId = ? AND invisibleTask = 0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, taskType);
        _argIndex = 2;
        _statement.bindLong(_argIndex, userId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            // An aggregate with no GROUP BY yields exactly one row, so moveToFirst succeeds and
            // the 0 in the else branch is only a fallback.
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

    // Counts the distinct non-NULL remoteTaskId values among this user's visible rows of any
    // taskType with status not 2 and fraction not 1, the rows findInProgress lists. With no sid
    // condition, rows without a sid are counted too.
    @Override
    public int countDistinctRemoteTasksInProgress(final long userId) {
        // Example: three such rows with remoteTaskId X, X and Y count as 2. A user with no such
        // rows counts as 0, not as a missing row.
        final String _sql = "SELECT COUNT(DISTINCT(remoteTaskId)) FROM task WHERE status != 2 AND fraction != 1 AND userId = ? AND invisibleTask = 0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, userId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            if (_cursor.moveToFirst()) {
                // getInt reads the single count column at index 0; counts beyond the int range are
                // not expected from one user's rows.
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
