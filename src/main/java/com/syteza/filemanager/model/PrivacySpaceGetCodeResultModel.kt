/*
 * Result of requesting a privacy space code; all four fields may be null.
 */
package com.syteza.filemanager.model

import androidx.annotation.Keep

@Keep
data class PrivacySpaceGetCodeResultModel(
    val canVerificate: Boolean?,
    val failTimes: Boolean?,
    val verificationErrCode: String?,
    val restrictVerificateTime: Int?,
)
