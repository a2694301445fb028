/*
 * Prepares one file upload for a remote task and returns the piece record the upload should start
 * from. If piece rows already exist for the remote task id, it resumes: `fileOffset` selects the
 * piece (positive means the piece holding that byte, -1 means restart from the first, anything
 * else means the first unfinished piece), and it resets later progress in the database. With no
 * stored rows, it validates the local path and splits the file into 5 MiB pieces. It then writes a
 * task row and the piece rows, notifies the progress manager and starts the task service.
 * `MirrorTaskCount`, `RemoteTaskProgressManager` and the task tables are shared state that both
 * paths update.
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
 * Runs one preparation per `call()` on whatever executor submits it, using the context and the
 * upload request given at construction.
 */
class PreUploadTaskV2Callable(
    var context: Context,
    private val fileIndexUploadTaskInfo: FileIndexUploadTaskInfo
) : Callable<RemoteBool.Result> {

    companion object {
        /**
         * Log tag used by every `LogUtil.d` call in this class.
         */
        const val TAG = "mirror PreUploadTaskCallable pre task executor"
    }

    /**
     * Runs synchronously on the calling thread. The result code is 0 on success and 3000, 3004,
     * 3005 or 3006 on a local-file failure.
     */
    override fun call(): RemoteBool.Result {
        return preUpload(context, fileIndexUploadTaskInfo)
    }

    /**
     * Every branch ends in its own return, so `result` is assigned just before each exit. A code
     * of 0 can still carry a null `taskInfo`, both for a finished task and when the read-back
     * piece is missing.
     */
    private fun preUpload(context: Context, info: FileIndexUploadTaskInfo): RemoteBool.Result {
        var result: RemoteBool.Result?
        // 1. 读取本地信息
        val taskInfos =
            FileIndexDBManager.getInstance(context).getTaskItems(info.remoteTaskId)
        // Stored piece rows mean the task was prepared before, so the file is not read or split
        // again. Null or empty falls through to step 2.
        if (taskInfos != null && taskInfos.isNotEmpty()) {
            var taskInfo: DownloadTaskInfo? = null
            // These hold the url and url time of the most recent fully uploaded piece seen before
            // the chosen one. They are copied onto the chosen piece so it carries them forward;
            // both stay "" if no earlier piece finished.
            var url = ""
            var lastUpdateUrlTime = ""
            // Resume from a byte offset: find the piece whose cumulative byte range contains the
            // offset.
            if (info.fileOffset > 0) {
                var temp: Long = 0
                var currentIndex: Int
                var i =
                    0
                val length: Int = taskInfos.size
            // Adds up `pieceSize` to get each piece's end offset. For example, with 5242880-byte
            // pieces and offset 6000000, the first end is 5242880 (no match) and the second is
            // 10485760 (match). So the piece at position 1 is chosen and `currentIndex` becomes 2.
            // An offset of exactly 5242880 also lands in the second piece, because `until`
            // excludes the end.
            loop1@ while (true) {
                // The offset lies past every piece. `taskInfo` stays null, pieces from position 1
                // onward are still reset, and the method ends with "Task is Complete".
                if (i >= length) {
                    currentIndex = 1
                    break
                }
                val p = taskInfos[i]
                // Exact float comparison: only a piece whose fraction was stored as exactly 1.0
                // counts as finished.
                if (p.fraction == 1.0f) {
                    url = p.url
                    lastUpdateUrlTime = p.lastUpdateUrlTime
                }
                temp += p.pieceSize
                if (info.fileOffset in 1 until temp) {
                    LogUtil.d(TAG, " preUpload, fileOffset:" + info.fileOffset + " requestTag : " + p.tag + " p : " + p)
                    taskInfo = p
                    taskInfo.lastUpdateUrlTime = lastUpdateUrlTime
                    taskInfo.url = url
                    currentIndex = i + 1
                    break@loop1
                }
                i++
            }
                val taskInfoList: MutableList<DownloadTaskInfo>
                taskInfoList = ArrayList()
                val sizeInfo = taskInfos.size
                // `currentIndex` is the list position just after the chosen piece. Every later
                // piece has its size, fraction, status and result zeroed so it uploads again,
                // while the chosen piece keeps its own progress. With 4 pieces and `currentIndex`
                // 2, positions 2 and 3 are reset.
                for (j in currentIndex until sizeInfo) {
                    val o = taskInfos[j]
                    o.currentSize = 0
                    o.fraction = 0f
                    o.status = 0
                    o.result = 0
                    taskInfoList.add(o)
                }
                if (taskInfoList.size > 0) {
                    FileIndexDBManager.getInstance(context).taskItemDao
                        .update(taskInfoList)
                }

                //reset progress
                val task2 =
                    FileIndexDBManager.getInstance(ContextUtil.getContext()).getTaskByRemoteId(
                        info.remoteTaskId
                    )
                // The task row is looked up through `ContextUtil.getContext()`, not the
                // constructor context. A missing row skips the counter and progress reset.
                if (task2 != null) {
                    // A result of 0 is taken off the upload-success count and 1 off the fail count
                    // before the task is marked unfinished. Any other result value touches neither
                    // counter.
                    when (task2.result) {
                        0 -> {
                            MirrorTaskCount.decrementUploadSuccess();
                        }

                        1 -> {
                            MirrorTaskCount.decrementUploadFail();
                        }
                    };
                    val dao =
                        FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao
                    // Puts the task back to status and result -1 and drops its id from the
                    // finished set. `notifyProcess` then publishes the reset state.
                    task2.status = -1
                    task2.result = -1
                    dao.updateEntity(task2)
                    RemoteTaskProgressManager.removeFinishId(task2.id.toInt())
                    RemoteTaskProgressManager.notifyProcess(task2)
                }
            } else if (info.fileOffset != -1L) {
                for (p in taskInfos) {
                    if (p.fraction == 1.0f) {
                        url = p.url
                        lastUpdateUrlTime = p.lastUpdateUrlTime
                    }
                    if (p.fraction < 1.0f) {
                        LogUtil.d(TAG, " preUpload, requestTag : " + p.tag + " p : " + p)
                        taskInfo = p
                        taskInfo.lastUpdateUrlTime = lastUpdateUrlTime
                        taskInfo.url = url
                        break
                    }
                }
            } else {
                // Offset -1 restarts the whole upload: the first stored piece is returned and
                // every piece, including that one, is zeroed.
                taskInfo = taskInfos[0]
                LogUtil.d(TAG, " preUpload 2, fileOffset:" + info.fileOffset + " ")
                var taskInfoList: MutableList<DownloadTaskInfo>
                taskInfoList = ArrayList()
                for (o in taskInfos) {
                    o.currentSize = 0
                    o.fraction = 0f
                    o.status = 0
                    o.result = 0
                    taskInfoList.add(o)
                }
                if (taskInfoList.size > 0) {
                    FileIndexDBManager.getInstance(context).taskItemDao
                        .update(taskInfoList)
                }

                //reset progress
                val task2 =
                    FileIndexDBManager.getInstance(ContextUtil.getContext()).getTaskByRemoteId(
                        info.remoteTaskId
                    )
                // Same counter and progress reset as in the positive-offset branch, applied to the
                // full restart.
                if (task2 != null) {
                    when (task2.result) {
                        0 -> {
                            MirrorTaskCount.decrementUploadSuccess();
                        }

                        1 -> {
                            MirrorTaskCount.decrementUploadFail();
                        }
                    };
                    val dao =
                        FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao
                    task2.status = -1
                    task2.result = -1
                    dao.updateEntity(task2)
                    RemoteTaskProgressManager.removeFinishId(task2.id.toInt())
                    RemoteTaskProgressManager.notifyProcess(task2)
                }
            }
            if (taskInfo != null) {
                // This runs after the reset above, so for a positive offset the task row ends at
                // status 1 with `currentSize` equal to the offset. This overrides the -1 status
                // just written. `endTime` and `averageSpeed` are cleared so timing starts fresh.
                if (info.fileOffset > 0) {
                    //断点续传情况下，初始化子任务列表时，父任务进度设置
                    val task =
                        FileIndexDBManager.getInstance(ContextUtil.getContext())
                            .getTaskByRemoteId(
                                info.remoteTaskId
                            )
                    if (task != null) {
                        val dao =
                            FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao
                        task.status = 1
                        task.result = -1
                        task.endTime = 0L
                        task.averageSpeed = 0f
                        task.currentSize = info.fileOffset
                        dao.updateEntity(task)
                    }
                }
                // The stored piece is returned with its copied url fields. The caller continues
                // from it rather than from a newly split piece.
                result = RemoteBool.Result(
                    resultCode = 0,
                    resultMsg = ("File:" + info.filePath + " found in previous task, continue"),
                    taskInfo = (taskInfo)
                )
                return result
            } else {
                // No unfinished piece was found. This is reported as code 0 with a null
                // `taskInfo`, so callers must check `taskInfo` and not only the code.
                result = RemoteBool.Result(
                    resultCode = 0,
                    resultMsg = "Task is Complete",
                    taskInfo = null
                )
                return result
            }
        }

        // 2. 读取本地文件
        var file: File
        val path = info.filePath
        // An empty path is rejected with 3000, the same code used for a missing file, before any
        // `File` is built.
        if (path.isEmpty()) {
            TrackerEx.getUploadFileInfoEvent(
                "Get_LocalFile",
                "Request filepath is null or empty.localFileId:" + info.localFileId,
                "3000",
                "F",
                info.remoteTaskId, info.dlDevice, Devices.getCurrentOpDevice()
            )
            result = RemoteBool.Result(
                resultCode = 3000,
                resultMsg = "Request filepath is null or empty.localFileId:" + info.localFileId
            )
            return result
        } else {
            file = File(path)
            // A directory cannot be split into pieces, so it fails with 3006 without touching the
            // database.
            if (file.isDirectory) {
                if (BuildConfig.DEBUG) {
                    LogUtil.d(TAG, "find Directory $file")
                }
                TrackerEx.getUploadFileInfoEvent(
                    "Get_LocalFile",
                    "3006",
                    "Request file $path is a directory",
                    "F",
                    info.remoteTaskId, info.dlDevice, Devices.getCurrentOpDevice()
                )
                result = RemoteBool.Result(
                    resultCode = 3006,
                    resultMsg = "Request file " + path + " is a directory"
                )
                return result
            } else {
                if (BuildConfig.DEBUG) {
                    LogUtil.d(TAG, "find File $file")
                }
                // For Android data paths, an existing upload cache file named after `fileName` is
                // preferred. Otherwise the path is converted through `documentFileToFile`. If both
                // give null, the original `File` is kept and checked below.
                if (AndroidDataAccess.isAndroidDataPath(path)) {
                    var cacheFile: File? =
                        FileUtils.getLeFileUploadCacheFile(info.fileName)
                    if (cacheFile?.exists() != true) {
                        cacheFile = AndroidDataAccess.documentFileToFile(path)
                        LogUtil.d(
                            TAG,
                            "transfer to documentFile: $path"
                        )
                    }
                    if (cacheFile != null) {
                        file = cacheFile
                    }
                }
                // A missing file also updates the file-index row for this path, setting sync and
                // fileStatus to 0. `checkEventSync` then runs, and only after that does the method
                // return 3000.
                if (!file.exists()) {
                    LogUtil.d(TAG, "no local File 2: $path")
                    TrackerEx.getUploadFileInfoEvent(
                        "Get_LocalFile",
                        "File:$path not found",
                        "3000",
                        "F",
                        info.remoteTaskId, info.dlDevice, Devices.getCurrentOpDevice()
                    )

                    val fileIndex =
                        FileIndexDBManager.getInstance(
                            context
                        )
                            .getFileIndexByPath(info.filePath)
                    if (fileIndex != null) {
                        fileIndex.sync = 0
                        fileIndex.fileStatus = 0
                        FileIndexDBManager.getInstance(
                            context
                        )
                            .fileIndexDao.updateEntity(fileIndex)
                        LogUtil.d(
                            TAG,
                            "fileIndices marked deleting have updated to local DB data: " +
                                    fileIndex + " cuz fileIndex referred file cannot be found"
                        )

                        FileIndexSyncAdapter.checkEventSync()
                    }
                    result = RemoteBool.Result(
                        resultCode = 3000,
                        resultMsg = ("File:" + path + " not found")
                    )
                    return result
                } else {
                    val fileLength = file.length()
                    // A zero or negative length gets the same file-index update as a missing file,
                    // but returns 3004.
                    if (fileLength <= 0) {

                        val fileIndex =
                            FileIndexDBManager.getInstance(
                                context
                            )
                                .getFileIndexByPath(info.filePath)
                        if (fileIndex != null) {
                            fileIndex.sync = 0
                            fileIndex.fileStatus = 0
                            FileIndexDBManager.getInstance(
                                context
                            )
                                .fileIndexDao.updateEntity(fileIndex)
                            LogUtil.d(
                                TAG,
                                "fileIndices marked deleting have updated to local DB data: " +
                                        fileIndex + " cuz fileIndex referred file size is 0"
                            )

                            FileIndexSyncAdapter.checkEventSync()
                        }

                        TrackerEx.getUploadFileInfoEvent(
                            "Get_LocalFile",
                            "File:$path is exist,but length is 0",
                            "3004",
                            "F",
                            info.remoteTaskId, info.dlDevice, Devices.getCurrentOpDevice()
                        )
                        result = RemoteBool.Result(
                            resultCode = 3004,
                            resultMsg = ("File:" + path + " is exist,but length is 0")
                        )
                        return result
                    } else {
                        // 3. 文件分块处理
                        val FIXED_PIECE_SIZE: Long = 5 * 1024 * 1024
                        val filePieces = PiecemealToUploadFactory.splitFile(
                            file,
                            0,
                            FIXED_PIECE_SIZE,
                            false
                        )
                        // `splitFile` returning no pieces is reported as 3005. The task tables are
                        // left untouched.
                        if (filePieces.size() < 1) {
                            LogUtil.d(TAG, " filePieces is empty!")
                            TrackerEx.getUploadFileInfoEvent(
                                "Get_LocalFile",
                                "FilePiece is empty",
                                "3005",
                                "F",
                                info.remoteTaskId, info.dlDevice, Devices.getCurrentOpDevice()
                            )
                            result = RemoteBool.Result(
                                resultCode = 3005,
                                resultMsg = "FilePiece is empty"
                            )
                            return result
                        } else {
                            // 4. 构建 taskInfo 信息
                            var currentIndex = 1
                            val newTaskInfos = ArrayList<DownloadTaskInfo>()
                            // `index` is both the loop bound and the piece count stamped on every
                            // piece. `task.totalPartCount` later reads it back from the first
                            // record.
                            val index: Int = filePieces.size()
                            // piece keys in filePieces start at 1
                            for (i in 1..index) {
                                filePieces.get(i).totalPieceCount = index
                                val taskInfo =
                                    DownloadTaskInfo.fromPiece(
                                        info,
                                        filePieces.get(i)
                                    )
                                // The tag has the form path@index, the key used later with
                                // `getTaskItem` to read the starting piece back.
                                val tag = generateRequestTag(taskInfo.filePath, taskInfo.index)
                                taskInfo.tag = tag
                                // Each record gets its own `currentTimeMillis` call, so timestamps
                                // within one split may differ slightly.
                                val timestamp = System.currentTimeMillis()
                                taskInfo.timestamp = timestamp
                                newTaskInfos.add(taskInfo)
                            }
                            // 5. 更新 task & taskInfo 数据表
                            if (newTaskInfos.isNotEmpty()) {
                                // Reuses the task row for this remote id if one exists, otherwise
                                // starts a new `Task2`. Either way `insertEntity` writes it below.
                                var task =
                                    FileIndexDBManager.getInstance(ContextUtil.getContext())
                                        .getTaskByRemoteId(
                                            info.remoteTaskId
                                        )
                                if (task == null) {
                                    task = Task2()
                                }
                                var piecesSize = 0L
                                // Same cumulative search as the resume path, but `currentIndex`
                                // here is a 1-based piece key. With 5242880-byte pieces, offset
                                // 6000000 stops at `i1` 1, giving key 2. An offset of 0 or past
                                // the end leaves key 1.
                                for (i1 in 0 until newTaskInfos.size) {
                                    val p = newTaskInfos[i1]
                                    piecesSize += newTaskInfos[i1].pieceSize
                                    if (info.fileOffset in 1 until piecesSize) {
                                        LogUtil.d(
                                            TAG,
                                            " preUpload, 2 fileOffset:" + info.fileOffset + " requestTag : " + p.tag + " currentIndex : " + (i1 + 1)
                                        )
                                        currentIndex = i1 + 1
                                        break
                                    }
                                }
                                val deviceInfo: DeviceInfo? =
                                    RemoteModel.getDeviceInfo(info.did)
                                // A missing device record yields `des` null, which becomes an
                                // empty `didDes` below.
                                val des = if (deviceInfo == null) null else deviceInfo.deviceName
                                val taskDao =
                                    FileIndexDBManager.getInstance(context)
                                        .taskDao
                                task.createTime = System.currentTimeMillis()
                                task.taskType = info.taskType.ordinal

                                task.fileName = info.fileName
                                task.filePath = info.filePath
                                task.fileId = info.localFileId.toString()
                                task.remoteTaskId = info.remoteTaskId
                                task.sid = info.sid
                                task.did = info.did
                                task.didDes =
                                    if (des == null) "" else des
                                task.dlDevice = info.dlDevice
                                task.userId = Devices.getUserId()
                                    .toLong()
                                // Total size and part count come from the first piece record;
                                // `newTaskInfos` is non-empty at this point.
                                task.totalSize = newTaskInfos[0].totalSize
                                task.totalPartCount = newTaskInfos[0].totalPieceCount
                                task.status = -1
                                task.fileModifiedTime = info.modifyTime
                                // `currentSize` is only set for a positive offset, so a fresh or
                                // restarted upload keeps whatever the row already had.
                                if (info.fileOffset > 0) {
                                    task.currentSize = info.fileOffset
                                }
                                // The task row is written before its piece rows. The counters and
                                // `notifyStart` follow only after both writes.
                                taskDao.insertEntity(task)
                                FileIndexDBManager.getInstance(
                                    context
                                ).taskItemDao.insert(newTaskInfos)

                                //notify ui
                                MirrorTaskCount.incrementUploadTotal(1);
                                // The running-task service starts only when `transferTaskType`
                                // maps UPLOAD to a non-null type.
                                RemoteTaskProgressManager.notifyStart(task)
                                val taskType =
                                    RemoteTaskProgressManager.transferTaskType(RemoteTaskUtil.TaskType.UPLOAD)
                                if (taskType != null) {
                                    TaskRunningService.startTaskService(
                                        ContextUtil.getContext(),
                                        MessageCenter.HolderType.FILE,
                                        taskType
                                    )
                                }
                            }
                            // 6. return
                            val tag =
                                generateRequestTag(info.filePath, filePieces.get(currentIndex).index)
                            // The starting piece is read back from the database by tag and remote
                            // id, so the returned record is the stored row. If the lookup finds
                            // nothing, the method still returns code 0 with a null `taskInfo`.
                            val targetTaskInfo =
                                FileIndexDBManager.getInstance(
                                    context
                                )
                                    .getTaskItem(tag, info.remoteTaskId)
                            LogUtil.d(TAG, "targetTaskInfo $targetTaskInfo")
                            TrackerEx.getUploadFileInfoEvent(
                                "Get_LocalFile",
                                "success",
                                "0",
                                "T",
                                info.remoteTaskId, info.dlDevice, Devices.getCurrentOpDevice()
                            )
                            result = RemoteBool.Result(
                                resultCode = 0,
                                resultMsg = "",
                                taskInfo = (targetTaskInfo)
                            )
                            return result
                        }
                    }
                }
            }
        }
    }

    /**
     * Joins path and piece index with "@", for example "/sdcard/a.txt@3". Building tags and
     * reading them back both go through this method, so they stay in the same form.
     */
    private fun generateRequestTag(path: String, index: Int): String {
        val tag = String.format(
            "%s@%s", path, index
        )
        return tag
    }
}
