package com.syteza.filemanager.mirror.sync

import com.lenovo.leos.cloud.lcp.common.MirrorTaskCount
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.mirror.R
import com.syteza.filemanager.mirror.configure.SuffixConfigHelper
import com.syteza.filemanager.mirror.data.FileIndexDBManager
import com.syteza.filemanager.mirror.data.dao.TaskInfoDao
import com.syteza.filemanager.mirror.data.entities.Task
import com.syteza.filemanager.mirror.data.entities.TaskInfo
import com.syteza.filemanager.mirror.model.DeviceInfo
import com.syteza.filemanager.mirror.model.RemoteModel
import com.syteza.filemanager.mirror.sync.procedure.RemoteTaskProgressManager
import com.syteza.filemanager.mirror.utils.FileUtils
import com.syteza.filemanager.utils.ThreadUtil
import com.syteza.filemanager.utils.ToastUtil
import com.syteza.filemanager.utils.TrackerEx

object TaskSyncAdapter {

    fun continueDownloadTaskWithGetFileV2(task: Task, auto : Boolean) {
        LogUtil.d("mirror TaskSyncAdapter", "continueDownloadTaskWithGetFileV2")
        var fileOffset : Long = task.currentSize
        val taskInfos : List<TaskInfo>? = FileIndexDBManager.getInstance(ContextUtil.getContext())
                .getTaskInfosByRemoteTaskId(task.remoteTaskId)
        // Recompute the resume offset from the stored piece records, up to the first unfinished piece
        if (taskInfos != null && taskInfos.isNotEmpty()) {
            var pSize : Long = 0
            var breakIndex = -1
            // Pieces are summed in stored order until the first piece below 1.0. Example: pieces
            // 100 and 100 complete, then a third with 40 written, gives an offset of 240 and later
            // pieces are not counted. A fraction above 1.0 matches neither branch and adds
            // nothing.
            for (index : Int in taskInfos.indices) {
                val info : TaskInfo = taskInfos[index]
                if (info.fraction == 1.0f) {
                    pSize += info.pieceSize
                } else if (info.fraction < 1.0f) {
                    pSize += info.currentSize
                    breakIndex = index
                    LogUtil.d("mirror TaskSyncAdapter","continueDownloadTaskWithGetFileV2, after recheck " +
                            "fileOffset:$pSize breakIndex : $breakIndex", !auto)
                    break
                }
            }
            fileOffset = pSize
        }
        LogUtil.d("mirror TaskSyncAdapter","continueDownloadTaskWithGetFileV2, fileOffset:$fileOffset " +
                "taskId:${task.remoteTaskId} fileName:${task.fileName}")
        // Every old piece record is dropped before the resume; when the offset is positive it is
        // replaced by one finished record covering the whole offset.
        FileIndexDBManager.getInstance(ContextUtil.getContext())
                .removeTaskInfoByRemoteTaskId(task.remoteTaskId)
        if (fileOffset > 0) {
            val taskInfoDao: TaskInfoDao = FileIndexDBManager.getInstance(ContextUtil.getContext()).taskInfoDao
            val info : TaskInfo = TaskInfo.fillAndGetDownloadTaskInfo(task)
            // The single replacement record stands for bytes 0 to fileOffset, so its piece,
            // current and write sizes are all the offset and its fraction is 1.
            info.index = 1
            val tag = "${info.fileName}-${info.remoteLocalFileId}-${info.remoteTaskId}"
            info.tag = generateRequestTag(tag,1)
            info.timestamp = System.currentTimeMillis()
            info.pieceSize = fileOffset
            info.currentSize = fileOffset
            info.writeSize = fileOffset
            info.fraction = 1f
            info.timestamp = System.currentTimeMillis()
            info.modifyTime = info.timestamp
            taskInfoDao.insert(info)
        }
        // A zero or negative offset gives fraction 0, which also avoids dividing by a zero
        // totalSize in that case.
        var fraction : Float =  if (fileOffset <= 0) 0f else fileOffset.toFloat() / task.totalSize
        val tmpFile = RemoteTaskUtil.getTmpFile(task)
        // Without the temp file there is nothing to append to, so the resume restarts from zero
        // even though the piece record above was already inserted.
        if (!tmpFile.exists()) {
            LogUtil.d("mirror TaskSyncAdapter","continueDownloadTaskWithGetFileV2, " +
                    "tmpFile:${tmpFile.name} not exist, taskId:${task.remoteTaskId} " +
                    "fileOffset as 0", true)
            fileOffset = 0
            fraction = 0f
        }

        // Status 1 marks a resume from a positive offset and -1 a restart from zero; result and
        // errMsg are cleared so the earlier failure no longer shows.
        task.status = if (fileOffset > 0) 1 else -1
        task.updateTime = System.currentTimeMillis()
        task.currentSize = fileOffset
        task.writeSize = fileOffset
        task.fraction = fraction
        task.result = -1
        task.errMsg = ""
        FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao.update(task)

        // A manual retry resets the out state, counts one more download and clears the finished
        // mark; an automatic resume only reports a continue-transfer event, and only when bytes
        // are kept.
        if (!auto) {
            resetHandledTaskOutState(task.remoteTaskId)
            MirrorTaskCount.incrementDownloadTotal(1)
            RemoteTaskProgressManager.removeFinishId(task.id.toInt())
        } else {
            if (fileOffset > 0) {
                val suffix : String = FileUtils.getFileExtension(task.fileName)
                val fileType = SuffixConfigHelper.loadSuffixConfig(ContextUtil.getContext()).getFileType(suffix)
                val deviceInfo : DeviceInfo? = RemoteModel.getDeviceInfo(task.did)
                TrackerEx.fileContinueTransferEvent("1", "public", task.currentSize.toString(),
                        task.totalSize.toString(), suffix, fileType.toString()
                        , task.remoteTaskId, task.dlDevice, deviceInfo?.reportDeviceType, task.did)
            }
        }
        // The task row is updated before progress is announced and before the transfer is
        // dispatched, so both see the reset sizes.
        RemoteTaskProgressManager.notifyProcess(task)
        RemoteTaskDispatcher.getInstance().executeGetFileTask(task)
    }

    /**
     * LAN variant of the resume. Unlike the V2 path it writes no replacement piece record after
     * clearing the old ones, and it always counts the retry.
     */
    fun continueDownloadTaskWithGetFileLAN(task: Task) {
        var fileOffset : Long = task.currentSize
        val taskInfos: List<TaskInfo>? = FileIndexDBManager.getInstance(ContextUtil.getContext())
                .getTaskInfosByRemoteTaskId(task.remoteTaskId)
        // Recompute the resume offset from the stored piece records, up to the first unfinished piece
        if (taskInfos != null && taskInfos.isNotEmpty()) {
            var pSize : Long = 0
            var breakIndex = -1
            for (index : Int in taskInfos.indices) {
                val info : TaskInfo = taskInfos[index]
                if (info.fraction == 1.0f) {
                    pSize += info.pieceSize
                } else if (info.fraction < 1.0f) {
                    pSize += info.currentSize
                    breakIndex = index
                    LogUtil.d("mirror TaskSyncAdapter","continueDownloadTaskWithGetFileLAN, after recheck " +
                            "fileOffset:$pSize breakIndex : $breakIndex", true)
                    break
                }
            }
            fileOffset = pSize
        }
        LogUtil.d("mirror TaskSyncAdapter","continueDownloadTaskWithGetFileLAN, fileOffset:$fileOffset " +
                "taskId:${task.remoteTaskId} fileName:${task.fileName}", true)
        FileIndexDBManager.getInstance(ContextUtil.getContext())
                .removeTaskInfoByRemoteTaskId(task.remoteTaskId)
        // A zero or negative offset gives fraction 0 without dividing by totalSize.
        var fraction : Float =  if (fileOffset <= 0) 0f else fileOffset.toFloat() / task.totalSize
        val tmpFile = RemoteTaskUtil.getTmpFile(task)
        // A missing temp file forces a restart from zero.
        if (!tmpFile.exists()) {
            LogUtil.d("mirror TaskSyncAdapter","continueDownloadTaskWithGetFileLAN, " +
                    "tmpFile:${tmpFile.name} not exist, taskId:${task.remoteTaskId} " +
                    "fileOffset as 0", true)
            fileOffset = 0
            fraction = 0f
        }

        task.status = if (fileOffset > 0) 1 else -1
        task.updateTime = System.currentTimeMillis()
        task.currentSize = fileOffset
        task.writeSize = fileOffset
        task.fraction = fraction
        task.result = -1
        task.errMsg = ""
        FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao.update(task)

        resetHandledTaskOutState(task.remoteTaskId)
        RemoteTaskProgressManager.removeFinishId(task.id.toInt())
        MirrorTaskCount.incrementDownloadTotal(1)
        if (fileOffset > 0) {
            val suffix : String = FileUtils.getFileExtension(task.fileName)
            val fileType = SuffixConfigHelper.loadSuffixConfig(ContextUtil.getContext()).getFileType(suffix)
            val deviceInfo : DeviceInfo? = RemoteModel.getDeviceInfo(task.did)
            TrackerEx.fileContinueTransferEvent("0", "LAN", task.currentSize.toString(),
                    task.totalSize.toString(), suffix, fileType.toString()
                    , task.remoteTaskId, task.dlDevice, deviceInfo?.reportDeviceType, task.did)
        }
        RemoteTaskProgressManager.notifyProcess(task)
        RemoteTaskDispatcher.getInstance().executeGetFileTaskLan(task)
        // The retry hint is shown on the UI thread only when the transfer restarts from zero.
        if (fileOffset <= 0) ThreadUtil.runOnUiThread {
            ToastUtil.show(ContextUtil.getContext(), R.string.retry_success_hint)
        }
    }
}
