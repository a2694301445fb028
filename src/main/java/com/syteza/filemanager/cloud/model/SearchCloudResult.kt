/*
 * Runs a cloud-only search for the keyword through the view model's repository, passing
 * smartSearch unchanged and returning the repository's list.
 */
package com.syteza.filemanager.cloud.model

import com.syteza.filemanager.remoteDevice.RemoteDeviceFileListModel

internal suspend fun CloudViewModel.searchCloudResult(
    keyword: String,
    smartSearch: Boolean
): java.util.ArrayList<RemoteDeviceFileListModel>
{
    val repository = getRepositoryOf()
    return repository.searchOnlyCloud(keyword, smartSearch)

}
