/*
 * Room data access interface for the preference table. Writes take a single row or a list; reads
 * return every row, or the rows matching one MIME type or one type code. Room generates the
 * implementation, which callers get from the database's preferenceDao().
 */
package com.lenovo.leos.cloud.lcp.preference.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update

import com.lenovo.leos.cloud.lcp.preference.data.entry.PreferenceInfo

@Dao
interface PreferenceDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(obj: PreferenceInfo): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(items: List<PreferenceInfo>)

    /**
     * Matches rows by primary key and returns the count changed, which is 0 when no row has that
     * id.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(obj: PreferenceInfo): Int

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(items: List<PreferenceInfo>)

    @Delete
    fun delete(obj: PreferenceInfo)

    @Delete
    fun delete(objs: List<PreferenceInfo>)

    @Transaction
    @Query("SELECT * FROM preference")
    fun getAllRecord(): List<PreferenceInfo>

    @Transaction
    @Query("SELECT * FROM preference WHERE mimeType = (:mimeType)")
    fun getRecordWithMimeType(mimeType: String): List<PreferenceInfo>

    /**
     * A null type binds SQL NULL, and `type = NULL` is never true, so that call returns an empty
     * list.
     */
    @Transaction
    @Query("SELECT * FROM preference WHERE type = (:type)")
    fun getRecordWithType(type: Int?): List<PreferenceInfo>

}
