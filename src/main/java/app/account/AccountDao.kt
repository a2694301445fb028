/*
 * Room DAO for the account table, adding per-user and bulk deletes plus a listing ordered by
 * oldest lastLoginTime first.
 */
package app.account

import androidx.room.Dao
import androidx.room.Query
import app.taskdb.model.Account2

@Dao
interface AccountDao : BaseDao<Account2> {
  @Query("DELETE FROM account WHERE userId = :userId")
  fun deleteByUserId(userId: Long)

  @Query("DELETE FROM account")
  fun deleteAll(): Int

  @Query("SELECT * FROM account ORDER BY `lastLoginTime` ASC")
  fun getAllOrderedByLogin(): List<Account2>
}
