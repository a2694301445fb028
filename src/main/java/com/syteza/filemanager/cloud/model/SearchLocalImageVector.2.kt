package com.syteza.filemanager.cloud.model

import com.syteza.filemanager.absstorage.LocalFileItem

/**
 * Forwards the already filtered image keyword to the repository's image vector search.
 */
internal suspend fun CloudViewModel.searchLocalImageVector(filteredImgKeyword: String): List<LocalFileItem> {
            val repository = getRepositoryOf()
            val localVectorResult = repository.searchLocalImageVector(filteredImgKeyword)
            return localVectorResult

}
