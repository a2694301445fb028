/*
 * Queries the file_index table, and every method except deleteAll filters by userId, so rows of
 * other users are never returned or changed. Rows carry a sync flag. findUnsynced returns batches
 * with sync = 0, and findSynced, the counts and findPendingThumbs select by that flag. The deletes
 * clear one user's rows, that user's synced rows, or the whole table.
 */
package app.account

import androidx.room.Dao
import androidx.room.Query
import app.taskdb.model.FileIndex

@Dao
interface FileIndexDao : BaseDao<FileIndex> {
  /**
   * Returns null when no row matches; if several rows share this fileId for the user, only one is
   * returned.
   */
  @Query("SELECT * FROM file_index WHERE fileId = :fileId AND userId = :userId")
  fun findByFileId(fileId: Long, userId: Long): FileIndex?

  @Query("SELECT * FROM file_index WHERE id = :id AND userId = :userId")
  fun findById(id: Long, userId: Long): FileIndex?

  @Query("SELECT * FROM file_index WHERE id IN (:ids) AND userId = :userId")
  fun findByIds(ids: ArrayList<Int>, userId: Long): List<FileIndex>

  /**
   * Matches fileSuffix by exact text comparison, so case and any leading dot must agree with the
   * stored values.
   */
  @Query("SELECT * FROM file_index WHERE fileSuffix in (:suffixArray) AND userId = :userId")
  fun findBySuffixes(suffixArray: List<String>, userId: Long): List<FileIndex>

  @Query("DELETE FROM file_index WHERE userId = :userId")
  fun deleteByUserId(userId: Long)

  @Query("DELETE FROM file_index")
  fun deleteAll()

  /**
   * Without ORDER BY the rows in a batch come in no defined order; a row stays eligible until its
   * sync is no longer 0.
   */
  @Query("SELECT * FROM file_index WHERE sync = 0 AND userId = :userId LIMIT :limit")
  fun findUnsynced(limit: Int, userId: Long): List<FileIndex>

  /**
   * All three flags must hold at once: synced, hasThumb set, and thumbUploaded still 0.
   */
  @Query("SELECT * FROM file_index WHERE thumbUploaded = 0 AND sync = 1 AND hasThumb = 1 AND userId = :userId")
  fun findPendingThumbs(userId: Long): List<FileIndex>

  @Query("SELECT * FROM file_index WHERE sync = 1 AND userId = :userId")
  fun findSynced(userId: Long): List<FileIndex>

  /**
   * Rows with any sync value other than 1 are kept.
   */
  @Query("DELETE FROM file_index WHERE sync = 1 AND userId = :userId")
  fun deleteSynced(userId: Long)

  @Query("SELECT COUNT(*) FROM file_index WHERE sync = 1 AND userId = :userId")
  fun countSynced(userId: Long): Int

  @Query("SELECT COUNT(*) FROM file_index WHERE sync = 0 AND userId = :userId")
  fun countUnsynced(userId: Long): Int

  /**
   * Adds fileStatus = 1 to the countUnsynced filter, so for the same user it is never larger than
   * countUnsynced.
   */
  @Query("SELECT COUNT(*) FROM file_index WHERE sync = 0 AND fileStatus = 1 AND userId = :userId")
  fun countUploadPending(userId: Long): Int

  @Query("SELECT COUNT(*) FROM file_index WHERE userId = :userId")
  fun countByUserId(userId: Long): Int

  @Query("SELECT * FROM file_index WHERE userId = :userId")
  fun findByUserId(userId: Long): List<FileIndex>

  @Query("SELECT * FROM file_index WHERE filePath = :filePath AND userId = :userId")
  fun findByFilePath(filePath: String, userId: Long): FileIndex?

  @Query("UPDATE file_index SET thumbUploaded = :thumbUploaded WHERE id IN (:ids) AND userId = :userId")
  fun updateThumbUploaded(ids: LongArray?, thumbUploaded: Int, userId: Long)

  /**
   * findByFileId(-1, userId) matches the same rows but returns only one of them.
   */
  @Query("SELECT * FROM file_index WHERE fileId = -1 AND userId = :userId")
  fun findLocalOnly(userId: Long): List<FileIndex>
}
