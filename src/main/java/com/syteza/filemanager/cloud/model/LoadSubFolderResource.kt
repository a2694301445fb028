package com.syteza.filemanager.cloud.model

import com.syteza.filemanager.Resource
import com.syteza.filemanager.cloud.CloudAuthHeaders
import com.syteza.filemanager.resources.TokenManager
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.sync.SyncHolder
import com.syteza.net.OkHttpFacade

/**
 * Returns Failure when SyncHolder.lcgDisk is unset; otherwise Success with the children, or Failure
 * when the listing comes back null.
 */
suspend fun loadSubFolderResource(freshLpsut: Boolean, parent: LcgFile?, isPrivacySpace: Boolean, filterDir: Boolean, repository: CloudRepository): Resource<List<LcgFile>> {
    return SyncHolder.lcgDisk?.let {
        val token = TokenManager.getToken("contact.cloud.lps.lenovo.com", freshLpsut)
        val headers = CloudAuthHeaders.buildAuthHeaders(null)
        headers.put("X-Lesync-Token", token)
        // Headers are set on the shared client before listing, so the token fetched here applies
        // to this and later requests.
        OkHttpFacade.getInstance().addCommonHeaders(headers)
        val list = it.fetchSubFiles(parent, isPrivacySpace)
        // When filterDir is set, only directories are kept in the result.
        val result = if (filterDir) {
            list?.filter { file -> file.isDirectory }
        } else {
            list
        }
        return if (result != null) {
            Resource.Success(result)
        } else {
            Resource.Failure(Throwable("loadSubFolder net error"))
        }
    } ?: Resource.Failure(Throwable("loadSubFolder diskInstance must init"))
}
