/*
 * Completes plain file-system entries by running completeNormalFileInfoDeferred for each one in
 * parallel on the Default dispatcher, waits for all of them, then logs the elapsed milliseconds.
 */
package com.syteza.filemanager.pathBrowser

import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.absstorage.FileInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

suspend fun CoroutineScope.completeNormalFileInfo(list: List<FileInfo>) {
    val start = System.currentTimeMillis()
    // Each entry is changed in place, so the collected results are not used.
    list.map { fileInfo ->
        async(Dispatchers.Default) {
            completeNormalFileInfoDeferred(fileInfo)
        }
    }
        .awaitAll()
    LogUtil.d("PathBrowserViewModel", "completeFileInfo cost: ${System.currentTimeMillis() - start}")
}
