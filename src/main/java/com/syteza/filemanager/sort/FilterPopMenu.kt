/*
 * Shows a popup list of document filters and passes the tapped FilterType to the callback set with
 * setOnFilterTypeListener. The list has one more row than there are types, because
 * FilterTypeAdapter draws row 1 as a divider. Positions after the divider are therefore shifted
 * down by one when mapped back to a type. Any tap dismisses the menu first, and a tap on the
 * divider reports nothing.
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

import androidx.core.content.res.ResourcesCompat

import com.syteza.filemanager.R

class FilterPopMenu(context: Context, selectedType: FilterType) : PopupWindow() {
    private var listener: ((FilterType) -> Unit)? = null
    private var dismissListener: (() -> Unit)? = null

    init {
        val filterTypes = FilterType.values().toList()
        // One extra row for the divider placed after the first entry
        val size = filterTypes.size + 1
        val rootView = LayoutInflater.from(context).inflate(R.layout.metadata_sort_popup_menu_2ndlayout, null, false)
        val listView = rootView.findViewById<ListView>(R.id.sort_popup_listview)!!.apply {
            adapter = FilterTypeAdapter(size, filterTypes, context, selectedType)
        }
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        elevation = context.resources.getDimensionPixelOffset(R.dimen.control_shadow_normal_elevation).toFloat()
        contentView = rootView
        isFocusable = true
        isTouchable = true
        // The interceptor returns false, so every touch goes on to the popup's normal handling.
        setTouchInterceptor(::onTouchIntercept)
        animationStyle = R.anim.slide_in_down
        setBackgroundDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.sort_popup_menu_background, null))
        listView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            onItemClick(this, filterTypes, parent, view, position, id)
        }
        setOnDismissListener { onDismiss(this) }
    }

    private fun onTouchIntercept(view: View?, event: MotionEvent?): Boolean {
        return false
    }

    /**
     * Maps a list position back to a type. Position 0 is ALL, position 1 is the divider, and from
     * position 2 onward the index is position - 1. For example, a tap at position 3 gives
     * filterTypes[2], which is EXCEL. If no listener is set, only the dismiss happens.
     */
    private fun onItemClick(menu: FilterPopMenu, filterTypes: List<FilterType>, parent: AdapterView<*>?, itemView: View?, position: Int, id: Long) {
        menu.dismiss()
        if(position < 1){
            menu.listener?.invoke(filterTypes[position])
        }else if(position == 1){

        } else {
            menu.listener?.invoke(filterTypes[position - 1])
        }
    }

    private fun onDismiss(menu: FilterPopMenu){
        menu.dismissListener?.invoke()
    }

    fun setOnFilterTypeListener(listener: (FilterType) -> Unit) {
        this.listener = listener
    }

    /**
     * value() gives the integers 0 to 4 in declaration order. The titles are literal strings
     * rather than resources, so the context argument goes unread.
     */
    enum class FilterType{
        ALL{
            override fun title(context: Context): String {
                return "全部"
            }

            override fun value(): Int {
                return 0
            }
        },
        WORD{
            override fun title(context: Context): String {
                return "Word"
            }

            override fun value(): Int {
                return 1
            }
        },
        EXCEL{
            override fun title(context: Context): String {
                return "Excel"
            }

            override fun value(): Int {
                return 2
            }
        },
        PPT{
            override fun title(context: Context): String {
                return "PPT"
            }

            override fun value(): Int {
                return 3
            }
        },
        PDF{
            override fun title(context: Context): String {
                return "PDF"
            }

            override fun value(): Int {
                return 4
            }
        };

        abstract fun title(context: Context): String
        abstract fun value(): Int

        companion object
    }
}
