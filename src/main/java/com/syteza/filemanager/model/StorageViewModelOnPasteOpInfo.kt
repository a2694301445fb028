/*
 * Posts a Loading OpEntry with code 14, the pending paste files and the given OpInfo to
 * opLiveData.
 */
package com.syteza.filemanager.model

import com.syteza.filemanager.Resource

internal fun StorageViewModel.onPasteOpInfo(
    it: StorageViewModel.OpInfo,
    needPasteFiles: Collection<String>?
) {
    opLiveData.postValue(
        Resource.Loading(
            StorageViewModel.OpEntry(false, null, needPasteFiles, 14, it), 0
        )
    )
}
