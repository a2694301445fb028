/*
 * Search reply envelope holding a result flag, with data on success or an error code and message
 * otherwise; failure() fills the error fields and leaves data null, and toJson() serializes the
 * whole object with Gson.
 */
package com.syteza.filemanager.aiSearch.xiaotian

import androidx.annotation.Keep
import com.google.gson.Gson

/**
 * 小天的返回消息
 */
@Keep
data class SearchResponseModel(
    val result: Boolean,
    val data: SearchResponseData? = null,
    val errorCode: String? = null,
    val errorMessage: String? = null
) {
    companion object {

        fun failure(errorCode: String, errorMessage: String): SearchResponseModel {
            return SearchResponseModel(
                result = false,
                errorCode = errorCode,
                errorMessage = errorMessage
            )
        }

    }

    fun toJson(): String {
        return Gson().toJson(this)
    }
}
