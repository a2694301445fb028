/*
 * Reads and writes FileIndex rows in the SQLite table file_index through Room, and apart from
 * whole-entity writes and deleteAll, each query filters on the userId column so one table can hold
 * rows for several users. The constructor builds the adapters and reusable statements once against
 * the given RoomDatabase, and the methods then share them. Write methods bind their arguments,
 * execute inside their own transaction and commit only if execution returns normally. Read methods
 * bind arguments to a pooled RoomSQLiteQuery, walk the cursor and copy each of the twenty columns
 * into a new FileIndex. Every method first asserts it is not inside a suspending transaction, and
 * each cursor and pooled statement is closed or released in a finally block.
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

import app.taskdb.model.FileIndex;

import java.util.ArrayList;
import java.util.List;

/**
 * State is the database plus final adapters and shared statements, all created in the constructor
 * and reused by every call on this instance; the only statements made per call are the
 * variable-length IN queries, whose text depends on the size of the argument passed in.
 */
public final class FileIndexDaoImpl implements FileIndexDao {
  /**
   * Database that every adapter, shared statement and query runs against; it also supplies the
   * transaction calls and the suspending-transaction check that each method makes before touching
   * the table.
   */
  private final RoomDatabase __db;

  /**
   * Writes whole FileIndex objects with INSERT OR REPLACE; insertEntity and the list insert both
   * go through it, so a single object and a list are stored with identical column rules.
   */
  private final EntityInsertionAdapter<FileIndex> __insertionAdapterOfFileIndex;

  /**
   * Deletes rows by primary key id taken from each FileIndex; the other fields of the object,
   * userId included, play no part in which row goes.
   */
  private final EntityDeletionOrUpdateAdapter<FileIndex> __deletionAdapterOfFileIndex;

  /**
   * Rewrites all twenty columns of the row whose id matches the given FileIndex; updateEntity and
   * the list update both use it.
   */
  private final EntityDeletionOrUpdateAdapter<FileIndex> __updateAdapterOfFileIndex;

  private final SharedSQLiteStatement __preparedStmtOfUpdateSync;

  private final SharedSQLiteStatement __preparedStmtOfUpdateThumbUploaded;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByIdAndUser;

  /**
   * Reusable DELETE that removes every row of one userId; deleteByUserId acquires it, binds the
   * user and releases it again after the transaction ends.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByUser;

  /**
   * Reusable DELETE with no WHERE clause, so deleteAll empties the table for all users at once.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByFileId;

  /**
   * Reusable DELETE for the rows of one user whose sync column equals 1; deleteSynced binds only
   * the userId.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteSynced;

  /**
   * Only stores the database and builds the adapters and statement holders; each SQL text is
   * handed over through createQuery when a statement is first acquired, so no statement is
   * compiled while the constructor runs.
   */
  public FileIndexDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFileIndex = new EntityInsertionAdapter<FileIndex>(__db) {
      @Override
      public String createQuery() {
        // Column order here fixes the parameter positions used by bind below: id is 1, fileId 2
        // and so on up to userId at 20. nullif(?, 0) turns an id of 0 into NULL, so an object
        // never given an id is written with a NULL key, which SQLite replaces with a new rowid
        // when id is an integer primary key. Any other id is written as is, and OR REPLACE deletes
        // an existing row that clashes on id or another unique constraint before the new row goes
        // in.
        return "INSERT OR REPLACE INTO `file_index` (`id`,`fileId`,`fileName`,`filePath`,`fileType`,`fileSuffix`,`fileSize`,`modifiedTimeMillis`,`thumbPath`,`hasThumb`,`mediaTime`,`height`,`width`,`mimeType`,`sourceName`,`sourceType`,`sync`,`thumbUploaded`,`fileStatus`,`userId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FileIndex value) {
        // The raw id is bound; the SQL, not this code, turns 0 into NULL, so a FileIndex with id 0
        // is treated as a new row and id 5 overwrites row 5.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getFileId());
        // Nullable string fields are bound as SQL NULL instead of being passed to bindString,
        // which rejects null; the read methods return such a column as a null String again.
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
        // Primitive fields such as fileType, fileSize and the timestamps go straight to bindLong,
        // ints widening to long without change, so they can never be NULL in the table from this
        // path.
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
        // hasThumb is stored as an integer: true becomes 1 and false 0, the exact value that
        // findPendingThumbs tests with hasThumb = 1.
        final int _tmp = value.isHasThumb() ? 1 : 0;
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
        // sourceType, sync, thumbUploaded and fileStatus are plain ints written as the object
        // holds them; no range is checked here, so a sync of 2 would be stored and then match
        // neither findSynced nor findUnsynced.
        stmt.bindLong(16, value.getSourceType());
        stmt.bindLong(17, value.getSync());
        stmt.bindLong(18, value.getThumbUploaded());
        stmt.bindLong(19, value.getFileStatus());
        stmt.bindLong(20, value.getUserId());
      }
    };
    // Entity-based delete binds only the id, so a FileIndex whose id matches a row of another user
    // still deletes that row.
    this.__deletionAdapterOfFileIndex = new EntityDeletionOrUpdateAdapter<FileIndex>(__db) {
      @Override
      public String createQuery() {
        // The single parameter is the entity's id; an object with id 0 matches nothing unless a
        // row was actually stored with id 0.
        return "DELETE FROM `file_index` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FileIndex value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // Entity-based update: all twenty columns are bound from the object, followed by its id once
    // more for the WHERE clause, giving twenty-one parameters per row.
    this.__updateAdapterOfFileIndex = new EntityDeletionOrUpdateAdapter<FileIndex>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR REPLACE resolves a uniqueness clash caused by the new values by deleting the
        // other clashing row instead of failing; when no row has the given id nothing changes and
        // no row is inserted.
        return "UPDATE OR REPLACE `file_index` SET `id` = ?,`fileId` = ?,`fileName` = ?,`filePath` = ?,`fileType` = ?,`fileSuffix` = ?,`fileSize` = ?,`modifiedTimeMillis` = ?,`thumbPath` = ?,`hasThumb` = ?,`mediaTime` = ?,`height` = ?,`width` = ?,`mimeType` = ?,`sourceName` = ?,`sourceType` = ?,`sync` = ?,`thumbUploaded` = ?,`fileStatus` = ?,`userId` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FileIndex value) {
        // Binding id into SET as well as WHERE writes the same value back, so the key never moves;
        // positions 1 to 20 mirror the insert adapter's order.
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
        // Same 1/0 encoding as on insert, so an updated row stays visible to the hasThumb = 1
        // filter exactly when the object's flag is true.
        final int _tmp = value.isHasThumb() ? 1 : 0;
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
        // Position 21 is the WHERE id; an object with id 42 rewrites only the row whose id is 42,
        // whatever userId either of them holds.
        stmt.bindLong(21, value.getId());
      }
    };
    this.__preparedStmtOfUpdateSync = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE file_index SET sync = ? WHERE id = ? AND userId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateThumbUploaded = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE file_index SET thumbUploaded = ? WHERE id = ? AND userId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByIdAndUser = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM file_index WHERE id = ? AND userId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByUser = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM file_index WHERE userId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM file_index";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByFileId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM file_index WHERE fileId = -1 AND userId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteSynced = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM file_index WHERE sync = 1 AND userId = ?";
        return _query;
      }
    };
  }

  /**
   * Writes one FileIndex inside its own transaction; if the insert throws,
   * setTransactionSuccessful is skipped, endTransaction rolls the write back and the exception
   * reaches the caller.
   */
  @Override
  public void insertEntity(final FileIndex fileIndex) {
    // Room's guard against blocking access from a coroutine context inherited from a suspending
    // transaction; it throws an IllegalStateException instead of running the statement on the
    // wrong connection.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The insertion adapter acquires its shared statement, binds the entity, executes it and
      // releases the statement for the next call; the new row id it produces is not returned.
      __insertionAdapterOfFileIndex.insert(fileIndex);
      // Marks the transaction for commit; reached only when the insert returned normally.
      __db.setTransactionSuccessful();
    } finally {
      // Runs whether or not the insert succeeded; without the success mark it rolls the
      // transaction back.
      __db.endTransaction();
    }
  }

  /**
   * Rewrites the row whose id equals fileIndex's id with every field of the object; userId is
   * written from the object rather than checked, and an id with no row leaves the table unchanged.
   */
  @Override
  public void updateEntity(final FileIndex fileIndex) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the update for this one entity and returns the affected-row count, which is
      // dropped, so callers cannot tell whether a row matched.
      __updateAdapterOfFileIndex.handle(fileIndex);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts the whole list in one transaction, so either every element is written or, if any
   * insert throws, none are. Two elements with the same nonzero id both pass through OR REPLACE,
   * leaving the later one's values; elements with id 0 each get a new row.
   */
  @Override
  public void insert(final List<? extends FileIndex> fileIndices) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Inserting an Iterable acquires the statement once and rebinds and executes it for each
      // element in list order before releasing it.
      __insertionAdapterOfFileIndex.insert(fileIndices);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes each element by id within one transaction; ids with no row are skipped without error,
   * and an empty list opens and commits a transaction that changes nothing.
   */
  @Override
  public void delete(final List<? extends FileIndex> fileIndices) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the delete once per element and sums the affected rows; the total is
      // discarded here.
      __deletionAdapterOfFileIndex.handleMultiple(fileIndices);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Applies the update adapter to each element within one transaction, so a failure on any element
   * also rolls back the elements already updated.
   */
  @Override
  public void update(final List<? extends FileIndex> fileIndices) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Elements are applied in list order, so if two carry the same id the later element's values
      // are the ones left in the row.
      __updateAdapterOfFileIndex.handleMultiple(fileIndices);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Sets thumbUploaded to the given value for rows whose id column, not fileId, appears in fileIds
   * and whose userId matches. The SQL depends on the array length, so it is assembled and compiled
   * on every call instead of using a shared statement.
   */
  @Override
  public void updateThumbUploaded(final long[] fileIds, final int uploaded, final long userId) {
    __db.assertNotSuspendingTransaction();
    // Builds the statement text; for fileIds {7, 9} it reads UPDATE file_index SET thumbUploaded =
    // ? WHERE id IN (?,?) AND userId = ?.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("UPDATE file_index SET thumbUploaded = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" WHERE id IN (");
    final int _inputSize = fileIds.length;
    // Appends one placeholder per element, comma separated; an empty array appends none, giving IN
    // (), which SQLite treats as matching nothing, so zero rows change. SQLite caps how many
    // parameters one statement may hold, so a very large array makes compilation throw.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND userId = ");
    _stringBuilder.append("?");
    final String _sql = _stringBuilder.toString();
    // compileStatement prepares a new statement for this exact text; it is neither one of the
    // shared statements nor taken from Room's query pool.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // Parameter 1 is the new value; the ids then take positions 2 through fileIds.length + 1 in
    // array order.
    _stmt.bindLong(_argIndex, uploaded);
    _argIndex = 2;
    for (long _item : fileIds) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    // userId lands after the last id: with two ids it is parameter 4, matching the final
    // placeholder appended above.
    _argIndex = 2 + _inputSize;
    _stmt.bindLong(_argIndex, userId);
    // Compilation and binding happen before the transaction opens; only execution is inside it,
    // and the single UPDATE changes all matched rows together or none.
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns how many rows changed; the count is dropped, so unknown ids or
      // another user's ids pass silently.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes every row of one user in a single statement; rows of other users stay, and a userId
   * with no rows deletes nothing without error.
   */
  @Override
  public void deleteByUserId(final long userId) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement when it is free and builds a separate one
    // when another call still holds it, so two overlapping calls never bind into the same
    // statement.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUser.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, userId);
    __db.beginTransaction();
    try {
      // Runs the bound DELETE; how many rows it removed is not returned to the caller.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction and inside finally, so the shared statement becomes reusable
      // even when the delete throws.
      __preparedStmtOfDeleteByUser.release(_stmt);
    }
  }

  /**
   * Deletes all rows regardless of userId, inside a transaction like the other writes, so a
   * failure leaves the table as it was.
   */
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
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
   * Deletes this user's rows whose sync equals 1, the same set findSynced returns and countSynced
   * counts.
   */
  @Override
  public void deleteSynced(final long userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSynced.acquire();
    int _argIndex = 1;
    // Binds userId into the only placeholder; the sync = 1 condition is fixed in the SQL text.
    _stmt.bindLong(_argIndex, userId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteSynced.release(_stmt);
    }
  }

  /**
   * Returns at most limit rows of this user with sync equal to 0, in no guaranteed order because
   * the query has no ORDER BY; it uses the filter of countUnsynced with a cap added.
   */
  @Override
  public List<FileIndex> findUnsynced(final int limit, final long userId) {
    // LIMIT is bound as a parameter: 0 gives an empty list and a negative value removes the cap in
    // SQLite, so -1 returns every unsynced row of the user.
    final String _sql = "SELECT * FROM file_index WHERE sync = 0 AND userId = ? LIMIT ?";
    // Takes a query object from Room's pool sized for two parameters; it must go back to the pool
    // once the cursor is done, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // userId fills the first placeholder and limit the second, in the order they appear in the SQL
    // text.
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    // Runs the query without copying the cursor into memory and without a cancellation signal; the
    // cursor stays open until the finally block closes it.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once before the loop; a column missing from the
      // result throws, which shows a table that no longer matches this mapping.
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
      // The list is sized from the row count up front; an empty result yields an empty list, never
      // null.
      final List<FileIndex> _result = new ArrayList<FileIndex>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FileIndex _item;
        _item = new FileIndex();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpFileId;
        _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
        _item.setFileId(_tmpFileId);
        final String _tmpFileName;
        // String columns come back as null when the stored value is NULL, mirroring the null
        // bindings on write; numeric columns are read with getLong or getInt without any null
        // check.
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
        // Reverses the 1/0 encoding of the adapters; any nonzero stored value reads as true.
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
      // The cursor and the pooled query are freed even when mapping throws; once released, the
      // query object may be handed to another caller, so it is not touched again.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Lists every row of this user whose fileId is exactly -1, with no limit and no ordering; the -1
   * is written into the SQL, so only userId is bound.
   */
  @Override
  public List<FileIndex> findLocalOnly(final long userId) {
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
      while (_cursor.moveToNext()) {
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
   * Lists all of this user's rows with sync equal to 1; a row holding any sync value other than 0
   * or 1 falls into neither this query nor findUnsynced.
   */
  @Override
  public List<FileIndex> findSynced(final long userId) {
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
      while (_cursor.moveToNext()) {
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
   * A row qualifies only when all four tests hold: thumbUploaded is 0, sync is 1, hasThumb is 1
   * (true as the adapters write it) and userId matches. A row with sync 0 is left out even if it
   * has a thumbnail, and calling updateThumbUploaded with a nonzero value takes rows out of this
   * result.
   */
  @Override
  public List<FileIndex> findPendingThumbs(final long userId) {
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
      final List<FileIndex> _result = new ArrayList<FileIndex>(_cursor.getCount());
      while (_cursor.moveToNext()) {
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
   * Looks up one row by primary key id, but only within the given user: a matching id that belongs
   * to another userId yields null.
   */
  @Override
  public FileIndex findById(final long id, final long userId) {
    // Two parameters, id first and then userId, in the order of the WHERE clause.
    final String _sql = "SELECT * FROM file_index WHERE id = ? AND userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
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
      // The result is final and assigned in exactly one branch, so the method returns either a
      // filled FileIndex or null, never a partly filled object.
      final FileIndex _result;
      // moveToFirst is false on an empty result, which picks the null branch; with a row present
      // the fields are copied just as in the list queries.
      if (_cursor.moveToFirst()) {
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
   * Returns the first row of this user whose fileId equals the argument, or null. Nothing here
   * limits the table to one match, and without ORDER BY which row comes first is up to SQLite;
   * passing -1 returns one of the rows findLocalOnly would list.
   */
  @Override
  public FileIndex findByFileId(final long fileId, final long userId) {
    final String _sql = "SELECT * FROM file_index WHERE fileId = ? AND userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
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
      if (_cursor.moveToFirst()) {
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
   * Looks up one row by exact filePath within this user, returning the first match or null; as
   * with findByFileId, several matching rows are possible and only one comes back.
   */
  @Override
  public FileIndex findByFilePath(final String filePath, final long userId) {
    final String _sql = "SELECT * FROM file_index WHERE filePath = ? AND userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null path is bound as NULL, and filePath = NULL is never true in SQL, so a null argument
    // always yields null, even when rows with a NULL filePath exist.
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
      if (_cursor.moveToFirst()) {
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
   * Returns this user's rows whose fileSuffix equals any element of suffixes; the text is built
   * per call because the number of placeholders follows the list size.
   */
  @Override
  public List<FileIndex> findBySuffixes(final List<String> suffixes, final long userId) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM file_index WHERE fileSuffix in (");
    final int _inputSize = suffixes.size();
    // For suffixes [jpg, png] this yields SELECT * FROM file_index WHERE fileSuffix in (?,?) AND
    // userId = ?; an empty list gives in (), which matches no row, so an empty list is returned.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND userId = ");
    _stringBuilder.append("?");
    final String _sql = _stringBuilder.toString();
    // The pooled query is sized for every suffix plus one slot for userId, 3 in the two-suffix
    // example; binding beyond that count would fail.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize + 1);
    int _argIndex = 1;
    for (String _item : suffixes) {
      // A null element is bound as NULL, which IN never matches, so it adds no rows; repeated
      // suffixes do not repeat rows because IN only tests membership.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Moves the index past the suffix slots so userId always takes the final placeholder, position
    // suffixes.size() + 1.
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
      // Rows come back in SQLite's order, not grouped or ordered by the list of suffixes.
      final List<FileIndex> _result = new ArrayList<FileIndex>(_cursor.getCount());
      while (_cursor.moveToNext()) {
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
   * Same shape as findBySuffixes but matches the id column against a list of Integer values; the
   * result order is not tied to the list order, and ids owned by other users are silently left
   * out.
   */
  @Override
  public List<FileIndex> findByIds(final ArrayList<Integer> ids, final long userId) {
    // The text is rebuilt on each call; ids [3, 8, 8] produce three placeholders yet at most two
    // rows, since a repeated id repeats a placeholder but not a match.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM file_index WHERE id IN (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND userId = ");
    _stringBuilder.append("?");
    final String _sql = _stringBuilder.toString();
    // acquire needs the exact parameter count: one per list element plus one for userId.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize + 1);
    int _argIndex = 1;
    // Each Integer is unboxed and bound as a long; a null element binds NULL and matches nothing.
    for (Integer _item : ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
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
      final List<FileIndex> _result = new ArrayList<FileIndex>(_cursor.getCount());
      while (_cursor.moveToNext()) {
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
   * Returns every row of one user with no limit, ordering or flag filter, so the whole result is
   * built in memory at once.
   */
  @Override
  public List<FileIndex> findByUserId(final long userId) {
    final String _sql = "SELECT * FROM file_index WHERE userId = ?";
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
      while (_cursor.moveToNext()) {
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
   * Counts this user's rows with sync equal to 0, the set findUnsynced pages through with its
   * limit.
   */
  @Override
  public int countUnsynced(final long userId) {
    // Only userId is bound; the sync = 0 test is fixed in the text.
    final String _sql = "SELECT COUNT(*) FROM file_index WHERE sync = 0 AND userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) always yields one row, so the fallback 0 is reached only for an empty cursor; the
      // count is read from column 0 as an int.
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

  /**
   * Counts the rows findSynced would return for the same userId, without building any objects.
   */
  @Override
  public int countSynced(final long userId) {
    final String _sql = "SELECT COUNT(*) FROM file_index WHERE sync = 1 AND userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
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

  /**
   * Counts rows that are unsynced (sync 0) and have fileStatus equal to 1; a row with sync 0 and
   * any other fileStatus counts in countUnsynced but not here.
   */
  @Override
  public int countUploadPending(final long userId) {
    final String _sql = "SELECT COUNT(*) FROM file_index WHERE sync = 0 AND fileStatus = 1 AND userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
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

  /**
   * Counts all rows of one user regardless of flags; it matches the size of the findByUserId
   * result when nothing writes in between.
   */
  @Override
  public int countByUserId(final long userId) {
    final String _sql = "SELECT COUNT(*) FROM file_index WHERE userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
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
}
