/*
 * Bridges plain paths under the external-storage Android/data directory to Storage Access
 * Framework document URIs, so callers can test, open, copy, move, rename, delete and list those
 * entries with the same path strings they use elsewhere. Paths become tree/document content URIs
 * according to the API level. From API 30 one grant on the whole Android/data tree is used; from
 * API 33 a grant on each package folder is used. Permission checks read the content resolver's
 * persisted URI grants, which the picker launchers plus persistPickedUriPermission obtain. Copy
 * routines walk DocumentFile or java.io trees, choose collision-free names, stream bytes through
 * copyStream and report progress as (name, count, bytes, flag, path). Two concurrent maps hold
 * lookups made by listPackageFiles for later reads through getCachedFiles.
 */
package com.syteza.filemanager.mirror.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.provider.DocumentsContract
import android.util.Log
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.core.net.toUri
import androidx.documentfile.provider.DocumentFile
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.ExternalStorageUtil
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object AndroidDataAccess {

    /**
     * Read once when the object is initialised; every path conversion below strips or prepends
     * "$rootPath/", so incoming paths must start with this exact prefix to be recognised.
     */
    private val rootPath = ExternalStorageUtil.getExternalStoragePath() ?: ""
    private val androidDataPath: String = "$rootPath/Android/data"
    private val androidPath: String = "$rootPath/Android"
    /**
     * Keyed by the exact path string passed to listPackageFiles. Nothing in this object removes
     * entries, so once a key resolves it keeps returning the same DocumentFile, and its listing
     * stays in listCache until replaced by the next listPackageFiles call.
     */
    private val documentCache = ConcurrentHashMap<String, DocumentFile>()
    private val listCache = ConcurrentHashMap<String, List<DocumentFile>>()


    /**
     * One row of the app list built by listAppsForDataAccess; uri is filled only when isAuthorized
     * is true, otherwise it stays null.
     */
    class AppAccessInfo {
        var packageName: String? = null
        var label: String? = null
        var isLauncher: Boolean = false
        var isDataDirExists: Boolean = false
        var isAuthorized: Boolean = false
        var uri: Uri? = null
    }

    /**
     * On API 33 and above the picker opens on the package's own folder, because grants there are
     * per package; on API 30 to 32 it opens on the whole Android/data tree. Below 30 nothing is
     * launched, matching isAndroidDataPath, which treats no path as special there.
     */
    @JvmStatic
    fun requestAccessByVersion(context: Context, packageName: String, resultLauncher: ActivityResultLauncher<Intent>) {
        if (Build.VERSION.SDK_INT >= 33) {
            launchPackageDocumentPicker(context, packageName, resultLauncher)
        } else if (Build.VERSION.SDK_INT >= 30) {
            launchAndroidDataTreePicker(context, resultLauncher)
        }
    }

    /**
     * Returns null both when createDirectory itself returns null and when it throws; only the
     * thrown case is logged.
     */
    @JvmStatic
    fun createFolder(file: DocumentFile, folderName: String): DocumentFile? {
        var newFolder: DocumentFile? = null
        try {
            newFolder = file.createDirectory(folderName)
        } catch (e: Exception) {
            AppLogger.error("AndroidDataAccess", "$file createNewFolder failed: $e")
        }
        return newFolder
    }

    @JvmStatic
    fun launchAndroidDataTreePicker(context: Context, resultLauncher: ActivityResultLauncher<Intent>) {
        // Percent-encoded tree URI for primary:Android/data on the external storage provider;
        // hasAndroidDataPermission compares persisted grants against this same string.
        val targetUri = "content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata"
        val target = DocumentFile.fromTreeUri(context, targetUri.toUri())
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE).apply {
            // Read, write, persistable and prefix grants are all requested so the result can later
            // be persisted by persistPickedUriPermission and covers every descendant of the picked
            // tree.
            flags =
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or Intent.FLAG_GRANT_PREFIX_URI_PERMISSION
            putExtra(DocumentsContract.EXTRA_INITIAL_URI, target!!.uri)
        }
        resultLauncher.launch(intent)
    }

    @JvmStatic
    fun launchPackageDocumentPicker(
        context: Context,
        packageName: String,
        resultLauncher: ActivityResultLauncher<Intent>
    ) {
        // A document (not tree) URI used only as the picker's starting location, e.g. package
        // "com.example.app" gives ".../document/primary%3AAndroid%2Fdata%2Fcom.example.app"; the
        // package name is appended without further encoding.
        val targetUri =
            "content://com.android.externalstorage.documents/document/primary%3AAndroid%2Fdata%2F" + packageName
        val target = targetUri.toUri()
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE).apply {
            flags =
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or Intent.FLAG_GRANT_PREFIX_URI_PERMISSION
            putExtra(DocumentsContract.EXTRA_INITIAL_URI, target)
        }
        resultLauncher.launch(intent)
    }

    @JvmStatic
    fun requestAccessForPath(
        context: Context,
        filePath: String,
        resultLauncher: ActivityResultLauncher<Intent>,
    ) {
        if (Build.VERSION.SDK_INT < 30) {
            return
        }
        // Takes the first segment after the Android/data prefix, e.g.
        // "$rootPath/Android/data/com.example.app/files/a.txt" yields "com.example.app".
        val packageName = filePath.removePrefix("${androidDataPath}/").split("/").firstOrNull()
        requestAccessByVersion(context, packageName ?: "", resultLauncher)
    }

    /**
     * Must be called with the result of the launchers above; without persisting, the grant ends
     * with the app process and every later permission check here fails. Only read and write bits
     * are passed because takePersistableUriPermission accepts only those bits.
     */
    @JvmStatic
    fun persistPickedUriPermission(activity: Activity, activityResult: ActivityResult) {
        if (activityResult.resultCode == Activity.RESULT_OK && activityResult.data != null && activityResult.data!!.data != null) {
            activity.contentResolver.takePersistableUriPermission(
                activityResult.data!!.data!!,
                activityResult.data!!.flags and (Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            )
        }
    }

    /**
     * Expects a path whose first segment names documentFile itself and matches segment 1 among its
     * children, then recurses with that first segment removed. Example:
     * "com.example.app/files/a.txt" on the package folder finds "files", recurses with
     * "files/a.txt", then finds "a.txt". A single-segment path gives null, so callers handle that
     * case themselves. Each findFile scans the children of one level.
     */
    private fun findDocumentByPath(documentFile: DocumentFile, path: String): DocumentFile? {
        val segments = path.toUri().pathSegments
        val uri = segments.firstOrNull() ?: return null
        if (segments.size >= 2) {
            val subDir = documentFile.findFile(segments[1]) ?: return null
            return if (segments.size == 2) {
                subDir
            } else {
                findDocumentByPath(subDir, path.removePrefix("${uri}/"))
            }
        }
        return null
    }

    /**
     * 获取在 Android/data 下有数据目录的应用
     */
    @JvmStatic
    fun listAppsForDataAccess(context: Context): List<AppAccessInfo> {

        val persisted = HashMap<String, Uri?>()

        val pm = context.packageManager ?: return emptyList()
        val result = mutableListOf<AppAccessInfo>()
        val seen = HashSet<String>()

        // Launcher activities are gathered first so those apps are marked isLauncher; seen stops a
        // package with several launcher activities, or one found again in the second pass, from
        // being added twice.
        val launchIntent = Intent(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_LAUNCHER)
        }
        val launchApps: List<ResolveInfo> = pm.queryIntentActivities(launchIntent, 0)

        launchApps.forEach { res ->
            val pkg = res.activityInfo.packageName
            if (!seen.contains(pkg)) {
                val info = AppAccessInfo().apply {
                    packageName = pkg
                    label = res.activityInfo.loadLabel(pm).toString()
                    isLauncher = true
                    isDataDirExists = File(androidDataPath, pkg).exists()
                    isAuthorized = persisted.containsKey(pkg)
                    if (isAuthorized) {
                        uri = persisted[pkg]
                    }
                }
                // An app is listed only if Android/data/<package> exists as seen through java.io;
                // apps without that folder are dropped and are not marked as seen.
                if (info.isDataDirExists) {
                    result.add(info)
                    seen.add(pkg)
                }
            }
        }

        if (result.size > 1) {
            result.sortWith { o1, o2 ->
                compareValues(o1.label, o2.label)
            }
        }

        // Second pass adds every remaining installed package that has a data folder, marked as not
        // a launcher app.
        val allApps = pm.getInstalledApplications(0)
        allApps.forEach { appInfo ->
            val pkg = appInfo.packageName
            if (!seen.contains(pkg)) {
                val info = AppAccessInfo().apply {
                    packageName = pkg
                    label = appInfo.loadLabel(pm).toString()
                    isLauncher = false
                    isDataDirExists = File(androidDataPath, pkg).exists()
                    isAuthorized = persisted.containsKey(pkg)
                    if (isAuthorized) {
                        uri = persisted[pkg]
                    }
                }
                if (info.isDataDirExists) {
                    result.add(info)
                    seen.add(pkg)
                }
            }
        }

        // Final order: launcher apps first, then authorized ones, then by label. The negations are
        // needed because false sorts before true; e.g. isLauncher=true maps to false and so comes
        // first.
        result.sortWith(
            compareBy<AppAccessInfo>({ !it.isLauncher }, { !it.isAuthorized }, { it.label })
        )
        return result
    }

    /**
     * Goes through getTreeDocumentFile, so the URI comes from toContentUri for the running API
     * level; findPackageDocument relies on it only for API 30 to 32.
     */
    @JvmStatic
    fun getAndroidDataDocument(context: Context = ContextUtil.getContext()): DocumentFile? {
        return getTreeDocumentFile(context, androidDataPath)
    }

    @JvmStatic
    fun getAndroidDataPath(): String {
        return androidDataPath
    }

    /**
     * Builds the per-package tree URI; the string is identical to the one hasPackagePermission
     * looks for among persisted grants.
     */
    @JvmStatic
    fun getPackageTreeDocument(context: Context, packageName: String): DocumentFile? {
        val uri =
            "content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata%2F$packageName"
        return DocumentFile.fromTreeUri(context, uri.toUri())
    }

    /**
     * On API 33+ the package tree is built directly from its URI; on 30 to 32 the package folder
     * is found by scanning the children of the Android/data tree; below 30 there is no document.
     */
    private fun findPackageDocument(context: Context, packageName: String): DocumentFile? {
        if (Build.VERSION.SDK_INT >= 33) {
            return getPackageTreeDocument(context, packageName)
        }
        if (Build.VERSION.SDK_INT >= 30) {
            return getAndroidDataDocument()?.findFile(packageName)
        }
        return null;
    }

    /**
     * Counts directories only: each subdirectory adds 1 plus its own count and plain files add 0.
     * Example: A holding g.txt and B, with B holding C and f.txt, gives 1 (B) + 1 (C) = 2. With
     * isHide, a directory whose name starts with '.' adds nothing, including its contents.
     */
    @JvmStatic
    fun countFiles(documentFile: DocumentFile, isHide: Boolean): Int {
        if (!documentFile.exists()) return 0
        return try {
            var count = 0
            documentFile.listFiles().forEach { child ->
                count += if (child.isDirectory) {
                    if (isHide) {
                        val childName = child.name
                        if (childName != null && childName.startsWith(".")) {
                            0
                        } else {
                            1 + countFiles(child, isHide)
                        }
                    } else {
                        1 + countFiles(child, isHide)
                    }
                } else {
                    0
                }
            }
            count
        } catch (e: Exception) {
            // If listing throws, the node itself is counted: a non-file counts as 1 (or 0 when
            // hidden and isHide is set), a file as 0, matching the directory-only rule above.
            if (!documentFile.isFile) {
                if (isHide) {
                    val name = documentFile.name
                    if (name != null && name.startsWith(".")) {
                        0
                    } else {
                        1
                    }
                } else {
                    1
                }
            } else {
                0
            }
        }
    }

    /**
     * 统计文件的数量。
     * @param documentFile 要统计的文件或文件夹。
     * @param isHide 是否忽略 '.' 开头的文件或目录。
     * @return 文件总数。
     */
    @JvmStatic
    fun countFilesAny(documentFile: DocumentFile, isHide: Boolean = false): Int {
        // Counts plain files only; directories contribute just what they contain. For the tree
        // A{g.txt, B{C, f.txt}} the result is 2. With isHide, both hidden directories (and their
        // contents) and hidden files are skipped.
        return try {
            var count = 0
            documentFile.listFiles().forEach { child ->
                count += if (child.isDirectory) {
                    if (isHide) {
                        // 忽略隐藏的文件夹
                        val childName = child.name
                        if (childName != null && childName.startsWith(".")) {
                            0
                        } else {
                            countFilesAny(child, isHide)
                        }
                    } else {
                        countFilesAny(child, isHide)
                    }
                } else {
                    if (isHide) {
                        // 忽略隐藏的文件
                        val childName = child.name
                        if (childName != null && childName.startsWith(".")) {
                            0
                        } else {
                            1
                        }
                    } else {
                        1
                    }
                }
            }
            count
        } catch (e: Exception) {
            // When listing throws, the node itself counts as one file if it is a file and is not
            // hidden under isHide; a directory that cannot be listed counts 0.
            if (documentFile.isFile) {
                if (isHide) {
                    // 如果自己就是隐藏文件，不计数
                    val name = documentFile.name
                    if (name != null && name.startsWith(".")) 0 else 1
                } else {
                    1
                }
            } else {
                0
            }
        }
    }

    /**
     * True only on API 33+ for paths whose immediate parent equals androidDataPath, e.g.
     * ".../Android/data/com.example.app"; java.io.File drops a trailing separator, so
     * ".../com.example.app/" also matches.
     */
    @JvmStatic
    fun isPackageDirectory(path: String): Boolean {
        if (Build.VERSION.SDK_INT < 33) return false
        if (path.isEmpty()) {
            return false
        }
        val parent = File(path).parent ?: return false
        return parent == androidDataPath
    }

    @JvmStatic
    fun getSingleDocumentFile(context: Context, path: String): DocumentFile? {
        // Wraps the URI from toUri, so Android/data paths become documents inside the granted tree
        // and other paths keep a file or other URI.
        return DocumentFile.fromSingleUri(context, toUri(path))
    }

    @JvmStatic
    fun isAndroidDataRoot(path: String?): Boolean {
        if (path == null) return false
        if (Build.VERSION.SDK_INT < 30) return false
        // Exact string equality, so a trailing slash or any other spelling of the same directory
        // returns false.
        return path == androidDataPath
    }

    private fun getRelativePath(childPath: String, rootPath: String): String {
        // Example: child "/x/a/b/c.txt" and root "/x/a" give "b/c.txt"; a child equal to the root
        // gives an empty path.
        return File(childPath).relativeTo(File(rootPath)).path
    }

    /**
     * Example: "$rootPath/Android/data/com.example.app/files/" loses its trailing slash first,
     * then becomes
     * ".../tree/primary%3AAndroid%2Fdata/document/primary%3AAndroid%2Fdata%2Fcom.example.app%2Ffiles".
     * Only '/' is encoded, and the tree part is the single Android/data grant.
     */
    private fun toDocumentUriV30(path: String): String {
        var finalPath = path
        if (finalPath.endsWith("/")) {
            finalPath = finalPath.substring(0, finalPath.length - 1)
        }
        val treeUri = "content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata"
        val documentUri = "/document/primary%3A" + finalPath
            .replace(rootPath + "/", "")
            .replace("/", "%2F")
        return treeUri + documentUri;
    }

    private fun toDocumentUriV33(path: String): String {
        var finalPath = path
        if (finalPath.endsWith("/")) {
            finalPath = finalPath.substring(0, finalPath.length - 1)
        }
        val documentId = finalPath
            .replace(rootPath + "/", "")
            .replace("/", "%2F")
        val packageName = finalPath
            .removePrefix(androidDataPath + "/")
            .split("/").firstOrNull() ?: ""
        val parentUri =
            "content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata%2F$packageName"
        val documentUri = "/document/primary%3A" + documentId
        return parentUri + documentUri;
    }

    /**
     * Inverse of toContentUri for the running API level; URIs that are not document URIs, or that
     * come from another tree, give null.
     */
    fun getPathFromUri(uri: Uri): String? {
        if (!DocumentsContract.isDocumentUri(ContextUtil.getContext(), uri)) {
            return null
        }
        if (Build.VERSION.SDK_INT >= 33) {
            return pathFromUriV33(uri)
        }
        if (Build.VERSION.SDK_INT >= 30) {
            return pathFromUriV30(uri)
        }
        return null
    }

    private fun pathFromUriV30(uri: Uri): String? {
        // Uri.path is decoded, so %3A and %2F appear as ':' and '/'. Example:
        // "/tree/primary:Android/data/document/primary:Android/data/com.example.app/files" becomes
        // "$rootPath/Android/data/com.example.app/files".
        val path = uri.path ?: return null
        val prefix = "/tree/primary:Android/data/document/primary:"
        if (!path.startsWith(prefix)) {
            return null
        }
        val result = path.replace(prefix, "$rootPath/")
        return result
    }

    private fun pathFromUriV33(uri: Uri): String? {
        val path = uri.path ?: return null
        val subPath = path.removePrefix("/tree/primary:Android/data/")
        // The first segment after the tree prefix is the package, e.g. "com.example.app"; the
        // expected prefix is then rebuilt with it so that only URIs scoped to that package's own
        // tree are converted.
        val first = subPath.split("/").firstOrNull() ?: return null
        val prefix = "/tree/primary:Android/data/$first/document/primary:"
        if (!path.startsWith(prefix)) {
            return null
        }
        val result = path.replace(prefix, "$rootPath/")
        return result
    }

    /**
     * Copies out of a document tree into the plain directory targetFilePath. A single file is
     * copied under a unique name, with progress count 0 while copying and a final call with count
     * 1 and flag true. A directory gets a unique folder under the target; its files are copied,
     * non-empty subfolders recurse, and empty subfolders are made with mkdir.
     */
    @JvmStatic
    fun copyDocumentFileToFile(
        context: Context,
        sourceTreeDocumentFile: DocumentFile,
        targetFilePath: String,
        progress: ((String, Int, Long, Boolean, String) -> Unit)?,
        newFileCreatedListener: ((File) -> Unit)?
    ) {
        if (sourceTreeDocumentFile.isFile) {
            var fileSize = 0L
            val targetFileDocument = copyDocumentToFile(
                context, sourceTreeDocumentFile, targetFilePath
            ) { size, copyFilePath ->
                progress?.invoke(sourceTreeDocumentFile.name ?: "", 0, size, false, copyFilePath)
                fileSize = size
            }
            progress?.invoke(sourceTreeDocumentFile.name ?: "", 1, fileSize, true, targetFileDocument?.path ?: "")

            if (targetFileDocument != null) {
                newFileCreatedListener?.invoke(targetFileDocument)
            }
        } else {
            var copyFileSize = 0L
            var copyFileCount = 0
            // Uniqueness is checked on the real filesystem, e.g. an existing "Photos" makes the
            // new folder "Photos_1".
            val newFolderName = resolveUniqueName(targetFilePath, sourceTreeDocumentFile.name ?: "")
            val newFolderPath = "$targetFilePath/$newFolderName"
            File(newFolderPath).mkdir()
            LogUtil.d("AndroidDataAccess", "创建文件夹: $newFolderPath")
            val subFiles = sourceTreeDocumentFile.listFiles()
            // Child paths are made relative to this path, so the source URI must map back through
            // getPathFromUri; a child whose URI cannot be mapped is skipped.
            val sourceFilePath = getFilePathFromDocument(sourceTreeDocumentFile) ?: return
            LogUtil.d("AndroidDataAccess", "sourceFilePath: $sourceFilePath ")
            subFiles.forEach { subFile ->
                val filePath = getFilePathFromDocument(subFile) ?: return@forEach
                val relativePath = getRelativePath(filePath, sourceFilePath)
                if (subFile.isFile) {
                    var currentSize = 0L
                    val targetFileDocument = copyDocumentToFile(
                        context, subFile, newFolderPath
                    ) { size, copyFilePath ->
                        progress?.invoke(subFile.name ?: "", copyFileCount, copyFileSize + size, false, newFolderPath)
                        // copyStream reports running totals, so the last value seen equals the
                        // file's byte count; an empty file never triggers the callback and stays
                        // 0.
                        currentSize = size
                    }
                    copyFileCount++
                    copyFileSize += currentSize
                    if (targetFileDocument != null) {
                        newFileCreatedListener?.invoke(targetFileDocument)
                    }
                } else {
                    val files = subFile.listFiles()
                    if (files.isNotEmpty()) {
                        // The nested copy reports its own counts starting at zero; the wrapper
                        // adds this level's totals so the caller sees one running sequence, and it
                        // always forwards flag false so only the outermost final call marks
                        // completion.
                        copyDocumentFileToFile(context, subFile, newFolderPath,
                            { fileName, count, size, hasNext, filePath ->
                                progress?.invoke(
                                    fileName,
                                    copyFileCount + count,
                                    copyFileSize + size,
                                    false,
                                    newFolderPath
                                )
                                LogUtil.d(
                                    "AndroidDataAccess",
                                    "copyDocumentFileToFile progress: ${copyFileCount + count}  ${
                                        copyFileSize + size
                                    }"
                                )
                                // The nested copy sets the flag only on its final call, where
                                // count and size are its totals, so they are folded into this
                                // level's counters exactly once.
                                if (hasNext) {
                                    copyFileCount += count
                                    copyFileSize += size
                                }
                            }, { file ->
                                newFileCreatedListener?.invoke(file)
                            })
                    } else {
                        // For a direct child relativePath is just its name, e.g. "empty" gives
                        // "$newFolderPath/empty"; the listener hears about it only if mkdir
                        // created it.
                        val mkdirPath = "$newFolderPath/$relativePath"
                        val isSuccess = File(mkdirPath).mkdir()
                        if (isSuccess) {
                            newFileCreatedListener?.invoke(File(mkdirPath))
                        }
                        LogUtil.d("AndroidDataAccess", "创建文件夹1: $mkdirPath")

                    }
                }
            }
            progress?.invoke("", copyFileCount, copyFileSize, true, newFolderPath)
        }
    }

    /**
     * Resolves a path under Android/data to a document by starting at the package folder and
     * walking down name by name; null when the path is outside Android/data, the package has no
     * grant, or any segment is missing.
     */
    @JvmStatic
    fun getDocumentFile(context: Context, path: String): DocumentFile? {
        if (!isAndroidDataPath(path)) {
            return null
        }
        var newFilePath = path.removePrefix(androidDataPath)
        newFilePath = newFilePath.removePrefix("/")
        if (newFilePath.endsWith("/")) {
            newFilePath = newFilePath.removeSuffix("/")
        }
        val newSegments = newFilePath.split("/")

        val packageName = newSegments.firstOrNull() ?: return null
        if (!hasPackagePermission(context, packageName)) {
            return null
        }
        val documentFile = findPackageDocument(context, packageName) ?: return null
        // One segment means the path is the package folder itself; deeper paths are walked from
        // it, since findDocumentByPath treats the first segment as that folder.
        val segments = newFilePath.toUri().pathSegments
        if (segments.size == 1) {
            return documentFile
        } else {
            return findDocumentByPath(documentFile, newFilePath)
        }
    }

    @JvmStatic
    fun exists(context: Context = ContextUtil.getContext(), filePath: String): Boolean {
        // Android/data paths are checked through the provider because java.io cannot be relied on
        // there; all other paths use java.io directly.
        if (isAndroidDataPath(filePath)) {
            val documentFile = getSingleDocumentFile(context, filePath)
            return documentFile?.exists() ?: false
        }
        return File(filePath).exists()
    }

    @JvmStatic
    fun isDirectory(context: Context, filePath: String): Boolean {
        if (isAndroidDataPath(filePath)) {
            val documentFile = getSingleDocumentFile(context, filePath)
            return documentFile?.isDirectory ?: false
        }
        return File(filePath).isDirectory
    }

    /**
     * Non-Android/data paths need no grant. On API 33+ the Android/data root itself counts as
     * accessible and anything below needs its package's grant; on 30 to 32 everything needs the
     * whole-tree grant.
     */
    @JvmStatic
    fun canAccess(context: Context, filePath: String): Boolean {
        if (!isAndroidDataPath(filePath)) return true
        if (Build.VERSION.SDK_INT >= 33) {
            if (filePath == androidDataPath) return true
            val packageName = filePath.removePrefix("${androidDataPath}/").split("/").firstOrNull()
            return hasPackagePermission(context, packageName ?: "")
        }
        if (Build.VERSION.SDK_INT >= 30) {
            return hasAndroidDataPermission(context)
        }
        return true
    }

    @JvmStatic
    fun isAndroidDataPath(path: String): Boolean {
        if (Build.VERSION.SDK_INT < 30) return false
        if (path.isEmpty()) {
            return false
        }
        // A plain string prefix test against androidDataPath, so callers must pass paths built on
        // the same root.
        return path.startsWith(androidDataPath)
    }

    @JvmStatic
    fun isAndroidPath(path: String): Boolean {
        if (Build.VERSION.SDK_INT < 30) return false
        if (path.isEmpty()) {
            return false
        }
        return path.startsWith(androidPath) || path.startsWith(androidDataPath)
    }

    /**
     * Android/data paths become provider URIs; http and https strings are returned parsed; strings
     * without a scheme or with "file" become file URIs through java.io.File; any other scheme is
     * parsed as is.
     */
    @JvmStatic
    fun toUri(path: String): Uri {
        if (isAndroidDataPath(path)) {
            val uriPath = toContentUri(path)
            return uriPath.toUri()
        } else {
            val uriPath = path.toUri()
            if (uriPath.scheme == "http" || uriPath.scheme == "https") {
                return uriPath
            } else if (uriPath.scheme.isNullOrBlank() || uriPath.scheme == "file") {
                return Uri.fromFile(File(path))
            } else {
                return path.toUri()
            }
        }
    }

    /**
     * Below API 30 the path is returned unchanged, so the caller parses it as an ordinary URI.
     */
    fun toContentUri(path: String): String {
        if (Build.VERSION.SDK_INT >= 33) {
            return toDocumentUriV33(path)
        }
        if (Build.VERSION.SDK_INT >= 30) {
            return toDocumentUriV30(path)
        }
        return path
    }

    @JvmStatic
    fun hasAndroidDataPermission(context: Context): Boolean {
        var hasAuthorized = false
        // Only a read grant on exactly the Android/data tree URI counts; grants on subfolders or
        // on other trees do not satisfy this check.
        for (uriPermission in context.contentResolver.persistedUriPermissions) {
            if (uriPermission.isReadPermission
                && uriPermission.uri.toString() ==
                "content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata"
            ) {
                hasAuthorized = true
                break
            }
        }
        return hasAuthorized
    }

    /**
     * Compares the full URI string exactly and checks only the read bit; write access is not
     * examined.
     */
    fun hasPersistedUriPermission(context: Context, path: String): Boolean {
        var hasAuthorized = false
        for (uriPermission in context.contentResolver.persistedUriPermissions) {
            if (uriPermission.isReadPermission
                && uriPermission.uri.toString() == path
            ) {
                hasAuthorized = true
                break
            }
        }
        return hasAuthorized
    }

    /**
     * API 33+ needs a grant on the package's own tree; 30 to 32 need the whole Android/data grant;
     * below 30 no grant is needed.
     */
    @JvmStatic
    fun hasPackagePermission(context: Context, packageName: String): Boolean {
        if (Build.VERSION.SDK_INT >= 33) {
            val targetUri =
                "content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata%2F$packageName"
            return hasPersistedUriPermission(context, targetUri)
        }
        if (Build.VERSION.SDK_INT >= 30) {
            return hasAndroidDataPermission(context)
        }
        return true
    }

    /**
     * Null means the path is not one whose grant decides access at this API level: on 33+ only
     * folders directly under Android/data are checked, on 30 to 32 only the Android/data root
     * itself.
     */
    @JvmStatic
    fun checkPermission(context: Context = ContextUtil.getContext(), filePath: String): Boolean? {
        if (Build.VERSION.SDK_INT >= 33) {
            val file = File(filePath)
            if (file.parent != androidDataPath) return null
            return hasPackagePermission(context, file.name)
        }
        if (Build.VERSION.SDK_INT >= 30) {
            if (filePath != androidDataPath) return null
            return hasAndroidDataPermission(context)
        }
        return null
    }

    @Throws(FileNotFoundException::class)
    fun copyDocumentFileToDocumentFile(
        context: Context,
        sourceTreeDocumentFile: DocumentFile,
        targetFilePath: String,
        progress: ((String, Int, Long, Boolean, String) -> Unit)?
    ) {
        if (sourceTreeDocumentFile.isFile) {
            var fileSize = 0L
            // The parameter is kept in targetFile because the local below shadows it; the local
            // collects the copied file's path from the progress callback for the final report.
            val targetFile = targetFilePath
            var targetFilePath = ""
            copySingleDocumentFileToFile(context, sourceTreeDocumentFile, targetFile) { size, copyFilePath ->
                progress?.invoke(sourceTreeDocumentFile.name ?: "", 0, size, false, copyFilePath)
                fileSize = size
                targetFilePath = copyFilePath
            }
            progress?.invoke(sourceTreeDocumentFile.name ?: "", 1, fileSize, true, targetFilePath)
        } else {
            var copyFileSize = 0L
            var copyFileCount = 0
            val newFolderName = resolveUniqueDocumentName(targetFilePath, sourceTreeDocumentFile.name ?: "")
            val newFolderPath = "$targetFilePath/$newFolderName"
            // The folder is created with the unique name resolved by probing existing documents;
            // the returned URI is not kept, and children are addressed by the path newFolderPath
            // instead.
            val uri = toUri(targetFilePath)
            DocumentsContract.createDocument(
                context.contentResolver,
                uri,
                DocumentsContract.Document.MIME_TYPE_DIR,
                newFolderName
            )
            val subFiles = sourceTreeDocumentFile.listFiles()

            subFiles.forEach { subFile ->
                if (subFile.isFile) {
                    var currentSize = 0L
                    // Each file is created inside the new folder through its path-derived URI;
                    // counts and bytes advance only after the file finishes, as in
                    // copyDocumentFileToFile.
                    copySingleDocumentFileToFile(context, subFile, newFolderPath) { size, copyFilePath ->
                        progress?.invoke(subFile.name ?: "", copyFileCount, copyFileSize + size, false, newFolderPath)
                        currentSize = size
                    }
                    copyFileCount++
                    copyFileSize += currentSize
                } else {
                    val files = subFile.listFiles()
                    if (files.isNotEmpty()) {
                        // Nested folders recurse with a wrapper that offsets counts and bytes; the
                        // nested call's final report, flagged true, is folded into this level
                        // once.
                        copyDocumentFileToDocumentFile(context, subFile, newFolderPath, { fileName, count, size, hasNext, filePath ->
                            progress?.invoke(
                                fileName,
                                copyFileCount + count,
                                copyFileSize + size,
                                false,
                                newFolderPath
                            )
                            if (hasNext) {
                                copyFileCount += count
                                copyFileSize += size
                            }
                        })
                    } else {
                        // An empty source folder is recreated by name only, without a uniqueness
                        // check, inside the freshly created parent.
                        DocumentsContract.createDocument(
                            context.contentResolver,
                            toUri(newFolderPath),
                            DocumentsContract.Document.MIME_TYPE_DIR,
                            subFile.name ?: ""
                        )
                    }
                }
            }
            progress?.invoke("", copyFileCount, copyFileSize, true, newFolderPath)

        }
    }

    @Throws(FileNotFoundException::class)
    fun moveDocumentFileToDocumentFile(
        context: Context = ContextUtil.getContext(),
        sourceTreeDocumentFile: DocumentFile,
        targetFilePath: String,
        isMove: Boolean,
        progress: ((String, Int, Long, Boolean, String) -> Unit)? = null
    ) {
        // The result of delete is not checked, so a source that fails to delete is left without
        // any report.
        copyDocumentFileToDocumentFile(context, sourceTreeDocumentFile, targetFilePath, progress)
        if (isMove) {
            // A child that fails to copy throws out of the copy above, so the source is kept then.
            sourceTreeDocumentFile.delete()
        }
    }

    fun moveDocumentFileToFile(
        context: Context = ContextUtil.getContext(),
        sourceTreeDocumentFile: DocumentFile,
        targetFilePath: String,
        isMove: Boolean,
        progress: ((String, Int, Long, Boolean, String) -> Unit)? = null,
        newFileCreatedListener: ((File) -> Unit)? = null
    ) {
        // Same copy-then-delete order as moveDocumentFileToDocumentFile, with the listener told
        // about each created file or folder.
        copyDocumentFileToFile(context, sourceTreeDocumentFile, targetFilePath, progress, newFileCreatedListener)
        if (isMove) {
            // A child that fails to copy throws out of the copy above, so the source is kept then.
            sourceTreeDocumentFile.delete()
        }
    }

    @JvmStatic
    fun listPackageFiles(path: String): List<DocumentFile> {
        val context = ContextUtil.getContext()
        cachePathDocuments(context, mutableListOf(path))
        val root = documentCache[path] ?: return emptyList()
        // onlyFiles is false here, so the top level also includes entries that are neither
        // directories nor reported as files; directories themselves are never included.
        val result = listFilesRecursive(root, false, false)
        listCache[path] = result
        return result
    }

    @JvmStatic
    fun listTreeFiles(treeDocumentFile: DocumentFile, isHide: Boolean = false): List<DocumentFile> {
        // A non-tree URI cannot be listed, so the document is returned alone without checking
        // whether it is a file.
        if (!DocumentsContract.isTreeUri(treeDocumentFile.uri)) {
            return mutableListOf(treeDocumentFile)
        }
        return listFilesRecursive(treeDocumentFile, true, isHide)
    }

    /**
     * Concatenates cached listings in the order of paths; paths with no listing or an empty one
     * are skipped, and overlapping paths give duplicates.
     */
    @JvmStatic
    fun getCachedFiles(paths: List<String>): List<DocumentFile> {
        val result = mutableListOf<DocumentFile>()
        paths.forEach { path ->
            listCache[path]?.takeIf { it.isNotEmpty() }?.let { result.addAll(it) }
        }
        return result
    }

    /**
     * Any failure gives null rather than an exception; the caller must close the returned stream.
     */
    fun openInputStreamByPath(context: Context = ContextUtil.getContext(), filePath: String): InputStream? {
        if (!isAndroidDataPath(filePath)) {
            return try {
                FileInputStream(File(filePath))
            } catch (e: Exception) {
                null
            }
        }
        return try {
            val uri = toUri(filePath)
            context.contentResolver.openInputStream(uri)
        } catch (e: Exception) {
            null
        }
    }

    fun getFileKind(filePath: String): Int {
        val context = ContextUtil.getContext()
        // 1 for a file; 0 for a directory and also when the path resolves to nothing.
        return getSingleDocumentFile(context, filePath)?.let { if (it.isFile) 1 else 0 } ?: 0
    }

    /**
     * Returns (file count, total bytes), with directories themselves not counted. Example: a
     * folder holding a.txt (10 bytes) and sub/b.txt (5 bytes) gives (2, 15). If listing throws,
     * totals gathered so far at that level are dropped.
     */
    fun countFilesAndSize(documentFile: DocumentFile): Pair<Int, Long> {
        if (documentFile.isDirectory) {
            var totalCount = 0
            var totalSize = 0L
            try {
                for (subFile in documentFile.listFiles()) {
                    if (subFile.isDirectory) {
                        val (subCount, subSize) = countFilesAndSize(subFile)
                        totalCount += subCount
                        totalSize += subSize
                    } else {
                        totalCount++
                        totalSize += subFile.length()
                    }
                }
            } catch (e: Exception) {
                return if (documentFile.isFile) Pair(1, documentFile.length()) else Pair(0, 0L)
            }
            return Pair(totalCount, totalSize)
        } else {
            // Single file
            return Pair(1, documentFile.length())
        }
    }

    fun getFilePathFromDocument(file: DocumentFile): String? {
        return getPathFromUri(file.uri)
    }

    fun getTreeDocumentFile(context: Context, path: String): DocumentFile? {
        return DocumentFile.fromTreeUri(context, toUri(path))
    }

    fun deleteByFilePath(context: Context = ContextUtil.getContext(), filePath: String) {
        // A blank path is ignored outright; otherwise plain paths are deleted recursively through
        // java.io and Android/data paths through the provider, and errors are only logged.
        if (filePath.isBlank()) {
            return
        }
        try {
            if (!isAndroidDataPath(filePath)) {
                File(filePath).run { deleteRecursively() }
            } else {
                val documentFile = getSingleDocumentFile(context, filePath)
                documentFile?.delete()
            }
        } catch (e: Exception) {
            AppLogger.error(
                "AndroidDataAccess",
                "deleteByFilePathAfterCopyFailed failed: $filePath, $e"
            )
        }
    }

    /**
     * Returns false for paths outside Android/data even if they exist; those are not handled here.
     */
    fun deleteFile(context: Context = ContextUtil.getContext(), filePath: String): Boolean {
        if (!isAndroidDataPath(filePath)) {
            return false
        }
        getSingleDocumentFile(context, filePath)?.let {
            return deleteDocument(context, it)
        }
        return false
    }

    fun deleteDocument(context: Context = ContextUtil.getContext(), documentFile: DocumentFile): Boolean {
        return try {
            DocumentsContract.deleteDocument(context.contentResolver, documentFile.uri)
        } catch (e: Exception) {
            // canWrite is logged with the failure to help tell a missing grant from other provider
            // errors.
            AppLogger.error(
                "AndroidDataAccess",
                "AndroidDataAccess delete failed: $e, canWrite: ${documentFile.canWrite()}"
            )
            false
        }
    }

    @JvmStatic
    fun renameDocument(context: Context, documentFile: DocumentFile, newName: String): Boolean {
        try {
            // Success is judged by a non-null returned URI; that URI can differ from the old one
            // and is not returned, so the passed DocumentFile keeps the old URI.
            DocumentsContract.renameDocument(context.contentResolver, documentFile.uri, newName)?.let {
                return true
            }
        } catch (_: Exception) {
        }
        return false
    }

    @JvmStatic
    fun renamePath(context: Context, filePath: String, newName: String): Boolean {
        val documentFile = getSingleDocumentFile(context, filePath) ?: return false
        return renameDocument(context, documentFile, newName)
    }

    @JvmStatic
    fun copyAndroidDataFileToFile(
        context: Context = ContextUtil.getContext(),
        sourceFilePath: String,
        targetFilePath: String
    ): File? {
        // Copies one Android/data file into a plain directory under a unique name; null when the
        // source cannot be resolved or its stream cannot be opened.
        val documentFile = getSingleDocumentFile(context, sourceFilePath) ?: return null
        return copyDocumentToFile(context, documentFile, targetFilePath)
    }

    private fun copyDocumentToFile(
        context: Context = ContextUtil.getContext(),
        sourceDocument: DocumentFile,
        targetFilePath: String,
        progress: ((Long, String) -> Unit)? = null
    ): File? {
        val fileName = sourceDocument.name
        // The name is made unique before any stream is opened, e.g. an existing "a.txt" makes the
        // copy "a_1.txt"; progress reports the path of that new file.
        val uniqueName = resolveUniqueName(targetFilePath, fileName ?: "")
        val copyFilePath = File(targetFilePath, uniqueName).path
        return try {
            context.contentResolver.openInputStream(sourceDocument.uri)?.use { input: InputStream ->
                val newFile = File(targetFilePath, uniqueName)
                FileOutputStream(newFile).use { output ->
                    copyStream(input, output, 32 * 1024) { copied ->
                        progress?.invoke(copied, copyFilePath)
                    }
                }
                newFile
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // The exception is rethrown so move callers stop before deleting the source.
            throw e
        }
    }

    /**
     * 复制普通文件到 Android/data 目录下
     *
     * @param context 上下文
     * @param sourcePath 源文件路径
     * @param targetFilePath 目标目录路径
     * @param progress 进度 (copiedBytes, targetFilePath)
     */
    private fun copySingleFileToDocumentFile(
        context: Context,
        sourcePath: String,
        targetFilePath: String,
        progress: ((Long, String) -> Unit)?
    ) {
        val sourceFile = File(sourcePath)
        val destinationUri = toUri(targetFilePath)
        val fileName = sourceFile.name
        // Uniqueness is checked by probing documents at the target; createDocument may return
        // null, in which case nothing is copied and no error is raised.
        val uniqueName = resolveUniqueDocumentName(targetFilePath, fileName)
        LogUtil.d("AndroidDataAccess", "sourceFilePath: $sourcePath targetFilePath: $targetFilePath")
        val newFileUri = File(targetFilePath, uniqueName).path
        try {
            val newFileDocument =
                DocumentsContract.createDocument(context.contentResolver, destinationUri, "*/*", uniqueName)
            newFileDocument?.let { newUri: Uri ->
                context.contentResolver.openOutputStream(newUri)?.use { output ->
                    sourceFile.inputStream().use { input ->
                        copyStream(input, output, 8 * 1024) { copied ->
                            progress?.invoke(copied, newFileUri)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            LogUtil.d("AndroidDataAccess", "copySingleFileToDocumentFile failed: $e")
            e.printStackTrace()
            throw e
        }
    }

    @JvmStatic
    fun resolveUri(context: Context, filePath: String, fc: (Context, String) -> Uri?): Uri? {
        // Android/data paths get provider URIs from toUri; every other path is handed to fc.
        return if (isAndroidDataPath(filePath)) {
            toUri(filePath)
        } else {
            fc(context, filePath)
        }
    }

    @JvmStatic
    fun copyFileToDocumentFile(
        context: Context = ContextUtil.getContext(),
        sourceFilePath: String,
        targetFilePath: String,
        progress: ((String, Int, Long, Boolean, String) -> Unit)? = null
    ) {
        // Copies a plain file or folder into an Android/data directory; a missing source returns
        // silently without any progress call.
        val sourceFile = File(sourceFilePath)
        if (!sourceFile.exists()) return
        if (sourceFile.isFile) {
            var fileSize = 0L
            var copyFilePath = ""
            copySingleFileToDocumentFile(
                context, sourceFilePath, targetFilePath
            ) { size, copiedFilePath ->
                progress?.invoke(File(sourceFilePath).name, 0, size, false, copiedFilePath)
                fileSize = size
                copyFilePath = copiedFilePath
            }
            progress?.invoke(sourceFile.name, 1, fileSize, true, copyFilePath)
        } else if (sourceFile.isDirectory) {
            var copyFileSize = 0L
            var copyFileCount = 0
            var newFolderPath = ""
            var uniqueFolderName = ""
            LogUtil.d("AndroidDataAccess", "sourceFilePath: $sourceFilePath")
            LogUtil.d("AndroidDataAccess", "targetFilePath: $targetFilePath")
            // walkTopDown visits the source folder first, with an empty relativePath; that visit
            // creates the unique top folder and sets uniqueFolderName, which every later entry
            // needs to build its target path.
            val files = sourceFile.walkTopDown()
            files.forEach { filePath ->
                LogUtil.d("AndroidDataAccess", "filePath: ${filePath.path}")
                val relativePath = getRelativePath(filePath.path, sourceFile.path)
                LogUtil.d("AndroidDataAccess", "relativePath: $relativePath")
                if (filePath.isFile) {
                    val copyFragmentPath = if (relativePath.isEmpty()) {
                        targetFilePath
                    } else {
                        "$targetFilePath/$uniqueFolderName/$relativePath"
                    }
                    // Example: source "/s/Docs" copied into T, where "Docs" already exists, gives
                    // folder "Docs_1"; "sub/b.txt" then maps to "T/Docs_1/sub/b.txt" and is
                    // created in parent "T/Docs_1/sub".
                    val targetParentDirectory = File(copyFragmentPath).parentFile?.path ?: return@forEach
                    var currentFileSize = 0L
                    copySingleFileToDocumentFile(
                        context, filePath.path, targetParentDirectory
                    ) { size, copyFilePath ->
                        currentFileSize = size
                        progress?.invoke(
                            filePath.name,
                            copyFileCount,
                            copyFileSize + size,
                            false,
                            newFolderPath
                        )
                        LogUtil.d(
                            "AndroidDataAccess",
                            "copyFileToDocumentFile progress: ${copyFileSize + size} -- $copyFileCount"
                        )
                    }
                    // Totals advance only after a file finishes; the callback sees the running
                    // bytes of the current file added to earlier files.
                    copyFileSize += currentFileSize
                    copyFileCount++
                } else {
                    val copyFragmentPath = if (relativePath.isEmpty()) {
                        targetFilePath
                    } else {
                        "$targetFilePath/$uniqueFolderName/$relativePath"
                    }
                    val targetParentDirectory = if (relativePath.isEmpty()) {
                        targetFilePath
                    } else {
                        File(copyFragmentPath).parentFile?.path ?: return@forEach
                    }
                    // Subfolders also go through the unique-name probe; inside a freshly created
                    // folder there is normally no clash, so they keep their names.
                    val newFolderName = resolveUniqueDocumentName(targetParentDirectory, filePath.name)
                    val parentUri = toUri(targetParentDirectory)
                    if (relativePath.isEmpty()) {
                        newFolderPath = File(targetParentDirectory, newFolderName).path
                        uniqueFolderName = newFolderName
                    }
                    LogUtil.d(
                        "AndroidDataAccess",
                        "copyFileToDocumentFile 创建文件夹：${targetParentDirectory} -- oName:${filePath.name} -- newName: $newFolderName"
                    )
                    // 创建文件夹
                    try {
                        DocumentsContract.createDocument(
                            context.contentResolver,
                            parentUri,
                            DocumentsContract.Document.MIME_TYPE_DIR,
                            newFolderName
                        )

                    } catch (e: Exception) {
                        LogUtil.d("AndroidDataAccess", "copyFileToDocumentFile 创建文件夹失败：$e")
                        // A folder that cannot be created aborts the whole copy, so move callers
                        // keep the source.
                        throw e
                    }
                }
            }
            progress?.invoke("", copyFileCount, copyFileSize, true, newFolderPath)
        } else {
            return
        }
    }

    @JvmStatic
    fun moveFileToDocumentFile(
        context: Context = ContextUtil.getContext(),
        sourceFilePath: String,
        targetFilePath: String,
        isMove: Boolean,
        progress: ((String, Int, Long, Boolean, String) -> Unit)? = null,
        newFileCreatedListener: ((File) -> Unit)? = null
    ) {
        // Deletion happens only after the copy returns; any copy exception propagates first and
        // leaves the source untouched.
        copyFileToDocumentFile(context, sourceFilePath, targetFilePath, progress)
        if (isMove) {
            val sourceFile = File(sourceFilePath)
            try {
                // Bottom-up order deletes files before their folders, since java.io cannot delete
                // a non-empty directory; the listener is called for each entry actually deleted.
                sourceFile.walkBottomUp().forEach {
                    if (it.delete() && newFileCreatedListener != null) {
                        newFileCreatedListener(it)
                    }
                }
            } catch (e: Exception) {
                LogUtil.d("AndroidDataAccess", "copyFileToDocumentFile 删除失败：$e")
            }
        }
    }

    /**
     * A file input gives itself alone. onlyFiles applies only at the top level, since recursion
     * passes false. With isHide, hidden directories are skipped but hidden files are kept; names
     * FileUtils.isRecycleFile accepts are skipped at every level.
     */
    private fun listFilesRecursive(documentFile: DocumentFile, onlyFiles: Boolean, isHide: Boolean): List<DocumentFile> {
        return if (documentFile.isFile) {
            mutableListOf(documentFile)
        } else {
            val result = mutableListOf<DocumentFile>()
            for (subDocument in documentFile.listFiles()) {
                if (subDocument.isDirectory) {
                    // 过滤隐藏文件夹
                    if (isHide && ((subDocument.name ?: "").startsWith("."))
                    ) {
                        continue
                    }
                    if (FileUtils.isRecycleFile(subDocument.name)) continue
                    result += listFilesRecursive(subDocument, false, isHide)
                } else {
                    if (onlyFiles) {
                        if (subDocument.isFile && !FileUtils.isRecycleFile(subDocument.name)) result += subDocument
                    } else {
                        if (!FileUtils.isRecycleFile(subDocument.name)) result += subDocument
                    }
                }
            }
            result
        }
    }

    private fun copySingleDocumentFileToFile(
        context: Context,
        sourceSqDocumentFile: DocumentFile,
        targetFilePath: String,
        progress: ((Long, String) -> Unit)?
    ) {
        val destinationUri = toUri(targetFilePath)
        // A source without a name is skipped silently, as is a null result from createDocument.
        val name = sourceSqDocumentFile.name ?: return
        val uniqueName = resolveUniqueDocumentName(targetFilePath, name)
        val copyFilePath = File(targetFilePath, uniqueName).path
        try {
            val newFileDocument = DocumentsContract.createDocument(
                context.contentResolver,
                destinationUri,
                "*/*",
                uniqueName
            ) ?: return
            // The output is opened before the input, and both are closed by use even when
            // copyStream throws.
            context.contentResolver.openOutputStream(newFileDocument)?.use { out ->
                context.contentResolver.openInputStream(sourceSqDocumentFile.uri)
                    ?.use { input ->
                        copyStream(input, out, 32 * 1024) { copied ->
                            progress?.invoke(copied, copyFilePath)
                        }
                    }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtil.d("AndroidDataAccess", "copySingleDocumentFileToFile failed: $e")
            throw e
        }
    }

    /**
     * 获取 Android/data 路径对应的文件（仅文件）
     */
    private fun findFileDocument(context: Context, filePath: String): DocumentFile? {
        return getSingleDocumentFile(context, filePath)?.takeIf { it.isFile }
    }

    /**
     * Android/data 文件 转换 File
     */
    fun documentFileToFile(path: String): File? {
        // Copies an Android/data file into a cache file from FileUtils.createCacheFile and returns
        // it; directories, missing files and failures give null.
        val context = ContextUtil.getContext()
        val documentFile = findFileDocument(context, path)
        if (documentFile != null) {
            val fileName = documentFile.name
            val fileUri = documentFile.uri
            LogUtil.d("AndroidDataAccess", "documentFileToFile fileName=$fileName fileUri=$fileUri")
            try {
                val inputStream = ContextUtil.getContext().contentResolver.openInputStream(fileUri) ?: return null
                val file = FileUtils.createCacheFile(fileName)
                val outputStream = FileOutputStream(file)
                val buffer = ByteArray(1024)
                var length: Int
                while ((inputStream.read(buffer).also { length = it }) > 0) {
                    outputStream.write(buffer, 0, length)
                }
                inputStream.close()
                outputStream.close()
                return file
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    suspend fun listAppsForDataAccessSuspend(context: Context): List<AppAccessInfo> {
        // Runs on the default dispatcher because building the list queries the package manager and
        // checks a directory for every installed app.
        return withContext(Dispatchers.Default) {
            listAppsForDataAccess(context)
        }
    }

    /**
     * Reports the running total after each chunk. Example: 70 KiB through a 32 KiB buffer reports
     * 32768, 65536 and 71680; empty input reports nothing and returns 0.
     */
    private fun copyStream(input: InputStream, out: OutputStream, bufferSize: Int, progress: ((Long) -> Unit)?): Long {
        val buffer = ByteArray(bufferSize)
        var copiedBytes = 0L
        var read = input.read(buffer)
        while (read >= 0) {
            out.write(buffer, 0, read)
            copiedBytes += read
            read = input.read(buffer)
            progress?.invoke(copiedBytes)
        }
        return copiedBytes
    }

    /**
     * 生成唯一的文件名，避免重复
     */
    private fun resolveUniqueName(targetFilePath: String, fileName: String): String {
        val file = File(targetFilePath, fileName)
        if (!file.exists()) {
            return fileName
        }
        Log.d("AndroidDataAccess", "rename file:${file.absolutePath}")

        val parentFile = file.parent
        val extension = file.extension
        val baseName = file.nameWithoutExtension
        val isDirectory = file.isDirectory
        var i = 1
        while (true) {
            val newFile = if (isDirectory) {
                File(parentFile, "${baseName}_${i}")
            } else {
                File(parentFile, "${baseName}_${i}.$extension")
            }

            if (!newFile.exists()) {
                return newFile.name
            }
            i++
        }
    }

    private fun resolveUniqueDocumentName(targetFilePath: String, fileName: String): String {
        val context = ContextUtil.getContext()
        // Existence is probed through provider documents rather than java.io; a path that does not
        // resolve counts as free.
        val newFile = getSingleDocumentFile(context, "$targetFilePath/$fileName")
        if (newFile == null || !newFile.exists()) return fileName

        val file = File("$targetFilePath/$fileName")
        val parentFile = file.parent
        val extension = file.extension
        val baseName = file.nameWithoutExtension
        val isDirectory = file.isDirectory
        var i = 1
        while (true) {
            val renamedFile = if (isDirectory) {
                File(parentFile, "${baseName}_${i}")
            } else {
                File(parentFile, "${baseName}_${i}.$extension")
            }

            val renamedDocument = getSingleDocumentFile(context, renamedFile.path)
            // 判断新名称是否存在
            if (renamedDocument != null && !renamedDocument.exists()) {
                return renamedFile.name
            } else {
                i++
            }
        }
    }

    /**
     * Paths are package-relative; leading and trailing slashes are trimmed before lookup. Example:
     * "/com.example.app/files/" becomes "com.example.app/files", is checked against that package's
     * grant, is walked from its folder, and is stored under the original key.
     */
    private fun cachePathDocuments(context: Context, paths: List<String>) {
        paths.forEach { path ->
            if (documentCache[path] == null) {
                var file = if (path.startsWith("/")) path.removePrefix("/") else path
                file = if (file.endsWith("/")) file.removeSuffix("/") else file
                val packageName = file.split("/").firstOrNull() ?: return@forEach
                if (!hasPackagePermission(context, packageName)) {
                    return@forEach
                }
                val documentFile = findPackageDocument(context, packageName) ?: return@forEach
                findDocumentByPath(documentFile, file)?.let { documentCache[path] = it }
            }
        }
    }
}
