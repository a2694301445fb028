/*
 * Generic Room write operations that each entity DAO here inherits; inserts replace a row whose
 * primary key already exists, and deletes match rows by primary key.
 */
package app.account

import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Update

interface BaseDao<T> {
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  fun insertEntity(entity: T)

  @Update(onConflict = OnConflictStrategy.REPLACE)
  fun updateEntity(entity: T)

  @Delete
  fun delete(entities: List<T>)

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  fun insert(s: List<T>)

  @Update(onConflict = OnConflictStrategy.REPLACE)
  fun update(s: List<T>)
}
