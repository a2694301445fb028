/*
 * Deletes the given paths through the storage repository, posting each progress report to
 * opLiveData as a Loading state.
 */
package com.syteza.filemanager.model

import com.syteza.filemanager.Resource

suspend fun StorageViewModel.deleteFilesJob(files: Collection<String>): Boolean {
    // Returns the repository's success flag unchanged; every update carries the full files
    // collection.
    return storageRepository.delete(files) { progress, total ->
        opLiveData.postValue(
            Resource.Loading(
                StorageViewModel.OpEntry(
                    true,
                    null,
                    files,
                    11
                ),
                progress,
                total
            )
        )
    }
}
