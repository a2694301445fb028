/*
 * Suspending StorageViewModel extension that asks storageRepository for the PreferenceType.TEXT
 * file and returns its FileInfo or null.
 */
package com.syteza.filemanager.model

import com.lenovo.leos.cloud.lcp.preference.busi.PreferenceType
import com.syteza.filemanager.absstorage.FileInfo

suspend fun StorageViewModel.loadTextFile(): FileInfo? {
    return storageRepository.getFileByPreferenceType(PreferenceType.TEXT)
}
