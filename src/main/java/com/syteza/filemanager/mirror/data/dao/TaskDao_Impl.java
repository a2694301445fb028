/*
 * Stores and loads Task rows for one Room database, mostly in the SQLite table task, with two
 * deletes aimed at task_info. Writes go through the insert, delete and update adapters or through
 * shared prepared DELETE statements; each binds its arguments, runs in a transaction and hands
 * shared statements back in a finally block. Reads take a pooled query, walk a cursor and copy all
 * 28 columns into new Task objects through setters, then close the cursor and release the query.
 * Most statements are scoped to one userId, and clearOutDateOngoingTaskInfos must run before
 * cleanOutdateOngoingTasks to find its rows.
 */
package com.syteza.filemanager.mirror.data.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.syteza.filemanager.mirror.data.entities.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one RoomDatabase and one statement holder per fixed write, all built once in the
 * constructor and reused across calls. Reads and deleteByIds build their SQL on each call instead,
 * because their arguments or SQL text vary. Nothing else is kept between calls, so every method
 * depends only on its arguments and the current table contents.
 */
public final class TaskDao_Impl implements TaskDao {
  /**
   * The database every method works on: writes open their transactions on it, reads run their
   * cursors against it, and every statement holder below is bound to it.
   */
  private final RoomDatabase __db;

  /**
   * Writes the full 28-column row for both insert overloads and insertAll. Because its SQL is
   * INSERT OR REPLACE, a row that clashes with an existing one on a key is replaced rather than
   * making the insert throw.
   */
  private final EntityInsertionAdapter<Task> __insertionAdapterOfTask;

  /**
   * Deletes by primary key alone. delete(Task) and delete(List) bind only getId(), so the userId
   * and every other field of the passed Task have no effect on which row goes.
   */
  private final EntityDeletionOrUpdateAdapter<Task> __deletionAdapterOfTask;

  /**
   * Rewrites every column of the row whose id matches the object's id; used by both update
   * overloads. An object whose id has no stored row changes nothing, because the WHERE clause then
   * matches no row and no error is raised.
   */
  private final EntityDeletionOrUpdateAdapter<Task> __updateAdapterOfTask;

  /**
   * Reused by every call of removeDirtyTasks. Its three placeholders are filled per call in SQL
   * order, which differs from that method's parameter order, so any change to the SQL must be
   * mirrored in the bind sequence there.
   */
  private final SharedSQLiteStatement __preparedStmtOfRemoveDirtyTasks;

  /**
   * Reused by removeRunningTask; two placeholders, taskType then userId, filled fresh on each call
   * before the delete runs.
   */
  private final SharedSQLiteStatement __preparedStmtOfRemoveRunningTask;

  /**
   * Reused by removeCompleteTask; same two placeholders and order as the running-task delete, with
   * the status test inverted.
   */
  private final SharedSQLiteStatement __preparedStmtOfRemoveCompleteTask;

  /**
   * Reused by removeSuccessTask; binds taskType then userId like the two holders above it.
   */
  private final SharedSQLiteStatement __preparedStmtOfRemoveSuccessTask;

  /**
   * Reused by cleanOutdateOngoingTasks; its placeholder order is userId then a time value, the
   * reverse of that method's parameter order.
   */
  private final SharedSQLiteStatement __preparedStmtOfCleanOutdateOngoingTasks;

  /**
   * Reused by clearOutDateOngoingTaskInfos. Although held by this task DAO, its DELETE targets
   * task_info and only reads task through a subquery.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearOutDateOngoingTaskInfos;

  /**
   * Reused by removeOverCountFinishedTask; its SQL has a single numbered parameter that is
   * referenced twice.
   */
  private final SharedSQLiteStatement __preparedStmtOfRemoveOverCountFinishedTask;

  /**
   * Reused by deleteById; binds id then userId, so both must match for a row to go.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  /**
   * Reused by deleteByTaskId; binds the remoteTaskId string, or NULL, then userId.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByTaskId;

  /**
   * Reused by deleteAll, the only shared delete here whose affected-row count is passed back to
   * the caller.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Builds every write holder against the same database. Each holder supplies its SQL through
   * createQuery and is compiled by Room when a method first acquires it, so constructing this
   * object runs no SQL and cannot fail on a schema mismatch.
   */
  public TaskDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Maps a Task to the 28 positions of the INSERT. The position order in bind must match the
    // column list in createQuery exactly, so adding or moving a column means changing both in step
    // or values land in the wrong columns.
    this.__insertionAdapterOfTask = new EntityInsertionAdapter<Task>(__db) {
      @Override
      public String createQuery() {
        // Position 1 is id through position 28 fileIndexId, in the same order bind uses. nullif(?,
        // 0) turns a bound id of 0 into NULL, so a Task whose id is 0 gets a key chosen by SQLite
        // when id is the integer primary key, while any other id is written as given and, through
        // OR REPLACE, overwrites the row already holding that id.
        return "INSERT OR REPLACE INTO `task` (`id`,`fileId`,`remoteTaskId`,`taskType`,`userId`,`extra`,`status`,`result`,`errMsg`,`createTime`,`updateTime`,`endTime`,`sid`,`did`,`didDes`,`filePath`,`fileName`,`thumbnail`,`totalSize`,`totalPartCount`,`dlDevice`,`currentSize`,`writeSize`,`fraction`,`averageSpeed`,`invisibleTask`,`fileModifiedTime`,`fileIndexId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Task value) {
        // The id is bound as a plain long even when it is 0; the nullif in the SQL, not this code,
        // decides that 0 becomes NULL.
        stmt.bindLong(1, value.getId());
        // Each nullable String column gets bindNull when its getter returns null, because the
        // Android binder rejects a null String passed to bindString; the same check repeats for
        // every text column below.
        if (value.getFileId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFileId());
        }
        if (value.getRemoteTaskId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRemoteTaskId());
        }
        // Primitive getters cannot yield null, so int and long columns such as taskType and userId
        // are bound directly with no null check.
        stmt.bindLong(4, value.getTaskType());
        stmt.bindLong(5, value.getUserId());
        if (value.getExtra() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getExtra());
        }
        // status and result are stored as given; the delete and select filters elsewhere in this
        // class compare them against fixed values, so writing other values changes which of those
        // filters a row falls into.
        stmt.bindLong(7, value.getStatus());
        stmt.bindLong(8, value.getResult());
        if (value.getErrMsg() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getErrMsg());
        }
        // The three time columns are bound as raw longs; the age tests in removeDirtyTasks and
        // cleanOutdateOngoingTasks subtract createTime from a caller-supplied value, so createTime
        // must use the same unit as that value.
        stmt.bindLong(10, value.getCreateTime());
        stmt.bindLong(11, value.getUpdateTime());
        stmt.bindLong(12, value.getEndTime());
        if (value.getSid() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getSid());
        }
        if (value.getDid() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getDid());
        }
        if (value.getDidDes() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getDidDes());
        }
        if (value.getFilePath() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getFilePath());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getFileName());
        }
        if (value.getThumbnail() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getThumbnail());
        }
        // totalSize and totalPartCount are bound without checks; a negative or zero value is
        // stored as is.
        stmt.bindLong(19, value.getTotalSize());
        stmt.bindLong(20, value.getTotalPartCount());
        if (value.getDlDevice() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getDlDevice());
        }
        stmt.bindLong(22, value.getCurrentSize());
        stmt.bindLong(23, value.getWriteSize());
        // fraction and averageSpeed are written through bindDouble as SQLite REAL values. A float
        // such as 0.1f is widened to the double 0.10000000149011612 on the way in and reads back
        // as 0.1f through getFloat, so the round trip keeps the float value.
        stmt.bindDouble(24, value.getFraction());
        stmt.bindDouble(25, value.getAverageSpeed());
        final int _tmp;
        // SQLite has no boolean type, so invisibleTask is stored as 1 for true and 0 for false;
        // the queries filter on exactly these two values with invisibleTask = 0 or invisibleTask =
        // 1.
        _tmp = value.getInvisibleTask() ? 1 : 0;
        stmt.bindLong(26, _tmp);
        stmt.bindLong(27, value.getFileModifiedTime());
        // fileIndexId fills position 28, the last placeholder of the INSERT; a 29th bind here
        // would not match the SQL.
        if (value.getFileIndexId() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getFileIndexId());
        }
      }
    };
    // Deletes a Task by id; used through handle for one object and handleMultiple for a list.
    this.__deletionAdapterOfTask = new EntityDeletionOrUpdateAdapter<Task>(__db) {
      @Override
      public String createQuery() {
        // One placeholder only, so a Task carrying just a correct id deletes the same row as a
        // fully loaded one, and a Task with an unused id deletes nothing.
        return "DELETE FROM `task` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Task value) {
        // The only value read from the Task; the remaining getters are never called for a delete.
        stmt.bindLong(1, value.getId());
      }
    };
    // Maps a Task onto the UPDATE, reusing the same 28-position layout as the insert plus one
    // extra position for the WHERE clause.
    this.__updateAdapterOfTask = new EntityDeletionOrUpdateAdapter<Task>(__db) {
      @Override
      public String createQuery() {
        // Sets all 28 columns, id included, and picks the row by the 29th placeholder. Both id
        // positions take the same getId() value, so this statement cannot move a row to a new id.
        // OR REPLACE means that when the new values clash with a different row on a unique
        // constraint, that other row is removed so the update still completes.
        return "UPDATE OR REPLACE `task` SET `id` = ?,`fileId` = ?,`remoteTaskId` = ?,`taskType` = ?,`userId` = ?,`extra` = ?,`status` = ?,`result` = ?,`errMsg` = ?,`createTime` = ?,`updateTime` = ?,`endTime` = ?,`sid` = ?,`did` = ?,`didDes` = ?,`filePath` = ?,`fileName` = ?,`thumbnail` = ?,`totalSize` = ?,`totalPartCount` = ?,`dlDevice` = ?,`currentSize` = ?,`writeSize` = ?,`fraction` = ?,`averageSpeed` = ?,`invisibleTask` = ?,`fileModifiedTime` = ?,`fileIndexId` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Task value) {
        // Position 1 sets the id column to the value it already has, keeping the column list
        // identical to the insert's.
        stmt.bindLong(1, value.getId());
        if (value.getFileId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFileId());
        }
        if (value.getRemoteTaskId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRemoteTaskId());
        }
        stmt.bindLong(4, value.getTaskType());
        stmt.bindLong(5, value.getUserId());
        if (value.getExtra() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getExtra());
        }
        stmt.bindLong(7, value.getStatus());
        stmt.bindLong(8, value.getResult());
        if (value.getErrMsg() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getErrMsg());
        }
        stmt.bindLong(10, value.getCreateTime());
        stmt.bindLong(11, value.getUpdateTime());
        stmt.bindLong(12, value.getEndTime());
        if (value.getSid() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getSid());
        }
        if (value.getDid() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getDid());
        }
        if (value.getDidDes() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getDidDes());
        }
        if (value.getFilePath() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getFilePath());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getFileName());
        }
        if (value.getThumbnail() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getThumbnail());
        }
        stmt.bindLong(19, value.getTotalSize());
        stmt.bindLong(20, value.getTotalPartCount());
        if (value.getDlDevice() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getDlDevice());
        }
        stmt.bindLong(22, value.getCurrentSize());
        stmt.bindLong(23, value.getWriteSize());
        stmt.bindDouble(24, value.getFraction());
        stmt.bindDouble(25, value.getAverageSpeed());
        final int _tmp;
        _tmp = value.getInvisibleTask() ? 1 : 0;
        stmt.bindLong(26, _tmp);
        stmt.bindLong(27, value.getFileModifiedTime());
        if (value.getFileIndexId() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getFileIndexId());
        }
        // Placeholder 29 feeds WHERE id = ?; it must equal position 1, which is why getId() is
        // read a second time rather than some other key.
        stmt.bindLong(29, value.getId());
      }
    };
    // Holder for the timed cleanup delete used by removeDirtyTasks.
    this.__preparedStmtOfRemoveDirtyTasks = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholders are currentTime, taskType and userId in that order. A row goes only if
        // status and result are both -1, updateTime equals 0, sid passes the != test and its age
        // exceeds 30000 in createTime's unit. Example: currentTime 100000 and createTime 60000
        // give 40000, above 30000, so the row is deleted; createTime 80000 gives 20000 and it
        // stays. A NULL sid makes the != test NULL, so such rows are never deleted here.
        final String _query = "DELETE FROM task WHERE status = -1 AND result = -1 AND (? - createTime) > 30000 AND updateTime = 0 AND sid != \"\" AND taskType = ? AND userId = ?";
        return _query;
      }
    };
    // Holder for removeRunningTask's delete.
    this.__preparedStmtOfRemoveRunningTask = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes every row of the type and user with invisibleTask 0 whose status is not 2. There
        // is no fraction test, unlike getRunningTasks, so rows with fraction exactly 1 and a
        // status other than 2 are deleted here even though that query would not list them.
        final String _query = "DELETE FROM task WHERE status != 2 AND taskType = ? AND userId = ? AND invisibleTask = 0";
        return _query;
      }
    };
    // Holder for removeCompleteTask's delete.
    this.__preparedStmtOfRemoveCompleteTask = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The status test is the opposite of the running-task delete's, so for the same type, user
        // and invisibleTask 0 the two deletes together cover every row whose status is not NULL.
        final String _query = "DELETE FROM task WHERE status = 2 AND taskType = ? AND userId = ? AND invisibleTask = 0";
        return _query;
      }
    };
    // Holder for removeSuccessTask's delete.
    this.__preparedStmtOfRemoveSuccessTask = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Narrower than the complete-task delete: status 2 rows stay unless result is 0, so rows
        // with any other result remain and getFailedTasks can still return them afterwards. SQLite
        // treats == the same as =.
        final String _query = "DELETE FROM task WHERE status = 2 AND result == 0  AND taskType = ? AND userId = ? AND invisibleTask = 0";
        return _query;
      }
    };
    // Holder for cleanOutdateOngoingTasks' delete.
    this.__preparedStmtOfCleanOutdateOngoingTasks = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholders are userId then the caller's time value, which is subtracted from each
        // row's createTime, so it acts as the current time despite the parameter name.
        // 24*60*60*1000 is one day if createTime is in milliseconds. Example: argument 200000000
        // and createTime 100000000 differ by 100000000, at least 86400000, so a row with fraction
        // below 1 and status not 2 goes; createTime 150000000 stays. No taskType or invisibleTask
        // test applies, so all types and both visibility values count.
        final String _query = "DELETE FROM task WHERE userId = ? AND fraction < 1 AND status != 2 AND (? - createTime >= 24*60*60*1000)";
        return _query;
      }
    };
    // Holder for clearOutDateOngoingTaskInfos' delete on task_info.
    this.__preparedStmtOfClearOutDateOngoingTaskInfos = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The subquery uses exactly the filter of cleanOutdateOngoingTasks and reads task at run
        // time, so this must run first with the same arguments; run afterwards, those task rows
        // are gone and their task_info rows stay. A task row with NULL remoteTaskId contributes
        // nothing, since NULL never matches IN.
        final String _query = "DELETE FROM task_info WHERE remoteTaskId IN (SELECT remoteTaskId FROM task WHERE userId = ? AND fraction < 1 AND status != 2 AND (? - createTime >= 24*60*60*1000))";
        return _query;
      }
    };
    // Shares its selection with getOverCountFinishedTaskId, so that query lists the remoteTaskId
    // of exactly the rows this delete would remove if nothing changes between the calls. When
    // several rows share the createTime at the 500th place, the query does not fix which of them
    // are kept.
    this.__preparedStmtOfRemoveOverCountFinishedTask = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The inner select keeps the 500 most recently created finished visible tasks of the user.
        // Every other such row of the user is deleted. Example: with 620 such rows, the 120 oldest
        // go. The outer condition repeats the user and visibility filters, binding the same ?1, so
        // other accounts and hidden tasks are left alone.
        final String _query = "DELETE FROM task WHERE userId = ?1 AND status = 2 AND invisibleTask = 0 AND id NOT IN (SELECT id FROM task WHERE userId = ?1 AND status = 2 AND invisibleTask = 0 ORDER BY createTime DESC LIMIT 500)";
        return _query;
      }
    };
    // Holder for deleteById.
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Unlike delete(Task), this requires the user to match too, so an id that belongs to
        // another user removes nothing.
        final String _query = "DELETE FROM task WHERE id = ? AND userId = ?";
        return _query;
      }
    };
    // Holder for deleteByTaskId.
    this.__preparedStmtOfDeleteByTaskId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Every row of the user with that remoteTaskId is removed, not just one, when several rows
        // share it.
        final String _query = "DELETE FROM task WHERE remoteTaskId = ? AND userId = ?";
        return _query;
      }
    };
    // Holder for deleteAll.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only rows of the given user go; rows of other users and anything in task_info are left
        // in place.
        final String _query = "DELETE FROM task WHERE userId = ?";
        return _query;
      }
    };
  }

  /**
   * Wraps a single insert in its own transaction. If the caller already holds a transaction on
   * this database, this one nests inside it and its write is kept only if the outer transaction
   * also succeeds.
   */
  @Override
  public void insert(final Task obj) {
    // Fails fast when called from inside a suspending Room transaction, where this blocking style
    // of access is not allowed; the same check opens every method here.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTask.insert(obj);
      // Marking success before endTransaction is what makes the write commit; if the insert
      // throws, this line is skipped and endTransaction rolls the write back.
      __db.setTransactionSuccessful();
    } finally {
      // Runs on every path, so the transaction is closed whether the insert succeeded or threw;
      // without it the database would stay inside an open transaction.
      __db.endTransaction();
    }
  }

  /**
   * All rows go in one transaction: if any row throws, none of the list is kept. An empty list
   * runs no INSERT and commits an empty transaction.
   */
  @Override
  public void insert(final List<? extends Task> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTask.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Same as the list overload but for a varargs array; calling it with no arguments simply opens
   * and commits an empty transaction.
   */
  @Override
  public void insertAll(final Task... tasks) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTask.insert(tasks);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes by id only; a Task whose id has no row is a no-op rather than an error, and the number
   * of removed rows is not reported.
   */
  @Override
  public void delete(final Task obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfTask.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * One transaction for the whole list, with the id-only DELETE run once per element; a failure on
   * any element undoes the deletes of the earlier ones.
   */
  @Override
  public void delete(final List<? extends Task> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfTask.handleMultiple(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Whatever obj holds in each of its fields replaces the stored value, so an object with only
   * some fields filled also writes the others as they stand in obj; load the full row first when
   * only some fields should change.
   */
  @Override
  public void update(final Task obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfTask.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Updates every element inside one transaction; elements whose id has no row are skipped
   * silently and a failure rolls back the whole batch.
   */
  @Override
  public void update(final List<? extends Task> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfTask.handleMultiple(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Binds in SQL order, currentTime first, rather than parameter order, then deletes inside a
   * transaction. The row count from executeUpdateDelete is discarded, so callers cannot tell
   * whether anything was removed.
   */
  @Override
  public void removeDirtyTasks(final int taskType, final long currentTime, final long userId) {
    __db.assertNotSuspendingTransaction();
    // Takes the shared compiled statement; every placeholder is bound again below on each call, so
    // no value carries over from an earlier use.
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveDirtyTasks.acquire();
    int _argIndex = 1;
    // Position 1 is the time that createTime is subtracted from, so swapping it with taskType
    // would compare ages against the type value.
    _stmt.bindLong(_argIndex, currentTime);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, taskType);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, userId);
    // Binding happens before the transaction opens; only the execution of the delete runs inside
    // it.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released inside finally after endTransaction, so the shared statement is handed back even
      // if the delete throws; otherwise the holder would stay marked in use and later calls would
      // compile a fresh statement each time.
      __preparedStmtOfRemoveDirtyTasks.release(_stmt);
    }
  }

  /**
   * Binds taskType then userId, matching the placeholder order, and deletes inside a transaction;
   * the number of removed rows is not returned.
   */
  @Override
  public void removeRunningTask(final int taskType, final long userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveRunningTask.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, taskType);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, userId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveRunningTask.release(_stmt);
    }
  }

  /**
   * Same flow as removeRunningTask with the status-2 delete; calling both for the same type and
   * user empties all rows of that type and user with invisibleTask 0 and a non-NULL status.
   */
  @Override
  public void removeCompleteTask(final int taskType, final long userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveCompleteTask.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, taskType);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, userId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveCompleteTask.release(_stmt);
    }
  }

  /**
   * Same flow as removeCompleteTask but leaves status 2 rows whose result is not 0.
   */
  @Override
  public void removeSuccessTask(final int taskType, final long userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveSuccessTask.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, taskType);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, userId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveSuccessTask.release(_stmt);
    }
  }

  /**
   * The signature is (createTime, userId) but the SQL wants userId first, so the binds are swapped
   * relative to the parameters; createTime here should be the current time, not a row's creation
   * time.
   */
  @Override
  public void cleanOutdateOngoingTasks(final long createTime, final long userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfCleanOutdateOngoingTasks.acquire();
    int _argIndex = 1;
    // Position 1 is userId and position 2 the time value, the reverse of the parameter list.
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, createTime);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfCleanOutdateOngoingTasks.release(_stmt);
    }
  }

  /**
   * Binds in the same order as cleanOutdateOngoingTasks, so passing the same two values to both
   * selects the same task rows. The transaction here covers only this delete; to make both deletes
   * atomic, a caller needs its own outer transaction around the pair.
   */
  @Override
  public void clearOutDateOngoingTaskInfos(final long createTime, final long userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearOutDateOngoingTaskInfos.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, createTime);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearOutDateOngoingTaskInfos.release(_stmt);
    }
  }

  /**
   * One bind fills both uses of ?1. Call getOverCountFinishedTaskId before this to collect the
   * remoteTaskIds of the rows it will delete, since afterwards those rows are gone.
   */
  @Override
  public void removeOverCountFinishedTask(final long userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveOverCountFinishedTask.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, userId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveOverCountFinishedTask.release(_stmt);
    }
  }

  /**
   * Both values are bound as longs and the whole delete runs in one transaction; nothing is
   * reported back, so a call whose id and user do not match any row looks the same as a successful
   * one.
   */
  @Override
  public void deleteById(final long id, final long userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, userId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  /**
   * A null remoteTaskId binds NULL; remoteTaskId = NULL is never true in SQL, so the call then
   * deletes nothing rather than rows whose remoteTaskId is NULL.
   */
  @Override
  public void deleteByTaskId(final String remoteTaskId, final long userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByTaskId.acquire();
    int _argIndex = 1;
    if (remoteTaskId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, remoteTaskId);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, userId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByTaskId.release(_stmt);
    }
  }

  /**
   * The only shared delete that reports back: it returns how many rows executeUpdateDelete
   * removed, for example 0 when the user has no rows.
   */
  @Override
  public int deleteAll(final long userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, userId);
    __db.beginTransaction();
    try {
      // The count is captured inside try before commit; finally still ends the transaction and
      // releases the statement after the return value is fixed.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Looks up one row by id and user and returns null when none matches, including when the id
   * exists under another user. The id parameter is an int, so rows whose id lies outside the int
   * range cannot be fetched through this method.
   */
  @Override
  public Task get(final int id, final long userId) {
    final String _sql = "SELECT * FROM task WHERE id = ? AND userId = ?";
    // Takes a pooled query sized for two arguments; it must be released after use, which the
    // finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    // Reads assert like the writes but run without an explicit transaction, so the cursor sees the
    // table as it stands when the query runs.
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not copied into memory first, and null means no cancellation
    // signal; rows are read straight from this cursor.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before any row is read; getColumnIndexOrThrow
      // throws if the result has no column of that name, so a renamed column fails here rather
      // than silently reading the wrong value.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfRemoteTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteTaskId");
      final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "taskType");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfResult = CursorUtil.getColumnIndexOrThrow(_cursor, "result");
      final int _cursorIndexOfErrMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "errMsg");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
      final int _cursorIndexOfSid = CursorUtil.getColumnIndexOrThrow(_cursor, "sid");
      final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
      final int _cursorIndexOfDidDes = CursorUtil.getColumnIndexOrThrow(_cursor, "didDes");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSize");
      final int _cursorIndexOfTotalPartCount = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPartCount");
      final int _cursorIndexOfDlDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "dlDevice");
      final int _cursorIndexOfCurrentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "currentSize");
      final int _cursorIndexOfWriteSize = CursorUtil.getColumnIndexOrThrow(_cursor, "writeSize");
      final int _cursorIndexOfFraction = CursorUtil.getColumnIndexOrThrow(_cursor, "fraction");
      final int _cursorIndexOfAverageSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "averageSpeed");
      final int _cursorIndexOfInvisibleTask = CursorUtil.getColumnIndexOrThrow(_cursor, "invisibleTask");
      final int _cursorIndexOfFileModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fileModifiedTime");
      final int _cursorIndexOfFileIndexId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIndexId");
      final Task _result;
      // Only the first row is read; any further matches are ignored.
      if(_cursor.moveToFirst()) {
        _result = new Task();
        final long _tmpId;
        // A NULL in a numeric column reads back as 0 through getLong and getInt, while text
        // columns yield null through getString, so numeric Task fields never come back null.
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpFileId;
        _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
        _result.setFileId(_tmpFileId);
        final String _tmpRemoteTaskId;
        _tmpRemoteTaskId = _cursor.getString(_cursorIndexOfRemoteTaskId);
        _result.setRemoteTaskId(_tmpRemoteTaskId);
        final int _tmpTaskType;
        _tmpTaskType = _cursor.getInt(_cursorIndexOfTaskType);
        _result.setTaskType(_tmpTaskType);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _result.setUserId(_tmpUserId);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        _result.setExtra(_tmpExtra);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _result.setStatus(_tmpStatus);
        final int _tmpResult;
        _tmpResult = _cursor.getInt(_cursorIndexOfResult);
        _result.setResult(_tmpResult);
        final String _tmpErrMsg;
        _tmpErrMsg = _cursor.getString(_cursorIndexOfErrMsg);
        _result.setErrMsg(_tmpErrMsg);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _result.setCreateTime(_tmpCreateTime);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _result.setUpdateTime(_tmpUpdateTime);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        _result.setEndTime(_tmpEndTime);
        final String _tmpSid;
        _tmpSid = _cursor.getString(_cursorIndexOfSid);
        _result.setSid(_tmpSid);
        final String _tmpDid;
        _tmpDid = _cursor.getString(_cursorIndexOfDid);
        _result.setDid(_tmpDid);
        final String _tmpDidDes;
        _tmpDidDes = _cursor.getString(_cursorIndexOfDidDes);
        _result.setDidDes(_tmpDidDes);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _result.setFilePath(_tmpFilePath);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _result.setFileName(_tmpFileName);
        final String _tmpThumbnail;
        _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        _result.setThumbnail(_tmpThumbnail);
        final long _tmpTotalSize;
        _tmpTotalSize = _cursor.getLong(_cursorIndexOfTotalSize);
        _result.setTotalSize(_tmpTotalSize);
        final int _tmpTotalPartCount;
        _tmpTotalPartCount = _cursor.getInt(_cursorIndexOfTotalPartCount);
        _result.setTotalPartCount(_tmpTotalPartCount);
        final String _tmpDlDevice;
        _tmpDlDevice = _cursor.getString(_cursorIndexOfDlDevice);
        _result.setDlDevice(_tmpDlDevice);
        final long _tmpCurrentSize;
        _tmpCurrentSize = _cursor.getLong(_cursorIndexOfCurrentSize);
        _result.setCurrentSize(_tmpCurrentSize);
        final long _tmpWriteSize;
        _tmpWriteSize = _cursor.getLong(_cursorIndexOfWriteSize);
        _result.setWriteSize(_tmpWriteSize);
        final float _tmpFraction;
        // fraction was written through bindDouble and is read through getFloat, so it comes back
        // at float precision; the fraction filters in the queries compare the stored double.
        _tmpFraction = _cursor.getFloat(_cursorIndexOfFraction);
        _result.setFraction(_tmpFraction);
        final float _tmpAverageSpeed;
        _tmpAverageSpeed = _cursor.getFloat(_cursorIndexOfAverageSpeed);
        _result.setAverageSpeed(_tmpAverageSpeed);
        final boolean _tmpInvisibleTask;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfInvisibleTask);
        // Any non-zero stored value reads as true, although the adapters in this class only write
        // 0 or 1.
        _tmpInvisibleTask = _tmp != 0;
        _result.setInvisibleTask(_tmpInvisibleTask);
        final long _tmpFileModifiedTime;
        _tmpFileModifiedTime = _cursor.getLong(_cursorIndexOfFileModifiedTime);
        _result.setFileModifiedTime(_tmpFileModifiedTime);
        final String _tmpFileIndexId;
        _tmpFileIndexId = _cursor.getString(_cursorIndexOfFileIndexId);
        _result.setFileIndexId(_tmpFileIndexId);
      } else {
        // No match gives null, not an empty Task, so callers must check before use.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query returned to the pool on every path, including when a
      // column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same mapping as get, selected by remoteTaskId and user. A null remoteTaskId binds NULL, which
   * matches no row, so the result is null. If several rows share the remoteTaskId, the one
   * returned is whichever the cursor yields first, since the SQL has no ORDER BY.
   */
  @Override
  public Task getByRemoteTaskId(final String remoteTaskId, final long userId) {
    final String _sql = "SELECT * FROM task WHERE remoteTaskId = ? AND userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (remoteTaskId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, remoteTaskId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The same 28 lookups as in get; the order of these lookups does not matter because each
      // position is found by name.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfRemoteTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteTaskId");
      final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "taskType");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfResult = CursorUtil.getColumnIndexOrThrow(_cursor, "result");
      final int _cursorIndexOfErrMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "errMsg");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
      final int _cursorIndexOfSid = CursorUtil.getColumnIndexOrThrow(_cursor, "sid");
      final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
      final int _cursorIndexOfDidDes = CursorUtil.getColumnIndexOrThrow(_cursor, "didDes");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSize");
      final int _cursorIndexOfTotalPartCount = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPartCount");
      final int _cursorIndexOfDlDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "dlDevice");
      final int _cursorIndexOfCurrentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "currentSize");
      final int _cursorIndexOfWriteSize = CursorUtil.getColumnIndexOrThrow(_cursor, "writeSize");
      final int _cursorIndexOfFraction = CursorUtil.getColumnIndexOrThrow(_cursor, "fraction");
      final int _cursorIndexOfAverageSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "averageSpeed");
      final int _cursorIndexOfInvisibleTask = CursorUtil.getColumnIndexOrThrow(_cursor, "invisibleTask");
      final int _cursorIndexOfFileModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fileModifiedTime");
      final int _cursorIndexOfFileIndexId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIndexId");
      final Task _result;
      // With no ORDER BY, moveToFirst lands on an unspecified row when more than one matches.
      if(_cursor.moveToFirst()) {
        _result = new Task();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpFileId;
        _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
        _result.setFileId(_tmpFileId);
        final String _tmpRemoteTaskId;
        _tmpRemoteTaskId = _cursor.getString(_cursorIndexOfRemoteTaskId);
        _result.setRemoteTaskId(_tmpRemoteTaskId);
        final int _tmpTaskType;
        _tmpTaskType = _cursor.getInt(_cursorIndexOfTaskType);
        _result.setTaskType(_tmpTaskType);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _result.setUserId(_tmpUserId);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        _result.setExtra(_tmpExtra);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _result.setStatus(_tmpStatus);
        final int _tmpResult;
        _tmpResult = _cursor.getInt(_cursorIndexOfResult);
        _result.setResult(_tmpResult);
        final String _tmpErrMsg;
        _tmpErrMsg = _cursor.getString(_cursorIndexOfErrMsg);
        _result.setErrMsg(_tmpErrMsg);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _result.setCreateTime(_tmpCreateTime);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _result.setUpdateTime(_tmpUpdateTime);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        _result.setEndTime(_tmpEndTime);
        final String _tmpSid;
        _tmpSid = _cursor.getString(_cursorIndexOfSid);
        _result.setSid(_tmpSid);
        final String _tmpDid;
        _tmpDid = _cursor.getString(_cursorIndexOfDid);
        _result.setDid(_tmpDid);
        final String _tmpDidDes;
        _tmpDidDes = _cursor.getString(_cursorIndexOfDidDes);
        _result.setDidDes(_tmpDidDes);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _result.setFilePath(_tmpFilePath);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _result.setFileName(_tmpFileName);
        final String _tmpThumbnail;
        _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        _result.setThumbnail(_tmpThumbnail);
        final long _tmpTotalSize;
        _tmpTotalSize = _cursor.getLong(_cursorIndexOfTotalSize);
        _result.setTotalSize(_tmpTotalSize);
        final int _tmpTotalPartCount;
        _tmpTotalPartCount = _cursor.getInt(_cursorIndexOfTotalPartCount);
        _result.setTotalPartCount(_tmpTotalPartCount);
        final String _tmpDlDevice;
        _tmpDlDevice = _cursor.getString(_cursorIndexOfDlDevice);
        _result.setDlDevice(_tmpDlDevice);
        final long _tmpCurrentSize;
        _tmpCurrentSize = _cursor.getLong(_cursorIndexOfCurrentSize);
        _result.setCurrentSize(_tmpCurrentSize);
        final long _tmpWriteSize;
        _tmpWriteSize = _cursor.getLong(_cursorIndexOfWriteSize);
        _result.setWriteSize(_tmpWriteSize);
        final float _tmpFraction;
        _tmpFraction = _cursor.getFloat(_cursorIndexOfFraction);
        _result.setFraction(_tmpFraction);
        final float _tmpAverageSpeed;
        _tmpAverageSpeed = _cursor.getFloat(_cursorIndexOfAverageSpeed);
        _result.setAverageSpeed(_tmpAverageSpeed);
        final boolean _tmpInvisibleTask;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfInvisibleTask);
        _tmpInvisibleTask = _tmp != 0;
        _result.setInvisibleTask(_tmpInvisibleTask);
        final long _tmpFileModifiedTime;
        _tmpFileModifiedTime = _cursor.getLong(_cursorIndexOfFileModifiedTime);
        _result.setFileModifiedTime(_tmpFileModifiedTime);
        final String _tmpFileIndexId;
        _tmpFileIndexId = _cursor.getString(_cursorIndexOfFileIndexId);
        _result.setFileIndexId(_tmpFileIndexId);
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
   * Same mapping as get, selected by sid and user. A null sid binds NULL and finds nothing, so
   * rows with NULL sid cannot be looked up here. When several rows share a sid, which one is
   * returned is not fixed.
   */
  @Override
  public Task getBySid(final String sid, final long userId) {
    final String _sql = "SELECT * FROM task WHERE sid = ? AND userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (sid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sid);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfRemoteTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteTaskId");
      final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "taskType");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfResult = CursorUtil.getColumnIndexOrThrow(_cursor, "result");
      final int _cursorIndexOfErrMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "errMsg");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
      final int _cursorIndexOfSid = CursorUtil.getColumnIndexOrThrow(_cursor, "sid");
      final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
      final int _cursorIndexOfDidDes = CursorUtil.getColumnIndexOrThrow(_cursor, "didDes");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSize");
      final int _cursorIndexOfTotalPartCount = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPartCount");
      final int _cursorIndexOfDlDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "dlDevice");
      final int _cursorIndexOfCurrentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "currentSize");
      final int _cursorIndexOfWriteSize = CursorUtil.getColumnIndexOrThrow(_cursor, "writeSize");
      final int _cursorIndexOfFraction = CursorUtil.getColumnIndexOrThrow(_cursor, "fraction");
      final int _cursorIndexOfAverageSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "averageSpeed");
      final int _cursorIndexOfInvisibleTask = CursorUtil.getColumnIndexOrThrow(_cursor, "invisibleTask");
      final int _cursorIndexOfFileModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fileModifiedTime");
      final int _cursorIndexOfFileIndexId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIndexId");
      final Task _result;
      // Only this first row becomes the result; the cursor is closed in finally without visiting
      // any other.
      if(_cursor.moveToFirst()) {
        _result = new Task();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpFileId;
        _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
        _result.setFileId(_tmpFileId);
        final String _tmpRemoteTaskId;
        _tmpRemoteTaskId = _cursor.getString(_cursorIndexOfRemoteTaskId);
        _result.setRemoteTaskId(_tmpRemoteTaskId);
        final int _tmpTaskType;
        _tmpTaskType = _cursor.getInt(_cursorIndexOfTaskType);
        _result.setTaskType(_tmpTaskType);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _result.setUserId(_tmpUserId);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        _result.setExtra(_tmpExtra);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _result.setStatus(_tmpStatus);
        final int _tmpResult;
        _tmpResult = _cursor.getInt(_cursorIndexOfResult);
        _result.setResult(_tmpResult);
        final String _tmpErrMsg;
        _tmpErrMsg = _cursor.getString(_cursorIndexOfErrMsg);
        _result.setErrMsg(_tmpErrMsg);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _result.setCreateTime(_tmpCreateTime);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _result.setUpdateTime(_tmpUpdateTime);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        _result.setEndTime(_tmpEndTime);
        final String _tmpSid;
        _tmpSid = _cursor.getString(_cursorIndexOfSid);
        _result.setSid(_tmpSid);
        final String _tmpDid;
        _tmpDid = _cursor.getString(_cursorIndexOfDid);
        _result.setDid(_tmpDid);
        final String _tmpDidDes;
        _tmpDidDes = _cursor.getString(_cursorIndexOfDidDes);
        _result.setDidDes(_tmpDidDes);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _result.setFilePath(_tmpFilePath);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _result.setFileName(_tmpFileName);
        final String _tmpThumbnail;
        _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        _result.setThumbnail(_tmpThumbnail);
        final long _tmpTotalSize;
        _tmpTotalSize = _cursor.getLong(_cursorIndexOfTotalSize);
        _result.setTotalSize(_tmpTotalSize);
        final int _tmpTotalPartCount;
        _tmpTotalPartCount = _cursor.getInt(_cursorIndexOfTotalPartCount);
        _result.setTotalPartCount(_tmpTotalPartCount);
        final String _tmpDlDevice;
        _tmpDlDevice = _cursor.getString(_cursorIndexOfDlDevice);
        _result.setDlDevice(_tmpDlDevice);
        final long _tmpCurrentSize;
        _tmpCurrentSize = _cursor.getLong(_cursorIndexOfCurrentSize);
        _result.setCurrentSize(_tmpCurrentSize);
        final long _tmpWriteSize;
        _tmpWriteSize = _cursor.getLong(_cursorIndexOfWriteSize);
        _result.setWriteSize(_tmpWriteSize);
        final float _tmpFraction;
        _tmpFraction = _cursor.getFloat(_cursorIndexOfFraction);
        _result.setFraction(_tmpFraction);
        final float _tmpAverageSpeed;
        _tmpAverageSpeed = _cursor.getFloat(_cursorIndexOfAverageSpeed);
        _result.setAverageSpeed(_tmpAverageSpeed);
        final boolean _tmpInvisibleTask;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfInvisibleTask);
        _tmpInvisibleTask = _tmp != 0;
        _result.setInvisibleTask(_tmpInvisibleTask);
        final long _tmpFileModifiedTime;
        _tmpFileModifiedTime = _cursor.getLong(_cursorIndexOfFileModifiedTime);
        _result.setFileModifiedTime(_tmpFileModifiedTime);
        final String _tmpFileIndexId;
        _tmpFileIndexId = _cursor.getString(_cursorIndexOfFileIndexId);
        _result.setFileIndexId(_tmpFileIndexId);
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
   * Rows with invisibleTask 0, the given type and user, status 2 and any result other than 0. With
   * getSuccessTasks, which asks for result 0, this splits what getCompleteTasks returns; rows
   * whose result is NULL fall only into getCompleteTasks.
   */
  @Override
  public List<Task> getFailedTasks(final int taskType, final long userId) {
    final String _sql = "SELECT * FROM task WHERE status = 2 AND result != 0 AND taskType = ? AND userId = ? AND invisibleTask = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, taskType);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfRemoteTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteTaskId");
      final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "taskType");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfResult = CursorUtil.getColumnIndexOrThrow(_cursor, "result");
      final int _cursorIndexOfErrMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "errMsg");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
      final int _cursorIndexOfSid = CursorUtil.getColumnIndexOrThrow(_cursor, "sid");
      final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
      final int _cursorIndexOfDidDes = CursorUtil.getColumnIndexOrThrow(_cursor, "didDes");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSize");
      final int _cursorIndexOfTotalPartCount = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPartCount");
      final int _cursorIndexOfDlDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "dlDevice");
      final int _cursorIndexOfCurrentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "currentSize");
      final int _cursorIndexOfWriteSize = CursorUtil.getColumnIndexOrThrow(_cursor, "writeSize");
      final int _cursorIndexOfFraction = CursorUtil.getColumnIndexOrThrow(_cursor, "fraction");
      final int _cursorIndexOfAverageSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "averageSpeed");
      final int _cursorIndexOfInvisibleTask = CursorUtil.getColumnIndexOrThrow(_cursor, "invisibleTask");
      final int _cursorIndexOfFileModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fileModifiedTime");
      final int _cursorIndexOfFileIndexId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIndexId");
      // Pre-sized from getCount; an empty result gives an empty list, never null.
      final List<Task> _result = new ArrayList<Task>(_cursor.getCount());
      // moveToNext from the position before the first row visits each row once; a fresh Task is
      // made per row, so list elements share no state.
      while(_cursor.moveToNext()) {
        final Task _item;
        _item = new Task();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpFileId;
        _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
        _item.setFileId(_tmpFileId);
        final String _tmpRemoteTaskId;
        _tmpRemoteTaskId = _cursor.getString(_cursorIndexOfRemoteTaskId);
        _item.setRemoteTaskId(_tmpRemoteTaskId);
        final int _tmpTaskType;
        _tmpTaskType = _cursor.getInt(_cursorIndexOfTaskType);
        _item.setTaskType(_tmpTaskType);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        _item.setExtra(_tmpExtra);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final int _tmpResult;
        _tmpResult = _cursor.getInt(_cursorIndexOfResult);
        _item.setResult(_tmpResult);
        final String _tmpErrMsg;
        _tmpErrMsg = _cursor.getString(_cursorIndexOfErrMsg);
        _item.setErrMsg(_tmpErrMsg);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.setUpdateTime(_tmpUpdateTime);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        _item.setEndTime(_tmpEndTime);
        final String _tmpSid;
        _tmpSid = _cursor.getString(_cursorIndexOfSid);
        _item.setSid(_tmpSid);
        final String _tmpDid;
        _tmpDid = _cursor.getString(_cursorIndexOfDid);
        _item.setDid(_tmpDid);
        final String _tmpDidDes;
        _tmpDidDes = _cursor.getString(_cursorIndexOfDidDes);
        _item.setDidDes(_tmpDidDes);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.setFileName(_tmpFileName);
        final String _tmpThumbnail;
        _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        _item.setThumbnail(_tmpThumbnail);
        final long _tmpTotalSize;
        _tmpTotalSize = _cursor.getLong(_cursorIndexOfTotalSize);
        _item.setTotalSize(_tmpTotalSize);
        final int _tmpTotalPartCount;
        _tmpTotalPartCount = _cursor.getInt(_cursorIndexOfTotalPartCount);
        _item.setTotalPartCount(_tmpTotalPartCount);
        final String _tmpDlDevice;
        _tmpDlDevice = _cursor.getString(_cursorIndexOfDlDevice);
        _item.setDlDevice(_tmpDlDevice);
        final long _tmpCurrentSize;
        _tmpCurrentSize = _cursor.getLong(_cursorIndexOfCurrentSize);
        _item.setCurrentSize(_tmpCurrentSize);
        final long _tmpWriteSize;
        _tmpWriteSize = _cursor.getLong(_cursorIndexOfWriteSize);
        _item.setWriteSize(_tmpWriteSize);
        final float _tmpFraction;
        _tmpFraction = _cursor.getFloat(_cursorIndexOfFraction);
        _item.setFraction(_tmpFraction);
        final float _tmpAverageSpeed;
        _tmpAverageSpeed = _cursor.getFloat(_cursorIndexOfAverageSpeed);
        _item.setAverageSpeed(_tmpAverageSpeed);
        final boolean _tmpInvisibleTask;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfInvisibleTask);
        _tmpInvisibleTask = _tmp != 0;
        _item.setInvisibleTask(_tmpInvisibleTask);
        final long _tmpFileModifiedTime;
        _tmpFileModifiedTime = _cursor.getLong(_cursorIndexOfFileModifiedTime);
        _item.setFileModifiedTime(_tmpFileModifiedTime);
        final String _tmpFileIndexId;
        _tmpFileIndexId = _cursor.getString(_cursorIndexOfFileIndexId);
        _item.setFileIndexId(_tmpFileIndexId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns at most one row of the type, user and invisibleTask 0 with status 2 and a result other
   * than 0 that matches the device, file and modification time but whose stored errMsg differs
   * from the one passed. A null errMsg, did or localFileId binds NULL, so no row can match and the
   * result is null; rows whose errMsg is NULL never match either.
   */
  @Override
  public Task getFailedTask(final int taskType, final String did, final String localFileId,
      final long fileModifiedTime, final String errMsg, final long userId) {
    // LIMIT 1 without ORDER BY: when several rows match, which one comes back is not fixed.
    final String _sql = "SELECT * FROM task WHERE status = 2 AND result != 0 AND taskType = ? AND did = ? AND fileId = ? AND fileModifiedTime = ? AND errMsg != ? AND userId = ? AND invisibleTask = 0 LIMIT 1";
    // Six placeholders, bound below in the order they appear in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 6);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, taskType);
    _argIndex = 2;
    if (did == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, did);
    }
    _argIndex = 3;
    // The localFileId parameter is compared with the fileId column; the names differ but this is
    // the only file key in the filter.
    if (localFileId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, localFileId);
    }
    _argIndex = 4;
    // fileModifiedTime must equal the stored value exactly; a stored time differing by even one
    // unit excludes the row.
    _statement.bindLong(_argIndex, fileModifiedTime);
    _argIndex = 5;
    if (errMsg == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, errMsg);
    }
    _argIndex = 6;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfRemoteTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteTaskId");
      final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "taskType");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfResult = CursorUtil.getColumnIndexOrThrow(_cursor, "result");
      final int _cursorIndexOfErrMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "errMsg");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
      final int _cursorIndexOfSid = CursorUtil.getColumnIndexOrThrow(_cursor, "sid");
      final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
      final int _cursorIndexOfDidDes = CursorUtil.getColumnIndexOrThrow(_cursor, "didDes");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSize");
      final int _cursorIndexOfTotalPartCount = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPartCount");
      final int _cursorIndexOfDlDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "dlDevice");
      final int _cursorIndexOfCurrentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "currentSize");
      final int _cursorIndexOfWriteSize = CursorUtil.getColumnIndexOrThrow(_cursor, "writeSize");
      final int _cursorIndexOfFraction = CursorUtil.getColumnIndexOrThrow(_cursor, "fraction");
      final int _cursorIndexOfAverageSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "averageSpeed");
      final int _cursorIndexOfInvisibleTask = CursorUtil.getColumnIndexOrThrow(_cursor, "invisibleTask");
      final int _cursorIndexOfFileModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fileModifiedTime");
      final int _cursorIndexOfFileIndexId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIndexId");
      final Task _result;
      // Only the first row is mapped, consistent with the LIMIT 1 in the SQL.
      if(_cursor.moveToFirst()) {
        _result = new Task();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpFileId;
        _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
        _result.setFileId(_tmpFileId);
        final String _tmpRemoteTaskId;
        _tmpRemoteTaskId = _cursor.getString(_cursorIndexOfRemoteTaskId);
        _result.setRemoteTaskId(_tmpRemoteTaskId);
        final int _tmpTaskType;
        _tmpTaskType = _cursor.getInt(_cursorIndexOfTaskType);
        _result.setTaskType(_tmpTaskType);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _result.setUserId(_tmpUserId);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        _result.setExtra(_tmpExtra);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _result.setStatus(_tmpStatus);
        final int _tmpResult;
        _tmpResult = _cursor.getInt(_cursorIndexOfResult);
        _result.setResult(_tmpResult);
        final String _tmpErrMsg;
        _tmpErrMsg = _cursor.getString(_cursorIndexOfErrMsg);
        _result.setErrMsg(_tmpErrMsg);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _result.setCreateTime(_tmpCreateTime);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _result.setUpdateTime(_tmpUpdateTime);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        _result.setEndTime(_tmpEndTime);
        final String _tmpSid;
        _tmpSid = _cursor.getString(_cursorIndexOfSid);
        _result.setSid(_tmpSid);
        final String _tmpDid;
        _tmpDid = _cursor.getString(_cursorIndexOfDid);
        _result.setDid(_tmpDid);
        final String _tmpDidDes;
        _tmpDidDes = _cursor.getString(_cursorIndexOfDidDes);
        _result.setDidDes(_tmpDidDes);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _result.setFilePath(_tmpFilePath);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _result.setFileName(_tmpFileName);
        final String _tmpThumbnail;
        _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        _result.setThumbnail(_tmpThumbnail);
        final long _tmpTotalSize;
        _tmpTotalSize = _cursor.getLong(_cursorIndexOfTotalSize);
        _result.setTotalSize(_tmpTotalSize);
        final int _tmpTotalPartCount;
        _tmpTotalPartCount = _cursor.getInt(_cursorIndexOfTotalPartCount);
        _result.setTotalPartCount(_tmpTotalPartCount);
        final String _tmpDlDevice;
        _tmpDlDevice = _cursor.getString(_cursorIndexOfDlDevice);
        _result.setDlDevice(_tmpDlDevice);
        final long _tmpCurrentSize;
        _tmpCurrentSize = _cursor.getLong(_cursorIndexOfCurrentSize);
        _result.setCurrentSize(_tmpCurrentSize);
        final long _tmpWriteSize;
        _tmpWriteSize = _cursor.getLong(_cursorIndexOfWriteSize);
        _result.setWriteSize(_tmpWriteSize);
        final float _tmpFraction;
        _tmpFraction = _cursor.getFloat(_cursorIndexOfFraction);
        _result.setFraction(_tmpFraction);
        final float _tmpAverageSpeed;
        _tmpAverageSpeed = _cursor.getFloat(_cursorIndexOfAverageSpeed);
        _result.setAverageSpeed(_tmpAverageSpeed);
        final boolean _tmpInvisibleTask;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfInvisibleTask);
        _tmpInvisibleTask = _tmp != 0;
        _result.setInvisibleTask(_tmpInvisibleTask);
        final long _tmpFileModifiedTime;
        _tmpFileModifiedTime = _cursor.getLong(_cursorIndexOfFileModifiedTime);
        _result.setFileModifiedTime(_tmpFileModifiedTime);
        final String _tmpFileIndexId;
        _tmpFileIndexId = _cursor.getString(_cursorIndexOfFileIndexId);
        _result.setFileIndexId(_tmpFileIndexId);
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
   * Rows with invisibleTask 0 for the type and user with status 2 and result 0; these are exactly
   * the rows removeSuccessTask would delete.
   */
  @Override
  public List<Task> getSuccessTasks(final int taskType, final long userId) {
    final String _sql = "SELECT * FROM task WHERE status = 2 AND result == 0 AND taskType = ? AND userId = ? AND invisibleTask = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, taskType);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfRemoteTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteTaskId");
      final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "taskType");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfResult = CursorUtil.getColumnIndexOrThrow(_cursor, "result");
      final int _cursorIndexOfErrMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "errMsg");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
      final int _cursorIndexOfSid = CursorUtil.getColumnIndexOrThrow(_cursor, "sid");
      final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
      final int _cursorIndexOfDidDes = CursorUtil.getColumnIndexOrThrow(_cursor, "didDes");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSize");
      final int _cursorIndexOfTotalPartCount = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPartCount");
      final int _cursorIndexOfDlDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "dlDevice");
      final int _cursorIndexOfCurrentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "currentSize");
      final int _cursorIndexOfWriteSize = CursorUtil.getColumnIndexOrThrow(_cursor, "writeSize");
      final int _cursorIndexOfFraction = CursorUtil.getColumnIndexOrThrow(_cursor, "fraction");
      final int _cursorIndexOfAverageSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "averageSpeed");
      final int _cursorIndexOfInvisibleTask = CursorUtil.getColumnIndexOrThrow(_cursor, "invisibleTask");
      final int _cursorIndexOfFileModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fileModifiedTime");
      final int _cursorIndexOfFileIndexId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIndexId");
      // Empty when nothing matches, never null.
      final List<Task> _result = new ArrayList<Task>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Task _item;
        _item = new Task();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpFileId;
        _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
        _item.setFileId(_tmpFileId);
        final String _tmpRemoteTaskId;
        _tmpRemoteTaskId = _cursor.getString(_cursorIndexOfRemoteTaskId);
        _item.setRemoteTaskId(_tmpRemoteTaskId);
        final int _tmpTaskType;
        _tmpTaskType = _cursor.getInt(_cursorIndexOfTaskType);
        _item.setTaskType(_tmpTaskType);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        _item.setExtra(_tmpExtra);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final int _tmpResult;
        _tmpResult = _cursor.getInt(_cursorIndexOfResult);
        _item.setResult(_tmpResult);
        final String _tmpErrMsg;
        _tmpErrMsg = _cursor.getString(_cursorIndexOfErrMsg);
        _item.setErrMsg(_tmpErrMsg);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.setUpdateTime(_tmpUpdateTime);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        _item.setEndTime(_tmpEndTime);
        final String _tmpSid;
        _tmpSid = _cursor.getString(_cursorIndexOfSid);
        _item.setSid(_tmpSid);
        final String _tmpDid;
        _tmpDid = _cursor.getString(_cursorIndexOfDid);
        _item.setDid(_tmpDid);
        final String _tmpDidDes;
        _tmpDidDes = _cursor.getString(_cursorIndexOfDidDes);
        _item.setDidDes(_tmpDidDes);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.setFileName(_tmpFileName);
        final String _tmpThumbnail;
        _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        _item.setThumbnail(_tmpThumbnail);
        final long _tmpTotalSize;
        _tmpTotalSize = _cursor.getLong(_cursorIndexOfTotalSize);
        _item.setTotalSize(_tmpTotalSize);
        final int _tmpTotalPartCount;
        _tmpTotalPartCount = _cursor.getInt(_cursorIndexOfTotalPartCount);
        _item.setTotalPartCount(_tmpTotalPartCount);
        final String _tmpDlDevice;
        _tmpDlDevice = _cursor.getString(_cursorIndexOfDlDevice);
        _item.setDlDevice(_tmpDlDevice);
        final long _tmpCurrentSize;
        _tmpCurrentSize = _cursor.getLong(_cursorIndexOfCurrentSize);
        _item.setCurrentSize(_tmpCurrentSize);
        final long _tmpWriteSize;
        _tmpWriteSize = _cursor.getLong(_cursorIndexOfWriteSize);
        _item.setWriteSize(_tmpWriteSize);
        final float _tmpFraction;
        _tmpFraction = _cursor.getFloat(_cursorIndexOfFraction);
        _item.setFraction(_tmpFraction);
        final float _tmpAverageSpeed;
        _tmpAverageSpeed = _cursor.getFloat(_cursorIndexOfAverageSpeed);
        _item.setAverageSpeed(_tmpAverageSpeed);
        final boolean _tmpInvisibleTask;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfInvisibleTask);
        _tmpInvisibleTask = _tmp != 0;
        _item.setInvisibleTask(_tmpInvisibleTask);
        final long _tmpFileModifiedTime;
        _tmpFileModifiedTime = _cursor.getLong(_cursorIndexOfFileModifiedTime);
        _item.setFileModifiedTime(_tmpFileModifiedTime);
        final String _tmpFileIndexId;
        _tmpFileIndexId = _cursor.getString(_cursorIndexOfFileIndexId);
        _item.setFileIndexId(_tmpFileIndexId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * All status 2 rows of the type and user with invisibleTask 0, whatever their result; the same
   * set removeCompleteTask deletes.
   */
  @Override
  public List<Task> getCompleteTasks(final int taskType, final long userId) {
    final String _sql = "SELECT * FROM task WHERE status = 2 AND taskType = ? AND userId = ? AND invisibleTask = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, taskType);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfRemoteTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteTaskId");
      final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "taskType");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfResult = CursorUtil.getColumnIndexOrThrow(_cursor, "result");
      final int _cursorIndexOfErrMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "errMsg");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
      final int _cursorIndexOfSid = CursorUtil.getColumnIndexOrThrow(_cursor, "sid");
      final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
      final int _cursorIndexOfDidDes = CursorUtil.getColumnIndexOrThrow(_cursor, "didDes");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSize");
      final int _cursorIndexOfTotalPartCount = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPartCount");
      final int _cursorIndexOfDlDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "dlDevice");
      final int _cursorIndexOfCurrentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "currentSize");
      final int _cursorIndexOfWriteSize = CursorUtil.getColumnIndexOrThrow(_cursor, "writeSize");
      final int _cursorIndexOfFraction = CursorUtil.getColumnIndexOrThrow(_cursor, "fraction");
      final int _cursorIndexOfAverageSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "averageSpeed");
      final int _cursorIndexOfInvisibleTask = CursorUtil.getColumnIndexOrThrow(_cursor, "invisibleTask");
      final int _cursorIndexOfFileModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fileModifiedTime");
      final int _cursorIndexOfFileIndexId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIndexId");
      // One Task per row, collected in cursor order; the SQL sets no ORDER BY, so list order is
      // not guaranteed.
      final List<Task> _result = new ArrayList<Task>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Task _item;
        _item = new Task();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpFileId;
        _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
        _item.setFileId(_tmpFileId);
        final String _tmpRemoteTaskId;
        _tmpRemoteTaskId = _cursor.getString(_cursorIndexOfRemoteTaskId);
        _item.setRemoteTaskId(_tmpRemoteTaskId);
        final int _tmpTaskType;
        _tmpTaskType = _cursor.getInt(_cursorIndexOfTaskType);
        _item.setTaskType(_tmpTaskType);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        _item.setExtra(_tmpExtra);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final int _tmpResult;
        _tmpResult = _cursor.getInt(_cursorIndexOfResult);
        _item.setResult(_tmpResult);
        final String _tmpErrMsg;
        _tmpErrMsg = _cursor.getString(_cursorIndexOfErrMsg);
        _item.setErrMsg(_tmpErrMsg);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.setUpdateTime(_tmpUpdateTime);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        _item.setEndTime(_tmpEndTime);
        final String _tmpSid;
        _tmpSid = _cursor.getString(_cursorIndexOfSid);
        _item.setSid(_tmpSid);
        final String _tmpDid;
        _tmpDid = _cursor.getString(_cursorIndexOfDid);
        _item.setDid(_tmpDid);
        final String _tmpDidDes;
        _tmpDidDes = _cursor.getString(_cursorIndexOfDidDes);
        _item.setDidDes(_tmpDidDes);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.setFileName(_tmpFileName);
        final String _tmpThumbnail;
        _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        _item.setThumbnail(_tmpThumbnail);
        final long _tmpTotalSize;
        _tmpTotalSize = _cursor.getLong(_cursorIndexOfTotalSize);
        _item.setTotalSize(_tmpTotalSize);
        final int _tmpTotalPartCount;
        _tmpTotalPartCount = _cursor.getInt(_cursorIndexOfTotalPartCount);
        _item.setTotalPartCount(_tmpTotalPartCount);
        final String _tmpDlDevice;
        _tmpDlDevice = _cursor.getString(_cursorIndexOfDlDevice);
        _item.setDlDevice(_tmpDlDevice);
        final long _tmpCurrentSize;
        _tmpCurrentSize = _cursor.getLong(_cursorIndexOfCurrentSize);
        _item.setCurrentSize(_tmpCurrentSize);
        final long _tmpWriteSize;
        _tmpWriteSize = _cursor.getLong(_cursorIndexOfWriteSize);
        _item.setWriteSize(_tmpWriteSize);
        final float _tmpFraction;
        _tmpFraction = _cursor.getFloat(_cursorIndexOfFraction);
        _item.setFraction(_tmpFraction);
        final float _tmpAverageSpeed;
        _tmpAverageSpeed = _cursor.getFloat(_cursorIndexOfAverageSpeed);
        _item.setAverageSpeed(_tmpAverageSpeed);
        final boolean _tmpInvisibleTask;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfInvisibleTask);
        _tmpInvisibleTask = _tmp != 0;
        _item.setInvisibleTask(_tmpInvisibleTask);
        final long _tmpFileModifiedTime;
        _tmpFileModifiedTime = _cursor.getLong(_cursorIndexOfFileModifiedTime);
        _item.setFileModifiedTime(_tmpFileModifiedTime);
        final String _tmpFileIndexId;
        _tmpFileIndexId = _cursor.getString(_cursorIndexOfFileIndexId);
        _item.setFileIndexId(_tmpFileIndexId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Rows with invisibleTask 0 for the type and user whose status is not 2 and whose fraction is
   * not exactly 1. A row at fraction 0.999 is listed; one at exactly 1.0 is left out even when its
   * status is not 2.
   */
  @Override
  public List<Task> getRunningTasks(final int taskType, final long userId) {
    // NULL status or fraction would exclude a row, since both comparisons then yield NULL; the
    // adapters here never write NULL to either column.
    final String _sql = "SELECT * FROM task WHERE status != 2 AND taskType = ? AND fraction != 1 AND userId = ? AND invisibleTask = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, taskType);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfRemoteTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteTaskId");
      final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "taskType");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfResult = CursorUtil.getColumnIndexOrThrow(_cursor, "result");
      final int _cursorIndexOfErrMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "errMsg");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
      final int _cursorIndexOfSid = CursorUtil.getColumnIndexOrThrow(_cursor, "sid");
      final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
      final int _cursorIndexOfDidDes = CursorUtil.getColumnIndexOrThrow(_cursor, "didDes");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSize");
      final int _cursorIndexOfTotalPartCount = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPartCount");
      final int _cursorIndexOfDlDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "dlDevice");
      final int _cursorIndexOfCurrentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "currentSize");
      final int _cursorIndexOfWriteSize = CursorUtil.getColumnIndexOrThrow(_cursor, "writeSize");
      final int _cursorIndexOfFraction = CursorUtil.getColumnIndexOrThrow(_cursor, "fraction");
      final int _cursorIndexOfAverageSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "averageSpeed");
      final int _cursorIndexOfInvisibleTask = CursorUtil.getColumnIndexOrThrow(_cursor, "invisibleTask");
      final int _cursorIndexOfFileModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fileModifiedTime");
      final int _cursorIndexOfFileIndexId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIndexId");
      final List<Task> _result = new ArrayList<Task>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Task _item;
        _item = new Task();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpFileId;
        _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
        _item.setFileId(_tmpFileId);
        final String _tmpRemoteTaskId;
        _tmpRemoteTaskId = _cursor.getString(_cursorIndexOfRemoteTaskId);
        _item.setRemoteTaskId(_tmpRemoteTaskId);
        final int _tmpTaskType;
        _tmpTaskType = _cursor.getInt(_cursorIndexOfTaskType);
        _item.setTaskType(_tmpTaskType);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        _item.setExtra(_tmpExtra);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final int _tmpResult;
        _tmpResult = _cursor.getInt(_cursorIndexOfResult);
        _item.setResult(_tmpResult);
        final String _tmpErrMsg;
        _tmpErrMsg = _cursor.getString(_cursorIndexOfErrMsg);
        _item.setErrMsg(_tmpErrMsg);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.setUpdateTime(_tmpUpdateTime);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        _item.setEndTime(_tmpEndTime);
        final String _tmpSid;
        _tmpSid = _cursor.getString(_cursorIndexOfSid);
        _item.setSid(_tmpSid);
        final String _tmpDid;
        _tmpDid = _cursor.getString(_cursorIndexOfDid);
        _item.setDid(_tmpDid);
        final String _tmpDidDes;
        _tmpDidDes = _cursor.getString(_cursorIndexOfDidDes);
        _item.setDidDes(_tmpDidDes);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.setFileName(_tmpFileName);
        final String _tmpThumbnail;
        _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        _item.setThumbnail(_tmpThumbnail);
        final long _tmpTotalSize;
        _tmpTotalSize = _cursor.getLong(_cursorIndexOfTotalSize);
        _item.setTotalSize(_tmpTotalSize);
        final int _tmpTotalPartCount;
        _tmpTotalPartCount = _cursor.getInt(_cursorIndexOfTotalPartCount);
        _item.setTotalPartCount(_tmpTotalPartCount);
        final String _tmpDlDevice;
        _tmpDlDevice = _cursor.getString(_cursorIndexOfDlDevice);
        _item.setDlDevice(_tmpDlDevice);
        final long _tmpCurrentSize;
        _tmpCurrentSize = _cursor.getLong(_cursorIndexOfCurrentSize);
        _item.setCurrentSize(_tmpCurrentSize);
        final long _tmpWriteSize;
        _tmpWriteSize = _cursor.getLong(_cursorIndexOfWriteSize);
        _item.setWriteSize(_tmpWriteSize);
        final float _tmpFraction;
        _tmpFraction = _cursor.getFloat(_cursorIndexOfFraction);
        _item.setFraction(_tmpFraction);
        final float _tmpAverageSpeed;
        _tmpAverageSpeed = _cursor.getFloat(_cursorIndexOfAverageSpeed);
        _item.setAverageSpeed(_tmpAverageSpeed);
        final boolean _tmpInvisibleTask;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfInvisibleTask);
        _tmpInvisibleTask = _tmp != 0;
        _item.setInvisibleTask(_tmpInvisibleTask);
        final long _tmpFileModifiedTime;
        _tmpFileModifiedTime = _cursor.getLong(_cursorIndexOfFileModifiedTime);
        _item.setFileModifiedTime(_tmpFileModifiedTime);
        final String _tmpFileIndexId;
        _tmpFileIndexId = _cursor.getString(_cursorIndexOfFileIndexId);
        _item.setFileIndexId(_tmpFileIndexId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same filter as getRunningTasks(int, long) but with invisibleTask = 1, so the two together list
   * every row of the type and user passing the status and fraction tests, split by that flag.
   */
  @Override
  public List<Task> getInvisibleRunningTasks(final int taskType, final long userId) {
    final String _sql = "SELECT * FROM task WHERE status != 2 AND taskType = ? AND fraction != 1 AND userId = ? AND invisibleTask = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, taskType);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfRemoteTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteTaskId");
      final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "taskType");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfResult = CursorUtil.getColumnIndexOrThrow(_cursor, "result");
      final int _cursorIndexOfErrMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "errMsg");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
      final int _cursorIndexOfSid = CursorUtil.getColumnIndexOrThrow(_cursor, "sid");
      final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
      final int _cursorIndexOfDidDes = CursorUtil.getColumnIndexOrThrow(_cursor, "didDes");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSize");
      final int _cursorIndexOfTotalPartCount = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPartCount");
      final int _cursorIndexOfDlDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "dlDevice");
      final int _cursorIndexOfCurrentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "currentSize");
      final int _cursorIndexOfWriteSize = CursorUtil.getColumnIndexOrThrow(_cursor, "writeSize");
      final int _cursorIndexOfFraction = CursorUtil.getColumnIndexOrThrow(_cursor, "fraction");
      final int _cursorIndexOfAverageSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "averageSpeed");
      final int _cursorIndexOfInvisibleTask = CursorUtil.getColumnIndexOrThrow(_cursor, "invisibleTask");
      final int _cursorIndexOfFileModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fileModifiedTime");
      final int _cursorIndexOfFileIndexId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIndexId");
      final List<Task> _result = new ArrayList<Task>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Task _item;
        _item = new Task();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpFileId;
        _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
        _item.setFileId(_tmpFileId);
        final String _tmpRemoteTaskId;
        _tmpRemoteTaskId = _cursor.getString(_cursorIndexOfRemoteTaskId);
        _item.setRemoteTaskId(_tmpRemoteTaskId);
        final int _tmpTaskType;
        _tmpTaskType = _cursor.getInt(_cursorIndexOfTaskType);
        _item.setTaskType(_tmpTaskType);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        _item.setExtra(_tmpExtra);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final int _tmpResult;
        _tmpResult = _cursor.getInt(_cursorIndexOfResult);
        _item.setResult(_tmpResult);
        final String _tmpErrMsg;
        _tmpErrMsg = _cursor.getString(_cursorIndexOfErrMsg);
        _item.setErrMsg(_tmpErrMsg);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.setUpdateTime(_tmpUpdateTime);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        _item.setEndTime(_tmpEndTime);
        final String _tmpSid;
        _tmpSid = _cursor.getString(_cursorIndexOfSid);
        _item.setSid(_tmpSid);
        final String _tmpDid;
        _tmpDid = _cursor.getString(_cursorIndexOfDid);
        _item.setDid(_tmpDid);
        final String _tmpDidDes;
        _tmpDidDes = _cursor.getString(_cursorIndexOfDidDes);
        _item.setDidDes(_tmpDidDes);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.setFileName(_tmpFileName);
        final String _tmpThumbnail;
        _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        _item.setThumbnail(_tmpThumbnail);
        final long _tmpTotalSize;
        _tmpTotalSize = _cursor.getLong(_cursorIndexOfTotalSize);
        _item.setTotalSize(_tmpTotalSize);
        final int _tmpTotalPartCount;
        _tmpTotalPartCount = _cursor.getInt(_cursorIndexOfTotalPartCount);
        _item.setTotalPartCount(_tmpTotalPartCount);
        final String _tmpDlDevice;
        _tmpDlDevice = _cursor.getString(_cursorIndexOfDlDevice);
        _item.setDlDevice(_tmpDlDevice);
        final long _tmpCurrentSize;
        _tmpCurrentSize = _cursor.getLong(_cursorIndexOfCurrentSize);
        _item.setCurrentSize(_tmpCurrentSize);
        final long _tmpWriteSize;
        _tmpWriteSize = _cursor.getLong(_cursorIndexOfWriteSize);
        _item.setWriteSize(_tmpWriteSize);
        final float _tmpFraction;
        _tmpFraction = _cursor.getFloat(_cursorIndexOfFraction);
        _item.setFraction(_tmpFraction);
        final float _tmpAverageSpeed;
        _tmpAverageSpeed = _cursor.getFloat(_cursorIndexOfAverageSpeed);
        _item.setAverageSpeed(_tmpAverageSpeed);
        final boolean _tmpInvisibleTask;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfInvisibleTask);
        _tmpInvisibleTask = _tmp != 0;
        _item.setInvisibleTask(_tmpInvisibleTask);
        final long _tmpFileModifiedTime;
        _tmpFileModifiedTime = _cursor.getLong(_cursorIndexOfFileModifiedTime);
        _item.setFileModifiedTime(_tmpFileModifiedTime);
        final String _tmpFileIndexId;
        _tmpFileIndexId = _cursor.getString(_cursorIndexOfFileIndexId);
        _item.setFileIndexId(_tmpFileIndexId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Like getRunningTasks(int, long) but across every task type of the user.
   */
  @Override
  public List<Task> getRunningTasks(final long userId) {
    // Without a taskType term, rows of any type that pass the status, fraction and invisibleTask
    // tests are returned.
    final String _sql = "SELECT * FROM task WHERE status != 2 AND fraction != 1  AND userId = ? AND invisibleTask = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfRemoteTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteTaskId");
      final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "taskType");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfResult = CursorUtil.getColumnIndexOrThrow(_cursor, "result");
      final int _cursorIndexOfErrMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "errMsg");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
      final int _cursorIndexOfSid = CursorUtil.getColumnIndexOrThrow(_cursor, "sid");
      final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
      final int _cursorIndexOfDidDes = CursorUtil.getColumnIndexOrThrow(_cursor, "didDes");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSize");
      final int _cursorIndexOfTotalPartCount = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPartCount");
      final int _cursorIndexOfDlDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "dlDevice");
      final int _cursorIndexOfCurrentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "currentSize");
      final int _cursorIndexOfWriteSize = CursorUtil.getColumnIndexOrThrow(_cursor, "writeSize");
      final int _cursorIndexOfFraction = CursorUtil.getColumnIndexOrThrow(_cursor, "fraction");
      final int _cursorIndexOfAverageSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "averageSpeed");
      final int _cursorIndexOfInvisibleTask = CursorUtil.getColumnIndexOrThrow(_cursor, "invisibleTask");
      final int _cursorIndexOfFileModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fileModifiedTime");
      final int _cursorIndexOfFileIndexId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIndexId");
      final List<Task> _result = new ArrayList<Task>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Task _item;
        _item = new Task();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpFileId;
        _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
        _item.setFileId(_tmpFileId);
        final String _tmpRemoteTaskId;
        _tmpRemoteTaskId = _cursor.getString(_cursorIndexOfRemoteTaskId);
        _item.setRemoteTaskId(_tmpRemoteTaskId);
        final int _tmpTaskType;
        _tmpTaskType = _cursor.getInt(_cursorIndexOfTaskType);
        _item.setTaskType(_tmpTaskType);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        _item.setExtra(_tmpExtra);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final int _tmpResult;
        _tmpResult = _cursor.getInt(_cursorIndexOfResult);
        _item.setResult(_tmpResult);
        final String _tmpErrMsg;
        _tmpErrMsg = _cursor.getString(_cursorIndexOfErrMsg);
        _item.setErrMsg(_tmpErrMsg);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.setUpdateTime(_tmpUpdateTime);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        _item.setEndTime(_tmpEndTime);
        final String _tmpSid;
        _tmpSid = _cursor.getString(_cursorIndexOfSid);
        _item.setSid(_tmpSid);
        final String _tmpDid;
        _tmpDid = _cursor.getString(_cursorIndexOfDid);
        _item.setDid(_tmpDid);
        final String _tmpDidDes;
        _tmpDidDes = _cursor.getString(_cursorIndexOfDidDes);
        _item.setDidDes(_tmpDidDes);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.setFileName(_tmpFileName);
        final String _tmpThumbnail;
        _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        _item.setThumbnail(_tmpThumbnail);
        final long _tmpTotalSize;
        _tmpTotalSize = _cursor.getLong(_cursorIndexOfTotalSize);
        _item.setTotalSize(_tmpTotalSize);
        final int _tmpTotalPartCount;
        _tmpTotalPartCount = _cursor.getInt(_cursorIndexOfTotalPartCount);
        _item.setTotalPartCount(_tmpTotalPartCount);
        final String _tmpDlDevice;
        _tmpDlDevice = _cursor.getString(_cursorIndexOfDlDevice);
        _item.setDlDevice(_tmpDlDevice);
        final long _tmpCurrentSize;
        _tmpCurrentSize = _cursor.getLong(_cursorIndexOfCurrentSize);
        _item.setCurrentSize(_tmpCurrentSize);
        final long _tmpWriteSize;
        _tmpWriteSize = _cursor.getLong(_cursorIndexOfWriteSize);
        _item.setWriteSize(_tmpWriteSize);
        final float _tmpFraction;
        _tmpFraction = _cursor.getFloat(_cursorIndexOfFraction);
        _item.setFraction(_tmpFraction);
        final float _tmpAverageSpeed;
        _tmpAverageSpeed = _cursor.getFloat(_cursorIndexOfAverageSpeed);
        _item.setAverageSpeed(_tmpAverageSpeed);
        final boolean _tmpInvisibleTask;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfInvisibleTask);
        _tmpInvisibleTask = _tmp != 0;
        _item.setInvisibleTask(_tmpInvisibleTask);
        final long _tmpFileModifiedTime;
        _tmpFileModifiedTime = _cursor.getLong(_cursorIndexOfFileModifiedTime);
        _item.setFileModifiedTime(_tmpFileModifiedTime);
        final String _tmpFileIndexId;
        _tmpFileIndexId = _cursor.getString(_cursorIndexOfFileIndexId);
        _item.setFileIndexId(_tmpFileIndexId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts distinct non-NULL remoteTaskId values among the rows getRunningTasks(long) would
   * return. Example: matching rows with remoteTaskId A, A, B and NULL give 2, because the two A
   * rows count once and NULL is not counted.
   */
  @Override
  public int getRunningTaskCount(final long userId) {
    final String _sql = "SELECT COUNT(DISTINCT(remoteTaskId)) FROM task WHERE status != 2 AND fraction != 1 AND userId = ? AND invisibleTask = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // A COUNT query yields one row even when nothing matches, so the 0 fallback below applies
      // only if the cursor comes back empty.
      if(_cursor.moveToFirst()) {
        // Column 0 is the count itself; the result has no named columns to look up.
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
   * Like getRunningTaskCount restricted to one type, and only rows whose sid passes the != test. A
   * NULL sid makes that test NULL, so such rows are never counted here.
   */
  @Override
  public int getExecutingTaskCount(final int taskType, final long userId) {
    // The sid test here and sid = "" in getExecutableTasks are opposites for every non-NULL sid,
    // so each such row falls under exactly one of them.
    final String _sql = "SELECT COUNT(DISTINCT(remoteTaskId)) FROM task WHERE status != 2 AND sid != \"\" AND taskType = ? AND fraction != 1 AND userId = ? AND invisibleTask = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, taskType);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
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
   * Lists the remoteTaskId of every row removeOverCountFinishedTask would delete for this user.
   * Call it before that delete; afterwards the rows are gone and this returns an empty list.
   */
  @Override
  public List<String> getOverCountFinishedTaskId(final long userId) {
    final String _sql = "SELECT remoteTaskId FROM task WHERE userId = ?1 AND status = 2 AND invisibleTask = 0 AND id NOT IN (SELECT id FROM task WHERE userId = ?1 AND status = 2 AND invisibleTask = 0 ORDER BY createTime DESC LIMIT 500)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // One entry per deleted-to-be row, so the list can hold the same remoteTaskId more than once
      // and can hold null where a row's remoteTaskId is NULL.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // Column 0 is the only column selected, so no name lookup is needed.
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns up to limit rows of the type and user whose sid equals the empty literal, with status
   * not 2, fraction not 1 and invisibleTask 0, newest createTime first. Example: limit 3 with
   * candidates created at 10, 20, 30, 40 and 50 returns those at 50, 40 and 30.
   */
  @Override
  public List<Task> getExecutableTasks(final int taskType, final long userId, final int limit) {
    // limit 0 returns an empty list; SQLite treats a negative LIMIT as no limit, so a negative
    // value returns every matching row. A row with NULL sid is never returned.
    final String _sql = "SELECT * FROM task WHERE status != 2 AND taskType = ? AND sid = \"\" AND fraction != 1 AND userId = ? AND invisibleTask = 0 ORDER BY createTime DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, taskType);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfRemoteTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteTaskId");
      final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "taskType");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfResult = CursorUtil.getColumnIndexOrThrow(_cursor, "result");
      final int _cursorIndexOfErrMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "errMsg");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
      final int _cursorIndexOfSid = CursorUtil.getColumnIndexOrThrow(_cursor, "sid");
      final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
      final int _cursorIndexOfDidDes = CursorUtil.getColumnIndexOrThrow(_cursor, "didDes");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSize");
      final int _cursorIndexOfTotalPartCount = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPartCount");
      final int _cursorIndexOfDlDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "dlDevice");
      final int _cursorIndexOfCurrentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "currentSize");
      final int _cursorIndexOfWriteSize = CursorUtil.getColumnIndexOrThrow(_cursor, "writeSize");
      final int _cursorIndexOfFraction = CursorUtil.getColumnIndexOrThrow(_cursor, "fraction");
      final int _cursorIndexOfAverageSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "averageSpeed");
      final int _cursorIndexOfInvisibleTask = CursorUtil.getColumnIndexOrThrow(_cursor, "invisibleTask");
      final int _cursorIndexOfFileModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fileModifiedTime");
      final int _cursorIndexOfFileIndexId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIndexId");
      // The list follows the ORDER BY in the SQL, so index 0 holds the newest matching row.
      final List<Task> _result = new ArrayList<Task>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Task _item;
        _item = new Task();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpFileId;
        _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
        _item.setFileId(_tmpFileId);
        final String _tmpRemoteTaskId;
        _tmpRemoteTaskId = _cursor.getString(_cursorIndexOfRemoteTaskId);
        _item.setRemoteTaskId(_tmpRemoteTaskId);
        final int _tmpTaskType;
        _tmpTaskType = _cursor.getInt(_cursorIndexOfTaskType);
        _item.setTaskType(_tmpTaskType);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        _item.setExtra(_tmpExtra);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final int _tmpResult;
        _tmpResult = _cursor.getInt(_cursorIndexOfResult);
        _item.setResult(_tmpResult);
        final String _tmpErrMsg;
        _tmpErrMsg = _cursor.getString(_cursorIndexOfErrMsg);
        _item.setErrMsg(_tmpErrMsg);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.setUpdateTime(_tmpUpdateTime);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        _item.setEndTime(_tmpEndTime);
        final String _tmpSid;
        _tmpSid = _cursor.getString(_cursorIndexOfSid);
        _item.setSid(_tmpSid);
        final String _tmpDid;
        _tmpDid = _cursor.getString(_cursorIndexOfDid);
        _item.setDid(_tmpDid);
        final String _tmpDidDes;
        _tmpDidDes = _cursor.getString(_cursorIndexOfDidDes);
        _item.setDidDes(_tmpDidDes);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.setFileName(_tmpFileName);
        final String _tmpThumbnail;
        _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        _item.setThumbnail(_tmpThumbnail);
        final long _tmpTotalSize;
        _tmpTotalSize = _cursor.getLong(_cursorIndexOfTotalSize);
        _item.setTotalSize(_tmpTotalSize);
        final int _tmpTotalPartCount;
        _tmpTotalPartCount = _cursor.getInt(_cursorIndexOfTotalPartCount);
        _item.setTotalPartCount(_tmpTotalPartCount);
        final String _tmpDlDevice;
        _tmpDlDevice = _cursor.getString(_cursorIndexOfDlDevice);
        _item.setDlDevice(_tmpDlDevice);
        final long _tmpCurrentSize;
        _tmpCurrentSize = _cursor.getLong(_cursorIndexOfCurrentSize);
        _item.setCurrentSize(_tmpCurrentSize);
        final long _tmpWriteSize;
        _tmpWriteSize = _cursor.getLong(_cursorIndexOfWriteSize);
        _item.setWriteSize(_tmpWriteSize);
        final float _tmpFraction;
        _tmpFraction = _cursor.getFloat(_cursorIndexOfFraction);
        _item.setFraction(_tmpFraction);
        final float _tmpAverageSpeed;
        _tmpAverageSpeed = _cursor.getFloat(_cursorIndexOfAverageSpeed);
        _item.setAverageSpeed(_tmpAverageSpeed);
        final boolean _tmpInvisibleTask;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfInvisibleTask);
        _tmpInvisibleTask = _tmp != 0;
        _item.setInvisibleTask(_tmpInvisibleTask);
        final long _tmpFileModifiedTime;
        _tmpFileModifiedTime = _cursor.getLong(_cursorIndexOfFileModifiedTime);
        _item.setFileModifiedTime(_tmpFileModifiedTime);
        final String _tmpFileIndexId;
        _tmpFileIndexId = _cursor.getString(_cursorIndexOfFileIndexId);
        _item.setFileIndexId(_tmpFileIndexId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Its SQL is the same as getRunningTasks(int, long), so for the same arguments both return the
   * same rows.
   */
  @Override
  public List<Task> getSuspendTasks(final int taskType, final long userId) {
    final String _sql = "SELECT * FROM task WHERE status != 2 AND taskType = ? AND fraction != 1 AND userId = ? AND invisibleTask = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, taskType);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfRemoteTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteTaskId");
      final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "taskType");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfResult = CursorUtil.getColumnIndexOrThrow(_cursor, "result");
      final int _cursorIndexOfErrMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "errMsg");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
      final int _cursorIndexOfSid = CursorUtil.getColumnIndexOrThrow(_cursor, "sid");
      final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
      final int _cursorIndexOfDidDes = CursorUtil.getColumnIndexOrThrow(_cursor, "didDes");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSize");
      final int _cursorIndexOfTotalPartCount = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPartCount");
      final int _cursorIndexOfDlDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "dlDevice");
      final int _cursorIndexOfCurrentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "currentSize");
      final int _cursorIndexOfWriteSize = CursorUtil.getColumnIndexOrThrow(_cursor, "writeSize");
      final int _cursorIndexOfFraction = CursorUtil.getColumnIndexOrThrow(_cursor, "fraction");
      final int _cursorIndexOfAverageSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "averageSpeed");
      final int _cursorIndexOfInvisibleTask = CursorUtil.getColumnIndexOrThrow(_cursor, "invisibleTask");
      final int _cursorIndexOfFileModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fileModifiedTime");
      final int _cursorIndexOfFileIndexId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIndexId");
      // Empty when nothing matches, never null; order is not fixed since the SQL has no ORDER BY.
      final List<Task> _result = new ArrayList<Task>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Task _item;
        _item = new Task();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpFileId;
        _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
        _item.setFileId(_tmpFileId);
        final String _tmpRemoteTaskId;
        _tmpRemoteTaskId = _cursor.getString(_cursorIndexOfRemoteTaskId);
        _item.setRemoteTaskId(_tmpRemoteTaskId);
        final int _tmpTaskType;
        _tmpTaskType = _cursor.getInt(_cursorIndexOfTaskType);
        _item.setTaskType(_tmpTaskType);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        _item.setExtra(_tmpExtra);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final int _tmpResult;
        _tmpResult = _cursor.getInt(_cursorIndexOfResult);
        _item.setResult(_tmpResult);
        final String _tmpErrMsg;
        _tmpErrMsg = _cursor.getString(_cursorIndexOfErrMsg);
        _item.setErrMsg(_tmpErrMsg);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.setUpdateTime(_tmpUpdateTime);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        _item.setEndTime(_tmpEndTime);
        final String _tmpSid;
        _tmpSid = _cursor.getString(_cursorIndexOfSid);
        _item.setSid(_tmpSid);
        final String _tmpDid;
        _tmpDid = _cursor.getString(_cursorIndexOfDid);
        _item.setDid(_tmpDid);
        final String _tmpDidDes;
        _tmpDidDes = _cursor.getString(_cursorIndexOfDidDes);
        _item.setDidDes(_tmpDidDes);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.setFileName(_tmpFileName);
        final String _tmpThumbnail;
        _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        _item.setThumbnail(_tmpThumbnail);
        final long _tmpTotalSize;
        _tmpTotalSize = _cursor.getLong(_cursorIndexOfTotalSize);
        _item.setTotalSize(_tmpTotalSize);
        final int _tmpTotalPartCount;
        _tmpTotalPartCount = _cursor.getInt(_cursorIndexOfTotalPartCount);
        _item.setTotalPartCount(_tmpTotalPartCount);
        final String _tmpDlDevice;
        _tmpDlDevice = _cursor.getString(_cursorIndexOfDlDevice);
        _item.setDlDevice(_tmpDlDevice);
        final long _tmpCurrentSize;
        _tmpCurrentSize = _cursor.getLong(_cursorIndexOfCurrentSize);
        _item.setCurrentSize(_tmpCurrentSize);
        final long _tmpWriteSize;
        _tmpWriteSize = _cursor.getLong(_cursorIndexOfWriteSize);
        _item.setWriteSize(_tmpWriteSize);
        final float _tmpFraction;
        _tmpFraction = _cursor.getFloat(_cursorIndexOfFraction);
        _item.setFraction(_tmpFraction);
        final float _tmpAverageSpeed;
        _tmpAverageSpeed = _cursor.getFloat(_cursorIndexOfAverageSpeed);
        _item.setAverageSpeed(_tmpAverageSpeed);
        final boolean _tmpInvisibleTask;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfInvisibleTask);
        _tmpInvisibleTask = _tmp != 0;
        _item.setInvisibleTask(_tmpInvisibleTask);
        final long _tmpFileModifiedTime;
        _tmpFileModifiedTime = _cursor.getLong(_cursorIndexOfFileModifiedTime);
        _item.setFileModifiedTime(_tmpFileModifiedTime);
        final String _tmpFileIndexId;
        _tmpFileIndexId = _cursor.getString(_cursorIndexOfFileIndexId);
        _item.setFileIndexId(_tmpFileIndexId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Its SQL is the same as getRunningTasks(long), so for the same user both return the same rows.
   */
  @Override
  public List<Task> getSuspendTasks(final long userId) {
    final String _sql = "SELECT * FROM task WHERE status != 2 AND fraction != 1 AND userId = ? AND invisibleTask = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfRemoteTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteTaskId");
      final int _cursorIndexOfTaskType = CursorUtil.getColumnIndexOrThrow(_cursor, "taskType");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfResult = CursorUtil.getColumnIndexOrThrow(_cursor, "result");
      final int _cursorIndexOfErrMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "errMsg");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
      final int _cursorIndexOfSid = CursorUtil.getColumnIndexOrThrow(_cursor, "sid");
      final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
      final int _cursorIndexOfDidDes = CursorUtil.getColumnIndexOrThrow(_cursor, "didDes");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSize");
      final int _cursorIndexOfTotalPartCount = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPartCount");
      final int _cursorIndexOfDlDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "dlDevice");
      final int _cursorIndexOfCurrentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "currentSize");
      final int _cursorIndexOfWriteSize = CursorUtil.getColumnIndexOrThrow(_cursor, "writeSize");
      final int _cursorIndexOfFraction = CursorUtil.getColumnIndexOrThrow(_cursor, "fraction");
      final int _cursorIndexOfAverageSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "averageSpeed");
      final int _cursorIndexOfInvisibleTask = CursorUtil.getColumnIndexOrThrow(_cursor, "invisibleTask");
      final int _cursorIndexOfFileModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "fileModifiedTime");
      final int _cursorIndexOfFileIndexId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIndexId");
      // Pre-sized from getCount; one fresh Task per row.
      final List<Task> _result = new ArrayList<Task>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Task _item;
        _item = new Task();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpFileId;
        _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
        _item.setFileId(_tmpFileId);
        final String _tmpRemoteTaskId;
        _tmpRemoteTaskId = _cursor.getString(_cursorIndexOfRemoteTaskId);
        _item.setRemoteTaskId(_tmpRemoteTaskId);
        final int _tmpTaskType;
        _tmpTaskType = _cursor.getInt(_cursorIndexOfTaskType);
        _item.setTaskType(_tmpTaskType);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final String _tmpExtra;
        _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
        _item.setExtra(_tmpExtra);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final int _tmpResult;
        _tmpResult = _cursor.getInt(_cursorIndexOfResult);
        _item.setResult(_tmpResult);
        final String _tmpErrMsg;
        _tmpErrMsg = _cursor.getString(_cursorIndexOfErrMsg);
        _item.setErrMsg(_tmpErrMsg);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.setUpdateTime(_tmpUpdateTime);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        _item.setEndTime(_tmpEndTime);
        final String _tmpSid;
        _tmpSid = _cursor.getString(_cursorIndexOfSid);
        _item.setSid(_tmpSid);
        final String _tmpDid;
        _tmpDid = _cursor.getString(_cursorIndexOfDid);
        _item.setDid(_tmpDid);
        final String _tmpDidDes;
        _tmpDidDes = _cursor.getString(_cursorIndexOfDidDes);
        _item.setDidDes(_tmpDidDes);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.setFilePath(_tmpFilePath);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.setFileName(_tmpFileName);
        final String _tmpThumbnail;
        _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        _item.setThumbnail(_tmpThumbnail);
        final long _tmpTotalSize;
        _tmpTotalSize = _cursor.getLong(_cursorIndexOfTotalSize);
        _item.setTotalSize(_tmpTotalSize);
        final int _tmpTotalPartCount;
        _tmpTotalPartCount = _cursor.getInt(_cursorIndexOfTotalPartCount);
        _item.setTotalPartCount(_tmpTotalPartCount);
        final String _tmpDlDevice;
        _tmpDlDevice = _cursor.getString(_cursorIndexOfDlDevice);
        _item.setDlDevice(_tmpDlDevice);
        final long _tmpCurrentSize;
        _tmpCurrentSize = _cursor.getLong(_cursorIndexOfCurrentSize);
        _item.setCurrentSize(_tmpCurrentSize);
        final long _tmpWriteSize;
        _tmpWriteSize = _cursor.getLong(_cursorIndexOfWriteSize);
        _item.setWriteSize(_tmpWriteSize);
        final float _tmpFraction;
        _tmpFraction = _cursor.getFloat(_cursorIndexOfFraction);
        _item.setFraction(_tmpFraction);
        final float _tmpAverageSpeed;
        _tmpAverageSpeed = _cursor.getFloat(_cursorIndexOfAverageSpeed);
        _item.setAverageSpeed(_tmpAverageSpeed);
        final boolean _tmpInvisibleTask;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfInvisibleTask);
        _tmpInvisibleTask = _tmp != 0;
        _item.setInvisibleTask(_tmpInvisibleTask);
        final long _tmpFileModifiedTime;
        _tmpFileModifiedTime = _cursor.getLong(_cursorIndexOfFileModifiedTime);
        _item.setFileModifiedTime(_tmpFileModifiedTime);
        final String _tmpFileIndexId;
        _tmpFileIndexId = _cursor.getString(_cursorIndexOfFileIndexId);
        _item.setFileIndexId(_tmpFileIndexId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Deletes task_info rows, not task rows, whose id is in the list. The SQL is built on each call
   * because the number of placeholders follows the list size; a very long list can exceed SQLite's
   * limit on placeholders in one statement, and compiling then fails. A null list throws at
   * ids.size() before any SQL runs.
   */
  @Override
  public void deleteByIds(final List<Long> ids) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM task_info WHERE id IN (");
    final int _inputSize = ids.size();
    // Appends one placeholder per element, comma-separated; for three ids the SQL ends in IN
    // (?,?,?).
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled fresh on each call rather than shared, because the SQL text changes with the list
    // length.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // Binding starts at 1 and advances once per element, null ones included, so each value lines
    // up with its placeholder.
    for (Long _item : ids) {
      if (_item == null) {
        // A null element binds NULL; id IN (..., NULL, ...) never matches on that value, so a null
        // entry deletes nothing.
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    // As in the other deletes, the statement is fully bound before the transaction opens, and only
    // execution runs inside it.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
