/*
 * Builds photo albums by grouping MediaStore images by parent folder, and publishes the album list
 * and the sorted files of one album through LiveData. At init, queryAlbumList runs queryAlbum on
 * IO, stores the folder-to-files map under the mutex, and posts AlbumModels with camera first,
 * screenshots second and other folders after. A ContentObserver on the images URI emits into
 * fileChangeFlow, and a debounced collector then reloads everything. Selection is the isLocked
 * flag on each FileInfo in albumDetailList, and selectionMode only reports whether selection mode
 * is on.
 */
package com.syteza.filemanager.fileCategory.pic

import android.annotation.SuppressLint
import android.app.Application
import android.content.ContentResolver
import android.database.ContentObserver
import android.media.MediaScannerConnection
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
import com.syteza.filemanager.sort.Sort.OrderType
import com.syteza.filemanager.sort.Sort.SortType
import com.syteza.filemanager.sort.SortPreferences
import com.syteza.filemanager.utils.AppLogger
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Owns a content observer that is registered in init and unregistered in onCleared, so each
 * instance listens for image changes for its whole lifetime.
 */
class AlbumViewModel(val app: Application) : BaseViewModel(app) {

    companion object {
        private const val TAG = "AlbumViewModel"
        // Folder names of the camera and screenshot albums, as the album query orders them.
        private const val CAMERA = "camera"
        private const val SCREEN_SHOT = "screenshots"
    }

    /**
     * Goes from Loading, posted at the start of each query, to Success once the album models are
     * built.
     */
    internal val albumListState = MutableLiveData<Resource<List<AlbumModel>>>()

    /**
     * A var because reset swaps in a new instance, and observers still attached to the old
     * instance stop getting updates.
     */
    internal var albumDetailList = MutableLiveData<List<FileInfo>>()

    private val selectionMode = MutableLiveData<Boolean>()

    /**
     * Keyed by absolute parent folder path, with each list in query order (newest first). It is
     * replaced whole under the mutex on each reload.
     */
    internal var albumPathMap: Map<String, List<FileInfo>> = mutableMapOf()

    /**
     * Last album opened by queryAlbumDetail, so a reload can refresh its detail list. Null after
     * reset.
     */
    private var albumPath: String? = null

    /**
     * Cancelled by each new query so only the latest reload posts results.
     */
    private var queryJob: Job? = null

    private var detailJob: Job? = null

    private lateinit var observer: ContentObserver

    /**
     * Built with no replay or buffer, so emit suspends until the debounced collector takes the
     * value.
     */
    internal val fileChangeFlow = MutableSharedFlow<Boolean>()

    private fun addObserverForFileChangeFlow(){
        viewModelScope.launch {
            // A burst of changes collapses into one reload, 2 s after the last change. For
            // example, 50 images saved 100 ms apart give one reload.
            fileChangeFlow.debounce(2000L).collect { reloadAlbumList() }
        }
    }

    /**
     * Only paths in the given folders are checked. Scanning runs without callbacks and is not
     * awaited.
     */
    private suspend fun checkFileExist(
        albumPathList: MutableList<String>,
        albumPathListMap: Map<String, List<FileInfo>>
    ) = withContext(Dispatchers.IO) {
        // Rescan images whose files are gone so MediaStore drops their entries
        val missingPaths = albumPathList.flatMap { path ->
            albumPathListMap[path].orEmpty().mapNotNull { it.filePath }.filter { !File(it).exists() }
        }
        if (missingPaths.isNotEmpty()) {
            MediaScannerConnection.scanFile(app, missingPaths.toTypedArray(), null, null)
        }
    }

    /**
     * Reads the order stored under the same key as the sort type, so a refreshed detail list
     * matches the sort the detail screen saved.
     */
    private fun loadOrderType(): Sort.OrderType {
        return SortPreferences.getOrderType("LocalAlbumDetailFragment")
    }

    private fun loadSortType(): Sort.SortType {
        return SortPreferences.getSortType("LocalAlbumDetailFragment")
    }

    internal val mutex = Mutex()

    /**
     * The first query starts before the observer and collector exist, so changes during it only
     * reload if they arrive after registration.
     */
    init {
        queryAlbumList()
        registerContentObserver()
        addObserverForFileChangeFlow()
    }

    private fun queryAlbumList(){
        LogUtil.d("AlbumDebug","queryAlbumList")
        queryJob?.cancel()
        queryJob = viewModelScope.launch {
            albumListState.postValue(Resource.Loading(null, 0))
            val start  =System.currentTimeMillis()
            val (albumPathList,albumPathListMap) = queryAlbum()
            mutex.withLock {
                albumPathMap = albumPathListMap
            }
            // Re-sorts the open album from the new map; if its folder is gone, the detail list
            // becomes empty.
            if (albumPath != null) {
                queryAlbumDetail(albumPath ?: "", loadSortType(), loadOrderType())
            }
            // sortedBy is stable, so folders of equal rank keep queryAlbum's first-seen order. For
            // example, Download, DCIM/Camera and Pictures/Screenshots become Camera (0),
            // Screenshots (1), Download (2). The names are compared lowercased, so Camera matches.
            val albumModelsDeferred = async(Dispatchers.Default){
                albumPathList.map { string ->
                    val list = albumPathListMap[string] ?: mutableListOf()
                    AlbumModel(
                        string,
                        list,
                        list.size,
                    )
                }.sortedBy { model ->
                    return@sortedBy if (CAMERA == File(model.filePath).name.lowercase()) 0
                    else if (SCREEN_SHOT == File(model.filePath).name.lowercase()) 1
                    else 2
                }
            }
            val albumModels = albumModelsDeferred.await()
            LogUtil.d("AlbumDebug","cost: ${System.currentTimeMillis()-start}")
            albumListState.postValue(Resource.Success(albumModels))

            // Runs after Success is posted so file checks don't delay the display. toMap hands
            // over a snapshot.
            checkFileExist(albumPathList,albumPathListMap.toMap())
        }

    }

    private fun registerContentObserver(){
        val handler = Handler(app.mainLooper)
        // The handler uses the main looper, so onChange runs on the main thread and launches a
        // coroutine for the suspending emit.
        observer = object :ContentObserver(handler){
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                super.onChange(selfChange, uri)
                viewModelScope.launch {
                    fileChangeFlow.emit(true)
                }
                LogUtil.d("AlbumViewModel","onChange: $uri")
            }

        }
        // Passing true for descendants makes changes to single image URIs trigger too, not only
        // the collection URI.
        app.contentResolver.registerContentObserver(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            true,
            observer
        )
    }

    private fun unregisterContentObserver2(){
        app.contentResolver.unregisterContentObserver(observer)
    }

    val albumList: LiveData<Resource<List<AlbumModel>>> get() = albumListState

    val detailList : LiveData<List<FileInfo>> get() = albumDetailList

    /**
     * isLocked serves as the selected flag. The count is zero when no list has been posted.
     */
    val selectedCount: Int
        get() {
            val list = albumDetailList.value ?: return 0
            return list.count { it.isLocked }
        }

    val selectedFiles : List<FileInfo>
        get() {
            val list = albumDetailList.value ?: return emptyList()
            return list.filter { it.isLocked }
        }

    override fun getRepository(): BaseRepository {
        return PrivacySpaceRepository(app)
    }

    /**
     * A failure to unregister is only logged, so super.onCleared still runs.
     */
    override fun onCleared() {
        try {
            unregisterContentObserver2()
        } catch (e: Throwable) {
        AppLogger.error(TAG, "unregisterContentObserver $e")
        }
        super.onCleared()
        LogUtil.d("AlbumDebug","album onclered")
    }

    internal fun reloadAlbumList(){
        queryAlbumList()
    }

    @SuppressLint("Range")
    private suspend fun queryAlbum(): Pair<MutableList<String>, MutableMap<String, MutableList<FileInfo>>> = withContext(Dispatchers.IO){
        val list = mutableListOf<FileInfo>()
        val map = mutableMapOf<String,MutableList<FileInfo>>()
        val pathList = mutableListOf<String>()

        val uri: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.DATE_MODIFIED,
        )
        val queryArgs = Bundle()

        // Rows come camera bucket first, then screenshots, then the rest, each newest first, so
        // within a folder files stay in time-descending order.
        val queryOrder = " case when lower(bucket_display_name) = 'camera' then 3 when lower(bucket_display_name) = 'screenshots' then 2 else 1 end desc ," +
                Sort.toSortSql(SortType.TIME,OrderType.DESCEND)

        // Rows with a null DATA column are filtered in SQL. Empty paths are skipped below.
        queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, "${MediaStore.MediaColumns.DATA} not null")
        queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, queryOrder)
        queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING)

        with(app.contentResolver.query(
            uri,
            projection,
            queryArgs,
            null,
        )) {
            this?.use { c ->
                while (c.moveToNext()) {
                    val path = c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATA))
                    if (path != null && path.isNotEmpty()) {
                        val fileSize = c.getLong(c.getColumnIndex(MediaStore.MediaColumns.SIZE))
                        val displayName = c.getString(c.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME))

                        val fileInfo = FileInfo()

                        fileInfo.filePath = path
                        // With no display name, the name falls back to the last path segment:
                        // /storage/emulated/0/DCIM/Camera/IMG_1.jpg gives IMG_1.jpg.
                        fileInfo.fileName = if (displayName.isNullOrEmpty()) path.substringAfterLast("/") else displayName
                        // DATE_MODIFIED is in seconds; for example, 1000 becomes 1000000 ms.
                        fileInfo.modifiedTimeMillis = c.getLong(c.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED)) * 1000
                        fileInfo.fileSize = fileSize
                        list.add(fileInfo)
                        // A path with no parent is grouped under the empty-string key.
                        val parentPath = File(path).parentFile?.absolutePath ?: ""
                        // Only the first file of a folder appends that folder to pathList, so each
                        // folder is listed once.
                        if (map.containsKey(parentPath)){
                            (map[parentPath] as MutableList<FileInfo>).add(fileInfo)
                        }else{
                            map[parentPath] = mutableListOf(fileInfo)
                            pathList.add(parentPath)
                        }
                    }
                }
            }
        }

        Pair(pathList,map)
    }

    /**
     * The saved album is forgotten, so later reloads no longer refresh a detail list.
     */
    fun reset() {
        albumDetailList = MutableLiveData()
        albumPath = null
    }

    /**
     * Flags are cleared in place with no new list posted, so detail observers are not notified of
     * the change.
     */
    fun clearSelection() {
        selectionMode.postValue(false)
        albumDetailList.value?.forEach { it.isLocked = false }
    }

    fun enterSelectionMode() {
        selectionMode.postValue(true)
    }

    fun getSelectionMode(): LiveData<Boolean> {
        return selectionMode
    }

    /**
     * An empty list counts as all selected, and a missing list as not.
     */
    fun isAllSelected(): Boolean{
        return albumDetailList.value?.all { it.isLocked } ?: false
    }

    /**
     * Records the album even before the map loads, so the reload in queryAlbumList can repeat this
     * call.
     */
    fun queryAlbumDetail(albumPath: String, sortType: SortType, orderType: OrderType){
        this.albumPath = albumPath
        detailJob?.cancel()
        detailJob = viewModelScope.launch {
            // If the map has not loaded yet, the result is empty. Once the album query finishes,
            // it calls this method again for the saved albumPath; that call cancels this one, so
            // the empty list can never post after the loaded one.
            val albumPathFileInfoList = albumPathMap[albumPath] ?: emptyList()
            val sortDetailJob = async(Dispatchers.Default){
                Sort.sortFileInfos(albumPathFileInfoList,sortType, orderType)
            }
            val sortDetailResult = sortDetailJob.await()
            albumDetailList.postValue(sortDetailResult)
        }
    }

    /**
     * If all items are selected, it clears them; otherwise it selects every item. It returns the
     * new state, which is false for an empty list.
     */
    fun toggleSelectAll() :Boolean{
        val isAllSelected = isAllSelected()

       albumDetailList.value?.forEach {
            it.isLocked = !isAllSelected
       }
        return !isAllSelected

    }

    /**
     * Sorts whatever list is currently posted. This job is not stored in detailJob, so
     * queryAlbumDetail does not cancel it.
     */
    fun sort(sortType: SortType,orderType: OrderType){
        viewModelScope.launch {
            val sortByDetailOrderTypeJob = async(Dispatchers.Default){
                Sort.sortFileInfos(albumDetailList.value ?: emptyList(),sortType,orderType)
            }
            val sortByDetailOrderTypeResult = sortByDetailOrderTypeJob.await()
            albumDetailList.postValue(sortByDetailOrderTypeResult)
        }
    }


}
