/*
 * Throttled click that calls gotoTfCard for IStorage.Name.TFCARD, with null or false for every
 * other argument, and updates the shared lastClick ref.
 */
package com.syteza.filemanager

import android.view.View
import com.syteza.filemanager.absstorage.IStorage
import kotlin.jvm.internal.Ref

class ThrottledTfCardClick(
    private val lastClick: Ref.LongRef,
    private val intervalMs: Long,
    private val activity: MainActivity,
) : View.OnClickListener {
    override fun onClick(view: View) {
        val now = System.currentTimeMillis()
        // A click exactly intervalMs after the last one is still ignored, because the gap must be
        // strictly greater.
        if (now - lastClick.element > intervalMs) {
            lastClick.element = now
            activity.gotoTfCard(IStorage.Name.TFCARD, null, null, false, false, null, false)
        }
    }
}
