package com.syteza.filemanager.ImagePre

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.lenovo.leos.cloud.lcp.common.ProgressEvent
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.lenovo.leos.cloud.lcp.msgcenter.inter.MessageCenter
import com.lenovo.leos.cloud.lcp.safeBox.data.entry.SecretFileInfo
import com.lenovo.leos.cloud.lcp.taskcenter.inter.TaskHolder
import com.syteza.filemanager.AppGlobals
import com.syteza.filemanager.BaseFileInfo
import com.syteza.filemanager.DeviceType
import com.syteza.filemanager.R
import com.syteza.filemanager.StatusBarUtils
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.cloud.NStorageDetailActivity
import com.syteza.filemanager.cloud.NStorageDetailFragment
import com.syteza.filemanager.common.OpFragmentResultDelegate
import com.syteza.filemanager.controller.FileOpener
import com.syteza.filemanager.controller.FileOperations
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.mirror.sync.RemoteFileTaskInfo
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil
import com.syteza.filemanager.permission.PermissionHelper
import com.syteza.filemanager.privacySpace.PrivacySpaceAccessHelper
import com.syteza.filemanager.remoteDevice.RemoteDeviceFileListModel
import com.syteza.filemanager.shortcut.ShortCutManager
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.utils.AppLogger
import android.view.animation.PathInterpolator as CubicBezierInterpolator
import com.syteza.filemanager.utils.DataFormatUtils
import com.syteza.filemanager.utils.EventBusTag
import com.syteza.filemanager.utils.FileUtils
import com.syteza.filemanager.utils.SystemUiUtils
import com.syteza.filemanager.utils.ThreadUtils
import com.syteza.filemanager.utils.ToastUtils
import com.syteza.filemanager.utils.TrackEvents
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomBarItem
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomToolBar
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import mirror.event.PreviewEvent
import com.syteza.filemanager.mirror.sync.nonetask.IRemoteNoneTaskEvent
import com.syteza.filemanager.mirror.sync.nonetask.RemoteNoneTaskEventHelper
import privacy.PrivacyState
import progress.ProgressEventHelper2

/**
 * Receives preview events through onNoneTaskEvent and file-operation callbacks through
 * onOperationStart and onOperationEnd; most operations themselves are started through helpers
 * inherited from NStorageDetailFragment (startDownLoad, deleteFilesAndCheck, rename,
 * moveOutOfSafeBox and others).
 */
class ImagePreFragment : NStorageDetailFragment(), IRemoteNoneTaskEvent, FileOperations.OperationCallback {

    companion object {
    }

    /**
     * The same "picture_preview" string is used as the pageId in the tracking calls below.
     */
    override fun getPageType(): String {
        return "picture_preview"
    }

    /**
     * No fixed title resource: the title text is the current entry's name, set by updateTitle.
     */
    override fun getTitleResId(): Int {
        return 0
    }
    
    /**
     * Rebuilt in removeBaseFile whenever entries are removed, so other code must not keep its own
     * reference to an older adapter.
     */
    private var imagePreAdapter: ImagePreAdapter? = null
    private var viewPager: ViewPager? = null
    /**
     * -1 means no page yet; getCurrentFile treats any value outside 0 until pics.size as "no
     * current file".
     */
    private var mCurrentPosition: Int = -1
    /**
     * Handed to ImagePreAdapter as the same list object, so it is always edited in place
     * (clear/addAll, iterator removal, field updates), never reassigned.
     */
    private var pics = ArrayList<BaseFileInfo>()
    /**
     * Lets the first notifyDataChanged post at once, while every later call is debounced.
     */
    private var mFirstNotify: Boolean = true
    /**
     * Flipped by toggleBars and set by setBarsVisible; updateBottomBar reads it to decide whether
     * the active bottom bar is visible.
     */
    private var mShowBars: Boolean = true
    private var uploadItem: FmBottomBarItem? = null
    private var deleteItem: FmBottomBarItem? = null
    private var copyItem: FmBottomBarItem? = null
    private var cutItem: FmBottomBarItem? = null
    private var openItem: FmBottomBarItem? = null
    private var shareItem: FmBottomBarItem? = null
    private var renameItem: FmBottomBarItem? = null
    private var detailItem: FmBottomBarItem? = null
    private var downloadItem: FmBottomBarItem? = null
    private var privacyItem: FmBottomBarItem? = null
    private var shortcutItem: FmBottomBarItem? = null
    private var titleBarLayout: RelativeLayout? = null
    private var titleView: TextView? = null
    private var bottomToolBar: FmBottomToolBar? = null
    private var bottomBackground: View? = null
    private var topBarView: View? = null
    private var backView: ImageView? = null
    private var inTaskMask: View? = null
    private var viewOriginView: View? = null
    private var sizeText: TextView? = null
    private var viewOriginBar: View? = null
    private var progressLayout: View? = null
    private var progressBar: ProgressBar? = null
    private var progressText: TextView? = null
    /**
     * Passed to FileOperations when the lazy instance is first created.
     */
    private var storageName: IStorage.Name = IStorage.Name.PIC
    /**
     * Used as the MIME type when a local file is shared.
     */
    private var mimeType = "*/*"

    /**
     * Looks up all views and wires the click handlers. It calls initBottomBars only after the tool
     * bars are found, and both steps read mIsPrivate and mHideBottomBar, so getImagePreInfo has to
     * have run first.
     */
    private fun initViews(view: View) {
        this.titleBarLayout = view.findViewById(R.id.toolbar_parent)
        this.bottomToolBar = view.findViewById(R.id.bottombar)
        this.privateToolBar = view.findViewById(R.id.bottombar_privacy)
        this.bottomBackground = view.findViewById(R.id.preview_background)
        this.topBarView = view.findViewById(R.id.topbar_parent)
        this.titleView = view.findViewById(R.id.tv_title)
        this.backView = view.findViewById(R.id.imgTitleBack)
        this.inTaskMask = view.findViewById(R.id.inter_popup_background)
        // Moves the title bar down by the status-bar height so it sits below the status bar; the
        // preview itself is drawn full screen.
        val relativeLayout = titleBarLayout!!.layoutParams as RelativeLayout.LayoutParams
        relativeLayout.setMargins(relativeLayout.leftMargin, getStatusBarHeight(), relativeLayout.rightMargin, 0)
        titleBarLayout!!.setLayoutParams(relativeLayout)
        // Binds only the bar for the current mode; item fields of the other mode stay null.
        initBottomBars()
        this.viewOriginView = view.findViewById(R.id.include_view_orign)
        this.sizeText = view.findViewById(R.id.progress_text)
        this.viewOriginBar = view.findViewById(R.id.progress_bottom_bar)
        this.progressLayout = view.findViewById(R.id.progress_bottom_bar2)
        this.progressBar = view.findViewById(R.id.linear_progress)
        this.progressText = view.findViewById(R.id.progress_text2)
        // The "view original" button fetches the full-size file: cloud entries are downloaded with
        // the entry's own private flag, remote entries go through downloadRemote, and any other
        // type is ignored.
        viewOriginView?.setOnClickListener { v ->
            val info = getCurrentFile()
            if (info == null) return@setOnClickListener
            TrackEvents.track(pageId = "picture_preview", funcElement = "origin", baseId = info.getBaseId())
            when (info.getFile()) {
                is LcgFile -> {
                    val fileInfo = info.getFile() as LcgFile
                    val lcgFiles = ArrayList<LcgFile>()
                    lcgFiles.add(fileInfo)
                    // Privacy-space downloads get an extra tracking event on top of the normal
                    // download one.
                    if (mIsPrivate) {
                        TrackEvents.track(null, pageId = "Privacy_Space_File_Option", funcElement = "download")
                    }
                    TrackEvents.trackDownload("single", "detail", "")
                    startDownLoad(lcgFiles, getNetworkType(), info.getPrivate())
                }
                is RemoteDeviceFileListModel -> {
                    TrackEvents.trackDownload("single", "detail", "")
                    downloadRemote(info)
                }
                else -> {

                }
            }
        }
        // With AppGlobals.initialFlag set, both the "view original" bar and button start hidden,
        // and showViewOriginView keeps the button gone later as well.
        if (AppGlobals.initialFlag) {
            viewOriginBar?.visibility = View.GONE
            viewOriginView?.visibility = View.GONE
        }
        // Back finishes the hosting activity, not just this fragment.
        backView?.setOnClickListener { v ->
            activity?.finish()
        }
    }

    /**
     * Finds the platform's internal "status_bar_height" dimension by name at runtime, which is why
     * the lint warning is suppressed.
     */
    @SuppressLint("InternalInsetResource")
    private fun getStatusBarHeight(): Int {
        val resourceId: Int =
            resources.getIdentifier("status_bar_height", "dimen", "android")
        return resources.getDimensionPixelSize(resourceId)
    }

    /**
     * Set from ImagePreInfo; chooses the privacy tool bar and its handler over the normal ones,
     * and changes how several callbacks cast the file (SecretFileInfo instead of FileInfo).
     */
    private var mIsPrivate: Boolean = false
    /**
     * When true, both bottom bars and their background are kept GONE and updateBottomBar exits
     * early.
     */
    private var mHideBottomBar: Boolean = false
    /**
     * Only bound when mIsPrivate is true; setBarsVisible and updateBottomBar still set its
     * visibility in both modes.
     */
    private var privateToolBar: FmBottomToolBar? = null

    /**
     * Binds items for one bar only. When bars are hidden it returns before binding anything, so
     * every item field stays null, which is why updateToolBar reaches items through ?. throughout.
     */
    private fun initBottomBars() {
        if (hideBarsIfNeeded()) return
        if (!mIsPrivate) {//非保密空间模式
            // Turns off the bar's built-in animation; its visibility is switched directly by
            // setBarsVisible, toggleBars and updateBottomBar.
            bottomToolBar?.setAnimationEnabled(false)
            bottomToolBar?.setOnSelectoinChangeListener { bottomTabBar, id ->
                onBottomBarItemClicked(id)
            }
            uploadItem = bottomToolBar?.getItemById(R.id.toolbar_item_ex)
            downloadItem = bottomToolBar?.getItemById(R.id.toolbar_item_download)
            deleteItem = bottomToolBar?.getItemById(R.id.toolbar_item_delete)
            copyItem = bottomToolBar?.getItemById(R.id.toolbar_item_copy)
            cutItem = bottomToolBar?.getItemById(R.id.toolbar_item_move)
            openItem = bottomToolBar?.getItemById(R.id.toolbar_item_open)
            shareItem = bottomToolBar?.getItemById(R.id.toolbar_item_share)
            renameItem = bottomToolBar?.getItemById(R.id.toolbar_item_rename)
            detailItem = bottomToolBar?.getItemById(R.id.toolbar_item_detail)
            privacyItem = bottomToolBar?.getItemById(R.id.toolbar_item_privacy)
            shortcutItem = bottomToolBar?.getItemById(R.id.toolbar_item_shortcut)
        }else{//保密空间模式
            privateToolBar?.setAnimationEnabled(false)
            privateToolBar?.setOnSelectoinChangeListener { bottomTabBar, id ->
                onPrivateBottomBarItemClicked(id)
            }
            privateDownloadItem = privateToolBar?.getItemById(R.id.private_toolbar_item_download)
            privateMoveItem = privateToolBar?.getItemById(R.id.private_toolbar_item_move)
            privateRenameItem = privateToolBar?.getItemById(R.id.private_toolbar_item_rename)
            privateDeleteItem = privateToolBar?.getItemById(R.id.private_toolbar_item_delete)
            privateMoveOutItem = privateToolBar?.getItemById(R.id.private_toolbar_item_moveout)
            privateOpenItem = privateToolBar?.getItemById(R.id.private_toolbar_item_open)
        }
    }


    /**
     * Handles clicks on the bottom tool bar of the normal mode.
     *
     * @param id id of the clicked item
     */
    private fun onBottomBarItemClicked(id: Int) {
        // If mCurrentPosition equals pics.size or is -1, this check passes and the lookup below
        // throws. The catch then logs and returns, so an invalid position never reaches the
        // switch. Example: size 3, position 3 → 3 < 3 is false → pics[3] throws → return.
        if (pics.size < mCurrentPosition) return
        var pair: BaseFileInfo
        try {
            pair = pics[mCurrentPosition]
        } catch (e: Exception) {
            AppLogger.error("ImagePreFragment", "onBottomBarItemClicked $e")
            return
        }
        // While the in-task mask is showing, the current file is part of a pending operation, so
        // every tool bar click is ignored.
        if (inTaskMask != null && inTaskMask!!.getVisibility() == View.VISIBLE) return
        when (id) {
            R.id.toolbar_item_ex -> {
                // getNetworkType() returning -1 is treated as "no network". The toast is only
                // shown while the fragment is attached, because requireContext would throw
                // otherwise.
                if (getNetworkType() == -1) {
                    if (this.isAdded()) {
                        ToastUtils.showToast(requireContext(), R.string.no_network)
                    } else {
                        LogUtil.w("ImagePreFragment", "onBottomBarItemClicked: context is null")
                    }
                    return
                }
                AppLogger.info("ImagePreFragment", "FileOperation::upfile")
                // Uploads only when logged in. Otherwise it asks for GET_ACCOUNTS if that is still
                // needed, or starts the default login check. The upload is not retried here once
                // login finishes.
                if (LsfWrapper.isLoggedIn()) {
                    // The cast holds because updateToolBar shows the upload item only for LOCAL
                    // entries.
                    uploadFile(pair.getFile() as FileInfo)
                } else  if (PermissionHelper.needAccountPermission(ContextUtil.getContext())) {
                    requestPermissions(
                        arrayOf<String>("android.permission.GET_ACCOUNTS"),
                        false
                    )
                } else {
                    getCloudViewModel().checkAccountLoginDefault()
                }
                TrackEvents.track(pageId = "picture_preview", funcElement = "upload", baseId = pair.getBaseId())
            }
            R.id.toolbar_item_download -> {
                if (getNetworkType() == -1) {
                    if (this.isAdded()) {
                        ToastUtils.showToast(requireContext(), R.string.no_network)
                    } else {
                        LogUtil.w("ImagePreFragment", "toolbar_item_download click fragment is not added")
                    }
                    return
                }

                // Only cloud and remote entries download. A local entry falls through, but it is
                // still tracked below.
                if(pair.getDeviceType() == DeviceType.CLOUD){
                    val file = pair.getFile() as LcgFile
                    val lcgFiles = ArrayList<LcgFile>()
                    lcgFiles.add(file)
                    TrackEvents.trackDownload("single", "detail", "")
                    startDownLoad(lcgFiles, getNetworkType())
                }else if(pair.getDeviceType() == DeviceType.REMOTE){
                    TrackEvents.trackDownload("single", "detail", "")
                    downloadRemote(pair)
                }
                TrackEvents.track(pageId = "picture_preview", funcElement = "download", baseId = pair.getBaseId())
            }
            R.id.toolbar_item_copy -> {
                AppLogger.info("ImagePreActivity", "FileOperation::copy")
                TrackEvents.trackOperation("copy_file", "detail", "1")
                // Local copy: the global FileUtils.selectedFiles is reset to this single file
                // before copyFiles. The paste-target picker opens only when copyFiles accepts the
                // paths.
                if (pair.getDeviceType() == DeviceType.LOCAL) {//本地
                    FileUtils.selectedFiles.clear()
                    FileUtils.selectedFiles.add(pair.getFile() as FileInfo)
                    var paths = ArrayList<String>()
                    (pair.getFile() as FileInfo).let {
                        paths.add(it.filePath)
                    }
                    if (getLocalFileOperations().copyFiles(paths)) {
                        startPasteSelectPath()
                    }
                } else if (pair.getDeviceType() == DeviceType.CLOUD) {//云盘
                    // Cloud entries use the inherited copyFiles, which takes LcgFile objects
                    // instead of paths.
                    var cloudFiles = ArrayList<LcgFile>()
                    (pair.getFile() as LcgFile).let {
                        cloudFiles.add(it)
                    }
                    copyFiles(cloudFiles)
                }
                TrackEvents.track(pageId = "picture_preview", funcElement = "copy", baseId = pair.getBaseId())
            }
            R.id.toolbar_item_move -> {
                TrackEvents.trackOperation("cut_file", "detail", "1")
                AppLogger.info("ImagePreActivity", "FileOperation::cut")
                if (pair.getDeviceType() == DeviceType.LOCAL) {//本地
                    FileUtils.selectedFiles.clear()
                    FileUtils.selectedFiles.add(pair.getFile() as FileInfo)
                    var paths = ArrayList<String>()
                    (pair.getFile() as FileInfo).let {
                        paths.add(it.filePath)
                    }
                    // Unlike copy, a successful local cut also closes the preview right after the
                    // paste picker starts.
                    if (getLocalFileOperations().cutFiles(paths)) {
                        startPasteSelectPath()
                        activity?.finish()
                    }
                } else if (pair.getDeviceType() == DeviceType.CLOUD) {//云盘
                    var cloudFiles = ArrayList<LcgFile>()
                    (pair.getFile() as LcgFile).let {
                        cloudFiles.add(it)
                    }
                    cutFiles(cloudFiles)
                }
                TrackEvents.track(pageId = "picture_preview", funcElement = "cut", baseId = pair.getBaseId())
            }
            // Each type goes into its own argument slot of deleteFilesAndCheck (local, cloud,
            // remote). The outcome comes back later through notifyUiWithDelState, which removes
            // the entry from pics.
            R.id.toolbar_item_delete -> {
                when (pair.getDeviceType()) {
                    DeviceType.LOCAL -> {
                        val localFiles = ArrayList<FileInfo>()
                        localFiles.add(pair.getFile() as FileInfo)
                        deleteFilesAndCheck(localFiles, null, null, ImagePreFragment::class.java.simpleName)
                    }
                    DeviceType.CLOUD -> {
                        val cloudFiles = ArrayList<LcgFile>()
                        cloudFiles.add(pair.getFile() as LcgFile)
                        deleteFilesAndCheck(null, cloudFiles, null, ImagePreFragment::class.java.simpleName)
                    }
                    DeviceType.REMOTE->{
                        val remoteFiles = ArrayList<RemoteDeviceFileListModel>()
                        remoteFiles.add(pair.getFile() as RemoteDeviceFileListModel)
                        deleteFilesAndCheck(null, null, remoteFiles, ImagePreFragment::class.java.simpleName)
                    }
                    else -> {}
                }
                TrackEvents.track(pageId = "picture_preview", funcElement = "delete", baseId = pair.getBaseId())
            }
            // Details: local files use FileOperations.showProperties, cloud files the inherited
            // showDetails, and remote files loadRemoteFileDetail.
            R.id.toolbar_item_detail -> {
                TrackEvents.trackOperation("attribute_file", "detail")
                when (pair.getDeviceType()) {
                    DeviceType.LOCAL -> {
                        getLocalFileOperations().showProperties(pair.getFile() as FileInfo)
                    }
                    DeviceType.CLOUD -> {
                        showDetails(pair.getFile() as LcgFile)
                    }
                    DeviceType.REMOTE -> {
                        loadRemoteFileDetail(pair.getFile() as RemoteDeviceFileListModel)
                    }
                    else -> {}
                }
                TrackEvents.track(pageId = "picture_preview", funcElement = "detail", baseId = pair.getBaseId())
            }
            // Local files are renamed by path through renameEdit and cloud files through rename.
            // The new names come back as action type 23 in onOperationEnd for local files and in
            // onOperationCompleted for cloud files.
            R.id.toolbar_item_rename -> {
                AppLogger.info("ImagePreFragment", "FileOperation::rename")
                TrackEvents.trackOperation("rename_file", "detail")
                if (pair.getDeviceType() == DeviceType.LOCAL) {
                    getLocalFileOperations().renameEdit(
                        (pair.getFile() as FileInfo).filePath,
                        null,
                        null
                    )
                } else if (pair.getDeviceType() == DeviceType.CLOUD) {
                    rename(
                        pair.getFile() as LcgFile,
                        null
                    )
                }
                TrackEvents.track(pageId = "picture_preview", funcElement = "rename", baseId = pair.getBaseId())
            }
            // Local sharing goes by path with the fixed mimeType; cloud sharing hands the LcgFile
            // to the inherited shareFiles.
            R.id.toolbar_item_share -> {
                TrackEvents.trackOperation("share_file", "detail", "1")
                AppLogger.info("ImagePreFragment", "FileOperation::share")
                if (pair.getDeviceType() == DeviceType.LOCAL) {
                    var paths = ArrayList<String>()
                    (pair.getFile() as FileInfo).let {
                        paths.add(it.filePath)
                    }
                    if (this.isAdded()) {
                        getLocalFileOperations().shareFiles(requireContext(), paths, mimeType)
                    } else {
                        LogUtil.w("ImagePreFragment", "toolbar_item_share click fragment is not added")
                    }
                } else if (pair.getDeviceType() == DeviceType.CLOUD) {
                    var cloudFiles = ArrayList<LcgFile>()
                    (pair.getFile() as LcgFile).let {
                        cloudFiles.add(it)
                    }
                    shareFiles(cloudFiles)
                }
                TrackEvents.track(pageId = "picture_preview", funcElement = "share", baseId = pair.getBaseId())
            }
            // Open needs a local file: local entries use their own path, cloud entries the path of
            // their downloaded copy, and remote entries the cache path built from device id, file
            // id, name, size and modify time.
            R.id.toolbar_item_open -> {
                TrackEvents.trackOperation("open_file", "detail", suffix = FileUtils.getSuffix(pair.getName()))
                if (pair.getDeviceType() == DeviceType.LOCAL) {
                    var file = pair.getFile() as FileInfo
                    AppLogger.info("ImagePreActivity", "FileOperation::open, file.filePath" + file.filePath)
                    FileOpener.getInstance().openFile(activity, file.filePath, null)
                } else if (pair.getDeviceType() == DeviceType.CLOUD) {
                    val realPath = getCloudViewModel().getFilePath(pair.getFile() as LcgFile)
                    AppLogger.info("ImagePreActivity", "FileOperation::open, destFilePath is$realPath")
                    FileOpener.getInstance().openFile(activity, realPath, null)
                } else if(pair.getDeviceType() == DeviceType.REMOTE){
                    val file = pair.getFile() as RemoteDeviceFileListModel
                    val realPath = RemoteTaskUtil.getLocalPath(
                        file.deRegId, file.localfileid,
                        file.name, file.size, file.modifyTime
                    )
                    FileOpener.getInstance().openFile(activity, realPath, null)
                }
                TrackEvents.track(pageId = "picture_preview", funcElement = "open", baseId = pair.getBaseId())
            }
            // The entry is remembered in operatedFile because the migration finishes later.
            // getSelectedItems and the result delegate read it after the migration screen returns.
            R.id.toolbar_item_privacy -> {
                operatedFile = pair
                if(pair.getDeviceType() == DeviceType.LOCAL){
                    TrackEvents.track(direction = "out", source = "local", pageId = "Move_To_Privacy_Space")
                }else if(operatedFile?.getDeviceType() == DeviceType.CLOUD){
                    TrackEvents.track(direction = "out", source = "cloud", pageId = "Move_To_Privacy_Space")
                }
                PrivacySpaceAccessHelper.launchMigrationFile(requireActivity(), getActivityLauncher())
            }
            // The shortcut item is only made visible for LOCAL entries, so the FileInfo cast
            // matches.
            R.id.toolbar_item_shortcut -> {
                ShortCutManager.pinShortcut(requireContext(), pair.getFile() as FileInfo)
            }
        }
    }

    /**
     * Posted from onEvent onto the traffic handler, so it checks getCurrentFile again. pics or the
     * position may have changed before the post runs.
     */
    private fun refreshCloudStatus(self: ImagePreFragment) {
        if (getCurrentFile() != null) {
            updateInTaskState(pics[mCurrentPosition])
            updateBottomBar()
            updateFileStatus()
        }
    }

    /**
     * Same refresh as refreshCloudStatus, used for remote progress events; it returns when no page
     * is current.
     */
    private fun refreshRemoteStatus(self: ImagePreFragment) {
        val info = self.getCurrentFile()
        if (info == null) {
            return
        }
        self.updateInTaskState(info)
        self.updateBottomBar()
        self.updateFileStatus()
    }

    /**
     * Handles clicks on the bottom tool bar of the privacy space mode.
     *
     * @param id id of the clicked item
     */
    private fun onPrivateBottomBarItemClicked(id: Int) {
        if (pics.size < mCurrentPosition) return
        var pair: BaseFileInfo
        try {
            pair = pics[mCurrentPosition]
        } catch (e: Exception) {
            AppLogger.error("ImagePreFragment", "onBottomBarItemClicked $e")
            return
        }
        if (inTaskMask != null && inTaskMask!!.getVisibility() == View.VISIBLE) return
        when (id) {
            // In privacy space only cloud entries can be downloaded; the last argument marks the
            // download as private.
            R.id.private_toolbar_item_download -> {
                TrackEvents.track(null, pageId = "Privacy_Space_File_Option", funcElement = "download")
                if (getNetworkType() == -1) {
                    if (this.isAdded()) {
                        ToastUtils.showToast(requireContext(), R.string.no_network)
                    } else {
                        AppLogger.warn("ImagePreFragment", "private_toolbar_item_download click fragment is not added")
                    }
                    return
                }
                when (pair.getDeviceType()) {
                    DeviceType.CLOUD -> {
                        val lcgFiles = ArrayList<LcgFile>()
                        lcgFiles.add(pair.getFile() as LcgFile)
                        TrackEvents.trackDownload("single", "detail", "")
                        startDownLoad(lcgFiles, getNetworkType(), true)
                    }
                    else -> {}
                }
            }
            // Delete in privacy space goes through moveOutOfSafeBox: cloud files go in the second
            // slot, SecretFileInfo entries in the first. A private-local entry whose file is null
            // passes an empty list.
            R.id.private_toolbar_item_delete ->{
                TrackEvents.track(null, pageId = "Privacy_Space_File_Option", funcElement = "delete")
                when (pair.getDeviceType()) {
                    DeviceType.CLOUD -> {
                        val lcgFiles = ArrayList<LcgFile>()
                        lcgFiles.add(pair.getFile() as LcgFile)
                        moveOutOfSafeBox(null, lcgFiles)
                    }
                    DeviceType.PRIVATE_LOCAL -> {
                        val fileInfos = ArrayList<SecretFileInfo>()
                        if(pair.getFile() != null){
                            val fileInfo = pair.getFile() as SecretFileInfo
                            fileInfos.add(fileInfo)
                        }
                        moveOutOfSafeBox(fileInfos, null)
                    }
                    else -> {}
                }
            }
            R.id.private_toolbar_item_rename ->{
                TrackEvents.track(null, pageId = "Privacy_Space_File_Option", funcElement = "rename")
                when (pair.getDeviceType()) {
                    DeviceType.PRIVATE_LOCAL -> {
                        if(pair.getFile() != null){
                            renameFile(getLocalFileOperations(), pair.getFile() as SecretFileInfo, null)
                        }
                    }
                    DeviceType.CLOUD -> {
                        renameFile(getLocalFileOperations(), null, pair.getFile() as LcgFile)
                    }
                    else -> {}
                }
            }
            // Move is two steps: cut the file, then open the safe-box folder picker. Local entries
            // pass mode 0 with the file name and cloud entries mode 1 with the base id.
            // operatedFile is set first because both getters read it.
            R.id.private_toolbar_item_move ->{
                TrackEvents.track(null, pageId = "Privacy_Space_File_Option", funcElement = "move")
                when (pair.getDeviceType()) {
                    DeviceType.PRIVATE_LOCAL -> {
                        operatedFile = pair
                        val fileList = ArrayList<String>()
                        if(pair.getFile() != null){
                            val fileInfo = pair.getFile() as SecretFileInfo
                            fileInfo.sFilePath?.let { fileList.add(it) }
                        }
                        getLocalFileOperations().cutFiles(fileList)
                        startSafeBoxPathSelect(0, getOperatedFileName())
                    }
                    DeviceType.CLOUD -> {
                        operatedFile = pair
                        val fileList = ArrayList<LcgFile>()
                        fileList.add(pair.getFile() as LcgFile)
                        getFileOperations().cut(fileList)
                        startSafeBoxPathSelect(1, getOperatedBaseId())
                    }
                    else -> {}
                }
            }
            // Move-out only stores operatedFile and opens the picker; the chosen target comes back
            // as an EventBusTag in dealMoveOut.
            R.id.private_toolbar_item_moveout ->{
                TrackEvents.track(null, pageId = "Privacy_Space_File_Option", funcElement = "move_out")
                when (pair.getDeviceType()) {
                    DeviceType.PRIVATE_LOCAL -> {
                        operatedFile = pair
                        startMoveOutPathSelect()
                    }
                    DeviceType.CLOUD -> {
                        operatedFile = pair
                        startMoveOutPathSelect()
                    }
                    else -> {}
                }
            }
            // Only cloud entries can be opened from the privacy bar, and they open through the
            // path of their downloaded copy.
            R.id.private_toolbar_item_open ->{
                TrackEvents.track(null, pageId = "Privacy_Space_File_Option", funcElement = "open")
                when (pair.getDeviceType()) {
                    DeviceType.CLOUD -> {
                        val realPath = getCloudViewModel().getFilePath(pair.getFile() as LcgFile)
                        AppLogger.info("ImagePreActivity", "FileOperation::open, destFilePath is$realPath")
                        FileOpener.getInstance().openFile(activity, realPath, null)
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Returns the last path segment of the operated SecretFileInfo, e.g. "/x/y/photo.jpg" →
     * "photo.jpg". The cast requires operatedFile to hold a SecretFileInfo.
     */
    private fun getOperatedFileName(): String? {
        return (operatedFile?.getFile() as SecretFileInfo).sFilePath?.substringAfterLast("/")
    }

    private fun getOperatedBaseId(): String? {
        return operatedFile?.getBaseId()
    }

    /**
     * While visible, the mask makes both click handlers return at once.
     */
    private fun showInTaskMask(visible: Boolean) {
        inTaskMask?.let {
            it.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    /**
     * Sets the bars to an explicit state. When hideBarsIfNeeded reports hidden bars, the bottom
     * bars stay GONE, but the title and top bars still follow the flag. Otherwise exactly one of
     * the two bottom bars becomes visible, chosen by mIsPrivate.
     */
    private fun setBarsVisible(visible: Boolean) {
        mShowBars = visible
        val isNull = hideBarsIfNeeded()
        if(!isNull){
            bottomToolBar!!.visibility = if (mShowBars && !mIsPrivate) View.VISIBLE else View.INVISIBLE
            privateToolBar!!.visibility = if (mShowBars && mIsPrivate) View.VISIBLE else View.INVISIBLE
            bottomBackground!!.visibility = if (mShowBars) View.VISIBLE else View.INVISIBLE
        }
        titleBarLayout!!.visibility = if (mShowBars) View.VISIBLE else View.INVISIBLE
        topBarView!!.visibility = if (mShowBars) View.VISIBLE else View.INVISIBLE
        // The status bar follows the same flag, so hiding the bars gives a full-screen view.
        StatusBarUtils.setStatusBarVisible(activity, mShowBars)
    }

    /**
     * Counterpart of registerEvents; called from onDestroy so neither helper keeps calling into a
     * destroyed fragment.
     */
    private fun unregisterEvents() {
        ProgressEventHelper2.unregisterProgressEvent(this)
        RemoteNoneTaskEventHelper.unRegisterPreviewEvent(this)
    }

    /**
     * Called from onCreate, before any view exists, so progress and preview callbacks have to cope
     * with a missing current file (they go through getCurrentFile or search pics).
     */
    private fun registerEvents() {
        ProgressEventHelper2.registerProgressEvent(this)
        RemoteNoneTaskEventHelper.registerPreviewEvent(this)
    }

    /**
     * Returns mHideBottomBar and, when it is set, forces both bottom bars and their background to
     * GONE. Callers use the return value to skip their own visibility changes.
     */
    private fun hideBarsIfNeeded(): Boolean {
        if(mHideBottomBar){
            bottomToolBar?.visibility = View.GONE
            privateToolBar?.visibility = View.GONE
            bottomBackground?.visibility = View.GONE
        }
        return mHideBottomBar
    }

    /**
     * Shows the in-task mask when this entry's key is among the ids from collectDeleteIds. The key
     * depends on the type: filePath for local, fileId for cloud, "localfileid,deRegId" for remote
     * (e.g. "7,d1") and sFilePath for private-local.
     */
    private fun updateInTaskState(pair: BaseFileInfo) {
        when (pair.getDeviceType()) {
            DeviceType.LOCAL -> {
                val uuids = collectDeleteIds()
                showInTaskMask(uuids != null && uuids.contains((pair.getFile() as FileInfo).filePath))
            }
            DeviceType.CLOUD -> {
                val uuids2 = collectDeleteIds()
                showInTaskMask(uuids2 != null && uuids2.contains((pair.getFile() as LcgFile).fileId))
            }
            DeviceType.REMOTE -> {
                val file = pair.getFile() as RemoteDeviceFileListModel
                val key = file.localfileid + "," + file.deRegId
                val uuids3 = collectDeleteIds()
                showInTaskMask(uuids3 != null && uuids3.contains(key))
            }
            // A private-local entry with a null file leaves the mask as it was.
            DeviceType.PRIVATE_LOCAL -> {
                if(pair.getFile() != null){
                    val uuidList = collectDeleteIds()
                    showInTaskMask(uuidList != null && uuidList.contains((pair.getFile() as SecretFileInfo).sFilePath))
                }
            }
            else -> {}
        }
    }

    /**
     * Rebuilds the visible tool bar items for one entry: in normal mode, based on device type and
     * on whether a local copy exists; in privacy mode, on the same local-copy check for cloud
     * files.
     */
    private fun updateToolBar(pair: BaseFileInfo) {
        AppLogger.debug("ImagePreFragment", "updateToolBar :: ")
        val type = pair.getDeviceType()
        if(!mIsPrivate){
            // Everything except delete is hidden first, so each type below only switches on its
            // own items. deleteItem keeps whatever visibility it had.
            val list = listOf(uploadItem, copyItem, cutItem, openItem, shareItem, renameItem, detailItem, downloadItem, privacyItem, shortcutItem)
            list.forEach { it?.visibility = View.GONE }
            when (type) {
                DeviceType.LOCAL -> {
                    val visibleItems = listOf(uploadItem, copyItem, cutItem, openItem, shareItem, renameItem, detailItem, shortcutItem)
                    visibleItems.forEach { it?.visibility = View.VISIBLE }
                    // The privacy-migration item follows PrivacyState.isHidden for both local and
                    // cloud entries.
                    privacyItem?.visibility = if (PrivacyState.isHidden()) View.GONE else View.VISIBLE
                    val list2 = listOf(uploadItem, openItem, shareItem, deleteItem, detailItem, copyItem, copyItem, renameItem, privacyItem, shortcutItem)
                    list2.forEach { it?.isEnabled = true }
                    bottomToolBar?.setMoreItemEnable(true)
                    bottomToolBar?.setMoreImageResource(resources
                        .getDrawable(R.drawable.image_pre_more_icon))
                }
                DeviceType.CLOUD -> {
                    val filePath = getCloudViewModel().getFilePath(pair.getFile() as LcgFile)
                    // A cloud file with an existing local copy offers open instead of download.
                    // Otherwise download is shown, but disabled while the file is WAIT_DOWN or
                    // DOWNLOADING. Example: status DOWNLOADING → visible and disabled.
                    if (!TextUtils.isEmpty(filePath) && File(filePath).exists()) {
                        openItem?.visibility = View.VISIBLE
                        openItem?.isEnabled = true
                        downloadItem?.visibility = View.GONE
                    } else {
                        openItem?.visibility = View.GONE
                        downloadItem?.visibility = View.VISIBLE
                        downloadItem?.isEnabled = (pair.getFile() as LcgFile).status !== LcgFile.FileStatus.WAIT_DOWN && (pair.getFile() as LcgFile).status !== LcgFile.FileStatus.DOWNLOADING
                    }
                    val visibleItems = listOf(copyItem, cutItem, shareItem, renameItem, detailItem)
                    visibleItems.forEach { it?.visibility = View.VISIBLE }
                    privacyItem?.visibility = if (PrivacyState.isHidden()) View.GONE else View.VISIBLE
                    val list2 = listOf(deleteItem, cutItem, shareItem, copyItem, renameItem, deleteItem, privacyItem)
                    list2.forEach { it?.isEnabled = true }
                    bottomToolBar?.setMoreItemEnable(true)
                    bottomToolBar?.setMoreImageResource(resources
                        .getDrawable(R.drawable.image_pre_more_icon))
                }
                DeviceType.REMOTE -> {
                    val file = pair.getFile() as RemoteDeviceFileListModel
                    val filePath = RemoteTaskUtil.getLocalPath(
                        file.deRegId, file.localfileid,
                        file.name, file.size, file.modifyTime
                    )
                    // For remote files only a non-empty cache path is checked, not whether that
                    // file exists on disk.
                    if (!TextUtils.isEmpty(filePath)) {
                        openItem?.visibility = View.VISIBLE
                        openItem?.isEnabled = true
                        downloadItem?.visibility = View.GONE
                    } else {
                        openItem?.visibility = View.GONE
                        downloadItem?.visibility = View.VISIBLE
                        downloadItem?.isEnabled = file.status !== LcgFile.FileStatus.WAIT_DOWN && file.status !== LcgFile.FileStatus.DOWNLOADING
                    }
                    detailItem?.visibility = View.VISIBLE
                    deleteItem?.isEnabled = true
                    detailItem?.isEnabled = true
                }
                else -> {
                    // Any other type only logs; the items stay hidden from the reset above.
                    LogUtil.w("ImagePreFragment", "updateToolBar unknow filetype:" + type!!.ordinal)
                }
            }
            // refresh() is needed for the bar to apply the changed item visibility and enabled
            // state.
            bottomToolBar!!.refresh()
        }else{
            // Privacy mode: private-local files never offer download or open, cloud files choose
            // between open and download as in normal mode, and move, delete, rename and move-out
            // are always shown.
            if (type == DeviceType.PRIVATE_LOCAL) {
                privateDownloadItem?.visibility = View.GONE
                privateOpenItem?.visibility = View.GONE
            }
            if (type == DeviceType.CLOUD) {
                (pair.getFile() as LcgFile).let {
                    val filePath = getCloudViewModel().getFilePath(it)
                    if (!TextUtils.isEmpty(filePath) && File(filePath).exists()) {
                        privateOpenItem?.visibility = View.VISIBLE
                        privateOpenItem?.isEnabled = true
                        privateDownloadItem?.visibility = View.GONE
                    } else {
                        privateOpenItem?.visibility = View.GONE
                        privateDownloadItem?.visibility = View.VISIBLE
                        privateDownloadItem?.isEnabled = (pair.getFile() as LcgFile).status !== LcgFile.FileStatus.WAIT_DOWN && (pair.getFile() as LcgFile).status !== LcgFile.FileStatus.DOWNLOADING
                    }
                }
            }
            val list = listOf(privateMoveItem, privateDeleteItem, privateRenameItem, privateMoveOutItem)
            list.forEach { it?.visibility = View.VISIBLE }
            privateToolBar!!.refresh()
        }

    }

    /**
     * Sets the "view original" button and the progress or size bar for the current entry. Remote
     * entries follow the cached preview result and download status, cloud entries whether a local
     * copy exists, and all other types hide the button.
     */
    @SuppressLint("SetTextI18n")
    fun updateFileStatus() {
        val info = getCurrentFile() ?: return
        if (info.getDeviceType() == DeviceType.REMOTE) {
            val fileInfo = info.getFile() as RemoteDeviceFileListModel
            // The preview result is looked up by the key built from device id and file id, so it
            // reflects the last PreviewEvent for this file.
            val result = RemoteNoneTaskEventHelper.obtainEvent(
                RemoteTaskUtil.getPreviewKey(fileInfo.deRegId!!, fileInfo.localfileid!!)
            )
            LogUtil.d(
                "ImagePreFragment",
                "updateFileStatus remote file name is:" + fileInfo.name + "file status:" + fileInfo.status + "file progress:" + fileInfo.progress
            )
            if (result != null && !TextUtils.isEmpty(result.previewValue)) {
                LogUtil.d("ImagePreFragment", "updateFileStatus file is not empty")
                // previewType 2 means the original image is already shown, so the button is
                // hidden. Any other type, or no result, shows it.
                if (result.previewType == 2) { //原图
                    LogUtil.d("ImagePreFragment", "previewType is RESULT_CODE_PREVIEW_ORIGIN")
                    showViewOriginView(false)
                } else {
                    LogUtil.d("ImagePreFragment", "previewType is RESULT_CODE_PREVIEW_THUMB")
                    showViewOriginView(true)
                }
            } else {
                LogUtil.d("ImagePreFragment", "result == null || TextUtils.isEmpty(result.value)")
                showViewOriginView(true)
            }
            // While waiting or downloading, a progress above 0 shows the percent bar; 0 shows the
            // "waiting" text in the plain bar instead. Example: progress 42.0 → bar at 42, text
            // "42.0%".
            if (fileInfo.status === LcgFile.FileStatus.WAIT_DOWN || fileInfo.status === LcgFile.FileStatus.DOWNLOADING) {
                progressBar!!.setProgress(fileInfo.progress!!.toInt())
                if (fileInfo.progress!! > 0) {
                    progressLayout?.visibility = View.VISIBLE
                    viewOriginBar?.visibility = View.GONE
                    progressText?.text = "" + fileInfo.progress + "%"
                } else {
                    progressLayout?.visibility = View.GONE
                    viewOriginBar?.visibility = View.VISIBLE
                    sizeText?.text = resources.getString(R.string.image_waiting_download)
                }
            } else {
                // Outside a download, the plain bar shows "view original" with the size formatted
                // to one decimal.
                sizeText!!.text = ContextUtil.getContext().getString(R.string.view_original_with_size, DataFormatUtils.formatFileSize(context, (info.getFile() as RemoteDeviceFileListModel).size, 1))
                viewOriginBar!!.visibility = View.VISIBLE
                progressLayout!!.visibility = View.GONE
            }
        } else if (info.getDeviceType() === DeviceType.CLOUD) {
            val fi = info.getFile() as LcgFile
            val destFilePath = getCloudViewModel().getFilePath(fi)
            // A cloud entry whose downloaded copy exists needs no "view original" button.
            if (!TextUtils.isEmpty(destFilePath) && File(destFilePath).exists()) {
                LogUtil.d("ImagePreFragment", "destfile exist")
                showViewOriginView(false) //目标文件存在不显示查看原图
            } else {
                LogUtil.d("ImagePreFragment", "destfile !exist")
                showViewOriginView(true)
            }
            if (fi.status === LcgFile.FileStatus.WAIT_DOWN || fi.status === LcgFile.FileStatus.DOWNLOADING) {
                progressLayout!!.visibility = View.VISIBLE
                viewOriginBar!!.visibility = View.GONE
                progressBar!!.setProgress(fi.progress.toInt())
                // At 0 progress the text stays empty but the progress layout is still shown.
                progressText!!.text = if (fi.progress > 0) "" + fi.progress + "%" else ""
            } else {
                sizeText!!.text =
                    ContextUtil.getContext().getString(R.string.view_original_with_size, DataFormatUtils.formatFileSize(context, fi.size, 1))
                viewOriginBar!!.visibility = View.VISIBLE
                progressLayout!!.visibility = View.GONE
            }
        } else {
            LogUtil.d("ImagePreFragment", "local  showViewOriginView(false)")
            showViewOriginView(false)
        }
    }

    fun supportsSelection(): Boolean {
        return false
    }

    override fun isPrivateSpace(): Boolean {
        return mIsPrivate
    }

    /**
     * Task records; notifyUiWithDelState removes entries for files whose delete task has ended.
     * Remote keys have the form "did_remoteLocalFileId".
     */
    private val localTaskPaths = ArrayList<String>()
    private val cloudTaskUuids = ArrayList<String>()
    private val remoteTaskKeys = ArrayList<String>()
    /**
     * Keys "deRegId_localfileid" of remote downloads currently running. onEvent adds and removes
     * them, and the result delegate reads them to decide whether to drop a remote entry.
     */
    private val downloadingRemoteKeys = ArrayList<String>()
    private var privateDownloadItem: FmBottomBarItem? = null
    private var privateMoveItem: FmBottomBarItem? = null
    private var privateRenameItem: FmBottomBarItem? = null
    private var privateDeleteItem: FmBottomBarItem? = null
    private var privateMoveOutItem: FmBottomBarItem? = null
    private var privateOpenItem: FmBottomBarItem? = null

    /**
     * The decrypted path from ImagePreInfo. openPreviewFile plays this path rather than its
     * filePath argument when isToPlay is true.
     */
    private var videoPath: String? = null

    /**
     * Start notifications need no UI change here; results are handled in onOperationEnd.
     */
    override fun onOperationStart(type: Int, localfileids: Collection<String?>?,
                   fileID: String?, result: Boolean) {
    }

    /**
     * Refreshes only when the adapter has a page for this event's file; the refresh goes through
     * the debounced notifyDataChanged.
     */
    override fun onNoneTaskEvent(event: PreviewEvent) {
        LogUtil.d(
            "ImagePreFragment", "updateRemoteImagePreItem uuid is:" + event.uuid + "key is:" + event.key + "value is:" + event.previewValue + event.resultMsg + event.resultCode
        )
        if ((imagePreAdapter?.findPositionForEvent(event) ?: -1) >= 0) notifyDataChanged()
    }

    /**
     * Returns the paths (type 1) or the cloud files (other types) of the operated file,
     * or null when the operated file does not fit the requested type.
     *
     * @param storageType
     * @return
     */
    override fun getSelectedItems(storageType: Int): List<Any?>? {
        val list = ArrayList<Any>()
        if (storageType == 1) {
            if (operatedFile?.getFile() is LcgFile) {
                return null
            }
            if(mIsPrivate){
                operatedFile?.getFile()?.let {
                    (it as SecretFileInfo).sFilePath?.let { it1 -> list.add(it1) }
                }
            }else{
                list.add((operatedFile?.getFile() as FileInfo).filePath)
            }
        }else{
            if (operatedFile?.getFile() !is LcgFile) {
                return null
            }
            list.add(operatedFile?.getFile() as LcgFile)
        }
        return list
    }


    /**
     * Sticky, delivered on the main thread. It refills pics in place so an existing adapter keeps
     * the same list, and it sets the start position and flags that onCreateView and initBottomBars
     * read.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun getImagePreInfo(imagePreInfo: ImagePreInfo) {
        this.pics.clear()
        imagePreInfo.infos?.let { this.pics.addAll(it) }
        this.mIsPrivate = imagePreInfo.isPrivate
        videoPath = imagePreInfo.decryptPath
        mCurrentPosition = imagePreInfo.position
        this.mHideBottomBar = imagePreInfo.hideBottomBar
    }

    /**
     * Handles the safe-box results through their EventBus tags: a local move-out target path, a
     * cloud move-out target folder, and the list of ids that were moved.
     */
    @Subscribe
    fun dealMoveOut(eventBusTag: EventBusTag) {
        if (eventBusTag.tag.equals("safebox_move_out_local")) {
            val targetPath = eventBusTag.content as? String
            // A null or empty target path ends the local move-out with no transfer request.
            if (targetPath == null || targetPath.length == 0) {
                return
            }
            val list = ArrayList<String>()
            if (operatedFile != null && operatedFile?.getFile() != null) {
                (operatedFile?.getFile() as SecretFileInfo).sFilePath?.let { list.add(it) }
            }
            requestTransfer(list, targetPath, null, null, false)
        } else if (eventBusTag.tag.equals("safebox_move_out_cloud")) {
            // When the content is not an LcgFile, target is null and the transfer is requested
            // with a null folder id.
            val target = eventBusTag.content as? LcgFile
            val list = ArrayList<LcgFile>()
            list.add(operatedFile?.getFile() as LcgFile)
            requestTransfer(null, null, list, target?.fileId, false)
        } else if (eventBusTag.tag.equals("safebox_move_sus")) {
            // On success, the operated entry leaves the preview only when its base id is in the
            // moved list.
            val movedIds = eventBusTag.content as ArrayList<String>
            if (movedIds.contains(operatedFile?.getBaseId())) {
                operatedFile?.let { removeBaseFile(arrayListOf(it)) }
            }
        }
    }

    /**
     * After an auto-backup result, checks the finished ids that RemoteTaskUtil.taskMap keeps under
     * the same data type. The operated entry is dropped if its id is among them: fileId for cloud
     * files, and sFilePath or filePath for local files depending on privacy mode.
     */
    override fun onAutoBackupResult(dataType: String, action: Int, ids: ArrayList<String>?) {
        super.onAutoBackupResult(dataType, action, ids)
        if (dataType == "CLOUD") {
            val finishedIds = RemoteTaskUtil.taskMap["CLOUD"] as? ArrayList<String>
            if (finishedIds != null && (operatedFile?.getFile() as? LcgFile)?.fileId?.let { finishedIds.contains(it) } == true) {
                operatedFile?.let { removeBaseFile(arrayListOf(it)) }
            }
        } else if (dataType == "LOCAL") {
            val finishedIds = RemoteTaskUtil.taskMap["LOCAL"] as ArrayList<String>?
            if (mIsPrivate) {
                if (operatedFile != null && operatedFile?.getFile() != null) {
                    if (finishedIds != null && finishedIds.contains((operatedFile?.getFile() as SecretFileInfo).sFilePath)) {
                        operatedFile?.let { removeBaseFile(arrayListOf(it)) }
                    }
                }
            } else {
                if (finishedIds != null && (operatedFile?.getFile() as? FileInfo)?.filePath?.let { finishedIds.contains(it) } == true) {
                    operatedFile?.let { removeBaseFile(arrayListOf(it)) }
                }
            }
        }
    }

    /**
     * Events are registered here, before the view exists, and unregistered in onDestroy.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        registerEvents()
    }

    /**
     * Builds the pager and adapter from pics, then shows the start page and refreshes the bars and
     * file status once. It relies on getImagePreInfo having delivered the data.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        viewGroup: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.image_preview_fragment, viewGroup, false)
        if (rootView == null) return null
        initViews(rootView)
        viewPager = rootView.findViewById<ViewPager>(R.id.viewPager)
        // ViewPager raises limits below 1 to its default of 1, so neighbouring pages are still
        // kept.
        viewPager?.offscreenPageLimit = 0
        // Plays an entry animation loaded by resource id, eased with a cubic-bezier curve through
        // (0.215, 0.61) and (0.355, 1).
        if(isAdded){
            val anim: Animation = AnimationUtils.loadAnimation(
                requireContext(), 2130772058)
            anim.setInterpolator(
                CubicBezierInterpolator(
                    0.215f,
                    0.610f,
                    0.355f,
                    1f
                )
            )
            viewPager?.startAnimation(anim)
        }
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Stores the new position first, because updateInTaskState, updateBottomBar and
            // updateFileStatus all read the current page through mCurrentPosition.
            override fun onPageSelected(position: Int) {
                this@ImagePreFragment.mCurrentPosition = position
                if (this@ImagePreFragment.pics.size > position) {
                    val pair = this@ImagePreFragment.pics[position]
                    updateInTaskState(pair)
                    updateBottomBar()
                    updateFileStatus()
                    updateTitle(position)
                    // Private-local entries map to null and get no page-view event.
                    val subStorage: String? = when (pair.getDeviceType()) {
                        DeviceType.LOCAL -> {
                            "local"
                        }
                        DeviceType.CLOUD -> {
                            "cloud"
                        }
                        DeviceType.REMOTE -> {
                            "remote"
                        }
                        else -> null
                    }
                    subStorage?.let {
                        TrackEvents.trackPageView(storage = it, pageId = "picture_preview", baseId = this@ImagePreFragment.pics[position].getBaseId())
                    }
                }
                // Runs even when position is out of range for pics; the size check above covers only the
                // page refresh.
                ImageFileJumpManager.notifyPageSelected(position, this@ImagePreFragment.pics[position])
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        }
        )
        // The adapter gets the same pics list and this fragment, so it can report load failures
        // (hasLoadFailed) and find pages for events.
        imagePreAdapter = ImagePreAdapter(this@ImagePreFragment.pics, requireContext(), this)
        viewPager?.adapter = imagePreAdapter
        // For a non-zero position, changing currentItem makes ViewPager call onPageSelected, which
        // sets the title. Position 0 is already current and triggers no callback, so the title is
        // set directly below.
        if (this.mCurrentPosition >= 0) {
            viewPager?.currentItem = this.mCurrentPosition
        }
        if (this.mCurrentPosition == 0) {
            updateTitle(this.mCurrentPosition)
        }
        // Only the mask needs an explicit call here; updateBottomBar and updateFileStatus below
        // already return when there is no current file.
        if (getCurrentFile() != null) {
            updateInTaskState(this.pics[this.mCurrentPosition])
        }
        updateBottomBar()
        updateFileStatus()
        return rootView
    }

    /**
     * Broadcasts PLAY_VIDEO with IS_PLAY_VIDEO_KEY false each time the page resumes;
     * openPreviewFile sends true when playback starts.
     */
    override fun onResume() {
        super.onResume()
        if(isAdded){
            val intent = Intent("PLAY_VIDEO")
            intent.putExtra("IS_PLAY_VIDEO_KEY", false)
            requireContext().sendBroadcast(intent)
        }
    }

    /**
     * Wraps a single remote entry in a list for startRemoteDownLoad; the entry's file has to be a
     * RemoteDeviceFileListModel.
     */
    private fun downloadRemote(model: BaseFileInfo) {
        val fileListModels = ArrayList<RemoteDeviceFileListModel>()
        fileListModels.add(model.getFile() as RemoteDeviceFileListModel)
        startRemoteDownLoad(fileListModels, -1, true, true)
    }

    /**
     * Positions outside pics leave the title unchanged.
     */
    fun updateTitle(position: Int) {
        if (position >= 0 && this.pics.size > position) {
            titleView!!.text = this.pics[position].getName()
        }
    }

    /**
     * Debounces adapter refreshes. The first call posts at once. Each later call cancels the
     * pending run and schedules it 1500 ms later, so bursts collapse into one refresh. Example:
     * calls at 0 s, 1 s and 2 s → refreshes at 0 s and 3.5 s.
     */
    private fun notifyDataChanged() {
        if (mFirstNotify) {
            getHandlerForTraffic().post(pendingNotifyRunnable)
            mFirstNotify = false
        } else {
            getHandlerForTraffic().removeCallbacks(pendingNotifyRunnable)
            getHandlerForTraffic().postDelayed(pendingNotifyRunnable, 1500)
        }
    }

    private fun notifyAdapter(self: ImagePreFragment) {
        imagePreAdapter?.notifyDataSetChanged()
    }

    /**
     * The traffic handler's thread is not assumed to be the main thread, so the adapter
     * notification is moved there.
     */
    private fun runPendingNotify(self: ImagePreFragment) {
        AppLogger.debug("ImagePreFragment", " pendingNotifyRunnable start----------->")
        ThreadUtils.runOnMainThread { notifyAdapter(self) }
    }

    /**
     * One shared instance, so removeCallbacks in notifyDataChanged finds and cancels the pending
     * post.
     */
    private val pendingNotifyRunnable: Runnable = Runnable { runPendingNotify(this) }

    /**
     * Linear search for the first cloud entry whose fileId equals the event uuid; null when none
     * matches or pics is empty.
     */
    private fun findCloudFile(event: ProgressEvent): LcgFile? {
        var file: LcgFile? = null
        if (pics.size > 0) {
            for (tmp in pics) {
                if (tmp.getDeviceType() === DeviceType.CLOUD
                ) {
                    val cfile = tmp.getFile() as LcgFile
                    if (cfile.fileId == event.uuid) {
                        file = cfile
                        break
                    }
                }
            }
        }
        return file
    }
    /**
     * Matches remote entries by localfileid alone, without deRegId, and returns the first match.
     */
    private fun findRemoteFile(event: ProgressEvent): RemoteDeviceFileListModel? {
        var rFile: RemoteDeviceFileListModel? = null
        if (pics.size > 0) {
            for (tmp in pics) {
                if (tmp.getDeviceType() === DeviceType.REMOTE
                ) {
                    val cfile = tmp.getFile() as RemoteDeviceFileListModel
                    if (cfile.localfileid == event.uuid) {
                        rFile = cfile
                        break
                    }
                }
            }
        }
        return rFile
    }

    /**
     * Created on first use with this fragment as the callback, so FileOperations results reach
     * onOperationStart and onOperationEnd.
     */
    private val mFileOperations: Lazy<FileOperations> =
        lazy {
            FileOperations(this, storageName)
        }

    private fun getLocalFileOperations(): FileOperations {
        return mFileOperations.value
    }

    /**
     * Once an operation's fragment result arrives, removes operatedFile from the preview. Cloud
     * and local files are always removed; a remote file only when its key is in
     * downloadingRemoteKeys. Missing file, entry or device type does nothing.
     */
    private val opFragmentResultDelegate: Lazy<OpFragmentResultDelegate> =
        lazy {
            OpFragmentResultDelegate(getLocalFileOperations()) {
                // Removes the operated file from the preview once its operation is done
                val current = operatedFile
                if (current == null || current.getFile() == null || current.getDeviceType() == null) {
                    return@OpFragmentResultDelegate
                }
                val list = arrayListOf(current)
                val currentFile = current.getFile()
                if (currentFile is LcgFile) {
                    removeBaseFile(list)
                }else if(currentFile is RemoteDeviceFileListModel){
                    val key = "${currentFile.deRegId}_${currentFile.localfileid}"
                    if (downloadingRemoteKeys.contains(key)) {
                        removeBaseFile(list)
                    }
                }else{
                    removeBaseFile(list)
                }
            }
        }

    /**
     * Forces the lazy delegate; onFragmentResult is its only caller.
     */
    private fun getResultDelegate(): OpFragmentResultDelegate {

        return opFragmentResultDelegate.value
    }

    /**
     * The entry a multi-step operation is working on. It is set by the privacy, move and move-out
     * clicks, and read later by getSelectedItems, dealMoveOut, onAutoBackupResult and the result
     * delegate.
     */
    private var operatedFile: BaseFileInfo? = null

    /**
     * Delete task callback, handled after the superclass. Type 101 refreshes the mask. Type 102
     * drops the task records and removes the matching entries from pics. Type 103 only drops the
     * task records and refreshes the mask.
     */
    override fun notifyUiWithDelState(
        localFiles: List<FileInfo>?,
        cloudFiles: List<LcgFile>?,
        remoteFiles: List<RemoteFileTaskInfo>?,
        type: Int
    ) {
        super.notifyUiWithDelState(localFiles, cloudFiles, remoteFiles, type)
        LogUtil.d("ImagePreFragment", "notifyUiWithDelState, type is :$type")
        when (type) {
            101 -> {
                val curFileInfo = getCurrentFile()

                curFileInfo?.let {
                    updateInTaskState(it)
                }
                return
            }
            102 -> {
                val result: ArrayList<BaseFileInfo> = ArrayList<BaseFileInfo>()
                if (localFiles != null) {
                    for (localFile in localFiles) {
                        localTaskPaths.remove(localFile.filePath)
                    }
                }
                if (cloudFiles != null) {
                    for (cloudFile in cloudFiles) {
                        cloudTaskUuids.remove(cloudFile.fileId)
                    }
                }
                if (remoteFiles != null) {
                    for (r2 in remoteFiles) {
                        remoteTaskKeys.remove(r2.did + "_" + r2.remoteLocalFileId)
                    }
                }

                // Matching uses the same keys as the task records: filePath for local, fileId for
                // cloud, "did_remoteLocalFileId" against "deRegId_localfileid" for remote, and
                // sFilePath for private-local.
                for (info in pics) {
                    if (info.getDeviceType() === DeviceType.LOCAL
                        && localFiles != null
                    ) {
                        for (l in localFiles) {
                            if (l.filePath == (info.getFile() as FileInfo).filePath) {
                                result.add(info)
                                continue
                            }
                        }
                    }
                    if (info.getDeviceType() === DeviceType.CLOUD
                        && cloudFiles != null
                    ) {
                        for (cloudFile in cloudFiles) {
                            if (cloudFile.fileId == (info.getFile() as LcgFile).fileId) {
                                result.add(info)
                                continue
                            }
                        }
                    }
                    if (info.getDeviceType() === DeviceType.REMOTE
                        && remoteFiles != null
                    ) {
                        for (remoteTask in remoteFiles) {
                            val uuid = remoteTask.did + "_" + remoteTask.remoteLocalFileId
                            val remoteFile = info.getFile() as RemoteDeviceFileListModel
                            val uuid2 = remoteFile.deRegId + "_" + remoteFile.localfileid
                            if (uuid == uuid2) {
                                result.add(info)
                                continue
                            }
                        }
                    }
                    if(info.getDeviceType() == DeviceType.PRIVATE_LOCAL && info.getFile() != null && localFiles != null){
                        for (l in localFiles) {
                            if(l.filePath == (info.getFile() as SecretFileInfo).sFilePath){
                                result.add(info)
                                continue
                            }
                        }
                    }
                }

                // Removal, adapter rebuild and position update all happen in removeBaseFile.
                removeBaseFile(result)
                return
            }
            103 -> {
                if (localFiles != null) {
                    for (localFile in localFiles) {
                        localTaskPaths.remove(localFile.filePath)
                    }
                }
                if (cloudFiles != null) {
                    for (cloudFile in cloudFiles) {
                        cloudTaskUuids.remove(cloudFile.fileId)
                    }
                }
                if (remoteFiles != null) {
                    for (r2 in remoteFiles) {
                        remoteTaskKeys.remove(r2.did + "_" + r2.remoteLocalFileId)
                    }
                }

                val currentFileInfo = getCurrentFile()
                currentFileInfo?.let {
                    updateInTaskState(it)
                }

            }
        }
    }

    /**
     * Clearing pics also empties the list the adapter holds, since both share the same object.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterEvents()
        pics.clear()
    }

    /**
     * Passes results to the operation delegate first. Any exception from it falls back to the
     * superclass's handling of the same result.
     */
    override fun onFragmentResult(requestKey: String, result: Bundle) {
        try {
            getResultDelegate().onFragmentResult(requestKey, result)
        } catch (e: Exception) {
            super.onFragmentResult(requestKey, result)
        }
    }

    /**
     * Runs on the main dispatcher inside lifecycleScope, so it is dropped if the lifecycle ends
     * first. It reads pics[mCurrentPosition], so the position must be valid when the coroutine
     * runs.
     */
    private fun removeBaseFile(deletedBaseFileInfos: ArrayList<BaseFileInfo>) {
        lifecycleScope.launch(Dispatchers.Main) {
            val cur = mCurrentPosition
            var curIdx = cur
            // Example: pics [A,B,C,D], current 2 (C), delete [A] → curIdx 1, pics [B,C,D], still
            // showing C. Deleting [D] at current 3 gives curIdx 3 ≥ size 3, so the position moves
            // to 2.
            curIdx = removeDeletedFiles(deletedBaseFileInfos, curIdx, pics[cur])
            // Marks the host activity's result as OK, so the screen that opened the preview can
            // see that its list changed.
            activity?.setResult(Activity.RESULT_OK)
            // A new adapter makes the ViewPager drop its old pages and rebuild them from the
            // trimmed list.
            imagePreAdapter = ImagePreAdapter(this@ImagePreFragment.pics, requireContext(), this@ImagePreFragment)
            viewPager!!.adapter = imagePreAdapter
            updateBottomBar()
            updateFileStatus()
            imagePreAdapter!!.notifyDataSetChanged()

            // With nothing left, the activity closes, but only while the fragment is really
            // visible.
            if (pics.size == 0) {
                if (isRealVisible()) {
                    LogUtil.e("jdoetest111", "activity finish")
                    activity?.finish()
                }
            } else {
                // If the old position is now past the end, the previous entry is shown; otherwise
                // the shifted index keeps the same entry or shows the one that followed the
                // deleted current entry.
                if(mCurrentPosition >= pics.size){
                    if(curIdx >= 1){
                        viewPager?.currentItem = curIdx - 1
                        mCurrentPosition = curIdx - 1
                    }
                }else{
                    if(curIdx >= 0){
                        viewPager?.currentItem = curIdx
                        mCurrentPosition = curIdx
                    }
                }
                updateTitle(viewPager!!.currentItem)
            }
            // Updates the mask for the entry now shown, since it may still be part of a pending
            // task.
            if (mCurrentPosition < pics.size) {
                getCurrentFile()?.let { updateInTaskState(it) }
            }

        }
    }

    /**
     * Removes the deleted files from [pics] and returns the position moved back by the
     * deleted files that came before the current file.
     *
     * @param delUri
     * @param oldPos
     * @param oldFile
     * @return
     */
    private fun removeDeletedFiles(delUri: ArrayList<BaseFileInfo>, oldPos: Int, oldFile: BaseFileInfo): Int {
        var oldPos = oldPos
        val iterator = pics.iterator()
        var found = false
        while (iterator.hasNext()) {
            val entry = iterator.next()
            for (p in delUri) {
                if (p == entry) {
                    if (entry != oldFile) {
                        if (!found) {
                            --oldPos
                        }
                    } else {
                        found = true
                    }
                    iterator.remove()
                }
            }
        }
        return oldPos
    }

    /**
     * Returns null for -1, for an empty list, or when a removal has left the position past the
     * end.
     */
    private fun getCurrentFile(): BaseFileInfo? {
        if (mCurrentPosition in 0 until pics.size) return pics[mCurrentPosition] else return null
    }

    /**
     * Action type 23 is a local rename. The first id is the new path, and the entry on the visible
     * page gets its name, file path and base id updated in place. Other actions are only logged.
     */
    override fun onOperationEnd(
        actionType: Int,
        localfileids: Collection<String?>?,
        result: Boolean

    ) {
        val newPath = localfileids?.firstOrNull()
        LogUtil.d("ImagePreFragment", "onExComplete:action is:" + actionType + "file is:" + newPath)
        if (actionType == 23) {
            AppLogger.info("GalleryFragment", "onComplete:rename lcgFile is $localfileids")
            activity?.setResult(Activity.RESULT_OK)
            // An empty or null id collection leaves newPath null and File(null) throws here; a rename
            // result carries the new path.
            pics[viewPager!!.currentItem].setName(File(newPath).getName())
            if(mIsPrivate){
                if(pics[viewPager!!.currentItem].getFile() != null){
                    (pics[viewPager!!.currentItem].getFile() as SecretFileInfo).fileName = File(newPath).name
                    (pics[viewPager!!.currentItem].getFile() as SecretFileInfo).sFilePath = File(newPath).path
                    pics[viewPager!!.currentItem].setName(File(newPath).name)
                    pics[viewPager!!.currentItem].setBaseId(File(newPath).path)
                }
            }else{
                (pics[viewPager!!.currentItem].getFile() as FileInfo).fileName = File(newPath).name
                (pics[viewPager!!.currentItem].getFile() as FileInfo).filePath = File(newPath).path
                pics[viewPager!!.currentItem].setName(File(newPath).name)
                pics[viewPager!!.currentItem].setBaseId(File(newPath).path)
            }
            // Other pages listen for RENAME_FILE_NAME_FROM_OTHER_PAGE to pick up the new name; it
            // is sent only while attached.
            val intent = Intent("RENAME_FILE_NAME_FROM_OTHER_PAGE")
            if(isAdded){
                requireContext().sendBroadcast(intent)
            }
            updateTitle(viewPager!!.currentItem)
        }
    }

    /**
     * Cloud rename (type 23): copies the first returned LcgFile's name to both the visible entry
     * and its LcgFile. An empty result sets both names to null.
     */
    override fun onOperationCompleted(type: Int, result: Collection<LcgFile>?, mine: Boolean) {
        super.onOperationCompleted(type, result, mine)
        val renamedFile = result?.firstOrNull()
        LogUtil.d("ImagePreFragment", "onComplete:action is:" + type + "file is:" + renamedFile)
        if (type == 23) {
            AppLogger.info("ImagePreFragment", "onComplete:rename lcgFile is $result")
            activity?.setResult(Activity.RESULT_OK)
            val currentPic = pics[viewPager!!.currentItem]
            currentPic.setName(renamedFile?.getFileName())
            val file = pics[viewPager!!.currentItem].getFile() as LcgFile
            file.setFileName(renamedFile?.getFileName())
            updateTitle(viewPager!!.currentItem)
        }
    }

    /**
     * Upload works by opening the storage picker in select mode with upload_immediately set. The
     * file is passed through the global FileUtils.selectedFiles, and the static sEnableFlag is set
     * before starting. Request code 132 tags the result.
     */
    private fun uploadFile(fileInfo: FileInfo) {
        FileUtils.selectedFiles.clear()

        FileUtils.selectedFiles.add(fileInfo)
        NStorageDetailFragment.sEnableFlag = true
        val intent = Intent(activity, NStorageDetailActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.putExtra("com.syteza.filemanager.select_mode", true)
        intent.putExtra("com.syteza.filemanager.upload_immediately", true)
        intent.putExtra("KEY_EXTRA", "1")
        startActivityForResult(intent, 132)
    }

    /**
     * Called by the adapter pages. isToPlay plays videoPath and broadcasts PLAY_VIDEO true only if
     * opening succeeded. Otherwise filePath opens in a viewer activity when it starts with "http",
     * or through FileOpener when it is a local path.
     */
    fun openPreviewFile(filePath: String, isToPlay: Boolean) {
        if (isToPlay) {
            activity?.let {
                if (FileOpener.getInstance().openFileSimple(it, videoPath) { }) {
                    val intent = Intent("PLAY_VIDEO")
                    intent.putExtra("IS_PLAY_VIDEO_KEY", true)
                    if(isAdded){
                        requireContext().sendBroadcast(intent)
                    }
                }
            }
        } else {
            activity?.let {
                if (filePath.startsWith("http") || filePath.startsWith("https")) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(filePath)
                    it.startActivity(intent)
                } else {
                    FileOpener.getInstance().openFileSimple(it, filePath) {}
                }
            }
        }
    }

    /**
     * Like setBarsVisible but flips the current state. It also toggles the navigation bar, and it
     * catches errors from the system-UI calls so a failed call only logs.
     */
    fun toggleBars() {
        mShowBars = !mShowBars
        val isNull = hideBarsIfNeeded()
        if(!isNull){
            bottomToolBar?.visibility = if (mShowBars && !mIsPrivate) View.VISIBLE else View.INVISIBLE
            privateToolBar?.visibility = if (mShowBars && mIsPrivate) View.VISIBLE else View.INVISIBLE
            bottomBackground!!.visibility = if (mShowBars) View.VISIBLE else View.INVISIBLE
        }
        titleBarLayout!!.visibility =if (mShowBars) View.VISIBLE else View.INVISIBLE
        topBarView!!.visibility = if (mShowBars) View.VISIBLE else View.INVISIBLE
        // The bar views were already updated; only the system-bar calls need an activity.
        if (activity == null) return
        try {
            StatusBarUtils.setStatusBarVisible(requireActivity(), mShowBars)
            SystemUiUtils.setNavigationBarVisible(requireActivity(), mShowBars)
        }catch (e:Exception){
            AppLogger.error("ImagePreFragment", e.stackTraceToString())
        }

    }

    /**
     * Keeps the bottom bar in step with the current page. After a failed image load it hides both
     * bars and the "view original" button. Otherwise it rebuilds the items and shows the bar for
     * the current mode when bars are on.
     */
    fun updateBottomBar() {
        if (hideBarsIfNeeded()){
            return
        }
        val info = getCurrentFile() ?: return
        val isShowing = imagePreAdapter?.hasLoadFailed(info) ?: false
        if (isShowing) {
            bottomToolBar?.visibility = View.INVISIBLE
            privateToolBar?.visibility = View.INVISIBLE
            bottomBackground!!.visibility = View.INVISIBLE
            showViewOriginView(false)
        } else {
            updateToolBar(info)
            bottomToolBar!!.visibility = if (mShowBars && !mIsPrivate) View.VISIBLE else View.INVISIBLE
            privateToolBar!!.visibility = if (mShowBars && mIsPrivate) View.VISIBLE else View.INVISIBLE
            bottomBackground!!.visibility = if (mShowBars) View.VISIBLE else View.INVISIBLE
        }
    }
    /**
     * Used to enter full-screen viewing: hides every bar and the "view original" button.
     */
    fun hideAllBars() {
        setBarsVisible(false)
        showViewOriginView(false)
    }
    /**
     * Any loaded image hides the "view original" button, as long as there is a current page.
     */
    fun onImageLoaded(baseFileInfo: BaseFileInfo) {
        val info = getCurrentFile() ?: return
        showViewOriginView(false)
    }

    /**
     * Showing the bars again re-runs updateFileStatus, so the "view original" and progress state
     * match the current entry.
     */
    fun showBars() {
        setBarsVisible(true)
        updateFileStatus()
    }
    /**
     * Does nothing when there is no current file; a failed load always hides the button, whatever
     * show says.
     */
    fun showViewOriginView(show: Boolean) {
        LogUtil.d("ImagePreFragment", "showViewOriginView:$show")
        val info = getCurrentFile() ?: return
        if (AppGlobals.initialFlag) {
            viewOriginView?.visibility = View.GONE
        } else {
            // "view original" is hidden on builds where AppGlobals.initialFlag is set, on pages needing
            // hidden bars, or when show is false.
            viewOriginView?.visibility = if (imagePreAdapter?.hasLoadFailed(info) == true || !show) View.GONE else View.VISIBLE
        }
    }
    /**
     * Progress events are dropped while the page is not really visible, and super.onEvent does not
     * see them either. Events without a uuid stop after super. Remote RESTORE events and cloud
     * RESTORE/PRIVATE_RESTORE events update the matching entry's status and post a refresh; other
     * task types are ignored.
     */
    override fun onEvent(event: ProgressEvent) {
        if (!isRealVisible()) return

        super.onEvent(event)
        LogUtil.d("ImagePreFragment", "event is :$event")
        if (TextUtils.isEmpty(event.uuid)) {
            return
        }
        if (event.holderType == MessageCenter.HolderType.REMOTE) {
            if (event.taskType == TaskHolder.TaskType.RESTORE) {
                var result = findRemoteFile(event)
                if (result == null){
                    return
                }
                val remoteKey = "${result.deRegId}_${result.localfileid}"
                // Progress is stored as a double; updateFileStatus turns it into the "42.0%"-style
                // text.
                result.progress = event.progress.toDouble()
                // Success and failure both end the download and set IDLE, but only success
                // refreshes the adapter; failure shows a toast instead.
                if(event.isRemoteTaskSuccessed()){
                    LogUtil.d("ImagePreFragment", "${remoteKey} is finish")
                    downloadingRemoteKeys.remove(remoteKey)
                    result.status = LcgFile.FileStatus.IDLE
                    notifyDataChanged()
                }else if(event.isRemoteTaskFailed()){
                    LogUtil.d("ImagePreFragment", "${remoteKey} is failed")
                    downloadingRemoteKeys.remove(remoteKey)
                    result.status = LcgFile.FileStatus.IDLE
                    ToastUtils.showToastMessage(context, getString(R.string.remote_download_failed_toast))
                }else if(event.isRemoteTaskRunning()){
                    LogUtil.d("ImagePreFragment", "${remoteKey} is Running")
                    result.status = LcgFile.FileStatus.DOWNLOADING
                    // Guarded so a file that reports running many times is listed once.
                    if(!downloadingRemoteKeys.contains(remoteKey)){
                        downloadingRemoteKeys.add("${result.deRegId}_${result.localfileid}")
                    }
                }else{
                    LogUtil.d("ImagePreFragment", "${remoteKey} is else")
                    downloadingRemoteKeys.remove(remoteKey)
                }
                // The status refresh runs later on the traffic handler, so the current page is
                // looked up again there.
                getHandlerForTraffic().post { refreshRemoteStatus(this) }
            }

        } else { // 云空间
            var result = findCloudFile(event)
            if (result == null) return
            if (event.taskType == TaskHolder.TaskType.RESTORE || event.taskType == TaskHolder.TaskType.PRIVATE_RESTORE) {
                // At 100 or more the transfer is done: uuids starting with "file:" become IDLE,
                // the rest ON_SERVER. Below 100 the same prefix picks UPLOADING, otherwise
                // DOWNLOADING. Example: uuid "abc", progress 40 → DOWNLOADING.
                if (event.progress >= 100) {
                    result.setStatus(
                        if (event.uuid!!.startsWith("file:"))
                            LcgFile.FileStatus.IDLE
                        else
                            LcgFile.FileStatus.ON_SERVER
                    )
                    notifyDataChanged()
                } else {
                    result.setStatus(
                        if (event.uuid!!.startsWith("file:"))
                            LcgFile.FileStatus.UPLOADING
                        else
                            LcgFile.FileStatus.DOWNLOADING
                    )
                }
                // Refreshes mask, bar and file status for the current page, not only for the file
                // named in the event.
                getHandlerForTraffic().post { refreshCloudStatus(this) }
            }
        }
    }
}
