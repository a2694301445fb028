/*
 * Filters messages by a mutable minimum Koin Level, so debug, info and error reach the subclass's
 * output only at or above it.
 */
package app.logging

import org.koin.core.logger.Level

internal abstract class AbstractLogger(var level: Level) {
    internal abstract fun output(level: Level, msg: String)

    /**
     * Levels compare by enum order, so an INFO threshold drops DEBUG but passes INFO and ERROR.
     */
    private fun isLoggable(level: Level) = this.level <= level

    private fun log(level: Level, msg: String) {
        if (this.isLoggable(level)) {
            output(level, msg)
        }
    }

    fun debug(msg: String) {
        log(Level.DEBUG, msg)
    }

    fun error(msg: String) {
        log(Level.ERROR, msg)
    }

    fun info(msg: String) {
        log(Level.INFO, msg)
    }

    fun isEnabled(lvl: Level) = level <= lvl
}
