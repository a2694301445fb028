/*
 * Stores and reads rows of the vector_file_mark table as VectorFileMark objects through SQLite and
 * the Room library. It covers single-row and list lookups, counts, batch inserts, updates and
 * deletes, and bulk resets of the per-file support and upload flags. Writes go through adapters or
 * shared statement holders that are built once in the constructor and kept in final fields. Each
 * write runs in its own transaction, which commits only if the statement finishes without
 * throwing. Reads take a pooled query, copy each column by name into a new object, and always
 * close the cursor and release the query in a finally block. The unuploaded lists and countPending
 * select only rows with fileIndexId > 0, and the reset statements set fileIndexId back to 0, so a
 * reset takes rows out of those lists until fileIndexId is set again.
 */
package app.filedb.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.syteza.filemanager.search.database.entities.VectorFileMark;

import java.util.ArrayList;
import java.util.List;

/**
 * Suppresses unchecked and deprecation warnings for the whole class. Nothing in the shown method
 * bodies depends on the annotation at run time.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class VectorFileMarkDaoImpl implements VectorFileMarkDao {
  // The single database that every adapter, shared statement and read query in this class runs
  // against. All begin, commit and end calls in the write methods are made on it.
  private final RoomDatabase __db;

  // Writes one full row with INSERT OR REPLACE, so a key conflict overwrites the stored row
  // instead of failing. Both insertOne and insert use it.
  private final EntityInsertionAdapter<VectorFileMark> __insertionAdapterOfVectorFileMark;

  // Deletes rows by id alone. The other fields of the passed objects are ignored. Used by delete.
  private final EntityDeletionOrUpdateAdapter<VectorFileMark> __deletionAdapterOfVectorFileMark;

  // Rewrites all seventeen columns of the row whose id matches the object's id. Used by updateOne
  // and update.
  private final EntityDeletionOrUpdateAdapter<VectorFileMark> __updateAdapterOfVectorFileMark;

  // Holds the UPDATE that sets fileIndexId to 0 on every row, with no filter. Each holder of this
  // kind compiles its SQL on first acquire and hands the compiled statement back for reuse after
  // release.
  private final SharedSQLiteStatement __preparedStmtOfClearFileIndex;

  // Holds a DELETE of the single row with a given id. It does the same as the deletion adapter but
  // takes a bare id instead of an object.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  // Holds a DELETE of the rows in which all three of the text, image and OCR support flags are 0.
  private final SharedSQLiteStatement __preparedStmtOfDeleteUnsupported;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByFileId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByFilePath;

  // Holds the UPDATE behind updateOcrResult, which writes OCR text and its support flag for every
  // row with a given path.
  private final SharedSQLiteStatement __preparedStmtOfUpdateOcrData;

  private final SharedSQLiteStatement __preparedStmtOfResetUploadedByFilePath;

  // Holds the UPDATE behind resetAllUploadFlags. It clears fileIndexId and all three upload flags
  // on rows that have a positive fileIndexId.
  private final SharedSQLiteStatement __preparedStmtOfResetAllUploadStatus;

  // Holds the UPDATE behind resetTextAndOcrUploads. It leaves image_vector_uploaded untouched.
  private final SharedSQLiteStatement __preparedStmtOfResetTextAndOcrUpload;

  // Holds the UPDATE behind resetImageUploads. It leaves the text and OCR upload flags untouched.
  private final SharedSQLiteStatement __preparedStmtOfResetImageUpload;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Holds a DELETE of rows with isDocumentFile = 1; the next field holds the complementary DELETE
  // for 0. Together the two cover every row whose flag was written by the adapters here, because
  // they store only 1 or 0.
  private final SharedSQLiteStatement __preparedStmtOfDeleteDocuments;

  private final SharedSQLiteStatement __preparedStmtOfDeleteNonDocuments;

  // Creates the three entity adapters and the shared statement holders over the given database.
  // The constructor only stores SQL text, so nothing is compiled or run until a method first
  // acquires a statement.
  public VectorFileMarkDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVectorFileMark = new EntityInsertionAdapter<VectorFileMark>(__db) {
      @Override
      public String createQuery() {
        // The column list fixes the bind positions 1 to 17 in bind below. nullif(?, 0) turns an id
        // of 0 into NULL, so such an object is inserted without an explicit id. OR REPLACE removes
        // any existing row that conflicts on a unique or primary key and then writes the new one.
        // Example: an object with id 0 goes in with a NULL id, while an object with id 42 takes
        // the place of whatever row 42 held.
        return "INSERT OR REPLACE INTO `vector_file_mark` (`id`,`fileIndexId`,`fileId`,`filePath`,`fileName`,`fileSize`,`fileModifiedInMills`,`text_vector_supported`,`text_vector_uploaded`,`image_vector_supported`,`image_vector_uploaded`,`image_ocr_vector_supported`,`image_ocr_vector_uploaded`,`image_ocr_data`,`isDocumentFile`,`geo_supported`,`geo_info_uploaded`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VectorFileMark value) {
        // Positions must follow the column order in createQuery exactly. Most columns are
        // integers, so a shifted index would quietly write values into the neighbouring column
        // instead of failing.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getFileIndexId());
        stmt.bindLong(3, value.getFileId());
        // Nullable strings need bindNull, because the platform statement rejects a null passed to
        // bindString. filePath, fileName and image_ocr_data are the only object-typed columns, and
        // each gets this check.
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
        stmt.bindLong(6, value.getFileSize());
        stmt.bindLong(7, value.getFileModifiedInMills());
        stmt.bindLong(8, value.getText_vector_supported());
        stmt.bindLong(9, value.getText_vector_uploaded());
        stmt.bindLong(10, value.getImage_vector_supported());
        stmt.bindLong(11, value.getImage_vector_uploaded());
        stmt.bindLong(12, value.getImage_ocr_vector_supported());
        stmt.bindLong(13, value.getImage_ocr_vector_uploaded());
        if (value.getImage_ocr_data() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getImage_ocr_data());
        }
        // SQLite has no boolean type, so the flag is stored as 1 for true and 0 for false. The
        // readers below turn any nonzero value back into true.
        final int _tmp;
        _tmp = value.isDocumentFile() ? 1 : 0;
        stmt.bindLong(15, _tmp);
        // The geo columns are written here and read back by every query, but no query in this
        // class filters on them.
        stmt.bindLong(16, value.getGeo_supported());
        stmt.bindLong(17, value.getGeo_info_uploaded());
      }
    };
    this.__deletionAdapterOfVectorFileMark = new EntityDeletionOrUpdateAdapter<VectorFileMark>(__db) {
      @Override
      public String createQuery() {
        // Matches on the key column only. If no row has that id, the delete changes nothing and
        // does not throw.
        return "DELETE FROM `vector_file_mark` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VectorFileMark value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfVectorFileMark = new EntityDeletionOrUpdateAdapter<VectorFileMark>(__db) {
      @Override
      public String createQuery() {
        // Position 1 sets id and position 18 selects the row, and both come from getId, so the key
        // stays the same. OR REPLACE settles a unique-column conflict by removing the other row.
        // An object whose id matches no row changes nothing.
        return "UPDATE OR REPLACE `vector_file_mark` SET `id` = ?,`fileIndexId` = ?,`fileId` = ?,`filePath` = ?,`fileName` = ?,`fileSize` = ?,`fileModifiedInMills` = ?,`text_vector_supported` = ?,`text_vector_uploaded` = ?,`image_vector_supported` = ?,`image_vector_uploaded` = ?,`image_ocr_vector_supported` = ?,`image_ocr_vector_uploaded` = ?,`image_ocr_data` = ?,`isDocumentFile` = ?,`geo_supported` = ?,`geo_info_uploaded` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VectorFileMark value) {
        // Positions 1 to 17 mirror the insertion adapter's order, and position 18 below feeds the
        // WHERE clause.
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
        stmt.bindLong(6, value.getFileSize());
        stmt.bindLong(7, value.getFileModifiedInMills());
        stmt.bindLong(8, value.getText_vector_supported());
        stmt.bindLong(9, value.getText_vector_uploaded());
        stmt.bindLong(10, value.getImage_vector_supported());
        stmt.bindLong(11, value.getImage_vector_uploaded());
        stmt.bindLong(12, value.getImage_ocr_vector_supported());
        stmt.bindLong(13, value.getImage_ocr_vector_uploaded());
        if (value.getImage_ocr_data() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getImage_ocr_data());
        }
        final int _tmp;
        _tmp = value.isDocumentFile() ? 1 : 0;
        stmt.bindLong(15, _tmp);
        stmt.bindLong(16, value.getGeo_supported());
        stmt.bindLong(17, value.getGeo_info_uploaded());
        // Binding the same id again for the WHERE clause is what ties the rewrite to the row the
        // object was read from.
        stmt.bindLong(18, value.getId());
      }
    };
    this.__preparedStmtOfClearFileIndex = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has no WHERE clause, so it touches every row. After it runs, the fileIndexId > 0 filter
        // in the unuploaded lists and in countPending matches nothing until fileIndexId values are
        // written again.
        final String _query = "UPDATE vector_file_mark SET fileIndexId = 0";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes at most one row when id is the key, and none for an id that is not present.
        final String _query = "DELETE FROM vector_file_mark WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteUnsupported = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The geo_supported column is not checked. A row whose three vector flags are 0 is deleted
        // even if geo_supported is 1.
        final String _query = "DELETE FROM vector_file_mark WHERE text_vector_supported = 0 AND image_vector_supported = 0 AND image_ocr_vector_supported = 0";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByFileId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes every row that shares the given fileId, not just the first.
        final String _query = "DELETE FROM vector_file_mark WHERE fileId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByFilePath = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches by exact string equality, so a path that differs only in case or a trailing
        // separator does not match.
        final String _query = "DELETE FROM vector_file_mark WHERE filePath = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateOcrData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The placeholders are bound in the order content, support flag, path. Every row with that
        // path is updated, so duplicate paths all receive the same OCR text.
        final String _query = "UPDATE vector_file_mark SET image_ocr_data = ? , image_ocr_vector_supported = ? WHERE filePath = ?";
        return _query;
      }
    };
    this.__preparedStmtOfResetUploadedByFilePath = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Clears the three upload flags for one path. It keeps fileIndexId and geo_info_uploaded,
        // so the row can appear in the unuploaded lists again right away if its fileIndexId is
        // positive.
        final String _query = "UPDATE vector_file_mark SET text_vector_uploaded = 0 , image_vector_uploaded = 0, image_ocr_vector_uploaded = 0 WHERE filePath = ?";
        return _query;
      }
    };
    this.__preparedStmtOfResetAllUploadStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only rows with a positive fileIndexId are touched, and their fileIndexId becomes 0 in
        // the same step. Example: a row with fileIndexId 7 and text_vector_uploaded 1 ends with 0
        // and 0. A row already at fileIndexId 0 keeps its upload flags as they were.
        final String _query = "UPDATE vector_file_mark SET fileIndexId = 0, text_vector_uploaded = 0 , image_vector_uploaded = 0, image_ocr_vector_uploaded = 0 WHERE fileIndexId > 0";
        return _query;
      }
    };
    this.__preparedStmtOfResetTextAndOcrUpload = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Same filter and fileIndexId reset as the full reset, but image_vector_uploaded is left
        // as it is.
        final String _query = "UPDATE vector_file_mark SET fileIndexId = 0, text_vector_uploaded = 0 , image_ocr_vector_uploaded = 0 WHERE fileIndexId > 0";
        return _query;
      }
    };
    this.__preparedStmtOfResetImageUpload = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Zeroes fileIndexId as well as the image flag. That also takes the row out of the text
        // and OCR unuploaded lists, because they too require fileIndexId > 0.
        final String _query = "UPDATE vector_file_mark SET fileIndexId = 0, image_vector_uploaded = 0 WHERE fileIndexId > 0";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Empties the table without dropping it.
        final String _query = "DELETE FROM vector_file_mark";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteDocuments = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM vector_file_mark WHERE isDocumentFile = 1";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteNonDocuments = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM vector_file_mark WHERE isDocumentFile = 0";
        return _query;
      }
    };
  }

  @Override
  public void insertOne(final VectorFileMark vectorFileMark) {
    // Throws if this thread is inside a suspending Room transaction, where a blocking call could
    // deadlock. Every method in this class makes this check before touching the database.
    __db.assertNotSuspendingTransaction();
    // Runs the insert inside a transaction, so an exception skips setTransactionSuccessful and
    // endTransaction rolls the write back.
    __db.beginTransaction();
    try {
      // With OR REPLACE, inserting an object whose id is already stored overwrites that row
      // instead of throwing a constraint error.
      __insertionAdapterOfVectorFileMark.insert(vectorFileMark);
      __db.setTransactionSuccessful();
    } finally {
      // Runs even when the insert throws, so the transaction never stays open on this thread.
      __db.endTransaction();
    }
  }

  @Override
  public void updateOne(final VectorFileMark vectorFileMark) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed, but the count is dropped here. A missing id
      // therefore passes without any signal to the caller.
      __updateAdapterOfVectorFileMark.handle(vectorFileMark);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the first row whose filePath equals the argument, or null when none matches.
  @Override
  public VectorFileMark get(final String filePath) {
    final String _sql = "SELECT * FROM vector_file_mark WHERE filePath = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null path is bound as SQL NULL. filePath = NULL is never true in SQL, so a null argument
    // always yields null.
    if (filePath == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, filePath);
    }
    __db.assertNotSuspendingTransaction();
    // The two trailing arguments mean the cursor is not copied and no cancellation signal is
    // passed. The caller's thread therefore blocks until the query runs.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before any row is read. A column missing from
      // the table makes this throw instead of silently reading the wrong column.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileIndexId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIndexId");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfFileModifiedInMills = CursorUtil.getColumnIndexOrThrow(_cursor, "fileModifiedInMills");
      final int _cursorIndexOfTextVectorSupported = CursorUtil.getColumnIndexOrThrow(_cursor, "text_vector_supported");
      final int _cursorIndexOfTextVectorUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "text_vector_uploaded");
      final int _cursorIndexOfImageVectorSupported = CursorUtil.getColumnIndexOrThrow(_cursor, "image_vector_supported");
      final int _cursorIndexOfImageVectorUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "image_vector_uploaded");
      final int _cursorIndexOfImageOcrVectorSupported = CursorUtil.getColumnIndexOrThrow(_cursor, "image_ocr_vector_supported");
      final int _cursorIndexOfImageOcrVectorUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "image_ocr_vector_uploaded");
      final int _cursorIndexOfImageOcrData = CursorUtil.getColumnIndexOrThrow(_cursor, "image_ocr_data");
      final int _cursorIndexOfIsDocumentFile = CursorUtil.getColumnIndexOrThrow(_cursor, "isDocumentFile");
      final int _cursorIndexOfGeoSupported = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_supported");
      final int _cursorIndexOfGeoInfoUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_info_uploaded");
      final VectorFileMark _result;
      // Only the first row is used. With no ORDER BY, which row comes first among duplicate paths
      // is left to SQLite.
      if (_cursor.moveToFirst()) {
        _result = new VectorFileMark();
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
        // getString returns null for a NULL column, so the object's nullable string fields can
        // come back null even though the insert bound them as NULL only when they were null.
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _result.setFilePath(_tmpFilePath);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _result.setFileName(_tmpFileName);
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _result.setFileSize(_tmpFileSize);
        final long _tmpFileModifiedInMills;
        _tmpFileModifiedInMills = _cursor.getLong(_cursorIndexOfFileModifiedInMills);
        _result.setFileModifiedInMills(_tmpFileModifiedInMills);
        final int _tmpTextVectorSupported;
        _tmpTextVectorSupported = _cursor.getInt(_cursorIndexOfTextVectorSupported);
        _result.setText_vector_supported(_tmpTextVectorSupported);
        final int _tmpTextVectorUploaded;
        _tmpTextVectorUploaded = _cursor.getInt(_cursorIndexOfTextVectorUploaded);
        _result.setText_vector_uploaded(_tmpTextVectorUploaded);
        final int _tmpImageVectorSupported;
        _tmpImageVectorSupported = _cursor.getInt(_cursorIndexOfImageVectorSupported);
        _result.setImage_vector_supported(_tmpImageVectorSupported);
        final int _tmpImageVectorUploaded;
        _tmpImageVectorUploaded = _cursor.getInt(_cursorIndexOfImageVectorUploaded);
        _result.setImage_vector_uploaded(_tmpImageVectorUploaded);
        final int _tmpImageOcrVectorSupported;
        _tmpImageOcrVectorSupported = _cursor.getInt(_cursorIndexOfImageOcrVectorSupported);
        _result.setImage_ocr_vector_supported(_tmpImageOcrVectorSupported);
        final int _tmpImageOcrVectorUploaded;
        _tmpImageOcrVectorUploaded = _cursor.getInt(_cursorIndexOfImageOcrVectorUploaded);
        _result.setImage_ocr_vector_uploaded(_tmpImageOcrVectorUploaded);
        final String _tmpImageOcrData;
        _tmpImageOcrData = _cursor.getString(_cursorIndexOfImageOcrData);
        _result.setImage_ocr_data(_tmpImageOcrData);
        final boolean _tmpIsDocumentFile;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDocumentFile);
        // Any nonzero stored value counts as true, not just 1.
        _tmpIsDocumentFile = _tmp != 0;
        _result.setDocumentFile(_tmpIsDocumentFile);
        final int _tmpGeoSupported;
        _tmpGeoSupported = _cursor.getInt(_cursorIndexOfGeoSupported);
        _result.setGeo_supported(_tmpGeoSupported);
        final int _tmpGeoInfoUploaded;
        _tmpGeoInfoUploaded = _cursor.getInt(_cursorIndexOfGeoInfoUploaded);
        _result.setGeo_info_uploaded(_tmpGeoInfoUploaded);
      } else {
        // An empty result gives null rather than an empty object, so callers must check for null
        // before use.
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query happen in finally, so both occur even when a
      // column lookup throws. Releasing returns the query object to Room's pool for reuse.
      _cursor.close();
      _statement.release();
    }
  }

  // Lists rows that support text vectors and have not had them uploaded, limited to rows with a
  // positive fileIndexId. After resetAllUploadFlags or resetTextAndOcrUploads, none of the reset
  // rows appear until fileIndexId is set above 0 again.
  @Override
  public List<VectorFileMark> findTextUnuploaded() {
    final String _sql = "SELECT * FROM vector_file_mark WHERE text_vector_supported = 1 AND text_vector_uploaded = 0 AND fileIndexId > 0";
    // The second argument is the number of bind slots, here 0 because the query has no
    // placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileIndexId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIndexId");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfFileModifiedInMills = CursorUtil.getColumnIndexOrThrow(_cursor, "fileModifiedInMills");
      final int _cursorIndexOfTextVectorSupported = CursorUtil.getColumnIndexOrThrow(_cursor, "text_vector_supported");
      final int _cursorIndexOfTextVectorUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "text_vector_uploaded");
      final int _cursorIndexOfImageVectorSupported = CursorUtil.getColumnIndexOrThrow(_cursor, "image_vector_supported");
      final int _cursorIndexOfImageVectorUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "image_vector_uploaded");
      final int _cursorIndexOfImageOcrVectorSupported = CursorUtil.getColumnIndexOrThrow(_cursor, "image_ocr_vector_supported");
      final int _cursorIndexOfImageOcrVectorUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "image_ocr_vector_uploaded");
      final int _cursorIndexOfImageOcrData = CursorUtil.getColumnIndexOrThrow(_cursor, "image_ocr_data");
      final int _cursorIndexOfIsDocumentFile = CursorUtil.getColumnIndexOrThrow(_cursor, "isDocumentFile");
      final int _cursorIndexOfGeoSupported = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_supported");
      final int _cursorIndexOfGeoInfoUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_info_uploaded");
      // The list is sized from the row count up front. That makes getCount walk the whole result
      // once, but spares the list from growing as rows are added.
      final List<VectorFileMark> _result = new ArrayList<VectorFileMark>(_cursor.getCount());
      // moveToNext starts before the first row, so an empty result skips the loop and returns an
      // empty list, never null.
      while (_cursor.moveToNext()) {
        final VectorFileMark _item;
        _item = new VectorFileMark();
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
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.setFileSize(_tmpFileSize);
        final long _tmpFileModifiedInMills;
        _tmpFileModifiedInMills = _cursor.getLong(_cursorIndexOfFileModifiedInMills);
        _item.setFileModifiedInMills(_tmpFileModifiedInMills);
        final int _tmpTextVectorSupported;
        _tmpTextVectorSupported = _cursor.getInt(_cursorIndexOfTextVectorSupported);
        _item.setText_vector_supported(_tmpTextVectorSupported);
        final int _tmpTextVectorUploaded;
        _tmpTextVectorUploaded = _cursor.getInt(_cursorIndexOfTextVectorUploaded);
        _item.setText_vector_uploaded(_tmpTextVectorUploaded);
        final int _tmpImageVectorSupported;
        _tmpImageVectorSupported = _cursor.getInt(_cursorIndexOfImageVectorSupported);
        _item.setImage_vector_supported(_tmpImageVectorSupported);
        final int _tmpImageVectorUploaded;
        _tmpImageVectorUploaded = _cursor.getInt(_cursorIndexOfImageVectorUploaded);
        _item.setImage_vector_uploaded(_tmpImageVectorUploaded);
        final int _tmpImageOcrVectorSupported;
        _tmpImageOcrVectorSupported = _cursor.getInt(_cursorIndexOfImageOcrVectorSupported);
        _item.setImage_ocr_vector_supported(_tmpImageOcrVectorSupported);
        final int _tmpImageOcrVectorUploaded;
        _tmpImageOcrVectorUploaded = _cursor.getInt(_cursorIndexOfImageOcrVectorUploaded);
        _item.setImage_ocr_vector_uploaded(_tmpImageOcrVectorUploaded);
        final String _tmpImageOcrData;
        _tmpImageOcrData = _cursor.getString(_cursorIndexOfImageOcrData);
        _item.setImage_ocr_data(_tmpImageOcrData);
        final boolean _tmpIsDocumentFile;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDocumentFile);
        _tmpIsDocumentFile = _tmp != 0;
        _item.setDocumentFile(_tmpIsDocumentFile);
        final int _tmpGeoSupported;
        _tmpGeoSupported = _cursor.getInt(_cursorIndexOfGeoSupported);
        _item.setGeo_supported(_tmpGeoSupported);
        final int _tmpGeoInfoUploaded;
        _tmpGeoInfoUploaded = _cursor.getInt(_cursorIndexOfGeoInfoUploaded);
        _item.setGeo_info_uploaded(_tmpGeoInfoUploaded);
        // Each row becomes a fresh object, so callers may change the returned items without
        // affecting one another.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Lists rows that support image vectors but have image_vector_uploaded = 0 and a positive
  // fileIndexId. The structure matches findTextUnuploaded, with only the flag pair differing.
  @Override
  public List<VectorFileMark> findUnuploadedImageVectors() {
    // A row with image_vector_supported = 2 or any other value but 1 is left out, because the test
    // is for equality with 1.
    final String _sql = "SELECT * FROM vector_file_mark WHERE image_vector_supported = 1 AND image_vector_uploaded = 0 AND fileIndexId > 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileIndexId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIndexId");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfFileModifiedInMills = CursorUtil.getColumnIndexOrThrow(_cursor, "fileModifiedInMills");
      final int _cursorIndexOfTextVectorSupported = CursorUtil.getColumnIndexOrThrow(_cursor, "text_vector_supported");
      final int _cursorIndexOfTextVectorUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "text_vector_uploaded");
      final int _cursorIndexOfImageVectorSupported = CursorUtil.getColumnIndexOrThrow(_cursor, "image_vector_supported");
      final int _cursorIndexOfImageVectorUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "image_vector_uploaded");
      final int _cursorIndexOfImageOcrVectorSupported = CursorUtil.getColumnIndexOrThrow(_cursor, "image_ocr_vector_supported");
      final int _cursorIndexOfImageOcrVectorUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "image_ocr_vector_uploaded");
      final int _cursorIndexOfImageOcrData = CursorUtil.getColumnIndexOrThrow(_cursor, "image_ocr_data");
      final int _cursorIndexOfIsDocumentFile = CursorUtil.getColumnIndexOrThrow(_cursor, "isDocumentFile");
      final int _cursorIndexOfGeoSupported = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_supported");
      final int _cursorIndexOfGeoInfoUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_info_uploaded");
      final List<VectorFileMark> _result = new ArrayList<VectorFileMark>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final VectorFileMark _item;
        _item = new VectorFileMark();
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
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.setFileSize(_tmpFileSize);
        final long _tmpFileModifiedInMills;
        _tmpFileModifiedInMills = _cursor.getLong(_cursorIndexOfFileModifiedInMills);
        _item.setFileModifiedInMills(_tmpFileModifiedInMills);
        final int _tmpTextVectorSupported;
        _tmpTextVectorSupported = _cursor.getInt(_cursorIndexOfTextVectorSupported);
        _item.setText_vector_supported(_tmpTextVectorSupported);
        final int _tmpTextVectorUploaded;
        _tmpTextVectorUploaded = _cursor.getInt(_cursorIndexOfTextVectorUploaded);
        _item.setText_vector_uploaded(_tmpTextVectorUploaded);
        final int _tmpImageVectorSupported;
        _tmpImageVectorSupported = _cursor.getInt(_cursorIndexOfImageVectorSupported);
        _item.setImage_vector_supported(_tmpImageVectorSupported);
        final int _tmpImageVectorUploaded;
        _tmpImageVectorUploaded = _cursor.getInt(_cursorIndexOfImageVectorUploaded);
        _item.setImage_vector_uploaded(_tmpImageVectorUploaded);
        final int _tmpImageOcrVectorSupported;
        _tmpImageOcrVectorSupported = _cursor.getInt(_cursorIndexOfImageOcrVectorSupported);
        _item.setImage_ocr_vector_supported(_tmpImageOcrVectorSupported);
        final int _tmpImageOcrVectorUploaded;
        _tmpImageOcrVectorUploaded = _cursor.getInt(_cursorIndexOfImageOcrVectorUploaded);
        _item.setImage_ocr_vector_uploaded(_tmpImageOcrVectorUploaded);
        final String _tmpImageOcrData;
        _tmpImageOcrData = _cursor.getString(_cursorIndexOfImageOcrData);
        _item.setImage_ocr_data(_tmpImageOcrData);
        final boolean _tmpIsDocumentFile;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDocumentFile);
        _tmpIsDocumentFile = _tmp != 0;
        _item.setDocumentFile(_tmpIsDocumentFile);
        final int _tmpGeoSupported;
        _tmpGeoSupported = _cursor.getInt(_cursorIndexOfGeoSupported);
        _item.setGeo_supported(_tmpGeoSupported);
        final int _tmpGeoInfoUploaded;
        _tmpGeoInfoUploaded = _cursor.getInt(_cursorIndexOfGeoInfoUploaded);
        _item.setGeo_info_uploaded(_tmpGeoInfoUploaded);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Lists image rows that support OCR and whose image_ocr_data is the empty string, most recently
  // modified first. It has no fileIndexId filter, so rows reset to fileIndexId 0 still appear.
  @Override
  public List<VectorFileMark> findOcrPending() {
    // A NULL image_ocr_data does not equal the empty string, so a row whose OCR text was written
    // as NULL through updateOcrResult drops out of this list.
    final String _sql = "SELECT * FROM vector_file_mark WHERE image_vector_supported = 1 AND image_ocr_vector_supported = 1 AND image_ocr_data = '' ORDER BY fileModifiedInMills DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileIndexId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIndexId");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfFileModifiedInMills = CursorUtil.getColumnIndexOrThrow(_cursor, "fileModifiedInMills");
      final int _cursorIndexOfTextVectorSupported = CursorUtil.getColumnIndexOrThrow(_cursor, "text_vector_supported");
      final int _cursorIndexOfTextVectorUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "text_vector_uploaded");
      final int _cursorIndexOfImageVectorSupported = CursorUtil.getColumnIndexOrThrow(_cursor, "image_vector_supported");
      final int _cursorIndexOfImageVectorUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "image_vector_uploaded");
      final int _cursorIndexOfImageOcrVectorSupported = CursorUtil.getColumnIndexOrThrow(_cursor, "image_ocr_vector_supported");
      final int _cursorIndexOfImageOcrVectorUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "image_ocr_vector_uploaded");
      final int _cursorIndexOfImageOcrData = CursorUtil.getColumnIndexOrThrow(_cursor, "image_ocr_data");
      final int _cursorIndexOfIsDocumentFile = CursorUtil.getColumnIndexOrThrow(_cursor, "isDocumentFile");
      final int _cursorIndexOfGeoSupported = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_supported");
      final int _cursorIndexOfGeoInfoUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_info_uploaded");
      final List<VectorFileMark> _result = new ArrayList<VectorFileMark>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final VectorFileMark _item;
        _item = new VectorFileMark();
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
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.setFileSize(_tmpFileSize);
        final long _tmpFileModifiedInMills;
        _tmpFileModifiedInMills = _cursor.getLong(_cursorIndexOfFileModifiedInMills);
        _item.setFileModifiedInMills(_tmpFileModifiedInMills);
        final int _tmpTextVectorSupported;
        _tmpTextVectorSupported = _cursor.getInt(_cursorIndexOfTextVectorSupported);
        _item.setText_vector_supported(_tmpTextVectorSupported);
        final int _tmpTextVectorUploaded;
        _tmpTextVectorUploaded = _cursor.getInt(_cursorIndexOfTextVectorUploaded);
        _item.setText_vector_uploaded(_tmpTextVectorUploaded);
        final int _tmpImageVectorSupported;
        _tmpImageVectorSupported = _cursor.getInt(_cursorIndexOfImageVectorSupported);
        _item.setImage_vector_supported(_tmpImageVectorSupported);
        final int _tmpImageVectorUploaded;
        _tmpImageVectorUploaded = _cursor.getInt(_cursorIndexOfImageVectorUploaded);
        _item.setImage_vector_uploaded(_tmpImageVectorUploaded);
        final int _tmpImageOcrVectorSupported;
        _tmpImageOcrVectorSupported = _cursor.getInt(_cursorIndexOfImageOcrVectorSupported);
        _item.setImage_ocr_vector_supported(_tmpImageOcrVectorSupported);
        final int _tmpImageOcrVectorUploaded;
        _tmpImageOcrVectorUploaded = _cursor.getInt(_cursorIndexOfImageOcrVectorUploaded);
        _item.setImage_ocr_vector_uploaded(_tmpImageOcrVectorUploaded);
        final String _tmpImageOcrData;
        _tmpImageOcrData = _cursor.getString(_cursorIndexOfImageOcrData);
        _item.setImage_ocr_data(_tmpImageOcrData);
        final boolean _tmpIsDocumentFile;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDocumentFile);
        _tmpIsDocumentFile = _tmp != 0;
        _item.setDocumentFile(_tmpIsDocumentFile);
        final int _tmpGeoSupported;
        _tmpGeoSupported = _cursor.getInt(_cursorIndexOfGeoSupported);
        _item.setGeo_supported(_tmpGeoSupported);
        final int _tmpGeoInfoUploaded;
        _tmpGeoInfoUploaded = _cursor.getInt(_cursorIndexOfGeoInfoUploaded);
        _item.setGeo_info_uploaded(_tmpGeoInfoUploaded);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Same filter and order as findOcrPending, cut to at most limit rows. Example: with limit 20 and
  // 50 matching rows, the 20 with the largest fileModifiedInMills come back.
  @Override
  public List<VectorFileMark> findOcrPendingLimited(final int limit) {
    final String _sql = "SELECT * FROM vector_file_mark WHERE image_vector_supported = 1 AND image_ocr_vector_supported = 1 AND image_ocr_data = '' ORDER BY fileModifiedInMills DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int is bound as a long. In SQLite, LIMIT 0 returns no rows and a negative LIMIT returns
    // every row.
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileIndexId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIndexId");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfFileModifiedInMills = CursorUtil.getColumnIndexOrThrow(_cursor, "fileModifiedInMills");
      final int _cursorIndexOfTextVectorSupported = CursorUtil.getColumnIndexOrThrow(_cursor, "text_vector_supported");
      final int _cursorIndexOfTextVectorUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "text_vector_uploaded");
      final int _cursorIndexOfImageVectorSupported = CursorUtil.getColumnIndexOrThrow(_cursor, "image_vector_supported");
      final int _cursorIndexOfImageVectorUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "image_vector_uploaded");
      final int _cursorIndexOfImageOcrVectorSupported = CursorUtil.getColumnIndexOrThrow(_cursor, "image_ocr_vector_supported");
      final int _cursorIndexOfImageOcrVectorUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "image_ocr_vector_uploaded");
      final int _cursorIndexOfImageOcrData = CursorUtil.getColumnIndexOrThrow(_cursor, "image_ocr_data");
      final int _cursorIndexOfIsDocumentFile = CursorUtil.getColumnIndexOrThrow(_cursor, "isDocumentFile");
      final int _cursorIndexOfGeoSupported = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_supported");
      final int _cursorIndexOfGeoInfoUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_info_uploaded");
      final List<VectorFileMark> _result = new ArrayList<VectorFileMark>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final VectorFileMark _item;
        _item = new VectorFileMark();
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
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.setFileSize(_tmpFileSize);
        final long _tmpFileModifiedInMills;
        _tmpFileModifiedInMills = _cursor.getLong(_cursorIndexOfFileModifiedInMills);
        _item.setFileModifiedInMills(_tmpFileModifiedInMills);
        final int _tmpTextVectorSupported;
        _tmpTextVectorSupported = _cursor.getInt(_cursorIndexOfTextVectorSupported);
        _item.setText_vector_supported(_tmpTextVectorSupported);
        final int _tmpTextVectorUploaded;
        _tmpTextVectorUploaded = _cursor.getInt(_cursorIndexOfTextVectorUploaded);
        _item.setText_vector_uploaded(_tmpTextVectorUploaded);
        final int _tmpImageVectorSupported;
        _tmpImageVectorSupported = _cursor.getInt(_cursorIndexOfImageVectorSupported);
        _item.setImage_vector_supported(_tmpImageVectorSupported);
        final int _tmpImageVectorUploaded;
        _tmpImageVectorUploaded = _cursor.getInt(_cursorIndexOfImageVectorUploaded);
        _item.setImage_vector_uploaded(_tmpImageVectorUploaded);
        final int _tmpImageOcrVectorSupported;
        _tmpImageOcrVectorSupported = _cursor.getInt(_cursorIndexOfImageOcrVectorSupported);
        _item.setImage_ocr_vector_supported(_tmpImageOcrVectorSupported);
        final int _tmpImageOcrVectorUploaded;
        _tmpImageOcrVectorUploaded = _cursor.getInt(_cursorIndexOfImageOcrVectorUploaded);
        _item.setImage_ocr_vector_uploaded(_tmpImageOcrVectorUploaded);
        final String _tmpImageOcrData;
        _tmpImageOcrData = _cursor.getString(_cursorIndexOfImageOcrData);
        _item.setImage_ocr_data(_tmpImageOcrData);
        final boolean _tmpIsDocumentFile;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDocumentFile);
        _tmpIsDocumentFile = _tmp != 0;
        _item.setDocumentFile(_tmpIsDocumentFile);
        final int _tmpGeoSupported;
        _tmpGeoSupported = _cursor.getInt(_cursorIndexOfGeoSupported);
        _item.setGeo_supported(_tmpGeoSupported);
        final int _tmpGeoInfoUploaded;
        _tmpGeoInfoUploaded = _cursor.getInt(_cursorIndexOfGeoInfoUploaded);
        _item.setGeo_info_uploaded(_tmpGeoInfoUploaded);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Lists rows that support OCR and hold OCR text. Unlike the other lists, it does not check
  // fileIndexId or image_vector_supported.
  @Override
  public List<VectorFileMark> findOcrSupportedWithData() {
    // image_ocr_data != NULL is NULL for every row, so the OR is true exactly when image_ocr_data
    // is a non-NULL value other than the empty string. Example: 'abc' is returned, while '' and
    // NULL are not.
    final String _sql = "SELECT * from vector_file_mark WHERE image_ocr_vector_supported = 1 AND (image_ocr_data != NULL OR image_ocr_data != '')";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileIndexId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIndexId");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfFileModifiedInMills = CursorUtil.getColumnIndexOrThrow(_cursor, "fileModifiedInMills");
      final int _cursorIndexOfTextVectorSupported = CursorUtil.getColumnIndexOrThrow(_cursor, "text_vector_supported");
      final int _cursorIndexOfTextVectorUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "text_vector_uploaded");
      final int _cursorIndexOfImageVectorSupported = CursorUtil.getColumnIndexOrThrow(_cursor, "image_vector_supported");
      final int _cursorIndexOfImageVectorUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "image_vector_uploaded");
      final int _cursorIndexOfImageOcrVectorSupported = CursorUtil.getColumnIndexOrThrow(_cursor, "image_ocr_vector_supported");
      final int _cursorIndexOfImageOcrVectorUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "image_ocr_vector_uploaded");
      final int _cursorIndexOfImageOcrData = CursorUtil.getColumnIndexOrThrow(_cursor, "image_ocr_data");
      final int _cursorIndexOfIsDocumentFile = CursorUtil.getColumnIndexOrThrow(_cursor, "isDocumentFile");
      final int _cursorIndexOfGeoSupported = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_supported");
      final int _cursorIndexOfGeoInfoUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_info_uploaded");
      final List<VectorFileMark> _result = new ArrayList<VectorFileMark>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final VectorFileMark _item;
        _item = new VectorFileMark();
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
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.setFileSize(_tmpFileSize);
        final long _tmpFileModifiedInMills;
        _tmpFileModifiedInMills = _cursor.getLong(_cursorIndexOfFileModifiedInMills);
        _item.setFileModifiedInMills(_tmpFileModifiedInMills);
        final int _tmpTextVectorSupported;
        _tmpTextVectorSupported = _cursor.getInt(_cursorIndexOfTextVectorSupported);
        _item.setText_vector_supported(_tmpTextVectorSupported);
        final int _tmpTextVectorUploaded;
        _tmpTextVectorUploaded = _cursor.getInt(_cursorIndexOfTextVectorUploaded);
        _item.setText_vector_uploaded(_tmpTextVectorUploaded);
        final int _tmpImageVectorSupported;
        _tmpImageVectorSupported = _cursor.getInt(_cursorIndexOfImageVectorSupported);
        _item.setImage_vector_supported(_tmpImageVectorSupported);
        final int _tmpImageVectorUploaded;
        _tmpImageVectorUploaded = _cursor.getInt(_cursorIndexOfImageVectorUploaded);
        _item.setImage_vector_uploaded(_tmpImageVectorUploaded);
        final int _tmpImageOcrVectorSupported;
        _tmpImageOcrVectorSupported = _cursor.getInt(_cursorIndexOfImageOcrVectorSupported);
        _item.setImage_ocr_vector_supported(_tmpImageOcrVectorSupported);
        final int _tmpImageOcrVectorUploaded;
        _tmpImageOcrVectorUploaded = _cursor.getInt(_cursorIndexOfImageOcrVectorUploaded);
        _item.setImage_ocr_vector_uploaded(_tmpImageOcrVectorUploaded);
        final String _tmpImageOcrData;
        _tmpImageOcrData = _cursor.getString(_cursorIndexOfImageOcrData);
        _item.setImage_ocr_data(_tmpImageOcrData);
        final boolean _tmpIsDocumentFile;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDocumentFile);
        _tmpIsDocumentFile = _tmp != 0;
        _item.setDocumentFile(_tmpIsDocumentFile);
        final int _tmpGeoSupported;
        _tmpGeoSupported = _cursor.getInt(_cursorIndexOfGeoSupported);
        _item.setGeo_supported(_tmpGeoSupported);
        final int _tmpGeoInfoUploaded;
        _tmpGeoInfoUploaded = _cursor.getInt(_cursorIndexOfGeoInfoUploaded);
        _item.setGeo_info_uploaded(_tmpGeoInfoUploaded);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Counts the rows findOcrPending would return at the same moment, using the same three
  // conditions but without reading any columns.
  @Override
  public int countImagesNeedingOcr() {
    final String _sql = "SELECT COUNT(*) FROM vector_file_mark WHERE image_vector_supported = 1 AND image_ocr_vector_supported = 1 AND image_ocr_data = ''";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) always yields exactly one row, so the else branch returning 0 only guards an
      // unexpected empty cursor.
      if (_cursor.moveToFirst()) {
        // Reads the single result column by position 0, because an aggregate has no named entity
        // column.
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

  // Counts rows with a positive fileIndexId that still have at least one supported but unuploaded
  // kind. A row is counted once however many kinds are pending. Example: a row pending both text
  // and image adds 1, not 2.
  @Override
  public int countPending() {
    // The geo flags are not part of this count, so a row waiting only on geo_info_uploaded is not
    // counted.
    final String _sql = "SELECT COUNT(*) FROM vector_file_mark WHERE fileIndexId > 0 AND ((text_vector_supported = 1 AND text_vector_uploaded = 0) OR (image_vector_supported = 1 AND image_vector_uploaded = 0) OR (image_ocr_vector_supported = 1 AND image_ocr_vector_uploaded = 0))";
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

  // Counts all rows regardless of any flag, including rows with fileIndexId 0.
  @Override
  public int getCount() {
    final String _sql = "SELECT COUNT(*) FROM vector_file_mark";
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

  // Inserts the whole list in one transaction. If any element fails, none of the list is kept. An
  // empty list opens and commits a transaction that writes nothing.
  @Override
  public void insert(final List<? extends VectorFileMark> vectorFileMarks) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfVectorFileMark.insert(vectorFileMarks);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Rewrites each element by id inside one transaction, so the batch is all or nothing. Elements
  // whose id matches no row change nothing.
  @Override
  public void update(final List<? extends VectorFileMark> vectorFileMark) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfVectorFileMark.handleMultiple(vectorFileMark);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes each element's row by id in one transaction. Ids that are absent are passed over
  // without error.
  @Override
  public void delete(final List<? extends VectorFileMark> vectorFileMarks) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfVectorFileMark.handleMultiple(vectorFileMarks);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Sets image_ocr_data and image_ocr_vector_supported for every row with the given path. Passing
  // null content stores NULL, which takes the row out of the OCR pending lists and the pending
  // count as well as out of findOcrSupportedWithData.
  @Override
  public void updateOcrResult(final String filePath, final String content, final int isSupported) {
    __db.assertNotSuspendingTransaction();
    // Takes the shared compiled statement. It must be handed back with release, which the finally
    // block below does.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateOcrData.acquire();
    int _argIndex = 1;
    if (content == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, content);
    }
    // The explicit indexes follow the placeholder order in the UPDATE: content first, flag second,
    // path last.
    _argIndex = 2;
    _stmt.bindLong(_argIndex, isSupported);
    _argIndex = 3;
    // A null path binds NULL, which matches no row, so the call then changes nothing.
    if (filePath == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, filePath);
    }
    __db.beginTransaction();
    try {
      // Returns the number of changed rows, which is discarded. A path with no row therefore gives
      // no sign that nothing was written.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction and inside finally, so the statement is returned for
      // reuse even when the update throws.
      __preparedStmtOfUpdateOcrData.release(_stmt);
    }
  }

  // Resets all three upload flags and fileIndexId on rows with a positive fileIndexId, in one
  // transaction. Until fileIndexId is written again, findTextUnuploaded,
  // findUnuploadedImageVectors, findOcrUnuploaded and countPending see none of the reset rows.
  @Override
  public void resetAllUploadFlags() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfResetAllUploadStatus.acquire();
    __db.beginTransaction();
    try {
      // One statement changes every matching row at once, so the transaction either commits all of
      // the resets or, on an exception, none.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfResetAllUploadStatus.release(_stmt);
    }
  }

  // Clears the text and OCR upload flags and fileIndexId on rows with a positive fileIndexId,
  // leaving the image flag. Because fileIndexId also becomes 0, the same rows leave the image
  // unuploaded list too.
  @Override
  public void resetTextAndOcrUploads() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfResetTextAndOcrUpload.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfResetTextAndOcrUpload.release(_stmt);
    }
  }

  // Clears image_vector_uploaded and fileIndexId on rows with a positive fileIndexId. Rows still
  // pending text or OCR uploads also drop out of those lists, since fileIndexId is now 0.
  @Override
  public void resetImageUploads() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfResetImageUpload.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfResetImageUpload.release(_stmt);
    }
  }

  // Returns the first row with the given fileIndexId, or null. After a reset many rows share
  // fileIndexId 0, so passing 0 gives back one of them, whichever SQLite yields first.
  @Override
  public VectorFileMark findByFileIndexId(final long fileIndexId) {
    final String _sql = "SELECT * FROM vector_file_mark WHERE fileIndexId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The long is bound directly. Unlike the string lookups, there is no null case to handle.
    _statement.bindLong(_argIndex, fileIndexId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileIndexId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIndexId");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfFileModifiedInMills = CursorUtil.getColumnIndexOrThrow(_cursor, "fileModifiedInMills");
      final int _cursorIndexOfTextVectorSupported = CursorUtil.getColumnIndexOrThrow(_cursor, "text_vector_supported");
      final int _cursorIndexOfTextVectorUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "text_vector_uploaded");
      final int _cursorIndexOfImageVectorSupported = CursorUtil.getColumnIndexOrThrow(_cursor, "image_vector_supported");
      final int _cursorIndexOfImageVectorUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "image_vector_uploaded");
      final int _cursorIndexOfImageOcrVectorSupported = CursorUtil.getColumnIndexOrThrow(_cursor, "image_ocr_vector_supported");
      final int _cursorIndexOfImageOcrVectorUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "image_ocr_vector_uploaded");
      final int _cursorIndexOfImageOcrData = CursorUtil.getColumnIndexOrThrow(_cursor, "image_ocr_data");
      final int _cursorIndexOfIsDocumentFile = CursorUtil.getColumnIndexOrThrow(_cursor, "isDocumentFile");
      final int _cursorIndexOfGeoSupported = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_supported");
      final int _cursorIndexOfGeoInfoUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_info_uploaded");
      final VectorFileMark _result;
      // Only the first row is mapped. Any further rows with the same fileIndexId are not read.
      if (_cursor.moveToFirst()) {
        _result = new VectorFileMark();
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
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _result.setFileSize(_tmpFileSize);
        final long _tmpFileModifiedInMills;
        _tmpFileModifiedInMills = _cursor.getLong(_cursorIndexOfFileModifiedInMills);
        _result.setFileModifiedInMills(_tmpFileModifiedInMills);
        final int _tmpTextVectorSupported;
        _tmpTextVectorSupported = _cursor.getInt(_cursorIndexOfTextVectorSupported);
        _result.setText_vector_supported(_tmpTextVectorSupported);
        final int _tmpTextVectorUploaded;
        _tmpTextVectorUploaded = _cursor.getInt(_cursorIndexOfTextVectorUploaded);
        _result.setText_vector_uploaded(_tmpTextVectorUploaded);
        final int _tmpImageVectorSupported;
        _tmpImageVectorSupported = _cursor.getInt(_cursorIndexOfImageVectorSupported);
        _result.setImage_vector_supported(_tmpImageVectorSupported);
        final int _tmpImageVectorUploaded;
        _tmpImageVectorUploaded = _cursor.getInt(_cursorIndexOfImageVectorUploaded);
        _result.setImage_vector_uploaded(_tmpImageVectorUploaded);
        final int _tmpImageOcrVectorSupported;
        _tmpImageOcrVectorSupported = _cursor.getInt(_cursorIndexOfImageOcrVectorSupported);
        _result.setImage_ocr_vector_supported(_tmpImageOcrVectorSupported);
        final int _tmpImageOcrVectorUploaded;
        _tmpImageOcrVectorUploaded = _cursor.getInt(_cursorIndexOfImageOcrVectorUploaded);
        _result.setImage_ocr_vector_uploaded(_tmpImageOcrVectorUploaded);
        final String _tmpImageOcrData;
        _tmpImageOcrData = _cursor.getString(_cursorIndexOfImageOcrData);
        _result.setImage_ocr_data(_tmpImageOcrData);
        final boolean _tmpIsDocumentFile;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDocumentFile);
        _tmpIsDocumentFile = _tmp != 0;
        _result.setDocumentFile(_tmpIsDocumentFile);
        final int _tmpGeoSupported;
        _tmpGeoSupported = _cursor.getInt(_cursorIndexOfGeoSupported);
        _result.setGeo_supported(_tmpGeoSupported);
        final int _tmpGeoInfoUploaded;
        _tmpGeoInfoUploaded = _cursor.getInt(_cursorIndexOfGeoInfoUploaded);
        _result.setGeo_info_uploaded(_tmpGeoInfoUploaded);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Lists rows that support OCR vectors but have image_ocr_vector_uploaded = 0 and a positive
  // fileIndexId. It does not look at image_ocr_data, so rows whose OCR text is still empty are
  // included.
  @Override
  public List<VectorFileMark> findOcrUnuploaded() {
    // The image_vector_supported flag is not tested here, unlike in the OCR pending queries, so
    // OCR rows appear whatever their image support.
    final String _sql = "SELECT * FROM vector_file_mark WHERE image_ocr_vector_supported = 1 AND image_ocr_vector_uploaded = 0 AND fileIndexId > 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileIndexId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIndexId");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfFileModifiedInMills = CursorUtil.getColumnIndexOrThrow(_cursor, "fileModifiedInMills");
      final int _cursorIndexOfTextVectorSupported = CursorUtil.getColumnIndexOrThrow(_cursor, "text_vector_supported");
      final int _cursorIndexOfTextVectorUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "text_vector_uploaded");
      final int _cursorIndexOfImageVectorSupported = CursorUtil.getColumnIndexOrThrow(_cursor, "image_vector_supported");
      final int _cursorIndexOfImageVectorUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "image_vector_uploaded");
      final int _cursorIndexOfImageOcrVectorSupported = CursorUtil.getColumnIndexOrThrow(_cursor, "image_ocr_vector_supported");
      final int _cursorIndexOfImageOcrVectorUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "image_ocr_vector_uploaded");
      final int _cursorIndexOfImageOcrData = CursorUtil.getColumnIndexOrThrow(_cursor, "image_ocr_data");
      final int _cursorIndexOfIsDocumentFile = CursorUtil.getColumnIndexOrThrow(_cursor, "isDocumentFile");
      final int _cursorIndexOfGeoSupported = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_supported");
      final int _cursorIndexOfGeoInfoUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_info_uploaded");
      final List<VectorFileMark> _result = new ArrayList<VectorFileMark>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final VectorFileMark _item;
        _item = new VectorFileMark();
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
        final long _tmpFileSize;
        _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.setFileSize(_tmpFileSize);
        final long _tmpFileModifiedInMills;
        _tmpFileModifiedInMills = _cursor.getLong(_cursorIndexOfFileModifiedInMills);
        _item.setFileModifiedInMills(_tmpFileModifiedInMills);
        final int _tmpTextVectorSupported;
        _tmpTextVectorSupported = _cursor.getInt(_cursorIndexOfTextVectorSupported);
        _item.setText_vector_supported(_tmpTextVectorSupported);
        final int _tmpTextVectorUploaded;
        _tmpTextVectorUploaded = _cursor.getInt(_cursorIndexOfTextVectorUploaded);
        _item.setText_vector_uploaded(_tmpTextVectorUploaded);
        final int _tmpImageVectorSupported;
        _tmpImageVectorSupported = _cursor.getInt(_cursorIndexOfImageVectorSupported);
        _item.setImage_vector_supported(_tmpImageVectorSupported);
        final int _tmpImageVectorUploaded;
        _tmpImageVectorUploaded = _cursor.getInt(_cursorIndexOfImageVectorUploaded);
        _item.setImage_vector_uploaded(_tmpImageVectorUploaded);
        final int _tmpImageOcrVectorSupported;
        _tmpImageOcrVectorSupported = _cursor.getInt(_cursorIndexOfImageOcrVectorSupported);
        _item.setImage_ocr_vector_supported(_tmpImageOcrVectorSupported);
        final int _tmpImageOcrVectorUploaded;
        _tmpImageOcrVectorUploaded = _cursor.getInt(_cursorIndexOfImageOcrVectorUploaded);
        _item.setImage_ocr_vector_uploaded(_tmpImageOcrVectorUploaded);
        final String _tmpImageOcrData;
        _tmpImageOcrData = _cursor.getString(_cursorIndexOfImageOcrData);
        _item.setImage_ocr_data(_tmpImageOcrData);
        final boolean _tmpIsDocumentFile;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDocumentFile);
        _tmpIsDocumentFile = _tmp != 0;
        _item.setDocumentFile(_tmpIsDocumentFile);
        final int _tmpGeoSupported;
        _tmpGeoSupported = _cursor.getInt(_cursorIndexOfGeoSupported);
        _item.setGeo_supported(_tmpGeoSupported);
        final int _tmpGeoInfoUploaded;
        _tmpGeoInfoUploaded = _cursor.getInt(_cursorIndexOfGeoInfoUploaded);
        _item.setGeo_info_uploaded(_tmpGeoInfoUploaded);
        // Rows are added in the order the cursor yields them. With no ORDER BY, that order is
        // whatever SQLite returns.
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and the pooled query are both freed even when mapping throws partway through
      // the loop.
      _cursor.close();
      _statement.release();
    }
  }
}
