/*
 * Runs multi-select editing for an FmGridView. Entering action mode puts the grid into edit mode
 * and installs a custom bar with cancel, title and select-all controls, and lifecycle events are
 * passed on to a Presenter. Check changes go through refreshCheckedState, which works out whether
 * every item is checked, updates the title and select button, asks the presenter to refresh its
 * bottom toolbar and redraws the adapter. The mCheckingAll flag, shared by selectAll and
 * onItemCheckedStateChanged, stops a bulk update from refreshing once per item.
 */
package com.syteza.filemanager.cloud.view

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

open class EditModeView(
    private val listView: FmGridView,
    private val mPresenter: Presenter
) : AbsListView.MultiChoiceModeListener {

    companion object {
        const val TAG = "EditModeView"
    }

    private val context = listView.context

    /** 操作模式是否选中所有项目的状态 **/
    private var mSelectedAll = false

    /** 正在批量设置选中状态时为 true，此时忽略单项选中回调 **/
    private var mCheckingAll = false

    private var mActionMode: ActionMode? = null
    private var mActionModeSelectBtn: TextView? = null
    private var mActionModeTitle: TextView? = null

    /**
     * Returning false marks the click as not handled here.
     */
    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
        AppLogger.i(TAG, "onActionItemClicked :: ")
        return false
    }

    override fun onItemCheckedStateChanged(
        mode: ActionMode?,
        position: Int,
        id: Long,
        checked: Boolean
    ) {

        // selectAll raises this flag while it checks items in a loop, so per-item callbacks skip
        // the refresh; selectAll updates the bars once after the loop.
        if (mCheckingAll) {
            return
        }
        AppLogger.i(TAG, "onItemCheckedStateChanged :: ($id, $position) => $checked")

        refreshCheckedState()
    }

    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        listView.setInEditMode(true)

        initEditActionMode(mode)
        mPresenter.onCreateActionMode(mode)
        return true
    }

    /**
     * Returning false tells the framework the menu was left unchanged.
     */
    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        return false
    }

    override fun onDestroyActionMode(mode: ActionMode?) {
        listView.setInEditMode(false)
        mActionMode = null

        // Both flags are reset so the next action mode starts with per-item callbacks active and
        // the button offering check_all.
        mCheckingAll = false
        mSelectedAll = false

        (listView.adapter as? BaseAdapter)?.notifyDataSetChanged()

        mPresenter.onDestroyActionMode(mode)
    }

    private fun initEditActionMode(mode: ActionMode?) {
        mActionMode = mode
        val actionModeBarView = View.inflate(context, R.layout.action_mode_bar, null)
        val cancelBtn = actionModeBarView.findViewById<View>(R.id.action_mode_cancel_btn) as ImageView
        mActionModeTitle = actionModeBarView.findViewById<View>(R.id.action_mode_title) as TextView
        mActionModeSelectBtn = actionModeBarView.findViewById<View>(R.id.action_mode_select_btn) as TextView

        cancelBtn.setOnClickListener { closeActionMode() }
        mActionModeSelectBtn!!.setOnClickListener {
            mSelectedAll = !mSelectedAll
            // Each tap flips between checking and unchecking every enabled item; clear is false,
            // so existing choices are not dropped first.
            selectAll(mSelectedAll, false)
        }
        (actionModeBarView as? ActionModeLayout)?.setCustomWidth {
            mPresenter.getActionModeWidth()
        }

        mode!!.customView = actionModeBarView

        updateEditActionBar()
        updateBottomToolBar()

        AppLogger.d(TAG, "getActionModeWidth ${mPresenter.getActionModeWidth()}")
    }


    /**
     * Sets each enabled position to selectAll and skips disabled rows; when clear is true, all
     * choices are dropped first. Example: with 5 items and position 0 disabled, selectAll true
     * checks positions 1 to 4.
     */
    private fun selectAll(selectAll: Boolean, clear: Boolean) {
        val adapter = listView.adapter as BaseAdapter
        val count = adapter.count
        mCheckingAll = true
        if (clear) {
            listView.clearChoices()
        }
        (0 until count).filter { adapter.isEnabled(it) }
            .forEach { i -> listView.setItemChecked(i, selectAll) }
        mCheckingAll = false
        updateEditActionBar()
        updateBottomToolBar()
    }

    private fun updateBottomToolBar() {
        mPresenter.updateBottomToolBar()
    }

    private fun updateEditActionBar() {
        AppLogger.i(TAG, "updateActionBar :: ")
        val checkedCount = listView.checkedItemCount

        // The title depends on the count: 1 gives item_checked, 3 gives items_checked formatted
        // with 3, and 0 gives check_item.
        val title = if (checkedCount == 1) {
            context.getString(R.string.item_checked)
        } else if (checkedCount > 1) {
            context.getString(R.string.items_checked, checkedCount)
        } else {
            context.getString(R.string.check_item)
        }
        mActionModeTitle?.text = title
        mActionModeSelectBtn?.setText(if (mSelectedAll) R.string.uncheck_all else R.string.check_all)
    }

    fun isInActionMode(): Boolean {
        return mActionMode != null
    }

    /**
     * Calling finish() makes the framework call onDestroyActionMode, which also clears the field
     * and resets the selection flags.
     */
    open fun closeActionMode() {
        mActionMode?.run {
            finish()
            mActionMode = null
        }
    }

    fun refreshCheckedState() {
        val checkedCount = listView.checkedItemCount
        val uploadAdapter = listView.adapter as? LUploadAdapter
        // Everything counts as selected when the checked count equals fixCount for an
        // LUploadAdapter, or the adapter's plain count otherwise. Example: 4 checked out of 4 sets
        // the flag, so the button shows uncheck_all.
        mSelectedAll = checkedCount == (uploadAdapter?.fixCount() ?: (listView.adapter).count)
        updateEditActionBar()
        updateBottomToolBar()

        (listView.adapter as? BaseAdapter)?.notifyDataSetChanged()
    }

    /**
     * Implemented by the host to get lifecycle notifications, refresh its bottom toolbar and
     * supply the width that ActionModeLayout gives the custom bar.
     */
    interface Presenter {
        fun onCreateActionMode(mode: ActionMode?)
        fun onDestroyActionMode(mode: ActionMode?)

        fun updateBottomToolBar()

        fun getActionModeWidth(): Int
    }
}
