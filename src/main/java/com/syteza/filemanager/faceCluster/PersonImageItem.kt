/*
 * One face-bearing image of a person: file id, path, face rectangle, size, modification time,
 * cover flag, stored FaceItem and a mutable selection flag. equals and hashCode cover all eight
 * fields, isChecked included.
 */
package com.syteza.filemanager.faceCluster

import com.syteza.filemanager.faceCluster.database.FaceItem

import org.opencv.core.Rect

data class PersonImageItem(
    val id: Int,
    val path: String,
    val faceRect: Rect,
    val fileSize: Long,
    val modifyTime: Long,
    val isPersonCover: Boolean,
    val faceItem: FaceItem,
    var isChecked: Boolean = false    // 选中状态
) {


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PersonImageItem) return false

        if (id != other.id) return false
        if (path != other.path) return false
        // Uses the OpenCV Rect class's own equals.
        if (faceRect != other.faceRect) return false
        if (fileSize != other.fileSize) return false
        if (modifyTime != other.modifyTime) return false
        if (isPersonCover != other.isPersonCover) return false
        if (faceItem != other.faceItem) return false
        // Because isChecked takes part, the same image is unequal to itself once checked.
        if (isChecked != other.isChecked) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + path.hashCode()
        result = 31 * result + faceRect.hashCode()
        result = 31 * result + fileSize.hashCode()
        result = 31 * result + modifyTime.hashCode()
        result = 31 * result + (if (isPersonCover) 1 else 0)
        result = 31 * result + faceItem.hashCode()
        // Booleans fold in as 1 or 0, so changing isChecked changes the hash of an item already
        // held in a hash-based set or map.
        result = 31 * result + (if (isChecked) 1 else 0)
        return result
    }


}
