/*
 * Shows a list of strings in an AdapterView with one privacy_name_item row per entry, setting each
 * row's name text from the list.
 */
package com.syteza.filemanager.privacySpace

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.syteza.filemanager.R

// 显示字符串列表的适配器
internal class PrivacySpaceNameAdapter(private val names: ArrayList<String>, private val fragment: PrivacySpaceFragment) : BaseAdapter() {
    override fun isEnabled(position: Int): Boolean {
        return true
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return createItemView(position, convertView, parent)
    }

    private fun createItemView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses a recycled row when one is given; a new row is inflated against parent for its
        // layout params but is not attached to it.
        val view = convertView ?: fragment.layoutInflater.inflate(
            R.layout.privacy_name_item, parent, false)
        view.findViewById<TextView>(R.id.name).text = names[position]
        return view
    }

    override fun getCount(): Int {
        return names.size
    }

    override fun getItem(position: Int): Any {
        return names[position]
    }

    override fun getItemId(position: Int): Long {
        // The position doubles as the id, so ids shift when entries are inserted or removed.
        return position.toLong()
    }
}
