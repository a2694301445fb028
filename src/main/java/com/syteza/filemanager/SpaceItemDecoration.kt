/*
 * Item decoration that adds spacingInPixel pixels below each RecyclerView row; the default of 0
 * adds none.
 */
package com.syteza.filemanager

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpaceItemDecoration(private var spacingInPixel: Int = 0) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // Set after super, which clears the rect to zero.
        outRect.bottom  = spacingInPixel
    }
}
