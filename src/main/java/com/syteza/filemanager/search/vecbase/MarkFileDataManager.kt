/*
 * Keeps the vector_file_mark table, one row per file path, in step with the text and image vector
 * mappings: public methods wrap private helpers in Room transactions that insert or update rows,
 * setting supported flags to 1 and uploaded flags to 0, or set those flags back to 0 when vectors
 * are cleared. Rows are looked up by filePath through the DAO, so a path change must go through
 * renameFilePath before later lookups can find the row. A one-time initializer seeds the table
 * from FaissBizAdapter's in-memory mappings when it is empty, and may then start a vector sync.
 * All methods share one database handle, reopened on demand.
 */
package com.syteza.filemanager.search.vecbase

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.mirror.data.FileIndexDBManager
import com.syteza.filemanager.search.database.db.FileDataBase
import com.syteza.filemanager.search.database.entities.VectorFileMappingStruct
import com.syteza.filemanager.utils.AppLogger
import app.filedb.dao.VectorFileMarkDao
import com.syteza.filemanager.search.database.entities.VectorFileMark
import app.taskdb.model.FileIndex
import search.vectorsync.VectorSyncModule

/**
 * 文件向量标记管理器（单例）
 * 负责VectorFileMark标记数据的旧版本初始化与增量更新，
 * 维护文本、图片、OCR图片三种向量的支持状态与上传状态标记。
 */
object MarkFileDataManager {
    private const val TAG = "search MarkFileDataManager"

    /**
     * Fetched once, when the object is first used, with the application context; getDatabase and
     * getMarkDao reuse this instance and reopen it only when it reports closed.
     */
    private var database = FileDataBase.getDatabase(ContextUtil.getContext())

    /** 获取数据库实例，确保其打开状态 */
    fun getDatabase(): FileDataBase {
        // Asking the open helper for a writable database opens the underlying SQLite file again;
        // the returned handle is not kept, only that side effect is needed.
        if (!database.isOpen) {
            database.openHelper.writableDatabase
        }
        return database
    }

    /** 获取VectorFileMark表的数据访问对象（DAO），确保数据库打开状态 */
    fun getMarkDao(): VectorFileMarkDao {
        // Same reopen step as getDatabase, repeated here because callers may fetch the DAO without
        // calling getDatabase first.
        if (!database.isOpen) {
            database.openHelper.writableDatabase
        }
        return database.getVectorFileMarkDao()
    }

    /** Marks every text vector as not uploaded (the text model changed), so they are uploaded again. */
    fun markTextVectorsUnuploaded() {
        // Resets the flag on every row in one statement, including rows whose
        // text_vector_supported is 0, and is not wrapped in runInTransaction like the other writes
        // here.
        getDatabase().openHelper.writableDatabase.execSQL("UPDATE vector_file_mark SET text_vector_uploaded = 0")
    }

    /** Marks every image vector as not uploaded (the image model changed), so they are uploaded again. */
    fun markImageVectorsUnuploaded() {
        // Same bulk reset for image_vector_uploaded only; the OCR upload flag keeps its value.
        getDatabase().openHelper.writableDatabase.execSQL("UPDATE vector_file_mark SET image_vector_uploaded = 0")
    }

    /**
     * 旧版本(9.0)升级时，若标记表为空且存在文本或图片向量映射，
     * 则用现有向量映射初始化VectorFileMark表；
     * 若已有同步的文件索引，再触发向量同步。
     */
    fun initMarkFileDataForOldVersion() {
        try {
            val markCount: Int = getMarkDao().getCount()
            // Read before seeding and used only to decide, after the save, whether to start a
            // vector sync; the value is taken from unfinishedCount.
            val syncedFileIndexCount = FileIndexDBManager.getInstance(ContextUtil.getContext()).unfinishedCount
            val textVectorSize = FaissBizAdapter.getTextDelegate().vectorFileMappings.size
            val imageVectorSize = FaissBizAdapter.getImageDelegate().vectorFileMappings.size
            // Reads as (no text and no image mappings) or (table already has rows), since && binds
            // tighter than ||: text 5, image 0, marks 0 seeds the table; text 5, marks 3 returns,
            // so seeding only happens while the table is empty.
            if (textVectorSize <= 0 && imageVectorSize <= 0 || markCount > 0) {
                return
            }
            // toList copies each mapping collection before the batch upserts walk it; text and
            // image are saved in separate transactions, so a failure on images leaves the text
            // rows committed.
            saveVectorMappings(
                FaissBizAdapter.getTextDelegate().vectorFileMappings.toList(),
                FaissBizAdapter.getImageDelegate().vectorFileMappings.toList()
            )
            LogUtil.d(
                TAG,
                "initMarkFileDataFor9dot0 textVectorSize:$textVectorSize imageVectorSize:$imageVectorSize syncedFileIndexCount:$syncedFileIndexCount",
                true
            )
            // The sync starts only when that count is above zero; with zero, the marks are saved
            // and nothing else runs.
            if (syncedFileIndexCount > 0) {
                AppLogger.debug(TAG, "after initMarkFileDataForOldVersion, invokeVectorSync")
                VectorSyncModule.invokeVectorSync()
            }
        } catch (e: Exception) {
            // Any exception from the counts, the save or the sync call ends here and is only
            // logged, so callers see no failure.
            LogUtil.e(TAG, e.stackTraceToString())
        }
    }

    /** 在事务内插入/更新文本向量上传状态 */
    private fun upsertTextMark(impl: VectorFileMappingStruct) {
        // At most one row lands in either list; the lists mirror the batch version. An existing
        // row keeps its filePath and any image or OCR flags, while its file metadata is
        // overwritten from the mapping.
        val inserts: MutableList<VectorFileMark> = ArrayList()
        val updates: MutableList<VectorFileMark> = ArrayList()
        var mark = getMarkDao().get(impl.filePath)
        if (mark == null) {
            val v = VectorFileMark()
            v.fileId = impl.fileId
            v.filePath = impl.filePath
            v.fileSize = impl.fileSize
            v.fileModifiedInMills = impl.fileModifiedInMills
            v.text_vector_supported = 1 // 1 是支持文本向量
            v.text_vector_uploaded = 0 // 0 是未上传
            v.fileName = impl.fileName
            v.isDocumentFile = impl.isDocumentFile
            inserts.add(v)
        } else {
            mark.text_vector_supported = 1
            mark.text_vector_uploaded = 0
            mark.fileId = impl.fileId
            mark.fileSize = impl.fileSize
            mark.fileModifiedInMills = impl.fileModifiedInMills
            mark.fileName = impl.fileName
            mark.isDocumentFile = impl.isDocumentFile
            updates.add(mark)
        }
        if (inserts.isNotEmpty()) getMarkDao().insert(inserts)
        if (updates.isNotEmpty()) getMarkDao().update(updates)
    }

    /** 在事务内插入/更新图像/OCR向量上传状态 */
    private fun upsertImageMark(impl: VectorFileMappingStruct) {
        // Unlike the text path, an existing row also has image_ocr_data emptied, while a new row
        // leaves image_ocr_data at the VectorFileMark default; text flags on an existing row are
        // kept.
        var mark = getMarkDao().get(impl.filePath)
        if (mark == null) {
            getMarkDao().insertOne(VectorFileMark().apply {
                fileId = impl.fileId
                filePath = impl.filePath
                fileSize = impl.fileSize
                fileModifiedInMills = impl.fileModifiedInMills
                image_vector_supported = 1
                image_vector_uploaded = 0
                image_ocr_vector_supported = 1
                image_ocr_vector_uploaded = 0
                fileName = impl.fileName
                isDocumentFile = impl.isDocumentFile
            })
        } else {
            mark.image_vector_supported = 1
            mark.image_vector_uploaded = 0
            mark.image_ocr_vector_supported = 1
            mark.image_ocr_vector_uploaded = 0
            mark.image_ocr_data = ""
            mark.fileId = impl.fileId
            mark.fileSize = impl.fileSize
            mark.fileModifiedInMills = impl.fileModifiedInMills
            mark.fileName = impl.fileName
            mark.isDocumentFile = impl.isDocumentFile
            getMarkDao().updateOne(mark)
        }
    }

    /** 在事务内插入/更新文本向量上传状态(批量版) */
    private fun batchUpsertTextMarks(impls: List<VectorFileMappingStruct>) {
        val inserts: MutableList<VectorFileMark> = ArrayList()
        val updates: MutableList<VectorFileMark> = ArrayList()
        // One DAO lookup per mapping. Lookups read the table, not the pending inserts list, so two
        // mappings with the same new path each yield an insert, and how the second is handled
        // depends on the DAO's insert conflict rule.
        for (impl in impls) {
            var mark = getMarkDao().get(impl.filePath)
            if (mark == null) {
                val v = VectorFileMark()
                v.fileId = impl.fileId
                v.filePath = impl.filePath
                v.fileSize = impl.fileSize
                v.fileModifiedInMills = impl.fileModifiedInMills
                v.text_vector_supported = 1 // 1 是支持文本向量
                v.text_vector_uploaded = 0 // 0 是未上传
                v.fileName = impl.fileName
                v.isDocumentFile = impl.isDocumentFile
                inserts.add(v)
            } else {
                mark.text_vector_supported = 1
                mark.text_vector_uploaded = 0
                mark.fileSize = impl.fileSize
                mark.fileModifiedInMills = impl.fileModifiedInMills
                mark.fileId = impl.fileId
                mark.fileName = impl.fileName
                mark.isDocumentFile = impl.isDocumentFile
                updates.add(mark)
            }
        }
        if (inserts.isNotEmpty()) getMarkDao().insert(inserts)
        if (updates.isNotEmpty()) getMarkDao().update(updates)
    }

    /** 在事务内插入/更新图像/OCR向量上传状态(批量版) */
    private fun batchUpsertImageMarks(impls: List<VectorFileMappingStruct>) {
        val inserts: MutableList<VectorFileMark> = ArrayList()
        val updates: MutableList<VectorFileMark> = ArrayList()
        // Same loop as the text batch, except that existing rows also get image_ocr_data emptied;
        // their text flags stay untouched.
        for (impl in impls) {
            var mark = getMarkDao().get(impl.filePath)
            if (mark == null) {
                val v = VectorFileMark()
                v.fileId = impl.fileId
                v.filePath = impl.filePath
                v.fileSize = impl.fileSize
                v.fileModifiedInMills = impl.fileModifiedInMills
                v.image_vector_supported = 1
                v.image_vector_uploaded = 0
                v.image_ocr_vector_supported = 1
                v.image_ocr_vector_uploaded = 0
                v.fileName = impl.fileName
                v.isDocumentFile = impl.isDocumentFile
                inserts.add(v)
            } else {
                mark.image_vector_supported = 1
                mark.image_vector_uploaded = 0
                mark.image_ocr_vector_supported = 1
                mark.image_ocr_vector_uploaded = 0
                mark.image_ocr_data = ""
                mark.fileSize = impl.fileSize
                mark.fileModifiedInMills = impl.fileModifiedInMills
                mark.fileId = impl.fileId
                mark.fileName = impl.fileName
                mark.isDocumentFile = impl.isDocumentFile
                updates.add(mark)
            }
        }
        if (inserts.isNotEmpty()) getMarkDao().insert(inserts)
        if (updates.isNotEmpty()) getMarkDao().update(updates)
    }

    /** 仅在未设置或变化时更新fileIndexId */
    private fun batchUpdateFileIndexIds(impls: List<FileIndex>) {
        val updates: MutableList<VectorFileMark> = ArrayList()
        for (impl in impls) {
            val mark = getMarkDao().get(impl.filePath)
            // Rows not found are skipped, never created. Examples: stored 0 with index id 12 is
            // set to 12; stored 12 with id 12 is skipped; stored 12 with id 15 is set to 15.
            if (mark != null && (mark.fileIndexId <= 0 || mark.fileIndexId != impl.getId())) {
                mark.fileIndexId = impl.getId()
                updates.add(mark)
            }
        }
        if (updates.isNotEmpty()) getMarkDao().update(updates)
    }

    /** 清除文本向量标记 */
    private fun clearTextMark(impl: VectorFileMappingStruct) {
        // Only the two text flags go to 0; the row stays, with its file metadata and image flags,
        // so image marks survive.
        var mark = getMarkDao().get(impl.filePath)
        if (mark != null) {
            mark.text_vector_supported = 0
            mark.text_vector_uploaded = 0
            getMarkDao().updateOne(mark)
        }
    }

    /** 清除图像/OCR向量标记 */
    private fun clearImageMark(impl: VectorFileMappingStruct) {
        // Resets all four image and OCR flags and empties the OCR data; the text flags and the row
        // itself remain.
        var mark = getMarkDao().get(impl.filePath)
        if (mark != null) {
            mark.image_vector_supported = 0
            mark.image_vector_uploaded = 0
            mark.image_ocr_vector_supported = 0
            mark.image_ocr_vector_uploaded = 0
            mark.image_ocr_data = ""
            getMarkDao().updateOne(mark)
        }
    }

    /** 重命名时更新标记表中的文件路径 */
    private fun renameMark(oldFilePath: String, newFilePath: String) {
        // With no row at the old path nothing changes; otherwise only filePath is rewritten and
        // every flag keeps its value.
        var mark = getMarkDao().get(oldFilePath)
        if (mark != null) {
            mark.filePath = newFilePath
            getMarkDao().updateOne(mark)
        }
    }

    /** 批量清除文本向量标记 */
    private fun batchClearTextMarks(impl: List<VectorFileMappingStruct>) {
        val updates: MutableList<VectorFileMark> = ArrayList()
        // Paths with no row are skipped; the collected rows go to the DAO in one update call.
        for (v in impl) {
            val mark = getMarkDao().get(v.filePath)
            if (mark != null) {
                mark.text_vector_supported = 0
                mark.text_vector_uploaded = 0
                updates.add(mark)
            }
        }
        if (updates.isNotEmpty()) getMarkDao().update(updates)
    }

    /** 批量清除图像/OCR向量标记 */
    private fun batchClearImageMarks(impl: List<VectorFileMappingStruct>) {
        val updates: MutableList<VectorFileMark> = ArrayList()
        for (v in impl) {
            val mark = getMarkDao().get(v.filePath)
            if (mark != null) {
                mark.image_vector_supported = 0
                mark.image_vector_uploaded = 0
                mark.image_ocr_vector_supported = 0
                mark.image_ocr_vector_uploaded = 0
                mark.image_ocr_data = ""
                updates.add(mark)
            }
        }
        if (updates.isNotEmpty()) getMarkDao().update(updates)
    }

    /*****************************************************************************
     ***********************      模块外部接口、方法   ****************************************
     ******************************************************************************/

    /** 保存/更新文本与图像向量标记(单条) */
    fun saveMarks(text: VectorFileMappingStruct?, image: VectorFileMappingStruct?) {
        // Text and image run in separate transactions, so the text write stays committed even if
        // the image step then throws; a null argument skips only its own half.
        if (null != text) {
            getDatabase().runInTransaction {
                upsertTextMark(text)
            }
        }
        if (null != image) {
            getDatabase().runInTransaction {
                upsertImageMark(image)
            }
        }
    }

    /** 批量保存/更新文本与图像向量标记 */
    fun saveVectorMappings(textList: List<VectorFileMappingStruct>?, imageList: List<VectorFileMappingStruct>?) {
        // Null and empty lists are both skipped without opening a transaction.
        if (!textList.isNullOrEmpty()) {
            getDatabase().runInTransaction { batchUpsertTextMarks(textList) }
        }
        if (!imageList.isNullOrEmpty()) {
            getDatabase().runInTransaction { batchUpsertImageMarks(imageList) }
        }
    }

    /** 批量更新标记的文件索引ID */
    fun updateFileIndexIds(list: List<FileIndex>?) {
        // A null or empty list does nothing; otherwise the id updates commit together, or none do
        // if the transaction fails.
        if (!list.isNullOrEmpty()) {
            getDatabase().runInTransaction { batchUpdateFileIndexIds(list) }
        }
    }

    /** 文件重命名时更新标记表中的路径 */
    fun renameFilePath(oldPath: String, newPath: String) {
        // Runs even when no row matches, in which case the transaction commits with no change.
        getDatabase().runInTransaction {
            renameMark(oldPath, newPath)
        }
    }

    /** 清除向量标记(单条) */
    fun resetMarks(textFileInfo: VectorFileMappingStruct?, imageFileInfo: VectorFileMappingStruct?) {
        // As in saveMarks, each non-null argument gets its own transaction, so the text reset can
        // commit while the image reset fails.
        if (null != textFileInfo) {
            getDatabase().runInTransaction {
                clearTextMark(textFileInfo)
            }
        }
        if (null != imageFileInfo) {
            getDatabase().runInTransaction {
                clearImageMark(imageFileInfo)
            }
        }
    }

    /** 清除向量标记(批量) */
    fun resetMarkBatches(textFileInfos: List<VectorFileMappingStruct>?, imageFileInfos: List<VectorFileMappingStruct>?) {
        // Null or empty lists are skipped; the text and image resets commit independently.
        if (!textFileInfos.isNullOrEmpty()) {
            getDatabase().runInTransaction {
                batchClearTextMarks(textFileInfos)
            }
        }
        if (!imageFileInfos.isNullOrEmpty()) {
            getDatabase().runInTransaction {
                batchClearImageMarks(imageFileInfos)
            }
        }
    }
}
