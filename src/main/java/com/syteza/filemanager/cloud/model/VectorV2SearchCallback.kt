/*
 * Handles FAISS image-search results like VectorSearchCallback, but resolves each path list
 * through the filtered lookups. Only files inside the startTime to endTime range that match type
 * and subType are kept. Matches get a similarity score by file path and are appended to the
 * caller's list as LocalFileItem, with media store entries before Android data ones.
 */
package com.syteza.filemanager.cloud.model

import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.absstorage.LocalFileItem
import com.syteza.filemanager.search.database.entities.VectorFileMappingStruct
import com.syteza.filemanager.search.vecbase.FaissBizAdapter

/**
 * Filter values are fixed at construction and reused on every onResults call; results is the
 * caller's list, filled in place.
 */
class VectorV2SearchCallback(
    private val repository: CloudRepository,
    private val startTime: Long,
    private val endTime: Long,
    private val type: Int,
    private val subType: Int,
    private val withAndroidData: Boolean,
    private val results: ArrayList<LocalFileItem>
) : FaissBizAdapter.SearchCallback {

    override fun onResults(
        vectorResults: List<VectorFileMappingStruct>?,
        mediaStorePaths: List<String>?,
        androidDataPaths: List<String>?,
        similarities: HashMap<String, Double>?
    ) {
        LogUtil.d(repository.logTag, "searchLocalImageVectorV2 vectorResult: $vectorResults")
        val fileList = mutableListOf<FileInfo>()
        val filePathList4MediaStore = IStorage.getItemListByPathFiltered(mediaStorePaths, startTime, endTime, type, subType, IStorage.SearchSource.LOCAL_VECTOR_IMAGE)
        // Android data paths are skipped entirely unless withAndroidData is true; they get the
        // same filter arguments as media store paths.
        val filePathList4AppData = if (!withAndroidData) null else IStorage.getAndroidDataItemsFiltered(androidDataPaths, startTime, endTime, type, subType, IStorage.SearchSource.LOCAL_VECTOR_IMAGE)

        if (filePathList4MediaStore.size > 0) {
            for (fileInfo in filePathList4MediaStore) {
                // Files whose filePath is absent from similarities, or when the map is null, get
                // 0.0.
                fileInfo.similarity = similarities?.get(fileInfo.filePath) ?: 0.0
            }
            LogUtil.d(repository.logTag + " SEARCH_RESULT", "searchLocalImageVectorV2 in MediaStore size:" + filePathList4MediaStore.size + " onResult:" + "\n" + filePathList4MediaStore)
            fileList.addAll(filePathList4MediaStore)
        }
        if (filePathList4AppData != null && filePathList4AppData.size > 0) {
            for (fileInfo in filePathList4AppData) {
                fileInfo.similarity = similarities?.get(fileInfo.filePath) ?: 0.0
            }
            LogUtil.d(repository.logTag + " SEARCH_RESULT", "searchLocalImageVectorV2 in AndroidData size:" + filePathList4AppData.size + " onResult:" + "\n" + filePathList4AppData)
            fileList.addAll(filePathList4AppData)
        }
        if (fileList.isNotEmpty()) {
            // Items are appended, so entries that results held before remain, and the logged size
            // includes them.
            fileList.forEach { fileInfo -> results.add(LocalFileItem(fileInfo)) }
            LogUtil.d(repository.logTag + " SEARCH_RESULT", "searchLocalImageVectorV2 ALL size:" + results.size + " onResult:" + "\n" + results.toString())
        }
    }
}
