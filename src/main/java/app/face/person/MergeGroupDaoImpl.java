/*
 * Stores and reads merge-group rows in the merge_group table through a Room database handle. Each
 * row maps to a MergeGroupItem whose person id list and cover face rectangle are kept as JSON text
 * through two converter fields. The constructor builds an insert adapter, an update adapter and
 * reusable statements, all tied to the same database. Each method that runs its own SQL binds its
 * arguments, runs the write inside a database transaction and hands a borrowed statement back
 * afterwards. Reads copy the first cursor row into an item and close the cursor and release the
 * query in a finally block. Cover updates from a face go through the interface's default body,
 * which receives this object.
 */
package app.face.person;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.syteza.filemanager.faceCluster.database.FaceItem;
import com.syteza.filemanager.faceCluster.database.IntListWrapper;
import com.syteza.filemanager.faceCluster.database.RectWrapper;

import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class MergeGroupDaoImpl implements MergeGroupDao {
  /**
   * Database that every statement here compiles against and whose transactions the write methods
   * begin and end.
   */
  private final RoomDatabase __db;

  /**
   * Writes a whole MergeGroupItem as one new row, binding its seven columns in the order named by
   * the INSERT text.
   */
  private final EntityInsertionAdapter<MergeGroupItem> __insertionAdapterOfMergeGroupItem;

  private final EntityDeletionOrUpdateAdapter<MergeGroupItem> __updateAdapterOfMergeGroupItem;

  /**
   * Each shared statement compiles its SQL once and hands it out through acquire; a caller must
   * release it, as the methods below do in finally blocks, so the next caller can reuse the
   * compiled statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfSetHideStatement;

  private final SharedSQLiteStatement __preparedStmtOfSetAliasStatement;

  private final SharedSQLiteStatement __preparedStmtOfUpdateCoverStatement;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByIdStatement;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllStatement;

  /**
   * Turns the person id list into JSON text for the personIds column and back again; a null result
   * is stored as SQL NULL.
   */
  private final IntListConverter __intListConverter = new IntListConverter();

  /**
   * Turns the cover face rectangle into JSON text for the coverFaceRect column and back again.
   */
  private final RectWrapperConverter __rectWrapperConverter = new RectWrapperConverter();

  /**
   * Only builds the adapters and statement holders here; each one compiles its SQL when it is
   * first acquired.
   */
  public MergeGroupDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMergeGroupItem = new EntityInsertionAdapter<MergeGroupItem>(__db) {
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final MergeGroupItem entity) {
        // Position 1 is the key; the nullif in the INSERT turns an id of 0 into NULL, which an
        // integer primary key column fills with a new rowid.
        statement.bindLong(1, entity.getMergeGroupId());
        // A null list, or a null result from the converter, is bound as NULL rather than as text.
        final String _tmp = __intListConverter.intListToJson(entity.getPersonIds());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp);
        }
        if (entity.getAlias() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getAlias());
        }
        statement.bindLong(4, entity.getCoverFaceId());
        if (entity.getCoverFilePath() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getCoverFilePath());
        }
        final String _tmp_1 = __rectWrapperConverter.toJson(entity.getCoverFaceRect());
        if (_tmp_1 == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, _tmp_1);
        }
        // SQLite has no boolean type, so hidden is stored as 1 and shown as 0; the queries read
        // any nonzero value back as true.
        final int _tmp_2 = entity.isHide() ? 1 : 0;
        statement.bindLong(7, _tmp_2);
      }

      @Override
      @NonNull
      protected String createQuery() {
        // OR ABORT makes a constraint conflict fail the statement with an exception instead of
        // replacing the existing row.
        return "INSERT OR ABORT INTO `merge_group` (`mergeGroupId`,`personIds`,`alias`,`coverFaceId`,`coverFilePath`,`coverFaceRect`,`isHide`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }
    };
    this.__updateAdapterOfMergeGroupItem = new EntityDeletionOrUpdateAdapter<MergeGroupItem>(__db) {
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final MergeGroupItem entity) {
        statement.bindLong(1, entity.getMergeGroupId());
        final String _tmp = __intListConverter.intListToJson(entity.getPersonIds());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp);
        }
        if (entity.getAlias() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getAlias());
        }
        statement.bindLong(4, entity.getCoverFaceId());
        if (entity.getCoverFilePath() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getCoverFilePath());
        }
        final String _tmp_1 = __rectWrapperConverter.toJson(entity.getCoverFaceRect());
        if (_tmp_1 == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, _tmp_1);
        }
        final int _tmp_2 = entity.isHide() ? 1 : 0;
        statement.bindLong(7, _tmp_2);
        // Positions 1 to 7 match the insert binding; position 8 repeats the id for the WHERE
        // clause, so the row is found by its id and the SET writes the same key back.
        statement.bindLong(8, entity.getMergeGroupId());
      }

      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE OR ABORT `merge_group` SET `mergeGroupId` = ?,`personIds` = ?,`alias` = ?,`coverFaceId` = ?,`coverFilePath` = ?,`coverFaceRect` = ?,`isHide` = ? WHERE `mergeGroupId` = ?";
      }
    };
    this.__preparedStmtOfSetHideStatement = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE merge_group SET isHide = ? WHERE mergeGroupId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetAliasStatement = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE merge_group SET alias = ? WHERE mergeGroupId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateCoverStatement = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE merge_group SET coverFilePath = ?, coverFaceRect = ?, coverFaceId = ? WHERE mergeGroupId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByIdStatement = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM merge_group WHERE mergeGroupId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllStatement = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM merge_group";
        return _query;
      }
    };
  }

  /**
   * Reports no converters to be supplied from outside; both converters this class uses are created
   * as fields.
   */
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public long insertMergeGroup(final MergeGroupItem group) {
    // Room throws here if the caller is inside a suspending transaction, which this blocking call
    // must not join.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id of the new row; when the id was 0 this is the key the database chose. A
      // conflict throws from here, and the finally then ends the transaction without marking it
      // successful, so it rolls back.
      final long _result = __insertionAdapterOfMergeGroupItem.insertAndReturnId(group);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateHidden(final List<Integer> mergeGroupIds, final boolean isHidden) {
    __db.assertNotSuspendingTransaction();
    // The IN list is built on every call with one placeholder per id: for ids [4, 7, 9] the SQL
    // becomes UPDATE merge_group SET isHide = ? WHERE mergeGroupId IN (?,?,?).
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("UPDATE merge_group SET isHide = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" WHERE mergeGroupId IN (");
    final int _inputSize = mergeGroupIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled anew on each call because the placeholder count follows the list size, so none of
    // the shared statements can be used here.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    final int _tmp = isHidden ? 1 : 0;
    // Index 1 holds the flag, so the ids start at index 2; in the example above they take indexes
    // 2, 3 and 4.
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    for (Integer _item : mergeGroupIds) {
      // A null element binds NULL, which the IN test never matches, so that element updates no
      // row.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAlias(final int mergeGroupId, final String alias) {
    __db.assertNotSuspendingTransaction();
    // Borrowed shared statement; the outer finally returns it even if the update or the
    // transaction throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetAliasStatement.acquire();
    int _argIndex = 1;
    // A null alias stores NULL, which clears the column.
    if (alias == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, alias);
    }
    _argIndex = 2;
    // If no row has this id, the update changes nothing and raises no error.
    _stmt.bindLong(_argIndex, mergeGroupId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfSetAliasStatement.release(_stmt);
    }
  }

  @Override
  public MergeGroupItem queryById(final int mergeGroupId) {
    final String _sql = "SELECT * FROM merge_group WHERE mergeGroupId = ?";
    // Pooled query sized for one argument; it is released in the finally block together with the
    // cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, mergeGroupId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so the mapping does not depend on the table's column order; a
      // missing column throws.
      final int _cursorIndexOfMergeGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "mergeGroupId");
      final int _cursorIndexOfPersonIds = CursorUtil.getColumnIndexOrThrow(_cursor, "personIds");
      final int _cursorIndexOfAlias = CursorUtil.getColumnIndexOrThrow(_cursor, "alias");
      final int _cursorIndexOfCoverFaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "coverFaceId");
      final int _cursorIndexOfCoverFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "coverFilePath");
      final int _cursorIndexOfCoverFaceRect = CursorUtil.getColumnIndexOrThrow(_cursor, "coverFaceRect");
      final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHide");
      final MergeGroupItem _result;
      // Only the first row is read; when nothing matches, the method returns null.
      if (_cursor.moveToFirst()) {
        final int _tmpMergeGroupId;
        _tmpMergeGroupId = _cursor.getInt(_cursorIndexOfMergeGroupId);
        final IntListWrapper _tmpPersonIds;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfPersonIds)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfPersonIds);
        }
        // The stored JSON text, or null for SQL NULL, is turned back into the id list by the same
        // converter that wrote it.
        _tmpPersonIds = __intListConverter.jsonToIntList(_tmp);
        final String _tmpAlias;
        _tmpAlias = _cursor.isNull(_cursorIndexOfAlias) ? null : _cursor.getString(_cursorIndexOfAlias);
        final int _tmpCoverFaceId;
        _tmpCoverFaceId = _cursor.getInt(_cursorIndexOfCoverFaceId);
        final String _tmpCoverFilePath;
        _tmpCoverFilePath = _cursor.isNull(_cursorIndexOfCoverFilePath) ? null : _cursor.getString(_cursorIndexOfCoverFilePath);
        final RectWrapper _tmpCoverFaceRect;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCoverFaceRect)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfCoverFaceRect);
        }
        _tmpCoverFaceRect = __rectWrapperConverter.fromJson(_tmp_1);
        final boolean _tmpIsHidden;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsHidden);
        // Any nonzero stored value reads as hidden, which matches the 1 and 0 the adapters write.
        _tmpIsHidden = _tmp_2 != 0;
        _result = new MergeGroupItem(_tmpMergeGroupId,_tmpPersonIds,_tmpAlias,_tmpCoverFaceId,_tmpCoverFilePath,_tmpCoverFaceRect,_tmpIsHidden);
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
  public MergeGroupItem queryByAlias(final String alias) {
    // Only shown groups (isHide = 0) can match, so a hidden group with the same alias is not
    // returned; if several shown rows share the alias, only the first row the cursor yields is
    // used.
    final String _sql = "SELECT * FROM merge_group WHERE alias = ? and isHide = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // With a null alias the SQL compares alias = NULL, which is never true, so the method returns
    // null.
    if (alias == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, alias);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMergeGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "mergeGroupId");
      final int _cursorIndexOfPersonIds = CursorUtil.getColumnIndexOrThrow(_cursor, "personIds");
      final int _cursorIndexOfAlias = CursorUtil.getColumnIndexOrThrow(_cursor, "alias");
      final int _cursorIndexOfCoverFaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "coverFaceId");
      final int _cursorIndexOfCoverFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "coverFilePath");
      final int _cursorIndexOfCoverFaceRect = CursorUtil.getColumnIndexOrThrow(_cursor, "coverFaceRect");
      final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHide");
      final MergeGroupItem _result;
      if (_cursor.moveToFirst()) {
        final int _tmpMergeGroupId;
        _tmpMergeGroupId = _cursor.getInt(_cursorIndexOfMergeGroupId);
        final IntListWrapper _tmpPersonIds;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfPersonIds)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfPersonIds);
        }
        _tmpPersonIds = __intListConverter.jsonToIntList(_tmp);
        final String _tmpAlias;
        _tmpAlias = _cursor.isNull(_cursorIndexOfAlias) ? null : _cursor.getString(_cursorIndexOfAlias);
        final int _tmpCoverFaceId;
        _tmpCoverFaceId = _cursor.getInt(_cursorIndexOfCoverFaceId);
        final String _tmpCoverFilePath;
        _tmpCoverFilePath = _cursor.isNull(_cursorIndexOfCoverFilePath) ? null : _cursor.getString(_cursorIndexOfCoverFilePath);
        final RectWrapper _tmpCoverFaceRect;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCoverFaceRect)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfCoverFaceRect);
        }
        _tmpCoverFaceRect = __rectWrapperConverter.fromJson(_tmp_1);
        final boolean _tmpIsHidden;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsHidden);
        _tmpIsHidden = _tmp_2 != 0;
        _result = new MergeGroupItem(_tmpMergeGroupId,_tmpPersonIds,_tmpAlias,_tmpCoverFaceId,_tmpCoverFilePath,_tmpCoverFaceRect,_tmpIsHidden);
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
  public void delete(final List<Integer> mergeGroupIds) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Uses the same per-call IN list as updateHidden, but the ids start at index 1 because there
    // is no other argument: ids [2, 5] give DELETE FROM merge_group WHERE mergeGroupId IN (?,?).
    _stringBuilder.append("DELETE FROM merge_group WHERE mergeGroupId IN (");
    final int _inputSize = mergeGroupIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Integer _item : mergeGroupIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateCoverFromFace(final int mergeGroupId, final FaceItem face) {
    // Hands over to the interface's default body with this DAO as the receiver, so any DAO calls
    // it makes return to the methods here; no transaction is opened at this level.
    MergeGroupDao.DefaultImpls.updateCoverFromFace(this, mergeGroupId, face);
  }

  @Override
  public void updateCover(final int mergeGroupId, final String filePath, final RectWrapper faceRect,
      final int faceId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCoverStatement.acquire();
    int _argIndex = 1;
    if (filePath == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, filePath);
    }
    _argIndex = 2;
    // The rectangle is stored as JSON text; a null rectangle, or a null result from the converter,
    // stores NULL.
    final String _tmp = __rectWrapperConverter.toJson(faceRect);
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, _tmp);
    }
    _argIndex = 3;
    // The face id goes to position 3 and the group id to position 4, following the SET order
    // coverFilePath, coverFaceRect, coverFaceId and then the WHERE clause.
    _stmt.bindLong(_argIndex, faceId);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, mergeGroupId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateCoverStatement.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Removes every merge-group row in one transaction; the statement has no arguments to bind.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllStatement.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAllStatement.release(_stmt);
    }
  }
}
