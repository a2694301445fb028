/*
 * Asks the server for a preview URL of one cloud file and posts the outcome to pathLiveData. The
 * GET carries a token header, and the body is parsed as JSON. It yields Success only when result
 * is true and data.previewUrl is non-empty; every other case posts a Failure that names errcode.
 */
package com.syteza.filemanager.cloud.model

import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.Resource
import com.syteza.filemanager.resources.TokenManager
import com.syteza.filemanager.sync.LcgFile
import com.syteza.net.OkHttpFacade
import org.json.JSONObject

internal suspend fun CloudViewModel.queryPrivateUri(lcgFile: LcgFile) {
    val response = OkHttpFacade.get<String>("https://files-api.example/clouddiskapi/v1/queryDocPreviewUrl?id=${lcgFile.fileId}&x-app-from=clouddisk-privacy")
        .headers(
            "X-Lesync-Token",
            TokenManager.getToken("contact.cloud.example")
        )
        .executeWithStrResponse()
    // A body that is not valid JSON makes JSONObject throw, so nothing is posted in that case.
    val rspObj = JSONObject(response)
    val result = rspObj.optBoolean("result", false)
    val dataJsonObj = rspObj.optJSONObject("data")
    val errorCode = rspObj.optString("errcode")
    LogUtil.w("CloudViewModel", "queryPrivateUri errorCode is:$errorCode")
    val previewUrl = dataJsonObj?.optString("previewUrl")
    if (result && !previewUrl.isNullOrEmpty()) {
        pathLiveData.postValue(Resource.Success(previewUrl))
    } else {
        pathLiveData.postValue(Resource.Failure(Throwable("queryPrivateUri net error code is:$errorCode")))
    }
}
