/*
 * Forwards filter and withAndroidData unchanged to the repository's searchLocalGeo and returns its
 * list.
 */
package com.syteza.filemanager.cloud.model

import com.syteza.filemanager.BaseFileInfo

internal suspend fun CloudViewModel.searchLocalGeoResult(filter: String, withAndroidData: Boolean):List<BaseFileInfo> {
    return repository.searchLocalGeo(filter, withAndroidData)
}
