package com.syteza.filemanager.mirror.utils

import android.content.Context
import android.os.Environment
import android.webkit.MimeTypeMap
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import java.io.File
import java.io.IOException
import java.net.URLConnection
import java.security.MessageDigest
import java.util.Locale

/**
 * Folders and file helpers of the remote device feature: downloads from other devices go to
 * the public download folder, previews and upload copies to the app's cache.
 */
object FileUtils {

    private const val DOWNLOAD_DIR_NAME = "RemoteFiles"
    private const val PREVIEW_DIR_NAME = "preview"
    private const val UPLOAD_CACHE_DIR_NAME = "upload"
    private const val TEMP_CACHE_DIR_NAME = "temp"
    private const val THUMB_DIR_NAME = "thumb"

    /**
     * Part of every path under the app's own external folder; files there are the app's caches
     * and are never indexed or listed as user files.
     */
    const val CACHE_DIR = "/Android/data/com.syteza.filemanager/"

    /**
     * The same folder under the name the Java storages read.
     */
    const val cacheDir = CACHE_DIR

    /** A file moved to the recycle bin is renamed to TRASH_PREFIX + name + TRASH_SUFFIX. */
    const val TRASH_PREFIX = ".fmtrashed-"
    const val TRASH_SUFFIX = ".del"

    /** Marks the number that makes a trashed name unique, right after TRASH_PREFIX: "~2~". */
    private val TRASH_INDEX = Regex("^~\\d+~")

    private val IMAGE = setOf("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif", "wbmp", "dng", "tif", "tiff", "ico", "svg")
    private val VIDEO = setOf("mp4", "3gp", "3gpp", "3g2", "mkv", "avi", "mov", "wmv", "flv", "webm", "ts", "m4v", "mpeg", "mpg", "rm", "rmvb", "asf")
    private val AUDIO = setOf("mp3", "wav", "aac", "m4a", "flac", "ogg", "oga", "amr", "awb", "wma", "mid", "midi", "opus", "ape", "imy", "ota", "xmf")
    private val WORD = setOf("doc", "docx", "dot", "dotx")
    private val EXCEL = setOf("xls", "xlsx", "xla", "xlc", "xlm", "xlt", "xlw", "csv")
    private val POWERPOINT = setOf("ppt", "pptx", "pot", "pps")
    private val VISIO = setOf("vdx", "vsd", "vss", "vst", "vsw", "vsx", "vtx")
    private val OTHER_DOC = setOf("pdf", "txt", "epub", "html", "rp")
    private val ARCHIVE = setOf("zip", "rar", "7z")
    private val APK = setOf("apk")

    /** Category numbers of SuffixConfig: image, video, audio, document, archive. */
    private const val TYPE_UNKNOWN = 0
    private const val TYPE_IMAGE = 1
    private const val TYPE_VIDEO = 2
    private const val TYPE_AUDIO = 3
    private const val TYPE_DOC = 4
    private const val TYPE_ZIP = 5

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

    /**
     * Makes the folders that previews of remote files are written to.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun ensurePreviewDirs() {
        ensureDir(File(getPreviewRootDir()))
        ensureDir(File(getPreviewCacheDir()))
    }

    /**
     * Root of the preview caches, under the name the storages use.
     */
    @JvmStatic
    fun getPreviewCacheRoot(): String {
        return getPreviewRootDir()
    }

    /**
     * Folder, ending with a separator, of the previews made of local files for other devices of
     * the user.
     */
    @JvmStatic
    fun getPreviewUploadDir(userId: String?): String {
        val dir = File(File(getPreviewRootDir(), UPLOAD_CACHE_DIR_NAME), userId ?: "")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir.absolutePath + File.separator
    }

    /**
     * Folder of the thumbnails made of local files.
     */
    @JvmStatic
    fun getThumbCacheDir(context: Context?): String {
        val root = context?.let { it.externalCacheDir ?: it.cacheDir } ?: cacheRoot()
        val dir = File(root, THUMB_DIR_NAME)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir.absolutePath
    }

    @JvmStatic
    fun getThumbDir(context: Context?): String {
        return getThumbCacheDir(context)
    }

    /**
     * Zip file that a batch of thumbnails is packed into before it is uploaded.
     */
    @JvmStatic
    fun getThumbCacheZipPath(context: Context?, key: String): String {
        return File(File(getThumbCacheDir(context), "zip").apply { mkdirs() }, "$key.zip").absolutePath
    }

    /**
     * Zip file of the thumbnails that are sent for vectorizing.
     */
    @JvmStatic
    fun getVectorThumbZipPath(context: Context?, key: String): String {
        return File(File(getThumbCacheDir(context), "vectoring").apply { mkdirs() }, "$key.zip").absolutePath
    }

    @JvmStatic
    fun getVectoringThumbZipPath(context: Context?, key: String): String {
        return getVectorThumbZipPath(context, key)
    }

    /**
     * Thumbnail of a local file as it is offered to a smart connect device: one file per path in
     * the thumbnail folder.
     */
    @JvmStatic
    fun getScThumbCachePath(filePath: String?): String {
        val dir = File(getThumbCacheDir(ContextUtil.getContext()), "sc")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return File(dir, md5(filePath ?: "") + ".png").absolutePath
    }

    private fun md5(text: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(text.toByteArray())
        return digest.joinToString("") { String.format(Locale.ROOT, "%02x", it) }
    }

    /**
     * The readable copy of a file that cannot be read by path (Android/data), by its name.
     */
    @JvmStatic
    fun getTempCacheFile(fileName: String?): File {
        return File(File(cacheRoot(), TEMP_CACHE_DIR_NAME), getFileNameFromPath(fileName))
    }

    /**
     * Makes an empty copy file for the name and gives it.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun createCacheFile(fileName: String?): File {
        val file = getTempCacheFile(fileName)
        ensureDir(file.parentFile!!)
        if (file.exists()) {
            file.delete()
        }
        file.createNewFile()
        return file
    }

    /**
     * Removes the copy file of a name or path.
     */
    @JvmStatic
    fun deleteTempCacheFile(fileName: String?) {
        if (fileName.isNullOrEmpty()) {
            return
        }
        val file = getTempCacheFile(fileName)
        if (file.exists()) {
            file.delete()
        }
    }

    /**
     * Same as checkSpace, under the name smart connect uses.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun hasEnoughSpace(dir: File, needSize: Long): Boolean {
        return checkSpace(dir, needSize)
    }

    @JvmStatic
    fun deleteFiles(path: String?): Boolean {
        return deletePath(path)
    }

    /**
     * Last segment of a path; "" for null.
     */
    @JvmStatic
    fun getFileNameFromPath(path: String?): String {
        if (path == null) {
            return ""
        }
        return path.substring(path.lastIndexOf('/') + 1)
    }

    /**
     * The path without its last segment, ending with a separator.
     */
    @JvmStatic
    fun getPathWithoutName(path: String?): String {
        if (path == null) {
            return ""
        }
        return path.substring(0, path.lastIndexOf('/') + 1)
    }

    @JvmStatic
    fun getParentDirPath(path: String?): String {
        return getPathWithoutName(path)
    }

    @JvmStatic
    fun getFileExtensionFromPath(path: String?): String {
        return getFileExtension(path)
    }

    @JvmStatic
    fun getFileExtensionByFileName(fileName: String?): String {
        return getFileExtension(fileName)
    }

    @JvmStatic
    fun getSuffix(fileName: String?): String {
        return getFileExtension(fileName)
    }

    /**
     * MIME type of an extension: the platform's table first, then the JDK's; null when neither
     * knows it.
     */
    private fun mimeOfExtension(ext: String): String? {
        if (ext.isEmpty()) {
            return null
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
            ?: URLConnection.guessContentTypeFromName("a.$ext")
    }

    @JvmStatic
    fun hasMimeType(ext: String?): Boolean {
        return mimeOfExtension((ext ?: "").lowercase(Locale.ROOT)) != null
    }

    /**
     * MIME type of a file name; the any-type pattern when it is not known.
     */
    @JvmStatic
    fun getMIMEType(fileName: String?): String {
        return mimeOfExtension(getFileExtension(fileName)) ?: "*/*"
    }

    @JvmStatic
    fun getMimeTypeByName(fileName: String?): String {
        return getMIMEType(fileName)
    }

    /**
     * MIME type of a file, or null when it is not known.
     */
    @JvmStatic
    fun getMIMEType(file: File?): String? {
        return mimeOfExtension(getFileExtension(file?.name))
    }

    @JvmStatic
    fun getMimeType(file: File?): String? {
        return getMIMEType(file)
    }

    private fun ext(nameOrSuffix: String?): String {
        if (nameOrSuffix == null) {
            return ""
        }
        return if (nameOrSuffix.contains('.')) getFileExtension(nameOrSuffix) else nameOrSuffix.lowercase(Locale.ROOT)
    }

    @JvmStatic
    fun isImage(suffix: String?): Boolean = ext(suffix) in IMAGE

    @JvmStatic
    fun isVideo(suffix: String?): Boolean = ext(suffix) in VIDEO

    @JvmStatic
    fun isAudio(suffix: String?): Boolean = ext(suffix) in AUDIO

    @JvmStatic
    fun isWord(suffix: String?): Boolean = ext(suffix) in WORD

    @JvmStatic
    fun isExcel(suffix: String?): Boolean = ext(suffix) in EXCEL

    @JvmStatic
    fun isPowerPoint(suffix: String?): Boolean = ext(suffix) in POWERPOINT

    @JvmStatic
    fun isPdf(suffix: String?): Boolean = ext(suffix) == "pdf"

    @JvmStatic
    fun isVisio(suffix: String?): Boolean = ext(suffix) in VISIO

    @JvmStatic
    fun isZip(suffix: String?): Boolean = ext(suffix) in ARCHIVE

    @JvmStatic
    fun isApk(suffix: String?): Boolean = ext(suffix) in APK

    @JvmStatic
    fun isDocumentByName(suffix: String?): Boolean {
        val e = ext(suffix)
        return e in WORD || e in EXCEL || e in POWERPOINT || e in VISIO || e in OTHER_DOC
    }

    /**
     * Category of a suffix as SuffixConfig numbers them; 0 when it is in none.
     */
    private fun category(suffix: String?): Int {
        return when {
            isImage(suffix) -> TYPE_IMAGE
            isVideo(suffix) -> TYPE_VIDEO
            isAudio(suffix) -> TYPE_AUDIO
            isDocumentByName(suffix) -> TYPE_DOC
            isZip(suffix) -> TYPE_ZIP
            else -> TYPE_UNKNOWN
        }
    }

    /**
     * True when the suffix belongs to one of the categories.
     */
    @JvmStatic
    fun isKnownFileType(suffix: String?): Boolean {
        return category(suffix) != TYPE_UNKNOWN
    }

    /**
     * True when the suffix is not of the category type, or, for documents, not of the subType
     * (FileHelper's numbers). A subType below 0 takes the whole category; a type below 0 (unset)
     * takes every file.
     */
    @JvmStatic
    fun isNotCategory(type: Int, subType: Int, suffix: String?, strict: Boolean): Boolean {
        return type >= 0 && (category(suffix) != type
                || type == TYPE_DOC && subType >= 0 && !FileHelper.isFileOfSubType(subType, ext(suffix)))
    }

    /**
     * Name a file gets when it is moved to the recycle bin.
     */
    @JvmStatic
    fun makeTrashedName(fileName: String): String {
        return TRASH_PREFIX + fileName + TRASH_SUFFIX
    }

    /**
     * Trashed name with a number, for when the plain trashed name is taken.
     */
    @JvmStatic
    fun makeIndexedTrashedName(fileName: String, index: Int): String {
        return TRASH_PREFIX + "~" + index + "~" + fileName + TRASH_SUFFIX
    }

    /**
     * True for the name (or path) of a file in the recycle bin.
     */
    @JvmStatic
    fun isRecycleFile(name: String?): Boolean {
        val fileName = getFileNameFromPath(name)
        return fileName.startsWith(TRASH_PREFIX) && fileName.endsWith(TRASH_SUFFIX)
    }

    /**
     * The name a trashed file had before; a name that is not a trashed one is given back as is.
     */
    @JvmStatic
    fun getRecoverName(trashedName: String?): String {
        val name = getFileNameFromPath(trashedName)
        if (!isRecycleFile(name)) {
            return name
        }
        val inner = name.substring(TRASH_PREFIX.length, name.length - TRASH_SUFFIX.length)
        return inner.replaceFirst(TRASH_INDEX, "")
    }

    @JvmStatic
    fun restoreTrashedName(trashedName: String?): String {
        return getRecoverName(trashedName)
    }

    /**
     * Names left out of listings even when hidden files are shown: recycle bin entries and the
     * media scanner's marker files.
     */
    @JvmStatic
    fun isIgnoredFileName(name: String?): Boolean {
        if (name.isNullOrEmpty()) {
            return true
        }
        return isRecycleFile(name) || name == ".nomedia" || name == ".thumbnails"
    }

    /**
     * True for a path that smart search may index: not hidden, not in the recycle bin, not in the
     * app's own folders.
     */
    @JvmStatic
    fun isPathValidateForSmartSearch(path: String?): Boolean {
        if (path.isNullOrEmpty()) {
            return false
        }
        return !path.contains("/.") && !path.contains(CACHE_DIR) && !path.startsWith(getPreviewRootDir())
    }

    @JvmStatic
    fun isValidVectorPath(path: String?): Boolean {
        return isPathValidateForSmartSearch(path)
    }
}

fun makeTrashedName(fileName: String): String = FileUtils.makeTrashedName(fileName)

fun makeIndexedTrashedName(fileName: String, index: Int): String = FileUtils.makeIndexedTrashedName(fileName, index)

fun getMimeTypeByName(fileName: String?): String = FileUtils.getMimeTypeByName(fileName)

/**
 * The path without the extension of its last segment: "/a/b.txt" gives "/a/b"; a name with no
 * dot, or one that only starts with a dot, is given back as is.
 */
fun removeExtension(path: String): String {
    val dot = path.lastIndexOf('.')
    val slash = path.lastIndexOf('/')
    return if (dot > slash + 1) path.substring(0, dot) else path
}
