package com.syteza.filemanager.cloud.model

import com.syteza.filemanager.absstorage.LocalFileItem
import kotlin.jvm.internal.Ref

/**
 * Delegates to the repository's OCR text search, passing withAndroidData through unchanged.
 */
suspend fun CloudViewModel.searchLocalOcrResult(filter: String, withAndroidData: Boolean): List<LocalFileItem> {
    return repository.searchLocalOCR(filter, withAndroidData)
}

/**
 * Reads the keyword from its shared ref at call time and always passes withAndroidData as false, so
 * the Android data folders are not searched.
 */
internal suspend fun CloudViewModel.searchLocalOcrResult(
    keyword: Ref.ObjectRef<String>,
    startTime: Long,
    endTime: Long,
    type: Int,
    subType: Int,
): List<LocalFileItem> = CloudViewModel.getRepositoryOf(this).searchLocalOCRV2(
    keyword.element,
    startTime,
    endTime,
    type,
    subType,
    withAndroidData = false
)
