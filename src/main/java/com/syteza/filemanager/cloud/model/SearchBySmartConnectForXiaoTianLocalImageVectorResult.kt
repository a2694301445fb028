/*
 * Runs a local image vector search over the time range and type filters through the repository.
 */
package com.syteza.filemanager.cloud.model

internal suspend fun CloudViewModel.searchBySmartConnectForXiaoTianLocalImageVectorResult(keyword: String, startTime: Long, endTime: Long, type: Int, subType: Int) = getRepositoryOf().run {
    // The final argument is always passed as false.
    searchLocalImageVectorV2(keyword, startTime, endTime, type, subType, false)
}
