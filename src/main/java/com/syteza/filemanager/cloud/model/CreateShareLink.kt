/*
 * Asks the disk to create a share link for the entry's files under the cached username, then
 * parses the JSON reply and builds a ShareLink from its shareId and password.
 */
package com.syteza.filemanager.cloud.model

import com.syteza.filemanager.Resource
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.sync.SyncHolder

import org.json.JSONObject

/**
 * Any failure, including a missing disk via the null assertion, is caught and returned as
 * Failure.
 */
suspend fun createShareLink(entry: ShareEntry): Resource<CloudViewModel.ShareLink> {
    return try {
        val response = SyncHolder.lcgDisk?.createShareLink(
            entry.files,
            LsfWrapper.getCachedUsername(),
            entry.message,
            entry.expire,
            entry.pwdEnable
        )

        val resultObj = JSONObject(response!!)
        if (!resultObj.optBoolean("result"))
            // The raw response text becomes the exception message, so the Failure carries the
            // server reply.
            throw Throwable(response)

        // A missing data object throws here and is returned as Failure.
        val data = resultObj.optJSONObject("data")!!
        val link = "https://links.example/share/${data.optString("shareId")}"
        // optString returns a default instead of throwing when the key is absent.
        val password = data.optString("password")

        Resource.Success(
            data = CloudViewModel.ShareLink(
                link = link,
                pwd = password
            )
        )
    } catch (throwable: Throwable) {
        Resource.Failure(
            throwable = throwable
        )
    }
}
