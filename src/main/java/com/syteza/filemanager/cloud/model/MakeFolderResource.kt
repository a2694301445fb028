/*
 * Creates a folder named name under rootDir on SyncHolder.lcgDisk, treating a null isPrivate as
 * false, and wraps the outcome in a Resource.
 */
package com.syteza.filemanager.cloud.model

import com.syteza.filemanager.Resource
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.sync.SyncHolder
import v6.OperationResult

suspend fun makeFolderResource(name: String, rootDir: LcgFile, isPrivate: Boolean?): Resource<OperationResult> {
    return SyncHolder.lcgDisk?.let {
        val createNewFile = it.makeFolder(name, rootDir, isPrivate ?: false)
        if (createNewFile.isSuccess) {
            // a successful result is the created folder itself
            Resource.Success(createNewFile as LcgFile)
        } else {
            // A failed OperationResult is handed back as the error, with no throwable.
            Resource.Failure(throwable = null, error = createNewFile)
        }
    } ?: run {
        Resource.Failure(throwable = Throwable("makeFolder diskInstance must init"), error = OperationResult())
    }
}
