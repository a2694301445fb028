/*
 * Moves local files to the trash in parallel on the IO dispatcher. Files under Android/data that
 * have a document file go through the document route. Every non-null per-file result adds its
 * recycle entry to the recycle table in one batch insert and sends its paths to the media scanner.
 * The function returns the FileInfos that were trashed, paired with their original paths.
 */
package com.syteza.filemanager.model

import android.media.MediaScannerConnection
import android.util.Log
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.mirror.data.FileIndexDBManager
import com.syteza.filemanager.mirror.data.entities.RecycleFile
import com.syteza.filemanager.mirror.utils.AndroidDataAccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext

suspend fun deleteLocalLogically(
    repository: GlobalRepository,
    toDeleteFiles: List<FileInfo>
): Pair<List<FileInfo>, List<String>> = withContext(Dispatchers.IO) {
    val begin = System.currentTimeMillis()
    // One async job runs per file. A null result from either move call counts as a failure and is
    // dropped later, so both returned lists only hold files that moved.
    val operate = toDeleteFiles.map {
        async(Dispatchers.IO) {
            if (it.documentFile != null && AndroidDataAccess.isAndroidDataPath(it.filePath)) {
                repository.moveDocumentFileToTrash(it)
            } else {
                repository.moveLocalFileToTrash(it)
            }
        }
    }.awaitAll()
    val end = System.currentTimeMillis()
    Log.d("GlobalRepository", "delete cost: ${end - begin}")

    val needUpdateMediaPaths = mutableListOf<String>()
    val recycleFiles = mutableListOf<RecycleFile>()
    val oriPaths = mutableListOf<String>()
    val successFileInfos = mutableListOf<FileInfo>()
    // A result that needs a media update adds its extra paths after its original path, so one
    // result can queue several paths for scanning.
    operate.filterNotNull().forEach {
        if (it.needUpdateMedia) {
            // 如果需要更新媒体库，将路径加入数组
            needUpdateMediaPaths.add(it.originalPath)
            it.needUpdateMediaPaths?.let { paths -> needUpdateMediaPaths.addAll(paths) }
        }

        it.recycleFile?.let { file -> recycleFiles.add(file) }
        oriPaths.add(it.originalPath)
        successFileInfos.add(it.fileInfo)
    }
    if (recycleFiles.size > 0) {
        FileIndexDBManager.getInstance(ContextUtil.getContext()).recycleDao.insert(recycleFiles)
    }
    val flushDB = System.currentTimeMillis()
    Log.d("GlobalRepository", "until save recycleFile in db cost: ${flushDB - begin}")

    // flush media
    if (needUpdateMediaPaths.size > 0) {
        // Both callbacks are null, so the scan is only requested and this function does not wait
        // for it to finish.
        MediaScannerConnection.scanFile(
            repository.application,
            needUpdateMediaPaths.toTypedArray(),
            null,
            null
        )
    }
    val flushMedia = System.currentTimeMillis()
    Log.d(
        "GlobalRepository",
        "until scan,  delete total done cost: ${flushMedia - begin}"
    )

    successFileInfos.toList() to (oriPaths.toList())
}
