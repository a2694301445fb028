/*
 * Creates a folder entry in the current storage and reports success as a boolean.
 */
package com.syteza.filemanager.model

import androidx.documentfile.provider.DocumentFile

import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.model.StorageRepository.Companion.TAG

internal suspend fun StorageRepository.newFolderTask(path: String, documentFile: DocumentFile?) =
    runCatching {
        // A null storage makes the !! throw. Like any other failure inside the block, it is caught
        // below.
        getStorage()!!.addItem(FileInfo().apply {
            isDir = true
            filePath = path
            this.documentFile = documentFile
        })
    }.getOrElse {
        LogUtil.w(TAG, "newFolder $path ${getStorage()?.getStorageName()}  $it")
        false
    }
