/*
 * Rebuilds and prunes the trash index by finding items whose names start with ".fmtrashed-" and
 * end with ".del". The public entry points decide whether a scan is due, using the index's
 * emptiness, a settings flag and, for Android/data, permission. retrieveRecycleFiles then walks
 * the tree on a background thread and turns each match into a RecycleFile: a java.io.File builder
 * handles ordinary paths and a DocumentFile builder handles Android/data paths. All matches are
 * inserted in one batch. The full check also removes entries past the expiry gap from disk and
 * from the index.
 */
package com.syteza.filemanager.storageimpl

import android.content.Context
import android.os.Build
import androidx.documentfile.provider.DocumentFile
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.mirror.configure.SuffixConfigHelper
import com.syteza.filemanager.mirror.data.FileIndexDBManager
import com.syteza.filemanager.mirror.data.entities.RecycleFile
import com.syteza.filemanager.mirror.utils.AndroidDataAccess
import com.syteza.filemanager.mirror.utils.FileUtils
import com.syteza.filemanager.utils.SettingUtils
import com.syteza.filemanager.utils.ThreadUtils
import java.io.File

object RecycleFileScannerHelper {
    private const val TAG = "RecycleFileScannerHelper"

    // Files kept in trash for more than 30 days will be automatically deleted
    // 30 days = 30*24*60*60*1000 ms
    private const val avaiTimeGap  = 30L*24*60*60*1000

    /**
     * Runs two independent steps: a one-time scan of the EMMC root when the index is empty and the
     * setting asks for it, then expiry cleanup. The scan only queues background work, so the
     * cleanup query below sees only rows already stored, not the ones the scan is about to add.
     */
    @JvmStatic
    fun checkOrfullScanRecoverRecycleFile() {
        val context = ContextUtil.getContext()
        val count = FileIndexDBManager.getInstance(context).recycleFileCount
        if (count <= 0) {
            if (SettingUtils.isNeedScanRecycleFile()) {
                // The flag is cleared before the scan is queued, and retrieveRecycleFiles swallows
                // its exceptions, so a scan that fails partway is not repeated by this method.
                SettingUtils.setNeedScanRecycleFile(false)
                val scannerPath = ExternalStorage(ContextUtil.getContext(), IStorage.Name.EMMC, null).getRootPath()
                retrieveRecycleFiles(scannerPath)
            }
        }

        val list = FileIndexDBManager.getInstance(context).recycleDao
            .findExpired(System.currentTimeMillis(), avaiTimeGap)
        // findExpired may return null as well as an empty list, and both skip cleanup.
        if (list != null && list.isNotEmpty()) {
            val deleteList = mutableListOf<RecycleFile>()
            list.forEach { info ->
                if (AndroidDataAccess.isAndroidDataPath(info.trashedFilePath)) {
                    // Without access, the entry stays in the index and is tried again on the next
                    // call.
                    if (AndroidDataAccess.canAccess(context, info.trashedFilePath)) {
                        AndroidDataAccess.deleteByFilePath(context, info.trashedFilePath)
                        deleteList.add(info)
                        LogUtil.d(
                            TAG,
                            "${info.oriFileName} in Android/data oriFilePath:${info.oriFilePath} is outdate deleteTime:${info.trashedTime}",
                            true
                        )
                    }
                } else {
                    // Every entry outside Android/data is queued for index removal once
                    // deleteFiles has been called; no result from it is checked here.
                    FileUtils.deleteFiles(info.trashedFilePath)
                    deleteList.add(info)
                    LogUtil.d(
                        TAG,
                        "${info.oriFileName} in oriFilePath:${info.oriFilePath} is outdate deleteTime:${info.trashedTime}",
                        true
                    )
                }
            }
            // Index rows are removed in one batch, only after all disk deletions for this pass
            // have run.
            if (deleteList.isNotEmpty()) {
                FileIndexDBManager.getInstance(context).recycleDao.delete(deleteList)
            }
        }
    }

    // For Android 11-12, do recover only when user grant for Android/data path.
    @JvmStatic
    fun checkOrRecoverAndroidDataRecycleFileFor12() {
        val context = ContextUtil.getContext()
        // The flag is cleared only when the index is empty, so while any entry exists the flag
        // stays set and later calls check again.
        if (AndroidDataAccess.hasAndroidDataPermission(context) && SettingUtils.isNeedScanAndroidDataRecycleFile()) {
            val recycleFiles = FileIndexDBManager.getInstance(context).getRecycleFiles()
            if ((recycleFiles?.size ?: 0) == 0) {
                SettingUtils.setNeedScanAndroidDataRecycleFile(false)
                retrieveRecycleFiles(AndroidDataAccess.getAndroidDataPath())
            }
        }
    }

    // For Android 13, recover recycle files under a single Android/data pkg path.
    @JvmStatic
    fun checkOrRecoverAndroidDataRecycleFileFor13(pkgPath: String) {
        // There is no flag or emptiness check here; each call queues a fresh scan of pkgPath.
        retrieveRecycleFiles(pkgPath)
    }

    /**
     * Returns at once; the walk and the insert run on a ThreadUtils background thread. Nothing is
     * inserted when no match is found. Any exception during the walk or the insert is logged and
     * drops the whole batch, including matches already collected.
     */
    @JvmStatic
    fun retrieveRecycleFiles(rootPath: String) {
        ThreadUtils.runOnBackground {
            try {
                val startTime = System.currentTimeMillis()
                val recycleFileList = ArrayList<RecycleFile>()
                LogUtil.d(TAG, "traverseLocalTreeFiles start:${startTime}")
                traverseLocalTreeFiles(rootPath, recycleFileList)
                val endTime = System.currentTimeMillis()
                LogUtil.d(TAG, "traverseLocalTreeFiles cost ${endTime - startTime}")
                if (recycleFileList.size > 0) {
                    val context = ContextUtil.getContext()
                    FileIndexDBManager.getInstance(context).recycleDao.insert(recycleFileList)
                }
            } catch (e: Exception) {
                LogUtil.e(TAG, "retrieveRecycleFiles exception:${e.stackTraceToString()}")
            }
        }
    }

    /**
     * Depth-first walk that appends matches to recycleFileList. A trashed item is recorded and
     * never descended into, so the contents of a trashed directory are not listed separately. An
     * Android/data path that cannot be resolved to a named DocumentFile ends the walk silently.
     */
    private fun traverseLocalTreeFiles(
        localPath: String,
        recycleFileList: ArrayList<RecycleFile>,
    ) {
        LogUtil.d(TAG, "traverseLocalTreeFiles  path:$localPath")
        val context = ContextUtil.getContext()
        if (AndroidDataAccess.isAndroidDataPath(localPath)) {
            val documentFile: DocumentFile =
                AndroidDataAccess.getSingleDocumentFile(context, localPath) ?: return
            val name = documentFile.name ?: return
            // Only the scan root itself is checked here; on Android 13 and later a non-trashed
            // package root is walked itself, while the Android/data root, and on 11 or 12 any
            // non-trashed root, is replaced by a walk of the granted trees.
            if (name.startsWith(".fmtrashed-") && name.endsWith(".del")) {
                packageRecycleFileFromDocumentFile(documentFile, true)?.let {
                    recycleFileList.add(it)
                }
                LogUtil.d(TAG, "traverseLocalTreeFiles 1")
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // File equality compares normalized paths, so "…/Android/data/" and
                // "…/Android/data" count as the same root here.
                if (File(localPath) != File(AndroidDataAccess.getAndroidDataPath())) {
                    traverseLocalAndroidDataTreeFiles(documentFile, recycleFileList)
                    return
                }
                val pkgList: List<AndroidDataAccess.AppAccessInfo> = AndroidDataAccess.listAppsForDataAccess(context)
                for (pkg in pkgList) {
                    // A null package name becomes ""; a null tree document from
                    // getPackageTreeDocument is ignored by the walker.
                    val packageName = pkg.packageName ?: ""
                    val packageDocumentFile: DocumentFile? =
                        AndroidDataAccess.getPackageTreeDocument(context, packageName)
                    traverseLocalAndroidDataTreeFiles(packageDocumentFile, recycleFileList)
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val androidDataDocumentFile: DocumentFile? =
                    AndroidDataAccess.getAndroidDataDocument()
                traverseLocalAndroidDataTreeFiles(androidDataDocumentFile, recycleFileList)
            }
        } else {
            val file = File(localPath)
            // A trashed scan root yields one record with no descent, the same as a trashed child
            // below.
            if (file.name.startsWith(".fmtrashed-") && file.name.endsWith(".del")) {
                recycleFileList.add(packageRecycleFile(file, true))
                LogUtil.d(TAG, "traverseLocalTreeFiles 3")
                return
            }

            if (file.isDirectory) {
                val files = file.listFiles()
                // listFiles returns null for an unreadable directory; both null and empty end this
                // branch.
                if (files.isNullOrEmpty()) {
                    return
                }
                files.forEach {
                    if (it.name.startsWith(".fmtrashed-") && it.name.endsWith(
                            ".del"
                        )
                    ) {
                        recycleFileList.add(packageRecycleFile(it, true))
                        LogUtil.d(TAG, "traverseLocalTreeFiles 4")
                        // Acts as continue: it skips descending into the trashed directory but
                        // keeps iterating the siblings.
                        return@forEach
                    }
                    if (it.isDirectory) {
                        // The child path passes through all the checks above again, so a child
                        // that isAndroidDataPath accepts switches to the DocumentFile branch.
                        traverseLocalTreeFiles(it.absolutePath, recycleFileList)
                    }
                }
            }
        }
    }

    /**
     * Mirrors the File walk over DocumentFile. A null or nameless node adds nothing, a trashed
     * node is recorded and not entered, and otherwise every named subdirectory is walked
     * recursively.
     */
    private fun traverseLocalAndroidDataTreeFiles(
        documentFile: DocumentFile?,
        recycleFileList: ArrayList<RecycleFile>,
    ) {
        if (documentFile == null) return
        val name = documentFile.name ?: return
        if (name.startsWith(".fmtrashed-") && name.endsWith(".del")) {
            packageRecycleFileFromDocumentFile(documentFile, true)?.let {
                recycleFileList.add(it)
            }
            LogUtil.d(TAG, "traverseLocalAndroidDataTreeFiles 1")
            return
        }

        val list = documentFile.listFiles()
        for (file in list) {
            // Children whose provider gives no name are skipped, and their subtrees are never
            // visited.
            val fileName = file.name ?: continue
            if (fileName.startsWith(".fmtrashed-") && fileName.endsWith(".del")) {
                packageRecycleFileFromDocumentFile(file, true)?.let {
                    recycleFileList.add(it)
                }
                LogUtil.d(TAG, "traverseLocalAndroidDataTreeFiles 2")
                continue
            }
            if (file.isDirectory) {
                traverseLocalAndroidDataTreeFiles(file, recycleFileList)
            }
        }
    }

    /**
     * The original path is the trash item's parent path joined with the recovered name, so a
     * restore puts the item back beside the spot where the trash copy sits.
     */
    private fun packageRecycleFile(file: File, recoverFromScan: Boolean): RecycleFile {
        // recover to parent of trash file
        val oriFileName = FileUtils.getRecoverName(file.name)
        val oriFilePath = FileUtils.getPathWithoutName(file.absolutePath) + oriFileName

        // Counts direct children only. It is 0 for a plain file and for a directory whose listing
        // returns null.
        val files = if (file.isDirectory) {
            file.list()
        } else {
            null
        }
        val fileCount = files?.size ?: 0
        val fileExt = FileUtils.getFileExtension(oriFileName)
        var mimeType = ""
        val fileType: Int
        if (file.isDirectory) {
            // directory type
            fileType = 100
        } else {
            // Type and MIME type come from the recovered name's extension, since the trashed name
            // always ends in ".del".
            fileType = SuffixConfigHelper.getConfig(ContextUtil.getContext())
                .getFileType(fileExt)
            mimeType = FileUtils.getMIMEType(oriFileName)
        }

        LogUtil.d(TAG, "packageRecycleFile find recycle file: " + file.name)

        val recycleFile = RecycleFile()
        recycleFile.fileId = 0
        // Both timestamps use lastModified because java.io.File exposes no creation time.
        recycleFile.modifiedTimeMillis = file.lastModified()
        recycleFile.createTime = file.lastModified()
        recycleFile.oriFileName = oriFileName
        recycleFile.oriFilePath = oriFilePath
        recycleFile.oriFileExt = fileExt
        recycleFile.oriFileType = fileType
        // For a directory, File.length does not sum its contents, so this is not the tree size.
        recycleFile.oriFileSize = file.length()
        recycleFile.oriFileCount = fileCount
        recycleFile.mimeType = mimeType
        recycleFile.trashedFileName = file.name
        recycleFile.trashedFilePath = file.absolutePath
        // This is the scan time, not the original trash time, so a scanned item's expiry window
        // starts from when the scan found it.
        recycleFile.trashedTime = System.currentTimeMillis()
        recycleFile.recoverFromScan = recoverFromScan
        return recycleFile
    }

    /**
     * Returns null when the document has no name or no filesystem path can be derived from it;
     * callers then drop the item. Otherwise it fills the same fields as packageRecycleFile.
     */
    private fun packageRecycleFileFromDocumentFile(
        documentFile: DocumentFile,
        recoverFromScan: Boolean,
    ): RecycleFile? {
        val name = documentFile.name ?: return null
        val absolutePath =
            AndroidDataAccess.getFilePathFromDocument(documentFile) ?: return null
        // recover to parent of trash file
        val oriFileName = FileUtils.getRecoverName(name)
        val oriFilePath = FileUtils.getPathWithoutName(absolutePath) + oriFileName

        val fileCount = if (documentFile.isDirectory) {
            // Each listFiles call queries the document provider and counts direct children only.
            documentFile.listFiles().size
        } else {
            0
        }
        val fileExt = FileUtils.getFileExtension(oriFileName)
        var mimeType = ""
        val fileType: Int
        if (documentFile.isDirectory) {
            // directory type
            fileType = 100
        } else {
            fileType = SuffixConfigHelper.getConfig(ContextUtil.getContext())
                .getFileType(fileExt)
            mimeType = FileUtils.getMIMEType(oriFileName)
        }

        LogUtil.d(TAG, "packageRecycleFileFromDocumentFile find Android/Data recycle file: " + name)

        val recycleFile = RecycleFile()
        recycleFile.fileId = 0
        recycleFile.modifiedTimeMillis = documentFile.lastModified()
        recycleFile.createTime = documentFile.lastModified()
        recycleFile.oriFileName = oriFileName
        recycleFile.oriFilePath = oriFilePath
        recycleFile.oriFileExt = fileExt
        recycleFile.oriFileType = fileType
        recycleFile.oriFileSize = documentFile.length()
        recycleFile.oriFileCount = fileCount
        recycleFile.mimeType = mimeType
        recycleFile.trashedFileName = name
        recycleFile.trashedFilePath = absolutePath
        recycleFile.trashedTime = System.currentTimeMillis()
        recycleFile.recoverFromScan = recoverFromScan
        // Only records built from a DocumentFile get this flag; packageRecycleFile never sets it.
        recycleFile.isDocumentFile = true
        return recycleFile
    }
}
