/*
 * Fetches from the storage repository the file tied to PreferenceType.WORD; the result may be
 * null.
 */
package com.syteza.filemanager.model

import com.lenovo.leos.cloud.lcp.preference.busi.PreferenceType
import com.syteza.filemanager.absstorage.FileInfo

suspend fun StorageViewModel.wordFileQuery(): FileInfo? {
    return storageRepository.getFileByPreferenceType(PreferenceType.WORD)
}
