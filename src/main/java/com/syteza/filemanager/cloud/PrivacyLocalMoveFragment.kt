/*
 * Lists quick-access and storage entries so the user can pick a source of files to move into the
 * privacy-space directory held in `path`. `onCreateView` builds the views and adapter and calls
 * `loadFiles`. `loadFiles` shows the loading view and asks the `StorageViewModel` for quick
 * entries and ungrouped latest files, and asks the cloud view model to refresh. `onViewCreated`
 * observes those three results. Each observer copies successful data into `appFiles` or
 * `fileInfos` (rebuilding rows through `refreshQuickEntries`) or passes storage rows straight to
 * the adapter, then hides the loading view. Tapping a row opens a picker activity carrying the
 * target path, and several paths finish the hosting activity.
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
import com.lenovo.leos.cloud.lcp.taskcenter.inter.TaskHolder
import com.syteza.filemanager.Resource
import com.syteza.filemanager.StorageDetailActivity
import com.syteza.filemanager.absstorage.AppFile
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.absstorage.IStorage.Name
import com.syteza.filemanager.cloud.model.ShortUploadItem
import com.syteza.filemanager.cloud.view.CloudEntryAdapter
import com.syteza.filemanager.cloud.view.EditModeController
import com.syteza.filemanager.cloud.view.SelectDestView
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
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.ToastUtil
import com.syteza.filemanager.utils.TrackEvents
import com.syteza.filemanager.widget.FmGridView
import com.syteza.filemanager.widget.LoadingView
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf

/**
 * Acts as its own callback for both the bottom `SelectDestView` panel and the
 * `EditModeController`, so action-mode start and end show and hide that panel.
 */
class PrivacyLocalMoveFragment: NStorageDetailFragment(), SelectDestView.SelectDestCallback, EditModeController.EditModeCallbacks {

    private val LOG_TAG = "LUploadFragment"
    /**
     * Emptied by `clearViewCache`, which `onDestroyView` calls.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()
    /**
     * Set in `onCreate` from a string resource and replaced in `onCreateView` by the saved-state
     * value under "target_privacy_path" (empty when absent). It is sent as the target privacy path
     * extra by `scanQuickEntry`.
     */
    private lateinit var path: String
    /**
     * Built through Koin with `Name.LATEST` as its parameter; it supplies both the quick-entry and
     * the latest-file LiveData.
     */
    private lateinit var mLocalViewModel: StorageViewModel
    private var actionModeBar: View?= null
    private var titleView: TextView?= null
    private var emptyView: TextView?= null
    private var gridView: FmGridView?= null
    private var multiChoiceListener: EditModeController? = null
    private var selectDestView: SelectDestView?= null
    private var loadingView: LoadingView?= null
    /**
     * Evaluated on first access and keeps only the DOC, AUDIO and ZIP category entries.
     */
    private val mEntryList: List<CategoryEntry> by lazy { CategoryEntries.getCategoryEntries(activity).filter{
        it.storageName == Name.DOC || it.storageName == Name.AUDIO || it.storageName == Name.ZIP
    }}
    private val mOtherEntries:Map<Name, OtherEntry> by lazy { OtherEntries.getOtherEntries(activity) }
    /**
     * The lazy initializer dereferences `gridView` with `!!`, so the adapter must not be touched
     * before `onCreateView` assigns `gridView`.
     */
    private val mAdapter:CloudEntryAdapter by lazy { CloudEntryAdapter(gridView!!) }
    /**
     * Together with `fileInfos`, cleared and refilled on each successful result, then read by
     * `refreshQuickEntries`.
     */
    private val appFiles:ArrayList<AppFile> = arrayListOf()
    private val fileInfos:ArrayList<FileInfo> = arrayListOf()

    /**
     * Hides the support action bar, since the inflated layout carries its own title and back
     * button.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        path = resources.getString(R.string.privacy_space_move_local_dir)
        mLocalViewModel = getViewModel<StorageViewModel> { parametersOf(Name.LATEST) }
        val activity: Activity? = activity
        if (activity != null && activity is AppCompatActivity) {
            val actionBar = activity.getSupportActionBar()
            if (actionBar != null) {
                actionBar.hide()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root: View? = inflater.inflate(R.layout.fragment_upload, container, false)
        if(root == null) return null
        // A saved instance state overrides the resource path read in `onCreate`.
        savedInstanceState?.let {
            path = it.getString("target_privacy_path", "")
        }
        //根布局
        actionModeBar = root.findViewById<View?>(zui.platform.R.id.action_mode_bar)
        titleView = root.findViewById<TextView?>(R.id.title)
        titleView?.setText(requireActivity().getString(R.string.move))
        emptyView = root.findViewById<TextView>(R.id.empty_view)
        emptyView?.setVisibility(View.GONE)

        val backBtn = root.findViewById<View>(R.id.back_container)
        backBtn.setOnClickListener {
            activity?.finish()
        }
        //加载布局
        loadingView = root.findViewById<LoadingView?>(R.id.loading_view)
        //底部控件
        selectDestView = SelectDestView(this,this, root)
        selectDestView!!.showSelectedDirHint()


        //列表 快速访问、存储位置
        gridView = root.findViewById<FmGridView>(R.id.list)
        // First access of `mAdapter`; it has to come after the `gridView` assignment on the line
        // above or the lazy initializer throws.
        gridView!!.adapter = mAdapter
        gridView!!.numColumns = 1

        gridView!!.choiceMode = AbsListView.CHOICE_MODE_NONE

        // Overrides both exits from edit mode to finish the hosting activity rather than return to
        // a browse state.
        multiChoiceListener = object : EditModeController(gridView!!, this@PrivacyLocalMoveFragment){
            override fun finishActionMode() {
                this@PrivacyLocalMoveFragment.activity?.finish()
            }

            override fun onDestroyActionMode(mode: ActionMode?) {
                this@PrivacyLocalMoveFragment.activity?.finish()
            }
        }
        gridView!!.setMultiChoiceModeListener(multiChoiceListener)

        // Rows dispatch through `onItemClick`, which reads the entry stored in each row view's
        // tag.
        mAdapter.setOnItemClickListener(object :CloudEntryAdapter.EntryClickListener{
            override fun onEntryClick(view: View, index: Int) {
                onItemClick(view)
            }
        })
        //刷新列表
        loadFiles()

        // `loadFiles` ran before `onViewCreated` registers observers; LiveData delivers its latest
        // value once an observer becomes active, so early results still reach the handlers.
        return root
    }

    override fun getListView2(): FmGridView? {
        return gridView
    }
    override fun getTitleResId(): Int {
        return R.string.move
    }

    /**
     * Used as the page name in every tracking call in this class.
     */
    override fun getCurrentPath(): String {
        return "Operation"
    }

    override fun onActionModeCreated(mode: ActionMode?) {
        hideKeyboard()
        selectDestView?.show()
    }
    override fun onDestroyActionMode(mode: ActionMode?) {
        selectDestView?.hide()
    }
    override fun onPanelToggled(isShown: Boolean) {}

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun onFragmentResume() {}

    override fun onFragmentPause() {}

    /**
     * Paired with `onPause`, which sends the same page event with a different code plus the stay
     * duration.
     */
    override fun onResume() {
        super.onResume()
        TrackEvents.trackPageEvent(getCurrentPath(), "Upload", "1", "", "2")
    }

    override fun onPause() {
        super.onPause()
        TrackEvents.trackPageEvent(getCurrentPath(), "Upload", "1", "", "3", getStayDuration())
    }

    /**
     * Logs per-type counts of the selected URIs only while the activity is alive, then shows a
     * toast if nothing was selected.
     */
    override fun onSelectConfirmed() {
        val target = getSelectedUris()
        if (isActivityAlive()) {
            TrackEvents.logUploadCount(getCurrentPath(), "Upload", NStorageDetailFragment.buildUriTypeCounts(requireActivity(), target), null, null, "13")
        }
        if (target.isEmpty() && isActivityAlive()) {
            ToastUtil.showToast(getActivity(), R.string.no_file_selected)
        }
    }

    private fun getSelectedUris(): Collection<Uri> {
        return listOf()
    }

    override fun onSelectionUpdated() {
        // Counts as zero when the grid is gone, which keeps the confirm button disabled.
        val selectedCount = if (gridView == null) 0 else gridView!!.checkedItemCount
        selectDestView?.setConfirmEnabled(selectedCount > 0)
    }

    /**
     * Reloads all three sources, subject to the same in-progress guard as any other load.
     */
    override fun onDeleteFinished() {
        loadFiles()
    }

    /**
     * A finished `BACK` task closes the hosting activity after the base class shows its result.
     */
    override fun showTaskResult(taskType: TaskHolder.TaskType) {
        super.showTaskResult(taskType)
        if (isActivityAlive() && taskType == TaskHolder.TaskType.BACK) {
            requireActivity().finish()
        }
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // Observers are bound to the view lifecycle, so they stop with `onDestroyView` and are
        // re-registered for a new view.
        mLocalViewModel.quickEntryLiveData.observe(viewLifecycleOwner, ::onAppFilesObserved)
        mLocalViewModel.fileItemLiveData.observe(viewLifecycleOwner, ::onFileInfosObserved)
        cloudViewModel.lastCloudFiles.observe(viewLifecycleOwner, ::onEntriesObserved)
    }

    /**
     * A result that is not `Resource.Success` leaves the adapter unchanged but still hides the
     * loading view, as do the other two observers.
     */
    private fun onEntriesObserved(storageSummaryList: Resource<List<ShortUploadItem>>) {
        if (storageSummaryList is Resource.Success) {
            mAdapter.setOtherEntries(storageSummaryList.data)
        }
        setLoading(false)
    }

    /**
     * Null data on success leaves the list empty, and `refreshQuickEntries` then omits the
     * latest-files row.
     */
    private fun onFileInfosObserved(fileInfos: Resource<List<FileInfo>>) {
        if (fileInfos is Resource.Success) {
            this.fileInfos.clear()
            fileInfos.data?.let {
                for(info in it)
                    this.fileInfos.add(info)
            }
            refreshQuickEntries()
        }
        setLoading(false)
    }
    private fun onAppFilesObserved(appFiles: Resource<List<AppFile>>) {
        if (appFiles is Resource.Success) {
            this.appFiles.clear()
            appFiles.data?.let {
                for(f in it)
                    this.appFiles.add(f)
            }
            refreshQuickEntries()
        }
        setLoading(false)
    }

    /**
     * Derived purely from the loading view's visibility, which only `setLoading` changes.
     */
    private val isLoading: Boolean
        get() = loadingView != null && loadingView!!.visibility == View.VISIBLE

    /**
     * Skips the request while the loading view is visible. Otherwise the spinner is shown only
     * when there is no saved state, and the three queries are issued together.
     */
    private fun loadFiles() {
        if (isLoading) {
            AppLogger.debug(LOG_TAG, "loadFiles ignored")
        }else{
            setLoading(!hasSavedState())
            mLocalViewModel.queryQuickEntry()
            mLocalViewModel.queryLatestFileByNoGroup()
            cloudViewModel.refreshCloud()
        }
    }
    /**
     * Dispatches on the type of the object under the `entry_val` tag.
     */
    private fun onItemClick(view: View) {
        val tag = view.getTag(R.id.entry_val)
        if (tag is QuickFilesEntry) {
            val quickEntry = tag
            scanQuickEntry(quickEntry)
        } else if (tag is OtherEntry) {
            val otherEntry = tag
            scanOtherEntry(otherEntry)
        } else {
            // Every adapter item must carry a QuickFilesEntry or OtherEntry under the
            // entry_val tag; any other tag is treated as a programming error and crashes.
            throw RuntimeException(LOG_TAG +" adapter need keep item in view tag")
        }
    }
    /**
     * Maps the storage name to a browser type, with a null root path becoming "". For example,
     * `TFCARD` becomes `SDCARD(rootPath)` and any name other than `EMMC`, `TFCARD` or `OTG`
     * becomes `OTHER`. It then opens the picker in move-to-safe-box mode and finishes this
     * activity.
     */
    private fun scanOtherEntry(otherEntry: OtherEntry) {
        AppLogger.debug(LOG_TAG, "scanOtherEntry " + otherEntry.storageName)
        if (isActivityAlive()) {
            val storageName = otherEntry.storageName
            val rootPath = otherEntry.rootPath ?: ""
            val pathBrowserType: PathBrowserType = when (storageName) {
                Name.EMMC -> PathBrowserType.EXTERNAL(rootPath)
                Name.TFCARD -> PathBrowserType.SDCARD(rootPath)
                Name.OTG -> PathBrowserType.OTG(rootPath)
                else -> PathBrowserType.OTHER(rootPath)
            }
            SelectFileFromPathBrowserActivity.Companion.start(requireActivity(),SelectFileType.MOVE_TO_SAFE_BOX,pathBrowserType)
            requireActivity().finish()
        } else {
            AppLogger.error(LOG_TAG, "scanOtherEntry " + otherEntry.storageName + " when activity finish")
        }
    }
    /**
     * The branch follows `mType` as set in `refreshQuickEntries`: type 0 carries app files and
     * type 1 stands for the latest files. Both pass the privacy target path.
     */
    private fun scanQuickEntry(quickEntry: QuickFilesEntry) {
        AppLogger.debug(LOG_TAG, "scanQuickEntry " + quickEntry.storageName)
        if (isActivityAlive()) {
            if(quickEntry.mType == 0) {
                val intent = Intent(context, ShowAllQuickEntryActivity::class.java)
                intent.putExtra("com.syteza.filemanager.need_move_privacy", true)
                intent.putExtra("com.syteza.filemanager_target_privacy_path", path)
                // Hands the entry's files over through a static cache before `startActivity`, so
                // the started activity can read them.
                LatestFileCache.setFiles(quickEntry.mAppFiles)
                requireContext().startActivity(intent)
            }else{
                // Opens the latest-files storage view in select mode with move-to-privacy and
                // backup flags, started for a result with request code 16.
                val intent = Intent(activity, StorageDetailActivity::class.java)
                intent.putExtra("com.syteza.filemanager.storage_name", Name.LATEST)
                intent.putExtra("com.syteza.filemanager.begin_path", "RECENTUPDATE&ALL")
                intent.putExtra("com.syteza.filemanager.need_move_privacy", true)
                intent.putExtra("com.syteza.filemanager.need_backup", true)
                intent.putExtra("com.syteza.filemanager_target_privacy_path", path)
                intent.putExtra("com.syteza.filemanager.select_mode", true)
                startActivityForResult(intent, 16)
            }
        } else {
            AppLogger.error(LOG_TAG, "scanQuickEntry " + quickEntry.storageName + " when activity finish")
        }
    }

    /**
     * Visibility and the loading animation are switched together, so `isLoading` reflects whether
     * loading is running.
     */
    fun setLoading(loading: Boolean) {
        loadingView?.visibility = if (loading) View.VISIBLE else View.GONE
        if (loading) loadingView?.startLoading() else loadingView?.stopLoading()
    }

    /**
     * Builds up to two rows, the app-file row first, each only when its list is non-empty. For
     * example, empty `appFiles` and three `fileInfos` give a single type 1 row whose time is the
     * first file info's modification time.
     */
    private fun refreshQuickEntries() {
        val summaries = ArrayList<ShortUploadItem>()
        if (appFiles.size > 0) {
            val appFileQuickEntry = QuickFilesEntry(activity).apply {
                mType = 0
                this.mAppFiles.addAll(appFiles)
                mLatestTime = appFiles.maxOf { it.size }.coerceAtLeast(0L)
            }
            summaries.add(ShortUploadItem(appFileQuickEntry, null))
        }
        if (fileInfos.size > 0) {
            val fileInfoQuickEntry = QuickFilesEntry(activity).apply {
                mType = 1
                mLatestTime = fileInfos[0].modifiedTimeMillis
            }
            summaries.add(ShortUploadItem(fileInfoQuickEntry, null))
        }
        mAdapter.setQuickEntries(summaries)
    }

    companion object
}
