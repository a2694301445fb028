/*
 * Suspending StorageViewModel extension that returns the repository's FileInfo for
 * PreferenceType.PDF, passing a null result straight through.
 */
package com.syteza.filemanager.model

import com.lenovo.leos.cloud.lcp.preference.busi.PreferenceType
import com.syteza.filemanager.absstorage.FileInfo

suspend fun StorageViewModel.loadPdfFile(): FileInfo? {
    return storageRepository.getFileByPreferenceType(PreferenceType.PDF)
}
