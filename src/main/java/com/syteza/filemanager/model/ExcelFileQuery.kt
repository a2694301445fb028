/*
 * Fetches from the storage repository the file tied to PreferenceType.EXCEL; the result may be
 * null.
 */
package com.syteza.filemanager.model

import com.lenovo.leos.cloud.lcp.preference.busi.PreferenceType
import com.syteza.filemanager.absstorage.FileInfo

suspend fun StorageViewModel.excelFileQuery(): FileInfo? {
    return storageRepository.getFileByPreferenceType(PreferenceType.EXCEL)
}
