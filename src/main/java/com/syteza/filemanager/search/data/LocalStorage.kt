/*
 * LocalStorage gathers candidate files for a vector search index and for location-based photo
 * search. It reads them from the MediaStore and from app folders under Android/data.
 * loadFilesForVectorization walks the external Files table newest-first and drops missing, hidden,
 * preview-cache, safe-box, invalid-path and recycle-bin entries. It adds each remaining file to a
 * text list when its name holds CJK characters, and to an image list when it is an image at least
 * thumbnailSize on both sides; it then appends Android/data files through
 * getVectorFileInAndroidData. getVectorFile applies the same rules to the first row of one URI.
 * loadLocFile (through packPic), getLocFile and getLocFileInAndroidData build LocFile records only
 * for images whose EXIF carries both GPS longitude and latitude.
 */
package com.syteza.filemanager.search.data

import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.safeBox.business.SafeBoxOperate
import com.syteza.filemanager.mirror.configure.SuffixConfig
import com.syteza.filemanager.mirror.configure.SuffixConfigHelper
import com.syteza.filemanager.mirror.utils.AndroidDataAccess
import com.syteza.filemanager.mirror.utils.FileUtils
import com.syteza.filemanager.mirror.utils.ThumbUtils
import com.syteza.filemanager.search.config.VectorConfigure
import com.syteza.filemanager.search.database.entities.LocFile
import com.syteza.filemanager.search.database.entities.VectorFileMappingStruct
import com.syteza.filemanager.search.locbase.utils.DMSConvertor
import com.syteza.filemanager.search.vecbase.FaissBizAdapter
import com.syteza.filemanager.utils.AppLogger
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.util.regex.Pattern

/**
 * Stateless apart from the packageToAppName cache, so callers may use any entry point without
 * setup, but every query goes through ContextUtil.getContext(), which must be ready first.
 */
object LocalStorage {
    const val TAG = "search LocalStorage"
    /**
     * Lazily filled by getAppNameByPackage so each package label is loaded from PackageManager at
     * most once per process; entries are never removed.
     */
    private val packageToAppName: MutableMap<String, String> = HashMap()

    /**
     * Fills the two caller-owned lists in place and returns nothing. A file can land in both
     * lists: its text entry passes 0 and its image entry passes 1 as the tenth constructor
     * argument. Errors are logged and whatever was already added stays in the lists.
     */
    fun loadFilesForVectorization(
        textVectorMappingList: ArrayList<VectorFileMappingStruct>,
        imageVectorMappingList: ArrayList<VectorFileMappingStruct>
    ) {
        val mContext = ContextUtil.getContext()
        val vectorConfigure = FaissBizAdapter.getVectorConfigure()
        AppLogger.d(TAG, "loadAllMediaFile")
        // The Files table on the external volume covers every media type, not only images, so
        // documents with CJK names can reach the text list.
        val mUri = MediaStore.Files.getContentUri("external")
        val sortOrder = MediaStore.MediaColumns.DATE_MODIFIED + " desc"
        val projection = arrayOf(
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.HEIGHT,
            MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.MIME_TYPE
        )
        var cursor: Cursor? = null
        try {
            // The LIKE pattern drops any row whose path contains "/." anywhere, which excludes
            // hidden files and everything inside hidden folders, e.g. /sdcard/.thumbs/a.jpg or
            // /sdcard/Pictures/.cache/b.png.
            val sqlSelection = StringBuilder().apply {
                append("${MediaStore.MediaColumns.DATA} not null ")
                append(" and ${MediaStore.MediaColumns.DATA} not like '%/.%'")
            }
            cursor = mContext.contentResolver.query(
                mUri,
                projection,
                sqlSelection.toString(),
                null,
                sortOrder
            )
            // An empty or null cursor skips the loop, but the Android/data scan below still runs
            // because it sits outside this if.
            if (cursor != null && cursor.moveToFirst()) {
                // Only the id and path indexes are cached before the loop; the other columns are
                // looked up again on every row.
                val idIdx = cursor.getColumnIndex(MediaStore.MediaColumns._ID)
                val filePathIdx = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
                // In Kotlin a continue inside do-while jumps to the while condition, so every
                // skipped row still advances the cursor through moveToNext.
                do {
                    val filePath = cursor.getString(filePathIdx)
                    val file = File(filePath)
                    // MediaStore can keep rows for files that were deleted from disk, so the path
                    // is checked before any entry is built.
                    if (!file.exists()) {
                        AppLogger.d(TAG, "loadAllMediaFile :: file not exists: $filePath")
                        continue
                    }
                    // This is a substring match, so any path that contains the preview cache
                    // directory is skipped, not only paths that start with it.
                    if (filePath.contains(FileUtils.getPreviewCacheDir())) {
                        continue
                    }
                    if (filePath.startsWith(SafeBoxOperate.getRootDir())) {
                        continue
                    }
                    if (!FileUtils.isPathValidateForSmartSearch(filePath)) {
                        continue
                    }
                    val fileId = cursor.getLong(idIdx)
                    var fileName = cursor.getString(
                        cursor.getColumnIndex(
                            MediaStore.MediaColumns.DISPLAY_NAME
                        )
                    )
                    val fileSize = cursor.getLong(
                        cursor.getColumnIndex(
                            MediaStore.MediaColumns.SIZE
                        )
                    )
                    // Falls back to the last path segment when DISPLAY_NAME is empty, e.g.
                    // "/sdcard/DCIM/a.jpg" gives "a.jpg". With no slash, lastIndexOf returns -1,
                    // so the whole path is used.
                    if (TextUtils.isEmpty(fileName)) fileName = filePath.substring(
                        filePath.lastIndexOf(
                            "/"
                        ) + 1
                    )
                    // The recycle check runs on the resolved name, so it only happens after the
                    // fallback has filled that name in.
                    if (FileUtils.isRecycleFile(fileName)) {
                        continue
                    }
                    // The stored time comes from File.lastModified, in milliseconds, not from the
                    // DATE_MODIFIED column, which MediaStore keeps in seconds.
                    val updateTime = file.lastModified()
                    // Only names with CJK ideographs or full-width punctuation go to the text
                    // list; an ASCII-only name such as "report.pdf" is never text-indexed here.
                    if (isContainChinese(fileName)) {
                        val fileStruct = VectorFileMappingStruct(
                            0L, fileId, filePath, fileName, fileSize, updateTime, false, 0, "", 0, 0
                        )
                        textVectorMappingList.add(fileStruct)
                    }
                    // Dimensions come from the MediaStore columns instead of decoding each file,
                    // which keeps the scan cheap for large galleries.
                    val fw = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns.WIDTH))
                    val fh = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns.HEIGHT))
                    // Both sides must reach thumbnailSize; if it were 256, a 300x256 image passes
                    // and a 300x255 image fails.
                    if (isQualifiedImg(
                            fileName,
                            vectorConfigure.imageVectorConfigure.thumbnailSize,
                            fw,
                            fh
                        )
                    ) {
                        val fileStruct = VectorFileMappingStruct(
                            0L, fileId, filePath, fileName, fileSize, updateTime, false, 0, "", 1, 0
                        )
                        imageVectorMappingList.add(fileStruct)
                    }
                } while (cursor.moveToNext())
            }
            // This call sits inside the try, so an exception thrown while walking the cursor also
            // skips the Android/data scan.
            getVectorFileInAndroidData(
                vectorConfigure,
                textVectorMappingList,
                imageVectorMappingList
            )
        } catch (e: Exception) {
            // Failures are only logged; the caller gets back whatever the lists held when the
            // error happened.
            AppLogger.d(TAG, e.stackTraceToString())
        } finally {
            cursor?.close()
        }
    }

    /**
     * Returns the avaiSuffix list of the given config, or that of a default-constructed
     * SuffixConfig when the config is null.
     */
    private fun getAvailSuffix(suffixConfig: SuffixConfig?): List<String> {
        return if (suffixConfig == null) SuffixConfig().avaiSuffix else suffixConfig.avaiSuffix
    }

    /**
     * With inJustDecodeBounds, BitmapFactory reads only the header and allocates no pixels, yet
     * still fills outWidth and outHeight. BitmapFactory sets them to -1 when it cannot decode the
     * file.
     */
    private fun getImageWidthAndHeight(filePath: String): IntArray { //int[]{width, height}
        val options = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }
        BitmapFactory.decodeFile(filePath, options)
        options.inSampleSize = 1
        options.inJustDecodeBounds = false
        // The result is ordered as width, then height, which the path-based isQualifiedImg reads
        // as indexes 0 and 1.
        return intArrayOf(options.outWidth, options.outHeight)
    }

    /**
     * Returns a two-slot array: slot 0 holds the text entry and slot 1 the image entry. Either
     * slot can be null. The method returns null when the query finds no row, when the file is
     * filtered out, or when an exception occurs. Only the first row of the URI is read.
     */
    fun getVectorFile(uri: Uri): Array<VectorFileMappingStruct?>? {
        val mContext = ContextUtil.getContext()

        val vectorConfigure = FaissBizAdapter.getVectorConfigure()

        val sortOrder = MediaStore.MediaColumns.DATE_MODIFIED + " desc"
        val projection = arrayOf(
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.HEIGHT,
            MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.MIME_TYPE
        )
        var cursor: Cursor? = null
        try {
            val sqlSelection = StringBuilder().apply {
                append("${MediaStore.MediaColumns.DATA} not null ")
                append(" and ${MediaStore.MediaColumns.DATA} not like '%/.%'")
            }

            cursor =
                mContext.contentResolver.query(uri, projection, sqlSelection.toString(), null, sortOrder)
            // Unlike the bulk loader there is no loop here; any further rows the URI matches are
            // ignored.
            if (cursor != null && cursor.moveToFirst()) {
                val idIdx = cursor.getColumnIndex(MediaStore.MediaColumns._ID)
                val filePathIdx = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
                val filePath = cursor.getString(filePathIdx)

                val file = File(filePath)
                if (!file.exists()) {
                    AppLogger.d(TAG, "getVectorFile :: file not exists: $filePath")
                    return null
                }
                if (filePath.contains(FileUtils.getPreviewCacheDir())) {
                    return null
                }
                if (filePath.startsWith(SafeBoxOperate.getRootDir())) {
                    return null
                }
                if (!FileUtils.isPathValidateForSmartSearch(filePath)) {
                    return null
                }

                // The array is only allocated once every path filter has passed, so the early
                // returns above produce null rather than an empty array.
                val fileStruct = arrayOfNulls<VectorFileMappingStruct>(2)

                val fileId = cursor.getLong(idIdx)
                var fileName = cursor.getString(
                    cursor.getColumnIndex(
                        MediaStore.MediaColumns.DISPLAY_NAME
                    )
                )
                val fileSize = cursor.getLong(
                    cursor.getColumnIndex(
                        MediaStore.MediaColumns.SIZE
                    )
                )
                if (TextUtils.isEmpty(fileName)) fileName = filePath.substring(
                    filePath.lastIndexOf(
                        "/"
                    ) + 1
                )
                if (FileUtils.isRecycleFile(fileName)) {
                    return null
                }
                val updateTime = file.lastModified()
                // This follows the same CJK rule as the bulk loader; a name without such
                // characters leaves slot 0 null.
                if (isContainChinese(fileName)) {
                    AppLogger.d(TAG, "getVectorFile find filename:$fileName")
                    val fileStruct0 = VectorFileMappingStruct(
                        0L, fileId, filePath, fileName, fileSize, updateTime, false, 0, "", 0, 0
                    )
                    fileStruct[0] = fileStruct0
                }
                val fw = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns.WIDTH))
                val fh = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns.HEIGHT))
                if (isQualifiedImg(
                        fileName,
                        vectorConfigure.imageVectorConfigure.thumbnailSize,
                        fw,
                        fh
                    )
                ) {
                    AppLogger.d(TAG, "getVectorFile find image:$fileName")
                    val fileStruct1 = VectorFileMappingStruct(
                        0L, fileId, filePath, fileName, fileSize, updateTime, false, 0, "", 1, 0
                    )
                    fileStruct[1] = fileStruct1
                }

                // Both slots can be null here, for example for a non-image file with an ASCII
                // name, so callers must check each slot rather than only the array.
                return fileStruct
            }
        } catch (e: Exception) {
            AppLogger.e(TAG, e.stackTraceToString())
        } finally {
            cursor?.close()
        }
        // Reached when the cursor is null or empty, or after an exception has been logged.
        return null
    }

    /**
     * 通过DocumentFile获取Android/data/下的文件（常规图片存储位置获取不到的文件）
     */
    fun getVectorFileInAndroidData(
        vectorConfigure: VectorConfigure,
        textVectorMapping: ArrayList<VectorFileMappingStruct>,
        imageVectorMapping: ArrayList<VectorFileMappingStruct>
    ) {
        // Entries from this scan use file ID -1L and pass true as the seventh constructor
        // argument, while MediaStore entries pass their real ID and false. Size and time come from
        // the DocumentFile rather than from a cursor.
        AppLogger.d(TAG, "getVectorFileInAndroidData")
        try {
            val mContext = ContextUtil.getContext()
            val suffixConfig = SuffixConfigHelper.getConfig(mContext)
            // Each key of androidDataPathMap names a package; getAndroidDataPath turns it into the
            // folder to scan, and packages with no path are skipped.
            val packageNames = suffixConfig.androidDataPathMap.keys
            for (packageName in packageNames) {
                val androidPath = suffixConfig.getAndroidDataPath(packageName)
                if (TextUtils.isEmpty(androidPath)) {
                    continue
                }
                val documentFileList = AndroidDataAccess
                    .queryAndroidDataFileByPaths(androidPath)
                if (documentFileList.isNotEmpty()) {
                    for (documentFile in documentFileList) {
                        val fileName = documentFile.name
                        AppLogger.d(TAG, "getVectorFileInAndroidData documentFile name $fileName")
                        // DocumentFile.name can be null, so both null and empty names are dropped
                        // before any other use.
                        if (TextUtils.isEmpty(fileName)) {
                            continue
                        }
                        // Entries store a plain path, so a document whose URI cannot be turned
                        // into a path is skipped even if it exists.
                        val filePath = AndroidDataAccess.convertUriToPath(documentFile.uri)
                        if (TextUtils.isEmpty(filePath)) {
                            continue
                        }
                        if (FileUtils.isRecycleFile(fileName)) {
                            continue
                        }
                        // These files have no MediaStore row, so their dimensions have to be read
                        // from the content stream itself.
                        if (ThumbUtils.isImage(fileName)) {
                            //判断图片尺寸是否达到要求
                            val uri = documentFile.uri
                            var width = 0
                            var height = 0
                            var ins: InputStream? = null
                            try {
                                // 获取图片的宽和高
                                val resolver: ContentResolver =
                                    ContextUtil.getContext().getContentResolver()
                                // openInputStream goes through the DocumentFile URI rather than
                                // the path, since the path alone may not be readable by this app.
                                ins = resolver.openInputStream(uri)
                                val opt = BitmapFactory.Options()
                                // 设置解码方式为ARGB_8888
                                opt.inPreferredConfig = Bitmap.Config.ARGB_8888
                                // 只读取宽高信息
                                opt.inJustDecodeBounds = true
                                // 解码uri对应的图片
                                BitmapFactory.decodeStream(ins, null, opt)
                                // If an exception is thrown before these assignments, width and
                                // height stay 0; if decoding fails they come back as -1. Either
                                // way a positive thumbnailSize rejects the image.
                                width = opt.outWidth
                                height = opt.outHeight
                            } catch (e: Exception) {
                                AppLogger.w(
                                    TAG,
                                    "getVectorFileInAndroidData exception:" + e.stackTraceToString()
                                )
                            } finally {
                                // A failing close is ignored so that one file cannot stop the rest
                                // of the scan.
                                try {
                                    ins?.close()
                                } catch (ignored: Exception) {
                                }
                            }
                            // fileName is non-null here because null and empty names were skipped
                            // at the top of the loop.
                            if (isQualifiedImg(
                                    fileName!!,
                                    vectorConfigure.imageVectorConfigure.thumbnailSize,
                                    width,
                                    height
                                )
                            ) {
                                AppLogger.d(TAG, "getVectorFileInAndroidData find image:$fileName")
                                val fileStruct = VectorFileMappingStruct(
                                    0L, -1L, filePath!!, fileName, documentFile.length(),
                                    documentFile.lastModified(), true, 0, "", 1, 0
                                )
                                imageVectorMapping.add(fileStruct)
                                // In this branch the text entry is nested inside the size check,
                                // so an image with a CJK name that is too small goes to neither
                                // list, unlike in the MediaStore loader.
                                if (isContainChinese(fileName)) {
                                    AppLogger.d(TAG, "getVectorFileInAndroidData find filename:$fileName")
                                    val fileStruct0 = VectorFileMappingStruct(
                                        0L, -1L, filePath, fileName, documentFile.length(),
                                        documentFile.lastModified(), true, 0, "", 0, 0
                                    )
                                    textVectorMapping.add(fileStruct0)
                                }
                            }
                        } else {
                            if (isContainChinese(fileName)) {
                                AppLogger.d(TAG, "getVectorFileInAndroidData find 2 filename:$fileName")
                                if (!TextUtils.isEmpty(filePath)) {
                                    val fileStruct0 = VectorFileMappingStruct(
                                        0L, -1L, filePath!!, fileName!!, documentFile.length(),
                                        documentFile.lastModified(), true, 0, "", 0, 0
                                    )
                                    textVectorMapping.add(fileStruct0)
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // A failure outside the per-image stream block aborts the remaining packages; entries
            // already added stay in the lists.
            AppLogger.e(TAG, "getVectorFileInAndroidData $e")
        }
    }

    /**
     * Returns a new list of geotagged images from the Images table, newest first. The list is
     * empty when nothing qualifies or when the query fails.
     */
    fun loadLocFile(): ArrayList<LocFile> {
        AppLogger.i(TAG, "loadLocFile :: start")
        val mUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val mContext = ContextUtil.getContext()
        val sqlWhere = StringBuilder().apply {
            append("${MediaStore.MediaColumns.DATA} not null ")
            append(" and ${MediaStore.MediaColumns.DATA} not like '%/.%'")
        }
        val locFileList = ArrayList<LocFile>()
        // The start time is kept as a double so the elapsed time divides into fractional seconds,
        // e.g. 2500 ms is logged as 2.5s.
        val startTime = System.currentTimeMillis().toDouble()
        val projection = arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.DURATION
        )
        val sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " desc"
        AppLogger.d(TAG, "loadLocFile :: where = $sqlWhere sortOrder = $sortOrder")
        var cursor: Cursor? = null
        try {
            // On API 30 and later the selection and sort are passed as a query-args Bundle; older
            // versions use the five-argument query overload with the same WHERE and ORDER BY
            // strings.
            if (SDK_INT >= Build.VERSION_CODES.R) {
                val queryArgs = Bundle()
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, sqlWhere.toString())
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder)
                queryArgs.putInt(
                    ContentResolver.QUERY_ARG_SORT_DIRECTION,
                    ContentResolver.QUERY_SORT_DIRECTION_DESCENDING
                )
                cursor = mContext.contentResolver.query(mUri, projection, queryArgs, null)
            } else {
                cursor =
                    mContext.contentResolver.query(mUri, projection, sqlWhere.toString(), null, sortOrder)
            }
            AppLogger.d(TAG, "loadLocFile retCount ${if (cursor != null) cursor.getCount() else 0}")
            // packPic consumes the cursor but does not close it; the finally block below closes it
            // once packPic returns or throws.
            packPic(locFileList, cursor, mUri)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        AppLogger.e(
            TAG,
            "loadLocFile :::  takes time = " + (System.currentTimeMillis() - startTime) / 1000 + "s"
        )
        return locFileList
    }

    /**
     * Walks every row, applies the same path filters as the vector loaders plus a directory check,
     * and keeps only images whose EXIF has non-empty GPS longitude and latitude. Of all the
     * projected columns, only id, path and display name are read.
     */
    private fun packPic(locFileList: ArrayList<LocFile>, cursor: Cursor?, uri: Uri) {
        AppLogger.i(TAG, "packPic ::")
        // A null or empty cursor adds nothing and leaves the list unchanged.
        if (cursor != null && cursor.moveToFirst()) {
            val idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID)
            val pathIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
            val displayNameIndex = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)
            do {
                val filePath = cursor.getString(pathIndex)
                // An empty path would make File refer to an empty path, so such rows are skipped
                // before the existence check.
                if (TextUtils.isEmpty(filePath)) {
                    continue
                }
                val f = File(filePath)
                if (!f.exists()) {
                    continue
                }
                if (filePath.contains(FileUtils.getPreviewCacheDir())) {
                    continue
                }

                var displayName = cursor.getString(displayNameIndex)
                if (TextUtils.isEmpty(displayName)) {
                    displayName = filePath.substring(filePath.lastIndexOf("/") + 1)
                }
                if (FileUtils.isRecycleFile(displayName)) {
                    continue
                }
                if (filePath.startsWith(SafeBoxOperate.getRootDir())) {
                    continue
                }
                if (!FileUtils.isPathValidateForSmartSearch(filePath)) {
                    continue
                }
                if (f.isDirectory) {
                    continue
                }
                // getExif returns null only when ExifInterface throws IOException, and the elvis
                // continue skips such a row. Any other exception propagates up to loadLocFile and
                // ends the whole scan.
                val exif = getExif(filePath) ?: continue
                val lon = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE)
                if (TextUtils.isEmpty(lon)) {
                    continue
                }
                val lat = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE)
                if (TextUtils.isEmpty(lat)) {
                    continue
                }
                // Altitude and both reference tags can be null; altitude is stored unchanged as
                // the raw EXIF string.
                val alt = exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE)
                val lat_ref = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF)
                val lon_ref = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF)

                val fileId = cursor.getLong(idIndex)

                val item = LocFile().apply {
                    this.fileId = fileId
                    this.filePath = filePath
                    this.fileName = displayName
                    // The raw EXIF coordinate strings and their reference tags go to
                    // DMSConvertor.convertLonLatToDouble, and the resulting doubles are stored as
                    // geo_lgt and geo_lat.
                    val longi: Double = DMSConvertor.convertLonLatToDouble(lon, lon_ref)
                    val lati: Double = DMSConvertor.convertLonLatToDouble(lat, lat_ref)
                    this.geo_lat = lati
                    this.geo_lgt = longi
                    this.geo_alt = alt
                }
                locFileList.add(item)
            } while (cursor.moveToNext())
            AppLogger.d(TAG, "packPic::[------------------------------done--------------------------------------]")
        }
    }

    /**
     * 通过DocumentFile获取Android/data/下的文件（常规图片存储位置获取不到的文件）
     */
    fun getLocFileInAndroidData(): ArrayList<LocFile> {
        // Returns a new list of geotagged images found under the configured Android/data folders.
        // Each record has fileId -1L and documentFile set to true, and its fileName is left at the
        // LocFile default, unlike the MediaStore records.
        AppLogger.d(TAG, "getLocFileInAndroidData")
        val locFileList = ArrayList<LocFile>()
        try {
            val mContext = ContextUtil.getContext()
            val suffixConfig = SuffixConfigHelper.getConfig(mContext)
            val packageNames = suffixConfig.androidDataPathMap.keys
            for (packageName in packageNames) {
                val androidPath = suffixConfig.getAndroidDataPath(packageName)
                if (TextUtils.isEmpty(androidPath)) {
                    continue
                }
                // The same package and path lookup as getVectorFileInAndroidData, so both scans
                // see the same set of folders.
                val documentFileList = AndroidDataAccess.queryAndroidDataFileByPaths(androidPath)
                if (documentFileList.isNotEmpty()) {
                    for (documentFile in documentFileList) {
                        val fileName = documentFile.name
                        AppLogger.d(TAG, "getLocFileInAndroidData documentFile name $fileName")
                        if (TextUtils.isEmpty(fileName)) {
                            continue
                        }
                        // Only image names are examined; other files are skipped without opening
                        // them.
                        if (ThumbUtils.isImage(fileName)) {
                            val filePath = AndroidDataAccess.convertUriToPath(documentFile.uri)
                            if (TextUtils.isEmpty(filePath)) {
                                continue
                            }
                            //判断图片经纬度
                            try {
                                // The file is opened read-only through the content resolver. A
                                // missing or inaccessible document throws FileNotFoundException,
                                // which the catch below logs before the loop moves on to the next
                                // file.
                                val parcelFileDescriptor =
                                    ContextUtil.getContext()
                                        .getContentResolver()
                                        .openFileDescriptor(documentFile.uri, "r")
                                if (parcelFileDescriptor != null) {
                                    try {
                                    // A dup of the descriptor is handed to ExifInterface. Both the
                                    // original and the dup are closed once this file is done.
                                    val dupFd = parcelFileDescriptor.dup()
                                    try {
                                    val fileDescriptor = dupFd.fileDescriptor
                                    if (fileDescriptor != null) {
                                        val exif =
                                            ExifInterface(fileDescriptor)
                                        val lon =
                                            exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE)
                                        // A continue inside these try blocks still runs both
                                        // finally clauses, so the dup and the original descriptor
                                        // are closed before the next file starts.
                                        if (TextUtils.isEmpty(lon)) {
                                            continue
                                        }
                                        val lat: String? =
                                            exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE)
                                        // Both coordinates are required; a file with longitude but
                                        // no latitude is dropped the same way as one with neither.
                                        if (TextUtils.isEmpty(lat)) {
                                            continue
                                        }
                                        val alt: String? =
                                            exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE)
                                        val lat_ref: String? =
                                            exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF)
                                        val lon_ref: String? =
                                            exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF)
                                        val item = LocFile().apply {
                                            this.fileId = -1L
                                            // filePath was checked for null and empty above, so
                                            // the non-null assertion holds for this record.
                                            this.filePath = filePath!!
                                            val longi: Double =
                                                DMSConvertor.convertLonLatToDouble(lon, lon_ref)
                                            val lati: Double =
                                                DMSConvertor.convertLonLatToDouble(lat, lat_ref)
                                            this.geo_lat = lati
                                            this.geo_lgt = longi
                                            this.geo_alt = alt
                                            this.documentFile = true
                                        }
                                        locFileList.add(item)
                                        AppLogger.d(TAG, "getLocFileInAndroidData find locFile:$item")
                                    }
                                    } finally {
                                        dupFd.close()
                                    }
                                    } finally {
                                        parcelFileDescriptor.close()
                                    }
                                }
                            } catch (fe: FileNotFoundException) {
                                AppLogger.e(TAG, "getLocFileInAndroidData FileNotFoundException:$fe")
                            } catch (e: IOException) {
                                AppLogger.e(TAG, "getLocFileInAndroidData IOException:$e")
                            } catch (e: Exception) {
                                AppLogger.e(TAG, "getLocFileInAndroidData Exception:$e")
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Reached only for failures outside the per-file block, such as loading the config or
            // querying a folder; the packages after it are not scanned.
            AppLogger.e(TAG, "getLocFileInAndroidData $e")
        }
        return locFileList
    }

    /**
     * Builds a LocFile for the first row of the given URI, or returns null when there is no row, a
     * filter rejects the file, GPS data is missing, or an exception is thrown. It uses the same
     * version-dependent query as loadLocFile.
     */
    fun getLocFile(uri: Uri): LocFile? {
        val mContext = ContextUtil.getContext()
        val d = System.currentTimeMillis()
            .toDouble()
        val sqlWhere = StringBuilder().apply {
            append("${MediaStore.MediaColumns.DATA} not null ")
            append(" and ${MediaStore.MediaColumns.DATA} not like '%/.%'")
        }
        val projection = arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.DURATION
        )
        val sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " desc"
        AppLogger.d(TAG, "getLocFile :: where = $sqlWhere sortOrder = $sortOrder")
        var cursor: Cursor? = null
        try {
            if (SDK_INT >= Build.VERSION_CODES.R) {
                val queryArgs = Bundle()
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, sqlWhere.toString())
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder)
                queryArgs.putInt(
                    ContentResolver.QUERY_ARG_SORT_DIRECTION,
                    ContentResolver.QUERY_SORT_DIRECTION_DESCENDING
                )
                cursor = mContext.contentResolver.query(uri, projection, queryArgs, null)
            } else {
                cursor =
                    mContext.contentResolver.query(uri, projection, sqlWhere.toString(), null, sortOrder)
            }
            AppLogger.d(TAG, "getLocFile retCount ${if (cursor != null) cursor.getCount() else 0}")
            if (cursor != null && cursor.moveToFirst()) {
                val idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID)
                val pathIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
                val displayNameIndex = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)
                AppLogger.d(TAG, "getLocFile ::uri $uri")
                val filePath = cursor.getString(pathIndex)
                val f = File(filePath)
                if (!f.exists()) {
                    return null
                }
                // A directory check comes before the path filters here, whereas packPic checks for
                // directories last; the same rows are rejected either way.
                if (f.isDirectory) {
                    return null
                }
                if (filePath.contains(FileUtils.getPreviewCacheDir())) {
                    return null
                }
                if (filePath.startsWith(SafeBoxOperate.getRootDir())) {
                    return null
                }
                if (!FileUtils.isPathValidateForSmartSearch(filePath)) {
                    return null
                }
                var displayName = cursor.getString(displayNameIndex)
                if (TextUtils.isEmpty(displayName)) {
                    displayName = filePath.substring(filePath.lastIndexOf("/") + 1)
                }
                if (FileUtils.isRecycleFile(displayName)) {
                    return null
                }
                // A null result means ExifInterface threw IOException for this path.
                val exif = getExif(filePath)
                if (exif == null) {
                    return null
                }
                val lon = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE)
                // Longitude and latitude must both be present; altitude and the reference tags may
                // be null and are passed on unchanged.
                if (TextUtils.isEmpty(lon)) {
                    return null
                }
                val lat = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE)
                if (TextUtils.isEmpty(lat)) {
                    return null
                }
                val alt = exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE)
                val lat_ref = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF)
                val lon_ref = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF)
                val fileId = cursor.getLong(idIndex)
                val item = LocFile().apply {
                    this.fileId = fileId
                    this.filePath = filePath
                    this.fileName = displayName
                    val longi: Double = DMSConvertor.convertLonLatToDouble(lon, lon_ref)
                    val lati: Double = DMSConvertor.convertLonLatToDouble(lat, lat_ref)
                    this.geo_lat = lati
                    this.geo_lgt = longi
                    this.geo_alt = alt
                }
                AppLogger.d(TAG, "getLocFile find locFile:$item")
                return item
            }
        } catch (e: Exception) {
            // Exceptions are printed and the method falls through to return null.
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        return null
    }

    /**
     * Only IOException is absorbed and turned into null; any other exception from the constructor
     * reaches the caller.
     */
    private fun getExif(filepath: String): ExifInterface? {
        var exif: ExifInterface? = null
        try {
            exif = ExifInterface(filepath)
        } catch (e: IOException) {
        }
        return exif
    }

    /**
     * Returns the trimmed text after the last dot, e.g. "photo.JPG " gives "JPG" and "a.tar.gz"
     * gives "gz". The i > 0 test makes a leading-dot name such as ".nomedia" return "". The search
     * covers the whole string, so "dir.v2/file" gives "v2/file".
     */
    fun getFileExtension(file: String): String {
        var ext = ""
        val i = file.lastIndexOf(".")
        if (i > 0) {
            ext = file.substring(i + 1)
        }
        return ext.trim()
    }

    /**
     * Resolves a label in this order: an empty package falls back to the first segment of
     * relativePath, then a cache hit, then a fixed name for the system UI package, then a
     * PackageManager lookup. Only the PackageManager result is cached.
     */
    private fun getAppNameByPackage(mContext: Context, packageName: String?, relativePath: String): String {
        if (TextUtils.isEmpty(packageName)) {
            return extraRoot(relativePath)
        }
        val appName = packageToAppName[packageName]
        if (!TextUtils.isEmpty(appName)) {
            return appName!!
        }
        // This fixed label is returned without being stored in the cache.
        if ("com.android.systemui" == packageName) {
            return "ScreenShots"
        }
        return try {
            val pageManager = mContext.packageManager
            // getApplicationInfo throws when the package is not installed; the catch below then
            // falls back to the path segment, and nothing is cached, so the lookup is retried on
            // the next call.
            val applicationInfo = pageManager.getApplicationInfo(packageName!!, 0)
            val name = applicationInfo.loadLabel(pageManager)
            packageToAppName[packageName] = name.toString()
            name.toString()
        } catch (e: Exception) {
            AppLogger.w(TAG, "getAppNameByPackage $e")
            extraRoot(relativePath)
        }
    }

    /**
     * Returns the first segment of a relative path, or "ROOT" for an empty path or a lone
     * separator. For example, "Pictures/Screenshots/" gives "Pictures", "Download" gives
     * "Download", and "/DCIM" gives "" because the separator sits at index 0.
     */
    private fun extraRoot(path: String): String {
        return if ((TextUtils.isEmpty(path) || File.separator == path)) {
            "ROOT"
        } else {
            val index = path.indexOf(File.separator)
            if (index >= 0) {
                path.substring(0, index)
            } else {
                path
            }
        }
    }

    /**
     * Returns true as soon as find() meets one matching character anywhere in the string: a CJK
     * ideograph in U+4E00–U+9FA5 or one of the listed full-width punctuation marks. "报告.pdf"
     * matches, "a，b" matches through the full-width comma, and "report.pdf" does not. Null and
     * empty strings return false.
     */
    fun isContainChinese(str: String?): Boolean {
        if (TextUtils.isEmpty(str)) {
            return false
        }
        // The pattern is compiled again on every call, which the bulk loaders pay once per scanned
        // file.
        val p =
            Pattern.compile("[\u4E00-\u9FA5|\\！|\\，|\\。|\\（|\\）|\\《|\\》|\\“|\\”|\\？|\\：|\\；|\\【|\\】]")
        val m = p.matcher(str)
        return m.find()
    }

    /**
     * Decodes only the image header from disk to get its size, so this overload costs a file read
     * per call; non-images return false without touching the file.
     */
    private fun isQualifiedImg(fileName: String, filePath: String, sw: Int): Boolean {
        if (ThumbUtils.isImage(fileName)) {
            val whData = getImageWidthAndHeight(filePath)
            // Both sides must be at least sw; a -1 result from a failed decode fails any
            // non-negative threshold.
            return (whData[0] >= sw) && (whData[1] >= sw)
        }
        return false
    }

    /**
     * Uses dimensions the caller already has. With the default 0 for width and height, any
     * positive sw rejects the image, so callers are expected to pass real sizes.
     */
    private fun isQualifiedImg(fileName: String, sw: Int, width: Int = 0, height: Int = 0): Boolean {
        if (ThumbUtils.isImage(fileName)) {
            return (width >= sw) && (height >= sw)
        }
        return false
    }

    /**
     * The in operator tests membership in each package array, and the first matching branch wins.
     * For example, a package listed in PACKAGE_QQ maps to TYPE_QQ (2), and any unlisted package
     * maps to TYPE_UNKOWN (0).
     */
    private fun getSouceTypeByPackage(pkgName: String): Int {
        return when (pkgName) {
            in CommonAppPackage.PACKAGE_WEIXIN -> CommonAppPackage.TYPE_WEIXIN
            in CommonAppPackage.PACKAGE_QQ -> CommonAppPackage.TYPE_QQ
            in CommonAppPackage.PACKAGE_DING_DING -> CommonAppPackage.TYPE_DINGDING
            in CommonAppPackage.PACKAGE_TEAMS -> CommonAppPackage.TYPE_TEAMS
            in CommonAppPackage.PACKAGE_BAIDU_DISK -> CommonAppPackage.TYPE_BAIDU_DISK
            in CommonAppPackage.PACKAGE_LENOVO_BROWSER -> CommonAppPackage.TYPE_LENOVO_BROWSER
            in CommonAppPackage.PACKAGE_BAIDU -> CommonAppPackage.TYPE_BAIDU
            in CommonAppPackage.PACKAGE_UC_BROWSER -> CommonAppPackage.TYPE_UC_BROWSER
            in CommonAppPackage.PACKAGE_QUARK -> CommonAppPackage.TYPE_QUARK
            in CommonAppPackage.PACKAGE_QQ_BROWSER -> CommonAppPackage.TYPE_QQ_BROWSER
            else -> CommonAppPackage.TYPE_UNKOWN
        }
    }

    /**
     * Pairs each source category with an array of package names and a distinct int code from 1 to
     * 10, with 0 for unknown. Several arrays list more than one package so that variants of the
     * same app share one code.
     */
    object CommonAppPackage {
        val PACKAGE_WEIXIN: Array<String> = arrayOf("com.tencent.mm")
        const val TYPE_WEIXIN: Int = 1

        val PACKAGE_QQ: Array<String> = arrayOf("com.tencent.mobileqq", "com.tencent.tim")
        const val TYPE_QQ: Int = 2

        val PACKAGE_DING_DING: Array<String> = arrayOf("com.alibaba.android.rimet")
        const val TYPE_DINGDING: Int = 3

        val PACKAGE_TEAMS: Array<String> = arrayOf("com.microsoft.teams")
        const val TYPE_TEAMS: Int = 4

        val PACKAGE_BAIDU_DISK: Array<String> = arrayOf("com.baidu.netdisk")
        const val TYPE_BAIDU_DISK: Int = 5

        val PACKAGE_LENOVO_BROWSER: Array<String> = arrayOf("com.lenovo.browser", "com.syteza.browser", "com.lenovo.browser.hd")
        const val TYPE_LENOVO_BROWSER: Int = 6

        val PACKAGE_BAIDU: Array<String> = arrayOf("com.baidu.searchbox", "com.baidu.searchbox.vision")
        const val TYPE_BAIDU: Int = 7

        val PACKAGE_UC_BROWSER: Array<String> = arrayOf("com.UCMobile")
        const val TYPE_UC_BROWSER: Int = 8

        val PACKAGE_QUARK: Array<String> = arrayOf("com.quark.browser")
        const val TYPE_QUARK: Int = 9

        val PACKAGE_QQ_BROWSER: Array<String> = arrayOf("com.tencent.mtt")
        const val TYPE_QQ_BROWSER: Int = 10

        const val TYPE_UNKOWN: Int = 0
    }
}
