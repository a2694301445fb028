/*
 * Hands a cloud-only search to the repository from getRepositoryOf, passing every filter and the
 * smartSearch flag through unchanged.
 */
package com.syteza.filemanager.cloud.model

internal suspend fun CloudViewModel.searchBySmartConnectForXiaoTianCloudResult(keyword: String, location: String, startTime: Long, endTime: Long, type: Int, subType: Int, smartSearch: Boolean) = getRepositoryOf().run {
    searchOnlyCloud(keyword, location, startTime, endTime, type, subType, smartSearch)
}
