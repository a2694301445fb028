/*
 * Holds the state behind the remote-device screens: listing one remote device's files by category,
 * requesting and checking verification codes, renaming the device, and fetching its offline QR
 * code. setDeviceInfo stores the device and caches its deRegId. The file queries, remove-code
 * calls and QR query all read that cached deRegId, so the device should be set before any of them
 * run. queryFileListBy picks a repository call by document type, regroups the returned files into
 * date headers followed by their items, and posts the rows to that type's LiveData. Verification,
 * rename and QR results come back through their own LiveData or SharedFlow, which fragments
 * observe.
 */
package com.syteza.filemanager.remoteDevice

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.syteza.filemanager.cloud.model.CloudRepository
import com.syteza.filemanager.mirror.model.DeviceInfo
import com.syteza.filemanager.mirror.model.RemoteModel
import com.syteza.filemanager.model.BaseRepository
import com.syteza.filemanager.model.BaseViewModel
import com.syteza.filemanager.model.GlobalViewModel
import com.syteza.filemanager.model.RemoteRepository
import com.syteza.filemanager.remoteDevice.request.RemoteDeviceRepository
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

/**
 * The constructor repository serves verification-code and rename calls and is what getRepository
 * hands to the base class. File listing goes through a separate RemoteDeviceRepository.
 */
class RemoteDeviceViewModel(val app: Application,
                                     private val repository: RemoteRepository
) : BaseViewModel(app) {
    /**
     * Only stored and returned for callers; queryFileListBy takes its type as a parameter and
     * never reads this field.
     */
    private var documentType = RemoteDeviceDocumentFragment.DocumentType.LATEST
    private var deviceInfo: DeviceInfo? = null
    /**
     * Each category list wraps its rows in a Result so observers can tell a failed query from an
     * empty one. It also echoes the ListLoadType the caller passed in.
     */
    private val latestFileList = MutableLiveData<Pair<Result<List<RemoteFileListAdapter.RemoteListItem>>, ListLoadType>>()
    private val imageFileList = MutableLiveData<Pair<Result<List<RemoteFileListAdapter.RemoteListItem>>, ListLoadType>>()
    private val videoFileList = MutableLiveData<Pair<Result<List<RemoteFileListAdapter.RemoteListItem>>, ListLoadType>>()
    private val audioFileList = MutableLiveData<Pair<Result<List<RemoteFileListAdapter.RemoteListItem>>, ListLoadType>>()
    private val documentFileList = MutableLiveData<Pair<Result<List<RemoteFileListAdapter.RemoteListItem>>, ListLoadType>>()
    private val zipFileList = MutableLiveData<Pair<Result<List<RemoteFileListAdapter.RemoteListItem>>, ListLoadType>>()
    private val otherFileList = MutableLiveData<Pair<Result<List<RemoteFileListAdapter.RemoteListItem>>, ListLoadType>>()
    private val renameResult = MutableLiveData<Boolean>()
    private val verificationResult = MutableLiveData<RemoteModel.ApiResult>()
    /**
     * The Boolean is true when an auth code was checked and false when a remove code was checked,
     * so one observer can handle both.
     */
    private val verificationResultPair = MutableLiveData<Pair<RemoteModel.ApiResult, Boolean>>()
    /**
     * The Boolean is true when posted by notifyDocumentTypeSet and false when posted by
     * notifyDocumentTypeReset.
     */
    private val documentTypeChanged = MutableLiveData<Pair<RemoteDeviceDocumentFragment.DocumentType, Boolean>>()
    private val fileListSelection = MutableLiveData<Triple<List<RemoteDeviceFileListModel>, Boolean, RemoteDeviceDocumentFragment.DocumentType>>()
    private val documentTypeSelection = MutableLiveData<Pair<RemoteDeviceDocumentFragment.DocumentType, Boolean>>()
    /**
     * A MutableSharedFlow built with no replay or buffer drops emissions when nobody is
     * collecting, so collectors must be active before a query runs.
     */
    private val reloadFlow = MutableSharedFlow<Boolean>()
    private val qrCodeFlow = MutableSharedFlow<String>()
    /**
     * Rewritten on every LATEST query and readable by the UI through isNeedsReload.
     */
    private var needsReload = false
    private var deRegId: String = ""
    private val deviceRepository = RemoteDeviceRepository(app)
    /**
     * Lazy, so CloudRepository is only created on the first offline QR code request.
     */
    private val cloudRepository: CloudRepository by lazy { CloudRepository(app) }

    override fun getRepository(): BaseRepository {
        return repository
    }

    fun getLatestFileList(): LiveData<Pair<Result<List<RemoteFileListAdapter.RemoteListItem>>, ListLoadType>> {
        return latestFileList
    }

    fun getImageFileList(): LiveData<Pair<Result<List<RemoteFileListAdapter.RemoteListItem>>, ListLoadType>> {
        return imageFileList
    }

    fun getVideoFileList(): LiveData<Pair<Result<List<RemoteFileListAdapter.RemoteListItem>>, ListLoadType>> {
        return videoFileList
    }

    fun getAudioFileList(): LiveData<Pair<Result<List<RemoteFileListAdapter.RemoteListItem>>, ListLoadType>> {
        return audioFileList
    }

    fun getDocumentFileList(): LiveData<Pair<Result<List<RemoteFileListAdapter.RemoteListItem>>, ListLoadType>> {
        return documentFileList
    }

    fun getZipFileList(): LiveData<Pair<Result<List<RemoteFileListAdapter.RemoteListItem>>, ListLoadType>> {
        return zipFileList
    }

    fun getOtherFileList(): LiveData<Pair<Result<List<RemoteFileListAdapter.RemoteListItem>>, ListLoadType>> {
        return otherFileList
    }

    fun setDocumentType(documentType: RemoteDeviceDocumentFragment.DocumentType) {
        this.documentType = documentType
    }

    fun getDocumentType(): RemoteDeviceDocumentFragment.DocumentType {
        return documentType
    }

    fun getRenameResult(): LiveData<Boolean> {
        return renameResult
    }

    fun getVerificationResult(): LiveData<RemoteModel.ApiResult> {
        return verificationResult
    }

    fun getVerificationResultPair(): LiveData<Pair<RemoteModel.ApiResult, Boolean>> {
        return verificationResultPair
    }

    fun getDocumentTypeChanged(): LiveData<Pair<RemoteDeviceDocumentFragment.DocumentType, Boolean>> {
        return documentTypeChanged
    }

    fun getFileListSelection(): LiveData<Triple<List<RemoteDeviceFileListModel>, Boolean, RemoteDeviceDocumentFragment.DocumentType>> {
        return fileListSelection
    }

    fun getDocumentTypeSelection(): LiveData<Pair<RemoteDeviceDocumentFragment.DocumentType, Boolean>> {
        return documentTypeSelection
    }

    fun getQrCodeFlow(): SharedFlow<String> {
        return qrCodeFlow
    }

    fun getReloadFlow(): SharedFlow<Boolean> {
        return reloadFlow
    }

    /**
     * 检查全局下载列表中是否存在指定下载ID的文件
     * @param downloadID 文件的下载ID
     * @return 如果存在返回true，否则返回false
     */
    fun containsDownloadId(downloadID: String): Boolean {
        // Returns false when the global download list is empty.
        return GlobalViewModel.getDownloadList().any { it.downloadID == downloadID }
    }

    fun isNeedsReload(): Boolean {
        return needsReload
    }

    fun setNeedsReload(value: Boolean) {
        needsReload = value
    }

    fun setDeviceInfo(deviceInfo: DeviceInfo) {
        this.deviceInfo = deviceInfo
        // Caching the id as a non-null String lets the coroutine calls use it without
        // null-checking deviceInfo.
        this.deRegId = deviceInfo.deRegId
    }

    fun getDeviceInfo(): DeviceInfo? {
        return deviceInfo
    }

    fun checkAuthVerificationCode(code: String) {
        viewModelScope.launch {
            val result = repository.verifyDevice(VerificationCodeType.AUTH.value, code)
            verificationResultPair.postValue(Pair(result, true))
        }
    }

    fun checkRemoveVerificationCode(code: String, isCurrentDevice: Boolean? = null) {
        viewModelScope.launch {
            // Only an explicit true means the current device. In that case a null id is sent
            // together with the true flag. Both null and false send the stored deRegId.
            val id = if (isCurrentDevice == true) {
                null
            } else {
                deRegId
            }
            val result = repository.verifyDevice(VerificationCodeType.REMOVE.value, code, id, isCurrentDevice == true)
            verificationResultPair.postValue(Pair(result, false))
        }
    }

    fun getAuthVerificationCode() {
        viewModelScope.launch {
            val result = repository.getVerifyCode(VerificationCodeType.AUTH.value)
            verificationResult.postValue(result)
        }
    }

    fun getRemoveVerificationCode(isCurrentDevice: Boolean? = null) {
        viewModelScope.launch {
            // Same id choice as in checkRemoveVerificationCode, but getVerifyCode receives only
            // the id, with no current-device flag.
            val id = if (isCurrentDevice == true) {
                null
            } else {
                deRegId
            }
            val result = repository.getVerifyCode(VerificationCodeType.REMOVE.value, id)
            verificationResult.postValue(result)
        }
    }

    fun notifyDocumentTypeSet(type: RemoteDeviceDocumentFragment.DocumentType) {
        documentTypeChanged.postValue(Pair(type, true))
    }

    fun notifyDocumentTypeReset(type: RemoteDeviceDocumentFragment.DocumentType) {
        documentTypeChanged.postValue(Pair(type, false))
    }

    fun postFileListSelection(list: List<RemoteDeviceFileListModel>, isSelected: Boolean, type: RemoteDeviceDocumentFragment.DocumentType) {
        fileListSelection.postValue(Triple(list, isSelected, type))
    }

    fun selectDocumentType(type: RemoteDeviceDocumentFragment.DocumentType) {
        documentTypeSelection.postValue(Pair(type, true))
    }

    /**
     * Mutates each input model's page to index / 100, so indexes 0 to 99 get page 0 and index 250
     * gets page 2. groupBy keeps keys in order of first appearance, so headers follow the list's
     * order rather than being sorted. For dates [A, A, B], the rows are [header A, A1, A2, header
     * B, B1]. An empty list gives no rows.
     */
    private fun List<RemoteDeviceFileListModel>.groupFilesByDate() : List<RemoteFileListAdapter.RemoteListItem>  {
        forEachIndexed { index, model ->
            model.page = index / 100
        }

        val groupMap = groupBy { it.dateString }
        val dateList = groupMap.keys.toList()

        // date item
        return dateList.map { date ->
            val dateGroup = groupMap[date] ?: emptyList()
            val fileItems = dateGroup.map {
                RemoteFileListAdapter.NormalItemModel(it)
            }
            // The header keeps both the raw models and the same NormalItemModel objects that are
            // placed in the flat list after it.
            val headerItem = RemoteFileListAdapter.HeaderModel(
                isFold = false,
                title = date,
                list = dateGroup,
                normalItemModelList = fileItems
            )
            listOf(headerItem) + fileItems
        }.flatten()
    }

    /**
     * Each type runs in its own coroutine, so concurrent calls for different types post to
     * different LiveData independently. Types outside the listed cases are ignored and post
     * nothing.
     */
    fun queryFileListBy(type: RemoteDeviceDocumentFragment.DocumentType, loadType: ListLoadType) {
        when (type) {
            RemoteDeviceDocumentFragment.DocumentType.LATEST -> {
                viewModelScope.launch {
                    // The success value is a pair of a total and a list. A failure leaves total at
                    // 0 and the list empty.
                    val result = deviceRepository.queryFileForLatest(deRegId)
                    val apiResult = result.getOrNull()
                    val total = apiResult?.first ?: 0
                    val list = apiResult?.second ?: emptyList()
                    // The reload flag is set only when the list is empty and total is exactly 1.
                    // Any other combination clears it.
                    needsReload = (list.isEmpty() && total == 1)
                    if (needsReload) {
                        // emit suspends until active collectors take the value, so the reload
                        // signal goes out before the list is posted.
                        reloadFlow.emit(true)
                    }
                    // Result.map keeps a failure as the same failure. On success, the value is
                    // replaced by the grouped rows built from the list already extracted above.
                    latestFileList.postValue(Pair(result.map { list.groupFilesByDate() }, loadType))
                }
            }
            // Every category branch below follows this pattern and uses only the second element of
            // the returned pair, ignoring its first.
            RemoteDeviceDocumentFragment.DocumentType.IMAGE -> {
                viewModelScope.launch {
                    val apiResult = deviceRepository.queryFile(deRegId, type)
                    val result = apiResult.getOrNull()?.second ?: emptyList()
                    imageFileList.postValue(Pair(apiResult.map { result.groupFilesByDate() }, loadType))
                }
            }
            RemoteDeviceDocumentFragment.DocumentType.VIDEO -> {
                viewModelScope.launch {
                    val apiResult = deviceRepository.queryFile(deRegId, type)
                    val result = apiResult.getOrNull()?.second ?: emptyList()
                    videoFileList.postValue(Pair(apiResult.map { result.groupFilesByDate() }, loadType))
                }
            }
            RemoteDeviceDocumentFragment.DocumentType.AUDIO -> {
                viewModelScope.launch {
                    val apiResult = deviceRepository.queryFile(deRegId, type)
                    val result = apiResult.getOrNull()?.second ?: emptyList()
                    audioFileList.postValue(Pair(apiResult.map { result.groupFilesByDate() }, loadType))
                }
            }
            RemoteDeviceDocumentFragment.DocumentType.DOCUMENT -> {
                viewModelScope.launch {
                    val apiResult = deviceRepository.queryFile(deRegId, type)
                    val result = apiResult.getOrNull()?.second ?: emptyList()
                    documentFileList.postValue(Pair(apiResult.map { result.groupFilesByDate() }, loadType))
                }
            }
            RemoteDeviceDocumentFragment.DocumentType.ZIP -> {
                viewModelScope.launch {
                    val apiResult = deviceRepository.queryFile(deRegId, type)
                    val result = apiResult.getOrNull()?.second ?: emptyList()
                    zipFileList.postValue(Pair(apiResult.map { result.groupFilesByDate() }, loadType))
                }
            }
            RemoteDeviceDocumentFragment.DocumentType.OTHER -> {
                viewModelScope.launch {
                    val apiResult = deviceRepository.queryFile(deRegId, type)
                    val result = apiResult.getOrNull()?.second ?: emptyList()
                    otherFileList.postValue(Pair(apiResult.map { result.groupFilesByDate() }, loadType))
                }
            }
            else -> {

            }
        }
    }

    fun queryPhoneOfflineQrCode() {
        viewModelScope.launch {
            // The offline QR code is requested for this device alone, as a one-element list. A
            // null data field emits nothing, so collectors receive no signal in that case.
            val result = cloudRepository.getOfflineQrcode(listOf(deRegId))
            val apiResult = result.data
            apiResult?.let { qrCodeFlow.emit(it) }
        }
    }

    fun rename(name: String) {
        viewModelScope.launch {
            // A missing deviceInfo sends 0L as the device id.
            val deviceId = deviceInfo?.id ?: 0L
            val result = repository.updateDeviceName(name, deviceId)
            // Posts true only when resultCode equals 1. Every other code posts false.
            renameResult.postValue(result.resultCode == 1)
        }
    }

    /**
     * Passed into queryFileListBy and returned unchanged alongside the result. Observers can then
     * handle a swipe refresh differently from a normal load.
     */
    enum class ListLoadType {
        NORMAL,
        SWIPE_REFRESH
    }

    /**
     * value is the Int code passed to getVerifyCode and verifyDevice to select which verification
     * flow the code belongs to.
     */
    enum class VerificationCodeType(val value: Int) {
        AUTH(1),
        REMOVE(2),
    }

    companion object
}
