/*
 * Turns sync on or off for a path through BackupRepository and wraps the outcome in a Resource.
 * The Resource always carries the original path, whether the call succeeds, returns false or
 * throws.
 */
package com.syteza.filemanager.model

import com.syteza.filemanager.Resource
import com.syteza.filemanager.sync.BackupRepository

internal class StorageRepositoryEnableBackupLambda(
    private val path: String,
    private val repository: StorageRepository,
    private val enable: Boolean
) {
    suspend operator fun invoke(): Resource<String> {
        return kotlin.runCatching {
            // Only the text before the first "&" is passed on, so "a/b&x" gives "a/b". A path with
            // no "&" is used unchanged.
            val filePath = path.split("&")[0]
            val result = BackupRepository.getInstance(repository.context)
                .enableSync(filePath, enable)
            result
        }.fold(
            onSuccess = {
                if (it) Resource.Success(path) else Resource.Failure(null, path)
            },
            onFailure = { failure ->
                Resource.Failure(failure, path)
            }
        )
    }

}
