/*
 * Shows a popup list of contact kinds and passes the tapped SelectionType to the callback set with
 * setOnSelectionTypeListener. Unlike the filter menu, this list has no divider. List position
 * equals the index into SelectionType.values(), and the adapter is given exactly that many rows. A
 * tap dismisses the popup before the callback runs.
 */
package com.syteza.filemanager.sort

import android.annotation.SuppressLint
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

@SuppressLint("InflateParams", "ClickableViewAccessibility")
class SelectionPopMenu(context: Context, selectedType: SelectionType) : PopupWindow() {
    private var listener: ((SelectionType) -> Unit)? = null
    private var dismissListener: (() -> Unit)? = null

    init {
        val selectionTypes = SelectionType.values().toList()
        val size = selectionTypes.size
        val rootView = LayoutInflater.from(context).inflate(R.layout.metadata_selection_popup_menu_layout, null, false)
        val listView = rootView.findViewById<ListView>(R.id.selection_popup_listview)!!.apply {
            adapter = SelectionTypeAdapter(size, selectionTypes, context, selectedType)
        }
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        elevation = context.resources.getDimensionPixelOffset(R.dimen.control_shadow_normal_elevation).toFloat()
        contentView = rootView
        isFocusable = true
        isTouchable = true
        // Returning false from the interceptor leaves every touch to the popup's normal handling.
        setTouchInterceptor(::onTouchIntercept)
        animationStyle = R.anim.slide_in_down
        setBackgroundDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.sort_popup_menu_background, null))
        listView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            onItemClick(this, selectionTypes, parent, view, position, id)
        }
        setOnDismissListener { onDismiss(this) }
    }

    private fun onTouchIntercept(view: View?, event: MotionEvent?): Boolean {
        return false
    }

    /**
     * position indexes selectionTypes directly, so position 0 gives the first constant and
     * position 1 the second. If no listener is set, only the dismiss happens.
     */
    private fun onItemClick(menu: SelectionPopMenu, selectionTypes: List<SelectionType>, parent: AdapterView<*>?, itemView: View?, position: Int, id: Long) {
        menu.dismiss()
        menu.listener?.invoke(selectionTypes[position])
    }

    private fun onDismiss(menu: SelectionPopMenu){
        menu.dismissListener?.invoke()
    }

    fun setOnSelectionTypeListener(listener: (SelectionType) -> Unit) {
        this.listener = listener
    }

    /**
     * Titles are read from string resources through the given context. value() follows declaration
     * order, giving 0 and then 1.
     */
    enum class SelectionType{
        PHONE{
            override fun title(context: Context): String {
                return context.getString(R.string.contact_type_phone)
            }

            override fun value(): Int {
                return 0
            }
        },
        QQ{
            override fun title(context: Context): String {
                return context.getString(R.string.contact_type_qq)
            }

            override fun value(): Int {
                return 1
            }
        };

        abstract fun title(context: Context): String
        abstract fun value(): Int

        companion object
    }
}
