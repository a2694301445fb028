/*
 * Drives a grid's multi-choice action mode. Entering it puts the grid in edit mode and installs a
 * custom bar with a title, a cancel button and a select-all toggle. Leaving it resets all
 * selection state and redraws the grid. Per-row check changes and bulk select-all both end in the
 * same refresh of the title and select-all label, followed by
 * EditModeCallbacks.onSelectionUpdated. The callbacks also supply the bar width and are told when
 * the mode is created and destroyed.
 */
package com.syteza.filemanager.cloud.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.syteza.filemanager.R
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.widget.ActionModeLayout
import com.syteza.filemanager.widget.FmGridView

/**
 * 网格多选模式下的操作栏控制
 */
open class EditModeController(
    private val gridView: FmGridView,
    private val presenter: EditModeCallbacks
) : AbsListView.MultiChoiceModeListener {

    companion object {
        private const val TAG = "EditModeView"
    }

    private val context: Context = gridView.getContext()

    private var actionMode: ActionMode? = null

    /**
     * Set while select-all checks rows in bulk, so each setItemChecked doesn't re-run
     * onCheckedItemsChanged.
     */
    private var suppressCallbacks: Boolean = false

    //是否已全选
    private var allSelected: Boolean = false

    private var titleView: TextView? = null

    private var selectAllView: TextView? = null

    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
        AppLogger.info(TAG, "onActionItemClicked :: ")
        // Returning false leaves menu item clicks unhandled; the bar's own custom view carries the
        // actions.
        return false
    }

    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        gridView.setInEditMode(true)
        setupActionModeView(mode)
        presenter.onActionModeCreated(mode)
        // Returning true lets the action mode start.
        return true
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onDestroyActionMode(mode: ActionMode?) {
        // Clears edit mode and every piece of selection state before redrawing the grid and
        // telling the callbacks.
        gridView.setInEditMode(false)
        actionMode = null
        suppressCallbacks = false
        allSelected = false

        (gridView.adapter as? BaseAdapter)?.notifyDataSetChanged()

        presenter.onDestroyActionMode(mode)
    }

    override fun onItemCheckedStateChanged(
        mode: ActionMode?,
        position: Int,
        id: Long,
        checked: Boolean
    ) {
        if (suppressCallbacks) return
        AppLogger.info(TAG, "onItemCheckedStateChanged :: ($id, $position) => $checked")
        onCheckedItemsChanged()
    }

    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        return false
    }

    private fun setupActionModeView(mode: ActionMode?) {
        actionMode = mode
        val container = View.inflate(context, R.layout.file_edit_mode, null)
        val cancelView = container.findViewById<ImageView>(R.id.cancel)
        titleView = container.findViewById(R.id.title)
        selectAllView = container.findViewById(R.id.selectAll)

        cancelView.setOnClickListener { view: View -> onCancelClick(view) }
        selectAllView?.setOnClickListener { view: View -> onSelectAllClick(view) }
        //计算宽度
        if (container is ActionModeLayout) {
            // The width is read from the callbacks each time the layout asks, not cached.
            container.setCustomWidth { readActionModeWidth() }
        }

        // mode must be non-null here.
        mode!!.setCustomView(container)

        // The first title already reflects any rows checked when the mode starts.
        refreshActionBarTitle()
        notifySelectionChanged()
        AppLogger.debug(TAG, "getActionModeWidth " + presenter.getEditModeWidth())
    }

    private fun onCancelClick(view: View) {
        finishActionMode()
    }

    private fun onSelectAllClick(view: View) {
        // Toggles the flag instead of reading the checked count, so each tap does the opposite of
        // the previous one.
        allSelected = !allSelected
        setAllItemsChecked(allSelected, false)
    }

    private fun readActionModeWidth(): Int {
        return presenter.getEditModeWidth()
    }

    /**
     * 选中或者清空所有
     */
    private fun setAllItemsChecked(checked: Boolean, clearFirst: Boolean) {
        // The grid's adapter must be a BaseAdapter. Only enabled positions are touched, so with
        // CloudEntryAdapter the header rows stay unchecked.
        val adapter = gridView.adapter as BaseAdapter
        val total = adapter.count
        suppressCallbacks = true

        if (clearFirst) {
            gridView.clearChoices()
        }

        for (i in 0 until total) {
            if (adapter.isEnabled(i)) {
                gridView.setItemChecked(i, checked)
            }
        }

        // Re-enabled before the single refresh below, which stands in for the per-row callbacks
        // that were skipped.
        suppressCallbacks = false
        refreshActionBarTitle()
        notifySelectionChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun refreshActionBarTitle() {
        AppLogger.info(TAG, "updateActionBar :: ")

        val count = gridView.getCheckedItemCount()
        // 0 checked rows shows the prompt text and 1 shows the singular label; 3 shows the plural
        // label formatted with 3.
        val title = when {
            count == 1 -> context.getString(R.string.item_checked)
            count > 1 -> context.getString(R.string.items_checked, count)
            else -> context.getString(R.string.check_item)
        }
        titleView?.setText(title)
        selectAllView?.setText(if (allSelected) R.string.unselect_all else R.string.select_all)
    }

    private fun notifySelectionChanged() {
        presenter.onSelectionUpdated()
    }

    open fun finishActionMode() {
        // Finishing the mode makes the framework call onDestroyActionMode, which resets the
        // remaining state.
        actionMode?.finish()
        actionMode = null
    }

    fun onCheckedItemsChanged() {
        val checked = gridView.getCheckedItemCount()
        // Headers are left out of the count. With 2 quick and 3 other entries, checking all 5
        // entries sets allSelected even though the adapter has 7 rows. Other adapters are compared
        // against their full count.
        val entryCount = (gridView.adapter as? CloudEntryAdapter)?.entryCount ?: gridView.adapter.count
        allSelected = checked == entryCount
        refreshActionBarTitle()
        notifySelectionChanged()
        (gridView.adapter as? BaseAdapter)?.notifyDataSetChanged()
    }

    interface EditModeCallbacks {
        fun getEditModeWidth(): Int
        fun onActionModeCreated(mode: ActionMode?)
        fun onDestroyActionMode(mode: ActionMode?)
        fun onSelectionUpdated()
    }
}
