package com.syteza.filemanager.cloud.model

import com.syteza.filemanager.absstorage.LocalFileItem
import kotlin.jvm.internal.Ref

/**
 * Delegates to the repository's OCR vector search, passing withAndroidData through unchanged.
 */
internal suspend fun CloudViewModel.searchLocalOcrVectorResult(filter: String, withAndroidData: Boolean): List<LocalFileItem> {
    return repository.searchLocalOCRVector(filter, withAndroidData)
}

/**
 * Reads the keyword from its shared ref at call time; the Android data folders are always left out with
 * withAndroidData false.
 */
internal suspend fun CloudViewModel.searchLocalOcrVectorResult(
    keyword: Ref.ObjectRef<String>,
    startTime: Long,
    endTime: Long,
    type: Int,
    subType: Int,
    ): List<LocalFileItem> = CloudViewModel.getRepositoryOf(this).searchLocalOCRVectorV2(
    keyword.element,
    startTime,
    endTime,
    type,
    subType,
    withAndroidData = false,
    )
