/*
 * Uploads one batch of JSON report objects as a single JSON array posted to the report endpoint,
 * on whichever thread runs it. The boolean result field in the server's reply decides whether
 * success or failure is logged. Any exception from posting or parsing is caught and logged, so run
 * does not throw.
 */
package com.syteza.filemanager.utils

import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.net.OkHttpFacade
import org.json.JSONArray
import org.json.JSONObject

class ReportRunnable(private val reports: List<JSONObject>) : Runnable {

    private fun upload() {
        if (reports.isNotEmpty()) {
            try {
                val request = JSONArray(reports)
                val requestUrl = "https://files-api.example/omsapi/superfm/v1/report"
                val response = OkHttpFacade.post<String>(requestUrl).upJson(request).executeWithStrResponse()
                // A response body that is not a JSON object throws here and goes to the catch
                // block.
                val responseObject = JSONObject(response)
                // optBoolean gives false when the field is missing, so a reply without it is
                // logged as a failure.
                val isSuccess = responseObject.optBoolean("result")
                LogUtil.d(
                    "ReportRunnable",
                    "report size ${reports.size} \n" +
                            "request $request \n" +
                            "response $response ${Thread.currentThread()}"
                )
                if (isSuccess) {
                    LogUtil.i("ReportRunnable", "report success")
                } else {
                    LogUtil.w("ReportRunnable", "report failed from server $responseObject")
                }
            } catch (e: Exception) {
                AppLogger.error("ReportRunnable", "report failed exception: " + e.message)
            }
        } else {
            LogUtil.d("ReportRunnable", "report reportDataList is empty")
        }
    }

    override fun run() {
        upload()
    }
}
