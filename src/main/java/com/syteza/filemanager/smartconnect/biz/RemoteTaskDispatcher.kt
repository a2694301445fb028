/*
 * Turns remote restore progress into file downloads. Constructing the dispatcher registers a
 * progress listener, and getOrCreate keeps one shared instance. When that listener sees a
 * REMOTE-holder RESTORE update with status 2, it runs dispatchDownloadTasks, which reads the next
 * pending Task2 rows from the file index database and passes each one that has a remote task id to
 * executeDownloadTask. That method stamps a fresh sid on the task, saves it and starts progress
 * reporting. It then either sends a JSON request to a PC device and starts a timeout keyed by the
 * sid, or resolves a content Uri and starts a direct download. Each failure path ends in
 * markDownloadFailed.
 */
package com.syteza.filemanager.smartconnect.biz

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.text.TextUtils

import com.google.gson.Gson
import com.lenovo.leos.cloud.lcp.common.MirrorTaskCount
import com.lenovo.leos.cloud.lcp.common.ProcessListener
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.lenovo.leos.cloud.lcp.dao.vo.TaskInfo
import com.lenovo.leos.cloud.lcp.msgcenter.inter.MessageCenter
import com.lenovo.leos.cloud.lcp.safeBox.utils.Base64Util
import com.lenovo.leos.cloud.lcp.taskcenter.inter.TaskHolder
import com.lenovo.leos.cloud.lcp.ui.TaskRunningService
import com.syteza.filemanager.R
import com.syteza.filemanager.mirror.configure.SuffixConfigHelper
import com.syteza.filemanager.mirror.data.FileIndexDBManager
import com.syteza.filemanager.mirror.model.RemoteModel
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil
import com.syteza.filemanager.mirror.utils.FileUtils
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.ThreadUtils

import app.taskdb.model.Task2
import app.account.TaskDao

import progress.RemoteTaskProgressManager
import remote.files.ScUtils
import remotedevice.RemoteShareManager

import java.util.UUID

class RemoteTaskDispatcher {
    /**
     * Kept as a field so that the object registered in init is the same one the progress manager
     * calls back.
     */
    private val listener = RemoteProcessListener()

    companion object {
        private val TAG = "ScRemoteTaskDispatcher"

        // Set lazily by getOrCreate. @Volatile lets the unlocked first read in getOrCreate see an
        // instance published by another thread.
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: RemoteTaskDispatcher? = null

        // Uses double-checked locking. Once instance is set, the fast path skips the lock. Inside
        // the lock the field is read again, so two threads that both pass the first null check
        // still create only one dispatcher, and so register only one listener.
        fun getOrCreate(): RemoteTaskDispatcher {
            var curInstance: RemoteTaskDispatcher? = instance
            if (curInstance == null) {
                synchronized(this) {
                    curInstance = instance
                    if (curInstance == null) {
                        curInstance = RemoteTaskDispatcher()
                        instance = curInstance
                    }
                }
            }
            return curInstance!!
        }
    }

    /**
     * Each construction adds a listener under the REMOTE holder name, so going through getOrCreate
     * keeps this to a single registration.
     */
    init {
        RemoteTaskProgressManager
            .addListener(MessageCenter.HolderType.REMOTE.name, listener)
    }

    inner class RemoteProcessListener : ProcessListener {

        override fun onStart(bundle: Bundle?) {
            LogUtil.d(TAG, "onStart bundle${bundle.toString()}")
            bundle?.let {
                when (bundle.getInt("key_task_holder_type")) {
                    MessageCenter.HolderType.REMOTE.Index() -> {

                    }
                    else -> {

                    }
                }
            }
        }

        /**
         * Acts only when the bundle names the REMOTE holder, the RESTORE task type and remote
         * status 2. A null bundle or any other combination returns without dispatching. For
         * example, a RESTORE update with status 1 is dropped, and the same update with status 2
         * starts a dispatch pass.
         */
        override fun onProcess(process: Int, bundle: Bundle?) {
            bundle?.let {
                if (bundle.getInt("key_task_holder_type") != MessageCenter.HolderType.REMOTE.Index()) {
                    return
                }
                val type = bundle.getInt("key_task_task_type")
                val status = bundle.getInt("key_remote_task_status")
                if (type != TaskHolder.TaskType.RESTORE.ordinal || status != 2) {
                    return
                }
                LogUtil.d(TAG, "onProcess process$process bundle$bundle")
                // Off the main thread the tasks are dispatched directly, otherwise they are handed off
                if (Thread.currentThread() !== Looper.getMainLooper().getThread()) {
                    dispatchDownloadTasks()
                } else {
                    // dispatchDownloadTasks reads the database and sends messages, so a callback
                    // that arrives on the main thread hands the work to ThreadUtils' background
                    // runner.
                    ThreadUtils.runOnBackground { dispatchDownloadTasks() }
                }
            }
        }

        override fun onFinish(bundle: Bundle?) {
            LogUtil.d(TAG, "onFinish ${bundle ?: ""}")
        }

        override fun onSubProcess(childProcess: Int, parentProcess: Int, bundle: Bundle?) {
            LogUtil.d(
                TAG, "onSubProcess childProcess" + childProcess + " ParentProcess" + parentProcess
                        + " bundle" + bundle?.toString()
            )

        }

        override fun onTaskEvent(info: TaskInfo?) {
            LogUtil.d(TAG, "onTaskEvent ${info?.taskType} ${info?.taskId} ${info?.status}")
        }
    }

    @Synchronized
    fun dispatchDownloadTasks() {
        val context: Context = ContextUtil.getContext()
        val downloadTasks = FileIndexDBManager.getInstance(context).getNextDownloadTasks() ?: return
        val tag = "||:: dispatch downloadtask" + " " + downloadTasks.size
        LogUtil.d(TAG, tag)
        for (remoteFileInfo in downloadTasks) {
            if (TextUtils.isEmpty(remoteFileInfo.remoteTaskId)) {
                AppLogger.error(TAG, "||:: remoteFileInfo remoteTaskId is empty sth err.")
                continue
            }
            if (remoteFileInfo.currentSize > 0) {
                val suffix = FileUtils.getFileExtensionFromPath(remoteFileInfo.fileName)
                SuffixConfigHelper.getConfig(ContextUtil.getContext())
                    .getFileType(suffix)

                RemoteModel.getDeviceInfo(remoteFileInfo.did)
            }
            executeDownloadTask(remoteFileInfo)
        }
    }

    /**
     * The order of steps matters here. The new sid is written to the task and saved before any
     * message is sent, so the stored row already carries the sid that the PC path later registers
     * with SCDalsaDexAdapter and the mount timeout.
     */
    fun executeDownloadTask(task: Task2) {
        LogUtil.d(
            TAG, "||:: executeGetFileTaskSCLan downloadtask start rmtTaskId:"
                    + task.remoteTaskId
                    + " fileName:" + task.fileName
                    + " fileId:" + task.fileId
                    + " filepath:" + task.filePath + "\n",
            true
        )
        // A new random UUID is made for each attempt. In the PC path it keys the pending task, its
        // package and its timeout.
        val sendSid = UUID.randomUUID().toString()
        val dao: TaskDao =
            FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao
        task.sid = sendSid
        task.updateTime = System.currentTimeMillis()
        dao.updateEntity(task)

        val manager = RemoteTaskProgressManager
        // task.taskType must match a RemoteTaskUtil.TaskType constant name, or valueOf throws.
        // When transferTaskType gives null, no task service is started, but sendStart still runs.
        val mainType = manager.transferTaskType(
            RemoteTaskUtil.TaskType.valueOf(task.taskType)
        )
        mainType?.let {
            TaskRunningService.startTaskService(
                ContextUtil.getContext(),
                MessageCenter.HolderType.FILE,
                it
            )
        }
        manager.sendStart(task)
        val info =
            RemoteModel.getDeviceInfo(task.did)
        LogUtil.d(TAG, "removeDevice info:" + info + ", \ntask.did:" + task.did + " task.taskId:" + task.remoteTaskId)
        // If there is no device record, the task fails with the same send-failure message as a
        // failed PC send.
        if (info != null) {
            if (info.isPc()) {
                // The PC request carries the sid and a one-element list holding the Base64 of the
                // file path's UTF-8 bytes. filePath must be non-null, or the !! throws before
                // anything is sent.
                val shp = ShareHupPackage(
                    "1.0.1", "5002", sendSid,
                    arrayListOf(
                        Base64Util.encode(
                            task.filePath!!.toByteArray()
                        )
                    ), null, null, null
                )
                val json = Gson().toJson(shp)
                val sentMsg = RemoteShareManager.getInstance(ContextUtil.getContext())
                    .sendMsg(168, info.deRegId, json, sendSid)
                LogUtil.d(
                    TAG,
                    "executeGetFileScTaskLan sentMsg $sentMsg",
                    true
                )
                // The send counts as a success only if the result is not -1 and the device is
                // reachable. Only then are the task and package stored under the sid and the mount
                // timeout started. Otherwise the task is failed right away.
                if (sentMsg != -1L && ScUtils.isDeviceReachable(info)) {
                    SCDalsaDexAdapter.getInstance().addSentSidTask(sendSid, task)
                    SCDalsaDexAdapter.getInstance().addSentSidShareHupPackage(sendSid, shp)
                    ScTaskSyncAdapter.startMountFileTimeout(sendSid)
                } else {
                    val errMsg = ContextUtil.getContext().getString(R.string.download_msg_send_failure)
                    markDownloadFailed(task, errMsg)
                }
            } else {
                // Devices other than PCs are read through a content Uri built from the device info
                // and fileId. A null Uri fails the task with the offline message.
                val attachmentUri =
                    ScUtils.pathToShareHupUri(info, task.fileId)
                if (attachmentUri != null) {
                    val resolver = ContextUtil.getContext().getContentResolver()
                    // The available() value is only logged; the stream opened here is closed once it is read.
                    LogUtil.d(
                        TAG, "executeGetFileScTaskLan Uri inputStream size :" +
                                resolver.openInputStream(attachmentUri)?.use { it.available() }
                    )
                    ScTaskSyncAdapter
                        .startDownload(task.remoteTaskId, attachmentUri)
                } else {
                    val errorMsg = ContextUtil.getContext()
                        .getString(R.string.remote_file_offline)
                    markDownloadFailed(task, errorMsg)
                }
            }
        } else {
            val errMsg = ContextUtil.getContext().getString(R.string.download_msg_send_failure)
            markDownloadFailed(task, errMsg)
        }
    }

    /**
     * Saves the final fields (status 2, result 1, error text, end time) before incrementing the
     * download-failure counter and sending the finish event, so the row is already stored when the
     * finish goes out.
     */
    fun markDownloadFailed(task: Task2, errMsg: String) {
        val dao: TaskDao = FileIndexDBManager.getInstance(
            ContextUtil.getContext()
        ).taskDao
        task.status = 2
        task.result = 1
        task.errMsg = errMsg
        task.endTime = System.currentTimeMillis()
        dao.updateEntity(task)

        MirrorTaskCount.incrementDownloadFail()

        RemoteTaskProgressManager.sendFinish(task)
    }
}
