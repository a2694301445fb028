/*
 * Holds the state for one path-browsing screen: its current path, the listed files, the sort
 * settings and a loading flag, all kept in LiveData for observers. Each load goes through
 * loadFileList, which cancels any earlier list job. It then fetches the entries either through the
 * Android data route or the plain file route, runs completeFileInfo over them and posts
 * Resource.Success. Selection is the isLocked flag on each FileInfo in the posted list, which the
 * count, select-all and hide methods read or change in place. Sorting and removal rebuild the list
 * off the main thread and post it again.
 */
package com.syteza.filemanager.pathBrowser

import android.app.Application
import android.os.Build
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.Resource
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.controller.KeyRegistry
import com.syteza.filemanager.mirror.utils.AndroidDataAccess
import com.syteza.filemanager.model.BaseRepository
import com.syteza.filemanager.model.BaseViewModel
import com.syteza.filemanager.sort.Sort
import com.syteza.filemanager.sort.SortPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PathBrowserViewModel(
    internal val type: PathBrowserType,
    isShowHidden: Boolean,
    private val sortSharedPreferencesKey: String,
    val app: Application,
    val repository: PathBrowserRepository,
) :
    BaseViewModel(app) {

    /** 当前是否显示隐藏文件，由 [loadFileList] 消费 */
    private var showHidden: Boolean = isShowHidden

    /**
     * The file the screen refers to, if any; set by callers, since nothing in this class assigns
     * it.
     */
    var currentFile: FileInfo? = null
    internal var listJob: Job? = null
    private var loadingJob: Job? = null
    /** 标识是否为首次加载，为 true 时 loadFileList 会清空 KeyRegistry */
    var firstLoad = true
    /**
     * 当前应该展示的路径
     */
    var currentPath = ""
        private set

    internal val fileListLiveData: MutableLiveData<Resource<List<FileInfo>>> = MutableLiveData()
    private val loadingLiveData: MutableLiveData<Boolean> = MutableLiveData()
    // 排序相关
    internal var sortType: Sort.SortType
    internal var orderType: Sort.OrderType
    /**
     * android data & obb 目录的授权
     */
    var documentFile: DocumentFile? = null

    val fileList: LiveData<Resource<List<FileInfo>>> = fileListLiveData

    val loading: LiveData<Boolean> = loadingLiveData

    /**
     * Loading starts here. If the type supplies a starting parent path, firstLoad is cleared first
     * so that KeyRegistry is kept. Otherwise the root path is loaded, and a null root becomes "",
     * which loadFileList ignores after clearing keys.
     */
    init {
        // 从SharedPreferences中获取初始排序方式
        sortType = SortPreferences.getSortType(sortSharedPreferencesKey)
        orderType = SortPreferences.getOrderType(sortSharedPreferencesKey)
        // 根据类型获取开始路径
        val beginPathParent = type.getBeginPathParent(app)
        if (beginPathParent != null) {
            firstLoad = false
            // A DocumentFile grant is fetched only for starting paths inside Android data or obb.
            if (AndroidDataAccess.isAndroidDataPath(beginPathParent)) {
                // 如果开始路径是 android data & obb 下路径,
                // 则需要android data & obb 目录的授权
                documentFile = type.getBeginPathParentDocumentFile(app, beginPathParent)
            }
            loadFileList(beginPathParent, showHidden = showHidden)
        } else {
            val rootPath = type.rootPath
            loadFileList(rootPath ?: "", showHidden = showHidden)
        }
    }

    /**
     * 在 [Dispatchers.IO] 执行
     */
    private suspend fun completeNormalFileInfo(list: List<FileInfo>) =
        withContext(Dispatchers.IO) { this.completeNormalFileInfo(list) }

    internal suspend fun fetchListInAndroidData(filePath: String, showHidden: Boolean): List<FileInfo> =
        withContext(Dispatchers.IO) {
            FetchListInAndroidData(filePath, this@PathBrowserViewModel, showHidden).run(this)
        }

    /**
     * 先取目录列表，再并发补全每个文件的信息
     */
    internal suspend fun fetchListInFile(filePath: String, showHidden: Boolean): List<FileInfo> =
        withContext(Dispatchers.IO) {
            val list = repository.fetchList(filePath)
            // The timing covers only the per-file completion, not the fetchList call above it.
            val start = System.currentTimeMillis()
            // 异步并发补全
            val completedASyncList = list.map { fileInfo ->
                async(Dispatchers.IO) { fetchMainFileInfo(fileInfo, showHidden, this@PathBrowserViewModel) }
            }.awaitAll().filterNotNull()
            LogUtil.d("PathBrowserViewModel", "completeFileInfo dir cost: ${System.currentTimeMillis() - start}")
            completedASyncList
        }

    fun showLoading() {
        loadingLiveData.postValue(true)
    }

    /**
     * 延迟 1 秒后再推送加载中状态
     */
    internal fun showLoadingAfterDelay() {
        // This job is launched in viewModelScope, not as a child of listJob, so cancelling listJob
        // does not stop it. loadFileList cancels it by hand, and a load that finishes within 1000
        // ms never posts Loading.
        loadingJob = viewModelScope.launch {
            delay(1000)
            fileListLiveData.postValue(Resource.Loading(null, 0, 0))
        }
    }

    private suspend fun completeAppFileInfo(list: List<FileInfo>) =
        withContext(Dispatchers.IO) { this.completeAppFileInfo(list) }

    private suspend fun completeDocumentFileInfo(list: List<FileInfo>) =
        withContext(Dispatchers.IO) { this.completeDocumentFileInfo(list, this@PathBrowserViewModel) }

    /**
     * 按路径类型选择补全方式
     */
    internal suspend fun completeFileInfo(list: List<FileInfo>, filePath: String) {
        // There are three cases. A path outside Android data gets normal completion. The Android
        // data root on API 33 or later gets app completion. Every other Android data path goes
        // through DocumentFile.
        if (!AndroidDataAccess.isAndroidDataPath(filePath)) {
            completeNormalFileInfo(list)
            return
        }
        if (AndroidDataAccess.isAndroidDataRoot(filePath) &&
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
        ) {
            completeAppFileInfo(list)
            return
        }
        completeDocumentFileInfo(list)
    }

    fun loadPath(filePath: String, withLoading: Boolean = true) =
        loadFileList(filePath, withLoading, showHidden)

    /**
     * While firstLoad is true, every call clears KeyRegistry, even one with an empty path, which
     * then does nothing else.
     */
    fun loadFileList(filePath: String, withLoading: Boolean = true, showHidden: Boolean) {
        if (firstLoad) {
            KeyRegistry.clearAll()
        }
        if (filePath.isEmpty()) {
            return
        }
        // currentPath is updated before the Documents UI check, so a later reload targets this
        // path even when no list was fetched.
        currentPath = filePath
        // Cancelling both jobs keeps a slower earlier load from posting its list or a Loading
        // state over this one.
        listJob?.cancel()
        loadingJob?.cancel()
        // When the Android data root must be opened through the Documents UI, an empty success is
        // posted at once and nothing is fetched.
        if (AndroidDataAccess.isAndroidDataRoot(filePath) && AndroidDataAccess.shouldUseDocumentsUi()) {
            fileListLiveData.postValue(Resource.Success(emptyList()))
            return
        }
        listJob = viewModelScope.launch {
            if (withLoading) {
                showLoadingAfterDelay()
            }
            val list = if (AndroidDataAccess.isAndroidDataPath(filePath)) {
                fetchListInAndroidData(filePath, showHidden)
            } else {
                fetchListInFile(filePath, showHidden)
            }
            completeFileInfo(list, filePath)
            // The pending delayed Loading post is cancelled before the result is posted.
            loadingJob?.cancel()
            fileListLiveData.postValue(Resource.Success(list))
        }
    }


    fun indexOfFile(filePath: String): Int {
        // This returns -1 both when no list has been loaded and when no entry has that path.
        return fileListLiveData.value?.data?.indexOfFirst { it.filePath == filePath } ?: -1
    }

    fun countSelected(): Int {
        val list = fileListLiveData.value?.data ?: return 0
        if (list.isNullOrEmpty()) return 0
        // isLocked serves as the selection flag throughout this class.
        return list.count { it.isLocked }
    }

    fun getSelectedFiles(): List<FileInfo> {
        return fileListLiveData.value?.data?.filter { it.isLocked } ?: listOf()
    }

    /**
     * 没有高亮选中时为 true
     */
    fun isNoneSelected(): Boolean =
        fileListLiveData.value?.data?.find { it.isLocked } == null

    /**
     * 按当前路径重新加载
     */
    fun reload(withLoading: Boolean = true) = loadFileList(currentPath, withLoading, showHidden)

    /**
     * The new value is stored first so that later loadPath and reload calls keep using it.
     */
    fun setShowHidden(isShowHidden: Boolean) {
        this.showHidden = isShowHidden
        loadFileList(currentPath, showHidden = isShowHidden)
    }

    /**
     * 移除文件
     */
    fun removeFiles(removedIdList: List<String>) {
        viewModelScope.launch {
            val newList = async(Dispatchers.IO) { removeFilesFromList(this@PathBrowserViewModel, removedIdList) }.await()
            fileListLiveData.postValue(Resource.Success(newList))
        }
    }

    /**
     * 全部选中或全部取消选中，返回操作后的选中状态
     */
    fun toggleSelectAll(): Boolean {
        // If nothing is selected, every item is set to locked and true is returned. Otherwise
        // every item is cleared and false is returned. The flags change in place on the current
        // items and no new value is posted.
        val flag = isNoneSelected()
        fileListLiveData.value?.data?.forEach {
            it.isLocked = flag
        }
        return flag
    }

    fun sort(sortType: Sort.SortType, orderType: Sort.OrderType) {
        // The new choices are stored before the launch, so the view model already holds them when
        // sortFileList receives it.
        this.sortType = sortType
        this.orderType = orderType

        viewModelScope.launch {
         val sortedList = async(Dispatchers.IO) { sortFileList(this@PathBrowserViewModel, sortType, orderType) }.await()
            fileListLiveData.postValue(Resource.Success(sortedList))
        }
    }

    /**
     * Builds a new PathBrowserRepository from app on each call.
     */
    override fun getRepository(): BaseRepository {
        return PathBrowserRepository(app)
    }

    /**
     * 隐藏加载状态并取消所有选中
     */
    fun hideLoading() {
        loadingLiveData.postValue(false)
        // Selection is cleared in place on the posted items, without posting a new list.
        fileListLiveData.value?.data?.forEach {
            it.isLocked = false
        }
    }

    companion object
}
