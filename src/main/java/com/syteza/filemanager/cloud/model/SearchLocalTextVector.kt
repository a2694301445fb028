/*
 * Delegates the keyword to the repository's local text vector search and returns its local items
 * unchanged.
 */
package com.syteza.filemanager.cloud.model

import com.syteza.filemanager.absstorage.LocalFileItem

internal suspend fun CloudViewModel.searchLocalTextVector(keyword:String):List<LocalFileItem>{
            val repository = getRepositoryOf()
            return repository.searchLocalTextVector(keyword)
}
