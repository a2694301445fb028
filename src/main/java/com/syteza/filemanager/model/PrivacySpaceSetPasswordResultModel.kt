/*
 * Serializable holder for one nullable password1 string, kept from code shrinking by @Keep.
 */
package com.syteza.filemanager.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class PrivacySpaceSetPasswordResultModel(val password1: String?) : Serializable
