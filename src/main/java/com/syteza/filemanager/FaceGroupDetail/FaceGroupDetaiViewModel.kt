/*
 * Holds the image list of one face group and keeps it sorted, selectable and in step with the face
 * cluster store. Store calls go through FaceClusterInteractionManager on the IO dispatcher. Each
 * reload refills the shared personImageItems list and posts it to personImageItemsLiveData.
 * getPersonImageDetail sets personId, and noThisPeople, deletePerson and replaceCover read it with
 * !!, so they need a load to have run first. Removing every image, renaming or merging a group
 * posts a "face_data_changed" EventBus event, and similar-group lookups publish to groupLiveData.
 */
package com.syteza.filemanager.FaceGroupDetail

import android.app.Application
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import org.greenrobot.eventbus.EventBus
import com.syteza.filemanager.faceCluster.FaceClusterInteractionManager
import com.syteza.filemanager.faceCluster.PersonGroupItem
import com.syteza.filemanager.faceCluster.PersonImageDetail
import com.syteza.filemanager.faceCluster.PersonImageItem
import com.syteza.filemanager.model.BaseRepository
import com.syteza.filemanager.model.BaseViewModel
import com.syteza.filemanager.sort.Sort
import com.syteza.filemanager.utils.EventBusTag
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class FaceGroupDetaiViewModel(val app: Application, private val repository: FaceGroupDetailRepository) : BaseViewModel(app) {
    /**
     * Every reload sorts with these two fields. sort() uses its own arguments and does not write
     * them, so a later reload goes back to these values. onCleared resets them to TIME and
     * DESCEND.
     */
    var sortType = Sort.SortType.TIME
    var orderType = Sort.OrderType.DESCEND
    var personDetail: PersonImageDetail? = null
    var personId: String? = null
    /**
     * The same list instance is mutated in place and posted every time, so observers always get
     * this one object rather than a copy.
     */
    private val personImageItems = arrayListOf<PersonImageItem>()
    val personImageItemsLiveData = MutableLiveData<ArrayList<PersonImageItem>>()
    val replaceCoverResultLiveData = MutableLiveData<Boolean>()
    val personDetailLiveData = MutableLiveData<PersonImageDetail>()
    val groupLiveData = MutableLiveData<PersonGroupItem?>()

    companion object {
        private const val TAG = "FaceGroupDetailViewModel"
    }

    override fun getRepository(): BaseRepository {
        return repository
    }

    override fun onCleared() {
        super.onCleared()
        sortType = Sort.SortType.TIME
        orderType = Sort.OrderType.DESCEND
    }

    /**
     * Returns a Deferred so callers can await the finished load. personId is set before the store
     * is read. If getGroupDetail returns null, the old list is kept but still posted. If
     * imageItems is not an ArrayList, the cast falls back to an empty list.
     */
    fun getPersonImageDetail(personId: String): Deferred<Unit> = viewModelScope.async(Dispatchers.IO) {
        this@FaceGroupDetaiViewModel.personId = personId
        this@FaceGroupDetaiViewModel.personId?.let {
            personDetail = FaceClusterInteractionManager.getGroupDetail(
                getApplication(),
                it
            )
            personDetail?.let { detail ->
                personImageItems.clear()
                personImageItems.addAll(Sort.sortFaceClusters(
                    detail.imageItems as? ArrayList<PersonImageItem> ?: arrayListOf(),
                    sortType,
                    orderType
                ))
            }
            personImageItemsLiveData.postValue(personImageItems)
        }
    }

    /**
     * Awaiting the load means the similar-group query starts only after the detail and list are in
     * place.
     */
    fun queryPersonDetailAndQueryIsHaveSameGroup(personId: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            personId?.let {
                getPersonImageDetail(it).await()
                queryIshaveSameGroup()
            }
        }
    }

    /**
     * The images are only marked ignored in the store. The list is then rebuilt from a fresh group
     * read rather than by removing the items locally.
     */
    fun noThisPeople(personImageItemList: List<PersonImageItem>) {
        viewModelScope.launch(Dispatchers.IO) {
            val ids = personImageItemList.map {
                it.id
            }
            FaceClusterInteractionManager.markImagesIgnored(app, ids)
            personDetail = FaceClusterInteractionManager.getGroupDetail(
                app,
                personId!!
            )
            personDetail?.let { detail ->
                personImageItems.clear()
                personImageItems.addAll(Sort.sortFaceClusters(
                    detail.imageItems as? ArrayList<PersonImageItem> ?: arrayListOf(),
                    sortType,
                    orderType
                ))
            }
            // Checked on the reloaded list, so the event fires when the group is now empty.
            if (personImageItems.size == 0) {
                EventBus.getDefault().post(EventBusTag.create("face_data_changed", ""))
            }
            personImageItemsLiveData.postValue(personImageItems)
        }
    }

    /**
     * Follows the same reload path as noThisPeople, but it deletes the images from the store
     * instead of marking them ignored.
     */
    fun deletePerson(personImageItemList: List<PersonImageItem>) {
        viewModelScope.launch(Dispatchers.IO) {
            val ids = personImageItemList.map {
                it.id
            }
            FaceClusterInteractionManager.deleteImages(app, ids)
            personDetail = FaceClusterInteractionManager.getGroupDetail(
                app,
                personId!!
            )
            personDetail?.let { detail ->
                personImageItems.clear()
                personImageItems.addAll(Sort.sortFaceClusters(
                    detail.imageItems as? ArrayList<PersonImageItem> ?: arrayListOf(),
                    sortType,
                    orderType
                ))
            }
            // Checked on the reloaded list, so the event fires when the group is now empty.
            if (personImageItems.size == 0) {
                EventBus.getDefault().post(EventBusTag.create("face_data_changed", ""))
            }
            personImageItemsLiveData.postValue(personImageItems)
        }
    }

    /**
     * Builds a new list of the checked items on every read, in the current sort order.
     */
    val selectedPersonImageItems: List<PersonImageItem>
        get() {
            val result = arrayListOf<PersonImageItem>()
            personImageItems.forEach {
                if (it.isChecked) {
                    result.add(it)
                }
            }
            return result
        }

    /**
     * Returns true for an empty list, because there is no unchecked item to find.
     */
    val isAllSelected: Boolean
        get() {
            personImageItems.forEach {
                if (!it.isChecked) {
                    return false
                }
            }
            return true
        }

    /**
     * Sets every item to the opposite of the current all-selected state and returns the new state.
     * With 3 items and 2 checked, isAllSelected is false, so all 3 become checked and true is
     * returned.
     */
    fun toggleSelectAll(): Boolean {
        val isAllSelected = this.isAllSelected
        personImageItems.forEach {
            it.isChecked = !isAllSelected
        }
        return !isAllSelected
    }

    fun deselectAll() {
        personImageItems.forEach {
            it.isChecked = false
        }
    }

    fun sort(sortType: Sort.SortType, orderType: Sort.OrderType) {
        // viewModelScope runs on the main dispatcher, so only the sorting moves to IO. The clear
        // and refill below run after it completes.
        viewModelScope.launch {
            val sortDeferred = async(Dispatchers.IO) {
                Log.d("jdoetest", "sortType is:${sortType.title(app)},${orderType.title(app)}")
                Sort.sortFaceClusters(personImageItems, sortType, orderType)
            }
            // Let the sorting finish before the source list is cleared
            sortDeferred.await()
            personImageItems.clear()
            // This second await does not suspend, because the Deferred has already completed; it
            // only returns the sorted result.
            personImageItems.addAll(sortDeferred.await())
            personImageItemsLiveData.postValue(personImageItems)
        }
    }

    fun removeFileList(removedIdList: List<String>) {
        viewModelScope.launch(Dispatchers.IO) {
            // Items are matched against removedIdList by path, not by id.
            personImageItems.removeIf {
                removedIdList.contains(it.path)
            }
            personImageItemsLiveData.postValue(personImageItems)
        }
    }

    fun replaceCover(personImageItem: PersonImageItem) {
        viewModelScope.launch(Dispatchers.IO) {
            // Adds the chosen image to the current group by image id. The returned Boolean is
            // posted as-is for the UI to report.
            val result = FaceClusterInteractionManager.addImageToGroup(
                app,
                personId!!,
                personImageItem.id
            )
            Log.d("FaceGroupDetailViewModel", "replaceCover result is:$result")
            replaceCoverResultLiveData.postValue(result)
        }
    }

    fun setNotSimilarPerson(groupId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            personId?.let {
                // If bindCompareGroup throws, runCatching discards the failure and the
                // similar-group query is skipped.
                runCatching {
                    FaceClusterInteractionManager.bindCompareGroup(app, groupId, it)
                    queryIshaveSameGroup()
                }
            }
        }
    }

    fun queryIshaveSameGroup() {
        viewModelScope.launch(Dispatchers.IO) {
            personId?.let {
                Log.d(TAG, "query group id is:$it")
                // The group may be null. Posting null lets observers clear any similar-group
                // prompt.
                val group = FaceClusterInteractionManager.findSimilarPerson(app, it)
                Log.d(TAG, "get group id is:${group?.id}")
                groupLiveData.postValue(group)
            }
        }
    }

    fun setPersonName(name: String) {
        Log.d(TAG, "setPersonName is:$name,id is$personId")
        viewModelScope.launch(Dispatchers.IO) {
            // If the name already belongs to a person, that person's detail is posted and nothing
            // is renamed. Otherwise the alias is set, the change event is posted and the group is
            // reloaded without awaiting.
            if (FaceClusterInteractionManager.isAliasUsed(app, name)) {
                val personImageDetail = FaceClusterInteractionManager.getPersonDetail(app, name)
                personDetailLiveData.postValue(personImageDetail)
            } else {
                personId?.let {
                    FaceClusterInteractionManager.setGroupAlias(app, it, name)
                    EventBus.getDefault().post(EventBusTag.create("face_data_changed", ""))
                    getPersonImageDetail(it)
                }
            }
        }
    }

    fun haveSimilarGroup(name: String?, groupId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // Re-queries only when combineGroup resolves non-null, which happens only when a
            // personId existed before the merge.
            val result = combineGroup(name, groupId).await()
            result?.run {
                queryIshaveSameGroup()
            }
        }
    }

    // Resolves to the person id that was current before combining, or null if there was none
    fun combineGroup(name: String?, groupId: String): Deferred<String?> = viewModelScope.async(Dispatchers.IO) {
        // Captured first because personId is overwritten with the merged group id once the merge
        // succeeds.
        val currentId = personId
        currentId?.let {
            val resultGroupId = FaceClusterInteractionManager.combineGroups(
                app,
                name,
                listOf(groupId, it)
            )
            // If combineGroups returns null, personId stays unchanged and no event or reload
            // happens, but the old id is still returned.
            resultGroupId?.let { result ->
                personId = result
                Log.d(TAG, "combine groupid is:$personId")
                EventBus.getDefault().post(EventBusTag.create("face_data_changed", ""))
                personId?.let {
                    // Awaited so that the Deferred completes only after the merged group's list
                    // has been reloaded.
                    getPersonImageDetail(it).await()
                }
            }
        }
        currentId
    }
}
