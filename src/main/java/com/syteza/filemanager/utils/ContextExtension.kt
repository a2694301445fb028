/*
 * Context shortcuts for screen width in pixels, dimension resources and orientation.
 */
package com.syteza.filemanager.utils

import android.content.Context
import android.content.res.Configuration
import android.util.DisplayMetrics
import android.view.WindowManager

val Context.screenWidth: Int
    get() {
        val manager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val defaultDisplay = manager.defaultDisplay

        val metric = DisplayMetrics()
        // The metrics reflect the current orientation, so the width swaps with the height on
        // rotation.
        defaultDisplay.getMetrics(metric)
        return metric.widthPixels
    }

fun Context.getDimensionPixelSize(id: Int): Int {
    return resources.getDimensionPixelSize(id)
}

fun Context.isLand(): Boolean {
    // Only ORIENTATION_LANDSCAPE counts; portrait or undefined orientations return false.
    return resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
}
