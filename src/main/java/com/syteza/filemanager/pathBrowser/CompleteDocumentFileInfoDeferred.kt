/*
 * Completes one FileInfo from its documentFile. It tries to set a share URI for the path, fills
 * the size and modified time when they are -1, and sets mediaType to -1 for directories.
 */
package com.syteza.filemanager.pathBrowser

import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.utils.FileUtils
import java.io.File
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.completeDocumentFileInfoDeferred(
    info: FileInfo,
    model: PathBrowserViewModel
) = try {
    // An entry without a documentFile is left untouched and yields null, just as a failure does.
    info.documentFile?.let { documentFile ->
        try {
            info.url = FileUtils.getShareUri(
                model.app,
                File(info.filePath),
                false
            )
        } catch (e: Exception) {
            LogUtil.d(
                "StorageViewModel",
                "path ${info.filePath} getShareUri $e"
            )
        }
        if (info.fileSize == -1L) {
            info.fileSize = documentFile.length()
        }
        if (info.modifiedTimeMillis == -1L) {
            info.modifiedTimeMillis = documentFile.lastModified()
        }
        if (info.isDir) {
            info.mediaType = -1
        }
        info
    }
} catch (t: Throwable) {
    LogUtil.e("PathBrowserViewModel", "completeDocumentFileInfo failed: $t")
    null
}
