/*
 * Prepares one file upload for a remote task and returns a RemoteBool.Result whose code is 0 on
 * success and whose payload is the DownloadTaskInfo piece to upload next. call() runs preUpload,
 * which first checks the request and the local file. If pieces are already stored for the remote
 * task id, it either resumes them or, on a first trigger, deletes them through
 * cleanTaskAndNotification and rebuilds them. Rebuilding splits the file, stores one Task2 row and
 * one row per piece, bumps the upload counters and starts the running-task service. Stored pieces
 * are later found by the tag from generateRequestTag, so writing and reading must use the same tag
 * format.
 */
package com.syteza.filemanager.mirror.sync.tasks

import android.content.Context
import com.syteza.filemanager.mirror.BuildConfig
import com.lenovo.leos.cloud.lcp.common.MirrorTaskCount
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.lenovo.leos.cloud.lcp.msgcenter.inter.MessageCenter
import com.lenovo.leos.cloud.lcp.ui.TaskRunningService
import com.syteza.filemanager.mirror.data.FileIndexDBManager
import app.taskdb.model.Task2
import app.taskdb.model.DownloadTaskInfo
import com.syteza.filemanager.mirror.model.DeviceInfo
import com.syteza.filemanager.mirror.model.RemoteModel
import com.syteza.filemanager.mirror.sync.FileIndexSyncAdapter
import com.syteza.filemanager.mirror.sync.FileIndexUploadTaskInfo
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil
import com.syteza.filemanager.mirror.sync.checkFileValidation
import com.syteza.filemanager.mirror.sync.procedure.RemoteTaskProgressManager
import com.syteza.filemanager.mirror.utils.AndroidDataAccess
import com.syteza.filemanager.mirror.utils.FileUtils
import com.syteza.filemanager.mirror.utils.RemoteBool
import com.syteza.filemanager.utils.Devices
import com.syteza.filemanager.utils.TrackerEx
import com.syteza.net.server.upload.block.PiecemealToUploadFactory
import java.io.File
import java.util.concurrent.Callable

/**
 * Keeps only the context and the request, so each call() repeats the whole check; a request with
 * firstTrigger set that runs twice clears and rebuilds the same task both times.
 */
class PreUploadTaskCallable(
    var context: Context,
    private val fileIndexUploadTaskInfo: FileIndexUploadTaskInfo
) : Callable<RemoteBool.Result> {

    companion object {
        const val TAG = "mirror PreUploadTaskCallable pre task executor"
    }

    override fun call(): RemoteBool.Result {
        return preUpload(context, fileIndexUploadTaskInfo)
    }

    /**
     * Undoes a stored upload task. Piece rows are deleted first, then the Task2 row is read before
     * it is deleted, because its result value picks which counter to decrement. Nothing beyond the
     * piece deletion happens when no Task2 row exists for the id.
     */
    private fun cleanTaskAndNotification(remoteTaskId: String) {
        // 清除任务接口
        FileIndexDBManager.getInstance(context).deleteTaskItems(remoteTaskId)
        val task = FileIndexDBManager.getInstance(
            ContextUtil.getContext()).getTaskByRemoteId(remoteTaskId)
        if (task != null) {
            FileIndexDBManager.getInstance(ContextUtil.getContext()).deleteTask(remoteTaskId)
            MirrorTaskCount.decrementUploadTotal()
            // The total is always decremented; result 0 also removes one success and 1 removes one
            // failure, while any other result leaves both counters unchanged.
            when (task.result) {
                0 -> MirrorTaskCount.decrementUploadSuccess()
                1 -> MirrorTaskCount.decrementUploadFail()
            }
            // The finished id is dropped and listeners are notified with the deleted task, so
            // progress displays stop counting it.
            RemoteTaskProgressManager.removeFinishId(task.id.toInt())
            RemoteTaskProgressManager.notifyProcess(task)
        }
    }

    private fun preUpload(context: Context, info: FileIndexUploadTaskInfo): RemoteBool.Result {
        // An empty path is rejected with code 3000 before any database work, so nothing stored for
        // the task is touched.
        if (info.filePath.isEmpty()) {
            TrackerEx.getUploadFileInfoEvent(
                "Get_LocalFile",
                "Request filepath is null or empty." + "localFileId:" + info.localFileId,
                "3000",
                "F",
                info.remoteTaskId, info.dlDevice,
                Devices.getCurrentOpDevice()
            )
            return RemoteBool.Result(
                3000,
                "Request filepath is null or empty." + "localFileId:" + info.localFileId
            )
        }

        // A file index that is not yet synced gives code 3012; only the piece rows are deleted
        // here, and any Task2 row for the id stays.
        if (!RemoteTaskUtil.checkFileValidation(info.localFileId)) {
            FileIndexDBManager.getInstance(context).deleteTaskItems(info.remoteTaskId)
            return RemoteBool.Result(
                3012,
                "fileIndex not synced:" + info.localFileId
            )
        }

            // 如果一个task中之前已经存在过taskInfo，firstTrigger 时需要清理之前的TaskInfo和Task后重新创建
        var taskInfos= FileIndexDBManager.getInstance(context).getTaskItems(info.remoteTaskId)
        // Existing pieces mean this remote task was prepared before; the resume branch returns
        // early, and the first-trigger branch falls through to a full rebuild.
        if (!taskInfos.isNullOrEmpty()){
            // 非首次触发，继续之前的任务
            if (!info.firstTrigger){
                var remoteTaskInfo:DownloadTaskInfo?=null;
                //判断每片状态，如果某片之前上传完成，要取其中的 lastUpdateUrlTime和url
                var url = ""
                var lastUpdateUrlTime = ""
                // Pieces are scanned in stored order. Each complete piece overwrites url and
                // lastUpdateUrlTime, so the first incomplete piece inherits them from the last
                // complete piece before it. For example, pieces with fractions 1, 1, 0.4 give the
                // third piece the second piece's url.
                for (p in taskInfos){
                    if (p.fraction== 1f){
                        url = p.url
                        lastUpdateUrlTime = p.lastUpdateUrlTime
                    }
                    if (p.fraction<1f){
                        LogUtil.d(TAG, " preUpload, requestTag : "+p.tag +" p : "+p)
                        remoteTaskInfo = p;
                        p?.lastUpdateUrlTime = lastUpdateUrlTime
                        p?.url = url
                        break;
                    }
                }
                // When every piece has fraction 1, the result is still code 0 but with a null
                // payload, which marks the task as complete.
                return if (remoteTaskInfo==null){
                    RemoteBool.Result(0,"Task is Complete",null)
                }else{
                    RemoteBool.Result(0,"File:" + info.filePath + " found in previous task, continue",
                        remoteTaskInfo)
                }
            }
            //重新上传删除已存在的数据
            if (info.fileOffset<0) info.fileOffset = 0
            // A negative offset was clamped to 0 just above, so the split below starts at the
            // file's beginning.
            LogUtil.d(TAG, " preUpload firstTrigger, remoteTaskId:" + info.remoteTaskId +" fileOffset:" + info.fileOffset+" clean task and taskInfo ")
            // All old piece rows, the Task2 row and their counters are removed before new ones are
            // created, so the counters are not incremented twice for one task.
            cleanTaskAndNotification(info.remoteTaskId)
        }
        // checkFile valid 逻辑
        var file = File(info.filePath)
        // Directories are rejected with code 3006 before any size check or split.
        if (file.isDirectory) {
            if (BuildConfig.DEBUG) {
                LogUtil.d(
                    TAG,
                    "find Directory $file"
                )
            }
            TrackerEx.getUploadFileInfoEvent(
                "Get_LocalFile",
                "Request file " + info.filePath + " is a directory",
                "3006",
                "F",
                info.remoteTaskId, info.dlDevice,
                Devices.getCurrentOpDevice()
            )
            return RemoteBool.Result(
                3006,
                "Request file " + info.filePath + " is a directory"
            )
        }
        if (BuildConfig.DEBUG) {
            LogUtil.d(
                TAG,
                "find File $file"
            )
        }
        // For Android data paths, a cached upload copy named after fileName is preferred. Only if
        // that is missing is the path converted through the document API, and when both give null
        // the original File object is kept.
        if (AndroidDataAccess.isAndroidDataPath(info.filePath)) {
            var cacheFile: File? = FileUtils.getLeFileUploadCacheFile(info.fileName)
            if (cacheFile?.exists() != true) {
                cacheFile = AndroidDataAccess.documentFileToFile(info.filePath)
                LogUtil.d(
                    TAG,
                    "transfer to documentFile: " + info.filePath
                )
            }
            if (cacheFile != null) {
                file = cacheFile
            }
        }
        // A missing file gives code 3000. Its index row, if any, is first reset to sync 0 and
        // fileStatus 0 and saved, and only then is an event sync requested, so the sync sees the
        // updated row.
        if (!file.exists()) {
            LogUtil.d(
                TAG, "no local File 2: "
                        + info.filePath
            )
            TrackerEx.getUploadFileInfoEvent(
                "Get_LocalFile",
                "File:" + info.filePath + " not found",
                "3000",
                "F",
                info.remoteTaskId, info.dlDevice,
                Devices.getCurrentOpDevice()
            )
            var fileIndex = FileIndexDBManager.getInstance(
                context
            ).getFileIndexByPath(info.filePath)
            if (fileIndex != null) {
                fileIndex.sync = 0
                fileIndex.fileStatus = 0
                FileIndexDBManager.getInstance(context).fileIndexDao.updateEntity(fileIndex)
                LogUtil.d(
                    TAG,
                    ("fileIndices marked deleting have "
                            + "updated to local DB data: "
                            + fileIndex + " cuz fileIndex referred file cannot be found")
                )
                FileIndexSyncAdapter.checkEventSync()
            }
            return RemoteBool.Result(
                3000,
                "File:" + info.filePath + " not found"
            )
        }
        // A zero-length file gets the same index reset and sync request as a missing one but
        // returns code 3004.
        if (file.length() <= 0) {
            var fileIndex = FileIndexDBManager.getInstance(
                context
            ).getFileIndexByPath(info.filePath)
            if (fileIndex != null) {
                fileIndex.sync = 0
                fileIndex.fileStatus = 0
                FileIndexDBManager.getInstance(context).fileIndexDao.updateEntity(fileIndex)
                LogUtil.d(
                    TAG,
                    ("fileIndices marked deleting have updated to local DB data: "
                            + fileIndex + " cuz fileIndex referred file size is 0")
                )
                FileIndexSyncAdapter.checkEventSync()
            }
            TrackerEx.getUploadFileInfoEvent(
                "Get_LocalFile",
                "File:" + info.filePath + " is exist,but length is 0",
                "3004",
                "F",
                info.remoteTaskId, info.dlDevice,
                Devices.getCurrentOpDevice()
            )
            return RemoteBool.Result(
                3004,
                "File:" + info.filePath + " " + "is exist,but length is 0"
            )
        }
        // 按 5MB 分片
        val filePieces = PiecemealToUploadFactory.splitFile(
            file, info.fileOffset,
            5242880L, false
        )
        // A split that yields no pieces gives code 3005, so nothing is stored.
        if (filePieces.size() < 1) {
            LogUtil.d(
                TAG,
                " filePieces is empty!"
            )
            TrackerEx.getUploadFileInfoEvent(
                "Get_LocalFile",
                "FilePiece is empty",
                "3005",
                "F",
                info.remoteTaskId, info.dlDevice,
                Devices.getCurrentOpDevice()
            )
            return RemoteBool.Result(
                3005,
                "FilePiece is empty"
            )
        }
        //在数据库中预填本次上传任务信息
        val taskInfoList = ArrayList<DownloadTaskInfo>()
        val n = filePieces.size()
        // Pieces are addressed from 1 through n here. Each one is stamped with n as its total
        // count before being converted, so every stored row carries the same total.
        for (i in 1..n) {
            filePieces[i].totalPieceCount = n
            val tmpTask = DownloadTaskInfo.fromPiece(info, filePieces[i])
            // The tag combines path and piece index and is the key used later to fetch the target
            // piece.
            tmpTask.tag =
                generateRequestTag(tmpTask.filePath, tmpTask.index)
            tmpTask.timestamp = System.currentTimeMillis()
            taskInfoList.add(tmpTask)
        }
        // currentIndex从1开始
        val currentIndex = if (info.fileOffset > 0) 2 else 1

        // Database rows, counters and notifications are only created when at least one piece row
        // was built.
        if (taskInfoList.isNotEmpty()) {
            var task: Task2? =
                FileIndexDBManager.getInstance(ContextUtil.getContext()).getTaskByRemoteId(
                    info.remoteTaskId
                )
            // An existing Task2 for the remote id is reused and refilled; otherwise a new one is
            // created.
            if (task == null) {
                task = Task2()
            }
            val deviceInfo: DeviceInfo? = RemoteModel.getDeviceInfo(info.did)
            val des = deviceInfo?.deviceName
            task.apply {
                createTime = System.currentTimeMillis()
                taskType = info.taskType.ordinal
                fileName = info.fileName
                filePath = info.filePath
                fileId = info.localFileId.toString()
                remoteTaskId = info.remoteTaskId
                sid = info.sid
                did = info.did
                // An unknown device or a missing name leaves the description empty rather than
                // null.
                didDes = des ?: ""
                dlDevice = info.dlDevice
                userId = Devices.getUserId().toLong()
                totalSize = taskInfoList[0].totalSize
                totalPartCount = taskInfoList[0].totalPieceCount
                status = -1
                fileModifiedTime = info.modifyTime
                currentSize = info.fileOffset
                // 有偏移时第一片视为已上传完成
                if (info.fileOffset > 0) {
                    // With a positive offset the first piece counts as uploaded. For example,
                    // start 0 and end 5242879 give pieceSize 5242880; with a totalSize of 10485760
                    // the task fraction becomes 0.5 and currentSize 5242880.
                    val taskInfo = taskInfoList[0]
                    taskInfo.pieceSize = taskInfo.end - taskInfo.start + 1
                    taskInfo.currentSize = taskInfo.pieceSize
                    taskInfo.fraction = 1f
                    taskInfo.modifyTime = System.currentTimeMillis()
                    fraction = (taskInfo.currentSize.toFloat() / totalSize)
                    currentSize = taskInfo.currentSize.toLong()
                    updateTime = System.currentTimeMillis()
                }
            }
            //任务创建数据库
            FileIndexDBManager.getInstance(context).taskDao.insertEntity(task)
            //数据库分包信息 更新beginfile任务分片
            FileIndexDBManager.getInstance(context).taskItemDao.insert(taskInfoList)
            // A non-positive id after insertion means the stored row is re-read by remote id, so
            // notifyStart receives the persisted task.
            if (task.id <= 0) {
                task = FileIndexDBManager.getInstance(
                    ContextUtil.getContext()
                ).getTaskByRemoteId(
                    info.remoteTaskId
                )
            }
            // One upload is added to the total for each rebuilt task, which matches the single
            // decrement in cleanTaskAndNotification.
            MirrorTaskCount.incrementUploadTotal(1)
            RemoteTaskProgressManager.notifyStart(task!!)
            // notify notification
            val taskType = RemoteTaskProgressManager.transferTaskType(RemoteTaskUtil.TaskType.UPLOAD)
            // The running-task service is only started when the upload type maps to a notification
            // type.
            if (taskType != null) TaskRunningService.startTaskService(
                ContextUtil.getContext(),
                MessageCenter.HolderType.FILE,
                taskType
            )
        }

        //获取taskInfo信息，分配上传任务
        val targetTaskInfo = FileIndexDBManager.getInstance(context).getTaskItem(
            generateRequestTag(info.filePath, filePieces[currentIndex].index),
            info.remoteTaskId
        )
        // The target was fetched by the tag of piece currentIndex: 2 when the offset is positive,
        // because piece 1 was marked complete, and otherwise 1.
        LogUtil.d(TAG, "targetTaskInfo $targetTaskInfo")
        TrackerEx.getUploadFileInfoEvent(
            "Get_LocalFile",
            "success",
            "0",
            "T",
            info.remoteTaskId, info.dlDevice,
            Devices.getCurrentOpDevice()
        )
        // Success returns code 0 with an empty message and the stored piece that the upload should
        // start with.
        return RemoteBool.Result(
            0, "", targetTaskInfo
        )
    }

    /**
     * Builds tags as path@index, for example /sdcard/a.txt@2; the same format is used when pieces
     * are stored and when the target piece is read back.
     */
    private fun generateRequestTag(path: String, index: Int): String {
        return String.format("%s@%s", path, index)
    }
}
