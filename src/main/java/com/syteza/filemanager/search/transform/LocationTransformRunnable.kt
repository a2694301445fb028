/*
 * Turns stored latitude/longitude of untransformed location records into address text through a
 * remote service, then removes records whose files are gone. run loads every untransformed row,
 * splits the rows with splitList and passes each sublist to getGeoLocation. getGeoLocation sends
 * one JSON array request per sublist. It matches each returned object to its record by file path,
 * fills the geo fields, sets transformed and writes the matched records back. A final pass queries
 * again and deletes rows whose paths no longer exist.
 */
package com.syteza.filemanager.search.transform

import android.content.Context
import com.syteza.filemanager.lcpsdklsf4_2_x.Token
import com.syteza.filemanager.mirror.utils.AndroidDataAccess
import com.syteza.filemanager.mirror.utils.ListUtil
import com.syteza.filemanager.search.database.entities.LocFile
import com.syteza.filemanager.search.locbase.LocFileDBManager
import com.syteza.filemanager.utils.AppLogger
import com.syteza.net.OkHttpFacade
import org.json.JSONArray
import org.json.JSONObject

class LocationTransformRunnable(
    var context: Context
) : Runnable {
    companion object {
        const val TAG = "search LocationTransformRunnable"
    }

    override fun run() {
        val startTime = System.currentTimeMillis()
        AppLogger.d(TAG, "start--Thread id:${Thread.currentThread().name}", true)

        val unTransformedData = LocFileDBManager.getInstance().getDao().findUntransformedLocFiles()
        if (!unTransformedData.isNullOrEmpty()) {

            AppLogger.d(TAG, "unTransformedData size:${unTransformedData.size}", true)
            val spList = ListUtil.splitList(unTransformedData.toMutableList(), 5)
            // Nothing in this loop catches errors from getGeoLocation, so a network or parse
            // failure in one batch skips the remaining batches and the cleanup below.
            spList.forEach {
                AppLogger.d(TAG, "unTransformedData batch start", true)
                getGeoLocation(it.toMutableList())
            }
        } else {
            AppLogger.d(TAG, "unTransformedData is null or empty", true)
        }
        AppLogger.d(TAG, "thread id:" + Thread.currentThread().name + " cost:" + (System.currentTimeMillis() - startTime))

        // deal with unexisted file
        try {
            // This query runs after the batch updates, so the check works on the current
            // untransformed set and not on the list loaded at the start.
            val data = LocFileDBManager.getInstance().getDao().findUntransformedLocFiles()
            val unexistData = ArrayList<LocFile>()
            data?.iterator()?.forEach { locFile ->
                if (!AndroidDataAccess.exists(context, locFile.filePath)) {
                    unexistData.add(locFile)
                }
            }
            if (unexistData.isNotEmpty()) {
                AppLogger.d(TAG, "unTransformedData have unexist data. size:${unexistData.size} need delete from table 'loc_file'. thread id:${Thread.currentThread().name}", true)
                LocFileDBManager.getInstance().getDao().delete(unexistData)
            }
        } catch (e: Exception) {
            // The catch covers only this cleanup pass, so an error here leaves the geo updates
            // already written in place.
            AppLogger.e(TAG, "dealing unexist unTransformedData failed with Exception:${e.stackTraceToString()}")
        }

    }


    /**
     * can throws
     */
    private fun getGeoLocation(locFiles: MutableList<LocFile>) {
        if (locFiles.isEmpty()) {
            AppLogger.d(TAG, "getGeoLocation locFiles is empty", true)
            return
        }
        val requestJsonArray = JSONArray()
        locFiles.forEach {
            requestJsonArray.put(
                generateRequest(it)
            )
        }
        // The request body is an array of objects with fileId, lat and lgt, one for each record in
        // the batch.
        val url = "https://files-api.example/superfileapi/v1/query/geoLocation/"
        val response = OkHttpFacade.post<String>(url)
            .headers("X-Lesync-Token", Token.getToken("sync.cloud.example"))
            .upJson(requestJsonArray)
            .executeWithStrResponse()

        // JSONObject throws if the response is not a JSON object, and the exception goes back up
        // to run.
        val responseJson = JSONObject(response)
        // optBoolean returns false when "result" is missing, so a reply without it takes the error
        // branch.
        val result = responseJson.optBoolean("result")
        val errorCode = responseJson.optString("errcode")
        AppLogger.d(TAG, "$url body: $requestJsonArray : $responseJson")

        if (result) {
            //parse geo location
            val dataArray = responseJson.optJSONArray("data")
            dataArray?.let {
                val readyData = ArrayList<LocFile>()
                val size = dataArray.length()
                for (i in 0 until size) {
                    try {
                        // Each element has its own try, so a malformed entry skips only that
                        // record.
                        val jsonObj = JSONObject(dataArray.getString(i))
                        // The returned fileId is compared with filePath. Entries that match no
                        // record are ignored, and if two records in a batch share a path, only the
                        // first is updated.
                        val srcLocFile = locFiles.find {
                            it.filePath == jsonObj.optString("fileId")
                        }
                        srcLocFile?.let {
                            it.filePath = jsonObj.optString("fileId")
                            it.geo_addr = jsonObj.optString("addr")
                            it.geo_addrp = jsonObj.optString("addrp")
                            it.geo_cou = jsonObj.optString("cou")
                            it.geo_ci = jsonObj.optString("ci")
                            // The "but" strings are joined with a trailing space each, e.g.
                            // ["a","b"] gives "a b ". If the array is absent, geo_but1 keeps its
                            // earlier value.
                            val but = jsonObj.optJSONArray("but")
                            but?.let { _ ->
                                var content = ""
                                val count = but.length()
                                for (k in 0 until count) {
                                    but.getString(k)?.let { s ->
                                        content += "$s "
                                    }
                                }
                                it.geo_but1 = content
                            }
                            // optString returns "" for missing keys, so a missing field leaves an
                            // empty slot between the spaces.
                            it.geoInfo = "${it.geo_addrp} ${it.geo_cou} ${it.geo_ci} ${it.geo_but1}"
                            it.transformed = 1
                            readyData.add(it)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        AppLogger.e(TAG, "parseFromJson $e")
                    }
                }
                // Records with no matching reply stay untransformed, so the next run requests them
                // again or the cleanup pass deletes them.
                if (readyData.size > 0) {
                    LocFileDBManager.getInstance().getDao().update(readyData)
                }
            }
        } else {
            AppLogger.e(TAG, "request errorCode:" + errorCode)
        }
    }

    /**
     * Builds one request item for a record, using filePath as the id the service sends back.
     */
    private fun generateRequest(data: LocFile): JSONObject {
        val item = JSONObject()
        item.put("fileId", data.filePath)
        item.put("lat", data.geo_lat)
        item.put("lgt", data.geo_lgt)
        return item
    }

}
