/*
 * Builds the grouped file list for one quick-entry category and posts it to the view model's
 * grouped LiveData. Files from the given local groups are merged with remote results from the
 * storage repository. The remote side makes one query per category, or two for the fallback
 * category, and any remote failure posts a Failure and stops. The merged list is then split by
 * groupQuickEntryFiles on a background dispatcher into six maps sorted by descending key. Only the
 * map matching the requested name is posted.
 */
package com.syteza.filemanager.model

import com.syteza.filemanager.Resource
import com.syteza.filemanager.BaseFileInfo
import com.syteza.filemanager.absstorage.AppFile
import com.syteza.filemanager.absstorage.BaseFileInfoGroup
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.utils.AppLogger
import java.util.TreeMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reverses natural String order so the TreeMaps below iterate keys in descending order, e.g. "b"
 * comes before "a".
 */
private fun compareNamesReversed(o1: String, o2: String): Int = o2.compareTo(o1)

// Adds the remote files on success; on failure logs, posts the error and returns false.
private fun StorageViewModel.appendRemote(
    files: CopyOnWriteArrayList<BaseFileInfo>,
    result: Resource<ArrayList<BaseFileInfo>>
): Boolean {
    when (result) {
        is Resource.Success -> {
            // Null data counts as success with nothing added; any Resource other than Success or
            // Failure also returns true and adds nothing.
            result.data?.let { files.addAll(it) }
        }
        is Resource.Failure -> {
            AppLogger.error("StorageViewModel", "query remote device file error:${result.throwable?.message}")
            // Because the Failure is already posted here, callers only need to return when this
            // yields false.
            groupedLiveData.postValue(Resource.Failure(result.throwable))
            return false
        }
        else -> {}
    }
    return true
}

suspend fun loadQuickEntryFileGroup(
    model: StorageViewModel,
    fileSource: Int,
    localBaseInfoGroups: ArrayList<BaseFileInfoGroup>?,
    name: IStorage.Name?,
    sourceType: Int
) {
    val files = CopyOnWriteArrayList<BaseFileInfo>()

    // A local source returns before any query or grouping, so nothing is posted for it.
    if (fileSource == AppFile.FileSource.LOCAL.ordinal) {
        return
    }

    localBaseInfoGroups?.forEach { group ->
        files.addAll(group.fileInfos)
    }

    val repository = model.storageRepository
    when (name) {
        IStorage.Name.LATEST -> {
            // LATEST makes a single query with type -1 instead of the per-category types below.
            val latestResult = repository.getQuickEntryRemoteFiles(-1, sourceType)
            if (!model.appendRemote(files, latestResult)) {
                return
            }
        }
        else -> {
            // Remote query type per category; type 0 is followed by a query of type 5
            val type = when (name) {
                IStorage.Name.PIC -> 1
                IStorage.Name.VIDEO -> 2
                IStorage.Name.AUDIO -> 3
                IStorage.Name.DOC -> 4
                else -> 0
            }
            val categoryResult = repository.getQuickEntryRemoteFiles(type, sourceType)
            if (!model.appendRemote(files, categoryResult)) {
                return
            }
            if (type == 0) {
                val otherResult = repository.getQuickEntryRemoteFiles(5, sourceType)
                if (!model.appendRemote(files, otherResult)) {
                    return
                }
            }
        }
    }

    // Each map is filled by groupQuickEntryFiles, and the reversed comparator makes values() start
    // with the lexically greatest key.
    val latestMap = TreeMap<String, BaseFileInfoGroup>(Comparator { o1, o2 -> compareNamesReversed(o1, o2) })
    val picMap = TreeMap<String, BaseFileInfoGroup>(Comparator { o1, o2 -> compareNamesReversed(o1, o2) })
    val videoMap = TreeMap<String, BaseFileInfoGroup>(Comparator { o1, o2 -> compareNamesReversed(o1, o2) })
    val audioMap = TreeMap<String, BaseFileInfoGroup>(Comparator { o1, o2 -> compareNamesReversed(o1, o2) })
    val docMap = TreeMap<String, BaseFileInfoGroup>(Comparator { o1, o2 -> compareNamesReversed(o1, o2) })
    val otherMap = TreeMap<String, BaseFileInfoGroup>(Comparator { o1, o2 -> compareNamesReversed(o1, o2) })

    // Grouping runs on the dispatcher returned by Dispatchers.Default, and the maps are read only after it
    // has finished.
    withContext(Dispatchers.Default) {
        groupQuickEntryFiles(
            files,
            name,
            latestMap,
            videoMap,
            picMap,
            audioMap,
            docMap,
            otherMap
        )
    }

    // Only one map is published; a null name or any name not listed falls to otherMap, the same
    // case that took type 0 above.
    when (name) {
        IStorage.Name.LATEST -> {
            // ArrayList copies the values view, so the posted list does not change if the map
            // does.
            model.groupedLiveData.postValue(Resource.Success(ArrayList(latestMap.values)))
        }
        IStorage.Name.PIC -> {
            model.groupedLiveData.postValue(Resource.Success(ArrayList(picMap.values)))
        }
        IStorage.Name.VIDEO -> {
            model.groupedLiveData.postValue(Resource.Success(ArrayList(videoMap.values)))
        }
        IStorage.Name.AUDIO -> {
            model.groupedLiveData.postValue(Resource.Success(ArrayList(audioMap.values)))
        }
        IStorage.Name.DOC -> {
            model.groupedLiveData.postValue(Resource.Success(ArrayList(docMap.values)))
        }
        else -> {
            model.groupedLiveData.postValue(Resource.Success(ArrayList(otherMap.values)))
        }
    }
}
