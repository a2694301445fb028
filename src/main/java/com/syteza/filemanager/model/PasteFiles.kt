/*
 * Pastes a set of paths into a target directory as a copy, or as a move when the clipboard type is
 * CUT, and reports progress through an OpInfo callback. pasteFiles wraps doPaste so that any
 * thrown error becomes 0. doPaste works in phases. First it counts files and bytes over every
 * source and checks free space. Then it sends each item on the Android/data side through
 * AndroidDataAccess, tries cut for a same-top-directory move, and finally copies the remaining
 * plain files buffer by buffer. Its counters copiedBytes, copiedCount and lastTime are shared by
 * the progress callbacks of every phase, and cancellation is checked between items and between
 * reads.
 */
package com.syteza.filemanager.model

import android.util.Log
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.controller.FilesClipboard
import com.syteza.filemanager.mirror.utils.AndroidDataAccess
import com.syteza.filemanager.storageimpl.MediaScannerHelper
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.FileUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Catches every Throwable from doPaste, including the IllegalArgumentException for a missing
 * clipboard or missing paths, the NullPointerException from the free-space check and coroutine
 * cancellation, logs it with the storage name and returns 0.
 */
suspend fun StorageRepository.pasteFiles(
    targetFile: String,
    files: Collection<String>?,
    notify: ((StorageViewModel.OpInfo) -> Unit)?
): Int {
    return try {
        doPaste(targetFile, files, notify)
    } catch (e: Throwable) {
        LogUtil.w("StorageRepository", "paste ${storage?.storageName}  $e")
        0
    }
}

/**
 * Linear search of FileUtils.mChooseFiles by exact path, returning the first match or null.
 * Android/data sources get their DocumentFile only from here, so a path absent from that list is
 * counted and transferred as nothing.
 */
private fun StorageRepository.findFileInfo(path: String): FileInfo? {
    return FileUtils.mChooseFiles.find { it.filePath == path }
}

/**
 * Returns 1 on success and 0 on failure or cancellation. It returns -1 when free space is below
 * the counted total, -2 when a copy error's stack trace mentions EFBIG, and otherwise whatever cut
 * returns for a same-volume move.
 */
private suspend fun StorageRepository.doPaste(
    targetFile: String,
    files: Collection<String>?,
    notify: ((StorageViewModel.OpInfo) -> Unit)?
): Int {
    val clipboard = FilesClipboard.getInstance()
        ?: throw IllegalArgumentException("FilesClipboard is null")
    // Only an existing regular file is rejected here; a path that does not exist yet passes, since
    // isFile is false for it.
    if (File(targetFile).isFile) {
        AppLogger.e("StorageRepository", "paste targetFile $targetFile is File")
        return 0
    }
    LogUtil.d("StorageRepository", "paste start")
    // The start time feeds the final cost log and is also handed to cut.
    val now = System.currentTimeMillis()
    var totalCounts = 0
    var totalBytes = 0L
    val cut = clipboard.getType() == FilesClipboard.Type.CUT
    // Explicit files win over the clipboard; the clipboard paths are read only when files is null.
    val myfiles = files ?: clipboard.getPaths()
    ?: throw IllegalArgumentException("FilesClipboard has no data")
    myfiles!!.forEach {
        if (!currentCoroutineContext().isActive) {
            LogUtil.d(
                "StorageRepository",
                "paste count :: doInBackground :: ${it} canceled"
            )
            return 0
        }
        // Android/data sources are counted through their DocumentFile instead of File.walkTopDown.
        if (AndroidDataAccess.isAndroidDataPath(it)) {
            findFileInfo(it)?.documentFile?.let { df ->
            AndroidDataAccess.countFilesAndSize(df).let { result ->
                totalCounts += result.first
                totalBytes += result.second.toLong()
            }
            }

            LogUtil.d("StorageRepository", "totalCounts: $totalCounts --  totalBytes: $totalBytes")
        } else {
            // walkTopDown visits the root and every descendant, but only regular files add to the
            // totals. For example, a folder holding files of 100 and 300 bytes adds 2 to
            // totalCounts and 400 to totalBytes.
            File(it).walkTopDown().forEach {
                Log.d("StorageRepository", "file in File(it) is:" + it.absolutePath)
                if (!currentCoroutineContext().isActive) {
                    AppLogger.d(
                        "StorageRepository",
                        "paste count :: doInBackground :: ${it} canceled 1"
                    )
                    return 0
                }
                if (it.isFile) {
                    totalCounts++
                    totalBytes += it.length()
                }
            }
        }
    }

    // The whole counted size must fit even for a same-volume cut; a null storage or null capacity
    // throws here and pasteFiles turns it into 0.
    if (storage!!.getFreeCapacityByByte()!! < totalBytes) {
        return -1
    }
    // An opening report with zero progress gives the listener both totals before any data moves.
    notify?.invoke(StorageViewModel.OpInfo(null, 0, totalCounts, 0, totalBytes, true))
    // One 32768-byte buffer is reused for every file in the plain copy loop.
    val buffer = ByteArray(32768)
    var copiedBytes = 0L
    var copiedCount = 0
    var lastTime = 0L
    var result = true
    // When the target is inside Android/data, every source takes the AndroidDataAccess path below,
    // so plainFiles ends up empty.
    val targetIsInternalAndroidData = AndroidDataAccess.isAndroidDataPath(targetFile)
    val hasAndroid = mutableListOf<String>()
    myfiles.forEach {
        Log.d("StorageRepository", "file in needneedPasteFiles is:$it")
        if (!currentCoroutineContext().isActive) {
            AppLogger.d(
                "StorageRepository",
                "paste do :: doInBackground :: ${it} canceled"
            )
            return 0
        }
        lastTime = System.currentTimeMillis()
        val fromIsInternalAndroidData = AndroidDataAccess.isAndroidDataPath(it)
        // Any item touching Android/data on either side goes through AndroidDataAccess and is
        // recorded in hasAndroid, so the plain-file loop below never handles it again; a thrown
        // error ends the paste with 0.
        if (fromIsInternalAndroidData || targetIsInternalAndroidData) {
            // Each progress callback overwrites path; on a thrown error, the last reported path is
            // deleted before returning 0.
            var path = ""
            try {
                // A plain source is written into a DocumentFile target.
                if (targetIsInternalAndroidData && !fromIsInternalAndroidData) {
                    AndroidDataAccess.moveFileToDocumentFile(
                        sourceFilePath = it,
                        targetFilePath = targetFile,
                        isMove = cut,
                        progress = { _, _, _, _, p ->
                            AppLogger.d("StorageRepository", "androidDataCallBack moveEnd $p")
                            path = p
                            lastTime = System.currentTimeMillis()
                            notify?.invoke(
                                StorageViewModel.OpInfo(
                                    p,
                                    copiedCount,
                                    totalCounts,
                                    copiedBytes,
                                    totalBytes,
                                    true
                                )
                            )
                        })
                } else if (fromIsInternalAndroidData && targetIsInternalAndroidData) {
                    // Both sides are inside Android/data. Like the other branches, these callbacks
                    // report copiedCount and copiedBytes without advancing them.
                    findFileInfo(it)?.documentFile?.let { df ->
                        AndroidDataAccess.moveDocumentFileToDocumentFile(
                            sourceTreeDocumentFile = df,
                            targetFilePath = targetFile,
                            isMove = cut,
                            progress = { _, _, _, _, p ->
                                AppLogger.d(
                                    "StorageRepository",
                                    "androidDataCallBack moveEnd1 $p"
                                )
                                path = p
                                lastTime = System.currentTimeMillis()
                                notify?.invoke(
                                    StorageViewModel.OpInfo(
                                        p,
                                        copiedCount,
                                        totalCounts,
                                        copiedBytes,
                                        totalBytes,
                                        true
                                    )
                                )
                            })
                    }
                } else {
                    // The source is inside Android/data and the target is a plain path.
                    findFileInfo(it)?.documentFile?.let { df ->
                        AndroidDataAccess.moveDocumentFileToFile(
                            sourceTreeDocumentFile = df,
                            targetFilePath = targetFile,
                            isMove = cut,
                            progress = { _, _, _, _, p ->
                                AppLogger.d(
                                    "StorageRepository",
                                    "androidDataCallBack copyEnd $p"
                                )
                                path = p
                                lastTime = System.currentTimeMillis()
                                notify?.invoke(
                                    StorageViewModel.OpInfo(
                                        p,
                                        copiedCount,
                                        totalCounts,
                                        copiedBytes,
                                        totalBytes,
                                        true
                                    )
                                )
                            })
                    }
                }
            } catch (e: Throwable) {
                AndroidDataAccess.deleteByFilePath(filePath = path)
                return 0
            }
            // The path is recorded even when findFileInfo found nothing and nothing was
            // transferred, so such a source never reaches the plain copy.
            hasAndroid.add(it)
        }
    }

    // removeAll drops every occurrence, so duplicate Android/data entries in myfiles are all
    // excluded.
    val plainFiles = myfiles.toMutableList().apply {
        removeAll(hasAndroid)
    }
    // plainFiles is empty when every source was an Android/data item; the same-volume cut is then
    // skipped.
    if (cut && plainFiles.isNotEmpty() && FileUtils.isSameTopDirectory(targetFile, plainFiles.first())) {
        // Only the first plain path is compared with the target's top directory, and cut receives
        // the full totals counted over all sources.
        val cutResult = cut(now, targetFile, plainFiles, totalCounts, totalBytes, copiedBytes, copiedCount, notify)
        // -3 means the files could not be moved in place; fall back to copying
        if (cutResult != -3) {
            return cutResult
        }
    }

    // Plain files are copied one source at a time; a failure in any file ends the whole paste with
    // 0 or -2.
    plainFiles.forEach { it ->
        Log.d("StorageRepository", "file in needneedPasteFiles is:$it")
        if (!currentCoroutineContext().isActive) {
            AppLogger.d(
                "StorageRepository",
                "paste do :: doInBackground :: ${it} canceled"
            )
            return 0
        }
        lastTime = System.currentTimeMillis()
        val currentFile = File(it)
        // A directory source is recreated under the target by name, while a file source lands
        // directly in the target. For example, source /a/photos with target /b gives targetDir
        // /b/photos.
        var targetDir = targetFile
        if (currentFile.isDirectory) {
            targetDir = targetDir + File.separator + currentFile.name
        }
        Log.d("StorageRepository", "targetDir is: $targetDir")
        Log.d("StorageRepository", "currentFile is:" + currentFile.absolutePath)
        // Bottom-up order copies a directory's files before the directory itself is examined, so
        // empty directories are recreated after their siblings.
        currentFile.walkBottomUp().forEach {
            Log.d("StorageRepository", "file in currentFile.walkBottomup is:" + it.absolutePath)
            if (!currentCoroutineContext().isActive) {
                AppLogger.d(
                    "StorageRepository",
                    "paste do :: doInBackground :: ${it} canceled 1"
                )
                return 0
            }

            if (it.isFile) {
                // Covers a file that disappeared between the walk listing it and this check.
                if (!it.exists()) {
                    AppLogger.d("StorageRepository", "paste skip not exist file $it")
                } else {
                    val relativePath = getRelativePath(currentFile, it)
                    Log.d("StorageRepository", "relativePath1 is:$relativePath")
                    // An empty relative path falls back to the file's own name under targetDir.
                    var dest = if (!relativePath.isEmpty()) File(targetDir, relativePath) else File(targetDir, it.name)
                    AppLogger.d("StorageRepository", "source1 $it to dest $dest")
                    var parent = dest.parentFile
                    // Missing parent directories are created here; if that fails, the paste stops
                    // with 0.
                    if (parent != null && !parent.exists() && !parent.mkdirs()) {
                        AppLogger.d("StorageRepository", "paste  parent $parent can not create")
                        return 0
                    }
                    // dest may be replaced by getUniqueFile; the reports, the copy and the media
                    // scan all use the returned file.
                    dest = getUniqueFile(dest)
                    // Any Throwable inside this block, including cancellation or a failed sync,
                    // deletes the partly written dest in getOrElse.
                    runCatching {
                        lastTime = System.currentTimeMillis()
                        notify?.invoke(
                            StorageViewModel.OpInfo(
                                dest.name,
                                copiedCount,
                                totalCounts,
                                copiedBytes,
                                totalBytes,
                                true
                            )
                        )
                        val input = FileInputStream(it)
                        val output = FileOutputStream(dest)
                        try {
                            var read = input.read(buffer)
                            while (read >= 0) {
                                // Cancellation during the copy is turned into a throw so that the
                                // partial destination is removed.
                                if (!currentCoroutineContext().isActive) {
                                    throw Throwable("canceled when io")
                                }
                                output.write(buffer, 0, read)
                                // copiedBytes accumulates across all files, so progress is
                                // measured against totalBytes for the whole paste.
                                copiedBytes += read
                                val time = System.currentTimeMillis()
                                // report progress at most every 50 ms
                                if (time - lastTime > 50L) {
                                    lastTime = time
                                    notify?.invoke(
                                        StorageViewModel.OpInfo(
                                            dest.name,
                                            copiedCount,
                                            totalCounts,
                                            copiedBytes,
                                            totalBytes,
                                            true
                                        )
                                    )
                                }
                                read = input.read(buffer)
                            }
                            // files outside /storage/emulated are synced to disk explicitly
                            if (!dest.absoluteFile.startsWith("/storage/emulated")) {
                                // A sync failure is rethrown, which deletes dest and ends the
                                // paste.
                                if (runCatching { output.fd.sync() }.isFailure) {
                                    throw Throwable("/mnt/media_rw sync failed")
                                }
                            }
                        } finally {
                            Log.d("StorageRepository", "copy $it end")
                            // The stream closes run in a separately launched coroutine on
                            // Dispatchers.IO and are not awaited before the next file starts.
                            output.flush()
                            CoroutineScope(Dispatchers.IO).launch {
                                input.close()
                                output.close()
                            }
                        }
                    }.getOrElse { e ->
                        val deleted = dest.delete()
                        AppLogger.e(
                            "StorageRepository",
                            "copy $it to $dest error $e $deleted"
                        )
                        // The error text decides the code: -2 when the stack trace contains EFBIG,
                        // 0 otherwise.
                        return if (e.stackTraceToString().contains("EFBIG")) {
                            -2
                        } else {
                            0
                        }

                    }
                    // The destination is always scanned; for a cut, the source is scanned too, so
                    // its removal is indexed.
                    val list = mutableListOf(dest.absolutePath)
                    if (cut) {
                        list.add(it.absolutePath)
                        // A cut deletes the source only after its copy finished without error.
                        IStorage.deleteFileOnDisk(context, it.absolutePath)
                        AppLogger.d("StorageRepository", "copy delete $it")
                    }
                    copiedCount++
                    MediaScannerHelper.scanCollection(context, list)
                    result = result && true
                }
            } else if (it.isDirectory) {
                val children = it.list()
                // Only empty or unreadable directories are created here; non-empty ones come into
                // being through the parent mkdirs of their files.
                if (children == null || children.isEmpty()) {
                    val relativePath = getRelativePath(currentFile, it)
                    Log.d("StorageRepository", "relativePath2 is:$relativePath")
                    // An empty relative path means the source directory itself, which maps to
                    // targetDir.
                    var dest = if (relativePath.isEmpty()) File(
                        targetDir
                    ) else File(
                        targetDir, relativePath
                    )
                    val parent = dest.parentFile
                    if (parent != null && !parent.exists() && !parent.mkdirs()) {
                        AppLogger.d("StorageRepository", "paste  parent $parent can not create")
                        return 0
                    }
                    // The emptied source of a cut joins the folder its files went to.
                    if (cut && dest.isDirectory) {
                        AppLogger.d("StorageRepository", "paste skip existing dir $dest")
                        IStorage.deleteFileOnDisk(context, it.absolutePath)
                        return@forEach
                    }
                    AppLogger.d("StorageRepository", "source2 dirfile $it to dest $dest")
                    dest = getUniqueFile(dest)
                    AppLogger.d("StorageRepository", "source3 dirfile $it to dest $dest")
                    // mkdir reports failure by returning false, which still leaves th a success;
                    // only a thrown error reaches getOrElse.
                    val th  = runCatching {
                        dest.mkdir()
                    }
                    th.getOrElse { e->
                        val deleted = dest.delete()
                        AppLogger.e(
                            "StorageRepository",
                            "copy $it to $dest error $e $deleted"
                        )
                        return 0
                    }
                    if (th.isSuccess) {
                        val list = mutableListOf(dest.absolutePath)
                        if (cut) {
                            list.add(it.absolutePath)
                            IStorage.deleteFileOnDisk(context, it.absolutePath)
                            AppLogger.d("StorageRepository", "copy delete $it")
                        }
                    }
                    // This is the only step that can turn result false without returning early.
                    result = result && th.isSuccess
                } else AppLogger.d("StorageRepository", "paste skip dir $it")
            } else AppLogger.d("StorageRepository", "paste skip dir $it")
        }
        // After the walk, a cut deletes the whole source tree top-down, including entries already
        // deleted file by file.
        if (cut) {
            currentFile.walkTopDown().forEach {
                IStorage.deleteFileOnDisk(context, it.absolutePath)
            }
        }
    }
    Log.d("StorageRepository", "paste cost " + (System.currentTimeMillis() - now))
    // Maps the accumulated result to 1 or 0.
    return if (result) {
        1
    } else {
        0
    }
}
