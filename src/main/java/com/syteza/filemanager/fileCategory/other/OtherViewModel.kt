/*
 * Loads four lists of local files and publishes each through its own LiveData wrapped in Resource:
 * audio comes from the MediaStore audio table, while APK, archive and remaining files come from
 * the MediaStore files table, filtered by SQL on the path suffix. queryList is the entry point: it
 * posts Loading, queries on the IO dispatcher, sorts with Sort where needed, posts Success, then
 * starts a background pass that prunes entries whose files are gone. A ContentObserver registered
 * at construction feeds a debounced flow, so a burst of media changes becomes one requery of the
 * current category, plus the category the changed path belongs to if that list was already loaded.
 * Selection state lives in the isLocked flag of the FileInfo objects already held by each
 * LiveData, and edit mode is a separate StateFlow. The observer is unregistered in onCleared.
 */
package com.syteza.filemanager.fileCategory.other

import android.annotation.SuppressLint
import android.app.Application
import android.database.ContentObserver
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
import com.syteza.filemanager.sort.SortPreferences
import com.syteza.filemanager.utils.FileUtils
import com.syteza.filemanager.utils.resolvePath
import java.io.File
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The Application kept in app supplies the content resolver, the main looper for the observer and
 * the context for path resolution; it outlives any screen using this ViewModel.
 */
class OtherViewModel(val app: Application) : BaseViewModel(app) {
    /**
     * getLiveDataByCategory is the single mapping from FileCategory to these four holders, and its
     * exhaustive when forces a new category to get a holder too.
     */
    private val _audioLiveData = MutableLiveData<Resource<List<FileInfo>>>()
    private val _apkLiveData = MutableLiveData<Resource<List<FileInfo>>>()
    private val _zipLiveData = MutableLiveData<Resource<List<FileInfo>>>()
    private val _otherLiveData = MutableLiveData<Resource<List<FileInfo>>>()

    private val _editModeFlow = MutableStateFlow(false)
    /**
     * Has no replay, so a change emitted before the collector in addObserverForFileChangeFlow
     * subscribes is lost; a null element stands for a change notification that carried no URI.
     */
    private val fileChangeFlow = MutableSharedFlow<Uri?>()
    /**
     * Assigned by registerContentObserver from init, so it is set before onCleared reads it.
     */
    private lateinit var contentObserver: ContentObserver
    /**
     * Shared by all categories: starting an existence check for any list cancels the one still
     * running, whichever list that one belonged to.
     */
    private var checkJob: Job? =null

    /**
     * Set by the caller to the category on screen; the change collector always requeries this one
     * first.
     */
    var category: FileCategory = FileCategory.AUDIO

    /**
     * Both run at construction, so file changes are tracked from creation until onCleared
     * unregisters the observer.
     */
    init {
        registerContentObserver()

        addObserverForFileChangeFlow()
    }

    val apkLiveData: LiveData<Resource<List<FileInfo>>> get() = _apkLiveData
    val audioLiveData: LiveData<Resource<List<FileInfo>>> get() = _audioLiveData
    val otherLiveData: LiveData<Resource<List<FileInfo>>> get() = _otherLiveData
    val zipLiveData: LiveData<Resource<List<FileInfo>>> get() = _zipLiveData

    val editModeFlow: StateFlow<Boolean> get() = _editModeFlow

    private fun addObserverForFileChangeFlow() {
        viewModelScope.launch {
            // debounce(1000) waits until no new URI has arrived for one second and then passes on
            // only the last one, so copying fifty files in quick succession causes one refresh
            // rather than fifty.
            fileChangeFlow.debounce(1000).collect {
                requery(category, getSortType(category), getOrderType(category))
                val path =  if(it != null) it.resolvePath(app) else null
                // The changed path is mapped to a category by the FileUtils extension checks in
                // this order; a path that none of the three accepts counts as OTHER.
                val fileCategory = when {
                    FileUtils.isAudioFile(path) -> FileCategory.AUDIO
                    FileUtils.isApkFile(path) -> FileCategory.APK
                    FileUtils.isArchiveFile(path) -> FileCategory.ZIP
                    else -> FileCategory.OTHER
                }
                val liveData = getLiveDataByCategory(fileCategory)
                // value stays null until queryList first posts Loading for that category, so lists
                // that were never opened are not queried here.
                if(liveData.value != null){
                    requery(fileCategory, getSortType(fileCategory), getOrderType(fileCategory))
                }
            }
        }
    }

    // Drops entries whose files no longer exist on disk and republishes the list.
    private fun checkFileExist(
        fileList: List<FileInfo>,
        mutableLiveData: MutableLiveData<Resource<List<FileInfo>>>
    ) {
        checkJob?.cancel()
        checkJob = viewModelScope.launch(Dispatchers.IO) {
            val deferredList = ArrayList<Deferred<FileInfo?>>()
            fileList.forEach {
                // Each file is checked in its own IO coroutine, which yields the FileInfo when the
                // file is missing and null when it exists; for inputs [a, b, c] with b deleted,
                // the awaited list is [null, b, null].
                val deferred = async(Dispatchers.IO) {
                    val file = File(it.filePath)
                    if (!file.exists()) {
                        it
                    } else {
                        null
                    }
                }
                // These isActive checks let a check cancelled by a newer one stop early, before it
                // can post its list over the newer result.
                if (!isActive) return@launch
                deferredList.add(deferred)
            }
            var hasDeletedFile = false
            val awaitAll1 = deferredList.awaitAll()
            // A copy is edited so the list already posted is never mutated; remove drops the first
            // element equal to each missing entry, turning [a, b, c] into [a, c] in the example
            // above.
            val list = fileList.toMutableList()
            awaitAll1.forEach {
                if (!isActive) return@launch
                if (it != null) {
                    hasDeletedFile = true
                    list.remove(it)
                }
            }
            // Posting only when something was removed avoids a second, identical update after
            // every query.
            if (hasDeletedFile) {
                if (!isActive) return@launch
                mutableLiveData.postValue(Resource.Success(list))
            }
        }
    }

    private fun getLiveDataByCategory(category: FileCategory): MutableLiveData<Resource<List<FileInfo>>> {
        return when (category) {
            FileCategory.AUDIO -> _audioLiveData
            FileCategory.APK -> _apkLiveData
            FileCategory.ZIP -> _zipLiveData
            FileCategory.OTHER -> _otherLiveData
        }
    }

    private fun getOrderType(category: FileCategory): Sort.OrderType {
        // The preference tag is built from the enum name, e.g. "LocalOtherCategoryFragment_ZIP";
        // getSortType builds the same tag, so the sort type and order for one category are stored
        // under one key.
        val tag = "LocalOtherCategoryFragment_${category.name}"
        return SortPreferences.getOrderType(tag)
    }

    /**
     * getColumnIndex may return -1 according to its annotation; every column read below is in the
     * projection, which is what the suppression relies on.
     */
    @SuppressLint("Range")
    private suspend fun queryAudioList(
        sortType: Sort.SortType,
        orderType: Sort.OrderType
    ): List<FileInfo> =
        withContext(Dispatchers.IO) {
            val arrayList = arrayListOf<FileInfo>()
            val contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            val projection = arrayOf(
                "_id", "_data", "_size", "_display_name", "mime_type", "date_modified"
            )
            val bundle = Bundle()
            // Rows with a null path are dropped, and so is any path containing "/.", which covers
            // hidden files and everything inside hidden folders, e.g. "/sdcard/.thumbs/a.mp3".
            val selection = "_data not null" +
                    " and (_data not like '%/.%')"
            val sortOrder = Sort.toSortSql(sortType, orderType)

            // These Bundle keys are the values of the ContentResolver query-argument constants, so
            // the Bundle form of query receives the SQL selection and sort order that the String
            // form would take as separate arguments.
            bundle.putString("android:query-arg-sql-selection", selection)
            bundle.putString("android:query-arg-sql-sort-order", sortOrder)
            bundle.putInt("android:query-arg-sort-direction", 1)

            app.contentResolver.query(
                contentUri,
                projection,
                bundle,
                null
            )?.use { cursor ->
                while (cursor.moveToNext()) {
                    // Rows with a null path are skipped here; rows with an empty path are skipped
                    // by the check below.
                    val filePath =
                        cursor.getString(cursor.getColumnIndex("_data")) ?: continue

                    if (filePath.isNotEmpty()) {
                        val size = cursor.getLong(cursor.getColumnIndex("_size"))
                        val fileName =
                            cursor.getString(cursor.getColumnIndex("_display_name"))
                        val modifiedDate =
                            cursor.getLong(cursor.getColumnIndex("date_modified"))
                        val fileInfo = FileInfo().apply {
                            this.filePath = filePath
                            this.fileName = if (fileName.isNullOrEmpty()) {
                                // With no display name, the last path segment is used, so
                                // "/sdcard/Music/a.mp3" becomes "a.mp3".
                                filePath.substringAfterLast("/")
                            } else {
                                fileName
                            }
                            // date_modified is in seconds, so it is scaled to milliseconds: 1000
                            // becomes 1000000.
                            modifiedTimeMillis = modifiedDate * 1000
                            this.fileSize = size
                        }
                        arrayList.add(fileInfo)
                    }
                }
            }
            arrayList
        }

    private fun registerContentObserver() {
        // The Handler on the main looper makes onChange run on the main thread; it launches a
        // coroutine because emit is a suspend function.
        val h = Handler(app.mainLooper)
        contentObserver = object : ContentObserver(h) {
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                super.onChange(selfChange, uri)
                LogUtil.d(TAG, "onChange: ${if(uri != null) uri.resolvePath(app) else null}")
                viewModelScope.launch {
                    fileChangeFlow.emit(uri)
                }
            }
        }

        val contentResolver = app.contentResolver
        val externalContentUri = MediaStore.Files.getContentUri("external")
        // Passing true also delivers changes for URIs below the external files URI, not only for
        // that exact URI.
        contentResolver.registerContentObserver(
            externalContentUri,
            true,
            contentObserver
        )
    }

    /**
     * Each clause matches a path suffix with a negative substr offset and requires the character
     * before the dot not to be '/', so a file named just ".apk" is left out; for "/d/x.apk",
     * substr(-4) is ".apk" and substr(-5, 1) is "x". queryList sends AUDIO to queryAudioList, so
     * the empty AUDIO string is not used by that path.
     */
    private fun getSelectionSql(category: FileCategory): String {
        return when (category) {
            FileCategory.AUDIO -> {
                ""
            }
            FileCategory.APK -> {
                "((lower(substr(_data, -4)) = '.apk' and substr(_data, -5, 1) != '/')  ) or ((lower(substr(_data, -6)) = '.apk.1' and substr(_data, -7, 1) != '/') )"
            }
            // Extensions are grouped by length (3, 4 and 5 characters) because each group needs
            // its own substr offset.
            FileCategory.ZIP -> {
                "((lower(substr(_data, -3)) in ('.gz', '.7z') and substr(_data, -4, 1) != '/') ) or ((lower(substr(_data, -4)) in ('.zip', '.rar', '.lzh', '.tar', '.tgz', '.iso') and substr(_data, -5, 1) != '/') ) or ((lower(substr(_data, -5)) in ('.zipx', '.gtar') and substr(_data, -6, 1) != '/') )"
            }
            // queryFiles wraps this in NOT, so OTHER holds the files matching none of these
            // document, package, archive, image, video and audio suffixes.
            FileCategory.OTHER -> {
                "( (lower(substr(_data, -4)) in ('.dot', '.pdf', '.csv','.xla','.xlc','.xlm','.xlt','.xlw', '.doc', '.ppt','.pot','.pps','.vdx','.vsd','.vss','.vst','.vsw','.vsx','.vtx', '.xls') and substr(_data, -5, 1) != '/')  or (lower(substr(_data, -5)) in ('.epub', '.html', '.docx', '.pptx', '.xlsx') and substr(_data, -6, 1) != '/') or (lower(substr(_data, -3)) = '.rp' and substr(_data, -4, 1) != '/')  or ((lower(substr(_data, -4)) = '.apk' and substr(_data, -5, 1) != '/') ) or ((lower(substr(_data, -6)) = '.apk.1' and substr(_data, -7, 1) != '/') ) or ((lower(substr(_data, -3)) in ('.gz', '.7z') and substr(_data, -4, 1) != '/') ) or ((lower(substr(_data, -4)) in ('.zip', '.rar', '.lzh', '.tar', '.tgz', '.iso') and substr(_data, -5, 1) != '/') ) or ((lower(substr(_data, -5)) in ('.zipx', '.gtar') and substr(_data, -6, 1) != '/') ) or ((lower(substr(_data, -4)) in ('.jpg', '.png', '.gif', '.bmp') and substr(_data, -5, 1) != '/') ) or ((lower(substr(_data, -5)) in ('.webp', '.jpeg') and substr(_data, -6, 1) != '/') ) or ((lower(substr(_data, -4)) in ('.mp4', '.3gp', '.mkv', '.avi', '.flv', '.wmv', '.mov') and substr(_data, -5, 1) != '/') ) or (lower(substr(_data, -4)) in ('.mp3', '.wav', '.ogg', '.aac', '.wma', '.ape', '.m4a', '.amr') and substr(_data, -5, 1) != '/') ) or ((lower(substr(_data, -5)) in ('.alac', '.aiff', '.opus', '.flac') and substr(_data, -6, 1) != '/'))"
            }
        }
    }

    /**
     * Uses the same per-category tag as getOrderType.
     */
    private fun getSortType(category: FileCategory): Sort.SortType {
        val title = "LocalOtherCategoryFragment_${category.name}"

        return SortPreferences.getSortType(title)
    }

    private fun requery(
        category: FileCategory,
        sortType: Sort.SortType,
        orderType: Sort.OrderType
    ) {
        queryList(category, sortType, orderType)
    }

    @SuppressLint("Range")
    private suspend fun queryFiles(category: FileCategory): List<FileInfo> =
        withContext(Dispatchers.IO) {
            val arrayList = arrayListOf<FileInfo>()

            val contentUri = MediaStore.Files.getContentUri("external")
            val selectionSql = getSelectionSql(category)
            // The OTHER category is everything not matched by the known extensions; 12289 is the folder format.
            val selection = if(category == FileCategory.OTHER){
                "(NOT ($selectionSql)) and (_data not like '%/.%')  and (format != 12289) "
            } else{
                "($selectionSql) and (_data not like '%/.%')  and (format != 12289) "
            }
            val projection =
                arrayOf("_id", "_data", "_size", "_display_name", "date_modified")
            // No sort order is passed, so rows arrive in whatever order the provider returns them;
            // queryList sorts them in memory afterwards.
            app.contentResolver.query(
                contentUri,
                projection,
                selection,
                null,
                null
            )?.use { cursor ->
                while (cursor.moveToNext()) {
                    val filePath =
                        cursor.getString(cursor.getColumnIndex("_data")) ?: continue

                    if (filePath.isNotEmpty()) {
                        val size = cursor.getLong(cursor.getColumnIndex("_size"))
                        val fileName =
                            cursor.getString(cursor.getColumnIndex("_display_name"))
                        val modifiedDate =
                            cursor.getLong(cursor.getColumnIndex("date_modified"))
                        val fileInfo = FileInfo().apply {
                            this.filePath = filePath
                            this.fileName = if (fileName.isNullOrEmpty()) {
                                filePath.substringAfterLast("/")
                            } else {
                                fileName
                            }
                            modifiedTimeMillis = modifiedDate * 1000
                            this.fileSize = size
                        }
                        arrayList.add(fileInfo)
                    }
                }
            }
            arrayList
        }

    /**
     * Selection is cleared on the objects the LiveData already holds; no new value is posted, so
     * observers are not told about the flag change.
     */
    fun closeEditMode(category: FileCategory) {
        viewModelScope.launch {
            _editModeFlow.emit(false)
        }

        val liveData = getLiveDataByCategory(category)
        liveData.value?.data?.forEach {
            it.isLocked = false
        }
    }

    fun enterEditMode() {
        viewModelScope.launch {
            _editModeFlow.emit(true)
        }
    }

    /**
     * Null data counts as not all selected, but an empty list counts as all selected, because
     * firstOrNull then finds no unselected item.
     */
    fun isAllSelected(category: FileCategory): Boolean {
        val value = getLiveDataByCategory(category).value ?: return false
        val fileList = value.data ?: return false
        return fileList.firstOrNull { !it.isLocked } == null
    }

    fun queryList(
        category: FileCategory,
        sortType: Sort.SortType,
        orderType: Sort.OrderType
    ) {
        val liveData = getLiveDataByCategory(category)
        // Posting Loading also makes the category count as loaded for the change collector from
        // now on.
        liveData.postValue(Resource.Loading(null, 0))
        when (category) {
            FileCategory.AUDIO -> {
                viewModelScope.launch {
                    val list = queryAudioList(sortType, orderType)
                    // For any sort type except NAME, the list is posted in the order
                    // Sort.toSortSql asked the provider for; only NAME is sorted again in memory.
                    if (sortType != Sort.SortType.NAME) {
                        _audioLiveData.postValue(Resource.Success(list))
                        checkFileExist(list, _audioLiveData)
                        return@launch
                    }
                    val deferred = async(Dispatchers.IO) {
                        Sort.sortFileInfos(list, sortType, orderType)
                    }
                    val sortedFileList = deferred.await()
                    _audioLiveData.postValue(Resource.Success(sortedFileList))
                    checkFileExist(sortedFileList, _audioLiveData)
                }
            }

            // These three categories are always sorted in memory, because queryFiles passes no
            // sort order.
            FileCategory.APK,
            FileCategory.ZIP,
            FileCategory.OTHER,
            -> {
                viewModelScope.launch {
                    val fileList = queryFiles(category)
                    val sorted = async(Dispatchers.IO) {
                        Sort.sortFileInfos(fileList, sortType, orderType)
                    }.await()
                    val liveData = this@OtherViewModel.getLiveDataByCategory(category)
                    liveData.postValue(Resource.Success(sorted))
                    LogUtil.d("devuser", "count: ${sorted.size}")
                    checkFileExist(sorted, liveData)
                }
            }
        }
    }

    /**
     * isLocked serves as the selection flag; a list that has not been loaded counts as zero
     * selected.
     */
    fun getSelectedCount(category: FileCategory): Int {
        val liveData = getLiveDataByCategory(category)
        val fileList = liveData.value?.data ?: emptyList()
        return fileList.count {
            it.isLocked
        }
    }

    fun getSelectedFiles(category: FileCategory): List<FileInfo> {
        val value = getLiveDataByCategory(category).value
        val data = value?.data
        data ?: return emptyList()
        // filter returns a new list, so later changes to the LiveData do not alter the result.
        return data.filter {
            it.isLocked
        }
    }

    /**
     * If every item is selected, all are cleared; otherwise all are selected. The new state is
     * returned. With three items and one selected, all three become selected and true is returned;
     * an empty list counts as all selected, so the call returns false.
     */
    fun toggleSelectAll(category: FileCategory): Boolean {
        val isAllSelected = isAllSelected(category)
        getLiveDataByCategory(category).value?.data?.let { list ->
            list.forEach {
                it.isLocked = !isAllSelected
            }
        }
        return !isAllSelected
    }

    /**
     * Re-sorts the list already in memory without querying; if the category was never loaded, an
     * empty Success is posted.
     */
    fun sort(category: FileCategory, sortType: Sort.SortType, orderType: Sort.OrderType) {
        viewModelScope.launch {
            val liveData = getLiveDataByCategory(category)
            val list = liveData.value?.data ?: emptyList()
            val deferred = async(Dispatchers.IO) {
                Sort.sortFileInfos(list, sortType, orderType)
            }
            liveData.postValue(Resource.Success(deferred.await()))
        }
    }

    /**
     * A new PrivacySpaceRepository is created on every call.
     */
    override fun getRepository(): BaseRepository {
        return PrivacySpaceRepository(app)
    }

    override fun onCleared() {
        super.onCleared()
        val contentResolver = app.contentResolver
        // Unregistering stops onChange from launching into a scope that has already been
        // cancelled.
        contentResolver.unregisterContentObserver(contentObserver)
    }

    companion object {
        private const val TAG = "OtherViewModel"
    }
}
