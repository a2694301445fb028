/*
 * Lets the user choose where to upload from, into a target cloud folder (`targetDir`). It shows a
 * one-column grid of quick entries (recent app files and recent files) and other storage entries,
 * and each tap opens a browser or list screen that carries `targetDir`. `loadFiles` fires three
 * queries. The observers registered in `onViewCreated` store their results in
 * `appFiles`/`fileInfos`, rebuild the quick entries or hand cloud items to the adapter, and each
 * result hides the loading view. `targetDir` must be set in `onCreate` (or from saved state)
 * before `onCreateView` builds `SelectFileView`. Selection and confirm flow through the
 * `SelectFileView` and `EditModeController` callbacks.
 */
package com.syteza.filemanager.cloud

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer

import org.koin.androidx.viewmodel.ext.android.getViewModel
import com.lenovo.leos.cloud.lcp.taskcenter.inter.TaskHolder
import com.syteza.filemanager.R
import com.syteza.filemanager.Resource
import com.syteza.filemanager.StorageDetailActivity
import com.syteza.filemanager.absstorage.AppFile
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.cloud.model.ShortUploadItem
import com.syteza.filemanager.cloud.view.CloudEntryAdapter
import com.syteza.filemanager.cloud.view.EditModeController
import com.syteza.filemanager.cloud.view.SelectFileView
import com.syteza.filemanager.entry.CategoryEntries
import com.syteza.filemanager.entry.CategoryEntry
import com.syteza.filemanager.entry.OtherEntries
import com.syteza.filemanager.entry.OtherEntry
import com.syteza.filemanager.entry.QuickFilesEntry
import com.syteza.filemanager.latest.LatestFileCache
import com.syteza.filemanager.latest.ShowAllQuickEntryActivity
import com.syteza.filemanager.model.StorageViewModel
import com.syteza.filemanager.pathBrowser.PathBrowserType
import com.syteza.filemanager.selectPathAndFile.selectFile.SelectFileFromPathBrowserActivity
import com.syteza.filemanager.selectPathAndFile.selectFile.SelectFileType
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.sync.SyncHolder
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.ToastUtil
import com.syteza.filemanager.utils.TrackEvents
import com.syteza.filemanager.widget.FmGridView
import com.syteza.filemanager.widget.LoadingView

import org.koin.core.parameter.parametersOf

class LUploadFragment : NStorageDetailFragment(), SelectFileView.SelectFileCallbacks,
    EditModeController.EditModeCallbacks {
    companion object Factory {
        private const val EXTRA_TARGET_DIR = "target_dir"

        /**
         * A null `targetDir` is allowed here; `onCreate` then falls back to the root returned by
         * `SyncHolder.lcgDisk!!.fetchRoot()`.
         */
        fun create(targetDir: LcgFile?): LUploadFragment {
            val fragment = LUploadFragment()
            val args = Bundle()
            args.putParcelable(EXTRA_TARGET_DIR, targetDir)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Only a `Success` replaces `appFiles`; any other state keeps the previous list but still
     * hides the loading view. A `Success` with null data empties the list, which removes the app
     * quick entry on rebuild.
     */
    private fun onAppFilesChanged(resource: Resource<out List<AppFile?>?>) {
        if (resource is Resource.Success<*>) {
            appFiles.clear()
            val data = resource.data
            if (data != null) {
                for (file in data) {
                    appFiles.add(file)
                }
            }
            updateQuickEntries()
        }
        setLoading(false)
    }

    /**
     * Same replace-on-success rule as the app-file handler; `updateQuickEntries` reads only the
     * first element of `fileInfos`, so the order the view model delivers matters.
     */
    private fun onFileInfosChanged(resource: Resource<out List<FileInfo?>?>?) {
        if (resource is Resource.Success<*>) {
            fileInfos.clear()
            val list = resource.data
            if (list != null) {
                for (info in list) {
                    fileInfos.add(info)
                }
            }
            updateQuickEntries()
        }
        setLoading(false)
    }

    /**
     * The adapter must store the entry in the view tag under `R.id.entry_val`. `QuickFilesEntry`
     * is checked first, `OtherEntry` second, and any other tag (including none) throws.
     */
    private fun handleItemClick(clickedView: View) {
        val entryTag = clickedView.getTag(R.id.entry_val)
        if (entryTag is QuickFilesEntry) {
            scanQuickEntry(entryTag)
            return
        }
        if (entryTag !is OtherEntry) {
            throw RuntimeException("LUploadFragment adapter need keep item in view tag")
        }
        scanOtherEntry(entryTag)
    }

    /**
     * Back button handler; when the fragment is detached `activity` is null and nothing happens.
     */
    private fun finishOnClick(view: View?) {
        val host = activity
        host?.finish()
    }

    private var titleView: TextView? = null
    private var subtitleView: TextView? = null
    private var actionModeBar: View? = null
    private var gridView: FmGridView? = null

    private var selectFileView: SelectFileView? = null
    private var multiChoiceListener: EditModeController? = null
    private var loadingView: LoadingView? = null

    /**
     * Assigned in `onCreate` with the `LATEST` storage name as a Koin parameter; any use before
     * `onCreate` throws.
     */
    private lateinit var localViewModel: StorageViewModel

    /**
     * Keeps, in their original order, only category entries whose `storageName` is `DOC`, `AUDIO`
     * or `ZIP`; built from `activity` on first read.
     */
    private val entryListLazy = lazy {
        val onlyList = arrayListOf<CategoryEntry?>()
        val list = CategoryEntries.getCategoryEntries(activity)
        for (entry in list) {
            if (entry.storageName == IStorage.Name.DOC ||
                entry.storageName == IStorage.Name.AUDIO ||
                entry.storageName == IStorage.Name.ZIP
            ) {
                onlyList.add(entry)
            }
        }
        return@lazy onlyList
    }

    private val otherEntriesLazy = lazy {
        OtherEntries.getOtherEntries(
            activity
        )
    }
    private lateinit var targetDir: LcgFile
    /**
     * The adapter is built on first access with `gridView!!`, so nothing may read `adapter` before
     * `onCreateView` assigns `gridView`; `onCreateView` first touches it right after that
     * assignment.
     */
    private val adapterLazy = lazy { CloudEntryAdapter(gridView!!) }
    private val adapter: CloudEntryAdapter by adapterLazy
    private val appFiles = arrayListOf<AppFile?>()
    private val fileInfos = arrayListOf<FileInfo?>()
    private val selectedUris: Collection<Uri>
        get() = emptyList()
    /**
     * The loading view's visibility is the only loading flag: no view means not loading, and only
     * `setLoading(false)` lets a later `loadFiles` run.
     */
    private val isLoading: Boolean
        get() = loadingView?.visibility == View.VISIBLE

    override fun onFragmentPause() {
    }

    override fun onFragmentResume() {
    }

    /**
     * Builds at most two items, each only when its source list is non-empty: `mType` 0 from
     * `appFiles` and `mType` 1 from `fileInfos`, and `scanQuickEntry` dispatches on these values.
     * For example, three app files and no file infos give one type-0 item. Elements must be
     * non-null, since both branches dereference them with `!!`.
     */
    private fun updateQuickEntries() {
        val summaries = arrayListOf<ShortUploadItem>()

        if (appFiles.size > 0) {
            val appEntry = QuickFilesEntry(activity)
            appEntry.mType = 0
            var max: Long = 0
            for (file in appFiles) {
                appEntry.mAppFiles.add(file)
                if (file?.size!! > max) {
                    max = file.size
                }
            }
            appEntry.mLatestTime = max
            summaries.add(ShortUploadItem(appEntry, null));
        }
        if (fileInfos.size > 0) {
            val fileEntry = QuickFilesEntry(activity)
            fileEntry.mType = 1
            fileEntry.mLatestTime = fileInfos[0]?.modifiedTimeMillis!!
            summaries.add(ShortUploadItem(fileEntry, null))
        }

        adapter.setQuickEntries(summaries)
    }

    override fun getListView2(): FmGridView? {
        return gridView
    }

    /**
     * Constant page name passed to every `TrackEvents` report from this screen.
     */
    override fun getCurrentPath(): String? {
        return "Operation"
    }

    /**
     * Skipped while loading is visible, so overlapping calls do not stack. The spinner shows only
     * when `hasSavedState()` is false. The first of the three answers to arrive hides it, because
     * every handler calls `setLoading(false)`.
     */
    private fun loadFiles() {
        if (isLoading) {
            AppLogger.debug("LUploadFragment", "loadFiles ignored")
            return
        }
        setLoading(!hasSavedState())

        localViewModel.queryQuickEntry()
        localViewModel.queryLatestFileByNoGroup()
        // `cloudViewModel` comes from the base class; its answer reaches `handleCloudUpdate`
        // through `lastCloudFiles`.
        cloudViewModel.refreshCloud()
    }

    /**
     * Visibility is set before the animation starts or stops, so `isLoading` already reflects the
     * new state.
     */
    private fun setLoading(loading: Boolean) {
        loadingView?.let { it.visibility = if (loading) View.VISIBLE else View.GONE };
        if (loading) {
            loadingView?.startLoading()
        } else {
            loadingView?.stopLoading()
        }
    }

    override fun getTitleResId(): Int {
        return R.string.upload_title
    }

    /**
     * If there are no arguments, `targetDir` stays uninitialized here and must come from the saved
     * bundle in `onCreateView`, or its first read throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            targetDir = it.getParcelable(EXTRA_TARGET_DIR) ?: SyncHolder.lcgDisk!!.fetchRoot()
        }
        localViewModel = getViewModel(StorageViewModel::class, null) {
            parametersOf(IStorage.Name.LATEST)
        }

        // The layout carries its own title and back button, so the activity's action bar is
        // hidden.
        val appCompatActivity = activity as? AppCompatActivity
        appCompatActivity?.supportActionBar?.hide()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val layout = inflater.inflate(R.layout.fragment_upload, container, false)
        // On recreation, a target dir in the saved bundle overrides the argument value, with the
        // same root fallback.
        savedInstanceState?.let {
            targetDir = it.getParcelable(EXTRA_TARGET_DIR) ?: SyncHolder.lcgDisk!!.fetchRoot()
        }
        actionModeBar = layout.findViewById(zui.platform.R.id.action_mode_bar)
        titleView = layout.findViewById(R.id.title)
        titleView?.text = requireActivity().getString(R.string.upload_title)
        subtitleView = layout.findViewById(R.id.subtitle)
        subtitleView?.visibility = View.GONE
        layout.findViewById<View>(R.id.back).setOnClickListener(this::finishOnClick)
        loadingView = layout.findViewById(R.id.loading_view)
        // Created only after `targetDir` is settled so that it displays the current destination.
        selectFileView = SelectFileView(this, this, layout).apply {
            updateSelectedDir(targetDir)
        }

        gridView = layout.findViewById(R.id.list)
        gridView!!.adapter = adapter
        gridView!!.setNumColumns(1);
        // Plain taps go to the adapter's click listener; the multi-choice listener is still
        // attached for edit mode.
        gridView!!.choiceMode = AbsListView.CHOICE_MODE_NONE
        // Both ending paths of edit mode close the whole host activity instead of returning to the
        // entry grid.
        multiChoiceListener = object : EditModeController(gridView!!, this@LUploadFragment) {
            override fun finishActionMode() {
                activity?.finish()
            }

            override fun onDestroyActionMode(mode: ActionMode?) {
                activity?.finish()
            }
        }
        gridView!!.setMultiChoiceModeListener(multiChoiceListener)

        adapter.setOnItemClickListener(object : CloudEntryAdapter.EntryClickListener {
            override fun onEntryClick(view: View, position: Int) {
                handleItemClick(view)
            }
        });

        // Called after the adapter and listeners are wired, so answers land in a configured grid.
        // LiveData hands its latest value to an observer when it starts, so results that arrive
        // before `onViewCreated` still reach the handlers.
        loadFiles()
        return layout
    }


    /**
     * Observers are bound to `viewLifecycleOwner`, so they stop with the view and are registered
     * again when the view is recreated.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        localViewModel.quickEntryLiveData.observe(viewLifecycleOwner, this::onAppFilesChanged)
        localViewModel.fileItemLiveData.observe(viewLifecycleOwner, this::onFileInfosChanged)
        cloudViewModel.lastCloudFiles.observe(viewLifecycleOwner, Observer { handleCloudUpdate(it) })
    }

    /**
     * Only a `Success` replaces the other entries; failures keep the previous ones but still end
     * loading.
     */
    private fun handleCloudUpdate(resource: Resource<List<ShortUploadItem>>) {
        if (resource is Resource.Success<*>) {
            adapter.setOtherEntries(resource.data)
        }
        setLoading(false)
    }

    /**
     * Maps the storage name to a browser type: `EMMC` to `EXTERNAL`, `TFCARD` to `SDCARD`, `OTG`
     * to `OTG`, anything else to `OTHER`; a null root path becomes an empty string. The target dir
     * is set on `SelectFileType.UPLOAD` before that value is passed to the browser, and this
     * screen then closes.
     */
    private fun scanOtherEntry(entry: OtherEntry) {
        AppLogger.debug("LUploadFragment", "scanOtherEntry " + entry.storageName)
        if (!isActivityAlive()) {
            AppLogger.error("LUploadFragment", "scanOtherEntry " + entry.storageName + " when activity finish")
            return
        }
        val rootPath = entry.rootPath ?: ""
        val pathType: PathBrowserType = when (entry.storageName) {
            IStorage.Name.EMMC -> PathBrowserType.EXTERNAL(rootPath)
            IStorage.Name.TFCARD -> PathBrowserType.SDCARD(rootPath)
            IStorage.Name.OTG -> PathBrowserType.OTG(rootPath)
            else -> PathBrowserType.OTHER(rootPath)
        }
        SelectFileType.UPLOAD.apply {
            this.targetLcgFile = targetDir
        }.run {
            SelectFileFromPathBrowserActivity.start(requireActivity(), this, pathType)
        }
        requireActivity().finish()
    }

    /**
     * Type 0 opens `ShowAllQuickEntryActivity` and passes the app files through `LatestFileCache`
     * rather than the intent, leaving this screen open. Any other type opens
     * `StorageDetailActivity` in select mode on recent files for a result, which
     * `onActivityResult` handles.
     */
    private fun scanQuickEntry(entry: QuickFilesEntry) {
        AppLogger.debug("LUploadFragment", "scanQuickEntry " + entry.storageName)
        if (!isActivityAlive()) {
            AppLogger.error("LUploadFragment", "scanQuickEntry " + entry.storageName + " when activity finish")
            return
        }
        val type = entry.mType
        if (type == 0) {
            val intent = Intent(context, ShowAllQuickEntryActivity::class.java)
            intent.putExtra("com.syteza.filemanager.need_upload", true);
            intent.putExtra("com.syteza.filemanager.target_dir", targetDir);
            LatestFileCache.setFiles(entry.mAppFiles)
            context!!.startActivity(intent)
            return
        }
        val intent2 = Intent(activity, StorageDetailActivity::class.java)
        intent2.putExtra("com.syteza.filemanager.storage_name", IStorage.Name.LATEST)
        intent2.putExtra("com.syteza.filemanager.begin_path", "RECENTUPDATE&ALL")
        intent2.putExtra("com.syteza.filemanager.need_upload", true)
        intent2.putExtra("com.syteza.filemanager.need_backup", true);
        intent2.putExtra("com.syteza.filemanager.target_dir", targetDir);
        intent2.putExtra("com.syteza.filemanager.select_mode", true);
        startActivityForResult(intent2, 16)
    }

    /**
     * Entering edit mode hides the keyboard and shows the selection bar.
     */
    @Suppress("unused")
    override fun onActionModeCreated(mode: ActionMode?) {
        hideKeyboard()
        selectFileView?.show()
    }

    /**
     * Confirm is enabled only for at least one checked item; no grid counts as zero, so confirm
     * stays disabled.
     */
    override fun onSelectionUpdated() {
        val checkedCount = gridView?.checkedItemCount ?: 0
        selectFileView?.setConfirmEnabled(checkedCount > 0)
    }

    override fun onSelectFileVisibility(visible: Boolean) {
    }

    override fun onConfirmRequested() {
    }

    @Suppress("unused")
    override fun onDestroyActionMode(mode: ActionMode?) {
        selectFileView?.hide()
    }

    /**
     * The upload event is reported before the empty check, so it is sent even when nothing is
     * chosen. An empty selection only shows a toast; otherwise the base class starts the backup
     * into the chosen cloud folder after a space check.
     */
    @Suppress("unused")
    override fun onFileSelected(lcgFile: LcgFile) {
        val selected = selectedUris
        if (isActivityAlive()) {
            TrackEvents.reportUploadEvent(
                getCurrentPath(), "Upload", buildUriTypeCounts(
                    requireActivity(), selected
                ),
                selectCount = "13"
            )
        }
        if (selected.isEmpty()) {
            if (isActivityAlive()) {
                ToastUtil.showToast(activity, R.string.toast_null_to_upload)
            }
        } else {
            startBackupWithSpaceCheck(lcgFile, selected)
        }
    }

    /**
     * Reloads after a delete; the call is ignored if a load is still showing.
     */
    override fun onDeleteFinished() {
        loadFiles()
    }

    /**
     * Paired with the `onPause` report, which adds `getStayDuration()`.
     */
    override fun onResume() {
        super.onResume()
        TrackEvents.reportPageState(
            getCurrentPath(), "Upload", "1", "",
            "2"
        )
    }

    /**
     * After the base handling, a `BACK` task closes the screen, but only while the activity is
     * alive.
     */
    override fun showTaskResult(taskType: TaskHolder.TaskType) {
        super.showTaskResult(taskType)
        if (isActivityAlive() && taskType == TaskHolder.TaskType.BACK) {
            requireActivity().finish()
        }


    }

    override fun onPause() {
        super.onPause()
        TrackEvents.reportPageState(
            getCurrentPath(), "Upload", "1", "",
            "3", getStayDuration()
        )
    }

    /**
     * Only `SelectFileView` adds its own state here, after the base class.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        selectFileView?.saveState(outState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        this.selectFileView?.onActivityResult(requestCode, resultCode, data)
        // Request code 16 is the one scanQuickEntry uses to start StorageDetailActivity. A result
        // that is RESULT_OK, a successful pick there, also closes this screen.
        // SelectFileView sees every result first, whatever its code.
        if (requestCode == 16 && resultCode == Activity.RESULT_OK) {
            val host = this.activity
            if (host != null) {
                host.finish()
            }
        }

    }

}
