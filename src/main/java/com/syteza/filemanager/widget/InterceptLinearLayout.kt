/*
 * Remembers where the latest touch went down so that isClickStartRegion can report whether it fell
 * in the rightmost quarter of the width. Touch handling itself is left to LinearLayout.
 */
package com.syteza.filemanager.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import com.lenovo.leos.cloud.lcp.common.util.LogUtil

class InterceptLinearLayout(context: Context, attributeSet: AttributeSet?) : LinearLayout(context, attributeSet) {
    private var clickX : Float = 0F

    @JvmField
    var viewCache = mutableMapOf<Int, View?>()

    fun isClickStartRegion(): Boolean {
        LogUtil.d("InterceptLinearLayout", " isClickStartRegion, mClickX == ${clickX}, width == $width")

        // Integer maths: a width of 400 gives a threshold of 300, so a down at x 320 counts.
        return clickX >= width * 3/4
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_DOWN) {
            clickX = event.x
        }

        return super.onTouchEvent(event)
    }
}
