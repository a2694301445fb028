/*
 * Stores one file transfer as a Room row: the task, when it started, the local file written, the
 * device that started it and the remote file's path, name, size and modification time. taskType
 * holds an ordinal of RemoteTaskUtil.TaskType, so reordering that enum changes what stored rows
 * mean. equals matches records by localFileName alone, and toJsonString renames several properties
 * in its output.
 */
package com.syteza.filemanager.mirror.data.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil
import org.json.JSONException
import org.json.JSONObject

/*
* 传输记录表
* */
@Entity
class LocalRecord {
    /*
    * data base id
    * */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

    /*
     * 文件的唯一id
    * */
    @ColumnInfo
    var fileId: String = ""

    @ColumnInfo
    var remoteTaskId: String = ""

    /*
     * 传输类型
    * */
    @ColumnInfo
    var taskType: Int = RemoteTaskUtil.TaskType.DOWNLOAD.ordinal

    /*
     * 传输发起的时间
    * */
    @ColumnInfo
    var createTime: Long = 0

    /*
     * 传输写入的文件绝对路径
    * */
    @ColumnInfo
    var localFileName: String = ""

    /*
     * 发起该传输的设备id
    * */
    @ColumnInfo
    var deviceId: String = ""

    /*
     * 设备描述
    * */
    @ColumnInfo
    var didDes: String = ""

    /*
     * 要下载的远端文件的绝对路径
    * */
    @ColumnInfo
    var remotefilePath: String? = ""

    /*
     * 要下载的远端文件的名称
    * */
    @ColumnInfo
    var remoteFileName: String = ""

    /*
     * 要下载的远端文件的大小
    * */
    @ColumnInfo
    var totalSize: Long = 0

    /*
     * 要下载的远端文件的最后修改时间
    * */
    @ColumnInfo
    var remoteModifiedTime: Long = 0

    /*
     * 已下载的远端文件在本地的最后修改时间
    * */
    @ColumnInfo
    var localModifiedTime: Long = 0

    /**
     * Returns true for the same instance or for another LocalRecord with the same localFileName
     * and ignores every other property, so two transfers writing one local path count as equal.
     */
    override fun equals(other: Any?): Boolean {
        return super.equals(other) || (other is LocalRecord && localFileName == other.localFileName)
    }

    /**
     * Renames keys: localFileName becomes localFilePath, deviceId becomes did, remotefilePath
     * becomes filePath, remoteFileName becomes fileName and remoteModifiedTime becomes
     * fileModifiedTime. A null remotefilePath leaves filePath out.
     */
    fun toJsonString(): String {
        val jsonObj = JSONObject()
        try {
            jsonObj.put("id", id)
            jsonObj.put("fileId", fileId)
            jsonObj.put("remoteTaskId", remoteTaskId)
            jsonObj.put("taskType", taskType)
            jsonObj.put("createTime", createTime)
            jsonObj.put("localFilePath", localFileName)
            jsonObj.put("did", deviceId)
            jsonObj.put("didDes", didDes)
            jsonObj.put("filePath", remotefilePath)
            jsonObj.put("fileName", remoteFileName)
            jsonObj.put("totalSize", totalSize)
            jsonObj.put("fileModifiedTime", remoteModifiedTime)
            jsonObj.put("localModifiedTime", localModifiedTime)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jsonObj.toString()
    }
}
