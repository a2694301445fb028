package com.syteza.filemanager.cloud.model

import com.syteza.filemanager.absstorage.LocalFileItem

/**
 * Delegates to the repository's OCR text search, passing withAndroidData through unchanged.
 */
suspend fun CloudViewModel.searchLocalOcrResult(filter: String, withAndroidData: Boolean): List<LocalFileItem> {
    return repository.searchLocalOcr(filter, withAndroidData)
}
