/*
 * Sealed success-or-failure result whose accessors return null for whichever branch lacks the
 * requested value.
 */
package com.syteza.filemanager.model

sealed class RequestResult<out T> {
    val isSuccess: Boolean get() = this is Success

    val isFailure: Boolean get() = this is Failure

    /**
     * Failure's data is dropped here, so it can only be read from the Failure instance itself.
     */
    fun getOrNull(): T? {
        return when(this) {
            is Success -> data
            is Failure -> null
        } 
    }

    fun errorMessageOrNull(): String? {
        return when(this) {
            is Failure -> errorMessage
            is Success -> null
        }
    }

    fun errorCodeOrNull(): String? {
        return when(this) {
            is Failure -> errorCode
            is Success -> null
        }
    }

    /**
     * Data may be null even on success, so a null from getOrNull does not by itself mean failure.
     */
    open class Success<T>(val data: T?): RequestResult<T>()

    open class Failure<T>(val data: T?, val errorCode: String?, val errorMessage: String?): RequestResult<T>()
}
