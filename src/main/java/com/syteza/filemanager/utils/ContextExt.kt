package com.syteza.filemanager.utils

import android.content.Context
import android.content.res.Configuration
import androidx.annotation.DimenRes

fun Context.getDimenPixelSize(@DimenRes resourceId: Int): Int = resources.getDimensionPixelSize(resourceId)

/**
 * dp to pixels at this context's display density, rounded to the nearest pixel.
 */
fun Context.dpToPx(dp: Float): Int = DataFormatUtils.dpToPx(this, dp)

/**
 * Square or undefined orientation counts as not landscape.
 */
fun Context.isLandscape(): Boolean = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
