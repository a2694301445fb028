/*
 * Shows one category of document files from a storage view model in a multi-choice GridView, with
 * text filtering, a selection mode that drives a bottom toolbar of file operations, drag-and-drop
 * out of the list, and live upload progress. Loaded data goes into allFiles, then through the
 * adapter's Filter into displayedFiles, which backs every grid position; listLock guards both
 * lists. Checked rows come from the GridView's checked positions and are mapped back to
 * displayedFiles whenever an action needs the files. After most changes the parent TabFragment is
 * asked to refresh, and it also receives the selection title and select-all state.
 */
package com.syteza.filemanager.common

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipDescription
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.Filter
import android.widget.Filterable
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.lenovo.leos.cloud.lcp.common.ProgressEvent
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.lenovo.leos.cloud.lcp.taskcenter.inter.TaskHolder
import com.syteza.filemanager.FileInfoHolder
import com.syteza.filemanager.GalleryActivity
import com.syteza.filemanager.R
import com.syteza.filemanager.Resource
import com.syteza.filemanager.absstorage.FileGroup
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.cloud.NStorageDetailActivity
import com.syteza.filemanager.cloud.NStorageDetailFragment
import com.syteza.filemanager.controller.AStorageDetailFragment
import com.syteza.filemanager.controller.FileIconResolver
import com.syteza.filemanager.controller.FileOperations
import com.syteza.filemanager.controller.KeyRegistry
import com.syteza.filemanager.controller.FileOpener
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.mirror.sync.RemoteFileTaskInfo
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil
import com.syteza.filemanager.mirror.utils.AndroidDataAccess
import com.syteza.filemanager.model.BaseViewModel
import com.syteza.filemanager.model.StorageViewModel
import com.syteza.filemanager.permission.PermissionHelper
import com.syteza.filemanager.privacySpace.PrivacySpaceAccessHelper
import com.syteza.filemanager.shortcut.ShortCutManager
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.BadgeDragShadowBuilder
import com.syteza.filemanager.utils.SettingUtils
import com.syteza.filemanager.utils.DataFormatUtils
import com.syteza.filemanager.utils.FileUtils
import com.syteza.filemanager.utils.ReportHelper
import com.syteza.filemanager.utils.TrackEvents
import com.syteza.filemanager.utils.SystemUiUtils
import com.syteza.filemanager.utils.TextFormatUtils
import com.syteza.filemanager.utils.ToastUtils
import com.syteza.filemanager.utils.resetLiveDataVersion
import com.syteza.filemanager.widget.FileStatusView
import com.syteza.filemanager.widget.LoadingView
import com.syteza.filemanager.widget.TouchDragHelper
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomBarItem
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomTabBar
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomToolBar
import com.syteza.filemanager.widget.progressbar.RoundProgress

import feature.FeatureFlags
import java.io.File
import java.util.Locale
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf

/**
 * Fragment holding the doc file list, supporting filtering
 */
abstract class TabContentFragment : NStorageDetailFragment(), FileOperations.OperationCallback {
    /**
     * Becomes the grid's empty view only through showEmptyView; applyFilter hides it when the
     * query is empty.
     */
    private var emptyView: View? = null
    /**
     * Clicking it runs refreshContent; applyFilter shows it for an empty query and hides it
     * otherwise.
     */
    private var refreshView: View? = null
    private var adapter: DocAdapter? = null
    /**
     * True from enterActionMode until onEmptySelection. It controls checkbox visibility, what a
     * click does and which long-press branch runs, and it is saved in onSaveInstanceState.
     */
    private var inActionMode = false

    /**
     * Raised while setAllChecked changes many items, so onCheckedChanged runs once at the end
     * instead of once per row.
     */
    @Volatile
    private var ignoreCheckChanges = false
    /**
     * Last event seen by the grid's touch listener, which returns false so the grid still handles
     * the touch; isLenovoOneTouch reads its device id when the click is handled.
     */
    private var lastTouchEvent: MotionEvent? = null
    private lateinit var viewModel: StorageViewModel
    /**
     * Cached by getColumnCount. A value of 1 selects the single-column list layout and zero
     * vertical spacing, and any other value selects the grid layout; it holds 6 until
     * getColumnCount first runs.
     */
    private var viewMode: Int = 6
    /**
     * Registered in onViewCreated and removed in onDetach. Only a change to the key equal to
     * storageName's name recomputes the column count, which refreshes viewMode for the next
     * getView.
     */
    private var preferenceListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (key == storageName.name) {
            getColumnCount()
        }
    }
    /**
     * Created on first use with this fragment as the operation callback, so onOperationStart and
     * onOperationEnd below receive its progress.
     */
    private val fileOperations by lazy { FileOperations(this, IStorage.Name.DOC) }
    /**
     * Forwards fragment results to fileOperations and refreshes the parent tab afterwards.
     */
    private val opDelegate by lazy { OpFragmentResultDelegate(fileOperations) { notifyParentTab() } }
    /**
     * Read from the "Category" argument, which must be present because of the non-null assertion;
     * it selects the group in handleListState and the placeholder text.
     */
    protected val categoryName: String by lazy { requireArguments().getString("Category")!! }
    /**
     * Stored by prepareZipExtract and read in onPathSelected once the user has chosen a
     * destination folder.
     */
    private var pendingZipPath = ""
    /**
     * The rows currently shown; grid positions, checked positions and getItem all index into this
     * list.
     */
    private val displayedFiles = ArrayList<FileInfo>()
    /**
     * Full list for the category as last loaded, minus paths held in the local task map; filtering
     * always starts from it.
     */
    private val allFiles = ArrayList<FileInfo>()
    private val listLock = Any()
    private var logEnabled = true
    /**
     * Taken from saved state in onViewCreated, applied on the next successful load and then
     * cleared; an empty load clears it without entering action mode.
     */
    private var restoreActionMode = false
    private var placeholderView: View? = null
    private var gridView: GridView? = null
    private var renameItem: FmBottomBarItem? = null
    private var deleteItem: FmBottomBarItem? = null
    private var copyItem: FmBottomBarItem? = null
    private var cutItem: FmBottomBarItem? = null
    private var shareItem: FmBottomBarItem? = null
    private var uploadItem: FmBottomBarItem? = null
    private var detailsItem: FmBottomBarItem? = null
    private var privacyItem: FmBottomBarItem? = null
    private var shortcutItem: FmBottomBarItem? = null
    private var bottomToolBar: FmBottomToolBar? = null
    private var loadingView: LoadingView? = null
    private val checkedCount: Int
        get() {
            return gridView?.checkedItemCount ?: 0
        }
    /**
     * Rebuilt on each read, so callers copy it into a local first. Positions marked unchecked in
     * the sparse array and positions past the end of displayedFiles are skipped.
     */
    private val checkedFiles: List<FileInfo>
        get() = ArrayList<FileInfo>().apply {
            gridView?.checkedItemPositions?.let { positions ->
                for (i in 0 until positions.size()) {
                    val index = positions.keyAt(i)
                    val isSelected = positions.valueAt(i)
                    synchronized(listLock) {
                        if (isSelected) {
                            displayedFiles.getOrNull(index)?.let { add(it) }
                        }
                    }
                }
            }
        }

    /**
     * Counts only the filtered rows, so the adapter's count and the select-all comparison both
     * follow the current query.
     */
    val itemCount: Int
        get() = synchronized(listLock) {
            displayedFiles.size
        }

    abstract val storageName: IStorage.Name

    /**
     * A count of 1 uses the single-item title, 2 or more formats the count into the title, and 0
     * falls back to the operation-mode title. The parent is then told whether every displayed row
     * is checked, so 5 checked out of 5 passes true and 4 out of 5 passes false.
     */
    private fun updateActionTitle() {
        gridView!!.run {
            val count = checkedItemCount
            val title = when (count) {
                1 -> getString(R.string.selected_single)
                in 2..Int.MAX_VALUE -> getString(R.string.selected, count)
                else -> getString(R.string.operation_mode)
            }
            (parentFragment as? TabFragment)?.setActionTitle(title)
            (parentFragment as? TabFragment)?.setActionButtonText(gridView?.checkedItemCount == itemCount)
        }
    }

    /**
     * Sync to Tab
     */
    private fun setParentSelectMode(enable: Boolean) {
        (parentFragment as? TabFragment)?.setActionButtonText(enable)
    }

    /**
     * Outside action mode the box is unchecked as well as hidden, so a recycled row never carries
     * an old tick into the next bind.
     */
    private fun updateCheckBox(checkbox: CheckBox?, position: Int) {
        checkbox?.run {
            if (inActionMode) {
                visibility = View.VISIBLE
                isChecked = gridView!!.isItemChecked(position)
            } else {
                isChecked = false
                visibility = View.GONE
            }
        }
    }

    /**
     * Passed to FileOpener as its completion callback and also called directly when opening fails.
     */
    private fun onCallbackDone() {}

    /**
     * Uses the default icon when the info is null, has no path or is flagged; directories get the
     * folder icon and other files get FileIconResolver's icon for that file.
     */
    private fun updateFileIcon(imageView: ImageView?, fileInfo: FileInfo?, defaultResId: Int) {
        imageView?.let {
            if (fileInfo?.filePath == null || fileInfo.flagged) {
                it.setImageResource(defaultResId)
            } else {
                val isDir = fileInfo.isDir
                if (isDir) {
                    it.setImageResource(R.drawable.folder_lnv)
                } else {
                    it.setImageResource(getFileIconRes(isDir, fileInfo.filePath))
                }
            }
        }
    }

    private fun notifyParentTab() {
        (parentFragment as? TabFragment)?.refreshList()
    }

    /**
     * For directories the mediaType field supplies the item count: 1 gives the single-item string
     * and, for example, 3 gives the plural string formatted with 3. Files show their formatted
     * size instead.
     */
    private fun updateFileInfoText(textView: TextView?, fileInfo: FileInfo) {
        textView?.let {
            if (fileInfo.isDir) {
                val childCount = fileInfo.mediaType
                if (childCount == 1) {
                    it.text = getString(R.string.one_item)
                } else {
                    it.text = getString(R.string.some_items, childCount)
                }
            } else {
                it.text = DataFormatUtils.formatFileSize(requireContext(), fileInfo.fileSize, 1)
            }
        }
    }

    /**
     * Clears the filter state, then returns whether the parent consumed the back action.
     */
    private fun refreshContent(animate: Boolean): Boolean {
        resetView()
        return (parentFragment as? TabFragment)?.handleBackPress() == true
    }

    /**
     * Sets the flag before updating the UI because setActionModeUi re-binds every row, and rows
     * read inActionMode to show their checkboxes.
     */
    private fun enterActionMode() {
        inActionMode = true
        setActionModeUi(inActionMode)
        (requireParentFragment() as TabFragment).enterEditMode()
    }

    /**
     * When jsonEffective is true, which bind passes for the grid layout, the name is ellipsized to
     * the narrow grid item width. Paths found in KeyRegistry get a different text color, and the
     * view's selected state follows the row's checked state only in action mode.
     */
    private fun updateFileName(titleTv: TextView?, fileInfo: FileInfo, position: Int, jsonEffective: Boolean) {
        titleTv?.let {
            val title = fileInfo.fileName
            if (jsonEffective) {
                val width = resources.getDimension(R.dimen.grid_item_narrow_width).toInt()
                it.text = TextFormatUtils.ellipsizeText(it, title, width)
            } else {
                it.text = title
            }
            if (KeyRegistry.contains(fileInfo.filePath)) {
                it.setTextColor(resources.getColor(R.color.storage_doc_background))
            } else {
                it.setTextColor(resources.getColor(R.color.main_text_color_storage))
            }
            val bounds = if (inActionMode) {
                gridView!!.isItemChecked(position)
            } else false
            it.isSelected = bounds
        }
    }

    protected open fun updateItemVisibility(view: View, fileInfo: FileInfo) {
        // The mark is shown over rows whose path is in the checked-path set and hidden over all
        // others; a null set throws here.
        view.visibility = if (adapter?.isPathChecked(fileInfo)!!) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * Returns false when detached. Images open in the gallery as a one-item list at index 0. Other
     * files go to FileOpener, and the onFileSelected hook runs whether or not opening succeeded.
     */
    private fun openFile(fileInfo: FileInfo): Boolean {
        if (activity == null) {
            return false
        }
        val fileType = FileUtils.getMimeType(File(fileInfo.filePath))
        if (fileType.contains("image")) {
            val imgFiles = ArrayList<FileInfo>().apply {
                add(fileInfo)
            }
            val intent = Intent(activity, GalleryActivity::class.java)
            intent.putExtra("com.syteza.filemanager.photoview.list.index", 0)
            intent.putExtra("com.syteza.filemanager.storage_name", IStorage.Name.EMMC)
            // The list is posted as a sticky event before startActivity, so the gallery can still
            // pick it up after it is created.
            org.greenrobot.eventbus.EventBus.getDefault().postSticky(FileInfoHolder(imgFiles))
            requireActivity().startActivity(intent)
            requireActivity().overridePendingTransition(R.anim.open_del, 0)
            return true
        } else {
            val open = FileOpener.getInstance().openFileSimple(activity, fileInfo.filePath) { onCallbackDone() }
            onFileSelected(fileInfo)
            if (!open) {
                onCallbackDone()
            }
            return open
        }
    }

    /**
     * Directories leave the view as it is. Files waiting for upload or uploading show the upload
     * icon with their score as progress, and all other files hide the view.
     */
    private fun updateProgressView(progress: RoundProgress?, fileInfo: FileInfo) {
        progress ?: return
        if (fileInfo.isDir) return

        if (fileInfo.status == LcgFile.FileStatus.WAIT_UP || fileInfo.status == LcgFile.FileStatus.UPLOADING) {
            progress.visibility = View.VISIBLE
            progress.setMidDrawable(R.drawable.ic_tab_upload)
            progress.setProgress(fileInfo.score)
        } else {
            progress.visibility = View.GONE
        }
    }

    /**
     * Called after each filter pass, so the section title shows how many files matched.
     */
    private fun updateSearchCount() {
        val txt = getString(R.string.selected_files_storage, itemCount)
        (parentFragment as? TabFragment)?.setSectionTitle(txt)
    }

    /**
     * The extension check ignores case: "A.ZIP" passes, while "a.rar" only shows a toast. On
     * success the path is kept and a destination picker opens, and extraction happens in
     * onPathSelected.
     */
    private fun prepareZipExtract(zipPath: String) {
        if (FileUtils.getFileExtension(File(zipPath)).lowercase(Locale.ENGLISH) != "zip") {
            Toast.makeText(activity, R.string.zip_not_support_print, Toast.LENGTH_SHORT).show()
            return
        }
        pendingZipPath = zipPath
        startUnzipPathSelect()
    }

    /**
     * Besides showing or hiding the toolbar and matching the navigation bar color, it re-binds
     * every row so checkboxes and status views follow the new mode.
     */
    private fun setActionModeUi(enabled: Boolean) {
        if (enabled) {
            bottomToolBar!!.visibility = View.VISIBLE
            activity?.let { act ->
                SystemUiUtils.setNavbarColor(act, act.resources.getColor(R.color.fm_bottom_bar_bg_color))
            }
        } else {
            bottomToolBar!!.visibility = View.GONE
            activity?.let { act ->
                SystemUiUtils.applyThemeNavbar(act)
            }
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * Both the name and the query are lowercased, so matching ignores case; for example "Report"
     * matches "report.pdf".
     */
    private fun matchesQuery(info: FileInfo, query: CharSequence): Boolean {
        // A fixed English locale keeps the lowercasing the same whatever the device language is.
        val name = info.fileName.lowercase(Locale.ENGLISH)
        return name.contains(query.toString().lowercase(Locale.ENGLISH))
    }

    /**
     * Enable rules depend on the checked count. With 0 checked every item and the more button are
     * disabled, with 1 checked everything is enabled, and with 3 checked rename, details and
     * shortcut are disabled while the rest stay on.
     */
    private fun updateToolBarState() {
        AppLogger.debug(TAG, "updateToolBar :: ")
        shareItem?.isEnabled = true
        deleteItem?.isEnabled = checkedCount > 0
        copyItem?.isEnabled = checkedCount > 0
        uploadItem?.isEnabled = checkedCount > 0
        cutItem?.isEnabled = checkedCount > 0
        shareItem?.isEnabled = checkedCount > 0
        renameItem?.isEnabled = checkedCount == 1
        detailsItem?.isEnabled = checkedCount == 1
        shortcutItem?.isEnabled = checkedCount == 1
        bottomToolBar!!.setMoreItemEnable(checkedCount > 0)
        bottomToolBar!!.refresh()
    }

    /**
     * The checked list is read once so every branch sees the same snapshot, and nothing happens
     * with no rows checked. Single-file actions such as rename, details and shortcut act on the
     * first checked file.
     */
    protected open fun onToolBarAction(bar: FmBottomTabBar?, id: Int) {
        val checkedFiles = checkedFiles
        if (checkedFiles.isEmpty()) {
            return
        }
        when (id) {
            R.id.action_operation_more -> {
                onOperationStarted("Extract", checkedFiles)
                val filePath = checkedFiles[0].filePath
                prepareZipExtract(filePath)
            }

            R.id.action_operation_copy -> {
                AppLogger.info(TAG, "FileOperation::copy")
                onOperationStarted("Copy", checkedFiles)
                TrackEvents.reportFileOperateClick("copy_file", "local", "${checkedFiles.size}", "doc", null)
                // The paste destination picker opens only when FileOperations accepts the paths;
                // otherwise nothing further happens.
                if (fileOperations.copyFiles(checkedFiles.map { it.filePath })) {
                    startPasteSelectPath()
                    notifyParentTab()
                }
            }

            R.id.action_operation_cut -> {
                AppLogger.info(TAG, "FileOperation::cut")
                onOperationStarted("Cut", checkedFiles)
                TrackEvents.reportFileOperateClick("cut_file", "local", "${checkedFiles.size}", "doc", null)
                if (fileOperations.cutFiles(checkedFiles.map { it.filePath })) {
                    startPasteSelectPath()
                    notifyParentTab()
                }
            }

            R.id.action_operation_delete -> {
                AppLogger.info(TAG, "FileOperation::delete")
                onOperationStarted("Delete", checkedFiles)
                val simpleName = javaClass.simpleName
                // The class's simple name is passed along with the files to the base-class delete.
                deleteFilesAndCheck(checkedFiles, null, null, simpleName)
                notifyParentTab()
            }
            R.id.action_operation_rename -> {
                AppLogger.info(TAG, "FileOperation::rename")
                onOperationStarted("Rename", checkedFiles)
                TrackEvents.reportFileOperateClick("rename_file", "local", null, "doc", null)
                fileOperations.renameEdit(checkedFiles[0].filePath, null, null)
            }

            R.id.action_operation_send -> {
                // The shared FileUtils.fileInfos list is replaced with the checked files before
                // sharing starts.
                FileUtils.fileInfos.clear()
                FileUtils.fileInfos.addAll(checkedFiles)
                TrackEvents.reportFileOperateClick("share_file", "local", "${checkedFiles.size}", "doc", null)
                onOperationStarted("Share", checkedFiles)
                AppLogger.info(TAG, "FileOperation::share")
                fileOperations.shareFiles(requireContext(), checkedFiles.mapNotNullTo(ArrayList()) { it.filePath }, "*/*")
            }

            R.id.action_operation_detail -> {
                AppLogger.info(TAG, "FileOperation::details")
                onOperationStarted("ViewDetail", checkedFiles)
                TrackEvents.reportFileOperateClick("attribute_file", "local", null, "doc", null)
                fileOperations.showProperties(checkedFiles[0])
            }

            // When getNetworkType returns -1, only a prompt toast is shown.
            R.id.action_operation_cloud_car -> {
                if (getNetworkType() == -1) {
                    ToastUtils.showToast(context, R.string.file_upload_prompt)
                    return
                }
                AppLogger.info(TAG, "FileOperation::upfile")
                onOperationStarted("Upload", checkedFiles)
                // Three routes lead to an upload. If already logged in, the picker opens at once.
                // If accounts are supported, the GET_ACCOUNTS request continues in
                // onPermissionResult. Otherwise the default login check runs, and its success
                // reaches onAccountChecked, which opens the picker.
                if (LsfWrapper.isLoggedIn()) {
                    launchSelectPicker(checkedFiles)
                } else if (PermissionHelper.isAccountSupported(activity)) {
                    requestPermissions(arrayOf(Manifest.permission.GET_ACCOUNTS), false)
                } else {
                    getCloudViewModel().checkAccountLoginDefault()
                }
            }

            R.id.action_operation_move_to_privacy_space -> {
                TrackEvents.reportEvent(null, null, null, null, "out", "local", "Move_To_Privacy_Space")
                val activity = requireActivity()
                // Starts the migration flow through the activity launcher; the checked files are
                // not passed in this call.
                PrivacySpaceAccessHelper.launchMigrationFile(activity, getActivityLauncher())
            }

            R.id.action_operation_linked_to_launcher -> {
                context?.let {
                    notifyParentTab()
                    ShortCutManager.pinShortcut(it, checkedFiles[0])
                }
            }
        }
    }

    /**
     * Hands the files over through the shared FileUtils.fileInfos list rather than the intent. The
     * result comes back under REQ_SELECT_FILE in onActivityResult.
     */
    private fun launchSelectPicker(files: List<FileInfo>) {
        FileUtils.fileInfos.clear()
        FileUtils.fileInfos.addAll(files)
        sEnableFlag = true
        Intent(activity, NStorageDetailActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            putExtra("com.syteza.filemanager.select_mode", true)
            putExtra("com.syteza.filemanager.upload_immediately", true)
            putExtra("KEY_EXTRA", "3")
            startActivityForResult(this, REQ_SELECT_FILE)
        }
    }

    private fun getFileIconRes(isDir: Boolean, path: String): Int {
        return if (isDir) R.drawable.folder_lnv else FileIconResolver.iconForFile(File(path))
    }

    /**
     * The event detail is the text after the last dot of the file name, so "report.final.pdf"
     * gives "pdf". A name with no dot gives the whole name, because lastIndexOf returns -1 and the
     * substring starts at 0.
     */
    private fun onListItemClick(listView: AdapterView<*>, itemView: View, position: Int, id: Long) {
        AppLogger.debug(TAG, "onListItemClick :: ")
        val fileInfo = synchronized(listLock) {
            displayedFiles.getOrNull(position)
        } ?: return
        val filePath = fileInfo.fileName
        val eventDetail = filePath.substring(filePath.lastIndexOf(".") + 1)

        TrackEvents.reportFileOperateClick("open_file", "local", null, "doc", eventDetail)
        // When the last touch passes the device-id check and the view model's openRemotely returns
        // true, nothing is opened locally; in every other case the item opens through openItem.
        if (isLenovoOneTouch()) {
            if (isFileAllowed(fileInfo)) {
                return
            } else {
                openItem(fileInfo)
            }
        } else {
            openItem(fileInfo)
        }
    }

    private fun isFileAllowed(fileInfo: FileInfo) = viewModel.openRemotely(fileInfo)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_doc_content, container, false)
    }

    /**
     * Removes the listener registered in onViewCreated, so preference changes stop reaching a
     * detached fragment.
     */
    override fun onDetach() {
        super.onDetach()
        SettingUtils.getSettingPreferences()
                .unregisterOnSharedPreferenceChangeListener(preferenceListener)
    }
    override fun onEvent(progressEvent: ProgressEvent) {
        super.onEvent(progressEvent)
        LogUtil.d(TAG, "$progressEvent")
        val eventUuid = progressEvent.uuid
        // Only events that carry a uuid and belong to BACK tasks update rows; all others are
        // ignored after the base class has seen them.
        if (eventUuid == null || progressEvent.taskType != TaskHolder.TaskType.BACK) {
            return
        }

        AppLogger.debug(TAG, "event is :$progressEvent")

        if (isActivityAlive()) {
                // A running event passes its own progress. A finished one passes 100, which makes
                // updateUploadProgress mark the row IDLE. The data changes on the calling thread,
                // and the redraw is posted to the UI thread.
                adapter?.updateUploadProgress(eventUuid,
                    if(progressEvent.isRunning()) {
                        progressEvent.progress.toDouble()
                    } else {
                        100.0
                    }
                )
            activity?.runOnUiThread {
                adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onFragmentResult(requestKey: String, bundle: Bundle) {
        opDelegate.onFragmentResult(requestKey, bundle)
    }

    /**
     * The elapsed time reported here is measured from resetStartTime in onResume.
     */
    override fun onPause() {
        super.onPause()
        val currentPath = getCurrentPath()
        val timeUsage = getElapsedTime()
        TrackEvents.reportPageEvent(currentPath, null, null, null, "3", timeUsage)
    }

    /**
     * If any GET_ACCOUNTS result is denied, the method returns before calling super, so a result
     * of [true, false] stops there. If all are granted, the login check runs and super still
     * receives the result.
     */
    override fun onPermissionResult(permissions: Array<String>, grantResults: Array<Boolean>) {
        if (permissions.contains(Manifest.permission.GET_ACCOUNTS)) {
            for (granted in grantResults) {
                if (!granted) {
                    return
                }
            }
            viewModel.checkAccountLoginDefault()
        }
        super.onPermissionResult(permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        resetStartTime()
        val currentPath = getCurrentPath()
        TrackEvents.reportPageEvent(currentPath, null, null, null, "2", "0")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onViewCreated, so selection mode resumes after the next load.
        outState.putBoolean(KEY_ACTION_MODE, inActionMode)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        restoreActionMode = savedInstanceState?.getBoolean(KEY_ACTION_MODE) == true
        // The view model is requested from the parent fragment with storageName as its parameter,
        // so it is scoped to the parent rather than to this tab.
        viewModel = requireParentFragment().getViewModel(StorageViewModel::class, null) {
            parametersOf(storageName)
        } as StorageViewModel
        // Observers are tied to the view lifecycle, and LiveData delivers only once that owner is
        // started, which is after initListView and initToolBar below have created the grid and
        // toolbar.
        viewModel.fileGroupMapLiveData.observe(viewLifecycleOwner) {
            handleListState(it)
        }
        viewModel.loginStates.observe(viewLifecycleOwner) { onCheckAccountResult(it) }
        SettingUtils.getSettingPreferences().registerOnSharedPreferenceChangeListener(preferenceListener)
        initListView(view)
        initToolBar(view)
        loadingView = view.findViewById(R.id.loading_view)
        loadingView?.visibility = View.GONE
    }

    /**
     * 数据列表响应
     */
    private fun handleListState(it: Resource<Map<String, ArrayList<FileGroup>>>) {
        // On success the column count and spacing are recomputed, only the first group under
        // categoryName is used, and displayedFiles is reset to the full list, so a query typed
        // earlier is not reapplied here. A failure is only logged.
        when (it) {
            is Resource.Success -> {
                val groupList = it.data!!
                gridView?.numColumns = getColumnCount()
                gridView!!.verticalSpacing = if (viewMode == 1) 0
                else resources.getDimensionPixelOffset(R.dimen.storage_image_grid_item_v_spacing)

                val allGroup = groupList[categoryName]
                if (allGroup != null && allGroup.size > 0 && !allGroup[0].fileInfos.isNullOrEmpty()) {
                    synchronized(listLock) {
                        allFiles.clear()
                        allFiles.addAll(allGroup[0].fileInfos)

                        // Paths already in the "LOCAL" task list are dropped: with files [a, b, c]
                        // and task paths [b], allFiles becomes [a, c].
                        val localTaskPaths = RemoteTaskUtil.taskMap["LOCAL"] as ArrayList<String>?
                        if (localTaskPaths != null && localTaskPaths.size > 0) {
                            allFiles.removeIf { fileInfo -> localTaskPaths.contains(fileInfo.filePath) }
                        }

                        displayedFiles.clear()
                        displayedFiles.addAll(allFiles)
                    }
                    adapter?.notifyDataSetChanged()
                } else {
                    synchronized(listLock) {
                        allFiles.clear()
                        displayedFiles.clear()
                    }
                    // An empty load cancels any pending restore, so selection mode never starts
                    // over an empty list.
                    restoreActionMode = false
                    notifyParentTab()
                    adapter?.notifyDataSetChanged()
                }

                // Selection is restored only after rows are loaded, so restored checked positions
                // line up with real entries in displayedFiles.
                if (restoreActionMode) {
                    enterActionMode()
                    restoreCheckedItems()
                    restoreActionMode = false
                }
                if (isResumed && isVisible) {
                    activity?.invalidateOptionsMenu()
                }
                // The placeholder becomes the empty view only after a load has completed;
                // initListView hides it and does not assign it.
                gridView?.emptyView = placeholderView
            }
            is Resource.Failure -> {
                AppLogger.error(TAG, it.throwable?.toString())
            }
            else -> {}
        }
    }

    /**
     * The grid shows the date alone with the pattern "yyyy/M/d", with no zero padding; the list
     * shows the formatter's date and time.
     */
    protected open fun updateFileTime(textView: TextView?, file: FileInfo, viewAsGrid: Boolean) {
        textView?.let {
            if (viewAsGrid) {
                it.text = DataFormatUtils.formatDate(file.modifiedTimeMillis, "yyyy/M/d")
            } else {
                it.text = DataFormatUtils.formatDateTime(file.modifiedTimeMillis)
            }
        }
    }

    /**
     * Only files get progress, and only when the status view has a progress view; directories and
     * missing views are left alone.
     */
    protected open fun updateFileProgress(statusView: FileStatusView?, fileInfo: FileInfo?) {
        if (fileInfo != null && !fileInfo.isDir && statusView != null && statusView.progressView != null) {
            statusView.progressView.setProgress(fileInfo.score)
        }
    }

    /**
     * In action mode the arrow is hidden and status 2 is set. Outside it, directories show the
     * arrow and keep their current status, while files map WAIT_UP to 0, UPLOADING to 3 and
     * everything else to -1.
     */
    protected open fun updateStatusView(statusView: FileStatusView?, fileInfo: FileInfo, placeholder: ImageView?) {
        statusView?.run {
            if (inActionMode) {
                placeholder?.visibility = View.GONE
                setFileStatus(2)
            } else {
                if (fileInfo.isDir) {
                    placeholder?.visibility = View.VISIBLE
                } else {
                    placeholder?.visibility = View.GONE
                    if (fileInfo.status == LcgFile.FileStatus.WAIT_UP) {
                        setFileStatus(0)
                    } else if (fileInfo.status == LcgFile.FileStatus.UPLOADING) {
                        setFileStatus(3)
                    } else {
                        setFileStatus(-1)
                    }
                }
            }
        }
    }

    /**
     * Hook called after a non-image file has been handed to FileOpener; by default it does
     * nothing.
     */
    open fun onFileSelected(fileInfo: FileInfo) {
    }

    /**
     * Both branches hide the parent's section. An empty or null query shows the refresh view and
     * hides the empty view. The adapter's Filter filters on a worker thread and publishes on the
     * UI thread, which is why both lists sit behind listLock.
     */
    fun applyFilter(query: String?) {
        refreshView?.visibility = View.GONE
        val isEmptyQuery = query.isNullOrEmpty()
        if (isEmptyQuery) {
            (parentFragment as? TabFragment)?.setSectionVisible(false)
            refreshView?.visibility = View.VISIBLE
            emptyView?.visibility = View.GONE
        } else {
            (parentFragment as? TabFragment)?.setSectionVisible(false)
            refreshView?.visibility = View.GONE
        }
        adapter?.filter?.filter(query)
    }

    abstract fun getDisplayName(category: String): String

    /**
     * A true list option gives 1 column, and otherwise the integer resource decides. The result is
     * also stored in viewMode, so a resource value of 4 gives a 4-column grid with viewMode 4.
     */
    protected open fun getColumnCount(): Int {
        return SettingUtils.getListViewOption(storageName.name).let { isVertical ->
            if (isVertical) 1
            else resources.getInteger(R.integer.storage_content_column_count)
        }.also { viewMode = it }
    }

    /**
     * Restores the placeholder as the empty view, hides the keyboard and runs an empty filter, so
     * every loaded file is shown again.
     */
    fun resetView() {
        gridView!!.emptyView = placeholderView
        emptyView?.visibility = View.GONE
        hideKeyboard()
        applyFilter(null)
        refreshView?.visibility = View.GONE
    }

    /**
     * The adapter gets the base class's delete ids as its checked-path set before it is attached.
     * Rows in that set ignore taps and long presses.
     */
    private fun initListView(rootView: View) {
        emptyView = rootView.findViewById(R.id.empty_view_secrity)
        refreshView = rootView.findViewById<View>(R.id.refresh_view_secrity)
        refreshView?.setOnClickListener { refreshContent(animate = true) }
        gridView = rootView.findViewById(R.id.gridview)
        placeholderView = setupPlaceholder(rootView)
        placeholderView?.visibility = View.GONE
        val docAdapter = DocAdapter()
        adapter = docAdapter
        docAdapter.setCheckedPaths(collectDeleteIds())
        gridView!!.adapter = docAdapter
        gridView!!.setOnTouchListener { _, event ->
            lastTouchEvent = event
            false
        }
        // Multiple choice mode lets the grid keep checked positions, which checkedFiles,
        // checkedCount and the select-all logic all read.
        gridView!!.choiceMode = AbsListView.CHOICE_MODE_MULTIPLE
        gridView!!.numColumns = getColumnCount()
        gridView!!.verticalSpacing = if (viewMode == 1) {
            0
        } else {
            resources.getDimensionPixelOffset(R.dimen.storage_image_grid_item_v_spacing)
        }
        // Outside action mode a tap opens the file; inside it, the tap has already toggled the row
        // and onItemToggled updates the UI.
        gridView!!.setOnItemClickListener { parent, view, position, id ->
            if (adapter?.isPathChecked(displayedFiles[position])!!) {
                return@setOnItemClickListener
            }
            if (!inActionMode) {
                onListItemClick(parent, view, position, id)
            } else {
                onItemToggled(position, id)
            }
        }
        // Every path returns true, so the long press is always consumed. Outside action mode it
        // starts selection with only this row checked. Inside action mode one of three drag or
        // one-touch flows may run, depending on device state.
        gridView!!.setOnItemLongClickListener { _, itemView, location, posX ->
            if (adapter?.isPathChecked(displayedFiles[location])!!) {
                return@setOnItemLongClickListener true
            }
            if (gridView!!.choiceMode != AbsListView.CHOICE_MODE_MULTIPLE) {
                return@setOnItemLongClickListener true
            }
            if (inActionMode) {
                if (TextFormatUtils.isRtcRunning(requireContext())) {
                    val holder = itemView.tag as? DocViewHolder
                    val fileInfo = holder?.fileInfo
                    // Rows without a url are only logged. A drag carries one file url with the
                    // row's MIME type, and directories are skipped.
                    if (fileInfo?.url == null) {
                        AppLogger.error(TAG, "lenovo one with no view ${this@TabContentFragment.tag}")
                    } else if (!fileInfo.isDir) { // only support files no dir
                        val item = ClipData.Item(fileInfo.url)
                        val dragData = ClipData("", arrayOf(fileInfo.mimeType), item)
                        val dragShadow = View.DragShadowBuilder((itemView.tag as DocViewHolder).dragIcon)
                        itemView.startDragAndDrop(dragData, dragShadow, null, View.DRAG_FLAG_GLOBAL)
                        itemView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING)
                    }
                } else {
                    // When the device-id check passes and the cloud account is logged in, the
                    // checked files go to processOneTouch and the parent refreshes when it
                    // finishes.
                    if (isLenovoOneTouch() && viewModel.isCloudLoggedIn()) {
                        val checkedFiles = checkedFiles
                        viewModel.processOneTouch(checkedFiles) { _, _ -> notifyParentTab() }
                        return@setOnItemLongClickListener true
                    }
                    // In multi-window mode a drag starts only if the long-pressed row is itself
                    // checked, and it then carries every checked file that qualifies.
                    if (requireActivity().isInMultiWindowMode) {
                        var dragData: ClipData? = null
                        val checkedFiles = checkedFiles
                        val localFileInfo = adapter?.getItem(location) as FileInfo
                        if (checkedFiles.contains(localFileInfo)) {
                            for (j in checkedFiles.indices) {
                                val fileInfo = checkedFiles[j]
                                val file = File(fileInfo.filePath)
                                // A checked file qualifies if it exists or lies under the Android
                                // data path. A data path the app cannot access aborts the whole
                                // drag with a toast.
                                if (file.exists() || AndroidDataAccess.isAndroidDataPath(fileInfo.filePath)) {
                                    if (!AndroidDataAccess.canAccess(requireContext(), fileInfo.filePath)) {
                                        ToastUtils.showToastMessage(requireContext(), requireContext().getString(R.string.drag_not_suport_content))
                                        return@setOnItemLongClickListener true
                                    }
                                    // The URI comes from AndroidDataAccess, which is given a
                                    // share-URI builder for the path.
                                    val uri = AndroidDataAccess.resolveUri(requireContext(), fileInfo.filePath) { context, path -> FileUtils.getShareUri(context, File(path), false) }
                                    val description = ClipDescription("File Description", arrayOf(fileInfo.mimeType))
                                    val clipItem = ClipData.Item(uri)
                                    // The first qualifying file creates the ClipData and later
                                    // files are added to it; checked files that no longer exist
                                    // are skipped.
                                    if (dragData == null) {
                                        dragData = ClipData(description, clipItem)
                                    } else {
                                        dragData?.addItem(requireContext().contentResolver, clipItem)
                                    }
                                }
                            }
                            // The drag image prefers the preview image and falls back to the file
                            // icon; with no drawable at all, no drag is set up.
                            var draggableImageView = itemView.findViewById<ImageView>(R.id.file_preview_image)
                            if (draggableImageView == null) {
                                draggableImageView = itemView.findViewById(R.id.file_icon)
                            }
                            TrackEvents.reportFileOperateClick("drag_file", "", "1", "", "")
                            val badgeOverlayView = itemView.findViewById<ImageView>(R.id.reduct_img)
                            badgeOverlayView.visibility = View.GONE
                            if (draggableImageView!!.drawable == null) {
                                return@setOnItemLongClickListener true
                            }
                            val shadowBuilder = BadgeDragShadowBuilder(
                                    requireContext().resources, draggableImageView.drawable, 1)
                            // The drag starts from the badge view with global URI read permission,
                            // so the app in the other window can open the URIs. Once the drag has
                            // started, the badge is shown without a background.
                            TouchDragHelper(badgeOverlayView) { view, _ ->
                                view.startDragAndDrop(dragData, shadowBuilder, null,
                                        View.DRAG_FLAG_GLOBAL or View.DRAG_FLAG_GLOBAL_URI_READ)
                                        .also { started ->
                                            if (started) {
                                                badgeOverlayView.visibility = View.VISIBLE
                                                badgeOverlayView.background = null
                                            }
                                        }
                            }.attach()
                        }
                    }
                }
            } else {
                // Choices are cleared before this row is checked, so leftover checked positions do
                // not carry into the new selection.
                enterActionMode()
                gridView!!.clearChoices()
                gridView!!.setItemChecked(location, true)
                onCheckedChanged(location, posX, true)
            }
            true
        }
    }

    override fun getTitleResId(): Int = 0

    protected open fun onOperationStarted(operation: String?, files: List<FileInfo>?) {}

    /**
     * Skipped during bulk changes. The position and id appear only in the log, and every call
     * refreshes the toolbar, the title and all rows.
     */
    private fun onCheckedChanged(id: Int, itemId: Long, checked: Boolean) {
        if (ignoreCheckChanges) return
        AppLogger.info(TAG, "onItemCheckedStateChanged :: ($itemId, $id) => $checked")

        updateToolBarState()
        updateActionTitle()
        gridView?.adapter?.let { adapter ->
            if (adapter is BaseAdapter) {
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * In multiple choice mode the grid has already flipped the row's checked state before the
     * click listener runs. This reads that state and sets the same value again, then updates the
     * UI.
     */
    private fun onItemToggled(id: Int, itemId: Long) {
        val isChecked = gridView!!.isItemChecked(id)
        gridView!!.setItemChecked(id, isChecked)
        AppLogger.info(TAG, "onItemClick: position=$id, checked=$isChecked")
        onCheckedChanged(id, itemId, isChecked)
    }

    /**
     * Checks every adapter position or clears all choices while updates are suppressed, then runs
     * a single update with -1 as the position and id.
     */
    private fun setAllChecked(checked: Boolean) {
        ignoreCheckChanges = true
        if (checked) {
            val count = gridView?.adapter?.count ?: 0
            for (i in 0 until count) {
                gridView?.setItemChecked(i, true)
            }
        } else {
            gridView?.clearChoices()
        }
        ignoreCheckChanges = false
        onCheckedChanged(-1, -1L, checked)
    }

    /**
     * If anything is unchecked it checks everything and returns true; 3 of 5 checked becomes 5 of
     * 5. If all are already checked it clears them and returns false, which also happens with 0 of
     * 0.
     */
    fun toggleSelectAll(): Boolean {
        val checked = gridView?.checkedItemCount != itemCount
        setAllChecked(checked)
        return checked
    }

    /**
     * Sets the empty icon and the subclass's display name for the category, then returns the
     * container view used as the grid's empty view.
     */
    protected open fun setupPlaceholder(rootView: View): View? {
        val imageView = rootView.findViewById<ImageView>(R.id.doc_melf_empty_placeholder_img)
        imageView.setImageResource(R.drawable.storage_empty_ic)
        val textView = rootView.findViewById<TextView>(R.id.doc_melf_empty_placeholder_text)
        textView.text = getDisplayName(categoryName)
        return rootView.findViewById(R.id.doc_melf_empty_placeholder)
    }

    /**
     * The toolbar starts hidden and shows only in action mode. Item references are kept so
     * updateToolBarState can enable them, the more item is removed, and the privacy item's
     * visibility follows the feature flag.
     */
    private fun initToolBar(root: View) {
        bottomToolBar = root.findViewById(R.id.bottom_toolbar)
        bottomToolBar!!.setVisibility(View.GONE)
        bottomToolBar!!.setOnSelectoinChangeListener { bar, id -> onToolBarAction(bar, id) }
        bottomToolBar!!.apply {
            renameItem = getItemById(R.id.action_operation_rename)
            deleteItem = getItemById(R.id.action_operation_delete)
            copyItem = getItemById(R.id.action_operation_copy)
            cutItem = getItemById(R.id.action_operation_cut)
            shareItem = getItemById(R.id.action_operation_send)
            uploadItem = getItemById(R.id.action_operation_cloud_car)
            detailsItem = getItemById(R.id.action_operation_detail)
            removeItemById(R.id.action_operation_more)
            privacyItem = getItemById(R.id.action_operation_move_to_privacy_space)
            shortcutItem = getItemById(R.id.action_operation_linked_to_launcher)
        }
        if (FeatureFlags.isPrivacyItemHidden()) {
            privacyItem?.visibility = View.GONE
        } else {
            privacyItem?.visibility = View.VISIBLE
        }
    }

    /**
     * Returns true only when a touch has been recorded and its device id is zero or negative;
     * before any touch it returns false.
     */
    private fun isLenovoOneTouch(): Boolean {
        return lastTouchEvent?.let { event ->
            val deviceId = event.deviceId
            AppLogger.info(TAG, "isLenovoOneTouch: deviceId=$deviceId")
            deviceId <= 0
        } ?: false
    }

    /**
     * Results for REQ_SELECT_FILE refresh the parent only on RESULT_OK; every other request code
     * goes to the base class.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        AppLogger.info(TAG, "onActivityResult :: resultCode: $resultCode")
        if (requestCode == REQ_SELECT_FILE) {
            AppLogger.debug(TAG, "onActivityResult upload result")
            if (resultCode == Activity.RESULT_OK) {
                notifyParentTab()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun getListView2(): GridView? = gridView

    override fun onCheckAccountFailed(operation: Int, message: String?) {
    }

    override fun onOperationStart(operation: Int, filePaths: Collection<String?>?, msg: String?, ok: Boolean) {
        notifyParentTab()
    }

    /**
     * The parent always refreshes. Operation 11 also shows the delete-success toast, and
     * operations 11, 22 and 23 set the parent's select-mode button.
     */
    override fun onOperationEnd(operation: Int, operationPaths: Collection<String?>?, result: Boolean) {
        AppLogger.info(TAG, "onDeleted :: focusedItem: $operationPaths, invalidate: $result")
        notifyParentTab()
        if (operation == 11) {
            ToastUtils.showToast(context, R.string.delete_success)
        }

        if (operation == 11 || operation == 22 || operation == 23) {
            setParentSelectMode(true)
        }
    }

    /**
     * Leaves action mode after the base class has handled the empty selection, hiding the toolbar
     * and re-binding the rows.
     */
    override fun onEmptySelection() {
        super.onEmptySelection()
        inActionMode = false
        setActionModeUi(false)
    }

    /**
     * In action mode the back press is consumed and the parent is asked to refresh; this method
     * does not clear inActionMode itself.
     */
    override fun onBackPressed(): Boolean {
        if (inActionMode) {
            notifyParentTab()
            return true
        }
        return super.onBackPressed()
    }

    /**
     * Extracts the archive remembered by prepareZipExtract into the folder the user chose.
     */
    override fun onPathSelected(path: String) {
        fileOperations.unzipFile(pendingZipPath, path)
    }

    /**
     * Type 1 returns the checked files' paths, and any other type returns null.
     */
    override fun getSelectedItems(type: Int): List<Any>? {
        return if (type == 1) {
            checkedFiles.map { it.filePath }
        } else {
            null
        }
    }

    /**
     * Files that are neither image nor video go to openFile. Media files open in the gallery with
     * every displayed image and video, in display order.
     */
    protected fun openItem(fileInfo: FileInfo) {
        onOperationStarted("Open", listOf(fileInfo))
        val fileType = FileUtils.getMimeType(File(fileInfo.filePath))
        if (!fileType.contains("image") && !fileType.contains("video")) {
            openFile(fileInfo)
            return
        }
        val mediaFiles = ArrayList<FileInfo>()
        var index = -1
        synchronized(listLock) {
            var mediaIndex = 0
            for (j in 0 until displayedFiles.size) {
                val file = displayedFiles[j]
                val type = FileUtils.getMimeType(File(file.filePath))
                if (type.contains("image") || type.contains("video")) {
                    mediaFiles.add(file)
                    // The index counts only media files. With displayed files [a.pdf, b.jpg,
                    // c.mp4, d.jpg] and d.jpg tapped, the list is [b, c, d] and the index is 2; if
                    // no path matches, the index stays -1.
                    if (index < 0 && TextUtils.equals(file.filePath, fileInfo.filePath)) {
                        index = mediaIndex
                    }
                    mediaIndex++
                }
            }
        }
        val intent = Intent(activity, GalleryActivity::class.java)
        intent.putExtra("com.syteza.filemanager.photoview.list.index", index)
        org.greenrobot.eventbus.EventBus.getDefault().postSticky(FileInfoHolder(mediaFiles))
        requireActivity().startActivity(intent)
        requireActivity().overridePendingTransition(R.anim.open_del, 0)
    }

    override fun onCheckAccountResult(state: BaseViewModel.LoginState?) {
        try {
            super.onCheckAccountResult(state)
        } finally {
            // resume observing for login result even it's failed
            viewModel.loginStates?.resetLiveDataVersion()
            viewModel.loginStates?.removeObservers(viewLifecycleOwner)
            viewModel.loginStates?.observe(viewLifecycleOwner) {
                onCheckAccountResult(it)
            }
        }
    }

    /**
     * Only logs; the list is not reloaded here.
     */
    override fun onDeleteFinished() {
        if (logEnabled) {
            if (inActionMode) {
                AppLogger.warnAgain(TAG, "onContentDataChanged :: In action mode, lost it!")
            } else {
                AppLogger.debug(TAG, "onContentDataChanged :: fetch file list $logEnabled")
            }
        }
    }

    /**
     * Shows that the task started, then opens the upload picker with the files checked at that
     * moment; nothing opens if none are checked.
     */
    override fun onAccountChecked(fileName: String?, ok: String?) {
        ToastUtils.showToastMessage(context, getString(R.string.task_already_start))
        val checkedFiles = checkedFiles
        if (checkedFiles.isEmpty()) return
        launchSelectPicker(checkedFiles)
    }

    /**
     * Only "LOCAL" results are handled, and on the UI thread. With start 20027, rows whose paths
     * are in the local task list are removed from displayedFiles only, so they return on the next
     * filter pass until a reload drops them from allFiles.
     */
    override fun onAutoBackupResult(state: String, start: Int, backupFiles: ArrayList<String>?) {
        super.onAutoBackupResult(state, start, backupFiles)
        if (state == "LOCAL") {
            activity?.runOnUiThread {
                if (inActionMode) {
                    notifyParentTab()
                }

                if (start == 20027) {
                    val localTaskPaths = RemoteTaskUtil.taskMap["LOCAL"] as ArrayList<String>?
                    adapter?.removeFiles(localTaskPaths)
                } else {
                    setParentSelectMode(false)
                }
            }
        }
    }

    /**
     * Makes the refresh view visible and swaps the grid's empty view from the placeholder to
     * emptyView.
     */
    fun showEmptyView() {
        refreshView?.visibility = View.VISIBLE
        placeholderView?.visibility = View.GONE
        gridView?.emptyView = emptyView
    }

    /**
     * Numbers 101 and 103 replace the checked-path set with the delete paths and redraw the rows;
     * number 102 removes the move paths from the displayed rows.
     */
    override fun collectSelectedPaths(files: List<FileInfo>?, list: List<LcgFile>?, list1: List<RemoteFileTaskInfo>?, number: Int) {
        super.collectSelectedPaths(files, list, list1, number)
        when (number) {
            101, 103 -> {
                adapter?.setCheckedPaths(getDeletePaths(), true)
            }
            102 -> {
                adapter?.removeFiles(getMovePaths())
            }
        }
    }

    /**
     * Remembers which layout it was built for, so getView can tell whether a recycled view matches
     * the current mode. Its file icon serves as dragIcon for the long-press drag shadow.
     */
    inner class DocViewHolder(convertView: View, viewAsGrid: Boolean = true) : AStorageDetailFragment.FileViewHolder() {
        private var itemLayout: View = convertView.findViewById(R.id.ll_item)
        private val icon: ImageView = convertView.findViewById(R.id.file_icon)
        private val nameText: TextView = convertView.findViewById(R.id.file_name)
        private val commentText: TextView = convertView.findViewById(R.id.file_comment)
        private val modifiedTimeText: TextView = convertView.findViewById(R.id.file_modified_time)
        private val infoText: TextView = convertView.findViewById(R.id.file_info)
        private val checkBox: CheckBox = convertView.findViewById(R.id.file_checkbox)
        private val videoIcon: ImageView = convertView.findViewById(R.id.iv_file_video)
        private val progress: RoundProgress? = convertView.findViewById(R.id.file_progress)
        private val flagIcon: ImageView? = convertView.findViewById(R.id.iv_file_flag)
        private var statusView: FileStatusView? = convertView.findViewById(R.id.file_status)
        private val arrowIcon: ImageView? = convertView.findViewById(R.id.file_arrow)
        private var isGrid: Boolean = viewAsGrid

        init {
            dragIcon = icon
        }

        /**
         * Views are reused, so the optional video, flag and comment views are hidden first, and
         * every part of the row is re-bound from the given file.
         */
        fun bind(file: FileInfo, position: Int, viewAsGrid: Boolean) {
            fileInfo = file
            videoIcon.visibility = View.GONE
            flagIcon?.visibility = View.GONE
            commentText.visibility = View.GONE
            updateItemVisibility(itemLayout, file)
            updateFileTime(modifiedTimeText, file, viewAsGrid)
            updateCheckBox(checkBox, position)
            updateFileInfoText(infoText, file)
            updateFileIcon(icon, file, R.drawable.ic_file_default)
            updateFileName(nameText, file, position, viewAsGrid)
            updateProgressView(progress, file)
            updateStatusView(statusView, file, arrowIcon)
            updateFileProgress(statusView, file)
        }

        fun isViewAsGrid(): Boolean = isGrid
    }

    /**
     * Positions index displayedFiles, the count follows the filtered size, and publishing a filter
     * result replaces the displayed rows.
     */
    inner class DocAdapter : BaseAdapter(), Filterable {
        /**
         * Paths to mark, from the base class's delete ids or delete paths; null and empty both
         * mean nothing is marked.
         */
        private var checkedPaths: List<String>? = null

        /**
         * Returns false for a null or empty set, and otherwise whether the file's path is in it.
         */
        fun isPathChecked(file: FileInfo): Boolean {
            var checked = false
            if (!checkedPaths.isNullOrEmpty()) {
                checked = checkedPaths!!.contains(file.filePath)
            }
            return checked
        }

        fun setCheckedPaths(paths: List<String>?, notify: Boolean = false) {
            checkedPaths = paths
            if (notify) {
                notifyDataSetChanged()
            }
        }

        /**
         * Removes matching rows from displayedFiles and redraws: with rows [a, b, c] and paths
         * [c], the rows become [a, b]. A null or empty list changes nothing.
         */
        fun removeFiles(paths: List<String>?) {
            if (paths.isNullOrEmpty()) {
                return
            }
            displayedFiles.removeIf { file -> paths.contains(file.filePath) }
            notifyDataSetChanged()
        }

        /**
         * Rows are matched by comparing their file URI string from Uri.fromFile with the event
         * uuid, and only the first match is updated. Progress of 100 or more sets IDLE, and lower
         * values set UPLOADING.
         */
        @Synchronized
        fun updateUploadProgress(uuid: String, progress: Double) {
            if (!TextUtils.isEmpty(uuid) && displayedFiles != null) {
                if (displayedFiles.size > 0) {
                    for (i in 0 until displayedFiles.size) {
                        val fileUri = Uri.fromFile(File(displayedFiles[i].filePath)).toString()
                        if (fileUri == uuid) {
                            displayedFiles[i].score = progress
                            if (progress >= 100.0) {
                                displayedFiles[i].status = LcgFile.FileStatus.IDLE
                            } else {
                                displayedFiles[i].status = LcgFile.FileStatus.UPLOADING
                            }
                            return
                        }
                    }
                }
            }
        }

        override fun getCount(): Int {
            return this@TabContentFragment.itemCount
        }

        /**
         * Each call returns a new Filter. A null or empty constraint copies every file, and
         * otherwise matchesQuery selects them.
         */
        override fun getFilter(): Filter {
            return object : Filter() {
                override fun performFiltering(constraint: CharSequence?): FilterResults {
                    val filtered = ArrayList<FileInfo>()
                    synchronized(listLock) {
                        if (constraint.isNullOrEmpty()) {
                            filtered.addAll(allFiles)
                        } else {
                            allFiles.filterTo(filtered) { matchesQuery(it, constraint) }
                        }
                    }
                    val results = FilterResults()
                    results.values = filtered
                    results.count = filtered.size
                    return results
                }

                /**
                 * Replaces the displayed rows with the results, then redraws and updates the match
                 * count; if the results are not a list, the grid ends up empty.
                 */
                override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                    synchronized(listLock) {
                        displayedFiles.clear()
                        (results?.values as? List<FileInfo>)?.let { displayedFiles.addAll(it) }
                    }
                    notifyDataSetChanged()
                    updateSearchCount()
                }
            }
        }

        /**
         * Indexes the list directly, so a position past the end throws.
         */
        override fun getItem(position: Int): Any {
            return synchronized(listLock) {
                displayedFiles[position]
            }
        }

        /**
         * Ids are positions, so they change whenever filtering reorders or removes rows.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * A recycled view is reused only if its holder was built for the current layout. After
         * switching from grid to list, a recycled grid row has isViewAsGrid true against false, so
         * a new list row is inflated.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val viewAsGrid = viewMode != 1
            var itemView = convertView
            if (itemView == null) {
                itemView = if (viewAsGrid) {
                    LayoutInflater.from(activity).inflate(R.layout.item_doc_grid, null)
                } else {
                    LayoutInflater.from(activity).inflate(R.layout.item_doc_list, null)
                }
                itemView.tag = DocViewHolder(itemView, viewAsGrid)
            } else {
                val oldHolder = itemView.tag as? DocViewHolder
                if (!(oldHolder != null && oldHolder.isViewAsGrid() == viewAsGrid)) {
                    itemView = if (viewAsGrid) {
                        LayoutInflater.from(activity).inflate(R.layout.item_doc_grid, null)
                    } else {
                        LayoutInflater.from(activity).inflate(R.layout.item_doc_list, null)
                    }
                    itemView.tag = DocViewHolder(itemView, viewAsGrid)
                }
            }
            itemView!!
            // Falls back to a grid-flagged holder when the tag is missing. A position with no file
            // leaves the view unbound.
            val holder = itemView.tag as? DocViewHolder ?: DocViewHolder(itemView)
            val fileInfo = synchronized(listLock) {
                displayedFiles.getOrNull(position)
            }
            if (fileInfo != null) {
                holder.bind(fileInfo, position, viewAsGrid)
            }
            return itemView
        }
    }

    /**
     * KEY_ACTION_MODE is the saved-state key for action mode, and REQ_SELECT_FILE is the request
     * code launchSelectPicker sends and onActivityResult checks.
     */
    companion object {
        private const val TAG = "DocContentFragment"
        private const val KEY_ACTION_MODE = "ACTION_MODE"
        private const val REQ_SELECT_FILE = 16
    }
}
