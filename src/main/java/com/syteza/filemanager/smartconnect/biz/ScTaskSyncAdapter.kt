/*
 * Runs LAN file downloads and remote deletes between devices and keeps the local task table in
 * step with them. manualInitDownloadTask and initDeleteTasks sort the requested files by whether
 * their device is reachable and return a result code at once. The rest runs on a background
 * thread: downloads become task rows handed to RemoteTaskDispatcher, and deletes go out as chunked
 * packages. Each sent package is registered with SCDalsaDexAdapter under a fresh sid and guarded
 * by a delayed message on timeoutHandler, which cleans up if no reply comes in time. startDownload
 * runs one transfer on the shared pool, waits for it, moves the temporary file into place and
 * writes the final status to the task row and the progress manager.
 */
package com.syteza.filemanager.smartconnect.biz

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.lenovo.leos.cloud.lcp.common.MirrorTaskCount
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.R
import com.syteza.filemanager.mirror.configure.SuffixConfigHelper
import com.syteza.filemanager.mirror.data.FileIndexDBManager
import com.syteza.filemanager.mirror.model.DeviceInfo
import com.syteza.filemanager.mirror.model.RemoteModel
import com.syteza.filemanager.mirror.sync.RemoteFileTaskInfo
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil
import com.syteza.filemanager.mirror.utils.DownloadResult
import com.syteza.filemanager.mirror.utils.FileUtils
import com.syteza.filemanager.mirror.utils.ListSplitter
import com.syteza.filemanager.mirror.utils.LogUploadUtil
import com.syteza.filemanager.mirror.utils.WakeLockManager
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.DeviceInfoUtils
import com.syteza.filemanager.utils.ThreadUtils
import errors.ErrorMessageUtil
import mirror.event.RemoteEventManager
import kotlin.jvm.internal.Ref
import app.math.RoundingUtils
import progress.RemoteTaskProgressManager
import remotedevice.RemoteShareManager
import com.syteza.filemanager.mirror.sync.TaskSyncAdapter
import app.task.AsyncTaskScheduler
import app.task.LanStatusReporter
import app.taskdb.model.DownloadTaskInfo
import app.taskdb.model.LocalRecord
import app.taskdb.model.Task2
import java.io.File
import java.util.UUID
import java.util.concurrent.BlockingQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.stream.Collectors
import org.json.JSONArray
import org.json.JSONObject

/**
 * Kotlin object, so the pool, queue and timeout handler below exist once per process and are built
 * the first time any member is touched.
 */
object ScTaskSyncAdapter {

    //region private constants + properties
    private const val TAG_CLASS = "ScTaskSyncAdapter"
    /**
     * Pairs with the 5L in createExecutor, so idle threads above the core count live for five
     * seconds.
     */
    private val keepAliveUnit = TimeUnit.SECONDS
    /**
     * One queue for the life of the object, handed by createExecutor to every pool it builds, so a
     * rebuilt pool takes over whatever is still queued. It is unbounded, and ThreadPoolExecutor
     * adds threads past its core size only when the queue refuses an offer, so the pool stays at
     * three threads and extra work waits here.
     */
    private val taskQueue: BlockingQueue<Runnable> = LinkedBlockingQueue<Runnable>()

    /**
     * Volatile because createExecutor may replace the pool from whichever background thread finds
     * it shut down, and other threads must then read the new reference.
     */
    @Volatile
    private lateinit var executorService: ExecutorService
    /**
     * Delayed-message scheduler whose handleTask fires when a sent package gets no reply in time.
     * Messages are posted by startDeleteTimeout (code 1005) and startMountFileTimeout (code 1009),
     * with the sid as data.
     */
    private var timeoutHandler: AsyncTaskScheduler

    /**
     * Names pool threads "mirror TaskSyncAdapter#1", "#2" and so on. The counter is atomic because
     * the pool can ask for threads from several submitting threads at once.
     */
    private val threadFactory: ThreadFactory = object : ThreadFactory {
        private val counter = AtomicInteger(1)
        override fun newThread(r: Runnable): Thread {
            return Thread(r, "mirror TaskSyncAdapter#" + counter.getAndIncrement())
        }

    }
    //endregion

    //region private constructor
    init {
        // The pool must exist before any public method runs: runAddDeleteTask and realDownload
        // read executorService straight away, and reading a lateinit before it is assigned throws.
        createExecutor()
        timeoutHandler = object : AsyncTaskScheduler(
            TAG_CLASS,
            140
        ) {
            // Runs when a posted timeout is due. It only acts if the sid still has a sent-task
            // record in SCDalsaDexAdapter, so a sid whose record is already gone is ignored.
            override fun handleTask(msgWhat: Int, data: Any?) {
                when (msgWhat) {
                    // delete confirm ack timed out
                    1005 -> {
                        // The data must be the sid string; any other value leaves deleteSid null
                        // and the message does nothing.
                        val deleteSid: String? = data as? String
                        if (deleteSid != null) {
                            val sentTask: Task2? =
                                SCDalsaDexAdapter.getInstance().getSentTask(deleteSid)
                            if (sentTask != null) {
                                LogUtil.w(
                                    TAG_CLASS, "get-delete-confirm-msg-ack timeout. "
                                            + "delete request msg pushed," + "sentSid:" + deleteSid
                                            + ",no feedback in 60 seconds.fileName:" + sentTask.fileName + " fileId:" + sentTask.fileId
                                            + " remoteTaskId:" + sentTask.remoteTaskId + " did:" + sentTask.did + " didDes:" + sentTask.didDes
                                )
                                // sendDeleteTasks stored this list under the package's
                                // remoteTaskId. Taking it out of the map and notifying with code
                                // 20001 reports those files as timed out; an empty list is removed
                                // without any notification.
                                val deleteTasks: ArrayList<RemoteFileTaskInfo>? =
                                    SCDalsaDexAdapter.remoteFileTasks[sentTask.remoteTaskId]
                                if (deleteTasks != null) {
                                    SCDalsaDexAdapter.remoteFileTasks.remove(sentTask.remoteTaskId)
                                    if (deleteTasks.size > 0) {
                                        RemoteEventManager.notifyDeletion(
                                            RemoteTaskUtil.TaskType.DELETE,
                                            0,
                                            sentTask.remoteTaskId, deleteTasks, 20001, "delete wait timeout"
                                        )
                                        RemoteModel.getDeviceInfo(
                                            deleteTasks[0].did
                                        )
                                    }
                                }
                                // Both the sid record and the task records are dropped, so a
                                // second 1005 message for the same sid stops at the sentTask null
                                // check.
                                SCDalsaDexAdapter.getInstance().removeSentTask(deleteSid)
                                SCDalsaDexAdapter.getInstance()
                                    .removeTaskRecords(sentTask.remoteTaskId)
                            }
                        }
                    }

                    // pc mount file ack timed out
                    1009 -> {
                        // Same sid lookup as the delete case. Here the stored task row is failed
                        // instead of a file list being reported.
                        val sentSid: String? = data as? String
                        if (sentSid != null) {
                            val sentTask: Task2? =
                                SCDalsaDexAdapter.getInstance().getSentTask(sentSid)
                            if (sentTask != null) {
                                LogUtil.w(
                                    TAG_CLASS, "pc-mount-file-msg-ack timeout. "
                                            + "go getFile procedure. " + "sentSid:" + sentSid
                                            + ",no feedback in 10 seconds." + "fileName:" + sentTask.fileName + " fileId:" + sentTask.fileId
                                            + " remoteTaskId:" + sentTask.remoteTaskId + " did:" + sentTask.did + " didDes:" + sentTask.didDes
                                )
                                val taskInDB: Task2? =
                                    FileIndexDBManager.getInstance(ContextUtil.getContext())
                                        .getTaskByRemoteId(sentTask.remoteTaskId)
                                // Only a row still at status -1 is failed here. That is the status
                                // saveDownloadTasks writes for a task with no bytes yet, so a task
                                // that has already moved on keeps its state.
                                if (taskInDB != null && taskInDB.getStatus() == -1) {
                                    // Status 2 with result 1 is the pair every failure path in
                                    // this object writes. The end time is stamped so the row reads
                                    // as finished.
                                    taskInDB.setStatus(2)
                                    taskInDB.setResult(1)
                                    taskInDB.setErrMsg(
                                        ContextUtil.getContext()
                                            .getString(R.string.error_30s)
                                    )
                                    taskInDB.setEndTime(System.currentTimeMillis())
                                    FileIndexDBManager.getInstance(ContextUtil.getContext())
                                        .taskDao.updateEntity(taskInDB)
                                    MirrorTaskCount.incrementUploadFail()
                                    RemoteTaskProgressManager.sendFinish(taskInDB)
                                    // The sid record and package are dropped only inside this
                                    // branch. If the row was not at -1, both stay registered.
                                    SCDalsaDexAdapter.getInstance().removeSentTask(sentSid)
                                    SCDalsaDexAdapter.getInstance().removeSentPackage(sentSid)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    //endregion

    private fun runAddDeleteTask(
        remoteTaskId: String, toDeviceId: String, fileIdList: ArrayList<String>,
        did: String, DEFAULT_FILE_DELETE_URL: String?
    ) {
        // Runs on a ThreadUtils background thread. The sid given to addDeleteTask arrives here as
        // toDeviceId, and it is the key removed from the received-package store if handing the job
        // to the pool throws.
        LogUtil.d(
            TAG_CLASS,
            "sc addDeleteTask thread start remoteTaskId:" + remoteTaskId + ", threadId:" + Thread.currentThread(),
            true
        )
        // A shut-down ThreadPoolExecutor rejects execute, so the pool is rebuilt before the job is
        // handed over.
        if (executorService.isShutdown()) {
            createExecutor()
        }
        try { //开始请求删除
            LanStatusReporter.postCheck()
            // DeleteTaskCallable does the deletion on a pool thread. execute returns at once, and
            // this thread does not wait for the outcome.
            executorService.execute(
                DeleteTaskCallable(
                    ContextUtil.getContext(), toDeviceId,
                    fileIdList, remoteTaskId, did, DEFAULT_FILE_DELETE_URL
                )
            )
        } catch (e: Exception) {
            // Reached when submission throws, for example with RejectedExecutionException. The
            // package received under the sid is removed because no job will process it.
            SCDalsaDexAdapter.getInstance().removeReceivedTaskPackage(toDeviceId)
            AppLogger.error(
                TAG_CLASS,
                "sc execute addDeleteTask error:" + e + " RemoteTaskId:" + remoteTaskId
            )
        }
    }

    /**
     * Public entry for a delete request. An empty id list returns without doing anything, not even
     * the wake-lock check.
     */
    fun addDeleteTask(sid: String, fileIdList: ArrayList<String>,
                      remoteTaskId: String, did: String, deleteUrl: String?) {
        if (fileIdList.size > 0) {
            // The wake-lock check starts on the caller's thread, before the work moves to the
            // background.
            WakeLockManager.startWakeLockCheck() // 开始删除时开启唤醒
            LogUtil.d(
                TAG_CLASS,
                "sc addDeleteTask before thread start remoteTaskId:" + remoteTaskId,
                true
            )
            // Moved off the caller's thread because runAddDeleteTask may rebuild the pool and
            // posts to it.
            ThreadUtils.runOnBackground {
                runAddDeleteTask(remoteTaskId, sid, fileIdList, did, deleteUrl)
            }
        }
    }

    /**
     * Posts code 1005 with the sid, so handleTask sees it after 60000 ms. sendDeleteTasks calls
     * this once for each chunk it sends.
     */
    fun startDeleteTimeout(sid: String) {
        timeoutHandler.postDelayedWithData(
            1005,
            sid, 60000
        )
    }

    /**
     * Posts code 1009 with the sid; the handler runs after 30000 ms and fails the row only if it
     * is still at status -1.
     */
    fun startMountFileTimeout(sid: String) {
        timeoutHandler.postDelayedWithData(
            1009,
            sid, 30000
        )
    }

    /**
     * Sums nothing itself; it checks needSize against the preview root directory. Any exception
     * counts as not enough space, so manualInitDownloadTask then returns 10002 and saves nothing.
     */
    private fun hasEnoughSpace(needSize: Long): Boolean {
        val rootDir = File(FileUtils.getPreviewRootDir())
        AppLogger.debug("FileRestoreTask", "checkSpace " + rootDir.getName() + " needSize " + needSize)
        try {
            return FileUtils.hasEnoughSpace(rootDir, needSize)
        } catch (e: Exception) {
            e.printStackTrace()
            AppLogger.error("FileRestoreTask", "checkSpace " + e)
            return false
        }
    }

    /**
     * Returns at once. The background thread then blocks inside realDownload until the transfer
     * finishes.
     */
    fun startDownload(remoteTaskId: String, uri: Uri) {
        ThreadUtils.runOnBackground {
            runDownloadTask(remoteTaskId, uri)
        }
    }

    /**
     * Loads the row by remoteTaskId and refuses to download a missing row or one already marked
     * failed. Neither case changes any stored state.
     */
    private fun runDownloadTask(remoteTaskId: String, curUrl: Uri) {
        val task: Task2? = FileIndexDBManager.getInstance(ContextUtil.getContext())
            .getTaskByRemoteId(remoteTaskId)
        LogUtil.w(
            TAG_CLASS, "||::SC LAN execDownloadTaskScLan to download task:"
                    + (task?.remoteTaskId) + " start:" + (task?.currentSize)
                    + ".current taskStatus:" + (task?.status)
                    + " taskResult:" + (task?.result) + "remoteTaskId:" + remoteTaskId
        )
        if (task == null) {
            var errMsg: String = ""
            // A missing row is expected when the id is in the pending set, which gives the message
            // for code 3007. Otherwise the missing row is logged as an error with the resource
            // message. Either way the message is only logged.
            if (SCDalsaDexAdapter.getInstance().isPendingRemoteTask(remoteTaskId)) {
                errMsg = DownloadResult.getErrorMessage(3007)
            } else {
                AppLogger.error(
                    TAG_CLASS,
                    "||::SC LAN execDownloadTaskScLan inited task not found. sth. error, try find out. remoteTaskId:" + remoteTaskId
                )
                errMsg = ContextUtil.getContext().getString(R.string.error_download_task_unexist)
            }
            LogUtil.w(
                TAG_CLASS,
                "||::SC LAN execDownloadTaskScLan inited task not found. " + errMsg + ". remoteTaskId:" + remoteTaskId
            )
            return
        }
        // A failed row (status 2, result 1) is not downloaded again. saveDownloadTasks is the code
        // here that resets such rows to status -1 or 1 with result -1. A row with status 2 and
        // result 0 passes this check.
        if (task.status == 2 && task.result == 1) {
            AppLogger.error(
                TAG_CLASS,
                "||::SC LAN execDownloadTaskScLan task status here shouldn't be finished or failed, try find out!!. remoteTaskId:" + remoteTaskId
            )
            return
        }
        realDownload(task, curUrl)
    }

    /**
     * Core 3, maximum 6, 5-second keep-alive, shared queue and factory. Called from init and
     * whenever a caller finds the current pool shut down.
     */
    private fun createExecutor() {
        executorService = ThreadPoolExecutor(
            3, 6, 5L,
            keepAliveUnit, taskQueue, threadFactory
        )
    }

    /**
     * Sends one removeFile package per chunk of at most five files per device. Example: 12 files
     * for one device give chunks of 5, 5 and 2, so three sids, three packages and three 1005
     * timeouts.
     */
    private fun sendDeleteTasks(
        execData: Ref.ObjectRef<HashMap<String, ArrayList<RemoteFileTaskInfo>>>,
        currentDeviceId: String
    ) {
        // initDeleteTasks posts this only after setting element, so the !! holds for that caller.
        for ((_, nonOfflineList) in execData.element!!) {
            for ((index, remoteFileTaskInfos) in ListSplitter
                .splitIntoChunks(nonOfflineList, 5).withIndex()) {
                // The chunk's task id comes from its first file, or a fresh UUID when that is
                // empty. It is then written into every file of the chunk, so all of them share one
                // id.
                var currentTaskId: String? = remoteFileTaskInfos[0].remoteTaskId //handle remoteTaskId
                if (TextUtils.isEmpty(currentTaskId)) currentTaskId =
                    UUID.randomUUID().toString()
                // Each package gets its own sid, separate from the task id. The sid keys the
                // sent-task record, the sent-package record and the timeout.
                val currentSid = UUID.randomUUID().toString()
                val jsonArray = JSONArray()
                for (remoteFileTaskInfo in remoteFileTaskInfos) {
                    remoteFileTaskInfo.remoteTaskId = currentTaskId
                    jsonArray.put(remoteFileTaskInfo.remoteLocalFileId)
                }
                // The entry under this chunk's id holds the device's whole list, not only the
                // chunk. The 1005 handler reports that list on timeout.
                SCDalsaDexAdapter.remoteFileTasks[currentTaskId!!] =
                    nonOfflineList
                val jsonObject = JSONObject()
                jsonObject.put("taskId", currentTaskId)
                // The ids go in as a JSON array serialized to a string, not as a nested array.
                jsonObject.put("fileId", jsonArray.toString())
                val requestContent = DalsaDex.RequestContent(
                    "superFile", "removeFile", jsonObject
                )
                // The sender is the local device's registration id, passed in from
                // initDeleteTasks.
                val sender = DalsaDex.Sender(currentDeviceId, "")
                val currentPkAdapter = DalsaDex(
                    currentSid, 2,
                    requestContent, sender
                )
                // A Task2 with only remoteTaskId set is registered under the sid. The 1005 handler
                // uses that id to find the file list and the task records, and the other fields it
                // logs are unset.
                SCDalsaDexAdapter.getInstance().addSentSidTask(currentSid, Task2().also {
                    it.remoteTaskId = currentTaskId!!
                })
                SCDalsaDexAdapter.getInstance().addSentSidPackage(currentSid, currentPkAdapter)
                // Sent to the did of the chunk's first file. Chunks are cut from a per-device
                // list, so every file in the chunk has that did.
                RemoteShareManager.getInstance(ContextUtil.getContext())
                    .sendDataPackage(remoteFileTaskInfos[0].did, currentPkAdapter)
                // The timeout starts only after sending, once per chunk.
                startDeleteTimeout(currentSid)
                LogUtil.d(
                    TAG_CLASS,
                    "sc manuInitDeleteTask sentMsg " + currentPkAdapter,
                    true
                )
            }
        }
    }

    /**
     * A file counts as the same task when both the remote file id and the device id match.
     */
    private fun matchesTask(task: Task2, info: RemoteFileTaskInfo): Boolean {
        return info.remoteLocalFileId == task.fileId && info.did == task.did
    }

    /**
     * Runs on a background thread from manualInitDownloadTask. Each file either revives an earlier
     * failed download row in place or becomes a new row. New rows are inserted in one batch at the
     * end, and then the dispatcher is asked to process the queue.
     */
    private fun saveDownloadTasks(clonedRemoteFileList: ArrayList<RemoteFileTaskInfo>) {
        val taskArr = ArrayList<Task2>()
        val taskItems = ArrayList<DownloadTaskInfo?>()
        // This string is passed to findFailedTask as one of its filters; what it matches is
        // decided inside FileIndexDBManager.
        val orgName: String = ContextUtil.getContext().getString(R.string.error_code_file_not_found)
        for (item in clonedRemoteFileList) { //下载文件
            // Looks for an earlier failed download of the same file, matched by task type, device,
            // file id and modified time.
            var taskInDB: Task2? = FileIndexDBManager.getInstance(ContextUtil.getContext())
                .findFailedTask(
                    RemoteTaskUtil.TaskType.DOWNLOAD.ordinal, item.did,
                    item.remoteLocalFileId, item.modifiedTime, orgName
                )
            if (taskInDB != null) {
                // The row's stored currentSize is the offset to use when it has no per-part items.
                var fileOffset = taskInDB.currentSize
                val items: List<DownloadTaskInfo>? =
                    FileIndexDBManager.getInstance(ContextUtil.getContext())
                        .getTaskItems(taskInDB.remoteTaskId)
                // Rebuilds the offset from the parts. Finished parts add their writeSize; the
                // first unfinished part adds its currentSize and stops the loop. Example:
                // fractions 1.0, 1.0, 0.4 with writeSize 4 MB, 4 MB and currentSize 1 MB give 9
                // MB. A part with a fraction above 1.0 adds nothing and does not stop the loop.
                if (items != null && !items.isEmpty()) {
                    fileOffset = 0
                    for (i in items.indices) {
                        val task: DownloadTaskInfo = items[i]
                        if (task.getFraction() == 1.0f) {
                            fileOffset += task.writeSize
                        } else if (task.getFraction() < 1.0f) {
                            //first detect failedFlag item, then check currentSize
                            fileOffset += task.currentSize
                            LogUtil.d(
                                TAG_CLASS,
                                "manualInitDownloadTask check failedTask, after recheck fileOffset:" + fileOffset + " breakIndex : " + i,
                                true
                            )
                            break
                        }
                    }
                }
                LogUtil.d(
                    TAG_CLASS,
                    "manualInitDownloadTask check failedTask, fileOffset:" + fileOffset + " taskId:" + taskInDB.remoteTaskId + " fileName:" + taskInDB.fileName,
                    true
                )
                //delete existed taskItems from table
                FileIndexDBManager.getInstance(ContextUtil.getContext())
                    .deleteTaskItems(taskInDB.remoteTaskId)
                //reset failed task fraction and currentSize, to restart download
                var curFraction: Float = 0f
                // Example: an offset of 3 MB of a 12 MB total gives 0.25. With offset 0 the
                // fraction stays 0 and no division happens.
                if (fileOffset > 0) {
                    curFraction = (fileOffset.toFloat()) / (taskInDB.totalSize.toFloat())
                }
                // A changed index id, modified time or size, or a missing tmp file, means the
                // partial data cannot be continued. The row takes the new file details and
                // restarts from 0.
                if (taskInDB.fileIndexId != item.fileIndexId || taskInDB.fileModifiedTime != item.modifiedTime || !RemoteTaskUtil.getTmpFile(taskInDB).exists() || taskInDB.totalSize != item.fileSize) {
                    LogUtil.d(
                        TAG_CLASS,
                        "manualInitDownloadTask check failedTask, fileIndexId(new:" +
                                item.fileIndexId + " old:" + taskInDB.fileIndexId +
                                ") or fileModifiedTime(new:" + item.modifiedTime +
                                " old:" + taskInDB.fileModifiedTime + ") changed. update task, start from 0",
                        true
                    )
                    //file changed, update task and start from 0
                    taskInDB.setFileIndexId(item.fileIndexId ?: "")
                    taskInDB.setTotalSize(item.fileSize)
                    taskInDB.fileModifiedTime = item.modifiedTime
                    taskInDB.fileName = item.fileName
                    taskInDB.remark = item.thumbnail
                    //reset fraction&currentSize
                    curFraction = 0f
                    fileOffset = 0
                }
                // Status 1 marks a resume from mid-file, and -1 a fresh start. The 1009 handler
                // fails only rows at -1.
                val isDownloading = (fileOffset > 0) //set task begin status
                taskInDB.setStatus(if (isDownloading) 1 else -1)
                taskInDB.setUpdateTime(System.currentTimeMillis())
                taskInDB.currentSize = fileOffset.toLong()
                taskInDB.writeSize = fileOffset.toLong()
                taskInDB.fraction = curFraction
                // Clearing the sid and setting result -1 lifts the failed state, so
                // runDownloadTask's status 2/result 1 check no longer blocks this row.
                taskInDB.setSid("")
                taskInDB.setResult(-1)
                taskInDB.setErrMsg("")
                FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao
                    .updateEntity(taskInDB)
                // Drops the pending and deleted marks for this id, so realDownload's early returns
                // for those cases do not apply to the restarted download.
                removeTaskByRemoteId(taskInDB.remoteTaskId)
                // The old progress entry is dropped by the row's numeric id before the new
                // progress is sent.
                RemoteTaskProgressManager.removeStatus(taskInDB.id.toInt())
                RemoteTaskProgressManager.sendProgress(taskInDB)
                RemoteTaskProgressManager.registerListener(RemoteTaskUtil.TaskType.valueOf(taskInDB.taskType))
                MirrorTaskCount.incrementDownloadTotal(1) // 手动重新下载时更新下载数量
                // Revived rows are updated in place and never join taskArr, so they are not
                // inserted a second time.
                continue
            }
            RemoteTaskProgressManager.registerListener(item.type)
            // The id comes from the request or a fresh UUID. It is written back to the item at the
            // end of this iteration.
            var currentTaskId: String? = item.remoteTaskId
            if (TextUtils.isEmpty(currentTaskId)) currentTaskId =
                UUID.randomUUID().toString()
            val deviceType = DeviceInfoUtils.getDeviceType()
            // An existing row with this id is reused and filled in; otherwise a new Task2 is
            // created. Either way it goes into taskArr.
            taskInDB = FileIndexDBManager.getInstance(ContextUtil.getContext())
                .getTaskByRemoteId(currentTaskId!!)
            if (taskInDB == null) {
                taskInDB = Task2()
            }
            val deviceInfo = RemoteModel.getDeviceInfo(item.did)
            // didDes is stored as an empty string when the device is unknown to RemoteModel.
            val didDes = (if (deviceInfo != null) deviceInfo.deviceName else null)
            taskInDB.createTime = (System.currentTimeMillis())
            taskInDB.taskType = (item.type.ordinal)
            taskInDB.fileName = item.fileName
            taskInDB.filePath = item.filePath
            taskInDB.setFileId(item.remoteLocalFileId)
            taskInDB.remark = item.thumbnail
            taskInDB.remoteTaskId = currentTaskId
            taskInDB.did = item.did
            taskInDB.setDidDes(if (didDes != null) didDes else "")
            taskInDB.dlDevice = deviceType
            taskInDB.setUserId(FileIndexDBManager.getAllUsersId())
            taskInDB.setStatus(-1)
            taskInDB.fileModifiedTime = item.modifiedTime
            taskInDB.setTotalSize(item.fileSize)
            taskInDB.setFileIndexId(item.fileIndexId ?: "")
            taskArr.add(taskInDB)
            MirrorTaskCount.incrementDownloadTotal(1)

            val suffix = FileUtils.getFileExtensionFromPath(taskInDB.fileName)
            SuffixConfigHelper.getConfig(ContextUtil.getContext()).getFileType(suffix)
            item.remoteTaskId = currentTaskId
            LogUtil.d(TAG_CLASS, "||:: add to DownloadList:$item")
        }
        // Only new or reused rows are inserted here. The dispatcher is called even when taskArr is
        // empty, which happens when every file revived an old row.
        FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao
            .insert(taskArr) //保存文件记录
        RemoteTaskDispatcher.getOrCreate().dispatchDownloadTasks() //处理下载队列
    }

    /**
     * Blocks the calling thread until LanDownloadCallable finishes on the pool, then writes the
     * outcome to the row. runDownloadTask calls it without isPreview, so false there.
     */
    private fun realDownload(task: Task2, currentUri: Uri, isPreview: Boolean = false) {
        LogUtil.d(TAG_CLASS, "SC LAN realDownloadScLan " + task, true)
        if (executorService.isShutdown()) {
            createExecutor()
        }
        // Future.get rethrows an exception from the callable as ExecutionException, which the
        // catch below turns into markDownloadFailed.
        val downloadTask: Future<*> = executorService.submit(
            LanDownloadCallable(
                ContextUtil.getContext(), currentUri, task, isPreview
            )
        )
        try {
            val getResult: DownloadResult = downloadTask.get() as DownloadResult
            LogUtil.d(
                TAG_CLASS, "||:: sync complete. SC LAN " +
                        "bool.success:" + getResult.success + " bool.data:" + (getResult.data?.toString()) +
                        " bool.errcode:" + getResult.message
            )
            // The row is read again after the transfer instead of using task, so the checks below
            // see what is stored now.
            val tmpTask: Task2? = FileIndexDBManager.getInstance(ContextUtil.getContext())
                .getTaskByRemoteId(task.remoteTaskId)
            if (!getResult.success) {
                // A cancelled (pending) or deleted id returns without touching the row or the
                // counters.
                if (SCDalsaDexAdapter.getInstance().isPendingRemoteTask(task.remoteTaskId)) { //被取消的任务不需要进行其他处理
                    return
                }
                if (SCDalsaDexAdapter.getInstance().isDeletedRemoteTask(task.remoteTaskId)) {
                    return
                }
                // For codes 3000 and 3012 the row is failed as elsewhere, but this path also
                // zeroes fraction and currentSize, clears the task cache and uploads logs.
                if ((getResult.resultCode != null && getResult.resultCode == 3000)
                    || (getResult.resultCode != null && getResult.resultCode == 3012)
                ) {
                    tmpTask!!.setStatus(2)
                    tmpTask.setResult(1)
                    tmpTask.setErrMsg(getResult.message.toString())
                    tmpTask.setEndTime(System.currentTimeMillis())
                    tmpTask.fraction = 0.0f
                    tmpTask.currentSize = 0
                    FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao
                        .updateEntity(tmpTask)
                    MirrorTaskCount.incrementDownloadFail()
                    RemoteTaskUtil.clearCache(tmpTask)
                    val errorMessage: String =
                        "download task failed : LAN realDownloadLan download error rmtTaskId:" + tmpTask.remoteTaskId + " fileName:" + tmpTask.fileName + " fileId:" + tmpTask.fileId
                    LogUtil.d(TAG_CLASS, "||:: " + errorMessage, true)
                    LogUploadUtil.uploadLogNow()
                    RemoteTaskProgressManager.sendFinish(tmpTask)
                    WakeLockManager.postWakeLockCheck()
                } else {
                    // Every other failure code takes the generic path, which reloads the row by id
                    // and marks it failed.
                    markDownloadFailed(task)
                }
                return
            }
            // If the row is gone, the !! throws. The catch then reloads null, and
            // markDownloadFailed returns at once.
            val tmpFile: File = RemoteTaskUtil.getTmpFile(tmpTask!!)
            // A success result still needs the tmp file length and the stored currentSize both to
            // equal totalSize. If not, only currentSize and updateTime are saved and the status is
            // left as it is. Example: total 1000 and a tmp file of 900 store currentSize 900 with
            // no rename.
            if (tmpFile.length() != tmpTask.getTotalSize() || tmpTask.getCurrentSize() != tmpTask.getTotalSize()) {
                FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao.updateEntity(
                    tmpTask.also {
                        it.currentSize = (tmpFile.length())
                        it.updateTime = (System.currentTimeMillis())
                    })
                LogUtil.d(
                    "||:: " +
                            "SC LAN download-execute-tmpFile:" + tmpFile.absolutePath + " length:" + tmpFile.length()
                            + " task.fraction:" + tmpTask.getFraction() + " task.currentSize:" + tmpTask.currentSize
                            + " task.totalSize" + tmpTask.getTotalSize(), true
                )
                return
            }
            val targetFile: File = RemoteTaskUtil.getTargetFile(tmpTask)
            // File.renameTo reports failure by returning false, not by throwing.
            val result = tmpFile.renameTo(targetFile)
            if (!result) {
                AppLogger.error(
                    TAG_CLASS,
                    "SC LAN download-execute-rename-error------------>"
                )
                val errorMessage: String =
                    "download task failed : SC LAN rename error rmtTaskId:" + tmpTask.remoteTaskId + " fileName:" + tmpTask.fileName + " fileId:" + tmpTask.fileId
                LogUtil.d(TAG_CLASS, "||:: " + errorMessage, true)
                FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao.updateEntity(
                    tmpTask.also {
                        it.currentSize = (tmpFile.length())
                        it.updateTime = (System.currentTimeMillis())
                        // The end time is set to the update time just written.
                        it.setEndTime(tmpTask.updateTime)
                        it.setStatus(2)
                        it.setResult(1)
                        it.setErrMsg(
                            ContextUtil.getContext()
                                .getString(R.string.error_rename_error)
                        )
                        // errMsg ends as this constant, which replaces the resource string set on
                        // the line above.
                        it.errMsg = ("DOWNLOAD_COMPLETE_RENAME_FAILED")
                    })
                MirrorTaskCount.incrementDownloadFail()
                RemoteTaskProgressManager.sendFinish(tmpTask)
                LogUploadUtil.uploadLogNow()
                return
            }
            // The start time is taken out of the adapter's store. Without one the speed stays 0.
            val startTime: Long? =
                SCDalsaDexAdapter.getInstance().removeTaskStartTime(tmpTask.remoteTaskId)
            var fAverageSpeed: Float = 0f
            if (startTime != null) {
                val duration = System.currentTimeMillis() - startTime.toLong()
                // Bytes become KB and milliseconds become seconds. Example: 10485760 bytes in 5000
                // ms gives 10240 / 5 = 2048, which becomes 204800 after scaling by 100, and
                // rounding then dividing by 100 gives 2048.0 KB/s.
                fAverageSpeed =
                    (RoundingUtils.roundFloat((((tmpTask.totalSize / 1024.0F) / (duration / 1000.0F))) * 100)) / 100.0F
                LogUtil.d(
                    TAG_CLASS,
                    "SC LAN downloaded " + tmpTask.fileName + " currentSize:" + tmpTask.currentSize + ", fileSize:" + tmpTask.totalSize + ", costs:" + duration + ", average speed:" + fAverageSpeed + "KB/s",
                    true
                )
            }
            RemoteTaskUtil.clearCache(tmpTask)
            FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao.updateEntity(
                tmpTask.also {
                    // Status 2 with result 0 is the success pair, set only after the rename has
                    // worked.
                    it.setStatus(2)
                    it.setResult(0)
                    it.setAverageSpeed(fAverageSpeed)
                    it.setEndTime(System.currentTimeMillis())
                })
            MirrorTaskCount.incrementDownloadSuccess()
            RemoteTaskProgressManager.sendProgress(tmpTask)
            // A null file skips the record clean-up.
            val timeFile: File? = RemoteTaskUtil.getDownloadedRemoteLeFile(tmpTask)
            if (timeFile != null) {
                // Builds a LocalRecord from the task's ids, device and names plus the file's
                // timestamp, length and name. Which records get removed is decided inside
                // removeInvalidRecords.
                FileIndexDBManager.getInstance(ContextUtil.getContext()).removeInvalidRecords(
                    LocalRecord().also {
                        it.localPath = (tmpTask.fileId)
                        it.remotePath = (tmpTask.remoteTaskId)
                        it.startTime = (timeFile.lastModified())
                        it.fileName = (tmpTask.did)
                        it.thumbPath = (tmpTask.didDes)
                        it.md5 = (tmpTask.filePath)
                        it.extra = (tmpTask.fileName)
                        it.endTime = (timeFile.length())
                        it.updateTime = (tmpTask.fileModifiedTime)
                        it.createTime = (timeFile.lastModified())
                        it.uniqueKey = (timeFile.name)
                    })
            }
            // Asks the media scanner to index the final file so it shows up in media queries.
            ContextUtil.getContext().sendBroadcast(
                Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(RemoteTaskUtil.getTargetFile(tmpTask))
                )
            )
            val taskType: RemoteTaskUtil.TaskType = RemoteTaskUtil.TaskType.PREVIEW
            // Reports the finished file under its preview key with state 2, passing the cached
            // preview id or an empty string when there is none.
            val previewAction: String =
                RemoteTaskUtil.getPreviewKey(tmpTask.did, tmpTask.fileId)
            val fid: String? =
                RemoteTaskUtil.getPreviewDownloadFileCache(tmpTask.did, tmpTask.fileId, tmpTask.fileModifiedTime)
            RemoteEventManager.notifyPreview(
                taskType,
                2,
                previewAction,
                fid ?: "",
                0,
                "download preview-origin success"
            )
            val suffix = FileUtils.getFileExtensionFromPath(tmpTask.fileName)
            SuffixConfigHelper.getConfig(ContextUtil.getContext()).getFileType(suffix)
            RemoteModel.getDeviceInfo(tmpTask.did)
            LogUtil.d(
                TAG_CLASS,
                "||:: SC LAN download task taskId:" + tmpTask.remoteTaskId + " complete",
                true
            )
            WakeLockManager.postWakeLockCheck()
        } catch (e: Exception) {
            // Covers ExecutionException from get as well as anything thrown while settling the
            // row. The row is reloaded so the failure is written to the stored state.
            val tmpTask: Task2? = FileIndexDBManager.getInstance(ContextUtil.getContext())
                .getTaskByRemoteId(task.remoteTaskId)
            LogUtil.d(
                TAG_CLASS,
                "||:: " + "SC LAN realDownloadScLan Exception:" + ErrorMessageUtil.getErrorMessage(e) +
                        "  rmtTaskId:" + tmpTask?.remoteTaskId + " fileName:" + tmpTask?.fileName + " fileId:" + tmpTask?.fileId + " ",
                true
            )
            markDownloadFailed(tmpTask)
        }
    }

    /**
     * Public failure path: a null argument does nothing, and a null remoteTaskId throws at the !!.
     * It reloads the row, writes status 2 and result 1 with the download-error text and sends
     * finish.
     */
    fun markDownloadFailed(failedTask: Task2?) {
        if (failedTask == null) return
        val tmpTask: Task2? = FileIndexDBManager.getInstance(ContextUtil.getContext())
            .getTaskByRemoteId(failedTask.remoteTaskId!!)
        if (tmpTask != null) {
            tmpTask.setStatus(2)
            tmpTask.setResult(1)
            tmpTask.setErrMsg(ContextUtil.getContext().getString(R.string.error_exception_download_error))
            tmpTask.setEndTime(System.currentTimeMillis())
            FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao
                .updateEntity(tmpTask)
            MirrorTaskCount.incrementUploadFail()
            RemoteTaskProgressManager.sendFinish(tmpTask)
        }
        // Sent records are dropped only when the row exists and still carries a sid. Rows revived
        // by saveDownloadTasks have an empty sid, which is still non-null.
        tmpTask?.sid?.let {
            SCDalsaDexAdapter.getInstance().removeSentTask(it)
            SCDalsaDexAdapter.getInstance().removeSentPackage(it)
        }
    }

    /**
     * Splits the files into offline and sendable groups, posts the sending to a background thread
     * and returns a result without waiting for it. Example: 4 files with one on an offline device
     * send 3 files and return 10003 listing one file.
     */
    fun initDeleteTasks(remoteFileList: List<RemoteFileTaskInfo>): TaskSyncAdapter.Result {
        // The local device's registration id. When it is null or empty, a different device map is
        // used below and nothing is sent.
        val currentDeviceId =
            RemoteShareManager.getInstance(ContextUtil.getContext()).localDeviceInfo?.deRegId
        // Ref.ObjectRef lets the background lambda and the returned Result share one map
        // reference. element stays null when no file is sendable.
        val execData =
            Ref.ObjectRef<HashMap<String, ArrayList<RemoteFileTaskInfo>>>()
        // Without a local id the map holds all devices, so every file whose device is known is
        // grouped as offline. With a local id only offline devices are in the map.
        var allDeviceMap: Map<String, DeviceInfo>?
        if (currentDeviceId == null || currentDeviceId.isEmpty()) {
            allDeviceMap = RemoteModel.getDeviceMap()
        } else {
            allDeviceMap = RemoteModel.getOfflineDevices()
        }
        // A copy, so removals leave the caller's list untouched. remove drops the first element
        // equal to the entity.
        val nonOfflineList = ArrayList<RemoteFileTaskInfo>(remoteFileList)
        var offlineDevices: HashMap<String, ArrayList<RemoteFileTaskInfo?>>? = null
        for (entity in remoteFileList) {
            if (allDeviceMap != null) {
                val remoteDevice = allDeviceMap[entity.did]
                if (remoteDevice != null) {
                    if (offlineDevices == null) offlineDevices = HashMap<String, ArrayList<RemoteFileTaskInfo?>>()
                    // Offline files are grouped by the device's deRegId, while sendable files
                    // below are grouped by the file's did.
                    if (offlineDevices[remoteDevice.deRegId] == null) offlineDevices[remoteDevice.deRegId] = ArrayList<RemoteFileTaskInfo?>()
                    offlineDevices[remoteDevice.deRegId]!!.add(entity)
                    nonOfflineList.remove(entity)
                }
            }
        }
        // With no local id, the call returns code 10010 with whatever was grouped and an empty
        // send map, and no package is sent.
        if (currentDeviceId == null || currentDeviceId.isEmpty()) {
            LogUtil.d(
                TAG_CLASS,
                "get sc currentDeviceId is null",
                true
            )
            return TaskSyncAdapter.Result(
                10010,
                "",
                offlineDevices,
                HashMap<String, ArrayList<RemoteFileTaskInfo>>()
            )
        }
        // Sendable files are grouped per did before posting, so sendDeleteTasks chunks each
        // device's files separately.
        if (nonOfflineList.size > 0) {
            execData.element = HashMap<String, ArrayList<RemoteFileTaskInfo>>()
            for (item in nonOfflineList) {
                if (execData.element!![item.did] == null) execData.element!![item.did] =
                    ArrayList<RemoteFileTaskInfo>()
                execData.element!![item.did]!!.add(item)
            }
            val finalCurrentDeviceId = currentDeviceId
            ThreadUtils.runOnBackground { sendDeleteTasks(execData, finalCurrentDeviceId) }
        }
        // Code 10003 means some devices are offline. Sendable files are still being sent in the
        // background.
        if (offlineDevices != null && offlineDevices.isNotEmpty()) {
            LogUtil.d(TAG_CLASS, "" + offlineDevices.values, true)
            return TaskSyncAdapter.Result(
                10003,
                "",
                offlineDevices as Map<String?, ArrayList<RemoteFileTaskInfo?>>?,
                execData.element
            )
        }
        // Code 10000 with the send map, or null if nothing was sendable.
        return TaskSyncAdapter.Result(10000, "", null, execData.element)
    }

    /**
     * Checks and filters a download request and answers at once; the rows are saved on a
     * background thread. It returns 10001 for an empty list, 10002 when space is short (even if
     * devices are offline), 10003 when some files are on offline devices, and 10000 otherwise.
     */
    @SuppressLint("StringFormatMatches")
    fun manualInitDownloadTask(
        remoteFileList: List<RemoteFileTaskInfo>,
        checkNetworkLimit: Boolean
    ): TaskSyncAdapter.Result {
        if (remoteFileList.isEmpty()) {
            LogUtil.d(
                TAG_CLASS,
                "manualInitDownloadTask remoteFileList is empty, return",
                true
            )
            return TaskSyncAdapter.Result(
                10001,
                DownloadResult.paramInvalidMessage
            )
        }
        // Logs the whole list only when it has five files or fewer; otherwise it logs the size and
        // the first entry.
        if (remoteFileList.size <= 5) {
            LogUtil.d(
                TAG_CLASS,
                "manualInitDownloadTask start remoteFileList:" + remoteFileList,
                true
            )
        } else {
            LogUtil.d(
                TAG_CLASS,
                "manualInitDownloadTask start remoteFileList size:" + remoteFileList.size + " remoteFileList[0]:" + remoteFileList[0].toString(),
                true
            )
        }
        val offlineNames: MutableList<String?> = ArrayList<String?>()
        val offlineFileNames: MutableList<String?> = ArrayList<String?>()
        // Only offline devices are in this map, so a file whose device is absent from it counts as
        // reachable.
        val allDeviceMap: Map<String, DeviceInfo>? = RemoteModel.getOfflineDevices()
        var offlineDevices: HashMap<String, ArrayList<RemoteFileTaskInfo?>>? = null
        val clonedRemoteFileList =
            ArrayList<RemoteFileTaskInfo>(remoteFileList)
        var totalFileSize: Long = 0
        for (entity in remoteFileList) {
            if (allDeviceMap != null) {
                val remoteDevice = allDeviceMap[entity.did]
                if (remoteDevice != null) {
                    offlineNames.add(remoteDevice.deviceName)
                    offlineFileNames.add(entity.fileName)
                    if (offlineDevices == null) offlineDevices =
                        HashMap<String, ArrayList<RemoteFileTaskInfo?>>()
                    if (offlineDevices[remoteDevice.deRegId] == null) offlineDevices[remoteDevice.deRegId] =
                        ArrayList<RemoteFileTaskInfo?>()
                    offlineDevices[remoteDevice.deRegId]!!.add(entity)
                    // Offline files are reported back to the caller instead of being saved.
                    clonedRemoteFileList.remove(entity)
                }
            }
            // Files of size 0 or less are dropped. The remove does nothing if the file was already
            // dropped as offline, and such files still stay in the offline group.
            if (entity.fileSize <= 0) {
                clonedRemoteFileList.remove(entity)
                LogUtil.d(
                    TAG_CLASS,
                    "fileIndex referred file size is 0 ignore:" + entity.fileName,
                    true
                )
            }
        }
        LogUtil.d(
            TAG_CLASS,
            "check is running before filtering.clonedRemoteFileList:$clonedRemoteFileList"
        )
        val downloadManager: FileIndexDBManager =
            FileIndexDBManager.getInstance(ContextUtil.getContext())
        // Files that already have a matching in-progress download are dropped, so the same file
        // and device are not queued twice.
        val runningList: List<Task2>? = downloadManager.getInProgressTasksByType(RemoteTaskUtil.TaskType.DOWNLOAD.ordinal)
        if (runningList != null) {
            for (taskInDB in runningList) {
                clonedRemoteFileList.removeIf { info -> matchesTask(taskInDB, info) }
            }
            LogUtil.d(
                TAG_CLASS,
                "check is running after filtering.clonedRemoteFileList:$clonedRemoteFileList"
            )
        }
        // Only files that will be saved are counted. With none left the total is 0, and the space
        // check still runs.
        for (entity in clonedRemoteFileList) {
            totalFileSize += entity.fileSize
        }
        // When space is short, nothing is saved and the offline message is not built.
        if (!hasEnoughSpace(totalFileSize)) {
            LogUtil.d(
                TAG_CLASS,
                "manualInitDownloadTask current device space not enough, return",
                true
            )
            return TaskSyncAdapter.Result(
                10002,
                DownloadResult.noSpaceMessage
            )
        } else {
            if (clonedRemoteFileList.size > 0) {
                // The filtered list is handed to the background thread, which saves and dispatches
                // it.
                ThreadUtils.runOnBackground { saveDownloadTasks(clonedRemoteFileList) }
            }
            if (offlineNames.isNotEmpty() && offlineFileNames.isNotEmpty()) {
                // Distinct device names, keeping first-seen order.
                val distList: ArrayList<String> =
                    offlineNames.stream().distinct().collect(Collectors.toList()) as ArrayList<String>
                val deviceNames: String
                // Only the first offline file name goes into the message, followed by a space.
                val names =
                    offlineFileNames[0] + " "
                // At most two device names are shown. Example: [A, B, A, C] gives distinct [A, B,
                // C] and the text "A、B".
                when (distList.size) {
                    1 -> {
                        deviceNames = distList[0]
                    }

                    2 -> {
                        deviceNames = distList[0] + "、" + distList[1]
                    }

                    else -> {
                        deviceNames = distList[0] + "、" + distList[1]
                    }
                }
                // The count format is used when more than one offline file exists. Example: three
                // files on device A pass "A", the first file name and 3.
                val offlineMsg = if ((offlineFileNames.size > 1)) ContextUtil.getContext()
                    .getString(R.string.sync_with_device_offline_tip, deviceNames, names, offlineFileNames.size) else ContextUtil.getContext()
                    .getString(R.string.sync_with_device_offline_tip0, deviceNames, names)
                LogUtil.d(
                    TAG_CLASS,
                    "||:: manualInitDownloadTask offline msg:" + offlineMsg,
                    true
                )
                // Returned after the save is posted, so reachable files still download while the
                // caller shows the offline message.
                return TaskSyncAdapter.Result(
                    10003,
                    offlineMsg,
                    offlineDevices
                )
            }
        }
        return TaskSyncAdapter.Result(
            10000,
            DownloadResult.okMessage
        )
    }

    /**
     * Clears both the pending and the deleted marks for the id. saveDownloadTasks calls this when
     * reviving a failed row.
     */
    fun removeTaskByRemoteId(remoteTaskId: String) {
        SCDalsaDexAdapter.getInstance().removePendingRemoteTask(remoteTaskId)
        SCDalsaDexAdapter.getInstance().removeDeletedRemoteTask(remoteTaskId)
    }

}
