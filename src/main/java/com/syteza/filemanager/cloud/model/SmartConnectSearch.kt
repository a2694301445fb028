/*
 * Runs one search across local, cloud-disk and remote-device sources at the same time and merges
 * the results into the view model. The extension function starts an async job for each enabled
 * source and awaits them all. When isRFC is set, it tags local hits with remote search-source
 * values, and it wraps cloud and remote models as file items. It then highlights keyword matches
 * in each file name and publishes the list through searchResults, searchResultLiveData and the
 * optional completion handler. searchState is set to 1 on entry and to 2 only after publishing.
 */
package com.syteza.filemanager.cloud.model

import android.app.Application
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import com.syteza.filemanager.BaseFileInfo
import com.syteza.filemanager.R
import com.syteza.filemanager.Resource
import com.syteza.filemanager.absstorage.IStorage.SearchSource.REMOTE
import com.syteza.filemanager.absstorage.IStorage.SearchSource.REMOTE_VECTOR_IMAGE
import com.syteza.filemanager.absstorage.IStorage.SearchSource.REMOTE_VECTOR_OCR
import com.syteza.filemanager.absstorage.IStorage.SearchSource.REMOTE_VECTOR_TEXT
import com.syteza.filemanager.absstorage.LocalFileItem
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.remoteDevice.RemoteDeviceFileListModel
import com.syteza.filemanager.remoteDevice.request.RemoteDeviceFileItem
import com.syteza.filemanager.search.parser.command.SmartSearchExcludeWildcardSymbol
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.FileInfoUtils
import search.parser.SearchKeywords
import com.syteza.filemanager.search.parser.parse.SearchDateCommandParser
import com.syteza.filemanager.search.request.RequestModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import cloud.CloudFileItem
import java.util.regex.Pattern

/**
 * deRegIdList picks which sources run, filter is the raw query text, isRFC retags local hits with
 * remote search sources and skips plain OCR search, and withAndroidData is passed on to most local
 * searches.
 */
@Suppress("UNUSED_EXPRESSION", "LocalVariableName")
internal suspend fun CoroutineScope.searchBySmartConnect(
    viewModel: CloudViewModel,
    deRegIdList: ArrayList<String>,
    filter: String,
    isRFC: Boolean,
    completionHandler: ((Resource<CloudViewModel.SearchResult>) -> Unit)? = null,
    withAndroidData: Boolean = false
) {
    // Each local helper forwards to one view model search, so the async blocks below stay short.
    suspend fun cloudResult(filter: String, isSmartSearch: Boolean): ArrayList<RemoteDeviceFileListModel> =
        viewModel.searchCloudResult(filter, isSmartSearch)

    suspend fun localResult(filter: String, isSmartSearch: Boolean, withAndroidData: Boolean) =
        viewModel.searchBySmartConnectLocalResult(filter, isSmartSearch, withAndroidData)

    suspend fun remoteResult(
        filter: String,
        isSmartSearch: Boolean,
        needSearchRemoteDeviceIds: ArrayList<String>?
    ) = viewModel.searchRemoteResult(filter, isSmartSearch, needSearchRemoteDeviceIds)

    suspend fun localGeoResult(filter: String, withAndroidData: Boolean) =
        viewModel.searchLocalGeoResult(filter, withAndroidData)

    suspend fun localTextVectorResult(filter: String, withAndroidData: Boolean) =
        viewModel.searchBySmartConnectLocalTextVectorResult(filter, withAndroidData)

    suspend fun localOCRVectorResult(filter: String, withAndroidData: Boolean) =
        viewModel.searchLocalOcrVectorResult(filter, withAndroidData)

    suspend fun localImageVectorResult(filter: String, withAndroidData: Boolean) =
        viewModel.searchLocalImageVectorResult(filter, withAndroidData)

    suspend fun localOCRResult(filter: String, withAndroidData: Boolean) =
        viewModel.searchLocalOcrResult(filter, withAndroidData)

    suspend fun localDocTextVectorResult(filter: String) =
        viewModel.searchLocalDocTextVectorResult(filter)
    // The online state only feeds the cloud-disk check, so a logged-out user gets no cloud job.
    val isUserLogin = LsfWrapper.isOnline(viewModel.getApplication<Application>())
    val isSmartSearch = RequestModel.isSearchAiEnable()
    // All three source decisions come from the same deRegIdList; the remote list is that list with
    // the cloud and local ids removed, and it may be null.
    val isLocalSearch = viewModel.isLocalOnly(deRegIdList)
    val isCloudSearch = viewModel.isCloudDiskEnabled(isUserLogin, deRegIdList)
    val needSearchRemoteDeviceIds = viewModel.removeCloudAndLocalIds(deRegIdList)

    val start = System.currentTimeMillis()
    AppLogger.debugFlagged("search", "searchBySmartConnect keyword:$filter", true)
    // State 1 marks a search in progress; if any awaited job throws, the code that sets state 2 is
    // never reached.
    viewModel.searchState = 1
    AppLogger.debug("search", "searchBySmartConnect isUserLogin:${isUserLogin}")

    // This flag gates the local doc-text vector, geo, text/OCR/image vector and plain OCR
    // searches; it can only become true when AI search is enabled.
    var canSearchPoweredBy = false
    if (isSmartSearch) {
        // A wildcard or a date-command filter turns off every AI-powered local search.
        if (SmartSearchExcludeWildcardSymbol.haveWildcard(filter)
            || SearchDateCommandParser.isDateFormatMatched(filter)) {
            canSearchPoweredBy = false
        } else {
            canSearchPoweredBy = true

            // 多词搜索时：排除含数字的词，以及按 "-" 分为两段的数字范围
            val filters = filter.split(" ")
            if (filters.size > 1) {
                // For a multi-word filter, any space-separated word that matches the date format
                // turns the flag off.
                canSearchPoweredBy = filters.none { SearchDateCommandParser.isDateFormatMatched(it) }
                // The whole filter is also split on "-"; for "cat - dog" this gives "cat " and "
                // dog", two parts, and if either part matches the date format the flag is turned
                // off.
                var items= filter.split("-")
                if (items.size == 2) {
                    if (items.any { SearchDateCommandParser.isDateFormatMatched(it) }) {
                        canSearchPoweredBy = false
                    }
                }
            }

        }
    }
    AppLogger.debug("search", "searchBySmartConnect smartSearch:${isSmartSearch} canSmartSearch:${canSearchPoweredBy}")

    val results = arrayListOf<BaseFileInfo>()
    // async starts each job right away in the receiver scope, so all enabled sources run at once
    // and the later await order does not serialize them.
    val searchCloudAsync = if (isCloudSearch) {
        async {
            cloudResult(filter, isSmartSearch)
        }
    } else null
    AppLogger.debugFlagged("search", "searchBySmartConnect deRegIdList:$deRegIdList needSearchRemoteDeviceIds:$needSearchRemoteDeviceIds", true)
    val searchRemotesAsync = if (needSearchRemoteDeviceIds?.isNotEmpty() == true) {
        async {
            remoteResult(filter, isSmartSearch, needSearchRemoteDeviceIds)
        }
    } else null

    val searchLocalDocTextVectorAsync =
        if (isLocalSearch && canSearchPoweredBy) {
            async { localDocTextVectorResult(filter) }
        } else null

    val searchLocalAsync =
        if (isLocalSearch) {
            async { localResult(filter, isSmartSearch, withAndroidData) }
        } else null
    val searchLocalGeoAsync =
        if (isLocalSearch && canSearchPoweredBy) {
            async { localGeoResult(filter, withAndroidData) }
        } else null
    val searchLocalTextVectorAsync =
        if (isLocalSearch && canSearchPoweredBy) {
            async { localTextVectorResult(filter, withAndroidData) }
        } else null
    val searchLocalOCRVectorAsync =
        if (isLocalSearch && canSearchPoweredBy) {
            async { localOCRVectorResult(filter, withAndroidData) }
        } else null
    val searchLocalImageVectorAsync =
        if (isLocalSearch && canSearchPoweredBy) {
            async { localImageVectorResult(filter, withAndroidData) }
        } else null
    // Plain OCR search is the only local search that is also skipped for isRFC.
    val searchLocalOCRAsync =
        if (isLocalSearch && canSearchPoweredBy && !isRFC) {
            async { localOCRResult(filter, withAndroidData) }
        } else null

    AppLogger.debug("search", "searchBySmartConnect await start")
    // Awaiting blocks until every job finishes, so the total time follows the slowest source, and
    // an exception in any job is rethrown here.
    val searchLocalDocTextVector = searchLocalDocTextVectorAsync?.await()
    val searchRemotes = searchRemotesAsync?.await()
    val searchCloud = searchCloudAsync?.await()
    val searchLocal = searchLocalAsync?.await()
    val searchLocalGeo = searchLocalGeoAsync?.await()
    val searchLocalTextVector = searchLocalTextVectorAsync?.await()
    val searchLocalImageVector = searchLocalImageVectorAsync?.await()
    val searchLocalOCRVector = searchLocalOCRVectorAsync?.await()
    val searchLocalOCR = searchLocalOCRAsync?.await()

    // Results are appended in a fixed order: local, OCR, geo, text vector, image vector, OCR
    // vector, doc text vector, cloud, remote; items are not deduplicated across sources.
    if (searchLocal != null) {
        // Both the item and the FileInfo derived from it get the source; if toFileInfo returns
        // null, only the item itself is tagged.
        if (isRFC) {
            for (item in searchLocal) {
                item.setSearchSource(REMOTE.ordinal)
                FileInfoUtils.toFileInfo(item)?.searchSource = REMOTE.ordinal
            }
        }
        results.addAll(searchLocal)
    }
    if (searchLocalOCR != null) {
        if (isRFC) {
            for (item in searchLocalOCR) {
                (item as LocalFileItem).setSearchSource(REMOTE.ordinal)
                FileInfoUtils.toFileInfo(item)?.searchSource = REMOTE.ordinal
            }
        }
        results.addAll(searchLocalOCR)
    }
    if (searchLocalGeo != null) {
        if (isRFC) {
            for (item in searchLocalGeo) {
                item.setSearchSource(REMOTE.ordinal)
                FileInfoUtils.toFileInfo(item)?.searchSource = REMOTE.ordinal
            }
        }
        results.addAll(searchLocalGeo)
    }
    if (searchLocalTextVector != null) {
        if (isRFC) {
            for (item in searchLocalTextVector) {
                (item as LocalFileItem).setSearchSource(REMOTE_VECTOR_TEXT.ordinal)
                FileInfoUtils.toFileInfo(item)?.searchSource = REMOTE_VECTOR_TEXT.ordinal
            }
        }
        results.addAll(searchLocalTextVector)
    }
    if (searchLocalImageVector != null) {
        if (isRFC) {
            for (item in searchLocalImageVector) {
                (item as LocalFileItem).setSearchSource(REMOTE_VECTOR_IMAGE.ordinal)
                FileInfoUtils.toFileInfo(item)?.searchSource = REMOTE_VECTOR_IMAGE.ordinal
            }
        }
        results.addAll(searchLocalImageVector)
    }
    if (searchLocalOCRVector != null) {
        if (isRFC) {
            for (item in searchLocalOCRVector) {
                (item as LocalFileItem).setSearchSource(REMOTE_VECTOR_OCR.ordinal)
                FileInfoUtils.toFileInfo(item)?.searchSource = REMOTE_VECTOR_OCR.ordinal
            }
        }
        results.addAll(searchLocalOCRVector)
    }

    if (searchLocalDocTextVector != null) {
        if (isRFC) {
            for (item in searchLocalDocTextVector) {
                item.setSearchSource(REMOTE.ordinal)
                FileInfoUtils.toFileInfo(item)?.searchSource = REMOTE.ordinal
            }
        }
        results.addAll(searchLocalDocTextVector)
    }

    // Only entries whose deRegId is exactly "CLOUD_DISK" are kept; a null searchSource becomes -1
    // and a null score becomes 0.0, while type must be non-null or the !! throws.
    if (searchCloud != null) {
        val cloudmodels = arrayListOf<CloudFileItem>()
        searchCloud.forEach { cloudModel ->
            if (cloudModel.deRegId == "CLOUD_DISK") {
                cloudmodels.add(
                    CloudFileItem(
                        cloudModel.id,
                        cloudModel.name,
                        cloudModel.size,
                        cloudModel.modifyTime,
                        cloudModel.thumbnail,
                        cloudModel.largeUrl,
                        cloudModel.path,
                        cloudModel.type!!,
                        cloudModel.status,
                        cloudModel.deRegId,
                        cloudModel.searchSource?:-1,
                        cloudModel.score?:0.0,
                        cloudModel.previewType
                    )
                )
            }
        }
        cloudmodels.isEmpty()
        AppLogger.debug("search SEARCH_RESULT", "searchBySmartConnect searchCloud CLOUD size:" + cloudmodels.size + " items:\n" + cloudmodels)
        results.addAll(cloudmodels)
    }
    if (searchRemotes != null) {
        // Remote entries with a null deRegId are dropped; every other entry is wrapped as a
        // RemoteDeviceFileItem.
        val filesList = searchRemotes.filter { it.deRegId != null }.map { RemoteDeviceFileItem(it) }
        AppLogger.debug("search SEARCH_RESULT", "searchBySmartConnect searchRemote REMOTE size:" + filesList.size + " items:\n" + filesList)
        results.addAll(filesList)
    }
    // matches() needs the whole filter to be made only of *, ? or | characters, so "*?" skips
    // highlighting while "a*" does not.
    val pattern = Pattern.compile("[*?|]+")
    val matcher = pattern.matcher(filter)
    val isContainSpecialSymbol = matcher.matches()

    if (!isContainSpecialSymbol) {
        val keywords = SearchKeywords.extractKeywords(filter)
        results.forEach { fileItem ->
            val name = fileItem.getName()
            val matchIndex = arrayListOf<Int>()
            // nextIndex is shared by all keywords of one file; after a keyword's loop it is left
            // at -1, and the next indexOf starts from the beginning because a negative start is
            // treated as 0.
            var nextIndex = 0
            val sp = SpannableString(name)

            // Trace for name "cat cat" and keyword "cat": a match at 0 spans 0..3 and nextIndex
            // becomes 3, a match at 4 spans 4..7 and nextIndex becomes 7, then -1 ends the loop.
            keywords.forEach { keyword ->
                while ((name.indexOf(keyword, nextIndex, true)
                        .also { nextIndex = it }) != -1
                ) {
                    matchIndex.add(nextIndex)
                    val foregroundColorSpan =
                        ForegroundColorSpan(viewModel.getApplication<Application>().getColor(R.color.search_highlight_color))
                    sp.setSpan(
                        foregroundColorSpan,
                        nextIndex,
                        nextIndex + keyword.length,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    nextIndex += keyword.length
                }
            }
            // Every result gets a spannable name, even when no keyword matched.
            fileItem.setFileNameSpannableString(sp)
        }
    }
    val cost = System.currentTimeMillis() - start
    AppLogger.debugFlagged("search SEARCH_RESULT", "searchBySmartConnect Search done!!! ALL size:${results.size} cost:$cost", true)
    // The shared list is cleared and refilled, so it holds only this search's results.
    viewModel.searchResults.clear()
    viewModel.searchResults.addAll(results)
    // postValue hands the result to LiveData observers later on the main thread; the value wraps
    // the same searchResults list object, not a snapshot.
    viewModel.searchResultLiveData.postValue(
        Resource.Success(
            CloudViewModel.SearchResult(filter, viewModel.searchResults)
        )
    )
    // The optional handler gets a second SearchResult that wraps that same list.
    completionHandler?.let { result ->
        result.invoke(
            Resource.Success(
                CloudViewModel.SearchResult(filter, viewModel.searchResults)
            )
        )
    }
    // State 2 marks the search finished, set only after both the LiveData post and the handler
    // call.
    viewModel.searchState = 2
}
