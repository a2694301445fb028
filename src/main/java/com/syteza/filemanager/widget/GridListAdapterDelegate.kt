/*
 * Defines the contract that GridListAdapter drives: item count, the layout ids used as view types,
 * holder creation and binding for the list and grid styles, the span count, and the drag-selection
 * callback. The list methods default to DelegateDefaults, which reports -1 as the layout id,
 * builds holders around an empty View and binds nothing. A delegate that implements only the grid
 * methods therefore still gets a blank list style.
 */
package com.syteza.filemanager.widget

import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

interface GridListAdapterDelegate {

    class DefaultViewHolder(view: View) : RecyclerView.ViewHolder(view)

    object DelegateDefaults {
        @LayoutRes
        fun getDefaultLayoutRes(delegate: GridListAdapterDelegate): Int {
            // The list view type in the default case, which the adapter matches back to
            // createListViewHolder.
            return -1
        }

        @Suppress("UNUSED_PARAMETER")
        fun bindDefaultViewHolder(
            delegate: GridListAdapterDelegate,
            holder: RecyclerView.ViewHolder,
            position: Int
        ) {
            // do nothing
        }

        @Suppress("UNUSED_PARAMETER")
        fun createDefaultViewHolder(
            delegate: GridListAdapterDelegate,
            parent: ViewGroup
        ): RecyclerView.ViewHolder {
            return DefaultViewHolder(View(parent.context))
        }
    }

    // 拖动框选时回调，更新这个位置的选中状态
    fun updateItemSelection(position: Int)

    fun getItemCount(): Int

    @LayoutRes
    fun getListLayoutRes(): Int = DelegateDefaults.getDefaultLayoutRes(this)

    @LayoutRes
    fun getGridLayoutRes(): Int

    fun createListViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        DelegateDefaults.createDefaultViewHolder(this, parent)

    fun createGridViewHolder(parent: ViewGroup): RecyclerView.ViewHolder

    fun bindListViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        DelegateDefaults.bindDefaultViewHolder(this, holder, position)

    fun bindGridViewHolder(holder: RecyclerView.ViewHolder, position: Int)

    /**
     * Read by GridListView when the delegate is attached, and used as the GridLayoutManager span
     * count.
     */
    fun getSpanCount(): Int

}
