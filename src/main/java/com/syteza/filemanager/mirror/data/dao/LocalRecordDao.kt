/*
 * Stores local_record rows, and none of its queries filter by user. Rows are looked up by local
 * file name, modification time and size, or by remote_task_id. Pruning comes as matching select
 * and delete pairs, so the rows a select returns are the ones its delete removes.
 */
package com.syteza.filemanager.mirror.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.syteza.filemanager.mirror.data.entities.LocalRecord

@Dao
interface LocalRecordDao : AbstractDao<LocalRecord> {
    @get:Query("SELECT * FROM local_record")
    val records: List<LocalRecord>

    /**
     * LIKE compares name and size as text, ignoring ASCII case and treating % and _ in the name as
     * wildcards, while IS matches modified_time by equality.
     */
    @Query("SELECT * FROM local_record WHERE local_file_name LIKE :localFileName AND modified_time IS :modifiedTime AND size LIKE :size")
    operator fun get(
        localFileName: String,
        modifiedTime: Long,
        size: Long
    ): LocalRecord?

    @Query("SELECT * FROM local_record WHERE remote_task_id LIKE :remoteTaskId LIMIT 1")
    fun getByRemoteTaskId(remoteTaskId: String): LocalRecord?

    @Query("SELECT * FROM local_record WHERE local_file_name = :localFileName LIMIT 1")
    fun getByLocalFileName(localFileName: String): LocalRecord?

    @Query("DELETE FROM local_record WHERE did LIKE :did AND local_file_name = :fileId")
    fun deleteByFileIdAndDid(did: String, fileId: String)

    /**
     * The cutoff is 86400 * 1000 * 14 = 1,209,600,000 ms before the given time, so with
     * 2,000,000,000 a row qualifies once either timestamp is at or below 790,400,000.
     */
    @Query("SELECT * FROM local_record WHERE insert_time <= (:outDateInMillSeconds - (86400 * 1000 * 14)) OR modified_time <= (:outDateInMillSeconds - (86400 * 1000 * 14))")
    fun getOutDatedRecords(outDateInMillSeconds: Long): List<LocalRecord>

    @Insert
    fun insertAll(vararg records: LocalRecord)

    /**
     * Because the outer row itself satisfies the join, this removes every local_record whose
     * remote_task_id has a task_info row with complete_success = 1, for any user.
     */
    @Query("DELETE FROM local_record WHERE remote_task_id IN (SELECT DISTINCT t.remote_task_id FROM task_info t INNER JOIN local_record l ON t.remote_task_id = l.remote_task_id WHERE t.complete_success = 1)")
    fun removeOverCountRecords()

    @Query("DELETE FROM local_record WHERE insert_time <= (:outDateInMillSeconds - (86400 * 1000 * 14)) OR modified_time <= (:outDateInMillSeconds - (86400 * 1000 * 14))")
    fun removeOutDatedRecords(outDateInMillSeconds: Long)

    @Query("SELECT * FROM local_record WHERE remote_task_id IN (SELECT DISTINCT t.remote_task_id FROM task_info t INNER JOIN local_record l ON t.remote_task_id = l.remote_task_id WHERE t.complete_success = 1)")
    fun getOverCountRecords(): List<LocalRecord?>?

    @get:Query("SELECT local_file_name FROM local_record")
    val localFileNameRecords: List<String?>?

    @Query("DELETE FROM local_record")
    fun deleteAll(): Int
}
