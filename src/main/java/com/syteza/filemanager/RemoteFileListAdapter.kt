/*
 * Feeds a RecyclerView with remote-device files grouped under date headers, shown as list rows or
 * grid cells depending on the isGridKey preference. The items list holds only the rows now shown,
 * while each HeaderModel also keeps its own children, so folding takes them out of items and
 * unfolding puts them back after the header. Bind code captures the row position in click lambdas,
 * so any shift in positions is followed by a range rebind. A long press enters select mode, after
 * which clicks toggle membership in selectedModels and report to the selection listener.
 * exitSelectMode, toggleSelectAll and submitItems reset or fill that set.
 */
package com.syteza.filemanager

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lenovo.leos.cloud.lcp.common.ProgressEvent
import com.syteza.filemanager.RemoteDeviceDocumentFragment.ShowType
import com.syteza.filemanager.controller.FileIconHelper
import com.syteza.filemanager.mirror.sync.TaskUtil
import com.syteza.filemanager.remoteDevice.RemoteDeviceFileListModel
import com.syteza.filemanager.utils.FormatUtil
import com.syteza.filemanager.utils.PathPrefs
import com.syteza.filemanager.widget.FileStatusView
import com.syteza.filemanager.widget.ImageViewWithBorder
import com.syteza.filemanager.widget.progressbar.RoundProgress

/**
 * spanCount is the number of grid columns; getColumnIndex and getSpanPosition use it to place a
 * group's items, and it plays no part in list mode.
 */
class RemoteFileListAdapter(private val spanCount: Int) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the views of one list row; statusView shows transfer state where the grid uses a round
     * progress ring.
     */
    class ListItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconView: ImageViewWithBorder = itemView.findViewById(R.id.file_icon)
        val nameView: TextView = itemView.findViewById(R.id.file_name)
        val modifiedTimeView: TextView = itemView.findViewById(R.id.file_modified_time)
        val infoView: TextView = itemView.findViewById(R.id.file_info)
        val checkBox: CheckBox = itemView.findViewById(R.id.file_checkbox)
        val statusView: FileStatusView = itemView.findViewById(R.id.file_list_status)
        val videoIconView: ImageView = itemView.findViewById(R.id.iv_file_video)
    }

    /**
     * Holds the views of one grid cell; progressView is shown only while a transfer is part way
     * done.
     */
    class GridItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconView: ImageViewWithBorder = itemView.findViewById(R.id.file_icon)
        val nameView: TextView = itemView.findViewById(R.id.file_name)
        val modifiedTimeView: TextView = itemView.findViewById(R.id.file_modified_time)
        val infoView: TextView = itemView.findViewById(R.id.file_info)
        val checkBox: CheckBox = itemView.findViewById(R.id.file_checkbox)
        val progressView: RoundProgress = itemView.findViewById(R.id.file_grid_progress)
        val videoIconView: ImageView = itemView.findViewById(R.id.iv_file_video)
    }
    /**
     * Holds the date title and item count of a group header.
     */
    class GroupHeaderItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val dateView: TextView = itemView.findViewById(R.id.dateTextView)
        val numView: TextView = itemView.findViewById(R.id.numTextView)
        private val arrowView: ImageView = itemView.findViewById(R.id.arrowImageView)
    }

    // 数据模型：区分标题和普通项
    sealed class ItemModel

    // 分组标题
    data class HeaderModel(
        var isFold: Boolean,
        val title: String,
        val list: List<RemoteDeviceFileListModel>,
        val normalItemModelList: List<NormalItemModel>
    ) : ItemModel()

    // 普通项（包装 RemoteDeviceFileListModel）
    data class NormalItemModel(
        val listModel: RemoteDeviceFileListModel
    ) : ItemModel()

    /**
     * Rows as shown, in order: headers followed by the children of unfolded groups. Positions
     * given to the RecyclerView index into this list.
     */
    private val items = mutableListOf<ItemModel>()
    /**
     * Selected file models; each member also has isSelect set, and both must change together.
     */
    private var selectedModels: MutableSet<RemoteDeviceFileListModel> = mutableSetOf()
    private var showType: ShowType = ShowType.LIST
    /**
     * Headers by title. Lookups pass an item's dateString, so an item finds its header only when
     * the two strings match.
     */
    private val headerMap = mutableMapOf<String, HeaderModel>()

    /**
     * Number of distinct normal items in the current data, folded ones included; set by
     * submitItems.
     */
    private var normalItemCount = 0

    /**
     * Reads the same preference as refreshShowType so the first layout matches the saved mode.
     */
    init {
        showType = if (PathPrefs.getBoolean("isGridKey")) ShowType.GRID else ShowType.LIST
    }

    /**
     * When true, checkboxes are shown and clicks toggle selection instead of opening the item.
     */
    private var selectMode = false

    /**
     * Called with the clicked position, or with -1 after select-all or clear-all.
     */
    private var selectionChangeListener: ((Int) -> Unit)? = null
    fun setSelectionChangeListener(listener: (Int) -> Unit) {
        this.selectionChangeListener = listener
    }

    private var itemClickListener: ((listModel: RemoteDeviceFileListModel, position: Int) -> Unit)? = null
    fun setItemClickListener(listener: ((listModel: RemoteDeviceFileListModel, position: Int) -> Unit)) {
        this.itemClickListener = listener
    }

    /**
     * Called once with the long-pressed position when select mode begins, before the change
     * listener.
     */
    private var selectionStartListener: ((Int) -> Unit)? = null
    fun setSelectionStartListener(listener: (Int) -> Unit) {
        this.selectionStartListener = listener
    }

    /**
     * Clears isSelect on every selected model before emptying the set, then rebinds all rows so
     * checkboxes hide. The selection listener is not called here.
     */
    fun exitSelectMode() {
        selectMode = false
        selectedModels.forEach { listModel ->
            listModel.isSelect = false
        }
        selectedModels.clear()
        notifyDataSetChanged()
    }

    /**
     * Call after the isGridKey preference changes; the full rebind makes getItemViewType return
     * the other layout for normal rows, so RecyclerView creates matching holders.
     */
    fun refreshShowType() {
        showType = if (PathPrefs.getBoolean("isGridKey")) ShowType.GRID else ShowType.LIST
        notifyDataSetChanged()
    }

    fun toggleSelectAll() {
        // Selection is treated as complete when the counts match. Selecting all marks every
        // NormalItemModel, including rows hidden inside folded groups.
        if (normalItemCount == selectedModels.size) {
            selectedModels.forEach {
                it.isSelect = false
            }
            selectedModels.clear()
            notifyDataSetChanged()
            selectionChangeListener?.invoke(-1)
        } else {
            // The items are distinct, so the set size reaches normalItemCount and the next call
            // clears instead.
            allNormalItems().forEach {
                it.listModel.isSelect = true
                selectedModels.add(it.listModel)
            }
            notifyDataSetChanged()
            selectionChangeListener?.invoke(-1)
        }
    }

    /**
     * Joins visible normal rows with every header's children and drops duplicates, so a child of
     * an unfolded group, present in both, counts once. Example: header A folded with 2 children
     * and B open with 3 give 3 visible plus 5 held, 8 before distinct and 5 after.
     */
    private fun allNormalItems(): List<NormalItemModel> =
        (items.filterIsInstance<NormalItemModel>() +
            items.filterIsInstance<HeaderModel>().flatMap { it.normalItemModelList }).distinct()

    /**
     * Accepts the position of a header or of any child row; for a child it folds that child's
     * group, found through headerMap and the header's current index.
     */
    fun toggleFoldAt(position: Int) {
        when (val item = items[position]) {
            is HeaderModel -> toggleFold(item, position)
            is NormalItemModel -> {
                // 查找该标题项的位置再触发折叠
                val header = headerMap[item.listModel.dateString] ?: return
                val headerPos = items.indexOf(header)
                toggleFold(header, headerPos)
            }
        }
    }

    /**
     * Header taps fold or unfold the group; position is the one captured at bind time, kept
     * current by the range rebind in toggleFold.
     */
    private fun onHeaderClick(
        adapter: RemoteFileListAdapter,
        header: HeaderModel,
        position: Int,
        view: View
    ) {
        toggleFold(header, position)
    }

    private fun onListItemClick(
        adapter: RemoteFileListAdapter,
        listModel: RemoteDeviceFileListModel,
        holder: RecyclerView.ViewHolder,
        position: Int,
        view: View
    ) {
        // In select mode the tap flips this model's selection, updates the checkbox at once, asks
        // for a rebind of the row, then keeps selectedModels in step with isSelect.
        if (selectMode) {
            listModel.isSelect = !listModel.isSelect
            (holder as ListItemViewHolder).checkBox.isChecked = listModel.isSelect
            adapter.notifyItemChanged(position)
            if (listModel.isSelect) {
                selectedModels.add(listModel)
            } else {
                selectedModels.remove(listModel)
            }
            selectionChangeListener?.invoke(position)
        } else {
            itemClickListener?.invoke(listModel, position)
        }
    }

    /**
     * Same flow as onListItemClick, for grid holders.
     */
    private fun onGridItemClick(
        adapter: RemoteFileListAdapter,
        listModel: RemoteDeviceFileListModel,
        holder: RecyclerView.ViewHolder,
        position: Int,
        view: View
    ) {
        if (selectMode) {
            listModel.isSelect = !listModel.isSelect
            (holder as GridItemViewHolder).checkBox.isChecked = listModel.isSelect
            adapter.notifyItemChanged(position)
            if (listModel.isSelect) {
                selectedModels.add(listModel)
            } else {
                selectedModels.remove(listModel)
            }
            selectionChangeListener?.invoke(position)
        } else {
            itemClickListener?.invoke(listModel, position)
        }
    }

    /**
     * A long press outside select mode starts it with this row selected; the full rebind shows
     * checkboxes on every row. Returning true in both branches consumes the event, so no click
     * follows.
     */
    private fun onListItemLongClick(
        adapter: RemoteFileListAdapter,
        listModel: RemoteDeviceFileListModel,
        holder: RecyclerView.ViewHolder,
        position: Int,
        view: View
    ): Boolean {
        if (selectMode) {
            return true
        } else {
            selectMode = true
            listModel.isSelect = true
            (holder as ListItemViewHolder).checkBox.isChecked = true
            adapter.notifyDataSetChanged()
            selectedModels.add(listModel)
            selectionStartListener?.invoke(position)
            selectionChangeListener?.invoke(position)
            return true
        }
    }

    /**
     * Grid counterpart of onListItemLongClick.
     */
    private fun onGridItemLongClick(
        adapter: RemoteFileListAdapter,
        listModel: RemoteDeviceFileListModel,
        holder: RecyclerView.ViewHolder,
        position: Int,
        view: View
    ): Boolean {
        if (selectMode) {
            return true
        } else {
            selectMode = true
            listModel.isSelect = true
            (holder as GridItemViewHolder).checkBox.isChecked = true
            adapter.notifyDataSetChanged()
            selectedModels.add(listModel)
            selectionStartListener?.invoke(position)
            selectionChangeListener?.invoke(position)
            return true
        }
    }

    /**
     * Flips the fold state and moves the group's children out of or back into items right after
     * the header. The final range change rebinds the header and every later row, since their click
     * lambdas hold positions that just shifted. Example: header at 5 with 4 children in 20 rows;
     * folding removes rows 6 to 9, leaves 16, and rebinds 11 rows from 5.
     */
    private fun toggleFold(header: HeaderModel, position: Int) {
        header.isFold = !header.isFold
        if (header.isFold) {
            // removeAll drops every element equal to a child, wherever it sits in items.
            items.removeAll(header.normalItemModelList)
            notifyItemRangeRemoved(position + 1, header.normalItemModelList.size)
        } else {
            items.addAll(position+1, header.normalItemModelList)
            notifyItemRangeInserted(position + 1, header.normalItemModelList.size)
        }
        notifyItemRangeChanged(position, items.size - position)
    }

    // 提交已分组的数据
    fun submitItems(newItems: List<ItemModel>) {
        // Replaces the rows and drops the selection set; selectMode is left as it was.
        items.clear()
        items.addAll(newItems)
        selectedModels.clear()
        // Registers each header by title for the dateString lookups elsewhere.
        val headers = newItems.filterIsInstance<HeaderModel>()
        headers.forEach {
            headerMap[it.title] = it
        }
        // This count covers every normal item in items or held by a header, so the rows of folded
        // groups are included. isAllSelected and toggleSelectAll compare it
        // with selectedModels.size.
        normalItemCount = allNormalItems().size
        notifyDataSetChanged()
    }

    /**
     * View types are the layout ids themselves, which onCreateViewHolder switches on; normal rows
     * take the list or grid layout from showType.
     */
    override fun getItemViewType(position: Int): Int {
        return when (val item = items[position]) {
            is HeaderModel -> R.layout.list_view_group_header
            is NormalItemModel -> if (getShowType() == ShowType.LIST) R.layout.file_list_item else R.layout.file_grid_item
            else -> 0
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is GridItemViewHolder) {
            val item = items[position] as NormalItemModel
            val listModel = item.listModel

            // A null progress counts as 0; the ring shows only strictly between 0 and 100, so both
            // 0 and 100 hide it.
            val progress = listModel.progress ?: 0.0
            holder.progressView.setProgress(progress)
            holder.progressView.visibility = if (progress > 0.0 && progress < 100.0) View.VISIBLE else View.GONE
            holder.videoIconView.visibility = if (listModel.isVideo) View.VISIBLE else View.GONE

            // Cancels any load still aimed at this recycled view before starting a new one, so an
            // older image cannot land on the new row.
            Glide.clear(holder.iconView)
            val isShowThumb = listModel.isShowThumbnail
            holder.iconView.setShowBorder(isShowThumb)
            if (isShowThumb) {
                Glide.with(holder.iconView.context).load(
                    listModel.thumbnail
                ).into(holder.iconView)
            } else {
                Glide.with(holder.iconView.context)
                    .load(FileIconHelper.getFileIconRes(listModel.name, true))
                    .into(holder.iconView)
            }
            val fileName = listModel.name ?: ""
            // Null ids and names become empty strings for the lookup; a null result puts
            // ic_cloud_flag_2 before the size text, and a found path clears that drawable with 0.
            val tempPath = TaskUtil.findTempFilePath(listModel.deRegId ?: "", listModel.localfileid ?: "", fileName)
            holder.nameView.text = listModel.name
            holder.infoView.text = FormatUtil.formatFileSize(
                holder.itemView.context, listModel.size ?: 0L, 1
            )
            val iconRes = if (tempPath == null) R.drawable.ic_cloud_flag_2 else 0
            holder.infoView.setCompoundDrawablesRelativeWithIntrinsicBounds(iconRes, 0, 0, 0)
            // 2dp converted to pixels for the gap between that drawable and the text.
            holder.infoView.compoundDrawablePadding = FormatUtil.dip2px(holder.iconView.context, 2f)
            holder.modifiedTimeView.visibility = View.GONE
            holder.checkBox.visibility = if (selectMode) View.VISIBLE else View.GONE
            holder.checkBox.isChecked = listModel.isSelect

            val adapter = this@RemoteFileListAdapter
            // The lambdas capture this bind's position, which is why position shifts need
            // rebinding.
            holder.itemView.setOnClickListener { onGridItemClick(adapter, listModel, holder, position, it) }
            holder.itemView.setOnLongClickListener { onGridItemLongClick(adapter, listModel, holder, position, it) }

        } else if (holder is ListItemViewHolder) {
            val item = items[position] as NormalItemModel
            val listModel = item.listModel
            val fileName = listModel.name ?: ""
            val tempPath = TaskUtil.findTempFilePath(listModel.deRegId ?: "", listModel.localfileid ?: "", fileName)
            // With a path found the status is -1; otherwise progress between 0 and 100 selects 5
            // and shows the value, and any other progress keeps -1 with downloadable set unless
            // progress is exactly 100.
            if (tempPath != null) {
                holder.statusView.setFileStatus(-1)
            } else {
                val progress = listModel.progress ?: 0.0
                if (progress > 0.0 && progress < 100.0) {
                    holder.statusView.setFileStatus(5)
                    holder.statusView.progressView.setProgress(progress)
                } else {
                    holder.statusView.setDownloadable(progress != 100.0)
                    holder.statusView.setFileStatus(-1)
                }
            }
            holder.videoIconView.visibility = if (listModel.isVideo) View.VISIBLE else View.GONE
            Glide.clear(holder.iconView)
            holder.iconView.setShowBorder(listModel.isShowThumbnail)
            if (listModel.isShowThumbnail) {
                Glide.with(holder.iconView.context).load(
                    listModel.thumbnail).into(holder.iconView)
            } else {
                Glide.with(holder.iconView.context)
                    .load(FileIconHelper.getFileIconRes(listModel.name, true))
                    .into(holder.iconView)
            }

            holder.nameView.text = listModel.name
            holder.modifiedTimeView.text = listModel.dateTimeString
            holder.infoView.text = FormatUtil.formatFileSize(
                holder.itemView.context, listModel.size ?: 0L, 1
            )
            holder.checkBox.visibility = if (selectMode) View.VISIBLE else View.GONE
            holder.checkBox.isChecked = listModel.isSelect

            val adapter = this@RemoteFileListAdapter
            holder.itemView.setOnClickListener { onListItemClick(adapter, listModel, holder, position, it) }
            holder.itemView.setOnLongClickListener { onListItemLongClick(adapter, listModel, holder, position, it) }
        } else if (holder is GroupHeaderItemViewHolder) {
            val item = items[position] as HeaderModel
            holder.dateView.text = item.title
            // The count uses the header's list, not normalItemModelList.
            holder.numView.text = "${item.list.size}项"
            
            val adapter = this@RemoteFileListAdapter
            holder.itemView.setOnClickListener { onHeaderClick(adapter, item, position, it) }
        }
    }

    /**
     * Grid holders get their middle drawable once here, since bind never changes it. Unknown view
     * types throw.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            R.layout.file_list_item-> {
                ListItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.file_list_item, parent, false))
            }
            R.layout.file_grid_item -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.file_grid_item, parent, false)
                GridItemViewHolder(view).apply {
                    progressView.setMidDrawable(R.drawable.ic_transfer_next_task_start)
                }
            }
            R.layout.list_view_group_header -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.list_view_group_header, parent, false)
                GroupHeaderItemViewHolder(view)
            }
            else -> {
                throw IllegalArgumentException("do not support $viewType")
            }
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * Every row of a group returns the header's count, a child finding it by its dateString.
     */
    fun getGroupCountText(position: Int): String {
        return when (val item = items[position]) {
            is HeaderModel -> "${item.list.size}项"
            is NormalItemModel -> "${headerMap[item.listModel.dateString]?.list?.size}项"
            else -> ""
        }
    }

    /**
     * A header and the children that match it through dateString share one key.
     */
    fun getItemKey(position: Int): String {
        return when (val item = items[position]) {
            is HeaderModel -> item.title
            is NormalItemModel -> item.listModel.dateString
            else -> ""
        }
    }

    // 获取列索引
    fun getColumnIndex(position: Int): Int {
        // Grid columns count from the item's index inside its own group, not its adapter position.
        // Example: spanCount 4 and group index 6 give column 2.
        if (showType == ShowType.LIST) return 0
        if (position > items.size-1) return 0
        return when (val item = items[position]) {
            is HeaderModel -> 0
            is NormalItemModel -> {
                val header = headerMap[item.listModel.dateString]
                // A missing header gives index 0, so column 0.
                val normalIndex = header?.normalItemModelList?.indexOf(item) ?: 0
                normalIndex % spanCount
            }
        }
    }

    // 获取该项所在行最后一项的位置
    fun getSpanPosition(position: Int): Int {
        if (showType == ShowType.LIST) return position
        return when (val item = items[position]) {
            is HeaderModel -> position
            is NormalItemModel -> {
                // Without a header the item is treated as ending its row.
                val header = headerMap[item.listModel.dateString] ?: return position
                val normalIndex = header.normalItemModelList.indexOf(item)
                val remainCount = header.normalItemModelList.size-normalIndex-1
                // remainCount is how many group items follow this one and rowRemain how many cells
                // of its row are left; the smaller wins. Example with spanCount 3: index 0 of 2
                // has 1 after it and 2 cells left, so the result is position + 1.
                val rowRemain = spanCount - 1 - normalIndex % spanCount
                // Example with spanCount 3: the item at group index 4 of 6 has 1 item after it, so
                // the row's last position is position + 1. The item at index 1 of 6 is in column 1,
                // so the result is position + 1.
                if (remainCount >= rowRemain) position + rowRemain else position+ remainCount
            }
        }
    }

    /**
     * Returns a copy, so later selection changes do not alter it.
     */
    fun getSelectedModels() : List<RemoteDeviceFileListModel> {
        return selectedModels.toList()
    }

    fun getShowType(): ShowType = showType

    /**
     * Matches regId followed by uuid, nulls as empty, against downloadID. Only rows in items are
     * searched, so a file in a folded group gives null.
     */
    fun findPositionByEvent(progressEvent: ProgressEvent): Pair<Int, RemoteDeviceFileListModel>? {
        val index = items.indexOfFirst { item ->
            when (item) {
                is HeaderModel -> false
                is NormalItemModel -> (progressEvent.regId?: "") + (progressEvent.uuid?: "") == item.listModel.downloadID
            }
        }
        return if (index == -1) null else Pair(index, (items[index] as NormalItemModel).listModel)
    }

    /**
     * Also true when there are no normal items and nothing is selected, since both counts are 0.
     */
    fun isAllSelected(): Boolean {
        return normalItemCount == selectedModels.size
    }

    /**
     * Out-of-range positions, negative or past the end, return false rather than throwing.
     */
    fun isHeaderAt(position: Int): Boolean {
        if(position < 0) return false
        if(position > items.size-1) return false
        return items[position] is HeaderModel
    }
}
