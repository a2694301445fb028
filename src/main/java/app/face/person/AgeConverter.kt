/*
 * Room type converters that store a nullable FaceItem.Age as a JSON string column and read it back
 * with kotlinx.serialization; null passes through both ways unchanged.
 */
package app.face.person

import androidx.room.TypeConverter
import com.syteza.filemanager.faceCluster.database.FaceItem
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class AgeConverter {
    @TypeConverter
    fun ageToJson(age: FaceItem.Age?): String? {
        return age?.let { Json.encodeToString(it) }
    }

    @TypeConverter
    fun jsonToAge(age: String?): FaceItem.Age? {
        return age?.let { Json.decodeFromString(it) }
    }
}
