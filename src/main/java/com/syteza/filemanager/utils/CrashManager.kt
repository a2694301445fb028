/*
 * Crash reporter that replaces the process-wide uncaught exception handler and chains to the
 * previous one.
 */
package com.syteza.filemanager.utils

import android.content.Context

import com.lenovo.lps.reaper.sdk.api.ParamMap

class CrashManager private constructor(context: Context) :
    Thread.UncaughtExceptionHandler {
    private var mDefaultHandler: Thread.UncaughtExceptionHandler

    companion object {
        /**
         * Each call builds a new instance that installs itself, so repeated calls stack handlers.
         */
        fun init(context: Context): CrashManager {
            return CrashManager(context)
        }
    }

    init {
        // The previous handler must be saved before replacement so crashes still reach it.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(
        t: Thread?,
        e: Throwable?
    ) {
        // The stack trace and message are packed into one "extra" parameter for the tracked Crash
        // event.
        val params = ParamMap().apply {
            put(1, "extra", "reason=${e?.stackTraceToString()},name=${e?.toString()}")
        }
        TrackerEx.trackEvent("E", "Crash", params)
        AppLogger.e("CrashManager", params.toString())
        AppLogger.e("CrashManager", e?.stackTraceToString() ?: "e is null")
        // Delegating last lets tracking and logging finish before the previous handler, which may
        // end the process.
        mDefaultHandler.uncaughtException(t, e)

    }
}
