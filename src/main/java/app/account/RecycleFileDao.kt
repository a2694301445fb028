/*
 * Reads and prunes the recycle_file table: it lists trashed entries newest first, filters document
 * files, deletes by trashed path and finds entries whose retention period has passed.
 */
package app.account

import androidx.room.Dao
import androidx.room.Query
import com.syteza.filemanager.mirror.data.entities.RecycleFile

@Dao
interface RecycleFileDao : BaseDao<RecycleFile> {
  @Query("SELECT * FROM recycle_file ORDER BY trashedTime DESC")
  fun findAllOrderedByTrashedTime(): List<RecycleFile>

  @Query("SELECT * FROM recycle_file WHERE isDocumentFile == 1")
  fun findDocumentFiles(): List<RecycleFile>

  @Query("DELETE FROM recycle_file WHERE trashedFilePath IN (:trashedFilePathList)")
  fun deleteByFilePath(trashedFilePathList: ArrayList<String>)

  @Query("SELECT COUNT(id) FROM recycle_file")
  fun countAll(): Int

  /**
   * With currentTime 10000 and avaiTimePeriod 3000, an entry trashed at 7000 is returned because
   * the difference is exactly 3000, and one trashed at 7001 is not.
   */
  @Query("SELECT * FROM recycle_file WHERE (:currentTime - trashedTime) >= :avaiTimePeriod")
  fun findExpired(currentTime: Long, avaiTimePeriod: Long): List<RecycleFile>
}
