/*
 * Turns the JSON text of a remote-device file query into a RemoteDeviceListResponse, whose fields
 * callers read after parse returns. The result flag decides success. Only when it is true is the
 * data array mapped, item by item, through RemoteDeviceFileListModel.fromJson. Any JSONException
 * leaves success false.
 */
package com.syteza.filemanager.remoteDevice.request

import com.syteza.filemanager.remoteDevice.RemoteDeviceFileListModel
import com.syteza.filemanager.utils.AppLogger

import org.json.JSONException
import org.json.JSONObject

/**
 *      {
 *          "deviceStatus": ...,
 *          "errmsg": "Success",
 *          "result": true,
 *          "data": [
 *              { ... },
 *              ......
 *          ]
 *      }
 */
class RemoteDeviceListResponse {

    var success = false
    var errorMsg: String? = null
    var deviceStatus: Int? = 0
    var fileList: List<RemoteDeviceFileListModel> = emptyList()

    companion object {
        fun parse(jsonString: String): RemoteDeviceListResponse {
            val response = RemoteDeviceListResponse()
            try {
                val json = JSONObject(jsonString)
                // getBoolean throws when result is missing or not a boolean, and the catch turns
                // that into success = false; deviceStatus falls back to 0 through optInt.
                val isSuccess = json.getBoolean("result")
                val errmsg = json.optString("errmsg")
                val status = json.optInt("deviceStatus")
                response.errorMsg = errmsg
                response.deviceStatus = status
                response.success = isSuccess
                if (!isSuccess) {
                    return response
                }
                val data = mutableListOf<RemoteDeviceFileListModel>()
                with(json.optJSONArray("data")) {
                    this?.let {
                        for (i in 0..length()) {
                            // optJSONObject yields null for an index past the end or for a
                            // non-object entry, so such items are skipped.
                            optJSONObject(i)?.let { item ->
                                data.add(RemoteDeviceFileListModel.fromJson(item))
                            }
                        }
                    }
                    // When data is absent the array is null, the loop is skipped and fileList is
                    // set empty.
                    response.fileList = data.toList()
                }
            } catch (e: JSONException) {
                response.success = false
                AppLogger.error("RemoteDeviceListResponse", e.toString())
            }
            return response
        }
    }

}
