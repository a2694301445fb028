package com.syteza.filemanager.utils

import android.app.Activity
import android.graphics.Color
import android.os.Environment
import android.view.View
import com.syteza.filemanager.AppGlobals
import java.io.File

/**
 * Helpers for the system UI and the file access of the device's own ROM.
 */
object ZuiUtils {

    /**
     * True when the system lets this app read Android/data with plain file access, that is when a
     * direct listing shows folders of other apps; then the DocumentsUI detour is not needed.
     */
    @JvmStatic
    fun isAuthorized(): Boolean {
        val androidData = File(Environment.getExternalStorageDirectory(), "Android/data")
        val names = androidData.list() ?: return false
        val ownPackage = AppGlobals.getApplication()?.packageName
        return names.any { it != ownPackage }
    }

    /**
     * Draws the activity under a transparent navigation bar.
     */
    @JvmStatic
    fun setTransparentNavigationBar(activity: Activity) {
        val window = activity.window
        window.navigationBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
    }
}
