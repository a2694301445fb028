package com.syteza.filemanager.faceCluster.database;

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

import app.face.person.ImageFileDao;
import app.face.person.PriorityConverter;
import app.face.person.StatusConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room DAO for the ImageFile table: one row per scanned image, keyed by its path. Status and
 * priority are stored as the ints of their converters.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ImageItemDaoImpl implements ImageFileDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ImageItem> __insertionAdapterOfImageItem;

  private final EntityDeletionOrUpdateAdapter<ImageItem> __updateAdapterOfImageItem;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfUpdateStatusAndFace;

  private final SharedSQLiteStatement __preparedStmtOfUpdateScanTime;

  private final StatusConverter __statusConverter = new StatusConverter();

  private final PriorityConverter __priorityConverter = new PriorityConverter();

  public ImageItemDaoImpl(@NonNull RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfImageItem = new EntityInsertionAdapter<ImageItem>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `ImageFile` (`filePath`,`status`,`haveFace`,`priority`,`modifyTime`,`fileSize`,`scanTime`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull SupportSQLiteStatement stmt, @NonNull ImageItem value) {
        bindImageItem(stmt, value);
      }
    };
    this.__updateAdapterOfImageItem = new EntityDeletionOrUpdateAdapter<ImageItem>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE OR ABORT `ImageFile` SET `filePath` = ?,`status` = ?,`haveFace` = ?,`priority` = ?,`modifyTime` = ?,`fileSize` = ?,`scanTime` = ? WHERE `filePath` = ?";
      }

      @Override
      protected void bind(@NonNull SupportSQLiteStatement stmt, @NonNull ImageItem value) {
        bindImageItem(stmt, value);
        // The row to update is found by its current key, bound after the seven columns.
        if (value.getFilePath() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getFilePath());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM ImageFile";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateStatusAndFace = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE ImageFile SET status = ?, haveFace = ? WHERE filePath = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateScanTime = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE ImageFile SET scanTime = ? WHERE filePath = ?";
        return _query;
      }
    };
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Binds the seven columns in table order, 1 = filePath to 7 = scanTime; the insert and the
   * update share it.
   */
  private void bindImageItem(@NonNull SupportSQLiteStatement stmt, @NonNull ImageItem value) {
    if (value.getFilePath() == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindString(1, value.getFilePath());
    }
    stmt.bindLong(2, __statusConverter.statusToInt(value.getStatus()));
    final int _tmp = value.getHaveFace() ? 1 : 0;
    stmt.bindLong(3, _tmp);
    stmt.bindLong(4, __priorityConverter.priorityToInt(value.getPriority()));
    stmt.bindLong(5, value.getModifyTime());
    stmt.bindLong(6, value.getFileSize());
    stmt.bindLong(7, value.getScanTime());
  }

  /**
   * Reads every row of the cursor; columns are found by name, so the order of SELECT * does not
   * matter.
   */
  private List<ImageItem> readImageItems(@NonNull Cursor _cursor) {
    final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
    final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
    final int _cursorIndexOfHaveFace = CursorUtil.getColumnIndexOrThrow(_cursor, "haveFace");
    final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
    final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modifyTime");
    final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
    final int _cursorIndexOfScanTime = CursorUtil.getColumnIndexOrThrow(_cursor, "scanTime");
    final List<ImageItem> _result = new ArrayList<ImageItem>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      final String _tmpFilePath;
      if (_cursor.isNull(_cursorIndexOfFilePath)) {
        _tmpFilePath = null;
      } else {
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
      }
      final ImageItem.Status _tmpStatus = __statusConverter.intToStatus(_cursor.getInt(_cursorIndexOfStatus));
      final boolean _tmpHaveFace = _cursor.getInt(_cursorIndexOfHaveFace) != 0;
      final ImageItem.Priority _tmpPriority = __priorityConverter.intToPriority(_cursor.getInt(_cursorIndexOfPriority));
      final long _tmpModifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
      final long _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
      final long _tmpScanTime = _cursor.getLong(_cursorIndexOfScanTime);
      _result.add(new ImageItem(_tmpFilePath, _tmpStatus, _tmpHaveFace, _tmpPriority, _tmpModifyTime, _tmpFileSize, _tmpScanTime));
    }
    return _result;
  }

  private List<ImageItem> query(@NonNull RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return readImageItems(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ImageItem> queryBeforeScanTime(final long startScanTime, final ImageItem.Priority priority) {
    final String _sql = "SELECT * FROM ImageFile WHERE scanTime < ? and priority=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, startScanTime);
    _statement.bindLong(2, __priorityConverter.priorityToInt(priority));
    return query(_statement);
  }

  @Override
  public ImageItem queryFirstPending() {
    final String _sql = "SELECT * FROM ImageFile WHERE status=0 LIMIT 1";
    final List<ImageItem> _result = query(RoomSQLiteQuery.acquire(_sql, 0));
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public List<ImageItem> queryPendingDcimImages() {
    final String _sql = "SELECT * FROM ImageFile WHERE status=0 and priority=1 order by modifyTime DESC";
    return query(RoomSQLiteQuery.acquire(_sql, 0));
  }

  @Override
  public List<ImageItem> queryPendingImagesFromDCIM(final ImageItem.Status status, final ImageItem.Priority priority) {
    final String _sql = "SELECT * FROM ImageFile WHERE status= ? and priority= ? order by modifyTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, __statusConverter.statusToInt(status));
    _statement.bindLong(2, __priorityConverter.priorityToInt(priority));
    return query(_statement);
  }

  @Override
  public List<ImageItem> queryAll() {
    final String _sql = "SELECT * FROM ImageFile";
    return query(RoomSQLiteQuery.acquire(_sql, 0));
  }

  @Override
  public void insertImage(final ImageItem image) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfImageItem.insert(image);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final List<String> filePaths) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM ImageFile WHERE filePath IN (");
    StringUtil.appendPlaceholders(_stringBuilder, filePaths.size());
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : filePaths) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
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
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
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
  public int countAll() {
    final String _sql = "SELECT COUNT(*) FROM ImageFile";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void updateStatusAndFace(final String filePath, final ImageItem.Status status, final boolean haveFace) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatusAndFace.acquire();
    _stmt.bindLong(1, __statusConverter.statusToInt(status));
    _stmt.bindLong(2, haveFace ? 1 : 0);
    if (filePath == null) {
      _stmt.bindNull(3);
    } else {
      _stmt.bindString(3, filePath);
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
      __preparedStmtOfUpdateStatusAndFace.release(_stmt);
    }
  }

  @Override
  public void updateImage(final ImageItem image) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfImageItem.handle(image);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public ImageItem queryByFilePath(final String filePath) {
    final String _sql = "SELECT * FROM ImageFile WHERE filePath = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (filePath == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, filePath);
    }
    final List<ImageItem> _result = query(_statement);
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public void updateScanTime(final String filePath, final long scanTime) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateScanTime.acquire();
    _stmt.bindLong(1, scanTime);
    if (filePath == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, filePath);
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
      __preparedStmtOfUpdateScanTime.release(_stmt);
    }
  }
}
