package com.syteza.filemanager.model

import android.util.Log

import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.lenovo.leos.cloud.lcp.safeBox.data.db.SafeBoxDbManager
import com.lenovo.leos.cloud.lcp.safeBox.utils.SafeBoxFileUtil
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.absstorage.StorageFactory
import com.syteza.filemanager.utils.AppLogger

import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

class StorageRepository() {

    /**
     * Moves [files] into [targetFile] inside the safe box and updates their database records.
     * Returns 1 on success, 0 on failure or cancellation, -1 when there is not enough space,
     * -2 when a file is too large and -3 on any other move error.
     */
    suspend fun cutInSafeBox(targetFile: String, files: Collection<String>?, notify: ((StorageViewModel.OpInfo) -> Unit)?): Int = withContext(Dispatchers.IO) {
        // Any exception outside the per-item block, including a null files collection, ends up as
        // 0 through getOrElse.
        runCatching {
            // The target must be a directory. A regular file there aborts with 0 before anything
            // is counted or moved.
            if (File(targetFile).isFile) {
                AppLogger.error("StorageRepository", "cutInSafeBox targetFile $targetFile is File")
                return@runCatching 0
            }
            LogUtil.d("StorageRepository", "cutInSafeBox start")
            val start = System.currentTimeMillis()
            var count = 0
            var size = 0L
            for (srcFile in files!!) {
                // First pass only sizes the job. walkBottomUp includes nested entries, and only
                // regular files add to count and size, so directories cost nothing.
                for (child in File(srcFile).walkBottomUp()) {
                    Log.d("StorageRepository", "file in File(it) is:" + child.absolutePath)
                    // Cancellation is checked for every entry in both passes, so a cancelled job
                    // returns 0 without further moves.
                    if (!isActive) {
                        AppLogger.debug(
                            "StorageRepository",
                            "cutInSafeBox count :: doInBackground :: $child canceled 1"
                        )
                        return@runCatching 0
                    }
                    if (child.isFile) {
                        count++
                        size += child.length()
                    }
                }
            }
            val storage = StorageFactory.createStorage(appContext, IStorage.Name.EMMC)
            val freeSize = storage.freeCapacityByByte
            // Space is checked on EMMC for the whole batch before the first move. Then a shortage
            // returns -1 with nothing touched.
            if (freeSize < size) {
                return@runCatching -1
            }
            notify?.invoke(StorageViewModel.OpInfo(null, 0, count, 0L, size, true))
            var i = 0
            var doneSize = 0L
            var ret = true
            for (fpath in files) {
                Log.d("StorageRepository", "file in needneedPasteFiles is:" + fpath)
                if (!isActive) {
                    AppLogger.debug(
                        "StorageRepository",
                        "cutInSafeBox do :: doInBackground :: $fpath canceled"
                    )
                    return@runCatching 0
                }
                val file = File(fpath)
                // A directory source gets its own subfolder named after it under the target. A
                // plain file lands directly in the target.
                var tarDir =
                    if (file.isDirectory) targetFile + File.separator + file.name else targetFile

                Log.d("StorageRepository", "targetDir is: $tarDir")
                Log.d("StorageRepository", "currentFile is:" + file.absolutePath)
                // Bottom-up order moves a directory's children before the directory itself. So
                // source.delete() below meets an already emptied directory.
                for (source in file.walkBottomUp()) {
                    Log.d("StorageRepository", "file in currentFile.walkBottomup is:" + source.absolutePath)
                    if (!isActive) {
                        AppLogger.debug(
                            "StorageRepository",
                            "cut do :: doInBackground :: $source canceled 1"
                        )
                        return@runCatching 0
                    }
                    if (!source.exists()) {
                        AppLogger.debug("StorageRepository", "cutInSafeBox skip not exist file $source")
                        continue
                    }
                    val relativePath = getRelativePath(file, source)
                    Log.d("StorageRepository", "cutInSafeBox relativePath1 is:$relativePath")
                    // An empty relative path means source is the top-level item itself. A
                    // directory then maps to tarDir, and a file to tarDir plus its name.
                    var dest = if (relativePath.isNotEmpty()) File(tarDir, relativePath) else if (source.isDirectory) File(tarDir) else File(tarDir, source.name)

                    AppLogger.debug("StorageRepository", "cutInSafeBox source1 $source to dest $dest")
                    val destParent = dest.parentFile
                    if (destParent != null && !destParent.exists() && !destParent.mkdirs()) {
                        AppLogger.debug(
                            "StorageRepository",
                            "cutInSafeBox parent $destParent can not create"
                        )
                        return@runCatching 0
                    }
                    // Only a destination that already exists as a file goes through
                    // renameIfNeedEncode.
                    dest = if (dest.isFile) SafeBoxFileUtil.renameIfNeedEncode(dest) else dest

                    val result = runCatching {
                        notify?.invoke(
                            StorageViewModel.OpInfo(
                                if (dest.isFile) SafeBoxFileUtil.decodeName(dest.name) else dest.name,
                                i,
                                count,
                                doneSize,
                                size,
                                true
                            )
                        )
                        try {
                            if (source.isFile) {
                                // doneSize grows before the move. The progress report after a
                                // failed move still counts that file's bytes.
                                doneSize += source.length()
                                Files.move(source.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING)
                            } else {
                                source.delete()
                                if (!dest.exists()) {
                                    dest.mkdirs()
                                }
                            }
                            //同步数据表的信息
                            val dao = SafeBoxDbManager.getInstance().secretFileDao
                            // The record is looked up by the old source path, because the entry
                            // still holds the pre-move path.
                            val secretFileEntity = dao.getFileByPath(source.path, true)
                            if (secretFileEntity != null) {
                                SafeBoxDbManager.getInstance().secretFileDao.update(
                                    secretFileEntity.apply {
                                        sFilePath = dest.path
                                        // The level is the number of "/"-separated segments,
                                        // leading empty one included. For example "/a/b.txt" gives
                                        // 3.
                                        sPathLevel = dest.path.split("/").size
                                        sModifyTime = System.currentTimeMillis()
                                    }
                                )
                            }
                            notify?.invoke(
                                StorageViewModel.OpInfo(
                                    if (dest.isFile) SafeBoxFileUtil.decodeName(dest.name) else dest.name,
                                    i,
                                    count,
                                    doneSize,
                                    size,
                                    true
                                )
                            )
                        } finally {
                            Log.d("StorageRepository", "cutInSafeBox $source end")
                        }
                    }
                    val e = result.exceptionOrNull()
                    if (e != null) {
                        // On failure the partial destination is removed and the whole operation
                        // stops. Items already moved stay in the safe box.
                        val deleted = dest.delete()
                        LogUtil.e(
                            "StorageRepository",
                            "cutInSafeBox $source to $dest error $e $deleted"
                        )
                        // A file-too-large error is spotted by the text EFBIG in the stack trace
                        // and maps to -2. Any other error maps to -3.
                        return@runCatching if (e.stackTraceToString().contains("EFBIG")) -2 else -3
                    }
                    if (result.isSuccess) {
                        // The source is removed from disk only after its move and record update
                        // succeeded.
                        IStorage.deleteFileOnDisk(appContext, source.absolutePath)
                        AppLogger.debug("StorageRepository", "cutInSafeBox delete $source")
                        i++
                    }
                    ret = result.isSuccess && ret
                }
            }
            Log.d("StorageRepository", "paste cost " + (System.currentTimeMillis() - start))
            if (ret) 1 else 0
        }.getOrElse { e ->
            LogUtil.w("StorageRepository", "paste " + storage?.storageName + "  " + e)
            0
        }
    }
    
}
