/*
 * Stores, finds and removes TaskInfo rows in the task_info table of a RoomDatabase. Writes go
 * through three entity adapters (insert-or-replace, delete by id, update by id) or through
 * prepared DELETE statements, and every write runs inside a
 * begin/setTransactionSuccessful/endTransaction block, so an exception rolls it back. Reads bind
 * their arguments to a pooled RoomSQLiteQuery, open a cursor, copy each row column by column into
 * a new TaskInfo, and close the cursor and release the query in finally. Most statements filter on
 * userId, but insert, delete(TaskInfo), update and removeTaskInfoByTaskIds match rows without it.
 * Three methods build their IN lists at call time, with one placeholder per element.
 */
package com.syteza.filemanager.mirror.data.dao;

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

import com.syteza.filemanager.mirror.data.entities.TaskInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the database and the reusable statements it needs. All of them are created once in the
 * constructor and shared by every call on this instance, so the object is meant to live as long as
 * the database it wraps.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TaskInfoDao_Impl implements TaskInfoDao {
  // The database every method works on. Transactions are opened and closed on it, and it compiles
  // the statements that the adapters and shared statements hand out.
  private final RoomDatabase __db;

  // Writes whole TaskInfo rows with INSERT OR REPLACE, so inserting a row whose key is already
  // taken overwrites that row instead of failing.
  private final EntityInsertionAdapter<TaskInfo> __insertionAdapterOfTaskInfo;

  // Deletes rows by id alone. The userId column plays no part here, unlike in deleteById.
  private final EntityDeletionOrUpdateAdapter<TaskInfo> __deletionAdapterOfTaskInfo;

  // Rewrites all 31 columns of the row whose id matches the object's id. If no row has that id,
  // nothing changes and nothing is inserted.
  private final EntityDeletionOrUpdateAdapter<TaskInfo> __updateAdapterOfTaskInfo;

  // DELETE that needs both remoteTaskId and userId to match. It is acquired and released around
  // each use in removeByRemoteTaskId.
  private final SharedSQLiteStatement __preparedStmtOfRemoveByRemoteTaskId;

  // DELETE of every row of one user, shared by removeAllTask(long) and deleteAll; the two differ
  // only in whether they return the number of rows removed.
  private final SharedSQLiteStatement __preparedStmtOfRemoveAllTask;

  // DELETE of one user's rows narrowed to one taskType, used only by removeAllTask(long, int).
  private final SharedSQLiteStatement __preparedStmtOfRemoveAllTask_1;

  // DELETE of one exact filePath for one user. The list form of removeTaskByFilePath does not use
  // it and builds its own statement instead.
  private final SharedSQLiteStatement __preparedStmtOfRemoveTaskByFilePath;

  // DELETE of one id for one user. A row whose userId differs is left in place even when its id
  // matches.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  // Builds the adapters and shared statements. Each one's SQL from createQuery is compiled only
  // when that statement is first acquired, not here, so a bad query text surfaces on first use
  // rather than at construction.
  public TaskInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTaskInfo = new EntityInsertionAdapter<TaskInfo>(__db) {
      @Override
      public String createQuery() {
        // Lists the 31 columns in the order that bind fills positions 1 to 31. nullif(?, 0) turns
        // an id of 0 into NULL, so no row keyed 0 is written or replaced. Any other id is stored
        // as given and overwrites the row already holding it.
        return "INSERT OR REPLACE INTO `task_info` (`id`,`localFileId`,`remoteLocalFileId`,`remoteTaskId`,`taskType`,`userId`,`extra`,`status`,`result`,`params`,`timestamp`,`modifyTime`,`sid`,`did`,`filePath`,`fileName`,`totalSize`,`dlDevice`,`fileModifiedTime`,`tag`,`url`,`lastUpdateUrlTime`,`totalPieceCount`,`index`,`start`,`end`,`downloadFolder`,`fraction`,`pieceSize`,`currentSize`,`writeSize`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills placeholders 1 to 31 from the object's getters in column-list order. If this order
      // and the list in createQuery ever drift apart, values are stored under the wrong columns
      // without any error.
      @Override
      public void bind(SupportSQLiteStatement stmt, TaskInfo value) {
        // Position 1 carries the raw id; the nullif in the query, not this call, decides whether
        // an id of 0 becomes NULL.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getLocalFileId());
        // A String field that is null is bound with bindNull, because the framework's bindString
        // rejects null. The same pattern repeats for every String field below.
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
        // Numeric fields are bound without a null check, so they are always stored as numbers and
        // never as NULL; a 0 stays 0.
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
        // fraction is bound as a double but read back with getFloat by every query below, so a
        // stored value returns narrowed to float precision.
        stmt.bindDouble(28, value.getFraction());
        stmt.bindLong(29, value.getPieceSize());
        stmt.bindLong(30, value.getCurrentSize());
        stmt.bindLong(31, value.getWriteSize());
      }
    };
    // Only the key is bound, so every other field of the passed object is ignored when deleting.
    this.__deletionAdapterOfTaskInfo = new EntityDeletionOrUpdateAdapter<TaskInfo>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `task_info` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TaskInfo value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfTaskInfo = new EntityDeletionOrUpdateAdapter<TaskInfo>(__db) {
      @Override
      public String createQuery() {
        // Sets every column, id included, to the object's values and matches the row with WHERE
        // `id` = ?. OR REPLACE lets the update overwrite another row that would otherwise clash
        // with it on a unique constraint.
        return "UPDATE OR REPLACE `task_info` SET `id` = ?,`localFileId` = ?,`remoteLocalFileId` = ?,`remoteTaskId` = ?,`taskType` = ?,`userId` = ?,`extra` = ?,`status` = ?,`result` = ?,`params` = ?,`timestamp` = ?,`modifyTime` = ?,`sid` = ?,`did` = ?,`filePath` = ?,`fileName` = ?,`totalSize` = ?,`dlDevice` = ?,`fileModifiedTime` = ?,`tag` = ?,`url` = ?,`lastUpdateUrlTime` = ?,`totalPieceCount` = ?,`index` = ?,`start` = ?,`end` = ?,`downloadFolder` = ?,`fraction` = ?,`pieceSize` = ?,`currentSize` = ?,`writeSize` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TaskInfo value) {
        // Positions 1 to 31 mirror the insert binding exactly; only position 32 is extra.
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
        // Position 32 feeds the WHERE clause with the same id as position 1, so the key is
        // rewritten to itself. With id 42, both placeholders get 42 and only row 42 changes.
        stmt.bindLong(32, value.getId());
      }
    };
    this.__preparedStmtOfRemoveByRemoteTaskId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM task_info WHERE remoteTaskId = ? AND userId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveAllTask = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM task_info WHERE userId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveAllTask_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM task_info WHERE userId = ? AND taskType = ?";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveTaskByFilePath = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM task_info WHERE filePath = ? AND userId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM task_info WHERE id = ? AND userId = ?";
        return _query;
      }
    };
  }

  // Inserts or replaces one row in its own transaction; no row id is returned to the caller.
  @Override
  public void insert(final TaskInfo obj) {
    // Throws IllegalStateException when this thread carries a suspending transaction's context but
    // is not inside that transaction, so the write cannot slip outside it. Every public method
    // starts with this check.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTaskInfo.insert(obj);
      // Reached only if the insert did not throw. endTransaction then commits; on any exception it
      // runs without this mark and rolls the write back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Writes all elements in one transaction, so if any element fails, none of the list stays. A
  // later element with the same key as an earlier one replaces it, and an empty list writes
  // nothing.
  @Override
  public void insert(final List<? extends TaskInfo> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTaskInfo.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Works like the list form but takes varargs. Calling it with no arguments opens and commits an
  // empty transaction.
  @Override
  public void insertAll(final TaskInfo... tasks) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTaskInfo.insert(tasks);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes the row with the object's id whatever its userId. The count that handle returns is
  // dropped, so deleting a row that is not there passes silently.
  @Override
  public void delete(final TaskInfo obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfTaskInfo.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // handleMultiple runs the delete once per element inside this single transaction, so either all
  // listed ids are removed or, on an exception, none are.
  @Override
  public void delete(final List<? extends TaskInfo> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfTaskInfo.handleMultiple(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Overwrites the row keyed by the object's id with all of its fields. No row is inserted when
  // that id is absent, and the count of changed rows is discarded.
  @Override
  public void update(final TaskInfo obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfTaskInfo.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Updates each element in turn within one transaction. A failure on any element rolls back the
  // elements already updated.
  @Override
  public void update(final List<? extends TaskInfo> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfTaskInfo.handleMultiple(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes one user's rows with the given remoteTaskId. A null remoteTaskId is bound as NULL, and
  // remoteTaskId = NULL is never true in SQL, so such a call removes nothing, not even rows whose
  // remoteTaskId is NULL.
  @Override
  public void removeByRemoteTaskId(final String remoteTaskId, final long userId) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement, or a fresh one while the shared one is in
    // use elsewhere. The release in finally must follow every acquire so the shared statement
    // becomes free again.
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveByRemoteTaskId.acquire();
    int _argIndex = 1;
    if (remoteTaskId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, remoteTaskId);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, userId);
    // The arguments are bound before the transaction starts and only the execution sits inside it.
    // endTransaction runs before release, so the statement is handed back only after the
    // transaction has closed.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveByRemoteTaskId.release(_stmt);
    }
  }

  // Deletes every row of the user whatever its task type. The number removed is not reported,
  // unlike deleteAll, which runs the same statement.
  @Override
  public void removeAllTask(final long userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveAllTask.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, userId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveAllTask.release(_stmt);
    }
  }

  // Deletes the user's rows of one task type. The int taskType widens to long for binding, so type
  // 3 matches rows whose taskType is 3.
  @Override
  public void removeAllTask(final long userId, final int taskType) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveAllTask_1.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, taskType);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveAllTask_1.release(_stmt);
    }
  }

  // Deletes the user's rows whose filePath equals the given path exactly. A null path matches
  // nothing, for the same reason as a null remoteTaskId.
  @Override
  public void removeTaskByFilePath(final String filePath, final long userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveTaskByFilePath.acquire();
    int _argIndex = 1;
    if (filePath == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, filePath);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, userId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveTaskByFilePath.release(_stmt);
    }
  }

  // Returns how many rows executeUpdateDelete removed. That is 0 when no row has both this id and
  // this userId, so an id that belongs to another user also yields 0.
  @Override
  public int deleteById(final long id, final long userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, userId);
    __db.beginTransaction();
    try {
      // The count is taken inside the transaction but returned only after finally has ended the
      // transaction and released the statement, so the commit happens before the caller sees the
      // number.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  // Runs the same shared statement as removeAllTask(long) and returns the number of rows it
  // removed, which is 0 for a user with no rows.
  @Override
  public int deleteAll(final long userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveAllTask.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, userId);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveAllTask.release(_stmt);
    }
  }

  // Reads all of one user's rows sorted by `index` ascending; rows with equal index come in
  // whatever order SQLite yields. No transaction is opened for this read.
  @Override
  public List<TaskInfo> getAll(final long userId) {
    // `index` is quoted in backticks because INDEX is an SQL keyword, and the statement would not
    // parse without them.
    final String _sql = "SELECT * FROM task_info WHERE userId = ? ORDER BY `index` ASC";
    // acquire takes a query object from a shared pool, sized for one argument. The release in
    // finally returns it to the pool, so it must not be touched after that.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    // maybeCopy is false and no cancellation signal is passed, so the cursor is read directly and
    // the query cannot be cancelled from outside.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow throws
      // if any of the 31 names is missing from the result, so a renamed column fails here rather
      // than reading the wrong data.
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
      // The list is presized to the cursor's row count. No matching rows gives an empty list,
      // never null.
      final List<TaskInfo> _result = new ArrayList<TaskInfo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TaskInfo _item;
        _item = new TaskInfo();
        final long _tmpId;
        // Each column is read with the getter that matches how it was bound: getLong or getInt for
        // numbers, getString for text, and getFloat for fraction.
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpLocalFileId;
        _tmpLocalFileId = _cursor.getLong(_cursorIndexOfLocalFileId);
        _item.setLocalFileId(_tmpLocalFileId);
        final String _tmpRemoteLocalFileId;
        _tmpRemoteLocalFileId = _cursor.getString(_cursorIndexOfRemoteLocalFileId);
        _item.setRemoteLocalFileId(_tmpRemoteLocalFileId);
        final String _tmpRemoteTaskId;
        _tmpRemoteTaskId = _cursor.getString(_cursorIndexOfRemoteTaskId);
        _item.setRemoteTaskId(_tmpRemoteTaskId);
        final int _tmpTaskType;
        // taskType, status, result, totalPieceCount and index are bound with bindLong but read
        // with getInt to match the int values the setters take.
        _tmpTaskType = _cursor.getInt(_cursorIndexOfTaskType);
        _item.setTaskType(_tmpTaskType);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        _item.setExtra(_tmpExtra);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final int _tmpResult;
        _tmpResult = _cursor.getInt(_cursorIndexOfResult);
        _item.setResult(_tmpResult);
        final String _tmpParams;
        _tmpParams = _cursor.getString(_cursorIndexOfParams);
        _item.setParams(_tmpParams);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.setTimestamp(_tmpTimestamp);
        final long _tmpModifyTime;
        _tmpModifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
        _item.setModifyTime(_tmpModifyTime);
        final String _tmpSid;
        _tmpSid = _cursor.getString(_cursorIndexOfSid);
        _item.setSid(_tmpSid);
        final String _tmpDid;
        _tmpDid = _cursor.getString(_cursorIndexOfDid);
        _item.setDid(_tmpDid);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.setFileName(_tmpFileName);
        final long _tmpTotalSize;
        _tmpTotalSize = _cursor.getLong(_cursorIndexOfTotalSize);
        _item.setTotalSize(_tmpTotalSize);
        final String _tmpDlDevice;
        _tmpDlDevice = _cursor.getString(_cursorIndexOfDlDevice);
        _item.setDlDevice(_tmpDlDevice);
        final long _tmpFileModifiedTime;
        _tmpFileModifiedTime = _cursor.getLong(_cursorIndexOfFileModifiedTime);
        _item.setFileModifiedTime(_tmpFileModifiedTime);
        final String _tmpTag;
        _tmpTag = _cursor.getString(_cursorIndexOfTag);
        _item.setTag(_tmpTag);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _item.setUrl(_tmpUrl);
        final String _tmpLastUpdateUrlTime;
        _tmpLastUpdateUrlTime = _cursor.getString(_cursorIndexOfLastUpdateUrlTime);
        _item.setLastUpdateUrlTime(_tmpLastUpdateUrlTime);
        final int _tmpTotalPieceCount;
        _tmpTotalPieceCount = _cursor.getInt(_cursorIndexOfTotalPieceCount);
        _item.setTotalPieceCount(_tmpTotalPieceCount);
        final int _tmpIndex;
        _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
        _item.setIndex(_tmpIndex);
        final long _tmpStart;
        _tmpStart = _cursor.getLong(_cursorIndexOfStart);
        _item.setStart(_tmpStart);
        final long _tmpEnd;
        _tmpEnd = _cursor.getLong(_cursorIndexOfEnd);
        _item.setEnd(_tmpEnd);
        final String _tmpDownloadFolder;
        _tmpDownloadFolder = _cursor.getString(_cursorIndexOfDownloadFolder);
        _item.setDownloadFolder(_tmpDownloadFolder);
        final float _tmpFraction;
        // getFloat narrows the double stored by bind; a stored 0.3 comes back as the float nearest
        // 0.3, not the exact double.
        _tmpFraction = _cursor.getFloat(_cursorIndexOfFraction);
        _item.setFraction(_tmpFraction);
        final long _tmpPieceSize;
        _tmpPieceSize = _cursor.getLong(_cursorIndexOfPieceSize);
        _item.setPieceSize(_tmpPieceSize);
        final long _tmpCurrentSize;
        _tmpCurrentSize = _cursor.getLong(_cursorIndexOfCurrentSize);
        _item.setCurrentSize(_tmpCurrentSize);
        final long _tmpWriteSize;
        _tmpWriteSize = _cursor.getLong(_cursorIndexOfWriteSize);
        _item.setWriteSize(_tmpWriteSize);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query happen in finally, so they also run when a
      // column lookup or setter throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Builds the SELECT with one placeholder per id. For ids {3, 5, 9} the SQL ends WHERE id IN
  // (?,?,?) AND userId = ?, argCount is 4, the ids go to positions 1 to 3 and userId to 4. Ids not
  // found, or owned by another user, are simply absent from the list.
  @Override
  public List<TaskInfo> loadAllByIds(final int[] ids, final long userId) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM task_info WHERE id IN (");
    // A null array throws NullPointerException here. An empty array yields IN (), which SQLite
    // treats as matching nothing, so the result is an empty list.
    final int _inputSize = ids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND userId = ");
    _stringBuilder.append("?");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int _item : ids) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    // userId always takes the slot after the last id, whatever value the loop left in _argIndex.
    _argIndex = 1 + _inputSize;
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
      // There is no ORDER BY here, unlike getAll, so the list need not follow the order of ids.
      final List<TaskInfo> _result = new ArrayList<TaskInfo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TaskInfo _item_1;
        _item_1 = new TaskInfo();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item_1.setId(_tmpId);
        final long _tmpLocalFileId;
        _tmpLocalFileId = _cursor.getLong(_cursorIndexOfLocalFileId);
        _item_1.setLocalFileId(_tmpLocalFileId);
        final String _tmpRemoteLocalFileId;
        _tmpRemoteLocalFileId = _cursor.getString(_cursorIndexOfRemoteLocalFileId);
        _item_1.setRemoteLocalFileId(_tmpRemoteLocalFileId);
        final String _tmpRemoteTaskId;
        _tmpRemoteTaskId = _cursor.getString(_cursorIndexOfRemoteTaskId);
        _item_1.setRemoteTaskId(_tmpRemoteTaskId);
        final int _tmpTaskType;
        _tmpTaskType = _cursor.getInt(_cursorIndexOfTaskType);
        _item_1.setTaskType(_tmpTaskType);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item_1.setUserId(_tmpUserId);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        _item_1.setExtra(_tmpExtra);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item_1.setStatus(_tmpStatus);
        final int _tmpResult;
        _tmpResult = _cursor.getInt(_cursorIndexOfResult);
        _item_1.setResult(_tmpResult);
        final String _tmpParams;
        _tmpParams = _cursor.getString(_cursorIndexOfParams);
        _item_1.setParams(_tmpParams);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item_1.setTimestamp(_tmpTimestamp);
        final long _tmpModifyTime;
        _tmpModifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
        _item_1.setModifyTime(_tmpModifyTime);
        final String _tmpSid;
        _tmpSid = _cursor.getString(_cursorIndexOfSid);
        _item_1.setSid(_tmpSid);
        final String _tmpDid;
        _tmpDid = _cursor.getString(_cursorIndexOfDid);
        _item_1.setDid(_tmpDid);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item_1.setFilePath(_tmpFilePath);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item_1.setFileName(_tmpFileName);
        final long _tmpTotalSize;
        _tmpTotalSize = _cursor.getLong(_cursorIndexOfTotalSize);
        _item_1.setTotalSize(_tmpTotalSize);
        final String _tmpDlDevice;
        _tmpDlDevice = _cursor.getString(_cursorIndexOfDlDevice);
        _item_1.setDlDevice(_tmpDlDevice);
        final long _tmpFileModifiedTime;
        _tmpFileModifiedTime = _cursor.getLong(_cursorIndexOfFileModifiedTime);
        _item_1.setFileModifiedTime(_tmpFileModifiedTime);
        final String _tmpTag;
        _tmpTag = _cursor.getString(_cursorIndexOfTag);
        _item_1.setTag(_tmpTag);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _item_1.setUrl(_tmpUrl);
        final String _tmpLastUpdateUrlTime;
        _tmpLastUpdateUrlTime = _cursor.getString(_cursorIndexOfLastUpdateUrlTime);
        _item_1.setLastUpdateUrlTime(_tmpLastUpdateUrlTime);
        final int _tmpTotalPieceCount;
        _tmpTotalPieceCount = _cursor.getInt(_cursorIndexOfTotalPieceCount);
        _item_1.setTotalPieceCount(_tmpTotalPieceCount);
        final int _tmpIndex;
        _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
        _item_1.setIndex(_tmpIndex);
        final long _tmpStart;
        _tmpStart = _cursor.getLong(_cursorIndexOfStart);
        _item_1.setStart(_tmpStart);
        final long _tmpEnd;
        _tmpEnd = _cursor.getLong(_cursorIndexOfEnd);
        _item_1.setEnd(_tmpEnd);
        final String _tmpDownloadFolder;
        _tmpDownloadFolder = _cursor.getString(_cursorIndexOfDownloadFolder);
        _item_1.setDownloadFolder(_tmpDownloadFolder);
        final float _tmpFraction;
        _tmpFraction = _cursor.getFloat(_cursorIndexOfFraction);
        _item_1.setFraction(_tmpFraction);
        final long _tmpPieceSize;
        _tmpPieceSize = _cursor.getLong(_cursorIndexOfPieceSize);
        _item_1.setPieceSize(_tmpPieceSize);
        final long _tmpCurrentSize;
        _tmpCurrentSize = _cursor.getLong(_cursorIndexOfCurrentSize);
        _item_1.setCurrentSize(_tmpCurrentSize);
        final long _tmpWriteSize;
        _tmpWriteSize = _cursor.getLong(_cursorIndexOfWriteSize);
        _item_1.setWriteSize(_tmpWriteSize);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the row with this id for the user, or null when none matches. The int id widens to
  // long for binding.
  @Override
  public TaskInfo get(final int id, final long userId) {
    final String _sql = "SELECT * FROM task_info WHERE id = ? AND userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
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
      final TaskInfo _result;
      // moveToFirst reads only the first matching row, and when there is none the method returns
      // null, so callers must check the result.
      if(_cursor.moveToFirst()) {
        _result = new TaskInfo();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpLocalFileId;
        _tmpLocalFileId = _cursor.getLong(_cursorIndexOfLocalFileId);
        _result.setLocalFileId(_tmpLocalFileId);
        final String _tmpRemoteLocalFileId;
        _tmpRemoteLocalFileId = _cursor.getString(_cursorIndexOfRemoteLocalFileId);
        _result.setRemoteLocalFileId(_tmpRemoteLocalFileId);
        final String _tmpRemoteTaskId;
        _tmpRemoteTaskId = _cursor.getString(_cursorIndexOfRemoteTaskId);
        _result.setRemoteTaskId(_tmpRemoteTaskId);
        final int _tmpTaskType;
        _tmpTaskType = _cursor.getInt(_cursorIndexOfTaskType);
        _result.setTaskType(_tmpTaskType);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _result.setUserId(_tmpUserId);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        _result.setExtra(_tmpExtra);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _result.setStatus(_tmpStatus);
        final int _tmpResult;
        _tmpResult = _cursor.getInt(_cursorIndexOfResult);
        _result.setResult(_tmpResult);
        final String _tmpParams;
        _tmpParams = _cursor.getString(_cursorIndexOfParams);
        _result.setParams(_tmpParams);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _result.setTimestamp(_tmpTimestamp);
        final long _tmpModifyTime;
        _tmpModifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
        _result.setModifyTime(_tmpModifyTime);
        final String _tmpSid;
        _tmpSid = _cursor.getString(_cursorIndexOfSid);
        _result.setSid(_tmpSid);
        final String _tmpDid;
        _tmpDid = _cursor.getString(_cursorIndexOfDid);
        _result.setDid(_tmpDid);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _result.setFilePath(_tmpFilePath);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _result.setFileName(_tmpFileName);
        final long _tmpTotalSize;
        _tmpTotalSize = _cursor.getLong(_cursorIndexOfTotalSize);
        _result.setTotalSize(_tmpTotalSize);
        final String _tmpDlDevice;
        _tmpDlDevice = _cursor.getString(_cursorIndexOfDlDevice);
        _result.setDlDevice(_tmpDlDevice);
        final long _tmpFileModifiedTime;
        _tmpFileModifiedTime = _cursor.getLong(_cursorIndexOfFileModifiedTime);
        _result.setFileModifiedTime(_tmpFileModifiedTime);
        final String _tmpTag;
        _tmpTag = _cursor.getString(_cursorIndexOfTag);
        _result.setTag(_tmpTag);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _result.setUrl(_tmpUrl);
        final String _tmpLastUpdateUrlTime;
        _tmpLastUpdateUrlTime = _cursor.getString(_cursorIndexOfLastUpdateUrlTime);
        _result.setLastUpdateUrlTime(_tmpLastUpdateUrlTime);
        final int _tmpTotalPieceCount;
        _tmpTotalPieceCount = _cursor.getInt(_cursorIndexOfTotalPieceCount);
        _result.setTotalPieceCount(_tmpTotalPieceCount);
        final int _tmpIndex;
        _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
        _result.setIndex(_tmpIndex);
        final long _tmpStart;
        _tmpStart = _cursor.getLong(_cursorIndexOfStart);
        _result.setStart(_tmpStart);
        final long _tmpEnd;
        _tmpEnd = _cursor.getLong(_cursorIndexOfEnd);
        _result.setEnd(_tmpEnd);
        final String _tmpDownloadFolder;
        _tmpDownloadFolder = _cursor.getString(_cursorIndexOfDownloadFolder);
        _result.setDownloadFolder(_tmpDownloadFolder);
        final float _tmpFraction;
        _tmpFraction = _cursor.getFloat(_cursorIndexOfFraction);
        _result.setFraction(_tmpFraction);
        final long _tmpPieceSize;
        _tmpPieceSize = _cursor.getLong(_cursorIndexOfPieceSize);
        _result.setPieceSize(_tmpPieceSize);
        final long _tmpCurrentSize;
        _tmpCurrentSize = _cursor.getLong(_cursorIndexOfCurrentSize);
        _result.setCurrentSize(_tmpCurrentSize);
        final long _tmpWriteSize;
        _tmpWriteSize = _cursor.getLong(_cursorIndexOfWriteSize);
        _result.setWriteSize(_tmpWriteSize);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the first of the user's rows whose tag equals the given tag, or null. With several
  // rows sharing a tag, only one comes back and no ORDER BY says which. A null tag matches none,
  // because tag = NULL is never true.
  @Override
  public TaskInfo get(final String tag, final long userId) {
    final String _sql = "SELECT * FROM task_info WHERE tag = ? AND userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // The tag is bound as NULL when null, because bindString rejects null; the query then finds no
    // row.
    if (tag == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tag);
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
      final TaskInfo _result;
      if(_cursor.moveToFirst()) {
        _result = new TaskInfo();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpLocalFileId;
        _tmpLocalFileId = _cursor.getLong(_cursorIndexOfLocalFileId);
        _result.setLocalFileId(_tmpLocalFileId);
        final String _tmpRemoteLocalFileId;
        _tmpRemoteLocalFileId = _cursor.getString(_cursorIndexOfRemoteLocalFileId);
        _result.setRemoteLocalFileId(_tmpRemoteLocalFileId);
        final String _tmpRemoteTaskId;
        _tmpRemoteTaskId = _cursor.getString(_cursorIndexOfRemoteTaskId);
        _result.setRemoteTaskId(_tmpRemoteTaskId);
        final int _tmpTaskType;
        _tmpTaskType = _cursor.getInt(_cursorIndexOfTaskType);
        _result.setTaskType(_tmpTaskType);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _result.setUserId(_tmpUserId);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        _result.setExtra(_tmpExtra);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _result.setStatus(_tmpStatus);
        final int _tmpResult;
        _tmpResult = _cursor.getInt(_cursorIndexOfResult);
        _result.setResult(_tmpResult);
        final String _tmpParams;
        _tmpParams = _cursor.getString(_cursorIndexOfParams);
        _result.setParams(_tmpParams);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _result.setTimestamp(_tmpTimestamp);
        final long _tmpModifyTime;
        _tmpModifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
        _result.setModifyTime(_tmpModifyTime);
        final String _tmpSid;
        _tmpSid = _cursor.getString(_cursorIndexOfSid);
        _result.setSid(_tmpSid);
        final String _tmpDid;
        _tmpDid = _cursor.getString(_cursorIndexOfDid);
        _result.setDid(_tmpDid);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _result.setFilePath(_tmpFilePath);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _result.setFileName(_tmpFileName);
        final long _tmpTotalSize;
        _tmpTotalSize = _cursor.getLong(_cursorIndexOfTotalSize);
        _result.setTotalSize(_tmpTotalSize);
        final String _tmpDlDevice;
        _tmpDlDevice = _cursor.getString(_cursorIndexOfDlDevice);
        _result.setDlDevice(_tmpDlDevice);
        final long _tmpFileModifiedTime;
        _tmpFileModifiedTime = _cursor.getLong(_cursorIndexOfFileModifiedTime);
        _result.setFileModifiedTime(_tmpFileModifiedTime);
        final String _tmpTag;
        _tmpTag = _cursor.getString(_cursorIndexOfTag);
        _result.setTag(_tmpTag);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _result.setUrl(_tmpUrl);
        final String _tmpLastUpdateUrlTime;
        _tmpLastUpdateUrlTime = _cursor.getString(_cursorIndexOfLastUpdateUrlTime);
        _result.setLastUpdateUrlTime(_tmpLastUpdateUrlTime);
        final int _tmpTotalPieceCount;
        _tmpTotalPieceCount = _cursor.getInt(_cursorIndexOfTotalPieceCount);
        _result.setTotalPieceCount(_tmpTotalPieceCount);
        final int _tmpIndex;
        _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
        _result.setIndex(_tmpIndex);
        final long _tmpStart;
        _tmpStart = _cursor.getLong(_cursorIndexOfStart);
        _result.setStart(_tmpStart);
        final long _tmpEnd;
        _tmpEnd = _cursor.getLong(_cursorIndexOfEnd);
        _result.setEnd(_tmpEnd);
        final String _tmpDownloadFolder;
        _tmpDownloadFolder = _cursor.getString(_cursorIndexOfDownloadFolder);
        _result.setDownloadFolder(_tmpDownloadFolder);
        final float _tmpFraction;
        _tmpFraction = _cursor.getFloat(_cursorIndexOfFraction);
        _result.setFraction(_tmpFraction);
        final long _tmpPieceSize;
        _tmpPieceSize = _cursor.getLong(_cursorIndexOfPieceSize);
        _result.setPieceSize(_tmpPieceSize);
        final long _tmpCurrentSize;
        _tmpCurrentSize = _cursor.getLong(_cursorIndexOfCurrentSize);
        _result.setCurrentSize(_tmpCurrentSize);
        final long _tmpWriteSize;
        _tmpWriteSize = _cursor.getLong(_cursorIndexOfWriteSize);
        _result.setWriteSize(_tmpWriteSize);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // All three conditions must hold. A null tag or remoteTaskId makes its comparison unknown, so
  // the method then returns null even if rows have NULL in those columns.
  @Override
  public TaskInfo get(final String tag, final String remoteTaskId, final long userId) {
    final String _sql = "SELECT * FROM task_info WHERE tag = ? AND remoteTaskId = ? AND userId = ?";
    // Reserves room for three arguments, matching the three placeholders; tag, remoteTaskId and
    // userId go to positions 1, 2 and 3 in that order.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (tag == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tag);
    }
    _argIndex = 2;
    if (remoteTaskId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, remoteTaskId);
    }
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
      final TaskInfo _result;
      if(_cursor.moveToFirst()) {
        _result = new TaskInfo();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpLocalFileId;
        _tmpLocalFileId = _cursor.getLong(_cursorIndexOfLocalFileId);
        _result.setLocalFileId(_tmpLocalFileId);
        final String _tmpRemoteLocalFileId;
        _tmpRemoteLocalFileId = _cursor.getString(_cursorIndexOfRemoteLocalFileId);
        _result.setRemoteLocalFileId(_tmpRemoteLocalFileId);
        final String _tmpRemoteTaskId;
        _tmpRemoteTaskId = _cursor.getString(_cursorIndexOfRemoteTaskId);
        _result.setRemoteTaskId(_tmpRemoteTaskId);
        final int _tmpTaskType;
        _tmpTaskType = _cursor.getInt(_cursorIndexOfTaskType);
        _result.setTaskType(_tmpTaskType);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _result.setUserId(_tmpUserId);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        _result.setExtra(_tmpExtra);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _result.setStatus(_tmpStatus);
        final int _tmpResult;
        _tmpResult = _cursor.getInt(_cursorIndexOfResult);
        _result.setResult(_tmpResult);
        final String _tmpParams;
        _tmpParams = _cursor.getString(_cursorIndexOfParams);
        _result.setParams(_tmpParams);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _result.setTimestamp(_tmpTimestamp);
        final long _tmpModifyTime;
        _tmpModifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
        _result.setModifyTime(_tmpModifyTime);
        final String _tmpSid;
        _tmpSid = _cursor.getString(_cursorIndexOfSid);
        _result.setSid(_tmpSid);
        final String _tmpDid;
        _tmpDid = _cursor.getString(_cursorIndexOfDid);
        _result.setDid(_tmpDid);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _result.setFilePath(_tmpFilePath);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _result.setFileName(_tmpFileName);
        final long _tmpTotalSize;
        _tmpTotalSize = _cursor.getLong(_cursorIndexOfTotalSize);
        _result.setTotalSize(_tmpTotalSize);
        final String _tmpDlDevice;
        _tmpDlDevice = _cursor.getString(_cursorIndexOfDlDevice);
        _result.setDlDevice(_tmpDlDevice);
        final long _tmpFileModifiedTime;
        _tmpFileModifiedTime = _cursor.getLong(_cursorIndexOfFileModifiedTime);
        _result.setFileModifiedTime(_tmpFileModifiedTime);
        final String _tmpTag;
        _tmpTag = _cursor.getString(_cursorIndexOfTag);
        _result.setTag(_tmpTag);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _result.setUrl(_tmpUrl);
        final String _tmpLastUpdateUrlTime;
        _tmpLastUpdateUrlTime = _cursor.getString(_cursorIndexOfLastUpdateUrlTime);
        _result.setLastUpdateUrlTime(_tmpLastUpdateUrlTime);
        final int _tmpTotalPieceCount;
        _tmpTotalPieceCount = _cursor.getInt(_cursorIndexOfTotalPieceCount);
        _result.setTotalPieceCount(_tmpTotalPieceCount);
        final int _tmpIndex;
        _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
        _result.setIndex(_tmpIndex);
        final long _tmpStart;
        _tmpStart = _cursor.getLong(_cursorIndexOfStart);
        _result.setStart(_tmpStart);
        final long _tmpEnd;
        _tmpEnd = _cursor.getLong(_cursorIndexOfEnd);
        _result.setEnd(_tmpEnd);
        final String _tmpDownloadFolder;
        _tmpDownloadFolder = _cursor.getString(_cursorIndexOfDownloadFolder);
        _result.setDownloadFolder(_tmpDownloadFolder);
        final float _tmpFraction;
        _tmpFraction = _cursor.getFloat(_cursorIndexOfFraction);
        _result.setFraction(_tmpFraction);
        final long _tmpPieceSize;
        _tmpPieceSize = _cursor.getLong(_cursorIndexOfPieceSize);
        _result.setPieceSize(_tmpPieceSize);
        final long _tmpCurrentSize;
        _tmpCurrentSize = _cursor.getLong(_cursorIndexOfCurrentSize);
        _result.setCurrentSize(_tmpCurrentSize);
        final long _tmpWriteSize;
        _tmpWriteSize = _cursor.getLong(_cursorIndexOfWriteSize);
        _result.setWriteSize(_tmpWriteSize);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Lists all of one user's rows with this remoteTaskId sorted by `index`; rows with index 2, 0
  // and 1 come back as 0, 1, 2. A null remoteTaskId yields an empty list.
  @Override
  public List<TaskInfo> getByRemoteTaskId(final String remoteTaskId, final long userId) {
    final String _sql = "SELECT * FROM task_info WHERE remoteTaskId = ? AND userId = ? ORDER BY `index` ASC";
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
      final List<TaskInfo> _result = new ArrayList<TaskInfo>(_cursor.getCount());
      // Each row becomes a new TaskInfo filled through its setters, and no instance is reused
      // across rows.
      while (_cursor.moveToNext()) {
        final TaskInfo _item;
        _item = new TaskInfo();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpLocalFileId;
        _tmpLocalFileId = _cursor.getLong(_cursorIndexOfLocalFileId);
        _item.setLocalFileId(_tmpLocalFileId);
        final String _tmpRemoteLocalFileId;
        _tmpRemoteLocalFileId = _cursor.getString(_cursorIndexOfRemoteLocalFileId);
        _item.setRemoteLocalFileId(_tmpRemoteLocalFileId);
        final String _tmpRemoteTaskId;
        _tmpRemoteTaskId = _cursor.getString(_cursorIndexOfRemoteTaskId);
        _item.setRemoteTaskId(_tmpRemoteTaskId);
        final int _tmpTaskType;
        _tmpTaskType = _cursor.getInt(_cursorIndexOfTaskType);
        _item.setTaskType(_tmpTaskType);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        _item.setExtra(_tmpExtra);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final int _tmpResult;
        _tmpResult = _cursor.getInt(_cursorIndexOfResult);
        _item.setResult(_tmpResult);
        final String _tmpParams;
        _tmpParams = _cursor.getString(_cursorIndexOfParams);
        _item.setParams(_tmpParams);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.setTimestamp(_tmpTimestamp);
        final long _tmpModifyTime;
        _tmpModifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
        _item.setModifyTime(_tmpModifyTime);
        final String _tmpSid;
        _tmpSid = _cursor.getString(_cursorIndexOfSid);
        _item.setSid(_tmpSid);
        final String _tmpDid;
        _tmpDid = _cursor.getString(_cursorIndexOfDid);
        _item.setDid(_tmpDid);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.setFileName(_tmpFileName);
        final long _tmpTotalSize;
        _tmpTotalSize = _cursor.getLong(_cursorIndexOfTotalSize);
        _item.setTotalSize(_tmpTotalSize);
        final String _tmpDlDevice;
        _tmpDlDevice = _cursor.getString(_cursorIndexOfDlDevice);
        _item.setDlDevice(_tmpDlDevice);
        final long _tmpFileModifiedTime;
        _tmpFileModifiedTime = _cursor.getLong(_cursorIndexOfFileModifiedTime);
        _item.setFileModifiedTime(_tmpFileModifiedTime);
        final String _tmpTag;
        _tmpTag = _cursor.getString(_cursorIndexOfTag);
        _item.setTag(_tmpTag);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _item.setUrl(_tmpUrl);
        final String _tmpLastUpdateUrlTime;
        _tmpLastUpdateUrlTime = _cursor.getString(_cursorIndexOfLastUpdateUrlTime);
        _item.setLastUpdateUrlTime(_tmpLastUpdateUrlTime);
        final int _tmpTotalPieceCount;
        _tmpTotalPieceCount = _cursor.getInt(_cursorIndexOfTotalPieceCount);
        _item.setTotalPieceCount(_tmpTotalPieceCount);
        final int _tmpIndex;
        _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
        _item.setIndex(_tmpIndex);
        final long _tmpStart;
        _tmpStart = _cursor.getLong(_cursorIndexOfStart);
        _item.setStart(_tmpStart);
        final long _tmpEnd;
        _tmpEnd = _cursor.getLong(_cursorIndexOfEnd);
        _item.setEnd(_tmpEnd);
        final String _tmpDownloadFolder;
        _tmpDownloadFolder = _cursor.getString(_cursorIndexOfDownloadFolder);
        _item.setDownloadFolder(_tmpDownloadFolder);
        final float _tmpFraction;
        _tmpFraction = _cursor.getFloat(_cursorIndexOfFraction);
        _item.setFraction(_tmpFraction);
        final long _tmpPieceSize;
        _tmpPieceSize = _cursor.getLong(_cursorIndexOfPieceSize);
        _item.setPieceSize(_tmpPieceSize);
        final long _tmpCurrentSize;
        _tmpCurrentSize = _cursor.getLong(_cursorIndexOfCurrentSize);
        _item.setCurrentSize(_tmpCurrentSize);
        final long _tmpWriteSize;
        _tmpWriteSize = _cursor.getLong(_cursorIndexOfWriteSize);
        _item.setWriteSize(_tmpWriteSize);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Looks up the row of one remoteTaskId at one index for a user and returns the first match, or
  // null when no row has all three values together or when remoteTaskId is null.
  @Override
  public TaskInfo getByRemoteTaskIdAndIndex(final String remoteTaskId, final int index,
      final long userId) {
    final String _sql = "SELECT * FROM task_info WHERE remoteTaskId = ? AND `index` = ? AND userId = ? ORDER BY `index` ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (remoteTaskId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, remoteTaskId);
    }
    _argIndex = 2;
    // The int index widens to long for binding and is compared against the quoted `index` column.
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
      final TaskInfo _result;
      // Only the first row is copied; any further matches stay unread and are discarded when the
      // cursor closes.
      if(_cursor.moveToFirst()) {
        _result = new TaskInfo();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpLocalFileId;
        _tmpLocalFileId = _cursor.getLong(_cursorIndexOfLocalFileId);
        _result.setLocalFileId(_tmpLocalFileId);
        final String _tmpRemoteLocalFileId;
        _tmpRemoteLocalFileId = _cursor.getString(_cursorIndexOfRemoteLocalFileId);
        _result.setRemoteLocalFileId(_tmpRemoteLocalFileId);
        final String _tmpRemoteTaskId;
        _tmpRemoteTaskId = _cursor.getString(_cursorIndexOfRemoteTaskId);
        _result.setRemoteTaskId(_tmpRemoteTaskId);
        final int _tmpTaskType;
        _tmpTaskType = _cursor.getInt(_cursorIndexOfTaskType);
        _result.setTaskType(_tmpTaskType);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _result.setUserId(_tmpUserId);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        _result.setExtra(_tmpExtra);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _result.setStatus(_tmpStatus);
        final int _tmpResult;
        _tmpResult = _cursor.getInt(_cursorIndexOfResult);
        _result.setResult(_tmpResult);
        final String _tmpParams;
        _tmpParams = _cursor.getString(_cursorIndexOfParams);
        _result.setParams(_tmpParams);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _result.setTimestamp(_tmpTimestamp);
        final long _tmpModifyTime;
        _tmpModifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
        _result.setModifyTime(_tmpModifyTime);
        final String _tmpSid;
        _tmpSid = _cursor.getString(_cursorIndexOfSid);
        _result.setSid(_tmpSid);
        final String _tmpDid;
        _tmpDid = _cursor.getString(_cursorIndexOfDid);
        _result.setDid(_tmpDid);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _result.setFilePath(_tmpFilePath);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _result.setFileName(_tmpFileName);
        final long _tmpTotalSize;
        _tmpTotalSize = _cursor.getLong(_cursorIndexOfTotalSize);
        _result.setTotalSize(_tmpTotalSize);
        final String _tmpDlDevice;
        _tmpDlDevice = _cursor.getString(_cursorIndexOfDlDevice);
        _result.setDlDevice(_tmpDlDevice);
        final long _tmpFileModifiedTime;
        _tmpFileModifiedTime = _cursor.getLong(_cursorIndexOfFileModifiedTime);
        _result.setFileModifiedTime(_tmpFileModifiedTime);
        final String _tmpTag;
        _tmpTag = _cursor.getString(_cursorIndexOfTag);
        _result.setTag(_tmpTag);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _result.setUrl(_tmpUrl);
        final String _tmpLastUpdateUrlTime;
        _tmpLastUpdateUrlTime = _cursor.getString(_cursorIndexOfLastUpdateUrlTime);
        _result.setLastUpdateUrlTime(_tmpLastUpdateUrlTime);
        final int _tmpTotalPieceCount;
        _tmpTotalPieceCount = _cursor.getInt(_cursorIndexOfTotalPieceCount);
        _result.setTotalPieceCount(_tmpTotalPieceCount);
        final int _tmpIndex;
        _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
        _result.setIndex(_tmpIndex);
        final long _tmpStart;
        _tmpStart = _cursor.getLong(_cursorIndexOfStart);
        _result.setStart(_tmpStart);
        final long _tmpEnd;
        _tmpEnd = _cursor.getLong(_cursorIndexOfEnd);
        _result.setEnd(_tmpEnd);
        final String _tmpDownloadFolder;
        _tmpDownloadFolder = _cursor.getString(_cursorIndexOfDownloadFolder);
        _result.setDownloadFolder(_tmpDownloadFolder);
        final float _tmpFraction;
        _tmpFraction = _cursor.getFloat(_cursorIndexOfFraction);
        _result.setFraction(_tmpFraction);
        final long _tmpPieceSize;
        _tmpPieceSize = _cursor.getLong(_cursorIndexOfPieceSize);
        _result.setPieceSize(_tmpPieceSize);
        final long _tmpCurrentSize;
        _tmpCurrentSize = _cursor.getLong(_cursorIndexOfCurrentSize);
        _result.setCurrentSize(_tmpCurrentSize);
        final long _tmpWriteSize;
        _tmpWriteSize = _cursor.getLong(_cursorIndexOfWriteSize);
        _result.setWriteSize(_tmpWriteSize);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Counts each remoteTaskId once, however many of its rows are below 1. With rows A 0.5, A 0.2, B
  // 1.0 and C 0.9, the result is 2 (A and C), and a remoteTaskId with one row at 0.4 and another
  // at 1.0 still counts. COUNT(DISTINCT) skips NULL remoteTaskIds, and a NULL fraction fails
  // fraction < 1, so neither adds to the count.
  @Override
  public int getOngoingTaskCount(final long userId) {
    // This query returns one row holding the number of distinct remoteTaskIds, and that row is
    // read below. Rows whose fraction is 1 or more
    // are left out by the WHERE clause.
    final String _sql = "SELECT COUNT(DISTINCT(remoteTaskId)) FROM task_info WHERE fraction < 1 AND userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT returns a row even when nothing matches, so a user with no rows already reads 0
      // here. The else branch only covers a cursor with no rows at all.
      if (_cursor.moveToFirst()) {
        // Column 0 is the only column and holds the count itself.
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

  // Deletes every row whose remoteTaskId is in the list, for all users, since no userId condition
  // is added. For [a, b] the SQL ends IN (?,?) with a at position 1 and b at 2. Null elements bind
  // NULL and match nothing, and an empty list deletes nothing.
  @Override
  public void removeTaskInfoByTaskIds(final List<String> remoteTaskIds) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM task_info WHERE remoteTaskId IN (");
    final int _inputSize = remoteTaskIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The statement is compiled on each call because its placeholder count depends on the list
    // size, so it cannot be one of the shared statements.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // Binding follows the list's iteration order with one position per element, so positions 1 to
    // n line up with the n placeholders.
    for (String _item : remoteTaskIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Binding happens before the transaction starts, so a failed bind never reaches the table;
    // only the delete itself runs inside the transaction.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes the user's rows whose filePath is in the list. For paths [p, q] and user 7 the SQL
  // ends IN (?,?) AND userId = ?, with p at position 1, q at 2 and 7 at 3. Null paths match
  // nothing.
  @Override
  public void removeTaskByFilePath(final ArrayList<String> paths, final long userId) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM task_info WHERE filePath IN (");
    final int _inputSize = paths.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND userId = ");
    _stringBuilder.append("?");
    final String _sql = _stringBuilder.toString();
    // Compiled on each call, like removeTaskInfoByTaskIds, because the placeholder count follows
    // the list size.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : paths) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // userId goes after the last path, at position size + 1. With an empty list that is position
    // 1, and IN () matches nothing, so no row is deleted.
    _argIndex = 1 + _inputSize;
    _stmt.bindLong(_argIndex, userId);
    // The delete runs in its own transaction and is rolled back if it throws; the number of rows
    // removed is not returned.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
