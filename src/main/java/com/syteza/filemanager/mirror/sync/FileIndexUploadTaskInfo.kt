/*
 * Converts an upload task record to and from a JSON string. toJsonString writes each field under a
 * fixed key, and parseFromJson reads those same keys back, storing taskType by its enum name.
 */
package com.syteza.filemanager.mirror.sync

import com.syteza.filemanager.utils.AppLogger

import org.json.JSONException
import org.json.JSONObject

data class FileIndexUploadTaskInfo(
    var localFileId: Long = 0L,
    var filePath: String = "",
    var fileName: String = "",
    var modifyTime: Long = 0L,
    var remoteTaskId: String = "",
    var uploadType: Int = 2,
    var url: String = "",
    var taskType: RemoteTaskUtil.TaskType,
    var sid: String = "",
    var did: String = "",
    var lastUpdateUrlTime: Long? = null,
    var userId: Long = 0L,
    // serialized under the "downloadDeviceType" key
    var dlDevice: String? = "",
    var fileOffset: Long = 0L,
    var firstTrigger: Boolean = true,
) {
    companion object {
        /**
         * Returns null when the text is not a JSON object or taskType holds no valid enum name.
         * Missing keys fall back to opt defaults: 0, "", or false. So firstTrigger becomes false
         * and uploadType becomes 0, not the constructor defaults true and 2.
         */
        fun parseFromJson(json: String): FileIndexUploadTaskInfo? {
            return try {
                val jsonObj = JSONObject(json)
                val info = FileIndexUploadTaskInfo(
                    localFileId = jsonObj.optLong("localFileId"),
                    filePath = jsonObj.optString("filePath"),
                    fileName = jsonObj.optString("fileName"),
                    modifyTime = jsonObj.optLong("modifyTime"),
                    remoteTaskId = jsonObj.optString("remoteTaskId"),
                    uploadType = jsonObj.optInt("uploadType"),
                    url = jsonObj.optString("url"),
                    taskType = RemoteTaskUtil.TaskType.valueOf(jsonObj.optString("taskType")),
                    sid = jsonObj.optString("sid"),
                    did = jsonObj.optString("did"),
                    lastUpdateUrlTime = jsonObj.optLong("lastUpdateUrlTime"),
                    userId = jsonObj.optLong("userId"),
                    dlDevice = jsonObj.optString("downloadDeviceType"),
                    fileOffset = jsonObj.optLong("fileOffset"),
                    firstTrigger = jsonObj.optBoolean("firstTrigger")
                )
                info
            } catch (e: Exception) {
                e.printStackTrace()
                AppLogger.e("FileIndexTaskInfo", "parseFromJson $e")
                null
            }
        }
    }

    fun toJsonString(): String {
        val jsonObj = JSONObject()
        try {
            jsonObj.put("localFileId", localFileId)
            jsonObj.put("filePath", filePath)
            jsonObj.put("fileName", fileName)
            jsonObj.put("modifyTime", modifyTime)
            jsonObj.put("remoteTaskId", remoteTaskId)
            jsonObj.put("uploadType", uploadType)
            jsonObj.put("url", url)
            jsonObj.put("taskType", taskType.name)
            jsonObj.put("sid", sid)
            jsonObj.put("did", did)
            jsonObj.put("userId", userId)
            // With org.json, putting a null value removes the key. A null lastUpdateUrlTime
            // therefore comes back as 0L, and a null dlDevice comes back as "".
            jsonObj.put("lastUpdateUrlTime", lastUpdateUrlTime)
            jsonObj.put("downloadDeviceType", dlDevice)
            jsonObj.put("fileOffset", fileOffset)
            jsonObj.put("firstTrigger", firstTrigger)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // If a put throws, the object built up to that point is still returned.
        return jsonObj.toString()
    }
}
