/*
 * Deletes the given files on the disk in one batch call and maps the OperationResult to Success or
 * Failure, keeping it attached either way.
 */
package com.syteza.filemanager.cloud.model

import com.syteza.filemanager.Resource
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.sync.SyncHolder
import v6.OperationResult

suspend fun delete(lcgFiles: Collection<LcgFile>): Resource<OperationResult> {
    return SyncHolder.lcgDisk?.let {
        val result = it.batchDelete(*lcgFiles.toTypedArray())
        if (result.isSuccess) {
            Resource.Success(result)
        } else {
            Resource.Failure(null, result)
        }
    } ?: Resource.Failure(Throwable("batchDelete before lcgFS init"), OperationResult())
}
