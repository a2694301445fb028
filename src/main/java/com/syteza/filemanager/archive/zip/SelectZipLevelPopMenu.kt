/*
 * Shows a popup list of every ZipLevel value, puts a check icon on the row equal to selectedLevel,
 * and passes the tapped value to a listener. The init block inflates the layout, sizes the card,
 * installs an adapter over ZipLevel.values() and sets up the window. A click closes the popup and
 * then calls the listener from setOnItemClickListener. That listener is read only at click time,
 * so it can be set after construction.
 */
package com.syteza.filemanager.archive.zip

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.syteza.filemanager.R

/**
 * 选择压缩等级的下拉菜单
 */
class SelectZipLevelPopMenu(context: Context, selectedLevel: ZipLevel, width: Int) : PopupWindow() {

    /**
     * Null until setOnItemClickListener is called; a click before that only dismisses the popup.
     */
    private var itemClickListener: ((ZipLevel) -> Unit)? = null

    init {
        val inflateView = LayoutInflater.from(context).inflate(R.layout.privacy_space_sort_pop_menu, null, false)
        // The card gets the same width as the window set below, so the list fills the popup.
        inflateView.findViewById<View>(R.id.cardView).layoutParams.width = width
        val listView = inflateView.findViewById<ListView>(R.id.sortListView)
        // The order of values() sets both the row order and the position-to-level mapping used by
        // getView and the click handler.
        val zipLevelList = ZipLevel.values()
        listView.adapter = object : BaseAdapter() {
            override fun getCount(): Int = zipLevelList.size

            override fun getItem(position: Int): Any = zipLevelList[position].title(context)

            override fun getItemId(position: Int): Long = position.toLong()

            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                // Inflates a new row on every call and ignores convertView, so no state from a
                // recycled row can carry over.
                val view = LayoutInflater.from(context).inflate(R.layout.file_sort_pop_menu_item, null, false)
                val item = getItem(position).toString()
                val titleTextView = view.findViewById<TextView>(R.id.titleTextView)
                val selectedImageView = view.findViewById<ImageView>(R.id.selectedImageView)
                selectedImageView.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.privacy_space_sort_select_icon, null))
                titleTextView.text = item
                // Only the row equal to selectedLevel shows the icon; INVISIBLE keeps the icon's
                // space in the layout on the other rows.
                selectedImageView.visibility = if (selectedLevel == zipLevelList[position]) View.VISIBLE else View.INVISIBLE
                return view
            }

        }

        this.width = width
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        elevation =
            context.resources.getDimensionPixelOffset(R.dimen.action_bar_popup_floating_window_z).toFloat()
        contentView = inflateView
        isFocusable = true
        isTouchable = true
        // Returning false hands every touch on to the popup's normal handling.
        setTouchInterceptor { _, _ -> false }
        animationStyle = R.anim.pop_menu_enter
        setBackgroundDrawable(
            ResourcesCompat.getDrawable(
                context.resources,
                R.drawable.overflow_menu_background,
                null
            )
        )

        // dismiss runs before the listener, so the popup is already closing when the listener sees
        // the level.
        listView.setOnItemClickListener { _, _, position, _ ->
            dismiss()
            itemClickListener?.invoke(zipLevelList[position])
        }
    }

    fun setOnItemClickListener(listener: (ZipLevel) -> Unit) {
        itemClickListener = listener
    }


}
