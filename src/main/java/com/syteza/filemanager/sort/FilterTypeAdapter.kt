/*
 * Supplies the rows for FilterPopMenu's list, with a divider inserted at position 1. getItem and
 * getView use the same position mapping as the menu's click handler: position 0 is types[0],
 * position 1 has no type, and positions from 2 map to types[position - 1]. Each non-divider row
 * shows the type's title, and shows the check icon only when that title matches the selected
 * type's title.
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

/**
 * count comes from the caller and must be types.size + 1. With that value the shifted mapping
 * reaches every type, and the last position, count - 1, maps to the last type.
 */
class FilterTypeAdapter(private val count: Int, private val types: List<FilterPopMenu.FilterType>, private val context: Context, private val selectedType: FilterPopMenu.FilterType) : BaseAdapter() {
    override fun getCount(): Int {
        return count
    }

    override fun getItem(position: Int): Any {
        if(position < 1){
            return types[position].title(context)
        }
        return if (position == 1) {
            ""
        } else {
            types[position - 1].title(context)
        }
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * A new view is inflated on every call, and convertView is never reused. Rows are matched to
     * the selection by title text, so two types that shared a title would both show the icon.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        if (position == 1) {
            return LayoutInflater.from(parent!!.context).inflate(R.layout.popmenu_line, null, false)
        }
        val rootView = LayoutInflater.from(parent!!.context).inflate(R.layout.metadata_sort_popup_menu_row1styout, null, false)
        val title = getItem(position).toString()
        val titleText = rootView.findViewById<TextView>(R.id.sort_popup_title)!!
        val icon = rootView.findViewById<ImageView>(R.id.sort_popup_icon)!!
        icon.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.sort_popup_select, null))
        titleText.text = title
        if(position < types.size){
            icon.visibility = (if (title == selectedType.title(context)) View.VISIBLE else View.INVISIBLE).apply {  }
        }else{
            icon.visibility = (if (title == selectedType.title(context)) View.VISIBLE else View.INVISIBLE).apply {  }
        }
        return rootView
    }
}
