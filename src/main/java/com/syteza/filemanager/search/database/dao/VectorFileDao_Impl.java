/*
 * Reads and writes VectorFileMappingStruct rows in the SQLite table vector_file_mapping through
 * Room, implementing VectorFileDao. Inserts, entity deletes and updates go through three entity
 * adapters built in the constructor. Fixed DELETE statements go through shared statements that are
 * acquired, bound, run and released on each call, and every write runs in its own transaction on
 * the one RoomDatabase the class holds. Reads take a pooled RoomSQLiteQuery, resolve each column
 * index by name, copy every row into a fresh VectorFileMappingStruct through its setters, and
 * close the cursor and release the query in finally. Every blocking method first checks that no
 * coroutine transaction is in progress, while getUnVectorizedCountFlow returns a Flow that reruns
 * its count whenever the table changes.
 */
package com.syteza.filemanager.search.database.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.syteza.filemanager.search.database.entities.VectorFileMappingStruct;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

/**
 * Each VectorFileDao method is backed here by a fixed SQL string. All of them share the database
 * handle and the adapters and statements prepared in the constructor, so the object is cheap to
 * call repeatedly but is tied to the RoomDatabase it was built with.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class VectorFileDao_Impl implements VectorFileDao {
  // Single database handle for every call: writes open transactions on it, reads query through it,
  // and every adapter and shared statement below was created against it, so none of them can later
  // be pointed at another database.
  private final RoomDatabase __db;

  // Runs the INSERT OR REPLACE built in the constructor. The adapter keeps one compiled statement,
  // binds each entity into it and executes it once per entity, so list and varargs inserts reuse
  // the same statement.
  private final EntityInsertionAdapter<VectorFileMappingStruct> __insertionAdapterOfVectorFileMappingStruct;

  // Deletes by primary key only: it binds each entity's id into DELETE ... WHERE id = ? and
  // executes it, ignoring every other field of the object.
  private final EntityDeletionOrUpdateAdapter<VectorFileMappingStruct> __deletionAdapterOfVectorFileMappingStruct;

  // Rewrites all fourteen columns of the row whose id matches the entity's id. The same id is
  // bound in both SET and WHERE, so an update never moves a row to a new id.
  private final EntityDeletionOrUpdateAdapter<VectorFileMappingStruct> __updateAdapterOfVectorFileMappingStruct;

  // Each shared statement compiles its SQL once and lends the compiled statement out per
  // acquire/release pair. It creates a spare statement when the cached one is already checked out
  // on another thread.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  // Matches on fileId rather than id, so one execution can remove several rows that share a
  // fileId.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByFileId;

  // Unfiltered delete that empties vector_file_mapping.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Matches only vectorized = 1. Rows holding 0 or any other value survive it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteVectorizedFile;

  // Matches isDocumentFile = 1, the value the write bindings store for true.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllDocumentVectorFile;

  // Matches isDocumentFile = 0, the value the write bindings store for false.
  private final SharedSQLiteStatement __preparedStmtOfDeleteNonDocumentVectorFile;

  // Only wires the adapters and statements to the database. SQL text is compiled when an adapter
  // or shared statement is first acquired, so constructing the DAO runs no statement against the
  // table.
  public VectorFileDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // createQuery supplies the SQL once, and bind copies one entity's fields into positions 1 to
    // 14 every time an entity is inserted.
    this.__insertionAdapterOfVectorFileMappingStruct = new EntityInsertionAdapter<VectorFileMappingStruct>(__db) {
      @Override
      public String createQuery() {
        // This column order fixes the bind indexes below, from 1 for id to 14 for part_id.
        // nullif(?, 0) turns an id of 0 into NULL so the database can assign a fresh key, while OR
        // REPLACE makes a non-zero id that already exists overwrite that row. For example, an
        // object with id 0 inserts a new row, and the same object with id 7 replaces row 7 in
        // full.
        return "INSERT OR REPLACE INTO `vector_file_mapping` (`id`,`fileId`,`filePath`,`fileName`,`fileSize`,`fileModifiedInMills`,`isDocumentFile`,`syncflag`,`deviceId`,`type`,`vectorized`,`extra`,`extra2`,`part_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Every one of the 14 positions is bound on each call, including explicit NULLs. Because the
      // compiled statement is reused across entities, this keeps a value bound for a previous
      // entity from carrying over to the next.
      @Override
      public void bind(SupportSQLiteStatement stmt, VectorFileMappingStruct value) {
        // Bound as a plain long. The SQL, not this line, maps 0 to NULL.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getFileId());
        // Nullable text is bound as SQL NULL rather than as an empty string, so readers get null
        // back. The same pattern follows for fileName, deviceId, extra and extra2.
        if (value.getFilePath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFilePath());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFileName());
        }
        // Size and modification time are stored as raw longs with no unit conversion, and the
        // readers copy them back unchanged.
        stmt.bindLong(5, value.getFileSize());
        stmt.bindLong(6, value.getFileModifiedInMills());
        // The boolean is stored as 1 or 0. These are the only two values that
        // deleteAllDocumentVectorFile, deleteNonDocumentVectorFile and the two document filters
        // test for.
        final int _tmp = value.isDocumentFile() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        // syncflag is written as given. No query in this class filters on it.
        stmt.bindLong(8, value.getSyncflag());
        if (value.getDeviceId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getDeviceId());
        }
        // type and vectorized are stored as given, with no range check. A row with type 3, for
        // instance, is returned by getAll and getUnVectorizedAll but by none of the type-filtered
        // queries, which test only 0, 1 and 2.
        stmt.bindLong(10, value.getType());
        stmt.bindLong(11, value.getVectorized());
        if (value.getExtra() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getExtra());
        }
        if (value.getExtra2() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getExtra2());
        }
        // part_id is a boxed Integer. A null becomes SQL NULL, and any other value is widened to a
        // long for binding.
        if (value.getPart_id() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getPart_id());
        }
      }
    };
    // Entity delete shared by both delete overloads.
    this.__deletionAdapterOfVectorFileMappingStruct = new EntityDeletionOrUpdateAdapter<VectorFileMappingStruct>(__db) {
      @Override
      public String createQuery() {
        // The whole match is the id. An entity whose id matches no row deletes nothing and raises
        // no error.
        return "DELETE FROM `vector_file_mapping` WHERE `id` = ?";
      }

      // Only position 1 exists in this statement, so the entity's other fields never reach the
      // database.
      @Override
      public void bind(SupportSQLiteStatement stmt, VectorFileMappingStruct value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // Entity update shared by both update overloads.
    this.__updateAdapterOfVectorFileMappingStruct = new EntityDeletionOrUpdateAdapter<VectorFileMappingStruct>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means that if the new values break a uniqueness rule held by another row,
        // SQLite deletes that other row instead of failing the update. Position 15 is the WHERE
        // id.
        return "UPDATE OR REPLACE `vector_file_mapping` SET `id` = ?,`fileId` = ?,`filePath` = ?,`fileName` = ?,`fileSize` = ?,`fileModifiedInMills` = ?,`isDocumentFile` = ?,`syncflag` = ?,`deviceId` = ?,`type` = ?,`vectorized` = ?,`extra` = ?,`extra2` = ?,`part_id` = ? WHERE `id` = ?";
      }

      // Binds 15 positions: the 14 SET values in the same order and encoding as the insert, then
      // the WHERE id.
      @Override
      public void bind(SupportSQLiteStatement stmt, VectorFileMappingStruct value) {
        // Position 1 and position 15 both receive getId(), so SET id = ? always writes back the id
        // the row already has.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getFileId());
        if (value.getFilePath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFilePath());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFileName());
        }
        stmt.bindLong(5, value.getFileSize());
        stmt.bindLong(6, value.getFileModifiedInMills());
        // Same 1/0 encoding as the insert, so rows written by either path stay visible to the
        // isDocumentFile filters.
        final int _tmp = value.isDocumentFile() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        stmt.bindLong(8, value.getSyncflag());
        if (value.getDeviceId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getDeviceId());
        }
        stmt.bindLong(10, value.getType());
        stmt.bindLong(11, value.getVectorized());
        if (value.getExtra() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getExtra());
        }
        if (value.getExtra2() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getExtra2());
        }
        if (value.getPart_id() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getPart_id());
        }
        // Selects the target row by the entity's id. If no row has that id, nothing is updated and
        // no row is created.
        stmt.bindLong(15, value.getId());
      }
    };
    // Backs deleteById, the parameterised counterpart of the entity delete.
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM vector_file_mapping WHERE id = ?";
        return _query;
      }
    };
    // Backs deleteByFileId. Its one parameter is compared against fileId, not id.
    this.__preparedStmtOfDeleteByFileId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM vector_file_mapping WHERE fileId = ?";
        return _query;
      }
    };
    // Backs deleteAll and takes no parameters.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM vector_file_mapping";
        return _query;
      }
    };
    // The vectorized value is a literal in the SQL, so this statement has no bind positions.
    this.__preparedStmtOfDeleteVectorizedFile = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM vector_file_mapping WHERE vectorized = 1";
        return _query;
      }
    };
    // This statement and the next split the table by isDocumentFile. Because writes here store
    // only 1 or 0, running both removes every row written through this class.
    this.__preparedStmtOfDeleteAllDocumentVectorFile = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM vector_file_mapping WHERE isDocumentFile = 1";
        return _query;
      }
    };
    // Complement of the statement above: only rows stored with false remain its target.
    this.__preparedStmtOfDeleteNonDocumentVectorFile = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM vector_file_mapping WHERE isDocumentFile = 0";
        return _query;
      }
    };
  }

  // Single insert in its own transaction. setTransactionSuccessful is reached only after the
  // insert returns, and endTransaction in finally then commits, or rolls back if the insert threw.
  @Override
  public void insert(final VectorFileMappingStruct obj) {
    // Room throws IllegalStateException here when a blocking call comes from a coroutine context
    // inherited from a suspending transaction that this thread does not hold. The check runs
    // before any transaction is opened.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter acquires its statement, binds obj, executes and releases it within this one
      // call.
      __insertionAdapterOfVectorFileMappingStruct.insert(obj);
      // Marks the transaction for commit. Skipping it would make endTransaction roll the insert
      // back.
      __db.setTransactionSuccessful();
    } finally {
      // Always ends the transaction so the database is never left inside an open transaction after
      // a failure.
      __db.endTransaction();
    }
  }

  // The whole list shares one transaction, so a failure on any element rolls back all the earlier
  // ones. An empty list opens and commits an empty transaction.
  @Override
  public void insert(final List<? extends VectorFileMappingStruct> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // One compiled statement is bound and executed once per element, in list order. A later
      // element with the same non-zero id replaces the row written by an earlier one.
      __insertionAdapterOfVectorFileMappingStruct.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Varargs form of the list insert with the same all-or-nothing transaction. Calling it with no
  // arguments writes nothing.
  @Override
  public void insertAll(final VectorFileMappingStruct... vectorFileMappingStructs) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfVectorFileMappingStruct.insert(vectorFileMappingStructs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Removes the row with the entity's id. The other fields are not compared, so a stale copy still
  // deletes the current row.
  @Override
  public void delete(final VectorFileMappingStruct obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the affected-row count, which this void method does not pass on.
      __deletionAdapterOfVectorFileMappingStruct.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes every listed entity's row in one transaction. Ids that match nothing are passed over
  // without error, and a thrown failure rolls the whole batch back.
  @Override
  public void delete(final List<? extends VectorFileMappingStruct> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfVectorFileMappingStruct.handleMultiple(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Overwrites the stored row with every field of obj, including nulls, so a partly filled object
  // clears the nullable columns it leaves null.
  @Override
  public void update(final VectorFileMappingStruct obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A missing row is not an error here: zero rows change and the transaction still commits.
      __updateAdapterOfVectorFileMappingStruct.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Batch update in one transaction. Entities are applied in list order, so if two share an id,
  // the later one's values are what remain.
  @Override
  public void update(final List<? extends VectorFileMappingStruct> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfVectorFileMappingStruct.handleMultiple(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns how many rows the DELETE removed, which is 0 or 1 for a single id. The shared
  // statement is acquired and bound before the transaction begins, and released in finally after
  // it ends.
  @Override
  public int deleteById(final long id) {
    __db.assertNotSuspendingTransaction();
    // acquire lends out the shared compiled statement. It must always be paired with release,
    // which the finally block guarantees even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    // Bind index 1 is the single ? in DELETE ... WHERE id = ?.
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows changed. It is captured before the commit,
      // and returned only when the commit path completes.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // endTransaction runs before release, so the statement goes back for reuse only after the
      // commit or rollback has finished.
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  // Deletes every row with this fileId and returns the count. For example, three rows sharing
  // fileId 42 give a result of 3, and an unknown fileId gives 0.
  @Override
  public int deleteByFileId(final long fileId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByFileId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, fileId);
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

  // Empties the table inside a transaction. The removed-row count is not returned.
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The result of executeUpdateDelete is dropped. getCount before the call gives the number of
      // rows this delete will remove, unless another write comes between the two calls.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  // Removes only rows with vectorized = 1. From rows with vectorized values 0, 1 and 1, only the
  // first is kept.
  @Override
  public void deleteVectorizedFile() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteVectorizedFile.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteVectorizedFile.release(_stmt);
    }
  }

  // Removes rows with isDocumentFile = 1, the encoding of true used by the insert and update
  // bindings.
  @Override
  public void deleteAllDocumentVectorFile() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllDocumentVectorFile.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllDocumentVectorFile.release(_stmt);
    }
  }

  // Removes rows with isDocumentFile = 0. Together with deleteAllDocumentVectorFile, it covers
  // every row written with the 1/0 boolean encoding.
  @Override
  public void deleteNonDocumentVectorFile() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteNonDocumentVectorFile.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteNonDocumentVectorFile.release(_stmt);
    }
  }

  // Reads the whole table into a new list in cursor order. An empty table yields an empty list,
  // never null.
  @Override
  public List<VectorFileMappingStruct> getAll() {
    final String _sql = "SELECT * FROM vector_file_mapping";
    // Takes a pooled query object sized for 0 bind arguments. It goes back to the pool through
    // release in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not copied into memory first, and null means no cancellation
    // signal. Rows are therefore read straight from the live cursor, which must be closed in
    // finally.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved by name once, before the loop. getColumnIndexOrThrow throws
      // IllegalArgumentException if the result lacks a column, so a table missing any of these
      // fourteen names fails the whole read.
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
      // Pre-sized to the cursor's row count so the list does not grow while filling.
      final List<VectorFileMappingStruct> _result = new ArrayList<VectorFileMappingStruct>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row once and returns
      // false after the last.
      while (_cursor.moveToNext()) {
        final VectorFileMappingStruct _item;
        // A fresh object per row, filled field by field through setters, so no object is shared
        // between list entries.
        _item = new VectorFileMappingStruct();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpFileId;
        _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
        _item.setFileId(_tmpFileId);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.setFileName(_tmpFileName);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.setFileSize(_tmpFileSize);
        final long _tmpFileModifiedInMills;
        _tmpFileModifiedInMills = _cursor.getLong(_cursorIndexOfFileModifiedInMills);
        _item.setFileModifiedInMills(_tmpFileModifiedInMills);
        final boolean _tmpIsDocumentFile;
        // Any non-zero stored integer reads back as true. The 1 written by the insert maps to true
        // and 0 maps to false.
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDocumentFile);
        _tmpIsDocumentFile = _tmp != 0;
        _item.setDocumentFile(_tmpIsDocumentFile);
        final int _tmpSyncflag;
        _tmpSyncflag = _cursor.getInt(_cursorIndexOfSyncflag);
        _item.setSyncflag(_tmpSyncflag);
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _item.setDeviceId(_tmpDeviceId);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final int _tmpVectorized;
        _tmpVectorized = _cursor.getInt(_cursorIndexOfVectorized);
        _item.setVectorized(_tmpVectorized);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        _item.setExtra(_tmpExtra);
        final String _tmpExtra2;
        _tmpExtra2 = _cursor.getString(_cursorIndexOfExtra2);
        _item.setExtra2(_tmpExtra2);
        // getInt gives no way to tell NULL from a number, so part_id is checked with isNull first
        // and left null instead of being read as a number.
        final Integer _tmpPart_id;
        if (_cursor.isNull(_cursorIndexOfPartId)) {
          _tmpPart_id = null;
        } else {
          _tmpPart_id = _cursor.getInt(_cursorIndexOfPartId);
        }
        _item.setPart_id(_tmpPart_id);
        _result.add(_item);
      }
      // Returned only after every row has been copied. A throw mid-loop still runs the finally
      // block and returns no partial list.
      return _result;
    } finally {
      // Both steps run whether the loop succeeds or throws. The cursor is closed before the query
      // object goes back to the pool.
      _cursor.close();
      _statement.release();
    }
  }

  // Looks up rows whose id, not fileId, is in ids, using one ? per element. Example: ids [3, null,
  // 9] build IN (?,?,?) with 3, NULL and 9 bound, and at most rows 3 and 9 come back.
  @Override
  public List<VectorFileMappingStruct> getByFileIds(final ArrayList<Integer> ids) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM vector_file_mapping WHERE id IN (");
    // The element count sets both the number of placeholders and the bind-argument count. An empty
    // list yields IN (), which SQLite accepts and which matches nothing, so the result is an empty
    // list. Very long lists are bounded by SQLite's limit on host parameters.
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // No fixed arguments plus one per list element.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binding walks the list in order from index 1, filling the placeholders left to right.
    for (Integer _item : ids) {
      // A null element is bound as SQL NULL. id IN (NULL) is never true, so that element adds no
      // row.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    // The query runs only after every placeholder has a value, and after the transaction guard
    // above.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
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
      // Rows arrive in the order SQLite returns them, not in the order of ids. A value repeated in
      // ids still yields its row once.
      final List<VectorFileMappingStruct> _result = new ArrayList<VectorFileMappingStruct>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final VectorFileMappingStruct _item_1;
        _item_1 = new VectorFileMappingStruct();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item_1.setId(_tmpId);
        final long _tmpFileId;
        _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
        _item_1.setFileId(_tmpFileId);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item_1.setFilePath(_tmpFilePath);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item_1.setFileName(_tmpFileName);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item_1.setFileSize(_tmpFileSize);
        final long _tmpFileModifiedInMills;
        _tmpFileModifiedInMills = _cursor.getLong(_cursorIndexOfFileModifiedInMills);
        _item_1.setFileModifiedInMills(_tmpFileModifiedInMills);
        final boolean _tmpIsDocumentFile;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDocumentFile);
        _tmpIsDocumentFile = _tmp != 0;
        _item_1.setDocumentFile(_tmpIsDocumentFile);
        final int _tmpSyncflag;
        _tmpSyncflag = _cursor.getInt(_cursorIndexOfSyncflag);
        _item_1.setSyncflag(_tmpSyncflag);
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _item_1.setDeviceId(_tmpDeviceId);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item_1.setType(_tmpType);
        final int _tmpVectorized;
        _tmpVectorized = _cursor.getInt(_cursorIndexOfVectorized);
        _item_1.setVectorized(_tmpVectorized);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        _item_1.setExtra(_tmpExtra);
        final String _tmpExtra2;
        _tmpExtra2 = _cursor.getString(_cursorIndexOfExtra2);
        _item_1.setExtra2(_tmpExtra2);
        final Integer _tmpPart_id;
        if (_cursor.isNull(_cursorIndexOfPartId)) {
          _tmpPart_id = null;
        } else {
          _tmpPart_id = _cursor.getInt(_cursorIndexOfPartId);
        }
        _item_1.setPart_id(_tmpPart_id);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the row with this id, or null when none exists.
  @Override
  public VectorFileMappingStruct get(final long id) {
    final String _sql = "SELECT * FROM vector_file_mapping WHERE id = ?";
    // Sized for the single ? in the WHERE clause.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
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
      // Only the first row is read. An empty cursor takes the else branch and the method returns
      // null rather than throwing.
      if (_cursor.moveToFirst()) {
        _result = new VectorFileMappingStruct();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpFileId;
        _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
        _result.setFileId(_tmpFileId);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _result.setFilePath(_tmpFilePath);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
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
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _result.setDeviceId(_tmpDeviceId);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _result.setType(_tmpType);
        final int _tmpVectorized;
        _tmpVectorized = _cursor.getInt(_cursorIndexOfVectorized);
        _result.setVectorized(_tmpVectorized);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        _result.setExtra(_tmpExtra);
        final String _tmpExtra2;
        _tmpExtra2 = _cursor.getString(_cursorIndexOfExtra2);
        _result.setExtra2(_tmpExtra2);
        final Integer _tmpPart_id;
        if (_cursor.isNull(_cursorIndexOfPartId)) {
          _tmpPart_id = null;
        } else {
          _tmpPart_id = _cursor.getInt(_cursorIndexOfPartId);
        }
        _result.setPart_id(_tmpPart_id);
      } else {
        // No matching row: the caller receives null, not an empty object.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns rows whose fileId is exactly -1, as a new list that is empty when none match.
  @Override
  public List<VectorFileMappingStruct> getNoMedia() {
    final String _sql = "SELECT * FROM vector_file_mapping WHERE fileId = -1";
    // Zero bind arguments, because the -1 is part of the SQL text rather than a parameter.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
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
      // Same per-row copy as getAll, applied only to the rows the fileId filter kept.
      final List<VectorFileMappingStruct> _result = new ArrayList<VectorFileMappingStruct>(_cursor.getCount());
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
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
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
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _item.setDeviceId(_tmpDeviceId);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final int _tmpVectorized;
        _tmpVectorized = _cursor.getInt(_cursorIndexOfVectorized);
        _item.setVectorized(_tmpVectorized);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        _item.setExtra(_tmpExtra);
        final String _tmpExtra2;
        _tmpExtra2 = _cursor.getString(_cursorIndexOfExtra2);
        _item.setExtra2(_tmpExtra2);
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
      _cursor.close();
      _statement.release();
    }
  }

  // Returns rows with vectorized = 0 and type = 0. For example, a row with (vectorized 0, type 0)
  // is returned, while (0, 1) and (1, 0) are not.
  @Override
  public List<VectorFileMappingStruct> getUnVectorizedText() {
    // Both conditions are literals joined by AND, so the query takes no bind arguments.
    final String _sql = "SELECT * FROM vector_file_mapping WHERE vectorized = 0 AND type = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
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
      // An empty list comes back when no row matches, never null.
      final List<VectorFileMappingStruct> _result = new ArrayList<VectorFileMappingStruct>(_cursor.getCount());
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
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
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
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _item.setDeviceId(_tmpDeviceId);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final int _tmpVectorized;
        _tmpVectorized = _cursor.getInt(_cursorIndexOfVectorized);
        _item.setVectorized(_tmpVectorized);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        _item.setExtra(_tmpExtra);
        final String _tmpExtra2;
        _tmpExtra2 = _cursor.getString(_cursorIndexOfExtra2);
        _item.setExtra2(_tmpExtra2);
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
      _cursor.close();
      _statement.release();
    }
  }

  // Returns all rows with vectorized = 0 regardless of type. This is a superset of
  // getUnVectorizedText, getUnVectorizedImage, getUnVectorizedOCR and getUnVectorizedTextNImage.
  @Override
  public List<VectorFileMappingStruct> getUnVectorizedAll() {
    // Any vectorized value other than 0 excludes the row here, including values other than 1 that
    // deleteVectorizedFile also leaves in place.
    final String _sql = "SELECT * FROM vector_file_mapping WHERE vectorized = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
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
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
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
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _item.setDeviceId(_tmpDeviceId);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final int _tmpVectorized;
        _tmpVectorized = _cursor.getInt(_cursorIndexOfVectorized);
        _item.setVectorized(_tmpVectorized);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        _item.setExtra(_tmpExtra);
        final String _tmpExtra2;
        _tmpExtra2 = _cursor.getString(_cursorIndexOfExtra2);
        _item.setExtra2(_tmpExtra2);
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
      _cursor.close();
      _statement.release();
    }
  }

  // Returns rows with vectorized = 0 and type 0 or 1. For example, from rows (0,0), (0,1), (0,2)
  // and (1,1), only the first two are returned.
  @Override
  public List<VectorFileMappingStruct> getUnVectorizedTextNImage() {
    // The parentheses keep the OR inside the vectorized test. Without them, AND binds tighter, so
    // the query would read (vectorized = 0 AND type = 0) OR type = 1 and also return type 1 rows
    // that are already vectorized.
    final String _sql = "SELECT * FROM vector_file_mapping WHERE vectorized = 0 AND (type = 0 OR type = 1)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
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
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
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
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _item.setDeviceId(_tmpDeviceId);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final int _tmpVectorized;
        _tmpVectorized = _cursor.getInt(_cursorIndexOfVectorized);
        _item.setVectorized(_tmpVectorized);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        _item.setExtra(_tmpExtra);
        final String _tmpExtra2;
        _tmpExtra2 = _cursor.getString(_cursorIndexOfExtra2);
        _item.setExtra2(_tmpExtra2);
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
      _cursor.close();
      _statement.release();
    }
  }

  // Counts rows with vectorized = 0 in SQL without loading them. With five rows of which two have
  // vectorized = 0, it returns 2.
  @Override
  public int getUnVectorizedCount() {
    // Same filter as getUnVectorizedAll, so the count always matches that list's size when no
    // write comes between the two calls.
    final String _sql = "SELECT COUNT(*) FROM vector_file_mapping WHERE vectorized = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) yields exactly one row, so the 0 branch only covers a cursor that comes back
      // empty.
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

  // Returns a cold Flow of the count of rows with vectorized = 0. Collecting it runs the count,
  // and Room runs it again whenever it sees a write to vector_file_mapping, emitting the new
  // result.
  @Override
  public Flow<Integer> getUnVectorizedCountFlow() {
    final String _sql = "SELECT COUNT(*) FROM vector_file_mapping WHERE vectorized = 0";
    // The query object is acquired once here and reused by every rerun of the callable, so it is
    // not released after each run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // false means each rerun is not wrapped in a transaction. The array names the tables whose
    // changes trigger a rerun, here only vector_file_mapping.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"vector_file_mapping"}, new Callable<Integer>() {
      // Runs once for each emission. It has no transaction guard because it runs when Room queries
      // for the flow, not when this method is called.
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            // Unlike getUnVectorizedCount, a NULL value is passed on as a null emission instead of
            // 0, although COUNT(*) itself always yields a number.
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            // An empty cursor emits null here, where the blocking count would return 0.
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed per run. The query object must stay usable for later reruns.
          _cursor.close();
        }
      }

      // The pooled query is released when the callable is garbage-collected, the point after which
      // no further rerun can use it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns rows with vectorized = 0 and type = 1 only, as a new list that may be empty.
  @Override
  public List<VectorFileMappingStruct> getUnVectorizedImage() {
    final String _sql = "SELECT * FROM vector_file_mapping WHERE vectorized = 0 AND type = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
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
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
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
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _item.setDeviceId(_tmpDeviceId);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final int _tmpVectorized;
        _tmpVectorized = _cursor.getInt(_cursorIndexOfVectorized);
        _item.setVectorized(_tmpVectorized);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        _item.setExtra(_tmpExtra);
        final String _tmpExtra2;
        _tmpExtra2 = _cursor.getString(_cursorIndexOfExtra2);
        _item.setExtra2(_tmpExtra2);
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
      _cursor.close();
      _statement.release();
    }
  }

  // Returns rows with vectorized = 0 and type = 2 only. These rows are left out of
  // getUnVectorizedTextNImage, which covers types 0 and 1.
  @Override
  public List<VectorFileMappingStruct> getUnVectorizedOCR() {
    final String _sql = "SELECT * FROM vector_file_mapping WHERE vectorized = 0 AND type = 2";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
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
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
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
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _item.setDeviceId(_tmpDeviceId);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final int _tmpVectorized;
        _tmpVectorized = _cursor.getInt(_cursorIndexOfVectorized);
        _item.setVectorized(_tmpVectorized);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        _item.setExtra(_tmpExtra);
        final String _tmpExtra2;
        _tmpExtra2 = _cursor.getString(_cursorIndexOfExtra2);
        _item.setExtra2(_tmpExtra2);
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
      _cursor.close();
      _statement.release();
    }
  }

  // Rows stored with isDocumentFile = 0, whatever their vectorized state or type.
  @Override
  public List<VectorFileMappingStruct> getNonDocumentVectorFile() {
    final String _sql = "SELECT * FROM vector_file_mapping WHERE isDocumentFile = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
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
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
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
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _item.setDeviceId(_tmpDeviceId);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final int _tmpVectorized;
        _tmpVectorized = _cursor.getInt(_cursorIndexOfVectorized);
        _item.setVectorized(_tmpVectorized);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        _item.setExtra(_tmpExtra);
        final String _tmpExtra2;
        _tmpExtra2 = _cursor.getString(_cursorIndexOfExtra2);
        _item.setExtra2(_tmpExtra2);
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
      _cursor.close();
      _statement.release();
    }
  }

  // Rows stored with isDocumentFile = 1. Together with getNonDocumentVectorFile, it partitions
  // every row written with the 1/0 encoding.
  @Override
  public List<VectorFileMappingStruct> getDocumentVectorFile() {
    final String _sql = "SELECT * FROM vector_file_mapping WHERE isDocumentFile = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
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
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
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
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _item.setDeviceId(_tmpDeviceId);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final int _tmpVectorized;
        _tmpVectorized = _cursor.getInt(_cursorIndexOfVectorized);
        _item.setVectorized(_tmpVectorized);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        _item.setExtra(_tmpExtra);
        final String _tmpExtra2;
        _tmpExtra2 = _cursor.getString(_cursorIndexOfExtra2);
        _item.setExtra2(_tmpExtra2);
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
      _cursor.close();
      _statement.release();
    }
  }

  // Counts every row without reading any. An empty table gives 0.
  @Override
  public int getCount() {
    final String _sql = "SELECT COUNT(*) FROM vector_file_mapping";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // The single COUNT(*) row is read at column 0, since the result has no named entity columns.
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

  // Returns one row for this fileId, or null. deleteByFileId can remove several rows with the same
  // fileId, but this lookup reads only the first, and with no ORDER BY the query does not fix
  // which row that is.
  @Override
  public VectorFileMappingStruct getByFileId(final long fileId) {
    final String _sql = "SELECT * FROM vector_file_mapping WHERE fileId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // fileId is bound as a long at the single placeholder.
    _statement.bindLong(_argIndex, fileId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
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
      // Only the first row is read even when more rows match.
      if (_cursor.moveToFirst()) {
        _result = new VectorFileMappingStruct();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpFileId;
        _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
        _result.setFileId(_tmpFileId);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _result.setFilePath(_tmpFilePath);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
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
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _result.setDeviceId(_tmpDeviceId);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _result.setType(_tmpType);
        final int _tmpVectorized;
        _tmpVectorized = _cursor.getInt(_cursorIndexOfVectorized);
        _result.setVectorized(_tmpVectorized);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        _result.setExtra(_tmpExtra);
        final String _tmpExtra2;
        _tmpExtra2 = _cursor.getString(_cursorIndexOfExtra2);
        _result.setExtra2(_tmpExtra2);
        final Integer _tmpPart_id;
        if (_cursor.isNull(_cursorIndexOfPartId)) {
          _tmpPart_id = null;
        } else {
          _tmpPart_id = _cursor.getInt(_cursorIndexOfPartId);
        }
        _result.setPart_id(_tmpPart_id);
      } else {
        // No row carries this fileId, so the caller receives null.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Exact match on filePath with the = operator, returning the first matching row or null.
  @Override
  public VectorFileMappingStruct getByFilePath(final String filePath) {
    final String _sql = "SELECT * FROM vector_file_mapping WHERE filePath = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null path binds NULL, and filePath = NULL is never true in SQL, so a null argument always
    // returns null.
    if (filePath == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, filePath);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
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
      if (_cursor.moveToFirst()) {
        _result = new VectorFileMappingStruct();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpFileId;
        _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
        _result.setFileId(_tmpFileId);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _result.setFilePath(_tmpFilePath);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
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
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _result.setDeviceId(_tmpDeviceId);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _result.setType(_tmpType);
        final int _tmpVectorized;
        _tmpVectorized = _cursor.getInt(_cursorIndexOfVectorized);
        _result.setVectorized(_tmpVectorized);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        _result.setExtra(_tmpExtra);
        final String _tmpExtra2;
        _tmpExtra2 = _cursor.getString(_cursorIndexOfExtra2);
        _result.setExtra2(_tmpExtra2);
        final Integer _tmpPart_id;
        if (_cursor.isNull(_cursorIndexOfPartId)) {
          _tmpPart_id = null;
        } else {
          _tmpPart_id = _cursor.getInt(_cursorIndexOfPartId);
        }
        _result.setPart_id(_tmpPart_id);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Combines the path match with vectorized = 0 and type = 1. A path whose row is already
  // vectorized, or has another type, yields null even though getByFilePath would find it.
  @Override
  public VectorFileMappingStruct getUnVectorizedImageByFilePath(final String filePath) {
    // The one placeholder is the path. The other two conditions are literals.
    final String _sql = "SELECT * FROM vector_file_mapping WHERE filePath = ? AND vectorized = 0 AND type = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (filePath == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, filePath);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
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
      // When several rows match all three conditions, only the first is read.
      if (_cursor.moveToFirst()) {
        _result = new VectorFileMappingStruct();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpFileId;
        _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
        _result.setFileId(_tmpFileId);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _result.setFilePath(_tmpFilePath);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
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
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _result.setDeviceId(_tmpDeviceId);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _result.setType(_tmpType);
        final int _tmpVectorized;
        _tmpVectorized = _cursor.getInt(_cursorIndexOfVectorized);
        _result.setVectorized(_tmpVectorized);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        _result.setExtra(_tmpExtra);
        final String _tmpExtra2;
        _tmpExtra2 = _cursor.getString(_cursorIndexOfExtra2);
        _result.setExtra2(_tmpExtra2);
        final Integer _tmpPart_id;
        if (_cursor.isNull(_cursorIndexOfPartId)) {
          _tmpPart_id = null;
        } else {
          _tmpPart_id = _cursor.getInt(_cursorIndexOfPartId);
        }
        _result.setPart_id(_tmpPart_id);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Type 0 counterpart of getUnVectorizedImageByFilePath: it matches the path, vectorized = 0 and
  // type = 0, and returns the first matching row or null.
  @Override
  public VectorFileMappingStruct getUnVectorizedTextByFilePath(final String filePath) {
    // Differs from the image lookup only in the type literal, so a path whose row has type 1
    // returns null here.
    final String _sql = "SELECT * FROM vector_file_mapping WHERE filePath = ? AND vectorized = 0 AND type = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (filePath == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, filePath);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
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
      // With no match, the else branch returns null, the same contract as the other single-row
      // lookups.
      if (_cursor.moveToFirst()) {
        _result = new VectorFileMappingStruct();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpFileId;
        _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
        _result.setFileId(_tmpFileId);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _result.setFilePath(_tmpFilePath);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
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
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _result.setDeviceId(_tmpDeviceId);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _result.setType(_tmpType);
        final int _tmpVectorized;
        _tmpVectorized = _cursor.getInt(_cursorIndexOfVectorized);
        _result.setVectorized(_tmpVectorized);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        _result.setExtra(_tmpExtra);
        final String _tmpExtra2;
        _tmpExtra2 = _cursor.getString(_cursorIndexOfExtra2);
        _result.setExtra2(_tmpExtra2);
        final Integer _tmpPart_id;
        if (_cursor.isNull(_cursorIndexOfPartId)) {
          _tmpPart_id = null;
        } else {
          _tmpPart_id = _cursor.getInt(_cursorIndexOfPartId);
        }
        _result.setPart_id(_tmpPart_id);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
