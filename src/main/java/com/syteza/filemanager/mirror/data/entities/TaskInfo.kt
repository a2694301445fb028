/*
 * Holds one transfer piece record: the remote task it belongs to, the source device, file path and
 * size, the piece's index and byte range, and progress counters. The two companion factories build
 * a record either from an upload piece description or from a downloaded Task. They copy only
 * identity and file fields and leave progress at its defaults. genFilePiece turns the stored range
 * back into a FilePiece. equals compares remoteTaskId and tag together, and toJsonString writes
 * the fields into a JSON object string.
 */
package com.syteza.filemanager.mirror.data.entities

import com.syteza.filemanager.mirror.sync.FileIndexUploadTaskInfo
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil
import com.syteza.net.server.upload.block.FilePiece
import java.io.File
import org.json.JSONException
import org.json.JSONObject

class TaskInfo {

    /**
     * 任务信息id
     */
    var id: Long = 0

    /**
     * 本地索引id
     * */
    var localFileId = 0.toLong()

    /**
     * 远端索引id
     */
    var remoteLocalFileId = ""

    /**
     * 远程任务id
     */
    var remoteTaskId = ""

    /**
     * 任务类型，取RemoteTaskUtil.TaskType的序号
     */
    var taskType = RemoteTaskUtil.TaskType.UPLOAD.ordinal

    /**
     * 用户id
     */
    var userId = 0.toLong()

    /**
     * 扩展
     */
    var extra: String? = null

    /**
     * 任务状态
     */
    var status = 0

    /**
     * 任务结果
     */
    var result = 0

    /**
     * 参数
     */
    var params: String? = null

    /**
     * 时间戳
     */
    var timestamp = 0.toLong()

    /**
     * 最后修改时间
     */
    var modifyTime = 0.toLong()

    /**
     * 传输源SID
     */
    var sid: String = ""

    /**
     * 传输源devId
     */
    var did = ""

    /**
     * 文件路径
     */
    var filePath = ""

    /**
     * 文件名称
     */
    var fileName = ""

    /**
     * 文件总大小
     */
    var totalSize = -1L

    /**
     * 传输url
     */
    var url: String? = null

    /**
     * 最后更新url时间
     */
    var lastUpdateUrlTime: String? = null

    /**
     * 远程谁下载
     */
    var dlDevice: String? = ""

    /**
     * 分片总数
     */
    var totalPieceCount = 0

    /**
     * 分片index
     */
    var index = 0

    /**
     * 分片start
     */
    var start: Long = 0

    /**
     * 分片end
     */
    var end: Long = 0

    /**
     * 分片大小
     */
    var pieceSize: Long = 0

    /**
     * 当前完成数据
     */
    var currentSize: Long = 0

    /**
     * 网络回调的写入长度
     */
    var writeSize: Long = 0

    /**
     * 进度0~1
     */
    var fraction = 0.0f

    /**
     * 下载该分片时父文件夹路径
     */
    var downloadFolder: String? = null

    /**
     * 任务组标签
     */
    var tag: String = ""

    /**
     * 文件修改时间
     * */
    var fileModifiedTime: Long = 0

    /**
     * Factories that return a fresh TaskInfo; in both of them, id, status, result, tag, pieceSize
     * and the progress counters keep their defaults.
     */
    companion object{
        fun fillAndGetUploadTaskInfo(
            info: FileIndexUploadTaskInfo,
            filePiece: FilePiece
        ): TaskInfo {
            val taskInfo = TaskInfo()
            taskInfo.remoteTaskId = info.remoteTaskId
            taskInfo.localFileId = info.localFileId
            taskInfo.taskType = info.taskType.ordinal
            taskInfo.userId = info.userId
            taskInfo.sid = info.sid
            taskInfo.did = info.did
            taskInfo.url = info.url
            taskInfo.filePath = info.filePath
            taskInfo.fileName = info.fileName
            // Size is read from the piece's file on disk at call time, not taken from info;
            // java.io.File.length returns 0 when the file does not exist.
            taskInfo.totalSize = filePiece.file.length()
            taskInfo.dlDevice = info.dlDevice
            // info.modifyTime goes into fileModifiedTime, not into modifyTime, which stays 0.
            taskInfo.fileModifiedTime = info.modifyTime
            // index, start, end and totalPieceCount come from the piece, so genFilePiece can later
            // rebuild the same range.
            taskInfo.index = filePiece.index
            taskInfo.start = filePiece.start
            taskInfo.end = filePiece.end
            taskInfo.totalPieceCount = filePiece.totalPieceCount
            return taskInfo
        }

        fun fillAndGetDownloadTaskInfo(task: Task): TaskInfo {
            val taskInfo = TaskInfo()
            // The Task's fileId becomes remoteLocalFileId; localFileId and url are left unset.
            taskInfo.remoteLocalFileId = task.fileId
            taskInfo.fileName = task.fileName
            // Calling toString on a null filePath yields the text "null", so the stored path is
            // never null.
            taskInfo.filePath = task.filePath.toString()
            // modifyTime takes the task's updateTime, while the file's own time goes to
            // fileModifiedTime below.
            taskInfo.modifyTime = task.updateTime
            taskInfo.remoteTaskId = task.remoteTaskId
            // Only the piece count is copied here; index, start and end stay 0.
            taskInfo.totalPieceCount = task.totalPartCount
            taskInfo.totalSize = task.totalSize
            taskInfo.taskType = task.taskType
            taskInfo.sid = task.sid
            taskInfo.did = task.did
            taskInfo.userId = task.userId
            taskInfo.dlDevice = task.dlDevice
            taskInfo.fileModifiedTime = task.fileModifiedTime
            return taskInfo
        }
    }

    /**
     * True for the same instance, or for any TaskInfo with equal remoteTaskId and equal tag. Index
     * and range are ignored, so pieces 0 and 3 of one task under one tag count as equal.
     */
    override fun equals(other: Any?): Boolean {
        return super.equals(other) || other is TaskInfo && remoteTaskId == other.remoteTaskId && tag == other.tag
    }

    /**
     * Builds the piece from filePath plus the stored range and count, passing them in the order
     * file, start, end, index, totalPieceCount. For a record made by fillAndGetDownloadTaskInfo,
     * start, end and index are still 0 unless they were set later.
     */
    fun genFilePiece(): FilePiece {
        return FilePiece(File(filePath), start, end, index, totalPieceCount)
    }

    /**
     * 转换为json字符串
     */
    fun toJsonString(): String {
        // Most keys match the field names, but pieceSize is written under "totalPieceSize". A null
        // extra, params, url, lastUpdateUrlTime or downloadFolder removes its key.
        val jsonObj = JSONObject()
        try {
            jsonObj.put("id", id)
            jsonObj.put("localFileId", localFileId)
            jsonObj.put("remoteLocalFileId", remoteLocalFileId)
            jsonObj.put("remoteTaskId", remoteTaskId)
            jsonObj.put("taskType", taskType)
            jsonObj.put("userId", userId)
            jsonObj.put("extra", extra)
            jsonObj.put("status", status)
            jsonObj.put("result", result)
            jsonObj.put("params", params)
            jsonObj.put("timestamp", timestamp)
            jsonObj.put("modifyTime", modifyTime)
            jsonObj.put("sid", sid)
            jsonObj.put("did", did)
            jsonObj.put("filePath", filePath)
            jsonObj.put("fileName", fileName)
            jsonObj.put("totalSize", totalSize)
            jsonObj.put("tag", tag)
            jsonObj.put("url", url)
            jsonObj.put("lastUpdateUrlTime", lastUpdateUrlTime)
            jsonObj.put("totalPieceCount", totalPieceCount)
            jsonObj.put("index", index)
            jsonObj.put("start", start)
            jsonObj.put("end", end)
            jsonObj.put("downloadFolder", downloadFolder)
            jsonObj.put("fraction", fraction)
            jsonObj.put("totalPieceSize", pieceSize)
            jsonObj.put("currentSize", currentSize)
            jsonObj.put("writeSize", writeSize)
            jsonObj.put("fileModifiedTime", fileModifiedTime)
        } catch (e: JSONException) {
            // A failing put keeps the keys added before it and skips the rest; the partial object
            // is still returned.
            e.printStackTrace()
        }
        return jsonObj.toString()
    }



}
