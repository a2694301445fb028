package com.syteza.filemanager.search.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.syteza.filemanager.search.database.entities.VectorFileMark
import kotlinx.coroutines.flow.Flow

/**
 * A second DAO on the same vector_files table, keyed by f_id. Its queries use columns such as
 * is_media, is_need_upload and ocr_ret.
 */
@Dao
interface VectorFileMarkDao : AbstractDao<VectorFileMark> {
    // Insert vector structure file records
    @Insert
    fun insertAll(vararg files: VectorFileMark)


    // Delete vector structure file records by id
    @Query("delete from vector_files where f_id = :id")
    fun deleteById(id: Long): Int


    // Delete vector structure file records by fileId
    @Query("delete from vector_files where f_id = :fileId")
    fun deleteByFileId(fileId: Long): Int

    // Delete vector structure file records by file path
    @Query("delete from vector_files where file_path = :filePath")
    fun deleteByFilePath(filePath: String): Int

    // Delete all vector structure file records
    @Query("delete from vector_files where 1=1")
    fun deleteAll()

    // Delete vector structure file records
    @Query("delete from vector_files where is_document=1")
    fun deleteAllDocumentLocFile()

    // Delete vector structure file records
    @Query("delete from vector_files where is_document=0")
    fun deleteNonDocumentLocFile()

    // Delete vector structure file records
    @Query("delete from vector_files where is_media=0")
    fun deleteUseless(): Int

    // Query all vector structure file records
    @Query("select * from vector_files")
    fun getAll(): List<VectorFileMark>

    // Query vector structure file records by id
    @Query("select * from vector_files where f_id = :id limit 1")
    fun get(id: Long): VectorFileMark?

    // Query id of vector structure file record by file path
    @Query("select f_id from vector_files where file_path= :path limit 1")
    fun getId(path: String): Long?

    // Query vector structure file records by file index id
    @Query("select * from vector_files where f_index_id = :fileIndexId limit 1")
    fun getByFileIndexId(fileIndexId: Long): VectorFileMark?


    // Query vector structure file records by file path
    @Query("select * from vector_files where file_path = :path limit 1")
    fun get(path: String): VectorFileMark?

    // Query vector structure file records by fileId
    @Query("select * from vector_files where f_id = :fileId limit 1")
    fun getByFileId(fileId: Long): VectorFileMark?

    // Query vector structure file records by filePath
    @Query("select * from vector_files where file_path = :filePath limit 1")
    fun getByFilePath(filePath: String): VectorFileMark?

    // select path which is in the ImageVectorFileMarkDb
    @Query("select file_path from vector_files where file_path in(:paths)")
    fun getByPaths(paths: ArrayList<String>): List<String>

    // Query number of vector structure file records
    @Query("select count(*) from vector_files")
    fun getCount(): Int


    // Get files that need uploading
    @Query("select * from vector_files where is_need_upload!=0")
    fun getNeedUploadTextVectorFile(): List<VectorFileMark>

    // Get files that need uploading
    @Query("select * from vector_files where is_need_upload!=0")
    fun getNeedUploadImageVectorFile(): List<VectorFileMark>

    // Get files that need uploading
    @Query("select * from vector_files where is_need_upload!=0")
    fun getNeedUploadOCRVectorFile(): List<VectorFileMark>

    /**
     * Rows with image_supported 2 whose OCR result is still the empty string. A NULL ocr_ret does
     * not match "=''".
     */
    @Query("select * from vector_files where image_supported==2 and ocr_ret=''")
    fun getImageVectorSupportedAndNoOCRRet(): List<VectorFileMark>

    /**
     * Same as the overload above, but returns at most limit rows, for processing in batches.
     */
    @Query("select * from vector_files where image_supported==2 and ocr_ret='' limit :limit")
    fun getImageVectorSupportedAndNoOCRRet(limit: Int): List<VectorFileMark>

    /**
     * The Flow emits a new count each time Room sees vector_files change.
     */
    @Query("select count(*) from vector_files where image_supported==2 and ocr_ret=''")
    fun getImageVectorSupportedAndNoOCRRetCountFlow(): Flow<Int>
    /**
     * One-off count, with the same filter as getImageVectorSupportedAndNoOCRRet.
     */
    @Query("select count(*) from vector_files where image_supported==2 and ocr_ret=''")
    fun getImageVectorSupportedAndNoOCRRetCount(): Int

    // Mark the given files as image vector supported
    @Query("update vector_files set image_supported=2 where file_path in(:pathList)")
    fun markImageVectorSupported(pathList: List<String>)

    // Mark all files as needing upload
    @Query("update vector_files set is_need_upload=1")
    fun setAllUnuploaded()

    // Mark the given file as needing upload
    @Query("update vector_files set is_need_upload=1 where file_path like :filePath")
    fun setUnuploaded(filePath: String)

    // Reset the vector index flag of all files
    @Query("update vector_files set is_vector_index=0 where is_vector_index!=0")
    fun setVectorFileIndexNone()
    // Update the OCR result of the given file
    @Query("update vector_files set ocr_ret = :ocrResult,ocr_truncated = :supported where file_path = :filePath")
    fun updateOCRResult(filePath: String, ocrResult: String, supported: Int)



    /**
     * Rows with both is_media and is_cached equal to 0.
     */
    @Query("select * from vector_files where is_media=0 and is_cached=0")
    fun getNoMedia(): List<VectorFileMark>

}
