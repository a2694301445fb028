/*
 * Provides a vertical RecyclerView that shows the same items either one per row or several per
 * row, switching between the two by style without replacing the layout manager. Attaching a
 * delegate creates the GridListAdapter, reads the span count from the delegate and builds the
 * layout manager. toggleStyle then flips the style here and in the adapter together. Drag
 * selection goes through a DragSelectTouchListener registered at construction, which forwards
 * selected ranges to the adapter.
 */
package com.syteza.filemanager.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

// full function view that extends RecyclerView
class GridListView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int? = null
) : RecyclerView(context, attrs) {

    enum class Style {
        GRID, LIST
    }

    /**
     * Set only by the two setter methods. Calling toggleStyle or a refresh method, or a drag
     * callback firing, before either setter has run throws UninitializedPropertyAccessException.
     */
    lateinit var mAdapter: GridListAdapter

    /**
     * Must match the adapter's own style, because the span lookup reads this copy while binding
     * reads the adapter's. Both setters and toggleStyle change the two together.
     */
    var style: Style = Style.LIST

    private var spanCount = 3   // 默认GridList，每列3个

    // 设置GridLayoutManager，用于Grid和list的切换
    private fun configureLayoutManager() {
        layoutManager = GridLayoutManager(context, spanCount).also {
            it.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // Example with spanCount 3: LIST gives each item all 3 spans, so one item per
                    // row, while GRID gives 1 span, so three per row. The lookup reads style on
                    // every call, so a toggle needs only the adapter's full refresh.
                    return if (style == Style.LIST) spanCount else 1
                }
            }
            it.orientation = GridLayoutManager.VERTICAL
        }
    }

    fun toggleStyle() {
        style = if (style == Style.GRID) Style.LIST else Style.GRID
        mAdapter.toggleStyle()
    }

    private val dragSelectListener = DragSelectTouchListener()

    init {
        addOnItemTouchListener(dragSelectListener)

        dragSelectListener.setSelectListener { start, end, isSelected ->
            mAdapter.refreshItemRange(start, end, isSelected)
        }
    }

    fun setStartSelectPosition(position: Int) {
        dragSelectListener.setStartPosition(position)
    }

    fun refreshAdapter() {
        mAdapter.notifyDataSetChanged()
    }

    fun refreshItem(position: Int) {
        mAdapter.notifyItemChanged(position)
    }

    fun setAdapterDelegate(delegate: GridListAdapterDelegate, style: Style) {
        this.style = style
        mAdapter = GridListAdapter(delegate, style)
        adapter = mAdapter
        // Must be set before configureLayoutManager, because the span count is fixed when the
        // GridLayoutManager is built.
        spanCount = delegate.getSpanCount()
        configureLayoutManager()
    }

    fun setDefaultAdapterDelegate(delegate: GridListAdapterDefaultDelegate, style: Style) {
        this.style = style
        mAdapter = GridListAdapter(delegate, style)
        adapter = mAdapter
        spanCount = delegate.getSpanCount()
        configureLayoutManager()
    }
}
