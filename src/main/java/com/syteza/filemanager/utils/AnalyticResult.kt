/*
 * Represents an outcome as either a Success carrying data or a Failure carrying an optional error
 * code and message; each accessor returns null when the result is the other variant.
 */
package com.syteza.filemanager.utils

sealed class AnalyticResult<out T> {
    open class Success<T>(val data: T) : AnalyticResult<T>()
    open class Failure<T>(
        private val data: T?,
        val errorCode: String?,
        val errorMessage: String?
    ) : AnalyticResult<T>()

    fun isSuccess() = this is Success<*>
    fun isError() = this is Failure<*>

    fun getDataOrNull(): T? = (this as? Success<T>)?.data
    fun errorCodeOrNull(): String? = (this as? Failure<*>)?.errorCode
    fun errorMessageOrNull(): String? = (this as? Failure<*>)?.errorMessage
}
