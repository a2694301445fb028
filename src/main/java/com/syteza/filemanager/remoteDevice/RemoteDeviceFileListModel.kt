/*
 * Models one file entry listed from a remote device, filled either through Gson field mapping or
 * through fromJson from an org.json object. It also carries mutable state, such as selection,
 * progress and FileStatus, that neither input sets. Getters derive a download key, formatted dates
 * and type checks from the stored fields. Equality is decided by id alone.
 */
package com.syteza.filemanager.remoteDevice

import com.google.gson.annotations.SerializedName
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.utils.DataFormatUtils
import org.json.JSONObject

open class RemoteDeviceFileListModel constructor(
    val id: String?,
    val deRegId: String?,
    val name: String? = "",
    val size: Long = 0L,
    /**
     * 文件修改时间
     */
    val modifyTime: Long = 0L,
    val type: Int?,
    val subType: Int?,
    @SerializedName(value = "localfileid", alternate = ["localFileId"]) val localfileid: String?,
    var thumbnail: String?,
    var largeUrl: String?,
    var score: Double? = 0.0, // 评分
    var previewType: String? = "",
    var searchSource: Int? = -1,
) {
    var isSelect: Boolean = false
    var progress: Double? = 0.0
    var status: LcgFile.FileStatus = LcgFile.FileStatus.IDLE
    var path: String? = null
    var page: Int = 0

    /**
     * Null parts become empty; e.g. deRegId "d1" and localfileid "42" give "d142".
     */
    val downloadID get() = deRegId.orEmpty() + localfileid.orEmpty()

    val dateString: String get() {
        val sdf = "yyyy/MM/dd"
        return DataFormatUtils.formatDate(modifyTime, sdf)
    }

    val dateTimeString: String get() {
        val sdf = "yyyy/MM/dd HH:mm"
        return DataFormatUtils.formatDate(modifyTime, sdf)
    }

    fun hasThumb() = thumbnail != null
    /**
     * Only type code -2 counts as a directory; a null type never does.
     */
    fun isDir() = type != null && type == -2
    val isVideo get() = type != null && type == 2
    /**
     * Only type codes 1 and 2 report that a thumbnail is shown.
     */
    val isShowThumbnail get() = type == 1 || type == 2
    fun getFileStatus(): LcgFile.FileStatus {
        // status may still be null when the object was created without running the constructor
        return this.status ?: LcgFile.FileStatus.IDLE
    }

    /**
     * 获取文件扩展名
     * @return 扩展名
     */
    fun getExtension(): String {
        if (name == null) return ""
        // Examples: "a.tar.gz" gives "gz", "README" and "file." give an empty result, and
        // ".hidden" gives "hidden".
        val index = name.lastIndexOf(".")
        if (index == -1) {
            return ""
        }
        if (index == name.length - 1) {
            return ""
        }
        return name.substring(index + 1)
    }

    /**
     * Equal when the references match or the ids match; a non-model argument compares this id
     * against null.
     */
    override fun equals(other: Any?): Boolean {
        if (!super.equals(other)) {
            if (this.id != (other as? RemoteDeviceFileListModel)?.id) return false
        }
        return true
    }

    override fun toString(): String {
        // Omits score, previewType and searchSource.
        return "RemoteDeviceFileListModel(id=$id, deRegId=$deRegId, name=$name, size=$size, modifyTime=$modifyTime, type=$type, subType=$subType, localfileid=$localfileid, thumbnail=$thumbnail, largeUrl=$largeUrl, isSelect=$isSelect, progress=$progress, status=$status, path=$path, page=$page)"
    }

    companion object {
        /**
         * Missing keys yield the opt defaults, not null: type and subType become 0 and strings
         * become empty, so hasThumb is true. searchSource becomes 0 rather than the constructor
         * default of -1.
         */
        fun fromJson(jsonObject: JSONObject): RemoteDeviceFileListModel {
            return RemoteDeviceFileListModel(
                id = jsonObject.optString("id"),
                deRegId = jsonObject.optString("deRegId"),
                name = jsonObject.optString("name"),	//文件名
                size = jsonObject.optLong("size"),	//文件大小，byte
                modifyTime = jsonObject.optLong("modifyTime"),	//修改时间
                type = jsonObject.optInt("type"),	//文件类型，1图片，2视频
                subType = jsonObject.optInt("subType"),	//文件子类型
                localfileid = jsonObject.optString("localFileId"),	//本地文件信息ID
                thumbnail = jsonObject.optString("thumbnail"),	//缩略图的访问url
                largeUrl = jsonObject.optString("largeUrl"),
                score = jsonObject.optDouble("score", 0.0),
                previewType = jsonObject.optString("previewType", ""),
                searchSource = jsonObject.optInt("searchSource")
            )
        }
    }
}
