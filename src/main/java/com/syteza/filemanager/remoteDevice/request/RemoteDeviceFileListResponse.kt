/*
 * Parses the JSON reply of a remote-device file listing into a response object whose fields start
 * as a failed, empty result. parseFrom reads result, errmsg and deviceStatus first and stops there
 * when result is false; only then does it convert the data array through
 * RemoteDeviceFileListModel.fromJson. A JSONException sets result to false instead of propagating.
 */
package com.syteza.filemanager.remoteDevice.request

import com.syteza.filemanager.remoteDevice.RemoteDeviceFileListModel
import com.syteza.filemanager.utils.AppLogger

import org.json.JSONException
import org.json.JSONObject

class RemoteDeviceFileListResponse {
    var result: Boolean = false
    var errorMessage: String? = null
    var deviceStatus: Int? = 0
    var list: List<RemoteDeviceFileListModel> = emptyList()

    companion object {
        private const val TAG = "RemoteDeviceListResponse"
        fun parseFrom(jsonString: String): RemoteDeviceFileListResponse {
            val remoteDeviceFileListResponse = RemoteDeviceFileListResponse()
            try {
                val jsonObject = JSONObject(jsonString)
                // getBoolean throws when result is missing or not a boolean, which reaches the
                // catch and reports failure with the other fields still at their defaults.
                val result = jsonObject.getBoolean("result")
                // optString gives an empty string, not null, when errmsg is absent, and optInt
                // gives 0 for a missing deviceStatus.
                val errorMessage = jsonObject.optString("errmsg")
                val deviceStatus = jsonObject.optInt("deviceStatus")
                remoteDeviceFileListResponse.errorMessage = errorMessage
                remoteDeviceFileListResponse.deviceStatus = deviceStatus
                remoteDeviceFileListResponse.result = result
                if (!result) {
                    return remoteDeviceFileListResponse
                }
                val jsonArray = jsonObject.optJSONArray("data")
                if (jsonArray != null) {
                    val list = emptyList<RemoteDeviceFileListModel>().toMutableList()
                    for (i in 0..jsonArray.length()) {
                        // Entries that are not JSON objects are skipped rather than failing the
                        // parse.
                        val data = jsonArray.optJSONObject(i) ?: continue
                        val remoteDeviceFileListModel = RemoteDeviceFileListModel.fromJson(data)
                        list.add(remoteDeviceFileListModel)
                    }
                    // The list is assigned only after the loop completes, so a JSONException
                    // thrown while building it leaves list empty.
                    remoteDeviceFileListResponse.list = list.toList()
                }
            } catch (exception: JSONException) {
                remoteDeviceFileListResponse.result = false
                AppLogger.e(TAG, "${exception}")
            }
            return remoteDeviceFileListResponse
        }
    }
}
