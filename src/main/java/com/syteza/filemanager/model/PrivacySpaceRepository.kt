/*
 * Wraps five privacy-space calls to a cloud service: a status query, setting and checking a
 * password, and requesting and checking a reset code. Each call runs on the IO dispatcher,
 * attaches the headers from buildHeaders, and sends its request through OkHttpFacade. It then
 * parses the string body with Gson into a BaseModel of that call's model type and maps isSuccess
 * to an AnalyticResult Success or Failure. Any exception thrown while sending or parsing becomes a
 * Failure that carries only the exception message. Only queryStatus asks TokenManager for a
 * refresh when no token is present.
 */
package com.syteza.filemanager.model

import android.app.Application
import android.net.Uri
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.resources.TokenManager
import com.syteza.filemanager.utils.AnalyticResult
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.BaseModel
import com.syteza.net.model.HttpHeaders
import com.syteza.filemanager.lcpsdklsf4_2_x.util.DeviceIdentifyStatusPrefUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.syteza.net.OkHttpFacade
import org.json.JSONObject

class PrivacySpaceRepository(private val app: Application) : BaseRepository() {

    companion object {
        private const val TAG = "PrivacySpaceRepository"
    }

    /**
     * Builds a new header set on every call, so each request carries the token and device token as
     * they stand when it is sent. The device token is looked up for the user id that LsfWrapper
     * resolves, and the session token is read under the same key that queryStatus checks for null.
     */
    private fun buildHeaders(): HttpHeaders {
        val userId = LsfWrapper.resolveUserId()
        return HttpHeaders()
            .put("X-Lesync-Token", TokenManager.getToken("contact.cloud.lps.lenovo.com"))
            .put("X-Lesync-DeviceToken", DeviceIdentifyStatusPrefUtil.getDeRegIdToken(userId))
    }

    /*
     * 查询隐私空间状态
     */
    suspend fun queryStatus(): AnalyticResult<PrivacySpaceStatusModel> {

        // Moves the blocking network and parse work off the caller's thread. The block's last
        // expression, either result or the Failure from the catch, becomes the suspend function's
        // return value.
        return withContext(Dispatchers.IO) {
            val url = "https://cloud-storage.example/clouddiskapi/privacy/v1/status"
            val builder = Uri.parse(url).buildUpon();

            // A null token leads to a second getToken call with the refresh flag before the
            // request goes out. Its return value is not stored here, and buildHeaders reads the
            // token again when it builds the headers.
            if(TokenManager.getToken("contact.cloud.lps.lenovo.com") == null) {

                 LogUtil.d(TAG, "token is null")

                // 没有token时请求刷新
                TokenManager.getToken("contact.cloud.lps.lenovo.com", true)
            }

            try {
                // Here x-app-from is added as a request parameter, while the POST methods below
                // already carry it in the URL query.
                val resp = OkHttpFacade
                    .get<String>(builder.toString())
                    .params("x-app-from", "clouddisk-privacy")
                    .headers(buildHeaders())
                    .executeWithStrResponse()
                // The anonymous TypeToken subclass keeps the generic argument, so Gson fills
                // BaseModel's data as a PrivacySpaceStatusModel rather than a generic map.
                val analyticResult: BaseModel<PrivacySpaceStatusModel> =
                    Gson().fromJson(
                        resp, object : TypeToken<BaseModel<PrivacySpaceStatusModel>>() {}.type
                    )

                // Success carries only data. Failure keeps data as well, plus the error code and
                // message, so callers can still read whatever payload the server sent with an
                // error.
                val result = if (analyticResult.isSuccess()) {
                    AnalyticResult.Success(analyticResult.data)
                } else {
                    AnalyticResult.Failure(
                        analyticResult.data,
                        analyticResult.errorCode,
                        analyticResult.errorMessage
                    )
                }

                // Logging runs only after parsing succeeds, so a body Gson cannot parse goes
                // straight to the catch without its raw text being logged here.
                LogUtil.d(
                    TAG,
                    builder.toString() + ": " + resp
                )

                result
            } catch (e: Exception) {
                e.printStackTrace()
                AppLogger.error(TAG, "checkStatus:${e}")
                // On this path both data and error code are null, and only the exception message
                // reaches the caller.
                AnalyticResult.Failure(null, null, e.message)
            }
        }

    }


    /*
     * 设置隐私空间密码
     */
    suspend fun setPassword(password: String): AnalyticResult<PrivacySpaceSetPasswordResultModel> {

        return withContext(Dispatchers.IO) {
            // Nothing is appended to the builder, so the URL string sent is the same one parsed
            // here, query parameter included.
            val url = "https://cloud-storage.example/clouddiskapi/privacy/v1/setPassword?x-app-from=clouddisk-privacy"

            val builder = Uri.parse(url).buildUpon();

            // The password goes into the JSON body under the key password, and upJson sends that
            // body as the POST payload.
            val param = JSONObject()
            param.put("password", password)
            try {
                val resp = OkHttpFacade
                    .post<String>(builder.toString())
                    .headers(buildHeaders())
                    .upJson(param)
                    .executeWithStrResponse()
                // Same parse-and-map steps as queryStatus, with PrivacySpaceSetPasswordResultModel
                // as the data type.
                val analyticResult: BaseModel<PrivacySpaceSetPasswordResultModel> =
                    Gson().fromJson(resp,
                        object : TypeToken<BaseModel<PrivacySpaceSetPasswordResultModel>>() {}.type
                    )

                val result = if (analyticResult.isSuccess()) {
                    AnalyticResult.Success(analyticResult.data)
                } else {
                    AnalyticResult.Failure(
                        analyticResult.data,
                        analyticResult.errorCode,
                        analyticResult.errorMessage
                    )
                }

                LogUtil.d(TAG, builder.toString() + ": " + resp)
                result

            } catch (e: Exception) {
                e.printStackTrace()
                AppLogger.error(TAG, "setPassword:${e}")
                AnalyticResult.Failure(null, null, e.message)
            }
        }

    }

    /*
     * 验证密码
     */
    suspend fun verifyPassword(password: String): AnalyticResult<PrivacySpaceSetPasswordResultModel> {

        return withContext(Dispatchers.IO) {
            // Same request shape as setPassword: one password field in a JSON body, posted with
            // the same headers.
            val url = "https://cloud-storage.example/clouddiskapi/privacy/v1/checkPassword?x-app-from=clouddisk-privacy"

            val builder = Uri.parse(url).buildUpon();

            val param = JSONObject()
            param.put("password", password)
            try {
                val resp = OkHttpFacade
                    .post<String>(builder.toString())
                    .headers(buildHeaders())
                    .upJson(param)
                    .executeWithStrResponse()
                // Uses PrivacySpaceSetPasswordResultModel as the response type, the same model
                // setPassword parses, so both calls hand callers the same data shape.
                val analyticResult: BaseModel<PrivacySpaceSetPasswordResultModel> =
                    Gson().fromJson(resp,
                        object : TypeToken<BaseModel<PrivacySpaceSetPasswordResultModel>>() {}.type
                    )

                val result = if (analyticResult.isSuccess()) {
                    AnalyticResult.Success(analyticResult.data)
                } else {
                    AnalyticResult.Failure(
                        analyticResult.data,
                        analyticResult.errorCode,
                        analyticResult.errorMessage
                    )
                }

                LogUtil.d(TAG, builder.toString() + ": " + resp)
                result

            } catch (e: Exception) {
                e.printStackTrace()
                AppLogger.error(TAG, "verifyPassword:${e}")
                AnalyticResult.Failure(null, null, e.message)
            }
        }

    }

    /*
     * 获取重置密码的验证码
     */
    suspend fun getResetPasswordCode(): AnalyticResult<PrivacySpaceGetCodeResultModel> {

        return withContext(Dispatchers.IO) {
            // This endpoint sits under a different API path from the privacy calls above, but it
            // uses the same headers and the same x-app-from value.
            val url = "https://cloud-storage.example/userdeviceapi/device/v2/getVerificationCode?x-app-from=clouddisk-privacy"

            val builder = Uri.parse(url).buildUpon();

            val param = JSONObject()
            // The body holds only the fixed verificateType value. checkResetPasswordCode sends the
            // same value, so the code requested here is checked there under the same type.
            param.put("verificateType", "4")
            try {
                val resp = OkHttpFacade
                    .post<String>(builder.toString())
                    .headers(buildHeaders())
                    .upJson(param)
                    .executeWithStrResponse()
                val analyticResult: BaseModel<PrivacySpaceGetCodeResultModel> =
                    Gson().fromJson(resp,
                        object : TypeToken<BaseModel<PrivacySpaceGetCodeResultModel>>() {}.type
                    )

                val result = if (analyticResult.isSuccess()) {
                    AnalyticResult.Success(analyticResult.data)
                } else {
                    AnalyticResult.Failure(
                        analyticResult.data,
                        analyticResult.errorCode,
                        analyticResult.errorMessage
                    )
                }

                LogUtil.d(TAG, builder.toString() + ": " + resp)
                result

            } catch (e: Exception) {
                e.printStackTrace()
                AppLogger.error(TAG, "getResetPasswordCode:${e}")
                AnalyticResult.Failure(null, null, e.message)
            }
        }

    }

    /*
     * 校验重置密码的验证码
     */
    suspend fun checkResetPasswordCode(code: String): AnalyticResult<PrivacySpaceCheckCodeResultModel> {

        return withContext(Dispatchers.IO) {
            val url = "https://cloud-storage.example/userdeviceapi/device/v4/checkVerificationCode?x-app-from=clouddisk-privacy"

            val builder = Uri.parse(url).buildUpon();

            // Three fields: the same verificateType as getResetPasswordCode, the code passed in
            // under typeValue, and a fixed checkMethod value.
            val param = JSONObject()
            param.put("verificateType", "4")
            param.put("typeValue", code)
            param.put("checkMethod", "2")
            try {
                val resp = OkHttpFacade
                    .post<String>(builder.toString())
                    .headers(buildHeaders())
                    .upJson(param)
                    .executeWithStrResponse()
                // Parsed into PrivacySpaceCheckCodeResultModel, then mapped to Success or Failure
                // by the same isSuccess rule as every other call here.
                val analyticResult: BaseModel<PrivacySpaceCheckCodeResultModel> =
                    Gson().fromJson(resp,
                        object : TypeToken<BaseModel<PrivacySpaceCheckCodeResultModel>>() {}.type
                    )

                val result = if (analyticResult.isSuccess()) {
                    AnalyticResult.Success(analyticResult.data)
                } else {
                    AnalyticResult.Failure(
                        analyticResult.data,
                        analyticResult.errorCode,
                        analyticResult.errorMessage
                    )
                }

                LogUtil.d(TAG, builder.toString() + ": " + resp)
                result

            } catch (e: Exception) {
                e.printStackTrace()
                // The log label matches this method's name, so errors from the reset flow can be
                // told apart in the logs from the password and status calls.
                AppLogger.error(TAG, "checkResetPasswordCode:${e}")
                AnalyticResult.Failure(null, null, e.message)
            }
        }

    }

}
