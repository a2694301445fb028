package com.syteza.filemanager.model

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.lenovo.lsf.lenovoid.UkiInfo
import com.syteza.filemanager.Resource
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.mirror.data.entities.RecycleFile
import com.syteza.filemanager.mirror.sync.RemoteFileTaskInfo
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil
import com.syteza.filemanager.remoteDevice.RemoteDeviceFileListModel
import com.syteza.filemanager.sync.LcgFile
import kotlinx.coroutines.launch

/**
 * View model shared by every screen for deletes that may span local, cloud and remote-device
 * files. Local and cloud results are posted on opLiveData (opType 27 local, 28 cloud); remote
 * deletes are handed to the task engine, whose results come back through RemoteEventManager.
 * The companion keeps the app-wide remote file sets and the signed-in user's profile.
 */
class GlobalViewModel(app: Application, private val repository: GlobalRepository) : BaseViewModel(app) {

    /**
     * Result of one delete. code is the remote task result code (only for opType 29), msg an error
     * or notice text, data the files the result is about.
     */
    data class OpEntry(
        val isSuccess: Boolean,
        val code: Int,
        val msg: String?,
        val data: Any?,
        val opType: Int
    ) {
        constructor(isSuccess: Boolean, msg: String?, data: Any?, opType: Int) : this(isSuccess, 0, msg, data, opType)
    }

    companion object {
        private const val TAG = "GlobalViewModel"

        private val selectedRemoteFiles = HashSet<RemoteDeviceFileListModel>()
        private val openedFiles = HashSet<RemoteDeviceFileListModel>()
        private val downloadList = ArrayList<RemoteDeviceFileListModel>()

        /** Remote models removed by a delete, so lists built from an older snapshot can drop them. */
        @JvmStatic
        val removedRemoteModels: MutableSet<RemoteDeviceFileListModel> = HashSet()

        @Volatile
        private var accountInfo: UkiInfo? = null

        fun getSelectedRemoteFiles(): HashSet<RemoteDeviceFileListModel> = selectedRemoteFiles

        fun getOpenedFiles(): HashSet<RemoteDeviceFileListModel> = openedFiles

        fun getDownloadList(): List<RemoteDeviceFileListModel> = downloadList

        fun getAccountInfo(): UkiInfo? = accountInfo

        fun updateUkiInfo(ukiInfo: UkiInfo?) {
            accountInfo = ukiInfo
        }
    }

    val opLiveData = MutableLiveData<OpEntry>()

    override fun getRepository(): BaseRepository = repository

    /** The local recycle bin (LocalRecycleFragment): its list and the result of a restore. */
    private val recycleFilesLiveData = MutableLiveData<Resource<List<RecycleFile>>>()
    private val actionResultLiveData = MutableLiveData<Resource<Boolean>>()

    fun getRecycleFilesLiveData(): LiveData<Resource<List<RecycleFile>>> = recycleFilesLiveData

    fun getActionResultLiveData(): LiveData<Resource<Boolean>> = actionResultLiveData

    fun loadRecycleFiles() {
        viewModelScope.launch(exceptionHandler) {
            recycleFilesLiveData.postValue(repository.getLocalRecycleFiles())
        }
    }

    /** Moves the trashed files back to their original places. */
    fun restore(files: List<RecycleFile>) {
        viewModelScope.launch(exceptionHandler) {
            actionResultLiveData.postValue(repository.recoverRecycle(files))
        }
    }

    /**
     * Moves the local files to the recycle bin, deletes the cloud files (privacy space files when
     * isPrivacy) and asks the remote devices to delete theirs.
     */
    fun deleteFiles(
        locals: List<FileInfo>?,
        clouds: List<LcgFile>?,
        remotes: List<RemoteFileTaskInfo>?,
        isPrivacy: Boolean
    ) {
        // Recorded while running, so screens can mark these files as being deleted
        // (BaseFragment.collectDeleteIds); the remote part is removed when its devices answer.
        if (!locals.isNullOrEmpty()) RemoteTaskUtil.hybridDeletingData["LOCAL"] = ArrayList(locals)
        if (!clouds.isNullOrEmpty()) RemoteTaskUtil.hybridDeletingData["CLOUD"] = ArrayList(clouds)
        if (!remotes.isNullOrEmpty()) {
            RemoteTaskUtil.hybridDeletingData["REMOTE"] = remotes.groupByTo(HashMap()) { it.did }
                .mapValuesTo(HashMap()) { ArrayList(it.value) }
        }
        viewModelScope.launch(exceptionHandler) {
            if (!locals.isNullOrEmpty()) {
                val (moved, _) = repository.deleteLocalLogically(locals)
                RemoteTaskUtil.hybridDeletingData.remove("LOCAL")
                if (moved.size == locals.size) {
                    opLiveData.postValue(OpEntry(true, null, moved, 27))
                } else {
                    opLiveData.postValue(OpEntry(false, null, locals.filterNot { moved.contains(it) }, 27))
                }
            }
            deleteCloud(clouds, isPrivacy)
            RemoteTaskUtil.hybridDeletingData.remove("CLOUD")
            if (!remotes.isNullOrEmpty()) {
                repository.deleteRemote(remotes)
            }
        }
    }

    /** Deletes the local files for good (no recycle bin) and the cloud files. */
    fun deleteFilesForever(locals: List<FileInfo>?, clouds: List<LcgFile>?, isPrivacy: Boolean) {
        viewModelScope.launch(exceptionHandler) {
            if (!locals.isNullOrEmpty()) {
                val result = repository.deleteLocal(locals) { done, total ->
                    LogUtil.d(TAG, "deleteFilesForever $done/$total")
                }
                opLiveData.postValue(OpEntry(result, null, locals, 27))
            }
            deleteCloud(clouds, isPrivacy)
        }
    }

    private suspend fun deleteCloud(clouds: List<LcgFile>?, isPrivacy: Boolean) {
        if (clouds.isNullOrEmpty()) {
            return
        }
        when (val result = repository.deleteCloud(clouds, isPrivacy)) {
            is Resource.Success -> opLiveData.postValue(OpEntry(true, null, clouds, 28))
            is Resource.Failure -> opLiveData.postValue(OpEntry(false, result.error?.message, clouds, 28))
            else -> {}
        }
    }
}
