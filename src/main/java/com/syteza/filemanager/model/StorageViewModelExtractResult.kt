/*
 * Turns an extraction Result into an OpEntry with code 24 on opLiveData: success carries the
 * returned string, or an empty string if it is null, inside an OpInfo, and failure carries the
 * exception and its message.
 */
package com.syteza.filemanager.model

import com.syteza.filemanager.Resource

internal fun StorageViewModel.onExtractResult(result: Result<String>) {
    if (result.isSuccess) {
        opLiveData.postValue(
            Resource.Success(
                StorageViewModel.OpEntry(
                    true,
                    null,
                    null,
                    24,
                    StorageViewModel.OpInfo(result.getOrNull().orEmpty(), 0, 0, 0L, 0L, true)
                )
            )
        )
    } else {
        opLiveData.postValue(
            Resource.Failure(
                result.exceptionOrNull(),
                StorageViewModel.OpEntry(false, result.exceptionOrNull()?.message, null, 24)
            )
        )
    }
}
