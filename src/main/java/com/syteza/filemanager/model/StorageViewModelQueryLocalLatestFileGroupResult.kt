/*
 * Returns the repository's latest files by group for the fixed arguments 0 and 1000, unchanged.
 */
package com.syteza.filemanager.model

import com.syteza.filemanager.absstorage.FileGroup
import com.syteza.filemanager.Resource

internal suspend fun queryLocalLatestResult(model: StorageViewModel): Resource<List<FileGroup>> {
    return model.storageRepository.getLatestFileByGroup(0, 1000)
}
