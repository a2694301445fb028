/*
 * Room data access interface for the secret_file table. It covers inserts, updates, deletes and
 * lookups by path. Most reads filter on sStatus, which defaults to true. Folder queries match
 * sFilePath by prefix with LIKE, and some narrow the result further by sPathLevel or isDir.
 * deleteByFilePath removes rows in bulk by exact path.
 */
package com.lenovo.leos.cloud.lcp.safeBox.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update

import com.lenovo.leos.cloud.lcp.safeBox.data.entry.SecretFileInfo

@Dao
interface SecretFileDao {

    /**
     * REPLACE overwrites any row with the same id, then returns the rowid.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(obj: SecretFileInfo): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(items: List<SecretFileInfo>)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(obj: SecretFileInfo): Int

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(items: List<SecretFileInfo>)

    @Delete
    fun delete(obj: SecretFileInfo)

    @Delete
    fun delete(objs: List<SecretFileInfo>)

    @Transaction
    @Query("SELECT * FROM secret_file")
    fun getAllRecord(): List<SecretFileInfo>

    /**
     * status defaults to true. Passing null binds NULL, which equals nothing, so no rows come
     * back.
     */
    @Transaction
    @Query("SELECT * FROM secret_file WHERE sStatus = (:status)")
    fun getAllRecordWithStatus(status: Boolean? = true): List<SecretFileInfo>

    /**
     * Exact path match with no status filter. It returns null when no row has the path, and Room
     * returns the first row when several rows share it.
     */
    @Query("SELECT * FROM secret_file WHERE sFilePath = :filePath ")
    fun getFileByPath(filePath: String): SecretFileInfo?

    @Query("SELECT * FROM secret_file WHERE sFilePath = :filePath and sStatus = (:status)")
    fun getFileByPath(filePath: String, status: Boolean? = true): SecretFileInfo?

    @Transaction
    @Query("SELECT * FROM secret_file WHERE sFilePath like (:folderPath || '%') and sPathLevel = (:pathLevel) and sStatus = (:status)")
    fun getFileByFoderPath(
        folderPath: String?,
        pathLevel: Int,
        status: Boolean? = true
    ): List<SecretFileInfo>

    /**
     * Counts the rows that getFileByFoderPath returns: sFilePath starting with folderPath,
     * sPathLevel equal to pathLevel, and the given status. For example, "/docs/" as a prefix
     * matches both "/docs/a.txt" and "/docs/sub/b.txt", and pathLevel keeps only the rows at the
     * requested level. A null folderPath makes the concatenation NULL, so nothing matches.
     */
    @Query("SELECT COUNT(*) FROM secret_file WHERE sFilePath like (:folderPath || '%') and sPathLevel = (:pathLevel) and sStatus = (:status)")
    fun getDirFileCount(folderPath: String?, pathLevel: Int, status: Boolean? = true): Int

    /**
     * Same prefix and level match as the folder query above, also filtered on isDir, so files and
     * subfolders at one level can be listed separately.
     */
    @Transaction
    @Query("SELECT * FROM secret_file WHERE sFilePath like (:folderPath || '%') and sPathLevel = (:pathLevel) and isDir = (:isDir) and sStatus = (:status)")
    fun getFileByFoderPath2(
        folderPath: String?,
        pathLevel: Int,
        isDir: Boolean,
        status: Boolean? = true
    ): List<SecretFileInfo>

    /**
     * Prefix match with no level limit. It returns the row for the path itself, if one exists, and
     * every row beneath it with the given status.
     */
    @Query("SELECT * FROM secret_file WHERE sFilePath like (:filePath || '%') and sStatus = (:status)")
    fun getFilesByPath(filePath: String?, status: Boolean? = true): List<SecretFileInfo>

    /**
     * Same subtree match, limited to directories or to plain files according to isDir.
     */
    @Query("SELECT * FROM secret_file WHERE sFilePath like (:filePath || '%') and sStatus = (:status) and isDir = (:isDir)")
    fun getFilesByPath2(
        filePath: String?,
        isDir: Boolean,
        status: Boolean? = true
    ): List<SecretFileInfo>

    /**
     * Returns only the rows whose id is in ids, whose sBelong equals account, and whose status
     * matches. Ids with no such row are skipped, so the result can be shorter than ids.
     */
    @Query("SELECT * FROM secret_file WHERE id IN (:ids) AND sBelong = :account and sStatus = (:status)")
    fun getFilesByIds(
        ids: ArrayList<Int>?,
        account: Long,
        status: Boolean? = true
    ): List<SecretFileInfo>

    /**
     * Exact-match bulk delete on sFilePath, with no status or account filter. Rows whose path is
     * not listed are left untouched.
     */
    @Query("DELETE FROM secret_file WHERE sFilePath IN (:trashedFilePathList)")
    fun deleteByFilePath(trashedFilePathList: ArrayList<String>?)

}
