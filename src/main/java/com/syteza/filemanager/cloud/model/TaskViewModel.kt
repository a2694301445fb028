package com.syteza.filemanager.cloud.model

import android.app.Application
import android.widget.Toast

import com.lenovo.leos.cloud.lcp.TaskCenterManager
import com.lenovo.leos.cloud.lcp.common.MirrorTaskCount
import com.lenovo.leos.cloud.lcp.common.TaskParams
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.lenovo.leos.cloud.lcp.msgcenter.inter.MessageCenter
import com.lenovo.leos.cloud.lcp.taskcenter.inter.TaskHolder
import com.lenovo.leos.cloud.lcp.ui.FileTaskUtils
import com.lenovo.leos.cloud.lcp.ui.Tasks
import com.syteza.filemanager.mirror.configure.SuffixConfigHelper
import com.syteza.filemanager.mirror.data.FileIndexDBManager
import com.syteza.filemanager.mirror.model.RemoteModel
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil
import com.syteza.filemanager.mirror.utils.FileUtils
import com.syteza.filemanager.mirror.utils.RuntimeEnvHelper
import com.syteza.filemanager.smartconnect.biz.SCDalsaDexAdapter
import com.syteza.filemanager.utils.ReportSwitchUtils
import com.syteza.filemanager.utils.ThreadHelper
import com.syteza.filemanager.utils.TrackEvents
import com.syteza.filemanager.utils.Tracker
import com.syteza.filemanager.R
import com.syteza.filemanager.AppGlobals
import com.syteza.filemanager.utils.DeviceInfo2
import com.syteza.filemanager.model.BaseViewModel

import backup.BackupTaskInfo
import app.taskdb.model.Task2
import dalsadex.DalsaDexAdapter

import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.isActive

class TaskViewModel :BaseViewModel(){

        /**
         * Clears tasks of one type in a fixed order. The task center is cleared first. Each
         * finished remote task is then marked canceled and tracked, and its transfer is cancelled
         * on the link adapter. Stored rows are deleted last, on a background thread.
         */
        private suspend fun clearTasks(params: TaskParams) {
            TaskCenterManager.clearTasks(params)
            filterTasksFor(params.taskType, null, true)
            val env = RuntimeEnvHelper.getInstance()
            val dbManager = FileIndexDBManager.getInstance(ContextUtil.getContext())
            // The !! throws a NullPointerException if params.taskType has no remote type. This
            // happens after TaskCenterManager.clearTasks has already run.
            val type = toRemoteTaskTypeFor(params.taskType)!!
            val list: List<Task2>? = dbManager.getFinishedTasks(type.ordinal)
            val fileReportList = java.util.ArrayList<Tracker.FileReportModel>()
            list?.let {
                it.forEach {
                    val fileType = FileUtils.getFileExtensionFromPath(it.fileName)
                    // This shadows the outer type. Here it is the file category from the suffix
                    // config, not the remote task type.
                    val type =
                        SuffixConfigHelper.getConfig(ContextUtil.getContext()).getFileType(fileType)

                    // Tasks that are not downloads are treated as uploads, whatever their other
                    // type value.
                    if (it.taskType == RemoteTaskUtil.TaskType.DOWNLOAD.ordinal) {
                        MirrorTaskCount.incrementDownloadCanceled()
                        val deviceInfo = RemoteModel.getDeviceInfo(it.deviceId)
                        TrackEvents.debugLog (
                            "Cancel_dl", "user canceled from tasklist batch op", "user canceled", "", "", "", "", "",
                            it.remoteTaskId, it.toDid, deviceInfo?.getReportDeviceType()
                        )
                        // Each environment flag is sent as "T" or "F".
                        TrackEvents.trackResult(
                            if (env.isNetworkAvailable) "T" else "F", if (env.isWifiConnected) "T" else "F",
                            if (env.isScreenOn) "T" else "F", it.remoteTaskId, if (env.isCharging) "T" else "F", if (env.isPowerSaveMode) "T" else "F"
                        )
                        TrackEvents.debugLog (
                            "eDownload", "user canceled from tasklist batch op", "", "Cancel", "",
                            it.fileSize.toString(), fileType, type.toString(), it.remoteTaskId, it.toDid,
                           deviceInfo?.getReportDeviceType(), it.deviceId, isSuccess = false
                        )
                        fileReportList.add(
                        Tracker.createFileReport("eDownload", "user canceled from tasklist batch op", "","Cancel","",it.fileSize.toString(),fileType,type.toString(),it.remoteTaskId, it.toDid,deviceInfo?.getReportDeviceType(), it.deviceId,"","")
                        )
                        LogUtil.d("TaskViewModel", "||:: ${"download task failed : user canceled from tasklist batch op. remoteTaskId:${it.remoteTaskId}, fileName:${it.fileName}"}", true)
                        // Status 2 and result 1 are written before updateTask, so the stored row
                        // records the user cancel with the error text and end time.
                        it.setStatus(2)
                        it.setResult(1)
                        val msg = ContextUtil.getContext().getString(R.string.error_user_cancel)
                        it.setErrMsg(msg)
                        it.setEndTime(System.currentTimeMillis())
                        RemoteTaskUtil.updateTask(it)

                        // The current size is reset to 0 only when progress is not kept, so a kept
                        // task can resume from its saved size.
                        if (!it.isKeepProgress) {
                            it.setCurrentSize(0f)
                            BackupTaskInfo.updateProgress(it)
                        }
                    } else {
                        MirrorTaskCount.incrementUploadCanceled()
                        TrackEvents.trackUploadResult(if (env.isNetworkAvailable) "T" else "F", if (env.isWifiConnected) "T" else "F",
                            if (env.isScreenOn) "T" else "F", it.remoteTaskId, if (env.isCharging) "T" else "F", if (env.isPowerSaveMode) "T" else "F")
                        TrackEvents.debugLog (
                            "eUpload", "user canceled from tasklist batch op", "", "Cancel", "",
                            it.fileSize.toString(), fileType, type.toString(), it.remoteTaskId, it.toDid,
                            DeviceInfo2.getLocalDeviceType(), targetDeviceId = it.deviceId, isSuccess = false
                        )
                        fileReportList.add(
                        Tracker.createFileReport("eUpload", "user canceled from tasklist batch op", "","Cancel","",it.fileSize.toString(),fileType,type.toString(),it.remoteTaskId, it.toDid, DeviceInfo2.getLocalDeviceType(),"", it.deviceId,"")
                        )
                        // Upload branch only. The temp cache file for the name is deleted.
                        // Downloads keep theirs.
                        FileUtils.deleteTempCacheFile(it.fileName)
                        LogUtil.d("TaskViewModel", "||:: ${"upload task failed : user canceled from tasklist batch op. remoteTaskId:${it.remoteTaskId}, fileName:${it.fileName}"}", true)
                    }

                    // The transfer is cancelled before the task is removed from the adapter.
                    // AppGlobals.initialFlag chooses the SC adapter or the plain one.
                    if (AppGlobals.initialFlag){
                        SCDalsaDexAdapter.getInstance().cancelTask(it.remoteTaskId)
                        SCDalsaDexAdapter.getInstance().removeTask(it)
                    }else{
                        DalsaDexAdapter.getInstance().cancelTask(it.remoteTaskId)
                        DalsaDexAdapter.getInstance().removeTask(it)
                    }
                }
            }

            // Cleanup runs on a background thread after the loop, so fileReportList is already
            // filled when it is reported. The Toast below does not wait for this deletion.
            list?.let {
                ThreadHelper.runOnBackground {
                    val idList = ArrayList<String>()
                    val alarmIdList = ArrayList<Long>()
                    it.forEach { task ->
                        idList.add(task.remoteTaskId)
                        alarmIdList.add(task.alarmId)
                    }
                    // Empty id lists skip the DAO delete calls. The task status update and the
                    // report still run.
                    if (idList.size > 0) {
                        FileIndexDBManager.getInstance(ContextUtil.getContext()).recycleDao.deleteByIds(idList)
                    }
                    if (alarmIdList.size > 0) {
                        FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao.deleteByIds(alarmIdList)
                    }
                    // The type is converted again here. This throws inside the background task if
                    // the conversion has no match.
                    FileIndexDBManager.getInstance(ContextUtil.getContext()).updateTaskStatus(toRemoteTaskTypeFor(params.taskType)!!.ordinal)

                    ReportSwitchUtils.getInstance().report(fileReportList)

                }
            }
            Toast.makeText(getApplication<Application>(), getApplication<Application>().getString(R.string.all_task_cleared, resolveTaskTypeLabel(params.taskType)), Toast.LENGTH_SHORT).show()

        }

        /**
         * Sums sizes of task types 0 to 3 only; others are skipped. Any throw from the size lookup
         * makes the whole result 0, not a partial sum.
         */
        private suspend fun collectSize(tasks: List<Tasks>): Long {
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
         * Posts the count only when the repository returns non-null. A null result leaves the
         * LiveData value as it was.
         */
        private suspend fun queryRunningTaskCount(holdType: MessageCenter.HolderType, type : TaskHolder.TaskType) {
            getRepositoryFor().getRunningTaskCount(holdType, type)?.apply {
                    taskTypeCountLiveData.postValue(this)
            }
        }

        /**
         * Builds file params fixed to BACK. containsComplete and recentDays are passed on to the
         * repository query unchanged.
         */
        private suspend fun backupTasksAwait(containsComplete: Boolean, recentDays: Int) = run {
            val params = TaskParams.Files(getApplication<Application>()).apply {
                setTaskType(TaskHolder.TaskType.BACK)
            }
            getRepositoryFor().queryTasks(params, containsComplete, recentDays)
        }

        /**
         * Same as the backup query, but with the type fixed to RESTORE.
         */
        private suspend fun restoreTasksAwait(containsComplete: Boolean, recentDays: Int) = run {
            val params = TaskParams.Files(getApplication<Application>()).apply {
                setTaskType(TaskHolder.TaskType.RESTORE)
            }
            getRepositoryFor().queryTasks(params, containsComplete, recentDays)
        }

}
