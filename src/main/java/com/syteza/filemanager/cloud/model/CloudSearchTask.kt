/*
 * Runs one file search over local, cloud and remote sources at once and publishes the combined
 * list to the view model. run first works out from login state and deRegIdList which sources
 * apply, and whether smart search is allowed for the keyword. When only local search applies, it
 * may match a face-cluster alias, strip it from the keyword and write the remainder into
 * filteredImgKeyword. It then starts each applicable search as an async child of the given scope,
 * awaits them all, merges them in a fixed order, limits image hits to the matched person's photos
 * and highlights keyword matches in each file name. The results replace viewModel.searchResults
 * and go to searchResultLiveData and completionHandler, with searchState set to 1 on entry and 2
 * on exit.
 */
package com.syteza.filemanager.cloud.model

import android.app.Application
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import com.lenovo.aifileservice.externalInterface.search.IAiFileSearchServiceInterface
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.syteza.filemanager.BaseFileInfo
import com.syteza.filemanager.R
import com.syteza.filemanager.Resource
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.absstorage.LocalFileItem
import com.syteza.filemanager.faceCluster.FaceClusterInteractionManager
import com.syteza.filemanager.faceCluster.PersonImageDetail
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.mirror.utils.FileUtils
import com.syteza.filemanager.remoteDevice.request.RemoteDeviceFileItem
import com.syteza.filemanager.search.parser.command.SmartSearchExcludeWildcardSymbol
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.FileInfoUtils
import search.parser.SearchKeywords
import com.syteza.filemanager.search.parser.parse.SearchDateCommandParser
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import cloud.CloudFileItem

private const val TAG: String = "search"

/**
 * filteredImgKeyword is shared with the caller by reference: run overwrites its element when a
 * face alias matches, otherwise it reads whatever the caller stored, and the image searches use
 * that value instead of keyword.
 */
internal class CloudSearchTask(
    private val keyword: String,
    private val viewModel: CloudViewModel,
    private val deRegIdList: ArrayList<String>,
    private val smartSearch: Boolean,
    private val filteredImgKeyword: Ref.ObjectRef<String>,
    private val completionHandler: ((Resource<CloudViewModel.SearchResult>) -> Unit)?,
    private val iAiFileSearchServiceInterface: IAiFileSearchServiceInterface?
) {
    /**
     * If any awaited search throws, the exception leaves run at that await, before searchResults
     * is replaced and before searchState becomes 2.
     */
    suspend fun run(scope: CoroutineScope) {
        val startTime: Long = System.currentTimeMillis()
        val keyword = keyword
        AppLogger.debugFlagged(TAG, "search keyword:$keyword", true)
        viewModel.searchState = 1
        val isLoginUser = LsfWrapper.isOnline(
            viewModel.getApplication()
        )
        // Three source decisions come from deRegIdList: isLocalOnly turns on every local search,
        // isCloudDiskEnabled turns on the cloud search, and a non-empty removeCloudAndLocalIds,
        // together with a logged-in user, turns on the remote search.
        val isLocalOnly: Boolean = CloudViewModel.isLocalOnlyOf(viewModel, this.deRegIdList)
        val isCloudDiskEnabled: Boolean = CloudViewModel.isCloudDiskEnabledFor(
            viewModel,
            isLoginUser,
            this.deRegIdList
        )
        val removeCloudAndLocalIds: List<String>? = CloudViewModel.removeCloudAndLocalIdsOf(
            viewModel, this.deRegIdList
        )
        AppLogger.debug(TAG, "isUserLogin:$isLoginUser")
        //判断当前搜索词是否为智能搜索
        val finalSmartSearch =
            smartSearch && (!SmartSearchExcludeWildcardSymbol.haveWildcard(keyword) && !SearchDateCommandParser.isDateFormatMatched(
                keyword
            ) && (if (keyword.split(" ").toTypedArray().size > 1) keyword.split(" ")
                .toTypedArray().none { SearchDateCommandParser.isDateFormatMatched(it) } else smartSearch))

        // finalSmartSearch is true only if smartSearch is set, the keyword has no wildcard and the
        // whole keyword is not a date. For a keyword with spaces, no single space-separated word
        // may be a date either; for a one-word keyword that last test falls back to smartSearch,
        // which is already true there.
        AppLogger.debugFlagged(TAG,"smartSearch:$smartSearch canSmartSearch:$finalSmartSearch deRegIdList:$deRegIdList",true)
        val context = ContextUtil.getContext()
        var faceDetail: PersonImageDetail? = null
        // Face matching runs only for local-only smart searches, so cloud and remote results never
        // get a faceAlias here.
        if (isLocalOnly && finalSmartSearch) {
            //查询人脸匹配的别名 filteredImgKeyword只包含去除人脸后的剩余的搜索关键字
            val aliasList: List<String> = FaceClusterInteractionManager.getAliasList(
                context
            )
            AppLogger.debug(TAG, "search getFaceCluster aliasList:" + aliasList)
            //查找有无别名包含在搜索关键词中
            val matchedAlias = aliasList.firstOrNull {
                // The first alias in aliasList found anywhere in the keyword wins, ignoring case;
                // with aliases "dad" and "daddy" and the keyword "daddy beach", both match, so
                // list order decides.
                keyword.contains(it, ignoreCase = true)
            }
            if (matchedAlias != null) {
                AppLogger.debug(TAG, "search getFaceCluster matchedAlias:" + matchedAlias)
                faceDetail = FaceClusterInteractionManager.getPersonDetail(
                    context, matchedAlias
                )
            }
            if (faceDetail != null) {
                // The person's alias is cut out ignoring case and the rest trimmed: alias "dad"
                // and keyword "Dad at beach" give "at beach". A keyword equal to the alias gives
                // an empty string, which turns off the image searches below.
                filteredImgKeyword.element =
                    keyword.replace(faceDetail.alias!!, " ", true).trim()
                AppLogger.debugFlagged(TAG, "search keyword:${filteredImgKeyword.element} after facecluster", true)
            }
        }

        // Lists are appended here in this order: local name, local text vector, local document
        // text, face-filtered image results, cloud, then remote, and searchResults keeps that
        // order.
        val allSearchResults = ArrayList<BaseFileInfo>()
        //启动异步协程任务
        //用于仅本地搜索的关键词智能搜索
        val deferredLocalDocTextResult =
            if (isLocalOnly && finalSmartSearch) {
                // Every async is started before any await, so all enabled searches run at the same
                // time and the total wait is set by the slowest one.
                scope.async { viewModel.searchLocalDocTextVector(keyword, iAiFileSearchServiceInterface) }
            } else {
                null
            }

        var deferredLocalResult = if (isLocalOnly) {
            // The name, cloud and remote searches get the caller's smartSearch flag, not
            // finalSmartSearch.
            scope.async { viewModel.searchLocalResult(keyword, smartSearch) }
        } else {
            null
        }
        //用于仅本地搜索的关键词智能搜索
        var deferredLocalTextResult =
            if (isLocalOnly && finalSmartSearch) {
                scope.async { viewModel.searchLocalTextVector(keyword) }
            } else {
                null
            }

        // The four image searches (geo, OCR vector, image vector, OCR) need a non-empty
        // filteredImgKeyword, and they search with the keyword minus any face alias rather than
        // the full keyword.
        val localImageSmartSearch =
            isLocalOnly && finalSmartSearch && !filteredImgKeyword.element.isEmpty()
        //用于仅本地搜索的人物图搜，需排除人脸识别结果
        val deferredLocalGeoResult =
            if (localImageSmartSearch) {
                scope.async { viewModel.searchLocalGeo(filteredImgKeyword.element) }
            } else {
                null
            }

        //用于仅本地搜索的人物图搜，需排除人脸识别结果
        val deferredLocalOCRVectorResult =
            if (localImageSmartSearch) {
                scope.async {
                    viewModel.searchLocalOcrVector(
                        filteredImgKeyword.element
                    )
                }
            } else {
                null
            }

        //用于仅本地搜索的人物图搜，需排除人脸识别结果
        val deferredLocalImageVectorResult =
            if (localImageSmartSearch) {
                scope.async {
                    viewModel.searchLocalImageVector(
                        filteredImgKeyword.element
                    )
                }
            } else {
                null
            }

        //用于仅本地搜索的人物图搜，需排除人脸识别结果
        val deferredLocalOCRResult =
            if (localImageSmartSearch) {
                scope.async { viewModel.searchLocalOcr(filteredImgKeyword.element) }
            } else {
                null
            }

        var deferredCloudResult = if (isCloudDiskEnabled) {
            scope.async { viewModel.searchCloudResult(keyword, smartSearch) }
        } else {
            null
        }

        // Remote search needs a logged-in user and at least one ID in removeCloudAndLocalIds; the
        // list is copied into a new ArrayList before it is passed on.
        val deferredRemoteSearchResult =
            if ((removeCloudAndLocalIds != null && removeCloudAndLocalIds.size > 0) && isLoginUser) {
                scope.async {
                    viewModel.searchRemoteResult(
                        keyword,
                        smartSearch,
                        ArrayList(removeCloudAndLocalIds)
                    )
                }
            } else {
                null
            }

        //开始等待
        AppLogger.debug(TAG,"await start")
        // Awaiting one after another does not make the work sequential, since each task was
        // already started; a null Deferred just yields a null result.
        val localDocTextResult = deferredLocalDocTextResult?.await()
        val localResult = deferredLocalResult?.await()
        val localTextVectorResult = deferredLocalTextResult?.await()
        val localGeoResult = deferredLocalGeoResult?.await()
        val localImageVectorResult = deferredLocalImageVectorResult?.await()
        val localOCRVectorResult = deferredLocalOCRVectorResult?.await()
        val localOCRResult = deferredLocalOCRResult?.await()
        val remoteSearchResult = deferredRemoteSearchResult?.await()
        val cloudResult = deferredCloudResult?.await()

        var localMergedResult = ArrayList<BaseFileInfo>()
        localResult?.let { allSearchResults.addAll(it) }
        localTextVectorResult?.let { allSearchResults.addAll(it) }
        localDocTextResult?.let { allSearchResults.addAll(it) }
        // Image hits are gathered apart from the name and text results so the face filter below
        // acts only on them.
        localOCRResult?.let { localMergedResult.addAll(it) }
        localGeoResult?.let { localMergedResult.addAll(it) }
        localImageVectorResult?.let { localMergedResult.addAll(it) }
        localOCRVectorResult?.let { localMergedResult.addAll(it) }
        // This is the same list object as localMergedResult, not a copy, so additions and removals
        // through either name change both.
        var mergedFaceSmartSearchResultList: MutableList<BaseFileInfo> =
            localMergedResult
        if (faceDetail != null) {
            // When no keyword is left after removing the alias, no image search ran, so the
            // person's photos themselves become the image results, each wrapped as a flagged,
            // non-directory LocalFileItem with the cluster's path, size and time.
            if (localMergedResult.isEmpty() && filteredImgKeyword.element.isEmpty()) {
                // place faceDetail result to localMergedResult
                for (imageItem in faceDetail.imageItems) {
                    val fileInfo = FileInfo()
                    fileInfo.filePath = imageItem.path
                    fileInfo.isDir = false
                    fileInfo.searchSource = IStorage.SearchSource.DEFAULT.ordinal
                    fileInfo.flagged = true
                    fileInfo.fileSize = imageItem.fileSize
                    fileInfo.modifiedTimeMillis = imageItem.modifyTime
                    fileInfo.fileName = FileUtils.getFileNameFromPath(
                        imageItem.path
                    )
                    val localFileItem = LocalFileItem(fileInfo)
                    localFileItem.faceAlias = faceDetail.alias
                    mergedFaceSmartSearchResultList.add(localFileItem)
                }
                AppLogger.debug("search SEARCH_RESULT", "no left keyword for smart image search. just face cluster result size:${allSearchResults.size} items:\n" + allSearchResults)

            } else {
                AppLogger.debug("search SEARCH_RESULT", "all local result before merge size:${allSearchResults.size} items:\n" + allSearchResults)
                // 将localMergedResult 中位于 faceDetail.imageItems Path字段中，保留下来，然后把FaceAlias字段设置成faceDetail.alias， 不位于Path字段中的则删除
                val faceDetailImageItemPaths: List<String> =
                    faceDetail.imageItems.map { it.path }
                // Keeps only the image hits whose path, as read by FileInfoUtils.getFilePath, is
                // one of the person's photos, then tags each remaining hit with the alias; hits a,
                // b, c against photos b, d leave only b.
                mergedFaceSmartSearchResultList.removeIf { isNotInList(faceDetailImageItemPaths, it) }
                mergedFaceSmartSearchResultList.forEach { it.faceAlias = faceDetail.alias }
                AppLogger.debug("search SEARCH_RESULT", "all local result after merge size:${allSearchResults.size} items:\n" + allSearchResults)
            }
        }
        mergedFaceSmartSearchResultList.let {
            allSearchResults.addAll(
                it
            )
        }
        // Each cloud entry is rebuilt as a CloudFileItem: a null searchSource becomes -1 and a
        // null score becomes 0.0, while type is asserted non-null and a null there throws.
        cloudResult?.let { it ->
            val list = mutableListOf<CloudFileItem>()
            it.forEach {
                list.add(
                    CloudFileItem(it.id, it.name, it.size, it.modifyTime, it.thumbnail, it.largeUrl, it.path, it.type!!, it.status, it.deRegId, it.searchSource ?: -1, it.score?:0.0, it.previewType)
                )
            }
            AppLogger.debug("search SEARCH_RESULT","searchCloud CLOUD size:${list.size} items:\n" + list)

            allSearchResults.addAll(
                list
            )
        }
        remoteSearchResult?.let { it ->
            val list = mutableListOf<RemoteDeviceFileItem>()
            // Remote entries without a deRegId are dropped before being wrapped in
            // RemoteDeviceFileItem.
            it.filter { fileListModel -> fileListModel.deRegId != null }
                .mapTo(list) { fileListModel ->
                    RemoteDeviceFileItem(fileListModel)
                }
            AppLogger.debug("search SEARCH_RESULT","searchCloud REMOTE size:${list.size} items:\n" + list)

            allSearchResults.addAll(
                list
            )

        }
        // 检查关键字是否为非 ?|*
        if (!java.util.regex.Pattern.matches("[*?|]+", keyword)) {
            //update file name span string
            val keywordSet = SearchKeywords.extractKeywords(keyword)
            // Highlighting is skipped when the keyword is made only of *, ? and | characters;
            // otherwise each extracted keyword is searched through every file name, ignoring case,
            // and each hit gets a foreground color span.
            allSearchResults.forEach { baseFileInfo ->
                val fileName = baseFileInfo.name
                val indexList = mutableListOf<Int>()
                val spanString = SpannableString(fileName)
                var startIndex = 0
                keywordSet.forEach { keyword ->
                    while (true) {
                        val index = fileName.indexOf(keyword, startIndex, true)
                        if (index == -1) {
                            break
                        }
                        indexList.add(index)
                        val span = ForegroundColorSpan(
                            viewModel.getApplication<Application>().getColor(R.color.primary_text_selected)
                        )
                        spanString.setSpan(span, index, index + keyword.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                        // Moving past the whole match means overlapping hits are not marked: "aa"
                        // in the name "aaa" marks only index 0, while "ab" in "abcab" marks 0 and
                        // 3.
                        startIndex = index + keyword.length
                    }
                    // Reset so the next keyword scans from the start of the name; spans from
                    // different keywords may overlap.
                    startIndex = 0
                }
                baseFileInfo.fileNameSpannableString = spanString
            }
        }
        // 记录搜索结束时间
        val endTime: Long = System.currentTimeMillis()
        // 计算搜索耗时
        val searchTime = endTime - startTime
        AppLogger.debugFlagged("search SEARCH_RESULT", "Search done!!! ALL size:${allSearchResults.size} cost:$searchTime",true)
        // searchResults is cleared and refilled rather than replaced, so both SearchResult objects
        // sent out below hold this same list and see any later change to it.
        viewModel.searchResults.clear()
        viewModel.searchResults.addAll(allSearchResults)
        viewModel.searchResultLiveData.postValue(
            Resource.Success(
                CloudViewModel.SearchResult(keyword, viewModel.searchResults)
            )
        )
        // completionHandler is called right away on this coroutine, while the postValue above is
        // delivered to observers later on the main thread.
        completionHandler?.invoke(
            Resource.Success(
                CloudViewModel.SearchResult(
                    "keyword",
                    viewModel.searchResults
                )
            )
        )
        // searchState becomes 2 only after the results have been published.
        viewModel.searchState = 2
    }

    companion object {
        /**
         * contains compares with equals, so the result's path must match an imageItem.path
         * exactly, case included.
         */
        private fun isNotInList(
            paths: List<String>,
            file: BaseFileInfo
        ): Boolean {
            return !paths.contains(
                FileInfoUtils.getFilePath(
                    file
                )
            )
        }
    }
}
