/*
 * Fills in missing modification times for a list of app entries by running
 * completeAppFileInfoDeferred for every entry concurrently on the Default dispatcher, then logs
 * the elapsed milliseconds.
 */
package com.syteza.filemanager.pathBrowser

import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.absstorage.FileInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

suspend fun CoroutineScope.completeAppFileInfo(list: List<FileInfo>) {
    val start = System.currentTimeMillis()
    // The results are discarded, because each FileInfo is updated in place.
    list.map { fileInfo ->
        async(Dispatchers.Default) {
            completeAppFileInfoDeferred(fileInfo)
        }
    }
        .awaitAll()
    LogUtil.d("PathBrowserViewModel", "completeAppFileInfo cost: ${System.currentTimeMillis() - start}")
}
