package com.syteza.filemanager.cloud.model

import com.syteza.filemanager.remoteDevice.RemoteDeviceFileListModel

/**
 * Searches only cloud storage, passing filter and smartSearch through unchanged to the repository.
 */
internal suspend fun CloudViewModel.searchCloudResult(filter: String, smartSearch: Boolean): ArrayList<RemoteDeviceFileListModel> {
    return repository.searchOnlyCloud(filter, smartSearch)
}
