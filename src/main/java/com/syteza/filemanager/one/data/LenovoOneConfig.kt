/*
 * Keeps one shared set of private preferences holding whether the first-use dialog was confirmed.
 * `get` hands out a single cached wrapper, and the flag can only ever be set to true, never
 * cleared.
 */
package com.syteza.filemanager.one.data

import android.content.Context
import android.content.SharedPreferences

import com.syteza.filemanager.utils.AppLogger

class LenovoOneConfig private constructor(private val mConfig: SharedPreferences) {

    companion object {
        private const val TAG = "LenovoOneConfig"
        private const val LENOVO_ONE_CONFIG = "lenovo_one_config"

        @Volatile
        private var sInstance: LenovoOneConfig? = null

        /**
         * Returns the cached wrapper when one exists; otherwise it builds one inside the lock and
         * caches it for later calls.
         */
        fun get(context: Context): LenovoOneConfig {
            return sInstance ?: synchronized(this) {
                LenovoOneConfig(context.getSharedPreferences(LENOVO_ONE_CONFIG, Context.MODE_PRIVATE)).also {
                    sInstance = it
                }
            }
        }
    }

    object Key {
        const val DIALOG_FOR_FIRST_USE_CONFIRMED = "dialog_for_first_use_confirmed"
    }

    /**
     * False until `setLenovoOneDialogConfirmed` has been called, including on a fresh install.
     */
    fun isLenovoOneDialogConfirmed(): Boolean {
        return mConfig.getBoolean(Key.DIALOG_FOR_FIRST_USE_CONFIRMED, false)
    }

    fun setLenovoOneDialogConfirmed() {
        AppLogger.i(TAG, "setLenovoOneDialogConfirmed: ")
        val editor = mConfig.edit()
        editor.putBoolean(Key.DIALOG_FOR_FIRST_USE_CONFIRMED, true)
        // `apply` updates memory at once but writes to disk in the background.
        editor.apply()
    }
}
