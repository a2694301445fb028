/*
 * Serializes FaceRecognizer.FaceRecognizeMatchValue to JSON for a Room column and back, mapping
 * null to null in both directions so the column may be empty.
 */
package app.face.person

import androidx.room.TypeConverter
import com.syteza.filemanager.faceCluster.task.FaceRecognizer
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class MatchValueConverter {
    @TypeConverter
    fun jsonToMatchValue(json: String?): FaceRecognizer.FaceRecognizeMatchValue? {
        return json?.let { Json.decodeFromString(it) }
    }

    @TypeConverter
    fun matchValueToJson(matchValue: FaceRecognizer.FaceRecognizeMatchValue?): String? {
        return matchValue?.let { Json.encodeToString(it) }
    }
}
