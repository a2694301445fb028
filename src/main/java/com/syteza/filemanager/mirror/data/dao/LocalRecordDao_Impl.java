/*
 * Stores and reads rows of the `local_record` SQLite table through Room, mapping each row to and
 * from a LocalRecord with thirteen columns. The constructor prepares the statement helpers once;
 * the write methods reuse them, and each write runs inside its own database transaction that is
 * committed only if the statement finishes without throwing. Single-row delete and update find
 * their target by `localFileName`, not by `id`. Two pairs of methods share the same row filter:
 * getOverCountRecords with removeOverCountRecords, and getOutDatedRecords with
 * removeOutDatedRecords, so a caller can read the rows a purge will remove before removing them.
 * Every read builds fresh LocalRecord objects from a cursor, and closes the cursor and releases
 * the pooled query when it is done.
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
import androidx.sqlite.db.SupportSQLiteStatement;

import com.syteza.filemanager.mirror.data.entities.LocalRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements LocalRecordDao on top of one RoomDatabase. Every method asserts it is not inside a
 * suspending transaction, so each call blocks the calling thread until SQLite has finished.
 */
@SuppressWarnings("unchecked")
public final class LocalRecordDao_Impl implements LocalRecordDao {
  /**
   * Database that owns every statement below. All transactions and queries in this class go
   * through it.
   */
  private final RoomDatabase __db;

  /**
   * Writes a whole LocalRecord, `id` included, as an INSERT OR REPLACE. It is used by the three
   * insert methods.
   */
  private final EntityInsertionAdapter<LocalRecord> __insertionAdapterOfLocalRecord;

  /**
   * Deletes the row whose `localFileName` equals the given record's, whatever the record's other
   * fields hold.
   */
  private final EntityDeletionOrUpdateAdapter<LocalRecord> __deletionAdapterOfLocalRecord;

  /**
   * Overwrites every column of the row matched by the record's `localFileName`, using the record's
   * current values.
   */
  private final EntityDeletionOrUpdateAdapter<LocalRecord> __updateAdapterOfLocalRecord;

  /**
   * Reusable statement that trims the table to its 2000 newest rows by `createTime`.
   */
  private final SharedSQLiteStatement __preparedStmtOfRemoveOverCountRecords;

  /**
   * Reusable statement that deletes rows at or before a cutoff `createTime`. Its single argument
   * is bound on each call.
   */
  private final SharedSQLiteStatement __preparedStmtOfRemoveOutDatedRecords;

  /**
   * Reusable statement that deletes rows by `deviceId` and `fileId`. Both arguments are bound on
   * each call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByFileIdAndDid;

  /**
   * Reusable statement that empties the table.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Builds every adapter and shared statement against the same database. The SQL strings are only
   * created when a statement is first needed, through each helper's createQuery.
   */
  public LocalRecordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The column list and the bind positions below must stay in the same order. Position 1 is `id`
    // and position 13 is `localModifiedTime`.
    this.__insertionAdapterOfLocalRecord = new EntityInsertionAdapter<LocalRecord>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, an existing row that clashes with the new one on a primary or unique
        // key is deleted first, so inserting an existing key overwrites that row instead of
        // failing.
        return "INSERT OR REPLACE INTO `local_record` (`id`,`fileId`,`remoteTaskId`,`taskType`,`createTime`,`deviceId`,`didDes`,`remotefilePath`,`localFileName`,`remoteFileName`,`totalSize`,`remoteModifiedTime`,`localModifiedTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Binds the thirteen values in column order. Each String field that is null is stored as SQL
      // NULL, while the long and int fields are always bound as numbers.
      @Override
      public void bind(SupportSQLiteStatement stmt, LocalRecord value) {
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
        // `taskType` is an int on the entity but is bound with bindLong, which widens it without
        // loss.
        stmt.bindLong(4, value.getTaskType());
        stmt.bindLong(5, value.getCreateTime());
        if (value.getDeviceId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDeviceId());
        }
        if (value.getDidDes() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDidDes());
        }
        if (value.getRemotefilePath() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getRemotefilePath());
        }
        if (value.getLocalFileName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getLocalFileName());
        }
        if (value.getRemoteFileName() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getRemoteFileName());
        }
        stmt.bindLong(11, value.getTotalSize());
        stmt.bindLong(12, value.getRemoteModifiedTime());
        stmt.bindLong(13, value.getLocalModifiedTime());
      }
    };
    // Matches on `localFileName` only, so a record passed to delete needs just that field filled
    // in.
    this.__deletionAdapterOfLocalRecord = new EntityDeletionOrUpdateAdapter<LocalRecord>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `local_record` WHERE `localFileName` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocalRecord value) {
        // A null name is bound as NULL, and `localFileName = NULL` is never true in SQL, so a
        // record with no name deletes nothing.
        if (value.getLocalFileName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getLocalFileName());
        }
      }
    };
    // The WHERE clause uses the old key value, bound last, while the SET list also rewrites
    // `localFileName` and `id`.
    this.__updateAdapterOfLocalRecord = new EntityDeletionOrUpdateAdapter<LocalRecord>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR REPLACE removes any other row whose keys would clash with the updated values
        // rather than failing the update.
        return "UPDATE OR REPLACE `local_record` SET `id` = ?,`fileId` = ?,`remoteTaskId` = ?,`taskType` = ?,`createTime` = ?,`deviceId` = ?,`didDes` = ?,`remotefilePath` = ?,`localFileName` = ?,`remoteFileName` = ?,`totalSize` = ?,`remoteModifiedTime` = ?,`localModifiedTime` = ? WHERE `localFileName` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocalRecord value) {
        // Positions 1 to 13 repeat the insert binding exactly; only position 14, the WHERE
        // argument, is extra.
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
        stmt.bindLong(5, value.getCreateTime());
        if (value.getDeviceId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDeviceId());
        }
        if (value.getDidDes() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDidDes());
        }
        if (value.getRemotefilePath() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getRemotefilePath());
        }
        if (value.getLocalFileName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getLocalFileName());
        }
        if (value.getRemoteFileName() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getRemoteFileName());
        }
        stmt.bindLong(11, value.getTotalSize());
        stmt.bindLong(12, value.getRemoteModifiedTime());
        stmt.bindLong(13, value.getLocalModifiedTime());
        // Position 14 reuses the same `localFileName` that was set at position 9. The row is
        // therefore found by its current name, and that name is written back unchanged.
        if (value.getLocalFileName() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getLocalFileName());
        }
      }
    };
    // Keeps the rows whose rowid is among the 2000 with the largest `createTime` and deletes the
    // rest. For example, 2500 rows leave 2000, and 1500 rows delete none.
    this.__preparedStmtOfRemoveOverCountRecords = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // If several rows share the `createTime` at the 2000th place, SQLite does not promise
        // which of them stay, because the ORDER BY has no second key.
        final String _query = "DELETE FROM local_record WHERE rowid NOT IN (SELECT rowid FROM local_record ORDER BY createTime DESC LIMIT 2000)";
        return _query;
      }
    };
    // The comparison is inclusive. With a cutoff of 1000, rows with `createTime` 999 and 1000 are
    // deleted and 1001 is kept.
    this.__preparedStmtOfRemoveOutDatedRecords = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM local_record WHERE createTime <= ?";
        return _query;
      }
    };
    // The first argument is compared with `deviceId` and the second with `fileId`, matching the
    // parameter order of deleteByFileIdAndDid.
    this.__preparedStmtOfDeleteByFileIdAndDid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM local_record WHERE deviceId = ? AND fileId = ?";
        return _query;
      }
    };
    // Has no WHERE clause, so it removes every row. The caller learns how many through deleteAll's
    // return value.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM local_record";
        return _query;
      }
    };
  }

  /**
   * Inserts or replaces one record, using the OR REPLACE rule of the insertion adapter.
   */
  @Override
  public void insert(final LocalRecord obj) {
    // Room refuses to run this blocking call inside a coroutine transaction, and throws instead of
    // deadlocking.
    __db.assertNotSuspendingTransaction();
    // Begins a transaction so the write is committed as one unit. endTransaction in the finally
    // block commits only if setTransactionSuccessful was reached, and otherwise rolls back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfLocalRecord.insert(obj);
      // Reached only when the write did not throw. Without it, endTransaction would roll the
      // insert back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts the whole list in one transaction, so a failure on any element rolls back the ones
   * already written. An empty list commits with no change.
   */
  @Override
  public void insert(final List<? extends LocalRecord> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfLocalRecord.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Same as the list insert, but takes varargs. Calling it with no arguments writes nothing.
   */
  @Override
  public void insertAll(final LocalRecord... records) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfLocalRecord.insert(records);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes the row whose `localFileName` matches obj. If no row matches, nothing changes and no
   * error is raised.
   */
  @Override
  public void delete(final LocalRecord obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of affected rows, but this method discards it.
      __deletionAdapterOfLocalRecord.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes each listed record by its `localFileName` inside one transaction, so either every
   * delete is kept or none is.
   */
  @Override
  public void delete(final List<? extends LocalRecord> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfLocalRecord.handleMultiple(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Overwrites the row whose `localFileName` matches obj. If no row matches, nothing is written;
   * an update never inserts a new row.
   */
  @Override
  public void update(final LocalRecord obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfLocalRecord.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Updates each record in turn within a single transaction. A failure, such as a constraint
   * error, undoes the earlier updates in the batch.
   */
  @Override
  public void update(final List<? extends LocalRecord> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfLocalRecord.handleMultiple(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Trims the table to the 2000 newest rows by `createTime`. Calling getOverCountRecords just
   * before this shows which rows will go, as long as no write happens in between.
   */
  @Override
  public void removeOverCountRecords() {
    __db.assertNotSuspendingTransaction();
    // Borrows the shared compiled statement. It must be released in the finally block, or the next
    // caller cannot reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveOverCountRecords.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released only after the transaction has ended, so the statement is not handed back while
      // it is still in use.
      __preparedStmtOfRemoveOverCountRecords.release(_stmt);
    }
  }

  /**
   * Deletes every row whose `createTime` is at or before the cutoff. The cutoff is compared as a
   * plain long, so it must use the same unit and base as the stored `createTime` values.
   */
  @Override
  public void removeOutDatedRecords(final long outDateInMillSeconds) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveOutDatedRecords.acquire();
    int _argIndex = 1;
    // The argument is bound before the transaction starts. Because the shared statement is reused,
    // every call has to bind it again.
    _stmt.bindLong(_argIndex, outDateInMillSeconds);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveOutDatedRecords.release(_stmt);
    }
  }

  /**
   * Deletes the rows with this device id and file id. Both must match, so a row is kept if either
   * field differs.
   */
  @Override
  public void deleteByFileIdAndDid(final String did, final String fileId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByFileIdAndDid.acquire();
    int _argIndex = 1;
    // A null argument is bound as NULL, and `= NULL` matches no row, so a null did or fileId makes
    // this call delete nothing.
    if (did == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, did);
    }
    // The second placeholder in the SQL is `fileId`, so the index moves to 2 before fileId is
    // bound.
    _argIndex = 2;
    if (fileId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, fileId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByFileIdAndDid.release(_stmt);
    }
  }

  /**
   * Empties the table and returns the number of rows deleted; an empty table returns 0.
   */
  @Override
  public int deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete reports the affected row count. The count is saved before the commit
      // so it can be returned after the finally block closes the transaction.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Returns the first row with this local file name, or null if none exists. If several rows share
   * the name, the query has no ORDER BY, so which one comes back is not fixed.
   */
  @Override
  public LocalRecord getByLocalFileName(final String localFileName) {
    final String _sql = "SELECT * FROM local_record WHERE localFileName = ?";
    // Takes a pooled query object sized for one argument. It must not be used after release is
    // called in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (localFileName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, localFileName);
    }
    // The check runs after binding but before the query, so binding works even when the check
    // would throw.
    __db.assertNotSuspendingTransaction();
    // false means no cancellation signal is used. The null argument means this query is run
    // without a cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name rather than by position, so the mapping does not depend on
      // column order in `SELECT *`. A missing column makes the lookup throw.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfRemoteTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteTaskId");
      final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "taskType");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfDidDes = CursorUtil.getColumnIndexOrThrow(_cursor, "didDes");
      final int _cursorIndexOfRemotefilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "remotefilePath");
      final int _cursorIndexOfLocalFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "localFileName");
      final int _cursorIndexOfRemoteFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteFileName");
      final int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSize");
      final int _cursorIndexOfRemoteModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteModifiedTime");
      final int _cursorIndexOfLocalModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "localModifiedTime");
      final LocalRecord _result;
      // Only the first row is read. An empty cursor leaves the result null instead of a blank
      // record.
      if(_cursor.moveToFirst()) {
        _result = new LocalRecord();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpFileId;
        _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
        _result.setFileId(_tmpFileId);
        final String _tmpRemoteTaskId;
        _tmpRemoteTaskId = _cursor.getString(_cursorIndexOfRemoteTaskId);
        _result.setRemoteTaskId(_tmpRemoteTaskId);
        final int _tmpTaskType;
        _tmpTaskType = _cursor.getInt(_cursorIndexOfTaskType);
        _result.setTaskType(_tmpTaskType);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _result.setCreateTime(_tmpCreateTime);
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _result.setDeviceId(_tmpDeviceId);
        final String _tmpDidDes;
        _tmpDidDes = _cursor.getString(_cursorIndexOfDidDes);
        _result.setDidDes(_tmpDidDes);
        final String _tmpRemotefilePath;
        _tmpRemotefilePath = _cursor.getString(_cursorIndexOfRemotefilePath);
        _result.setRemotefilePath(_tmpRemotefilePath);
        final String _tmpLocalFileName;
        _tmpLocalFileName = _cursor.getString(_cursorIndexOfLocalFileName);
        _result.setLocalFileName(_tmpLocalFileName);
        final String _tmpRemoteFileName;
        _tmpRemoteFileName = _cursor.getString(_cursorIndexOfRemoteFileName);
        _result.setRemoteFileName(_tmpRemoteFileName);
        final long _tmpTotalSize;
        _tmpTotalSize = _cursor.getLong(_cursorIndexOfTotalSize);
        _result.setTotalSize(_tmpTotalSize);
        final long _tmpRemoteModifiedTime;
        _tmpRemoteModifiedTime = _cursor.getLong(_cursorIndexOfRemoteModifiedTime);
        _result.setRemoteModifiedTime(_tmpRemoteModifiedTime);
        final long _tmpLocalModifiedTime;
        _tmpLocalModifiedTime = _cursor.getLong(_cursorIndexOfLocalModifiedTime);
        _result.setLocalModifiedTime(_tmpLocalModifiedTime);
      } else {
        // A missing row is reported as null, so callers must check for null before using the
        // result.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Returns the query object to Room's pool after the cursor is closed. This runs even if the
      // mapping above threw.
      _statement.release();
    }
  }

  /**
   * Finds a row only when name, local modified time and size all match exactly. A change in any of
   * the three, such as a size of 1025 against a stored 1024, returns null.
   */
  @Override
  public LocalRecord get(final String localFileName, final long modifiedTime, final long size) {
    // The time is compared with `localModifiedTime`, not `remoteModifiedTime`, and the size with
    // `totalSize`.
    final String _sql = "SELECT * FROM local_record WHERE localFileName = ? AND localModifiedTime = ? AND totalSize = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (localFileName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, localFileName);
    }
    _argIndex = 2;
    // modifiedTime and size are bound as longs, so the caller's values must use the same units as
    // the stored columns for an equal match.
    _statement.bindLong(_argIndex, modifiedTime);
    _argIndex = 3;
    _statement.bindLong(_argIndex, size);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfRemoteTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteTaskId");
      final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "taskType");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfDidDes = CursorUtil.getColumnIndexOrThrow(_cursor, "didDes");
      final int _cursorIndexOfRemotefilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "remotefilePath");
      final int _cursorIndexOfLocalFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "localFileName");
      final int _cursorIndexOfRemoteFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteFileName");
      final int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSize");
      final int _cursorIndexOfRemoteModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteModifiedTime");
      final int _cursorIndexOfLocalModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "localModifiedTime");
      final LocalRecord _result;
      // As in getByLocalFileName, a second matching row is ignored and which one is returned is
      // not fixed.
      if(_cursor.moveToFirst()) {
        _result = new LocalRecord();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpFileId;
        _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
        _result.setFileId(_tmpFileId);
        final String _tmpRemoteTaskId;
        _tmpRemoteTaskId = _cursor.getString(_cursorIndexOfRemoteTaskId);
        _result.setRemoteTaskId(_tmpRemoteTaskId);
        final int _tmpTaskType;
        _tmpTaskType = _cursor.getInt(_cursorIndexOfTaskType);
        _result.setTaskType(_tmpTaskType);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _result.setCreateTime(_tmpCreateTime);
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _result.setDeviceId(_tmpDeviceId);
        final String _tmpDidDes;
        _tmpDidDes = _cursor.getString(_cursorIndexOfDidDes);
        _result.setDidDes(_tmpDidDes);
        final String _tmpRemotefilePath;
        _tmpRemotefilePath = _cursor.getString(_cursorIndexOfRemotefilePath);
        _result.setRemotefilePath(_tmpRemotefilePath);
        final String _tmpLocalFileName;
        _tmpLocalFileName = _cursor.getString(_cursorIndexOfLocalFileName);
        _result.setLocalFileName(_tmpLocalFileName);
        final String _tmpRemoteFileName;
        _tmpRemoteFileName = _cursor.getString(_cursorIndexOfRemoteFileName);
        _result.setRemoteFileName(_tmpRemoteFileName);
        final long _tmpTotalSize;
        _tmpTotalSize = _cursor.getLong(_cursorIndexOfTotalSize);
        _result.setTotalSize(_tmpTotalSize);
        final long _tmpRemoteModifiedTime;
        _tmpRemoteModifiedTime = _cursor.getLong(_cursorIndexOfRemoteModifiedTime);
        _result.setRemoteModifiedTime(_tmpRemoteModifiedTime);
        final long _tmpLocalModifiedTime;
        _tmpLocalModifiedTime = _cursor.getLong(_cursorIndexOfLocalModifiedTime);
        _result.setLocalModifiedTime(_tmpLocalModifiedTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up a record by the remote task id it was stored with. It returns null when no row has
   * that id, or when remoteTaskId is null, because `= NULL` never matches.
   */
  @Override
  public LocalRecord getByRemoteTaskId(final String remoteTaskId) {
    // Only the first matching row is mapped. The query does not enforce that task ids are unique.
    final String _sql = "SELECT * FROM local_record WHERE remoteTaskId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (remoteTaskId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, remoteTaskId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfRemoteTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteTaskId");
      final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "taskType");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfDidDes = CursorUtil.getColumnIndexOrThrow(_cursor, "didDes");
      final int _cursorIndexOfRemotefilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "remotefilePath");
      final int _cursorIndexOfLocalFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "localFileName");
      final int _cursorIndexOfRemoteFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteFileName");
      final int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSize");
      final int _cursorIndexOfRemoteModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteModifiedTime");
      final int _cursorIndexOfLocalModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "localModifiedTime");
      final LocalRecord _result;
      // String columns that hold NULL come back as null from getString and are passed to the
      // setters unchanged.
      if(_cursor.moveToFirst()) {
        _result = new LocalRecord();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpFileId;
        _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
        _result.setFileId(_tmpFileId);
        final String _tmpRemoteTaskId;
        _tmpRemoteTaskId = _cursor.getString(_cursorIndexOfRemoteTaskId);
        _result.setRemoteTaskId(_tmpRemoteTaskId);
        final int _tmpTaskType;
        _tmpTaskType = _cursor.getInt(_cursorIndexOfTaskType);
        _result.setTaskType(_tmpTaskType);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _result.setCreateTime(_tmpCreateTime);
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _result.setDeviceId(_tmpDeviceId);
        final String _tmpDidDes;
        _tmpDidDes = _cursor.getString(_cursorIndexOfDidDes);
        _result.setDidDes(_tmpDidDes);
        final String _tmpRemotefilePath;
        _tmpRemotefilePath = _cursor.getString(_cursorIndexOfRemotefilePath);
        _result.setRemotefilePath(_tmpRemotefilePath);
        final String _tmpLocalFileName;
        _tmpLocalFileName = _cursor.getString(_cursorIndexOfLocalFileName);
        _result.setLocalFileName(_tmpLocalFileName);
        final String _tmpRemoteFileName;
        _tmpRemoteFileName = _cursor.getString(_cursorIndexOfRemoteFileName);
        _result.setRemoteFileName(_tmpRemoteFileName);
        final long _tmpTotalSize;
        _tmpTotalSize = _cursor.getLong(_cursorIndexOfTotalSize);
        _result.setTotalSize(_tmpTotalSize);
        final long _tmpRemoteModifiedTime;
        _tmpRemoteModifiedTime = _cursor.getLong(_cursorIndexOfRemoteModifiedTime);
        _result.setRemoteModifiedTime(_tmpRemoteModifiedTime);
        final long _tmpLocalModifiedTime;
        _tmpLocalModifiedTime = _cursor.getLong(_cursorIndexOfLocalModifiedTime);
        _result.setLocalModifiedTime(_tmpLocalModifiedTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every row of the table in the order SQLite gives them. The query has no ORDER BY, so
   * callers must not rely on that order. An empty table gives an empty list, never null.
   */
  @Override
  public List<LocalRecord> getRecords() {
    final String _sql = "SELECT * FROM local_record";
    // Zero arguments, since the query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfRemoteTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteTaskId");
      final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "taskType");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfDidDes = CursorUtil.getColumnIndexOrThrow(_cursor, "didDes");
      final int _cursorIndexOfRemotefilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "remotefilePath");
      final int _cursorIndexOfLocalFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "localFileName");
      final int _cursorIndexOfRemoteFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteFileName");
      final int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSize");
      final int _cursorIndexOfRemoteModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteModifiedTime");
      final int _cursorIndexOfLocalModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "localModifiedTime");
      // Uses the cursor's row count as the initial capacity, so the list does not have to grow
      // while rows are added.
      final List<LocalRecord> _result = new ArrayList<LocalRecord>(_cursor.getCount());
      // moveToNext starts before the first row, so every row, including the first, is visited
      // exactly once.
      while(_cursor.moveToNext()) {
        final LocalRecord _item;
        _item = new LocalRecord();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpFileId;
        _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
        _item.setFileId(_tmpFileId);
        final String _tmpRemoteTaskId;
        _tmpRemoteTaskId = _cursor.getString(_cursorIndexOfRemoteTaskId);
        _item.setRemoteTaskId(_tmpRemoteTaskId);
        final int _tmpTaskType;
        _tmpTaskType = _cursor.getInt(_cursorIndexOfTaskType);
        _item.setTaskType(_tmpTaskType);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _item.setDeviceId(_tmpDeviceId);
        final String _tmpDidDes;
        _tmpDidDes = _cursor.getString(_cursorIndexOfDidDes);
        _item.setDidDes(_tmpDidDes);
        final String _tmpRemotefilePath;
        _tmpRemotefilePath = _cursor.getString(_cursorIndexOfRemotefilePath);
        _item.setRemotefilePath(_tmpRemotefilePath);
        final String _tmpLocalFileName;
        _tmpLocalFileName = _cursor.getString(_cursorIndexOfLocalFileName);
        _item.setLocalFileName(_tmpLocalFileName);
        final String _tmpRemoteFileName;
        _tmpRemoteFileName = _cursor.getString(_cursorIndexOfRemoteFileName);
        _item.setRemoteFileName(_tmpRemoteFileName);
        final long _tmpTotalSize;
        _tmpTotalSize = _cursor.getLong(_cursorIndexOfTotalSize);
        _item.setTotalSize(_tmpTotalSize);
        final long _tmpRemoteModifiedTime;
        _tmpRemoteModifiedTime = _cursor.getLong(_cursorIndexOfRemoteModifiedTime);
        _item.setRemoteModifiedTime(_tmpRemoteModifiedTime);
        final long _tmpLocalModifiedTime;
        _tmpLocalModifiedTime = _cursor.getLong(_cursorIndexOfLocalModifiedTime);
        _item.setLocalModifiedTime(_tmpLocalModifiedTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns only the `localFileName` column of every row, with duplicates and nulls kept as
   * stored.
   */
  @Override
  public List<String> getLocalFileNameRecords() {
    final String _sql = "SELECT localFileName FROM local_record";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // Index 0 is the only column in the projection, so no lookup by name is needed. A NULL
        // name appears in the list as null.
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the rows that removeOverCountRecords would delete, using the identical filter. With
   * 2000 rows or fewer the list is empty.
   */
  @Override
  public List<LocalRecord> getOverCountRecords() {
    // If this text is changed, the statement in removeOverCountRecords must be changed the same
    // way, or the preview and the purge will select different rows.
    final String _sql = "SELECT * FROM local_record WHERE rowid NOT IN (SELECT rowid FROM local_record ORDER BY createTime DESC LIMIT 2000)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfRemoteTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteTaskId");
      final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "taskType");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfDidDes = CursorUtil.getColumnIndexOrThrow(_cursor, "didDes");
      final int _cursorIndexOfRemotefilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "remotefilePath");
      final int _cursorIndexOfLocalFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "localFileName");
      final int _cursorIndexOfRemoteFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteFileName");
      final int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSize");
      final int _cursorIndexOfRemoteModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteModifiedTime");
      final int _cursorIndexOfLocalModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "localModifiedTime");
      final List<LocalRecord> _result = new ArrayList<LocalRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LocalRecord _item;
        _item = new LocalRecord();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpFileId;
        _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
        _item.setFileId(_tmpFileId);
        final String _tmpRemoteTaskId;
        _tmpRemoteTaskId = _cursor.getString(_cursorIndexOfRemoteTaskId);
        _item.setRemoteTaskId(_tmpRemoteTaskId);
        final int _tmpTaskType;
        _tmpTaskType = _cursor.getInt(_cursorIndexOfTaskType);
        _item.setTaskType(_tmpTaskType);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _item.setDeviceId(_tmpDeviceId);
        final String _tmpDidDes;
        _tmpDidDes = _cursor.getString(_cursorIndexOfDidDes);
        _item.setDidDes(_tmpDidDes);
        final String _tmpRemotefilePath;
        _tmpRemotefilePath = _cursor.getString(_cursorIndexOfRemotefilePath);
        _item.setRemotefilePath(_tmpRemotefilePath);
        final String _tmpLocalFileName;
        _tmpLocalFileName = _cursor.getString(_cursorIndexOfLocalFileName);
        _item.setLocalFileName(_tmpLocalFileName);
        final String _tmpRemoteFileName;
        _tmpRemoteFileName = _cursor.getString(_cursorIndexOfRemoteFileName);
        _item.setRemoteFileName(_tmpRemoteFileName);
        final long _tmpTotalSize;
        _tmpTotalSize = _cursor.getLong(_cursorIndexOfTotalSize);
        _item.setTotalSize(_tmpTotalSize);
        final long _tmpRemoteModifiedTime;
        _tmpRemoteModifiedTime = _cursor.getLong(_cursorIndexOfRemoteModifiedTime);
        _item.setRemoteModifiedTime(_tmpRemoteModifiedTime);
        final long _tmpLocalModifiedTime;
        _tmpLocalModifiedTime = _cursor.getLong(_cursorIndexOfLocalModifiedTime);
        _item.setLocalModifiedTime(_tmpLocalModifiedTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the rows that removeOutDatedRecords would delete for the same cutoff. The comparison
   * is inclusive, so a row created exactly at the cutoff is included.
   */
  @Override
  public List<LocalRecord> getOutDatedRecords(final long outDateInMillSeconds) {
    // Must stay in step with the shared delete statement's WHERE clause so that the rows listed
    // match the rows later purged.
    final String _sql = "SELECT * FROM local_record WHERE createTime <= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The cutoff is bound directly. A cutoff below every `createTime` gives an empty list.
    _statement.bindLong(_argIndex, outDateInMillSeconds);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfRemoteTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteTaskId");
      final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "taskType");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfDidDes = CursorUtil.getColumnIndexOrThrow(_cursor, "didDes");
      final int _cursorIndexOfRemotefilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "remotefilePath");
      final int _cursorIndexOfLocalFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "localFileName");
      final int _cursorIndexOfRemoteFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteFileName");
      final int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSize");
      final int _cursorIndexOfRemoteModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteModifiedTime");
      final int _cursorIndexOfLocalModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "localModifiedTime");
      final List<LocalRecord> _result = new ArrayList<LocalRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LocalRecord _item;
        _item = new LocalRecord();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpFileId;
        _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
        _item.setFileId(_tmpFileId);
        final String _tmpRemoteTaskId;
        _tmpRemoteTaskId = _cursor.getString(_cursorIndexOfRemoteTaskId);
        _item.setRemoteTaskId(_tmpRemoteTaskId);
        final int _tmpTaskType;
        _tmpTaskType = _cursor.getInt(_cursorIndexOfTaskType);
        _item.setTaskType(_tmpTaskType);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _item.setDeviceId(_tmpDeviceId);
        final String _tmpDidDes;
        _tmpDidDes = _cursor.getString(_cursorIndexOfDidDes);
        _item.setDidDes(_tmpDidDes);
        final String _tmpRemotefilePath;
        _tmpRemotefilePath = _cursor.getString(_cursorIndexOfRemotefilePath);
        _item.setRemotefilePath(_tmpRemotefilePath);
        final String _tmpLocalFileName;
        _tmpLocalFileName = _cursor.getString(_cursorIndexOfLocalFileName);
        _item.setLocalFileName(_tmpLocalFileName);
        final String _tmpRemoteFileName;
        _tmpRemoteFileName = _cursor.getString(_cursorIndexOfRemoteFileName);
        _item.setRemoteFileName(_tmpRemoteFileName);
        final long _tmpTotalSize;
        _tmpTotalSize = _cursor.getLong(_cursorIndexOfTotalSize);
        _item.setTotalSize(_tmpTotalSize);
        final long _tmpRemoteModifiedTime;
        _tmpRemoteModifiedTime = _cursor.getLong(_cursorIndexOfRemoteModifiedTime);
        _item.setRemoteModifiedTime(_tmpRemoteModifiedTime);
        final long _tmpLocalModifiedTime;
        _tmpLocalModifiedTime = _cursor.getLong(_cursorIndexOfLocalModifiedTime);
        _item.setLocalModifiedTime(_tmpLocalModifiedTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
