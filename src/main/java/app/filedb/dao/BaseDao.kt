/*
 * Declares the shared Room write operations that every DAO here inherits; inserts and updates
 * replace conflicting rows, and deletes match rows by primary key.
 */
package app.filedb.dao

import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Update

interface BaseDao<T> {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOne(obj: T)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(list:List<T>)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(list:List<T>)

    @Delete
    fun delete(list:List<T>)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateOne(obj: T)


}
