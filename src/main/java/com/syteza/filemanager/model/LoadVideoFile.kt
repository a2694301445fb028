/*
 * Suspending StorageViewModel extension that asks storageRepository for the PreferenceType.VIDEO
 * file and returns its FileInfo or null.
 */
package com.syteza.filemanager.model

import com.lenovo.leos.cloud.lcp.preference.busi.PreferenceType
import com.syteza.filemanager.absstorage.FileInfo

suspend fun StorageViewModel.loadVideoFile(): FileInfo? {
    return storageRepository.getFileByPreferenceType(PreferenceType.VIDEO)
}
