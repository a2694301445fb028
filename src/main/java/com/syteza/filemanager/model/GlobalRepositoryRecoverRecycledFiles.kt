/*
 * Restores recycled files concurrently, then removes the restored entries from the recycle table
 * and asks the media scanner to index any paths the restores report. Each file gets its own IO
 * coroutine: document files go through recoverDocumentFile and the others through recoverFile.
 * Results are gathered only after every coroutine has been started.
 */
package com.syteza.filemanager.model

import android.media.MediaScannerConnection
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.Resource
import com.syteza.filemanager.mirror.data.FileIndexDBManager
import com.syteza.filemanager.mirror.data.entities.RecycleFile
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext

 suspend fun GlobalRepository.recoverRecycledFiles(
    toRecoverFiles: List<RecycleFile>
):Resource<Boolean> = withContext(Dispatchers.IO) {
    LogUtil.d("GlobalRepository","start recover")
    val startTime = System.currentTimeMillis()

    // All coroutines are launched before any is awaited, so the recoveries run in parallel.
    val deferList = List<Deferred<GlobalRepository.RecoverResult?>>(toRecoverFiles.size){ index ->
        val file = toRecoverFiles[index]
        if (file.isDocumentFile) {
            async(Dispatchers.IO) {
                recoverDocumentFile(file)
            }
        } else {
            async(Dispatchers.IO) {
                recoverFile(file)
            }
        }
    }

    LogUtil.d("GlobalRepository","recoverRecycle1 before wait cost: ${System.currentTimeMillis() - startTime} count: ${deferList.size}")
    // awaitAll rethrows the first failure, and null results are dropped, so those files stay in
    // the recycle table.
    val resultList = deferList.awaitAll().filterNotNull()
    LogUtil.d("GlobalRepository","recoverRecycle1 after wait cost: ${System.currentTimeMillis() - startTime}")
    val needUpdateMediaPaths = arrayListOf<String>()
    val needDeletedFiles = arrayListOf<RecycleFile>()
    resultList.forEach {
        if (it.needUpdateMedia) {
            it.needUpdateMediaPaths?.forEach { path ->
                needUpdateMediaPaths.add(path)
            }
        }
        // Every non-null result is deleted from the recycle table, whether or not it needs a media
        // scan.
        needDeletedFiles.add(it.file)
    }

    if (needDeletedFiles.size > 0) {
        val context = ContextUtil.getContext()
        FileIndexDBManager.getInstance(context).recycleDao.delete(needDeletedFiles)
    }
    LogUtil.d("GlobalRepository","recoverRecycle1 before scan cost: ${System.currentTimeMillis() - startTime}")
    if (needUpdateMediaPaths.size > 0) {
        LogUtil.d("RecoverDebug", "needUpdateMediaPaths size: ${needUpdateMediaPaths}")
        // The mime types and the completion callback are null, so nothing waits for or reports the
        // scan's completion.
        MediaScannerConnection.scanFile(application,
            needUpdateMediaPaths.toTypedArray(), null, null)
    }
    LogUtil.d("GlobalRepository","recoverRecycle1 cost: ${System.currentTimeMillis() - startTime}")
     // Returns Success(true) even when some recoveries came back null.
     return@withContext Resource.Success(true)
}
