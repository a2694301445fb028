/*
 * Maps ImageItem.Priority to its integer value for Room; an unknown stored integer decodes as DCIM
 * instead of failing.
 */
package app.face.person

import androidx.room.TypeConverter
import com.syteza.filemanager.faceCluster.database.ImageItem

class PriorityConverter {

    @TypeConverter
    fun intToPriority(value: Int): ImageItem.Priority {
        return ImageItem.Priority.values().find { it.value == value } ?: ImageItem.Priority.DCIM
        // 如果找不到对应的值，可以设置一个默认值
    }

    @TypeConverter
    fun priorityToInt(priority: ImageItem.Priority): Int {
        return priority.value
    }
}
