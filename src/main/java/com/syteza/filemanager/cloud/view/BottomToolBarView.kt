/*
 * Drives a bottom action toolbar and a separate paste bar for a list of LcgFile entries, turning
 * taps into calls on a Presenter that performs the real file work. initFromView or an explicit
 * initToolBar call must run first: it looks up every bar and item view, and most other methods
 * dereference those views with !!. A tap passes through onBottomBarItemClicked, which picks the
 * target files, logs a TrackerEx event and dispatches to the presenter. The list's choice mode and
 * bottom margin are kept in step with whichever bar is showing, so rows are not hidden behind it.
 */
package com.syteza.filemanager.cloud.view

import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import androidx.fragment.app.FragmentActivity
import com.syteza.filemanager.R
import com.syteza.filemanager.cloud.NStorageDetailFragment
import com.syteza.filemanager.cloud.controller.LcgFilesClipboard
import com.syteza.filemanager.cloud.cta.BackgroundDataTools
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.utils.FileUtils
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.ToastUtil
import com.syteza.filemanager.utils.TrackerEx
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomBarItem
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomToolBar

open class BottomToolBarView(
    private val listView: AbsListView,
    private val mPresenter: Presenter,
    private val scrollContent: Boolean = true, /* 是否滚动内容 */
    private val mResetChoiceMode: Boolean = true
) {
    /**
     * Callbacks through which the toolbar reads select-mode state and the current file and hands
     * off every file operation; handleCancelPaste and prepareMoveToPrivateSpace default to doing
     * nothing.
     */
    interface Presenter {
        val isInSelectMode: Boolean
        val currentFile: LcgFile?
        fun setResult(destFile: LcgFile?)
        fun closeActionMode()
        fun copy(lcgFiles: Collection<LcgFile>)
        fun cut(lcgFiles: Collection<LcgFile>)
        fun delete(lcgFiles: Collection<LcgFile>)
        fun startRestore(lcgFiles: Collection<LcgFile>)
        fun share(lcgFiles: Collection<LcgFile>)
        fun rename(lcgFile: LcgFile, initPrompt: String?, isPrivate: Boolean?)
        fun showDetails(lcgFile: LcgFile, isPrivate: Boolean)
        fun paste()
        fun filterBottomToolBar(bar: FmBottomToolBar)
        fun getPageInfo(): String
        fun handleCancelPaste() {}

        fun prepareMoveToPrivateSpace() {}

    }

    companion object {
        const val TAG = "BottomToolBar"

        /**
         * Builds the view and immediately binds it to the bars inside parent, so the instance it
         * returns is ready for the show/hide and click methods.
         */
        fun initFromView(
            listView: AbsListView,
            parent: View,
            mPresenter: Presenter,
            scrollContent: Boolean = true,
            resetChoiceMode: Boolean = true
        ): BottomToolBarView {
            return BottomToolBarView(
                listView = listView,
                mPresenter = mPresenter,
                scrollContent = scrollContent,
                mResetChoiceMode = resetChoiceMode
            ).apply { initToolBar(parent) }
        }
    }

    private val context = listView.context

    /**
     * Must run after construction, because the fields further down start as null during
     * construction. toolBarWrap is looked up before hide() runs, since hide dereferences it with
     * !!.
     */
    fun initToolBar(view: View) {
        toolBarWrap = view.findViewById(R.id.archive_tool_bar_wrap)
        mBottomToolBar = view.findViewById(R.id.archive_tool_bar)
        // Starts with the toolbar hidden and, when scrollContent is set, the list's bottom margin
        // reset to 0.
        hide()
        mBottomToolBar!!.apply {
            setAnimationEnabled(false)
            // Lets the presenter adjust which items the toolbar offers before individual items are
            // looked up below; any item it leaves out stays null, and every later use goes through
            // ?.
            filterBottomToolBar(mBottomToolBar!!)
            setOnSelectoinChangeListener { _, selectedId -> onBottomBarItemClicked(selectedId) }
            mUploadFileItem = getItemById(R.id.toolbar_item_upfile)
            mDownloadFileItem = getItemById(R.id.toolbar_item_download)
            mDeleteItem = getItemById(R.id.toolbar_item_delete)
            mCopyItem = getItemById(R.id.toolbar_item_copy)
            mCutItem = getItemById(R.id.toolbar_item_cut)
            mShareItem = getItemById(R.id.toolbar_item_share)
            mRenameItem = getItemById(R.id.toolbar_item_rename)
            mDetailsItem = getItemById(R.id.toolbar_item_details)
            mUnzipItem = getItemById(R.id.toolbar_item_extract)
            mPrivacySpaceItem = getItemById(R.id.toolbar_item_privacy_space)
        }
        // The paste bar is optional in the layout; when it is absent, confirmBtn and cancelBtn
        // stay null and only the main toolbar works.
        pasteBar = view.findViewById<View>(R.id.pasteBar)?.apply {
            visibility = View.GONE
            findViewById<FmBottomToolBar>(R.id.pasteBar_toolbar)
                ?.setOnSelectoinChangeListener { _, selectedId ->
                    onBottomBarItemClicked(
                        selectedId
                    )
                }
        }
        confirmBtn = pasteBar?.findViewById<FmBottomBarItem>(R.id.toolbar_item_paste)
        // The click listener goes on the cancel item's parent view, so a tap anywhere in that
        // container is routed as a cancel.
        cancelBtn = pasteBar?.findViewById<FmBottomBarItem>(R.id.toolbar_item_cancel)?.apply {
            (parent as? View)?.setOnClickListener {
                onBottomBarItemClicked(
                    R.id.toolbar_item_cancel
                )
            }
        }
        // Both calls need confirmBtn and cancelBtn already assigned, so they come last.
        setConfirmBtnText()
        initBottomOps(confirmBtn, cancelBtn)
    }

    fun showPrivacySpaceItem() {
        // The item is shown only when BackgroundDataTools.isSysNeedCta() returns false, and hidden
        // otherwise.
        if (if (BackgroundDataTools.isSysNeedCta()) false else true) {
            mPrivacySpaceItem?.visibility = View.VISIBLE
        } else {
            mPrivacySpaceItem?.visibility = View.GONE
        }
    }

    private fun isInSelectMode() = mPresenter.isInSelectMode
    /**
     * The paste bar also serves as the confirm bar for choosing a destination in select mode, so
     * both conditions are the same.
     */
    private fun needShowPasteBar() = isInSelectMode()
    private fun filterBottomToolBar(toolBar: FmBottomToolBar) {
        mPresenter.filterBottomToolBar(toolBar)
    }

    private fun setConfirmBtnText() {
        // 更新确认按钮文案：选择模式下需要更新
        if (isInSelectMode()) {
            // For example, after setIsUploadImmediately(false) in select mode, the confirm item
            // reads "done" instead of "upload"; outside select mode its text is left unchanged.
            confirmBtn?.setText(if (isUploadImmediately) R.string.upload else R.string.done)
        }
    }

    private var isUploadImmediately = true

    fun setIsUploadImmediately(uploadImm: Boolean) {
        isUploadImmediately = uploadImm
        setConfirmBtnText()
    }


    /**
     * Hook for subclasses to wire extra behaviour onto the paste bar buttons; either button may be
     * null when there is no paste bar.
     */
    open fun initBottomOps(confirmBtn: FmBottomBarItem?, cancelBtn: FmBottomBarItem?) {
        // Nop
    }

    private var mBottomToolBar: FmBottomToolBar? = null
    private var mUploadFileItem: FmBottomBarItem? = null
    private var mDownloadFileItem: FmBottomBarItem? = null
    private var mDeleteItem: FmBottomBarItem? = null
    private var mCopyItem: FmBottomBarItem? = null
    private var mCutItem: FmBottomBarItem? = null
    private var mShareItem: FmBottomBarItem? = null
    private var mRenameItem: FmBottomBarItem? = null
    private var mDetailsItem: FmBottomBarItem? = null
    private var mUnzipItem: FmBottomBarItem? = null
    private var mPrivacySpaceItem: FmBottomBarItem? = null

    private var pasteBar: View? = null

    private var confirmBtn: FmBottomBarItem? = null

    private var cancelBtn: FmBottomBarItem? = null

    /**
     * Enables items by the list's checked count: with 3 rows checked, the bulk actions and the
     * "more" menu are enabled while rename, details and extract are off; with 0 rows checked,
     * everything is off. Requires initToolBar to have run first.
     */
    fun updateBottomToolBar() {
        AppLogger.d(TAG, "updateToolBar :: ")
        mUploadFileItem?.isEnabled = listView.checkedItemCount > 0
        mDownloadFileItem?.isEnabled = listView.checkedItemCount > 0
        mDeleteItem?.isEnabled = listView.checkedItemCount > 0
        mCopyItem?.isEnabled = listView.checkedItemCount > 0
        mCutItem?.isEnabled = listView.checkedItemCount > 0
        mShareItem?.isEnabled = listView.checkedItemCount > 0
        mRenameItem?.isEnabled = listView.checkedItemCount == 1
        mDetailsItem?.isEnabled = listView.checkedItemCount == 1
        mUnzipItem?.isEnabled = listView.checkedItemCount == 1
        mBottomToolBar!!.setMoreItemEnable(listView.checkedItemCount > 0)
        mBottomToolBar!!.refresh()
    }

    /**
     * Collects the files whose list rows are checked. AbsListView returns null positions when the
     * choice mode is none, which showPasteBar sets, so that case falls back to the presenter's
     * current file and throws if that file is null.
     */
    fun getCheckedFile(): ArrayList<LcgFile> {
        val checkedFilePaths = ArrayList<LcgFile>()
        val checkedArray = listView?.checkedItemPositions
        // 没有选中位置数据时，使用当前文件
        if (checkedArray == null) {
            val singleCheckedFileInfo = mPresenter.currentFile
            checkedFilePaths.add(singleCheckedFileInfo!!)
            return checkedFilePaths
        }
        // The adapter must be an LcgFilesAdapter, or the cast throws; unchecked or missing
        // positions read as false, and items that are not LcgFile are skipped.
        val adapter = listView?.adapter as LcgFilesAdapter
        val count = adapter.count
        for (i in 0 until count) {
            if (checkedArray[i]) {
                val singleCheckedFileInfo = adapter.getItem(i) as? LcgFile
                AppLogger.i(TAG, "singleCheckedFileInfo.filePath: ${singleCheckedFileInfo?.path}")
                if (singleCheckedFileInfo != null) {
                    checkedFilePaths.add(singleCheckedFileInfo)
                }
            }
        }
        return checkedFilePaths
    }


    /**
     * Returns true only when an action was dispatched; it returns false for cancel, an empty
     * selection or an unrecognised id.
     */
    open fun onBottomBarItemClicked(selectedId: Int): Boolean {
        // Cancel is handled before any files are gathered, so it works even when nothing is
        // checked. In select mode it clears the global choice list and reports no result;
        // otherwise it closes the paste bar.
        if (R.id.toolbar_item_cancel == selectedId) {
            if (isInSelectMode()) {
                FileUtils.mChooseFiles.clear()
                mPresenter.setResult(null)
                AppLogger.i(TAG, "FileOperation::cancel selectMode")
            } else {
                AppLogger.i(TAG, "FileOperation::cancel paste")
                hidePasteBar()
                mPresenter.handleCancelPaste()
            }
            return false
        }

        // In select mode the target is always just the presenter's current file, and the !! throws
        // if that file is absent. Outside select mode the checked rows are used, and an empty
        // selection shows a toast and stops.
        val checkedFilePaths = if (isInSelectMode()) {
            ArrayList<LcgFile>().apply {
                add(mPresenter.currentFile!!)
            }
        } else {
            val checkedFilePaths = getCheckedFile()
            if (checkedFilePaths.size <= 0) {
                ToastUtil.show(context, R.string.listview_title_no_item_selected)
                return false
            }
            checkedFilePaths
        }
        when (selectedId) {
            R.id.toolbar_item_upfile -> {
                // Upload only logs here; subclasses can override this method to handle it.
                AppLogger.i(TAG, "FileOperation::upfile")
            }
            R.id.toolbar_item_download -> {
                AppLogger.i(TAG, "FileOperation::download")
                TrackerEx.clickEvent(
                    mPresenter.getPageInfo(),
                    "Download",
                    NStorageDetailFragment.buildTypeCounts(checkedFilePaths),
                    "2",
                    NStorageDetailFragment.countItemWeight(checkedFilePaths),
                    if (scrollContent) "11" else "12"
                )
                mPresenter.startRestore(checkedFilePaths)
            }
            R.id.toolbar_item_delete -> {
                AppLogger.i(TAG, "FileOperation::delete")
                TrackerEx.clickEvent(
                    mPresenter.getPageInfo(),
                    "Delete",
                    NStorageDetailFragment.buildTypeCounts(checkedFilePaths),
                    "2",
                    NStorageDetailFragment.countItemWeight(checkedFilePaths),
                    if (scrollContent) "11" else "12"
                )
                mPresenter.delete(checkedFilePaths)
            }
            R.id.toolbar_item_copy -> {
                AppLogger.i(TAG, "FileOperation::copy")
                TrackerEx.clickEvent(
                    mPresenter.getPageInfo(),
                    "Copy",
                    NStorageDetailFragment.buildTypeCounts(checkedFilePaths),
                    "2",
                    NStorageDetailFragment.countItemWeight(checkedFilePaths),
                    if (scrollContent) "11" else "12"
                )
                mPresenter.copy(checkedFilePaths)
                // Only copy and cut end the action mode, since the files then wait to be pasted
                // elsewhere.
                closeActionMode()
            }
            R.id.toolbar_item_cut -> {
                AppLogger.i(TAG, "FileOperation::cut")
                TrackerEx.clickEvent(
                    mPresenter.getPageInfo(),
                    "Cut",
                    NStorageDetailFragment.buildTypeCounts(checkedFilePaths),
                    "2",
                    NStorageDetailFragment.countItemWeight(checkedFilePaths),
                    if (scrollContent) "11" else "12"
                )
                mPresenter.cut(checkedFilePaths)
                closeActionMode()
            }
            R.id.toolbar_item_share -> {
                AppLogger.i(TAG, "FileOperation::share")
                TrackerEx.clickEvent(
                    mPresenter.getPageInfo(),
                    "Share",
                    NStorageDetailFragment.buildTypeCounts(checkedFilePaths),
                    "2",
                    NStorageDetailFragment.countItemWeight(checkedFilePaths),
                    if (scrollContent) "11" else "12"
                )
                mPresenter.share(checkedFilePaths)
            }
            R.id.toolbar_item_rename -> {
                AppLogger.i(TAG, "FileOperation::rename")
                TrackerEx.clickEvent(
                    mPresenter.getPageInfo(),
                    "Rename",
                    NStorageDetailFragment.buildTypeCounts(checkedFilePaths),
                    "2",
                    if (checkedFilePaths.first().isDirectory) "2" else "1",
                    if (scrollContent) "11" else "12"
                )
                mPresenter.rename(checkedFilePaths.first(), null, false)
            }
            R.id.toolbar_item_details -> {
                AppLogger.i(TAG, "FileOperation::details")
                TrackerEx.clickEvent(
                    mPresenter.getPageInfo(),
                    "ViewDetail",
                    NStorageDetailFragment.buildTypeCounts(checkedFilePaths),
                    "2",
                    if (checkedFilePaths.first().isDirectory) "2" else "1",
                    if (scrollContent) "11" else "12"
                )
                mPresenter.showDetails(checkedFilePaths.first(), false)
            }
            R.id.toolbar_item_paste -> {
                // In select mode, confirming accepts exactly one directory as the result; a single
                // file or more than one item gets an explanatory toast instead.
                if (isInSelectMode()) {
                    AppLogger.d(TAG, "FileOperation::select mode")

                    if (checkedFilePaths.size == 1
                        && checkedFilePaths[0].isDirectory
                    ) {
                        TrackerEx.clickEvent(
                            mPresenter.getPageInfo(),
                            "Upload",
                            NStorageDetailFragment.buildTypeCounts(checkedFilePaths),
                            "2",
                            if (checkedFilePaths.first().isDirectory) "2" else "1",
                            if (scrollContent) "11" else "12"
                        )
                        mPresenter.setResult(checkedFilePaths[0])
                    } else if (checkedFilePaths.size == 1) {
                        ToastUtil.show(context, R.string.cloud_dest_file_is_not_directory)
                    } else {
                        ToastUtil.show(
                            context,
                            R.string.cloud_dest_file_do_not_support_multiple_choice
                        )
                    }
                } else {
                    AppLogger.i(TAG, "FileOperation::paste")
                    TrackerEx.clickEvent(
                        mPresenter.getPageInfo(),
                        "Paste",
                        NStorageDetailFragment.buildTypeCounts(LcgFilesClipboard.getInstance().files),
                        "2",
                        NStorageDetailFragment.countItemWeight(LcgFilesClipboard.getInstance().files),
                        if (scrollContent) "11" else "12"
                    )
                    mPresenter.paste()
                }
            }
            R.id.toolbar_item_privacy_space -> {
                // The move is only requested when the list's context is a FragmentActivity;
                // otherwise the tap is still counted as handled.
                if (context is FragmentActivity) {
                    mPresenter.prepareMoveToPrivateSpace()
                }
            }
            else -> return false
        }
        return true
    }

    /**
     * Swaps the toolbar for the paste bar and turns off row checking while a paste is pending. The
     * margin is set inside post so that the paste bar's height has been measured; before layout
     * that height would still be 0.
     */
    fun showPasteBar() {
        pasteBar!!.visibility = View.VISIBLE
        toolBarWrap!!.visibility = View.GONE
        listView.choiceMode = AbsListView.CHOICE_MODE_NONE
        if (scrollContent) {
            listView.post {
                listView.layoutParams =
                    listView.layoutParams.also {
                        (it as? ViewGroup.MarginLayoutParams)?.bottomMargin = pasteBar?.height ?: 0
                    }
            }
        }
    }

    /**
     * 设置粘贴栏按钮的可用状态
     * @param bool 可用状态
     */
    fun enablePasteBar(bool: Boolean) {
        confirmBtn?.isEnabled = bool
        cancelBtn?.isEnabled = bool
    }

    fun isPasteBarVisible(): Boolean {
        // The elvis binds tighter than ==, so a missing paste bar counts as INVISIBLE and the
        // result is false.
        return pasteBar?.visibility ?: View.INVISIBLE == View.VISIBLE
    }

    fun getPasteBar(): View? {
        return pasteBar
    }

    /**
     * Restores multiple-choice mode only when mResetChoiceMode is set. The margin then matches the
     * toolbar's height if it is visible, or 0 otherwise.
     */
    fun hidePasteBar() {
        pasteBar!!.visibility = View.GONE
        if (mResetChoiceMode)
            listView.choiceMode = AbsListView.CHOICE_MODE_MULTIPLE
        if (scrollContent) {
            listView.post {
                listView.layoutParams =
                    listView.layoutParams.also {
                        (it as? ViewGroup.MarginLayoutParams)?.bottomMargin =
                            if (toolBarWrap!!.visibility == View.VISIBLE)
                                toolBarWrap!!.height
                            else 0
                    }
            }
        }
    }

    private var toolBarWrap: View? = null

    /**
     * Refuses to show the toolbar in select mode, where the paste bar takes its place.
     */
    fun show() {
        if (isInSelectMode()) {
            AppLogger.w(TAG, "show bottomToolbar when selectMode")
            return
        }
        toolBarWrap!!.visibility = View.VISIBLE
        if (scrollContent) {
            listView.post {
                listView.layoutParams =
                    listView.layoutParams.also {
                        (it as? ViewGroup.MarginLayoutParams)?.bottomMargin = toolBarWrap?.height ?: 0
                    }
            }
        }
    }

    /**
     * Unlike show, the margin is reset to 0 at once, because no measured height is needed.
     */
    fun hide() {
        toolBarWrap!!.visibility = View.GONE
        if (scrollContent) {
            listView.layoutParams =
                listView.layoutParams.also {
                    (it as? ViewGroup.MarginLayoutParams)?.bottomMargin = 0
                }
        }
    }

    private fun closeActionMode() {
        mPresenter.closeActionMode()
    }

    /**
     * 设置工具栏是否可见
     */
    fun setVisibility(visible: Boolean) {
        // Changes only visibility; unlike show and hide, the list's bottom margin and select-mode
        // state are left as they are.
        toolBarWrap?.visibility = if (visible) View.VISIBLE else View.GONE
    }

}
