package com.syteza.filemanager.cloud.model

import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.absstorage.LocalFileItem
import com.syteza.filemanager.search.database.entities.VectorFileMappingStruct
import com.syteza.filemanager.search.vecbase.FaissBizAdapter
import com.syteza.filemanager.search.vecbase.VectorFileDataManager
import com.syteza.filemanager.utils.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CloudRepository {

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
        // An empty filter returns at once, with no OCR lookup and no timing log.
        if (filter.isEmpty()) return@withContext results
        val localStatTime = System.currentTimeMillis()

        runCatching {
            val allMarksList = VectorFileDataManager.getInstance().searchOcr(filter)
            allMarksList.isEmpty()

            val localPathList = allMarksList.map { it.filePath }
            val fileList = ArrayList<FileInfo>()
            // A failure in the storage lookups is caught here rather than by runCatching, so the
            // method still returns normally, with an empty list if both lookups failed together or
            // only the MediaStore items gathered before a later failure.
            try {
                val searchSource = IStorage.SearchSource.LOCAL_OCR

                // 使用 searchMediaStoreByPaths 对 MediaStore 文件进行时间 + 类型 + 路径过滤
                val fileListInSearchPaths = IStorage.searchMediaStoreByPaths(
                    localPathList,
                    startTime,
                    endTime,
                    type,
                    subType,
                    searchSource
                )
                AppLogger.debug(getLogTag(), "searchLocalOCRV2 FIND fileList in MediaStore:$fileListInSearchPaths")

                // 搜索 AndroidData 中的文件（如果需要）
                val fileListInSearchPathsInAndroidData = if (withAndroidData) {
                    IStorage.getAndroidDataItemsFiltered(localPathList, startTime, endTime, type, subType, searchSource)
                } else null
                AppLogger.debug(getLogTag(), "searchLocalOCRV2 FIND fileList in AndroidData:$fileListInSearchPathsInAndroidData")

                // MediaStore items are added before Android data items, so results keep that
                // source order.
                if (fileListInSearchPaths.isNotEmpty()) fileList.addAll(fileListInSearchPaths)
                if (!fileListInSearchPathsInAndroidData.isNullOrEmpty()) fileList.addAll(fileListInSearchPathsInAndroidData)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (fileList.isNotEmpty()) {
                for (item in fileList) {
                    // Every OCR text hit gets the fixed score 0.41, so these results compare with
                    // vector results only through that constant, e.g. they sit above a vector hit
                    // with raw score 0.6 (0.378) and below one with 0.7 (0.441).
                    item.similarity = 0.41
                }
                LogUtil.d(getLogTag() + " SEARCH_RESULT", "searchLocalOCRV2 in vector_file_mapping size: ${fileList.size}  onResult : $fileList")
            }

            if (fileList.isNotEmpty()) {
                for (fileInfo in fileList) {
                    results.add(LocalFileItem(fileInfo))
                }
                LogUtil.d(getLogTag() + " SEARCH_RESULT", "searchLocalOCRV2 ALL size: ${results.size} onResult:$results")
            }
            results
        }.fold(
            onSuccess = {
                AppLogger.d(getLogTag() + " SEARCH_RESULT", "searchLocalOCRV2 size:${it.size} costs:${System.currentTimeMillis() - localStatTime}", true)
                it
            },
            onFailure = {
                AppLogger.d(getLogTag() + " SEARCH_RESULT", "e searchLocalOCRV2 size:0 costs:${System.currentTimeMillis() - localStatTime}", true)
                emptyList()
            }
        )
    }

    suspend fun searchLocalOCR(filter: String, withAndroidData: Boolean): List<LocalFileItem> = withContext(Dispatchers.IO) {
        val results = ArrayList<LocalFileItem>()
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
                // Only this second MediaStore lookup is used; the result of the call above is
                // discarded.
                val fileListInSearchPaths = IStorage.getItemListByPathMediaStore(localPathList, searchSource)
                AppLogger.debug(getLogTag(), "searchLocalOCR FIND fileList in MediaStore:$fileListInSearchPaths")
                val fileListInSearchPathsInAndroidData = if (withAndroidData) {
                    IStorage.getAndroidDataItemsByPath(localPathList, searchSource)
                } else null
                AppLogger.debug(getLogTag(), "searchLocalOCR FIND fileList in AndroidData:$fileListInSearchPathsInAndroidData")

                if (fileListInSearchPaths.isNotEmpty()) fileList.addAll(fileListInSearchPaths)
                if (!fileListInSearchPathsInAndroidData.isNullOrEmpty()) fileList.addAll(fileListInSearchPathsInAndroidData)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (fileList.isNotEmpty()) {
                for (item in fileList) {
                    item.similarity = 0.41
                }
                LogUtil.d(getLogTag() + " SEARCH_RESULT", "searchLocalOCR in vector_file_mapping size: ${fileList.size}  onResult : $fileList")
            }

            if (fileList.isNotEmpty()) {
                // Drops null entries before each item is wrapped in a LocalFileItem.
                fileList.removeIf { it == null }
                for (fileInfo in fileList) {
                    results.add(LocalFileItem(fileInfo))
                }
                LogUtil.d(getLogTag() + " SEARCH_RESULT", "searchLocalOCR ALL size: ${results.size} onResult:$results")
            }
            results
        }.fold(
            onSuccess = {
                AppLogger.d(getLogTag() + " SEARCH_RESULT", "searchLocalOCR size:${it.size} costs:${System.currentTimeMillis() - localStatTime}", true)
                it
            },
            onFailure = {
                AppLogger.d(getLogTag() + " SEARCH_RESULT", "e searchLocalOCR size:0 costs:${System.currentTimeMillis() - localStatTime}", true)
                emptyList()
            }
        )
    }

    /**
     * Results are filled only inside the searchOcr callback, so the returned list holds entries
     * only if that callback runs before searchOcr returns; a deferred callback leaves the caller
     * with an empty list. The same holds for searchLocalImageVectorV2 and the list handed to
     * ImageVectorCallback.
     */
    suspend fun searchLocalOCRVector(keyword: String, withAndroidData: Boolean): List<LocalFileItem> = withContext(Dispatchers.IO) {
        val localStatTime = System.currentTimeMillis()

        runCatching {
            val results = ArrayList<LocalFileItem>()
            // Asks for at most 50 OCR vector matches; the image search below asks for 500.
            FaissBizAdapter.instance.searchOcr(keyword, 50, object : FaissBizAdapter.SearchCallback {
                override fun onResults(
                    vectorResult: List<VectorFileMappingStruct?>,
                    fileList: List<String>,
                    fileListInAndroidData: List<String>,
                    filePathToSimilarity: HashMap<String, Double>?
                ) {
                    LogUtil.d(getLogTag(), "searchLocalOCRVector vectorResult:$vectorResult")
                    val allFileList = ArrayList<FileInfo>()
                    val searchSource = IStorage.SearchSource.LOCAL_VECTOR_OCR
                    // Paths from fileList are resolved through MediaStore and paths from
                    // fileListInAndroidData through the Android data lookup, each tagged with
                    // LOCAL_VECTOR_OCR.
                    val fileListInSearchPaths = IStorage.getItemListByPathMediaStore(fileList, searchSource)
                    val fileListInSearchPathsInAndroidData = if (withAndroidData) {
                        IStorage.getAndroidDataItemsByPath(fileListInAndroidData, searchSource)
                    } else null

                    if (fileListInSearchPaths.isNotEmpty()) {
                        for (item in fileListInSearchPaths) {
                            val score = filePathToSimilarity?.get(item.filePath)
                            // Vector matches are scaled to 0.63 of their raw score, e.g. a raw 0.9
                            // becomes 0.567; a path missing from filePathToSimilarity, or a null
                            // map, gives 0.0 so it ranks below every scored match.
                            item.similarity = if (score != null) (0.63 * score) else 0.0
                        }
                        LogUtil.d(getLogTag() + " SEARCH_RESULT", "searchLocalOCRVector in MediaStore size: ${fileListInSearchPaths.size}  onResult : $fileListInSearchPaths")
                        allFileList.addAll(fileListInSearchPaths)
                    }

                    // The size check guards the non-null assertion on the next line: the list is
                    // null when withAndroidData is false.
                    if ((fileListInSearchPathsInAndroidData?.size ?: 0) > 0) {
                        for (item in fileListInSearchPathsInAndroidData!!) {
                            val score = filePathToSimilarity?.get(item.filePath)
                            item.similarity = if (score != null) (0.63 * score) else 0.0
                        }
                        LogUtil.d(getLogTag() + " SEARCH_RESULT", "searchLocalOCRVector in AndroidData size: ${fileListInSearchPathsInAndroidData.size} onResult : $fileListInSearchPathsInAndroidData")
                        allFileList.addAll(fileListInSearchPathsInAndroidData)
                    }

                    if (allFileList.isNotEmpty()) {
                        allFileList.removeIf { false }
                        for (fileInfo in allFileList) {
                            results.add(LocalFileItem(fileInfo))
                        }
                        LogUtil.d(getLogTag() + " SEARCH_RESULT", "searchLocalOCRVector ALL size: ${results.size} onResult:${results.toString()}")
                    }
                }
            })
            results
        }.fold(
            onSuccess = {
                AppLogger.d(getLogTag() + " SEARCH_RESULT", "searchLocalOCRVector size:${it.size} costs:${System.currentTimeMillis() - localStatTime}", true)
                it
            },
            onFailure = { e ->
                AppLogger.d(getLogTag() + " SEARCH_RESULT", "e:${e.stackTraceToString()} searchLocalOCRVector size:0 costs:${System.currentTimeMillis() - localStatTime}", true)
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
        // Timing starts before the search, so the logged cost covers the vector search and the
        // filtering done in the callback.
        val localStatTime = System.currentTimeMillis()
        runCatching {
            val results = ArrayList<LocalFileItem>()
            // The time range, type, subType and Android data filtering are applied inside
            // ImageVectorCallback, which appends matches to results.
            FaissBizAdapter.instance.searchImages(
                keyword, 500,
                ImageVectorCallback(
                    this@CloudRepository, startTime, endTime, type, subType, withAndroidData, results
                )
            )
            results
        }.fold(
            onSuccess = {
                AppLogger.d(getLogTag() + " SEARCH_RESULT", "searchLocalImageVectorV2 size:${it.size} costs:${System.currentTimeMillis() - localStatTime}", true)
                it
            },
            onFailure = {
                AppLogger.d(getLogTag() + " SEARCH_RESULT", "e searchLocalImageVectorV2 size:0 costs:${System.currentTimeMillis() - localStatTime}", true)
                emptyList()
            }
        )
    }
}
