/*
 * Queries the recycle_file table of trashed files with no per-user filter. It offers full and
 * newest-50 listings, lookup by trashed file name, and expiry by a caller-chosen number of days.
 * getOutDatedTrashedFile and removeOutDatedTrashedFile share one predicate, so expired rows can be
 * read before they are removed.
 */
package com.syteza.filemanager.mirror.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.syteza.filemanager.mirror.data.entities.RecycleFile

@Dao
interface RecycleFileDao : AbstractDao<RecycleFile> {
    @get:Query("SELECT * FROM recycle_file")
    val all: List<RecycleFile>

    @get:Query("SELECT * FROM recycle_file ORDER BY file_deleted_time DESC limit 50")
    val allDesc: List<RecycleFile>

    /**
     * No WHERE clause: returns the 50 newest rows of the whole table by backup_time, with ties
     * broken by file_path descending.
     */
    @Query("SELECT * FROM recycle_file ORDER BY backup_time DESC, file_path DESC limit 50")
    fun getAndroidDataRecycleFiles(): List<RecycleFile>

    /**
     * Counts only rows with type > 0, so it can be smaller than the size of all.
     */
    @get:Query("SELECT count(*) FROM recycle_file where type > 0")
    val recycleFileCount: Int

    @Query("SELECT * FROM recycle_file WHERE trashed_file_name LIKE :trashedFileName LIMIT 1")
    operator fun get(trashedFileName: String): RecycleFile

    /**
     * With avaiTimePeriod 30 the cutoff is 86400 * 1000 * 30 = 2,592,000,000 ms before
     * currentTime, and a row is returned once either timestamp is at or below it.
     */
    @Query("SELECT * FROM recycle_file WHERE (insert_time <= (:currentTime - (86400 * 1000 * :avaiTimePeriod)) OR modified_time <= (:currentTime - (86400 * 1000 * :avaiTimePeriod)))")
    fun getOutDatedTrashedFile(
        currentTime: Long,
        avaiTimePeriod: Long
    ): List<RecycleFile>

    @Query("SELECT * FROM recycle_file WHERE trashed_file_name LIKE :trashedFileName LIMIT 1")
    fun getByTrashedFileName(trashedFileName: String): RecycleFile?

    @Insert
    fun insertAll(vararg recycleFiles: RecycleFile)

    @Query("DELETE FROM recycle_file WHERE file_id = :fileId")
    fun deleteByFileId(fileId: String)

    /**
     * Like getOutDatedTrashedFile, this deletes on modified_time, so the
     * two agree about which rows are stale.
     */
    @Query("DELETE FROM recycle_file WHERE insert_time <= (:currentTime - (86400 * 1000 * :avaiTimePeriod)) OR modified_time <= (:currentTime - (86400 * 1000 * :avaiTimePeriod))")
    fun removeOutDatedTrashedFile(currentTime: Long, avaiTimePeriod: Long)

    @Query("DELETE FROM recycle_file WHERE file_path in (:trashedFilePathList)")
    fun deleteByFilePath(trashedFilePathList: ArrayList<String?>?)

    @Query("DELETE FROM recycle_file")
    fun deleteAll(): Int
}
