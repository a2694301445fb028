/*
 * Room converter storing an OpenCV Size as "widthxheight", e.g. Size(640.0, 480.0) ↔
 * "640.0x480.0"; parsing throws without both numbers.
 */
package app.face.person

import androidx.room.TypeConverter
import org.opencv.core.Size

class SizeConverter {

    @TypeConverter
    fun parseSize(json: String): Size {
        json.split("x").also {
            return Size(it[0].toDouble(), it[1].toDouble())
        }
    }

    @TypeConverter
    fun formatSize(size: Size): String {
        return "${size.width}x${size.height}"
    }
}
