/*
 * Restores recycle-bin files through SyncHolder.lcgDisk after checking that the space left can
 * hold their combined size.
 */
package com.syteza.filemanager.cloud.model

import com.syteza.filemanager.Resource
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.sync.SyncHolder
import v6.OperationResult
import java.util.UUID
import kotlin.jvm.internal.Ref

suspend fun recoverRecycleResource(array: ArrayList<LcgFile>): Resource<OperationResult> {
    val requiredSpace = Ref.LongRef()
    for (file in array) {
        requiredSpace.element += file.size
    }
    SyncHolder.lcgDisk?.refresh()
    // For example, files of 3 MB and 2 MB need 5 MB; with 4 MB available the check fails, needSize
    // records 5 MB and the error code is USERSPACE_NOT_ENOUGH. An unset disk reads as -1, so even
    // an empty list fails here.
    if (requiredSpace.element > (SyncHolder.lcgDisk?.available() ?: -1L)) {
        SyncHolder.lcgDisk?.needSize = requiredSpace.element
        val error = OperationResult().apply {
            this.setErrorCode("USERSPACE_NOT_ENOUGH")
        }
        return Resource.Failure(throwable = null, error = error)
    }
    return SyncHolder.lcgDisk?.let {
        val random = UUID.randomUUID().toString()
        val currentTimeMillis = System.currentTimeMillis()
        val result: OperationResult = it.batchRecovery(*array.toTypedArray())
        if (result.isSuccess) {
            Resource.Success(result)
        } else {
            Resource.Failure(throwable = null, error = result)
        }
    } ?: run {
        Resource.Failure(throwable = Throwable("recoverRecycle before LcgFS init"))
    }
}
