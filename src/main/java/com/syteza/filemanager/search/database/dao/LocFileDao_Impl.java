/*
 * Stores and reads LocFile records in the loc_file table of a Room database, implementing
 * LocFileDao with fixed SQL over twenty columns. Writes go through three entity adapters
 * (insert-or-replace, delete by id, update-or-replace by id) and six reusable DELETE statements,
 * each run inside its own transaction that commits only if the statement finishes without
 * throwing. Reads take a pooled RoomSQLiteQuery, run it through DBUtil.query, look up column
 * indexes by name and copy each cursor row into a new LocFile through its setters. Every cursor
 * and pooled query is closed or released in a finally block, so a failed read leaks neither. The
 * isDocumentFile flag is written as 1 or 0, and several reads and deletes split the table on
 * exactly those two values.
 */
package com.syteza.filemanager.search.database.dao;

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

import com.syteza.filemanager.search.database.entities.LocFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Bound to the single RoomDatabase given to the constructor; every adapter and shared statement
 * below belongs to that same instance. Unchecked and deprecation warnings are suppressed for the
 * whole class.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class LocFileDao_Impl implements LocFileDao {
  // Database every method runs against. Writes open explicit transactions on it, while reads query
  // it directly through DBUtil.query without opening one here.
  private final RoomDatabase __db;

  // Shared by insert(LocFile), insert(List) and insertAll, so any change to its SQL or bind order
  // changes all three entry points at once.
  private final EntityInsertionAdapter<LocFile> __insertionAdapterOfLocFile;

  // Used by both delete overloads. It looks only at the entity's id, so the other nineteen fields
  // of the object passed in play no part in which row is removed.
  private final EntityDeletionOrUpdateAdapter<LocFile> __deletionAdapterOfLocFile;

  // Used by both update overloads. It rewrites every column of the row whose id matches the
  // entity's id and never inserts a row that is missing.
  private final EntityDeletionOrUpdateAdapter<LocFile> __updateAdapterOfLocFile;

  // Reusable compiled DELETE by id. Each use acquires it, binds one argument and releases it, so
  // repeated calls can share one compiled statement.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  // Reusable DELETE keyed on fileId rather than on id, so one execution removes every row carrying
  // that fileId.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByFileId;

  // Reusable DELETE on exact filePath equality. A null path binds NULL, and filePath = NULL is
  // never true in SQL, so nothing is deleted in that case.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByFilePath;

  // Reusable DELETE with no arguments and no WHERE clause; it empties the table but leaves its
  // schema in place.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Reusable DELETE for rows whose isDocumentFile is 1, the value the bind code writes for true.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllDocumentLocFile;

  // Reusable DELETE for rows whose isDocumentFile is 0, the value the bind code writes for false.
  private final SharedSQLiteStatement __preparedStmtOfDeleteNonDocumentLocFile;

  // Only builds the adapter and statement objects around the given database; no SQL runs here, so
  // construction does not touch the table.
  public LocFileDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Insertion adapter: createQuery supplies the statement text and bind fills its twenty
    // parameters from one LocFile, in the same order as the column list.
    this.__insertionAdapterOfLocFile = new EntityInsertionAdapter<LocFile>(__db) {
      @Override
      public String createQuery() {
        // Twenty columns map to twenty placeholders by position, so adding or moving a column
        // means changing both this list and the bind indexes. nullif(?, 0) turns an id of 0 into
        // NULL, so a LocFile whose id is still 0 is not stored with key 0; with a rowid primary
        // key SQLite then picks the key. OR REPLACE means a row that collides on a unique key,
        // such as an existing id, is deleted and replaced by this one.
        return "INSERT OR REPLACE INTO `loc_file` (`id`,`fileIndexId`,`fileId`,`filePath`,`fileName`,`geo_lat`,`geo_lgt`,`geo_alt`,`geo_addr`,`geo_addrp`,`geo_cou`,`geo_ci`,`geo_but1`,`geo_but2`,`geo_but3`,`transformed`,`isDocumentFile`,`extra1`,`extra2`,`geoInfo`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocFile value) {
        // The raw id goes into parameter 1; the nullif in the SQL, not this line, decides whether
        // 0 becomes NULL. Example: id 0 inserts under a key SQLite chooses, while id 42 replaces
        // any existing row 42.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getFileIndexId());
        stmt.bindLong(3, value.getFileId());
        // Each nullable text column gets the same test: a null getter result is bound as SQL NULL
        // and anything else as text, because bindString rejects null.
        if (value.getFilePath() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFilePath());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFileName());
        }
        // Latitude and longitude are bound as doubles with no null branch, so these two columns
        // always receive a number from the entity.
        stmt.bindDouble(6, value.getGeo_lat());
        stmt.bindDouble(7, value.getGeo_lgt());
        // geo_alt is bound as text, not as a number, and may be NULL like the other string
        // columns.
        if (value.getGeo_alt() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getGeo_alt());
        }
        if (value.getGeo_addr() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getGeo_addr());
        }
        if (value.getGeo_addrp() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getGeo_addrp());
        }
        if (value.getGeo_cou() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getGeo_cou());
        }
        if (value.getGeo_ci() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getGeo_ci());
        }
        if (value.getGeo_but1() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getGeo_but1());
        }
        if (value.getGeo_but2() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getGeo_but2());
        }
        if (value.getGeo_but3() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getGeo_but3());
        }
        // transformed goes in as an integer; getUnTransformed and getUnTransformedCount later
        // select only rows where it equals 0.
        stmt.bindLong(16, value.getTransformed());
        final int _tmp;
        // The boolean is stored as 1 for true and 0 for false. The isDocumentFile = 1 and
        // isDocumentFile = 0 filters in this class match exactly those two values.
        _tmp = value.isDocumentFile() ? 1 : 0;
        stmt.bindLong(17, _tmp);
        if (value.getExtra1() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getExtra1());
        }
        // extra1 and extra2 follow the same null handling; no query in this class filters on
        // either column.
        if (value.getExtra2() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getExtra2());
        }
        // geoInfo is parameter 20, the last one; the number of bound indexes has to equal the
        // twenty placeholders in the SQL.
        if (value.getGeoInfo() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getGeoInfo());
        }
      }
    };
    // Deletion adapter: handle and handleMultiple bind the id of each entity and run this DELETE
    // once per entity.
    this.__deletionAdapterOfLocFile = new EntityDeletionOrUpdateAdapter<LocFile>(__db) {
      @Override
      public String createQuery() {
        // Same effect as deleteById. An entity whose id matches no row deletes nothing and raises
        // no error.
        return "DELETE FROM `loc_file` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocFile value) {
        // Only the id is bound, so two LocFile objects with the same id delete the same row even
        // if every other field differs.
        stmt.bindLong(1, value.getId());
      }
    };
    // Update adapter: binds all twenty columns and then the id again for the WHERE clause, giving
    // twenty-one parameters.
    this.__updateAdapterOfLocFile = new EntityDeletionOrUpdateAdapter<LocFile>(__db) {
      @Override
      public String createQuery() {
        // SET id = ? and WHERE id = ? both receive getId(), so the key never changes through this
        // path. OR REPLACE applies if the new values clash with a unique constraint on another
        // row: that other row is deleted so the update can go through. If no row has the id, zero
        // rows change and nothing is inserted.
        return "UPDATE OR REPLACE `loc_file` SET `id` = ?,`fileIndexId` = ?,`fileId` = ?,`filePath` = ?,`fileName` = ?,`geo_lat` = ?,`geo_lgt` = ?,`geo_alt` = ?,`geo_addr` = ?,`geo_addrp` = ?,`geo_cou` = ?,`geo_ci` = ?,`geo_but1` = ?,`geo_but2` = ?,`geo_but3` = ?,`transformed` = ?,`isDocumentFile` = ?,`extra1` = ?,`extra2` = ?,`geoInfo` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocFile value) {
        // Parameters 1 to 20 repeat the insert binding in the same order, except that this SQL has
        // no nullif, so an id of 0 is used as-is and matches only a row whose id is 0.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getFileIndexId());
        stmt.bindLong(3, value.getFileId());
        if (value.getFilePath() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFilePath());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFileName());
        }
        // Coordinates are rewritten on every update together with every other column; there is no
        // partial update, so fields left unset on the object overwrite what is stored.
        stmt.bindDouble(6, value.getGeo_lat());
        stmt.bindDouble(7, value.getGeo_lgt());
        if (value.getGeo_alt() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getGeo_alt());
        }
        if (value.getGeo_addr() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getGeo_addr());
        }
        if (value.getGeo_addrp() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getGeo_addrp());
        }
        if (value.getGeo_cou() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getGeo_cou());
        }
        if (value.getGeo_ci() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getGeo_ci());
        }
        if (value.getGeo_but1() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getGeo_but1());
        }
        if (value.getGeo_but2() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getGeo_but2());
        }
        if (value.getGeo_but3() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getGeo_but3());
        }
        stmt.bindLong(16, value.getTransformed());
        final int _tmp;
        // Same 1/0 conversion as in the insert binding, so an update keeps the flag values the
        // filters expect.
        _tmp = value.isDocumentFile() ? 1 : 0;
        stmt.bindLong(17, _tmp);
        if (value.getExtra1() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getExtra1());
        }
        if (value.getExtra2() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getExtra2());
        }
        if (value.getGeoInfo() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getGeoInfo());
        }
        // Parameter 21 feeds WHERE id; taking it from the same getter as parameter 1 keeps the
        // update on the entity's own row.
        stmt.bindLong(21, value.getId());
      }
    };
    // The six shared statements below are built the same way: each supplies only its SQL text, and
    // the calling method binds any arguments after acquire.
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM loc_file WHERE id = ?";
      }
    };
    this.__preparedStmtOfDeleteByFileId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM loc_file WHERE fileId = ?";
      }
    };
    this.__preparedStmtOfDeleteByFilePath = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM loc_file WHERE filePath = ?";
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so executing it removes every row at once.
        return "DELETE FROM loc_file";
      }
    };
    this.__preparedStmtOfDeleteAllDocumentLocFile = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM loc_file WHERE isDocumentFile = 1";
      }
    };
    this.__preparedStmtOfDeleteNonDocumentLocFile = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A row holding a flag value other than 0 or 1 would match neither this statement nor the
        // = 1 one.
        return "DELETE FROM loc_file WHERE isDocumentFile = 0";
      }
    };
  }

  // Inserts or replaces one row inside its own transaction; no row id or count is returned to the
  // caller.
  @Override
  public void insert(final LocFile obj) {
    // Room's guard against calling this blocking method from inside a suspending transaction; it
    // throws IllegalStateException in that case.
    __db.assertNotSuspendingTransaction();
    // beginTransaction, setTransactionSuccessful and endTransaction form the commit pattern: if
    // the insert throws, the success mark is skipped and endTransaction in the finally rolls the
    // work back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfLocFile.insert(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Inserts the whole list in one transaction: if any element fails, none of the list's rows stay.
  // An empty list commits an empty transaction.
  @Override
  public void insert(final List<? extends LocFile> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfLocFile.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Varargs form of the list insert with the same all-or-nothing behaviour: insertAll(a, b) writes
  // a and b together or neither.
  @Override
  public void insertAll(final LocFile... LocFiles) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfLocFile.insert(LocFiles);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes the row carrying this entity's id in its own transaction; unlike deleteById, the
  // number of rows removed is not reported.
  @Override
  public void delete(final LocFile obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the id and runs the DELETE; its changed-row count is discarded here.
      __deletionAdapterOfLocFile.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Runs one DELETE per list element inside a single transaction, so a failure partway restores
  // every row removed earlier in the same call.
  @Override
  public void delete(final List<? extends LocFile> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfLocFile.handleMultiple(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Overwrites the stored row that shares this entity's id; a LocFile whose id matches no row
  // changes nothing.
  @Override
  public void update(final LocFile obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the UPDATE once; the number of rows it changed is discarded.
      __updateAdapterOfLocFile.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Updates each element in turn within one transaction. If two elements carry the same id, the
  // later one wins because its UPDATE runs last.
  @Override
  public void update(final List<? extends LocFile> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple loops over the list, rebinding all twenty-one parameters for each element.
      __updateAdapterOfLocFile.handleMultiple(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns how many rows had this id, 0 when none did, so callers can tell whether anything was
  // removed.
  @Override
  public int deleteById(final long id) {
    __db.assertNotSuspendingTransaction();
    // Borrows the shared compiled statement; it has to be released in the finally below so the
    // next caller can reuse it, even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    // The argument is bound before the transaction opens; a leftover value from an earlier use is
    // overwritten here.
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // executeUpdateDelete reports how many rows the DELETE changed; the count is captured before
      // commit and returned once endTransaction has run in the finally.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction, so the statement goes back for reuse only once the
      // transaction is finished.
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  // Removes every row carrying this fileId and returns how many; the count can exceed 1 unless the
  // schema makes fileId unique.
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

  // Removes rows whose filePath equals the argument exactly and returns the count; a null path
  // binds NULL and, since filePath = NULL is never true, returns 0.
  @Override
  public int deleteByFilePath(final String filePath) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByFilePath.acquire();
    int _argIndex = 1;
    // Null and non-null paths need different bind calls because bindString rejects null.
    if (filePath == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, filePath);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByFilePath.release(_stmt);
    }
  }

  // Empties the table in one transaction and returns nothing.
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The changed-row count is dropped, so this method cannot tell whether the table was already
      // empty.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  // Removes only rows flagged 1 and keeps the rest; no count is returned.
  @Override
  public void deleteAllDocumentLocFile() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllDocumentLocFile.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllDocumentLocFile.release(_stmt);
    }
  }

  // Counterpart of deleteAllDocumentLocFile for the 0 flag; calling both removes every row whose
  // flag is 0 or 1.
  @Override
  public void deleteNonDocumentLocFile() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteNonDocumentLocFile.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteNonDocumentLocFile.release(_stmt);
    }
  }

  // Reads every row with no ORDER BY, so the list order is whatever SQLite returns; an empty table
  // yields an empty list, not null.
  @Override
  public List<LocFile> getAll() {
    final String _sql = "SELECT * FROM loc_file";
    // Takes a pooled query object sized for zero arguments; it goes back to the pool in the
    // finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query directly on the database; false asks DBUtil not to copy the cursor, and null
    // means no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once before the loop, so the row copy does not
      // depend on the table's column order; a missing column throws IllegalArgumentException
      // before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileIndexId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIndexId");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfGeoLat = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_lat");
      final int _cursorIndexOfGeoLgt = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_lgt");
      final int _cursorIndexOfGeoAlt = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_alt");
      final int _cursorIndexOfGeoAddr = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_addr");
      final int _cursorIndexOfGeoAddrp = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_addrp");
      final int _cursorIndexOfGeoCou = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_cou");
      final int _cursorIndexOfGeoCi = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_ci");
      final int _cursorIndexOfGeoBut1 = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_but1");
      final int _cursorIndexOfGeoBut2 = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_but2");
      final int _cursorIndexOfGeoBut3 = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_but3");
      final int _cursorIndexOfTransformed = CursorUtil.getColumnIndexOrThrow(_cursor, "transformed");
      final int _cursorIndexOfIsDocumentFile = CursorUtil.getColumnIndexOrThrow(_cursor, "isDocumentFile");
      final int _cursorIndexOfExtra1 = CursorUtil.getColumnIndexOrThrow(_cursor, "extra1");
      final int _cursorIndexOfExtra2 = CursorUtil.getColumnIndexOrThrow(_cursor, "extra2");
      final int _cursorIndexOfGeoInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "geoInfo");
      // Presized from the cursor's row count, so adding rows never has to grow the backing array.
      final List<LocFile> _result = new ArrayList<LocFile>(_cursor.getCount());
      // moveToNext starts before the first row, so the body runs once per row and not at all when
      // the result is empty.
      while (_cursor.moveToNext()) {
        final LocFile _item;
        // Each row becomes a fresh LocFile filled through setters, so the entity needs a
        // no-argument constructor and one setter per column.
        _item = new LocFile();
        final long _tmpId;
        // Integer columns come back through getLong, matching the bindLong calls used on write.
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpFileIndexId;
        _tmpFileIndexId = _cursor.getLong(_cursorIndexOfFileIndexId);
        _item.setFileIndexId(_tmpFileIndexId);
        final long _tmpFileId;
        _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
        _item.setFileId(_tmpFileId);
        final String _tmpFilePath;
        // getString returns null for a NULL column, so a text field stored as NULL comes back as
        // null, the same value that was bound as NULL on insert.
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.setFileName(_tmpFileName);
        final double _tmpGeo_lat;
        // Coordinates are read back with getDouble, the counterpart of bindDouble on write.
        _tmpGeo_lat = _cursor.getDouble(_cursorIndexOfGeoLat);
        _item.setGeo_lat(_tmpGeo_lat);
        final double _tmpGeo_lgt;
        _tmpGeo_lgt = _cursor.getDouble(_cursorIndexOfGeoLgt);
        _item.setGeo_lgt(_tmpGeo_lgt);
        final String _tmpGeo_alt;
        _tmpGeo_alt = _cursor.getString(_cursorIndexOfGeoAlt);
        _item.setGeo_alt(_tmpGeo_alt);
        final String _tmpGeo_addr;
        _tmpGeo_addr = _cursor.getString(_cursorIndexOfGeoAddr);
        _item.setGeo_addr(_tmpGeo_addr);
        final String _tmpGeo_addrp;
        _tmpGeo_addrp = _cursor.getString(_cursorIndexOfGeoAddrp);
        _item.setGeo_addrp(_tmpGeo_addrp);
        final String _tmpGeo_cou;
        _tmpGeo_cou = _cursor.getString(_cursorIndexOfGeoCou);
        _item.setGeo_cou(_tmpGeo_cou);
        final String _tmpGeo_ci;
        _tmpGeo_ci = _cursor.getString(_cursorIndexOfGeoCi);
        _item.setGeo_ci(_tmpGeo_ci);
        final String _tmpGeo_but1;
        _tmpGeo_but1 = _cursor.getString(_cursorIndexOfGeoBut1);
        _item.setGeo_but1(_tmpGeo_but1);
        final String _tmpGeo_but2;
        _tmpGeo_but2 = _cursor.getString(_cursorIndexOfGeoBut2);
        _item.setGeo_but2(_tmpGeo_but2);
        final String _tmpGeo_but3;
        _tmpGeo_but3 = _cursor.getString(_cursorIndexOfGeoBut3);
        _item.setGeo_but3(_tmpGeo_but3);
        final int _tmpTransformed;
        _tmpTransformed = _cursor.getInt(_cursorIndexOfTransformed);
        _item.setTransformed(_tmpTransformed);
        final boolean _tmpIsDocumentFile;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDocumentFile);
        // Any nonzero stored value reads back as true; the adapters above store only 1 or 0.
        _tmpIsDocumentFile = _tmp != 0;
        _item.setDocumentFile(_tmpIsDocumentFile);
        final String _tmpExtra1;
        _tmpExtra1 = _cursor.getString(_cursorIndexOfExtra1);
        _item.setExtra1(_tmpExtra1);
        final String _tmpExtra2;
        _tmpExtra2 = _cursor.getString(_cursorIndexOfExtra2);
        _item.setExtra2(_tmpExtra2);
        final String _tmpGeoInfo;
        _tmpGeoInfo = _cursor.getString(_cursorIndexOfGeoInfo);
        _item.setGeoInfo(_tmpGeoInfo);
        _result.add(_item);
      }
      // The list is returned while the cursor is still open; the finally block then closes it, and
      // the list already holds its own LocFile objects.
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query run even when a column lookup throws, so
      // neither leaks.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the rows whose id column is one of the given values. The SQL text is built on each
  // call because the number of placeholders equals the list size.
  @Override
  public List<LocFile> getByFileIds(final ArrayList<Integer> ids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM loc_file WHERE id IN (");
    final int _inputSize = ids.size();
    // Appends one question mark per element, separated by commas. Example: three ids give SELECT *
    // FROM loc_file WHERE id IN (?,?,?). An empty list gives IN (), which SQLite accepts and
    // treats as false, so no rows come back.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The pooled query has to be acquired with exactly as many argument slots as there are
    // placeholders, here the list size.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Arguments bind in list order starting at 1. A null element binds NULL, which never equals
    // any id, so it adds no rows; a repeated id still yields its row once because IN only tests
    // membership.
    for (Integer _item : ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        // The Integer is unboxed and widened to long for binding.
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileIndexId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIndexId");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfGeoLat = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_lat");
      final int _cursorIndexOfGeoLgt = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_lgt");
      final int _cursorIndexOfGeoAlt = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_alt");
      final int _cursorIndexOfGeoAddr = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_addr");
      final int _cursorIndexOfGeoAddrp = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_addrp");
      final int _cursorIndexOfGeoCou = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_cou");
      final int _cursorIndexOfGeoCi = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_ci");
      final int _cursorIndexOfGeoBut1 = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_but1");
      final int _cursorIndexOfGeoBut2 = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_but2");
      final int _cursorIndexOfGeoBut3 = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_but3");
      final int _cursorIndexOfTransformed = CursorUtil.getColumnIndexOrThrow(_cursor, "transformed");
      final int _cursorIndexOfIsDocumentFile = CursorUtil.getColumnIndexOrThrow(_cursor, "isDocumentFile");
      final int _cursorIndexOfExtra1 = CursorUtil.getColumnIndexOrThrow(_cursor, "extra1");
      final int _cursorIndexOfExtra2 = CursorUtil.getColumnIndexOrThrow(_cursor, "extra2");
      final int _cursorIndexOfGeoInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "geoInfo");
      // Rows come back in whatever order SQLite returns them, not in the order of the ids
      // argument.
      final List<LocFile> _result = new ArrayList<LocFile>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LocFile _item_1;
        _item_1 = new LocFile();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item_1.setId(_tmpId);
        final long _tmpFileIndexId;
        _tmpFileIndexId = _cursor.getLong(_cursorIndexOfFileIndexId);
        _item_1.setFileIndexId(_tmpFileIndexId);
        final long _tmpFileId;
        _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
        _item_1.setFileId(_tmpFileId);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item_1.setFilePath(_tmpFilePath);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item_1.setFileName(_tmpFileName);
        final double _tmpGeo_lat;
        _tmpGeo_lat = _cursor.getDouble(_cursorIndexOfGeoLat);
        _item_1.setGeo_lat(_tmpGeo_lat);
        final double _tmpGeo_lgt;
        _tmpGeo_lgt = _cursor.getDouble(_cursorIndexOfGeoLgt);
        _item_1.setGeo_lgt(_tmpGeo_lgt);
        final String _tmpGeo_alt;
        _tmpGeo_alt = _cursor.getString(_cursorIndexOfGeoAlt);
        _item_1.setGeo_alt(_tmpGeo_alt);
        final String _tmpGeo_addr;
        _tmpGeo_addr = _cursor.getString(_cursorIndexOfGeoAddr);
        _item_1.setGeo_addr(_tmpGeo_addr);
        final String _tmpGeo_addrp;
        _tmpGeo_addrp = _cursor.getString(_cursorIndexOfGeoAddrp);
        _item_1.setGeo_addrp(_tmpGeo_addrp);
        final String _tmpGeo_cou;
        _tmpGeo_cou = _cursor.getString(_cursorIndexOfGeoCou);
        _item_1.setGeo_cou(_tmpGeo_cou);
        final String _tmpGeo_ci;
        _tmpGeo_ci = _cursor.getString(_cursorIndexOfGeoCi);
        _item_1.setGeo_ci(_tmpGeo_ci);
        final String _tmpGeo_but1;
        _tmpGeo_but1 = _cursor.getString(_cursorIndexOfGeoBut1);
        _item_1.setGeo_but1(_tmpGeo_but1);
        final String _tmpGeo_but2;
        _tmpGeo_but2 = _cursor.getString(_cursorIndexOfGeoBut2);
        _item_1.setGeo_but2(_tmpGeo_but2);
        final String _tmpGeo_but3;
        _tmpGeo_but3 = _cursor.getString(_cursorIndexOfGeoBut3);
        _item_1.setGeo_but3(_tmpGeo_but3);
        final int _tmpTransformed;
        _tmpTransformed = _cursor.getInt(_cursorIndexOfTransformed);
        _item_1.setTransformed(_tmpTransformed);
        final boolean _tmpIsDocumentFile;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDocumentFile);
        _tmpIsDocumentFile = _tmp != 0;
        _item_1.setDocumentFile(_tmpIsDocumentFile);
        final String _tmpExtra1;
        _tmpExtra1 = _cursor.getString(_cursorIndexOfExtra1);
        _item_1.setExtra1(_tmpExtra1);
        final String _tmpExtra2;
        _tmpExtra2 = _cursor.getString(_cursorIndexOfExtra2);
        _item_1.setExtra2(_tmpExtra2);
        final String _tmpGeoInfo;
        _tmpGeoInfo = _cursor.getString(_cursorIndexOfGeoInfo);
        _item_1.setGeoInfo(_tmpGeoInfo);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Looks up one row by id and returns it, or null when no row matches.
  @Override
  public LocFile get(final long id) {
    final String _sql = "SELECT * FROM loc_file WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound as parameter 1 before the query runs.
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileIndexId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIndexId");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfGeoLat = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_lat");
      final int _cursorIndexOfGeoLgt = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_lgt");
      final int _cursorIndexOfGeoAlt = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_alt");
      final int _cursorIndexOfGeoAddr = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_addr");
      final int _cursorIndexOfGeoAddrp = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_addrp");
      final int _cursorIndexOfGeoCou = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_cou");
      final int _cursorIndexOfGeoCi = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_ci");
      final int _cursorIndexOfGeoBut1 = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_but1");
      final int _cursorIndexOfGeoBut2 = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_but2");
      final int _cursorIndexOfGeoBut3 = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_but3");
      final int _cursorIndexOfTransformed = CursorUtil.getColumnIndexOrThrow(_cursor, "transformed");
      final int _cursorIndexOfIsDocumentFile = CursorUtil.getColumnIndexOrThrow(_cursor, "isDocumentFile");
      final int _cursorIndexOfExtra1 = CursorUtil.getColumnIndexOrThrow(_cursor, "extra1");
      final int _cursorIndexOfExtra2 = CursorUtil.getColumnIndexOrThrow(_cursor, "extra2");
      final int _cursorIndexOfGeoInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "geoInfo");
      // Declared final and assigned on both branches, so it holds either a filled LocFile or null.
      final LocFile _result;
      // moveToFirst fails on an empty result, which sends control to the null branch; only the
      // first row is copied even if more matched.
      if (_cursor.moveToFirst()) {
        _result = new LocFile();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpFileIndexId;
        _tmpFileIndexId = _cursor.getLong(_cursorIndexOfFileIndexId);
        _result.setFileIndexId(_tmpFileIndexId);
        final long _tmpFileId;
        _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
        _result.setFileId(_tmpFileId);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _result.setFilePath(_tmpFilePath);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _result.setFileName(_tmpFileName);
        final double _tmpGeo_lat;
        _tmpGeo_lat = _cursor.getDouble(_cursorIndexOfGeoLat);
        _result.setGeo_lat(_tmpGeo_lat);
        final double _tmpGeo_lgt;
        _tmpGeo_lgt = _cursor.getDouble(_cursorIndexOfGeoLgt);
        _result.setGeo_lgt(_tmpGeo_lgt);
        final String _tmpGeo_alt;
        _tmpGeo_alt = _cursor.getString(_cursorIndexOfGeoAlt);
        _result.setGeo_alt(_tmpGeo_alt);
        final String _tmpGeo_addr;
        _tmpGeo_addr = _cursor.getString(_cursorIndexOfGeoAddr);
        _result.setGeo_addr(_tmpGeo_addr);
        final String _tmpGeo_addrp;
        _tmpGeo_addrp = _cursor.getString(_cursorIndexOfGeoAddrp);
        _result.setGeo_addrp(_tmpGeo_addrp);
        final String _tmpGeo_cou;
        _tmpGeo_cou = _cursor.getString(_cursorIndexOfGeoCou);
        _result.setGeo_cou(_tmpGeo_cou);
        final String _tmpGeo_ci;
        _tmpGeo_ci = _cursor.getString(_cursorIndexOfGeoCi);
        _result.setGeo_ci(_tmpGeo_ci);
        final String _tmpGeo_but1;
        _tmpGeo_but1 = _cursor.getString(_cursorIndexOfGeoBut1);
        _result.setGeo_but1(_tmpGeo_but1);
        final String _tmpGeo_but2;
        _tmpGeo_but2 = _cursor.getString(_cursorIndexOfGeoBut2);
        _result.setGeo_but2(_tmpGeo_but2);
        final String _tmpGeo_but3;
        _tmpGeo_but3 = _cursor.getString(_cursorIndexOfGeoBut3);
        _result.setGeo_but3(_tmpGeo_but3);
        final int _tmpTransformed;
        _tmpTransformed = _cursor.getInt(_cursorIndexOfTransformed);
        _result.setTransformed(_tmpTransformed);
        final boolean _tmpIsDocumentFile;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDocumentFile);
        _tmpIsDocumentFile = _tmp != 0;
        _result.setDocumentFile(_tmpIsDocumentFile);
        final String _tmpExtra1;
        _tmpExtra1 = _cursor.getString(_cursorIndexOfExtra1);
        _result.setExtra1(_tmpExtra1);
        final String _tmpExtra2;
        _tmpExtra2 = _cursor.getString(_cursorIndexOfExtra2);
        _result.setExtra2(_tmpExtra2);
        final String _tmpGeoInfo;
        _tmpGeoInfo = _cursor.getString(_cursorIndexOfGeoInfo);
        _result.setGeoInfo(_tmpGeoInfo);
      } else {
        // No exception marks a missing row; callers have to check for null.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns rows whose fileId is the literal -1. The value is fixed in the SQL, so no argument is
  // bound and the pooled query is acquired with zero slots.
  @Override
  public List<LocFile> getNoMedia() {
    final String _sql = "SELECT * FROM loc_file WHERE fileId = -1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileIndexId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIndexId");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfGeoLat = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_lat");
      final int _cursorIndexOfGeoLgt = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_lgt");
      final int _cursorIndexOfGeoAlt = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_alt");
      final int _cursorIndexOfGeoAddr = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_addr");
      final int _cursorIndexOfGeoAddrp = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_addrp");
      final int _cursorIndexOfGeoCou = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_cou");
      final int _cursorIndexOfGeoCi = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_ci");
      final int _cursorIndexOfGeoBut1 = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_but1");
      final int _cursorIndexOfGeoBut2 = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_but2");
      final int _cursorIndexOfGeoBut3 = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_but3");
      final int _cursorIndexOfTransformed = CursorUtil.getColumnIndexOrThrow(_cursor, "transformed");
      final int _cursorIndexOfIsDocumentFile = CursorUtil.getColumnIndexOrThrow(_cursor, "isDocumentFile");
      final int _cursorIndexOfExtra1 = CursorUtil.getColumnIndexOrThrow(_cursor, "extra1");
      final int _cursorIndexOfExtra2 = CursorUtil.getColumnIndexOrThrow(_cursor, "extra2");
      final int _cursorIndexOfGeoInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "geoInfo");
      // When no row has fileId -1 the loop never runs and an empty list comes back.
      final List<LocFile> _result = new ArrayList<LocFile>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LocFile _item;
        _item = new LocFile();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpFileIndexId;
        _tmpFileIndexId = _cursor.getLong(_cursorIndexOfFileIndexId);
        _item.setFileIndexId(_tmpFileIndexId);
        final long _tmpFileId;
        _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
        _item.setFileId(_tmpFileId);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.setFileName(_tmpFileName);
        final double _tmpGeo_lat;
        _tmpGeo_lat = _cursor.getDouble(_cursorIndexOfGeoLat);
        _item.setGeo_lat(_tmpGeo_lat);
        final double _tmpGeo_lgt;
        _tmpGeo_lgt = _cursor.getDouble(_cursorIndexOfGeoLgt);
        _item.setGeo_lgt(_tmpGeo_lgt);
        final String _tmpGeo_alt;
        _tmpGeo_alt = _cursor.getString(_cursorIndexOfGeoAlt);
        _item.setGeo_alt(_tmpGeo_alt);
        final String _tmpGeo_addr;
        _tmpGeo_addr = _cursor.getString(_cursorIndexOfGeoAddr);
        _item.setGeo_addr(_tmpGeo_addr);
        final String _tmpGeo_addrp;
        _tmpGeo_addrp = _cursor.getString(_cursorIndexOfGeoAddrp);
        _item.setGeo_addrp(_tmpGeo_addrp);
        final String _tmpGeo_cou;
        _tmpGeo_cou = _cursor.getString(_cursorIndexOfGeoCou);
        _item.setGeo_cou(_tmpGeo_cou);
        final String _tmpGeo_ci;
        _tmpGeo_ci = _cursor.getString(_cursorIndexOfGeoCi);
        _item.setGeo_ci(_tmpGeo_ci);
        final String _tmpGeo_but1;
        _tmpGeo_but1 = _cursor.getString(_cursorIndexOfGeoBut1);
        _item.setGeo_but1(_tmpGeo_but1);
        final String _tmpGeo_but2;
        _tmpGeo_but2 = _cursor.getString(_cursorIndexOfGeoBut2);
        _item.setGeo_but2(_tmpGeo_but2);
        final String _tmpGeo_but3;
        _tmpGeo_but3 = _cursor.getString(_cursorIndexOfGeoBut3);
        _item.setGeo_but3(_tmpGeo_but3);
        final int _tmpTransformed;
        _tmpTransformed = _cursor.getInt(_cursorIndexOfTransformed);
        _item.setTransformed(_tmpTransformed);
        final boolean _tmpIsDocumentFile;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDocumentFile);
        _tmpIsDocumentFile = _tmp != 0;
        _item.setDocumentFile(_tmpIsDocumentFile);
        final String _tmpExtra1;
        _tmpExtra1 = _cursor.getString(_cursorIndexOfExtra1);
        _item.setExtra1(_tmpExtra1);
        final String _tmpExtra2;
        _tmpExtra2 = _cursor.getString(_cursorIndexOfExtra2);
        _item.setExtra2(_tmpExtra2);
        final String _tmpGeoInfo;
        _tmpGeoInfo = _cursor.getString(_cursorIndexOfGeoInfo);
        _item.setGeoInfo(_tmpGeoInfo);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Substring search on geo_addr limited to rows flagged 0. The keyword is not escaped, so % and _
  // inside it act as wildcards, and SQLite's LIKE ignores case only for ASCII letters by default.
  // Example: keyword main builds the pattern %main%, which matches Main Street and 3 Old Main but
  // not Mian Road.
  @Override
  public List<LocFile> getByGeoInfoNonDocmentFile(final String keyword) {
    // '%' || ? || '%' wraps the bound keyword in wildcards inside SQLite. A null keyword makes the
    // whole pattern NULL, so LIKE yields no rows; an empty keyword gives '%%', which matches every
    // non-null geo_addr. Rows whose geo_addr is NULL never match.
    final String _sql = "SELECT * FROM loc_file WHERE geo_addr LIKE '%' || ? || '%' AND isDocumentFile = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Null and non-null keywords need separate bind calls; the null case leads to an empty result,
    // as the SQL above shows.
    if (keyword == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, keyword);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileIndexId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIndexId");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfGeoLat = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_lat");
      final int _cursorIndexOfGeoLgt = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_lgt");
      final int _cursorIndexOfGeoAlt = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_alt");
      final int _cursorIndexOfGeoAddr = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_addr");
      final int _cursorIndexOfGeoAddrp = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_addrp");
      final int _cursorIndexOfGeoCou = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_cou");
      final int _cursorIndexOfGeoCi = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_ci");
      final int _cursorIndexOfGeoBut1 = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_but1");
      final int _cursorIndexOfGeoBut2 = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_but2");
      final int _cursorIndexOfGeoBut3 = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_but3");
      final int _cursorIndexOfTransformed = CursorUtil.getColumnIndexOrThrow(_cursor, "transformed");
      final int _cursorIndexOfIsDocumentFile = CursorUtil.getColumnIndexOrThrow(_cursor, "isDocumentFile");
      final int _cursorIndexOfExtra1 = CursorUtil.getColumnIndexOrThrow(_cursor, "extra1");
      final int _cursorIndexOfExtra2 = CursorUtil.getColumnIndexOrThrow(_cursor, "extra2");
      final int _cursorIndexOfGeoInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "geoInfo");
      // A keyword that matches nothing produces an empty list, never null.
      final List<LocFile> _result = new ArrayList<LocFile>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LocFile _item;
        _item = new LocFile();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpFileIndexId;
        _tmpFileIndexId = _cursor.getLong(_cursorIndexOfFileIndexId);
        _item.setFileIndexId(_tmpFileIndexId);
        final long _tmpFileId;
        _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
        _item.setFileId(_tmpFileId);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.setFileName(_tmpFileName);
        final double _tmpGeo_lat;
        _tmpGeo_lat = _cursor.getDouble(_cursorIndexOfGeoLat);
        _item.setGeo_lat(_tmpGeo_lat);
        final double _tmpGeo_lgt;
        _tmpGeo_lgt = _cursor.getDouble(_cursorIndexOfGeoLgt);
        _item.setGeo_lgt(_tmpGeo_lgt);
        final String _tmpGeo_alt;
        _tmpGeo_alt = _cursor.getString(_cursorIndexOfGeoAlt);
        _item.setGeo_alt(_tmpGeo_alt);
        final String _tmpGeo_addr;
        _tmpGeo_addr = _cursor.getString(_cursorIndexOfGeoAddr);
        _item.setGeo_addr(_tmpGeo_addr);
        final String _tmpGeo_addrp;
        _tmpGeo_addrp = _cursor.getString(_cursorIndexOfGeoAddrp);
        _item.setGeo_addrp(_tmpGeo_addrp);
        final String _tmpGeo_cou;
        _tmpGeo_cou = _cursor.getString(_cursorIndexOfGeoCou);
        _item.setGeo_cou(_tmpGeo_cou);
        final String _tmpGeo_ci;
        _tmpGeo_ci = _cursor.getString(_cursorIndexOfGeoCi);
        _item.setGeo_ci(_tmpGeo_ci);
        final String _tmpGeo_but1;
        _tmpGeo_but1 = _cursor.getString(_cursorIndexOfGeoBut1);
        _item.setGeo_but1(_tmpGeo_but1);
        final String _tmpGeo_but2;
        _tmpGeo_but2 = _cursor.getString(_cursorIndexOfGeoBut2);
        _item.setGeo_but2(_tmpGeo_but2);
        final String _tmpGeo_but3;
        _tmpGeo_but3 = _cursor.getString(_cursorIndexOfGeoBut3);
        _item.setGeo_but3(_tmpGeo_but3);
        final int _tmpTransformed;
        _tmpTransformed = _cursor.getInt(_cursorIndexOfTransformed);
        _item.setTransformed(_tmpTransformed);
        final boolean _tmpIsDocumentFile;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDocumentFile);
        _tmpIsDocumentFile = _tmp != 0;
        _item.setDocumentFile(_tmpIsDocumentFile);
        final String _tmpExtra1;
        _tmpExtra1 = _cursor.getString(_cursorIndexOfExtra1);
        _item.setExtra1(_tmpExtra1);
        final String _tmpExtra2;
        _tmpExtra2 = _cursor.getString(_cursorIndexOfExtra2);
        _item.setExtra2(_tmpExtra2);
        final String _tmpGeoInfo;
        _tmpGeoInfo = _cursor.getString(_cursorIndexOfGeoInfo);
        _item.setGeoInfo(_tmpGeoInfo);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Same substring search on geo_addr as getByGeoInfoNonDocmentFile, but over rows flagged 1; with
  // one keyword the two calls split the matches between flag values 1 and 0.
  @Override
  public List<LocFile> getByGeoInfoDocmentFile(final String keyword) {
    final String _sql = "SELECT * FROM loc_file WHERE geo_addr LIKE '%' || ? || '%' AND isDocumentFile = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (keyword == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, keyword);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileIndexId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIndexId");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfGeoLat = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_lat");
      final int _cursorIndexOfGeoLgt = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_lgt");
      final int _cursorIndexOfGeoAlt = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_alt");
      final int _cursorIndexOfGeoAddr = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_addr");
      final int _cursorIndexOfGeoAddrp = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_addrp");
      final int _cursorIndexOfGeoCou = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_cou");
      final int _cursorIndexOfGeoCi = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_ci");
      final int _cursorIndexOfGeoBut1 = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_but1");
      final int _cursorIndexOfGeoBut2 = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_but2");
      final int _cursorIndexOfGeoBut3 = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_but3");
      final int _cursorIndexOfTransformed = CursorUtil.getColumnIndexOrThrow(_cursor, "transformed");
      final int _cursorIndexOfIsDocumentFile = CursorUtil.getColumnIndexOrThrow(_cursor, "isDocumentFile");
      final int _cursorIndexOfExtra1 = CursorUtil.getColumnIndexOrThrow(_cursor, "extra1");
      final int _cursorIndexOfExtra2 = CursorUtil.getColumnIndexOrThrow(_cursor, "extra2");
      final int _cursorIndexOfGeoInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "geoInfo");
      final List<LocFile> _result = new ArrayList<LocFile>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LocFile _item;
        _item = new LocFile();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpFileIndexId;
        _tmpFileIndexId = _cursor.getLong(_cursorIndexOfFileIndexId);
        _item.setFileIndexId(_tmpFileIndexId);
        final long _tmpFileId;
        _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
        _item.setFileId(_tmpFileId);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.setFileName(_tmpFileName);
        final double _tmpGeo_lat;
        _tmpGeo_lat = _cursor.getDouble(_cursorIndexOfGeoLat);
        _item.setGeo_lat(_tmpGeo_lat);
        final double _tmpGeo_lgt;
        _tmpGeo_lgt = _cursor.getDouble(_cursorIndexOfGeoLgt);
        _item.setGeo_lgt(_tmpGeo_lgt);
        final String _tmpGeo_alt;
        _tmpGeo_alt = _cursor.getString(_cursorIndexOfGeoAlt);
        _item.setGeo_alt(_tmpGeo_alt);
        final String _tmpGeo_addr;
        _tmpGeo_addr = _cursor.getString(_cursorIndexOfGeoAddr);
        _item.setGeo_addr(_tmpGeo_addr);
        final String _tmpGeo_addrp;
        _tmpGeo_addrp = _cursor.getString(_cursorIndexOfGeoAddrp);
        _item.setGeo_addrp(_tmpGeo_addrp);
        final String _tmpGeo_cou;
        _tmpGeo_cou = _cursor.getString(_cursorIndexOfGeoCou);
        _item.setGeo_cou(_tmpGeo_cou);
        final String _tmpGeo_ci;
        _tmpGeo_ci = _cursor.getString(_cursorIndexOfGeoCi);
        _item.setGeo_ci(_tmpGeo_ci);
        final String _tmpGeo_but1;
        _tmpGeo_but1 = _cursor.getString(_cursorIndexOfGeoBut1);
        _item.setGeo_but1(_tmpGeo_but1);
        final String _tmpGeo_but2;
        _tmpGeo_but2 = _cursor.getString(_cursorIndexOfGeoBut2);
        _item.setGeo_but2(_tmpGeo_but2);
        final String _tmpGeo_but3;
        _tmpGeo_but3 = _cursor.getString(_cursorIndexOfGeoBut3);
        _item.setGeo_but3(_tmpGeo_but3);
        final int _tmpTransformed;
        _tmpTransformed = _cursor.getInt(_cursorIndexOfTransformed);
        _item.setTransformed(_tmpTransformed);
        final boolean _tmpIsDocumentFile;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDocumentFile);
        _tmpIsDocumentFile = _tmp != 0;
        _item.setDocumentFile(_tmpIsDocumentFile);
        final String _tmpExtra1;
        _tmpExtra1 = _cursor.getString(_cursorIndexOfExtra1);
        _item.setExtra1(_tmpExtra1);
        final String _tmpExtra2;
        _tmpExtra2 = _cursor.getString(_cursorIndexOfExtra2);
        _item.setExtra2(_tmpExtra2);
        final String _tmpGeoInfo;
        _tmpGeoInfo = _cursor.getString(_cursorIndexOfGeoInfo);
        _item.setGeoInfo(_tmpGeoInfo);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns only the filePath values of rows flagged 0 whose geo_addr contains the keyword,
  // without building LocFile objects; the same null and wildcard rules as the full-row search
  // apply.
  @Override
  public List<String> getByGeoInfoNonDocmentFilePathList(final String keyword) {
    final String _sql = "SELECT filePath FROM loc_file WHERE geo_addr LIKE '%' || ? || '%' AND isDocumentFile = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (keyword == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, keyword);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Presized from the cursor count; this list holds plain strings.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _item;
        // With a single selected column, index 0 is read directly instead of looking the column up
        // by name. A row whose filePath is NULL adds a null entry, and a path shared by several
        // rows appears once per row.
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Path-only counterpart for rows flagged 1; it pairs with getByGeoInfoDocmentFile the way the
  // flag-0 version pairs with its full-row query.
  @Override
  public List<String> getByGeoInfoDocmentFilePathList(final String keyword) {
    final String _sql = "SELECT filePath FROM loc_file WHERE geo_addr LIKE '%' || ? || '%' AND isDocumentFile = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (keyword == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, keyword);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _item;
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every row flagged 0, in unspecified order.
  @Override
  public List<LocFile> getNonDocumentLocFile() {
    final String _sql = "SELECT * FROM loc_file WHERE isDocumentFile = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileIndexId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIndexId");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfGeoLat = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_lat");
      final int _cursorIndexOfGeoLgt = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_lgt");
      final int _cursorIndexOfGeoAlt = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_alt");
      final int _cursorIndexOfGeoAddr = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_addr");
      final int _cursorIndexOfGeoAddrp = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_addrp");
      final int _cursorIndexOfGeoCou = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_cou");
      final int _cursorIndexOfGeoCi = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_ci");
      final int _cursorIndexOfGeoBut1 = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_but1");
      final int _cursorIndexOfGeoBut2 = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_but2");
      final int _cursorIndexOfGeoBut3 = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_but3");
      final int _cursorIndexOfTransformed = CursorUtil.getColumnIndexOrThrow(_cursor, "transformed");
      final int _cursorIndexOfIsDocumentFile = CursorUtil.getColumnIndexOrThrow(_cursor, "isDocumentFile");
      final int _cursorIndexOfExtra1 = CursorUtil.getColumnIndexOrThrow(_cursor, "extra1");
      final int _cursorIndexOfExtra2 = CursorUtil.getColumnIndexOrThrow(_cursor, "extra2");
      final int _cursorIndexOfGeoInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "geoInfo");
      final List<LocFile> _result = new ArrayList<LocFile>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LocFile _item;
        _item = new LocFile();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpFileIndexId;
        _tmpFileIndexId = _cursor.getLong(_cursorIndexOfFileIndexId);
        _item.setFileIndexId(_tmpFileIndexId);
        final long _tmpFileId;
        _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
        _item.setFileId(_tmpFileId);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.setFileName(_tmpFileName);
        final double _tmpGeo_lat;
        _tmpGeo_lat = _cursor.getDouble(_cursorIndexOfGeoLat);
        _item.setGeo_lat(_tmpGeo_lat);
        final double _tmpGeo_lgt;
        _tmpGeo_lgt = _cursor.getDouble(_cursorIndexOfGeoLgt);
        _item.setGeo_lgt(_tmpGeo_lgt);
        final String _tmpGeo_alt;
        _tmpGeo_alt = _cursor.getString(_cursorIndexOfGeoAlt);
        _item.setGeo_alt(_tmpGeo_alt);
        final String _tmpGeo_addr;
        _tmpGeo_addr = _cursor.getString(_cursorIndexOfGeoAddr);
        _item.setGeo_addr(_tmpGeo_addr);
        final String _tmpGeo_addrp;
        _tmpGeo_addrp = _cursor.getString(_cursorIndexOfGeoAddrp);
        _item.setGeo_addrp(_tmpGeo_addrp);
        final String _tmpGeo_cou;
        _tmpGeo_cou = _cursor.getString(_cursorIndexOfGeoCou);
        _item.setGeo_cou(_tmpGeo_cou);
        final String _tmpGeo_ci;
        _tmpGeo_ci = _cursor.getString(_cursorIndexOfGeoCi);
        _item.setGeo_ci(_tmpGeo_ci);
        final String _tmpGeo_but1;
        _tmpGeo_but1 = _cursor.getString(_cursorIndexOfGeoBut1);
        _item.setGeo_but1(_tmpGeo_but1);
        final String _tmpGeo_but2;
        _tmpGeo_but2 = _cursor.getString(_cursorIndexOfGeoBut2);
        _item.setGeo_but2(_tmpGeo_but2);
        final String _tmpGeo_but3;
        _tmpGeo_but3 = _cursor.getString(_cursorIndexOfGeoBut3);
        _item.setGeo_but3(_tmpGeo_but3);
        final int _tmpTransformed;
        _tmpTransformed = _cursor.getInt(_cursorIndexOfTransformed);
        _item.setTransformed(_tmpTransformed);
        final boolean _tmpIsDocumentFile;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDocumentFile);
        _tmpIsDocumentFile = _tmp != 0;
        _item.setDocumentFile(_tmpIsDocumentFile);
        final String _tmpExtra1;
        _tmpExtra1 = _cursor.getString(_cursorIndexOfExtra1);
        _item.setExtra1(_tmpExtra1);
        final String _tmpExtra2;
        _tmpExtra2 = _cursor.getString(_cursorIndexOfExtra2);
        _item.setExtra2(_tmpExtra2);
        final String _tmpGeoInfo;
        _tmpGeoInfo = _cursor.getString(_cursorIndexOfGeoInfo);
        _item.setGeoInfo(_tmpGeoInfo);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every row flagged 1; together with getNonDocumentLocFile it covers all rows whose flag
  // is 0 or 1.
  @Override
  public List<LocFile> getDocumentLocFile() {
    final String _sql = "SELECT * FROM loc_file WHERE isDocumentFile = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileIndexId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIndexId");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfGeoLat = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_lat");
      final int _cursorIndexOfGeoLgt = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_lgt");
      final int _cursorIndexOfGeoAlt = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_alt");
      final int _cursorIndexOfGeoAddr = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_addr");
      final int _cursorIndexOfGeoAddrp = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_addrp");
      final int _cursorIndexOfGeoCou = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_cou");
      final int _cursorIndexOfGeoCi = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_ci");
      final int _cursorIndexOfGeoBut1 = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_but1");
      final int _cursorIndexOfGeoBut2 = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_but2");
      final int _cursorIndexOfGeoBut3 = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_but3");
      final int _cursorIndexOfTransformed = CursorUtil.getColumnIndexOrThrow(_cursor, "transformed");
      final int _cursorIndexOfIsDocumentFile = CursorUtil.getColumnIndexOrThrow(_cursor, "isDocumentFile");
      final int _cursorIndexOfExtra1 = CursorUtil.getColumnIndexOrThrow(_cursor, "extra1");
      final int _cursorIndexOfExtra2 = CursorUtil.getColumnIndexOrThrow(_cursor, "extra2");
      final int _cursorIndexOfGeoInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "geoInfo");
      final List<LocFile> _result = new ArrayList<LocFile>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LocFile _item;
        _item = new LocFile();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpFileIndexId;
        _tmpFileIndexId = _cursor.getLong(_cursorIndexOfFileIndexId);
        _item.setFileIndexId(_tmpFileIndexId);
        final long _tmpFileId;
        _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
        _item.setFileId(_tmpFileId);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.setFileName(_tmpFileName);
        final double _tmpGeo_lat;
        _tmpGeo_lat = _cursor.getDouble(_cursorIndexOfGeoLat);
        _item.setGeo_lat(_tmpGeo_lat);
        final double _tmpGeo_lgt;
        _tmpGeo_lgt = _cursor.getDouble(_cursorIndexOfGeoLgt);
        _item.setGeo_lgt(_tmpGeo_lgt);
        final String _tmpGeo_alt;
        _tmpGeo_alt = _cursor.getString(_cursorIndexOfGeoAlt);
        _item.setGeo_alt(_tmpGeo_alt);
        final String _tmpGeo_addr;
        _tmpGeo_addr = _cursor.getString(_cursorIndexOfGeoAddr);
        _item.setGeo_addr(_tmpGeo_addr);
        final String _tmpGeo_addrp;
        _tmpGeo_addrp = _cursor.getString(_cursorIndexOfGeoAddrp);
        _item.setGeo_addrp(_tmpGeo_addrp);
        final String _tmpGeo_cou;
        _tmpGeo_cou = _cursor.getString(_cursorIndexOfGeoCou);
        _item.setGeo_cou(_tmpGeo_cou);
        final String _tmpGeo_ci;
        _tmpGeo_ci = _cursor.getString(_cursorIndexOfGeoCi);
        _item.setGeo_ci(_tmpGeo_ci);
        final String _tmpGeo_but1;
        _tmpGeo_but1 = _cursor.getString(_cursorIndexOfGeoBut1);
        _item.setGeo_but1(_tmpGeo_but1);
        final String _tmpGeo_but2;
        _tmpGeo_but2 = _cursor.getString(_cursorIndexOfGeoBut2);
        _item.setGeo_but2(_tmpGeo_but2);
        final String _tmpGeo_but3;
        _tmpGeo_but3 = _cursor.getString(_cursorIndexOfGeoBut3);
        _item.setGeo_but3(_tmpGeo_but3);
        final int _tmpTransformed;
        _tmpTransformed = _cursor.getInt(_cursorIndexOfTransformed);
        _item.setTransformed(_tmpTransformed);
        final boolean _tmpIsDocumentFile;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDocumentFile);
        _tmpIsDocumentFile = _tmp != 0;
        _item.setDocumentFile(_tmpIsDocumentFile);
        final String _tmpExtra1;
        _tmpExtra1 = _cursor.getString(_cursorIndexOfExtra1);
        _item.setExtra1(_tmpExtra1);
        final String _tmpExtra2;
        _tmpExtra2 = _cursor.getString(_cursorIndexOfExtra2);
        _item.setExtra2(_tmpExtra2);
        final String _tmpGeoInfo;
        _tmpGeoInfo = _cursor.getString(_cursorIndexOfGeoInfo);
        _item.setGeoInfo(_tmpGeoInfo);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Counts all rows. COUNT(*) always yields exactly one row, so the else branch returning 0 only
  // guards against an empty cursor.
  @Override
  public int getCount() {
    final String _sql = "SELECT COUNT(*) FROM loc_file";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        // The single count column is read at index 0 as an int.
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

  // Returns the first row with this fileId, or null. No ORDER BY is given, so when several rows
  // share a fileId, which one comes back is up to SQLite.
  @Override
  public LocFile getByFileId(final long fileId) {
    final String _sql = "SELECT * FROM loc_file WHERE fileId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, fileId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileIndexId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIndexId");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfGeoLat = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_lat");
      final int _cursorIndexOfGeoLgt = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_lgt");
      final int _cursorIndexOfGeoAlt = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_alt");
      final int _cursorIndexOfGeoAddr = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_addr");
      final int _cursorIndexOfGeoAddrp = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_addrp");
      final int _cursorIndexOfGeoCou = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_cou");
      final int _cursorIndexOfGeoCi = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_ci");
      final int _cursorIndexOfGeoBut1 = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_but1");
      final int _cursorIndexOfGeoBut2 = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_but2");
      final int _cursorIndexOfGeoBut3 = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_but3");
      final int _cursorIndexOfTransformed = CursorUtil.getColumnIndexOrThrow(_cursor, "transformed");
      final int _cursorIndexOfIsDocumentFile = CursorUtil.getColumnIndexOrThrow(_cursor, "isDocumentFile");
      final int _cursorIndexOfExtra1 = CursorUtil.getColumnIndexOrThrow(_cursor, "extra1");
      final int _cursorIndexOfExtra2 = CursorUtil.getColumnIndexOrThrow(_cursor, "extra2");
      final int _cursorIndexOfGeoInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "geoInfo");
      final LocFile _result;
      if (_cursor.moveToFirst()) {
        _result = new LocFile();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpFileIndexId;
        _tmpFileIndexId = _cursor.getLong(_cursorIndexOfFileIndexId);
        _result.setFileIndexId(_tmpFileIndexId);
        final long _tmpFileId;
        _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
        _result.setFileId(_tmpFileId);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _result.setFilePath(_tmpFilePath);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _result.setFileName(_tmpFileName);
        final double _tmpGeo_lat;
        _tmpGeo_lat = _cursor.getDouble(_cursorIndexOfGeoLat);
        _result.setGeo_lat(_tmpGeo_lat);
        final double _tmpGeo_lgt;
        _tmpGeo_lgt = _cursor.getDouble(_cursorIndexOfGeoLgt);
        _result.setGeo_lgt(_tmpGeo_lgt);
        final String _tmpGeo_alt;
        _tmpGeo_alt = _cursor.getString(_cursorIndexOfGeoAlt);
        _result.setGeo_alt(_tmpGeo_alt);
        final String _tmpGeo_addr;
        _tmpGeo_addr = _cursor.getString(_cursorIndexOfGeoAddr);
        _result.setGeo_addr(_tmpGeo_addr);
        final String _tmpGeo_addrp;
        _tmpGeo_addrp = _cursor.getString(_cursorIndexOfGeoAddrp);
        _result.setGeo_addrp(_tmpGeo_addrp);
        final String _tmpGeo_cou;
        _tmpGeo_cou = _cursor.getString(_cursorIndexOfGeoCou);
        _result.setGeo_cou(_tmpGeo_cou);
        final String _tmpGeo_ci;
        _tmpGeo_ci = _cursor.getString(_cursorIndexOfGeoCi);
        _result.setGeo_ci(_tmpGeo_ci);
        final String _tmpGeo_but1;
        _tmpGeo_but1 = _cursor.getString(_cursorIndexOfGeoBut1);
        _result.setGeo_but1(_tmpGeo_but1);
        final String _tmpGeo_but2;
        _tmpGeo_but2 = _cursor.getString(_cursorIndexOfGeoBut2);
        _result.setGeo_but2(_tmpGeo_but2);
        final String _tmpGeo_but3;
        _tmpGeo_but3 = _cursor.getString(_cursorIndexOfGeoBut3);
        _result.setGeo_but3(_tmpGeo_but3);
        final int _tmpTransformed;
        _tmpTransformed = _cursor.getInt(_cursorIndexOfTransformed);
        _result.setTransformed(_tmpTransformed);
        final boolean _tmpIsDocumentFile;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDocumentFile);
        _tmpIsDocumentFile = _tmp != 0;
        _result.setDocumentFile(_tmpIsDocumentFile);
        final String _tmpExtra1;
        _tmpExtra1 = _cursor.getString(_cursorIndexOfExtra1);
        _result.setExtra1(_tmpExtra1);
        final String _tmpExtra2;
        _tmpExtra2 = _cursor.getString(_cursorIndexOfExtra2);
        _result.setExtra2(_tmpExtra2);
        final String _tmpGeoInfo;
        _tmpGeoInfo = _cursor.getString(_cursorIndexOfGeoInfo);
        _result.setGeoInfo(_tmpGeoInfo);
      } else {
        // Null is the only signal that no row carries this fileId.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns rows whose transformed value is exactly 0; any other value, negative ones included,
  // leaves the row out.
  @Override
  public List<LocFile> getUnTransformed() {
    final String _sql = "SELECT * FROM loc_file WHERE transformed = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileIndexId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIndexId");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfGeoLat = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_lat");
      final int _cursorIndexOfGeoLgt = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_lgt");
      final int _cursorIndexOfGeoAlt = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_alt");
      final int _cursorIndexOfGeoAddr = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_addr");
      final int _cursorIndexOfGeoAddrp = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_addrp");
      final int _cursorIndexOfGeoCou = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_cou");
      final int _cursorIndexOfGeoCi = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_ci");
      final int _cursorIndexOfGeoBut1 = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_but1");
      final int _cursorIndexOfGeoBut2 = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_but2");
      final int _cursorIndexOfGeoBut3 = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_but3");
      final int _cursorIndexOfTransformed = CursorUtil.getColumnIndexOrThrow(_cursor, "transformed");
      final int _cursorIndexOfIsDocumentFile = CursorUtil.getColumnIndexOrThrow(_cursor, "isDocumentFile");
      final int _cursorIndexOfExtra1 = CursorUtil.getColumnIndexOrThrow(_cursor, "extra1");
      final int _cursorIndexOfExtra2 = CursorUtil.getColumnIndexOrThrow(_cursor, "extra2");
      final int _cursorIndexOfGeoInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "geoInfo");
      final List<LocFile> _result = new ArrayList<LocFile>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LocFile _item;
        _item = new LocFile();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpFileIndexId;
        _tmpFileIndexId = _cursor.getLong(_cursorIndexOfFileIndexId);
        _item.setFileIndexId(_tmpFileIndexId);
        final long _tmpFileId;
        _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
        _item.setFileId(_tmpFileId);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.setFileName(_tmpFileName);
        final double _tmpGeo_lat;
        _tmpGeo_lat = _cursor.getDouble(_cursorIndexOfGeoLat);
        _item.setGeo_lat(_tmpGeo_lat);
        final double _tmpGeo_lgt;
        _tmpGeo_lgt = _cursor.getDouble(_cursorIndexOfGeoLgt);
        _item.setGeo_lgt(_tmpGeo_lgt);
        final String _tmpGeo_alt;
        _tmpGeo_alt = _cursor.getString(_cursorIndexOfGeoAlt);
        _item.setGeo_alt(_tmpGeo_alt);
        final String _tmpGeo_addr;
        _tmpGeo_addr = _cursor.getString(_cursorIndexOfGeoAddr);
        _item.setGeo_addr(_tmpGeo_addr);
        final String _tmpGeo_addrp;
        _tmpGeo_addrp = _cursor.getString(_cursorIndexOfGeoAddrp);
        _item.setGeo_addrp(_tmpGeo_addrp);
        final String _tmpGeo_cou;
        _tmpGeo_cou = _cursor.getString(_cursorIndexOfGeoCou);
        _item.setGeo_cou(_tmpGeo_cou);
        final String _tmpGeo_ci;
        _tmpGeo_ci = _cursor.getString(_cursorIndexOfGeoCi);
        _item.setGeo_ci(_tmpGeo_ci);
        final String _tmpGeo_but1;
        _tmpGeo_but1 = _cursor.getString(_cursorIndexOfGeoBut1);
        _item.setGeo_but1(_tmpGeo_but1);
        final String _tmpGeo_but2;
        _tmpGeo_but2 = _cursor.getString(_cursorIndexOfGeoBut2);
        _item.setGeo_but2(_tmpGeo_but2);
        final String _tmpGeo_but3;
        _tmpGeo_but3 = _cursor.getString(_cursorIndexOfGeoBut3);
        _item.setGeo_but3(_tmpGeo_but3);
        final int _tmpTransformed;
        _tmpTransformed = _cursor.getInt(_cursorIndexOfTransformed);
        _item.setTransformed(_tmpTransformed);
        final boolean _tmpIsDocumentFile;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDocumentFile);
        _tmpIsDocumentFile = _tmp != 0;
        _item.setDocumentFile(_tmpIsDocumentFile);
        final String _tmpExtra1;
        _tmpExtra1 = _cursor.getString(_cursorIndexOfExtra1);
        _item.setExtra1(_tmpExtra1);
        final String _tmpExtra2;
        _tmpExtra2 = _cursor.getString(_cursorIndexOfExtra2);
        _item.setExtra2(_tmpExtra2);
        final String _tmpGeoInfo;
        _tmpGeoInfo = _cursor.getString(_cursorIndexOfGeoInfo);
        _item.setGeoInfo(_tmpGeoInfo);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Counts the same rows getUnTransformed would return without loading them; the two results can
  // differ if rows change between separate calls.
  @Override
  public int getUnTransformedCount() {
    // Uses the same WHERE clause as getUnTransformed; changing one filter without the other makes
    // the count and the list disagree.
    final String _sql = "SELECT COUNT(*) FROM loc_file WHERE transformed = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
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

  // Looks up a row by exact filePath. SQLite's = compares text case-sensitively under the default
  // collation, so /a/B.jpg does not find /a/b.jpg; a null argument binds NULL and always returns
  // null.
  @Override
  public LocFile getByFilePath(final String filePath) {
    final String _sql = "SELECT * FROM loc_file WHERE filePath = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null filePath goes through bindNull because bindString rejects null.
    if (filePath == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, filePath);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileIndexId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIndexId");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfGeoLat = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_lat");
      final int _cursorIndexOfGeoLgt = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_lgt");
      final int _cursorIndexOfGeoAlt = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_alt");
      final int _cursorIndexOfGeoAddr = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_addr");
      final int _cursorIndexOfGeoAddrp = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_addrp");
      final int _cursorIndexOfGeoCou = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_cou");
      final int _cursorIndexOfGeoCi = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_ci");
      final int _cursorIndexOfGeoBut1 = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_but1");
      final int _cursorIndexOfGeoBut2 = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_but2");
      final int _cursorIndexOfGeoBut3 = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_but3");
      final int _cursorIndexOfTransformed = CursorUtil.getColumnIndexOrThrow(_cursor, "transformed");
      final int _cursorIndexOfIsDocumentFile = CursorUtil.getColumnIndexOrThrow(_cursor, "isDocumentFile");
      final int _cursorIndexOfExtra1 = CursorUtil.getColumnIndexOrThrow(_cursor, "extra1");
      final int _cursorIndexOfExtra2 = CursorUtil.getColumnIndexOrThrow(_cursor, "extra2");
      final int _cursorIndexOfGeoInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "geoInfo");
      final LocFile _result;
      // As in the other single-row lookups, only the first match is copied and any further matches
      // are ignored.
      if (_cursor.moveToFirst()) {
        _result = new LocFile();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpFileIndexId;
        _tmpFileIndexId = _cursor.getLong(_cursorIndexOfFileIndexId);
        _result.setFileIndexId(_tmpFileIndexId);
        final long _tmpFileId;
        _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
        _result.setFileId(_tmpFileId);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _result.setFilePath(_tmpFilePath);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _result.setFileName(_tmpFileName);
        final double _tmpGeo_lat;
        _tmpGeo_lat = _cursor.getDouble(_cursorIndexOfGeoLat);
        _result.setGeo_lat(_tmpGeo_lat);
        final double _tmpGeo_lgt;
        _tmpGeo_lgt = _cursor.getDouble(_cursorIndexOfGeoLgt);
        _result.setGeo_lgt(_tmpGeo_lgt);
        final String _tmpGeo_alt;
        _tmpGeo_alt = _cursor.getString(_cursorIndexOfGeoAlt);
        _result.setGeo_alt(_tmpGeo_alt);
        final String _tmpGeo_addr;
        _tmpGeo_addr = _cursor.getString(_cursorIndexOfGeoAddr);
        _result.setGeo_addr(_tmpGeo_addr);
        final String _tmpGeo_addrp;
        _tmpGeo_addrp = _cursor.getString(_cursorIndexOfGeoAddrp);
        _result.setGeo_addrp(_tmpGeo_addrp);
        final String _tmpGeo_cou;
        _tmpGeo_cou = _cursor.getString(_cursorIndexOfGeoCou);
        _result.setGeo_cou(_tmpGeo_cou);
        final String _tmpGeo_ci;
        _tmpGeo_ci = _cursor.getString(_cursorIndexOfGeoCi);
        _result.setGeo_ci(_tmpGeo_ci);
        final String _tmpGeo_but1;
        _tmpGeo_but1 = _cursor.getString(_cursorIndexOfGeoBut1);
        _result.setGeo_but1(_tmpGeo_but1);
        final String _tmpGeo_but2;
        _tmpGeo_but2 = _cursor.getString(_cursorIndexOfGeoBut2);
        _result.setGeo_but2(_tmpGeo_but2);
        final String _tmpGeo_but3;
        _tmpGeo_but3 = _cursor.getString(_cursorIndexOfGeoBut3);
        _result.setGeo_but3(_tmpGeo_but3);
        final int _tmpTransformed;
        _tmpTransformed = _cursor.getInt(_cursorIndexOfTransformed);
        _result.setTransformed(_tmpTransformed);
        final boolean _tmpIsDocumentFile;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDocumentFile);
        _tmpIsDocumentFile = _tmp != 0;
        _result.setDocumentFile(_tmpIsDocumentFile);
        final String _tmpExtra1;
        _tmpExtra1 = _cursor.getString(_cursorIndexOfExtra1);
        _result.setExtra1(_tmpExtra1);
        final String _tmpExtra2;
        _tmpExtra2 = _cursor.getString(_cursorIndexOfExtra2);
        _result.setExtra2(_tmpExtra2);
        final String _tmpGeoInfo;
        _tmpGeoInfo = _cursor.getString(_cursorIndexOfGeoInfo);
        _result.setGeoInfo(_tmpGeoInfo);
      } else {
        _result = null;
      }
      // Returns either the copied row or null; the cursor and pooled query are released in the
      // finally in both cases.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
