package com.syteza.filemanager.mirror.sync

import android.content.Context
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.mirror.AsyncTaskScheduler
import com.syteza.filemanager.mirror.PushServiceHelper
import com.syteza.filemanager.mirror.R
import com.syteza.filemanager.mirror.data.FileIndexDBManager
import com.syteza.filemanager.mirror.data.entities.Task
import com.syteza.filemanager.mirror.data.entities.TaskInfo
import com.syteza.filemanager.mirror.utils.RemoteBool
import com.syteza.filemanager.mirror.utils.WakeLockManager
import com.syteza.filemanager.mirror.websocket.DalsaDex
import com.syteza.filemanager.mirror.websocket.DalsaDexAdapter
import com.syteza.filemanager.utils.Logger
import com.syteza.filemanager.utils.ThreadUtil
import java.util.UUID
import org.json.JSONObject

object TaskSyncAdapter {
    private const val TAG = "mirror TaskSyncAdapter"

    //任务延时调度器
    private lateinit var mTaskScheduler: AsyncTaskScheduler

    //收到url后的更新超时
    private const val GET_DOWNLOAD_URL_TIMEOUT = 2 * 60 * 1000L

    //record。todo 待清理
    private lateinit var mLastTimeGetDownloadUrl: HashMap<String, Long>

    fun execDownloadTask(
        context: Context,
        remoteTaskId: String,
        downloadUrl: String,
        partNum: Int,
        partSize: Long,
        offsetInTotal: Long,
        sid: String,//本次请求下载数据块的sid
        did: String,
        dlDevice: String?
    ) {
        ThreadUtil.runOnNewThread {
            // The whole download path runs on a new thread while holding a wake lock.
            WakeLockManager.acquireWakeLockAndCheck()

            val task = FileIndexDBManager.getInstance(ContextUtil.getContext())
                .getByRemoteTaskId(remoteTaskId)
            LogUtil.w(
                TAG,
                "||:: execDownloadTask prepare to download the ${partNum}'s part." +
                        "current taskStatus:${task?.status} taskResult:${task?.result}" +
                        "remoteTaskId:${remoteTaskId}"
            )//todo 可能overwrite相关 导致不存在 pc端先回复taskId 兼容 导致没找到
            if (task == null) {
                //cancel错误提示
                val errMsg = if (DalsaDexAdapter.getInstance().checkTaskCancelled(remoteTaskId)) {
                    RemoteBool.codeToMsg(3007)
                } else {
                    Logger.e(
                        TAG,
                        "||:: execDownloadTask inited task not found. sth. error, try find out. remoteTaskId:${remoteTaskId}"
                    )
                    context.getString(R.string.error_download_task_unexist)
                }

                DalsaDexAdapter.getInstance().sendMsg(
                    DalsaDex(
                        UUID.randomUUID().toString(),
                        2.toByte(),
                        DalsaDex.BizContent(
                            "superFile",
                            "getFileRet", JSONObject().apply {
                                put("taskId", remoteTaskId)
                                put("result", false)
                                put("errorCode",  "")
                                put("errorMsg", errMsg)
                            }
                        ),
                        to = DalsaDex.Source(
                            did,
                            ""
                        )
                    )
                )
                // Replies are always sent as type 2 getFileRet packages addressed to the
                // requesting did.
                return@runOnNewThread
            }

            //已经完成的 就不应该处理获取url了
            if (task.status == 2 && task.result == 1) {
                DalsaDexAdapter.getInstance().sendMsg(
                    DalsaDex(
                        UUID.randomUUID().toString(),
                        2.toByte(),
                        DalsaDex.BizContent(
                            "superFile",
                            "getFileRet",
                            JSONObject().apply {
                                put("taskId", task.remoteTaskId)
                                put("result", false)
                                put("errorCode", "")
                                put("errorMsg", task.errMsg)
                            }
                        ),
                        to = DalsaDex.Source(
                            task.did,
                            ""
                        )
                    )
                )
                return@runOnNewThread
            }

            val taskInfo = FileIndexDBManager.getInstance(context)
                .getTaskInfosByRemoteTaskIdAndIndex(remoteTaskId, partNum)
            if (taskInfo == null) {
                LogUtil.w(
                    TAG,
                    "||:: execDownloadTask the ${partNum}'s part taskInfo not found." +
                            " remoteTaskId:${remoteTaskId} partNum:${partNum}"
                )
                //已经完成的 就不应该处理获取url了
                if (task.status == 2 && task.result == 1) {
                    DalsaDexAdapter.getInstance().sendMsg(
                        DalsaDex(
                            UUID.randomUUID().toString(),
                            2.toByte(),
                            DalsaDex.BizContent(
                                "superFile",
                                "getFileRet",
                                JSONObject().apply {
                                    put("taskId", task.remoteTaskId)
                                    put("result", false)
                                    put("errorCode", "")
                                    put("errorMsg", task.errMsg)
                                }
                            ),
                            to = DalsaDex.Source(
                                task.did,
                                ""
                            )
                        )
                    )
                    return@runOnNewThread
                }

                // A missing part on a task that is not finished gets no reply to the peer; it is
                // only logged.
                Logger.e(
                    TAG,
                    "||:: need track cause. execDownloadTask the ${partNum}'s part taskInfo not found." +
                            "but taskStatus:${task.status} taskResult:${task.result}" +
                            "remoteTaskId:${remoteTaskId}"
                )
                return@runOnNewThread
            }

            //1.发送响应
            DalsaDexAdapter.getInstance().ackOk(sid)//todo 视情况延迟
            LogUtil.i(TAG, "sendMsg ok---sid:$sid taskId:$remoteTaskId partNum:$partNum", true)

            // The last part needs no further URL, so its timeout record is dropped. Any other part
            // re-arms timeout job 1003 for this remoteTaskId, with the timestamp refreshed on each
            // URL.
            if (partNum == task.totalPartCount) {
                LogUtil.d(TAG, "||:: execDownloadTask got last part:$partNum, total:${task.totalPartCount}", true)
                mLastTimeGetDownloadUrl.remove(remoteTaskId)
            } else {
                // 1003: get-url timeout task
                mLastTimeGetDownloadUrl[remoteTaskId] = System.currentTimeMillis()
                mTaskScheduler.scheduleTask(
                    1003,
                    remoteTaskId,
                    GET_DOWNLOAD_URL_TIMEOUT
                )
            }

            //2.开始下载，更新任务下的一个分段下载状态
            val taskInfoDao = FileIndexDBManager.getInstance(context).taskInfoDao
            // The part row stores the URL, size, sid, did and offset before realDownload runs, so
            // the download reads its parameters from this updated row.
            taskInfo.url = downloadUrl
            taskInfo.pieceSize = partSize
            taskInfo.sid = sid
            taskInfo.did = did
            taskInfo.dlDevice = dlDevice
            taskInfo.start = offsetInTotal
            taskInfoDao.update(taskInfo)

            //3.添加屏幕状态白名单
            PushServiceHelper.tryAddTempIdleWhiteList()

            //4.开始下载
            realDownload(taskInfo, false, task.invisibleTask)
        }
    }

    /**
     * 选择文件并opt close后 计算下载任务
     */
    fun prepareDownloadTask(
        context: Context,
        sid: String,//起始请求sid
        size: Long,
        totalPartCount: Int
    ) {
        ThreadUtil.runOnNewThread {
            //todo 可以删除旧记录 总之本质就是resume
            val task: Task? = FileIndexDBManager.getInstance(ContextUtil.getContext()).getBySid(sid)
            if (task == null) {
                Logger.e(
                    TAG,
                    "||:: prepareDownloadTask inited task not found. sth. error, try find out"
                )
                return@runOnNewThread
            }

            // 1003: get-url timeout task
            mLastTimeGetDownloadUrl[task.remoteTaskId] = System.currentTimeMillis()
            mTaskScheduler.scheduleTask(1003, task.remoteTaskId, GET_DOWNLOAD_URL_TIMEOUT)

            var ttPartCount = totalPartCount
            var ttSize = size
            val taskInfos =
                FileIndexDBManager.getInstance(context).getTaskInfosByRemoteTaskId(task.remoteTaskId)
            if (!taskInfos.isNullOrEmpty()) {
                // With old parts present, one extra part is added: part 1 stands for the bytes
                // already held, then the new parts follow. For example, 4 new parts plus old data
                // gives ttPartCount 5, with parts 2..5 being the new ones.
                ttPartCount += 1//+1 最后一次即时获取
                // The total size grows by the bytes already downloaded, so 10 MB new plus 3 MB
                // held gives totalSize 13 MB.
                ttSize += task.currentSize

                // Old part rows are deleted before the new set is inserted, so indexes
                // 1..ttPartCount never clash with stale rows for the same remoteTaskId.
                FileIndexDBManager.getInstance(ContextUtil.getContext())
                    .removeTaskInfoByRemoteTaskId(task.remoteTaskId)
                LogUtil.w(
                    TAG,
                    "prepareDownloadTask remove old taskInfos. remoteTaskId:${task.remoteTaskId} " +
                            "taskInfos?. old partCount:${taskInfos.size} new partCount${ttPartCount}" +
                            " new totalSize $ttSize"
                )
            }

            //1.均要更新task
            val taskDao = FileIndexDBManager.getInstance(context).taskDao
            task.updateTime = System.currentTimeMillis()
            task.totalSize = ttSize
            task.totalPartCount = ttPartCount
            // Status 0 is written on every prepare, both for a fresh task and for a resumed one.
            task.status = 0
            taskDao.update(task)

            //2.添加或更新taskInfos
            val arr = ArrayList<TaskInfo>()
            if (taskInfos.isNullOrEmpty()) {
                LogUtil.w(TAG, "||:: prepareDownloadTask inited taskInfos")
                // This range reads task.totalPartCount after it was set to ttPartCount, so it
                // covers exactly the part count saved on the task. When the count is 0 the range
                // is empty, and nothing is inserted.
                for (i in 1..task.totalPartCount) {
                    arr.add(
                        TaskInfo.fillAndGetDownloadTaskInfo(task).apply {
                            index = i
                            tag = generateRequestTag("$fileName-${remoteLocalFileId}-${remoteTaskId}", index)
                            timestamp = System.currentTimeMillis()
                        }
                    )
                }
            } else {
                LogUtil.w(TAG, "||:: prepareDownloadTask init to be continued taskInfos")
                //这种情况只补0是远远不足的
                arr.add(
                    TaskInfo.fillAndGetDownloadTaskInfo(task).apply {
                        index = 1
                        tag = generateRequestTag("$fileName-${remoteLocalFileId}-${remoteTaskId}", index)
                        timestamp = System.currentTimeMillis()
                        pieceSize = task.currentSize
                        currentSize = task.currentSize
                        writeSize = task.currentSize
                        fraction = 1f
                        timestamp = System.currentTimeMillis()
                        modifyTime = timestamp
                    }
                )
                // Only the parts after the first one are fresh, since index 1 is the part that is
                // already written.
                for (i in 2..ttPartCount) {
                    arr.add(
                        TaskInfo.fillAndGetDownloadTaskInfo(task).apply {
                            index = i
                            tag = generateRequestTag("$fileName-${remoteLocalFileId}-${remoteTaskId}", index)
                            timestamp = System.currentTimeMillis()
                        }
                    )
                }
            }
            if (arr.isNotEmpty()) {
                FileIndexDBManager.getInstance(context).taskInfoDao.insert(arr)
            }
        }
    }

}
