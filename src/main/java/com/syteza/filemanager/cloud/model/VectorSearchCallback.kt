/*
 * Receives the results of a FAISS image search and appends them to a list supplied by the caller.
 * Media store paths are always resolved to FileInfo; Android data paths are resolved only when
 * withAndroidData is true. Each resolved file gets its similarity score, looked up by file path.
 * All files are then wrapped as LocalFileItem, with media store entries first.
 */
package com.syteza.filemanager.cloud.model

import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.absstorage.LocalFileItem
import com.syteza.filemanager.search.database.entities.VectorFileMappingStruct
import com.syteza.filemanager.search.vecbase.FaissBizAdapter

/**
 * results belongs to the caller and is changed in place; nothing here clears it, so earlier
 * entries remain.
 */
class VectorSearchCallback(
    private val repository: CloudRepository,
    private val withAndroidData: Boolean,
    private val results: ArrayList<LocalFileItem>
) : FaissBizAdapter.SearchCallback {

    override fun onResults(
        vectorResults: List<VectorFileMappingStruct>?,
        mediaStorePaths: List<String>?,
        androidDataPaths: List<String>?,
        similarities: HashMap<String, Double>?
    ) {
        LogUtil.d(repository.logTag, "searchLocalImageVector vectorResult: $vectorResults")
        val fileList = mutableListOf<FileInfo>()
        // Unlike VectorV2SearchCallback, no time range, type or subType filter is applied here.
        val filePathList4MediaStore = IStorage.getItemListByPathMediaStore(mediaStorePaths, IStorage.SearchSource.LOCAL_VECTOR_IMAGE)
        // When withAndroidData is false this is null, and androidDataPaths are ignored entirely.
        val filePathList4AppData = if (!withAndroidData) null else IStorage.getAndroidDataItemsByPath(androidDataPaths, IStorage.SearchSource.LOCAL_VECTOR_IMAGE)

        if (filePathList4MediaStore.size > 0) {
            for (fileInfo in filePathList4MediaStore) {
                // The score key is the resolved filePath; a path missing from similarities, or a
                // null map, gives 0.0.
                fileInfo.similarity = similarities?.get(fileInfo.filePath) ?: 0.0
            }
            LogUtil.d(repository.logTag + " SEARCH_RESULT", "searchLocalImageVector in MediaStore size:" + filePathList4MediaStore.size + " onResult:" + "\n" + filePathList4MediaStore)
            fileList.addAll(filePathList4MediaStore)
        }
        if (filePathList4AppData != null && filePathList4AppData.size > 0) {
            for (fileInfo in filePathList4AppData) {
                fileInfo.similarity = similarities?.get(fileInfo.filePath) ?: 0.0
            }
            LogUtil.d(repository.logTag + " SEARCH_RESULT", "searchLocalImageVector in AndroidData size:" + filePathList4AppData.size + " onResult:" + "\n" + filePathList4AppData)
            fileList.addAll(filePathList4AppData)
        }
        if (fileList.isNotEmpty()) {
            // No entry is filtered out at present
            fileList.removeIf { false }
            // Appends rather than replaces, so the logged size also counts anything results
            // already held.
            fileList.forEach { fileInfo -> results.add(LocalFileItem(fileInfo)) }
            LogUtil.d(repository.logTag + " SEARCH_RESULT", "searchLocalImageVector ALL size:" + results.size + " onResult:" + "\n" + results.toString())
        }
    }
}
