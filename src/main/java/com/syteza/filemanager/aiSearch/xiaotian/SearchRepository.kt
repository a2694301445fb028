/*
 * Sends a user's search text to a remote info-extract endpoint and returns the parsed semantic
 * analysis. analyticSemantic first signs a query string built from the app key, the secret, a
 * millisecond timestamp and a 300-second ttl. It then posts the text and the device type as JSON,
 * using headers from buildHeaders. The work runs on Dispatchers.IO. Each outcome, including a
 * thrown exception, comes back as an AnalyticResult and is never rethrown.
 */
package com.syteza.filemanager.aiSearch.xiaotian

import android.net.Uri
import com.syteza.filemanager.lcpsdklsf4_2_x.util.DeviceIdentifyStatusPrefUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.resources.AppKeys
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.resources.TokenManager
import com.syteza.filemanager.search.config.SignUtil
import com.syteza.filemanager.utils.AnalyticResult
import com.syteza.filemanager.utils.BaseModel
import com.syteza.filemanager.utils.DeviceDisplayUtils
import com.syteza.net.model.HttpHeaders
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.syteza.net.OkHttpFacade
import org.json.JSONObject

class SearchRepository {
    companion object {
        private const val TAG = "SearchRepository"
    }

    /**
     * When logged in, adds the device token for the cached user id and the token for the given
     * host. Otherwise it returns empty headers, so the request still goes out, just without those
     * two headers.
     */
    private fun buildHeaders(): HttpHeaders {
        return if (LsfWrapper.isLoggedIn()) {
            val userId = LsfWrapper.getCachedUserId()
            HttpHeaders()
                .put("X-Lesync-DeviceToken", DeviceIdentifyStatusPrefUtil.getDeRegIdToken(userId))
                .put("X-Lesync-Token", TokenManager.getToken("contact.cloud.lps.lenovo.com"))
        } else {
            HttpHeaders()
        }
    }

    suspend fun analyticSemantic(key: String): AnalyticResult<AnalyticSemanticResultModel?>
    = withContext(Dispatchers.IO) {
        // 生成签名所需的时间戳（ts）和签名（sign）
        val ts = System.currentTimeMillis().toString() // 毫秒级时间戳
        // Signed as ttl, while the ttl query parameter below is the literal "300". Change both
        // together so the signed ttl matches the one sent.
        val timeout = 300
        // The signed text uses the order ak, sk, ts, ttl. The result of SignUtil.sign is sent as
        // the sign parameter alongside the same values.
        val signText = "ak=${AppKeys.getProductAppKey()}&sk=${AppKeys.getProductAppSecret()}&ts=${ts}&ttl=${timeout}"
        val sign = SignUtil.sign(signText)

        val uriBuilder = Uri.parse("https://api.filesearch.example/superfileapi/v1/ai/infoExtract").buildUpon()
        uriBuilder.appendQueryParameter("ak", AppKeys.getProductAppKey())
        uriBuilder.appendQueryParameter("sk", AppKeys.getProductAppSecret())
        uriBuilder.appendQueryParameter("ts", ts)
        uriBuilder.appendQueryParameter("ttl", "300")
        uriBuilder.appendQueryParameter("sign", sign)

        val params = JSONObject()
        val sourceDeviceType = "phone"
        // Only pads report "pad". Every other device keeps the "phone" default.
        val deviceType = if (DeviceDisplayUtils.isPadDevice(ContextUtil.getContext())) {
            "pad"
        } else {
            sourceDeviceType
        }
        // 日志中不输出 sk、sign 等查询参数
        LogUtil.d(TAG, "builder: ${uriBuilder.build().buildUpon().clearQuery()} ")
        params.put("sourceDeviceType", deviceType) // 内容输入源的设备类型
        params.put("message", key) // 内容输入源
        LogUtil.d(TAG, "deviceType: $deviceType")

        var nextFn: AnalyticResult<AnalyticSemanticResultModel?>
        try {
            val postRequest = OkHttpFacade.post<String>(uriBuilder.toString())
                .headers(buildHeaders())
                .upJson(params)
            // This is a blocking network call, which is why the whole method runs inside
            // withContext(Dispatchers.IO).
            val resultString = postRequest.executeWithStrResponse()
            LogUtil.d(TAG, "responseString: $resultString")
            val resultModel: BaseModel<AnalyticSemanticResultModel> = Gson().fromJson(
                resultString,
                object : TypeToken<BaseModel<AnalyticSemanticResultModel>>() {}.type)
            // isSuccess alone picks the branch. A failure still carries whatever data the server
            // returned, along with its error code and message.
            nextFn = if (resultModel.isSuccess()) AnalyticResult.Success(resultModel.data)
            else AnalyticResult.Failure(resultModel.data, resultModel.errorCode, resultModel.errorMessage)
            LogUtil.d(TAG, "$nextFn")
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtil.e(TAG, "analyticSemantic failed:$e")
            nextFn = AnalyticResult.Failure(null, null, e.toString())
        }
        nextFn
    }
}
