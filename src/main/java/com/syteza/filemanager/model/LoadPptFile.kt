/*
 * Suspending StorageViewModel extension returning the repository's FileInfo for
 * PreferenceType.POWERPOINT, with a null result passed back unchanged.
 */
package com.syteza.filemanager.model

import com.lenovo.leos.cloud.lcp.preference.busi.PreferenceType
import com.syteza.filemanager.absstorage.FileInfo

suspend fun StorageViewModel.loadPptFile(): FileInfo? {
    return storageRepository.getFileByPreferenceType(PreferenceType.POWERPOINT)
}
