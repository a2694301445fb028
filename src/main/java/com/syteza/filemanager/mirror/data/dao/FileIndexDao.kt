/*
 * Reads, counts and updates sync_record rows, and every query declared here filters on user_id.
 * Selection turns on the numeric sync, deleted and thumbnail_uploaded columns and on the text
 * sync_op. Batches of pending rows come from getUnsyncFileIndex, and per-row state is written back
 * by row id through updateSyncStatus and updateThumbUploadStatus.
 */
package com.syteza.filemanager.mirror.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.syteza.filemanager.mirror.data.entities.FileIndex

@Dao
interface FileIndexDao : AbstractDao<FileIndex> {
    @Query("SELECT * FROM sync_record where user_id = :userId")
    fun getAll(userId: Long): List<FileIndex>

    @Query("SELECT * FROM sync_record where sync = 2 and deleted = 0 and user_id = :userId")
    fun getSyncedFileIndex(userId: Long): List<FileIndex>

    @Query("SELECT * FROM sync_record where sync = 2 and deleted = 0 and user_id = :userId and local_path = :path")
    fun getSyncedFileIndex(path: String?, userId: Long): FileIndex

    /**
     * 查原图已上传，缩略图未上传且不是无后缀图片的记录
     */
    @Query("select * from sync_record where sync = 2 and thumbnail_uploaded = 0 and type > 3 and user_id = :userId and local_path not in (select distinct local_path from sync_record where user_id = :userId and type > 3 and size < 3 * 1024 and (local_path like '%thumbnaildata3%'))")
    fun getFileIndicesUnuploadThumb(userId: Long): List<FileIndex>

    /**
     * When several rows share a file_path, the one with the oldest file_modify_time wins because
     * of the ascending order and limit 1.
     */
    @Query("SELECT * FROM sync_record WHERE file_path = :filePath and user_id = :userId order by file_modify_time ASC limit 1")
    fun getByFilePath(filePath: String?, userId: Long): FileIndex

    @Query("SELECT * FROM sync_record WHERE file_id = :fileId and user_id = :userId")
    fun getByFileId(fileId: Long, userId: Long): FileIndex

    @Query("SELECT * FROM sync_record WHERE file_id in (:ids) and user_id = :userId")
    fun getByFileIds(ids: ArrayList<Int>, userId: Long): List<FileIndex>

    @Query("SELECT * FROM sync_record WHERE id LIKE :id and user_id = :userId limit 1")
    operator fun get(id: Long, userId: Long): FileIndex

    @Insert
    fun insertAll(vararg fileIndexes: FileIndex)

    @Query("Select * From sync_record where local_path like '%.nomedia' and user_id = :userId")
    fun getNoMedia(userId: Long): List<FileIndex>

    /**
     * AND binds tighter than OR, so a row qualifies when sync = 0, deleted = 0 and it matches
     * either branch: an ADD with remote_file_id 0, non-zero file_id and insert_time differing from
     * modify_time, or a MOVE or RENAME with non-zero remote_file_id. For example remote_file_id 0,
     * file_id 5, sync_op 'ADD' and differing times qualifies, while remote_file_id 7 with sync_op
     * 'ADD' does not.
     */
    @Query("select * from sync_record where sync = 0 and (remote_file_id == 0 and (file_id <> 0 and insert_time <> modify_time) and sync_op = 'ADD' or remote_file_id <> 0 and (sync_op = 'MOVE' or sync_op = 'RENAME')) and deleted = 0 and user_id = :userId order by file_modify_time ASC limit :limit")
    fun getUnsyncFileIndex(limit: Int, userId: Long): List<FileIndex>

    /**
     * Same filter with a fixed limit of 50; ordering by remote_file_id descending puts rows with a
     * positive remote_file_id, which only the MOVE/RENAME branch admits, ahead of ADD rows whose
     * remote_file_id is 0.
     */
    @Query("select * from sync_record where sync = 0 and (remote_file_id == 0 and (file_id <> 0 and insert_time <> modify_time) and sync_op = 'ADD' or remote_file_id <> 0 and (sync_op = 'MOVE' or sync_op = 'RENAME')) and deleted = 0 and user_id = :userId order by remote_file_id DESC, file_modify_time ASC limit 50")
    fun getUnsyncFileIndex(userId: Long): List<FileIndex>

    /**
     * Same branches as getUnsyncFileIndex, but the sync value comes from the caller instead of
     * being fixed at 0.
     */
    @Query("select * from sync_record where sync = :fileStatus and (remote_file_id == 0 and (file_id <> 0 and insert_time <> modify_time) and sync_op = 'ADD' or remote_file_id <> 0 and (sync_op = 'MOVE' or sync_op = 'RENAME')) and deleted = 0 and user_id = :userId order by file_modify_time ASC limit 50")
    fun getUnsyncFileIndexByStatus(fileStatus: Int, userId: Long): List<FileIndex>

    /**
     * Counts every sync = 0 row without the sync_op branches or a limit, so it can exceed what
     * getUnsyncFileIndex returns for the same user.
     */
    @Query("Select count(*) from sync_record where sync = 0 and deleted = 0 and user_id = :userId")
    fun getUnsyncCount(userId: Long): Int

    @Query("Select count(*) from sync_record where sync = 0 and sync_op = 'ADD' and deleted = 0 and user_id = :userId")
    fun getUnsyncAddCount(userId: Long): Int

    @Query("Select count(*) from sync_record where sync = 2 and deleted = 0 and user_id = :userId")
    fun getSyncedCount(userId: Long): Int

    /**
     * Counts rows whose deleted value is anything but 2, so rows with deleted 0 and deleted 1 are
     * both included.
     */
    @Query("Select count(*) from sync_record where deleted <> 2 and user_id = :userId")
    fun getCount(userId: Long): Int

    @Query("delete from sync_record where user_id = :userId")
    fun deleteAll(userId: Long)

    @Query("delete from sync_record where local_path LIKE '%.nomedia' and user_id = :userId")
    fun deleteAllNoMedia(userId: Long)

    /**
     * Removes every row with deleted = 0 for the user, whatever its sync value.
     */
    @Query("delete from sync_record where deleted = 0 and user_id = :userId")
    fun deleteAllUploadedFileIndex(userId: Long)

    @Query("delete from sync_record where id = :id and user_id = :userId")
    fun deleteById(id: Long, userId: Long): Int

    @Query("update sync_record set sync = :sync where id in (:ids) and user_id = :userId")
    fun updateSyncStatus(ids: IntArray?, sync: Int, userId: Long)

    @Query("update sync_record set sync = :sync where id = :id and user_id = :userId")
    fun updateSyncStatus(id: Int, sync: Int, userId: Long)

    @Query("update sync_record set thumbnail_uploaded = :thumbUploaded where id in (:ids) and user_id = :userId")
    fun updateThumbUploadStatus(ids: LongArray?, thumbUploaded: Int, userId: Long)

    @Query("update sync_record set thumbnail_uploaded = :thumbUploaded where id = :id and user_id = :userId")
    fun updateThumbUploadStatus(id: Long, thumbUploaded: Int, userId: Long)

    @Query("select sync from sync_record where id = :id and user_id = :userId")
    fun getSyncStatus(id: Int, userId: Long): Int

    @Query("select thumbnail_uploaded from sync_record where id = :id and user_id = :userId")
    fun getThumbUploadStatus(id: Int, userId: Long): Int

    @Query("select * from sync_record where suffix in (:suffixArray) and user_id = :userId")
    fun getBlackFileIndices(suffixArray: List<String?>?, userId: Long): List<FileIndex>
}
