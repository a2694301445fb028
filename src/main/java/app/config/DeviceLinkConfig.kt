/*
 * Keeps one yes/no confirmation flag in a private SharedPreferences file, reached through one
 * stored instance. The flag reads false until setDialogConfirmed writes true, and nothing here
 * sets it back.
 */
package app.config

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.syteza.filemanager.utils.AppLogger

class DeviceLinkConfig private constructor(private val preferences: SharedPreferences) {
    fun isDialogConfirmed() = preferences.getBoolean(DIALOG_FOR_FIRST_USE_CONFIRMED, false)

    fun setDialogConfirmed() {
        AppLogger.info("DeviceLinkConfig", "setDeviceLinkDialogConfirmed: ")
        // The androidx edit block applies by default, so the disk write is asynchronous while
        // reads in this process see it at once.
        preferences.edit {
            putBoolean(DIALOG_FOR_FIRST_USE_CONFIRMED, true)
        }
    }
    companion object {
        @Volatile
        private var instance: DeviceLinkConfig? = null
        private const val CONFIG_FILE_NAME = "lenovo_one_config"
        private const val DIALOG_FOR_FIRST_USE_CONFIRMED = "dialog_for_first_use_confirmed"
        /**
         * Once an instance is stored, later calls return it and ignore their context.
         */
        fun getInstance(context: Context) = instance ?: synchronized(this) {
            val sharedPreferences = context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE)
            DeviceLinkConfig(sharedPreferences).also { instance = it }
        }
    }
}
