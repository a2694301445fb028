package com.syteza.filemanager.cloud.model

import com.syteza.filemanager.remoteDevice.RemoteDeviceFileListModel

/**
 * Throws NullPointerException when needSearchRemoteDeviceIds is null; callers must pass a list of
 * device ids.
 */
internal suspend fun CloudViewModel.searchRemoteResult(keyword: String, smartSearch: Boolean, needSearchRemoteDeviceIds: java.util.ArrayList<String>?): ArrayList<RemoteDeviceFileListModel> {
    return repository.searchOnlyRemote(keyword, smartSearch, needSearchRemoteDeviceIds!!)
}
