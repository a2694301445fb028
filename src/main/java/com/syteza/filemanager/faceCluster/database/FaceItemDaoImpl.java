/*
 * Stores FaceItem records in the faceItem SQLite table through Room and reads them back for the
 * FaceDao interface. On the way in, each object-valued field is turned into text by one of five
 * converter instances, and each boolean becomes 1 or 0. On the way out, every query undoes this
 * column by column and builds a FaceItem from 16 values. Each public write method runs in its own
 * transaction, which is committed only if the statement finishes without throwing. Bulk methods
 * take lists of ids or paths. Most reads return only rows whose isRemoved and isDeleted are both
 * 0, and can also leave out duplicate images.
 */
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

import app.face.person.AgeConverter;
import app.face.person.DoubleListConverter;
import app.face.person.FaceDao;
import app.face.person.MatchValueConverter;
import app.face.person.RectWrapperConverter;
import app.face.person.SizeConverter;

import com.syteza.filemanager.faceCluster.task.FaceRecognizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.opencv.core.Size;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FaceItemDaoImpl implements FaceDao {
  // Database that every statement and query in this class runs against; all transactions are begun
  // and ended on it.
  private final RoomDatabase __db;

  // Writes one FaceItem as a full 16-column row. insertFace uses it to get the new row id back.
  private final EntityInsertionAdapter<FaceItem> __insertionAdapterOfFaceItem;

  // Deletes a row by faceId alone. Every other field of the item passed in is ignored.
  private final EntityDeletionOrUpdateAdapter<FaceItem> __deletionAdapterOfFaceItem;

  // Overwrites all 16 columns of the row whose faceId equals the item's faceId.
  private final EntityDeletionOrUpdateAdapter<FaceItem> __updateAdapterOfFaceItem;

  // Reusable compiled UPDATE that moves one face to a person. It must be acquired before binding
  // and released afterwards so the cached statement can be handed out again.
  private final SharedSQLiteStatement __preparedStmtOfUpdatePersonId;

  // Reusable compiled UPDATE that moves every face of one person id to another person id.
  private final SharedSQLiteStatement __preparedStmtOfUpdatePersonIdByPerson;

  // Reusable compiled DELETE with no filter, shared by each call to deleteAll.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Turns the feature list into the JSON text stored in the feature column, and back again on
  // reads.
  private final DoubleListConverter __doubleListConverter = new DoubleListConverter();

  // Shared by faceRect and faceRectInOriginalImageSize, because both columns hold a rectangle as
  // JSON text.
  private final RectWrapperConverter __rectWrapperConverter = new RectWrapperConverter();

  // Converts the OpenCV Size of the detection image to and from the single text value kept in
  // detectImageSize.
  private final SizeConverter __sizeConverter = new SizeConverter();

  // Converts the recognizer's match value to and from the JSON text in the matchValue column.
  private final MatchValueConverter __matchValueConverter = new MatchValueConverter();

  // Converts the age value to and from the JSON text in the age column.
  private final AgeConverter __ageConverter = new AgeConverter();

  // Only builds the adapters and shared statements, each tied to the given database. No SQL is
  // executed while the object is being constructed.
  public FaceItemDaoImpl(@NonNull RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFaceItem = new EntityInsertionAdapter<FaceItem>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif turns a faceId of 0 into NULL, so a new item whose id is still 0 does not write a
        // literal 0 key. OR ABORT makes a constraint conflict throw and undo this statement.
        return "INSERT OR ABORT INTO `faceItem` (`faceId`,`personId`,`filePath`,`feature`,`faceRect`,`detectImageSize`,`faceRectInOriginalImageSize`,`quality`,`matchValue`,`isRemoved`,`fileSize`,`modifyTime`,`clusterTime`,`isDeleted`,`isDuplicateImage`,`age`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Binds placeholders in the same order as the INSERT column list, from 1 for faceId to 16
      // for age. A nullable value, or a converter result that is null, gets an explicit bindNull
      // instead of being passed as a string.
      @Override
      protected void bind(@NonNull SupportSQLiteStatement stmt, @NonNull FaceItem value) {
        stmt.bindLong(1, value.getFaceId());
        if (value.getPersonId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getPersonId());
        }
        if (value.getFilePath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFilePath());
        }
        // The feature list is stored as JSON text. If the converter gives null, the column is left
        // NULL.
        final String _tmp = __doubleListConverter.doubleListToJson(value.getFeature());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        final String _tmp_1 = __rectWrapperConverter.toJson(value.getFaceRect());
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_1);
        }
        // The detection image size is kept as one text value from the size converter, not as
        // separate width and height columns.
        final String _tmp_2 = __sizeConverter.formatSize(value.getDetectImageSize());
        if (_tmp_2 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_2);
        }
        final String _tmp_3 = __rectWrapperConverter.toJson(value.getFaceRectInOriginalImageSize());
        if (_tmp_3 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_3);
        }
        // Quality is a primitive double, so it is bound directly with no null check.
        stmt.bindDouble(8, value.getQuality());
        final String _tmp_4 = __matchValueConverter.matchValueToJson(value.getMatchValue());
        if (_tmp_4 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_4);
        }
        // Booleans are stored as 1 for true and 0 for false. The read paths treat any nonzero
        // value as true.
        final int _tmp_5 = value.isRemoved() ? 1 : 0;
        stmt.bindLong(10, _tmp_5);
        // The file size and both timestamps are bound as plain longs, with no conversion.
        stmt.bindLong(11, value.getFileSize());
        stmt.bindLong(12, value.getModifyTime());
        stmt.bindLong(13, value.getClusterTime());
        final int _tmp_6 = value.isDeleted() ? 1 : 0;
        stmt.bindLong(14, _tmp_6);
        final int _tmp_7 = value.isDuplicateImage() ? 1 : 0;
        stmt.bindLong(15, _tmp_7);
        // Age goes through its own converter. A null result stores NULL in position 16.
        final String _tmp_8 = __ageConverter.ageToJson(value.getAge());
        if (_tmp_8 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, _tmp_8);
        }
      }
    };
    this.__deletionAdapterOfFaceItem = new EntityDeletionOrUpdateAdapter<FaceItem>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `faceItem` WHERE `faceId` = ?";
      }

      @Override
      protected void bind(@NonNull SupportSQLiteStatement stmt, @NonNull FaceItem value) {
        stmt.bindLong(1, value.getFaceId());
      }
    };
    this.__updateAdapterOfFaceItem = new EntityDeletionOrUpdateAdapter<FaceItem>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Uses the same 16 SET columns as the insert, plus a 17th placeholder in the WHERE clause.
        // The row is found by the item's faceId and that same value is written back, so this
        // statement cannot change a row's id.
        return "UPDATE OR ABORT `faceItem` SET `faceId` = ?,`personId` = ?,`filePath` = ?,`feature` = ?,`faceRect` = ?,`detectImageSize` = ?,`faceRectInOriginalImageSize` = ?,`quality` = ?,`matchValue` = ?,`isRemoved` = ?,`fileSize` = ?,`modifyTime` = ?,`clusterTime` = ?,`isDeleted` = ?,`isDuplicateImage` = ?,`age` = ? WHERE `faceId` = ?";
      }

      @Override
      protected void bind(@NonNull SupportSQLiteStatement stmt, @NonNull FaceItem value) {
        // Positions 1 to 16 must match the insertion binder one for one. If a column is added or
        // reordered, both binders need the same change.
        stmt.bindLong(1, value.getFaceId());
        if (value.getPersonId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getPersonId());
        }
        if (value.getFilePath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFilePath());
        }
        final String _tmp = __doubleListConverter.doubleListToJson(value.getFeature());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        final String _tmp_1 = __rectWrapperConverter.toJson(value.getFaceRect());
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_1);
        }
        final String _tmp_2 = __sizeConverter.formatSize(value.getDetectImageSize());
        if (_tmp_2 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_2);
        }
        final String _tmp_3 = __rectWrapperConverter.toJson(value.getFaceRectInOriginalImageSize());
        if (_tmp_3 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_3);
        }
        stmt.bindDouble(8, value.getQuality());
        final String _tmp_4 = __matchValueConverter.matchValueToJson(value.getMatchValue());
        if (_tmp_4 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_4);
        }
        final int _tmp_5 = value.isRemoved() ? 1 : 0;
        stmt.bindLong(10, _tmp_5);
        stmt.bindLong(11, value.getFileSize());
        stmt.bindLong(12, value.getModifyTime());
        stmt.bindLong(13, value.getClusterTime());
        final int _tmp_6 = value.isDeleted() ? 1 : 0;
        stmt.bindLong(14, _tmp_6);
        final int _tmp_7 = value.isDuplicateImage() ? 1 : 0;
        stmt.bindLong(15, _tmp_7);
        final String _tmp_8 = __ageConverter.ageToJson(value.getAge());
        if (_tmp_8 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, _tmp_8);
        }
        // Placeholder 17 is the WHERE key. It is bound from the same faceId as position 1.
        stmt.bindLong(17, value.getFaceId());
      }
    };
    this.__preparedStmtOfUpdatePersonId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // personId fills placeholder 1 and faceId fills placeholder 2; updatePersonId binds them
        // in that order.
        final String _query = "UPDATE faceItem SET personId = ? WHERE faceId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdatePersonIdByPerson = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Bulk reassignment: every row whose personId equals the second value gets the first value
        // as its personId.
        final String _query = "UPDATE faceItem SET personId = ? WHERE personId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // There is no WHERE clause, so rows flagged as removed or deleted are wiped as well.
        final String _query = "DELETE FROM faceItem";
        return _query;
      }
    };
  }

  // Reports no converter classes. Every converter this DAO uses is created directly as a field
  // above.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
      }

  // Returns the face with the given id, or null when no row has that id. NULL text columns are
  // passed to the converters as null strings.
  @Override
  public FaceItem queryById(final int faceId) {
    final String _sql = "SELECT * FROM faceItem WHERE faceId = ?";
    // Pooled query object sized for one argument. It returns to the pool in the finally block only
    // after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, faceId);
    // Room check that this blocking call is not made from inside a suspending transaction. The
    // same check comes first in every method here.
    __db.assertNotSuspendingTransaction();
    // Runs synchronously on the calling thread. The false flag asks for no copy of the cursor, and
    // the null means there is no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column index is looked up by name once. If a column is missing, this throws here
      // instead of a wrong value being read later.
      final int _cursorIndexOfFaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "faceId");
      final int _cursorIndexOfPersonId = CursorUtil.getColumnIndexOrThrow(_cursor, "personId");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFeature = CursorUtil.getColumnIndexOrThrow(_cursor, "feature");
      final int _cursorIndexOfFaceRect = CursorUtil.getColumnIndexOrThrow(_cursor, "faceRect");
      final int _cursorIndexOfDetectImageSize = CursorUtil.getColumnIndexOrThrow(_cursor, "detectImageSize");
      final int _cursorIndexOfFaceRectInOriginalImageSize = CursorUtil.getColumnIndexOrThrow(_cursor, "faceRectInOriginalImageSize");
      final int _cursorIndexOfQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "quality");
      final int _cursorIndexOfMatchValue = CursorUtil.getColumnIndexOrThrow(_cursor, "matchValue");
      final int _cursorIndexOfIsRemoved = CursorUtil.getColumnIndexOrThrow(_cursor, "isRemoved");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modifyTime");
      final int _cursorIndexOfClusterTime = CursorUtil.getColumnIndexOrThrow(_cursor, "clusterTime");
      final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
      final int _cursorIndexOfIsDuplicateImage = CursorUtil.getColumnIndexOrThrow(_cursor, "isDuplicateImage");
      final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "age");
      final FaceItem _result;
      // Only the first row is read. If nothing matches, the result is null rather than an
      // exception.
      if (_cursor.moveToFirst()) {
        final int _tmpFaceId;
        _tmpFaceId = _cursor.getInt(_cursorIndexOfFaceId);
        final Integer _tmpPersonId;
        // personId can be NULL, so it is read into a nullable Integer. A NULL column then yields
        // null instead of a number.
        if (_cursor.isNull(_cursorIndexOfPersonId)) {
          _tmpPersonId = null;
        } else {
          _tmpPersonId = _cursor.getInt(_cursorIndexOfPersonId);
        }
        final String _tmpFilePath;
        if (_cursor.isNull(_cursorIndexOfFilePath)) {
          _tmpFilePath = null;
        } else {
          _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        }
        final DoubleListWrapper _tmpFeature;
        final String _tmp;
        // A NULL feature column reaches the converter as a null string. Whatever the converter
        // returns for that case becomes the field value.
        if (_cursor.isNull(_cursorIndexOfFeature)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfFeature);
        }
        _tmpFeature = __doubleListConverter.jsonToDoubleList(_tmp);
        final RectWrapper _tmpFaceRect;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfFaceRect)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfFaceRect);
        }
        _tmpFaceRect = __rectWrapperConverter.fromJson(_tmp_1);
        final Size _tmpDetectImageSize;
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfDetectImageSize)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfDetectImageSize);
        }
        // The stored size text is parsed back into an OpenCV Size by the same converter that
        // produced it on insert.
        _tmpDetectImageSize = __sizeConverter.parseSize(_tmp_2);
        final RectWrapper _tmpFaceRectInOriginalImageSize;
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfFaceRectInOriginalImageSize)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfFaceRectInOriginalImageSize);
        }
        _tmpFaceRectInOriginalImageSize = __rectWrapperConverter.fromJson(_tmp_3);
        final double _tmpQuality;
        // Quality is read as a double with no null check, matching how it was bound.
        _tmpQuality = _cursor.getDouble(_cursorIndexOfQuality);
        final FaceRecognizer.FaceRecognizeMatchValue _tmpMatchValue;
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfMatchValue)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfMatchValue);
        }
        _tmpMatchValue = __matchValueConverter.jsonToMatchValue(_tmp_4);
        final boolean _tmpIsRemoved;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsRemoved);
        // Any nonzero stored value reads as true; for example, both 1 and 2 give true, and only 0
        // gives false.
        _tmpIsRemoved = _tmp_5 != 0;
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        final long _tmpModifyTime;
        _tmpModifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
        final long _tmpClusterTime;
        _tmpClusterTime = _cursor.getLong(_cursorIndexOfClusterTime);
        final boolean _tmpIsDeleted;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfIsDeleted);
        _tmpIsDeleted = _tmp_6 != 0;
        final boolean _tmpIsDuplicateImage;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfIsDuplicateImage);
        _tmpIsDuplicateImage = _tmp_7 != 0;
        final FaceItem.Age _tmpAge;
        final String _tmp_8;
        if (_cursor.isNull(_cursorIndexOfAge)) {
          _tmp_8 = null;
        } else {
          _tmp_8 = _cursor.getString(_cursorIndexOfAge);
        }
        _tmpAge = __ageConverter.jsonToAge(_tmp_8);
        // Constructor arguments follow the INSERT column order. Swapping two arguments of the same
        // type would still compile but would put data in the wrong field.
        _result = new FaceItem(_tmpFaceId,_tmpPersonId,_tmpFilePath,_tmpFeature,_tmpFaceRect,_tmpDetectImageSize,_tmpFaceRectInOriginalImageSize,_tmpQuality,_tmpMatchValue,_tmpIsRemoved,_tmpFileSize,_tmpModifyTime,_tmpClusterTime,_tmpIsDeleted,_tmpIsDuplicateImage,_tmpAge);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query object goes back to the pool, whether the method
      // returns normally or throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Sets the personId of a single face in its own transaction. A faceId with no row changes
  // nothing and raises no error.
  @Override
  public void updatePersonId(final int faceId, final int personId) {
    __db.assertNotSuspendingTransaction();
    // Takes the shared compiled UPDATE. The outer finally hands it back even if the transaction
    // fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePersonId.acquire();
    int _argIndex = 1;
    // personId goes into placeholder 1 and faceId into placeholder 2, matching the SET part and
    // then the WHERE part of the SQL.
    _stmt.bindLong(_argIndex, personId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, faceId);
    try {
      // If the update throws, setTransactionSuccessful is skipped, so endTransaction rolls the
      // change back.
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdatePersonId.release(_stmt);
    }
  }

  // Inserts one face and returns the new row id reported by insertAndReturnId. Because of OR
  // ABORT, a constraint failure throws and nothing is committed.
  @Override
  public long insertFace(final FaceItem faceItem) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfFaceItem.insertAndReturnId(faceItem);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the active faces (not removed, not deleted) of any of the given persons. When
  // isDuplicateImage is true, faces flagged as duplicate images are also left out.
  @Override
  public List<FaceItem> queryByPersonIds(final List<Integer> personIds, final boolean isDuplicateImage) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM faceItem WHERE personId IN (");
    final int _inputSize = personIds.size();
    // Adds one comma-separated placeholder per id; for example, three ids give "?,?,?". An empty
    // list leaves "IN ()", which SQLite treats as matching no row.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // The flag test "(? = 0 OR isDuplicateImage != ?)" uses the same value twice. With false, 0 =
    // 0 is true, so duplicates are kept. With true, 1 = 0 fails, so only rows with
    // isDuplicateImage != 1 pass.
    _stringBuilder.append(") and isRemoved=0 and isDeleted=0 and (");
    _stringBuilder.append("?");
    _stringBuilder.append(" = 0 OR isDuplicateImage != ");
    _stringBuilder.append("?");
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The ids fill positions 1 to n, and the two flag copies take n+1 and n+2. For example, three
    // ids need five arguments, with the flag at positions 4 and 5.
    final int _argCount = _inputSize + 2;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Integer _item : personIds) {
      // A null id is bound as NULL, and in SQL a NULL in an IN list never equals a stored
      // personId.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Both flag placeholders receive the same 1 or 0, which the filter needs in order to work as
    // described above.
    _argIndex = _inputSize + 1;
    final int _tmp = isDuplicateImage ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = _inputSize + 2;
    final int _tmp_1 = isDuplicateImage ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_1);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "faceId");
      final int _cursorIndexOfPersonId = CursorUtil.getColumnIndexOrThrow(_cursor, "personId");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFeature = CursorUtil.getColumnIndexOrThrow(_cursor, "feature");
      final int _cursorIndexOfFaceRect = CursorUtil.getColumnIndexOrThrow(_cursor, "faceRect");
      final int _cursorIndexOfDetectImageSize = CursorUtil.getColumnIndexOrThrow(_cursor, "detectImageSize");
      final int _cursorIndexOfFaceRectInOriginalImageSize = CursorUtil.getColumnIndexOrThrow(_cursor, "faceRectInOriginalImageSize");
      final int _cursorIndexOfQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "quality");
      final int _cursorIndexOfMatchValue = CursorUtil.getColumnIndexOrThrow(_cursor, "matchValue");
      final int _cursorIndexOfIsRemoved = CursorUtil.getColumnIndexOrThrow(_cursor, "isRemoved");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modifyTime");
      final int _cursorIndexOfClusterTime = CursorUtil.getColumnIndexOrThrow(_cursor, "clusterTime");
      final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
      final int _cursorIndexOfIsDuplicateImage = CursorUtil.getColumnIndexOrThrow(_cursor, "isDuplicateImage");
      final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "age");
      // The list starts with capacity for every row in the cursor so it does not need to grow.
      final List<FaceItem> _result = new ArrayList<FaceItem>(_cursor.getCount());
      // There is no ORDER BY, so rows come back in whatever order SQLite produces.
      while (_cursor.moveToNext()) {
        final FaceItem _item_1;
        final int _tmpFaceId;
        _tmpFaceId = _cursor.getInt(_cursorIndexOfFaceId);
        final Integer _tmpPersonId;
        if (_cursor.isNull(_cursorIndexOfPersonId)) {
          _tmpPersonId = null;
        } else {
          _tmpPersonId = _cursor.getInt(_cursorIndexOfPersonId);
        }
        final String _tmpFilePath;
        if (_cursor.isNull(_cursorIndexOfFilePath)) {
          _tmpFilePath = null;
        } else {
          _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        }
        final DoubleListWrapper _tmpFeature;
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfFeature)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfFeature);
        }
        _tmpFeature = __doubleListConverter.jsonToDoubleList(_tmp_2);
        final RectWrapper _tmpFaceRect;
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfFaceRect)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfFaceRect);
        }
        _tmpFaceRect = __rectWrapperConverter.fromJson(_tmp_3);
        final Size _tmpDetectImageSize;
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfDetectImageSize)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfDetectImageSize);
        }
        _tmpDetectImageSize = __sizeConverter.parseSize(_tmp_4);
        final RectWrapper _tmpFaceRectInOriginalImageSize;
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfFaceRectInOriginalImageSize)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfFaceRectInOriginalImageSize);
        }
        _tmpFaceRectInOriginalImageSize = __rectWrapperConverter.fromJson(_tmp_5);
        final double _tmpQuality;
        _tmpQuality = _cursor.getDouble(_cursorIndexOfQuality);
        final FaceRecognizer.FaceRecognizeMatchValue _tmpMatchValue;
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfMatchValue)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfMatchValue);
        }
        _tmpMatchValue = __matchValueConverter.jsonToMatchValue(_tmp_6);
        final boolean _tmpIsRemoved;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfIsRemoved);
        _tmpIsRemoved = _tmp_7 != 0;
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        final long _tmpModifyTime;
        _tmpModifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
        final long _tmpClusterTime;
        _tmpClusterTime = _cursor.getLong(_cursorIndexOfClusterTime);
        final boolean _tmpIsDeleted;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfIsDeleted);
        _tmpIsDeleted = _tmp_8 != 0;
        final boolean _tmpIsDuplicateImage;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfIsDuplicateImage);
        _tmpIsDuplicateImage = _tmp_9 != 0;
        final FaceItem.Age _tmpAge;
        final String _tmp_10;
        if (_cursor.isNull(_cursorIndexOfAge)) {
          _tmp_10 = null;
        } else {
          _tmp_10 = _cursor.getString(_cursorIndexOfAge);
        }
        _tmpAge = __ageConverter.jsonToAge(_tmp_10);
        _item_1 = new FaceItem(_tmpFaceId,_tmpPersonId,_tmpFilePath,_tmpFeature,_tmpFaceRect,_tmpDetectImageSize,_tmpFaceRectInOriginalImageSize,_tmpQuality,_tmpMatchValue,_tmpIsRemoved,_tmpFileSize,_tmpModifyTime,_tmpClusterTime,_tmpIsDeleted,_tmpIsDuplicateImage,_tmpAge);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Hard-deletes every row whose faceId is in the list, in one statement and one transaction. Ids
  // that do not exist are ignored.
  @Override
  public void delete(final List<Integer> faceIds) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM faceItem WHERE faceId IN (");
    // The placeholder count follows the list size. An empty list gives "IN ()", which matches
    // nothing.
    StringUtil.appendPlaceholders(_stringBuilder, faceIds.size());
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled again on each call, because the SQL text changes with the number of ids and so
    // cannot be a shared statement.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Integer _item : faceIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // All matching rows are removed together or, if the statement throws, none are.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Removes every row in the table in one transaction, whatever the values of its flags.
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

  // Sets isDeleted to the given value on every listed face. Rows stay in the table, and the reads
  // that filter on isDeleted=0 then skip them.
  @Override
  public void updateDeleted(final List<Integer> faceIds, final boolean isDeleted) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("UPDATE faceItem SET isDeleted = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" WHERE faceId IN (");
    StringUtil.appendPlaceholders(_stringBuilder, faceIds.size());
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // The flag takes placeholder 1 because it comes before the IN list in the SQL.
    final int _tmp = isDeleted ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    // Ids start at position 2; for example, two ids are bound at positions 2 and 3.
    _argIndex = 2;
    for (Integer _item : faceIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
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

  // Hard-deletes every face whose filePath is in the list, however many faces share that path.
  @Override
  public void deleteByFilePaths(final List<String> filePaths) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM faceItem WHERE filePath IN (");
    StringUtil.appendPlaceholders(_stringBuilder, filePaths.size());
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : filePaths) {
      // A null path binds NULL, which never matches inside IN, so it deletes nothing.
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

  // Sets isRemoved to the given value on every listed face. The flag is bound first and the ids
  // from position 2 onward, as in updateDeleted.
  @Override
  public void updateRemoved(final List<Integer> faceIds, final boolean isRemoved) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("UPDATE faceItem SET isRemoved = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" WHERE faceId IN (");
    StringUtil.appendPlaceholders(_stringBuilder, faceIds.size());
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // Stored as 1 or 0 so it compares correctly with the isRemoved=0 filters in the queries.
    final int _tmp = isRemoved ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    for (Integer _item : faceIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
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

  // Counts the active faces of one person, using the same duplicate-image filter as
  // queryByPersonIds.
  @Override
  public int queryCountByPersonId(final int personId, final boolean isDuplicateImage) {
    // With isDuplicateImage false, every active face is counted. With true, only faces whose
    // isDuplicateImage != 1 are counted.
    final String _sql = "SELECT COUNT(*) FROM faceItem WHERE personId = ? and isRemoved=0 and isDeleted=0 and (? = 0 OR isDuplicateImage != ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, personId);
    _argIndex = 2;
    final int _tmp = isDuplicateImage ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 3;
    final int _tmp_1 = isDuplicateImage ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_1);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) gives one row; if no row were returned, the count falls back to 0.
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

  // Reports whether any face row pairs this personId with this file path. The flags are ignored,
  // so removed or deleted rows also count.
  @Override
  public boolean existsByPersonAndPath(final int personId, final String filePath) {
    // EXISTS yields 1 or 0 and stops at the first matching row, so no face data is read.
    final String _sql = "SELECT EXISTS(SELECT 1 FROM faceItem WHERE personId = ? AND filePath = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, personId);
    _argIndex = 2;
    // A null path binds NULL, and "filePath = NULL" is never true in SQL, so the result is false
    // even if rows with a NULL path exist.
    if (filePath == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, filePath);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      // The single result column is turned into a boolean: 1 gives true and 0 gives false.
      if (_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns one person's active faces, highest quality first, with no duplicate-image filter.
  @Override
  public List<FaceItem> queryActiveByPersonId(final int personId) {
    // Sorting by quality DESC puts the best-scored face at index 0 of the returned list.
    final String _sql = "SELECT * FROM faceItem WHERE personId = ? and isRemoved=0 and isDeleted=0 ORDER BY quality DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, personId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "faceId");
      final int _cursorIndexOfPersonId = CursorUtil.getColumnIndexOrThrow(_cursor, "personId");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFeature = CursorUtil.getColumnIndexOrThrow(_cursor, "feature");
      final int _cursorIndexOfFaceRect = CursorUtil.getColumnIndexOrThrow(_cursor, "faceRect");
      final int _cursorIndexOfDetectImageSize = CursorUtil.getColumnIndexOrThrow(_cursor, "detectImageSize");
      final int _cursorIndexOfFaceRectInOriginalImageSize = CursorUtil.getColumnIndexOrThrow(_cursor, "faceRectInOriginalImageSize");
      final int _cursorIndexOfQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "quality");
      final int _cursorIndexOfMatchValue = CursorUtil.getColumnIndexOrThrow(_cursor, "matchValue");
      final int _cursorIndexOfIsRemoved = CursorUtil.getColumnIndexOrThrow(_cursor, "isRemoved");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modifyTime");
      final int _cursorIndexOfClusterTime = CursorUtil.getColumnIndexOrThrow(_cursor, "clusterTime");
      final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
      final int _cursorIndexOfIsDuplicateImage = CursorUtil.getColumnIndexOrThrow(_cursor, "isDuplicateImage");
      final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "age");
      final List<FaceItem> _result = new ArrayList<FaceItem>(_cursor.getCount());
      // Each row is mapped into a FaceItem by the same steps as queryById, and rows are added in
      // the sort order.
      while (_cursor.moveToNext()) {
        final FaceItem _item;
        final int _tmpFaceId;
        _tmpFaceId = _cursor.getInt(_cursorIndexOfFaceId);
        final Integer _tmpPersonId;
        if (_cursor.isNull(_cursorIndexOfPersonId)) {
          _tmpPersonId = null;
        } else {
          _tmpPersonId = _cursor.getInt(_cursorIndexOfPersonId);
        }
        final String _tmpFilePath;
        if (_cursor.isNull(_cursorIndexOfFilePath)) {
          _tmpFilePath = null;
        } else {
          _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        }
        final DoubleListWrapper _tmpFeature;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfFeature)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfFeature);
        }
        _tmpFeature = __doubleListConverter.jsonToDoubleList(_tmp);
        final RectWrapper _tmpFaceRect;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfFaceRect)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfFaceRect);
        }
        _tmpFaceRect = __rectWrapperConverter.fromJson(_tmp_1);
        final Size _tmpDetectImageSize;
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfDetectImageSize)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfDetectImageSize);
        }
        _tmpDetectImageSize = __sizeConverter.parseSize(_tmp_2);
        final RectWrapper _tmpFaceRectInOriginalImageSize;
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfFaceRectInOriginalImageSize)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfFaceRectInOriginalImageSize);
        }
        _tmpFaceRectInOriginalImageSize = __rectWrapperConverter.fromJson(_tmp_3);
        final double _tmpQuality;
        _tmpQuality = _cursor.getDouble(_cursorIndexOfQuality);
        final FaceRecognizer.FaceRecognizeMatchValue _tmpMatchValue;
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfMatchValue)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfMatchValue);
        }
        _tmpMatchValue = __matchValueConverter.jsonToMatchValue(_tmp_4);
        final boolean _tmpIsRemoved;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsRemoved);
        _tmpIsRemoved = _tmp_5 != 0;
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        final long _tmpModifyTime;
        _tmpModifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
        final long _tmpClusterTime;
        _tmpClusterTime = _cursor.getLong(_cursorIndexOfClusterTime);
        final boolean _tmpIsDeleted;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfIsDeleted);
        _tmpIsDeleted = _tmp_6 != 0;
        final boolean _tmpIsDuplicateImage;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfIsDuplicateImage);
        _tmpIsDuplicateImage = _tmp_7 != 0;
        final FaceItem.Age _tmpAge;
        final String _tmp_8;
        if (_cursor.isNull(_cursorIndexOfAge)) {
          _tmp_8 = null;
        } else {
          _tmp_8 = _cursor.getString(_cursorIndexOfAge);
        }
        _tmpAge = __ageConverter.jsonToAge(_tmp_8);
        _item = new FaceItem(_tmpFaceId,_tmpPersonId,_tmpFilePath,_tmpFeature,_tmpFaceRect,_tmpDetectImageSize,_tmpFaceRectInOriginalImageSize,_tmpQuality,_tmpMatchValue,_tmpIsRemoved,_tmpFileSize,_tmpModifyTime,_tmpClusterTime,_tmpIsDeleted,_tmpIsDuplicateImage,_tmpAge);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Counts the active faces of all the given persons together, with the same placeholder layout
  // and duplicate filter as queryByPersonIds.
  @Override
  public int queryCountByPersonIds(final List<Integer> personIds, final boolean isDuplicateImage) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT COUNT(*) FROM faceItem WHERE personId IN (");
    final int _inputSize = personIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") and isRemoved=0 and isDeleted=0 and (");
    _stringBuilder.append("?");
    _stringBuilder.append(" = 0 OR isDuplicateImage != ");
    _stringBuilder.append("?");
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // With n ids the query has n+2 arguments; for example, two ids are bound at positions 1 and 2,
    // and the flag at 3 and 4.
    final int _argCount = _inputSize + 2;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Integer _item : personIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    _argIndex = _inputSize + 1;
    final int _tmp = isDuplicateImage ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = _inputSize + 2;
    final int _tmp_1 = isDuplicateImage ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_1);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // One row is expected; the count is 0 if the cursor is empty.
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
