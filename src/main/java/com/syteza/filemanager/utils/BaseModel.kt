/*
 * Wraps a Gson-parsed server reply, mapping errcode and errmsg beside a generic data payload.
 */
package com.syteza.filemanager.utils

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import java.io.Serializable

@Keep
data class BaseModel<T>(val result: Boolean?, @SerializedName("errcode") val errorCode: String?,
                        @SerializedName("errmsg") val errorMessage: String?,
                        val data: T) : Serializable {
    /**
     * A null result counts as failure.
     */
    fun isSuccess() = result == true
}
