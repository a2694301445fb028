/*
 * Deletes a set of paths together with everything beneath them, reports progress through the
 * optional callback, and then passes the deleted files and directories to the repository's
 * file-operation handler. Deletion runs in two passes over the requested paths. The first pass
 * walks each tree to count every entry, and the second pass deletes those entries. Between
 * entries, each pass checks that the coroutine scope is still active. The lists that deleteAll
 * fills are owned by invoke, which picks the lists it reports based on the Boolean that deleteAll
 * returns.
 */
package com.syteza.filemanager.model

import kotlin.io.walkBottomUp
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.controller.FileOperationsIntentService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import java.io.File
import java.util.concurrent.CancellationException

internal class StorageRepositoryDeleteLambda(
    private val toDeleteFiles: Collection<String>,
    private val repository: StorageRepository,
    private val notify: ((deleteCount: Int, totalFile: Int) -> Unit)?
) {
    /**
     * Returns false on an exception, on cancellation and on the first entry that fails to delete.
     * In every case, whatever was recorded is still handed to executeFileOperationFor.
     */
    suspend operator fun invoke(scope: CoroutineScope): Boolean {
        val files: ArrayList<String> = ArrayList()
        val dirs: ArrayList<String> = ArrayList()
        // These are vars so that the onSuccess branch can swap in the requested roots when the run
        // completes.
        var deletedFiles: ArrayList<String> = ArrayList()
        var deletedDirs: ArrayList<String> = ArrayList()
        val result =
            kotlin.runCatching {
                deleteAll(scope, files, dirs, deletedFiles, deletedDirs)
            }.onFailure {
                LogUtil.w(
                    "StorageRepository",
                    "delete ${repository.getStorage()?.getStorageName()}  $it"
                )
            }.onSuccess {
                // A complete run reports the requested entries, otherwise only what was actually deleted
                if (it) {
                    deletedFiles = files
                    deletedDirs = dirs
                }
            }

        // This is reached even after a failure or exception, so partial deletions are still passed
        // on.
        repository.executeFileOperationFor(
            FileOperationsIntentService.FileOperationsParam(
                deletedFiles,
                deletedDirs
            )
        )
        return result.getOrDefault(false)
    }

    /**
     * Fills files and dirs with the requested roots and fills deletedFiles and deletedDirs with
     * every entry actually removed. It returns true only when both passes finish without
     * cancellation or a failed deletion.
     */
    private suspend fun deleteAll(
        scope: CoroutineScope,
        files: ArrayList<String>,
        dirs: ArrayList<String>,
        deletedFiles: ArrayList<String>,
        deletedDirs: ArrayList<String>
    ): Boolean {
        var deleteCount = 0
        var totalFile = 0
        val start = System.currentTimeMillis()
        // In the counting pass, a directory holding two files counts 3, because walkBottomUp
        // yields the directory itself as well as each file.
        toDeleteFiles.forEach { fileName ->
            if (!scope.isActive) {
                LogUtil.d("StorageRepository", "count :: doInBackground :: ${fileName} canceled")
                return false
            }
            File(fileName).walkBottomUp().forEach {
                if (!scope.isActive) {
                    LogUtil.d("StorageRepository", "count :: doInBackground :: ${it} canceled 1")
                    return false
                }
                LogUtil.d("StorageRepository", "count :: doInBackground :: ${it}")
                totalFile++
            }
        }
        toDeleteFiles.forEach {
            val file = File(it)
            if (!scope.isActive) {
                LogUtil.d(
                    "StorageRepository",
                    "delete :: doInBackground :: cancel $it deleteCount $deleteCount totalFile $totalFile"
                )
                // If cancelled between roots, this reports success only when every counted entry
                // has already been deleted.
                return deleteCount == totalFile
            }

            // Only the top-level requested paths go here; nested entries are recorded in the
            // deleted lists below.
            if (file.isDirectory) {
                dirs.add(file.absolutePath)
            } else if (file.isFile) {
                files.add(file.absolutePath)
            }

            // Bottom-up order yields a directory's children before the directory, so each
            // directory is already empty when its turn comes.
            file.walkBottomUp().forEach { target ->
                if (!scope.isActive) {
                    LogUtil.d(
                        "StorageRepository",
                        "delete :: doInBackground :: cancel $target 1  deleteCount $deleteCount totalFile $totalFile"
                    )
                    return deleteCount == totalFile
                }
                // The type is read before deletion because a removed path is neither a directory
                // nor a file afterwards.
                val isDir = target.isDirectory
                val isFile = target.isFile
                if (!IStorage.deleteFileOnDisk(repository.context, target.absolutePath)) {
                    LogUtil.w("StorageRepository", "delete $target failed")
                    // The first failed entry ends the whole run, and later entries are left
                    // untouched.
                    return false
                }
                if (isDir) {
                    deletedDirs.add(target.absolutePath)
                } else if (isFile) {
                    deletedFiles.add(target.absolutePath)
                }
                deleteCount++
                if (deleteCount == totalFile) {
                    val cost = System.currentTimeMillis() - start
                    LogUtil.i("StorageRepository", "delete :: cost ${cost / 1000f}s")
                    // Keep the progress on screen for at least one second
                    if (cost < 1_000) {
                        try {
                            // For example, if the deletion finishes after 300 ms, this waits
                            // another 700 ms.
                            delay(1_000 - cost)
                        } catch (e: CancellationException) {
                            LogUtil.w("StorageRepository", "wait 1000 to show UI")
                        }
                    }
                }
                // This is called once per deleted entry, so deleteCount rises from 1 to totalFile.
                notify?.invoke(deleteCount, totalFile)
            }
        }
        LogUtil.d("StorageRepository", "delete All")
        return true
    }
}
