/*
 * Manages the local_record table, and none of its queries filter by user. It looks up a record by
 * file name, modified time and size, and prunes in two ways: by createTime age, or by keeping only
 * the newest 2000 rows.
 */
package app.account

import androidx.room.Dao
import androidx.room.Query
import app.taskdb.model.LocalRecord

@Dao
interface LocalRecordDao : BaseDao<LocalRecord> {
  @Query("SELECT * FROM local_record")
  fun findAll(): List<LocalRecord>

  /**
   * All three values must match exactly; if the name, time or size differs, the lookup returns
   * null.
   */
  @Query("SELECT * FROM local_record WHERE localFileName = :localFileName AND localModifiedTime = :modifiedTime AND totalSize = :size")
  fun findByNameAndTime(localFileName: String, modifiedTime: Long, size: Long): LocalRecord?

  @Query("DELETE FROM local_record WHERE createTime <= :outDateInMillSeconds")
  fun deleteOlderThan(outDateInMillSeconds: Long)

  @Query("SELECT * FROM local_record WHERE createTime <= :outDateInMillSeconds")
  fun findOlderThan(outDateInMillSeconds: Long): List<LocalRecord>

  /**
   * Keeps the 2000 rows with the largest createTime; with 2500 rows, 500 are deleted.
   * findExcessRecords uses the same subquery to list them first.
   */
  @Query("DELETE FROM local_record WHERE rowid NOT IN (SELECT rowid FROM local_record ORDER BY createTime DESC LIMIT 2000)")
  fun deleteExcessRecords()

  @Query("SELECT * FROM local_record WHERE rowid NOT IN (SELECT rowid FROM local_record ORDER BY createTime DESC LIMIT 2000)")
  fun findExcessRecords(): List<LocalRecord>
}
