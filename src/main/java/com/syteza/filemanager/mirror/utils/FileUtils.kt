package com.syteza.filemanager.mirror.utils

import android.os.Environment
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import java.io.File
import java.io.IOException
import java.util.Locale

/**
 * Folders and file helpers of the remote device feature: downloads from other devices go to
 * the public download folder, previews and upload copies to the app's cache.
 */
object FileUtils {

    private const val DOWNLOAD_DIR_NAME = "RemoteFiles"
    private const val PREVIEW_DIR_NAME = "preview"
    private const val UPLOAD_CACHE_DIR_NAME = "upload"

    /**
     * Folder that files downloaded from other devices are saved in.
     */
    @JvmStatic
    fun getLeFileDownloadDir(): String {
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        return File(downloads, DOWNLOAD_DIR_NAME).absolutePath
    }

    /**
     * Makes the download folder when it is missing.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun checkInitDownloadDir() {
        ensureDir(File(getLeFileDownloadDir()))
    }

    private fun cacheRoot(): File {
        val context = ContextUtil.getContext()
        return context.externalCacheDir ?: context.cacheDir
    }

    /**
     * Root of the preview caches.
     */
    @JvmStatic
    fun getPreviewRootDir(): String {
        return File(cacheRoot(), PREVIEW_DIR_NAME).absolutePath
    }

    /**
     * Folder of the previews fetched from other devices.
     */
    @JvmStatic
    fun getPreviewCacheDir(): String {
        return File(getPreviewRootDir(), "download").absolutePath
    }

    /**
     * Makes the preview folder when it is missing.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun checkInitPreviewDownloadDir() {
        ensureDir(File(getPreviewCacheDir()))
    }

    @Throws(IOException::class)
    private fun ensureDir(dir: File) {
        if (!dir.isDirectory && !dir.mkdirs()) {
            throw IOException("cannot create folder " + dir.absolutePath)
        }
    }

    /**
     * The copy of a local file that an upload to another device reads from.
     */
    @JvmStatic
    fun getLeFileUploadCacheFile(fileName: String): File {
        val dir = File(cacheRoot(), UPLOAD_CACHE_DIR_NAME)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return File(dir, fileName)
    }

    /**
     * Removes the upload copy of the named file; a null name removes nothing.
     */
    @JvmStatic
    fun deleteLeFileUploadCacheFile(fileName: String?) {
        if (fileName.isNullOrEmpty()) {
            return
        }
        val file = File(File(cacheRoot(), UPLOAD_CACHE_DIR_NAME), fileName)
        if (file.exists()) {
            file.delete()
        }
    }

    /**
     * Extension of a file name or path in lower case, without the dot; "" when it has none.
     */
    @JvmStatic
    fun getFileExtension(fileName: String?): String {
        if (fileName.isNullOrEmpty()) {
            return ""
        }
        val name = fileName.substring(fileName.lastIndexOf('/') + 1)
        val dot = name.lastIndexOf('.')
        if (dot < 0 || dot == name.length - 1) {
            return ""
        }
        return name.substring(dot + 1).lowercase(Locale.ROOT)
    }

    /**
     * True when the folder's volume has more than needSize bytes free. The folder is made when it
     * is missing.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun checkSpace(dir: File, needSize: Long): Boolean {
        ensureDir(dir)
        return dir.usableSpace > needSize
    }

    /**
     * Deletes a file, or a folder with all it holds. True when nothing is left at the path.
     */
    @JvmStatic
    fun deletePath(path: String?): Boolean {
        if (path.isNullOrEmpty()) {
            return false
        }
        val file = File(path)
        if (!file.exists()) {
            return true
        }
        return file.deleteRecursively()
    }

    @JvmStatic
    fun deletePaths(paths: List<String?>) {
        for (path in paths) {
            deletePath(path)
        }
    }
}
