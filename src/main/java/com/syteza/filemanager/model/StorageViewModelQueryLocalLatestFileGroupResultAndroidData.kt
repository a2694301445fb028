/*
 * Passes the model's Application to the repository's quertAndroidDatas and returns its Resource as
 * is, whose list may hold null entries.
 */
package com.syteza.filemanager.model

import android.app.Application
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.Resource
import java.util.concurrent.CopyOnWriteArrayList

internal suspend fun queryLocalLatestAndroidData(
    model: StorageViewModel
): Resource<CopyOnWriteArrayList<FileInfo?>> {
    val application: Application = model.application
    return model.storageRepository.quertAndroidDatas(application)
}
