/*
 * Generic Room write operations that each DAO here inherits for its own entity: inserts replace
 * any row with a clashing key, while updates and deletes match rows by primary key.
 */
package com.syteza.filemanager.mirror.data.dao

import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Update

interface AbstractDao<T> {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(obj: T)

    @Update
    fun update(obj: T)

    @Delete
    fun delete(obj: T)

    @Update
    fun update(list: List<T>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(list: List<T>)

    @Delete
    fun delete(list: List<T>)

    companion object {
        const val DELETED_ANYWAY = "deleted_anyway"
    }
}
