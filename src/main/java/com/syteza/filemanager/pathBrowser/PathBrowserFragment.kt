/*
 * Hosts a folder browser: it embeds one child detail fragment, tagged "PathBrowserDetailFragment",
 * that lists folder contents, and keeps the activity title and a breadcrumb bar in step with each
 * folder that child reports as opened. The browser type comes from the "type" argument and decides
 * the root path, home label, starting folder and which menu items appear. The view model, built
 * from that type and the saved show-hidden flag, keeps the current path across recreation. Menu
 * actions, breadcrumb taps and back presses become calls on the detail fragment, which opens paths
 * and reports back through its select listener. A storage-removal watcher created in onCreate
 * sends the user to the main screen's latest files.
 */
package com.syteza.filemanager.pathBrowser

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.Lifecycle
import androidx.navigation.fragment.findNavController
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.MainActivity
import com.syteza.filemanager.R
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.cloud.NSimpleActivity
import com.syteza.filemanager.common.BaseFragment
import com.syteza.filemanager.fileCategory.ActionBarOwner
import com.syteza.filemanager.fileCategory.GridListFragment
import com.syteza.filemanager.mirror.utils.AndroidDataAccess
import com.syteza.filemanager.remoteDevice.PopMenu
import com.syteza.filemanager.utils.DeviceInfoUtils
import com.syteza.filemanager.utils.StorageRemovedManager
import com.syteza.filemanager.utils.ToastUtil
import com.syteza.filemanager.utils.TrackEvents
import com.syteza.filemanager.utils.Tracker
import com.syteza.filemanager.utils.setItemClickListener
import com.syteza.filemanager.widget.FmActionBar
import com.syteza.filemanager.widget.PathNaviBar
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import java.io.File

class PathBrowserFragment : BaseFragment(), ActionBarOwner {
    /**
     * Koin supplies the browser type, the show-hidden preference and the child tag as view-model
     * parameters; being lazy, they are read on first access to viewModel, so the preference value
     * is the one at that moment and later toggles do not change it.
     */
    private val viewModel: PathBrowserViewModel by viewModel {
        parametersOf(getBrowserType(), isShowHidden(), "PathBrowserDetailFragment")
    }
    /**
     * These three are assigned in initView during onCreateView; reading them earlier throws.
     */
    private lateinit var actionBar: FmActionBar
    private lateinit var pathNaviBar: PathNaviBar
    private lateinit var fragmentContainerView: FragmentContainerView
    private var storageRemovedManager: StorageRemovedManager? = null

    /**
     * Checks if the showHidden option is activated or not
     *
     * @return True if showHidden is activated, otherwise, false
     */
    private fun isShowHidden(): Boolean {
        // Uses the same preferences file and key that showMorePopMenu toggles, so the choice
        // persists; the result is false until the key has been written.
        val sharedPreferences = ContextUtil.getContext().getSharedPreferences(
            "Perference.Setting",
            Context.MODE_PRIVATE
        )
        val showHidden = sharedPreferences.getBoolean(
            "Perference.Setting.ShowHidden",
            false
        )
        return showHidden
    }

    /**
     * On recreation this rebuilds a FileInfo from the view model's saved path, with the last path
     * segment as its name, so the title and breadcrumb show the folder that was open rather than
     * the begin path.
     */
    private fun restorePathFromViewModel() {
        val fileInfo = FileInfo().apply {
            this.filePath = viewModel.currentPath
            fileName = File(viewModel.currentPath).name
        }
        updateTitleAndPath(fileInfo)
    }

    private fun addMenu() {
        if (activity == null) {
            LogUtil.w("addMenu activity is null")
            return
        }
        val menuHost = requireActivity() as MenuHost
        // Bound to the view lifecycle at RESUMED, so the items are added on resume and removed
        // once the view drops below that state.
        menuHost.addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menuInflater.inflate(R.menu.nsimple_browser, menu)
                // Search stays only for the EXTERNAL type.
                if(getBrowserType() !is PathBrowserType.EXTERNAL){
                    menu.removeItem(R.id.menu_item_search)
                }
                menu.setItemClickListener {
                    onMenuItemSelected(it)
                }
            }

            override fun onPrepareMenu(menu: Menu) {

            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                when(menuItem.itemId) {
                    R.id.menu_item_search -> {
                        if(activity == null) {
                            LogUtil.w("onMenuItemSelected menu_item_search selected but activity is null")
                            return false
                        }
                        NSimpleActivity.startSearch(requireActivity(), "2", "Local", "local")

                        trackLocalSearch()
                    }
                    R.id.menu_item_select -> {
                        performDetailAction()
                    }
                    R.id.menu_item_refresh -> {
                        refreshDetailList()
                    }
                    R.id.menu_folder_add -> {
                        findDetailFragment()?.openFilePath(viewModel.currentPath)
                    }
                    R.id.menu_item_more->{
                        // The anchor is the item's action view; without one, no popup is shown.
                        menuItem.actionView?.let {
                            showMorePopMenu(it)
                        }
                    }
                }
                // True for every id, so items not matched above are also reported as handled.
                return true
            }
        }, this@PathBrowserFragment.viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    /**
     *  Initializes the view
     */
    private fun initView(view: View, savedInstanceState: Bundle?) {
        addMenu()
        actionBar = view.findViewById(R.id.actionBar)
        pathNaviBar = view.findViewById(R.id.pathNaviBar)
        fragmentContainerView = view.findViewById(R.id.fragmentContainerView)

        // After recreation the child manager restores the detail fragment under this tag, so a
        // second one is not added; the restored child is a new instance created by the framework,
        // so the listener has to be set on it again.
        if (childFragmentManager.findFragmentByTag("PathBrowserDetailFragment") == null) {

            val fragment = PathBrowserDetailFragment.create(getBrowserType())
            fragment.setOnSelectListener {
                updateTitleAndPath(it)
            }
            childFragmentManager.beginTransaction().replace(R.id.fragmentContainerView, fragment, "PathBrowserDetailFragment")
                .commit()
        } else {
            // 复用：重新设置listener
            findDetailFragment()?.setOnSelectListener {
                updateTitleAndPath(it)
            }
        }

        // For EXTERNAL the home label is the device model name, for other types the type's own
        // title.
        val title = if (getBrowserType() is PathBrowserType.EXTERNAL) DeviceInfoUtils.getMarketModelName() else getBrowserType().title(ContextUtil.getContext())
        pathNaviBar.setHome(title)
        // Order matters: the begin path is shown first, and on recreation restorePathFromViewModel
        // replaces it with the saved current path.
        initBeginPath()
        if(savedInstanceState != null){
            restorePathFromViewModel()
        }
    }

    private fun setupNavigationCallbacks() {
        pathNaviBar.setHomeClickCallBack {
            // An absent root path becomes an empty string.
            findDetailFragment()?.openPath(getBrowserType().rootPath ?: "")
        }
        // s is the path the bar hands back and i its index; tapping the last item, the current
        // folder, returns false and opens nothing. Others join the root and s, e.g. root /mnt/usb
        // with s a/b opens /mnt/usb/a/b. With no items any tap opens.
        pathNaviBar.setNavPathChangeListener { s, i ->
            val size =pathNaviBar.items.size
            val ret = if(size>0 && i == (size -1)) {
                //点击的是最后一个，不做处理
                false
            }else {
                LogUtil.d("jdoe", "path1: ${pathNaviBar.items.size}  $i")
                val completePath = "${getBrowserType().rootPath?:""}/$s"
                LogUtil.d("jdoe", "path: $s completePath: $completePath")
                findDetailFragment()?.openPath(completePath)
                true
            }
           ret
        }

        // Handle back pressed
        if (activity is PathBrowserActivity) {
            // Registered only under PathBrowserActivity; tied to the view lifecycle so it is
            // removed with the view, and it always consumes the back press.
            requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
                onBackPressedIntercepted()
            }
        }
    }

    private fun findDetailFragment(): PathBrowserDetailFragment? {
        // Null before the child is committed or when the tagged child is a different
        // GridListFragment.
        return getGridFragment() as? PathBrowserDetailFragment
    }

    private fun performDetailAction(){
        findDetailFragment()?.prepareSelection()
    }

    override fun getActionBar(): FmActionBar {
        return actionBar
    }

    /**
     * Get current path.
     */
    fun getCurrentPath(): String {
        return viewModel.currentPath
    }

    override fun getGridFragment(): GridListFragment? {
        return childFragmentManager.findFragmentByTag("PathBrowserDetailFragment") as? GridListFragment
    }

    /**
     * Null means the current path equals the root exactly, which makes back handling leave the
     * browser; otherwise File.parent, e.g. /mnt/usb/a/b gives /mnt/usb/a.
     */
    private fun getParentPath(): String? {
        val file = File(viewModel.currentPath)
        return if (viewModel.currentPath ==
            getBrowserType().rootPath)
            null
        else
            file.parent
    }

    private fun getBrowserType(): PathBrowserType {
        // Cast to a non-null type, so a missing "type" argument throws here; every caller depends
        // on it.
        return arguments?.get("type") as PathBrowserType
    }

    private fun updateTitleAndPath(fileInfo: FileInfo) {
        // Home is exact string equality with the root; at home the title is the type title and the
        // breadcrumb is hidden.
        val isHome = fileInfo.filePath == getBrowserType().rootPath
        updateTitle(isHome, fileInfo)
        updateNaviBar(isHome, fileInfo)
    }

    /**
     * Handle storage removed: navigate back to Main and show latest files.
     * 存储设备移除时，返回主界面并落到最近文件。
     */
    private fun navigateToMain() {
        // Dismiss any progress dialog if showing.
        // 如果正在显示进度弹窗，先关闭它。
        findDetailFragment()?.dismissOperationDialog()

        // Navigate to the main screen and show latest files.
        // 导航到主界面并显示最近文件。
        val intent = Intent().apply {
            putExtra("com.syteza.filemanager.storage_name", IStorage.Name.LATEST)
            setClass(ContextUtil.getContext(), MainActivity::class.java)
            // With CLEAR_TOP and SINGLE_TOP an existing MainActivity is brought forward,
            // activities above it are finished, and the intent reaches it through onNewIntent
            // instead of a new instance.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP.or(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
        startActivity(intent)
    }

    /**
     * Initialize StorageRemovedManager to handle storage device removal.
     * 初始化 StorageRemovedManager，处理存储设备移除事件。
     */
    private fun initStorageRemovedManager() {
        // requireContext throws when the fragment is detached, so creation is skipped then and
        // storageRemovedManager stays null.
        if (!isAdded) {
            LogUtil.w("PathBrowserFragment", "initStorageRemovedManager !isadd")
            return
        }
        storageRemovedManager = StorageRemovedManager(requireContext(), this, getBrowserType()).apply {
            setOnStorageRemovedListener { navigateToMain() }
        }
    }

    private fun updateNaviBar(isHome: Boolean, fileInfo: FileInfo?) {
        if (isHome) {
            pathNaviBar.visibility = View.GONE
        } else {
            // Outside home a null FileInfo leaves the bar exactly as it was.
            if (fileInfo == null) {
                return
            }
            pathNaviBar.visibility = View.VISIBLE
            // The bar gets the path below the root, e.g. /mnt/usb/a/b with root /mnt/usb becomes
            // /a/b.
            val path = fileInfo.filePath.removePrefix(getBrowserType().rootPath ?: "")
            pathNaviBar.setCurrentPath(path)
        }
    }

    private fun updateTitle(isHome: Boolean, fileInfo: FileInfo?) {
        activity?.apply {
            if (isHome)
                this.title = getBrowserType().title(this)
            else
                this.title = fileInfo?.fileName
        }
    }

    private fun initBeginPath(){
        val beginPathParent = getBrowserType().getBeginPathParent(ContextUtil.getContext())
        val fileInfo = FileInfo()
        // Without a begin parent the screen starts at the root, in home state; otherwise it starts
        // at that folder, named after its last segment.
        if(beginPathParent.isNullOrEmpty()){
            fileInfo.filePath = getBrowserType().rootPath
        }else{
            fileInfo.filePath = beginPathParent
            fileInfo.fileName = File(beginPathParent).name
        }
        updateTitleAndPath(fileInfo)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initStorageRemovedManager()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.nsimple_path_browser_fragment, container, false)
        // 初始化视图：创建 Fragment、注册 listener # Initialize views
        initView(view, savedInstanceState)
        GridListFragment.register(this)
        return view
    }

    private fun observeLoadingState() {
        // The breadcrumb is disabled while a folder loads, so a tap cannot start another open in
        // the middle of a load.
        viewModel.loading.observe(viewLifecycleOwner) { isLoading ->
            pathNaviBar.setIsEnabled(!isLoading)
        }
    }

    private fun refreshDetailList(){
        // Refresh is refused at the Android data root with a toast, shown only while attached
        // because getString and requireContext need a context.
        if(AndroidDataAccess.isAndroidDataRoot(viewModel.currentPath)){
            if (isAdded) {
                ToastUtil.showToastMessage(
                    requireContext(),
                    getString(R.string.nsimple_refresh_unsupported_toast)
                )
            }
            return
        }
        findDetailFragment()?.refreshCurrentPath()
    }

    private fun showMorePopMenu(view: View) {
        if (!isAdded) {
            LogUtil.w("PathBrowserFragment", "showMorePopMenu !isAdd")
            return
        }
        val sharedPref = ContextUtil.getContext().getSharedPreferences("Perference.Setting", Context.MODE_PRIVATE)
        val isShowHidden = sharedPref.getBoolean("Perference.Setting.ShowHidden", false)
        // The label offers the opposite of the current setting.
        val showHiddenItemName = if (isShowHidden) getString(R.string.hide_hidde_files) else getString(R.string.show_hidden_items)

        PopMenu(requireContext(), listOf(showHiddenItemName)).apply {
            setOnItemClickListener {
                // The menu has one entry, so index 0 is the toggle.
                if(it==0){
                    // The preference write is asynchronous; the detail fragment is told the new
                    // value directly so the list updates at once.
                    sharedPref.edit().putBoolean("Perference.Setting.ShowHidden", !isShowHidden).apply()
                    findDetailFragment()?.setShowHiddenAndRefresh(!isShowHidden)
                }
            }
        }.showAsDropDown(view, -resources.getDimensionPixelOffset(R.dimen.file_struct_pop_menu50dp), 0, 5)
    }

    private fun reportBrowserSource() {
        val type = getBrowserType()
        if (type is PathBrowserType.EXTERNAL) {
            TrackEvents.trackEvent(
                source = "Local_Device"
            )
        } else {
            TrackEvents.trackEvent(
                source = "External_Storage"
            )
        }
    }

    private fun trackLocalSearch() {
        Tracker.trackMapEvent("C", "Local_Search", null)
    }

    override fun onResume() {
        super.onResume()
        if (activity is MainActivity) {
            (activity as MainActivity).setToolbarMode(false)
        }
        reportBrowserSource()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /*
     * Handles back: leaves selection mode, opens the parent folder, or leaves the browser.
     * Always returns true.
     */
    override fun onBackPressedIntercepted(): Boolean {
        // Back is handled in order: leave selection mode, leave the browser at the root, leave at
        // the begin path for needGoBack types, otherwise open the parent folder.
        findDetailFragment()?.takeIf { it.isSelectionMode() }?.let {
            findDetailFragment()?.clearSelection()
            return true
        }
        if (getParentPath() == null) {
            if (activity is PathBrowserActivity){
                activity?.finish()
            } else {
                findNavController().popBackStack()
            }
        } else {
            if(getBrowserType().needGoBack) {
                // For needGoBack types, reaching the begin path leaves the browser rather than
                // walking further up toward the root.
                if (getBrowserType().beginPath != null && getBrowserType().beginPath == viewModel.currentPath){
                    if (activity is PathBrowserActivity){
                        activity?.finish()
                        return true
                    }

                    findNavController().popBackStack()
                    return true
                }
            }
            // Reached only when getParentPath returned non-null above, and it is recomputed from
            // the same current path, so the assertion holds.
            findDetailFragment()?.openPath(getParentPath()!!)
        }
        return true
    }

    override fun runOperation(networkEnv: Int, vararg extra: Any?) {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With an empty root path, no breadcrumb callbacks, back callback or loading observer are
        // installed.
        if (getBrowserType().rootPath.isEmpty()){
            LogUtil.e("PathBrowserFragment", "${getBrowserType()} rootPath is isEmpty")
            return
        }
        setupNavigationCallbacks()
        observeLoadingState()
    }

    companion object
}
