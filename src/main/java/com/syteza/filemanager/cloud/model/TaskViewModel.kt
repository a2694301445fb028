/*
 * Keeps the in-memory lists of backup and restore file tasks for a task screen in step with the
 * task center. queryTasks loads each type into a Resource.Success<TaskGroup> held by
 * backupTasksLiveData or restoreTasksLiveData. After that, the ViewModelProgressListener
 * registered in init edits those same running and complete lists in place and posts a TaskEvent so
 * observers redraw. Every edit locks on the task LiveData returned by getTaskLiveData. IDs the
 * user deleted or cancelled are kept per type, so later events cannot add them back. Clear, cancel
 * and retry actions call the repository in viewModelScope, then trim the lists through filterTasks
 * or report through retryResultLiveData.
 */
package com.syteza.filemanager.cloud.model

import android.app.Application
import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.lenovo.leos.cloud.lcp.TaskCenterManager
import com.lenovo.leos.cloud.lcp.common.ProcessListener
import com.lenovo.leos.cloud.lcp.common.TaskParams
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.lenovo.leos.cloud.lcp.dao.PersistentTask
import com.lenovo.leos.cloud.lcp.dao.vo.TaskInfo
import com.lenovo.leos.cloud.lcp.msgcenter.inter.MessageCenter
import com.lenovo.leos.cloud.lcp.taskcenter.inter.TaskHolder
import com.lenovo.leos.cloud.lcp.ui.FileTasks
import com.lenovo.leos.cloud.lcp.ui.Tasks
import com.syteza.filemanager.R
import com.syteza.filemanager.Resource
import com.syteza.filemanager.mirror.data.FileIndexDBManager
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil
import com.syteza.filemanager.model.BaseRepository
import com.syteza.filemanager.model.BaseViewModel
import com.syteza.filemanager.sync.SyncHolder
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.DataFormatUtils
import com.syteza.filemanager.utils.SingleRunner
import progress.RemoteTaskProgressManager
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.lenovo.leos.cloud.lcp.common.MirrorTaskCount
import com.lenovo.leos.cloud.lcp.ui.FileTaskUtils
import com.syteza.filemanager.mirror.configure.SuffixConfigHelper
import com.syteza.filemanager.mirror.model.RemoteModel
import com.syteza.filemanager.mirror.utils.FileUtils
import com.syteza.filemanager.mirror.utils.RuntimeEnvHelper
import com.syteza.filemanager.smartconnect.biz.SCDalsaDexAdapter
import com.syteza.filemanager.utils.ReportSwitchUtils
import com.syteza.filemanager.utils.ThreadUtils
import com.syteza.filemanager.utils.TrackEvents
import com.syteza.filemanager.utils.Tracker
import com.syteza.filemanager.AppGlobals
import com.syteza.filemanager.utils.DeviceInfoUtils
import app.taskdb.model.Task2
import dalsadex.DalsaDexAdapter
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.isActive

/**
 * The repository given here serves every query, clear, cancel and retry call. The listener is
 * registered at construction and removed in onCleared.
 */
class TaskViewModel(app: Application, internal val repository: TaskRepository) :
    BaseViewModel(app) {
    /**
     * Hands the same repository instance to BaseViewModel.
     */
    protected override fun getRepository(): BaseRepository = repository

    /**
     * Gives the label put into the delete, clear and cancel toasts: BACK gives the upload string,
     * RESTORE gives the download string, and any other type or null gives an empty string.
     */
    internal fun getTaskTypeLabel(taskType: TaskHolder.TaskType?): String {
        return when (taskType) {
            TaskHolder.TaskType.BACK -> {
                getApplication<Application>().getString(R.string.task_manager_upload)
            }

            TaskHolder.TaskType.RESTORE -> {
                getApplication<Application>().getString(R.string.task_manager_download)
            }

            else -> {
                ""
            }
        }
    }

    /**
     * Both lists are mutable and shared. Listener callbacks and filter methods change them in
     * place under a lock on the owning LiveData instead of posting a new group.
     */
    class TaskGroup(val runningTasks: ArrayList<Tasks>, val completeTasks: ArrayList<Tasks>) {

        /**
         * Two groups are equal when both lists hold equal elements in the same order, following
         * ArrayList equality.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is TaskGroup) return false

            if (runningTasks != other.runningTasks) return false
            if (completeTasks != other.completeTasks) return false

            return true
        }

        override fun hashCode(): Int {
            var result = runningTasks.hashCode()
            result = 31 * result + completeTasks.hashCode()
            return result
        }

        override fun toString(): String {
            return "TaskGroup(runningTasks=$runningTasks, completeTasks=$completeTasks)"
        }
    }

    /**
     * count is the number of tasks sent to retry. successTasks and failedTasks are the two lists
     * the repository returns, at index 0 and index 1.
     */
    class RetryResult(
        val count: Int,
        val successTasks: List<Tasks>?,
        val failedTasks: List<Tasks>?,
    ) {
        /**
         * A null list counts as zero, so a result built with only failed tasks reports a
         * successCount of 0.
         */
        val failedCount: Int
            get() = failedTasks?.size ?: 0

        val successCount: Int
            get() = successTasks?.size ?: 0

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is RetryResult) return false

            if (count != other.count) return false
            if (successTasks != other.successTasks) return false
            if (failedTasks != other.failedTasks) return false

            return true
        }

        override fun hashCode(): Int {
            var result = count.hashCode()
            result = 31 * result + (successTasks?.hashCode() ?: 0)
            result = 31 * result + (failedTasks?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "RetryResult(count=$count, successTasks=$successTasks, failedTasks=$failedTasks)"
        }
    }

    /**
     * Kept in a field so onCleared can unregister the same instance that init registered.
     */
    private var progressListener: ViewModelProgressListener? = null
    private var singleRunner = SingleRunner()

    /**
     * The result goes to countLiveData as a single total. For example, a per-type map of {BACK=2,
     * RESTORE=3} posts Success(5), and a null map posts Failure("empty").
     */
    fun queryRunningTaskCount(holdType: MessageCenter.HolderType, taskType: TaskHolder.TaskType? = null) {
        viewModelScope.launch {
            singleRunner.runExclusive {
                // The counts per type go to taskTypeCountLiveData; their sum goes to countLiveData.
                val count = queryRunningTaskCountAwait(holdType, taskType)?.values?.sum()
                countLiveData.postValue(if (count != null) Resource.Success(count) else Resource.Failure(
                    Throwable("empty")))
            }
        }
    }

    /**
     * The backup and restore queries run at the same time in two async children. Each result is
     * posted separately, so one type can succeed while the other posts Failure("empty").
     */
    fun queryTasks(holdType: MessageCenter.HolderType, containsComplete: Boolean = false, recentDays: Int = 1) {
        viewModelScope.launch {
            val backupTasksAwait = async {
                backupTasksAwait(containsComplete, recentDays)
            }
            val restoreTasksAwait = async {
                restoreTasksAwait(containsComplete, recentDays)
            }

            // apply returns its receiver, so the elvis branch runs only when the query itself
            // returned null. Posting here replaces the TaskGroup that the listener methods edit in
            // place.
            backupTasksAwait.await()?.apply {
                backupTasksLiveData.postValue(Resource.Success(taskInfos))
                backupResultsLiveData.postValue(failedSet)
            } ?: backupTasksLiveData.postValue(Resource.Failure(Throwable("empty")))

            restoreTasksAwait.await()?.apply {
                restoreTasksLiveData.postValue(Resource.Success(taskInfos))
                restoreResultsLiveData.postValue(failedSet)
            } ?: restoreTasksLiveData.postValue(Resource.Failure(Throwable("empty")))
        }
    }

    /**
     * Each task type has a tasks LiveData (the editable TaskGroup), an event LiveData (a progress
     * or finish TaskEvent) and a status LiveData (the finished ID and result arrays).
     * countLiveData holds only the summed running count.
     */
    val countLiveData: MutableLiveData<Resource<Int>> = MutableLiveData()
    val restoreTasksLiveData: MutableLiveData<Resource<TaskGroup>> = MutableLiveData()
    val restoreEventLiveData: MutableLiveData<TaskEvent> = MutableLiveData()
    val restoreStatusLiveData: MutableLiveData<TaskStatus> = MutableLiveData()
    val backupTasksLiveData: MutableLiveData<Resource<TaskGroup>> = MutableLiveData()
    val backupEventLiveData: MutableLiveData<TaskEvent> = MutableLiveData()
    val backupStatusLiveData: MutableLiveData<TaskStatus> = MutableLiveData()
    val restoreResultsLiveData: MutableLiveData<ArrayList<Tasks>> = MutableLiveData()
    val backupResultsLiveData: MutableLiveData<ArrayList<Tasks>> = MutableLiveData()
    val retryResultLiveData: MutableLiveData<Resource<RetryResult>> = MutableLiveData()

    internal val downloadCountLiveData = MutableLiveData<Int>()
    internal val uploadCountLiveData = MutableLiveData<Int>()

    /**
     * Filled by queryRunningTaskCountAwait with the per-type map before that map is summed into
     * countLiveData.
     */
    val taskTypeCountLiveData = MutableLiveData<Map<TaskHolder.TaskType, Int>>()

    /**
     * Finds a task by the pair of puid and taskId in both lists and overwrites its progress and
     * desc in place. No new value is posted here; notifyProgress sends the TaskEvent afterwards.
     * The group is read before taking the lock, so a group posted in between is not touched.
     */
    internal fun updateTask(update: TaskProgress, taskType: TaskHolder.TaskType) {
        val liveData = getTaskLiveData(taskType) ?: return
        LogUtil.d("TaskViewModel", "updateTask $taskType   progress $update")
        val taskGroup = (liveData.value as? Resource.Success)?.data
        val runningTasks = taskGroup?.runningTasks
        val completeTasks = taskGroup?.completeTasks
        synchronized(liveData) {
            runningTasks?.firstOrNull { task -> task.puid == update.puid && task.taskId == update.taskId }
                ?.also {
                    it.progress = update.progress
                    it.desc = update.desc
                }

            // The complete list is searched as well, so a task that was already moved still shows
            // its last progress text.
            completeTasks?.firstOrNull { task -> task.puid == update.puid && task.taskId == update.taskId }
                ?.also {
                    it.progress = update.progress
                    it.desc = update.desc
                }

        }
    }

    /**
     * When force is false, a finished event is dropped once the event LiveData holds any value,
     * and only the log line is written. Progress events, and the first finished event on an empty
     * LiveData, are always posted. Types other than BACK and RESTORE post nothing.
     */
    private fun postEvent(taskType: TaskHolder.TaskType, isFinished: Boolean, task: Tasks? = null, progress: TaskProgress? = null, force: Boolean = false) {
        val taskLiveData: MutableLiveData<TaskEvent>? = when (taskType) {
            TaskHolder.TaskType.RESTORE -> restoreEventLiveData
            TaskHolder.TaskType.BACK -> backupEventLiveData
            else -> null
        }

        taskLiveData?.apply {
            if (!force && value != null && isFinished) {
                LogUtil.d("TaskViewModel", "finished when notifyProgress")
            } else {
                postValue(TaskEvent(isFinished, taskType, task, null, progress))
            }
        }
    }


    /**
     * remove deletes the first element equal to task, which is the index callers found with
     * indexOf. Putting task back at that index swaps in the new instance without moving it. If no
     * equal element exists, the list is left as it was.
     */
    private fun reinsertTask(index: Int, task: Tasks, list: ArrayList<Tasks>?) {
        list?.apply {
            if (remove(task)) {
                add(index, task)
            }
        }
    }

    /**
     * Entry point for task events. A task with status 4 goes to the complete list. An existing
     * entry is replaced in place through reinsertTask, and an unknown task is inserted.
     */
    private fun updateItem(task: Tasks?, taskType: TaskHolder.TaskType) {
        task ?: return
        LogUtil.d("TaskViewModel", "updateItem ${task.taskId} ${task.status} ${task.result} ${task.extra}")
        if (task.status == 4) {
            moveToComplete(task, taskType)
            return
        }

        val liveData = getTaskLiveData(taskType) ?: return
        val taskGroup = (liveData.value as? Resource.Success)?.data
        val runningTasks = taskGroup?.runningTasks
        val completeTasks = taskGroup?.completeTasks
        // insertItem locks the same LiveData again. JVM monitors are reentrant, so this nested
        // lock does not block.
        synchronized(liveData) {
            val runningIndex = runningTasks?.indexOf(task) ?: -1
            if (runningIndex >= 0) {
                reinsertTask(runningIndex, task, runningTasks)
            } else {
                val index = completeTasks?.indexOf(task) ?: -1
                if (index >= 0) {
                    reinsertTask(index, task, completeTasks)
                } else {
                    insertItem(task, taskType)
                }
            }
        }
    }

    /**
     * A status of 4 or 6 puts the task at the front of the complete list. Any other status places
     * it in the running list.
     */
    private fun insertItem(task: Tasks, taskType: TaskHolder.TaskType) {

        val inserted = task.status != 4 && task.status != 6

        LogUtil.d("TaskViewModel", "insertItem  ${task.taskId} ${task.status} ${task.puid}")

        // A task whose ID was deleted or cancelled by the user is never re-added, even when the
        // task center still reports it.
        getCancelledIds(taskType)?.apply {
            synchronized(this) {
                firstOrNull { id -> id == task.taskId }?.apply {
                    LogUtil.d("TaskViewModel", "insertItem  ${task.taskId} ${task.status} ${task.puid} cancel because it deleted by user")
                    return
                }
            }
        }

        val liveData = getTaskLiveData(taskType) ?: return
        val taskGroup = (liveData.value as? Resource.Success)?.data
        val runningTasks = taskGroup?.runningTasks
        val completeTasks = taskGroup?.completeTasks

        synchronized(liveData) {
            if (inserted) {
                // An empty running list leaves the loop body unrun; a task not placed in the loop
                // is appended at the end.
                val count = runningTasks?.size ?: 0
                var added = false
                // keep running tasks ordered by descending progress
                for (idx in 0 until count) {
                    // A null slot counts as Int.MAX_VALUE, so a new task is never placed before
                    // it. For example, running progress [80, 50, 10] with a new task at 30 stops
                    // at index 2, giving [80, 50, 30, 10]. A tie with an existing progress lands
                    // after it.
                    val runningProgress = runningTasks?.get(idx)?.progress ?: Int.MAX_VALUE
                    if (runningProgress < task.progress) {
                        runningTasks?.apply {
                            add(idx, task)
                        }
                        added = true
                        break
                    }
                }
                if (!added) runningTasks?.add(task)
            } else {
                // A new finished task goes to index 0, so the complete list shows the newest
                // first.
                completeTasks?.apply {
                    add(0, task)
                }
            }
        }
    }

    /**
     * Removes the task from the running list, then either swaps it in place in the complete list
     * or adds it at the front. -2 only marks a missing list and makes both index checks fail.
     */
    private fun moveToComplete(task: Tasks, taskType: TaskHolder.TaskType) {
        val liveData = getTaskLiveData(taskType) ?: return
        val taskGroup = (liveData.value as? Resource.Success)?.data
        val runningTasks = taskGroup?.runningTasks
        val completeTasks = taskGroup?.completeTasks
        LogUtil.d("TaskViewModel", "moveToComplete ${task.taskId} ${task.status} ${task.puid} runningCount ${runningTasks?.size} completeCount ${completeTasks?.size} ")
        synchronized(liveData) {
            val index = runningTasks?.indexOf(task) ?: -2
            if (index >= 0) {
                runningTasks?.apply {
                    removeAt(index)
                }
            }
            val completeIndex = completeTasks?.indexOf(task) ?: -2
            if (completeIndex >= 0) {
                reinsertTask(completeIndex, task, completeTasks)
            } else {
                completeTasks?.apply {
                    add(0, task)
                }
            }
        }
    }

    /**
     * Used when the task center reports the whole batch finished. The running list is emptied
     * first, so observers of the finished event see no running tasks.
     */
    private fun clearAndNotify(taskType: TaskHolder.TaskType) {
        clearRunningTasks(taskType)
        postEvent(taskType, isFinished = true)
    }

    /**
     * Receives task center and remote progress callbacks on whatever thread they arrive on. It
     * turns them into list edits and posts through postValue, which is safe to call off the main
     * thread.
     */
    inner class ViewModelProgressListener : ProcessListener {

        /**
         * For a FILE or REMOTE holder, it reloads both lists including completed tasks from the
         * default one recent day, instead of patching them.
         */
        override fun onStart(bundle: Bundle?) {
            LogUtil.d("TaskViewModel", "onStart bundle${bundle}")
            bundle ?: return
            val holderType = bundle.getInt("key_task_holder_type")
            if (holderType == MessageCenter.HolderType.FILE.Index() || holderType == MessageCenter.HolderType.REMOTE.Index()) {
                LogUtil.d("TaskViewModel", "onStart ")
                queryTasks(MessageCenter.HolderType.FILE, true)
            }
        }

        /**
         * Only FILE holders are handled. The int task type is matched against the enum ordinals,
         * so a value that is neither RESTORE nor BACK is ignored.
         */
        override fun onFinish(bundle: Bundle?) {
            bundle ?: return
            if (bundle.getInt("key_task_holder_type") != MessageCenter.HolderType.FILE.Index()) {
                return
            }
            LogUtil.d("TaskViewModel", "onFinish ")
            val taskType = bundle.getInt("key_task_task_type")
            if (taskType == TaskHolder.TaskType.RESTORE.ordinal) {
                clearAndNotify(TaskHolder.TaskType.RESTORE)
            } else if (taskType == TaskHolder.TaskType.BACK.ordinal) {
                clearAndNotify(TaskHolder.TaskType.BACK)
            }
        }

        /**
         * Work runs in viewModelScope, so callbacks that come after onCleared do nothing once the
         * scope is cancelled.
         */
        override fun onProcess(process: Int, bundle: Bundle?) {
            viewModelScope.launch {
                onProcessTask(process, bundle)
                bundle ?: return@launch
                val holderType = bundle.getInt("key_task_holder_type")
                if (holderType == MessageCenter.HolderType.REMOTE.Index()) {
                    val task = bundle.getString(TaskParams.KEY_TASK)
                    val taskType = mapToRemoteTaskType(TaskHolder.TaskType.valueOf(bundle.getInt("key_task_task_type")))
                    // runCatching turns malformed JSON into null. For REMOTE holders, the parsed
                    // task is only logged.
                    val tasks = kotlin.runCatching {
                        Gson().fromJson(task, Task2::class.java)
                    }.getOrNull()

                    if (taskType != null && tasks != null) {
                        AppLogger.info("Repository", "onProcess $process $task $taskType $tasks")
                    }
                }
            }
        }

        /**
         * Builds a "current/total" text from the byte counts in the bundle, for example 1.5 MB/3.0
         * MB. A missing size key counts as 0.
         */
        override fun onSubProcess(process: Int, subProcess: Int, bundle: Bundle?) {
            LogUtil.d("TaskViewModel", "onSubProcess childProcess${process} ParentProcess${subProcess} bundle${bundle}")
            bundle ?: return
            val holderType = bundle.getInt("key_task_holder_type")
            if (holderType == MessageCenter.HolderType.FILE.Index()) {
                val puuid = bundle.getString("key_parent_uuid", "")
                val taskId = bundle.getInt("key_task_id")
                val size = bundle.getLong("key_current_size", 0).run {
                    DataFormatUtils.formatFileSize(getApplication(), this, 1)
                }
                val totalSize = bundle.getLong("key_total_size", 0).run {
                    DataFormatUtils.formatFileSize(getApplication(), this, 1)
                }
                val desc = "$size/$totalSize"
                val taskType = TaskHolder.TaskType.valueOf(bundle.getInt("key_task_task_type"))
                notifyProgress(taskType, TaskProgress(puuid, taskId, process, desc))
            }
        }

        /**
         * Changes a TaskInfo into FileTasks. A missing params bundle gives progress 0 and sizes of
         * 0. A holderStatus of 3 or more marks the event as finished.
         */
        override fun onTaskEvent(taskInfo: TaskInfo?) {
            taskInfo ?: return

            when (taskInfo.holderType) {
                MessageCenter.HolderType.FILE,
                MessageCenter.HolderType.REMOTE -> {
                    LogUtil.d("TaskViewModel", "onTaskEvent ${taskInfo.taskType} ${taskInfo.taskId} ${taskInfo.status}")
                    val task = FileTasks(
                        taskInfo.puid,
                        taskInfo.uuid,
                        taskInfo.trackEvent,
                        taskInfo.isAuto,
                        taskInfo.group,
                        taskInfo.holderType.Index(),
                        taskInfo.params?.getInt("key_task_progress") ?: 0,
                        taskInfo.taskId,
                        taskInfo.status,
                        taskInfo.taskType.ordinal,
                        taskInfo.result,
                        "${DataFormatUtils.formatFileSize(getApplication(), taskInfo.params?.getLong("key_current_size", 0) ?: 0, 1)}/" +
                                "${DataFormatUtils.formatFileSize(getApplication(), taskInfo.params?.getLong("key_total_size", 0) ?: 0, 1)}",
                        taskInfo.createTime,
                        taskInfo.extra
                    )

                    val taskType = taskInfo.taskType
                    notifyItemUpdate(taskType, task, taskInfo.holderStatus >= 3)
                }
                else -> {}
            }
        }
    }

    /**
     * The same listener is added both to the task center under the Files key and to the remote
     * progress manager under the REMOTE name.
     */
    init {
        LogUtil.d("TaskViewModel", "$this  init")
        val key = TaskParams.Files(app)
        progressListener = ViewModelProgressListener()
        TaskCenterManager.registerListener(key, progressListener)
        RemoteTaskProgressManager.addListener(MessageCenter.HolderType.REMOTE.name, progressListener)
    }

    /**
     * tasks is set for item events, progress is set for progress events, and isFinished tells
     * observers when to reload or close.
     */
    class TaskEvent(
        val isFinished: Boolean, val taskType: TaskHolder.TaskType,
        val tasks: Tasks? = null,
        val finishTasks: IntArray? = null,
        val progress: TaskProgress? = null,
    ) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is TaskEvent) return false

            if (isFinished != other.isFinished) return false
            if (taskType != other.taskType) return false
            if (tasks != other.tasks) return false
            if (finishTasks != other.finishTasks) return false
            if (progress != other.progress) return false

            return true
        }

        override fun hashCode(): Int {
            var result = if (isFinished) 1 else 0
            result = 31 * result + taskType.hashCode()
            result = 31 * result + (tasks?.hashCode() ?: 0)
            result = 31 * result + (finishTasks?.contentHashCode() ?: 0)
            result = 31 * result + (progress?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "TaskEvent(isFinished=$isFinished, taskType=$taskType, tasks=$tasks, finishTasks=${finishTasks?.contentToString()}, progress=$progress)"
        }
    }

    /**
     * A running task is identified by the pair of puid and taskId. progress and desc are copied
     * onto the matching Tasks entry.
     */
    class TaskProgress(val puid: String, val taskId: Int, val progress: Int, val desc: String?) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is TaskProgress) return false

            if (puid != other.puid) return false
            if (taskId != other.taskId) return false
            if (progress != other.progress) return false
            if (desc != other.desc) return false

            return true
        }

        override fun hashCode(): Int {
            var result = puid.hashCode()
            result = 31 * result + taskId.hashCode()
            result = 31 * result + progress.hashCode()
            result = 31 * result + (desc?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "TaskProgress(puid=$puid, taskId=$taskId, progress=$progress, desc=$desc)"
        }
    }

    /**
     * Result of one queryRunningTasks call. taskInfos becomes the tasks LiveData value, and
     * failedSet goes to the matching results LiveData.
     */
    class ManagerTaskResult(val taskInfos: TaskGroup, val failedSet: ArrayList<Tasks>?) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ManagerTaskResult) return false

            if (taskInfos != other.taskInfos) return false
            if (failedSet != other.failedSet) return false

            return true
        }

        override fun hashCode(): Int {
            var result = taskInfos.hashCode()
            result = 31 * result + (failedSet?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "ManagerTaskResult(taskInfos=$taskInfos, failedSet=$failedSet)"
        }
    }

    /**
     * Links the task center direction to the remote store's task type: RESTORE gives DOWNLOAD and
     * BACK gives UPLOAD. Other types give null, which the callers using !! cannot accept.
     */
    private fun mapToRemoteTaskType(taskType: TaskHolder.TaskType?): RemoteTaskUtil.TaskType? {
        return when (taskType) {
            TaskHolder.TaskType.RESTORE -> RemoteTaskUtil.TaskType.DOWNLOAD
            TaskHolder.TaskType.BACK -> RemoteTaskUtil.TaskType.UPLOAD
            else -> null
        }
    }

    /**
     * Each list is also its own lock, both in addCancelledId and in insertItem.
     */
    private fun getCancelledIds(taskType: TaskHolder.TaskType): ArrayList<Int>? {
        return when (taskType) {
            TaskHolder.TaskType.BACK -> backupCancelledIds
            TaskHolder.TaskType.RESTORE -> restoreCancelledIds
            else -> null
        }
    }

    private fun clearRunningTasks(taskType: TaskHolder.TaskType) {
        val liveData = getTaskLiveData(taskType) ?: return
        synchronized(liveData) {
            val taskGroup = (liveData.value as? Resource.Success)?.data
            taskGroup?.runningTasks?.clear()
        }
    }

    /**
     * The returned LiveData is also the lock object for every change to its TaskGroup. Any new
     * code that edits those lists must lock on it as well.
     */
    private fun getTaskLiveData(taskType: TaskHolder.TaskType): LiveData<Resource<TaskGroup>>? {
        return when (taskType) {
            TaskHolder.TaskType.RESTORE -> restoreTasksLiveData
            TaskHolder.TaskType.BACK -> backupTasksLiveData
            else -> null
        }
    }

    /**
     * isRunning chooses the list: true gives running and false gives complete. A null taskId
     * empties that whole list, and any other ID removes every entry with that ID. Nothing is
     * posted, so the change shows on the next event or query.
     */
    internal suspend fun filterTasks(taskType: TaskHolder.TaskType, taskId: Int?, isRunning: Boolean) = withContext(Dispatchers.IO) {
        val liveData = getTaskLiveData(taskType) ?: return@withContext
        val taskGroup = (liveData.value as? Resource.Success)?.data
        var runningTasks = taskGroup?.runningTasks
        val completeTasks = taskGroup?.completeTasks
        LogUtil.d("TaskViewModel", "filterTasks $liveData $taskId $isRunning")
        synchronized(liveData) {
            if (!isRunning) {
                runningTasks = completeTasks
            }
            if (taskId == null) {
                runningTasks?.clear()
            } else {
                runningTasks?.removeIf {
                    it.taskId == taskId
                }
            }

        }
    }

    /**
     * Sizes come from computeTotalSize, so a task whose size cannot be read adds nothing to the
     * total.
     */
    private suspend fun collectSize(tasks: List<Tasks>): Long {
        // Each task is sized on its own, so one bad task does not zero out the whole sum.
        return withContext(Dispatchers.IO) {
            tasks.sumOf {
                val size: Long = computeTotalSize(listOf(it))
                size
            }
        }
    }

    /**
     * These lists only grow while the view model lives, so an ID stays blocked from insertItem
     * until it is cleared.
     */
    private val backupCancelledIds = arrayListOf<Int>()
    private val restoreCancelledIds = arrayListOf<Int>()

    internal fun addCancelledId(taskType: TaskHolder.TaskType, id: Int) {
        getCancelledIds(taskType)?.apply {
            synchronized(this) {
                add(id)
            }
        }
    }

    /**
     * Only after the repository confirms the delete is the entry removed from the complete list
     * and its ID blocked. Otherwise a later event could show it again.
     */
    fun clearTaskRecord(fileNameStr: String, holdType: MessageCenter.HolderType, taskType: TaskHolder.TaskType, taskId: Int, puuid: String?) {
        viewModelScope.launch {
            val success = repository.clearTaskRecord(holdType, taskType, taskId, puuid)
            if (success) {
                filterTasks(taskType, taskId, false)
                addCancelledId(taskType, taskId)
                Toast.makeText(getApplication<Application>(), getApplication<Application>().getString(R.string.delete_task_record_toast, fileNameStr, getTaskTypeLabel(taskType)), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * On success the complete list is emptied completely, because filterTasks with a null ID
     * clears everything, including failed entries.
     */
    fun clearAllSuccessTaskRecords(holdType: MessageCenter.HolderType, taskType: TaskHolder.TaskType) {
        viewModelScope.launch {
            val success = repository.clearAllSuccessTaskRecords(holdType, taskType)
            if (success) {
                filterTasks(taskType, null, false)
                Toast.makeText(getApplication<Application>(), getApplication<Application>().getString(R.string.clear_success_task_toast, getTaskTypeLabel(taskType)), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * The center tasks are cleared first. After that, the sync snapshot is reset and the remote
     * task records are cleaned, in that order.
     */
    fun clearTasks(params: TaskParams) {
        viewModelScope.launch {
            clearTasksOf(params)
            SyncHolder.clearSnap()
            FileIndexDBManager.getInstance(ContextUtil.getContext()).cleanupRemoteTasks()
        }
    }

    /**
     * Both registrations made in init are undone here, so the manager singletons stop calling this
     * listener.
     */
    override fun onCleared() {
        super.onCleared()
        progressListener?.apply {
            LogUtil.d("TaskViewModel", "$this  onCleared")
            TaskCenterManager.unRegisterListener(TaskParams.Files(getApplication<Application>()), this)
            RemoteTaskProgressManager.removeListener(MessageCenter.HolderType.REMOTE.name, this)
        }
    }

    /**
     * Free space is the total minus the used space, and a non-positive total counts as unlimited.
     * For example, 100 total and 40 used leaves 60. Backup failures are retried only when their
     * summed size fits. Restore failures are retried with no space check.
     */
    fun retryAll(params: TaskParams) {
        viewModelScope.launch {
            val (total, completed) = repository.queryUserSpace()
            var availableSpace = total - completed
            if (total <= 0) availableSpace = Long.MAX_VALUE
            val liveData = backupTasksLiveData
            val taskGroup = (liveData.value as? Resource.Success)?.data
            // A task counts as failed when it has the finish status and a non-zero result.
            val failedTasks = taskGroup?.completeTasks?.filter {
                it.status == PersistentTask.FINISH_STATUS && it.result != 0
            }
            if (failedTasks != null) {

                val hasEnoughSpace = availableSpace > 0
                if (hasEnoughSpace) {
                    val computeSize = collectSize(failedTasks)
                    // When the failed backups need more than the free space, the needed size is
                    // stored on SyncHolder.lcgDisk for the space prompt, and a failure with code
                    // 11 is posted instead of retrying.
                    val success = if (computeSize > availableSpace) {
                        SyncHolder.lcgDisk?.needSize = computeSize
                        retryResultLiveData.postValue(Resource.Failure(Throwable("space full"), null, 11))
                        false
                    } else {
                        true
                    }
                    if (success) {
                        val retryTasks = repository.retry(params, ArrayList(failedTasks))
                        if (retryTasks != null) {
                            // retryTasks[0] holds the tasks that restarted and retryTasks[1] holds
                            // the tasks that did not.
                            retryResultLiveData.postValue(Resource.Success(RetryResult(failedTasks.size, retryTasks[0], retryTasks[1])))
                        }
                    }
                } else {
                    retryResultLiveData.postValue(Resource.Failure(Throwable("space full"), null, 11))
                }
            }
            val restoreTaskGroup = (restoreTasksLiveData.value as? Resource.Success)?.data
            val restoreFailedTasks = restoreTaskGroup?.completeTasks?.filter {
                it.status == PersistentTask.FINISH_STATUS && it.result != 0
            }
            if (restoreFailedTasks != null) {
                val retryTasks = repository.retry(params, ArrayList(restoreFailedTasks))
                if (retryTasks != null) {
                    retryResultLiveData.postValue(Resource.Success(RetryResult(restoreFailedTasks.size, retryTasks[0], retryTasks[1])))
                }
            }
        }
    }

    /**
     * The space check depends on direction. A restore is blocked only when free space is zero or
     * less. A backup is blocked when its own size is larger than the free space. For example, 60
     * free with a backup of 80 posts the space failure with this task as failed.
     */
    fun retry(params: TaskParams, task: Tasks) {
        viewModelScope.launch {

            val (total, completed) = repository.queryUserSpace()
            var availableSpace = total - completed
            if (total <= 0) availableSpace = Long.MAX_VALUE
            val success = if (task.taskType == TaskHolder.TaskType.RESTORE.ordinal) {
                if (availableSpace <= 0) {
                    retryResultLiveData.postValue(Resource.Failure(Throwable("space  full"), RetryResult(1, null, arrayListOf(task)), 11))
                    false
                } else {
                    true
                }
            } else {
                true
            }
            if (success) {
                val computeSize: Long = if (task.taskType == TaskHolder.TaskType.BACK.ordinal) {
                    collectSize(arrayListOf(task))
                } else {
                    // For a restore, the size is set equal to availableSpace, so the size check
                    // below always passes.
                    availableSpace
                }
                val success1 = if (computeSize > availableSpace) {
                    if (task.taskType == TaskHolder.TaskType.BACK.ordinal) {
                        SyncHolder.lcgDisk?.needSize = computeSize
                        retryResultLiveData.postValue(Resource.Failure(Throwable("space full"), RetryResult(1, null, arrayListOf(task)), 11))
                        false
                    } else true
                } else {
                    true
                }
                if (success1) {
                    val retryTasks = repository.retry(params, arrayListOf(task))
                    if (retryTasks != null) {
                        retryResultLiveData.postValue(Resource.Success(RetryResult(1, retryTasks[0], retryTasks[1])))
                    } else {
                        // A null result from the repository is posted as a "Cancel" failure.
                        retryResultLiveData.postValue(Resource.Failure(Throwable("Cancel")))
                    }
                }
            }

        }
    }


    /**
     * Every running task leaves the running list. A listed task gets status 4 and the result at
     * the same index, or 0 when taskResult is null. Only tasks with result 0 that are not yet in
     * the complete list are added at its front. For example, ids [7, 9] with results [0, 3] moves
     * 7 and drops 9 from both lists.
     */
    internal fun filterBackupFinishTasks(taskIds: IntArray?, taskResult: IntArray?) {
        taskIds ?: return
        // This reads the BACK list and posts backup status.
        val liveData = getTaskLiveData(TaskHolder.TaskType.BACK) ?: return
        val taskGroup = (liveData.value as? Resource.Success)?.data
        val runningTasks = taskGroup?.runningTasks
        val completeTasks = taskGroup?.completeTasks
        try {
            synchronized(liveData) {
                val iterator = runningTasks?.iterator()
                while (iterator?.hasNext() == true) {
                    val task = iterator.next()
                    val index = taskIds.indexOf(task.taskId)
                    iterator.remove()
                    if (index >= 0) {
                        task.status = 4
                        task.result = taskResult?.get(index) ?: 0
                    }
                    if (task.result == 0 && (completeTasks?.indexOf(task) ?: -1) < 0) {
                        completeTasks?.apply {
                            add(element = task, index = 0)
                        }
                    }

                }

            }
        } catch (e: Throwable) {
            AppLogger.error("TaskViewModel", "filterOutBackupFinishTasks $e")
        }
        backupStatusLiveData.postValue(TaskStatus(taskIds, taskResult))
    }

    /**
     * Does the same for the RESTORE lists. Here the task is removed before its index is looked up,
     * which gives the same result, and the outcome is posted to restoreStatusLiveData.
     */
    internal fun filterRestoreFinishTasks(taskIds: IntArray?, taskResult: IntArray?) {
        taskIds ?: return
        val liveData = getTaskLiveData(TaskHolder.TaskType.RESTORE) ?: return
        val taskGroup = (liveData.value as? Resource.Success)?.data
        val runningTasks = taskGroup?.runningTasks
        val completeTasks = taskGroup?.completeTasks
        try {
            synchronized(liveData) {
                val iterator = runningTasks?.iterator()
                while (iterator?.hasNext() == true) {
                    val task = iterator.next()
                    iterator.remove()
                    val index = taskIds.indexOf(task.taskId)
                    if (index >= 0) {
                        task.result = taskResult?.get(index) ?: 0
                        task.status = 4
                    }
                    if (task.result == 0 && (completeTasks?.indexOf(task) ?: -1) < 0) {
                        completeTasks?.add(index = 0, element = task)
                    }
                }

            }
        } catch (e: Throwable) {
            AppLogger.error("TaskViewModel", "filterOutBackupFinishTasks $e")
        }
        restoreStatusLiveData.postValue(TaskStatus(taskIds, taskResult))
    }

    /**
     * Looks up the task's type, asks the repository to clean it and, on a non-zero result, removes
     * it from the running list and blocks its ID.
     */
    fun cancelTask(fileNameStr: String, holdType: MessageCenter.HolderType, params: TaskParams, taskId: Int): Int {
        val ret = Ref.IntRef()
        viewModelScope.launch {
            val taskInfo = repository.queryTaskInfo(holdType, taskId)
            // The coroutine ends without cleaning when the task info or its type cannot be
            // found.
            ret.element = repository.cleanTask(holdType, taskInfo?.taskType ?: return@launch, taskId, params.uuid)
            if (ret.element != 0) {
                // taskInfo cannot be null here because of the early return above, so the BACK
                // fallback is never used.
                filterTasks(taskInfo?.taskType ?: TaskHolder.TaskType.BACK, taskId, true)
                addCancelledId(taskInfo?.taskType ?: TaskHolder.TaskType.BACK, taskId)

                Toast.makeText(getApplication<Application>(), getApplication<Application>().getString(R.string.cancel_file_task_toast, fileNameStr, getTaskTypeLabel(taskInfo?.taskType)), Toast.LENGTH_SHORT).show()
            }
        }
        return ret.element
    }

    /**
     * Holds the finished task IDs and their results as parallel arrays, so taskResult[i] belongs
     * to taskIds[i].
     */
    class TaskStatus(val taskIds: IntArray?, val taskResult: IntArray?) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is TaskStatus) return false

            if (taskIds != other.taskIds) return false
            if (taskResult != other.taskResult) return false

            return true
        }

        override fun hashCode(): Int {
            var result = taskIds?.contentHashCode() ?: 0
            result = 31 * result + (taskResult?.contentHashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "TaskStatus(taskIds=${taskIds?.contentToString()}, taskResult=${taskResult?.contentToString()})"
        }
    }

    /**
     * The type must be BACK or RESTORE, because of the !! on the mapped type. The cache of every
     * stored remote task of that type is cleared.
     */
    fun cleanTmpFile(taskType: TaskHolder.TaskType) {
        viewModelScope.launch {
            val taskFileManager = FileIndexDBManager.getInstance(ContextUtil.getContext())
            val remoteTaskType = mapToRemoteTaskType(taskType)
            taskFileManager.getTasksOfType(remoteTaskType!!.ordinal)?.forEach {
                RemoteTaskUtil.clearCache(it)
            }
        }
    }

    fun cleanTmpFile(index: Int) {
        viewModelScope.launch {
            cleanTmpFileAsync(index)
        }
    }

    /**
     * The list entry is updated before the event is posted, so an observer that reacts to the
     * event reads the new progress.
     */
    private fun notifyProgress(taskType: TaskHolder.TaskType, progress: TaskProgress) {
        updateTask(progress, taskType)
        postEvent(taskType, false, progress = progress)
    }

    /**
     * The list is changed first and then the event is posted, in the same order as notifyProgress.
     */
    private fun notifyItemUpdate(taskType: TaskHolder.TaskType, task: Tasks, isFinished: Boolean) {
        updateItem(task, taskType)
        postEvent(taskType, isFinished = isFinished, task = task)
    }



        /**
         * This is the batch cancel for one task type. It clears the task center, empties the
         * running list, then reports, marks and stops every in-progress remote task of the
         * matching type. The remote rows are deleted on a background thread, and a toast is shown.
         * params.taskType must be BACK or RESTORE, because of the !! on the mapped type.
         */
        private suspend fun clearTasksOf(params: TaskParams) {
            TaskCenterManager.clearTasks(params)
            filterTasks(params.taskType, null, true)
            val env = RuntimeEnvHelper.collectRuntimeEnv()
            val dbManager = FileIndexDBManager.getInstance(ContextUtil.getContext())
            val type = mapToRemoteTaskType(params.taskType)!!
            val list: List<Task2>? = dbManager.getInProgressTasksByType(type.ordinal)
            val fileReportList = java.util.ArrayList<org.json.JSONObject>()
            list?.let {
                it.forEach {
                    // The inner type is the file-type category taken from the file name suffix. It
                    // shadows the outer remote task type inside this loop.
                    val fileType = FileUtils.getFileExtensionFromPath(it.fileName)
                    val type =
                        SuffixConfigHelper.getConfig(ContextUtil.getContext()).getFileType(fileType)

                    // A download is counted, reported and saved to the database with status 2,
                    // result 1, the user-cancel message and an end time. A visible task then gets
                    // a zero-size progress push so its row updates.
                    if (it.taskType == RemoteTaskUtil.TaskType.DOWNLOAD.ordinal) {
                        MirrorTaskCount.incrementDownloadCanceled()
                        val deviceInfo = RemoteModel.getDeviceInfo(it.did)
                        TrackEvents.reportEventBlank(
                            "Cancel_dl", "user canceled from tasklist batch op", "user canceled", "",
                            it.remoteTaskId, it.dlDevice, deviceInfo?.reportDeviceType
                        )
                        TrackEvents.reportRuntimeEnvStatusA(
                            if (env.isAddTempIdleWhiteListServiceAvailable) "T" else "F", if (env.isIgnoringBatteryOptimizations) "T" else "F",
                            if (env.notificationEnable) "T" else "F", it.remoteTaskId, if (env.networkAvailable) "T" else "F", if (env.pushAvailable) "T" else "F"
                        )
                        TrackEvents.reportTransferTask(
                            "eDownload", "user canceled from tasklist batch op", "", "Cancel", "",
                            it.totalSize.toString(), fileType, type.toString(), it.remoteTaskId, it.dlDevice,
                           deviceInfo?.reportDeviceType, it.did, reportToOurServer = false
                        )
                        fileReportList.add(
                        Tracker.buildTransferReport("eDownload", "user canceled from tasklist batch op", "","Cancel","",it.totalSize.toString(),fileType,type.toString(),it.remoteTaskId, it.dlDevice,deviceInfo?.reportDeviceType, it.did,"","")
                        )
                        LogUtil.d("TaskViewModel", "||:: ${"download task failed : user canceled from tasklist batch op. remoteTaskId:${it.remoteTaskId}, fileName:${it.fileName}"}", true)
                        it.setStatus(2)
                        it.setResult(1)
                        val msg = ContextUtil.getContext().getString(R.string.error_user_cancel)
                        it.setErrMsg(msg)
                        it.setEndTime(System.currentTimeMillis())
                        FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao.updateEntity(it)

                        if (!it.isInvisibleTask) {
                            it.setCurrentSize(0)
                            RemoteTaskProgressManager.sendProgress(it)
                        }
                    } else {
                        // An upload is counted, reported and has its temporary cache file for that
                        // file name deleted. Its database row is not updated here.
                        MirrorTaskCount.incrementUploadCanceled()
                        TrackEvents.reportRuntimeEnvStatusB(if (env.isAddTempIdleWhiteListServiceAvailable) "T" else "F", if (env.isIgnoringBatteryOptimizations) "T" else "F",
                            if (env.notificationEnable) "T" else "F", it.remoteTaskId, if (env.networkAvailable) "T" else "F", if (env.pushAvailable) "T" else "F")
                        TrackEvents.reportTransferTask(
                            "eUpload", "user canceled from tasklist batch op", "", "Cancel", "",
                            it.totalSize.toString(), fileType, type.toString(), it.remoteTaskId, it.dlDevice,
                            DeviceInfoUtils.getChannel(), to = it.did, reportToOurServer = false
                        )
                        fileReportList.add(
                        Tracker.buildTransferReport("eUpload", "user canceled from tasklist batch op", "","Cancel","",it.totalSize.toString(),fileType,type.toString(),it.remoteTaskId, it.dlDevice, DeviceInfoUtils.getChannel(),"", it.did,"")
                        )
                        FileUtils.deleteTempCacheFile(it.fileName)
                        LogUtil.d("TaskViewModel", "||:: ${"upload task failed : user canceled from tasklist batch op. remoteTaskId:${it.remoteTaskId}, fileName:${it.fileName}"}", true)
                    }

                    // The transfer is cancelled before the task is removed from the adapter.
                    // AppGlobals.initialFlag chooses the SC adapter or the plain one.
                    if (AppGlobals.initialFlag){
                        SCDalsaDexAdapter.getInstance().cancelTaskBySid(it.remoteTaskId)
                        SCDalsaDexAdapter.getInstance().removeTaskRecords(it.remoteTaskId)
                    }else{
                        DalsaDexAdapter.getInstance().cancelTask(it.remoteTaskId)
                        DalsaDexAdapter.getInstance().removeTask(it)
                    }
                }
            }

            // The loop above has finished filling fileReportList before this background block
            // starts, so the submitted reports include every task.
            list?.let {
                ThreadUtils.runOnBackground {
                    val idList = ArrayList<String>()
                    val alarmIdList = ArrayList<Long>()
                    it.forEach { task ->
                        idList.add(task.remoteTaskId)
                        alarmIdList.add(task.id)
                    }
                    if (idList.size > 0) {
                        FileIndexDBManager.getInstance(ContextUtil.getContext()).taskItemDao.deleteByRemoteTaskIds(idList)
                    }
                    if (alarmIdList.size > 0) {
                        alarmIdList.forEach { id -> FileIndexDBManager.getInstance(ContextUtil.getContext()).deleteTasksBefore(id) }
                    }
                    // After the per-task deletes, the status of the remaining rows of this remote
                    // type is updated in one call.
                    FileIndexDBManager.getInstance(ContextUtil.getContext()).updateStatus(mapToRemoteTaskType(params.taskType)!!.ordinal)

                    ReportSwitchUtils.ins.submitReports(fileReportList)

                }
            }
            Toast.makeText(getApplication<Application>(), getApplication<Application>().getString(R.string.all_task_cleared, getTaskTypeLabel(params.taskType)), Toast.LENGTH_SHORT).show()

        }

        /**
         * Adds up FileTaskUtils sizes for tasks whose type ordinal is between 0 and 3. Any
         * throwable, including one from an unknown type value, makes the whole result 0 instead of
         * a partial sum.
         */
        internal suspend fun computeTotalSize(tasks: List<Tasks>): Long {
            var totalSize: Long = 0
            return try {
                tasks.forEach { task ->
                    // tasks met after cancellation are skipped instead of throwing
                    if (coroutineContext.isActive && task.taskType >= 0 && task.taskType <= 3) {
                        totalSize += FileTaskUtils.getSize(getApplication<Application>(), task.extra, TaskHolder.TaskType.valueOf(task.taskType))
                    }
                }
                totalSize
            } catch(e: Throwable) {
                0
            }
        }

        /**
         * Returns the repository's per-type map unchanged. Null means the query failed, and in
         * that case nothing is posted to taskTypeCountLiveData.
         */
        private suspend fun queryRunningTaskCountAwait(holdType: MessageCenter.HolderType, type : TaskHolder.TaskType?): Map<TaskHolder.TaskType, Int>? {
            return repository.queryRunningTasksCount(holdType, type)?.apply {
                    taskTypeCountLiveData.postValue(this)
            }
        }

        /**
         * Each call builds a new Files params with its type set to BACK, so the backup and restore
         * queries do not share a params object.
         */
        private suspend fun backupTasksAwait(containsComplete: Boolean, recentDays: Int) = run {
            val params = TaskParams.Files(getApplication<Application>()).apply {
                setTaskType(TaskHolder.TaskType.BACK)
            }
            repository.queryRunningTasks(params, containsComplete, recentDays)
        }

        /**
         * Does the same as backupTasksAwait with the type set to RESTORE.
         */
        private suspend fun restoreTasksAwait(containsComplete: Boolean, recentDays: Int) = run {
            val params = TaskParams.Files(getApplication<Application>()).apply {
                setTaskType(TaskHolder.TaskType.RESTORE)
            }
            repository.queryRunningTasks(params, containsComplete, recentDays)
        }

    companion object
}
