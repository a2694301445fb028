/*
 * Keeps a database of candidate images for face clustering in step with what is on storage. Two
 * sources feed it: a recursive walk of the DCIM folders on primary storage and any SD cards, and a
 * MediaStore query for all other images outside DCIM and the screenshot folders. Each eligible
 * file goes through upsertImage, which inserts it, marks it PENDING again when its modify time or
 * size changed, or only refreshes its scanTime. After a pass, rows of that source whose scanTime
 * is older than the pass's start were not seen and go to FileNotExistManager. The shared volatile
 * flags scanning and interrupted keep scanImage runs from overlapping and make both scan loops
 * throw InterruptException when interrupted is set.
 */
package com.syteza.filemanager.faceCluster.task

import android.annotation.SuppressLint
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import app.face.person.ImageFileDao
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.faceCluster.database.FaceClusterDatabase
import com.syteza.filemanager.faceCluster.database.ImageItem
import com.syteza.filemanager.faceCluster.utils.FaceClusterSharedPref
import com.syteza.filemanager.faceCluster.utils.SdCardPathFinder
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

/**
 * Stateful singleton: the two flags below are shared by every caller in the process.
 */
object ImageManager {
    /**
     * InterruptException is thrown from inside the cursor loop and the directory walk; scanImage
     * logs and rethrows it, while scanImageForHandleNotExistImage logs it and returns normally.
     */
    class ImageScanException {
        // 定义扫描中断时的异常类
        class InterruptException : RuntimeException("Interrupt scan")
    }

    /**
     * 图片文件信息
     * @param path 图片文件路径
     * @param modifyTime 图片文件最后修改时间
     * @param size 图片文件大小
     * @param priority 图片文件优先级
     */
    data class ImageFile(
        val path: String,
        val modifyTime: Long,
        val size: Long,
        val priority: ImageItem.Priority
    )


    // 控制扫描状态的标志
    @Volatile
    private var scanning: Boolean = false

    // 控制扫描是否被中断的标志
    @Volatile
    private var interrupted: Boolean = false

    /**
     * 获取数据库中图片信息总数
     * @param context 上下文对象
     * @return 图片信息总数
     */
    fun countImages(context: Context): Int {
        return getImageDao(context).countAll()
    }

    fun getAllImages(context: Context): List<ImageItem> {
        return getImageDao(context).queryAll()
    }

    fun getPendingImages(context: Context): List<ImageItem> {
        return getImageDao(context).queryPendingImagesFromDCIM(ImageItem.Status.PENDING)
    }

    fun getNotScannedImages(context: Context): List<ImageItem> {
        return getImageDao(context).queryPendingDcimImages()
    }

    // 截图目录（相对于存储根目录），MediaStore 扫描时排除
    private val screenshotDirs = listOf("/Pictures/Screenshots")

    /**
     * 扫描 MediaStore 里的非 DCIM 目录的图片
     */
    @SuppressLint("Range")
    private fun scanMediaStore(context: Context) {
        val contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.DATE_MODIFIED
        )
        // Query arguments passed as a Bundle: an SQL selection that drops rows with a null DATA
        // path, and sort direction 1, the value ContentResolver uses for descending order.
        val selection = Bundle().apply {
            putString(
                "android:query-arg-sql-selection",
                MediaStore.MediaColumns.DATA + " not null"
            )
            putInt("android:query-arg-sort-direction", 1)
        }
        // The result may be null; use on a null cursor does nothing, and the null-safe moveToNext
        // check ends the loop at once.
        val cursor: Cursor? = context.contentResolver.query(
            contentUri, projection, selection, null
        )
        // Screenshot roots are computed once per query, while the DCIM roots below are recomputed
        // for every row.
        val excludePaths = getScreenshotDirectories(context)
        cursor.use {
            while (it?.moveToNext() == true) {
                if (interrupted) {
                    throw ImageScanException.InterruptException()
                }
                // getColumnIndex can return -1, which the Range lint warning is about; every
                // column read here is in the projection.
                val path = it.getString(it.getColumnIndex(MediaStore.MediaColumns.DATA))
                if (path.isNullOrEmpty()) {
                    continue
                }
                val size = it.getLong(it.getColumnIndex(MediaStore.MediaColumns.SIZE))
                val name =
                    it.getString(it.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)) ?: ""
                // DATE_MODIFIED is in seconds, so it is scaled to milliseconds to match
                // File.lastModified() from the DCIM walk, e.g. 1,000 s becomes 1,000,000 ms;
                // otherwise every upsert would see a changed modify time.
                val modifyTime =
                    it.getLong(it.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED)) * 1000L
                // Any path containing a DCIM root as a substring is skipped here, because scanDcim
                // records those files with DCIM priority.
                if (getDcimDirectories(context).any { dir -> path.contains(dir) }) {
                    continue
                }
                if (isEligibleFile(path, excludePaths)) {
                    upsertImage(
                        context,
                        ImageFile(path, modifyTime, size, ImageItem.Priority.OTHER),
                        true
                    )
                }
            }
        }
    }

    /**
     * 扫描 DCIM 目录下的图片文件
     */
    private fun scanDcim(context: Context) {
        // One entry for primary storage plus one per SD card root.
        val dcim = getDcimDirectories(context)
        LogUtil.d("FaceImageManager", "scanDCIM: $dcim")
        dcim.forEach {
            scanSpecifiedDirectory(context, it, ImageItem.Priority.DCIM)
        }
    }

    /**
     * 通用的目录扫描逻辑（不进入隐藏目录）
     */
    private fun scanSpecifiedDirectory(context: Context, path: String, priority: ImageItem.Priority) {
        val navigationFiles = File(path)
        if (!navigationFiles.isDirectory) {
            return
        }
        // walk is top-down; returning false from onEnter skips a hidden directory and its whole
        // subtree, while hidden files are rejected by isEligibleFile.
        navigationFiles.walk().onEnter { !it.isHidden }.filter {
            it.isFile && isEligibleFile(it.absolutePath, emptyList())
        }.forEach {
            if (interrupted) {
                throw ImageScanException.InterruptException()
            }
            // No existence check is requested, because the walk has just listed the file and
            // isEligibleFile confirmed it exists.
            upsertImage(
                context,
                ImageFile(it.absolutePath, it.lastModified(), it.length(), priority),
                false
            )
        }
    }

    /**
     * 查询扫描时间小于指定值的图片
     */
    private fun queryDcimItems(
        context: Context,
        startScanTime: Long
    ): List<ImageItem> {
        // Used after a pass with the time taken before it started; since upsertImage stamps every
        // file it sees with the current time, the rows returned are those of this priority the
        // pass did not reach.
        return getImageDao(context).queryBeforeScanTime(startScanTime, ImageItem.Priority.DCIM)
    }

    /**
     * 查询扫描时间小于指定值的图片
     */
    private fun queryOtherItems(
        context: Context,
        startScanTime: Long
    ): List<ImageItem> {
        return getImageDao(context).queryBeforeScanTime(startScanTime, ImageItem.Priority.OTHER)
    }

    /**
     * 获取 DCIM 主目录和可选 SD 卡的 DCIM 目录
     */
    private fun getDcimDirectories(context: Context): List<String> {
        val primaryDcim =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).absolutePath
        // A null result from SdCardPathFinder means no SD cards; each root r becomes "r/DCIM",
        // e.g. "/storage/ABCD-1234/DCIM".
        val sdCardDcim =
            SdCardPathFinder.getExternalSdCardPaths(context)?.map { "$it/${Environment.DIRECTORY_DCIM}" }
                ?: emptyList()
        return listOf(primaryDcim) + sdCardDcim
    }

    /**
     * 获取截图目录列表（含外部存储）
     */
    private fun getScreenshotDirectories(context: Context): List<String> {
        // For each screenshot directory, yields one path per SD card root plus one under primary
        // storage, e.g. primary root "/storage/emulated/0" gives
        // "/storage/emulated/0/Pictures/Screenshots".
        return screenshotDirs.flatMap { dir ->
            val primaryPath = Environment.getExternalStorageDirectory().absolutePath + dir
            val sdCardPaths =
                SdCardPathFinder.getExternalSdCardPaths(context)?.map { "$it$dir" } ?: emptyList()
            sdCardPaths + primaryPath
        }
    }

    /**
     * 获取数据访问对象
     */
    private fun getImageDao(context: Context): ImageFileDao =
        FaceClusterDatabase.getInstance(context).personDao()

    /**
     * 通用的插入或更新图片记录逻辑
     */
    private fun upsertImage(context: Context, file: ImageFile, checkExistence: Boolean) {
        // MediaStore rows can outlive their files, so callers from that source ask for this check.
        if (checkExistence && !File(file.path).exists()) {
            return
        }
        val dao = getImageDao(context)
        val existingItem = dao.queryByFilePath(file.path)
        if (existingItem == null) {
            // New rows start PENDING with scanTime set to now.
            val item = ImageItem(
                filePath = file.path,
                status = ImageItem.Status.PENDING,
                false,
                priority = file.priority,
                modifyTime = file.modifyTime,
                fileSize = file.size,
                scanTime = System.currentTimeMillis(),
            )
            dao.insertImage(item)
        } else {
            val currentModifyTime = file.modifyTime
            val currentFileSize = file.size
            // A change in either modify time or size rewrites the row as PENDING so it is
            // processed again; an unchanged file only has scanTime refreshed, which keeps it out
            // of the stale-row query.
            if (currentModifyTime != existingItem.modifyTime || currentFileSize != existingItem.fileSize) {
                val item = ImageItem(
                    filePath = file.path,
                    status = ImageItem.Status.PENDING,
                    false,
                    priority = file.priority,
                    modifyTime = currentModifyTime,
                    fileSize = currentFileSize,
                    scanTime = System.currentTimeMillis(),
                )
                dao.updateImage(item)
            } else {
                dao.updateScanTime(file.path, System.currentTimeMillis())
            }
        }
    }

    /**
     * 直接处理未扫描的文件
     */
    private suspend fun handleUnScannedFilesDirect(context: Context, items: List<ImageItem>) {
        withContext(Dispatchers.IO) {
            // Unseen rows are handed over in one call on the IO dispatcher, unlike
            // handleNotExistDcim and handleNotExistOther, which enqueue them.
            FileNotExistManager.deleteNotExistImageItem(context, items)
        }
    }

    /**
     * 处理 DCIM 扫描不存在文件
     */
    private fun handleNotExistDcim(context: Context, startScanTime: Long) {
        val dcimItems = queryDcimItems(context, startScanTime)
        FileNotExistManager.enqueueImages(dcimItems)
    }

    /**
     * 处理其他目录扫描不存在文件
     */
    private fun handleNotExistOther(context: Context, startScanTime: Long) {
        val otherItems = queryOtherItems(context, startScanTime)
        FileNotExistManager.enqueueImages(otherItems)
    }

    /**
     * 判断是否需要重新扫描
     */
    private fun shouldRescan(context: Context): Boolean {
        // Before the first completed scan the answer is always true; afterwards it is true when
        // either source was last scanned more than a minute ago.
        if (!FaceClusterSharedPref.isHaveScanImage) {
            return true
        }
        if (isDcimScanDue(context)) {
            return true
        }
        if (isOtherScanDue(context)) {
            return true
        }
        return false
    }

    private fun isEligibleFile(filePath: String, excludePaths: List<String>): Boolean {
        val file = File(filePath)
        // Cheaper checks come first; a file must exist, not be hidden, have an image suffix, fit
        // the size range and lie outside every excluded path.
        if (!file.exists() || file.isHidden) return false
        val name = file.name
        if (!isImageFileName(name)) return false
        if (!isSizeInRange(file.length())) return false
        if (excludePaths.any { filePath.contains(it) }) return false
        return true
    }

    private fun isImageFileName(fileName: String): Boolean {
        val lower = fileName.lowercase()
        // The suffix is matched without the dot, case-insensitively, so "IMG.JPG" and "a.webp"
        // both pass.
        return lower.endsWith("jpg") || lower.endsWith("png") || lower.endsWith("jpeg") ||
                lower.endsWith("dng") || lower.endsWith("webp") ||
                lower.endsWith("tiff") || lower.endsWith("bmp")
    }

    private fun isSizeInRange(size: Long): Boolean {
        // 小于20MB,大于30KB
        return size < 1024 * 1024 * 20 && size > 1024 * 30
    }

    private fun isDcimScanDue(context: Context): Boolean {
        // 60000 ms is one minute since the last DCIM pass finished.
        return System.currentTimeMillis() - FaceClusterSharedPref.lastScanImageFromDCIM > 60000
    }

    private fun isOtherScanDue(context: Context): Boolean {
        return System.currentTimeMillis() - FaceClusterSharedPref.lastScanImageFromMediaStoreButDCIMTime > 60000
    }

    /**
     * 检查是否已扫描
     */
    fun hasScanned(context: Context): Boolean {
        // True when at least one PENDING row exists.
        return getImageDao(context).queryFirstPending() != null
    }

    /**
     * 检查是否需要扫描
     */
    fun needsScan(context: Context): Boolean {
        // A scan is wanted when pending work remains or a rescan is due.
        return hasScanned(context) || shouldRescan(context)
    }

    /**
     * 执行图片扫描操作
     */
    fun scanImage(context: Context) {
        // interrupted is cleared before the scanning check, so a call that returns early because a
        // scan is running still clears an interrupt meant for that running scan.
        this.interrupted = false
        if (scanning) {
            return
        }
        scanning = true
        try {
            if (isDcimScanDue(context)) {
                // Captured before the walk so every row touched during the pass has a scanTime at
                // or after it, leaving only unseen rows older.
                val startScanTime = System.currentTimeMillis()
                val scanDCIMStartTime = System.currentTimeMillis()
                scanDcim(context)
                val scanDCIMTime = System.currentTimeMillis() - scanDCIMStartTime
                handleNotExistDcim(context, startScanTime)
                FaceClusterSharedPref.lastScanImageFromDCIM = System.currentTimeMillis()
                LogUtil.d("FaceImageManager", "scanDCIM cost: $scanDCIMTime ")
            }
            // Set even when the DCIM pass was skipped as not yet due.
            FaceClusterSharedPref.isHaveScanImage = true

            if (isOtherScanDue(context)) {
                val startScanTime = System.currentTimeMillis()
                val mediaStoreStartTime = System.currentTimeMillis()
                scanMediaStore(context)
                val mediaStoreTime = System.currentTimeMillis() - mediaStoreStartTime
                handleNotExistOther(context, startScanTime)
                FaceClusterSharedPref.lastScanImageFromMediaStoreButDCIMTime =
                    System.currentTimeMillis()
                LogUtil.d("FaceImageManager", "scanImageFromMediaStoreButDCIM cost: $mediaStoreTime ")
            }
            LogUtil.d("FaceImageManager", "scanImage: success")
        } catch (e: Throwable) {
            Log.e("FaceImageManager", "scanImage: ", e)
            // Rethrown after logging; finally clears scanning whether the scan succeeded or
            // failed.
            throw e
        } finally {
            scanning = false
        }
    }

    /**
     * 异步扫描图片并处理不存在的图片
     */
    suspend fun scanImageForHandleNotExistImage(context: Context) {
        // Unlike scanImage, this ignores the one-minute throttle, runs both sources concurrently
        // on IO, and only reads the scanning flag without setting it.
        withContext(Dispatchers.IO) {
            if (scanning) {
                return@withContext
            }
            try {
                val dcimScanDeferred = async {
                    val startScanTime = System.currentTimeMillis()
                    val scanDCIMStartTime = System.currentTimeMillis()
                    scanDcim(context)
                    val scanDCIMTime = System.currentTimeMillis() - scanDCIMStartTime
                    // The stale rows are queried right after this source's pass, from the start
                    // time of this branch.
                    val items = queryDcimItems(context, startScanTime)
                    FaceClusterSharedPref.lastScanImageFromDCIM = System.currentTimeMillis()
                    LogUtil.d("FaceImageManager", "scanDCIM cost: $scanDCIMTime ")
                    FaceClusterSharedPref.isHaveScanImage = true
                    items
                }

                val otherScanDeferred = async {
                    val startScanTime = System.currentTimeMillis()
                    val mediaStoreStartTime = System.currentTimeMillis()
                    scanMediaStore(context)
                    val mediaStoreTime = System.currentTimeMillis() - mediaStoreStartTime
                    val items = queryOtherItems(context, startScanTime)
                    FaceClusterSharedPref.lastScanImageFromMediaStoreButDCIMTime =
                        System.currentTimeMillis()
                    LogUtil.d("FaceImageManager", "scanImageFromMediaStoreButDCIM cost: $mediaStoreTime ")
                    items
                }

                // Both result lists are awaited and joined, then passed on as one list for direct
                // handling instead of being enqueued.
                val dcimItems = dcimScanDeferred.await()
                val otherItems = otherScanDeferred.await()
                val allItems = dcimItems + otherItems
                handleUnScannedFilesDirect(context, allItems)

                LogUtil.d("FaceImageManager", "scanImage: success")
            } catch (e: Throwable) {
                // Errors are logged and not rethrown, so callers such as onMediaChanged return
                // normally.
                LogUtil.e("FaceImageManager", "scanImage: ", e)
            }
        }
    }

    /**
     * 当媒体内容变化时触发扫描
     * @param context 上下文对象
     * @param uris 媒体文件URI列表
     */
    suspend fun onMediaChanged(context: Context, uris: List<Pair<Uri, Int>>) {
        // Matches the flags exactly: 17 is delete plus sync (16|1) and 9 is update plus sync
        // (8|1); any other value, such as an insert flag, does not start a scan.
        val shouldScan = uris.any { (_, type) ->
            // ContentResolver 通知标志：更新(8)、删除(16)，可附带同步标志(1)
            when (type) {
                16 -> true
                8 -> true
                17 -> true
                9 -> true
                else -> false
            }
        }
        if (shouldScan) {
            scanImageForHandleNotExistImage(context)
        }
    }
}
