package com.syteza.filemanager.utils

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import kotlin.ranges.IntRange

/**
 * The span runs from first up to, not including, last, so 2..4 colors indices 2 and 3; an end
 * past length throws IndexOutOfBoundsException.
 */
fun CharSequence.toColorSpan(range: IntRange, color: Int): CharSequence {
    val spanValue = SpannableString(this)
    spanValue.setSpan(
        ForegroundColorSpan(color),
        range.first,
        range.last,
        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
    )
    return spanValue
}
