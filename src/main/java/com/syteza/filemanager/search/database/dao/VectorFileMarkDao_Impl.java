/*
 * Maps VectorFileMark objects to rows of the vector_file_mark SQLite table through Room, and runs
 * every read, write and bulk flag change on that table. Writes go one of two ways: entity adapters
 * insert, update or delete whole objects, or shared prepared statements are acquired, bound, run
 * inside a transaction and then released. Reads bind a pooled RoomSQLiteQuery, walk the cursor and
 * copy each column into a fresh VectorFileMark through its setters. Every blocking method first
 * checks that no suspending transaction is open, while the count flow reruns its query whenever
 * the table changes. The upload-queue queries only pick rows whose fileIndexId is above zero, so
 * the bulk methods that set fileIndexId to 0 take rows out of those queues.
 */
package com.syteza.filemanager.search.database.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.syteza.filemanager.search.database.entities.VectorFileMark;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

/**
 * Implements VectorFileMarkDao against one RoomDatabase. An instance holds no row data, only
 * adapters and reusable statements, so all table state lives in SQLite and each call reads or
 * writes it afresh.
 */
public final class VectorFileMarkDao_Impl implements VectorFileMarkDao {
  /**
   * Database that every statement and query here runs against. Its
   * beginTransaction/setTransactionSuccessful/endTransaction sequence brackets each write, so a
   * write that throws before the success flag is set is rolled back when endTransaction runs.
   */
  private final RoomDatabase __db;

  /**
   * Writes whole entities with INSERT OR REPLACE, binding all seventeen columns. The single, list
   * and varargs insert methods share this adapter.
   */
  private final EntityInsertionAdapter<VectorFileMark> __insertionAdapterOfVectorFileMark;

  /**
   * Deletes by primary key only. The other fields of the object passed in are never read, so an
   * object whose id no longer exists in the table simply matches no row.
   */
  private final EntityDeletionOrUpdateAdapter<VectorFileMark> __deletionAdapterOfVectorFileMark;

  /**
   * Rewrites all seventeen columns of the row whose id equals the object's id. The id is bound
   * twice: once as a value in the SET list and once in the WHERE clause.
   */
  private final EntityDeletionOrUpdateAdapter<VectorFileMark> __updateAdapterOfVectorFileMark;

  /**
   * Each SharedSQLiteStatement field below wraps one fixed SQL string. acquire() hands out a
   * compiled statement that this class reuses between calls, and each acquire here is paired with
   * a release in a finally block so the next caller can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfSetVectorFileIndexNone;

  /**
   * Backs deleteById; its single placeholder takes the row id.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  /**
   * Backs deleteUseless; it has no placeholders.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteUseless;

  /**
   * Backs deleteByFileId. It can remove several rows at once when those rows share a fileId.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByFileId;

  /**
   * Backs deleteByFilePath; its single placeholder takes the path.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByFilePath;

  /**
   * Backs updateOCRResult, with three placeholders: OCR data, the supported flag and the path.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateOCRResult;

  /**
   * Backs setUnuploaded, which clears the three vector upload flags of the rows with one path.
   */
  private final SharedSQLiteStatement __preparedStmtOfSetUnuploaded;

  /**
   * Backs setAllUnuploaded, which clears the upload flags and fileIndexId of every row whose
   * fileIndexId is positive.
   */
  private final SharedSQLiteStatement __preparedStmtOfSetAllUnuploaded;

  /**
   * Backs deleteAll, which has no WHERE clause.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Backs deleteAllDocumentLocFile, which matches rows whose stored isDocumentFile is exactly 1.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllDocumentLocFile;

  /**
   * Backs deleteNonDocumentLocFile, which matches rows whose stored isDocumentFile is exactly 0.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteNonDocumentLocFile;

  /**
   * Builds every adapter and shared statement once, bound to the given database. createQuery only
   * supplies the SQL text; the compiled statements come from that text when an adapter or
   * acquire() needs one.
   */
  public VectorFileMarkDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVectorFileMark = new EntityInsertionAdapter<VectorFileMark>(__db) {
      @Override
      public String createQuery() {
        // The column list order fixes the bind indices used below: id is 1, fileIndexId is 2 and
        // so on up to geo_info_uploaded at 17. nullif(?, 0) turns an id of 0 into NULL, so an
        // object whose id was never set is not written with the literal key 0. Any other id is
        // written as given. OR REPLACE then makes SQLite delete an existing row that conflicts on
        // a unique constraint, such as the same id, before inserting, instead of failing.
        return "INSERT OR REPLACE INTO `vector_file_mark` (`id`,`fileIndexId`,`fileId`,`filePath`,`fileName`,`fileSize`,`fileModifiedInMills`,`text_vector_supported`,`text_vector_uploaded`,`image_vector_supported`,`image_vector_uploaded`,`image_ocr_vector_supported`,`image_ocr_vector_uploaded`,`image_ocr_data`,`isDocumentFile`,`geo_supported`,`geo_info_uploaded`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VectorFileMark value) {
        // Each bind index must match the position of its column in createQuery. Moving a column in
        // the SQL without moving its bind shifts every later value into the wrong column.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getFileIndexId());
        stmt.bindLong(3, value.getFileId());
        // A null path is written as SQL NULL. A row stored this way can never be found by the
        // filePath = ? lookups, because NULL never compares equal.
        if (value.getFilePath() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFilePath());
        }
        // A null fileName is stored as SQL NULL and read back as null by the cursor mapping in the
        // query methods.
        if (value.getFileName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFileName());
        }
        // Size and modification time are stored as 64-bit integers. fileModifiedInMills is the
        // sort key of the OCR-pending queries further down.
        stmt.bindLong(6, value.getFileSize());
        stmt.bindLong(7, value.getFileModifiedInMills());
        // The six supported/uploaded values are ints, not booleans. The queries in this class test
        // them against exactly 0 or 1, so a value such as 2 matches neither a "= 1" nor a "= 0"
        // filter.
        stmt.bindLong(8, value.getText_vector_supported());
        stmt.bindLong(9, value.getText_vector_uploaded());
        stmt.bindLong(10, value.getImage_vector_supported());
        stmt.bindLong(11, value.getImage_vector_uploaded());
        stmt.bindLong(12, value.getImage_ocr_vector_supported());
        stmt.bindLong(13, value.getImage_ocr_vector_uploaded());
        // A null OCR string is stored as NULL. NULL differs from the empty string that the
        // OCR-pending queries match, so such rows are left out of those queries.
        if (value.getImage_ocr_data() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getImage_ocr_data());
        }
        final int _tmp;
        // The boolean is stored as 1 or 0. deleteAllDocumentLocFile, deleteNonDocumentLocFile,
        // getByPaths and markImageVectorSupported all filter on exactly these two values.
        _tmp = value.isDocumentFile() ? 1 : 0;
        stmt.bindLong(15, _tmp);
        // The geo flags are written like the other flags. None of the shown queries filter on
        // them, and deleteUseless ignores them.
        stmt.bindLong(16, value.getGeo_supported());
        stmt.bindLong(17, value.getGeo_info_uploaded());
      }
    };
    this.__deletionAdapterOfVectorFileMark = new EntityDeletionOrUpdateAdapter<VectorFileMark>(__db) {
      @Override
      public String createQuery() {
        // Only the primary key identifies the row to remove. A stale object with a current id
        // still deletes whatever row now holds that id.
        return "DELETE FROM `vector_file_mark` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VectorFileMark value) {
        // The single placeholder is the id; nothing else from the object is bound.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfVectorFileMark = new EntityDeletionOrUpdateAdapter<VectorFileMark>(__db) {
      @Override
      public String createQuery() {
        // The id is also written in the SET list with the same value that the WHERE clause
        // matches, so the key of the row does not change. OR REPLACE means that if the new values
        // collide with another row's unique values, SQLite deletes that other row instead of
        // aborting the update.
        return "UPDATE OR REPLACE `vector_file_mark` SET `id` = ?,`fileIndexId` = ?,`fileId` = ?,`filePath` = ?,`fileName` = ?,`fileSize` = ?,`fileModifiedInMills` = ?,`text_vector_supported` = ?,`text_vector_uploaded` = ?,`image_vector_supported` = ?,`image_vector_uploaded` = ?,`image_ocr_vector_supported` = ?,`image_ocr_vector_uploaded` = ?,`image_ocr_data` = ?,`isDocumentFile` = ?,`geo_supported` = ?,`geo_info_uploaded` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VectorFileMark value) {
        // Indices 1 to 17 follow the SET list in order, and index 18 is the WHERE id. For example,
        // an object with id 42 binds 42 at both index 1 and index 18.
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
        // Same boolean-to-integer mapping as the insert adapter, so rows that are updated stay
        // visible to the isDocumentFile filters.
        _tmp = value.isDocumentFile() ? 1 : 0;
        stmt.bindLong(15, _tmp);
        stmt.bindLong(16, value.getGeo_supported());
        stmt.bindLong(17, value.getGeo_info_uploaded());
        // Binding the id last targets the row. If no row has this id the update changes nothing
        // and raises no error.
        stmt.bindLong(18, value.getId());
      }
    };
    this.__preparedStmtOfSetVectorFileIndexNone = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every row gets fileIndexId 0 while its upload flags stay as
        // they are. Afterwards none of the getNeedUpload queries match any row until fileIndexId
        // is set above zero again.
        final String _query = "UPDATE vector_file_mark SET fileIndexId = 0";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes by key with a bound id. This is the same effect as the deletion adapter but
        // needs only the id, not a whole object.
        final String _query = "DELETE FROM vector_file_mark WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteUseless = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A row goes only when all three vector supported flags are 0. geo_supported is not
        // checked, so a row whose only set flag is geo_supported is still deleted.
        final String _query = "DELETE FROM vector_file_mark WHERE text_vector_supported = 0 AND image_vector_supported = 0 AND image_ocr_vector_supported = 0";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByFileId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // fileId is not the key. Every row carrying the bound fileId is removed, for example all
        // rows with fileId -1, the value getNoMedia selects.
        final String _query = "DELETE FROM vector_file_mark WHERE fileId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByFilePath = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches by exact string equality on the stored path. A bound NULL matches nothing.
        final String _query = "DELETE FROM vector_file_mark WHERE filePath = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateOCRResult = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The SQL order is data, supported flag, path, while updateOCRResult takes its parameters
        // as path, data, supported. The bind indices in that method follow this SQL, not the
        // parameter order.
        final String _query = "UPDATE vector_file_mark SET image_ocr_data = ? , image_ocr_vector_supported = ? WHERE filePath = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetUnuploaded = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Clears the text, image and OCR upload flags only. geo_info_uploaded and fileIndexId keep
        // their values.
        final String _query = "UPDATE vector_file_mark SET text_vector_uploaded = 0 , image_vector_uploaded = 0, image_ocr_vector_uploaded = 0 WHERE filePath = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetAllUnuploaded = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only rows with a positive fileIndexId are touched. For those, fileIndexId becomes 0
        // along with the three upload flags, which takes them out of every getNeedUpload queue
        // until fileIndexId is positive again. Rows already at 0 or below keep their upload flags.
        final String _query = "UPDATE vector_file_mark SET fileIndexId = 0, text_vector_uploaded = 0 , image_vector_uploaded = 0, image_ocr_vector_uploaded = 0 WHERE fileIndexId > 0";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every row is removed.
        final String _query = "DELETE FROM vector_file_mark";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllDocumentLocFile = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches stored value 1 only, the value the adapters write for isDocumentFile true.
        final String _query = "DELETE FROM vector_file_mark WHERE isDocumentFile = 1";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteNonDocumentLocFile = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches stored value 0 only. Together with the statement above it splits the rows the
        // adapters write, since those always hold 0 or 1.
        final String _query = "DELETE FROM vector_file_mark WHERE isDocumentFile = 0";
        return _query;
      }
    };
  }

  /**
   * Runs the insert inside its own transaction. The success flag is set only after the adapter
   * returns, so an exception skips it and endTransaction rolls the insert back. The new row id
   * that SQLite assigns is not returned to the caller.
   */
  @Override
  public void insert(final VectorFileMark obj) {
    // Room's guard against running this blocking call from within a suspending transaction. It
    // runs before any statement is touched.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfVectorFileMark.insert(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The whole list is written in one transaction, so one failing element rolls back the elements
   * already inserted. An empty list inserts nothing and commits an empty transaction.
   */
  @Override
  public void insert(final List<? extends VectorFileMark> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfVectorFileMark.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Varargs counterpart of the list insert, with the same all-or-nothing behavior for the given
   * objects.
   */
  @Override
  public void insertAll(final VectorFileMark... files) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfVectorFileMark.insert(files);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes the row whose id equals obj's id, inside a transaction. The affected-row count that
   * handle returns is discarded, so the caller cannot tell whether a row was found.
   */
  @Override
  public void delete(final VectorFileMark obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfVectorFileMark.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * One transaction covers the whole list, and each element is deleted by its id. Elements whose
   * id is absent are skipped silently, because the returned total is discarded.
   */
  @Override
  public void delete(final List<? extends VectorFileMark> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfVectorFileMark.handleMultiple(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Overwrites every column of the matching row with obj's fields. A field the caller left at its
   * default, such as 0, replaces the stored value too, so callers should start from a freshly read
   * row.
   */
  @Override
  public void update(final VectorFileMark obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfVectorFileMark.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Updates each element by its id within one transaction. The rows change together or, on an
   * exception, not at all.
   */
  @Override
  public void update(final List<? extends VectorFileMark> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfVectorFileMark.handleMultiple(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Clears fileIndexId on every row. The statement is acquired before the transaction opens and
   * released in the finally block after endTransaction, so it goes back for reuse even if the
   * update throws.
   */
  @Override
  public void setVectorFileIndexNone() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetVectorFileIndexNone.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetVectorFileIndexNone.release(_stmt);
    }
  }

  /**
   * Returns the number of rows removed: 0 when no row has the id, 1 when one does.
   */
  @Override
  public int deleteById(final long id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    // Arguments are bound before the transaction opens. Binding does not touch the table, so only
    // the executeUpdateDelete call needs the transaction.
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  /**
   * Returns how many rows lacked all three vector supported flags and were removed, 0 when none
   * matched.
   */
  @Override
  public int deleteUseless() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUseless.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteUseless.release(_stmt);
    }
  }

  /**
   * Returns the number of rows removed, which can be more than one when rows share a fileId. For
   * example, three rows with fileId -1 give a result of 3 for deleteByFileId(-1).
   */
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

  /**
   * Returns the count of rows removed for the exact path. A null path is bound as NULL, and the
   * comparison filePath = NULL is never true in SQL, so the result is then 0.
   */
  @Override
  public int deleteByFilePath(final String filePath) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByFilePath.acquire();
    int _argIndex = 1;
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

  /**
   * Writes the OCR text and its supported flag on every row with the given path. The method
   * returns nothing, so a path with no row is not reported. Passing ocrResult as an empty string
   * puts the row back into the filter that the OCR-pending queries use, provided both
   * image_vector_supported and image_ocr_vector_supported are 1.
   */
  @Override
  public void updateOCRResult(final String filePath, final String ocrResult, final int supported) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateOCRResult.acquire();
    int _argIndex = 1;
    // Index 1 is the OCR data, index 2 the flag and index 3 the path. Swapping these indices would
    // write the path into image_ocr_data.
    if (ocrResult == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, ocrResult);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, supported);
    _argIndex = 3;
    if (filePath == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, filePath);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateOCRResult.release(_stmt);
    }
  }

  /**
   * Clears the three vector upload flags for rows with this path, inside a transaction. A row
   * reenters a getNeedUpload queue only if its fileIndexId is already positive and the matching
   * supported flag is 1.
   */
  @Override
  public void setUnuploaded(final String filePath) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetUnuploaded.acquire();
    int _argIndex = 1;
    if (filePath == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, filePath);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetUnuploaded.release(_stmt);
    }
  }

  /**
   * Takes every row with a positive fileIndexId out of the upload queues and marks its vectors as
   * not uploaded, all in one statement and one transaction.
   */
  @Override
  public void setAllUnuploaded() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetAllUnuploaded.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetAllUnuploaded.release(_stmt);
    }
  }

  /**
   * Removes every row in a single statement within a transaction. An exception leaves the table as
   * it was.
   */
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Removes the rows flagged as document files (stored 1) and leaves all others.
   */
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

  /**
   * Removes the rows not flagged as document files (stored 0). Document rows and any other stored
   * value remain.
   */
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

  /**
   * Reads the whole table into memory. The list is filled before the cursor closes, so the caller
   * holds plain objects and no open cursor. There is no ORDER BY, so the row order is whatever
   * SQLite returns.
   */
  @Override
  public List<VectorFileMark> getAll() {
    final String _sql = "SELECT * FROM vector_file_mark";
    // Takes a pooled query object sized for zero arguments. The release in the finally block
    // returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // A plain read that opens no transaction; the cursor it returns is closed in the finally
    // block.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once per query rather than once per row. A missing
      // column makes the lookup throw before any row is read, so a schema without one of these
      // names fails immediately.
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
      // Sizes the list to the cursor's row count so it does not grow while filling.
      final List<VectorFileMark> _result = new ArrayList<VectorFileMark>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final VectorFileMark _item;
        _item = new VectorFileMark();
        final long _tmpId;
        // Each column is copied into the new object through its setter. The read type, long or int
        // or String, matches the type the adapters bind.
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpFileIndexId;
        _tmpFileIndexId = _cursor.getLong(_cursorIndexOfFileIndexId);
        _item.setFileIndexId(_tmpFileIndexId);
        final long _tmpFileId;
        _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
        _item.setFileId(_tmpFileId);
        final String _tmpFilePath;
        // A NULL path comes back as null here, matching how the adapters store a null path.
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
        final int _tmpText_vector_supported;
        _tmpText_vector_supported = _cursor.getInt(_cursorIndexOfTextVectorSupported);
        _item.setText_vector_supported(_tmpText_vector_supported);
        final int _tmpText_vector_uploaded;
        _tmpText_vector_uploaded = _cursor.getInt(_cursorIndexOfTextVectorUploaded);
        _item.setText_vector_uploaded(_tmpText_vector_uploaded);
        final int _tmpImage_vector_supported;
        _tmpImage_vector_supported = _cursor.getInt(_cursorIndexOfImageVectorSupported);
        _item.setImage_vector_supported(_tmpImage_vector_supported);
        final int _tmpImage_vector_uploaded;
        _tmpImage_vector_uploaded = _cursor.getInt(_cursorIndexOfImageVectorUploaded);
        _item.setImage_vector_uploaded(_tmpImage_vector_uploaded);
        final int _tmpImage_ocr_vector_supported;
        _tmpImage_ocr_vector_supported = _cursor.getInt(_cursorIndexOfImageOcrVectorSupported);
        _item.setImage_ocr_vector_supported(_tmpImage_ocr_vector_supported);
        final int _tmpImage_ocr_vector_uploaded;
        _tmpImage_ocr_vector_uploaded = _cursor.getInt(_cursorIndexOfImageOcrVectorUploaded);
        _item.setImage_ocr_vector_uploaded(_tmpImage_ocr_vector_uploaded);
        final String _tmpImage_ocr_data;
        _tmpImage_ocr_data = _cursor.getString(_cursorIndexOfImageOcrData);
        _item.setImage_ocr_data(_tmpImage_ocr_data);
        final boolean _tmpIsDocumentFile;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDocumentFile);
        // Any nonzero stored value reads as true. Stored 1 gives true and 0 gives false; a stray 2
        // would also read as true, although the document filters treat it as neither.
        _tmpIsDocumentFile = _tmp != 0;
        _item.setDocumentFile(_tmpIsDocumentFile);
        final int _tmpGeo_supported;
        _tmpGeo_supported = _cursor.getInt(_cursorIndexOfGeoSupported);
        _item.setGeo_supported(_tmpGeo_supported);
        final int _tmpGeo_info_uploaded;
        _tmpGeo_info_uploaded = _cursor.getInt(_cursorIndexOfGeoInfoUploaded);
        _item.setGeo_info_uploaded(_tmpGeo_info_uploaded);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor before releasing the statement keeps the pooled query from being reused
      // while its cursor is still open.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up one row by primary key and returns null when none exists. Only the first cursor row
   * is read.
   */
  @Override
  public VectorFileMark get(final long id) {
    final String _sql = "SELECT * FROM vector_file_mark WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is the single bound argument, which is why the query object was acquired with an
    // argument count of 1.
    _statement.bindLong(_argIndex, id);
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
      // moveToFirst is false for an empty result, which leads to the null return below. When it is
      // true, the mapping copies that one row.
      if(_cursor.moveToFirst()) {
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
        final int _tmpText_vector_supported;
        _tmpText_vector_supported = _cursor.getInt(_cursorIndexOfTextVectorSupported);
        _result.setText_vector_supported(_tmpText_vector_supported);
        final int _tmpText_vector_uploaded;
        _tmpText_vector_uploaded = _cursor.getInt(_cursorIndexOfTextVectorUploaded);
        _result.setText_vector_uploaded(_tmpText_vector_uploaded);
        final int _tmpImage_vector_supported;
        _tmpImage_vector_supported = _cursor.getInt(_cursorIndexOfImageVectorSupported);
        _result.setImage_vector_supported(_tmpImage_vector_supported);
        final int _tmpImage_vector_uploaded;
        _tmpImage_vector_uploaded = _cursor.getInt(_cursorIndexOfImageVectorUploaded);
        _result.setImage_vector_uploaded(_tmpImage_vector_uploaded);
        final int _tmpImage_ocr_vector_supported;
        _tmpImage_ocr_vector_supported = _cursor.getInt(_cursorIndexOfImageOcrVectorSupported);
        _result.setImage_ocr_vector_supported(_tmpImage_ocr_vector_supported);
        final int _tmpImage_ocr_vector_uploaded;
        _tmpImage_ocr_vector_uploaded = _cursor.getInt(_cursorIndexOfImageOcrVectorUploaded);
        _result.setImage_ocr_vector_uploaded(_tmpImage_ocr_vector_uploaded);
        final String _tmpImage_ocr_data;
        _tmpImage_ocr_data = _cursor.getString(_cursorIndexOfImageOcrData);
        _result.setImage_ocr_data(_tmpImage_ocr_data);
        final boolean _tmpIsDocumentFile;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDocumentFile);
        _tmpIsDocumentFile = _tmp != 0;
        _result.setDocumentFile(_tmpIsDocumentFile);
        final int _tmpGeo_supported;
        _tmpGeo_supported = _cursor.getInt(_cursorIndexOfGeoSupported);
        _result.setGeo_supported(_tmpGeo_supported);
        final int _tmpGeo_info_uploaded;
        _tmpGeo_info_uploaded = _cursor.getInt(_cursorIndexOfGeoInfoUploaded);
        _result.setGeo_info_uploaded(_tmpGeo_info_uploaded);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns only the id column for the path. The result is null when no row matches or when the
   * stored id is NULL. If several rows share the path, the first returned row wins, and with no
   * ORDER BY that choice is not fixed by the query.
   */
  @Override
  public Long getId(final String path) {
    final String _sql = "SELECT id FROM vector_file_mark WHERE filePath = ?";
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
      final Long _result;
      if(_cursor.moveToFirst()) {
        // Reading the column as a nullable Long needs the explicit NULL check, because getLong has
        // no way to return null.
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getLong(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same SQL and mapping as getByFilePath: the first row with an exactly equal path, or null. A
   * null path binds NULL and therefore returns null.
   */
  @Override
  public VectorFileMark get(final String path) {
    final String _sql = "SELECT * FROM vector_file_mark WHERE filePath = ?";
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
      if(_cursor.moveToFirst()) {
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
        final int _tmpText_vector_supported;
        _tmpText_vector_supported = _cursor.getInt(_cursorIndexOfTextVectorSupported);
        _result.setText_vector_supported(_tmpText_vector_supported);
        final int _tmpText_vector_uploaded;
        _tmpText_vector_uploaded = _cursor.getInt(_cursorIndexOfTextVectorUploaded);
        _result.setText_vector_uploaded(_tmpText_vector_uploaded);
        final int _tmpImage_vector_supported;
        _tmpImage_vector_supported = _cursor.getInt(_cursorIndexOfImageVectorSupported);
        _result.setImage_vector_supported(_tmpImage_vector_supported);
        final int _tmpImage_vector_uploaded;
        _tmpImage_vector_uploaded = _cursor.getInt(_cursorIndexOfImageVectorUploaded);
        _result.setImage_vector_uploaded(_tmpImage_vector_uploaded);
        final int _tmpImage_ocr_vector_supported;
        _tmpImage_ocr_vector_supported = _cursor.getInt(_cursorIndexOfImageOcrVectorSupported);
        _result.setImage_ocr_vector_supported(_tmpImage_ocr_vector_supported);
        final int _tmpImage_ocr_vector_uploaded;
        _tmpImage_ocr_vector_uploaded = _cursor.getInt(_cursorIndexOfImageOcrVectorUploaded);
        _result.setImage_ocr_vector_uploaded(_tmpImage_ocr_vector_uploaded);
        final String _tmpImage_ocr_data;
        _tmpImage_ocr_data = _cursor.getString(_cursorIndexOfImageOcrData);
        _result.setImage_ocr_data(_tmpImage_ocr_data);
        final boolean _tmpIsDocumentFile;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDocumentFile);
        _tmpIsDocumentFile = _tmp != 0;
        _result.setDocumentFile(_tmpIsDocumentFile);
        final int _tmpGeo_supported;
        _tmpGeo_supported = _cursor.getInt(_cursorIndexOfGeoSupported);
        _result.setGeo_supported(_tmpGeo_supported);
        final int _tmpGeo_info_uploaded;
        _tmpGeo_info_uploaded = _cursor.getInt(_cursorIndexOfGeoInfoUploaded);
        _result.setGeo_info_uploaded(_tmpGeo_info_uploaded);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every row whose fileId is exactly -1, in no fixed order. The -1 rows can also be
   * removed together with deleteByFileId(-1).
   */
  @Override
  public List<VectorFileMark> getNoMedia() {
    final String _sql = "SELECT * FROM vector_file_mark WHERE fileId = -1";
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
        final int _tmpText_vector_supported;
        _tmpText_vector_supported = _cursor.getInt(_cursorIndexOfTextVectorSupported);
        _item.setText_vector_supported(_tmpText_vector_supported);
        final int _tmpText_vector_uploaded;
        _tmpText_vector_uploaded = _cursor.getInt(_cursorIndexOfTextVectorUploaded);
        _item.setText_vector_uploaded(_tmpText_vector_uploaded);
        final int _tmpImage_vector_supported;
        _tmpImage_vector_supported = _cursor.getInt(_cursorIndexOfImageVectorSupported);
        _item.setImage_vector_supported(_tmpImage_vector_supported);
        final int _tmpImage_vector_uploaded;
        _tmpImage_vector_uploaded = _cursor.getInt(_cursorIndexOfImageVectorUploaded);
        _item.setImage_vector_uploaded(_tmpImage_vector_uploaded);
        final int _tmpImage_ocr_vector_supported;
        _tmpImage_ocr_vector_supported = _cursor.getInt(_cursorIndexOfImageOcrVectorSupported);
        _item.setImage_ocr_vector_supported(_tmpImage_ocr_vector_supported);
        final int _tmpImage_ocr_vector_uploaded;
        _tmpImage_ocr_vector_uploaded = _cursor.getInt(_cursorIndexOfImageOcrVectorUploaded);
        _item.setImage_ocr_vector_uploaded(_tmpImage_ocr_vector_uploaded);
        final String _tmpImage_ocr_data;
        _tmpImage_ocr_data = _cursor.getString(_cursorIndexOfImageOcrData);
        _item.setImage_ocr_data(_tmpImage_ocr_data);
        final boolean _tmpIsDocumentFile;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDocumentFile);
        _tmpIsDocumentFile = _tmp != 0;
        _item.setDocumentFile(_tmpIsDocumentFile);
        final int _tmpGeo_supported;
        _tmpGeo_supported = _cursor.getInt(_cursorIndexOfGeoSupported);
        _item.setGeo_supported(_tmpGeo_supported);
        final int _tmpGeo_info_uploaded;
        _tmpGeo_info_uploaded = _cursor.getInt(_cursorIndexOfGeoInfoUploaded);
        _item.setGeo_info_uploaded(_tmpGeo_info_uploaded);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the subset of the given paths that exist as non-document rows, built as an IN list
   * with one placeholder per path. The list must be non-null, because its size is read right away.
   */
  @Override
  public List<String> getByPaths(final ArrayList<String> paths) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT filePath FROM vector_file_mark WHERE filePath IN (");
    final int _inputSize = paths.size();
    // Appends one comma-separated placeholder per path. For example, three paths give "IN (?,?,?)"
    // and then need three bound arguments.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND isDocumentFile = 0");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the number of placeholders, so the pooled query object is acquired
    // with exactly that many slots.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Arguments are bound in list iteration order, starting at index 1. A null entry binds NULL,
    // which matches no stored path.
    for (String _item : paths) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each result element is a stored path string. A path stored on several non-document rows
      // appears once per row, and with no ORDER BY the order is not tied to the input list.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _tmpPath;
        _tmpPath = _cursor.getString(0);
        _result.add(_tmpPath);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Selects rows where both image_vector_supported and image_ocr_vector_supported are 1 and
   * image_ocr_data equals the empty string. Rows whose OCR data is NULL do not match.
   */
  @Override
  public List<VectorFileMark> getImageVectorSupportedAndNoOCRRet() {
    // DESC on fileModifiedInMills puts the most recently modified files first.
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
        final int _tmpText_vector_supported;
        _tmpText_vector_supported = _cursor.getInt(_cursorIndexOfTextVectorSupported);
        _item.setText_vector_supported(_tmpText_vector_supported);
        final int _tmpText_vector_uploaded;
        _tmpText_vector_uploaded = _cursor.getInt(_cursorIndexOfTextVectorUploaded);
        _item.setText_vector_uploaded(_tmpText_vector_uploaded);
        final int _tmpImage_vector_supported;
        _tmpImage_vector_supported = _cursor.getInt(_cursorIndexOfImageVectorSupported);
        _item.setImage_vector_supported(_tmpImage_vector_supported);
        final int _tmpImage_vector_uploaded;
        _tmpImage_vector_uploaded = _cursor.getInt(_cursorIndexOfImageVectorUploaded);
        _item.setImage_vector_uploaded(_tmpImage_vector_uploaded);
        final int _tmpImage_ocr_vector_supported;
        _tmpImage_ocr_vector_supported = _cursor.getInt(_cursorIndexOfImageOcrVectorSupported);
        _item.setImage_ocr_vector_supported(_tmpImage_ocr_vector_supported);
        final int _tmpImage_ocr_vector_uploaded;
        _tmpImage_ocr_vector_uploaded = _cursor.getInt(_cursorIndexOfImageOcrVectorUploaded);
        _item.setImage_ocr_vector_uploaded(_tmpImage_ocr_vector_uploaded);
        final String _tmpImage_ocr_data;
        _tmpImage_ocr_data = _cursor.getString(_cursorIndexOfImageOcrData);
        _item.setImage_ocr_data(_tmpImage_ocr_data);
        final boolean _tmpIsDocumentFile;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDocumentFile);
        _tmpIsDocumentFile = _tmp != 0;
        _item.setDocumentFile(_tmpIsDocumentFile);
        final int _tmpGeo_supported;
        _tmpGeo_supported = _cursor.getInt(_cursorIndexOfGeoSupported);
        _item.setGeo_supported(_tmpGeo_supported);
        final int _tmpGeo_info_uploaded;
        _tmpGeo_info_uploaded = _cursor.getInt(_cursorIndexOfGeoInfoUploaded);
        _item.setGeo_info_uploaded(_tmpGeo_info_uploaded);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The same filter and ordering as the method above, capped by a bound LIMIT. For example, limit
   * 10 returns at most the ten most recently modified matches. In SQLite a negative LIMIT means no
   * cap.
   */
  @Override
  public List<VectorFileMark> getImageVectorSupportedAndNoOCRRet(final int limit) {
    final String _sql = "SELECT * FROM vector_file_mark WHERE image_vector_supported = 1 AND image_ocr_vector_supported = 1 AND image_ocr_data = '' ORDER BY fileModifiedInMills DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int limit is bound as a long into the single placeholder.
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
        final int _tmpText_vector_supported;
        _tmpText_vector_supported = _cursor.getInt(_cursorIndexOfTextVectorSupported);
        _item.setText_vector_supported(_tmpText_vector_supported);
        final int _tmpText_vector_uploaded;
        _tmpText_vector_uploaded = _cursor.getInt(_cursorIndexOfTextVectorUploaded);
        _item.setText_vector_uploaded(_tmpText_vector_uploaded);
        final int _tmpImage_vector_supported;
        _tmpImage_vector_supported = _cursor.getInt(_cursorIndexOfImageVectorSupported);
        _item.setImage_vector_supported(_tmpImage_vector_supported);
        final int _tmpImage_vector_uploaded;
        _tmpImage_vector_uploaded = _cursor.getInt(_cursorIndexOfImageVectorUploaded);
        _item.setImage_vector_uploaded(_tmpImage_vector_uploaded);
        final int _tmpImage_ocr_vector_supported;
        _tmpImage_ocr_vector_supported = _cursor.getInt(_cursorIndexOfImageOcrVectorSupported);
        _item.setImage_ocr_vector_supported(_tmpImage_ocr_vector_supported);
        final int _tmpImage_ocr_vector_uploaded;
        _tmpImage_ocr_vector_uploaded = _cursor.getInt(_cursorIndexOfImageOcrVectorUploaded);
        _item.setImage_ocr_vector_uploaded(_tmpImage_ocr_vector_uploaded);
        final String _tmpImage_ocr_data;
        _tmpImage_ocr_data = _cursor.getString(_cursorIndexOfImageOcrData);
        _item.setImage_ocr_data(_tmpImage_ocr_data);
        final boolean _tmpIsDocumentFile;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDocumentFile);
        _tmpIsDocumentFile = _tmp != 0;
        _item.setDocumentFile(_tmpIsDocumentFile);
        final int _tmpGeo_supported;
        _tmpGeo_supported = _cursor.getInt(_cursorIndexOfGeoSupported);
        _item.setGeo_supported(_tmpGeo_supported);
        final int _tmpGeo_info_uploaded;
        _tmpGeo_info_uploaded = _cursor.getInt(_cursorIndexOfGeoInfoUploaded);
        _item.setGeo_info_uploaded(_tmpGeo_info_uploaded);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns a Flow that counts the rows matching the OCR-pending filter and emits a fresh count
   * after changes to vector_file_mark. The query object is acquired once here and shared by every
   * run of the callable.
   */
  @Override
  public Flow<Integer> getImageVectorSupportedAndNoOCRRetCountFlow() {
    final String _sql = "SELECT COUNT(*) FROM vector_file_mark WHERE image_vector_supported = 1 AND image_ocr_vector_supported = 1 AND image_ocr_data = ''";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table name array tells Room which table's invalidations should rerun the callable. The
    // false argument means the query is not run inside a transaction.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"vector_file_mark"}, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // A new cursor is opened and closed on each run. The bound statement stays acquired
        // between runs, so it is not released here.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getInt(0);
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releases the shared query object only when the callable itself is finalized, because the
        // flow may rerun the query at any time until then.
        _statement.release();
      }
    });
  }

  /**
   * Blocking counterpart of the count flow, using the same WHERE clause and returning the match
   * count once.
   */
  @Override
  public int getImageVectorSupportedAndNoOCRRetCount() {
    final String _sql = "SELECT COUNT(*) FROM vector_file_mark WHERE image_vector_supported = 1 AND image_ocr_vector_supported = 1 AND image_ocr_data = ''";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) without GROUP BY yields one row, so the first column holds the count. The 0
      // fallback covers a cursor with no row.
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

  /**
   * Returns the rows queued for image vector upload: supported is 1, uploaded is 0 and fileIndexId
   * is positive. Rows that setVectorFileIndexNone or setAllUnuploaded reset to fileIndexId 0 are
   * excluded. The order is not fixed.
   */
  @Override
  public List<VectorFileMark> getNeedUploadImageVectorFile() {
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
        final int _tmpText_vector_supported;
        _tmpText_vector_supported = _cursor.getInt(_cursorIndexOfTextVectorSupported);
        _item.setText_vector_supported(_tmpText_vector_supported);
        final int _tmpText_vector_uploaded;
        _tmpText_vector_uploaded = _cursor.getInt(_cursorIndexOfTextVectorUploaded);
        _item.setText_vector_uploaded(_tmpText_vector_uploaded);
        final int _tmpImage_vector_supported;
        _tmpImage_vector_supported = _cursor.getInt(_cursorIndexOfImageVectorSupported);
        _item.setImage_vector_supported(_tmpImage_vector_supported);
        final int _tmpImage_vector_uploaded;
        _tmpImage_vector_uploaded = _cursor.getInt(_cursorIndexOfImageVectorUploaded);
        _item.setImage_vector_uploaded(_tmpImage_vector_uploaded);
        final int _tmpImage_ocr_vector_supported;
        _tmpImage_ocr_vector_supported = _cursor.getInt(_cursorIndexOfImageOcrVectorSupported);
        _item.setImage_ocr_vector_supported(_tmpImage_ocr_vector_supported);
        final int _tmpImage_ocr_vector_uploaded;
        _tmpImage_ocr_vector_uploaded = _cursor.getInt(_cursorIndexOfImageOcrVectorUploaded);
        _item.setImage_ocr_vector_uploaded(_tmpImage_ocr_vector_uploaded);
        final String _tmpImage_ocr_data;
        _tmpImage_ocr_data = _cursor.getString(_cursorIndexOfImageOcrData);
        _item.setImage_ocr_data(_tmpImage_ocr_data);
        final boolean _tmpIsDocumentFile;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDocumentFile);
        _tmpIsDocumentFile = _tmp != 0;
        _item.setDocumentFile(_tmpIsDocumentFile);
        final int _tmpGeo_supported;
        _tmpGeo_supported = _cursor.getInt(_cursorIndexOfGeoSupported);
        _item.setGeo_supported(_tmpGeo_supported);
        final int _tmpGeo_info_uploaded;
        _tmpGeo_info_uploaded = _cursor.getInt(_cursorIndexOfGeoInfoUploaded);
        _item.setGeo_info_uploaded(_tmpGeo_info_uploaded);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Text-vector counterpart of getNeedUploadImageVectorFile, using the text_vector_supported and
   * text_vector_uploaded columns together with the same positive fileIndexId rule.
   */
  @Override
  public List<VectorFileMark> getNeedUploadTextVectorFile() {
    final String _sql = "SELECT * FROM vector_file_mark WHERE text_vector_supported = 1 AND text_vector_uploaded = 0 AND fileIndexId > 0";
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
        final int _tmpText_vector_supported;
        _tmpText_vector_supported = _cursor.getInt(_cursorIndexOfTextVectorSupported);
        _item.setText_vector_supported(_tmpText_vector_supported);
        final int _tmpText_vector_uploaded;
        _tmpText_vector_uploaded = _cursor.getInt(_cursorIndexOfTextVectorUploaded);
        _item.setText_vector_uploaded(_tmpText_vector_uploaded);
        final int _tmpImage_vector_supported;
        _tmpImage_vector_supported = _cursor.getInt(_cursorIndexOfImageVectorSupported);
        _item.setImage_vector_supported(_tmpImage_vector_supported);
        final int _tmpImage_vector_uploaded;
        _tmpImage_vector_uploaded = _cursor.getInt(_cursorIndexOfImageVectorUploaded);
        _item.setImage_vector_uploaded(_tmpImage_vector_uploaded);
        final int _tmpImage_ocr_vector_supported;
        _tmpImage_ocr_vector_supported = _cursor.getInt(_cursorIndexOfImageOcrVectorSupported);
        _item.setImage_ocr_vector_supported(_tmpImage_ocr_vector_supported);
        final int _tmpImage_ocr_vector_uploaded;
        _tmpImage_ocr_vector_uploaded = _cursor.getInt(_cursorIndexOfImageOcrVectorUploaded);
        _item.setImage_ocr_vector_uploaded(_tmpImage_ocr_vector_uploaded);
        final String _tmpImage_ocr_data;
        _tmpImage_ocr_data = _cursor.getString(_cursorIndexOfImageOcrData);
        _item.setImage_ocr_data(_tmpImage_ocr_data);
        final boolean _tmpIsDocumentFile;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDocumentFile);
        _tmpIsDocumentFile = _tmp != 0;
        _item.setDocumentFile(_tmpIsDocumentFile);
        final int _tmpGeo_supported;
        _tmpGeo_supported = _cursor.getInt(_cursorIndexOfGeoSupported);
        _item.setGeo_supported(_tmpGeo_supported);
        final int _tmpGeo_info_uploaded;
        _tmpGeo_info_uploaded = _cursor.getInt(_cursorIndexOfGeoInfoUploaded);
        _item.setGeo_info_uploaded(_tmpGeo_info_uploaded);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * OCR-vector counterpart, selecting rows with image_ocr_vector_supported 1,
   * image_ocr_vector_uploaded 0 and a positive fileIndexId. Whether image_ocr_data is filled in is
   * not checked.
   */
  @Override
  public List<VectorFileMark> getNeedUploadOCRVectorFile() {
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
        final int _tmpText_vector_supported;
        _tmpText_vector_supported = _cursor.getInt(_cursorIndexOfTextVectorSupported);
        _item.setText_vector_supported(_tmpText_vector_supported);
        final int _tmpText_vector_uploaded;
        _tmpText_vector_uploaded = _cursor.getInt(_cursorIndexOfTextVectorUploaded);
        _item.setText_vector_uploaded(_tmpText_vector_uploaded);
        final int _tmpImage_vector_supported;
        _tmpImage_vector_supported = _cursor.getInt(_cursorIndexOfImageVectorSupported);
        _item.setImage_vector_supported(_tmpImage_vector_supported);
        final int _tmpImage_vector_uploaded;
        _tmpImage_vector_uploaded = _cursor.getInt(_cursorIndexOfImageVectorUploaded);
        _item.setImage_vector_uploaded(_tmpImage_vector_uploaded);
        final int _tmpImage_ocr_vector_supported;
        _tmpImage_ocr_vector_supported = _cursor.getInt(_cursorIndexOfImageOcrVectorSupported);
        _item.setImage_ocr_vector_supported(_tmpImage_ocr_vector_supported);
        final int _tmpImage_ocr_vector_uploaded;
        _tmpImage_ocr_vector_uploaded = _cursor.getInt(_cursorIndexOfImageOcrVectorUploaded);
        _item.setImage_ocr_vector_uploaded(_tmpImage_ocr_vector_uploaded);
        final String _tmpImage_ocr_data;
        _tmpImage_ocr_data = _cursor.getString(_cursorIndexOfImageOcrData);
        _item.setImage_ocr_data(_tmpImage_ocr_data);
        final boolean _tmpIsDocumentFile;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDocumentFile);
        _tmpIsDocumentFile = _tmp != 0;
        _item.setDocumentFile(_tmpIsDocumentFile);
        final int _tmpGeo_supported;
        _tmpGeo_supported = _cursor.getInt(_cursorIndexOfGeoSupported);
        _item.setGeo_supported(_tmpGeo_supported);
        final int _tmpGeo_info_uploaded;
        _tmpGeo_info_uploaded = _cursor.getInt(_cursorIndexOfGeoInfoUploaded);
        _item.setGeo_info_uploaded(_tmpGeo_info_uploaded);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the total row count, or 0 if the cursor has no row.
   */
  @Override
  public int getCount() {
    final String _sql = "SELECT COUNT(*) FROM vector_file_mark";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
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

  /**
   * Returns the first row with the given fileId, or null. fileId is not the key, so for a shared
   * value such as -1 the other matching rows are ignored, and with no ORDER BY which row comes
   * first is not fixed.
   */
  @Override
  public VectorFileMark getByFileId(final long fileId) {
    final String _sql = "SELECT * FROM vector_file_mark WHERE fileId = ?";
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
      if(_cursor.moveToFirst()) {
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
        final int _tmpText_vector_supported;
        _tmpText_vector_supported = _cursor.getInt(_cursorIndexOfTextVectorSupported);
        _result.setText_vector_supported(_tmpText_vector_supported);
        final int _tmpText_vector_uploaded;
        _tmpText_vector_uploaded = _cursor.getInt(_cursorIndexOfTextVectorUploaded);
        _result.setText_vector_uploaded(_tmpText_vector_uploaded);
        final int _tmpImage_vector_supported;
        _tmpImage_vector_supported = _cursor.getInt(_cursorIndexOfImageVectorSupported);
        _result.setImage_vector_supported(_tmpImage_vector_supported);
        final int _tmpImage_vector_uploaded;
        _tmpImage_vector_uploaded = _cursor.getInt(_cursorIndexOfImageVectorUploaded);
        _result.setImage_vector_uploaded(_tmpImage_vector_uploaded);
        final int _tmpImage_ocr_vector_supported;
        _tmpImage_ocr_vector_supported = _cursor.getInt(_cursorIndexOfImageOcrVectorSupported);
        _result.setImage_ocr_vector_supported(_tmpImage_ocr_vector_supported);
        final int _tmpImage_ocr_vector_uploaded;
        _tmpImage_ocr_vector_uploaded = _cursor.getInt(_cursorIndexOfImageOcrVectorUploaded);
        _result.setImage_ocr_vector_uploaded(_tmpImage_ocr_vector_uploaded);
        final String _tmpImage_ocr_data;
        _tmpImage_ocr_data = _cursor.getString(_cursorIndexOfImageOcrData);
        _result.setImage_ocr_data(_tmpImage_ocr_data);
        final boolean _tmpIsDocumentFile;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDocumentFile);
        _tmpIsDocumentFile = _tmp != 0;
        _result.setDocumentFile(_tmpIsDocumentFile);
        final int _tmpGeo_supported;
        _tmpGeo_supported = _cursor.getInt(_cursorIndexOfGeoSupported);
        _result.setGeo_supported(_tmpGeo_supported);
        final int _tmpGeo_info_uploaded;
        _tmpGeo_info_uploaded = _cursor.getInt(_cursorIndexOfGeoInfoUploaded);
        _result.setGeo_info_uploaded(_tmpGeo_info_uploaded);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the first row with the given fileIndexId, or null. Both setVectorFileIndexNone and
   * setAllUnuploaded write 0 here, so getByFileIndexId(0) can match many rows and returns just
   * one.
   */
  @Override
  public VectorFileMark getByFileIndexId(final long fileIndexId) {
    final String _sql = "SELECT * FROM vector_file_mark WHERE fileIndexId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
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
      if(_cursor.moveToFirst()) {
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
        final int _tmpText_vector_supported;
        _tmpText_vector_supported = _cursor.getInt(_cursorIndexOfTextVectorSupported);
        _result.setText_vector_supported(_tmpText_vector_supported);
        final int _tmpText_vector_uploaded;
        _tmpText_vector_uploaded = _cursor.getInt(_cursorIndexOfTextVectorUploaded);
        _result.setText_vector_uploaded(_tmpText_vector_uploaded);
        final int _tmpImage_vector_supported;
        _tmpImage_vector_supported = _cursor.getInt(_cursorIndexOfImageVectorSupported);
        _result.setImage_vector_supported(_tmpImage_vector_supported);
        final int _tmpImage_vector_uploaded;
        _tmpImage_vector_uploaded = _cursor.getInt(_cursorIndexOfImageVectorUploaded);
        _result.setImage_vector_uploaded(_tmpImage_vector_uploaded);
        final int _tmpImage_ocr_vector_supported;
        _tmpImage_ocr_vector_supported = _cursor.getInt(_cursorIndexOfImageOcrVectorSupported);
        _result.setImage_ocr_vector_supported(_tmpImage_ocr_vector_supported);
        final int _tmpImage_ocr_vector_uploaded;
        _tmpImage_ocr_vector_uploaded = _cursor.getInt(_cursorIndexOfImageOcrVectorUploaded);
        _result.setImage_ocr_vector_uploaded(_tmpImage_ocr_vector_uploaded);
        final String _tmpImage_ocr_data;
        _tmpImage_ocr_data = _cursor.getString(_cursorIndexOfImageOcrData);
        _result.setImage_ocr_data(_tmpImage_ocr_data);
        final boolean _tmpIsDocumentFile;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDocumentFile);
        _tmpIsDocumentFile = _tmp != 0;
        _result.setDocumentFile(_tmpIsDocumentFile);
        final int _tmpGeo_supported;
        _tmpGeo_supported = _cursor.getInt(_cursorIndexOfGeoSupported);
        _result.setGeo_supported(_tmpGeo_supported);
        final int _tmpGeo_info_uploaded;
        _tmpGeo_info_uploaded = _cursor.getInt(_cursorIndexOfGeoInfoUploaded);
        _result.setGeo_info_uploaded(_tmpGeo_info_uploaded);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the first row whose path equals filePath exactly, or null. This has the same SQL and
   * mapping as get(String), so the two are interchangeable.
   */
  @Override
  public VectorFileMark getByFilePath(final String filePath) {
    final String _sql = "SELECT * FROM vector_file_mark WHERE filePath = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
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
      if(_cursor.moveToFirst()) {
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
        final int _tmpText_vector_supported;
        _tmpText_vector_supported = _cursor.getInt(_cursorIndexOfTextVectorSupported);
        _result.setText_vector_supported(_tmpText_vector_supported);
        final int _tmpText_vector_uploaded;
        _tmpText_vector_uploaded = _cursor.getInt(_cursorIndexOfTextVectorUploaded);
        _result.setText_vector_uploaded(_tmpText_vector_uploaded);
        final int _tmpImage_vector_supported;
        _tmpImage_vector_supported = _cursor.getInt(_cursorIndexOfImageVectorSupported);
        _result.setImage_vector_supported(_tmpImage_vector_supported);
        final int _tmpImage_vector_uploaded;
        _tmpImage_vector_uploaded = _cursor.getInt(_cursorIndexOfImageVectorUploaded);
        _result.setImage_vector_uploaded(_tmpImage_vector_uploaded);
        final int _tmpImage_ocr_vector_supported;
        _tmpImage_ocr_vector_supported = _cursor.getInt(_cursorIndexOfImageOcrVectorSupported);
        _result.setImage_ocr_vector_supported(_tmpImage_ocr_vector_supported);
        final int _tmpImage_ocr_vector_uploaded;
        _tmpImage_ocr_vector_uploaded = _cursor.getInt(_cursorIndexOfImageOcrVectorUploaded);
        _result.setImage_ocr_vector_uploaded(_tmpImage_ocr_vector_uploaded);
        final String _tmpImage_ocr_data;
        _tmpImage_ocr_data = _cursor.getString(_cursorIndexOfImageOcrData);
        _result.setImage_ocr_data(_tmpImage_ocr_data);
        final boolean _tmpIsDocumentFile;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDocumentFile);
        _tmpIsDocumentFile = _tmp != 0;
        _result.setDocumentFile(_tmpIsDocumentFile);
        final int _tmpGeo_supported;
        _tmpGeo_supported = _cursor.getInt(_cursorIndexOfGeoSupported);
        _result.setGeo_supported(_tmpGeo_supported);
        final int _tmpGeo_info_uploaded;
        _tmpGeo_info_uploaded = _cursor.getInt(_cursorIndexOfGeoInfoUploaded);
        _result.setGeo_info_uploaded(_tmpGeo_info_uploaded);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Sets image_vector_supported to 1 on the non-document rows whose path is in the list. Paths
   * with no row, and rows flagged as document files, are left unchanged. The rows change in one
   * transaction.
   */
  @Override
  public void markImageVectorSupported(final List<String> pathList) {
    __db.assertNotSuspendingTransaction();
    // The SQL text depends on the list size, so it cannot live in a shared fixed-text statement
    // and is built on every call.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("UPDATE vector_file_mark SET image_vector_supported = 1 WHERE filePath IN (");
    final int _inputSize = pathList.size();
    // For example, a list of two paths yields "IN (?,?)" followed by the isDocumentFile condition.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND isDocumentFile = 0");
    final String _sql = _stringBuilder.toString();
    // The statement is compiled directly from the database for this one call, because its
    // placeholder count can differ between calls.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // Paths are bound in list order starting at index 1. A null entry binds NULL and matches no
    // row.
    for (String _item : pathList) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // The update runs after all paths are bound. An exception before the success flag leaves every
    // row unchanged.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
