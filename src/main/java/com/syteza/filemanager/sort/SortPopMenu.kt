/*
 * Shows a popup list where the user picks a sort type and a sort direction, and reports the choice
 * through the listener set by setOnSortListener. The rows are the sort types first, then one
 * divider, then the order types. SortPopMenuAdapter draws these rows, and handleItemClick maps a
 * clicked position back using the same layout. When DEFAULT is offered and currently selected, the
 * divider and order rows are left out. The popup dismisses itself when the hosting
 * AppCompatActivity is destroyed.
 */
package com.syteza.filemanager.sort

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.PopupWindow
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.syteza.filemanager.R
import com.syteza.filemanager.sort.Sort.OrderType
import com.syteza.filemanager.sort.Sort.SortType

class SortPopMenu(
    context: Context,
    selectedSortType: SortType,
    selectedOrderType: Sort.OrderType,
    showDefault: Boolean = false
): PopupWindow() {

    private var listener: ((sortType: SortType, orderType: OrderType) -> Unit)? = null
    private var dismissListener: (() -> Unit)? = null

    init {

        var count = 0
        val sortTypes = SortType.values().toMutableList()
        var orderTypes = OrderType.values().toList()
        if (!showDefault){
            sortTypes.remove(SortType.DEFAULT)
        }

        // In this case only the sort-type rows remain. Otherwise, for example with showDefault
        // false, three sort types, one divider and two order types give a count of 6.
        if (showDefault && selectedSortType == SortType.DEFAULT){
            orderTypes = emptyList()
            count = sortTypes.size
        }else{
            count = sortTypes.size + orderTypes.size + 1
        }

        val view = LayoutInflater.from(context).inflate(R.layout.widget_sort_pop_menu, null, false)
        val listView = view.findViewById<ListView>(R.id.popMenuListView)!!
        listView.adapter = SortPopMenuAdapter(count, sortTypes, context, orderTypes, selectedSortType, selectedOrderType)

        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        elevation = context.resources.getDimensionPixelOffset(R.dimen.zui_elevation_shadow_3).toFloat()
        contentView = view
        isFocusable = true
        isTouchable = true //可点击
        // Returning false means the interceptor never consumes a touch, so every touch goes
        // through the popup's normal handling.
        setTouchInterceptor { _, _ -> consumeTouch() }
        animationStyle = R.style.SortPopMenuAnim
        setBackgroundDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.zui_popup_menu_bg, null))
        listView.setOnItemClickListener { parent, itemView, pos, id -> handleItemClick(sortTypes, selectedOrderType, selectedSortType, parent, itemView, pos, id) }

        setOnDismissListener { notifyDismissed() }

        // Only an AppCompatActivity context gets the lifecycle observer; with any other context
        // the popup is not dismissed automatically on destroy.
        val activity = context as? AppCompatActivity
        activity?.lifecycle?.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                super.onDestroy(owner)
                if (isShowing) {
                    dismiss()
                }
            }
        })
    }

    private fun consumeTouch(): Boolean {
        return false
    }

    private fun handleItemClick(
        sortTypes: MutableList<SortType>,
        selectedOrderType: Sort.OrderType,
        selectedSortType: SortType,
        parent: AdapterView<*>?,
        view: View?,
        pos: Int,
        id: Long,
    ) {
        // The popup is dismissed on every click, including a click on the divider row.
        dismiss()
        if (pos < sortTypes.size) {
            // Choosing DEFAULT always reports DESCEND.
            if (sortTypes[pos] == SortType.DEFAULT){
                listener?.invoke(sortTypes[pos], OrderType.DESCEND)
            }else{
                listener?.invoke(sortTypes[pos], selectedOrderType)
            }
        } else if (pos != sortTypes.size) {
            listener?.invoke(selectedSortType, OrderType.values()[(pos - sortTypes.size - 1)])
        }
    }

    private fun notifyDismissed() {
        dismissListener?.invoke()
    }

    fun setOnSortListener(listener: (sortType: SortType, orderType: OrderType) -> Unit) {
        this.listener = listener
    }

}
