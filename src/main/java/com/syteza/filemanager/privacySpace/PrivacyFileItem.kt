/*
 * Wraps either a safe-box SecretFileInfo or an LcgFile behind one set of fields and getters, so
 * list code can treat both kinds alike. The init block copies the name, size, time, item count and
 * cover or thumbnail into mutable fields once, at construction. The path and type getters instead
 * check the model's type on every call. A model of any other type keeps the defaults: empty name,
 * zero size and time, false flags, and null or empty paths.
 */
package com.syteza.filemanager.privacySpace

import com.lenovo.leos.cloud.lcp.safeBox.business.SafeBoxOperate
import com.lenovo.leos.cloud.lcp.safeBox.data.entry.SecretFileInfo
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.sync.inter.LcgFileType
import com.syteza.filemanager.utils.FileUtils

import java.text.SimpleDateFormat
import java.util.Locale

import kotlin.text.removePrefix

class PrivacyFileItem(
    val model: Any
) {

    var isDir = false

    var name = ""
    var size = 0L
    var modifyTime = 0L
    var realFileCount = 0
    var coverPath: String? = null
    var detail: String? = null
    var isChecked = false


    init {
        if (model is SecretFileInfo) {
            isDir = model.isDir
            name = model.fileName ?: ""
            size = model.fileSize
            // sModifyTime is forced with !!, so a SecretFileInfo without a modify time throws
            // during construction.
            modifyTime = model.sModifyTime!!
            realFileCount = model.realFileCount
            // A missing cover becomes an empty string for SecretFileInfo. For an LcgFile,
            // coverPath stays null and the thumbnail URL goes into detail instead.
            coverPath = model.sCoverPath ?: ""
        } else if (model is LcgFile) {
            isDir = model.isDirectory
            name = model.name
            size = model.size
            modifyTime = model.timeModified
            realFileCount = model.itemCount
            detail = model.thumbUrl
        }
    }

    /**
     * Unlike absolutePath, this returns null when the model is neither type or when a
     * SecretFileInfo has no path.
     */
    val filePath: String? get() {
        return if (model is LcgFile) {
            model.fullPath
        } else if (model is SecretFileInfo) {
            model.sFilePath
        } else null
    }

    val lcgFile get() = when (model) {
        is LcgFile -> model
        else -> null
    }

    val secretFileInfo get() = when (model) {
        is SecretFileInfo -> model
        else -> null
    }

    @JvmField
    var checked = false

    fun formatModifyTime(): String {
        // A zero time gives an empty string. Any other value is read as epoch milliseconds and
        // formatted as year/month/day hour:minute in the device's default locale.
        return if (modifyTime.toInt() == 0) {
            ""
        } else SimpleDateFormat(
            "yyyy/MM/dd HH:mm",
            Locale.getDefault()
        ).format(modifyTime)

    }

    val absolutePath: String get() {
            return if (model is SecretFileInfo) {
                model.sFilePath ?: ""
            } else if (model is LcgFile) {
                model.fullPath
            } else ""
    }

    val relativePath: String get() {
            return if (model is SecretFileInfo) {
                // For safe-box files, the encodePath prefix from the SafeBoxOperate singleton is
                // stripped. A path without that prefix comes back unchanged, and a null path gives
                // an empty string.
                val path: String = SafeBoxOperate.getInstance().encodePath
                val sFilePath: String? = model.sFilePath
                sFilePath?.let { it.removePrefix(path) } ?: ""
            } else if (model is LcgFile) {
                model.fullPath
            } else ""
    }

    val isLcgFile get() = model is LcgFile

    /**
     * Only LcgFile entries that are device roots count as locked.
     */
    val isLocked: Boolean get() {
        return if (model is LcgFile) {
            model.isDeviceRoot
        } else false
    }

    val isImage: Boolean get() {
        return if (model is SecretFileInfo) {
            FileUtils.isImageFile(model.fileName)
        } else model is LcgFile && model.fileType == LcgFileType.IMAGE
    }

    /**
     * For safe-box files, the kind is guessed from the file name through FileUtils, while an
     * LcgFile uses its fileType. The result is true exactly when isImage or isVideo would be true.
     */
    val isMedia: Boolean get() {
        return if (model is SecretFileInfo) {
            FileUtils.isVideoFile(model.fileName) || FileUtils.isImageFile(model.fileName)
        } else if (model is LcgFile) {
            model.fileType == LcgFileType.IMAGE || model.fileType == LcgFileType.VIDEO
        } else false
    }

    val isVideo: Boolean get() {
        return if (model is SecretFileInfo) {
            FileUtils.isVideoFile(model.fileName)
        } else model is LcgFile && model.fileType == LcgFileType.VIDEO
    }

}
