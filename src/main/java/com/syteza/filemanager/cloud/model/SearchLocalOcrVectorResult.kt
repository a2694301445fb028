package com.syteza.filemanager.cloud.model

import com.syteza.filemanager.absstorage.LocalFileItem

/**
 * Delegates to the repository's OCR vector search, passing withAndroidData through unchanged.
 */
internal suspend fun CloudViewModel.searchLocalOcrVectorResult(filter: String, withAndroidData: Boolean): List<LocalFileItem> {
    return repository.searchLocalOcrVector(filter, withAndroidData)
}
