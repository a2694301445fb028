/*
 * Supplies the rows for SortPopMenu's list: sort-type titles, one divider row, then order-type
 * titles, with a checkmark on the currently selected entries. count is passed in rather than
 * worked out here, so it alone decides whether the divider and order rows are reached. Order rows
 * are found by subtracting sortTypes.size + 1 from the position.
 */
package com.syteza.filemanager.sort

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.syteza.filemanager.R
import com.syteza.filemanager.sort.Sort.OrderType
import com.syteza.filemanager.sort.Sort.SortType

internal class SortPopMenuAdapter(
    private val count: Int,
    private val sortTypes: List<SortType>,
    private val context: Context,
    private val orderTypes: List<OrderType>,
    private val selectedSortType: SortType,
    private val selectedOrderType: OrderType
) : BaseAdapter() {

    override fun getCount(): Int {
        return count
    }

    /**
     * Returns the localized title for the row; the divider position returns an empty string.
     */
    override fun getItem(position: Int): Any? {
        if (position < sortTypes.size) {
            return sortTypes[position].title(context)
        }else if (position == sortTypes.size) {
            return ""
        }else{
            return orderTypes[position -(sortTypes.size+1)].title(context)
        }
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Every call inflates a new view and ignores convertView; the divider row uses its own layout.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        if (position == sortTypes.size) {
            val view = LayoutInflater.from(parent!!.context).inflate(R.layout.widget_sort_pop_menu_divider, null, false)
            return view
        }
        val view = LayoutInflater.from(parent!!.context).inflate(R.layout.widget_sort_pop_menu_item, null, false)
        val title = getItem(position).toString()
        val titleView = view.findViewById<TextView>(R.id.messagePopMenuTextView)!!
        val imageView = view.findViewById<ImageView>(R.id.messagePopMenuImageView)!!
        imageView.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.zui_ic_checkmark_s_mtrl, null))
        titleView.text = title
        // The checkmark is shown when the row's title text equals the title of the selected type.
        // Other rows keep the icon INVISIBLE, which still reserves its space.
        if (position < sortTypes.size){
            imageView.visibility = if (title != selectedSortType.title(context)) View.INVISIBLE else View.VISIBLE
        }else{
            imageView.visibility = if (title != selectedOrderType.title(context)) View.INVISIBLE else View.VISIBLE
        }
        return view
    }
}
