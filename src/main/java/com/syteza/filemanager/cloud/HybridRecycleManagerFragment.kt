/*
 * Shows the recycle bin as a two-page pager, with local items on the first page and cloud items on
 * the second, under a tab strip and above an action-mode bar. onViewCreated builds the tab titles
 * and the pager adapter. The adapter's setPrimaryItem records the visible page in currentFragment
 * and its index in currentPosition. updateSelection, the SelectionHost entry point, shows or hides
 * the bar and locks or unlocks tab switching. The bar's buttons, the back key and the edit menu
 * item pass their actions to currentFragment as ActionModeCallbacks. currentPosition is saved in
 * the instance state and read back when the view is recreated.
 */
package com.syteza.filemanager.cloud

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.syteza.filemanager.CloudRecycleFragment
import com.syteza.filemanager.LocalRecycleFragment
import com.syteza.filemanager.MainActivity
import com.syteza.filemanager.R
import com.syteza.filemanager.base.ActionModeCallbacks
import com.syteza.filemanager.base.SelectionHost
import com.syteza.filemanager.cloud.model.TaskViewModel
import com.syteza.filemanager.utils.DeviceDisplayUtils
import com.syteza.filemanager.utils.TrackEvents
import com.syteza.filemanager.widget.CustomScrollViewPager
import org.koin.androidx.viewmodel.ext.android.getViewModel

class HybridRecycleManagerFragment : NStorageDetailFragment(), SelectionHost {

    private var tabLayout: SmartTabLayout? = null
    private var viewPager: CustomScrollViewPager? = null

    private var actionModeBar: View? = null
    private var selectAllText: TextView? = null

    /**
     * Set from the pager's primary item in setPrimaryItem, so it follows whichever page is
     * currently shown.
     */
    private var currentFragment: NStorageDetailFragment? = null
    private lateinit var taskViewModel: TaskViewModel
    private var editMenuItem: MenuItem? = null

    /** 当前选中的 Tab 索引 */
    private var currentPosition = -1


    /**
     * Holds the page titles in page order. Index 0 is the local page and index 1 the cloud page,
     * and the adapter takes its page count from this list.
     */
    private val tabs = ArrayList<String>()

    companion object {
        private const val CURRENT_POSITION = "CURRENT_POSITION"
        private const val INIT_TYPE_LOCAL_RECYCLE = "local_recycler"
        private const val INIT_TYPE_CLOUD_RECYCLE = "cloud_recycler"
    }

    private fun newTabFragment(tab: String, position: Int): Fragment {
        val bundle = Bundle()
        // Only the position picks the page type: 0 gives the local page and any other position
        // gives the cloud page. Both get an empty argument bundle.
        return if (position == 0) {  // 本地回收站
            LocalRecycleFragment().apply {
                arguments = bundle
            }
        } else {
            CloudRecycleFragment().apply {
                arguments = bundle
            }
        }
    }

    private fun getInitialTabIndex(): Int {
        // Maps the launch argument to a tab index. "local_recycler" gives 0, "cloud_recycler"
        // gives 1, and a missing or unknown value gives -1.
        val type = arguments?.getString("init_recycler_type")
        return when(type){
            INIT_TYPE_LOCAL_RECYCLE -> 0
            INIT_TYPE_CLOUD_RECYCLE -> 1
            else -> -1
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored so that onViewCreated can reopen the same tab after recreation, instead of going
        // back to the launch argument.
        outState.putInt(CURRENT_POSITION, currentPosition)
    }

    override fun getTitleResId(): Int {
        return R.string.root_recycle
    }
    override fun getSelectedCount(): Int {
        return currentPosition
    }

    override fun onFragmentResume() {
        super.onFragmentResume()
        TrackEvents.trackEvent(page = "Recycle")
    }

    private fun isActionModeBarVisible(): Boolean {
        // The bar's visibility is the only record of whether action mode is on, and back handling
        // relies on it.
        return actionModeBar?.visibility == View.VISIBLE
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    fun setActionModeEnabled(enabled: Boolean) {
        if(enabled){
            // Entering action mode hides the keyboard, then switches the host into edit mode with
            // the custom action-mode view, then shows the bar. Leaving does the reverse, without
            // touching the keyboard. Each listener call is skipped when there is no interaction
            // listener.
            hideKeyboard()
            getInteractionListener()?.setEditMode(true)
            getInteractionListener()?.setCustomActionModeView(true)
            actionModeBar?.visibility = View.VISIBLE
        }else{
            getInteractionListener()?.setEditMode(false)
            getInteractionListener()?.setCustomActionModeView(false)
            actionModeBar?.visibility = View.GONE
        }
    }

    override fun updateSelection(
        selectionMode: Boolean,
        barTitle: String,
        isAllSelected: Boolean
    ) {
        setActionModeEnabled(selectionMode)
        if (selectionMode) {
            tabLayout?.isEnabled = false
            // Disables every tab header as well as the strip, and stops swiping, so the user
            // cannot change pages while items are selected. With no adapter the count is 0 and the
            // loop does nothing.
            for (i in 0 until (viewPager?.adapter?.count ?: 0)) tabLayout?.getTabAt(i)?.isEnabled = false
            viewPager?.isScrollable = false
        } else {
            tabLayout?.isEnabled = true
            for (i in 0 until (viewPager?.adapter?.count ?: 0)) tabLayout?.getTabAt(i)?.isEnabled = true
            viewPager?.isScrollable = true
        }
        val selectedTotal = actionModeBar?.findViewById<TextView>(R.id.seletedtotal)
        selectedTotal?.text = barTitle
        // The select-all button toggles its label. When everything is selected it offers to cancel
        // the selection, otherwise it offers to select all.
        selectAllText?.setText(
            if (isAllSelected) {
                R.string.str_all_cancel
            } else {
                R.string.str_select_all
            }
        )
    }

    override fun onBackPressedIntercepted(): Boolean {
        // While the action bar is showing, back is consumed and passed to the current page's
        // refresh, so the screen is not left.
        if (isActionModeBarVisible()) {
            (currentFragment as ActionModeCallbacks).refresh()
            return true
        }
        return super.onBackPressedIntercepted()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.base_option_menu, menu)
        editMenuItem = menu.findItem(R.id.action_edit)
        if (editMenuItem != null) {
            // The edit item uses a custom action view, so its label is set to the finish text
            // here.
            val tv_text = editMenuItem?.actionView?.findViewById<View>(R.id.tv_text) as TextView
            tv_text.setText(R.string.str_finish)
            editMenuItem?.actionView?.setOnClickListener {
                // Forwards taps on the custom view to onOptionsItemSelected, so they take the same
                // path as selecting the menu item itself.
                onOptionsItemSelected(editMenuItem!!)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The edit item acts as "finish" and tells the current page to leave action mode.
        if(item.itemId == R.id.action_edit){
            (currentFragment as ActionModeCallbacks).onExitActionMode()
        }
        return super.onOptionsItemSelected(item)
    }

    fun selectTab(position: Int, smoothScroll: Boolean = false) {
        // Only 0 and 1 are handled. Any other value leaves both the pager and currentPosition
        // unchanged.
        when (position) {
            0 -> {
                currentPosition = 0
                viewPager?.setCurrentItem(0, smoothScroll)
            }
            1 -> {
                currentPosition = 1
                viewPager?.setCurrentItem(1, smoothScroll)
            }
        }
    }

    override fun setSelectionMode(enabled: Boolean) {
        // Only enables or disables the edit item's action view. It does not start or stop the
        // action bar.
        editMenuItem?.actionView?.isEnabled = enabled
    }

    override fun getCurrentPath(): String? {
        // Returns a fixed path, because this screen spans two stores rather than one folder.
        return "Recybin"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.cloud_and_local_fragment_layout, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Needed so that onCreateOptionsMenu is called and the edit item exists.
        setHasOptionsMenu(true)

        if (activity is MainActivity) {
            setHomeAsUpEnabled(false)
        } else {
            setHomeAsUpEnabled(false)
        }

        // 初始化 ViewModel
        taskViewModel = getViewModel<TaskViewModel>()

        // A saved index wins over the launch argument. For example, a fresh start with
        // "cloud_recycler" gives 1, and with no argument gives -1.
        currentPosition = savedInstanceState?.getInt(CURRENT_POSITION) ?: getInitialTabIndex()

        // ActionMode Bar
        actionModeBar = view.findViewById(zui.platform.R.id.action_mode_bar)

        // TabLayout
        tabLayout = view.findViewById(R.id.tabs)
        tabLayout?.let {tabLs ->
            if (DeviceDisplayUtils.isPadDevice(requireActivity())) { //平板
                val layoutParams = tabLs.layoutParams
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT // 设置宽度
                tabLs.layoutParams = layoutParams
            } else {
                val layoutParams = tabLs.layoutParams
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT // 设置宽度
                tabLs.layoutParams = layoutParams
            }
        }

        // Cancel 按钮
        view.findViewById<View>(R.id.seletedcancle)
            .setOnClickListener {
                (currentFragment as ActionModeCallbacks).refresh()
            }

        // Select All 按钮
        view.findViewById<TextView>(R.id.seletedall).also { selectAllText = it }.setOnClickListener {
            (currentFragment as ActionModeCallbacks).onEnterActionMode()
        }

        // 初始化 Tab 标题
        tabs.apply {
            // Cleared first so that a recreated view does not add the titles twice.
            clear()
            add(getString(R.string.category_local))
            add(getString(R.string.category_cloud))
        }

        // ViewPager
        viewPager = view.findViewById<CustomScrollViewPager>(R.id.viewpager).also {
            it.visibility = View.VISIBLE
            it.isScrollable = true
            // With only two pages, a limit of 1 keeps the neighbouring page alive. The behaviour
            // flag below resumes only the page that is visible.
            it.offscreenPageLimit = 1

            it.adapter = object : FragmentStatePagerAdapter(
                childFragmentManager,
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
            ) {
                // The page count comes from tabs, which is refilled in onViewCreated, so a view
                // recreated while the fragment instance lives on still has two entries.
                override fun getCount(): Int = tabs.size

                override fun getItem(position: Int): Fragment {
                    val tab = tabs[position]
                    return newTabFragment(tab, position)
                }

                override fun getPageTitle(position: Int): CharSequence = tabs[position]

                override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
                    super.setPrimaryItem(container, position, `object`)
                    // The cast gives null if the page is not an NStorageDetailFragment. The later
                    // casts to ActionModeCallbacks would then throw.
                    currentFragment = `object` as? NStorageDetailFragment
                    currentPosition = position
                    // Rebuilds the options menu for the new page, which runs onCreateOptionsMenu
                    // again and refreshes editMenuItem.
                    activity?.invalidateOptionsMenu()
                }
            }

            tabLayout?.setViewPager(it)
            // The pager is set to the saved or requested tab; with neither (-1) the first tab is
            // shown.
            it.currentItem = currentPosition
        }
        // Clamps -1 to 0, so a missing tab request still stores 0 in currentPosition. For example,
        // -1 becomes selectTab(0).
        selectTab(maxOf(currentPosition, 0))

    }
}
