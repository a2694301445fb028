package com.syteza.filemanager.model

import com.syteza.filemanager.Resource
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.sync.SyncHolder
import v6.OperationResult

/**
 * Privacy deletes always report Success once the disk exists; only the non-privacy path checks
 * result.isSuccess.
 */
fun deleteCloud(
    isPrivacy: Boolean,
    lcgFiles: Collection<LcgFile>
): Resource<OperationResult> {
    return if (isPrivacy) {
        SyncHolder.lcgDisk?.run {
            val result = this.privacyFileDelete(*lcgFiles.toTypedArray())
            Resource.Success(result)
        } ?: Resource.Failure(Throwable("deleteCloud diskInstance must init"), OperationResult())
    } else {
        // Without the disk a Failure carries an empty OperationResult rather than throwing.
        if (SyncHolder.lcgDisk != null) {
            val result = SyncHolder.lcgDisk!!.batchDelete(*lcgFiles.toTypedArray())
            if (result.isSuccess) Resource.Success(result) else Resource.Failure(null, result)
        } else {
            Resource.Failure(Throwable("deleteCloud before lcgFS init"), OperationResult())
        }
    }
}
