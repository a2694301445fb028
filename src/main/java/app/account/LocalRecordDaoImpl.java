/*
 * Stores and loads rows of the local_record SQLite table through Room, turning each row into a
 * LocalRecord and back. Writes go through adapters and shared statements built once in the
 * constructor and bound to the one RoomDatabase the instance holds. Reads take a pooled query for
 * each call, map the cursor column by column, and close the cursor and release the query in a
 * finally block. Every write opens its own transaction, so a statement that fails leaves none of
 * that call's rows changed. Two pruning rules are expressed in SQL: an inclusive createTime
 * cutoff, and a cap that keeps only the 2000 rows with the newest createTime.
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
import androidx.sqlite.db.SupportSQLiteStatement;

import app.taskdb.model.LocalRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * All state is the database handle plus final adapters and statements, which are set in the
 * constructor before any method can run. Every method blocks the calling thread until its SQL
 * completes.
 */
public final class LocalRecordDaoImpl implements LocalRecordDao {
  /**
   * Owns the transactions that each write opens, and is the database that every adapter, shared
   * statement and query in this class runs against.
   */
  private final RoomDatabase __db;

  /**
   * Writes all thirteen columns with INSERT OR REPLACE. Both insertEntity and insert use it.
   */
  private final EntityInsertionAdapter<LocalRecord> __insertionAdapterOfLocalRecord;

  /**
   * Removes rows by comparing the localFileName column with each record's getUniqueKey value. The
   * delete method uses it.
   */
  private final EntityDeletionOrUpdateAdapter<LocalRecord> __deletionAdapterOfLocalRecord;

  /**
   * Rewrites all thirteen columns of the row whose localFileName equals the record's getUniqueKey
   * value. Both updateEntity and update use it.
   */
  private final EntityDeletionOrUpdateAdapter<LocalRecord> __updateAdapterOfLocalRecord;

  /**
   * Holds the delete statement that keeps only the 2000 newest rows. It is reused across calls to
   * deleteExcessRecords.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteExcessRecords;

  /**
   * Holds the delete statement with an inclusive createTime bound, which deleteOlderThan binds on
   * each call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteOlderThan;

  /**
   * Holds a delete statement that needs both deviceId and fileId to match two bound parameters.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByDeviceAndFile;

  /**
   * Holds a delete statement with no WHERE clause, so each run empties the table.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Only supplies SQL text here. Room compiles each shared statement when it is first acquired,
   * not when this constructor runs.
   */
  public LocalRecordDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLocalRecord = new EntityInsertionAdapter<LocalRecord>(__db) {
      @Override
      public String createQuery() {
        // If the new row clashes with an existing row on the primary key or a unique constraint,
        // SQLite deletes the old row and then inserts, so the insert overwrites instead of
        // failing. The thirteen placeholders follow the column list in order.
        return "INSERT OR REPLACE INTO `local_record` (`id`,`fileId`,`remoteTaskId`,`taskType`,`createTime`,`deviceId`,`didDes`,`remotefilePath`,`localFileName`,`remoteFileName`,`totalSize`,`remoteModifiedTime`,`localModifiedTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocalRecord value) {
        // Placeholder i fills the i-th column of the list above. So getId goes to id, getLocalPath
        // to fileId, getRemotePath to remoteTaskId, and so on down to getCreateTime in
        // localModifiedTime. Reordering either the list or these binds without the other would
        // store values in other columns with no error.
        stmt.bindLong(1, value.getId());
        // A null from a String getter is bound with bindNull, so bindString only ever receives a
        // value and the column stores SQL NULL.
        if (value.getLocalPath() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLocalPath());
        }
        if (value.getRemotePath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRemotePath());
        }
        // Primitive getters cannot be null and are bound directly. taskType is written as a long
        // even though every reader fetches it with getInt.
        stmt.bindLong(4, value.getTaskType());
        stmt.bindLong(5, value.getStartTime());
        if (value.getFileName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFileName());
        }
        if (value.getThumbPath() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getThumbPath());
        }
        if (value.getMd5() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getMd5());
        }
        if (value.getUniqueKey() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getUniqueKey());
        }
        if (value.getExtra() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getExtra());
        }
        stmt.bindLong(11, value.getEndTime());
        stmt.bindLong(12, value.getUpdateTime());
        stmt.bindLong(13, value.getCreateTime());
      }
    };
    this.__deletionAdapterOfLocalRecord = new EntityDeletionOrUpdateAdapter<LocalRecord>(__db) {
      @Override
      public String createQuery() {
        // Only localFileName, compared with getUniqueKey, picks the row, and id plays no part.
        // When getUniqueKey is null, the bound NULL is never equal to anything under SQL's =
        // operator, so that record removes nothing.
        return "DELETE FROM `local_record` WHERE `localFileName` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocalRecord value) {
        if (value.getUniqueKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUniqueKey());
        }
      }
    };
    this.__updateAdapterOfLocalRecord = new EntityDeletionOrUpdateAdapter<LocalRecord>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means that if the new values clash with another row's primary or unique key,
        // SQLite deletes that other row so the update can go ahead. The fourteenth placeholder is
        // the WHERE key.
        return "UPDATE OR REPLACE `local_record` SET `id` = ?,`fileId` = ?,`remoteTaskId` = ?,`taskType` = ?,`createTime` = ?,`deviceId` = ?,`didDes` = ?,`remotefilePath` = ?,`localFileName` = ?,`remoteFileName` = ?,`totalSize` = ?,`remoteModifiedTime` = ?,`localModifiedTime` = ? WHERE `localFileName` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocalRecord value) {
        stmt.bindLong(1, value.getId());
        if (value.getLocalPath() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLocalPath());
        }
        if (value.getRemotePath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRemotePath());
        }
        stmt.bindLong(4, value.getTaskType());
        stmt.bindLong(5, value.getStartTime());
        if (value.getFileName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFileName());
        }
        if (value.getThumbPath() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getThumbPath());
        }
        if (value.getMd5() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getMd5());
        }
        if (value.getUniqueKey() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getUniqueKey());
        }
        if (value.getExtra() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getExtra());
        }
        stmt.bindLong(11, value.getEndTime());
        stmt.bindLong(12, value.getUpdateTime());
        stmt.bindLong(13, value.getCreateTime());
        // The fourteenth placeholder repeats getUniqueKey, the same value bound to localFileName
        // at position 9. An update therefore never changes a row's localFileName, and a null key
        // matches no row.
        if (value.getUniqueKey() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getUniqueKey());
        }
      }
    };
    this.__preparedStmtOfDeleteExcessRecords = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The subquery keeps the rowids of the 2000 rows with the largest createTime and deletes
        // every other row. With 2150 rows, the 150 oldest go and 2000 remain. With 1800 rows, the
        // subquery returns them all and nothing is deleted. When rows share the createTime at the
        // boundary, SQLite chooses which of them fall inside the limit.
        final String _query = "DELETE FROM local_record WHERE rowid NOT IN (SELECT rowid FROM local_record ORDER BY createTime DESC LIMIT 2000)";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteOlderThan = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The comparison is inclusive, so a row whose createTime equals the bound value is deleted
        // too.
        final String _query = "DELETE FROM local_record WHERE createTime <= ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByDeviceAndFile = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Parameter 1 is deviceId and parameter 2 is fileId. A row is removed only when both are
        // equal.
        final String _query = "DELETE FROM local_record WHERE deviceId = ? AND fileId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM local_record";
        return _query;
      }
    };
  }

  @Override
  public List<LocalRecord> findOlderThan(final long cutoff) {
    final String _sql = "SELECT * FROM local_record WHERE createTime <= ?";
    // Takes a query object from Room's pool, sized for one argument. It must be released
    // afterwards so the pool can hand it out again.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, cutoff);
    // Room throws here if the call comes from inside a suspending transaction, before any SQL
    // runs.
    __db.assertNotSuspendingTransaction();
    // false asks for the live cursor rather than an in-memory copy, and null passes no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop. getColumnIndexOrThrow throws
      // IllegalArgumentException if the result lacks a column. Local names follow the setters
      // rather than the columns, so fileId feeds setLocalPath and deviceId feeds setFileName.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfRemotePath = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteTaskId");
      final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "taskType");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfThumbPath = CursorUtil.getColumnIndexOrThrow(_cursor, "didDes");
      final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "remotefilePath");
      final int _cursorIndexOfUniqueKey = CursorUtil.getColumnIndexOrThrow(_cursor, "localFileName");
      final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteFileName");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSize");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteModifiedTime");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "localModifiedTime");
      // Sizes the list from the cursor's row count, so it does not regrow while rows are added.
      final List<LocalRecord> _result = new ArrayList<LocalRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LocalRecord _item;
        _item = new LocalRecord();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpLocalPath;
        // Nullable text columns are checked with isNull first, so SQL NULL becomes a Java null
        // rather than a value produced by getString.
        if (_cursor.isNull(_cursorIndexOfLocalPath)) {
          _tmpLocalPath = null;
        } else {
          _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
        }
        _item.setLocalPath(_tmpLocalPath);
        final String _tmpRemotePath;
        if (_cursor.isNull(_cursorIndexOfRemotePath)) {
          _tmpRemotePath = null;
        } else {
          _tmpRemotePath = _cursor.getString(_cursorIndexOfRemotePath);
        }
        _item.setRemotePath(_tmpRemotePath);
        final int _tmpTaskType;
        // Read with getInt even though the insert and update adapters bind it with bindLong.
        _tmpTaskType = _cursor.getInt(_cursorIndexOfTaskType);
        _item.setTaskType(_tmpTaskType);
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        _item.setStartTime(_tmpStartTime);
        final String _tmpFileName;
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _tmpFileName = null;
        } else {
          _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        }
        _item.setFileName(_tmpFileName);
        final String _tmpThumbPath;
        if (_cursor.isNull(_cursorIndexOfThumbPath)) {
          _tmpThumbPath = null;
        } else {
          _tmpThumbPath = _cursor.getString(_cursorIndexOfThumbPath);
        }
        _item.setThumbPath(_tmpThumbPath);
        final String _tmpMd5;
        if (_cursor.isNull(_cursorIndexOfMd5)) {
          _tmpMd5 = null;
        } else {
          _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        }
        _item.setMd5(_tmpMd5);
        final String _tmpUniqueKey;
        if (_cursor.isNull(_cursorIndexOfUniqueKey)) {
          _tmpUniqueKey = null;
        } else {
          _tmpUniqueKey = _cursor.getString(_cursorIndexOfUniqueKey);
        }
        _item.setUniqueKey(_tmpUniqueKey);
        final String _tmpExtra;
        if (_cursor.isNull(_cursorIndexOfExtra)) {
          _tmpExtra = null;
        } else {
          _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        }
        _item.setExtra(_tmpExtra);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        _item.setEndTime(_tmpEndTime);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.setUpdateTime(_tmpUpdateTime);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Both closing the cursor and returning the query to the pool happen whether the mapping
      // loop finishes or throws.
      _cursor.close();
      _statement.release();
    }
  }


  /**
   * Finds one row where localFileName, localModifiedTime and totalSize all match. Returns null
   * when nothing matches. If several rows match, only the first row of the cursor is mapped, and
   * the query sets no order. A null fileName binds NULL, which never compares equal, so the result
   * is then null.
   */
  @Override
  public LocalRecord findByNameAndTime(final String fileName, final long modifiedTime,
      final long totalSize) {
    final String _sql = "SELECT * FROM local_record WHERE localFileName = ? AND localModifiedTime = ? AND totalSize = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (fileName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fileName);
    }
    // Argument indexes 1 to 3 follow the order of the ? marks in the SQL: name, then modified
    // time, then size.
    _argIndex = 2;
    _statement.bindLong(_argIndex, modifiedTime);
    _argIndex = 3;
    _statement.bindLong(_argIndex, totalSize);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfRemotePath = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteTaskId");
      final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "taskType");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfThumbPath = CursorUtil.getColumnIndexOrThrow(_cursor, "didDes");
      final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "remotefilePath");
      final int _cursorIndexOfUniqueKey = CursorUtil.getColumnIndexOrThrow(_cursor, "localFileName");
      final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteFileName");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSize");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteModifiedTime");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "localModifiedTime");
      final LocalRecord _result;
      // moveToFirst returns false on an empty cursor, which leads to the null result below instead
      // of a LocalRecord.
      if (_cursor.moveToFirst()) {
        _result = new LocalRecord();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpLocalPath;
        if (_cursor.isNull(_cursorIndexOfLocalPath)) {
          _tmpLocalPath = null;
        } else {
          _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
        }
        _result.setLocalPath(_tmpLocalPath);
        final String _tmpRemotePath;
        if (_cursor.isNull(_cursorIndexOfRemotePath)) {
          _tmpRemotePath = null;
        } else {
          _tmpRemotePath = _cursor.getString(_cursorIndexOfRemotePath);
        }
        _result.setRemotePath(_tmpRemotePath);
        final int _tmpTaskType;
        _tmpTaskType = _cursor.getInt(_cursorIndexOfTaskType);
        _result.setTaskType(_tmpTaskType);
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        _result.setStartTime(_tmpStartTime);
        final String _tmpFileName;
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _tmpFileName = null;
        } else {
          _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        }
        _result.setFileName(_tmpFileName);
        final String _tmpThumbPath;
        if (_cursor.isNull(_cursorIndexOfThumbPath)) {
          _tmpThumbPath = null;
        } else {
          _tmpThumbPath = _cursor.getString(_cursorIndexOfThumbPath);
        }
        _result.setThumbPath(_tmpThumbPath);
        final String _tmpMd5;
        if (_cursor.isNull(_cursorIndexOfMd5)) {
          _tmpMd5 = null;
        } else {
          _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        }
        _result.setMd5(_tmpMd5);
        final String _tmpUniqueKey;
        if (_cursor.isNull(_cursorIndexOfUniqueKey)) {
          _tmpUniqueKey = null;
        } else {
          _tmpUniqueKey = _cursor.getString(_cursorIndexOfUniqueKey);
        }
        _result.setUniqueKey(_tmpUniqueKey);
        final String _tmpExtra;
        if (_cursor.isNull(_cursorIndexOfExtra)) {
          _tmpExtra = null;
        } else {
          _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        }
        _result.setExtra(_tmpExtra);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        _result.setEndTime(_tmpEndTime);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _result.setUpdateTime(_tmpUpdateTime);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _result.setCreateTime(_tmpCreateTime);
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
   * Uses the same subquery as deleteExcessRecords, so it returns exactly the rows that call would
   * remove when nothing changes in between. With 2000 rows or fewer, the list is empty.
   */
  @Override
  public List<LocalRecord> findExcessRecords() {
    final String _sql = "SELECT * FROM local_record WHERE rowid NOT IN (SELECT rowid FROM local_record ORDER BY createTime DESC LIMIT 2000)";
    // Zero arguments, because the limit 2000 is written into the SQL text and nothing is bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfRemotePath = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteTaskId");
      final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "taskType");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfThumbPath = CursorUtil.getColumnIndexOrThrow(_cursor, "didDes");
      final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "remotefilePath");
      final int _cursorIndexOfUniqueKey = CursorUtil.getColumnIndexOrThrow(_cursor, "localFileName");
      final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteFileName");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSize");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteModifiedTime");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "localModifiedTime");
      final List<LocalRecord> _result = new ArrayList<LocalRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LocalRecord _item;
        _item = new LocalRecord();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpLocalPath;
        if (_cursor.isNull(_cursorIndexOfLocalPath)) {
          _tmpLocalPath = null;
        } else {
          _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
        }
        _item.setLocalPath(_tmpLocalPath);
        final String _tmpRemotePath;
        if (_cursor.isNull(_cursorIndexOfRemotePath)) {
          _tmpRemotePath = null;
        } else {
          _tmpRemotePath = _cursor.getString(_cursorIndexOfRemotePath);
        }
        _item.setRemotePath(_tmpRemotePath);
        final int _tmpTaskType;
        _tmpTaskType = _cursor.getInt(_cursorIndexOfTaskType);
        _item.setTaskType(_tmpTaskType);
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        _item.setStartTime(_tmpStartTime);
        final String _tmpFileName;
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _tmpFileName = null;
        } else {
          _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        }
        _item.setFileName(_tmpFileName);
        final String _tmpThumbPath;
        if (_cursor.isNull(_cursorIndexOfThumbPath)) {
          _tmpThumbPath = null;
        } else {
          _tmpThumbPath = _cursor.getString(_cursorIndexOfThumbPath);
        }
        _item.setThumbPath(_tmpThumbPath);
        final String _tmpMd5;
        if (_cursor.isNull(_cursorIndexOfMd5)) {
          _tmpMd5 = null;
        } else {
          _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        }
        _item.setMd5(_tmpMd5);
        final String _tmpUniqueKey;
        if (_cursor.isNull(_cursorIndexOfUniqueKey)) {
          _tmpUniqueKey = null;
        } else {
          _tmpUniqueKey = _cursor.getString(_cursorIndexOfUniqueKey);
        }
        _item.setUniqueKey(_tmpUniqueKey);
        final String _tmpExtra;
        if (_cursor.isNull(_cursorIndexOfExtra)) {
          _tmpExtra = null;
        } else {
          _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        }
        _item.setExtra(_tmpExtra);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        _item.setEndTime(_tmpEndTime);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.setUpdateTime(_tmpUpdateTime);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }


  /**
   * Loads every row into memory in one list, in no set order. An empty table gives an empty list.
   */
  @Override
  public List<LocalRecord> findAll() {
    final String _sql = "SELECT * FROM local_record";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfRemotePath = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteTaskId");
      final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "taskType");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfThumbPath = CursorUtil.getColumnIndexOrThrow(_cursor, "didDes");
      final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "remotefilePath");
      final int _cursorIndexOfUniqueKey = CursorUtil.getColumnIndexOrThrow(_cursor, "localFileName");
      final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteFileName");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSize");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteModifiedTime");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "localModifiedTime");
      final List<LocalRecord> _result = new ArrayList<LocalRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LocalRecord _item;
        _item = new LocalRecord();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpLocalPath;
        if (_cursor.isNull(_cursorIndexOfLocalPath)) {
          _tmpLocalPath = null;
        } else {
          _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
        }
        _item.setLocalPath(_tmpLocalPath);
        final String _tmpRemotePath;
        if (_cursor.isNull(_cursorIndexOfRemotePath)) {
          _tmpRemotePath = null;
        } else {
          _tmpRemotePath = _cursor.getString(_cursorIndexOfRemotePath);
        }
        _item.setRemotePath(_tmpRemotePath);
        final int _tmpTaskType;
        _tmpTaskType = _cursor.getInt(_cursorIndexOfTaskType);
        _item.setTaskType(_tmpTaskType);
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        _item.setStartTime(_tmpStartTime);
        final String _tmpFileName;
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _tmpFileName = null;
        } else {
          _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        }
        _item.setFileName(_tmpFileName);
        final String _tmpThumbPath;
        if (_cursor.isNull(_cursorIndexOfThumbPath)) {
          _tmpThumbPath = null;
        } else {
          _tmpThumbPath = _cursor.getString(_cursorIndexOfThumbPath);
        }
        _item.setThumbPath(_tmpThumbPath);
        final String _tmpMd5;
        if (_cursor.isNull(_cursorIndexOfMd5)) {
          _tmpMd5 = null;
        } else {
          _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        }
        _item.setMd5(_tmpMd5);
        final String _tmpUniqueKey;
        if (_cursor.isNull(_cursorIndexOfUniqueKey)) {
          _tmpUniqueKey = null;
        } else {
          _tmpUniqueKey = _cursor.getString(_cursorIndexOfUniqueKey);
        }
        _item.setUniqueKey(_tmpUniqueKey);
        final String _tmpExtra;
        if (_cursor.isNull(_cursorIndexOfExtra)) {
          _tmpExtra = null;
        } else {
          _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        }
        _item.setExtra(_tmpExtra);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        _item.setEndTime(_tmpEndTime);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.setUpdateTime(_tmpUpdateTime);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Writes one record in its own transaction. Because of OR REPLACE, an existing row with the same
   * key is overwritten.
   */
  @Override
  public void insertEntity(final LocalRecord record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfLocalRecord.insert(record);
      // Marked successful only after the insert returns. endTransaction without this mark rolls
      // back, so an exception leaves the table unchanged.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }


  /**
   * Updates one record matched by its getUniqueKey. The affected-row count from handle is
   * discarded, so a record with no matching row changes nothing and reports nothing.
   */
  @Override
  public void updateEntity(final LocalRecord record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfLocalRecord.handle(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes every listed record inside one transaction, so a failure partway through rolls back
   * the rows already deleted. An empty list still opens and commits a transaction that changes
   * nothing.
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
   * Inserts the whole list in one transaction. Each row uses OR REPLACE, so if two records in the
   * list share an id, the later one replaces the row the earlier one wrote.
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
   * Applies the update adapter to each record in turn inside one transaction. Any failure rolls
   * back all of that call's updates.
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
   * Runs the 2000-row cap as a single statement. The shared statement is acquired before the
   * transaction and released in finally after endTransaction, so it goes back for reuse even when
   * the delete throws.
   */
  @Override
  public void deleteExcessRecords() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteExcessRecords.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteExcessRecords.release(_stmt);
    }
  }

  /**
   * Deletes every row with createTime at or below cutoff. For cutoff 1000, rows at 999 and 1000
   * are removed and 1001 stays.
   */
  @Override
  public void deleteOlderThan(final long cutoff) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOlderThan.acquire();
    int _argIndex = 1;
    // The statement is shared and keeps its previous binding, so binding on every call replaces
    // the earlier cutoff before it runs.
    _stmt.bindLong(_argIndex, cutoff);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteOlderThan.release(_stmt);
    }
  }

}
