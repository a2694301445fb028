/*
 * Reads, classifies and clears file transfer task records, on the IO dispatcher, from two stores:
 * the cloud task center with its persistent store (TaskCenterManager and TaskPersistentManager),
 * and the local remote-task tables of FileIndexDBManager. Rows from both stores become FileTasks
 * entries for display. queryRunningTasks first calls queryFailedTasks, then merges live center
 * tasks, cached complete tasks and remote in-progress and finished tasks into running, success and
 * failed lists. The clear, clean and retry methods write back to the same two stores. Most methods
 * catch every Throwable and return an empty list, null or false; queryTaskInfo and cleanTask let
 * exceptions propagate.
 */
package com.syteza.filemanager.cloud.model

import android.app.Application
import com.lenovo.leos.cloud.lcp.TaskCenterManager
import com.lenovo.leos.cloud.lcp.common.TaskParams
import com.lenovo.leos.cloud.lcp.common.TaskUtils
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.lenovo.leos.cloud.lcp.dao.PersistentTask
import com.lenovo.leos.cloud.lcp.dao.TaskPersistentManager
import com.lenovo.leos.cloud.lcp.dao.vo.TaskInfo
import com.lenovo.leos.cloud.lcp.msgcenter.inter.MessageCenter
import com.lenovo.leos.cloud.lcp.taskcenter.inter.TaskHolder
import com.lenovo.leos.cloud.lcp.taskcenter.inter.TaskHolder.TaskType
import com.lenovo.leos.cloud.lcp.ui.FileTaskUtils
import com.lenovo.leos.cloud.lcp.ui.FileTasks
import com.lenovo.leos.cloud.lcp.ui.Tasks
import com.syteza.filemanager.mirror.data.FileIndexDBManager
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil
import com.syteza.filemanager.model.BaseRepository
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.DataFormatUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

/**
 * The Application is used to format sizes and to build TaskParams.Files for lookups in the task
 * center.
 */
class TaskRepository(app: Application) : BaseRepository() {
    private val application = app

    companion object {
        private const val TAG = "TaskRepository"
    }

    /**
     * RESTORE becomes DOWNLOAD and BACK becomes UPLOAD; any other value, including null, gives
     * null. Callers apply !! to the result, so another type makes them throw inside their try and
     * return false.
     */
    private fun mapToRemoteTaskType(taskType: TaskHolder.TaskType?): RemoteTaskUtil.TaskType? {
        return if(taskType == TaskHolder.TaskType.RESTORE) {
            RemoteTaskUtil.TaskType.DOWNLOAD
        } else if(taskType == TaskHolder.TaskType.BACK) {
            RemoteTaskUtil.TaskType.UPLOAD
        }  else {
            null
        }
    }

    // Maps the stored ordinal of a remote task type to the task center's type
    private fun convertE(remote: Int) =
        if(remote == RemoteTaskUtil.TaskType.DOWNLOAD.ordinal) {
            TaskHolder.TaskType.RESTORE
        } else {
            TaskHolder.TaskType.BACK
        }

    /**
     * Collects failed FILE tasks from the persistent store, then pending remote tasks, into a
     * LinkedHashSet, so duplicates by Tasks equality are dropped and first-seen order is kept.
     * With history false the query is limited to the current center's UUID; with history true null
     * is passed instead. Any error or cancellation yields an empty list.
     */
    private suspend fun queryFailedTasks(taskParams: TaskParams, recentDays: Int, history: Boolean) : ArrayList<Tasks> = withContext(Dispatchers.IO) {
        try {
            val set = LinkedHashSet<Tasks>()
            // If the task center for these params is null, the persistent-store query is skipped
            // entirely, even in history mode, and only remote tasks are returned.
            TaskCenterManager.getCenterInstance(taskParams)?.let { center ->
                TaskPersistentManager.getInstance().getFailedTasks(
                    taskParams.type().Index(), taskParams.taskType.ordinal, if (history) null else center.buildCenterUUID(), recentDays
                )
            }?.let {
                for(task in it) {
                    // Cancellation is raised as a plain Throwable and caught below, so a cancelled
                    // query returns an empty list rather than propagating.
                    if(!coroutineContext.isActive) {
                        throw Throwable("cancel query in loop")
                    }
                    // Only FILE holder rows produce an entry; every other holder type maps to null
                    // and is skipped at the add below.
                    val tasks = when(task.holderType) {
                        MessageCenter.HolderType.FILE.Index() -> {
                            val file = task.extra
                            // valueOf throws when task.type names no TaskType, which aborts the
                            // whole query into an empty list.
                            val totalSize = FileTaskUtils.getSize(application, file, TaskHolder.TaskType.valueOf(task.type))
                            // The transferred part is always formatted as zero, so a failed file
                            // shows zero over its total size.
                            val size = DataFormatUtils.formatFileSize(application, 0, 1) + "/" +
                                    DataFormatUtils.formatFileSize(application, totalSize, 1)
                            FileTasks(
                                task.puid, task.uuid, task.trackEvent,
                                false, task.group, task.holderType,
                                0, task.taskId, task.status,
                                task.type, task.result, size,
                                task.timestamp, task.extra
                            )
                        }
                        else -> null
                    }
                    tasks?.let { t -> set.add(t) }

                }
            }

            // RESTORE maps to DOWNLOAD, and any other task type, null included, maps to UPLOAD;
            // this differs from mapToRemoteTaskType, which returns null there.
            FileIndexDBManager.getInstance(ContextUtil.getContext()).getPendingTasksByType((if (taskParams.taskType == TaskHolder.TaskType.RESTORE) RemoteTaskUtil.TaskType.DOWNLOAD else RemoteTaskUtil.TaskType.UPLOAD).ordinal)?.let {
                it.forEach { task ->
                    val size = DataFormatUtils.formatFileSize(application, task.currentSize.toLong(), 1) + "/" +
                            DataFormatUtils.formatFileSize(application, task.totalSize.toLong(), 1)

                    // Remote rows get empty identifiers, status 4 and a progress of fraction times
                    // 100, truncated, so 0.999 becomes 99; the local id is narrowed with toInt.
                    val f = FileTasks("", "", "", false, "",
                        MessageCenter.HolderType.REMOTE.ordinal, (task.fraction * 100).toInt(), task.id.toInt(), 4, convertE(task.taskType).ordinal, task.result, size, task.createTime, task.remoteTaskId
                    )
                    set.add(f)
                }
            }
            // The copy keeps insertion order: persistent failures come first, then pending remote
            // tasks.
            val list = ArrayList(set)
            list
        } catch (e: Throwable) {
            AppLogger.error(TAG, "queryFailedTasks $e")
            ArrayList<Tasks>()
        }
    }

    /**
     * Deletes success records for this holder and type with a null parent, then the items of every
     * remote task of the mapped type, then calls cancelTask for that type. For a type other than
     * BACK or RESTORE the !! throws after the persistent delete has already run, and false is
     * returned.
     */
    suspend fun clearAllSuccessTaskRecords(holderType: MessageCenter.HolderType, taskType: TaskType)  : Boolean = withContext(
        Dispatchers.IO) {
        try {
            TaskPersistentManager.getInstance().deleteSuccessTasks(
                holderType.Index(),
                taskType.ordinal,
                null
            )
            FileIndexDBManager.getInstance(ContextUtil.getContext()).getTasksOfType(mapToRemoteTaskType(taskType)!!.ordinal)?.forEach {
                FileIndexDBManager.getInstance(ContextUtil.getContext()).deleteTaskItems(it.remoteTaskId)
            }
            FileIndexDBManager.getInstance(ContextUtil.getContext()).cancelTask(mapToRemoteTaskType(taskType)!!.ordinal)
            true
        } catch(t: Throwable) {
            LogUtil.d(TAG, "clearAllSuccessTaskRecords $holderType $taskType")
            false
        }
    }

    /**
     * For REMOTE, taskId is the FileIndexDBManager id: the items of that task's remoteTaskId are
     * deleted, then deleteTasksBefore runs with the same id widened to Long. Every other holder
     * type deletes one persistent record keyed by holder, type ordinal, puuid and id; for REMOTE,
     * taskType and puuid are ignored.
     */
    suspend fun clearTaskRecord(holderType: MessageCenter.HolderType, taskType: TaskType, taskId: Int, puuid: String?) : Boolean = withContext(Dispatchers.IO) {
        try {
            if(holderType == MessageCenter.HolderType.REMOTE) {
                FileIndexDBManager.getInstance(ContextUtil.getContext()).getTaskById(taskId)?.let {
                    FileIndexDBManager.getInstance(ContextUtil.getContext()).deleteTaskItems(it.remoteTaskId)
                }
                FileIndexDBManager.getInstance(ContextUtil.getContext()).deleteTasksBefore(taskId.toLong())
            } else {
                TaskPersistentManager.getInstance().deleteTask(
                    holderType.Index(),
                    taskType.ordinal,
                    puuid,
                    taskId
                )
            }
            true
        } catch(t: Throwable) {
            LogUtil.d(TAG, "clearTaskRecord $holderType $taskType, $taskId $t")
            false
        }
    }

    /**
     * Builds running, success and failed lists, each sorted newest first; returns null on any
     * error or cancellation.
     */
    suspend fun queryRunningTasks(taskParams: TaskParams, containsComplete: Boolean, recentDays: Int) : TaskViewModel.ManagerTaskResult? = withContext(Dispatchers.IO) {
        try {
            // recentDays -1 and history false are passed, so failures are limited to the current
            // center; the order lost by toHashSet is restored by the sort below.
            val history = queryFailedTasks(taskParams, -1, false).toHashSet()

            val runningTasks = LinkedHashSet<Tasks>()
            val successTasks = LinkedHashSet<Tasks>()
            val taskHashSet = TaskCenterManager.getCenterInstance(taskParams)
            // With no center and containsComplete false the query aborts and returns null; with
            // containsComplete true it continues using only cached and remote records.
            if(taskHashSet == null && !containsComplete) {
                throw Throwable("no taskCenter ${taskParams.keyInMap()}")
            }
            if(!coroutineContext.isActive) {
                throw Throwable("cancel query")
            }
            val tasks = LinkedHashSet<TaskInfo>()
            // Live tasks are read only while the center status is below 3; then its UUID scopes
            // the cached query, otherwise null is passed.
            val parentUUID = if(taskHashSet != null && taskHashSet.status < 3) {
                TaskCenterManager.getTasks(taskParams)?.let { set ->
                    for(info in set) {
                        tasks.add(info)
                    }
                }
                taskHashSet.buildCenterUUID()
            } else {
                null
            }
            TaskPersistentManager.getInstance().syncQueryCacheCompleteTasks(
                taskParams.type(), taskParams.taskType, parentUUID, recentDays)?.let { set ->
                for(task in set) {
                    // A cached task takes the center's status when its parentUUID matches the
                    // center, else status 3; a TaskInfo equal to a live one already in the set is
                    // not added again.
                    tasks.add(TaskUtils.createInfo(task, if(taskHashSet != null && task.parentUUID == taskHashSet.buildCenterUUID()) {
                        taskHashSet.status
                    } else {
                        3
                    }))

                }
            }

            for(info in tasks) {
                if(!coroutineContext.isActive) {
                    throw Throwable("cancel query in loop")
                }
                // Keeps FILE tasks of the requested type; a null requested type keeps every type.
                if(info.holderType == MessageCenter.HolderType.FILE &&
                    (taskParams.taskType == null || info.taskType == taskParams.taskType)) {
                    val file = info.extra
                    val totalSize = FileTaskUtils.getSize(application, file, info.taskType)
                    val size = DataFormatUtils.formatFileSize(application, 0, 1) + "/" +
                            DataFormatUtils.formatFileSize(application, totalSize, 1)
                    LogUtil.d(TAG, "getRunningTasks file $file size $size")

                    // Progress comes from the params bundle, defaulting to 0 when the bundle or
                    // the key is absent.
                    val task = FileTasks(info.puid, info.uuid, info.trackEvent, info.isAuto, info.group, info.holderType.Index(),
                        info.params?.getInt("key_task_progress")?:0, info.taskId, info.status, info.taskType.ordinal,
                        info.result, size, info.createTime, file)


                    // Status 4 with a nonzero result counts as failed, status 4 with result 0 as
                    // success, and status 6 is dropped; any other status is running. For example,
                    // status 4 with result 2 goes to history, and status 1 goes to running.
                    if(task.status == 4 && task.result != 0) {
                        history.add(task)
                    } else if(task.status == 4 && task.result == 0) {
                        successTasks.add(task)
                    } else if(task.status != 6) {
                        runningTasks.add(task)
                    }
                }
            }

            // Remote tasks still in progress are placed in the running list with status 2.
            FileIndexDBManager.getInstance(ContextUtil.getContext()).getInProgressTasksByType((if (taskParams.taskType == TaskHolder.TaskType.RESTORE) RemoteTaskUtil.TaskType.DOWNLOAD else RemoteTaskUtil.TaskType.UPLOAD).ordinal)?.let {
                it.forEach { task ->
                    if(!coroutineContext.isActive) {
                        throw Throwable("cancel query in loop")
                    }
                    val file = task.remoteTaskId
                    val size = DataFormatUtils.formatFileSize(application, task.currentSize.toLong(), 1) + "/" +
                            DataFormatUtils.formatFileSize(application, task.totalSize.toLong(), 1)
                    LogUtil.d(TAG, "getRunningTasks file $file size $size")
                    // Unlike the failed query, status is fixed at 2 here, and currentSize and
                    // totalSize give a real progress string.
                    val f = FileTasks("", "", "", false, "",
                        MessageCenter.HolderType.REMOTE.ordinal, (task.fraction * 100).toInt(), task.id.toInt(), 2,
                        convertE(task.taskType).ordinal, task.result, size, task.createTime, task.remoteTaskId
                    )
                    runningTasks.add(f)
                }
            }

            // Remote tasks that succeeded are placed in the success list with status 4.
            FileIndexDBManager.getInstance(ContextUtil.getContext()).getFinishedTasksByType((if (taskParams.taskType == TaskHolder.TaskType.RESTORE) RemoteTaskUtil.TaskType.DOWNLOAD else RemoteTaskUtil.TaskType.UPLOAD).ordinal)?.let {
                it.forEach { task ->
                    if(!coroutineContext.isActive) {
                        throw Throwable("cancel query in loop")
                    }
                    val file = task.remoteTaskId
                    val size = DataFormatUtils.formatFileSize(application, task.currentSize.toLong(), 1) + "/" +
                            DataFormatUtils.formatFileSize(application, task.totalSize.toLong(), 1)
                    LogUtil.d(TAG, "getSuccessTasks file $file size $size")
                    val f = FileTasks("", "", "", false,"",
                        MessageCenter.HolderType.REMOTE.ordinal, (task.fraction * 100).toInt(), task.id.toInt(), 4,
                        convertE(task.taskType).ordinal, task.result, size, task.createTime, task.remoteTaskId
                    )
                    successTasks.add(f)
                }
            }
            // Failures are merged into the success list and are also returned separately as failed.
            if(history.size > 0) {
                // The merged history holds failures from queryFailedTasks plus those found in the
                // loop, because both were added to the same set.
                successTasks.addAll(history)
            }
            val running = ArrayList(runningTasks)
            val success = ArrayList(successTasks)
            val failed = ArrayList(history)
            // sortByDescending is stable, so timestamps 5, 9, 7 become 9, 7, 5 and ties keep merge
            // order; the size check only skips sorting lists of zero or one item.
            if(running.size > 1) {
                running.sortByDescending {
                    it.timestamp
                }
            }
            if(success.size > 1) {
                success.sortByDescending {
                    it.timestamp
                }
            }
            if(failed.size > 1) {
                failed.sortByDescending {
                    it.timestamp
                }
            }
            TaskViewModel.ManagerTaskResult(
                TaskViewModel.TaskGroup(running, success), failed
            )
        } catch(t: Throwable) {
            AppLogger.error(
                TAG, "queryRunningTasks $t")
            null
        }
    }

    /**
     * Only the FILE holder type is supported; any other type throws and yields null. A null
     * taskType produces counts for every TaskType value, reusing one mutated TaskParams.
     */
    suspend fun queryRunningTasksCount(holderType: MessageCenter.HolderType, taskType: TaskType?) : HashMap<TaskType, Int>?  = withContext(Dispatchers.IO) {
        try {
            when (holderType) {
                MessageCenter.HolderType.FILE -> {
                    val map = HashMap<TaskType, Int>()
                    val taskParams = TaskParams.Files(application)
                    if (taskType != null) {
                        taskParams.taskType = taskType
                        val task = TaskCenterManager.getCenterInstance(taskParams)
                        // The pending count is total minus succeeded minus failed while the center
                        // status is below 3, otherwise 0; for example 10 total, 6 succeeded and 1
                        // failed give 3.
                        val count = if (task != null && task.status < 3) {
                            task.taskCount - task.successTasks - task.failedTasks
                        } else {
                            0
                        }
                        LogUtil.d(TAG, "queryRunningTasksCount $taskType cloud task count $count")
                        map[taskType] = count
                    } else {
                        for (type in TaskType.values()) {
                            // Cancellation between types throws, and the catch turns a partly
                            // filled map into null.
                            if (coroutineContext.isActive) {
                                taskParams.taskType = type
                                val task = TaskCenterManager.getCenterInstance(taskParams)
                                val count = if (task != null && task.status < 3) {
                                    task.taskCount - task.successTasks - task.failedTasks
                                } else {
                                    0
                                }
                                LogUtil.d(TAG, "queryRunningTasksCount $type cloud task count $count")
                                map[type] = count
                            } else {
                                throw Throwable("user cancel")
                            }
                        }
                    }
                    map
                }
                else -> {
                    throw Throwable("holderType $holderType do not support")
                }
            }
        } catch(t: Throwable) {
            LogUtil.d(TAG, "queryRunningTasksCount $t")
            null
        }
    }

    /**
     * The task of this holder type with the given id, looked up among the tasks of the upload and
     * the download center; null when neither center holds it.
     */
    suspend fun queryTaskInfo(holderType: MessageCenter.HolderType, taskId: Int): TaskInfo? = withContext(Dispatchers.IO) {
        // BACK is searched before RESTORE, so an id matching in both centers returns the upload
        // task.
        arrayOf(TaskType.BACK, TaskType.RESTORE).firstNotNullOfOrNull { type ->
            val params = TaskParams.Files(application).apply { setTaskType(type) }
            TaskCenterManager.getTasks(params)?.firstOrNull { it.taskId == taskId && it.holderType == holderType }
        }
    }

    /**
     * Cancels the task in the center of its type and drops its stored record. Returns the task
     * center's result.
     */
    suspend fun cleanTask(holderType: MessageCenter.HolderType, taskType: TaskType, taskId: Int, puid: String?): Int = withContext(Dispatchers.IO) {
        // The stored record is deleted whatever cancelTask returns, and that value is passed back
        // unchanged.
        val params = TaskParams.Files(application).apply { setTaskType(taskType) }
        val ret = TaskCenterManager.cancelTask(params, taskId)
        TaskPersistentManager.getInstance().deleteTask(holderType.Index(), taskType.ordinal, puid, taskId)
        ret
    }

    /**
     * Restarts each task through startSync with an adapter built from its Tasks fields, and sorts
     * tasks into succeeded and failed by the returned value. Any exception returns null and
     * discards both lists, even though earlier tasks may already have been restarted.
     */
    suspend fun retry(params: TaskParams, tasks: List<Tasks>): Array<ArrayList<Tasks>>?  = withContext(Dispatchers.IO) {
        try {
            val success = ArrayList<Tasks>()
            val fail = ArrayList<Tasks>()
            for (task in tasks) {
                val result =
                    TaskCenterManager.startSync(params, 5, arrayOf(object : PersistentTask {
                        override fun changeStatus(status: Int, target: Int): Boolean {
                            return true
                        }

                        override fun getCurrentStatus(): Int {
                            return 0
                        }

                        override fun getExtra(): String? {
                            return task.extra
                        }

                        override fun getGroup(): String? {
                            return task.group
                        }

                        override fun getHolderType(): Int {
                            return task.holdType
                        }

                        override fun getParentUUID(): String {
                            return task.puid
                        }

                        override fun getResult(): Int {
                            return 0
                        }

                        override fun getTaskId(): Int {
                            return task.taskId
                        }

                        override fun getTaskType(): Int {
                            return task.taskType
                        }

                        override fun getTrackEvent(): String? {
                            return task.trackEvent
                        }

                        override fun getUUID(): String {
                            return task.uuid
                        }

                        override fun isAuto(): Boolean {
                            return task.auto
                        }

                        override fun needPersisted(): Boolean {
                            return true
                        }
                    }))
                // Only a positive result counts as success; the old persistent record is then
                // removed by the params' type index, parent uuid and task id.
                if (result > 0) {
                    TaskPersistentManager.getInstance().deleteTask(
                        params.type().Index(),
                        task.puid,
                        task.taskId
                    )
                    success.add(task)
                } else {
                    fail.add(task)
                }
            }
            // Index 0 holds the restarted tasks and index 1 the tasks that did not start, each in
            // input order.
            arrayOf(
                success, fail
            )
        } catch(t: Throwable) {
            AppLogger.error(
                TAG, "retry $t")
            null
        }
    }
}
