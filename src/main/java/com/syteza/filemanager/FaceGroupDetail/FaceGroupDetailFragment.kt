/*
 * Shows the photos of one face group in a grid or list under a header card, and lets the user
 * rename the person, replace the cover, merge with a similar group, sort, and multi-select photos
 * to delete or to remove from the group. FaceGroupDetaiViewModel holds the data: onViewCreated
 * asks it for the person detail and a possible similar group, and three LiveData observers feed
 * applyPersonList, showMergeDialog and updateSimilarCard. personItems is the list behind the
 * GridListAdapterDelegate callbacks, and the fragment marks selection on each item's isChecked
 * flag while reading counts from the view model's selectedPersonImageItems and isAllSelected.
 * collectSelectedPaths, overriding the base class, reacts to three type codes by locking pending
 * paths, releasing them, or dropping removed items.
 */
package com.syteza.filemanager.FaceGroupDetail

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.util.Log
import android.view.Display
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.addCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import app.dialog.DialogBuilderProxy
import com.syteza.filemanager.DialogUtil.FileManagerMessageDialog
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.greenrobot.eventbus.EventBus
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.ImagePre.ImageFileJumpManager
import com.syteza.filemanager.R
import com.syteza.filemanager.ResourceFormatter
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.cloud.NSimpleActivity
import com.syteza.filemanager.cloud.NStorageDetailFragment
import com.syteza.filemanager.common.DialogEvent
import com.syteza.filemanager.controller.FileOperationDialogFragment
import com.syteza.filemanager.faceCluster.PersonGroupItem
import com.syteza.filemanager.faceCluster.PersonImageDetail
import com.syteza.filemanager.faceCluster.PersonImageItem
import com.syteza.filemanager.mirror.sync.RemoteFileTaskInfo
import com.syteza.filemanager.sort.Sort
import com.syteza.filemanager.sort.SortPopMenu
import com.syteza.filemanager.sort.SortPreferences
import com.syteza.filemanager.sort.setFoldersFirst
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.utils.DataFormatUtils
import com.syteza.filemanager.utils.DeviceInfoUtils
import com.syteza.filemanager.utils.EventBusTag
import com.syteza.filemanager.utils.FileUtils
import com.syteza.filemanager.utils.Tracker
import com.syteza.filemanager.utils.SystemUiUtils
import com.syteza.filemanager.utils.isLandscape
import com.syteza.filemanager.utils.resetLiveData
import com.syteza.filemanager.utils.setItemClickListener
import com.syteza.filemanager.widget.CircleImageView
import com.syteza.filemanager.widget.FmActionBar
import com.syteza.filemanager.widget.GridListAdapterDelegate
import com.syteza.filemanager.widget.GridListView
import com.syteza.filemanager.widget.GridSpacingItemDecorationForImage
import com.syteza.filemanager.widget.ImageViewWithBorder
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomBarItem
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomToolBar
import java.io.File
import java.text.SimpleDateFormat
import zui.app.MessageDialog

/**
 * Detail screen for one person group; acts as its own grid/list adapter delegate, so binding, view
 * holder creation and item count are all answered from personItems.
 */
class FaceGroupDetailFragment : NStorageDetailFragment(), GridListAdapterDelegate {
    companion object {
        /**
         * Builds the fragment with the group id set as a plain field rather than in arguments, so
         * a fresh instance starts with a null id and onCreate then takes it from the view model.
         */
        fun newInstance(faceGroupId: String): FaceGroupDetailFragment {
            val fragment = FaceGroupDetailFragment()
            fragment.faceGroupId = faceGroupId
            return fragment
        }
    }

    private lateinit var mViewModel: FaceGroupDetaiViewModel
    private lateinit var gridListView: GridListView

    private lateinit var actionBar: FmActionBar
    private lateinit var bottomToolBar: FmBottomToolBar
    private lateinit var sortTextView: TextView
    private lateinit var sortView: View
    private lateinit var arrangeImageView: ImageView
    private lateinit var noThisPeople: FmBottomBarItem
    private lateinit var deleteItem: FmBottomBarItem

    /**
     * Id of the group being shown; replaced in applyPersonList with the id of the loaded detail,
     * and used to reload after a cover change.
     */
    private var faceGroupId: String? = null

    /**
     * True while the multi-select action bar and bottom bar are shown; binders use it to show
     * checkboxes and onItemClick uses it to choose between toggling and previewing.
     */
    private var selectMode = false
    /**
     * Set by collectSelectedPaths while a batch is pending; together with personFilePaths it makes
     * matching items ignore taps and long presses.
     */
    private var selectable = false

    private lateinit var personCardView: View
    private lateinit var normalCard: View
    private lateinit var personName: TextView
    private lateinit var personCount: TextView
    private lateinit var peronCover: CircleImageView
    private lateinit var addGroupName: ImageView
    private lateinit var combineCardView: View
    private lateinit var combineCover: ImageView
    private lateinit var combineCover1: ImageView
    private lateinit var noSimilarityButton: Button
    private lateinit var similarityButton: Button
    private lateinit var overlayView: View
    /**
     * Paths handed over by collectSelectedPaths for the pending batch; only read while selectable
     * is true.
     */
    private var personFilePaths: List<String> = listOf()
    /**
     * Backing list of the adapter; applyPersonList replaces its contents and removeDeletedFiles
     * removes from it, and positions passed to click handlers index into it.
     */
    private var personItems: ArrayList<PersonImageItem> = arrayListOf()
    /**
     * The group offered as the same person on the combine card; set only when updateSimilarCard
     * gets a non-null group, and the same/different buttons rely on it.
     */
    private var similarGroup: PersonGroupItem? = null
    /**
     * The merge dialog, kept in a field so its own button handlers can dismiss it.
     */
    private var dialog: Dialog? = null

    /**
     * Text watcher of the open name dialog; dropped in onDestroyView so it does not outlive the
     * view.
     */
    private var nameWatcher: com.syteza.filemanager.FaceGroupDetail.FaceGroupDetailFragment.NameInputWatcher? = null
    /**
     * Registered in a field initializer so the launcher exists before the fragment is created, as
     * the Activity Result API requires; a successful cover replacement reloads the person detail.
     */
    private val resultLauncher: ActivityResultLauncher<Intent> =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    val data: Intent? = result.data
                    if (data != null) {
                        // Only an explicit true ReplaceResult extra triggers the reload; a missing
                        // extra counts as false.
                        val replaceResult = data.getBooleanExtra("ReplaceResult", false)
                        if (replaceResult) {
                            faceGroupId?.let { mViewModel.getPersonImageDetail(it) }
                        }
                    }
                }
            }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Koin supplies the view model; it must be ready here because onCreateView and
        // setupSortView read its sort state.
        mViewModel = getViewModel<FaceGroupDetaiViewModel>()
        // Without an id from newInstance, the view model's personId is used instead.
        if (faceGroupId == null) {
            faceGroupId = mViewModel.personId
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val root = inflater.inflate(R.layout.fragment_face_group_detail, container, false)
        setupViewsFrom(root)
        return root
    }

    /**
     * Releasing the watcher before the base teardown keeps no reference to the dialog's views
     * after the fragment view is gone.
     */
    override fun onDestroyView() {
        nameWatcher = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        Tracker.trackPageMap("P", "Person_Detail_Page", null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The callback is bound to this fragment's lifecycle; in select mode Back only leaves
        // selection and unchecks all, otherwise it closes the host activity.
        activity?.onBackPressedDispatcher?.addCallback(this) {
            if (selectMode) {
                exitSelectMode()
                mViewModel.deselectAll()
            } else {
                activity?.finish()
            }
        }
        observeViewModel()
        setupActionBar()
        // An empty or null id closes the screen at once; otherwise one call loads both the person
        // detail and whether a similar group exists.
        when {
            TextUtils.isEmpty(faceGroupId) -> activity?.finish()
            else -> mViewModel.queryPersonDetailAndQueryIsHaveSameGroup(faceGroupId)
        }
    }

    private fun setupMenu() {
        if (!isAdded) {
            return
        }
        // The menu is tied to the view lifecycle and only shown while the fragment is at least
        // RESUMED, so it is removed with the view.
        val menuHost = requireActivity() as MenuHost
        menuHost.addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                // 加载菜单资源文件
                menuInflater.inflate(R.menu.fragment_face_group_detail_menu, menu)
                // Routes clicks from the extension listener into onMenuItemSelected, which returns
                // true for every item, handled or not.
                menu.setItemClickListener {
                    onMenuItemSelected(it)
                }
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                // 处理菜单项点击事件
                when (menuItem.itemId) {
                    R.id.face_group_detail_manager -> {
                        enterSelectMode()
                    }
                    R.id.face_group_detail_search -> {
                        // Opens search with fixed mode and source strings identifying this screen.
                        NSimpleActivity.startSearch(requireActivity(), "2", "FaceGroupDetailFragment", "facegroupdetail")
                    }

                }
                return true
            }
        }, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    private fun observeViewModel() {
        // Each new photo list rebinds the header and the grid, or closes the screen when the list
        // is empty.
        mViewModel.personImageItemsLiveData.observe(viewLifecycleOwner) {
            applyPersonList(it)
        }
        // A person detail delivered here means a merge candidate, so it opens the merge
        // confirmation dialog.
        mViewModel.personDetailLiveData.observe(viewLifecycleOwner) { person ->
            showMergeDialog(person)
        }
        // Null means no similar group and shows the normal card; a group switches to the combine
        // card.
        mViewModel.groupLiveData.observe(viewLifecycleOwner) { group ->
            updateSimilarCard(group)
        }
    }

    /**
     * Order matters: the cards and bottom bar must be bound before setupListView and
     * setupSortView, and the overlay starts hidden until select mode.
     */
    private fun setupViewsFrom(view: View) {
        setupMenu()
        gridListView = view.findViewById(R.id.gridListView)
        actionBar = view.findViewById(R.id.actionBar)
        bottomToolBar = view.findViewById(R.id.bottom_tool_bar)
        sortTextView = view.findViewById(R.id.sortTextView)
        sortView = view.findViewById(R.id.sortView)

        arrangeImageView = view.findViewById(R.id.arrangeImageView)
        personCardView = view.findViewById(R.id.person_card)

        bindNormalCard()
        bindCombineCard()

        overlayView = view.findViewById(R.id.overlay)
        overlayView.visibility = View.GONE

        setupBottomToolBar()

        setupListView()
        setupSortView()
    }

    private fun bindCombineCard() {

        // Views of the combine card, shown instead of the normal card when a similar group is
        // offered.
        combineCardView = personCardView.findViewById(R.id.combine_card)
        combineCover = personCardView.findViewById(R.id.combine_group_cover)
        combineCover1 = personCardView.findViewById(R.id.combine_group_cover_1)
        noSimilarityButton = personCardView.findViewById(R.id.no_same_people)
        similarityButton = personCardView.findViewById(R.id.is_same_people)
        similarityButton.setOnClickListener {
            onSameClick()
        }
        noSimilarityButton.setOnClickListener {
            onDifferentClick()
        }
    }

    private fun bindNormalCard() {
        // Views of the normal card; tapping the name or the add-name icon both open the rename
        // dialog, tapping the cover opens cover replacement.
        normalCard = personCardView.findViewById(R.id.normal_card)
        peronCover = personCardView.findViewById(R.id.group_cover)
        personName = personCardView.findViewById(R.id.name_text)
        personCount = personCardView.findViewById(R.id.photo_count_text)
        personName.setOnClickListener {
            onPersonNameClick()
        }

        addGroupName = personCardView.findViewById(R.id.add_group_name_button)
        addGroupName.setOnClickListener {
            onAddGroupNameClick()
        }

        peronCover.setOnClickListener {
            onCoverClick()
        }

    }

    private fun setupBottomToolBar() {
        noThisPeople = bottomToolBar.getItemById(R.id.toolbar_item_no_this_people)
        deleteItem = bottomToolBar.getItemById(R.id.toolbar_item_delete)
        // Both toolbar items report through one listener; onBottomItemSelected tells them apart by
        // id.
        bottomToolBar.setOnSelectoinChangeListener { _, itemId ->
            onBottomItemSelected(itemId)
        }
    }


    private fun onCoverClick() {
        val trackParams = HashMap<String, String>()
        trackParams["now_page"] = "else_page"
        Tracker.trackPageMap("C", "Person_Avatar", trackParams)
        // Cover replacement needs a group id and a live activity; the result comes back through
        // resultLauncher.
        if (!TextUtils.isEmpty(faceGroupId)) {
            if (isActivityAlive()) {
                FaceCoverReplaceActivity.enterDetail(requireActivity(), faceGroupId!!, resultLauncher)
            }
        } else {
            Log.w("FaceGroupDetailFragment", "faceGroupId is null")
        }

    }

    private fun onAddGroupNameClick() {
        val name = mViewModel.personDetail
        showRenameDialog(name?.alias)
    }

    private fun onPersonNameClick() {
        val person = mViewModel.personDetail
        showRenameDialog(person?.alias)
    }

    /**
     * The user says the suggested group is not the same person; only the group id is sent, and
     * nothing happens when no group is set.
     */
    private fun onDifferentClick() {
        val trackParams = HashMap<String, String>()
        trackParams["is_same_person"] = "F"
        Tracker.trackPageMap("C", "Person_Detail_Is_Same_Person", trackParams)
        if (similarGroup != null) {
            mViewModel.setNotSimilarPerson(similarGroup!!.id)
        }
    }

    /**
     * Picks the name the merged group keeps: none if neither is named, the only existing name if
     * one is named, and asks for a new name through showNewNameDialog when both are named. For
     * example this group unnamed and the other named "Ann" sends "Ann" with the other group's id.
     */
    private fun onSameClick() {

        val personName = mViewModel.personDetail?.alias
        val similarName = similarGroup?.alias
        val trackParams = HashMap<String, String>()
        trackParams["is_same_person"] = "T"
        Tracker.trackPageMap("C", "Person_Detail_Is_Same_Person", trackParams)
        if (TextUtils.isEmpty(personName)) {
            if (TextUtils.isEmpty(similarName)) {
                mViewModel.haveSimilarGroup(null, similarGroup!!.id)
            } else {
                mViewModel.haveSimilarGroup(similarName, similarGroup!!.id)
            }

        } else {
            if (TextUtils.isEmpty(similarName)) {
                mViewModel.haveSimilarGroup(personName, similarGroup!!.id)
            } else {
                showNewNameDialog()
            }

        }
    }


    /**
     * 设置二级页面，没有TitleBar
     */
    override fun getTitleResId(): Int {
        return 0
    }

    /**
     * 配置一个 ListView 中的 item
     */
    override fun createListViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(getListLayoutRes(), parent, false)
        return ListItemViewHolder(view)
    }


    /**
     * 拿到屏幕宽度
     */
    fun getScreenWidth(context: Context): Int {
        val displayMetrics = DisplayMetrics()
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val defaultDisplay: Display? = windowManager.defaultDisplay
        defaultDisplay?.getMetrics(displayMetrics)
        return displayMetrics.widthPixels
    }


    /**
     * 单行个数
     */
    override fun getSpanCount(): Int {
        // Tablets get 8 columns in landscape and 5 in portrait; every other device gets 4.
        return if (DeviceInfoUtils.isPadByResource(ContextUtil.getContext())) {
            if (ContextUtil.getContext().isLandscape()) 8 else 5
        } else {
            4
        }
    }

    override fun getItemCount(): Int {
        return personItems.size
    }

    /**
     * 配置一个 GridView 中的 item
     */
    override fun createGridViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(getGridLayoutRes(), parent, false)
        val bannerWidth = DataFormatUtils.dpToPx(ContextUtil.getContext(), 4f);
        val screenWidth = getScreenWidth(ContextUtil.getContext())
        val imageWidth = (screenWidth - (getSpanCount() - 1) * bannerWidth) / getSpanCount()
        val layoutParams = view.layoutParams
        layoutParams.width = imageWidth
        layoutParams.height = imageWidth
        view.layoutParams = layoutParams
        return PersonGridImageItemViewHolder(view)
    }

    /**
     * The binder reads personItems by position, so the list must match what the adapter was last
     * refreshed with.
     */
    override fun bindGridViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = holder as PersonGridImageItemViewHolder
        val itemData = personItems[position]

        Glide.with(item.itemLayout).load(itemData.path).into(item.imageView)
        item.checkBox.visibility = if (selectMode) View.VISIBLE else View.GONE
        item.checkBox.isChecked = itemData.isChecked
        // Items whose path belongs to the pending batch ignore taps and long presses while
        // selectable is set; the long press still returns true so nothing else handles it.
        val fileIsSelect = personFilePaths.contains(itemData.path)
        val select = fileIsSelect && selectable
        item.itemView.setOnClickListener {
            if (select) return@setOnClickListener
            onItemClick(itemData, position)
        }
        item.itemView.setOnLongClickListener {
            if (select) return@setOnLongClickListener true
            onItemLongPressSelect(itemData, position)
            return@setOnLongClickListener true
        }
    }

    override fun bindListViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = holder as ListItemViewHolder
        val itemData = personItems[position]

        val file = File(itemData.path)

        item.fileIconView.setBordered(true)
        // Clears any earlier load on this recycled view before starting the new one, so a row does
        // not flash the previous image.
        Glide.with(item.fileIconView.context).clear(item.fileIconView)
        Glide.with(item.fileIconView).load(itemData.path).into(item.fileIconView)
        item.imageMaskView.visibility = View.GONE
        item.fileNameView.text = FileUtils.getFileBaseName(file)
        // Modification time is shown as year/month/day hour:minute, for example 2023/07/04 09:05.
        item.modifiedTimeView.text = SimpleDateFormat("yyyy/MM/dd HH:mm").format(itemData.modifyTime)
        item.infoView.text = DataFormatUtils.formatFileSize(item.itemView.context, itemData.fileSize, 1)

        item.checkBox.visibility = if (selectMode) View.VISIBLE else View.GONE
        item.checkBox.isChecked = itemData.isChecked
        item.itemLayout.visibility = if (selectable) View.VISIBLE else View.GONE
        val fileIsSelect = personFilePaths.contains(itemData.path)
        val select = fileIsSelect && selectable
        item.itemView.setOnClickListener {
            if (select) return@setOnClickListener
            onItemClick(itemData, position)
        }
        item.itemView.setOnLongClickListener {
            if (select) return@setOnLongClickListener true
            onItemLongPressSelect(itemData, position)
            return@setOnLongClickListener true
        }
    }

    override fun getGridLayoutRes(): Int {
        return R.layout.fragment_person_grid_item
    }

    override fun getListLayoutRes(): Int {
        return R.layout.fragment_imageview_list_item
    }


    /**
     * The base class handles the paths first; then type 101 locks the paths in deletePaths, 102
     * releases the lock and drops the paths in movePaths from the list, and 103 only releases the
     * lock.
     */
    override fun collectSelectedPaths(list: List<FileInfo>?, list1: List<LcgFile>?, list2: List<RemoteFileTaskInfo>?, type: Int) {
        super.collectSelectedPaths(list, list1, list2, type)
        when (type) {
            101 -> {
                // With no paths there is nothing to lock, so selectable stays as it was.
                if (deletePaths.isNullOrEmpty()) return

                personFilePaths = deletePaths ?: listOf()
                selectable = true

                gridListView.refreshAdapter()
            }

            102 -> {
                selectable = false
                // The result is tracked only while this screen is in front.
                if (isResumed) {
                    val trackParams = HashMap<String, String>()
                    trackParams["delete_result"] = "T"
                    Tracker.trackPageMap("R", "Person_Detail_Delete_Result", trackParams)
                }
                // An empty movePaths list means no item was removed, so a refresh is enough to
                // release the locked items.
                if (movePaths.isNullOrEmpty()) {
                    gridListView.refreshAdapter()
                } else {
                    Log.d("debugtest", "id is:${movePaths!!.size}")
                    removeDeletedFiles(movePaths ?: listOf())
                }
            }

            103 -> {
                selectable = false
                gridListView.refreshAdapter()
            }
        }
    }

    /**
     * 配置一个GridView 中的item
     */
    class PersonGridImageItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val itemLayout: View = view.findViewById(R.id.ll_item)
        val imageView: ImageView = view.findViewById(R.id.imageView)
        val checkBox: CheckBox = view.findViewById(R.id.file_checkbox)
        private val imageMaskView: View = view.findViewById(R.id.image_mask_view)
    }

    /**
     * 配置一个ListView 中的item
     */
    class ListItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val itemLayout: View = view.findViewById(R.id.ll_item)
        val fileIconView: ImageViewWithBorder = view.findViewById(R.id.file_icon)
        val fileNameView: TextView = view.findViewById(R.id.file_name)
        val modifiedTimeView: TextView = view.findViewById(R.id.file_modified_time)
        val infoView: TextView = view.findViewById(R.id.file_info)
        val checkBox: CheckBox = view.findViewById(R.id.file_checkbox)
        val imageMaskView: View = view.findViewById(R.id.image_mask_view)
    }

    private fun onBottomItemSelected(id: Int) {
        // Both actions act on the view model's current selection, converted to FileInfo objects
        // for the shared file operations.
        val selectedItems = mViewModel.selectedPersonImageItems
        Log.d("FaceGroupDetailFragment", "selectedItems size is:${selectedItems.size}")
        val fileInfos = FileInfoConverter.toFileInfos(selectedItems)
        if (id == R.id.toolbar_item_delete) {
            // The selection is converted first and cleared afterwards, then the delete runs on the
            // converted list with this class's simple name as its source tag.
            clearSelectionAndExit()
            Log.d("FaceGroupDetailFragment", "fileInfos size is:${fileInfos.size}")
            val refer = FaceGroupDetailFragment::class.java.simpleName
            deleteFilesAndCheck(fileInfos, null, null, refer, "", false, false, null, true)

        } else if (id == R.id.toolbar_item_no_this_people) {
            Tracker.trackPageMap("C", "Not_This_Guy", null)
            // Removing from the group needs at least one selected item; the actual removal waits
            // for the confirmation dialog, routed by its anchor to onDialogConfirmed.
            if (mViewModel.selectedPersonImageItems.isEmpty()) {
                Log.w("FaceGroupDetailFragment", "noThisPeople: no selected item")
                return
            }
            showTipsDialog(
                    ResourceFormatter.getString(R.string.sure_not_this_guy),
                    ResourceFormatter.getString(R.string.not_this_guy_remind),
                    ResourceFormatter.getString(R.string.delete),
                    ResourceFormatter.getString(R.string.cancel), "do_no_this_people",
                    Gravity.CENTER)
            Tracker.trackPageMap("P", "Not_This_Guy_Window", null)
        }

    }


    /**
     * Receives the confirmation dialog tagged "do_no_this_people"; positive removes the selected
     * photos from the group, and either button then clears the selection and leaves select mode.
     */
    @DialogEvent(anchor = "do_no_this_people")
    private fun onDialogConfirmed(dialog: DialogFragment, whichButton: Int) {
        dialog.dismiss()
        when (whichButton) {
            DialogInterface.BUTTON_POSITIVE -> {
                val selectedItems = mViewModel.selectedPersonImageItems
                // Runs before clearSelectionAndExit so the selection is read while still set.
                mViewModel.noThisPeople(selectedItems)
                val trackParams = HashMap<String, String>()
                trackParams["sure_not"] = "T"
                Tracker.trackPageMap("C", "Not_This_Guy_Window", trackParams)
            }

            DialogInterface.BUTTON_NEGATIVE -> {
                val trackParams = HashMap<String, String>()
                trackParams["sure_not"] = "F"
                Tracker.trackPageMap("C", "Not_This_Guy_Window", trackParams)
            }
        }
        clearSelectionAndExit()
    }

    private fun clearSelectionAndExit() {
        mViewModel.deselectAll()
        exitSelectMode()
    }

    private fun setupListView() {
        arrangeImageView.setOnClickListener {
            onArrangeToggle(it)
        }
        // The stored style defaults to grid; the icon always shows the style a tap would switch
        // to.
        val isGrid = SortPreferences.isGrid("FaceGroupDetailFragment", true)
        updateArrangeIcon(isGrid)
        if (isGrid) {
            gridListView.setAdapterDelegate(this, GridListView.Style.GRID)
        } else {
            gridListView.setAdapterDelegate(this, GridListView.Style.LIST)
        }
        val padding = 4f
        val itemSpacing = DataFormatUtils.dpToPx(ContextUtil.getContext(), padding)

        // Adds a 4 dp gap between image items in either style.
        gridListView.addItemDecoration(GridSpacingItemDecorationForImage(itemSpacing))
    }

    private fun updateArrangeIcon(isGrid: Boolean) {

        val arrangeDrawable = if (isGrid) R.drawable.sort_list else R.drawable.sort_grid
        arrangeImageView.setImageDrawable(ResourcesCompat.getDrawable(resources, arrangeDrawable, null))
    }

    private fun onArrangeToggle(view: View) {
        // Reads the stored style, flips it, switches the view, and passes the flipped flag to
        // setFoldersFirst under the same key that isGrid reads.
        val newIsGrid = !SortPreferences.isGrid("FaceGroupDetailFragment", true)
        gridListView.toggleStyle()
        setFoldersFirst("FaceGroupDetailFragment", newIsGrid)
        updateArrangeIcon(newIsGrid)
    }

    private fun setupSortView() {
        refreshSortLabel()
        sortTextView.setOnClickListener {
            showSortMenu()
        }
    }

    /**
     * Shows the current sort name with an up arrow for ascending and a down arrow otherwise.
     */
    private fun refreshSortLabel() {
        val sortType = mViewModel.sortType
        sortTextView.text = sortType.title(ContextUtil.getContext())
        val iconId = if (mViewModel.orderType == Sort.OrderType.ASCEND) {
            R.drawable.sort_arrow_up
        } else {
            R.drawable.sort_arrow_down
        }
        val iconDrawable = ResourcesCompat.getDrawable(resources, iconId, null)
        sortTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, iconDrawable, null)
    }

    /**
     * 显示排序菜单
     */
    private fun showSortMenu() {
        if (!isAdded) return
        val sortPopMenu = SortPopMenu(requireContext(), mViewModel.sortType, mViewModel.orderType, false)
        // Saves the chosen sort and order on the view model, re-sorts the data, then redraws the
        // label.
        sortPopMenu.setOnSortListener { sortType, newOrderType ->
            mViewModel.sortType = sortType
            mViewModel.orderType = newOrderType
            mViewModel.sort(sortType, newOrderType)
            refreshSortLabel()
        }
        sortPopMenu.setOnDismissListener {
            onSortMenuDismissed()
        }
        sortPopMenu.showAsDropDown(sortTextView, 0, 0, Gravity.LEFT)
    }

    private fun setupActionBar() {
        actionBar.setCancelListener { onCancelSelectClick() }
        actionBar.setSelectListener { onSelectAllClick() }
    }

    private fun onCancelSelectClick() {
        clearSelectionAndExit()
    }

    /**
     * Flips between all and none in the view model, then refreshes counts and every row so all
     * checkboxes match.
     */
    private fun onSelectAllClick() {
        mViewModel.toggleSelectAll()
        updateSelectionState(-1)
        gridListView.refreshAdapter()
    }

    /**
     * 进入多选模式
     */
    private fun enterSelectMode() {
        // Hides the activity's action bar and tints the navigation bar, then shows the selection
        // bars and overlay; the full refresh makes checkboxes appear on every row.
        selectMode = true
        val activity = activity
        if (activity is AppCompatActivity) {
            activity.supportActionBar?.hide()
        }
        activity?.let { SystemUiUtils.setNavbarColor(it, it.resources.getColor(R.color.select_action_bar_bottom)) }
        actionBar.visibility = View.VISIBLE
        bottomToolBar.visibility = View.VISIBLE
        overlayView.visibility = View.VISIBLE
        gridListView.refreshAdapter()
        updateSelectionState(-1)
    }

    /**
     * 退出多选模式
     */
    private fun exitSelectMode() {
        // Undoes enterSelectMode: restores the action bar and themed navigation bar, hides the
        // selection views, and refreshes so checkboxes disappear; it does not uncheck items, so
        // callers pair it with deselectAll.
        selectMode = false
        val activity = activity
        if (activity is AppCompatActivity) {
            activity.supportActionBar?.show()
        }
        activity?.let { SystemUiUtils.applyThemeNavbar(it) }

        actionBar.visibility = View.GONE
        bottomToolBar.visibility = View.GONE
        overlayView.visibility = View.GONE
        gridListView.refreshAdapter()
    }

    private fun updateBottomBarState(selectedList: List<PersonImageItem>) {
        // Both actions need a non-empty selection.
        noThisPeople.setEnabled(selectedList.isNotEmpty())
        deleteItem.setEnabled(selectedList.isNotEmpty())
        bottomToolBar.refresh()
    }

    /**
     * 图片长按选中
     */
    private fun onItemLongPressSelect(itemData: PersonImageItem, position: Int) {
        // Records the start position in the list view before any check state changes.
        gridListView.setStartSelectPosition(position)
        // The first long press checks the item and enters select mode, whose full refresh draws
        // it; later long presses only check and redraw that one item.
        if (!selectMode) {
            itemData.isChecked = true
            enterSelectMode()
        } else {
            itemData.isChecked = true
            gridListView.refreshItem(position)
            updateSelectionState(position)
        }
    }

    /**
     * 更新选中状态
     */
    private fun updateSelectionState(position: Int) {
        // Updates the selected count, the select-all state, and the enabled state of the bottom
        // toolbar from the view model's selection.
        val selectedList = mViewModel.selectedPersonImageItems
        val count = selectedList.size
        actionBar.setSelectCount(count)
        actionBar.setIsSelectAll(mViewModel.isAllSelected)
        bottomToolBar.setEnableForAllItems(count != 0)
        updateBottomBarState(selectedList)
    }

    /**
     * 点击查看大图
     */
    private fun onItemClick(itemData: PersonImageItem, pos: Int) {
        // Outside select mode a tap opens the preview; inside it the tap toggles the item's check.
        if (!selectMode) {
            openImagePreview(itemData, pos)
            return
        }
        itemData.isChecked = !itemData.isChecked
        gridListView.refreshItem(pos)
        updateSelectionState(pos)
    }

    private fun openImagePreview(pItem: PersonImageItem, pos: Int) {
        if (isActivityAlive()) {
            // The preview gets every photo of the group with the tapped position, so the viewer
            // can page through all of them.
            ImageFileJumpManager.openLocalFiles(requireActivity(), FileInfoConverter.toFileInfos(personItems), pos)
        }
    }

    private fun onSortMenuDismissed() {
        sortTextView.isSelected = false
    }


    @SuppressLint("MissingInflatedId")
    private fun showMergeDialog(personDetail: PersonImageDetail?) {
        if (personDetail == null) {
            return
        }
        if (!isAdded) {
            Log.e("debugtest", "is not add")
            return
        }
        // Left image shows this group's cover, right image the candidate's cover.
        val baseView = requireActivity().layoutInflater.inflate(R.layout.merge_file_dialog, null)
        val thisCover = baseView.findViewById<ImageView>(R.id.face_image_1)
        val mergeCover = baseView.findViewById<ImageView>(R.id.face_image_2)

        Glide.with(requireContext()).load(personDetail.personCover).override(Target.SIZE_ORIGINAL).into(mergeCover)

        Glide.with(requireContext()).load(mViewModel.personDetail?.personCover).override(Target.SIZE_ORIGINAL).into(thisCover)

        dialog = DialogBuilderProxy(requireContext())
                .setTitle(R.string.merge)
                .setMessage(R.string.merge_msg)
                .setView(baseView)
                .setPositiveButton(R.string.merge_yes) { _, _ ->
                    dialog?.dismiss()
                    // Confirming merges into the candidate, passing its alias and id; the dialog
                    // is dismissed first.
                    mViewModel.combineGroup(personDetail.alias!!, personDetail.id)
                }.setNegativeButton(R.string.merge_no) { _, _ ->
                    dialog?.dismiss()
                }
                .setCancelable(true)
                .create()
        // Only the buttons or Back close the dialog, not a touch outside.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.show()
    }

    /**
     * Each call tracks the prompt page, then shows the normal card or the combine card.
     */
    private fun updateSimilarCard(similarPerson: PersonGroupItem?) {
        Log.d("FaceGroupDetailFragment", "haveSimilarGroup")
        Tracker.trackPageMap("P", "Person_Detail_Is_Same_Person", null)
        if (similarPerson == null) {
            configCard(true)
        } else {
            configCard(false)
            similarGroup = similarPerson
            // The views are only filled while the fragment is attached, because Glide and
            // requireActivity need a context.
            if (isAdded) {
                val thisCover = mViewModel.personDetail?.personCover

                // Tapping the candidate's cover opens cover replacement for that group with the
                // extra flag set to true.
                combineCover1.setOnClickListener {
                    if (!TextUtils.isEmpty(similarPerson.id)) {
                        if (isActivityAlive()) {
                            FaceCoverReplaceActivity.enterDetail(requireActivity(), similarPerson.id, resultLauncher, true)
                        }
                    }

                }

                Glide.with(requireContext())
                        .load(similarPerson.personCover)
                        .override(Target.SIZE_ORIGINAL)
                        .into(combineCover1)

                Glide.with(requireContext())
                        .load(thisCover)
                        .override(Target.SIZE_ORIGINAL)
                        .into(combineCover)
            }
        }
    }

    /**
     * Opens a name editor with the current name, or an add-name prompt, as the hint; confirming
     * passes the raw typed text to setPersonName and hides the keyboard.
     */
    private fun showRenameDialog(name: String?) {
        if (!isAdded) {
            return
        }
        val builder = DialogBuilderProxy(activity)
        val dialogView = requireActivity().layoutInflater.inflate(R.layout.file_name_edit_dialog, null)
        val dialog = builder.setView(dialogView).setTitle(R.string.rename)
                .setNegativeButton(android.R.string.cancel) { dialogView, which ->
                    val editText = (dialogView as Dialog).findViewById<EditText>(R.id.folder_edit_rename)
                    hideKeyboard(editText.windowToken)
                    dialogView.dismiss()
                }
                .setPositiveButton(R.string.confirm) { dialog, which ->
                    val parent = dialog as Dialog
                    val input = parent.findViewById<EditText>(R.id.folder_edit_rename).text.toString()
                    mViewModel.setPersonName(input)
                    val inputView = dialog.findViewById<EditText>(R.id.folder_edit_rename)
                    hideKeyboard(inputView.windowToken)
                    dialog.dismiss()
                }
                .setCancelable(true)
                .create()

        dialog.window?.apply {
            setGravity(Gravity.CENTER)
        }

        // 设置名称编辑框
        var nameEditText = dialogView.findViewById<EditText>(R.id.folder_edit_rename)
        var errorTextView = dialogView.findViewById<TextView>(R.id.error_log)

        if (TextUtils.isEmpty(name)) {
            nameEditText.hint = ResourceFormatter.getString(R.string.add_name)
        } else {
            nameEditText.hint = name
        }
        nameEditText.setHintTextColor(ResourceFormatter.getColor(R.color.toolbar_text_color_disabled))

        // Input is capped at 255 by the shared length filter; NameInputWatcher then checks
        // characters and byte length on every change.
        nameEditText.filters = arrayOf<InputFilter>(FileOperationDialogFragment.NameLengthFilter(255))

        nameWatcher = NameInputWatcher(dialog, nameEditText, errorTextView)
        nameWatcher!!.attach()
        builder.setAutoDismiss(false)
        dialog.setCanceledOnTouchOutside(false)

        // The confirm button is disabled right after showing, so an untouched field cannot be
        // confirmed; the watcher enables it once the text is valid.
        dialog.show()
        if (dialog is MessageDialog) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled = false
        } else {
            (dialog as FileManagerMessageDialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false)
        }
    }

    /**
     * Asks for the merged group's name when both groups already have one; saving sends the typed
     * name and the candidate id to haveSimilarGroup.
     */
    private fun showNewNameDialog() {
        if (!isAdded) {
            return
        }
        val builder = DialogBuilderProxy(activity)
        val dialogView = requireActivity().layoutInflater.inflate(R.layout.file_name_edit_dialog, null)
        val dialog = builder.setView(dialogView).setTitle(R.string.merge_name_title)
                .setNegativeButton(android.R.string.cancel) { dialog, which ->
                    val editText = (dialog as Dialog).findViewById<EditText>(R.id.folder_edit_rename)
                    hideKeyboard(editText.windowToken)
                    dialog.dismiss()
                }
                .setPositiveButton(R.string.save) { dialog, which ->
                    val parent = dialog as Dialog
                    val editText = parent.findViewById<EditText>(R.id.folder_edit_rename) as EditText
                    val input = editText.text.toString()

                    mViewModel.haveSimilarGroup(input, similarGroup!!.id)

                    val inputView = dialog.findViewById<EditText>(R.id.folder_edit_rename)
                    hideKeyboard(inputView.windowToken)

                    dialog.dismiss()
                }
                .setCancelable(true).create()
        dialog.window?.apply {
            setGravity(Gravity.CENTER)
        }
        dialog.window?.setGravity(Gravity.CENTER)

        val nameEditText = dialogView.findViewById<EditText>(R.id.folder_edit_rename)
        val errorTextView = dialogView.findViewById<TextView>(R.id.error_log)
        nameEditText.hint = ResourceFormatter.getString(R.string.add_name)
        nameEditText.setHintTextColor(ResourceFormatter.getColor(R.color.toolbar_text_color_disabled))
        nameEditText.filters = arrayOf<InputFilter>(FileOperationDialogFragment.NameLengthFilter(255))
        nameWatcher = NameInputWatcher(dialog, nameEditText, errorTextView)
        nameWatcher!!.attach()
        dialog.show()
        if (dialog is MessageDialog) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled = false
        } else {
            (dialog as FileManagerMessageDialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false)
        }
    }

    /**
     * Shows exactly one of the two cards: the normal card when the person stands alone, the
     * combine card otherwise.
     */
    private fun configCard(isAlone: Boolean) {
        if (isAlone) {
            normalCard.visibility = View.VISIBLE
            combineCardView.visibility = View.GONE
        } else {
            normalCard.visibility = View.GONE
            combineCardView.visibility = View.VISIBLE
        }
    }

    /**
     * Removes every item whose path is in deletedPaths from the local list while collecting the
     * removed items, then tells the view model both the paths and the items. For example three
     * items with one deleted path leave two; when none are left the screen closes.
     */
    private fun removeDeletedFiles(deletedPaths: List<String>) {
        val personItem = ArrayList<PersonImageItem>()
        personItems.removeIf { item ->
            if (deletedPaths.contains(item.path)) {
                personItem.add(item)
                return@removeIf true
            }
            return@removeIf false
        }

        mViewModel.removeFileList(deletedPaths)
        mViewModel.deletePerson(personItem)

        if (personItems.size == 0) {
            activity?.finish()
        }
    }

    /**
     * A null token means there is no window to hide the keyboard from, so nothing happens.
     */
    private fun hideKeyboard(token: IBinder?) {
        if (token == null) {
            return
        }
        val imm = ContextUtil.getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    /**
     * Binds the header first, then either closes the screen when the list is empty, posting
     * face_data_changed so other screens can reload, or copies the list into personItems and
     * refreshes the adapter.
     */
    private fun applyPersonList(list: ArrayList<PersonImageItem>) {
        val person = mViewModel.personDetail
        if (person != null) {
            bindPersonHeader(person)
        }
        if (isAdded) {
            if (list.size == 0) {
                Log.d("FaceGroupDetailFragment", "finish Activity personImageItemListData size = 0")
                EventBus.getDefault().post(EventBusTag.create("face_data_changed", ""))
                activity?.finish()
            } else {
                // Takes the group id and title from the loaded detail, falling back to an add-name
                // title when the person has no alias.
                faceGroupId = mViewModel.personDetail?.id
                activity?.apply {
                    title = mViewModel.personDetail?.alias ?: ResourceFormatter.getString(R.string.add_group_name)
                }
                personItems.clear()
                personItems.addAll(list)
                gridListView.refreshAdapter()
            }
        }
        mViewModel.personImageItemsLiveData.resetLiveData(this)
        mViewModel.personImageItemsLiveData.observe(viewLifecycleOwner) {
            applyPersonList(it)
        }
    }

    /**
     * An unnamed person shows an add-name prompt with an empty count; a named person shows the
     * alias and the formatted photo count.
     */
    private fun bindPersonHeader(personDetail: PersonImageDetail) {
        if (!isAdded) {
            return
        }
        Glide.with(requireContext()).load(personDetail.personCover).override(Target.SIZE_ORIGINAL).into(peronCover)
        if (TextUtils.isEmpty(personDetail.alias)) {
            personName.text = ResourceFormatter.getString(R.string.add_person_name)
            personCount.text = ResourceFormatter.getString(R.string.empty_string)
        } else {
            personName.text = personDetail.alias
            personCount.text = ResourceFormatter.getFormattedString(R.string.people_file_count, personDetail.count.toString())
        }
    }

    /**
     * Validates the name field of the rename and merge dialogs on each change, showing an error
     * line and enabling the dialog's positive button only for a valid name.
     */
    private class NameInputWatcher(
            private val dialog: Dialog,
            private val editor: EditText,
            private val prompt: TextView
    ) : TextWatcher {
        /**
         * Makes attach idempotent, so the watcher is never added twice to the same field.
         */
        private var listening = false
        private var hasError = false

        private fun isValidName(input: String): Boolean {
            // Accepts only Han characters in the given range, ASCII letters and digits, with no
            // spaces or punctuation; an empty string also matches.
            val pattern = Regex("^[\\u4e00-\\u9fa5a-zA-Z0-9]*$")
            return pattern.matches(input)
        }

        fun attach() {
            if (listening) return
            listening = true
            editor.addTextChangedListener(this)
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, after: Int) {


            LogUtil.d(
                "FileOperationDialogFragment",
                "onTextChanged after-$s,start-$start,before-$before,count-$after"
            )

            val target = dialog
            // Works only with the two dialog types that expose getButton; for any other dialog the
            // check is skipped.
            val type = when {
                target is MessageDialog -> target.getButton(DialogInterface.BUTTON_POSITIVE)
                target is FileManagerMessageDialog -> target.getButton(DialogInterface.BUTTON_POSITIVE)
                else -> {
                    return
                }
            }

            // Trims every character at or below the space code from both ends, then measures the
            // UTF-8 byte length.
            val trimmedName = s.toString().trim { it <= ' ' }
            val byteLength = trimmedName.toByteArray(Charsets.UTF_8).size
            s.toString().trim { it <= ' ' }
            val message: String
            val hasErr: Boolean
            var enableState =true
            // Empty after trimming hides the error and disables confirm; invalid characters show
            // the character error; exactly 255 bytes shows the length error; anything else hides
            // the error and enables confirm. For example " Ann " trims to "Ann", 3 bytes, and is
            // accepted, while "Ann 1" fails on the inner space.
            if (byteLength == 0) {
                message = " "
                prompt.text = message
                prompt.visibility = View.GONE
                hasErr = false
                enableState =false
            } else {
                if (!isValidName(trimmedName)) {
                    message = ContextUtil.getContext().resources.getString(R.string.addgroup_dialog_error_log)
                    prompt.text = message
                    prompt.visibility = View.VISIBLE
                    hasErr = true
                    enableState =false
                } else {
                    // Han characters take 3 bytes each in UTF-8, so 85 of them reach the 255-byte
                    // case.
                    if (byteLength == 255) {
                        prompt.setText(R.string.file_name_length_error)
                        prompt.visibility = View.VISIBLE
                        hasErr = true
                        enableState =false
                    } else {
                        message = " "
                        prompt.text = message
                        prompt.visibility = View.GONE
                        hasErr = false
                    }
                }
            }
            hasError = hasErr
            type.isEnabled = enableState
        }

        override fun afterTextChanged(s: Editable) {
        }
    }

    /**
     * 切换指定位置的选中状态
     */
    override fun updateItemSelection(pos: Int) {
        val pItem = personItems[pos]
        pItem.isChecked = !pItem.isChecked
        gridListView.refreshItem(pos)
        updateSelectionState(pos)
    }
}
