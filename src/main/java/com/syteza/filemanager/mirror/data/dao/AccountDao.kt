/*
 * Queries over the account table, keyed both by the generated id and by user_id, with most lists
 * ordered newest login first. Removal comes in two forms: a soft delete that sets deleted to '1',
 * which only allAscByLastLoginTime then filters out, and hard deletes by user_id or of every row.
 */
package com.syteza.filemanager.mirror.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.syteza.filemanager.mirror.data.entities.Account

@Dao
interface AccountDao : AbstractDao<Account> {
    @Query("SELECT * FROM account order by last_login_time DESC")
    fun getAll(): List<Account>

    @Query(
        "SELECT * FROM account WHERE " +
                "id IN (:ids) order by last_login_time DESC"
    )
    fun loadAllByIds(ids: IntArray): List<Account>

    @Query("SELECT * FROM account WHERE id LIKE :id order by last_login_time DESC")
    operator fun get(id: Int): Account

    @get:Query("SELECT * FROM account WHERE deleted == '0' order by last_login_time DESC")
    val allAscByLastLoginTime: List<Account>

    @Query("SELECT * FROM account WHERE user_id LIKE :userId limit 1")
    operator fun get(userId: String): Account

    @Query("SELECT id FROM account WHERE user_id = :userId")
    fun getId(userId: Long): Long

    @Query("SELECT user_id FROM account WHERE id LIKE :id")
    fun getUserId(id: Int): Int

    /**
     * Has no conflict strategy, so Room's default abort applies and a duplicate primary key fails
     * the call instead of replacing the row as the inherited insert does.
     */
    @Insert
    fun insertAll(vararg accounts: Account)

    //    逻辑删除账户
    @Query("update account set deleted = '1' where user_id like :id")
    fun logicalDeleteById(id: Long): Int

    @Query("DELETE FROM account WHERE user_id = :id")
    fun deleteById(id: Long): Int

    @Query("DELETE FROM account WHERE user_id = :userId")
    fun deleteByUserId(userId: Long)

    @Query("DELETE FROM account")
    fun deleteAll(): Int
}
