/*
 * Shows a grid of files taken from a cache shared by every instance, which must already hold the
 * files when the view model is built because init reads it. On creation the cache is either sorted
 * (search) or copied as it is (home) into this instance's own list. Later removals, renames and
 * selection change only that list and publish it through LiveData. Each item's isChecked flag
 * holds the selection, while selectMode only tells observers whether selection is on. Clearing the
 * view model empties the shared cache.
 */
package com.syteza.filemanager.cloud

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.BaseFileInfo
import com.syteza.filemanager.DeviceType
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil
import com.syteza.filemanager.model.BaseRepository
import com.syteza.filemanager.model.BaseViewModel
import com.syteza.filemanager.model.PrivacySpaceRepository
import com.syteza.filemanager.sort.Sort
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.utils.FileInfoUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class GridImageListViewModel(
    private val application: Application,
    private val fromType: GridImageListFragment.FromType
) : BaseViewModel(application) {
    /**
     * This instance's working list. Renames and removals change it and never the shared cache.
     */
    private val fileList = MutableLiveData<List<BaseFileInfo>>()
    private val selectMode = MutableLiveData<Boolean>()
    /**
     * Used only by the search-case sort in init. sort() takes its own arguments and does not store
     * them here.
     */
    var sortType = Sort.SortType.DEFAULT
    var orderType = Sort.OrderType.DESCEND

    init {
        if (fromType == GridImageListFragment.FromType.SEARCH) {
            sort(sortType, orderType)
        } else if (fromType == GridImageListFragment.FromType.HOME) {
            // The home case posts the cache unsorted. Any other fromType leaves fileList without a
            // value until sort is called.
            fileList.postValue(cachedFiles.value)
        }
    }

    fun getSelectMode(): LiveData<Boolean> = selectMode

    /**
     * Sorts the shared cache, not fileList, so the sorted result replaces any removals or renames
     * already made to fileList.
     */
    fun sort(sortType: Sort.SortType, orderType: Sort.OrderType) {
        viewModelScope.launch {
            val sort = async(Dispatchers.Default) {
                Sort.sortBaseInfos(
                    cachedFiles.value ?: emptyList(), sortType, orderType
                )
            }.await()
            fileList.postValue(sort)
        }
    }

    fun getFileList(): LiveData<List<BaseFileInfo>> = fileList

    fun enterSelectMode() {
        selectMode.postValue(true)
    }

    fun isAllChecked(): Boolean {
        // Returns false when the list has no value. An empty list counts as all checked, because
        // all on no items is true.
        if (fileList.value?.all { it.isChecked } ?: return false) {
            return true
        }
        return false
    }

    /**
     * If every item is checked, all are unchecked and false is returned. Otherwise all are checked
     * and true is returned: for example, 2 of 3 checked leads to all 3 checked.
     */
    fun toggleSelectAll(): Boolean {
        val isAllChecked = isAllChecked()
        fileList.value?.let {
            for (baseFileInfo in it) {
                baseFileInfo.isChecked = !isAllChecked
            }
        }
        return !isAllChecked
    }

    fun clearSelection() {
        selectMode.postValue(false)
        // The flags are changed in place without a new post, so fileList observers are not
        // notified of the unchecking.
        fileList.value?.forEach { it.isChecked = false }
    }


    fun removeFiles(removedIdList: List<String>) {
        viewModelScope.launch {
            val newList = async(Dispatchers.Default) {
                // Works on a copy. If fileList has no value, an empty list is posted.
                fileList.value?.toMutableList()?.apply {
                    removeIf {
                        isRemovedFile(removedIdList, it)
                    }
                } ?: emptyList()
            }.await()
            fileList.postValue(newList)
        }
    }

    // Remote device files are identified as "localFileId,deviceRegId"
    private fun isRemovedFile(removedIdList: List<String>, item: BaseFileInfo): Boolean {
        return if (FileInfoUtils.isRemoteDeviceFile(item)) {
            FileInfoUtils.toRemoteDeviceFile(item)?.let {
                // For example, localfileid 12 and deRegId abc match the id "12,abc". An item that
                // cannot be converted counts as not removed.
                removedIdList.contains("${it.localfileid},${it.deRegId}")
            } ?: false
        } else {
            removedIdList.contains(item.baseId)
        }
    }

    fun getCheckedItems(): List<BaseFileInfo> {
        return fileList.value?.filter { it.isChecked } ?: emptyList()
    }

    fun renameFile(originalFilePath: String, newFilePath: String) {
        // Only LOCAL entries whose baseId equals the old path match. baseId takes the new path so
        // that a later rename can find the entry again. If nothing matches, nothing is posted.
        val list = fileList.value?.toMutableList() ?: return
        val index = list.indexOfFirst {
            it.deviceType == DeviceType.LOCAL && it.baseId == originalFilePath
        }.takeIf { it >= 0 } ?: return
        FileInfoUtils.toFileInfo(list[index])?.apply {
            filePath = newFilePath
            fileName = File(newFilePath).name
            list[index].name = fileName
            list[index].baseId = newFilePath
            fileList.postValue(list)
        }
    }

    fun renameCloudFile(file: LcgFile) {
        val list = fileList.value?.toMutableList() ?: return
        val index = list.indexOfFirst {
            it.deviceType == DeviceType.CLOUD && it.baseId == file.fileId
        }.takeIf { it >= 0 } ?: return
        // Cloud entries match on fileId, and their baseId is left as it is.
        FileInfoUtils.toLcgFile(list[index])?.apply {
            // The list entry and its LcgFile take the renamed file's name.
            fileName = file.fileName
            list[index].name = fileName
            fileList.postValue(list)
        }
    }

    override fun getRepository(): BaseRepository {
        return PrivacySpaceRepository(application)
    }

    override fun onCleared() {
        super.onCleared()
        updateCachedFiles(emptyList())
        LogUtil.d("jsmith", "onCleared")
    }

    fun collectRemovedIds() {
        // Ids are read under the keys "LOCAL" and "CLOUD" and cast to string lists. A missing key
        // gives an empty list.
        val localMoveList = RemoteTaskUtil.taskMap["LOCAL"] as List<String>? ?: emptyList()
        val cloudMoveList = RemoteTaskUtil.taskMap["CLOUD"] as List<String>? ?: emptyList()
        removeFiles(localMoveList + cloudMoveList)
    }

    companion object {
        private val cachedFiles = MutableLiveData<List<BaseFileInfo>>(emptyList())

        fun updateCachedFiles(list: List<BaseFileInfo>) {
            cachedFiles.postValue(list)
        }
    }
}
