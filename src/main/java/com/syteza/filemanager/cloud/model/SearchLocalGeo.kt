/*
 * Forwards the image keyword to the repository's local geo search and returns its result as is.
 */
package com.syteza.filemanager.cloud.model

import com.syteza.filemanager.BaseFileInfo

internal suspend fun CloudViewModel.searchLocalGeo(filteredImgKeyword: String): List<BaseFileInfo> {
            val repository = getRepositoryOf()
            return repository.searchLocalGeo(filteredImgKeyword)
}
