/*
 * Shows a bar with the current sort field and direction, plus a button that switches between list
 * and grid arrangement. The init block inflates the layout and wires the clicks, and the three
 * property setters keep the text, arrow drawable and arrange icon in step with their values.
 * Tapping the text opens a SortPopMenu; its choice is written back through applySort and then
 * passed to the sort listener. Tapping the icon toggles the arrangement and reports it to the
 * arrange listener. The setters touch the views, so they only work after init has run.
 */
package com.syteza.filemanager.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import com.syteza.filemanager.R
import com.syteza.filemanager.sort.Sort
import com.syteza.filemanager.sort.SortPopMenu

class SortView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private lateinit var sortTextView: TextView
    private lateinit var arrangeImageView: ImageView

    private var onSortItemClickListener: ((Sort.SortType, Sort.OrderType) -> Unit)? = null
    private var onArrangeItemClickListener: ((ArrangeType) -> Unit)? = null

    /**
     * Default values here do not run the setters, so the views show whatever the layout defines
     * until a value is assigned.
     */
    var sortType: Sort.SortType = Sort.SortType.TIME
        set(value) {
            field = value
            sortTextView.text = value.title(context)
        }
    var orderType: Sort.OrderType = Sort.OrderType.ASCEND
        set(value) {
            field = value
            val compoundDrawable = if (value == Sort.OrderType.ASCEND) ResourcesCompat.getDrawable(
                resources, R.drawable.ic_sort_up, null
            ) else ResourcesCompat.getDrawable(resources, R.drawable.ic_sort_down, null)
            // The arrow sits at the right end of the text: ASCEND gives ic_sort_up, and any other
            // order gives ic_sort_down.
            sortTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, compoundDrawable, null)
        }
    var arrangeType: ArrangeType = ArrangeType.LIST
        set(value) {
            field = value
            updateArrangeIcon(value)
        }

    init {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The layout is inflated without attaching and then added explicitly, so its root becomes
        // a child of this ConstraintLayout.
        val root = layoutInflater.inflate(R.layout.view_sort, this, false)
        addView(root)
        initViews(root, attrs)
    }

    private fun initViews(view: View, attrs: AttributeSet?) {
       sortTextView = view.findViewById(R.id.sortTextView)
       arrangeImageView = view.findViewById(R.id.arrangeImageView)

        sortTextView.setOnClickListener { showSortMenu() }
        arrangeImageView.setOnClickListener {
            // With no arrange listener set, the tap does nothing: there is no toggle and no icon
            // change.
            onArrangeItemClickListener?.let { listener ->
                // Toggle between list and grid layout
                val arrangeType = if (this.arrangeType == ArrangeType.LIST) ArrangeType.GRID else ArrangeType.LIST

                // The listener receives the new arrangement before the icon and the property
                // change.
                listener.invoke(arrangeType)
                updateArrangeIcon(arrangeType)
                this.arrangeType = arrangeType
            }
        }
    }

    private fun updateArrangeIcon(arrangeType: ArrangeType) {
        // The icon shows the arrangement a tap would switch to: GRID shows the list icon, and LIST
        // shows the grid icon.
        val resId = if (arrangeType == ArrangeType.GRID) R.drawable.ic_arrange_list else R.drawable.ic_arrange_grid
        val drawable =  ResourcesCompat.getDrawable(resources, resId, null)
        arrangeImageView.setImageDrawable(drawable)
    }

    private fun showSortMenu() {
        // The text is marked selected while the popup is open, and the dismiss listener clears it.
        sortTextView.isSelected = true
        val sortPopMenu = SortPopMenu(context, sortType, orderType).apply {
            setOnSortListener { sortType, orderType ->
                applySort(sortType, orderType)
                onSortItemClickListener?.invoke(sortType, orderType)
            }
            setOnDismissListener {
                sortTextView.isSelected = false
            }
        }
        sortPopMenu.showAsDropDown(sortTextView, 0, 0, Gravity.LEFT)
    }

    /**
     * Updates only the displayed state and calls no listener, so code can sync the view without
     * triggering a sort callback.
     */
    fun applySort(sortType: Sort.SortType, orderType: Sort.OrderType) {
        this.sortType = sortType
        this.orderType = orderType
    }

    fun setOnArrangeItemClickListener(itemClickListener: (ArrangeType) -> Unit) {
        this.onArrangeItemClickListener = itemClickListener
    }

    fun setOnSortItemClickListener(itemClickListener: (Sort.SortType, Sort.OrderType) -> Unit) {
        this.onSortItemClickListener = itemClickListener
    }

    enum class ArrangeType {
        GRID, LIST
    }
}
