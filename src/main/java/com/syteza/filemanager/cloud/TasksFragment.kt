/*
 * Shows the cloud file tasks for one direction, backup or restore, chosen by the "task_type"
 * argument, and lets the user open, retry, cancel or clear them. A TaskViewModel taken from the
 * parent fragment pushes task pages, per-task events, progress status, running counts and retry
 * results through LiveData. Each observer forwards into a handler that updates the
 * TaskManagerAdapter and then switches between the content and empty views. User actions come back
 * from the adapter through a CloudTaskListener and become view-model calls, confirmation dialogs
 * or, for remote-device downloads, a direct retry on a background coroutine. Visible time is
 * reported as paired start and stop events, and the open start time and a pending single retry
 * task are kept across recreation in the saved state.
 */
package com.syteza.filemanager.cloud

import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lenovo.leos.cloud.lcp.common.MirrorTaskCount
import com.lenovo.leos.cloud.lcp.common.TaskParams
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.lenovo.leos.cloud.lcp.msgcenter.inter.MessageCenter
import com.lenovo.leos.cloud.lcp.taskcenter.inter.TaskHolder
import com.lenovo.leos.cloud.lcp.ui.FileTaskUtils
import com.lenovo.leos.cloud.lcp.ui.Tasks
import com.syteza.filemanager.AppGlobals
import com.syteza.filemanager.R
import com.syteza.filemanager.Resource
import com.syteza.filemanager.cloud.model.TaskViewModel
import com.syteza.filemanager.cloud.view.CloudTaskListener
import com.syteza.filemanager.cloud.view.TaskManagerAdapter
import com.syteza.filemanager.common.DialogEvent
import com.syteza.filemanager.common.TipDialogHost
import com.syteza.filemanager.controller.FileOpener
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.mirror.data.FileIndexDBManager
import com.syteza.filemanager.mirror.lan.httpserver.RequestQueue
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil
import com.syteza.filemanager.remoteDevice.RemoteDeviceFileListModel
import com.syteza.filemanager.smartconnect.biz.RemoteTaskDispatcher
import com.syteza.filemanager.smartconnect.biz.ScTaskSyncAdapter
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.EventBusTag
import com.syteza.filemanager.utils.FileUtils
import com.syteza.filemanager.utils.ReportHelper
import com.syteza.filemanager.utils.TrackEvents
import com.syteza.filemanager.utils.ThreadUtils
import com.syteza.filemanager.utils.ToastUtils
import com.syteza.filemanager.widget.LoadingView
import com.syteza.net.model.HttpHeaders
import com.syteza.filemanager.lcpsdklsf4_2_x.util.DeviceIdentifyStatusPrefUtil
import org.greenrobot.eventbus.Subscribe
import com.syteza.net.OkHttpFacade
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.syteza.filemanager.mirror.sync.TaskSyncAdapter
import com.syteza.filemanager.utils.net.Networks
import org.json.JSONObject
import progress.RemoteTaskProgressManager
import app.taskdb.model.Task2
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * Page hosted inside a parent fragment. Its arguments must carry TASK_TYPE as the ordinal of BACK
 * or RESTORE, because taskParams throws for any other value.
 */
class TasksFragment : NStorageDetailFragment() {
    /**
     * Looked up on the parent fragment in onViewCreated, so it is shared with the parent's other
     * children. It stays null before that, or when there is no parent.
     */
    private var viewModel: TaskViewModel? = null

    /**
     * Once refreshEmptyState has run, exactly one of contentView and emptyView is visible.
     * onViewCreated starts with the empty view hidden.
     */
    private var contentView: View? = null
    private var emptyView: View? = null

    /**
     * Holds the task rows. Every observer and listener goes through it with ?., so calls made
     * before onViewCreated assigns it do nothing.
     */
    private var adapter: TaskManagerAdapter? = null
    /**
     * Start time of the current visible period, or -1 when none is open. It pairs onFragmentResume with
     * onFragmentPause so each duration is reported only once.
     */
    private var lastStartPoint: Long = -1

    /**
     * Set in onStop and cleared in onViewCreated. onResume re-queries tasks only while it is true,
     * so coming back from the background refreshes the list but the first resume after the view is
     * built does not.
     */
    private var stopped = false

    /**
     * Single task waiting for restart after the space dialog shown by handleTaskActionResult. It
     * is saved under "Retry_Task" so it survives recreation, and onPayFinish clears it once it has
     * been restarted.
     */
    private var retryTask: Tasks? = null

    override fun onFragmentPause() {
        // Only a period opened by onFragmentResume is closed here. Resetting to -1 lets the next
        // onFragmentResume start a new one.
        if (lastStartPoint > 0) {
            // Sends the elapsed milliseconds since the matching start. For example, resumed at
            // 10000 and paused at 12500 gives "2500". The ninth argument is "0" for restore and
            // "1" for any other type.
            TrackEvents.reportTaskDuration("TaskManage", null, null, null, "3",
                (System.currentTimeMillis() - lastStartPoint).toString(), null, null,
                if (getTaskType() == TaskHolder.TaskType.RESTORE) "0" else "1", "TaskManage",
                null, null, null, null, null, null, null, null, null, null, null)
            lastStartPoint = -1
        }
    }

    override fun onFragmentResume() {
        // The guard skips a second start if onFragmentResume runs twice without an onFragmentPause between.
        if (lastStartPoint < 0) {
            lastStartPoint = System.currentTimeMillis()
            // The start event sends code "2" with a duration of "0". The closing event in
            // onFragmentPause sends "3".
            TrackEvents.reportTaskDuration("TaskManage", null, null, null, "2", "0", null, null,
                if (getTaskType() == TaskHolder.TaskType.RESTORE) "0" else "1", "TaskManage",
                null, null, null, null, null, null, null, null, null, null, null)
        }
    }


    /**
     * EventBus subscriber. Only tags that contain "lan_stream_trans_num" are handled, and for
     * those the content is cast to Int, so any other payload type throws ClassCastException.
     */
    @Subscribe
    fun dealLanStreamTransResult(event: EventBusTag) {
        if (event.tag?.contains("lan_stream_trans_num") == true) {
            val num = event.content as Int
            AppLogger.error(TAG, "dealLanStreamTransResult: $num")
            // Posting through the bar runs the update on the main thread. If transferBar is not
            // bound yet, the event is dropped.
            transferBar?.post {
                updateTransferBar(num)
            }
        }
    }

    /**
     * These forwarders are bound by reference in onViewCreated. Each upload forwarder and its
     * download twin call the same handler, so the two directions differ only in which LiveData is
     * observed.
     */
    private fun onUploadPageChanged(result: Resource<TaskViewModel.TaskGroup>) {
        applyTaskPage(result)
    }

    private fun onUploadTaskUpdated(event: TaskViewModel.TaskEvent) {
        handleTaskUpdate(event)
    }

    private fun onUploadProgressChanged(status: TaskViewModel.TaskStatus?) {
        handleTaskProgress(status)
    }

    private fun onDownloadPageChanged(result: Resource<TaskViewModel.TaskGroup>) {
        applyTaskPage(result)
    }

    private fun onDownloadTaskUpdated(event: TaskViewModel.TaskEvent) {
        handleTaskUpdate(event)
    }

    private fun onDownloadProgressChanged(status: TaskViewModel.TaskStatus?) {
        handleTaskProgress(status)
    }

    private fun onRunningCountChanged(result: Resource<Int>) {
        refreshRunningCount(result)
    }

    private fun onTaskActionResult(result: Resource<TaskViewModel.RetryResult>) {
        handleTaskActionResult(result)
    }

    /**
     * The finally block stops the spinner and runs the empty/content switch even for a result that
     * is not Success, or when setTaskLists throws.
     */
    private fun applyTaskPage(result: Resource<TaskViewModel.TaskGroup>) {
        try {
            if (result is Resource.Success) {
                adapter?.setTaskLists(result.data)
            }
        } finally {
            refreshEmptyState()
        }
    }

    /**
     * Hides the loading view, then shows the content if the adapter has rows or adapterCount is
     * positive, and the empty view otherwise. With the default of 0, only the adapter decides. For
     * example, a null adapter and no argument shows the empty view.
     */
    private fun refreshEmptyState(adapterCount: Int = 0) {
        loadingView?.visibility = View.GONE
        loadingView?.stopLoading()
        if ((adapter?.getItemCount() ?: 0) > 0) {
            contentView?.visibility = View.VISIBLE
            emptyView?.visibility = View.GONE
        } else if (adapterCount > 0) {
            contentView?.visibility = View.VISIBLE
            emptyView?.visibility = View.GONE
        } else {
            contentView?.visibility = View.GONE
            emptyView?.visibility = View.VISIBLE
        }
    }

    /**
     * The Int in result is not read. Any emission, successful or not, refreshes the whole adapter.
     */
    private fun refreshRunningCount(result: Resource<Int>) {
        adapter?.refreshAll()
    }

    /**
     * A null status is ignored. Otherwise the ids and result are handed to the adapter so it can
     * drop tasks that have ended.
     */
    private fun handleTaskProgress(status: TaskViewModel.TaskStatus?) {
        status?.let {
            adapter?.filterOutFinishedTasks(it.taskIds, it.taskResult)
        }
    }

    /**
     * Progress events take precedence. When progress is set, the task and the isFinished flag are
     * only logged. Otherwise the task row is updated, after a forced re-query of FILE tasks when
     * its status is 4. isFinished finishes every running row whether or not a task came with the
     * event.
     */
    private fun handleTaskUpdate(event: TaskViewModel.TaskEvent) {
        val progress = event.progress
        if (progress != null) {
            LogUtil.d(TAG, "TaskViewModel process" + progress + " isFinished" + event.isFinished)
            adapter?.updateTask(progress.puid, progress.taskId, progress.progress, progress.desc)
        } else {
            if (event.tasks != null) {
                val tasks = event!!.tasks!!
                LogUtil.d(TAG, "TaskViewModel taskId" + tasks.taskId)
                if (tasks.status == 4) {
                    LogUtil.d(TAG, "TaskViewModel queryTasks")
                    viewModel?.queryTasks(MessageCenter.HolderType.FILE, true)
                }
                adapter?.updateItem(tasks)
                if (event.isFinished) { //停止列表上正在进行的任务
                    LogUtil.d(TAG, "TaskViewModel 1 mAdapter.finish")
                    adapter?.finishAll()
                }
            } else if (event.isFinished) { //停止列表上正在进行的任务
                LogUtil.d(TAG, "TaskViewModel mAdapter.finish")
                adapter?.finishAll()
            }
        }
    }

    /**
     * Loading is dismissed first, whatever the outcome. On success, the tasks that succeeded are
     * removed from the list, tasks are queried again, and one toast is chosen from the counts.
     */
    private fun handleTaskActionResult(result: Resource<TaskViewModel.RetryResult>) {
        dismissLoading()
        if (result is Resource.Success) {
            val retryResult = result.data
            retryResult?.successTasks?.let {
                adapter?.removeTasks(it)
            }

            //重新查询任务
            viewModel?.queryTasks(MessageCenter.HolderType.FILE, true)
            // Missing counts default to 0. Count 3, failed 1, success 2 gives the partial message
            // with 2 and 1. Count 1, failed 1 names the failed file. Count 3, success 3 gives
            // all-success. Count 1 or 2 with success 1 and failed 0 names the file. Count 0 falls
            // through to the failed-all toast.
            val totalCount = retryResult?.count?:0
            val failCount = retryResult?.failedCount?:0
            val successCount = retryResult?.successCount?:0
            //重试时提示
            if (totalCount > 1 && failCount > 0) {
                //部分重试成功
                activity?.let {
                    ToastUtils.showToastMessage(it, getString(R.string.cloud_part_retry_success,successCount,failCount))
                }
            } else if (totalCount == 1 && failCount > 0){
                //只重试一个, 重试失败
                val failTasks = retryResult?.failedTasks
                // If failedTasks is null or empty, this branch shows no toast at all. The same
                // holds for successTasks in the single-success branch below.
                failTasks?.firstOrNull()?.let { ftask ->
                    activity?.let {
                        ToastUtils.showToastMessage(
                            it, getString(
                                R.string.cloud_retry_failed,
                                FileTaskUtils.getName(
                                    it, ftask.extra,
                                    TaskHolder.TaskType.valueOf(ftask.taskType)
                                ))
                        )
                    }
                }
            } else if (successCount == totalCount && totalCount > 1){
                //全部可以重试
                activity?.let {
                    ToastUtils.showToast(it, R.string.cloud_all_retry_success)
                }
            } else if (successCount == 1){
                //单个任务可以重试
                val successTasks = retryResult?.successTasks
                successTasks?.firstOrNull()?.let { ftask ->
                    activity?.let {
                        ToastUtils.showToastMessage(
                            it, getString(
                                R.string.cloud_retry_success,
                                FileTaskUtils.getName(
                                    it, ftask.extra,
                                    TaskHolder.TaskType.valueOf(ftask.taskType)
                                ))
                        )
                    }
                }
            } else {
                activity?.let {
                    ToastUtils.showToast(it, R.string.cloud_retry_failed_all)
                }
            }
        } else if (result is Resource.Failure) {
            // Code 11 asks the user to choose between delete and retry. A single failed task is
            // kept in retryTask so onPayFinish can restart just that one. Otherwise retryTask is null
            // and every task is restarted.
            if (result.code == 11) {
                val retryResult = result.data
                if (retryResult != null && retryResult.count == 1) {
                    val failedTasks = retryResult.failedTasks
                    retryTask = failedTasks?.firstOrNull()
                } else {
                    retryTask = null
                }
                // 1 is passed for backup and 3 for restore. The values go to showSpaceWebDialog
                // unchanged.
                showSpaceWebDialog(
                    if (getTaskType() === TaskHolder.TaskType.BACK) 1
                    else 3
                )
            } else {
                // Any other failure code gets the failed-all toast, as does a result that is
                // neither Success nor Failure.
                activity?.let {
                    ToastUtils.showToast(it, R.string.cloud_retry_failed_all)
                }
            }
        } else {
            activity?.let {
                ToastUtils.showToast(it, R.string.cloud_retry_failed_all)
            }
        }
    }

    /**
     * Restarts one task with network environment 0 only when a connection is available. Otherwise
     * a short toast is shown and nothing is retried.
     */
    private fun retryFailedTask(ret: Tasks?) {
        if (Networks.isNetworkAvailable(getActivity())) {
            restartTasks(0, ret)
        } else {
            Toast.makeText(getActivity(), getString(R.string.backup_network_unavailable), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads back the pending single retry written by onSaveInstanceState. A null bundle leaves
        // retryTask null.
        retryTask = savedInstanceState?.getParcelable("Retry_Task")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Restores the open reporting period so onFragmentPause after recreation still reports its
        // duration.
        lastStartPoint = savedInstanceState?.getLong(KEY_LAST_START_POINT, -1) ?: -1
        return inflater.inflate(R.layout.cloud_tasks_fragment, container, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Both keys are read back on recreation: the start point in onCreateView and the retry
        // task in onCreate.
        outState.putLong(KEY_LAST_START_POINT, lastStartPoint)
        outState.putParcelable("Retry_Task", retryTask)
    }

    /**
     * Bar for LAN transfers on the backup page. It is bound in onViewCreated and toggled by
     * updateTransferBar from EventBus events.
     */
    private var transferBar: LinearLayout? = null
    override fun onResume() {
        super.onResume()
        LogUtil.d(TAG, "onResume $stopped")
        if (stopped) {
            // Passes true, the same value used after status 4 updates and retries, to force a
            // fresh query.
            viewModel?.queryTasks(MessageCenter.HolderType.FILE, true)
        }
    }

    /**
     * Result callback of the space dialog flow. Only ret 0 restarts: the stored task is retried
     * alone, or every task when none is stored, and the pending task is then dropped. Any other
     * value leaves retryTask in place.
     */
    override fun onPayFinish(ret: Int, message: String?, extra: Any?) {
        if (ret == 0) {
            restartTasks(0, retryTask)
            retryTask = null
        }
    }

    override fun onStop() {
        super.onStop()
        stopped = true
    }

    /**
     * The bar is shown only for a positive count on the backup page. For example, 2 requests on
     * the restore page still hide it.
     */
    private fun updateTransferBar(lanRequestNum: Int) {
        transferBar?.visibility =
            if (lanRequestNum > 0 && arguments?.getInt(TASK_TYPE) == TaskHolder.TaskType.BACK.ordinal
            ) View.VISIBLE else View.GONE
    }

    // 确认对话框的回调：取消进行中的任务，或清除已完成的任务
    @DialogEvent(anchor = "onDelete")
    private fun onCancelAllTask(fragment: DialogFragment, which: Int) {
        // The dialog is dismissed for any button, but only the positive button acts. The
        // "RunningTasks" flag put into the bundle by showDeleteConfirmDialog picks the branch. The
        // anchor "onDelete" is the same key passed to setTitleKey there.
        fragment.dismiss()
        val runningTasks = fragment.arguments?.getBoolean("RunningTasks") == true
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (runningTasks) {
                viewModel?.clearTasks(taskParams)
                adapter?.finishAll()
            } else {
                viewModel?.cleanTmpFile(taskParams.taskType)
                viewModel?.clearAllSuccessTaskRecords(taskParams.type(), taskParams.taskType)
                adapter?.clearSuccessTasks()
            }
            refreshEmptyState()
        }
    }

    /**
     * Observers are registered before the adapter and views are assigned. This order works because
     * LiveData delivers only once the view lifecycle is started, and by then everything below has
     * been assigned.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reset so that the onResume right after a fresh view does not query again.
        stopped = false
        viewModel = getParentFragment()?.getViewModel(TaskViewModel::class, null, null)
        transferBar = view.findViewById<LinearLayout>(R.id.transfer_bar)
        // Any TASK_TYPE other than BACK's ordinal, including a missing argument, counts as not
        // backup here.
        val isBackup = arguments?.getInt(TASK_TYPE) == TaskHolder.TaskType.BACK.ordinal
        //没有局域网图集上传下载，直接隐藏图集传输提示
        transferBar!!.visibility =
            if (!RequestQueue.getInstance()!!.isEmpty() && isBackup) View.VISIBLE else View.GONE
        // The spinner stays visible until the first refreshEmptyState call hides it.
        loadingView = view.findViewById(R.id.loading_view)
        loadingView?.visibility = View.VISIBLE
        loadingView?.startLoading()
        // Only the three streams for one direction are observed, picked by isBackup. The count and
        // retry-result streams are shared by both directions.
        if (isBackup) {
            viewModel?.backupTasksLiveData?.observe(viewLifecycleOwner, ::onUploadPageChanged)
            viewModel?.backupEventLiveData?.observe(viewLifecycleOwner, ::onUploadTaskUpdated)
            viewModel?.backupStatusLiveData?.observe(viewLifecycleOwner, ::onUploadProgressChanged)
        } else {
            viewModel?.restoreTasksLiveData?.observe(viewLifecycleOwner, ::onDownloadPageChanged)
            viewModel?.restoreEventLiveData?.observe(viewLifecycleOwner, ::onDownloadTaskUpdated)
            viewModel?.restoreStatusLiveData?.observe(viewLifecycleOwner, ::onDownloadProgressChanged)
        }
        viewModel?.countLiveData?.observe(viewLifecycleOwner, ::onRunningCountChanged)
        viewModel?.retryResultLiveData?.observe(viewLifecycleOwner, ::onTaskActionResult)
        val text = view.findViewById<TextView>(R.id.empty)
        // The upload page and the download page each get their own empty-state label.
        text.setText(if (isBackup) R.string.empty_view_label else R.string.canceled_backup)
        emptyView = view.findViewById(R.id.cloud_tasks_empty_view)
        contentView = view.findViewById(R.id.cloud_tasks_content)
        emptyView?.visibility = View.GONE
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        val layoutManager = LinearLayoutManager(requireContext())
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = layoutManager
        (recyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        adapter = TaskManagerAdapter(lifecycleScope, if (isBackup) TaskHolder.TaskType.BACK else TaskHolder.TaskType.RESTORE, object : CloudTaskListener {
            // Opens a downloaded file when its row is tapped; rows of other task types do nothing.
            // Remote-device downloads get their local path from the stored Task2 found by extra,
            // and other downloads get it through FileTaskUtils. A null path or a missing file
            // shows file_not_found, and a file that FileOpener cannot open shows the unsupported
            // toast.
            override fun onTaskChanged(task: Tasks) {
                task?.let {
                    val type = TaskHolder.TaskType.valueOf(it.taskType)
                    if (type == TaskHolder.TaskType.RESTORE) {
                        TrackEvents.reportEventFields(null, null, null, null, null, null, "TaskMDownloadOpen", null, null, null, null, null, null, null)
                        var filePath: String? = null
                        if (it.holdType == MessageCenter.HolderType.REMOTE.ordinal) {
                            //若从其他设备下载，则从Task2表获取本地路径
                            val taskApp2 = FileIndexDBManager.getInstance(ContextUtil.getContext()).getTaskByRemoteId(it.extra!!)
                            if (taskApp2 != null) {
                                filePath = RemoteTaskUtil.getLocalPath(taskApp2.did, taskApp2.fileId, taskApp2.fileName, taskApp2.totalSize, taskApp2.fileModifiedTime)
                            }
                        } else {
                            filePath = FileTaskUtils.getFilePath(getActivity(), it.extra, type)
                        }
                        LogUtil.d(TAG, "viewSuccessFile $filePath")
                        if (filePath != null) {
                            if (FileUtils.isFileExists(filePath)) {
                                if (!FileOpener.getInstance().openFileSimple(getActivity(), filePath, null)) {
                                    ToastUtils.showToast(getActivity(), R.string.cloud_file_nonsupport)
                                }
                            } else {
                                ToastUtils.showToast(getContext(), R.string.file_not_found)
                            }
                        } else {
                            ToastUtils.showToast(getContext(), R.string.file_not_found)
                        }
                    }
                }
            }

            // Adds FailedTasksFragment to the parent's container with the same task type
            // (RESTORE's ordinal when the argument is absent). It goes on a back stack entry named
            // "FailedTasks", and the parent is hidden in the same transaction, so Back shows it
            // again.
            override fun onLoadStart() {
                val parent = getParentFragment()
                if (parent != null) {
                    val manager: FragmentManager = parent.getParentFragmentManager()
                    val transaction = manager.beginTransaction()
                    val data = Bundle()
                    data.putInt(TASK_TYPE, arguments?.getInt(TASK_TYPE) ?: TaskHolder.TaskType.RESTORE.ordinal)
                    transaction.add(
                        parent.id,
                        FailedTasksFragment::class.java,
                        data,
                        "FailedTasks"
                    ).addToBackStack("FailedTasks").apply {
                        parent?.let {
                            getParentFragment()?.let {
                                transaction.hide(it)
                            }
                        }
                    }.commit()
                }
            }
            // Retries a failed remote-device download on Dispatchers.IO, posting toasts back
            // through ThreadUtils. Without a network, only a toast is shown.
            // AppGlobals.initialFlag chooses between a local reset with dispatch and a lookup of
            // the remote file.
            override fun onTaskError(task: Task2) {
                CoroutineScope(Dispatchers.IO).launch {
                    TrackEvents.reportEventFields(null, null, null, null, null, null, "retry", null, null, task.remoteTaskId, null, null, null, null)
                    if (Networks.isNetworkAvailable(ContextUtil.getContext())) {
                        if (AppGlobals.initialFlag) {
                            // A task that has already received bytes goes to status 1 and one with
                            // none to -1. For example, currentSize 0 gives -1. The session id,
                            // result and error are reset before the row is written back.
                            task.status = if (task.currentSize > 0) 1 else -1
                            task.setUpdateTime(System.currentTimeMillis())
                            task.sid = ""
                            task.result = -1
                            task.errMsg = ""
                            // After the write, the steps run in this order: drop the old sync
                            // entry and cached progress, publish the reset state, listen for
                            // progress, count one more download, then dispatch the task.
                            FileIndexDBManager.getInstance(ContextUtil.getContext()).taskDao.insertEntity(task)
                            ScTaskSyncAdapter.removeTaskByRemoteId(task.remoteTaskId)
                            RemoteTaskProgressManager.removeStatus(task.id.toInt())
                            RemoteTaskProgressManager.sendProgress(task)
                            RemoteTaskProgressManager.registerListener(RemoteTaskUtil.TaskType.valueOf(task.taskType))
                            MirrorTaskCount.incrementDownloadTotal(1)
                            RemoteTaskDispatcher.getOrCreate().executeDownloadTask(task)
                        } else {
                            val ctx = ContextUtil.getContext()
                            // fetchRemoteDetail blocks on the network, so it belongs on this IO
                            // coroutine. A null result means the lookup failed for any reason.
                            val remoteDetail = fetchRemoteDetail(ctx, task.fileIndexId, task.did)
                            // The download restarts from zero when the remote modify time or size
                            // has changed, when extra is "DOWNLOAD_COMPLETE_RENAME_FAILED", or
                            // when the temporary file is gone. Otherwise the stored offsets are
                            // kept and the download continues.
                            if (remoteDetail != null) {
                                //在需要的情况下更新task信息
                                if (task.fileModifiedTime != remoteDetail.modifyTime
                                    || task.extra == "DOWNLOAD_COMPLETE_RENAME_FAILED"
                                    || !RemoteTaskUtil.getTmpFile(task).exists()
                                    || task.totalSize != remoteDetail.size
                                ) {
                                    LogUtil.d("TasksFragment", "retryRemote, fileModifiedTime(new:${remoteDetail.modifyTime} old:${task.fileModifiedTime}) changed. task.extra:${task.extra} update task, start from 0", true)
                                    // Cache and stored items are cleared before the task takes the
                                    // new size, time, name and thumbnail, so the restart does not
                                    // reuse the old partial data.
                                    RemoteTaskUtil.clearCache(task)
                                    FileIndexDBManager.getInstance(ContextUtil.getContext()).deleteTaskItems(task.remoteTaskId)
                                    task.setTotalSize(remoteDetail.size)
                                    task.setFileModifiedTime(remoteDetail.modifyTime)
                                    task.fileName = remoteDetail.name!!
                                    task.setRemark(remoteDetail.thumbnail)
                                    task.setStatus(-1)
                                    task.setUpdateTime(System.currentTimeMillis())
                                    task.setCurrentSize(0)
                                    task.setWriteSize(0)
                                    task.setFraction(0.0f)
                                    task.setResult(-1)
                                    task.setErrMsg("")
                                }
                                // Listener registration, state reset and removal of cached
                                // progress run whether or not the task was reset, just before the
                                // LAN download continues.
                                RemoteTaskProgressManager.registerListener(RemoteTaskUtil.TaskType.valueOf(task.taskType))
                                TaskSyncAdapter.resetHandledTaskOutState(task.remoteTaskId)
                                RemoteTaskProgressManager.removeStatus(task.id.toInt())
                                TaskSyncAdapter.continueDownloadTaskWithGetFileLAN(task)
                            } else {
                                //目标信息已失效
                                if (TextUtils.isEmpty(task.fileIndexId)) {
                                    // With no file index id the task is reset to zero and
                                    // continued anyway. With an id and a failed lookup, the remote
                                    // file is taken as gone and only a toast is shown.
                                    LogUtil.d("TasksFragment", "retryRemote TextUtils.isEmpty(task.fileIndexId)")
                                    RemoteTaskUtil.clearCache(task)
                                    FileIndexDBManager.getInstance(ContextUtil.getContext()).deleteTaskItems(task.remoteTaskId)
                                    task.setStatus(-1)
                                    task.setUpdateTime(System.currentTimeMillis())
                                    task.setCurrentSize(0)
                                    task.setWriteSize(0)
                                    task.setFraction(0.0f)
                                    task.setResult(-1)
                                    task.setErrMsg("")
                                    RemoteTaskProgressManager.registerListener(RemoteTaskUtil.TaskType.valueOf(task.taskType))
                                    TaskSyncAdapter.resetHandledTaskOutState(task.remoteTaskId)
                                    TaskSyncAdapter.continueDownloadTaskWithGetFileLAN(task)
                                } else {
                                    ThreadUtils.runOnMainThread { ToastUtils.showToast(ContextUtil.getContext(), com.lenovo.leos.cloud.lcp.sync.modules.R.string.file_not_found) }
                                }
                            }
                        }
                    } else {
                        ThreadUtils.runOnMainThread { ToastUtils.showToast(ContextUtil.getContext(), R.string.backup_network_unavailable) }
                    }
                }
            }

        // Reports a re-upload or re-download event, then retries only this task through the
        // network check in retryFailedTask.
        override fun onTaskAdded(task: Tasks) {
            task?.let {
                TrackEvents.reportEventFields(null, null, null, null, null, null, if (getTaskType() == TaskHolder.TaskType.BACK) "ReUploadS" else "ReDownloadS", null, null, null, null, null, null, null)
                retryFailedTask(it)
            }
        }

        // Removal is handled in removeTask, which updates the list even when nothing else is done.
        override fun onTaskRemoved(task: Tasks) {
            removeTask(task)
        }

        // onRefresh asks about clearing completed tasks, and onClear asks about cancelling running
        // ones.
        override fun onRefresh() {
            showDeleteConfirmDialog(false)
        }
        override fun onClear() {
            showDeleteConfirmDialog(true)
        }
    })
    recyclerView.adapter = adapter
    }

    override fun getTitleResId(): Int {
        return 0
    }

    /**
     * Sets networkEnv on the shared, lazily created taskParams in place before handing it over. A
     * given task is retried alone and null retries all of them. The loading view stays until
     * handleTaskActionResult dismisses it.
     */
    private fun restartTasks(netEnv: Int, failTask: Tasks?) {
        showLoading("")
        if(failTask != null) {
            viewModel?.retry(taskParams.apply {
                this.networkEnv = netEnv
            }, failTask)
        } else {
            viewModel?.retryAll(taskParams.apply {
                this.networkEnv = netEnv
            })
        }
    }

    /**
     * Built on first use from the arguments and then reused. Unlike getTaskType, it throws
     * IllegalArgumentException for a missing or unknown TASK_TYPE.
     */
    private val taskParams: TaskParams.Files by lazy {
        val files = TaskParams.Files(getActivity())
        val taskType = if (arguments?.getInt(TASK_TYPE) == TaskHolder.TaskType.RESTORE.ordinal) {
            TaskHolder.TaskType.RESTORE
        } else if (arguments?.getInt(TASK_TYPE) == TaskHolder.TaskType.BACK.ordinal) {
            TaskHolder.TaskType.BACK
        } else {
            throw IllegalArgumentException("do not support")
        }
        files.apply {
            this.taskType = taskType
        }
    }

    /**
     * Falls back to RESTORE for anything but BACK's ordinal, so the reporting calls never throw.
     */
    private fun getTaskType() : TaskHolder.TaskType {
        return if (arguments?.getInt(TASK_TYPE) == TaskHolder.TaskType.BACK.ordinal) {
            TaskHolder.TaskType.BACK
        } else if (arguments?.getInt(TASK_TYPE) == TaskHolder.TaskType.RESTORE.ordinal) {
            TaskHolder.TaskType.RESTORE
        } else {
            TaskHolder.TaskType.RESTORE
        }
    }

    /**
     * Returns an empty string when there is no activity or the type is unknown. The result fills
     * the second placeholder of the delete dialog message.
     */
    private fun getTaskTypeName(): String {
        if(getActivity()!=null) {
            if(arguments?.getInt(TASK_TYPE) == TaskHolder.TaskType.BACK.ordinal) {
                return getString(R.string.task_manager_upload);
            } else if (arguments?.getInt(TASK_TYPE) == TaskHolder.TaskType.RESTORE.ordinal){
                return getString(R.string.task_manager_download);
            }
        }
        return ""
    }

    /**
     * The row is removed from the adapter for any task. The view-model work runs only when the
     * task's type matches this page.
     */
    private fun removeTask(tasks: Tasks?) {
        //删除任务，确保UI更新
        adapter?.removeTaskByUser(tasks)
        if (tasks != null && tasks.taskType == taskParams.taskType.ordinal) {
            val srcPath = FileTaskUtils.getName(getActivity(), tasks.extra, TaskHolder.TaskType.valueOf(tasks.taskType))
            // If FileTaskUtils gives an empty name, the file name of the stored Task2 found by
            // extra is used. If neither exists, no record is cleared or cancelled, though the row
            // is already gone.
            var fileNameStr = if (TextUtils.isEmpty(srcPath)) {
                val taskApp2 = FileIndexDBManager.getInstance(ContextUtil.getContext()).getTaskByRemoteId(tasks.extra!!)
                taskApp2?.fileName
            } else {
                srcPath
            }
            // Status 6 or 4 clears the temporary file and the task record. Any other status
            // cancels the task, and reports a cancel event only when the holder is not REMOTE.
            if (tasks.status == 6 || tasks.status == 4) {
                LogUtil.d(TAG, "clear " + tasks.extra + " when finished")
                viewModel?.cleanTmpFile(tasks.taskId)
                if(fileNameStr != null) {
                    viewModel?.clearTaskRecord(fileNameStr, MessageCenter.HolderType.getValue(tasks.holdType), taskParams.taskType, tasks.taskId, tasks.puid)
                }
            } else {
                if(MessageCenter.HolderType.getValue(tasks.holdType) != MessageCenter.HolderType.REMOTE) {
                    TrackEvents.reportEventFields(null, null, null, null, null, null, if (getTaskType() == TaskHolder.TaskType.BACK) "UploadCancelS" else "DownloadCancelS", null, null, null, null, null, null, null)
                }
                if(fileNameStr != null) {
                    val result = viewModel?.cancelTask(fileNameStr, MessageCenter.HolderType.getValue(tasks.holdType), taskParams, tasks.taskId)
                    LogUtil.d(TAG, "delete " + tasks.extra + " " + result)
                }
            }
            refreshEmptyState()
        }
    }

    /**
     * Only the running-task case reports a cancel event. Counts come from the adapter; with none,
     * a toast replaces the dialog. Otherwise the count and the type name fill the message, and
     * "RunningTasks" is added to the built bundle for onCancelAllTask to read.
     */
    private fun showDeleteConfirmDialog(runningTasks: Boolean) {
        if (runningTasks) {
            TrackEvents.reportEventFields(null, null, null, null, null, null, if (getTaskType() == TaskHolder.TaskType.BACK) "UploadCancelT" else "DownloadCancelT", null, null, null, null, null, null, null)
        }
        val taskCount = if (runningTasks) adapter?.getRunningCount() ?: 0 else adapter?.getCompleteCount() ?: 0
        if (taskCount <= 0) {
            Toast.makeText(getActivity(), if (runningTasks) R.string.alter_delete_running_task_none else R.string.alter_delete_cancelled_tasks_none, Toast.LENGTH_SHORT).show()
            return
        }

        val title: String = getString(if (runningTasks) R.string.alter_delete_running_tasks_tips else R.string.alter_delete_cancelled_tasks_tips)
        val messageText = getString(if (runningTasks) R.string.alter_delete_running_tasks_subtitle else R.string.alter_delete_cancelled_tasks_subtitle, taskCount, getTaskTypeName())
        val bundle = TipDialogHost.Builder()
            .setTitle(title)
            .setMessageText(messageText)
            .setNegativeBtn(getString(com.lenovo.leos.cloud.lcp.common.R.string.cancel))
            .setPositiveBtn(getString(com.lenovo.leos.cloud.lcp.common.R.string.confirm))
            .setTitleKey("onDelete")
            .build()
        bundle.putBoolean("RunningTasks", runningTasks)
        showTipDialog(bundle)
    }

    /**
     * Shown from onViewCreated until refreshEmptyState hides and stops it.
     */
    private var loadingView: LoadingView? = null

    companion object {
        private const val TAG = "TasksFragment"
        private const val KEY_LAST_START_POINT: String = "LAST_START_POINT"
        /**
         * Holds a TaskHolder.TaskType ordinal. It is read throughout this class and passed on
         * under the same key to FailedTasksFragment.
         */
        private const val TASK_TYPE = "task_type"
    }

    /**
     * Synchronous GET for a remote file's detail by id and device id, so it must run off the main
     * thread. It returns null when offline, when the response's result flag is false, or on any
     * Throwable, including malformed JSON. Otherwise the data field is parsed into
     * RemoteDeviceFileListModel with Gson.
     */
    fun fetchRemoteDetail(context: Context, id: String, deRegId: String): RemoteDeviceFileListModel? {
        try {
            if (LsfWrapper.isOnline(context)) {
                var nGetUrl = "https://files-api.example/superfileapi/v1/detail"
                val builder = Uri.parse(nGetUrl).buildUpon()
                builder.appendQueryParameter("id", id)
                builder.appendQueryParameter("deRegId", deRegId)
                val mTicket = LsfWrapper.getCachedUserId()
                val st = LsfWrapper.getSt(ContextUtil.getContext(), "contact.cloud.example")
                // The headers carry a service token and a device token derived from the cached
                // user id. The log line below prints only the URL and the response body.
                val headers = HttpHeaders().put("X-Lenovows-Authorization", "LenovoAuth LPSUST=\"" + st + "\"").put("X-Lesync-DeviceToken", DeviceIdentifyStatusPrefUtil.getDeRegIdToken(mTicket))
                val result = OkHttpFacade.get<String>(builder.toString()).headers(headers).executeWithStrResponse()
                val response = JSONObject(result)
                // optBoolean gives false when "result" is missing, so a response without it counts
                // as a failure.
                val done = response.optBoolean("result")
                LogUtil.d("TasksFragment", "$builder: $result")
                if (done) {
                    val data = response.optString("data")
                    val remoteDetail: RemoteDeviceFileListModel = Gson().fromJson(data.toString(), object: TypeToken<RemoteDeviceFileListModel>(){}.type)
                    return remoteDetail
                } else {
                    throw Throwable("get remote detail error")
                }
            } else {
                throw Throwable("user need login")
            }
        } catch (t: Throwable) {
            return null
        }
    }
}
