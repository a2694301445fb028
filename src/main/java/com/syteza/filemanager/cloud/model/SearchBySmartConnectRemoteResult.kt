/*
 * Sends a smart-connect search to the repository, limited to the device IDs in
 * needSearchRemoteDeviceIds.
 */
package com.syteza.filemanager.cloud.model

internal suspend fun CloudViewModel.searchBySmartConnectRemoteResult(filter: String, smartSearch: Boolean, needSearchRemoteDeviceIds: ArrayList<String>) = getRepositoryOf().run {
    searchRemoteBySmartConnect(filter, smartSearch, needSearchRemoteDeviceIds)
}
