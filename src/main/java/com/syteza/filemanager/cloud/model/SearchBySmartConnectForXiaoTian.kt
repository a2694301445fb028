/*
 * Runs one file search across local, cloud-disk and remote-device sources at the same time and
 * publishes the merged list through CloudViewModel. From the device id list and the keyword it
 * decides which searches apply, starts each one as an async child of the caller's CoroutineScope,
 * then awaits them all and appends their results in a fixed order. Geo matches either extend or
 * narrow the merged list, cloud and remote results are turned into item types, and each keyword
 * match in a name is colored. The list replaces viewModel.searchResults, is posted to
 * searchResultLiveData and is passed to the optional completion handler.
 */
package com.syteza.filemanager.cloud.model

import android.app.Application
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import com.syteza.filemanager.BaseFileInfo
import com.syteza.filemanager.Resource
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.remoteDevice.request.RemoteDeviceFileItem
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.search.parser.command.SmartSearchExcludeWildcardSymbol
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.getFileInfo
import search.parser.SearchKeywords
import com.syteza.filemanager.search.parser.parse.SearchDateCommandParser
import com.syteza.filemanager.search.request.RequestModel
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import cloud.CloudFileItem
import java.util.regex.Pattern

/**
 * The keyword and location Ref holders are rewritten in place, so the caller sees the changes.
 * Each started task is awaited before anything is published, so an exception in any task
 * propagates out of this function. In that case searchResults, the LiveData, the completion
 * handler and searchState are left untouched.
 */
internal suspend fun CoroutineScope.searchBySmartConnectForXiaoTian(
        viewModel: CloudViewModel,
        deRegIdList: ArrayList<String>,
        location: Ref.ObjectRef<String>,
        keyword: Ref.ObjectRef<String>,
        type: Int,
        isRFC: Boolean,
        completionHandler: ((Resource<CloudViewModel.SearchResult>) -> Unit)?,
        startTime: Long,
        endTime: Long,
        subType: Int,
        filter: String,
        loc: String
) {
    val app = viewModel.getApplication<Application>()
    val isLogin = LsfWrapper.isOnline(app)
    val enableSmartSearch = RequestModel.isSearchAiEnable()

    // These three values, all derived from deRegIdList, decide which of the async searches below
    // are started.
    val onlyLocation = viewModel.isLocalOnly(deRegIdList)
    val enableCloudDisk = viewModel.isCloudDiskEnabled(isLogin, deRegIdList)
    val remoteIds = viewModel.removeCloudAndLocalIds(deRegIdList)

    // A location given without a keyword is searched as the keyword itself
    val useLocationResult = location.element.let {
        // Example: location "park" with an empty keyword sets the keyword to "park" and makes
        // useLocationResult true, so geo results are later appended rather than used as a filter.
        if (location.element.isNotEmpty()) {
            if (keyword.element.isEmpty()) {
                keyword.element = location.element
                true
            } else false
        } else false
    }

    // This runs after the copy above, so the keyword keeps the location text while the location
    // becomes empty for every type other than 1. An empty location turns off the geo search, which
    // needs a non-empty location.
    if (type != 1) {
        location.element = ""
    }


    // Start time used only for the cost value in the final log lines.
    val searchStartTime = System.currentTimeMillis()

    AppLogger.debugFlagged("search","searchBySmartConnectForXiaoTian keyword:${keyword.element}", true)
    // searchState is set to 1 before any search starts and to 2 only after the results are
    // published.
    viewModel.searchState = 1
    AppLogger.debug("search", "searchBySmartConnectForXiaoTian isUserLogin:$isLogin")


    // Smart search needs AI search enabled, a non-empty keyword, no wildcard, and a keyword that
    // is not itself in date format. A keyword with two or more space-separated words is also
    // rejected if any single word matches the date format, while a one-word keyword gets only the
    // whole-keyword check.
    val canUseSmartSearch = enableSmartSearch
            && !SmartSearchExcludeWildcardSymbol.haveWildcard(keyword.element)
            && !SearchDateCommandParser.isDateFormatMatched(keyword.element)
            && keyword.element.isNotEmpty()
            && keyword.element.split(" ").let { if (it.count() > 1) it.none { SearchDateCommandParser.isDateFormatMatched(it) } else true }

    AppLogger.debug("search", "searchBySmartConnectForXiaoTian smartSearch:${enableSmartSearch} canSmartSearch:${canUseSmartSearch}")

        val searchResultList = ArrayList<BaseFileInfo>()
        // The geo search runs only for local-only searches with smart search allowed and a
        // location that survived the type check, which means type 1.
        val searchGeoAsync = if (onlyLocation && canUseSmartSearch && location.element.length > 0) {
            async {
                viewModel.searchBySmartConnectForXiaoTianLocalGeoResult(location.element, startTime, endTime, type, subType)
            }
        } else {
            null
        }
        val searchCloudAsync = if (enableCloudDisk) {
            async {
                viewModel.searchBySmartConnectForXiaoTianCloudResult(keyword.element, location.element, startTime, endTime, type, subType, enableSmartSearch)
            }
        } else {
            null
        }
        // A null or empty remoteIds list skips the remote search.
        val searchRemoteAsync = if ((remoteIds?.size ?: 0) > 0) {
            async {
                // The remote search gets the filter and loc parameters, not the keyword and
                // location.
                viewModel.searchRemoteResult(filter, loc, startTime, endTime, type, subType, enableSmartSearch, remoteIds)
            }
        } else {
            null
        }
        val searchRemoteDocText = if (onlyLocation && canUseSmartSearch) {
            async {
                viewModel.searchBySmartConnectForXiaoTianLocalDocTextVectorResult(keyword.element)
            }
        } else {
            null
        }
        // The plain local search runs for every local-only search, even when smart search is not
        // allowed. It receives the Ref itself rather than its current value.
        val searchLocalAsync = if (onlyLocation) {
            async {
                viewModel.searchLocalResult(keyword, startTime, endTime, type, subType, enableSmartSearch)
            }
        } else {
            null
        }
        val searchTextVectorAsync = if (onlyLocation && canUseSmartSearch) {
            async {
                viewModel.searchLocalTextVectorResult(keyword, startTime, endTime, type, subType)
            }
        } else {
            null
        }
        val searchImgVectorAsync = if (onlyLocation && canUseSmartSearch) {
            async {
                viewModel.searchLocalOcrVectorResult(keyword, startTime, endTime, type, subType)
            }
        } else {
            null
        }
        val searchSfcsVectorAsync = if (onlyLocation && canUseSmartSearch) {
            async {
                viewModel.searchBySmartConnectForXiaoTianLocalImageVectorResult(keyword.element, startTime, endTime, type, subType)
            }
        } else {
            null
        }
        // The in-file OCR search is also left out when isRFC is true.
        val searchSFInFileAsync = if (onlyLocation && canUseSmartSearch && !isRFC) {
            async {
                viewModel.searchLocalOcrResult(keyword, startTime, endTime, type, subType)
            }
        } else {
            null
        }

        // All tasks are already running, so awaiting them one after another takes about as long as
        // the slowest task.
        AppLogger.debug("search", "searchBySmartConnectForXiaoTian await start")
        val searchRemoteDocTextResults = searchRemoteDocText?.await()
        val searchRemoteResults = searchRemoteAsync?.await()
        val searchCloudResults = searchCloudAsync?.await()
        val searchLocalResults = searchLocalAsync?.await()
        val searchGeoResults = searchGeoAsync?.await()
        val searchTextVector = searchTextVectorAsync?.await()
        val searchImgVector = searchSfcsVectorAsync?.await()
        val searchSfcsVectorResults = searchImgVectorAsync?.await()
        val searchSFInFileResults = searchSFInFileAsync?.await()
        // The order of these blocks sets the result order: local, in-file, text vector, image
        // vector, OCR vector, doc text, then the geo step, cloud and remote. When isRFC is true,
        // each item and its file info are retagged with a remote search source.
        if (null != searchLocalResults) {
            if (isRFC) {
                searchLocalResults.forEach {
                    it.searchSource = IStorage.SearchSource.REMOTE.ordinal
                    it.getFileInfo()?.apply {
                        searchSource = IStorage.SearchSource.REMOTE.ordinal
                    }
                }
            }
            searchResultList.addAll(searchLocalResults)
        }
        if (null != searchSFInFileResults) {
            if (isRFC) {
                searchSFInFileResults.forEach {
                    it.searchSource = IStorage.SearchSource.REMOTE.ordinal
                    it.getFileInfo()?.apply {
                        searchSource = IStorage.SearchSource.REMOTE.ordinal
                    }
                }
            }
            searchResultList.addAll(searchSFInFileResults)
        }

        if (null != searchTextVector) {
            if (isRFC) {
                searchTextVector.forEach {
                    it.searchSource = IStorage.SearchSource.REMOTE_VECTOR_TEXT.ordinal
                    it.getFileInfo()?.apply {
                        searchSource = IStorage.SearchSource.REMOTE_VECTOR_TEXT.ordinal
                    }
                }
            }
            searchResultList.addAll(searchTextVector)
        }
        // searchImgVector holds the result of searchSfcsVectorAsync, which is the image-vector
        // search, so the REMOTE_VECTOR_IMAGE tag matches that source.
        if (null != searchImgVector) {
            if (isRFC) {
                searchImgVector.forEach {
                    it.searchSource = IStorage.SearchSource.REMOTE_VECTOR_IMAGE.ordinal
                    it.getFileInfo()?.apply {
                        searchSource = IStorage.SearchSource.REMOTE_VECTOR_IMAGE.ordinal
                    }
                }
            }
            searchResultList.addAll(searchImgVector)
        }
        // searchSfcsVectorResults holds the result of searchImgVectorAsync, which is the
        // OCR-vector search, so it is tagged REMOTE_VECTOR_OCR.
        if (null != searchSfcsVectorResults) {
            if (isRFC) {
                searchSfcsVectorResults.forEach {
                    it.searchSource = IStorage.SearchSource.REMOTE_VECTOR_OCR.ordinal
                    it.getFileInfo()?.apply {
                        searchSource = IStorage.SearchSource.REMOTE_VECTOR_OCR.ordinal
                    }
                }
            }
            searchResultList.addAll(searchSfcsVectorResults)
        }
        if (null != searchRemoteDocTextResults) {
            if (isRFC) {
                searchRemoteDocTextResults.forEach {
                    it.searchSource = IStorage.SearchSource.REMOTE.ordinal
                    it.getFileInfo()?.apply {
                        searchSource = IStorage.SearchSource.REMOTE.ordinal
                    }
                }
            }
            searchResultList.addAll(searchRemoteDocTextResults)
        }
        // An empty geo list is ignored, so it can never empty the merged list. Otherwise retainAll
        // keeps only entries equal to some geo entry. For example, 5 merged items of which 2 are
        // in the geo list leave 2 items. Cloud and remote results are added later and are never
        // filtered this way.
        if (null != searchGeoResults && searchGeoResults.isNotEmpty()) {
            if (isRFC) {
                searchGeoResults.forEach {
                    it.searchSource = IStorage.SearchSource.REMOTE.ordinal
                    it.getFileInfo()?.apply {
                        searchSource = IStorage.SearchSource.REMOTE.ordinal
                    }
                }
            }
            if (useLocationResult) {
                searchResultList.addAll(searchGeoResults.toList())
            } else {
                searchResultList.retainAll(searchGeoResults.toList())
            }
        }
        if (null != searchCloudResults) {
            val cloudFileItemList = mutableListOf<CloudFileItem>()
            searchCloudResults.forEach {
                // Only entries whose deRegId is "CLOUD_DISK" are kept. A null type throws at the
                // !! and fails the whole search. A missing searchSource defaults to -1 and a
                // missing score to 0.0.
                if (it.deRegId == "CLOUD_DISK") {
                    cloudFileItemList.add(
                            CloudFileItem(
                                    id = it.id,
                                    name = it.name,
                                    size = it.size,
                                    time = it.modifyTime,
                                    thumbnail = it.thumbnail,
                                    previewUrl = it.largeUrl,
                                    remotePath = it.path,
                                    type = it.type!!,
                                    status = it.status,
                                    deRegId = it.deRegId,
                                    searchSource = it.searchSource ?: -1,
                                    score = it.score ?: 0.0,
                                    previewType = it.previewType,
                            )
                    )

                }
            }
            cloudFileItemList.isEmpty()
            val cloudItemString = cloudFileItemList
            AppLogger.debug("search SEARCH_RESULT", "searchBySmartConnectForXiaoTian searchCloud CLOUD size:${cloudFileItemList.size} items:\n$cloudItemString")

            searchResultList.addAll(cloudFileItemList)
        }

        if (null != searchRemoteResults) {
            // Remote entries without a deRegId are dropped before being wrapped in
            // RemoteDeviceFileItem.
            val remoteFileItemListModel = searchRemoteResults.filter {
                it.deRegId != null
            }

            val remoteDeviceFileItemList = remoteFileItemListModel.map {
                RemoteDeviceFileItem(it)
            }


            val remoteItemsString = remoteDeviceFileItemList
            AppLogger.debug("search SEARCH_RESULT", "searchBySmartConnectForXiaoTian searchCloud REMOTE size:${remoteDeviceFileItemList.size} items:\n$remoteItemsString")

            searchResultList.addAll(remoteDeviceFileItemList)
        }

        // Highlight every keyword occurrence in the result names
        if (!Pattern.matches("[*?|]+", keyword.element)) {
            val keys = SearchKeywords.extractKeywords(keyword.element)
            searchResultList.onEach { item ->
                val indexArray = arrayListOf<Int>()
                val itemName = item.getName()
                val ss = SpannableString(itemName)
                keys.forEach { k ->
                    var i = 0
                    while (true) {
                        // The search ignores case and starts at i. Moving i past the match finds
                        // only matches that do not overlap. For example, the key "aa" in the name
                        // "aaaa" is colored at 0 and 2.
                        i = itemName.indexOf(k, i, true)
                        if (i == -1) break

                        indexArray.add(i)
                        // The span covers the characters from i up to i + k.length, with the end
                        // excluded, in the app's accent color.
                        ss.setSpan(ForegroundColorSpan(viewModel.getApplication<Application>().getColor(com.syteza.filemanager.sync.R.color.colorAccent)), i, i + k.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                        i += k.length
                    }
                }

                // A SpannableString is set for every item, including names with no match, which
                // then carry no color.
                item.setFileNameSpannableString(ss)
            }
        }
        val finished = System.currentTimeMillis() - searchStartTime
        AppLogger.debugFlagged("search SEARCH_RESULT", "searchBySmartConnectForXiaoTian Search done!!! ALL size:${searchResultList.size} cost:$finished", true)
        AppLogger.debug("search SEARCH_RESULT", "searchBySmartConnectForXiaoTian Search done!!! data:$searchResultList cost:$finished")

        // The list is cleared and refilled in place, so both SearchResult objects below refer to
        // the same list.
        viewModel.searchResults.clear()
        viewModel.searchResults.addAll(searchResultList)
        // postValue hands the value to the main thread. The completion handler on the next line is
        // called directly on the current coroutine's thread.
        viewModel.searchResultLiveData.postValue(Resource.Success(CloudViewModel.SearchResult(keyword.element, viewModel.searchResults)))
        completionHandler?.let { it(Resource.Success(CloudViewModel.SearchResult(keyword.element, viewModel.searchResults))) }
        viewModel.searchState = 2
}
