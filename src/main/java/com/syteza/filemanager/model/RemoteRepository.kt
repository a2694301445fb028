/*
 * Wraps the device-binding, QR-session and device-management calls behind suspend functions that
 * move blocking work onto a background dispatcher. Some methods build requests through
 * OkHttpFacade themselves, read the JSON body's boolean "result" field and map it to
 * Resource.Success or Resource.Failure. The rest hand the work to RemoteModel and return its
 * ApiResult as is. Requests carry a token header plus a per-user device token from
 * DeviceIdentifyStatusPrefUtil, or the header from buildHeaders, while the public session lookup
 * is signed through generateSign. A successful bindDevice also writes the updated verification
 * status back to the cache.
 */
package com.syteza.filemanager.model

import android.app.Application
import com.example.nativekeylib.Secret
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.AppGlobals
import com.syteza.filemanager.Resource
import com.syteza.filemanager.entry.QrInfoBaseEntry
import com.syteza.filemanager.resources.DeviceIdentify
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.resources.TokenManager
import com.syteza.filemanager.mirror.model.RemoteModel
import com.syteza.filemanager.mirror.utils.LogUploadUtil
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.SignUtils
import com.syteza.filemanager.utils.TrackEvents
import com.syteza.net.model.HttpHeaders
import com.syteza.filemanager.lcpsdklsf4_2_x.util.DeviceIdentifyStatusPrefUtil
import com.syteza.net.OkHttpFacade
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import remotedevice.RemoteShareManager

/**
 * The Application is only used to reach RemoteShareManager in queryDeviceList.
 */
class RemoteRepository(private val app: Application) : BaseRepository() {
    /**
     * Builds the single authorization header used by getOfflineInfoBySession, placing the service
     * ticket from LsfWrapper in quotes after the LPSUST key.
     */
    private fun buildHeaders(): HttpHeaders {
        val userId = LsfWrapper.getCachedUserId()
        val st = LsfWrapper.getSt(ContextUtil.getContext(), "contact.cloud.lps.lenovo.com")
        return HttpHeaders().put("X-Lenovows-Authorization", "LenovoAuth LPSUST=\"" + st + "\"")
    }

    /**
     * Any exception, including network errors and JSON parsing, yields null rather than a Failure,
     * so callers must handle three outcomes: Success, Failure and null.
     */
    suspend fun bindDevice(qrSession: String): Resource<QrInfoBaseEntry>? {
        return withContext(Dispatchers.Default) {
            try {
                val userId = LsfWrapper.getCachedUserId()
                LogUtil.d("mirror DeviceIdentify", "bindDevice begin")
                val postData = JSONObject()
                postData.put("typeValue", qrSession)
                postData.put("bindingType", "1")
                val response = OkHttpFacade.post<String>("https://storage.example/userspaceapi/device/v1/bindingDevice")
                    .headers("X-Lesync-Token", TokenManager.getToken("contact.cloud.lps.lenovo.com"))
                    .headers("X-Lesync-DeviceToken", DeviceIdentifyStatusPrefUtil.getDeRegIdToken(userId))
                    .upJson(postData)
                    .executeWithStrResponse()

                // JSONObject throws on a body that is not JSON, which lands in the catch and
                // returns null.
                val jsonObj = JSONObject(response)
                val result = jsonObj.optBoolean("result")
                val errcode = jsonObj.optString("errcode")
                LogUtil.d("mirror DeviceIdentify", "bindDevice response $response " + Thread.currentThread())
                if (result) {
                    // getJSONObject throws when "data" is missing, unlike the opt calls around it,
                    // so a true result without data also ends as null.
                    val data = jsonObj.getJSONObject("data")
                    val operateResult = data.optBoolean("operateResult")
                    val account = data.optString("account")
                    val errInfo = jsonObj.optString("errcode")
                    if (operateResult) {
                        val userId = LsfWrapper.getCachedUserId()
                        val deviceVerifyStatus = DeviceIdentifyStatusPrefUtil.getDeviceVerifyStatus(userId)
                        // The cached status is only updated when one already exists. With no
                        // cached entry the bind still reports Success but nothing is stored.
                        // Clearing needVerify and recording the returned account lets later checks
                        // read the bound state from preferences.
                        if (deviceVerifyStatus != null) {
                            deviceVerifyStatus.needVerify = false
                            deviceVerifyStatus.account = account
                            DeviceIdentifyStatusPrefUtil.cacheDeviceVerifyStatus(deviceVerifyStatus, userId);
                        }
                        Resource.Success(null)
                    } else {
                        Resource.Failure(Throwable("bindDevice failed"))
                    }
                } else {
                    AppLogger.error(
                        "mirror DeviceIdentify",
                        "bindDevice request /userspaceapi/device/v1/bindingDevice. errorCode:$errcode"
                    )
                    // On a false result the whole response is decoded into QrInfoBaseEntry and
                    // returned as the Failure payload with a null throwable, so callers read the
                    // error details from the entry.
                    val qrInfoBaseEntry =
                        Gson().fromJson(jsonObj.toString(), QrInfoBaseEntry::class.java)
                    Resource.Failure(null, qrInfoBaseEntry)
                }
            } catch (e: Throwable) {
                AppLogger.errorWithThrowable(
                    "mirror DeviceIdentify",
                    "bindDevice request /userspaceapi/device/v1/bindingDevice. exception:${e.message}",
                    e
                )
                null
            }
        }
    }

    /**
     * This method, clearDataFromServer and updateDeviceName only move the RemoteModel call onto
     * Dispatchers.IO. Anything thrown there propagates to the caller.
     */
    suspend fun checkDeviceVerifyStatus(): DeviceIdentify.DeviceVerifyStatus? {
        return withContext(Dispatchers.IO) {
            RemoteModel.checkIdentify()
        }
    }

    suspend fun clearDataFromServer(): RemoteModel.ApiResult {
        return withContext(Dispatchers.IO) {
            RemoteModel.cleanDataFromServer()
        }
    }

    /**
     * Every thrown error, including a false result whose errcode becomes the Throwable message,
     * comes back as Resource.Failure. For example, {"result":false,"errcode":"x"} yields
     * Failure(Throwable("x")).
     */
    suspend fun getInfoBySession(qrSession: String): Resource<QrInfoBaseEntry> {
        return withContext(Dispatchers.Default) {
            try {
                // Dividing by 1000 sends whole seconds, so 12345678 ms becomes "12345". The same
                // ts, nonce and qrSession go into signMap and into the query, so the sign covers
                // exactly what is sent.
                val ts = (System.currentTimeMillis() / 1000).toString()
                val nonce: String = SignUtils.randomString(16)
                val signMap = hashMapOf<String, String>()
                signMap["qrSession"] = qrSession
                signMap["ts"] = ts
                signMap["nonce"] = nonce
                val response = OkHttpFacade.get<String>(
                    "https://storage.example/userspaceapi/v1/public/sfQrSession/info" + "?qrSession=" + qrSession + "&ts=" + ts + "&nonce=" + nonce +
                            "&sign=" + generateSign(signMap)
                ).headers("X-Lesync-Token", "")
                    .headers("X-Lesync-DeviceToken", "")
                    .executeWithStrResponse()
                LogUtil.d("/userspaceapi/v1/public/sfQrSession/info", response)
                val jsonObj = JSONObject(response)
                val result = jsonObj.optBoolean("result")
                if (!result) {
                    throw Throwable(jsonObj.optString("errcode"))
                }
                // Decodes the raw response string, not jsonObj, into the entry returned as the
                // Success value.
                val qrInfoResult = Gson().fromJson(response, QrInfoBaseEntry::class.java)
                Resource.Success(qrInfoResult)
            } catch (e: Throwable) {
                Resource.Failure(e)
            }
        }
    }

    /**
     * Returns Resource<*> because the Failure payload type depends on errcode: a list of strings
     * for device_different_error, the targetAccount string for account_different_error, and null
     * otherwise. Both outcomes are reported to TrackEvents under scan_offline_result, as "T" on
     * success or "F|code|message" on failure.
     */
    suspend fun getOfflineInfoBySession(qrSession: String): Resource<*> {
        return withContext(Dispatchers.Default) {
            try {
                val postData = JSONObject()
                postData.put("qrSession", qrSession)
                val response = OkHttpFacade.post<String>("https://storage.example/userspaceapi/v1/sfQrSession/check")
                    .headers(buildHeaders())
                    .upJson(postData)
                    .executeWithStrResponse()
                val jsonObj = JSONObject(response)
                val result = jsonObj.optBoolean("result")
                val errorCode = jsonObj.optString("errcode")
                val errorMessage = jsonObj.optString("errmsg")
                LogUtil.d("/userspaceapi/v1/sfQrSession/check", response)
                if (result) {
                    TrackEvents.logEvent(
                        expand = "scan_offline_result",
                        value = "T"
                    )
                    Resource.Success(null)
                } else {
                    AppLogger.error("/userspaceapi/v1/sfQrSession/check", "errcode:$errorCode")
                    TrackEvents.logEvent(
                        expand = "scan_offline_result",
                        value = "F|$errorCode|$errorMessage"
                    )
                    if (errorCode == "device_different_error") {
                        val type = object : TypeToken<List<String>>() {}.type
                        // Here data holds JSON array text, which Gson decodes through the
                        // TypeToken into List<String>. For example, data ["a","b"] gives
                        // listOf("a","b").
                        val dataList = Gson().fromJson<List<String>>(jsonObj.optString("data").toString(), type)
                        Resource.Failure(IllegalArgumentException(errorCode), dataList)
                    } else if (errorCode == "account_different_error") {
                        // optJSONObject returns null when data is absent or is not an object. The
                        // following call then throws, and the catch turns that into a plain
                        // Failure carrying the exception.
                        Resource.Failure(
                            IllegalArgumentException(errorCode),
                            jsonObj.optJSONObject("data").optString("targetAccount")
                        )
                    } else {
                        Resource.Failure(IllegalArgumentException(errorCode), null)
                    }
                }
            } catch (e: Throwable) {
                Resource.Failure(e)
            }
        }
    }

    /**
     * Delegates to SignUtils.buildSignature with the key string from Secret. The map must hold
     * every query value the server checks, as getInfoBySession builds it.
     */
    fun generateSign(map: Map<String, String>): String {
        return SignUtils.buildSignature(map, Secret().stringFromJNI())
    }

    /**
     * Success carries the server's boolean result, so a refusal from the server is still
     * Success(false); only exceptions become Failure. Here the device token is looked up with the
     * user id from LogUploadUtil.FeedbackInfo rather than LsfWrapper.
     */
    suspend fun postAuthResult(auth: Boolean): Resource<Boolean> {
        return withContext(Dispatchers.Default) {
            try {
                val postData = JSONObject()
                postData.put("authorize", auth)
                val response = OkHttpFacade.post<String>("https://storage.example/userspaceapi/v1/pcQrScan/authorize")
                    .headers(
                        "X-Lesync-Token",
                        TokenManager.getToken("contact.cloud.lps.lenovo.com")
                    )
                    .headers(
                        "X-Lesync-DeviceToken",
                        DeviceIdentifyStatusPrefUtil.getDeRegIdToken(LogUploadUtil.FeedbackInfo.getUserId())
                    )
                    .upJson(postData)
                    .executeWithStrResponse()
                val resultObj = JSONObject(response)
                val result = resultObj.optBoolean("result")
                Resource.Success(result)
            } catch (e: Throwable) {
                Resource.Failure(e)
            }
        }
    }

    /**
     * Result handling matches postAuthResult, but this request posts no body.
     */
    suspend fun postSession(): Resource<Boolean> {
        return withContext(Dispatchers.Default) {
            try {
                val response = OkHttpFacade.post<String>("https://storage.example/userspaceapi/v1/pcQrScan")
                    .headers("X-Lesync-Token", TokenManager.getToken("contact.cloud.lps.lenovo.com"))
                    .headers(
                        "X-Lesync-DeviceToken",
                        DeviceIdentifyStatusPrefUtil.getDeRegIdToken(LogUploadUtil.FeedbackInfo.getUserId())
                    )
                    .executeWithStrResponse()
                val resultObj = JSONObject(response)
                val result = resultObj.optBoolean("result")
                Resource.Success(result)
            } catch (e: Throwable) {
                Resource.Failure(e)
            }
        }
    }

    suspend fun queryDeviceList(): RemoteModel.ApiResult {
        return withContext(Dispatchers.IO) {
            // Local device list when the initial flag is set, otherwise ask the server
            if(AppGlobals.initialFlag == true){
                val deviceInfo = RemoteShareManager.getInstance(app).queryDeviceList()
                // The local list is wrapped in an ApiResult built from fixed values, so callers
                // get the same type as on the server path.
                RemoteModel.ApiResult(1,"",deviceInfo)
            }else{
                RemoteModel.queryDeviceList()
            }
        }
    }

    suspend fun updateDeviceName(name: String, id: Long): RemoteModel.ApiResult {
        return withContext(Dispatchers.IO) {
            RemoteModel.updateDeviceName(name, id)
        }
    }

    /**
     * A verificateType of 1 binds this device with the code. A type of 2 removes the device named
     * by removeDeRegId, passing the code as typeValue. Any other value throws
     * IllegalArgumentException out of the coroutine, unlike the methods above that catch their
     * errors.
     */
    suspend fun verifyDevice(
        verificateType: Int,
        verificationCode: String,
        removeDeRegId: String? = null,
        isCurrentDevice: Boolean = false
    ): RemoteModel.ApiResult {
        return withContext(Dispatchers.IO) {
            when (verificateType) {
                1 -> {
                    RemoteModel.bindDevice(RemoteModel.BindingType.VERIFICATION_CODE, verificationCode)
                }

                2 -> {
                    RemoteModel.removeDevice(removeDeRegId, typeValue = verificationCode)
                }

                else -> {
                    throw IllegalArgumentException("$verificateType is not support")
                }
            }
        }
    }

    /**
     * Forwards both arguments unchanged to RemoteModel.getVerifyCode on Dispatchers.IO, returning
     * its ApiResult without inspecting it.
     */
    suspend fun getVerifyCode(verificateType: Int, removeDeRegId: String? = null): RemoteModel.ApiResult {
        return withContext(Dispatchers.IO) {
            RemoteModel.getVerifyCode(verificateType, removeDeRegId)
        }
    }
}
