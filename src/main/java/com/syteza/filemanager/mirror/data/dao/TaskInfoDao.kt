/*
 * Queries task_info rows, which are grouped under a remote_task_id, linked to one another by tag,
 * and flagged by complete_success and complete_failed. Most reads and deletes filter on user_id.
 * Lookups by tag take the newest row by id whose data_type is 'leaf.intent'.
 */
package com.syteza.filemanager.mirror.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.syteza.filemanager.mirror.data.entities.TaskInfo

@Dao
interface TaskInfoDao : AbstractDao<TaskInfo> {
    @Query("SELECT * FROM task_info WHERE user_id = :userId")
    fun getAll(userId: Long): List<TaskInfo>

    @Query("SELECT * FROM task_info WHERE remote_task_id LIKE :remoteTaskId and user_id = :userId")
    fun getByRemoteTaskId(remoteTaskId: String, userId: Long): List<TaskInfo?>?

    @Query("SELECT * FROM task_info WHERE remote_task_id LIKE :remoteTaskId and index_in_progress LIKE :index and user_id = :userId")
    fun getByRemoteTaskIdAndIndex(remoteTaskId: String, index: Int, userId: Long): TaskInfo?

    @Query("SELECT * FROM task_info WHERE id IN (:ids) and user_id = :userId")
    fun loadAllByIds(ids: IntArray, userId: Long): List<TaskInfo>

    @Query("SELECT * FROM task_info WHERE id LIKE :id and user_id = :userId limit 1")
    operator fun get(id: Int, userId: Long): TaskInfo

    /**
     * The tag argument matches anywhere inside tag, so 'ab' also finds 'xaby', and the highest id
     * among matches is returned.
     */
    @Query("SELECT * FROM task_info WHERE tag like '%' || :tag || '%' and data_type like 'leaf.intent' and user_id = :userId order by id desc limit 1")
    operator fun get(tag: String?, userId: Long): TaskInfo?

    @Query("SELECT * FROM task_info WHERE tag like '%' || :tag || '%' and data_type like 'leaf.intent' and remote_task_id != :remoteTaskId and user_id = :userId order by id desc limit 1")
    operator fun get(tag: String?, remoteTaskId: String?, userId: Long): TaskInfo?

    @Insert
    fun insertAll(vararg tasks: TaskInfo)

    @Query("DELETE FROM task_info WHERE id = :id AND user_id = :userId")
    fun deleteById(id: Long, userId: Long): Int

    /**
     * No user_id filter, so matching rows of every user are removed.
     */
    @Query("DELETE FROM task_info where remote_task_id in (:remoteTaskIds) ")
    fun removeTaskInfoByTaskIds(remoteTaskIds: MutableList<String>)

    /**
     * Deletes whole tag groups: once any of the user's rows has data containing filePath, every
     * row sharing its tag goes, including other users' rows and rows whose data never mentions the
     * path.
     */
    @Query("delete from task_info where tag in (select tag from task_info where data like '%' || :filePath || '%' and user_id = :userId)")
    fun removeTaskByFilePath(filePath: String?, userId: Long)

    @Query("delete from task_info where tag in (select tag from task_info where data in (:paths) and user_id = :userId)")
    fun removeTaskByFilePath(paths: ArrayList<String?>?, userId: Long)

    @Query("DELETE FROM task_info WHERE remote_task_id LIKE :remoteTaskId and user_id = :userId")
    fun removeByRemoteTaskId(remoteTaskId: String?, userId: Long)

    @Query("delete from task_info where user_id = :userId")
    fun removeAllTask(userId: Long)

    /**
     * taskType matches as a substring of data, so 1 also matches data containing 12 or 21.
     */
    @Query("delete from task_info where data like '%' || :taskType || '%' and user_id = :userId")
    fun removeAllTask(userId: Long, taskType: Int)

    /**
     * Counts rows whose complete_success and complete_failed are both 0.
     */
    @Query("select count(1) from task_info where complete_success = 0 and complete_failed = 0 and user_id = :userId")
    fun getOngoingTaskCount(userId: Long): Int

    @Query("DELETE FROM task_info WHERE user_id = :userId")
    fun deleteAll(userId: Long): Int
}
