/*
 * Runs a FAISS image-vector search for a keyword, asking for up to 500 hits, and collects the
 * matches through VectorSearchCallback into a list that it returns. An exception yields an empty
 * list. The CloudViewModel extension forwards to the repository's own searchLocalImageVector.
 */
package com.syteza.filemanager.cloud.model

import com.syteza.filemanager.absstorage.LocalFileItem
import com.syteza.filemanager.search.vecbase.FaissBizAdapter
import com.syteza.filemanager.utils.AppLogger

suspend fun searchLocalImageVector(
    keyword: String,
    repository: CloudRepository,
    withAndroidData: Boolean
): List<LocalFileItem> {
    val startTime = System.currentTimeMillis()
    val result = runCatching {
        val results = arrayListOf<LocalFileItem>()
        // The list is returned as soon as searchImages returns, so it holds only what the callback
        // has appended by then.
        FaissBizAdapter.searchImages(keyword, 500, VectorSearchCallback(repository, withAndroidData, results))
        results
    }
    return if (result.isSuccess) {
        result.getOrThrow().also { results ->
            val costs = System.currentTimeMillis() - startTime
            AppLogger.debugFlagged(repository.logTag + " SEARCH_RESULT", "searchLocalImageVector size:" + results.size + " costs:" + costs, true)
        }
    } else {
        val costs = System.currentTimeMillis() - startTime
        AppLogger.debugFlagged(repository.logTag + " SEARCH_RESULT", "e searchLocalImageVector size:0 costs:" + costs, true)
        emptyList<LocalFileItem>()
    }
}

/**
 * Delegates to the repository from getRepositoryOf, not to the top-level function above.
 */
internal suspend fun CloudViewModel.searchLocalImageVector(filteredImgKeyword: String): List<LocalFileItem> {
            val repository = getRepositoryOf()
            return repository.searchLocalImageVector(filteredImgKeyword)

}
