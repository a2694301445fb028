package com.syteza.filemanager.cloud.model

/**
 * Only location, time range, type and subType are passed; named arguments keep the defaulted
 * second parameter untouched.
 */
internal suspend fun CloudViewModel.searchBySmartConnectForXiaoTianLocalGeoResult(location: String, startTime: Long, endTime: Long, type: Int, subType: Int) = getRepositoryOf().run {
    // The second parameter is left at its default value
    searchLocalGeoV2(location, startTime = startTime, endTime = endTime, type = type, subType = subType)
}
