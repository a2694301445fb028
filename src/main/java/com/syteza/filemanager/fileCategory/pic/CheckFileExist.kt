/*
 * Finds album photos whose files are gone from disk and republishes the album list without them.
 * Each (album path, file) pair is checked in its own async task, and the results are awaited
 * together. Missing files are then removed from a copy of albumPathListMap. Only if something was
 * removed is the copy stored in model.albumPathMap and a rebuilt AlbumModel list posted to
 * model.albumListState.
 */
package com.syteza.filemanager.fileCategory.pic

import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.Resource
import com.syteza.filemanager.absstorage.FileInfo
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.isActive
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

// 检查相册中的文件是否存在，移除已不存在的文件后重新发布相册列表
suspend fun CoroutineScope.checkFileExist(
    albumPathList: MutableList<String>,
    albumPathListMap: MutableMap<String, MutableList<FileInfo>>,
    model: AlbumViewModel
) {
    withContext(Dispatchers.Default) {
        val begin = System.currentTimeMillis()
        // Flattens the map to one pair per file and keeps the album key, so a missing file can be
        // removed from the right list; keys absent from the map add nothing.
        val list = albumPathList.flatMap { key ->
            (albumPathListMap[key] ?: emptyList()).map {
                Pair(key, it)
            }
        }
        val deferredList = mutableListOf<Deferred<Pair<String, FileInfo>?>>()
        list.forEach {
            val deferred = async(Dispatchers.Default) {
                // A task yields its pair only when the file no longer exists, so every non-null
                // result marks a removal.
                if (!File(it.second.filePath).exists()) {
                    it
                } else {
                    null
                }
            }
            // If the scope is cancelled while tasks are being launched, the check ends here and
            // nothing is published.
            if (!isActive) {
                return@withContext
            }
            deferredList.add(deferred)
        }
        val isAllDeferredRes = deferredList.awaitAll()
        var isNeedCallbackSortState = false
        // Edits go to a copy, and each changed album gets a new list, so the caller's map and
        // lists are left untouched.
        val albumPathDeleteMap = albumPathListMap.toMutableMap()
        isAllDeferredRes.forEach {
            if (!isActive) {
                return@withContext
            }
            if (it != null) {
                isNeedCallbackSortState = true
                val pathKey = it.first
                val listValue = albumPathDeleteMap[pathKey] ?: emptyList()
                val list1 = listValue.toMutableList()
                // remove drops the first element equal to the FileInfo.
                list1.remove(it.second)
                albumPathDeleteMap[pathKey] = list1
            }
        }

        LogUtil.d(
            "album_dev", "check exist ost: ${System.currentTimeMillis() - begin}"
        )

        // When no file is missing, neither the model's map nor albumListState is touched.
        if (isNeedCallbackSortState) {
            // albumPathMap is replaced under the model's mutex.
            model.mutex.withLock {
                model.albumPathMap = albumPathDeleteMap

            }
            val deferred2 = async(Dispatchers.Default) {
                albumPathList.map {
                    val albumList = albumPathDeleteMap[it]
                    // Albums left empty are dropped: an album of 3 files with all 3 missing
                    // disappears, while one with 1 missing shows number 2.
                    if (albumList != null && albumList.isNotEmpty()) {
                        AlbumModel(
                            filePath = it, photoList = albumList, number = albumList.size
                        )
                    } else {
                        null
                    }
                }.filterNotNull()
            }

            val albumDetailListValue = deferred2.await()
            model.albumListState.postValue(Resource.Success(albumDetailListValue))
        }
    }
}
