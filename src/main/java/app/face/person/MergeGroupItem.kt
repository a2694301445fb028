/*
 * Room entity for the merge_group table: a set of person ids stored as an IntListWrapper column,
 * with a mutable alias, hide flag and cover face.
 */
package app.face.person

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.syteza.filemanager.faceCluster.FaceClusterInteractionManager
import com.syteza.filemanager.faceCluster.GroupFaceRect
import com.syteza.filemanager.faceCluster.database.IntListWrapper
import com.syteza.filemanager.faceCluster.database.RectWrapper

@Entity(tableName = "merge_group")
class MergeGroupItem(
    @PrimaryKey(autoGenerate = true)
    val mergeGroupId: Int,

    val personIds : IntListWrapper,

    var alias: String?,

    var coverFaceId : Int,

    var coverFilePath : String,

    var coverFaceRect : RectWrapper,

    var isHide : Boolean
){
    /**
     * Builds the cover's display rectangle, tagged with mergeGroupId as converted by
     * FaceClusterInteractionManager's toMergeGroupId extension.
     */
    @Ignore
    fun toFaceGroup() : GroupFaceRect = GroupFaceRect(coverFilePath, coverFaceRect, with(FaceClusterInteractionManager) { mergeGroupId.toMergeGroupId() })
}
