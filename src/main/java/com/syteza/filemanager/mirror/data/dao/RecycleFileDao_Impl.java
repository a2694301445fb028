/*
 * Stores and reads RecycleFile records in the SQLite table recycle_file through a Room database,
 * turning each object into the sixteen bound columns and each cursor row back into an object.
 * Writes (insert, update, delete and the bulk deletes) each run inside their own database
 * transaction, so a batch either commits whole or rolls back whole. Reads run a query, find every
 * column index once, then copy row values into new RecycleFile instances through their setters.
 * Fixed write statements are built once in the constructor and reused, while the path-list delete
 * builds its SQL on each call because its placeholder count varies.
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

import com.syteza.filemanager.mirror.data.entities.RecycleFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements RecycleFileDao against one RoomDatabase; every statement and adapter below is tied to
 * the database passed to the constructor, and each public method must be called off a suspending
 * transaction, as its first check enforces.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RecycleFileDao_Impl implements RecycleFileDao {
  // The database every query, statement and transaction in this class goes through; adapters and
  // shared statements also keep a reference to it.
  private final RoomDatabase __db;

  // Writes whole RecycleFile rows with INSERT OR REPLACE; used by all three insert methods so
  // their column order and binding rules stay the same.
  private final EntityInsertionAdapter<RecycleFile> __insertionAdapterOfRecycleFile;

  // Deletes rows by primary key only; the other fields of the passed object are ignored.
  private final EntityDeletionOrUpdateAdapter<RecycleFile> __deletionAdapterOfRecycleFile;

  // Rewrites every column of the row whose id matches the object's id.
  private final EntityDeletionOrUpdateAdapter<RecycleFile> __updateAdapterOfRecycleFile;

  // Reusable statement for the age-based delete; SharedSQLiteStatement hands out one compiled
  // statement and must get it back through release after each use.
  private final SharedSQLiteStatement __preparedStmtOfRemoveOutDatedTrashedFile;

  // Reusable statement deleting by fileId; acquire and release pair up in deleteByFileId.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByFileId;

  // Reusable statement that empties the table; deleteAll reports how many rows it removed.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Builds each adapter and shared statement once; their SQL is only compiled on first use, so
  // constructing this object does not touch the database.
  public RecycleFileDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRecycleFile = new EntityInsertionAdapter<RecycleFile>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so for an INTEGER PRIMARY KEY column SQLite
        // assigns the next key instead of storing 0; a nonzero id is kept and, with OR REPLACE,
        // overwrites any existing row that has the same key or other unique value.
        return "INSERT OR REPLACE INTO `recycle_file` (`id`,`fileId`,`modifiedTimeMillis`,`createTime`,`oriFileName`,`oriFilePath`,`oriFileExt`,`oriFileType`,`oriFileSize`,`oriFileCount`,`mimeType`,`trashedFileName`,`trashedFilePath`,`trashedTime`,`recoverFromScan`,`isDocumentFile`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecycleFile value) {
        // Placeholder numbers follow the column list above; the id bound here is what nullif
        // checks, so an unset id of 0 becomes a new key.
        stmt.bindLong(1, value.getId());
        // fileId is a nullable Long, so a missing value is stored as SQL NULL rather than being
        // unboxed, which would throw.
        if (value.getFileId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getFileId());
        }
        stmt.bindLong(3, value.getModifiedTimeMillis());
        stmt.bindLong(4, value.getCreateTime());
        // Each nullable string column follows the same rule: null becomes SQL NULL, any other
        // value, including an empty string, is stored as text.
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
        // Primitive fields have no null case and are bound directly; int values widen to long for
        // bindLong.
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
        final int _tmp;
        // Booleans are stored as 1 or 0; the readers treat any nonzero value as true and
        // getAndroidDataRecycleFiles matches exactly 1, which this encoding satisfies.
        _tmp = value.getRecoverFromScan() ? 1 : 0;
        stmt.bindLong(15, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isDocumentFile() ? 1 : 0;
        stmt.bindLong(16, _tmp_1);
      }
    };
    this.__deletionAdapterOfRecycleFile = new EntityDeletionOrUpdateAdapter<RecycleFile>(__db) {
      @Override
      public String createQuery() {
        // Matches on id alone, so deleting an object whose id was never set (0) removes nothing
        // unless a row really has id 0.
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
        // OR REPLACE means that if the new values clash with a unique constraint on another row,
        // that other row is deleted and this update goes ahead.
        return "UPDATE OR REPLACE `recycle_file` SET `id` = ?,`fileId` = ?,`modifiedTimeMillis` = ?,`createTime` = ?,`oriFileName` = ?,`oriFilePath` = ?,`oriFileExt` = ?,`oriFileType` = ?,`oriFileSize` = ?,`oriFileCount` = ?,`mimeType` = ?,`trashedFileName` = ?,`trashedFilePath` = ?,`trashedTime` = ?,`recoverFromScan` = ?,`isDocumentFile` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecycleFile value) {
        // Positions 1 to 16 mirror the insert binding exactly; changing one of the two lists
        // without the other would write fields into the wrong columns.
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
        final int _tmp;
        _tmp = value.getRecoverFromScan() ? 1 : 0;
        stmt.bindLong(15, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isDocumentFile() ? 1 : 0;
        stmt.bindLong(16, _tmp_1);
        // Position 17 is the WHERE id, so the row is found by the object's current id; because SET
        // also writes the same id, the key itself never changes through this method.
        stmt.bindLong(17, value.getId());
      }
    };
    this.__preparedStmtOfRemoveOutDatedTrashedFile = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A row is removed when its age reaches the period: with currentTime 1000 and period 300,
        // trashedTime 700 gives 300 and is deleted, 701 gives 299 and is kept; both arguments must
        // use the same time unit as trashedTime.
        final String _query = "DELETE FROM recycle_file WHERE (? - trashedTime) >= ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByFileId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Compared with SQL equality, so a NULL argument matches no row, including rows whose
        // fileId is NULL.
        final String _query = "DELETE FROM recycle_file WHERE fileId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause: every row in recycle_file is removed.
        final String _query = "DELETE FROM recycle_file";
        return _query;
      }
    };
  }

  // Inserts or replaces one row inside its own transaction; an exception from the adapter skips
  // setTransactionSuccessful, so endTransaction rolls it back.
  @Override
  public void insert(final RecycleFile obj) {
    // Room throws here when the caller sits inside a suspending (coroutine) transaction, where
    // this blocking call could deadlock or run on the wrong connection.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRecycleFile.insert(obj);
      // Marks the work to be committed; it must come last in the try so that any earlier failure
      // leaves the transaction unmarked.
      __db.setTransactionSuccessful();
    } finally {
      // Ends the transaction in finally so the database lock is released on both success and
      // failure; it commits only if the line above ran.
      __db.endTransaction();
    }
  }

  // All list elements are written in one transaction, so one failing element rolls back the whole
  // list; an empty list commits nothing.
  @Override
  public void insert(final List<? extends RecycleFile> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRecycleFile.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Same as the list insert but takes varargs; passing no arguments is allowed and writes nothing.
  @Override
  public void insertAll(final RecycleFile... recycleFiles) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRecycleFile.insert(recycleFiles);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes the row whose id equals obj's id; the adapter reuses one compiled statement.
  @Override
  public void delete(final RecycleFile obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfRecycleFile.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // handleMultiple binds and runs the delete once per element, all in one transaction, so either
  // every matching row goes or none does.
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

  // Overwrites the row keyed by obj's id with all of obj's fields; if no row has that id, nothing
  // changes and no error is raised.
  @Override
  public void update(final RecycleFile obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfRecycleFile.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Updates each element in turn within one transaction; a failure on any element undoes the ones
  // before it.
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

  // Deletes rows whose trashedTime is at least avaiTimePeriod older than currentTime;
  // getOutDatedTrashedFile runs the same condition as a SELECT, so calling it first yields the
  // rows this call will remove.
  @Override
  public void removeOutDatedTrashedFile(final long currentTime, final long avaiTimePeriod) {
    __db.assertNotSuspendingTransaction();
    // acquire gives the shared compiled statement; it has to be returned through release in the
    // finally below or later calls cannot reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveOutDatedTrashedFile.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, currentTime);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, avaiTimePeriod);
    // Binding happens before the transaction opens, since binding only sets parameter values and
    // does not touch the table.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction so the statement stays valid for the whole write, even when
      // executeUpdateDelete throws.
      __preparedStmtOfRemoveOutDatedTrashedFile.release(_stmt);
    }
  }

  // Removes every row whose fileId equals the argument; more than one row can go if several share
  // that fileId.
  @Override
  public void deleteByFileId(final String fileId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByFileId.acquire();
    int _argIndex = 1;
    // A null fileId is bound as NULL, and since fileId = NULL is never true in SQL, the call then
    // deletes nothing.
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
      __preparedStmtOfDeleteByFileId.release(_stmt);
    }
  }

  // Empties the table in one transaction and returns how many rows were deleted, 0 for an already
  // empty table.
  @Override
  public int deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The count is kept before committing; the finally block still runs after the return value
      // is computed.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  // Returns the first row whose trashedFileName matches, or null if none does; the query has no
  // ORDER BY, so with duplicate names which row comes first is up to SQLite.
  @Override
  public RecycleFile get(final String trashedFileName) {
    final String _sql = "SELECT * FROM recycle_file WHERE trashedFileName = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (trashedFileName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, trashedFileName);
    }
    __db.assertNotSuspendingTransaction();
    // Runs the read on the caller's thread; false leaves the cursor as returned instead of copying
    // it into memory, and null means no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once; a column missing from SELECT * throws here
      // instead of producing wrong values later.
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
      final RecycleFile _result;
      // Only the first row is read; any further matching rows are ignored.
      if (_cursor.moveToFirst()) {
        _result = new RecycleFile();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final Long _tmpFileId;
        // isNull is checked first because getLong on a NULL column would return 0, which could not
        // be told apart from a real fileId of 0.
        if (_cursor.isNull(_cursorIndexOfFileId)) {
          _tmpFileId = null;
        } else {
          _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
        }
        _result.setFileId(_tmpFileId);
        final long _tmpModifiedTimeMillis;
        _tmpModifiedTimeMillis = _cursor.getLong(_cursorIndexOfModifiedTimeMillis);
        _result.setModifiedTimeMillis(_tmpModifiedTimeMillis);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _result.setCreateTime(_tmpCreateTime);
        final String _tmpOriFileName;
        // String columns need no null check: getString already returns null for SQL NULL, which
        // matches how the writers store null strings.
        _tmpOriFileName = _cursor.getString(_cursorIndexOfOriFileName);
        _result.setOriFileName(_tmpOriFileName);
        final String _tmpOriFilePath;
        _tmpOriFilePath = _cursor.getString(_cursorIndexOfOriFilePath);
        _result.setOriFilePath(_tmpOriFilePath);
        final String _tmpOriFileExt;
        _tmpOriFileExt = _cursor.getString(_cursorIndexOfOriFileExt);
        _result.setOriFileExt(_tmpOriFileExt);
        final int _tmpOriFileType;
        _tmpOriFileType = _cursor.getInt(_cursorIndexOfOriFileType);
        _result.setOriFileType(_tmpOriFileType);
        final long _tmpOriFileSize;
        _tmpOriFileSize = _cursor.getLong(_cursorIndexOfOriFileSize);
        _result.setOriFileSize(_tmpOriFileSize);
        final int _tmpOriFileCount;
        _tmpOriFileCount = _cursor.getInt(_cursorIndexOfOriFileCount);
        _result.setOriFileCount(_tmpOriFileCount);
        final String _tmpMimeType;
        _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
        _result.setMimeType(_tmpMimeType);
        final String _tmpTrashedFileName;
        _tmpTrashedFileName = _cursor.getString(_cursorIndexOfTrashedFileName);
        _result.setTrashedFileName(_tmpTrashedFileName);
        final String _tmpTrashedFilePath;
        _tmpTrashedFilePath = _cursor.getString(_cursorIndexOfTrashedFilePath);
        _result.setTrashedFilePath(_tmpTrashedFilePath);
        final long _tmpTrashedTime;
        _tmpTrashedTime = _cursor.getLong(_cursorIndexOfTrashedTime);
        _result.setTrashedTime(_tmpTrashedTime);
        final boolean _tmpRecoverFromScan;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfRecoverFromScan);
        // Any nonzero integer reads as true, so only a stored 0 (or NULL, which getInt returns as
        // 0) gives false.
        _tmpRecoverFromScan = _tmp != 0;
        _result.setRecoverFromScan(_tmpRecoverFromScan);
        final boolean _tmpIsDocumentFile;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsDocumentFile);
        _tmpIsDocumentFile = _tmp_1 != 0;
        _result.setDocumentFile(_tmpIsDocumentFile);
      } else {
        // No match yields null rather than an exception, so callers must check the result.
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query in finally keeps both from leaking when
      // a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Runs the same SQL and mapping as get, so the two methods return the same row for the same
  // name; a change to one should be mirrored in the other.
  @Override
  public RecycleFile getByTrashedFileName(final String trashedFileName) {
    final String _sql = "SELECT * FROM recycle_file WHERE trashedFileName = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (trashedFileName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, trashedFileName);
    }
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
      final RecycleFile _result;
      if (_cursor.moveToFirst()) {
        _result = new RecycleFile();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final Long _tmpFileId;
        if (_cursor.isNull(_cursorIndexOfFileId)) {
          _tmpFileId = null;
        } else {
          _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
        }
        _result.setFileId(_tmpFileId);
        final long _tmpModifiedTimeMillis;
        _tmpModifiedTimeMillis = _cursor.getLong(_cursorIndexOfModifiedTimeMillis);
        _result.setModifiedTimeMillis(_tmpModifiedTimeMillis);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _result.setCreateTime(_tmpCreateTime);
        final String _tmpOriFileName;
        _tmpOriFileName = _cursor.getString(_cursorIndexOfOriFileName);
        _result.setOriFileName(_tmpOriFileName);
        final String _tmpOriFilePath;
        _tmpOriFilePath = _cursor.getString(_cursorIndexOfOriFilePath);
        _result.setOriFilePath(_tmpOriFilePath);
        final String _tmpOriFileExt;
        _tmpOriFileExt = _cursor.getString(_cursorIndexOfOriFileExt);
        _result.setOriFileExt(_tmpOriFileExt);
        final int _tmpOriFileType;
        _tmpOriFileType = _cursor.getInt(_cursorIndexOfOriFileType);
        _result.setOriFileType(_tmpOriFileType);
        final long _tmpOriFileSize;
        _tmpOriFileSize = _cursor.getLong(_cursorIndexOfOriFileSize);
        _result.setOriFileSize(_tmpOriFileSize);
        final int _tmpOriFileCount;
        _tmpOriFileCount = _cursor.getInt(_cursorIndexOfOriFileCount);
        _result.setOriFileCount(_tmpOriFileCount);
        final String _tmpMimeType;
        _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
        _result.setMimeType(_tmpMimeType);
        final String _tmpTrashedFileName;
        _tmpTrashedFileName = _cursor.getString(_cursorIndexOfTrashedFileName);
        _result.setTrashedFileName(_tmpTrashedFileName);
        final String _tmpTrashedFilePath;
        _tmpTrashedFilePath = _cursor.getString(_cursorIndexOfTrashedFilePath);
        _result.setTrashedFilePath(_tmpTrashedFilePath);
        final long _tmpTrashedTime;
        _tmpTrashedTime = _cursor.getLong(_cursorIndexOfTrashedTime);
        _result.setTrashedTime(_tmpTrashedTime);
        final boolean _tmpRecoverFromScan;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfRecoverFromScan);
        _tmpRecoverFromScan = _tmp != 0;
        _result.setRecoverFromScan(_tmpRecoverFromScan);
        final boolean _tmpIsDocumentFile;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsDocumentFile);
        _tmpIsDocumentFile = _tmp_1 != 0;
        _result.setDocumentFile(_tmpIsDocumentFile);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Loads every row into memory in whatever order SQLite returns them; an empty table gives an
  // empty list, never null.
  @Override
  public List<RecycleFile> getAll() {
    final String _sql = "SELECT * FROM recycle_file";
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
      // Sized from getCount so the list does not grow while rows are added.
      final List<RecycleFile> _result = new ArrayList<RecycleFile>(_cursor.getCount());
      // moveToNext starts before the first row, so the loop visits each row exactly once and does
      // not run on an empty result.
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

  // Same mapping as getAll but sorted by trashedTime from largest to smallest, so the most
  // recently trashed rows come first.
  @Override
  public List<RecycleFile> getAllDesc() {
    final String _sql = "SELECT * FROM recycle_file ORDER BY trashedTime DESC";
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

  // Returns, without deleting, the rows removeOutDatedTrashedFile would delete for the same two
  // arguments.
  @Override
  public List<RecycleFile> getOutDatedTrashedFile(final long currentTime,
      final long avaiTimePeriod) {
    // Same age test as the delete: currentTime 1000 and period 300 select trashedTime 700 and
    // earlier; a period of 0 selects every row with trashedTime not after currentTime.
    final String _sql = "SELECT * FROM recycle_file WHERE (? - trashedTime) >= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, currentTime);
    _argIndex = 2;
    _statement.bindLong(_argIndex, avaiTimePeriod);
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

  // Returns the number of rows with a non-null id.
  @Override
  public int getRecycleFileCount() {
    // COUNT(id) skips NULL ids, unlike COUNT(*); an aggregate without GROUP BY always yields
    // exactly one row, 0 on an empty table.
    final String _sql = "SELECT COUNT(id) FROM recycle_file";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // The fallback to 0 only applies if the cursor returns no row at all.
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

  // Returns only rows whose isDocumentFile flag is set, in unspecified order.
  @Override
  public List<RecycleFile> getAndroidDataRecycleFiles() {
    // Matches the stored value 1 exactly; the writers above only ever store 1 or 0 for this flag.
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

  // Deletes every row whose trashedFilePath is in the given list, in one transaction; the list
  // must not be null since its size is read first.
  @Override
  public void deleteByFilePath(final ArrayList<String> trashedFilePathList) {
    __db.assertNotSuspendingTransaction();
    // The SQL is built per call because the number of placeholders depends on the list size, so no
    // shared statement can be reused here.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM recycle_file WHERE trashedFilePath IN (");
    final int _inputSize = trashedFilePathList.size();
    // Appends one comma-separated ? per element: three paths produce IN (?,?,?), and each path is
    // bound to its own placeholder below.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled directly on the database rather than taken from a shared statement, so there is
    // nothing to release afterwards.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : trashedFilePathList) {
      // A null element is bound as NULL, which matches no row under IN, so it removes nothing but
      // still uses up its placeholder.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // The whole IN delete runs as one statement inside the transaction, so either all matched rows
    // are removed or, on failure, none are.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
