package com.syteza.filemanager.model

import com.syteza.filemanager.Resource
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.sync.SyncHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import v6.OperationResult

/**
 * Runs on the IO dispatcher. Without the disk it returns Failure carrying an empty
 * OperationResult rather than null data.
 */
suspend fun GlobalRepository.privacyBatchEmptyDirDeleteOnDisk(
    cloudList: List<LcgFile>,
): Resource<OperationResult> =
    withContext(Dispatchers.IO) {
        val diskInstance = SyncHolder.lcgDisk
        if (diskInstance == null) {
            return@withContext Resource.Failure(
                Throwable("cloudBatchEmptyDirDelete diskInstance must init"),
                error = OperationResult()
            )
        }
        // The whole list goes to one batchEmptyDirDelete call as varargs.
        val re = diskInstance.privacyBatchEmptyDirDelete(*cloudList.toTypedArray())
        return@withContext Resource.Success(re)
    }
