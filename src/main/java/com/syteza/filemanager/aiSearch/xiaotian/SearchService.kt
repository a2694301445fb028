/*
 * Bound service that lets other processes run AI file searches, load remote thumbnails and start
 * downloads through the ISearchService binder. A search request is first checked for network. It
 * is then sent to SearchRepository for semantic parsing, and its device types are turned into
 * device IDs. Files are queried through CloudViewModel, split, sorted and returned as JSON to the
 * caller's ISearchCallback. Download requests arrive as JSON, are decoded and sent down a cloud
 * restore path or a remote-device path. Progress comes back later through onEvent and is passed to
 * every IDownloadCallback in callbackList. onCreate subscribes to progress events and binds
 * AiSearchManager, and onDestroy undoes both, so events only flow while the service exists.
 */
package com.syteza.filemanager.aiSearch.xiaotian

import android.app.Application
import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.os.RemoteCallbackList
import android.os.RemoteException
import com.lenovo.leos.cloud.lcp.common.IProgressEvent
import com.lenovo.leos.cloud.lcp.common.ProgressEvent
import com.lenovo.leos.cloud.lcp.common.ProgressEventHelper
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.lenovo.leos.cloud.lcp.msgcenter.inter.MessageCenter
import com.lenovo.leos.cloud.lcp.task.filetasks.FilesRestorePreTask
import com.lenovo.leos.cloud.lcp.task.filetasks.SyncData
import com.lenovo.leos.cloud.lcp.taskcenter.inter.TaskHolder
import com.lenovo.leos.cloud.lcp.track.vo.TrackEvent
import com.syteza.filemanager.AppGlobals
import com.syteza.filemanager.BaseFileInfo
import com.syteza.filemanager.FileManagerApplication
import com.syteza.filemanager.Resource
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.aiFileService.AiSearchManager
import com.syteza.filemanager.cloud.model.CloudRepository
import com.syteza.filemanager.cloud.model.CloudViewModel
import com.syteza.filemanager.cloud.model.searchBySemanticModel
import com.syteza.filemanager.mirror.model.RemoteModel
import com.syteza.filemanager.mirror.sync.RemoteFileTaskInfo
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil
import com.syteza.filemanager.smartconnect.biz.ScTaskSyncAdapter
import com.syteza.filemanager.sort.Sort
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.utils.DeviceDisplayUtils
import com.syteza.filemanager.utils.FileUtils
import com.syteza.filemanager.utils.getRemoteDeRegId
import com.syteza.filemanager.utils.getDownloadId
import com.syteza.filemanager.utils.getFileInfo
import com.syteza.filemanager.utils.getFilePath
import com.syteza.filemanager.utils.getCloudFile
import com.syteza.filemanager.utils.getThumbnailUrl
import com.syteza.filemanager.utils.isCloud
import com.syteza.filemanager.utils.isRemote
import com.syteza.filemanager.mirror.sync.TaskSyncAdapter
import remotedevice.RemoteShareManager
import progress.ProgressEventHelper2
import aidl.IDownloadCallback
import aidl.ISearchCallback
import medialoader.MediaBitmapLoader
import com.syteza.filemanager.utils.net.Networks
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class SearchService : Service(), IProgressEvent {

    /**
     * Placed in scope so that an uncaught exception in a launched coroutine is printed and logged
     * instead of crashing the process.
     */
    private val exceptionHandler = ErrorHandler(CoroutineExceptionHandler)

    /**
     * Launched work starts on the main thread. The SupervisorJob keeps one failed launch from
     * cancelling the others. Thumbnail loading leaves the main thread explicitly with
     * async(Dispatchers.Default).
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main + exceptionHandler)


    /**
     * Registered under the standard CoroutineExceptionHandler key, which is the key the coroutine
     * machinery uses to find a handler in the context.
     */
    private class ErrorHandler(key: CoroutineExceptionHandler.Key) :
        AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

        override fun handleException(
            context: CoroutineContext, exception: Throwable
        ) {
            exception.printStackTrace()

            LogUtil.e(TAG, "CoroutineExceptionHandler: $exception")
        }
    }


    /**
     * Holds the remote download listeners. Every walk over it must pair beginBroadcast with
     * finishBroadcast, as broadcastDownloadFailed and onEvent do.
     */
    private val callbackList = RemoteCallbackList<IDownloadCallback>()

    /**
     * Binder entry points. The methods that take fileInfo decode it with decodeFileInfo, which
     * throws RemoteException on empty or unparsable JSON.
     */
    private val binder = object : ISearchService.Stub() {

        override fun getRemoteThumbnail(
            fileInfo: String?,
            onResult: IThumbnailCallback?
        ) {
            // The JSON is decoded before the callback is checked, so invalid fileInfo throws even
            // when onResult is null.
            val fileModel = decodeFileInfo(fileInfo)
            if (onResult == null) return

            LogUtil.d(TAG, "getRemoteThumbnail: $fileInfo", isDebug())

            loadRemoteThumbnail(fileModel, onResult)

        }

        override fun isDownloaded(fileInfo: String?): Boolean {
            val model = decodeFileInfo(fileInfo)
            // Returns the flag carried in the decoded JSON itself. No lookup on the device happens
            // here.
            return model.isDownloaded
        }

        override fun isSearchAiEnabled(): Boolean {
            return RemoteModel.isSearchAiEnabled()
        }

        // Nothing is returned. Progress, success and failure are reported only to registered
        // IDownloadCallbacks, so a client must register before starting a download to see the
        // outcome.
        override fun startDownload(fileInfo: String?) {
            val model = decodeFileInfo(fileInfo)

            downloadFile(model)
        }

        override fun searchKey(key: String?, onResult: ISearchCallback?) {
            // An empty key or a missing callback is rejected up front, because search has no other
            // channel to report the problem.
            if (key.isNullOrEmpty() || onResult == null) {
                throw RemoteException("key and callback cannot be null or empty")
            }

            search(key, onResult)
        }

        // A null callback is ignored, as it is in unregisterCallback.
        override fun registerCallback(callback: IDownloadCallback?) {
            if (callback != null) {
                callbackList.register(callback)
            }
        }

        override fun unregisterCallback(callback: IDownloadCallback?) {
            if (callback != null) {
                callbackList.unregister(callback)
            }
        }
    }


    private fun registerEvents() {
        // Subscribes this service to both progress sources, so onEvent receives events from either
        // one.
        ProgressEventHelper.registerProgressEvent(this)
        ProgressEventHelper2.registerProgressEvent(this)
    }

    private fun unregisterEvents() {
        ProgressEventHelper.unRegisterProgressEvent(this)
        ProgressEventHelper2.unregisterProgressEvent(this)
    }


    /**
     * The search runs in scope, and its outcome reaches onResult as JSON. That JSON is either a
     * SearchResponseModel failure with an error code or the success payload built in
     * sendSemanticResult.
     */
    private fun search(key: String, onResult: ISearchCallback) {
        LogUtil.d(TAG, "search: $key", DEBUG)

        scope.launch {
            // The network is checked first, so an offline device gets an immediate no_network
            // reply instead of making a semantic request.
            if (!Networks.isNetworkAvailable(ContextUtil.getContext())) {
                val errorModel = SearchResponseModel.failure(
                    errorCode = "no_network", errorMessage = "非常抱歉，网络异常暂无法查询到相关内容，请检查网络后重试"
                )

                onResult.onSearchResult(errorModel.toJson())

                LogUtil.e(TAG, "failed: no_network")

                return@launch
            }

            // These timestamps are used only for logging. startTime to nowTime measures the
            // semantic parse, and nowTime to the callback measures the file query.
            val startTime = System.currentTimeMillis()

            // 发起语义解析
            val resource = SearchRepository().analyticSemantic(key)

            val nowTime = System.currentTimeMillis()
            LogUtil.d(TAG, "analyticSemantic cost: ${(nowTime - startTime)}", isDebug())

            // 解析失败
            if (resource.isError()) {
                val errorModel = SearchResponseModel.failure(
                    errorCode = "analytic_semantic_server_error",
                    errorMessage = "非常抱歉，查询异常中断，请稍后重试。或与我们联系feedback@service.example"
                )

                onResult.onSearchResult(errorModel.toJson())

                LogUtil.e(
                    TAG, "failed: analytic_semantic_server_error: ${resource.errorMessageOrNull()}"
                )

                return@launch
            }


            val analyticSemanticResult = resource.getDataOrNull() ?: return@launch

            // A new view model and repository are built for every search, both against the
            // application context, rather than kept as fields.
            val cloudViewModel = CloudViewModel(requireApplication(), CloudRepository(requireApplication()))

            // A null keyword is replaced with an empty string before the model is used for the
            // query and serialised back to the client.
            if (analyticSemanticResult.keyword == null) {
                analyticSemanticResult.keyword = ""
            }

            // 转换为设备ID列表
            analyticSemanticResult.deviceType?.let {
                // deviceType holds category codes from the semantic parse. resolveDeviceIds turns
                // them into concrete device IDs for the query. When deviceType is null, deviceIds
                // is left as the parse produced it.
                analyticSemanticResult.deviceIds = resolveDeviceIds(it)
            }

            LogUtil.d(TAG, "analyticSemanticResult: $analyticSemanticResult", isDebug())


            // 按语义解析结果查询文件
            cloudViewModel.searchBySemanticModel(
                analyticSemanticResult
            ) { semanticResult ->
                LogUtil.d(TAG, "search cost: ${System.currentTimeMillis() - nowTime}", isDebug())

                // The same parse result is passed along, so the response can echo it and set
                // defaultDeregId on it.
                sendSemanticResult(semanticResult, analyticSemanticResult, onResult)
            }

        }
    }


    /**
     * Starts the real restore for a file list that has already been prepared. The track event
     * names this service as both source and form.
     */
    private fun startRestoreTask(cloudFiles: Collection<SyncData<LcgFile, String>>) {
        val context = requireApplication()

        val event = TrackEvent()

        event.setParamSourcePN("xiaotianService")
        event.setParamForm("xiaotianService")

        FilesRestorePreTask.startSync(
            context,
            cloudFiles,
            0,
            event,
            false
        )
    }

    private fun downloadCloudFile(fileInfo: SearchResponseFileModel) {
        // Cloud downloads run in two stages. First startRestorePreTaskAndWait prepares the file
        // for the repository's cloud download directory. Then handleDownloadResult either starts
        // the restore or broadcasts a failure.
        val file = fileInfo.convertToCloudModel()

        scope.launch {
            val viewModel = CloudViewModel(requireApplication(), CloudRepository(requireApplication()))

            // 2：文件类型
            val resource = viewModel.startRestorePreTaskAndWait(2,
                listOf(file),
                viewModel.repository.getCloudDownloadDir(), true, 0)

            handleDownloadResult(resource.result, fileInfo)
        }
    }

    /**
     * Sends a failed onDownloadFinished, carrying the model's downloadId, to every registered
     * callback so each client can match the failure to its request. A RemoteException from one
     * client is logged and the loop moves on to the next.
     */
    private fun broadcastDownloadFailed(model: SearchResponseFileModel, errorCode: String?) {
        // 通知所有下载回调
        val count = callbackList.beginBroadcast()
        for (i in 0 until count) {
            try {
                callbackList.getBroadcastItem(i).onDownloadFinished(model.downloadId, false, errorCode)
            } catch (e: RemoteException) {
                LogUtil.e(TAG, "downloadFailed notify failed: $e")
            }

            LogUtil.e(TAG, "downloadFailed downloadId: ${model.downloadId}, errorCode: $errorCode")
        }
        callbackList.finishBroadcast()
    }

    /**
     * Chooses a path by the file type of the decoded model. Types other than CLOUD and REMOTE
     * start nothing, and no callback fires for them.
     */
    private fun downloadFile(model: SearchResponseFileModel) {
        LogUtil.d(TAG, "downloadFile: $model", DEBUG)

        when (model.getFileType()) {
            FileType.CLOUD -> {
                // 云空间文件
                downloadCloudFile(model)
            }

            FileType.REMOTE -> {
                // 多端文件
                downloadRemoteFile(model)
            }


            else -> {
                // 其他文件 do nothing
            }
        }
    }


    private fun downloadRemoteFile(model: SearchResponseFileModel) {
        // Builds a download task whose local file ID and path are both the model's filePath,
        // indexed by fileId. A missing deviceId becomes an empty did.
        val info = RemoteFileTaskInfo(
            remoteTaskId = null,
            remoteLocalFileId = model.filePath,
            fileName = model.fileName,
            fileSize = model.fileSize,
            filePath = model.filePath,
            thumbnail = null,
            type = RemoteTaskUtil.TaskType.DOWNLOAD,
            did = model.deviceId ?: "",
            modifiedTime = model.modifiedTimeMillis,
            fileIndexId = model.fileId,
        )

        // AppGlobals.initialFlag chooses which adapter starts the task. Both adapters return a
        // TaskSyncAdapter.Result, and both results are checked by the same handler. The call runs
        // on the calling binder thread.
        if (AppGlobals.initialFlag) {
            val result = ScTaskSyncAdapter.manualInitDownloadTask(
                mutableListOf(info), false
            )

            handleRemoteDownloadResult(result, model)

        } else {
            val result = TaskSyncAdapter.manualInitDownloadTask(
                mutableListOf(info), false
            )

            handleRemoteDownloadResult(result, model)
        }
    }


    /***
     * 获取应用上下文
     */
    private fun requireApplication(): Application {
        // Casts the global app context to Application, which the view models and repositories
        // need.
        return FileManagerApplication.getAppContext() as Application
    }


    /***
     * 根据标签类型与首个文件推断默认设备ID。
     */
    private fun defaultDeviceId(tabType: SearchState, fileInfo: BaseFileInfo?): String {
        // With no first file there is nothing to infer a device from, so the whole scope ALL is
        // used.
        if (fileInfo == null) return "ALL"

        // Example: in a Searching or Cancelled state, a cloud first file gives CLOUD_DISK, a
        // remote one gives its registration ID (empty if it has none), and any other file gives
        // LOCAL. Idle always gives ALL, and DeviceSelected ignores the file and returns its own
        // deviceId.
        val deviceID = when (tabType) {
            is SearchState.Idle -> "ALL"

            is SearchState.Searching, is SearchState.Cancelled -> {
                when {
                    // 云空间文件
                    fileInfo.isCloud() -> "CLOUD_DISK"

                    // 候选多端文件或本地的设备ID
                    fileInfo.isRemote() -> fileInfo.getRemoteDeRegId().orEmpty()

                    // 本地文件
                    else -> "LOCAL"
                }
            }

            is SearchState.DeviceSelected -> tabType.deviceId
        }

        LogUtil.d(TAG, "defaultDeviceId: $deviceID")

        return deviceID
    }

    /**
     * Turns semantic device-type codes into the IDs the query expects: deRegIds of online SC
     * devices, plus the pseudo IDs CLOUD_DISK and LOCAL. Codes that are not recognised add
     * nothing, and a code that appears twice adds its IDs twice.
     */
    private fun resolveDeviceIds(deviceType: List<String>): List<String> {
        val deviceIds = mutableListOf<String>()

        // The device list is queried once and reused for every code.
        val allDevices = RemoteShareManager.getInstance(ContextUtil.getContext()).queryDeviceList()

        // 本机设备
        val localDevice = RemoteShareManager.getInstance(ContextUtil.getContext()).getLocalDeviceInfo()
        val deRegId = localDevice?.deRegId ?: ""

        allDevices.forEach {
            // Every known device is logged with its online status, whether or not it is later
            // selected.
            LogUtil.d(TAG, "device: ${it.deRegId} status: ${it.onlineStatus}")
        }

        deviceType.forEach { sourceType ->
            when (sourceType) {
                "ALL" -> {
                    // ALL returns at once with every online SC device plus CLOUD_DISK and LOCAL.
                    // IDs gathered for earlier codes are discarded and later codes are ignored, so
                    // ["1","ALL"] gives the same result as ["ALL"].
                    val deviceIdList =
                        allDevices.filter {
                            it.isScDevice && it.onlineStatus
                        }.map { it.deRegId }.toMutableList()

                    deviceIdList.add("CLOUD_DISK")
                    deviceIdList.add("LOCAL")

                    return deviceIdList.toList()
                }

                // PC
                "1" -> {
                    // The PC list neither excludes the local device nor adds LOCAL.
                    val deviceIds1 = allDevices.filter {
                        it.isScDevice && it.isPc() && it.onlineStatus
                    }.map { it.deRegId }

                    deviceIds.addAll(deviceIds1)
                }

                // 手机
                "11" -> {
                    val deviceIds11 = allDevices.filter {
                        // The local device is removed from the phone list and stands in as LOCAL
                        // below instead.
                        it.isScDevice && it.isPhone() && it.onlineStatus && it.deRegId != deRegId
                    }.map { it.deRegId }

                    deviceIds.addAll(deviceIds11)

                    // On a phone, the local device is counted under code 11. On a pad it is
                    // counted under 31 instead, so LOCAL is added only for the type that matches
                    // this device.
                    if (!DeviceDisplayUtils.isPadDevice(requireApplication())) {
                        deviceIds.add("LOCAL")
                    }
                }

                // 平板
                "31" -> {
                    val deviceIds31 = allDevices.filter {
                        it.isScDevice && it.isPad() && it.onlineStatus && it.deRegId != deRegId
                    }.map { it.deRegId }

                    deviceIds.addAll(deviceIds31)

                    if (DeviceDisplayUtils.isPadDevice(requireApplication())) {
                        deviceIds.add("LOCAL")
                    }
                }

                "CLOUD_DISK" -> {
                    // CLOUD_DISK passes through unchanged as its own pseudo ID.
                    deviceIds.add("CLOUD_DISK")
                }
            }
        }
        return deviceIds.toList()
    }


    /**
     * Builds a SearchState only to pick the defaultDeviceId rule. A single ALL gives Idle, a
     * single CLOUD_DISK gives DeviceSelected(CLOUD_DISK), and any other single code gives
     * Cancelled. Two or more codes, or an empty list, give Searching.
     */
    private fun tabTypeOf(deviceType: List<String>): SearchState {
        if (deviceType.size == 1) {
            return when (deviceType.first()) {
                "ALL" -> SearchState.Idle()

                "CLOUD_DISK" -> SearchState.DeviceSelected("CLOUD_DISK")

                else -> {
                    SearchState.Cancelled()
                }
            }
        } else {
            // 多个设备类型
            return SearchState.Searching()
        }
    }


    /**
     * Each check that fails replies to onThumbnailResult with an empty path and false, so a
     * rejected request still gets exactly one answer, tagged with the model's downloadId.
     */
    private fun loadRemoteThumbnail(
        fileModel: SearchResponseFileModel, onResult: IThumbnailCallback
    ) {
        // 仅处理远程文件
        if (fileModel.getFileType() != FileType.REMOTE) {
            LogUtil.e(TAG, "getRemoteThumbnail failed: not remote file")

            onResult.onThumbnailResult(fileModel.downloadId, "", false)
            return
        }

        // 仅图片/视频支持加载缩略图
        if (!fileModel.isImage() && !fileModel.isVideo()) {
            LogUtil.e(TAG, "getRemoteThumbnail failed: not image or video")

            onResult.onThumbnailResult(fileModel.downloadId, "", false)
            return
        }


        // The device is looked up only in the cached device list. A device missing from the cache
        // is treated as unsupported.
        val deviceInfo =
            RemoteShareManager.getInstance(requireApplication()).getCachedDevice(fileModel.deviceId)

        if (deviceInfo == null) {
            onResult.onThumbnailResult(fileModel.downloadId, "", false)

            LogUtil.e(TAG, "getRemoteThumbnail failed: not find device info")
            return
        }


        // 仅PC、手机、PAD支持加载缩略图
        if (!deviceInfo.isPc() && !deviceInfo.isPhoneOrPad()) {
            onResult.onThumbnailResult(fileModel.downloadId, "", false)
            LogUtil.e(TAG, "getRemoteThumbnail failed: not pc phone pad")
            return
        }

        // The thumbnail type depends on both the device class (PC or mobile) and the media class
        // (image or video), following the note below.
        scope.launch {
            // 缩略图加载类型：PC 图片 2 / 视频 4，移动端 图片 6 / 视频 7
            val thumbType = if (deviceInfo.isPc()) {
                if (fileModel.isImage()) 2
                else 4
            } else {
                if (fileModel.isImage()) 6
                else 7
            }


            // Loading runs on the Default dispatcher so the main-thread scope is not blocked. A
            // null result counts as a failure and is reported as an empty path and false.
            val thumbnailPath = async(Dispatchers.Default) {
                MediaBitmapLoader.loadThumbnail(
                    fileModel.deviceId,
                    fileModel.thumbnailUrl,
                    fileModel.filePath,
                    thumbType
                )
            }.await()

            LogUtil.d(
                TAG,
                "getRemoteThumbnail result: isSuccess: ${thumbnailPath != null}, downloadId: ${fileModel.downloadId}, thumbnailPath: ${thumbnailPath?.absolutePath}",
                isDebug()
            )

            onResult.onThumbnailResult(fileModel.downloadId, thumbnailPath?.absolutePath ?: "", thumbnailPath != null)
        }
    }

    private fun handleDownloadResult(
        resource: Resource<Collection<SyncData<LcgFile, String>>>, model: SearchResponseFileModel
    ) {
        // A Success with null data does nothing more. States other than Success and Failure are
        // ignored.
        when (resource) {
            is Resource.Success -> {
                LogUtil.d(TAG, "download cloud really start", DEBUG)
                resource.data?.let {
                    startRestoreTask(it)
                }
            }

            is Resource.Failure -> {
                // The failure code 12019 maps to space_not_enough, as its note says. Every other
                // failure code maps to get_download_url_failed.
                when (resource.code) {
                    // 空间不足
                    12019 -> {
                        broadcastDownloadFailed(model, "space_not_enough")
                    }

                    else -> {
                        broadcastDownloadFailed(model, "get_download_url_failed")
                    }
                }
            }

            else -> {
            }
        }
    }


    private fun handleRemoteDownloadResult(
        result: TaskSyncAdapter.Result, model: SearchResponseFileModel
    ) {
        // Only 10002 and 10003 cause a failure broadcast. Any other result code broadcasts nothing
        // here, and later reporting comes from onEvent progress events.
        when (result.resultCode) {
            // 空间不足
            10002 -> {
                broadcastDownloadFailed(model, "space_not_enough")
            }

            // 设备离线
            10003 -> {
                broadcastDownloadFailed(model, "device_offline")
            }
        }
    }

    private fun sendSemanticResult(
        resource: Resource<CloudViewModel.SearchResult>,
        analyticSemanticResult: AnalyticSemanticResultModel,
        onResult: ISearchCallback
    ) {
        // A resource that is not a Success, or a Success with null data, becomes a search_error
        // reply.
        val response = (resource as? Resource.Success)?.data
        if (response == null) {
            val errorModel = SearchResponseModel.failure(
                errorCode = "search_error", errorMessage = "非常抱歉，查询异常中断，请稍后重试。或与我们联系feedback@service.example"
            )

            LogUtil.e(TAG, "search_error")

            onResult.onSearchResult(errorModel.toJson())
        } else {
            // partitionFiles returns the photo-like list, the document and similar list, and the
            // first file. The first two become fileList and similarList, and the third decides
            // defaultDeregId.
            val fileList = partitionFiles(response.files.orEmpty())

            val fileModels = toSearchResponseModels(fileList.first)

            val similarModels = toSearchResponseModels(fileList.second)

            val fileModel = fileList.third

            analyticSemanticResult.deviceType?.let {
                // Sets defaultDeregId on the parse result before it is serialised into the
                // response.
                analyticSemanticResult.defaultDeregId = defaultDeviceId(tabTypeOf(it), fileModel)
            }

            // totalCount counts every match before the lists are cut, while each list is capped at
            // MAX_RESULT_COUNT. For example, 35 files and 8 similar items give totalCount 43, a
            // fileList of 20 and a similarList of 8.
            val responseData = SearchResponseData(
                analyticSemanticResult = analyticSemanticResult.toJson(),
                totalCount = fileModels.size + similarModels.size,
                fileList = fileModels.take(MAX_RESULT_COUNT),
                similarList = similarModels.take(MAX_RESULT_COUNT),
            )

            val responseModel = SearchResponseModel(true, responseData, null, null)

            LogUtil.d(TAG, "search Result: ${responseModel.toJson()}", DEBUG)

            onResult.onSearchResult(responseModel.toJson())

        }
    }

    /**
     * Empty input and a JSON parse failure both surface as RemoteException. A null from fromJson
     * is treated the same way as an exception.
     */
    private fun decodeFileInfo(
        fileInfo: String?
    ): SearchResponseFileModel {
        if (fileInfo.isNullOrEmpty()) {
            throw RemoteException("fileInfo cannot be null or empty")
        }

        val model = try {
            SearchResponseFileModel.fromJson(fileInfo)
        } catch (e: Exception) {
            LogUtil.e(TAG, "decodeForJson failed: $e")
            null
        }

        if (model == null) {
            throw RemoteException("fileInfo format is invalid")
        }
        return model
    }

    private fun toSearchResponseModels(list: List<BaseFileInfo>): List<SearchResponseFileModel> {
        // contentType is IMAGE only when the file name passes the image check, and empty
        // otherwise. fileType is 0 for remote files and null for all others.
        val viewModels = list.map {
            val contentType = if (FileUtils.isImageFile(it.name)) "IMAGE"
            else ""

            val fileType =
                if (it.isRemote()) 0
                else null

            SearchResponseFileModel(
                it.sourceType(),
                it.baseId,
                it.name,
                it.getFilePath(),
                it.modifiedTime,
                it.size,
                null,
                null,
                it.searchSource.toString(),
                it.similarity.toString(),
                it.getRemoteDeRegId(),
                it.getThumbnailUrl(),
                it.getDownloadId().orEmpty(),
                it.getCloudFile()?.previewType,
                contentType,
                fileType,
                null
            )
        }

        for (model in viewModels) {
            LogUtil.d(TAG, "dealSearchResult: ${model.fileType}  $model", DEBUG)
        }

        return viewModels
    }


    /**
     * Removes directories, then places each file in one bucket by the first IStorage check that
     * matches. Files matching the non-image filter go to normalFile. Doc or file-name vector
     * sources go to docFile. The rest are split by whether their similarity is zero.
     */
    private fun partitionFiles(list: List<BaseFileInfo>): Triple<List<BaseFileInfo>, List<BaseFileInfo>, BaseFileInfo?> {
        val normalFile = arrayListOf<BaseFileInfo>()
        val docFile = arrayListOf<BaseFileInfo>()
        val sameFilterFile = arrayListOf<BaseFileInfo>()
        val sameFile = mutableListOf<BaseFileInfo>()

        val tempList = mutableListOf<BaseFileInfo>()

        // 过滤目录
        list.forEach {
            // Items with no file info are kept too, because only an explicit isDir of true
            // excludes an item.
            if (it.getFileInfo()?.isDir != true) {
                tempList.add(it)
            }
        }

        tempList.forEach {
            if (IStorage.matchesNonImageFilter(it)) {
                normalFile.add(it)
            } else if (IStorage.isDocOrFileNameVectorSource(it)) {
                docFile.add(it)
            } else {
                if (IStorage.hasZeroSimilarity(it)) {
                    sameFilterFile.add(it)
                } else {
                    sameFile.add(it)
                }
            }


            // 1：云空间来源
            if (it.sourceType() == 1) {
                // Source type 1 is the cloud source, per the note above. Its thumbnail URL is only
                // logged here.
                LogUtil.d(TAG, "cloud thumbnail: ${it.getCloudFile()?.thumbUrl}")

            }
        }


        // 照片排序
        val sortedNormalFile = Sort.sortList(
            normalFile, ArrayList(), Sort.SortType.DEFAULT, Sort.OrderType.DESCEND, true
        )

        // 对排序后的 sortedNormalFile 进行去重（移除重复的文件）
        val finalNormalFile = if (sortedNormalFile.isNotEmpty() && sortedNormalFile.size > 1) {
            // distinctBy keeps the first item for each baseId, so after the descending sort the
            // earlier-ordered duplicate survives. A list of one item is simply copied.
            sortedNormalFile.distinctBy { it.baseId }
        } else {
            ArrayList(sortedNormalFile)
        }


        // 文档
        val model = CloudViewModel.SortModel(Sort.SortType.DEFAULT, Sort.OrderType.DESCEND)

        // sameFilterFile and docFile are both passed to Sort.sortList with the default descending
        // order. The result becomes the similar list.
        val sortedDocList = Sort.sortList(
            sameFilterFile, docFile, model.sortType, model.orderType
        )


        // The first photo-like file is used if there is one. Only when that list is empty does the
        // first sorted document decide the default device.
        val firstFileInfo = finalNormalFile.firstOrNull() ?: sortedDocList.firstOrNull()

        return Triple(finalNormalFile.toList(), sortedDocList, firstFileInfo)
    }


    // 下载进度事件回调
    override fun onEvent(event: ProgressEvent) {
        // Only restore (download) events are handled. Other task types return before a broadcast
        // is opened, so no begin and finish pair is left unbalanced.
        if (event.taskType != TaskHolder.TaskType.RESTORE) return

        // 通知所有下载回调
        val count = callbackList.beginBroadcast()
        for (i in 0 until count) {
            try {
                // REMOTE and FILE events are handled the same way apart from the log text.
                // Negative progress is clamped to 0 (for example, -1 becomes 0), and an event with
                // a blank task key sends no progress. The task key is what clients receive as the
                // downloadId.
                if (event.holderType == MessageCenter.HolderType.REMOTE || event.holderType == MessageCenter.HolderType.FILE) {
                    val downloadCallback = callbackList.getBroadcastItem(i)

                    if (event.holderType == MessageCenter.HolderType.REMOTE) {
                        if (!event.taskKey().isBlank()) {
                            val progress = if (event.progress < 0) 0 else event.progress

                            downloadCallback.onDownloadProgress(event.taskKey(), progress)

                            LogUtil.d(TAG, "remote progress downloadId: ${event.taskKey()},  $progress", DEBUG)
                        }
                    } else if (event.holderType == MessageCenter.HolderType.FILE) {
                        if (!event.taskKey().isBlank()) {
                            val progress = if (event.progress < 0) 0 else event.progress

                            downloadCallback.onDownloadProgress(event.taskKey(), progress)

                            LogUtil.d(TAG, "cloud progress downloadId: ${event.taskKey()},  $progress", DEBUG)
                        }
                    }

                    // Finish and failure are checked separately from the blank-key check, so they
                    // are sent even when the key is blank.
                    if (event.isFinish()) {
                        LogUtil.d(TAG, "download success: ${event.taskKey()}", DEBUG)

                        downloadCallback.onDownloadFinished(event.taskKey(), true, null)
                    }

                    if (event.isRemoteTaskFailed()) {
                        LogUtil.d(TAG, "download failed: ${event.taskKey()}, errorCode: download_interrupted", DEBUG)

                        downloadCallback.onDownloadFinished(
                            event.taskKey(), false, "download_interrupted"
                        )
                    }
                }
            } catch (e: Throwable) {
                // Any Throwable is caught for each item, so the remaining clients still get the
                // event and finishBroadcast is still reached.
                LogUtil.e(TAG, "on event failed: $e")
                e.printStackTrace()
            }
        }

        callbackList.finishBroadcast()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        // Work is driven by binding. START_NOT_STICKY tells the system not to recreate the service
        // after it is killed following a start command.
        return START_NOT_STICKY
    }


    override fun onBind(intent: Intent): IBinder {
        // Every client gets the same binder instance.
        return binder
    }

    override fun onCreate() {
        super.onCreate()

        // Subscribed before any client can bind, so progress for downloads started through the
        // binder is not missed.
        registerEvents()
        AiSearchManager.ensureBound()
    }

    override fun onDestroy() {
        super.onDestroy()

        unregisterEvents()
        AiSearchManager.unbindService()
    }

    companion object {
        private const val TAG = "SearchForTianService"

        /**
         * Limits each result list in a search response, but not totalCount.
         */
        private const val MAX_RESULT_COUNT = 20

        /**
         * Fixed switch for the verbose log calls. isDebug exposes the same value to the binder
         * methods.
         */
        private const val DEBUG = false

        public fun isDebug(): Boolean {
            return DEBUG
        }
    }
}
