/*
 * Backs the storage detail screen. It resolves a transfer service once from the injected manager
 * and reports sign-in from that service's remote connection. Sharing drops directories first and
 * goes ahead only when isLoggedIn is true, passing the same remote object to ZuiShareHelper as the
 * share target.
 */
package com.syteza.filemanager.controller

import android.app.Activity
import android.app.Application
import android.net.Uri
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.model.BaseRepository
import com.syteza.filemanager.model.BaseViewModel
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.ZuiShareHelper
import java.io.File
import com.syteza.sdk.lenovoone.manager.LenovoOneManager
import com.syteza.sdk.service.file.ZuiTransferService

class AStorageDetailViewModel(
    application: Application,
    lenovoOneManager: LenovoOneManager
) : BaseViewModel(application) {

    /**
     * Resolved once at construction and may be null; every use goes through safe calls, so a
     * missing service behaves as signed out.
     */
    private val cloudService = lenovoOneManager.service(ZuiTransferService::class.java)

    override fun getRepository(): BaseRepository {
        return BaseRepository()
    }

    fun isLoggedIn(): Boolean {
        // True only when the connection field equals 1; a null service or remote makes the chain
        // null, which never equals 1, so the result is false.
        return cloudService?.getRemote()?.connection == 1
    }


    fun shareFiles(activity: Activity, files: List<FileInfo>) {
        // The ifEmpty lambda returns from shareFiles, so an empty list or one holding only
        // directories is logged and nothing is shared; uriList still holds FileInfo items, not
        // URIs.
        val uriList = files.filterNot { it.isDir }.ifEmpty {
            AppLogger.debug(
                TAG,
                "contains no file but only dirs: ${files.joinToString()}"
            )
            return
        }
        if (isLoggedIn()) {
            val uris = uriList.map {
                Uri.fromFile(File(it.filePath))
            }
            val shareItem = cloudService?.getRemote()
            cloudService?.run {
                ZuiShareHelper.shareUris(activity, this, shareItem, uris)
            }

        }

    }

    companion object {
        private const val TAG = "AStorageDetailViewModel"
    }
}
