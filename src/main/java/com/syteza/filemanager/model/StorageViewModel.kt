/*
 * Backs the file manager screens. Each public call launches work in viewModelScope, or on IO or
 * Default, asks storageRepository or the transfer and safe-box services, and posts the outcome to
 * one of the LiveData fields or to the decrypt flow. The recent-files view is built in two steps
 * that share state: queryLocalLatestFileGroup leaves this phone's files in sortedFiles, then
 * queryCloudAndRemoteLastestFileGroup adds cloud and device files, sorts, caps and groups them by
 * date into timeGroups, waiting on mediaLock while localQuerying is set. Quick entries follow the
 * same pattern: queryLocalQuickEntry fills lastCloudFiles before queryRemoteQuickEntry merges
 * remote entries under cloudLock. A media-store observer and a backup task listener feed a
 * main-thread handler whose delayed messages trigger refreshes, and onCleared undoes both
 * registrations.
 */
package com.syteza.filemanager.model

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.pm.ResolveInfo
import android.database.ContentObserver
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.MediaStore
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lenovo.leos.cloud.lcp.TaskCenterManager
import com.lenovo.leos.cloud.lcp.common.ProcessListener
import com.lenovo.leos.cloud.lcp.common.TaskParams
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.lenovo.leos.cloud.lcp.common.util.SettingTools
import com.lenovo.leos.cloud.lcp.dao.vo.TaskInfo
import com.lenovo.leos.cloud.lcp.preference.busi.PreferenceType
import com.lenovo.leos.cloud.lcp.preference.data.db.PreferenceDbManager
import com.lenovo.leos.cloud.lcp.preference.data.entry.PreferenceInfo
import com.lenovo.leos.cloud.lcp.safeBox.business.SafeBoxOperate
import com.lenovo.leos.cloud.lcp.safeBox.data.entry.SecretFileInfo
import com.lenovo.leos.cloud.lcp.taskcenter.inter.TaskHolder
import com.syteza.filemanager.BaseFileInfo
import com.syteza.filemanager.Resource
import com.syteza.filemanager.AppGlobals
import com.syteza.filemanager.absstorage.AppFile
import com.syteza.filemanager.absstorage.BaseFileInfoGroup
import com.syteza.filemanager.absstorage.FileGroup
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.absstorage.LocalFileItem
import com.syteza.filemanager.archive.ArchiveRepository
import com.syteza.filemanager.archive.ArchiveViewModel
import com.syteza.filemanager.archive.FileItem
import com.syteza.filemanager.common.TipType
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.mirror.model.DeviceInfo
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil
import com.syteza.filemanager.mirror.utils.MirrorConstants
import com.syteza.filemanager.sort.Sort
import com.syteza.filemanager.storageimpl.LatestStorage
import com.syteza.filemanager.sync.BackupRepository
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.StorageVolumeUtils
import com.syteza.filemanager.utils.FileTypeSummarizer
import com.syteza.filemanager.utils.FileUtils
import com.syteza.filemanager.utils.TrackEvents
import com.syteza.filemanager.utils.ZuiShareHelper
import remotedevice.RemoteShareManager
import com.syteza.sdk.lenovoone.manager.LenovoOneManager
import com.syteza.sdk.service.file.ZuiTransferService
import com.syteza.sdk.service.file.model.Remote
import com.syteza.sdk.service.file.task.TransferFileTask
import java.io.File
import java.util.TreeMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * getRepository returns this same storageRepository.
 */
class StorageViewModel(app: Application, internal val storageRepository: StorageRepository): BaseViewModel(app) {
    /**
     * True while queryLocalQuickEntry fills lastCloudFiles; queryRemoteQuickEntry waits on
     * cloudLock until it is false again or until each 3-second wait times out.
     */
    private var quickEntryLoading: Boolean = false
    /**
     * Set when queryCloudAndRemoteLastestFileGroup starts and cleared when it finishes or returns
     * early, so a second call made meanwhile returns at once instead of starting a parallel merge.
     * Volatile because an IO coroutine writes it and the caller's thread reads it.
     */
    @Volatile
    var cloudLatestQuerying: Boolean=false

    /**
     * The same single-run guard for queryRemoteQuickEntry: set on entry and cleared at the end of
     * its IO coroutine.
     */
    @Volatile
    var remoteQuickEntryQuerying: Boolean = false

    internal val application: Application = app

    /**
     * Built under MirrorConstants.CACHE_PATH; extract leaves paths under it out of its result
     * list.
     */
    private val zipCacheDir: String = MirrorConstants.CACHE_PATH + File.separator + "zipCache"

    /**
     * The handler posts true here after a debounced media-store change, telling observers to
     * reload.
     */
    internal val refreshLiveData = MutableLiveData<Boolean>()

    // 1: media store changed, 2: backup task finished
    private val handler = object : Handler(Looper.getMainLooper()) {
        // Runs on the main looper, because the handler is built with Looper.getMainLooper(). Both
        // cases use postValue, which also works off the main thread.
        override fun handleMessage(msg: Message) {
            LogUtil.d(TAG, "handleMessage what ${msg.what} ${msg.obj}")
            when (msg.what) {
                1 -> {
                    // Reloads the quick entries with sync state, then signals refreshLiveData.
                    queryQuickEntry(true)
                    refreshLiveData.postValue(true)
                }
                // Reached 500 ms after the last finish that TaskProgressListener reports.
                2 -> transferFinishLiveData.postValue(true)
            }
        }
    }

    /**
     * Only the handler's case 2 writes this, after a backup task finishes.
     */
    private val transferFinishLiveData = MutableLiveData<Boolean>()

    /**
     * Registered in init for the primary volume's MediaStore files and unregistered in onCleared.
     */
    private val mediaObserver = MediaObserver(handler)

    /**
     * Kept so onCleared can unregister the same listener that init registered.
     */
    private var taskListener: TaskProgressListener? = null

    override fun getRepository(): BaseRepository {
        return storageRepository
    }

    /**
     * Property initializers run in textual order before this block, so handler and mediaObserver
     * must stay declared above it.
     */
    init {
        LogUtil.d(TAG, "$this  init")
        // runCatching stops a failing registration, such as an unknown volume name, from throwing
        // out of the constructor. The view model then gets no media-change refreshes. The true
        // argument also reports changes under descendant URIs.
        runCatching {
            app.contentResolver.registerContentObserver(
                MediaStore.Files.getContentUri(
                    StorageVolumeUtils.getPrimaryVolumeName()
                ),
                true,
                mediaObserver
            )
        }
        // The listener is keyed by these params with task type BACK, and onCleared rebuilds the
        // same params to remove it.
        val params = TaskParams.Files(application)
        params.setTaskType(TaskHolder.TaskType.BACK)
        taskListener = TaskProgressListener()
        TaskCenterManager.registerListener(params, taskListener)
    }

    /**
     * Turns media-store change callbacks into a delayed message 1 on the handler.
     */
    inner class MediaObserver(handler: Handler) : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean) {
            LogUtil.d(TAG, "onChange $selfChange")
        }

        /**
         * Debounces bursts: each change drops the pending message and schedules a new one 2000 ms
         * out. Changes at 0, 500 and 1500 ms therefore give a single refresh at about 3500 ms. The
         * one-argument overload above only logs.
         */
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            LogUtil.d(TAG, "onChange $selfChange, $uri")
            handler.removeMessages(1)
            val message = Message.obtain(handler, 1, uri)
            handler.sendMessageDelayed(message, 2000)
        }

    }

    /**
     * May be null. Every use goes through a safe call, so without the service the cloud and
     * one-touch features report false or do nothing.
     */
    private val cloudManager = LenovoOneManager.instance().service(ZuiTransferService::class.java)

    val fileListLiveData: MutableLiveData<Resource<List<FileInfo>>> = MutableLiveData()
    internal val quickEntryLiveData = MutableLiveData<Resource<List<AppFile>>>()
    /**
     * The merged local and remote quick entries from the last queryRemoteQuickEntry run.
     */
    private val allAppFiles = ArrayList<AppFile>()
    /**
     * Holds the local quick entries that queryLocalQuickEntry writes and queryRemoteQuickEntry
     * merges with remote ones.
     */
    private val lastCloudFiles = ArrayList<AppFile>()
    /**
     * The last successful remote quick-entry result, reused when the next remote query fails.
     */
    private val remoteQuickFiles = ArrayList<AppFile>()
    private val appFileLiveData = MutableLiveData<List<AppFile>>()
    private val localQuickLiveData = MutableLiveData<List<AppFile>>()
    /**
     * The monitor for the quick-entry handoff; getMediaLock returns this object.
     */
    private val cloudLock = Any()
    /**
     * True while queryLocalLatestFileGroup runs; the cloud merge waits on mediaLock until it turns
     * false.
     */
    private var localQuerying = false
    /**
     * The date groups last posted to latestFileGroupLiveData2, compared with each fresh result to
     * decide whether to post again.
     */
    private val timeGroups = ArrayList<BaseFileInfoGroup>()
    /**
     * This phone's recent files from the last local query, in the order they were collected. The
     * cloud merge and removeFromList read it.
     */
    private val sortedFiles = ArrayList<BaseFileInfo>()
    /**
     * Cloud and remote recent files from the last successful fetch, reused when a later fetch
     * fails.
     */
    internal val cloudFiles = ArrayList<BaseFileInfo>()
    /**
     * The cache for queryCloudLast, used for the same fallback when a fetch fails.
     */
    private val appFiles = ArrayList<BaseFileInfo>()
    /**
     * The cache for queryRemoteLast, replaced only when a fetch succeeds.
     */
    private val remoteLastFiles = ArrayList<BaseFileInfo>()
    internal val timeGroupLiveData = MutableLiveData<List<BaseFileInfoGroup>>()
    /**
     * Receives the merged recent groups, or null when a merge produced the same groups as
     * timeGroups.
     */
    private val latestFileGroupLiveData2 = MutableLiveData<List<BaseFileInfoGroup>?>()
    /**
     * Receives the cloud-only groups from queryCloudLast.
     */
    private val latestFileGroupLiveData = MutableLiveData<List<BaseFileInfoGroup>>()
    private val remoteGroupLiveData = MutableLiveData<List<BaseFileInfoGroup>>()
    private var cloudAndRemoteQuerying: Boolean = false
    /**
     * The monitor for the handoff between the local recent query and the cloud merge;
     * getLatestGroupLock returns it.
     */
    private val mediaLock = Any()
    /**
     * The running local recent query; queryCloudLast and queryRemoteLast cancel it.
     */
    private var localGroupJob: Job? = null
    val preferenceMapLiveData = XMutableLiveData<HashMap<Int, FileInfo>>()
    private var preferenceJob: Job? = null
    @JvmField val fileItemLiveData: MutableLiveData<Resource<List<FileInfo>>> = MutableLiveData()
    internal val groupedLiveData: MutableLiveData<Resource<ArrayList<BaseFileInfoGroup>>> = MutableLiveData()
    internal val categoryLiveData: MutableLiveData<Map<String, ArrayList<BaseFileInfoGroup>>> = MutableLiveData()
    @JvmField val recentGroupLiveData = MutableLiveData<ArrayList<BaseFileInfoGroup>>()
    @JvmField val imageGroupLiveData = MutableLiveData<ArrayList<BaseFileInfoGroup>>()
    @JvmField val videoGroupLiveData = MutableLiveData<ArrayList<BaseFileInfoGroup>>()
    @JvmField val audioGroupLiveData = MutableLiveData<ArrayList<BaseFileInfoGroup>>()
    @JvmField val docGroupLiveData = MutableLiveData<ArrayList<BaseFileInfoGroup>>()
    val otherGroupLiveData = MutableLiveData<ArrayList<BaseFileInfoGroup>>()
    @JvmField val localFileGroupsLiveData = MutableLiveData<Resource<List<FileGroup>>>()
    @JvmField val fileGroupMapLiveData = MutableLiveData<Resource<Map<String, ArrayList<FileGroup>>>>()
    @JvmField val opLiveData: MutableLiveData<Resource<OpEntry>> = MutableLiveData()
    /**
     * Kept so cancelPaste can stop the running paste.
     */
    private var pasteJob: Job? = null
    val fileItemsLiveData = MutableLiveData<Resource<List<FileItem>>>()
    /**
     * cancelExtract cancels this job.
     */
    internal var extractJob: Job? = null
    private val localFileGroupLiveData = MutableLiveData<TipType>()
    @JvmField val backupLiveData: MutableLiveData<Resource<String>> = MutableLiveData()
    @JvmField val backupWifiLiveData: MutableLiveData<Resource<Boolean>> = MutableLiveData()
    /**
     * Has no replay, so a value emitted while nothing collects is dropped.
     */
    internal val decryptFlow = MutableSharedFlow<DecryptFileInfo>()

    /**
     * Wraps each non-null FileInfo in a LocalFileItem and appends it; a null list adds nothing.
     */
    private fun appendFiles(files: ArrayList<BaseFileInfo>, item: List<FileInfo?>?) {
        if (item != null) {
            for (info in item) {
                if (info == null) {
                    continue
                }
                files.add(LocalFileItem(info))
            }
        }
    }

    /**
     * Flattens file groups into LocalFileItem entries.
     */
    private fun appendGroupFiles(files: ArrayList<BaseFileInfo>, item: List<FileGroup>?) {
        if (item != null) {
            for (i in item) {
                val filterItems = i.fileInfos
                // Removes nulls from the group's own list in place, so the caller's data changes
                // too.
                filterItems.removeIf { it == null }
                if (filterItems.size > 0) {
                    for (info in filterItems) {
                        files.add(LocalFileItem(info))
                    }
                }
            }
        }
    }

    /**
     * Compares names position by position over the first list's length. Order matters: the same
     * names in another order count as different.
     */
    private fun isSameNames(group: List<BaseFileInfo>,group1: List<BaseFileInfo>): Boolean {
        val size = group.size
        for (index in 0 until size) {
            if (group[index].name != group1[index].name) {
                return false
            }
        }
        return true
    }

    /**
     * Buckets files by the date string LatestStorage.formatDate gives for modifiedTime. A new
     * bucket takes its first file's time, and later files raise lastestTime only if they are
     * newer, so it ends as the newest time in the bucket. Files keep their arrival order, which is
     * newest first when the caller has sorted them.
     */
    private fun groupByTime(groups: TreeMap<String, BaseFileInfoGroup>, files: List<BaseFileInfo>) {
        for (item in files) {
            val group = LatestStorage.formatDate(item.modifiedTime)
            var latestGroup = groups[group]
            if (latestGroup == null) {
                latestGroup = BaseFileInfoGroup()
                latestGroup.groupName = group
                latestGroup.lastestTime = item.modifiedTime
                groups[group] = latestGroup
            } else {
                if (item.modifiedTime > latestGroup.lastestTime) {
                    latestGroup.lastestTime = item.modifiedTime
                }
            }
            latestGroup.fileInfos.add(item)
        }
    }

    /**
     * Decides whether a freshly built group list can be skipped as unchanged. The same reference
     * counts as equal; null on one side, different sizes or an empty list count as changed.
     */
    private fun isSameGroups(latestFileGroups: List<BaseFileInfoGroup>?, latestFileGroups1: List<BaseFileInfoGroup>?,): Boolean {
        if(latestFileGroups===latestFileGroups1){
            return true
        }else if(latestFileGroups==null || latestFileGroups1==null){
            return false
        }else{
            if(latestFileGroups.size!=latestFileGroups1.size ) {
                return false
            }else if(latestFileGroups1.isEmpty()) {
                return false
            }else{
                latestFileGroups.forEach({ group ->
                    var ret = false
                    latestFileGroups1.forEach {
                        // A group whose lastestTime is 0 counts as changed, as does any difference
                        // in time, name, fileCount, summed size or file names.
                        if (group.lastestTime != it.lastestTime  || group.lastestTime==0L ||
                            group.groupName != it.groupName || group.fileCount != it.fileCount ||
                            sumSize(group.fileInfos) != sumSize(it.fileInfos) ||
                                !isSameNames(group.fileInfos,it.fileInfos)) {
                            return false
                        } else {
                            ret = true
                        }
                    }
                    if(!ret){
                        return false
                    }
                })
            }
        }
        return true
    }

    /**
     * Records the collected files in sortedFiles, sorts the given list newest first, buckets it
     * into groups and posts them. Callers pass a fresh map each time because groupByTime only adds
     * to existing buckets.
     */
    private fun updateGroups(groups: TreeMap<String, BaseFileInfoGroup>, items: ArrayList<BaseFileInfo>, isNotify: Boolean) {
        sortedFiles.clear()
        // Copied before the sort, so sortedFiles keeps the collection order; the cloud merge sorts
        // again anyway.
        sortedFiles.addAll(items)
        items.sortWith { p1, p2 -> p2.modifiedTime.compareTo(p1.modifiedTime) }
        groupByTime(groups, items)
        // With isNotify true (queryAll), local-only groups are posted only while timeGroups is
        // still empty, so they do not replace a merged view that already exists.
        if (!isNotify || timeGroups.size == 0) {
            timeGroupLiveData.postValue(groups.values.toList())
        }
    }

    /**
     * Drops files whose paths are listed under the "LOCAL" key of RemoteTaskUtil.taskMap; with no
     * such entry, nothing is dropped. Example: data [a, b, c] with LOCAL [b] returns [a, c].
     */
    internal fun filterNonLocal(data: List<FileInfo>): List<FileInfo> {
        val local: List<String?> = RemoteTaskUtil.taskMap["LOCAL"] ?: emptyList()
        val localFilter = mutableListOf<FileInfo>()
        data.forEach {
            if(!(local.contains(it.filePath))){
                localFilter.add(it)
            }

        }
        return localFilter
    }

    /**
     * JvmOverloads lets Java callers omit the trailing defaults. The work runs in viewModelScope,
     * so it stops when the view model is cleared.
     */
    @JvmOverloads
    fun queryCategory(sortType: Sort.SortType = Sort.SortType.TIME, orderType: Sort.OrderType, isDocumentFile: Boolean = false, categoryName: String = "") {
        LogUtil.d("jdoe","queryCategory")
        viewModelScope.launch {
            runQueryCategory(this, isDocumentFile, sortType, orderType, categoryName)
        }
    }

    /**
     * Removes entries whose path starts with SafeBoxOperate.rootDir and keeps the rest in order.
     */
    internal fun filterOutSafeBox(localFilter: List<FileInfo>): List<FileInfo> {
        val filterS = mutableListOf<FileInfo>()
        localFilter.forEach {
            if(!(it.filePath.startsWith(SafeBoxOperate.rootDir))){
                filterS.add(it)
            }
        }
        return filterS
    }

    /**
     * A null advanceType is passed on as an empty string.
     */
    @JvmOverloads
    fun queryLocalQuickEntryFileGroup(start: Int, advanceType: String?, groupByName: IStorage.Name? = null) {
        viewModelScope.launch {
            LocalQuickEntryFileGroup(start, this@StorageViewModel, advanceType ?: "", groupByName).run()
        }
    }

    /**
     * Posts whatever Resource the repository returns, success or failure, unchanged.
     */
    @JvmOverloads
    fun queryQuickEntry(needSyncState: Boolean = false) {
        viewModelScope.launch {
            val result = storageRepository.getQuickEntry(needSyncState)
            quickEntryLiveData.postValue(result)
        }
    }

    /**
     * Sums size across the list; an empty list gives 0.
     */
    private fun sumSize(fileInfos: List<BaseFileInfo>): Long {
        var totalSize = 0L
        for (fileInfo in fileInfos) {
            totalSize += fileInfo.size
        }
        return totalSize
    }

    fun getAudioGroupLiveData(): MutableLiveData<ArrayList<BaseFileInfoGroup>> {
        return audioGroupLiveData
    }

    /**
     * Returns cloudLock, the monitor that queryLocalQuickEntry and queryRemoteQuickEntry share.
     */
    fun getMediaLock(): Any {
        return cloudLock
    }

    /**
     * Returns mediaLock, the monitor that the local recent query and the cloud merge share.
     */
    fun getLatestGroupLock(): Any {
        return mediaLock
    }

    fun cancelExtract(){
        extractJob?.cancel()
    }

    fun getLocalFileGroupLiveData(): MutableLiveData<TipType> {
        return localFileGroupLiveData
    }

    /**
     * After the job is cancelled the reference is dropped, so a later cancelPaste does nothing
     * until paste runs again.
     */
    fun cancelPaste() {
        pasteJob?.cancel()
        pasteJob = null
    }

    /**
     * True only when the transfer service exists and reports connection 1.
     */
    fun isCloudLoggedIn(): Boolean {
        return cloudManager?.getRemote()?.connection == 1
    }

    fun isSafeBoxAdded(): Boolean {
        return false
    }

    /**
     * Runs the cleanup at most once per interval. The run time is saved before the database is
     * read, so a run that fails later still waits a full interval before the next try.
     */
    fun checkInvalidPreferenceSetting() {
        // 24 hours in milliseconds: 1000 × 60 × 60 × 24 = 86,400,000.
        val interval = 1000 * 60 * 60 * 24L
        val curTime = System.currentTimeMillis()
        val last = SettingTools.readLong("lastTimePreference", -1L)
        // With nothing stored, the default -1 makes this true, so the first call always runs.
        // Example: last run at 10:00 yesterday and now 09:00 today; 09:00 yesterday is before
        // 10:00 yesterday, so nothing happens.
        if (curTime - interval >= last) {
            viewModelScope.launch(Dispatchers.IO) {
                SettingTools.saveLong("lastTimePreference", System.currentTimeMillis())
                val allList = PreferenceDbManager.getInstance().getPreferenceDao().getAllRecord()
                if (allList == null || allList.isEmpty()) {
                    return@launch
                }

                // Only records that still name an activity can be stale; the others are skipped.
                val list = mutableListOf<PreferenceInfo>().apply {
                    allList.forEach {
                        if (it.activityName != null) {
                            add(it)
                        }
                    }
                }
                // Each async is awaited at once, so the eight lookups run one after another, not
                // in parallel.
                val videoFile = async { storageRepository.getFileByPreferenceType(PreferenceType.VIDEO) }.await()
                val audioFile = async { storageRepository.getFileByPreferenceType(PreferenceType.AUDIO) }.await()
                val pdfFile = async { storageRepository.getFileByPreferenceType(PreferenceType.PDF) }.await()
                val wordFile = async { storageRepository.getFileByPreferenceType(PreferenceType.WORD) }.await()
                val excelFile = async { storageRepository.getFileByPreferenceType(PreferenceType.EXCEL) }.await()
                val pptFile = async { storageRepository.getFileByPreferenceType(PreferenceType.POWERPOINT) }.await()
                val txtFile = async { storageRepository.getFileByPreferenceType(PreferenceType.TEXT) }.await()
                val zipFile = async { storageRepository.getFileByPreferenceType(PreferenceType.ZIP) }.await()

                // Keys are PreferenceType ordinals, which the loop below compares with each
                // record's type; types with no file are left out.
                val map = HashMap<Int, FileInfo>().apply {
                    videoFile?.also {
                        put(PreferenceType.VIDEO.ordinal, it)
                    }
                    audioFile?.also {
                        put(PreferenceType.AUDIO.ordinal, it)
                    }
                    pdfFile?.also {
                        put(PreferenceType.PDF.ordinal, it)
                    }
                    wordFile?.also {
                        put(PreferenceType.WORD.ordinal, it)
                    }
                    excelFile?.also {
                        put(PreferenceType.EXCEL.ordinal, it)
                    }
                    pptFile?.also {
                        put(PreferenceType.POWERPOINT.ordinal, it)
                    }
                    txtFile?.also {
                        put(PreferenceType.TEXT.ordinal, it)
                    }
                    zipFile?.also {
                        put(PreferenceType.ZIP.ordinal, it)
                    }
                }

                // For each record, finds the file of the same type and checks whether the saved
                // activity can still open it.
                list.forEach { p ->
                    map.forEach {
                        val file = it.value
                        if (p.type == it.key && file != null) {
                            clearInvalidPreference(p, file)
                        }
                    }

                }
            }
        }
    }

    /**
     * Posts a Success wrapping the repository's boolean, with op 22 and the directory as extra; a
     * failure shows as result false, not as a Failure resource.
     */
    fun newFolder(dir: String) {
        viewModelScope.launch {
            val result = storageRepository.newFolder(dir,getTreeDocument())
            opLiveData.postValue(Resource.Success(OpEntry(result, null, listOf(dir), 22)))
        }
    }

    /**
     * Counts synchronously; a missing key gives 0. Example: 3 folders and 2 files call cb(3, 2).
     */
    fun countDirsAndFiles(fileList: List<FileInfo>,cb: (dir: Int, file: Int) -> Unit) {
        val groups = fileList.groupBy { it.isDir }
        val dirCount = groups[true]?.size ?: 0
        val fileCount = groups[false]?.size ?: 0
        cb(dirCount, fileCount)
    }

    /**
     * Folders never open remotely.
     */
    fun openRemotely(fileInfo: FileInfo): Boolean {
        if(fileInfo.isDir){
            LogUtil.i(TAG, "openRemotelySuccess: is dir")
            return false
        }
        val matcher = cloudManager?.getConfig()
        // Needs both a connected service and a config that accepts this path. It then submits an
        // open task and returns true without waiting for the task.
        return if (isCloudLoggedIn() && matcher?.isOpenRemotely(fileInfo.filePath) == true) {
            cloudManager?.submit(TransferFileTask.open(listOf(Uri.fromFile(File(fileInfo.filePath)))))
            true
        } else {
            false
        }
    }

    /**
     * Posts Loading first so the UI can show progress, then the outcome with op 11.
     */
    fun delete(files: Collection<String>) {
        viewModelScope.launch {
            opLiveData.postValue(Resource.Loading(OpEntry(true, null, files, 11), 0, 0))
            try {
                // deleteFilesJob runs in a child coroutine, and its boolean is posted as the
                // result.
                val job = async { deleteFilesJob(files) }
                val res = job.await()
                opLiveData.postValue(Resource.Success(OpEntry(res, null, files, 11)))
            } catch (e: CancellationException){
                AppLogger.error(TAG, "delete cancel $e")
                opLiveData.postValue(Resource.Success(OpEntry(false, null, files, 11)))
            }
        }
    }

    /**
     * Stores the job so cancelPaste can stop it.
     */
    fun paste(target: String, files: Collection<String>?) {
        pasteJob = viewModelScope.launch {
            runPaste(files, target)
        }
    }

    /**
     * Turns paths into file URIs and submits a gesture-send task. Nothing is sent if the service
     * is null, but the event is logged either way.
     */
    fun haul(files: List<FileInfo>) {
        val uris = files.map { Uri.fromFile(File(it.filePath)) }
        cloudManager?.submit(TransferFileTask.gestureSend(uris))
        TrackEvents.logEventTen("","","Start_haul","","","",
            FileTypeSummarizer.summarize(files),"","m_p")
    }

    /** Whether the recent list shows cloud and remote files too; false shows this phone's only. */
    @Volatile
    private var showAll = true

    fun setShowAll(showAll: Boolean) {
        this.showAll = showAll
    }

    /** One touch sends files to the peer device, which needs the transfer service connected. */
    fun isOneTouchEnabled(): Boolean {
        return cloudManager?.getRemote()?.connection == Remote.CONNECTION_CONNECT
    }

    /**
     * Sends the files that still exist to the peer device; cb gets the number sent and the number
     * of files that are gone from the disk.
     */
    fun processOneTouch(files: List<FileInfo>, cb: (Int, Int) -> Unit) {
        // Example: 5 files, 2 of them deleted meanwhile; the 3 present files are hauled and cb
        // gets (3, 2). Folders are not excluded here.
        val (present, missing) = files.partition { File(it.filePath).exists() }
        if (present.isNotEmpty()) {
            haul(present)
        }
        cb(present.size, missing.size)
    }

    /**
     * Checks a one-touch selection before it is hauled; cb gets the number of files that cannot be
     * hauled (folders, or gone from the disk) and the number that can. The caller hauls.
     */
    fun requestHaulConfirm(files: List<FileInfo>, cb: (Int, Int) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            // The existence checks touch the disk, so they run on IO, and the callback is switched
            // to Main. Example: 4 selected with one folder and one deleted file gives cb(2, 2).
            val ready = files.count { !it.isDir && File(it.filePath).exists() }
            launch(Dispatchers.Main) { cb(files.size - ready, ready) }
        }
    }

    /** Opens the files on the peer device. */
    fun openFiles(activity: Activity?, files: List<FileInfo>) {
        // Folders are dropped; if only folders were chosen, nothing is submitted.
        val uris = files.filter { !it.isDir }.map { Uri.fromFile(File(it.filePath)) }
        if (activity == null || uris.isEmpty()) {
            return
        }
        cloudManager?.submit(TransferFileTask.open(uris))
    }

    /** Drops the files from the recent groups and posts the groups again. */
    fun removeFromList(files: List<FileInfo>) {
        // A HashSet keeps each lookup constant-time during the two filters below.
        val paths = files.mapTo(HashSet()) { it.filePath }
        viewModelScope.launch(Dispatchers.Default) {
            // Entries whose file is not a FileInfo never match, so they are kept.
            sortedFiles.removeAll { (it.file as? FileInfo)?.filePath in paths }
            // Reverse natural order of the date keys; every grouping in this class uses the same
            // comparator.
            val groups = TreeMap<String, BaseFileInfoGroup> { a, b -> b.compareTo(a) }
            // Rebuilds the groups from timeGroups rather than sortedFiles, so cloud and remote
            // entries in the merged list are removed too. Unlike the merge, this posts even when
            // nothing matched.
            groupByTime(groups, getTimeGroups().flatMap { group ->
                group.fileInfos.filter { (it.file as? FileInfo)?.filePath !in paths }
            })
            val latestGroups = groups.values.toList()
            getTimeGroups().clear()
            getTimeGroups().addAll(latestGroups)
            latestFileGroupLiveData2.postValue(latestGroups)
        }
    }

    /** After a device was bound, its files join the recent list. */
    fun reloadDevices() {
        queryCloudAndRemoteLastestFileGroup(false)
    }

    @SuppressLint("SuspiciousIndentation")
    fun enableBackup(path: String,enable: Boolean) {
        viewModelScope.launch {
            val res = storageRepository.enableBackup(path,enable)
            backupLiveData.postValue(res)
        }
    }

    fun enableWifiOnly() {
        viewModelScope.launch {
            val res = storageRepository.enableWifiOnly()
            backupWifiLiveData.postValue(res)
        }
    }

    /**
     * The coroutine is kept in extractJob for cancelExtract, and each call builds a new
     * ArchiveViewModel for this zip.
     */
    fun extract(filePath: String, targetFilePath: String){
        extractJob = viewModelScope.launch {
            val zipUri = Uri.fromFile(File(filePath))
            val vm = ArchiveViewModel(application, ArchiveRepository(application), zipUri)
            vm.extract(targetFilePath, { paths: List<String> ->
                vm.setResultList(paths.filterNot { it.startsWith(zipCacheDir) })
                LogUtil.d(TAG, "onExtractSuccess")
            }, { ex: Exception ->
                ex.printStackTrace()
                LogUtil.w(TAG, "onExtractFailure $ex")
            })
        }
    }

    /**
     * Acts only when the current list is a Success with data; Loading or Failure values are left
     * as they are.
     */
    fun filterFilesMovingToPrivacySpaceForLocalInFileItems() {
        viewModelScope.launch {
            if (fileListLiveData.value is Resource.Success) {
                val fileResult = fileListLiveData.value as Resource.Success
                val data = fileResult.data ?: return@launch
                val filtered = filterNonLocal(data)
                fileListLiveData.postValue(Resource.Success(filtered))
            }
        }
    }

    fun queryCategoryWithGroup(groupBy: GroupBy, sortType: Sort.SortType, orderType: Sort.OrderType, isDocumentFile: Boolean) {
        viewModelScope.launch {
            queryCategoryWithGroup(this@StorageViewModel, isDocumentFile, groupBy, sortType, orderType)
        }
    }

    /**
     * Applies the same filter to each group of the local category result.
     */
    fun filterFilesMovingToPrivacySpaceForLocalInImage() {
        viewModelScope.launch{
            if (localFileGroupsLiveData.value is Resource.Success) {
                val groups = localFileGroupsLiveData.value as Resource.Success
                val data = groups.data ?: return@launch
                data.forEach {
                    // Replaces each group's list on the existing objects, then posts the same list
                    // instance again.
                    it.fileInfos = filterNonLocal(it.fileInfos)
                }
                localFileGroupsLiveData.postValue(Resource.Success(data))
            }
        }
    }

    /**
     * Merges this phone's recent files with cloud and online-device recent files into date groups
     * for latestFileGroupLiveData2.
     */
    fun queryCloudAndRemoteLastestFileGroup(localRefresh: Boolean) {
        if(cloudLatestQuerying){
            return
        }
        cloudLatestQuerying = true
        viewModelScope.launch(Dispatchers.IO) {
            val files = ArrayList<BaseFileInfo>()
            // AppGlobals.initialFlag picks the sources: when false, one combined cloud-and-remote
            // call; when true, online devices first and then the cloud.
            if(!AppGlobals.initialFlag){
                if(LsfWrapper.isLoggedIn()) {
                    // On success the result replaces the cloudFiles cache; on failure the previous
                    // cache is used, so the list does not empty out.
                    val result = storageRepository.getCLoudAndRemoteLastFiles()
                    if (result is Resource.Success) {
                        result.data?.let { files.addAll(it) }
                        cloudFiles.clear()
                        cloudFiles.addAll(files)
                    } else if (result is Resource.Failure) {
                        if (cloudFiles.size > 0) {
                            files.addAll(cloudFiles)
                        }
                        LogUtil.w(TAG, "getLastCloudFiles error:${result.throwable?.message}")
                    }
                }
            }
            else {
                // Only devices whose onlineStatus is true are queried.
                val devicesList = RemoteShareManager.getInstance(application).queryDeviceList()
                val onlineDevices = ArrayList<DeviceInfo>()
                for (deviceInfo in devicesList) {
                    if (deviceInfo.onlineStatus) {
                        onlineDevices.add(deviceInfo)
                    }
                }
                val result1 = storageRepository.getScAllRemoteLastFiles(onlineDevices)
                if (result1 is Resource.Success) {
                    result1.data?.let { files.addAll(it) }
                    // Appends without clearing first; if the cloud step below succeeds, it
                    // replaces cloudFiles with everything gathered so far.
                    cloudFiles.addAll(files)
                }

                if(LsfWrapper.isLoggedIn()) {
                    val result = storageRepository.getCLoudLastFiles()
                    if (result is Resource.Success) {
                        result.data?.let { files.addAll(it) }
                        cloudFiles.clear()
                        cloudFiles.addAll(files)
                    }
                }
            }
            // When the caller also started a local query, waits until localQuerying is false, so
            // that sortedFiles holds the fresh local list. Each wait lasts at most 1000 ms and the
            // loop then rechecks the flag, so a missed notify costs at most one second per round.
            if (localRefresh) {
                 synchronized(mediaLock) {
                     try{
                         while(localQuerying){
                             (mediaLock as java.lang.Object).wait(1000)
                         }
                     }catch (exception:Exception){
                         exception.printStackTrace()
                     }
                 }
            }
            // Checked after the fetch, so a toggle made during a slow query discards its result.
            // The guard flag is still reset so later calls can run.
            if (!showAll) {
                // The list was switched to this phone's files while the query ran.
                cloudLatestQuerying = false
                return@launch
            }
            // sortedFiles supplies this phone's files from the last local query.
            files.addAll(sortedFiles)
            // Newest first by modifiedTime; the null branches put a null element ahead of non-null
            // ones.
            files.sortWith(Comparator { p0, p2 ->
                if (p0 != null && p2 != null) {
                    (p2.modifiedTime).compareTo(p0.modifiedTime)
                } else if (p0 == null) {
                    -1
                } else {
                    1
                }
            })
            // Keeps at most the 1000 newest. Example: 1500 merged files leave indices 0 to 999,
            // while 800 files stay as they are.
            val targetList = if(files.size>=1000){
                files.subList(0,1000)
            }else{
                files
            }
            val groups = TreeMap<String, BaseFileInfoGroup> { a, b -> b.compareTo(a) }
            groupByTime(groups, targetList)
            val latestGroups = groups.values.toList()
            // Posts only when the groups changed; otherwise it posts null, so observers know the
            // query ended with nothing new.
            if(!isSameGroups(getTimeGroups(),latestGroups)) {
                getTimeGroups().clear()
                getTimeGroups().addAll(latestGroups)
                latestFileGroupLiveData2.postValue(latestGroups)
            }else{
                latestFileGroupLiveData2.postValue(null)
            }
            cloudLatestQuerying = false
        }

    }

    /**
     * Shows cloud recent files alone. It first stops the local query and wakes any merge waiting
     * on mediaLock, because the local result is no longer needed.
     */
    fun queryCloudLast(){
        localGroupJob?.cancel()
        localGroupJob = null
        // Reset here because a cancelled job may never reach its own reset.
        localQuerying = false
        synchronized(mediaLock) { (mediaLock as java.lang.Object).notify() }
        viewModelScope.launch(Dispatchers.IO) {
            val files = ArrayList<BaseFileInfo>()
            if(LsfWrapper.isLoggedIn()) {
                val result = storageRepository.getCLoudLastFiles()
                if (result is Resource.Success) {
                    result.data?.let { files.addAll(it) }
                    // Success refreshes the appFiles cache; failure falls back to it.
                    appFiles.clear()
                    appFiles.addAll(files)
                } else if (result is Resource.Failure) {
                    if (appFiles.size > 0) {
                        files.addAll(appFiles)
                    }
                    LogUtil.w(TAG, "getLastCloudFiles error:${result.throwable?.message}")
                }
            }
            // Sorts, caps at 1000 and groups as the merge does, but posts to
            // latestFileGroupLiveData with no change check.
            files.sortWith(Comparator { p0, p2 -> (p2.modifiedTime).compareTo(p0.modifiedTime) })
            val targetList = if(files.size>=1000){
                files.subList(0,1000)
            }else{
                files
            }
            val groups = TreeMap<String, BaseFileInfoGroup> { a, b -> b.compareTo(a) }
            groupByTime(groups, targetList)
            val latestGroups = groups.values.toList()
            latestFileGroupLiveData.postValue(latestGroups)
        }

    }

    fun getAllAppFiles(): ArrayList<AppFile> {
        return allAppFiles
    }

    /**
     * Asks for up to 1000 latest files from offset 0 and flattens their groups into one list.
     */
    fun queryLatestFileByNoGroup() {
        viewModelScope.launch {
            val result = storageRepository.getLatestFileByGroup(0, 1000)
            if (result is Resource.Success) {
                val files = ArrayList<FileInfo>()
                val data = result.data
                if(data!=null){
                    for (group in data) {
                        // Skips adding groups once the coroutine is no longer active.
                        if(isActive){
                            files.addAll(group.fileInfos)
                        }
                    }
                }
                fileItemLiveData.postValue(Resource.Success(ArrayList(files)))
            } else if (result is Resource.Failure) {
                fileItemLiveData.postValue(Resource.Failure(result.throwable))
            }
        }
    }

    fun getAppFileLiveData(): MutableLiveData<List<AppFile>> {
        return appFileLiveData
    }

    /**
     * Collects this phone's recent files in two parts that run at the same time: the main query
     * and queryLocalLatestAndroidData. It waits briefly for the second part; if that part is still
     * running, it posts the first part alone, then posts again with both. getCompleted needs the
     * experimental opt-in.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun queryLocalLatestFileGroup(queryAll: Boolean) {
        localGroupJob = viewModelScope.launch(Dispatchers.Default) {
            // Set before any result exists, so a concurrent merge waits on mediaLock; every exit
            // path below resets it and calls notify.
            localQuerying = true
            val local = async { queryLocalLatestResult(this@StorageViewModel) }
            val rawDataFiles = async { queryLocalLatestAndroidData(this@StorageViewModel) }
            val files = ArrayList<BaseFileInfo>()
            var groups = TreeMap<String, BaseFileInfoGroup>{ a, b -> b.compareTo(a) }
            val result = local.await()
            if (result is Resource.Success) {
                appendGroupFiles(files, result.data)
            }
            // A deferred that is no longer active has finished, so getCompleted returns its value
            // without suspending.
            if (!rawDataFiles.isActive) {
                LogUtil.d(TAG, "queryLocalLatestFileGroup android data 目录数据加载完成")
                val androidData = rawDataFiles.getCompleted()
                if (androidData is Resource.Success) {
                    appendFiles(files, androidData.data)
                }
                updateGroups(groups, files, queryAll)
                localQuerying = false
                synchronized(mediaLock) { (mediaLock as java.lang.Object).notify() }
                return@launch
            }
            LogUtil.d(TAG, "queryLocalLatestFileGroup 等待一段时间等Android/data目录下的数据加载完成")
            // Polls up to 4 times, waiting 100, 200, 300 and 400 ms, so it gives up after about
            // one second in total.
            var count = 1
            while (count <= 4) {
                delay(count * 100L)
                LogUtil.d(TAG, "queryLocalLatestFileGroup 等待第${count}次")
                if (!rawDataFiles.isActive) {
                    LogUtil.d(TAG, "queryLocalLatestFileGroup 等待期间执行完成")
                    val androidData = rawDataFiles.getCompleted()
                    if (androidData is Resource.Success) {
                        appendFiles(files, androidData.data)
                    } else {
                        LogUtil.w(TAG, "androidData is !Result.Success")
                    }
                    updateGroups(groups, files, queryAll)
                    localQuerying = false
                    synchronized(mediaLock) { (mediaLock as java.lang.Object).notify() }
                    return@launch
                }
                count++
            }
            // Posts the local part now, so the list is not held back by the slower query.
            updateGroups(groups, files, queryAll)
            LogUtil.d(TAG, "queryLocalLatestFileGroup 先post本地非Android/data数据出来")
            val androidData = rawDataFiles.await()
            LogUtil.d(TAG, "queryLocalLatestFileGroup Android/data 数据加载完成")
            // A fresh map is needed because groupByTime only appends, and reusing the old buckets
            // would list the first part twice. files still holds the first part and gets the
            // second appended.
            groups = TreeMap { a, b -> b.compareTo(a) }
            if (androidData is Resource.Success) {
                appendFiles(files, androidData.data)
            } else {
                LogUtil.w(TAG, "androidData is !Result.Success")
            }
            updateGroups(groups, files, queryAll)
            // The final update has already replaced sortedFiles with both parts before the merge
            // is woken.
            localQuerying = false
            synchronized(mediaLock) { (mediaLock as java.lang.Object).notify() }
        }
    }

    fun getTransferFinishLiveData(): MutableLiveData<Boolean> {
        return transferFinishLiveData
    }

    /**
     * Fills lastCloudFiles with local quick entries and posts them, with quickEntryLoading set
     * meanwhile so queryRemoteQuickEntry can wait for this.
     */
    fun queryLocalQuickEntry(needSyncState: Boolean) {
        viewModelScope.launch(Dispatchers.Default) {
            quickEntryLoading = true
            val localQuickEntry = storageRepository.getLocalQuickEntry(needSyncState)
            getLastCloudFiles().clear()
            getLastCloudFiles().addAll(localQuickEntry)
            getLocalQuickLiveData().postValue(localQuickEntry)
            quickEntryLoading = false
            // Wakes a remote merge waiting on cloudLock.
            synchronized(getMediaLock()) { (getMediaLock() as java.lang.Object).notify() }
        }
    }

    fun getLocalFileGroupsLiveData(): MutableLiveData<Resource<List<FileGroup>>> {
        return localFileGroupsLiveData
    }

    fun getLatestGroupLiveData(): MutableLiveData<List<BaseFileInfoGroup>> {
        return latestFileGroupLiveData
    }

    fun getRefreshLiveData(): MutableLiveData<Boolean> {
        return refreshLiveData
    }

    internal var treeDocument: DocumentFile? = null

    fun getTreeDocument(): DocumentFile? {
        return treeDocument
    }

    /**
     * Looks up one file per preference type and posts a map from type ordinal to file; types
     * without a file are absent. The job is kept in preferenceJob.
     */
    fun queryPreferenceFileMap() {
        preferenceJob = viewModelScope.launch(Dispatchers.Default) {
            val videoFile = async { storageRepository.getFileByPreferenceType(PreferenceType.VIDEO) }.await()
            val audioFile = async { storageRepository.getFileByPreferenceType(PreferenceType.AUDIO) }.await()
            val pdfFile = async { storageRepository.getFileByPreferenceType(PreferenceType.PDF) }.await()
            val wordFile = async { storageRepository.getFileByPreferenceType(PreferenceType.WORD) }.await()
            val excelFile = async { storageRepository.getFileByPreferenceType(PreferenceType.EXCEL) }.await()
            val pptFile = async { storageRepository.getFileByPreferenceType(PreferenceType.POWERPOINT) }.await()
            val txtFile = async { storageRepository.getFileByPreferenceType(PreferenceType.TEXT) }.await()
            val zipFile = async { storageRepository.getFileByPreferenceType(PreferenceType.ZIP) }.await()

            val map = HashMap<Int, FileInfo>().apply {
                videoFile?.also {
                    put(PreferenceType.VIDEO.ordinal, it)
                }
                audioFile?.also {
                    put(PreferenceType.AUDIO.ordinal, it)
                }
                pdfFile?.also {
                    put(PreferenceType.PDF.ordinal, it)
                }
                wordFile?.also {
                    put(PreferenceType.WORD.ordinal, it)
                }
                excelFile?.also {
                    put(PreferenceType.EXCEL.ordinal, it)
                }
                pptFile?.also {
                    put(PreferenceType.POWERPOINT.ordinal, it)
                }
                txtFile?.also {
                    put(PreferenceType.TEXT.ordinal, it)
                }
                zipFile?.also {
                    put(PreferenceType.ZIP.ordinal, it)
                }
            }
            preferenceMapLiveData.postValue(map)
        }

    }

    /**
     * Decrypts a safe-box file for preview off the main thread and emits the result together with
     * its source info.
     */
    fun getDecryptFile(secretFileInfo: SecretFileInfo){
        viewModelScope.launch(Dispatchers.Default) {
            val result = try{
                // A null sFilePath throws here and is caught like any decryption error, giving a
                // null file.
                SafeBoxOperate.getInstance().preViewEncryptFile(secretFileInfo.sFilePath!!)
            }catch(exception: Exception){
                exception.printStackTrace()
                null
            }
            // Emits even on failure, so collectors get a DecryptFileInfo with decryptFile null
            // instead of nothing.
            decryptFlow.emit(DecryptFileInfo(result,secretFileInfo))
        }
    }

    /**
     * Read synchronously from BackupRepository on each access; setBackup writes the same key.
     */
    val privateDataFlag: Boolean? get() = BackupRepository.getInstance(application).isSyncEnabledSync("private_data_name")

    fun getDecryptFlowState(): SharedFlow<DecryptFileInfo> = decryptFlow

    fun getBackupLiveData(): MutableLiveData<Resource<String>> {
        return backupLiveData
    }

    fun getBackupWifiLiveData(): MutableLiveData<Resource<Boolean>> {
        return backupWifiLiveData
    }

    fun queryQuickEntryFileGroup(groups: ArrayList<BaseFileInfoGroup>?, start: Int, count: Int, groupByName: IStorage.Name?) {
        viewModelScope.launch {
            loadQuickEntryFileGroup(this@StorageViewModel, start, groups, groupByName, count)
        }
    }

    /**
     * Shows one device's recent files. Like queryCloudLast, it first stops the local query and
     * wakes a waiting merge.
     */
    fun queryRemoteLast(device: DeviceInfo) {
        localGroupJob?.cancel()
        localGroupJob = null
        localQuerying = false
        synchronized(mediaLock) { (mediaLock as java.lang.Object).notify() }
        viewModelScope.launch(Dispatchers.IO) {
            val result = storageRepository.getRemoteLastFiles(device)
            if (result is Resource.Success) {
                // Replaced only on success; on failure the cached list is grouped again.
                remoteLastFiles.clear()
                result.data?.let { remoteLastFiles.addAll(it) }
            }
            val groups = TreeMap<String, BaseFileInfoGroup> { a, b -> b.compareTo(a) }
            groupByTime(groups, remoteLastFiles)
            remoteGroupLiveData.postValue(groups.values.toList())
        }
    }

    fun getFileGroupMapLiveData(): MutableLiveData<Resource<Map<String, ArrayList<FileGroup>>>> {
        return fileGroupMapLiveData
    }

    /**
     * Merges remote quick entries with the local ones from queryLocalQuickEntry and posts them to
     * appFileLiveData; returns at once if a run is already in progress.
     */
    fun queryRemoteQuickEntry(localRefresh: Boolean) {
        if (!remoteQuickEntryQuerying) {
            remoteQuickEntryQuerying = true
        } else {
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            val localData = ArrayList<AppFile>()
            val remoteData = ArrayList<AppFile>()
            // Success refreshes the remoteQuickFiles cache; failure falls back to it.
            val cloudResult = storageRepository.getSupportRemoteQuickEntry()
            if (cloudResult is Resource.Success) {
                cloudResult.data?.let { remoteData.addAll(it) }
                getRemoteQuickFiles().clear()
                getRemoteQuickFiles().addAll(remoteData)
            } else if (cloudResult is Resource.Failure) {
                if (getRemoteQuickFiles().size > 0) {
                    remoteData.addAll(getRemoteQuickFiles())
                }
                LogUtil.w(TAG, "getSupportRemoteQuickEntry error:${cloudResult.throwable?.message}")
            }
            // Waits on cloudLock while the local quick entries load, up to 3000 ms per wait,
            // rechecking the flag each time.
            if (localRefresh) {
                synchronized(getMediaLock()) {
                    try {
                        while (quickEntryLoading) {
                            (getMediaLock() as java.lang.Object).wait(3000)
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            }
            localData.addAll(getLastCloudFiles())
            val filterList = ArrayList<AppFile>()
            // A remote entry whose key matches a local one turns that local entry into BOTH and
            // gives it the remote order; other remote entries are marked REMOTE and appended. The
            // local entries are changed in place. Example: local [a, b] and remote [b, c] give [a,
            // b as BOTH, c as REMOTE].
            for (remote in remoteData) {
                var exist = false
                for (it in localData) {
                    if (it.key == remote.key) {
                        it.source = AppFile.FileSource.BOTH
                        it.order = remote.order
                        exist = true
                        break
                    }
                }
                if (!exist) {
                    remote.source = AppFile.FileSource.REMOTE
                    filterList.add(remote)
                }
            }
            localData.addAll(filterList)
            // allAppFiles keeps the merged list for getAllAppFiles.
            getAllAppFiles().clear()
            getAllAppFiles().addAll(localData)
            getAppFileLiveData().postValue(localData)
            // Reset only at the end, so the guard stays set while the merge waits.
            remoteQuickEntryQuerying = false
        }
    }

    /**
     * A null path returns without posting anything.
     */
    fun getItemList(path: String?,sortType: Sort.SortType,orderType: Sort.OrderType) {
        path ?: return
        viewModelScope.launch {
            val result = storageRepository.getItemList(null, path, sortType, orderType)
            fileListLiveData.postValue(result)
        }
    }

    /**
     * Posts the TipType the repository derives for the path.
     */
    fun queryTipState(path: String,isSafeBox: Boolean){
        viewModelScope.launch {
            val res = storageRepository.queryTipState(path, arrayOf(isSafeBox))
            localFileGroupLiveData.postValue(res)
        }
    }

    /**
     * Undoes init: unregisters the task listener, drops pending handler messages so no refresh
     * fires after clearing, and frees the cached lists.
     */
    override fun onCleared() {
        super.onCleared()
        val listener = taskListener
        if (listener != null) {
            LogUtil.d(TAG, "$listener  onCleared")
            // Rebuilt with the same task type as in init, so removal matches the registration.
            val params = TaskParams.Files(getApplication<Application>())
            params.setTaskType(TaskHolder.TaskType.BACK)
            TaskCenterManager.unRegisterListener(params, listener)
        }
        // null removes every pending message and callback.
        handler.removeCallbacksAndMessages(null)
        @OptIn(DelicateCoroutinesApi::class)
        GlobalScope.launch {
            storageRepository.deleteExtractTempFile()
            getApplication<Application>().contentResolver.unregisterContentObserver(mediaObserver)
        }
        // Clears only the caches this view model owns; the LiveData values are left as they are.
        allAppFiles.clear()
        lastCloudFiles.clear()
        remoteQuickFiles.clear()
        timeGroups.clear()
        sortedFiles.clear()
        cloudFiles.clear()
    }

    /**
     * Success data has safe-box paths filtered out; Loading, Failure or a Success with null data
     * is posted unchanged.
     */
    fun getItemList(path: String?, sortType: Sort.SortType, orderType: Sort.OrderType, storage: IStorage?, isDocumentFile: Boolean) {
        viewModelScope.launch(exceptionHandler) {
            val result = storageRepository.getItemList(storage, path, sortType, orderType)
            val data = if (result is Resource.Success) result.data else null
            if (data != null) {
                fileListLiveData.postValue(Resource.Success(filterOutSafeBox(data)))
            } else {
                fileListLiveData.postValue(result)
            }
        }
    }

    /**
     * Posts op 23 with both paths as extra, whatever the outcome.
     */
    fun rename(origin: String, newPath: String) {
        viewModelScope.launch {
            val result = storageRepository.rename(origin, newPath)
            opLiveData.postValue(Resource.Success(OpEntry(result, null, listOf(origin, newPath), 23)))
        }
    }

    fun getTimeGroups(): ArrayList<BaseFileInfoGroup> {
        return timeGroups
    }

    /**
     * Asks which activities can open the file now. If the saved activity is not among them, the
     * saved app fields are cleared and the record is written back. Example: a saved player that
     * was uninstalled no longer resolves, so its record is cleared.
     */
    fun clearInvalidPreference(preferenceInfo: PreferenceInfo, fileInfo: FileInfo) {
        val currentList: List<ResolveInfo> =
            FileUtils.getFileResolveInfos(ContextUtil.getContext(), fileInfo.filePath)
        val activityNames = ArrayList<String>(currentList.size).apply {
            currentList.forEach {
                add(it.activityInfo.name)
            }
        }
        if (!activityNames.contains(preferenceInfo.activityName)) {
            preferenceInfo.packageName = null
            preferenceInfo.activityName = null
            preferenceInfo.appName = null
            preferenceInfo.activityLabel = null
            PreferenceDbManager.getInstance().getPreferenceDao().update(preferenceInfo)
        }
    }

    /**
     * Shares only files, not folders, and only while the service is connected; otherwise nothing
     * happens.
     */
    fun shareFiles(activity: Activity, files: List<FileInfo>) {
        val list = files.filter { !it.isDir }
        if (list.isEmpty()) {
            LogUtil.d(TAG, "contains no file but only dirs: ${files.joinToString()}")
            return
        }
        if (isCloudLoggedIn()) {
            val uris = list.map { Uri.fromFile(File(it.filePath)) }
            val shareItem = cloudManager?.getRemote()
            val service = cloudManager
            if (service != null) {
                ZuiShareHelper.shareUris(activity, service, shareItem, uris)
            }
        }
    }

    fun getLatestGroupLiveData2(): MutableLiveData<List<BaseFileInfoGroup>?> {
        return latestFileGroupLiveData2
    }

    fun setTreeDocument(documentFile: DocumentFile?) {
        treeDocument = documentFile
    }

    fun getFileItemLiveData(): MutableLiveData<Resource<List<FileInfo>>> {
        return fileItemLiveData
    }

    /**
     * Writes synchronously on the calling thread.
     */
    fun setBackup(state: Boolean) {
        val rep = BackupRepository.getInstance(application)
        rep.setSyncEnabledSync("private_data_name", state)
    }

    fun getLastCloudFiles(): ArrayList<AppFile> {
        return lastCloudFiles
    }

    fun getTimeGroupLiveData(): MutableLiveData<List<BaseFileInfoGroup>> {
        return timeGroupLiveData
    }

    /**
     * Re-sorts both category results and posts them again; each one is skipped unless it currently
     * holds a Success.
     */
    fun sortCategory(sortType: Sort.SortType, orderType: Sort.OrderType) {
        viewModelScope.launch {
            val res = localFileGroupsLiveData.value
            if (res is Resource.Success) {
                val data = res.data
                if (data != null) {
                    for (i in data) {
                        storageRepository.sortCategory(i.fileInfos, sortType, orderType)
                    }
                }
                // Posting the same value again makes observers redraw.
                localFileGroupsLiveData.postValue(localFileGroupsLiveData.value)
            }
            val res1 = fileGroupMapLiveData.value
            // Returns before the map part if the map is not a Success.
            if (res1 !is Resource.Success) {
                return@launch
            }
            val data1 = res1.data
            if (data1 != null) {
                val iterator = data1.iterator()
                while (iterator.hasNext()) {
                    val entry = iterator.next()
                    for (i in entry.value) {
                        storageRepository.sortCategory(i.fileInfos, sortType, orderType)
                    }
                }
            }
            fileGroupMapLiveData.postValue(fileGroupMapLiveData.value)

        }
    }

    fun getLocalQuickLiveData(): MutableLiveData<List<AppFile>> {
        return localQuickLiveData
    }

    /**
     * Unlike sortCategory, uses the returned list and posts it as a new Success.
     */
    fun sortItem(sortType: Sort.SortType,orderType: Sort.OrderType) {
        viewModelScope.launch {
            val res = fileListLiveData.value
            if (res !is Resource.Success) {
                LogUtil.w(TAG, "sortItem $sortType no data")
                return@launch
            }
            val sortRes = storageRepository.sortCategory(res.data ?: emptyList(), sortType, orderType)
            fileListLiveData.postValue(Resource.Success(sortRes))
        }
    }

    fun getCategoryLiveData(): MutableLiveData<Map<String, ArrayList<BaseFileInfoGroup>>> {
        return categoryLiveData
    }

    fun getVideoGroupLiveData(): MutableLiveData<ArrayList<BaseFileInfoGroup>> {
        return videoGroupLiveData
    }

    fun getDocGroupLiveData(): MutableLiveData<ArrayList<BaseFileInfoGroup>> {
        return docGroupLiveData
    }

    fun getRecentGroupLiveData(): MutableLiveData<ArrayList<BaseFileInfoGroup>> {
        return recentGroupLiveData
    }

    fun getImageGroupLiveData(): MutableLiveData<ArrayList<BaseFileInfoGroup>> {
        return imageGroupLiveData
    }

    fun getOpLiveData(): MutableLiveData<Resource<OpEntry>> {
        return opLiveData
    }

    fun getQuickEntryLiveData(): MutableLiveData<Resource<List<AppFile>>> {
        return quickEntryLiveData
    }

    fun getGroupedLiveData(): MutableLiveData<Resource<ArrayList<BaseFileInfoGroup>>> {
        return groupedLiveData
    }

    fun getRemoteQuickFiles(): ArrayList<AppFile> {
        return remoteQuickFiles
    }

    fun getRemoteGroupLiveData(): MutableLiveData<List<BaseFileInfoGroup>> {
        return remoteGroupLiveData
    }

    /**
     * Passed to queryCategoryWithGroup; getGroupName gives the group a file falls into.
     */
    interface GroupBy {
        fun getKey(): String
        fun getGroupName(fileInfo: FileInfo): String
    }

    /**
     * The result of one file operation. op is the numeric code each caller sets (11 for delete, 22
     * for new folder, 23 for rename here), and extra carries the affected paths.
     */
    data class OpEntry(val result: Boolean, val errorMsg: String?, val extra: Collection<String>?, val op: Int, val info: OpInfo? = null)

    /**
     * Progress details that can travel inside an OpEntry.
     */
    data class OpInfo(val current: String?, val count: Int, val totalCount: Int, val bytes: Long, val totalBytes: Long, val byBytes: Boolean, val oldPath: String? = null)

    /**
     * Only onFinish acts; the other callbacks are empty.
     */
    inner class TaskProgressListener : ProcessListener {

        override fun onStart(param: Bundle?) {
        }

        override fun onProcess(complete: Int, param: Bundle?) {
        }

        override fun onSubProcess(count: Int, max: Int, param: Bundle?) {
        }

        /**
         * Debounced like the media observer: another finish within 500 ms replaces the pending
         * message.
         */
        override fun onFinish(param: Bundle?) {
            handler.removeMessages(2)
            handler.sendEmptyMessageDelayed(2, 500)
        }

        override fun onTaskEvent(taskInfo: TaskInfo?) {
        }

    }

    /**
     * decryptFile is null when decryption failed.
     */
    data class DecryptFileInfo(val decryptFile: File?,val secretFileInfo: SecretFileInfo)

    companion object{
        private const val TAG = "StorageViewModel"
    }
}
