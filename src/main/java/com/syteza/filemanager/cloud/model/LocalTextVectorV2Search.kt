/*
 * Runs a text vector search through FaissBizAdapter.searchText and keeps only the matches that
 * pass the caller's time range and type filters, returning them as LocalFileItem results. The
 * callback looks up media-store paths through IStorage's filtered lookups, and Android data paths
 * as well when withAndroidData is set. It then scores each item from similarityMap times
 * CloudRepository.RATIO and appends media items before Android data items. Any Throwable is logged
 * with the elapsed milliseconds and gives an empty list.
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
 * startTime, endTime, type and subType are passed unchanged to both IStorage filtered lookups.
 */
suspend fun CloudRepository.searchLocalTextVectorV2Block(
        keyword: String, startTime: Long, endTime: Long, type: Int, subType: Int, withAndroidData: Boolean
): List<LocalFileItem> {

        val startSearch = System.currentTimeMillis()
        // Only the callback adds to this list; whatever it holds when searchText returns is the
        // result.
        val resultList = mutableListOf<LocalFileItem>()
        try {
            FaissBizAdapter.searchText(keyword, 50, object :
                FaissBizAdapter.SearchCallback {
                override fun onResults(
                    vectorResult: List<VectorFileMappingStruct>?,
                    mediaStoreMediaItems: List<String>?,
                    androidDataItems: List<String>?,
                    similarityMap: HashMap<String,Double>?
                ) {
                    LogUtil.d(logTag, "searchLocalTextVectorV2 vectorResult:" + vectorResult)
                    val items = mutableListOf<FileInfo>()
                    // Uses the same filter arguments as the OCR search, but tags items
                    // LOCAL_VECTOR_FILE_NAME instead of LOCAL_VECTOR_OCR.
                    val mediaItems = IStorage.getItemListByPathFiltered(mediaStoreMediaItems,startTime,endTime,type,subType,IStorage.SearchSource.LOCAL_VECTOR_FILE_NAME)
                    val androidItems =
                        if (withAndroidData){
                        IStorage.getAndroidDataItemsFiltered(androidDataItems,startTime,endTime,type,subType,IStorage.SearchSource.LOCAL_VECTOR_FILE_NAME)
                        }else null


                    if (mediaItems.size > 0) {
                        mediaItems.forEach {
                            val diff = similarityMap?.get(it.filePath)
                            // A map value of 0.5 becomes 0.5 × RATIO; a path with no map entry, or
                            // a null map, gets 0.0.
                            it.similarity = if(diff!=null) diff*CloudRepository.RATIO else 0.0
                        }
                        LogUtil.d(
                            "$logTag SEARCH_RESULT",
                            "searchLocalTextVectorV2 in MediaStore size: " + mediaItems.size + "  onResult : " + mediaItems
                        )
                        items.addAll(mediaItems)
                    }
                    // With withAndroidData false, androidItems is null and the elvis gives 0, so
                    // the !! below only sees a non-null list.
                    if ((androidItems?.size ?: 0) > 0) {
                        androidItems!!.forEach {
                            val diff = similarityMap?.get(it.filePath)
                            it.similarity = if(diff!=null) diff*CloudRepository.RATIO else 0.0
                        }
                        LogUtil.d(
                            "$logTag SEARCH_RESULT",
                            "searchLocalTextVectorV2 in AndroidData size: " + androidItems.size + " onResult : " + androidItems
                        )
                        items.addAll(androidItems)
                    }

                    if (items.isNotEmpty()) {


                        items.forEach { resultList.add(LocalFileItem(it))}
                        LogUtil.d(
                            "$logTag SEARCH_RESULT",
                            "searchLocalTextVectorV2 ALL size: " + resultList.size + " onResult:" + resultList.toString()
                        )
                    }
                }
            })
        }catch (e: Throwable ) {
            AppLogger.debugFlagged("$logTag SEARCH_RESULT",
                "e:${e.stackTraceToString()} searchLocalTextVectorV2 size:${0} costs:${System.currentTimeMillis() - startSearch}",true)
            // Results the callback had already added are dropped on failure.
            return emptyList()
        }
        AppLogger.debugFlagged("$logTag SEARCH_RESULT",
            "searchLocalTextVectorV2 size:${resultList.size} costs:${System.currentTimeMillis() - startSearch}",true)

        // Also reached when both lookups found nothing, which gives an empty list.
        return resultList


}
