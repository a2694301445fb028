/*
 * Holds an OpenCV Rect's four integers in a serializable class, converts between the two in both
 * directions, and renders itself as JSON text.
 */
package com.syteza.filemanager.faceCluster.database

import androidx.annotation.Keep
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.opencv.core.Rect

@Serializable
@Keep
data class RectWrapper(
    val x: Int,
    val y: Int,
    val width: Int,
    val height: Int
) {
    companion object {
        fun fromRect(rect: Rect): RectWrapper {
            return RectWrapper(rect.x, rect.y, rect.width, rect.height)
        }
    }

    fun toRect(): Rect {
        return Rect(x, y, width, height)
    }

    /**
     * Returns a JSON object of the four fields instead of the data-class default text.
     */
    override fun toString(): String {
        return Json.encodeToString(this)
    }
}
