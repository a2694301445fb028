/*
 * Room type converter that stores a StringListWrapper as JSON text via kotlinx.serialization, so a
 * list of ids fits in one column; decoding throws on malformed JSON.
 */
package app.face.person

import androidx.room.TypeConverter
import com.syteza.filemanager.faceCluster.database.StringListWrapper
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class StringListWrapperConverter {
    @TypeConverter
    fun fromJson(json: String): StringListWrapper {
        return Json.decodeFromString(json)
    }

    @TypeConverter
    fun toJson(wrapper: StringListWrapper): String {
        return Json.encodeToString(wrapper)
    }
}
