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
import com.syteza.filemanager.mirror.model.LanServerEntry
import com.syteza.filemanager.mirror.model.RemoteModel
import com.syteza.filemanager.mirror.sync.nonetask.RemoteNoneTaskEventManager
import com.syteza.filemanager.mirror.sync.procedure.RemoteTaskProgressManager
import com.syteza.filemanager.mirror.sync.tasks.DownloadTaskLanCallable
import com.syteza.filemanager.mirror.utils.FileUtils
import com.syteza.filemanager.mirror.utils.LogUploadUtil
import com.syteza.filemanager.mirror.utils.RemoteBool
import com.syteza.filemanager.mirror.utils.RuntimeEnvDataUtil
import com.syteza.filemanager.mirror.utils.WakeLockManager
import com.syteza.filemanager.mirror.websocket.DalsaDexAdapter
import com.syteza.filemanager.utils.Logger
import com.syteza.filemanager.utils.TrackerEx

import java.io.File
import java.util.concurrent.ExecutorService

import kotlin.math.roundToInt

/**
 * 专门负责拉起远端下载任务的适配器
 */
object TaskSyncAdapter {

    private const val TAG = "mirror TaskSyncAdapter"

    @Volatile
    private lateinit var executorService: ExecutorService

    /**
     * Runs one LAN download of a remote task on the shared executor and blocks the calling thread
     * until it finishes, then settles the task from the returned result: a terminal failure, a
     * reroute, or a completed file that is renamed, recorded and reported. Any exception from the
     * wait or the follow-up work falls back to continueDownloadTaskWithGetFileV2.
     */
    private fun realDownloadLan(task: Task, lanServerEntry: LanServerEntry? = null, isRetryDownload: Boolean = false) {
        LogUtil.d(TAG, "LAN realDownloadLan $task")
        // A shut-down executor rejects new work, so it is rebuilt before submitting.
        if (executorService.isShutdown) {
            initExecutorService()
        }
        val future = executorService.submit(
            DownloadTaskLanCallable(
                ContextUtil.getContext(), lanServerEntry, task, isRetryDownload
            )
        )
        try {
            // future.get() blocks until the callable returns; an execution failure surfaces here
            // as an exception and goes to the catch block.
            val bool = future.get() as RemoteBool
            LogUtil.d(
                TAG,
                "||:: sync complete. LAN bool.success:${bool.isSuccess} bool.data:${bool.data?.toString()} bool.errcode:${bool.errMsg}"
            )
            val indexDBManager: FileIndexDBManager =
                FileIndexDBManager.getInstance(ContextUtil.getContext())
            // The task is read back from the database instead of using the passed-in copy, because
            // the callable may have changed its stored fields.
            val updateTask = indexDBManager.getByRemoteTaskId(task.remoteTaskId)
            if (!bool.isSuccess) {
                // A task that was cancelled or whose file was deleted is left as it is: no retry,
                // no fallback, no failure record.
                if (DalsaDexAdapter.getInstance().checkTaskCancelled(task.remoteTaskId)) {
                    return
                }
                if (DalsaDexAdapter.getInstance().checkDeletedFileTaskId(task.remoteTaskId)) {
                    return
                }
                // Code 7100 hands the same task back to the dispatcher to start a new LAN fetch,
                // instead of retrying here.
                if (bool.code == 7100) {
                    LogUtil.w(TAG, "||:: LAN re run download task through LAN remoteTaskId:${task.remoteTaskId}  fileName:${task.fileName}")
                    RemoteTaskDispatcher.getInstance().executeGetFileTaskLan(task)
                    return
                }
                // Code 7101 retries directly and recursively, with isRetryDownload set and no
                // server entry. The wake lock is taken first so the device stays awake for the
                // retry.
                if (bool.code == 7101) {
                    LogUtil.w(TAG, "||:: LAN Retry download task remoteTaskId:${task.remoteTaskId}  fileName:${task.fileName}")
                    WakeLockManager.acquireWakeLockAndCheck()
                    realDownloadLan(task, isRetryDownload = true)
                    return
                } else if (bool.code == 7200) {
                    LogUtil.w(TAG, "||:: LAN run getFileV2 when lan unavailable at first time.remoteTaskId:${task.remoteTaskId}  fileName:${task.fileName}")
                    continueDownloadTaskWithGetFileV2(task, true)
                    return
                } else if (bool.code == 3000 ||
                    bool.code == 7004 ||
                    bool.code == 3012) {
                    // The !! throws if no row exists for the remoteTaskId. That exception is
                    // caught below and ends in the getFileV2 fallback.
                    updateTask!!.status = 2
                    updateTask.result = 1
                    updateTask.errMsg = bool.errMsg.toString()
                    updateTask.endTime = System.currentTimeMillis()
                    updateTask.fraction = 0f
                    updateTask.currentSize = 0
                    FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao.update(
                        updateTask
                    )
                    MirrorTaskCount.incrementDownloadFail()
                    RemoteTaskUtil.clearCache(updateTask)
                    val runtimeEnvData = RuntimeEnvDataUtil.getRuntimeEnvData()
                    val sb = StringBuilder()
                    sb.append("download task failed : LAN realDownloadLan download error")
                        .append(" rmtTaskId:${updateTask.remoteTaskId}")
                        .append(" fileName:${updateTask.fileName}")
                        .append(" fileId:${updateTask.fileId}")
                    sb.append(" errMsg:${bool.errMsg}")
                        .append(" errCode:${bool.code}")
                        .append(" battery no limit:${runtimeEnvData.isIgnoringBatteryOptimizations}")
                        .append(" tempWhiteList available:${runtimeEnvData.isAddTempIdleWhiteListServiceAvailable}")
                        .append(" NetworkAvailable:${runtimeEnvData.networkAvailable}")
                        .append(" push available:${runtimeEnvData.pushAvailable}")
                    // The tracker flags are passed as "T"/"F" strings, not booleans.
                    TrackerEx.startDownloadRuntimeEnvEvent(
                        if ((runtimeEnvData.isAddTempIdleWhiteListServiceAvailable)) "T" else "F",
                        if ((runtimeEnvData.isIgnoringBatteryOptimizations)) "T" else "F",
                        if ((runtimeEnvData.notificationEnable)) "T" else "F",
                        updateTask.remoteTaskId,
                        if ((runtimeEnvData.networkAvailable)) "T" else "F",
                        if ((runtimeEnvData.pushAvailable)) "T" else "F"
                    )
                    val fileSuffix = FileUtils.getFileExtension(updateTask.fileName)
                    val suffixConfig = SuffixConfigHelper.loadSuffixConfig(
                        ContextUtil.getContext()
                    )
                    val fileType = suffixConfig.getFileType(fileSuffix)
                    val device = RemoteModel.getDeviceInfo(updateTask.did)
                    TrackerEx.fileTransferEvent(
                        "eDownload",
                        "LAN " + bool.errMsg,
                        "LAN " + bool.errMsg,
                        "F",
                        "",
                        updateTask.totalSize.toString(),
                        fileSuffix,
                        fileType.toString(),
                        updateTask.remoteTaskId,
                        updateTask.dlDevice,
                        device?.reportDeviceType,
                        updateTask.did,
                        null,
                        "LAN"
                    )
                    LogUtil.d(TAG, "||:: $sb", true)
                    // Flags the logs for a later upload so this failure can be diagnosed.
                    LogUploadUtil.markLogWaitToReport()
                    RemoteTaskProgressManager.notifyTaskFinish(updateTask)
                    WakeLockManager.checkReleaseWakeLockNow()
                    return
                }
                // Any other failure code falls back to getFileV2.
                continueDownloadTaskWithGetFileV2(task, true)
                return
            }
            // Success path: the download went into a tmp file, and it becomes the target file only
            // after the size checks.
            val tmpFile = RemoteTaskUtil.getTmpFile(updateTask!!)
            // Both the bytes on disk and the stored currentSize must equal totalSize. Otherwise
            // only the progress is saved and the task stays unfinished; it is not marked failed
            // and gets no fallback.
            if (tmpFile.length() != updateTask.totalSize || updateTask.currentSize != updateTask.totalSize) {
                val taskDao = FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao
                updateTask.currentSize = tmpFile.length()
                updateTask.updateTime = System.currentTimeMillis()
                taskDao.update(updateTask)
                LogUtil.d(
                    "||:: LAN download-execute-tmpFile:" + tmpFile.absolutePath + " length:" + tmpFile.length() + " task.fraction:" + updateTask.fraction + " task.currentSize:" + updateTask.currentSize + " task.totalSize" + updateTask.totalSize,
                    true
                )
                return
            }
            // A failed rename is a terminal failure even though every byte arrived. The extra
            // marker DOWNLOAD_COMPLETE_RENAME_FAILED tells this case apart from a transfer error.
            if (!tmpFile.renameTo(RemoteTaskUtil.getTargetFile(updateTask))) {
                Logger.e(TAG, "LAN download-execute-rename-error------------>")
                val runtimeEnvData = RuntimeEnvDataUtil.getRuntimeEnvData()
                val sb = StringBuilder()
                sb.append("download task failed : LAN rename error")
                    .append(" rmtTaskId:${updateTask.remoteTaskId}")
                    .append(" fileName:${updateTask.fileName}")
                    .append(" fileId:${updateTask.fileId}")
                sb.append(" battery no limit:${runtimeEnvData.isIgnoringBatteryOptimizations}")
                    .append("  tempWhiteList available:${runtimeEnvData.isAddTempIdleWhiteListServiceAvailable}")
                    .append(" NetworkAvailable:${runtimeEnvData.networkAvailable}")
                    .append(" push available:${runtimeEnvData.pushAvailable}")
                LogUtil.d(TAG, "||:: $sb", true)
                val taskDao = FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao
                updateTask.currentSize = tmpFile.length()
                updateTask.updateTime = System.currentTimeMillis()
                updateTask.endTime = updateTask.updateTime
                updateTask.status = 2
                updateTask.result = 1
                updateTask.errMsg = ContextUtil.getContext()
                    .getString(R.string.error_rename_error)
                updateTask.extra = "DOWNLOAD_COMPLETE_RENAME_FAILED"
                taskDao.update(updateTask)
                MirrorTaskCount.incrementDownloadFail()
                RemoteTaskProgressManager.notifyTaskFinish(updateTask)
                TrackerEx.startDownloadRuntimeEnvEvent(
                    if ((runtimeEnvData.isAddTempIdleWhiteListServiceAvailable)) "T" else "F",
                    if ((runtimeEnvData.isIgnoringBatteryOptimizations)) "T" else "F",
                    if ((runtimeEnvData.notificationEnable)) "T" else "F",
                    updateTask.remoteTaskId,
                    if ((runtimeEnvData.networkAvailable)) "T" else "F",
                    if ((runtimeEnvData.pushAvailable)) "T" else "F"
                )
                val fileSuffix = FileUtils.getFileExtension(updateTask.fileName)
                val suffixConfig = SuffixConfigHelper.loadSuffixConfig(
                    ContextUtil.getContext()
                )
                val fileType = suffixConfig.getFileType(fileSuffix)
                val device = RemoteModel.getDeviceInfo(updateTask.did)
                TrackerEx.fileTransferEvent(
                    "eDownload",
                    bool.errMsg,
                    bool.errMsg,
                    "F",
                    "",
                    updateTask.totalSize.toString(),
                    fileSuffix,
                    fileType.toString(),
                    updateTask.remoteTaskId,
                    updateTask.dlDevice,
                    device?.reportDeviceType,
                    updateTask.did,
                    null,
                    "LAN"
                )
                // A second tracker event records the result-check failure next to the normal
                // download event.
                TrackerEx.fileTransferEvent(
                    "Result_Check_Fail", "rename failed", "rename failed", "", "",
                    updateTask.totalSize.toString(),
                    fileSuffix,
                    fileType.toString(),
                    updateTask.remoteTaskId,
                    updateTask.dlDevice, device?.reportDeviceType
                )
                LogUploadUtil.markLogWaitToReport()
                return
            }
            var speed = 0f
            // Speed is worked out only if a start time was stored. removeTaskStartTime also clears
            // that entry, so it is used once. Without it, the speed stays 0.
            DalsaDexAdapter.getInstance().removeTaskStartTime(updateTask.remoteTaskId)?.also { start ->
                val current = System.currentTimeMillis()
                val costs = current - start
                // KB/s = bytes / 1024 / seconds, e.g. 2,048,000 bytes in 4000 ms gives 2000 / 4 =
                // 500 KB/s. If costs is 0, the float division gives Infinity, not an exception.
                speed = updateTask.totalSize / 1024f / (costs / 1000f)

                // Rounds to two decimals, e.g. 123.456 becomes 12345.6, rounds to 12346, then
                // 123.46.
                speed = (speed * 100).roundToInt() / 100f
                LogUtil.d(
                    TAG,
                    "LAN downloaded ${updateTask.fileName} currentSize:${updateTask.currentSize}, fileSize:${updateTask.totalSize}, costs:$costs, average speed:${speed}KB/s",
                    true
                )
            }
            // The cache is cleared only after the rename, so a failed rename above keeps it.
            RemoteTaskUtil.clearCache(updateTask)
            val indexDB = FileIndexDBManager.getInstance(ContextUtil.getContext())
            indexDB.taskDao.run {
                updateTask.status = 2
                updateTask.result = 0
                updateTask.averageSpeed = speed
                updateTask.endTime = System.currentTimeMillis()
                update(updateTask)
            }
            MirrorTaskCount.incrementDownloadSuccess()
            RemoteTaskProgressManager.notifyProcess(updateTask)
            // A local record is added only when a downloaded file can be resolved for the task.
            val localRecordFile: File? = RemoteTaskUtil.getDownloadedRemoteLeFile(updateTask)
            if (localRecordFile != null) {
                indexDB.addRecord(LocalRecord().apply {
                    fileId = updateTask.fileId
                    remoteTaskId = updateTask.remoteTaskId
                    createTime = localRecordFile.lastModified()
                    deviceId = updateTask.did
                    didDes = updateTask.didDes
                    remotefilePath = updateTask.filePath
                    remoteFileName = updateTask.fileName
                    totalSize = localRecordFile.length()
                    remoteModifiedTime = updateTask.fileModifiedTime
                    localModifiedTime = localRecordFile.lastModified()
                    localFileName = localRecordFile.name
                })
            }
            // Asks the media scanner to index the new file so media apps can see it.
            ContextUtil.getContext().sendBroadcast(
                Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(RemoteTaskUtil.getTargetFile(updateTask))
                )
            )
            // Notifies the preview listeners keyed by device and file id. An empty string stands
            // in when there is no preview cache path.
            RemoteNoneTaskEventManager.notifyPreviewEvent(
                RemoteTaskUtil.TaskType.PREVIEW,
                2, RemoteTaskUtil.getPreviewKey(updateTask.did, updateTask.fileId),
                RemoteTaskUtil.getPreviewDownloadFileCache(updateTask.did, updateTask.fileId, updateTask.fileModifiedTime) ?: "",
                0,
                "download preview-origin success"
            )
            val fileSuffix = FileUtils.getFileExtension(updateTask.fileName)
            val suffixConfig = SuffixConfigHelper.loadSuffixConfig(
                ContextUtil.getContext()
            )
            val fileType = suffixConfig.getFileType(fileSuffix)
            val device = RemoteModel.getDeviceInfo(updateTask.did)
            TrackerEx.fileTransferEvent(
                "eDownload", "", "0",
                "T",
                speed.toString() + " KB/s",
                updateTask.totalSize.toString(),
                fileSuffix,
                fileType.toString(),
                updateTask.remoteTaskId,
                updateTask.dlDevice,
                device?.reportDeviceType,
                updateTask.did,
                null,
                "LAN"
            )
            LogUtil.d(
                TAG,
                "||:: LAN download task taskId:" + updateTask.remoteTaskId + " complete",
                true
            )
            // The wake lock is released only at the ends of the terminal paths. The progress-only
            // and rename-failure returns do not call it.
            WakeLockManager.checkReleaseWakeLockNow()
        } catch (exception: Exception) {
            // The stored task may be missing, so every field read in the log is null-safe.
            val errorTask = FileIndexDBManager.getInstance(ContextUtil.getContext()).getByRemoteTaskId(task.remoteTaskId)
            val exceptionMsg = exception.stackTraceToString()
            val runtimeEnvData = RuntimeEnvDataUtil.getRuntimeEnvData()
            val sb = StringBuilder()
            sb.append("LAN realDownloadLan Exception:${exceptionMsg}")
                .append("  rmtTaskId:${errorTask?.remoteTaskId}")
                .append(" fileName:${errorTask?.fileName}")
                .append(" fileId:${errorTask?.fileId}")
                .append("  battery no limit:${runtimeEnvData.isIgnoringBatteryOptimizations}")
                .append(" tempWhiteList available:${runtimeEnvData.isAddTempIdleWhiteListServiceAvailable}")
                .append(" NetworkAvailable:${runtimeEnvData.networkAvailable}")
                .append(" push available:${runtimeEnvData.pushAvailable}")
            LogUtil.d(TAG, "||:: $sb", true)
            // Every exception, including the !! failures on a missing row, ends in the getFileV2
            // fallback.
            continueDownloadTaskWithGetFileV2(task, true)
        }
    }


}
