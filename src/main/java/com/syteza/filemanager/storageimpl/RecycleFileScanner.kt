/*
 * Finds trashed entries, named with the .fmtrashed- prefix and .del suffix, below a path, turns
 * each into a RecycleFile row and inserts the rows into the recycle table of FileIndexDBManager;
 * it also purges expired rows and their trashed files. Ordinary paths are walked with java.io and
 * NIO, while paths under Android/data go through DocumentFile handles from AndroidDataAccess.
 * Every scan runs on a ThreadUtils background thread and collects all rows before one batch
 * insert. rescanIfDbEmpty and purgeExpiredFiles start a scan only when the table is empty and a
 * SettingUtils flag is set, and they clear that flag first.
 */
package com.syteza.filemanager.storageimpl

import android.os.Build
import android.util.Log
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
import java.nio.file.Files
import java.nio.file.Paths

object RecycleFileScanner {
    /**
     *扫描获取Android/data的回收站文件到回收站数据库
     */
    @JvmStatic
    public fun rescanIfDbEmpty() {
        val context = ContextUtil.getContext()
        // Without Android/data access the method returns before the flag is touched, so a later
        // call can still scan once access is granted.
        if (!AndroidDataAccess.hasAndroidDataPermission(context)) {
            return
        }
        if (!SettingUtils.isNeedScanAndroidDataRecycleFile()) {
            return
        }
        // A null list from the database counts as empty.
        val recyleFileCount = FileIndexDBManager.getInstance(context).getRecycleFiles()?.size?:0
        if (recyleFileCount == 0){
            // The flag is cleared before the scan starts, so a failed or empty scan is not retried
            // by later calls unless the flag is set again.
            SettingUtils.setNeedScanAndroidDataRecycleFile(false)
            val androidDataPath =  AndroidDataAccess.getAndroidDataPath()
            // scanInBackground returns at once; rows are inserted later on the background thread.
            RecycleFileScanner.scanInBackground(androidDataPath)
        }
    }
    @JvmStatic
    public fun scanPackage(pkgPath :String){
        // Any path works here, because traverseTree decides per path whether to use DocumentFile
        // or java.io.
        scanInBackground(pkgPath)
    }
    /**
     *清理过期的回收站文件
     */
    @JvmStatic
    fun purgeExpiredFiles() {
        val context = ContextUtil.getContext()
        val recycleFileCount =  FileIndexDBManager.getInstance(context).recycleFileCount
        // This one-time scan of the EMMC ExternalStorage root uses its own flag, separate from the
        // Android/data flag in rescanIfDbEmpty; the purge below does not wait for it.
        if(recycleFileCount<=0 && SettingUtils.isNeedScanRecycleFile()){
            SettingUtils.setNeedScanRecycleFile(false)
            val externalStorage = ExternalStorage(context, IStorage.Name.EMMC, null)
            val rootPath = externalStorage.rootPath
            RecycleFileScanner.scanInBackground(rootPath)
        }
        val recycleFileDbHelper = FileIndexDBManager.getInstance(context).recycleDao
        val outdateRecycleFiles = recycleFileDbHelper
            .findExpired(System.currentTimeMillis(),30 * 24 * 60 * 60 * 1000L)
        if (!outdateRecycleFiles.isNullOrEmpty()) {
            val removeList= mutableListOf<RecycleFile>()
            for (recycleFile in outdateRecycleFiles) {
                // Android/data entries are deleted only when accessible; otherwise the row stays
                // and is tried again on the next purge.
                if(AndroidDataAccess.isAndroidDataPath(recycleFile.trashedFilePath)){
                    if(AndroidDataAccess.canAccess(context,recycleFile.trashedFilePath)){
                        AndroidDataAccess.deleteFile(context,recycleFile.trashedFilePath)
                        removeList.add(recycleFile)
                        LogUtil.d(
                            "RecycleFileScannerHelper",
                            "${recycleFile.oriFileName} in Android/data oriFilePath:${recycleFile.oriFilePath} is outdate deleteTime:${recycleFile.trashedTime}",
                            true
                        )
                    }
                }else{
                    // Other entries are deleted directly by path and their rows queued for
                    // removal.
                    FileUtils.deletePath(recycleFile.trashedFilePath)
                    removeList.add(recycleFile)
                    LogUtil.d(
                        "RecycleFileScannerHelper",
                        "${recycleFile.oriFileName} in oriFilePath:${recycleFile.oriFilePath} is outdate deleteTime:${recycleFile.trashedTime}",
                        true
                    )
                }
            }
            if (removeList.isNotEmpty()) {
                // Rows are removed in one batch, after all file deletions.
                FileIndexDBManager.getInstance(context).recycleDao.delete(removeList)
            }
        }
    }

    /**
     *实例化回收站文件到实体类
     */
    private fun buildRecycleFile(trashedFile: File, fromScan: Boolean): RecycleFile {
        // The original name is recovered from the trashed name and joined to the trashed file's
        // parent directory, so the original location is taken to be the same folder.
        val oriFileName = FileUtils.restoreTrashedName(trashedFile.name)
        val oriFilePath = FileUtils.getParentDirPath(trashedFile.absolutePath) + oriFileName
        // For a directory, list() counts its direct children; if it returns null the count becomes
        // 0.
        val fileList = if (trashedFile.isDirectory) {
            trashedFile.list()
        } else {
            null
        }
        val oriFileCount = fileList?.size ?: 0
        val oriFileExt = FileUtils.getFileExtensionFromPath(oriFileName)
        val mimeType: String
        val type: Int

        if (trashedFile.isDirectory) {
            // Directories get type 100 and an empty MIME type; files take both from the original
            // name and its extension.
            type = 100
            mimeType = ""
        } else {
            val typeConfig = SuffixConfigHelper.getConfig(ContextUtil.getContext())
            type = typeConfig.getFileType(oriFileExt)
            mimeType = FileUtils.getMimeTypeByName(oriFileName)
        }
        LogUtil.d(
            "RecycleFileScannerHelper",
            "packageRecycleFile find recycle file: ${trashedFile.name}"
        )
        val recycleFile = RecycleFile()
        recycleFile.fileId = 0L
        // Both timestamps come from the trashed file's last-modified time.
        recycleFile.modifiedTimeMillis = trashedFile.lastModified()
        recycleFile.createTime = trashedFile.lastModified()
        recycleFile.oriFileName = oriFileName
        recycleFile.oriFilePath = oriFilePath
        recycleFile.oriFileExt = oriFileExt
        recycleFile.oriFileType = type
        recycleFile.oriFileSize = trashedFile.length()
        recycleFile.oriFileCount = oriFileCount
        recycleFile.mimeType = mimeType
        recycleFile.trashedFileName = trashedFile.name
        recycleFile.trashedFilePath = trashedFile.absolutePath
        // The trashed time is the scan time, so an entry found by a scan expires counting from its
        // discovery, not from when it was trashed.
        recycleFile.trashedTime = System.currentTimeMillis()
        recycleFile.recoverFromScan = fromScan
        return recycleFile
    }
    private fun buildRecycleFileFromDocument(trashedFile: DocumentFile, fromScan: Boolean): RecycleFile? {
        // Returns null when the document has no name or no resolvable file path; callers then skip
        // it.
        val trashedFileName = trashedFile.name ?: return null
        val trashedFilePath = AndroidDataAccess.getFilePathFromDocument(trashedFile) ?: return null
        val oriFileName = FileUtils.restoreTrashedName(trashedFileName)
        val parentDirPath = FileUtils.getParentDirPath(trashedFilePath)
        val oriFilePath = parentDirPath + oriFileName
        val oriFileCount = if (trashedFile.isDirectory) {
            // Counts direct children only.
            trashedFile.listFiles().size
        } else {
            0
        }
        val oriFileExt = FileUtils.getFileExtensionFromPath(oriFileName)
        val mimeType: String
        val type: Int
        if (trashedFile.isDirectory) {
            type = 100
            mimeType = ""
        } else {
            val typeConfig = SuffixConfigHelper.getConfig(ContextUtil.getContext())
            type = typeConfig.getFileType(oriFileExt)
            mimeType = FileUtils.getMimeTypeByName(oriFileName)
        }
        LogUtil.d(
            "RecycleFileScannerHelper",
            "packageRecycleFileFromDocumentFile find Android/Data recycle file: $trashedFileName"
        )
        val recycleFile = RecycleFile()
        recycleFile.fileId = 0L
        recycleFile.modifiedTimeMillis = trashedFile.lastModified()
        recycleFile.createTime = trashedFile.lastModified()
        recycleFile.oriFileName = oriFileName
        recycleFile.oriFilePath = oriFilePath
        recycleFile.oriFileExt = oriFileExt
        recycleFile.oriFileType = type
        recycleFile.oriFileSize = trashedFile.length()
        recycleFile.oriFileCount = oriFileCount
        recycleFile.mimeType = mimeType
        recycleFile.trashedFileName = trashedFileName
        recycleFile.trashedFilePath = trashedFilePath
        recycleFile.trashedTime = System.currentTimeMillis()
        recycleFile.recoverFromScan = fromScan
        // Marks the row as built from a DocumentFile rather than a java.io.File.
        recycleFile.isDocumentFile = true
        return recycleFile
    }
    /**
     *在后台扫描指定路径下的回收站文件
     */
    @JvmStatic
    fun scanInBackground(scanPath: String) {
        // Traversal and insert both run on the background thread; rows are gathered first and
        // inserted in one call, so an exception that escapes the walk is logged and everything
        // found so far is discarded.
        ThreadUtils.runOnBackground {
            try {
                val start = System.currentTimeMillis()
                val recycleFiles = ArrayList<RecycleFile>()
                LogUtil.d(
                    "RecycleFileScannerHelper",
                    "traverseLocalTreeFiles start:${start}"
                )
                traverseTree(scanPath, recycleFiles)
                LogUtil.d(
                    "RecycleFileScannerHelper",
                    "traverseLocalTreeFiles cost ${System.currentTimeMillis()-start}"
                )
                // An empty result skips the database call.
                if (recycleFiles.size > 0) {
                    val context = ContextUtil.getContext()
                    FileIndexDBManager.getInstance(context).recycleDao.insert(recycleFiles)
                }
            } catch (e: Exception) {
                LogUtil.e(
                    "RecycleFileScannerHelper",
                    "retrieveRecycleFiles exception:${e.stackTraceToString()}"
                )
            }
        }
    }
    /**
     *列举路径下的所有文件
     */
    private fun listFiles(currentDir: File): List<File> {
        // Entries are read through an NIO directory stream that use closes; on failure the error
        // is logged and the entries read so far, possibly none, are returned, so one unreadable
        // folder does not stop the walk.
        val fileList: MutableList<File> = ArrayList()
        val currentPath = Paths.get(currentDir.absolutePath)
        try {
            Files.newDirectoryStream(currentPath).use { directoryStream ->
                for (p in directoryStream) {
                    val fileName = p.fileName.toString()
                    // Children are rebuilt from currentDir and the entry name, keeping the
                    // parent's absolute path.
                    fileList.add(File(currentDir, fileName))
                }
            }
        } catch (e: Exception) {
            Log.e(
                "RecycleFileScannerHelper",
                "get file list failed,path :" + currentPath + ",exception is:" + e.message
            )
            e.printStackTrace()
        }
        return fileList
    }
    private fun traverseAndroidDataTree(androidDataDocument: DocumentFile?, recycleFiles: ArrayList<RecycleFile>) {
        // A null document is ignored, which covers package trees that getPackageTreeDocument could
        // not return.
        if (androidDataDocument == null) {
            return
        }
        val androidDataFileName = androidDataDocument.name ?: return
        // A matching entry is recorded as a single row and never descended into, even when it is a
        // directory.
        if (androidDataFileName.startsWith(".fmtrashed-") && androidDataFileName.endsWith(".del")) {
            val recycleFile = buildRecycleFileFromDocument(androidDataDocument, true)
            if (recycleFile != null) {
                recycleFiles.add(recycleFile)
            }
            LogUtil.d("RecycleFileScannerHelper", "traverseLocalAndroidDataTreeFiles 1")
            return
        }
        val subChildDocumentList: Array<DocumentFile> = androidDataDocument.listFiles()
        // Matching children become rows, other directories are walked recursively, and other files
        // are ignored; unnamed children are skipped.
        for (subDocument in subChildDocumentList) {
            val trashedFileName = subDocument.name ?: continue
            if (trashedFileName.startsWith(".fmtrashed-") && trashedFileName.endsWith(".del")) {
                val trashedRecycleFile = buildRecycleFileFromDocument(subDocument, true)
                if (trashedRecycleFile != null) {
                    recycleFiles.add(trashedRecycleFile)
                }
                LogUtil.d("RecycleFileScannerHelper", "traverseLocalAndroidDataTreeFiles 2")
                continue
            }
            if (subDocument.isDirectory) {
                traverseAndroidDataTree(subDocument, recycleFiles)
            }
        }
    }
    /**
     *遍历所有文件树
     */
    private fun traverseTree(scanPath: String, recycleFiles: ArrayList<RecycleFile>) {
        LogUtil.d(
            "RecycleFileScannerHelper",
            "traverseLocalTreeFiles " + " path:" + scanPath
        )

        val context = ContextUtil.getContext()
        // Paths that isAndroidDataPath accepts need a DocumentFile; if none can be obtained the
        // scan ends with nothing collected.
        val dataRootDocument = if (AndroidDataAccess.isAndroidDataPath(scanPath)) {
            ContextUtil.getContext().let {
                AndroidDataAccess.getSingleDocumentFile(
                    it,
                    scanPath
                )
            } ?: return
        } else {
            null
        }
        if (dataRootDocument != null) {
            // A root document without a name ends the scan.
            val docName = dataRootDocument.name ?: return
            if (docName.startsWith(".fmtrashed-") && docName.endsWith(".del")) {
                val recycleFile = buildRecycleFileFromDocument(dataRootDocument, true)
                if (recycleFile != null) {
                    recycleFiles.add(recycleFile)
                }
                LogUtil.d("RecycleFileScannerHelper", "traverseLocalTreeFiles 1")
            } else {
                val currentSdk = Build.VERSION.SDK_INT
                // A path below Android/data is walked itself. For Android/data itself, on Tiramisu
                // and later access is granted per package, so each package tree is walked
                // separately; on R through S the whole Android/data tree is walked once.
                if (scanPath.trimEnd('/') != AndroidDataAccess.getAndroidDataPath().trimEnd('/')) {
                    traverseAndroidDataTree(dataRootDocument, recycleFiles)
                } else if (currentSdk >= Build.VERSION_CODES.TIRAMISU) {
                    // Each package from listAppsForDataAccess is walked through its own tree
                    // document.
                    val aboveSdk31Infos = AndroidDataAccess.listAppsForDataAccess(context)
                    val infoName = ""
                    for (applicationInfo in aboveSdk31Infos) {
                        val infoName = applicationInfo.packageName ?: infoName
                        val androidDataDocument = AndroidDataAccess.getPackageTreeDocument(context, infoName)
                        traverseAndroidDataTree(androidDataDocument, recycleFiles)
                    }
                } else if (currentSdk >= Build.VERSION_CODES.R) {
                    val dataDocument = AndroidDataAccess.getAndroidDataDocument()
                    traverseAndroidDataTree(dataDocument, recycleFiles)
                }
            }
        } else {
            // Other paths are walked with java.io.File.
            val currentDir = File(scanPath)
            // A matching root, file or directory, is recorded as one entry without descending.
            if (currentDir.name.startsWith(".fmtrashed-") && currentDir.name.endsWith(
                    ".del"
                )
            ) {
                val recycleFile = buildRecycleFile(currentDir, true)
                recycleFiles.add(recycleFile)
                LogUtil.d("RecycleFileScannerHelper", "traverseLocalTreeFiles 3")
            } else if (currentDir.isDirectory) {
                val subChildList = listFiles(currentDir)

                for (subFile in subChildList) {
                    // A name must both start with .fmtrashed- and end with .del:
                    // .fmtrashed-a.txt.del matches, .fmtrashed-a.txt does not.
                    if (!subFile.name.startsWith(".fmtrashed-") || !subFile.name.endsWith(".del")) {
                        if (subFile.isDirectory) {
                            // Recursing through traverseTree re-runs the isAndroidDataPath check
                            // on each subdirectory, so a subfolder that check accepts is walked
                            // through DocumentFile instead of java.io.
                            traverseTree(subFile.absolutePath, recycleFiles)
                        }
                        continue
                    }

                    val recycleFile = buildRecycleFile(subFile, true)
                    recycleFiles.add(recycleFile)
                    LogUtil.d("RecycleFileScannerHelper", "traverseLocalTreeFiles 4")
                }
            }
        }
    }
}
