package com.syteza.filemanager.mirror.sync

import com.lenovo.leos.cloud.lcp.common.MirrorTaskCount
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.mirror.AsyncTaskScheduler
import com.syteza.filemanager.mirror.configure.SuffixConfigHelper
import com.syteza.filemanager.mirror.data.FileIndexDBManager
import com.syteza.filemanager.mirror.data.entities.TaskInfo
import com.syteza.filemanager.mirror.sync.procedure.RemoteTaskProgressManager
import com.syteza.filemanager.mirror.sync.tasks.UploadTaskCallable
import com.syteza.filemanager.mirror.utils.FileUtils
import com.syteza.filemanager.mirror.utils.LogUploadUtil
import com.syteza.filemanager.mirror.utils.RemoteBool
import com.syteza.filemanager.mirror.utils.RuntimeEnvDataUtil
import com.syteza.filemanager.mirror.utils.WakeLockManager
import com.syteza.filemanager.mirror.websocket.DalsaDex
import com.syteza.filemanager.mirror.websocket.DalsaDexAdapter
import com.syteza.filemanager.utils.Devices
import com.syteza.filemanager.utils.Logger
import com.syteza.filemanager.utils.TrackerEx
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import org.json.JSONObject
import kotlin.math.roundToInt

/**
 * Uploads one piece of a file per realUpload call, reports it to the peer over the link as a
 * putFile message, and on the last piece or on failure updates the stored task, counters and
 * tracking events.
 */
object TaskSyncAdapter {

    @Volatile
    private lateinit var executorService: ExecutorService

    private lateinit var mTaskScheduler: AsyncTaskScheduler

    /**
     * isRetry is false on the first attempt of a piece; index is 1-based and the last piece has
     * index == totalPieceCount.
     */
    private fun realUpload(taskInfo: TaskInfo, isRetry: Boolean) {
        LogUtil.d("mirror TaskSyncAdapter","execute realUpload function", true)
        // A shut-down executor is rebuilt here so that a later upload can still submit its
        // callable.
        if (executorService.isShutdown) {
            initExecutorService()
        }
        // The start-upload event and environment snapshot are recorded once per file: only for
        // piece 1 and only on its first attempt.
        if (!isRetry && taskInfo.index == 1) {
            val dbMgr = FileIndexDBManager.getInstance(ContextUtil.getContext())
            val fileIndex = dbMgr.getFileIndexById(taskInfo.localFileId)
            TrackerEx.startUploadEvent(
                "sUpload", fileIndex?.fileSize.toString(), fileIndex?.fileSuffix,
                fileIndex?.fileType.toString(), taskInfo.remoteTaskId, taskInfo.dlDevice,
                Devices.getCurrentOpDevice(), null, taskInfo.did
            )

            val runtimeEnvData = RuntimeEnvDataUtil.getRuntimeEnvData()
            LogUtil.d("mirror TaskSyncAdapter", "||:: sUpload " +
                "runtime_env_status battery no limit:${runtimeEnvData.isIgnoringBatteryOptimizations} " +
                "tempWhiteList available:${runtimeEnvData.isAddTempIdleWhiteListServiceAvailable} " +
                "NetworkAvailable:${runtimeEnvData.networkAvailable} " +
                "notificationEnable:${runtimeEnvData.notificationEnable} " +
                "push available:${runtimeEnvData.pushAvailable}", true
            )
        }

        try {
            val future: Future<RemoteBool> = executorService.submit(
                UploadTaskCallable(ContextUtil.getContext(), taskInfo)
            )
            val bool: RemoteBool
            // Blocks the calling thread until this piece's upload finishes, so pieces go through
            // this method one at a time per caller; any exception from the callable arrives
            // wrapped and lands in the catch below.
            bool = future.get()

            LogUtil.d("mirror TaskSyncAdapter","||:: sync execute complete. " +
                    "bool.success:${bool.isSuccess} " +
                    "bool.data:${bool.data?.toString()} " +
                    "bool.errcode:${bool.errMsg}")
            if (bool.isSuccess) {
                // A success with no data returns at once: no putFile message goes out and, for the
                // last piece, the task is never marked finished.
                val data = bool.data ?: return
                val downloadUrl = data.optString("downloadUrl")
                val uploadedPieceSize = data.optLong("fileSize")
                LogUtil.d("mirror TaskSyncAdapter","||:: upload the ${taskInfo.index}th piece success. "
                        + "uploadedPieceSize:$uploadedPieceSize "
                        + "currentPieceSize:${taskInfo.pieceSize} "
                        + "downloadUrl: $downloadUrl ")
                // A fresh sid for each piece message, separate from taskInfo.sid, which names the
                // received package that started the task.
                val sid = UUID.randomUUID().toString()
                val dbMgr = FileIndexDBManager.getInstance(ContextUtil.getContext())
                // Read before the last-piece branch because the same record, possibly null, is
                // also stored in lastPieceUploadedSidTaskPair.
                val task = dbMgr.getByRemoteTaskId(taskInfo.remoteTaskId)
                // Every piece except the last is registered by sid so the reply to this putFile
                // message can be matched back to its TaskInfo; the last piece is tracked through
                // lastPieceUploadedSidTaskPair instead.
                if (taskInfo.index != taskInfo.totalPieceCount) {
                    DalsaDexAdapter.getInstance().addSentSidTaskInfoPair(sid, taskInfo)
                }

                val obj = JSONObject()
                obj.put("taskId", taskInfo.remoteTaskId)
                obj.put("downloadUrl", downloadUrl)
                obj.put("offsetInTotal", taskInfo.start)
                obj.put("size", taskInfo.pieceSize)
                obj.put("partNum", taskInfo.index)
                val pkg = DalsaDex(
                    sid,
                    2.toByte(),
                    DalsaDex.BizContent("superFile", "putFile", obj),
                    didLink = DalsaDex.Source(taskInfo.did, "")
                )
                // The package is stored under its sid before sending, so it is already on record
                // when the reply or the timeout for that sid is handled.
                DalsaDexAdapter.getInstance().addSentSidLinkPkgPair(sid, pkg)
                DalsaDexAdapter.getInstance().sendMsg(pkg)
                // Non-final pieces get a 30-second task (type 1001) keyed by sid; the last piece
                // schedules none.
                if (taskInfo.index != taskInfo.totalPieceCount) {
                    mTaskScheduler.scheduleTask(
                        1001,
                        sid,
                        30000L
                    )
                }
                val order = when (taskInfo.index) {
                    1 -> "1st"
                    2 -> "2nd"
                    3 -> "3rd"
                    else -> "${taskInfo.index}th"
                }

                LogUtil.d(
                    "mirror TaskSyncAdapter",
                    "||:: uploaded the $order piece of total ${taskInfo.totalPieceCount}.fileSize:$uploadedPieceSize, fileName:${taskInfo.fileName}, sendmsg sid:$sid remoteTaskId:${taskInfo.remoteTaskId}",
                    true
                )

                //well, all the pieces uploaded successfully
                if (taskInfo.index == taskInfo.totalPieceCount) {
                    val startTime =
                        DalsaDexAdapter.getInstance().removeTaskStartTime(taskInfo.remoteTaskId)
                    // Stays 0.0 when no start time was recorded for the task, and is stored and
                    // tracked as such.
                    var averageSpeed = 0.0f
                    if (startTime != null) {
                        // Average speed in KB/s over the whole file, from the recorded start time
                        // to now. Example: 10 485 760 bytes in 4000 ms gives 10240 / 4 = 2560.0.
                        // Rounding by *100, roundToInt, /100 keeps two decimals. If costs is 0 the
                        // division yields Infinity.
                        val costs = System.currentTimeMillis() - startTime
                        averageSpeed = (taskInfo.totalSize.toFloat() / 1024 / (costs / 1000f))
                        averageSpeed = (averageSpeed * 100).roundToInt() / 100f
                        LogUtil.d(
                            "mirror TaskSyncAdapter",
                            "||:: uploaded success the $order piece of total " +
                                    "${taskInfo.totalPieceCount}.pieceSize:$uploadedPieceSize, " +
                                    "fileSize:${taskInfo.totalSize}, costs:$costs, " +
                                    "average speed:$averageSpeed" +
                                    "KB/s, remoteTaskId:${taskInfo.remoteTaskId}", true
                        )
                    }
                    MirrorTaskCount.incrementUploadSuccess()
                    // Once the last piece is done the received package that started the task is
                    // dropped; the failure and exception paths also drop it.
                    DalsaDexAdapter.getInstance().removeReceivedDalsaDexById(taskInfo.sid)
                    val fileIndex = FileIndexDBManager.getInstance(ContextUtil.getContext())
                        .getFileIndexById(taskInfo.localFileId)

                    task?.let {
                        val dbMgr = FileIndexDBManager.getInstance(ContextUtil.getContext())
                        val taskDao = dbMgr.getTaskDao()
                        // Status 2 with result 0 marks finished with success; the failure paths
                        // use status 2 with result 1.
                        it.status = 2
                        it.result = 0
                        it.endTime = System.currentTimeMillis()
                        it.averageSpeed = averageSpeed
                        taskDao.update(it)

                        // The finish id is added only when the stored byte count equals the total;
                        // progress is notified either way.
                        if (it.currentSize == it.totalSize) {
                            RemoteTaskProgressManager.addFinishId(it.id.toInt(), intArrayOf(it.status, it.result))
                        }
                        RemoteTaskProgressManager.notifyProcess(it)
                    }
                    DalsaDexAdapter.lastPieceUploadedSidTaskPair[sid] = task
                    TrackerEx.fileTransferEvent(
                        "eUpload", "", "0", "T",
                        "$averageSpeed KB/s", taskInfo.totalSize.toString(),
                        fileIndex?.fileSuffix, fileIndex?.fileType.toString(),
                        taskInfo.remoteTaskId, taskInfo.dlDevice,
                        Devices.getCurrentOpDevice(), null, taskInfo.did
                    )
                    // The cached upload file is deleted only after the last piece, not after each
                    // piece.
                    FileUtils.deleteLeFileUploadCacheFile(fileIndex?.fileName)
                    WakeLockManager.checkReleaseWakeLockNow()
                }

            } else {
                //task won't retry if task is stopped
                if (DalsaDexAdapter.getInstance().checkTaskCancelled(taskInfo.remoteTaskId)) {
                    return
                }
                //retry on error code 100120
                val errCode = bool.code
                // Only error code 100120 is retried, and the retry recurses with isRetry = true so
                // the start-upload event and runtime log are not repeated for piece 1. Nothing
                // bounds the depth: a server that keeps returning 100120 keeps this recursing.
                if (errCode == 100120) {
                    val order = if (taskInfo.index == 1) "1st" else if (taskInfo.index == 2) "2nd" else if (taskInfo.index == 3) "3rd" else "${taskInfo.index}th"
                    LogUtil.w(
                        "mirror TaskSyncAdapter",
                        "||:: Retry upload the ${order}th piece of ${taskInfo.fileName}. RemoteTaskId:${taskInfo.remoteTaskId}"
                    )
                    //acquire wake lock before retrying
                    WakeLockManager.acquireWakeLockAndCheck()

                    //retry
                    realUpload(taskInfo, true)
                } else {
                    // A non-retryable error ends the whole task: the peer gets putFileRet with
                    // result false and the code and message, and the stored task is marked failed.
                    DalsaDexAdapter.getInstance().removeReceivedDalsaDexById(taskInfo.sid)
                    val runtimeEnvData = RuntimeEnvDataUtil.getRuntimeEnvData()
                    val errMsg = "upload task failed : " +
                            "rmtTaskId:${taskInfo.remoteTaskId} " +
                            "fileName:${taskInfo.fileName} " +
                            "fileId:${taskInfo.localFileId} " +
                            " errMsg:${bool.errMsg} " +
                            "errCode:${bool.code} " +
                            "battery no limit:${runtimeEnvData.isIgnoringBatteryOptimizations} " +
                            "tempWhiteList available:${runtimeEnvData.isAddTempIdleWhiteListServiceAvailable} " +
                            "NetworkAvailable:${runtimeEnvData.networkAvailable} " +
                            "push available:${runtimeEnvData.pushAvailable}"
                    LogUtil.d("mirror TaskSyncAdapter", "||:: $errMsg", true)
                    //other no related errors
                    val taskId = taskInfo.remoteTaskId
                    val sid = UUID.randomUUID().toString()
                    val obj = JSONObject()
                    obj.put("taskId", taskId)
                    obj.put("result", false)
                    obj.put("errorCode", bool.code)
                    obj.put("errorMsg", bool.errMsg)
                    val pkg = DalsaDex(
                        sid,
                        2.toByte(),
                        DalsaDex.BizContent("superFile", "putFileRet", obj),
                        didLink = DalsaDex.Source(taskInfo.did, "")
                    )
                    DalsaDexAdapter.getInstance().sendMsg(pkg)
                    val dbMgr = FileIndexDBManager.getInstance(ContextUtil.getContext())
                    dbMgr.getByRemoteTaskId(taskInfo.remoteTaskId)?.let {
                        val taskDao = dbMgr.getTaskDao()
                        it.status = 2
                        it.result = 1
                        it.endTime = System.currentTimeMillis()
                        it.errMsg = bool.errMsg.toString()
                        taskDao.update(it)
                        // The failure counter is incremented only when a stored task record exists
                        // for the remote id.
                        MirrorTaskCount.incrementUploadFail()
                        RemoteTaskProgressManager.notifyTaskFinish(it)
                    }
                    val dbMrg = FileIndexDBManager.getInstance(ContextUtil.getContext())
                    val fileIndex = dbMrg.getFileIndexById(taskInfo.localFileId)
                    TrackerEx.startUploadRuntimeEnvEvent(
                        if (runtimeEnvData.isAddTempIdleWhiteListServiceAvailable) "T" else "F",
                        if (runtimeEnvData.isIgnoringBatteryOptimizations) "T" else "F",
                        if (runtimeEnvData.notificationEnable) "T" else "F",
                        taskInfo.remoteTaskId,
                        if (runtimeEnvData.networkAvailable) "T" else "F",
                        if (runtimeEnvData.pushAvailable) "T" else "F"
                    )
                    TrackerEx.fileTransferEvent(
                        "eUpload", bool.errMsg, bool.code.toString(), "F", "",
                        taskInfo.totalSize.toString(), fileIndex?.fileSuffix,
                        fileIndex?.fileType.toString(), taskInfo.remoteTaskId, taskInfo.dlDevice,
                        Devices.getCurrentOpDevice(), null, taskInfo.did
                    )
                    FileUtils.deleteLeFileUploadCacheFile(fileIndex?.fileName)
                    LogUploadUtil.markLogWaitToReport()
                }
            }
        } catch (e: Exception) {
            // The exception path mirrors the error path, but it sends no putFileRet message to the
            // peer, and it derives suffix and type from the file name because the file index may
            // be unavailable.
            val errMsg = e.stackTraceToString()
            val runtimeEnvData = RuntimeEnvDataUtil.getRuntimeEnvData()
            val eMsg = "upload task failed : " +
                    "Exception:$errMsg " +
                    "rmtTaskId:${taskInfo.remoteTaskId} " +
                    "fileName:${taskInfo.fileName} " +
                    "fileId:${taskInfo.localFileId} " +
                    "battery no limit:${runtimeEnvData.isIgnoringBatteryOptimizations} " +
                    "tempWhiteList available:${runtimeEnvData.isAddTempIdleWhiteListServiceAvailable} " +
                    "NetworkAvailable:${runtimeEnvData.networkAvailable} " +
                    "push available:${runtimeEnvData.pushAvailable}"
            LogUtil.d("mirror TaskSyncAdapter", "||:: $eMsg", true)
            DalsaDexAdapter.getInstance().removeReceivedDalsaDexById(taskInfo.sid)

            val fileSuffix = FileUtils.getFileExtension(taskInfo.fileName)
            val fileType = SuffixConfigHelper.loadSuffixConfig(ContextUtil.getContext())
                .getFileType(fileSuffix)
            TrackerEx.startUploadRuntimeEnvEvent(
                if (runtimeEnvData.isAddTempIdleWhiteListServiceAvailable) "T" else "F",
                if (runtimeEnvData.isIgnoringBatteryOptimizations) "T" else "F",
                if (runtimeEnvData.notificationEnable) "T" else "F",
                taskInfo.remoteTaskId,
                if (runtimeEnvData.networkAvailable) "T" else "F",
                if (runtimeEnvData.pushAvailable) "T" else "F"
            )
            TrackerEx.fileTransferEvent(
                "eUpload", "upload exception:${e.message}",
                "upload exception", "F", "", taskInfo.totalSize.toString(),
                fileSuffix, fileType.toString(), taskInfo.remoteTaskId, taskInfo.dlDevice,
                Devices.getCurrentOpDevice(), null, taskInfo.did
            )

            // Deleted by taskInfo.fileName here, whereas the other paths use the file index name.
            FileUtils.deleteLeFileUploadCacheFile(taskInfo.fileName)
            LogUploadUtil.markLogWaitToReport()
            val dbMgr = FileIndexDBManager.getInstance(ContextUtil.getContext())
            dbMgr.getByRemoteTaskId(taskInfo.remoteTaskId)?.let {
                val taskDao = dbMgr.getTaskDao()
                it.status = 2
                it.result = 1
                it.endTime = System.currentTimeMillis()
                it.errMsg = e.message.toString()
                taskDao.update(it)
                MirrorTaskCount.incrementUploadFail()
                RemoteTaskProgressManager.notifyTaskFinish(it)
            }

            Logger.e(
                "mirror TaskSyncAdapter",
                "execute TaskCallable concurrent thread error${errMsg} RemoteTaskId:${taskInfo.remoteTaskId}"
            )

        }
    }

}
