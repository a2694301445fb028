/*
 * Loads document files from the MediaStore, splits them into a "latest" list and per-type lists
 * (Word, Excel, PowerPoint, PDF, other), and exposes each as LiveData of Resource states. A LATEST
 * query with distribution fills the latest list and also feeds distributeToCategory, which
 * classifies by extension and sorts each category with its own saved sort settings. After every
 * posted list, a background check drops entries whose files no longer exist on disk and re-posts
 * the pruned list. A ContentObserver on external files pushes into a debounced flow that re-runs
 * the queries for currentCategory and LATEST. Selection state lives in each FileInfo's isLocked
 * flag, so the selection methods read and mutate the objects held by the current LiveData value.
 */
package com.syteza.filemanager.fileCategory.document

import android.annotation.SuppressLint
import android.app.Application
import android.database.ContentObserver
import android.net.Uri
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
 * The init block registers the observer before onCleared can run, so the lateinit observer is
 * always set when it is unregistered.
 */
class DocumentViewModel(val app: Application) : BaseViewModel(app) {

    // 单选部分
    var currentCategory = DocCategory.LATEST
    /**
     * One LiveData per DocCategory; getLiveData maps each category to its holder, so a new
     * category needs a field here, a branch there, and a branch in getExtensions and
     * buildSelection.
     */
    private val latestLiveData = MutableLiveData<Resource<List<FileInfo>>>()
    private val wordLiveData = MutableLiveData<Resource<List<FileInfo>>>()
    private val excelLiveData = MutableLiveData<Resource<List<FileInfo>>>()
    private val pptLiveData = MutableLiveData<Resource<List<FileInfo>>>()
    private val pdfLiveData = MutableLiveData<Resource<List<FileInfo>>>()
    private val otherLiveData = MutableLiveData<Resource<List<FileInfo>>>()

    // 多选部分
    private val editModeState = MutableStateFlow(false)

    // 文件监听部分
    private lateinit var observer: ContentObserver
    /**
     * Carries change signals from the ContentObserver; values are ignored, only arrival matters
     * for the debounce.
     */
    private val fileChangeFlow = MutableSharedFlow<Boolean>()
    /**
     * Held so a newer existence check cancels an older one before it can post stale results.
     */
    private var latestCheckJob: Job? = null  // 检查最新文档是否存在的任务
    /**
     * Shared by every non-latest category, so starting a check for one category cancels a pending
     * check for another.
     */
    private var otherCheckJob: Job? = null   // 检查 Other 文档是否存在的任务

    init {
        registerContentObserver()
        observeFileChanges()
    }

    /**
     * 观察文件变化
     */
    private fun observeFileChanges() {
        viewModelScope.launch {
            // debounce(1000) collapses bursts: five onChange calls within one second trigger a
            // single refresh, one second after the last of them.
            fileChangeFlow.debounce(1000).collect {
                val sortType = loadSortType(currentCategory)
                val orderType = loadOrderType(currentCategory)
                // For a non-latest category this re-queries that category and also re-queries the
                // latest list without distributing it.
                applySortSettings(currentCategory,sortType, orderType)
                // 文件变化时，刷新最新文档
                if (currentCategory !=  DocCategory.LATEST) {
                    // Through applySortSettings this reaches sortLatest, which re-queries latest
                    // with distribution, so the per-type lists are rebuilt too.
                    applySortSettings(DocCategory.LATEST,loadSortType(DocCategory.LATEST), loadOrderType(DocCategory.LATEST))
                }
            }
        }
    }


    /**
     * Removes entries whose files are missing, posts the pruned latest list only if something was
     * removed, and, when shouldDistribute is true, rebuilds the per-type lists from it.
     */
    private fun checkLatestFilesExist(fileList: List<FileInfo>, shouldDistribute: Boolean) {
        latestCheckJob?.cancel()
        latestCheckJob = viewModelScope.launch(Dispatchers.IO) {
            // 过滤数据:判断文件是否存在并过滤不存在的文件，但防止遍历中的修改造成的崩溃
            val asyncList = fileList.map {
                // Each existence check runs as its own IO coroutine; a missing file yields the
                // FileInfo itself, an existing one yields null, so the non-null results are
                // exactly the entries to drop.
                val deferred = async(Dispatchers.IO) {
                    val isExists = File(it.filePath).exists()
                    if (isExists) {
                        null
                    } else {
                        it
                    }
                }
                if (!isActive) return@launch
                deferred
            }
            // Results come back in the same order as fileList, one per entry.
            val filterList = asyncList.awaitAll()

            // 过滤数据
            val copyList = fileList.toMutableList()
            var shouldUpdate = false
            filterList.forEach {
                // 任务被取消
                if (!isActive) return@launch
                // 获取到不存在的结果
                if (it != null) {
                    // 存在需要过滤数据
                    shouldUpdate = true
                    // Removes by equality from the copy, so the caller's list is not modified.
                    copyList.remove(it)
                }
            }
            // 没有过滤数据，直接返回
            if (!shouldUpdate) {
                // Nothing was missing, so the already posted list stays and no extra LiveData
                // update happens.
                return@launch
            }
            if (!isActive) return@launch
            // 更新 TAB 数据
            latestLiveData.postValue(Resource.Success(copyList))
            // 重新分配 TAB 数据
            if (shouldDistribute) {
                // Passes a read-only copy so distribution does not share the mutable list.
                distributeToCategory(copyList.toList())
            }
        }

    }

    /**
     * Same pruning as the latest check, but posts to the given category's LiveData and never
     * redistributes.
     */
    private fun checkOtherFilesExist(fileList: List<FileInfo>, liveData: MutableLiveData<Resource<List<FileInfo>>>) {
        otherCheckJob?.cancel()
        otherCheckJob = viewModelScope.launch(Dispatchers.IO) {
            val asyncList = fileList.map {
                val deferred = async(Dispatchers.IO) {
                    val isExists = File(it.filePath).exists()
                    if (isExists) null else it
                }
                if (!isActive) return@launch
                deferred
            }
            val filterList = asyncList.awaitAll()

            val copyList = fileList.toMutableList()
            var shouldUpdate = false
            filterList.forEach {
                if (!isActive) return@launch
                if (it != null) {
                    shouldUpdate = true
                    copyList.remove(it)
                }
            }
            if (!shouldUpdate) return@launch
            if (!isActive) return@launch
            liveData.postValue(Resource.Success(copyList))
        }
    }

    /**
     * Posts Loading to every non-latest category, classifies allList by file extension, sorts each
     * group with that category's own saved settings, then posts Success per category.
     */
    private fun distributeToCategory(allList: List<FileInfo>) {
        viewModelScope.launch {
            // 更新状态
            DocCategory.values().toMutableList().apply {
                remove(DocCategory.LATEST)
                forEach {
                    getLiveData(it).postValue(Resource.Loading())
                }
            }

            // 更新数据
            // 创建分组数据
            val classifyAsync = async(Dispatchers.IO) {
                val wordList = mutableListOf<FileInfo>()
                val excelList = mutableListOf<FileInfo>()
                val pptList = mutableListOf<FileInfo>()
                val pdfList = mutableListOf<FileInfo>()
                val otherList = mutableListOf<FileInfo>()
                allList.forEach {
                    // Extension comparison is lowercase, so "Report.DOCX" gives "docx" and lands
                    // in WORD.
                    val extension = File(it.filePath).extension.lowercase()
                    // The first matching branch wins; anything that matches none of the four
                    // lists, including an empty extension, goes to OTHER.
                    when {
                        getExtensions(DocCategory.WORD).contains(extension) -> wordList.add(it)
                        getExtensions(DocCategory.EXCEL).contains(extension) -> excelList.add(it)
                        getExtensions(DocCategory.PPT).contains(extension) -> pptList.add(it)
                        getExtensions(DocCategory.PDF).contains(extension) -> pdfList.add(it)
                        else -> otherList.add(it)
                    }
                }
                mapOf(
                    DocCategory.WORD to wordList, DocCategory.EXCEL to excelList,
                    DocCategory.PPT to pptList, DocCategory.PDF to pdfList, DocCategory.OTHER to otherList,
                )
            }
            val classify = classifyAsync.await()
            // 排序
            val sortAsyncMap = mutableMapOf<DocCategory, Deferred<List<FileInfo>>>()
            val categoryList = DocCategory.values().toMutableList().apply { remove(DocCategory.LATEST) }
            categoryList.forEach {
                // Each category is sorted in its own IO coroutine so the five sorts run
                // concurrently.
                val asyncSort = async(Dispatchers.IO) {
                    val list = classify[it] ?: emptyList()
                    Sort.sortFileInfos(list, loadSortType(it), loadOrderType(it))
                }
                sortAsyncMap[it] = asyncSort
            }
            val doubleMap = mutableMapOf<DocCategory, List<FileInfo>>()
            // Awaiting in map order means posting starts only after every sort has finished.
            sortAsyncMap.onEach { (key, deferred) ->
                val list = deferred.await()
                doubleMap[key] = list
            }
            // 输出状态
            // 更新数据
            doubleMap.forEach {
                getLiveData(it.key).postValue(Resource.Success(it.value))
            }
        }
    }

    /**
     * Returns the lowercase extensions without a dot used for in-memory classification;
     * buildSelection encodes the same sets for the database query.
     */
    private fun getExtensions(docCategory: DocCategory) : List<String> {
        when (docCategory) {
            DocCategory.LATEST -> return listOf(
                "dot", "pdf", "csv",
                "xla", "xlc", "xlm", "xlt", "xlw",
                "doc", "ppt",
                "pot", "pps",
                "vdx", "vsd", "vss", "vst", "vsw", "vsx", "vtx",
                "xls", "epub", "html",
                "docx", "pptx", "xlsx", "rp")
            DocCategory.WORD -> return listOf("doc","docx")
            DocCategory.EXCEL -> return listOf("xls","xlsx")
            DocCategory.PPT -> return listOf("ppt","pptx")
            DocCategory.PDF -> return listOf("pdf")
            DocCategory.OTHER -> return listOf(
                "dot","csv",
                "xla", "xlc", "xlm", "xlt", "xlw",
                "pot", "pps",
                "vdx", "vsd", "vss", "vst", "vsw", "vsx", "vtx",
                "epub", "html",
                "rp")
        }
    }

    private fun getLiveData(docCategory: DocCategory) : MutableLiveData<Resource<List<FileInfo>>> {
        return when (docCategory) {
            DocCategory.LATEST -> latestLiveData
            DocCategory.WORD -> wordLiveData
            DocCategory.EXCEL -> excelLiveData
            DocCategory.PPT -> pptLiveData
            DocCategory.PDF -> pdfLiveData
            DocCategory.OTHER -> otherLiveData
        }
    }

    private fun loadOrderType(docCategory: DocCategory) : Sort.OrderType {
        // Sort preferences are stored per category under a key such as
        // "LocalDocumentCategoryFragment_WORD".
        return SortPreferences.getOrderType("LocalDocumentCategoryFragment_${docCategory.name}")
    }

    /**
     * getColumnIndex can return -1, which lint flags; the requested projection includes every
     * column read here.
     */
    @SuppressLint("Range")
    private suspend fun queryFiles(docCategory: DocCategory) = withContext(Dispatchers.IO) {
        val fileInfoList = mutableListOf<FileInfo>()
        val mediaUri = MediaStore.Files.getContentUri("external")
        // Adds two filters to the category condition: paths with a segment that starts with a dot
        // are excluded, and so are rows whose format column equals the given value.
        val selection = buildSelection(docCategory) + " and (_data not like '%/.%') " + " and (format != 12289) "
        val columns = arrayOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.DATE_MODIFIED
        )

        // A null cursor leaves the list empty; use closes the cursor even if reading throws.
        app.contentResolver.query(mediaUri, columns, selection, null, null)?.use { cursor ->
            while (cursor.moveToNext()) {
                val pathIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA)
                // Rows without a path are skipped because every later step, including existence
                // checks and classification, depends on the path.
                val path = cursor.getString(pathIndex) // 路径可能为空
                if (path.isNullOrEmpty()) {
                    continue
                }
                // Images.Media column constants share their names with Files.FileColumns through
                // MediaColumns, so these indices resolve against the Files projection.
                val sizeIndex = cursor.getColumnIndex(MediaStore.Images.Media.SIZE)
                val fileSize = cursor.getLong(sizeIndex)
                val nameIndex = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)
                val name = cursor.getString(nameIndex)
                val modifiedIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED)
                val modifiedTime = cursor.getLong(modifiedIndex)

                val fileInfo = FileInfo().apply {
                    filePath = path
                    // When the display name is null or empty the last path segment is used, e.g.
                    // "/sdcard/a/b.pdf" gives "b.pdf".
                    fileName = if (name.isNullOrEmpty()) path.substringAfterLast("/") else name
                    // DATE_MODIFIED is in seconds; multiplying gives milliseconds, e.g. 1700000000
                    // becomes 1700000000000.
                    modifiedTimeMillis = modifiedTime * 1000
                    this.fileSize = fileSize
                }
                fileInfoList.add(fileInfo)
            }
        }
        fileInfoList
    }

    private fun loadSortType(docCategory: DocCategory) : Sort.SortType {
        return SortPreferences.getSortType("LocalDocumentCategoryFragment_${docCategory.name}")
    }

    /**
     * LATEST goes through sortLatest, which re-queries and redistributes; other categories are
     * re-queried, and the latest list is refreshed with its own saved settings but not
     * redistributed.
     */
    private fun applySortSettings(category: DocCategory ,sortType: Sort.SortType, orderType: Sort.OrderType) {
        if (category ==  DocCategory.LATEST) {
            sortLatest(sortType, orderType)
            return
        }
        queryList(category, sortType, orderType)
        if (category !=  DocCategory.LATEST) {
            // 非最新文档需要重新查询最新文档列表
            queryLatestList(loadSortType(DocCategory.LATEST), loadOrderType(DocCategory.LATEST), false)
        }
    }

    // 查询最新文档
    private fun queryLatestList(
        sortType: Sort.SortType,
        orderType: Sort.OrderType,
        split: Boolean
    ) {
        // Each call starts an independent coroutine, so overlapping refreshes can post in any
        // order; the last post wins.
        viewModelScope.launch {
            latestLiveData.postValue(Resource.Loading())
            val filterList = queryFiles(DocCategory.LATEST)
            val sortedList = async(Dispatchers.IO) {
                Sort.sortFileInfos(filterList, sortType, orderType)
            }.await()

            latestLiveData.postValue(Resource.Success(sortedList))
            // Distribution receives the unsorted query result because each category applies its
            // own sort settings.
            if (split) {
                // 从全部中分出来
                distributeToCategory(filterList)
            }
            // The split flag is forwarded so pruned results redistribute only when this call also
            // distributed.
            checkLatestFilesExist(sortedList, split)
        }
    }

    private fun queryList( docCategory: DocCategory,  sortType: Sort.SortType, orderType: Sort.OrderType) {
        // LATEST requests always distribute, so the per-type lists follow the latest list.
        if (docCategory == DocCategory.LATEST) {
            // 查询最新文档
            queryLatestList(sortType, orderType, true)
            return
        }

        // 查询指定分类文档
        viewModelScope.launch {
            val liveData = getLiveData(docCategory)
            // 更新状态
            liveData.postValue(Resource.Loading())
            // 更新数据
            val list = queryFiles(docCategory)
            val sortedList = async(Dispatchers.IO) {
                Sort.sortFileInfos(list, sortType, orderType)
            }.await()
            // 输出状态
            // 更新数据
            liveData.postValue(Resource.Success(sortedList))
            // Pruning runs after the unpruned list is already visible, so observers can see two
            // Success values in a row.
            checkOtherFilesExist(sortedList, liveData)
        }
    }

    private fun registerContentObserver() {
        // The Handler on the main looper delivers onChange on the main thread; emitting goes
        // through a coroutine because emit is a suspending call.
        observer = object : ContentObserver(Handler(app.mainLooper)) {
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                super.onChange(selfChange, uri)
                LogUtil.d("DocumentViewModel", "onChange: ${uri?.let { it.resolvePath(app) }}")
                viewModelScope.launch {
                    fileChangeFlow.emit(true)
                }
            }
        }

        val uri = MediaStore.Files.getContentUri("external")
        // notifyForDescendants is true, so changes to individual file URIs under this collection
        // also trigger onChange.
        app.contentResolver.registerContentObserver(uri, true, observer)
    }


    /**
     * Matches extensions on the tail of _data case-insensitively, and the extra character check
     * requires something before the dot in the file name: "/docs/.pdf" has '/' at position -5 and
     * is excluded, while "/docs/a.pdf" has 'a' and passes.
     */
    private fun buildSelection(docCategory: DocCategory): String {
        when (docCategory) {
            // The three tail lengths cover four-character extensions like ".pdf", five-character
            // ones like ".docx", and the three-character ".rp".
            DocCategory.LATEST -> return " ((lower(substr(_data, -4)) in ('.dot', '.pdf', '.csv','.xla','.xlc','.xlm','.xlt','.xlw', '.doc', '.ppt','.pot','.pps','.vdx','.vsd','.vss','.vst','.vsw','.vsx','.vtx', '.xls') and substr(_data, -5, 1) != '/') "+
                    " or (lower(substr(_data, -5)) in ('.epub', '.html', '.docx', '.pptx', '.xlsx') and substr(_data, -6, 1) != '/') "+
                    " or (lower(substr(_data, -3)) = '.rp' and substr(_data, -4, 1) != '/')) "
            DocCategory.WORD -> return " ((lower(substr(_data, -4)) in ('.doc') and substr(_data, -5, 1) != '/') "+
                    " or (lower(substr(_data, -5)) in ('.docx') and substr(_data, -6, 1) != '/')) "
            DocCategory.EXCEL -> return " ((lower(substr(_data, -4)) in ('.xls') and substr(_data, -5, 1) != '/') "+
                    " or (lower(substr(_data, -5)) in ('.xlsx') and substr(_data, -6, 1) != '/')) "
            DocCategory.PPT -> return " ((lower(substr(_data, -4)) in ('.ppt') and substr(_data, -5, 1) != '/') "+
                    " or (lower(substr(_data, -5)) in ('.pptx') and substr(_data, -6, 1) != '/')) "
            DocCategory.PDF -> return " ((lower(substr(_data, -4)) in ('.pdf') and substr(_data, -5, 1) != '/')) "
            // OTHER lists the extensions of LATEST minus the Word, Excel, PowerPoint and PDF ones,
            // so the query and the else branch of distribution cover the same files.
            DocCategory.OTHER -> return " ((lower(substr(_data, -4)) in ('.dot', '.csv','.xla','.xlc','.xlm','.xlt','.xlw','.pot','.pps','.vdx','.vsd','.vss','.vst','.vsw','.vsx','.vtx') and substr(_data, -5, 1) != '/') "+
                    " or (lower(substr(_data, -5)) in ('.epub', '.html') and substr(_data, -6, 1) != '/') "+
                    " or (lower(substr(_data, -3)) = '.rp' and substr(_data, -4, 1) != '/')) "
        }
    }

    fun getLatestLiveData() : LiveData<Resource<List<FileInfo>>> {
        return latestLiveData
    }

    fun getExcelLiveData(): LiveData<Resource<List<FileInfo>>> {
        return excelLiveData
    }

    fun getWordLiveData(): LiveData<Resource<List<FileInfo>>> {
        return wordLiveData
    }

    fun getPdfLiveData(): LiveData<Resource<List<FileInfo>>> {
        return pdfLiveData
    }

    fun getPptLiveData():LiveData<Resource<List<FileInfo>>> {
        return pptLiveData
    }

    fun getOtherLiveData() : LiveData<Resource<List<FileInfo>>> {
        return otherLiveData
    }


    /**
     * Exposed read-only so only enterEditMode and closeEditMode change the mode.
     */
    fun getEditModeFlow() : StateFlow<Boolean> {
        return editModeState
    }

    fun enterEditMode() {
        viewModelScope.launch {
            editModeState.emit(true)
        }
    }

    /**
     * Selection flags are cleared in place on the held list; no new LiveData value is posted, so
     * observers are not notified of the change.
     */
    fun closeEditMode(category: DocCategory) {
        viewModelScope.launch {
            editModeState.emit(false)
        }
        getLiveData(category).value?.data?.forEach {
            it.isLocked = false
        }
    }

    /**
     * Re-sorts only the list already held in memory without querying; with no value yet it posts
     * an empty Success list.
     */
    fun sort(category: DocCategory, sortType: Sort.SortType, orderType: Sort.OrderType) {
        viewModelScope.launch {
            val data = getLiveData(category)
            // Reading value here returns the last value already delivered on the main thread; a
            // postValue still in flight is not included.
            val liveDataList = data.value?.data
            val sortedList = async(Dispatchers.IO) {
                Sort.sortFileInfos(liveDataList ?: emptyList(), sortType, orderType)
            }.await()
            data.postValue(Resource.Success(sortedList))
        }
    }

    fun sortLatest(sortType: Sort.SortType, orderType: Sort.OrderType) {
        // Sorting the latest tab re-queries rather than re-sorting in memory, which also rebuilds
        // every per-type list.
        queryLatestList(sortType, orderType, true)
    }

    fun isAllSelected(category: DocCategory) : Boolean {
        // With no value yet this returns false; with an empty list firstOrNull finds nothing, so
        // the result is true.
        val list = getLiveData(category).value?.data ?: return false
        val unlocked = list.firstOrNull { !it.isLocked }
        return unlocked == null
    }

    /**
     * Returns the new state: with 3 items and 2 selected, isAllSelected is false, all three become
     * selected and true is returned.
     */
    fun toggleSelectAll(category: DocCategory) : Boolean{
        val isAllSelected = isAllSelected( category)
        val liveData = getLiveData(category)
        liveData.value?.data?.forEach {
            // Mutates the shared FileInfo objects, so the same flags are visible to anyone holding
            // the list.
            it.isLocked = !isAllSelected
        }
        return !isAllSelected
    }

    fun getSelectedCount(category: DocCategory) : Int{
        // isLocked serves as the selection flag, so this counts selected files; no data gives 0.
        val list = getLiveData(category).value?.data ?: return 0
        return list.count {
            it.isLocked
        }
    }

    fun getSelectedFiles(category: DocCategory) : List<FileInfo> {
        val list = getLiveData(category).value?.data ?: emptyList()
        return list.filter {
            it.isLocked
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Unregistering stops onChange from launching into the cleared scope.
        app.contentResolver.unregisterContentObserver(observer)
    }

    override fun getRepository(): BaseRepository {
        // A new repository instance is created on every call.
        return PrivacySpaceRepository(app)
    }

    companion object {

    }

}
