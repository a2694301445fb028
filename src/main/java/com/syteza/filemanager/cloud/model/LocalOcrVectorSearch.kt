/*
 * Runs an OCR vector search for a keyword through FaissBizAdapter.searchOcr and turns the paths it
 * reports into LocalFileItem results. The callback looks up media-store paths through IStorage,
 * and Android data paths as well when withAndroidData is set, using the caller's time range and
 * type filters. It scores each item from similarityMap scaled by 0.63 and appends media items
 * before Android data items. Any Throwable from the search is logged with its elapsed time and
 * gives an empty list.
 */
package com.syteza.filemanager.cloud.model

import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.absstorage.LocalFileItem
import com.syteza.filemanager.search.database.entities.VectorFileMappingStruct
import com.syteza.filemanager.search.vecbase.FaissBizAdapter
import com.syteza.filemanager.utils.AppLogger

/**
 * Returns media-store items first, then Android data items; the list is empty when nothing matched
 * or the search threw.
 */
suspend fun CloudRepository.searchLocalOcrVectorV2Block(
    keyword: String, startTime: Long, endTime: Long, type: Int, subType: Int, withAndroidData: Boolean
): List<LocalFileItem> {
        // Start time for the cost figure logged on both the success path and the failure path.
        val startSearch = System.currentTimeMillis()
        // Only the callback adds to this list, so the returned list holds whatever onResults added
        // before searchOcr returned.
        val resultList = mutableListOf<LocalFileItem>()
        try {
            FaissBizAdapter.searchOcr(keyword, 50, object :
                FaissBizAdapter.SearchCallback {
                override fun onResults(
                    vectorResult: List<VectorFileMappingStruct>?,
                    mediaStoreMediaItems: List<String>?,
                    androidDataItems: List<String>?,
                    similarityMap: HashMap<String,Double>?
                ) {
                    LogUtil.d(logTag, "searchLocalOCRVectorV2 vectorResult:" + vectorResult)
                    val items = mutableListOf<FileInfo>()

                    // mediaItems is used below without a null check, so this call's result is a
                    // non-null list.
                    val mediaItems = IStorage.getItemListByPathFiltered(mediaStoreMediaItems,startTime,endTime,type,subType,IStorage.SearchSource.LOCAL_VECTOR_OCR)
                    val androidItems =
                        if (withAndroidData) {
                            IStorage.getAndroidDataItemsFiltered(androidDataItems,startTime,endTime,type,subType,IStorage.SearchSource.LOCAL_VECTOR_OCR)
                        }else null


                    if (mediaItems.size > 0) {
                        mediaItems.forEach {
                            val diff = similarityMap?.get(it.filePath)
                            // A path with no entry in similarityMap, or a null map, scores 0.0; a
                            // map value of 0.8 becomes 0.8 × 0.63 = 0.504.
                            it.similarity = if(diff!=null) diff*0.63 else 0.0
                        }
                        LogUtil.d(
                            "$logTag SEARCH_RESULT",
                            "searchLocalOCRVectorV2 in MediaStore size: " + mediaItems.size + "  onResult : " + mediaItems
                        )
                        items.addAll(mediaItems)
                    }
                    // androidItems is null when withAndroidData is false, and the elvis turns that
                    // into size 0, so the !! below only runs on a non-null list.
                    if ((androidItems?.size ?: 0) > 0) {
                         androidItems!!.forEach {
                            val diff = similarityMap?.get(it.filePath)
                            it.similarity = if(diff!=null) diff*0.63 else 0.0
                        }

                        LogUtil.d(
                            "$logTag SEARCH_RESULT",
                            "searchLocalOCRVectorV2 in AndroidData size: " + androidItems.size + " onResult : " + androidItems
                        )
                        items.addAll(androidItems)
                    }

                    if (items.isNotEmpty()) {

                        // Each FileInfo, already scored, is wrapped in a LocalFileItem.
                        items.forEach { resultList.add(LocalFileItem(it))}
                        LogUtil.d(
                            "$logTag SEARCH_RESULT",
                            "searchLocalOCRVectorV2 ALL size: " + resultList.size + " onResult:" + resultList.toString()
                        )
                    }
                }
            })
        }catch (e: Throwable ) {
            AppLogger.debugFlagged("$logTag SEARCH_RESULT",
                "e:${e.stackTraceToString()} searchLocalOCRVectorV2 size:${0} costs:${System.currentTimeMillis() - startSearch}",true)
            // Items the callback had already added before the failure are not returned.
            return emptyList()
        }
        AppLogger.debugFlagged("$logTag SEARCH_RESULT",
            "searchLocalOCRVectorV2 size:${resultList.size} costs:${System.currentTimeMillis() - startSearch}",true)

        return resultList

}
