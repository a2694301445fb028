package com.syteza.filemanager.search.service

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.lcpsdklsf4_2_x.LsfWrapper
import com.syteza.filemanager.lcpsdklsf4_2_x.Token
import com.syteza.filemanager.lcpsdklsf4_2_x.util.DeviceIdentifyStatusPrefUtil
import com.syteza.filemanager.mirror.configure.SuffixConfig
import com.syteza.filemanager.mirror.configure.SuffixConfigHelper
import com.syteza.filemanager.mirror.data.FileIndexDBManager
import com.syteza.filemanager.mirror.utils.FileUtils
import com.syteza.filemanager.mirror.utils.ListUtil
import com.syteza.filemanager.search.database.entities.VectorFileMark
import com.syteza.filemanager.search.request.RequestModel
import com.syteza.filemanager.search.vecbase.FaissBizAdapter
import com.syteza.filemanager.search.vecbase.MarkFileDataManager
import com.syteza.filemanager.search.vecbase.VectorFileDataManager
import com.syteza.net.OkHttpFacade
import org.json.JSONObject
import unnamed.UploadVectorReq

/**
 * All state and entry points live in the companion object. Callers use the class name directly and
 * share one lock and one suffix configuration.
 */
class VectorSyncModule {
    companion object {

        private const val TAG: String = "search VectorSyncModule"

        /**
         * Guards invokeVectorSync so that only one sync pass runs at a time. Two overlapping
         * passes could read the same not-yet-marked rows before either updates them, and upload
         * the same vectors twice.
         */
        private val lock = Object()

        // vector types used for upload requests
        private const val FILENAME:Int = 1
        private const val IMAGE:Int = 2
        private const val OCR:Int = 3

        /**
         * Read once, when the companion is first used, from the application context.
         * buildUploadData uses it to turn a file extension into the numeric file type sent with
         * each vector.
         */
        val suffixConfig: SuffixConfig = SuffixConfigHelper.getConfig(
            ContextUtil.getContext()
        )

        /**
         * Delegates to the DAO's setAllUnuploaded. The next invokeVectorSync then uploads whatever
         * rows the DAO's needUpload queries return afterwards.
         */
        fun markVectorUploadStatus(){
            LogUtil.d(TAG, "markVectorUploadStatus", true)
            MarkFileDataManager.vectorFileMarkDao.setAllUnuploaded()
        }

        /**
         * Returns at once when search AI is disabled. Otherwise, under the lock, it refreshes
         * index ids and then uploads three vector kinds in a fixed order: image (type 2), text
         * (type 1), OCR (type 3).
         */
        fun invokeVectorSync() {
            if (!RequestModel.isSearchAiEnable()) {
                return
            }
            synchronized(lock) {
                LogUtil.i(TAG, "invokeVectorSync")
                //将index-id 更新至VectorFileMark
                val syncedFileIndex = FileIndexDBManager.getInstance(ContextUtil.getContext()).syncedFileIndex
                // File index ids have to be written into the marks before anything else.
                // requestBatchUpload later finds marks by fileIndexId, and buildUploadData sends
                // fileIndexId as the local file id.
                MarkFileDataManager.updateFileIndexId(syncedFileIndex)

                // 向量已经生成，同步表中未标记上传过的向量文件
                val needUploadVectorFiles =
                    MarkFileDataManager.vectorFileMarkDao.needUploadImageVectorFile
                // Each kind is handled on its own. A stopped or failed image upload does not
                // prevent the text and OCR passes that follow.
                if (!needUploadVectorFiles.isNullOrEmpty()) {
                    val uploadVectorDataList =
                        generateUploadVectorDataList(needUploadVectorFiles, 2)
                    LogUtil.i(
                        TAG,
                        "invokeVectorSync need upload imageVector size:" + uploadVectorDataList.size
                    )
                    request(uploadVectorDataList, 2)
                }

                // Text vectors use type 1. In request, this selects the text model name.
                val needUploadTextVectorFiles =
                    MarkFileDataManager.vectorFileMarkDao.needUploadTextVectorFile
                if (!needUploadTextVectorFiles.isNullOrEmpty()) {
                    val uploadVectorDataList =
                        generateUploadVectorDataList(needUploadTextVectorFiles, 1)
                    LogUtil.i(
                        TAG,
                        "invokeVectorSync need upload textVector size:" + uploadVectorDataList.size
                    )
                    request(uploadVectorDataList, 1)
                }

                // OCR vectors use type 3. They go out under the text model name, but the uploaded
                // flag set for them is image_ocr_vector_uploaded.
                val needUploadOCRVectorFiles =
                    MarkFileDataManager.vectorFileMarkDao.needUploadOCRVectorFile
                if (!needUploadOCRVectorFiles.isNullOrEmpty()) {
                    val uploadVectorDataList =
                        generateUploadVectorDataList(needUploadOCRVectorFiles, 3)
                    LogUtil.i(
                        TAG,
                        "invokeVectorSync need upload ocrVector size:" + uploadVectorDataList.size
                    )
                    request(uploadVectorDataList, 3)
                }
            }
        }

        /**
         * Returns the DAO count as is, without taking the sync lock.
         */
        fun getOCRCount():Int{
            val imageVectorSupportedAndNoOCRRetCount =
                MarkFileDataManager.vectorFileMarkDao.imageVectorSupportedAndNoOCRRetCount
            return imageVectorSupportedAndNoOCRRetCount
        }



        /**
         * ListUtil.splitList with size 20 produces the batches. The loop stops at the first batch
         * whose upload is not confirmed. Only confirmed batches change their marks, so the later
         * batches stay pending and come back on the next invokeVectorSync.
         */
        private fun request(
            uploadVectorData: List<UploadVectorReq.UploadVectorData>,
            type: Int
        ) {
            val needUploadVectorDataLists: MutableList<List<UploadVectorReq.UploadVectorData>> =
                ListUtil.splitList(uploadVectorData, 20)
            // Types 1 and 3 share the text model name and type 2 uses the image model name. Any
            // other type is logged and sent with the placeholder name.
            val modelName = when (type) {
                1, 3 ->
                    FaissBizAdapter.vectorConfig.textVectorConfigure.getModelName()
                2 ->
                    FaissBizAdapter.vectorConfig.imageVectorConfigure.getModelName()
                else -> {
                    LogUtil.e(TAG, "logic error, need checkout")
                    "modelNameNotFound"
                }
            }
            for (list in needUploadVectorDataLists) {
                val batchUploadVectorReq = UploadVectorReq.BatchUploadVectorReq.newBuilder()
                    .setType(type)
                    .setModelName(modelName)
                    .addAllData(list)
                    .build()
                if (!requestBatchUpload(batchUploadVectorReq)) {
                    break
                }
            }
        }

        /**
         * Returns true only when the server reply parses as JSON with result set to true. Network
         * errors, JSON parse errors and database errors are all caught and logged here, never
         * thrown to request. The result stays false unless result was read as true.
         */
        private fun requestBatchUpload(
            batchUploadVectorReq: UploadVectorReq.BatchUploadVectorReq
        ): Boolean {
            var ret = false
            try {
                LogUtil.d(TAG, "requestBatchUpload, start")
                val begin = System.currentTimeMillis()
                val url: String = "https://vector-api.example/superfileapi/v1/upload/vector"
                // The body is the serialized protobuf message, matching the x-protobuf
                // Content-Type header set below.
                val contentData = batchUploadVectorReq.toByteArray()

                // Two tokens go with each call. The device token is looked up by the current user
                // id, and the account token comes from Token.getToken.
                val responseStr = OkHttpFacade.post<String>(url)
                    .headers("Content-Type", "application/x-protobuf")
                    .headers(
                        "X-Lesync-DeviceToken",
                        DeviceIdentifyStatusPrefUtil.getDeRegIdToken(LsfWrapper.getUserId())
                    )
                    .headers(
                        "X-Lesync-Token",
                        Token.getToken("token-realm.example")
                    )
                    .upBytes(contentData)
                    .executeWithStrResponse()
                // Elapsed milliseconds for the HTTP call alone, logged together with the batch
                // size and the raw response.
                val span = System.currentTimeMillis().minus(begin)
                LogUtil.e(
                    TAG, "/superfileapi/v1/upload/vector" +
                            "upload:" + batchUploadVectorReq.dataCount + " cost:" + span + responseStr, false
                )

                try {
                    // A reply that is not JSON throws here, and the inner catch leaves the result
                    // false. optBoolean returns false when the key is missing or not a boolean, so
                    // such replies also count as a failed batch.
                    val jsonObject = JSONObject(responseStr)
                    ret = jsonObject.optBoolean("result")
                    if (ret) {
                        val vectorFileMarkList:MutableList<VectorFileMark> = ArrayList<VectorFileMark>()
                        // Marks are read and written in one database transaction, so a batch's
                        // flags are stored together.
                        MarkFileDataManager.dataBase.runInTransaction {
                            val type = batchUploadVectorReq.type
                            // OCR batches can hold several entries with the same localFileId and
                            // different partIds. For example, a file with 3 parts yields 3
                            // entries, so its mark is loaded 3 times, given the same flag each
                            // time, and added to the list 3 times.
                            batchUploadVectorReq.dataList.forEach{ uploadData:UploadVectorReq.UploadVectorData ->
                                val localFileId = uploadData.localFileId.toLong()
                                // localFileId is the fileIndexId string written in
                                // buildUploadData, converted back to a long. Entries whose mark is
                                // not found are skipped and stay unflagged.
                                val markFile = MarkFileDataManager.vectorFileMarkDao.getByFileIndexId(localFileId)

                                if (markFile != null) {
                                    when (type) {
                                        1 -> {
                                            markFile.text_vector_uploaded = 1
                                            LogUtil.i(
                                                TAG,
                                                "update markFile name:" + markFile.fileName
                                                        + " localFileId:" + localFileId
                                                        + " partId:" + uploadData.partId
                                                        + " text vector uploaded"
                                            )
                                        }

                                        2 -> {
                                            markFile.image_vector_uploaded = 1
                                            LogUtil.i(
                                                TAG,
                                                "update markFile name:" + markFile.fileName
                                                        + " localFileId:" + localFileId
                                                        + " image vector uploaded"
                                            )
                                        }

                                        3 -> {
                                            markFile.image_ocr_vector_uploaded = 1
                                            LogUtil.i(
                                                TAG,
                                                "update markFile name:" + markFile.fileName
                                                        + " localFileId:" + localFileId
                                                        + " partId:" + uploadData.partId
                                                        + " ocr vector uploaded"
                                            )
                                        }
                                    }

                                    vectorFileMarkList.add(markFile)
                                }
                            }
                            // All changed marks are written in a single DAO update after the loop,
                            // inside the same transaction.
                            if (!vectorFileMarkList.isEmpty()) {
                                LogUtil.d(
                                    TAG, "requestBatchUpload vector data " +
                                            "uploaded success. size" + vectorFileMarkList.size, true
                                )
                                MarkFileDataManager.vectorFileMarkDao.update(vectorFileMarkList)
                            }
                        }
                    } else {
                        LogUtil.e(TAG, "requestBatchUpload response is false. response:$responseStr")
                    }
                } catch (e: Exception) {
                    // Reached for errors after the HTTP call: a bad reply, or a failure while
                    // updating marks.
                    e.printStackTrace()
                    LogUtil.e(TAG, "requestBatchUpload 1$e")
                }
            } catch (e: java.io.IOException) {
                e.printStackTrace()
                LogUtil.e(TAG, "requestBatchUpload 2$e")
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.e(TAG, "requestBatchUpload 3$e")
            }

            return ret
        }

        /**
         * The Faiss store is checked or reloaded first, so lookups by file path see current
         * vectors. Files with no vector found are dropped, which can make a text or image list
         * shorter than its input. An OCR list can be longer, with one entry per part.
         */
        private fun generateUploadVectorDataList(
            markFileList: List<VectorFileMark>,
            type: Int
        ): List<UploadVectorReq.UploadVectorData> {
            VectorFileDataManager.getInstance().checkOrReloadFaissDatabase()
            val uploadVectorDataList: MutableList<UploadVectorReq.UploadVectorData> = ArrayList()
            when (type) {
                1 -> markFileList.forEach {data ->
                    val textVectorData = FaissBizAdapter.findTextVectorData(data.filePath)
                    if (textVectorData != null) {
                        val buildData = buildUploadData(data, textVectorData)
                        uploadVectorDataList.add(buildData)
                    }
                }

                2 -> markFileList.forEach{ data ->
                    val imageVectorData = FaissBizAdapter.findImageVectorData(data.filePath)
                    if (imageVectorData != null) {
                        val buildData = buildUploadData(data, imageVectorData)
                        uploadVectorDataList.add(buildData)
                    }
                }

                3 -> markFileList.forEach{ data ->
                    val ocrVectorData = FaissBizAdapter.findOCRVectorDataMap(data.filePath)

                    val size = ocrVectorData.size
                    // A file without OCR parts is skipped. return@forEach moves on to the next
                    // file; it does not leave the method.
                    if (size < 1) {
                        return@forEach
                    }
                    if (size > 1) {
                        LogUtil.i(TAG, "OCR file:" + data.filePath + " got " + size+" slide(s)")
                    }
                        ocrVectorData.forEach{
                            // The part id comes from the map key, and a null part_id falls back to
                            // 1, the same default buildUploadData uses for text and image vectors.
                            val ocrUploadData = buildUploadData(data, it.value, partId = it.key.part_id?:1)
                            uploadVectorDataList.add(ocrUploadData)
                        }
                }
            }

            return uploadVectorDataList
        }

        /**
         * The extension is taken from the mark's file name and mapped through suffixConfig. The
         * modify time and fileIndexId come from the mark, so an id refreshed by updateFileIndexId
         * is the one the server receives.
         */
        private fun buildUploadData(
            data: VectorFileMark,
            vectorData: List<Float>,
            partId: Int = 1
        ): UploadVectorReq.UploadVectorData {
            val suffix = FileUtils.getFileExtensionByFileName(data.fileName)
            val type = suffixConfig.getFileType(suffix)
            val build = UploadVectorReq.UploadVectorData.newBuilder()
                .setLocalFileId(data.fileIndexId.toString())
                .setPartId(partId)  // local part id, defaults to 1
                .setType(type)
                .setSuffix(suffix)
                .setModifyTime(data.fileModifiedInMills)
                .addAllVector(vectorData)
                .build()
            return build
        }
    }
}
