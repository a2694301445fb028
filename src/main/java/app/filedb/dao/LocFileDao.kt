/*
 * Reads and deletes rows of the loc_file table for Room, on top of the shared insert, update and
 * delete methods. The isDocumentFile flag splits rows into documents (1) and media (0), and
 * transformed = 0 marks rows still to be processed. The address searches return only file paths
 * and match each keyword as a substring.
 */
package app.filedb.dao

import androidx.room.Dao
import androidx.room.Query
import com.syteza.filemanager.search.database.entities.LocFile

@Dao
interface LocFileDao : BaseDao<LocFile> {
    // 查询所有未转换的文件
    @Query("SELECT * FROM loc_file WHERE transformed = 0")
    fun findUntransformedLocFiles(): List<LocFile>

    // 根据文件ID删除文件记录
    @Query("DELETE FROM loc_file WHERE fileId = :fileId")
    fun deleteLocFileById(fileId: Long):Int

    // 根据文件ID查询文件记录
    @Query("SELECT * FROM loc_file WHERE fileId = :fileId")
    fun findLocFileById(fileId: Long): LocFile?

    // 统计未转换的文件总数
    @Query("SELECT COUNT(*) FROM loc_file WHERE transformed = 0")
    fun countUntransformedLocFiles(): Int

    /**
     * The keyword is wrapped in %, so it matches anywhere in geo_addr; a % or _ inside the keyword
     * also acts as a wildcard, and a row with a null geo_addr never matches.
     */
    @Query("SELECT filePath FROM loc_file WHERE geo_addr LIKE '%' || :addrkeyword || '%' AND isDocumentFile = 0")
    fun findMediaFilePathsByAddress(addrkeyword: String): List<String>

    // 根据地址关键字和路径关键字查询非文档文件路径数组
    @Query("SELECT filePath FROM loc_file WHERE geo_addr LIKE '%' || :addrkeyword || '%' AND filePath LIKE '%' || :dataKeyword || '%' AND isDocumentFile = 0")
    fun findMediaFilePathsByAddressAndPath(addrkeyword: String, dataKeyword: String): List<String>

    // 查询filePath为文档文件的 和filePath不为文档文件的
    @Query("SELECT * FROM loc_file WHERE isDocumentFile = 1")
    fun findDocumentLocFiles(): List<LocFile>
    /**
     * Clears every document row in one statement and leaves media rows untouched.
     */
    @Query("DELETE FROM loc_file WHERE isDocumentFile = 1")
    fun deleteDocumentFiles()
    @Query("SELECT * FROM loc_file WHERE isDocumentFile = 0")
    fun findMediaLocFiles(): List<LocFile>
    @Query("DELETE FROM loc_file WHERE isDocumentFile = 0")
    fun deleteMediaLocFiles()

    // 根据地址关键字查询文档文件路径数组
    @Query("SELECT filePath FROM loc_file WHERE geo_addr LIKE '%' || :addrkeyword || '%' AND isDocumentFile = 1")
    fun findDocumentFilePathsByAddress(addrkeyword: String): List<String>

    // 根据地址关键字和路径关键字查询文档文件路径数组
    @Query("SELECT filePath FROM loc_file WHERE geo_addr LIKE '%' || :addrkeyword || '%' AND filePath LIKE '%' || :dataKeyword || '%' AND isDocumentFile = 1")
    fun findDocumentFilePathsByAddressAndPath(addrkeyword: String, dataKeyword: String): List<String>

    //delete by filePath
    @Query("DELETE FROM loc_file WHERE filePath = :filePath")
    fun deleteByFilePath(filePath: String): Int

}
