/*
 * Passes a local search, with its filter and both flags, on to the repository.
 */
package com.syteza.filemanager.cloud.model

internal suspend fun CloudViewModel.searchBySmartConnectLocalResult(filter: String, smartSearch: Boolean, withAndroidData: Boolean) = getRepositoryOf().run {
    searchLocal(filter, smartSearch, withAndroidData)
}
