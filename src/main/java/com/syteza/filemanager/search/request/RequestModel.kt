/*
 * Turns a search keyword into a float vector by calling a remote vectoring service, with one
 * method for image search and one for text search. Both methods follow the same path: they reject
 * empty keywords and logged-out users, cut the keyword to a configured maximum length, load the
 * query URL, send a GET request with login-token headers, and parse the body as a protobuf
 * SingleVectorResp. They return the vector on success. Any early exit or server-reported failure
 * yields null after logging. isSearchAiEnable is a separate check that combines login state with a
 * stored setting.
 */
package com.syteza.filemanager.search.request

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.SettingTools
import com.syteza.filemanager.lcpsdklsf4_2_x.LsfWrapper
import com.syteza.filemanager.lcpsdklsf4_2_x.Token
import com.syteza.filemanager.lcpsdklsf4_2_x.util.DeviceIdentifyStatusPrefUtil
import com.syteza.filemanager.search.config.VectorConfigHelper
import com.syteza.filemanager.search.database.entities.VectorFileMappingStruct
import com.syteza.filemanager.search.vecbase.FaissBizAdapter
import com.syteza.filemanager.utils.AppLogger
import com.syteza.net.OkHttpFacade
import com.syteza.net.model.HttpHeaders

import org.json.JSONObject

import unnamed.TextImageVectorResp

object RequestModel {
    const val TAG = "search RequestModel"

    /**
     * Returns true only when a user is logged in and the stored flag is true. An unset flag reads
     * as false.
     */
    fun isSearchAiEnable(): Boolean {
        return if (LsfWrapper.isUserLogin()) SettingTools.readBoolean("sp_key_search_ai_status_", false) else false
    }

    /**
     * Both headers come from the current login. The device token is looked up by the current user
     * id, so the headers change when the user changes.
     */
    private fun getHttpHeaders(): HttpHeaders {
        val userId = LsfWrapper.getUserId()
        return HttpHeaders().put("X-Lesync-Token", Token.getToken("contact-service.example")).put(
            "X-Lesync-DeviceToken", DeviceIdentifyStatusPrefUtil.getDeRegIdToken(userId)
        )
    }

    /**
     * Gets the image-search vector for a keyword. The request runs through execute() and this
     * method waits for its response before parsing.
     */
    fun imageKeywordVectoring(keyword: String): List<Float>? {
        // The parameter is a non-null String, so this check only catches the empty string.
        if (keyword.isNullOrEmpty()) {
            AppLogger.d(TAG, "imageKeywordVectoring keyword is null or empty", true)
            return null
        }

        if (!LsfWrapper.isUserLogin(ContextUtil.getContext())) {
            AppLogger.d(TAG, "imageKeywordVectoring abort! user not login", true)
            return null
        }
        var realKeyword: String
        val vectorConfigure = FaissBizAdapter.getVectorConfigure()
        // Truncation is by UTF-16 char count. For example, with queryMaxLength 32, a 40-char
        // keyword is sent as its first 32 chars, while a keyword of exactly 32 chars is sent
        // unchanged.
        realKeyword = if (keyword.length > vectorConfigure.imageVectorConfigure.queryMaxLength)
            keyword.substring(0, vectorConfigure.imageVectorConfigure.queryMaxLength)
        else keyword

        val vectorRemoteInterface = VectorConfigHelper.loadImageVectorRemoteInterface()
        // Without a configured query URL no request is made and the method returns null.
        val url = vectorRemoteInterface.query ?: return null

        val request = OkHttpFacade.get<String>(url)
            .params("query_text", realKeyword)
            .headers(getHttpHeaders())
        val response = request.execute()
        // An empty-bodied response ends here, before parseFrom would receive a null stream.
        if (null == response.body()) {
            AppLogger.e(TAG, "imageKeywordVectoring response.body() is null!");
            return null
        }
        // The body must be a serialized SingleVectorResp. The result is still null-checked below
        // before use.
        val textImageVectorResp =
            TextImageVectorResp.SingleVectorResp.parseFrom(response.body()?.byteStream())
        AppLogger.d(
            TAG, "imageKeywordVectoring keyword:${keyword} realKeyword:${realKeyword}", true
        )
        if (textImageVectorResp == null) {
            AppLogger.e(TAG, "imageKeywordVectoring parse to Protobuf return null!");
            return null
        }
        // The server's result flag, not the HTTP status, decides success. On success dataList is
        // the keyword vector.
        if (textImageVectorResp.result) {
            AppLogger.d(
                TAG,
                "imageKeywordVectoring keyword:${keyword} realKeyword:${realKeyword} vectoring success ${Thread.currentThread()}",
                true
            )
            return textImageVectorResp.dataList;        //对keyword向量化
        } else {
            AppLogger.e(TAG, "imageKeywordVectoring failed from server " + textImageVectorResp)
            // Each error code is only logged. Every branch falls through to return null, so
            // callers see the same null for rate limits, bad parameters and unknown codes.
            when (textImageVectorResp.errorcode) {
                "QPS_LIMIT" -> {
                    AppLogger.e(TAG, "imageKeywordVectoring failed:QPS_LIMIT")
                }

                "INVALID_PARAM" -> {
                    AppLogger.e(TAG, "imageKeywordVectoring failed:INVALID_PARAM")
                }

                "BATCH_SIZE_LIMIT" -> {
                    AppLogger.e(TAG, "imageKeywordVectoring failed:BATCH_SIZE_LIMIT")
                }

                else -> {
                    AppLogger.e(
                        TAG,
                        "imageKeywordVectoring failed. errorCode:" + textImageVectorResp.errorcode
                    )
                }
            }
        }
        return null;
    }


    /**
     * Same flow as imageKeywordVectoring, but it truncates by textVectorConfigure.maxLength and
     * queries the text vector interface.
     */
    fun textKeywordVectoring(keyword: String): List<Float>? {
        if (keyword.isNullOrEmpty()) {
            AppLogger.d(TAG, "textKeywordVectoring keyword is null or empty", true)
            return null
        }

        if (!LsfWrapper.isUserLogin(ContextUtil.getContext())) {
            AppLogger.d(
                TAG, "textKeywordVectoring abort! user not login--Thread id:${Thread.currentThread().name}", true
            )
            return null
        }

        var realKeyword: String
        val vectorConfigure = FaissBizAdapter.getVectorConfigure()
        // For example, with maxLength 10, the keyword "filemanager" (11 chars) is sent as
        // "filemanage".
        realKeyword = if (keyword.length > vectorConfigure.textVectorConfigure.maxLength) {
            keyword.substring(0, vectorConfigure.textVectorConfigure.maxLength)
        } else keyword

        val vectorRemoteInterface = VectorConfigHelper.loadTextVectorRemoteInterface()
        val url = vectorRemoteInterface.query ?: return null

        val request = OkHttpFacade.get<String>(url)
            .params("query_text", realKeyword)
            .headers(getHttpHeaders())
        val response = request.execute()
        // A missing body returns null without any parsing.
        if (null == response.body()) {
            AppLogger.e(TAG, "textKeywordVectoring response.body() is null!");
            return null
        }

        val textImageVectorResp =
            TextImageVectorResp.SingleVectorResp.parseFrom(response.body()?.byteStream())
        AppLogger.d(
            TAG, "textKeywordVectoring keyword:${keyword} realKeyword:${realKeyword}", true
        )
        if (textImageVectorResp == null) {
            AppLogger.e(TAG, "textKeywordVectoring parse to Protobuf return null!");
            return null
        }

        if (textImageVectorResp.result) {
            AppLogger.d(
                TAG,
                "textKeywordVectoring keyword:${keyword} realKeyword:${realKeyword} success ${Thread.currentThread()}",
                true
            )
            return textImageVectorResp.dataList;
        } else {
            AppLogger.e(TAG, "textKeywordVectoring failed from server " + textImageVectorResp)
            // Error codes are logged only, and every path here ends in the null return below.
            when (textImageVectorResp.errorcode) {
                "QPS_LIMIT" -> {
                    AppLogger.e(TAG, "textKeywordVectoring failed:QPS_LIMIT")
                }

                "INVALID_PARAM" -> {
                    AppLogger.e(TAG, "textKeywordVectoring failed:INVALID_PARAM")
                }

                "BATCH_SIZE_LIMIT" -> {
                    AppLogger.e(TAG, "textKeywordVectoring failed:BATCH_SIZE_LIMIT")
                }

                else -> {
                    AppLogger.e(
                        TAG,
                        "textKeywordVectoring failed. errorCode:" + textImageVectorResp.errorcode
                    )
                }
            }
        }
        return null;
    }

    /**
     * Holds a status code, an optional message and an untyped payload. All fields are mutable, and
     * the payload defaults to null.
     */
    data class Result(
        var resultCode: Int, var resultMsg: String?, var result: Any? = null
    )

    /**
     * Maps the file's path to "file_id" and its name to "file_name" in a new JSON object.
     */
    private fun generateRequest(data: VectorFileMappingStruct): JSONObject {
        val requestJsonArrObj = JSONObject()
        requestJsonArrObj.put("file_id", data.filePath)
        requestJsonArrObj.put("file_name", data.fileName)
        return requestJsonArrObj;
    }
}
