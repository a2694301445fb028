/*
 * Result of a privacy space code check; operateResult may be null.
 */
package com.syteza.filemanager.model

import androidx.annotation.Keep

@Keep
data class PrivacySpaceCheckCodeResultModel(
    val operateResult: Boolean?,
)
