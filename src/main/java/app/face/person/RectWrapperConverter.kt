/*
 * Room type converter that stores a RectWrapper as a JSON string using kotlinx.serialization and
 * parses it back; decoding throws on invalid JSON.
 */
package app.face.person

import androidx.room.TypeConverter
import com.syteza.filemanager.faceCluster.database.RectWrapper
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class RectWrapperConverter {
    @TypeConverter
    fun fromJson(json: String): RectWrapper {
        return Json.decodeFromString(json)
    }

    @TypeConverter
    fun toJson(faceRect: RectWrapper): String {
        return Json.encodeToString(faceRect)
    }
}
