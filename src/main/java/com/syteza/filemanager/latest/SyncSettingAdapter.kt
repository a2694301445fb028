/*
 * Shows one switch row per AppFile, then a divider row, then one extra switch row for the
 * Wi-Fi-only sync setting. update(list) replaces the backing list under a lock. update(path) flips
 * the matching item's selection. Both then call notifyDataSetChanged so getView rebinds the rows.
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

class SyncSettingAdapter(private val context: Context) : BaseAdapter() {


    private val items = ArrayList<AppFile>()

    /**
     * A null list just clears the rows.
     */
    fun update(items: List<AppFile>?) {
        synchronized(this) {
            this.items.clear()
            if (items != null) {
                this.items.addAll(items)
            }
        }
        notifyDataSetChanged()
    }

    //更新是否可以同步
    fun update(beginPath : String?) : Boolean {

        if(beginPath == null) {
            return false
        }

        var findItem : AppFile? = null
        synchronized(this) {
            // Linear search by key; only the first matching item is toggled.
            for (item in this.items) {
                if(item.key == beginPath) {
                    findItem = item
                    break
                }
            }
        }

        findItem?.let {
            it.isSelected = !it.isSelected
        }
        notifyDataSetChanged()

        // True only when an item was found and is now selected, e.g. a found item that was
        // unselected becomes selected and returns true; a missing key returns false.
        return findItem != null && findItem!!.isSelected
    }

    override fun getCount(): Int {
        // Two extra rows, the divider and the Wi-Fi row; with 3 items the count is 5: positions
        // 0–2 are items, 3 the divider, 4 the Wi-Fi row.
        return items.size + 2;
    }

    override fun getItem(position: Int): Any? {
        //只提供0-size的item
        return if (position in 0..items.size - 1) {
            items[position]
        } else {
            null
        }
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getViewTypeCount(): Int {
        return 2
    }

    override fun isEnabled(position: Int): Boolean {
        // Keeps the divider row from being clicked; every other row uses the base default.
        if(position == items.size) {
            return false
        } else {
            return super.isEnabled(position)
        }
    }

    override fun getItemViewType(position: Int): Int {
        if(position == items.size) {
            return 1
        } else {
            // The BaseAdapter default is 0, so every row except the divider uses the switch
            // layout.
            return super.getItemViewType(position)
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView: View? = convertView
        if (getItemViewType(position) == 0) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.sync_setting_item, parent, false)
            }


            val title: TextView = convertView!!.findViewById(R.id.sync_setting_item_title)
            val switch: Switch = convertView.findViewById(R.id.sync_setting_item_switch)
            // Null at position size+1, so that row takes its title and checked state from the
            // Wi-Fi-only setting instead.
            val applicationInfo = getItem(position) as? AppFile


            title.text =
                applicationInfo?.let { AppFile.getDisplayName(context, it.key) }
                    ?: context.getString(R.string.setting_sync_wifi_only)

            //设置开关状态
            val isChecked = applicationInfo?.isSelected
                ?: BackupRepository.getInstance(context.applicationContext).isWifiOnlySync()
            switch.setChecked(isChecked)

            convertView.setBackgroundColor(Color.TRANSPARENT)
            // The tag is the row's AppFile, or null on the Wi-Fi row.
            convertView.setTag(applicationInfo)
        } else {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.sync_setting_group_divider, parent, false)
            }
        }

        return convertView
    }


}
