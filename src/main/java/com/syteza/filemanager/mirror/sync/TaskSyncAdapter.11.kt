package com.syteza.filemanager.mirror.sync

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.mirror.PushServiceHelper
import com.syteza.filemanager.mirror.R
import com.syteza.filemanager.mirror.data.FileIndexDBManager
import com.syteza.filemanager.mirror.data.entities.Task
import com.syteza.filemanager.mirror.model.LanServerEntry
import com.syteza.filemanager.mirror.utils.RemoteBool
import com.syteza.filemanager.mirror.utils.WakeLockManager
import com.syteza.filemanager.mirror.websocket.DalsaDexAdapter
import com.syteza.filemanager.utils.Logger
import com.syteza.filemanager.utils.ThreadUtil

object TaskSyncAdapter {
    private const val TAG = "mirror TaskSyncAdapter"

    /**
     * 端侧从fileDB里获取该条task信息，在新线程中开始局域网下载
     */
    fun execDownloadTaskLan(remoteTaskId: String, lanServerEntry: LanServerEntry? = null) {
        // The lookup and download run on a new thread, so this method returns at once and reports
        // no result to its caller.
        ThreadUtil.runOnNewThread {
            // The wake lock is taken before the database lookup. Neither early return below
            // releases it here.
            WakeLockManager.acquireWakeLockAndCheck()
            val context = ContextUtil.getContext()
            val task: Task? = FileIndexDBManager.getInstance(context).getByRemoteTaskId(remoteTaskId)
            LogUtil.w(
                TAG,
                "||:: LAN execDownloadTaskLan to download task:${task?.remoteTaskId} start:${task?.currentSize}.current taskStatus:${task?.status} taskResult:${task?.result}remoteTaskId:$remoteTaskId"
            )
            // A missing row ends the thread with only a log entry. The message is 3007 when the
            // link adapter reports the task cancelled, otherwise the not-found string resource, so
            // a cancel reads differently from a lost row.
            if (task == null) {
                val errMsg: String?
                if (DalsaDexAdapter.getInstance().checkTaskCancelled(remoteTaskId)) {
                    // 3007: task was cancelled by the user
                    errMsg = RemoteBool.codeToMsg(3007)
                } else {
                    Logger.e(
                        TAG,
                        "||:: LAN execDownloadTaskLan inited task not found. sth. error, try find out. remoteTaskId:$remoteTaskId"
                    )
                    errMsg = ContextUtil.getContext().getString(R.string.error_download_task_unexist)
                }
                LogUtil.w(
                    TAG,
                    "||:: LAN execDownloadTaskLan inited task not found. $errMsg. remoteTaskId:$remoteTaskId"
                )
                return@runOnNewThread
            }

            // Returns before any download when status is 2 with result 1; any other status/result
            // pair goes on to the download below.
            if (task.status == 2 && task.result == 1) {
                Logger.e(
                    TAG,
                    "||:: LAN execDownloadTaskLan task status here shouldn't be finished or failed, try find out!!. remoteTaskId:$remoteTaskId"
                )
                return@runOnNewThread
            }

            // The temporary idle whitelist is requested only once a task is known to need
            // downloading, just before the transfer starts.
            PushServiceHelper.tryAddTempIdleWhiteList()
            realDownloadLan(task, lanServerEntry)
        }
    }
}
