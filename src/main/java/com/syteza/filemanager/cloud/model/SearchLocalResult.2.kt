package com.syteza.filemanager.cloud.model

import com.syteza.filemanager.absstorage.LocalFileItem
import kotlin.jvm.internal.Ref

/**
 * Reads the keyword from its shared ref at call time, forwards smartSearch as given and always
 * passes needSearchLabel as false.
 */
private suspend fun CloudViewModel.searchLocalResult(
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
    needSearchLabel = false
)
