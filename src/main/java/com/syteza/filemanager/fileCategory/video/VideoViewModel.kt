/*
 * Loads every non-hidden video listed in the MediaStore external video collection into FileInfo
 * objects and publishes them through fileListLiveData, wrapped in Resource states. A
 * ContentObserver on that collection emits into fileChangeFlow; the flow is sampled once per
 * second and re-runs queryList with the last sort and order. After each load, a background job
 * checks that each file path still exists and posts a pruned list if any are gone. Selection is
 * held in each entry's isLocked flag, which the counting, filtering and toggling members read or
 * write. queryList must run once before observer-driven reloads can happen.
 */
package com.syteza.filemanager.fileCategory.video

import android.annotation.SuppressLint
import android.app.Application
import android.content.ContentResolver
import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.Resource
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.model.BaseRepository
import com.syteza.filemanager.model.BaseViewModel
import com.syteza.filemanager.model.PrivacySpaceRepository
import com.syteza.filemanager.sort.Sort
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.sample
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VideoViewModel(val app: Application): BaseViewModel(app) {

    private val _fileListLiveData = MutableLiveData<Resource<List<FileInfo>>>()
    private val selectAllLiveData = MutableLiveData<Boolean>()

    val fileListLiveData: LiveData<Resource<List<FileInfo>>>
        get() = _fileListLiveData

    /**
     * Counts entries whose isLocked flag is set; 0 when no list has been posted yet.
     */
    val selectedCount: Int
        get() = _fileListLiveData.value?.data?.count {
            it.isLocked
        } ?: 0

    /**
     * Same isLocked filter as selectedCount; an empty list when nothing is loaded.
     */
    val selectedFiles: List<FileInfo>
        get() = _fileListLiveData.value?.data?.filter {
            it.isLocked
        } ?: listOf()

    val selectAllState: LiveData<Boolean>
        get() = selectAllLiveData

    /**
     * Handle to the latest existence check, so that a newer load can cancel an older check before
     * it posts.
     */
    private var fileCheckJob: Job? = null

    private lateinit var observer: ContentObserver
    /**
     * Set by queryList or sortList; until then the change-flow collector skips reloads.
     */
    private lateinit var sortType: Sort.SortType
    private lateinit var orderType: Sort.OrderType

    /**
     * With default parameters the flow has no replay or buffer, so an emit that arrives while no
     * collector is subscribed is dropped.
     */
    private val fileChangeFlow = MutableSharedFlow<Boolean>()

    // True when no listed file is left unselected
    val isNoneSelected: Boolean
        get() = _fileListLiveData.value?.data?.let { list -> list.firstOrNull { !it.isLocked } == null } ?: false

    init {
        registerContentObserver()
        addObserverForFileChangeFlow()
    }

    private fun registerContentObserver() {
        // The Handler on the main looper makes onChange run on the main thread; emit suspends, so
        // it is wrapped in a coroutine.
        observer = object : ContentObserver(Handler(app.mainLooper)) {
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                super.onChange(selfChange, uri)
                viewModelScope.launch {
                    fileChangeFlow.emit(true)
                }
                LogUtil.d("VideoViewModel", "onChange: $uri")
            }
        }
        val uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        // The true argument also reports changes to individual item URIs below the collection URI.
        app.contentResolver.registerContentObserver(uri, true, observer)
    }

    private fun addObserverForFileChangeFlow() {
        viewModelScope.launch {
            // sample(1000) passes on at most the latest signal in each one-second window, so a
            // burst of media changes causes one reload instead of many.
            fileChangeFlow
                .sample(1000)
                .collect {
                    // Reloads only after a queryList call, since sortType and orderType are lateinit;
                    // a media change before the first query is skipped here.
                    if (!this@VideoViewModel::sortType.isInitialized || !this@VideoViewModel::orderType.isInitialized) return@collect
                    reloadList(sortType, orderType)
                }
        }
    }

    /**
     * Each path is checked in its own async task, which yields the entry if its file is missing
     * and null otherwise. For example, with three entries where only the second file is gone, a
     * two-entry copy is posted.
     */
    private fun checkFileExist(fileList: List<FileInfo>) {
        // Cancels the previous check so that its result, based on an older list, cannot overwrite
        // a newer one.
        fileCheckJob?.cancel()
        fileCheckJob = viewModelScope.launch(Dispatchers.IO) {
            val checkJobList = fileList.map { fileInfo ->
                async(Dispatchers.IO) {
                    val file = File(fileInfo.filePath)
                    val exist = file.exists()
                    if (!exist) fileInfo else null
                }
                    .apply {
                        // Stops starting further checks once this job has been cancelled; any
                        // tasks already started are its children and are cancelled with it.
                        if (!this@launch.isActive) return@launch
                    }
            }

            val deleteFileList = checkJobList.awaitAll()
            val mutableFileList = fileList.toMutableList()
            var hasDeletedFiles = false
            deleteFileList.forEach { fileInfo ->
                if (!isActive) return@launch
                fileInfo?.let {
                    hasDeletedFiles = true
                    mutableFileList.remove(fileInfo)
                }
            }
            // Nothing is posted when all files exist, which avoids a redundant LiveData update.
            if (!hasDeletedFiles) return@launch
            if (!isActive) return@launch
            _fileListLiveData.postValue(Resource.Success(mutableFileList))
        }
    }

    private fun reloadList(sortType: Sort.SortType, orderType: Sort.OrderType) {
        queryList(sortType, orderType)
    }

    /**
     * Stores the sort settings for later reloads and posts Loading. It then queries the provider,
     * posts the result and starts the existence check on that same list.
     */
    fun queryList(sortType: Sort.SortType, orderType: Sort.OrderType) {
        this.sortType = sortType
        this.orderType = orderType
        viewModelScope.launch {
            _fileListLiveData.postValue(Resource.Loading(null, 0))
            val fileInfoList = queryVideoList(sortType, orderType)

            // Sorts other than NAME keep the order produced by the SQL sort from Sort.toSortSql;
            // only NAME gets an extra in-memory sort through Sort.sortFileInfos.
            if (sortType != Sort.SortType.NAME) {
                _fileListLiveData.postValue(Resource.Success(fileInfoList))
                checkFileExist(fileInfoList)
                return@launch
            }

            val sortDeferred = async(Dispatchers.IO) {
                Sort.sortFileInfos(fileInfoList, sortType, orderType)
            }
            val sortedFileInfoList = sortDeferred.await()

            _fileListLiveData.postValue(Resource.Success(sortedFileInfoList))
            checkFileExist(sortedFileInfoList)
        }
    }

    /**
     * If no entry is left unflagged, every flag is cleared; otherwise every flag is set. Example:
     * three entries with one flagged, so isNoneSelected is false and all three become flagged,
     * returning true. An empty list returns false. Flags change in place and nothing is posted.
     */
    fun toggleSelectAll(): Boolean {
        val needSelectAll = !isNoneSelected
        _fileListLiveData.value?.data?.forEach { fileInfo -> fileInfo.isLocked = needSelectAll }
        return needSelectAll
    }

    /**
     * Re-sorts the list already posted instead of querying again, and runs no existence check.
     */
    fun sortList(sortType: Sort.SortType, orderType: Sort.OrderType) {
        this.sortType = sortType
        this.orderType = orderType
        viewModelScope.launch {
            val sortDeferred = async(Dispatchers.IO) {
                val currentList = _fileListLiveData.value?.data ?: listOf()
                Sort.sortFileInfos(currentList, sortType, orderType)
            }
            val sortedList = sortDeferred.await()
            _fileListLiveData.postValue(Resource.Success(sortedList))
        }
    }


    @SuppressLint("Range")
    private suspend fun queryVideoList(sortType: Sort.SortType, orderType: Sort.OrderType): List<FileInfo> {
        return withContext(Dispatchers.IO) {
            val fileInfoList = mutableListOf<FileInfo>()
            val cursor: Cursor?
            val uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            val projection =
                arrayOf(
                    MediaStore.MediaColumns._ID,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.SIZE,
                    MediaStore.Files.FileColumns.DISPLAY_NAME,
                    MediaStore.Video.VideoColumns.DATE_MODIFIED
                )
            val queryArgs = Bundle()
            // Skips rows with a null _data column and any path containing "/.", which covers files
            // inside dot-prefixed folders and dot-prefixed file names.
            var whereCause = "_data not null"
            whereCause += " and (${MediaStore.Video.VideoColumns.DATA} not like '%/.%')"
            val sortSql = Sort.toSortSql(sortType, orderType)
            queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, whereCause)
            queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortSql)
            queryArgs.putInt(
                ContentResolver.QUERY_ARG_SORT_DIRECTION,
                ContentResolver.QUERY_SORT_DIRECTION_DESCENDING
            )
            LogUtil.d("devuser", "queryArgs: $queryArgs")
            cursor = app.contentResolver.query(
                uri,
                projection,
                queryArgs,
                null
            )
            cursor?.use {
                while (it.moveToNext()) {
                    val filePath = it.getString(it.getColumnIndex(MediaStore.Video.Media.DATA))

                    // Rows with a null or empty path produce no entry.
                    if (filePath.isNullOrEmpty()) continue

                    val size = it.getLong(it.getColumnIndex(MediaStore.Video.Media.SIZE))
                    val name =
                        it.getString(it.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME))
                    val modifiedTime =
                        it.getLong(it.getColumnIndex(MediaStore.Video.VideoColumns.DATE_MODIFIED))

                    val fileInfo = FileInfo().apply {
                        this.filePath = filePath
                        // Uses the last path segment when the provider gives no display name.
                        this.fileName = if (name.isNullOrEmpty()) filePath.substringAfterLast("/") else name
                        // MediaStore reports DATE_MODIFIED in seconds, so for example 5 becomes
                        // 5000 milliseconds.
                        this.modifiedTimeMillis = modifiedTime * 1000
                        this.fileSize = size
                    }
                    fileInfoList.add(fileInfo)
                }
            }
            return@withContext fileInfoList
        }
    }

    override fun getRepository(): BaseRepository {
        return PrivacySpaceRepository(app)
    }

    override fun onCleared() {
        super.onCleared()
        // Stops change callbacks once the view model is cleared; observer was assigned in init, so
        // it is always initialized here.
        app.contentResolver.unregisterContentObserver(observer)
    }

    /**
     * Posts false to selectAllState and clears every isLocked flag in place, without posting a new
     * list.
     */
    fun clearSelection() {
        selectAllLiveData.postValue(false)
        _fileListLiveData.value?.data?.forEach { fileInfo -> fileInfo.isLocked = false }
    }

    /**
     * Only signals selectAllState; the entries' flags are not changed here.
     */
    fun selectAll() {
        selectAllLiveData.postValue(true)
    }

    companion object
}
