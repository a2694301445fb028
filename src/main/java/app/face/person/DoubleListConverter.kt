/*
 * Stores a DoubleListWrapper in a Room column as JSON and decodes it back; unlike the nullable
 * converters nearby, both directions need non-null input.
 */
package app.face.person

import androidx.room.TypeConverter
import com.syteza.filemanager.faceCluster.database.DoubleListWrapper
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class DoubleListConverter {

    @TypeConverter
    fun jsonToDoubleList(json: String): DoubleListWrapper = Json.decodeFromString(json)

    @TypeConverter
    fun doubleListToJson(wrapper: DoubleListWrapper): String = Json.encodeToString(wrapper)
}
