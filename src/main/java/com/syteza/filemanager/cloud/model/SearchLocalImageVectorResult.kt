/*
 * Passes filter and withAndroidData unchanged to the repository's searchLocalImageVector and
 * returns its list of local file items.
 */
package com.syteza.filemanager.cloud.model

import com.syteza.filemanager.absstorage.LocalFileItem

internal suspend fun CloudViewModel.searchLocalImageVectorResult(filter: String, withAndroidData: Boolean): List<LocalFileItem> {
    return repository.searchLocalImageVector(filter, withAndroidData)
}
