/*
 * Shows a pop-up list of menu items, each with an optional icon, a title and an enabled state. The
 * constructor inflates the layout, fills the list through an inline adapter and sets up the
 * window. It also estimates the pop-up's size from the item count. showUp uses that size to place
 * the window against an anchor view. Taps on enabled items close the window and go to the listener
 * set through setOnItemClickListener.
 */
package com.syteza.filemanager.widget.fmBottomToolBar

import android.content.Context
import android.view.Gravity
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
import com.syteza.filemanager.utils.ConversionUtils

class FmBottomMoreMenu(val context: Context, items: List<ItemModel>) : PopupWindow() {

    private var itemClickListener: ((ItemModel) -> Unit)? = null
    /**
     * Estimated from dp constants rather than measured, and read only by showUp for positioning.
     */
    private var popupWidth: Int
    private var popupHeight: Int

    init {
        val anchorView = LayoutInflater.from(context).inflate(R.layout.bottom_toolbar_more_menu, null, false)
        val listView = anchorView.findViewById<ListView>(R.id.listView)
        listView.adapter = object : BaseAdapter() {
            override fun getCount(): Int {
                return items.size
            }

            override fun getItem(position: Int): Any {
                return items[position]
            }

            override fun getItemId(position: Int): Long {
                return items[position].itemId.toLong()
            }

            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                // Each call inflates a new row and ignores convertView.
                val view = LayoutInflater.from(context).inflate(R.layout.bottom_toolbar_more_menu_item, null, false)

                val iconImageView = view.findViewById<ImageView>(R.id.iconImageView)
                val titleTextView = view.findViewById<TextView>(R.id.titleTextView)

                val item = getItem(position) as ItemModel

                // When icon is null, the image view keeps whatever its layout sets.
                item.icon?.let {
                    iconImageView.setImageDrawable(item.icon)
                }
                titleTextView.text = item.title
                titleTextView.isEnabled = item.isEnable
                iconImageView.isEnabled = item.isEnable
                return view
            }
        }

        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        elevation = context.resources.getDimensionPixelOffset(R.dimen.action_bar_popup_floating_window_z).toFloat()
        contentView = anchorView

        // 让 PopupWindow 的外部区域也能点击关闭窗口
        isFocusable = true
        isTouchable = true
        setTouchInterceptor { _, _ ->
            // 返回 false，不拦截触摸事件
           return@setTouchInterceptor false
        }

        // 动画
        animationStyle = R.anim.pop_menu_enter

        // 背景
        setBackgroundDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.overflow_menu_background, null))

        listView.setOnItemClickListener { _, _, position, _ ->
            val item = items[position]
            // A tap on a disabled item neither closes the menu nor reaches the listener.
            if (!item.isEnable) {
                return@setOnItemClickListener
            }
            // The window is dismissed before the listener runs, so the listener sees it already
            // closed.
            dismiss()
            itemClickListener?.invoke(item)
        }
        // The height is 16 dp plus 43 dp per row, so three items give 16 + 129 = 145 dp, converted
        // to pixels.
        popupHeight = ConversionUtils.dp2px(context, 16.0f) + ConversionUtils.dp2px(context, 43.0f) * items.size
        popupWidth = ConversionUtils.dp2px(context, 170.0f)
    }

    fun setOnItemClickListener(listener: (ItemModel) -> Unit) {
        itemClickListener = listener
    }


    /**
     * Shows the menu above the anchor view, aligned to its right edge.
     */
    fun showUp(v: View) {
        val location = IntArray(2)
        v.getLocationInWindow(location)
        // This places the pop-up's right edge on the anchor's right edge. For example, anchor x
        // 900, width 100 and popupWidth 340 give 660.
        val dx = (location[0] - popupWidth + v.width)
        // The pop-up's bottom edge is set on the anchor's bottom edge, then raised a further 52
        // dp.
        val dy = (location[1] - popupHeight + v.height - ConversionUtils.dp2px(
            context, 52.0f
        ))
        showAtLocation(v, Gravity.NO_GRAVITY, dx, dy)
    }
}
