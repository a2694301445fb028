package com.syteza.filemanager.mirror.sync

import android.content.Intent
import android.net.Uri
import com.lenovo.leos.cloud.lcp.common.MirrorTaskCount
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.mirror.R
import com.syteza.filemanager.mirror.configure.SuffixConfigHelper
import com.syteza.filemanager.mirror.data.FileIndexDBManager
import com.syteza.filemanager.mirror.data.entities.LocalRecord
import com.syteza.filemanager.mirror.data.entities.Task
import com.syteza.filemanager.mirror.data.entities.TaskInfo
import com.syteza.filemanager.mirror.model.RemoteModel
import com.syteza.filemanager.mirror.sync.nonetask.RemoteNoneTaskEventManager
import com.syteza.filemanager.mirror.sync.procedure.RemoteTaskProgressManager
import com.syteza.filemanager.mirror.sync.tasks.DownloadTaskCallable
import com.syteza.filemanager.mirror.utils.FileUtils
import com.syteza.filemanager.mirror.utils.LogUploadUtil
import com.syteza.filemanager.mirror.utils.RuntimeEnvDataUtil
import com.syteza.filemanager.mirror.utils.WakeLockManager
import com.syteza.filemanager.mirror.websocket.DalsaDexAdapter
import com.syteza.filemanager.utils.Logger
import com.syteza.filemanager.utils.TrackerEx
import java.util.Collections
import java.util.concurrent.ExecutorService
import kotlin.math.roundToInt

object TaskSyncAdapter {
    private const val TAG = "mirror TaskSyncAdapter"
    // remote task ids whose download failure has already been handled
    private val errorTaskHandled = Collections.synchronizedList(mutableListOf<String>())
    @Volatile
    private lateinit var executorService: ExecutorService

    /**
     * Runs one download piece for taskInfo and blocks the calling thread until it finishes. It
     * then records the outcome on the Task row: status 2 with result 0 for success, result 1 for
     * failure. Retries re-enter this method recursively with isRetry = true, so retry depth is
     * unbounded while the callable keeps returning code 100121.
     */
    private fun realDownload(taskInfo: TaskInfo, isRetry: Boolean = false, isPreview: Boolean = false) {
            var task: Task? = null
            var errMsg = ""
            LogUtil.d(TAG, "download ${taskInfo.toJsonString()}")

            // The executor can be shut down between calls, so it is rebuilt here before submit().
            // Submitting to a shut-down executor would throw RejectedExecutionException, which the
            // catch below would turn into a failed task.
            if (executorService.isShutdown) {
                initExecutorService()
            }
            // The start time and the "sDownload" event are recorded only once per transfer: on the
            // first piece (index 1), not on a retry, and not for a preview. The start time stored
            // here is what removeTaskStartTime returns later when the average speed is computed.
            if (!isRetry && taskInfo.index == 1 && !isPreview) {
                DalsaDexAdapter.getInstance().markTaskStartTime(taskInfo.remoteTaskId)
                val devInfo = RemoteModel.getDeviceInfo(taskInfo.did)
                val suffix = FileUtils.getFileExtension(taskInfo.fileName)
                val fileType =
                    SuffixConfigHelper.loadSuffixConfig(ContextUtil.getContext()).getFileType(
                        suffix
                    )

                TrackerEx.fileTransferEvent(
                    "sDownload", "", "", "", "",
                    taskInfo.totalSize.toString(),
                    suffix,
                    fileType.toString(),
                    taskInfo.remoteTaskId,
                    taskInfo.dlDevice,
                    devInfo?.reportDeviceType,
                    taskInfo.did,
                    null,
                    "public"
                )
                LogUtil.d(TAG, "sDownload ${taskInfo.remoteTaskId}", true)

            }

            val future = executorService.submit(
                DownloadTaskCallable(
                    ContextUtil.getContext(),
                    taskInfo
                )
            )
            try {
                // get() blocks until the callable completes. An exception thrown inside the
                // callable arrives wrapped in ExecutionException and lands in the catch block, not
                // in the !isSuccess branch.
                val bool = future.get()
                val data = bool.data
                LogUtil.d(TAG, "||:: sync complete. bool.success:${bool.isSuccess} bool.data:$data bool.errcode:${bool.errMsg}")

                // A failure caused by cancel, delete or timeout returns silently. These tasks must
                // not be marked failed, counted, or reported, so these checks have to run before
                // the retry and failure handling below.
                if (!bool.isSuccess) {
                    if(DalsaDexAdapter.getInstance().checkTaskCancelled(taskInfo.remoteTaskId)){
                        return
                    }
                    if (DalsaDexAdapter.getInstance().checkDeletedFileTaskId(taskInfo.remoteTaskId)) {
                        return
                    }
                    if (DalsaDexAdapter.getInstance().checkTaskOvertime(taskInfo.remoteTaskId)) {
                        return
                    }
                    // retry the failed task
                    if (bool.code == 100121) {
                        // English ordinal used only in the log line. For example, index 2 gives
                        // "2nd" and index 7 gives "7th". Indexes 11 to 13 and values like 21 fall
                        // into the "th" branch, so they read "11th" or "21th".
                        val numStr = when (taskInfo.index) {
                            1 -> "1st"
                            2 -> "2nd"
                            3 -> "3rd"
                            else -> "${taskInfo.index}th"
                        }
                        LogUtil.w(TAG,
                            "||:: Retry download the $numStr piece of ${taskInfo.fileName}. RemoteTaskId:${taskInfo.remoteTaskId}")
                        WakeLockManager.acquireWakeLockAndCheck()
                        realDownload(taskInfo, true)
                        return
                    }

                    task = FileIndexDBManager.getInstance(ContextUtil.getContext())
                        .getByRemoteTaskId(taskInfo.remoteTaskId)
                    // If no Task row exists for this id, the failure is only logged through the
                    // bool fields above and nothing is written.
                    if (task != null) {
                        // the same failed task may be reported several times; handle it only once
                        if (errorTaskHandled.contains(taskInfo.remoteTaskId)) {
                            LogUtil.w(TAG, "||:: @@@download error task ${taskInfo.remoteTaskId} already handled")
                        } else {
                            errorTaskHandled.add(taskInfo.remoteTaskId)
                            val runtimeEnvData = RuntimeEnvDataUtil.getRuntimeEnvData()
                            errMsg = "download task failed : download error" +
                                    " rmtTaskId:${task.remoteTaskId}" +
                                    " fileName:${task.fileName}" +
                                    " fileId:${task.fileId}" +
                                    " errMsg:${bool.errMsg}" +
                                    " errCode:${bool.code}" +
                                    " battery no limit:${runtimeEnvData.isIgnoringBatteryOptimizations}" +
                                    " tempWhiteList available:${runtimeEnvData.isAddTempIdleWhiteListServiceAvailable}" +
                                    " NetworkAvailable:${runtimeEnvData.networkAvailable}" +
                                    " push available:${runtimeEnvData.pushAvailable}"
                            LogUtil.d(TAG, "||:: $errMsg", true)
                            FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao.run {
                                task.status = 2
                                task.result = 1
                                task.endTime = System.currentTimeMillis()
                                task.errMsg = bool.errMsg.toString()
                                update(task)
                                // invisibleTask rows are previews. They get a preview event with
                                // code 30001 instead of counters, progress notification and
                                // tracker events.
                                if (!task.invisibleTask) {
                                    MirrorTaskCount.incrementDownloadFail()

                                    RemoteTaskProgressManager.notifyTaskFinish(task)
                                    val downloadSuffix = FileUtils.getFileExtension(taskInfo.fileName)
                                    val downloadFileType = SuffixConfigHelper.loadSuffixConfig(
                                        ContextUtil.getContext()
                                    ).getFileType(downloadSuffix)
                                    val devInfo = RemoteModel.getDeviceInfo(taskInfo.did)
                                    TrackerEx.fileTransferEvent(
                                    "Filepart_dl_Fail",
                                    bool.errMsg,
                                    bool.errMsg,
                                    "",
                                    "",
                                    taskInfo.totalSize.toString(),
                                    downloadSuffix,
                                    downloadFileType.toString(),
                                    taskInfo.remoteTaskId,
                                    taskInfo.dlDevice,
                                    devInfo?.reportDeviceType
                                    )
                                    TrackerEx.startDownloadRuntimeEnvEvent(
                                        if (runtimeEnvData.isAddTempIdleWhiteListServiceAvailable) "T" else "F",
                                        if (runtimeEnvData.isIgnoringBatteryOptimizations) "T" else "F",
                                        if (runtimeEnvData.notificationEnable) "T" else "F",
                                        task.remoteTaskId,
                                        if (runtimeEnvData.networkAvailable) "T" else "F",
                                        if (runtimeEnvData.pushAvailable) "T" else "F"
                                    )
                                    TrackerEx.fileTransferEvent(
                                        "eDownload",
                                        bool.errMsg,
                                        bool.errMsg,
                                        "F",
                                        "",
                                        taskInfo.totalSize.toString(),
                                        downloadSuffix,
                                        downloadFileType.toString(),
                                        taskInfo.remoteTaskId,
                                        taskInfo.dlDevice,
                                        devInfo?.reportDeviceType,
                                        taskInfo.did,
                                        null,
                                        "public"
                                    )
                                    LogUploadUtil.markLogWaitToReport()
                                } else {
                                    RemoteNoneTaskEventManager.notifyPreviewEvent(
                                        RemoteTaskUtil.TaskType.PREVIEW, 1,
                                        RemoteTaskUtil.getPreviewKey(task.did, task.fileId), "",
                                        30001, "downloadError")
                                    LogUtil.w("download-preview-execute-failed 5")
                                    return
                                }
                            }
                        }
                    }
                } else {
                    // On success a Task row is required. The !! throws if it is missing, and that
                    // path leads into the catch block, which then finds no row and only logs.
                    task = FileIndexDBManager.getInstance(ContextUtil.getContext())
                        .getByRemoteTaskId(taskInfo.remoteTaskId)!!
                    val tmpFile = RemoteTaskUtil.getTmpFile(task)
                    var avgSpeed = 0.0f
                    // The file is complete only when both the tmp file length and the recorded
                    // currentSize equal totalSize. Otherwise this was an intermediate piece, and
                    // only progress is saved in the else branch below.
                    if (tmpFile.length() == task.totalSize && task.currentSize == task.totalSize) {
                        // renameTo returns false instead of throwing. On failure the task is
                        // stored as failed with extra "DOWNLOAD_COMPLETE_RENAME_FAILED", and
                        // currentSize is set to the tmp file length that was actually on disk.
                        if (!tmpFile.renameTo(RemoteTaskUtil.getTargetFile(task))) {
                            Logger.e(TAG, "download-execute-rename-error------------>")
                            val runtimeEnvData = RuntimeEnvDataUtil.getRuntimeEnvData()
                            errMsg = "download task failed : rename error" +
                                    " rmtTaskId:${task.remoteTaskId}" +
                                    " fileName:${task.fileName}" +
                                    " fileId:${task.fileId}" +
                                    " battery no limit:${runtimeEnvData.isIgnoringBatteryOptimizations}" +
                                    "  tempWhiteList available:${runtimeEnvData.isAddTempIdleWhiteListServiceAvailable}" +
                                    " NetworkAvailable:${runtimeEnvData.networkAvailable}" +
                                    " push available:${runtimeEnvData.pushAvailable}"
                            LogUtil.d(TAG, "||:: $errMsg", true)

                            FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao.run {
                                task.currentSize = tmpFile.length()
                                task.updateTime = System.currentTimeMillis()
                                task.endTime = task.updateTime
                                task.status = 2
                                task.result = 1
                                task.errMsg =
                                    ContextUtil.getContext().getString(R.string.error_rename_error)
                                task.extra = "DOWNLOAD_COMPLETE_RENAME_FAILED"
                                update(task)
                                // The cache is cleared after the failed rename is recorded. The
                                // target file was never created at this point.
                                RemoteTaskUtil.clearCache(task)
                                if (!task.invisibleTask) {
                                    MirrorTaskCount.incrementDownloadFail()
                                    RemoteTaskProgressManager.notifyTaskFinish(task)
                                    TrackerEx.startDownloadRuntimeEnvEvent(
                                        if (runtimeEnvData.isAddTempIdleWhiteListServiceAvailable) "T" else "F",
                                        if (runtimeEnvData.isIgnoringBatteryOptimizations) "T" else "F",
                                        if (runtimeEnvData.notificationEnable) "T" else "F",
                                        task.remoteTaskId,
                                        if (runtimeEnvData.networkAvailable) "T" else "F",
                                        if (runtimeEnvData.pushAvailable) "T" else "F"
                                    )
                                    val downloadSuffix = FileUtils.getFileExtension(taskInfo.fileName)
                                    val downloadFileType = SuffixConfigHelper.loadSuffixConfig(
                                        ContextUtil.getContext()
                                    ).getFileType(downloadSuffix)
                                    val devInfo = RemoteModel.getDeviceInfo(taskInfo.did)
                                    TrackerEx.fileTransferEvent(
                                        "eDownload",
                                        bool.errMsg,
                                        bool.errMsg,
                                        "F",
                                        "",
                                        taskInfo.totalSize.toString(),
                                        downloadSuffix,
                                        downloadFileType.toString(),
                                        taskInfo.remoteTaskId,
                                        taskInfo.dlDevice,
                                        devInfo?.reportDeviceType,
                                        taskInfo.did,
                                        null,
                                        "public"
                                    )
                                    TrackerEx.fileTransferEvent(
                                        "Result_Check_Fail",
                                        "rename failed",
                                        "rename failed",
                                        "",
                                        "",
                                        taskInfo.totalSize.toString(),
                                        downloadSuffix,
                                        downloadFileType.toString(),
                                        taskInfo.remoteTaskId,
                                        taskInfo.dlDevice,
                                        devInfo?.reportDeviceType
                                    )
                                    LogUploadUtil.markLogWaitToReport()
                                } else {
                                    RemoteNoneTaskEventManager.notifyPreviewEvent(
                                        RemoteTaskUtil.TaskType.PREVIEW, 1,
                                        RemoteTaskUtil.getPreviewKey(task.did, task.fileId), "",
                                        30004, "renameError"
                                    )
                                    LogUtil.w("||:: download preview task failed download-preview-execute-rename-error------------>")
                                }
                            }
                            return
                        } else {
                            // removeTaskStartTime returns null when no start time was marked, for
                            // example when this process did not handle piece 1. In that case
                            // avgSpeed stays 0.0.
                            val startTime = DalsaDexAdapter.getInstance().removeTaskStartTime(taskInfo.remoteTaskId)
                            if (startTime != null) {
                                val costs = System.currentTimeMillis() - startTime
                                val costTime: Float = costs / 1000.0f
                                // The result is in KB/s. For example, totalSize 10485760 bytes
                                // over costs 4000 ms gives 10240 KB / 4.0 s = 2560.0 KB/s. If
                                // costs is 0, costTime is 0 and the float division yields Infinity
                                // or NaN, not an exception.
                                avgSpeed = taskInfo.totalSize / 1024.0f / costTime
                                // Rounds to two decimals. For example, 2560.456 × 100 = 256045.6,
                                // which rounds to 256046, and dividing by 100 gives 2560.46.
                                avgSpeed = (avgSpeed * 100).roundToInt() / 100.0f//保留小数点后两位
                                LogUtil.d(
                                    TAG,
                                    "downloaded ${taskInfo.fileName} of total ${taskInfo.totalPieceCount}.pieceSize:${taskInfo.pieceSize}, fileSize:${taskInfo.totalSize}, costs:$costs, " +
                                            "average speed:${avgSpeed}KB/s", true
                                )
                            }

                            // The cache is cleared before the row is updated. The target file
                            // already exists because the rename succeeded.
                            RemoteTaskUtil.clearCache(task)
                            FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao.run {
                                task.status = 2
                                task.result = 0
                                task.averageSpeed = avgSpeed
                                task.endTime = System.currentTimeMillis()
                                update(task)
                                if (!task.invisibleTask) {
                                    MirrorTaskCount.incrementDownloadSuccess()
                                    RemoteTaskProgressManager.notifyProcess(task)
                                    // A LocalRecord is added only when the downloaded file can be
                                    // resolved. Its size and times come from the file on disk, not
                                    // from the task.
                                    RemoteTaskUtil.getDownloadedRemoteLeFile(task)?.run {
                                        FileIndexDBManager.getInstance(ContextUtil.getContext())
                                            .addRecord(LocalRecord().apply {
                                                fileId = task.fileId
                                                remoteTaskId = task.remoteTaskId
                                                createTime = this@run.lastModified()
                                                deviceId = task.did
                                                didDes = task.didDes
                                                remotefilePath = task.filePath
                                                remoteFileName = task.fileName
                                                totalSize = this@run.length()
                                                remoteModifiedTime = task.fileModifiedTime
                                                localModifiedTime = this@run.lastModified()
                                                localFileName = this@run.name
                                            })
                                    }
                                    // The media scan broadcast makes the new target file visible
                                    // to media providers.
                                    ContextUtil.getContext().sendBroadcast(
                                        Intent(
                                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                            Uri.fromFile(RemoteTaskUtil.getTargetFile(task))
                                        )
                                    )
                                    // Visible tasks also send a preview event, with state 2 and
                                    // code 0, so anything waiting on this fileId's preview key
                                    // learns the original file is now available.
                                    RemoteNoneTaskEventManager.notifyPreviewEvent(
                                        RemoteTaskUtil.TaskType.PREVIEW, 2,
                                        RemoteTaskUtil.getPreviewKey(task.did, task.fileId),
                                        RemoteTaskUtil.getPreviewDownloadFileCache(
                                            task.did, task.fileId, task.fileModifiedTime) ?: "",
                                            0, "download preview-origin success")
                                    val downloadSuffix = FileUtils.getFileExtension(task.fileName)
                                    val downloadFileType =
                                        SuffixConfigHelper.loadSuffixConfig(ContextUtil.getContext())
                                            .getFileType(downloadSuffix)
                                    val devInfo = RemoteModel.getDeviceInfo(taskInfo.did)
                                    TrackerEx.fileTransferEvent(
                                        "eDownload",
                                        "",
                                        "0",
                                        "T",
                                        "$avgSpeed KB/s",
                                        taskInfo.totalSize.toString(),
                                        downloadSuffix,
                                        downloadFileType.toString(),
                                        taskInfo.remoteTaskId,
                                        taskInfo.dlDevice,
                                        devInfo?.reportDeviceType,
                                        taskInfo.did,
                                        null,
                                        "public"
                                    )
                                    LogUtil.d(TAG, "||:: download task${task.toJsonString()} complete", true)
                                    // The wake lock is released right after a visible success.
                                    // Previews return before the release at the end of the try
                                    // block, so they do not reach it.
                                    WakeLockManager.checkReleaseWakeLockNow()
                                } else {
                                    RemoteNoneTaskEventManager.notifyPreviewEvent(
                                        RemoteTaskUtil.TaskType.PREVIEW, 1,
                                        RemoteTaskUtil.getPreviewKey(task.did, task.fileId),
                                        RemoteTaskUtil.getPreviewDownloadFileCache(
                                            task.did, task.fileId, task.fileModifiedTime) ?: "",
                                        30000, "download preview success")
                                    LogUtil.w("download-preview-execute-success")
                                    return
                                }
                            }
                        }
                    } else {
                        // Intermediate piece: only currentSize and updateTime are persisted. The
                        // status is left unchanged, and the next piece continues the task.
                        task.let {
                            FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao.run {
                                it.currentSize = tmpFile.length()
                                it.updateTime = System.currentTimeMillis()
                                update(it)
                                LogUtil.d(
                                    "||:: download-execute-tmpFile:${tmpFile.absolutePath} length:${tmpFile.length()} task.fraction:${task.fraction} " +
                                            "task.currentSize:${task.currentSize} " +
                                            "task.totalSize${task.totalSize} ${taskInfo.index}th piece", true
                                )
                            }
                        }
                        return
                    }
                }
                // Reached after a non-preview failure, after a duplicate or missing-row failure,
                // and after a visible success. In the success case the release runs a second time.
                WakeLockManager.checkReleaseWakeLockNow()

            } catch (e: Exception) {
                // The row is looked up again, since the exception may come from the !! above or
                // from the callable. When there is no row, only the log line is written.
                task = FileIndexDBManager.getInstance(ContextUtil.getContext())
                    .getByRemoteTaskId(taskInfo.remoteTaskId)
                val exceptionMsg = e.stackTraceToString()
                val runtimeEnvData = RuntimeEnvDataUtil.getRuntimeEnvData()
                errMsg = "download task failed : Exception:$exceptionMsg" +
                        "  rmtTaskId:${task?.remoteTaskId}" +
                        " fileName:${task?.fileName}" +
                        " fileId:${task?.fileId}" +
                        "  battery no limit:${runtimeEnvData.isIgnoringBatteryOptimizations}" +
                        " tempWhiteList available:${runtimeEnvData.isAddTempIdleWhiteListServiceAvailable}" +
                        " NetworkAvailable:${runtimeEnvData.networkAvailable}" +
                        " push available:${runtimeEnvData.pushAvailable}"
                LogUtil.d(TAG, "||:: $errMsg", true)

                if (task != null) {
                    // Inside task.run, status, result and endTime are assignments to the Task
                    // fields. errMsg is written through task explicitly because the local errMsg
                    // variable would shadow the field.
                    task.run {
                        FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao.run {
                            status = 2
                            result = 1
                            endTime = System.currentTimeMillis()
                            task.errMsg = e.message.toString()
                            update(task)

                            if (!task.invisibleTask) {
                                MirrorTaskCount.incrementDownloadFail()
                                RemoteTaskProgressManager.notifyTaskFinish(task)
                                val downloadSuffix = FileUtils.getFileExtension(taskInfo.fileName)
                                val downloadFileType =
                                    SuffixConfigHelper.loadSuffixConfig(ContextUtil.getContext())
                                        .getFileType(downloadSuffix)
                                val devInfo = RemoteModel.getDeviceInfo(taskInfo.did)
                                // The argument order here differs from the "Filepart_dl_Fail" call
                                // in the failure branch above: totalSize goes in the fifth slot
                                // and an empty string in the sixth.
                                TrackerEx.fileTransferEvent(
                                    "Filepart_dl_Fail",
                                    "download exception:${exceptionMsg}",
                                    "download exception",
                                    "",
                                    taskInfo.totalSize.toString(),
                                    "",
                                    downloadSuffix,
                                    downloadFileType.toString(),
                                    taskInfo.remoteTaskId,
                                    taskInfo.dlDevice,
                                    devInfo?.reportDeviceType
                                )
                                Logger.e(TAG, "||:: execute TaskCallable concurrent thread error${exceptionMsg}")
                                TrackerEx.startDownloadRuntimeEnvEvent(
                                    if (runtimeEnvData.isAddTempIdleWhiteListServiceAvailable) "T" else "F",
                                    if (runtimeEnvData.isIgnoringBatteryOptimizations) "T" else "F",
                                    if (runtimeEnvData.notificationEnable) "T" else "F",
                                    task.remoteTaskId,
                                    if (runtimeEnvData.networkAvailable) "T" else "F",
                                    if (runtimeEnvData.pushAvailable) "T" else "F"
                                )
                                TrackerEx.fileTransferEvent(
                                    "eDownload",
                                    "download exception:${exceptionMsg}",
                                    "download exception",
                                    "F",
                                    "",
                                    taskInfo.totalSize.toString(),
                                    downloadSuffix,
                                    downloadFileType.toString(),
                                    taskInfo.remoteTaskId,
                                    taskInfo.dlDevice,
                                    devInfo?.reportDeviceType,
                                    taskInfo.did,
                                    null,
                                    "public"
                                )
                                LogUploadUtil.markLogWaitToReport()
                            } else {
                                RemoteNoneTaskEventManager.notifyPreviewEvent(
                                    RemoteTaskUtil.TaskType.PREVIEW, 1,
                                    RemoteTaskUtil.getPreviewKey(task.did, task.fileId), "",
                                    30001, "downloadError2")
                                LogUtil.w("download-preview-execute-failed 4")
                            }
                        }
                    }
                }
            }
        }
}
