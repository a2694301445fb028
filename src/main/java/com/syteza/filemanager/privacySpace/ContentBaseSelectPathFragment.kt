package com.syteza.filemanager.privacySpace

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syteza.filemanager.R
import com.syteza.filemanager.Resource
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.cloud.NStorageDetailFragment
import com.syteza.filemanager.controller.FileOperations
import com.syteza.filemanager.model.PrivacySpaceViewModel
import com.syteza.filemanager.widget.PathNaviBar
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomTabBar
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomToolBar
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * Base of the folder pickers of the privacy space (PathSelectionsForSafeBoxActivity): a path bar,
 * the folders of the current level and a bottom bar with cancel and paste. The folder trail lives
 * in navigationViewModel; subclasses load a level and handle the bar and the operation results.
 */
abstract class ContentBaseSelectPathFragment : NStorageDetailFragment(), FileOperations.OperationCallback {

    /**
     * Shared with the host activity, so the trail survives the fragment's view.
     */
    val navigationViewModel: PrivacySpaceViewModel by lazy {
        requireActivity().getViewModel<PrivacySpaceViewModel>()
    }

    val fileOperation: FileOperations by lazy {
        FileOperations(this, IStorage.Name.EMMC)
    }

    private lateinit var pathNaviBarContainer: View
    private lateinit var pathNaviBar: PathNaviBar
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: PrivacySpaceSelectAdapter
    private lateinit var statusPageFragment: StatusPageFragment
    private var bottomToolBar: FmBottomToolBar? = null

    /**
     * The bottom bar with cancel and paste; hidden once the paste has finished.
     */
    var pasteLayout: View? = null

    abstract fun refreshCurrentPath()

    abstract fun reloadCurrent()

    abstract fun observeViewModel()

    /**
     * Goes one level up; false at the root.
     */
    abstract fun navigateUp(): Boolean

    abstract fun navigateTo(item: PrivacyFileItem? = null)

    /**
     * A tap on the path bar: null for the root, else the path and index of the segment.
     */
    abstract fun onPathSelected(path: String?, level: Int)

    /**
     * A folder of the list was opened; it is pushed on the trail before it is loaded.
     */
    abstract fun onItemSelected(item: PrivacyFileItem)

    abstract fun onFileAction(fileOp: Int, filePaths: MutableCollection<String>?, result: Boolean)

    abstract fun onOperationResult(operationType: Int, str: MutableCollection<String>?, key: String?, result: Boolean)

    abstract fun getTitle(): String

    abstract fun onBottomTabSelected(bottomTabBar: FmBottomTabBar, tabId: Int)

    abstract fun onExtraEvent(event: Int, vararg args: Any?)

    override fun getTitleResId(): Int = 0

    override fun runOperation(networkEnv: Int, vararg extra: Any?) {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_privacy_space_secret, container, false)
        statusPageFragment =
            childFragmentManager.findFragmentByTag("statusFragment") as StatusPageFragment
        pathNaviBarContainer = root.findViewById(R.id.pathNaviBarContainer)
        pathNaviBar = root.findViewById(R.id.pathNaviBar)
        recyclerView = root.findViewById(R.id.recyclerView)
        val bottomContent: FrameLayout = root.findViewById(R.id.bottomToolBarContent)
        pasteLayout = bottomContent
        bottomToolBar = bottomContent.findViewById(R.id.fm_bottom_toolbar)
        bottomToolBar?.setOnSelectoinChangeListener { bar, tabId -> onBottomTabSelected(bar, tabId) }
        pathNaviBar.setHome(getTitle())
        pathNaviBar.setHomeClickCallBack { onPathSelected(null, 0) }
        pathNaviBar.setNavPathChangeListener { path, position ->
            onPathSelected(path, position)
            true
        }
        recyclerView.layoutManager = GridLayoutManager(requireContext(), 1)
        adapter = PrivacySpaceSelectAdapter(1).apply {
            setOnItemClickListener { item, _ ->
                // Only folders can be chosen as the destination; files are shown but not opened.
                if (item.isDir) {
                    onItemSelected(item)
                    navigateTo(item)
                }
            }
        }
        recyclerView.adapter = adapter
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeViewModel()
        if (savedInstanceState == null) {
            navigateTo()
        } else {
            reloadCurrent()
        }
    }

    override fun onBackPressed(): Boolean = navigateUp()

    /**
     * Shows the relative path of the open folder in the path bar; an empty path hides the bar.
     */
    fun updateSearchHint(path: String) {
        pathNaviBarContainer.visibility = if (path.isEmpty()) View.GONE else View.VISIBLE
        pathNaviBar.setCurrentPath(path)
    }

    /**
     * Binds a loaded level: every item of the resource goes to the adapter, and only those in
     * [shownItems] can be picked; the others (the subclass leaves out the files being moved)
     * are marked.
     */
    fun buildFileListView(res: Resource<List<PrivacyFileItem>>, shownItems: List<PrivacyFileItem?>) {
        when (res) {
            is Resource.Loading -> {
                recyclerView.visibility = View.INVISIBLE
                statusPageFragment.setStatus(Status.LOADING)
            }

            is Resource.Failure -> {
                recyclerView.visibility = View.INVISIBLE
                statusPageFragment.setStatus(Status.ERROR)
            }

            is Resource.Success -> {
                val all = res.data ?: emptyList()
                adapter.setItems(all)
                adapter.setSelectedPaths(shownItems.mapNotNull { it?.filePath }, true)
                if (shownItems.isEmpty()) {
                    recyclerView.visibility = View.INVISIBLE
                    statusPageFragment.setEmptyDetail("")
                    statusPageFragment.setStatus(Status.EMPTY)
                } else {
                    recyclerView.visibility = View.VISIBLE
                    statusPageFragment.setStatus(Status.NONE)
                }
            }
        }
    }

    fun dismissProgress() {
        dismissLoading()
    }

    override fun onOperationStart(
        operationCode: Int,
        filePaths: Collection<String?>?,
        toPath: String?,
        enableZip: Boolean
    ) {
    }

    /**
     * A finished operation goes to onFileAction, a failed one to onOperationResult.
     */
    override fun onOperationEnd(operationCode: Int, filePaths: Collection<String?>?, success: Boolean) {
        val paths: MutableCollection<String>? = filePaths?.filterNotNull()?.toMutableList()
        if (success) {
            onFileAction(operationCode, paths, true)
        } else {
            onOperationResult(operationCode, paths, null, false)
        }
    }
}
