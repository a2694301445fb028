/*
 * Room DAO for merge_group rows, each grouping person ids under an optional alias with a cover
 * face. Hidden groups are flagged through isHide rather than deleted, and queryByAlias finds only
 * visible ones.
 */
package app.face.person

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.syteza.filemanager.faceCluster.database.FaceItem
import com.syteza.filemanager.faceCluster.database.RectWrapper

@Dao
interface MergeGroupDao {

    @Insert
    fun insertMergeGroup(mergeGroupItem: MergeGroupItem): Long

    @Query("SELECT * FROM merge_group WHERE mergeGroupId = :id")
    fun queryById(id: Int): MergeGroupItem?

    @Query("SELECT * FROM merge_group WHERE alias = :alias and isHide = 0")
    fun queryByAlias(alias: String): MergeGroupItem?

    @Query("DELETE FROM merge_group WHERE mergeGroupId IN (:mergeGroupIds)") // 根据 ID 删除
    fun delete(mergeGroupIds: List<Int>)

    @Query("DELETE FROM merge_group") // 清空表
    fun deleteAll()

    @Query("UPDATE merge_group SET coverFilePath = :coverFilePath, coverFaceRect = :coverFaceRect, coverFaceId = :coverFaceId WHERE mergeGroupId = :mergeGroupId")
    fun updateCover(mergeGroupId: Int, coverFilePath: String, coverFaceRect: RectWrapper, coverFaceId: Int)

    /**
     * Copies all three cover fields from one face row in a single update. It uses the face
     * rectangle in original image size, so path, rectangle and face id stay consistent.
     */
    fun updateCoverFromFace(mergeGroupId: Int, faceItem: FaceItem){
        updateCover(mergeGroupId, faceItem.filePath, faceItem.faceRectInOriginalImageSize, faceItem.faceId)
    }

    @Query("UPDATE merge_group SET isHide = :isHide WHERE mergeGroupId IN (:mergeGroupIds)")
    fun updateHidden(mergeGroupIds: List<Int>, isHide: Boolean)

    @Query("UPDATE merge_group SET alias = :alias WHERE mergeGroupId = :mergeGroupId")
    fun updateAlias(mergeGroupId: Int, alias: String)
}
