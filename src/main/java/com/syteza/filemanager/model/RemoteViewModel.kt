/*
 * Exposes remote-device operations to the UI: verification codes, device verification, binding,
 * session lookups, server cleanup and device listing. Each public call launches a coroutine in
 * viewModelScope, awaits the repository and posts the result to its own LiveData field.
 * Construction registers device and clean listeners on RemoteModel. A null status from the device
 * listener queues a main-looper message that re-checks the status, and a finished clean starts a
 * fresh device-list query. onCleared unregisters the device listener and drops any queued
 * messages.
 */
package com.syteza.filemanager.model

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.Resource
import com.syteza.filemanager.entry.QrInfoBaseEntry
import com.syteza.filemanager.resources.DeviceIdentify.DeviceVerifyStatus
import com.syteza.filemanager.mirror.model.RemoteModel
import com.syteza.filemanager.mirror.model.RemoteModel.ApiResult
import com.syteza.filemanager.mirror.model.RemoteModel.CleanListener
import com.syteza.filemanager.mirror.model.RemoteModel.DeviceListener
import kotlinx.coroutines.launch
import com.syteza.filemanager.utils.net.Networks
class RemoteViewModel(app: Application, private val repository: RemoteRepository) : BaseViewModel(app) {

	/**
	 * Every status in this class is posted to both this field and verifyStatusOffline, so
	 * observers of either see the same values.
	 */
	val verifyStatusLive = MutableLiveData<DeviceVerifyStatus>()
	val verifyStatusOffline = MutableLiveData<DeviceVerifyStatus>()
	val verifyResult = MutableLiveData<ApiResult>()
	val verifyCodeResult = MutableLiveData<ApiResult>()
	val cleanResult = MutableLiveData<ApiResult>()
	val deviceListResult = MutableLiveData<ApiResult>()
	val deviceListStatus = MutableLiveData<ApiResult>()
	val bindResult = MutableLiveData<Resource<QrInfoBaseEntry>>()

	val sessionInfo = MutableLiveData<Resource<QrInfoBaseEntry>>()

	private val verifyMessage = XMutableLiveData<Resource<String>>()

	val offlineInfo = XMutableLiveData<Resource<*>>()

	private val handler = MessageHandler(Looper.getMainLooper())

	private var verifyListener: DeviceListener? = null

	/**
	 * Set before a query coroutine starts and cleared only after both device-list LiveData are
	 * posted; while true, queryDeviceList only logs.
	 */
	private var queryingDeviceList = false

	init {
	 	verifyListener = object : DeviceListener {
			 override fun onVerifyStatusChanged(status: DeviceVerifyStatus?) {
				// No status delivered: fetch it again through the handler
		 		if (status == null) {
		 			// Removing the pending message before sending collapses a burst of null
		 			// notifications into one queued re-check.
		 			handler.removeMessages(MESSAGE_CHECK_DEVICE_STATUS)
		 			handler.sendEmptyMessage(MESSAGE_CHECK_DEVICE_STATUS)
	 			} else {
		 			verifyStatusLive.postValue(status)
		 			verifyStatusOffline.postValue(status)
		 		}
			 }
		 }
		// Kept in a field so onCleared can tell whether a listener was registered before clearing
		// it.
		RemoteModel.setDeviceListener(verifyListener!!)
		RemoteModel.setCleanListener(object : CleanListener {
			override fun onCleanFinished() {
				// Refreshes the device list once a server-side clean completes; the guard flag
				// drops this refresh if a query is already running.
				queryDeviceList()
			}
		})
	 }

	fun getVerifyCode(verificateType: Int) {
		viewModelScope.launch {
			val result = repository.getVerifyCode(verificateType)
			verifyCodeResult.postValue(result)
		}
	}

	fun postAuthResult(auth: Boolean) {
		viewModelScope.launch {
			repository.postAuthResult(auth)
		}
	}

	fun postSession() {
		viewModelScope.launch {
			repository.postSession()
		}
	}

	fun queryDeviceList() {
		if (!queryingDeviceList) {
			queryingDeviceList = true
			viewModelScope.launch {
				val result = repository.queryDeviceList()
				deviceListResult.postValue(result)
				// The same result goes to two LiveData, so two observers can each react to one
				// query.
				deviceListStatus.postValue(result)
				queryingDeviceList = false
			}
		} else {
			LogUtil.d("mirror RemoteViewModel", "is queryDeviceList")
		}
	}

	fun isQueryingDeviceList(): Boolean {
		return queryingDeviceList
	}

	/**
	 * Lets callers override the guard directly; setting true blocks every later query until it is
	 * set back to false.
	 */
	fun setQueryingDeviceList(r: Boolean) {
		queryingDeviceList = r
	}

	fun verifyDevice(verificateType: Int, verificationCode: String) {
		viewModelScope.launch {
			val result = repository.verifyDevice(verificateType, verificationCode)
			verifyResult.postValue(result)
		}
	}

	override fun getRepository(): BaseRepository = repository

	override fun onCleared() {
		super.onCleared()
		if (verifyListener != null) {
			LogUtil.d("mirror RemoteViewModel", "$verifyListener  onCleared")
			RemoteModel.clearDeviceListener()
		}
		// A null token removes every message and callback, so no queued status re-check runs after
		// the ViewModel is cleared.
		handler.removeCallbacksAndMessages(null)
	}

	fun bindDevice(qrSession: String) {
		viewModelScope.launch {
			val result = repository.bindDevice(qrSession)
			bindResult.postValue(result)
		}
	}

	fun checkDeviceVerifyStatus() {
		viewModelScope.launch {
			val status = repository.checkDeviceVerifyStatus()
			verifyStatusLive.postValue(status)
			verifyStatusOffline.postValue(status)
		}
	}

	fun cleanDataFromServer() {
		viewModelScope.launch {
			val result = repository.clearDataFromServer()
			cleanResult.postValue(result)
		}
	}

	fun getInfoBySession(qrSession: String) {
		viewModelScope.launch {
			val result = repository.getInfoBySession(qrSession)
			sessionInfo.postValue(result)
		}
	}

	fun getOfflineInfoBySession(qrSession: String) {
		viewModelScope.launch {
			val result = repository.getOfflineInfoBySession(qrSession)
			offlineInfo.postValue(result)
		}
	}



	companion object {
		const val MESSAGE_CHECK_DEVICE_STATUS = 1
	}

	inner class MessageHandler(looper: Looper) : Handler(looper) {
		override fun handleMessage(msg: Message) {
			LogUtil.d("mirror RemoteViewModel", "handleMessage what ${msg.what} ${msg.obj}")
			when (msg.what) {
				MESSAGE_CHECK_DEVICE_STATUS -> {
					// When offline the re-check is skipped and not requeued, so no retry happens
					// until another null status arrives.
					if(Networks.isNetworkAvailable(ContextUtil.getContext())){
						checkDeviceVerifyStatus()
					}
				}
			}
		}
	}
}
