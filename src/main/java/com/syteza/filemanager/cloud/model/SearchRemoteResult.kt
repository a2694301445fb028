/*
 * Two overloads send remote-device searches to the repository. One takes a keyword, the other adds
 * loc, a time range, type and subType. Both assert the device-id list non-null with !!.
 */
package com.syteza.filemanager.cloud.model

import com.syteza.filemanager.remoteDevice.RemoteDeviceFileListModel

internal suspend fun CloudViewModel.searchRemoteResult(keyword: String, smartSearch: Boolean, needSearchRemoteDeviceIds: java.util.ArrayList<String>?): ArrayList<RemoteDeviceFileListModel> {
    // A null needSearchRemoteDeviceIds throws NullPointerException here, before the repository is
    // called.
    return repository.searchOnlyRemote(keyword, smartSearch, needSearchRemoteDeviceIds!!)
}

internal suspend fun CloudViewModel.searchRemoteResult(
    filter: String,
    loc: String,
    startTime: Long,
    endTime: Long,
    type: Int,
    subType: Int,
    smartSearch: Boolean,
    needSearchRemoteDeviceIds: ArrayList<String>?
): ArrayList<RemoteDeviceFileListModel> {
    // The repository comes from getRepositoryOf(this), and the arguments keep their order.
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
