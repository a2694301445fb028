package errors

/**
 * Text of an exception for logs and error reports: its whole stack trace, with causes, so that
 * callers can look for the kind of failure (a socket error, a missing file) in it.
 */
object ErrorMessageUtil {

    @JvmStatic
    fun getErrorMessage(throwable: Throwable): String = throwable.stackTraceToString()
}
