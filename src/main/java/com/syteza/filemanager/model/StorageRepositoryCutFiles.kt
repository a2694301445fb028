/*
 * Moves every selected path into a target directory, walking each selected directory bottom-up so
 * its files are moved before the folders that held them. Each entry's destination comes from its
 * path relative to the selected root, and the repository resolves name clashes. After each move
 * the source is deleted and both old and new paths go to the media scanner. Progress goes through
 * the optional callback before and after each move. Returns 1 when all entries finish, 0 on
 * cancellation, an uncreatable parent or a thrown error, -2 for a move error whose stack trace
 * mentions EFBIG, and -3 for other move errors.
 */
package com.syteza.filemanager.model

import android.util.Log
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.storageimpl.MediaScannerHelper
import com.syteza.filemanager.utils.AppLogger
import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

internal suspend fun CoroutineScope.cutFiles(
    ioBytes: Long,
    ioCount: Int,
    totalCounts: Int,
    totalBytes: Long,
    needPasteFiles: Collection<String>,
    startPoint: Long,
    targetFile: String,
    repository: StorageRepository,
    notify: ((StorageViewModel.OpInfo) -> Unit)?
): Int { return try {
    // These shadow the parameters so the counters can advance locally. Their updated values reach
    // the caller only through the progress callback.
    var ioBytes: Long = ioBytes
    var ioCount = ioCount
    var tempResult = true

    for (parentPath in needPasteFiles) {
        Log.d("StorageRepository", "file in needneedPasteFiles is:$parentPath")
        // Cancellation is checked before each selected path and again before each walked entry.
        // Entries already moved stay at the destination.
        if (!isActive) {
            AppLogger.debug("StorageRepository", "cut do :: doInBackground :: $parentPath canceled")
            return 0
        }

        val parentFile = File(parentPath)
        // A selected directory is recreated by its own name, so /a/docs cut into /b lands under
        // /b/docs, while a selected file goes straight into targetFile.
        val targetDir = if (parentFile.isDirectory) {
            targetFile + File.separator + parentFile.name
        } else {
            targetFile
        }
        Log.d("StorageRepository", "targetDir is: $targetDir")
        Log.d("StorageRepository", "currentFile is:${parentFile.absolutePath}")

        // Bottom-up order yields children before their directory, so a directory is visited after
        // its contents have been moved. A plain file yields only itself.
        val dirFiles = parentFile.walkBottomUp()

        for (source in dirFiles) {
            Log.d("StorageRepository", "file in currentFile.walkBottomup is:${source.absolutePath}")
            if (!isActive) {
                AppLogger.debug("StorageRepository", "cut do :: doInBackground :: $source canceled 1")
                return 0
            }

            // An entry missing when it is visited is skipped rather than treated as a failure.
            if (!source.exists()) {
                AppLogger.debug("StorageRepository", "cut skip not exist file $source")
                continue
            }

            val relativePath1 = repository.getRelativePath(parentFile, source)
            Log.d("StorageRepository", "cut relativePath1 is:$relativePath1")
            // With an empty relative path, a directory maps to targetDir itself and a file to
            // targetDir plus its name, for example /a/x.txt cut into /b becomes /b/x.txt.
            val outputFile = when {
                relativePath1.isNotEmpty() -> File(targetDir, relativePath1)
                source.isDirectory -> File(targetDir)
                else -> File(targetDir, source.name)
            }

            AppLogger.debug("StorageRepository", "cut source1 $source to dest $outputFile")
            val destParent = outputFile.parentFile
            if (destParent == null || destParent.exists() || destParent.mkdirs()) {
                // The destination may be renamed to avoid a clash, so progress reports and the
                // media scan use this file rather than outputFile.
                // A directory whose destination already exists received its children there, so
                // only the emptied source is left to delete.
                val mergeDir = source.isDirectory && outputFile.isDirectory
                val file = if (mergeDir) outputFile else repository.getUniqueFile(outputFile)
                // The outer block catches errors from the first callback and the fold unwraps the
                // inner result, so a throw from either callback or from the move ends up in
                // result.
                val result = runCatching {
                    notify?.let {
                        val progress = StorageViewModel.OpInfo(
                            file.name,
                            ioCount,
                            totalCounts,
                            ioBytes,
                            totalBytes,
                            true
                        )
                        it.invoke(progress)
                    }
                    runCatching {
                        // Bytes are added before the move, so only the second report counts this
                        // entry. Directory lengths are added too.
                        ioBytes += source.length()
                        if (!mergeDir) {
                            Files.move(source.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING)
                        }
                        notify?.let {
                            val progress = StorageViewModel.OpInfo(
                                file.name,
                                ioCount,
                                totalCounts,
                                ioBytes,
                                totalBytes,
                                true
                            )
                            it.invoke(progress)
                        }
                    }.also {
                        Log.d("StorageRepository", "cut $source end")
                    }
                }.fold(
                    onSuccess = { it },
                    onFailure = { Result.failure(it) }
                )

                // On any error the destination file is deleted and the whole cut stops at once.
                result.exceptionOrNull()?.let {
                    val delDestResult = file.delete()
                    LogUtil.e("StorageRepository", "cut $source to $file error $it $delDestResult")
                    return if (it.stackTraceToString().contains("EFBIG")) {
                        -2
                    } else {
                        -3
                    }
                }

                // Both the new path and the old path are scanned so the media index reflects both.
                val targetPath = arrayListOf(file.absolutePath).apply {
                    add(source.absolutePath)
                }

                // For a merged directory this removes the source that has already been emptied.
                IStorage.deleteFileOnDisk(repository.context, source.absolutePath)
                AppLogger.debug("StorageRepository", "copy delete $source")
                // The count rises once per walked entry, directories included, after its progress
                // reports.
                ioCount++
                MediaScannerHelper.scanCollection(repository.context, targetPath)
                tempResult = result.isSuccess && tempResult
            } else {
                AppLogger.debug("StorageRepository", "cut parent $destParent can not create")
                return 0
            }
        }
    }

    // The duration is measured from the caller's start time and is only logged.
    val cost = System.currentTimeMillis() - startPoint
    Log.d("StorageRepository", "cut cost $cost")
    if (tempResult) 1 else 0
} catch (e: Throwable) {
    LogUtil.w("StorageRepository", "cut ${repository.storage?.storageName}  $e")
    0
}
}
