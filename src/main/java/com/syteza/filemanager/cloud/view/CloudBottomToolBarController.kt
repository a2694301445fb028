/*
 * Drives a bottom toolbar of file actions and a secondary bar with select and cancel items over an
 * AbsListView of LcgFile rows. Factory.create builds the controller and calls initViews at once;
 * the show and hide methods dereference the bar views with !!, so they need initViews to have run
 * first. Taps from either bar and from the cancel item's container all go to onMenuItemSelected,
 * which gathers the target files, reports a tracking event and hands the work to the Presenter.
 * The visibility methods switch between the two bars and, when scrollContent is set, resize the
 * list's bottom margin so rows stay clear of whichever bar is showing.
 */
package com.syteza.filemanager.cloud.view

import android.content.Context
import android.util.SparseBooleanArray
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import androidx.fragment.app.FragmentActivity
import com.syteza.filemanager.R
import com.syteza.filemanager.cloud.NStorageDetailFragment
import com.syteza.filemanager.cloud.controller.LcgFilesClipboard
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.FileUtils
import com.syteza.filemanager.utils.ToastUtil
import com.syteza.filemanager.utils.TrackEvents
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomBarItem
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomTabBar
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomToolBar
import feature.FeatureFlags

/**
 * Bottom-toolbar wiring for the cloud-storage file lists.
 *
 * All storage-specific behaviour is injected through [Presenter].
 */
open class CloudBottomToolBarController(
    private val listView: AbsListView,
    private val presenter: Presenter,
    private val scrollContent: Boolean = true,
    private val resetChoiceMode: Boolean = true
) {
    /**
     * create is the way to get a usable controller, because it runs initViews straight after
     * construction; a controller built with the constructor alone keeps null view fields until
     * initViews is called.
     */
    companion object Factory {
        fun create(
            listView: AbsListView,
            parent: View,
            presenter: Presenter,
            scrollContent: Boolean = true,
            resetChoiceMode: Boolean = true
        ): CloudBottomToolBarController = CloudBottomToolBarController(
            listView, presenter, scrollContent, resetChoiceMode
        ).also { controller -> controller.initViews(parent) }
    }
    /** Storage-specific hooks supplied by the hosting list. */
    interface Presenter {
        fun refreshList()
        /**
         * Read on every access through isSelectMode, so the controller keeps no select-mode state
         * of its own.
         */
        fun isSelectMode(): Boolean
        fun setSelectedFile(file: LcgFile?)
        fun cancelPaste()
        fun getCurrentPath(): String?
        fun deleteFiles(files: Collection<LcgFile>)
        /**
         * Cut and copy are followed by refreshList in onMenuItemSelected; delete, share and
         * download are not.
         */
        fun cutFiles(files: Collection<LcgFile>?)
        fun copyFiles(files: Collection<LcgFile>?)
        fun shareFiles(files: Collection<LcgFile>?)
        fun downloadFiles(files: Collection<LcgFile>)
        fun showDetails(file: LcgFile?, selectMode: Boolean)
        fun paste()
        fun rename(lcgFile: LcgFile?, initPrompt: String?, isPrivate: Boolean?)
        fun openMoreMenu()
        /**
         * Supplies the single target file in select mode and when the list has no checked
         * positions; the result is asserted non-null with !! at both call sites.
         */
        fun getCurrentFile2(): LcgFile?
        fun attachToolBar(toolBar: FmBottomToolBar)
    }

    /**
     * Used for toasts and for the FragmentActivity check before opening the more menu.
     */
    private val context: Context = listView.context

    /**
     * Stays null until initViews and stays null if the layout lacks the id, so every later use
     * goes through a safe call.
     */
    private var upfileItem: FmBottomBarItem? = null
    private var downloadItem: FmBottomBarItem? = null
    private var deleteItem: FmBottomBarItem? = null
    private var copyItem: FmBottomBarItem? = null
    private var cutItem: FmBottomBarItem? = null
    private var shareItem: FmBottomBarItem? = null
    private var renameItem: FmBottomBarItem? = null
    private var detailsItem: FmBottomBarItem? = null
    private var extraItem: FmBottomBarItem? = null
    private var moreItem: FmBottomBarItem? = null

    private var bottomToolBar: FmBottomToolBar? = null
    private var toolBarContainer: View? = null
    private var secondaryBarView: View? = null
    private var selectItem: FmBottomBarItem? = null
    private var cancelItem: FmBottomBarItem? = null

    /**
     * Picks the select item's label in select mode: true shows select_all and false shows
     * cancel_select_all.
     */
    private var allSelected = true

    /**
     * Needs R.id.toolbar_bottom and R.id.menu inside view; the secondary bar is looked up with
     * safe calls and may be absent.
     */
    fun initViews(view: View) {
        toolBarContainer = view.findViewById(R.id.toolbar_bottom)
        bottomToolBar = view.findViewById(R.id.menu)

        // Must follow the lookup of toolBarContainer, since hideToolBar dereferences it with !!;
        // this also starts the list with a zero bottom margin.
        hideToolBar()
        bottomToolBar!!.apply {
            setAnimationEnabled(false)
            // The presenter receives the bar before the listener is set and the items are read.
            bindPresenterToolBar(bottomToolBar!!)
            setOnSelectoinChangeListener(object : FmBottomTabBar.OnSelectionChangeListener {
                override fun onSelectionChanged(bar: FmBottomTabBar, id: Int) {
                    onBottomTabSelected(bar, id)
                }
            })
            upfileItem =  getItemById(R.id.upfile)
            downloadItem =  getItemById(R.id.download_all)
            deleteItem =  getItemById(R.id.delete_all)
            copyItem =  getItemById(R.id.copy)
            cutItem =  getItemById(R.id.cut)
            shareItem =  getItemById(R.id.share)
            renameItem =  getItemById(R.id.rename)
            detailsItem =  getItemById(R.id.details_all)
            extraItem =  getItemById(R.id.extra)
            moreItem =  getItemById(R.id.action_more)
        }

        // The secondary bar starts hidden and only appears through showSecondaryBarMode.
        secondaryBarView = view.findViewById(R.id.second_bottom_toolbar)
        secondaryBarView?.visibility = View.GONE
        secondaryBarView?.findViewById<FmBottomToolBar?>(R.id.sec_menu)?.setOnSelectoinChangeListener(object : FmBottomTabBar.OnSelectionChangeListener {
            override fun onSelectionChanged(bar: FmBottomTabBar, id: Int) {
                onSecondaryTabSelected(bar, id)
            }
        })
        selectItem = secondaryBarView?.findViewById(R.id.item_select)
        cancelItem = secondaryBarView?.findViewById<FmBottomBarItem?>(R.id.cancel)?.apply {
            // the click target is the item's container, not the item itself
            this.parent?.takeIf { it is View }?.let { it as View }?.setOnClickListener { onCancelClick(it) }
        }
        // This changes the label only if the presenter already reports select mode.
        updateSelectAllText()
        // Runs last so an override sees both secondary items already looked up.
        onSecondaryItemsBound(selectItem, cancelItem)
    }

    /** Hook invoked once the secondary bar's items exist. */
    open fun onSecondaryItemsBound(selectItem: FmBottomBarItem?, cancelItem: FmBottomBarItem?) {
    }

    private fun bindPresenterToolBar(bar: FmBottomToolBar) {
        presenter.attachToolBar(bar)
    }

    private fun onBottomTabSelected(bar: FmBottomTabBar, id: Int) {
        onMenuItemSelected(id)
    }

    private fun onSecondaryTabSelected(bar: FmBottomTabBar, id: Int) {
        onMenuItemSelected(id)
    }

    /**
     * Sends the container click down the same path as a cancel item selection.
     */
    private fun onCancelClick(button: View) {
        onMenuItemSelected(R.id.cancel)
    }

    /**
     * In select mode this only logs a warning and returns, so the main toolbar never shows over a
     * folder-selection screen.
     */
    fun showToolBar() {
        if (isSelectMode) {
            AppLogger.warnAgain("BottomToolBar", "show bottomToolbar when selectMode")
            return
        }
        toolBarContainer!!.visibility = View.VISIBLE
        if (scrollContent) {
            // Posted because the container has just become visible and its height may not be
            // measured until the next layout pass.
            listView.post { syncListMarginWithToolBar() }
        }

    }

    /**
     * Sets the list's bottom margin to the toolbar height so the last rows can scroll out from
     * under it; reassigning layoutParams makes the change take effect, and layouts without margin
     * params are left unchanged.
     */
    private fun syncListMarginWithToolBar() {
        val layoutParams = listView.layoutParams
        (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin = toolBarContainer?.height ?: 0
        listView.layoutParams = layoutParams
    }

    /**
     * Resetting the margin to 0 needs no measured height, so unlike showToolBar it runs at once
     * rather than posted.
     */
    fun hideToolBar() {
        toolBarContainer!!.visibility = View.GONE
        if (scrollContent) {
            val layoutParams = listView.layoutParams
            (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin = 0
            listView.layoutParams = layoutParams
        }
    }

    /**
     * Changes visibility only; the list margin is left as it is.
     */
    fun setToolBarVisible(visible: Boolean) {
        toolBarContainer?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Used after the secondary bar closes: the margin follows the main toolbar's height when it is
     * visible and becomes 0 otherwise.
     */
    private fun syncListMarginWithVisibleToolBar() {
        val layoutParams = listView.layoutParams
        (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin =
            if (toolBarContainer!!.visibility == View.VISIBLE) toolBarContainer!!.height else 0
        listView.layoutParams = layoutParams
    }

    /**
     * Enablement follows the checked count: 0 checked disables every item, 3 checked enables
     * upload, download, delete, copy, cut and share but not rename, details or extra, and exactly
     * 1 enables all of them.
     */
    fun updateToolBar() {
        AppLogger.debug("BottomToolBar", "updateToolBar :: ")
        upfileItem?.isEnabled = listView.checkedItemCount > 0
        downloadItem?.isEnabled = listView.checkedItemCount > 0
        deleteItem?.isEnabled = listView.checkedItemCount > 0
        copyItem?.isEnabled = listView.checkedItemCount > 0
        cutItem?.isEnabled = listView.checkedItemCount > 0
        shareItem?.isEnabled = listView.checkedItemCount > 0
        renameItem?.isEnabled = listView.checkedItemCount == 1
        detailsItem?.isEnabled = listView.checkedItemCount == 1
        extraItem?.isEnabled = (listView.checkedItemCount == 1)
        // The more item is enabled through the bar rather than the item field, and refresh applies
        // the new states.
        bottomToolBar!!.setMoreItemEnable(listView.checkedItemCount > 0)
        bottomToolBar!!.refresh()
    }

    private fun updateSelectAllText() {
        if (isSelectMode) {
            selectItem?.setText(if (allSelected) R.string.select_all else R.string.cancel_select_all)
        }
    }

    /**
     * Matches the list margin to the secondary bar's height; posted by showSecondaryBarMode for
     * the same layout-timing reason as the main toolbar.
     */
    private fun syncListMarginWithSecondaryBar() {
        val layoutParams = listView.layoutParams
        (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin = secondaryBarView?.height ?: 0
        listView.layoutParams = layoutParams
    }

    private val isSelectMode: Boolean
        get() = presenter.isSelectMode()

    private fun onOperationDone() {
        presenter.refreshList()
    }

    /**
     * Switching choice mode to NONE stops rows being checked while this bar is up, and
     * getCheckedFiles then falls back to the presenter's current file.
     */
    fun showSecondaryBarMode() {
        secondaryBarView!!.visibility = View.VISIBLE
        toolBarContainer!!.visibility = View.GONE
        listView.choiceMode = AbsListView.CHOICE_MODE_NONE
        if (scrollContent) {
            listView.post { syncListMarginWithSecondaryBar() }
        }
    }

    fun updateMoreItemVisibility() {
        // Only the visibility of the more item follows the flag; its enabled state is still set in
        // updateToolBar.
        if (FeatureFlags.isMoreActionHidden()) {
            moreItem?.visibility = View.GONE
        } else {
            moreItem?.visibility = View.VISIBLE
        }
    }

    /**
     * Updates the flag and relabels the select item in one step, so callers never set the two
     * separately.
     */
    fun setAllSelected(selected: Boolean) {
        this.allSelected = selected
        updateSelectAllText()
    }

    fun setSecondaryItemsEnabled(enabled: Boolean) {
        selectItem?.isEnabled = enabled
        cancelItem?.isEnabled = enabled
    }

    fun getSecondaryBarView(): View? = secondaryBarView

    /**
     * In select mode the select item confirms the destination; as in BottomToolBarView, it reads
     * "upload" when choosing the folder starts the upload at once and "done" otherwise.
     */
    fun setUploadImmediately(uploadImmediately: Boolean) {
        if (isSelectMode) {
            selectItem?.setText(if (uploadImmediately) R.string.upload else R.string.done)
        }
    }

    /**
     * Multiple choice is restored only when resetChoiceMode is set; otherwise the list keeps the
     * NONE mode set by showSecondaryBarMode.
     */
    fun hideSecondaryBar() {
        secondaryBarView!!.visibility = View.GONE
        if (resetChoiceMode) {
            listView.choiceMode = AbsListView.CHOICE_MODE_MULTIPLE
        }
        if (scrollContent) {
            listView.post { syncListMarginWithVisibleToolBar() }
        }

    }

    /**
     * Returns true when a known action ran, and false for cancel, an empty selection or an unknown
     * id, so callers can tell whether the event was consumed.
     */
    open fun onMenuItemSelected(selectedId: Int): Boolean {
        if (R.id.cancel == selectedId) {
            if (isSelectMode) {
                // Cancel in select mode clears FileUtils.fileInfos and reports no chosen file;
                // outside select mode it closes the secondary bar and abandons the pending paste.
                FileUtils.fileInfos.clear()
                presenter.setSelectedFile(null)
                AppLogger.info("BottomToolBar", "FileOperation::cancel selectMode")
            } else {
                AppLogger.info("BottomToolBar", "FileOperation::cancel paste")
                hideSecondaryBar()
                presenter.cancelPaste()
            }
            return false
        }

        val fileList: ArrayList<LcgFile> = ArrayList<LcgFile>()
        if (isSelectMode) {
            // In select mode the target is always exactly one file from the presenter, whatever
            // rows are checked.
            fileList.add(presenter.getCurrentFile2()!!)
        } else {
            fileList.addAll(getCheckedFiles())
            // Outside select mode this check runs before the when, so paste and more also show the
            // hint and return false when no row is checked.
            if (fileList.size <= 0) {
                ToastUtil.showToast(context, R.string.msg_select_operation_hint)
                return false
            }
        }

        when (selectedId) {
            R.id.upfile -> AppLogger.info("BottomToolBar", "FileOperation::upfile")
            R.id.delete_all -> {
                AppLogger.info("BottomToolBar", "FileOperation::delete")
                // Every tracked action passes the current path, the type counts of the targets and
                // a last argument chosen by scrollContent.
                TrackEvents.reportFileOperation(
                    presenter.getCurrentPath(),
                    "Delete",
                    NStorageDetailFragment.buildTypeCounts(fileList),
                    "2",
                    NStorageDetailFragment.countItemWeight(fileList),
                    if (scrollContent) "11" else "12"
                )
                // No refreshList follows delete here, unlike cut and copy.
                presenter.deleteFiles(fileList)
            }
            R.id.cut -> {
                AppLogger.info("BottomToolBar", "FileOperation::cut")
                TrackEvents.reportFileOperation(
                    presenter.getCurrentPath(),
                    "Cut",
                    NStorageDetailFragment.buildTypeCounts(fileList),
                    "2",
                    NStorageDetailFragment.countItemWeight(fileList),
                    if (scrollContent) "11" else "12"
                )
                presenter.cutFiles(fileList)
                // Refreshes the list straight after cut is handed to the presenter.
                onOperationDone()
            }
            R.id.copy -> {
                AppLogger.info("BottomToolBar", "FileOperation::copy")
                TrackEvents.reportFileOperation(
                    presenter.getCurrentPath(),
                    "Copy",
                    NStorageDetailFragment.buildTypeCounts(fileList),
                    "2",
                    NStorageDetailFragment.countItemWeight(fileList),
                    if (scrollContent) "11" else "12"
                )
                presenter.copyFiles(fileList)
                onOperationDone()
            }
            R.id.share -> {
                AppLogger.info("BottomToolBar", "FileOperation::share")
                TrackEvents.reportFileOperation(
                    presenter.getCurrentPath(),
                    "Share",
                    NStorageDetailFragment.buildTypeCounts(fileList),
                    "2",
                    NStorageDetailFragment.countItemWeight(fileList),
                    if (scrollContent) "11" else "12"
                )
                presenter.shareFiles(fileList)
            }
            R.id.download_all -> {
                AppLogger.info("BottomToolBar", "FileOperation::download")
                TrackEvents.reportFileOperation(
                    presenter.getCurrentPath(),
                    "Download",
                    NStorageDetailFragment.buildTypeCounts(fileList),
                    "2",
                    NStorageDetailFragment.countItemWeight(fileList),
                    if (scrollContent) "11" else "12"
                )
                presenter.downloadFiles(fileList)
            }
            R.id.details_all -> {
                AppLogger.info("BottomToolBar", "FileOperation::details")
                // Details and rename act on the first file only; updateToolBar enables them for
                // exactly one checked row, and the tracked weight is 2 for a folder and 1 for a
                // file.
                TrackEvents.reportFileOperation(
                    presenter.getCurrentPath(),
                    "ViewDetail",
                    NStorageDetailFragment.buildTypeCounts(fileList),
                    "2",
                    if (fileList.first().isDirectory()) "2" else "1",
                    if (scrollContent) "11" else "12"
                )
                presenter.showDetails(fileList.first(), false)
            }
            R.id.rename -> {
                AppLogger.info("BottomToolBar", "FileOperation::rename")
                TrackEvents.reportFileOperation(
                    presenter.getCurrentPath(),
                    "Rename",
                    NStorageDetailFragment.buildTypeCounts(fileList),
                    "2",
                    if (fileList.first().isDirectory()) "2" else "1",
                    if (scrollContent) "11" else "12"
                )
                presenter.rename(fileList.first(), null, false)
            }
            R.id.item_select -> {
                // the same item confirms the target folder in select mode and pastes otherwise
                if (isSelectMode) {
                    AppLogger.debug("BottomToolBar", "FileOperation::select mode")
                    // Choosing a destination needs a single folder; any other target shows a toast
                    // and sets nothing.
                    if (fileList.size == 1 && fileList[0].isDirectory()) {
                        TrackEvents.reportFileOperation(
                            presenter.getCurrentPath(),
                            "Upload",
                            NStorageDetailFragment.buildTypeCounts(fileList),
                            "2",
                            if (fileList.first().isDirectory()) "2" else "1",
                            if (scrollContent) "11" else "12",
                        )
                        presenter.setSelectedFile(fileList[0])
                    } else {
                        if (fileList.size == 1)
                            ToastUtil.showToast(context, R.string.selected_not_folder)
                        else
                            ToastUtil.showToast(context, R.string.selected_not_multifiles)
                    }
                } else {
                    AppLogger.info("BottomToolBar", "FileOperation::paste")
                    // The paste event describes the clipboard's files rather than fileList, since
                    // the checked rows are not what gets pasted.
                    TrackEvents.reportFileOperation(
                        presenter.getCurrentPath(),
                        "Paste",
                        NStorageDetailFragment.buildTypeCounts(LcgFilesClipboard.getIfNotEmpty()?.files),
                        "2",
                        NStorageDetailFragment.countItemWeight(LcgFilesClipboard.getIfNotEmpty()?.files),
                        if (scrollContent) "11" else "12"
                    )
                    presenter.paste()
                }
            }
            R.id.action_more -> {
                // If the context is not a FragmentActivity the menu is not opened, yet the method
                // still returns true.
                if (context is FragmentActivity) {
                    presenter.openMoreMenu()
                }
            }
            else -> return false
        }
        return true
    }

    /**
     * Collects checked rows in adapter order, so checked positions 1 and 3 of a five-row list give
     * the items at 1 and 3. A null positions array, as with CHOICE_MODE_NONE, yields just the
     * presenter's current file. The adapter must be an LcgFilesAdapter for the cast to succeed.
     */
    fun getCheckedFiles(): ArrayList<LcgFile> {
        val fileInfos: ArrayList<LcgFile> = ArrayList<LcgFile>()
        val checkedItemPositions: SparseBooleanArray? = listView.checkedItemPositions
        if (checkedItemPositions == null) {
            fileInfos.add(presenter.getCurrentFile2()!!)
            return fileInfos
        }

        val listAdapter = listView.adapter as LcgFilesAdapter

        for (len in 0 until listAdapter.count) {
            if (checkedItemPositions.get(len)) {
                // Checked positions whose item is not an LcgFile are logged with a null path and
                // skipped.
                val fileInfo = listAdapter.getItem(len) as? LcgFile
                AppLogger.info("BottomToolBar", "singleCheckedFileInfo.filePath: " + fileInfo?.fullPath)
                fileInfo?.let { fileInfos.add(it) }
            }
        }
        return fileInfos
    }
}
