package com.syteza.filemanager

/**
 * State of a load or an operation as posted to the views: a result, a failure, or progress.
 * [data] is the payload of each state; for a Failure it is the error payload passed as [Failure.error].
 */
sealed class Resource<out T>(val data: T?) {

    open class Success<out T>(data: T?) : Resource<T>(data)

    /**
     * [throwable] is the cause, if any; [error] is what the operation gave back on failure;
     * [code] is the result code of the operation (0 when it gave none).
     */
    class Failure<out T>(val throwable: Throwable? = null, val error: T? = null, val code: Int = 0) : Resource<T>(error)

    /**
     * [progress] of [max] steps done so far; [data] may carry what is known already.
     */
    class Loading<out T>(data: T? = null, val progress: Int = 0, val max: Int = 0) : Resource<T>(data)
}
