/*
 * Shows the failed upload or download tasks of one task type and lets the user restart one of them
 * or all of them. The view model supplies the list through the backup or restore results LiveData,
 * chosen from the "task_type" argument, and each update goes into TaskManagerAdapter before
 * updateViewState switches between the loading, content and empty views. Retry requests from the
 * adapter's listener pass through retryTask, which checks the network, and then startTasks, which
 * shows loading and calls retry or retryAll with the shared TaskParams. The outcome returns on
 * retryResultLiveData to handleTaskState, which either shows a toast or opens the space dialog and
 * keeps a task for onPayFinish to restart.
 */
package com.syteza.filemanager.cloud

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.lenovo.leos.cloud.lcp.common.TaskParams
import com.lenovo.leos.cloud.lcp.msgcenter.inter.MessageCenter
import com.lenovo.leos.cloud.lcp.taskcenter.inter.TaskHolder
import com.lenovo.leos.cloud.lcp.ui.FileTaskUtils
import com.lenovo.leos.cloud.lcp.ui.Tasks
import com.syteza.filemanager.R
import com.syteza.filemanager.Resource
import com.syteza.filemanager.cloud.model.TaskViewModel
import com.syteza.filemanager.cloud.view.CloudTaskListener
import com.syteza.filemanager.cloud.view.TaskManagerAdapter
import com.syteza.filemanager.utils.ToastUtil
import com.syteza.filemanager.utils.TrackEvents
import com.syteza.filemanager.utils.resetLiveData
import com.syteza.filemanager.widget.LoadingView
import com.syteza.filemanager.utils.net.Networks
import org.koin.androidx.viewmodel.ext.android.getViewModel
import app.taskdb.model.Task2

class FailedTasksFragment : NStorageDetailFragment() {

    private var viewModel: TaskViewModel? = null
    private var adapter: TaskManagerAdapter? = null
    private var loadingView: LoadingView? = null
    private var contentView: View? = null
    private var emptyView: View? = null
    /**
     * Task that onPayFinish restarts; null there means restart all. It is written to the
     * "Retry_Task" key in onSaveInstanceState and read back in onCreate, so it survives
     * recreation.
     */
    private var retryTask: Tasks? = null
    /**
     * A null task retries all tasks. Both branches set the network environment on the same lazily
     * built TaskParams object, so the value from the latest call stays on it.
     */
    private fun startTasks(networkType: Int, task: Tasks?) {
        showLoading(null)
        if (task != null) {
            viewModel?.retry(taskParams.apply { setNetworkEnv(networkType) }, task)
        } else {
            viewModel?.retryAll(taskParams.apply { setNetworkEnv(networkType) })
        }
    }

    /**
     * Built from the fragment's activity at the time of first use and then reused by every later
     * retry.
     */
    private val taskParams: TaskParams.Files by lazy {
        TaskParams.Files(this.activity).apply { setTaskType(taskType) }
    }

    /**
     * Matches the "task_type" argument against the enum ordinals. A missing argument (read as -1),
     * any other value or a null activity all fall back to RESTORE, so an argument equal to
     * TaskType.BACK.ordinal is the only way to get BACK.
     */
    private val taskType: TaskHolder.TaskType
        get() {
            if (activity != null) {
                if (arguments != null && arguments?.getInt("task_type", -1) == TaskHolder.TaskType.BACK.ordinal) {
                    return TaskHolder.TaskType.BACK
                } else if (arguments != null && arguments?.getInt("task_type", -1) == TaskHolder.TaskType.RESTORE.ordinal) {
                    return TaskHolder.TaskType.RESTORE
                }
            }
            return TaskHolder.TaskType.RESTORE
        }

    /**
     * Uses the same ordinal checks as taskType: the upload label for BACK and the download label
     * in every other case. getPageTitle inserts this label into the failed-task title.
     */
    private fun getTaskTypeName(): String {
        if (activity != null) {
            if (arguments != null && arguments?.getInt("task_type", -1) == TaskHolder.TaskType.BACK.ordinal) {
                return getString(R.string.task_manager_upload)
            } else if (arguments != null && arguments?.getInt("task_type", -1) == TaskHolder.TaskType.RESTORE.ordinal) {
                return getString(R.string.task_manager_download)
            }
        }
        return getString(R.string.task_manager_download)
    }

    /**
     * A fixed value; the visible title comes from getPageTitle.
     */
    override fun getTitleResId(): Int {
        return 1
    }

    override fun getPageTitle(): String {
        return getString(R.string.task_manager_failed_task, getTaskTypeName())
    }

    /**
     * Reloads the file tasks; the results arrive through whichever backup or restore LiveData
     * onViewCreated observes.
     */
    private fun onTasksChanged() {
        viewModel?.queryTasks(MessageCenter.HolderType.FILE, true)
    }

    /**
     * Turns a retry result into feedback. On success, the tasks that started are removed from the
     * adapter and the list is queried again, and then the counts pick the message. For example,
     * count 3 with failedCount 1 and successCount 2 gives the partial-start toast, and count 1
     * with a failure names that task.
     */
    private fun handleTaskState(restart: Resource<TaskViewModel.RetryResult>) {
        try {
            if (restart is Resource.Success) {
                val value = restart.data
                value?.successTasks?.let {
                    adapter?.removeTasks(it)
                }
                onTasksChanged()
                val totalSize = value?.count ?: 0
                val failedSize = value?.failedCount ?: 0
                val successSize = value?.successCount ?: 0
                // Missing counts are read as 0, so a success with no data reaches the last branch.
                if (totalSize > 1 && failedSize > 0) {
                    activity?.let {
                        ToastUtil.showToastMessage(
                            it,
                            getString(R.string.task_partially_started, successSize, failedSize)
                        )
                    }
                } else if (totalSize == 1 && failedSize > 0) {
                    val failedTask = value?.failedTasks?.firstOrNull()
                    if (failedTask != null) {
                        activity?.let {
                            // The name is built from the task's extra and from its taskType string
                            // turned back into the enum with valueOf.
                            val taskName = FileTaskUtils.getName(
                                it,
                                failedTask.extra,
                                TaskHolder.TaskType.valueOf(failedTask.taskType)
                            )
                            ToastUtil.showToastMessage(
                                it,
                                getString(R.string.task_failed_to_start, taskName)
                            )
                        }
                    }
                } else if (successSize == totalSize && totalSize > 1) {
                    activity?.let {
                        ToastUtil.showToast(it, R.string.task_all_started)
                    }
                } else if (successSize == 1) {
                    // Reached when one task started and no earlier branch matched, for example
                    // count 1 with failedCount 0.
                    val successTask = value?.successTasks?.firstOrNull()
                    if (successTask != null) {
                        activity?.let {
                            val taskName = FileTaskUtils.getName(
                                it,
                                successTask.extra,
                                TaskHolder.TaskType.valueOf(successTask.taskType)
                            )
                            ToastUtil.showToastMessage(
                                it,
                                getString(R.string.task_started, taskName)
                            )
                        }
                    }
                } else {
                    // Any other combination, such as count 0, gets the generic failure toast.
                    activity?.let {
                        ToastUtil.showToast(it, R.string.task_opt_failed)
                    }
                }
            } else if (restart is Resource.Failure) {
                // Error code 11 opens the space dialog instead of a toast; a single failed task is
                // kept in retryTask so that onPayFinish can restart just that one, while a batch
                // clears it and a later restart covers all tasks.
                if (restart.code == 11) {
                    val value = restart.data
                    retryTask = if (value?.count == 1) {
                        value.failedTasks?.firstOrNull()
                    } else {
                        null
                    }
                    showSpaceWebDialog(
                        if (taskType == TaskHolder.TaskType.BACK)
                            1
                        else
                            3
                    )
                } else {
                    activity?.let {
                        ToastUtil.showToast(it, R.string.task_opt_failed)
                    }
                }
            } else {
                activity?.let {
                    ToastUtil.showToast(it, R.string.task_opt_failed)
                }
            }
        } finally {
            // Runs even when a branch above throws: resetLiveData is called with this view owner,
            // handleTaskState is observed again, and loading is dismissed in every case.
            viewModel?.retryResultLiveData?.resetLiveData(viewLifecycleOwner)
            viewModel?.retryResultLiveData?.observe(viewLifecycleOwner) {
                handleTaskState(it)
            }
            dismissLoading()
        }
    }

    /**
     * Tasks start only when Networks reports a connection, and always with network type 0.
     * Otherwise the user gets the no-internet toast and nothing is retried.
     */
    private fun retryTask(task: Tasks?) {
        if (Networks.isNetworkAvailable(activity)) {
            startTasks(0, task)
        } else {
            Toast.makeText(activity, getString(R.string.error_internet), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Hides the loading view, then shows the list when the adapter has at least one item. The
     * empty view shows when the adapter has no items or does not exist yet.
     */
    private fun updateViewState() {
        loadingView?.visibility = View.GONE
        loadingView?.stopLoading()
        if (adapter?.getItemCount() ?: 0 > 0) {
            contentView?.visibility = View.VISIBLE
            emptyView?.visibility = View.GONE
        } else {
            contentView?.visibility = View.GONE
            emptyView?.visibility = View.VISIBLE
        }
    }

    /**
     * Controller 0 restarts the kept task, or all tasks when none was kept, and then clears it so
     * a later callback cannot reuse it. Other controller values are ignored.
     */
    override fun onPayFinish(controller: Int, storage: String?, file: Any?) {
        if (controller == 0) {
            startTasks(0, retryTask)
            retryTask = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Brings back the task kept for onPayFinish when the fragment is recreated.
        retryTask = savedInstanceState?.getParcelable("Retry_Task")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_task_result_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)

        // The retry result is always observed. Only one of the two list streams is observed,
        // picked by taskType, and each of its updates replaces the adapter's tasks and refreshes
        // the views.
        viewModel = getViewModel<TaskViewModel>().apply {
            retryResultLiveData.observe(viewLifecycleOwner) {
                handleTaskState(it)
            }
            if (taskType == TaskHolder.TaskType.BACK) {
                backupResultsLiveData.observe(viewLifecycleOwner) {
                    adapter?.setRunningTasks(it)
                    updateViewState()
                }
            } else {
                restoreResultsLiveData.observe(viewLifecycleOwner) {
                    adapter?.setRunningTasks(it)
                    updateViewState()
                }
            }
        }
        // Loading starts visible while both the content and the empty views are hidden, until the
        // first list update reaches updateViewState.
        loadingView = view.findViewById<LoadingView>(R.id.task_loading_view)?.apply {
            visibility = View.VISIBLE
            startLoading()
        }
        view.findViewById<TextView>(R.id.header_title)?.apply {
            setText(R.string.task_failed)
        }
        emptyView = view.findViewById(R.id.empty_view)
        contentView = view.findViewById<View>(R.id.content_view)?.apply {
            visibility = View.GONE
        }
        emptyView?.visibility = View.GONE
        val recyclerView = view.findViewById<RecyclerView>(R.id.task_list)
        val layoutManager = LinearLayoutManager(requireContext())
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = layoutManager
        (recyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false

        // The listener turns adapter actions into retries. onLoadStart retries all tasks, while
        // onTaskAdded and onTaskRemoved retry the given task, each after sending a tracking event.
        // The remaining callbacks throw IllegalArgumentException.
        adapter = TaskManagerAdapter(
            lifecycleScope,
            if (arguments?.getInt("task_type") == TaskHolder.TaskType.BACK.ordinal) TaskHolder.TaskType.BACK else TaskHolder.TaskType.RESTORE,
            object : CloudTaskListener {
                override fun onLoadStart() {
                    TrackEvents.trackEvent(
                        action = if (taskType == TaskHolder.TaskType.BACK) "ReUploadT" else "ReDownloadT"
                    )
                    retryTask(null)
                }

                override fun onTaskAdded(task: Tasks) {
                    task?.let {
                        TrackEvents.trackEvent(
                            action = if (taskType == TaskHolder.TaskType.BACK) "ReUploadS" else "ReDownloadS"
                        )
                        retryTask(it)
                    }
                }

                override fun onTaskError(task: Task2) {
                    throw IllegalArgumentException("viewFailed do not supported")
                }

                override fun onTaskRemoved(task: Tasks) {
                    task?.let {
                        TrackEvents.trackEvent(
                            action = if (taskType == TaskHolder.TaskType.BACK) "ReUploadS" else "ReDownloadS"
                        )
                        retryTask(task)
                    }
                }

                override fun onRefresh() {
                    throw IllegalArgumentException("clearAll do not supported")
                }

                override fun onTaskChanged(task: Tasks) {
                    throw IllegalArgumentException("viewSuccessFile do not supported")
                }

                override fun onClear() {
                    throw IllegalArgumentException("viewFailed do not supported")
                }
            })

        adapter?.let {
            it.setFailedCount(-1)
        }
        recyclerView.adapter = adapter
        // A query starts here only on a fresh creation; when saved state exists, no new query is
        // issued here.
        if (savedInstanceState == null) {
            onTasksChanged()
        }
    }

    /**
     * Home pops this fragment off the back stack, or finishes the activity when there is nothing
     * to pop. In both cases the item counts as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            if (!parentFragmentManager.popBackStackImmediate()) {
                activity?.finish()
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the kept task so onCreate can restore it.
        outState.putParcelable("Retry_Task", retryTask)
    }
}
