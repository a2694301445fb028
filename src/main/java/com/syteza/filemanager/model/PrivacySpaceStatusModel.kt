/*
 * Serializable holder for one boolean status flag, kept from code shrinking by @Keep.
 */
package com.syteza.filemanager.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class PrivacySpaceStatusModel(val status: Boolean) : Serializable
