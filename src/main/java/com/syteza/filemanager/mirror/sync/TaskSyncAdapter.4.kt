package com.syteza.filemanager.mirror.sync

import android.content.Context
import com.lenovo.leos.cloud.lcp.common.MirrorTaskCount
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.mirror.PushServiceHelper
import com.syteza.filemanager.mirror.data.FileIndexDBManager
import com.syteza.filemanager.mirror.data.entities.TaskInfo
import com.syteza.filemanager.mirror.sync.procedure.RemoteTaskProgressManager
import com.syteza.filemanager.mirror.sync.tasks.PreUploadTaskCallable
import com.syteza.filemanager.mirror.utils.FileUtils
import com.syteza.filemanager.mirror.utils.LogUploadUtil
import com.syteza.filemanager.mirror.utils.RemoteBool
import com.syteza.filemanager.mirror.utils.RuntimeEnvDataUtil
import com.syteza.filemanager.mirror.websocket.DalsaDex
import com.syteza.filemanager.mirror.websocket.DalsaDexAdapter
import com.syteza.filemanager.utils.Devices
import com.syteza.filemanager.utils.Logger
import com.syteza.filemanager.utils.TrackerEx
import java.util.concurrent.ExecutorService
import org.json.JSONObject

object TaskSyncAdapter {

    private const val TAG = "mirror TaskSyncAdapter"

    @Volatile
    private lateinit var executorService: ExecutorService


    /**
     * Runs the pre-upload task, sends the result back over the link, updates the
     * task record and reports the outcome, falling back to a failure report on error.
     */
    private fun upload(context: Context, uploadTaskInfo: FileIndexUploadTaskInfo) {
        LogUtil.d(TAG, "||:: execute upload function", true)
        // A shut-down executor would reject submit(), so it is rebuilt first. This only helps once
        // executorService has been assigned; lateinit access before that throws.
        if (executorService.isShutdown) {
            initExecutorService()
        }
        // The callable runs on the shared executor, but get() blocks this thread until it
        // finishes. Any exception it throws, or an interrupt while waiting, lands in the catch
        // block below.
        val future = executorService.submit(PreUploadTaskCallable(context, uploadTaskInfo))
        try {
            val result = future.get()
            LogUtil.d(TAG, "result $result")
            if (result.resultCode == 0) {
                PushServiceHelper.tryAddTempIdleWhiteList()

                // A success result without task info returns silently: no ack is sent and
                // realUpload is not started.
                val taskInfo = result.taskInfo ?: return
                // Only the first trigger marks the start time and sends the confirm ack. Later
                // triggers for the same task go straight to realUpload.
                if (uploadTaskInfo.firstTrigger) {
                    DalsaDexAdapter.getInstance().markTaskStartTime(result.taskInfo!!.remoteTaskId)
                    // fileOffset大于零时，告知客户端实际上传的文件大小和分片数
                    val fileOffset = uploadTaskInfo.fileOffset
                    // On a resumed upload the client is told only the remaining part. For example,
                    // totalSize 1000 with fileOffset 400 gives size 600, and totalPieceCount 5
                    // gives partCount 4.
                    if (fileOffset > 0) {
                        DalsaDexAdapter.getInstance()
                            .sendMsg(
                                DalsaDex(
                                    uploadTaskInfo.sid,
                                    10,
                                    DalsaDex.AckContent(true, "", "", JSONObject().apply {
                                        // Reads fileOffset again instead of the local val; both
                                        // hold the same value here.
                                        put("size", taskInfo.totalSize - uploadTaskInfo.fileOffset)
                                        put("partCount", taskInfo.totalPieceCount - 1)
                                    })
                                )
                            )
                    } else {
                        DalsaDexAdapter.getInstance()
                            .sendMsg(
                                DalsaDex(
                                    uploadTaskInfo.sid, 10,
                                    DalsaDex.AckContent(true, "", "", JSONObject().apply {
                                        put("size", taskInfo.totalSize)
                                        put("partCount", taskInfo.totalPieceCount)
                                    })
                                )
                            )
                    }
                    val runtimeEnvData = RuntimeEnvDataUtil.getRuntimeEnvData()
                    LogUtil.d(
                        TAG, """||:: sendMsg upload confirm remoteTaskId:${
                            result.taskInfo!!.remoteTaskId
                        } sid:${uploadTaskInfo.sid} filename:${taskInfo.fileName} size:${taskInfo.totalSize} partCount:${taskInfo.totalPieceCount}
 battery no limit:${runtimeEnvData.isIgnoringBatteryOptimizations} tempWhiteList available:${runtimeEnvData.isAddTempIdleWhiteListServiceAvailable} NetworkAvailable:${runtimeEnvData.networkAvailable} push available:${runtimeEnvData.pushAvailable}""",
                        true
                    )
                }
                LogUtil.d(TAG, "realStartUpload")
                realUpload(result.taskInfo!!)
            } else {
                // The received package is dropped before the cancel check, so it is cleared even
                // when a cancelled task returns early.
                DalsaDexAdapter.getInstance().removeReceivedDalsaDexById(uploadTaskInfo.sid)
                // A cancelled task gets no failure ack, no record update and no tracking events.
                if (DalsaDexAdapter.getInstance().checkTaskCancelled(uploadTaskInfo.remoteTaskId)) {
                    return
                }
                // The failure ack carries the numeric result code as its code and resultMsg as its
                // message.
                DalsaDexAdapter.getInstance()
                    .sendMsg(
                        DalsaDex(
                            uploadTaskInfo.sid, 10,
                            DalsaDex.AckContent(false, result.resultCode.toString(), result.resultMsg, null)
                        )
                    )

                // Looked up before the record update. It may be null, and the tracking and cache
                // cleanup below tolerate that.
                val fileIndex = FileIndexDBManager.getInstance(ContextUtil.getContext())
                    .getFileIndexById(uploadTaskInfo.localFileId)

                val runtimeEnvData = RuntimeEnvDataUtil.getRuntimeEnvData()
                LogUtil.d(
                    TAG, """||:: upload task failed : remoteTaskId:${uploadTaskInfo.remoteTaskId} sid:${uploadTaskInfo.sid} filename:${uploadTaskInfo.fileName} battery no limit:${runtimeEnvData.isIgnoringBatteryOptimizations} tempWhiteList available:${runtimeEnvData.isAddTempIdleWhiteListServiceAvailable} NetworkAvailable:${runtimeEnvData.networkAvailable} push available:${runtimeEnvData.pushAvailable}""", true)
                // 更新任务的状态
                FileIndexDBManager.getInstance(ContextUtil.getContext()).getByRemoteTaskId(uploadTaskInfo.remoteTaskId)
                    ?.apply {
                        // This block runs only when a task record exists for remoteTaskId;
                        // otherwise the failure is only acked and tracked.
                        val taskDao = FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao

                        // The fields are set before update() so the stored row and the
                        // notifyTaskFinish listeners see the same final state.
                        this.status = 2
                        this.result = 1
                        this.endTime = System.currentTimeMillis()
                        // The stored error text comes from the result code, not from resultMsg.
                        this.errMsg = RemoteBool.codeToMsg(result.resultCode)
                        taskDao.update(this)
                        // The fail counter is bumped only when a matching record was found and
                        // updated.
                        MirrorTaskCount.incrementUploadFail()
                        RemoteTaskProgressManager.notifyTaskFinish(this)
                    }
                TrackerEx.startUploadRuntimeEnvEvent(
                    if (runtimeEnvData.isAddTempIdleWhiteListServiceAvailable) "T" else "F",
                    if (runtimeEnvData.isIgnoringBatteryOptimizations) "T" else "F",
                    if (runtimeEnvData.notificationEnable) "T" else "F",
                    uploadTaskInfo.remoteTaskId,
                    if (runtimeEnvData.networkAvailable) "T" else "F",
                    if (runtimeEnvData.pushAvailable) "T" else "F"
                )
                // A missing file index makes the size and type arguments the string "null" rather
                // than skipping the event.
                TrackerEx.fileTransferEvent(
                    "eUpload",
                    result.resultMsg,
                    result.resultCode.toString(), "F", "",
                    fileIndex?.fileSize.toString(), fileIndex?.fileSuffix, fileIndex?.fileType.toString(), uploadTaskInfo.remoteTaskId, uploadTaskInfo.dlDevice,
                    Devices.getCurrentOpDevice(), did = uploadTaskInfo.did,
                )
                // The cache file is removed on every failure path, and a null file name is passed
                // through as is.
                FileUtils.deleteLeFileUploadCacheFile(fileIndex?.fileName)
                // Flags logs for later reporting, so a failed upload leaves a trace beyond the
                // tracking events.
                LogUploadUtil.markLogWaitToReport()
            }
        } catch (e: Exception) {
            // 表示捕获到了上述代码的异常，直接向最客户端回复检查失败消息
            DalsaDexAdapter.getInstance().removeReceivedDalsaDexById(uploadTaskInfo.sid)
            Logger.e(
                TAG, "execute PreUploadTaskCallable exception:${e.stackTraceToString()}"
            )
            // The same cancellation rule applies here: once a task is cancelled, no failure ack or
            // events are sent.
            if (DalsaDexAdapter.getInstance().checkTaskCancelled(uploadTaskInfo.remoteTaskId)) {
                return
            }
            // The exception message fills both the code and message fields, unlike the numeric
            // code on the normal failure path.
            DalsaDexAdapter.getInstance()
                .sendMsg(
                    DalsaDex(
                        uploadTaskInfo.sid, 10,
                        DalsaDex.AckContent(
                            false, "PreUploadTaskCallable exception:${e.message}",
                            "PreUploadTaskCallable exception:${e.message}", null
                        )
                    )
                )
            // Unlike the failure branch above, this path does not update the task record or the
            // fail counter.
            val fileIndex = FileIndexDBManager.getInstance(ContextUtil.getContext())
                .getFileIndexById(uploadTaskInfo.localFileId)
            val runtimeEnvData = RuntimeEnvDataUtil.getRuntimeEnvData()
            LogUtil.d(
                TAG, "||:: upload task failed : remoteTaskId:${uploadTaskInfo.remoteTaskId} " +
                        "sid:${uploadTaskInfo.sid} filename:${uploadTaskInfo.fileName}" +
                        " battery no limit:${runtimeEnvData.isIgnoringBatteryOptimizations} " +
                        "tempWhiteList available:${runtimeEnvData.isAddTempIdleWhiteListServiceAvailable} " +
                        "NetworkAvailable:${runtimeEnvData.networkAvailable} push available:${runtimeEnvData.pushAvailable}", true
            )
            TrackerEx.startUploadRuntimeEnvEvent(
                if (runtimeEnvData.isAddTempIdleWhiteListServiceAvailable) "T" else "F",
                if (runtimeEnvData.isIgnoringBatteryOptimizations) "T" else "F",
                if (runtimeEnvData.notificationEnable) "T" else "F",
                uploadTaskInfo.remoteTaskId,
                if (runtimeEnvData.networkAvailable) "T" else "F",
                if (runtimeEnvData.pushAvailable) "T" else "F"
            )
            TrackerEx.fileTransferEvent(
                "eUpload",
                "PreUploadTaskCallable exception:${e.message}",
                "PreUploadTaskCallable exception:${e.message}", "F", "",
                fileIndex?.fileSize.toString(), fileIndex?.fileSuffix, fileIndex?.fileType.toString(), uploadTaskInfo.remoteTaskId, uploadTaskInfo.dlDevice,
                Devices.getCurrentOpDevice(), did = uploadTaskInfo.did,
            )
            // The cleanup matches the failure branch, so both failure paths leave no upload cache
            // behind.
            FileUtils.deleteLeFileUploadCacheFile(fileIndex?.fileName)
            LogUploadUtil.markLogWaitToReport()
        }
    }

}
