package com.syteza.filemanager.utils

import android.content.Context
import android.content.res.Configuration
import androidx.annotation.DimenRes

fun Context.getDimenPixelSize(@DimenRes resourceId: Int): Int = resources.getDimensionPixelSize(resourceId)

/**
 * Square or undefined orientation counts as not landscape.
 */
fun Context.isLandscape(): Boolean = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
