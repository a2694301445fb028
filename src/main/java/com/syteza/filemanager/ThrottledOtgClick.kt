/*
 * Throttled click that calls gotoOtg for IStorage.Name.OTG. It passes this listener's index as the
 * last argument and null or false for the rest.
 */
package com.syteza.filemanager

import android.view.View
import com.syteza.filemanager.absstorage.IStorage
import kotlin.jvm.internal.Ref

class ThrottledOtgClick(
    private val lastClick: Ref.LongRef,
    private val intervalMs: Long,
    private val activity: MainActivity,
    private val index: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        val now = System.currentTimeMillis()
        // With intervalMs 500 and a last click at 1000, a click at 1400 is ignored and a click at
        // 1600 goes through.
        if (now - lastClick.element > intervalMs) {
            lastClick.element = now
            activity.gotoOtg(IStorage.Name.OTG, null, null, false, false, null, false, false, null, index)
        }
    }
}
