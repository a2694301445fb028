/*
 * Room data access for the person table: lookups by id, alias or visibility, and updates of one or
 * a few columns keyed by personId. updateFromFace is the one method with a body; it passes a
 * FaceItem's file path, rect and id to updateCover. Hide flags are set per list of ids and merge
 * group ids per row, while deleteAll and clearMergeGroups act on the whole table.
 */
package app.face.person

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.syteza.filemanager.faceCluster.database.DoubleListWrapper
import com.syteza.filemanager.faceCluster.database.FaceItem
import com.syteza.filemanager.faceCluster.database.RectWrapper

@Dao
interface PersonDao {
    @Insert
    fun insert(personItem: PersonItem): Long

    /**
     * Hidden persons never match; if several visible rows share the alias, only one is returned.
     */
    @Query("SELECT * FROM person WHERE alias = :alias and isHide = 0 ")
    fun findByAlias(alias: String): PersonItem?

    @Query("SELECT * FROM person WHERE personId IN (:personIds)")
    fun findByIds(personIds: List<Int>): List<PersonItem>

    /**
     * Unlike findByAlias, this also returns hidden persons.
     */
    @Query("SELECT * FROM person WHERE personId = :personId")
    fun findPersonById(personId: Int): PersonItem?

    @Query("UPDATE person SET feature = :feature, featureFaceId = :featureFaceId, quality = :quality  WHERE personId = :personId")
    fun updateFeature(
        personId: Int,
        feature: DoubleListWrapper,
        featureFaceId: Int,
        quality: Double
    )

    @Query("UPDATE person SET alias = :alias WHERE personId = :personId")
    fun updateAlias(
        personId: Int,
        alias: String,
    )

    // Uses the given face as the person's cover
    fun updateFromFace(
        personId: Int,
        faceItem: FaceItem,
    ) {
        // Only the cover columns change; feature, quality and featureFaceId keep their values.
        updateCover(
            personId = personId,
            coverFilePath = faceItem.filePath,
            coverFaceRect = faceItem.faceRectInOriginalImageSize,
            coverFaceId = faceItem.faceId
        )
    }

    @Query("DELETE FROM person WHERE personId IN (:personIds)")
    fun delete(personIds: List<Int>)

    @Query("DELETE FROM person")
    fun deleteAll()

    @Query("SELECT * FROM person")
    fun findAll(): List<PersonItem>

    @Query("SELECT * FROM person WHERE isHide = 0")
    fun findVisible(): List<PersonItem>

    /**
     * Sets the flag on every listed id at once, and hidden rows drop out of findVisible and
     * findByAlias.
     */
    @Query("UPDATE person SET isHide = :isHide WHERE personId in (:personIds)")
    fun updateHide(
        personIds: List<Int>,
        isHide: Boolean
    )

    @Query("UPDATE person SET mergeGroupId = :mergeGroupId WHERE personId = :personId")
    fun setMergeGroupId(mergeGroupId: Int, personId: Int)

    /**
     * Resets mergeGroupId on every row, not just those in one group.
     */
    @Query("UPDATE person SET mergeGroupId = null")
    fun clearMergeGroups()

    @Query("UPDATE person SET coverFilePath = :coverFilePath, coverFaceRect = :coverFaceRect, coverFaceId = :coverFaceId WHERE personId = :personId")
    fun updateCover(
        personId: Int,
        coverFilePath: String,
        coverFaceRect: RectWrapper,
        coverFaceId: Int,
    )
}
