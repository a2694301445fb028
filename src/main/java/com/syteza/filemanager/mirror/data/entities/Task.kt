/*
 * Holds one remote transfer task record: identifiers, source and target devices, file details and
 * transfer progress, all as mutable fields with defaults. Equality ignores every field except
 * remoteTaskId. toJsonString flattens the fields into a JSON object string.
 * TaskInfo.fillAndGetDownloadTaskInfo copies a subset of these fields into a per-piece TaskInfo,
 * so renaming or retyping a field here also affects that copy.
 */
package com.syteza.filemanager.mirror.data.entities

import com.syteza.filemanager.mirror.sync.RemoteTaskUtil
import org.json.JSONException
import org.json.JSONObject

class Task {

    /**
     * 任务id
     */
    var id: Long = 0

    /**
     * 网络索引文件ID
     */
    var fileId: String = ""

    /**
     * 任务ID
     */
    var remoteTaskId: String = ""

    /**
     * 任务类型，取RemoteTaskUtil.TaskType的序号
     */
    var taskType = RemoteTaskUtil.TaskType.DOWNLOAD.ordinal

    /**
     * 用户ID
     * */
    var userId: Long = 0

    /**
     * 扩展
     */
    var extra: String? = null

    /**
     * 任务状态
     */
    var status: Int = -1

    /**
     * 任务结果
     */
    var result: Int = -1

    /**
     * 错误消息
     */
    var errMsg: String = ""

    /**
     * 任务创建时间
     */
    var createTime: Long = 0

    /**
     * 任务更新时间
     */
    var updateTime: Long = 0

    /**
     * 任务完成时间
     */
    var endTime: Long = 0

    /**
     * 传输源SID
     * */
    var sid: String = ""

    /**
     * 传输源devId
     * */
    var did: String = ""

    /**
     * 目标sinkDevId
     * */
    var didDes: String = ""

    /**
     * 文件路径
     */
    var filePath: String? = ""

    /**
     * 文件名称
     */
    var fileName: String = ""

    /**
     * 文件总大小
     * */
    var totalSize: Long = 0
    /**
     * 文件拆分总数
     * */
    var totalPartCount: Int = 0

    /**
     * 文件缩略图url
     */
    var thumbnail: String? = ""

    /**
     * 远程谁下载
     * */
    var dlDevice: String? = ""

    /**
     * 当前完成数据
     * */
    var currentSize: Long = 0

    /**
     * 网络回调的写入长度
     * */
    var writeSize: Long = 0

    /**
     * 进度0~1
     * */
    var fraction = 0.0f

    /**
     * 平均速度
     * */
    var averageSpeed = 0.0f

    /**
     * 是否为不可见任务
     * */
    var invisibleTask = false

    /**
     * File modification time, copied unchanged into TaskInfo.fileModifiedTime by
     * fillAndGetDownloadTaskInfo and written under the same key by toJsonString.
     */
    var fileModifiedTime: Long = 0

    /**
     * 索引文件id
     * */
    var fileIndexId:String = ""

    /**
     * True for the same instance, or for any other Task whose remoteTaskId matches. id, status,
     * progress and every other field are not compared, so two records with different id but equal
     * remoteTaskId count as equal.
     */
    override fun equals(other: Any?): Boolean {
        return super.equals(other) || other is Task && remoteTaskId == other.remoteTaskId
    }

    /**
     * 转换为json字符串
     */
    fun toJsonString(): String {
        // Keys match the field names. JSONObject.put removes the key when the value is null, so a
        // null extra, filePath or dlDevice leaves that key absent instead of writing a JSON null.
        val jsonObj = JSONObject()
        try {
            jsonObj.put("id", id)
            jsonObj.put("fileId", fileId)
            jsonObj.put("remoteTaskId", remoteTaskId)
            jsonObj.put("taskType", taskType)
            jsonObj.put("userId", userId)
            jsonObj.put("extra", extra)
            jsonObj.put("status", status)
            jsonObj.put("result", result)
            jsonObj.put("errMsg", errMsg)
            jsonObj.put("createTime", createTime)
            jsonObj.put("updateTime", updateTime)
            jsonObj.put("endTime", endTime)
            jsonObj.put("sid", sid)
            jsonObj.put("did", did)
            jsonObj.put("didDes", didDes)
            jsonObj.put("filePath", filePath)
            jsonObj.put("fileName", fileName)
            jsonObj.put("totalSize", totalSize)
            jsonObj.put("totalPartCount", totalPartCount)
            jsonObj.put("dlDevice", dlDevice)
            jsonObj.put("currentSize", currentSize)
            jsonObj.put("writeSize", writeSize)
            jsonObj.put("fraction", fraction)
            jsonObj.put("averageSpeed", averageSpeed)
            jsonObj.put("invisibleTask", invisibleTask)
            jsonObj.put("fileModifiedTime", fileModifiedTime)
            jsonObj.put("fileIndexId", fileIndexId)
        } catch (e: JSONException) {
            // If any put throws, the keys already added stay and the rest are skipped, and the
            // partly filled object is still returned below.
            e.printStackTrace()
        }
        return jsonObj.toString()
    }

}
