/*
 * Sets an entry's modification time from the file system when it is -1. Returns the same object,
 * or logs and returns null if the read throws.
 */
package com.syteza.filemanager.pathBrowser

import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.absstorage.FileInfo
import java.nio.file.Files
import java.nio.file.Paths
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.completeAppFileInfoDeferred(info: FileInfo): FileInfo? {
    val path = Paths.get(info.filePath).toAbsolutePath()
    return try {
        // Only -1 triggers a read, so any other value, including 0, is kept as given.
        if (info.modifiedTimeMillis == -1L) {
            info.modifiedTimeMillis =
                Files.getLastModifiedTime(path).toMillis()
        }
        info
    } catch (t: Throwable) {
        LogUtil.e("PathBrowserViewModel", "completeAppFileInfo failed: $t")
        null
    }
}
