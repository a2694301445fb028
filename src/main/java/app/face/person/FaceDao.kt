/*
 * Room DAO for faceItem rows, linked to a person by personId, which updatePersonId reassigns. Most
 * reads skip rows with isRemoved or isDeleted set, so updateRemoved and updateDeleted act as soft
 * deletes. In contrast, delete, deleteAll and deleteByFilePaths remove rows outright.
 */
package app.face.person

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.syteza.filemanager.faceCluster.database.FaceItem

@Dao
interface FaceDao {

    @Insert
    fun insertFace(faceItem: FaceItem):Long

    /**
     * When filterDuplicateImages is false it binds as 0, the first OR term is true, and duplicates
     * are counted. When it is true, only rows whose isDuplicateImage is not 1 are counted.
     */
    @Query("SELECT COUNT(*) FROM faceItem WHERE personId = :personId and isRemoved=0 and isDeleted=0 and (:filterDuplicateImages = 0 OR isDuplicateImage != :filterDuplicateImages)")
    fun queryCountByPersonId(personId: Int, filterDuplicateImages: Boolean = true): Int

    @Query("SELECT * FROM faceItem WHERE personId IN (:personIds) and isRemoved=0 and isDeleted=0 and (:filterDuplicateImages = 0 OR isDuplicateImage != :filterDuplicateImages)")
    fun queryByPersonIds(personIds: List<Int>, filterDuplicateImages: Boolean): List<FaceItem>

    /**
     * Unlike the other reads, this ignores isRemoved and isDeleted, so a soft-removed face at the
     * same path still counts as existing.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM faceItem WHERE personId = :personId AND filePath = :imagePath)")
    fun existsByPersonAndPath(personId: Int, imagePath: String): Boolean

    @Query("SELECT * FROM faceItem WHERE personId = :personId and isRemoved=0 and isDeleted=0 ORDER BY quality DESC")
    fun queryActiveByPersonId(personId: Int): List<FaceItem>

    @Query("SELECT * FROM faceItem WHERE faceId = :faceId")
    fun queryById(faceId: Int): FaceItem?

    @Query("DELETE FROM faceItem WHERE faceId IN (:faceIds)") // 根据 ID 删除
    fun delete(faceIds: List<Int>)

    @Query("DELETE FROM faceItem") // 清空表
    fun deleteAll()

    @Query("UPDATE faceItem SET isRemoved = :isRemoved WHERE faceId IN (:faceIds)")
    fun updateRemoved(faceIds: List<Int>, isRemoved: Boolean)

    @Query("UPDATE faceItem SET isDeleted = :isDeleted WHERE faceId IN (:faceIds)")
    fun updateDeleted(faceIds: List<Int>, isDeleted: Boolean)

    @Query("UPDATE faceItem SET personId = :personId WHERE faceId = :faceId")
    fun updatePersonId(faceId: Int, personId: Int)

    @Query("DELETE FROM faceItem WHERE filePath IN (:filePaths)")
    fun deleteByFilePaths(filePaths: List<String>)

    @Query("SELECT COUNT(*) FROM faceItem WHERE personId IN (:personIds) and isRemoved=0 and isDeleted=0 and (:filterDuplicateImages = 0 OR isDuplicateImage != :filterDuplicateImages)")
    fun queryCountByPersonIds(personIds: List<Int>, filterDuplicateImages: Boolean = true): Int
}
