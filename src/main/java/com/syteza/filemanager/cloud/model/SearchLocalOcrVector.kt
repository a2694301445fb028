/*
 * Passes the image keyword to the repository's local OCR vector search and returns its local items
 * unchanged.
 */
package com.syteza.filemanager.cloud.model

import com.syteza.filemanager.absstorage.LocalFileItem

internal suspend fun CloudViewModel.searchLocalOcrVector(filteredImgKeyword: String): List<LocalFileItem>  {
            val repository = getRepositoryOf()
            return repository.searchLocalOCRVector(filteredImgKeyword)
}
