/*
 * Finds local files whose indexed address matches a keyword, using two location-database queries:
 * media file paths and document (Android data) paths. Each query is narrowed by a path keyword
 * when one is given, then resolved to FileInfo objects filtered by time range, type and subType.
 * The combined list is wrapped as LocalFileItem; above 400 matches it is sorted newest first and
 * cut to the 400 most recent. Any exception yields an empty list.
 */
package com.syteza.filemanager.cloud.model

import com.syteza.filemanager.BaseFileInfo
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.absstorage.LocalFileItem
import com.syteza.filemanager.search.locbase.LocFileDBManager
import com.syteza.filemanager.utils.AppLogger

suspend fun searchLocalGeoV2(
    addrKeyWord: String,
    keyword: String?,
    repository: CloudRepository,
    startTime: Long,
    endTime: Long,
    type: Int,
    subType: Int
): List<BaseFileInfo> {
    val startTime2 = System.currentTimeMillis()
    // runCatching sends any failure in lookup, resolution or wrapping to the empty-list branch
    // below.
    val result = runCatching {
        AppLogger.debug("search", "searchLocalGeoV2 keyword:$addrKeyWord")
        // Only logged; the queries below receive addrKeyWord unchanged, not this trimmed, %-joined
        // form.
        AppLogger.debug("search", "searchLocalGeoV2 final keyword:" + addrKeyWord.trim { it <= ' ' }.replace(" ", "%"))
        val fileList = mutableListOf<FileInfo>()
        // A null or empty keyword selects the address-only query; otherwise the keyword further
        // restricts matches by path.
        val filePathList = if (keyword != null && keyword.isNotEmpty()) LocFileDBManager.getInstance().getDao().findMediaFilePathsByAddressAndPath(addrKeyWord, keyword) else LocFileDBManager.getInstance().getDao().findMediaFilePathsByAddress(addrKeyWord)
        AppLogger.debug(repository.logTag, "searchLocalGeoV2 filePathList in MediaStore:$filePathList")
        val filePathList2 = if (keyword != null && keyword.isNotEmpty()) LocFileDBManager.getInstance().getDao().findDocumentFilePathsByAddressAndPath(addrKeyWord, keyword) else LocFileDBManager.getInstance().getDao().findDocumentFilePathsByAddress(addrKeyWord)
        AppLogger.debug(repository.logTag, "searchLocalGeoV2 filePathList in AndroidData:$filePathList2")
        // Media paths and Android data paths go through different resolvers but take the same
        // time, type and subType filters.
        val filePathList4MediaStore = IStorage.getItemListByPathFiltered(filePathList, startTime, endTime, type, subType, IStorage.SearchSource.GEO)
        AppLogger.debug(repository.logTag, "searchLocalGeoV2 FIND fileList in MediaStore:$filePathList4MediaStore")
        val filePathList4AppData = IStorage.getAndroidDataItemsFiltered(filePathList2, startTime, endTime, type, subType, IStorage.SearchSource.GEO)
        AppLogger.debug(repository.logTag, "searchLocalGeoV2 FIND fileList in AndroidData:$filePathList4AppData")
        // Media results are added before Android data ones, and this order is kept when no
        // truncation happens.
        if (filePathList4MediaStore.isNotEmpty()) {
            fileList.addAll(filePathList4MediaStore)
        }
        if (filePathList4AppData.isNotEmpty()) {
            fileList.addAll(filePathList4AppData)
        }
        val results = arrayListOf<LocalFileItem>()
        val SEARCH_LOCAL_GEO_COUNT_MAX = 400
        // Example: 450 combined matches are sorted by modification time and the newest 400 are
        // kept; with 400 or fewer, the original order stays and nothing is sorted.
        if (fileList.size > SEARCH_LOCAL_GEO_COUNT_MAX) {
            if (fileList.size > 1) {
                fileList.sortWith(GeoV2DescendingFileTimeComparator<Any?>())
            }
            fileList.subList(0, SEARCH_LOCAL_GEO_COUNT_MAX).forEach { results.add(LocalFileItem(it)) }
            AppLogger.debug("search SEARCH_RESULT", " limit GEO result to:" + SEARCH_LOCAL_GEO_COUNT_MAX + " size:" + results.size + " onResult: " + results)
        } else {
            fileList.forEach { results.add(LocalFileItem(it)) }
        }
        results
    }
    // Timing uses startTime2 because startTime is the lower bound of the time filter.
    return if (result.isSuccess) {
        result.getOrThrow().also { results ->
            val costs = System.currentTimeMillis() - startTime2
            AppLogger.debugFlagged("search SEARCH_RESULT", "V2 GEO size:" + results.size + " costs:" + costs, true)
        }
    } else {
        val costs = System.currentTimeMillis() - startTime2
        AppLogger.debug("search SEARCH_RESULT", "e V2 GEO size:0 costs:" + costs)
        // A failure returns an empty list, so callers cannot tell it apart from finding no
        // matches.
        emptyList<BaseFileInfo>()
    }
}
