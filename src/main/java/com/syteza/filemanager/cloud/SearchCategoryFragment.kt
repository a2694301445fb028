/*
 * Shows search results as swipeable category tabs, with one SearchContentFragment page per tab,
 * for the category named in the arguments. onCreate must run first, because it reads category_id
 * and fetches the shared CloudViewModel that every later step reads. onCreateView then builds the
 * tab list and the pager. It picks the starting tab from the view model's targetPath or from its
 * semantic search type. It also applies and observes select mode, which locks the tabs and swiping
 * while it is on.
 */
package com.syteza.filemanager.cloud

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.RequiresApi
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.syteza.filemanager.R
import com.syteza.filemanager.cloud.model.CloudViewModel
import com.syteza.filemanager.common.BaseFragment
import com.syteza.filemanager.utils.TrackEvents
import com.syteza.filemanager.widget.CustomScrollViewPager
import com.syteza.filemanager.widget.SpinnerContainer
import kotlin.Pair
import org.koin.core.context.KoinContextHandler
import org.koin.androidx.viewmodel.koin.getViewModel

class SearchCategoryFragment : BaseFragment() {
    /**
     * Defaults to "0" when the arguments omit category_id; only "0" and "1" add the file tab.
     */
    private var categoryId: String = "0"
    private var tabInfos: ArrayList<Pair<Long, String>> = arrayListOf()
    private var tabLayout: SmartTabLayout? = null
    private var viewPager: CustomScrollViewPager? = null
    /**
     * Follows the page the pager shows; stays null until setPrimaryItem runs, and is null when
     * that page is not a SearchContentFragment.
     */
    protected var contentFragment: SearchContentFragment? = null
    private var spinnerContainer: SpinnerContainer? = null

    companion object {
        /**
         * initTabInfos adds tabs in id order, so each id equals its tab's position in the pager.
         */
        private const val TAB_ALL: Long = 0
        private const val TAB_IMAGE: Long = 1
        private const val TAB_VIDEO: Long = 2
        private const val TAB_AUDIO: Long = 3
        private const val TAB_DOC: Long = 4
        private const val TAB_APK: Long = 5
        private const val TAB_ZIP: Long = 6
        private const val TAB_FILE: Long = 7

        fun newInstance(bundle: Bundle): SearchCategoryFragment {
            return SearchCategoryFragment().apply {
                arguments = bundle
            }
        }
    }

    /**
     * -1 means no tab has been chosen; setupViewPager may replace it from the view model, and
     * setPrimaryItem keeps it in step with the visible page.
     */
    private var selectedTab = -1

    @RequiresApi(33)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            categoryId = it.getString("category_id", "0")
        }
        // Scoped to the activity, so this fragment shares one CloudViewModel with the other
        // fragments of that activity; it must exist before onCreateView reads isSelectMode and the
        // search state.
        cloudViewModel = KoinContextHandler.get().getViewModel(requireActivity(), CloudViewModel::class, null, null)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.f_search_category, container, false)?.also { view ->
            spinnerContainer = view.findViewById(R.id.spinnerContainer)
            tabLayout = view.findViewById(R.id.tab_layout)
            viewPager = view.findViewById(R.id.view_pager)
            // Runs only after the tab layout and pager are found, because setupViewPager attaches
            // one to the other; the lock comes last so that it covers the tabs just created.
            setupViewPager()
            observeLoadingState()
            setInteractionLocked(cloudViewModel.isSelectMode)
        }
    }

    override fun runOperation(networkEnv: Int, vararg extra: Any?) = Unit

    override fun showToast2(msg: String) = Unit

    override fun showQrCodeDialog(tips: String, canPublish: Boolean, caver: String?, code: Int) = Unit

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // <editor-fold> 搜素结果
    private fun initTabInfos() {
        // Rebuilt from scratch on each call so that tabs never pile up; this gives 7 tabs, or 8
        // with the file tab.
        tabInfos = arrayListOf()
        tabInfos.add(Pair(TAB_ALL, getString(R.string.search_result_title_all)))
        tabInfos.add(Pair(TAB_IMAGE, getString(R.string.search_result_title_pic)))
        tabInfos.add(Pair(TAB_VIDEO, getString(R.string.search_result_title_video)))
        tabInfos.add(Pair(TAB_AUDIO, getString(R.string.search_result_title_audio)))
        tabInfos.add(Pair(TAB_DOC, getString(R.string.category_document)))
        tabInfos.add(Pair(TAB_APK, getString(R.string.search_result_title_apk)))
        tabInfos.add(Pair(TAB_ZIP, getString(R.string.search_result_title_zip)))
        if (categoryId == "0" || categoryId == "1") {
            tabInfos.add(Pair(TAB_FILE, getString(R.string.search_result_title_file)))
        }
    }

    /**
     * Each page gets its own bundle with the host's category and the tab id under "type".
     */
    private fun createTabFragment(tabInfo: Pair<Long, String>): Fragment {
        val type = tabInfo.first
        val args = Bundle().also {
            it.putString("category_id", categoryId)
            it.putLong("type", type)
        }
        return SearchContentFragment.FACTORY.getFragment(args)
    }

    private fun setupViewPager() {
        viewPager?.run {
            initTabInfos()
            isScrollable = true
            // Keeps up to four pages on each side alive, while the adapter's behavior resumes only
            // the current page.
            offscreenPageLimit = 4
            adapter = object : FragmentStatePagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                override fun getCount(): Int = tabInfos.size
                override fun getItem(position: Int): Fragment = createTabFragment(tabInfos[position])
                override fun getPageTitle(position: Int): CharSequence = tabInfos[position].second
                override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
                    super.setPrimaryItem(container, position, `object`)
                    // Called for the page becoming primary, so swipes and taps update both fields;
                    // a page of another type leaves contentFragment null.
                    contentFragment = `object` as? SearchContentFragment
                    selectedTab = position
                }
            }
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) = Unit
                override fun onPageScrollStateChanged(state: Int) = Unit
                override fun onPageSelected(position: Int) {
                    // The All tab maps to null, so selecting it sends no tracking event.
                    val tabId = tabInfos[position].first
                    val method = when (tabId) {
                        TAB_IMAGE -> "Search_Switch_Picture"
                        TAB_VIDEO -> "Search_Switch_Video"
                        TAB_AUDIO -> "Search_Switch_Audio"
                        TAB_DOC -> "Search_Switch_File"
                        TAB_ZIP -> "Search_Switch_ZIP"
                        TAB_APK -> "Search_Switch_Install"
                        TAB_FILE -> "Search_Switch_Folder"
                        else -> null
                    }
                    method?.also {
                        TrackEvents.trackEvent(method = it)
                    }
                }
            })
            tabLayout?.let {
                val initialPadding = resources.getDimensionPixelOffset(R.dimen.tab_padding)
                it.setFirstTabMargin(initialPadding)
            }
            // Attached after the adapter is set, so the tab strip builds its tabs from the
            // adapter's page titles.
            tabLayout?.setViewPager(this)
            // targetPath holds a tab index as text, so "2" opens the video tab; the semantic check
            // below runs later and wins when both apply.
            if (cloudViewModel.targetPath != null) {
                selectedTab = cloudViewModel.targetPath!!.toInt()
            }
            // Semantic types 1 to 4 open the tab at the same index and type 5 opens index 6. Type
            // -2 opens the file tab at 7 only for categories "0" and "1", and the All tab
            // otherwise; any other type opens All.
            if (cloudViewModel.isSearching && cloudViewModel.semanticResult != null
                && cloudViewModel.semanticResult!!.type != null
            ) {
                // map the semantic result type to a tab index
                cloudViewModel.semanticResult!!.type?.let { type ->
                    selectedTab =
                        when (type.toInt()) {
                            1 -> {
                                1
                            }

                            2 -> {
                                2
                            }

                            3 -> {
                                3
                            }

                            4 -> {
                                4
                            }

                            5 -> {
                                6
                            }

                            -2 -> {
                                (if (categoryId != "0"
                                    && categoryId != "1"
                                ) 0 else 7)
                            }

                            else -> 0
                        }
                }
            }
            // With neither source set, selectedTab is still -1, which ViewPager clamps to the
            // first page.
            setCurrentItem(selectedTab)
        }
    }
    // </editor-fold>

    private fun observeLoadingState() {
        // Bound to viewLifecycleOwner, so select-mode changes update the lock only while the view
        // exists.
        cloudViewModel.selectModeLiveData.observe(viewLifecycleOwner) { isLoading ->
            setInteractionLocked(isLoading)
        }
    }

    /**
     * Locks or unlocks the tab strip, each tab and swiping together.
     */
    private fun setInteractionLocked(lock: Boolean) {
        tabLayout?.isEnabled = !lock
        tabLayout?.let { layout ->
            for (i in 0 until tabInfos.size) {
                // getTabAt returns null for a missing tab, and the call is then skipped.
                layout.getTabAt(i)?.isEnabled = !lock
            }
        }
        viewPager?.isScrollable = !lock
    }
}
