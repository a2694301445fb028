/*
 * Gives Room queries over vector_file_mapping, where vectorized = 0 marks rows still waiting and
 * type splits them into kinds 0, 1 and 2. Callers can fetch waiting rows by type or by path, count
 * them once or as a Flow, and drop the rows already vectorized.
 */
package app.filedb.dao

import androidx.room.Dao
import androidx.room.Query
import com.syteza.filemanager.search.database.entities.VectorFileMappingStruct
import kotlinx.coroutines.flow.Flow

@Dao
interface VectorFileMappingDao : BaseDao<VectorFileMappingStruct> {
    @Query("DELETE FROM vector_file_mapping WHERE vectorized = 1")
    fun deleteVectorized()

    @Query("SELECT * FROM vector_file_mapping WHERE vectorized = 0 AND type = 0")
    fun findUnvectorizedOfType0(): List<VectorFileMappingStruct>

    @Query("SELECT * FROM vector_file_mapping WHERE vectorized = 0 AND type = 1")
    fun findUnvectorizedOfType1(): List<VectorFileMappingStruct>

    @Query("SELECT * FROM vector_file_mapping WHERE vectorized = 0 AND type = 2")
    fun findUnvectorizedOfType2(): List<VectorFileMappingStruct>

    @Query("SELECT * FROM vector_file_mapping WHERE vectorized = 0 AND (type = 0 OR type = 1)")
    fun findUnvectorizedOfTypes0And1(): List<VectorFileMappingStruct>

    @Query("SELECT COUNT(*) FROM vector_file_mapping WHERE vectorized = 0")
    fun countUnvectorized(): Int

    /**
     * Uses the same count as countUnvectorized, but Room emits a new value whenever the table
     * changes, so observers can follow progress without polling.
     */
    @Query("SELECT COUNT(*) FROM vector_file_mapping WHERE vectorized = 0")
    fun countUnvectorizedFlow(): Flow<Int>

    /**
     * Returns null when the path has no waiting type 0 row.
     */
    @Query("SELECT * FROM vector_file_mapping WHERE filePath = :filePath AND vectorized = 0 AND type = 0")
    fun findUnvectorizedType0ByPath(filePath: String): VectorFileMappingStruct?

    @Query("SELECT * FROM vector_file_mapping WHERE filePath = :filePath AND vectorized = 0 AND type = 1")
    fun findUnvectorizedType1ByPath(filePath: String): VectorFileMappingStruct?

}
