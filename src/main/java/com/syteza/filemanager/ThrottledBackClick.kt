/*
 * Calls gotoLatest on the activity only when more than intervalMs has passed since the time in the
 * shared lastClick ref, and then updates that time.
 */
package com.syteza.filemanager

import android.view.View
import kotlin.jvm.internal.Ref

class ThrottledBackClick(
    private val lastClick: Ref.LongRef,
    private val intervalMs: Long,
    private val activity: MainActivity,
) : View.OnClickListener {
    override fun onClick(view: View) {
        val now = System.currentTimeMillis()
        if (now - lastClick.element > intervalMs) {
            lastClick.element = now
            activity.gotoLatest()
        }
    }
}
