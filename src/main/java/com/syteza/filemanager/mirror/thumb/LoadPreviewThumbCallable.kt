/*
 * Produces a PNG preview of one indexed file for the given user, reusing a cached copy when one is
 * already on disk. call builds a cache name from did, the index id and the modification time,
 * generates and saves a thumbnail only when that file is missing, and returns the file, or null if
 * generation throws.
 */
package com.syteza.filemanager.mirror.thumb

import android.content.Context
import android.graphics.Bitmap
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.mirror.utils.FileUtils
import com.syteza.filemanager.mirror.utils.ThumbUtils
import com.syteza.filemanager.utils.AppLogger
import app.taskdb.model.FileIndex
import java.io.File
import java.util.concurrent.Callable

class LoadPreviewThumbCallable(
    private var context: Context,
    private val userId: String,
    private val did: String,
    private val fileIndex: FileIndex
) : Callable<File?> {
    companion object {
        private const val Tag = "LoadPreviewThumbCallable"
    }

    override fun call(): File? {
        val startTime = System.currentTimeMillis()
        val previewDir = FileUtils.getPreviewUploadDir(userId)
        // Example: did "d1", id 7 and modified time 1000 give "d1_7_1000.png"; a newer
        // modification time yields a new name, so a stale preview is not reused.
        val fileName = "${did}_${fileIndex.getId()}_${fileIndex.getModifiedTimeMillis()}.png"
        // The directory and name are joined by plain concatenation, so the directory string must
        // end with its own separator.
        var previewThumb: File? = File(previewDir + fileName)
        LogUtil.d(Tag, "file path is: ${previewThumb!!.absolutePath}")
        if (!previewThumb.exists()) {
            try {
                previewThumb = ThumbUtils.saveBitmapToFile(
                    ThumbUtils.getThumbnailSized(context, fileIndex.getFilePath(), 1080),
                    previewDir,
                    fileName,
                    Bitmap.CompressFormat.PNG
                )
            } catch (e: Exception) {
                AppLogger.error(Tag, e.message.toString())
                previewThumb = null
            }
        }
        val endTime = System.currentTimeMillis()
        LogUtil.d(
            Tag,
            "Thread id:${Thread.currentThread().name}Load thumbs of ${fileIndex.getFileName()} files cost:${endTime - startTime}"
        )
        return previewThumb
    }
}
