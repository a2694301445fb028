/*
 * Sends Koin log messages to Logcat under the "[Koin]" tag and drops messages below the logger's
 * level. DEBUG, INFO and ERROR map to the matching Log calls, and any other level is logged as an
 * error.
 */
package logging

import android.util.Log
import app.logging.AbstractLogger
import org.koin.core.logger.Level

internal class KoinAndroidLogger(level: Level) : AbstractLogger(level) {

    private fun logToLogcat(s: String, level: Level) {
        when (level) {
            Level.DEBUG -> Log.d("[Koin]", s)
            Level.INFO -> Log.i("[Koin]", s)
            Level.ERROR -> Log.e("[Koin]", s)
            else -> Log.e("[Koin]", s)
        }
    }

    override fun output(level: Level, msg: String) {
        if (this.level <= level) logToLogcat(msg, level)
    }
}
