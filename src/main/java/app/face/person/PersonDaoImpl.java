/*
 * Persists and reads person records in the SQLite `person` table through Room, mapping each row to
 * and from a PersonItem with ten columns. Writes take one of three paths: the insertion and update
 * adapters bind a whole PersonItem, the shared statements bind a few columns for one row or for
 * the whole table, and the list methods build an IN clause with one placeholder per id. Each write
 * method below except updateFromFace runs its statement in its own transaction, which commits only
 * if the statement returns without throwing. Feature lists and face rectangles pass through two
 * converter fields that turn them into strings on write and back on read, and every read looks
 * columns up by name before building a PersonItem from each row.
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

import com.syteza.filemanager.faceCluster.database.DoubleListWrapper;
import com.syteza.filemanager.faceCluster.database.FaceItem;
import com.syteza.filemanager.faceCluster.database.RectWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements PersonDao on one RoomDatabase. The statement holders are built once in the
 * constructor and shared by every later call on this instance, so each instance is tied to the
 * database it was given.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PersonDaoImpl implements PersonDao {
  // Runs every query and statement below, and also owns the transactions that each write method
  // begins and ends.
  private final RoomDatabase __db;

  // Binds all ten columns of a PersonItem for a new row. Only insert uses it.
  private final EntityInsertionAdapter<PersonItem> __insertionAdapterOfPersonItem;

  // Binds all ten columns of a PersonItem, plus its personId again for the WHERE clause, to
  // overwrite an existing row.
  private final EntityDeletionOrUpdateAdapter<PersonItem> __updateAdapterOfPersonItem;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  // Holds the statement that clears mergeGroupId on every row. clearMergeGroups acquires it and
  // releases it.
  private final SharedSQLiteStatement __preparedStmtOfClearMergeGroupId;

  // Holds the three-column feature update. updateFeature acquires it and releases it.
  private final SharedSQLiteStatement __preparedStmtOfUpdateFeature;

  private final SharedSQLiteStatement __preparedStmtOfUpdateHide;

  // Holds the single-column alias update that updateAlias uses.
  private final SharedSQLiteStatement __preparedStmtOfUpdateAlias;

  // Holds the three-column cover update that updateCover uses.
  private final SharedSQLiteStatement __preparedStmtOfUpdateCover;

  // Holds the statement that setMergeGroupId uses to write one row's group.
  private final SharedSQLiteStatement __preparedStmtOfUpdateMergeGroupId;

  // Holds the unfiltered delete that deleteAll uses.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Converts the feature wrapper to a string and back. One instance serves the adapters,
  // updateFeature and every read.
  private final DoubleListConverter __doubleListConverter = new DoubleListConverter();

  // Converts the cover rectangle to a string and back. It is used by both adapters, updateCover
  // and every read.
  private final RectWrapperConverter __rectWrapperConverter = new RectWrapperConverter();

  // Only supplies SQL text to each holder here. A statement is compiled when a method first
  // acquires it, so building this object does not touch the database file.
  public PersonDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPersonItem = new EntityInsertionAdapter<PersonItem>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The nullif(?, 0) turns a personId of 0 into NULL, so 0 stands for "no id yet", while 7
        // is stored as 7. OR ABORT makes a constraint conflict fail this statement with an
        // exception instead of replacing or skipping the row.
        return "INSERT OR ABORT INTO `person` (`personId`,`feature`,`quality`,`featureFaceId`,`alias`,`coverFaceId`,`coverFilePath`,`coverFaceRect`,`isHide`,`mergeGroupId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PersonItem entity) {
        // The key is bound unchanged, and the SQL above converts 0. Parameter order must match the
        // column list in createQuery exactly, because the indexes are positional.
        statement.bindLong(1, entity.getPersonId());
        // When the converter yields null, the column is bound as SQL NULL rather than as text. The
        // same pattern is used for alias, coverFilePath and the rectangle.
        final String _tmp = __doubleListConverter.doubleListToJson(entity.getFeature());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp);
        }
        // Quality is bound as a floating-point value with no range check, so any double, including
        // negative ones, is stored as given.
        statement.bindDouble(3, entity.getQuality());
        statement.bindLong(4, entity.getFeatureFaceId());
        if (entity.getAlias() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getAlias());
        }
        statement.bindLong(6, entity.getCoverFaceId());
        if (entity.getCoverFilePath() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getCoverFilePath());
        }
        final String _tmp_1 = __rectWrapperConverter.toJson(entity.getCoverFaceRect());
        if (_tmp_1 == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, _tmp_1);
        }
        // The boolean is stored as 1 or 0. The reads below treat any nonzero value as true, so a
        // stored 2 would also come back as hidden.
        final int _tmp_2 = entity.isHide() ? 1 : 0;
        statement.bindLong(9, _tmp_2);
        // mergeGroupId is nullable, so a null here means the person is in no merge group;
        // clearMergeGroups sets the same state for every row.
        if (entity.getMergeGroupId() == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, entity.getMergeGroupId());
        }
      }
    };
    this.__updateAdapterOfPersonItem = new EntityDeletionOrUpdateAdapter<PersonItem>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Rewrites every column of the row whose key matches, personId included. Because the same
        // personId fills both the SET value and the WHERE value, the key itself is never changed
        // through this adapter.
        return "UPDATE OR ABORT `person` SET `personId` = ?,`feature` = ?,`quality` = ?,`featureFaceId` = ?,`alias` = ?,`coverFaceId` = ?,`coverFilePath` = ?,`coverFaceRect` = ?,`isHide` = ?,`mergeGroupId` = ? WHERE `personId` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final PersonItem entity) {
        statement.bindLong(1, entity.getPersonId());
        final String _tmp = __doubleListConverter.doubleListToJson(entity.getFeature());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp);
        }
        statement.bindDouble(3, entity.getQuality());
        statement.bindLong(4, entity.getFeatureFaceId());
        if (entity.getAlias() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getAlias());
        }
        statement.bindLong(6, entity.getCoverFaceId());
        if (entity.getCoverFilePath() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getCoverFilePath());
        }
        final String _tmp_1 = __rectWrapperConverter.toJson(entity.getCoverFaceRect());
        if (_tmp_1 == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, _tmp_1);
        }
        final int _tmp_2 = entity.isHide() ? 1 : 0;
        statement.bindLong(9, _tmp_2);
        if (entity.getMergeGroupId() == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, entity.getMergeGroupId());
        }
        // Index 11 is the WHERE parameter. Left unbound it would be NULL, `personId = NULL` is
        // never true in SQL, and the update would touch no row.
        statement.bindLong(11, entity.getPersonId());
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Deletes at most one row, since it filters on the key.
        final String _query = "DELETE FROM person WHERE personId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearMergeGroupId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // There is no WHERE clause: every row, hidden or visible, ends with mergeGroupId NULL.
        final String _query = "UPDATE person SET mergeGroupId = null";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateFeature = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The feature, its face id and its quality change in a single statement, so no reader sees
        // a new feature paired with the old quality.
        final String _query = "UPDATE person SET feature = ?, featureFaceId = ?, quality = ?  WHERE personId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateHide = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE person SET isHide = ? WHERE personId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateAlias = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE person SET alias = ? WHERE personId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateCover = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Cover path, rectangle and cover face id change together. The bind order in updateCover
        // follows this parameter order.
        final String _query = "UPDATE person SET coverFilePath = ?, coverFaceRect = ?, coverFaceId = ? WHERE personId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateMergeGroupId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Writes one group id onto one person. Putting several people in a group takes one call
        // per person.
        final String _query = "UPDATE person SET mergeGroupId = ? WHERE personId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Empties the table in one statement, without deleting row by row.
        final String _query = "DELETE FROM person";
        return _query;
      }
    };
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // The two converters are created as fields of this class, so nothing has to be supplied from
    // outside to build it.
    return Collections.emptyList();
  }

  @Override
  public long insert(final PersonItem person) {
    // Throws if the caller is already inside a coroutine-style suspending transaction on this
    // database, because this blocking call must not run there.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id of the inserted row. If OR ABORT raises an exception,
      // setTransactionSuccessful is skipped, and endTransaction then rolls the insert back.
      final long _result = __insertionAdapterOfPersonItem.insertAndReturnId(person);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs in finally so the transaction is always closed, whether it is committed or rolled
      // back.
      __db.endTransaction();
    }
  }

  @Override
  public void updateAlias(final int personId, final String alias) {
    __db.assertNotSuspendingTransaction();
    // Borrows the shared compiled statement. It must be released in the finally below, or every
    // later alias update would have to compile a new one.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAlias.acquire();
    // A null alias clears the stored alias to NULL. findByAlias can then no longer find this
    // person.
    if (alias == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, alias);
    }
    _stmt.bindLong(2, personId);
    try {
      __db.beginTransaction();
      try {
        // The affected-row count is discarded, so an unknown personId silently changes nothing.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Releasing happens after the transaction ends and also on failure, which returns the
      // statement for reuse by the next caller.
      __preparedStmtOfUpdateAlias.release(_stmt);
    }
  }

  @Override
  public void updateCover(final int personId, final String coverFilePath,
      final RectWrapper coverFaceRect, final int coverFaceId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCover.acquire();
    if (coverFilePath == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, coverFilePath);
    }
    // The rectangle goes through the converter first. A null result is stored as NULL.
    final String _tmp = __rectWrapperConverter.toJson(coverFaceRect);
    if (_tmp == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, _tmp);
    }
    // Despite coming after the rectangle in the signature, coverFaceId is the third parameter in
    // the SQL, and personId is the fourth.
    _stmt.bindLong(3, coverFaceId);
    _stmt.bindLong(4, personId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateCover.release(_stmt);
    }
  }

  @Override
  public void updateHide(final List<Integer> personIds, final boolean isHide) {
    __db.assertNotSuspendingTransaction();
    // Builds the SQL on each call because the number of ids varies, so this path does not use a
    // shared holder.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("UPDATE person SET isHide = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" WHERE personId in (");
    final int _inputSize = personIds.size();
    // Appends one placeholder per id. For ids [4, 9] the text becomes `UPDATE person SET isHide =
    // ? WHERE personId in (?,?)`.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    final int _tmp = isHide ? 1 : 0;
    // The flag takes index 1 as 1 or 0, which is why the ids start at index 2. For [4, 9], indexes
    // 2 and 3 receive 4 and 9.
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    for (Integer _item : personIds) {
      // A null element is bound as NULL, which matches no row under IN, so it is simply skipped.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    // The whole batch is one statement in one transaction, so either every listed person changes
    // or none does.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void setMergeGroupId(final int groupId, final int personId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMergeGroupId.acquire();
    // groupId is a primitive int, so this path always sets a group; clearing back to NULL is done
    // only by clearMergeGroups.
    _stmt.bindLong(1, groupId);
    // The second parameter is the WHERE key, so only that person's row is changed.
    _stmt.bindLong(2, personId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateMergeGroupId.release(_stmt);
    }
  }

  @Override
  public void updateFeature(final int personId, final DoubleListWrapper newFeature,
      final int newCoverFaceId, final double quality) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFeature.acquire();
    // The new feature is converted before binding. A null from the converter stores NULL in the
    // feature column.
    final String _tmp = __doubleListConverter.doubleListToJson(newFeature);
    if (_tmp == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, _tmp);
    }
    // This value is written to featureFaceId, not coverFaceId. The cover columns change only
    // through updateCover.
    _stmt.bindLong(2, newCoverFaceId);
    _stmt.bindDouble(3, quality);
    _stmt.bindLong(4, personId);
    try {
      __db.beginTransaction();
      try {
        // As in the other single-row updates, a personId that matches no row changes nothing and
        // raises no error.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateFeature.release(_stmt);
    }
  }

  // Runs no SQL here and opens no transaction. DefaultImpls receives this instance, so any DAO
  // calls it makes come back to the methods of this class.
  @Override
  public void updateFromFace(final int personId, final FaceItem face) {
    // Delegates to the interface's default implementation
    PersonDao.DefaultImpls.updateFromFace(PersonDaoImpl.this, personId, face);
  }

  @Override
  public void delete(final List<Integer> personIds) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Builds the IN list fresh for each call, sized to the given ids, and binds them starting at
    // index 1.
    _stringBuilder.append("DELETE FROM person WHERE personId IN (");
    final int _inputSize = personIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Integer _item : personIds) {
      if (_item == null) {
        // A null id binds NULL, which deletes nothing. Ids with no matching row are ignored in the
        // same way.
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    // All listed rows are removed in a single transaction.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Shares the same acquire, transaction and release pattern as the other fixed statements.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void clearMergeGroups() {
    __db.assertNotSuspendingTransaction();
    // Clears groups for all rows at once. setMergeGroupId can then assign fresh groups one person
    // at a time.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearMergeGroupId.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfClearMergeGroupId.release(_stmt);
    }
  }

  @Override
  public PersonItem findPersonById(final int personId) {
    // Selects every column. The mapping below finds columns by name, so column order in the table
    // does not matter.
    final String _sql = "SELECT * FROM person WHERE personId = ?";
    // Takes a pooled query object sized for one argument. It is returned to the pool by release in
    // the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, personId);
    __db.assertNotSuspendingTransaction();
    // The cursor is read directly without being copied into memory first, and no cancellation
    // signal is passed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each lookup throws if its column is missing from the result, so a schema without one of
      // these ten columns fails here, before any row is read.
      final int _cursorIndexOfPersonId = CursorUtil.getColumnIndexOrThrow(_cursor, "personId");
      final int _cursorIndexOfFeature = CursorUtil.getColumnIndexOrThrow(_cursor, "feature");
      final int _cursorIndexOfQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "quality");
      final int _cursorIndexOfFeatureFaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "featureFaceId");
      final int _cursorIndexOfAlias = CursorUtil.getColumnIndexOrThrow(_cursor, "alias");
      final int _cursorIndexOfCoverFaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "coverFaceId");
      final int _cursorIndexOfCoverFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "coverFilePath");
      final int _cursorIndexOfCoverFaceRect = CursorUtil.getColumnIndexOrThrow(_cursor, "coverFaceRect");
      final int _cursorIndexOfIsHide = CursorUtil.getColumnIndexOrThrow(_cursor, "isHide");
      final int _cursorIndexOfMergeGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "mergeGroupId");
      final PersonItem _result;
      // Reads only the first row. With a key filter there is at most one row anyway.
      if (_cursor.moveToFirst()) {
        final int _tmpPersonId;
        _tmpPersonId = _cursor.getInt(_cursorIndexOfPersonId);
        final DoubleListWrapper _tmpFeature;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfFeature)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfFeature);
        }
        // The converter receives null when the column is NULL. What it returns in that case
        // decides the feature of the PersonItem.
        _tmpFeature = __doubleListConverter.jsonToDoubleList(_tmp);
        final double _tmpQuality;
        _tmpQuality = _cursor.getDouble(_cursorIndexOfQuality);
        final int _tmpFeatureFaceId;
        _tmpFeatureFaceId = _cursor.getInt(_cursorIndexOfFeatureFaceId);
        final String _tmpAlias;
        if (_cursor.isNull(_cursorIndexOfAlias)) {
          _tmpAlias = null;
        } else {
          _tmpAlias = _cursor.getString(_cursorIndexOfAlias);
        }
        final int _tmpCoverFaceId;
        _tmpCoverFaceId = _cursor.getInt(_cursorIndexOfCoverFaceId);
        final String _tmpCoverFilePath;
        if (_cursor.isNull(_cursorIndexOfCoverFilePath)) {
          _tmpCoverFilePath = null;
        } else {
          _tmpCoverFilePath = _cursor.getString(_cursorIndexOfCoverFilePath);
        }
        final RectWrapper _tmpCoverFaceRect;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCoverFaceRect)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfCoverFaceRect);
        }
        _tmpCoverFaceRect = __rectWrapperConverter.fromJson(_tmp_1);
        final boolean _tmpIsHide;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsHide);
        // Any nonzero stored value becomes true. A stored 0 becomes false.
        _tmpIsHide = _tmp_2 != 0;
        final Integer _tmpMergeGroupId;
        // A NULL group stays null in the Integer, which keeps "no group" apart from group 0.
        if (_cursor.isNull(_cursorIndexOfMergeGroupId)) {
          _tmpMergeGroupId = null;
        } else {
          _tmpMergeGroupId = _cursor.getInt(_cursorIndexOfMergeGroupId);
        }
        _result = new PersonItem(_tmpPersonId,_tmpFeature,_tmpQuality,_tmpFeatureFaceId,_tmpAlias,_tmpCoverFaceId,_tmpCoverFilePath,_tmpCoverFaceRect,_tmpIsHide,_tmpMergeGroupId);
      } else {
        // With no matching row the method returns null, not an empty PersonItem.
        _result = null;
      }
      return _result;
    } finally {
      // Closes the cursor and returns the query object to its pool even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public PersonItem findByAlias(final String alias) {
    // Hidden persons are excluded. Binding a null alias makes `alias = NULL` false for every row,
    // so the method then returns null.
    final String _sql = "SELECT * FROM person WHERE alias = ? and isHide = 0 ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (alias == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, alias);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPersonId = CursorUtil.getColumnIndexOrThrow(_cursor, "personId");
      final int _cursorIndexOfFeature = CursorUtil.getColumnIndexOrThrow(_cursor, "feature");
      final int _cursorIndexOfQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "quality");
      final int _cursorIndexOfFeatureFaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "featureFaceId");
      final int _cursorIndexOfAlias = CursorUtil.getColumnIndexOrThrow(_cursor, "alias");
      final int _cursorIndexOfCoverFaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "coverFaceId");
      final int _cursorIndexOfCoverFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "coverFilePath");
      final int _cursorIndexOfCoverFaceRect = CursorUtil.getColumnIndexOrThrow(_cursor, "coverFaceRect");
      final int _cursorIndexOfIsHide = CursorUtil.getColumnIndexOrThrow(_cursor, "isHide");
      final int _cursorIndexOfMergeGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "mergeGroupId");
      final PersonItem _result;
      // Only the first matching row is used. With no ORDER BY, which person is returned when
      // several visible persons share an alias is not fixed.
      if (_cursor.moveToFirst()) {
        final int _tmpPersonId;
        _tmpPersonId = _cursor.getInt(_cursorIndexOfPersonId);
        final DoubleListWrapper _tmpFeature;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfFeature)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfFeature);
        }
        _tmpFeature = __doubleListConverter.jsonToDoubleList(_tmp);
        final double _tmpQuality;
        _tmpQuality = _cursor.getDouble(_cursorIndexOfQuality);
        final int _tmpFeatureFaceId;
        _tmpFeatureFaceId = _cursor.getInt(_cursorIndexOfFeatureFaceId);
        final String _tmpAlias;
        if (_cursor.isNull(_cursorIndexOfAlias)) {
          _tmpAlias = null;
        } else {
          _tmpAlias = _cursor.getString(_cursorIndexOfAlias);
        }
        final int _tmpCoverFaceId;
        _tmpCoverFaceId = _cursor.getInt(_cursorIndexOfCoverFaceId);
        final String _tmpCoverFilePath;
        if (_cursor.isNull(_cursorIndexOfCoverFilePath)) {
          _tmpCoverFilePath = null;
        } else {
          _tmpCoverFilePath = _cursor.getString(_cursorIndexOfCoverFilePath);
        }
        final RectWrapper _tmpCoverFaceRect;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCoverFaceRect)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfCoverFaceRect);
        }
        _tmpCoverFaceRect = __rectWrapperConverter.fromJson(_tmp_1);
        final boolean _tmpIsHide;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsHide);
        _tmpIsHide = _tmp_2 != 0;
        final Integer _tmpMergeGroupId;
        if (_cursor.isNull(_cursorIndexOfMergeGroupId)) {
          _tmpMergeGroupId = null;
        } else {
          _tmpMergeGroupId = _cursor.getInt(_cursorIndexOfMergeGroupId);
        }
        _result = new PersonItem(_tmpPersonId,_tmpFeature,_tmpQuality,_tmpFeatureFaceId,_tmpAlias,_tmpCoverFaceId,_tmpCoverFilePath,_tmpCoverFaceRect,_tmpIsHide,_tmpMergeGroupId);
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
  public List<PersonItem> findAll() {
    // Returns hidden and visible persons alike, in whatever order the database yields them.
    final String _sql = "SELECT * FROM person";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPersonId = CursorUtil.getColumnIndexOrThrow(_cursor, "personId");
      final int _cursorIndexOfFeature = CursorUtil.getColumnIndexOrThrow(_cursor, "feature");
      final int _cursorIndexOfQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "quality");
      final int _cursorIndexOfFeatureFaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "featureFaceId");
      final int _cursorIndexOfAlias = CursorUtil.getColumnIndexOrThrow(_cursor, "alias");
      final int _cursorIndexOfCoverFaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "coverFaceId");
      final int _cursorIndexOfCoverFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "coverFilePath");
      final int _cursorIndexOfCoverFaceRect = CursorUtil.getColumnIndexOrThrow(_cursor, "coverFaceRect");
      final int _cursorIndexOfIsHide = CursorUtil.getColumnIndexOrThrow(_cursor, "isHide");
      final int _cursorIndexOfMergeGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "mergeGroupId");
      // The list is presized to the cursor's row count. An empty table gives an empty list, never
      // null.
      final List<PersonItem> _result = new ArrayList<PersonItem>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row exactly once.
      while (_cursor.moveToNext()) {
        final PersonItem _item;
        final int _tmpPersonId;
        _tmpPersonId = _cursor.getInt(_cursorIndexOfPersonId);
        final DoubleListWrapper _tmpFeature;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfFeature)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfFeature);
        }
        _tmpFeature = __doubleListConverter.jsonToDoubleList(_tmp);
        final double _tmpQuality;
        _tmpQuality = _cursor.getDouble(_cursorIndexOfQuality);
        final int _tmpFeatureFaceId;
        _tmpFeatureFaceId = _cursor.getInt(_cursorIndexOfFeatureFaceId);
        final String _tmpAlias;
        if (_cursor.isNull(_cursorIndexOfAlias)) {
          _tmpAlias = null;
        } else {
          _tmpAlias = _cursor.getString(_cursorIndexOfAlias);
        }
        final int _tmpCoverFaceId;
        _tmpCoverFaceId = _cursor.getInt(_cursorIndexOfCoverFaceId);
        final String _tmpCoverFilePath;
        if (_cursor.isNull(_cursorIndexOfCoverFilePath)) {
          _tmpCoverFilePath = null;
        } else {
          _tmpCoverFilePath = _cursor.getString(_cursorIndexOfCoverFilePath);
        }
        final RectWrapper _tmpCoverFaceRect;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCoverFaceRect)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfCoverFaceRect);
        }
        _tmpCoverFaceRect = __rectWrapperConverter.fromJson(_tmp_1);
        final boolean _tmpIsHide;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsHide);
        _tmpIsHide = _tmp_2 != 0;
        final Integer _tmpMergeGroupId;
        if (_cursor.isNull(_cursorIndexOfMergeGroupId)) {
          _tmpMergeGroupId = null;
        } else {
          _tmpMergeGroupId = _cursor.getInt(_cursorIndexOfMergeGroupId);
        }
        _item = new PersonItem(_tmpPersonId,_tmpFeature,_tmpQuality,_tmpFeatureFaceId,_tmpAlias,_tmpCoverFaceId,_tmpCoverFilePath,_tmpCoverFaceRect,_tmpIsHide,_tmpMergeGroupId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<PersonItem> findVisible() {
    // Identical to findAll except that rows with isHide other than 0 are filtered out in SQL.
    final String _sql = "SELECT * FROM person WHERE isHide = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPersonId = CursorUtil.getColumnIndexOrThrow(_cursor, "personId");
      final int _cursorIndexOfFeature = CursorUtil.getColumnIndexOrThrow(_cursor, "feature");
      final int _cursorIndexOfQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "quality");
      final int _cursorIndexOfFeatureFaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "featureFaceId");
      final int _cursorIndexOfAlias = CursorUtil.getColumnIndexOrThrow(_cursor, "alias");
      final int _cursorIndexOfCoverFaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "coverFaceId");
      final int _cursorIndexOfCoverFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "coverFilePath");
      final int _cursorIndexOfCoverFaceRect = CursorUtil.getColumnIndexOrThrow(_cursor, "coverFaceRect");
      final int _cursorIndexOfIsHide = CursorUtil.getColumnIndexOrThrow(_cursor, "isHide");
      final int _cursorIndexOfMergeGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "mergeGroupId");
      final List<PersonItem> _result = new ArrayList<PersonItem>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PersonItem _item;
        final int _tmpPersonId;
        _tmpPersonId = _cursor.getInt(_cursorIndexOfPersonId);
        final DoubleListWrapper _tmpFeature;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfFeature)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfFeature);
        }
        _tmpFeature = __doubleListConverter.jsonToDoubleList(_tmp);
        final double _tmpQuality;
        _tmpQuality = _cursor.getDouble(_cursorIndexOfQuality);
        final int _tmpFeatureFaceId;
        _tmpFeatureFaceId = _cursor.getInt(_cursorIndexOfFeatureFaceId);
        final String _tmpAlias;
        if (_cursor.isNull(_cursorIndexOfAlias)) {
          _tmpAlias = null;
        } else {
          _tmpAlias = _cursor.getString(_cursorIndexOfAlias);
        }
        final int _tmpCoverFaceId;
        _tmpCoverFaceId = _cursor.getInt(_cursorIndexOfCoverFaceId);
        final String _tmpCoverFilePath;
        if (_cursor.isNull(_cursorIndexOfCoverFilePath)) {
          _tmpCoverFilePath = null;
        } else {
          _tmpCoverFilePath = _cursor.getString(_cursorIndexOfCoverFilePath);
        }
        final RectWrapper _tmpCoverFaceRect;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCoverFaceRect)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfCoverFaceRect);
        }
        _tmpCoverFaceRect = __rectWrapperConverter.fromJson(_tmp_1);
        final boolean _tmpIsHide;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsHide);
        _tmpIsHide = _tmp_2 != 0;
        final Integer _tmpMergeGroupId;
        if (_cursor.isNull(_cursorIndexOfMergeGroupId)) {
          _tmpMergeGroupId = null;
        } else {
          _tmpMergeGroupId = _cursor.getInt(_cursorIndexOfMergeGroupId);
        }
        _item = new PersonItem(_tmpPersonId,_tmpFeature,_tmpQuality,_tmpFeatureFaceId,_tmpAlias,_tmpCoverFaceId,_tmpCoverFilePath,_tmpCoverFaceRect,_tmpIsHide,_tmpMergeGroupId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<PersonItem> findByIds(final List<Integer> personIds) {
    // Builds one placeholder per id. For [3, 5, 8] the text ends in `IN (?,?,?)`.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM person WHERE personId IN (");
    final int _inputSize = personIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Only the ids count as arguments, so the argument count equals the list size.
    final int _argCount = 0 + _inputSize;
    // Takes a pooled query object sized for this many arguments. It is released in the finally
    // block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Ids are bound in list order from index 1. A null id binds NULL and matches nothing.
    for (Integer _item : personIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPersonId = CursorUtil.getColumnIndexOrThrow(_cursor, "personId");
      final int _cursorIndexOfFeature = CursorUtil.getColumnIndexOrThrow(_cursor, "feature");
      final int _cursorIndexOfQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "quality");
      final int _cursorIndexOfFeatureFaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "featureFaceId");
      final int _cursorIndexOfAlias = CursorUtil.getColumnIndexOrThrow(_cursor, "alias");
      final int _cursorIndexOfCoverFaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "coverFaceId");
      final int _cursorIndexOfCoverFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "coverFilePath");
      final int _cursorIndexOfCoverFaceRect = CursorUtil.getColumnIndexOrThrow(_cursor, "coverFaceRect");
      final int _cursorIndexOfIsHide = CursorUtil.getColumnIndexOrThrow(_cursor, "isHide");
      final int _cursorIndexOfMergeGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "mergeGroupId");
      // The result has one entry per matching row. Ids with no row are left out, and a repeated id
      // still yields its row once.
      final List<PersonItem> _result = new ArrayList<PersonItem>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PersonItem _item_1;
        final int _tmpPersonId;
        _tmpPersonId = _cursor.getInt(_cursorIndexOfPersonId);
        final DoubleListWrapper _tmpFeature;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfFeature)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfFeature);
        }
        _tmpFeature = __doubleListConverter.jsonToDoubleList(_tmp);
        final double _tmpQuality;
        _tmpQuality = _cursor.getDouble(_cursorIndexOfQuality);
        final int _tmpFeatureFaceId;
        _tmpFeatureFaceId = _cursor.getInt(_cursorIndexOfFeatureFaceId);
        final String _tmpAlias;
        if (_cursor.isNull(_cursorIndexOfAlias)) {
          _tmpAlias = null;
        } else {
          _tmpAlias = _cursor.getString(_cursorIndexOfAlias);
        }
        final int _tmpCoverFaceId;
        _tmpCoverFaceId = _cursor.getInt(_cursorIndexOfCoverFaceId);
        final String _tmpCoverFilePath;
        if (_cursor.isNull(_cursorIndexOfCoverFilePath)) {
          _tmpCoverFilePath = null;
        } else {
          _tmpCoverFilePath = _cursor.getString(_cursorIndexOfCoverFilePath);
        }
        final RectWrapper _tmpCoverFaceRect;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCoverFaceRect)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfCoverFaceRect);
        }
        _tmpCoverFaceRect = __rectWrapperConverter.fromJson(_tmp_1);
        final boolean _tmpIsHide;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsHide);
        _tmpIsHide = _tmp_2 != 0;
        final Integer _tmpMergeGroupId;
        if (_cursor.isNull(_cursorIndexOfMergeGroupId)) {
          _tmpMergeGroupId = null;
        } else {
          _tmpMergeGroupId = _cursor.getInt(_cursorIndexOfMergeGroupId);
        }
        _item_1 = new PersonItem(_tmpPersonId,_tmpFeature,_tmpQuality,_tmpFeatureFaceId,_tmpAlias,_tmpCoverFaceId,_tmpCoverFilePath,_tmpCoverFaceRect,_tmpIsHide,_tmpMergeGroupId);
        _result.add(_item_1);
      }
      // The order follows the database, not the order of personIds, so callers that need input
      // order must sort the list themselves.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
