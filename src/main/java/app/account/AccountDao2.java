/*
 * Stores and reads `Account2` rows in the `account` table through Room. The constructor builds
 * reusable SQL: an insert adapter that replaces rows on conflict, delete and update adapters keyed
 * on `userId`, and shared statements for raw deletes and updates. Each write method first asserts
 * it is not inside a suspending transaction, then opens a transaction, does its work, marks the
 * transaction successful and ends it in `finally`. If the work throws, the success mark is skipped
 * and the changes roll back. `getAllOrderedByLogin` reads through a cursor with no explicit
 * transaction.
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

import app.taskdb.model.Account2;

import java.util.ArrayList;
import java.util.List;

public final class AccountDao2 implements AccountDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<Account2> insertAdapter;

  private final EntityDeletionOrUpdateAdapter<Account2> deleteAdapter;

  private final EntityDeletionOrUpdateAdapter<Account2> updateAdapter;

  private final SharedSQLiteStatement deleteByUserIdStatement;

  private final SharedSQLiteStatement deleteByIdStatement;

  private final SharedSQLiteStatement deleteAllStatement;

  private final SharedSQLiteStatement markDeletedStatement;

  public AccountDao2(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<Account2>(database) {
      @Override
      public String createQuery() {
        // OR REPLACE deletes any row that conflicts on a unique or primary key and then inserts
        // the new one, so inserting an existing account overwrites it instead of failing.
        return "INSERT OR REPLACE INTO `account` (`id`,`deleted`,`userName`,`userId`,`lastLoginTime`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Account2 entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getDeleted());
        // userName is the only nullable column here, so a null value must go through bindNull
        // rather than bindString.
        if (entity.getUserName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getUserName());
        }
        statement.bindLong(4, entity.getUserId());
        statement.bindLong(5, entity.getLastLoginTime());
      }
    };
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<Account2>(database) {
      @Override
      public String createQuery() {
        // The match is on userId, not id, so deleting one entity removes every row that shares its
        // userId.
        return "DELETE FROM `account` WHERE `userId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Account2 entity) {
        statement.bindLong(1, entity.getUserId());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<Account2>(database) {
      @Override
      public String createQuery() {
        // OR REPLACE also applies to the update: if the new id collides with another row, that
        // other row is removed so this update can succeed.
        return "UPDATE OR REPLACE `account` SET `id` = ?,`deleted` = ?,`userName` = ?,`userId` = ?,`lastLoginTime` = ? WHERE `userId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Account2 entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getDeleted());
        if (entity.getUserName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getUserName());
        }
        statement.bindLong(4, entity.getUserId());
        statement.bindLong(5, entity.getLastLoginTime());
        // The sixth parameter fills the WHERE clause with the same userId, so the row is found by
        // userId and its id column may change.
        statement.bindLong(6, entity.getUserId());
      }
    };
    this.deleteByUserIdStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String query = "DELETE FROM account WHERE userId = ?";
        return query;
      }
    };
    this.deleteByIdStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String query = "DELETE FROM account WHERE id = ?";
        return query;
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String query = "DELETE FROM account";
        return query;
      }
    };
    this.markDeletedStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String query = "UPDATE account SET deleted=1 WHERE id = ?";
        return query;
      }
    };
  }

  @Override
  public void deleteByUserId(long userId) {
    database.assertNotSuspendingTransaction();
    // acquire hands out a compiled statement that is reused between calls, and release in finally
    // returns it. Because of that reuse, the argument has to be bound again on every call.
    final SupportSQLiteStatement _stmt = deleteByUserIdStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, userId);
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteByUserIdStatement.release(_stmt);
    }
  }

  @Override
  public List<Account2> getAllOrderedByLogin() {
    final String _sql = "SELECT * FROM account ORDER BY `lastLoginTime` ASC";
    // The query has no placeholders, so it is acquired with zero arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    // false means the cursor is not copied into memory, and null means no cancellation signal is
    // passed.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Columns are looked up by name because SELECT * does not fix their order. A missing column
      // throws instead of reading the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfLastLoginTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastLoginTime");
      // The list is sized to the row count, so an empty table returns an empty list, not null.
      final List<Account2> _result = new ArrayList<Account2>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Account2 _item;
        _item = new Account2();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpDeleted;
        _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted);
        _item.setDeleted(_tmpDeleted);
        final String _tmpUserName;
        _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
        _item.setUserName(_tmpUserName);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final long _tmpLastLoginTime;
        _tmpLastLoginTime = _cursor.getLong(_cursorIndexOfLastLoginTime);
        _item.setLastLoginTime(_tmpLastLoginTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even if building a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int deleteAll() {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    database.beginTransaction();
    try {
      // The result is the number of rows removed, which is 0 for an already empty table.
      final int _result = _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public void insertEntity(Account2 item) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      insertAdapter.insert(item);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void updateEntity(Account2 item) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // handle returns the number of rows affected, but that count is discarded here. An item
      // whose userId matches no row changes nothing.
      updateAdapter.handle(item);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void delete(List<? extends Account2> items) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // handleMultiple runs the delete once per item inside this single transaction. An empty list
      // changes nothing, and a failure partway through rolls back the earlier deletions.
      deleteAdapter.handleMultiple(items);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void insert(List<? extends Account2> items) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // All items are inserted in one transaction, so a batch either lands in full or not at all.
      insertAdapter.insert(items);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void update(List<? extends Account2> items) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Each item is updated by its userId inside the shared transaction, so any failure undoes
      // the whole batch.
      updateAdapter.handleMultiple(items);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }
}
