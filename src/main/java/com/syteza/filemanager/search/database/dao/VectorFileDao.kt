package com.syteza.filemanager.search.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.syteza.filemanager.search.database.entities.VectorFileMappingStruct
import kotlinx.coroutines.flow.Flow

/**
 * Room DAO for vector_files rows. A status value of 0 means that kind of vectorization has not
 * been done; is_document tells document rows (1) from other rows (0).
 */
@Dao
interface VectorFileDao : AbstractDao<VectorFileMappingStruct> {
    // Insert vector structure file records
    @Insert
    fun insertAll(vararg vectorFileMappingStructs: VectorFileMappingStruct)

    // Delete all vector structure file records
    @Query("delete from vector_files")
    fun deleteAll()

    // Delete vector structure file records
    @Query("delete from vector_files where id = :id")
    fun deleteById(id: Long): Int


    // Delete vector structure file records
    @Query("delete from vector_files where f_id = :fileId")
    fun deleteByFileId(fileId: Long): Int


    // Query all vector structure file records
    @Query("select * from vector_files")
    fun getAll(): List<VectorFileMappingStruct>

    // Query vector structure file records by id
    @Query("select * from vector_files where id = :id limit 1")
    fun get(id: Long): VectorFileMappingStruct?

    // Query vector structure file records by fileId
    @Query("select * from vector_files where f_id = :fileId limit 1")
    fun getByFileId(fileId: Long): VectorFileMappingStruct?


    // Query vector structure file records by fileIds
    @Query("select * from vector_files where f_id IN(:ids)")
    fun getByFileIds(ids: ArrayList<Int>): List<VectorFileMappingStruct>


    // Query vector structure file records by filePath
    @Query("select * from vector_files where file_path IN(:filePath)")
    fun getByFilePath(filePath: String): VectorFileMappingStruct?


    // Get vector structures with document file not vectorized as text
    @Query("select * from vector_files where is_document = 1 and text_status == 0")
    fun getUnVectorizedText(): List<VectorFileMappingStruct>

    // Get vector file records where documents are not vectorized as text
    @Query("select count(*) from vector_files where is_document = 1 and text_status == 0")
    fun getUnVectorizedCount(): Int

    // Get vector file records where documents are not vectorized as text
    @Query("select count(*) from vector_files where is_document = 1 and text_status == 0")
    fun getUnVectorizedCountFlow(): Flow<Int>

    // Get vector structures with image files not vectorized as images
    @Query("select * from vector_files where is_document = 0 and image_status == 0 and file_size < 30*1024*1024")
    fun getUnVectorizedImage(): List<VectorFileMappingStruct>

    // Get vector structures with non-vectorized OCR files
    @Query("select * from vector_files where is_document = 0 and text_status == 0 and ocr_status == 0")
    fun getUnVectorizedOCR(): List<VectorFileMappingStruct>

    // Get vector structures that are not vectorized as images and OCRs
    @Query("select * from vector_files where is_document = 0 and (image_status==0 or text_status==0)")
    fun getUnVectorizedTextNImage(): List<VectorFileMappingStruct>

    // Get vector structures that are not vectorized
    @Query("select * from vector_files where text_status==0 or image_status==0 or ocr_status==0")
    fun getUnVectorizedAll(): List<VectorFileMappingStruct>

    // Get vector structures with unvectorized text_vector_status files
    @Query("select * from vector_files where file_path = :filePath and text_status = 0 limit 1")
    fun getUnVectorizedTextByFilePath(filePath: String): VectorFileMappingStruct?

    // Get a vector structure with an unvectorized image_vector_status file
    @Query("select * from vector_files where file_path = :filePath and image_status = 0 limit 1")
    fun getUnVectorizedImageByFilePath(filePath: String): VectorFileMappingStruct?


    // Delete vector files structure marked as deleted
    @Query("delete from vector_files where is_deleted=1")
    fun deleteVectorizedFile()


    // Delete all vector files structure for document
    @Query("delete from vector_files where is_document=1")
    fun deleteAllDocumentVectorFile()


    // Get all vector files structure for non document
    @Query("select * from vector_files where is_document=0")
    fun getNonDocumentVectorFile(): List<VectorFileMappingStruct>

    // Get all vector files structure for document
    @Query("select * from vector_files where is_document=1")
    fun getDocumentVectorFile(): List<VectorFileMappingStruct>

    // Delete all vector files structure for non document
    @Query("delete from vector_files where is_document=0")
    fun deleteNonDocumentVectorFile()


    // Get the vector file structure with no .nomedia
    @Query(
        "select * from vector_files where file_path" +
                " not like '%/.nomedia/%'"
    )
    /**
     * Rows whose path contains a "/.nomedia/" segment are excluded; the rest are returned.
     */
    fun getNoMedia(): List<VectorFileMappingStruct>


    // Query number of vector file structure records
    @Query("select count(*) from vector_files")
    fun getCount(): Int
}
