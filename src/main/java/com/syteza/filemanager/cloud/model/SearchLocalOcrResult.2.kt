package com.syteza.filemanager.cloud.model

import com.syteza.filemanager.absstorage.LocalFileItem
import kotlin.jvm.internal.Ref

/**
 * Reads the keyword from its shared ref at call time and always passes needSearchTag as false, so
 * tags are not searched.
 */
private suspend fun CloudViewModel.searchLocalOcrResult(
    keyword: Ref.ObjectRef<String>,
    startTime: Long,
    endTime: Long,
    type: Int,
    subType: Int,
): List<LocalFileItem> = CloudViewModel.getRepositoryOf(this).searchLocalOcrV2(
    keyword.element,
    startTime,
    endTime,
    type,
    subType,
    needSearchTag = false
)
