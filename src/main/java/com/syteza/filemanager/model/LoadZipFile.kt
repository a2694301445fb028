/*
 * Suspending StorageViewModel extension that asks storageRepository for the PreferenceType.ZIP
 * file; it must run inside a coroutine.
 */
package com.syteza.filemanager.model

import com.lenovo.leos.cloud.lcp.preference.busi.PreferenceType
import com.syteza.filemanager.absstorage.FileInfo

suspend fun StorageViewModel.loadZipFile(): FileInfo? {
    return storageRepository.getFileByPreferenceType(PreferenceType.ZIP)
}
