/*
 * Backs a privacy-space screen that lists files from a local secret-file database and from cloud
 * storage, exposing each list as LiveData wrapped in Resource states. Loads run in viewModelScope,
 * move the database query and sorting onto the IO dispatcher, and post Loading and then Success
 * (or Failure for the cloud). The showType field decides which list the selection, counting and
 * current-list helpers act on, while two deques hold items pushed separately per type. A task
 * listener registered at construction and queryAutoBackupState both set autoBackupState, the
 * listener through delayed main-thread handler messages that a later event can cancel. Sorting,
 * deleting and filtering each rebuild a list and post it as a new Success.
 */
package com.syteza.filemanager.model

import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lenovo.leos.cloud.lcp.TaskCenterManager
import com.lenovo.leos.cloud.lcp.common.ProcessListener
import com.lenovo.leos.cloud.lcp.common.TaskParams
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.lenovo.leos.cloud.lcp.dao.vo.TaskInfo
import com.lenovo.leos.cloud.lcp.safeBox.business.SafeBoxOperate
import com.lenovo.leos.cloud.lcp.safeBox.data.db.SafeBoxDbManager
import com.lenovo.leos.cloud.lcp.safeBox.data.entry.SecretFileInfo
import com.lenovo.leos.cloud.lcp.safeBox.utils.SafeBoxFileUtil
import com.lenovo.leos.cloud.lcp.taskcenter.inter.TaskHolder
import com.syteza.filemanager.Resource
import com.syteza.filemanager.cloud.model.CloudRepository
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil
import com.syteza.filemanager.privacySpace.PrivacyFileItem
import com.syteza.filemanager.privacySpace.PrivacySpaceAccessHelper
import com.syteza.filemanager.sort.Sort.OrderType
import com.syteza.filemanager.sort.Sort.SortType
import com.syteza.filemanager.sync.BackupRepository
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.sync.SyncHolder
import com.syteza.filemanager.utils.PinyinUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.syteza.filemanager.utils.net.Networks
/**
 * The repository is passed in only so that getRepository can return it; cloud listings go through
 * a CloudRepository built here from the Application.
 */
class PrivacySpaceViewModel(private val app: Application, private val repository: PrivacySpaceRepository) : BaseViewModel(app) {

    companion object {
        private const val TAG = "PrivacySpaceViewModel"
    }

    enum class ShowType {
        LOCAL,//本地
        CLOUD//云端
    }

    /**
     * Selects the list behind currentListLiveData, so selectAll, deselectAll, countSelected,
     * hasSelection and getSelectedItems act on the cloud list only when this is CLOUD and on the
     * local list otherwise.
     */
    var showType: ShowType = ShowType.LOCAL  //当前显示的是本地或云端

    private val localListData = MutableLiveData<Resource<List<PrivacyFileItem>>>()
    private val cloudListData = MutableLiveData<Resource<List<PrivacyFileItem>>>()
    private val loadingState = MutableLiveData<Boolean>()

    private val refreshSignal = MutableLiveData<Boolean>()  //刷新信号
    private val hasQuery = MutableLiveData<Boolean>()  //搜索关键字是否非空

    val localListLiveData: LiveData<Resource<List<PrivacyFileItem>>>
        get() = localListData

    val cloudListLiveData: LiveData<Resource<List<PrivacyFileItem>>>
        get() = cloudListData

    val loadingLiveData: LiveData<Boolean>
        get() = loadingState

    val refreshLiveData: LiveData<Boolean>
        get() = refreshSignal

    val hasQueryLiveData: LiveData<Boolean>
        get() = hasQuery

    /**
     * Separate from the LiveData lists: addItem pushes at the end, getLastLocalItem reads the end,
     * and removeLastItem or clearList drop items, so it works as a stack per type.
     */
    private val localDeque: ArrayDeque<PrivacyFileItem> = ArrayDeque()  //用于存储本地文件的双端队列
    private val cloudDeque: ArrayDeque<PrivacyFileItem> = ArrayDeque()  //用于存储云端文件的双端队列

    /**
     * Registered in init and held for the life of the view model, so backup task events keep
     * reaching the handler below.
     */
    private val taskListener = TaskListener()
    var taskRunning = false  //是否有一个任务在执行中
    var cloudLoading = false  //是否正在读取云端文件数据
    var dirty = false  //数据是否有被修改
    private val cloudRepository = CloudRepository(app)

    /**
     * 自动备份状态：-1未连接网络，0未开启备份，1备份中，2正常，3异常
     */
    val autoBackupState: MutableLiveData<Int> = MutableLiveData()

    val selectionMode = MutableLiveData<Boolean>() //是否处于多选模式

    /**
     * Observed by TopFragment, which reopens the auto backup dialog on any value.
     */
    val enableWifiOnlyLiveData: MutableLiveData<Boolean?> = MutableLiveData()

    /**
     * Runs on the main looper. Messages 1, 2 and 3 post the failure state 3, the running state 1
     * and the normal state 2. Because each is sent with a delay, an event that arrives before that
     * delay ends can remove a pending message first.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            LogUtil.d("StorageViewModel", "handleMessage what " + msg.what + " " + msg.obj)
            when (msg.what) {
                1 -> autoBackupState.postValue(3)
                2 -> {
                    taskRunning = true
                    autoBackupState.postValue(1)
                }
                3 -> autoBackupState.postValue(2)
            }
        }
    }

    /**
     * Registers for private-backup task events as soon as the view model exists, before any query,
     * so a backup already in progress reports through TaskListener.
     */
    init {
        var params = TaskParams.Files(app)
        params.taskType = TaskHolder.TaskType.PRIVATE_BACK
        TaskCenterManager.registerListener(params, taskListener)
    }

    inner class TaskListener : ProcessListener {
        /**
         * Removing message 2 before resending it means several starts within half a second give
         * only one "backup running" update.
         */
        override fun onStart(param: Bundle?) {
            handler.removeMessages(2)
            handler.sendEmptyMessageDelayed(2, 500)
        }

        override fun onProcess(progress: Int, param: Bundle?) {}

        override fun onTaskEvent(taskInfo: TaskInfo?) {}

        override fun onSubProcess(pos: Int, total: Int, param: Bundle?) {}

        /**
         * Sends the failure message first and cancels it only when the disk check below passes, so
         * a failed check leaves state 3.
         */
        override fun onFinish(param: Bundle?) {
            handler.removeMessages(1)
            handler.sendEmptyMessageDelayed(1, 500)
            // The disk may not be set up yet; it is created before refresh() so the reads below
            // have values.
            if (SyncHolder.lcgDisk == null) {
                SyncHolder.init(app)
            }
            SyncHolder.lcgDisk!!.refresh()
            val count: Int = SyncHolder.lcgDisk!!.fileCount
            val usedSize = SyncHolder.lcgDisk!!.usedSize
            val maxSize = SyncHolder.lcgDisk!!.totalSize
            // Passes only when fewer than 3 files are counted and the used size is negative, under
            // 1 GiB, or under a twentieth of the total. Example: count 2, used 2 GiB, total 100
            // GiB gives 100/20 = 5 GiB, and 2 < 5 passes.
            if (count < 3 && (usedSize < 0 || (usedSize < 1024 * 1024 * 1024) ||
                        (usedSize < maxSize / 20))
            ) {
                // When the check passes, the pending "backup running" and failure messages are
                // dropped, the task is no longer running, and message 3 posts the normal state 2.
                handler.removeMessages(1)
                handler.removeMessages(2)
                taskRunning = false
                handler.sendEmptyMessageDelayed(3, 500)
            }
        }
    }


    /**
     * private_data
     * 是否开启自动备份
     */
    fun setPrivateDataFlag(state: Boolean) {
        // Writes the same "private_data_name" key that getPrivateDataFlag and queryAutoBackupState
        // read.
        BackupRepository.getInstance(app).setSyncEnabledSync("private_data_name", state)
    }

    /**
     * May return null, which queryAutoBackupState treats the same as disabled.
     */
    fun getPrivateDataFlag(): Boolean? {
        return BackupRepository.getInstance(app).isSyncEnabledSync("private_data_name")
    }

    /**
     * Checks in a fixed order, network, login, backup flag, running task, then disk usage, and
     * posts the first state that applies, so an offline device reports -1 even when backup is
     * enabled.
     */
    fun queryAutoBackupState() {
        viewModelScope.launch(Dispatchers.Default) {
            if (!Networks.isNetworkAvailable(app)) {
                autoBackupState.postValue(-1) // 未连接网络
            } else if (!LsfWrapper.isLoggedIn()) {
                autoBackupState.postValue(0) // 未开启备份, 未登录
            } else {
                val signInOrNot = BackupRepository.getInstance(app)
                    .isSyncEnabledSync("private_data_name")
                if (signInOrNot == null || (!signInOrNot)) {
                    autoBackupState.postValue(0) // 未开启备份
                } else {
                    var params = TaskParams.Files(app)
                    params.taskType = TaskHolder.TaskType.PRIVATE_BACK
                    if (TaskCenterManager.isTaskRunning(params)) {
                        autoBackupState.postValue(1)
                        // Only this branch and handler message 2 set taskRunning to true.
                        taskRunning = true
                    } else {
                        if (SyncHolder.lcgDisk == null) {
                            SyncHolder.init(app)
                        }
                        SyncHolder.lcgDisk!!.refresh()
                        val count: Int = SyncHolder.lcgDisk!!.fileCount
                        val usedSize = SyncHolder.lcgDisk!!.usedSize
                        val maxSize = SyncHolder.lcgDisk!!.totalSize
                        // Same disk test as in TaskListener.onFinish; here a failed test posts 3
                        // at once instead of through the handler.
                        if (count < 3 && (usedSize < 0 || (usedSize < 1024 * 1024 * 1024) ||
                                    (usedSize < maxSize / 20))
                        ) {
                            autoBackupState.postValue(2) //正常
                        } else {
                            autoBackupState.postValue(3) //异常
                        }
                    }
                }
            }
        }
    }

    /**
     * 仅wifi下备份
     */
    fun enableWifiOnly() {
        // Only stores the wifi-only setting; it does not post to enableWifiOnlyLiveData.
        viewModelScope.launch(Dispatchers.Default) {
            BackupRepository.getInstance(app).setWifiOnly(true)
        }
    }

    /**
     * 选中所有文件
     */
    fun selectAll() {
        // Flags the items in place and reposts the same list object, so observers get the same
        // instances marked as checked. With no data yet, nothing happens.
        val currentList = currentListLiveData.value?.data ?: return
        currentList.forEach { it.isChecked = true }
        currentListLiveData.postValue(Resource.Success(currentList))
    }

    /**
     * 取消选中所有文件
     */
    fun deselectAll() {
        val currentList = currentListLiveData.value?.data ?: return
        currentList.forEach { it.isChecked = false }
        currentListLiveData.postValue(Resource.Success(currentList))
    }

    /**
     * 通知全部刷新列表
     */
    fun notifyRefresh() {
        // Always posts true; observers react to each post rather than to the value.
        refreshSignal.postValue(true)
    }

    /**
     * 设置是否正在加载数据
     */
    fun beginLoading() {
        loadingState.postValue(true)  //开始加载数据
        notifyRefresh()  //通知刷新
    }

    fun endLoading() {
        loadingState.postValue(false)
    }

    //********************************************************获取数据******************************************************//
    fun hasLocalData(): Boolean {
        // True once any Resource has been set, including the Loading state posted at the start of
        // loadListForLocal.
        return localListData.value != null
    }

    fun loadListForLocal(safeBoxFile: SecretFileInfo?) {
        viewModelScope.launch {
            // Loading is posted before the query, and the query never throws out of
            // queryLocalList, so Success always follows, with an empty list when reading fails.
            localListData.postValue(Resource.Loading(null, 0, 0))
            val list = queryLocalList(safeBoxFile)
            localListData.postValue(Resource.Success(list))
        }
    }

    fun loadListForCloud(parentDir: LcgFile? = null) {
        viewModelScope.launch {
            // Set directly rather than posted, so observers see Loading before the repository
            // call. A result that is neither Failure nor Success leaves the list in Loading.
            cloudListData.value = Resource.Loading(null, 0, 0)
            val cloudList = cloudRepository.loadSubFolder(parentDir, isPrivacySpace = true)
            if (cloudList is Resource.Failure) {
                cloudListData.postValue(Resource.Failure(cloudList.throwable))
            } else if (cloudList is Resource.Success) {
                val result = (cloudList.data ?: listOf()).map { PrivacyFileItem(it) }
                // Passing null for both sort arguments makes sortFileList use the saved cloud sort
                // settings.
                cloudListData.postValue(Resource.Success(sortFileList(ShowType.CLOUD, result, null, null)))
            }
        }
    }

    /**
     * 查询独立空间文件列表
     */
    private suspend fun queryLocalList(folderItem: SecretFileInfo?): List<PrivacyFileItem> {
        return withContext(Dispatchers.IO) {
            var targetPath: String? = null
            // A null item or one with a null or empty path falls back to the SafeBoxOperate
            // encodePath, which is the top-level listing.
            if (folderItem == null || folderItem.sFilePath.isNullOrEmpty()) {
                targetPath = SafeBoxOperate.getInstance().encodePath
            } else {
                targetPath = folderItem.sFilePath
            }
            // The folder level goes along with the path to the DAO query that fetches the files
            // for that folder.
            val level = SafeBoxFileUtil.getFolderLevel(targetPath!!)
            LogUtil.d(TAG, "loadListForLocal filePath: $targetPath"+"  level: ${level}", true)
            return@withContext try {
                val files = SafeBoxDbManager.getInstance().secretFileDao.getFileByFoderPath(
                    targetPath, level
                )
                sortFileList(ShowType.LOCAL, files.map { PrivacyFileItem(it) })
            } catch (e: Throwable) {
                e.printStackTrace()
                LogUtil.w(TAG, "queryLocalList - ${e.message}")
                listOf()
            }

        }
    }

    /**
     * Both sortType and orderType must be given for either one to be used; if one is null, both
     * come from the saved settings for the given ShowType.
     */
    private suspend fun sortFileList(type: ShowType, list: List<PrivacyFileItem>, sortType: SortType? = null, orderType: OrderType? = null): List<PrivacyFileItem> {
        return withContext(Dispatchers.IO) {
            // 只要有一个未指定，就全部使用已保存的排序设置
            val sortTypeDef =
                if (sortType != null && orderType != null) sortType else if (type == ShowType.LOCAL) PrivacySpaceAccessHelper.getLocalSortType() else PrivacySpaceAccessHelper.getCloudSortType()
            val orderTypeDef =
                if (sortType != null && orderType != null) orderType else if (type == ShowType.LOCAL) PrivacySpaceAccessHelper.getLocalOrderType() else PrivacySpaceAccessHelper.getCloudOrderType()
            list.sortedWith { first, second -> compareItems(orderTypeDef, sortTypeDef, first, second) }
        }
    }

    /**
     * Locked items come before unlocked ones, then folders before files; only after that do
     * sortType and orderType apply. DESCEND swaps the operands, so it reverses only the final key.
     * Example: two unlocked files of size 10 and 20 sorted by SIZE and DESCEND compare 20 to 10,
     * which is positive, so the larger file comes first.
     */
    private fun compareItems(orderType: OrderType, sortType: SortType, first: PrivacyFileItem, second: PrivacyFileItem): Int {
        if (first.isLocked && !second.isLocked) {
            return -1
        }

        if (!first.isLocked && second.isLocked) {
            return 1
        }
        if (first.isDir && !second.isDir) {
            return -1
        }
        if (!first.isDir && second.isDir) {
            return 1
        }

        var left = first
        var right = second

        if (orderType == OrderType.DESCEND) {
            left = second
            right = first
        }

        return when (sortType) {
            SortType.NAME -> {
                PinyinUtils.comparePinyin(left.name, right.name)
            }

            SortType.TIME -> {
                left.modifyTime.compareTo(right.modifyTime)
            }

            SortType.SIZE -> {
                left.size.compareTo(right.size)
            }

            SortType.DEFAULT -> 1
        }
    }

    /**
     * 删除本地文件列表中的文件
     */
    fun deleteLocalFiles(itemIds: List<String>) {
        viewModelScope.launch {
            // No list loaded yet means nothing to delete. Items are matched by filePath, and ids
            // with no match are ignored.
            val currentList = localListData.value?.data ?: return@launch
            val updatedList = currentList.toMutableList()
            updatedList.removeAll { item -> itemIds.contains(item.filePath) }
            localListData.postValue(Resource.Success(updatedList))
        }
    }

    /**
     * 清除指定文件列表
     */
    fun clearList(showType: ShowType) {
        when (showType) {
            ShowType.LOCAL -> localDeque.clear()
            ShowType.CLOUD -> cloudDeque.clear()
        }
    }


    fun filterLocalMovingFiles() {
        viewModelScope.launch {
            // A missing "LOCAL" entry acts as an empty list, so every item is kept; local items
            // are matched by absolutePath, not filePath.
            val movingFiles = RemoteTaskUtil.taskMap["LOCAL"] as ArrayList<String>? ?: emptyList()
            val currentList = localListData.value?.data ?: return@launch
            val updatedList = currentList.filter { item -> !movingFiles.contains(item.absolutePath) }
            localListData.postValue(Resource.Success(updatedList))
        }
    }

    /**
     * 删除云端文件列表中的文件
     */
    fun deleteCloudFiles(itemIds: List<String>) {
        viewModelScope.launch {
            val currentList = cloudListData.value?.data ?: return@launch
            val updatedList = currentList.toMutableList()
            updatedList.removeAll { item -> itemIds.contains(item.filePath) }
            cloudListData.postValue(Resource.Success(updatedList))
        }
    }


    fun filterCloudMovingFiles() {
        viewModelScope.launch {
            // Cloud items are matched by their lcgFile id (taskMap "CLOUD" holds file ids); an item without lcgFile is compared
            // as an empty string.
            val movingFiles = RemoteTaskUtil.taskMap["CLOUD"] as ArrayList<String>? ?: emptyList()
            val currentList = cloudListData.value?.data ?: return@launch
            val updatedList = currentList.filter { item -> !movingFiles.contains(item.lcgFile?.fileId ?: "") }
            cloudListData.postValue(Resource.Success(updatedList))
        }
    }

    /**
     * Any showType other than CLOUD resolves to the local list.
     */
    private val currentListLiveData: MutableLiveData<Resource<List<PrivacyFileItem>>>
        get() = when (showType) {
            ShowType.CLOUD -> {
                cloudListData
            }

            else -> {
                localListData
            }
        }

    val currentList: List<PrivacyFileItem>
        get() {
            // Empty when the selected list has no data yet, including while it is Loading with
            // null data.
            return currentListLiveData.value?.data ?: listOf()
        }

    /**
     * A null item is ignored, so the deque never holds null.
     */
    fun addItem(showType: ShowType, item: PrivacyFileItem?) {
        if (item == null) return
        when (showType) {
            ShowType.CLOUD -> {
                cloudDeque.addLast(item)
            }

            else -> {
                localDeque.addLast(item)
            }
        }
    }

    /**
     * A position outside the deque throws IndexOutOfBoundsException from ArrayDeque.removeAt.
     */
    fun removeItemAt(position: Int, showType: ShowType) {
        when (showType) {
            ShowType.CLOUD -> {
                cloudDeque.removeAt(position)
            }

            else -> {
                localDeque.removeAt(position)
            }
        }
    }

    /**
     * Throws NoSuchElementException when that deque is empty; check getListSize first.
     */
    fun removeLastItem(showType: ShowType) {
        when (showType) {
            ShowType.CLOUD -> {
                cloudDeque.removeLast()
            }

            else -> {
                localDeque.removeLast()
            }
        }
    }

    fun getListSize(showType: ShowType): Int {
        return when (showType) {
            ShowType.CLOUD -> cloudDeque.size
            else -> localDeque.size
        }
    }

    /**
     * 统计选中的文件数量
     */
    fun countSelected(): Int {
        // Returns 0 while the current list has no data.
        return currentListLiveData.value?.data?.filter { it.isChecked }?.size ?: 0
    }

    fun hasSelection(): Boolean {
        // False while the current list has no data.
        return currentListLiveData.value?.data?.any { it.isChecked } ?: false
    }

    fun noneSelected(): Boolean {
        return currentListLiveData.value?.data?.all { it.isChecked } ?: false
    }

    fun sortLocalList(sortType: SortType, orderType: OrderType) {
        // Skips starting a coroutine when there is nothing to sort; the data is read again inside
        // the coroutine because it can change before the coroutine runs.
        if (localListData.value?.data == null) return
        viewModelScope.launch {
            val currentList = localListData.value?.data ?: return@launch
            val sortedList = sortFileList(ShowType.LOCAL, currentList, sortType, orderType)
            localListData.postValue(Resource.Success(sortedList))
        }
    }

    /**
     * Sorts with the given types instead of the saved settings. The result is assigned on the main
     * thread after the IO sort returns.
     */
    fun sortCloudList(sortType: SortType, orderType: OrderType) {
        if (cloudListData.value?.data == null) return
        viewModelScope.launch {
            val currentList = cloudListData.value?.data ?: return@launch
            val sortedList = sortFileList(ShowType.CLOUD, currentList, sortType, orderType)
            // A list that reloaded meanwhile stays: the sorted old rows would replace its loading state or fresh rows
            if (cloudListData.value?.data === currentList) cloudListData.value = Resource.Success(sortedList)
        }
    }

    fun getSelectedItems(): List<PrivacyFileItem> {
        return currentListLiveData.value?.data?.filter { it.isChecked } ?: listOf()
    }

    fun getLastLocalItem(): PrivacyFileItem? {
        // Reads the item at the end of the local deque without removing it; returns null when the
        // deque is empty.
        return if (localDeque.isEmpty()) null else localDeque.last()
    }

    fun getLastCloudItem(): PrivacyFileItem? {
        return if (cloudDeque.isEmpty()) null else cloudDeque.last()
    }

    override fun getRepository(): BaseRepository {
        return repository
    }

    fun updateQuery(query: String?) {
        // Null and the empty string both count as no query.
        hasQuery.postValue(!query.isNullOrEmpty())
    }

    fun isQueryEmpty(): Boolean {
        // True before any query has been posted, since a missing value counts as false.
        return !(hasQuery.value ?: false)
    }

    fun isLoading(): Boolean {
        // False until beginLoading or endLoading has posted a value; because both post, the value
        // can lag just after a call.
        return loadingState.value ?: false
    }
}
