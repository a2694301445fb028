package com.syteza.filemanager.cloud.model

import com.syteza.filemanager.BaseFileInfo

/**
 * Returns whatever searchLocal gives for the keyword; smartSearch is passed through unchanged.
 */
internal suspend fun CloudViewModel.searchLocalResult(
    keyword: String,
    smartSearch: Boolean
): List<BaseFileInfo> {
          val repository = getRepositoryOf()

          val  localResult = repository.searchLocal(keyword, smartSearch)
            return localResult

}
