/*
 * Passes a local text vector search for filter on to the repository.
 */
package com.syteza.filemanager.cloud.model

internal suspend fun CloudViewModel.searchBySmartConnectLocalTextVectorResult(filter: String, withAndroidData: Boolean) = getRepositoryOf().run {
    searchLocalTextVector(filter, withAndroidData)
}
