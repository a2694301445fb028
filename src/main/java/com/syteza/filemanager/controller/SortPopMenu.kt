/*
 * Shows the strings in `list` in a floating popup, marks the row equal to `selected` with an
 * image, and reports the tapped row's position to one callback. The constructor inflates the
 * layout, binds an anonymous adapter over `list`, then sets the window's size, elevation,
 * animation and background. The click handler reads the callback field only when a row is tapped,
 * so setOnItemClickListener works whether it is called before or after the popup is shown.
 */
package com.syteza.filemanager.controller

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
 * `selected` is matched to `list` entries by string equality: every entry equal to it shows the
 * mark, and if none matches, no row is marked.
 */
class SortPopMenu(context: Context, val list: List<String>, val selected: String) : PopupWindow() {
    private var itemClickListener: ((Int) -> Unit)? = null

    init {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.file_sort_pop_menu, null, false)
        val listView: ListView = view.findViewById(R.id.listView)
        listView.adapter = object : BaseAdapter() {
            override fun getCount(): Int {
                return list.size
            }

            override fun getItem(position: Int): Any {
                return list[position]
            }

            override fun getItemId(position: Int): Long {
                return position.toLong()
            }

            // Each call inflates a new row. The marker is made INVISIBLE rather than GONE, so it
            // keeps its space and unmarked rows line up with the marked one.
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.file_sort_pop_menu_item, null, false)
                val title = getItem(position).toString()
                val titleTextView: TextView = itemView.findViewById(R.id.titleTextView)
                val imageView: ImageView = itemView.findViewById(R.id.selectedImageView)
                titleTextView.text = title
                imageView.visibility = when {
                    title == selected -> View.VISIBLE
                    else -> View.INVISIBLE
                }
                return itemView
            }
        }

        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        elevation = context.resources.getDimensionPixelOffset(R.dimen.action_bar_popup_floating_window_z)
            .toFloat()
        contentView = view
        isFocusable = true
        isTouchable = true
        // Returning false consumes no touches here, so all of them go through the window's normal
        // dispatch to the list.
        setTouchInterceptor { _, _ ->
            false
        }
        animationStyle = R.anim.pop_menu_enter
        setBackgroundDrawable(
            ResourcesCompat.getDrawable(
                context.resources,
                R.drawable.overflow_menu_background,
                null
            )
        )

        // The popup is dismissed before the callback runs. The callback gets the row index into
        // `list`, so tapping the third entry passes 2. With no listener set, a tap only closes the
        // menu.
        listView.setOnItemClickListener { _, _, position, _ ->
            dismiss()
            itemClickListener?.invoke(position)
        }

    }

    /**
     * Replaces any earlier listener, because only one is kept.
     */
    fun setOnItemClickListener(listener: (Int) -> Unit) {
        itemClickListener = listener
    }
}
