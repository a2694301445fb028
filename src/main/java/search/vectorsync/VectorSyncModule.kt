/*
 * Uploads locally computed text, image and OCR vectors for files whose mark records are still
 * pending, then flags those records as uploaded. invokeVectorSync runs under a shared lock: it
 * refreshes file index ids, queries the pending marks of each type, turns them into protobuf
 * entries through collectUploadData and sends them through uploadInBatches. Each batch is POSTed
 * as protobuf, and a JSON reply whose result is true sets the per-type flag on the matching mark
 * rows inside one database transaction. A failed batch stops the rest of that type's batches, and
 * the marks it did not reach stay pending for a later call.
 */
package search.vectorsync

import com.syteza.filemanager.search.request.RequestModel
import com.syteza.filemanager.lcpsdklsf4_2_x.util.DeviceIdentifyStatusPrefUtil
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.AppGlobals
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.resources.TokenManager
import com.syteza.filemanager.mirror.configure.SuffixConfig
import com.syteza.filemanager.mirror.configure.SuffixConfigHelper
import com.syteza.filemanager.mirror.data.FileIndexDBManager
import com.syteza.filemanager.mirror.utils.FileUtils
import com.syteza.filemanager.mirror.utils.ListSplitter
import com.syteza.filemanager.search.vecbase.FaissBizAdapter
import com.syteza.filemanager.search.vecbase.MarkFileDataManager
import com.syteza.filemanager.search.vecbase.VectorFileDataManager
import com.syteza.net.OkHttpFacade
import org.json.JSONObject
import java.io.IOException
import unnamed.UploadVectorReq
import unnamed.UploadVectorReq.UploadVectorData
import com.syteza.filemanager.search.database.entities.VectorFileMark

/**
 * Holds no instance state, and all work happens in the companion object, so callers use it
 * statically.
 */
class VectorSyncModule {

    companion object {
        /**
         * Monitor that makes invokeVectorSync passes run one at a time within the process.
         */
        private val lock = Any()
        /**
         * Read once, when the companion object is first initialized, from the application context.
         */
        private val config = SuffixConfigHelper.getConfig(ContextUtil.getContext())

        val suffixConfig: SuffixConfig
            get() = config

        /**
         * Builds one upload entry, with the file index id written as a decimal string that
         * markFileUploaded later parses back with toLong. The type comes from the suffix config
         * lookup on the file's extension. partId defaults to 1, which the text and image paths
         * rely on.
         */
        private fun buildUploadData(data: VectorFileMark, vectorData: List<Float>, partId: Int = 1): UploadVectorData {
            val fileExt = FileUtils.getFileExtensionByFileName(data.fileName)
            val fileType = suffixConfig.getFileType(fileExt)
            val uploadVectorData = UploadVectorReq.UploadVectorData.newBuilder()
                    .setLocalFileId(data.fileIndexId.toString())
                    .setPartId(partId)                                // vector 分片id, 图片类型 分片id=1
                    .setType(fileType)                                // 文件类型
                    .setSuffix(fileExt)                                 // 文件后缀
                    .setModifyTime(data.fileModifiedInMills)     // 文件修改时间
                    .addAllVector(vectorData).build()       // 向量数据
            return uploadVectorData
        }

        /**数据处理，添加到待上传队列中*/
        private fun collectUploadData(markFileList: List<VectorFileMark>, type: Int): MutableList<UploadVectorData> {
            // Called before any per-file vector lookup below. The three type codes match the ones
            // used by uploadInBatches and markFileUploaded; any other code returns an empty list.
            VectorFileDataManager.getInstance().ensureLoaded()
            val uploadVectorDataList = mutableListOf<UploadVectorData>()
            when (type) {
                1 /*TYPE_TEXT_VECTOR*/ -> {
                    markFileList.forEach {
                        addTextVectors(uploadVectorDataList, it)
                    }
                }

                2 /*TYPE_IMAGE_VECTOR*/ -> {
                    markFileList.forEach {
                        addImageVectors(uploadVectorDataList, it)
                    }
                }

                3 /*TYPE_OCR_VECTOR*/ -> {
                    markFileList.forEach {
                        addOcrVectors(uploadVectorDataList, it)
                    }
                }
            }
            return uploadVectorDataList
        }

        /**
         * Adds one entry per map entry, using the key's part_id or 1 when it is null. For example,
         * a file with three slides yields three entries that share one localFileId.
         */
        private fun addOcrVectors(uploadVectorDataList: MutableList<UploadVectorData>, data: VectorFileMark) {
            val ocrVectors = FaissBizAdapter.getOcrVectors(data.filePath)
            val slideCount = ocrVectors.size
            // An empty map adds nothing, so the file's mark stays pending.
            if (slideCount >= 1) {
                // Only multi-slide files are logged, since a single slide is the usual case.
                if (slideCount > 1) {
                    LogUtil.i("search VectorSyncModule", "OCR file:${data.filePath} got $slideCount slide(s)")
                }
                for (entry in ocrVectors.entries) {
                    val uploadVectorData = buildUploadData(data, entry.value, entry.key.part_id ?: 1)
                    uploadVectorDataList.add(uploadVectorData)
                }
            }
        }

        /**
         * A null vector skips the file, which leaves its text flag unset so a later sync tries it
         * again.
         */
        private fun addTextVectors(uploadVectorDataList: MutableList<UploadVectorData>, data: VectorFileMark) {
            val vectorData = FaissBizAdapter.getTextVector(data.filePath)
            if (null != vectorData) {
                val uploadVectorData = buildUploadData(data, vectorData)
                uploadVectorDataList.add(uploadVectorData)
            }
        }

        /**
         * Same rule as the text path: a missing image vector adds no entry and leaves the mark
         * pending.
         */
        private fun addImageVectors(uploadVectorDataList: MutableList<UploadVectorData>, data: VectorFileMark) {
            val vectorData = FaissBizAdapter.getImageVector(data.filePath)
            if (null != vectorData) {
                val uploadVectorData = buildUploadData(data, vectorData)
                uploadVectorDataList.add(uploadVectorData)
            }
        }

        //分批上传
        private fun uploadInBatches(list: MutableList<UploadVectorData>, type: Int) {
            // Batch size handed to the splitter; each chunk it returns becomes one request.
            val pageSize = 20
            val listPage = ListSplitter.splitListIntoChunks(list, splitSize = pageSize)
            // OCR vectors are labelled with the text model's name, while image vectors use the
            // image model's. An unknown type only logs an error and still sends a placeholder
            // name.
            val modelName: String = when (type) {
                1 /*TYPE_TEXT_VECTOR*/ -> FaissBizAdapter.getVectorConfigure().textVectorConfigure.modelName
                2 /*TYPE_IMAGE_VECTOR*/ -> FaissBizAdapter.getVectorConfigure().imageVectorConfigure.modelName
                3 /*TYPE_OCR_VECTOR*/ -> FaissBizAdapter.getVectorConfigure().textVectorConfigure.modelName
                else -> {
                    LogUtil.e("search VectorSyncModule", "logic error, need checkout")
                    "modelNameNotFound"
                }
            }

            // Sends the chunks in order and stops at the first false result. With chunks A, B and
            // C, a failure on B means C is not sent in this pass.
            for (uploadVectorDataList in listPage) {
                val batchUploadVectorReq = UploadVectorReq.BatchUploadVectorReq.newBuilder()
                        .setType(type)
                        .setModelName(modelName)
                        .addAllData(uploadVectorDataList).build()
                val result = uploadBatch(batchUploadVectorReq)
                if (!result) break
            }
        }

        /**
         * Returns true only when the reply parses as JSON with result true. Network errors and
         * other failures are caught and logged, leaving false.
         */
        private fun uploadBatch(batchUploadVectorReq: UploadVectorReq.BatchUploadVectorReq): Boolean {
            var result = false
            try {
                LogUtil.d("search VectorSyncModule", "requestBatchUpload, start")
                val start = System.currentTimeMillis()

                val responseBody: String = OkHttpFacade.post<String>("https://files-api.example/superfileapi/v1/upload/vector")
                    .apply {
                        // The body is raw protobuf bytes, so the content type announces protobuf
                        // rather than JSON.
                        headers("Content-Type", "application/x-protobuf")
                        // Device token for the cached user id and session token; both are read
                        // fresh on every batch.
                        headers("X-Lesync-DeviceToken", DeviceIdentifyStatusPrefUtil.getDeRegIdToken(LsfWrapper.getCachedUserId()))
                        headers("X-Lesync-Token", TokenManager.getToken("contact.cloud.example"))
                        upBytes(batchUploadVectorReq.toByteArray())
                    }.executeWithStrResponse()

                LogUtil.e("search VectorSyncModule", "/superfileapi/v1/upload/vectorupload:${batchUploadVectorReq.dataCount} cost:${System.currentTimeMillis() - start}$responseBody", false)
                try {
                    val jsonObject = JSONObject(responseBody)
                    // optBoolean gives false when the key is missing or is not a boolean.
                    result = jsonObject.optBoolean("result")
                    if (result) {
                        // Filled by markBatchUploaded with every mark row that was found for this
                        // batch.
                        val vectorFileMarkList = arrayListOf<VectorFileMark>()
                        // The flag updates for the whole batch commit together or not at all.
                        MarkFileDataManager.getDatabase().runInTransaction {
                            markBatchUploaded(batchUploadVectorReq, vectorFileMarkList)
                        }
                    } else {
                        LogUtil.e("search VectorSyncModule", "requestBatchUpload response is false. response:$responseBody")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    LogUtil.e("search VectorSyncModule", "requestBatchUpload 1$e")
                }
            } catch (e: IOException) {
                e.printStackTrace()
                LogUtil.e("search VectorSyncModule", "requestBatchUpload 2$e")
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.e("search VectorSyncModule", "requestBatchUpload 3$e")
            }
            return result
        }

        private fun markBatchUploaded(batchUploadVectorReq: UploadVectorReq.BatchUploadVectorReq, vectorFileMarkList: ArrayList<VectorFileMark>) {
            val vectorType = batchUploadVectorReq.type
            // The vector type is read from the request itself, so the flag that is set matches
            // what was actually sent.
            batchUploadVectorReq.dataList.forEach { data -> markFileUploaded(vectorType, vectorFileMarkList, data) }
            // Skips the DAO update when none of the entries matched a stored mark.
            if (vectorFileMarkList.isNotEmpty()) {
                LogUtil.d("search VectorSyncModule", "requestBatchUpload vector data uploaded success. size" + vectorFileMarkList.size, true)
                MarkFileDataManager.getMarkDao().update(vectorFileMarkList)
            }
        }

        private fun markFileUploaded(vectorType: Int, vectorFileMarkList: ArrayList<VectorFileMark>, uploadVectorData: UploadVectorReq.UploadVectorData) {
            // Reverses the decimal string written in buildUploadData.
            val localFileId = uploadVectorData.localFileId.toLong()
            // For OCR, each part entry looks this file up again and appends its record, so a
            // three-slide file appears three times in the list.
            val markFile = MarkFileDataManager.getMarkDao().findByFileIndexId(localFileId)
            if (null != markFile) {
                when (vectorType) {
                    1 /*TYPE_TEXT_VECTOR*/ -> {
                        markFile.text_vector_uploaded = 1
                        LogUtil.i("search VectorSyncModule", "update markFile name:${markFile.fileName} localFileId:$localFileId partId:${uploadVectorData.partId} text vector uploaded")
                    }

                    2 /*TYPE_IMAGE_VECTOR*/ -> {
                        markFile.image_vector_uploaded = 1
                        LogUtil.i("search VectorSyncModule", "update markFile name:${markFile.fileName} localFileId:$localFileId image vector uploaded")
                    }

                    3 /*TYPE_OCR_VECTOR*/ -> {
                        markFile.image_ocr_vector_uploaded = 1
                        LogUtil.i("search VectorSyncModule", "update markFile name:${markFile.fileName} localFileId:$localFileId partId:${uploadVectorData.partId} ocr vector uploaded")
                    }
                }
                // Only marks that were found are collected; an entry with no stored mark is
                // skipped silently.
                vectorFileMarkList.add(markFile)
            }
        }

        fun getPendingCount(): Int {
            return MarkFileDataManager.getMarkDao().countPending()
        }

        /**暴露给外部的向量同步方法*/
        fun invokeVectorSync() {
            // Both checks run before taking the lock, so a disabled or still-initializing app
            // returns at once.
            if (AppGlobals.initialFlag) return
            if (!RequestModel.isSearchAiEnable()) return

            // A second caller blocks here until the running pass ends, then runs a full pass of
            // its own.
            synchronized(lock) {
                LogUtil.i("search VectorSyncModule", "invokeVectorSync")

                // 数据准备
                val fileIndexRepository = FileIndexDBManager.getInstance(ContextUtil.getContext())
                val fileIndices = fileIndexRepository.allFileIndices
                // File index ids are refreshed from the file index before the pending queries run,
                // so the queries below see the current ids.
                MarkFileDataManager.updateFileIndexIds(fileIndices)

                // image vector
                val imageMarkFiles: List<VectorFileMark>? = MarkFileDataManager.getMarkDao().findUnuploadedImageVectors()
                // Types are handled in the order image, text, OCR. A failure in one type does not
                // stop the next, since uploadInBatches reports nothing back.
                if (null != imageMarkFiles && imageMarkFiles.isNotEmpty()) {
                    val uploadVectorDataList = collectUploadData(imageMarkFiles, 2 /*TYPE_IMAGE_VECTOR*/)
                    LogUtil.i("search VectorSyncModule", "invokeVectorSync need upload imageVector size:${uploadVectorDataList.size}")
                    uploadInBatches(uploadVectorDataList, 2 /*TYPE_IMAGE_VECTOR*/)
                }

                // text vector
                val textMarkFiles: List<VectorFileMark>? = MarkFileDataManager.getMarkDao().findTextUnuploaded()
                if (null != textMarkFiles && textMarkFiles.isNotEmpty()) {
                    val uploadVectorDataList = collectUploadData(textMarkFiles, 1 /*TYPE_TEXT_VECTOR*/)
                    LogUtil.i("search VectorSyncModule", "invokeVectorSync need upload textVector size:${uploadVectorDataList.size}")
                    uploadInBatches(uploadVectorDataList, 1 /*TYPE_TEXT_VECTOR*/)
                }

                // ocr vector
                val ocrMarkFiles: List<VectorFileMark>? = MarkFileDataManager.getMarkDao().findOcrUnuploaded()
                if (null != ocrMarkFiles && ocrMarkFiles.isNotEmpty()) {
                    val uploadVectorDataList = collectUploadData(ocrMarkFiles, 3 /*TYPE_OCR_VECTOR*/)
                    LogUtil.i("search VectorSyncModule", "invokeVectorSync need upload ocrVector size:${uploadVectorDataList.size}")
                    uploadInBatches(uploadVectorDataList, 3 /*TYPE_OCR_VECTOR*/)
                }
            }
        }

        /**
         * Runs without the sync lock, so it can overlap a pass in progress. It delegates the reset
         * to the DAO.
         */
        fun markVectorUploadStatus() {
            LogUtil.d("search VectorSyncModule", "markVectorUploadStatus", true)
            MarkFileDataManager.getMarkDao().resetAllUploadFlags()
        }
    }
}
