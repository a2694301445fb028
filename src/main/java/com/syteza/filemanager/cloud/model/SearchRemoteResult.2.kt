package com.syteza.filemanager.cloud.model

import com.syteza.filemanager.remoteDevice.RemoteDeviceFileListModel

private suspend fun CloudViewModel.searchRemoteResult(
    filter: String,
    loc: String,
    startTime: Long,
    endTime: Long,
    type: Int,
    subType: Int,
    smartSearch: Boolean,
    needSearchRemoteDeviceIds: ArrayList<String>?
): ArrayList<RemoteDeviceFileListModel> {
    // A null device id list throws NullPointerException here, so callers must always pass a list,
    // even an empty one.
    return CloudViewModel.getRepositoryOf(this).searchRemoteBySmartConnectForXiaoTian(
        filter,
        loc,
        startTime,
        endTime,
        type,
        subType,
        smartSearch,
        needSearchRemoteDeviceIds!!
    )
}
