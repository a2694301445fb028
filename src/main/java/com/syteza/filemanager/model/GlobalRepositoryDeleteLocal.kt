/*
 * Deletes a batch of local entries, then clears their records from the recycle index and, for
 * safe-box paths, from the secret-file table. deleteLocalFiles first walks every entry to count
 * the items, then deletes each one. For each entry it chooses between the document-file route, the
 * Android data route and a recursive disk delete, and reports progress through notify. It fills
 * four path lists that cleanupDeleteLocal receives afterwards, whether the run succeeded, failed,
 * was cancelled or threw. cleanupDeleteLocal uses the outcome to decide which lists to clear from
 * the databases and pass to the repository's startFileOperations.
 */
package com.syteza.filemanager.model

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.lenovo.leos.cloud.lcp.safeBox.business.SafeBoxOperate
import com.lenovo.leos.cloud.lcp.safeBox.data.db.SafeBoxDbManager
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.controller.FileOperationsIntentService
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.mirror.data.FileIndexDBManager
import com.syteza.filemanager.mirror.utils.AndroidDataAccess
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.Tracker
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

suspend fun GlobalRepository.deleteLocalFiles(
    toDeleteFiles: Collection<FileInfo>,
    notify: ((deleted: Int, total: Int) -> Unit)?
): Boolean {
    // These two lists hold the top-level path of each entry the second pass reaches. Each path is
    // added before its deletion is tried, so an entry that then fails to delete is listed as well.
    val deletedFilePaths = ArrayList<String>()
    val deletedDirectoryPaths = ArrayList<String>()
    // These two lists hold every single item confirmed deleted, but only from the plain-disk
    // route; document and Android data entries never reach them.
    val deletedAllFilePaths = ArrayList<String>()
    val deletedAllDirectoryPaths = ArrayList<String>()
    // Declared outside runCatching so cleanup still sees it when the block throws or returns
    // early; it stays false if the block ends during the counting pass.
    var isSecretFile = false

    // Any exception thrown inside the block is captured in result instead of propagating, so the
    // cleanup below still runs.
    val result = runCatching {
        val startTime = System.currentTimeMillis()
        var deletedCount = 0
        var totalFileCount = 0

        // The first pass only sizes the job for progress. Document entries use countFilesAny,
        // Android data paths use getFileKind's result, and plain paths count every file and
        // directory from walk, root included; for example, a folder holding two files adds 3.
        for (fileInfo in toDeleteFiles) {
            // Cancelling while counting reports failure before anything is deleted.
            if (!coroutineContext.isActive) {
                AppLogger.debug("GlobalRepository", "count :: doInBackground :: $fileInfo canceled")
                return@runCatching false
            }
            val documentFile = fileInfo.documentFile
            if (documentFile != null || AndroidDataAccess.isAndroidDataPath(fileInfo.filePath)) {
                totalFileCount += if (documentFile != null) {
                    AndroidDataAccess.countFilesAny(documentFile)
                } else {
                    AndroidDataAccess.getFileKind(fileInfo.filePath)
                }
            } else {
                val file = File(fileInfo.filePath)
                val listFiles = file.walk()
                for (file in listFiles) {
                    if (!coroutineContext.isActive) {
                        AppLogger.debug("GlobalRepository", "count :: doInBackground :: $file canceled 1")
                        return@runCatching false
                    }
                    AppLogger.debug("GlobalRepository", "count :: doInBackground :: $file")
                    totalFileCount++
                }
            }
        }

        // Decided from the first entry alone, so the whole batch is treated either as safe-box
        // content or not at all.
        isSecretFile =
            LsfWrapper.isLoggedIn() &&
                toDeleteFiles.toMutableList()[0].filePath
                    .startsWith(SafeBoxOperate.getInstance().encodePath)

        for (fileInfo in toDeleteFiles) {
            if (!coroutineContext.isActive) {
                LogUtil.d(
                    "GlobalRepository",
                    "delete :: doInBackground :: cancel $fileInfo deleteCount $deletedCount totalFile $totalFileCount"
                )
                // On cancellation the result is true only if every counted item is already gone,
                // e.g. 5 of 5; 3 of 5 gives false.
                return@runCatching deletedCount == totalFileCount
            }
            val documentFile = fileInfo.documentFile
            if (documentFile != null) {
                if (!fileInfo.isDir) {
                    deletedFilePaths.add(fileInfo.filePath)
                } else {
                    deletedDirectoryPaths.add(fileInfo.filePath)
                }
                // A document entry is removed in one call and adds one to deletedCount, however
                // many items it held.
                val deleteSuccess = AndroidDataAccess.deleteDocument(documentFile = documentFile)
                Tracker.trackRecycleBinRestore(if (deleteSuccess) "T" else "F")
                if (deleteSuccess) {
                    deletedCount++
                    notify?.invoke(deletedCount, totalFileCount)
                    // This route counts one per entry, so the wait starts once the count reaches
                    // the number of entries.
                    if (deletedCount == toDeleteFiles.size) {
                        waitToShowUi(startTime)
                    }
                } else {
                    LogUtil.w("GlobalRepository", "delete ${fileInfo.filePath} failed")
                    // Any single failure stops the loop; items removed before it stay removed.
                    return@runCatching false
                }
            } else if (AndroidDataAccess.isAndroidDataPath(fileInfo.filePath)) {
                // Same handling as the document route, but by path, for Android data locations
                // that have no DocumentFile.
                if (!fileInfo.isDir) {
                    deletedFilePaths.add(fileInfo.filePath)
                } else {
                    deletedDirectoryPaths.add(fileInfo.filePath)
                }
                val deleteSuccess =
                    AndroidDataAccess.deleteFile(
                        filePath = fileInfo.filePath
                    )
                Tracker.trackRecycleBinRestore(if (deleteSuccess) "T" else "F")
                if (deleteSuccess) {
                    deletedCount++
                    notify?.invoke(deletedCount, totalFileCount)
                    if (deletedCount == toDeleteFiles.size) {
                        waitToShowUi(startTime)
                    }
                } else {
                    LogUtil.w("GlobalRepository", "delete ${fileInfo.filePath} failed")
                    return@runCatching false
                }
            } else {
                val file = File(fileInfo.filePath)
                // The type is read before deletion because the path no longer exists afterwards.
                if (file.isDirectory) {
                    deletedDirectoryPaths.add(file.absolutePath)
                } else if (file.isFile) {
                    deletedFilePaths.add(file.absolutePath)
                }
                // Bottom-up order reaches a directory only after all of its contents.
                val listFiles = file.walkBottomUp()
                for (it in listFiles) {
                    if (!coroutineContext.isActive) {
                        LogUtil.d(
                            "GlobalRepository",
                            "delete :: doInBackground :: cancel $it 1  deleteCount $deletedCount totalFile $totalFileCount"
                        )
                        return@runCatching deletedCount == totalFileCount
                    }
                    // Captured before deleting for the same reason, so each confirmed path lands
                    // in the right list.
                    val isDirectory = it.isDirectory
                    val isFile = it.isFile

                    val deleteSuccess =
                        IStorage.deleteFileOnDisk(application, it.absolutePath)
                    Tracker.trackRecycleBinRestore(if (deleteSuccess) "T" else "F")
                    if (deleteSuccess) {
                        if (isDirectory) {
                            deletedAllDirectoryPaths.add(it.absolutePath)
                        } else if (isFile) {
                            deletedAllFilePaths.add(it.absolutePath)
                        }
                        deletedCount++
                        if (deletedCount == totalFileCount) {
                            waitToShowUi(startTime)
                        }
                        // Progress is reported after the wait, so the final notify comes no
                        // earlier than one second from the start.
                        notify?.invoke(deletedCount, totalFileCount)
                    } else {
                        LogUtil.w("GlobalRepository", "delete $it failed")
                        return@runCatching false
                    }
                }
            }
        }
        LogUtil.d("GlobalRepository", "delete All")
        true
    }

    // An exception marks the run as failed however far it got, and cleanup learns this through
    // both success and e.
    val e = result.exceptionOrNull()
    if (e != null) {
        LogUtil.w("GlobalRepository", "delete $e")
        Tracker.trackRecycleBinRestore("F")
        cleanupDeleteLocal(
            this,
            isSecretFile,
            false,
            deletedFilePaths,
            deletedDirectoryPaths,
            deletedAllFilePaths,
            deletedAllDirectoryPaths,
            e
        )
        return false
    }
    // Only the block's own value can arrive here, since the exception case has already returned.
    val success = result.getOrDefault(false)
    cleanupDeleteLocal(
        this,
        isSecretFile,
        success,
        deletedFilePaths,
        deletedDirectoryPaths,
        deletedAllFilePaths,
        deletedAllDirectoryPaths,
        null
    )
    return success
}

/* Keeps the progress UI visible for at least one second after the last deletion. */
private suspend fun waitToShowUi(startTime: Long) {
    // Measured from the start of the whole call, so the minimum covers counting and deleting
    // together. For example, a 300 ms run waits another 700 ms, while a 1200 ms run does not wait.
    val duration = System.currentTimeMillis() - startTime
    LogUtil.i("GlobalRepository", "delete :: cost ${duration / 1000.0f}s")
    if (duration < 1000) {
        try {
            // Cancellation during this wait is caught and logged, so deletion carries on to its
            // next cancellation check instead of ending with an exception.
            delay(1000 - duration)
        } catch (e: CancellationException) {
            LogUtil.w("GlobalRepository", "wait 1000 to show UI")
        }
    }
}

/**
 * Updates the safe-box and recycle databases and starts follow-up file operations for what was
 * deleted, choosing the path lists by outcome.
 */
private fun cleanupDeleteLocal(
    repository: GlobalRepository,
    isSecretFile: Boolean,
    success: Boolean,
    deletedFilePaths: ArrayList<String>,
    deletedDirectoryPaths: ArrayList<String>,
    deletedAllFilePaths: ArrayList<String>,
    deletedAllDirectoryPaths: ArrayList<String>,
    e: Throwable?
) {
    // On failure only items confirmed deleted one by one are cleared and passed on, so entries
    // whose deletion failed keep their records. Paths removed through the document or Android data
    // routes are absent from these lists.
    if (!success || e != null) {
        /* 文件并没有处理完全成功 */
        if (isSecretFile) {
            val SAFE_BOX_DB_MANAGER = SafeBoxDbManager.getInstance()
            SAFE_BOX_DB_MANAGER.secretFileDao.deleteByFilePath(deletedAllFilePaths)
            SAFE_BOX_DB_MANAGER.secretFileDao.deleteByFilePath(deletedAllDirectoryPaths)
        }
        FileIndexDBManager.getInstance(ContextUtil.getContext())
            .recycleDao
            .deleteByFilePath(deletedAllFilePaths)
        FileIndexDBManager.getInstance(ContextUtil.getContext())
            .recycleDao
            .deleteByFilePath(deletedAllDirectoryPaths)
        repository.startFileOperations(
            FileOperationsIntentService.FileOperationsParam(
                deletedAllFilePaths,
                deletedAllDirectoryPaths
            )
        )
    } else {
        // On success the safe-box table is still cleared by the per-item lists, while the recycle
        // index and the file operations use the top-level entry paths.
        if (isSecretFile) {
            val SAFE_BOX_DB_MANAGER = SafeBoxDbManager.getInstance()
            SAFE_BOX_DB_MANAGER.secretFileDao.deleteByFilePath(deletedAllFilePaths)
            SAFE_BOX_DB_MANAGER.secretFileDao.deleteByFilePath(deletedAllDirectoryPaths)
        }
        FileIndexDBManager.getInstance(ContextUtil.getContext())
            .recycleDao
            .deleteByFilePath(deletedFilePaths)
        FileIndexDBManager.getInstance(ContextUtil.getContext())
            .recycleDao
            .deleteByFilePath(deletedDirectoryPaths)
        repository.startFileOperations(
            FileOperationsIntentService.FileOperationsParam(
                deletedFilePaths,
                deletedDirectoryPaths
            )
        )
    }
}
