/*
 * Lets the user pick up to three local images or videos as feedback attachments, shown in a grid
 * or list driven by this fragment as the adapter delegate. The activity-scoped FeedbackViewModel
 * supplies the file list through LiveData, and each FileInfo's isLocked flag serves as its
 * selected mark. Tapping a row or cell toggles that flag after count and size checks, then
 * refreshes the item and the action and bottom bars. Confirming copies the view model's selection
 * into FeedbackUtil.feedbackSelectedFileList and finishes the activity, while cancel or back
 * finishes it without touching that shared list.
 */
package com.syteza.filemanager.fileCategory.pic

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.imageview.ShapeableImageView
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.syteza.filemanager.MainActivity
import com.syteza.filemanager.R
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.cloud.NStorageDetailFragment
import com.syteza.filemanager.fileCategory.other.FeedbackViewModel
import com.syteza.filemanager.sort.Sort
import com.syteza.filemanager.sort.getOrderType
import com.syteza.filemanager.sort.getSortType
import com.syteza.filemanager.sort.isFoldersFirst
import com.syteza.filemanager.sort.setFoldersFirst
import com.syteza.filemanager.sort.setSortAndOrder
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.DataFormatUtils
import com.syteza.filemanager.utils.DeviceInfoUtils
import com.syteza.filemanager.utils.FeedbackUtil
import com.syteza.filemanager.utils.ToastUtil
import com.syteza.filemanager.utils.isLandscape
import com.syteza.filemanager.utils.resetLiveData
import com.syteza.filemanager.widget.FmActionBar
import com.syteza.filemanager.widget.GridListAdapterDelegate
import com.syteza.filemanager.widget.GridListView
import com.syteza.filemanager.widget.GridSpacingItemDecorationForImage
import com.syteza.filemanager.widget.ImageViewWithBorder
import com.syteza.filemanager.widget.SortView
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomBarItem
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomToolBar
import java.util.regex.Pattern

class MediaPickerFragment : NStorageDetailFragment(), GridListAdapterDelegate {

    companion object {
        private const val TAG = "MediaPickerFragment"
        /**
         * Upper bound in bytes for the combined selection, 52,428,800; the check is inclusive, so
         * a selection reaching exactly this size is refused.
         */
        private const val MAX_ATTACHMENT_SIZE = 50 * 1024 * 1024L
    }


    private val feedbackViewModel by activityViewModels<FeedbackViewModel>()

    private lateinit var gridListView: GridListView
    private lateinit var sortView: SortView
    private lateinit var actionBar: FmActionBar
    private lateinit var bottomToolBar: FmBottomToolBar
    private lateinit var cancelItem: FmBottomBarItem
    private lateinit var uploadItem: FmBottomBarItem

    /**
     * Replaced wholesale by each LiveData emission, and indexed by adapter position in both bind
     * methods.
     */
    private var files: List<FileInfo> = emptyList()
    /**
     * Default column count for phones; onCreateView raises it on tablets before the grid is built,
     * so createGridViewHolder reads the final value.
     */
    private var spanCount = 4


    override fun getCurrentPath() = "Local_Picker"

    override fun getTitleResId(): Int {
        // No title resource is supplied here; initViews writes the title text straight into the
        // layout instead.
        return 0
    }

    override fun getListLayoutRes(): Int {
        return R.layout.fm_detail_nstorage_list_picker_item
    }

    override fun getGridLayoutRes(): Int {
        return R.layout.fm_detail_nstorage_grid_picker_item
    }


    override fun createListViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(getListLayoutRes(), parent, false)
        return ListItemViewHolder(view)
    }

    /**
     * Binds a list row: the thumbnail loads from the file path, and the checkbox mirrors isLocked,
     * so selection survives rebinding after refreshItem.
     */
    override fun bindListViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as ListItemViewHolder
        val file = files[position]
        vh.iconView.setBordered(true)
        Glide.with(vh.iconView).load(file.filePath).into(vh.iconView)
        vh.nameView.text = file.fileName
        vh.modifiedTimeView.text = DataFormatUtils.formatDateTime(file.modifiedTimeMillis)
        vh.infoView.text = DataFormatUtils.formatFileSize(vh.itemView.context, file.fileSize, 1)
        vh.checkBox.isVisible = true
        vh.checkBox.isChecked = file.isLocked
        // Pattern.matches needs the whole string to match, so "video/mp4" shows the badge but
        // "video/x-matroska" does not because of the hyphen; a null MIME type becomes "" and never
        // matches.
        if (Pattern.matches("^video/[A-Za-z0-9]+", file.mimeType ?: "")) {
            vh.videoIcon.isVisible = true
        } else {
            vh.videoIcon.isVisible = false
        }

        // The listener captures this bind's file and position, and it is replaced on every rebind.
        vh.itemView.setOnClickListener {
            onListItemClick(file, position, it)
        }

    }

    override fun getItemCount(): Int {
        return files.size
    }


    override fun getSpanCount(): Int {
        return spanCount
    }

    /**
     * Sizes each cell so that spanCount cells plus the gaps between them fill the parent width.
     * For example, a 1080 px parent with 12 px spacing and 4 columns gives (1080 - 36) / 4 = 261
     * px, using integer division.
     */
    override fun createGridViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.fm_media_picker_grid_item, parent, false)
        val spacing = DataFormatUtils.dpToPx(view.context, 4f)
        val totalSpacing = spacing * (getSpanCount() - 1)
        val itemWidth = (parent.width - totalSpacing) / getSpanCount()

        val layoutParams = view.layoutParams
        layoutParams.width = itemWidth
        view.layoutParams = layoutParams
        return GridImageItemViewHolder(view)
    }

    override fun bindGridViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as GridImageItemViewHolder
        val file = files[position]
        Glide.with(vh.iconView).load(file.filePath).into(vh.iconView)

        vh.nameView.text = file.fileName
        vh.modifiedTimeView.text = DataFormatUtils.formatDate(file.modifiedTimeMillis, "yyyy/M/d")
        vh.infoView.text = DataFormatUtils.formatFileSize(vh.itemView.context, file.fileSize, 1)
        vh.checkBox.isVisible = true
        vh.checkBox.isChecked = file.isLocked
        if (Pattern.matches("^video/[A-Za-z0-9]+", file.mimeType ?: "")) {
            vh.videoIcon.isVisible = true
        } else {
            vh.videoIcon.isVisible = false
        }
        vh.itemView.setOnClickListener {
            onGridItemClick(file, position, it)
        }

    }


    private val viewCache = mutableMapOf<Int, View>()
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {

        val view = inflater.inflate(R.layout.fragment_fm_app_picker, container, false)

        // Tablets get 6 columns in landscape and 5 in portrait; other devices keep 4.
        if (DeviceInfoUtils.isPadByResource(requireContext())) {
            val config = requireContext().isLandscape()
            spanCount = if (config) {
                6
            } else {
                5
            }
        }


        initViews(view)
        return view
    }


    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onResume() {
        super.onResume()
        (activity as? MainActivity)?.setToolbarMode(false)
    }

    /**
     * Resets the shared file list, restores the system action bar that enterPickerMode hid, and
     * finishes the activity; returning true marks the back press as consumed.
     */
    override fun onBackPressedIntercepted(): Boolean {
        feedbackViewModel.getFileList().resetLiveData(viewLifecycleOwner)
        showSystemActionBar()
        requireActivity().finish()
        return true
    }


    /**
     * The observer is registered before enterPickerMode, so that call and the first emission both
     * refresh the adapter. The query runs only on a fresh start, because after recreation the
     * activity-scoped view model still holds the list.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeSelectedFiles()
        enterPickerMode()
        if (savedInstanceState == null) {
            feedbackViewModel.queryList(
                currentSortType(), currentOrderType(), -1, 150
            )
        }
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    private fun initViews(view: View) {
        view.findViewById<TextView?>(R.id.tv_title)?.text = getString(R.string.fm_upload_attachment)
        actionBar = view.findViewById(R.id.actionBar)
        view.findViewById<View?>(R.id.divider_line)?.isInvisible = true
        sortView = view.findViewById(R.id.sortView)
        gridListView = view.findViewById(R.id.gridListView)
        bottomToolBar = view.findViewById(R.id.tool_bar)
        cancelItem = bottomToolBar.getItemById(R.id.toolbar_item_cancel)
        uploadItem = bottomToolBar.getItemById(R.id.toolbar_item_upfile)

        bottomToolBar.isVisible = true
        setupSortView()
        setupGridView()
        setupCancelListener()
        setupBottomBarListener()
    }

    /**
     * On every emission, files that are already in FeedbackUtil's shared selection list, matched
     * with contains, get isLocked set. This pre-checks an earlier pick when the picker is
     * reopened.
     */
    private fun observeSelectedFiles() {
        feedbackViewModel.getFileList().observe(viewLifecycleOwner) { files ->
            this.files = files

            if (FeedbackUtil.feedbackSelectedFileList.isNotEmpty()) {
                // Mark files that were already chosen as selected
                files.forEach { file ->
                    if (FeedbackUtil.feedbackSelectedFileList.contains(file)) {
                        file.isLocked = true
                    }
                }
            }

            updateBottomBar()
            gridListView.refreshAdapter()
        }
    }


    /**
     * Reverses the bar swap done in enterPickerMode, and it runs before every finish call.
     */
    private fun showSystemActionBar() {
        (activity as? AppCompatActivity)?.supportActionBar?.show()
        actionBar.visibility = View.GONE
    }

    /**
     * The saved boolean under TAG chooses the style, grid when true and defaulting to true; the
     * spacing decoration uses the same 4 dp gap as createGridViewHolder.
     */
    private fun setupGridView() {
        val style = if (isFoldersFirst(TAG, true)) {
            GridListView.Style.GRID
        } else {
            GridListView.Style.LIST
        }
        gridListView.setAdapterDelegate(this, style)
        val minCellSizeDp = 4f
        val spacing = DataFormatUtils.dpToPx(requireContext(), minCellSizeDp)
        gridListView.addItemDecoration(GridSpacingItemDecorationForImage(spacing))
    }

    private fun setupSortView() {
        sortView.applySort(currentSortType(), currentOrderType())
        sortView.arrangeType =
            if (isFoldersFirst(TAG)) SortView.ArrangeType.GRID else SortView.ArrangeType.LIST

        // Toggles the live style and saves the new arrangement under TAG, so setupGridView
        // restores it next time.
        sortView.setOnArrangeItemClickListener { arrangeType ->
            gridListView.toggleStyle()
            setFoldersFirst(TAG, arrangeType == SortView.ArrangeType.GRID)
        }
        // Saves the sort choice under TAG and asks the view model to sort; the new order reaches
        // the screen through the observed LiveData.
        sortView.setOnSortItemClickListener { sortType, orderType ->
            setSortAndOrder(TAG, sortType, orderType)
            feedbackViewModel.sort(sortType, orderType)
        }
    }

    private fun setupCancelListener() {
        actionBar.setCancelListener(View.OnClickListener {
            showSystemActionBar()
            requireActivity().finish()
        })
    }

    private fun setupBottomBarListener() {
        bottomToolBar.setOnSelectoinChangeListener { tabbar, id ->
            onBottomItemClick(id)
        }

    }

    /**
     * Hides the activity's own action bar and shows the fragment's bars in its place.
     */
    private fun enterPickerMode() {
        (activity as? AppCompatActivity)?.supportActionBar?.hide()
        actionBar.visibility = View.VISIBLE
        bottomToolBar.visibility = View.VISIBLE
        gridListView.refreshAdapter()
        updateBottomBar()
    }

    override fun runOperation(
        networkEnv: Int,
        vararg extra: Any?
    ) {}

    private fun currentSortType(): Sort.SortType = getSortType(TAG)

    private fun currentOrderType(): Sort.OrderType = getOrderType(TAG)
    /**
     * The limit is three files, judged by the view model's count and not by this fragment's list.
     */
    private fun isSelectionFull(): Boolean = feedbackViewModel.selectedCount() == 3

    /**
     * Deselecting always succeeds. Selecting is refused once three files are chosen, or when the
     * total size would reach 50 MiB; for example, 30 MiB already selected plus a 20 MiB file gives
     * exactly 50 MiB, which is refused.
     */
    private fun toggleSelection(file: FileInfo, position: Int) {
        if (isSelectionFull() && !file.isLocked) {
            ToastUtil.showToast(ContextUtil.getContext(), R.string.cloud_feedback_selected_overflow)
            return
        }

        val selected = feedbackViewModel.selectedFiles()
        // sumOf on an empty list already gives 0, so the empty branch only states that case.
        val selectedSize = if (selected.isEmpty()) 0L else selected.sumOf { it.fileSize }
        if (!file.isLocked) {
            val newSelectedSize = selectedSize + file.fileSize
            AppLogger.debug(TAG, "select size:$newSelectedSize, selectedFiles:$selected")
            if (newSelectedSize >= MAX_ATTACHMENT_SIZE) {
                ToastUtil.showToast(ContextUtil.getContext(), R.string.cloud_feedback_selected_oversize)
                return
            }
        }

        // The flip happens only after both checks pass, so a refused tap leaves the item and the
        // bars unchanged.
        file.isLocked = !file.isLocked
        gridListView.refreshItem(position)
        updateBottomBar()
    }

    private fun onGridItemClick(file: FileInfo, position: Int, view: View) {
        toggleSelection(file, position)
    }

    private fun onListItemClick(file: FileInfo, position: Int, view: View) {
        toggleSelection(file, position)
    }

    /**
     * Uses the same size rule and toggle as toggleSelection for the item at position, but it
     * applies no three-file count check.
     */
    override fun updateItemSelection(position: Int) {
        val item = files[position]
        val selected = feedbackViewModel.selectedFiles()
        val selectedSize = if (selected.isEmpty()) 0L else selected.sumOf { it.fileSize }
        if (!item.isLocked) {
            val newSelectedSize = selectedSize + item.fileSize
            AppLogger.debug(TAG, "select size:$newSelectedSize, selectedFiles:$selected")
            if (newSelectedSize >= MAX_ATTACHMENT_SIZE) {
                ToastUtil.showToast(ContextUtil.getContext(), R.string.cloud_feedback_selected_oversize)
                return
            }
        }

        item.isLocked = !item.isLocked
        gridListView.refreshItem(position)
        updateBottomBar()
    }

    /**
     * Cancel stays enabled at all times, while upload needs at least one selected file.
     */
    private fun updateBottomBar() {
        val selectedCount = feedbackViewModel.selectedCount()
        actionBar.setSelectCount(selectedCount)
        cancelItem.setEnabled(true)
        uploadItem.setEnabled(selectedCount >= 1)
    }

    /**
     * Cancel leaves FeedbackUtil's list untouched. Upload overwrites it with a copy of the view
     * model's selection before finishing, and it does nothing when the selection is empty.
     */
    private fun onBottomItemClick(id: Int) {
        val selected = feedbackViewModel.selectedFiles()
        when (id) {
            R.id.toolbar_item_cancel -> { showSystemActionBar(); requireActivity().finish() }
            R.id.toolbar_item_upfile -> {
                if (selected.isEmpty()) return
                showSystemActionBar()
                FeedbackUtil.feedbackSelectedFileList = ArrayList(feedbackViewModel.selectedFiles())
                requireActivity().finish()
            }
        }
    }

    /**
     * Looks up the row's child views once per holder, so that binding a row only sets their
     * values.
     */
    class ListItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iconView: ImageViewWithBorder = view.findViewById(R.id.file_icon)
        val nameView: TextView = view.findViewById(R.id.file_name)
        val modifiedTimeView: TextView = view.findViewById(R.id.file_modified_time)
        val infoView: TextView = view.findViewById(R.id.file_info)
        val checkBox: CheckBox = view.findViewById(R.id.file_checkbox)
        val videoIcon: ImageView = view.findViewById(R.id.iv_file_video)
        private val lockCover: View = view.findViewById(R.id.lock_cover)
    }

    /**
     * The grid counterpart of ListItemViewHolder, inflated from fm_media_picker_grid_item and
     * using a ShapeableImageView for the thumbnail.
     */
    class GridImageItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iconView: ShapeableImageView = view.findViewById(R.id.file_icon)
        val nameView: TextView = view.findViewById(R.id.file_name)
        val modifiedTimeView: TextView = view.findViewById(R.id.file_modified_time)
        val infoView: TextView = view.findViewById(R.id.file_info)
        val checkBox: CheckBox = view.findViewById(R.id.file_checkbox)
        val videoIcon: ImageView = view.findViewById(R.id.iv_file_video)
        private val lockCover: View = view.findViewById(R.id.lock_cover)
    }
}
