package com.syteza.filemanager.cloud.model

import android.app.Application
import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lenovo.aifileservice.externalInterface.search.IAiFileSearchServiceInterface
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.lenovo.leos.cloud.lcp.task.filetasks.SyncData
import com.syteza.filemanager.BaseFileInfo
import com.syteza.filemanager.Resource
import com.syteza.filemanager.absstorage.LcgFileGroup
import com.syteza.filemanager.aiFileService.AiSearchManager
import com.syteza.filemanager.cloud.NStorageDetailFragment
import com.syteza.filemanager.cloud.SearchTracker
import com.syteza.filemanager.utils.TrackEvents
import com.syteza.filemanager.faceCluster.FaceClusterInteractionManager
import com.syteza.filemanager.faceCluster.PersonGroupItem
import com.syteza.filemanager.model.BaseRepository
import com.syteza.filemanager.model.BaseViewModel
import com.syteza.filemanager.remoteDevice.RemoteDeviceFileListModel
import com.syteza.filemanager.sort.Sort
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.sync.SyncHolder
import com.syteza.filemanager.sync.utils.ConflictStrategy
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import v6.OperationResult

/**
 * View model of the cloud drive screens and of the search: folder listing, file operations,
 * share links, folder sizes, the offline-device QR tip and the merged local/cloud/remote search.
 */
class CloudViewModel(app: Application, internal val repository: CloudRepository) : BaseViewModel(app) {

    override fun getRepository(): BaseRepository = repository

    internal fun getRepositoryOf(): CloudRepository = repository

    /** Local folder that the downloads of the cloud drive go to. */
    var currentCloudPath: String? = repository.getCloudDownloadDir()

    /** Arguments of a transfer that waits for the user to accept mobile data. */
    var trafficExtra: Array<out Any?>? = null

    /** The entry the share screen was opened with; it survives a recreation of the screen. */
    var shareEntry: ShareEntry? = null

    val thumbnailCache = BitmapLruCache((Runtime.getRuntime().maxMemory() / 8).toInt())

    val loadedFileLiveData = MutableLiveData<Resource<LcgFile>>()
    val subFolderLiveData = MutableLiveData<Resource<SubFolderResult>>()
    val opResultLiveData = MutableLiveData<OpEntry>()
    val shareLinkLiveData = MutableLiveData<Resource<ShareLink>>()
    val dirsInfoLiveData = MutableLiveData<DirsInfo>()
    val offlineLiveData = MutableLiveData<OfflineEntry>()
    val pathLiveData = MutableLiveData<Resource<String>>()
    val privacyResultLiveData = MutableLiveData<Resource<Boolean>>()

    /** Files of the cloud recycle bin, and the result of restoring some of them. */
    val recycleListLiveData = MutableLiveData<Resource<List<LcgFile>>>()
    val recoverLiveData = MutableLiveData<Resource<OperationResult>>()
    /** The recycle bin's files grouped by deletion day. */
    val fileGroupsLiveData = MutableLiveData<Resource<List<LcgFileGroup>>>()
    /** The storages (internal, SD card, OTG ...) with their capacities that the upload and move pages list. */
    val lastCloudFiles = MutableLiveData<Resource<List<ShortUploadItem>>>()

    // search: 0 idle, 1 running, 2 done
    var searchState = 0
    var searchJob: Job? = null
    val searchResults = ArrayList<BaseFileInfo>()
    val searchResultLiveData = MutableLiveData<Resource<SearchResult>>()
    val searchFlow = MutableSharedFlow<DeleteModel>()
    val searchIdsFlow = MutableSharedFlow<ArrayList<String>>()
    var isSelectMode = false
    /** The last action taken on the search results (a toolbar item id); opening a result reports it again. */
    private var currentActionId = 0

    private var loadJob: Job? = null

    // transfers of the storage screens: the pre-task results, then what waits for a conflict
    // answer, a permission or a purchase
    val downloadPreResult = MutableLiveData<PreTaskResult<LcgFile, String>>()
    val backupPreResult = MutableLiveData<PreTaskResult<Uri, LcgFile>>()
    val netErrorState = MutableLiveData<Boolean>()
    val remoteFileDetail = MutableLiveData<RemoteDeviceFileListModel>()
    var pendingPayTask: NStorageDetailFragment.PendingOperation? = null
    var networkEnv = -1
    var backupSyncData: Collection<SyncData<Uri, LcgFile>>? = null
    var pendingDownload: Collection<SyncData<LcgFile, String>>? = null
        private set
    private var conflicts: Iterator<SyncData<Uri, LcgFile>>? = null
    private var currentConflict: SyncData<Uri, LcgFile>? = null

    /** action 1 opens the files once they are down, action 2 only downloads them. */
    fun preDownload(action: Int, items: Collection<LcgFile>, cloudPath: String?, networkEnv: Int, isMultiMode: Boolean) {
        viewModelScope.launch {
            val result = repository.restorePreTask(items, cloudPath, false)
            downloadPreResult.postValue(PreTaskResult(action, items, cloudPath, networkEnv, isMultiMode, null, result))
        }
    }

    /** As preDownload, but waits for the check and hands its result to the caller instead of posting it. */
    suspend fun startRestorePreTaskAndWait(
        action: Int, items: Collection<LcgFile>, cloudPath: String?, isMultiMode: Boolean, networkEnv: Int
    ): RestorePreTaskResult {
        val result = repository.restorePreTask(items, cloudPath, false)
        return RestorePreTaskResult(action, items, cloudPath, networkEnv, isMultiMode, result)
    }

    fun preBackup(dest: LcgFile, source: Collection<Uri>, networkEnv: Int, checkSpace: Boolean, initPath: String?) {
        viewModelScope.launch {
            val result = repository.backPreTask(dest, source, checkSpace, initPath)
            backupPreResult.postValue(PreTaskResult(0, source, dest, networkEnv, source.size > 1, initPath, result))
        }
    }

    /** Keeps the checked items of a backup; returns how many of them clash with a cloud file. */
    fun startBackup(results: Collection<SyncData<Uri, LcgFile>>, networkEnv: Int): Int {
        this.networkEnv = networkEnv
        backupSyncData = results
        conflicts = results.filter { it.isConflict }.iterator()
        currentConflict = null
        return results.count { it.isConflict }
    }

    fun hasNextConflict(): Boolean = conflicts?.hasNext() == true

    fun nextConflict(): SyncData<Uri, LcgFile>? {
        currentConflict = conflicts?.takeIf { it.hasNext() }?.next()
        return currentConflict
    }

    /** The answer for the conflict shown last; batch answers every conflict still to come too. */
    fun setConflictStrategy(strategy: ConflictStrategy, batch: Boolean) {
        currentConflict?.op = strategy
        if (batch) {
            conflicts?.forEach { if (it.isConflict) it.op = strategy }
        }
    }

    fun setPendingDownload(syncData: Collection<SyncData<LcgFile, String>>, networkEnv: Int) {
        pendingDownload = syncData
        this.networkEnv = networkEnv
    }

    fun clearPendingDownload() {
        pendingDownload = null
    }

    fun mediaScanFile(file: String) {
        MediaScannerConnection.scanFile(getApplication(), arrayOf(file), null, null)
    }

    fun loadRemoteFileDetail(id: String, deRegId: String) {
        viewModelScope.launch {
            val detail = repository.getRemoteDetail(id, deRegId)
            if (detail != null) {
                remoteFileDetail.postValue(detail)
            } else {
                netErrorState.postValue(true)
            }
        }
    }

    fun clearCache() {
        thumbnailCache.evictAll()
    }

    fun clearThumbnailCache() {
        thumbnailCache.evictAll()
    }

    /** A cloud file whose downloaded copy is complete and current. */
    fun isCloudFile(lcgFile: LcgFile): Boolean = repository.isCachedUpToDate(lcgFile)

    /** A cloud file that already has a copy at its download place. */
    fun checkConflict(lcgFile: LcgFile): Boolean = repository.isLocallyCached(lcgFile)

    fun loadLcgFileByPath(path: String) {
        viewModelScope.launch {
            loadedFileLiveData.postValue(repository.fetchFileByPath(path))
        }
    }

    /** The files of the previewed document's folder, in the list the preview pages through. */
    val previewChildLiveData = MutableLiveData<Resource<List<LcgFile>>>()

    fun queryPreviewChildFiles(lcgFile: LcgFile, freshLpsut: Boolean) {
        viewModelScope.launch {
            val parentPath = java.io.File(lcgFile.fullPath ?: "/").parent ?: "/"
            val parent = repository.fetchFileByPath(parentPath)
            previewChildLiveData.postValue(
                if (parent is Resource.Success) {
                    repository.loadSubFolder(parent.data, freshLpsut, false, false)
                } else {
                    Resource.Failure((parent as? Resource.Failure)?.throwable)
                }
            )
        }
    }

    /** Where a downloaded copy of the cloud file is kept on the device. */
    fun getFilePath(lcgFile: LcgFile): String =
        CloudRepository.buildLocalPath(lcgFile.fileId ?: "", lcgFile.fileName ?: "")

    fun loadSubFolder(parent: LcgFile?, freshLpsut: Boolean = true, filterDir: Boolean = false, isPrivacySpace: Boolean = false) {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            val result = repository.loadSubFolder(parent, freshLpsut, filterDir, isPrivacySpace)
            // a listing of a folder with unfinished transfers needs the task list refreshed
            subFolderLiveData.postValue(
                if (result is Resource.Success) {
                    Resource.Success(SubFolderResult(result.data, result.data?.any { isTransferring(it) } == true))
                } else {
                    Resource.Failure((result as? Resource.Failure)?.throwable)
                }
            )
        }
    }

    private fun isTransferring(file: LcgFile): Boolean = when (file.status) {
        LcgFile.FileStatus.WAIT_UP, LcgFile.FileStatus.WAIT_DOWN, LcgFile.FileStatus.UPLOADING, LcgFile.FileStatus.DOWNLOADING -> true
        else -> false
    }

    fun fetchRecycleFileList(freshLpsut: Boolean) {
        viewModelScope.launch {
            recycleListLiveData.postValue(repository.fetchRecycleFileList(freshLpsut))
        }
    }

    fun fetchRecycleFiles(freshLpsut: Boolean) {
        viewModelScope.launch {
            fileGroupsLiveData.postValue(repository.fetchRecycleFiles(freshLpsut))
        }
    }

    fun recover(files: Collection<LcgFile>, source: String?) {
        viewModelScope.launch {
            val result = repository.recoverRecycle(ArrayList(files), source)
            // the drive's folders changed: the cloud pages reload when shown again
            if (result is Resource.Success) NStorageDetailFragment.setFlagOne(true)
            recoverLiveData.postValue(result)
        }
    }

    fun getCurrentActionId(): Int = currentActionId

    /** Reports an action taken on the results of the current search keyword. */
    fun reportSearchAction(actionId: Int, onResult: Boolean) {
        currentActionId = actionId
        TrackEvents.logSearchEvent(
            keyword = SearchTracker.getInstance().getCurrentKey(),
            extra_type = actionId.toString(),
            option = if (onResult) "Search_Result_Action" else "Search_Action"
        )
    }

    fun refreshCloud() {
        viewModelScope.launch {
            lastCloudFiles.postValue(repository.loadLocalEntry())
        }
    }

    fun cancelLoading() {
        loadJob?.cancel()
        loadJob = null
    }

    fun deleteAnyway(files: Collection<LcgFile>) {
        viewModelScope.launch {
            postOp(11, files, repository.delete(files))
        }
    }

    fun pasteFiles(target: LcgFile?, isPrivate: Boolean) {
        viewModelScope.launch {
            postOp(14, target?.let { listOf(it) }, repository.paste(target, isPrivate))
        }
    }

    /** Checks the paste into dest before it runs; the pasted files whose name dest holds are the conflicts. */
    fun processFile(dest: LcgFile, isPrivate: Boolean) {
        viewModelScope.launch {
            val conflicts = ArrayList<LcgFile>()
            postOp(21, conflicts, repository.checkPaste(dest, conflicts, isPrivate))
        }
    }

    /** Makes the folder that newFolder describes, under the root of the disk. */
    fun tryNewFolder(newFolder: LcgFile, isPrivate: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            val root = SyncHolder.lcgDisk?.fetchRoot()
            val result = if (root == null) {
                Resource.Failure(Throwable("makeFolder diskInstance must init"), OperationResult())
            } else {
                // newFolder is the parent folder under the new name: the folder goes in that parent
                repository.makeFolder(newFolder.fileName, com.syteza.filemanager.sync.impl.LcgFileImpl.createWithFileId(newFolder), isPrivate)
            }
            postOp(22, listOf(newFolder), result)
        }
    }

    /** newFile is the file under its new name. */
    fun rename(newFile: LcgFile, isPrivate: Boolean) {
        viewModelScope.launch {
            postOp(23, listOf(newFile), repository.rename(newFile.fileName, newFile, isPrivate))
        }
    }

    private fun postOp(op: Int, files: Collection<LcgFile>?, result: Resource<OperationResult>) {
        val opResult = result.data ?: OperationResult().also {
            it.isSuccess = result is Resource.Success
            it.message = (result as? Resource.Failure)?.throwable?.message
        }
        opResultLiveData.postValue(OpEntry(op, files, opResult))
    }

    fun createShareLink(entry: ShareEntry) {
        viewModelScope.launch {
            shareLinkLiveData.postValue(repository.createShareLink(entry))
        }
    }

    fun queryDirs(dirs: List<LcgFile>) {
        viewModelScope.launch(Dispatchers.IO) {
            queryDirsTask(this@CloudViewModel, dirs)
        }
    }

    /**
     * hideQrcode: a device of the list can't scan a code, so only the tip is shown.
     */
    fun requestOfflineQrInfo(hideQrcode: Boolean, tips: String, qrTips: String, type: Int, deviceIds: ArrayList<String>) {
        if (hideQrcode) {
            offlineLiveData.postValue(OfflineEntry(tips, null, null, type))
            return
        }
        viewModelScope.launch {
            val result = repository.getOfflineQrcode(deviceIds)
            if (result is Resource.Success && !result.data.isNullOrEmpty()) {
                offlineLiveData.postValue(OfflineEntry(tips, qrTips, result.data, type))
            } else {
                offlineLiveData.postValue(OfflineEntry(tips, null, null, type))
            }
        }
    }

    fun getInfo(lcgFile: LcgFile, isPrivate: Boolean) {
        getInfoTask(lcgFile, isPrivate)
    }

    /** Posts the preview address of the file: a private one asks the privacy space for it. */
    internal fun refreshInfo(lcgFile: LcgFile, isPrivate: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                if (isPrivate) {
                    queryPrivateUri(lcgFile)
                } else {
                    lcgFile.queryDownloadUrl(false)
                    val url = lcgFile.downloadUrl
                    pathLiveData.postValue(if (url.isNullOrEmpty()) Resource.Failure(Throwable("no download url")) else Resource.Success(url))
                }
            } catch (t: Throwable) {
                pathLiveData.postValue(Resource.Failure(t))
            }
        }
    }

    fun changeSearchAiStatus(status: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            changeSearchAiStatusTask(status)
        }
    }

    fun notifyUiWithDelState(type: Int, listLockIds: ArrayList<String>, listRemoveIds: ArrayList<String>) {
        viewModelScope.launch {
            notifyUiWithDelStateTask(type, listLockIds, listRemoveIds)
        }
    }

    /** Search sources: "LOCAL" is this phone, "CLOUD_DISK" the cloud drive, any other id a remote device. */
    fun isLocalOnly(deRegIdList: List<String>?): Boolean = deRegIdList.isNullOrEmpty() || deRegIdList.contains(LOCAL)

    fun isCloudDiskEnabled(isLogin: Boolean, deRegIdList: List<String>?): Boolean = isLogin && deRegIdList?.contains(CLOUD) == true

    fun removeCloudAndLocalIds(deRegIdList: List<String>?): ArrayList<String> =
        ArrayList(deRegIdList?.filter { it != CLOUD && it != LOCAL } ?: emptyList())

    fun search(
        keyword: String,
        deRegIdList: ArrayList<String>?,
        smartSearch: Boolean,
        completionHandler: (Resource<SearchResult>) -> Unit
    ) {
        searchJob?.cancel()
        launchSearch(keyword, deRegIdList, smartSearch, Ref.ObjectRef<String>().also { it.element = keyword }, completionHandler, null)
    }

    internal suspend fun runSearch(
        keyword: String,
        deRegIdList: ArrayList<String>?,
        smartSearch: Boolean,
        filteredImgKeyword: Ref.ObjectRef<String>,
        completionHandler: (Resource<SearchResult>) -> Unit,
        iAiFileSearchServiceInterface: IAiFileSearchServiceInterface?
    ) = coroutineScope {
        try {
            CloudSearchTask(
                keyword,
                this@CloudViewModel,
                deRegIdList ?: ArrayList(),
                smartSearch,
                filteredImgKeyword,
                completionHandler,
                iAiFileSearchServiceInterface ?: AiSearchManager.service
            ).run(this)
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            LogUtil.w(TAG, "search failed ${t.message}")
            searchState = 2
            searchResultLiveData.postValue(Resource.Failure(t))
            completionHandler(Resource.Failure(t))
        }
    }

    internal suspend fun searchBySmartConnectBlock(
        deRegIdList: ArrayList<String>,
        filter: String,
        isRFC: Boolean,
        completionHandler: (Resource<SearchResult?>) -> Unit,
        withAndroidData: Boolean
    ) = coroutineScope {
        searchBySmartConnect(this@CloudViewModel, deRegIdList, filter, isRFC, completionHandler, withAndroidData)
    }

    internal suspend fun searchBySmartConnectForXiaoTianInner(
        deRegIdList: ArrayList<String>,
        location: Ref.ObjectRef<String>,
        keyword: Ref.ObjectRef<String>,
        type: Int,
        isRFC: Boolean,
        completionHandler: (Resource<SearchResult>) -> Unit,
        startTime: Long,
        endTime: Long,
        subType: Int,
        filter: String,
        loc: String
    ) = coroutineScope {
        searchBySmartConnectForXiaoTian(this@CloudViewModel, deRegIdList, location, keyword, type, isRFC, completionHandler, startTime, endTime, subType, filter, loc)
    }

    // people groups of the face clusters (FaceCoverFragment, LocalAlbumFragment), and the results of
    // merging and hiding some of them
    val faceCoversLiveData = MutableLiveData<List<PersonGroupItem>>()
    val combineFaceLiveData = MutableLiveData<Boolean>()
    val hideFaceGroupLiveData = MutableLiveData<Boolean>()

    /** Loads the visible people groups; [clearSearch] drops the list shown so far first. */
    fun queryFaceCoverList(context: Context, clearSearch: Boolean) {
        val appContext = context.applicationContext
        if (clearSearch) faceCoversLiveData.value = emptyList()
        viewModelScope.launch {
            faceCoversLiveData.postValue(FaceClusterInteractionManager.queryPersonGroupList(appContext))
        }
    }

    /** Merges the groups into one named [alias]; posts whether a merge group was made. */
    fun combineFaceGroup(context: Context, alias: String?, groupIds: List<String>) {
        val appContext = context.applicationContext
        viewModelScope.launch(Dispatchers.IO) {
            val merged = runCatching { FaceClusterInteractionManager.combineGroups(appContext, alias, groupIds) }
            merged.exceptionOrNull()?.let { LogUtil.w(TAG, "combineFaceGroup failed ${it.message}") }
            combineFaceLiveData.postValue(merged.getOrNull() != null)
        }
    }

    /** Hides the groups from the people list; posts whether it succeeded. */
    fun hideFaceGroup(context: Context, groupIds: List<String>) {
        val appContext = context.applicationContext
        viewModelScope.launch(Dispatchers.IO) {
            val hidden = runCatching { FaceClusterInteractionManager.updateGroupFlags(appContext, groupIds) }
            hidden.exceptionOrNull()?.let { LogUtil.w(TAG, "hideFaceGroup failed ${it.message}") }
            hideFaceGroupLiveData.postValue(hidden.isSuccess)
        }
    }

    override fun onCleared() {
        searchJob?.cancel()
        thumbnailCache.evictAll()
        super.onCleared()
    }

    data class SearchResult(val keyword: String, val files: List<BaseFileInfo>?)

    data class ShareLink(val link: String, val pwd: String?) : android.os.Parcelable {
        // Parcelled so that ShareFragment keeps the created link across recreation.
        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: android.os.Parcel, flags: Int) {
            dest.writeString(link)
            dest.writeString(pwd)
        }

        companion object CREATOR : android.os.Parcelable.Creator<ShareLink> {
            override fun createFromParcel(source: android.os.Parcel): ShareLink =
                ShareLink(source.readString() ?: "", source.readString())

            override fun newArray(size: Int): Array<ShareLink?> = arrayOfNulls(size)
        }
    }

    data class DirsInfo(val totalSize: Long, val fileCount: Int)

    data class DirInfo(val size: Long, val count: Int)

    /** type 101/103: lock flags changed, 102: entries removed. */
    data class DeleteModel(val type: Int, val listLockIds: ArrayList<String>, val listRemoveIds: ArrayList<String>)

    data class SortModel(var sortType: Sort.SortType, var orderType: Sort.OrderType)

    data class SubFolderResult(val files: List<LcgFile>?, val needRefreshTasks: Boolean)

    data class PreTaskResult<S, D>(
        val action: Int,
        val sources: Collection<S>?,
        val dest: D?,
        val networkEnv: Int,
        val isMultiMode: Boolean,
        val initPath: String?,
        val result: Resource<*>
    )

    data class RestorePreTaskResult(
        val action: Int,
        val sources: Collection<LcgFile>,
        val dest: String?,
        val networkEnv: Int,
        val isMultiMode: Boolean,
        val result: Resource<Collection<SyncData<LcgFile, String>>>
    )

    data class OpEntry(val op: Int, val extra: Collection<LcgFile>?, val result: OperationResult)

    /** qrSession is set when the offline devices can be asked to quit by a scanned code. */
    data class OfflineEntry(val tips: String?, val qrTips: String?, val qrSession: String?, val type: Int)

    companion object {
        private const val TAG = "CloudViewModel"
        const val LOCAL = "LOCAL"
        const val CLOUD = "CLOUD_DISK"

        @JvmStatic
        fun getRepositoryOf(model: CloudViewModel): CloudRepository = model.repository

        @JvmStatic
        fun setSearchJobOf(model: CloudViewModel, job: Job?) {
            model.searchJob = job
        }

        @JvmStatic
        fun isLocalOnlyOf(model: CloudViewModel, deRegIdList: List<String>?): Boolean = model.isLocalOnly(deRegIdList)

        @JvmStatic
        fun isCloudDiskEnabledFor(model: CloudViewModel, isLogin: Boolean, deRegIdList: List<String>?): Boolean =
            model.isCloudDiskEnabled(isLogin, deRegIdList)

        @JvmStatic
        fun removeCloudAndLocalIdsOf(model: CloudViewModel, deRegIdList: List<String>?): ArrayList<String> =
            model.removeCloudAndLocalIds(deRegIdList)

        /** Drops the entries whose baseId is listed. */
        @JvmStatic
        fun removeFromSearchResultsOf(model: CloudViewModel, ids: List<String>) {
            model.searchResults.removeAll { ids.contains(it.baseId) }
        }
    }
}
