/*
 * Wraps an integer list in one serializable class that code shrinking keeps.
 */
package com.syteza.filemanager.faceCluster.database

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class IntListWrapper(
    val list: List<Int>
)
