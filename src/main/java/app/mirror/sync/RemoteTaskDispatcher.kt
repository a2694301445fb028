/*
 * Starts queued file downloads from remote devices and records failures for the ones whose first
 * message can't be sent. dispatchDownloadTasks takes the next batch from the file-index database.
 * It may wait for the WebSocket, then passes each task to executeGetFileTaskLan. Both execute
 * methods give the task a fresh sid, save it, start the task service and progress, then send a
 * DalsaDex message. On success they register the sid with DalsaDexAdapter and arm a timeout check.
 * On failure they mark the task failed and finish it. A TaskProcessListener registered at
 * construction calls dispatchDownloadTasks again when a matching progress event arrives.
 */
package app.mirror.sync

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Looper
import android.text.TextUtils
import app.taskdb.model.Task2
import com.lenovo.leos.cloud.lcp.common.MirrorTaskCount
import com.lenovo.leos.cloud.lcp.common.ProcessListener
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.lenovo.leos.cloud.lcp.dao.vo.TaskInfo
import com.lenovo.leos.cloud.lcp.msgcenter.inter.MessageCenter
import com.lenovo.leos.cloud.lcp.taskcenter.inter.TaskHolder
import com.lenovo.leos.cloud.lcp.ui.TaskRunningService
import com.syteza.filemanager.mirror.R
import com.syteza.filemanager.mirror.configure.SuffixConfigHelper
import com.syteza.filemanager.mirror.data.FileIndexDBManager
import com.syteza.filemanager.mirror.lan.httpserver.DeviceCache
import com.syteza.filemanager.mirror.model.RemoteModel
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil
import com.syteza.filemanager.mirror.utils.FileUtils
import com.syteza.filemanager.mirror.utils.LogUploadUtil
import com.syteza.filemanager.mirror.utils.RuntimeEnvHelper
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.DeviceInfoUtils
import com.syteza.filemanager.utils.TrackEvents
import com.syteza.filemanager.utils.ThreadUtils
import dalsadex.DalsaDex
import dalsadex.DalsaDexAdapter
import dalsadex.WebSocketManager
import org.json.JSONObject
import progress.RemoteTaskProgressManager
import java.util.UUID
import com.syteza.filemanager.mirror.sync.TaskSyncAdapter

/**
 * Log tag shared by every log call in this file.
 */
private const val TAG = "mirror RemoteTaskDispatcher"

class RemoteTaskDispatcher {

    /**
     * Synchronized on the singleton, so a call from the listener and any other caller run one at a
     * time, and the 5-second wait below blocks the other caller. A null batch from the database
     * does nothing.
     */
    @Synchronized
    fun dispatchDownloadTasks() {
        val db = FileIndexDBManager.getInstance(ContextUtil.getContext())
        val taskList = db.getNextDownloadTasks()
        if (taskList != null) {
            LogUtil.d(TAG, "||:: dispatch downloadtask")
            // Starts a connection only when the socket is neither connected nor already
            // connecting. It then waits a fixed 5 seconds and goes on whether or not the
            // connection came up.
            if (!WebSocketManager.getInstance().isConnected() && !WebSocketManager.getInstance().isInitializing()) {
                LogUtil.w(TAG, "||:: websocket is not connected or initializing, wait 5 seconds to dispatch after connect")
                WebSocketManager.getInstance().connectWebSocket()
                try {
                    Thread.sleep(5000L)
                } catch (e: InterruptedException) {
                    // An interrupt only ends the wait early. The error is logged and dispatch
                    // continues.
                    e.printStackTrace()
                    AppLogger.e(TAG, "dispatch " + e.stackTraceToString())
                }
            }
            for (task in taskList) {
                // Tasks without a remoteTaskId can't be addressed by the remote side, so they are
                // logged and left in the database untouched.
                if (!TextUtils.isEmpty(task.remoteTaskId)) {
                    // A nonzero currentSize means part of the file is already here, so a
                    // resumed-transfer event is reported. For example, 4096 of 10000 bytes reports
                    // "4096" and "10000".
                    if (task.currentSize > 0L) {
                        val fileExtension = FileUtils.getFileExtensionFromPath(task.fileName)
                        val fileType = SuffixConfigHelper.getConfig(ContextUtil.getContext()).getFileType(fileExtension).toString()
                        val deviceInfo = RemoteModel.getDeviceInfo(task.did)
                        TrackEvents.reportBreakpointTrans(
                            "0",
                            "LAN",
                            task.currentSize.toString(),
                            task.totalSize.toString(),
                            fileExtension,
                            fileType,
                            task.remoteTaskId,
                            task.dlDevice,
                            deviceInfo?.reportDeviceType,
                            task.did
                        )
                    }
                    // Every dispatched task takes the LAN path. executeGetFileTask is not called
                    // from this loop.
                    executeGetFileTaskLan(task)
                } else {
                    AppLogger.e(TAG, "||:: remoteFileInfo remoteTaskId is empty sth err.")
                }
            }
        }
    }

    /**
     * Asks the remote device for the file over the message channel. An empty action falls back to
     * "getFileV2". The request carries the task's current size as the offset, so a fresh task
     * sends 0.
     */
    fun executeGetFileTask(task: Task2, action: String = "") {
        val remoteTaskId = task.remoteTaskId
        val envInfo = RuntimeEnvHelper.collectRuntimeEnv()
        LogUtil.d(
            TAG,
            "||:: executeGetFileTask downloadtask start rmtTaskId:" +
                remoteTaskId + " fileName:" + task.fileName + " fileId:" + task.fileId +
                " \n battery no limit:" + envInfo.isIgnoringBatteryOptimizations +
                " tempWhiteList available:" + envInfo.isAddTempIdleWhiteListServiceAvailable +
                " push available:" + envInfo.pushAvailable,
            true
        )
        // A new sid is made on each attempt and saved on the task before sending, so a reply keyed
        // by this sid can be matched back to the stored row.
        val sid = UUID.randomUUID().toString()
        val downloadDeviceType = DeviceInfoUtils.getDeviceType()
        val db = FileIndexDBManager.getInstance(ContextUtil.getContext())
        task.sid = sid
        task.updateTime = System.currentTimeMillis()
        db.taskDao.updateEntity(task)
        // Enum valueOf throws IllegalArgumentException when the stored taskType string doesn't
        // match a constant, and this happens before anything is sent.
        val remoteTaskType = RemoteTaskUtil.TaskType.valueOf(task.taskType)
        val taskType = RemoteTaskProgressManager.transferTaskType(remoteTaskType)
        // With no mapped task type, no foreground service is started, but progress and sending
        // still go ahead.
        if (taskType != null) {
            TaskRunningService.startTaskService(ContextUtil.getContext(), MessageCenter.HolderType.FILE, taskType)
        }
        val action2 = if (TextUtils.isEmpty(action)) "getFileV2" else action
        RemoteTaskProgressManager.sendStart(task)
        val bizContent = JSONObject()
        bizContent.put("taskId", remoteTaskId)
        bizContent.put("remoteLocalFileId", task.fileId)
        // The offset comes from currentSize as it is now, so a partly downloaded task asks for the
        // remaining bytes from that point.
        bizContent.put("fileOffset", task.currentSize)
        bizContent.put("downloadDeviceType", downloadDeviceType)
        val content = DalsaDex.BizContent("superFile", action2, bizContent)
        val target = DalsaDex.Endpoint(task.did, "")
        val sentMsg = DalsaDex(sid, 2, content, to = target)
        LogUtil.d(TAG, "executeGetFileTask sentMsg $sentMsg", true)
        val sendDalsaDexInner = DalsaDexAdapter.getInstance().sendDalsaDex(sentMsg)
        // sendDalsaDex only reports whether the send was accepted. The task and message are kept
        // under the sid so the reply or the timeout check can find them.
        if (sendDalsaDexInner) {
            DalsaDexAdapter.getInstance().addSentTask(sid, task)
            DalsaDexAdapter.getInstance().addSentDalsaDex(sid, sentMsg)
            TaskSyncAdapter.checkGetDownloadBriefMsgTimeout(sid)
            return
        }
        // The send failed. The runtime environment flags are reported as "T"/"F" strings for this
        // task id.
        TrackEvents.reportRuntimeEnvStatusA(
            if (envInfo.isAddTempIdleWhiteListServiceAvailable) "T" else "F",
            if (envInfo.isIgnoringBatteryOptimizations) "T" else "F",
            if (envInfo.notificationEnable) "T" else "F",
            remoteTaskId,
            if (envInfo.networkAvailable) "T" else "F",
            if (envInfo.pushAvailable) "T" else "F"
        )
        val deviceInfo = RemoteModel.getDeviceInfo(task.did)
        val fileExtension = FileUtils.getFileExtensionFromPath(task.fileName)
        val fileType = SuffixConfigHelper.getConfig(ContextUtil.getContext()).getFileType(fileExtension).toString()
        TrackEvents.reportTransferTask(
            "eDownload",
            "send init download msg failed",
            "send init download msg failed",
            "F",
            "",
            task.totalSize.toString(),
            fileExtension,
            fileType,
            task.remoteTaskId,
            task.dlDevice,
            deviceInfo?.reportDeviceType,
            task.did,
            trans_type = "public"
        )
        val errorMsg = "download task failed : executeGetFileTask send init download msg failed rmtTaskId:" +
            task.remoteTaskId + " fileName:" + task.fileName + " fileId:" + task.fileId +
            "  battery no limit:" + envInfo.isIgnoringBatteryOptimizations +
            " tempWhiteList available:" + envInfo.isAddTempIdleWhiteListServiceAvailable +
            " NetworkAvailable:" + envInfo.networkAvailable +
            " push available:" + envInfo.pushAvailable
        LogUtil.d(TAG, "||:: $errorMsg", true)
        // The log is uploaded right away so the environment details above go out with the failure.
        LogUploadUtil.uploadLogNow()
        val db2 = FileIndexDBManager.getInstance(ContextUtil.getContext())
        // Marks the row finished with status 2, result 1 and the send-failure text, then saves it
        // before counting the failure and sending finish. This way progress listeners see the
        // stored end state.
        task.status = 2
        task.result = 1
        task.errMsg = ContextUtil.getContext().getString(R.string.error_init_download_msg_send_failure)
        task.endTime = System.currentTimeMillis()
        db2.taskDao.updateEntity(task)
        MirrorTaskCount.incrementDownloadFail()
        RemoteTaskProgressManager.sendFinish(task)
    }

    /**
     * Same setup as executeGetFileTask. If DeviceCache already has an entry for the task's did,
     * the download goes straight to the LAN path. Otherwise a checkSameLan probe is sent first.
     */
    fun executeGetFileTaskLan(task: Task2) {
        val remoteTaskId = task.remoteTaskId
        val envInfo = RuntimeEnvHelper.collectRuntimeEnv()
        LogUtil.d(
            TAG,
            "||:: executeGetFileTaskLan downloadtask start rmtTaskId:" +
                remoteTaskId + " fileName:" + task.fileName + " fileId:" + task.fileId +
                " \n battery no limit:" + envInfo.isIgnoringBatteryOptimizations +
                " tempWhiteList available:" + envInfo.isAddTempIdleWhiteListServiceAvailable +
                " push available:" + envInfo.pushAvailable,
            true
        )
        val sid = UUID.randomUUID().toString()
        val db = FileIndexDBManager.getInstance(ContextUtil.getContext())
        task.sid = sid
        task.updateTime = System.currentTimeMillis()
        db.taskDao.updateEntity(task)
        val remoteTaskType = RemoteTaskUtil.TaskType.valueOf(task.taskType)
        val taskType = RemoteTaskProgressManager.transferTaskType(remoteTaskType)
        if (taskType != null) {
            TaskRunningService.startTaskService(ContextUtil.getContext(), MessageCenter.HolderType.FILE, taskType)
        }
        RemoteTaskProgressManager.sendStart(task)
        // A cached entry skips the probe. Control passes to TaskSyncAdapter with only the
        // remoteTaskId, and the sid saved above is not registered with DalsaDexAdapter on this
        // branch.
        if (DeviceCache.getEntry(task.did) != null) {
            TaskSyncAdapter.execDownloadTaskLan(task.remoteTaskId)
            return
        }
        // The probe carries only the fileId: no taskId, offset or device type.
        val bizContent = JSONObject()
        bizContent.put("remoteLocalFileId", task.fileId)
        val content = DalsaDex.BizContent("superFile", "checkSameLan", bizContent)
        val target = DalsaDex.Endpoint(task.did, "")
        val sentMsg = DalsaDex(sid, 2, content, to = target)
        val sendDalsaDex = DalsaDexAdapter.getInstance().sendDalsaDex(sentMsg)
        LogUtil.d(TAG, "executeGetFileTaskLan sentMsg", true)
        val sendDalsaDexInner2 = sendDalsaDex
        // On success the sid is registered as in the remote path, but the timeout check armed is
        // the checkSameLan one.
        if (sendDalsaDexInner2) {
            DalsaDexAdapter.getInstance().addSentTask(sid, task)
            DalsaDexAdapter.getInstance().addSentDalsaDex(sid, sentMsg)
            TaskSyncAdapter.checkSameLanMsgTimeout(sid)
            return
        }
        TrackEvents.reportRuntimeEnvStatusA(
            if (envInfo.isAddTempIdleWhiteListServiceAvailable) "T" else "F",
            if (envInfo.isIgnoringBatteryOptimizations) "T" else "F",
            if (envInfo.notificationEnable) "T" else "F",
            remoteTaskId,
            if (envInfo.networkAvailable) "T" else "F",
            if (envInfo.pushAvailable) "T" else "F"
        )
        val deviceInfo = RemoteModel.getDeviceInfo(task.did)
        val fileExtension = FileUtils.getFileExtensionFromPath(task.fileName)
        val fileType = SuffixConfigHelper.getConfig(ContextUtil.getContext()).getFileType(fileExtension).toString()
        // Failure reporting matches executeGetFileTask except for the message text and trans_type
        // "LAN".
        TrackEvents.reportTransferTask(
            "eDownload",
            "send init download checkSameLan msg failed",
            "send init download checkSameLan msg failed",
            "F",
            "",
            task.totalSize.toString(),
            fileExtension,
            fileType,
            task.remoteTaskId,
            task.dlDevice,
            deviceInfo?.reportDeviceType,
            task.did,
            trans_type = "LAN"
        )
        val errorMsg = "download task failed : executeGetFileTaskLan send init download checkSameLan msg failed rmtTaskId:" +
            task.remoteTaskId + " fileName:" + task.fileName + " fileId:" + task.fileId +
            "  battery no limit:" + envInfo.isIgnoringBatteryOptimizations +
            " tempWhiteList available:" + envInfo.isAddTempIdleWhiteListServiceAvailable +
            " NetworkAvailable:" + envInfo.networkAvailable +
            " push available:" + envInfo.pushAvailable
        LogUtil.d(TAG, "||:: $errorMsg", true)
        LogUploadUtil.uploadLogNow()
        val db2 = FileIndexDBManager.getInstance(ContextUtil.getContext())
        // Same failed end state as the remote path: status 2, result 1, send-failure text and end
        // time, saved before the counter and the finish event.
        task.status = 2
        task.result = 1
        task.errMsg = ContextUtil.getContext().getString(R.string.error_init_download_msg_send_failure)
        task.endTime = System.currentTimeMillis()
        db2.taskDao.updateEntity(task)
        MirrorTaskCount.incrementDownloadFail()
        RemoteTaskProgressManager.sendFinish(task)
    }

    /**
     * Progress callback registered under the REMOTE holder name. Apart from logging, only
     * onProcess does anything.
     */
    inner class TaskProcessListener : ProcessListener {

        /**
         * Reads the holder type from the bundle. A null bundle is only logged.
         */
        override fun onStart(bundle: Bundle?) {
            LogUtil.d(TAG, "onStart bundle$bundle")
            if (bundle != null) {
                val holderType = bundle.getInt("key_task_holder_type")
                if (holderType == MessageCenter.HolderType.REMOTE.Index()) {
                }
            }
        }

        /**
         * A null bundle is logged as an empty string.
         */
        override fun onFinish(bundle: Bundle?) {
            LogUtil.d(TAG, "onFinish " + (bundle ?: ""))
        }

        override fun onSubProcess(childProcess: Int, parentProcess: Int, bundle: Bundle?) {
            LogUtil.d(TAG, "onSubProcess childProcess" + childProcess + " ParentProcess" + parentProcess + " bundle" + bundle?.toString())
        }

        override fun onTaskEvent(taskInfo: TaskInfo?) {
            LogUtil.d(TAG, "onTaskEvent " + taskInfo?.taskType + ' ' + taskInfo?.taskId + ' ' + taskInfo?.status)
        }

        /**
         * Bundles without the REMOTE holder type are ignored.
         */
        override fun onProcess(processId: Int, bundle: Bundle?) {
            if (bundle != null) {
                val holderType = bundle.getInt("key_task_holder_type")
                if (holderType == MessageCenter.HolderType.REMOTE.Index()) {
                    val taskType = bundle.getInt("key_task_task_type")
                    val status = bundle.getInt("key_remote_task_status")
                    // Only a RESTORE-type task reporting status 2 starts another dispatch round,
                    // so the next queued downloads start after this event.
                    if (taskType == TaskHolder.TaskType.RESTORE.ordinal && status == 2) {
                        LogUtil.d(TAG, "onProcess process" + processId + " bundle" + bundle)
                        // dispatchDownloadTasks may sleep 5 seconds and touches the database. It
                        // runs inline when the event arrives off the main thread and is moved to a
                        // background thread otherwise.
                        if (Thread.currentThread() != Looper.getMainLooper().thread) {
                            dispatchDownloadTasks()
                        } else {
                            ThreadUtils.runOnBackground { this@RemoteTaskDispatcher.dispatchDownloadTasks() }
                        }
                    }
                }
            }
        }
    }

    /**
     * Kept so the registered listener stays referenced for the lifetime of the dispatcher.
     */
    private lateinit var listener: TaskProcessListener

    /**
     * Runs once per construction. The singleton accessor below therefore registers a single
     * listener unless the class is built directly somewhere else.
     */
    init {
        listener = TaskProcessListener()
        RemoteTaskProgressManager.addListener(MessageCenter.HolderType.REMOTE.name, listener)
    }

    /**
     * Holds the lazily created singleton.
     */
    companion object {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var sInstance: RemoteTaskDispatcher? = null

        /**
         * Double-checked locking: the volatile read skips the lock once the instance exists, and
         * the second check inside the lock stops two threads from both constructing it and
         * registering two listeners.
         */
        val instance: RemoteTaskDispatcher
            get() {
                if (sInstance == null) {
                    synchronized(this) {
                        if (sInstance == null) {
                            sInstance = RemoteTaskDispatcher()
                        }
                    }
                }
                return sInstance!!
            }
    }
}
