/*
 * Looks up one file on the disk by path. A null from fetchPath becomes a single Failure, so a
 * network error and a missing file look the same to callers.
 */
package com.syteza.filemanager.cloud.model

import com.syteza.filemanager.Resource
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.sync.SyncHolder

suspend fun fetchFileByPath(path: String): Resource<LcgFile> {
    return SyncHolder.lcgDisk?.let {
        it.fetchPath(path)?.let { file ->
            Resource.Success(file)
        } ?: Resource.Failure(Throwable("network is unavailable ,or can not find specified files"))
    } ?: Resource.Failure(Throwable("fetchPath before LcgFS init"))
}
