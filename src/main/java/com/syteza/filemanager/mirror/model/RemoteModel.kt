/*
 * Keeps a process-wide cache of bound devices keyed by deRegId, and wraps the remote device,
 * push-token and file-index HTTP calls together with a few stored setting flags. Most request
 * methods follow one path. They build an org.json body, attach the token headers, post it and read
 * the response's "result" flag. On a false flag they throw inside runCatching, so getOrElse turns
 * every failure into ApiResult(-1, message). queryDeviceList is the main writer of deviceMap and
 * of the list saved by MirrorPrefUtil. The getters reload deviceMap from that saved list whenever
 * it is empty. Some failure codes from the server wipe local index data or notify the registered
 * DeviceListener.
 */
package com.syteza.filemanager.mirror.model

import org.greenrobot.eventbus.EventBus
import com.syteza.filemanager.lcpsdklsf4_2_x.util.DeviceIdentifyStatusPrefUtil
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.lenovo.leos.cloud.lcp.common.util.SettingTools
import com.syteza.filemanager.AppGlobals
import com.syteza.filemanager.resources.DeviceIdentify
import com.syteza.filemanager.resources.DeviceIdentify.DeviceVerifyStatus
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.resources.TokenManager
import com.syteza.filemanager.mirror.data.FileIndexDBManager
import com.syteza.filemanager.mirror.utils.MirrorPrefUtil
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.DeviceInfoUtils
import com.syteza.filemanager.utils.VectorBridgeService
import com.syteza.filemanager.utils.EventMessages
import com.syteza.filemanager.utils.ThreadUtils
import com.syteza.filemanager.utils.TrackEvents
import com.syteza.filemanager.utils.Tracker
import com.syteza.net.model.HttpHeaders
import com.syteza.net.OkHttpFacade
import org.json.JSONArray
import org.json.JSONObject
import device.identity.DeviceInfoStore

/**
 * A singleton, so every caller shares the same listeners and device cache for the life of the
 * process.
 */
object RemoteModel {

    private const val TAG = "mirror RemoteModel"
    /**
     * Only one listener is held at a time, and setting another replaces it. When it is null,
     * notifyVerifyStatus does nothing.
     */
    private var deviceListener: DeviceListener? = null
    private var cleanListener: CleanListener? = null
    /**
     * Holds entries keyed by deRegId. queryDeviceList fills it from the server, and the getters
     * fill it from the saved device list when it is empty. An empty map is therefore treated as
     * "not loaded yet" rather than as "no devices".
     */
    private var deviceMap : HashMap<String, DeviceInfo> = HashMap()

    /**
     * Builds one entry of the "files" array that removeFileIndex sends. Each remote id is paired
     * with a status of 0, for example {"localFileId":"abc","status":0}.
     */
    private fun createFileObject(localFileId: String): JSONObject = JSONObject().apply {
        put("localFileId", localFileId)
        put("status", 0)
    }

    /**
     * Both token values are read on every call, so each request carries the current tokens. The
     * device token is looked up for the cached user id.
     */
    private fun buildHeaders(): HttpHeaders {
        val userId = LsfWrapper.getCachedUserId()
        return com.syteza.net.model.HttpHeaders().apply {
            put("X-Lesync-Token", TokenManager.getToken("contact.cloud.lps.lenovo.com"))
            put("X-Lesync-DeviceToken",  DeviceIdentifyStatusPrefUtil.getDeRegIdToken(userId))
        }.also {
            // header values carry auth tokens, so only the names are logged
            LogUtil.d(TAG, "header:  X-Lesync-Token, X-Lesync-DeviceToken")
        }
    }

    /**
     * Posts an upload request whose "files" array is empty, carrying only package and version
     * data. Unlike the device calls, it adds no headers. Any exception is swallowed by
     * runCatching, and only a false "result" is logged. queryDeviceList starts it on a background
     * thread when the device count grows and the local index is empty.
     */
    fun reportEmptyFile() {
        LogUtil.d(TAG, "reportEmptyFile")
        val emptyFileReport = JSONObject()
        kotlin.runCatching {
            // Removes "_beta" regardless of case, so a version name such as "2.0.1_BETA" is sent
            // as "2.0.1".
            val versionName = DeviceInfoUtils.getVersionName().replace(
                "_beta", "", true
            )
            emptyFileReport.put("pkg", DeviceInfoUtils.getPackageName())
            emptyFileReport.put("versionName", versionName)
            emptyFileReport.put("versionCode", DeviceInfoUtils.getVersionCode())
            val files = JSONArray()
            emptyFileReport.put("files", files)
            val upload = OkHttpFacade.post<String>("https://files-api.example/superfileapi/v3/upload")
                .upJson(emptyFileReport)
            val uploadResult: String = upload.executeWithStrResponse()
            val resp = JSONObject(uploadResult)
            // optBoolean defaults to false, so a response without "result" counts as a failure.
            val uploadSuccess = resp.optBoolean("result", false)
            if (!uploadSuccess) {
                AppLogger.error(TAG, "reportEmptyFile failed from server $resp")
            }
        }
    }

    /**
     * Uses the same key in both modes. getFaceShowStatus reads it back and defaults to true.
     */
    fun setFaceShowStatus(isShow: Boolean) {
        SettingTools.saveBoolean("sp_key_face_show_status", isShow)
    }
    
    /**
     * The key depends on AppGlobals.initialFlag, and isSearchAiEnabled picks its key the same way.
     * A value written under one flag setting is not seen under the other, which then reads the
     * default of false.
     */
    fun setSearchAiStatus(isEnabled: Boolean) {
        val flag = AppGlobals.initialFlag
        val key = if (flag) "sp_key_search_ai_status_single" else "sp_key_search_ai_status_"
        SettingTools.saveBoolean(key, isEnabled)
    }

    /**
     * Stores the caller's map object itself. Later in-place changes, such as the clear() in
     * queryDeviceList, therefore also change the map the caller holds.
     */
    fun setDeviceMap(map: HashMap<String, DeviceInfo>) {
        deviceMap = map
    }
    fun clearDeviceListener() {
        deviceListener = null
    }

    /**
     * Renames the device with the given server id, sending the id as a string. When the server
     * rejects the request, the thrown exception's message is the response JSON, so resultMsg
     * carries that text. The local deviceMap is not updated here, and the new name appears only
     * after the next queryDeviceList.
     */
    fun updateDeviceName(name:String,id : Long) : ApiResult {
        return kotlin.runCatching {
            val boady = JSONObject().apply {
                put("deviceName", name)
                put("id", id.toString())
            }
            val upload = OkHttpFacade.post<String>("https://files-api.example/userspaceapi/device/update")
                .headers(buildHeaders())
                .upJson(boady)
            val uploadResult: String = upload.executeWithStrResponse()
            val resp = JSONObject(uploadResult)
            val uploadSuccess = resp.optBoolean("result", false)
            // The error code is only logged. Callers see it inside resultMsg as part of the
            // response text.
            val errcode = resp.optString("errcode")
            LogUtil.d(TAG, "https://files-api.example/userspaceapi/device/update boady: $boady : $uploadResult")
            if (!uploadSuccess) {
                AppLogger.error(TAG, "request /userspaceapi/device/update. errorCode:$errcode")
                throw IllegalArgumentException(resp.toString())
            } else {
                ApiResult(1, "", null)
            }
        }.getOrElse { ApiResult(-1, it.message, null) }
    }

    /**
     * 更新PushToken
     * @param pushAppToken String
     * @return Result
     */
    fun updatePushToken(pushAppToken: String): ApiResult {
        val userId = LsfWrapper.getCachedUserId()
        return kotlin.runCatching {
            LogUtil.d(TAG, "updatePushToken begin")
            // This return exits updatePushToken directly, because runCatching is inline. It skips
            // getOrElse and its error log, and yields (-1, "pushAppToken is null") for an empty
            // token.
            if (pushAppToken.isEmpty()) {
                LogUtil.w(TAG, "pushAppToken is empty. updatePushToken abort!")
                return ApiResult(-1, "pushAppToken is null", null)
            }
            val boady = JSONObject().apply {
                put("pushAppToken", pushAppToken)
            }
            // Sets the same two token headers as buildHeaders, one at a time, without
            // buildHeaders' log line.
            val upload = OkHttpFacade.post<String>("https://files-api.example/userspaceapi/device/v1/updatePushToken")
                .headers("X-Lesync-Token", TokenManager.getToken("contact.cloud.lps.lenovo.com"))
                .headers("X-Lesync-DeviceToken", DeviceIdentifyStatusPrefUtil.getDeRegIdToken(userId))
                .upJson(boady)
            val uploadResult: String = upload.executeWithStrResponse()
            val resp = JSONObject(uploadResult)
            val uploadSuccess = resp.optBoolean("result", false)
            val errcode = resp.optString("errcode")
            LogUtil.d(TAG, "request $boady response $uploadResult ${Thread.currentThread()}")
            if (!uploadSuccess) {
                AppLogger.error(TAG,  "request /userspaceapi/device/v1/updatePushToken. errorCode:$errcode")
                throw IllegalArgumentException(resp.toString())
            } else {
                // The token is stored locally only after the server accepts it. On failure the
                // previously stored token stays in place.
                DeviceInfoStore.setPushToken(pushAppToken)
                ApiResult(1, "", null)
            }
        }.getOrElse {
            AppLogger.errorWithThrowable(TAG,  "request /userspaceapi/device/v1/updatePushToken. exception:${it.message}", it)
            ApiResult(-1, it.message, null)
        }
    }

    /**
     * The binding type goes on the wire as its numeric value in string form, so QRCODE is sent as
     * "1". resultCode 1 only means the request itself succeeded. Whether the bind worked is
     * reported in VerifyResult.operateResult.
     */
    fun bindDevice(bindingType: BindingType, typeValue: String): ApiResult {
        return kotlin.runCatching {
            LogUtil.d(TAG, "bindingDevice begin, type: $bindingType")
            val boady = JSONObject().apply {
                put("bindingType", bindingType.value().toString())
                put("typeValue", typeValue)
            }
            val upload = OkHttpFacade.post<String>("https://files-api.example/userspaceapi/device/v1/bindingDevice")
                .headers(buildHeaders())
                .upJson(boady)
            val uploadResult: String = upload.executeWithStrResponse()
            val resp = JSONObject(uploadResult)
            val uploadSuccess = resp.optBoolean("result", false)
            val errcode = resp.optString("errcode")
            LogUtil.d(TAG, "request $boady response $uploadResult ${Thread.currentThread()}", true)
            if (!uploadSuccess) {
                AppLogger.error(TAG,  "request /userspaceapi/device/v1/bindingDevice errorCode:$errcode")
                throw IllegalArgumentException(resp.toString())
            }
            // getJSONObject throws when "data" is missing. getOrElse catches that and reports it
            // as -1, even though "result" was true.
            val data = resp.getJSONObject("data")
            val operateResult = data.optBoolean("operateResult")
            val account = data.optString("account")
            val errorCode = resp.optString("errcode")
            // After a successful bind, needVerify is cleared on the cached status. queryDeviceList
            // needs that before it will contact the server. If no status was cached, nothing is
            // written.
            if (operateResult) {
                val userId = LsfWrapper.getCachedUserId()
                val deviceVerifyStatus = DeviceIdentifyStatusPrefUtil.getDeviceVerifyStatus(userId)
                deviceVerifyStatus?.let {
                    it.needVerify = false
                    DeviceIdentifyStatusPrefUtil.cacheDeviceVerifyStatus(deviceVerifyStatus, userId)
                }
            }
            // restrictVerificateTime is always 0 on this path.
            ApiResult(
                1, "", VerifyResult(operateResult, account, errorCode, 0)
            )
        }.getOrElse {
            AppLogger.errorWithThrowable(TAG,  "request /userspaceapi/device/v1/bindingDevice exception:${it.message}", it)
            ApiResult(-1, it.message, null)
        }
    }

    /**
     * Delegates to DeviceIdentify with an empty string argument. removeFileIndex uses the result
     * to notify the device listener.
     */
    fun checkIdentify(): DeviceVerifyStatus? {
        return DeviceIdentify.checkDeviceVerifiedStatus("")
    }

    /**
     * Asks the server to drop this device's data. The early returns inside the inline runCatching
     * leave the function directly, so only exceptions reach getOrElse.
     */
    fun cleanDataFromServer(): ApiResult {
        val context = ContextUtil.getContext()
        return kotlin.runCatching {
            val boady = JSONObject().apply {
                put("pkg", DeviceInfoUtils.getPackageName())
                put("versionName", DeviceInfoUtils.getVersionName())
                put("versionCode", DeviceInfoUtils.getVersionCode())
            }
            val upload = OkHttpFacade.post<String>("https://files-api.example/superfileapi/v4/clean")
                .headers(buildHeaders())
                .upJson(boady)
            val uploadResult: String = upload.executeWithStrResponse()
            val resp = JSONObject(uploadResult)
            val uploadSuccess = resp.optBoolean("result", false)
            LogUtil.d(TAG, "cleanDataFromServer request $boady response $uploadResult ${Thread.currentThread()}")
            // The local reset runs only after the server confirms. It saves the returned version,
            // resets upload tasks and file index records, and asks the vector bridge to mark its
            // upload status if a bridge exists.
            if (uploadSuccess) {
                val version = resp.getJSONObject("data").optString("version")
                LogUtil.i(TAG, "cleanDataFromServer success. version: $version")
                DeviceIdentifyStatusPrefUtil.saveServerVersion(context, version)
                FileIndexDBManager.getInstance(context).resetUploadTasks()
                FileIndexDBManager.getInstance(context).resetFileIndexRecords()
                VectorBridgeService.vectorBridge?.markVectorUploadStatus()
                return ApiResult(1, "", null)
            } else {
                AppLogger.error(TAG, "request v1/clean. error responseJson:$resp")
                val errorCode = resp.optString("errcode", "")
                when (errorCode) {
                    "device_reg_id_error" -> {
                        // A device registration error wipes the current user's local data and
                        // re-runs identification with true as the second argument.
                        FileIndexDBManager.getInstance(context).cleanCurrentUserData()
                        DeviceIdentify.checkIdentify(context, true)
                        AppLogger.error(TAG, "cleanDataFromServer failed. Regain DeRegId")
                    }
                    "single_device_upload_error" -> {
                        AppLogger.error(TAG, "cleanDataFromServer failed:single_device_upload_error.")
                    }
                    "device_bind_error" -> {
                        // Passing null tells the registered DeviceListener that no verify status
                        // is available.
                        notifyVerifyStatus(null)
                        AppLogger.error(TAG, "cleanDataFromServer failed:device_bind_error.")
                    }
                    else -> {
                        AppLogger.error(TAG, "cleanDataFromServer failed. errorCode:$errorCode")
                    }
                }
                // On this path resultMsg is the server's error code, or "" if none was sent,
                // rather than an exception message.
                return ApiResult(-1, errorCode, null)
            }
        }.getOrElse {
            AppLogger.errorWithThrowable(TAG,  "request v1/clean. exception:${it.message}", it)
            ApiResult(-1, it.message, null)
        }
    }

    /**
     * Returns null only when the cache is empty and no saved list exists. Otherwise it returns the
     * cache object itself, not a copy, so changes a caller makes through a cast would alter the
     * cache.
     */
    fun getDeviceMap(): Map<String, DeviceInfo>? {
        if (deviceMap!!.isEmpty()) {
            val devList = MirrorPrefUtil.getDeviceList(DeviceInfoUtils.getCustomImei())
            if (devList.isNullOrEmpty()) {
                return null
            }
            for (deviceInfo in devList) {
                deviceMap!![deviceInfo.deRegId] =  deviceInfo
            }
        }
        return deviceMap
    }

    /**
     * May trigger the lazy load in getDeviceMap. It returns 0 when nothing is cached or saved.
     */
    fun getDeviceCount(): Int {
        val devList = getDeviceMap()
        return devList?.keys?.size ?: 0
    }

    /**
     * With initialFlag set, the stored registration id is returned without touching the cache.
     * Otherwise it returns the deRegId of the first entry marked isCurrent, in HashMap iteration
     * order, or "" when nothing is cached or no entry is current.
     */
    fun getCurrentDeRegId(): String {
        if (AppGlobals.initialFlag) {
            return MirrorPrefUtil.getCurrentDeviceRegId()
        }
        if (deviceMap.isEmpty()) {
            val devList = MirrorPrefUtil.getDeviceList(DeviceInfoUtils.getCustomImei())
            if (devList.isNullOrEmpty()) {
                return ""
            }
            for (deviceInfo in devList) {
                deviceMap!![deviceInfo.deRegId] =  deviceInfo
            }
        }
        if (deviceMap!!.isEmpty()) {
            return ""
        }
        for (item in deviceMap!!.values) {
            if (item.isCurrent) {
                return item.deRegId
            }
        }
        return ""
    }

    /**
     * Returns null when there is nothing to load or when the id is not in the cache. It loads from
     * the saved list only if the cache is empty.
     */
    fun getDeviceInfo(deRegId:String): DeviceInfo? {
        if (deviceMap.isEmpty()) {
            val devList = MirrorPrefUtil.getDeviceList(DeviceInfoUtils.getCustomImei())
            if (devList.isNullOrEmpty()) {
                return null
            }
            for (deviceInfo in devList) {
                deviceMap!![deviceInfo.deRegId] =  deviceInfo
            }
        }
        return deviceMap[deRegId]
    }



    /**
     * 获取离线设备
     */
    fun getOfflineDevices(): Map<String, DeviceInfo>? {
        if (deviceMap!!.isEmpty()) {
            val devList = MirrorPrefUtil.getDeviceList(DeviceInfoUtils.getCustomImei())
            if (devList.isNullOrEmpty()) {
                return null
            }
            for (deviceInfo in devList) {
                deviceMap!![deviceInfo.deRegId] =  deviceInfo
            }
        }
        if (deviceMap!!.isEmpty()) {
            return null
        }

        // Collects into a fresh map the entries whose onlineStatus is false. For cached devices A
        // (online) and B (offline), the result is {B}. If every device is online, it returns null
        // instead of an empty map. The status is whatever the last query or saved list held.
        val devList = HashMap<String,DeviceInfo>()
        for (item in deviceMap!!.values) {
            val deviceInfo = deviceMap!![item.deRegId]
            if (null != deviceInfo) {
                if (!deviceInfo.onlineStatus) {
                    devList[deviceInfo.deRegId] = deviceInfo
                }
            }
        }

        return if (devList.isEmpty()) null else devList
    }

    /**
     * The optional "removeDeRegId" is only added when non-null. As in bindDevice, resultCode 1
     * only means the call succeeded, and whether verification may proceed is in
     * VerifyCodeResult.canVerificate.
     */
    fun getVerifyCode(verificateType: Int, removeDeRegId: String?): ApiResult {
        return kotlin.runCatching {
            LogUtil.d(TAG, "getVerifyCode begin")
            val boady = JSONObject().apply {
                put("verificateType", verificateType)
                if (null != removeDeRegId) {
                    put("removeDeRegId", removeDeRegId)
                }
            }
            val upload = OkHttpFacade.post<String>("https://files-api.example/userspaceapi/device/v2/getVerificationCode")
                .headers(buildHeaders())
                .upJson(boady)
            val uploadResult: String = upload.executeWithStrResponse()
            val resp = JSONObject(uploadResult)
            val uploadSuccess = resp.optBoolean("result", false)
            val errcode = resp.optString("errcode")
            LogUtil.d(TAG, "request $boady response $uploadResult ${Thread.currentThread()}")
            if (!uploadSuccess) {
                AppLogger.error(TAG,  "request v2/getVerificationCode. errorCode:$errcode")
                throw IllegalArgumentException(resp.toString())
            }
            // Missing fields fall back to the org.json defaults: false, 0 or "".
            val data = resp.getJSONObject("data")
            val canVerificate = data.optBoolean("canVerificate")
            val failTime = data.optInt("failTimes")
            val verifyErrorCode = data.optString("verificationErrCode")
            val restrictTime = data.optInt("restrictVerificateTime")
            ApiResult(
                1,
                "",
                VerifyCodeResult(canVerificate, failTime, verifyErrorCode, restrictTime)
            )
        }.getOrElse {
            AppLogger.errorWithThrowable(TAG,  "request v2/getVerificationCode. exception:${it.message}", it)
            ApiResult(-1, it.message, null)
        }
    }

    /**
     * The default of true means the status counts as shown until setFaceShowStatus saves false.
     */
    fun getFaceShowStatus(): Boolean {
        return SettingTools.readBoolean("sp_key_face_show_status", true)
    }

    /**
     * 获取AI搜索开关状态
     * @return true表示AI搜索已开启，false表示已关闭
     */
    fun isSearchAiEnabled(): Boolean {
        val flag = AppGlobals.initialFlag
        return if (!flag) {
            SettingTools.readBoolean("sp_key_search_ai_status_", false)
        } else {
            SettingTools.readBoolean("sp_key_search_ai_status_single", false)
        }
    }

    /**
     * Posts to the default EventBus with an empty payload. Subscribers only learn that the state
     * changed and must call isSearchAiEnabled to read it.
     */
    fun notifySearchAiStateChanged() {
        EventBus.getDefault().post(
            EventMessages.of(
                "ai_search_state_changed_notify", ""
            )
        )
    }

    /**
     * The map is handed to EventBus subscribers as the event payload under the
     * "bind_device_result" id.
     */
    fun notifyBindDeviceResult(data: HashMap<String, String>) {
        EventBus.getDefault().post(
            EventMessages.of(
                "bind_device_result", data
            )
        )
    }

    /**
     * A direct call on the caller's thread, so the listener runs on whatever thread raised the
     * status. null is passed for device_bind_error.
     */
    fun notifyVerifyStatus(status: DeviceVerifyStatus?) {
        deviceListener?.onVerifyStatusChanged(status)
    }

    /**
     * Delivered through the default EventBus under its own id, separately from the listener-based
     * notifications.
     */
    fun notifyPhoneScanOfflineResult(data: HashMap<String, String>) {
        EventBus.getDefault().post(
            EventMessages.of(
                "phone_scan_offline_result_notify", data
            )
        )
    }

    /**
     * No-op when no CleanListener has been set.
     */
    fun notifyCleanFinished() {
        cleanListener?.onCleanFinished()
    }

    /**
     * 获取设备在线状态
     */
    fun queryDeviceList(): ApiResult {
        // The server is queried only when no verify status is cached or needVerify is false, and a
        // user is logged in. Every other case falls through to clear the saved list and return an
        // empty success result.
        val devStatus = DeviceIdentifyStatusPrefUtil.getDeviceVerifyStatus(LsfWrapper.getCachedUserId())
        if (devStatus == null || !devStatus.needVerify) {
            if (LsfWrapper.isLoggedIn()) {
                return kotlin.runCatching {
                    // The value from LsfWrapper.getSt is put, in the quoted LPSUST form, into both
                    // authorization headers.
                    val st = LsfWrapper.getSt(
                        ContextUtil.getContext(),
                        "contact.cloud.lps.lenovo.com"
                    )
                    val response = OkHttpFacade.get<String>("https://files-api.example/userspaceapi/device/v3/queryBindingDeviceList?packageName=" + ContextUtil.getContext().packageName)
                        .headers("Authorization", "LenovoAuth LPSUST=\"" + st + "\"")
                        .headers("X-Lenovows-Authorization", "LenovoAuth LPSUST=\"" + st + "\"")
                        .headers("X-Lesync-DeviceToken", DeviceIdentifyStatusPrefUtil.getDeRegIdToken(LsfWrapper.getCachedUserId()))
                        .executeWithStrResponse()

                    LogUtil.d(TAG, "response $response ${Thread.currentThread()}")
                    val deviceList = ArrayList<DeviceInfo>()
                    val resp = JSONObject(response)
                    // Captured before the cache is cleared. If the cache is empty, getDeviceCount
                    // first reloads it from the saved list, so this is the last known count.
                    val oldDevSize = getDeviceCount()
                    // The cache is emptied before "result" is checked. On a failed response the
                    // getOrElse branch also clears it and the saved list.
                    deviceMap!!.clear()
                    val success = resp.optBoolean("result", false)
                    if (!success) {
                        val errcode = resp.optString("errcode")
                        AppLogger.error(TAG,  "/userspaceapi/device/v3/queryBindingDeviceList. errcode:$errcode")
                        throw IllegalArgumentException(resp.toString())
                    }
                    var curRegId = ""
                    val arr = resp.optJSONArray("data")
                    if (arr != null) {
                        val len = arr.length()
                        for (i in 0 until len) {
                            // Each array element is read as a string and parsed again into a
                            // JSONObject.
                            val devItem = arr.getString(i)
                            val dev = JSONObject(devItem)
                            val id = dev.optLong("id")
                            val deRegId = dev.optString("deRegId")
                            val currentDevice = dev.optBoolean("currentDevice")
                            val deviceName = dev.optString("deviceName")
                            val deviceType = dev.optInt("deviceType")
                            val deviceModel = dev.optString("deviceModel")
                            val imageUrl = dev.optString("imageUrl")
                            val deviceManufacturer = dev.optString("deviceManufacturer")
                            val lastestUpdateTime = dev.optLong("lastestUpdateTime")
                            val onlineStatus = dev.optBoolean("onlineStatus")

                            val deviceInfo = DeviceInfo(
                                id,
                                deRegId,
                                deviceName,
                                deviceType,
                                deviceModel,
                                imageUrl,
                                deviceManufacturer,
                                lastestUpdateTime,
                                onlineStatus,
                                currentDevice,
                            )
                            deviceList.add(deviceInfo)
                            deviceMap!![deRegId] = deviceInfo
                            // The current device's deRegId goes to Tracker and is used in the
                            // version event. If no device is marked current, curRegId stays "".
                            if (currentDevice) {
                                Tracker.setDeRegId(deRegId)
                                curRegId = deRegId
                            }
                        }
                    }
                    // The empty-file report runs only when the list grew and holds at least two
                    // devices. For example, going from 1 to 2 devices qualifies, while going from
                    // 0 to 1 or from 3 to 3 does not.
                    if (deviceList.size > oldDevSize && deviceList.size >= 2) {
                        val context = ContextUtil.getContext()
                        val unfinished = FileIndexDBManager.getInstance(context).unfinishedCount
                        val localFileIndices = FileIndexDBManager.getInstance(context).localFileCountOnly
                        // The report is sent only when there are no unfinished tasks and no local
                        // file index entries, and it runs on a background thread.
                        if (unfinished <= 0 && localFileIndices <= 0) {
                            ThreadUtils.runOnBackground {
                                reportEmptyFile()
                            }
                        }
                    }
                    // The key includes the version code, so "New_First_Enter" is tracked once per
                    // version code.
                    val key = "new_version_first_enter_reported_" + DeviceInfoUtils.getVersionCode()
                    if (!SettingTools.readBoolean(key, false)) {
                        Tracker.trackVersionInfo(
                            "New_First_Enter",
                            curRegId,
                            DeviceInfoUtils.getVersionCode().toString(),
                            DeviceInfoUtils.getVersionName()
                        )
                        SettingTools.saveBoolean(key, true)
                    }
                    TrackEvents.reportTransferTask()
                    LogUtil.i(TAG, "queryDeviceList:$deviceList")
                    // 保存deviceList
                    MirrorPrefUtil.saveDeviceList(deviceList, DeviceInfoUtils.getCustomImei())
                    ApiResult(1, "", deviceList)
                }.getOrElse {
                    AppLogger.errorWithThrowable(
                        TAG,
                        "queryDeviceList request /userspaceapi/device/v3/queryBindingDeviceList. exception:$it", it
                    )
                    // After any failure, both the cache and the saved list are empty. Until a
                    // later query succeeds, the getters return null or "".
                    deviceMap.clear()
                    MirrorPrefUtil.clearDeviceList(DeviceInfoUtils.getCustomImei())
                    ApiResult(-1, it.message, null)
                }
            }
        }
        // On this path only the saved list is cleared. Entries already in deviceMap remain visible
        // to the getters.
        MirrorPrefUtil.clearDeviceList(DeviceInfoUtils.getCustomImei())
        val ret = ArrayList<DeviceInfo>()
        return ApiResult(1, "", ret)
    }

    fun setDeviceListener(listener: DeviceListener) {
        deviceListener = listener
    }

    fun setCleanListener(listener: CleanListener) {
        cleanListener = listener
    }

    /**
     * removeType defaults to BindingType.VERIFICATION_CODE's value and is sent as a string. The
     * target id is left out of the body when null.
     */
    fun removeDevice(removeDeRegId: String?, removeType: Int = BindingType.VERIFICATION_CODE.value(), typeValue: String): ApiResult {
        return kotlin.runCatching {
            LogUtil.d(TAG, "removeDevice begin")
            LogUtil.d(TAG, "userid: " + LsfWrapper.getCachedUserId())
            val boady = JSONObject().apply {
                if (null != removeDeRegId) {
                    put("removeDeRegId", removeDeRegId)
                }
                put("removeType", removeType.toString())
                put("typeValue", typeValue)
            }
            val upload = OkHttpFacade.post<String>("https://files-api.example/userspaceapi/device/v1/removeDevice")
                .headers(buildHeaders())
                .upJson(boady)
            val uploadResult: String = upload.executeWithStrResponse()
            val resp = JSONObject(uploadResult)
            val uploadSuccess = resp.optBoolean("result", false)
            val errcode = resp.optString("errcode")
            LogUtil.d(TAG, "request $boady response $uploadResult ${Thread.currentThread()}", true)
            if (!uploadSuccess) {
                AppLogger.error(TAG,  "request /userspaceapi/device/v1/removeDevice errorCode:$errcode")
                throw IllegalArgumentException(resp.toString())
            }
            val data = resp.getJSONObject("data")
            val operateResult = data.optBoolean("operateResult")
            val errorCode = resp.optString("errcode")
            // Only when no target id was given and the server reports success, needVerify is set
            // on the cached status. queryDeviceList then skips the server until bindDevice clears
            // it again.
            if (operateResult && removeDeRegId == null) {
                val userId = LsfWrapper.getCachedUserId()
                val deviceVerifyStatus = DeviceIdentifyStatusPrefUtil.getDeviceVerifyStatus(userId)
                deviceVerifyStatus?.let {
                    it.needVerify = true
                    DeviceIdentifyStatusPrefUtil.cacheDeviceVerifyStatus(deviceVerifyStatus, userId)
                }
            }
            // account is null on this path and restrictVerificateTime is always 0. The outcome is
            // in operateResult.
            ApiResult(
                1,
                "",
                VerifyResult(operateResult, null, errorCode, 0)
            )
        }.getOrElse {
            AppLogger.errorWithThrowable(TAG,  "request /userspaceapi/device/v1/removeDevice exception:${it.message}", it)
            ApiResult(-1, it.message, null)
        }
    }

    /**
     * Uses the same upload endpoint as reportEmptyFile, with one status-0 entry per remote id. An
     * empty list sends an empty "files" array. Nothing is returned, so callers cannot tell success
     * from failure.
     */
    fun removeFileIndex(remoteIdList: List<String>) {
        val context = ContextUtil.getContext()
        runCatching {
            val boady = JSONObject()
            val versionName = (DeviceInfoUtils.getVersionName()).replace("_beta", "", true)
            boady.put("pkg", DeviceInfoUtils.getPackageName())
            boady.put("versionName", versionName)
            boady.put("versionCode", DeviceInfoUtils.getVersionCode())
            val files = JSONArray()
            remoteIdList.forEach { cid ->
                val fileObject = this.createFileObject(cid)
                files.put(fileObject)
            }
            boady.put("files", files)
            val result = OkHttpFacade.post<String>("https://files-api.example/superfileapi/v3/upload")
                .upJson(boady)
            val resultString = result.executeWithStrResponse()
            val resultJ = JSONObject(resultString)
            val uploadSuccess = resultJ.optBoolean("result", false)
            LogUtil.d(
                TAG,
                "removeFileIndex size ${remoteIdList.size} \nrequest $boady \nresponse $resultString ${Thread.currentThread()}"
            )
            if (uploadSuccess) {
                LogUtil.i(TAG, "removeFileIndex success")
            } else {
                AppLogger.error(TAG, "removeFileIndex failed from server $resultJ")
                val errorCode = resultJ.optString("errcode", "")
                when(errorCode) {
                    "single_device_upload_error" -> {
                        AppLogger.error(TAG, "removeFileIndex failed:single_device_upload_error")
                    }

                    "device_reg_id_error" -> {
                        // Unlike cleanDataFromServer, this branch notifies the listener with a
                        // fresh checkIdentify result instead of calling
                        // DeviceIdentify.checkIdentify(context, true).
                        FileIndexDBManager.getInstance(context).cleanCurrentUserData()
                        notifyVerifyStatus(checkIdentify())
                        AppLogger.error(TAG, "removeFileIndex failed:device_reg_id_error. cleanCurrentUserData and checkIdentify")
                    }

                    "device_bind_error" -> {
                        notifyVerifyStatus(null)
                        AppLogger.error(TAG, "removeFileIndex failed:device_bind_error. cleanCurrentUserData and checkIdentify")
                    }

                    "need_re_upload" -> {
                        // need_re_upload wipes the current user's local data without notifying any
                        // listener.
                        FileIndexDBManager.getInstance(context).cleanCurrentUserData()
                        AppLogger.error(TAG, "removeFileIndex failed:need_re_upload. cleanCurrentUserData")
                    }

                    else -> {
                        AppLogger.error(TAG, "removeFileIndex failed. errorCode:$errorCode")
                    }
                }
            }
        }.onFailure {
            // Exceptions are only logged by message, without the throwable.
            AppLogger.error(TAG, "removeFileIndex failed. excpetion:${it.message}")
        }
    }

    /**
     * Implemented by the single listener held in deviceListener. It is called from
     * notifyVerifyStatus, including with null.
     */
    interface DeviceListener {
        fun onVerifyStatusChanged(status: DeviceVerifyStatus?)
    }

    /**
     * Invoked only through notifyCleanFinished.
     */
    interface CleanListener {
        fun onCleanFinished()
    }

    /**
     * In this object resultCode is 1 for success and -1 for failure. result holds a List of
     * DeviceInfo, a VerifyResult, a VerifyCodeResult or null, depending on the call. All fields
     * are var, so receivers can change them.
     */
    data class ApiResult(var resultCode: Int, var resultMsg: String?, var result: Any?)

    /**
     * Each constant overrides value() with its numeric code, and that number is what is sent.
     * QRCODE gives 1, VERIFICATION_CODE 2 and NOT_NEED 3.
     */
    enum class BindingType {
        QRCODE {
            override fun value(): Int = 1
        },
        VERIFICATION_CODE {
            override fun value(): Int = 2
        },
        NOT_NEED {
            override fun value(): Int = 3
        };

        abstract fun value(): Int
    }

    /**
     * account is private and has no accessor here, so outside code sees it only through toString,
     * equals or the component function. bindDevice fills it, while removeDevice passes null.
     */
    data class VerifyResult(
        val operateResult: Boolean,  //true：操作成功，false：操作失败
        private val account: String?,
        val errorCode: String?,
        val restrictVerificateTime: Int) {
        fun isOperateResult(): Boolean {
            return operateResult
        }

        fun getErrorCodeValue(): String? {
            return errorCode
        }

        fun getRestrictTime(): Int {
            return restrictVerificateTime
        }
    }

    /**
     * Built only by getVerifyCode. failTimes is private with no accessor, and the other fields
     * take the org.json defaults when missing.
     */
    data class VerifyCodeResult(
        val canVerificate: Boolean,  // 是否可以验证
        private val failTimes: Int,  // 失败次数
        val verificationErrCode: String?,  // 错误代码
        val restrictVerificateTime: Int) {  // 限制时间
        fun isCanVerificate(): Boolean {
            return canVerificate
        }

        fun getRestrictTime(): Int {
            return restrictVerificateTime
        }

        fun getErrCode(): String? {
            return verificationErrCode
        }
    }
}
