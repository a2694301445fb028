/*
 * Searches local documents for the filter through the repository, passing AiSearchManager's
 * service, and returns the repository's list.
 */
package com.syteza.filemanager.cloud.model

import com.syteza.filemanager.BaseFileInfo
import com.syteza.filemanager.aiFileService.AiSearchManager

suspend fun CloudViewModel.searchLocalDocTextVectorResult(filter: String): ArrayList<BaseFileInfo> {
    return repository.searchDocByAidl(filter, AiSearchManager.service)
}
