/*
 * Runs a server-side file search across the given devices and the cloud, turns the JSON reply into
 * file models and appends them to the caller's list. A request body is built from the optional
 * filters and posted with the repository's headers. Being offline, or a reply whose result flag is
 * not true, ends in a thrown Throwable. Up to four result groups (plain search plus image, text
 * and OCR smart search) are each parsed with Gson, tagged with a search source derived from their
 * device id and appended in that order. A non-empty list finally goes through the repository's
 * thumbnail fill.
 */
package com.syteza.filemanager.cloud.model

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.remoteDevice.RemoteDeviceFileListModel
import com.syteza.filemanager.utils.AppLogger
import com.syteza.net.OkHttpFacade
import org.json.JSONArray
import org.json.JSONObject

/**
 * 远程搜索
 */
suspend fun searchRemoteFetch(
    repository: CloudRepository,
    deRegIdList: List<String>?,
    location: String? = null,
    createTimeBegin: Long,
    createTimeEnd: Long,
    fileType: Int = -1,
    fileSubType: Int = -1,
    filter: String,
    smartSearch: Boolean,
    data: java.util.ArrayList<RemoteDeviceFileListModel>
): List<RemoteDeviceFileListModel> {
    // The online check runs before any body is built, so an offline call throws without making a
    // network request.
    if (!LsfWrapper.isOnline(repository.app)) {
        AppLogger.error(
            repository.logTag,
            "getRemoteImages user need login"
        )
        throw Throwable("user need login")
    }
    // The apply binds to the new list only: a null id list becomes ["ALL"], while a given list,
    // even an empty one, is sent as it is.
    val deRegIds = deRegIdList ?: ArrayList<String>()
        .apply {
            add("ALL")
        }

    //生成json body
    val deRegIdContentArray = JSONArray().apply {
        deRegIds.forEach {
            put(it)
        }
    }
    val contentJsonObject = JSONObject()
        .apply {
            // JSONObject drops a key when given a null value, so a null location leaves location
            // out of the body.
            put("location", location)
            // The time range is sent only when 0 <= begin <= end; begin 100 with end 50, or begin
            // -1, sends neither time.
            if (createTimeBegin in 0..createTimeEnd) {
                put("startTime", createTimeBegin)
                put("endTime", createTimeEnd)
            }
            // subType is sent only together with type; for example, fileType -1 with fileSubType 3
            // sends neither.
            if (fileType > -1) {
                put("type", fileType)
                if (fileSubType > -1) {
                    put("subType", fileSubType)
                }
            }
            put("deRegIds", deRegIdContentArray)
            put("content", filter)
            put("smartSearch", smartSearch)
        }

    val strResponse = OkHttpFacade.post<String>("https://search-api.example/superfileapi/v4/search/file")
        .headers(repository.buildHeaders())
        .upJson(contentJsonObject)
        .executeWithStrResponse()
    // The raw body is parsed right away, so a body that is not a JSON object throws JSONException
    // here, before the log line.
    val jsonRsp = JSONObject(strResponse)
    // optBoolean yields false when result is missing or cannot be read as a boolean, so such
    // replies also end in the throw below.
    val rspResult = jsonRsp.optBoolean("result")
    LogUtil.d(
        repository.logTag,
        "$contentJsonObject: $strResponse",
    )
    if (!rspResult) {
        AppLogger.error(
            repository.logTag,
            "getRemoteImages remote search error"
        )
        throw Throwable("remote search error")
    }

    // A missing data object returns only from this lambda, so execution goes on to the empty check
    // with data unchanged.
    jsonRsp.optJSONObject("data").let jsonData@{ jsonData ->
        if (jsonData == null) {
            return@jsonData
        }

        //解析 file 普通搜索结果
        jsonData.optJSONObject("file"/*普通搜索*/)?.let jsonFile@{ jsonFile ->
            val fileSize = jsonFile.optInt("total")
            // total is only logged; what gets appended is the list actually parsed from files.
            LogUtil.d(repository.logTag, "searchRemote NORMAL search Size : $fileSize")

            // optString never returns null, so the first let always runs; the second let skips the
            // whole block when Gson yields null.
            val files = jsonFile.optString("files")
            files?.let {
                Gson().fromJson<List<RemoteDeviceFileListModel>>(
                    files,
                    object : TypeToken<List<RemoteDeviceFileListModel>>() {}.type,
                )
            }?.let { normalSearch ->
                normalSearch.forEach { file ->
                    file.run {
                        // The device id chooses the tag: CLOUD_DISK marks a cloud hit and any
                        // other non-empty id marks a remote device. An entry with a null or empty
                        // id keeps its existing searchSource and is still appended.
                        if (this.deRegId == "CLOUD_DISK") {
                            searchSource = IStorage.SearchSource.CLOUD.ordinal
                        } else {
                            if (this.deRegId?.isNotEmpty() == true) {
                                searchSource = IStorage.SearchSource.REMOTE.ordinal
                            } else {
                                //异常数据
                                LogUtil.e(
                                    repository.logTag,
                                    "searchRemote NORMAL search data.deRegId is null. Sth wrong with data from server!!!",
                                )
                            }
                        }
                    }
                }
                LogUtil.d(
                    repository.logTag,
                    "searchRemote NORMAL search data: $normalSearch"
                )

                // Results go onto the caller's list after whatever it already held, and plain
                // results come before the three smart groups.
                data.addAll(normalSearch)
            }
        }

        //解析 smartImg 智搜以图搜图
        jsonData.optJSONObject("smartImg"/*加强搜索*/)?.let jsonSmartImg@{ jsonSmartImg ->
            val smartImgSearchSize = jsonSmartImg.optInt("total")
            // The empty-string fallback only shapes the log line when cities is absent; the cities
            // are not used anywhere else.
            val smartImgCities = jsonSmartImg.optJSONArray("cities") ?: "" // 智搜结果什么都没有返回的时候，cities为没有
            LogUtil.d(
                repository.logTag,
                "searchRemote SMART imageSearch Size : $smartImgSearchSize cities:$smartImgCities"
            )

            val files = jsonSmartImg.optString("files")
            files?.let {
                Gson().fromJson<List<RemoteDeviceFileListModel>>(
                    files,
                    object : TypeToken<List<RemoteDeviceFileListModel>>() {}.type,
                )
            }?.let { jsonSmartImgSearch ->
                jsonSmartImgSearch.forEach { file ->
                    file.run {
                        // The tagging follows the same device id rule as the plain group, but uses
                        // the vector-image sources for this group.
                        if (this.deRegId == "CLOUD_DISK") {
                            searchSource = IStorage.SearchSource.CLOUD_VECTOR_IMAGE.ordinal
                        } else {
                            if (this.deRegId?.isNotEmpty() == true) {
                                searchSource = IStorage.SearchSource.REMOTE_VECTOR_IMAGE.ordinal
                            } else {
                                //异常数据
                                LogUtil.e(
                                    repository.logTag,
                                    "searchRemote SMART imageSearch data.deRegId is null. Sth wrong with data from server",
                                )
                            }
                        }
                    }
                }
                LogUtil.d(
                    repository.logTag,
                    "searchRemote SMART imageSearch data: $jsonSmartImgSearch"
                )
                data.addAll(jsonSmartImgSearch)
            }
        }

        //解析 smartFile 智搜以文字搜文件
        jsonData.optJSONObject("smartFile"/*智搜以文字搜文件*/)?.let jsonSmartFile@{ jsonSmartFile ->
            val smartFileSearchSize = jsonSmartFile.optInt("total")
            LogUtil.d(
                repository.logTag,
                "searchRemote SMART fileNameSearch Size : $smartFileSearchSize"
            )

            val files = jsonSmartFile.optString("files")
            files?.let {
                Gson().fromJson<List<RemoteDeviceFileListModel>>(
                    it,
                    object : TypeToken<List<RemoteDeviceFileListModel>>() {}.type,
                )
            }?.let { jsonFileNameSearch ->
                jsonFileNameSearch.forEach { file ->
                    file.run {
                        // Text smart hits get the vector-text sources, again split by the same
                        // device id rule.
                        if (this.deRegId == "CLOUD_DISK") {
                            searchSource = IStorage.SearchSource.CLOUD_VECTOR_TEXT.ordinal
                        } else {
                            if (this.deRegId?.isNotEmpty() == true) {
                                searchSource = IStorage.SearchSource.REMOTE_VECTOR_TEXT.ordinal
                            } else {
                                //异常数据
                                LogUtil.e(
                                    repository.logTag,
                                    "searchRemote SMART fileNameSearch data.deRegId is null. Sth wrong with data from server",
                                )
                            }
                        }
                    }

                }
                LogUtil.d(
                    repository.logTag,
                    "searchRemote SMART fileNameSearch data: $jsonFileNameSearch"
                )
                data.addAll(jsonFileNameSearch)
            }
        }

        //解析 ocr
        jsonData.optJSONObject("smartOcr")
            ?.let jsonSmartOcr@{ jsonSmartOcr ->
                val ocrSearchSize = jsonSmartOcr.optInt("total")
                val ocrCities = jsonSmartOcr.optJSONArray("cities") ?: ""
                LogUtil.d(
                    repository.logTag,
                    "searchRemote SMART ocrSearch Size : $ocrSearchSize cities:$ocrCities"
                )

                val files = jsonSmartOcr.optString("files")

                files?.let {
                    Gson().fromJson<List<RemoteDeviceFileListModel>>(
                        it,
                        object : TypeToken<List<RemoteDeviceFileListModel>>() {}.type,
                    )
                }?.let { jsonOcrSearch ->
                    jsonOcrSearch.forEach { file ->
                        file.run {
                            // OCR hits get the vector-OCR sources; this group's error log also
                            // prints the entry itself.
                            if (this.deRegId == "CLOUD_DISK") {
                                searchSource = IStorage.SearchSource.CLOUD_VECTOR_OCR.ordinal
                            } else {
                                if (this.deRegId?.isNotEmpty() == true) {
                                    searchSource = IStorage.SearchSource.REMOTE_VECTOR_OCR.ordinal
                                } else {
                                    //异常数据
                                    LogUtil.e(
                                        repository.logTag,
                                        "searchRemote SMART ocrSearch data.deRegId is null $this. Sth wrong with data from server",
                                    )
                                }
                            }
                        }
                    }
                    LogUtil.d(
                        repository.logTag,
                        "searchRemote SMART ocrSearch data: $jsonOcrSearch"
                    )
                    // OCR results are appended last, after the plain, image and text results.
                    data.addAll(jsonOcrSearch)
                }
            }

    }
    // An empty result skips fillRemoteThumbnails and hands back the caller's own list unchanged.
    if (data.isEmpty()) {
        return data
    }



    // The entries get their thumbnail addresses filled in place; the same list is returned.
    return repository.fillRemoteThumbnails(data)
}
