package com.syteza.filemanager.privacySpace

import com.lenovo.leos.cloud.lcp.safeBox.business.SafeBoxOperate
import com.lenovo.leos.cloud.lcp.safeBox.data.entry.SecretFileInfo
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.sync.inter.LcgFileType
import com.syteza.filemanager.utils.FileUtils

import java.text.SimpleDateFormat
import java.util.Locale

import kotlin.text.removePrefix

/**
 * Wraps either a SecretFileInfo or an LcgFile behind one set of fields; any other model leaves
 * every field at its default and every query returns null, empty or false.
 */
class PrivacyFileItem(
    val model: Any
) {

    var dir = false

    var name = ""
    var size = 0L
    var modifyTime = 0L
    var realFileCount = 0
    var coverPath: String? = null
    var detail: String? = null
    var isChecked = false


    init {
        if (model is SecretFileInfo) {
            dir = model.isDir
            name = model.fileName ?: ""
            size = model.fileSize
            // Throws if sModifyTime is null, so a SecretFileInfo without a modify time cannot be
            // wrapped.
            modifyTime = model.sModifyTime!!
            realFileCount = model.realFileCount
            // A missing cover path becomes an empty string, while LcgFile items keep coverPath
            // null.
            coverPath = model.sCoverPath ?: ""
        } else if (model is LcgFile) {
            dir = model.isDirectory
            name = model.name
            size = model.size
            modifyTime = model.lastModified
            realFileCount = model.realFileCount
            detail = model.detail
        }
    }

    /**
     * Unlike getAbsolutePath, this returns null for an unknown model or a missing secret path.
     */
    fun getFilePath(): String? {
        return if (model is LcgFile) {
            model.filePath
        } else if (model is SecretFileInfo) {
            model.sFilePath
        } else null
    }

    fun getLcgFile() = when (model) {
        is LcgFile -> model
        else -> null
    }

    fun getSecretFileInfo() = when (model) {
        is SecretFileInfo -> model
        else -> null
    }

    var checked = false

    fun formatModifyTime(): String {
        // The check truncates to Int, so a time whose low 32 bits are zero also formats as empty.
        return if (modifyTime.toInt() == 0) {
            ""
        } else SimpleDateFormat(
            "yyyy/MM/dd HH:mm",
            Locale.getDefault()
        ).format(modifyTime)

    }

    fun getAbsolutePath(): String {
            return if (model is SecretFileInfo) {
                model.sFilePath ?: ""
            } else if (model is LcgFile) {
                model.absolutePath
            } else ""
    }

    fun getRelativePath(): String {
            return if (model is SecretFileInfo) {
                val path: String = SafeBoxOperate.getInstance().encodePath
                val sFilePath: String? = model.sFilePath
                // Combines the stored path with the safe box encode path; a null stored path gives
                // an empty string.
                sFilePath?.let { it.removePrefix(path) } ?: ""
            } else if (model is LcgFile) {
                model.absolutePath
            } else ""
    }

    fun isLcgFile() = model is LcgFile

    fun isLocked(): Boolean {
        return if (model is LcgFile) {
            model.isLocked
        } else false
    }

    fun isImage(): Boolean {
        // Secret files are classified by file name, cloud files by their declared type.
        return if (model is SecretFileInfo) {
            FileUtils.isImageFile(model.fileName)
        } else model is LcgFile && model.fileType == LcgFileType.IMAGE
    }

    fun isMedia(): Boolean {
        return if (model is SecretFileInfo) {
            FileUtils.isVideoFile(model.fileName) || FileUtils.isImageFile(model.fileName)
        } else if (model is LcgFile) {
            model.fileType == LcgFileType.IMAGE || model.fileType == LcgFileType.VIDEO
        } else false
    }

    fun isVideo(): Boolean {
        return if (model is SecretFileInfo) {
            FileUtils.isVideoFile(model.fileName)
        } else model is LcgFile && model.fileType == LcgFileType.VIDEO
    }

}
