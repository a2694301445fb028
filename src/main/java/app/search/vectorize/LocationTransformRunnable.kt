/*
 * Resolves the coordinates stored in untransformed location rows into address text through a
 * remote service, then removes rows whose files are gone. run loads the untransformed rows, splits
 * them into chunks and hands each chunk to requestGeoLocation. requestGeoLocation posts the
 * coordinates as a JSON array, matches each returned item back to its row by file path and writes
 * the changed rows back. After all batches, the rows that are still untransformed are reloaded,
 * and any whose file no longer exists are deleted.
 */
package app.search.vectorize

import android.content.Context
import com.syteza.filemanager.search.database.entities.LocFile
import com.syteza.filemanager.resources.TokenManager
import com.syteza.filemanager.mirror.utils.AndroidDataAccess
import com.syteza.filemanager.mirror.utils.ListSplitter
import com.syteza.filemanager.search.locbase.LocFileDBManager
import com.syteza.filemanager.utils.AppLogger
import com.syteza.net.OkHttpFacade
import org.json.JSONArray
import org.json.JSONObject
import errors.ErrorMessageUtil

class LocationTransformRunnable(private var context: Context) : Runnable {
    companion object {
        private const val TAG = "search LocationTransformRunnable"
        /**
         * Rows per request, passed as the chunk size to splitIntoChunks.
         */
        private const val BATCH_SIZE = 5
        private const val URL_GEO_LOCATION_REQUEST = "https://geo-api.example/superfileapi/v1/query/geoLocation/"
    }

    /**
     * The file path is sent as fileId, and requestGeoLocation uses it to match response items back
     * to their rows.
     */
    private fun toJson(data: LocFile): JSONObject {
        val json = JSONObject()
        json.put("fileId", data.filePath)
        json.put("lat", data.geo_lat)
        json.put("lgt", data.geo_lgt)
        return json
    }

    private fun requestGeoLocation(locFiles: MutableList<LocFile>) {
        if (locFiles.isEmpty()) {
            AppLogger.debugFlagged(TAG, "getGeoLocation locFiles is empty", true)
            return
        }

        val body = JSONArray()
        for (locFile in locFiles) {
            body.put(toJson(locFile))
        }

        // A blocking POST carrying the token header. A reply that is not a JSON object makes the
        // JSONObject constructor throw, and run's per-batch catch logs that exception.
        val jsonStr = OkHttpFacade.post<String>(URL_GEO_LOCATION_REQUEST).headers("X-Lesync-Token", TokenManager.getToken("contact.cloud.example")).upJson(body).executeWithStrResponse()
        val json = JSONObject(jsonStr)

        // optBoolean yields false when "result" is missing, so such a reply takes the error branch
        // and no row is changed.
        val sucess = json.optBoolean("result")
        val errorCode = json.optString("errcode")

        AppLogger.debug(TAG, "${URL_GEO_LOCATION_REQUEST} body: $body : $json")

        if (sucess) {
            // A missing data array ends the batch without any update, so these rows stay
            // untransformed.
            val dataArr = json.optJSONArray("data")
            if (dataArr == null) {
                return
            }
            val transformedFiles = mutableListOf<LocFile>()
            val len = dataArr.length()
            for (i in 0 until len) {
                try {
                    // Each element is read as a string and parsed again as its own JSON object. An
                    // element that fails to parse is logged and skipped, and the loop goes on.
                    val dataStr = dataArr.getString(i)
                    val dataJson = JSONObject(dataStr)
                    val filePath = dataJson.optString("fileId")
                    // Items whose fileId matches no row in this batch are skipped. If a batch
                    // holds duplicate paths, find returns the first matching row.
                    val locFile = locFiles.find { it.filePath == filePath } ?: continue
                    locFile.filePath = filePath
                    locFile.geo_addr = dataJson.optString("addr")
                    locFile.geo_addrp = dataJson.optString("addrp")
                    locFile.geo_cou = dataJson.optString("cou")
                    locFile.geo_ci = dataJson.optString("ci")

                    val butArr: JSONArray? = dataJson.optJSONArray("but")
                    if (butArr != null) {
                        // Each building name is followed by a space, so ["A","B"] gives "A B ".
                        // When "but" is absent, geo_but1 keeps whatever value it had before.
                        var butInfo = ""
                        val len2 = butArr.length()
                        for (n in 0 until len2) {
                            val but: String = butArr.getString(n)
                            if (but != null) {
                                butInfo += "$but "
                            }
                        }
                        locFile.geo_but1 = butInfo
                    }

                    // Joins the place fields, separated by spaces, into one geoInfo string and
                    // marks the row as done with transformed = 1.
                    locFile.geoInfo = "${locFile.geo_addrp} ${locFile.geo_cou} ${locFile.geo_ci} ${locFile.geo_but1}"
                    locFile.transformed = 1
                    transformedFiles.add(locFile)
                } catch (e: Exception) {
                    e.printStackTrace()
                    AppLogger.error(TAG, "parseFromJson $e")
                }
            }

            // Only rows that parsed without error are written, all in one update call.
            if (transformedFiles.size > 0) {
                LocFileDBManager.getInstance().getDao().update(transformedFiles)
            }
        } else {
            AppLogger.error(TAG, "request errorCode:$errorCode")
        }
    }

    override fun run() {
        val start = System.currentTimeMillis()
        AppLogger.debugFlagged(TAG, "start--Thread id:" + Thread.currentThread().name, true)

        // A null result is handled by the next check in the same way as an empty one.
        val unTransformedData = LocFileDBManager.getInstance().getDao().findUntransformedLocFiles()

        if (unTransformedData != null && unTransformedData.isNotEmpty()) {
            AppLogger.debugFlagged(TAG, "unTransformedData size:" + unTransformedData.size, true)

            val partitions = ListSplitter.splitIntoChunks(ArrayList(unTransformedData), BATCH_SIZE)
            for (part in partitions) {
                AppLogger.debugFlagged(TAG, "unTransformedData batch start", true)
                try {
                    // Each batch has its own try, so an exception in one batch does not stop the
                    // remaining batches.
                    requestGeoLocation(part.toMutableList())
                } catch (e: Exception) {
                    AppLogger.error(TAG, "requestGeoLocation failed with Exception:" + ErrorMessageUtil.getErrorMessage(e))
                }
            }
        } else {
            AppLogger.debugFlagged(TAG, "unTransformedData is null or empty", true)
        }
        // The logged cost covers the batching stage only, not the cleanup that follows.
        val end = System.currentTimeMillis()
        AppLogger.debug(TAG, "thread id:" + Thread.currentThread().name + " cost:" + (end - start))
        try {
            // Rows are reloaded after the batches so that only rows still untransformed are
            // checked. Those whose path fails AndroidDataAccess.exists are deleted in one call,
            // and any exception here is only logged.
            val unTransformedDataList =
                LocFileDBManager.getInstance().getDao().findUntransformedLocFiles()
            val notExistedData: MutableList<LocFile> = ArrayList<LocFile>()
            if (unTransformedDataList != null) {
                for (locFile in unTransformedDataList) {
                    if (!AndroidDataAccess.exists(context, locFile.filePath)) {
                        notExistedData.add(locFile)
                    }
                }
            }
            if (notExistedData.isNotEmpty()) {
                AppLogger.debugFlagged(
                    TAG,
                    "unTransformedData have unexist data. size:" + notExistedData.size + " need delete from table 'loc_file'. thread id:" + Thread.currentThread().name,
                    true
                )
                LocFileDBManager.getInstance().getDao().delete(notExistedData)
            }
        } catch (e: Exception) {
            AppLogger.error(
                TAG,
                "dealing unexist unTransformedData failed with Exception:" + ErrorMessageUtil.getErrorMessage(
                    e
                )
            )
        }
    }
}
