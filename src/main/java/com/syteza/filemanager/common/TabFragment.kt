/*
 * Shows tab pages in a view pager and switches the screen into and out of an edit mode. Subclasses
 * fill the title list in initTabs, which runs before the adapter is attached, and build each page
 * in createTabFragment. The adapter's setPrimaryItem keeps currentFragment and currentPosition
 * pointing at the page on screen. Selection, back presses and the item count are delegated to that
 * page. enterEditMode locks the tabs and paging and shows the action mode bar; refreshList, which
 * the cancel button also runs, undoes it, and the selected tab survives recreation through the
 * saved state.
 */
package com.syteza.filemanager.common

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.syteza.filemanager.MainActivity
import com.syteza.filemanager.R
import com.syteza.filemanager.cloud.NStorageDetailFragment
import com.syteza.filemanager.widget.CustomScrollViewPager
import com.syteza.filemanager.widget.LoadingView
import com.syteza.filemanager.widget.SectionView

/**
 * Base fragment showing its content in pager tabs, together with a section view,
 * a loading view and an action mode bar for the edit mode.
 *
 * Subclasses provide the tab titles in [initTabs] and the page of each tab in
 * [createTabFragment].
 */
abstract class TabFragment : NStorageDetailFragment() {
    /**
     * Emptied by clearViewCache when the view is destroyed.
     */
    @JvmField
    val viewCache24: MutableMap<Int, View> = mutableMapOf()
    private var loadingView: LoadingView? = null
    private var actionModeBar: View? = null
    private var tabLayout: SmartTabLayout? = null
    private var viewPager: CustomScrollViewPager? = null
    /**
     * Set by setPrimaryItem to the page being shown. It is null before the first page is set, or
     * when the shown page is not a TabContentFragment.
     */
    private var currentFragment: TabContentFragment? = null
    private var sectionView: SectionView? = null
    private var actionButton: TextView? = null
    private var editMode: Boolean = false
    /**
     * onViewCreated replaces the -1 with the saved position, or 0, before initViews reads it.
     */
    private var currentPosition = -1
    private val tabs: ArrayList<String> = ArrayList()

    companion object {
        private const val KEY_CURRENT_POSITION = "CURRENT_POSITION"
    }

    private fun initViews(view: View) {
        sectionView = view.findViewById(R.id.section_view)
        loadingView = view.findViewById(R.id.loading_view)
        actionModeBar = view.findViewById(zui.platform.R.id.action_mode_bar)
        tabLayout = view.findViewById(R.id.tab_layout)

        view.findViewById<View>(R.id.cancel_action_btn)
            .setOnClickListener(::onCancelClick)
        actionButton = view.findViewById<TextView>(R.id.select_all_action_btn).apply {
            setOnClickListener(::onToggleSelectClick)
        }
        val pager = view.findViewById<CustomScrollViewPager>(R.id.vp_file_manager_nstorage)
        pager.visibility = View.VISIBLE
        viewPager = pager
        pager.apply {
            setScrollable(true)
            // Keeps one page alive on each side; with BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only
            // the page on screen is resumed.
            offscreenPageLimit = 1
            // Titles are refilled before the adapter is created because getItem, getCount and
            // getPageTitle all index into tabs.
            tabs.clear()
            initTabs(tabs = tabs)
            adapter = object : FragmentStatePagerAdapter(
                childFragmentManager,
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
            ) {
                override fun getItem(position: Int): Fragment {
                    return createTabFragment(tabs[position], position)
                }

                override fun getCount(): Int {
                    return tabs.size
                }

                override fun getPageTitle(position: Int): CharSequence {
                    return tabs[position]
                }

                // Runs as the page on screen changes, so the current page and position follow it
                // and the options menu is rebuilt for it.
                override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
                    super.setPrimaryItem(container, position, `object`)
                    setCurrentFragment(`object` as? TabContentFragment)
                    currentPosition = position
                    activity?.invalidateOptionsMenu()
                }
            }
            // Attached after the adapter so the tab strip can read the page titles; then the
            // restored position is selected.
            tabLayout?.setViewPager(this)
            setCurrentItem(currentPosition)
        }
    }

    abstract fun createTabFragment(title: String, position: Int): Fragment

    private fun onToggleSelectClick(view: View) {
        toggleSelectAll()
    }

    fun setActionButtonText(selectAll: Boolean) {
        // True shows the select-all label, false the unselect-all label.
        actionButton?.setText(if (selectAll) R.string.select_all_action else R.string.unselect_all_action)
    }

    private fun toggleSelectAll() {
        // If the current page's toggleSelectAll returns true, the button offers select all. A null
        // page or a false result shows unselect all.
        setActionButtonText(currentFragment?.toggleSelectAll() == true)
    }

    /**
     * Leaves edit mode by reversing each step of enterEditMode and refreshing the current page.
     */
    override fun refreshList() {
        editMode = false
        currentFragment?.refreshList()
        tabLayout?.isEnabled = true
        for (i in 0 until tabs.size) tabLayout?.getTabAt(i)?.isEnabled = true
        viewPager?.setScrollable(true)
        getEditModeHost()?.setEditMode(false)
        getEditModeHost()?.setCustomActionModeView(false)
        actionModeBar?.visibility = View.GONE
    }

    abstract fun initTabs(tabs: ArrayList<String>)

    fun setSectionVisible(visible: Boolean) {
        sectionView?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setPagingEnabled(enable: Boolean) {
        viewPager?.setScrollable(enable)
    }

    protected fun getCurrentFragment(): TabContentFragment? {
        return currentFragment
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tab, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        with(outState) {
            // Read back in onViewCreated so the pager reopens on the same tab.
            putInt(KEY_CURRENT_POSITION, currentPosition)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without saved state the first tab is selected; getInt also returns 0 when the key is
        // absent.
        currentPosition = savedInstanceState?.getInt(KEY_CURRENT_POSITION) ?: 0
        if (activity is MainActivity) {
            setHomeAsUpEnabled(false)
        }
        initViews(view)
        // The loading view is shown only on a fresh start, not after recreation.
        if (savedInstanceState == null) {
            showLoading(true)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // The back key goes to the current page only on key up. If the page consumes it,
                // this returns true; otherwise the base class handles it, as it does all other
                // keys.
                if (event?.action == KeyEvent.ACTION_UP) {
                    if (currentFragment?.onBackPressedIntercepted() == true) {
                        return true
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Returns false, so the back press is not consumed.
     */
    open fun handleBackPress(): Boolean {
        sectionView?.visibility = View.GONE
        return false
    }

    protected fun getItemCount(): Int {
        // Returns 0 when no page is current.
        return currentFragment?.itemCount ?: 0
    }

    private fun onCancelClick(view: View) {
        refreshList()
    }

    /**
     * Locks the tabs and paging so the page being edited cannot change. The action mode bar it
     * shows holds the cancel button that calls refreshList.
     */
    fun enterEditMode() {
        editMode = true
        tabLayout?.isEnabled = false
        for (i in 0 until tabs.size) tabLayout?.getTabAt(i)?.isEnabled = false
        viewPager?.setScrollable(false)
        hideKeyboard()
        getEditModeHost()?.setEditMode(true)
        getEditModeHost()?.setCustomActionModeView(true)
        actionModeBar?.visibility = View.VISIBLE
    }

    protected val isEditMode: Boolean
        get() = editMode

    open fun setLoading(isLoading: Boolean) {
        loadingView?.visibility = if (isLoading) View.VISIBLE else View.GONE
        // startLoading and stopLoading follow the visibility change.
        if (isLoading) {
            loadingView?.startLoading()
        } else {
            loadingView?.stopLoading()
        }
    }

    open fun hideSectionView() {
        sectionView?.visibility = View.GONE
    }

    override fun clearViewCache() {
        viewCache24.clear()
    }

    /**
     * Open hook that forwards to setLoading; onViewCreated calls it on a fresh start.
     */
    open fun showLoading(isLoading: Boolean) {
        setLoading(isLoading)
    }

    fun setSectionTitle(title: String?) {
        sectionView?.setText(title)
    }

    fun setActionTitle(title: String?) {
        // Looks up the title view in the action mode bar on each call and does nothing if the bar
        // or the title view is missing.
        actionModeBar?.findViewById<TextView>(R.id.title_action_mode)?.text = title
    }

    protected fun setCurrentFragment(fragment: TabContentFragment?) {
        currentFragment = fragment
    }
}
