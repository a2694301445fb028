/*
 * Displays a PDF taken from the host activity's intent URI and offers bottom-bar operations on
 * that file, either for an ordinary file or for a private-space file when the intent sets
 * "isPrivate". onCreateView reads the intent extras, and initViews chooses one of the two
 * toolbars. A coroutine then resolves the file's metadata into currentFile while PDFView loads the
 * URI directly. Toolbar taps go through handleFileOperation or handleSecretOperation to
 * FileOperations and to helpers inherited from the base fragment. Later results arrive through
 * onAutoBackupResult, dealMoveOut, collectSelectedPaths and onOperationEnd, which read the shared
 * currentFile, secretFile, fileAdapter and isPrivate state and either finish the activity or
 * update the title.
 */
package com.syteza.filemanager.pdf

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentUris
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope

import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.util.FitPolicy
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.lenovo.leos.cloud.lcp.safeBox.data.entry.SecretFileAdapter
import com.lenovo.leos.cloud.lcp.safeBox.data.entry.SecretFileInfo
import com.syteza.filemanager.HandlerHelper
import com.syteza.filemanager.BaseFileInfo
import com.syteza.filemanager.R
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.cloud.NStorageDetailActivity
import com.syteza.filemanager.cloud.NStorageDetailFragment
import com.syteza.filemanager.common.OpFragmentResultDelegate
import com.syteza.filemanager.controller.FileOperations
import com.syteza.filemanager.controller.FileOpener
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.mirror.sync.RemoteFileTaskInfo
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil
import com.syteza.filemanager.mirror.utils.AndroidDataAccess
import com.syteza.filemanager.permission.PermissionHelper
import com.syteza.filemanager.privacySpace.PrivacySpaceAccessHelper
import com.syteza.filemanager.shortcut.ShortCutManager
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.EventBusTag
import com.syteza.filemanager.utils.StorageVolumeUtils
import com.syteza.filemanager.utils.FileUtils
import com.syteza.filemanager.utils.ToastUtil
import com.syteza.filemanager.utils.TrackEvents
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomBarItem
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomToolBar

import feature.FeatureFlags

import org.greenrobot.eventbus.Subscribe

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Subclasses the storage detail fragment so that it can call inherited helpers such as
 * startPasteSelectPath, renameFile, requestTransfer and getNetworkType. It registers itself as the
 * callback for its own FileOperations instance.
 */
class PdfFragment : NStorageDetailFragment(), FileOperations.OperationCallback {
    private var pageNumberView: TextView? = null
    private var headerView: View? = null
    private var titleView: TextView? = null
    private var closeButton: ImageView? = null
    private var fileToolBar: FmBottomToolBar? = null
    private var secretToolBar: FmBottomToolBar? = null
    private var footerView: View? = null
    private var pdfView: PDFView? = null
    private var uploadItem: FmBottomBarItem? = null
    private var sendItem: FmBottomBarItem? = null
    private var copyItem: FmBottomBarItem? = null
    private var cutItem: FmBottomBarItem? = null
    private var openItem: FmBottomBarItem? = null
    private var shareItem: FmBottomBarItem? = null
    private var renameItem: FmBottomBarItem? = null
    private var deleteItem: FmBottomBarItem? = null
    private var privacySpaceItem: FmBottomBarItem? = null
    private var shortcutItem: FmBottomBarItem? = null
    private var secretMoveItem: FmBottomBarItem? = null
    private var secretDeleteItem: FmBottomBarItem? = null
    private var secretRenameItem: FmBottomBarItem? = null
    private var secretMoveOutItem: FmBottomBarItem? = null
    /**
     * Stays null until the coroutine in onCreateView finishes, and also stays null when the
     * metadata lookup fails. Toolbar handlers return early while it is null.
     */
    private var currentFile: FileInfo? = null
    /**
     * Read from the "secretFileInfo" intent extra. The secret toolbar ignores taps while this is
     * null.
     */
    private var secretFile: SecretFileInfo? = null
    /**
     * Decides which toolbar is shown and which of currentFile or secretFile the selection and
     * completion callbacks compare against.
     */
    private var isPrivate = false
    /**
     * Restored from the "START_PAGE" saved-state key and passed to defaultPage, so a recreated
     * view reopens on the same page.
     */
    private var startPage = 0
    /**
     * The first onPageScroll event only sets this flag. Only later events with a positive offset
     * hide the bars, so the scroll reported while the document first loads leaves them visible.
     */
    private var pageScrolled = false
    /**
     * While true, setToolbarVisible ignores further calls. The flag is cleared 30 ms after each
     * change.
     */
    private var toolbarAnimating = false
    /**
     * Set to a SecretFileAdapter by the move and move-out actions. getSecretFileName, dealMoveOut
     * and onAutoBackupResult read it afterwards, so they depend on one of those actions having run
     * first.
     */
    private var fileAdapter: BaseFileInfo? = null
    private var toolbarVisible = true

    /**
     * Wildcard MIME type handed to shareFiles for the single shared path.
     */
    private var shareMimeType: String = "*/*"
    /**
     * Read once, when the lazy fileOperations is first built. Changing it later does not affect an
     * existing FileOperations.
     */
    private var storageName: IStorage.Name = IStorage.Name.EMMC
    /**
     * Built lazily on first use, after the fragment exists, with this fragment as its operation
     * callback.
     */
    private val fileOperations: FileOperations by lazy { FileOperations(this, storageName) }
    /**
     * Wraps fileOperations together with a listener that holds this fragment. onFragmentResult
     * tries it before the base class.
     */
    private val opResultDelegate: OpFragmentResultDelegate by lazy {
        OpFragmentResultDelegate(fileOperations, OpFragmentResultListener(this))
    }

    /**
     * Resolves metadata in two stages. It first queries the URI itself for display name, path and
     * size. It then searches the primary volume's MediaStore Files table for a row that matches
     * all three values, to get the id and the modification time. It returns null when the first
     * query fails, has no row, or gives an empty name.
     */
    @SuppressLint("Range")
    private fun queryMediaFileInfo(data: Uri): FileInfo? {
        val projection = arrayOf(
            MediaStore.MediaColumns._ID,
            MediaStore.Files.FileColumns.DURATION,
            MediaStore.MediaColumns.OWNER_PACKAGE_NAME,
            MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.SIZE
        )
        var fileInfo: FileInfo? = null
        // A failing query leaves a null cursor, which falls through to the null return below.
        val cursor = try {
            requireContext().contentResolver.query(data, null, null, null, null)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        try {
            // Only the first row of the URI's result is read.
            if (cursor != null && cursor.moveToNext()) {
                val name =
                    cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME))
                // A return inside try still runs the finally block, so the cursor is closed on
                // this path too.
                if (TextUtils.isEmpty(name)) {
                    AppLogger.debug("PdfReaderActivity", "getItemList $name skip")
                    return null
                }
                fileInfo = FileInfo().apply {
                    mimeType = "application/pdf"
                    flagged = false
                    isDir = false
                    fileName =
                        cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME))
                    filePath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA))
                    fileSize = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        if (fileInfo == null) {
            return null
        }
        try {
            // The lookup succeeds only when the path, the size (as a string) and the name all
            // match exactly. Otherwise the id, time and url stay unset.
            val selection =
                "${MediaStore.MediaColumns.DATA}=? and ${MediaStore.MediaColumns.SIZE}=? and ${MediaStore.MediaColumns.DISPLAY_NAME}=?"
            val selectionArgs =
                arrayOf(fileInfo.filePath, fileInfo.fileSize.toString(), fileInfo.fileName)
            val cursor2 = requireContext().contentResolver.query(
                MediaStore.Files.getContentUri(StorageVolumeUtils.getPrimaryVolumeName()),
                projection,
                selection,
                selectionArgs,
                null
            )
            try {
                if (cursor2 != null && cursor2.moveToNext()) {
                    // url is built by appending the MediaStore id to the original data URI, not to
                    // the Files content URI.
                    fileInfo.id = cursor2.getLong(cursor2.getColumnIndex(MediaStore.MediaColumns._ID))
                    fileInfo.modifiedTimeMillis =
                        cursor2.getLong(cursor2.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED)) * 1000
                    fileInfo.url = ContentUris.withAppendedId(data, fileInfo.id)
                }
            } catch (e2: Exception) {
                e2.printStackTrace()
            } finally {
                cursor2?.close()
            }
        } catch (e3: Exception) {
            e3.printStackTrace()
        }
        return fileInfo
    }

    /**
     * Returns the last path segment of the adapter's secret path. For example, "/a/b/doc.pdf"
     * gives "doc.pdf". It is called only after the move action has set fileAdapter.
     */
    private fun getSecretFileName(): String? {
        return (fileAdapter?.file as SecretFileInfo).sFilePath?.substringAfterLast("/")
    }

    private class OpFragmentResultCallback(
        private val fragment: PdfFragment
    ) {
    }

    /**
     * Looks up the system status-bar dimension by name on each read. initViews uses it to move the
     * top bar below the status bar.
     */
    @get:SuppressLint("InternalInsetResource")
    private val statusBarHeight: Int
        get() {
            val resourceId =
                resources.getIdentifier("status_bar_height", "dimen", "android")
            return resources.getDimensionPixelSize(resourceId)
        }

    /**
     * Makes the secret bar visible and the file bar INVISIBLE, which keeps its layout space. It
     * caches the four secret items so setSecretBarItemsEnabled can toggle them.
     */
    private fun setupSecretToolBar() {
        secretToolBar?.visibility = View.VISIBLE
        fileToolBar?.visibility = View.INVISIBLE
        secretToolBar?.setAnimationEnabled(false)
        secretToolBar?.setOnSelectoinChangeListener { _, id ->
            if (secretFile != null) {
                handleSecretOperation(id)
            }
        }
        secretMoveItem = secretToolBar?.getItemById(R.id.secret_toolbar_move)
        secretDeleteItem = secretToolBar?.getItemById(R.id.secret_toolbar_delete)
        secretRenameItem = secretToolBar?.getItemById(R.id.secret_toolbar_rename)
        secretMoveOutItem = secretToolBar?.getItemById(R.id.toolbar_move_out)
    }

    /**
     * Taps are ignored until currentFile has a path. For paths under Android/data the code first
     * checks directory access. Without access it starts the access request through
     * pickFileLauncher and drops the tap, so the user must tap again after granting access.
     */
    private fun setupFileToolBar() {
        secretToolBar?.visibility = View.INVISIBLE
        fileToolBar?.visibility = View.VISIBLE
        fileToolBar?.setAnimationEnabled(false)
        fileToolBar?.setOnSelectoinChangeListener { _, id ->
            if (currentFile?.filePath != null) {
                val path = currentFile?.filePath!!
                if (AndroidDataAccess.isAndroidDataPath(path)) {
                    val fileCtx = requireContext()
                    if (!AndroidDataAccess.canAccess(fileCtx, path)) {
                        LogUtil.d("PdfFragment", "未授权")
                        AndroidDataAccess.requestAccessForPath(
                            requireContext(),
                            path,
                            pickFileLauncher
                        )
                    } else {
                        LogUtil.d("PdfFragment", "已授权")
                        // The document file is fetched only once and then reused for later
                        // operations on the same file.
                        if (currentFile?.documentFile == null) {
                            currentFile?.documentFile =
                                AndroidDataAccess.getDocumentFile(requireContext(), path)
                        }
                        handleFileOperation(id)
                    }
                } else {
                    handleFileOperation(id)
                }
            }
        }
        uploadItem = fileToolBar?.getItemById(R.id.toolbar_upload)
        sendItem = fileToolBar?.getItemById(R.id.toolbar_send)
        copyItem = fileToolBar?.getItemById(R.id.toolbar_copy)
        cutItem = fileToolBar?.getItemById(R.id.toolbar_cut)
        openItem = fileToolBar?.getItemById(R.id.toolbar_open)
        shareItem = fileToolBar?.getItemById(R.id.toolbar_share)
        renameItem = fileToolBar?.getItemById(R.id.toolbar_rename)
        deleteItem = fileToolBar?.getItemById(R.id.toolbar_delete)
        privacySpaceItem = fileToolBar?.getItemById(R.id.toolbar_private)
        shortcutItem = fileToolBar?.getItemById(R.id.toolbar_shortcut)
        // The privacy-space item is hidden entirely when the feature flag disables it.
        if (FeatureFlags.isPrivacySpaceDisabled()) {
            privacySpaceItem?.visibility = View.GONE
        } else {
            privacySpaceItem?.visibility = View.VISIBLE
        }
    }

    /**
     * Runs only when the intent carries a data URI. When there is no URI, the toolbars and the
     * close button never get listeners.
     */
    private fun initViews(view: View) {
        this.pdfView = view.findViewById(R.id.pdf_viewer)
        this.pageNumberView = view.findViewById(R.id.page_number_indicator)
        this.headerView = view.findViewById(R.id.header_layout)
        this.fileToolBar = view.findViewById(R.id.file_op_toolbar)
        this.secretToolBar = view.findViewById(R.id.secret_op_toolbar)
        this.footerView = view.findViewById(R.id.bottom_bar_layout)
        this.titleView = view.findViewById(R.id.title)
        this.closeButton = view.findViewById(R.id.back)
        val topBar = view.findViewById<View>(R.id.top_bar_layout)
        // The cast requires the top bar's parent to be a RelativeLayout. The top margin equals the
        // status-bar height so the bar sits below it.
        val layoutParams = topBar?.layoutParams as RelativeLayout.LayoutParams
        layoutParams.setMargins(0, statusBarHeight, 0, 0)
        topBar.layoutParams = layoutParams
        // Tapping the page toggles the header and the toolbars.
        pdfView?.setOnClickListener {
            setToolbarVisible(!this.toolbarVisible)
        }
        if (isPrivate) {
            setupSecretToolBar()
        } else {
            setupFileToolBar()
        }
        closeButton?.setOnClickListener {
            closePdf()
        }
    }

    /**
     * A dialog asked to close the action mode; the viewer has none, so it shows its bars again.
     */
    fun onOpFragmentResult() {
        setToolbarVisible(true)
    }

    /**
     * Finishing the host activity is the only effect that closing the viewer has.
     */
    fun closePdf() {
        activity?.finish()
        pdfView?.currentPage
    }

    /**
     * Dispatches by toolbar item id. It works on a local copy of currentFile, so later changes to
     * that field do not affect a running branch.
     */
    private fun handleFileOperation(id: Int) {
        val file = currentFile ?: return
        when (id) {
            R.id.toolbar_upload -> {
                // A network type of -1 is treated as offline: the user sees the no_network toast
                // and nothing is uploaded.
                if (getNetworkType() == -1) {
                    ToastUtil.showToast(requireContext(), R.string.no_network)
                    return
                }
                AppLogger.info("PdfReaderActivity", "FileOperation::upfile")
                // Upload branches in order: a logged-in user goes straight to destination
                // selection; otherwise, if accounts are supported, the GET_ACCOUNTS permission is
                // requested; otherwise the view model's default login check runs.
                if (LsfWrapper.isLoggedIn()) {
                    startUploadSelect(file)
                } else if (PermissionHelper.isAccountSupported(requireContext())) {
                    requestPermissions(arrayOf(Manifest.permission.GET_ACCOUNTS), false)
                } else {
                    cloudViewModel.checkAccountLoginDefault()
                }
            }

            R.id.toolbar_copy -> {
                AppLogger.info("PdfReaderActivity", "FileOperation::copy")
                // The shared FileUtils.fileInfos list is cleared and refilled with this single
                // file before the copy, so it holds only this file.
                FileUtils.fileInfos.clear()
                FileUtils.fileInfos.add(file)
                val pathsToCopy = ArrayList<String?>()
                pathsToCopy.add(file.filePath)
                // The paste-destination picker opens only when copyFiles reports success.
                if (fileOperations.copyFiles(pathsToCopy)) {
                    startPasteSelectPath()
                }
            }

            R.id.toolbar_share -> {
                AppLogger.info("ImagePreFragment", "FileOperation::share")
                val sharePaths = ArrayList<String>()
                sharePaths.add(file.filePath)
                fileOperations.shareFiles(requireContext(), sharePaths, this.shareMimeType)
            }

            R.id.toolbar_cut -> {
                AppLogger.info("ImagePreActivity", "FileOperation::cut")
                FileUtils.fileInfos.clear()
                FileUtils.fileInfos.add(file)
                val pathsToCut = ArrayList<String?>()
                pathsToCut.add(file.filePath)
                // Unlike copy, a successful cut also finishes the viewer after the picker is
                // started.
                if (fileOperations.cutFiles(pathsToCut)) {
                    startPasteSelectPath()
                    activity?.finish()
                }
            }

            R.id.toolbar_delete -> fileOperations.showProperties(currentFile)
            R.id.toolbar_open -> {
                AppLogger.info(
                    "ImagePreActivity",
                    "FileOperation::open, file.filePath" + file.filePath
                )
                FileOpener.getInstance().openFile(activity, file.filePath, null)
            }

            R.id.toolbar_send -> {
                val sendList = ArrayList<FileInfo?>().apply { add(file) }
                // Wraps the file in a one-element list and passes its class's simple name as the
                // last argument.
                shareToNearbyDevices(sendList, null, null, file.javaClass.simpleName)
            }

            R.id.toolbar_rename -> {
                AppLogger.info("ImagePreFragment", "FileOperation::rename")
                fileOperations.extractFile(file.filePath, null, null)
            }

            R.id.toolbar_private -> {
                TrackEvents.trackEvent(
                    direction = "out",
                    storage = "local",
                    eventName = "Move_To_Privacy_Space"
                )
                // Launches migration into the private space through the base fragment's activity
                // launcher.
                PrivacySpaceAccessHelper.launchMigrationFile(
                    requireActivity(),
                    getActivityLauncher()
                )
            }

            R.id.toolbar_shortcut -> {
                if (file != null) {
                    ShortCutManager.pinShortcut(requireContext(), file)
                }
            }
        }
    }

    /**
     * Dispatches secret-toolbar ids and works on a local copy of secretFile. The delete action
     * goes through moveOutOfSafeBox with a one-element list.
     */
    private fun handleSecretOperation(id: Int) {
        val currentSecretFile = secretFile ?: return
        when (id) {
            R.id.secret_toolbar_delete -> {
                val selectedList =
                    ArrayList<SecretFileInfo?>().apply { add(currentSecretFile) }
                TrackEvents.trackEvent(
                    eventName = "Privacy_Space_File_Option",
                    action = "delete"
                )
                moveOutOfSafeBox(selectedList.filterNotNull(), null)
            }

            R.id.secret_toolbar_move -> {
                TrackEvents.trackEvent(
                    eventName = "Privacy_Space_File_Option",
                    action = "move"
                )
                // fileAdapter must be set before the picker starts, because getSecretFileName and
                // the later dealMoveOut event read it.
                fileAdapter = SecretFileAdapter(secretFile)
                val secretFilePaths = ArrayList<String?>()
                secretFilePaths.add(secretFile?.sFilePath!!)
                fileOperations.cutFiles(secretFilePaths)
                startSafeBoxPathSelect(0, getSecretFileName())
            }

            R.id.secret_toolbar_rename -> {
                TrackEvents.trackEvent(
                    eventName = "Privacy_Space_File_Option",
                    action = "rename"
                )
                // Passes a null LcgFile, so the rename works only on the secret file.
                renameFile(fileOperations, secretFile, null as LcgFile?)
            }

            R.id.toolbar_move_out -> {
                TrackEvents.trackEvent(
                    eventName = "Privacy_Space_File_Option",
                    action = "move_out"
                )
                // The chosen destination comes back later as a "safebox_move_out_local" event,
                // which dealMoveOut turns into a transfer of this adapter's path.
                fileAdapter = SecretFileAdapter(secretFile)
                startMoveOutPathSelect()
            }
        }
    }

    private fun setTitle(str: String?) {
        this.titleView?.text = str
    }

    /**
     * Called with false when the intent has no secret file, so none of the private actions can be
     * tapped.
     */
    private fun setSecretBarItemsEnabled(enabled: Boolean) {
        secretMoveItem?.isEnabled = enabled
        secretDeleteItem?.isEnabled = enabled
        secretRenameItem?.isEnabled = enabled
        secretMoveOutItem?.isEnabled = enabled
    }

    /**
     * Called with false when the resolved metadata has no path, since every file operation needs
     * one.
     */
    private fun setFileBarItemsEnabled(enabled: Boolean) {
        uploadItem?.isEnabled = enabled
        sendItem?.isEnabled = enabled
        copyItem?.isEnabled = enabled
        cutItem?.isEnabled = enabled
        openItem?.isEnabled = enabled
        shareItem?.isEnabled = enabled
        renameItem?.isEnabled = enabled
        deleteItem?.isEnabled = enabled
        privacySpaceItem?.isEnabled = enabled
        shortcutItem?.isEnabled = enabled
    }

    /**
     * Calls that arrive within 30 ms of the previous change are dropped, so a burst of scroll
     * events together with a tap cannot flip the bars back and forth. The header and footer use
     * GONE, the toolbars use INVISIBLE, and only the toolbar that matches isPrivate can become
     * visible.
     */
    private fun setToolbarVisible(show: Boolean) {
        if (!toolbarAnimating) {
            toolbarAnimating = true
            this.toolbarVisible = show
            headerView?.visibility = if (this.toolbarVisible) View.VISIBLE else View.GONE
            fileToolBar?.visibility =
                if (this.toolbarVisible && !isPrivate) View.VISIBLE else View.INVISIBLE
            secretToolBar?.visibility =
                if (this.toolbarVisible && isPrivate) View.VISIBLE else View.INVISIBLE
            footerView?.visibility = if (this.toolbarVisible) View.VISIBLE else View.GONE
            // The guard is cleared on the main handler. If that message never runs, every later
            // toggle is ignored.
            HandlerHelper.getMainHandler()
                .postDelayed({ toolbarAnimating = false }, 30L)
        }
    }

    /**
     * Returns 0 when the view is missing. onSaveInstanceState stores this value as the start page.
     */
    fun getCurrentPage(): Int {
        if (pdfView != null) {
            LogUtil.e("zhangsantest", "getCurrentPage is:${pdfView!!.currentPage}")
        } else {
            LogUtil.e("zhangsantest", "getCurrentPage pdfview is null")
        }
        return pdfView?.currentPage ?: 0
    }

    /**
     * Registered in a property initializer, which means before the fragment is created, as the
     * Activity Result API requires. On RESULT_OK it persists the granted URI permission and shows
     * a tip. The pending operation is not run again.
     */
    private val pickFileLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            AndroidDataAccess.persistPickedUriPermission(requireActivity(), result)
            ToastUtil.showToastMessage(requireContext(), getString(R.string.go_setting_tip))
        }
    }

    /**
     * Puts the file in the shared fileInfos list and sets the static sEnableFlag. It then opens
     * the storage detail activity in select mode with immediate upload, using request code 132.
     */
    private fun startUploadSelect(fileInfo: FileInfo) {
        FileUtils.fileInfos.clear()
        FileUtils.fileInfos.add(fileInfo)
        NStorageDetailFragment.sEnableFlag = true
        val intent = Intent(activity, NStorageDetailActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            putExtra("com.syteza.filemanager.select_mode", true)
            putExtra("com.syteza.filemanager.upload_immediately", true)
            putExtra("KEY_EXTRA", "1")
        }
        startActivityForResult(intent, 132)
    }

    /**
     * Returns 0 as the title resource; the title is set from the file name instead.
     */
    override fun getTitleResId(): Int {
        return 0
    }

    /**
     * Handles only the "LOCAL" data type. The activity finishes when the task list stored under
     * that key contains the shown file's path. In private mode only the secret path is checked,
     * taken from fileAdapter first and from secretFile as a fallback.
     */
    override fun onAutoBackupResult(dataType: String, resultCode: Int, args: ArrayList<String>?) {
        super.onAutoBackupResult(dataType, resultCode, args)
        if (dataType == "LOCAL") {
            val localUrlList = RemoteTaskUtil.taskMap["LOCAL"] as ArrayList<String>?
            if (isPrivate) {
                val canFinish = localUrlList?.contains((fileAdapter?.file as? SecretFileInfo)?.sFilePath ?: secretFile?.sFilePath) ?: false
                if (canFinish) {
                    activity?.finish()
                    return
                }
                return
            }
            val filePath = currentFile?.filePath
            val isInList = localUrlList?.contains(filePath) ?: false
            if (isInList) {
                activity?.finish()
            }
        }
    }

    /**
     * EventBus subscriber matched by tag prefix. A "safebox_move_out_local" event carries the
     * destination as a non-empty string and transfers the adapter's secret path there. A
     * "safebox_move_sus" event carries a list of ids and finishes the viewer when the list
     * contains the adapter's baseId.
     */
    @Subscribe
    fun dealMoveOut(eventBusTag: EventBusTag) {
        val tag = eventBusTag.tag.orEmpty()
        if (tag.startsWith("safebox_move_out_local")) {
            val obj = eventBusTag.content as? String ?: return
            if (obj.length == 0) {
                return
            }
            val from = ArrayList<String>()
            val filePath = (this.fileAdapter?.file as SecretFileInfo).sFilePath
            if (filePath != null) {
                from.add(filePath)
            }
            requestTransfer(from, obj, null, null, false)
        } else if (eventBusTag.tag.orEmpty().startsWith("safebox_move_sus")) {
            val objList = eventBusTag.content as ArrayList<String>
            val baseId = this.fileAdapter?.baseId
            val hasFileId = objList.contains(baseId)
            if (hasFileId) {
                activity?.finish()
            }
        }
    }

    /**
     * For request type 1, returns a list holding the one path of the active mode. The list is
     * empty when that path is null. Every other request type returns null.
     */
    override fun getSelectedItems(requestType: Int): List<Any>? {
        if (requestType == 1) {
            val selectedPaths = ArrayList<Any>()
            if (!isPrivate) {
                currentFile?.filePath?.let { selectedPaths.add(it) }
            } else {
                secretFile?.sFilePath?.let { selectedPaths.add(it) }
            }
            return selectedPaths
        }
        return null
    }

    /**
     * If the intent has no data URI, the inflated layout is returned with no views wired up and no
     * document loaded.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        var view: View? = null
        // Falls back to page 0 on first creation or when the key is absent.
        this.startPage = savedInstanceState?.getInt("START_PAGE", 0) ?: 0
        val inflatedView = inflater.inflate(R.layout.fragment_pdf, container, false)
        if (inflatedView != null) {
            TrackEvents.trackPageEvent(pageName = "PDF_reader")
            val data = activity?.intent?.data
            isPrivate = activity?.intent?.getBooleanExtra("isPrivate", false) ?: false
            secretFile = activity?.intent?.getParcelableExtra("secretFileInfo")
            view = if (data != null) {
                initViews(inflatedView)
                // Runs on Main. The document-provider lookup switches to IO by itself, but
                // queryMediaFileInfo runs its queries on the main thread. The branch is chosen by
                // whether the URI string contains the external-storage documents authority.
                lifecycleScope.launch(Dispatchers.Main) {
                    val uri = data.toString()
                    currentFile = if (!uri.contains("content://com.android.externalstorage.documents")) {
                        queryMediaFileInfo(data)
                    } else {
                        getAndroidDataFileInfo(data)
                    }
                    // In normal mode the title is set only when metadata was found. In private
                    // mode the title is taken from currentFile, which may be null, and the bar is
                    // disabled only when secretFile is missing.
                    if (!isPrivate) {
                        currentFile?.let {
                            if (it.filePath == null) {
                                setFileBarItemsEnabled(false)
                            }
                            titleView?.text = currentFile?.fileName
                        }
                    } else {
                        if (secretFile == null) {
                            setSecretBarItemsEnabled(false)
                        }
                        titleView?.text = currentFile?.fileName
                    }
                }
                // The PDF loads straight from the URI, independently of the metadata coroutine.
                // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE, which fits by height; any
                // other orientation fits by width.
                pdfView?.apply {
                    fromUri(data)?.swipeHorizontal(false)?.pageFitPolicy(if (inflatedView.resources.configuration.orientation == 2) FitPolicy.HEIGHT else FitPolicy.WIDTH)
                        ?.onPageScroll { page, positionOffset ->
                            Log.d("PdfFragment", "onPageScroll: $page $positionOffset")
                            if (pageScrolled && positionOffset > 0.0f) {
                                setToolbarVisible(false)
                            } else {
                                pageScrolled = true
                            }
                        }?.enableAnnotationRendering(true)?.defaultPage(startPage)?.onError {
                            AppLogger.error("PdfFragment", it.message)
                        }?.spacing(8)?.onPageChange { page, pageCount ->
                            pageNumberView?.text = "${page + 1}/$pageCount"
                        }?.load()
                }
                inflatedView
            } else {
                inflatedView
            }
        }
        return view
    }

    /**
     * The delegate handles the result first. If it throws, the result goes to the base class
     * instead.
     */
    override fun onFragmentResult(requestKey: String, result: Bundle) {
        try {
            opResultDelegate.onFragmentResult(requestKey, result)
        } catch (e: Exception) {
            super.onFragmentResult(requestKey, result)
        }
    }

    /**
     * The key "START_PAGE" must match the one onCreateView reads.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("START_PAGE", getCurrentPage())
    }

    /**
     * Nothing happens when an operation starts.
     */
    override fun onOperationStart(
        operation: Int,
        targetPaths: Collection<String?>?,
        extra: String?,
        overwrite: Boolean
    ) {
    }

    /**
     * Only operation code 23 is handled. It marks the activity result OK, takes the new name and
     * path from the first result path (for example "/x/new.pdf" gives the name "new.pdf" with the
     * same path), broadcasts the change to other pages and refreshes the title.
     */
    override fun onOperationEnd(
        operation: Int,
        resultPaths: Collection<String?>?,
        success: Boolean
    ) {
        LogUtil.d(
            "PdfFragment",
            "onExComplete:action is:$operation" + "file is:${resultPaths?.firstOrNull()}"
        )
        if (operation == 23) {
            AppLogger.info("GalleryFragment", "onComplete:rename lcgFile is $resultPaths")
            activity?.setResult(Activity.RESULT_OK)
            currentFile?.fileName = resultPaths?.firstOrNull()?.let { File(it).name }
            currentFile?.filePath = resultPaths?.firstOrNull()?.let { File(it).path }
            requireContext().sendBroadcast(Intent("RENAME_FILE_NAME_FROM_OTHER_PAGE"))
            setTitle(currentFile?.fileName)
        }
    }

    /**
     * Acts only on type 102. In normal mode the activity finishes when an entry matches the
     * current file's path, name and size. In private mode only the secret path is compared with
     * each entry's path.
     */
    override fun collectSelectedPaths(
        fileList: List<FileInfo>?,
        result: List<LcgFile>?,
        remoteFileResults: List<RemoteFileTaskInfo>?,
        type: Int
    ) {
        super.collectSelectedPaths(fileList, result, remoteFileResults, type)
        if (type == 102) {
            if (!isPrivate) {
                fileList?.forEach {
                    if (it.filePath == currentFile?.filePath && it.fileName == currentFile?.fileName
                        && it.fileSize == currentFile?.fileSize
                    ) {
                        activity?.finish()
                    }
                }
            } else {
                fileList?.forEach {
                    if (secretFile?.sFilePath == it.filePath) {
                        activity?.finish()
                    }
                }
            }
        }
    }

    /**
     * Builds metadata from document-provider columns on the IO dispatcher. The path is derived
     * from the URI, the document id is read as a long, and url is the given URI itself. Unlike
     * queryMediaFileInfo it makes no second lookup, and an empty display name yields null.
     */
    @SuppressLint("Range")
    private suspend fun getAndroidDataFileInfo(data: Uri): FileInfo? {
        return withContext(
            Dispatchers.IO
        ) {
            var fileInfo: FileInfo? = null
            val cursor = try {
                val projection = arrayOf(
                    DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                    DocumentsContract.Document.COLUMN_DISPLAY_NAME,
                    DocumentsContract.Document.COLUMN_FLAGS,
                    DocumentsContract.Document.COLUMN_SIZE,
                    DocumentsContract.Document.COLUMN_LAST_MODIFIED
                )
                requireContext().contentResolver.query(data, projection, null, null, null)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            try {
                // Only the first row is read, and the cursor is closed in finally whichever branch
                // runs.
                if (cursor != null && cursor.moveToNext()) {
                    val _name: String? =
                        cursor.getString(cursor.getColumnIndex(DocumentsContract.Document.COLUMN_DISPLAY_NAME))
                    if (TextUtils.isEmpty(_name)) {
                        AppLogger.debug("PdfFragment", "getItemList " + _name + " skip")
                    } else {
                        fileInfo = FileInfo().apply {
                            mimeType = "application/pdf"
                            flagged = false
                            isDir = false
                            filePath = AndroidDataAccess.getPathFromUri(data)
                            fileName =
                                cursor.getString(cursor.getColumnIndex(DocumentsContract.Document.COLUMN_DISPLAY_NAME))
                            fileSize =
                                cursor.getLong(cursor.getColumnIndex(DocumentsContract.Document.COLUMN_SIZE))
                            id =
                                cursor.getLong(cursor.getColumnIndex(DocumentsContract.Document.COLUMN_DOCUMENT_ID))
                            url = data
                        }
                    }
                }
            } catch (e2: Exception) {
                e2.printStackTrace()
            } finally {
                cursor?.close()
            }
            fileInfo
        }
    }

    companion object {
    }
}
