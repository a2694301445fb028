/*
 * Represents one AI search hit, tagged by fileType as local, cloud or remote, and round-trips
 * through Gson as JSON. The computed properties dispatch on getFileType to give a download path, a
 * source label and whether a local copy exists. The converters copy a subset of the fields into
 * each storage layer's own file model, so local, cloud and remote code can handle the hit.
 */
package com.syteza.filemanager.aiSearch.xiaotian

import androidx.annotation.Keep
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.syteza.filemanager.R
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.cloud.model.CloudRepository
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil
import com.syteza.filemanager.remoteDevice.RemoteDeviceFileListModel
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.sync.impl.LcgFileImpl
import com.syteza.filemanager.utils.DeviceInfoUtils
import com.syteza.filemanager.utils.FileUtils
import remotedevice.RemoteShareManager
import java.io.Serializable

@Keep
data class SearchResponseFileModel(
    val fileType: Int, // 文件类型:0本地,1云空间,2远程
    val fileId: String, // 文件id
    val fileName: String, // 文件名
    val filePath: String, // 文件路径
    val modifiedTimeMillis: Long, // 文件上次修改时间戳
    val fileSize: Long, // 文件大小
    val width: Int?, // 宽
    val height: Int?, // 高
    val searchSource: String, // 检索来源
    val similarity: String, // 相似度
    val deviceId: String?, // 设备id（远程设备）
    val thumbnailUrl: String?, // 缩略图地址
    val downloadId: String, // 下载id

    //预览类型
    val previewType: String?,
    //文档类型
    val documentType: String,
    //远程设备类型
    val remoteType: Int?,
    //附加信息
    val extra: String?,
): Serializable{
    companion object {
        /**
         * Gson returns null for empty input and throws on malformed JSON. Because Gson fills
         * fields reflectively, a non-null property missing from the JSON can still end up null.
         */
        fun fromJson(jsonString: String): SearchResponseFileModel? {
            return Gson().fromJson(
                jsonString,
                object : TypeToken<SearchResponseFileModel>() {}.type
            )
        }
    }

    /**
     * Any unknown code falls back to LOCAL. For example, 5 gives LOCAL, so downloadPath is null
     * and isDownloaded is true for that hit.
     */
    fun getFileType(): FileType {
        return when (fileType) {
            0 -> FileType.LOCAL
            1 -> FileType.CLOUD
            2 -> FileType.REMOTE
            else -> FileType.LOCAL
        }
    }

    fun isImage(): Boolean = FileUtils.isImageFile(filePath)
    fun isVideo(): Boolean = FileUtils.isVideoFile(filePath)

    // 获取下载后的文件路径
    val downloadPath: String?
        get() = when (getFileType()) {
            // A local hit has no download path because filePath already points at the file on this
            // device.
            FileType.LOCAL -> {
                null
            }
            FileType.CLOUD -> {
                CloudRepository.buildLocalPath(fileId, fileName)
            }
            FileType.REMOTE -> {
                // Looks up the local copy from the device id, path, name, size and modification
                // time. The result is null when RemoteTaskUtil returns null.
                RemoteTaskUtil.getLocalPath(
                    deviceId,
                    filePath,
                    fileName,
                    fileSize,
                    modifiedTimeMillis
                )
            }
        }
    // 获取文件来源名称
    val fileSource: String
        get() {
            val result: String = when (getFileType()) {
                FileType.LOCAL -> {
                    DeviceInfoUtils.getDeviceName()
                }
                FileType.CLOUD -> {
                    ContextUtil.getContext().getString(R.string.cloud_disk)
                }
                FileType.REMOTE -> {
                    // Queries the device list on every read. Either a deviceId with no matching
                    // deRegId or a null deviceId falls back to the generic remote-device string.
                    val remoteDeviceList = RemoteShareManager.getInstance(ContextUtil.getContext()).queryDeviceList()
                    val remoteDeviceName =  remoteDeviceList.find {
                        it.deRegId == deviceId
                    }?.deviceName
                    remoteDeviceName ?: ContextUtil.getContext().getString(R.string.remote_device)
                }
            }
            return result
        }

    val isDownloaded: Boolean
        get() = when (getFileType()) {
            FileType.LOCAL -> {
                true
            }
            FileType.CLOUD -> {
                // Checks with the same id and name that downloadPath uses to build the cloud path.
                CloudRepository.isLocalFileExists(fileId, fileName)
            }
            FileType.REMOTE -> {
                // A remote hit counts as downloaded exactly when the lookup used by downloadPath
                // gives a non-null path.
                RemoteTaskUtil.getLocalPath(deviceId, filePath, fileName, fileSize, modifiedTimeMillis)?.let {
                    return true
                }
                false
            }
        }
    fun toJson(): String {
        return Gson().toJson(this)
    }

    /**
     * Returns the full JSON, so string templates and log lines print every field.
     */
    override fun toString(): String {
        return toJson()
    }

    /**
     * Copies the id, name, size, modification time and thumbnail, with filePath used as the
     * relative directory. Search-only fields such as similarity are not carried over.
     */
    fun convertToCloudModel(): LcgFile {
        val result: LcgFile = LcgFileImpl()

        result.setFileId(this.fileId)
        result.setFileName(this.fileName)
        result.setSize(this.fileSize)
        result.setLastUpdateTime(this.modifiedTimeMillis)
        result.setRelativeDirectoryPath(this.filePath)
        result.setThumbUrl(this.thumbnailUrl)
        return result
    }

    /**
     * Only the name, path, size and modification time are copied into the FileInfo.
     */
    fun convertToLocalModel(): FileInfo {
         val item = FileInfo().apply {
             fileName = this@SearchResponseFileModel.fileName
             filePath = this@SearchResponseFileModel.filePath
             fileSize = this@SearchResponseFileModel.fileSize
             modifiedTimeMillis = this@SearchResponseFileModel.modifiedTimeMillis
         }
        return item
    }

    fun convertToRemoteModel(): RemoteDeviceFileListModel {
        return RemoteDeviceFileListModel(
            fileId,
            deviceId,
            fileName,
            fileSize,
            modifiedTimeMillis,
            1,
            0,
            filePath,
            "",
            ""
        ).also {
            // Sets path again on the constructed model, from the same filePath passed to the
            // constructor.
            it.path = filePath
        }
    }


}
