/*
 * Converts an IntListWrapper, such as MergeGroupItem.personIds, to a JSON string column and back;
 * neither direction accepts null.
 */
package app.face.person

import androidx.room.TypeConverter
import com.syteza.filemanager.faceCluster.database.IntListWrapper
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class IntListConverter {

    @TypeConverter
    fun jsonToIntList(json: String): IntListWrapper = Json.decodeFromString(json)

    @TypeConverter
    fun intListToJson(wrapper: IntListWrapper): String = Json.encodeToString(wrapper)
}
