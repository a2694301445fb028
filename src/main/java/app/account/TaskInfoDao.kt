/*
 * Accesses task_info rows, which are grouped by remoteTaskId and ordered within a group by index.
 * Most lookups and deletes also filter by userId; deleteByRemoteTaskIds and deleteAll do not.
 */
package app.account

import androidx.room.Dao
import androidx.room.Query
import app.taskdb.model.DownloadTaskInfo

@Dao
interface TaskInfoDao : BaseDao<DownloadTaskInfo> {
  @Query("DELETE FROM task_info WHERE remoteTaskId IN (:remoteTaskIds)")
  fun deleteByRemoteTaskIds(remoteTaskIds: List<String?>)

  /**
   * The backticks quote index because it is an SQL keyword; results come back in ascending index
   * order.
   */
  @Query("SELECT * FROM task_info WHERE remoteTaskId = :remoteTaskId AND userId = :userId ORDER BY `index` ASC")
  fun findAllByRemoteTaskId(remoteTaskId: String?, userId: Long): List<DownloadTaskInfo>

  /**
   * If several rows match, only one is returned.
   */
  @Query("SELECT * FROM task_info WHERE remoteTaskId = :remoteTaskId AND `index` = :index AND userId = :userId ORDER BY `index` ASC")
  fun findByIndex(remoteTaskId: String?, index: Int, userId: Long): DownloadTaskInfo?

  @Query("DELETE FROM task_info WHERE remoteTaskId = :remoteTaskId AND userId = :userId")
  fun deleteByRemoteTaskId(remoteTaskId: String?, userId: Long)

  /**
   * Returns the number of rows deleted.
   */
  @Query("DELETE FROM task_info WHERE userId = :userId")
  fun deleteByUserId(userId: Long): Int

  @Query("DELETE FROM task_info WHERE userId = :userId AND taskType = :taskType")
  fun deleteByUserAndType(userId: Long, taskType: Int)

  @Query("DELETE FROM task_info WHERE filePath IN (:paths) AND userId = :userId")
  fun deleteByPaths(paths: ArrayList<String?>, userId: Long)

  @Query("DELETE FROM task_info")
  fun deleteAll(): Int

  @Query("SELECT * FROM task_info WHERE tag = :tag AND remoteTaskId = :remoteTaskId AND userId = :userId")
  fun findByTag(tag: String?, remoteTaskId: String?, userId: Long): DownloadTaskInfo?
}
