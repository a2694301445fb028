/*
 * Gson-decoded response envelope whose wire keys errcode and errmsg map onto the Kotlin
 * properties.
 */
package com.syteza.filemanager.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class BaseModel<T>(
    val result: Boolean?,
    @SerializedName(value = "errcode")
    val errorCode: String?,
    @SerializedName(value = "errmsg")
    val errorMessage: String?,
    val data: T?
) : Serializable {
    /**
     * A null result counts as failure, the same as false.
     */
    val isSuccess
        get() = result == true
}
