/*
 * Loads image and video entries from MediaStore for attachment picking, and runs the feedback
 * calls (dictionary, history, detail, upload, create, append) off the main thread. Each public
 * query launches a coroutine in viewModelScope on Dispatchers.IO, sorts on Dispatchers.Default
 * where needed, and publishes the outcome with postValue into one LiveData per kind of result,
 * which observers read through the getters. The file list is the only shared mutable state:
 * queryList and sort replace it, and a background existence check may later post a shorter copy.
 * Feedback creation and appending first upload a zipped user log when asked, because its returned
 * path is passed to the next call.
 */
package com.syteza.filemanager.fileCategory.other

import android.annotation.SuppressLint
import android.app.Application
import android.content.ContentResolver
import android.content.ContentUris
import android.database.Cursor
import android.mtp.MtpConstants
import android.os.Build
import android.os.Bundle
import android.provider.BaseColumns._ID
import android.provider.MediaStore
import android.provider.MediaStore.Files.FileColumns
import android.provider.MediaStore.MediaColumns.DATA
import android.text.TextUtils

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.mirror.utils.FileUtils
import com.syteza.filemanager.model.BaseRepository
import com.syteza.filemanager.model.BaseViewModel
import com.syteza.filemanager.sort.Sort
import com.syteza.filemanager.sort.Sort.OrderType
import com.syteza.filemanager.sort.Sort.SortType
import com.syteza.filemanager.utils.StorageVolumeUtils
import com.syteza.filemanager.utils.FeedbackUtil
import com.syteza.filemanager.utils.FeedbackUtil.FeedbackRecord

import java.io.File
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * ViewModel bound to the Application so queryFileList can reach its contentResolver.
 */
class FeedbackViewModel(private val app: Application) : BaseViewModel(app) {

    companion object {
        const val TAG: String = "FeedbackViewModel"
    }

    /**
     * Latest image/video list; replaced by queryList and sort, and pruned by checkFileExist when
     * files vanish from disk.
     */
    private val fileListData: MutableLiveData<List<FileInfo>> = MutableLiveData()

    /**
     * Feedback history, newest activity first, as ordered by compareHistoryRecords; an empty list
     * means nothing came back.
     */
    private val historyData: MutableLiveData<List<FeedbackUtil.FeedbackRecord?>?> = MutableLiveData()

    private val detailData: MutableLiveData<List<FeedbackUtil.FeedbackRecord?>?> = MutableLiveData()

    /**
     * Records of one feedback thread, oldest first by createTime.
     */
    private val recordInfoData: MutableLiveData<List<FeedbackUtil.FeedbackRecordInfo>?> = MutableLiveData()

    private val dictData: MutableLiveData<List<FeedbackUtil.FeedBackDict>?> = MutableLiveData()

    /**
     * Whatever FeedbackUtil.upload returns for the chosen files, passed on unchanged.
     */
    private val attachPathsData: MutableLiveData<List<String?>?> = MutableLiveData()

    /**
     * Outcome of feedback(); appendResultData below holds the outcome of appendFeedback() the same
     * way.
     */
    private val feedbackResultData: MutableLiveData<FeedbackUtil.Result?> = MutableLiveData()

    private val appendResultData: MutableLiveData<FeedbackUtil.Result?> = MutableLiveData()

    /**
     * Set by queryList together with orderType; the coroutine in queryList works from its own
     * parameters, not from these fields.
     */
    private var sortType: SortType = SortType.TIME

    private var orderType: OrderType = OrderType.DESCEND

    /**
     * Pattern of the reply and update timestamps that timeMillis parses; a string in another shape
     * makes parse throw.
     */
    @SuppressLint("ConstantLocale")
    val dateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

    fun getAppendResult(): MutableLiveData<FeedbackUtil.Result?> {
        return appendResultData
    }

    fun getAttachPaths(): MutableLiveData<List<String?>?> {
        return attachPathsData
    }

    fun getDicts(): MutableLiveData<List<FeedbackUtil.FeedBackDict>?> {
        return dictData
    }

    fun getRecordInfos(): MutableLiveData<List<FeedbackUtil.FeedbackRecordInfo>?> {
        return recordInfoData
    }

    fun getHistory(): LiveData<List<FeedbackUtil.FeedbackRecord?>?> {
        return historyData
    }

    fun getFeedbackResult(): MutableLiveData<FeedbackUtil.Result?> {
        return feedbackResultData
    }

    fun getFileList(): LiveData<List<FileInfo>> {
        return fileListData
    }

    /**
     * Counts list entries whose isLocked flag is set; 0 when no list has been loaded yet.
     */
    fun selectedCount(): Int {
        val list = fileListData.value ?: return 0
        var cnt = 0
        for (file in list) {
            if (file.isLocked) {
                cnt++
            }
        }
        return cnt
    }

    /**
     * Returns a new list of the entries with isLocked set, in display order, so callers can change
     * it without touching the LiveData value.
     */
    fun selectedFiles(): List<FileInfo> {
        val files = fileListData.value ?: return emptyList()
        val selected = ArrayList<FileInfo>()
        for (file in files) {
            if (file.isLocked) {
                selected.add(file)
            }
        }
        return selected
    }

    /**
     * A null or empty server answer posts an empty list, so observers always get a value to clear
     * their view.
     */
    fun queryFeedbackDetail(quesId: Long) {
        viewModelScope.launch(Dispatchers.IO) {
            val records = FeedbackUtil.feedbackDetail(quesId)
            if (records == null || records.isEmpty()) {
                recordInfoData.postValue(emptyList())
            } else {
                // Plain string comparison, ascending; a null createTime counts as "" and so sorts
                // first.
                val sortedRecords = async(Dispatchers.Default) {
                    records.sortedWith { a, b ->
                        (a.createTime ?: "").compareTo(b.createTime ?: "")
                    }
                }.await()
                recordInfoData.postValue(sortedRecords)
            }
        }
    }

    fun queryFeedbackDict() {
        viewModelScope.launch(Dispatchers.IO) {
            val dictList = FeedbackUtil.getFeedbackDict()
            if (dictList == null || dictList.isEmpty()) {
                dictData.postValue(emptyList())
            } else {
                dictData.postValue(dictList)
            }
        }
    }

    /**
     * Fetches the whole history with one feedbackHistory call and posts it sorted, or an empty
     * list when there is none.
     */
    fun queryFeedbackHistory(offset: Int = 0, limit: Int = 50) {
        viewModelScope.launch(Dispatchers.IO) {
            val records = FeedbackUtil.feedbackHistory()
            if (records == null || records.isEmpty()) {
                historyData.postValue(emptyList())
            } else {
                val sortedRecords = async(Dispatchers.Default) {
                    records.sortedWith { first, second: FeedbackRecord? ->
                        compareHistoryRecords(first, second!!)
                    }
                }.await()
                historyData.postValue(sortedRecords)
            }
        }
    }

    // Newest first, by the later of reply time and update time
    private fun compareHistoryRecords(a: FeedbackRecord?, b: FeedbackRecord): Int {
        // Starts from replyTime so the comparison still has a value if parsing below throws.
        var aTimestamp: String? = a!!.replyTime
        var bTimestamp: String? = b.replyTime
        try {
            val aReplyMillis: Long? = timeMillis(a.replyTime)
            val aUpdateMillis: Long? = timeMillis(a.updateTime)
            val bReplyMillis: Long? = timeMillis(b.replyTime)
            val bUpdateMillis: Long? = timeMillis(b.updateTime)
            // Takes the later of the two times; on a tie or a missing replyTime (0 ms) updateTime
            // wins. Example: reply 5000 ms, update 3000 ms gives replyTime.
            aTimestamp = if (aReplyMillis!! > aUpdateMillis!!) a.replyTime else a.updateTime
            bTimestamp = if (bReplyMillis!! > bUpdateMillis!!) b.replyTime else b.updateTime
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Compares b to a, so the order is descending; the fields are fixed-width digits, so
        // string order matches time order, and a null timestamp becomes "" and goes last.
        return (if (bTimestamp != null) bTimestamp else "")
            .compareTo(if (aTimestamp != null) aTimestamp else "")
    }

    /**
     * A null time maps to 0, so a missing value loses against any parsed time.
     */
    private fun timeMillis(time: String?): Long {
        if (time == null) {
            return 0
        }
        // Throws ParseException on a malformed string; compareHistoryRecords catches it and keeps
        // its fallback timestamps.
        val time1 = dateFormat.parse(time)
        return if (time1 != null) time1.time else 0
    }

    /**
     * Queries one page; cnt 0 or less loads every matching row.
     */
    fun queryList(sortType: SortType, orderType: OrderType, start: Int, cnt: Int) {
        this.sortType = sortType
        this.orderType = orderType
        viewModelScope.launch(Dispatchers.IO) {
            val files = queryFileList(sortType, orderType, start, cnt)
            // For orders other than NAME the SQL ORDER BY is kept; name order is redone in memory
            // through Sort.sortFileInfos. Either way the existence check runs on the list just
            // posted.
            if (sortType != SortType.NAME) {
                fileListData.postValue(files)
                checkFileExist(files)
                return@launch
            }
            val fileInfos1 = async(Dispatchers.Default) {
                Sort.sortFileInfos(files, sortType, orderType)
            }.await()
            fileListData.postValue(fileInfos1)
            checkFileExist(fileInfos1)
        }
    }

    /**
     * Re-sorts the current list in memory without querying again; an unloaded list posts an empty
     * one.
     */
    fun sort(sortType: SortType, orderType: OrderType) {
        viewModelScope.launch(Dispatchers.IO) {
            val fileInfos = async(Dispatchers.Default) {
                Sort.sortFileInfos(
                    fileListData.value ?: emptyList(), sortType, orderType
                )
            }.await()
            fileListData.postValue(fileInfos)
        }
    }

    /**
     * Uploads the given files and posts the result for the form to attach to feedback() or
     * appendFeedback().
     */
    fun upload(attachPathList: List<FileInfo>) {
        viewModelScope.launch(Dispatchers.IO) {
            val fileIds = FeedbackUtil.upload(attachPathList)
            attachPathsData.postValue(fileIds)
        }
    }

    /**
     * Without needUploadLog, logPaths stays "" and only the note, contacts and attachments are
     * sent.
     */
    fun feedback(
        note: String,
        phone: String?,
        qq: String?,
        weixin: String?,
        quesType: Int,
        attachPathList: List<String?>?,
        needUploadLog: Boolean
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            var logPaths = ""
            if (needUploadLog) {
                // Builds a zip of the user log; the upload below needs its name and absolute path.
                val zipFile = LogUtil.getUserLogByZip()
                LogUtil.d(
                    TAG,
                    "logFile name:" + zipFile.name + " path:" + zipFile.absolutePath
                )
                // 第一步：先上传日志文件，获取logPaths
                logPaths = FeedbackUtil.upload(
                    zipFile.name,
                    zipFile.absolutePath
                )
                // Deletes the zip after its upload so it does not pile up.
                LogUtil.clearUserLogZip()
            }

            // 第二步：新建反馈
            val rt = FeedbackUtil.newFeedback(
                note,
                phone,
                qq,
                weixin,
                quesType,
                attachPathList,
                logPaths
            )
            // Posts whatever newFeedback returned, so observers see both success and failure.
            feedbackResultData.postValue(rt)
        }
    }

    /**
     * Adds a note, attachments and optionally a fresh log to the existing feedback quesId.
     */
    fun appendFeedback(
        quesId: Long,
        note: String,
        attachPathList: List<String?>?,
        needUploadLog: Boolean
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            // 追加新的日志文件到现有反馈记录
            if (needUploadLog) {
                // 第一步：上传日志文件
                val zipFile = LogUtil.getUserLogByZip()
                LogUtil.d(
                    TAG,
                    "appendFeedback logFile name:" + zipFile.name + " path:" + zipFile.absolutePath
                )
                val logPaths = FeedbackUtil.upload(
                    zipFile.name,
                    zipFile.absolutePath
                )
                // 第二步：追加到反馈记录
                if (logPaths.isNotEmpty()) {
                    // An empty upload result skips linking, but the note below is still appended.
                    FeedbackUtil.appendLogFile(quesId, logPaths)
                }
                // Runs whether or not the upload gave a path, so the zip is never left behind.
                LogUtil.clearUserLogZip()
            }

            // 第三步：追加反馈
            val rt = FeedbackUtil.appendFeedback(quesId, note, attachPathList)
            // Posted once the append call returns, after any log handling above.
            appendResultData.postValue(rt)
        }
    }

    /**
     * Existence check currently running; a newer list cancels it so an older check cannot
     * overwrite newer data.
     */
    private var checkJob: Job? = null

    // Drops files that no longer exist on disk from the displayed list
    private fun checkFileExist(files: List<FileInfo>) {
        // Cancels the previous check; its child tasks go with it because they are launched in its
        // scope.
        checkJob?.cancel()
        checkJob = viewModelScope.launch(Dispatchers.Default) {
            // One task per file, each yielding the file when it is missing on disk and null when
            // it exists.
            val tasks = ArrayList<Deferred<FileInfo?>>(files.size)
            for (file in files) {
                tasks.add(
                    async(Dispatchers.Default) {
                        val realFile = File(file.filePath)
                        if (!realFile.exists()) {
                            file
                        } else null
                    }
                )
                // Stops creating tasks as soon as this check has been cancelled.
                if (!isActive) {
                    return@launch
                }
            }
            // Waits for every task; the result has one entry per input file, in input order.
            val checkedFiles = tasks.awaitAll()
            // Works on a copy so the list already posted is not changed in place.
            val remainFiles: MutableList<FileInfo> = files.toMutableList()
            var hasDelete = false
            for (file in checkedFiles) {
                if (!isActive) {
                    return@launch
                }
                if (file != null) {
                    hasDelete = true
                    // Removes the first equal entry, one per missing file.
                    remainFiles.remove(file)
                }
            }

            // Nothing was missing, so no second post and no extra refresh for observers.
            if (!hasDelete) {
                return@launch
            }

            if (!isActive) {
                return@launch
            }

            // Publishes the pruned list, replacing the one queryList posted.
            fileListData.postValue(remainFiles)
        }
    }

    /**
     * Reads the rows through the column indexes and builds FileInfo objects; filtering is split
     * between SQL and code below.
     */
    @SuppressLint("Range")
    private fun queryFileList(
        sortType: SortType,
        orderType: OrderType,
        start: Int,
        cnt: Int
    ): List<FileInfo> {
        val fileInfoList = ArrayList<FileInfo>()
        // Queries the Files table of the primary volume, which holds images and videos together.
        val externalUri = MediaStore.Files.getContentUri(StorageVolumeUtils.getPrimaryVolumeName())
        val projection = arrayOf(
            _ID,
            MediaStore.Video.VideoColumns.DURATION,
            MediaStore.MediaColumns.HEIGHT,
            MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.OWNER_PACKAGE_NAME,
            MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.RELATIVE_PATH
        )

        val selection = StringBuilder()
        // Keeps rows that have a path and no path segment starting with a dot.
        selection.append("$DATA not null ")
        selection.append(" and $DATA not like '%/.%'")
        selection.append(" and ")
        selection.append(
            " ((" + MediaStore.MediaColumns.MIME_TYPE + " like 'image/%')"
                    + " or "
                    + "(" + MediaStore.MediaColumns.MIME_TYPE + " like 'video/%'))"
                    + " and "
                    + "(" + FileColumns.FORMAT + " != " + MtpConstants.FORMAT_ASSOCIATION + ") "
        )

        // ORDER BY text built by Sort from the requested sort and direction.
        val order = Sort.toSortSql(sortType, orderType)
        val cursor: Cursor? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val queryArgs = Bundle().apply {
                // On Android R and later paging goes through query arguments; cnt 0 or less adds
                // no limit or offset.
                if (cnt > 0) {
                    putInt(ContentResolver.QUERY_ARG_LIMIT, cnt)
                    putInt(ContentResolver.QUERY_ARG_OFFSET, start)
                }
                putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection.toString())
                putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, order)
                putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING)
            }
            app.contentResolver.query(externalUri, projection, queryArgs, null)
        } else {
            // Before R, paging is appended to the sort clause: cnt 20, start 40 gives "<order>
            // Limit 20 Offset 40".
            var sortOrder = order
            if (cnt > 0) {
                sortOrder += " Limit $cnt Offset $start"
            }
            app.contentResolver.query(externalUri, projection, selection.toString(), null, sortOrder)
        }

        // use closes the cursor even if mapping throws; a null or empty cursor leaves the list
        // empty.
        cursor.use { cursor ->
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val idIndex = cursor.getColumnIndex(_ID)
                    val pathIndex = cursor.getColumnIndex(DATA)
                    val displayNameIndex =
                        cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)
                    val widthIndex = cursor.getColumnIndex(MediaStore.MediaColumns.WIDTH)
                    val heightIndex = cursor.getColumnIndex(MediaStore.MediaColumns.HEIGHT)
                    val mimeTypeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)
                    // DATE_MODIFIED is in seconds; it is multiplied to milliseconds below, 1234
                    // becoming 1234000.
                    val lastModifyIndex =
                        cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED))
                    val fileSizeIndex = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE))

                    val filePath = cursor.getString(pathIndex)
                    // Skips the app's own preview cache; continue in a do-while jumps to the
                    // moveToNext check, so the loop still advances.
                    if (filePath.startsWith(FileUtils.getPreviewCacheDir())) {
                        continue
                    }

                    val fileId = cursor.getLong(idIndex)
                    var fileName = cursor.getString(displayNameIndex)
                    // Falls back to the last path segment: "/sdcard/DCIM/a.jpg" gives "a.jpg".
                    if ((TextUtils.isEmpty(fileName))) {
                        fileName = filePath.substring(filePath.lastIndexOf("/") + 1)
                    }
                    // Entries FileUtils marks as recycle-bin files are left out.
                    if (FileUtils.isRecycleFile(fileName)) {
                        continue
                    }
                    val fileInfo = FileInfo()
                    fileInfo.id = fileId
                    // Content URI for this row, built from the same volume URI and the row id.
                    fileInfo.url = ContentUris.withAppendedId(externalUri, fileId)
                    fileInfo.mimeType = cursor.getString(mimeTypeIndex)
                    fileInfo.fileName = fileName
                    fileInfo.modifiedTimeMillis = lastModifyIndex * 1000
                    fileInfo.fileSize = fileSizeIndex
                    fileInfo.flagged = true
                    fileInfo.videoTime = cursor.getLong(
                        cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION)
                    )
                    fileInfo.filePath = filePath
                    fileInfo.isDir = false
                    // Width and height stay at their defaults when the column index is -1.
                    if (widthIndex != -1) {
                        fileInfo.width = cursor.getInt(widthIndex)
                    }
                    if (heightIndex != -1) {
                        fileInfo.height = cursor.getInt(heightIndex)
                    }
                    fileInfoList.add(fileInfo)
                } while (cursor.moveToNext())
            }
        }
        return fileInfoList
    }

    /**
     * Returns a new BaseRepository on each call.
     */
    override fun getRepository(): BaseRepository {
        return BaseRepository()
    }
}
