/*
 * Starts the search block on the IO dispatcher inside viewModelScope, so it is cancelled when the
 * view model is cleared.
 */
package com.syteza.filemanager.cloud.model

import androidx.lifecycle.viewModelScope

import com.syteza.filemanager.Resource

import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

internal fun CloudViewModel.searchBySmartConnectLaunch(
    deRegIdList: ArrayList<String>,
    filter: String, isRFC: Boolean,
    completionHandler: (Resource<CloudViewModel.SearchResult?>) -> Unit,
    withAndroidData: Boolean
) {
    // Storing the Job in searchJob replaces any earlier reference without cancelling that earlier
    // job.
    searchJob = viewModelScope.launch(Dispatchers.IO) {
        searchBySmartConnectBlock(deRegIdList, filter, isRFC, completionHandler, withAndroidData)
    }
}
