package com.syteza.filemanager.mirror.sync

import android.text.TextUtils
import com.lenovo.leos.cloud.lcp.common.MirrorTaskCount
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.mirror.R
import com.syteza.filemanager.mirror.configure.SuffixConfigHelper
import com.syteza.filemanager.mirror.data.FileIndexDBManager
import com.syteza.filemanager.mirror.data.entities.Task
import com.syteza.filemanager.mirror.model.DeviceInfo
import com.syteza.filemanager.mirror.model.RemoteModel
import com.syteza.filemanager.mirror.sync.procedure.RemoteTaskProgressManager
import com.syteza.filemanager.mirror.utils.FileUtils
import com.syteza.filemanager.mirror.utils.RemoteBool
import com.syteza.filemanager.utils.Devices
import com.syteza.filemanager.utils.ReportHelper
import com.syteza.filemanager.utils.SettingUtils
import com.syteza.filemanager.utils.ThreadUtil
import com.syteza.filemanager.utils.Tracker
import com.syteza.filemanager.utils.TrackerEx
import com.syteza.filemanager.utils.net.Networks
import java.util.UUID
import org.json.JSONObject

object TaskSyncAdapter {
    private const val TAG = "mirror TaskSyncAdapter"

    /**
     * 手工发起一个下载任务
     * @param checkNetworkLimit 是否检查移动网络下的流量限制
     */
    fun manualInitDownloadTask(
        remoteFileList: List<RemoteFileTaskInfo>,
        checkNetworkLimit: Boolean
    ): Result {
        // An empty request returns 10001 at once, so no database query, space check or thread is
        // started.
        if (remoteFileList.isEmpty()) {
            LogUtil.d(TAG, "manualInitDownloadTask remoteFileList is empty, return", true)
            return Result(
                10001,
                RemoteBool.RESULT_CODE_PARA_INVALID_MSG
            )
        }
        val listSize = remoteFileList.size
        //不超过5个文件时打印全部；否则打印个数和第一个文件的详细信息
        if (listSize <= 5) {
            LogUtil.d(TAG, "manualInitDownloadTask start remoteFileList:$remoteFileList", true)
        } else {
            LogUtil.d(TAG, "manualInitDownloadTask start remoteFileList size:" + listSize
                + " remoteFileList[0]:" + remoteFileList[0].toString(), true)
        }
        var needSize: Long = 0
        var offlineDevicesDes: ArrayList<String> = ArrayList()
        var offlineFileDes = ArrayList<String>()
        val offlineDevices: Map<String, DeviceInfo>? = RemoteModel.offlineDevices
        var offlineData: HashMap<String, ArrayList<RemoteFileTaskInfo>>? = null
        //复制一份列表，后续的过滤只修改副本，不影响原list
        var clonedRemoteFileList = ArrayList(remoteFileList)
        // This loop walks the caller's list while removing from the copy, so removals never
        // disturb the iteration. A file that is both offline and zero-sized is removed twice, and
        // the second remove simply finds nothing.
        for (remoteFileInfo in remoteFileList) {
            if (offlineDevices != null) {//当前有离线设备，则标出
                val deviceInfo = offlineDevices[remoteFileInfo.did]
                if (deviceInfo != null) {
                    offlineDevicesDes.add(deviceInfo.deviceName)
                    offlineFileDes.add(remoteFileInfo.fileName)
                    if (offlineData == null) {
                        offlineData = HashMap()
                    }
                    // Offline files are grouped by the device's deRegId, not by did. Result 10003
                    // hands this map back to the caller.
                    if (offlineData[deviceInfo.deRegId] == null) {
                        offlineData[deviceInfo.deRegId] = ArrayList()
                    }
                    offlineData[deviceInfo.deRegId]!!.add(remoteFileInfo)
                    clonedRemoteFileList.remove(remoteFileInfo)
                }
            }
            //当文件的索引大小为0时，不将其加入到任务中、也不计算其占用的空间大小
            if (remoteFileInfo.fileSize <= 0) {
                clonedRemoteFileList.remove(remoteFileInfo)
                LogUtil.d(TAG, "fileIndex referred file size is 0 ignore:" + remoteFileInfo.fileName, true)
            }
        }
        //先排除掉离线设备上的文件和文件size为0的文件，再校验是否已在进行中
        LogUtil.d(TAG, "check is running before filtering.clonedRemoteFileList:$clonedRemoteFileList")
        // Running downloads are matched by both fileId and did, because the same file id can exist
        // on different devices. Only files still queued after the offline and zero-size filters
        // are compared.
        val runningTasks: MutableList<Task>? = FileIndexDBManager.getInstance(
            ContextUtil.getContext()
        ).getRunningTasks(RemoteTaskUtil.TaskType.DOWNLOAD.ordinal)
        if (runningTasks != null) {
            for (task in runningTasks) {//查询是否之前已经在进行中
                clonedRemoteFileList.removeIf {
                    (it.remoteLocalFileId == task.fileId && it.did == task.did)
                }
            }
            LogUtil.d(TAG, "check is running after filtering.clonedRemoteFileList:$clonedRemoteFileList")
        }
        // needSize counts only the files that will really be queued. For example, files of 10 MB,
        // 0 B and an already running 5 MB file give needSize = 10 MB.
        for (info in clonedRemoteFileList) {
            needSize += info.fileSize
        }
        // The space check comes before the traffic check. If both limits fail, the caller gets
        // 10002, not 10004.
        if (!checkSpace(needSize)) {
            LogUtil.d(TAG, "manualInitDownloadTask current device space not enough, return", true)
            return Result(
                10002,
                RemoteBool.RESULT_CODE_SPACE_NOT_ENOUGH_MSG
            )
        }
        // If every file was filtered out, no thread is started. The offline message below can
        // still be returned.
        if (clonedRemoteFileList.size > 0) {
            // The traffic prompt applies only on a connected non-WiFi network, and only when the
            // caller asked for the check. The result carries needSize as a string so the caller
            // can show it.
            if (Networks.isNetworkAvailable(ContextUtil.getContext()) && !Networks.isWIFI(
                    ContextUtil.getContext()
                )
                && checkNetworkLimit && SettingUtils.needShowTrafficLimitTip(ContextUtil.getContext(), needSize)
            ) {
                LogUtil.d(
                    TAG,
                    "manualInitDownloadTask reach network limit needSize:$needSize, return",
                    true
                )
                return Result(10004, needSize.toString())
            }
            // Task creation runs on a new thread. This method returns its result before any task
            // row is written or dispatched.
            ThreadUtil.runOnNewThread {
                val taskList: MutableList<Task> = ArrayList()
                val reportDataList: MutableList<JSONObject> = ArrayList()
                val notFoundMsg = ContextUtil.getContext().getString(R.string.error_code_file_not_found)
                for (remoteFileInfo in clonedRemoteFileList) {
                    val task = FileIndexDBManager.getInstance(ContextUtil.getContext()).getFailedTask(
                        RemoteTaskUtil.TaskType.DOWNLOAD.ordinal,
                        remoteFileInfo.did,
                        remoteFileInfo.remoteLocalFileId,
                        remoteFileInfo.modifiedTime,
                        notFoundMsg
                    )
                    //step1：检查历史任务，没有就新建，
                    if (task != null) {
                        // If the task has no piece records, the stored currentSize is kept as the
                        // resume offset.
                        var fileOffset = task.currentSize
                        //获取该任务的所有分块，重新计算已下载的偏移量
                        val taskInfoList = FileIndexDBManager.getInstance(ContextUtil.getContext())
                            .getTaskInfosByRemoteTaskId(task.remoteTaskId)
                        if (taskInfoList != null && !taskInfoList.isEmpty()) {
                            var pSize: Long = 0
                            //遍历任务下的每一个块文件，计算可用的fileOffset，直到遇到未下载完成的块文件
                            for (i in taskInfoList.indices) {
                                val taskInfo = taskInfoList[i]
                                if (taskInfo.fraction == 1.0f) {//累加已下载完成的块的大小
                                    pSize += taskInfo.pieceSize
                                } else if (taskInfo.fraction < 1.0f) {//一旦中断，就先加上当前块中已下载到了哪里，然后退出循环
                                    pSize += taskInfo.currentSize
                                    LogUtil.d(
                                        TAG,
                                        "manualInitDownloadTask check failedTask, after recheck fileOffset:$pSize breakIndex : $i",
                                        true
                                    )
                                    break
                                }
                            }
                            fileOffset = pSize
                        }
                        LogUtil.d(
                            TAG,
                            "manualInitDownloadTask check failedTask, fileOffset:" + fileOffset + " taskId:" + task.remoteTaskId + " fileName:" + task.fileName,
                            true
                        )
                        // Old piece records are deleted before the task is reset, so that a
                        // resumed download rebuilds them from fileOffset.
                        FileIndexDBManager.getInstance(
                            ContextUtil.getContext()
                        ).removeTaskInfoByRemoteTaskId(task.remoteTaskId)
                        //断点进度
                        var fraction = if (fileOffset <= 0) {
                            0.0f
                        } else {
                            fileOffset.toFloat() / task.totalSize.toFloat()
                        }
                        // A resume is trusted only if the index id, modified time and size still
                        // match and the temp file still exists. Otherwise the download restarts
                        // from 0 with the new file metadata.
                        if (task.fileIndexId != remoteFileInfo.fileIndexId || task.fileModifiedTime != remoteFileInfo.modifiedTime
                            || !RemoteTaskUtil.getTmpFile(task).exists() || task.totalSize != remoteFileInfo.fileSize
                        ) {
                            LogUtil.d(TAG, "manualInitDownloadTask check failedTask, fileIndexId(new:" + remoteFileInfo.fileIndexId +
                                    " old:" + task.fileIndexId + ") or fileModifiedTime(new:" + remoteFileInfo.modifiedTime +
                                    " old:" + task.fileModifiedTime + ") changed. update task, start from 0", true)
                            fileOffset = 0
                            fraction = 0f
                            task.fileIndexId = remoteFileInfo.fileIndexId ?: ""
                            task.totalSize = remoteFileInfo.fileSize
                            task.fileModifiedTime = remoteFileInfo.modifiedTime
                            task.fileName = remoteFileInfo.fileName
                            task.thumbnail = remoteFileInfo.thumbnail
                        }
                        // Status 1 marks a resumed task and -1 marks a task started from scratch.
                        // -1 is the same "initialized" value that new tasks get below.
                        task.status = if (fileOffset > 0) 1 else -1
                        task.updateTime = System.currentTimeMillis()
                        task.currentSize = fileOffset
                        task.writeSize = fileOffset
                        task.fraction = fraction
                        task.sid = ""
                        task.result = -1
                        task.errMsg = ""
                        FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao.update(task)
                        // The handled-out state and the finish id are cleared, so that progress
                        // for this remoteTaskId is reported again.
                        resetHandledTaskOutState(task.remoteTaskId)
                        RemoteTaskProgressManager.removeFinishId(task.id.toInt()) //task.id为long，这里转为int
                        RemoteTaskProgressManager.notifyProcess(task)
                        RemoteTaskProgressManager.registerListenerToTaskMsgCenter(
                            RemoteTaskUtil.TaskType.Companion.valueOf(
                                task.taskType
                            )
                        )
                        MirrorTaskCount.incrementDownloadTotal(1)
                        TrackerEx.clickEvent(
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            "Download_Hit_Failedtask",
                            null,
                            null,
                            task.remoteTaskId
                        )
                        // A reused failed task is updated in place and skipped here. It is never
                        // added to taskList, so the bulk insert below only covers new or
                        // re-created rows.
                        continue
                    }
                    //step2：创建新任务，
                    RemoteTaskProgressManager.registerListenerToTaskMsgCenter(remoteFileInfo.type)
                    // A remoteTaskId supplied by the caller is kept, so a retry can map onto its
                    // earlier row. Otherwise a random UUID is used.
                    val remoteTaskId: String =
                        if (!TextUtils.isEmpty(remoteFileInfo.remoteTaskId)) remoteFileInfo.remoteTaskId!! else UUID.randomUUID()
                            .toString()
                    //写入下载列表的表项中
                    val dlDevice = Devices.getCurrentOpDevice()
                    // If a row already exists with this remoteTaskId, its object is refilled. It
                    // is not duplicated.
                    var fileTask: Task? =
                        FileIndexDBManager.getInstance(ContextUtil.getContext()).getByRemoteTaskId(
                            remoteTaskId
                        )
                    if (fileTask == null) {//如果不存在则新创建一个
                        fileTask = Task()
                    }
                    val oppDevicInfo = RemoteModel.getDeviceInfo(remoteFileInfo.did)
                    val didDes: String? = oppDevicInfo?.deviceName
                    fileTask.createTime = System.currentTimeMillis()
                    fileTask.taskType = remoteFileInfo.type.ordinal
                    fileTask.fileName = remoteFileInfo.fileName
                    fileTask.filePath = remoteFileInfo.filePath
                    fileTask.fileId = remoteFileInfo.remoteLocalFileId
                    fileTask.thumbnail = remoteFileInfo.thumbnail
                    fileTask.remoteTaskId = remoteTaskId
                    fileTask.did = remoteFileInfo.did
                    fileTask.didDes = didDes ?: ""
                    fileTask.dlDevice = dlDevice
                    fileTask.userId = Devices.getUserId().toLong()
                    //直接使用这个字段来标识“任务在初始化完成状态”
                    fileTask.status = -1
                    //因为后面开始下载时，可能需要对比是否与发送端的文件一致，所以这里要设置。
                    fileTask.fileModifiedTime = remoteFileInfo.modifiedTime
                    fileTask.totalSize = remoteFileInfo.fileSize
                    fileTask.fileIndexId = remoteFileInfo.fileIndexId ?: ""
                    taskList.add(fileTask)
                    MirrorTaskCount.incrementDownloadTotal(1)
                    val fileType = FileUtils.getFileExtension(fileTask.fileName)
                    val suffixConfig = SuffixConfigHelper.loadSuffixConfig(ContextUtil.getContext())
                    val fileTracker: Int =
                        suffixConfig.getFileType(fileType) //转换文件类型，用于埋点统计
                    // The id is written back onto the caller's own object, because the copied list
                    // holds the same element references.
                    remoteFileInfo.remoteTaskId = remoteTaskId
                    LogUtil.d(TAG, "||:: add to DownloadList:$remoteFileInfo")
                    //上报埋点信息
                    TrackerEx.fileTransferEvent(
                        "Download_Tasklist",
                        "",
                        "",
                        "",
                        "",
                        remoteFileInfo.fileSize.toString(),
                        fileType,
                        fileTracker.toString(),
                        remoteTaskId,
                        dlDevice,
                        if (oppDevicInfo == null) null else oppDevicInfo.reportDeviceType,
                        remoteFileInfo.did,
                        null,
                        null,
                        false
                    )
                    reportDataList.add(
                        Tracker.getTransferReportData(
                            "Download_Tasklist",
                            "",
                            "",
                            "",
                            "",
                            remoteFileInfo.fileSize.toString(),
                            fileType,
                            fileTracker.toString(),
                            remoteTaskId,
                            dlDevice,
                            if (oppDevicInfo == null) null else oppDevicInfo.reportDeviceType,
                            remoteFileInfo.did,
                            "",
                            ""
                        )
                    )
                }
                // Tasks are inserted before dispatch, so the dispatcher can see the new rows.
                ReportHelper.getInstance().report(reportDataList)
                FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao.insert(taskList)
                RemoteTaskDispatcher.getInstance().dispatch()
            }
        }
        if (offlineDevicesDes.isNotEmpty() && offlineFileDes.isNotEmpty()) {
            // Device names are de-duplicated because several files can come from the same offline
            // device. At most two names go into the message.
            offlineDevicesDes = ArrayList(offlineDevicesDes.distinct())
            val size = offlineDevicesDes.size
            var offlineMsg: String
            var offlineDevice: String
            val coutnt = offlineFileDes.size
            offlineDevice = when (size) {
                1 -> offlineDevicesDes[0]
                2 -> (offlineDevicesDes[0]+ "、" + offlineDevicesDes[1])
                else -> (offlineDevicesDes[0]+ "、" + offlineDevicesDes[1])
            }
            // Only the first offline file is named. When there is more than one, the total count
            // goes into the plural string.
            var offlineFile: String = offlineFileDes[0] + " "
            offlineMsg = if (coutnt > 1) {
                ContextUtil.getContext().getString(
                    R.string.download_result_cannot_get_files,
                    offlineDevice,
                    offlineFile,
                    coutnt
                )
            } else {
                ContextUtil.getContext()
                    .getString(R.string.download_result_cannot_get_file, offlineDevice, offlineFile)
            }
            LogUtil.d(TAG, "||:: manualInitDownloadTask offline msg:$offlineMsg", true)
            // 10003 is returned whenever any file was offline, even if tasks for the online files
            // were started above.
            return Result(10003, offlineMsg, offlineData)
        }
        return Result(
            10000,
            RemoteBool.RESULT_CODE_ADD_REMOTE_PROCESSING_OK_MSG
        )
    }
}
