package com.syteza.filemanager.archive

import android.app.Application
import android.content.ContentResolver
import android.net.Uri
import com.syteza.filemanager.model.BaseRepository
import com.syteza.filemanager.storageimpl.MediaScannerHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.exception.ZipException
import java.io.File

/**
 * Reads and extracts zip archives with zip4j. An archive behind a content uri is first copied to
 * the app's cache, since zip4j needs random access to the file.
 */
class ArchiveRepository(private val app: Application) : BaseRepository() {

    /**
     * The archive as a local file, or null when the uri cannot be read.
     */
    fun resolveFile(uri: Uri): File? {
        if (uri.scheme == null || uri.scheme == ContentResolver.SCHEME_FILE) {
            return uri.path?.let { File(it) }
        }
        val name = uri.lastPathSegment?.substringAfterLast('/') ?: "archive.zip"
        val copy = File(File(app.cacheDir, "archive"), name)
        copy.parentFile?.mkdirs()
        val input = app.contentResolver.openInputStream(uri) ?: return null
        input.use { source -> copy.outputStream().use { source.copyTo(it) } }
        return copy
    }

    private fun openZip(uri: Uri, password: CharArray?): ZipFile {
        val file = resolveFile(uri)
        if (file == null || !file.isFile) {
            throw UnzipInvalidFileException("archive not found: $uri")
        }
        val zipFile = ZipFile(file, password)
        if (!zipFile.isValidZipFile) {
            throw UnzipInvalidFileException("not a zip archive: ${file.path}")
        }
        return zipFile
    }

    suspend fun isEncrypted(uri: Uri): Boolean = withContext(Dispatchers.IO) {
        openZip(uri, null).isEncrypted
    }

    /**
     * The entries of the archive, in the order they are stored.
     */
    suspend fun listEntries(uri: Uri): List<FileItem> = withContext(Dispatchers.IO) {
        openZip(uri, null).fileHeaders.map { header ->
            FileItem(
                header.fileName,
                header.isDirectory,
                header.uncompressedSize,
                header.lastModifiedTimeEpoch,
                header.isEncrypted
            )
        }
    }

    /**
     * Extracts every entry into targetDir and returns the written paths. A wrong or missing
     * password ends in a ZipException of type WRONG_PASSWORD; isCanceled is asked before each
     * entry and ends the work with UnzipCanceledException.
     */
    suspend fun extract(
        uri: Uri,
        targetDir: String,
        password: CharArray?,
        onProgress: (UnzipProgress) -> Unit,
        isCanceled: () -> Boolean
    ): List<String> = withContext(Dispatchers.IO) {
        val zipFile = openZip(uri, password)
        if (zipFile.isEncrypted && (password == null || password.isEmpty())) {
            throw ZipException("password required", ZipException.Type.WRONG_PASSWORD)
        }
        val headers = zipFile.fileHeaders
        val totalBytes = headers.sumOf { it.uncompressedSize }
        val target = File(targetDir)
        target.mkdirs()
        val written = ArrayList<String>()
        var bytesDone = 0L
        headers.forEachIndexed { index, header ->
            if (isCanceled()) {
                throw UnzipCanceledException()
            }
            zipFile.extractFile(header, target.path)
            bytesDone += header.uncompressedSize
            written.add(File(target, header.fileName).path)
            onProgress(UnzipProgress(index + 1, headers.size, bytesDone, totalBytes))
        }
        MediaScannerHelper.scanPath(app, target.path)
        written
    }
}
