/*
 * Shows a popup window that lists ItemModel entries as icon-and-title rows, drawing disabled
 * entries in their disabled state. Clicking an enabled row dismisses the popup and hands that
 * model to the callback given to setOnItemSelectedListener; clicks on disabled rows do nothing.
 * The init block estimates the popup's pixel size from the item count, and showAboveAnchor uses
 * that estimate to place the popup beside and above the anchor view. The listener should be set
 * before the popup is shown, since clicks made earlier only dismiss it.
 */
package com.syteza.filemanager.widget.fmBottomToolBar

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.syteza.filemanager.R
import com.syteza.filemanager.utils.DataFormatUtils

class BottomToolBarPopup(val context: Context, items: List<ItemModel>) : PopupWindow() {

    /**
     * Stays null until setOnItemSelectedListener is called, in which case a click only dismisses
     * the popup.
     */
    private var listener: ((ItemModel) -> Unit)? = null

    private var popupHeight = 0
    private var popupWidth = 0

    init {
        val contentView = LayoutInflater.from(context).inflate(R.layout.fm_bottom_toolbar_popup, null, false)

        val listView = contentView.findViewById<ListView>(R.id.popup_listView)
        listView.adapter = object : BaseAdapter() {
            override fun getCount(): Int {
                return items.size
            }

            override fun getItem(position: Int): Any {
                return items[position]
            }

            // Reports the model's own itemId rather than the position, so the id passed to the
            // click listener is the custom ID.
            override fun getItemId(position: Int): Long {
                val item = items[position]
                return item.itemId.toLong()
            }

            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                val itemView = LayoutInflater.from(context).inflate(R.layout.fm_bottom_toolbar_popup_item, null, false)

                val iconView = itemView.findViewById<ImageView>(R.id.item_icon)
                val titleView = itemView.findViewById<TextView>(R.id.item_title)

                val model = getItem(position) as ItemModel
                // A null icon leaves the row's image view as the item layout defines it.
                model.icon?.let { iconView.setImageDrawable(it) }
                titleView.text = model.title
                // Disabled rows are only styled here; onItemClick separately blocks them.
                titleView.isEnabled = model.isEnable
                iconView.isEnabled = model.isEnable

                return itemView
            }
        }

        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT

        elevation = context.resources.getDimensionPixelOffset(R.dimen.subhead_height).toFloat()
        this.contentView = contentView
        isFocusable = true
        isTouchable = true
        // Returning false never consumes a touch, so the popup's normal touch handling still runs.
        setTouchInterceptor { v, event ->
            interceptTouch(v, event)
        }

        animationStyle = R.style.AnimationRightPopupWindow
        val background = ResourcesCompat.getDrawable(context.resources, R.drawable.fm_bottom_toolbar_popup, null)
        setBackgroundDrawable(background)

        // 设置选中监听
        listView.setOnItemClickListener { parent, view, position, id ->
            onItemClick(items, parent, view, position, id)
        }

        // These are estimates rather than measurements, and showAboveAnchor needs them up front.
        // With 3 items the height is dpToPx(16) + 3 × dpToPx(43). Changing row or padding sizes in
        // the layouts means updating these numbers.
        popupHeight = DataFormatUtils.dpToPx(context, 16f) + DataFormatUtils.dpToPx(context, 43f) * items.size
        popupWidth = DataFormatUtils.dpToPx(context, 170f)
    }

    private fun interceptTouch(v: View, event: MotionEvent): Boolean {
        return false
    }

    /**
     * Position indexes the same list the adapter shows, so it always maps to the clicked model.
     */
    private fun onItemClick(items: List<ItemModel>, parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val model = items[position]
        if (!model.isEnable) {
            return
        }
        // Dismissing before invoking the listener means any code it runs sees the popup already
        // closed.
        dismiss()
        listener?.invoke(model)
    }

    fun setOnItemSelectedListener(listener: (ItemModel) -> Unit) {
        this.listener = listener
    }

    fun showAboveAnchor(v: View) {
        val location = IntArray(2)
        v.getLocationInWindow(location)

        // anchorX + anchorWidth − popupWidth puts the popup's right edge on the anchor's right
        // edge. The Y offset puts its estimated bottom dpToPx(52) above the anchor's bottom edge.
        val offsetX = location[0] - popupWidth + v.width
        val offsetY = location[1] - popupHeight + v.height - DataFormatUtils.dpToPx(context, 52f)
        showAtLocation(v, Gravity.NO_GRAVITY, offsetX, offsetY)
    }
}
