/*
 * Base class for the app's screens: it wires up the view models, dialogs, delete flow, traffic
 * warnings and event listeners they share. In onCreate it obtains the view models through Koin and
 * registers with EventBus. In onViewCreated it observes the global operation LiveData and the
 * offline QR LiveData, and it listens for remote DELETE and MOVE events. A delete goes through a
 * confirmation dialog built by deleteFilesAndCheckWithDlgContent, and confirming it marks the
 * items with code 101. Results come back as OpEntry values, either from the LiveData or from
 * RemoteTaskCallback through dispatchDeleteResult, and getOpLiveDataResult turns them into toasts
 * and 102/103 notifications. checkNetworkEnv sizes a pending transfer and either runs it at once
 * or shows a warning dialog. When it shows the dialog, it parks the arguments in
 * cloudViewModel.trafficExtra so the confirm button can replay them through runOperation.
 */
package com.syteza.filemanager.common

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelStoreOwner
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.lenovo.leos.cloud.lcp.safeBox.business.SafeBoxOperate
import com.lenovo.leos.cloud.lcp.safeBox.data.db.SafeBoxDbManager
import com.lenovo.leos.cloud.lcp.safeBox.utils.SafeBoxFileUtil
import com.lenovo.leos.cloud.lcp.task.filetasks.SyncData
import com.lenovo.leos.cloud.lcp.taskcenter.inter.TaskHolder
import com.syteza.filemanager.ImagePre.ImagePreFragment
import com.syteza.filemanager.R
import com.syteza.filemanager.AppGlobals
import com.syteza.filemanager.base.IFragmentInteractionListener
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.cloud.GridImageListFragment
import com.syteza.filemanager.cloud.SearchFragment
import com.syteza.filemanager.cloud.controller.AutoBackupManager
import com.syteza.filemanager.cloud.model.CloudViewModel
import com.syteza.filemanager.controller.DocPreviewFragment
import com.syteza.filemanager.latest.util.LatestPrefs
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.mirror.model.RemoteModel
import com.syteza.filemanager.mirror.sync.RemoteFileTaskInfo
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil
import com.syteza.filemanager.mirror.utils.AndroidDataAccess
import com.syteza.filemanager.mirror.utils.FileUtils
import com.syteza.filemanager.mirror.utils.MirrorPrefUtil
import com.syteza.filemanager.model.BaseViewModel
import com.syteza.filemanager.model.GlobalViewModel
import com.syteza.filemanager.model.RequestModel
import com.syteza.filemanager.pdf.PdfFragment
import com.syteza.filemanager.privacySpace.PrivacySpaceAccessHelper
import com.syteza.filemanager.remoteDevice.RemoteDeviceFileListModel
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.sync.utils.ConflictStrategy
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.ThreadPoolHelper
import com.syteza.filemanager.utils.SettingUtils
import com.syteza.filemanager.utils.DataFormatUtils
import com.syteza.filemanager.utils.EventBusTag
import com.syteza.filemanager.utils.QrCodeUtils
import com.syteza.filemanager.utils.TextFormatUtils
import com.syteza.filemanager.utils.ThreadUtils
import com.syteza.filemanager.utils.ToastUtil
import com.syteza.filemanager.utils.TrackEvents
import com.syteza.filemanager.utils.Tracker
import com.syteza.filemanager.widget.AlignTextView
import app.dialog.DialogBuilderProxy
import com.syteza.filemanager.DialogUtil.FileManagerMessageDialog
import com.syteza.filemanager.utils.net.Networks
import mirror.event.BundleCallback
import mirror.event.RemoteEventManager
import com.syteza.filemanager.mirror.sync.TaskSyncAdapter
import zui.app.MessageDialog
import java.io.File
import java.util.stream.Collectors
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.androidx.viewmodel.koin.getViewModel

/**
 * Abstract base for the app's pages; subclasses must implement runOperation, which receives the
 * arguments of a transfer once checkNetworkEnv or the traffic dialog lets it proceed.
 */
abstract class BaseFragment : Fragment(),
    TipDialogHost,
    PermissionDialogFragment.PermissionCallbacks,
    DialogHelperDelegate.DialogHelperDelegateCallback {

    companion object {
        private const val TAG = "BaseFragment"
    }

    /**
     * Renamed for the JVM because getCloudViewModel() below would otherwise clash with the
     * generated getter; assigned in onCreate, so touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    @get:JvmName("cloudViewModelProperty")
    protected lateinit var cloudViewModel: CloudViewModel

    /**
     * Taken from the parent fragment's ViewModelStore when there is one, otherwise from the
     * activity's, so fragments under the same owner share one instance and one opLiveData.
     */
    protected lateinit var globalViewModel: GlobalViewModel

    /**
     * The last dialog created by showCommonTipDialog; each call replaces it.
     */
    private var tipDialog: Dialog? = null

    /**
     * Holds the confirmation dialog from the last delete request so its window and positive button
     * can be adjusted right after show().
     */
    private var deleteDialog: Dialog? = null

    /**
     * The offline QR dialog; onPubEvent checks isShowing on it before marking a scan as done, and
     * onDestroy clears it.
     */
    private var qrDialog: Dialog? = null

    /**
     * JVM name changed so the generated getter does not clash with getDeletePaths(); rewritten on
     * every collectSelectedPaths call.
     */
    @get:JvmName("deletePathsList")
    protected var deletePaths: ArrayList<String>? = null
        private set

    /**
     * JVM name changed so the generated getter does not clash with getMovePaths(); like
     * deletePaths, it is replaced by a new list on every collectSelectedPaths call.
     */
    @get:JvmName("movePathsList")
    protected var movePaths: ArrayList<String>? = null
        private set

    /** The paths of the latest delete notification (see collectSelectedPaths). */
    fun getDeletePaths(): ArrayList<String>? = deletePaths

    /** The paths of the latest move notification (see collectSelectedPaths). */
    fun getMovePaths(): ArrayList<String>? = movePaths

    /**
     * Session of the QR currently shown; set in getOfflineQrInfoResult and compared with the
     * session carried by a scan-result event.
     */
    private var qrSession: String? = null

    /**
     * Inflated QR layout kept so the scan-success icon can be revealed later from onPubEvent.
     */
    private var qrView: View? = null

    /**
     * Created lazily in obseverInit and kept across view recreation, so the same instance is
     * removed in onDestroyView and registered again on the next onViewCreated.
     */
    private var remoteTaskCallback: RemoteTaskCallback? = null

    /**
     * True between onResume and onPause; isRealVisible reads it to decide whether toasts and
     * dialogs may be shown.
     */
    protected var resumed = false
        private set

    @DialogEvent(
        anchor = "ManagerExternalStorage",
        func = "onManagerExternalStorageDialogClick"
    )
    /**
     * Created in onCreate with this fragment as both host and callback target; onSaveInstanceState
     * and the permission helpers depend on that having happened first.
     */
    private lateinit var permissionDelegate: PermissionDelegate

    /**
     * Built on first use with childFragmentManager, so the first dialog call must happen while the
     * fragment is attached.
     */
    private val mDelegate by lazy { DialogHelperDelegate(this, childFragmentManager) }

    /**
     * A subclass sets this to false before onViewCreated to skip the opLiveData observer and the
     * remote task listeners; the offline QR observer is registered either way.
     */
    protected var liveDataEnabled = true

    /**
     * Checked once in onCreate; when false the fragment is not registered with EventBus and
     * onPubEvent receives nothing.
     */
    private var eventBusEnabled = true

    /**
     * Start of the stay measured by getStayDuration; reset in onActivityCreated and by
     * resetStartTime.
     */
    private var startTime = System.currentTimeMillis()

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Lets the permission delegate persist its pending state; onCreate hands the same bundle
        // back to it through permissionDelegate.onCreate.
        permissionDelegate.onSaveInstanceState(outState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The delegate must exist before anything else in onCreate touches it, and before
        // onSaveInstanceState can run.
        permissionDelegate = PermissionDelegate(requireContext(), this, this)
        cloudViewModel = getViewModel(CloudViewModel::class, null, null)
        // if have parent, it should be under parent's control
        val ownerScope: ViewModelStoreOwner? = try {
            requireParentFragment()
        } catch (e: IllegalStateException) {
            activity
        }
        // Uses the global Koin context so the GlobalViewModel can be resolved against an owner
        // other than this fragment.
        val koin = org.koin.core.context.KoinContextHandler.get()
        globalViewModel = koin.getViewModel(ownerScope!!, GlobalViewModel::class, null, null)
        permissionDelegate.onCreate(this, savedInstanceState)
        // EventBus throws if the same subscriber registers twice, hence the isRegistered check;
        // any exception here is printed and onCreate carries on unregistered.
        if (this.eventBusEnabled) {
            try {
                if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
                    org.greenrobot.eventbus.EventBus.getDefault().register(this)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Restarts the stay timer once the activity is created, so the time spent creating the
        // fragment is not counted.
        startTime = System.currentTimeMillis()
    }

    override fun onResume() {
        super.onResume()
        resumed = true
    }

    override fun onPause() {
        super.onPause()
        resumed = false
    }

    override fun onLowMemory() {
        super.onLowMemory()
        // Frees the cloud view model's cached data when the system reports low memory.
        cloudViewModel.clearCache()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the listeners that obseverInit added to RemoteEventManager; the callback object
        // itself is kept for reuse.
        val callback = remoteTaskCallback
        if (callback != null) {
            RemoteEventManager.removeListener(RemoteTaskUtil.TaskType.DELETE.name, callback)
            RemoteEventManager.removeListener(RemoteTaskUtil.TaskType.MOVE.name, callback)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        qrDialog = null
        qrSession = null
        qrView = null
        // Pairs with the register call in onCreate; it runs whether or not registration succeeded.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this)
        LogUtil.d(TAG, "onDestroy:" + javaClass.simpleName)
    }

    open fun onCleanupHook() {}

    /**
     * Drops the views a page keeps cached by id; the base keeps none.
     */
    open fun clearViewCache() {}

    /**
     * Key hook for subclasses; the base returns false.
     */
    open fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    open fun onBackPressed(): Boolean {
        // Back presses go to onBackPressedIntercepted, which returns false in the base.
        return onBackPressedIntercepted()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Observers are bound in obseverInit with viewLifecycleOwner, so they detach at
        // onDestroyView and rebind when the view is recreated.
        super.onViewCreated(view, savedInstanceState)
        // 订阅
        obseverInit()
    }

    private fun obseverInit() {
        if (liveDataEnabled) {
            // Every OpEntry posted to the shared GlobalViewModel, including those started by other
            // fragments under the same owner, reaches getOpLiveDataResult here.
            globalViewModel.opLiveData.observe(viewLifecycleOwner, ::getOpLiveDataResult)
            // The Elvis operator creates the callback on the first call and reuses it afterwards,
            // so DELETE and MOVE share one listener instance.
            RemoteEventManager.addListener(
                RemoteTaskUtil.TaskType.DELETE.name,
                remoteTaskCallback ?: RemoteTaskCallback().also { remoteTaskCallback = it }
            )
            RemoteEventManager.addListener(
                RemoteTaskUtil.TaskType.MOVE.name,
                remoteTaskCallback ?: RemoteTaskCallback().also { remoteTaskCallback = it }
            )
        }

        // Offline QR results always go to getOfflineQrInfoResult, which ends the loading state set
        // by showOfflineDeleteResult.
        cloudViewModel.offlineLiveData.observe(viewLifecycleOwner, ::getOfflineQrInfoResult)
        AppLogger.debug("obseverInit", "" + globalViewModel)
    }

    /**
     * Receives remote task outcomes from RemoteEventManager and sends them to the delete or move
     * dispatcher according to the task type stored in the bundle.
     */
    inner class RemoteTaskCallback : BundleCallback {
        override fun deliver(resultCode: Int, bundle: Bundle?) {
            bundle?.let {
                // Bundle.getInt returns 0 for a missing key, so a bundle without a type behaves
                // like the TaskType whose ordinal is 0.
                val taskType = it.getInt("key_remote_none_task_type")
                when (taskType) {
                    RemoteTaskUtil.TaskType.DELETE.ordinal -> {
                        val code = it.getInt("key_remote_none_task_result_code")
                        val msg = it.getString("key_remote_none_task_result_msg")
                        // From API 33 the typed getParcelableArrayList overload is used; older
                        // releases fall back to the untyped form.
                        val data =
                            if (Build.VERSION.SDK_INT >= 33) it.getParcelableArrayList(
                                "key_remote_none_task_result_data",
                                RemoteFileTaskInfo::class.java
                            ) else it.getParcelableArrayList<RemoteFileTaskInfo>(
                                "key_remote_none_task_result_data"
                            )
                        // A null or empty list is dropped here, so dispatchDeleteResult only ever
                        // sees at least one task.
                        if (!data.isNullOrEmpty()) {
                            dispatchDeleteResult(data, code, msg)
                        }
                    }

                    // For moves, the payload is a list of path strings plus a data type and an
                    // encryption flag rather than parcelables.
                    RemoteTaskUtil.TaskType.MOVE.ordinal -> {
                        val code = it.getInt("key_remote_none_task_result_code")
                        val isEncrypted = it.getBoolean("key_remote_none_task_encrypt_type")
                        val data =
                            it.getStringArrayList("key_remote_none_task_result_data")
                        val dataType =
                            it.getString("key_remote_none_task_data_type")

                        val msg = it.getString("key_remote_none_task_result_msg")

                        // dataType is required; a bundle without key_remote_none_task_data_type
                        // throws a NullPointerException at this call.
                        dispatchMovingResult(
                            dataType!!,
                            data,
                            code,
                            msg,
                            isEncrypted
                        )
                    }

                    else -> LogUtil.d(TAG, "onEvent unsupported type:$taskType ", true)
                }
            }
        }

    }

    //仅做删除
    fun deleteFilesAndCheck(
        locals: List<FileInfo>? = null,
        clouds: List<LcgFile>? = null,
        remotes: List<RemoteDeviceFileListModel>? = null,
        className: String,
        info: String? = null,
        deleteForGood: Boolean = false,
        isPrivacy: Boolean = false
    ) {
        // Empty title and content make the dialog fall back to the default title and the generated
        // tips, because TextUtils.isEmpty treats "" as empty.
        deleteFilesAndCheckWithDlgContent(
            locals,
            clouds,
            remotes,
            className,
            info,
            deleteForGood,
            isPrivacy,
            "",
            ""
        )
    }

    fun deleteFilesAndCheck(
        locals: List<FileInfo>? = null,
        cloudFiles: List<LcgFile>? = null,
        remoteFiles: List<RemoteDeviceFileListModel>? = null,
        className: String,
        info: String? = null,
        deleteForGood: Boolean = false,
        isPrivacy: Boolean = false,
        dlgContentResId: Int? = null,
        isFaceDetai: Boolean = false
    ) {
        // Same as the overload above, plus a custom content resource and the face-detail tracking
        // flag.
        deleteFilesAndCheckWithDlgContent(
            locals,
            cloudFiles,
            remoteFiles,
            className,
            info,
            deleteForGood,
            isPrivacy,
            "",
            "",
            dlgContentResId,
            isFaceDetai
        )
    }

    /**
     * Builds and shows the delete confirmation for a mix of local, cloud and remote files, and on
     * confirmation starts the delete through globalViewModel. The body text depends on how many
     * files there are and where they live.
     */
    fun deleteFilesAndCheckWithDlgContent(
        locals: List<FileInfo>? = null,
        cloudFiles: List<LcgFile>? = null,
        remoteFiles: List<RemoteDeviceFileListModel>? = null,
        className: String,
        info: String? = null,
        deleteForGood: Boolean = false,
        isPrivacy: Boolean = false,
        dlgTitle: String?,
        dlgContent: String?,
        dlgContentResId: Int? = null,
        isFaceDetai: Boolean = false
    ) {
        // Copied into locals so the offline branch below can drop the cloud and remote parts
        // without touching the caller's arguments.
        var clouds = cloudFiles
        var remotes = remoteFiles
        val localFilesNum = locals?.size ?: 0
        var cloudFilesNum = clouds?.size ?: 0
        var remoteFilesNum = remotes?.size ?: 0
        // Without a network, cloud and remote files are removed from the request after a toast.
        // For example, 1 local and 2 cloud files offline give a dialog for the single local file,
        // while 0 local files end the call here.
        if ((cloudFilesNum > 0 || remoteFilesNum > 0) && !Networks.isNetworkAvailable(
                ContextUtil.getContext()
            )
        ) {
            ToastUtil.showToast(
                ContextUtil.getContext(),
                R.string.tips_network_unavailable
            )
            clouds = null
            remotes = null
            cloudFilesNum = 0
            remoteFilesNum = 0
            if (localFilesNum < 1) {
                return
            }
        }
        var num = 0
        // The cached device list for the current user supplies the device names shown in the
        // single-source tips.
        val deviceList = MirrorPrefUtil.getDeviceList(LsfWrapper.getCachedUsername())
        ArrayList<String>()
        // Each remote model becomes a DOWNLOAD-typed task. localfileid, name and deRegId must be
        // set; a null one throws a NullPointerException here.
        val resultRemoteFiles = remotes?.mapTo(ArrayList()) {
            RemoteFileTaskInfo(
                "",
                it.localfileid!!,
                it.name!!,
                it.size,
                it.path ?: "",
                it.thumbnail ?: "",
                RemoteTaskUtil.TaskType.DOWNLOAD,
                it.deRegId!!,
                it.modifyTime,
                it.id
            )
        }
        // Key format is "deRegId,deviceName,onlineStatus,deviceType" (see groupRemoteByDevice);
        // null only when no remote files were passed.
        val groupRemotes = if (resultRemoteFiles != null) groupRemoteByDevice(resultRemoteFiles) else null
        // Remote files that match no cached device, or a user with no cached devices, end the
        // request with the device-offline toast.
        if (!remotes.isNullOrEmpty() && groupRemotes.isNullOrEmpty()) {
            ToastUtil.showToast(context, R.string.tips_device_offline)
            return
        }
        // counts the devices that hold the selected remote files
        groupRemotes?.forEach { _, _ ->
            num++
        }

        // One line per source, filled only in the mixed case; a non-empty list makes the
        // multi-line file section visible below.
        val deviceFileInfos = ArrayList<String>()
        var delTips = ""

        // Exactly one file in total. The branches are checked in order: one local, else any count
        // other than one cloud (so the file is remote), else one cloud.
        if (localFilesNum + cloudFilesNum + remoteFilesNum == 1) {
            if (localFilesNum == 1) {
                // The last path segment is the displayed name; for example
                // "/sdcard/Download/a.txt" yields "a.txt".
                val lastBack = locals?.get(0)?.filePath?.split("/")
                // A caller-supplied resource gets only the file name; otherwise the default
                // template also gets the source label.
                if (dlgContentResId != null && dlgContentResId > 0) {
                    delTips = getString(dlgContentResId, lastBack!![lastBack.size - 1])
                } else {
                    delTips = getString(
                        R.string.filemanager_delete_dialog_tips,
                        getString(R.string.filemanager_local_string),
                        lastBack!![lastBack.size - 1]
                    )
                }

            } else if (cloudFilesNum != 1) {
                // delTips first holds the name of the device owning the remote file, or stays ""
                // when the device is not found, and is then replaced by the formatted tip.
                for (device in deviceList) {
                    val deRegId = device.deRegId
                    val firstDeRegId = remotes?.get(0)?.deRegId
                    if (deRegId.equals(firstDeRegId)) {
                        delTips = device.deviceName
                        break
                    }
                }
                delTips = getString(
                    R.string.filemanager_delete_dialog_tips, delTips, remotes?.get(0)?.name
                )
            } else {
                delTips = getString(
                    R.string.filemanager_delete_dialog_tips,
                    getString(R.string.cloud_network_disk),
                    clouds?.get(0)?.fileName
                )
            }
        } else if (localFilesNum > 1 && cloudFilesNum == 0 && remoteFilesNum == 0 ||
            cloudFilesNum > 1 && localFilesNum == 0 && remoteFilesNum == 0 ||
            (remoteFilesNum > 1 && localFilesNum == 0 && cloudFilesNum == 0 && num == 1)
        ) {
            if (localFilesNum > 1) {
                val lastBack = locals?.get(0)?.filePath?.split("/")
                if (dlgContentResId != null && dlgContentResId > 0) {
                    delTips = getString(
                        dlgContentResId,
                        lastBack!![lastBack.size - 1],
                        localFilesNum
                    )
                } else {
                    delTips = getString(
                        R.string.filemanager_delete_dialog_tips2,
                        getString(R.string.filemanager_local_string),
                        lastBack!![lastBack.size - 1],
                        localFilesNum
                    )
                }
            } else if (cloudFilesNum > 1) {
                delTips = getString(
                    R.string.filemanager_delete_dialog_tips2,
                    getString(R.string.cloud_network_disk),
                    clouds?.get(0)?.fileName,
                    cloudFilesNum
                )
            } else if (remoteFilesNum > 1) {
                for (device in deviceList) {
                    val deRegId = device.deRegId
                    val firstDeRegId = remotes?.get(0)?.deRegId
                    if (deRegId.equals(firstDeRegId)) {
                        delTips = device.deviceName
                        break
                    }
                }
                delTips = getString(
                    R.string.filemanager_delete_dialog_tips2, delTips, remotes?.get(0)?.name, remoteFilesNum
                )
            }
        } else {
            // Counts sources, not files: each remote device adds one, and local and cloud add one
            // each. For example, 2 local, 1 cloud and 3 remote files on 2 devices give totalNum 4
            // over 6 files.
            val totalNum = num + (if (localFilesNum > 0) 1 else 0) + (if (cloudFilesNum > 0) 1 else 0)
            delTips = getString(
                R.string.del_tips_total,
                totalNum,
                localFilesNum + cloudFilesNum + remoteFilesNum
            )
            // Bullet prefix for each line in the per-source list.
            val symbol = "• "
            if (localFilesNum > 0) {
                val lastBack = locals?.get(0)?.filePath?.split("/")
                if (localFilesNum > 1) {
                    deviceFileInfos.add(
                        getString(
                            R.string.filemanager_delete_dialog_tips4,
                            "$symbol${getString(R.string.filemanager_local_string)}",
                            lastBack!![lastBack.size - 1],
                            localFilesNum
                        )
                    )
                } else {
                    deviceFileInfos.add(
                        getString(
                            R.string.filemanager_delete_dialog_tips5,
                            "$symbol${getString(R.string.filemanager_local_string)}",
                            lastBack!![lastBack.size - 1]
                        )
                    )
                }
            }
            if (cloudFilesNum > 0) {
                if (cloudFilesNum > 1) {
                    deviceFileInfos.add(
                        getString(
                            R.string.filemanager_delete_dialog_tips4,
                            "$symbol${getString(R.string.cloud_network_disk)}",
                            clouds?.get(0)?.fileName,
                            cloudFilesNum
                        )
                    )
                } else {
                    deviceFileInfos.add(
                        getString(
                            R.string.filemanager_delete_dialog_tips5,
                            "$symbol${getString(R.string.cloud_network_disk)}",
                            clouds?.get(0)?.fileName
                        )
                    )
                }
            }
            if (remoteFilesNum > 0 && groupRemotes != null) {
                // Each device gets its own line; part 1 of the group key is the device name, and
                // the first file on that device is the one named.
                groupRemotes.forEach { key, files ->
                    if (files.size > 1) {
                        deviceFileInfos.add(
                            getString(
                                R.string.filemanager_delete_dialog_tips4,
                                symbol + key.split(",")[1],
                                files[0].fileName,
                                files.size
                            )
                        )
                    } else {
                        deviceFileInfos.add(
                            getString(
                                R.string.filemanager_delete_dialog_tips5,
                                symbol + key.split(",")[1],
                                files[0].fileName
                            )
                        )
                    }
                }
            }

        }
        // DialogBuilderProxy may return different dialog classes, which is why the window and
        // button handling further down checks types.
        val dialogBuilder = DialogBuilderProxy(activity)

        val deleteDialogLayout =
            requireActivity().layoutInflater.inflate(R.layout.dialog_delete_layout, null)

        // The layout holds an AlignTextView, read here through its TextView type.
        val deleteFileInfo: TextView =
            deleteDialogLayout.findViewById<AlignTextView>(R.id.top_line_one)
        val layoutFilesContainer = deleteDialogLayout.findViewById<View>(R.id.layout_files)
        val deleteFileMsgTip: View = deleteDialogLayout.findViewById<TextView>(R.id.tv_msg_tip)

        // Replaces the final character of the last line with "。" so the list ends with a full
        // stop, then adds one inflated AlignTextView per line.
        if (deviceFileInfos.isNotEmpty()) {
            deviceFileInfos[deviceFileInfos.size - 1] =
                deviceFileInfos[deviceFileInfos.size - 1].substring(
                    0,
                    deviceFileInfos[deviceFileInfos.size - 1].length - 1
                ) + "。"
            (layoutFilesContainer as LinearLayout).visibility = View.VISIBLE
            deviceFileInfos.forEach {
                val deviceFileInfo =
                    requireActivity().layoutInflater.inflate(
                        R.layout.layout_align_text_view,
                        null
                    ) as AlignTextView
                deviceFileInfo.text = it
                layoutFilesContainer.addView(deviceFileInfo)
            }
        } else {
            (layoutFilesContainer as LinearLayout).visibility = View.GONE
        }

        // Caller-supplied content wins over the generated tips when it is not empty.
        deleteFileInfo.text = if (!TextUtils.isEmpty(dlgContent)) dlgContent else delTips
        // The extra message tip is hidden for a custom content resource or a permanent delete.
        deleteFileMsgTip.visibility =
            if (dlgContentResId != null && dlgContentResId > 0 || deleteForGood) View.GONE else View.VISIBLE

        dialogBuilder.setTitle(if (!TextUtils.isEmpty(dlgTitle)) dlgTitle else getString(R.string.delete_title))
            .setView(deleteDialogLayout)
            .setNegativeButton(R.string.cancel) { d, _ ->
                if (isFaceDetai) {
                    val delMap = HashMap<String, String>()
                    delMap["delete_result"] = "F"
                    Tracker.trackEvent("R", "Person_Detail_Delete_Result", delMap)
                }
                d.dismiss()
            }
            .setPositiveButton(getString(R.string.delete)) { d, _ ->
                if (deleteForGood) {
                    // Permanent deletes go through deleteFilesForever with the local and cloud
                    // lists.
                    globalViewModel.deleteFilesForever(locals, clouds, isPrivacy)
                } else {
                    globalViewModel.deleteFiles(locals, clouds, resultRemoteFiles, isPrivacy)
                }
                if (isFaceDetai) {
                    Tracker.trackEvent("C", "Person_Detail_Delete", null)
                }
                // Code 101 marks the chosen items as being deleted straight away, before any
                // result arrives through getOpLiveDataResult.
                notifyUiWithDelState(locals, clouds, resultRemoteFiles, 101)
                trackDeleteEvent(localFilesNum + cloudFilesNum + remoteFilesNum, className, info)
                trackDeleteFiles(locals, clouds, remotes, className, info)
                // The toast shows only while resumed. With remote files it also needs at least one
                // holding device whose cached status is online.
                if (isRealVisible()) {
                    if (resultRemoteFiles.isNullOrEmpty()) {
                        Toast.makeText(
                            context,
                            R.string.tips_delete_all,
                            Toast.LENGTH_SHORT
                        ).show()
                    } else if (hasOnlineRemoteDevice(resultRemoteFiles)) {
                        Toast.makeText(
                            context,
                            R.string.tips_delete_all,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
                d!!.dismiss()
            }

        // The dialog is cancelable, is kept in deleteDialog, and is centred only after show() has
        // been called.
        val createdDialog = dialogBuilder.setCancelable(true).create()
        deleteDialog = createdDialog
        createdDialog!!.show()
        val dialogWindow = deleteDialog!!.window
        dialogWindow!!.setGravity(Gravity.CENTER)

        // For permanent deletes the positive button gets the delete background and text colour,
        // but only when the builder produced a FileManagerMessageDialog.
        if (deleteForGood) {
            val shownDialog = deleteDialog
            if (shownDialog is FileManagerMessageDialog) {
                val button = shownDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                button.background =
                    resources.getDrawable(com.lenovo.leos.cloud.lcp.R.drawable.filemanager_button_dialog_delete_button_background)
                button.setTextColor(resources.getColor(com.lenovo.leos.cloud.lcp.R.color.filemanager_button_dialog_delete_text))
            }
        }
        // The face-detail flow records that the delete window was shown.
        if (isFaceDetai) {
            Tracker.trackEvent("P", "Person_Detail_Delete_Window", null)
        }
    }

    // keys are "deRegId,deviceName,onlineStatus,deviceType"
    private fun groupRemoteByDevice(
        tasks: List<RemoteFileTaskInfo>?
    ): HashMap<String, ArrayList<RemoteFileTaskInfo>>? {
        // Walks the cached devices in order and collects the tasks whose did equals the device's
        // deRegId. Tasks on devices that are not cached are left out. Returns null when no devices
        // are cached and an empty map when none match; tasks must be non-null.
        val groupRemotes = HashMap<String, ArrayList<RemoteFileTaskInfo>>()
        val devices = MirrorPrefUtil.getDeviceList(LsfWrapper.getCachedUsername())
        if (devices.isNullOrEmpty()) {
            return null
        }
        for (device in devices!!) {
            val remoteFiles = ArrayList<RemoteFileTaskInfo>()
            for (task in tasks!!) {
                if (task.did.equals(device.deRegId)) {
                    remoteFiles.add(task)
                }
            }
            if (remoteFiles.isNotEmpty()) {
                // Devices with no matching task get no entry, so the map size equals the number of
                // devices involved.
                groupRemotes[device.deRegId + "," + device.deviceName + "," + device.onlineStatus + "," + device.deviceType] =
                    remoteFiles
            }
        }
        return groupRemotes
    }

    /**
     * Synchronized on the fragment so deliveries from different threads are handled one at a time.
     * Codes 20002 and 20003 pass the task list through unchanged; any other code is regrouped by
     * device id before being handed on as an opType 29 entry.
     */
    @Synchronized
    private fun dispatchDeleteResult(resultData: Any, resultCode: Int, resultMsg: String?) {
        LogUtil.d(TAG, "dispatchDeleteResult resultData:$resultData")
        if (resultCode != 20002 && resultCode != 20003) {
            val resultDataMap = HashMap<String, ArrayList<RemoteFileTaskInfo>>()
            // Builds a map from device id to its tasks; for example, tasks on devices A, B, A give
            // {A: 2 tasks, B: 1 task}.
            if (resultData is Collection<*>) {
                for (item in resultData) {
                    item as RemoteFileTaskInfo
                    if (resultDataMap[item.did] == null) {
                        resultDataMap[item.did] = ArrayList()
                    }
                    resultDataMap[item.did]!!.add(item)
                }
            }
            LogUtil.d(TAG, "dispatchDeleteResult after resultDataMap:" + resultDataMap.values)
            // An empty regrouping produces no dispatch at all.
            if (resultDataMap.size > 0) {
                // getOpLiveDataResult touches views and shows toasts, so it is called directly on
                // the main thread and posted there from any other thread.
                if (Thread.currentThread() == Looper.getMainLooper().thread) {
                    getOpLiveDataResult(
                        GlobalViewModel.OpEntry(
                            true,
                            resultCode,
                            resultMsg,
                            resultDataMap,
                            29
                        )
                    )
                } else {
                    ThreadUtils.runOnMainThread {
                        getOpLiveDataResult(GlobalViewModel.OpEntry(true, resultCode, resultMsg, resultDataMap, 29))
                    }
                }
            }
        } else if (resultData is Collection<*>) {
            if (Thread.currentThread() == Looper.getMainLooper().thread) {
                getOpLiveDataResult(GlobalViewModel.OpEntry(true, resultCode, resultMsg, resultData, 29))
            } else {
                ThreadUtils.runOnMainThread {
                    getOpLiveDataResult(GlobalViewModel.OpEntry(true, resultCode, resultMsg, resultData, 29))
                }
            }
        }
    }

    /**
     * Shows the message for CLOUD or LOCAL moves when it is not empty, then passes every move
     * result to onMovingResult whatever its type.
     */
    @Synchronized
    private fun dispatchMovingResult(
        dataType: String,
        resultData: ArrayList<String>?,
        resultCode: Int,
        resultMsg: String?,
        isSafeFile: Boolean
    ) {
        LogUtil.d(TAG, "dispatchMovingResult resultData:$resultData")
        if (dataType == "CLOUD") {
            if (!TextUtils.isEmpty(resultMsg)) {
                ToastUtil.showToast(
                    ContextUtil.getContext(),
                    resultMsg
                )
            }
        } else if (dataType == "LOCAL" && !TextUtils.isEmpty(resultMsg)) {
            ToastUtil.showToast(
                ContextUtil.getContext(),
                resultMsg
            )
        }
        onMovingResult(dataType, resultCode, resultData)
    }

    /**
     * Converts a device-id map into the same "deRegId,deviceName,onlineStatus,deviceType" keys
     * that groupRemoteByDevice uses, with device details from RemoteModel.
     */
    private fun mapRemoteFilesByDevice(remoteFiles: HashMap<String, List<RemoteFileTaskInfo>>): HashMap<String, ArrayList<RemoteFileTaskInfo>> {
        val hashMap = HashMap<String, ArrayList<RemoteFileTaskInfo>>()
        remoteFiles.forEach { s, u ->
            val deviceInfo = RemoteModel.getDeviceInfo(s)
            // Entries are kept only when a device is found whose deRegId equals the key and the
            // list is non-empty; each list must be an ArrayList, or the cast below throws.
            if (deviceInfo?.deRegId.equals(s) && u.isNotEmpty()) {
                hashMap["${deviceInfo?.deRegId},${deviceInfo?.deviceName},${deviceInfo?.onlineStatus},${deviceInfo?.deviceType}"] =
                    u as ArrayList<RemoteFileTaskInfo>
            }
        }
        return hashMap
    }

    /**
     * Same device grouping as groupRemoteByDevice, applied to list models matched on deRegId;
     * trackDeleteFiles reads the device type from part 3 of each key.
     */
    private fun groupDeviceFileModels(
        files: List<RemoteDeviceFileListModel>?
    ): HashMap<String, ArrayList<RemoteDeviceFileListModel>>? {
        val groupRemotes = HashMap<String, ArrayList<RemoteDeviceFileListModel>>()
        val devices = MirrorPrefUtil.getDeviceList(LsfWrapper.getCachedUsername())
        if (devices.isNullOrEmpty()) {
            return null
        }
        for (device in devices!!) {
            val remoteFiles = ArrayList<RemoteDeviceFileListModel>()
            for (item in files!!) {
                if (item.deRegId.equals(device.deRegId)) {
                    remoteFiles.add(item)
                }
            }
            if (remoteFiles.isNotEmpty()) {
                groupRemotes[device.deRegId + "," + device.deviceName + "," + device.onlineStatus + "," + device.deviceType] =
                    remoteFiles
            }
        }
        return groupRemotes
    }

    protected open fun onCheckAccountResult(state: BaseViewModel.LoginState?) {
        if (state == null) {
            LogUtil.w("onCheckAccountResult", "state == null")
            return
        }
        // Codes 2 and 3 are treated as failures and code 5 throws; any other unlisted code is
        // ignored.
        when (state.resultCode) {
            0 -> onCheckAccountSuccess(state.realmId, state.lpsust, state.playLoad)
            1 -> onAccountLogout()
            2, 3 -> onCheckAccountFailed(state.resultCode, state.errMsg)
            5 -> throw IllegalArgumentException("第三方登录了")
        }
    }

    protected open fun onCheckAccountFailed(code: Int, msg: String?) {}

    protected open fun onAccountChecked(userId: String?, token: String?) {}

    protected open fun onCheckAccountSuccess(userId: String?, token: String?, extra: Any?) {
        // The base passes success on to onAccountChecked and drops the extra payload.
        onAccountChecked(userId, token)
    }

    /**
     * The result of a move or auto-backup run; the pages override onAutoBackupResult.
     */
    open fun onMovingResult(dataType: String, resultCode: Int, list: ArrayList<String>?) {
        onAutoBackupResult(dataType, resultCode, list)
    }

    open fun onAutoBackupResult(dataType: String, resultCode: Int, list: ArrayList<String>?) {
        // A LOCAL result with code 20022 starts an auto backup at once; isAdded guards
        // requireContext, which throws when the fragment is detached.
        if (dataType == "LOCAL" && resultCode == 20022 && isAdded) {
            AutoBackupManager.executeRightNow(requireContext())
        }
    }

    /**
     * Builds the delete result text from the first file's name, shortened in the middle to 20
     * characters, and a count. Sources are read in the order local, cloud, remote, so a later
     * non-null list overrides the name and count of an earlier one.
     */
    fun getDelRemoteFilesSusTips(
        locals: List<FileInfo>? = null,
        clouds: List<LcgFile>? = null,
        remotes: List<RemoteFileTaskInfo>? = null,
        isSus: Boolean
    ): String {
        if (
            locals.isNullOrEmpty() &&
            clouds.isNullOrEmpty() &&
            remotes.isNullOrEmpty()
        ) {
            // With no files in any list, only the generic success or failure text is returned.
            return if (isSus) getString(R.string.del_file_sus) else
                getString(R.string.del_file_fail)
        }
        var fileName = ""
        var delCounts = 0
        if (!locals.isNullOrEmpty()) {
            ArrayList<String>()
            // A file inside the safe box whose name carries the secret header has its name decoded
            // with SafeBoxFileUtil; any other local file goes through FileUtils.getRecoverName.
            if (locals[0].filePath.startsWith(SafeBoxOperate.getInstance().encodePath) &&
                locals[0].filePath.contains(SafeBoxFileUtil.getSecretFileHeader())
            ) {
                LogUtil.d(
                    TAG, "getDelRemoteFilesSusTips del path " +
                            locals[0].filePath + "," + File(locals[0].filePath).isDirectory
                )
                fileName = TextFormatUtils.ellipsizeMiddle(
                    SafeBoxFileUtil.decodeName(locals[0].filePath.substringAfterLast("/")),
                    20
                )
            } else {
                fileName = TextFormatUtils.ellipsizeMiddle(
                    FileUtils.getRecoverName(locals[0].filePath.substringAfterLast("/")),
                    20
                )
            }
            delCounts = locals.size
        }

        // A non-null but empty cloud list keeps the earlier name and sets the count to 0.
        if (clouds != null) {
            if (clouds.isNotEmpty()) {
                fileName = TextFormatUtils.ellipsizeMiddle(clouds[0].fileName, 20)
            }
            delCounts = clouds.size
        }

        if (remotes != null) {
            if (remotes.isNotEmpty()) {
                fileName = TextFormatUtils.ellipsizeMiddle(remotes[0].fileName, 20)
            }
            delCounts = remotes.size
        }

        // More than one file uses the template with a count; 0 or 1 uses the single-name form.
        return if (isSus)
            if (delCounts > 1) getString(
                R.string.file_del_sus_with_name,
                fileName,
                delCounts
            ) else getString(R.string.file_del_sus_with_name_single, fileName)
        else
            if (delCounts > 1) getString(R.string.file_del_fail_with_name, fileName, delCounts) else getString(
                R.string.file_del_fail_with_name_single,
                fileName
            )
    }

    /**
     * Hook for the conflict dialog; the first argument receives the needCopy value chosen in
     * onConflictStrategyDialogClick.
     */
    protected open fun onConflictStrategySelected(
        isNegative: Boolean,
        isCheck: Boolean,
        strategy: ConflictStrategy
    ) {
    }

    /**
     * Tip dialogs are attached to the child fragment manager, so they belong to this fragment
     * rather than to the activity.
     */
    override val fmManager: FragmentManager
        get() = childFragmentManager

    override fun showTipDialog(arg: Bundle?) {
        mDelegate.showTipDialog(arg)
    }

    /**
     * Called with networkEnv 0 and either the stored extras or "traffic_tag" plus a task type,
     * after checkNetworkEnv or the traffic dialog allows the operation.
     */
    abstract fun runOperation(networkEnv: Int, vararg extra: Any?)

    open fun onTrafficDialogNegative(taskType: TaskHolder.TaskType) {}

    open fun onTrafficDialogPositive(taskType: TaskHolder.TaskType) {}

    /**
     * Dismisses whatever dialog the delegate is tracking, which includes the loading dialog shown
     * by showLoading.
     */
    open fun dismissLoading() {
        mDelegate.dismissDialog()
    }

    open fun showNetworkDisableToast() {
        // The toast is skipped once the activity is gone or finishing.
        if (isActivityAlive()) {
            Toast.makeText(
                activity,
                R.string.auto_backup_network_disable,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    open fun onNetworkWarningConfirmed(callbackType: Int) {}

    protected open fun onAccountLogout() {}

    open fun onBackPressedIntercepted(): Boolean {
        return false
    }

    /**
     * Called when a delete started from this screen has finished; screens that list files refresh here.
     */
    open fun onDeleteFinished() {}

    open fun getShowingDialog(): DialogFragment? {
        // Asks the delegate for the dialog fragment it currently has on screen, if any.
        return mDelegate.findDialog()
    }

    protected fun resetStartTime() {
        startTime = System.currentTimeMillis()
    }

    /**
     * Returns true when no cached device is online for any of the files, and also when no devices
     * are cached or the list is empty. For example, online ids A1 and B2 give "A1,B2,", so a file
     * on B2 returns false.
     */
    open fun areRemoteDevicesOffline(remotes: List<RemoteDeviceFileListModel>): Boolean {
        val devices = MirrorPrefUtil.getDeviceList(LsfWrapper.getCachedUsername())
        if (devices.isNullOrEmpty()) return true
        val sb = StringBuilder()
        // Destructuring takes positions 2 (device id) and 9 (online flag) of the device entry;
        // reordering that class's properties would change what is read.
        devices.forEach { (_, devId, _, _, _, _, _, _, online) ->
            if (online) sb.append("$devId,")
        }

        for (i in 0 until remotes.size) {
            // The check is a substring test on the joined id string, and every file must carry a
            // deRegId or the non-null assertion throws.
            if (sb.toString().contains(remotes[i].deRegId!!)) {
                return false
            }
        }
        return true
    }

    open fun showNetworkWarningDialog(deviceFileSize: Long) {
        val action = getString(R.string.download)
        val title = getString(R.string.net_work_warning_title_new)
        var tips = getString(R.string.net_work_warning_content_default_new)
        // A positive size gives the tip with a formatted size; otherwise the default text without
        // a size is used.
        if (deviceFileSize > 0) {
            tips = getString(
                R.string.net_work_warning_content_new,
                DataFormatUtils.formatFileSize(context, deviceFileSize, 1)
            )
        }

        // Captured by the listeners below; ticking the box also disables cancel and writes the
        // preference immediately, and confirming while it is ticked writes false again.
        var dontRemind = false
        val dialog = DialogBuilderProxy(context)
            .setMessage(tips)
            .setTitle(title)
            .setCheckMessage(R.string.filemanager_low_storage_noremind, dontRemind)
            .setPositiveButton(getString(R.string.dialog_btn_goto_manage, action)) { _, _ ->
                if (dontRemind) {
                    SettingUtils.saveShowTrafficTipOption(context, false)
                }
                onNetworkWarningConfirmed(0)
            }
            .setNegativeButton(android.R.string.cancel) { _, _ ->
            }
            .create()

        // The else branch casts to FileManagerMessageDialog, so the builder is expected to return
        // one of these two dialog types; any other type throws ClassCastException.
        if (dialog is MessageDialog) {
            dialog.setOnCheckedChangeListener { _, checked ->
                dontRemind = checked
                (dialog as MessageDialog).getButton(DialogInterface.BUTTON_NEGATIVE).isEnabled = !checked
                SettingUtils.saveShowTrafficTipOption(context, !checked)
            }
        } else {
            (dialog as FileManagerMessageDialog).setOnCheckedChangeListener { _, checked ->
                dontRemind = checked
                (dialog as FileManagerMessageDialog).getButton(DialogInterface.BUTTON_NEGATIVE).isEnabled = !checked
                SettingUtils.saveShowTrafficTipOption(context, !checked)
            }
        }
        dialog.show()
        val dialogWindow = dialog.window
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.CENTER)
        }
    }

    protected fun getStayDuration(): String {
        // Milliseconds since startTime, as a decimal string.
        return (System.currentTimeMillis() - startTime).toString()
    }

    protected fun getElapsedTime(): String = getStayDuration()

    fun getCloudViewModel(): CloudViewModel = cloudViewModel

    /** The hosting activity's edit-mode callbacks, or null when the host offers none. */
    fun getEditModeHost(): IFragmentInteractionListener? = activity as? IFragmentInteractionListener

    open fun collectDeleteIds(): ArrayList<String> {
        // Rebuilds the ids of every delete still in progress from
        // RemoteTaskUtil.hybridDeletingData, using the same id forms as collectSelectedPaths. A
        // missing LOCAL, CLOUD or REMOTE key leaves that source empty.
        val ids = ArrayList<String>()
        var localFiles = ArrayList<FileInfo>()
        var cloudFiles = ArrayList<LcgFile>()
        var remoteFiles = HashMap<String, ArrayList<RemoteFileTaskInfo>>()
        val rfiles = ArrayList<RemoteFileTaskInfo>()

        // The values are cast without checks, so each key must hold the matching list or map type.
        RemoteTaskUtil.hybridDeletingData.forEach { key, value ->
            when (key) {
                "LOCAL" -> localFiles = value as ArrayList<FileInfo>
                "CLOUD" -> cloudFiles = value as ArrayList<LcgFile>
                "REMOTE" -> remoteFiles = value as HashMap<String, ArrayList<RemoteFileTaskInfo>>
            }
        }

        localFiles.forEach { t -> ids.add(t.filePath) }
        cloudFiles.forEach { t -> ids.add(t.fullPath) }
        remoteFiles.forEach { _, u -> rfiles.addAll(u) }

        // Remote ids combine the file id with the device id; for example, file 17 on device D1
        // gives "17,D1".
        for (t in rfiles) {
            ids.add("${t.remoteLocalFileId},${t.did}")
        }

        return ids
    }

    /**
     * handleRemoteFileResult checks this before the download-success toast; the base always allows
     * it.
     */
    open fun needShowDownloadToast(): Boolean {
        return true
    }

    protected fun requestManageStorage() {
        permissionDelegate.requestManageStorage()
    }

    fun requestTransfer(
        localFiles: ArrayList<String>?,
        toCloudPath: String?,
        remoteFiles: ArrayList<LcgFile>?,
        toPhonePath: String?,
        isEncrypt: Boolean
    ) {
        val lsfUserId = LsfWrapper.getCachedUserId()
        // A transfer needs a logged-in user with a user id other than empty or "0"; otherwise only
        // the not-logged-in toast is shown.
        if (LsfWrapper.isLoggedIn() && !TextUtils.isEmpty(lsfUserId) && lsfUserId != "0") {
            // Local files going to the cloud are refused when any source path or the target is an
            // Android/data path; the toast text depends on isEncrypt.
            if (!localFiles.isNullOrEmpty() && toCloudPath != null) {
                val hasAndroidDataPath = localFiles.any { path -> AndroidDataAccess.isAndroidDataPath(path) }

                if (AndroidDataAccess.isAndroidDataPath(toCloudPath) || hasAndroidDataPath) {
                    ToastUtil.showToast(
                        context,
                        getString(
                            if (isEncrypt) R.string.toast_path_backup_error else R.string.privacy_space_touch_back_error
                        )
                    )
                    return
                }
            }

            // Remote files need a network; without one the request stops after a toast.
            if (!remoteFiles.isNullOrEmpty() && !Networks.isNetworkAvailable(ContextUtil.getContext())) {
                ToastUtil.showToast(context, getString(R.string.auto_backup_network_disable))
                return
            }

            // All checks passed; the request goes to RequestModel with the original arguments.
            RequestModel.addToOrRemoveFromPrivacySpace(
                localFiles,
                toCloudPath,
                remoteFiles,
                toPhonePath,
                isEncrypt
            )
            return
        }
        ToastUtil.showToast(context, getString(R.string.user_not_login))
    }

    protected fun showConflictStrategyDialog(content: String, needCopy: Boolean) {
        // The title key matches the anchor of onConflictStrategyDialogClick, and the ShowCheckBox
        // flag travels in the same arguments so the click handler can read it back.
        val fragment = ConflictStrategyDialogFragment()
        val arg = TipDialogHost.Builder()
            .setTitle(
                resources.getString(R.string.find_same_name_file)
            )
            .setMessage(content)
            .setPositiveBtn(getString(R.string.cover))
            .setNegativeBtn(getString(R.string.skip))
            .setNeutralBtn(getString(R.string.rename))
            .setTitleKey("ConflictStrategyDialog")
            .build()
        arg.putBoolean("ShowCheckBox", needCopy)
        showDialogFragment(fragment, arg)
    }

    open fun showToast(msg: String) {
        if (isRealVisible()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        }
    }

    open fun showDialogFragment(dialogFragment: DialogFragment, arg: Bundle?) {
        mDelegate.showDialog(dialogFragment, arg)
    }

    open fun showLoading(content: String?) {
        mDelegate.showLoadingDialog(content)
    }

    @DialogEvent(anchor = "ConflictStrategyDialog")
    fun onConflictStrategyDialogClick(dialog: DialogFragment, which: Int) {
        // Reads back the flag stored by showConflictStrategyDialog; it is false when the dialog
        // has no arguments.
        val check = dialog.arguments?.getBoolean("ShowCheckBox")
            ?: false
        val needCopy: Boolean
        val strategy: ConflictStrategy
        // Button mapping, as the sheet labels them: positive (keep both) is RENAME, negative (skip)
        // is SKIP with needCopy, and neutral (replace) is COVER. The needCopy value is passed as
        // the hook's isNegative parameter.
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                needCopy = false
                strategy = ConflictStrategy.RENAME
            }

            DialogInterface.BUTTON_NEGATIVE -> {
                needCopy = true
                strategy = ConflictStrategy.SKIP
            }

            DialogInterface.BUTTON_NEUTRAL -> {
                needCopy = false
                strategy = ConflictStrategy.COVER
            }

            else -> throw IllegalArgumentException("unknown btn $which")
        }
        // The hook runs before the dialog is dismissed; a button value outside the three handled
        // ones throws before this point.
        onConflictStrategySelected(needCopy, check, strategy)
        dialog.dismiss()
    }

    private fun hasOnlineRemoteDevice(remote: List<RemoteFileTaskInfo>?): Boolean {
        // Returns false for an empty list; otherwise true when any holding device's cached status
        // reads true.
        if (remote.isNullOrEmpty()) return false
        var hasOnline = false
        val groupRemotes = groupRemoteByDevice(remote)
        // Part 2 of the key is the online status; String.toBoolean is true only for "true",
        // ignoring case, so "id,Tablet,true,25" counts as online.
        groupRemotes?.forEach { key, _ ->
            if (key.split(",")[2].toBoolean()) {
                hasOnline = true
            }
        }
        return hasOnline
    }

    private fun isTopActivity(activityToCheck: Class<*>, context: Context): Boolean {
        // Compares the class name of the top activity in the first running task with the given
        // class. getRunningTasks has been restricted since Android 5.0 and, for ordinary apps,
        // reports only the caller's own tasks.
        val isTop: Boolean
        val activityManager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningTasks = activityManager.getRunningTasks(1)

        if (runningTasks.isNotEmpty()) {
            val topActivityInfo = runningTasks[0].topActivity
            if (topActivityInfo != null) {
                val topActivityClassName = topActivityInfo.className
                val targetActivityClassName = activityToCheck.name
                isTop = topActivityClassName == targetActivityClassName
            } else {
                isTop = false
                LogUtil.w("CodeReview", "No topActivity found")
            }
        } else {
            isTop = false
            LogUtil.w("CodeReview", "Task list is empty")
        }
        return isTop
    }

    @SuppressLint("StringFormatInvalid")
    open fun getOpLiveDataResult(
        opEntry: GlobalViewModel.OpEntry
    ) {
        LogUtil.d("getOpLiveDataResult:${javaClass.simpleName}", opEntry.toString())
        // Preview, search and grid pages whose activity is on top broadcast non-29 results on
        // EventBus so that fragments in other activities also see them; onPubEvent decides who
        // handles a received copy.
        if ((this is DocPreviewFragment || this is PdfFragment ||
                    this is ImagePreFragment
                    || this is SearchFragment ||
                    this is GridImageListFragment) && opEntry.opType != 29
        ) {
            val currentActivity = requireActivity().javaClass
            val appContext = requireActivity().baseContext
            if (isTopActivity(currentActivity, appContext)) {
                org.greenrobot.eventbus.EventBus.getDefault().post(
                    EventBusTag.create(
                        "delete_pic_on_preview",
                        opEntry
                    )
                )
            }
        }
        // The op type decides how data is read: 27 carries local FileInfo lists, 28 and 30 carry
        // cloud LcgFile lists, and 29 carries remote task results selected by code.
        when (opEntry.opType) {
            27 -> {
                if (opEntry.isSuccess) {
                    LogUtil.d("getOpLiveDataResult", "msg" + opEntry.msg)
                    // A successful local delete with no message marks the files done (102) and
                    // shows a toast; a non-null message skips both.
                    if (opEntry.msg == null) {
                        notifyUiWithDelState(opEntry.data as List<FileInfo>, resultCode = 102)
                        val localFiles = opEntry.data as List<FileInfo>?
                        if (!localFiles.isNullOrEmpty()) {
                            showToast(getDelRemoteFilesSusTips(localFiles, isSus = true))
                        }
                    }
                } else {
                    // A failed local delete refreshes the pending list (103); the data must still
                    // be a List<FileInfo> for the cast.
                    notifyUiWithDelState(opEntry.data as List<FileInfo>, resultCode = 103)
                }
            }

            28 -> {
                if (opEntry.isSuccess) {
                    // A successful cloud delete marks the files done and shows a toast for a
                    // non-empty list.
                    notifyUiWithDelState(cDeletes = opEntry.data as List<LcgFile>, resultCode = 102)
                    val cFiles = opEntry.data as List<LcgFile>
                    LogUtil.d(
                        "getOpLiveDataResult",
                        "isRealVisible: ${isRealVisible()} cFiles.size:${cFiles.size}"
                    )
                    if (cFiles.isNotEmpty()) {
                        showToast(getDelRemoteFilesSusTips(clouds = cFiles, isSus = true))
                    }
                } else {
                    // A failed cloud delete may carry no data; an empty list is used so the 103
                    // refresh still runs.
                    val cFiles = if (opEntry.data == null) {
                        emptyList()
                    } else {
                        opEntry.data as List<LcgFile>
                    }
                    notifyUiWithDelState(cDeletes = cFiles, resultCode = 103)
                }
            }

            29 -> {
                when (opEntry.code) {
                    // Offline failure: a toast while resumed, then a refresh of the pending
                    // deletes.
                    10010 -> {
                        if (isRealVisible()) {
                            ToastUtil.showToast(
                                context,
                                getString(R.string.offline_accept_delete_fail_tip)
                            )
                        }
                        notifyUiWithDelState(resultCode = 103)
                    }

                    // Partly offline: the offline dialog flow (result type 0) runs only while
                    // resumed, and the cast happens only then.
                    10003 -> {
                        if (isRealVisible()) {
                            val deleteData = opEntry.data as HashMap<String, List<RemoteFileTaskInfo>>
                            showOfflineDeleteResult(deleteData, 0)
                        }
                        notifyUiWithDelState(resultCode = 103)
                    }

                    10000 -> {}

                    // Success: the per-device lists from dispatchDeleteResult are flattened, e.g.
                    // {A: 2 tasks, B: 1 task} gives 3 tasks marked done.
                    20000 -> {
                        val deleteData = opEntry.data as HashMap<String, List<RemoteFileTaskInfo>>?
                        val resultRefs = ArrayList<RemoteFileTaskInfo>()
                        deleteData?.forEach { _, list ->
                            resultRefs.addAll(list)
                        }
                        notifyUiWithDelState(rDeletes = resultRefs, resultCode = 102)
                        if (resultRefs.isNotEmpty()) {
                            showToast(getDelRemoteFilesSusTips(remotes = resultRefs, isSus = true))
                        }
                    }

                    // Failure with data: the pending deletes are refreshed and the failure text
                    // names the first task and the count.
                    20001 -> {
                        val deleteData = opEntry.data as HashMap<String, List<RemoteFileTaskInfo>>?
                        val resultRefs = ArrayList<RemoteFileTaskInfo>()
                        deleteData?.forEach { _, list ->
                            resultRefs.addAll(list)
                        }
                        notifyUiWithDelState(resultCode = 103)
                        if (resultRefs.isNotEmpty()) {
                            showToast(getDelRemoteFilesSusTips(remotes = resultRefs, isSus = false))
                        }
                    }

                    // For 20002 the data is the list passed through unchanged by
                    // dispatchDeleteResult, not a map; null data throws at the assertion.
                    20002 -> {
                        notifyUiWithDelState(resultCode = 103)
                        val failedTasks = (opEntry.data as ArrayList<RemoteFileTaskInfo>?)!!
                        showToast(
                            getString(
                                R.string.del_file_fail_with_device,
                                findRemoteDeviceName(failedTasks)
                            )
                        )
                    }

                    20003 -> {
                        notifyUiWithDelState(resultCode = 103)
                        showToast(getString(R.string.del_file_device_offline_just))
                    }
                }
            }

            30 -> {
                // Cloud items reported with op 30 are marked as in progress (101), the same as a
                // freshly confirmed delete.
                notifyUiWithDelState(cDeletes = opEntry.data as List<LcgFile>, resultCode = 101)
            }
        }
    }

    private fun findRemoteDeviceName(list: List<RemoteFileTaskInfo>): String? {
        // Uses the device id of the last task in the list and returns the name of the last cached
        // device with that id, or null when none matches.
        val deviceInfoList = MirrorPrefUtil.getDeviceList(LsfWrapper.getCachedUsername())
        var deId = ""
        for (task in list) {
            deId = task.did
        }
        var deviceName: String? = null
        if (deviceInfoList != null) {
            for (device in deviceInfoList) {
                if (device.deRegId.equals(deId)) {
                    deviceName = device.deviceName
                }
            }
        }
        return deviceName
    }

    protected open fun setLoadingState(flag: Boolean) {
        // Without a message, the platform's loading string is shown.
        if (flag) showLoading(requireContext().getString(zui.platform.R.string.loading)) else dismissLoading()
    }

    protected fun setLoadingState(flag: Boolean, strResId: Int) {
        if (flag) showLoading(requireContext().getString(strResId)) else dismissLoading()
    }

    protected fun setLoadingState(flag: Boolean, msg: String) {
        if (flag) showLoading(msg) else dismissLoading()
    }

    open fun showOfflineQrDialog(qr: String, onlyTip: Boolean, qrSession: String?, type: Int) {
        // Does nothing once detached; note that the parameter qrSession shadows the field, which
        // getOfflineQrInfoResult sets instead.
        if (isDetached) {
            return
        }
        val view = layoutInflater.inflate(R.layout.dialog_qr_code, null)
        // qrView is kept so onPubEvent can reveal the scan-success icon inside this layout later.
        qrView = view
        view!!.findViewById<TextView>(com.lenovo.lsf.lenovoid.R.id.tv_tips).text = qr
        val imageView = qrView!!.findViewById<ImageView>(R.id.iv_dialog_qr)
        val layTips = qrView!!.findViewById<FrameLayout>(R.id.lay_dialog_qr_tips)
        layTips.visibility = if (!onlyTip) View.VISIBLE else View.GONE
        // Only the full variant shows a square QR bitmap whose side is dimen_560px and which
        // carries the session in its query; tracking records 0 for the QR variant and 1 for the
        // tip-only one.
        if (!onlyTip) {
            val width = resources.getDimensionPixelSize(R.dimen.dimen_560px)
            val bm = QrCodeUtils.createQrCode(
                "https://qr.example/?from=qr&qr=$qrSession",
                width, width, null
            )
            imageView.setImageBitmap(bm)
            TrackEvents.trackPageView(eventName = "remote_offline", value = "0")
        } else {
            TrackEvents.trackPageView(eventName = "remote_offline", value = "1")
        }
        val builder = DialogBuilderProxy(activity)
        // Type 0 and type 1 get their own titles; any other type uses the generic quit-success
        // title.
        val tips = when (type) {
            0 -> getString(R.string.offline_quit_success_all_tip)
            1 -> {
                getString(R.string.offline_exit_part_share)
            }
            else -> {
                getString(R.string.offline_quit_success_tip4)
            }
        }
        builder
            .setTitle(tips)
            .setView(qrView)
            .setNegativeButton(R.string.ok) { d, _ -> d.dismiss() }
        // Stored in qrDialog before show() so a scan event that arrives later can find it showing.
        val createdDialog = builder.setCancelable(true).create()
        qrDialog = createdDialog
        createdDialog!!.show()
        val dialogWindow = qrDialog!!.window
        dialogWindow!!.setGravity(Gravity.CENTER)
    }

    open fun getExtraArgument(): String? {
        // Returns null when the fragment has no arguments or no KEY_EXTRA string.
        return this.arguments?.getString("KEY_EXTRA") // 页面传参
    }

    open fun showTipsDialog(
        title: String?,
        content: CharSequence?,
        left: String?,
        right: String?,
        tag: String?,
        type: Int
    ) {
        mDelegate.showTipDialog(
            title, content, left, right, tag, type
        )
    }

    protected fun getCurrentCloudPath(): String? {
        return cloudViewModel.currentCloudPath
    }

    @DialogEvent(anchor = "TrafficDialog")
    fun onTrafficDialogClick(dialog: DialogFragment, which: Int) {
        val taskType = TaskHolder.TaskType.valueOf(dialog.requireArguments().getInt("TaskType"))
        if (which == DialogInterface.BUTTON_POSITIVE) {
            onTrafficDialogPositive(taskType)
            // Replays the arguments parked by checkNetworkEnv and clears them so a later
            // confirmation cannot reuse them; without them, the call carries "traffic_tag" and the
            // task type.
            if (cloudViewModel.trafficExtra != null) {
                val dataArray = cloudViewModel.trafficExtra!!
                runOperation(0, *dataArray)
                cloudViewModel.trafficExtra = null
            } else {
                runOperation(0, "traffic_tag", taskType)
            }
        } else {
            onTrafficDialogNegative(taskType)
        }
        dialog.dismiss()
    }

    protected fun getPageExtra(): String? {
        return getExtraArgument()
    }

    // options 格式为:
    // 标题
    // 内容
    // 左侧按钮
    // 右侧按钮
    fun showCommonTipDialog(
        title: String?, content: CharSequence?,
        left: String?, right: String?, type: Int
    ) {
        // Shows a plain left-aligned 16sp message with two buttons that only dismiss the dialog;
        // the type argument is not read here.
        val dialogView = requireActivity().layoutInflater.inflate(R.layout.decrypt_error_layout, null)
        val contentText: TextView = dialogView.findViewById<AlignTextView>(R.id.top_line_one)
        contentText.gravity = Gravity.LEFT
        contentText.textSize = 16f
        contentText.text = content
        val builder = DialogBuilderProxy(activity)
        builder.setTitle(title)
            .setView(dialogView)
        builder.setNegativeButton(left) { d, _ -> d.dismiss() }
        builder.setPositiveButton(right) { d, _ -> d.dismiss() }
        tipDialog = builder.create()
        if (tipDialog != null) {
            tipDialog!!.show()
        }
        if (tipDialog != null) {
            val dialogWindow = tipDialog!!.window
            if (dialogWindow != null) {
                dialogWindow.setGravity(Gravity.CENTER)
            }
        }
    }

    fun handleRemoteFileResult(
        result: TaskSyncAdapter.Result,
        lastMdlSnapshot: ArrayList<RemoteDeviceFileListModel>?,
        isDelete: Boolean
    ) {
        // Code 10000 toasts a finished download while resumed, 10002 shows the message in a tip
        // dialog, 10003 starts the offline flow with result type 1, and 10004 reads the message as
        // a size in bytes.
        when (result.resultCode) {
            10000 -> {
                if (resumed && needShowDownloadToast()) {
                    ToastUtil.showToast(
                        ContextUtil.getContext(),
                        getString(R.string.downloaded_success)
                    )
                }
            }

            10002 -> {
                showCommonTipDialog(
                    getString(R.string.offline_documents_above),
                    result.resultMsg,
                    getString(R.string.got_it),
                    "",
                    80
                )
            }

            10003 -> {
                if (result.data != null) {
                    val processResult = result.data as HashMap<String, List<RemoteFileTaskInfo>>
                    showOfflineDeleteResult(processResult, 1)
                }
            }

            10004 -> {
                // resultMsg must be a non-null decimal number, or this throws.
                val msgSize = result.resultMsg!!.toLong()
                showNetworkWarningDialog(msgSize)
            }
        }

        // After a delete that succeeded (10000) or partly failed (10003), the snapshot, minus the
        // failed files, is added to GlobalViewModel.removedRemoteModels.
        if (lastMdlSnapshot != null && isDelete &&
            (result.resultCode == 10000 || result.resultCode == 10003)
        ) {
            if (result.resultCode == 10003) {
                // Failed tasks are compared as "fileId,deviceId"; for example, a snapshot of 3
                // models with one failing file adds 2 models.
                val fileMap = result.data as HashMap<String, List<RemoteFileTaskInfo>>
                val rfiles = ArrayList<RemoteFileTaskInfo>()
                fileMap.forEach { _, u ->
                    rfiles.addAll(u)
                }
                val ids = rfiles.map {
                    "${it.remoteLocalFileId},${it.did}"
                }
                // removeIf edits the caller's snapshot list in place.
                lastMdlSnapshot.removeIf { ids.contains("${it.localfileid},${it.deRegId}") }
            }
            GlobalViewModel.removedRemoteModels.addAll(lastMdlSnapshot)
        }
    }

    @DialogEvent(anchor = "RequestPermissions")
    protected fun requestPermissions(
        perms: Array<String>,
        noticeManagerStorage: Boolean
    ) {
        // Forwards to the delegate, which reports back through onPermissionResult or
        // onPermissionCancel.
        permissionDelegate.requestPermissions(perms, noticeManagerStorage)
    }

    override fun onPermissionCancel(perms: Array<String>) {}

    override fun onPermissionResult(perms: Array<String>, results: Array<Boolean>) {}

    @org.greenrobot.eventbus.Subscribe
    open fun onPubEvent(eventBusTag: EventBusTag) {
        // Login changes are only logged here.
        if (eventBusTag.tag.equals("user_login_state_changed")) {
            Log.d(TAG, "onLoginStatus changed isLogin: " + LsfWrapper.isLoggedIn())
        } else if (eventBusTag.tag.equals("phone_scan_offline_result_notify")) {
            // The scan event's content must be a HashMap; the success icon appears only while the
            // QR dialog is showing and the event's session equals the one stored in qrSession.
            val session = (eventBusTag.content as HashMap<String, String>)["qrSession"]
            val dialog = qrDialog
            if (dialog != null && dialog.isShowing) {
                val currentSession = qrSession
                if (currentSession != null && session != null && session == currentSession) {
                    val successView = qrView?.findViewById<ImageView>(R.id.iv_scan_success)
                    successView?.visibility = View.VISIBLE
                }
            }
        } else if (eventBusTag.tag.equals("delete_pic_on_preview")) {
            val opEntry = eventBusTag.content as GlobalViewModel.OpEntry
            // Other pages handle the re-broadcast result at once. Preview-type pages whose
            // activity is on top skip it, which stops the sender from handling the same entry
            // twice; a preview page handling it cannot re-broadcast, because its activity is not
            // on top.
            if (this !is DocPreviewFragment && this !is ImagePreFragment &&
                this !is PdfFragment && this !is SearchFragment &&
                this !is GridImageListFragment
            ) {
                getOpLiveDataResult(opEntry)
            } else {
                val currentActivity = requireActivity().javaClass
                val appContext = requireActivity().baseContext
                if (isTopActivity(currentActivity, appContext)) {
                    return
                }
                getOpLiveDataResult(opEntry)
            }
        }
    }

    open fun showTrafficDialog(taskType: TaskHolder.TaskType) {
        // getString needs an attached fragment, so the dialog is skipped with a warning otherwise.
        if (!isAdded) {
            LogUtil.w(TAG, "showTrafficDialog Fragment is not add")
            return
        }
        val action = getString(if (taskType === TaskHolder.TaskType.BACK) {
            R.string.auto_backup_traffic_action
        } else {
            R.string.download
        })

        // Non-cancelable tip dialog, type 2; the task type travels as its ordinal and
        // onTrafficDialogClick reads it back.
        val arg = TipDialogHost.Builder()
            .setTitle(getString(R.string.detail_traffic_title))
            .setMessage(getString(R.string.detail_traffic_content, action))
            .setPositiveBtn(getString(R.string.dialog_btn_goto_manage, action))
            .setNegativeBtn(getString(android.R.string.cancel))
            .setTitleKey("TrafficDialog")
            .setCancelable(false)
            .setType(2)
            .build()
        arg.putInt("TaskType", taskType.ordinal)
        showTipDialog(arg)
    }

    open fun checkNetworkEnv(vararg extra: Any?) {
        // Estimates the transfer size in bytes from the extras, asks SettingUtils whether a
        // traffic warning is needed, and then either warns or calls runOperation(0, extras)
        // directly.
        val networkEnv: Long
        // A single collection is summed by LcgFile size or by SyncData source size. The element
        // type is judged from one random element, so the collection should hold one type only or
        // the casts in the loop throw.
        if (extra.size == 1) {
            val first = extra[0]
            val collection = first as? Collection<*>
            networkEnv = if (!collection.isNullOrEmpty() && collection.random() is LcgFile) {
                // For example, two LcgFile items of 3 MB and 5 MB give a networkEnv of 8 MB.
                var totalSize = 0L
                for (item in collection) {
                    totalSize += (item as LcgFile).size
                }
                totalSize
            } else if (!collection.isNullOrEmpty() && collection.random() is SyncData<*, *>) {
                var totalSize = 0L
                for (data in collection as Collection<SyncData<LcgFile, String>>) {
                    totalSize += data.source.size
                }
                totalSize
            } else {
                0L
            }
            AppLogger.debug(TAG, "showTrafficDialog extra download size $networkEnv")
        } else if (extra.size >= 3) {
            if ((extra[0] as? LcgFile) == null) {
                throw RuntimeException("BaseFragment networkEnv type error1")
            }
            val data = extra[1] as? Collection<*>
                ?: throw RuntimeException("BaseFragment networkEnv type error2")
            networkEnv = if (data.isNotEmpty() && data.random() is Uri && extra[2] is Boolean) {
                var totalSize = 0L
                for (uri in data as Collection<Uri>) {
                    totalSize += File(uri.path).length()
                }
                totalSize
            } else {
                0L
            }
        } else {
            // Zero or two extras leave the size at 0, which then shows the default warning text
            // when a warning is needed.
            networkEnv = 0L
        }
        if (SettingUtils.needShowTrafficLimitTip(
                context,
                networkEnv
            )
        ) {
            val actionText: String
            val taskType: TaskHolder.TaskType
            // One extra means a download (RESTORE); two or more mean a backup unless they start
            // with "traffic_tag" and a non-BACK type; none means AUTO.
            when {
                extra.size == 1 -> {
                    actionText = getString(R.string.download)
                    taskType = TaskHolder.TaskType.RESTORE
                }
                extra.size >= 2 -> {
                    if (extra[0] == "traffic_tag") {
                        if (extra[1] !== TaskHolder.TaskType.BACK) {
                            actionText = getString(R.string.download)
                            taskType = TaskHolder.TaskType.RESTORE
                        } else {
                            actionText = getString(R.string.auto_backup_traffic_action)
                            taskType = TaskHolder.TaskType.BACK
                        }
                    } else {
                        actionText = getString(R.string.auto_backup_traffic_action)
                        taskType = TaskHolder.TaskType.BACK
                    }
                }
                else -> {
                    actionText = getString(R.string.operate)
                    taskType = TaskHolder.TaskType.AUTO
                }
            }

            val title = getString(R.string.net_work_warning_title_new)
            var tips = getString(R.string.net_work_warning_content_default_new)
            if (networkEnv > 0) {
                tips = getString(
                    R.string.net_work_warning_content_new,
                    DataFormatUtils.formatFileSize(context, networkEnv, 1)
                )
            }

            var dontRemind = false
            val dialog = DialogBuilderProxy(context)
                .setMessage(tips)
                .setTitle(title)
                .setCheckMessage(R.string.filemanager_low_storage_noremind, dontRemind)
                .setPositiveButton(getString(R.string.dialog_btn_goto_manage, actionText)) { _, _ ->
                    if (dontRemind) {
                        SettingUtils.saveShowTrafficTipOption(context, false)
                    }
                    onTrafficDialogPositive(taskType)
                    if (cloudViewModel.trafficExtra != null) {
                        val dataArray = cloudViewModel.trafficExtra!!
                        runOperation(0, *dataArray)
                        cloudViewModel.trafficExtra = null
                    } else {
                        runOperation(0, "traffic_tag", taskType)
                    }
                }
                .setNegativeButton(android.R.string.cancel) { _, _ ->
                    onTrafficDialogNegative(taskType)
                }
                .create()
            // Kept as a separate reference for the checkbox listeners, which cast it back to the
            // dialog's concrete type.
            var messageDialog: Dialog = dialog

            if (dialog is MessageDialog) {
                dialog.setOnCheckedChangeListener { _, checked ->
                    dontRemind = checked
                    (messageDialog as MessageDialog).getButton(DialogInterface.BUTTON_NEGATIVE).isEnabled = !checked
                    SettingUtils.saveShowTrafficTipOption(context, !checked)
                }
            } else if (dialog is FileManagerMessageDialog) {
                dialog.setOnCheckedChangeListener { _, checked ->
                    dontRemind = checked
                    (messageDialog as FileManagerMessageDialog).getButton(DialogInterface.BUTTON_NEGATIVE).isEnabled = !checked
                    SettingUtils.saveShowTrafficTipOption(context, !checked)
                }
            }
            messageDialog.show()
            val dialogWindow = messageDialog.window
            if (dialogWindow != null) {
                dialogWindow.setGravity(Gravity.CENTER)
            }
            // Parked after the dialog is created so that confirming, here or through
            // onTrafficDialogClick, replays exactly these extras.
            cloudViewModel.trafficExtra = extra
        } else {
            // No warning is needed, so the operation runs at once with the original extras.
            this.runOperation(0, *extra)
        }
    }

    /**
     * Hides the soft keyboard of the activity's focused view; the fragments call it on entering
     * edit mode.
     */
    fun hideKeyboard() {
        // Returns when there is no activity or no input method service; nothing is hidden when no
        // view has focus.
        val imm =
            activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        if (activity?.currentFocus != null) {
            imm.hideSoftInputFromWindow(
                activity?.currentFocus!!.windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS
            )
        }
    }

    protected fun isActivityAlive(): Boolean {
        // requireActivity is reached only after the null check, so this never throws for a
        // detached fragment.
        return activity != null && !requireActivity().isFinishing
    }

    fun isRealVisible(): Boolean {
        // Tracks only the onResume/onPause state, not whether the page is hidden.
        return this.resumed
    }

    protected fun getNetworkType(): Int {
        // Returns 1 on Wi-Fi and 0 on any other connected network; with no network it shows a
        // toast and returns -1.
        if (Networks.isNetworkAvailable(activity)) {
            return if (Networks.isWIFI(activity)) {
                1 // wifi环境
            } else {
                // 非wifi环境
                0
            }
        } else {
            showNetworkDisableToast()
        }
        return -1
    }

    /**
     * The delete and move notifications arrive here; the pages override collectSelectedPaths,
     * which keeps the deletePaths and movePaths bookkeeping below.
     */
    open fun notifyUiWithDelState(
        deletes: List<FileInfo>? = null,
        cDeletes: List<LcgFile>? = null,
        rDeletes: List<RemoteFileTaskInfo>? = null,
        resultCode: Int
    ) {
        collectSelectedPaths(deletes, cDeletes, rDeletes, resultCode)
    }

    open fun collectSelectedPaths(
        deletes: List<FileInfo>?,
        cDeletes: List<LcgFile>?,
        rDeletes: List<RemoteFileTaskInfo>?,
        resultCode: Int
    ) {
        // Both lists are replaced on each call, so they hold only the latest notification's items
        // and stay empty for an unknown code.
        deletePaths = ArrayList()
        movePaths = ArrayList()
        when (resultCode) {
            // 101 marks items that have just been sent for deletion; 102 marks items that
            // finished; 103 refreshes deletePaths to every task still running. Remote items are
            // keyed as "localFileId,deRegId", the same form collectDeleteIds uses.
            101 -> {
                deletes?.forEach { deletePaths?.add(it.filePath) }
                cDeletes?.forEach { deletePaths?.add(it.fullPath) }
                rDeletes?.forEach { deletePaths?.add("${it.remoteLocalFileId},${it.did}") }
            }

            102 -> {
                deletes?.forEach { movePaths?.add(it.filePath) }
                cDeletes?.forEach { movePaths?.add(it.fullPath) }
                rDeletes?.forEach { movePaths?.add("${it.remoteLocalFileId},${it.did}") }
            }

            103 -> {
                // Code 103 ignores the passed lists and rebuilds deletePaths from the tasks still
                // in RemoteTaskUtil.hybridDeletingData.
                deletePaths = collectDeleteIds()
            }
        }
    }

    fun showOfflineDeleteResult(
        resultData: HashMap<String, List<RemoteFileTaskInfo>>,
        resultType: Int
    ) {
        // When AppGlobals.initialFlag is set, only a toast naming the operation is shown, and only
        // while resumed; an unknown type uses the delete label.
        if (AppGlobals.initialFlag) {
            if (isRealVisible()) {
                val optSmallTV = when (resultType) {
                    0 -> "删除"
                    1 -> "下载"
                    2 -> "预览"
                    else -> "删除"
                }
                ToastUtil.showToast(
                    context,
                    getString(R.string.offline_accept_delete_fail_tip1, optSmallTV)
                )
            }
        } else {
            // Otherwise device names and ids are gathered from the result keys, and a QR session
            // is requested through cloudViewModel.
            val hash = mapRemoteFilesByDevice(resultData)
            val sb = StringBuilder()
            var hideQrcode = false
            var items: ArrayList<String>? = null
            val deviceIds = ArrayList<String>()
            // key parts: deRegId, deviceName, onlineStatus, deviceType
            hash.forEach { s, _ ->
                items = s.split(",") as ArrayList<String>
                sb.append(items!![1] + "，")
                deviceIds.add(items!![0])
                // Device types "1" and "36" suppress the QR, so for them no loading dialog is
                // shown and the request asks for tips only.
                if (items!![3] == "1" || items!![3] == "36") {
                    hideQrcode = true
                }
            }
            // Here any type other than 0 or 1 is labelled as a preview.
            val optTip = if (resultType == 0) "删除" else if (resultType == 1) "下载" else "预览"
            // The last character of sb is the trailing full-width comma added above and is dropped
            // here; if hash is empty, sb is empty and the device list stays empty.
            val msg = getString(R.string.offline_exit_part_tip, optTip, sb.dropLast(1))
            val inviteTxt =
                getString(R.string.offline_quit_invite, sb.dropLast(1))
            if (!hideQrcode) {
                setLoadingState(true)
            }
            // The answer arrives through offlineLiveData in getOfflineQrInfoResult, which also
            // ends the loading state started above.
            cloudViewModel.requestOfflineQrInfo(hideQrcode, msg, inviteTxt, resultType, deviceIds)
        }
    }

    private fun getOfflineQrInfoResult(offlineEntry: CloudViewModel.OfflineEntry) {
        // Loading ends whether or not the dialog can be shown; the dialog opens only while
        // resumed.
        setLoadingState(false)
        if (isRealVisible()) {
            // A session means a QR dialog, and qrTips must then be present; without a session,
            // tips must be present for the tip-only dialog.
            if (offlineEntry.qrSession != null) {
                qrSession = offlineEntry.qrSession
                showOfflineQrDialog(offlineEntry.qrTips!!, false, offlineEntry.qrSession, offlineEntry.type)
            } else {
                showOfflineQrDialog(offlineEntry.tips!!, true, null, offlineEntry.type)
            }
        }
    }

    private fun trackDeleteFiles(
        delLocalFiles: List<FileInfo>?,
        delCloudFiles: List<LcgFile>?,
        delRemoteFiles: List<RemoteDeviceFileListModel>?,
        className: String,
        info: String?
    ) {
        // Sends one delete_file event whose content is "types|sources|page"; directories are left
        // out of the type counts.
        val locals = delLocalFiles?.size ?: 0
        val clouds = delCloudFiles?.size ?: 0
        val remotes = delRemoteFiles?.size ?: 0

        val filterFiles = arrayListOf<String>()
        if (locals > 0) delLocalFiles?.forEach {
            if (!it.isDir) filterFiles.add(it.filePath)
        }
        if (clouds > 0) delCloudFiles?.forEach {
            if (!it.isDirectory) filterFiles.add(it.fileName)
        }
        if (remotes > 0) delRemoteFiles?.forEach {
            if (!it.isDir()) filterFiles.add(it.name!!)
        }

        // Groups names by the text after the last dot. For example, a.jpg, b.jpg and c.pdf give
        // "jpg:2;pdf:1;" in map order, and a name without a dot counts as its own type.
        val fileTypeStr =
            filterFiles.stream().collect(Collectors.groupingBy { t: String -> t.substring(t.lastIndexOf(".") + 1) }).let {
                val sb = StringBuilder()
                it.forEach { type, fs ->
                    sb.append("$type:${fs.size};")
                }
                sb.toString()
            }

        val fileSources = StringBuilder()
        if (locals > 0) fileSources.append("local;")
        if (clouds > 0) fileSources.append("cloud;")
        // Remote sources are split by device type from part 3 of the group key: 1 for PC, 36 for
        // projector, 11 or 21 for phone, and 25 or 31 for pad.
        if (remotes > 0) {
            var pc = false
            var projector = false
            var phone = false
            var pad = false
            groupDeviceFileModels(delRemoteFiles!!)?.forEach { s, _ ->
                when (s.split(",")[3]) {
                    "1" -> pc = true
                    "36" -> projector = true
                    "11", "21" -> phone = true
                    "25", "31" -> pad = true
                }
            }
            if (pc) fileSources.append("remote_pc;")
            if (projector) fileSources.append("remote_projector;")
            if (phone) fileSources.append("remote_phone;")
            if (pad) fileSources.append("remote_pad;")
        }

        // Page label from the caller's class name; two pages use info instead, and unknown classes
        // report "local".
        val fromPage = when (className) {
            "RecycleFragment" -> "cloud"
            "ImagePreFragment" -> "detail"
            "CloudScanFragment" -> "cloud"
            "LocalVideoFragment" -> "video"
            "LocalDocumentCategoryFragment" -> "doc"
            "DocPreviewFragment" -> "detail"
            "LocalOtherCategoryFragment" -> info ?: ""
            "SearchFragment" -> "search"
            "CloudMainFragment" -> "cloud"
            "RemoteDeviceFragment" -> "remote"
            "QuickEntryContentFragment" -> info ?: ""
            "LastFragment" -> "quick_view"
            "LocalAlbumDetailFragment" -> "picture"
            else -> "local"
        }

        TrackEvents.trackClickEvent(
            eventName = "delete_file",
            content = fileTypeStr + "|" + fileSources.toString() + "|" + fromPage
        )

    }

    fun trackDeleteEvent(deleteCount: Int, className: String, info: String?) {
        // Source label from the class name; for PathBrowserDetailFragment the info value
        // "EXTERNAL" maps to "local" and anything else to "exstorage".
        val from = when (className) {
            "CloudScanFragment", "CloudMainFragment" -> "cloud"
            "PathBrowserDetailFragment" -> if (info == "EXTERNAL") "local" else "exstorage"
            "SearchFragment" -> "search"
            "RemoteDeviceFragment",
            "RemoteDeviceDocumentFragment" -> "remote"
            "ExternalStorageFragment" -> "exstorage"
            "QuickEntryContentFragment" -> "app"
            "LastFragment" -> "recent"
            else -> "local"
        }
        // The type comes from the class name only when info is null and the source is local;
        // otherwise info is the type.
        val type =
            if (info == null && from == "local")
                when (className) {
                    "LocalVideoFragment",
                    "VideoFragment" -> "video"
                    "LocalDocumentCategoryFragment",
                    "DocContentFragment",
                    "DocFragment" -> "doc"
                    "PicFragment",
                    "LocalAlbumDetailFragment" -> "picture"
                    "AudioFragment" -> "audio"
                    "ApkFragment" -> "apk"
                    else -> "local"
                }
            else
                info

        // With a non-null info on a local source the event type is forced to "local".
        if (info != null && from == "local") {
            TrackEvents.trackCountEvent("delete_file_new", from, deleteCount.toString(), "local")
        } else {
            TrackEvents.trackCountEvent("delete_file_new", from, deleteCount.toString(), type)
        }
    }

    fun trackPrivacySpaceData() {
        // Runs on a pool thread at most once per 24 hours (86400000 ms) after the stored
        // lastTimeRan; a missing value reads as -1, so the first run always passes.
        ThreadPoolHelper.getInstance().execute {
            //一天内,也就是24小时内
            if (LsfWrapper.isLoggedIn() && PrivacySpaceAccessHelper.isPrivacySpaceEnabled() &&
                System.currentTimeMillis() - 86400000 >= LatestPrefs.getPrefs(ContextUtil.getContext()).getLong("lastTimeRan", -1L)
            ) {
                val beans = ArrayList<String>()
                //大小单位：B
                var secretFileSize = 0L
                val count: Long
                // Files are counted only while the safe box is alive, and only those under its
                // encoded path; a null size counts as 0 bytes.
                if (SafeBoxFileUtil.isSafeBoxAlive()) {
                    val listFromSecretDb = SafeBoxDbManager.getInstance().secretFileDao
                        .getFilesByPath2(SafeBoxOperate.getInstance().encodePath, false)
                    if (!listFromSecretDb.isNullOrEmpty()) {
                        secretFileSize = 0L
                        for (info in listFromSecretDb) {
                            secretFileSize += info.sFileSize ?: 0L
                            val fileName = info.fileName ?: ""
                            beans.add(fileName)
                        }
                        count = listFromSecretDb.size.toLong()
                    } else {
                        count = 0L
                    }
                } else {
                    count = 0L
                }
                // Groups the file names by extension the same way trackDeleteFiles does, and
                // reports "ext:count;" pairs plus the total size in bytes.
                val group: Map<String, List<String>> = beans.stream().collect(Collectors.groupingBy { t: String ->
                    t.substring(
                        t.lastIndexOf(
                            "."
                        ) + 1
                    )
                }
                )
                val stringBuilder = StringBuilder()
                group.forEach { type, names ->
                    stringBuilder.append(type + ":" + names.size + ";")
                }
                val typesInfo = stringBuilder.toString()
                TrackEvents.trackPrivacyEvent(
                    eventName = "Privacy_Space_Filenum",
                    fileTypes = typesInfo
                )
                TrackEvents.trackPrivacyEvent(
                    fileSize = secretFileSize.toString(),
                    eventName = "Privacy_Space_Store"
                )
                LogUtil.d(TAG, "trackPrivacyData oneDayrunly file count-$count ,file size-$secretFileSize , types info- $typesInfo", true)
                // Temporary preview files are cleared before the run time is stored; commit writes
                // synchronously, which is acceptable on this background thread.
                SafeBoxOperate.getInstance().checkAndClearPreviewTemp()
                // The write happens on the background thread after the fragment may have detached,
                // so it uses the application context, as the read above does.
                LatestPrefs.getPrefs(ContextUtil.getContext()).edit().putLong("lastTimeRan", System.currentTimeMillis()).commit()
            }
        }
    }
}
