/*
 * Exceptions are always logged as warnings under the tag; the priority applies only to plain
 * messages.
 */
package app.bundlesize

import android.util.Log

class LogReporter(private val priority: Int, private val tag: String) : ErrorReporter {

    override fun reportException(e: Exception) {
        Log.w(tag, e.message, e)
    }

    override fun reportMessage(msg: String) {
        Log.println(priority, tag, msg)
    }

}
