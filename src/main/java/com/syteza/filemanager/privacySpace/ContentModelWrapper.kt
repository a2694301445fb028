/*
 * Adapts two entry types, a private safe-box file and a cloud file, into one flat model for list
 * display, selection and deletion. The constructor copies the shared fields once, and the methods
 * branch on the wrapped type at call time. Any other model type keeps the default values and false
 * or empty answers.
 */
package com.syteza.filemanager.privacySpace

import com.lenovo.leos.cloud.lcp.safeBox.business.SafeBoxOperate
import com.lenovo.leos.cloud.lcp.safeBox.data.entry.SecretFileInfo
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.sync.inter.LcgFileType
import com.syteza.filemanager.utils.FileUtils

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * `isSelect` is plain UI state that the wrapper never changes by itself.
 */
class ContentModelWrapper(val model: Any) {
    var fileName: String = ""
    var modifyTime: Long = 0
    var fileSize: Long = 0
    var subfileNumber: Int = 0
    var isDirectory: Boolean = false
    var thumbnail: String? = null
    var thumbnailUrl: String? = null
    var isSelect = false

    /**
     * Values are copied only once, so later changes to the wrapped object do not show up in these
     * fields.
     */
    init {
        if (model is SecretFileInfo) {
            isDirectory = model.isDir
            fileName = model.fileName ?: ""
            fileSize = model.fileSize
            // A safe-box entry must carry a modify time here, or construction throws.
            modifyTime = model.sModifyTime!!
            subfileNumber = model.realFileCount
            // Local entries get a cover path in `thumbnail` and keep `thumbnailUrl` null. Cloud
            // entries do the reverse.
            thumbnail = model.sCoverPath ?: ""
        } else if (model is LcgFile) {
            isDirectory = model.isDirectory
            fileName = model.fileName
            fileSize = model.size
            modifyTime = model.timeModified
            subfileNumber = model.itemCount
            thumbnailUrl = model.thumbUrl
        }
    }

    fun isVideo(): Boolean {
        if (model is SecretFileInfo) {
            // For safe-box files, the video check is made on the file name with
            // `FileUtils.isCamera`.
            return if (FileUtils.isCamera(model.fileName)) {
                true
            } else {
                false
            }
        } else if (model is LcgFile) {
            return model.fileType == LcgFileType.VIDEO
        }
        return false
    }

    fun isImage(): Boolean {
        if (model is SecretFileInfo) {
            return if (FileUtils.isImage(model.fileName)) {
                true
            } else {
                false
            }
        } else if (model is LcgFile) {
            return model.fileType == LcgFileType.IMAGE
        }
        return false
    }

    fun isCloud() = model is LcgFile

    /**
     * For safe-box files, this strips the safe-box encode-path prefix. A path without that prefix
     * comes back unchanged, and a missing path gives an empty string.
     */
    fun getRelativePathToRoot(): String {
        if (model is SecretFileInfo) {
            val encodePath = SafeBoxOperate.getInstance().encodePath
            return model.sFilePath?.removePrefix(encodePath) ?: ""
        } else if (model is LcgFile) {
            return model.fullPath
        }
        return ""
    }

    fun getPath(): String {
        if (model is SecretFileInfo) {
           return model.sFilePath ?: ""
        } else if (model is LcgFile) {
            return model.fullPath
        }
        return ""
    }

    /**
     * Deletion is keyed by file id for cloud entries and by full path for safe-box entries, and
     * gives null for any other type.
     */
    fun getDelBaseId(): String? {
        if (model is LcgFile) {
            return model.fileId
        } else if (model is SecretFileInfo) {
            return model.sFilePath
        }
        return null
    }

    /**
     * Applies the same image and video tests as `isImage` and `isVideo`, so only media entries get
     * a thumbnail.
     */
    fun isShowThumbnail(): Boolean {
        return if (model is SecretFileInfo) {
            FileUtils.isCamera(model.fileName) || FileUtils.isImage(model.fileName)
        } else if (model is LcgFile) {
            model.fileType == LcgFileType.IMAGE || model.fileType == LcgFileType.VIDEO
        } else {
            false
        }
    }

    /**
     * Always false for safe-box entries, since only cloud files can be a device root.
     */
    fun isDeviceRoot(): Boolean {
        val lcgFile = model as? LcgFile
        return lcgFile?.isDeviceRoot ?: false
    }

    val getSecretFileInfoOrNull: SecretFileInfo?
        get() = model as? SecretFileInfo

    val getLcgFileOrNull: LcgFile?
        get() = model as? LcgFile

    /**
     * A zero modify time gives an empty string. Otherwise the time is treated as epoch
     * milliseconds and formatted in the default locale.
     */
    fun getDateTimeString(): String {
        return if (modifyTime.toInt() == 0) "" else SimpleDateFormat(
            "yyyy/MM/dd HH:mm",
            Locale.getDefault()
        ).format(modifyTime)
    }
}
