/*
 * Builds one row for each SelectionType in SelectionPopMenu's list, with no position offset, so
 * getItem is the title of types[position]. Each row is inflated fresh and shows the selection icon
 * only when its title matches the selected type's title.
 */
package com.syteza.filemanager.sort

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.syteza.filemanager.R

class SelectionTypeAdapter(
    private val count: Int,
    private val types: List<SelectionPopMenu.SelectionType>,
    private val context: Context,
    private val selectedType: SelectionPopMenu.SelectionType
) : BaseAdapter() {
    override fun getCount(): Int {
        return count
    }

    override fun getItem(position: Int): Any {
        return types[position].title(context)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * The lint suppression covers inflating a new row on every call instead of reusing
     * convertView.
     */
    @SuppressLint("ViewHolder")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val rootView = LayoutInflater.from(parent!!.context).inflate(R.layout.metadata_sort_selection_popup_menu_row_layout, null, false)
        val title = getItem(position).toString()
        val titleText = rootView.findViewById<TextView>(R.id.sort_popup_title)!!
        val icon = rootView.findViewById<ImageView>(R.id.sort_popup_icon)!!
        icon.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.selection_popup_select, null))
        titleText.text = title
        // Unselected rows use INVISIBLE rather than GONE, so the icon still takes up its space.
        icon.visibility = (if (title == selectedType.title(context)) View.VISIBLE else View.INVISIBLE).apply {  }
        return rootView
    }
}
