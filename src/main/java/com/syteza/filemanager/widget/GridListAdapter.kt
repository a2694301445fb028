/*
 * Connects a GridListAdapterDelegate to RecyclerView. Item count, view types, holder creation and
 * binding are all forwarded to the delegate, and the current style decides whether its list or
 * grid methods are used. The style is stored here and flipped by toggleStyle, which rebinds every
 * row, while refreshItemRange applies drag-selection changes across a range of positions.
 */
package com.syteza.filemanager.widget

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * 文件显示在类似Grid的view上
 */
class GridListAdapter(
    private val delegate: GridListAdapterDelegate,
    private var style: GridListView.Style
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The style changes the view type of every row, so the whole data set is invalidated instead
     * of single items.
     */
    fun toggleStyle() {
        style = if (style == GridListView.Style.GRID) GridListView.Style.LIST else GridListView.Style.GRID
        notifyDataSetChanged()
    }

    fun refreshItemRange(startPosition: Int, endPosition: Int, selectOperation: Boolean) {
        // Example: with 10 items, 2..5 updates four rows, but 3..12 or 5..2 is ignored entirely
        // rather than clipped.
        if (startPosition < 0 || endPosition >= itemCount || startPosition > endPosition) {
            // 范围越界或无效时不处理
            return
        }
        for (i in startPosition..endPosition) {
            delegate.updateItemSelection(i)
            notifyItemChanged(i)
        }
    }

    override fun getItemCount(): Int {
        return delegate.getItemCount()
    }

    /**
     * The view type is the layout resource id itself, so onCreateViewHolder can map it back by
     * comparing it against the delegate's two ids.
     */
    override fun getItemViewType(position: Int): Int {
        return if (style == GridListView.Style.LIST) delegate.getListLayoutRes() else delegate.getGridLayoutRes()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (style) {
            GridListView.Style.LIST -> {
                delegate.bindListViewHolder(holder, position)
            }
            GridListView.Style.GRID -> {
                delegate.bindGridViewHolder(holder, position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            delegate.getListLayoutRes() -> delegate.createListViewHolder(parent)
            delegate.getGridLayoutRes() -> delegate.createGridViewHolder(parent)
            else -> {
                // Any view type other than the delegate's two layout ids is rejected.
                throw IllegalArgumentException("do not support $viewType")
            }
        }
    }

}
