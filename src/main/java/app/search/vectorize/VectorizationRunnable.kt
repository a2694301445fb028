/*
 * Runs one background pass that finds mapping rows not yet vectorized, sends them in batches to a
 * remote batch-vector endpoint, and adds the returned vectors to the Faiss-backed index. run()
 * holds a lock shared by all instances, then handles text rows (type 0), image rows (type 1) and
 * OCR rows (type 2) in that order, with each kind split into chunks sized by the vector
 * configuration. Text and OCR batches post a JSON array. Image batches compress their thumbnails
 * into one file and upload it through uploadAndVectorize, which matches vectors back through
 * mappingsById, filled by VectorThumbUtil.loadThumbs. After the three kinds, rows whose files are
 * gone are deleted, a vector sync is triggered if any kind had work, and the data manager may be
 * scheduled for release.
 */
package app.search.vectorize

import android.content.Context
import com.syteza.filemanager.lcpsdklsf4_2_x.util.DeviceIdentifyStatusPrefUtil
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.resources.TokenManager
import com.syteza.filemanager.mirror.utils.AndroidDataAccess
import com.syteza.filemanager.mirror.utils.DownloadResult
import com.syteza.filemanager.mirror.utils.FileUtils
import com.syteza.filemanager.mirror.utils.ListSplitter
import com.syteza.filemanager.mirror.utils.ThumbUtils
import com.syteza.filemanager.search.config.RequestUrlBuilder
import com.syteza.filemanager.search.config.VectorConfigure
import com.syteza.filemanager.search.config.VectorConfigHelper
import com.syteza.filemanager.search.database.entities.VectorFileMappingStruct
import com.syteza.filemanager.search.vecbase.FaissBizAdapter
import com.syteza.filemanager.search.vecbase.VectorFileDataManager
import com.syteza.filemanager.utils.AppLogger
import com.syteza.net.model.HttpProgress
import com.syteza.net.OkHttpFacade
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import text.split.StringSplitter
import unnamed.TextImageVectorResp
import search.vectorsync.VectorSyncModule
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * The context is used only for the file existence checks in run(). Each instance keeps its own id
 * map and resize timing, while the lock is shared by every instance.
 */
class VectorizationRunnable(private var context: Context) : Runnable {

    /**
     * Filled by VectorThumbUtil.loadThumbs for image batches and read only through
     * findMappingById. Its keys are whatever loadThumbs registers, and they must equal the fileId
     * values the server returns.
     */
    private val mappingsById = ConcurrentHashMap<String, VectorFileMappingStruct>()
    /**
     * Totals the thumbnail loading and compression time over the image batches of one pass. It is
     * reset before those batches and logged after them, and a batch whose compression fails adds
     * nothing.
     */
    private var resizeCostMs: Long = 0

    companion object {
        /**
         * Because the lock lives in the companion, two runnables never run a pass at the same
         * time, even on different threads.
         */
        private val lock = Any()

        /**
         * Maps the upload fraction onto 10..100 for logging only; for example, a fraction of 0.5
         * gives 10 + 45 = 55. The value is not returned or passed anywhere else.
         */
        private fun onUploadProgress(length: Long, progress: HttpProgress) {
            val progressNum = 10 + (progress.fraction * 90).toInt()
            AppLogger.debug("search VectorizationRunnable", " realVectoring, on" +
                    "Progress : $progressNum, currentSize: ${progress.currentSize} total: $length")
        }
    }

    /**
     * Returns null when the reply names a fileId that loadThumbs did not register, and the caller
     * then skips that vector.
     */
    private fun findMappingById(id: String): VectorFileMappingStruct? {
        return mappingsById[id]
    }

    /**
     * Posts the compressed thumbnail file and handles the protobuf reply. On success it flags
     * every mapping in mappingData as vectorized, saves them, and then adds each returned vector
     * to the image index after looking its fileId up in mappingsById. A null body, a null parse
     * result or a server-side failure gives success false. Any exception is caught and also sets
     * message to FILE_UPLOADING_IO, so the caller always gets a result instead of a throw.
     */
    private fun uploadAndVectorize(
        source: File,
        url: String,
        mappingData: List<VectorFileMappingStruct>
    ): DownloadResult {
        val ret = DownloadResult()

        // Read before the upload so the progress logs can show the total size.
        val length = source.length()
        try {
            // The configured url is passed through RequestUrlBuilder before the post.
            val direct = RequestUrlBuilder.buildRequestUrl(url).toString()
            // This is a blocking call on the runnable's thread. It carries a device token and an
            // account token as headers, and the file bytes form the body.
            val response = OkHttpFacade.post<String>(
                direct
            ).headers(
                "Content-Type",
                "application/x-protobuf"
            ).headers(
                "X-Lesync-DeviceToken",
                DeviceIdentifyStatusPrefUtil.getDeRegIdToken(
                    LsfWrapper.getCachedUserId()
                )
            ).headers(
                "X-Lesync-Token",
                TokenManager.getToken(
                    "contact.cloud.lps.lenovo.com"
                )
            ).upFile(
                source
            ).progressInterceptor { progress ->
                onUploadProgress(length, progress)
            }.execute()

            val body: ResponseBody? = response.body()
            if (body == null) {
                AppLogger.error("search VectorizationRunnable", "realVectoring response.body() is null!")
                ret.success = false
                return ret
            }
            // Parses straight from the body stream. A parse exception lands in the catch below and
            // returns FILE_UPLOADING_IO.
            val batchVectorResp = TextImageVectorResp.BatchVectorResp.parseFrom(response.body()?.byteStream())
            AppLogger.debugFlagged(
                "search VectorizationRunnable",
                "realVectoring size ${mappingData.size} \nrequest filepath ${source.path}",
                true
            )

            if (batchVectorResp == null) {
                AppLogger.error(
                    "search VectorizationRunnable",
                    "realVectoring parse to Protobuf return null!"
                )
                ret.success = false
                return ret
            }

            // A result of true covers the whole batch.
            if (batchVectorResp.result) {
                ret.success = true
                AppLogger.debugFlagged(
                    "search VectorizationRunnable",
                    "realVectoring size ${mappingData.size} ${Thread.currentThread()}",
                    true
                )

                // The flag is set for the whole batch, not only for the ids that appear in
                // dataList.
                for (mapping in mappingData) {
                    mapping.vectorized = 1
                }
                VectorFileDataManager.getInstance().getDao().update(mappingData)

                // Each vector is matched by fileId through mappingsById, and unknown ids are
                // skipped.
                for (iterVector in batchVectorResp.dataList) {
                    val original = findMappingById(iterVector.fileId)
                    if (original != null) {
                        FaissBizAdapter
                            .addImageMapping(original, iterVector.vectorList)
                        AppLogger.debugFlagged(
                            "search VectorizationRunnable",
                            "realVectoring add vector to Faiss db ${original.filePath}",
                            true
                        )
                    }
                }
            } else {
                // errorcode only chooses the log text. No branch retries or changes the result.
                ret.success = false
                AppLogger.error("search VectorizationRunnable", "realVectoring failed from server $batchVectorResp")
                when (batchVectorResp.errorcode) {
                    "BATCH_SIZE_LIMIT" -> AppLogger.error(
                        "search VectorizationRunnable",
                        "realVectoring failed:BATCH_SIZE_LIMIT"
                    )
                    "QPS_LIMIT" -> AppLogger.error(
                        "search VectorizationRunnable",
                        "realVectoring failed:QPS_LIMIT"
                    )
                    "INVALID_PARAM" -> AppLogger.error(
                        "search VectorizationRunnable",
                        "realVectoring failed:INVALID_PARAM"
                    )
                    else -> {
                        AppLogger.error(
                            "search VectorizationRunnable",
                            "realVectoring failed. errorCode:" + batchVectorResp.errorcode
                        )
                    }
                }
            }

        } catch (e: Exception) {
            // The same catch covers network, parse and database errors. This is the only path in
            // the method that sets message.
            AppLogger.error("search VectorizationRunnable", e.toString())
            e.printStackTrace()
            ret.success = false
            ret.message = "FILE_UPLOADING_IO"
        }
        return ret
    }

    /**
     * Checks that the zip at zipPath exists and that an image batch url is configured, then
     * delegates to uploadAndVectorize. A missing file returns FILE_NOT_EXIST_OR_IS_DIRECTORY. A
     * null or empty url returns success false and sets no message.
     */
    private fun vectorizeFile(zipPath: String, mappingData: List<VectorFileMappingStruct>): DownloadResult {

        AppLogger.debug("search VectorizationRunnable", "vectoring, start sourceFile : $zipPath")

        val ret = DownloadResult()
        val sourceFile = File(zipPath)
        if (!sourceFile.exists()) {
            AppLogger.debugFlagged(
                "search VectorizationRunnable",
                "vectoring $zipPath is not exist",
                true
            )
            ret.success = false
            ret.message = "FILE_NOT_EXIST_OR_IS_DIRECTORY"
            return ret
        }
        // A null or empty url stops the work here, before any network call.
        val url = VectorConfigHelper.loadImageVectorRemoteInterface().batch
        if (url.isNullOrEmpty()) {
            ret.success = false
            AppLogger.debug("search VectorizationRunnable", " vectoring, no url")
            return ret
        }
        return uploadAndVectorize(sourceFile, url, mappingData)
    }

    /**
     * Handles one image batch. loadThumbs produces the thumbnail files and fills mappingsById, the
     * thumbnails are compressed into one temporary file named after the first thumbnail, and that
     * file is uploaded through vectorizeFile. Thumbnails are deleted only after a successful
     * upload. The temporary file is deleted on every path after compression is attempted, but not
     * when its creation fails.
     */
    private fun vectorizeImages(mappingData: List<VectorFileMappingStruct>) {
        // Starts the timer for resizeCostMs, so the thumbnail loading and compression below are
        // both counted.
        val startTime = System.currentTimeMillis()
        if (mappingData.isEmpty()) {
            AppLogger.debugFlagged("search VectorizationRunnable", "vectoringImage mappingData is empty", true)
            return
        }
        val url = VectorConfigHelper.loadImageVectorRemoteInterface().batch
        // An empty url ends the batch before any thumbnail is made.
        if (url.isEmpty()) {
            AppLogger.warnFlagged("search VectorizationRunnable", "vectoringImage vectorRemoteInterface.batch is empty", true)
            return
        }
        // This call also fills mappingsById, which uploadAndVectorize later needs to match
        // returned ids. A null or empty result skips the batch without uploading or flagging
        // anything.
        val files = VectorThumbUtil.loadThumbs(mappingData, mappingsById)

        if (files == null) return
        if (files.isNotEmpty()) {
            //get thumb zip saving path
            val thumbFile = files[0]
            val thumbZipPath = FileUtils.getVectoringThumbZipPath(
                ContextUtil.getContext(),
                thumbFile.nameWithoutExtension
            )
            AppLogger.debug("search VectorizationRunnable", "vectoringImage thumbfile path:$thumbZipPath")
            val thumbTempFile = File(thumbZipPath)
            // A file already at that path is reused rather than created again.
            if (!thumbTempFile.exists()) {
                // If the file cannot be created, the batch ends without compressing or uploading.
                runCatching {
                    thumbTempFile.createNewFile()
                }.onFailure {
                    AppLogger.error("search VectorizationRunnable", "vectoringImage create tempCacheFile" +
                            "$thumbZipPath failed")
                    return
                }
            }
            // If compression fails, the temporary file is removed and nothing is uploaded.
            if (!VectorThumbUtil.compressThumbs(files, thumbTempFile)) {
                AppLogger.warnAgain("search VectorizationRunnable", "vectoringImage compressThumbTo zip is failed")
                ThumbUtils.deleteRecursively(thumbTempFile)
                return
            }
            // The time is added only after compression succeeds, so batches that fail compression
            // are not counted.
            resizeCostMs += System.currentTimeMillis() - startTime

            val ret = vectorizeFile(thumbZipPath, mappingData)
            if (ret.success) {
                AppLogger.debug("search VectorizationRunnable", "vectoringImage success")
                // Deletion is guarded by the class object, which is a different monitor from the
                // companion lock held in run().
                synchronized(VectorizationRunnable::class.java) {
                    VectorThumbUtil.deleteThumbs(files)
                }
            } else {
                // On failure the thumbnails stay on disk and the batch's mappings stay unflagged;
                // only the log records it.
                AppLogger.warnAgain("search VectorizationRunnable", "vectoringImage failed\uff1a errorcode is" + ret.message)
            }
            // Runs after both outcomes of the upload, so the zip does not outlive the batch.
            ThumbUtils.deleteRecursively(thumbTempFile)
        }
    }

    /**
     * Sends the OCR text of one batch as a JSON array and adds the returned vectors to the OCR
     * index. Only mappings with non-empty extra and extra2 are sent; extra2 holds the text, and
     * filePath is the id the reply is matched on. This method has no try/catch, so network or
     * parse exceptions go up to run(), which ends the rest of that pass.
     */
    private fun vectorizeOcr(
        mappingData: List<VectorFileMappingStruct>,
        configInfo: VectorConfigure
    ) {
        if (mappingData.isEmpty()) {
            AppLogger.debugFlagged("search VectorizationRunnable", "vectoringOCR mappingData is empty", true)
            return
        }
        val vectorRemoteInterface = VectorConfigHelper.loadTextVectorRemoteInterface()
        // An empty, non-null batch url ends the method before any request is built.
        if (vectorRemoteInterface.batch?.isEmpty() == true) {
            AppLogger.debugFlagged("search VectorizationRunnable", "vectoringOCR vectorRemoteInterface.batch is empty", true)
            return
        }
        val url = vectorRemoteInterface.batch

        val jsonArray = JSONArray()
        for (mappingStruct in mappingData) {
            // Rows missing either field are left out of the request. They are still flagged
            // vectorized if the server succeeds, because the flag loop covers all of mappingData.
            if (!mappingStruct.extra.isNullOrEmpty() && !mappingStruct.extra2.isNullOrEmpty()) {
                var text = mappingStruct.extra2!!
                // Cuts the text to maxLength characters; for example, with maxLength 256 a
                // 300-character text keeps its first 256.
                if (text.length > configInfo.textVectorConfigure.maxLength) {
                    text = mappingStruct.extra2!!.substring(0, configInfo.textVectorConfigure.maxLength)
                }
                val jsonObject = JSONObject()
                // The OCR text goes under the file_name key, the same key that text batches use
                // for names.
                jsonObject.put("file_id", mappingStruct.filePath)
                jsonObject.put("file_name", text)
                jsonArray.put(jsonObject)
            }
        }

        val direct = RequestUrlBuilder.buildRequestUrl(url).toString()
        // Uses the same headers as the image upload, but the body is the JSON array. execute
        // blocks the thread.
        val response = OkHttpFacade.post<String>(
            direct
        ).headers(
            "Content-Type",
            "application/x-protobuf"
        ).headers(
            "X-Lesync-DeviceToken",
            DeviceIdentifyStatusPrefUtil.getDeRegIdToken(
                LsfWrapper.getCachedUserId()
            )
        ).headers(
            "X-Lesync-Token",
            TokenManager.getToken(
                "contact.cloud.lps.lenovo.com"
            )
        ).upJson(jsonArray).execute()

        val body: ResponseBody? = response.body()
        if (body == null) {
            AppLogger.error("search VectorizationRunnable", "vectoringOCR response.body() is null!")
            return
        }
        // Parse errors are not caught here, so they end the whole pass through run()'s catch.
        val batchVectorResp = TextImageVectorResp.BatchVectorResp.parseFrom(response.body()?.byteStream())
        AppLogger.debugFlagged(
            "search VectorizationRunnable",
            "vectoringOCR size ${mappingData.size} \nrequest $jsonArray",
            true
        )
        if (batchVectorResp == null) {
            AppLogger.error("search VectorizationRunnable", "vectoringOCR parse to Protobuf return null!")
            return
        }

        if (batchVectorResp.result) {
            AppLogger.debugFlagged(
                "search VectorizationRunnable",
                "vectoringOCR size ${mappingData.size} ${Thread.currentThread()}",
                true
            )
            for (mapping in mappingData) {
                mapping.vectorized = 1
            }
            VectorFileDataManager.getInstance().getDao().update(mappingData)
            // Each returned vector is found by a linear search on filePath, so a batch of n rows
            // costs up to n*n comparisons. If paths repeat, the first match wins.
            for (iterVector in batchVectorResp.dataList) {
                var original: VectorFileMappingStruct? = null
                for (mappingStruct in mappingData) {
                    if (iterVector.fileId == mappingStruct.filePath) {
                        original = mappingStruct
                        break
                    }
                }
                original?.let {
                    FaissBizAdapter
                        .addOcrMapping(it, iterVector.vectorList)
                    AppLogger.debugFlagged(
                        "search VectorizationRunnable",
                        "vectoringOCR add vector to Faiss db ${it.filePath}",
                        true
                    )
                }
            }
        } else {
            AppLogger.error("search VectorizationRunnable", "vectoringOCR failed from server $batchVectorResp")
            // errorcode only changes the log text. Nothing is retried, and the rows stay
            // unflagged.
            when (batchVectorResp.errorcode) {
                "BATCH_SIZE_LIMIT" -> AppLogger.error(
                    "search VectorizationRunnable",
                    "vectoringOCR failed:BATCH_SIZE_LIMIT"
                )
                "QPS_LIMIT" -> AppLogger.error(
                    "search VectorizationRunnable",
                    "vectoringOCR failed:QPS_LIMIT"
                )
                "INVALID_PARAM" -> AppLogger.error(
                    "search VectorizationRunnable",
                    "vectoringOCR failed:INVALID_PARAM"
                )
                else -> {
                    AppLogger.error(
                        "search VectorizationRunnable",
                        "vectoringOCR failed. errorCode:" + batchVectorResp.errorcode
                    )
                }
            }
        }
    }

    /**
     * Follows the same flow as vectorizeOcr, with two differences: every mapping is sent, using
     * its fileName as the text, and the vectors go to the text index through addTextMapping.
     */
    private fun vectorizeText(
        mappingData: List<VectorFileMappingStruct>,
        configInfo: VectorConfigure
    ) {
        if (mappingData.isEmpty()) {
            AppLogger.debugFlagged("search VectorizationRunnable", "vectoringText mappingData is empty", true)
            return
        }
        val vectorRemoteInterface = VectorConfigHelper.loadTextVectorRemoteInterface()
        if (vectorRemoteInterface.batch?.isEmpty() == true) {
            AppLogger.debugFlagged("search VectorizationRunnable", "vectoringText vectorRemoteInterface.batch is empty", true)
            return
        }
        val url = vectorRemoteInterface.batch

        val jsonArray = JSONArray()
        for (mappingStruct in mappingData) {
            var text = mappingStruct.fileName
            // Truncates to maxLength; for example, a 40-character name with maxLength 32 keeps its
            // first 32 characters.
            if (text.length > configInfo.textVectorConfigure.maxLength) {
                text = text.substring(0, configInfo.textVectorConfigure.maxLength)
            }
            val jsonObject = JSONObject()
            jsonObject.put("file_id", mappingStruct.filePath)
            jsonObject.put("file_name", text)
            jsonArray.put(jsonObject)
        }
        val direct = RequestUrlBuilder.buildRequestUrl(url).toString()
        val response = OkHttpFacade.post<String>(
            direct
        ).headers(
            "Content-Type",
            "application/x-protobuf"
        ).headers(
            "X-Lesync-DeviceToken",
            DeviceIdentifyStatusPrefUtil.getDeRegIdToken(
                LsfWrapper.getCachedUserId()
            )
        ).headers(
            "X-Lesync-Token",
            TokenManager.getToken(
                "contact.cloud.lps.lenovo.com"
            )
        ).upJson(jsonArray).execute()
        val body: ResponseBody? = response.body()
        if (body == null) {
            AppLogger.error("search VectorizationRunnable", "vectoringText response.body() is null!")
            return
        }
        val batchVectorResp = TextImageVectorResp.BatchVectorResp.parseFrom(response.body()?.byteStream())
        AppLogger.debugFlagged(
            "search VectorizationRunnable",
            "vectoringText size ${mappingData.size} \nrequest $jsonArray",
            true
        )
        if (batchVectorResp == null) {
            AppLogger.error(
                "search VectorizationRunnable",
                "vectoringText parse to Protobuf return null!"
            )
            return
        }

        if (batchVectorResp.result) {
            AppLogger.debugFlagged(
                "search VectorizationRunnable",
                "vectoringText size ${mappingData.size} ${Thread.currentThread()}",
                true
            )
            for (mapping in mappingData) {
                mapping.vectorized = 1
            }
            VectorFileDataManager.getInstance().getDao().update(mappingData)
            // Matched by filePath, the same value that was sent as file_id.
            for (iterVector in batchVectorResp.dataList) {
                var original: VectorFileMappingStruct? = null
                for (mappingStruct in mappingData) {
                    if (iterVector.fileId == mappingStruct.filePath) {
                        original = mappingStruct
                        break
                    }
                }
                original?.let {
                    FaissBizAdapter
                        .addTextMapping(it, iterVector.vectorList)
                    AppLogger.debugFlagged(
                        "search VectorizationRunnable",
                        "vectoringText add vector to Faiss db ${it.filePath}",
                        true
                    )
                }
            }
        } else {
            AppLogger.error("search VectorizationRunnable", "vectoringText failed from server $batchVectorResp")
            when (batchVectorResp.errorcode) {
                "BATCH_SIZE_LIMIT" -> AppLogger.error(
                    "search VectorizationRunnable",
                    "vectoringText failed:BATCH_SIZE_LIMIT"
                )
                "QPS_LIMIT" -> AppLogger.error(
                    "search VectorizationRunnable",
                    "vectoringText failed:QPS_LIMIT"
                )
                "INVALID_PARAM" -> AppLogger.error(
                    "search VectorizationRunnable",
                    "vectoringText failed:INVALID_PARAM"
                )
                else -> {
                    AppLogger.error(
                        "search VectorizationRunnable",
                        "vectoringText failed. errorCode:" + batchVectorResp.errorcode
                    )
                }
            }
        }
    }

    /**
     * Runs one whole pass under the shared lock: text, then images, then OCR, then removal of rows
     * whose files are gone, then sync. Any exception stops the pass at that point and is only
     * logged. The finally block still runs and may schedule the data manager's release.
     */
    override fun run() {

        synchronized(lock) {

            try {

                val start = System.currentTimeMillis()
                AppLogger.debugFlagged("search VectorizationRunnable", "start--Thread id:${Thread.currentThread().name}", true)

                // Set when any kind had rows, and it decides whether sync runs. It stays true even
                // if every batch of that kind failed.
                var hasJob = false
                // Read once per pass, so batch sizes and maxLength stay the same for the whole
                // pass.
                val configInfo = FaissBizAdapter.getVectorConfigure()

                val textVectorData: List<VectorFileMappingStruct>? =
                    VectorFileDataManager.getInstance().getDao().findUnvectorizedOfType0()
                if (textVectorData == null || textVectorData.isEmpty()) {
                    AppLogger.debugFlagged(
                        "search VectorizationRunnable",
                        "need vectoring textVectorMappingData is null or empty",
                        true
                    )
                } else {
                    hasJob = true
                    AppLogger.debugFlagged(
                        "search VectorizationRunnable",
                        "need vectoring textVectorMappingData size:${textVectorData.size}",
                        true
                    )
                    // The chunk size comes from the text configuration, and each chunk becomes one
                    // request.
                    val textVectorMappingDataBatch = ListSplitter
                        .splitIntoChunks(
                            ArrayList(textVectorData),
                            configInfo.textVectorConfigure.batchSize
                        )
                    for (batchTextVectorData in textVectorMappingDataBatch) {
                        AppLogger.debugFlagged(
                            "search VectorizationRunnable",
                            "textVectorMappingData batch start",
                            true
                        )
                        vectorizeText(batchTextVectorData, configInfo)
                    }
                    // deleteVectorized runs once after every batch of a kind, not after each batch.
                    VectorFileDataManager.getInstance().getDao().deleteVectorized()
                    AppLogger.debugFlagged(
                        "search VectorizationRunnable",
                        "vectoring textVectorMappingData size:${textVectorData.size} cost:${System.currentTimeMillis() - start} thread id:${Thread.currentThread().name}",
                        true
                    )
                }

                val imageVectorData: List<VectorFileMappingStruct>? =
                    VectorFileDataManager.getInstance().getDao().findUnvectorizedOfType1()
                if (imageVectorData == null || imageVectorData.isEmpty()) {
                    AppLogger.debugFlagged(
                        "search VectorizationRunnable",
                        "need vectoring imageVectorMappingData is null or empty",
                        true
                    )
                } else {
                    hasJob = true
                    val startImage: Long = System.currentTimeMillis()
                    AppLogger.debugFlagged(
                        "search VectorizationRunnable",
                        "need vectoring imageVectorMappingData size:${imageVectorData.size}",
                        true
                    )
                    val imageVectorMappingDataBatch = ListSplitter
                        .splitIntoChunks(
                            ArrayList(imageVectorData),
                            configInfo.imageVectorConfigure.batchSize
                        )
                    // Reset before the image batches so the logged resize cost covers only this
                    // pass.
                    resizeCostMs = 0L
                    for (batchImageVectorData in imageVectorMappingDataBatch) {
                        AppLogger.debugFlagged(
                            "search VectorizationRunnable",
                            "imageVectorMappingData batch start",
                            true
                        )
                        vectorizeImages(batchImageVectorData)
                    }
                    VectorFileDataManager.getInstance().getDao().deleteVectorized()
                    AppLogger.debugFlagged(
                        "search VectorizationRunnable",
                        "vectoring imageVectorMappingData size:${imageVectorData.size} cost:${System.currentTimeMillis() - startImage} resizeAndCompress cost:$resizeCostMs thread id:${Thread.currentThread().name}",
                        true
                    )
                }

                val ocrVectorData: List<VectorFileMappingStruct>? =
                    VectorFileDataManager.getInstance().getDao().findUnvectorizedOfType2()
                if (ocrVectorData == null || ocrVectorData.isEmpty()) {
                    AppLogger.debugFlagged(
                        "search VectorizationRunnable",
                        "need vectoring ocrVectorMappingData is null or empty",
                        true
                    )
                } else {
                    hasJob = true
                    val startOCR: Long = System.currentTimeMillis()
                    AppLogger.debugFlagged(
                        "search VectorizationRunnable",
                        "need vectoring ocrVectorMappingData size:${ocrVectorData.size}",
                        true
                    )
                    // OCR batches use the text batch size, not the image one.
                    val ocrVectorMappingDataBatch = ListSplitter
                        .splitIntoChunks(
                            ArrayList(ocrVectorData),
                            configInfo.textVectorConfigure.batchSize
                        )
                    for (batchOcrVectorData in ocrVectorMappingDataBatch) {
                        AppLogger.debugFlagged(
                            "search VectorizationRunnable",
                            "ocrVectorMappingData batch start",
                            true
                        )
                        vectorizeOcr(batchOcrVectorData, configInfo)
                    }
                    VectorFileDataManager.getInstance().getDao().deleteVectorized()
                    AppLogger.debugFlagged(
                        "search VectorizationRunnable",
                        "vectoring ocrVectorMappingData size:${ocrVectorData.size} cost:${System.currentTimeMillis() - startOCR} thread id:${Thread.currentThread().name}",
                        true
                    )
                }

                AppLogger.debugFlagged(
                    "search VectorizationRunnable",
                    "vectoring current batch size:${(textVectorData?.size ?: 0) + (imageVectorData?.size ?: 0) + (ocrVectorData?.size ?: 0)} cost:${System.currentTimeMillis() - start} thread id:${Thread.currentThread().name}",
                    true
                )

                // Collect mappings whose source files no longer exist
                val unexistingData = mutableListOf<VectorFileMappingStruct>()
                // Text and image rows are checked by filePath. Rows whose path no longer exists
                // are gathered for one delete.
                val unexistList = VectorFileDataManager.getInstance().getDao().findUnvectorizedOfTypes0And1()
                if (unexistList != null) {
                    for (dataItem in unexistList) {
                        if (!AndroidDataAccess.exists(context, dataItem.filePath)) {
                            unexistingData.add(dataItem)
                        }
                    }
                }

                val ocrUnexistData =
                    VectorFileDataManager.getInstance().getDao().findUnvectorizedOfType2()
                if (ocrUnexistData != null) {
                    for (dataItem in ocrUnexistData) {
                        // OCR rows are checked by extra, their source path, instead of filePath.
                        // Rows with a null extra are never counted as missing.
                        if (dataItem.extra != null && !AndroidDataAccess.exists(
                                context, dataItem.extra!!
                            )
                        ) {
                            unexistingData.add(dataItem)
                        }
                    }
                }

                if (unexistingData.isNotEmpty()) {
                    AppLogger.debugFlagged(
                        "search VectorizationRunnable",
                        "vectoring unexistData size:${unexistingData.size} need delete from table 'vector_file_mapping'. thread id:${Thread.currentThread().name}",
                        true
                    )
                // A single delete call removes every missing row gathered from both lists.
                VectorFileDataManager.getInstance().getDao().delete(unexistingData)
            }
            // Sync runs only when at least one kind had rows at the start of the pass. An
            // exception earlier in the pass skips it.
            if (hasJob) {
                AppLogger.debug("search VectorizationRunnable", "after vectoring,invokeVectorSync")
                VectorSyncModule.invokeVectorSync()
            }

            } catch (e: Exception) {
                // The error is logged with its stack trace and swallowed, so the thread running
                // this runnable never sees it.
                AppLogger.error("search VectorizationRunnable", "sth wrong! ${e.stackTraceToString()}")
            }finally {
                // Release the manager once no text or image work is left
                if (!StringSplitter.enabled) {
                    val vfdm = VectorFileDataManager.getInstance()
                    val tData = vfdm.getDao().findUnvectorizedOfType0()
                    val iData = vfdm.getDao().findUnvectorizedOfType1()
                    if(iData != null && iData.isEmpty() && tData != null && tData.isEmpty()) {
                        vfdm.scheduleRelease()
                    }
                }
            }
        }

    }
}
