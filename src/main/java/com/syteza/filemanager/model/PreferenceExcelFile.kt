/*
 * Fetches the file for the EXCEL preference type through the view model's storage repository; the
 * result may be null.
 */
package com.syteza.filemanager.model

import com.lenovo.leos.cloud.lcp.preference.busi.PreferenceType
import com.syteza.filemanager.absstorage.FileInfo

class PreferenceExcelFile constructor(private val viewModel: StorageViewModel) {

    suspend fun run():FileInfo?{
        return viewModel.storageRepository.getFileByPreferenceType(PreferenceType.EXCEL)
    }
}
