/*
 * Room entity for one person, holding a face feature vector with its quality, an optional alias,
 * the cover face location, and hide and merge group fields. toMat and fromMat convert the feature
 * between the stored double list and a one-row OpenCV matrix. The group id used by the face
 * cluster code is derived from personId.
 */
package app.face.person

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.syteza.filemanager.faceCluster.FaceClusterInteractionManager
import com.syteza.filemanager.faceCluster.GroupFaceRect
import com.syteza.filemanager.faceCluster.database.DoubleListWrapper
import com.syteza.filemanager.faceCluster.database.RectWrapper
import org.opencv.core.CvType
import org.opencv.core.Mat

@Entity(tableName = "person")
data class PersonItem(
    @PrimaryKey(autoGenerate = true)
    val personId: Int = 0,
    var feature: DoubleListWrapper = DoubleListWrapper(emptyList()),
    var quality: Double = 0.0,
    var featureFaceId: Int = 0,
    var alias: String? = null,
    var coverFaceId: Int = 0,
    var coverFilePath: String = "",
    var coverFaceRect: RectWrapper = RectWrapper(0, 0, 0, 0),
    var isHide: Boolean = false,

    var mergeGroupId: Int? = null,
) {
    /**
     * Not a table column, so its value lives only in this object.
     */
    @Ignore
    var index: Int = 0

    fun toMat(): Mat {
        val featureList = feature.list
        val mat = Mat().apply {
            // Builds a 1×N single-channel float matrix, so each stored double is narrowed to a
            // 32-bit float.
            create(1, featureList.size, CvType.CV_32F)
            featureList.forEachIndexed { index, value ->
                this.put(0, index, value)
            }
        }
        return mat
    }

    @Ignore
    fun toCoverInfo(): GroupFaceRect {
        return GroupFaceRect(
            imagePath = coverFilePath,
            faceRect = coverFaceRect,
            groupId = with(FaceClusterInteractionManager) { personId.toPersonGroupId() }
        )
    }

    @Ignore
    fun getPersonName(): String {
        // Returns the group id derived from personId, not the alias.
        return with(FaceClusterInteractionManager) { personId.toPersonGroupId() }
    }

    companion object {
        fun fromMat(feature: Mat): DoubleListWrapper {
            val androidFeature = mutableListOf<Double>()
            // Reads the width of row 0, so only the first row is copied; single() throws unless
            // each element has exactly one channel.
            for (i in 0 until feature.row(0).size().width.toInt()) {
                val value = feature[0, i].single()
                androidFeature.add(value)
            }

            return DoubleListWrapper(androidFeature)
        }
    }
}
