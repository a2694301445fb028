/*
 * Queries the task table, and in deleteStaleTaskInfo and deleteTaskInfoByIds also the task_info
 * table. Methods filter tasks by status (2 or not 2), fraction, result, taskType and the
 * invisibleTask flag, and every method except deleteAll and deleteTaskInfoByIds filters by userId.
 * Order matters for cleanup. deleteStaleTaskInfo takes its remoteTaskId values from task rows, so
 * it must run before deleteStaleUnfinished removes those rows. Likewise, findOldCompletedRemoteIds
 * must be called before deleteOldCompleted.
 */
package app.account

import androidx.room.Dao
import androidx.room.Query
import app.taskdb.model.Task2

@Dao
interface TaskDao : BaseDao<Task2> {
  @Query("SELECT * FROM task WHERE id = :id AND userId = :userId")
  fun findById(id: Int, userId: Long): Task2?

  @Query("SELECT * FROM task WHERE status != 2 AND fraction != 1  AND userId = :userId AND invisibleTask = 0")
  fun findInProgressVisible(userId: Long): List<Task2>

  @Query("SELECT * FROM task WHERE status != 2 AND fraction != 1 AND userId = :userId AND invisibleTask = 0")
  fun findInProgress(userId: Long): List<Task2>

  /**
   * Counts each remoteTaskId once, so three task rows of one remote task give 1. Rows with an
   * empty sid are excluded, and COUNT DISTINCT ignores a NULL remoteTaskId.
   */
  @Query("SELECT COUNT(DISTINCT(remoteTaskId)) FROM task WHERE status != 2 AND sid != \"\" AND taskType = :taskType AND fraction != 1 AND userId = :userId AND invisibleTask = 0")
  fun countDistinctRemoteTasks(taskType: Int, userId: Long): Int

  /**
   * The same distinct count, without the sid and taskType filters.
   */
  @Query("SELECT COUNT(DISTINCT(remoteTaskId)) FROM task WHERE status != 2 AND fraction != 1 AND userId = :userId AND invisibleTask = 0")
  fun countDistinctRemoteTasksInProgress(userId: Long): Int

  /**
   * Selects status 2 rows with a non-zero result; findSucceeded1 is the counterpart with result 0.
   */
  @Query("SELECT * FROM task WHERE status = 2 AND result != 0 AND taskType = :taskType AND userId = :userId AND invisibleTask = 0")
  fun findFailed(taskType: Int, userId: Long): List<Task2>

  /**
   * The errMsg clause skips tasks that failed with the given message. A null did or localFileId
   * compares as unknown in SQL, so it matches no row.
   */
  @Query("SELECT * FROM task WHERE status = 2 AND result != 0 AND taskType = :taskType AND did = :did AND fileId = :localFileId AND fileModifiedTime = :fileModifiedTime AND errMsg != :errMsg AND userId = :userId AND invisibleTask = 0 LIMIT 1")
  fun findFailedDuplicate(
    taskType: Int,
    did: String?,
    localFileId: String?,
    fileModifiedTime: Long,
    errMsg: String,
    userId: Long
  ): Task2?

  @Query("SELECT * FROM task WHERE status != 2 AND taskType = :taskType AND sid = \"\" AND fraction != 1 AND userId = :userId AND invisibleTask = 0 ORDER BY createTime DESC LIMIT :limit")
  fun findPendingWithoutSid(taskType: Int, userId: Long, limit: Int): List<Task2>

  @Query("SELECT * FROM task WHERE sid = :sid AND userId = :userId")
  fun findBySid(sid: String, userId: Long): Task2?

  @Query("SELECT * FROM task WHERE status = 2 AND result == 0 AND taskType = :taskType AND userId = :userId AND invisibleTask = 0")
  fun findSucceeded1(taskType: Int, userId: Long): List<Task2>

  /**
   * Invisible tasks and status 2 rows of this type are kept.
   */
  @Query("DELETE FROM task WHERE status != 2 AND taskType = :taskType AND userId = :userId AND invisibleTask = 0")
  fun deleteVisibleInProgressByType(taskType: Int, userId: Long)

  @Query("DELETE FROM task WHERE id = :id AND userId = :userId")
  fun deleteById(id: Long, userId: Long)

  @Query("DELETE FROM task WHERE remoteTaskId = :remoteTaskId AND userId = :userId")
  fun deleteByRemoteTaskId(remoteTaskId: String?, userId: Long)

  @Query("DELETE FROM task")
  fun deleteAll(): Int

  /**
   * Removes rows created at least 24*60*60*1000 = 86,400,000 before the createTime argument, which
   * is a day when times are milliseconds. For example, createTime 100,000,000 removes unfinished
   * rows created at or before 13,600,000.
   */
  @Query("DELETE FROM task WHERE userId = :userId AND fraction < 1 AND status != 2 AND (:createTime - createTime >= 24*60*60*1000)")
  fun deleteStaleUnfinished(userId: Long, createTime: Long)

  /**
   * Uses the same age test as deleteStaleUnfinished. task_info.userId is not checked, so task_info
   * rows are removed for every remoteTaskId the subquery finds.
   */
  @Query("DELETE FROM task_info WHERE remoteTaskId IN (SELECT remoteTaskId FROM task WHERE userId = :userId AND fraction < 1 AND status != 2 AND (:createTime - createTime >= 24*60*60*1000))")
  fun deleteStaleTaskInfo(userId: Long, createTime: Long)

  /**
   * Every condition must hold: status and result both -1, updateTime 0, a non-empty sid, and more
   * than 30000 between currentTime and createTime. At exactly 30000 the row stays.
   */
  @Query("DELETE FROM task WHERE status = -1 AND result = -1 AND (:currentTime - createTime) > 30000 AND updateTime = 0 AND sid != \"\" AND taskType = :taskType AND userId = :userId")
  fun deleteFailedOrphans(taskType: Int, currentTime: Long, userId: Long)

  @Query("SELECT * FROM task WHERE status != 2 AND taskType = :taskType AND fraction != 1 AND userId = :userId AND invisibleTask = 0")
  fun findInProgressByType(taskType: Int, userId: Long): List<Task2>

  /**
   * Takes task_info ids, not task ids.
   */
  @Query("DELETE FROM task_info WHERE id IN (:ids)")
  fun deleteTaskInfoByIds(ids: List<Long>)

  /**
   * Returns remote ids of this user's finished visible tasks that fall outside the kept 500.
   */
  @Query("SELECT remoteTaskId FROM task WHERE status = 2 AND userId = :userId AND invisibleTask = 0 AND id NOT IN (SELECT id FROM task WHERE userId = :userId AND status = 2 AND invisibleTask = 0 ORDER BY createTime DESC LIMIT 500)")
  fun findOldCompletedRemoteIds(userId: Long): List<String?>

  /**
   * Keeps the user's 500 newest visible status 2 tasks by createTime; with 620 such rows, the 120
   * oldest are deleted.
   */
  @Query("DELETE FROM task WHERE status = 2 AND userId = :userId AND invisibleTask = 0 AND id NOT IN (SELECT id FROM task WHERE userId = :userId AND status = 2 AND invisibleTask = 0 ORDER BY createTime DESC LIMIT 500)")
  fun deleteOldCompleted(userId: Long)

  @Query("SELECT * FROM task WHERE status = 2 AND taskType = :taskType AND userId = :userId AND invisibleTask = 0")
  fun findVisibleCompleted(taskType: Int, userId: Long): List<Task2>

  /**
   * The same filter as findInProgressByType, but for invisibleTask = 1.
   */
  @Query("SELECT * FROM task WHERE status != 2 AND taskType = :taskType AND fraction != 1 AND userId = :userId AND invisibleTask = 1")
  fun findInvisibleInProgress(taskType: Int, userId: Long): List<Task2>

  /**
   * Several rows may share a remoteTaskId, as the DISTINCT counts allow, but only one is returned.
   */
  @Query("SELECT * FROM task WHERE remoteTaskId = :remoteTaskId AND userId = :userId")
  fun findByRemoteTaskId(remoteTaskId: String?, userId: Long): Task2?

  @Query("DELETE FROM task WHERE status = 2 AND taskType = :taskType AND userId = :userId AND invisibleTask = 0")
  fun deleteCompletedByType(taskType: Int, userId: Long)
}
