/*
 * Stores, changes, reads and counts FileIndex rows of the SQLite table file_index through Room,
 * and carries out the FileIndexDao operations. Writes take one of two paths. The entity adapters
 * bind all twenty columns of an object, while the shared statements built in the constructor bind
 * only a few scalar arguments. Each write runs inside a transaction that commits only if the
 * statement returns normally. Reads bind their arguments to a pooled query, walk the returned
 * cursor and copy every column into a new FileIndex, then close the cursor and return the query in
 * a finally block. Insert and the entity-based delete and update work by id alone; every other
 * query and statement also filters on its userId argument.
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

import com.syteza.filemanager.mirror.data.entities.FileIndex;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements FileIndexDao with blocking calls. Each method holds the calling thread until SQLite
 * has finished, and none hands work to another thread.
 */
@SuppressWarnings("unchecked")
public final class FileIndexDao_Impl implements FileIndexDao {
  /**
   * Database shared by every method for transactions, pooled queries and compiled statements. It
   * is set once in the constructor and never replaced.
   */
  private final RoomDatabase __db;

  /**
   * Binds a whole FileIndex to the INSERT OR REPLACE statement below. One instance serves the
   * single, list and varargs insert methods, which all reach it inside their own transaction.
   */
  private final EntityInsertionAdapter<FileIndex> __insertionAdapterOfFileIndex;

  /**
   * Deletes by id only. It reads nothing but getId() from each passed object, so the object's
   * userId and other fields play no part in which row goes.
   */
  private final EntityDeletionOrUpdateAdapter<FileIndex> __deletionAdapterOfFileIndex;

  /**
   * Rewrites every column of the row whose id equals the object's id. It is shared by the single
   * and list forms of update.
   */
  private final EntityDeletionOrUpdateAdapter<FileIndex> __updateAdapterOfFileIndex;

  /**
   * Reusable compiled statement that sets sync on one row of one user. It is used only by the
   * single-id updateSyncStatus.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateSyncStatus;

  /**
   * Reusable compiled statement that sets thumbUploaded on one row of one user. It is used only by
   * the single-id updateThumbUploadStatus.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateThumbUploadStatus;

  /**
   * Reusable compiled statement that deletes one row by id and owner. It backs deleteById, the
   * only delete that reports how many rows it removed.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  /**
   * Reusable compiled statement that removes all rows of one user.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Reusable compiled statement that removes a user's rows whose fileId is -1.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllNoMedia;

  /**
   * Reusable compiled statement that removes a user's rows whose sync is 1.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllUploadedFileIndex;

  /**
   * Builds every adapter and shared statement up front against the same database. Their SQL text
   * is only compiled when a statement is first acquired, so the constructor itself runs no SQL.
   * The array and list methods further down build their statements per call instead.
   */
  public FileIndexDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFileIndex = new EntityInsertionAdapter<FileIndex>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the placeholder numbers used by bind below: position 1 is id
        // and position 20 is userId. nullif(?, 0) turns an id of 0 into NULL, so when id is the
        // table's integer primary key, an unsaved object gets a new key from SQLite instead of
        // targeting row 0. OR REPLACE makes a non-zero id that already exists replace that row:
        // SQLite deletes the old row and inserts the new values.
        return "INSERT OR REPLACE INTO `file_index` (`id`,`fileId`,`fileName`,`filePath`,`fileType`,`fileSuffix`,`fileSize`,`modifiedTimeMillis`,`thumbPath`,`hasThumb`,`mediaTime`,`height`,`width`,`mimeType`,`sourceName`,`sourceType`,`sync`,`thumbUploaded`,`fileStatus`,`userId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills all twenty placeholders from the object's getters in the same order as the column
      // list. Strings go through a null check. Numbers are bound as longs whatever their Java
      // width, so int fields such as fileType or height are widened, not converted.
      @Override
      public void bind(SupportSQLiteStatement stmt, FileIndex value) {
        // An id of 0 bound here is the value the nullif in the SQL turns into NULL.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getFileId());
        // The string columns fileName, filePath, fileSuffix, thumbPath, mimeType and sourceName
        // each get this check, because bindString cannot take null. The numeric columns are bound
        // directly with no null branch.
        if (value.getFileName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFileName());
        }
        if (value.getFilePath() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFilePath());
        }
        stmt.bindLong(5, value.getFileType());
        if (value.getFileSuffix() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFileSuffix());
        }
        stmt.bindLong(7, value.getFileSize());
        stmt.bindLong(8, value.getModifiedTimeMillis());
        if (value.getThumbPath() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getThumbPath());
        }
        final int _tmp;
        // The boolean is stored as 1 or 0. That is why getFileIndicesUnuploadThumb tests hasThumb
        // = 1, and why reading maps any non-zero value back to true.
        _tmp = value.getHasThumb() ? 1 : 0;
        stmt.bindLong(10, _tmp);
        stmt.bindLong(11, value.getMediaTime());
        stmt.bindLong(12, value.getHeight());
        stmt.bindLong(13, value.getWidth());
        if (value.getMimeType() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getMimeType());
        }
        if (value.getSourceName() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getSourceName());
        }
        stmt.bindLong(16, value.getSourceType());
        // sync is stored exactly as given. The reads below only treat 0 as unsynced and 1 as
        // synced, so any other value falls into neither group.
        stmt.bindLong(17, value.getSync());
        stmt.bindLong(18, value.getThumbUploaded());
        stmt.bindLong(19, value.getFileStatus());
        // userId is written as given. The targeted reads and updates below only reach this row
        // when called with the same user.
        stmt.bindLong(20, value.getUserId());
      }
    };
    // Holds only the id placeholder. An object whose id matches no row deletes nothing and raises
    // no error.
    this.__deletionAdapterOfFileIndex = new EntityDeletionOrUpdateAdapter<FileIndex>(__db) {
      @Override
      public String createQuery() {
        // Matches on id alone, without userId, unlike deleteById further down.
        return "DELETE FROM `file_index` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FileIndex value) {
        // Only the key is bound; all other getters of the object are ignored.
        stmt.bindLong(1, value.getId());
      }
    };
    // Holds the UPDATE statement used for whole-object updates. If no row has the object's id,
    // nothing changes and no row is inserted, which is unlike the insert adapter.
    this.__updateAdapterOfFileIndex = new EntityDeletionOrUpdateAdapter<FileIndex>(__db) {
      @Override
      public String createQuery() {
        // Sets id to its own value, so the key stays put, and the twenty-first placeholder selects
        // the row by that same id. OR REPLACE means that if the new values clash with a unique
        // constraint held by a different row, SQLite deletes that other row instead of failing the
        // update.
        return "UPDATE OR REPLACE `file_index` SET `id` = ?,`fileId` = ?,`fileName` = ?,`filePath` = ?,`fileType` = ?,`fileSuffix` = ?,`fileSize` = ?,`modifiedTimeMillis` = ?,`thumbPath` = ?,`hasThumb` = ?,`mediaTime` = ?,`height` = ?,`width` = ?,`mimeType` = ?,`sourceName` = ?,`sourceType` = ?,`sync` = ?,`thumbUploaded` = ?,`fileStatus` = ?,`userId` = ? WHERE `id` = ?";
      }

      // Performs the same twenty bindings as the insert adapter, in the same order, plus the key
      // for the WHERE clause. When a column is added to the entity, both bind methods and both
      // column lists must change together or values shift into the wrong columns.
      @Override
      public void bind(SupportSQLiteStatement stmt, FileIndex value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getFileId());
        if (value.getFileName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFileName());
        }
        if (value.getFilePath() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFilePath());
        }
        stmt.bindLong(5, value.getFileType());
        if (value.getFileSuffix() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFileSuffix());
        }
        stmt.bindLong(7, value.getFileSize());
        stmt.bindLong(8, value.getModifiedTimeMillis());
        if (value.getThumbPath() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getThumbPath());
        }
        final int _tmp;
        // The same 1 or 0 encoding as the insert adapter, so rows written by either path read back
        // alike.
        _tmp = value.getHasThumb() ? 1 : 0;
        stmt.bindLong(10, _tmp);
        stmt.bindLong(11, value.getMediaTime());
        stmt.bindLong(12, value.getHeight());
        stmt.bindLong(13, value.getWidth());
        if (value.getMimeType() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getMimeType());
        }
        if (value.getSourceName() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getSourceName());
        }
        stmt.bindLong(16, value.getSourceType());
        stmt.bindLong(17, value.getSync());
        stmt.bindLong(18, value.getThumbUploaded());
        stmt.bindLong(19, value.getFileStatus());
        stmt.bindLong(20, value.getUserId());
        // Placeholder 21 is the WHERE id. It carries the same value as placeholder 1, which keeps
        // the key unchanged.
        stmt.bindLong(21, value.getId());
      }
    };
    this.__preparedStmtOfUpdateSyncStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The placeholder order is sync, id, userId, which differs from the parameter order of
        // updateSyncStatus. The method binds by this SQL order.
        final String _query = "UPDATE file_index SET sync = ? WHERE id = ? AND userId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateThumbUploadStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The placeholder order is thumbUploaded, id, userId. As with the sync statement, the
        // value to set comes first.
        final String _query = "UPDATE file_index SET thumbUploaded = ? WHERE id = ? AND userId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches a row only when both the id and the owner agree, so an id that belongs to
        // another user deletes nothing and the method returns 0.
        final String _query = "DELETE FROM file_index WHERE id = ? AND userId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Clears every row of one user and leaves the rows of other users in place.
        final String _query = "DELETE FROM file_index WHERE userId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllNoMedia = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // fileId = -1 is the same condition getNoMedia reads, so this removes exactly the rows
        // that query returns for the same user.
        final String _query = "DELETE FROM file_index WHERE fileId = -1 AND userId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllUploadedFileIndex = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes rows whose sync is 1, the same set that getSyncedFileIndex lists and
        // getSyncedCount counts. Rows with sync 0 or any other value stay.
        final String _query = "DELETE FROM file_index WHERE sync = 1 AND userId = ?";
        return _query;
      }
    };
  }

  /**
   * Inserts or replaces one row inside its own transaction. If the insert throws, endTransaction
   * runs without the success mark and the change is rolled back before the exception reaches the
   * caller.
   */
  @Override
  public void insert(final FileIndex fileIndex) {
    // Throws IllegalStateException when this thread carries the context of a suspending Room
    // transaction but is not inside that transaction. The check runs before any work starts.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfFileIndex.insert(fileIndex);
      // Must come after the statement has succeeded. Without this mark, endTransaction rolls the
      // work back.
      __db.setTransactionSuccessful();
    } finally {
      // Sits in finally so the transaction is closed on every path. It commits only when it was
      // marked successful above.
      __db.endTransaction();
    }
  }

  /**
   * Inserts all objects under one transaction. Each object is bound and executed in list order, so
   * a failure on any element also rolls back the ones before it. A later object with the same
   * non-zero id replaces an earlier one from the same list. An empty list runs no statement and
   * commits an empty transaction.
   */
  @Override
  public void insert(final List<? extends FileIndex> fileIndices) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfFileIndex.insert(fileIndices);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Varargs form of the list insert, with the same ordering, replace and rollback rules. A call
   * with no arguments commits an empty transaction.
   */
  @Override
  public void insertAll(final FileIndex... fileIndexes) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfFileIndex.insert(fileIndexes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes the row with the object's id inside a transaction. The adapter's count of deleted rows
   * is discarded, so a missing row passes silently.
   */
  @Override
  public void delete(final FileIndex fileIndex) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfFileIndex.handle(fileIndex);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes each object's row by id in list order, all in one transaction, so one failure undoes
   * the whole batch. Duplicate ids are harmless: the second delete simply matches nothing.
   */
  @Override
  public void delete(final List<? extends FileIndex> fileIndices) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfFileIndex.handleMultiple(fileIndices);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Overwrites the stored row that has the object's id with all of the object's fields. A userId
   * field that differs from the stored one moves the row to that user, because userId is one of
   * the columns written.
   */
  @Override
  public void update(final FileIndex fileIndex) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfFileIndex.handle(fileIndex);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Applies the whole-row update to each object in list order inside one transaction. If two
   * objects share an id, the later one wins.
   */
  @Override
  public void update(final List<? extends FileIndex> fileIndices) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfFileIndex.handleMultiple(fileIndices);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Sets sync on one row owned by userId. The shared statement is acquired, bound, executed and
   * handed back, and the release in finally frees it for the next caller even when execution
   * throws.
   */
  @Override
  public void updateSyncStatus(final int id, final int sync, final long userId) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the cached compiled statement when no other caller holds it, and a new one
    // otherwise, so binding here cannot disturb a concurrent call.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSyncStatus.acquire();
    int _argIndex = 1;
    // Placeholder 1 is sync even though id is the method's first argument; the order follows the
    // SQL, not the signature. For id 12, sync 1 and userId 7 the bindings are 1 to position 1, 12
    // to position 2 and 7 to position 3.
    _stmt.bindLong(_argIndex, sync);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, userId);
    // The statement is bound before the transaction opens. Only the execution itself runs inside
    // the transaction.
    __db.beginTransaction();
    try {
      // The number of updated rows is ignored, so an unknown id or a row owned by another user
      // leaves the table unchanged without an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Returns the statement after the transaction has ended, whether or not the update
      // succeeded.
      __preparedStmtOfUpdateSyncStatus.release(_stmt);
    }
  }

  /**
   * Single-row counterpart of the array form at the end. It takes a long id, unlike the int id of
   * the single-row updateSyncStatus, and binds thumbUploaded first.
   */
  @Override
  public void updateThumbUploadStatus(final long id, final int thumbUploaded, final long userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateThumbUploadStatus.acquire();
    int _argIndex = 1;
    // The value to store goes to position 1, followed by the id at 2 and userId at 3.
    _stmt.bindLong(_argIndex, thumbUploaded);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, userId);
    __db.beginTransaction();
    try {
      // As with the sync update, the affected-row count is dropped.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released in finally, so an exception during the update cannot strand the shared statement.
      __preparedStmtOfUpdateThumbUploadStatus.release(_stmt);
    }
  }

  /**
   * Deletes the row with this id for this user and returns how many rows SQLite reports as
   * deleted. The result is 0 when the id does not exist or belongs to another user.
   */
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
      // executeUpdateDelete returns the count of changed rows. This is the only write method that
      // hands that count to its caller.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      // The return happens inside try after the success mark, so the finally block still ends the
      // transaction and releases the statement before the value reaches the caller.
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  /**
   * Removes all of one user's rows in a single statement and transaction. Calling it for a user
   * with no rows changes nothing.
   */
  @Override
  public void deleteAll(final long userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    int _argIndex = 1;
    // The only placeholder is the owner; nothing else narrows the delete.
    _stmt.bindLong(_argIndex, userId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Removes the user's rows whose fileId is -1. Rows with any other fileId, including 0, stay.
   */
  @Override
  public void deleteAllNoMedia(final long userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllNoMedia.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, userId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllNoMedia.release(_stmt);
    }
  }

  /**
   * Removes the user's rows marked sync = 1. Rows waiting to sync, with sync 0, are kept.
   */
  @Override
  public void deleteAllUploadedFileIndex(final long userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllUploadedFileIndex.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, userId);
    __db.beginTransaction();
    try {
      // The deleted-row count is discarded here, as in deleteAll.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllUploadedFileIndex.release(_stmt);
    }
  }

  /**
   * Reads every row of one user and maps each to a new FileIndex. An unknown userId yields an
   * empty list, never null. There is no ORDER BY, so the list order is whatever SQLite returns.
   */
  @Override
  public List<FileIndex> getAll(final long userId) {
    final String _sql = "SELECT * FROM file_index WHERE userId = ?";
    // Takes a query object from Room's pool, sized for one argument. The release in finally gives
    // it back, so it must not be used after the method returns.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    // Runs after binding but before the query, so a call from a thread that carries a
    // suspending-transaction context but is outside that transaction throws before any cursor is
    // opened.
    __db.assertNotSuspendingTransaction();
    // The false argument asks DBUtil not to copy the cursor into memory first, and the null means
    // the query cannot be cancelled, so rows are read straight from the database.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow throws
      // IllegalArgumentException if the result lacks a column, which surfaces a mismatch between
      // the entity and the table at the first read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "fileType");
      final int _cursorIndexOfFileSuffix = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSuffix");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfModifiedTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedTimeMillis");
      final int _cursorIndexOfThumbPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbPath");
      final int _cursorIndexOfHasThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "hasThumb");
      final int _cursorIndexOfMediaTime = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaTime");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mimeType");
      final int _cursorIndexOfSourceName = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceName");
      final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceType");
      final int _cursorIndexOfSync = CursorUtil.getColumnIndexOrThrow(_cursor, "sync");
      final int _cursorIndexOfThumbUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbUploaded");
      final int _cursorIndexOfFileStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "fileStatus");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      // Presized to the cursor's row count, so adding rows never grows the list.
      final List<FileIndex> _result = new ArrayList<FileIndex>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FileIndex _item;
        _item = new FileIndex();
        final long _tmpId;
        // Android's SQLite cursor returns 0 for a NULL numeric column and null for a NULL text
        // column. A FileIndex read back therefore cannot show whether a number was stored as NULL
        // or as 0.
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpFileId;
        _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
        _item.setFileId(_tmpFileId);
        final String _tmpFileName;
        // Text columns pass through unchanged, including null. These are the same six columns the
        // adapters may write as NULL.
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.setFileName(_tmpFileName);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final int _tmpFileType;
        _tmpFileType = _cursor.getInt(_cursorIndexOfFileType);
        _item.setFileType(_tmpFileType);
        final String _tmpFileSuffix;
        _tmpFileSuffix = _cursor.getString(_cursorIndexOfFileSuffix);
        _item.setFileSuffix(_tmpFileSuffix);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.setFileSize(_tmpFileSize);
        final long _tmpModifiedTimeMillis;
        _tmpModifiedTimeMillis = _cursor.getLong(_cursorIndexOfModifiedTimeMillis);
        _item.setModifiedTimeMillis(_tmpModifiedTimeMillis);
        final String _tmpThumbPath;
        _tmpThumbPath = _cursor.getString(_cursorIndexOfThumbPath);
        _item.setThumbPath(_tmpThumbPath);
        final boolean _tmpHasThumb;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHasThumb);
        // Any non-zero stored value reads as true, the mirror of the 1 or 0 written by the
        // adapters.
        _tmpHasThumb = _tmp != 0;
        _item.setHasThumb(_tmpHasThumb);
        final long _tmpMediaTime;
        _tmpMediaTime = _cursor.getLong(_cursorIndexOfMediaTime);
        _item.setMediaTime(_tmpMediaTime);
        final int _tmpHeight;
        _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
        _item.setHeight(_tmpHeight);
        final int _tmpWidth;
        _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
        _item.setWidth(_tmpWidth);
        final String _tmpMimeType;
        _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
        _item.setMimeType(_tmpMimeType);
        final String _tmpSourceName;
        _tmpSourceName = _cursor.getString(_cursorIndexOfSourceName);
        _item.setSourceName(_tmpSourceName);
        final int _tmpSourceType;
        _tmpSourceType = _cursor.getInt(_cursorIndexOfSourceType);
        _item.setSourceType(_tmpSourceType);
        final int _tmpSync;
        _tmpSync = _cursor.getInt(_cursorIndexOfSync);
        _item.setSync(_tmpSync);
        final int _tmpThumbUploaded;
        _tmpThumbUploaded = _cursor.getInt(_cursorIndexOfThumbUploaded);
        _item.setThumbUploaded(_tmpThumbUploaded);
        final int _tmpFileStatus;
        _tmpFileStatus = _cursor.getInt(_cursorIndexOfFileStatus);
        _item.setFileStatus(_tmpFileStatus);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        // Each cursor row becomes its own object; no instance is reused between rows.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closes the cursor first, then returns the query to its pool. Both run even if mapping a
      // row throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Matches the given numbers against the id column of the table. Rows come back in SQLite's order
   * rather than the list's, and ids that have no row under userId are simply absent.
   */
  @Override
  public List<FileIndex> getByFileIds(final ArrayList<Integer> ids, final long userId) {
    // The SQL is assembled per call because the number of placeholders depends on the list. For
    // ids [5, 9] the text becomes SELECT * FROM file_index WHERE id IN (?,?) AND userId = ?.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM file_index WHERE id IN (");
    // ids must not be null, since size() is called on it directly. An empty list produces IN (),
    // which SQLite accepts and which matches nothing, so the result is an empty list.
    final int _inputSize = ids.size();
    // Appends one comma-separated ? per element. The element count plus one must stay within
    // SQLite's limit on bound parameters.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND userId = ");
    _stringBuilder.append("?");
    final String _sql = _stringBuilder.toString();
    // One placeholder per id, plus one for userId; with two ids that is 3.
    final int _argCount = 1 + _inputSize;
    // The pooled query is requested with the exact argument count computed above.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Ids fill placeholders 1 to n in list order. A null element binds NULL, which never compares
    // equal inside IN, so it adds no rows but does not stop the others from matching.
    for (Integer _item : ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // userId always takes the last placeholder, n + 1. For two ids that is index 3.
    _argIndex = 1 + _inputSize;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "fileType");
      final int _cursorIndexOfFileSuffix = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSuffix");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfModifiedTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedTimeMillis");
      final int _cursorIndexOfThumbPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbPath");
      final int _cursorIndexOfHasThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "hasThumb");
      final int _cursorIndexOfMediaTime = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaTime");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mimeType");
      final int _cursorIndexOfSourceName = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceName");
      final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceType");
      final int _cursorIndexOfSync = CursorUtil.getColumnIndexOrThrow(_cursor, "sync");
      final int _cursorIndexOfThumbUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbUploaded");
      final int _cursorIndexOfFileStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "fileStatus");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      // The row mapping from here on matches getAll column for column. Only the WHERE clause
      // differs.
      final List<FileIndex> _result = new ArrayList<FileIndex>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FileIndex _item_1;
        _item_1 = new FileIndex();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item_1.setId(_tmpId);
        final long _tmpFileId;
        _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
        _item_1.setFileId(_tmpFileId);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        // A NULL fileName in the row arrives as null on the object.
        _item_1.setFileName(_tmpFileName);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item_1.setFilePath(_tmpFilePath);
        final int _tmpFileType;
        _tmpFileType = _cursor.getInt(_cursorIndexOfFileType);
        _item_1.setFileType(_tmpFileType);
        final String _tmpFileSuffix;
        _tmpFileSuffix = _cursor.getString(_cursorIndexOfFileSuffix);
        _item_1.setFileSuffix(_tmpFileSuffix);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item_1.setFileSize(_tmpFileSize);
        final long _tmpModifiedTimeMillis;
        _tmpModifiedTimeMillis = _cursor.getLong(_cursorIndexOfModifiedTimeMillis);
        _item_1.setModifiedTimeMillis(_tmpModifiedTimeMillis);
        final String _tmpThumbPath;
        _tmpThumbPath = _cursor.getString(_cursorIndexOfThumbPath);
        _item_1.setThumbPath(_tmpThumbPath);
        final boolean _tmpHasThumb;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHasThumb);
        // Stored 0 gives false and every other integer gives true.
        _tmpHasThumb = _tmp != 0;
        _item_1.setHasThumb(_tmpHasThumb);
        final long _tmpMediaTime;
        _tmpMediaTime = _cursor.getLong(_cursorIndexOfMediaTime);
        _item_1.setMediaTime(_tmpMediaTime);
        final int _tmpHeight;
        _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
        _item_1.setHeight(_tmpHeight);
        final int _tmpWidth;
        _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
        _item_1.setWidth(_tmpWidth);
        final String _tmpMimeType;
        _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
        _item_1.setMimeType(_tmpMimeType);
        final String _tmpSourceName;
        _tmpSourceName = _cursor.getString(_cursorIndexOfSourceName);
        _item_1.setSourceName(_tmpSourceName);
        final int _tmpSourceType;
        _tmpSourceType = _cursor.getInt(_cursorIndexOfSourceType);
        _item_1.setSourceType(_tmpSourceType);
        final int _tmpSync;
        _tmpSync = _cursor.getInt(_cursorIndexOfSync);
        _item_1.setSync(_tmpSync);
        final int _tmpThumbUploaded;
        _tmpThumbUploaded = _cursor.getInt(_cursorIndexOfThumbUploaded);
        _item_1.setThumbUploaded(_tmpThumbUploaded);
        final int _tmpFileStatus;
        _tmpFileStatus = _cursor.getInt(_cursorIndexOfFileStatus);
        _item_1.setFileStatus(_tmpFileStatus);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item_1.setUserId(_tmpUserId);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      // Cleanup mirrors getAll. The cursor is closed and the pooled query returned whether mapping
      // finished or threw.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the row with this id under userId, or null when there is none. Only the first cursor
   * row is read.
   */
  @Override
  public FileIndex get(final long id, final long userId) {
    final String _sql = "SELECT * FROM file_index WHERE id = ? AND userId = ?";
    // Two arguments: id at position 1 and userId at position 2.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column lookups happen even when the result turns out to be empty. Only a missing column,
      // not a missing row, makes this throw.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "fileType");
      final int _cursorIndexOfFileSuffix = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSuffix");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfModifiedTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedTimeMillis");
      final int _cursorIndexOfThumbPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbPath");
      final int _cursorIndexOfHasThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "hasThumb");
      final int _cursorIndexOfMediaTime = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaTime");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mimeType");
      final int _cursorIndexOfSourceName = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceName");
      final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceType");
      final int _cursorIndexOfSync = CursorUtil.getColumnIndexOrThrow(_cursor, "sync");
      final int _cursorIndexOfThumbUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbUploaded");
      final int _cursorIndexOfFileStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "fileStatus");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final FileIndex _result;
      // moveToFirst returns false on an empty result, which leads to the null return below.
      if(_cursor.moveToFirst()) {
        _result = new FileIndex();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpFileId;
        _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
        _result.setFileId(_tmpFileId);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _result.setFileName(_tmpFileName);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _result.setFilePath(_tmpFilePath);
        final int _tmpFileType;
        _tmpFileType = _cursor.getInt(_cursorIndexOfFileType);
        _result.setFileType(_tmpFileType);
        final String _tmpFileSuffix;
        _tmpFileSuffix = _cursor.getString(_cursorIndexOfFileSuffix);
        _result.setFileSuffix(_tmpFileSuffix);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _result.setFileSize(_tmpFileSize);
        final long _tmpModifiedTimeMillis;
        _tmpModifiedTimeMillis = _cursor.getLong(_cursorIndexOfModifiedTimeMillis);
        _result.setModifiedTimeMillis(_tmpModifiedTimeMillis);
        final String _tmpThumbPath;
        _tmpThumbPath = _cursor.getString(_cursorIndexOfThumbPath);
        _result.setThumbPath(_tmpThumbPath);
        final boolean _tmpHasThumb;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHasThumb);
        _tmpHasThumb = _tmp != 0;
        _result.setHasThumb(_tmpHasThumb);
        final long _tmpMediaTime;
        _tmpMediaTime = _cursor.getLong(_cursorIndexOfMediaTime);
        _result.setMediaTime(_tmpMediaTime);
        final int _tmpHeight;
        _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
        _result.setHeight(_tmpHeight);
        final int _tmpWidth;
        _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
        _result.setWidth(_tmpWidth);
        final String _tmpMimeType;
        _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
        _result.setMimeType(_tmpMimeType);
        final String _tmpSourceName;
        _tmpSourceName = _cursor.getString(_cursorIndexOfSourceName);
        _result.setSourceName(_tmpSourceName);
        final int _tmpSourceType;
        _tmpSourceType = _cursor.getInt(_cursorIndexOfSourceType);
        _result.setSourceType(_tmpSourceType);
        final int _tmpSync;
        _tmpSync = _cursor.getInt(_cursorIndexOfSync);
        _result.setSync(_tmpSync);
        final int _tmpThumbUploaded;
        _tmpThumbUploaded = _cursor.getInt(_cursorIndexOfThumbUploaded);
        _result.setThumbUploaded(_tmpThumbUploaded);
        final int _tmpFileStatus;
        _tmpFileStatus = _cursor.getInt(_cursorIndexOfFileStatus);
        _result.setFileStatus(_tmpFileStatus);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _result.setUserId(_tmpUserId);
      } else {
        // No row for this id and user. Callers must handle null rather than an empty object.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the user's rows whose fileId is -1, the same set deleteAllNoMedia removes. An empty
   * list means there are none.
   */
  @Override
  public List<FileIndex> getNoMedia(final long userId) {
    // -1 is written into the SQL text rather than bound, so it is the only fileId value this query
    // can select.
    final String _sql = "SELECT * FROM file_index WHERE fileId = -1 AND userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "fileType");
      final int _cursorIndexOfFileSuffix = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSuffix");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfModifiedTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedTimeMillis");
      final int _cursorIndexOfThumbPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbPath");
      final int _cursorIndexOfHasThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "hasThumb");
      final int _cursorIndexOfMediaTime = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaTime");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mimeType");
      final int _cursorIndexOfSourceName = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceName");
      final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceType");
      final int _cursorIndexOfSync = CursorUtil.getColumnIndexOrThrow(_cursor, "sync");
      final int _cursorIndexOfThumbUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbUploaded");
      final int _cursorIndexOfFileStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "fileStatus");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final List<FileIndex> _result = new ArrayList<FileIndex>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FileIndex _item;
        _item = new FileIndex();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpFileId;
        _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
        _item.setFileId(_tmpFileId);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.setFileName(_tmpFileName);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final int _tmpFileType;
        _tmpFileType = _cursor.getInt(_cursorIndexOfFileType);
        _item.setFileType(_tmpFileType);
        final String _tmpFileSuffix;
        _tmpFileSuffix = _cursor.getString(_cursorIndexOfFileSuffix);
        _item.setFileSuffix(_tmpFileSuffix);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.setFileSize(_tmpFileSize);
        final long _tmpModifiedTimeMillis;
        _tmpModifiedTimeMillis = _cursor.getLong(_cursorIndexOfModifiedTimeMillis);
        _item.setModifiedTimeMillis(_tmpModifiedTimeMillis);
        final String _tmpThumbPath;
        _tmpThumbPath = _cursor.getString(_cursorIndexOfThumbPath);
        _item.setThumbPath(_tmpThumbPath);
        final boolean _tmpHasThumb;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHasThumb);
        _tmpHasThumb = _tmp != 0;
        _item.setHasThumb(_tmpHasThumb);
        final long _tmpMediaTime;
        _tmpMediaTime = _cursor.getLong(_cursorIndexOfMediaTime);
        _item.setMediaTime(_tmpMediaTime);
        final int _tmpHeight;
        _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
        _item.setHeight(_tmpHeight);
        final int _tmpWidth;
        _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
        _item.setWidth(_tmpWidth);
        final String _tmpMimeType;
        _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
        _item.setMimeType(_tmpMimeType);
        final String _tmpSourceName;
        _tmpSourceName = _cursor.getString(_cursorIndexOfSourceName);
        _item.setSourceName(_tmpSourceName);
        final int _tmpSourceType;
        _tmpSourceType = _cursor.getInt(_cursorIndexOfSourceType);
        _item.setSourceType(_tmpSourceType);
        final int _tmpSync;
        _tmpSync = _cursor.getInt(_cursorIndexOfSync);
        _item.setSync(_tmpSync);
        final int _tmpThumbUploaded;
        _tmpThumbUploaded = _cursor.getInt(_cursorIndexOfThumbUploaded);
        _item.setThumbUploaded(_tmpThumbUploaded);
        final int _tmpFileStatus;
        _tmpFileStatus = _cursor.getInt(_cursorIndexOfFileStatus);
        _item.setFileStatus(_tmpFileStatus);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts all rows of the user. COUNT(*) yields exactly one row, so an unknown user gets 0 from
   * the count itself; the else branch only covers a cursor with no rows at all.
   */
  @Override
  public int getCount(final long userId) {
    final String _sql = "SELECT COUNT(*) FROM file_index WHERE userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        // Column 0 is the count, the query's only column.
        _result = _cursor.getInt(0);
      } else {
        // A fallback that keeps the result defined if the cursor returned no rows.
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the first row whose fileId equals the argument for this user, or null if there is
   * none. With fileId -1 it returns one of the rows getNoMedia lists, and with no ORDER BY nothing
   * fixes which one.
   */
  @Override
  public FileIndex getByFileId(final long fileId, final long userId) {
    final String _sql = "SELECT * FROM file_index WHERE fileId = ? AND userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // fileId is a long here, unlike the Integer elements taken by getByFileIds.
    _statement.bindLong(_argIndex, fileId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "fileType");
      final int _cursorIndexOfFileSuffix = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSuffix");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfModifiedTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedTimeMillis");
      final int _cursorIndexOfThumbPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbPath");
      final int _cursorIndexOfHasThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "hasThumb");
      final int _cursorIndexOfMediaTime = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaTime");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mimeType");
      final int _cursorIndexOfSourceName = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceName");
      final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceType");
      final int _cursorIndexOfSync = CursorUtil.getColumnIndexOrThrow(_cursor, "sync");
      final int _cursorIndexOfThumbUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbUploaded");
      final int _cursorIndexOfFileStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "fileStatus");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final FileIndex _result;
      // Only the first matching row is turned into an object; any further matches are left in the
      // cursor and discarded on close.
      if(_cursor.moveToFirst()) {
        _result = new FileIndex();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpFileId;
        _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
        _result.setFileId(_tmpFileId);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _result.setFileName(_tmpFileName);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _result.setFilePath(_tmpFilePath);
        final int _tmpFileType;
        _tmpFileType = _cursor.getInt(_cursorIndexOfFileType);
        _result.setFileType(_tmpFileType);
        final String _tmpFileSuffix;
        _tmpFileSuffix = _cursor.getString(_cursorIndexOfFileSuffix);
        _result.setFileSuffix(_tmpFileSuffix);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _result.setFileSize(_tmpFileSize);
        final long _tmpModifiedTimeMillis;
        _tmpModifiedTimeMillis = _cursor.getLong(_cursorIndexOfModifiedTimeMillis);
        _result.setModifiedTimeMillis(_tmpModifiedTimeMillis);
        final String _tmpThumbPath;
        _tmpThumbPath = _cursor.getString(_cursorIndexOfThumbPath);
        _result.setThumbPath(_tmpThumbPath);
        final boolean _tmpHasThumb;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHasThumb);
        _tmpHasThumb = _tmp != 0;
        _result.setHasThumb(_tmpHasThumb);
        final long _tmpMediaTime;
        _tmpMediaTime = _cursor.getLong(_cursorIndexOfMediaTime);
        _result.setMediaTime(_tmpMediaTime);
        final int _tmpHeight;
        _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
        _result.setHeight(_tmpHeight);
        final int _tmpWidth;
        _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
        _result.setWidth(_tmpWidth);
        final String _tmpMimeType;
        _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
        _result.setMimeType(_tmpMimeType);
        final String _tmpSourceName;
        _tmpSourceName = _cursor.getString(_cursorIndexOfSourceName);
        _result.setSourceName(_tmpSourceName);
        final int _tmpSourceType;
        _tmpSourceType = _cursor.getInt(_cursorIndexOfSourceType);
        _result.setSourceType(_tmpSourceType);
        final int _tmpSync;
        _tmpSync = _cursor.getInt(_cursorIndexOfSync);
        _result.setSync(_tmpSync);
        final int _tmpThumbUploaded;
        _tmpThumbUploaded = _cursor.getInt(_cursorIndexOfThumbUploaded);
        _result.setThumbUploaded(_tmpThumbUploaded);
        final int _tmpFileStatus;
        _tmpFileStatus = _cursor.getInt(_cursorIndexOfFileStatus);
        _result.setFileStatus(_tmpFileStatus);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _result.setUserId(_tmpUserId);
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
   * Looks up a row by its stored path for this user, or returns null. The comparison is an exact
   * string match under the column's collation, with no path normalising.
   */
  @Override
  public FileIndex getByFilePath(final String filePath, final long userId) {
    final String _sql = "SELECT * FROM file_index WHERE filePath = ? AND userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null path binds NULL, and filePath = NULL is never true in SQL, so a null argument always
    // returns null rather than the rows that have no path.
    if (filePath == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, filePath);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "fileType");
      final int _cursorIndexOfFileSuffix = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSuffix");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfModifiedTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedTimeMillis");
      final int _cursorIndexOfThumbPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbPath");
      final int _cursorIndexOfHasThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "hasThumb");
      final int _cursorIndexOfMediaTime = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaTime");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mimeType");
      final int _cursorIndexOfSourceName = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceName");
      final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceType");
      final int _cursorIndexOfSync = CursorUtil.getColumnIndexOrThrow(_cursor, "sync");
      final int _cursorIndexOfThumbUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbUploaded");
      final int _cursorIndexOfFileStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "fileStatus");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final FileIndex _result;
      // Taking only the first row means that if several rows of this user share a path, only one
      // comes back, chosen by SQLite's row order.
      if(_cursor.moveToFirst()) {
        _result = new FileIndex();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpFileId;
        _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
        _result.setFileId(_tmpFileId);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _result.setFileName(_tmpFileName);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _result.setFilePath(_tmpFilePath);
        final int _tmpFileType;
        _tmpFileType = _cursor.getInt(_cursorIndexOfFileType);
        _result.setFileType(_tmpFileType);
        final String _tmpFileSuffix;
        _tmpFileSuffix = _cursor.getString(_cursorIndexOfFileSuffix);
        _result.setFileSuffix(_tmpFileSuffix);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _result.setFileSize(_tmpFileSize);
        final long _tmpModifiedTimeMillis;
        _tmpModifiedTimeMillis = _cursor.getLong(_cursorIndexOfModifiedTimeMillis);
        _result.setModifiedTimeMillis(_tmpModifiedTimeMillis);
        final String _tmpThumbPath;
        _tmpThumbPath = _cursor.getString(_cursorIndexOfThumbPath);
        _result.setThumbPath(_tmpThumbPath);
        final boolean _tmpHasThumb;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHasThumb);
        _tmpHasThumb = _tmp != 0;
        _result.setHasThumb(_tmpHasThumb);
        final long _tmpMediaTime;
        _tmpMediaTime = _cursor.getLong(_cursorIndexOfMediaTime);
        _result.setMediaTime(_tmpMediaTime);
        final int _tmpHeight;
        _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
        _result.setHeight(_tmpHeight);
        final int _tmpWidth;
        _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
        _result.setWidth(_tmpWidth);
        final String _tmpMimeType;
        _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
        _result.setMimeType(_tmpMimeType);
        final String _tmpSourceName;
        _tmpSourceName = _cursor.getString(_cursorIndexOfSourceName);
        _result.setSourceName(_tmpSourceName);
        final int _tmpSourceType;
        _tmpSourceType = _cursor.getInt(_cursorIndexOfSourceType);
        _result.setSourceType(_tmpSourceType);
        final int _tmpSync;
        _tmpSync = _cursor.getInt(_cursorIndexOfSync);
        _result.setSync(_tmpSync);
        final int _tmpThumbUploaded;
        _tmpThumbUploaded = _cursor.getInt(_cursorIndexOfThumbUploaded);
        _result.setThumbUploaded(_tmpThumbUploaded);
        final int _tmpFileStatus;
        _tmpFileStatus = _cursor.getInt(_cursorIndexOfFileStatus);
        _result.setFileStatus(_tmpFileStatus);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _result.setUserId(_tmpUserId);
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
   * Reads only the sync column of one row. 0 comes back both when the row is missing and when its
   * sync is 0 or NULL, so callers cannot tell these cases apart from the result alone.
   */
  @Override
  public int getSyncStatus(final int id, final long userId) {
    // Selecting a single column skips the full row mapping; the value is read by position 0 below.
    final String _sql = "SELECT sync FROM file_index WHERE id = ? AND userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        // Returns whatever integer is stored, not just 0 or 1.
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

  /**
   * Returns all of the user's rows with sync 0. Rows whose sync is neither 0 nor 1 are returned by
   * neither this method nor getSyncedFileIndex.
   */
  @Override
  public List<FileIndex> getUnsyncFileIndex(final long userId) {
    // Compares sync with a literal 0. Only the userId is bound.
    final String _sql = "SELECT * FROM file_index WHERE sync = 0 AND userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "fileType");
      final int _cursorIndexOfFileSuffix = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSuffix");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfModifiedTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedTimeMillis");
      final int _cursorIndexOfThumbPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbPath");
      final int _cursorIndexOfHasThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "hasThumb");
      final int _cursorIndexOfMediaTime = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaTime");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mimeType");
      final int _cursorIndexOfSourceName = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceName");
      final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceType");
      final int _cursorIndexOfSync = CursorUtil.getColumnIndexOrThrow(_cursor, "sync");
      final int _cursorIndexOfThumbUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbUploaded");
      final int _cursorIndexOfFileStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "fileStatus");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      // The list holds every unsynced row at once; the overload that takes a limit below reads
      // them in batches.
      final List<FileIndex> _result = new ArrayList<FileIndex>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FileIndex _item;
        _item = new FileIndex();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpFileId;
        _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
        _item.setFileId(_tmpFileId);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.setFileName(_tmpFileName);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final int _tmpFileType;
        _tmpFileType = _cursor.getInt(_cursorIndexOfFileType);
        _item.setFileType(_tmpFileType);
        final String _tmpFileSuffix;
        _tmpFileSuffix = _cursor.getString(_cursorIndexOfFileSuffix);
        _item.setFileSuffix(_tmpFileSuffix);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.setFileSize(_tmpFileSize);
        final long _tmpModifiedTimeMillis;
        _tmpModifiedTimeMillis = _cursor.getLong(_cursorIndexOfModifiedTimeMillis);
        _item.setModifiedTimeMillis(_tmpModifiedTimeMillis);
        final String _tmpThumbPath;
        _tmpThumbPath = _cursor.getString(_cursorIndexOfThumbPath);
        _item.setThumbPath(_tmpThumbPath);
        final boolean _tmpHasThumb;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHasThumb);
        _tmpHasThumb = _tmp != 0;
        _item.setHasThumb(_tmpHasThumb);
        final long _tmpMediaTime;
        _tmpMediaTime = _cursor.getLong(_cursorIndexOfMediaTime);
        _item.setMediaTime(_tmpMediaTime);
        final int _tmpHeight;
        _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
        _item.setHeight(_tmpHeight);
        final int _tmpWidth;
        _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
        _item.setWidth(_tmpWidth);
        final String _tmpMimeType;
        _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
        _item.setMimeType(_tmpMimeType);
        final String _tmpSourceName;
        _tmpSourceName = _cursor.getString(_cursorIndexOfSourceName);
        _item.setSourceName(_tmpSourceName);
        final int _tmpSourceType;
        _tmpSourceType = _cursor.getInt(_cursorIndexOfSourceType);
        _item.setSourceType(_tmpSourceType);
        final int _tmpSync;
        _tmpSync = _cursor.getInt(_cursorIndexOfSync);
        _item.setSync(_tmpSync);
        final int _tmpThumbUploaded;
        _tmpThumbUploaded = _cursor.getInt(_cursorIndexOfThumbUploaded);
        _item.setThumbUploaded(_tmpThumbUploaded);
        final int _tmpFileStatus;
        _tmpFileStatus = _cursor.getInt(_cursorIndexOfFileStatus);
        _item.setFileStatus(_tmpFileStatus);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the user's rows whose fileSuffix is one of the given strings. For ["tmp", "log"] the
   * SQL is SELECT * FROM file_index WHERE fileSuffix in (?,?) AND userId = ?, with userId at index
   * 3. Rows whose fileSuffix is NULL are never returned.
   */
  @Override
  public List<FileIndex> getBlackFileIndices(final List<String> suffixArray, final long userId) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM file_index WHERE fileSuffix in (");
    // suffixArray must not be null. An empty list builds in (), which matches nothing.
    final int _inputSize = suffixArray.size();
    // One placeholder per suffix. The list length plus one must stay within SQLite's limit on
    // bound parameters.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND userId = ");
    _stringBuilder.append("?");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Suffixes are bound as given, with no case folding or trimming, so they must be stored and
    // passed in the same form. A null element binds NULL and matches no row.
    for (String _item : suffixArray) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // userId follows the last suffix at index n + 1.
    _argIndex = 1 + _inputSize;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "fileType");
      final int _cursorIndexOfFileSuffix = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSuffix");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfModifiedTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedTimeMillis");
      final int _cursorIndexOfThumbPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbPath");
      final int _cursorIndexOfHasThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "hasThumb");
      final int _cursorIndexOfMediaTime = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaTime");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mimeType");
      final int _cursorIndexOfSourceName = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceName");
      final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceType");
      final int _cursorIndexOfSync = CursorUtil.getColumnIndexOrThrow(_cursor, "sync");
      final int _cursorIndexOfThumbUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbUploaded");
      final int _cursorIndexOfFileStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "fileStatus");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      // The result order is SQLite's, not the order of suffixArray.
      final List<FileIndex> _result = new ArrayList<FileIndex>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FileIndex _item_1;
        _item_1 = new FileIndex();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item_1.setId(_tmpId);
        final long _tmpFileId;
        _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
        _item_1.setFileId(_tmpFileId);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item_1.setFileName(_tmpFileName);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item_1.setFilePath(_tmpFilePath);
        final int _tmpFileType;
        _tmpFileType = _cursor.getInt(_cursorIndexOfFileType);
        _item_1.setFileType(_tmpFileType);
        final String _tmpFileSuffix;
        _tmpFileSuffix = _cursor.getString(_cursorIndexOfFileSuffix);
        _item_1.setFileSuffix(_tmpFileSuffix);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item_1.setFileSize(_tmpFileSize);
        final long _tmpModifiedTimeMillis;
        _tmpModifiedTimeMillis = _cursor.getLong(_cursorIndexOfModifiedTimeMillis);
        _item_1.setModifiedTimeMillis(_tmpModifiedTimeMillis);
        final String _tmpThumbPath;
        _tmpThumbPath = _cursor.getString(_cursorIndexOfThumbPath);
        _item_1.setThumbPath(_tmpThumbPath);
        final boolean _tmpHasThumb;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHasThumb);
        _tmpHasThumb = _tmp != 0;
        _item_1.setHasThumb(_tmpHasThumb);
        final long _tmpMediaTime;
        _tmpMediaTime = _cursor.getLong(_cursorIndexOfMediaTime);
        _item_1.setMediaTime(_tmpMediaTime);
        final int _tmpHeight;
        _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
        _item_1.setHeight(_tmpHeight);
        final int _tmpWidth;
        _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
        _item_1.setWidth(_tmpWidth);
        final String _tmpMimeType;
        _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
        _item_1.setMimeType(_tmpMimeType);
        final String _tmpSourceName;
        _tmpSourceName = _cursor.getString(_cursorIndexOfSourceName);
        _item_1.setSourceName(_tmpSourceName);
        final int _tmpSourceType;
        _tmpSourceType = _cursor.getInt(_cursorIndexOfSourceType);
        _item_1.setSourceType(_tmpSourceType);
        final int _tmpSync;
        _tmpSync = _cursor.getInt(_cursorIndexOfSync);
        _item_1.setSync(_tmpSync);
        final int _tmpThumbUploaded;
        _tmpThumbUploaded = _cursor.getInt(_cursorIndexOfThumbUploaded);
        _item_1.setThumbUploaded(_tmpThumbUploaded);
        final int _tmpFileStatus;
        _tmpFileStatus = _cursor.getInt(_cursorIndexOfFileStatus);
        _item_1.setFileStatus(_tmpFileStatus);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item_1.setUserId(_tmpUserId);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns at most limit of the user's unsynced rows. The placeholder order is userId then limit,
   * the reverse of the parameters. Without ORDER BY, SQLite decides which rows fill the limit. For
   * 120 unsynced rows and limit 50, 50 come back.
   */
  @Override
  public List<FileIndex> getUnsyncFileIndex(final int limit, final long userId) {
    // LIMIT 0 returns no rows, and a negative LIMIT is treated by SQLite as no limit, so -1
    // returns every unsynced row.
    final String _sql = "SELECT * FROM file_index WHERE sync = 0 AND userId = ? LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    // The limit is bound second, after userId, matching the placeholder order in the SQL.
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "fileType");
      final int _cursorIndexOfFileSuffix = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSuffix");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfModifiedTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedTimeMillis");
      final int _cursorIndexOfThumbPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbPath");
      final int _cursorIndexOfHasThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "hasThumb");
      final int _cursorIndexOfMediaTime = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaTime");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mimeType");
      final int _cursorIndexOfSourceName = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceName");
      final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceType");
      final int _cursorIndexOfSync = CursorUtil.getColumnIndexOrThrow(_cursor, "sync");
      final int _cursorIndexOfThumbUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbUploaded");
      final int _cursorIndexOfFileStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "fileStatus");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      // The size comes from the cursor after LIMIT is applied, so it is at most limit.
      final List<FileIndex> _result = new ArrayList<FileIndex>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FileIndex _item;
        _item = new FileIndex();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpFileId;
        _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
        _item.setFileId(_tmpFileId);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.setFileName(_tmpFileName);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final int _tmpFileType;
        _tmpFileType = _cursor.getInt(_cursorIndexOfFileType);
        _item.setFileType(_tmpFileType);
        final String _tmpFileSuffix;
        _tmpFileSuffix = _cursor.getString(_cursorIndexOfFileSuffix);
        _item.setFileSuffix(_tmpFileSuffix);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.setFileSize(_tmpFileSize);
        final long _tmpModifiedTimeMillis;
        _tmpModifiedTimeMillis = _cursor.getLong(_cursorIndexOfModifiedTimeMillis);
        _item.setModifiedTimeMillis(_tmpModifiedTimeMillis);
        final String _tmpThumbPath;
        _tmpThumbPath = _cursor.getString(_cursorIndexOfThumbPath);
        _item.setThumbPath(_tmpThumbPath);
        final boolean _tmpHasThumb;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHasThumb);
        _tmpHasThumb = _tmp != 0;
        _item.setHasThumb(_tmpHasThumb);
        final long _tmpMediaTime;
        _tmpMediaTime = _cursor.getLong(_cursorIndexOfMediaTime);
        _item.setMediaTime(_tmpMediaTime);
        final int _tmpHeight;
        _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
        _item.setHeight(_tmpHeight);
        final int _tmpWidth;
        _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
        _item.setWidth(_tmpWidth);
        final String _tmpMimeType;
        _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
        _item.setMimeType(_tmpMimeType);
        final String _tmpSourceName;
        _tmpSourceName = _cursor.getString(_cursorIndexOfSourceName);
        _item.setSourceName(_tmpSourceName);
        final int _tmpSourceType;
        _tmpSourceType = _cursor.getInt(_cursorIndexOfSourceType);
        _item.setSourceType(_tmpSourceType);
        final int _tmpSync;
        _tmpSync = _cursor.getInt(_cursorIndexOfSync);
        _item.setSync(_tmpSync);
        final int _tmpThumbUploaded;
        _tmpThumbUploaded = _cursor.getInt(_cursorIndexOfThumbUploaded);
        _item.setThumbUploaded(_tmpThumbUploaded);
        final int _tmpFileStatus;
        _tmpFileStatus = _cursor.getInt(_cursorIndexOfFileStatus);
        _item.setFileStatus(_tmpFileStatus);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns all of the user's rows with sync 1, the set deleteAllUploadedFileIndex would remove.
   */
  @Override
  public List<FileIndex> getSyncedFileIndex(final long userId) {
    // Only the value 1 counts as synced; other non-zero sync values are excluded.
    final String _sql = "SELECT * FROM file_index WHERE sync = 1 AND userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "fileType");
      final int _cursorIndexOfFileSuffix = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSuffix");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfModifiedTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedTimeMillis");
      final int _cursorIndexOfThumbPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbPath");
      final int _cursorIndexOfHasThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "hasThumb");
      final int _cursorIndexOfMediaTime = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaTime");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mimeType");
      final int _cursorIndexOfSourceName = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceName");
      final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceType");
      final int _cursorIndexOfSync = CursorUtil.getColumnIndexOrThrow(_cursor, "sync");
      final int _cursorIndexOfThumbUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbUploaded");
      final int _cursorIndexOfFileStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "fileStatus");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final List<FileIndex> _result = new ArrayList<FileIndex>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FileIndex _item;
        _item = new FileIndex();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpFileId;
        _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
        _item.setFileId(_tmpFileId);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.setFileName(_tmpFileName);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final int _tmpFileType;
        _tmpFileType = _cursor.getInt(_cursorIndexOfFileType);
        _item.setFileType(_tmpFileType);
        final String _tmpFileSuffix;
        _tmpFileSuffix = _cursor.getString(_cursorIndexOfFileSuffix);
        _item.setFileSuffix(_tmpFileSuffix);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.setFileSize(_tmpFileSize);
        final long _tmpModifiedTimeMillis;
        _tmpModifiedTimeMillis = _cursor.getLong(_cursorIndexOfModifiedTimeMillis);
        _item.setModifiedTimeMillis(_tmpModifiedTimeMillis);
        final String _tmpThumbPath;
        _tmpThumbPath = _cursor.getString(_cursorIndexOfThumbPath);
        _item.setThumbPath(_tmpThumbPath);
        final boolean _tmpHasThumb;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHasThumb);
        _tmpHasThumb = _tmp != 0;
        _item.setHasThumb(_tmpHasThumb);
        final long _tmpMediaTime;
        _tmpMediaTime = _cursor.getLong(_cursorIndexOfMediaTime);
        _item.setMediaTime(_tmpMediaTime);
        final int _tmpHeight;
        _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
        _item.setHeight(_tmpHeight);
        final int _tmpWidth;
        _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
        _item.setWidth(_tmpWidth);
        final String _tmpMimeType;
        _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
        _item.setMimeType(_tmpMimeType);
        final String _tmpSourceName;
        _tmpSourceName = _cursor.getString(_cursorIndexOfSourceName);
        _item.setSourceName(_tmpSourceName);
        final int _tmpSourceType;
        _tmpSourceType = _cursor.getInt(_cursorIndexOfSourceType);
        _item.setSourceType(_tmpSourceType);
        final int _tmpSync;
        _tmpSync = _cursor.getInt(_cursorIndexOfSync);
        _item.setSync(_tmpSync);
        final int _tmpThumbUploaded;
        _tmpThumbUploaded = _cursor.getInt(_cursorIndexOfThumbUploaded);
        _item.setThumbUploaded(_tmpThumbUploaded);
        final int _tmpFileStatus;
        _tmpFileStatus = _cursor.getInt(_cursorIndexOfFileStatus);
        _item.setFileStatus(_tmpFileStatus);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the user's row at this path only if it is already synced. A row with the same path but
   * sync 0 gives null, exactly like a missing path.
   */
  @Override
  public FileIndex getSyncedFileIndex(final String path, final long userId) {
    final String _sql = "SELECT * FROM file_index WHERE sync = 1 AND filePath = ? AND userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // As in getByFilePath, a null path binds NULL and can never match.
    if (path == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, path);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "fileType");
      final int _cursorIndexOfFileSuffix = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSuffix");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfModifiedTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedTimeMillis");
      final int _cursorIndexOfThumbPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbPath");
      final int _cursorIndexOfHasThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "hasThumb");
      final int _cursorIndexOfMediaTime = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaTime");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mimeType");
      final int _cursorIndexOfSourceName = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceName");
      final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceType");
      final int _cursorIndexOfSync = CursorUtil.getColumnIndexOrThrow(_cursor, "sync");
      final int _cursorIndexOfThumbUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbUploaded");
      final int _cursorIndexOfFileStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "fileStatus");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final FileIndex _result;
      // The first synced match is returned; if several synced rows share the path, SQLite's row
      // order decides which one.
      if(_cursor.moveToFirst()) {
        _result = new FileIndex();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpFileId;
        _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
        _result.setFileId(_tmpFileId);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _result.setFileName(_tmpFileName);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _result.setFilePath(_tmpFilePath);
        final int _tmpFileType;
        _tmpFileType = _cursor.getInt(_cursorIndexOfFileType);
        _result.setFileType(_tmpFileType);
        final String _tmpFileSuffix;
        _tmpFileSuffix = _cursor.getString(_cursorIndexOfFileSuffix);
        _result.setFileSuffix(_tmpFileSuffix);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _result.setFileSize(_tmpFileSize);
        final long _tmpModifiedTimeMillis;
        _tmpModifiedTimeMillis = _cursor.getLong(_cursorIndexOfModifiedTimeMillis);
        _result.setModifiedTimeMillis(_tmpModifiedTimeMillis);
        final String _tmpThumbPath;
        _tmpThumbPath = _cursor.getString(_cursorIndexOfThumbPath);
        _result.setThumbPath(_tmpThumbPath);
        final boolean _tmpHasThumb;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHasThumb);
        _tmpHasThumb = _tmp != 0;
        _result.setHasThumb(_tmpHasThumb);
        final long _tmpMediaTime;
        _tmpMediaTime = _cursor.getLong(_cursorIndexOfMediaTime);
        _result.setMediaTime(_tmpMediaTime);
        final int _tmpHeight;
        _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
        _result.setHeight(_tmpHeight);
        final int _tmpWidth;
        _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
        _result.setWidth(_tmpWidth);
        final String _tmpMimeType;
        _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
        _result.setMimeType(_tmpMimeType);
        final String _tmpSourceName;
        _tmpSourceName = _cursor.getString(_cursorIndexOfSourceName);
        _result.setSourceName(_tmpSourceName);
        final int _tmpSourceType;
        _tmpSourceType = _cursor.getInt(_cursorIndexOfSourceType);
        _result.setSourceType(_tmpSourceType);
        final int _tmpSync;
        _tmpSync = _cursor.getInt(_cursorIndexOfSync);
        _result.setSync(_tmpSync);
        final int _tmpThumbUploaded;
        _tmpThumbUploaded = _cursor.getInt(_cursorIndexOfThumbUploaded);
        _result.setThumbUploaded(_tmpThumbUploaded);
        final int _tmpFileStatus;
        _tmpFileStatus = _cursor.getInt(_cursorIndexOfFileStatus);
        _result.setFileStatus(_tmpFileStatus);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _result.setUserId(_tmpUserId);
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
   * Counts the user's rows with sync 0 and fileStatus 1, a subset of getUnsyncCount. With 10
   * unsynced rows of which 4 have fileStatus 1, this returns 4 and getUnsyncCount returns 10.
   */
  @Override
  public int getUnsyncAddCount(final long userId) {
    // fileStatus 1 is fixed in the SQL. getUnsyncFileIndexByStatus called with 1 lists the same
    // rows this counts.
    final String _sql = "SELECT COUNT(*) FROM file_index WHERE sync = 0 AND fileStatus = 1 AND userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        // COUNT(*) always has one row, so this branch is the normal path.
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

  /**
   * Counts the user's rows with sync 0, the same rows the one-argument getUnsyncFileIndex returns.
   */
  @Override
  public int getUnsyncCount(final long userId) {
    final String _sql = "SELECT COUNT(*) FROM file_index WHERE sync = 0 AND userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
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

  /**
   * Counts the user's rows with sync 1. Added to getUnsyncCount, it equals getCount only when
   * every row's sync is 0 or 1.
   */
  @Override
  public int getSyncedCount(final long userId) {
    final String _sql = "SELECT COUNT(*) FROM file_index WHERE sync = 1 AND userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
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

  /**
   * Returns the user's unsynced rows with the given fileStatus. Passing 1 returns the rows
   * getUnsyncAddCount counts. A status that no row has yields an empty list.
   */
  @Override
  public List<FileIndex> getUnsyncFileIndexByStatus(final int fileStatus, final long userId) {
    final String _sql = "SELECT * FROM file_index WHERE sync = 0 AND fileStatus = ? AND userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // fileStatus takes position 1 and userId position 2, the same order as the parameters.
    _statement.bindLong(_argIndex, fileStatus);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "fileType");
      final int _cursorIndexOfFileSuffix = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSuffix");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfModifiedTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedTimeMillis");
      final int _cursorIndexOfThumbPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbPath");
      final int _cursorIndexOfHasThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "hasThumb");
      final int _cursorIndexOfMediaTime = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaTime");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mimeType");
      final int _cursorIndexOfSourceName = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceName");
      final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceType");
      final int _cursorIndexOfSync = CursorUtil.getColumnIndexOrThrow(_cursor, "sync");
      final int _cursorIndexOfThumbUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbUploaded");
      final int _cursorIndexOfFileStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "fileStatus");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final List<FileIndex> _result = new ArrayList<FileIndex>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FileIndex _item;
        _item = new FileIndex();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpFileId;
        _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
        _item.setFileId(_tmpFileId);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.setFileName(_tmpFileName);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final int _tmpFileType;
        _tmpFileType = _cursor.getInt(_cursorIndexOfFileType);
        _item.setFileType(_tmpFileType);
        final String _tmpFileSuffix;
        _tmpFileSuffix = _cursor.getString(_cursorIndexOfFileSuffix);
        _item.setFileSuffix(_tmpFileSuffix);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.setFileSize(_tmpFileSize);
        final long _tmpModifiedTimeMillis;
        _tmpModifiedTimeMillis = _cursor.getLong(_cursorIndexOfModifiedTimeMillis);
        _item.setModifiedTimeMillis(_tmpModifiedTimeMillis);
        final String _tmpThumbPath;
        _tmpThumbPath = _cursor.getString(_cursorIndexOfThumbPath);
        _item.setThumbPath(_tmpThumbPath);
        final boolean _tmpHasThumb;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHasThumb);
        _tmpHasThumb = _tmp != 0;
        _item.setHasThumb(_tmpHasThumb);
        final long _tmpMediaTime;
        _tmpMediaTime = _cursor.getLong(_cursorIndexOfMediaTime);
        _item.setMediaTime(_tmpMediaTime);
        final int _tmpHeight;
        _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
        _item.setHeight(_tmpHeight);
        final int _tmpWidth;
        _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
        _item.setWidth(_tmpWidth);
        final String _tmpMimeType;
        _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
        _item.setMimeType(_tmpMimeType);
        final String _tmpSourceName;
        _tmpSourceName = _cursor.getString(_cursorIndexOfSourceName);
        _item.setSourceName(_tmpSourceName);
        final int _tmpSourceType;
        _tmpSourceType = _cursor.getInt(_cursorIndexOfSourceType);
        _item.setSourceType(_tmpSourceType);
        final int _tmpSync;
        _tmpSync = _cursor.getInt(_cursorIndexOfSync);
        _item.setSync(_tmpSync);
        final int _tmpThumbUploaded;
        _tmpThumbUploaded = _cursor.getInt(_cursorIndexOfThumbUploaded);
        _item.setThumbUploaded(_tmpThumbUploaded);
        final int _tmpFileStatus;
        _tmpFileStatus = _cursor.getInt(_cursorIndexOfFileStatus);
        _item.setFileStatus(_tmpFileStatus);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns rows that meet all three flag conditions: synced (sync 1), marked as having a
   * thumbnail (hasThumb 1) and thumbUploaded 0. Setting thumbUploaded to any non-zero value with
   * either updateThumbUploadStatus takes a row out of this set.
   */
  @Override
  public List<FileIndex> getFileIndicesUnuploadThumb(final long userId) {
    // hasThumb = 1 relies on the adapters storing true as exactly 1.
    final String _sql = "SELECT * FROM file_index WHERE thumbUploaded = 0 AND sync = 1 AND hasThumb = 1 AND userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "fileType");
      final int _cursorIndexOfFileSuffix = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSuffix");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfModifiedTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedTimeMillis");
      final int _cursorIndexOfThumbPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbPath");
      final int _cursorIndexOfHasThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "hasThumb");
      final int _cursorIndexOfMediaTime = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaTime");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mimeType");
      final int _cursorIndexOfSourceName = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceName");
      final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceType");
      final int _cursorIndexOfSync = CursorUtil.getColumnIndexOrThrow(_cursor, "sync");
      final int _cursorIndexOfThumbUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbUploaded");
      final int _cursorIndexOfFileStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "fileStatus");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      // Sync must already be 1 for a row to appear here, so rows still waiting to sync never show
      // up in this list.
      final List<FileIndex> _result = new ArrayList<FileIndex>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FileIndex _item;
        _item = new FileIndex();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpFileId;
        _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
        _item.setFileId(_tmpFileId);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.setFileName(_tmpFileName);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final int _tmpFileType;
        _tmpFileType = _cursor.getInt(_cursorIndexOfFileType);
        _item.setFileType(_tmpFileType);
        final String _tmpFileSuffix;
        _tmpFileSuffix = _cursor.getString(_cursorIndexOfFileSuffix);
        _item.setFileSuffix(_tmpFileSuffix);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.setFileSize(_tmpFileSize);
        final long _tmpModifiedTimeMillis;
        _tmpModifiedTimeMillis = _cursor.getLong(_cursorIndexOfModifiedTimeMillis);
        _item.setModifiedTimeMillis(_tmpModifiedTimeMillis);
        final String _tmpThumbPath;
        _tmpThumbPath = _cursor.getString(_cursorIndexOfThumbPath);
        _item.setThumbPath(_tmpThumbPath);
        final boolean _tmpHasThumb;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHasThumb);
        _tmpHasThumb = _tmp != 0;
        _item.setHasThumb(_tmpHasThumb);
        final long _tmpMediaTime;
        _tmpMediaTime = _cursor.getLong(_cursorIndexOfMediaTime);
        _item.setMediaTime(_tmpMediaTime);
        final int _tmpHeight;
        _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
        _item.setHeight(_tmpHeight);
        final int _tmpWidth;
        _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
        _item.setWidth(_tmpWidth);
        final String _tmpMimeType;
        _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
        _item.setMimeType(_tmpMimeType);
        final String _tmpSourceName;
        _tmpSourceName = _cursor.getString(_cursorIndexOfSourceName);
        _item.setSourceName(_tmpSourceName);
        final int _tmpSourceType;
        _tmpSourceType = _cursor.getInt(_cursorIndexOfSourceType);
        _item.setSourceType(_tmpSourceType);
        final int _tmpSync;
        _tmpSync = _cursor.getInt(_cursorIndexOfSync);
        _item.setSync(_tmpSync);
        final int _tmpThumbUploaded;
        _tmpThumbUploaded = _cursor.getInt(_cursorIndexOfThumbUploaded);
        _item.setThumbUploaded(_tmpThumbUploaded);
        final int _tmpFileStatus;
        _tmpFileStatus = _cursor.getInt(_cursorIndexOfFileStatus);
        _item.setFileStatus(_tmpFileStatus);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads only thumbUploaded for one row. As with getSyncStatus, 0 is returned both for a missing
   * row and for a stored 0 or NULL.
   */
  @Override
  public int getThumbUploadStatus(final int id, final long userId) {
    // The id is an int parameter, bound as a long at position 1.
    final String _sql = "SELECT thumbUploaded FROM file_index WHERE id = ? AND userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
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

  /**
   * Sets sync on every listed row of the user in one statement. The SQL is built and compiled on
   * each call because the placeholder count follows the array length. For ids {3, 7} the text is
   * UPDATE file_index SET sync = ? WHERE id IN (?,?) AND userId = ?.
   */
  @Override
  public void updateSyncStatus(final int[] ids, final int sync, final long userId) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("UPDATE file_index SET sync = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" WHERE id IN (");
    // ids must not be null. An empty array builds IN (), so nothing is updated, but a transaction
    // still opens and commits.
    final int _inputSize = ids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND userId = ");
    _stringBuilder.append("?");
    final String _sql = _stringBuilder.toString();
    // A new compiled statement for this call only. It is not one of the shared statements, because
    // its text varies with the array length.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // The value to set takes position 1, so the ids start at 2.
    _stmt.bindLong(_argIndex, sync);
    _argIndex = 2;
    // Ids fill positions 2 to n + 1 in array order. Duplicates just match the same row twice
    // inside one IN list.
    for (int _item : ids) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    // userId goes after the last id at index n + 2. For ids {3, 7} that is index 4.
    _argIndex = 2 + _inputSize;
    _stmt.bindLong(_argIndex, userId);
    __db.beginTransaction();
    try {
      // The updated-row count is ignored. Ids with no row for this user are skipped silently.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Long-id counterpart of the array sync update, setting thumbUploaded instead. For ids {10, 11,
   * 12} the SQL has three id placeholders, thumbUploaded at position 1 and userId at position 5.
   */
  @Override
  public void updateThumbUploadStatus(final long[] ids, final int thumbUploaded,
      final long userId) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("UPDATE file_index SET thumbUploaded = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" WHERE id IN (");
    // ids must not be null, and an empty array updates nothing while still committing an empty
    // transaction.
    final int _inputSize = ids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND userId = ");
    _stringBuilder.append("?");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // The value is bound once at position 1 and applies to every listed id.
    _stmt.bindLong(_argIndex, thumbUploaded);
    _argIndex = 2;
    // The long ids are bound in array order from position 2.
    for (long _item : ids) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    // userId takes the final position, two more than the array length.
    _argIndex = 2 + _inputSize;
    _stmt.bindLong(_argIndex, userId);
    __db.beginTransaction();
    try {
      // Runs as one UPDATE inside the transaction, so either all listed rows change or, if it
      // throws, none do.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
