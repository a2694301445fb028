package com.syteza.filemanager.cloud.model

import com.syteza.filemanager.absstorage.LocalFileItem
import kotlin.jvm.internal.Ref

/**
 * Reads the keyword from its shared ref at call time; the Android data folders are always left out with
 * withAndroidData false.
 */
internal suspend fun CloudViewModel.searchLocalTextVectorResult(
    keyword: Ref.ObjectRef<String>,
    startTime: Long,
    endTime: Long,
    type: Int,
    subType: Int,
    ): List<LocalFileItem> = CloudViewModel.getRepositoryOf(this).searchLocalTextVectorV2(
    keyword.element,
    startTime,
    endTime,
    type,
    subType,
    withAndroidData = false
    )
