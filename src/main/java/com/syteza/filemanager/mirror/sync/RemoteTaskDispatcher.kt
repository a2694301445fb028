/*
 * Picks up pending download tasks from the local file-index database and starts each one, either
 * through the LAN path or by a websocket request to the source device. A listener registered when
 * the dispatcher is built watches REMOTE progress events, and a RESTORE task that reports status 2
 * makes it call dispatch off the main thread. dispatch makes sure the websocket is up and then
 * hands each task with a remote task id to executeGetFileTaskLan. Both request methods first save
 * a new session id on the task and announce the start. If the send fails, they save the task as
 * failed, count the failure and announce the finish.
 */
package com.syteza.filemanager.mirror.sync

import android.os.Bundle
import android.os.Looper
import android.text.TextUtils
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
import app.taskdb.model.Task2
import com.syteza.filemanager.mirror.lan.httpserver.DeviceCache
import com.syteza.filemanager.mirror.model.RemoteModel
import com.syteza.filemanager.mirror.sync.procedure.RemoteTaskProgressManager
import com.syteza.filemanager.mirror.utils.FileUtils
import com.syteza.filemanager.mirror.utils.LogUploadUtil
import com.syteza.filemanager.mirror.utils.RuntimeEnvDataUtil
import com.syteza.filemanager.mirror.websocket.DalsaDex
import com.syteza.filemanager.mirror.websocket.DalsaDexAdapter
import dalsadex.WebSocketManager
import com.syteza.filemanager.utils.Devices
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.ThreadUtils
import com.syteza.filemanager.utils.TrackerEx
import java.util.UUID
import org.json.JSONObject

/**
 * 接收远程调度的同步任务，并且调度执行
 */
class RemoteTaskDispatcher {

    /**
     * Holds the lazily created shared dispatcher and the log tag.
     */
    companion object{

        /**
         * 获取单例
         */
        fun getInstance(): RemoteTaskDispatcher {
            // Double-checked locking: the first read skips the lock once an instance exists, and
            // the second read inside synchronized stops two racing threads from both building one;
            // the @Volatile field makes the new instance visible to other threads.
            return instance ?: synchronized(this) {
                instance ?: RemoteTaskDispatcher().also {
                    instance = it
                }
            }
        }

        const val TAG = "mirror RemoteTaskDispatcher"

        @Volatile
        private var instance: RemoteTaskDispatcher? = null

    }

    /**
     * Kept so that unregisterProcessListener can remove the same object that init registered.
     */
    var listener: ViewModelProgressListener ?= null

    init {
        // Every construction registers a fresh listener under the REMOTE holder name and keeps it
        // in listener; getInstance constructs only one per process.
        RemoteTaskProgressManager.registerProcessListener(MessageCenter.HolderType.REMOTE.name, ViewModelProgressListener().also { listener = it })
    }

    /**
     * 调度下载任务
     */
    @Synchronized
    fun dispatch() {
        // Runs one batch of queued downloads; @Synchronized makes overlapping calls from listener
        // callbacks wait, so the five-second wait and the loop never run twice at once.
        val context = ContextUtil.getContext()
        // A null result ends the call at once; an empty list goes on, so it can still start the
        // websocket and wait, and then loops zero times.
        val downloadTasks =  FileIndexDBManager.getInstance(context).getNextDownloadTasks() ?: return
        LogUtil.d(TAG, "||:: dispatch downloadtask")

        // The wait happens only when the socket is neither connected nor already initializing; if
        // initializing has already begun, the tasks start at once.
        if (!WebSocketManager.getInstance().isConnected() && !WebSocketManager.getInstance().isInitializing()) {
            LogUtil.w(TAG, "||:: websocket is not connected or initializing, wait 5 seconds to dispatch after connect")
            WebSocketManager.getInstance().init()
            try {
                // Blocks the calling thread for a fixed 5000 ms; afterwards the loop runs whatever
                // the connection state, and a send that still fails goes to the failure branch of
                // executeGetFileTaskLan.
                Thread.sleep(5 * 1000)
            } catch (e: InterruptedException) {
                e.printStackTrace()
                // An interrupt only cuts the wait short; the error is logged and the dispatch goes
                // on.
                AppLogger.e(TAG, "dispatch ${e.stackTraceToString()}")
            }
        }

        downloadTasks.forEach {

            val rmtTaskId = it.remoteTaskId
            // Tasks with no remote task id are skipped; return@forEach acts as a continue for this
            // task only.
            if (TextUtils.isEmpty(rmtTaskId)) {
                AppLogger.e(
                    TAG,
                    "||:: remoteFileInfo remoteTaskId is empty sth err."
                )
                return@forEach
            }

            // A positive currentSize marks a resumed transfer, e.g. 1048576 of 4194304 bytes
            // already stored is reported as "1048576" and "4194304" in the continue-transfer
            // event.
            if (it.currentSize > 0) {
                // 续传
                var fileSuffix = FileUtils.getFileExtension(it.fileName)
                val context = ContextUtil.getContext()
                // The file type for the event comes from the extension via the suffix config, so a
                // name with no extension gives whatever type that config maps an empty suffix to.
                val fileType = SuffixConfigHelper.getConfig(context).getFileType(fileSuffix)
                TrackerEx.fileContinueTransferEvent(
                    "0",
                    "LAN",
                    it.currentSize.toString(),
                    it.totalSize.toString(),
                    fileSuffix,
                    fileType.toString(),
                    it.remoteTaskId,
                    it.dlDevice,
                    RemoteModel.getDeviceInfo(it.did)?.reportDeviceType,
                    it.did
                )
            }

            // Every task that passes the check takes the LAN path; this loop never calls
            // executeGetFileTask.
            executeGetFileTaskLan(it)
        }
    }


    /**
     * 请求下载任务
     */
    fun executeGetFileTask(task: Task2 , cmd:String = "") {

        // Asks the source device over the websocket to send the file, and on a failed send
        // finishes the task as failed at once.
        val rmtTaskId = task.remoteTaskId
        val runtimeEnvData = RuntimeEnvDataUtil.getRuntimeEnvData()
        LogUtil.d(TAG, "||:: executeGetFileTask downloadtask start rmtTaskId:$rmtTaskId fileName:${task.fileName} fileId:${task.fileId} \n" +
                " battery no limit:${runtimeEnvData.isIgnoringBatteryOptimizations} tempWhiteList available:${runtimeEnvData.isAddTempIdleWhiteListServiceAvailable} push available:${runtimeEnvData.pushAvailable}", true)
        // A new UUID per request; it becomes the message id and the key for the sent-task and
        // sent-package maps, and it replaces any sid the task had before.
        val sid = UUID.randomUUID().toString()

        val dlDevice = Devices.getCurrentOpDevice()
        val context  = ContextUtil.getContext()
        val taskDao = FileIndexDBManager.getInstance(context).taskDao
        /* save to db */
        task.sid = sid
        task.updateTime = System.currentTimeMillis()
        // The new sid and updateTime are saved before any message is sent, so the stored row
        // already carries them when the request goes out.
        taskDao.updateEntity(task)  // update downloadtask、sid

        // 启动任务服务
        val transferTaskType = RemoteTaskProgressManager.transferTaskType(RemoteTaskUtil.TaskType.valueOf(task.taskType))
        // No task service is started when transferTaskType returns null for this task type.
        transferTaskType?.let {
            TaskRunningService.startTaskService(ContextUtil.getContext(), holderType = MessageCenter.HolderType.FILE, taskType = it)
        }

        // With the default empty cmd the request uses getFileV2; callers may pass another command
        // name.
        val command = if (TextUtils.isEmpty(cmd)) "getFileV2" else cmd
        //构建下载详情消息内容

        RemoteTaskProgressManager.notifyStart( task )

        // fileOffset is the stored currentSize, so a task with 0 bytes asks from the start and one
        // with 2048 bytes asks from byte 2048.
        val jsonObject = JSONObject().apply {
            put( "taskId" , rmtTaskId )
            put( "remoteLocalFileId" , task.fileId )
            put( "fileOffset" , task.currentSize )
            put( "downloadDeviceType" , dlDevice )
        }

        val content: DalsaDex.AbsContent = DalsaDex.BizContent( "superFile" , command , jsonObject )
        // Addresses the message to the task's source device id.
        val source: DalsaDex.Source = DalsaDex.Source( task.did , "" )

        val linkPkg: DalsaDex = DalsaDex( sid , 2 , content , null , source )
        LogUtil.d( TAG , "executeGetFileTask sentMsg $linkPkg" , true )
        val sendMsg = DalsaDexAdapter.getInstance( ).sendMsg( linkPkg )

        // On success the task and the package are both recorded under sid, and then a timeout
        // check for the download reply is armed for that sid.
        if( sendMsg ) {
            DalsaDexAdapter.getInstance().addSentSidTaskPair( sid , task )
            DalsaDexAdapter.getInstance().addSentSidLinkPkgPair( sid , linkPkg )

            //消息发送成功，处理timeout task
            TaskSyncAdapter.checkGetDownloadBriefMsgTimeout(sid)

        } else {
            // Failure branch: the runtime flags go into the event as "T" or "F", one per flag.
            TrackerEx.startDownloadRuntimeEnvEvent(
                if( runtimeEnvData.isAddTempIdleWhiteListServiceAvailable ) "T" else "F" ,
                if( runtimeEnvData.isIgnoringBatteryOptimizations ) "T" else "F" ,
                if( runtimeEnvData.notificationEnable ) "T" else "F" ,
                rmtTaskId , if( runtimeEnvData.networkAvailable ) "T" else "F" ,
                if( runtimeEnvData.pushAvailable ) "T" else "F" )

            val deviceInfo = RemoteModel.getDeviceInfo(task.did)
            var fileSuffix = FileUtils.getFileExtension(task.fileName)
            val context = ContextUtil.getContext()
            val fileType = SuffixConfigHelper.getConfig(context).getFileType(fileSuffix)
            TrackerEx.fileTransferEvent(
                "eDownload",
                "send init download msg failed",
                "send init download msg failed",
                "F",
                "",
                task.totalSize.toString(),
                fileSuffix,
                fileType.toString(),
                task.remoteTaskId,
                task.dlDevice,
                deviceInfo?.reportDeviceType,
                task.did,
                null,
                "public" )

            val errMsg = "download task failed : executeGetFileTask send init download msg failed " +
                    "rmtTaskId:${task.remoteTaskId} fileName:${task.fileName} fileId:${task.fileId} " +
                    " battery no limit:${runtimeEnvData.isIgnoringBatteryOptimizations} tempWhiteList available:${runtimeEnvData.isAddTempIdleWhiteListServiceAvailable} " +
                    "NetworkAvailable:${runtimeEnvData.networkAvailable} push available:${runtimeEnvData.pushAvailable}"
            LogUtil.d(TAG, "||:: $errMsg", true)

            // Sends the logs at once so that the failure message just logged goes with them.
            LogUploadUtil.uploadLogNow()

            val dbContext = ContextUtil.getContext()
            val taskDao = FileIndexDBManager.getInstance(dbContext).taskDao
            /* save to db */
            task.status = 2
            task.result = 1
            task.errMsg = ContextUtil.getContext().getString(R.string.error_init_download_msg_send_failure)
            task.endTime = System.currentTimeMillis()
            taskDao.updateEntity(task)

            // Adds one to the shared count of failed downloads before listeners are told the task
            // ended.
            MirrorTaskCount.incrementDownloadFail()
            //共享进度数据
            RemoteTaskProgressManager.notifyTaskFinish(task)
        }
    }

    /**
     * 请求下载任务
     */
    fun executeGetFileTaskLan(task: Task2) {

        // Starts a task over the LAN: it goes straight to the LAN transfer when the source device
        // is already cached, and otherwise sends a checkSameLan probe first.
        val rmtTaskId = task.remoteTaskId
        val runtimeEnvData = RuntimeEnvDataUtil.getRuntimeEnvData()
        LogUtil.d(TAG, "||:: executeGetFileTaskLan downloadtask start rmtTaskId:$rmtTaskId fileName:${task.fileName} fileId:${task.fileId} \n" +
                " battery no limit:${runtimeEnvData.isIgnoringBatteryOptimizations} tempWhiteList available:${runtimeEnvData.isAddTempIdleWhiteListServiceAvailable} push available:${runtimeEnvData.pushAvailable}", true)
        val sid = UUID.randomUUID().toString()

        val context  = ContextUtil.getContext()
        val taskDao = FileIndexDBManager.getInstance(context).taskDao
        /* save to db */
        task.sid = sid
        task.updateTime = System.currentTimeMillis()
        // As in executeGetFileTask, the new sid is saved before the cache check, so it is stored
        // even when no message is sent.
        taskDao.updateEntity(task)  // update downloadtask、sid

        // 启动任务服务
        val transferTaskType = RemoteTaskProgressManager.transferTaskType(RemoteTaskUtil.TaskType.valueOf(task.taskType))
        transferTaskType?.let {
            TaskRunningService.startTaskService(ContextUtil.getContext(), holderType = MessageCenter.HolderType.FILE, taskType = it)
        }

        RemoteTaskProgressManager.notifyStart( task )
        // A cache entry for the task's device skips the probe; the transfer starts by remote task
        // id, and the sid is never put into the sent maps.
        var server = DeviceCache.getEntry(task.did)
        if(server != null) {
            TaskSyncAdapter.execDownloadTaskLan( task.remoteTaskId )
            return
        }

        //构建同局域网检查消息内容
        val jsonObject = JSONObject().apply {
            // The probe carries only the file id, with no offset, unlike the getFileV2 request.
            put( "remoteLocalFileId" , task.fileId )
        }

        val content: DalsaDex.AbsContent = DalsaDex.BizContent( "superFile" , "checkSameLan" , jsonObject )
        val source: DalsaDex.Source = DalsaDex.Source( task.did , "" )

        val linkPkg: DalsaDex = DalsaDex( sid , 2 , content , null , source )
        val sendMsg = DalsaDexAdapter.getInstance( ).sendMsg( linkPkg )
        LogUtil.d( TAG , "executeGetFileTaskLan sentMsg" , true )

        // On success the sid is recorded with the task and the package, and a timeout for the
        // checkSameLan reply is armed.
        if( sendMsg ) {
            //消息发送成功，处理timeout task
            DalsaDexAdapter.getInstance().addSentSidTaskPair( sid , task )
            DalsaDexAdapter.getInstance().addSentSidLinkPkgPair( sid , linkPkg )
            TaskSyncAdapter.checkSameLanMsgTimeout(sid)
        } else {
            // Failure handling matches executeGetFileTask except for the message texts and the
            // "LAN" channel value.
            TrackerEx.startDownloadRuntimeEnvEvent(
                if( runtimeEnvData.isAddTempIdleWhiteListServiceAvailable ) "T" else "F" ,
                if( runtimeEnvData.isIgnoringBatteryOptimizations ) "T" else "F" ,
                if( runtimeEnvData.notificationEnable ) "T" else "F" ,
                rmtTaskId , if( runtimeEnvData.networkAvailable ) "T" else "F" ,
                if( runtimeEnvData.pushAvailable ) "T" else "F" )

            val deviceInfo = RemoteModel.getDeviceInfo(task.did)
            var fileSuffix = FileUtils.getFileExtension(task.fileName)
            val context = ContextUtil.getContext()
            val fileType = SuffixConfigHelper.getConfig(context).getFileType(fileSuffix)
            TrackerEx.fileTransferEvent(
                "eDownload",
                "send init download checkSameLan msg failed",
                "send init download checkSameLan msg failed",
                "F",
                "",
                task.totalSize.toString(),
                fileSuffix,
                fileType.toString(),
                task.remoteTaskId,
                task.dlDevice,
                deviceInfo?.reportDeviceType,
                task.did,
                null,
                "LAN" )

            val errMsg = "download task failed : executeGetFileTaskLan send init download checkSameLan msg failed " +
                    "rmtTaskId:${task.remoteTaskId} fileName:${task.fileName} fileId:${task.fileId} " +
                    " battery no limit:${runtimeEnvData.isIgnoringBatteryOptimizations} tempWhiteList available:${runtimeEnvData.isAddTempIdleWhiteListServiceAvailable} " +
                    "NetworkAvailable:${runtimeEnvData.networkAvailable} push available:${runtimeEnvData.pushAvailable}"
            LogUtil.d(TAG, "||:: $errMsg", true)

            LogUploadUtil.uploadLogNow()

            val dbContext = ContextUtil.getContext()
            val taskDao = FileIndexDBManager.getInstance(dbContext).taskDao
            /* save to db */
            task.status = 2
            task.result = 1
            task.errMsg = ContextUtil.getContext().getString(R.string.error_init_download_msg_send_failure)
            task.endTime = System.currentTimeMillis()
            taskDao.updateEntity(task)

            MirrorTaskCount.incrementDownloadFail()
            //共享进度数据
            RemoteTaskProgressManager.notifyTaskFinish(task)
        }
    }

    /**
     * 进度共享
     */
    inner class ViewModelProgressListener : ProcessListener {

        /**
         * Only logs; the REMOTE branch is empty, so a start event changes nothing.
         */
        override fun onStart(bundle: Bundle?) {
            LogUtil.d(TAG, "onStart bundle$bundle")
            bundle?:return
            when (bundle.getInt("key_task_holder_type")) {
                MessageCenter.HolderType.REMOTE.Index() -> {
                }
            }
        }

        /**
         * 进度改变
         */
        override fun onProcess(process: Int, bundle: Bundle?) {
            bundle ?: return
            when (bundle.getInt("key_task_holder_type")) {
                MessageCenter.HolderType.REMOTE.Index() -> {
                    // Reads the task type and remote status that the progress bundle carries for
                    // REMOTE holders.
                    val taskType = bundle.getInt("key_task_task_type")
                    val remoteTaskStatus = bundle.getInt("key_remote_task_status")
                    // Only a RESTORE task whose remote status is 2 starts a new dispatch; every
                    // other progress update is ignored.
                    if (taskType == TaskHolder.TaskType.RESTORE.ordinal && remoteTaskStatus == 2) {
                        LogUtil.d(TAG, "onProcess process$process bundle$bundle")
                        // dispatch can sleep five seconds and reads the database, so a call on the
                        // main thread is moved to a background thread.
                        if( Thread.currentThread() != Looper.getMainLooper().thread ){
                            dispatch()
                        } else {
                            ThreadUtils.runOnBackground( kotlinx.coroutines.Runnable {
                                dispatch()
                            } )
                        }
                    }
                }
            }
        }

        /**
         * Sub-progress, finish and task events are only logged.
         */
        override fun onSubProcess(childProcess: Int, parentProcess: Int, bundle: Bundle?) {
            LogUtil.d(TAG, "onSubProcess childProcess$childProcess ParentProcess$parentProcess bundle${bundle?.toString()}")
        }

        override fun onFinish(bundle: Bundle?) {
            LogUtil.d(TAG, "onFinish ${bundle?:""}")
        }

        override fun onTaskEvent(info: TaskInfo?) {
            LogUtil.d(TAG, "onTaskEvent ${info?.taskType} ${info?.taskId} ${info?.status}")
        }

    }

    /**
     * 注销监听
     */
    fun unregisterProcessListener(){

        // listener is not set to null afterwards, so a second call passes the same object to
        // unregister again.
        listener?.let {
            LogUtil.d(TAG, "$listener  unregisterProcessListener" )
            RemoteTaskProgressManager.unRegisterProcessListener(MessageCenter.HolderType.REMOTE.name, it)
        }
    }
}
