/*
 * Shows the user's person face groups in a grid, lets them pick several groups in a multi-select
 * mode, and then merge or hide the picked groups. loadFaceGroups asks cloudViewModel for the list,
 * and faceCoversLiveData delivers it to handleFaceCoverResult, which creates the FaceGridAdapter
 * once and then feeds it each new list. Select-mode state lives in the adapter; isAllSelected
 * reads it, and taps, back presses and the bottom bar all branch on it. Merge and hide results
 * come back through LiveData, show a toast, and on success post the "face_data_changed" tag that
 * faceDataChanged reloads the list on.
 */
package com.syteza.filemanager

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import app.dialog.DialogBuilderProxy
import com.syteza.filemanager.DialogUtil.FileManagerMessageDialog
import com.syteza.filemanager.FaceGroupDetail.FaceGroupDetailActivity
import com.syteza.filemanager.cloud.NSimpleActivity
import com.syteza.filemanager.cloud.NStorageDetailFragment
import com.syteza.filemanager.cloud.model.TaskViewModel
import com.syteza.filemanager.facecover.FaceGridAdapter
import com.syteza.filemanager.facecover.ItemSpacingDecoration
import com.syteza.filemanager.faceCluster.PersonGroupItem
import com.syteza.filemanager.fileCategory.TaskNumberInterface
import com.syteza.filemanager.utils.DataFormatUtils
import com.syteza.filemanager.utils.DeviceInfoUtils
import com.syteza.filemanager.utils.EventBusTag
import com.syteza.filemanager.utils.StringUtils
import com.syteza.filemanager.utils.SystemUiUtils
import com.syteza.filemanager.utils.ToastUtils
import com.syteza.filemanager.utils.Tracker
import com.syteza.filemanager.utils.getDimenPixelSize
import com.syteza.filemanager.utils.isLandscape
import com.syteza.filemanager.utils.setItemClickListener
import com.syteza.filemanager.widget.FmActionBar
import com.syteza.filemanager.widget.PathNaviBar
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomBarItem
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomToolBar
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.koin.androidx.viewmodel.ext.android.getViewModel
import zui.app.MessageDialog

class FaceCoverFragment : NStorageDetailFragment(), TaskNumberInterface {

    // ========== 视图成员 ==========
    private lateinit var actionBar: FmActionBar               // 顶部选择栏（取消/全选/选中数量）
    private lateinit var pathNav: PathNaviBar                 // 路径导航栏
    private lateinit var rvFaceCover: RecyclerView            // 人脸网格
    private lateinit var bottomToolBar: FmBottomToolBar      // 底部工具栏（合并/隐藏）
    /**
     * Enabled only when at least two groups are selected; see updateSelectionState.
     */
    private lateinit var combineItem: FmBottomBarItem        // 合并按钮
    private lateinit var hideItem: FmBottomBarItem           // 隐藏按钮

    // ========== 数据成员 ==========
    private var adapter: FaceGridAdapter? = null              // 人脸网格适配器
    /**
     * Set by computeSpanCount in onCreateView before setupRecyclerView reads it, so the default 3
     * is only a fallback.
     */
    private var spanCount = 3                                  // 每行列数（按设备/横竖屏变化）
    /**
     * Holds the latest list from the view model; each refresh hands it to the adapter.
     */
    private var faceGroups: List<PersonGroupItem> = mutableListOf()  // 人脸分组列表

    /**
     * Resolved through Koin's getViewModel the first time getTaskViewModel asks for it.
     */
    private val mTaskViewModel: TaskViewModel by lazy {
        getViewModel<TaskViewModel>()
    }

    // ========== 回调 ==========

    /** 网格项点击回调：选择模式下刷新选中状态，浏览模式下进入人脸详情 */
    private val clickCallback: Function2<Int, String, Unit> = { _, id ->
        if (isAllSelected()) {
            // In select mode a tap only refreshes the counter and button states from the adapter's
            // current selection; the -1 position is not used by updateSelectionState.
            updateSelectionState(-1)
        } else {
            Tracker.trackPageMap("C", "Person_Avatar", hashMapOf("now_page" to "person_list_page"))
            // The second callback argument is the group id that the detail screen opens with; the
            // Int argument is ignored.
            FaceGroupDetailActivity.start(requireActivity(), id)
        }
    }

    /** 网格项长按回调：进入选择模式 */
    private val longClickCallback: Function2<View, Int, Boolean> = { _, _ ->
        if (!isAllSelected()) {
            // Returning true consumes the long press, so it does not also count as a click; a long
            // press already in select mode changes nothing here.
            enterSelectMode()
        }
        true
    }

    // ========== 工具 ==========

    /** 页面曝光埋点 */
    private fun trackPersonListPage() {
        Tracker.trackPageMap("P", "Person_List_P", null)
    }

    /** 结果页埋点（合并/隐藏） */
    private fun trackPersonListResultPage(eventId: String, resultKey: String, result: String) {
        // Sends a single-entry map, e.g. combine_result to "F" when the user cancels, "T" on
        // success or "E" on failure.
        Tracker.trackPageMap(
            "R",
            eventId,
            hashMapOf<String, String>().apply { put(resultKey, result) }
        )
    }

    /**
     * Reacts only to the "face_data_changed" tag, which onCombineResult and onHideResult post on
     * success; it reloads with isClearSearch false, unlike the first load in initViews.
     */
    @Subscribe
    fun faceDataChanged(eventBusTag: EventBusTag) {
        if (eventBusTag.tag.equals("face_data_changed")) {
            this.loadFaceGroups(false)
        }
    }

    // ========== Fragment 生命周期 ==========

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fm_face_view, container, false)
        // Must run before initViews, because setupRecyclerView builds the GridLayoutManager and
        // spacing decoration from spanCount.
        spanCount = computeSpanCount()
        initViews(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 返回键处理：选择模式优先退出选择，否则退出页面
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            // The callback is tied to this fragment's lifecycle and is always enabled; outside
            // select mode it finishes the whole activity instead of popping back.
            if (isAllSelected()) {
                exitSelectMode()
            } else {
                requireActivity().finish()
            }
        }

        // Observers are bound to the view lifecycle, so they stop with the view, and LiveData
        // hands the latest value to each one once it becomes active.
        cloudViewModel.faceCoversLiveData.observe(viewLifecycleOwner) { handleFaceCoverResult(it) }
        cloudViewModel.combineFaceLiveData.observe(viewLifecycleOwner) { onCombineResult(it) }
        cloudViewModel.hideFaceGroupLiveData.observe(viewLifecycleOwner) { onHideResult(it) }
    }

    override fun onResume() {
        super.onResume()
        (activity as? MainActivity)?.setToolbarMode(false)
        // Page exposure is tracked on resume only when isRealVisible() holds.
        if (isRealVisible()) {
            trackPersonListPage()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // ========== 初始化 ==========

    /** 初始化视图和各项监听、加载数据 */
    private fun initViews(rootView: View) {
        requireActivity().setTitle(getString(R.string.title_person_list))
        // The menu provider is registered with the view lifecycle owner and RESUMED, so its items
        // show only while the view is resumed and go away with the view.
        addMenu()

        actionBar = rootView.findViewById(R.id.actionBar)
        pathNav = rootView.findViewById(R.id.pathNaviBar)
        rvFaceCover = rootView.findViewById(R.id.rv_face_cover)
        bottomToolBar = rootView.findViewById(R.id.bottom_tool_bar)
        // Both buttons are looked up by id so updateSelectionState can enable them separately.
        combineItem = bottomToolBar.getItemById(R.id.toolbar_item_combine)
        hideItem = bottomToolBar.getItemById(R.id.toolbar_item_hide)

        pathNav.setHome(getString(R.string.facemanager_cluster_title))
        pathNav.setCurrentPath(getString(R.string.title_person_list))
        // The bottom bar stays hidden until enterSelectMode shows it.
        bottomToolBar.setVisibility(View.GONE)

        bindActionBarListeners()
        bindBottomTabListener()
        setupRecyclerView()
        // The first load passes true for isClearSearch; reloads from faceDataChanged pass false.
        loadFaceGroups(true)
    }

    /** 绑定选择栏按钮：取消退出选择、全选/全不选 */
    private fun bindActionBarListeners() {
        actionBar.setCancelListener { exitSelectMode() }
        // Acts as a toggle: if every item is already selected it clears them, otherwise it selects
        // all; enterSelectMode then shows the bars and refreshes the counts.
        actionBar.setSelectListener {
            if (adapter?.isAllSelected() == true) {
                adapter?.deselectAll()
            } else {
                adapter?.selectAll()
            }
            updateSelectionState(-1)
            enterSelectMode()
        }
    }

    /** 绑定底部工具栏点击事件，分发到 onBottomItemClick */
    private fun bindBottomTabListener() {
        // The position argument is dropped; only the tapped item id is forwarded.
        bottomToolBar.setOnSelectoinChangeListener { _, itemId ->
            onBottomItemClick(itemId)
        }
    }

    /** 判断当前是否处于选择模式 */
    private fun isAllSelected(): Boolean {
        // Despite the name, this reports whether the adapter is in select mode, not whether every
        // item is selected; it is false while the adapter is still null.
        return adapter?.isSelectMode() == true
    }

    /** 按设备类型与横竖屏计算每行列数 */
    private fun computeSpanCount(): Int {
        // Phone: 3 columns. Tablet outside MainActivity: 6 landscape, 4 portrait. Tablet inside
        // MainActivity: 5 landscape, 3 portrait.
        if (activity !is MainActivity) {
            return if (!DeviceInfoUtils.isPadDevice(ContextUtil.getContext())) {
                3
            } else if (requireContext().isLandscape()) {
                6
            } else {
                4
            }
        } else if (!DeviceInfoUtils.isPadDevice(ContextUtil.getContext())) {
            return 3
        } else if (requireContext().isLandscape()) {
            return 5
        } else {
            return 3
        }
    }

    // ========== 数据加载 ==========

    /** 通过 ViewModel 查询所有人脸分组 */
    fun loadFaceGroups(isClearSearch: Boolean) {
        // The result arrives later through faceCoversLiveData, which handleFaceCoverResult
        // observes.
        cloudViewModel.queryFaceCoverList(requireContext(), isClearSearch)
    }

    /** 接收 ViewModel 返回的人脸分组列表，更新适配器 */
    private fun handleFaceCoverResult(groups: List<PersonGroupItem>) {
        Log.d("handleFaceCoverResult", "handleFaceCoverResult: size is ${groups.size}")
        this.faceGroups = groups
        // The stored list is swapped whole and passed to the adapter, with no merge against the
        // previous list.
        refreshAdapter()
    }

    /** 初始化 RecyclerView 适配器（首次）并设置点击/长按回调 */
    private fun refreshAdapter() {
        // The adapter is created once, from the first result, and attached with both callbacks;
        // later results only call setItems, so selection state and listeners stay on the same
        // instance.
        if (adapter == null) {
            adapter = FaceGridAdapter(faceGroups, true).also {
                it.setClickListener(clickCallback)
                it.setLongClickListener(longClickCallback)
                rvFaceCover.adapter = it
            }
        }
        // Also runs right after creation, passing the same list again.
        adapter?.setItems(faceGroups)
    }

    /** 配置网格布局与间距 */
    fun setupRecyclerView() {
        val layoutManager = GridLayoutManager(requireContext(), spanCount)
        rvFaceCover.layoutManager = layoutManager
        // Adds a new decoration on every call; initViews calls this once. The !! throws if the
        // fragment has no context.
        rvFaceCover.addItemDecoration(
            ItemSpacingDecoration(
                context?.let { it.getDimenPixelSize(R.dimen.display_line_spacing) }!!,
                spanCount
            )
        )
    }

    /** 通过 activity 的 MenuHost 添加菜单（编辑、搜索） */
    private fun addMenu() {
        val host: MenuHost = requireActivity()
        host.addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menuInflater.inflate(R.menu.menu_face_view, menu)
                // Menu item clicks go to this provider's own onMenuItemSelected.
                menu.setItemClickListener { menuItem ->
                    onMenuItemSelected(menuItem)
                }
            }

            override fun onPrepareMenu(menu: Menu) {
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                when (menuItem.itemId) {
                    R.id.edit_mode -> {
                        enterSelectMode()
                    }
                    R.id.menu_search -> {
                        // Opens the search screen with fixed arguments, used as they stand.
                        NSimpleActivity.startSearch(
                            requireActivity(),
                            "2",
                            "FaceCoverFragment",
                            "facecover"
                        )
                    }
                }
                // Reports every item as handled, including ids not matched above.
                return true
            }
        }, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    // ========== 合并操作 ==========

    /** 按类型弹出对话框：0 合并确认，1 输入合并后的名称，2 隐藏确认 */
    private fun showOperationDialog(pageType: Int, groups: List<PersonGroupItem>) {
        // Collects the distinct non-null aliases of the chosen groups: ["Ann", null, "Ann"] gives
        // {Ann}, so the merge keeps "Ann"; ["Ann", "Bo"] gives two, so type 1 asks for a name; all
        // null merges with a null alias.
        val groupIds = groups.map { it.id }
        val seen = mutableSetOf<String>()

        for (item in groups) {
            if (item.alias == null) continue
            val alias = item.alias
            if (!seen.contains(alias)) seen.add(alias!!)
        }

        var nameEditText: EditText? = null
        var tipsTextView: TextView? = null

        // Any pageType other than 0, 1 or 2 yields a null builder, so no dialog is shown.
        val builder = when (pageType) {
            0 -> {
                DialogBuilderProxy(context)
                    .setMessage(getString(R.string.combine_face_group_content))
                    .setTitle(getString(R.string.combine_face_group_title))
                    .setPositiveButton(android.R.string.ok) { dialog, which ->
                        dialog?.dismiss()
                        if (seen.size > 1) {
                            showOperationDialog(1, groups)
                        } else {
                            combineGroups(alias = if (seen.size == 1) seen.first() else null, groupIds = groupIds)
                        }
                    }
                    .setNegativeButton(android.R.string.cancel) { dialog, which ->
                        dialog?.dismiss()
                        trackPersonListResultPage("Person_List_Combine_Result", "combine_result", "F")
                    }

            }

            1 -> {
                // The inflated view's EditText and tip TextView are captured here so the OK
                // handler attached after show can read and update them.
                val dialogView = requireActivity().layoutInflater.inflate(R.layout.fm_dialog_rename, null)
                nameEditText = dialogView.findViewById(R.id.nickname)
                tipsTextView = dialogView.findViewById(R.id.style_title_edit_hint)
                // The cast requires the EditText in fm_dialog_rename to sit inside a LinearLayout,
                // or it throws.
                val layoutParams = nameEditText.layoutParams as LinearLayout.LayoutParams
                layoutParams.topMargin = DataFormatUtils.dpToPx(requireContext(), 10f)
                nameEditText.layoutParams = layoutParams
                nameEditText?.setHint(getString(R.string.unknown_face_name))
                // The OK button gets no listener here; the validating listener is attached after
                // show so that a bad name can keep the dialog open.
                DialogBuilderProxy(context)
                    .setView(dialogView)
                    .setTitle(getString(R.string.name_hint))
                    .setPositiveButton(android.R.string.ok, null).setNegativeButton(
                        android.R.string.cancel
                    ) { dialog, which ->
                        dialog?.dismiss()
                        trackPersonListResultPage("Person_List_Combine_Result", "combine_result", "F")
                    }
            }

            2 -> {
                DialogBuilderProxy(context)
                    .setMessage(getString(R.string.hide_face_group_content))
                    .setTitle(getString(R.string.hide_face_group_title))
                    .setPositiveButton(android.R.string.ok) { dialog, which ->
                        dialog?.dismiss()
                        hideGroups(groupIds)
                    }
                    .setNegativeButton(android.R.string.cancel) { dialog, which ->
                        dialog?.dismiss()
                        trackPersonListResultPage("Person_List_Hide_Result", "hide_result", "F")
                    }

            }

            else -> {
                null
            }
        }

        // create returns null only when the builder is null; show is then skipped.
        val messageDialog: Dialog? = builder?.setDialogCenter(true)?.create()
        messageDialog?.show()
        // Window exposure is tracked only for the merge and hide confirmations, not for the name
        // dialog.
        when (pageType) {
            0 -> {
                Tracker.trackPageMap("P", "Person_List_Combine_Window", null)
            }

            2 -> {
                Tracker.trackPageMap("P", "Person_List_Hide_Window", null)
            }
        }
        // Has to run after show, because the positive button is fetched from the shown dialog; for
        // a dialog of any other class dialogBtnOk is null and no validation is attached.
        if (pageType == 1) {
            val dialogBtnOk = when (messageDialog) {
                is MessageDialog -> messageDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                is FileManagerMessageDialog -> messageDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                else -> null
            }
            // Checks in order: an empty name is silently ignored, a name failing
            // StringUtils.isValidName shows the incorrect-name tip, and a name already used by a
            // group outside this merge shows the exists tip; only then does the dialog close and
            // the merge start.
            dialogBtnOk?.setOnClickListener { view ->
                val newAlias = nameEditText?.text.toString().trim()
                if (newAlias.isEmpty()) return@setOnClickListener
                if (!StringUtils.isValidName(nameEditText?.text.toString().trim())) {
                    tipsTextView?.visibility = View.VISIBLE
                    tipsTextView?.text = getString(R.string.facemanager_name_txt_incorrect)
                    return@setOnClickListener
                }
                // Aliases of the chosen groups are excluded, so merging "Ann" and "Bo" into "Ann"
                // passes, while "Cy" fails if another shown group is already "Cy".
                val otherAliases = adapter?.getItems()
                    ?.filter { it.id !in groupIds }
                    ?.map { it.alias }
                if (otherAliases != null && otherAliases.contains(nameEditText?.text.toString().trim())) {
                    tipsTextView?.visibility = View.VISIBLE
                    tipsTextView?.text = getString(R.string.facemanager_cluster_rename_txt_exists)
                    return@setOnClickListener
                }
                messageDialog?.dismiss()
                combineGroups(nameEditText?.text.toString().trim(), groupIds)
            }
        }
    }

    /** 调用 ViewModel 执行人脸合并，弹出 loading 提示 */
    fun combineGroups(alias: String?, groupIds: List<String>) {
        // The loading state is cleared in onCombineResult when combineFaceLiveData reports back.
        setLoadingState(true, R.string.combining)
        cloudViewModel.combineFaceGroup(requireContext(), alias, groupIds)
    }

    /** 合并结果回调：弹 toast 提示成功/失败，成功发 face_data_changed 事件刷新列表 */
    private fun onCombineResult(success: Boolean) {
        // The loading state is cleared before the toast whatever the outcome; the result is
        // tracked as "T" on success and "E" on failure.
        setLoadingState(false)
        if (success) {
            // Only a successful merge triggers the reload through faceDataChanged.
            EventBus.getDefault().post(EventBusTag.create("face_data_changed", ""))
        }
        ToastUtils.showToastMessage(
            requireContext(),
            getString(if (success) R.string.combine_face_group_success else R.string.combine_face_group_failed)
        )
        trackPersonListResultPage("Person_List_Combine_Result", "combine_result", if (success) "T" else "E")
    }

    // ========== 隐藏操作 ==========

    /** 调用 ViewModel 隐藏选中的人脸分组，弹出 loading 提示 */
    fun hideGroups(groupIds: List<String>) {
        // The loading state is cleared in onHideResult when hideFaceGroupLiveData reports back.
        setLoadingState(true, R.string.hiding)
        cloudViewModel.hideFaceGroup(requireContext(), groupIds)
    }

    /** 隐藏结果回调：弹 toast 提示成功/失败，成功发 face_data_changed 事件刷新列表 */
    private fun onHideResult(success: Boolean) {
        setLoadingState(false)
        if (success) {
            // As with merging, only success posts the reload tag.
            EventBus.getDefault().post(EventBusTag.create("face_data_changed", ""))
        }
        ToastUtils.showToastMessage(
            requireContext(),
            getString(if (success) R.string.hide_face_group_success else R.string.hide_face_group_failed)
        )
        trackPersonListResultPage("Person_List_Hide_Result", "hide_result", if (success) "T" else "E")
    }

    // ========== 选择模式 ==========

    /** 进入多选模式：隐藏 Toolbar，显示 ActionBar 和底部工具栏，适配器进入选择模式 */
    private fun enterSelectMode() {
        val appCompatActivity = activity as? AppCompatActivity
        // The activity's own toolbar is hidden while the selection ActionBar takes its place;
        // exitSelectMode shows it again.
        appCompatActivity?.supportActionBar?.hide()
        activity?.let {
            SystemUiUtils.setNavbarColor(it, it.getResources().getColor(R.color.color_ff0e100f))
        }
        actionBar.visibility = View.VISIBLE
        bottomToolBar.visibility = View.VISIBLE
        adapter?.setSelectMode(true)
        // Refreshes the counter and buttons at once so they match whatever the adapter already has
        // selected.
        updateSelectionState(-1)
    }

    /** 退出多选模式：恢复 Toolbar，隐藏 ActionBar 和底部工具栏，适配器退出选择模式 */
    private fun exitSelectMode() {
        val appCompatActivity = activity as? AppCompatActivity
        appCompatActivity?.supportActionBar?.show()
        activity?.let {
            SystemUiUtils.applyThemeNavbar(it)
        }
        actionBar.visibility = View.GONE
        bottomToolBar.visibility = View.GONE
        // Leaving select mode is delegated to the adapter; after this isAllSelected returns false,
        // so taps open details again.
        adapter?.exitSelectMode()
    }

    // ========== 选择状态更新 ==========

    /** 刷新选中数量文字、全选状态、按钮启用禁用（合并>1、隐藏>0） */
    private fun updateSelectionState(position: Int) {
        // Example: with one group selected, setEnableForAllItems(true) runs first, then merge is
        // turned off (not > 1) and hide stays on; the per-item lines must follow the all-items
        // call to override it.
        val selectedSize = adapter?.getSelectedItems()?.size ?: 0
        actionBar.setSelectCount(selectedSize)
        actionBar.setIsSelectAll(adapter?.isAllSelected() ?: false)
        bottomToolBar.setEnableForAllItems(selectedSize != 0)
        combineItem.isEnabled = selectedSize > 1
        hideItem.isEnabled = selectedSize > 0
    }

    // ========== 底部工具栏点击 ==========

    /** 底部按钮点击分发：合并→弹合并对话框，隐藏→弹隐藏对话框 */
    private fun onBottomItemClick(itemId: Int) {
        // The selection is captured before exitSelectMode runs, so the dialog works on this list
        // whatever the adapter does on exit.
        val selectedItems = adapter?.getSelectedItems() ?: emptyList<PersonGroupItem>()
        val groupIds = selectedItems.map { it.id }
        // With nothing selected no dialog opens and nothing is tracked.
        if (selectedItems.isEmpty()) return

        when (itemId) {
            R.id.toolbar_item_combine -> {
                Tracker.trackPageMap("C", "Person_List_Combine", null)
                // Select mode is left before the dialog opens, so cancelling the dialog returns to
                // the plain grid.
                exitSelectMode()
                showOperationDialog(0, selectedItems)
            }

            R.id.toolbar_item_hide -> {
                Tracker.trackPageMap("C", "Person_List_Hide", null)
                exitSelectMode()
                showOperationDialog(2, selectedItems)
            }
        }
    }

    // ========== 其他 ==========

    override fun getTaskViewModel(): TaskViewModel {
        return mTaskViewModel
    }

    override fun getTitleResId(): Int {
        return 0
    }

    /** 返回键拦截：选择模式退出多选，MainActivity 中向上导航，其他情况不拦截 */
    override fun onBackPressedIntercepted(): Boolean {
        // Select mode is exited before any navigation; outside MainActivity with no selection,
        // false lets the caller handle the back press.
        if (isAllSelected()) {
            exitSelectMode()
            return true
        }
        if (activity is MainActivity) {
            findNavController().navigateUp()
            return true
        }
        return false
    }
}
