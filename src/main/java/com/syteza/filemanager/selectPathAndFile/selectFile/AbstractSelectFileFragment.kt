/*
 * Base screen for picking files: it hosts a SelectFromPathBrowserFragment child in FILE mode, an
 * action bar with cancel and select controls, a more menu for hidden files, and a bottom bar
 * supplied by the subclass. Views are bound in onCreateView, where the child is created once under
 * a fixed tag or, after recreation, found by that tag and given fresh listeners. Click listeners
 * are wired later, in onViewCreated. Every change flows through updateSelectionState or
 * resetSelectionState, which keep the action bar count and the bottom view's visibility in step.
 */
package com.syteza.filemanager.selectPathAndFile.selectFile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.LayoutRes
import androidx.fragment.app.FragmentContainerView
import com.syteza.filemanager.R
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.cloud.NStorageDetailFragment
import com.syteza.filemanager.pathBrowser.PathBrowserType
import com.syteza.filemanager.remoteDevice.PopMenu
import com.syteza.filemanager.selectPathAndFile.SelectFromPathBrowserFragment
import com.syteza.filemanager.selectPathAndFile.SelectType
import com.syteza.filemanager.utils.DataFormatUtils
import com.syteza.filemanager.widget.FmActionBar

/**
 * 选择文件抽象类
 */
abstract class AbstractSelectFileFragment : NStorageDetailFragment() {

    override fun getTitleResId() = 0

    override fun runOperation(networkEnv: Int, vararg extra: Any?) = super.runOperation(networkEnv, *extra)

    private lateinit var actionBar: FmActionBar
    private lateinit var moreImageView: ImageView
    private lateinit var fragmentContainerView: FragmentContainerView
    private lateinit var bottomToolBarContent: FrameLayout
    /**
     * Shown only while the selection count is above zero; it is bound by the id select_dest_file,
     * so every subclass bottom layout needs a view with that id.
     */
    private lateinit var bottomContentView: View

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_select_file, container, false).apply {
            bindViews(this, inflater)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupActionBarListeners()
        setupMoreButton()
    }

    private fun bindViews(rootView: View, inflater: LayoutInflater) {
        actionBar = rootView.findViewById(R.id.actionBar)
        moreImageView = rootView.findViewById(R.id.moreIcon)
        fragmentContainerView = rootView.findViewById(R.id.fragmentContainerView)
        bottomToolBarContent = rootView.findViewById(R.id.bottomToolBarContent)

        actionBar.setSelectTextViewMarginEnd(DataFormatUtils.dpToPx(rootView.context, 10f))

        // The tag lookup stops a recreated parent from adding a second browser; the existing child
        // is reused, and its listeners are set again in the else branch so they call into this
        // parent instance.
        if (childFragmentManager.findFragmentByTag("SelectFromPathBrowserFragment") == null) {
            SelectFromPathBrowserFragment.FACTORY.createInstance(getPathBrowserType(), SelectType.FILE)
                .apply {
                    // A selection event puts the bar back to its empty state, while a selection
                    // change recounts through updateSelectionState.
                    setSelectionListener { _, _ ->
                        resetSelectionState()
                    }
                    setSelectionChangedListener {
                        updateSelectionState()
                    }
                }.also { fragment ->
                    childFragmentManager.beginTransaction()
                        .replace(R.id.fragmentContainerView, fragment, "SelectFromPathBrowserFragment")
                        .commit()
                }
        } else {
            (findPathBrowserFragment())?.apply {
                setSelectionListener { _, _ ->
                    resetSelectionState()
                }
                setSelectionChangedListener {
                    updateSelectionState()
                }
            }
        }
        // With a non-null root, inflate attaches the layout to bottomToolBarContent and returns
        // that container, so bindBottomContent receives the container and the id lookup searches
        // the children inflated into it.
        val bottomContent = inflater.inflate(getBottomContentLayoutRes(), bottomToolBarContent)
        bindBottomContent(bottomContent)
        bottomContentView = bottomContent.findViewById(R.id.select_dest_file)
    }

    /**
     * Sets the bar to zero and hides the bottom view without asking the child, unlike
     * updateSelectionState, which recounts from the child.
     */
    private fun resetSelectionState() {
        bottomContentView.visibility = View.GONE
        actionBar.setSelectCount(0)
        actionBar.setIsSelectAll(false)
    }

    abstract fun bindBottomContent(contentView: View)

    @LayoutRes
    abstract fun getBottomContentLayoutRes(): Int

    private fun setupActionBarListeners() {
        actionBar.setCancelListener {
            activity?.finish()
        }

        // The select control clears the child's selection and then recounts from the child instead
        // of assuming zero.
        actionBar.setSelectListener {
            val fragment = findPathBrowserFragment()
            fragment?.clearSelection()
            updateSelectionState()
        }
    }

    private fun findPathBrowserFragment(): SelectFromPathBrowserFragment? {
        return childFragmentManager.findFragmentByTag("SelectFromPathBrowserFragment")
                as? SelectFromPathBrowserFragment
    }

    private fun setupMoreButton() {
        moreImageView.setOnClickListener { view ->
            showMorePopMenu(view)
        }
    }

    private fun showMorePopMenu(anchorView: View) {
        val fragment = findPathBrowserFragment()
        // The hidden-files state is read once when the menu opens, and both the single item's
        // label and the toggle at position 0 use this captured value.
        val isShowHidden = fragment?.isShowHidden() ?: false

        val menuItems = listOf(
            getString(if (isShowHidden) R.string.hide_hidden_files else R.string.show_hidden_items)
        )

        PopMenu(requireContext(), menuItems).apply {
            setOnItemClickListener { position ->
                when (position) {
                    0 -> {
                        findPathBrowserFragment()?.setShowHidden(!isShowHidden)
                        resetSelectionState()
                    }
                }
            }
        }.showAsDropDown(
            anchorView,
            -resources.getDimensionPixelOffset(R.dimen.more_menu_xOff),
            0,
            5
        )
    }

    private fun updateSelectionState() {
        // Returns without touching the bar while no child is found under the tag.
        val fragment = findPathBrowserFragment() ?: return

        // The count comes from the selected files, and the select-all flag is set while any file is
        // selected; zero hides the bottom bar.
        val selectionCount = getSelectedFiles().size
        bottomContentView.visibility = if (selectionCount == 0) View.GONE else View.VISIBLE
        actionBar.setSelectCount(selectionCount)
        actionBar.setIsSelectAll(selectionCount > 0)
    }

    fun getSelectedFiles(): List<FileInfo> {
        // Returns the child's getFileList result, or an empty list while no child is attached, so
        // callers never get null.
        return findPathBrowserFragment()?.getFileList() ?: emptyList()
    }

    /**
     * Passed to the child's factory in bindViews, so it must already be available during
     * onCreateView.
     */
    abstract fun getPathBrowserType(): PathBrowserType
}
