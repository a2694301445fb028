/*
 * Searches documents for keyword through the repository, handing it the service held by
 * AiSearchManager.
 */
package com.syteza.filemanager.cloud.model

import com.syteza.filemanager.aiFileService.AiSearchManager

internal suspend fun CloudViewModel.searchBySmartConnectForXiaoTianLocalDocTextVectorResult(keyword: String) = getRepositoryOf().run {
    searchDocByAidl(keyword, AiSearchManager.service)
}
