/*
 * Backs a list of backup entries with on/off switches, followed by a non-clickable divider row and
 * one last row that is not tied to any entry. updateFiles replaces the list under a lock and
 * toggleByPath flips one entry's selection, and both refresh the view afterwards. getView reads
 * the same list to draw each row, choosing a layout from getItemViewType.
 */
package com.syteza.filemanager.latest

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Switch
import android.widget.TextView
import com.syteza.filemanager.R
import com.syteza.filemanager.absstorage.AppFile
import com.syteza.filemanager.sync.BackupRepository

class BackupAppFileAdapter(private val context: Context) : BaseAdapter() {

    private val files = ArrayList<AppFile>()

    fun updateFiles(newFiles: List<AppFile>?) {
        synchronized(this) {
            files.clear()
            newFiles?.let { files.addAll(it) }
        }
        notifyDataSetChanged()
    }

    /**
     * Flips isSelected on the first entry whose key equals path and returns the new state. A null
     * path returns false at once; no match also returns false, though the list is still refreshed.
     */
    fun toggleByPath(path: String?): Boolean {
        if (path == null) return false
        val target = synchronized(this) {
            files.firstOrNull { it.key == path }
        }
        if (target != null) {
            target.isSelected = !target.isSelected
        }
        notifyDataSetChanged()
        return target?.isSelected == true
    }

    /**
     * Adds two rows beyond the entries. With 3 entries the count is 5: positions 0–2 are entries,
     * 3 is the divider and 4 is the extra row.
     */
    override fun getCount(): Int = files.size + 2

    override fun getItem(position: Int): Any? = files.getOrNull(position)

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getItemViewType(position: Int): Int {
        return if (position == files.size) 1 else super.getItemViewType(position)
    }

    override fun getViewTypeCount(): Int = 2

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val type = getItemViewType(position)
        return if (type == 0) {
            val view = convertView ?: LayoutInflater.from(context)
                .inflate(R.layout.sub_logo_layout_2, parent, false)
            val textView = view.findViewById<TextView>(R.id.logo_text)
            val switchView = view.findViewById<Switch>(R.id.logo_switch)
            // Null for the extra last row, which then shows the scanner name and a switch set from
            // the Wi-Fi-only sync setting.
            val item = getItem(position) as? AppFile

            textView.text = item?.let { AppFile.getDisplayName(context, it.key) }
                ?: context.getString(R.string.file_scanner_name)
            switchView.isChecked = item?.isSelected
                ?: BackupRepository.getInstance(context.applicationContext).isWifiOnlySync()

            view.setBackgroundColor(Color.TRANSPARENT)
            view.tag = item
            view
        } else {
            convertView ?: LayoutInflater.from(context)
                .inflate(R.layout.sub_logo_divider, parent, false)
        }
    }

    override fun isEnabled(position: Int): Boolean {
        return if (position == files.size) false else super.isEnabled(position)
    }
}
