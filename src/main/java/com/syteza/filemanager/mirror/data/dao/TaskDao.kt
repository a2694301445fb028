/*
 * Queries and prunes the task table, whose status is text such as 'SUCCESS', 'FAILED' or
 * 'SUSPEND', with ordering mostly by update_time. Reads group one user's tasks by status and
 * task_type. Cleanup deletes remove finished tasks by their visible flag, by age via insert_time,
 * or when task_info marks their remote_task_id with complete_success = 1.
 */
package com.syteza.filemanager.mirror.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.syteza.filemanager.mirror.data.entities.Task

@Dao
interface TaskDao : AbstractDao<Task> {
    @Query("SELECT * FROM task WHERE id LIKE :id AND user_id = :userId LIMIT 1")
    operator fun get(id: Int, userId: Long): Task

    /**
     * IN with a single Int acts as plain equality, and no status filter applies, so finished tasks
     * of that type are returned too.
     */
    @Query("SELECT * FROM task WHERE user_id = :userId and task_type IN (:taskType)")
    fun getRunningTasks(taskType: Int, userId: Long): List<Task>

    /**
     * LIKE without wildcards acts as an equality that ignores ASCII case, unlike the = 'SUCCESS'
     * used by the delete queries.
     */
    @Query("SELECT * FROM task WHERE user_id = :userId and task_type IN (:taskType) and status LIKE 'SUCCESS'")
    fun getSuccessTasks(taskType: Int, userId: Long): List<Task>

    @Query("SELECT * FROM task WHERE user_id = :userId and task_type IN (:taskType) and status LIKE 'SUCCESS' order by update_time")
    fun getCompleteTasks(taskType: Int, userId: Long): List<Task>

    /**
     * Pending tasks of one type, oldest update_time first and at most limit of them; SUSPEND and
     * any other status except SUCCESS and FAILED are included.
     */
    @Query("SELECT * FROM task WHERE user_id = :userId and task_type IN (:taskType) and status not like 'SUCCESS' and status not like 'FAILED' order by update_time limit :limit")
    fun getExecutableTasks(taskType: Int, userId: Long, limit: Int): List<Task>

    @Query("SELECT * FROM task WHERE user_id = :userId and status not like 'SUCCESS' and status not like 'FAILED' order by update_time")
    fun getRunningTasks(userId: Long): List<Task>

    @Query("select * from task where user_id = :userId and task_type = :taskType and status not like 'SUCCESS' and status not like 'FAILED' and visible = 1")
    fun getInvisibleRunningTasks(taskType: Int, userId: Long): List<Task>

    @Query("SELECT * FROM task WHERE user_id = :userId and task_type IN (:taskType) and status LIKE 'FAILED'")
    fun getFailedTasks(taskType: Int, userId: Long): List<Task>

    @Query("SELECT * FROM task WHERE status LIKE 'SUSPEND' AND user_id = :userId and task_type IN (:taskType)")
    fun getSuspendTasks(taskType: Int, userId: Long): List<Task>

    @Query("SELECT * FROM task WHERE status LIKE 'SUSPEND' AND user_id = :userId")
    fun getSuspendTasks(userId: Long): List<Task>

    /**
     * status must match 'FAILED'; all other arguments are
     * substring matches, and remote has encoded slashes turned back into '/' before the time is
     * matched.
     */
    @Query("SELECT * FROM task WHERE user_id = :userId and status like 'FAILED' and local like '%' || :did || '%' and remote like '%' || :localFileId || '%' and replace(remote, '%2F', '/') like '%' || :fileModifiedTime || '%' and errmsg like '%' || :errMsg || '%' and task_type in (:taskType) order by id desc limit 1")
    fun getFailedTask(
        taskType: Int,
        did: String,
        localFileId: String,
        fileModifiedTime: Long,
        errMsg: String,
        userId: Long
    ): Task?

    @Query("SELECT * FROM task WHERE remote_task_id = :remoteTaskId and user_id = :userId order by id desc limit 1")
    fun getByRemoteTaskId(remoteTaskId: String?, userId: Long): Task?

    @Query("SELECT * FROM task where sid = :sid and user_id = :userId")
    fun getBySid(sid: String, userId: Long): Task?

    @Query("SELECT DISTINCT t.remote_task_id FROM task_info t WHERE t.complete_success = 1 AND t.user_id = :userId")
    fun getOverCountFinishedTaskId(userId: Long): List<String>

    /**
     * The user_id test applies only to task, so the subquery takes remote_task_ids from every
     * user's task_info; getOverCountFinishedTaskId instead lists the ids from one user's
     * task_info.
     */
    @Query("DELETE FROM task WHERE remote_task_id IN (SELECT DISTINCT t.remote_task_id FROM task_info t WHERE t.complete_success = 1) AND user_id = :userId")
    fun removeOverCountFinishedTask(userId: Long)

    @Query("DELETE FROM task where remote_task_id = :remoteTaskId and user_id = :userId")
    fun deleteByTaskId(remoteTaskId: String?, userId: Long)

    /**
     * Uses <> 'SUCCESS', so FAILED tasks are counted here even though getRunningTasks leaves them
     * out.
     */
    @Query("select count(1) from task where status <> 'SUCCESS' and visible = 1 and user_id = :userId")
    fun getRunningTaskCount(userId: Long): Int

    @Query("select count(1) from task where task_type in (:taskType) and status <> 'SUCCESS' and visible = 1 and user_id = :userId")
    fun getExecutingTaskCount(taskType: Int, userId: Long): Int

    @Query("DELETE FROM task WHERE status = 'SUCCESS' and task_type in (:taskType) and user_id = :userId")
    fun removeSuccessTask(taskType: Int, userId: Long)

    /**
     * removeCompleteTask and removeRunningTask split SUCCESS rows by visible 1 and 0, while
     * removeSuccessTask removes them whatever visible holds.
     */
    @Query("DELETE FROM task WHERE status = 'SUCCESS' and visible = 1 and task_type in (:taskType) and user_id = :userId")
    fun removeCompleteTask(taskType: Int, userId: Long)

    @Query("DELETE FROM task WHERE status = 'SUCCESS' and visible = 0 and task_type in (:taskType) and user_id = :userId")
    fun removeRunningTask(taskType: Int, userId: Long)

    /**
     * Removes visible finished tasks of one type inserted before currentTime;
     * cleanOutdateOngoingTasks runs the same delete for every task_type.
     */
    @Query("DELETE FROM task WHERE (status = 'SUCCESS' or status = 'FAILED') and task_type in (:taskType) and visible = 1 and insert_time < :currentTime and user_id = :userId;\n")
    fun removeDirtyTasks(taskType: Int, currentTime: Long, userId: Long)

    /**
     * Deletes task rows, not task_info rows: user_id and the insert_time cutoff test task_info
     * inside the subquery, so the outer delete has no user filter of its own.
     */
    @Query("DELETE FROM task WHERE remote_task_id in (select distinct remote_task_id from task_info where status = 'SUCCESS' and insert_time < :createTime and user_id = :userId)")
    fun clearOutDateOngoingTaskInfos(createTime: Long, userId: Long)

    @Query("DELETE FROM task WHERE (status = 'SUCCESS' or status = 'FAILED') and visible = 1 and insert_time < :createTime and user_id = :userId;\n")
    fun cleanOutdateOngoingTasks(createTime: Long, userId: Long)

    /**
     * No user_id filter, so the ids are matched for every user.
     */
    @Query("DELETE FROM task WHERE id in (:ids)")
    fun deleteByIds(ids: MutableList<Long>)

    @Query("DELETE FROM task WHERE id = :id AND user_id = :userId")
    fun deleteById(id: Long, userId: Long)

    @Insert
    fun insertAll(vararg tasks: Task)

    @Query("DELETE FROM task where user_id = :userId")
    fun deleteAll(userId: Long): Int
}
