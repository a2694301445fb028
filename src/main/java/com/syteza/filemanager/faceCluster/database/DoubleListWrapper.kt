/*
 * Serializable holder for a list of doubles, kept from code shrinking.
 */
package com.syteza.filemanager.faceCluster.database

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class DoubleListWrapper(val list: List<Double>)
