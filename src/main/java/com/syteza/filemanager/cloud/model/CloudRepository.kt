/*
 * Serves the cloud-drive and search screens. Its suspend methods switch to the IO or Default
 * dispatcher and mostly hand work to package-level task functions, passing this repository when a
 * task needs its headers, thumbnail fill or log tag. Downloaded cloud files are cached in a fixed
 * folder on external storage, under names made from base name, file id and extension. The
 * companion helpers build short-lived repositories so that cache questions can be answered without
 * holding one. The local searches written here query a search storage, an OCR index or a vector
 * index, turn the hits into LocalFileItem and log size and elapsed time, returning an empty list
 * when they fail; remote calls add headers from buildHeaders.
 */
package com.syteza.filemanager.cloud.model

import com.syteza.filemanager.cloud.model.fetchFileByPath as fetchFileByPathTask
import com.syteza.filemanager.cloud.model.fetchRecycleFileList as fetchRecycleFileListTask
import com.syteza.filemanager.cloud.model.recoverRecycleResource as recoverRecycleTask
import com.syteza.filemanager.cloud.model.queryDirsInfo as queryDirsTask
import com.syteza.filemanager.cloud.model.fetchRecycleFiles as fetchRecycleFilesTask
import com.syteza.filemanager.cloud.model.loadSubFolderResource as loadSubFolderTask
import com.syteza.filemanager.cloud.model.searchDocByAidlSync as searchDocByAidlSyncTask
import com.syteza.filemanager.cloud.model.checkPaste as checkPasteTask
import com.syteza.filemanager.cloud.model.makeFolderResource as makeFolderTask
import com.syteza.filemanager.cloud.model.pasteResource as pasteTask
import com.syteza.filemanager.cloud.model.renameResource as renameTask
import com.syteza.filemanager.cloud.model.delete as deleteTask
import com.syteza.filemanager.cloud.model.createShareLink as createShareLinkTask
import com.syteza.filemanager.cloud.model.searchRemoteFetch as searchRemoteTask
import com.syteza.filemanager.cloud.model.getOfflineQrcode as getOfflineQrcodeTask
import com.syteza.filemanager.cloud.model.searchRemoteBySmartConnect as searchRemoteBySmartConnectTask
import com.syteza.filemanager.cloud.model.searchRemoteBySmartConnectForXiaoTian as searchRemoteBySmartConnectForXiaoTianTask
import android.annotation.SuppressLint
import android.app.Application
import android.net.Uri
import android.os.Environment
import com.syteza.filemanager.lcpsdklsf4_2_x.util.DeviceIdentifyStatusPrefUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lenovo.aifileservice.externalInterface.search.IAiFileSearchServiceInterface
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.lenovo.leos.cloud.lcp.task.filetasks.FilesBackupPreTask
import com.lenovo.leos.cloud.lcp.task.filetasks.FilesRestorePreTask
import com.syteza.filemanager.BaseFileInfo
import com.syteza.filemanager.FileManagerApplication
import com.syteza.filemanager.Resource
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.absstorage.LocalFileItem
import com.syteza.filemanager.absstorage.StorageFactory
import com.syteza.filemanager.entry.OtherEntries
import com.syteza.filemanager.entry.remoteImageRequest
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.model.BaseRepository
import com.syteza.filemanager.remoteDevice.RemoteDeviceFileListModel
import com.syteza.filemanager.sort.Sort
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.sync.SyncHolder
import com.syteza.filemanager.utils.AppLogger
import com.syteza.net.model.HttpHeaders
import com.syteza.net.OkHttpFacade
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.json.JSONObject
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.search.database.entities.VectorFileMappingStruct
import com.syteza.filemanager.search.vecbase.FaissBizAdapter
import com.syteza.filemanager.search.vecbase.VectorFileDataManager

/**
 * Besides the Application, an instance holds only the external storage root and the log tag, so
 * the separate instances that the companion creates from the same application context compute the
 * same cache paths.
 */
class CloudRepository(internal val app: Application) : BaseRepository() {

    /**
     * Read once at construction; every cache path is resolved beneath this root.
     */
    private val externalDir: File = Environment.getExternalStorageDirectory()

    /**
     * Cuts the name at the first dot, not the last, so "report.final.pdf" gives "report". A name
     * with no dot, or whose only dot is at index 0 such as ".nomedia", gives null because the
     * index must be above zero. The result is trimmed of spaces and control characters.
     */
    private fun getFileBaseName(fileName: String): String? {
        val lastDotIndex: Int = fileName.indexOf(".")
        var baseName: String? = null
        if (lastDotIndex > 0) {
            baseName = fileName.substring(0, lastDotIndex)
        }
        return baseName?.trim { it <= ' ' }
    }

    /**
     * Checks existence only, so a stale or partly written copy still counts as cached;
     * isCachedUpToDate adds the size, type and time checks.
     */
    fun isLocallyCached(file: LcgFile): Boolean {
        val cachePath = buildCachePath(getCloudDownloadDir(), file)
        val localFile = File(cachePath)
        return localFile.exists()
    }

    /**
     * True only when the cache entry exists, has the same directory flag as the cloud item, is no
     * older than the cloud modification time and has exactly the cloud size. Example: a cloud size
     * of 2048 modified at t=1000 matches a local file of 2048 bytes modified at t=1500, but a
     * local file of 2047 bytes fails.
     */
    fun isCachedUpToDate(lcgFile: LcgFile): Boolean {
        val cachePath = buildCachePath(getCloudDownloadDir(), lcgFile)

        val localFile = File(cachePath)
        return if (localFile.exists() && localFile.isDirectory == lcgFile.isDirectory) {
            val fullyCached = lcgFile.timeModified <= localFile.lastModified() && localFile.length() == lcgFile.size
            fullyCached
        } else {
            false
        }
    }

    /**
     * Fixed cache folder under the external storage root; each call rebuilds the absolute path and
     * does not check that the folder exists.
     */
    fun getCloudDownloadDir(): String {
        return File(externalDir, "LeCloudDownload/LeDrive").absolutePath
    }

    /**
     * Joins base name, underscore, file id and extension, so two cloud files with the same name
     * get different cache entries. Example: "photo.jpg" with id "42" and destFile "D" becomes
     * "D/photo_42.jpg". destFile is the folder, not a file.
     */
    fun buildCachePath(destFile:String,file: LcgFile): String {
        val baseName = getFileBaseName(file.fileName)
        val cacheFileName = baseName + "_" + file.fileId + getFileExtension(file.fileName)
        return "$destFile/$cacheFileName"
    }

    /**
     * Same naming scheme as buildCachePath, but taken from a raw id and name and placed only under
     * getCloudDownloadDir, so the companion can compute the path without an LcgFile.
     */
    fun buildCachePathById(fileId: String, fileName: String): String {
        val cacheFileName = getFileBaseName(fileName) + "_" + fileId + getFileExtension(fileName)
        return getCloudDownloadDir() + "/" + cacheFileName
    }

    /**
     * Takes everything from the first dot on, matching the split in getFileBaseName: "a.tar.gz"
     * gives ".tar.gz". It returns null in the same cases as the base name.
     */
    private fun getFileExtension(fileName: String): String? {
        val lastDotIndex: Int = fileName.indexOf(".")
        var extension: String? = null
        if (lastDotIndex > 0) {
            extension = fileName.substring(lastDotIndex)
        }
        return extension?.trim { it <= ' ' }
    }

    // Reads size and file count of a cloud folder; falls back to the file's own size
    internal fun queryDir(file: LcgFile): CloudViewModel.DirInfo {
        // A null disk or response, a false result flag or a missing data object all throw inside
        // runCatching and lead to the fallback DirInfo(file.size, 1), so callers get no exception
        // from this method.
        return runCatching {
            val response = SyncHolder.lcgDisk?.queryDir(file)
            val json = JSONObject(response!!)
            if (!json.optBoolean("result")) {
                throw Throwable(response)
            }
            val data = json.optJSONObject("data")!!
            val fileSize = data.optLong("fileSize")
            val fileNumber = data.optInt("fileNumber")
            CloudViewModel.DirInfo(fileSize, fileNumber)
        }.getOrElse {
            CloudViewModel.DirInfo(file.size, 1)
        }
    }

    suspend fun restorePreTask(
        lcgFiles: Collection<LcgFile>,
        rootDir: String?,
        isPrivate: Boolean,
        ignoreSpaceIsNotEnough: Boolean = false
    ) = withContext(Dispatchers.IO) {
        // Runs the blocking restore pre-check on the IO dispatcher. ignoreSpaceIsNotEnough goes
        // straight to the task, and on success the task's syncData is wrapped in Resource.Success.
        val restorePreTask = FilesRestorePreTask(app, lcgFiles, rootDir, isPrivate, ignoreSpaceIsNotEnough)
        restorePreTask.execute()
        // On failure, the total size of all requested files is stored as the disk's needSize
        // before the task's result code is returned.
        if (restorePreTask.isSuccess) {
            Resource.Success(restorePreTask.syncData)
        } else {
            // Example: files of 3 MB and 5 MB leave needSize at 8 MB, whatever caused the failure.
            var size = 0L
            for (lcgFile in lcgFiles) {
                size += lcgFile.size
            }
            SyncHolder.lcgDisk?.needSize = size
            Resource.Failure(null, null, restorePreTask.result)
        }
    }


    /**
     * From here to loadSubFolder, each method only switches to IO and calls the package-level
     * task. The task is imported under an alias so the call does not resolve back to the
     * same-named member.
     */
    suspend fun fetchFileByPath(path: String) = withContext(Dispatchers.IO) {
        fetchFileByPathTask(path)
    }

    @SuppressLint("SimpleDateFormat")
    suspend fun fetchRecycleFileList(freshLpsut: Boolean) = withContext(Dispatchers.IO) {
        fetchRecycleFileListTask(freshLpsut)
    }

    suspend fun recoverRecycle(array: ArrayList<LcgFile>, source: String?) = withContext(Dispatchers.IO) {
        recoverRecycleTask(array)
    }

    suspend fun queryDirs(files: Collection<LcgFile>) = withContext(Dispatchers.IO) {
        // The task receives this repository as well as the files.
        queryDirsTask(files, this@CloudRepository)
    }

    @SuppressLint("SimpleDateFormat")
    suspend fun fetchRecycleFiles(freshLpsut: Boolean) = withContext(Dispatchers.IO) {
        fetchRecycleFilesTask(freshLpsut, this@CloudRepository)
    }

    suspend fun loadSubFolder(
        parent: LcgFile? = null,
        freshLpsut: Boolean = true,
        filterDir: Boolean = false,
        isPrivacySpace: Boolean = false
    ) = withContext(Dispatchers.IO) {
        // The arguments are reordered for the task: freshLpsut comes first and filterDir follows
        // isPrivacySpace, so a change to either signature must keep the positions in step.
        loadSubFolderTask(freshLpsut, parent, isPrivacySpace, filterDir, this@CloudRepository)
    }

    /**
     * Builds one summary per storage entry that reports capacity. The entry objects from
     * OtherEntries are updated in place. An unavailable or missing storage gets zero capacity and
     * keeps its old rootPath. Any throwable, including one from the storage factory, becomes
     * Resource.Failure.
     */
    suspend fun loadLocalEntry() = withContext(Dispatchers.Default) {
        try {
            val temp = arrayListOf<ShortUploadItem>()
            val entries = OtherEntries.getOtherEntries(app)
            for ((key, entry) in entries) {
                val storage = StorageFactory.createStorage(app, key)
                if (storage != null && storage.isAvailable()) {
                    entry.mTotalCapacity = storage.getTotalCapacityByByte()
                    entry.mFreeCapacity = storage.getFreeCapacityByByte()
                    entry.rootPath = storage.getRootPath()
                } else {
                    entry.mTotalCapacity = 0L
                    entry.mFreeCapacity = 0L
                }
                // Only a positive total is kept, so an available storage that reports 0 bytes is
                // dropped just like an unavailable one.
                val storageSummary = if (entry.mTotalCapacity > 0) {
                    ShortUploadItem(null, entry)
                } else {
                    null
                }
                if (storageSummary != null) {
                    temp.add(storageSummary)
                }
            }
            Resource.Success(temp)
        } catch (e: Throwable) {
            Resource.Failure(e)
        }
    }

    suspend fun searchDocByAidl(filter: String, iAiFileSearchServiceInterface: IAiFileSearchServiceInterface?) = withContext(Dispatchers.IO) {
        // The service interface may be null and is passed on as given; the task takes the
        // arguments in the opposite order.
        searchDocByAidlSyncTask(iAiFileSearchServiceInterface, filter)
    }

    suspend fun searchLocalImageVector(keyword: String, withAndroidData: Boolean = true) = withContext(Dispatchers.Default) {
        // This call passes the repository as its second argument, so it cannot match this member's
        // (String, Boolean) signature and goes to the package-level function of the same name.
        searchLocalImageVector(keyword, this@CloudRepository, withAndroidData)
    }

    suspend fun searchLocalOCRVectorV2(
        keyword: String,
        startTime: Long,
        endTime: Long,
        type: Int,
        subType: Int,
        withAndroidData: Boolean
    ) = withContext(Dispatchers.Default) {
        // Runs on Default and passes every filter to the block function unchanged;
        // searchLocalTextVector and searchLocalTextVectorV2 below follow the same pattern.
        searchLocalOcrVectorV2Block(keyword, startTime, endTime, type, subType, withAndroidData)
    }

    suspend fun searchLocalTextVector(keyword: String, withAndroidData: Boolean = true) = withContext(Dispatchers.Default) {
        searchLocalTextVectorBlock(keyword, withAndroidData)
    }

    suspend fun searchLocalTextVectorV2(
        keyword: String, startTime: Long,endTime: Long,type: Int,subType: Int, withAndroidData: Boolean
    ) = withContext(Dispatchers.Default) {
        searchLocalTextVectorV2Block(keyword, startTime, endTime, type, subType, withAndroidData)
    }

    suspend fun searchLocalGeo(filter: String, withAndroidData: Boolean = true) = withContext(Dispatchers.Default) {
        val startTime = System.currentTimeMillis()
        try {
            // The storage is asked for geo matches sorted by time. The list it returns is then
            // pruned and, when needed, resorted in place, not copied.
            val list = StorageFactory.createStorage(app, IStorage.Name.SEARCH).getItemListByGeo(filter, Sort.SortType.TIME, null, withAndroidData)
            val mutableList = mutableListOf<LocalFileItem>()
            // Results are capped at 400. Nulls are removed and the list sorted newest first
            // before cutting, so the kept items are the first 400 in that order. Shorter lists
            // keep the order the storage returned.
            if (list.size > 400) {
                list.removeIf { it == null }
                if (list.size > 1) {
                    list.sortWith(GeoDescendingFileTimeComparator<Any?>())
                }
                list.subList(0, 400).forEach { mutableList.add(LocalFileItem(it!!)) }

                AppLogger.debug(
                    "search SEARCH_RESULT",
                    " limit GEO result to:400 size:" + mutableList.size + " onResult: " + mutableList
                )

            }else{
                list.removeIf { it == null }
                list.forEach { mutableList.add(LocalFileItem(it!!)) }
            }
            // costs is wall-clock milliseconds from method entry, so it covers the storage query
            // as well as the trimming.
            val costs = System.currentTimeMillis() - startTime
            AppLogger.debugFlagged(
                "search SEARCH_RESULT",
                "GEO size:" + mutableList.size + " costs:" + costs,
                true
            )
            mutableList
        } catch (e: Throwable) {
            // Any throwable, including one from the storage factory, ends here with an empty list
            // and only a timing log without the error.
            val costs = System.currentTimeMillis() - startTime
            AppLogger.debug(
                "search SEARCH_RESULT",
                "e GEO size:" + 0 + " costs:" + costs
            )
            listOf<BaseFileInfo>()
        }
    }

    suspend fun searchLocalGeoV2(addrKeyWord: String,
                                 keyword: String? = null,
                                 startTime: Long,
                                 endTime: Long,
                                 type: Int,
                                 subType: Int) = withContext(Dispatchers.IO) {
        com.syteza.filemanager.cloud.model.searchLocalGeoV2(addrKeyWord, keyword, this@CloudRepository, startTime,endTime,type,subType)
    }

    suspend fun searchLocal(filter: String, smartSearch: Boolean, withAndroidData: Boolean = true) = withContext(Dispatchers.Default) {
        val startTime = System.currentTimeMillis()
        try {
            // Same flow as searchLocalGeo, but through getItemList, with smartSearch passed to the
            // storage.
            val list = StorageFactory.createStorage(app, IStorage.Name.SEARCH).getItemList(filter, Sort.SortType.TIME, null, smartSearch, withAndroidData)
            val mutableList = mutableListOf<LocalFileItem>()
            // The same cap as the geo search, here 500 items, sorted newest first before
            // the cut.
            if (list.size > 500) {
                list.removeIf { it == null }
                if (list.size > 1) {
                    list.sortWith(DescendingFileTimeComparator<Any?>())
                }
                list.subList(0, 500).forEach { mutableList.add(LocalFileItem(it!!)) }

                AppLogger.debug(
                    "search SEARCH_RESULT",
                    " limit ORI result to:500 size:" + mutableList.size + " onResult: " + mutableList
                )

            }else{
                list.removeIf { it == null }
                list.forEach { mutableList.add(LocalFileItem(it!!)) }
            }
            val costs = System.currentTimeMillis() - startTime
            AppLogger.debugFlagged(
                "search SEARCH_RESULT",
                "ORI size:" + mutableList.size + " costs:" + costs,
                true
            )
            mutableList
        } catch (e: Throwable) {
            // Unlike the geo search, the failure log carries the full stack trace.
            val costs = System.currentTimeMillis() - startTime
            AppLogger.debugFlagged(
                "search SEARCH_RESULT",
                "e:"+ e.stackTraceToString() + " ORI size:" + 0 + " costs:" + costs,
                true
            )
            listOf<BaseFileInfo>()
        }
    }

    suspend fun searchLocalV2(specifiedKeyword: String,
                              startTime: Long,
                              endTime: Long,
                              type: Int,
                              subType: Int,
                              smartSearch: Boolean,
                              withAndroidData: Boolean) = withContext(Dispatchers.Default) {
        val startTimestamp = System.currentTimeMillis()
        try {
            // Adds a time window and type and subType codes to the storage query. More than 500
            // hits are sorted with ModifiedTimeComparator and cut to the first 500; 500 or fewer
            // keep the storage order.
            val list = StorageFactory.createStorage(app, IStorage.Name.SEARCH).getItemListV2(
                specifiedKeyword,
                startTime,
                endTime,
                type,
                subType,
                Sort.SortType.TIME,
                null,
                smartSearch,
                withAndroidData)
            val mutableList = mutableListOf<LocalFileItem>()
            if (list.size > 500) {
                if (list.size > 1) {
                    list.sortWith(ModifiedTimeComparator())
                }
                list.subList(0, 500).forEach { mutableList.add(LocalFileItem(it!!)) }

                AppLogger.debug(
                    "search SEARCH_RESULT",
                    "V2 limit ORI result to:500 size:" + mutableList.size + " onResult: " + mutableList
                )

            }else{
                list.forEach { mutableList.add(LocalFileItem(it!!)) }
            }
            val costs = System.currentTimeMillis() - startTimestamp
            AppLogger.debugFlagged(
                "search SEARCH_RESULT",
                "V2 ORI size:" + mutableList.size + " costs:" + costs,
                true
            )
            mutableList
        } catch (e: Throwable) {
            // A failure returns an empty LocalFileItem list and logs only size 0 and the elapsed
            // time.
            val costs = System.currentTimeMillis() - startTimestamp
            AppLogger.debugFlagged(
                "search SEARCH_RESULT",
                "e V2 ORI size:" + 0 + " costs:" + costs,
                true
            )
            listOf<LocalFileItem>()
        }
    }

    suspend fun checkPaste(dest: LcgFile, conflictFiles: Collection<LcgFile>, isPrivate: Boolean?) = withContext(Dispatchers.IO) {
        // Checks the paste into dest against the given conflicting files on the IO dispatcher;
        // isPrivate may be null and is passed on unchanged.
        checkPasteTask(dest, conflictFiles, isPrivate)
    }

    suspend fun backPreTask(dest: LcgFile, source: Collection<Uri>, checkSpace: Boolean, initPath: String?) = withContext(Dispatchers.IO) {
        // Mirrors restorePreTask for uploads from content Uris. Success carries the task's
        // syncData and failure carries its result code, but no needSize is recorded here.
        val fileSaver = FilesBackupPreTask(app, source, dest, checkSpace, initPath)
        fileSaver.execute()
        if (fileSaver.isSuccess) {
            Resource.Success(fileSaver.syncData)
        } else {
            Resource.Failure(null, null, fileSaver.result)
        }
    }

    suspend fun makeFolder(name: String, rootDir: LcgFile, isPrivate: Boolean?) = withContext(Dispatchers.IO) {
        makeFolderTask(name, rootDir, isPrivate)
    }

    suspend fun paste(targetFile: LcgFile?, isPrivate: Boolean?) = withContext(Dispatchers.IO) {
        pasteTask(targetFile, isPrivate)
    }

    suspend fun rename(newName: String, changedFile: LcgFile, isPrivate: Boolean) = withContext(Dispatchers.IO) {
        renameTask(newName, changedFile, isPrivate)
    }

    suspend fun delete(lcgFiles: Collection<LcgFile>) = withContext(Dispatchers.IO) {
        deleteTask(lcgFiles)
    }

    suspend fun createShareLink(entry: ShareEntry) = withContext(Dispatchers.IO) {
        createShareLinkTask(entry)
    }

    suspend fun searchOnlyRemote(filter: String?, smartSearch: Boolean, deRegIdList: List<String>) = withContext(Dispatchers.IO) {
        // Searches the given device ids with an empty location and -1 for both times and both type
        // codes, the same placeholder values that searchOnlyCloud passes below.
        searchRemote(filter, "", -1, -1, -1, -1,smartSearch,deRegIdList)
    }

    suspend fun searchOnlyCloud(filter: String?, smartSearch: Boolean) = withContext(Dispatchers.IO) {
        // Resolves to the seven-argument overload below, which fixes the device list.
        searchOnlyCloud(filter,"",-1,-1,-1,-1,smartSearch)
    }

    suspend fun searchOnlyCloud(filter: String?,
                                location: String,
                                startTime: Long,
                                endTime: Long,
                                type: Int,
                                subType: Int,
                                smartSearch: Boolean) = withContext(Dispatchers.IO) {
        // "CLOUD_DISK" is the only id searched; fillRemoteThumbnails skips models with this id.
        val deRegIdList = mutableListOf("CLOUD_DISK")
        searchRemote(filter, location, startTime, endTime, type, subType, smartSearch, deRegIdList)
    }

    suspend fun searchRemote(filter: String?,
                             location: String,
                             startTime: Long,
                             endTime: Long,
                             type: Int,
                             subType: Int,
                             smartSearch: Boolean,
                             deRegIdList: List<String>) = withContext(Dispatchers.IO) {
        // The whole remote task must finish within 5000 ms. A null filter is sent as an empty
        // string.
        val startTimeStamp = System.currentTimeMillis()
        val result = arrayListOf<RemoteDeviceFileListModel>()
        try {
            val listResult = withTimeout(5000L){
                searchRemoteTask(this@CloudRepository,deRegIdList, location, startTime, endTime, type, subType,filter.orEmpty(),smartSearch,result)
            }
            LogUtil.d(
                logTag + " SEARCH_RESULT",
                "searchRemote size:" + (listResult?.size ?: 0) + " costs:" + (System.currentTimeMillis() - startTimeStamp),
                true
            )
        } catch (e: Throwable) {
            // TimeoutCancellationException如果在时限超时后超时，则withTimeout会抛出此异常
            // 此错误表示未在规定时间执行任务
            AppLogger.error(
                logTag + " SEARCH_RESULT",
                "e searchRemote size:" + 0 + " costs:" + (System.currentTimeMillis() - startTimeStamp)
            )
        }
        // Returns result, the list handed to the task, and not listResult. It therefore holds
        // whatever the task put into it, even after a timeout or an error; listResult only feeds
        // the size in the log.
        return@withContext result
    }

    suspend fun getOfflineQrcode(deregIds: List<String>) = withContext(Dispatchers.Default){
        // Runs on Default rather than IO; the task receives this repository along with the ids.
        getOfflineQrcodeTask(deregIds, this@CloudRepository)
    }
    suspend fun searchRemoteBySmartConnect(filter: String?,smartSearch: Boolean, deRegIdList: List<String>) = withContext(Dispatchers.IO) {
        // A null filter is sent as an empty string, and only the ids and the filter reach the
        // task.
        searchRemoteBySmartConnectTask(this@CloudRepository, deRegIdList, filter ?: "")
    }

    suspend fun searchRemoteBySmartConnectForXiaoTian(filter: String?,
                                                      location: String,
                                                      startTime: Long,
                                                      endTime: Long,
                                                      type: Int,
                                                      subType: Int,
                                                      smartSearch: Boolean,
                                                      deRegIdList: ArrayList<String>) = withContext(Dispatchers.IO) {
        // Called as an extension on this repository, with the arguments in a different order from
        // this method's parameters; a null filter becomes an empty string.
        this@CloudRepository.searchRemoteBySmartConnectForXiaoTianTask(deRegIdList, type, subType, startTime, endTime, location, filter ?: "")
    }


    suspend fun getRemoteDetail(id: String?, deRegId: String?): RemoteDeviceFileListModel? = withContext(Dispatchers.IO) {
        // Every failure returns null instead of throwing: an offline user, a network error, a body
        // that is not JSON or a false result flag.
        try {
            if (!LsfWrapper.isOnline(app)) {
                throw Throwable("user need login")
            }
            val urlBuilder = Uri.parse("https://lefile-api.lenovomm.cn/superfileapi/v1/detail").buildUpon()
            urlBuilder.appendQueryParameter("id", id)
            urlBuilder.appendQueryParameter("deRegId", deRegId)

            // Uses the same headers as the other remote calls; the request is a plain GET with id
            // and deRegId as query parameters.
            val head = buildHeaders()
            val builder = OkHttpFacade.get<String>(urlBuilder.toString()).headers(head)
            val response = builder.executeWithStrResponse()
            val json = JSONObject(response)
            val result = json.optBoolean("result")
            LogUtil.d(logTag, "$urlBuilder: $response")
            if (!result) {
                throw Throwable("get remote detail error")
            }
            // The data field is read back as a string and parsed by Gson into a single model.
            Gson().fromJson<RemoteDeviceFileListModel>(
                json.optString("data").toString(),
                object : TypeToken<RemoteDeviceFileListModel>() {}.type
            )
        } catch (error: Throwable) {
            null
        }
    }

    internal fun fillRemoteThumbnails(remotes: List<RemoteDeviceFileListModel>): List<RemoteDeviceFileListModel> {
        // Sends one thumbnail request entry for each model whose device id is non-empty and not
        // "CLOUD_DISK". It copies thumbnail and largeUrl onto the matching models in place and
        // returns the same list. This method does not catch network or parse errors, so they reach
        // the caller.
        return if (LsfWrapper.isOnline(app)) {
            val urlBuilder = Uri.parse("https://lefile-api.lenovomm.cn/superfileapi/v1/thumbnail").buildUpon()
            val list = arrayListOf<remoteImageRequest>()
            for (remote in remotes) {
                if (null != remote.deRegId && remote.deRegId.length > 0 && remote.deRegId != "CLOUD_DISK") {
                    list.add(
                        remoteImageRequest(
                            remote.id,
                            remote.deRegId
                        )
                    )
                }
            }
            // If no model qualifies, no request is made and the list comes back unchanged.
            if (list.isEmpty()) {
                return remotes
            }

            val jsonBody = Gson().toJson(list)
            val head = buildHeaders()
            val builder = OkHttpFacade.post<String>(urlBuilder.toString()).headers(head).upJson(jsonBody)
            val response = builder.executeWithStrResponse()
            val json = JSONObject(response)
            val result = json.optBoolean("result")
            if (result) {
                val thumbnailList = Gson().fromJson<List<RemoteDeviceFileListModel>>(
                    json.optString("data").toString(),
                    object : TypeToken<List<RemoteDeviceFileListModel>>() {}.type
                )
                LogUtil.d(logTag, "$urlBuilder: $response")
                // Matching is by id, and the first matching reply is used. Each model scans the
                // whole reply, so the work grows with models times replies. Models with no reply
                // keep their current thumbnail and largeUrl.
                for (remoteIndex in remotes.indices) {
                    for (thumbnailIndex in thumbnailList.indices) {
                        if (remotes[remoteIndex].id == thumbnailList[thumbnailIndex].id) {
                            remotes[remoteIndex].thumbnail = thumbnailList[thumbnailIndex].thumbnail
                            remotes[remoteIndex].largeUrl = thumbnailList[thumbnailIndex].largeUrl
                            break
                        }
                    }
                }
                remotes
            } else {
                AppLogger.error(logTag, "get remote image failed")
                remotes
            }
        } else {
            AppLogger.error(logTag, "getRemoteImages user need login")
            remotes
        }
    }

    internal fun buildHeaders(): HttpHeaders {
        // Builds the two headers that the remote calls here send. One is an authorization header
        // wrapping the service ticket fetched for a fixed realm; the other is a device token
        // looked up by the cached user id. Both values are read on every call.
        val userId = LsfWrapper.getCachedUserId()
        val st = LsfWrapper.getSt(ContextUtil.getContext(), "contact.cloud.lps.lenovo.com")
        val headers = HttpHeaders()
            .put("X-Lenovows-Authorization", "LenovoAuth LPSUST=\"$st\"")
            .put("X-Lesync-DeviceToken", DeviceIdentifyStatusPrefUtil.getDeRegIdToken(userId))
        return headers
    }

    private fun removeNonDirectories(files: MutableList<LcgFile>?) {
        if (files == null) return
        val iterator = files.iterator()
        while (iterator.hasNext()) {
            if (!iterator.next().isDirectory) {
                iterator.remove()
            }
        }
    }

    /**
     * Lets code without a repository answer cache questions. Each helper builds a new
     * CloudRepository from the application context, which must be an Application or the cast
     * throws ClassCastException.
     */
    companion object {
        internal const val RATIO = 1.246

        fun getRatio(): Double{
            return RATIO
        }

        fun isLocalFileExists(fileId: String, fileName: String): Boolean {
            val cachePath = buildLocalPath(fileId, fileName)
            val localFile = File(cachePath)
            return localFile.exists()
        }

        /**
         * Gives the same path as buildCachePathById on any instance, since the folder depends only
         * on external storage.
         */
        fun buildLocalPath(fileId: String, fileName: String): String {
            val context = FileManagerApplication.getAppContext()
            val cloudRepository = CloudRepository(context as Application)
            return cloudRepository.buildCachePathById(fileId, fileName)
        }

        /**
         * Checks existence only; isDownloaded below also requires matching size and type and a
         * local time no older than the cloud one.
         */
        fun hasLocalCopy(lcgFile: LcgFile): Boolean {
            val context = FileManagerApplication.getAppContext()
            val cloudRepository = CloudRepository(context as Application)
            return cloudRepository.isLocallyCached(lcgFile)
        }

        fun isDownloaded(lcgFile: LcgFile): Boolean {
            val context = FileManagerApplication.getAppContext()
            val cloudRepository = CloudRepository(context as Application)
            return cloudRepository.isCachedUpToDate(lcgFile)
        }
    }

    /**
     * Prefix for the search logs; the result logs add " SEARCH_RESULT" to it.
     */
    internal val logTag = "search CloudRepository"

    /**
     * OCR search over local files, filtered by time range and type
     */
    suspend fun searchLocalOCRV2(
        filter: String,
        startTime: Long,
        endTime: Long,
        type: Int,
        subType: Int,
        withAndroidData: Boolean
    ): List<LocalFileItem> = withContext(Dispatchers.IO) {
        val results = ArrayList<LocalFileItem>()
        // An empty filter returns at once, without an index lookup or a timing log.
        if (filter.isEmpty()) return@withContext results
        val localStatTime = System.currentTimeMillis()

        runCatching {
            // The OCR marks from the vector data store give the candidate paths. The lookups below
            // keep only the paths that MediaStore, or Android/data when asked, finds within the
            // time and type filters.
            val allMarksList = VectorFileDataManager.getInstance().searchOcr(filter)
            allMarksList.isEmpty()

            val localPathList = allMarksList.map { it.filePath }
            val fileList = ArrayList<FileInfo>()
            // Both lists are added only after both lookups return. An exception in either one is
            // therefore caught here with nothing added, and the outer block still succeeds with an
            // empty list.
            try {
                val searchSource = IStorage.SearchSource.LOCAL_OCR

                // 使用 getItemListByPathFiltered 对 MediaStore 文件进行时间 + 类型 + 路径过滤
                val fileListInSearchPaths = IStorage.getItemListByPathFiltered(
                    localPathList,
                    startTime,
                    endTime,
                    type,
                    subType,
                    searchSource
                )
                AppLogger.debug(logTag, "searchLocalOCRV2 FIND fileList in MediaStore:$fileListInSearchPaths")

                // 搜索 AndroidData 中的文件（如果需要）
                val fileListInSearchPathsInAndroidData = if (withAndroidData) {
                    IStorage.getAndroidDataItemsFiltered(localPathList, startTime, endTime, type, subType, searchSource)
                } else null
                AppLogger.debug(logTag, "searchLocalOCRV2 FIND fileList in AndroidData:$fileListInSearchPathsInAndroidData")

                if (fileListInSearchPaths.isNotEmpty()) fileList.addAll(fileListInSearchPaths)
                if (!fileListInSearchPathsInAndroidData.isNullOrEmpty()) fileList.addAll(fileListInSearchPathsInAndroidData)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (fileList.isNotEmpty()) {
                for (item in fileList) {
                    // Every OCR text hit gets the same fixed similarity of 0.41, whereas
                    // searchLocalOCRVector scales each vector score by 0.63.
                    item.similarity = 0.41
                }
                LogUtil.d(logTag + " SEARCH_RESULT", "searchLocalOCRV2 in vector_file_mapping size: ${fileList.size}  onResult : $fileList")
            }

            if (fileList.isNotEmpty()) {
                for (fileInfo in fileList) {
                    results.add(LocalFileItem(fileInfo))
                }
                LogUtil.d(logTag + " SEARCH_RESULT", "searchLocalOCRV2 ALL size: ${results.size} onResult:$results")
            }
            results
        }.fold(
            onSuccess = {
                AppLogger.d(logTag + " SEARCH_RESULT", "searchLocalOCRV2 size:${it.size} costs:${System.currentTimeMillis() - localStatTime}", true)
                it
            },
            onFailure = {
                AppLogger.d(logTag + " SEARCH_RESULT", "e searchLocalOCRV2 size:0 costs:${System.currentTimeMillis() - localStatTime}", true)
                emptyList()
            }
        )
    }

    suspend fun searchLocalOCR(filter: String, withAndroidData: Boolean = true): List<LocalFileItem> = withContext(Dispatchers.IO) {
        val results = ArrayList<LocalFileItem>()
        // Same steps as searchLocalOCRV2 without the time and type filters. Every OCR-marked path
        // found in MediaStore or, when asked, in Android/data becomes a result with similarity
        // 0.41.
        if (filter.isEmpty()) return@withContext results
        val localStatTime = System.currentTimeMillis()

        runCatching {
            val allMarksList = VectorFileDataManager.getInstance().searchOcr(filter)
            allMarksList.isEmpty()

            val localPathList = allMarksList.map { it.filePath }
            val fileList = ArrayList<FileInfo>()
            try {
                val searchSource = IStorage.SearchSource.LOCAL_OCR
                IStorage.getItemListByPathMediaStore(localPathList, searchSource)
                val fileListInSearchPaths = IStorage.getItemListByPathMediaStore(localPathList, searchSource)
                AppLogger.debug(logTag, "searchLocalOCR FIND fileList in MediaStore:$fileListInSearchPaths")
                val fileListInSearchPathsInAndroidData = if (withAndroidData) {
                    IStorage.getAndroidDataItemsByPath(localPathList, searchSource)
                } else null
                AppLogger.debug(logTag, "searchLocalOCR FIND fileList in AndroidData:$fileListInSearchPathsInAndroidData")

                if (fileListInSearchPaths.isNotEmpty()) fileList.addAll(fileListInSearchPaths)
                if (!fileListInSearchPathsInAndroidData.isNullOrEmpty()) fileList.addAll(fileListInSearchPathsInAndroidData)
            } catch (e: Exception) {
                // As in the V2 method, the adds happen only after both lookups, so an exception in
                // either one leaves fileList empty.
                e.printStackTrace()
            }

            if (fileList.isNotEmpty()) {
                for (item in fileList) {
                    item.similarity = 0.41
                }
                LogUtil.d(logTag + " SEARCH_RESULT", "searchLocalOCR in vector_file_mapping size: ${fileList.size}  onResult : $fileList")
            }

            if (fileList.isNotEmpty()) {
                fileList.removeIf { it == null }
                for (fileInfo in fileList) {
                    results.add(LocalFileItem(fileInfo))
                }
                LogUtil.d(logTag + " SEARCH_RESULT", "searchLocalOCR ALL size: ${results.size} onResult:$results")
            }
            results
        }.fold(
            onSuccess = {
                AppLogger.d(logTag + " SEARCH_RESULT", "searchLocalOCR size:${it.size} costs:${System.currentTimeMillis() - localStatTime}", true)
                it
            },
            onFailure = {
                AppLogger.d(logTag + " SEARCH_RESULT", "e searchLocalOCR size:0 costs:${System.currentTimeMillis() - localStatTime}", true)
                emptyList()
            }
        )
    }

    suspend fun searchLocalOCRVector(keyword: String, withAndroidData: Boolean = true): List<LocalFileItem> = withContext(Dispatchers.IO) {
        // Asks the vector index for the top 50 OCR matches. The callback maps the returned paths
        // to FileInfo and sets each similarity to 0.63 times its score, or 0.0 when the path has
        // no score. Example: a score of 0.8 becomes 0.504.
        val localStatTime = System.currentTimeMillis()

        runCatching {
            val results = ArrayList<LocalFileItem>()
            FaissBizAdapter.searchOcr(keyword, 50, object : FaissBizAdapter.SearchCallback {
                override fun onResults(
                    vectorResult: List<VectorFileMappingStruct>?,
                    fileList: List<String>?,
                    fileListInAndroidData: List<String>?,
                    filePathToSimilarity: HashMap<String, Double>?
                ) {
                    LogUtil.d(logTag, "searchLocalOCRVector vectorResult:$vectorResult")
                    val allFileList = ArrayList<FileInfo>()
                    val searchSource = IStorage.SearchSource.LOCAL_VECTOR_OCR
                    // fileList is the callback's MediaStore path list; the Android/data paths come
                    // separately in fileListInAndroidData.
                    val fileListInSearchPaths = IStorage.getItemListByPathMediaStore(fileList, searchSource)
                    val fileListInSearchPathsInAndroidData = if (withAndroidData) {
                        IStorage.getAndroidDataItemsByPath(fileListInAndroidData, searchSource)
                    } else null

                    if (fileListInSearchPaths.isNotEmpty()) {
                        for (item in fileListInSearchPaths) {
                            val score = filePathToSimilarity?.get(item.filePath)
                            item.similarity = if (score != null) (0.63 * score) else 0.0
                        }
                        LogUtil.d(logTag + " SEARCH_RESULT", "searchLocalOCRVector in MediaStore size: ${fileListInSearchPaths.size}  onResult : $fileListInSearchPaths")
                        allFileList.addAll(fileListInSearchPaths)
                    }

                    // Android/data hits are scored the same way and are added only when
                    // withAndroidData gave a non-empty list.
                    if ((fileListInSearchPathsInAndroidData?.size ?: 0) > 0) {
                        for (item in fileListInSearchPathsInAndroidData!!) {
                            val score = filePathToSimilarity?.get(item.filePath)
                            item.similarity = if (score != null) (0.63 * score) else 0.0
                        }
                        LogUtil.d(logTag + " SEARCH_RESULT", "searchLocalOCRVector in AndroidData size: ${fileListInSearchPathsInAndroidData.size} onResult : $fileListInSearchPathsInAndroidData")
                        allFileList.addAll(fileListInSearchPathsInAndroidData)
                    }

                    if (allFileList.isNotEmpty()) {
                        allFileList.removeIf { false }
                        for (fileInfo in allFileList) {
                            results.add(LocalFileItem(fileInfo))
                        }
                        LogUtil.d(logTag + " SEARCH_RESULT", "searchLocalOCRVector ALL size: ${results.size} onResult:${results.toString()}")
                    }
                }
            })
            // results is read right after searchOcr returns, so it holds only what the callback
            // had added by then.
            results
        }.fold(
            onSuccess = {
                AppLogger.d(logTag + " SEARCH_RESULT", "searchLocalOCRVector size:${it.size} costs:${System.currentTimeMillis() - localStatTime}", true)
                it
            },
            onFailure = { e ->
                AppLogger.d(logTag + " SEARCH_RESULT", "e:${e.stackTraceToString()} searchLocalOCRVector size:0 costs:${System.currentTimeMillis() - localStatTime}", true)
                emptyList()
            }
        )
    }

    /**
     * Keyword search over local image vectors, filtered by time range and type
     */
    suspend fun searchLocalImageVectorV2(
        keyword: String,
        startTime: Long,
        endTime: Long,
        type: Int,
        subType: Int,
        withAndroidData: Boolean
    ): List<LocalFileItem> = withContext(Dispatchers.IO) {
        // Requests up to 500 image matches. Filtering by time and type and filling results are
        // left to VectorV2SearchCallback, which receives this repository and the shared results
        // list.
        val localStatTime = System.currentTimeMillis()
        runCatching {
            val results = ArrayList<LocalFileItem>()
            FaissBizAdapter.searchImages(
                keyword, 500,
                VectorV2SearchCallback(
                    this@CloudRepository, startTime, endTime, type, subType, withAndroidData, results
                )
            )
            // As in searchLocalOCRVector, the list is returned as soon as searchImages returns,
            // holding whatever the callback has added by then.
            results
        }.fold(
            onSuccess = {
                AppLogger.d(logTag + " SEARCH_RESULT", "searchLocalImageVectorV2 size:${it.size} costs:${System.currentTimeMillis() - localStatTime}", true)
                it
            },
            onFailure = {
                AppLogger.d(logTag + " SEARCH_RESULT", "e searchLocalImageVectorV2 size:0 costs:${System.currentTimeMillis() - localStatTime}", true)
                emptyList()
            }
        )
    }
}
