/*
 * Fills a plain file's size and modified time through java.nio when they are -1, and sets
 * mediaType to -1 for directories. Returns the same object, or logs and returns null on failure.
 */
package com.syteza.filemanager.pathBrowser

import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.absstorage.FileInfo
import java.nio.file.Files
import java.nio.file.Paths
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.completeNormalFileInfoDeferred(info: FileInfo): FileInfo? {
    val path = Paths.get(info.filePath).toAbsolutePath()
    return try {
        if (info.fileSize == -1L) {
            info.fileSize = Files.size(path)
        }
        if (info.modifiedTimeMillis == -1L) {
            info.modifiedTimeMillis =
                Files.getLastModifiedTime(path).toMillis()
        }
        if (info.isDir) {
            info.mediaType = -1
        }
        info
    } catch (t: Throwable) {
        // Fields set before the failing call stay set. For example, the size may be filled while
        // the time stays -1.
        LogUtil.e("PathBrowserViewModel", "completeNormalFileInfo failed: $t")
        null
    }
}
