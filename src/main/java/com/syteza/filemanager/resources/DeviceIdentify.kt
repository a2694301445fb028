/*
 * Registers the device with the file cloud service and tracks whether it still needs verification,
 * keeping the result per cached user id in DeviceIdentifyStatusPrefUtil. register builds a JSON
 * description of the device and posts it with the realm token from TokenManager and the previously
 * stored device token. It then caches the returned deRegIdToken and verification flag along with
 * the current app version code. checkIdentify and checkDeviceVerifiedStatus reuse the cached token
 * unless it is missing or was obtained under a different version code, in which case they register
 * again first. queryBindingStatus then refreshes the verification flag of an already cached
 * status.
 */
package com.syteza.filemanager.resources

import android.content.Context
import android.os.Build
import android.text.TextUtils
import device.identity.DeviceInfoStore
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.lenovo.upspushsdk.api.UpsPushApi
import com.syteza.filemanager.AppGlobals
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.DeviceInfoUtils
import com.syteza.filemanager.utils.PhoneInfo
import com.syteza.filemanager.lcpsdklsf4_2_x.util.DeviceIdentifyStatusPrefUtil
import com.syteza.filemanager.utils.sdac.DeviceDataImpl
import java.io.Serializable
import com.syteza.net.OkHttpFacade
import org.json.JSONObject

object DeviceIdentify {

    /**
     * Fields are mutable so a status read from preferences can be updated in place and cached
     * again; account stays empty when no cached status existed.
     */
    data class DeviceVerifyStatus(var needVerify: Boolean, var deRegIdToken: String, var account: String) : Serializable

    /**
     * Returns null on any failure, including network errors, unparsable JSON or a false result,
     * because runCatching swallows the exception. In that case nothing is cached and the stored
     * version code is not updated, so later checks will try registering again.
     */
    fun register(context: Context): DeviceVerifyStatus? {
        var status: DeviceVerifyStatus? = null
        // Read once up front so the request header, the status lookup and the caching all use the
        // same user id.
        val cachedUserId = LsfWrapper.getCachedUserId()
        runCatching {
            LogUtil.d("mirror DeviceIdentify", "register begin")
            val body = JSONObject()
            val imei1 = DeviceDataImpl.getDeviceId(context, 0)
            val imei2 = DeviceDataImpl.getDeviceId(context, 1)
            var pushToken: String? = UpsPushApi.getInstance(AppGlobals.getApplication()).getAppToken(AppGlobals.getApplication())
            // The literal "no token" and null are both sent as an empty string, and only a
            // non-blank token is stored after a successful response.
            if (pushToken == "no token" || pushToken == null) {
                pushToken = ""
            }
            // Pad devices report type 31, all others 11.
            val deviceType = if (DeviceInfoUtils.isPadDevice(context)) 31 else 11
            LogUtil.d("mirror DeviceIdentify", "push getAppToken  token empty: ${pushToken.isEmpty()}")
            body.put("manufacturer", Build.MANUFACTURER)
            body.put("model", Build.MODEL)
            body.put("deviceType", deviceType)
            body.put("deviceName", DeviceInfoUtils.getDeviceName())
            body.put("oaid", DeviceInfoStore.getOaid(context))
            body.put("imei1", imei1)
            body.put("imei2", imei2)
            body.put("virtual_imei1", DeviceInfoStore.getVirtualDeviceId(context))
            body.put("sn", DeviceDataImpl.getPadSN())
            body.put("androidid", PhoneInfo.getAndroidId(context))
            body.put("osVersion", Build.VERSION.SDK_INT)
            body.put("upgradeStatus", false)
            body.put("pushAppToken", pushToken)
            body.put("packageName", context.getPackageName())
            val requestBuilder = OkHttpFacade.post<String>("https://api.filecloud.example/userspaceapi/device/v3/register")
            val post = requestBuilder.headers("X-Lesync-Token", TokenManager.getToken("contact.cloud.lps.lenovo.com"))
            // Passes the deRegIdToken stored by an earlier registration under this user id.
            val postWithToken = post.headers("X-Lesync-DeviceToken", DeviceIdentifyStatusPrefUtil.getDeRegIdToken(cachedUserId))
            val doRequest = postWithToken.upJson(body)
            val responseText = doRequest.executeWithStrResponse()
            val response = JSONObject(responseText)
            val result = response.optBoolean("result")
            val errorCode = response.optString("errcode")
            LogUtil.d("mirror DeviceIdentify", "SERVER: register request result $result ${Thread.currentThread()}")
            // A false or missing result becomes an exception, so control goes to onFailure and
            // nothing is cached.
            if (!result) {
                AppLogger.error("mirror DeviceIdentify", "register request /userspaceapi/device/v3/register. errorCode:$errorCode")
                throw IllegalArgumentException(response.toString())
            }
            if (pushToken.isNotBlank()) {
                DeviceInfoStore.setPushToken(pushToken)
            }
            val data = response.getJSONObject("data")
            val deRegIdToken = data.optString("deRegIdToken")
            // optInt yields 0 when authenticated is absent, so only an explicit 1 clears
            // needVerify; for example authenticated 2 still gives needVerify true.
            val needVerify = data.optInt("authenticated") != 1
            // An existing cached status keeps its account and only takes the new flag and token;
            // otherwise a fresh status with an empty account is created.
            var verifyStatus = DeviceIdentifyStatusPrefUtil.getDeviceVerifyStatus(cachedUserId)
            if (verifyStatus != null) {
                verifyStatus.needVerify = needVerify
                verifyStatus.deRegIdToken = deRegIdToken
            } else {
                verifyStatus = DeviceVerifyStatus(needVerify, deRegIdToken, "")
            }
            verifyStatus
        }.onFailure { error ->
            AppLogger.errorWithThrowable("mirror DeviceIdentify", "register request /userspaceapi/device/v3/register. exception:" + error.message, error)
        }.onSuccess {
            status = it
            DeviceIdentifyStatusPrefUtil.cacheDeviceVerifyStatus(it, cachedUserId)
            // Recording the version code here lets checkIdentify and checkDeviceVerifiedStatus
            // skip registration until the app version changes.
            DeviceIdentifyStatusPrefUtil.saveLastVersionGetDeRegIdToken(context, DeviceInfoUtils.getVersionCode())
        }
        return status
    }

    /**
     * Synchronized on the DeviceIdentify object, so concurrent callers of this method do not start
     * overlapping registrations through it.
     */
    @Synchronized
    fun checkIdentify(context: Context, fromServer: Boolean = false): String? {
        val cachedUserId = LsfWrapper.getCachedUserId()
        var token: String? = null
        if (fromServer) {
            token = fetchDeRegIdToken(context)
        } else {
            token = DeviceIdentifyStatusPrefUtil.getDeRegIdToken(cachedUserId)
            LogUtil.d("mirror DeviceIdentify", "checkIdentify getCacheDeRegIdToken empty: ${token.isNullOrEmpty()}")
            if (token == null || token.isEmpty()) {
                token = fetchDeRegIdToken(context)
            } else {
                val currentVersion = DeviceInfoUtils.getVersionCode()
                val storedVersion = DeviceIdentifyStatusPrefUtil.getLastVersionGetDeRegIdToken(context)
                // A stored version of 0 or less means no successful registration was recorded. For
                // example, stored 120 and current 121 forces a new registration, while equal
                // versions return the cached token.
                if (storedVersion <= 0 || currentVersion != storedVersion) {
                    token = fetchDeRegIdToken(context)
                }
            }
        }
        // Null when registration fails, or empty when the server response lacks deRegIdToken.
        return token
    }

    fun checkDeviceVerifiedStatus(qrSession: String): DeviceVerifyStatus? {
        var status: DeviceVerifyStatus? = null
        runCatching {
            val cachedUserId = LsfWrapper.getCachedUserId()
            LogUtil.d("mirror DeviceIdentify", "checkDeviceVerifiedStatus begin")
            if (TextUtils.isEmpty(DeviceIdentifyStatusPrefUtil.getDeRegIdToken(cachedUserId))) {
                // register handles its own failures, so a failed registration does not stop the
                // binding query, which then runs with whatever token is stored.
                register(ContextUtil.getContext())
            } else {
                val currentVersion = DeviceInfoUtils.getVersionCode()
                val storedVersion = DeviceIdentifyStatusPrefUtil.getLastVersionGetDeRegIdToken(ContextUtil.getContext())
                if (storedVersion <= 0 || currentVersion != storedVersion) {
                    register(ContextUtil.getContext())
                }
            }
            queryBindingStatus()
        }.onFailure { error ->
            AppLogger.errorWithThrowable("mirror DeviceIdentify", "checkDeviceVerifiedStatus. exception:" + error.message, error)
        }.onSuccess {
            status = it
        }
        return status
    }

    /**
     * Only updates a status that is already cached for the user. When none exists it returns null
     * and stores nothing, so a successful register must come first for a non-null result.
     */
    private fun queryBindingStatus(): DeviceVerifyStatus? {
        val cachedUserId = LsfWrapper.getCachedUserId()
        var status: DeviceVerifyStatus? = null
        runCatching {
            val request = OkHttpFacade.get<String>("https://api.filecloud.example/userspaceapi/device/v1/queryBindingStatus")
            val withAuth = request.headers("X-Lesync-Token", TokenManager.getToken("contact.cloud.lps.lenovo.com"))
            val userResponse = withAuth.headers("X-Lesync-DeviceToken", DeviceIdentifyStatusPrefUtil.getDeRegIdToken(cachedUserId))
            val responseText = userResponse.executeWithStrResponse()
            val response = JSONObject(responseText)
            val result = response.optBoolean("result")
            val errorCode = response.optString("errcode")
            LogUtil.d("mirror DeviceIdentify", "queryBindingStatus response result $result ${Thread.currentThread()}")
            if (!result) {
                AppLogger.error("mirror DeviceIdentify", "queryBindingStatus /userspaceapi/device/v1/queryBindingStatus. errorCode:$errorCode")
                throw IllegalArgumentException(response.toString())
            }
            val data = response.getJSONObject("data")
            val authenticated = data.optInt("authenticated")
            val deRegIdToken = data.optString("deRegIdToken")
            val verifyStatus = DeviceIdentifyStatusPrefUtil.getDeviceVerifyStatus(cachedUserId)
            if (verifyStatus != null) {
                verifyStatus.needVerify = authenticated != 1
                verifyStatus.deRegIdToken = deRegIdToken
                DeviceIdentifyStatusPrefUtil.cacheDeviceVerifyStatus(verifyStatus, cachedUserId)
            }
            verifyStatus
        }.onFailure { error ->
            AppLogger.errorWithThrowable("mirror DeviceIdentify", "queryBindingStatus request /userspaceapi/device/v1/queryBindingStatus. exception:" + error.message, error)
        }.onSuccess {
            status = it
        }
        return status
    }

    /**
     * Yields null when register fails.
     */
    private fun fetchDeRegIdToken(context: Context): String? {
        val status = register(context)
        return status?.deRegIdToken
    }
}
