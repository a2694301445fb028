/*
 * Posts a deviceOfflineTip request carrying the given deregIds to the sfQrSession endpoint and
 * returns the qrSession string from the reply. Any failure, including a false result, is returned
 * as Failure.
 */
package com.syteza.filemanager.cloud.model

import com.syteza.filemanager.Resource
import com.syteza.filemanager.utils.AppLogger
import com.syteza.net.OkHttpFacade

import org.json.JSONArray
import org.json.JSONObject

suspend fun getOfflineQrcode(
    deregIds: List<String>,
    repository: CloudRepository
): Resource<String> {
    return try {
        val method = "deviceOfflineTip"
        val deregIdArray = JSONArray()
        for (deregId in deregIds) {
            deregIdArray.put(deregId)
        }
        val jsonObject = JSONObject()
            .apply {
                put("method", method)
                // The IDs go into a JSON array under data, in list order.
                put("data", deregIdArray)
            }
        val url = "https://files-api.example/userspaceapi/v1/sfQrSession"
        val responseString = OkHttpFacade.post<String>(url).headers(repository.buildHeaders())
            .upJson(jsonObject).executeWithStrResponse()
        val responseJson = JSONObject(responseString)
        val isSuccess = responseJson.optBoolean("result")
        val errCode = responseJson.optString("errcode")
        // If the reply has no data object, this line throws and the catch turns that into Failure.
        val data = responseJson.optJSONObject("data").optString("qrSession")
        // The raw response is logged before the result is checked.
        AppLogger.error("/userspaceapi/v1/sfQrSession", responseString)
        if (isSuccess) {
            return Resource.Success(data)
        } else {
            AppLogger.error(
                "/userspaceapi/v1/sfQrSession",
                "errcode:$errCode"
            )
            // The server's errcode becomes the exception message, so callers read it from the
            // Failure's throwable.
            throw IllegalArgumentException(errCode)
        }
    } catch (e: Throwable) {
        return Resource.Failure(e)
    }
}
