/*
 * Abstract base for the cloud drive pages: it turns user actions (open, download, upload, rename,
 * new folder, delete, paste, safe-box moves, remote-device downloads) into calls on
 * CloudFileOperations and the shared cloudViewModel, then reacts to the answers. Downloads and
 * backups take two steps: preDownload or preBackup posts a PreTaskResult to LiveData observed in
 * onViewCreated, and its handler starts the sync task, walks upload conflicts one dialog at a
 * time, or parks a PendingOperation that onPayFinish replays. A networkEnv of -1 means undecided:
 * network type 1 recurses with 1, and type 0 goes through checkNetworkEnv, whose confirmation
 * returns via runOperation. Dialog answers come back through fragment result keys; progress and
 * pay results come through listeners registered in onActivityCreated and removed in onDestroyView.
 */
package com.syteza.filemanager.cloud

import com.syteza.filemanager.R
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentResultListener
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import com.lenovo.leos.cloud.lcp.TaskCenterManager
import com.lenovo.leos.cloud.lcp.common.IProgressEvent
import com.lenovo.leos.cloud.lcp.common.ProgressEvent
import com.lenovo.leos.cloud.lcp.common.ProgressEventHelper
import com.lenovo.leos.cloud.lcp.common.TaskParams
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.lenovo.leos.cloud.lcp.msgcenter.inter.MessageCenter
import com.lenovo.leos.cloud.lcp.safeBox.business.SafeBoxOperate
import com.lenovo.leos.cloud.lcp.safeBox.data.entry.SecretFileInfo
import com.lenovo.leos.cloud.lcp.task.filetasks.FilesBackupPreTask
import com.lenovo.leos.cloud.lcp.task.filetasks.FilesRestorePreTask
import com.lenovo.leos.cloud.lcp.task.filetasks.SyncData
import com.lenovo.leos.cloud.lcp.taskcenter.inter.TaskHolder
import com.lenovo.leos.cloud.lcp.track.vo.TrackEvent
import com.syteza.filemanager.AppGlobals
import com.syteza.filemanager.CloudPhotoViewActivity
import com.syteza.filemanager.ImagePre.ImageFileJumpManager
import com.syteza.filemanager.Resource
import com.syteza.filemanager.PathSelectionsActivity
import com.syteza.filemanager.PathSelectionsForSafeBoxActivity
import com.syteza.filemanager.SpaceWebViewDialogFragment
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.archive.ArchiveActivity
import com.syteza.filemanager.base.BaseActivity
import com.syteza.filemanager.base.IFragmentInteractionListener
import com.syteza.filemanager.cloud.controller.CloudFileOperations
import com.syteza.filemanager.cloud.controller.LcgFilesClipboard
import com.syteza.filemanager.cloud.model.CloudViewModel
import com.syteza.filemanager.cloud.model.ShareEntry
import com.syteza.filemanager.cloud.view.PayFinishCallBack
import com.syteza.filemanager.common.BaseFragment
import com.syteza.filemanager.common.PermissionDelegate
import com.syteza.filemanager.common.PermissionDialogFragment
import com.syteza.filemanager.common.TipDialogHost
import com.syteza.filemanager.controller.FileOpener
import com.syteza.filemanager.controller.FileOperations
import com.syteza.filemanager.controller.ShareFragment
import com.syteza.filemanager.latest.util.FileCategoryStats
import com.syteza.filemanager.mirror.model.RemoteModel
import com.syteza.filemanager.mirror.sync.RemoteFileTaskInfo
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil
import com.syteza.filemanager.remoteDevice.RemoteDeviceFileListModel
import com.syteza.filemanager.smartconnect.biz.ScTaskSyncAdapter
import com.syteza.filemanager.sort.Sort
import com.syteza.filemanager.sort.SortPreferences
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.sync.SyncHolder
import com.syteza.filemanager.sync.inter.LcgFileType
import com.syteza.filemanager.sync.utils.ConflictStrategy
import com.syteza.filemanager.utils.resetLiveData
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.EventBusTag
import com.syteza.filemanager.utils.DataFormatUtils
import com.syteza.filemanager.utils.TaskCallback
import com.syteza.filemanager.utils.TextClickSpanUtil
import com.syteza.filemanager.utils.SortHelper
import com.syteza.filemanager.utils.Statistics
import com.syteza.filemanager.utils.ToastUtil
import com.syteza.filemanager.utils.Tracker
import feature.FeatureFlags
import com.syteza.filemanager.DialogUtil.FileManagerDialogHelper
import app.files.FileUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.syteza.filemanager.utils.net.Networks
import pay.PayResultDispatcher
import com.syteza.filemanager.mirror.sync.TaskSyncAdapter
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.utils.ThreadUtils
import java.io.File
import java.util.Locale

/**
 * Implements the listener interfaces so that CloudFileOperations, the progress helper, child
 * dialogs and the pay dispatcher all report back to this one object. Subclasses supply
 * getTitleResId and override the many open hooks, which are empty or return defaults here.
 */
abstract class NStorageDetailFragment : BaseFragment(),
    CloudFileOperations.FileOperationListener,
    IProgressEvent,
    FragmentResultListener,
    PayFinishCallBack {

    /**
     * Set in onAttach only when the host activity implements IFragmentInteractionListener;
     * otherwise it stays null, and every call made through it is skipped.
     */
    private var mInteractionListener: IFragmentInteractionListener? = null
    /**
     * Built on the first getFileOperations call and given this fragment, which implements
     * CloudFileOperations.FileOperationListener, so operation outcomes return through
     * onOperationRequested and onOperationCompleted.
     */
    private val mLcgFileOperations by lazy { CloudFileOperations(this) }
    /**
     * Registered at construction, because result launchers must be registered before the fragment
     * is created. Any result but RESULT_OK leaves the selection unmoved.
     */
    private val mActivityLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                LogUtil.d("NStorageDetailFragment", "start moveToPrivateSpace")
                resetStartTime()
                moveToSafeBox() // 执行移动操作
            }
        }
    /**
     * Multi-selection flag from the last startRemoteDownLoad call, kept so that
     * onNetworkWarningConfirmed can restart that download with the same mode.
     */
    private var mMultiMode: Boolean = false
    /**
     * Positions read back from saved state in onViewStateRestored. restoreCheckedItems applies
     * them once and then nulls them, so a later call sees null and runs onEmptySelection instead.
     */
    private var mCheckedPositions: ArrayList<Int>? = null
    /**
     * The last remote list handed to startRemoteDownLoad, stored before the network check so that
     * a confirmed network warning can restart the same download.
     */
    private var mPendingRemoteFiles: ArrayList<RemoteDeviceFileListModel>? = null
    /**
     * Saved state from onCreate; mHasSavedState lets subclasses, through hasSavedState, tell a
     * recreated fragment from a first creation.
     */
    private var mSavedState: Bundle? = null
    private var mHasSavedState: Boolean = false

    /**
     * Registers on ArchiveActivity's bus only when not already registered, because the library
     * rejects a second registration of the same subscriber. A failure is logged and swallowed, so
     * the path picker still opens.
     */
    private fun registerUnzipPathEventBus() {
        try {
            if (!ArchiveActivity.eventBus.isRegistered(this)) {
                ArchiveActivity.eventBus.register(this)
            }
        } catch (e: Exception) {
            AppLogger.e("NStorageDetailFragment", "registerSelectUnzipPathEventBus failed: $e")
        }
    }

    /**
     * Called from onDestroyView; the isRegistered check keeps a fragment that never opened the
     * unzip picker from unregistering something it never registered.
     */
    private fun unregisterUnzipPathEventBus() {
        if (ArchiveActivity.eventBus.isRegistered(this)) {
            ArchiveActivity.eventBus.unregister(this)
        }
    }

    companion object {
        /**
         * Shared by every instance because they live in the companion; they are read and written
         * only through the accessor functions below.
         */
        private var sFlagOne: Boolean = false
        private var sFlagTwo: Boolean = false
        @JvmField
        var sEnableFlag: Boolean = true

        fun isFlagTwo(): Boolean = sFlagTwo
        fun isFlagOne(): Boolean = sFlagOne
        fun setFlagOne(flag: Boolean) { sFlagOne = flag }
        fun setFlagTwo(flag: Boolean) { sFlagTwo = flag }

        /**
         * Counts the items per label from getFileType and joins them as "label:count" pairs
         * separated by commas. Two PDFs and a folder give "PDF:2,Folder:1", in HashMap iteration
         * order, so the order of the pairs is not fixed. Null or empty input gives "".
         */
        fun buildTypeCounts(items: Collection<LcgFile>?): String {
            val map = HashMap<String, Int>()
            items?.forEach {
                val type = getFileType(it)
                map[type] = (map[type] ?: 0) + 1
            }
            val sb = StringBuilder()
            map.forEach { (type, count) ->
                if (sb.isNotEmpty()) sb.append(",")
                sb.append(type).append(":").append(count)
            }
            return sb.toString()
        }

        /**
         * Same counting as buildTypeCounts, but over Uris through getUriFileType and with the
         * result wrapped in double quotes: three images give "\"Picture:3\"", and null input gives
         * two quote characters with nothing between them.
         */
        fun buildUriTypeCounts(context: Context, items: Collection<Uri>?): String {
            val map = HashMap<String, Int>()
            items?.forEach {
                val type = getUriFileType(context, it)
                map[type] = (map[type] ?: 0) + 1
            }
            val sb = StringBuilder()
            map.forEach { (type, count) ->
                if (sb.isNotEmpty()) sb.append(",")
                sb.append(type).append(":").append(count)
            }
            return "\"" + sb + "\""
        }

        /**
         * Null or empty input returns null. The running total only ever takes the values 0 to 3:
         * from 0 a file gives 1 and a folder gives 2, from 1 a folder gives 3, from 2 a file gives
         * 3, and 3 never changes. The result is therefore "1" for files only, "2" for folders only
         * and "3" for a mix; for example [folder, file] goes 0, 2, 3.
         */
        fun countItemWeight(items: Collection<LcgFile>?): String? {
            if (items == null || items.isEmpty()) {
                return null
            }
            var totalCount = 0
            items.forEach {
                totalCount += if (it.isDir) {
                    if (totalCount > 1) 0 else 2
                } else if (totalCount != 1 && totalCount <= 2) {
                    1
                } else {
                    0
                }
            }
            return totalCount.toString()
        }

        /**
         * A file: Uri is checked on disk first. An existing directory returns "Folder", an
         * existing file uses its own name, and a missing file has no name, so it ends as "File".
         * Other schemes take their name from FileUtils.getFileNameFromUri.
         */
        fun getUriFileType(context: Context, lcgFile: Uri): String {
            val fileName: String? = if (lcgFile.scheme == "file") {
                val file = File(lcgFile.path)
                if (file.exists() && file.isDirectory) {
                    return "Folder"
                }
                if (file.exists()) file.name else null
            } else {
                FileUtils.getFileNameFromUri(context, lcgFile)
            }

            if (fileName.isNullOrEmpty()) {
                return "File"
            }
            // The extension tests run before the LcgFileType tests and ignore case, so
            // "report.DOCX" is "Word" and "pack.zip" is "Zip" whatever FileUtils.getFileType says.
            // Anything unmatched falls through to "File".
            val ext = FileUtils.getPathExtension(fileName)
            return when {
                ext.equals("doc", ignoreCase = true) || ext.equals("docx", ignoreCase = true) -> "Word"
                ext.equals("xls", ignoreCase = true) || ext.equals("xlsx", ignoreCase = true) -> "Excel"
                ext.equals("ppt", ignoreCase = true) || ext.equals("pptx", ignoreCase = true) -> "PPT"
                ext.equals("pdf", ignoreCase = true) -> "PDF"
                ext.equals("txt", ignoreCase = true) -> "TXT"
                ext.equals("7z", ignoreCase = true) || ext.equals("rar", ignoreCase = true) || ext.equals("zip", ignoreCase = true) -> "Zip"
                FileUtils.getFileType(fileName) === LcgFileType.IMAGE -> "Picture"
                FileUtils.getFileType(fileName) === LcgFileType.APK -> "APK"
                FileUtils.getFileType(fileName) === LcgFileType.VIDEO -> "Video"
                FileUtils.getFileType(fileName) === LcgFileType.AUDIO -> "Audio"
                else -> "File"
            }
        }

        /**
         * Same label set as getUriFileType, but for a cloud entry: isDir alone decides "Folder",
         * and the name is matched without touching the disk.
         */
        fun getFileType(lcgFile: LcgFile): String {
            if (lcgFile.isDir) return "Folder"
            val ext = FileUtils.getPathExtension(lcgFile.name)
            return when {
                ext.equals("doc", ignoreCase = true) || ext.equals("docx", ignoreCase = true) -> "Word"
                ext.equals("xls", ignoreCase = true) || ext.equals("xlsx", ignoreCase = true) -> "Excel"
                ext.equals("ppt", ignoreCase = true) || ext.equals("pptx", ignoreCase = true) -> "PPT"
                ext.equals("pdf", ignoreCase = true) -> "PDF"
                ext.equals("txt", ignoreCase = true) -> "TXT"
                ext.equals("7z", ignoreCase = true) || ext.equals("rar", ignoreCase = true) || ext.equals("zip", ignoreCase = true) -> "Zip"
                FileUtils.getFileType(lcgFile.name) === LcgFileType.IMAGE -> "Picture"
                FileUtils.getFileType(lcgFile.name) === LcgFileType.APK -> "APK"
                FileUtils.getFileType(lcgFile.name) === LcgFileType.VIDEO -> "Video"
                FileUtils.getFileType(lcgFile.name) === LcgFileType.AUDIO -> "Audio"
                else -> "File"
            }
        }

        /**
         * Packs the arguments under fixed keys that the created fragment reads back. A null
         * isSafeBoxMoveOut is stored as false, and the stream list is stored only when non-empty,
         * so readers see a missing key rather than an empty list. The returned object is always a
         * CloudScanFragment.
         */
        fun newInstance(
            begin: LcgFile,
            focus: LcgFile?,
            selectedMode: Boolean,
            uploadImm: Boolean,
            uris: ArrayList<Uri>?,
            extra: String?,
            isSafeBoxMoveOut: Boolean?
        ): NStorageDetailFragment {
            val bundle = Bundle()
            bundle.putParcelable("com.syteza.filemanager.begin_path", begin)
            bundle.putParcelable("com.syteza.filemanager.focus_item", focus)
            bundle.putBoolean("com.syteza.filemanager.select_mode", selectedMode)
            bundle.putBoolean("com.syteza.filemanager.upload_immediately", uploadImm)
            bundle.putBoolean("com.syteza.filemanager.safebox_move_out", isSafeBoxMoveOut ?: false)
            bundle.putString("KEY_EXTRA", extra)
            if (uris != null && !uris.isEmpty()) {
                bundle.putParcelableArrayList("android.intent.extra.STREAM", uris)
            }

            AppLogger.d("NStorageDetailFragment", "newInstance begin ${begin.name} focus ${focus?.name}")
            val fragment = CloudScanFragment()
            fragment.arguments = bundle
            return fragment
        }

    }
    /**
     * Minimum gap in milliseconds between two traffic-dialog posts in onEvent; mLastTrafficTime
     * holds the time of the last post.
     */
    private val mTrafficInterval: Int = 500
    private var mLastTrafficTime: Long = 0
    /**
     * A main-looper Handler, so the delayed traffic dialog runs on the main thread whatever thread
     * posts it.
     */
    private val mHandler by lazy {
        Handler(Looper.getMainLooper())
    }

    /**
     * One reusable runnable: onEvent sets the task type, removes any earlier pending post and
     * posts it again, so only the latest type is shown. A null type falls back to BACK.
     */
    private inner class TrafficRunnable : Runnable {
        private var mTaskType: TaskHolder.TaskType? = null

        fun setTaskType(taskType: TaskHolder.TaskType?) {
            mTaskType = taskType
        }

        override fun run() {
            showTrafficDialog(mTaskType ?: TaskHolder.TaskType.BACK)
        }
    }

    /**
     * A single instance, because removeCallbacks can only cancel a post made with the same
     * Runnable object.
     */
    private val mTrafficRunnable = TrafficRunnable()

    /**
     * Kinds of work that can be parked in a PendingOperation and replayed after payment; this is a
     * different type from TaskHolder.TaskType.
     */
    enum class TaskType {
        BACKUP, DOWNLOAD, DOWNLOAD_OPEN
    }

    /**
     * Holds the arguments needed to restart one operation. onPayFinish reads dest and source for
     * BACKUP and lcgFiles for DOWNLOAD and DOWNLOAD_OPEN, and asserts them non-null. A networkEnv
     * of -1 makes the replay check the network again.
     */
    class PendingOperation(
        val taskType: TaskType,
        val lcgFiles: Collection<LcgFile>? = null,
        val dest: LcgFile? = null,
        val source: Collection<Uri>? = null,
        val networkEnv: Int = -1,
        val initPath: String? = null
    )

    /**
     * A result of 0 means the page sets no title; onActivityCreated, onHiddenChanged and
     * setUserVisibleHint all test for 0 before touching activity.title.
     */
    abstract fun getTitleResId(): Int

    /**
     * Handles a preDownload answer. Action 1 opens the file, downloading it first when needed;
     * action 2 downloads. Failure code 11 parks the sources for replay after payment, and any
     * other failure on action 2 only reaches showSpaceLimitDialog. The finally block resets
     * downloadPreResult and observes it again, even when handling throws, so later pre-tasks still
     * reach this handler.
     */
    private fun handleDownloadResult(preTaskResult: CloudViewModel.PreTaskResult<LcgFile, String>) {
        dismissLoading()
        try {
            val result = preTaskResult.result
            if (result is Resource.Success) {
                val datas = result.data as Collection<SyncData<LcgFile, String>>?
                if (preTaskResult.action == 1) {  // try open
                    if (isActivityAlive()) {
                        downloadOrOpenIt(datas!!, isMultiMode = preTaskResult.isMultiMode)
                    }
                } else if (preTaskResult.action == 2) {  // do download
                    realStartDownLoad(datas!!, preTaskResult.networkEnv, preTaskResult.isMultiMode)
                }
            } else if (result is Resource.Failure) {
                val code = result.code
                // Code 11 always queues a DOWNLOAD_OPEN operation, whatever the action, and
                // onPayFinish replays it through openCloudFile.
                if (code == 11) {
                    queuePendingTask(
                        false,
                        PendingOperation(
                            TaskType.DOWNLOAD_OPEN,
                            preTaskResult.sources,
                            null,
                            null,
                            preTaskResult.networkEnv
                        )
                    )
                } else if (preTaskResult.action == 2) {  // do download
                    showSpaceLimitDialog(code.toString())
                }
            }
        } finally {
            cloudViewModel.downloadPreResult.resetLiveData(viewLifecycleOwner)
            cloudViewModel.downloadPreResult.observe(viewLifecycleOwner) { result ->
                handleDownloadResult(result)
            }
        }
    }

    /**
     * Reached from runOperation with the "traffic_tag" extra once the user agrees to continue over
     * mobile data. The task center for that type is told to continue only when it is a TaskHolder;
     * a null type is logged and ignored.
     */
    private fun continueTasks(taskType: TaskHolder.TaskType?) {
        if (taskType == null) {
            AppLogger.e("NStorageDetailFragment", "continueTasks required taskType")
            return
        }
        AppLogger.d("NStorageDetailFragment", "continueTasks $taskType")
        val taskParams: TaskParams = TaskParams.Files(activity)
        taskParams.setTaskType(taskType)
        val persistentCenter = TaskCenterManager.getCenterInstance(taskParams)
        if (persistentCenter is TaskHolder) {
            persistentCenter.forceContinue()
        }
    }

    /**
     * Opens or downloads the entries a preDownload produced. networkEnv defaults to -1, so a first
     * call always checks the network; type 0 shows the warning dialog, whose confirmation comes
     * back through runOperation with this same collection and an explicit networkEnv.
     */
    private fun downloadOrOpenIt(
        datas: Collection<SyncData<LcgFile, String>>,
        networkEnv: Int = -1,
        isMultiMode: Boolean = false
    ) {
        // Returns on the first conflicted entry, so one local copy found means that copy is opened
        // and nothing in the batch is downloaded.
        for (data in datas) {
            // 已存在于本地的文件直接打开，不再下载
            if (data.isConflict) {
                val ret = FileOpener.getInstance().openFileSimple(activity, data.dest) {
                    AppLogger.d("NStorageDetailFragment", "open ${data.dest} cancel")
                }
                AppLogger.d("NStorageDetailFragment", "open ${data.dest} ret $ret")
                return
            }
        }

        // Example: with getNetworkType() returning 1, the recursive call passes 1, skips this
        // block and goes straight to realStartDownLoad. Any other network type starts nothing.
        if (networkEnv == -1) {
            AppLogger.d("NStorageDetailFragment", "downloadOrOpenIt networkEnv $networkEnv")
            when (getNetworkType()) {
                0 -> checkNetworkEnv(datas)
                1 -> downloadOrOpenIt(datas, 1, isMultiMode)
            }
            return
        }
        realStartDownLoad(datas, networkEnv)
    }

    private fun openCloudFile(items: Collection<LcgFile>, isFast: Boolean = false) {
        // -1 from getNetworkType means no usable network, and nothing starts.
        if (getNetworkType() == -1) {
            return
        }
        // The loading shown here is paired with the dismissLoading at the start of
        // handleDownloadResult, which receives this action-1 pre-task.
        showLoading(null)
        cloudViewModel.preDownload(1, items, getCurrentCloudPath(), -1, isFast)
    }

    /**
     * Collects the keys whose value is true in the list's checked-item array: {2: true, 5: false,
     * 7: true} gives [2, 7]. With no list view the result is an empty list, which
     * onSaveInstanceState still stores.
     */
    private fun getCheckedPositions(): ArrayList<Int> {
        val list = ArrayList<Int>()
        if (getListView2() != null) {
            val checked = getListView2()?.checkedItemPositions
            val count = checked?.size() ?: 0

            for (i in 0 until count) {
                if (checked!!.valueAt(i)) {
                    list.add(checked.keyAt(i))
                }
            }
        }
        return list
    }

    /**
     * Null here, so saving and restoring checked items does nothing unless a subclass returns its
     * list.
     */
    open fun getListView2(): AbsListView? = null

    /**
     * Refused with a toast while a restore (download) task for the same path is running, as
     * isTaskRunning reports; otherwise the single file goes through openCloudFile.
     */
    open fun openDoc(lcgFile: LcgFile, from: String? = null, isFast: Boolean = false) {
        if (isTaskRunning(lcgFile)) {
            ToastUtil.showToast(activity, R.string.cloud_file_task_running_toast)
        } else {
            val items = ArrayList<LcgFile>()
            items.add(lcgFile)
            openCloudFile(items, isFast)
        }
    }

    /**
     * Called at the end of every onOperationRequested with the action code and error; the base
     * class only logs it.
     */
    open fun onParseResult(errCode: Int, error: String?) {
        AppLogger.d("NStorageDetailFragment", "parseResult errCode")
    }

    /**
     * Dispatches by entry kind: folders open a new NStorageDetailActivity, images open a viewer,
     * and videos and other files go through openDoc. A missing fromTag is tracked as "11".
     */
    protected open fun openFile(lcgFile: LcgFile, fromTag: String? = null, onlyWiFi: Boolean = false, files: ArrayList<LcgFile>? = null) {
        if (lcgFile.isDir) { // 文件夹
            startFolderActivity(lcgFile, fromTag, onlyWiFi)
        } else if (lcgFile.fileType == LcgFileType.IMAGE) {
            // With a sibling list the image jump manager takes over and no tracking event is sent,
            // since the method returns before it.
            if (files != null) {
                ImageFileJumpManager.openCloudFiles(requireActivity(), files, lcgFile)
                return
            }
            Statistics.trackFileAction(getCurrentPath(), "Open", "Picture", "2", fromTag = fromTag ?: "11")

            AppLogger.w("NStorageDetailFragment", "openFile file is image") // 图片文件
            // The viewer starts only when getNetworkType isn't -1; its result returns to
            // onActivityResult under request code 1077.
            if (getNetworkType() != -1) {
                val intent = Intent(activity, CloudPhotoViewActivity::class.java)
                intent.putExtra("com.syteza.filemanager.photoview.cloud", lcgFile)
                intent.putExtra("KEY_EXTRA", getPageType())
                startActivityForResult(intent, 1077)
                activity?.overridePendingTransition(2130771990, 0) // 过渡动画
            }
        } else if (lcgFile.fileType == LcgFileType.VIDEO) {
            Statistics.trackFileAction(getCurrentPath(), "Open", getFileType(lcgFile), "2", fromTag = fromTag ?: "11")

            LogUtil.d("NStorageDetailFragment", "openFile file is video lcgFile:$lcgFile") // 视频文件
            // launchWhenCreated keeps openDoc suspended until the fragment has reached CREATED.
            lifecycleScope.launchWhenCreated {
                openDoc(lcgFile, fromTag)
            }
        } else {
            Statistics.trackFileAction(getCurrentPath(), "Open", getFileType(lcgFile), "2", fromTag = fromTag ?: "11")

            openDoc(lcgFile, fromTag) // 其他文件
        }
    }

    /**
     * Only the code string "12019" with a live activity shows the message dialog; every other
     * failure code is dropped here without a message.
     */
    private fun showSpaceLimitDialog(code: String) {
        if (isActivityAlive() && "12019" == code) {
            AppLogger.w("NStorageDetailFragment", "startDownLoad show space limited")
            getFileOperations().showMessageDialog()
        }
    }

    /**
     * Handles a preBackup answer: success goes on to the conflict walk; failure code 11 parks
     * dest, sources, networkEnv and initPath as a BACKUP for replay after payment; other failures
     * are ignored. Like the download handler, the finally block resets backupPreResult and
     * observes it again.
     */
    private fun handleBackupResult(preTaskResult: CloudViewModel.PreTaskResult<Uri, LcgFile>) {
        dismissLoading()
        try {
            val result = preTaskResult.result
            if (result is Resource.Success) {
                continueBackupFlow(result.data as Collection<SyncData<Uri, LcgFile>>, preTaskResult.networkEnv) // 继续备份流程
            } else if (result is Resource.Failure && result.code == 11) {
                queuePendingTask(
                    true,
                    PendingOperation(
                        TaskType.BACKUP,
                        null,
                        preTaskResult.dest,
                        preTaskResult.sources,
                        preTaskResult.networkEnv,
                        preTaskResult.initPath
                    )
                )
            }
        } finally {
            cloudViewModel.backupPreResult.resetLiveData(viewLifecycleOwner)
            cloudViewModel.backupPreResult.observe(viewLifecycleOwner) { result ->
                handleBackupResult(result)
            }
        }
    }

    /**
     * Replaces the toolbar's overflow icon only when the host is a BaseActivity that has a
     * toolbar.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        val baseActivity = activity as? BaseActivity
        baseActivity?.toolbar?.overflowIcon = activity?.getDrawable(R.drawable.storage_detail_overflow_icon)
    }

    /**
     * The operation is stored in the view model before the liveness check, so a later payment can
     * still replay it even when no dialog could be shown now.
     */
    private fun queuePendingTask(isBackupTask: Boolean, operation: PendingOperation) {
        cloudViewModel.pendingPayTask = operation
        if (!isActivityAlive()) {
            return
        }
        showSpaceDialogByMode(isBackupTask, true) // 显示空间对话框
    }

    /**
     * hasNext true (a backup) opens the space dialog with event type 1, false (a download) with
     * type 3. It is reached from queuePendingTask and from onActivityResult with request code
     * 1078.
     */
    private fun showSpaceDialogByMode(hasNext: Boolean, isWebEntrance: Boolean) {
        if (!isActivityAlive()) {
            return
        }
        if (hasNext) {
            showSpaceWebDialog(1)
        } else {
            showSpaceWebDialog(3)
        }
    }

    /**
     * Preference key under which saveSortOrder writes the sort field; a subclass returns its own
     * key to keep a separate sort per page.
     */
    protected open fun getSortPrefKey(): String {
        return "SortBy"
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE. The sort is stored by enum name, so reading it back needs
     * SortBy.valueOf, and the "DescOrder" key is shared by every page whatever getSortPrefKey
     * returns.
     */
    fun saveSortOrder(sortBy: SortHelper.SortBy, isDescOrder: Boolean) {
        val sharedPreferences = requireActivity().getSharedPreferences(
            "Perference.LastAccessTime",
            0
        )
        sharedPreferences.edit().putBoolean("DescOrder", isDescOrder)
            .putString(getSortPrefKey(), sortBy.name).apply()
    }

    /**
     * Answer from the dialog opened by processNextConflict. Stop goes to
     * conflictStrategyAction(false), which only logs. Otherwise the strategy is stored; batch mode
     * applies it to the rest and starts the backup at once, and single mode moves on to the next
     * conflict. Report keys are COVER "Replace", RENAME "Retain", anything else "Stop".
     */
    override fun onConflictStrategySelected(stop: Boolean, mBatchMode: Boolean, strategy: ConflictStrategy) {
        AppLogger.d("NStorageDetailFragment", "stop $stop all $mBatchMode strategy $strategy")
        if (FeatureFlags.isReportEnabled()) {
            val key = when (strategy) {
                ConflictStrategy.COVER -> "Replace"
                ConflictStrategy.RENAME -> "Retain"
                else -> "Stop"
            }
            Statistics.trackDialogResult(getCurrentPath(), "Dup_Upload", key)
        }
        if (!stop) {
            cloudViewModel.setConflictStrategy(strategy, mBatchMode)
            if (mBatchMode) {
                conflictStrategyAction(true)
            } else {
                processNextConflict()
            }
        } else {
            conflictStrategyAction(false)
        }
    }

    /**
     * Same as startBackup with checkSpace forced to true; a networkEnv of -1 still runs the
     * network check first.
     */
    protected fun startBackupWithSpaceCheck(
        dest: LcgFile,
        source: Collection<Uri>,
        networkEnv: Int = -1
    ) {
        startBackup(dest, source, networkEnv, true)
    }

    /**
     * Confirmation path of checkNetworkEnv: the extras it was given arrive here unchanged, and
     * their count picks the action. One extra is a collection of LcgFile (startDownLoad) or
     * SyncData (downloadOrOpenIt); two are "traffic_tag" plus a task type; three or more are dest,
     * Uris, checkSpace and an optional initPath. The element type is judged from one element
     * picked by random().
     */
    override fun runOperation(networkEnv: Int, vararg extra: Any?) {
        // By now the user has chosen, so only 0 or 1 is accepted; any other value throws.
        if (networkEnv != 1 && networkEnv != 0) {
            throw RuntimeException("NStorageDetailFragment networkEnv type error")
        }

        if (extra.size == 1) {
            val data = extra[0] as? Collection<*>
            if (data != null && data.isNotEmpty() && data.random() is LcgFile) {
                startDownLoad(data as Collection<LcgFile>, networkEnv)
                return
            }
            if (data != null && data.isNotEmpty() && data.random() is SyncData<*, *>) {
                downloadOrOpenIt(data as Collection<SyncData<LcgFile, String>>, networkEnv)
                return
            }
            AppLogger.d("NStorageDetailFragment", "download extra empty ${data == null || data.isEmpty()}")
            AppLogger.e("NStorageDetailFragment", "NStorageDetailFragment extra type error")
        } else if (extra.size == 2) {
            if (extra[0] == "traffic_tag") {
                continueTasks(extra[1] as? TaskHolder.TaskType)
                return
            }
            AppLogger.e("NStorageDetailFragment", "NStorageDetailFragment extra type error3 ${extra[0]} ${extra[1]}")
        } else if (extra.size >= 3) {
            // A wrong dest or a wrong collection throws, while a non-Boolean third extra only
            // reaches the log line below.
            val dest = extra[0] as? LcgFile
                ?: throw RuntimeException("NStorageDetailFragment networkEnv type error1")
            val uri = extra[1] as? Collection<*>
                ?: throw RuntimeException("NStorageDetailFragment networkEnv type error2")
            if (uri.isNotEmpty() && uri.random() is Uri) {
                val checkSpace = extra[2]
                if (checkSpace is Boolean) {
                    startBackup(dest, uri as Collection<Uri>, networkEnv, checkSpace, extra.getOrNull(3)?.toString())
                    return
                }
            }
            AppLogger.e("NStorageDetailFragment", "NStorageDetailFragment extra type error34 ${extra[0]} ${extra[1]} ${extra[2]}")
        }
    }

    /**
     * cloudViewModel.startBackup is called for its effect and its return value is only logged; the
     * conflict walk then ends in conflictStrategyAction(true) once no conflicts remain.
     */
    private fun continueBackupFlow(results: Collection<SyncData<Uri, LcgFile>>, networkEnv: Int) {
        LogUtil.d("NStorageDetailFragment", "realStartBackup ${cloudViewModel.startBackup(results, networkEnv)}")
        processNextConflict() // 处理冲突
    }

    open fun isPrivateSpace(): Boolean {
        return false
    }

    //网络错误设置
    open fun setNetErrorVisible(isVisible: Boolean) {
        // Has no effect when the host activity does not implement IFragmentInteractionListener.
        mInteractionListener?.showNetError(isVisible)
    }

    /**
     * With no lcgDisk, the needed size is 0 and the available size -1. The page name falls back to
     * "" when getCurrentPath is null, and the dialog's tag is its class's simple name.
     */
    protected fun showSpaceWebDialog(eventType: Int) {
        val dialog = SpaceWebViewDialogFragment()
            .setSpaceInfo(
                SyncHolder.lcgDisk?.needSize ?: 0L,
                SyncHolder.lcgDisk?.available() ?: -1L,
                SyncHolder.getTotalSize(),
                SyncHolder.getUsedSize()
            )
            .setEventType(eventType)
        val page = getCurrentPath()
        dialog.setPageFrom(page ?: "")
            .show(
                childFragmentManager,
                SpaceWebViewDialogFragment::class.java.simpleName
            )
    }

    /**
     * Receives each netErrorState value, observed in onViewCreated; empty here.
     */
    open fun onStateChanged(show: Boolean) {

    }

    protected fun getHandlerForTraffic(): Handler = mHandler

    /**
     * Only remote downloads are restarted here, from mPendingRemoteFiles, with
     * isNeedShowTrafficDlg false. The list is null after onDestroyView, and then nothing happens.
     */
    override fun onNetworkWarningConfirmed(networkEnv: Int) {
        if (networkEnv != 1 && networkEnv != 0) {
            throw RuntimeException("NStorageDetailFragment networkEnv type error")
        }

        mPendingRemoteFiles?.let {
            startRemoteDownLoad(it, networkEnv, false, mMultiMode)
        }
    }

    /**
     * An empty list throws. After the network check, preDownload runs with action 2, and its
     * answer reaches handleDownloadResult and then realStartDownLoad.
     */
    protected fun startDownLoad(
        lcgFiles: Collection<LcgFile>,
        networkEnv: Int = -1,
        isFromOperation: Boolean = false
    ) {
        if (lcgFiles.isEmpty()) {
            throw RuntimeException("startDownLoad must has source files")
        }
        if (networkEnv == -1) {
            AppLogger.d("NStorageDetailFragment", "startDownLoad networkEnv $networkEnv")
            when (getNetworkType()) {
                0 -> checkNetworkEnv(lcgFiles)
                1 -> startDownLoad(lcgFiles, 1, isFromOperation)
            }
            return
        }
        cloudViewModel.preDownload(2, lcgFiles, getCurrentCloudPath(), networkEnv, isFromOperation)
    }

    /**
     * The collection must be an ArrayList, since it is cast to one; an empty one returns at once.
     * With networkEnv -1, network types 0 and 1 both recurse with an explicit value and the
     * traffic dialog enabled, and any other type starts nothing.
     */
    fun startRemoteDownLoad(
        remoteFiles: Collection<RemoteDeviceFileListModel>,
        networkEnv: Int = -1,
        isNeedShowTrafficDlg: Boolean? = true,
        isMultMode: Boolean = false
    ) {
        if (remoteFiles.isEmpty()) {
            return
        }
        mMultiMode = isMultMode
        // Stored before the network check so that onNetworkWarningConfirmed can restart from it.
        val list = remoteFiles as ArrayList<RemoteDeviceFileListModel>
        mPendingRemoteFiles = list
        if (networkEnv == -1) {
            AppLogger.d("NStorageDetailFragment", "startDownLoad networkEnv $networkEnv")
            when (getNetworkType()) {
                0 -> startRemoteDownLoad(remoteFiles, 0, true, mMultiMode)
                1 -> startRemoteDownLoad(remoteFiles, 1, true, mMultiMode)
            }
            return
        }
        val taskInfoList = ArrayList<RemoteFileTaskInfo>()
        // Each entry must have localfileid, name and deRegId, which are asserted non-null; a
        // missing path, thumbnail or id becomes "", and remoteTaskId always starts as "".
        for (item in remoteFiles) {
            AppLogger.e("NStorageDetailFragment", item.toString())
            taskInfoList.add(
                RemoteFileTaskInfo(
                    remoteTaskId = "",
                    remoteLocalFileId = item.localfileid!!,
                    fileName = item.name!!,
                    fileSize = item.size,
                    filePath = item.path ?: "",
                    thumbnail = item.thumbnail ?: "",
                    type = RemoteTaskUtil.TaskType.DOWNLOAD,
                    did = item.deRegId!!,
                    modifiedTime = item.modifyTime,
                    fileIndexId = item.id ?: ""
                )
            )
        }
        // The transfer backend depends on AppGlobals.initialFlag.
        if (AppGlobals.initialFlag) {
            // isNeedShowTrafficDlg is asserted non-null here, so passing null throws. Both
            // branches hand the adapter's result, the original list and the mode to
            // handleRemoteFileResult.
            handleRemoteFileResult(ScTaskSyncAdapter.manualInitDownloadTask(taskInfoList, isNeedShowTrafficDlg!!), list, isMultMode)
        } else {
            handleRemoteFileResult(TaskSyncAdapter.manualInitDownloadTask(taskInfoList, isNeedShowTrafficDlg!!), list, isMultMode)
        }
    }

    /**
     * When true, onEvent asks for a media scan of each finished restore.
     */
    open fun needMediaScan(): Boolean = false

    /**
     * Called from onEvent when a progress event is running with status 1; onTaskStopped is called
     * when the event is not running.
     */
    open fun onTaskRunning(holderType: MessageCenter.HolderType?, taskType: TaskHolder.TaskType?, taskId: Int) {

    }

    open fun onTaskStopped(holderType: MessageCenter.HolderType?, taskType: TaskHolder.TaskType?, taskId: Int) {

    }

    /**
     * Called from onEvent when progress is above 100; the stopped and running checks still run
     * after it.
     */
    open fun onTaskDone(holderType: MessageCenter.HolderType?, taskType: TaskHolder.TaskType?) {

    }

    /**
     * Launched with startActivity, not for a result, so the picker's answer never reaches this
     * fragment's onActivityResult.
     */
    protected open fun startSafeBoxPathSelect(safeBoxMoveType: Int, otherPath: String?) {
        val ctx = requireActivity()
        val intent = Intent(requireContext(), PathSelectionsForSafeBoxActivity::class.java)
        intent.putExtra("safebox_move_type", safeBoxMoveType)
        intent.putExtra("other_path", otherPath)
        ctx.startActivity(intent)
    }

    /**
     * A safe-box file is renamed through the passed FileOperations by its path, with its own
     * tracking; otherwise the cloud entry goes to rename, which opens the name dialog. The
     * "rename_file" event is sent in both cases.
     */
    fun renameFile(
        mFileOperations: FileOperations,
        fileInfo: SecretFileInfo?,
        lcgFile: LcgFile?
    ) {
        Statistics.trackLegacyEvent("rename_file", "recent", "", "", "")

        AppLogger.i("ContentBaseFragment", "FileOperation::rename")
        if (fileInfo != null) {
            mFileOperations.renameEdit(fileInfo.sFilePath, null, true)
            Statistics.trackFileAction(getCurrentPath(), "Rename", FileCategoryStats.getTypeName(fileInfo.fileName), "1", "1", "3")
        } else {
            rename(lcgFile, null, true)
        }
    }

    /**
     * Called by realStartDownLoad right after the restore task is launched, with the entries being
     * downloaded.
     */
    open fun onDownloadStarted(syncData: Collection<SyncData<LcgFile, String>>) {

    }

    /**
     * Called with the first item after a successful new folder (22) or rename (23).
     */
    open fun onItemRenamed(lcgFile: LcgFile) {

    }

    /**
     * The delete-confirm event, with its type counts, is sent only when tryDeleteItems accepts the
     * request.
     */
    open fun deleteFiles(items: Collection<LcgFile>?, mode: String?, fromTag: String?) {
        if (getFileOperations().tryDeleteItems(items, mode, fromTag)) {
            Statistics.trackClick(getCurrentPath(), "Confirm_Delete", buildTypeCounts(items), "2")
        }
    }

    protected fun startPasteSelectPath() {
        val ctx = requireActivity()
        val intent = Intent(requireContext(), PathSelectionsActivity::class.java)
        intent.putExtra("paster_ops", true)
        ctx.startActivity(intent)
    }

    /**
     * FLAG_ACTIVITY_SINGLE_TOP makes an NStorageDetailActivity already on top receive the intent
     * in onNewIntent instead of stacking a new copy. A non-folder is ignored.
     */
    private fun startFolderActivity(file: LcgFile, fromTag: String?, onlyWiFi: Boolean) {
        if (file.isDir) {
            val intent = Intent(activity, NStorageDetailActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            intent.putExtra("com.syteza.filemanager.begin_path", file)
            intent.putExtra("KEY_EXTRA", fromTag)
            intent.putExtra("com.syteza.filemanager.outer", onlyWiFi)
            startActivity(intent)
        }
    }

    /**
     * Re-checks each saved position, then notifies the adapter only when it is a BaseAdapter. The
     * list is nulled afterwards, so the positions apply once.
     */
    protected fun restoreCheckedItems() {
        val checkedPositions = mCheckedPositions
        if (checkedPositions != null) {
            for (position in checkedPositions) {
                if (getListView2() != null) {
                    getListView2()!!.setItemChecked(position, true)
                }
            }
            if (getListView2() != null) {
                (getListView2()?.adapter as? BaseAdapter)?.notifyDataSetChanged()
            }
            mCheckedPositions = null
        } else {
            onEmptySelection()
        }
    }

    open fun onEmptySelection() {

    }

    open fun isSafeBoxMoveMode(): Boolean {
        return false
    }

    open fun refreshList() {

    }

    /**
     * True on a page that picks a destination folder instead of showing the drive.
     */
    open fun isSelectMode(): Boolean = false

    /**
     * Cancelling a paste only empties the cloud clipboard; pages that show paste UI can override
     * it to do more.
     */
    open fun cancelPaste() {
        clearPasteState()
    }

    /**
     * Value of the "extra" field of the page's tracking events.
     */
    open fun getExtraValue(): String = ""

    /**
     * Falls back to getPageTitle, which is "" while the fragment is detached.
     */
    open fun getActionBarTitle(): String = getPageTitle()

    open fun isEmptyList(): Boolean = true

    open fun isSafeBoxPage(): Boolean = false

    open fun isCloudPage(): Boolean = false

    /**
     * The folder the page shows, or null when it shows no cloud folder.
     */
    open fun getCurrentFolder(): LcgFile? = null

    open fun onMoveToPrivacySpace() {
    }

    /**
     * The bottom bar's "more" action; pages that offer more operations show them here.
     */
    open fun openMoreMenu() {
    }

    /**
     * Opens a cloud document in the page's preview; each page that lists documents supplies it.
     */
    protected open fun openDocumentFile(lcgFile: LcgFile, source: String?, isCloudSource: Boolean) {
    }

    protected fun hasSavedState(): Boolean = mHasSavedState

    /**
     * Empties the cloud clipboard; called after every paste outcome in onOperationRequested and
     * onOperationCompleted.
     */
    open fun clearPasteState() {
        getFileOperations().clearClipboard()
    }

    /**
     * A page label rather than a file path: it tags every tracking call and keys SortPreferences.
     * The base returns a fixed label.
     */
    open fun getCurrentPath(): String? = "Cloud_Contents"

    /**
     * Looks up the stored sort and order for this page, with "" when the label is null, and passes
     * them to onSortChanged. It runs from onCreate, so an override runs before the view exists.
     */
    private fun applySavedSort() {
        val currentPath = getCurrentPath()
        val defaultSort = SortPreferences.getSortType(currentPath ?: "")
        val currentPath2 = getCurrentPath()
        val defaultOrder = SortPreferences.getOrderType(currentPath2 ?: "")
        onSortChanged(defaultSort, defaultOrder)
    }

    /**
     * Type 1 must return an ArrayList of local paths and type 2 an ArrayList of LcgFile, or the
     * casts below fail. With both empty nothing happens; otherwise the tracking label is
     * "local&cloud", "local" or "cloud", and the safe box's encode path is passed only when the
     * local list is non-null.
     */
    open fun moveToSafeBox() {
        val localItems = getSelectedItems(1)
        val cloudItems = getSelectedItems(2)
        val isLocalEmpty = localItems.isNullOrEmpty()
        val isCloudEmpty = cloudItems.isNullOrEmpty()
        if (!isLocalEmpty || !isCloudEmpty) {
            if (!isLocalEmpty) {
                if (!isCloudEmpty) {
                    Tracker.trackSafeBoxMove("local&cloud", getFromPage())
                } else {
                    Tracker.trackSafeBoxMove("local", getFromPage())
                }
            } else {
                Tracker.trackSafeBoxMove("cloud", getFromPage())
            }
            requestTransfer(
                localItems as ArrayList<String>?,
                if (localItems != null) SafeBoxOperate.getInstance().encodePath else null,
                cloudItems as ArrayList<LcgFile>?,
                null,
                true
            )
        }
    }

    open fun startMoveOutPathSelect() {
        val ctx = requireActivity()
        val intent = Intent(requireContext(), PathSelectionsActivity::class.java)
        intent.putExtra("move_out_select_path", true)
        ctx.startActivity(intent)
    }

    /**
     * Receives the folder chosen in the unzip picker, delivered by subscribeEventBusFotSelectPath
     * once the fragment is resumed.
     */
    open fun onPathSelected(path: String) {

    }

    /**
     * Registration must come before the picker starts, or the "select_unzip_path" event it posts
     * would find no subscriber.
     */
    fun startUnzipPathSelect() {
        registerUnzipPathEventBus()
        val intent = Intent(requireContext(), PathSelectionsActivity::class.java)
        intent.putExtra("unzip_select_path", true)
        startActivity(intent)
    }

    /**
     * Started through the host activity with request code 132, so the result goes to the
     * activity's onActivityResult.
     */
    fun startSelectModeActivity() {
        val intent = Intent(activity, NStorageDetailActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.putExtra("com.syteza.filemanager.select_mode", true)
        intent.putExtra("com.syteza.filemanager.upload_immediately", true)
        intent.putExtra("EXTRA", "1")
        intent.putExtra("com.syteza.filemanager.safebox_move_out", true)
        requireActivity().startActivityForResult(intent, 132)
    }

    /**
     * Only an AppCompatActivity with a support action bar is affected; any other host is left
     * unchanged.
     */
    protected fun setHomeAsUpEnabled(enabled: Boolean) {
        (activity as? AppCompatActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(enabled)
    }

    open fun onTaskFailed(holderType: MessageCenter.HolderType?, taskType: TaskHolder.TaskType?) {

    }

    open fun onSortChanged(sortType: Sort.SortType, orderType: Sort.OrderType) {

    }

    /**
     * Chosen by runtime class: CloudMainFragment, CloudScanFragment, and any other class maps to
     * "Search". openFile passes the value to the photo viewer under KEY_EXTRA.
     */
    open fun getPageType(): String {
        return if (this is CloudMainFragment) {
            "LeDrive"
        } else if (this is CloudScanFragment) {
            "Cloud_Contents"
        } else {
            "Search"
        }
    }

    /**
     * Returns 0 when no interaction listener is attached.
     */
    open fun getEditModeWidth(): Int {
        return mInteractionListener?.actionBarWidth ?: 0
    }

    /**
     * Sends the "RemindFlow" dialog-show event, then lets the base class show the dialog.
     */
    override fun showTrafficDialog(taskType: TaskHolder.TaskType) {
        Statistics.trackDialogShow(getCurrentPath(), null, null, "2", "RemindFlow")
        super.showTrafficDialog(taskType)
    }

    /**
     * The extras are spread, so the base receives them as separate arguments, in the shapes
     * runOperation unpacks after the user confirms.
     */
    override fun checkNetworkEnv(vararg extra: Any?) {
        Statistics.trackDialogShow(getCurrentPath(), null, null, "2", "RemindFlow")
        super.checkNetworkEnv(*extra)
    }

    override fun onTrafficDialogNegative(taskType: TaskHolder.TaskType) {
        Statistics.trackDialogResult(getCurrentPath(), null, "RemindFlowCancel", eventId = "RemindFlowCancel")
    }

    override fun onTrafficDialogPositive(taskType: TaskHolder.TaskType) {
        Statistics.trackDialogResult(getCurrentPath(), null, "RemindFlowContinue", eventId = "RemindFlowContinue")
    }

    /**
     * A dead activity returns before the empty check, so only a live page throws on an empty
     * source. After the network check, preBackup runs and its answer reaches handleBackupResult.
     */
    private fun startBackup(
        dest: LcgFile,
        source: Collection<Uri>,
        networkEnv: Int = -1,
        checkSpace: Boolean = false,
        initPath: String? = null
    ) {
        if (!isActivityAlive()) {
            return
        }
        if (source.isEmpty()) {
            throw RuntimeException("startBackup must must has source files")
        }
        if (networkEnv == -1) {
            AppLogger.d("NStorageDetailFragment", "startBackup networkEnv $networkEnv")
            when (getNetworkType()) {
                // Example: a null initPath sends three extras, and runOperation then reads
                // extra.getOrNull(3) as null; with initPath, four extras carry it through.
                0 -> if (initPath != null) {
                    checkNetworkEnv(dest, source, checkSpace, initPath)
                } else {
                    checkNetworkEnv(dest, source, checkSpace)
                }
                1 -> startBackup(dest, source, 1, checkSpace, initPath)
            }
            return
        }
        // Paired with the dismissLoading at the start of handleBackupResult.
        showLoading(null)
        cloudViewModel.preBackup(dest, source, networkEnv, checkSpace, initPath)
    }

    // 逐个处理上传冲突，全部处理完后开始备份
    private fun processNextConflict() {
        // Entries without a conflict are skipped by recursion. Each conflict shows one dialog, and
        // its answer comes back through onConflictStrategySelected.
        if (cloudViewModel.hasNextConflict()) {
            // The non-null assertion relies on hasNextConflict having just returned true.
            val nextData = cloudViewModel.nextConflict()!!
            if (!nextData.isConflict) {
                AppLogger.d("NStorageDetailFragment", "nextData ${nextData.source} is not conflict")
                processNextConflict()
                return
            }
            AppLogger.d("NStorageDetailFragment", "nextData ${nextData.source}")
            val message = getString(R.string.upload_conflict_message, FileUtils.getFileNameFromUri(activity, nextData.source))
            // hasNextConflict is read after nextConflict took this entry, so it is false for the
            // last conflict.
            showConflictStrategyDialog(message, cloudViewModel.hasNextConflict())
            if (FeatureFlags.isReportEnabled()) {
                Statistics.trackClick(getCurrentPath(), "Dup_Upload")
            }
        } else {
            // No conflicts remain, so the backup starts as a batch with the strategies already
            // collected.
            conflictStrategyAction(true)
        }
    }

    /**
     * Starts the backup only when isBatch is true and the view model holds sync data, and only
     * while the activity is alive. Otherwise it just logs, which is how a stop from the conflict
     * dialog ends the flow.
     */
    protected open fun conflictStrategyAction(isBatch: Boolean) {
        val networkEnv = cloudViewModel.networkEnv
        val syncData = cloudViewModel.backupSyncData
        if (isBatch && syncData != null) {
            LogUtil.d("NStorageDetailFragment", "realStartBackup")
            if (isActivityAlive()) {
                // The coroutine runs on the main dispatcher in GlobalScope, so it is not cancelled
                // with the fragment. Its tracking event carries the page name and
                // buildUriTypeCounts of the sources.
                GlobalScope.launch(Dispatchers.Main) {
                    val activity = requireActivity()
                    val event = TrackEvent().apply {
                        setParamSourcePN(getCurrentPath())
                        setParamForm(buildUriTypeCounts(requireActivity(), syncData.map { it.source }))
                    }
                    FilesBackupPreTask.startSync(activity, syncData, networkEnv, event)
                }
            }
            // BACK makes showTaskResult show the upload-started toast and refresh the list.
            showTaskResult(TaskHolder.TaskType.BACK)
        } else {
            LogUtil.d("NStorageDetailFragment", "realStartBackup stop $syncData")
        }
    }

    /**
     * Without storage permission the permission dialog opens and the entries are parked in the
     * view model; onPermissionResult picks them up once granted. With permission, the restore
     * starts, then the hook, the saved-to toast and a list refresh follow.
     */
    private fun realStartDownLoad(
        syncData: Collection<SyncData<LcgFile, String>>,
        networkEnv: Int,
        isMultiMode: Boolean = false
    ) {
        if (!PermissionDelegate.hasStoragePermission(requireContext())) { // 检查存储权限
            val bundle = TipDialogHost.Builder().setType(0).build()
            showDialogFragment(PermissionDialogFragment(), bundle)
            cloudViewModel.setPendingDownload(syncData, networkEnv)
        } else {
            GlobalScope.launch(Dispatchers.Main) {
                val event = TrackEvent().apply {
                    setParamSourcePN(getCurrentPath())
                    setParamForm(getFromPage())
                }
                FilesRestorePreTask.startSync(activity, syncData, networkEnv, event, false)
            }
            onDownloadStarted(syncData)
            ToastUtil.showToast(activity, getString(R.string.cloud_download_saved_to, "LeCloudDownload/LeDrive"))
            showTaskResult(TaskHolder.TaskType.RESTORE)
        }
    }

    override fun onPermissionResult(permissions: Array<String>, grantResults: Array<Boolean>) {
        // A request counts only if, on API 33 and above, it names all three media permissions, or,
        // below 33, it names at least one of the two storage permissions. Any other request is
        // ignored.
        if (!(if (Build.VERSION.SDK_INT >= 33) {
                !permissions.contains("android.permission.READ_MEDIA_IMAGES") || !permissions.contains(
                    "android.permission.READ_MEDIA_VIDEO"
                ) || !permissions.contains("android.permission.READ_MEDIA_AUDIO")
            } else {
                !permissions.contains("android.permission.WRITE_EXTERNAL_STORAGE") && !permissions.contains(
                    "android.permission.READ_EXTERNAL_STORAGE"
                )
            })
        ) {
            // Every result must be granted to start the parked download, but clearPendingDownload
            // below runs in either case for a matching request.
            if (!grantResults.contains(false)) {
                if (cloudViewModel.pendingDownload == null) {
                    LogUtil.d("NStorageDetailFragment", "onPermissionResult granted when not pendingDownloadOrOpen")
                    return
                }
                // pendingDownload is read before the coroutine starts, because
                // clearPendingDownload runs below before the coroutine does.
                val pending = cloudViewModel.pendingDownload!!
                val networkEnv = cloudViewModel.networkEnv
                GlobalScope.launch(Dispatchers.Main) {
                    val activity = activity
                    val event = TrackEvent().apply {
                        setParamSourcePN(getCurrentPath())
                        setParamForm(getFromPage())
                    }
                    FilesRestorePreTask.startSync(activity, pending, networkEnv, event, false)
                }
                ToastUtil.showToast(activity, getString(R.string.cloud_download_saved_to, "LeCloudDownload/LeDrive"))
                showTaskResult(TaskHolder.TaskType.RESTORE)
            }
            cloudViewModel.clearPendingDownload()
        }
    }

    override fun onPermissionCancel(permissions: Array<String>) {
        if (Build.VERSION.SDK_INT >= 33) {
            // Mirrors the test in onPermissionResult: only a matching request cancels, which drops
            // the parked download.
            if (!permissions.contains("android.permission.READ_MEDIA_IMAGES") || !permissions.contains(
                    "android.permission.READ_MEDIA_VIDEO"
                ) || !permissions.contains(
                    "android.permission.READ_MEDIA_AUDIO"
                )
            ) {
                return
            }
        } else if (!permissions.contains("android.permission.WRITE_EXTERNAL_STORAGE") && !permissions.contains(
                "android.permission.READ_EXTERNAL_STORAGE"
            )
        ) {
            return
        }
        cloudViewModel.clearPendingDownload()
    }

    /**
     * A null entry does nothing. The background step runs on Dispatchers.IO, then the details
     * dialog opens on the lifecycle scope's main thread. Any exception is logged instead of shown.
     */
    open fun showDetails(lcgFile: LcgFile?, isPrivate: Boolean = false) {
        if (lcgFile == null) {
            return
        }
        lifecycleScope.launchWhenCreated {
            try {
                withContext(Dispatchers.IO) {
                    loadDetailsInBackground(lcgFile, isPrivate)
                }
                getFileOperations().showDetails(lcgFile)
            } catch (e: Exception) {
                LogUtil.d("NStorageDetailFragment", "showDetails onError $e")
            }
        }
    }

    private fun loadDetailsInBackground(lcgFile: LcgFile, isPrivate: Boolean) {
    }

    /**
     * Skipped unless the activity is alive, the fragment is added and the path is non-empty.
     */
    private fun scanMediaFile(file: String?) {
        AppLogger.d("NStorageDetailFragment", "mediaScanFiles $file")
        if (isActivityAlive() && isAdded && !file.isNullOrEmpty()) {
            cloudViewModel.mediaScanFile(file)
        }
    }

    /**
     * Failure side of CloudFileOperations. The log names give 14 as paste, 21 as try-paste, 22 as
     * new folder and 23 as rename. A paste failure always empties the clipboard and refreshes; a
     * name failure reopens the same dialog for the first item with a hint. onParseResult runs last
     * for every action.
     */
    override fun onOperationRequested(action: Int, items: Collection<LcgFile>?, error: String?, isFromOperation: Boolean) {
        AppLogger.d("NStorageDetailFragment", "onError action $action error $error")

        when (action) {
            14, 21 -> {
                clearPasteState()
                // Only a real paste (14) with "USERSPACE_NOT_ENOUGH" opens the space dialog, with
                // event type 1.
                if (action == 14 && "USERSPACE_NOT_ENOUGH" == error) {
                    AppLogger.w("NStorageDetailFragment", "USERSPACE_NOT_ENOUGH when paste")
                    if (isActivityAlive()) {
                        showSpaceWebDialog(1)
                    }
                }
                refreshList()
            }
            22, 23 -> {
                // Example: a rename (23) failing with "NAME_CONFLICT" reopens rename on the first
                // item with the name-exists hint; an unknown error or no items only refreshes.
                if (items.isNullOrEmpty()) {
                    refreshList()
                } else if (error == "NAME_INVALID") {
                    val lcgFile = items.first()
                    val ctx = activity
                    if (action == 22) {
                        newFolder(lcgFile, ctx?.getString(R.string.file_name_invalid_chars_tip))
                    } else {
                        rename(lcgFile, ctx?.getString(R.string.file_name_invalid_chars_tip))
                    }
                } else if (error == "NAME_CONFLICT") {
                    val lcgFile2 = items.first()
                    val ctx2 = activity
                    if (action == 22) {
                        newFolder(lcgFile2, ctx2?.getString(R.string.name_already_exists))
                    } else {
                        rename(lcgFile2, ctx2?.getString(R.string.name_already_exists))
                    }
                } else {
                    refreshList()
                }
            }
        }
        onParseResult(action, error) //错误吐司
    }

    /**
     * Success side of CloudFileOperations; the list is refreshed first for every action. The log
     * names give 11 as delete, 14 as paste, 21 as try-paste, 22 as new folder and 23 as rename.
     * New folder and rename throw when no item comes back.
     */
    override fun onOperationCompleted(action: Int, items: Collection<LcgFile>?, isFromOperation: Boolean) {
        refreshList()
        when (action) {
            11 -> {
                updateUI(action, isFromOperation, items)
                AppLogger.d("NStorageDetailFragment", "OPERATION_DELETE ${items?.size ?: 0} first ${items?.first()?.name}")
            }
            14 -> {
                // The clipboard paths are posted before clearPasteState below, which would
                // otherwise empty the list this loop reads.
                if (isSafeBoxMoveMode()) {
                    val list = ArrayList<String?>()
                    for (file in LcgFilesClipboard.getInstance().files) {
                        list.add(file.path)
                    }
                    EventBus.getDefault().post(EventBusTag.create("safebox_move_sus", list))
                }
                updateUI(action, isFromOperation)
                AppLogger.d("NStorageDetailFragment", "OPERATION_PASTE ")
                clearPasteState()
            }
            21 -> {
                AppLogger.d("NStorageDetailFragment", "OPERATION_TRY_PASTE ")
                // A try-paste that completed means a name clash was found; the items are pasted
                // again with RENAME chosen for all.
                userConfirmConflictStrategy(items)
            }
            22 -> {
                AppLogger.d("NStorageDetailFragment", "OPERATION_NEWFOLDER")
                if (items.isNullOrEmpty()) {
                    throw RuntimeException("OPERATION_NEWFOLDER do not create")
                }
                onItemRenamed(items.first())
                Tracker.trackOperation("create_folder", "cloud")
                updateUI(action, isFromOperation)
            }
            23 -> {
                AppLogger.d("NStorageDetailFragment", "OPERATION_RENAME_CONFIRM")
                if (items.isNullOrEmpty()) {
                    throw RuntimeException("OPERATION_RENAME_CONFIRM do not rename")
                }
                onItemRenamed(items.first())
                updateUI(action, isFromOperation)
            }
        }
    }

    /**
     * Every item gets ConflictStrategy.RENAME, the clipboard is replaced with them, and paste runs
     * again with a null destination; its outcome returns through onOperationCompleted or
     * onOperationRequested.
     */
    private fun userConfirmConflictStrategy(items: Collection<LcgFile>?) {
        items?.forEach {
            it.strategy = ConflictStrategy.RENAME
            AppLogger.d("NStorageDetailFragment", "userConfirmConflictStrategy ${it.fullPath}")
        }
        val clipboard = LcgFilesClipboard.getInstance()
        clipboard?.updateFiles(items)
        getFileOperations().paste(null, isSafeBoxMoveMode())
    }

    /**
     * Hook receiving the completed action code; onActivityResult also sends 11 when the photo
     * viewer returns RESULT_OK.
     */
    open fun updateUI(action: Int, isFromOperation: Boolean, items: Collection<LcgFile>? = null) {

    }

    /**
     * Code 0 is success. The pending operation is taken and cleared before the replay, so a replay
     * that fails with code 11 again can park a new one. A BACKUP replay always checks space,
     * DOWNLOAD goes through startDownLoad, and DOWNLOAD_OPEN goes through openCloudFile. Any other
     * code drops the operation.
     */
    override fun onPayFinish(code: Int, msg: String?, extra: Any?) {
        if (code == 0) {
            val operation = cloudViewModel.pendingPayTask
            cloudViewModel.pendingPayTask = null
            if (operation != null) {
                when (operation.taskType) {
                    TaskType.BACKUP -> startBackup(
                        operation.dest!!,
                        operation.source!!,
                        operation.networkEnv,
                        true,
                        operation.initPath
                    )
                    TaskType.DOWNLOAD -> startDownLoad(operation.lcgFiles!!, operation.networkEnv)
                    TaskType.DOWNLOAD_OPEN -> openCloudFile(operation.lcgFiles!!)
                }
            }
        } else {
            cloudViewModel.pendingPayTask = null
            AppLogger.e("NStorageDetailFragment", "onPayFinish code :$code")
        }
    }

    /**
     * When false, copy and cut still fill the clipboard but the paste target storage is not
     * opened.
     */
    protected open fun shouldRefresh(): Boolean {
        return true // 是否应该刷新
    }

    /**
     * The storage is opened for pasting only when copy accepted the items and shouldRefresh is
     * true; cutFiles below does the same for cut.
     */
    open fun copyFiles(items: Collection<LcgFile>?) {
        if (getFileOperations().copy(items) && shouldRefresh()) {
            getFileOperations().openStorageForPaste()
        }
    }

    open fun cutFiles(items: Collection<LcgFile>?) {
        if (getFileOperations().cut(items) && shouldRefresh()) {
            getFileOperations().openStorageForPaste()
        }
    }

    /**
     * Tracking label passed as the "form" of restore events and to the safe-box move tracker.
     */
    open fun getFromPage(): String {
        return "out"
    }

    /**
     * Checks the cloud account and runs [onChecked] once a token is at hand. It runs on a
     * background thread or in the login callback, so callers post UI work themselves.
     */
    protected fun checkAccount(onChecked: () -> Unit) {
        val context = requireContext()
        val realm = "contact.cloud.lps.lenovo.com"
        // Online: the token is read on a background thread, and onChecked runs only when it is
        // non-empty. Offline: the token is fetched asynchronously, and onChecked runs only on
        // success with a token other than "cancel" or "USS-0x0001".
        if (LsfWrapper.isOnline(context)) {
            ThreadUtils.runOnBackground {
                if (!LsfWrapper.getSt(context, realm).isNullOrEmpty()) {
                    onChecked()
                }
            }
        } else {
            LsfWrapper.fetchStAsync(context, realm, { success, st ->
                if (success && st != "cancel" && st != "USS-0x0001") {
                    onChecked()
                }
            }, false, null)
        }
    }

    /**
     * Shows or leaves the host's custom action mode view and rebuilds the options menu, so the
     * action bar matches this page again.
     */
    open fun refreshActionBar(customView: Boolean) {
        // A host without IFragmentInteractionListener skips the action mode step but still gets
        // its options menu rebuilt.
        getInteractionListener()?.setCustomActionModeView(customView)
        activity?.invalidateOptionsMenu()
    }

    /**
     * In moveToSafeBox, type 1 asks for local paths and type 2 for cloud files; null here means
     * nothing is selected.
     */
    open fun getSelectedItems(type: Int): List<Any?>? {
        return null
    }

    /**
     * Checks for a running RESTORE task on this file's path, that is, a download in progress.
     */
    protected fun isTaskRunning(lcgFile: LcgFile): Boolean {
        val taskParams: TaskParams = TaskParams.Files(activity, lcgFile.path)
        taskParams.setTaskType(TaskHolder.TaskType.RESTORE)
        return TaskCenterManager.isTaskSubRunning(taskParams)
    }

    protected fun getActivityLauncher(): ActivityResultLauncher<Intent> {
        return mActivityLauncher
    }

    protected fun getInteractionListener(): IFragmentInteractionListener? {
        return mInteractionListener
    }

    fun getFileOperations(): CloudFileOperations {
        return mLcgFileOperations
    }

    open fun getCurrentFile2(): LcgFile? {
        return null
    }

    /**
     * Returns "" when the activity is not alive or the fragment is not added, because
     * requireActivity would throw while detached.
     */
    open fun getPageTitle(): String {
        return if (isActivityAlive()) {
            if (isAdded) requireActivity().getString(getTitleResId()) else ""
        } else {
            ""
        }
    }

    /**
     * Tracked only when the dialog was shown, with "0" on a private-space page and "1" otherwise;
     * the answer comes back under request key "15".
     */
    open fun newFolder(lcgFile: LcgFile, initPrompt: String? = null, isPrivate: Boolean? = null) {
        if (getFileOperations().showCreateFolderDialog(lcgFile, initPrompt, isPrivate)) {
            Statistics.trackClick(getCurrentPath(), "NewFolder", if (isPrivateSpace()) "0" else "1")
        }
    }

    /**
     * Tracked only when the dialog was shown, with "2" for a folder and "1" for a file or null;
     * the answer is handled under request key "16".
     */
    open fun rename(lcgFile: LcgFile?, initPrompt: String? = null, isPrivate: Boolean? = false) {
        if (getFileOperations().showCreateFileDialog(lcgFile, initPrompt, isPrivate)) {
            Statistics.trackClick(getCurrentPath(), "Rename", if (lcgFile != null && lcgFile.isDir) "2" else "1")
        }
    }

    /**
     * Only BACK shows the upload-started toast, and only on a live activity; every task type
     * refreshes the list.
     */
    open fun showTaskResult(taskType: TaskHolder.TaskType) {
        if (isActivityAlive() && taskType == TaskHolder.TaskType.BACK) {
            ToastUtil.showToast(activity, R.string.cloud_upload_started_toast)
        }
        refreshList()
    }

    /**
     * The action runs once the lifecycle reaches STARTED and is suspended while below it.
     */
    protected fun addCommonHeader(action: () -> Unit) {
        lifecycleScope.launchWhenStarted {
            action()
        }
    }

    /**
     * Sends the local files to the connected nearby device over the ZUI transfer service; cloud
     * and remote entries have no nearby send and are left out.
     */
    open fun shareToNearbyDevices(
        locals: List<FileInfo?>?,
        clouds: List<LcgFile>?,
        remotes: List<RemoteDeviceFileListModel>?,
        className: String?
    ) {
        // Null entries are dropped; with no local files or no activity nothing is sent. The view
        // model is built for this one call from the activity's application.
        val files = locals?.filterNotNull()
        val host = activity
        if (files.isNullOrEmpty() || host == null) return
        com.syteza.filemanager.controller.AStorageDetailViewModel(
            host.application,
            com.syteza.sdk.lenovoone.manager.LenovoOneManager.instance()
        ).shareFiles(host, files)
    }

    /**
     * Safe-box entries are wrapped as FileInfo by path, or null when there are none. Both lists go
     * to deleteFilesAndCheckWithDlgContent with this class's simple name and the cloud
     * delete-confirm title and message.
     */
    fun moveOutOfSafeBox(secretFiles: List<SecretFileInfo>?, lcgFiles: List<LcgFile>?) {
        val fileInfos = if (!secretFiles.isNullOrEmpty()) {
            val list = ArrayList<FileInfo>()
            for (info in secretFiles) {
                list.add(FileInfo(info.sFilePath))
            }
            list
        } else {
            null
        }
        val simpleName = javaClass.simpleName
        deleteFilesAndCheckWithDlgContent(
            fileInfos,
            lcgFiles,
            null,
            simpleName,
            null,
            true,
            true,
            getString(R.string.cloud_delete_confirm_title),
            getString(R.string.cloud_delete_confirm_message)
        )
    }

    open fun openWith(lcgFile: LcgFile?) {
        lcgFile?.let { openDoc(it) }
    }

    /**
     * A null collection does nothing. Otherwise a ShareFragment dialog gets a ShareEntry built
     * from a copy of the items.
     */
    open fun shareFiles(items: Collection<LcgFile>?) {
        if (items != null) {
            showDialogFragment(
                ShareFragment(),
                TipDialogHost.Builder()
                    .setTitle(getString(R.string.share_dialog_title))
                    .setMessage(getString(R.string.share_link_dialog_message))
                    .setPositiveBtn(getString(R.string.share_link_create_button))
                    .setParcelable(ShareEntry(items.toList(), false, 7L, type = "list"))
                    .build()
            )
        }
    }

    /**
     * id and deRegId must be non-null; the loaded detail comes back through remoteFileDetail,
     * which onViewCreated routes to showRemoteDetails.
     */
    fun loadRemoteFileDetail(remoteEntry: RemoteDeviceFileListModel) {
        val model = cloudViewModel
        val id = remoteEntry.id!!
        val deRegId = remoteEntry.deRegId!!
        model.loadRemoteFileDetail(id, deRegId)
    }

    open fun onFragmentPause() {

    }

    open fun onFragmentResume() {

    }

    /**
     * Only the "select_unzip_path" tag is handled, and a null content is ignored. The path is
     * delivered once the fragment is resumed, so a result posted while the picker is on top waits
     * until the user returns.
     */
    @Subscribe
    fun subscribeEventBusFotSelectPath(eventBusTag: EventBusTag) {
        if (eventBusTag.tag == "select_unzip_path") {
            val path = eventBusTag.content as String? ?: return
            LogUtil.d("NStorageDetailFragment", "out selectPath: $path")
            lifecycleScope.launchWhenResumed {
                onPathSelected(path)
            }
        }
    }

    /**
     * The title is set only for a page with a title resource that is visible to the user.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (getTitleResId() != 0 && userVisibleHint) {
            activity?.title = getPageTitle()
        }
        // Each of the six keys is routed to onFragmentResult with this fragment as lifecycle
        // owner. Key "26" has no branch in this class, so it is ignored unless a subclass
        // overrides onFragmentResult.
        childFragmentManager.setFragmentResultListener("18", this) { requestKey, result -> onFragmentResult(requestKey, result) }
        childFragmentManager.setFragmentResultListener("15", this) { requestKey, result -> onFragmentResult(requestKey, result) }
        childFragmentManager.setFragmentResultListener("17", this) { requestKey, result -> onFragmentResult(requestKey, result) }
        childFragmentManager.setFragmentResultListener("16", this) { requestKey, result -> onFragmentResult(requestKey, result) }
        childFragmentManager.setFragmentResultListener("10", this) { requestKey, result -> onFragmentResult(requestKey, result) }
        childFragmentManager.setFragmentResultListener("26", this) { requestKey, result -> onFragmentResult(requestKey, result) }
        // Registered here and unregistered in onDestroyView, so progress and pay callbacks reach
        // only a page that has a view.
        ProgressEventHelper.registerProgressEvent(this)
        PayResultDispatcher.register(this)
    }

    /**
     * 1077 (the photo viewer from openFile) and 1079 with RESULT_OK are treated like a finished
     * delete. 1078 reopens the space dialog for a parked operation, using the backup mode when it
     * is a BACKUP. Other codes go to the base class.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        AppLogger.d("NStorageDetailFragment", " onActivityResult requestCode : $requestCode, resultCode : $resultCode")
        when (requestCode) {
            1077, 1079 -> {
                AppLogger.d("NStorageDetailFragment", "REQUEST_SHOW_IMAGE $resultCode")
                if (resultCode == Activity.RESULT_OK) {
                    updateUI(11, true)
                }
            }
            1078 -> {
                if (cloudViewModel.pendingPayTask != null) {
                    val operation = cloudViewModel.pendingPayTask
                    showSpaceDialogByMode(operation?.taskType == TaskType.BACKUP, false)
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * A host that does not implement the listener is only warned about; mInteractionListener then
     * stays null.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is IFragmentInteractionListener) {
            mInteractionListener = context
        } else {
            AppLogger.w("NStorageDetailFragment", "$context must implement IFragmentInteractionListener")
        }
    }

    /**
     * The saved sort is applied before the view exists; the saved-state flag is kept for
     * hasSavedState.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applySavedSort()
        mSavedState = savedInstanceState
        mHasSavedState = savedInstanceState != null
    }

    /**
     * Drops the unzip bus, progress and pay subscriptions registered for this view.
     */
    override fun onDestroyView() {
        userVisibleHint
        super.onDestroyView()
        unregisterUnzipPathEventBus()
        // A pending remote list must not outlive the view; onNetworkWarningConfirmed reads it.
        mPendingRemoteFiles = null
        ProgressEventHelper.unRegisterProgressEvent(this)
        PayResultDispatcher.unregister(this)
    }

    /**
     * Progress below 0 is a failure and ends handling; above 100 is done, and the stopped and
     * running checks still follow. A paused task that the user did not pause shows the traffic
     * dialog only on a resumed, visible page over mobile data alone. A finished restore with
     * positive progress triggers a media scan of event.uuid when needMediaScan allows it.
     */
    override fun onEvent(event: ProgressEvent) {
        AppLogger.d("NStorageDetailFragment", "onEvent : $event, context : $this")
        if (event.progress < 0) {
            onTaskFailed(event.holderType, event.taskType)
            return
        }
        if (event.progress > 100) {
            onTaskDone(event.holderType, event.taskType)
        }
        if (!event.isRunning()) {
            onTaskStopped(event.holderType, event.taskType, event.taskId)
        } else if (event.status == 1) {
            onTaskRunning(event.holderType, event.taskType, event.taskId)
        }
        val taskParams: TaskParams = TaskParams.Files(activity)
        taskParams.setTaskType(event.taskType)
        val centerInstance = TaskCenterManager.getCenterInstance(taskParams)
        if (centerInstance != null && (centerInstance as TaskHolder).isPaused() && !centerInstance.isUserPause()) {
            AppLogger.d("NStorageDetailFragment", "onEvent task paused $this")
            if (isActivityAlive() && isResumed && userVisibleHint && isVisible && Networks.justMobileConnection()) {
                AppLogger.d("NStorageDetailFragment", "onEvent task paused show traffic $this")
                // 限制流量提示弹出的频率
                if (System.currentTimeMillis() - mLastTrafficTime >= mTrafficInterval) {
                    // Example: paused events at 0 ms and 300 ms post once, since 300 is under the
                    // 500 ms gap; the post waits another 500 ms, and an earlier pending post is
                    // removed first.
                    mLastTrafficTime = System.currentTimeMillis()
                    mTrafficRunnable.setTaskType(event.taskType)
                    getHandlerForTraffic().removeCallbacks(mTrafficRunnable)
                    getHandlerForTraffic().postDelayed(mTrafficRunnable, 500L)
                }
            }
        }
        if (needMediaScan() && event.taskType == TaskHolder.TaskType.RESTORE && !event.isRunning() && event.progress > 0
            && event.uuid != null
        ) {
            scanMediaFile(event.uuid)
        }
    }

    /**
     * RESULT_CODE defaults to 0, which is Activity.RESULT_CANCELED, so a result without the key
     * counts as a cancel; is_private defaults to false.
     */
    override fun onFragmentResult(requestKey: String, result: Bundle) {
        val resultCode = result.getInt("RESULT_CODE", 0)
        val isPrivate = result.getBoolean("is_private", false)
        when (requestKey) {
            "15" -> {
                Statistics.trackDialogResult(
                    getCurrentPath(),
                    "NewFolder",
                    if (resultCode == Activity.RESULT_OK) "Finish" else "Cancel",
                    if (isPrivateSpace()) "0" else "1"
                )
                // The new folder comes from the first entry of "file_paths"; an empty list is only
                // logged.
                if (resultCode == Activity.RESULT_OK) {
                    val paths = result.getParcelableArrayList<LcgFile>("file_paths")
                    if (!paths.isNullOrEmpty()) {
                        getFileOperations().tryNewFolder(paths.first(), isPrivate)
                    } else {
                        AppLogger.e("NStorageDetailFragment", "REQUEST_NEW_FOLDER no file attached")
                    }
                } else {
                    AppLogger.e("NStorageDetailFragment", "REQUEST_NEW_FOLDER canceled")
                }
            }
            "16" -> {
                var fileType = "1"
                if (resultCode == Activity.RESULT_OK) {
                    val paths = result.getParcelableArrayList<LcgFile>("file_paths")
                    if (!paths.isNullOrEmpty()) {
                        // "file_paths" holds the new entry first and the original second; any
                        // other count is logged as an error.
                        if (paths.size == 2) {
                            val newFile = paths[0]
                            val originalFile = paths[1]
                            if (!originalFile.isDir) {
                                // Extensions are compared in lower case: "a.JPG" to "a.jpg"
                                // renames directly, while "a.jpg" to "a.png" goes through
                                // confirmRename first.
                                val originalExt = FileUtils.getPathExtension(originalFile.name).lowercase(Locale.ENGLISH)
                                val newExt = FileUtils.getPathExtension(newFile.name).lowercase(Locale.ENGLISH)
                                if (originalExt != newExt) {
                                    getFileOperations().confirmRename(originalFile, newFile, isPrivate)
                                } else if (newFile.name != originalFile.name) {
                                    getFileOperations().rename(originalFile, newFile, isPrivate)
                                } else {
                                    LogUtil.d("NStorageDetailFragment", "rename no change1")
                                }
                            } else {
                                if (newFile.name != originalFile.name) {
                                    getFileOperations().rename(originalFile, newFile, isPrivate)
                                } else {
                                    LogUtil.d("NStorageDetailFragment", "rename no change2")
                                }
                                // The rename event's type is "1" only for an accepted rename of a
                                // file with both entries present; folders, cancels and bad lists
                                // report "2".
                                fileType = "2"
                            }
                        } else {
                            AppLogger.e("NStorageDetailFragment", "REQUEST_RENAME must has two files attached")
                            fileType = "2"
                        }
                    } else {
                        AppLogger.e("NStorageDetailFragment", "REQUEST_RENAME must has two files attached")
                        fileType = "2"
                    }
                } else {
                    AppLogger.e("NStorageDetailFragment", "REQUEST_RENAME canceled")
                    fileType = "2"
                }
                Statistics.trackDialogResult(
                    getCurrentPath(),
                    "Rename",
                    if (resultCode == Activity.RESULT_OK) "Finish" else "Cancel",
                    fileType,
                    "2"
                )
            }
            "17" -> {
                val paths = result.getParcelableArrayList<LcgFile>("file_paths")
                if (!paths.isNullOrEmpty() && paths.size == 2) {
                    val newFile = paths[0]
                    val originalFile = paths[1]
                    if (resultCode == Activity.RESULT_OK) {
                        // On accept, the rename goes through unless the name is unchanged; on
                        // cancel, the rename dialog reopens for the original entry.
                        if (newFile.name != originalFile.name) {
                            getFileOperations().rename(originalFile, newFile, isPrivate)
                        } else {
                            LogUtil.d("NStorageDetailFragment", "REQUEST_RENAME_CONFIRM no change")
                        }
                    } else {
                        LogUtil.w("NStorageDetailFragment", "REQUEST_RENAME_CONFIRM canceled")
                        rename(originalFile)
                    }
                } else {
                    AppLogger.e("NStorageDetailFragment", "REQUEST_RENAME_CONFIRM must has two files attached")
                }
            }
            "18" -> {
                AppLogger.e("NStorageDetailFragment", "REQUEST_SHOW_DETAILS closed")
            }
            "10" -> {
                val paths = result.getParcelableArrayList<LcgFile>("file_paths")
                Statistics.trackDialogResult(
                    getCurrentPath(),
                    "Confirm_Delete",
                    if (resultCode == Activity.RESULT_OK) "Delete" else "Cancel",
                    type = "2"
                )
                // Deletion runs only on RESULT_OK with a non-empty list; the result event is sent
                // before, whatever the answer.
                if (resultCode == Activity.RESULT_OK) {
                    if (!paths.isNullOrEmpty()) {
                        getFileOperations().tryDeleteItems(paths)
                    } else {
                        AppLogger.e("NStorageDetailFragment", "REQUEST_DELETE_CONFIRM no file attached")
                    }
                } else {
                    AppLogger.e("NStorageDetailFragment", "REQUEST_DELETE_CONFIRM canceled")
                }
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Showing a hidden page restores its title, provided it has a title resource and is added.
        if (getTitleResId() != 0 && !hidden && isAdded) {
            activity?.title = getPageTitle()
        }
    }

    override fun onPause() {
        super.onPause()
        onFragmentPause()
    }

    override fun onResume() {
        super.onResume()
        onFragmentResume()
    }

    /**
     * Saves the checked positions under "CHECKEDITEMS"; onViewStateRestored reads them back into
     * mCheckedPositions.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putIntegerArrayList("CHECKEDITEMS", getCheckedPositions())
    }

    /**
     * The observers are bound to the view's lifecycle, so they stop with the view. The two
     * pre-result handlers re-observe their own LiveData in their finally blocks.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        cloudViewModel.downloadPreResult.observe(viewLifecycleOwner) { handleDownloadResult(it) }
        cloudViewModel.backupPreResult.observe(viewLifecycleOwner) { handleBackupResult(it) }
        cloudViewModel.netErrorState.observe(viewLifecycleOwner) { onStateChanged(it) }
        cloudViewModel.remoteFileDetail.observe(
            viewLifecycleOwner,
            Observer<RemoteDeviceFileListModel> { showRemoteDetails(it) }
        )
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        mCheckedPositions = savedInstanceState?.getIntegerArrayList("CHECKEDITEMS")
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // A page becoming visible takes the activity title, given it has a title resource and is
        // added.
        if (getTitleResId() != 0 && isVisibleToUser && isAdded) {
            activity?.title = getPageTitle()
        } else if (!isVisibleToUser) {
            isAdded
        }
        super.setUserVisibleHint(isVisibleToUser)
    }

    // 显示远程详情，用于显示远程文件详情
    open fun showRemoteDetails(fileInfo: RemoteDeviceFileListModel?) {
        // Nothing happens on a dead activity, and a null detail shows a toast instead of the
        // dialog.
        if (!isActivityAlive()) return

        if (fileInfo == null) {
            ToastUtil.showToast(requireActivity(), R.string.file_info_missing_toast)
            return
        }

        // 加载显示详情的布局
        val detailsView = requireActivity().layoutInflater.inflate(R.layout.file_details_dialog_view, null)

        // 创建一个对话框，用于显示下载详情
        val dialog = FileManagerDialogHelper.Builder(activity)
            .setView(detailsView) // 设置对话框视图
            .setTitle(R.string.file_details_dialog_title) // 设置对话框标题
            .setNeutralButton(R.string.close) { _, _ -> dismissLoading() } // 设置中间按钮
            .setDialogCenter(true) // 设置对话框居中
            .create()

        // 设置对话框位置
        dialog.window!!.setGravity(Gravity.CENTER)

        // The holder fills the dialog's rows; the contained-file row is then hidden, and the
        // dialog's close button dismisses the loading indicator.
        val viewHolder = DetailViewHolder(detailsView)
        // 显示文件详情信息
        viewHolder.bind(fileInfo, dialog)
        // 隐藏包含文件视图
        viewHolder.getContainFileView().visibility = View.GONE
        // 显示对话框
        dialog.show()
    }

    /**
     * Inner class so that bind can use the fragment's getString and context and reach its
     * clipboard service.
     */
    inner class DetailViewHolder(view: View) {
        // 对话框中的视图元素
        private val deviceNameView: TextView = view.findViewById(R.id.tv_source) // 设备名称视图
        private val deviceContainer: LinearLayout = view.findViewById(R.id.ll_detail_source) // 设备容器
        private val pathView: TextView = view.findViewById(R.id.detail_location) // 路径视图
        private val typeView: TextView = view.findViewById(R.id.detail_type) // 类型视图
        private val sizeView: TextView = view.findViewById(R.id.detail_size) // 大小视图
        private val extraView: TextView = view.findViewById(R.id.detail_resolution) // 额外视图
        private val modifyTimeView: TextView = view.findViewById(R.id.detail_modified_time) // 修改时间视图
        private val containFileView: TextView = view.findViewById(R.id.contain_file) // 包含文件视图

        /**
         * 绑定文件信息到视图。
         *
         * @param fileInfo 要显示的文件信息对象。
         */
        fun bind(fileInfo: RemoteDeviceFileListModel, dialog: Dialog) {
            // 设置对话框标题为文件名称
            dialog.setTitle(fileInfo.name)
            // 显示文件路径
            fileInfo.path?.let { path ->
                val pathSpace = context?.getString(R.string.details_path_label) ?: ""

                // The path label is clickable; its completion callback copies the plain path to
                // the system clipboard with no label.
                TextClickSpanUtil.setClickableText(pathView, pathSpace, path, R.drawable.details_copy_path_icon, false, object : TaskCallback {
                    override fun onStart() {}
                    override fun onComplete() {
                    val clipboard = this@NStorageDetailFragment.requireContext()
                        .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboard.setPrimaryClip(ClipData.newPlainText(null, path))
                    }
                })
            }

            // 显示文件类型和大小
            if (fileInfo.isDir()) { // 如果是文件夹
                // For a folder the type row shows a folder label, and the size row is hidden.
                typeView.text = "${getString(2132019446)}: ${getString(2132018485)}"
                sizeView.visibility = View.GONE // 隐藏大小视图
            } else { // 如果是文件
                // The extension comes from the name when the path is null or empty, otherwise from
                // the path; either way the size row is filled through showFileSize.
                if (fileInfo.path.isNullOrEmpty()) { // 如果路径为空
                    typeView.text = "${getString(2132019446)}: ${FileUtils.getPathExtension(fileInfo.name)}${getString(2132018456)}"
                    showFileSize(fileInfo.size, typeView) // 显示文件大小
                } else { // 如果路径不为空
                    typeView.text = "${getString(2132019446)}: ${FileUtils.getPathExtension(fileInfo.path)}${getString(2132018456)}"
                    showFileSize(fileInfo.size, typeView) // 显示文件大小
                }
            }
            // 显示设备名称
            if (RemoteModel.getDeviceInfo(fileInfo.deRegId!!) != null) {
                // The device row is made visible only when RemoteModel knows the deRegId, which
                // must be non-null; otherwise it keeps its state from the layout.
                deviceContainer.visibility = View.VISIBLE
                val deviceNameSpace = getString(R.string.details_device_label)
                val deviceInfo = RemoteModel.getDeviceInfo(fileInfo.deRegId!!)
                val deviceName = deviceInfo!!.deviceName
                deviceNameView.text = "${deviceNameSpace}${deviceName}" // 设置设备名称
            }

            // 显示修改时间
            modifyTimeView.text = "${getString(2132018657)}: ${DataFormatUtils.formatDateTime(fileInfo.modifyTime)}"
        }

        /**
         * 获取包含文件视图
         *
         * @return TextView
         */
        fun getContainFileView(): TextView {
            return containFileView
        }

        /**
         * 显示文件大小。
         *
         * @param sizeBytes 文件大小（字节）
         * @param view 用于获取 Context 的视图
         */
        fun showFileSize(sizeBytes: Long, view: View) {
            // 格式化文件大小
            val formattedSize = DataFormatUtils.formatFileSize(view.context, sizeBytes, 1)
            // The passed view is used only for its context; the formatted size is written to this
            // holder's own size row.
            AppLogger.d("FileOperationDialogFragment", "updateFileSize :: formattedSize = $formattedSize") // 日志输出
            sizeView.text = "${getString(2132019276)}: $formattedSize" // 设置文件大小文本
        }
    }


}
