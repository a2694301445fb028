/*
 * Hosts a path picker: the fragment inflates a fixed layout, places a
 * SelectFromPathBrowserFragment child under the tag "SelectFromPathBrowserFragment" and adds a
 * bottom toolbar chosen by the subclass. Every lookup of the current folder goes through that tag,
 * so the child drives the selected path, the activity title and the hidden-item toggle. Folder
 * requests go through the subclass's FileOperations controller, and completion callbacks refresh
 * the browser. Subclasses must call initOpFragmentResultDelegate before any fragment result
 * arrives.
 */
package com.syteza.filemanager.selectPathAndFile.selectPath

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.fragment.app.FragmentContainerView

import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.R
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.cloud.NStorageDetailFragment
import com.syteza.filemanager.common.OpFragmentResultDelegate
import com.syteza.filemanager.controller.FileOperations
import com.syteza.filemanager.mirror.utils.AndroidDataAccess
import com.syteza.filemanager.pathBrowser.PathBrowserType
import com.syteza.filemanager.remoteDevice.PopMenu
import com.syteza.filemanager.selectPathAndFile.SelectFromPathBrowserFragment
import com.syteza.filemanager.utils.ToastUtils
import com.syteza.filemanager.utils.TrackEvents
import com.syteza.filemanager.utils.setItemClickListener
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomTabBar
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomToolBar

/**
 * Helpers in the companion are private extensions on this class, so they can assign its private
 * fields while subclasses see only the abstract hooks.
 */
abstract class AbstractSelectPathFragment : NStorageDetailFragment(), FileOperations.OperationCallback {


    /**
     * Reassigned by initViews on every onCreateView, so they refer to the latest view.
     */
    private lateinit var pathContainer: FragmentContainerView
    private lateinit var bottomToolBarContent: FrameLayout
    private lateinit var bottomToolBar: FmBottomToolBar


    /**
     * Set only by initOpFragmentResultDelegate; onFragmentResult throws if a result arrives before
     * that call.
     */
    private lateinit var mOpFragmentResultDelegate: OpFragmentResultDelegate


    companion object {
        /**
         * The provider is bound to viewLifecycleOwner, so it is removed when this view is
         * destroyed and a recreated view does not stack duplicate menus.
         */
        private fun AbstractSelectPathFragment.addMenu() {
            (requireActivity() as MenuHost).addMenuProvider(object : MenuProvider {
                override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                    menuInflater.inflate(R.menu.dest_menu, menu)
                    menu.setItemClickListener {
                        onMenuItemSelected(
                            it
                        )
                    }
                }

                // Returns true for every item, including ids not handled here, so each click
                // counts as consumed.
                override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                    when (menuItem.itemId) {
                        // An item without an action view has no anchor for the popup and does
                        // nothing.
                        R.id.action_more -> menuItem.actionView?.let {
                            showMoreMenuOf(
                                this@addMenu,
                                it
                            )
                        }

                        R.id.action_create_folder -> createFolderOf(this@addMenu)

                    }
                    return true
                }
            }, viewLifecycleOwner)
        }

        private fun createFolderOf(fragment: AbstractSelectPathFragment) {
            fragment.createFolder()
        }

        private fun AbstractSelectPathFragment.createFolder() {
            // Returns silently when no browser child is attached or it reports no path.
            val parentPath = getSelectedPath() ?: return
            if (AndroidDataAccess.isAndroidDataRoot(parentPath)) {
                ToastUtils.showToastMessage(
                    requireContext(),
                    getString(R.string.operation_controller_access_collapse)
                )
                return
            }
            getOpController().compressFile(parentPath, null, null)
            // Logged right after the request is handed off, without waiting for onOperationEnd.
            reportCreateFolder()
        }


        /**
         * Returns null when the child is not attached yet or the tag holds another fragment type.
         */
        private fun AbstractSelectPathFragment.findPathBrowser(): SelectFromPathBrowserFragment? {
            return childFragmentManager.findFragmentByTag(
                "SelectFromPathBrowserFragment"
            ) as? SelectFromPathBrowserFragment
        }


        private fun getPathBrowserOf(fragment: AbstractSelectPathFragment) =
            fragment.findPathBrowser()

        private fun AbstractSelectPathFragment.initViews(
            view: View, inflater: LayoutInflater
        ) {
            updateTitle(true, null)
            addMenu()
            pathContainer = view.findViewById(R.id.fragmentContainerView)
            bottomToolBarContent = view.findViewById(R.id.bottomToolBarContent)
            // A fresh view creates the child; when the child manager already holds one, only the
            // selection listener is attached again, because the listener is not kept with the
            // restored fragment.
            if (childFragmentManager.findFragmentByTag("SelectFromPathBrowserFragment") == null) {
                val fragment = SelectFromPathBrowserFragment.FACTORY.createInstance(getPathBrowserType()).apply {
                    setSelectionListener { complete, info ->
                        updateTitleOf(
                            this@initViews, complete, info
                        )
                    }
                }
                // Reusing the same tag keeps findPathBrowser and getSelectedPath working, and
                // since commit is asynchronous, getSelectedPath can return null until it runs.
                childFragmentManager.beginTransaction()
                    .replace(R.id.fragmentContainerView, fragment, "SelectFromPathBrowserFragment")
                    .commit()
            } else {
                findPathBrowser()?.setSelectionListener { complete, info ->
                    updateTitleOf(
                        this@initViews,
                        complete,
                        info,
                    )
                }
            }
            // With bottomToolBarContent as root the layout is attached there and the container
            // itself is returned, so findViewById searches inside it.
            val toolBarLayout = inflater.inflate(
                getBottomToolBarLayoutRes(),
                bottomToolBarContent,
            )
            bottomToolBar = toolBarLayout.findViewById<FmBottomToolBar>(
                getBottomToolBarId()
            ).apply {
                // The toolbar copies the root view's visibility, while its parent is forced
                // visible.
                visibility = view.visibility
            }
            (bottomToolBar.parent as? View)?.visibility = View.VISIBLE
            bottomToolBar.setOnSelectoinChangeListener { bar, index ->
                onSelectionChanged(this@initViews, bar, index)
            }
        }

        private fun updateTitleOf(
            fragment: AbstractSelectPathFragment,
            complete: Boolean,
            info: FileInfo?
        ) {
            fragment.updateTitle(complete, info)
        }

        private fun AbstractSelectPathFragment.updateTitle(complete: Boolean, info: FileInfo?) {
            // When complete is true the title is the browser type's title, and a detached fragment
            // returns early; otherwise it shows the file name, which becomes null when info is
            // null.
            if (complete) {
                activity?.setTitle(
                    getPathBrowserType().title(
                        activity ?: return
                    )
                )
            } else {
                activity?.setTitle(info?.fileName)
            }
        }

        private fun showMoreMenuOf(fragment: AbstractSelectPathFragment, actionView: View) {
            fragment.showMoreMenu(actionView)
        }

        private fun AbstractSelectPathFragment.showMoreMenu(actionView: View) {
            val browser = findPathBrowser()
            // A missing browser counts as not showing hidden items.
            val showHidden: Boolean = browser?.isShowHidden() == true
            val first = if (showHidden) R.string.pathSelect_hide_hidden_items
            else R.string.show_hidden_items
            PopMenu(requireContext(), listOf(getString(first))).run {
                // The single entry names the opposite of the current state, so picking it (index
                // 0) flips the browser's flag.
                setOnItemClickListener { index ->
                    if (index == 0) {
                        getPathBrowserOf(this@showMoreMenu)
                            ?.setShowHidden(!showHidden)
                    }
                }
                showAsDropDown(
                    actionView,
                    -resources.getDimensionPixelOffset(R.dimen.dd_space_12),
                    0,
                    5
                )
            }
        }

        private fun onSelectionChanged(
            fragment: AbstractSelectPathFragment,
            bar: FmBottomTabBar,
            index: Int
        ) {
            fragment.onBottomTabSelected(bar, index)
        }

        private fun AbstractSelectPathFragment.reportCreateFolder() {
            // Only the page id depends on the browser type; every other field is empty.
            val pageId =
                if (getPathBrowserType() is PathBrowserType.EXTERNAL) "local" else "external"
            TrackEvents.trackEvent(
                pageId, "", "", "", "", "", "create_folder", "", "", "", "", ""
            )
        }


    }

    abstract fun getOpController(): FileOperations

    abstract fun getPathBrowserType(): PathBrowserType
    abstract fun onBottomTabSelected(bar: FmBottomTabBar, index: Int)
    @LayoutRes
    abstract fun getBottomToolBarLayoutRes(): Int

    @IdRes
    abstract fun getBottomToolBarId(): Int


    override fun getTitleResId() = 0
    override fun runOperation(networkEnv: Int, vararg extra: Any?) {
    }

    override fun onOperationStart(
        operationType: Int, paths: Collection<String?>?, message: String?, isEnd: Boolean
    ) {
        LogUtil.d(
            "janedoe", "onExError"
        )
    }

    override fun onOperationEnd(operationType: Int, paths: Collection<String?>?, result: Boolean) {
        // Only operation type 22 triggers a browser refresh; other types are only logged.
        if (operationType == 22) {
            findPathBrowser()?.refresh()
        }
        LogUtil.d("janedoe", "onExComplete")
    }

    /**
     * Null until the browser child's commit has run, or when the browser reports no path.
     */
    fun getSelectedPath() = (childFragmentManager.findFragmentByTag(
        "SelectFromPathBrowserFragment"
    ) as? SelectFromPathBrowserFragment)?.getCurrentPath()


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.abs_select_path_and_file, container, false).also {
        initViews(it, inflater)
    }

    override fun onFragmentResult(requestKey: String, result: Bundle) {
        mOpFragmentResultDelegate.onFragmentResult(requestKey, result)
    }

    fun initOpFragmentResultDelegate() {
        // Reads getOpController() when it is called, so the controller must already be available;
        // the callback does nothing.
        mOpFragmentResultDelegate = OpFragmentResultDelegate(getOpController()) {
            // no follow-up action needed here
        }
    }
}
