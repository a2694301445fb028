/*
 * Provides repositories with shared suspend helpers that move blocking account and network calls
 * onto Dispatchers.IO. Problems come back as values rather than exceptions: a Failure resource, a
 * false, or two -1 sizes.
 */
package com.syteza.filemanager.model

import com.syteza.filemanager.Resource
import com.syteza.filemanager.cloud.CloudAuthHeaders
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.resources.TokenManager
import com.syteza.filemanager.sync.SyncHolder
import com.syteza.filemanager.utils.net.Networks
import com.syteza.net.OkHttpFacade
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

open class BaseRepository {
    
    suspend fun getUserId(): Resource<String>  = withContext(Dispatchers.IO) {
        val userid = LsfWrapper.getCachedUserId()
        // Null and empty ids both become a Failure.
        if (userid.isNullOrEmpty()) { 
            Resource.Failure(Throwable("userid is null"))
        } else {
            Resource.Success(userid)
        }
    }

    suspend fun isServerReachable(): Boolean = withContext(Dispatchers.IO) {
        Networks.isServerReachable()
    }

    /**
     * The result is [totalSize, usedSize]. Any throwable, including the logout case and a null
     * lcgDisk hitting !!, yields [-1, -1].
     */
    suspend fun queryUserSpace() = withContext(Dispatchers.IO) {
        val emptyResult = arrayOf(-1L, -1L)
        try {
            if (LsfWrapper.isLoggedIn()) {
                val headers = CloudAuthHeaders.buildAuthHeaders(null)
                // The token header is added to the shared OkHttp headers before refresh is called.
                headers.put("X-Lesync-Token", TokenManager.getToken("contact.cloud.example"))
                OkHttpFacade.getInstance().addCommonHeaders(headers)
                SyncHolder.lcgDisk!!.refresh()
            } else {
                throw Throwable("user is logout")
            }
            arrayOf(SyncHolder.lcgDisk!!.totalSize, SyncHolder.lcgDisk!!.usedSize)
        } catch (t: Throwable) {
            emptyResult
        }
    }

}
