/*
 * Returns the recycle bin's files as a flat list. It first installs auth headers plus a sync token
 * as common headers on the shared HTTP client, then asks the disk for the recycled files.
 */
package com.syteza.filemanager.cloud.model

import com.syteza.filemanager.Resource
import com.syteza.filemanager.cloud.CloudAuthHeaders
import com.syteza.filemanager.resources.TokenManager
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.sync.SyncHolder
import com.syteza.net.OkHttpFacade

suspend fun fetchRecycleFileList(
    freshLpsut: Boolean
): Resource<List<LcgFile>> {
    return SyncHolder.lcgDisk?.let {
        OkHttpFacade.getInstance().addCommonHeaders(
            CloudAuthHeaders.buildAuthHeaders(null).apply {
                // freshLpsut is passed unchanged to TokenManager.getToken for the sync realm.
                put(
                    "X-Lesync-Token",
                    TokenManager.getToken("sync-realm.example", freshLpsut)
                )
            }
        )
        // A null list becomes Failure.
        it.fetchRecycleFiles()?.let { fileList ->
            Resource.Success(fileList)
        } ?: Resource.Failure(Throwable("fetchRecycleFileList net error"))
    } ?: Resource.Failure(Throwable("fetchRecycleFileList before LcgFS init"));
}
