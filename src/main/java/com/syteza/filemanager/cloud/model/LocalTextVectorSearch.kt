/*
 * Runs a text vector search for a keyword through FaissBizAdapter.searchText and turns the
 * reported paths into LocalFileItem results, with no time or type filter. Media-store paths are
 * always looked up, and Android data paths only when withAndroidData is set. Each item's
 * similarity is its similarityMap value times CloudRepository.RATIO, and media items come before
 * Android data items. A Throwable from the search is logged with its elapsed time and gives an
 * empty list.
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
 * Takes no time range or type arguments, so none are passed to the IStorage lookups.
 */
suspend fun CloudRepository.searchLocalTextVectorBlock(
    keyword: String, withAndroidData: Boolean
): List<LocalFileItem> {
        val startSearch = System.currentTimeMillis()
        // Only onResults adds to this list; the function returns its contents once searchText has
        // returned.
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
                    LogUtil.d(logTag, "searchLocalTextVector withAndroidData:$withAndroidData vectorResult:" + vectorResult)
                    val items = mutableListOf<FileInfo>()
                    // Both lookups tag their items with LOCAL_VECTOR_FILE_NAME as the search
                    // source.
                    val mediaItems = IStorage.getItemListByPathMediaStore(mediaStoreMediaItems,IStorage.SearchSource.LOCAL_VECTOR_FILE_NAME)
                    val androidItems =
                        if (withAndroidData){
                        IStorage.getAndroidDataItemsByPath(androidDataItems,IStorage.SearchSource.LOCAL_VECTOR_FILE_NAME)
                        }else null

                    if (mediaItems.size > 0) {
                        mediaItems.forEach {
                            val diff = similarityMap?.get(it.filePath)
                            // A path with no entry in similarityMap, or a null map, scores 0.0 but
                            // is still kept in the results.
                            it.similarity = if(diff!=null) diff*CloudRepository.RATIO else 0.0
                        }

                        LogUtil.d(
                            "$logTag SEARCH_RESULT",
                            "searchLocalTextVector in MediaStore size: " + mediaItems.size + "  onResult : " + mediaItems
                        )
                        items.addAll(mediaItems)
                    }
                    // A null androidItems, which is the withAndroidData = false case, counts as
                    // size 0, so androidItems!! is reached only when the list exists.
                    if ((androidItems?.size ?: 0) > 0) {
                        androidItems!!.forEach {
                            val diff = similarityMap?.get(it.filePath)
                            it.similarity = if(diff!=null) diff*CloudRepository.RATIO else 0.0
                        }
                        LogUtil.d(
                            "$logTag SEARCH_RESULT",
                            "searchLocalTextVector in AndroidData size: " + androidItems.size + " onResult : " + androidItems
                        )
                        items.addAll(androidItems)
                    }

                    if (items.isNotEmpty()) {
                        items.removeIf { false }

                        // Order is kept: media items, then Android data items, each wrapped in a
                        // LocalFileItem.
                        items.forEach { resultList.add(LocalFileItem(it))}
                        LogUtil.d(
                            "$logTag SEARCH_RESULT",
                            "searchLocalTextVector ALL size: " + resultList.size + " onResult:" + resultList.toString()
                        )
                    }
                }
            })
        }catch (e: Throwable ) {
            AppLogger.debugFlagged("$logTag SEARCH_RESULT",
                "e:${e.stackTraceToString()} searchLocalTextVector size:${0} costs:${System.currentTimeMillis() - startSearch}",true)
            // Items collected before the exception are not returned.
            return emptyList()
        }
        AppLogger.debugFlagged("$logTag SEARCH_RESULT",
            "searchLocalTextVector size:${resultList.size} costs:${System.currentTimeMillis() - startSearch}",true)

        return resultList
    }
