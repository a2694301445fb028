/*
 * Adds a device-token header to outgoing OkHttp requests that carry a user token but lack a device
 * token. Some requests proceed unchanged: feedback calls, every call while the cached user still
 * needs verification, and a fixed list of URL fragments. Any request that passes these checks gets
 * a fresh token from DeviceIdentify, and the request is rebuilt before it proceeds.
 */
package auth

import android.annotation.SuppressLint
import android.app.Application
import android.text.TextUtils
import com.syteza.filemanager.lcpsdklsf4_2_x.util.DeviceIdentifyStatusPrefUtil
import com.syteza.filemanager.AppGlobals
import com.syteza.filemanager.resources.DeviceIdentify
import com.syteza.filemanager.resources.LsfWrapper
import com.lenovo.lps.reaper.sdk.util.Logger
import okhttp3.Interceptor
import okhttp3.Response

class TokenInterceptor : Interceptor {
    private val lock = Object()

    private fun logDebug(s: String) {
        Logger.debug(s)
    }
    @SuppressLint("SuspiciousIndentation")
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        if (request.url().toString().contains("cloud-feedback/rest")) {
            return chain.proceed(request)
        }

        // This check comes before the URL list, so while the cached user is flagged for
        // verification, no request gets the header, whatever its endpoint.
        if (DeviceIdentifyStatusPrefUtil.getNeedVerifyStatus(LsfWrapper.getCachedUserId())) {
            logDebug("need verify. don't intercept")
            return chain.proceed(request)
        }

        // 以下接口不做拦截

        if (request.url().toString().contains("/verificationapi/v1/signIn")) {
            return chain.proceed(request)
        }

        if (request.url().toString().contains("/userspaceapi/device/v3/register")) {
            return chain.proceed(request)
                }
        if(request.url().toString().contains("socketServer.do")){
            return chain.proceed(request)
        }
        if(request.url().toString().contains("queryWebsocketAddrAndConfig")){
            return chain.proceed(request)
        }
        if(request.url().toString().contains("superfm/v1/clientConfig")){
            return chain.proceed(request)
        }
        if (request.url().toString().contains("api/activateClientCallback")) {
            logDebug("TokenInterceptor ignored activateClientCallback api/activateClientCallback")
            return chain.proceed(request)
        }
        if (request.url().toString().contains("/survey/mobileproduct/info")) {
            logDebug("TokenInterceptor ignored QUERY_SURVEY /survey/mobileproduct/info")
            return chain.proceed(request)
        }
        if (request.url().toString().contains("/userspaceapi/storage/info")) {
            logDebug("TokenInterceptor ignored QUERY_SPACE_URL /userspaceapi/storage/info")
            return chain.proceed(request)
        }
        if (request.url().toString().contains("/omsapi/superfm/v1/report")) {
            logDebug("TokenInterceptor ignored REPORT_URL /omsapi/superfm/v1/report")
            return chain.proceed(request)
        }
        if (request.url().toString().contains("/superfileapi/v2/vectorSearch/getConfig")) {
            logDebug("TokenInterceptor ignored VECTOR_CONFIG /superfileapi/v2/vectorSearch/getConfig")
            return chain.proceed(request)
        }

        // TextUtils.isEmpty treats a missing header and a header with an empty value the same way.
        val reqTokenDevice = request.header("X-Lesync-DeviceToken")
        val reqToken = request.header("X-Lesync-Token")
        // Only requests with a user token and no device token are rewritten. For example, a
        // request with a user token and no device header enters this branch, while a request with
        // both headers goes to the plain proceed at the end.
        if (TextUtils.isEmpty(reqTokenDevice) && !TextUtils.isEmpty(reqToken)) {
            logDebug("DeviceRegisterInterceptor intercept" +  request.url())
            val application: Application = AppGlobals.getApplication()
            val currentRegIdToken = DeviceIdentify.checkIdentify(application)
            logDebug("DeviceRegisterInterceptor currentRegIdToken present:" + !currentRegIdToken.isNullOrEmpty())
            // The old device header is removed before the new one is added, so the request ends up
            // with exactly one copy, holding the freshly checked value.
            return if (currentRegIdToken != null && "" != currentRegIdToken) {
                chain.proceed(request.newBuilder().removeHeader("X-Lesync-DeviceToken").addHeader("X-Lesync-DeviceToken", currentRegIdToken!!).build())
            } else {
                // When no token is available, the request still proceeds, but any empty device
                // header is stripped instead of being sent.
                chain.proceed(request.newBuilder().removeHeader("X-Lesync-DeviceToken").build())
            }
        }
        return chain.proceed(request)
    }
}
