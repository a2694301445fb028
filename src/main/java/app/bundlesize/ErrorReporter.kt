/*
 * Declares a sink that receives exceptions and plain text messages.
 */
package app.bundlesize

interface ErrorReporter {

    fun reportException(exception: Exception)

    fun reportMessage(message: String)
}
