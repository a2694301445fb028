/*
 * Builds FileIndex lists from two sources: the MediaStore files table on the primary volume, and
 * the files listed under per-package Android data paths that the suffix configuration names. Each
 * public MediaStore query puts together a SQL selection from one of four fixed media clauses, the
 * configured black-listed suffixes and any caller filters. It sends that selection through
 * ContentResolver with a newest-first order, then drops preview-cache, cache-directory and
 * Android-data paths in Kotlin. fileIndexFromCursor converts the remaining rows, and
 * fileIndexFromDocument converts DocumentFiles from granted package folders; both tag the owning
 * app through SourcePackages and the shared appNameCache. Rows under the getLeFileDownloadDir
 * folder are held back and appended only when no stored LocalRecord matches them. The
 * list-returning methods return null instead of a partial list when any exception escapes.
 */
package com.syteza.filemanager.mirror.data

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import androidx.documentfile.provider.DocumentFile
import app.taskdb.model.FileIndex
import app.taskdb.model.LocalRecord
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.AppGlobals
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.mirror.R
import com.syteza.filemanager.mirror.configure.SuffixConfig
import com.syteza.filemanager.mirror.configure.SuffixConfigHelper
import com.syteza.filemanager.mirror.utils.AndroidDataAccess
import com.syteza.filemanager.mirror.utils.FileUtils
import com.syteza.filemanager.mirror.utils.ThumbUtils
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.StorageVolumeUtils
import java.io.File
import java.io.InputStream
import java.util.Locale

/**
 * Holds no state except appNameCache, so every query method rebuilds its selection, cursor and
 * result list on each call. The MediaStore listing methods query MediaStore.Files.getContentUri
 * for the primary volume name, while getFileIndex queries whatever uri the caller passes.
 */
object MediaStoreStorage {

    private const val TAG = "mirror MediaStoreStorage"

    /**
     * Maps a package name to the label loaded from PackageManager. Only successful lookups are
     * stored, and nothing in this object removes entries, so a label stays cached for the life of
     * the process.
     */
    private val appNameCache = HashMap<String, String>()

    /**
     * Selection used by getFileIndicesByType: every image, video and audio row, plus APKs and the
     * configured document and archive clauses. Unlike scanSelection, images are not filtered by
     * size here. A null config falls back to defaultSelection, which does apply the 10 KiB image
     * floor.
     */
    private fun mediaSelection(config: SuffixConfig?): String {
        if (config == null) {
            return defaultSelection()
        }
        // The '.apk' test keeps only names with at least one character before the extension: for
        // "/sdcard/x.apk", substr(_data, -5, 1) is 'x' and the row passes, but for "/sdcard/.apk"
        // it is '/' and the row is rejected. The '.apk.1' clause applies the same check one
        // position further left.
        return (" ( "
                + "(mime_type like 'image/%') "
                + "or (mime_type like 'video/%') "
                + "or (mime_type like 'audio/%') "
                + " or ("
                + "(lower(substr(_data, -4)) = '.apk' and substr(_data, -5, 1) != '/')  "
                + ") "
                + "or ("
                + "(lower(substr(_data, -6)) = '.apk.1' and substr(_data, -7, 1) != '/') "
                + ") "
                + "or "
                + config.docWhere
                + " or "
                + config.archiveWhere
                + " ) "
                + "and (format != 12289) ")
    }

    /**
     * Fixed fallback clause used when no SuffixConfig is available: images of at least 10*1024
     * bytes, all video and audio, a hard-coded list of document extensions and zip/rar/7z
     * archives. Each extension group compares a trailing substring of _data whose length matches
     * that group's extensions.
     */
    private fun defaultSelection(): String {
        // Extensions are grouped by length because substr(_data, -N) must be exactly as long as
        // the suffix. Four-character suffixes such as '.pdf' use -4 with the slash check at -5,
        // five-character ones such as '.docx' use -5 and -6, and '.rp' uses -3 and -4. A new
        // extension must be put in the group whose length it matches.
        return (" ( "
                + "((mime_type like 'image/%') and (_size >= 10*1024)) "
                + "or (mime_type like 'video/%') "
                + "or (mime_type like 'audio/%') "
                + " or  ("
                + "(lower(substr(_data, -4)) in ('.dot', '.pdf', '.csv','.xla','.xlc','.xlm'," +
                "'.xlt','.xlw', '.doc', '.ppt'," +
                "'.pot','.pps','.vdx'," +
                "'.vsd','.vss','.vst'," +
                "'.vsw','.vsx','.vtx', '.xls') " +
                "and substr(_data, -5, 1) != '/') "
                + "or (lower(substr(_data, -5)) in ('.epub', '.html', '.docx', '.pptx', '.xlsx') " +
                "and substr(_data, -6, 1) != '/') "
                + "or (lower(substr(_data, -3)) in ('.rp') " +
                "and substr(_data, -4, 1) != '/')"
                + ")  "
                + "or  "

                + "("
                + "(lower(substr(_data, -4)) in ('.zip', '.rar') and substr(_data, -5, 1) != '/')  "
                + "or (lower(substr(_data, -3)) = '.7z' and substr(_data, -4, 1) != '/') "
                + ")  "
                + ") "
                + "and (format != 12289) ")
    }

    /**
     * Selection used by getFileIndex, getFileIndices and getFileIndicesBySuffix. It is identical
     * to mediaSelection except that images must be at least 10 KiB, so small images are left out
     * of scans but still appear in type listings.
     */
    private fun scanSelection(config: SuffixConfig?): String {
        if (config == null) {
            return defaultSelection()
        }
        return (" ( "
                + "((mime_type like 'image/%') and (_size >= 10*1024)) "
                + "or (mime_type like 'video/%') "
                + "or (mime_type like 'audio/%') "
                + " or ("
                + "(lower(substr(_data, -4)) = '.apk' and substr(_data, -5, 1) != '/')  "
                + ") "
                + "or ("
                + "(lower(substr(_data, -6)) = '.apk.1' and substr(_data, -7, 1) != '/') "
                + ") "
                + "or "
                + config.docWhere
                + " or "
                + config.archiveWhere
                + " ) "
                + "and (format != 12289) ")

    }

    /**
     * Clause for getImageVideoPathsForSc: images of at least 10 KiB and all videos, with no audio,
     * documents, archives or APKs.
     */
    private fun imageVideoSelection(): String {
        return (" ( "
                + "((mime_type like 'image/%') and (_size >= 10*1024)) "
                + "or (mime_type like 'video/%')  "
                + ") "
                + "and (format != 12289) ")
    }

    /**
     * Returns the first path segment of a MediaStore relative path, used as a category name when
     * no app label is available. For example, "Pictures/Screenshots/" gives "Pictures". An empty
     * path or a bare separator gives the localized default_pic_category string.
     */
    private fun pathCategory(relativePath: String): String {
        var value = relativePath
        if (TextUtils.isEmpty(value)) {
            value = ContextUtil.getContext().getString(R.string.default_pic_category)
        } else {
            // A path made only of the separator has no segment to take, so it is sent to the
            // default category instead of being cut to an empty string.
            if (File.separator != relativePath) {
                // When the path has no separator at all, such as "Download", value keeps the whole
                // path.
                val finalIndexBsp = relativePath.indexOf(File.separator)
                if (finalIndexBsp >= 0) {
                    value = relativePath.substring(0, finalIndexBsp)
                }
            } else {
                value = ContextUtil.getContext().getString(R.string.default_pic_category)
            }
        }
        return value
    }

    /**
     * Chooses the name shown as a file's source. An empty package name falls straight to
     * pathCategory, the system UI package is reported as "ScreenShots", and any other package is
     * resolved through appNameCache and then through PackageManager.
     */
    private fun resolveAppName(context: Context, pkgName: String, relativePath: String): String {
        var appName: String = if (TextUtils.isEmpty(pkgName)) {
            pathCategory(relativePath)
        } else {
            val cachedName: String? = appNameCache[pkgName]
            // An empty cached string is treated as a miss, so the label is looked up again.
            if (!TextUtils.isEmpty(cachedName)) {
                cachedName as String
            } else if ("com.android.systemui" == pkgName) {
                "ScreenShots"
            } else {
                // getApplicationInfo throws for packages that are not installed. The catch sends
                // those, and any other failure, to the relative-path category without caching
                // anything, so the lookup is tried again on the next call.
                try {
                    val pm: PackageManager = context.getPackageManager()
                    val appInfo: ApplicationInfo = pm.getApplicationInfo(pkgName, 0)
                    val label: CharSequence = appInfo.loadLabel(pm)
                    val result = label.toString()
                    appNameCache[pkgName] = result
                    result
                } catch (e: Exception) {
                    LogUtil.w(TAG, "getAppNameByPackage $e")
                    pathCategory(relativePath)
                }
            }
        }
        return appName
    }

    /**
     * Returns the configured list of allowed suffixes, each with its leading dot, as the callers'
     * contains("." + suffix) checks require. With no config it takes the list from a freshly built
     * default SuffixConfig.
     */
    private fun getAvailableSuffixes(config: SuffixConfig?): List<String> {
        if (config == null) {
            val fallback = SuffixConfig()
            return fallback.avaiSuffix
        }
        return config.avaiSuffix
    }

    /**
     * Turns a numeric source filter into the package names whose OWNER_PACKAGE_NAME rows
     * getFileIndicesByType should keep. Codes 1 to 10 mirror sourceTypeForPackage, and any other
     * code, including 0, returns null, meaning no owner filter.
     */
    private fun packagesForSource(sourceType: Int): Array<String>? {
        return when (sourceType) {
            1 -> SourcePackages.wechatPackages
            2 -> SourcePackages.qqPackages
            3 -> SourcePackages.dingdingPackages
            4 -> SourcePackages.teamsPackages
            5 -> SourcePackages.netdiskPackages
            6 -> SourcePackages.lenovoBrowserPackages
            7 -> SourcePackages.baiduPackages
            8 -> SourcePackages.ucBrowserPackages
            9 -> SourcePackages.quarkPackages
            10 -> SourcePackages.qqBrowserPackages
            else -> null
        }
    }

    /**
     * Returns the localized source tag for a package in one of the SourcePackages lists, or "" for
     * any other package. fileIndexFromCursor and fileIndexFromDocument treat "" as the signal to
     * fall back to resolveAppName.
     */
    private fun sourceTagForPackage(context: Context, pkgName: String): String {
        return if (pkgName in SourcePackages.wechatPackages) {
            context.getString(R.string.sourcetag_wechat)
        } else if (pkgName in SourcePackages.qqPackages) {
            context.getString(R.string.sourcetag_qq)
        } else if (pkgName in SourcePackages.dingdingPackages) {
            context.getString(R.string.sourcetag_dingding)
        } else if (pkgName in SourcePackages.teamsPackages) {
            context.getString(R.string.sourcetag_teams)
        } else if (pkgName in SourcePackages.netdiskPackages) {
            context.getString(R.string.sourcetag_netdisk)
        } else if (pkgName in SourcePackages.lenovoBrowserPackages) {
            context.getString(R.string.sourcetag_lebrowser)
        } else if (pkgName in SourcePackages.baiduPackages) {
            context.getString(R.string.sourcetag_baidu)
        } else if (pkgName in SourcePackages.ucBrowserPackages) {
            context.getString(R.string.sourcetag_ucbrowser)
        } else if (pkgName in SourcePackages.quarkPackages) {
            context.getString(R.string.sourcetag_quark)
        } else if (pkgName in SourcePackages.qqBrowserPackages) {
            context.getString(R.string.sourcetag_qqbrowser)
        } else {
            ""
        }
    }

    /**
     * Inverse of packagesForSource: returns the code of the list containing the package, or 0 when
     * it belongs to none. The lists in SourcePackages do not share entries, so the order of the
     * tests does not change the result.
     */
    private fun sourceTypeForPackage(pkgName: String): Int {
        return if (pkgName in SourcePackages.wechatPackages) {
            1
        } else if (pkgName in SourcePackages.qqPackages) {
            2
        } else if (pkgName in SourcePackages.dingdingPackages) {
            3
        } else if (pkgName in SourcePackages.teamsPackages) {
            4
        } else if (pkgName in SourcePackages.netdiskPackages) {
            5
        } else if (pkgName in SourcePackages.lenovoBrowserPackages) {
            6
        } else if (pkgName in SourcePackages.baiduPackages) {
            7
        } else if (pkgName in SourcePackages.ucBrowserPackages) {
            8
        } else if (pkgName in SourcePackages.quarkPackages) {
            9
        } else if (pkgName in SourcePackages.qqBrowserPackages) {
            10
        } else {
            0
        }
    }

    /**
     * Fixed tables of package names grouped by source, read by the three mapping functions above.
     * A package added to a group is picked up automatically by the tag, the code and the
     * owner-package query filter.
     */
    object SourcePackages {
        private val wechatPackageNames = arrayOf("com.tencent.mm")
        private val qqPackageNames = arrayOf("com.tencent.mobileqq", "com.tencent.tim")
        private val dingdingPackageNames = arrayOf("com.alibaba.android.rimet")
        private val teamsPackageNames = arrayOf("com.microsoft.teams")
        private val netdiskPackageNames = arrayOf("com.baidu.netdisk")
        private val lenovoBrowserPackageNames = arrayOf("com.lenovo.browser", "com.syteza.browser",
            "com.lenovo.browser.hd")
        private val baiduPackageNames = arrayOf("com.baidu.searchbox", "com.baidu.searchbox.vision")
        private val ucBrowserPackageNames = arrayOf("com.UCMobile")
        private val quarkPackageNames = arrayOf("com.quark.browser")
        private val qqBrowserPackageNames = arrayOf("com.tencent.mtt")

        /**
         * Each getter returns the backing array itself rather than a new array on each access.
         */
        val wechatPackages: Array<String>
            get() = wechatPackageNames

        val qqPackages: Array<String>
            get() = qqPackageNames

        val dingdingPackages: Array<String>
            get() = dingdingPackageNames

        val teamsPackages: Array<String>
            get() = teamsPackageNames

        val netdiskPackages: Array<String>
            get() = netdiskPackageNames

        val lenovoBrowserPackages: Array<String>
            get() = lenovoBrowserPackageNames

        val baiduPackages: Array<String>
            get() = baiduPackageNames

        val ucBrowserPackages: Array<String>
            get() = ucBrowserPackageNames

        val quarkPackages: Array<String>
            get() = quarkPackageNames

        val qqBrowserPackages: Array<String>
            get() = qqBrowserPackageNames
    }

    /**
     * Builds a FileIndex from the current cursor row. The cursor must project DATA, DISPLAY_NAME,
     * OWNER_PACKAGE_NAME, SIZE, MIME_TYPE, _ID, DURATION, WIDTH, HEIGHT and RELATIVE_PATH, as the
     * projections of the listing methods do. It returns null for rows whose size is zero or
     * negative, and it is the only place where that size check is made for cursor rows.
     */
    private fun fileIndexFromCursor(context: Context, cursor: Cursor, config: SuffixConfig, userId: Long): FileIndex? {
        val filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA))
        val displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME))
        val sourcePkgName = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.OWNER_PACKAGE_NAME))
        val size = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE))
        if (size <= 0L) {
            return null
        }
        val mimeTypeDb = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE))

        val fileIndex = FileIndex()
        fileIndex.fileId = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID))
        fileIndex.fileName = displayName
        // The modification time comes from the file system rather than the DATE_MODIFIED column.
        // java.io.File.lastModified returns 0 when the file does not exist.
        fileIndex.modifiedTimeMillis = File(filePath).lastModified()
        fileIndex.fileSize = size
        fileIndex.mediaTime = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DURATION))
        fileIndex.setHasThumb(ThumbUtils.isMediaFile(fileIndex.fileName))
        fileIndex.filePath = filePath
        // The suffix and fileType come from the full path, so config.getFileType decides the
        // category from the extension alone, whatever MIME type MediaStore reports.
        fileIndex.fileSuffix = FileUtils.getFileExtensionFromPath(filePath)
        fileIndex.fileType = config.getFileType(fileIndex.fileSuffix)
        fileIndex.setIsDir(false)
        fileIndex.width = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.WIDTH))
        fileIndex.height = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.HEIGHT))
        fileIndex.mimeType = mimeTypeDb
        // Rows with no owner package keep the default sourceType and sourceName of a new
        // FileIndex. Owned rows get a code from 0 to 10 and either a fixed source tag or, for
        // packages outside SourcePackages, the app label or path category.
        if (!TextUtils.isEmpty(sourcePkgName)) {
            fileIndex.sourceType = sourceTypeForPackage(sourcePkgName!!)
            fileIndex.sourceName = sourceTagForPackage(context, sourcePkgName)
            if (fileIndex.sourceName == "") {
                val relativePath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH))
                // A null RELATIVE_PATH is treated as empty, which gives the default category.
                fileIndex.sourceName = resolveAppName(context, sourcePkgName, relativePath ?: "")
            }

        }

        fileIndex.setUserId(userId)

        return fileIndex
    }

    /**
     * Builds a FileIndex from a DocumentFile under an Android data folder. It returns null when
     * the URI cannot be mapped to a path or when the length is zero or negative. Because the file
     * is not a MediaStore row, the dimensions and MIME type are read from the content itself.
     */
    private fun fileIndexFromDocument(context: Context, pkgName: String, documentFile: DocumentFile, config: SuffixConfig, userId: Long): FileIndex? {
        val documentUri = documentFile.uri

        // AndroidDataAccess.getPathFromUri decides the stored filePath. A null result drops the
        // document, so unmappable files never reach the result list.
        val filePath = AndroidDataAccess.getPathFromUri(documentUri) ?: return null
        val size = documentFile.length()
        if (size <= 0L) {
            return null
        }

        val fileUriJpg = documentFile.uri
        val displayName = documentFile.name

        var width = 0
        var height = 0
        var mediaTime = 0L
        var mimeTypeDb: String? = null
        var modifiedTimeMillis = documentFile.lastModified()
        // Images are measured by decoding only their bounds through the content resolver, and
        // their mimeType is left as an empty string rather than null.
        if (ThumbUtils.isImageFile(displayName)) {
            var inputStream: InputStream? = null
            mimeTypeDb = ""

            try {
                inputStream = ContextUtil.getContext().contentResolver.openInputStream(fileUriJpg)
                val options = BitmapFactory.Options()
                options.inPreferredConfig = Bitmap.Config.ARGB_8888
                // inJustDecodeBounds fills outWidth and outHeight without allocating pixels, so
                // even large images cost only a header read. If BitmapFactory cannot decode the
                // stream it reports -1 for both, and that value is stored.
                options.inJustDecodeBounds = true
                BitmapFactory.decodeStream(inputStream, null, options)
                width = options.outWidth
                height = options.outHeight
            } catch (e: Exception) {
                // An open or decode failure is logged and the file is still indexed, with width
                // and height left at 0.
                AppLogger.warnAgain(TAG, "packFileIndex exception:" + e.stackTraceToString())
            } finally {
                try {
                    // The stream is closed in finally so that a decode failure still releases the
                    // content-resolver handle, and any error from close is dropped.
                    inputStream?.close()
                } catch (ignored: Exception) {
                }

            }
        } else {
            // For non-images the attributes are filled into a map by
            // media.FileUtils.fillMediaInfo. Each value is parsed leniently, so a missing or
            // non-numeric entry becomes 0 or null instead of throwing.
            val attributeKeys = arrayOf("width", "height", "mime_type", "duration")
            val attributes = HashMap<String, String>()
            media.FileUtils.fillMediaInfo(context, documentFile.uri, attributeKeys, attributes)
            width = attributes["width"]?.toIntOrNull() ?: 0
            height = attributes["height"]?.toIntOrNull() ?: 0
            mediaTime = attributes["date_modified"]?.toLongOrNull() ?: 0L
            mimeTypeDb = attributes["mime_type"]
        }

        val fileIndex = FileIndex()
        // not a MediaStore row, so there is no _id
        fileIndex.fileId = -1L
        fileIndex.fileName = displayName
        fileIndex.modifiedTimeMillis = modifiedTimeMillis
        fileIndex.fileSize = size
        fileIndex.mediaTime = mediaTime / 1000
        fileIndex.setHasThumb(ThumbUtils.isMediaFile(fileIndex.fileName))
        fileIndex.filePath = filePath
        // The suffix is taken from the display name rather than filePath, and fileType follows
        // from it just as in fileIndexFromCursor.
        fileIndex.fileSuffix = FileUtils.getFileExtensionFromPath(displayName)
        fileIndex.fileType = config.getFileType(fileIndex.fileSuffix)
        fileIndex.setIsDir(false)
        fileIndex.width = width
        fileIndex.height = height
        fileIndex.mimeType = mimeTypeDb
        if (!TextUtils.isEmpty(pkgName)) {
            fileIndex.sourceType = sourceTypeForPackage(pkgName)
            fileIndex.sourceName = sourceTagForPackage(context, pkgName)
            if (fileIndex.sourceName == "") {
                // There is no relative path for a document, so a package whose label cannot be
                // loaded falls to the default category through pathCategory("").
                val relativePath = ""
                fileIndex.sourceName = resolveAppName(context, pkgName, relativePath)
            }

        }

        fileIndex.setUserId(userId)

        return fileIndex
    }

    /**
     * Returns FileIndex entries for the allowed-suffix files in each configured package's Android
     * data folder, and no MediaStore rows. Packages are skipped when their path is empty, when
     * access has not been granted or when their listing is empty. Any exception discards the
     * partial list and returns null.
     */
    fun getAndroidDataFileIndices(): ArrayList<FileIndex>? {
        LogUtil.d(TAG, "MediaStoreStorage getAndroidDataFileIndices")
        try {

            val context = ContextUtil.getContext()
            val config = SuffixConfigHelper.getConfig(context)

            val fileIndexes = ArrayList<FileIndex>()
            // The cached user id is read once and stamped on every entry built in this call.
            val cUserId = LsfWrapper.getCachedUserId()
            for (pkgName in config.getAndroidDataPathMap().keys) {
                val androidDataPath = config.getAndroidDataPath(pkgName)
                LogUtil.d(TAG, "getAndroidDataPath:$androidDataPath" + "pkgName is:" + pkgName)
                if (TextUtils.isEmpty(androidDataPath)) {
                    continue
                }
                // Permission is checked against the application object from AppGlobals, while the
                // other listing methods pass the caller's context.
                if (!AndroidDataAccess.hasPackagePermission(AppGlobals.getApplication(),pkgName)){
                    continue
                }
                LogUtil.d(TAG, "isGrantForApp:$pkgName")
                val documentFiles = AndroidDataAccess.listPackageFiles(androidDataPath)
                if (documentFiles.isEmpty()) {
                    continue
                }
                val avaiSuffix = getAvailableSuffixes(config)
                LogUtil.d(TAG, "avaiSuffix:$avaiSuffix")

                for (documentFile in documentFiles) {
                    val displayName = documentFile?.name
                    LogUtil.d(TAG, "documentFile name $displayName")
                    if (TextUtils.isEmpty(displayName)) {
                        continue
                    }
                    // A file is kept only when its suffix is non-empty and the dotted form is in
                    // the allowed list. For example, "report.pdf" gives "pdf", which is kept if
                    // ".pdf" is listed, while a name with no extension gives "" and is skipped.
                    val fileSuffix = FileUtils.getFileExtensionFromPath(displayName)
                    val suffix_valid = fileSuffix != ""
                    val suffix_contains = avaiSuffix.contains("." + fileSuffix)
                    if (suffix_valid && suffix_contains) {
                        // documentFile cannot be null here, because a null element yields a null
                        // name, which the isEmpty check above has already skipped.
                        val fileIndex = fileIndexFromDocument(context, pkgName, documentFile!!, config, cUserId.toLong())
                        if (fileIndex != null) {
                            LogUtil.d(TAG, "fileIndexes add documentFile name $displayName")
                            fileIndexes.add(fileIndex)
                        }
                    }
                }
            }

            LogUtil.i(TAG, "getAndroidDataFileIndices size " + fileIndexes.size)
            return fileIndexes
        } catch (e: Exception) {
            AppLogger.error(TAG, "getAndroidDataFileIndices $e")
        }

        return null
    }

    /**
     * SuppressLint("Range") silences the lint warning that getColumnIndex may return -1. DATA is
     * always in this projection, so the index resolves. The method counts MediaStore rows that
     * have a suffix, pass the type test and lie outside the Android data, preview-cache and cache
     * locations. It has no try/catch, so a query failure propagates to the caller.
     */
    @SuppressLint("Range")
    fun countImages(context: Context, type: Int): Int {
        val config = SuffixConfigHelper.getConfig(context)

        val condition = StringBuilder()
        // Hidden paths are excluded in SQL: any path containing "/." fails, so
        // "/sdcard/.thumbs/a.jpg" is not counted.
        condition.append(MediaStore.Files.FileColumns.DATA + " not null ")
        condition.append(" and " + MediaStore.Files.FileColumns.DATA + " not like '%/.%'")
        condition.append(" AND " + MediaStore.Files.FileColumns.SIZE + " >= 0 ")

        // Each black-listed suffix becomes a NOT LIKE '%_<suffix>' term. The underscore needs at
        // least one character before the suffix, so with ".tmp" the name "a.tmp" is excluded, but
        // a file named exactly ".tmp" is not matched by this term.
        for (suffixStr in config.blackSuffixArray) {
            condition.append(" AND " + MediaStore.Files.FileColumns.DISPLAY_NAME + " NOT LIKE '%_" + suffixStr + "'")
        }

        // No media clause is added here, so every non-hidden file row in the table is a candidate
        // and the filtering is done in the loop.
        val cpUri = MediaStore.Files.getContentUri(StorageVolumeUtils.getPrimaryVolumeName())
        val projection = arrayOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA
        )

        var count = 0
        // use closes the cursor when the loop ends or throws. A null cursor leaves count at 0.
        context.contentResolver.query(cpUri, projection, condition.toString(), null, null)?.use { cursor ->
            while (cursor.moveToNext()) {
                val filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA))

                // Skip files without a suffix or outside the requested type
                val fileSuffix = FileUtils.getFileExtensionByFileName(filePath).lowercase(Locale.ROOT)
                // With type 0, a row is rejected when its suffix is a known file type, so only
                // files of unrecognized types are counted. Any other type rejects rows that
                // isNotCategory reports as outside that category, with -1 passed as the sub-type.
                val isWrongType = if (type == 0) {
                    fileSuffix == "" || FileUtils.isKnownFileType(fileSuffix)
                } else {
                    fileSuffix == "" || FileUtils.isNotCategory(type, -1, fileSuffix, false)
                }

                if (isWrongType) {
                    continue
                }

                // Skip files under Android data paths
                if (AndroidDataAccess.isAndroidDataPath(filePath)) {
                    continue
                }

                // Skip files in the preview cache or the cache directory
                if (filePath.contains(FileUtils.getPreviewCacheDir()) || filePath.contains(FileUtils.CACHE_DIR)) {
                    continue
                }

                // If all conditions are met, increment the count
                count++
            }
        }
        Log.d("ImageCount", "Number of images: $count")
        return count
    }

    /**
     * Looks up the rows behind a single uri with the same scan filters as getFileIndices and
     * converts only the first, newest row. It returns null for an empty result, a filtered-out
     * path, a missing suffix, a black-listed suffix, a matching LocalRecord or any exception.
     */
    @SuppressLint("Range")
    fun getFileIndex(context: Context, uri: Uri): FileIndex? {
        LogUtil.d(TAG, "getFileIndex")
        val projection = arrayOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DURATION,
            MediaStore.Files.FileColumns.HEIGHT,
            MediaStore.Files.FileColumns.WIDTH,
            MediaStore.MediaColumns.OWNER_PACKAGE_NAME,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.MediaColumns.RELATIVE_PATH
        )

        var cursor: Cursor? = null
        try {
            val config = SuffixConfigHelper.getConfig(context)
            val condition = StringBuilder()
            condition.append(MediaStore.Files.FileColumns.DATA + " not null ")
            condition.append(" and " + MediaStore.Files.FileColumns.DATA + " not like '%/.%'")
            // scanSelection is ANDed onto the base conditions, so the uri must point at a row that
            // is at least a media, APK, document or archive file that passes those clauses.
            condition.append(" and " + scanSelection(config))

            // From Android R the selection and sort are passed in a query-args Bundle. The older
            // branch passes the same selection and order as plain query parameters.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val queryArgs = Bundle()
                queryArgs.putString(
                    ContentResolver.QUERY_ARG_SQL_SELECTION, condition.toString()
                )
                queryArgs.putString(
                    ContentResolver.QUERY_ARG_SQL_SORT_ORDER,
                    MediaStore.Files.FileColumns.DATE_MODIFIED + " desc"
                )
                queryArgs.putInt(
                    ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING
                )
                cursor = context.contentResolver.query(uri, projection, queryArgs, null)
            } else {
                cursor = context.contentResolver.query(uri, projection, condition.toString(), null,
                    MediaStore.Files.FileColumns.DATE_MODIFIED + " desc")
            }
            val cUserId = LsfWrapper.getCachedUserId()
            // Only moveToFirst is used, so when the uri matches several rows only the one with the
            // latest date_modified is considered.
            if (cursor != null && cursor.moveToFirst()) {
                val filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA))
                val displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME))

                if (TextUtils.isEmpty(displayName)) {
                    return null
                }

                if (filePath.contains(FileUtils.getPreviewCacheDir())) {
                    return null
                }

                if (filePath.contains(FileUtils.CACHE_DIR)) {
                    return null
                }

                if (AndroidDataAccess.isAndroidDataPath(filePath)) {
                    return null
                }

                // Files in the getLeFileDownloadDir folder need two more checks: the file must
                // still exist on disk, and recordDao must find no LocalRecord matching its name,
                // last-modified time and length. A match means the file is already on record, and
                // null is returned.
                if (filePath.contains(FileUtils.getLeFileDownloadDir())) {
                    val file = File(filePath)

                    if (!file.exists()) {
                        return null
                    }
                    // This shadows the context parameter, so the database instance is obtained
                    // from ContextUtil's context.
                    val context = ContextUtil.getContext()
                    val recordDao = FileIndexDBManager.Companion.getInstance(context).recordDao
                    val fileRecord: LocalRecord? = recordDao.findByNameAndTime(
                        file.name, file.lastModified(),
                        file.length()
                    )
                    if (fileRecord != null) {
                        LogUtil.d(TAG, "found in records?$fileRecord")
                        return null
                    }
                }

                if (TextUtils.isEmpty(displayName)) {
                    LogUtil.d(TAG, "getFileIndices $displayName skip")
                    return null
                }

                val fileSuffix = FileUtils.getFileExtensionFromPath(filePath)
                if (fileSuffix == "") {
                    return null
                }

                // Black-listed suffixes are stored with their leading dot, so the bare extension
                // is prefixed before comparing. For "x.tmp", "tmp" matches an entry ".tmp". The
                // comparison is case-sensitive, unlike the lowercased suffixes in countImages.
                if (config.blackSuffixArray.any { it == "." + fileSuffix }) {
                    return null
                }

                // This can still return null when the row's size is zero or negative.
                val fileIndex = fileIndexFromCursor(context, cursor, config, cUserId.toLong())

                return fileIndex
            }

        } catch (e: Exception) {
            // The finally block below closes the cursor on every path, including the early returns
            // inside the if block.
            AppLogger.error(TAG, "getFileIndex $e")
        } finally {
            cursor?.close()

        }

        return null
    }

    /**
     * Lists a page of MediaStore files (scan clause minus black-listed suffixes, newest first),
     * then adds Android data files for the first page, then download-folder files that have no
     * matching record. A limit of 0 or less means no paging. The result order is non-download
     * rows, then Android data documents, then the remaining download rows. Any exception returns
     * null.
     */
    @SuppressLint("Range")
    fun getFileIndices(context: Context, start: Int, limit: Int): ArrayList<FileIndex>? {
        val cpUri = MediaStore.Files.getContentUri(StorageVolumeUtils.getPrimaryVolumeName())
        LogUtil.d(TAG, "MediaStoreStorage getFileIndices")
        val projection = arrayOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DURATION,
            MediaStore.Files.FileColumns.HEIGHT,
            MediaStore.Files.FileColumns.WIDTH,
            MediaStore.MediaColumns.OWNER_PACKAGE_NAME,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.MediaColumns.RELATIVE_PATH
        )

        var cursor: Cursor? = null
        var fileIndexes = ArrayList<FileIndex>()
        // files from the download directory, checked against the records before being added
        var downloadFileIndexes: ArrayList<FileIndex>? = null
        try {
            val config = SuffixConfigHelper.getConfig(context)
            val condition = StringBuilder()
            condition.append(MediaStore.Files.FileColumns.DATA + " not null ")
            condition.append(" and " + MediaStore.Files.FileColumns.DATA + " not like '%/.%'")
            condition.append(" and " + scanSelection(config))
            // Black-listed suffixes are excluded in SQL here, so they do not use up page slots.
            for (suffixStr in config.blackSuffixArray) {
                condition.append(" and " + MediaStore.Files.FileColumns.DISPLAY_NAME + " not like '%_" + suffixStr + "'")
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val queryArgs = Bundle()
                // Paging is applied by MediaStore before the Kotlin filters, so a page can come
                // back shorter than limit even when later rows exist.
                if (limit > 0) {
                    queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, limit)
                    queryArgs.putInt(ContentResolver.QUERY_ARG_OFFSET, start)
                }
                queryArgs.putString(
                    ContentResolver.QUERY_ARG_SQL_SELECTION, condition.toString()
                )
                queryArgs.putString(
                    ContentResolver.QUERY_ARG_SQL_SORT_ORDER,
                    MediaStore.Files.FileColumns.DATE_MODIFIED + " desc"
                )
                queryArgs.putInt(
                    ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING
                )
                cursor = context.contentResolver.query(cpUri, projection, queryArgs, null)
            } else {
                // Before R, the limit and offset are appended to the sort-order string. For
                // example, start 100 and limit 50 give "date_modified desc Limit 50 Offset 100".
                cursor = context.contentResolver.query(cpUri, projection, condition.toString(), null,
                    MediaStore.Files.FileColumns.DATE_MODIFIED + " desc" + if (limit > 0) " Limit $limit Offset $start" else "")
            }
            val cUserId = LsfWrapper.getCachedUserId()
            while (cursor != null && cursor.moveToNext()) {
                val filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA))
                if (filePath.contains(FileUtils.getPreviewCacheDir())) {
                    continue
                }

                if (filePath.contains(FileUtils.CACHE_DIR)) {
                    continue
                }

                if (AndroidDataAccess.isAndroidDataPath(filePath)) {
                    continue
                }

                // Download-folder rows are checked against the record table only after the cursor
                // loop, so one getAllRecords read serves all of them. They skip the display-name
                // and suffix checks that the other rows go through.
                if (filePath.contains(FileUtils.getLeFileDownloadDir())) {
                    if (downloadFileIndexes == null) {
                        downloadFileIndexes = ArrayList()
                    }
                    val fileIndex = fileIndexFromCursor(context, cursor, config, cUserId.toLong())
                    if (fileIndex != null) {
                        downloadFileIndexes.add(fileIndex)
                    }
                    continue
                }

                val displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME))

                if (TextUtils.isEmpty(displayName)) {
                    LogUtil.d(TAG, "getFileIndices $displayName skip")
                    continue
                }

                val fileSuffix = FileUtils.getFileExtensionFromPath(filePath)
                if (fileSuffix == "") {
                    continue
                }

                // Rows whose size is zero or negative are dropped here, because
                // fileIndexFromCursor returns null for them.
                val fileIndex = fileIndexFromCursor(context, cursor, config, cUserId.toLong())
                if (fileIndex != null) fileIndexes.add(fileIndex)

            }

            // Android data files are not paged. With start 0 or limit of 0 or less, all of them
            // are appended to this call's result, and for any later page the loop exits on its
            // first key, so they are never repeated.
            for (pkgName in config.getAndroidDataPathMap().keys) {
                // Per-package data files are listed with the first page only.
                if (limit > 0 && start > 0) {
                    break
                }
                val androidDataPath = config.getAndroidDataPath(pkgName)
                LogUtil.d(TAG, "getAndroidDataPath:$androidDataPath" + "pkgName is:" + pkgName)
                if (TextUtils.isEmpty(androidDataPath)) {
                    continue
                }
                if (!AndroidDataAccess.hasPackagePermission(context,pkgName)){
                    continue
                }
                LogUtil.d(TAG, "isGrantForApp:$pkgName")
                val documentFiles = AndroidDataAccess.listPackageFiles(androidDataPath)
                if (documentFiles.isEmpty()) {
                    continue
                }
                val avaiSuffix = getAvailableSuffixes(config)
                LogUtil.d(TAG, "avaiSuffix:$avaiSuffix")

                for (documentFile in documentFiles) {
                    val displayName = documentFile?.name
                    LogUtil.d(TAG, "documentFile name $displayName")
                    if (TextUtils.isEmpty(displayName)) {
                        continue
                    }
                    val fileSuffix = FileUtils.getFileExtensionFromPath(displayName)
                    val suffix_valid = fileSuffix != ""
                    val suffix_contains = avaiSuffix.contains("." + fileSuffix)
                    if (suffix_valid && suffix_contains) {
                        val fileIndex = fileIndexFromDocument(context, pkgName, documentFile!!, config, cUserId.toLong())
                        if (fileIndex != null) {
                            LogUtil.d(TAG, "fileIndexes add documentFile name $displayName")
                            fileIndexes.add(fileIndex)
                        }
                    }
                }
            }

            // The record table is read once, and each download entry is compared with every
            // record, which costs downloads times records comparisons. If the table is empty or
            // null, every download entry is kept.
            if (downloadFileIndexes != null && downloadFileIndexes.size > 0) {
                val recordDao = FileIndexDBManager.Companion.getInstance(context).getAllRecords()
                val needRemovedFileIndices = ArrayList<FileIndex>()
                if (recordDao != null && !recordDao.isEmpty()) {
                    for (fileIndex in downloadFileIndexes) {
                        val file = File(fileIndex.filePath)
                        for (fileRecord in recordDao) {
                            // A record matches when its createTime equals the file's last-modified
                            // time, its endTime equals the file's length and its uniqueKey equals
                            // the file name. The values are read again from disk, not from the
                            // FileIndex, so a file changed since the query no longer matches.
                            if (file.lastModified() == fileRecord.createTime && file.length() == fileRecord.endTime && file.name == fileRecord.uniqueKey) {
                                needRemovedFileIndices.add(fileIndex)
                                break
                            }
                        }
                    }
                    if (needRemovedFileIndices.size > 0) {
                        LogUtil.d(TAG, "needRemovedFileIndices:$needRemovedFileIndices")
                        // The list is turned into a set before removeAll so that each membership
                        // test is a hash lookup rather than a scan of the list.
                        downloadFileIndexes.removeAll(needRemovedFileIndices.toSet())
                    }
                }
                if (downloadFileIndexes.size > 0) fileIndexes.addAll(downloadFileIndexes)
            }

            LogUtil.i(TAG, "getFiles size " + fileIndexes.size)
            return fileIndexes
        } catch (e: Exception) {
            // Returning null drops everything gathered so far, including the Android data and
            // download entries.
            AppLogger.error(TAG, "getFiles $e")
        } finally {
            cursor?.close()

        }

        return null
    }

    /**
     * Like getFileIndices, but without paging and without the black-list exclusion. MediaStore
     * rows are narrowed to display names ending in one of whiteSuffix, and Android data files are
     * kept only when their dotted suffix is in whiteSuffix.
     */
    @SuppressLint("Range")
    fun getFileIndicesBySuffix(context: Context, whiteSuffix: Array<String>): ArrayList<FileIndex>? {
        val cpUri = MediaStore.Files.getContentUri(StorageVolumeUtils.getPrimaryVolumeName())
        LogUtil.d(TAG, "MediaStoreStorage getFileIndices")
        val projection = arrayOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DURATION,
            MediaStore.Files.FileColumns.HEIGHT,
            MediaStore.Files.FileColumns.WIDTH,
            MediaStore.MediaColumns.OWNER_PACKAGE_NAME,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.MediaColumns.RELATIVE_PATH
        )

        var cursor: Cursor? = null
        try {
            val config = SuffixConfigHelper.getConfig(context)
            val condition = StringBuilder()
            condition.append(MediaStore.Files.FileColumns.DATA + " not null ")
            condition.append(" and " + MediaStore.Files.FileColumns.DATA + " not like '%/.%'")
            condition.append(" and " + scanSelection(config))
            // For ['.pdf', '.doc'] the loop builds "and (_display_name like '%_.pdf' or
            // _display_name like '%_.doc' or " (with the real column name). delete then removes
            // the last " or" and leaves one space, giving "... like '%_.doc' )".
            if (whiteSuffix.isNotEmpty()) {
                condition.append(" and (")
                for (suffixStr in whiteSuffix) {
                    condition.append(MediaStore.Files.FileColumns.DISPLAY_NAME + " like '%_" + suffixStr + "' or ")
                }

                // delete removes the characters from length-4 up to, but not including, length-1.
                // That is exactly " or" of the trailing " or ", so its final space is kept.
                condition.delete(condition.length - 4, condition.length - 1)
                condition.append(")")
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val queryArgs = Bundle()
                queryArgs.putString(
                    ContentResolver.QUERY_ARG_SQL_SELECTION, condition.toString()
                )
                queryArgs.putString(
                    ContentResolver.QUERY_ARG_SQL_SORT_ORDER,
                    MediaStore.Files.FileColumns.DATE_MODIFIED + " desc"
                )
                queryArgs.putInt(
                    ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING
                )
                cursor = context.contentResolver.query(cpUri, projection, queryArgs, null)
            } else {
                cursor = context.contentResolver.query(cpUri, projection, condition.toString(), null,
                    MediaStore.Files.FileColumns.DATE_MODIFIED + " desc")
            }
            // Download-folder rows are held here until the record check after both scans, as in
            // getFileIndices.
            val fileIndexes = ArrayList<FileIndex>()
            // files from the download directory, checked against the records before being added
            var downloadFileIndexes: ArrayList<FileIndex>? = null
            val cUserId = LsfWrapper.getCachedUserId()
            while (cursor != null && cursor.moveToNext()) {
                val filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA))
                if (filePath.contains(FileUtils.getPreviewCacheDir())) {
                    continue
                }

                if (filePath.contains(FileUtils.CACHE_DIR)) {
                    continue
                }

                if (AndroidDataAccess.isAndroidDataPath(filePath)) {
                    continue
                }

                if (filePath.contains(FileUtils.getLeFileDownloadDir())) {
                    if (downloadFileIndexes == null) {
                        downloadFileIndexes = ArrayList()
                    }
                    val fileIndex = fileIndexFromCursor(context, cursor, config, cUserId.toLong())
                    if (fileIndex != null) {
                        downloadFileIndexes.add(fileIndex)
                    }
                    continue
                }

                val displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME))

                if (TextUtils.isEmpty(displayName)) {
                    LogUtil.d(TAG, "getFileIndices $displayName skip")
                    continue
                }

                val fileSuffix = FileUtils.getFileExtensionFromPath(filePath)
                if (fileSuffix == "") {
                    continue
                }

                val fileIndex = fileIndexFromCursor(context, cursor, config, cUserId.toLong())
                if (fileIndex != null) {
                    fileIndexes.add(fileIndex)
                }
            }

            // Unlike getFileIndices, there is no page test here, so the allowed Android data
            // folders are scanned on every call.
            for (pkgName in config.getAndroidDataPathMap().keys) {
                val androidDataPath = config.getAndroidDataPath(pkgName)
                LogUtil.d(TAG, "getAndroidDataPath:$androidDataPath" + "pkgName is:" + pkgName)
                if (TextUtils.isEmpty(androidDataPath)) {
                    continue
                }
                if (!AndroidDataAccess.hasPackagePermission(context,pkgName)){
                    continue
                }
                LogUtil.d(TAG, "isGrantForApp:$pkgName")
                val documentFiles = AndroidDataAccess.listPackageFiles(androidDataPath)
                if (documentFiles.isEmpty()) {
                    continue
                }

                for (documentFile in documentFiles) {
                    val displayName = documentFile?.name
                    LogUtil.d(TAG, "documentFile name $displayName")
                    if (TextUtils.isEmpty(displayName)) {
                        continue
                    }
                    val fileSuffix = FileUtils.getFileExtensionFromPath(displayName)
                    val suffix_valid = fileSuffix != ""
                    // whiteSuffix entries must carry the leading dot. An empty whiteSuffix adds no
                    // SQL restriction, but it also matches no Android data file, so that source
                    // adds nothing.
                    val suffix_contains = whiteSuffix.contains("." + fileSuffix)
                    if (suffix_valid && suffix_contains) {
                        val fileIndex = fileIndexFromDocument(context, pkgName, documentFile!!, config, cUserId.toLong())
                        if (fileIndex != null) {
                            fileIndexes.add(fileIndex)
                        }
                    }
                }
            }

            // The same record match as in getFileIndices removes download-folder files that
            // already have a LocalRecord, and the remaining ones are appended last.
            if (downloadFileIndexes != null && downloadFileIndexes.size > 0) {
                val recordDao = FileIndexDBManager.Companion.getInstance(context).getAllRecords()
                val needRemovedFileIndices = ArrayList<FileIndex>()
                if (recordDao != null && !recordDao.isEmpty()) {
                    for (fileIndex in downloadFileIndexes) {
                        val file = File(fileIndex.filePath)
                        for (fileRecord in recordDao) {
                            if (file.lastModified() == fileRecord.createTime && file.length() == fileRecord.endTime && file.name == fileRecord.uniqueKey) {
                                needRemovedFileIndices.add(fileIndex)
                                break
                            }
                        }
                    }
                    if (needRemovedFileIndices.size > 0) {
                        LogUtil.d(TAG, "needRemovedFileIndices 2 :$needRemovedFileIndices")
                        downloadFileIndexes.removeAll(needRemovedFileIndices.toSet())
                    }
                }
                if (downloadFileIndexes.size > 0) fileIndexes.addAll(downloadFileIndexes)
            }

            LogUtil.i(TAG, "getFiles size " + fileIndexes.size)
            return fileIndexes
        } catch (e: Exception) {
            AppLogger.error(TAG, "getFiles $e")
        } finally {
            cursor?.close()

        }

        return null
    }


    /**
     * Lists up to limit newest MediaStore rows using the media clause and the black list,
     * optionally narrowed to one source's owner packages and to a file type or sub-type. Android
     * data folders are not scanned. Download-folder rows pass the same type filters and are then
     * checked against the record table.
     */
    @SuppressLint("Range")
    fun getFileIndicesByType(context: Context, type: Int, subType: Int, sourceType: Int, limit: Int = 500): ArrayList<FileIndex>? {
        val cpUri = MediaStore.Files.getContentUri(StorageVolumeUtils.getPrimaryVolumeName())
        LogUtil.d(TAG, "MediaStoreStorage getFileIndices type:$type subType:$subType sourceType:$sourceType limit:$limit")
        val projection = arrayOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DURATION,
            MediaStore.Files.FileColumns.HEIGHT,
            MediaStore.Files.FileColumns.WIDTH,
            MediaStore.MediaColumns.OWNER_PACKAGE_NAME,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.MediaColumns.RELATIVE_PATH
        )

        var cursor: Cursor? = null
        try {
            val config = SuffixConfigHelper.getConfig(context)

            val condition = StringBuilder()
            condition.append(MediaStore.Files.FileColumns.DATA + " not null ")
            condition.append(" and " + MediaStore.Files.FileColumns.DATA + " not like '%/.%'")
            // mediaSelection is used rather than scanSelection, so images under 10 KiB are
            // included in type listings.
            condition.append(" and " + mediaSelection(config))
            for (suffixStr in config.blackSuffixArray) {
                condition.append(" and " + MediaStore.Files.FileColumns.DISPLAY_NAME + " not like '%_" + suffixStr + "'")
            }

            // For a known sourceType this appends an IN list over owner_package_name. A source
            // with two packages, p and q, gives "and ( owner_package_name in ('p','q'))", and the
            // comma is written only between items. Rows with no owner package never match an IN
            // list, so they are excluded whenever a source is chosen.
            val packages = packagesForSource(sourceType)
            if (packages != null && packages.isNotEmpty()) {
                condition.append(" and ( ")
                condition.append(MediaStore.MediaColumns.OWNER_PACKAGE_NAME)
                condition.append(" in (")
                for (i in packages.indices) {
                    condition.append("'")
                    condition.append(packages[i])
                    condition.append("'")
                    if (i != packages.size - 1) {
                        condition.append(",")
                    }
                }
                condition.append(")")
                condition.append(")")
            }

            // The full selection, including the black list and any owner filter, is logged for
            // debugging.
            AppLogger.debug(TAG, "condition:$condition")

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val queryArgs = Bundle()
                // Only a limit is set and there is no offset, so callers always receive the newest
                // rows. Because the cap is applied before the Kotlin type filters, a narrow type
                // can return far fewer than limit.
                if (limit > 0) {
                    queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, limit)
                }

                queryArgs.putString(
                    ContentResolver.QUERY_ARG_SQL_SELECTION, condition.toString()
                )
                queryArgs.putString(
                    ContentResolver.QUERY_ARG_SQL_SORT_ORDER,
                    MediaStore.Files.FileColumns.DATE_MODIFIED + " desc"
                )
                queryArgs.putInt(
                    ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING
                )
                cursor = context.contentResolver.query(cpUri, projection, queryArgs, null)
            } else {
                // Before R the cap goes into the sort string, for example "date_modified desc
                // Limit 500".
                cursor = context.contentResolver.query(cpUri, projection, condition.toString(), null,
                    MediaStore.Files.FileColumns.DATE_MODIFIED + " desc" + if (limit > 0) " Limit $limit" else "")
            }
            val fileIndexes = ArrayList<FileIndex>()
            // Always allocated, unlike the nullable lists in the other listing methods, so the
            // record check below only tests its size.
            val downloadFileIndexes: ArrayList<FileIndex> = ArrayList<FileIndex>();
            while (cursor != null && cursor.moveToNext()) {
                val filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA))
                if (filePath.contains(FileUtils.getPreviewCacheDir())) {
                    continue
                }

                if (filePath.contains(FileUtils.CACHE_DIR)) {
                    continue
                }

                if (AndroidDataAccess.isAndroidDataPath(filePath)) {
                    continue
                }

                // The suffix is lowercased with Locale.ROOT, so "PHOTO.JPG" is tested as "jpg"
                // whatever the device language.
                val fileSuffix = FileUtils.getFileExtensionByFileName(filePath).lowercase(Locale.ROOT)
                if (fileSuffix == "") {
                    continue
                }

                // Skip files outside the requested type; a negative type accepts all
                if (type >= 0) {
                    // type 0 keeps only suffixes that are not known file types. A positive type
                    // keeps only suffixes that isNotCategory does not reject for that type and
                    // subType.
                    val isWrongType = if (type == 0) {
                        FileUtils.isKnownFileType(fileSuffix)
                    } else {
                        FileUtils.isNotCategory(type, subType, fileSuffix, false)
                    }
                    if (isWrongType) {
                        continue
                    }
                }

                if (filePath.contains(FileUtils.getLeFileDownloadDir())) {
                    // Entries built in this method carry user id 0 instead of LsfWrapper's cached
                    // id.
                    val fileIndex = fileIndexFromCursor(context, cursor, config, 0L)
                    if (fileIndex != null) {
                        downloadFileIndexes.add(fileIndex);
                    }
                    continue
                }

                val displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME))

                if (TextUtils.isEmpty(displayName)) {
                    LogUtil.d(TAG, "getFileIndices $displayName skip")
                    continue
                }

                val fileIndex = fileIndexFromCursor(context, cursor, config, 0L)
                if (fileIndex != null) {
                    fileIndexes.add(fileIndex)
                }
            }

            // Download-folder entries that match a stored record by last-modified time, length and
            // name are dropped, and the others are appended after the other MediaStore rows.
            if (downloadFileIndexes.size > 0) {
                val recordDao = FileIndexDBManager.Companion.getInstance(context).getAllRecords()
                val needRemovedFileIndices = ArrayList<FileIndex>()
                if (recordDao != null && !recordDao.isEmpty()) {
                    for (fileIndex in downloadFileIndexes) {
                        val file = File(fileIndex.filePath)
                        for (fileRecord in recordDao) {
                            if (file.lastModified() == fileRecord.createTime && file.length() == fileRecord.endTime && file.name == fileRecord.uniqueKey) {
                                needRemovedFileIndices.add(fileIndex)
                                break
                            }
                        }
                    }
                    if (needRemovedFileIndices.size > 0) {
                        LogUtil.d(TAG, "needRemovedFileIndices:$needRemovedFileIndices")
                        downloadFileIndexes.removeAll(needRemovedFileIndices.toSet())
                    }
                }
                if (downloadFileIndexes.size > 0) fileIndexes.addAll(downloadFileIndexes)
            }

            // The returned size can exceed limit, because the download rows held aside are
            // appended after the capped query.
            LogUtil.i(TAG, "getFiles size " + fileIndexes.size)
            return fileIndexes
        } catch (e: Exception) {
            AppLogger.error(TAG, "getFiles $e")
        } finally {
            cursor?.close()

        }

        return null
    }

    /**
     * Returns only the file paths, newest first, of images of at least 10 KiB and of videos,
     * excluding black-listed suffixes, hidden paths, cache locations and Android data paths. Up to
     * limit rows are read, and 0 or less means no cap. Any exception returns null.
     */
    @SuppressLint("Range")
    fun getImageVideoPathsForSc(context: Context, limit: Int = 20000): ArrayList<String>? {
        val cpUri = MediaStore.Files.getContentUri(StorageVolumeUtils.getPrimaryVolumeName())
        LogUtil.d(TAG, "MediaStoreStorage getImageNVideoFileIndicesForSC")
        val projection = arrayOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.SIZE
        )

        var cursor: Cursor? = null
        return try {
            val config = SuffixConfigHelper.getConfig(context)
            val condition = StringBuilder()
            condition.append(MediaStore.Files.FileColumns.DATA + " not null ")
            condition.append(" and " + MediaStore.Files.FileColumns.DATA + " not like '%/.%'")
            // imageVideoSelection takes no config, but the black list from the config is still
            // applied below.
            condition.append(" and " + imageVideoSelection())
            for (suffixStr in config.blackSuffixArray) {
                condition.append(" and " + MediaStore.Files.FileColumns.DISPLAY_NAME + " not like '%_" + suffixStr + "'")
            }
            AppLogger.debug(TAG, "condition:$condition")

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val queryArgs = Bundle()
                // As in getFileIndicesByType, the cap applies before the Kotlin filters, so fewer
                // than limit paths may come back.
                if (limit > 0) {
                    queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, limit)
                }

                queryArgs.putString(
                    ContentResolver.QUERY_ARG_SQL_SELECTION, condition.toString()
                )
                queryArgs.putString(
                    ContentResolver.QUERY_ARG_SQL_SORT_ORDER,
                    MediaStore.Files.FileColumns.DATE_MODIFIED + " desc"
                )
                queryArgs.putInt(
                    ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING
                )
                cursor = context.contentResolver.query(cpUri, projection, queryArgs, null)
            } else {
                cursor = context.contentResolver.query(cpUri, projection, condition.toString(), null,
                    MediaStore.Files.FileColumns.DATE_MODIFIED + " desc" + if (limit > 0) " Limit $limit" else "")
            }
            val filePaths = ArrayList<String>()
            // The projection here is only _ID, DATA and SIZE, so rows are never passed to
            // fileIndexFromCursor, which needs the larger projection.
            while (cursor != null && cursor.moveToNext()) {
                val filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA))
                // Unlike the other listing methods, an empty or null DATA value is skipped here.
                if (filePath.isNullOrEmpty()) {
                    continue
                }
                if (filePath.contains(FileUtils.getPreviewCacheDir())) {
                    continue
                }

                if (filePath.contains(FileUtils.CACHE_DIR)) {
                    continue
                }

                if (AndroidDataAccess.isAndroidDataPath(filePath)) {
                    continue
                }

                val fileSuffix = FileUtils.getFileExtensionByFileName(filePath).lowercase(Locale.ROOT)
                if (fileSuffix == "") {
                    continue
                }

                // Zero or negative sizes are rejected here, which fileIndexFromCursor does for the
                // other methods.
                val fileSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE))
                if (fileSize <= 0L) {
                    continue
                }

                filePaths.add(filePath)
            }

            LogUtil.i(TAG, "getImageNVideoFileIndicesForSC size " + filePaths.size)
            filePaths
        } catch (e: Exception) {
            // The catch's null becomes the method's result through the try expression, and finally
            // still closes the cursor.
            AppLogger.error(TAG, "getImageNVideoFileIndicesForSC $e")
            null
        } finally {
            cursor?.close()
        }
    }
}
