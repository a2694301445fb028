package com.syteza.filemanager.mirror.sync

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.lcpsdklsf4_2_x.LsfWrapper
import com.syteza.filemanager.mirror.PushServiceHelper
import com.syteza.filemanager.mirror.data.FileIndexDBManager
import com.syteza.filemanager.mirror.data.entities.FileIndex
import com.syteza.filemanager.mirror.model.RemoteModel
import com.syteza.filemanager.mirror.sync.tasks.DeleteTaskCallable
import com.syteza.filemanager.mirror.sync.tasks.PreviewUploadTaskCallable
import com.syteza.filemanager.mirror.utils.RemoteBool
import com.syteza.filemanager.mirror.utils.WakeLockManager
import com.syteza.filemanager.mirror.websocket.DalsaDex
import com.syteza.filemanager.mirror.websocket.DalsaDexAdapter
import com.syteza.filemanager.utils.Logger
import com.syteza.filemanager.utils.ThreadUtil
import java.util.UUID
import java.util.concurrent.BlockingQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt
import org.json.JSONException
import org.json.JSONObject
import java.util.Collections

object TaskSyncAdapter {
    private const val TAG = "mirror TaskSyncAdapter"

    private val KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS
    private val taskQueue: BlockingQueue<Runnable> = LinkedBlockingQueue()
    @Volatile
    private lateinit var executorService: ExecutorService

    private fun initExecutorService() {
        // With an unbounded LinkedBlockingQueue the pool never grows past its 3 core threads, so
        // at most three tasks run at once. The 5-second keep-alive only affects threads above the
        // core size.
        executorService = ThreadPoolExecutor(3, 6, 5L, KEEP_ALIVE_TIME_UNIT, taskQueue, sThreadFactory)
    }

    /**
     * This list is synchronized because task ids are added and removed from several worker
     * threads.
     */
    private val errorTaskHandled = Collections.synchronizedList(mutableListOf<String>())

    fun resetHandledTaskOutState(remoteTaskId: String) {
        removeHandledErrTask(remoteTaskId)
        DalsaDexAdapter.getInstance().removeCancelledTaskId(remoteTaskId)
        DalsaDexAdapter.getInstance().removeOvertimeTaskId(remoteTaskId)
    }

    private fun removeHandledErrTask(remoteTaskId: String) {
        errorTaskHandled.remove(remoteTaskId)
    }

    fun addDeleteTask(sid: String, fileIdList: ArrayList<Int>, remoteTaskId: String, did: String, opDevice: String?) {
        // An empty list queues nothing and takes no wake lock.
        if (fileIdList.size > 0) {
            WakeLockManager.acquireWakeLockAndCheck()
            LogUtil.d(TAG, "addDeleteTask before thread start remoteTaskId:$remoteTaskId", true)
            ThreadUtil.runOnNewThread {
                LogUtil.d(TAG, "addDeleteTask thread start remoteTaskId:$remoteTaskId, threadId:${Thread.currentThread()}", true)
                // A shut-down executor rejects new work, so it is rebuilt before each submission.
                if (executorService.isShutdown) {
                    initExecutorService()
                }
                try {
                    PushServiceHelper.tryAddTempIdleWhiteList()
                    executorService.execute(
                        DeleteTaskCallable(
                            ContextUtil.getContext(),
                            sid,
                            fileIdList,
                            remoteTaskId,
                            did,
                            opDevice
                        )
                    )
                } catch (e: Exception) {
                    // If queueing fails, the received package for this id is dropped so it is not
                    // kept waiting for a reply that never comes.
                    DalsaDexAdapter.getInstance().removeReceivedDalsaDexById(sid)
                    Logger.e(TAG, "execute addDeleteTask error:$e RemoteTaskId:$remoteTaskId")
                }
            }
        }
    }

    @Throws(JSONException::class)
    fun addPreviewUploadTask(
        localFileId: Long,
        remoteTaskId: String,
        type: RemoteTaskUtil.TaskType,
        sid: String,
        did: String,
        dlDevice: String?
    ) {
        val fileIndex = FileIndexDBManager.getInstance(ContextUtil.getContext()).getFileIndexById(localFileId)
        if (fileIndex != null) {
            WakeLockManager.acquireWakeLockAndCheck()
            val uploadTaskInfo = FileIndexUploadTaskInfo(
                fileId = fileIndex.id,
                filePath = fileIndex.filePath,
                fileName = fileIndex.fileName!!,
                lastModifyTime = fileIndex.modifiedTimeMillis,
                remoteTaskId = remoteTaskId,
                taskPriority = 2,
                taskId = "",
                taskType = type,
                sid = sid,
                did = did,
                lastModifyUserId = LsfWrapper.getUserId().toLong(),
                dlDevice = dlDevice
            )

            LogUtil.d(TAG, "addPreviewTask before thread start remoteTaskId:$remoteTaskId", true)
            ThreadUtil.runOnNewThread {
                LogUtil.d(TAG, "addPreviewTask thread start remoteTaskId:$remoteTaskId, threadId:${Thread.currentThread()}", true)
                uploadPreview(uploadTaskInfo, fileIndex)
            }
        } else {
            LogUtil.w(TAG, "Get_LocalFile_Preview File not found in local database. remoteLocalFileId:$localFileId")
            // The request is answered with error 3002 under the incoming package id, so the remote
            // side can match the failure to its request.
            DalsaDexAdapter.getInstance().sendMsg(DalsaDex(sid, 2, DalsaDex.BizContent("superFile", "putFileRet", JSONObject().apply {
                put("taskId", remoteTaskId)
                put("result", false)
                put("errorCode", "3002")
                put("errorMsg", "addPreviewTask File not found in local database")
            }), source = DalsaDex.Source(did, "")))
            // The file no longer exists locally, so drop its remote index entry as well
            ThreadUtil.runOnNewThread {
                try {
                    RemoteModel.removeFileIndex(ArrayList<String>().apply { add(localFileId.toString()) })
                } catch (e: Exception) {
                    LogUtil.d(TAG, "addPreviewUploadTask fileIndex localFileId:$localFileId is not exist in local. delete current remote id failed", true)
                }
            }
        }
    }

    private fun uploadPreview(uploadTaskInfo: FileIndexUploadTaskInfo, fileIndex: FileIndex) {
        LogUtil.d(TAG, "execute uploadPreview function", true)
        // The pool is rebuilt the same way as in addDeleteTask, for the same reason.
        if (executorService.isShutdown) {
            initExecutorService()
        }
        try {
            PushServiceHelper.tryAddTempIdleWhiteList()
            // The start time is recorded before submitting so the logged transfer time includes
            // any wait in the queue.
            DalsaDexAdapter.getInstance().markTaskStartTime(uploadTaskInfo.remoteTaskId)
            val future = executorService.submit(PreviewUploadTaskCallable(ContextUtil.getContext(), uploadTaskInfo, fileIndex))
            // get() blocks until the upload finishes, which is why this runs on its own thread.
            // Errors thrown by the callable arrive wrapped in an ExecutionException and are
            // handled by the catch below.
            val bool = future.get() as RemoteBool

            LogUtil.d(TAG, "uploadPreview sync complete. bool.success:${bool.isSuccess} bool.data:${bool.data?.toString()} bool.errcode:${bool.errMsg}")
            if (bool.isSuccess) {
                // When the result carries no data, no reply is sent and the wake lock is not
                // released here.
                bool.data?.run {
                    val downloadUrl = optString("downloadUrl")
                    val fileSize = optLong("fileSize")
                    LogUtil.d(TAG, "uploadPreview upload the preview file:${uploadTaskInfo.fileName} success. uploadedPieceSize:$fileSize downloadUrl: $downloadUrl ")
                    DalsaDexAdapter.getInstance().sendMsg(DalsaDex(
                        UUID.randomUUID().toString(),
                        2,
                        DalsaDex.BizContent("superFile", "putFile", JSONObject().apply {
                            put("taskId", uploadTaskInfo.remoteTaskId)
                            put("downloadUrl", downloadUrl)
                            put("offsetInTotal", 0)
                            put("size", fileSize)
                            put("partNum", 1)
                        }),
                        source = DalsaDex.Source(uploadTaskInfo.did, "")
                    ).apply {
                        // The sent package is recorded so it can be looked up after sending.
                        DalsaDexAdapter.getInstance().addSentSidLinkPkgPair(sid, this)
                    })

                    DalsaDexAdapter.getInstance().removeTaskStartTime(uploadTaskInfo.remoteTaskId)?.let { startTime ->
                        val totalTransferTime = System.currentTimeMillis() - startTime
                        // Bytes are converted to KB and milliseconds to seconds. For example,
                        // 2,048,000 bytes in 2,000 ms gives 2000 KB / 2 s = 1000 KB/s. The log
                        // then rounds this to two decimals.
                        val speed = fileSize / 1024.0f / (totalTransferTime / 1000f)
                        LogUtil.d(TAG, "uploaded the preview file" +
                                "fileSize:$fileSize, costs:$totalTransferTime, average speed:${(100 * speed).roundToInt() / 100f}KB/s, remoteTaskId:${uploadTaskInfo.remoteTaskId}", true)
                    }
                    // The local preview file is removed only after a successful upload and reply.
                    RemoteTaskUtil.deletePreviewUploadFile(uploadTaskInfo.did, uploadTaskInfo.localFileId.toString(), uploadTaskInfo.modifyTime)
                    WakeLockManager.checkReleaseWakeLockNow()
                }
            } else {
                // On failure, the callable's own code and message are forwarded under a fresh
                // package id.
                DalsaDexAdapter.getInstance().sendMsg(DalsaDex(UUID.randomUUID().toString(), 2, DalsaDex.BizContent("superFile", "putFileRet", JSONObject().apply {
                    put("taskId", uploadTaskInfo.remoteTaskId)
                    put("result", false)
                    put("errorCode", bool.code)
                    put("errorMsg", bool.errMsg)
                }), source = DalsaDex.Source(uploadTaskInfo.did, "")))
            }
        } catch (e: Exception) {
            Logger.e(TAG, "execute TaskCallable concurrent thread error$e RemoteTaskId:${uploadTaskInfo.remoteTaskId}")
        } finally {
            // This runs on success, failure and exception alike, so the received request is always
            // cleared once handling ends.
            DalsaDexAdapter.getInstance().removeReceivedDalsaDexById(uploadTaskInfo.sid)
        }
    }
}
