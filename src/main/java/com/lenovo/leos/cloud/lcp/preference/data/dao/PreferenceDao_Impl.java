/*
 * Stores and reads PreferenceInfo rows in the `preference` table through Room. The constructor
 * builds three statement adapters that hold the SQL and the bindings for insert-or-replace, delete
 * by id and update-or-replace; the single and list methods only pick one adapter and run it. Every
 * public method wraps its work in its own transaction: begin, work, mark successful, and end in a
 * finally block. If anything throws before the success mark, endTransaction rolls the work back.
 * The three queries map the same nine columns into new PreferenceInfo objects by column name.
 */
package com.lenovo.leos.cloud.lcp.preference.data.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lenovo.leos.cloud.lcp.preference.data.entry.PreferenceInfo;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class PreferenceDao_Impl implements PreferenceDao {
  /**
   * Shared by the adapters and the query methods; it supplies the transactions and compiled
   * statements that all of them use.
   */
  private final RoomDatabase __db;

  /**
   * Used by both insert overloads; insert(PreferenceInfo) also returns the new row id.
   */
  private final EntityInsertionAdapter<PreferenceInfo> __insertionAdapterOfPreferenceInfo;

  /**
   * Deletes by id only, so any fields other than the id on the passed object have no effect.
   */
  private final EntityDeletionOrUpdateAdapter<PreferenceInfo> __deletionAdapterOfPreferenceInfo;

  /**
   * Used by both update overloads; matches rows on the id column.
   */
  private final EntityDeletionOrUpdateAdapter<PreferenceInfo> __updateAdapterOfPreferenceInfo;

  public PreferenceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPreferenceInfo = new EntityInsertionAdapter<PreferenceInfo>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores NULL when the bound id is 0 and keeps any other id: id 0 becomes
        // NULL, id 5 stays 5. OR REPLACE means a row that conflicts with a key or unique
        // constraint is removed and this row is written in its place.
        return "INSERT OR REPLACE INTO `preference` (`id`,`type`,`typeName`,`mimeType`,`packageName`,`activityName`,`appName`,`activityLabel`,`isDefault`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PreferenceInfo value) {
        // Bind positions 1 to 9 must follow the column order in the INSERT text; reordering either
        // one alone puts values into the wrong columns.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getType());
        // Each nullable String is bound with bindNull when it is null, because bindString does not
        // take null; the same pattern repeats for positions 3 to 8.
        if (value.getTypeName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTypeName());
        }
        if (value.getMimeType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMimeType());
        }
        if (value.getPackageName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPackageName());
        }
        if (value.getActivityName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getActivityName());
        }
        if (value.getAppName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getAppName());
        }
        if (value.getActivityLabel() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getActivityLabel());
        }
        final int _tmp;
        // The boolean is stored as 1 or 0. The read side treats any non-zero value as true.
        _tmp = value.isDefault() ? 1 : 0;
        stmt.bindLong(9, _tmp);
      }
    };
    this.__deletionAdapterOfPreferenceInfo = new EntityDeletionOrUpdateAdapter<PreferenceInfo>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `preference` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PreferenceInfo value) {
        // Only the primary key is bound, matching the single placeholder in the WHERE clause.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfPreferenceInfo = new EntityDeletionOrUpdateAdapter<PreferenceInfo>(__db) {
      @Override
      public String createQuery() {
        // Ten placeholders: nine for SET and one for WHERE. Both id positions get the same value,
        // so the id itself is never changed. OR REPLACE removes rows that would break a uniqueness
        // rule instead of failing.
        return "UPDATE OR REPLACE `preference` SET `id` = ?,`type` = ?,`typeName` = ?,`mimeType` = ?,`packageName` = ?,`activityName` = ?,`appName` = ?,`activityLabel` = ?,`isDefault` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PreferenceInfo value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getType());
        if (value.getTypeName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTypeName());
        }
        if (value.getMimeType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMimeType());
        }
        if (value.getPackageName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPackageName());
        }
        if (value.getActivityName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getActivityName());
        }
        if (value.getAppName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getAppName());
        }
        if (value.getActivityLabel() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getActivityLabel());
        }
        final int _tmp;
        _tmp = value.isDefault() ? 1 : 0;
        stmt.bindLong(9, _tmp);
        // Position 10 feeds the WHERE clause, so the row that is changed is the one whose id
        // matches the object.
        stmt.bindLong(10, value.getId());
      }
    };
  }

  @Override
  public void delete(final PreferenceInfo info) {
    // Room's guard against running this blocking call inside a suspending transaction on the same
    // database.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the bound DELETE. A row id with no match deletes nothing and raises no error.
      __deletionAdapterOfPreferenceInfo.handle(info);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<PreferenceInfo> getAllRecord() {
    // No arguments are needed, so the pooled statement below is acquired with zero argument slots.
    final String _sql = "SELECT * FROM preference";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The read runs in a transaction so that all rows come from one consistent view of the table.
    __db.beginTransaction();
    try {
      // Runs the query without a cancellation signal. The false argument turns off Room's cursor
      // copying.
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        // Column positions are looked up once by name before the row loop. The lookup throws if a
        // column is missing from the result, instead of reading a wrong index.
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
        final int _cursorIndexOfTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "typeName");
        final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mimeType");
        final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
        final int _cursorIndexOfActivityName = CursorUtil.getColumnIndexOrThrow(_cursor, "activityName");
        final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "appName");
        final int _cursorIndexOfActivityLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "activityLabel");
        final int _cursorIndexOfIsDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "isDefault");
        // Sized to the row count. An empty table gives an empty list, not null.
        final List<PreferenceInfo> _result = new ArrayList<PreferenceInfo>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final PreferenceInfo _item;
          _item = new PreferenceInfo();
          final long _tmpId;
          _tmpId = _cursor.getLong(_cursorIndexOfId);
          _item.setId(_tmpId);
          final int _tmpType;
          _tmpType = _cursor.getInt(_cursorIndexOfType);
          _item.setType(_tmpType);
          final String _tmpTypeName;
          _tmpTypeName = _cursor.getString(_cursorIndexOfTypeName);
          _item.setTypeName(_tmpTypeName);
          final String _tmpMimeType;
          _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
          _item.setMimeType(_tmpMimeType);
          final String _tmpPackageName;
          _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
          _item.setPackageName(_tmpPackageName);
          final String _tmpActivityName;
          _tmpActivityName = _cursor.getString(_cursorIndexOfActivityName);
          _item.setActivityName(_tmpActivityName);
          final String _tmpAppName;
          _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
          _item.setAppName(_tmpAppName);
          final String _tmpActivityLabel;
          _tmpActivityLabel = _cursor.getString(_cursorIndexOfActivityLabel);
          _item.setActivityLabel(_tmpActivityLabel);
          final boolean _tmpIsDefault;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfIsDefault);
          // Any non-zero stored value becomes true: 1 and 2 both give true, and 0 gives false.
          _tmpIsDefault = _tmp != 0;
          _item.setDefault(_tmpIsDefault);
          _result.add(_item);
        }
        // Marked successful only after every row is copied. An exception in the loop skips this,
        // and the finally blocks still close the cursor and release the statement.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        // Returns the statement to Room's pool, so it must not be used after this point.
        _statement.release();
      }
    } finally {
      // Ends the transaction after the cursor is closed and the statement released, because the
      // inner finally runs first.
      __db.endTransaction();
    }
  }

  @Override
  public List<PreferenceInfo> getRecordWithMimeType(final String mimeType) {
    // The parameter is compared with `=`. A null argument is bound as NULL, and `mimeType = NULL`
    // is never true in SQL, so null gives an empty list rather than the rows with no MIME type.
    final String _sql = "SELECT * FROM preference WHERE mimeType = (?)";
    // One argument slot for the single placeholder; _argIndex starts at 1 because SQLite
    // parameters are 1-based.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (mimeType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mimeType);
    }
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
        final int _cursorIndexOfTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "typeName");
        final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mimeType");
        final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
        final int _cursorIndexOfActivityName = CursorUtil.getColumnIndexOrThrow(_cursor, "activityName");
        final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "appName");
        final int _cursorIndexOfActivityLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "activityLabel");
        final int _cursorIndexOfIsDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "isDefault");
        // The columns are read the same way as in getAllRecord; only the WHERE filter differs.
        final List<PreferenceInfo> _result = new ArrayList<PreferenceInfo>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final PreferenceInfo _item;
          _item = new PreferenceInfo();
          final long _tmpId;
          _tmpId = _cursor.getLong(_cursorIndexOfId);
          _item.setId(_tmpId);
          final int _tmpType;
          _tmpType = _cursor.getInt(_cursorIndexOfType);
          _item.setType(_tmpType);
          final String _tmpTypeName;
          _tmpTypeName = _cursor.getString(_cursorIndexOfTypeName);
          _item.setTypeName(_tmpTypeName);
          final String _tmpMimeType;
          _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
          _item.setMimeType(_tmpMimeType);
          final String _tmpPackageName;
          _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
          _item.setPackageName(_tmpPackageName);
          final String _tmpActivityName;
          _tmpActivityName = _cursor.getString(_cursorIndexOfActivityName);
          _item.setActivityName(_tmpActivityName);
          final String _tmpAppName;
          _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
          _item.setAppName(_tmpAppName);
          final String _tmpActivityLabel;
          _tmpActivityLabel = _cursor.getString(_cursorIndexOfActivityLabel);
          _item.setActivityLabel(_tmpActivityLabel);
          final boolean _tmpIsDefault;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfIsDefault);
          _tmpIsDefault = _tmp != 0;
          _item.setDefault(_tmpIsDefault);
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
  public List<PreferenceInfo> getRecordWithType(final Integer type) {
    // Filters on the integer type column. Rows with type 2 come back only for an argument of 2.
    final String _sql = "SELECT * FROM preference WHERE type = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null Integer binds NULL, and as with the MIME query `type = NULL` matches nothing, so the
    // result is an empty list. Any other value is widened to long for bindLong.
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, type);
    }
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
        final int _cursorIndexOfTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "typeName");
        final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mimeType");
        final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
        final int _cursorIndexOfActivityName = CursorUtil.getColumnIndexOrThrow(_cursor, "activityName");
        final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "appName");
        final int _cursorIndexOfActivityLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "activityLabel");
        final int _cursorIndexOfIsDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "isDefault");
        final List<PreferenceInfo> _result = new ArrayList<PreferenceInfo>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final PreferenceInfo _item;
          _item = new PreferenceInfo();
          final long _tmpId;
          _tmpId = _cursor.getLong(_cursorIndexOfId);
          _item.setId(_tmpId);
          final int _tmpType;
          _tmpType = _cursor.getInt(_cursorIndexOfType);
          _item.setType(_tmpType);
          final String _tmpTypeName;
          _tmpTypeName = _cursor.getString(_cursorIndexOfTypeName);
          _item.setTypeName(_tmpTypeName);
          final String _tmpMimeType;
          _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
          _item.setMimeType(_tmpMimeType);
          final String _tmpPackageName;
          _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
          _item.setPackageName(_tmpPackageName);
          final String _tmpActivityName;
          _tmpActivityName = _cursor.getString(_cursorIndexOfActivityName);
          _item.setActivityName(_tmpActivityName);
          final String _tmpAppName;
          _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
          _item.setAppName(_tmpAppName);
          final String _tmpActivityLabel;
          _tmpActivityLabel = _cursor.getString(_cursorIndexOfActivityLabel);
          _item.setActivityLabel(_tmpActivityLabel);
          final boolean _tmpIsDefault;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfIsDefault);
          _tmpIsDefault = _tmp != 0;
          _item.setDefault(_tmpIsDefault);
          _result.add(_item);
        }
        // Success is marked only after the whole list is built, as in the other queries.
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
  public long insert(final PreferenceInfo info) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id of the written row. With id 0 on the object, nullif lets the database
      // choose the id, and that chosen value is what comes back.
      long _result = __insertionAdapterOfPreferenceInfo.insertAndReturnId(info);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final PreferenceInfo info) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle returns how many rows the UPDATE changed: 1 when the id exists and 0 when no row
      // has that id.
      _total += __updateAdapterOfPreferenceInfo.handle(info);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final List<PreferenceInfo> info) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All deletions share one transaction, so an exception partway through rolls back those
      // already done. An empty list runs no statements.
      __deletionAdapterOfPreferenceInfo.handleMultiple(info);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final List<PreferenceInfo> array) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is written in one transaction with the same insert-or-replace rules. Unlike
      // the single insert, it returns no ids.
      __insertionAdapterOfPreferenceInfo.insert(array);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final List<PreferenceInfo> info) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each element is updated by its own id within one transaction. Unlike the single update,
      // the affected-row count is not returned.
      __updateAdapterOfPreferenceInfo.handleMultiple(info);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
