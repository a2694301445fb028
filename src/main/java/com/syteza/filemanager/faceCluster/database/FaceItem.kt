/*
 * Defines the Room row for one detected face: its embedding, rectangles, quality, match result,
 * cluster flags and optional age. It also converts the embedding into an OpenCV matrix.
 */
package com.syteza.filemanager.faceCluster.database

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.syteza.filemanager.faceCluster.task.FaceRecognizer
import kotlinx.serialization.Serializable
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.Size

/**
 * The composite index serves lookups by person that also filter on the removed, deleted and
 * duplicate flags.
 */
@Entity(
    tableName = "faceItem",
    indices = [Index(value = ["personId", "isRemoved", "isDeleted", "isDuplicateImage"])] // 复合索引
)
data class FaceItem(
    @PrimaryKey(autoGenerate = true) val faceId: Int = 0, // 设置为0，让Room自己生成主键
    val personId: Int?,
    val filePath: String,
    val feature: DoubleListWrapper,
    val faceRect: RectWrapper,
    val detectImageSize: Size,
    val faceRectInOriginalImageSize: RectWrapper,
    val quality: Double,
    val matchValue: FaceRecognizer.FaceRecognizeMatchValue?,
    var isRemoved: Boolean,
    val fileSize: Long,
    val modifyTime: Long,
    val clusterTime: Long, // 人脸数据聚类的时间
    var isDeleted: Boolean = false,
    var isDuplicateImage: Boolean = false,
    val age:Age?= null,
) {
    /**
     * Builds a one-row CV_32F matrix with one column per feature value. For example, a
     * three-double feature yields a 1x3 float matrix.
     */
    fun toMat() = Mat().apply {
        create(1, feature.list.size, CvType.CV_32F)
        for (i in 0..<feature.list.size) {
            put(0, i, *doubleArrayOf(feature.list[i]))
        }
    }

    @Serializable
    @Keep
    data class Age(val age: String)
}
