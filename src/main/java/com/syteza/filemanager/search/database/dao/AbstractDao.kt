/*
 * Declares the Room insert, update and delete operations shared by entity DAOs. Inserts replace
 * any row whose key conflicts, while updates and deletes match rows by primary key.
 */
package com.syteza.filemanager.search.database.dao

import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Update

interface AbstractDao<T> {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(obj: T)
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(list: List<T>)

    @Update
    fun update(obj: T)
    @Update
    fun update(list: List<T>)

    @Delete
    fun delete(obj: T)
    @Delete
    fun delete(list: List<T>)

    companion object {
        const val DELETED_ANYWAY = "deleted_anyway"
    }
}
