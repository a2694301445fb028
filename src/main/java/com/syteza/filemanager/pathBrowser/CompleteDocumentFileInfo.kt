/*
 * Completes document-backed entries by running completeDocumentFileInfoDeferred for each one in
 * parallel on the Default dispatcher, waits for all of them, then logs the elapsed milliseconds.
 */
package com.syteza.filemanager.pathBrowser

import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.absstorage.FileInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

suspend fun CoroutineScope.completeDocumentFileInfo(
    list: List<FileInfo>,
    model: PathBrowserViewModel
) {
    val start = System.currentTimeMillis()
    // The model is passed through so that each task can reach model.app when it builds a share
    // URI.
    list.map { info ->
        async(Dispatchers.Default) {
            completeDocumentFileInfoDeferred(info, model)
        }
    }
        .awaitAll()
    LogUtil.d("PathBrowserViewModel", "completeFileInfo cost: ${System.currentTimeMillis() - start}")
}
