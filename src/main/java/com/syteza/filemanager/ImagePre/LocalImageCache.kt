/*
 * Maps a cloud file to a fixed local download path and returns that path only when the file there
 * still matches the remote entry. Both public lookups build the same path shape from the storage
 * root, the name and the id, then apply the same four checks. They differ only in whether the
 * values come from an LcgFile or from separate arguments. Nothing is cached in memory, so every
 * call reads the file system again.
 */
package com.syteza.filemanager.ImagePre

import android.os.Environment
import com.syteza.filemanager.sync.LcgFile
import java.io.File

/**
 * 检查给定云端文件是否已经有对应的本地缓存。
 *
 * 本地缓存路径为 "LeCloudDownload/LeDrive/<文件名主体>_<文件id><扩展名>"，
 * 这里用同样的路径规则去找目标文件：文件存在、类型一致(目录 vs 文件)，
 * 并且比对修改时间和大小——本地文件不早于云端文件(lastModified >= remote)且大小一致，
 * 说明缓存可用；否则视为没有可用缓存。
 */
object LocalImageCache {

    private fun getDownloadRoot(): String {
        return File(Environment.getExternalStorageDirectory(), "LeCloudDownload/LeDrive").absolutePath
    }

    private fun buildCachePath(root: String, file: LcgFile): String {
        val name = file.fileName
        val baseName = extractBaseName(name)
        val extension = extractExtension(name)
        // Example: name "photo.jpg" with id "42" gives "<root>/photo_42.jpg". A name with no dot,
        // or one starting with a dot, makes both helpers return null, and the template then
        // inserts the text "null".
        return "$root/${baseName}_${file.fileId}$extension"
    }

    private fun buildCachePathByName(root: String, fileName: String, fileId: String): String {
        val baseName = extractBaseName(fileName)
        val extension = extractExtension(fileName)
        return "$root/${baseName}_${fileId}$extension"
    }

    private fun extractExtension(name: String): String? {
        // Splits at the first dot, so "a.tar.gz" yields base "a" and extension ".tar.gz". A dot at
        // index 0 counts as no extension. The trim predicate strips spaces and control characters
        // from both ends.
        val index = name.indexOf(".")
        return if (index > 0) name.substring(index).trim { it <= ' ' } else null
    }

    private fun extractBaseName(name: String): String? {
        val index = name.indexOf(".")
        return if (index > 0) name.substring(0, index).trim { it <= ' ' } else null
    }

    /**
     * 如果存在可用的本地缓存，返回缓存的绝对路径；否则返回空字符串。
     */
    fun findCachedFile(file: LcgFile): String {
        val filePath = buildCachePath(getDownloadRoot(), file)
        val localFile = File(filePath)
        // All four must hold: the file exists, the directory/file kind matches, the local time is
        // at or after the remote time, and the length matches to the byte. If any one fails, the
        // method returns "".
        if (localFile.exists()
                && localFile.isDirectory == file.isDirectory
                && file.timeModified <= localFile.lastModified()
                && localFile.length() == file.size) {
            return localFile.absolutePath
        }
        return ""
    }

    /**
     * Runs the same checks as findCachedFile for callers that hold the remote fields separately
     * rather than as an LcgFile.
     */
    fun findCachedFileByName(fileName: String, fileId: String, remoteModifiedTime: Long, isDir: Boolean, remoteSize: Long): String {
        val filePath = buildCachePathByName(getDownloadRoot(), fileName, fileId)
        val localFile = File(filePath)
        if (localFile.exists()
                && localFile.isDirectory == isDir
                && remoteModifiedTime <= localFile.lastModified()
                && localFile.length() == remoteSize) {
            return localFile.absolutePath
        }
        return ""
    }

}
