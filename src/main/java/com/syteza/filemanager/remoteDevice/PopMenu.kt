package com.syteza.filemanager.remoteDevice

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.PopupWindow
import androidx.core.content.res.ResourcesCompat
import com.syteza.filemanager.R

/**
 * A drop-down menu of plain text items. A tap closes the menu and passes the item's position to
 * the click listener; showAsDropDown (of PopupWindow) places it under the anchor.
 */
class PopMenu(context: Context, items: List<String>) : PopupWindow() {
    private var itemClickListener: ((Int) -> Unit)? = null

    init {
        val itemAdapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, items)
        val listView = ListView(context).apply {
            adapter = itemAdapter
            onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
                dismiss()
                itemClickListener?.invoke(position)
            }
        }
        contentView = listView
        // A ListView does not measure its rows for a wrap_content width, so the menu is as wide as
        // its widest row.
        var widest = 0
        val unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        for (position in items.indices) {
            val row = itemAdapter.getView(position, null, listView)
            row.measure(unspecified, unspecified)
            widest = maxOf(widest, row.measuredWidth)
        }
        width = widest
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true
        elevation = context.resources.getDimensionPixelOffset(R.dimen.control_shadow_normal_elevation).toFloat()
        setBackgroundDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.sort_popup_menu_background, null))
    }

    fun setOnItemClickListener(listener: (Int) -> Unit) {
        itemClickListener = listener
    }

    fun setOnItemClick(listener: (Int) -> Unit) = setOnItemClickListener(listener)
}
