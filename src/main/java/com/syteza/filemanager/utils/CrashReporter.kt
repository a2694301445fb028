/*
 * Installs itself as the process-wide uncaught exception handler when constructed, keeping the
 * previous handler. A TimeoutException is only logged as a warning. Any other crash is sent
 * through Tracker as a crash event, logged, then handed to the previous handler.
 */
package com.syteza.filemanager.utils

import android.content.Context
import com.lenovo.lps.reaper.sdk.api.ParamMap
import java.util.concurrent.TimeoutException

internal class CrashReporter private constructor(context: Context) : Thread.UncaughtExceptionHandler {

    companion object {

        fun install(context: Context): CrashReporter = CrashReporter(context)
    }

    /**
     * Read before the init block replaces the default, since initializers run in declaration
     * order; in the other order it would capture this handler and forward to itself.
     */
    private val defaultHandler: Thread.UncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()

    init {
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(thread: Thread?, e: Throwable?) {
        if (e is TimeoutException) {
            AppLogger.warnAgain("uncaughtException", "TimeoutException e.message=" + e.message);
            return;
        }

        val paramMap = ParamMap()
        paramMap.put(1, "extra", "reason=" + e?.stackTraceToString() + ",name=" + e?.toString());
        Tracker.sendEvent(
            "E",
            "Crash",
            paramMap
        )
        AppLogger.error("CrashManager", paramMap.toString())
        AppLogger.error("CrashManager", e?.stackTraceToString() ?: "e is null")
        defaultHandler.uncaughtException(thread, e)
    }
}
