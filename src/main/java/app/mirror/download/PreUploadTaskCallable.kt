/*
 * Prepares a chunked upload of one local file for a remote task and returns the stored piece
 * record to upload next. call runs preUpload, which first checks the request path and file index.
 * It then either resumes from the piece rows already stored for the remote task or, on a first
 * trigger, clears those rows with cleanTask and rebuilds them. To rebuild, it resolves and checks
 * the local file, splits it into 5 MiB pieces from fileOffset, writes a Task2 row plus one
 * DownloadTaskInfo row per piece through FileIndexDBManager, and starts the progress counters and
 * the task service. Piece rows are written and read back by the same path@index tag.
 */
package app.mirror.download

import android.content.Context
import app.mirror.sync.FileIndexSyncAdapter
import com.syteza.filemanager.mirror.sync.FileIndexUploadTaskInfo
import app.taskdb.model.DownloadTaskInfo
import app.taskdb.model.Task2
import com.lenovo.leos.cloud.lcp.common.MirrorTaskCount
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.lenovo.leos.cloud.lcp.msgcenter.inter.MessageCenter
import com.lenovo.leos.cloud.lcp.taskcenter.inter.TaskHolder
import com.lenovo.leos.cloud.lcp.ui.TaskRunningService
import com.syteza.filemanager.mirror.data.FileIndexDBManager
import com.syteza.filemanager.mirror.model.DeviceInfo
import com.syteza.filemanager.mirror.model.RemoteModel
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil
import com.syteza.filemanager.mirror.sync.checkFileValidation
import com.syteza.filemanager.mirror.utils.AndroidDataAccess
import com.syteza.filemanager.mirror.utils.DownloadResult
import com.syteza.filemanager.mirror.utils.FileUtils
import com.syteza.filemanager.utils.DeviceInfoUtils
import com.syteza.filemanager.utils.Devices
import com.syteza.filemanager.utils.TrackerEx
import com.syteza.net.server.upload.block.PiecemealToUploadFactory
import progress.RemoteTaskProgressManager
import java.io.File
import java.util.concurrent.Callable

/**
 * Wraps a single upload request so it can be submitted to an executor; each call runs the whole
 * preparation again against the database.
 */
class PreUploadTaskCallable(private  var context: Context,private val uploadTaskInfo: FileIndexUploadTaskInfo) :
    Callable<DownloadResult.Result> {

    companion object {
        /**
         * Builds the tag that identifies a piece row, e.g. path "/sdcard/a.mp4" with index 3 gives
         * "/sdcard/a.mp4@3"; both the insert loop and the final lookup depend on this exact
         * format.
         */
        private fun buildPieceKey(path: String, index: Int): String {
            return String.format("%s@%s", path, index)
        }
    }


    
    /**
     * Returns code 0 with a piece record when there is work to do, code 0 without one when every
     * stored piece is finished, and a non-zero code with a message on each failure; checks run in
     * a fixed order and the first failing one returns.
     */
    private fun preUpload(
        context: Context,
        info: FileIndexUploadTaskInfo
    ): DownloadResult.Result {
        // An empty path is rejected before any database access, and the failure is also reported
        // as a tracker event.
        if (info.filePath.isEmpty()) {
            TrackerEx.getUploadFileInfoEvent(
                "Get_LocalFile",
                "Request filepath is null or empty.localFileId:" + info.localFileId,
                "3000",
                "F",
                info.remoteTaskId,
                info.dlDevice,
                DeviceInfoUtils.getDeviceType()
            )
            return DownloadResult.Result(
                3000,
                "Request filepath is null or empty.localFileId:" + info.localFileId
            )
        }
        // If the file index check fails for localFileId, the stored piece rows for this remote
        // task are removed and 3012 is returned, so a later attempt cannot resume from them.
        if (!RemoteTaskUtil.checkFileValidation(info.localFileId.toLong())) {
            FileIndexDBManager.getInstance(context).deleteTaskItems(info.remoteTaskId)
            return DownloadResult.Result(
                3012,
                "fileIndex not synced:" + info.localFileId
            )
        }
        var targetItems: List<DownloadTaskInfo>? =
            FileIndexDBManager.getInstance(context).getTaskItems(info.remoteTaskId)
        // With no stored pieces there is nothing to resume or clean, so control goes straight to
        // building new pieces.
        var needClean: Boolean = targetItems == null || targetItems.isEmpty()
        if (!needClean) {
            // Resume path: stored rows are reused as they are, with no file checks and no database
            // writes.
            if (!info.firstTrigger) {
                var targetTaskInfo: DownloadTaskInfo? = null
                var token = ""
                var uploadId = ""
                // Pieces are scanned in stored order. Each finished piece (fraction 1.0) updates
                // the url and lastUpdateUrlTime carried forward as token and upload id, and the
                // first unfinished piece receives the latest pair seen. For example, fractions [1,
                // 1, 0.4, 0] give the third piece the second piece's values.
                for (p in targetItems!!) {
                    if (p.fraction == 1.0f) {
                        token = p.url
                        uploadId = p.lastUpdateUrlTime
                    }
                    if (p.fraction < 1.0f) {
                        targetTaskInfo = p
                        LogUtil.d(
                            "mirror PreUploadTaskCallable pre task executor",
                            " preUpload, requestTag : " + targetTaskInfo.tag + " p : " + p
                        )
                        targetTaskInfo.url = token
                        targetTaskInfo.lastUpdateUrlTime = uploadId
                        break
                    }
                }
                if (targetTaskInfo != null) {
                    return DownloadResult.Result(
                        0,
                        "File:" + info.filePath + " found in previous task, continue",
                        targetTaskInfo
                    )
                }
                // Every stored piece reached fraction 1.0, so code 0 is returned with no piece
                // record.
                return DownloadResult.Result(0, "Task is Complete")
            }
            // A negative offset is clamped to 0 so the split and the progress index below start
            // from the beginning of the file.
            if (info.fileOffset < 0) {
                info.fileOffset = 0.toLong()
            }
            LogUtil.d(
                "mirror PreUploadTaskCallable pre task executor", " preUpload firstTrigger, remoteTaskId:" +
                        info.remoteTaskId + " fileOffset:" + info.fileOffset + " clean task and taskInfo "
            )
            // On a first trigger the old rows and their counters are removed before the pieces are
            // rebuilt below.
            cleanTask(info.remoteTaskId)
        }
        val platformFile = File(info.filePath)
        var finalFile: File? = platformFile
        if (platformFile.isDirectory) {
            TrackerEx.getUploadFileInfoEvent(
                "Get_LocalFile",
                "3006",
                "Request file " + info.filePath + " is a directory",
                "F",
                info.remoteTaskId,
                info.dlDevice,
                DeviceInfoUtils.getDeviceType()
            )
            return DownloadResult.Result(
                3006,
                "Request file " + info.filePath + " is a directory"
            )
        }
        // For Android data paths a cached temp copy named after the file is preferred. Otherwise
        // the document-file conversion is used, and if that gives null the plain File is kept.
        if (AndroidDataAccess.isAndroidDataPath(info.filePath)) {
            finalFile = FileUtils.getTempCacheFile(info.fileName)
            if (!finalFile.exists()) {
                finalFile =
                    AndroidDataAccess.documentFileToFile(info.filePath)
                LogUtil.d(
                    "mirror PreUploadTaskCallable pre task executor", "transfer to documentFile: " +
                            info.filePath
                )
            }
            if (finalFile == null) finalFile = platformFile
        }
        // A missing file resets the matching file index row's sync and fileStatus to 0, saves it,
        // asks the sync adapter to check events, and returns 3000.
        if (!finalFile!!.exists()) {
            LogUtil.d(
                "mirror PreUploadTaskCallable pre task executor", "no local File 2: " +
                        info.filePath
            )
            TrackerEx.getUploadFileInfoEvent(
                "Get_LocalFile",
                "File:" + info.filePath + " not found",
                "3000",
                "F",
                info.remoteTaskId,
                info.dlDevice,
                DeviceInfoUtils.getDeviceType()
            )

            val fileIndexDeleting =
                FileIndexDBManager.getInstance(context).getFileIndexByPath(info.filePath)
            if (fileIndexDeleting != null) {
                fileIndexDeleting.sync = 0
                fileIndexDeleting.fileStatus = 0
                FileIndexDBManager.getInstance(
                    context
                ).fileIndexDao.updateEntity(fileIndexDeleting)
                LogUtil.d(
                    "mirror PreUploadTaskCallable pre task executor", "fileIndices marked deleting have " +
                            "updated to local DB data: " + fileIndexDeleting + " cuz fileIndex referred file " +
                            "cannot be found"
                )
                FileIndexSyncAdapter.checkEventSync()
            }
            return DownloadResult.Result(
                3000,
                "File:" + info.filePath + " not found"
            )
        }
        // A zero-length file gets the same index reset and sync check as a missing one, but
        // returns 3004.
        if (finalFile.length() <= 0) {

            val fileIndexDeleting =
                FileIndexDBManager.getInstance(context).getFileIndexByPath(info.filePath)
            if (fileIndexDeleting != null) {
                fileIndexDeleting.sync = 0
                fileIndexDeleting.fileStatus = 0
                FileIndexDBManager.getInstance(
                    context
                ).fileIndexDao.updateEntity(fileIndexDeleting)
                LogUtil.d(
                    "mirror PreUploadTaskCallable pre task executor", "fileIndices marked deleting have " +
                            "updated to local DB data: " + fileIndexDeleting + " " +
                            "cuz fileIndex referred file size is 0"
                )
                FileIndexSyncAdapter.checkEventSync()
            }

            TrackerEx.getUploadFileInfoEvent(
                "Get_LocalFile",
                "File:" + info.filePath + " is exist,but length is 0",
                "3004",
                "F",
                info.remoteTaskId,
                info.dlDevice,
                DeviceInfoUtils.getDeviceType()
            )
            return DownloadResult.Result(
                3004,
                "File:" + info.filePath + " is exist,but length is 0"
            )
        }
        // process the pieces
        val filePieces = PiecemealToUploadFactory.splitFile(
            finalFile,
            info.fileOffset,
            (5 * 1024 * 1024).toLong(),
            false
        )
        // splitFile above cuts the file from fileOffset into pieces of 5 * 1024 * 1024 = 5,242,880
        // bytes; if no piece comes back, 3005 is returned and nothing is stored.
        if (filePieces.size() < 1) {
            LogUtil.d("mirror PreUploadTaskCallable pre task executor", " filePieces is empty!")
            TrackerEx.getUploadFileInfoEvent(
                "Get_LocalFile",
                "FilePiece is empty",
                "3005",
                "F",
                info.remoteTaskId,
                info.dlDevice,
                DeviceInfoUtils.getDeviceType()
            )
            return DownloadResult.Result(3005, "FilePiece is empty")
        }
        val taskInfos: MutableList<DownloadTaskInfo> =
            java.util.ArrayList<DownloadTaskInfo>()
        val pieceTotalCount = filePieces.size()
        // Pieces are read at indices 1 through size. Each one is given the total count, converted
        // to a row tagged with buildPieceKey, and timestamped.
        for (i in 1..pieceTotalCount) {
            filePieces.get(i).totalPieceCount = pieceTotalCount
            val taskInfo = DownloadTaskInfo.fromPiece(info, filePieces.get(i))
            taskInfo.tag = buildPieceKey(taskInfo.filePath, taskInfo.index)
            taskInfo.timestamp = System.currentTimeMillis()
            taskInfos.add(taskInfo)
        }
        // When resuming from an offset, the first built piece is marked finished below, so the
        // piece to hand back is at index 2; otherwise it is at index 1.
        val progressIndex = if (info.fileOffset > 0) 2 else 1
        // save the new pieces
        if (taskInfos.isNotEmpty()) {
            // An existing task row for the remote id is reused and overwritten field by field;
            // otherwise a new Task2 is filled in.
            var task = FileIndexDBManager.getInstance(ContextUtil.getContext()).getTaskByRemoteId(info.remoteTaskId)
            if (task == null) {
                task = Task2()
            }

            val device: DeviceInfo? = RemoteModel.getDeviceInfo(info.did)
            // The device description falls back to an empty string when the remote model has no
            // entry for the device.
            val deviceName: String? = if (device != null) device.deviceName else null
            task.createTime = System.currentTimeMillis()
            task!!.taskType = info.taskType.ordinal
            task!!.fileName = info.fileName
            task!!.filePath = info.filePath
            task!!.fileId = info.localFileId.toString()
            task!!.remoteTaskId = info.remoteTaskId
            task!!.sid = info.sid
            task!!.did = info.did
            task!!.didDes =
                if (deviceName == null) "" else deviceName
            task!!.dlDevice = info.dlDevice
            task!!.userId = Devices.getUserId().toLong()
            // Total size and part count come from the first built piece, because each piece row
            // carries the whole file's figures.
            task!!.totalSize = taskInfos.get(0)!!.totalSize

            task!!.totalPartCount = taskInfos.get(0)!!.totalPieceCount
            // New tasks start with status -1, and currentSize starts at the resume offset unless
            // the offset block below replaces it.
            task!!.status = -1
            task!!.fileModifiedTime = info.modifyTime
            task!!.currentSize = info.fileOffset


            // When resuming from an offset, the first piece is marked finished: its length is set
            // from its byte range, and its current size is that length. The task fraction and
            // current size then come from that piece's downloaded size, e.g. 5 MiB of 20 MiB gives
            // 0.25.
            if (info.fileOffset > 0) {
                val initTaskItem = taskInfos.get(0)
                initTaskItem!!.pieceSize = initTaskItem!!.end - initTaskItem!!.start + 1
                initTaskItem!!.currentSize = initTaskItem!!.pieceSize
                initTaskItem!!.fraction = 1f
                initTaskItem!!.modifyTime = System.currentTimeMillis()

                task!!.fraction = initTaskItem!!.currentSize * 1f / task!!.totalSize
                task!!.currentSize = initTaskItem!!.currentSize
                task!!.updateTime = System.currentTimeMillis()
            }
            // The task row is inserted before its piece rows; the piece rows are inserted as one
            // list.
            FileIndexDBManager.getInstance(context).taskDao.insertEntity(task)
            FileIndexDBManager.getInstance(context).taskItemDao.insert(taskInfos)


            // An id of 0 or below means the in-memory task did not receive its row id, so it is
            // reloaded by remote id before progress is sent for it.
            if (task!!.id <= 0) {
                task = FileIndexDBManager.getInstance(ContextUtil.getContext()).getTaskByRemoteId(info.remoteTaskId)
            }

            // The upload total goes up once per rebuilt task; cleanTask takes it down again, so a
            // rebuild does not count the same task twice.
            MirrorTaskCount.incrementUploadTotal(1)
            RemoteTaskProgressManager.sendStart(task!!)

            // The task service is started only when the upload task type maps to a task center
            // type.
            val finalRecoverType: TaskHolder.TaskType? =
                RemoteTaskProgressManager.transferTaskType(RemoteTaskUtil.TaskType.UPLOAD)
            if (finalRecoverType != null) {
                TaskRunningService.startTaskService(
                    ContextUtil.getContext(),
                    MessageCenter.HolderType.FILE,
                    finalRecoverType
                )
            }
        }
        // The returned record is read back from the database by the tag of the piece at
        // progressIndex, so it carries the stored row's values.
        val targetTaskInfo =
            FileIndexDBManager.getInstance(context)
                .getTaskItem(buildPieceKey(info.filePath, filePieces.get(progressIndex).index), info.remoteTaskId)
        LogUtil.d("mirror PreUploadTaskCallable pre task executor", "targetTaskInfo $targetTaskInfo")
        TrackerEx.getUploadFileInfoEvent(
            "Get_LocalFile",
            "success",
            "0",
            "T",
            info.remoteTaskId,
            info.dlDevice,
            DeviceInfoUtils.getDeviceType()
        )
        return DownloadResult.Result(0, "", targetTaskInfo)
    }

    /**
     * Runs the whole preparation on the calling executor thread.
     */
    override fun call(): DownloadResult.Result {
        return preUpload(context, uploadTaskInfo)
    }
    /**
     * Removes the piece rows and, if a task row exists, deletes it, lowers the upload total, and
     * lowers the success or fail count for result 0 or 1 (other results leave both unchanged). Its
     * progress status is then cleared and a progress update is sent for the removed task.
     */
    private fun cleanTask(remoteTaskId: String) {
        FileIndexDBManager.getInstance(context)
            .deleteTaskItems(remoteTaskId)
        // check if need to remove from db task
        val remoteTask = FileIndexDBManager.getInstance(ContextUtil.getContext()).getTaskByRemoteId(remoteTaskId)
        if (remoteTask != null) {
            FileIndexDBManager.getInstance(ContextUtil.getContext()).deleteTask(remoteTaskId)
            MirrorTaskCount.decrementUploadTotal()
            when (remoteTask.result) {
                0 -> MirrorTaskCount.decrementUploadSuccess()
                1 -> MirrorTaskCount.decrementUploadFail()
            }

            RemoteTaskProgressManager.removeStatus(remoteTask.id.toInt())
            RemoteTaskProgressManager.sendProgress(remoteTask)
        }
    }
}
