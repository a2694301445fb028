/*
 * Runs cloud, remote and local delete, load and recover work off the main thread by wrapping
 * package-level functions in withContext on Dispatchers.Default or Dispatchers.IO. The local
 * recycle bin renames an item inside its own parent directory to a free trash name, then describes
 * it with a RecycleFile record. Both moves have two variants: plain paths through IStorage and
 * java.io.File, and DocumentFile handles through AndroidDataAccess. Recovery renames the item back
 * to its original path, or to a "_n"-suffixed path when that path is taken. The move and recover
 * methods return a result object, or null when the rename throws or does not produce the expected
 * state.
 */
package com.syteza.filemanager.model

import android.app.Application
import android.provider.DocumentsContract
import androidx.documentfile.provider.DocumentFile
import v6.OperationResult
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.Resource
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.controller.FileOperationsIntentService
import com.syteza.filemanager.mirror.configure.SuffixConfigHelper
import com.syteza.filemanager.mirror.data.entities.RecycleFile
import com.syteza.filemanager.mirror.sync.RemoteFileTaskInfo
import com.syteza.filemanager.mirror.utils.AndroidDataAccess
import com.syteza.filemanager.mirror.utils.getMimeTypeByName
import com.syteza.filemanager.mirror.utils.makeIndexedTrashedName
import com.syteza.filemanager.mirror.utils.makeTrashedName
import com.syteza.filemanager.mirror.utils.removeExtension
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.sync.SyncHolder
import com.syteza.filemanager.utils.Tracker
import com.syteza.filemanager.mirror.sync.TaskSyncAdapter
import java.io.File
import java.io.RandomAccessFile
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GlobalRepository(
    internal val application: Application
) : BaseRepository() {

    companion object {
        private const val TAG = "GlobalRepository"
    }

    /**
     * The fully qualified name makes the call go to the package-level deleteCloud rather than this
     * same-named member. Note that the argument order is flipped there: isPrivacy comes first.
     */
    suspend fun deleteCloud(lcgFiles: Collection<LcgFile>, isPrivacy: Boolean): Resource<OperationResult> =
        withContext(Dispatchers.Default) { com.syteza.filemanager.model.deleteCloud(isPrivacy, lcgFiles) }

    /**
     * Qualified for the same reason as deleteCloud, so the call reaches the package-level
     * deleteRemote and not this member.
     */
    suspend fun deleteRemote(remoteFileTaskInfo: Collection<RemoteFileTaskInfo>): Resource<TaskSyncAdapter.Result> =
        withContext(Dispatchers.Default) { com.syteza.filemanager.model.deleteRemote(remoteFileTaskInfo) }

    suspend fun privacyBatchEmptyDirDelete(cloudList: List<LcgFile>): Resource<OperationResult> =
        withContext(Dispatchers.Default) { privacyBatchEmptyDirDeleteOnDisk(cloudList) }

    /**
     * The argument order differs from this signature: freshLpsut goes first, then the optional
     * list and the privacy flag.
     */
    suspend fun loadCloudTreeFiles(fileList: ArrayList<LcgFile>? = null, freshLpsut: Boolean = true, isPrivacySpace: Boolean = false): Resource<HashMap<String, ArrayList<LcgFile>>> =
        withContext(Dispatchers.Default) { loadSortedCloudTreeFiles(freshLpsut,fileList,isPrivacySpace) }

    /**
     * Walks a cloud tree depth first, adding each directory to dirs before its children, so a
     * parent always precedes its descendants there. Every non-directory entry lands in files. Each
     * child's absoluteDirectoryPath is overwritten in place as it is visited.
     */
    internal fun collectFiles(
        file: LcgFile,
        files: ArrayList<LcgFile>,
        dirs: ArrayList<LcgFile>,
        isPrivacySpace: Boolean
    ){
        // Without a cloud lister the walk adds nothing, and the caller sees both lists unchanged.
        val cloudFileLister = SyncHolder.lcgDisk ?: return

        if (file.isDirectory){
            dirs.add(file)
            LogUtil.d(TAG, "find dir dirPath:${file.absoluteDirectoryPath} name: ${file.fileName}")

            val subFiles = cloudFileLister.fetchSubFiles(file, isPrivacySpace)
            subFiles.forEach { item->

                item.absoluteDirectoryPath = "${file.absoluteDirectoryPath}/${file.fileName}"
                if (item.isDirectory) {
                    collectFiles(item, files, dirs, isPrivacySpace)
                }else{
                    files.add(item)
                    LogUtil.d(TAG,"find file dirPath:${item.absoluteDirectoryPath} name:${item.fileName} ")
                }
            }
        }else{
            files.add(file)
            LogUtil.d(TAG,"find file dirPath:${file.absoluteDirectoryPath} name:${file.fileName} ")
        }
    }

    /**
     * The notify callback is passed straight to deleteLocalFiles, which runs on the IO dispatcher.
     */
    suspend fun deleteLocal(toDeleteFiles: Collection<FileInfo>,notify : (Int, Int) -> Unit): Boolean =
        withContext(Dispatchers.IO){ deleteLocalFiles(toDeleteFiles, notify) }

    /**
     * Qualified to reach the package-level function, which also receives this repository as an
     * argument.
     */
    suspend fun deleteLocalLogically(toDeleteFiles: List<FileInfo>): Pair<List<FileInfo>, List<String>> =
        withContext(Dispatchers.IO){ com.syteza.filemanager.model.deleteLocalLogically(this@GlobalRepository, toDeleteFiles) }

    /**
     * The trash path is private, so outside code only sees it through equals and toString.
     * Plain-file moves set needUpdateMedia with the affected paths; document moves pass false and
     * null.
     */
    data class MoveToTrashResult(
        val originalPath: String,
        private val trashPath: String,
        val recycleFile: RecycleFile?,
        val fileInfo: FileInfo,
        val needUpdateMedia: Boolean,
        val needUpdateMediaPaths: List<String>?
    )

    /**
     * Picks a free trash name in the same parent directory and renames the document through
     * AndroidDataAccess. It then looks the document up again under its new path to build the
     * record. Returns null if the rename throws, returns false, or the renamed document cannot be
     * found.
     */
    internal fun moveDocumentFileToTrash(fileInfo: FileInfo): MoveToTrashResult? {
        val fileName = fileInfo.fileName
        val filePath = fileInfo.filePath
        val parentPath = File(filePath).parent ?: ""
        val availableTrashName = findAvailableDocumentName(parentPath, fileName)
        val trashDest = File(parentPath, availableTrashName).path

        runCatching {
            AndroidDataAccess.renameDocument(
                application,
                fileInfo.documentFile,
                availableTrashName
            )
        }.onSuccess {
            val result = it
            // Records "T" or "F" for every rename that returns normally; a thrown rename is
            // tracked as "F" in onFailure instead.
            Tracker.trackRecycleBinPut(if (result) "T" else "F")
            var recycleFile: RecycleFile? = null
            if (result) {
                // A null lookup here skips the early return and leads to the null return at the
                // end, even though the rename already happened.
                val trashDoc = AndroidDataAccess.getSingleDocumentFile(application, trashDest)
                if (trashDoc != null) {
                    recycleFile = createDocumentRecycleFile(
                        fileInfo,
                        fileInfo.documentFile,
                        trashDoc
                    )
                    // This return leaves moveDocumentFileToTrash itself, because onSuccess is an
                    // inline function.
                    return MoveToTrashResult(
                        fileInfo.filePath,
                        trashDest,
                        recycleFile,
                        fileInfo,
                        false,
                        null
                    )
                }
            } else {
                LogUtil.d(
                    "",
                    "deleteDocumentFileLogically rename failed: ${fileInfo.filePath}"
                )
            }
        }.onFailure {
            Tracker.trackRecycleBinPut("F")
            LogUtil.e(
                TAG,
                "deleteDocumentFileLogically failed: ${fileInfo.filePath} error: $it"
            )
        }
        return null
    }

    /**
     * The plain-path counterpart of moveDocumentFileToTrash, renaming through
     * IStorage.renameFileOnDisk. If the rename fails but the source no longer exists, it still
     * returns a result, with a null recycleFile.
     */
    internal fun moveLocalFileToTrash(fileInfo: FileInfo): MoveToTrashResult? {
        val fileName = fileInfo.fileName
        val fileLocalPath = fileInfo.filePath
        val parentPath = File(fileLocalPath).parent ?: ""
        // 定义回收站文件路径
        val availableTrashName = findAvailableTrashName(parentPath, fileName)
        val trashDest = File(parentPath, availableTrashName).absolutePath

        System.currentTimeMillis()
        // The paths are collected before the rename, because afterwards the original tree no
        // longer exists under these names. For a directory, walk lists the directory itself and
        // then every descendant, so "/a" holding "x" gives ["/a", "/a/x"].
        val needUpdateMediaPaths: List<String> = if (fileInfo.isDir) {
            File(fileInfo.filePath).walk().toList()
                .map { file -> file.absolutePath }
        } else {
            listOf(fileInfo.filePath)
        }

        runCatching {
            System.currentTimeMillis()
            // If the rename fails while the source still exists, the diagnostics are logged and an
            // exception is thrown. runCatching turns it into onFailure, which makes the method
            // return null. If the source is already gone, execution continues with result false.
            val result = IStorage.renameFileOnDisk(fileInfo.filePath, trashDest)
            if (!result) {
                //如果文件本身存在，抛异常
                if (File(fileInfo.filePath).exists()) {
                    val trashFileExist = File(trashDest).exists()
                    val canWrite = File(fileInfo.filePath).canWrite()
                    val canRead = File(fileInfo.filePath).canRead()
                    // isFileInUse is used only for this log line; the outcome is decided by the
                    // throw below.
                    val isInUse = isFileInUse(File(fileInfo.filePath))
                    LogUtil.d(
                        TAG,
                        "isTargetFileExist:" + trashFileExist + " canWrite:" + canWrite + " canRead:" + canRead + " isInUse:" + isInUse,
                        true
                    )
                    throw IllegalArgumentException("rename failed: " + fileInfo.filePath + " to " + trashDest)
                } else {
                    LogUtil.d(TAG, fileInfo.filePath + " not exist", true)
                }
            }
            Tracker.trackRecycleBinPut(if (result) "T" else "F")

            // 生成回收站文件的完整路径
            val trashDoc = Paths.get(trashDest)
            System.currentTimeMillis()
            Pair(trashDoc, result)
        }.onSuccess {
            var recycleFile: RecycleFile? = null
            if (it.second) {
                // No record is made when the rename returned false. Exceptions thrown by
                // createRecycleFile, such as from Files.size, are not caught here, because
                // onSuccess runs outside runCatching.
                recycleFile = createRecycleFile(fileInfo, it.first, availableTrashName)
            }

            // A non-local return from the inline onSuccess. needUpdateMedia is always true on this
            // path.
            return MoveToTrashResult(
                fileInfo.filePath,
                trashDest,
                recycleFile,
                fileInfo,
                true,
                needUpdateMediaPaths
            )
        }.onFailure {
            Tracker.trackRecycleBinPut("F")
            LogUtil.e(
                TAG,
                "deleteLocalLogically1 failed: " + fileInfo.filePath + " error: " + it
            )
        }

        return null
    }

    suspend fun getLocalRecycleFiles(): Resource<List<RecycleFile>> =
        withContext(Dispatchers.Default) { com.syteza.filemanager.model.getLocalRecycleFiles() }

    /**
     * Tries the plain trash name first, then indexed names with count 1, 2, and so on, and returns
     * the first name with no file in the directory. Only the name is returned, not the full path.
     */
    private fun findAvailableTrashName(targetFilePath: String, fileName: String): String {
        val trashName = makeTrashedName(fileName)
        val file = File(targetFilePath, trashName)
        if (!file.exists()) {
            return trashName
        }

        var count = 1
        while (true) {
            val indexName = makeIndexedTrashedName(fileName, count)
            val file = File(targetFilePath, indexName)
            if (!file.exists()) {
                return file.name
            }
            count++
        }
    }

    /**
     * Same probe as findAvailableTrashName, but through DocumentFile lookups. A null lookup counts
     * as free, so the plain trash name is used whenever no document resolves.
     */
    private fun findAvailableDocumentName(targetFilePath: String, fileName: String): String {
        val trashName = makeTrashedName(fileName)
        val documentFile = AndroidDataAccess.getSingleDocumentFile(
            ContextUtil.getContext(),
            targetFilePath + "/" + trashName
        )
        if (documentFile == null || !documentFile.exists()) {
            return trashName
        }

        var count = 1
        while (true) {
            val indexName = makeIndexedTrashedName(fileName, count)
            val newFile = File(targetFilePath, indexName)
            val newDocumentFile = AndroidDataAccess.getSingleDocumentFile(
                ContextUtil.getContext(),
                newFile.path
            )
            // In the indexed loop a null lookup also counts as free, as on the first probe.
            if (newDocumentFile == null || !newDocumentFile.exists()) {
                return newFile.name
            }
            count++
        }
    }

    /**
     * Builds the record from the FileInfo taken before the rename, reading the disk only as a
     * fallback. fileId, modifiedTimeMillis and createTime are zeroed, and trashedTime is the
     * current time.
     */
    private fun createRecycleFile(
        fileInfo: FileInfo,
        trashDoc: Path,
        trashName: String
    ): RecycleFile {

        val isDir = fileInfo.isDir
        // A size of 0 in the FileInfo is treated as unknown, so the size is read from the trashed
        // path instead.
        val fileSize = if (fileInfo.fileSize == 0L) Files.size(trashDoc) else fileInfo.fileSize
        val oriFileName = fileInfo.fileName
        val oriFilePath = fileInfo.filePath
        val trashedFilePath = trashDoc.toString()
        // Directories with mediaType 0 count their immediate children only, not recursively, and a
        // failed listing gives 0. For other directories the mediaType value itself is stored as
        // the count. Files always get 0.
        val fileCount = if (isDir) {
            if (fileInfo.mediaType == 0) {
                runCatching {
                    Files.list(trashDoc).count().toInt()
                }.getOrElse { exception ->
                    LogUtil.d(TAG, "getRecycleFile count failed: " + trashDoc)
                    0
                }
            } else {
                fileInfo.mediaType
            }
        } else {
            0
        }

        return RecycleFile().apply {
            this.fileId = 0L
            this.modifiedTimeMillis = 0L
            this.createTime = 0L
            this.oriFileName = oriFileName
            this.oriFilePath = oriFilePath
            // File.extension is the text after the last dot, so "a.tar.gz" gives "gz" and a name
            // without a dot gives "".
            this.oriFileExt = if (isDir) "" else File(fileInfo.filePath).extension
            // Directories are stored with type 100; files get the type SuffixConfigHelper maps
            // from the extension.
            this.oriFileType = if (isDir) 100 else SuffixConfigHelper.getConfig(ContextUtil.getContext()).getFileType(this.oriFileExt)
            this.oriFileSize = fileSize
            this.oriFileCount = fileCount
            this.mimeType = if (isDir) "" else getMimeTypeByName(oriFileName)
            this.trashedFileName = trashName
            this.trashedFilePath = trashedFilePath
            this.trashedTime = System.currentTimeMillis()
        }
    }

    /**
     * Document-backed counterpart of createRecycleFile. It falls back to the trashed document's
     * length and lastModified when the FileInfo holds 0, and it uses that time for createTime as
     * well. The record is flagged with isDocumentFile.
     */
    private fun createDocumentRecycleFile(
        fileInfo: FileInfo,
        originalFile: DocumentFile,
        fileDocument: DocumentFile
    ): RecycleFile {
        val isDir = fileInfo.isDir
        val fileSize = if (fileInfo.fileSize == 0L) fileDocument.length() else fileInfo.fileSize
        val modifiedTimeMillis = if (fileInfo.modifiedTimeMillis == 0L) fileDocument.lastModified() else fileInfo.modifiedTimeMillis
        val oriFileName = fileInfo.fileName
        val oriFilePath = fileInfo.filePath
        val trashName = fileDocument.name ?: ""
        // When the trashed document cannot be turned into a path, an empty string is stored.
        val trashedFilePath = AndroidDataAccess.getFilePathFromDocument(fileDocument) ?: ""
        val fileCount = if (isDir) {
            if (fileInfo.mediaType == 0) {
                // Children are counted on the handle taken before the rename, and only when its
                // URI is a tree URI; otherwise the count is 0.
                if (DocumentsContract.isTreeUri(originalFile.uri)) {
                    val originalChildren = originalFile.listFiles()
                    originalChildren.size
                } else {
                    0
                }
            } else {
                fileInfo.mediaType
            }
        } else {
            0
        }

        return RecycleFile().apply {
            this.fileId = 0L
            this.modifiedTimeMillis = modifiedTimeMillis
            this.createTime = modifiedTimeMillis
            this.oriFileName = oriFileName
            this.oriFilePath = oriFilePath
            this.oriFileExt = if (isDir) "" else File(fileInfo.filePath).extension
            this.oriFileType = if (isDir) 100 else SuffixConfigHelper.getConfig(ContextUtil.getContext()).getFileType(this.oriFileExt)
            this.oriFileSize = fileSize
            this.oriFileCount = fileCount
            this.mimeType = if (isDir) "" else getMimeTypeByName(oriFileName)
            this.trashedFileName = trashName
            this.trashedFilePath = trashedFilePath
            this.trashedTime = System.currentTimeMillis()
            this.isDocumentFile = true
        }
    }

    /**
     * Opens the file in "rw" mode and tries an exclusive lock. A lock that is acquired is
     * released, and the file counts as free. A null lock means another holder has it. Any
     * exception, such as missing write permission, also reports the file as in use. "rw" mode
     * would create a missing file, but the only caller checks exists() first.
     */
    private fun isFileInUse(file: File): Boolean {
        return try {
            val raf = RandomAccessFile(file, "rw")
            val channel = raf.channel
            val lock = channel.tryLock()
            if (lock != null) {
                lock.release()
                channel.close()
                raf.close()
                false
            } else {
                // 无法锁定，说明文件正在被使用
                channel.close()
                raf.close()
                true
            }
        } catch (e: Exception) {
            // 发生异常，文件很可能正在被使用
            true
        }
    }

    /**
     * Hands the parameters to the delete entry point of FileOperationsIntentService, with the
     * application as context.
     */
    internal fun startFileOperations(param: FileOperationsIntentService.FileOperationsParam) {
        FileOperationsIntentService.startDelete(application, param)
    }

    /**
     * Like MoveToTrashResult, the recovery path is private, and needUpdateMedia is set only by the
     * plain-file variant.
     */
    data class RecoverResult(
        val file: RecycleFile,
        private val recoveryPath: String,
        val needUpdateMedia: Boolean,
        val needUpdateMediaPaths: List<String>?
    )

    suspend fun recoverRecycle(toRecoverFiles:List<RecycleFile>): Resource<Boolean> =
        withContext(Dispatchers.IO) { recoverRecycledFiles(toRecoverFiles) }

    /**
     * Only the last segment of the chosen recovery path is passed to renamePath. This relies on
     * the trashed item sitting in the original's parent directory, which both trash moves arrange.
     */
    internal fun recoverDocumentFile(file: RecycleFile): RecoverResult? {
        runCatching {
            // 生成新的文件名和路径
            val recoveryPath = findAvailableRecoveryPath(file)
            val recoveryName = File(recoveryPath).name

            System.currentTimeMillis()

            // 恢复素材文件到原始位置
            val result = AndroidDataAccess.renamePath(
                application,
                file.trashedFilePath,
                recoveryName
            )

            // If the rename fails, the method returns null in both cases. It throws when the
            // trashed document still exists, and only logs when it is gone. This differs from
            // moveLocalFileToTrash, which still returns a result when the source is missing.
            if (!result) {
                val oriDocFile = AndroidDataAccess.getSingleDocumentFile(
                    application,
                    file.trashedFilePath
                )
                if (oriDocFile != null && oriDocFile.exists()) {
                    throw IllegalArgumentException("recoverDocumentFile failed")
                } else {
                    LogUtil.d(TAG, file.trashedFilePath + " not exist", true)
                }
            }

            System.currentTimeMillis()

            return@runCatching Pair(recoveryPath, result)
        }.onSuccess {
            val result = it
            val recoveryPath = result.first
            val resultSuccess = result.second
            // Non-local return from the inline onSuccess; a false result falls through to the null
            // below.
            if (resultSuccess) {
                return RecoverResult(
                    file,
                    recoveryPath,
                    false,
                    null
                )
            }

        }.onFailure {
            LogUtil.d(TAG, "recoverFile failed " + file.trashedFilePath + ": " + it)
        }
        return null
    }

    /**
     * Recovers a plain file or folder with a full-path rename, then reports every recovered path
     * so the media entries can be updated.
     */
    internal fun recoverFile(file: RecycleFile): RecoverResult? {
        runCatching {
            // 生成新的文件名和路径
            val recoveryPath = findAvailableRecoveryFile(file)

            System.currentTimeMillis()

            // 恢复素材文件到原始位置
            val result = IStorage.renameFileOnDisk(
                file.trashedFilePath,
                recoveryPath
            )

            if (!result) {
                if (File(file.trashedFilePath).exists()) {
                    throw IllegalArgumentException("recoverFile failed")
                } else {
                    LogUtil.d(TAG, file.trashedFilePath + " not exist", true)
                }
            }

            System.currentTimeMillis()

            return@runCatching Pair(recoveryPath, result)
        }.onSuccess {
            val result = it
            val recoveryPath = result.first
            val resultSuccess = result.second
            if (resultSuccess) {
                // The walk runs after the rename, so it lists the paths under their recovered
                // location, with the folder itself first.
                val pathList = if (file.getIsFolder()) {
                    File(recoveryPath).walk().map {
                        it.absolutePath
                    }.toList()
                } else listOf(recoveryPath)

                return RecoverResult(
                    file,
                    recoveryPath,
                    true,
                    pathList
                )
            }
        }.onFailure {
            LogUtil.d(TAG, "recoverFile failed " + file.trashedFilePath + ": " + it)
        }
        return null
    }


    /**
     * Keeps the original path when no document resolves there or it does not exist. Otherwise it
     * probes suffixed candidates from count 1 upward with no limit. Folders get "_n" appended to
     * the path. For files, "_n" goes before oriFileExt. For example, if removeExtension turns
     * "/x/p.jpg" into "/x/p", and "/x/p.jpg" and "/x/p_1.jpg" both exist, the result is
     * "/x/p_2.jpg".
     */
    private fun findAvailableRecoveryPath(file: RecycleFile): String {
        val oriDocFile = AndroidDataAccess.getSingleDocumentFile(application, file.oriFilePath)
        if (oriDocFile == null || !oriDocFile.exists()) {
            return file.oriFilePath
        }

        var count = 1
        while (true) {
            if (file.getIsFolder()) {
                val newDocFile = AndroidDataAccess.getSingleDocumentFile(
                    application,
                    file.oriFilePath + "_" + count
                )
                if (newDocFile == null || !newDocFile.exists()) {
                    return file.oriFilePath + "_" + count
                }
            } else {
                val fileNameWithoutExt = removeExtension(file.oriFilePath)
                val newDocFile = AndroidDataAccess.getSingleDocumentFile(
                    application,
                    fileNameWithoutExt + "_" + count + "." + file.oriFileExt
                )
                if (newDocFile == null || !newDocFile.exists()) {
                    return (fileNameWithoutExt + "_" + count
                            + "." + file.oriFileExt)
                }
            }
            count++
        }
    }


    /**
     * Same naming scheme as findAvailableRecoveryPath, but it probes with java.io.File. A free
     * original path is returned as stored, while a suffixed candidate is returned as an absolute
     * path.
     */
    private fun findAvailableRecoveryFile(file: RecycleFile): String {
        if (!File(file.oriFilePath).exists()) {
            return file.oriFilePath
        }

        var count = 1
        while (true) {
            if (file.getIsFolder()) {
                val testFile = File(file.oriFilePath + "_" + count)
                if (!testFile.exists()) {
                    return testFile.absolutePath
                }
            } else {
                val fileNameWithoutExt = removeExtension(file.oriFilePath)
                val testFile = File(fileNameWithoutExt + "_" + count + "." + file.oriFileExt)
                if (!testFile.exists()) {
                    return testFile.absolutePath
                }
            }
            count++
        }
    }

}
