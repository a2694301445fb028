/*
 * Shows restore and backup task lists as two pages of a swipeable pager, with restore first. Each
 * page is a TasksFragment told its task type through the task_type argument. The starting page
 * comes from saved state or from the init_task_type argument, and currentPosition follows the
 * pager as pages change. On view creation, and each time the fragment is shown after being hidden,
 * it asks TaskViewModel for all file tasks, completed ones included. It then observes per-type
 * task counts to jump to the backup page when backup work is pending, and to the restore page
 * otherwise.
 */
package com.syteza.filemanager.cloud

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import com.lenovo.leos.cloud.lcp.common.MirrorTaskCount
import com.lenovo.leos.cloud.lcp.msgcenter.inter.MessageCenter
import com.lenovo.leos.cloud.lcp.taskcenter.inter.TaskHolder
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.syteza.filemanager.R
import com.syteza.filemanager.cloud.model.TaskViewModel
import com.syteza.filemanager.common.TabContentFragment
import com.syteza.filemanager.utils.resetLiveData
import com.syteza.filemanager.widget.CustomScrollViewPager
import org.koin.androidx.viewmodel.ext.android.getViewModel

class TaskManagerFragment : NStorageDetailFragment() {
    override fun getTitleResId(): Int {
        return R.string.zui_file_sharepreview_activity_task_manager
    }
    /**
     * Back finishes the whole host activity rather than popping this fragment.
     */
    override fun onBackPressedIntercepted(): Boolean {
        activity?.finish()
        return true
    }
    private lateinit var viewModel: TaskViewModel
    private var viewPager: CustomScrollViewPager? = null
    /**
     * Page index, 0 for restore and 1 for backup; -1 until a page is known.
     */
    private var currentPosition: Int = -1

    private var tabContentFragment: TabContentFragment? = null

    private val tabTitles = arrayListOf<String>()

    companion object {
        private const val KEY_CURRENT_POSITION = "CURRENT_POSITION"
    }

    /**
     * Position 0 gets RESTORE and every other position BACK, matching the order of tabTitles; the
     * type is passed as its enum ordinal.
     */
    private fun createTasksFragment(title: String, position: Int) = TasksFragment().apply {

        val initTaskType = if (position == 0) {
            TaskHolder.TaskType.RESTORE
        } else {
            TaskHolder.TaskType.BACK
        }
        arguments = Bundle().apply {
            putInt("task_type", initTaskType.ordinal)
        }
    }

    /**
     * Maps the init_task_type argument, an enum ordinal, to a page index; a missing argument or
     * any other value gives -1.
     */
    private fun getInitialPosition(): Int {
        val initTaskType = arguments?.getInt("init_task_type", -1)
        return when (initTaskType) {
            TaskHolder.TaskType.RESTORE.ordinal -> 0
            TaskHolder.TaskType.BACK.ordinal -> 1
            else -> -1
        }
    }

    private fun onTaskCountsChanged(typeCountMap: Map<TaskHolder.TaskType, Int>) {
        try {
            val backCount = typeCountMap[TaskHolder.TaskType.BACK] ?: 0

            // Pending uploads are the total minus canceled, failed and succeeded; for example, 10
            // total with 1 canceled, 2 failed and 5 succeeded leaves 2, which selects the backup
            // page even when backCount is 0.
            val restoreTask =  MirrorTaskCount.getUploadCount().total -MirrorTaskCount.getUploadCount().canceled-MirrorTaskCount.getUploadCount().failed-MirrorTaskCount.getUploadCount().success

            if (restoreTask > 0 || backCount > 0) {
                //选中备份
                selectPage(TaskHolder.TaskType.BACK.ordinal)
            }else{
                // 默认展示还原
                selectPage(TaskHolder.TaskType.RESTORE.ordinal)
            }
        }finally {
            // Runs in finally so the count LiveData is reset even when reading MirrorTaskCount
            // throws.
            viewModel.taskTypeCountLiveData.resetLiveData(viewLifecycleOwner)
        }
    }

    /**
     * Takes a task type ordinal, not a page index; RESTORE goes to page 0, BACK to page 1, and any
     * other value leaves the page unchanged.
     */
    fun selectPage(position: Int, smooth: Boolean = false)  {
        if (position == TaskHolder.TaskType.RESTORE.ordinal) viewPager?.setCurrentItem(0, smooth)
        else if(position == TaskHolder.TaskType.BACK.ordinal) viewPager?.setCurrentItem(1, smooth)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(
        R.layout.zui_file_task_manager_fragment, container, false)

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Refreshes the full list, completed tasks included, each time the fragment is shown
        // again.
        if (!hidden) {
            // 全量查询任务任务列表
            viewModel.queryTasks(holdType = MessageCenter.HolderType.FILE, containsComplete = true)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Home pops the parent back stack if it can; with nothing to pop it finishes the
            // activity.
            if (!parentFragmentManager.popBackStackImmediate()) {
                activity?.finish()
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onViewCreated, where it takes priority over the init_task_type argument.
        outState.putInt(KEY_CURRENT_POSITION, currentPosition)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setHasOptionsMenu(true)

        viewModel = getViewModel<TaskViewModel>()
        // A saved position wins over the argument; -1 means neither supplied one.
        currentPosition = savedInstanceState?.getInt(KEY_CURRENT_POSITION) ?: getInitialPosition()

        val tab = view.findViewById<SmartTabLayout>(R.id.tabLayout)
        tabTitles.clear()
        tabTitles.add(getString(R.string.lcp_detail_restore_tasks))
        tabTitles.add(getString(R.string.lcp_detail_backup_tasks))
        viewPager = view.findViewById<CustomScrollViewPager>(R.id.viewPager).apply {
            isVisible = true
            setScrollable(true)
            // With two pages and an offscreen limit of 1, both pages stay created, but the adapter
            // behavior resumes only the current one.
            offscreenPageLimit = 1
            adapter = object : FragmentStatePagerAdapter(
                childFragmentManager,
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

                // tabTitles is filled just above, before the adapter is attached, so the count is
                // already 2.
                override fun getCount() = tabTitles.size

                override fun getItem(position: Int): Fragment {
                    val title = tabTitles[position]
                    return createTasksFragment(title,position)
                }

                override fun getPageTitle(position: Int) = tabTitles[position]

                // Called by the pager for its current page. It records the position for
                // onSaveInstanceState and rebuilds the options menu for that page. It keeps
                // tabContentFragment only when the page is a TabContentFragment, and otherwise
                // sets it to null.
                override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
                    super.setPrimaryItem(container, position, `object`)
                    tabContentFragment = `object`.let {
                        if (it is TabContentFragment) {
                            it
                        } else null
                    }
                    currentPosition = position
                    activity?.invalidateOptionsMenu()
                }
            }
            tab?.setViewPager(this)
            setCurrentItem(currentPosition)
        }

        // Requests the full file task list, completed tasks included, on first view creation.
        viewModel.queryTasks(holdType = MessageCenter.HolderType.FILE, containsComplete = true)

        // Each emission picks a page through onTaskCountsChanged, which then resets this LiveData.
        viewModel.taskTypeCountLiveData.observe(viewLifecycleOwner) { counts ->
            onTaskCountsChanged(counts)
        }
        viewModel.queryRunningTaskCount(holdType = MessageCenter.HolderType.FILE)
    }
}
