package app.media.geo

import android.annotation.SuppressLint
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.text.TextUtils
import com.syteza.filemanager.search.database.entities.LocFile
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.safeBox.business.SafeBoxOperate
import com.syteza.filemanager.mirror.configure.SuffixConfigHelper
import com.syteza.filemanager.mirror.utils.AndroidDataAccess
import com.syteza.filemanager.mirror.utils.FileUtils
import com.syteza.filemanager.mirror.utils.ThumbUtils
import com.syteza.filemanager.search.config.VectorConfigure
import com.syteza.filemanager.search.database.entities.VectorFileMappingStruct
import com.syteza.filemanager.search.vecbase.FaissBizAdapter
import com.syteza.filemanager.utils.AppLogger
import geo.GeoCoordinateParser
import errors.ErrorMessageUtil
import java.io.FileNotFoundException
import java.io.IOException
import java.io.File
import java.io.InputStream
import java.util.regex.Pattern

/**
 * Scans MediaStore and Android/data for pictures with GPS data and for files to vectorize.
 */
object LocalMediaScanner {

    /**
     * Holds a String-to-String map on the object; nothing in the methods below reads or writes it.
     */
    private val attributeCache = HashMap<String, String>()

    /**
     * Returns null when the ExifInterface constructor throws IOException for the path, so callers
     * treat unreadable files like files without GPS tags; any other exception reaches the caller's
     * own catch.
     */
    private fun readExif(filepath: String): ExifInterface? {
        var exif: ExifInterface? = null
        try {
            exif = ExifInterface(filepath)
        } catch (e: IOException) {
            // ignore
        }
        return exif
    }

    /**
     * True only when ThumbUtils treats the name as an image and both sides reach thumbnailSize;
     * with thumbnailSize 224, a 300x200 picture fails because its height is under 224, while a
     * .txt file fails whatever its sizes.
     */
    private fun isImageLargeEnough(fileName: String, thumbnailSize: Int, width: Int, height: Int): Boolean {
        return ThumbUtils.isImageFile(fileName) && width >= thumbnailSize && height >= thumbnailSize
    }

    /**
     * Reads the first picture of the given uri and returns it if it carries GPS data.
     */
    fun findGeoFile(uri: Uri): LocFile? {
        // Only the first row of the query is examined, newest DATE_MODIFIED first, so for a
        // collection uri this inspects the most recently modified entry and for a single-item uri
        // the item itself.
        val context = ContextUtil.getContext()
        val currentTime = System.currentTimeMillis()
        // The selection drops rows without a DATA path and any path containing "/.", which covers
        // both hidden directories and hidden files, e.g. /sdcard/.thumbs/a.jpg or
        // /sdcard/DCIM/.a.jpg.
        val where = StringBuilder()
        where.append(MediaStore.MediaColumns.DATA)
            .append(" not null ")
            .append(" and ")
            .append(MediaStore.MediaColumns.DATA)
            .append(" not like '%/.%'")
        val cols = arrayOf(
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.BUCKET_ID,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
            "duration"
        )

        val sortOrder = MediaStore.MediaColumns.DATE_MODIFIED + " desc"
        AppLogger.debug("search LocalStorage", "getLocFile :: where = $where sortOrder = $sortOrder")
        var cursor: Cursor? = null
        try {
            // From Android 11 (API 30) the Bundle overload of query carries the same selection and
            // sort order; older versions use the string overload. Neither form passes selection
            // arguments.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val queryArgs = Bundle().apply {
                    putString(android.content.ContentResolver.QUERY_ARG_SQL_SELECTION, where.toString())
                    putString(android.content.ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder)
                    putInt(android.content.ContentResolver.QUERY_ARG_SORT_DIRECTION, android.content.ContentResolver.QUERY_SORT_DIRECTION_DESCENDING)
                }
                cursor = context.contentResolver.query(uri, cols, queryArgs, null)
            } else {
                cursor = context.contentResolver.query(
                    uri,
                    cols,
                    where.toString(),
                    null,
                    sortOrder
                )
            }
            AppLogger.debug("search LocalStorage", "getLocFile retCount " + (cursor?.count ?: 0))
            // An empty or failed query ends with null before any column index is read.
            if (cursor == null || !cursor.moveToFirst()) {
                return null
            }
            var idColumnIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID)
            var dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
            var displayIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)

            AppLogger.debug("search LocalStorage", "getLocFile ::uri $uri")
            // Every check below returns null instead of moving on, because only this first row is
            // ever considered.
            var filePath = cursor.getString(dataIndex)
            var fileInfo = File(filePath)
            // The file must still exist on disk; MediaStore rows can outlive deleted files.
            if (!fileInfo.exists()) {
                return null
            }
            if (fileInfo.isDirectory) {
                return null
            }
            if (filePath.startsWith(FileUtils.getPreviewCacheDir())) {
                return null
            }
            // Matches only paths whose end equals SafeBoxOperate.rootDir; files under that
            // directory have longer paths and are not caught by this test.
            if (filePath.endsWith(SafeBoxOperate.rootDir)) {
                return null
            }
            if (!FileUtils.isValidVectorPath(filePath)) {
                return null
            }
            var fname = cursor.getString(displayIndex)
            // Falls back to the last path segment, e.g. /sdcard/DCIM/a.jpg gives a.jpg; a path
            // without a slash gives lastIndexOf -1, so substring(0) keeps the whole path.
            if (TextUtils.isEmpty(fname)) {
                fname = filePath.substring(filePath.lastIndexOf("/") + 1)
            }
            // The recycle check runs on the name rather than the path, after the fallback so it
            // never sees an empty name.
            if (FileUtils.isRecycleFile(fname)) {
                return null
            }

            val exif = readExif(filePath)
            if (exif == null) {
                return null
            }
            // imageLat receives the longitude tag and imageLong the latitude tag; they are parsed
            // crosswise below, so geo_lat comes from the latitude value and geo_lgt from the
            // longitude value.
            val imageLat = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE)
            if (TextUtils.isEmpty(imageLat)) {
                return null
            }
            val imageLong = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE)
            if (TextUtils.isEmpty(imageLong)) {
                return null
            }
            // Altitude is stored as the raw EXIF string and both reference tags may be null;
            // GeoCoordinateParser.parse receives each coordinate string together with its
            // reference tag.
            val imageAlt = exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE)
            val latRef  = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF)
            val longRef = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF)

            // The MediaStore _ID becomes fileId, which ties the result back to its row; the
            // Android/data scan has no such id.
            val id = cursor.getLong(idColumnIndex)
            val locFile = LocFile().apply {
                this.fileId = id
                this.filePath = filePath
                this.fileName = fname
                this.geo_lat = GeoCoordinateParser.parse(imageLong, latRef)
                this.geo_lgt = GeoCoordinateParser.parse(imageLat, longRef)
                this.geo_alt = imageAlt
            }

            AppLogger.debug("search LocalStorage", "getLocFile find locFile:$locFile")
            return locFile
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // The finally block closes the cursor on every path, including each early return
            // above.
            cursor?.close()
        }
        return null
    }

    /**
     * Collects the pictures with GPS data from the configured Android/data directories.
     */
    fun scanAndroidDataGeoFiles(): ArrayList<LocFile> {
        AppLogger.debug("search LocalStorage", "getLocFileInAndroidData")
        // The list is returned even after a failure, holding whatever was collected before it.
        val locFileList = ArrayList<LocFile>()
        try {
            // The config maps package names to Android/data paths; packages whose path is empty
            // are skipped.
            val config = SuffixConfigHelper.getConfig(ContextUtil.getContext())

            for (packageName in config.androidDataPathMap.keys) {
                val androidDataPath = config.getAndroidDataPath(packageName)

                if (TextUtils.isEmpty(androidDataPath)) {
                    continue
                }

                // Entries are read through their uri and the content resolver, not through
                // java.io.File, so size and EXIF data all come from the resolver.
                val packageFiles = AndroidDataAccess.listPackageFiles(androidDataPath)
                if (packageFiles.isEmpty()) {
                    continue
                }

                for (documentFile in packageFiles) {
                    val fname = documentFile.name
                    AppLogger.debug("search LocalStorage", "getLocFileInAndroidData documentFile name $fname")
                    if (TextUtils.isEmpty(fname)) {
                        continue
                    }

                    // The extension check runs before any I/O, so non-image entries are never
                    // opened.
                    if (!ThumbUtils.isImageFile(fname)) {
                        continue
                    }

                    // The resolved path is only stored in the result; reading still goes through
                    // documentFile.uri.
                    val filePath = AndroidDataAccess.getPathFromUri(documentFile.uri)
                    if (TextUtils.isEmpty(filePath)) {
                        continue
                    }
                    
                    // ExifInterface reads through the duplicate descriptor; the finally block
                    // closes the duplicate first and then the descriptor it was made from.
                    var fdManaged: ParcelFileDescriptor? = null
                    var fdDup: ParcelFileDescriptor? = null
                    try {
                        fdManaged = ContextUtil.getContext().contentResolver.openFileDescriptor(documentFile.uri, "r")
                        fdDup = fdManaged?.dup()
                        // A null descriptor skips the entry; Kotlin still runs the finally block
                        // on continue, so anything already opened gets closed.
                        val fd = fdDup?.fileDescriptor ?: continue
                        
                        val exif = ExifInterface(fd)
                        // The names are crosswise as in findGeoFile: imageLong holds the latitude
                        // string and feeds geo_lat, imageLat the longitude string and feeds
                        // geo_lgt.
                        val imageLat = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE)
                        if (TextUtils.isEmpty(imageLat)) {
                            continue
                        }
                        val imageLong = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE)
                        if (TextUtils.isEmpty(imageLong)) {
                            continue
                        }
                        val imageAlt = exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE)
                        val latRef  = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF)
                        val longRef = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF)

                        val locFile = LocFile().apply {
                            // These entries have no MediaStore row, so fileId is -1 and
                            // isDocumentFile is set instead.
                            this.fileId = -1L
                            // The !! holds here because TextUtils.isEmpty returned false above,
                            // which it never does for null.
                            this.filePath = filePath!!
                            this.geo_lat = GeoCoordinateParser.parse(imageLong, latRef)
                            this.geo_lgt = GeoCoordinateParser.parse(imageLat, longRef)
                            this.geo_alt = imageAlt
                            this.isDocumentFile = true
                        }

                        locFileList.add(locFile)
                        AppLogger.debug("search LocalStorage", "getLocFileInAndroidData find locFile:$locFile")
                    } catch (e: FileNotFoundException) {
                        // Failures are caught and logged per entry, so one unreadable file does
                        // not stop the scan of the rest.
                        AppLogger.error("search LocalStorage", "getLocFileInAndroidData FileNotFoundException:$e")
                    } catch (e: IOException) {
                        AppLogger.error("search LocalStorage", "getLocFileInAndroidData IOException:$e")
                    } catch (e: Exception) {
                        AppLogger.error("search LocalStorage", "getLocFileInAndroidData Exception:$e")
                    } finally {
                        fdDup?.close()
                        fdManaged?.close()
                    }
                }
            }
        } catch (e: Exception) {
            // An exception from the config or from listing ends the whole scan; entries already
            // added stay in the list.
            AppLogger.error("search LocalStorage", "getLocFileInAndroidData " + e)
        }
        return locFileList
    }

    /**
     * Builds the vector mappings for the first file of the given uri.
     * Index 0 holds the text mapping, index 1 the image mapping.
     */
    @SuppressLint("Range")
    fun queryVectorFiles(uri: Uri): Array<VectorFileMappingStruct?>? {
        // Returns null when there is no row, when the file is filtered out or when an exception
        // occurs; otherwise a two-slot array in which either slot may still be null, e.g. a
        // 100x100 picture named cat.jpg gives [null, null].
        val context = ContextUtil.getContext()
        
        // The configure object is used only for imageVectorConfigure.thumbnailSize in the size
        // check below.
        val vectorConfigure = FaissBizAdapter.getVectorConfigure()
        
        val cols = arrayOf(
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
            // This query always uses the string overload, with no API-level branch.
            cursor = context.contentResolver.query(
                uri, 
                cols, 
                MediaStore.MediaColumns.DATA + " not null " + " and " + MediaStore.MediaColumns.DATA + " not like '%/.%'", 
                null, 
                MediaStore.MediaColumns.DATE_MODIFIED + " desc"
            )
            
            // An empty result returns null before any column lookup.
            if (cursor == null || !cursor.moveToFirst()) {
                return null
            }

            val idIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID)
            val dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
            val heightIndex = cursor.getColumnIndex(MediaStore.MediaColumns.HEIGHT)
            val widthIndex = cursor.getColumnIndex(MediaStore.MediaColumns.WIDTH)
            val nameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)
            val sizeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE)

            // The filters match those in findGeoFile and return null on the first failure.
            val filePath = cursor.getString(dataIndex)
            val fileInfo = File(filePath)
            if (!fileInfo.exists()) {
                AppLogger.debug("search LocalStorage", "getVectorFile :: file not exists: $filePath")
                return null
            }
            if (filePath.startsWith(FileUtils.getPreviewCacheDir())) return null
            if (filePath.endsWith(SafeBoxOperate.rootDir)) return null
            if (!FileUtils.isValidVectorPath(filePath)) return null

            // index 0: text vector, index 1: image vector
            val result = arrayOfNulls<VectorFileMappingStruct>(2)
            val id = cursor.getLong(idIndex)

            var dispName = cursor.getString(nameIndex)
            val size = cursor.getLong(sizeIndex)
            // With an empty DISPLAY_NAME the last path segment is used as the name, as in
            // findGeoFile.
            if (TextUtils.isEmpty(dispName)) dispName = filePath.substring(filePath.lastIndexOf("/") + 1)

            if (FileUtils.isRecycleFile(dispName)) return null
            // The timestamp comes from File.lastModified in milliseconds, not from the
            // DATE_MODIFIED column.
            val temMillis = fileInfo.lastModified()

            val width = cursor.getInt(widthIndex)
            val height = cursor.getInt(heightIndex)

            // A name with Chinese characters or punctuation gets a text mapping; in every mapping
            // built here the tenth argument is 0 for text and 1 for image.
            if (containsChinese(dispName)) {
                AppLogger.debug("search LocalStorage", "getVectorFile find filename:$dispName")
                result[0] = VectorFileMappingStruct(0, id, filePath, dispName, size, temMillis, false, 0, "", 0, 0)
            }

            // An image whose MediaStore width and height both reach thumbnailSize fills slot 1,
            // independently of slot 0.
            if (isImageLargeEnough(dispName, vectorConfigure.imageVectorConfigure.thumbnailSize, width, height)) {
                AppLogger.debug("search LocalStorage", "getVectorFile find image:$dispName")
                result[1] = VectorFileMappingStruct(0, id, filePath, dispName, size, temMillis, false, 0, "", 1, 0)
            }

            return result
        } catch (e: Exception) {
            // Errors are logged and the method falls through to null.
            AppLogger.error("search LocalStorage", ErrorMessageUtil.getErrorMessage(e))
        } finally {
            cursor?.close()
        }

        return null
    }

    /**
     * Collects the vector mappings of the files in the configured Android/data directories.
     */
    fun collectAndroidDataVectors(vectorConfigure: VectorConfigure, textVectorMapping: ArrayList<VectorFileMappingStruct>, imageVectorMapping: ArrayList<VectorFileMappingStruct>) {
        // Appends to the caller's two lists and returns nothing; after an exception, entries
        // already appended stay in the lists.
        AppLogger.debug("search LocalStorage", "getVectorFileInAndroidData")
        try {
            val config = SuffixConfigHelper.getConfig(ContextUtil.getContext())
            for (name in config.androidDataPathMap.keys) {
                val androidDataPath = config.getAndroidDataPath(name)

                if (TextUtils.isEmpty(androidDataPath)) {
                    continue
                }
                // Package paths are processed in the key order of androidDataPathMap; packages
                // with an empty path or no files are skipped.
                val packageFiles = AndroidDataAccess.listPackageFiles(androidDataPath)
                if (packageFiles.isEmpty()) {
                    continue
                }

                for (documentFile in packageFiles) {
                    val fileName = documentFile.name
                    AppLogger.debug(
                        "search LocalStorage",
                        "getVectorFileInAndroidData documentFile name $fileName"
                    )
                    if (TextUtils.isEmpty(fileName)) {
                        continue
                    }
                    // An entry whose uri cannot be resolved to a path is skipped, since every
                    // mapping needs filePath.
                    val filePath = AndroidDataAccess.getPathFromUri(documentFile.uri)
                    if (TextUtils.isEmpty(filePath)) {
                        continue
                    }

                    // skip files in the recycle bin
                    if (FileUtils.isRecycleFile(fileName)) {
                        continue
                    }

                    // Image names get their sizes checked; all other names can only yield a text
                    // mapping, in the else branch.
                    if (ThumbUtils.isImageFile(fileName)) {
                        val uri = documentFile.uri
                        var width = 0
                        var height = 0

                        var inputStream: InputStream? = null

                        // only the image bounds are decoded
                        try {
                            val contentResolver = ContextUtil.getContext().contentResolver
                            inputStream = contentResolver.openInputStream(uri)

                            // With inJustDecodeBounds, decodeStream allocates no pixels and only
                            // fills outWidth and outHeight.
                            val opts = BitmapFactory.Options().apply {
                                inPreferredConfig = Bitmap.Config.ARGB_8888
                                inJustDecodeBounds = true
                            }
                            // When the data can't be decoded, BitmapFactory sets outWidth and
                            // outHeight to -1; when opening fails, width and height stay 0. Either
                            // way the size check below fails.
                            BitmapFactory.decodeStream(inputStream, null, opts)
                            width = opts.outWidth
                            height = opts.outHeight
                        } catch (ex: Exception) {
                            AppLogger.warnAgain(
                                "search LocalStorage",
                                "getVectorFileInAndroidData exception:" + ErrorMessageUtil.getErrorMessage(ex)
                            )
                        } finally {
                            // Close failures are swallowed so they cannot reach the outer catch
                            // and end the whole scan.
                            try {
                                inputStream?.close()
                            } catch (ex1: Exception) {
                                // ignore
                            }
                        }
                        // An image that passes gets an image mapping, and a text mapping too when
                        // its name has Chinese characters; an image that fails the size check adds
                        // no mapping here.
                        if (isImageLargeEnough(
                                fileName!!, vectorConfigure.imageVectorConfigure.thumbnailSize, width, height
                            )
                        ) {
                            AppLogger.debug("search LocalStorage", "getVectorFileInAndroidData find image:$fileName")
                            val dispName = fileName
                            // Size and timestamp come from the document entry. Id -1 and a seventh
                            // argument of true are set here, where MediaStore mappings carry the
                            // row id and false.
                            val size = documentFile.length()
                            val temMillis = documentFile.lastModified()

                            imageVectorMapping.add(
                                VectorFileMappingStruct(
                                    0, -1, filePath!!, dispName, size, temMillis, true, 0, "", 1, 0
                                )
                            )

                            if (containsChinese(fileName)) {
                                AppLogger.debug("search LocalStorage", "getVectorFileInAndroidData find filename:$fileName")

                                val dispName1 = fileName
                                val size1 = documentFile.length()
                                val temMillis1 = documentFile.lastModified()
                                textVectorMapping.add(
                                    VectorFileMappingStruct(
                                        0, -1, filePath, dispName1, size1, temMillis1, true, 0, "", 0, 0
                                    )
                                )
                            }
                        }
                    } else if (containsChinese(fileName)) {
                        // Non-image names with Chinese characters get only a text mapping, e.g.
                        // 报告.pdf.
                        AppLogger.debug("search LocalStorage", "getVectorFileInAndroidData find 2 filename:$fileName")
                        if (!TextUtils.isEmpty(filePath)) {
                            val dispName = fileName!!
                            val size = documentFile.length()
                            val temMillis = documentFile.lastModified()

                            textVectorMapping.add(
                                VectorFileMappingStruct(
                                    0, -1, filePath!!, dispName, size, temMillis, true, 0, "", 0, 0
                                )
                            )
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // One catch covers the whole scan, so an exception stops every remaining package.
            AppLogger.error("search LocalStorage", "getVectorFileInAndroidData $e")
        }
    }

    // Chinese characters and Chinese punctuation
    fun containsChinese(str: String?): Boolean {
        // Null or empty input returns false before the pattern is built.
        if (TextUtils.isEmpty(str)) {
            return false
        }
        // The class covers the CJK range U+4E00 to U+9FA5 plus full-width punctuation. The pattern
        // is compiled again on each call.
        val pattern =
            Pattern.compile("[\u4E00-\u9FA5|\\！|\\，|\\。|\\（|\\）|\\《|\\》|\\“|\\”|\\？|\\：|\\；|\\【|\\】]")
        val matcher = pattern.matcher(str!!)
        // find() succeeds on the first match anywhere, so 旅行.jpg and a（1）.txt give true and
        // trip.jpg gives false.
        return matcher.find()
    }

    /**
     * Loads the vector mappings of all media files, then of the Android/data files.
     */
    @SuppressLint("Range")
    fun loadAllMediaVectors(textVectorMappingList: ArrayList<VectorFileMappingStruct>, imageVectorMappingList: ArrayList<VectorFileMappingStruct>) {
        // Fills both caller lists from every external MediaStore file row and then appends the
        // Android/data entries. Nothing is cleared first, so calling twice with the same lists
        // adds each entry twice.
        val context = ContextUtil.getContext()
        val vectorConfigure = FaissBizAdapter.getVectorConfigure()
        AppLogger.debug("search LocalStorage", "loadAllMediaFile")

        // The Files collection spans all media types, so documents reach the text branch along
        // with pictures.
        val uri = MediaStore.Files.getContentUri("external")

        val cols = arrayOf(
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.HEIGHT,
            MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.MIME_TYPE
        )
        val where = StringBuilder()
            .append(MediaStore.MediaColumns.DATA)
            .append(" not null ")
            .append(" and ")
            .append(MediaStore.MediaColumns.DATA)
            .append(" not like '%/.%'")

        var cursor: Cursor? = null
        try {
            cursor = context.contentResolver.query(
                uri, cols, where.toString(), null, MediaStore.MediaColumns.DATE_MODIFIED + " desc"
            )
            // With an empty cursor the loop is skipped, but the Android/data scan still runs.
            if (cursor != null && cursor.moveToFirst()) {
                val idColumnIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID)
                val dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
                val heightIndex = cursor.getColumnIndex(MediaStore.MediaColumns.HEIGHT)
                val widthIndex = cursor.getColumnIndex(MediaStore.MediaColumns.WIDTH)
                val nameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)
                val sizeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE)
                // A continue inside do-while jumps to the moveToNext() condition, so skipped rows
                // still advance the cursor.
                do {
                    val filePath = cursor.getString(dataIndex)
                    val fileInfo = File(filePath)
                    if (!fileInfo.exists()) {
                        AppLogger.debug(
                            "search LocalStorage", "loadAllMediaFile :: file not exists: $filePath"
                        )
                        continue
                    }

                    // The cheap path and name checks run before the size and name tests, in the
                    // same order as in queryVectorFiles.
                    if (filePath.startsWith(FileUtils.getPreviewCacheDir())) {
                        continue
                    }
                    // skip paths in the safe box
                    if (filePath.endsWith(SafeBoxOperate.rootDir)) {
                        continue
                    }

                    if (!FileUtils.isValidVectorPath(filePath)) {
                        continue
                    }

                    val id = cursor.getLong(idColumnIndex)

                    var dispName = cursor.getString(nameIndex)
                    val size = cursor.getLong(sizeIndex)
                    if (TextUtils.isEmpty(dispName)) {
                        dispName = filePath.substring(filePath.lastIndexOf("/") + 1)
                    }

                    // skip files in the recycle bin
                    if (FileUtils.isRecycleFile(dispName)) {
                        continue
                    }

                    // Milliseconds from the file system, not the DATE_MODIFIED column.
                    val temMillis = fileInfo.lastModified()

                    val width = cursor.getInt(widthIndex)
                    val height = cursor.getInt(heightIndex)
                    // A large image gets an image mapping plus a text mapping when its name has
                    // Chinese characters; otherwise only a Chinese name adds a text mapping. E.g.
                    // a 4000x3000 IMG_1.jpg gives one image mapping, and 报告.pdf one text mapping.
                    if (isImageLargeEnough(
                            dispName, vectorConfigure.imageVectorConfigure.thumbnailSize, width, height
                        )
                    ) {
                        imageVectorMappingList.add(
                            VectorFileMappingStruct(
                                0, id, filePath, dispName, size, temMillis, false, 0, "", 1, 0
                            )
                        )

                        if (containsChinese(dispName)) {
                            textVectorMappingList.add(
                                VectorFileMappingStruct(
                                    0, id, filePath, dispName, size, temMillis, false, 0, "", 0, 0
                                )
                            )

                        }
                    } else {
                        if (containsChinese(dispName)) {
                            textVectorMappingList.add(
                                VectorFileMappingStruct(
                                    0, id, filePath, dispName, size, temMillis, false, 0, "", 0, 0
                                )
                            )
                        }
                    }
                } while (cursor.moveToNext())
            }

            // This call sits inside the try after the loop, so an exception during the MediaStore
            // pass skips the Android/data scan.
            collectAndroidDataVectors(vectorConfigure, textVectorMappingList, imageVectorMappingList)
        } catch (exception: Exception) {
            // Exceptions are logged at debug level; whatever was already added stays in the lists.
            AppLogger.debug(
                "search LocalStorage", ErrorMessageUtil.getErrorMessage(exception)
            )
        } finally {
            if (cursor != null) {
                cursor.close()
            }
        }
    }


    /**
     * Loads all pictures with GPS data from MediaStore.
     */
    fun loadGeoFiles(): ArrayList<LocFile> {
        AppLogger.info("search LocalStorage", "loadLocFile :: start")
        // Only the images collection is queried here, unlike the Files collection used for
        // vectors.
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val context = ContextUtil.getContext()
        val where = StringBuilder()
        where.append(MediaStore.MediaColumns.DATA)
            .append(" not null ")
            .append(" and ")
            .append(MediaStore.MediaColumns.DATA)
            .append(" not like '%/.%'")
        val locFileList = ArrayList<LocFile>()

        // startTime is a Double, so the elapsed time divided by 1000 keeps fractions, e.g. 2500 ms
        // logs 2.5s.
        val startTime = System.currentTimeMillis().toDouble()
        val col = arrayOf(
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.BUCKET_ID,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
            "duration"
        )

        val sortOrder = MediaStore.MediaColumns.DATE_MODIFIED + " desc"
        AppLogger.debug("search LocalStorage", "loadLocFile :: where = $where sortOrder = $sortOrder")

        var cursor: Cursor? = null
        try {
            // The API 30 branch mirrors the one in findGeoFile.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val queryArgs = Bundle().apply {
                    putString(android.content.ContentResolver.QUERY_ARG_SQL_SELECTION, where.toString())
                    putString(android.content.ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder)
                    putInt(android.content.ContentResolver.QUERY_ARG_SORT_DIRECTION, android.content.ContentResolver.QUERY_SORT_DIRECTION_DESCENDING)
                }
                cursor = context.contentResolver.query(uri, col, queryArgs, null)
            } else {
                cursor = context.contentResolver.query(
                    uri,
                    col,
                    where.toString(),
                    null,
                    sortOrder
                )
            }
            AppLogger.debug("search LocalStorage", "loadLocFile retCount " + (cursor?.count ?: 0))

            // The helper walks every row and fills locFileList; the cursor stays open until the
            // finally block below, after the helper returns.
            collectGeoPictures(locFileList, cursor, uri)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        // This log line runs on every path, including after an exception, and always at error
        // level.
        AppLogger.error("search LocalStorage", "loadLocFile ::: " + " takes time = " + (System.currentTimeMillis() - startTime) / 1000 + "s")
        return locFileList
    }

    private fun collectGeoPictures(locFileList: ArrayList<LocFile>, cursor: Cursor?, uri: Uri) {
        AppLogger.info("search LocalStorage", "packPic ::")
        // A null or empty cursor returns at once and leaves the list untouched.
        if (cursor?.moveToFirst() != true) return

        val idColumnIndex      = cursor.getColumnIndex(MediaStore.MediaColumns._ID)
        val dataColumnIndex    = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
        val displayColumnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)

        // Each continue moves to the moveToNext() check, so a rejected row never stops the walk.
        do {
            val filePath = cursor.getString(dataColumnIndex)
            // Rows with an empty path are passed over without any file access.
            if (!TextUtils.isEmpty(filePath)) {
                val file = File(filePath)
                if (!file.exists()) {
                    continue
                }

                if (filePath.startsWith(FileUtils.getPreviewCacheDir())) continue

                val recName  = cursor.getString(displayColumnIndex)
                val fileName = if (TextUtils.isEmpty(recName)) filePath.substring(filePath.lastIndexOf("/") + 1) else recName

                // The recycle, safe-box, vector-path and directory tests all run before readExif,
                // so rejected files are never opened.
                if (FileUtils.isRecycleFile(fileName))          continue
                if (filePath.endsWith(SafeBoxOperate.rootDir))  continue
                if (!FileUtils.isValidVectorPath(filePath))     continue
                if (file.isDirectory)                           continue

                // A file ExifInterface cannot read is skipped like one without GPS tags.
                val exif = readExif(filePath) ?: continue

                // skip pictures without longitude or latitude
                val lng = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE)
                if (TextUtils.isEmpty(lng)) continue
                val lat = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE)
                if (TextUtils.isEmpty(lat)) continue
                // Altitude and both reference tags may be null; only longitude and latitude are
                // required.
                val alt    = exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE)
                val latRef = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF)
                val lngRef = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF)

                val fileId   = cursor.getLong(idColumnIndex)

                val locFile = LocFile().apply {
                    this.fileId      = fileId
                    this.filePath    = filePath
                    this.fileName    = fileName
                    // Here the variable names match their tags, so lat feeds geo_lat and lng feeds
                    // geo_lgt, the same mapping findGeoFile reaches through crosswise names.
                    this.geo_lat      = GeoCoordinateParser.parse(lat, latRef)
                    this.geo_lgt      = GeoCoordinateParser.parse(lng, lngRef)
                    this.geo_alt      = alt
                }
                // Results are appended in cursor order, newest DATE_MODIFIED first.
                locFileList.add(locFile)
            }
        } while (cursor.moveToNext())

        AppLogger.debug("search LocalStorage", "packPic::[------------------------------done" + "--------------------------------------]")
    }
}
