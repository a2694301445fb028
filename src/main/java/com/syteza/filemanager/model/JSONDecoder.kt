/*
 * Decodes JSON strings with Gson into plain values or BaseModel envelopes, and maps an envelope
 * onto a RequestResult success or failure. Each call builds a new Gson instance, and reified type
 * parameters feed an anonymous TypeToken subclass so the generic argument survives erasure.
 */
package com.syteza.filemanager.model

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object JSONDecoder {
    inline fun <reified T> decodeFromStringToBaseModel(string: String): BaseModel<T> {
        val type = object : TypeToken<BaseModel<T>>() {}.type
        return Gson().fromJson<BaseModel<T>>(
            string,
            type
        )
    }

    inline fun <reified T> decodeFromString(string: String): T {
        val type = object : TypeToken<T>() {}.type
        return Gson().fromJson<T>(
            string,
            type
        )
    }

    /**
     * A false or null result yields Failure, which still carries any data alongside the code and
     * message.
     */
    fun <T> convertModelToRequestResult(model: BaseModel<T>) = when (model.isSuccess) {
        true -> {
            RequestResult.Success(model.data)
        }
        else -> {
            RequestResult.Failure(model.data, model.errorCode, model.errorMessage)
        }
    }

    /**
     * Does the same as decodeFromStringToBaseModel followed by convertModelToRequestResult,
     * inlined so T stays reified.
     */
    inline fun <reified T> decodeAndConvertToResult(string: String): RequestResult<T?> {
        val type = object : TypeToken<BaseModel<T>>() {}.type
        val model = Gson().fromJson<BaseModel<T>>(
            string,
            type
        )

        return when (model.isSuccess) {
            true -> {
                RequestResult.Success(model.data)
            }
            else -> {
                RequestResult.Failure(model.data, model.errorCode, model.errorMessage)
            }
        }
    }
}
