/*
 * Maps SecretFileInfo objects to and from rows of the secret_file table through a RoomDatabase,
 * implementing the SecretFileDao operations. Writes go through three statement adapters built once
 * in the constructor: an insert-or-replace, a delete by id and an update-or-replace keyed by id.
 * Each public write wraps its adapter call in begin, setTransactionSuccessful and end, so an
 * exception skips the success mark and the batch rolls back. Reads bind their arguments into a
 * pooled RoomSQLiteQuery, look up each column index by name and copy every row into a fresh
 * SecretFileInfo, turning 0/1 integers into booleans and keeping NULL as null for the boxed
 * fields. Every method first asserts it is not inside a suspending transaction, and every read
 * closes its cursor and releases its query object in a finally block.
 */
package com.lenovo.leos.cloud.lcp.safeBox.data.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lenovo.leos.cloud.lcp.safeBox.data.entry.SecretFileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Besides the database handle and the three adapters the class keeps no state, so each method's
 * behaviour depends only on its arguments and the table contents. Because all methods use the same
 * database, a write or a transactional read called while the caller already holds a transaction on
 * it nests inside that transaction, and its changes commit only when the outer one does.
 */
@SuppressWarnings("unchecked")
public final class SecretFileDao_Impl implements SecretFileDao {
  /**
   * The database that every statement here compiles against and whose transactions each method
   * opens; set once by the constructor and never replaced.
   */
  private final RoomDatabase __db;

  /**
   * Writes one entity per execution with INSERT OR REPLACE. The adapter keeps its compiled
   * statement and rebinds it for each entity, so the column list in its createQuery and the bind
   * indexes in its bind method must stay in the same order.
   */
  private final EntityInsertionAdapter<SecretFileInfo> __insertionAdapterOfSecretFileInfo;

  /**
   * Deletes by primary key only; every field of the passed entity other than its id is ignored
   * when the row is chosen.
   */
  private final EntityDeletionOrUpdateAdapter<SecretFileInfo> __deletionAdapterOfSecretFileInfo;

  /**
   * Rewrites all nineteen columns of the row whose id equals the entity's id, using the same value
   * conversions as the insertion adapter.
   */
  private final EntityDeletionOrUpdateAdapter<SecretFileInfo> __updateAdapterOfSecretFileInfo;

  /**
   * Only builds the adapters; no SQL runs here, and each adapter compiles its statement the first
   * time it is used.
   */
  public SecretFileDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSecretFileInfo = new EntityInsertionAdapter<SecretFileInfo>(__db) {
      @Override
      public String createQuery() {
        // An entity whose id is 0 binds 0, which nullif turns into NULL so the table assigns the
        // key; an entity with id 7 keeps 7, and OR REPLACE then overwrites an existing row 7
        // instead of failing on the key. The order of the nineteen columns here fixes the bind
        // indexes 1 to 19 used below.
        return "INSERT OR REPLACE INTO `secret_file` (`id`,`isDir`,`isHidden`,`isCheck`,`fileName`,`filePath`,`fileSize`,`modifiedTimeMillis`,`fileCount`,`sFileName`,`sFilePath`,`sFileSize`,`sCoverPath`,`sModifyTime`,`sPreviewPath`,`sBelong`,`sFileCount`,`sPathLevel`,`sStatus`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SecretFileInfo value) {
        stmt.bindLong(1, value.getId());
        final int _tmp;
        // true is stored as 1 and false as 0; the read methods turn any nonzero value back into
        // true, so these are the only two values this class writes.
        _tmp = value.isDir() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isHidden() ? 1 : 0;
        stmt.bindLong(3, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isCheck() ? 1 : 0;
        stmt.bindLong(4, _tmp_2);
        // A null file name is stored as SQL NULL and comes back as null from getString on read, so
        // the round trip keeps it.
        if (value.getFileName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFileName());
        }
        if (value.getFilePath() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFilePath());
        }
        // fileSize, modifiedTimeMillis and fileCount come from primitive getters, so they have no
        // null branch and always write a number.
        stmt.bindLong(7, value.getFileSize());
        stmt.bindLong(8, value.getModifiedTimeMillis());
        stmt.bindLong(9, value.getFileCount());
        if (value.getSFileName() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getSFileName());
        }
        if (value.getSFilePath() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getSFilePath());
        }
        // The boxed s-fields keep null as SQL NULL rather than 0, which lets the reads below tell
        // an unset value from a real zero; for example sFileSize null stays null, while sFileSize
        // 0 is stored and read back as 0.
        if (value.getSFileSize() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getSFileSize());
        }
        if (value.getSCoverPath() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getSCoverPath());
        }
        if (value.getSModifyTime() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getSModifyTime());
        }
        if (value.getSPreviewPath() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getSPreviewPath());
        }
        if (value.getSBelong() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getSBelong());
        }
        if (value.getSFileCount() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.getSFileCount());
        }
        if (value.getSPathLevel() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindLong(18, value.getSPathLevel());
        }
        // sStatus has three states: true binds 1, false binds 0 and null binds NULL. A row written
        // with null status never matches the queries below that compare sStatus = ?, whatever
        // value they bind.
        final Integer _tmp_3;
        if (value.getSStatus() == null) {
          _tmp_3 = null;
        } else {
          _tmp_3 = value.getSStatus() ? 1 : 0;
        }
        if (_tmp_3 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindLong(19, _tmp_3);
        }
      }
    };
    this.__deletionAdapterOfSecretFileInfo = new EntityDeletionOrUpdateAdapter<SecretFileInfo>(__db) {
      @Override
      public String createQuery() {
        // Only the id placeholder is bound, so deleting an entity whose id has no row changes
        // nothing and raises no error.
        return "DELETE FROM `secret_file` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SecretFileInfo value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfSecretFileInfo = new EntityDeletionOrUpdateAdapter<SecretFileInfo>(__db) {
      @Override
      public String createQuery() {
        // Placeholders 1 to 19 set every column, id included, and placeholder 20 selects the row
        // by id; both ids come from the same getter, so the key itself is never changed. OR
        // REPLACE means a uniqueness conflict caused by the new values removes the conflicting row
        // instead of aborting the update.
        return "UPDATE OR REPLACE `secret_file` SET `id` = ?,`isDir` = ?,`isHidden` = ?,`isCheck` = ?,`fileName` = ?,`filePath` = ?,`fileSize` = ?,`modifiedTimeMillis` = ?,`fileCount` = ?,`sFileName` = ?,`sFilePath` = ?,`sFileSize` = ?,`sCoverPath` = ?,`sModifyTime` = ?,`sPreviewPath` = ?,`sBelong` = ?,`sFileCount` = ?,`sPathLevel` = ?,`sStatus` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SecretFileInfo value) {
        stmt.bindLong(1, value.getId());
        final int _tmp;
        _tmp = value.isDir() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isHidden() ? 1 : 0;
        stmt.bindLong(3, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isCheck() ? 1 : 0;
        stmt.bindLong(4, _tmp_2);
        if (value.getFileName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFileName());
        }
        if (value.getFilePath() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFilePath());
        }
        stmt.bindLong(7, value.getFileSize());
        stmt.bindLong(8, value.getModifiedTimeMillis());
        stmt.bindLong(9, value.getFileCount());
        if (value.getSFileName() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getSFileName());
        }
        if (value.getSFilePath() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getSFilePath());
        }
        if (value.getSFileSize() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getSFileSize());
        }
        if (value.getSCoverPath() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getSCoverPath());
        }
        if (value.getSModifyTime() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getSModifyTime());
        }
        if (value.getSPreviewPath() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getSPreviewPath());
        }
        if (value.getSBelong() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getSBelong());
        }
        if (value.getSFileCount() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.getSFileCount());
        }
        if (value.getSPathLevel() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindLong(18, value.getSPathLevel());
        }
        final Integer _tmp_3;
        if (value.getSStatus() == null) {
          _tmp_3 = null;
        } else {
          _tmp_3 = value.getSStatus() ? 1 : 0;
        }
        if (_tmp_3 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindLong(19, _tmp_3);
        }
        // Index 20 is the WHERE id placeholder, the last one in the UPDATE text; leaving it
        // unbound would make the statement match no row.
        stmt.bindLong(20, value.getId());
      }
    };
  }

  @Override
  public long insert(final SecretFileInfo secretFileInfo) {
    // Throws rather than running when a suspending transaction of this database is in progress,
    // before any statement or transaction is started.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfSecretFileInfo.insertAndReturnId(secretFileInfo);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final SecretFileInfo secretFileInfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfSecretFileInfo.handle(secretFileInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByFilePath(final ArrayList<String> paths) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM secret_file WHERE sFilePath IN (");
    // The number of placeholders follows the list size; with an empty list the text ends in IN (),
    // which SQLite accepts as a list matching no row, so nothing is deleted.
    final int _inputSize = paths.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The statement is compiled on every call because its placeholder count changes with the list,
    // and it is compiled and bound before the transaction starts but executed inside it.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : paths) {
      // A null entry binds NULL, which IN never matches, so it deletes nothing but still takes its
      // placeholder slot and keeps the later indexes aligned.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      // The count of deleted rows returned here is not kept, so the method cannot report how many
      // paths matched.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final List<SecretFileInfo> secretFileInfos) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfSecretFileInfo.handleMultiple(secretFileInfos);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final List<SecretFileInfo> secretFileInfos) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSecretFileInfo.insert(secretFileInfos);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final SecretFileInfo secretFileInfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      _total +=__updateAdapterOfSecretFileInfo.handle(secretFileInfo);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final List<SecretFileInfo> secretFileInfos) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfSecretFileInfo.handleMultiple(secretFileInfos);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<SecretFileInfo> getAllRecord() {
    final String _sql = "SELECT * FROM secret_file";
    // Takes a pooled query object sized for zero arguments; it has to be handed back with release,
    // which the inner finally does even when mapping throws.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // No copy of the cursor is made and no cancellation signal is given, so the live cursor must
      // be closed here, which the inner finally does.
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        // Indexes are resolved by column name once before the loop, so the mapping does not depend
        // on the column order of SELECT *; getColumnIndexOrThrow throws if a column is absent, so
        // renaming one breaks every read in this class.
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfIsDir = CursorUtil.getColumnIndexOrThrow(_cursor, "isDir");
        final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
        final int _cursorIndexOfIsCheck = CursorUtil.getColumnIndexOrThrow(_cursor, "isCheck");
        final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
        final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
        final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
        final int _cursorIndexOfModifiedTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedTimeMillis");
        final int _cursorIndexOfFileCount = CursorUtil.getColumnIndexOrThrow(_cursor, "fileCount");
        final int _cursorIndexOfSFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "sFileName");
        final int _cursorIndexOfSFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "sFilePath");
        final int _cursorIndexOfSFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "sFileSize");
        final int _cursorIndexOfSCoverPath = CursorUtil.getColumnIndexOrThrow(_cursor, "sCoverPath");
        final int _cursorIndexOfSModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sModifyTime");
        final int _cursorIndexOfSPreviewPath = CursorUtil.getColumnIndexOrThrow(_cursor, "sPreviewPath");
        final int _cursorIndexOfSBelong = CursorUtil.getColumnIndexOrThrow(_cursor, "sBelong");
        final int _cursorIndexOfSFileCount = CursorUtil.getColumnIndexOrThrow(_cursor, "sFileCount");
        final int _cursorIndexOfSPathLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "sPathLevel");
        final int _cursorIndexOfSStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sStatus");
        // The list is sized from the cursor's row count so it does not grow while rows are
        // appended; an empty table gives an empty list, never null.
        final List<SecretFileInfo> _result = new ArrayList<SecretFileInfo>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final SecretFileInfo _item;
          _item = new SecretFileInfo();
          // A fresh SecretFileInfo is filled field by field for each row, so changes a caller
          // makes to a returned object never reach the table until it is passed back to update or
          // insert.
          _item.setId(_cursor.getLong(_cursorIndexOfId));
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfIsDir);
          // Any nonzero stored value maps to true; for example a stored 2 would read as true and 0
          // as false.
          _item.setDir(_tmp != 0);
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsHidden);
          _item.setHidden(_tmp_1 != 0);
          final int _tmp_2;
          _tmp_2 = _cursor.getInt(_cursorIndexOfIsCheck);
          _item.setCheck(_tmp_2 != 0);
          // getString yields null for a NULL column, so nullable text fields come back as null
          // without a separate check.
          _item.setFileName(_cursor.getString(_cursorIndexOfFileName));
          _item.setFilePath(_cursor.getString(_cursorIndexOfFilePath));
          // These primitive fields are read with no isNull check, unlike the boxed ones that
          // follow, matching the bind side where they never store NULL.
          _item.setFileSize(_cursor.getLong(_cursorIndexOfFileSize));
          _item.setModifiedTimeMillis(_cursor.getLong(_cursorIndexOfModifiedTimeMillis));
          _item.setFileCount(_cursor.getInt(_cursorIndexOfFileCount));
          _item.setSFileName(_cursor.getString(_cursorIndexOfSFileName));
          _item.setSFilePath(_cursor.getString(_cursorIndexOfSFilePath));
          // The isNull check keeps a NULL sFileSize as null instead of whatever number getLong
          // would give, preserving the null written by the adapters.
          if (_cursor.isNull(_cursorIndexOfSFileSize)) {
            _item.setSFileSize(null);
          } else {
            _item.setSFileSize(_cursor.getLong(_cursorIndexOfSFileSize));
          }
          _item.setSCoverPath(_cursor.getString(_cursorIndexOfSCoverPath));
          if (_cursor.isNull(_cursorIndexOfSModifyTime)) {
            _item.setSModifyTime(null);
          } else {
            _item.setSModifyTime(_cursor.getLong(_cursorIndexOfSModifyTime));
          }
          _item.setSPreviewPath(_cursor.getString(_cursorIndexOfSPreviewPath));
          _item.setSBelong(_cursor.getString(_cursorIndexOfSBelong));
          if (_cursor.isNull(_cursorIndexOfSFileCount)) {
            _item.setSFileCount(null);
          } else {
            _item.setSFileCount(_cursor.getInt(_cursorIndexOfSFileCount));
          }
          if (_cursor.isNull(_cursorIndexOfSPathLevel)) {
            _item.setSPathLevel(null);
          } else {
            _item.setSPathLevel(_cursor.getInt(_cursorIndexOfSPathLevel));
          }
          // sStatus is read in two steps so NULL survives: first into an Integer that stays null
          // for NULL, then into a Boolean, giving 1 as true, 0 as false and NULL as null.
          final Integer _tmp_3;
          if (_cursor.isNull(_cursorIndexOfSStatus)) {
            _tmp_3 = null;
          } else {
            _tmp_3 = _cursor.getInt(_cursorIndexOfSStatus);
          }
          final Boolean _tmpSStatus;
          if (_tmp_3 == null) {
            _tmpSStatus = null;
          } else {
            _tmpSStatus = _tmp_3 != 0;
          }
          _item.setSStatus(_tmpSStatus);
          _result.add(_item);
        }
        // Marked successful only after the loop completes, so an exception while mapping any row
        // ends the transaction without the success flag.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        // This inner finally closes the cursor and returns the query object before the outer
        // finally ends the transaction, so no open cursor outlives it.
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<SecretFileInfo> getAllRecordWithStatus(final Boolean status) {
    final String _sql = "SELECT * FROM secret_file WHERE sStatus = (?)";
    // One placeholder for the status, so the pooled query object is acquired for one argument.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final Integer _tmp;
    if (status == null) {
      _tmp = null;
    } else {
      _tmp = status ? 1 : 0;
    }
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfIsDir = CursorUtil.getColumnIndexOrThrow(_cursor, "isDir");
        final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
        final int _cursorIndexOfIsCheck = CursorUtil.getColumnIndexOrThrow(_cursor, "isCheck");
        final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
        final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
        final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
        final int _cursorIndexOfModifiedTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedTimeMillis");
        final int _cursorIndexOfFileCount = CursorUtil.getColumnIndexOrThrow(_cursor, "fileCount");
        final int _cursorIndexOfSFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "sFileName");
        final int _cursorIndexOfSFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "sFilePath");
        final int _cursorIndexOfSFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "sFileSize");
        final int _cursorIndexOfSCoverPath = CursorUtil.getColumnIndexOrThrow(_cursor, "sCoverPath");
        final int _cursorIndexOfSModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sModifyTime");
        final int _cursorIndexOfSPreviewPath = CursorUtil.getColumnIndexOrThrow(_cursor, "sPreviewPath");
        final int _cursorIndexOfSBelong = CursorUtil.getColumnIndexOrThrow(_cursor, "sBelong");
        final int _cursorIndexOfSFileCount = CursorUtil.getColumnIndexOrThrow(_cursor, "sFileCount");
        final int _cursorIndexOfSPathLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "sPathLevel");
        final int _cursorIndexOfSStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sStatus");
        final List<SecretFileInfo> _result = new ArrayList<SecretFileInfo>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final SecretFileInfo _item;
          _item = new SecretFileInfo();
          _item.setId(_cursor.getLong(_cursorIndexOfId));
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsDir);
          _item.setDir(_tmp_1 != 0);
          final int _tmp_2;
          _tmp_2 = _cursor.getInt(_cursorIndexOfIsHidden);
          _item.setHidden(_tmp_2 != 0);
          final int _tmp_3;
          _tmp_3 = _cursor.getInt(_cursorIndexOfIsCheck);
          _item.setCheck(_tmp_3 != 0);
          _item.setFileName(_cursor.getString(_cursorIndexOfFileName));
          _item.setFilePath(_cursor.getString(_cursorIndexOfFilePath));
          _item.setFileSize(_cursor.getLong(_cursorIndexOfFileSize));
          _item.setModifiedTimeMillis(_cursor.getLong(_cursorIndexOfModifiedTimeMillis));
          _item.setFileCount(_cursor.getInt(_cursorIndexOfFileCount));
          _item.setSFileName(_cursor.getString(_cursorIndexOfSFileName));
          _item.setSFilePath(_cursor.getString(_cursorIndexOfSFilePath));
          if (_cursor.isNull(_cursorIndexOfSFileSize)) {
            _item.setSFileSize(null);
          } else {
            _item.setSFileSize(_cursor.getLong(_cursorIndexOfSFileSize));
          }
          _item.setSCoverPath(_cursor.getString(_cursorIndexOfSCoverPath));
          if (_cursor.isNull(_cursorIndexOfSModifyTime)) {
            _item.setSModifyTime(null);
          } else {
            _item.setSModifyTime(_cursor.getLong(_cursorIndexOfSModifyTime));
          }
          _item.setSPreviewPath(_cursor.getString(_cursorIndexOfSPreviewPath));
          _item.setSBelong(_cursor.getString(_cursorIndexOfSBelong));
          if (_cursor.isNull(_cursorIndexOfSFileCount)) {
            _item.setSFileCount(null);
          } else {
            _item.setSFileCount(_cursor.getInt(_cursorIndexOfSFileCount));
          }
          if (_cursor.isNull(_cursorIndexOfSPathLevel)) {
            _item.setSPathLevel(null);
          } else {
            _item.setSPathLevel(_cursor.getInt(_cursorIndexOfSPathLevel));
          }
          final Integer _tmp_4;
          if (_cursor.isNull(_cursorIndexOfSStatus)) {
            _tmp_4 = null;
          } else {
            _tmp_4 = _cursor.getInt(_cursorIndexOfSStatus);
          }
          final Boolean _tmpSStatus;
          if (_tmp_4 == null) {
            _tmpSStatus = null;
          } else {
            _tmpSStatus = _tmp_4 != 0;
          }
          _item.setSStatus(_tmpSStatus);
          _result.add(_item);
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<SecretFileInfo> getFileByFoderPath(final String path, final int Level,
      final Boolean Status) {
    final String _sql = "SELECT * FROM secret_file WHERE sFilePath like (? || '%') and sPathLevel = (?) and sStatus = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (path == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, path);
    }
    // Indexes are assigned explicitly as 1, 2 and 3 to follow the placeholder order in the SQL:
    // path, level, then status.
    _argIndex = 2;
    _statement.bindLong(_argIndex, Level);
    _argIndex = 3;
    final Integer _tmp;
    if (Status == null) {
      _tmp = null;
    } else {
      _tmp = Status ? 1 : 0;
    }
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Like the other list reads above, this one runs inside its own transaction and closes its
      // cursor before ending it.
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfIsDir = CursorUtil.getColumnIndexOrThrow(_cursor, "isDir");
        final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
        final int _cursorIndexOfIsCheck = CursorUtil.getColumnIndexOrThrow(_cursor, "isCheck");
        final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
        final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
        final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
        final int _cursorIndexOfModifiedTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedTimeMillis");
        final int _cursorIndexOfFileCount = CursorUtil.getColumnIndexOrThrow(_cursor, "fileCount");
        final int _cursorIndexOfSFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "sFileName");
        final int _cursorIndexOfSFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "sFilePath");
        final int _cursorIndexOfSFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "sFileSize");
        final int _cursorIndexOfSCoverPath = CursorUtil.getColumnIndexOrThrow(_cursor, "sCoverPath");
        final int _cursorIndexOfSModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sModifyTime");
        final int _cursorIndexOfSPreviewPath = CursorUtil.getColumnIndexOrThrow(_cursor, "sPreviewPath");
        final int _cursorIndexOfSBelong = CursorUtil.getColumnIndexOrThrow(_cursor, "sBelong");
        final int _cursorIndexOfSFileCount = CursorUtil.getColumnIndexOrThrow(_cursor, "sFileCount");
        final int _cursorIndexOfSPathLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "sPathLevel");
        final int _cursorIndexOfSStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sStatus");
        final List<SecretFileInfo> _result = new ArrayList<SecretFileInfo>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final SecretFileInfo _item;
          _item = new SecretFileInfo();
          _item.setId(_cursor.getLong(_cursorIndexOfId));
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsDir);
          _item.setDir(_tmp_1 != 0);
          final int _tmp_2;
          _tmp_2 = _cursor.getInt(_cursorIndexOfIsHidden);
          _item.setHidden(_tmp_2 != 0);
          final int _tmp_3;
          _tmp_3 = _cursor.getInt(_cursorIndexOfIsCheck);
          _item.setCheck(_tmp_3 != 0);
          _item.setFileName(_cursor.getString(_cursorIndexOfFileName));
          _item.setFilePath(_cursor.getString(_cursorIndexOfFilePath));
          _item.setFileSize(_cursor.getLong(_cursorIndexOfFileSize));
          _item.setModifiedTimeMillis(_cursor.getLong(_cursorIndexOfModifiedTimeMillis));
          _item.setFileCount(_cursor.getInt(_cursorIndexOfFileCount));
          _item.setSFileName(_cursor.getString(_cursorIndexOfSFileName));
          _item.setSFilePath(_cursor.getString(_cursorIndexOfSFilePath));
          if (_cursor.isNull(_cursorIndexOfSFileSize)) {
            _item.setSFileSize(null);
          } else {
            _item.setSFileSize(_cursor.getLong(_cursorIndexOfSFileSize));
          }
          _item.setSCoverPath(_cursor.getString(_cursorIndexOfSCoverPath));
          if (_cursor.isNull(_cursorIndexOfSModifyTime)) {
            _item.setSModifyTime(null);
          } else {
            _item.setSModifyTime(_cursor.getLong(_cursorIndexOfSModifyTime));
          }
          _item.setSPreviewPath(_cursor.getString(_cursorIndexOfSPreviewPath));
          _item.setSBelong(_cursor.getString(_cursorIndexOfSBelong));
          if (_cursor.isNull(_cursorIndexOfSFileCount)) {
            _item.setSFileCount(null);
          } else {
            _item.setSFileCount(_cursor.getInt(_cursorIndexOfSFileCount));
          }
          if (_cursor.isNull(_cursorIndexOfSPathLevel)) {
            _item.setSPathLevel(null);
          } else {
            _item.setSPathLevel(_cursor.getInt(_cursorIndexOfSPathLevel));
          }
          final Integer _tmp_4;
          if (_cursor.isNull(_cursorIndexOfSStatus)) {
            _tmp_4 = null;
          } else {
            _tmp_4 = _cursor.getInt(_cursorIndexOfSStatus);
          }
          final Boolean _tmpSStatus;
          if (_tmp_4 == null) {
            _tmpSStatus = null;
          } else {
            _tmpSStatus = _tmp_4 != 0;
          }
          _item.setSStatus(_tmpSStatus);
          _result.add(_item);
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int getDirFileCount(final String path, final int Level, final Boolean Status) {
    final String _sql = "SELECT COUNT(*) FROM secret_file WHERE sFilePath like (? || '%') and sPathLevel = (?) and sStatus = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (path == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, path);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, Level);
    _argIndex = 3;
    final Integer _tmp;
    if (Status == null) {
      _tmp = null;
    } else {
      _tmp = Status ? 1 : 0;
    }
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) always yields exactly one row, so the result is normally that row's first column,
      // 0 when nothing matches; the else branch only covers a cursor with no rows.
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

  @Override
  public List<SecretFileInfo> getFileByFoderPath2(final String path, final int Level,
      final boolean isDir, final Boolean Status) {
    final String _sql = "SELECT * FROM secret_file WHERE sFilePath like (? || '%') and sPathLevel = (?) and isDir = (?) and sStatus = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (path == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, path);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, Level);
    // Placeholder order is path, level, isDir, status, and the indexes 1 to 4 are set to match it;
    // reordering the WHERE clause requires moving these binds too.
    _argIndex = 3;
    final int _tmp;
    _tmp = isDir ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 4;
    final Integer _tmp_1;
    if (Status == null) {
      _tmp_1 = null;
    } else {
      _tmp_1 = Status ? 1 : 0;
    }
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_1);
    }
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfIsDir = CursorUtil.getColumnIndexOrThrow(_cursor, "isDir");
        final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
        final int _cursorIndexOfIsCheck = CursorUtil.getColumnIndexOrThrow(_cursor, "isCheck");
        final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
        final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
        final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
        final int _cursorIndexOfModifiedTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedTimeMillis");
        final int _cursorIndexOfFileCount = CursorUtil.getColumnIndexOrThrow(_cursor, "fileCount");
        final int _cursorIndexOfSFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "sFileName");
        final int _cursorIndexOfSFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "sFilePath");
        final int _cursorIndexOfSFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "sFileSize");
        final int _cursorIndexOfSCoverPath = CursorUtil.getColumnIndexOrThrow(_cursor, "sCoverPath");
        final int _cursorIndexOfSModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sModifyTime");
        final int _cursorIndexOfSPreviewPath = CursorUtil.getColumnIndexOrThrow(_cursor, "sPreviewPath");
        final int _cursorIndexOfSBelong = CursorUtil.getColumnIndexOrThrow(_cursor, "sBelong");
        final int _cursorIndexOfSFileCount = CursorUtil.getColumnIndexOrThrow(_cursor, "sFileCount");
        final int _cursorIndexOfSPathLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "sPathLevel");
        final int _cursorIndexOfSStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sStatus");
        final List<SecretFileInfo> _result = new ArrayList<SecretFileInfo>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final SecretFileInfo _item;
          _item = new SecretFileInfo();
          _item.setId(_cursor.getLong(_cursorIndexOfId));
          final int _tmp_2;
          _tmp_2 = _cursor.getInt(_cursorIndexOfIsDir);
          _item.setDir(_tmp_2 != 0);
          final int _tmp_3;
          _tmp_3 = _cursor.getInt(_cursorIndexOfIsHidden);
          _item.setHidden(_tmp_3 != 0);
          final int _tmp_4;
          _tmp_4 = _cursor.getInt(_cursorIndexOfIsCheck);
          _item.setCheck(_tmp_4 != 0);
          _item.setFileName(_cursor.getString(_cursorIndexOfFileName));
          _item.setFilePath(_cursor.getString(_cursorIndexOfFilePath));
          _item.setFileSize(_cursor.getLong(_cursorIndexOfFileSize));
          _item.setModifiedTimeMillis(_cursor.getLong(_cursorIndexOfModifiedTimeMillis));
          _item.setFileCount(_cursor.getInt(_cursorIndexOfFileCount));
          _item.setSFileName(_cursor.getString(_cursorIndexOfSFileName));
          _item.setSFilePath(_cursor.getString(_cursorIndexOfSFilePath));
          if (_cursor.isNull(_cursorIndexOfSFileSize)) {
            _item.setSFileSize(null);
          } else {
            _item.setSFileSize(_cursor.getLong(_cursorIndexOfSFileSize));
          }
          _item.setSCoverPath(_cursor.getString(_cursorIndexOfSCoverPath));
          if (_cursor.isNull(_cursorIndexOfSModifyTime)) {
            _item.setSModifyTime(null);
          } else {
            _item.setSModifyTime(_cursor.getLong(_cursorIndexOfSModifyTime));
          }
          _item.setSPreviewPath(_cursor.getString(_cursorIndexOfSPreviewPath));
          _item.setSBelong(_cursor.getString(_cursorIndexOfSBelong));
          if (_cursor.isNull(_cursorIndexOfSFileCount)) {
            _item.setSFileCount(null);
          } else {
            _item.setSFileCount(_cursor.getInt(_cursorIndexOfSFileCount));
          }
          if (_cursor.isNull(_cursorIndexOfSPathLevel)) {
            _item.setSPathLevel(null);
          } else {
            _item.setSPathLevel(_cursor.getInt(_cursorIndexOfSPathLevel));
          }
          final Integer _tmp_5;
          if (_cursor.isNull(_cursorIndexOfSStatus)) {
            _tmp_5 = null;
          } else {
            _tmp_5 = _cursor.getInt(_cursorIndexOfSStatus);
          }
          final Boolean _tmpSStatus;
          if (_tmp_5 == null) {
            _tmpSStatus = null;
          } else {
            _tmpSStatus = _tmp_5 != 0;
          }
          _item.setSStatus(_tmpSStatus);
          _result.add(_item);
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<SecretFileInfo> getFilesByPath(final String path, final Boolean Status) {
    final String _sql = "SELECT * FROM secret_file WHERE sFilePath like (? || '%') and sStatus = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (path == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, path);
    }
    _argIndex = 2;
    final Integer _tmp;
    if (Status == null) {
      _tmp = null;
    } else {
      _tmp = Status ? 1 : 0;
    }
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    __db.assertNotSuspendingTransaction();
    // Unlike the transactional list reads, the cursor here is closed and the query object released
    // in a single finally with no transaction to end.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIsDir = CursorUtil.getColumnIndexOrThrow(_cursor, "isDir");
      final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
      final int _cursorIndexOfIsCheck = CursorUtil.getColumnIndexOrThrow(_cursor, "isCheck");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfModifiedTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedTimeMillis");
      final int _cursorIndexOfFileCount = CursorUtil.getColumnIndexOrThrow(_cursor, "fileCount");
      final int _cursorIndexOfSFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "sFileName");
      final int _cursorIndexOfSFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "sFilePath");
      final int _cursorIndexOfSFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "sFileSize");
      final int _cursorIndexOfSCoverPath = CursorUtil.getColumnIndexOrThrow(_cursor, "sCoverPath");
      final int _cursorIndexOfSModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sModifyTime");
      final int _cursorIndexOfSPreviewPath = CursorUtil.getColumnIndexOrThrow(_cursor, "sPreviewPath");
      final int _cursorIndexOfSBelong = CursorUtil.getColumnIndexOrThrow(_cursor, "sBelong");
      final int _cursorIndexOfSFileCount = CursorUtil.getColumnIndexOrThrow(_cursor, "sFileCount");
      final int _cursorIndexOfSPathLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "sPathLevel");
      final int _cursorIndexOfSStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sStatus");
      final List<SecretFileInfo> _result = new ArrayList<SecretFileInfo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SecretFileInfo _item;
        _item = new SecretFileInfo();
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsDir);
        _item.setDir(_tmp_1 != 0);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsHidden);
        _item.setHidden(_tmp_2 != 0);
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsCheck);
        _item.setCheck(_tmp_3 != 0);
        _item.setFileName(_cursor.getString(_cursorIndexOfFileName));
        _item.setFilePath(_cursor.getString(_cursorIndexOfFilePath));
        _item.setFileSize(_cursor.getLong(_cursorIndexOfFileSize));
        _item.setModifiedTimeMillis(_cursor.getLong(_cursorIndexOfModifiedTimeMillis));
        _item.setFileCount(_cursor.getInt(_cursorIndexOfFileCount));
        _item.setSFileName(_cursor.getString(_cursorIndexOfSFileName));
        _item.setSFilePath(_cursor.getString(_cursorIndexOfSFilePath));
        if (_cursor.isNull(_cursorIndexOfSFileSize)) {
          _item.setSFileSize(null);
        } else {
          _item.setSFileSize(_cursor.getLong(_cursorIndexOfSFileSize));
        }
        _item.setSCoverPath(_cursor.getString(_cursorIndexOfSCoverPath));
        if (_cursor.isNull(_cursorIndexOfSModifyTime)) {
          _item.setSModifyTime(null);
        } else {
          _item.setSModifyTime(_cursor.getLong(_cursorIndexOfSModifyTime));
        }
        _item.setSPreviewPath(_cursor.getString(_cursorIndexOfSPreviewPath));
        _item.setSBelong(_cursor.getString(_cursorIndexOfSBelong));
        if (_cursor.isNull(_cursorIndexOfSFileCount)) {
          _item.setSFileCount(null);
        } else {
          _item.setSFileCount(_cursor.getInt(_cursorIndexOfSFileCount));
        }
        if (_cursor.isNull(_cursorIndexOfSPathLevel)) {
          _item.setSPathLevel(null);
        } else {
          _item.setSPathLevel(_cursor.getInt(_cursorIndexOfSPathLevel));
        }
        final Integer _tmp_4;
        if (_cursor.isNull(_cursorIndexOfSStatus)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getInt(_cursorIndexOfSStatus);
        }
        final Boolean _tmpSStatus;
        if (_tmp_4 == null) {
          _tmpSStatus = null;
        } else {
          _tmpSStatus = _tmp_4 != 0;
        }
        _item.setSStatus(_tmpSStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SecretFileInfo> getFilesByPath2(final String path, final boolean dir,
      final Boolean Status) {
    final String _sql = "SELECT * FROM secret_file WHERE sFilePath like (? || '%') and sStatus = (?) and isDir = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (path == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, path);
    }
    _argIndex = 2;
    final Integer _tmp;
    if (Status == null) {
      _tmp = null;
    } else {
      _tmp = Status ? 1 : 0;
    }
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    // isDir is bound last because its placeholder comes last in the SQL; binding it at index 2
    // would compare sStatus with the directory flag.
    _argIndex = 3;
    final int _tmp_1;
    _tmp_1 = dir ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_1);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIsDir = CursorUtil.getColumnIndexOrThrow(_cursor, "isDir");
      final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
      final int _cursorIndexOfIsCheck = CursorUtil.getColumnIndexOrThrow(_cursor, "isCheck");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfModifiedTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedTimeMillis");
      final int _cursorIndexOfFileCount = CursorUtil.getColumnIndexOrThrow(_cursor, "fileCount");
      final int _cursorIndexOfSFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "sFileName");
      final int _cursorIndexOfSFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "sFilePath");
      final int _cursorIndexOfSFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "sFileSize");
      final int _cursorIndexOfSCoverPath = CursorUtil.getColumnIndexOrThrow(_cursor, "sCoverPath");
      final int _cursorIndexOfSModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sModifyTime");
      final int _cursorIndexOfSPreviewPath = CursorUtil.getColumnIndexOrThrow(_cursor, "sPreviewPath");
      final int _cursorIndexOfSBelong = CursorUtil.getColumnIndexOrThrow(_cursor, "sBelong");
      final int _cursorIndexOfSFileCount = CursorUtil.getColumnIndexOrThrow(_cursor, "sFileCount");
      final int _cursorIndexOfSPathLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "sPathLevel");
      final int _cursorIndexOfSStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sStatus");
      final List<SecretFileInfo> _result = new ArrayList<SecretFileInfo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SecretFileInfo _item;
        _item = new SecretFileInfo();
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsDir);
        _item.setDir(_tmp_2 != 0);
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsHidden);
        _item.setHidden(_tmp_3 != 0);
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsCheck);
        _item.setCheck(_tmp_4 != 0);
        _item.setFileName(_cursor.getString(_cursorIndexOfFileName));
        _item.setFilePath(_cursor.getString(_cursorIndexOfFilePath));
        _item.setFileSize(_cursor.getLong(_cursorIndexOfFileSize));
        _item.setModifiedTimeMillis(_cursor.getLong(_cursorIndexOfModifiedTimeMillis));
        _item.setFileCount(_cursor.getInt(_cursorIndexOfFileCount));
        _item.setSFileName(_cursor.getString(_cursorIndexOfSFileName));
        _item.setSFilePath(_cursor.getString(_cursorIndexOfSFilePath));
        if (_cursor.isNull(_cursorIndexOfSFileSize)) {
          _item.setSFileSize(null);
        } else {
          _item.setSFileSize(_cursor.getLong(_cursorIndexOfSFileSize));
        }
        _item.setSCoverPath(_cursor.getString(_cursorIndexOfSCoverPath));
        if (_cursor.isNull(_cursorIndexOfSModifyTime)) {
          _item.setSModifyTime(null);
        } else {
          _item.setSModifyTime(_cursor.getLong(_cursorIndexOfSModifyTime));
        }
        _item.setSPreviewPath(_cursor.getString(_cursorIndexOfSPreviewPath));
        _item.setSBelong(_cursor.getString(_cursorIndexOfSBelong));
        if (_cursor.isNull(_cursorIndexOfSFileCount)) {
          _item.setSFileCount(null);
        } else {
          _item.setSFileCount(_cursor.getInt(_cursorIndexOfSFileCount));
        }
        if (_cursor.isNull(_cursorIndexOfSPathLevel)) {
          _item.setSPathLevel(null);
        } else {
          _item.setSPathLevel(_cursor.getInt(_cursorIndexOfSPathLevel));
        }
        final Integer _tmp_5;
        if (_cursor.isNull(_cursorIndexOfSStatus)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getInt(_cursorIndexOfSStatus);
        }
        final Boolean _tmpSStatus;
        if (_tmp_5 == null) {
          _tmpSStatus = null;
        } else {
          _tmpSStatus = _tmp_5 != 0;
        }
        _item.setSStatus(_tmpSStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public SecretFileInfo getFileByPath(final String path) {
    final String _sql = "SELECT * FROM secret_file WHERE sFilePath = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (path == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, path);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIsDir = CursorUtil.getColumnIndexOrThrow(_cursor, "isDir");
      final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
      final int _cursorIndexOfIsCheck = CursorUtil.getColumnIndexOrThrow(_cursor, "isCheck");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfModifiedTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedTimeMillis");
      final int _cursorIndexOfFileCount = CursorUtil.getColumnIndexOrThrow(_cursor, "fileCount");
      final int _cursorIndexOfSFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "sFileName");
      final int _cursorIndexOfSFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "sFilePath");
      final int _cursorIndexOfSFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "sFileSize");
      final int _cursorIndexOfSCoverPath = CursorUtil.getColumnIndexOrThrow(_cursor, "sCoverPath");
      final int _cursorIndexOfSModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sModifyTime");
      final int _cursorIndexOfSPreviewPath = CursorUtil.getColumnIndexOrThrow(_cursor, "sPreviewPath");
      final int _cursorIndexOfSBelong = CursorUtil.getColumnIndexOrThrow(_cursor, "sBelong");
      final int _cursorIndexOfSFileCount = CursorUtil.getColumnIndexOrThrow(_cursor, "sFileCount");
      final int _cursorIndexOfSPathLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "sPathLevel");
      final int _cursorIndexOfSStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sStatus");
      final SecretFileInfo _result;
      // moveToFirst is the only cursor move, so any further rows with the same path are never
      // read.
      if (_cursor.moveToFirst()) {
        _result = new SecretFileInfo();
        _result.setId(_cursor.getLong(_cursorIndexOfId));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDir);
        _result.setDir(_tmp != 0);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsHidden);
        _result.setHidden(_tmp_1 != 0);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsCheck);
        _result.setCheck(_tmp_2 != 0);
        _result.setFileName(_cursor.getString(_cursorIndexOfFileName));
        _result.setFilePath(_cursor.getString(_cursorIndexOfFilePath));
        _result.setFileSize(_cursor.getLong(_cursorIndexOfFileSize));
        _result.setModifiedTimeMillis(_cursor.getLong(_cursorIndexOfModifiedTimeMillis));
        _result.setFileCount(_cursor.getInt(_cursorIndexOfFileCount));
        _result.setSFileName(_cursor.getString(_cursorIndexOfSFileName));
        _result.setSFilePath(_cursor.getString(_cursorIndexOfSFilePath));
        if (_cursor.isNull(_cursorIndexOfSFileSize)) {
          _result.setSFileSize(null);
        } else {
          _result.setSFileSize(_cursor.getLong(_cursorIndexOfSFileSize));
        }
        _result.setSCoverPath(_cursor.getString(_cursorIndexOfSCoverPath));
        if (_cursor.isNull(_cursorIndexOfSModifyTime)) {
          _result.setSModifyTime(null);
        } else {
          _result.setSModifyTime(_cursor.getLong(_cursorIndexOfSModifyTime));
        }
        _result.setSPreviewPath(_cursor.getString(_cursorIndexOfSPreviewPath));
        _result.setSBelong(_cursor.getString(_cursorIndexOfSBelong));
        if (_cursor.isNull(_cursorIndexOfSFileCount)) {
          _result.setSFileCount(null);
        } else {
          _result.setSFileCount(_cursor.getInt(_cursorIndexOfSFileCount));
        }
        if (_cursor.isNull(_cursorIndexOfSPathLevel)) {
          _result.setSPathLevel(null);
        } else {
          _result.setSPathLevel(_cursor.getInt(_cursorIndexOfSPathLevel));
        }
        final Integer _tmp_3;
        if (_cursor.isNull(_cursorIndexOfSStatus)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfSStatus);
        }
        final Boolean _tmpSStatus;
        if (_tmp_3 == null) {
          _tmpSStatus = null;
        } else {
          _tmpSStatus = _tmp_3 != 0;
        }
        _result.setSStatus(_tmpSStatus);
      } else {
        // null, not an empty object, signals that no row has this path, so callers must check for
        // it before use.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public SecretFileInfo getFileByPath(final String path, final Boolean Status) {
    final String _sql = "SELECT * FROM secret_file WHERE sFilePath = ? and sStatus = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (path == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, path);
    }
    _argIndex = 2;
    final Integer _tmp;
    if (Status == null) {
      _tmp = null;
    } else {
      _tmp = Status ? 1 : 0;
    }
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIsDir = CursorUtil.getColumnIndexOrThrow(_cursor, "isDir");
      final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
      final int _cursorIndexOfIsCheck = CursorUtil.getColumnIndexOrThrow(_cursor, "isCheck");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfModifiedTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedTimeMillis");
      final int _cursorIndexOfFileCount = CursorUtil.getColumnIndexOrThrow(_cursor, "fileCount");
      final int _cursorIndexOfSFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "sFileName");
      final int _cursorIndexOfSFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "sFilePath");
      final int _cursorIndexOfSFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "sFileSize");
      final int _cursorIndexOfSCoverPath = CursorUtil.getColumnIndexOrThrow(_cursor, "sCoverPath");
      final int _cursorIndexOfSModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sModifyTime");
      final int _cursorIndexOfSPreviewPath = CursorUtil.getColumnIndexOrThrow(_cursor, "sPreviewPath");
      final int _cursorIndexOfSBelong = CursorUtil.getColumnIndexOrThrow(_cursor, "sBelong");
      final int _cursorIndexOfSFileCount = CursorUtil.getColumnIndexOrThrow(_cursor, "sFileCount");
      final int _cursorIndexOfSPathLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "sPathLevel");
      final int _cursorIndexOfSStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sStatus");
      final SecretFileInfo _result;
      if (_cursor.moveToFirst()) {
        _result = new SecretFileInfo();
        _result.setId(_cursor.getLong(_cursorIndexOfId));
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsDir);
        _result.setDir(_tmp_1 != 0);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsHidden);
        _result.setHidden(_tmp_2 != 0);
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsCheck);
        _result.setCheck(_tmp_3 != 0);
        _result.setFileName(_cursor.getString(_cursorIndexOfFileName));
        _result.setFilePath(_cursor.getString(_cursorIndexOfFilePath));
        _result.setFileSize(_cursor.getLong(_cursorIndexOfFileSize));
        _result.setModifiedTimeMillis(_cursor.getLong(_cursorIndexOfModifiedTimeMillis));
        _result.setFileCount(_cursor.getInt(_cursorIndexOfFileCount));
        _result.setSFileName(_cursor.getString(_cursorIndexOfSFileName));
        _result.setSFilePath(_cursor.getString(_cursorIndexOfSFilePath));
        if (_cursor.isNull(_cursorIndexOfSFileSize)) {
          _result.setSFileSize(null);
        } else {
          _result.setSFileSize(_cursor.getLong(_cursorIndexOfSFileSize));
        }
        _result.setSCoverPath(_cursor.getString(_cursorIndexOfSCoverPath));
        if (_cursor.isNull(_cursorIndexOfSModifyTime)) {
          _result.setSModifyTime(null);
        } else {
          _result.setSModifyTime(_cursor.getLong(_cursorIndexOfSModifyTime));
        }
        _result.setSPreviewPath(_cursor.getString(_cursorIndexOfSPreviewPath));
        _result.setSBelong(_cursor.getString(_cursorIndexOfSBelong));
        if (_cursor.isNull(_cursorIndexOfSFileCount)) {
          _result.setSFileCount(null);
        } else {
          _result.setSFileCount(_cursor.getInt(_cursorIndexOfSFileCount));
        }
        if (_cursor.isNull(_cursorIndexOfSPathLevel)) {
          _result.setSPathLevel(null);
        } else {
          _result.setSPathLevel(_cursor.getInt(_cursorIndexOfSPathLevel));
        }
        final Integer _tmp_4;
        if (_cursor.isNull(_cursorIndexOfSStatus)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getInt(_cursorIndexOfSStatus);
        }
        final Boolean _tmpSStatus;
        if (_tmp_4 == null) {
          _tmpSStatus = null;
        } else {
          _tmpSStatus = _tmp_4 != 0;
        }
        _result.setSStatus(_tmpSStatus);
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
  public List<SecretFileInfo> getFilesByIds(final ArrayList<Integer> ids, final long belong,
      final Boolean Status) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM secret_file WHERE id IN (");
    // The placeholder count follows the list size; an empty list yields IN (), which matches no
    // row, so the result is an empty list.
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND sBelong = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and sStatus = (");
    _stringBuilder.append("?");
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One slot per id plus one for belong and one for status; for three ids this gives 5, and the
    // pooled query object must be acquired with at least that many bind slots.
    final int _argCount = 1 + _inputSize + 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Integer _item : ids) {
      // A null id binds NULL, which IN never matches, but it still uses a slot so belong and
      // status keep their computed indexes.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The index is recomputed rather than taken from the loop counter; after n ids the counter
    // already sits at n + 1, so both agree, and belong always lands right after the last id.
    _argIndex = 1 + _inputSize;
    _statement.bindLong(_argIndex, belong);
    // Status always takes the final slot, n + 2; true binds 1, false binds 0 and null binds NULL,
    // which matches no row.
    _argIndex = 1 + _inputSize + 1;
    final Integer _tmp;
    if (Status == null) {
      _tmp = null;
    } else {
      _tmp = Status ? 1 : 0;
    }
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIsDir = CursorUtil.getColumnIndexOrThrow(_cursor, "isDir");
      final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
      final int _cursorIndexOfIsCheck = CursorUtil.getColumnIndexOrThrow(_cursor, "isCheck");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfModifiedTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "modifiedTimeMillis");
      final int _cursorIndexOfFileCount = CursorUtil.getColumnIndexOrThrow(_cursor, "fileCount");
      final int _cursorIndexOfSFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "sFileName");
      final int _cursorIndexOfSFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "sFilePath");
      final int _cursorIndexOfSFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "sFileSize");
      final int _cursorIndexOfSCoverPath = CursorUtil.getColumnIndexOrThrow(_cursor, "sCoverPath");
      final int _cursorIndexOfSModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sModifyTime");
      final int _cursorIndexOfSPreviewPath = CursorUtil.getColumnIndexOrThrow(_cursor, "sPreviewPath");
      final int _cursorIndexOfSBelong = CursorUtil.getColumnIndexOrThrow(_cursor, "sBelong");
      final int _cursorIndexOfSFileCount = CursorUtil.getColumnIndexOrThrow(_cursor, "sFileCount");
      final int _cursorIndexOfSPathLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "sPathLevel");
      final int _cursorIndexOfSStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sStatus");
      final List<SecretFileInfo> _result = new ArrayList<SecretFileInfo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // Each matching row becomes a new object; the rows come back in SQLite's order, not in the
        // order of the ids list, and an id with no row is simply absent from the result.
        final SecretFileInfo _item_1;
        _item_1 = new SecretFileInfo();
        _item_1.setId(_cursor.getLong(_cursorIndexOfId));
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsDir);
        _item_1.setDir(_tmp_1 != 0);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsHidden);
        _item_1.setHidden(_tmp_2 != 0);
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsCheck);
        _item_1.setCheck(_tmp_3 != 0);
        _item_1.setFileName(_cursor.getString(_cursorIndexOfFileName));
        _item_1.setFilePath(_cursor.getString(_cursorIndexOfFilePath));
        _item_1.setFileSize(_cursor.getLong(_cursorIndexOfFileSize));
        _item_1.setModifiedTimeMillis(_cursor.getLong(_cursorIndexOfModifiedTimeMillis));
        _item_1.setFileCount(_cursor.getInt(_cursorIndexOfFileCount));
        _item_1.setSFileName(_cursor.getString(_cursorIndexOfSFileName));
        _item_1.setSFilePath(_cursor.getString(_cursorIndexOfSFilePath));
        if (_cursor.isNull(_cursorIndexOfSFileSize)) {
          _item_1.setSFileSize(null);
        } else {
          _item_1.setSFileSize(_cursor.getLong(_cursorIndexOfSFileSize));
        }
        _item_1.setSCoverPath(_cursor.getString(_cursorIndexOfSCoverPath));
        if (_cursor.isNull(_cursorIndexOfSModifyTime)) {
          _item_1.setSModifyTime(null);
        } else {
          _item_1.setSModifyTime(_cursor.getLong(_cursorIndexOfSModifyTime));
        }
        _item_1.setSPreviewPath(_cursor.getString(_cursorIndexOfSPreviewPath));
        _item_1.setSBelong(_cursor.getString(_cursorIndexOfSBelong));
        if (_cursor.isNull(_cursorIndexOfSFileCount)) {
          _item_1.setSFileCount(null);
        } else {
          _item_1.setSFileCount(_cursor.getInt(_cursorIndexOfSFileCount));
        }
        if (_cursor.isNull(_cursorIndexOfSPathLevel)) {
          _item_1.setSPathLevel(null);
        } else {
          _item_1.setSPathLevel(_cursor.getInt(_cursorIndexOfSPathLevel));
        }
        final Integer _tmp_4;
        if (_cursor.isNull(_cursorIndexOfSStatus)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getInt(_cursorIndexOfSStatus);
        }
        final Boolean _tmpSStatus;
        if (_tmp_4 == null) {
          _tmpSStatus = null;
        } else {
          _tmpSStatus = _tmp_4 != 0;
        }
        _item_1.setSStatus(_tmpSStatus);
        _result.add(_item_1);
      }
      // The list may be shorter than the ids list, or empty, but it is never null.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
