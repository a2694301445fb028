/*
 * Calls gotoEmmc with an empty string and false, but only when more than intervalMs has passed
 * since the time in the shared lastClick ref.
 */
package com.syteza.filemanager

import android.view.View
import kotlin.jvm.internal.Ref

class ThrottledDefaultClick(
    private val lastClick: Ref.LongRef,
    private val intervalMs: Long,
    private val activity: MainActivity,
) : View.OnClickListener {
    override fun onClick(view: View) {
        val now = System.currentTimeMillis()
        if (now - lastClick.element > intervalMs) {
            lastClick.element = now
            activity.gotoEmmc("", false)
        }
    }
}
