/*
 * Renames changedFile to newName on SyncHolder.lcgDisk and maps the OperationResult to Success or
 * Failure, with the result itself serving as the error on failure.
 */
package com.syteza.filemanager.cloud.model

import com.syteza.filemanager.Resource
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.sync.SyncHolder
import v6.OperationResult

suspend fun renameResource(newName: String, changedFile: LcgFile, isPrivate: Boolean): Resource<OperationResult> {
    return SyncHolder.lcgDisk?.let {
        // Unlike the folder and paste calls, isPrivate is non-null here and is passed straight
        // through.
        val result = it.rename(newName, changedFile, isPrivate)
        if (result.isSuccess) {
            Resource.Success(result)
        } else {
            Resource.Failure(throwable = null, error = result)
        }
    } ?: run {
        // Runs only when SyncHolder.lcgDisk is unset.
        Resource.Failure(throwable = Throwable("rename diskInstance must init"), error = OperationResult())
    }
}
