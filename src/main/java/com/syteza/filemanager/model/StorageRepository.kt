/*
 * Serves view models with local file listings, quick-entry sources, remote and cloud recent files,
 * and move, delete and backup operations. Every suspend method except getLocalQuickEntry moves its
 * work onto Dispatchers.IO or Dispatchers.Default. It then calls the IStorage created in init from
 * the storage name, or hands off to package-level functions, several of which receive this
 * repository as an argument. Query results come back as Resource.Success, as Resource.Failure
 * holding the caught Throwable, or as a PageResult whose nextKey is set when a page came back
 * full. Remote data arrives either as per-device requests over RemoteShareManager, awaited on a
 * CountDownLatch for up to ten seconds, or as HTTP GETs carrying buildHeaders, chosen by
 * AppGlobals.initialFlag.
 */
package com.syteza.filemanager.model

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import androidx.documentfile.provider.DocumentFile
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.lenovo.leos.cloud.lcp.preference.busi.PreferenceType
import com.syteza.filemanager.AppGlobals
import com.syteza.filemanager.BaseFileInfo
import com.syteza.filemanager.PageResult
import com.syteza.filemanager.R
import com.syteza.filemanager.Resource
import com.syteza.filemanager.absstorage.AppFile
import com.syteza.filemanager.absstorage.FileGroup
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.absstorage.StorageFactory
import com.syteza.filemanager.common.TipType
import com.syteza.filemanager.controller.FileOperationsIntentService
import com.syteza.filemanager.resources.DeviceIdentify
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.mirror.configure.SuffixConfigHelper
import com.syteza.filemanager.mirror.model.DeviceInfo
import com.syteza.filemanager.mirror.utils.AndroidDataAccess
import com.syteza.filemanager.mirror.utils.FileUtils
import com.syteza.filemanager.remoteDevice.RemoteDeviceFileListModel
import com.syteza.filemanager.remoteDevice.request.RemoteDeviceFileItem
import com.syteza.filemanager.remoteDevice.request.RemoteDeviceListResponse
import com.syteza.filemanager.smartconnect.biz.DalsaDex
import com.syteza.filemanager.smartconnect.biz.SCDalsaDexAdapter
import com.syteza.filemanager.sort.Sort
import com.syteza.filemanager.storageimpl.ExternalStorage
import com.syteza.filemanager.storageimpl.LatestStorage
import com.syteza.filemanager.sync.BackupRepository
import com.syteza.filemanager.sync.SyncHolder
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.DeviceInfoUtils
import com.syteza.filemanager.utils.ThumbUtils
import com.syteza.filemanager.utils.ToastUtils
import com.syteza.net.model.HttpHeaders
import com.syteza.filemanager.lcpsdklsf4_2_x.util.DeviceIdentifyStatusPrefUtil
import cloud.CloudFileItem
import com.syteza.net.OkHttpFacade
import remotedevice.RemoteShareManager
import java.io.File
import java.util.ArrayList
import java.util.Comparator
import java.util.LinkedHashMap
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext
import org.json.JSONObject
import com.lenovo.leos.cloud.lcp.safeBox.data.db.SafeBoxDbManager
import com.lenovo.leos.cloud.lcp.safeBox.utils.SafeBoxFileUtil
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import kotlinx.coroutines.isActive

/**
 * Pairs one IStorage, picked by storageName, with the Context it was built from. The internal
 * helpers below are visible to the rest of the module, so code that is handed this instance can
 * reuse them.
 */
class StorageRepository constructor(app: Context, storageName: IStorage.Name) : BaseRepository() {
    /**
     * Assigned once in init from StorageFactory. Because it is declared nullable, code here
     * reaches it through ?. or !!. A null storage makes getGroupedFileList fall into its catch and
     * yield an empty group list.
     */
    internal var storage: IStorage?

    fun getStorage(): IStorage? = storage

    /**
     * Constructor Context, used for StorageFactory, BackupRepository, RemoteShareManager, toasts
     * and string resources; context exposes the same object read-only.
     */
    private val appContext: Context = app

    val context: Context get() = appContext

    init {
        storage = StorageFactory.createStorage(app, storageName)
    }

    /**
     * Uses File.toRelativeString, so the result is empty when child equals root, and cutInSafeBox
     * relies on that to recognise the top item. Example: root /a/b and child /a/b/c/d.txt give
     * c/d.txt.
     */
    internal fun getRelativePath(root: File, child: File): String {
        return child.toRelativeString(root)
    }

    /**
     * Runs the package-level queryTipState on the IO dispatcher, passing this repository and the
     * caller's refreshSpace array through unchanged.
     */
    suspend fun queryTipState(
        path: String,
        refreshSpace: Array<Boolean>
    ): TipType? {
        return withContext(Dispatchers.IO) {
            queryTipState(path, this@StorageRepository, refreshSpace)

        }
    }

    /**
     * Refreshes the cloud disk and returns its quota and its used space, in that order.
     */
    fun getSpaceInfo(): Array<Long> {
        // The refresh happens only when SyncHolder.lcgDisk is non-null; otherwise the two sizes
        // are whatever SyncHolder currently holds.
        SyncHolder.lcgDisk?.refresh()
        return arrayOf(SyncHolder.getTotalSize(), SyncHolder.getUsedSize())
    }

    /**
     * Runs loadItemList on the IO dispatcher with the storage the caller supplies, not this
     * repository's own field; start and limit are passed on as given, -1 by default.
     */
    suspend fun getItemList(
        iStorage: IStorage?,
        path: String?,
        sortType: Sort.SortType,
        orderType: Sort.OrderType,
        start: Long = -1,
        limit: Int = -1
    ): Resource<List<FileInfo>> {
        return withContext(Dispatchers.IO) {
            loadItemList(iStorage, path, sortType, orderType, start, limit)
        }
    }

    /**
     * Lists the storage's files as FileGroups, optionally filtered by categoryName, which reaches
     * getGroupedFileList as the source name. Exceptions thrown inside the IO block become
     * Resource.Failure.
     */
    suspend fun queryCategory(
        sortType: Sort.SortType,
        orderType: Sort.OrderType,
        start: Long = -1,
        limit: Int = -1,
        categoryName: String = ""
    ): Resource<List<FileGroup>> {
        return withContext(Dispatchers.IO) {
            try {
                val list: ArrayList<FileGroup> =
                    getGroupedFileList(sortType, orderType, start, limit, categoryName)
                // Paging is used only for a positive limit: nextKey is start + 1 when the groups
                // together hold at least limit files, and null otherwise. Example: start 0 and
                // limit 50 with 50 files returned give nextKey 1; 37 files give null, ending
                // paging.
                if (limit > 0) {
                    val size = list.sumOf { it.getFileInfos().size }
                    PageResult(list, prevKey = null, nextKey = if (size >= limit) start.toInt() + 1 else null)
                } else {
                    Resource.Success(list)
                }
            } catch (e: Throwable) {
                Resource.Failure(e)
            }
        }
    }


    /**
     * Builds a single LinkedHashMap, returned inside a one-element list, that holds the groups
     * from getGroupedFileList twice over. Whole groups are filed under groupBy.getKey(), and their
     * individual files are regrouped under groupBy.getGroupName(file). Insertion order of the keys
     * and of the buckets follows the order in which groups and files arrive from storage.
     */
    suspend fun queryCategoryWithGroup(
        groupBy: StorageViewModel.GroupBy,
        sortType: Sort.SortType,
        orderType: Sort.OrderType,
        start: Long = -1,
        limit: Int = -1
    ): Resource<List<LinkedHashMap<String, ArrayList<FileGroup>>>> {
        return withContext(Dispatchers.IO) {
            try {
                val list = getGroupedFileList(sortType, orderType, start, limit)
                val hashMap = LinkedHashMap<String, ArrayList<FileGroup>>()

                // Each group is first appended as-is under the key, but only when getKey() returns
                // a non-empty string; with no key this step is skipped and only the per-file
                // buckets below are filled.
                list.forEach { group ->
                    groupBy.getKey()?.takeIf { key -> key.isNotEmpty() }?.let {
                        hashMap.getOrPut(it) { ArrayList() }.add(group)
                    }
                    // A file whose group name is null or empty is left out of the per-name
                    // buckets, though it can still be reached through the whole group filed above.
                    group.getFileInfos()?.forEach { file: FileInfo ->
                        groupBy.getGroupName(file)?.takeIf { name -> name.isNotEmpty() }?.let {
                            // Inside a bucket, files are split again by sourceName. The first
                            // matching FileGroup is reused, and a new one is appended to the
                            // bucket on first sight of that source.
                            hashMap.getOrPut(it) { ArrayList() }
                                .let { list2 ->
                                    val fileGroup =
                                        list2.firstOrNull { file.sourceName == it.getGroupName() }
                                            ?: FileGroup().apply {
                                                // The new group is added to the bucket before its
                                                // name is set; this is harmless because the list
                                                // holds the same object that setGroupName then
                                                // changes.
                                                list2.add(this)
                                                setGroupName(file.sourceName)
                                            }
                                    fileGroup.getFileInfos().add(file)
                                }
                        }
                    }
                }
                // Paging counts only the files under groupBy.getKey(). Without a key or a bucket
                // for it, size is null and is treated as 0, so nextKey stays null whenever limit
                // is positive. Example: limit 20 with 25 files under the key gives nextKey start +
                // 1.
                val size = groupBy.getKey()?.let { hashMap[it] }?.sumOf { it.getFileInfos().size }
                val listOf = listOf(hashMap)

                if (limit > 0) {
                    PageResult(
                        listOf,
                        prevKey = null, nextKey = if ((size ?: 0) >= limit) start.toInt() + 1 else null
                    )
                } else {
                    Resource.Success(listOf)
                }
            } catch (e: Throwable) {
                Resource.Failure(e)
            }
        }
    }

    /**
     * Fetches one page from storage and shapes it into FileGroups. A PIC storage is grouped by
     * source; any other storage gives a single unnamed group holding every file. Any exception,
     * including a null storage or a null item list hitting the !! below, yields an empty list
     * instead.
     */
    private fun getGroupedFileList(
        sortType: Sort.SortType,
        orderType: Sort.OrderType,
        start: Long = -1,
        limit: Int = -1,
        sourceName: String = ""
    ): ArrayList<FileGroup> {
        return runCatching {
            // An empty or null sourceName picks the overload whose first argument is null; a
            // non-empty one picks the overload filtered by source name.
            val itemList = if (TextUtils.isEmpty(sourceName)) {
                storage?.getItemList(null, sortType, orderType, start, limit)
            } else {
                storage?.getItemList(sortType, orderType, start, limit, sourceName)
            }
            // Groups keep the order in which each sourceName is first seen, because LinkedHashMap
            // preserves insertion order.
            if (storage?.storageName == IStorage.Name.PIC) {
                //图片按来源分组，并记录每组最新的修改时间
                val map = LinkedHashMap<String, FileGroup>()
                itemList?.forEach {
                    val group = map.getOrPut(it.sourceName) {
                        FileGroup().apply { setGroupName(it.sourceName) }
                    }
                    // The stored time is only ever raised, so it ends as the largest
                    // modifiedTimeMillis in that source, or its starting value if that was larger.
                    // Example: times 100, 300 and 200 leave 300.
                    if (group.getLastestTime() < it.modifiedTimeMillis) {
                        group.setLastestTime(it.modifiedTimeMillis)
                    }
                    group.getFileInfos().add(it)
                }
                ArrayList(map.values)
            } else {
                // The !! turns a null item list into an exception, which the surrounding
                // runCatching converts into an empty result.
                arrayListOf(FileGroup().apply { getFileInfos().addAll(itemList!!) })
            }
        }.getOrElse { ArrayList() }
    }

    /**
     * Uses the same paging rule as queryCategory. A null result from getLastGroup, or a limit of 0
     * or less, is returned as plain Resource.Success, which may carry null.
     */
    suspend fun getLatestFileByGroup(start: Int, limit: Int): Resource<List<FileGroup>> {
        return withContext(Dispatchers.IO) {
            try {
                val lastGroup = storage?.getLastGroup(start, limit)
                if (lastGroup != null && limit > 0) {
                    val size = lastGroup.sumOf { it.getFileInfos().size }
                    PageResult(lastGroup, prevKey = null, nextKey = if (size >= limit) start.toInt() + 1 else null)
                } else {
                    Resource.Success(lastGroup)
                }
            } catch (e: Throwable) {
                Resource.Failure(e)
            }
        }
    }

    /**
     * Keeps only entries whose key matches one of the recognised source keys, storing a display
     * rank in count, and drops the rest. The list is then sorted ascending by that rank; the sort
     * is stable, so two keys that share rank 4 keep the order storage gave. When needSyncState is
     * set, isSelected is refreshed from BackupRepository for every entry storage returned, dropped
     * ones included. A failure is logged and the list built so far, possibly unsorted or empty, is
     * returned.
     */
    suspend fun getLocalQuickEntry(needSyncState: Boolean): ArrayList<AppFile> {
        val appList = ArrayList<AppFile>()
        runCatching {
            // The request argument 1 matches the one getQuickEntry passes, so both methods see the
            // same raw entries.
            storage?.getQuickEntry(appContext, 1)?.forEach {
                //只保留已知来源，并设置排序序号
                when (it.key) {
                    "ding_ding" -> {
                        appList.add(it)
                        it.count = 2
                    }
                    "wechat" -> {
                        appList.add(it)
                        it.count = 0
                    }
                    "teams" -> {
                        appList.add(it)
                        it.count = 3
                    }
                    "qq_file" -> {
                        appList.add(it)
                        it.count = 1
                    }
                    "baidu_netdisk" -> {
                        appList.add(it)
                        it.count = 4
                    }
                    "baidu" -> {
                        appList.add(it)
                        it.count = 4
                    }
                    "lenovo browser" -> {
                        appList.add(it)
                        it.count = 5
                    }
                    "uc_browser" -> {
                        appList.add(it)
                        it.count = 7
                    }
                    "quark browser" -> {
                        appList.add(it)
                        it.count = 8
                    }
                    "qq browser" -> {
                        appList.add(it)
                        it.count = 9
                    }
                    "download" -> {
                        appList.add(it)
                        it.count = 10
                    }
                    "desktop" -> {
                        appList.add(it)
                        it.count = 11
                    }
                    else -> {}
                }
                // The sync flag is looked up per key on each pass, so a long entry list means one
                // BackupRepository lookup per entry.
                if (needSyncState) {
                    it.isSelected = BackupRepository.getInstance(appContext)
                        .isSyncEnabled(it.key)
                }
            }
            // Ordered by AppFile::getCount after all entries are ranked.
            appList.sortWith(Comparator.comparingInt(AppFile::getCount))
        }.onFailure {
            AppLogger.error("StorageRepository", "getLocalQuickEntry is failure\uff1a" + it.message)
        }
        return appList
    }


    /**
     * @param needSyncState 标识是否需要返回同步状态
     */
    suspend fun getQuickEntry(needSyncState: Boolean = false): Resource<ArrayList<AppFile>> {
        // Unlike getLocalQuickEntry, this returns storage's entries unfiltered, unranked and in
        // storage order. A null result becomes Resource.Success(null) rather than a failure.
        return withContext(Dispatchers.IO) {
            try {
                val appFiles = storage?.getQuickEntry(appContext, 1)
                    ?: return@withContext Resource.Success(null)
                //需要同步状态信息，匹配是否选择同步
                if (needSyncState) {
                    appFiles.forEach { appFile ->
                        appFile.isSelected = BackupRepository.getInstance(appContext)
                            .isSyncEnabled(appFile.key)
                    }
                }
                Resource.Success(appFiles)

            } catch (e: Throwable) {
                Resource.Failure(e)
            }
        }
    }


    /**
     * Collects files of the given type and source type from other devices. With
     * AppGlobals.initialFlag set, a request goes to each device listed by RemoteShareManager, and
     * the calling thread blocks until every listener fires or ten seconds pass. Otherwise one HTTP
     * query covers all devices. An unsuccessful HTTP response gives an empty success; any thrown
     * exception gives Failure.
     */
    suspend fun getQuickEntryRemoteFiles(type: Int, sourceType: Int): Resource<ArrayList<BaseFileInfo>> {
        return withContext(Dispatchers.Default) {
            try {
                val getQuickEntryRemoteList = ArrayList<BaseFileInfo>()

                // Chooses the device-to-device route over the HTTP route; the same flag decides in
                // getSupportRemoteQuickEntry and getRemoteSourceFiles.
                if (AppGlobals.initialFlag){
                    val remoteList = RemoteShareManager.getInstance(appContext).queryDeviceList()
                    val resultList = ArrayList<RemoteDeviceFileListModel>()
                    // One count per device lets the await below return as soon as every device's
                    // listener has fired once. With no devices the count starts at zero and the
                    // await returns at once with an empty list.
                    val countDownLatch = CountDownLatch(remoteList.size)
                    val currentDevice = RemoteShareManager.getInstance(appContext).localDeviceInfo
                    // Without the local device no request can name a sender. The user is told on
                    // the main thread, because a toast must be shown from there, and an empty
                    // success is returned before anything is sent.
                    if (currentDevice == null) {
                        Handler(Looper.getMainLooper()).post {
                            ToastUtils.showToastMessage(appContext, appContext.getString(R.string.device_info_error))
                        }
                        LogUtil.e("StorageRepository","getQuickEntryRemoteFiles currentDevice is null")
                        return@withContext Resource.Success(getQuickEntryRemoteList)
                    }
                    for (item in remoteList) {
                        //下发按来源获取文件请求，并注册消息回调
                        val requestSid = UUID.randomUUID().toString()
                        // Each device gets a request with a fresh random sid, recorded in
                        // SCDalsaDexAdapter under that sid before the listener for the device is
                        // registered.
                        val jsonObject = JSONObject()
                        jsonObject.put("sourceType", sourceType)
                        jsonObject.put("type", type)
                        val content = DalsaDex.RequestContent("superFile", "getFileIndicesBySource", jsonObject)
                        val sender = DalsaDex.Sender(currentDevice.deRegId, "")
                        val dalsaDex = DalsaDex(requestSid, 2, content, sender)
                        SCDalsaDexAdapter.getInstance().addSentSidPackage(requestSid, dalsaDex)
                        RemoteShareManager.getInstance(appContext).registerSourceListener(item.deRegId, dalsaDex) { sid, modelList ->
                            if (modelList != null) resultList.addAll(modelList)
                            // Counting down even when modelList is null means a device that
                            // answers with nothing does not hold up the wait.
                            countDownLatch.countDown()
                        }
                    }

                    //等待消息回调
                    val await = countDownLatch.await(10, TimeUnit.SECONDS)
                    // On timeout only a log line is written. Replies gathered so far are still
                    // converted and returned, so late devices are simply missing from the result.
                    if (!await) {
                        LogUtil.e("StorageRepository" ,"getRemoteDeviceLastFileInfo time out")
                    }
                    for (item in resultList) {
                        val remoteFileItem = RemoteDeviceFileItem(item)
                        getQuickEntryRemoteList.add(remoteFileItem)
                    }
                }else {
                    // The HTTP route asks for every device at once with deRegId ALL, and
                    // authenticates through the headers from buildHeaders.
                    val uri = Uri.parse("https://api.example/superfileapi/v1/query").buildUpon()
                    uri.appendQueryParameter("deRegId", "ALL")
                    uri.appendQueryParameter("type", type.toString())
                    uri.appendQueryParameter("sourceType", sourceType.toString())
                    val str = OkHttpFacade.get<String>(uri.toString()).headers(buildHeaders()).executeWithStrResponse()
                    val response = RemoteDeviceListResponse.parse(str)
                    LogUtil.d("StorageRepository" ,uri.toString() + ": " + str)
                    if (response.success) {
                        for (item in response.fileList) {
                            // Entries tagged CLOUD_DISK are mapped field by field into
                            // CloudFileItem, with a missing searchSource becoming -1 and a missing
                            // score 0.0. A null type throws there, so the whole call becomes
                            // Failure.
                            if (item.deRegId == "CLOUD_DISK") {
                                val cloudFileItem = CloudFileItem(
                                    id = item.id,
                                    name = item.name,
                                    size = item.size,
                                    time = item.modifyTime,
                                    thumbnail = item.thumbnail,
                                    previewUrl = item.largeUrl,
                                    remotePath = item.path,
                                    type = item.type!!,
                                    status = item.status,
                                    deRegId = item.deRegId,
                                    searchSource = item.searchSource ?: -1,
                                    score = item.score ?: 0.0,
                                    previewType = item.previewType
                                )
                                getQuickEntryRemoteList.add(cloudFileItem)
                            } else {
                                val remoteFileItem = RemoteDeviceFileItem(item)
                                getQuickEntryRemoteList.add(remoteFileItem)
                            }
                        }
                    }
                }

                Resource.Success(getQuickEntryRemoteList)
            } catch (e: Throwable) {
                Resource.Failure(e)
            }
        }
    }

    /**
     * Runs loadRemoteLastFiles for one device on Dispatchers.Default and returns its result
     * unchanged.
     */
    suspend fun getRemoteLastFiles(device: DeviceInfo): Resource<ArrayList<BaseFileInfo>> {
        return withContext(Dispatchers.Default) {
            loadRemoteLastFiles(device)
        }
    }

    /**
     * Runs loadScAllRemoteLastFiles for the given device list on Dispatchers.Default.
     */
    suspend fun getScAllRemoteLastFiles(devices: List<DeviceInfo>): Resource<ArrayList<BaseFileInfo>> {
        return withContext(Dispatchers.Default) {
            loadScAllRemoteLastFiles(devices)
        }
    }

    /**
     * Builds the remote source entries shown as quick entries. Each entry's key is rebuilt from
     * its order, only known sources are kept, and each gets a rank in count; unlike
     * getLocalQuickEntry, the result is left unsorted. Exceptions from fetching, including the one
     * getRemoteSourceFiles throws for a failed HTTP result, become Failure.
     */
    suspend fun getSupportRemoteQuickEntry(): Resource<ArrayList<AppFile>> {
        return withContext(Dispatchers.Default) {
            val appFiles = arrayListOf<AppFile>()
            val sourceFiles = arrayListOf<AppFile>()
            try {
                // On the device-to-device route the remote sources are fetched without any login
                // or verification check.
                if (AppGlobals.initialFlag){
                    val remoteSourceFiles = getRemoteSourceFiles()
                    appFiles.addAll(remoteSourceFiles)
                }else {
                    val deviceVerifyResult: DeviceIdentify.DeviceVerifyStatus? = DeviceIdentifyStatusPrefUtil.getDeviceVerifyStatus(
                        DeviceInfoUtils.getCustomImei())
                    // On the HTTP route the fetch needs a logged-in account and a stored
                    // verification status that is absent or does not require verification;
                    // otherwise the result is an empty success.
                    if (LsfWrapper.isLoggedIn() &&
                        (deviceVerifyResult == null || !deviceVerifyResult.needVerify)
                    ) {
                        LogUtil.d("StorageRepository" ,"deviceVerifyResult == null || !deviceVerifyResult.needVerify")
                        val remoteSourceFiles = getRemoteSourceFiles()
                        appFiles.addAll(remoteSourceFiles)
                    }
                }

                appFiles.forEach {
                    // key is rebuilt from order, replacing any name the remote side sent.
                    it.key = AppFile.getSourceName(it.order)
                    // Entries whose rebuilt key is not a known source are dropped from the result;
                    // known keys without a rank branch below keep whatever count they arrived
                    // with.
                    if (AppFile.isKnownSource(it.key)) {
                        sourceFiles.add(it)
                        //按来源设置排序序号
                        when (it.key) {
                            "ding_ding" ->
                                it.count = 2
                            "wechat" ->
                                it.count = 0
                            "teams" ->
                                it.count = 3
                            "qq_file" ->
                                it.count = 1
                            "baidu_netdisk" ->
                                it.count = 4
                            "baidu" ->
                                it.count = 6
                            "lenovo browser" ->
                                it.count = 5
                            "uc_browser" ->
                                it.count = 7
                            "quark browser" ->
                                it.count = 8
                            "qq browser" ->
                                it.count = 9
                            "download" ->
                                it.count = 10
                            "desktop" ->
                                it.count = 11

                            else -> {}
                        }
                    }
                }
                Resource.Success(sourceFiles)
            } catch (e: Throwable) {
                Resource.Failure(e)
            }
        }
    }

    /**
     * Returns the source entries that other devices report. On the device-to-device route, replies
     * are merged by order: an incoming entry whose order is already in the list adds its type onto
     * the existing entry's type with + instead of being appended, so one AppFile stands for that
     * source across devices. On the HTTP route, a result flag that is not true throws
     * IllegalArgumentException carrying the response JSON.
     */
    private fun getRemoteSourceFiles(): ArrayList<AppFile>{
        val appList = arrayListOf<AppFile>()
        if (AppGlobals.initialFlag){
            val remoteList = RemoteShareManager.getInstance(appContext).queryDeviceList()
            // Sized to the device count, so the wait below ends once every device has replied
            // once; with no devices it returns immediately.
            val latch = CountDownLatch(remoteList.size)
            for (item in remoteList) {
                //下发获取来源文件请求，并注册消息回调
                val requestSid = UUID.randomUUID().toString()
                // The local device is looked up per iteration. If it is null the method returns
                // the list as it stands, without waiting for listeners already registered.
                val currentDevice = RemoteShareManager.getInstance(appContext).localDeviceInfo
                if (currentDevice == null) {
                    Handler(Looper.getMainLooper()).post {
                        ToastUtils.showToastMessage(appContext, appContext.getString(R.string.device_info_error))
                    }
                    LogUtil.e("StorageRepository","getRemoteQuick currentDevice is null")
                    return appList
                }
                val dalsaDex = DalsaDex(
                    requestSid,
                    2,
                    DalsaDex.RequestContent("superFile", "getSourceFiles", JSONObject()),
                    DalsaDex.Sender(currentDevice.deRegId, "")
                )

                SCDalsaDexAdapter.getInstance().addSentSidPackage(requestSid, dalsaDex)
                RemoteShareManager.getInstance(appContext).registerAppListener(
                    item.deRegId,
                    dalsaDex
                ) { sid, modelList ->
                    //不同设备同一来源，合用一个app
                    modelList?.forEach {
                        var exist = false
                        for (old in appList) {
                            // Every existing entry with the same order is updated, not just the
                            // first, and exist stops the new entry from being appended.
                            if (it.order == old.order) {
                                old.type = old.type + it.type
                                exist = true
                            }
                        }
                        if (!exist) {
                            appList.add(it)
                        }
                    }

                    // The count drops even for a null model list, so an empty reply does not stall
                    // the wait.
                    latch.countDown()
                }
            }

            //等待消息回调
            val await = latch.await(10, TimeUnit.SECONDS)
            // A timeout is only logged, and whatever replies arrived are returned.
            if (!await) {
                LogUtil.e("StorageRepository","getRemoteDeviceLastFileInfo time out")
            }
        }else {
            // A single GET with deRegId ALL stands in for the per-device requests used on the
            // other route.
            val result = OkHttpFacade.get<String>("https://api.example/superfileapi/v1/source?deRegId=ALL").headers(buildHeaders()).executeWithStrResponse()
            val jsonObject = JSONObject(result)
            LogUtil.d("StorageRepository", "response is:$result")
            // optBoolean defaults to false, so a missing result field counts as failure too.
            if (!jsonObject.optBoolean("result", false)) {
                AppLogger.error("mirror RemoteModel",
                    "/superfileapi/v1/source. errcode:" + jsonObject.optString("errcode"))
                throw IllegalArgumentException(jsonObject.toString())
            }
            // A missing data array leaves the list empty while the call still succeeds.
            val jsonArray = jsonObject.optJSONArray("data")
            if (jsonArray != null) {
                for (i in 0 until jsonArray.length()) {
                    val item = jsonArray.getString(i)
                    val itemJson = JSONObject(item)
                    // Each element supplies order from sourceType and key from sourceTag; missing
                    // fields give 0 and an empty key, the optInt and optString defaults.
                    val order = itemJson.optInt("sourceType")
                    val key = itemJson.optString("sourceTag")
                    val appFile = AppFile()
                    appFile.key = key
                    appFile.order = order
                    appList.add(appFile)
                }
            }
        }

        return appList
    }

    /**
     * Delegates to the storage's renameItem on the IO dispatcher; an exception thrown by
     * renameItem is logged with the storage name and reported as false.
     */
    suspend fun rename(originalPath: String, newPath: String): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                storage!!.renameItem(originalPath, newPath)
            } catch (e: Throwable) {
                LogUtil.w("StorageRepository", "rename " + storage!!.storageName + "  "+e)
                false
            }
        }
    }

    /**
     * Runs newFolderTask on the IO dispatcher, passing the optional DocumentFile used for the
     * target folder.
     */
    suspend fun newFolder(dir: String, documentFile: DocumentFile?): Boolean {
        return withContext(Dispatchers.IO) {
            newFolderTask(dir, documentFile)
        }
    }

    /**
     * Returns the file unchanged when nothing exists at its path. Otherwise it tries _1, _2 and so
     * on after the base name, keeping the extension for files, until a free name appears. Example:
     * report.pdf, with report_1.pdf already taken, becomes report_2.pdf; a directory named photos
     * becomes photos_1.
     */
    internal fun getUniqueFile(file: File): File {
        var newFile = file
        if (file.exists()) {
            Log.d("StorageRepository", "rename file:${file.absolutePath}")
            val dirPath = file.parent
            val fileExt = file.extension
            val nameWithoutExt = file.nameWithoutExtension
            var index = 1
            // Directories take the suffix with no extension part, while files keep theirs after
            // it.
            val dirFlag = file.isDirectory
            var f: File
            while (true) {
                f = File(
                    dirPath,
                    if (dirFlag) "${nameWithoutExt}_$index" else "${nameWithoutExt}_$index.$fileExt"
                )
                if (!f.exists()) {
                    break
                }
                index++//自增
            }
            newFile = f
        }
        return newFile
    }

    /**
     * Builds a FileInfo from a SAF DocumentFile. The path is resolved through AndroidDataAccess,
     * and id is the DocumentFile's hashCode widened to Long. mediaType holds a child count: 0 for
     * files, and for directories the children that are not recycle files.
     */
    internal fun createFileInfo(
        file: DocumentFile,
        showHidden: Boolean
    ): FileInfo {
        val info = FileInfo()
        info.filePath = AndroidDataAccess.getFilePathFromDocument(file)
        // The id comes from hashCode, so it carries no meaning outside this object's lifetime.
        info.id = file.hashCode().toLong()
        info.url = file.uri
        info.mimeType = ExternalStorage.getMimeType(file.name)
        info.fileName = file.name
        info.fileSize = file.length()
        info.modifiedTimeMillis = file.lastModified()
        info.isDir = file.isDirectory
        info.isHidden = file.name?.startsWith(".") == true
        info.mediaType = 0
        // flagged is true when ThumbUtils reports a thumbnail type for the resolved path.
        info.flagged = ThumbUtils.getThumbType(File(info.filePath)) != null

        if (info.isDir) {
            val subFiles: Array<DocumentFile> = file.listFiles()
            val filteredFiles = subFiles.filterNot { FileUtils.isRecycleFile(it.name) }

            // Unless showHidden is set, children whose names start with a dot, or that have no
            // name, are left out of the count too. Example: children .nomedia, a.txt and one
            // recycle file give 1 with hidden files hidden and 2 with them shown.
            info.mediaType = if (showHidden) {
                filteredFiles.size
            } else {
                filteredFiles.filterNot { it.name?.startsWith(".") ?: true }.size
            }
        }

        info.documentFile = file
        return info
    }

    /**
     * Turns one file found under an app's data folder into a FileInfo, always as a non-directory.
     * It returns null for an empty name or a recycle file.
     */
    internal fun createPackageFileInfo(
        documentFile: DocumentFile,
        mContext: Context,
        pkgName: String
    ): FileInfo? {

        val displayName: String? = documentFile.name
        LogUtil.d("StorageRepository", "documentFile:$displayName")
        // An empty or null display name cannot be shown, so the entry is skipped instead of
        // producing a nameless row.
        if (TextUtils.isEmpty(displayName)) {
            LogUtil.d("StorageRepository", displayName + " skip")
            return null
        }

        val recycleFile = FileUtils.isRecycleFile(displayName)
        if (recycleFile) {
            return null
        }

        // filePath is resolved from this document's own URI through AndroidDataAccess.
        val parentDirUri = documentFile.uri
        val parentDirPath = AndroidDataAccess.getPathFromUri(parentDirUri)
        val fileInfo = FileInfo().apply {
            this.fileName = displayName
            this.modifiedTimeMillis = documentFile.lastModified()
            this.fileSize = documentFile.length()
            this.filePath = parentDirPath
            this.isDir = false
            url = documentFile.uri
            // Three package names map to fixed source labels; any other package gets its app name
            // from LatestStorage, with an empty default.
            this.sourceName = when (pkgName) {
                "com.tencent.mm" -> "wechat"
                "com.tencent.mobileqq" -> "QQ"
                "com.tencent.tim" -> "TIM"
                else -> LatestStorage.getAppName(mContext, pkgName, "")
            }
            this.documentFile = documentFile
        }

        return fileInfo
    }

    companion object {
        const val TAG = "StorageRepository"
    }

    /**
     * Runs the package-level sortCategory on the IO dispatcher and returns its list.
     */
    suspend fun sortCategory(
        files: List<FileInfo>,
        sortType: Sort.SortType,
        orderType: Sort.OrderType
    ): List<FileInfo> {
        return withContext(Dispatchers.IO) {
            com.syteza.filemanager.model.sortCategory(files, sortType, orderType)
        }
    }
    /**
     * Flips the wifi-only backup setting and returns the value it just wrote. Example: a stored
     * true is set to false and Success(false) comes back.
     */
    suspend fun enableWifiOnly(): Resource<Boolean> {
        return withContext(Dispatchers.IO) {
            try {
                val wifiOnly = BackupRepository.getInstance(appContext).isWifiOnly()
                BackupRepository.getInstance(appContext).setWifiOnly(!wifiOnly)
                Resource.Success(!wifiOnly)
            } catch (e: Throwable) {
                Resource.Failure(e)
            }
        }
    }

    /**
     * Makes one recent-files query across all devices and maps it like the HTTP route of
     * getQuickEntryRemoteFiles: CLOUD_DISK entries become CloudFileItem and the rest
     * RemoteDeviceFileItem. An unsuccessful response gives an empty success, and a null item type
     * makes the call a Failure.
     */
    suspend fun getCLoudAndRemoteLastFiles(): Resource<ArrayList<BaseFileInfo>> {
        return withContext(Dispatchers.Default) {
            try {
                val getRemoteLastList = ArrayList<BaseFileInfo>()
                val uri = Uri.parse("https://api.example/superfileapi/v1/recent/query").buildUpon()
                uri.appendQueryParameter("deRegId", "ALL")
                // type is sent as -1 here, while getQuickEntryRemoteFiles forwards its caller's
                // type.
                uri.appendQueryParameter("type", "-1")
                val str = OkHttpFacade.get<String>(uri.toString()).headers(buildHeaders()).executeWithStrResponse()
                val response = RemoteDeviceListResponse.parse(str)
                if (response.success) {
                    for (item in response.fileList) {
                        if (item.deRegId == "CLOUD_DISK") {
                            val cloudFileItem = CloudFileItem(
                                id = item.id,
                                name = item.name,
                                size = item.size,
                                time = item.modifyTime,
                                thumbnail = item.thumbnail,
                                previewUrl = item.largeUrl,
                                remotePath = item.path,
                                type = item.type!!,
                                status = item.status,
                                deRegId = item.deRegId,
                                searchSource = item.searchSource ?: -1,
                                score = item.score ?: 0.0,
                                previewType = item.previewType
                            )
                            getRemoteLastList.add(cloudFileItem)
                        } else {
                            val remoteFileItem = RemoteDeviceFileItem(item)
                            getRemoteLastList.add(remoteFileItem)
                        }
                    }

                }

                Resource.Success(getRemoteLastList)
            } catch (e: Throwable) {
                Resource.Failure(e)
            }
        }
    }

    /**
     * Recent-files query limited to deRegId CLOUD_DISK. Every returned item is mapped to
     * CloudFileItem without checking its deRegId.
     */
    suspend fun getCLoudLastFiles(): Resource<ArrayList<BaseFileInfo>> {
        return withContext(Dispatchers.Default) {
            try {
                val getRemoteLastList = ArrayList<BaseFileInfo>()
                val uri = Uri.parse("https://api.example/superfileapi/v1/recent/query").buildUpon()
                uri.appendQueryParameter("deRegId", "CLOUD_DISK")
                val str = OkHttpFacade.get<String>(uri.toString()).headers(buildHeaders()).executeWithStrResponse()
                val response = RemoteDeviceListResponse.parse(str)
                if (response.success) {
                    for (item in response.fileList) {
                        // Field mapping matches getCLoudAndRemoteLastFiles: a missing searchSource
                        // becomes -1 and a missing score 0.0.
                        val cloudFileItem = CloudFileItem(
                            id = item.id,
                            name = item.name,
                            size = item.size,
                            time = item.modifyTime,
                            thumbnail = item.thumbnail,
                            previewUrl = item.largeUrl,
                            remotePath = item.path,
                            type = item.type!!,
                            status = item.status,
                            deRegId = item.deRegId,
                            searchSource = item.searchSource ?: -1,
                            score = item.score ?: 0.0,
                            previewType = item.previewType
                        )
                        getRemoteLastList.add(cloudFileItem)
                    }
                }

                Resource.Success(getRemoteLastList)
            } catch (e: Throwable) {
                Resource.Failure(e)
            }
        }
    }

    /**
     * 构建请求头
     *
     * @return HttpHeaders
     */
    internal fun buildHeaders(): HttpHeaders {
        // The only header sent is the device token stored for the cached user id.
        val userId = LsfWrapper.getCachedUserId()
        LsfWrapper.getSt(ContextUtil.getContext(), "contact.cloud.lps.lenovo.com")
        return HttpHeaders()
            .put("X-Lesync-DeviceToken", DeviceIdentifyStatusPrefUtil.getDeRegIdToken(userId))
    }

    /**
     * For every app in the SuffixConfigHelper configuration with a non-empty data path, it lists
     * that app's package files and builds each FileInfo in its own async child of the withContext
     * scope, then waits for all of them. Null results from createPackageFileInfo are dropped. The
     * map keys are passed on as package names.
     */
    suspend fun quertAndroidDatas(mContext: Context): Resource<CopyOnWriteArrayList<FileInfo?>> {
        return withContext(Dispatchers.IO) {
            try {
                val config = SuffixConfigHelper.getConfigOrDefault()
                val dirs = CopyOnWriteArrayList<FileInfo?>()
                val deferredList: MutableList<Deferred<FileInfo?>> =
                    mutableListOf()
                (config.getAndroidDataPathMap()).keys.forEach { appName ->
                    val pkgPath = config.getAndroidDataPath(appName)
                    // A configured app whose path is empty is skipped without listing.
                    if (!TextUtils.isEmpty(pkgPath)) {
                        val listPackageFiles =
                            AndroidDataAccess.listPackageFiles(pkgPath)
                        if (listPackageFiles.isNotEmpty()) {
                            listPackageFiles.forEach { file ->
                                deferredList += async {
                                    // These run concurrently on the IO dispatcher, so
                                    // createPackageFileInfo must not rely on shared mutable state
                                    // beyond its arguments.
                                    createPackageFileInfo(file, mContext, appName)
                                }
                            }
                        }
                    }
                }
                // awaitAll returns results in list order, so the output follows configuration
                // order and then listing order, not completion order; a failing child makes
                // awaitAll throw into the catch below.
                deferredList.awaitAll().forEach { result ->
                    result?.let {
                        dirs.add(it)
                    }
                }
                Resource.Success(dirs)
            } catch (throwable: Throwable) {
                // The log carries the full stack trace, and the same Throwable is returned as
                // Failure.
                LogUtil.e(
                    "StorageRepository",
                    ("quertAndroidDatas error is:" + throwable + "Throwable is:" + throwable.stackTraceToString() +
                            "," + throwable.message)
                )
                Resource.Failure(throwable)
            }
        }
    }


    /**
     * Runs the package-level queryAndroidData on Dispatchers.Default for the given tree, passing
     * this repository along with the sort and hidden-file options.
     */
    suspend fun queryAndroidData(
        treeDocumentFile: DocumentFile,
        sortType: Sort.SortType,
        orderType: Sort.OrderType,
        showHidden: Boolean
    ): Resource<List<FileInfo>> {
        return withContext(Dispatchers.Default) {
            com.syteza.filemanager.model.queryAndroidData(
                treeDocumentFile,
                this@StorageRepository,
                sortType,
                orderType,
                showHidden
            )
        }
    }

    /**
     * Looks up the Android data tree through AndroidDataAccess and lists it through
     * queryAndroidData.
     */
    suspend fun queryAndroidDataOn11Or12(
        sortType: Sort.SortType,
        orderType: Sort.OrderType,
        showHidden: Boolean
    ): Resource<List<FileInfo>> {
        return withContext(Dispatchers.Default) {
            // With no tree document available, the result is an empty success and no listing is
            // attempted.
            val treeDocument: DocumentFile =
                AndroidDataAccess.getAndroidDataDocument()
                    ?: return@withContext Resource.Success(emptyList<FileInfo>())
            queryAndroidData(treeDocument, sortType, orderType, showHidden)
        }
    }

    /**
     * Builds one directory entry per package returned by listAppsForDataAccess, instead of walking
     * the data folder's contents. Any exception becomes Failure.
     */
    suspend fun queryAndroidDataOn13(): Resource<List<FileInfo>> {
        return withContext(Dispatchers.Default) {
            return@withContext try {
                // The per-package tree document may be null; the entry is still produced, with
                // that null stored on it.
                val pkgList = AndroidDataAccess.listAppsForDataAccess(appContext)
                val fileInfoResult = mutableListOf<FileInfo>()
                pkgList.forEach { info ->
                    val documentFile = AndroidDataAccess.getPackageTreeDocument(
                        appContext,
                        info.packageName ?: ""
                    )
                    // Entries are always marked isDir; filePath joins the Android data path and
                    // the package name.
                    val fileInfo = FileInfo().apply {
                        isDir = true
                        this.fileName = info.packageName
                        this.documentFile = documentFile
                        this.filePath = "${AndroidDataAccess.getAndroidDataPath()}/${
                            info.packageName
                        }"
                        // The time comes from the plain File, whose lastModified gives 0 when the
                        // path cannot be read.
                        this.modifiedTimeMillis = File(
                            AndroidDataAccess.getAndroidDataPath(), info.packageName ?: ""
                        ).lastModified()

                    }

                    // The child count of the package tree goes into mediaType, or 0 when there is
                    // no document.
                    val mediaType = documentFile?.listFiles()?.count()
                    fileInfo.mediaType = mediaType ?: 0

                    val path = fileInfo.filePath
                    // selected carries the isDirectory result for this path, not a user
                    // selection.
                    fileInfo.selected = AndroidDataAccess.isDirectory(appContext, path)
                    fileInfoResult.add(fileInfo)
                }
                Resource.Success(fileInfoResult)
            } catch (e: Throwable) {
                Resource.Failure(e)
            }
        }
    }

    /**
     * Falls back to the input list when the package-level sortFileGroup returns null.
     */
    suspend fun sortFileGroup(groups: ArrayList<FileGroup>): ArrayList<FileGroup> {
        return withContext(Dispatchers.IO) {
            com.syteza.filemanager.model.sortFileGroup(groups) ?: groups
        }

    }

    /**
     * Runs pasteFiles on the IO dispatcher with the target folder, the source paths and the
     * progress callback, and returns its result code.
     */
    suspend fun paste(
        targetFile: String,
        files: Collection<String>,
        viewModel: StorageViewModel,
        notify: (StorageViewModel.OpInfo)->Unit
    ): Int {
        return withContext(Dispatchers.IO){
            pasteFiles(targetFile, files, notify)
        }
    }

    /**
     * Runs the package-level cutFiles on the IO dispatcher.
     */
    suspend fun cut(
        startPoint: Long,
        targetFile: String,
        needPasteFiles: Collection<String>,
        totalCounts: Int,
        totalBytes: Long,
        ioBytes: Long,
        ioCount: Int,
        notify: ((StorageViewModel.OpInfo) -> Unit)?
    ): Int {
        return withContext(Dispatchers.IO){
            // The arguments go in cutFiles' own parameter order, which differs from this method's,
            // so match them by meaning when editing either signature.
            cutFiles(
                ioBytes,
                ioCount,
                totalCounts,
                totalBytes,
                needPasteFiles,
                startPoint,
                targetFile,
                this@StorageRepository,
                notify
            )
        }
    }

    /**
     * Builds the delete lambda with the paths, this repository and the progress callback, and
     * invokes it with the current coroutine scope.
     */
    suspend fun delete(toDeleteFiles: Collection<String>, notify: (Int, Int) -> Unit): Boolean {
        return withContext(Dispatchers.IO){ StorageRepositoryDeleteLambda(toDeleteFiles, this@StorageRepository, notify)(this) }
    }

    /**
     * Builds the backup-toggle lambda for the path and invokes it on the IO dispatcher, returning
     * its Resource.
     */
    suspend fun enableBackup(path: String, enable: Boolean): Resource<String> {
        return withContext(Dispatchers.IO) {
            StorageRepositoryEnableBackupLambda(path, this@StorageRepository, enable)()
        }

    }

    /**
     * Runs loadFileByPreferenceType on the IO dispatcher; the return type is inferred from that
     * call.
     */
    @SuppressLint("Range")
    suspend fun getFileByPreferenceType(preferenceType: PreferenceType)=
        withContext(Dispatchers.IO) {
            loadFileByPreferenceType(preferenceType)
        }



    /**
     * Builds and invokes the extract-temp-file cleanup lambda on the IO dispatcher.
     */
    suspend fun deleteExtractTempFile() = withContext(Dispatchers.IO) {
        StorageRepositoryDeleteExtractTempFileLambda()()
    }

    /**
     * Starts FileOperationsIntentService through startDelete with the given parameters, using the
     * repository's Context.
     */
    internal fun executeFileOperationFor(param: FileOperationsIntentService.FileOperationsParam) {
        FileOperationsIntentService.startDelete(appContext, param)
    }

    suspend fun cutInSafeBox(
        targetFile: String,
        files: Collection<String>,
        viewModel: StorageViewModel,
        notify: (StorageViewModel.OpInfo) -> Unit
    ): Int {
        // Forwards to the three-argument cutInSafeBox; that version switches to IO again, which is
        // a no-op when already there.
        return withContext(Dispatchers.IO) {
            cutInSafeBox(targetFile, files, notify)
        }
    }

    /**
     * Moves [files] into [targetFile] inside the safe box and updates their database records.
     * Returns 1 on success, 0 on failure or cancellation, -1 when there is not enough space,
     * -2 when a file is too large and -3 on any other move error.
     */
    suspend fun cutInSafeBox(targetFile: String, files: Collection<String>?, notify: ((StorageViewModel.OpInfo) -> Unit)?): Int = withContext(Dispatchers.IO) {
        // The outer runCatching turns any uncaught exception into 0. Per-item failures return -2
        // or -3 from inside before it is reached.
        runCatching {
            // A regular file cannot receive the move, so the operation stops before anything is
            // counted.
            if (File(targetFile).isFile) {
                AppLogger.error("StorageRepository", "cutInSafeBox targetFile $targetFile is File")
                return@runCatching 0
            }
            LogUtil.d("StorageRepository", "cutInSafeBox start")
            val start = System.currentTimeMillis()
            var count = 0
            var size = 0L
            // The first pass walks every source recursively and counts only regular files and
            // their bytes, giving totals for progress and the free-space check. A null files
            // collection throws here and ends as 0.
            for (srcFile in files!!) {
                for (child in File(srcFile).walkBottomUp()) {
                    Log.d("StorageRepository", "file in File(it) is:" + child.absolutePath)
                    // isActive reads the job of the withContext scope. Checking it at each step
                    // lets cancellation stop the move between items and return 0; items already
                    // moved stay moved.
                    if (!isActive) {
                        AppLogger.debug(
                            "StorageRepository",
                            "cutInSafeBox count :: doInBackground :: $child canceled 1"
                        )
                        return@runCatching 0
                    }
                    if (child.isFile) {
                        count++
                        size += child.length()
                    }
                }
            }
            // Free space is read from EMMC storage, not from this repository's storage field.
            val storage = StorageFactory.createStorage(appContext, IStorage.Name.EMMC)
            val freeSize = storage.freeCapacityByByte
            // Example: 500 MB of source files with 400 MB free returns -1 before any file is
            // touched.
            if (freeSize < size) {
                return@runCatching -1
            }
            // Initial progress report: no current name, zero done out of count files and size
            // bytes.
            notify?.invoke(StorageViewModel.OpInfo(null, 0, count, 0L, size, true))
            var i = 0
            var doneSize = 0L
            var ret = true
            for (fpath in files) {
                Log.d("StorageRepository", "file in needneedPasteFiles is:" + fpath)
                if (!isActive) {
                    AppLogger.debug(
                        "StorageRepository",
                        "cutInSafeBox do :: doInBackground :: $fpath canceled"
                    )
                    return@runCatching 0
                }
                val file = File(fpath)
                // A directory source is recreated under targetFile with its own name, while a
                // single file lands straight in targetFile. Example: moving /x/docs into /safe
                // gives tarDir /safe/docs.
                var tarDir =
                    if (file.isDirectory) targetFile + File.separator + file.name else targetFile

                Log.d("StorageRepository", "targetDir is: $tarDir")
                Log.d("StorageRepository", "currentFile is:" + file.absolutePath)
                // The bottom-up walk visits children before their directory, so a directory is
                // already empty when its own turn comes and can be deleted before it is recreated
                // at the destination.
                for (source in file.walkBottomUp()) {
                    Log.d("StorageRepository", "file in currentFile.walkBottomup is:" + source.absolutePath)
                    if (!isActive) {
                        AppLogger.debug(
                            "StorageRepository",
                            "cut do :: doInBackground :: $source canceled 1"
                        )
                        return@runCatching 0
                    }
                    // Entries that disappeared after the walk listed them are skipped rather than
                    // treated as failures.
                    if (!source.exists()) {
                        AppLogger.debug("StorageRepository", "cutInSafeBox skip not exist file $source")
                        continue
                    }
                    // Paths are taken relative to the top source so the tree shape is kept.
                    // Example: /x/docs/a/b.txt relative to /x/docs is a/b.txt, giving
                    // /safe/docs/a/b.txt.
                    val relativePath = getRelativePath(file, source)
                    Log.d("StorageRepository", "cutInSafeBox relativePath1 is:$relativePath")
                    // An empty relative path means the source is the top item itself. A directory
                    // becomes tarDir, and a file becomes tarDir/name. Example: /x/b.txt moved into
                    // /safe gives /safe/b.txt.
                    var dest = if (relativePath.isNotEmpty()) File(tarDir, relativePath) else if (source.isDirectory) File(tarDir) else File(tarDir, source.name)

                    AppLogger.debug("StorageRepository", "cutInSafeBox source1 $source to dest $dest")
                    val destParent = dest.parentFile
                    // Missing parent folders are created on demand; if one cannot be created, the
                    // whole operation stops with 0.
                    if (destParent != null && !destParent.exists() && !destParent.mkdirs()) {
                        AppLogger.debug(
                            "StorageRepository",
                            "cutInSafeBox parent $destParent can not create"
                        )
                        return@runCatching 0
                    }
                    // Only a destination that already exists as a file passes through
                    // renameIfNeedEncode; a path not yet on disk is kept as computed.
                    dest = if (dest.isFile) SafeBoxFileUtil.renameIfNeedEncode(dest) else dest

                    // Progress is reported before and after each item with the decoded name for
                    // files, so the UI shows readable names for encoded safe-box files.
                    val result = runCatching {
                        notify?.invoke(
                            StorageViewModel.OpInfo(
                                if (dest.isFile) SafeBoxFileUtil.decodeName(dest.name) else dest.name,
                                i,
                                count,
                                doneSize,
                                size,
                                true
                            )
                        )
                        try {
                            // Files are moved with REPLACE_EXISTING, so an existing file at dest
                            // is overwritten. A directory source is deleted, which succeeds
                            // because its children were moved first, and the destination folder is
                            // created if missing.
                            if (source.isFile) {
                                doneSize += source.length()
                                Files.move(source.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING)
                            } else {
                                source.delete()
                                if (!dest.exists()) {
                                    dest.mkdirs()
                                }
                            }
                            //同步数据表的信息
                            val dao = SafeBoxDbManager.getInstance().secretFileDao
                            // The safe-box record is found by the old path and, when present,
                            // rewritten with the new path, its depth and the current time. Sources
                            // without a record are moved without any database change.
                            val secretFileEntity = dao.getFileByPath(source.path, true)
                            if (secretFileEntity != null) {
                                SafeBoxDbManager.getInstance().secretFileDao.update(
                                    secretFileEntity.apply {
                                        sFilePath = dest.path
                                        // Depth counts the parts split on slashes, including the
                                        // empty one before the leading slash. Example: /a/b/c.txt
                                        // gives 4.
                                        sPathLevel = dest.path.split("/").size
                                        sModifyTime = System.currentTimeMillis()
                                    }
                                )
                            }
                            notify?.invoke(
                                StorageViewModel.OpInfo(
                                    if (dest.isFile) SafeBoxFileUtil.decodeName(dest.name) else dest.name,
                                    i,
                                    count,
                                    doneSize,
                                    size,
                                    true
                                )
                            )
                        } finally {
                            Log.d("StorageRepository", "cutInSafeBox $source end")
                        }
                    }
                    val e = result.exceptionOrNull()
                    // On a failed item the destination is deleted and the whole operation stops.
                    // The result is -2 when the stack trace mentions EFBIG, and -3 otherwise.
                    if (e != null) {
                        val deleted = dest.delete()
                        LogUtil.e(
                            "StorageRepository",
                            "cutInSafeBox $source to $dest error $e $deleted"
                        )
                        return@runCatching if (e.stackTraceToString().contains("EFBIG")) -2 else -3
                    }
                    // After a successful item the source path is also passed to
                    // IStorage.deleteFileOnDisk, and i advances the completed-item count used in
                    // progress reports.
                    if (result.isSuccess) {
                        IStorage.deleteFileOnDisk(appContext, source.absolutePath)
                        AppLogger.debug("StorageRepository", "cutInSafeBox delete $source")
                        i++
                    }
                    ret = result.isSuccess && ret
                }
            }
            Log.d("StorageRepository", "paste cost " + (System.currentTimeMillis() - start))
            // Reaching this point means no item failed, and 1 is returned when every item
            // succeeded.
            if (ret) 1 else 0
        }.getOrElse { e ->
            LogUtil.w("StorageRepository", "paste " + storage?.storageName + "  " + e)
            // Exceptions not handled per item, such as a null files collection, end here as 0
            // after the storage name is logged.
            0
        }
    }
    
}
