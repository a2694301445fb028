/*
 * Tracks, for each file path in vector_file_mark, which vector kinds apply (text, image, image
 * OCR), whether each was uploaded, and the OCR text for images. A row counts as uploadable only
 * while fileIndexId is above zero. The reset queries set fileIndexId back to zero along with the
 * uploaded flags, so those rows drop out of the unuploaded lists until an index id is written
 * again. OCR work is found by an empty image_ocr_data and is finished through updateOcrResult.
 */
package app.filedb.dao

import androidx.room.Dao
import androidx.room.Query
import com.syteza.filemanager.search.database.entities.VectorFileMark

@Dao
interface VectorFileMarkDao : BaseDao<VectorFileMark> {
    @Query("SELECT * FROM vector_file_mark WHERE image_ocr_vector_supported = 1 AND image_ocr_vector_uploaded = 0 AND fileIndexId > 0")
    fun findOcrUnuploaded(): List<VectorFileMark>

    @Query("SELECT * FROM vector_file_mark WHERE text_vector_supported = 1 AND text_vector_uploaded = 0 AND fileIndexId > 0")
    fun findTextUnuploaded(): List<VectorFileMark>

    @Query("SELECT * FROM vector_file_mark WHERE image_vector_supported = 1 AND image_vector_uploaded = 0 AND fileIndexId > 0")
    fun findUnuploadedImageVectors(): List<VectorFileMark>

    /**
     * The newest files by modification time come first, so OCR reaches recent images before older
     * ones.
     */
    @Query("SELECT * FROM vector_file_mark WHERE image_vector_supported = 1 AND image_ocr_vector_supported = 1 AND image_ocr_data = '' ORDER BY fileModifiedInMills DESC")
    fun findOcrPending(): List<VectorFileMark>

    /**
     * Uses the same filter and order as findOcrPending, capped at limit rows.
     */
    @Query("SELECT * FROM vector_file_mark WHERE image_vector_supported = 1 AND image_ocr_vector_supported = 1 AND image_ocr_data = '' ORDER BY fileModifiedInMills DESC LIMIT :limit")
    fun findOcrPendingLimited(limit: Int): List<VectorFileMark>

    @Query("SELECT * from vector_file_mark WHERE image_ocr_vector_supported = 1 AND (image_ocr_data != NULL OR image_ocr_data != '')")
    fun findOcrSupportedWithData(): List<VectorFileMark>

    @Query("UPDATE vector_file_mark SET fileIndexId = 0, image_vector_uploaded = 0 WHERE fileIndexId > 0")
    fun resetImageUploads()

    @Query("UPDATE vector_file_mark SET fileIndexId = 0, text_vector_uploaded = 0 , image_ocr_vector_uploaded = 0 WHERE fileIndexId > 0")
    fun resetTextAndOcrUploads()

    @Query("SELECT * FROM vector_file_mark WHERE filePath = :path")
    fun get(path: String): VectorFileMark?

    @Query("SELECT * FROM vector_file_mark WHERE fileIndexId = :fileIndexId")
    fun findByFileIndexId(fileIndexId: Long): VectorFileMark?

    @Query("SELECT COUNT(*) FROM vector_file_mark")
    fun getCount(): Int

    /**
     * Uses the same filter as findOcrPending, so at the same moment it matches that list's length.
     */
    @Query("SELECT COUNT(*) FROM vector_file_mark WHERE image_vector_supported = 1 AND image_ocr_vector_supported = 1 AND image_ocr_data = ''")
    fun countImagesNeedingOcr(): Int

    /**
     * Files that have a vector of any kind still to upload; same filters as the find*Unuploaded
     * queries.
     */
    @Query("SELECT COUNT(*) FROM vector_file_mark WHERE fileIndexId > 0 AND ((text_vector_supported = 1 AND text_vector_uploaded = 0) OR (image_vector_supported = 1 AND image_vector_uploaded = 0) OR (image_ocr_vector_supported = 1 AND image_ocr_vector_uploaded = 0))")
    fun countPending(): Int

    @Query("UPDATE vector_file_mark SET fileIndexId = 0, text_vector_uploaded = 0 , image_vector_uploaded = 0, image_ocr_vector_uploaded = 0 WHERE fileIndexId > 0")
    fun resetAllUploadFlags()

    /**
     * Once ocrResult is non-empty, or supported is 0, the row no longer matches the OCR pending
     * queries; a path with no row updates nothing.
     */
    @Query("UPDATE vector_file_mark SET image_ocr_data = :ocrResult , image_ocr_vector_supported = :supported WHERE filePath = :filePath")
    fun updateOcrResult(filePath: String, ocrResult: String, supported: Int)
}
