/*
 * Backs a RecyclerView of files on a remote device, grouped under foldable title headers and shown
 * as list rows, grid cells or square image tiles. setItems takes a flat list of HeaderModel and
 * NormalItemModel entries and drops the rows of folded groups from the visible list. It also
 * indexes headers by title in headerMap, which the grouping, column and row lookups read later.
 * Selection is held twice and must stay in step: in each model's isSelect flag and in the
 * selectedFiles set, which taps, long presses, ranges and select-all all update before calling the
 * listener callbacks. Binding loads images through Glide, using a tracked request keyed by device
 * and peer type when AppGlobals.initialFlag is set.
 */
package com.syteza.filemanager.remoteDevice

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.imageview.ShapeableImageView
import com.lenovo.leos.cloud.lcp.common.ProgressEvent
import com.syteza.filemanager.AppGlobals
import com.syteza.filemanager.R
import com.syteza.filemanager.controller.FileIconResolver
import com.syteza.filemanager.latest.util.GridItemViewHeight
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil
import com.syteza.filemanager.sort.SortPreferences
import com.syteza.filemanager.utils.DataFormatUtils
import com.syteza.filemanager.utils.GlideUtils
import com.syteza.filemanager.utils.ThumbnailKey
import com.syteza.filemanager.widget.FileStatusView
import com.syteza.filemanager.widget.ImageViewWithBorder
import remotedevice.RemoteShareManager

/**
 * gridRowCount acts as the number of columns in grid mode: it divides the parent width for image
 * tiles and is the divisor in the column and row math. documentType picks the image tile layout
 * and forms part of the grid preference key.
 */
class RemoteFileListAdapter(private val gridRowCount: Int, private val documentType: RemoteDeviceDocumentFragment.DocumentType) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Visible rows in display order; a folded group contributes only its header. Every position
     * handed to RecyclerView or to the listeners indexes into this list.
     */
    private var items: MutableList<RemoteListItem> = mutableListOf()
    /**
     * Title to header for every group, folded or not. File rows look their group up by dateString,
     * so a lookup succeeds only when a header title equals that string.
     */
    private var headerMap: MutableMap<String, HeaderModel> = mutableMapOf()
    /**
     * Starts as GRID when shouldShowTip(documentType) is true. Within this class only
     * toggleShowType reassigns it.
     */
    var showType: RemoteDeviceDocumentFragment.ShowType =
        if (RemoteDeviceDocumentFragment.shouldShowTip(documentType)) {
            RemoteDeviceDocumentFragment.ShowType.GRID
        } else {
            RemoteDeviceDocumentFragment.ShowType.LIST
        }
        private set
    /**
     * Selected models, deduplicated by the model's own equality. setItems and clearSelection empty
     * it.
     */
    private val selectedFiles = mutableSetOf<RemoteDeviceFileListModel>()
    /**
     * Shows checkboxes and turns taps into toggles. Long press, restoreSelection and
     * enterSelectionMode switch it on; only clearSelection switches it off.
     */
    private var selectionMode = false
    /**
     * Number of distinct file rows across the visible list and all header lists. Only setItems
     * assigns it, so folding leaves it unchanged.
     */
    private var normalItemCount = 0
    /**
     * Receives the touched position, or -1 after select-all or deselect-all.
     */
    private var selectionChangeListener: ((position: Int) -> Unit)? = null
    private var longPressSelectListener: ((position: Int) -> Unit)? = null
    private var selectionModeStartListener: ((position: Int) -> Unit)? = null
    private var itemClickListener: ((model: RemoteDeviceFileListModel, position: Int) -> Unit)? = null

    /**
     * Entries take the form "localfileid,deRegId". Null or empty means no file counts as hidden.
     */
    private var hiddenFileKeys: List<String>? = null

    /**
     * Linear scan of the visible rows comparing by equality. Returns -1 when the model is not on
     * screen, which includes files inside a folded group.
     */
    fun indexOfModel(listModel: RemoteDeviceFileListModel): Int {
        for ((index, item) in items.withIndex()) {
            if ((item as? NormalItemModel)?.listModel == listModel) {
                return index
            }
        }
        return -1
    }

    /**
     * Returns a new list, so later selection changes do not alter what the caller holds.
     */
    fun getSelectedFiles(): List<RemoteDeviceFileListModel> {
        return selectedFiles.toList()
    }

    /**
     * Out-of-range positions return false instead of throwing.
     */
    fun isHeaderAt(position: Int): Boolean {
        if (position < 0) {
            return false
        }
        if (position > items.size - 1) {
            return false
        }
        val listItem = items[position]
        return (listItem is HeaderModel)
    }

    /**
     * The key joins localfileid and deRegId with a comma, so "a" and "b" give "a,b". A null field
     * appears as "null" in the string template.
     */
    protected fun isHiddenFile(file: RemoteDeviceFileListModel): Boolean {
        if (hiddenFileKeys.isNullOrEmpty()) {
            return false
        }
        return hiddenFileKeys!!.contains("${file.localfileid},${file.deRegId}")
    }

    fun isAllSelected(): Boolean{
        // The count includes files of folded groups, which toggleSelectAll selects too.
        return normalItemCount == selectedFiles.size
    }

    /**
     * With notify false, the keys can be set ahead of a setItems call without an extra full
     * rebind.
     */
    fun setHiddenFileKeys(hiddenFileKeys: List<String>?, notify: Boolean = false) {
        this.hiddenFileKeys = hiddenFileKeys
        if (notify){
            notifyDataSetChanged()
        }
    }

    /**
     * Filters hidden files out of every group in headerMap. Groups left empty are dropped from
     * items and from headerMap; the rest get the filtered list. The visible list is then rebuilt
     * and passed to setItems, which also clears selectedFiles.
     */
    fun removeHiddenGroups(hiddenFileKeys: List<String>? ) {
        if ( hiddenFileKeys == null || hiddenFileKeys.isEmpty()){
            return
        }
        val removeHeaders = mutableListOf<HeaderModel>()
        headerMap.values.forEach { header ->
            val newList = header.normalItemModelList.toMutableList()
            // Works on a copy, so the header keeps its old list until the replacement is assigned
            // below.
            newList.removeIf { model ->
                hiddenFileKeys.contains("${model.listModel.localfileid},${model.listModel.deRegId}")
            }
            if (newList.isEmpty()){
                items.remove(header)
                removeHeaders.add(header)
            }else{
                header.normalItemModelList = newList.toList()
            }
        }

        // Removed titles are joined with trailing commas, so "A" and "B" give "A,B,". A headerMap
        // key is removed when it occurs anywhere in that text.
        val stringBuilder = StringBuilder()
        removeHeaders.forEach { header ->
            stringBuilder.append("${header.title},")
        }
        headerMap.entries.removeIf{ (key,_) ->
            stringBuilder.toString().contains(key)
        }


        // Headers are sorted by title, descending. A folded header contributes only itself; an
        // unfolded one is followed by its files. The header's list property is not read here.
        val newItems = headerMap.values.sortedWith(
            TitleDescComparator()
        )
        .map { header ->
            if (header.isFold) listOf(header)
            else listOf(header) + header.normalItemModelList
        }.flatten()
        // setItems removes folded rows again, resets selection and recomputes normalItemCount.
        setItems(newItems)
    }

    /**
     * Sets the model flag and the set membership together. Header positions do nothing. The caller
     * must send the change notification.
     */
    private fun toggleSelectAt(position: Int, toggleSelect: Boolean) {
        val listItem = items[position]
        if (listItem is NormalItemModel) {
            listItem.listModel.isSelect = toggleSelect
            if (listItem.listModel.isSelect) {
                selectedFiles.add(listItem.listModel)
            } else {
                selectedFiles.remove(listItem.listModel)
            }
        }
    }

    fun toggleSelectAll() {
        // When everything counted in normalItemCount is selected, this clears all selection.
        // Otherwise it selects every file row, including those of folded groups. The -1 passed to
        // the listener means no single position.
        if (normalItemCount == selectedFiles.size) {
            selectedFiles.forEach { it.isSelect = false }
            selectedFiles.clear()
            notifyDataSetChanged()
            selectionChangeListener?.invoke(-1)
        } else {
            // allNormalItems also covers folded groups, so files not on screen get isSelect set
            // and join the set as well.
            allNormalItems().forEach {
                it.listModel.isSelect = true
                selectedFiles.add(it.listModel)
            }
            notifyDataSetChanged()
            selectionChangeListener?.invoke(-1)
        }
    }

    /**
     * Visible file rows plus every header's files. distinct removes the repeats an unfolded group
     * creates by appearing in both. Example: an unfolded group of 3 and a folded group of 2 give 3
     * + 5 entries, which reduce to 5.
     */
    private fun allNormalItems(): List<NormalItemModel> =
        (items.filterIsInstance<NormalItemModel>() +
            items.filterIsInstance<HeaderModel>().flatMap { it.normalItemModelList }).distinct()

    fun selectRange(startPosition: Int, endPosition: Int, isSelect: Boolean) {
        // Negative starts, ends past the last row and reversed ranges are ignored instead of
        // throwing. The selection listener is not called here.
        if (startPosition < 0 || endPosition >= itemCount || startPosition > endPosition) {
            return
        }
        // Each entry sets the isSelect state of a file row to isSelect. Header positions in the range
        // are skipped.
        for (position in startPosition..endPosition) {
            toggleSelectAt(position, isSelect)
            notifyItemChanged(position)
        }
    }

    // 进入选择模式，并把已标记为选中的文件加入选中集合
    fun restoreSelection() {
        selectionMode = true

        // Scans visible rows only, so flagged files inside folded groups are not added back.
        val selectedItems = items.filterIsInstance<NormalItemModel>().map { it.listModel }.filter { it.isSelect }
        if (selectedItems.isNotEmpty()) {
            selectedFiles.addAll(selectedItems)
        }

        notifyDataSetChanged()
    }

    // 提供给外部传入解析后的items
    fun setItems(list: List<RemoteListItem>) {
        // The list is copied in first. The rows of folded groups are then removed from the copy,
        // and the caller's list is left untouched.
        items.clear()
        items.addAll(list)

        // Only the set is emptied; isSelect flags stay on the models, and restoreSelection can
        // collect them again.
        selectedFiles.clear()
        // headerMap is keyed by title and is rebuilt here from the new list. A later header
        // with the same title replaces the earlier entry.
        headerMap.clear()
        val headers = list.filterIsInstance<HeaderModel>()
        headers.forEach { header ->
            headerMap[header.title] = header
            if (header.isFold) {
                // Removal uses equality, so a NormalItemModel equal to one in the folded group is
                // dropped wherever it appears.
                items.removeAll(header.normalItemModelList)
            }
        }

        // 重置普通项目数量
        normalItemCount = allNormalItems().size

        notifyDataSetChanged()
    }

    /**
     * Each setter replaces any listener set before it; there is one callback per kind.
     */
    fun setSelectionChangeListener(listener: (position: Int) -> Unit) {
        selectionChangeListener = listener
    }

    fun setItemClickListener(listener: (model: RemoteDeviceFileListModel, position: Int) -> Unit) {
        itemClickListener = listener
    }

    fun setLongPressSelectListener(listener: (position: Int) -> Unit) {
        longPressSelectListener = listener
    }

    fun setSelectionModeStartListener(listener: (position: Int) -> Unit) {
        selectionModeStartListener = listener
    }

    /**
     * Sealed, so the row type can be matched as either a header or a file row.
     */
    sealed class RemoteListItem

    /**
     * Equality covers all four properties, including the mutable isFold and normalItemModelList.
     * items.remove and items.indexOf find headers through that equality.
     */
    data class HeaderModel(
        var isFold: Boolean,
        val title: String,
        var list: List<RemoteDeviceFileListModel>,
        var normalItemModelList: List<NormalItemModel>
    ) : RemoteListItem()


    /**
     * Equality rests on listModel, so two wrappers of equal models count as the same row.
     */
    data class NormalItemModel(val listModel: RemoteDeviceFileListModel) :
        RemoteListItem()

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The view type is the layout resource id, and onCreateViewHolder switches on the same ids.
     * Returning 0 past the end leads to its IllegalArgumentException.
     */
    override fun getItemViewType(position: Int): Int {
        if (position >= items.size) {
            return 0
        }
        val listItem = items[position]
        return when (listItem) {
            is HeaderModel -> R.layout.item_remote_device_document_grid_header
            is NormalItemModel -> if (showType == RemoteDeviceDocumentFragment.ShowType.LIST) {
                R.layout.item_remote_device_document_list
            } else {
                // In grid mode only IMAGE documents use square image tiles; other types use the
                // plain grid cell.
                when (documentType) {
                    RemoteDeviceDocumentFragment.DocumentType.IMAGE -> R.layout.item_remote_device_document_grid_image
                    else -> R.layout.item_remote_device_document_grid
                }
            }

            else -> 0
        }
    }

    /**
     * Leaves selection mode and clears the flag on each selected model; no listener is called.
     */
    fun clearSelection() {
        selectionMode = false
        selectedFiles.forEach { it.isSelect = false }
        selectedFiles.clear()
        notifyDataSetChanged()
    }

    /**
     * Takes shouldShowTip(documentType) as the current grid state, stores its inverse under
     * "RemoteDeviceDocumentFragment_" plus the type name, and sets showType to match. Example:
     * true stores false and switches to LIST.
     */
    fun toggleShowType() {
        val isGrid = RemoteDeviceDocumentFragment.shouldShowTip(documentType)
        SortPreferences
            .setGrid("RemoteDeviceDocumentFragment_${documentType.name}", !isGrid)
        showType = if (!isGrid) {
            RemoteDeviceDocumentFragment.ShowType.GRID
        } else {
            RemoteDeviceDocumentFragment.ShowType.LIST
        }
        // A full rebind is needed because the view type of every file row changes.
        notifyDataSetChanged()
    }

    /**
     * Dispatches on the holder class. Each file branch binds visibility, status, image, text and
     * handlers. The handlers capture this bind's position and model, so their positions go stale
     * until the row is bound again.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is GridItemViewHolder -> {
                // Holders are recycled, so the mask is reset on every bind.
                holder.maskView.visibility = View.GONE
                val item =
                    (items[position] as NormalItemModel).listModel
                setItemVisibility(holder.itemLayout, item)
                bindFileStatus(holder.statusView, item)
                holder.videoIconView.visibility = if (item.isVideo) View.VISIBLE else View.GONE

                // Cancels the previous request so a recycled view does not show an earlier row's
                // image.
                holder.iconView.context?.let {
                    Glide.with(it).clear(holder.iconView)
                }
                // Only thumbnails get a border; type icons are drawn without one.
                holder.iconView.setBordered(item.isShowThumbnail)
                holder.iconView.context?.let {
                    if (item.isShowThumbnail)
                        // Under AppGlobals.initialFlag, thumbnails go through the tracked request manager
                        // with a ThumbnailKey. Otherwise item.thumbnail is loaded directly.
                        if (AppGlobals.initialFlag) {
                            GlideUtils.getTrackedRequestManager(
                                it
                            ).clear(holder.iconView)
                            // 获取真实的 peerType：PC 为 2/4，手机为 6/7（视频且无缩略图时取后者）
                            val peerType = RemoteShareManager.getInstance(holder.iconView.context)
                                .getCachedDevice(item.deRegId)?.let { dto ->
                                    when {
                                        dto.isPc() -> if (item.isVideo && TextUtils.isEmpty(
                                                item.thumbnail
                                            )
                                        ) 4 else 2
                                        item.isVideo && TextUtils.isEmpty(
                                            item.thumbnail
                                        ) -> 7

                                        else -> 6
                                    }
                                }
                            // peerType is null when the device for deRegId is not cached. Then no
                            // request is made, and the view stays cleared with no placeholder.
                            if (peerType != null) {
                                // The key uses the thumbnail when it is non-empty and otherwise
                                // the file path, together with the device, peer type and size. The
                                // request times out after 5000 ms and shows ic_image while loading
                                // and on error.
                                GlideUtils.getTrackedRequestManager(it)
                                    .load(
                                        if (!TextUtils.isEmpty(item.thumbnail)) ThumbnailKey(
                                            item.deRegId, item.thumbnail, peerType, item.size
                                        ) else ThumbnailKey(
                                            item.deRegId, item.path, peerType, item.size
                                        )
                                    )
                                    .apply(
                                        RequestOptions()
                                            .timeout(5000)
                                            .placeholder(R.drawable.ic_image)
                                            .error(R.drawable.ic_image)
                                    )
                                    .into(holder.iconView)
                            }
                        } else {
                            // Without initialFlag, the thumbnail string goes straight to Glide
                            // with pic_icon_image as the placeholder.
                            Glide.with(
                                it
                            )
                                .load(item.thumbnail)
                                .placeholder(R.drawable.pic_icon_image)
                                .into(holder.iconView)
                        }
                    else
                        Glide.with(it)
                            .load(
                                FileIconResolver.iconForNameChecked(
                                    item.name,
                                    true
                                )
                            )
                            .dontTransform()
                            .into(holder.iconView)
                }
                holder.nameView.text = item.name
                holder.infoView.text = DataFormatUtils.formatFileSize(
                    holder.itemView.context, item.size, 1
                )
                // Grid cells do not show the modified time; list rows do.
                holder.modifiedTimeView.visibility = View.GONE
                holder.checkBox.visibility = if (selectionMode) View.VISIBLE else View.GONE
                holder.checkBox.isChecked = item.isSelect
                // Hidden files ignore taps. In selection mode a tap flips the flag and the set
                // together, rebinds this row and reports the position. Outside selection mode the
                // tap goes to the item click listener.
                holder.itemView.setOnClickListener {
                    if (isHiddenFile(item)){ return@setOnClickListener }
                    if (selectionMode) {
                        item.isSelect = !item.isSelect
                        holder.checkBox.isChecked = item.isSelect
                        notifyItemChanged(position)
                        if (item.isSelect) selectedFiles.add(item) else selectedFiles.remove(item)
                        selectionChangeListener?.invoke(position)
                    } else {
                        itemClickListener?.invoke(item, position)
                    }
                }
                // Hidden files swallow the long press. In selection mode it only selects, never
                // deselects. Otherwise it enters selection mode, does a full rebind so every row
                // shows its checkbox, then fires the start listener and then the change listener.
                // Returning true consumes the event.
                holder.itemView.setOnLongClickListener {
                    if (isHiddenFile(item)){ return@setOnLongClickListener true }
                    if (selectionMode) {
                        item.isSelect = true
                        selectedFiles.add(item)
                        notifyItemChanged(position)
                        longPressSelectListener?.invoke(position)
                        true
                    } else {
                        selectionMode = true
                        item.isSelect = true
                        holder.checkBox.isChecked = true
                        notifyDataSetChanged()
                        selectedFiles.add(item)
                        selectionModeStartListener?.invoke(position)
                        selectionChangeListener?.invoke(position)
                        true
                    }
                }
            }

            is ListItemViewHolder -> {
                // Mirrors the grid cell, but shows dateTimeString and loads type icons without
                // dontTransform.
                holder.maskView.visibility = View.GONE
                val item =
                    (items[position] as NormalItemModel).listModel
                setItemVisibility(holder.itemLayout, item)
                bindFileStatus(holder.statusView, item)
                holder.videoIconView.visibility = if (item.isVideo) View.VISIBLE else View.GONE

                holder.iconView.context?.let {
                    Glide.with(it).clear(holder.iconView)
                }
                holder.iconView.setBordered(item.isShowThumbnail)

                holder.iconView.context?.let {
                    if (item.isShowThumbnail)
                        if (AppGlobals.initialFlag) {
                            GlideUtils.getTrackedRequestManager(
                                it
                            ).clear(holder.iconView)
                            // 获取真实的 peerType：PC 为 2/4，手机为 6/7（视频且无缩略图时取后者）
                            val peerType = RemoteShareManager.getInstance(holder.iconView.context)
                                .getCachedDevice(item.deRegId)?.let { dto ->
                                    when {
                                        dto.isPc() -> if (item.isVideo && TextUtils.isEmpty(
                                                item.thumbnail
                                            )
                                        ) 4 else 2
                                        item.isVideo && TextUtils.isEmpty(
                                            item.thumbnail
                                        ) -> 7

                                        else -> 6
                                    }
                                }
                            if (peerType != null) {
                                GlideUtils.getTrackedRequestManager(it)
                                    .load(
                                        if (!TextUtils.isEmpty(item.thumbnail)) ThumbnailKey(
                                            item.deRegId, item.thumbnail, peerType, item.size
                                        ) else ThumbnailKey(
                                            item.deRegId, item.path, peerType, item.size
                                        )
                                    )
                                    .apply(
                                        RequestOptions()
                                            .timeout(5000)
                                            .placeholder(R.drawable.ic_image)
                                            .error(R.drawable.ic_image)
                                    )
                                    .into(holder.iconView)
                            }
                        } else {
                            Glide.with(
                                it
                            )
                                .load(item.thumbnail)
                                .placeholder(R.drawable.pic_icon_image)
                                .into(holder.iconView)
                        }
                    else
                        Glide.with(it)
                            .load(
                                FileIconResolver.iconForNameChecked(
                                    item.name,
                                    true
                                )
                            )
                            .into(holder.iconView)
                }
                holder.nameView.text = item.name
                holder.modifiedTimeView.text = item.dateTimeString
                holder.infoView.text = DataFormatUtils.formatFileSize(
                    holder.itemView.context, item.size, 1
                )

                holder.checkBox.visibility = if (selectionMode) View.VISIBLE else View.GONE
                holder.checkBox.isChecked = item.isSelect
                holder.itemView.setOnClickListener {
                    if (isHiddenFile(item)){ return@setOnClickListener }
                    if (selectionMode) {
                        item.isSelect = !item.isSelect
                        holder.checkBox.isChecked = item.isSelect
                        notifyItemChanged(position)
                        if (item.isSelect) selectedFiles.add(item) else selectedFiles.remove(item)
                        selectionChangeListener?.invoke(position)
                    } else {
                        itemClickListener?.invoke(item, position)
                    }
                }
                // Same selection logic as the grid cell's long press: select in selection mode,
                // otherwise enter the mode and report start then change.
                holder.itemView.setOnLongClickListener {
                    if (selectionMode) {
                        item.isSelect = true
                        selectedFiles.add(item)
                        notifyItemChanged(position)
                        longPressSelectListener?.invoke(position)
                        true
                    } else {
                        selectionMode = true
                        item.isSelect = true
                        holder.checkBox.isChecked = true
                        notifyDataSetChanged()
                        selectedFiles.add(item)
                        selectionModeStartListener?.invoke(position)
                        selectionChangeListener?.invoke(position)
                        true
                    }
                }
            }

            is GridImageItemViewHolder -> {
                // Image tiles show no name, size or video badge; only the image, status and
                // checkbox are bound.
                holder.maskView.visibility = View.GONE
                val item =
                    (items[position] as NormalItemModel).listModel
                setItemVisibility(holder.itemLayout, item)
                holder.imageView.context?.let {
                    Glide.with(it).clear(holder.imageView)
                }
                holder.imageView.context?.let {
                    if (item.isShowThumbnail)
                        if (AppGlobals.initialFlag) {
                            GlideUtils.getTrackedRequestManager(it)
                                .clear(holder.imageView)
                            // 获取真实的 peerType：PC 为 2/4，手机为 6/7（视频且无缩略图时取后者）
                            val peerType = RemoteShareManager.getInstance(holder.imageView.context)
                                .getCachedDevice(item.deRegId)?.let { dto ->
                                    when {
                                        dto.isPc() -> if (item.isVideo && TextUtils.isEmpty(
                                                item.thumbnail
                                            )
                                        ) 4 else 2
                                        item.isVideo && TextUtils.isEmpty(
                                            item.thumbnail
                                        ) -> 7

                                        else -> 6
                                    }
                                }
                            if (peerType != null) {
                                GlideUtils.getTrackedRequestManager(it)
                                    .load(
                                        if (!TextUtils.isEmpty(item.thumbnail)) ThumbnailKey(
                                            item.deRegId, item.thumbnail, peerType, item.size
                                        ) else ThumbnailKey(
                                            item.deRegId, item.path, peerType, item.size
                                        )
                                    )
                                    .apply(
                                        RequestOptions()
                                            .timeout(5000)
                                            .placeholder(R.drawable.ic_image)
                                            .error(R.drawable.ic_image)
                                    )
                                    .into(holder.imageView)
                            }
                        } else {
                            Glide.with(
                                it
                            )
                                .load(item.thumbnail)
                                .placeholder(R.drawable.pic_icon_image)
                                .into(holder.imageView)
                        }
                    else
                        Glide.with(it)
                            .load(
                                FileIconResolver.iconForNameChecked(
                                    item.name,
                                    true
                                )
                            )
                            .dontTransform()
                            .into(holder.imageView)
                }
                bindFileStatus(holder.statusView, item)

                holder.checkBox.visibility = if (selectionMode) View.VISIBLE else View.GONE
                holder.checkBox.isChecked = item.isSelect
                holder.itemView.setOnClickListener {
                    if (isHiddenFile(item)){ return@setOnClickListener }
                    if (selectionMode) {
                        item.isSelect = !item.isSelect
                        holder.checkBox.isChecked = item.isSelect
                        notifyItemChanged(position)
                        if (item.isSelect) selectedFiles.add(item) else selectedFiles.remove(item)
                        selectionChangeListener?.invoke(position)
                    } else {
                        itemClickListener?.invoke(item, position)
                    }
                }
                // Outside selection mode this enters it with the pressed tile selected. In
                // selection mode it changes nothing, but still consumes the event.
                holder.itemView.setOnLongClickListener {
                    if (isHiddenFile(item)){ return@setOnLongClickListener true }
                    if (!selectionMode) {
                        selectionMode = true
                        item.isSelect = true
                        holder.checkBox.isChecked = true
                        notifyDataSetChanged()
                        selectedFiles.add(item)
                        selectionModeStartListener?.invoke(position)
                        selectionChangeListener?.invoke(position)
                    }
                    true
                }
            }

            is GroupHeaderItemViewHolder -> {
                val headerItem = items[position] as HeaderModel
                holder.dateView.text = headerItem.title
                // Counts the group's files even while it is folded, so the count does not change
                // when the group folds.
                holder.countView.text = headerItem.normalItemModelList.size.toString() + "项"
                holder.itemView.setOnClickListener {
                    // Folds or unfolds using the position captured at bind time; toggleFold
                    // rebinds the rows below so later taps see fresh positions.
                    toggleFold(headerItem, position)
                }
            }

            is GridImageItemViewHolder -> {
                val item =
                    (items[position] as NormalItemModel).listModel
                if (AppGlobals.initialFlag) {
                    GlideUtils.getTrackedRequestManager(holder.imageView.context)
                        .clear(holder.imageView)
                    // 获取真实的 peerType：PC 为 2/4，手机为 6/7（视频且无缩略图时取后者）
                    val peerType = RemoteShareManager.getInstance(holder.imageView.context)
                        .getCachedDevice(item.deRegId)?.let { dto ->
                            when {
                                dto.isPc() -> if (item.isVideo && TextUtils.isEmpty(
                                        item.thumbnail
                                    )
                                ) 4 else 2
                                item.isVideo && TextUtils.isEmpty(item.thumbnail) -> 7
                                else -> 6
                            }
                        }
                    if (peerType != null) {
                        GlideUtils.getTrackedRequestManager(holder.imageView.context)
                            .load(
                                if (!TextUtils.isEmpty(item.thumbnail)) ThumbnailKey(
                                    item.deRegId, item.thumbnail, peerType, item.size
                                ) else ThumbnailKey(
                                    item.deRegId, item.path, peerType, item.size
                                )
                            )
                            .apply(
                                RequestOptions()
                                    .timeout(5000)
                                    .placeholder(R.drawable.ic_image)
                                    .error(R.drawable.ic_image)
                            )
                            .into(holder.imageView)
                    }

                } else {
                    Glide.with(holder.imageView.context).load(item.thumbnail)
                        .into(holder.imageView)
                }
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return when (viewType) {
            R.layout.item_remote_device_document_list -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_remote_device_document_list, parent, false)
                ListItemViewHolder(view)
            }
            R.layout.item_remote_device_document_grid_image -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_remote_device_document_grid_image, parent, false)
                // Tile side = (parent width − 4dp × (columns − 1)) / columns, using integer
                // division. Example: 1080 px with a 12 px margin and 4 columns gives (1080 − 36) /
                // 4 = 261. If the parent has not been laid out yet, its width is 0.
                val margin = DataFormatUtils.dpToPx(view.context, 4f)
                val imageSize = (parent.width - margin * (gridRowCount - 1)) / gridRowCount
                val params = view.layoutParams
                params.width = imageSize
                params.height = imageSize
                view.layoutParams = params
                GridImageItemViewHolder(view).apply {
                    // The small cloud icon is set once per holder, not on every bind.
                    statusView.setCloudIcon(R.drawable.open_cloud_icon_small)
                    statusView.resetIconSize()
                }
            }
            // This view type inflates file_grid_item and sets a fixed height taken from
            // GridItemViewHeight.
            R.layout.item_remote_device_document_grid -> {
                // 网格条目使用单独的布局资源
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.file_grid_item, parent, false)
                val params = view.layoutParams
                params.height = GridItemViewHeight.getRemoteItemHeight(parent.context)
                view.layoutParams = params
                GridItemViewHolder(view)
            }
            R.layout.item_remote_device_document_grid_header -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_remote_device_document_grid_header, parent, false)
                GroupHeaderItemViewHolder(view)
            }
            else -> throw IllegalArgumentException("do not support $viewType")
        }
    }




    /**
     * getLocalPath is called with null identifiers replaced by "". A non-null result hides the
     * cloud and sets status -1. Otherwise progress decides: null counts as 0.0, anything strictly
     * between 0 and 100 shows the ring with status 4, and other values show the cloud unless
     * exactly 100.0. Examples: 42.5 shows the ring, 0 shows the cloud, 100.0 shows neither.
     */
    private fun bindFileStatus(statusView: FileStatusView, item: RemoteDeviceFileListModel) {
        val remoteTaskUtil = RemoteTaskUtil
        val errorType = remoteTaskUtil.getLocalPath(
            item.deRegId ?: "",
            item.localfileid ?: "",
            item.name ?: "",
            item.size,
            item.modifyTime
        )

        if (errorType != null) {
            // 这里直接传-1，不做任何表达
            statusView.setCloudVisible(false)
            statusView.setFileStatus(-1)
        } else {
            // 正常状态
            val progress: Double = item.progress ?: 0.0
            if (progress > 0 && progress < 100) {
                // 下载中：显示进度圈
                statusView.setFileStatus(4)
                statusView.progressView.setProgress(progress)
            } else {
                // 下载完成时隐藏cloud icon，未下载时显示，状态为-1
                statusView.setCloudVisible(progress != 100.0)
                statusView.setFileStatus(-1)
            }
        }
    }

    /**
     * position must be the header's index, with its files directly after it when unfolded. Folding
     * removes them by equality and reports the removed range. Unfolding inserts them after the
     * header and reports the inserted range.
     */
    private fun toggleFold(headerItem: HeaderModel, position: Int) {
        headerItem.isFold = !headerItem.isFold
        if (headerItem.isFold) {
            items.removeAll(headerItem.normalItemModelList)
            notifyItemRangeRemoved(position + 1, headerItem.normalItemModelList.size)
        } else {
            items.addAll(position + 1, headerItem.normalItemModelList)
            notifyItemRangeInserted(position + 1, headerItem.normalItemModelList.size)
        }
        // Rebinds from the header to the end so click handlers capture new positions. Example:
        // header at 3 with 20 rows after folding rebinds rows 3 to 19.
        notifyItemRangeChanged(position, items.size - position)
    }

    fun enterSelectionMode() {
        selectionMode = true
        notifyDataSetChanged()
    }

    /**
     * A header folds or unfolds directly. A file row finds its group through dateString, then the
     * header's current index in items; nothing happens when no header has that title.
     */
    fun toggleGroupAt(position: Int) {
        val listItem = items[position]
        when (listItem) {
            is HeaderModel -> {
                toggleFold(listItem, position)
            }

            is NormalItemModel -> {
                // 查找这个NormalItemModel所在的分组并切换折叠状态
                val model = listItem.listModel
                val dateString = model.dateString

                val group = headerMap[dateString]
                if (group != null) {
                    // 找到分组后，在items中查找该分组的HeaderModel并切换折叠状态
                    val headerIndex = items.indexOf(group)
                    toggleFold(group, headerIndex)
                }
            }
        }
    }

    /**
     * Every file of every group, folded or not, taken from headerMap in descending title order
     * rather than from the visible rows.
     */
    fun getAllFiles(): List<RemoteDeviceFileListModel> {
        return headerMap.values.sortedWith(TitleDescComparator()).map { it.normalItemModelList }.flatten().map { it.listModel }
    }

    /**
     * 获取指定位置的分组标题
     */
    fun getGroupTitleAt(position: Int): String {
        // For a file row this returns dateString, which also serves as the headerMap key.
        return when (val item = items[position]) {
            is HeaderModel -> item.title
            is NormalItemModel -> {
                // 如果是普通项目，返回其分组
                item.listModel.dateString
            }
            else -> ""
        }
    }

    /**
     * 获取指定位置的分组数量文本
     */
    fun getGroupCountText(position: Int): String {
        // When no header matches the file's dateString, the null count is printed as "null" before
        // the suffix.
        return when (val item = items[position]) {
            is HeaderModel -> "${item.normalItemModelList.size}项"
            is NormalItemModel -> {
                // 如果是普通项目，返回其分组的数量
                val dateString = item.listModel.dateString
                "${headerMap[dateString]?.normalItemModelList?.size}项"
            }
            else -> ""
        }
    }

    /**
     * Column = the file's index within its group mod gridRowCount; list mode, headers and
     * positions past the end give 0. Example: index 6 with 4 columns gives column 2. Counting
     * restarts within each group.
     */
    fun getGridColumn(adapterPosition: Int): Int {
        if (showType == RemoteDeviceDocumentFragment.ShowType.LIST) {
            return 0
        }
        if (adapterPosition > items.size - 1) {
            return 0
        }

        val item = items[adapterPosition]

        if (item is HeaderModel) {
            return 0
        }

        val normalItemModel = item as NormalItemModel
        val dateString = normalItemModel.listModel.dateString
        val group = headerMap[dateString]
        val index = group?.normalItemModelList?.indexOf(normalItemModel) ?: 0
        return index % gridRowCount
    }

        /**
     * 将滚动位置调整到网格对齐位置
     * 根据分组总数和列数自动计算需要调整的位置
     * 
     * @param position 要调整的位置（position从0开始）
     * @return 调整后的位置
     */
    fun getSpanAdjustedPosition(position: Int): Int {
        if (showType == RemoteDeviceDocumentFragment.ShowType.LIST) {
            return position
        }
        // No bounds check: an out-of-range position throws here.
        val item = items[position]

        if (item is HeaderModel) {
            return position
        }

        val normalItemModel = item as NormalItemModel
        val dateString = normalItemModel.listModel.dateString
        val group = headerMap[dateString]
        if (group != null) {
            val groupIndex = group.normalItemModelList.indexOf(normalItemModel)
            val groupTotal = group.normalItemModelList.size

            // operationInIndex counts the files after this one in its group. The result moves
            // forward by that many, at most columns − 1. Example with 4 columns in a group of 10:
            // index 2 has 7 after it and gives position + 3; index 8 has 1 and gives position + 1,
            // the group's last file.
            val operationInIndex  = groupTotal - groupIndex - 1

            return if (operationInIndex >= gridRowCount - 1){
                position + gridRowCount -1
            }else{
                position + operationInIndex
            }
        }
        return position
    }

    /**
     * Row within the group = index / gridRowCount; list mode, headers and files with no matching
     * group give -1. Example: index 6 with 4 columns gives row 1. The position must be in range.
     */
    fun getGridRow(adapterPosition: Int): Int {
        if (showType == RemoteDeviceDocumentFragment.ShowType.LIST) {
            return -1
        }
        val item = items[adapterPosition]
        if (item is HeaderModel) {
            return -1
        }
        item as NormalItemModel
        val dateString = item.listModel.dateString
        val group = headerMap[dateString]
        if (group != null){
            return group.normalItemModelList.indexOf(item) / gridRowCount
        }
        return -1
    }


    /**
     * Views are looked up once per holder and reused on every bind.
     */
    class GridItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val itemLayout: View = view.findViewById<View>(R.id.ll_item)
        val iconView: ImageViewWithBorder = view.findViewById<ImageViewWithBorder>(R.id.file_icon)
        val nameView: TextView = view.findViewById<TextView>(R.id.file_name)
        val modifiedTimeView: TextView = view.findViewById<TextView>(R.id.file_modified_time)
        val infoView: TextView = view.findViewById<TextView>(R.id.file_info)
        val checkBox: CheckBox = view.findViewById<CheckBox>(R.id.file_checkbox)
        val statusView: FileStatusView = view.findViewById<FileStatusView>(R.id.file_status)
        val videoIconView: ImageView = view.findViewById<ImageView>(R.id.iv_file_video)
        val maskView: View = view.findViewById<View>(R.id.image_mask_view)
    }

    class GridImageItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val itemLayout: View = view.findViewById<View>(R.id.ll_item)
        val imageView: ShapeableImageView = view.findViewById<ShapeableImageView>(R.id.imageView)
        val checkBox: CheckBox = view.findViewById<CheckBox>(R.id.file_checkbox)
        val statusView: FileStatusView = view.findViewById(R.id.file_status)
        val maskView: View = view.findViewById<View>(R.id.image_mask_view)
    }

    class ListItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val itemLayout: View = view.findViewById<View>(R.id.ll_item)
        val iconView: ImageViewWithBorder= view.findViewById<ImageViewWithBorder>(R.id.file_icon)
        val nameView: TextView = view.findViewById<TextView>(R.id.file_name)
        val modifiedTimeView: TextView = view.findViewById<TextView>(R.id.file_modified_time)
         val infoView: TextView = view.findViewById<TextView>(R.id.file_info)
        val checkBox: CheckBox = view.findViewById<CheckBox>(R.id.file_checkbox)
        val statusView: FileStatusView = view.findViewById(R.id.file_list_status)
        val videoIconView: ImageView = view.findViewById<ImageView>(R.id.iv_file_video)
        val maskView: View = view.findViewById<View>(R.id.image_mask_view)

    }

    class GroupHeaderItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val dateView: TextView = view.findViewById(R.id.dateTextView)
        val countView: TextView = view.findViewById(R.id.numTextView)
        val arrowView: ImageView = view.findViewById(R.id.arrowImageView)
    }

    protected fun setItemVisibility(
        itemView: View,
        file: RemoteDeviceFileListModel
    ) {
        val isHiddenFile = isHiddenFile(file)
        itemView.visibility = if (isHiddenFile) View.VISIBLE else View.GONE
    }

    /**
     * 根据下载进度查找指定item的position和ListModel
     * @param progressEvent 下载进度事件，包含regId和uuid用于定位文件
     * @return Pair<Int, ListModel> 包含position和ListModel的Pair对象，如果未找到则返回null
     */
    fun findPositionByProgress(progressEvent: ProgressEvent): Pair<Int, RemoteDeviceFileListModel>? {
        val position: Int = items.indexOfFirst { item ->
            if (item is HeaderModel) {
                // Header 项不匹配，继续查找
                false
            } else {
                // 匹配普通文件项
                item as NormalItemModel
                val regId = progressEvent.regId ?: ""
                val uuid = progressEvent.uuid ?: ""
                "$regId$uuid" == item.listModel.downloadID
            }
        }

        // 如果没有找到对应的item，返回null
        if (position == -1) {
            return null
        }

        // 返回position和对应的ListModel（Pair<Int, ListModel>）
        val listModel = (items[position] as NormalItemModel).listModel
        return Pair(position, listModel)
    }
}
