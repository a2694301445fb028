/*
 * Shows local documents as one tab per DocCategory, each tab a LocalDocumentCategoryFragment paged
 * by a ViewPager2 that a TabLayout mirrors. onCreateView builds the pager, tabs and menu.
 * onViewCreated then starts collecting DocumentViewModel's edit-mode flow, which locks tab clicks
 * and swiping while editing. Page changes write the selected category back to the view model. Back
 * presses close edit mode for the visible category first, and navigate up only when not editing.
 */
package com.syteza.filemanager.fileCategory.document

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import org.koin.androidx.viewmodel.ext.android.getViewModel
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.syteza.filemanager.MainActivity
import com.syteza.filemanager.R
import com.syteza.filemanager.cloud.NSimpleActivity
import com.syteza.filemanager.cloud.model.TaskViewModel
import com.syteza.filemanager.common.BaseFragment
import com.syteza.filemanager.fileCategory.ActionBarOwner
import com.syteza.filemanager.fileCategory.GridListFragment
import com.syteza.filemanager.fileCategory.TaskNumberInterface
import com.syteza.filemanager.utils.Tracker
import com.syteza.filemanager.utils.setItemClickListener
import com.syteza.filemanager.utils.setTabMarginsFromRes
import com.syteza.filemanager.utils.setTabsClickable
import com.syteza.filemanager.widget.FmActionBar
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class LocalDocumentFragment : BaseFragment(), TaskNumberInterface, ActionBarOwner {
  private val documentViewModel: DocumentViewModel by viewModels()
  private lateinit var actionBar: FmActionBar
  private lateinit var tabLayout: TabLayout
  private lateinit var viewPager: ViewPager2
  /**
   * Resolved through Koin only on first access, with no qualifier and no parameters.
   */
  private val mTaskViewModel: TaskViewModel by lazy {
        getViewModel(TaskViewModel::class, null, null)
    }

  override fun getTaskViewModel(): TaskViewModel = mTaskViewModel

  override fun getGridFragment(): GridListFragment? = getCategoryFragment()

  override fun runOperation(networkEnv: Int, vararg extra: Any?) {
  }

  /**
   * Bound to viewLifecycleOwner at RESUMED, so the provider is added when the view resumes and
   * removed when it falls below that state, which avoids stacking duplicate menus when the view is
   * recreated.
   */
  private fun addMenu() {
    (requireActivity() as MenuHost).addMenuProvider(
      object : MenuProvider {
        override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
          menuInflater.inflate(R.menu.local_document_menu, menu)
          // Item clicks are routed to onMenuItemSelected below through the setItemClickListener
          // extension.
          menu.setItemClickListener { onMenuItemSelected(it) }
        }

        override fun onMenuItemSelected(item: MenuItem): Boolean {
          when (item.itemId) {
            R.id.action_document_select -> {
              documentViewModel.enterEditMode()
            }
            R.id.action_security_box -> {
              NSimpleActivity.start(requireActivity())
            }
            R.id.action_document_search -> {
              NSimpleActivity.startSearch(
                requireActivity(),
                "2",
                "LocalDocumentFragment",
                "file",
              )
              trackFileSearch()
            }
          }
          // True is returned for every id, including ones not matched above, so any click counts
          // as handled.
          return true
        }

        override fun onPrepareMenu(menu: Menu) {
        }
      },
      viewLifecycleOwner,
      Lifecycle.State.RESUMED,
    )
  }

  private fun observeEditState() {
    val uiState = Lifecycle.State.STARTED
    viewLifecycleOwner.lifecycleScope.launch {
      // Collection runs only while the view is at least STARTED and is cancelled below that, so
      // the collector never touches the views of a destroyed view.
      viewLifecycleOwner.lifecycle.repeatOnLifecycle(uiState) {
        documentViewModel.getEditModeFlow().collect(EditStateCollector(this@LocalDocumentFragment))
      }
    }
  }

  /**
   * FragmentStateAdapter tags pages "f" plus the item id, which by default is the position, so
   * page 2 is "f2". The result is null if that page has not been created yet.
   */
  private fun getCategoryFragment(): LocalDocumentCategoryFragment? =
    childFragmentManager.findFragmentByTag("f${viewPager.currentItem}") as? LocalDocumentCategoryFragment

  /**
   * Positions map to enum order, the same order the adapter and tabs use, so position 1 is the
   * second DocCategory.
   */
  private fun getCurrentCategory(): DocCategory = enumValues<DocCategory>()[viewPager.currentItem]

  private fun initViews(view: View, savedInstanceState: Bundle?) {
    requireActivity().title = getString(R.string.document)
    addMenu()
    actionBar = view.findViewById(R.id.actionBar)
    tabLayout = view.findViewById(R.id.tabLayout)
    viewPager = view.findViewById(R.id.viewPager)
    // Passing this makes pages child fragments, which is why getCategoryFragment searches
    // childFragmentManager.
    viewPager.adapter = object : FragmentStateAdapter(this) {
      override fun createFragment(position: Int): Fragment = LocalDocumentCategoryFragment.newInstance(
        enumValues<DocCategory>()[position],
      )
      override fun getItemCount(): Int = enumValues<DocCategory>().size
    }

    viewPager.registerOnPageChangeCallback(
      object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
          // Keeps the view model's category in step with the page the user lands on.
          documentViewModel.currentCategory = enumValues<DocCategory>()[position]
        }
      },
    )

    TabLayoutMediator(
      tabLayout,
      viewPager,
    ) { tab, position ->
      tab.text =
        enumValues<DocCategory>().map { it.title(requireContext()) }[position]
    }.attach()

    tabLayout.setTabMarginsFromRes(
      R.dimen.space_4,
      R.dimen.space_4,
      R.dimen.space_12,
    )
  }

  /**
   * Records one search event and is called right after the search screen is launched.
   */
  private fun trackFileSearch() {
    Tracker.trackMapEvent(
      "C",
      "File_Search",
      null,
    )
  }

  private class EditStateCollector(private val fragment: LocalDocumentFragment) :
    FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
      updateEditState(value)
    }

    private fun updateEditState(isEditing: Boolean) {
      // While editing, both tab taps and swipes are disabled so the page cannot change mid-edit.
      // Passing false re-enables both.
      fragment.tabLayout.setTabsClickable(!isEditing)
      fragment.viewPager.isUserInputEnabled = !isEditing
    }
  }

  /**
   * Always consumes back: it either leaves edit mode for the current page's category or navigates
   * up itself.
   */
  override fun onBackPressedIntercepted(): Boolean {
    if (documentViewModel.getEditModeFlow().value) {
      documentViewModel.closeEditMode(getCurrentCategory())
      return true
    }
    findNavController().navigateUp()
    return true
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View? {
    val view = inflater.inflate(R.layout.document_main_layout, container, false)
    initViews(view, savedInstanceState)
    return view
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  /**
   * actionBar is lateinit, so calling this before onCreateView throws
   * UninitializedPropertyAccessException.
   */
  override fun getActionBar(): FmActionBar = actionBar

  override fun onResume() {
    super.onResume()
    // Only a MainActivity host has its toolbar mode reset. Other hosts are left unchanged.
    if (activity is MainActivity) {
      (activity as MainActivity).setToolbarMode(false)
    }
  }

  override fun onViewCreated(
    view: View,
    savedInstanceState: Bundle?,
  ) {
    super.onViewCreated(view, savedInstanceState)
    GridListFragment.register(this)
    // Runs after onCreateView has assigned tabLayout and viewPager, which EditStateCollector
    // reads.
    observeEditState()
  }
}
