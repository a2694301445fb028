/*
 * Stores ImageItem.Status as its integer value; any stored integer that matches no status reads
 * back as PENDING.
 */
package app.face.person

import androidx.room.TypeConverter
import com.syteza.filemanager.faceCluster.database.ImageItem

class StatusConverter {

    @TypeConverter
    fun intToStatus(value: Int): ImageItem.Status {
        return ImageItem.Status.values().find { it.value == value } ?: ImageItem.Status.PENDING
    }

    @TypeConverter
    fun statusToInt(status: ImageItem.Status): Int {
        return status.value
    }
}
