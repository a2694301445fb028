package com.syteza.filemanager.cloud.model

import com.syteza.filemanager.BaseFileInfo
import com.syteza.filemanager.absstorage.LocalFileItem
import kotlin.jvm.internal.Ref

/**
 * Returns whatever searchLocal gives for the keyword; smartSearch is passed through unchanged.
 */
internal suspend fun CloudViewModel.searchLocalResult(
    keyword: String,
    smartSearch: Boolean
): List<BaseFileInfo> {
          val repository = getRepositoryOf()

          return repository.searchLocal(keyword, smartSearch)

}

/**
 * Reads the keyword from its shared ref at call time, forwards smartSearch as given and always
 * passes withAndroidData as false.
 */
internal suspend fun CloudViewModel.searchLocalResult(
    keyword: Ref.ObjectRef<String>,
    startTime: Long,
    endTime: Long,
    type: Int,
    subType: Int,
    smartSearch: Boolean
): List<LocalFileItem> = CloudViewModel.getRepositoryOf(this).searchLocalV2(
    keyword.element,
    startTime,
    endTime,
    type,
    subType,
    smartSearch,
    withAndroidData = false
)
