/*
 * Keeps, for each external group id, a JSON-encoded list of other group ids in the
 * not_similar_person table, read and written through a Room database and a string-list converter.
 * Single-statement writes bind their arguments into a reused statement and run it in its own
 * transaction. addNotSimilar and moveNotSimilar hand over to the interface's default bodies inside
 * one outer transaction, so any of this object's methods called from those bodies run within it.
 * query maps the first matching row back to a NotSimilarPerson, or returns null.
 */
package app.face.person;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.syteza.filemanager.faceCluster.database.StringListWrapper;

import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class NotSimilarPersonDaoImpl implements NotSimilarPersonDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<NotSimilarPerson> __insertionAdapterOfNotSimilarPerson;

  private final SharedSQLiteStatement __preparedStmtOfUpdateStatement;

  private final SharedSQLiteStatement __preparedStmtOfDeleteStatement;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllStatement;

  /**
   * Turns the list of group ids into JSON text for the notSimilarGroupIds column and back again.
   */
  private final StringListWrapperConverter __stringListWrapperConverter = new StringListWrapperConverter();

  public NotSimilarPersonDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNotSimilarPerson = new EntityInsertionAdapter<NotSimilarPerson>(__db) {
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final NotSimilarPerson entity) {
        // A null group id is bound as NULL.
        if (entity.getGroupIdForExternal() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getGroupIdForExternal());
        }
        final String _tmp = __stringListWrapperConverter.toJson(entity.getNotSimilarGroupIds());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp);
        }
      }

      @Override
      @NonNull
      protected String createQuery() {
        // OR IGNORE skips a row that would break a table constraint and leaves the stored row
        // unchanged, without throwing.
        return "INSERT OR IGNORE INTO `not_similar_person` (`groupIdForExternal`,`notSimilarGroupIds`) VALUES (?,?)";
      }
    };
    this.__preparedStmtOfUpdateStatement = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE not_similar_person SET notSimilarGroupIds = ? WHERE groupIdForExternal = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteStatement = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM not_similar_person WHERE groupIdForExternal = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllStatement = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM not_similar_person";
        return _query;
      }
    };
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public long insert(final NotSimilarPerson notSimilarPerson) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row id, or -1 when OR IGNORE skipped the row.
      final long _result = __insertionAdapterOfNotSimilarPerson.insertAndReturnId(notSimilarPerson);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateNotSimilarIds(final String groupId,
      final StringListWrapper notSimilarGroupIds) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatement.acquire();
    int _argIndex = 1;
    // The whole list is replaced by its new JSON text; the stored value is not merged with it.
    final String _tmp = __stringListWrapperConverter.toJson(notSimilarGroupIds);
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    // A null groupId compares as = NULL and matches no row, so nothing changes.
    if (groupId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, groupId);
    }
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Returned in a finally block so the compiled statement can be reused even after a failed
      // update.
      __preparedStmtOfUpdateStatement.release(_stmt);
    }
  }

  @Override
  public void delete(final String groupId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteStatement.acquire();
    int _argIndex = 1;
    // As in the update, a null groupId deletes nothing.
    if (groupId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, groupId);
    }
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteStatement.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Clears the whole table in one transaction; the statement has no arguments.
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

  @Override
  public void addNotSimilar(final String groupId, final String otherGroupId) {
    // The beginTransaction calls made by this object's own methods nest inside this one; if the
    // default body throws, setTransactionSuccessful is skipped and all of its changes roll back
    // together.
    __db.beginTransaction();
    try {
      NotSimilarPersonDao.DefaultImpls.addNotSimilar(this, groupId, otherGroupId);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void moveNotSimilar(final String fromGroupId, final String toGroupId) {
    // Wrapped the same way as addNotSimilar, so the whole move commits as one transaction or not
    // at all.
    __db.beginTransaction();
    try {
      NotSimilarPersonDao.DefaultImpls.moveNotSimilar(this, fromGroupId, toGroupId);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public NotSimilarPerson query(final String groupId) {
    final String _sql = "SELECT * FROM not_similar_person WHERE groupIdForExternal = ?";
    // Pooled query sized for one argument; it is released in the finally block together with the
    // cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfGroupIdForExternal = CursorUtil.getColumnIndexOrThrow(_cursor, "groupIdForExternal");
      final int _cursorIndexOfNotSimilarGroupIds = CursorUtil.getColumnIndexOrThrow(_cursor, "notSimilarGroupIds");
      final NotSimilarPerson _result;
      // Only the first row is used; when nothing matches, the method returns null.
      if (_cursor.moveToFirst()) {
        final String _tmpGroupIdForExternal;
        _tmpGroupIdForExternal = _cursor.isNull(_cursorIndexOfGroupIdForExternal) ? null : _cursor.getString(_cursorIndexOfGroupIdForExternal);
        final StringListWrapper _tmpNotSimilarGroupIds;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfNotSimilarGroupIds)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfNotSimilarGroupIds);
        }
        // The JSON text, or null for SQL NULL, is turned back into the list by the same converter
        // that wrote it.
        _tmpNotSimilarGroupIds = __stringListWrapperConverter.fromJson(_tmp);
        _result = new NotSimilarPerson(_tmpGroupIdForExternal,_tmpNotSimilarGroupIds);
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
