/*
 * Turns pending file-mapping rows into vectors through remote batch services and adds them through
 * FaissBizAdapter. run holds a lock shared by all instances and takes text, image and OCR rows in
 * that order. It splits each set into configured batches and hands each batch to vectoringText,
 * vectoringImage or vectoringOCR. Text and OCR batches are posted as JSON name lists, while image
 * batches are zipped thumbnails sent through vectoring and realVectoring, which match returned ids
 * via thumbFileMap. Each accepted batch marks its rows vectorized in the DAO before its vectors
 * are added. Afterwards rows whose files are gone are deleted, a vector sync starts if any pass
 * ran, and the in-memory database is unloaded when nothing is pending.
 */
package com.syteza.filemanager.search.transform

import android.content.Context
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.syteza.filemanager.lcpsdklsf4_2_x.LsfWrapper
import com.syteza.filemanager.lcpsdklsf4_2_x.Token
import com.syteza.filemanager.lcpsdklsf4_2_x.util.DeviceIdentifyStatusPrefUtil
import com.syteza.filemanager.mirror.utils.AndroidDataAccess
import com.syteza.filemanager.mirror.utils.FileUtils
import com.syteza.filemanager.mirror.utils.ListUtil
import com.syteza.filemanager.mirror.utils.RemoteBool
import com.syteza.filemanager.mirror.utils.ThumbUtils
import com.syteza.filemanager.search.BuildConfig
import com.syteza.filemanager.search.CommonUtil
import com.syteza.filemanager.search.config.VectorConfigHelper
import com.syteza.filemanager.search.config.VectorConfigure
import com.syteza.filemanager.search.database.entities.VectorFileMappingStruct
import com.syteza.filemanager.search.service.VectorSyncModule
import com.syteza.filemanager.search.vecbase.FaissBizAdapter
import com.syteza.filemanager.search.vecbase.VectorFileDataManager
import com.syteza.filemanager.utils.AppLogger
import com.syteza.net.OkHttpFacade
import org.json.JSONArray
import org.json.JSONObject
import unnamed.TextImageVectorResp
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * Each instance carries its own thumbnail map and cost counter, while the lock lives in the
 * companion, so several instances on different threads still process one pass at a time.
 */
class VectorizationRunnable(var context: Context) : Runnable {

    companion object {
        const val TAG = "search VectorizationRunnable"
        /**
         * Static lock guarding run; because it sits in the companion it serializes every instance
         * in the process, not just one runnable.
         */
        private val lock = Any()
    }

    /**
     * Passed to VectoringUtil.loadThumbFile for each image batch and read back by getValue.
     * realVectoring can add an image vector only when this map holds an entry under the fileId the
     * server returns.
     */
    private val thumbFileMap = ConcurrentHashMap<String, VectorFileMappingStruct>()

    /**
     * Milliseconds spent from the start of each image batch through thumbnail loading and zip
     * compression, summed over the image pass; reset to 0 before the image batches and reported in
     * the pass log.
     */
    var resizeAndCompressCosts = 0L

    override fun run() {
        // Everything, including the finally cleanup, runs under the shared lock, so an unload from
        // one run cannot overlap a batch of another.
        synchronized(lock) {
            try {
                val start = System.currentTimeMillis()
                var needSyncVector = false
                AppLogger.d(TAG, "start--Thread id:${Thread.currentThread().name}", true)
                // Read once per run; batch sizes and the text length cap all come from this
                // snapshot.
                val vectorConfigure = FaissBizAdapter.vectorConfig

                val textVectorMappingData = VectorFileDataManager.getInstance().getVectorFileDao().getUnVectorizedText()
                if (!textVectorMappingData.isNullOrEmpty()) {
                    AppLogger.d(TAG, "need vectoring textVectorMappingData size:${textVectorMappingData.size}", true)
                    //分页处理
                    val textVectorMappingDataListList = ListUtil.splitList(
                        textVectorMappingData.toMutableList(),
                        vectorConfigure.textVectorConfigure.batchSize
                    )
                    // Batches run one after another on this thread. A batch the server rejects
                    // returns early inside vectoringText and the loop moves on, but an exception
                    // escapes to the catch below and skips the remaining passes and the cleanup.
                    for (textVectorMappingDataList in textVectorMappingDataListList) {
                        AppLogger.d(TAG, "textVectorMappingData batch start", true)
                        vectoringText(textVectorMappingDataList, vectorConfigure)
                    }
                    if (BuildConfig.DEBUG) {
                        FaissBizAdapter.printTextVectorMappingInfo()
                    }
                    // Called once per non-empty pass, after all its batches, not once per batch.
                    VectorFileDataManager.getInstance().getVectorFileDao().deleteVectorizedFile()
                    // Set even when every batch was rejected, since it only records that pending
                    // rows existed.
                    needSyncVector = true
                    val cost = System.currentTimeMillis() - start
                    AppLogger.d(
                        TAG,
                        "vectoring textVectorMappingData size:${textVectorMappingData.size} cost:$cost thread id:${Thread.currentThread().name}",
                        true
                    )
                } else {
                    AppLogger.d(TAG, "need vectoring textVectorMappingData is null or empty", true)
                }

                //图片向量化
                val imageVectorMappingData = VectorFileDataManager.getInstance().getVectorFileDao().getUnVectorizedImage()
                if (!imageVectorMappingData.isNullOrEmpty()) {
                    val imageVectorStart = System.currentTimeMillis()
                    AppLogger.d(TAG, "need vectoring imageVectorMappingData size:${imageVectorMappingData.size}", true)
                    //分页处理
                    val imageVectorMappingDataListList = ListUtil.splitList(
                        imageVectorMappingData.toMutableList(),
                        vectorConfigure.imageVectorConfigure.batchSize
                    )
                    // Cleared here so the logged total covers only this run's image batches.
                    resizeAndCompressCosts = 0
                    for (imageVectorMappingDataList in imageVectorMappingDataListList) {
                        AppLogger.d(TAG, "imageVectorMappingData batch start", true)
                        vectoringImage(imageVectorMappingDataList)
                    }
                    if (BuildConfig.DEBUG) {
                        FaissBizAdapter.printImageVectorMappingInfo()
                    }
                    VectorFileDataManager.getInstance().getVectorFileDao().deleteVectorizedFile()
                    needSyncVector = true
                    val imageVectorCost = System.currentTimeMillis() - imageVectorStart
                    AppLogger.d(
                        TAG,
                        "vectoring imageVectorMappingData size:${imageVectorMappingData.size} cost:$imageVectorCost resizeAndCompress cost:$resizeAndCompressCosts thread id:${Thread.currentThread().name}",
                        true
                    )
                } else {
                    AppLogger.d(TAG, "need vectoring imageVectorMappingData is null or empty", true)
                }

                val ocrVectorMappingData = VectorFileDataManager.getInstance().getVectorFileDao().getUnVectorizedOCR()
                if (!ocrVectorMappingData.isNullOrEmpty()) {
                    val ocrVectorStart = System.currentTimeMillis()
                    AppLogger.d(TAG, "need vectoring ocrVectorMappingData size:${ocrVectorMappingData.size}", true)
                    //分页处理
                    val ocrVectorMappingDataListList = ListUtil.splitList(
                        ocrVectorMappingData.toMutableList(),
                        vectorConfigure.textVectorConfigure.batchSize
                    )
                    // OCR batches reuse the text batch size and text length cap, and vectoringOCR
                    // posts to the text endpoint.
                    for (ocrVectorMappingDataList in ocrVectorMappingDataListList) {
                        AppLogger.d(TAG, "ocrVectorMappingData batch start", true)
                        vectoringOCR(ocrVectorMappingDataList, vectorConfigure)
                    }
                    if (BuildConfig.DEBUG) {
                        FaissBizAdapter.printOCRVectorMappingInfo()
                    }
                    VectorFileDataManager.getInstance().getVectorFileDao().deleteVectorizedFile()
                    needSyncVector = true
                    val ocrCost = System.currentTimeMillis() - ocrVectorStart
                    AppLogger.d(
                        TAG,
                        "vectoring ocrVectorMappingData size:${ocrVectorMappingData.size} cost:$ocrCost thread id:${Thread.currentThread().name}",
                        true
                    )
                } else {
                    AppLogger.d(TAG, "need vectoring ocrVectorMappingData is null or empty", true)
                }
                // Sizes are summed with null lists counted as 0, e.g. 10 text rows, 0 image rows
                // and a null OCR list log a size of 10.
                val totalCost = System.currentTimeMillis() - start
                AppLogger.d(
                    TAG,
                    "vectoring current batch size:${(textVectorMappingData?.size ?: 0) + (imageVectorMappingData?.size ?: 0) + (ocrVectorMappingData?.size ?: 0)} cost:$totalCost thread id:${Thread.currentThread().name}",
                    true
                )
                // Cleanup step: gathers pending rows whose backing file is gone. Text and image
                // rows are checked by filePath, OCR rows by the path held in extra, and OCR rows
                // with a null extra are kept.
                val unexistData = ArrayList<VectorFileMappingStruct>()
                val unVectorizedTextNImage = VectorFileDataManager.getInstance().getVectorFileDao().getUnVectorizedTextNImage()
                unVectorizedTextNImage?.forEach {
                    if (AndroidDataAccess.isFileExist(context, it.filePath).not()) {
                        unexistData.add(it)
                    }
                }
                // Re-queried rather than reusing ocrVectorMappingData, so it reflects the DAO's
                // state after the OCR pass.
                val unVectorizedOCR = VectorFileDataManager.getInstance().getVectorFileDao().getUnVectorizedOCR()
                unVectorizedOCR?.forEach {
                    val extPath = it.extra
                    if (extPath != null && AndroidDataAccess.isFileExist(context, extPath).not()) {
                        unexistData.add(it)
                    }
                }
                if (unexistData.isNotEmpty()) {
                    AppLogger.d(
                        TAG,
                        "vectoring unexistData size:${unexistData.size} need delete from table 'vector_file_mapping'. thread id:${Thread.currentThread().name}",
                        true
                    )
                    VectorFileDataManager.getInstance().getVectorFileDao().delete(unexistData)
                }
                // The sync is started only after the cleanup deletes, and a run that found no
                // pending rows never starts it.
                if (needSyncVector) {
                    AppLogger.d(TAG, "after vectoring,invokeVectorSync")
                    VectorSyncModule.invokeVectorSync()
                }
            } catch (e: Exception) {
                // Any exception from a DAO call, network call or parse lands here and skips the
                // rest of the try block; the finally block still runs.
                AppLogger.e(TAG, "sth wrong! ${e.stackTraceToString()}")
            } finally {
                // free the in-memory vector database once no text or image is left to vectorize
                if (!CommonUtil.isAboutToSearching) {
                    val textVectorMappingData = VectorFileDataManager.getInstance().getVectorFileDao().getUnVectorizedText()
                    val imageVectorMappingData = VectorFileDataManager.getInstance().getVectorFileDao().getUnVectorizedImage()
                    if (imageVectorMappingData != null && imageVectorMappingData.isEmpty() &&
                        textVectorMappingData != null && textVectorMappingData.isEmpty()
                    ) {
                        VectorFileDataManager.getInstance().unloadDatabaseFromMem()
                    }
                }
            }
        }
    }

    /**
     * 文字向量化
     * @param mappingData 文字向量化数据
     * @param vectorConfigure 向量配置类
     */
    private fun vectoringText(mappingData: List<VectorFileMappingStruct>, vectorConfigure: VectorConfigure) {
        // Returns before any network call when the batch holds no rows.
        if (mappingData.isEmpty()) {
            AppLogger.d(TAG, "vectoringText mappingData is empty", true)
            return
        }
        val vectorRemoteInterface = VectorConfigHelper.loadTextVectorRemoteInterface()
        // Returns when the configured batch URL is an empty string.
        if (vectorRemoteInterface.batch?.isEmpty() == true) {
            AppLogger.d(TAG, "vectoringText vectorRemoteInterface.batch is empty", true)
            return
        }
        val url = vectorRemoteInterface.batch
        var nameParam: String
        val requestJsonArray = JSONArray()
        mappingData.forEach {
            // With maxLength 20, a 32-character name is cut to its first 20 characters, and names
            // at or under the cap are sent whole. file_id carries filePath so reply entries can be
            // matched back to rows.
            nameParam = if (it.fileName.length > vectorConfigure.textVectorConfigure.maxLength) {
                it.fileName.substring(0, vectorConfigure.textVectorConfigure.maxLength)
            } else {
                it.fileName
            }
            val jsonObject = JSONObject()
            jsonObject.put("file_id", it.filePath)
            jsonObject.put("file_name", nameParam)
            requestJsonArray.put(jsonObject)
        }
        // Blocking call on the run thread; the headers carry the device token and the account
        // token read for the current user.
        val response = OkHttpFacade.post<String>(url)
            .headers("Content-Type", "application/x-protobuf")
            .headers("X-Lesync-DeviceToken", DeviceIdentifyStatusPrefUtil.getDeRegIdToken(LsfWrapper.getUserId()))
            .headers("X-Lesync-Token", Token.getToken("contact.cloud.lps.lenovo.com"))
            .upJson(requestJsonArray).execute()

        if (response.body() == null) {
            AppLogger.e(TAG, "vectoringText response.body() is null!")
            return
        }
        // parseFrom reads the whole stream into a BatchVectorResp; a malformed body throws, and
        // the exception escapes to run's catch.
        val resp = TextImageVectorResp.BatchVectorResp.parseFrom(response.body()?.byteStream())
        AppLogger.d(TAG, "vectoringText size ${mappingData.size} \nrequest $requestJsonArray", true)

        if (resp == null) {
            AppLogger.e(TAG, "vectoringText parse to Protobuf return null!")
            return
        }
        // A rejected batch returns without touching the DAO, so its rows stay as they were for a
        // later run. The three named codes only get their own log line; every code, named or not,
        // ends the same way.
        if (resp.result == false) {
            AppLogger.e(TAG, "vectoringText failed from server $resp")
            when (resp.errorcode) {
                "QPS_LIMIT" -> {
                    AppLogger.e(TAG, "vectoringText failed:QPS_LIMIT")
                    return
                }
                "BATCH_SIZE_LIMIT" -> {
                    AppLogger.e(TAG, "vectoringText failed:BATCH_SIZE_LIMIT")
                    return
                }
                "INVALID_PARAM" -> {
                    AppLogger.e(TAG, "vectoringText failed:INVALID_PARAM")
                    return
                }
            }
            AppLogger.e(TAG, "vectoringText failed. errorCode:${resp.errorcode}")
            return
        }
        AppLogger.d(TAG, "vectoringText size ${mappingData.size} ${Thread.currentThread()}", true)

        // All rows in the batch are marked and saved before any vector is added, including rows
        // the reply has no entry for.
        mappingData.forEach {
            it.vectorized = 1   // pre-vectorized
        }
        VectorFileDataManager.getInstance().getVectorFileDao().update(mappingData)
        val dataList = resp.dataList
        // Each reply entry is matched to a row by fileId equal to filePath with a linear search,
        // so a batch of n rows costs up to n×n comparisons, and unmatched entries are dropped.
        dataList.forEach {
            val m = mappingData.firstOrNull { struct ->
                it.fileId == struct.filePath
            }
            if (m != null) {
                FaissBizAdapter.addTextVector(m, it.vectorList)
                AppLogger.d(TAG, "vectoringText add vector to Faiss db ${m.filePath}", true)
            }
        }
    }


    /**
     * OCR向量化
     * @param mappingData OCR向量化数据
     * @param vectorConfigure 向量配置类
     */
    private fun vectoringOCR(mappingData: List<VectorFileMappingStruct>, vectorConfigure: VectorConfigure) {
        if (mappingData.isEmpty()) {
            AppLogger.d(TAG, "vectoringOCR mappingData is empty", true)
            return
        }
        val vectorRemoteInterface = VectorConfigHelper.loadTextVectorRemoteInterface()
        if (vectorRemoteInterface.batch?.isEmpty() == true) {
            AppLogger.d(TAG, "vectoringOCR vectorRemoteInterface.batch is empty", true)
            return
        }
        val url = vectorRemoteInterface.batch
        var nameParam: String
        var text: String?
        val requestJsonArray = JSONArray()
        // Rows with an empty extra or extra2 are left out of the request, and the name sent is
        // extra2 cut to the text length cap.
        mappingData.forEach {
            text = it.extra
            if (text.isNullOrEmpty()) {
                return@forEach
            }
            val fileNameMd5 = it.extra2
            if (fileNameMd5.isNullOrEmpty()) {
                return@forEach
            }
            nameParam = if (fileNameMd5.length > vectorConfigure.textVectorConfigure.maxLength) {
                fileNameMd5.substring(0, vectorConfigure.textVectorConfigure.maxLength)
            } else {
                fileNameMd5
            }
            val jsonObject = JSONObject()
            jsonObject.put("file_id", it.filePath)
            jsonObject.put("file_name", nameParam)
            requestJsonArray.put(jsonObject)
        }
        val response = OkHttpFacade.post<String>(url)
            .headers("Content-Type", "application/x-protobuf")
            .headers("X-Lesync-DeviceToken", DeviceIdentifyStatusPrefUtil.getDeRegIdToken(LsfWrapper.getUserId()))
            .headers("X-Lesync-Token", Token.getToken("contact.cloud.lps.lenovo.com"))
            .upJson(requestJsonArray).execute()

        if (response.body() == null) {
            AppLogger.e(TAG, "vectoringOCR response.body() is null!")
            return
        }
        val resp = TextImageVectorResp.BatchVectorResp.parseFrom(response.body()?.byteStream())
        AppLogger.d(TAG, "vectoringOCR size ${mappingData.size} \nrequest $requestJsonArray", true)

        if (resp == null) {
            AppLogger.e(TAG, "vectoringOCR parse to Protobuf return null!")
            return
        }
        if (resp.result == false) {
            AppLogger.e(TAG, "vectoringOCR failed from server $resp")
            when (resp.errorcode) {
                "QPS_LIMIT" -> {
                    AppLogger.e(TAG, "vectoringOCR failed:QPS_LIMIT")
                    return
                }
                "BATCH_SIZE_LIMIT" -> {
                    AppLogger.e(TAG, "vectoringOCR failed:BATCH_SIZE_LIMIT")
                    return
                }
                "INVALID_PARAM" -> {
                    AppLogger.e(TAG, "vectoringOCR failed:INVALID_PARAM")
                    return
                }
            }
            AppLogger.e(TAG, "vectoringOCR failed. errorCode:${resp.errorcode}")
            return
        }
        AppLogger.d(TAG, "vectoringOCR size ${mappingData.size} ${Thread.currentThread()}", true)

        // As in vectoringText, every row in the batch is marked, whether or not it was in the
        // request.
        mappingData.forEach {
            it.vectorized = 1   // pre-vectorized
        }
        VectorFileDataManager.getInstance().getVectorFileDao().update(mappingData)
        val dataList = resp.dataList
        dataList.forEach {
            val m = mappingData.firstOrNull { struct ->
                it.fileId == struct.filePath
            }
            if (m != null) {
                // Matched vectors go in through addOCRVector rather than the text call, keeping
                // OCR results apart from file-name vectors.
                FaissBizAdapter.addOCRVector(m, it.vectorList)
                AppLogger.d(TAG, "vectoringOCR add vector to Faiss db ${m.filePath}", true)
            }
        }
    }

    /**
     * 图像向量化
     * @param mappingData 图像向量化数据
     */
    private fun vectoringImage(mappingData: List<VectorFileMappingStruct>) {
        // Start time is taken before the guards, so resizeAndCompressCosts covers thumbnail
        // loading and zipping.
        val start = System.currentTimeMillis()
        if (mappingData.isEmpty()) {
            AppLogger.d(TAG, "vectoringImage mappingData is empty", true)
            return
        }
        val vectorRemoteInterface = VectorConfigHelper.loadImageVectorRemoteInterface()
        // Declared as a non-null String, so only the empty case is checked here.
        val url: String = vectorRemoteInterface.batch
        if (url.isEmpty()) {
            AppLogger.w(TAG, "vectoringImage vectorRemoteInterface.batch is empty", true)
            return
        }
        // Receives thumbFileMap along with the batch; a null or empty result ends the batch with
        // nothing uploaded.
        val thumbFiles = VectoringUtil.loadThumbFile(mappingData, thumbFileMap)
        if (thumbFiles.isNullOrEmpty()) {
            return
        }
        // The first thumbnail's base name, e.g. abc from abc.jpg, is handed to
        // getVectorThumbZipPath to name the temp zip.
        val md5 = thumbFiles[0].nameWithoutExtension

        val tempCacheFilePath: String = FileUtils.getVectorThumbZipPath(
            ContextUtil.getContext(),
            md5
        )
        AppLogger.d(TAG, "vectoringImage thumbfile path:$tempCacheFilePath")

        val tempCacheFile = File(tempCacheFilePath)
        // An existing file at this path is reused. runCatching keeps a createNewFile failure from
        // reaching run, and the batch just ends.
        if (!tempCacheFile.exists()) {
            val createResult = Result.runCatching {
                tempCacheFile.createNewFile()
            }
            if (createResult.isFailure) {
                AppLogger.e(TAG, "vectoringImage create tempCacheFile$tempCacheFilePath failed")
                return
            }
        }
        // A failed compress deletes the partial zip but keeps the thumbnails.
        val compressResult = VectoringUtil.compressThumbToZip(thumbFiles, tempCacheFile)
        if (!compressResult) {
            AppLogger.w(TAG, "vectoringImage compressThumbTo zip is failed")
            ThumbUtils.deleteFile(tempCacheFile)
            return
        }
        resizeAndCompressCosts += System.currentTimeMillis() - start

        val vectoring = vectoring(tempCacheFilePath, mappingData)
        // Thumbnails are deleted only after a successful upload, so a failed batch leaves them on
        // disk, while the zip is deleted in both cases.
        if (vectoring.isSuccess) {
            AppLogger.d(TAG, "vectoringImage success")
            //delete file after upload success
            synchronized(javaClass) {
                VectoringUtil.deleteThumbFiles(thumbFiles)
            }
        } else {
            AppLogger.w(TAG, "vectoringImage failed\uff1a errorcode is${vectoring.errMsg}")
        }
        // must delete zip file in success or failed
        ThumbUtils.deleteFile(tempCacheFile)
    }

    /**
     * 根据文件id获取对应向量数据
     * @param id 文件id
     */
    private fun getValue(id: String): VectorFileMappingStruct? {
        // Returns null for ids not held in the map, which realVectoring treats as a skip.
        return thumbFileMap[id]
    }

    /**
     * 向量化
     * @param sourceFilePath sourceFilePath
     * @param mappingData 向量化数据
     */
    private fun vectoring(sourceFilePath: String, mappingData: List<VectorFileMappingStruct>): RemoteBool {
        AppLogger.d(TAG, "vectoring, start sourceFile : $sourceFilePath")
        val remoteBool = RemoteBool()
        // 读zip包
        val sourceFile = File(sourceFilePath)
        // Covers the zip disappearing between creation and upload; this is the only failure in
        // this method that sets errMsg.
        if (!sourceFile.exists()) {
            AppLogger.d(TAG, "vectoring $sourceFilePath is not exist", true)
            remoteBool.isSuccess = false
            remoteBool.errMsg = "FILE_NOT_EXIST_OR_IS_DIRECTORY"
            return remoteBool
        }
        val vectorRemoteInterface = VectorConfigHelper.loadImageVectorRemoteInterface()

        //校验url
        val url = vectorRemoteInterface.batch
        // The interface is loaded again here, so the URL is checked again; this failure leaves
        // errMsg unset.
        if (url == null || url.isEmpty()) {
            remoteBool.isSuccess = false
            AppLogger.d(TAG, " vectoring, no url")
            return remoteBool
        }
        return realVectoring(sourceFile, url, mappingData)
    }

    /**
     * 真实向量化操作
     * @param sourceFile  sourceFile
     * @param url         url
     * @param mappingData 向量化数据
     */
    private fun realVectoring(sourceFile: File, url: String, mappingData: List<VectorFileMappingStruct>): RemoteBool {
        val remoteBool = RemoteBool()
        // Read before the upload, for the progress log only.
        val totalSize = sourceFile.length()
        try {
            val response = OkHttpFacade.post<String>(url)
                .headers("Content-Type", "application/x-protobuf")
                .headers("X-Lesync-DeviceToken", DeviceIdentifyStatusPrefUtil.getDeRegIdToken(LsfWrapper.getUserId()))
                .headers("X-Lesync-Token", Token.getToken("contact.cloud.lps.lenovo.com"))
                .upFile(sourceFile)
                .progressInterceptor { progress ->
                    AppLogger.d(
                        TAG,
                        " realVectoring, onProgress : ${(progress.fraction * 90).toInt() + 10}, currentSize: ${progress.currentSize} total: $totalSize"
                    )
                }.execute()
            if (response.body() == null) {
                AppLogger.e(TAG, "realVectoring response.body() is null!")
                remoteBool.isSuccess = false
                return remoteBool
            }
            val resp = TextImageVectorResp.BatchVectorResp.parseFrom(response.body()?.byteStream())
            AppLogger.d(TAG, "realVectoring size ${mappingData.size} \nrequest filepath ${sourceFile.path}", true)
            if (resp == null) {
                AppLogger.e(TAG, "realVectoring parse to Protobuf return null!")
                remoteBool.isSuccess = false
                return remoteBool
            }
            // Success is set before the DAO update and the vector adds, so an exception after this
            // point flips it back to false in the catch.
            if (resp.result) {
                remoteBool.isSuccess = true
                AppLogger.d(TAG, "realVectoring size ${mappingData.size} ${Thread.currentThread()}", true)
            } else {
                remoteBool.isSuccess = false
                AppLogger.e(TAG, "realVectoring failed from server $resp")
                when (resp.errorcode) {
                    "QPS_LIMIT" -> {
                        AppLogger.e(TAG, "realVectoring failed:QPS_LIMIT")
                        return remoteBool
                    }
                    "BATCH_SIZE_LIMIT" -> {
                        AppLogger.e(TAG, "realVectoring failed:BATCH_SIZE_LIMIT")
                        return remoteBool
                    }
                    "INVALID_PARAM" -> {
                        AppLogger.e(TAG, "realVectoring failed:INVALID_PARAM")
                        return remoteBool
                    }
                }
                AppLogger.e(TAG, "realVectoring failed. errorCode:${resp.errorcode}")
                return remoteBool
            }

            // All rows are marked vectorized, while the vectors below are matched through
            // thumbFileMap rather than mappingData.
            mappingData.forEach {
                it.vectorized = 1   // pre-vectorized
            }
            VectorFileDataManager.getInstance().getVectorFileDao().update(mappingData)

            val dataList = resp.dataList
            // Reply ids that getValue cannot find are skipped without a log line.
            dataList.forEach {
                val itemId = it.fileId
                val item = getValue(itemId)
                if (item == null) {
                    return@forEach
                }
                FaissBizAdapter.addImageVector(item, it.vectorList)
                AppLogger.d(TAG, "realVectoring add vector to Faiss db ${item.filePath}", true)
            }
        } catch (e: Exception) {
            AppLogger.e(TAG, e.toString())
            e.printStackTrace()
            remoteBool.isSuccess = false
            remoteBool.errMsg = "FILE_UPLOADING_IO"
        }
        return remoteBool
    }

}
