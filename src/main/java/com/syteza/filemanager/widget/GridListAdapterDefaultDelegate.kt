/*
 * Supplies a ready-made GridListAdapterDelegate for FileInfo items. An implementer provides the
 * items, selection and lock state, and callbacks, and the interface's default methods send layout
 * lookup, holder creation, binding and drag toggling to DelegateHelper. Binding wraps each item in
 * ItemModelWrapper, which reads the name, time, size and thumbnail path from a FileInfo and keeps
 * the checked flag in the FileInfo's isLocked field. Clicks and long clicks go through
 * handleItemClick and handleItemLongClick, which open the item, call back into the implementer, or
 * change the checked flag and refresh the row.
 */
package com.syteza.filemanager.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.syteza.filemanager.R
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.controller.FileIconResolver
import com.syteza.filemanager.utils.ApkIconModel
import com.syteza.filemanager.utils.DataFormatUtils
import com.syteza.filemanager.utils.FileUtils
import com.syteza.filemanager.utils.GlideUtils
import com.syteza.filemanager.utils.getDimenPixelSize
import loader.TextTagLoader
import java.text.SimpleDateFormat

/**
 * Implementers still provide the abstract members below. The layout, holder, bind and selection
 * members are already filled in by the defaults.
 */
interface GridListAdapterDefaultDelegate : GridListAdapterDelegate {

    fun getListView(): GridListView
    /**
     * Returns the raw item. DelegateHelper binds anything other than a FileInfo as a blank row
     * with no path and no checked state.
     */
    fun getItem(position: Int): Any

    // 刷新这个位置的item
    fun refreshItem(position: Int)

    // 是否进入多选模式
    fun isSelectionMode(): Boolean

    // 选择这个位置的item
    fun onItemSelected(position: Int)

    // 非多选模式下长按item
    fun onItemClick(position: Int)

    // 打开这个位置的item
    fun onItemOpen(info: FileInfo, position: Int)

    /**
     * Redeclared from GridListAdapterDelegate. GridListView reads it once, when the delegate is
     * attached.
     */
    override fun getSpanCount(): Int

    fun isLockMode(): Boolean
    /**
     * Holds file paths. An item counts as locked when its FileInfo.filePath is in this list, but
     * only while isLockMode returns true.
     */
    fun getLockIdList(): MutableList<String>

    // The default rows: DelegateHelper lays out, binds and toggles the FileInfo items.
    override fun getListLayoutRes(): Int = DelegateHelper.getListLayoutRes(this)

    override fun getGridLayoutRes(): Int = DelegateHelper.getGridLayoutRes(this)

    override fun createListViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        DelegateHelper.createListHolder(this, parent)

    override fun createGridViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        DelegateHelper.createGridHolder(this, parent)

    override fun bindListViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        DelegateHelper.bindListItem(this, holder, position)

    override fun bindGridViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        DelegateHelper.bindGridItem(this, holder, position)

    /**
     * Flips the checked flag of the item at this position rather than setting it.
     */
    override fun updateItemSelection(position: Int) = DelegateHelper.toggleItemChecked(this, position)

    /**
     * Holds the views of file_list_item. Each id must exist in that layout, because the
     * findViewById results are assigned to non-null properties and a missing id fails when the
     * holder is built.
     */
    class ListItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val itemLayout: View = view.findViewById(R.id.ll_item)
        val fileIcon: com.syteza.filemanager.widget.ImageViewWithBorder = view.findViewById(R.id.file_icon)
        val fileName: TextView = view.findViewById(R.id.file_name)
        val modifiedTimeView: TextView = view.findViewById(R.id.file_modified_time)
        val fileInfoView: TextView = view.findViewById(R.id.file_info)
        val checkBox: CheckBox = view.findViewById(R.id.file_checkbox)
        private val statusView: FileStatusView = view.findViewById(R.id.file_list_status)
        val videoIcon: ImageView = view.findViewById(R.id.iv_file_video)
        val maskView: View = view.findViewById(R.id.image_mask_view)

        val appIcon: ImageView = view.findViewById(R.id.app_icon)
        val arrowIcon: ImageView = view.findViewById(R.id.file_list_arrow)

        val commentView: TextView = view.findViewById(R.id.file_comment)
        // The path whose comment text is currently cached in commentView.tag. Binding compares it
        // with the new item's path to decide whether the cache still applies after the holder is
        // recycled.
        var commentPath: String? = null

        val cover: com.syteza.filemanager.widget.ImageViewWithBorder = view.findViewById(R.id.cover)
    }

    /**
     * Holds the views of file_grid_item: the same ids as the list row, minus the status view and
     * the arrow icon.
     */
    class GridItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val itemLayout: View = view.findViewById(R.id.ll_item)
        val fileIcon: com.syteza.filemanager.widget.ImageViewWithBorder = view.findViewById(R.id.file_icon)
        val fileName: TextView = view.findViewById(R.id.file_name)
        val modifiedTimeView: TextView = view.findViewById(R.id.file_modified_time)
        val fileInfoView: TextView = view.findViewById(R.id.file_info)
        val checkBox: CheckBox = view.findViewById(R.id.file_checkbox)
        val videoIcon: ImageView = view.findViewById(R.id.iv_file_video)
        private val maskView: View = view.findViewById(R.id.image_mask_view)

        val appIcon: ImageView = view.findViewById(R.id.app_icon)
        val commentView: TextView = view.findViewById(R.id.file_comment)
        var commentPath: String? = null

        val cover: com.syteza.filemanager.widget.ImageViewWithBorder = view.findViewById(R.id.cover)
    }

    /**
     * A read-only view of one adapter item. The derived fields are computed once, at construction,
     * from the FileInfo's values at that moment.
     */
    class ItemModelWrapper(val model: Any) {

        val name: String
        val modifiedTime: Long
        val size: Long
        val hasThumbnail: Boolean
        val filePath: String

        init {
            if (model is FileInfo) {
                name = model.fileName
                modifiedTime = model.modifiedTimeMillis
                size = model.fileSize
                // Directories never get a thumbnail, even when their path looks like an image or
                // video name.
                hasThumbnail = !model.isDir && (FileUtils.isImageFile(model.filePath)
                        || FileUtils.isVideoFile(model.filePath))
                // Filled in only for thumbnail items, and this is the value Glide loads. getPath
                // gives the real path of any FileInfo.
                filePath = if (hasThumbnail) model.filePath else ""
            } else {
                // A model that is not a FileInfo binds as a blank row whose time formats as the
                // epoch instant.
                name = ""
                modifiedTime = 0L
                size = 0L
                hasThumbnail = false
                filePath = ""
            }
        }

        /**
         * Equality and hash follow only the wrapped model, so two wrappers built at different
         * times for the same model are equal.
         */
        override fun hashCode(): Int {
            return model.hashCode()
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ItemModelWrapper) return false

            if (this.model != other.model) return false

            return true
        }

        override fun toString(): String {
            return "ItemModeWrapper(model=$model)"
        }

        fun getPath(): String? {
            if (model is FileInfo) {
                return model.filePath
            }
            return null
        }

        // 是否被选中
        fun isChecked(): Boolean {
            if (model is FileInfo) {
                // The checked state lives on the FileInfo, so it survives rebinding and is shared
                // by every wrapper of that item.
                return model.isLocked
            }
            return false
        }

        // 设置选中状态
        fun setChecked2(isChecked: Boolean) {
            if (model is FileInfo) {
                model.isLocked = isChecked
            }
        }

        // 是否是视频
        fun isVideo(): Boolean {
            return model is FileInfo && !model.isDir && FileUtils.isVideoFile(model.filePath)
        }

        fun isApk(): Boolean {
            return model is FileInfo && !model.isDir && FileUtils.isApkFile(model.filePath)
        }

        /**
         * Matches by full path with List.contains, so each lookup is linear in the size of the
         * list.
         */
        fun isLocked(lockIdList: MutableList<String>): Boolean{
            if(model is FileInfo){
                return lockIdList.contains(model.filePath)
            }
            return false
        }
    }

    /**
     * Stateless helpers behind the interface's default methods. Each takes the delegate as a
     * parameter so it can call back into the implementer.
     */
    object DelegateHelper {

        @LayoutRes
        fun getListLayoutRes(delegate: GridListAdapterDefaultDelegate): Int {
            return R.layout.file_list_item
        }

        @LayoutRes
        fun getGridLayoutRes(delegate: GridListAdapterDefaultDelegate): Int {
            return R.layout.file_grid_item
        }

        fun createListHolder(
            delegate: GridListAdapterDefaultDelegate,
            parent: ViewGroup
        ): RecyclerView.ViewHolder {
            // attachToRoot is false, so the RecyclerView, not the inflater, adds the row to the
            // parent.
            val view = LayoutInflater.from(parent.context).inflate(getListLayoutRes(delegate), parent, false)
            return ListItemViewHolder(view)
        }

        fun createGridHolder(
            delegate: GridListAdapterDefaultDelegate,
            parent: ViewGroup
        ): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(getGridLayoutRes(delegate), parent, false)
            val layoutParams = view.layoutParams
            // 网格item的宽度
            layoutParams.width = parent.context.getDimenPixelSize(R.dimen.grid_item_width)
            return GridItemViewHolder(view)
        }

        fun bindListItem(
            delegate: GridListAdapterDefaultDelegate,
            holder: RecyclerView.ViewHolder,
            position: Int
        ) {
            // This cast holds only while the adapter pairs list holders with list binding. A grid
            // holder here would throw ClassCastException.
            val fileViewHolder = holder as ListItemViewHolder
            val itemData = delegate.getItem(position)

            val item = ItemModelWrapper(itemData)

            fileViewHolder.fileIcon.setBordered(item.hasThumbnail || item.isApk())
            fileViewHolder.videoIcon.visibility = if (item.isVideo()) View.VISIBLE else View.GONE
            // Cancels any request still pending from this holder's previous item, so a late image
            // cannot land on the recycled row.
            Glide.with(fileViewHolder.fileIcon.context).clear(fileViewHolder.fileIcon)
            // Icons are chosen in this order: a thumbnail of the image or video file, then the
            // APK's own icon with a fallback drawable on error, then a fixed icon picked from the
            // file name.
            if (item.hasThumbnail) {
                Glide.with(fileViewHolder.fileIcon).load(item.filePath).into(fileViewHolder.fileIcon)
            } else if (item.isApk()) {
                GlideUtils.withContext(fileViewHolder.fileIcon.context)
                    .load(ApkIconModel(item.getPath()?:"")).error(R.drawable.file_icon_default_fallback)
                    .into(fileViewHolder.fileIcon)
            } else {
                val iconDrawable = FileIconResolver.iconForName(item.name)
                val requestBuilder = Glide.with(fileViewHolder.fileIcon.context).load(iconDrawable).dontAnimate()
                requestBuilder.into(fileViewHolder.fileIcon)
            }
            // The comment line starts hidden on every bind. It is shown again only for APK files
            // whose text is already cached.
            fileViewHolder.commentView.visibility = View.GONE
            // A recycled holder that now shows a different path drops its cached comment text. The
            // same path keeps it across rebinds.
            if (fileViewHolder.commentPath != item.getPath()) {
                fileViewHolder.commentView.tag = null
                fileViewHolder.commentPath = item.getPath()
            }
            if (FileUtils.isApkFile(item.getPath())) {
                if (fileViewHolder.commentView.tag != null) {
                    fileViewHolder.commentView.text = fileViewHolder.commentView.tag.toString()
                    fileViewHolder.commentView.visibility = View.VISIBLE
                } else {
                    // When no text is cached, a TextTagLoader is run on the comment view with the
                    // item's path.
                    TextTagLoader(fileViewHolder.commentView).execute(item.getPath())
                }
            }

            fileViewHolder.maskView.visibility = View.GONE

            fileViewHolder.fileName.text = item.name
            // A new formatter is created on every bind, using the default locale and time zone.
            fileViewHolder.modifiedTimeView.text = SimpleDateFormat("yyyy/MM/dd HH:mm").format(item.modifiedTime)
            val fileSize = DataFormatUtils.formatFileSize(holder.itemView.context, item.size, 1)
            fileViewHolder.fileInfoView.text = fileSize

            // Checkbox visibility follows selection mode, and its state follows the FileInfo flag,
            // so refreshing the row is enough to show a toggle.
            fileViewHolder.checkBox.visibility = if (delegate.isSelectionMode()) View.VISIBLE else View.GONE
            fileViewHolder.checkBox.isChecked = item.isChecked()

            // Captured once per bind. The listeners below read this value, so a change to lock
            // mode or the lock list reaches them only after the row is rebound.
            val isChecked = delegate.isLockMode() && item.isLocked(delegate.getLockIdList())
            // The ll_item view is visible only for a locked item and hidden for every other item.
            fileViewHolder.itemLayout.visibility = if (isChecked) View.VISIBLE else View.GONE

            holder.itemView.setOnClickListener {
                if(!isChecked)
                    handleItemClick(delegate, item, position)
            }

            holder.itemView.setOnLongClickListener {
                if(!isChecked)
                    handleItemLongClick(delegate, item, position)
                // Returning true consumes the long press, for locked items as well, so no click
                // follows it.
                true
            }
        }

        fun bindGridItem(
            delegate: GridListAdapterDefaultDelegate,
            holder: RecyclerView.ViewHolder,
            position: Int
        ) {
            // Same steps as bindListItem, but with a grid-specific APK fallback icon and a
            // date-only format. Unlike the list row, the mask view's visibility is not set here.
            val fileViewHolder = holder as GridItemViewHolder
            val itemData = delegate.getItem(position)

            val item = ItemModelWrapper(itemData)

            fileViewHolder.fileIcon.setBordered(item.hasThumbnail || item.isApk())
            fileViewHolder.videoIcon.visibility = if (item.isVideo()) View.VISIBLE else View.GONE
            Glide.with(fileViewHolder.fileIcon.context).clear(fileViewHolder.fileIcon)
            if (item.hasThumbnail) {
                Glide.with(fileViewHolder.fileIcon).load(item.filePath).into(fileViewHolder.fileIcon)
            } else if (item.isApk()) {
                GlideUtils.withContext(fileViewHolder.fileIcon.context)
                    .load(ApkIconModel(item.getPath()?:""))
                    .error(R.drawable.grid_apk_icon_fallback)
                    .into(fileViewHolder.fileIcon)
            } else {
                val iconDrawable = FileIconResolver.iconForName(item.name)
                val requestBuilder = Glide.with(fileViewHolder.fileIcon.context).load(iconDrawable).dontAnimate()
                requestBuilder.into(fileViewHolder.fileIcon)
            }

            fileViewHolder.commentView.visibility = View.GONE
            if (fileViewHolder.commentPath != item.getPath()) {
                fileViewHolder.commentView.tag = null
                fileViewHolder.commentPath = item.getPath()
            }
            if (FileUtils.isApkFile(item.getPath())) {
                if (fileViewHolder.commentView.tag != null) {
                    fileViewHolder.commentView.text = fileViewHolder.commentView.tag.toString()
                    fileViewHolder.commentView.visibility = View.VISIBLE
                } else {
                    TextTagLoader(fileViewHolder.commentView).execute(item.getPath())
                }
            }

            fileViewHolder.fileName.text = item.name
            // Shows only the date, without the time of day that the list row adds.
            fileViewHolder.modifiedTimeView.text = SimpleDateFormat("yyyy/MM/dd").format(item.modifiedTime)
            val fileSize = DataFormatUtils.formatFileSize(holder.itemView.context, item.size, 1)
            fileViewHolder.fileInfoView.text = fileSize

            val holder2 = holder as GridItemViewHolder
            holder2.checkBox.visibility = if (delegate.isSelectionMode()) View.VISIBLE else View.GONE
            holder2.checkBox.isChecked = item.isChecked()

            // Same lock rule as the list row: a locked row ignores clicks and shows ll_item.
            val isChecked = delegate.isLockMode() && item.isLocked(delegate.getLockIdList())
            holder2.itemLayout.visibility = if (isChecked) View.VISIBLE else View.GONE

            holder.itemView.setOnClickListener {
                if(!isChecked)
                    handleItemClick(delegate, item, position)
            }

            holder.itemView.setOnLongClickListener {
                if(!isChecked)
                    handleItemLongClick(delegate, item, position)
                true
            }
        }

        /**
         * Checks the lock again at click time, against the current lock list, in addition to the
         * value captured at bind.
         */
        private fun handleItemClick(delegate: GridListAdapterDefaultDelegate, item: ItemModelWrapper, position: Int) {
            if (delegate.isLockMode() && item.isLocked(delegate.getLockIdList())) {
                return
            }
            if (!delegate.isSelectionMode()) {
                // 非多选模式
                if (item.model is FileInfo) {
                    // Only FileInfo items can be opened. A click on any other item outside
                    // selection mode does nothing.
                    delegate.onItemOpen(item.model, position)
                }
            } else {
                // 多选模式
                item.setChecked2(!item.isChecked())
                // Both the view's adapter and the implementer are asked to refresh this position.
                delegate.getListView().refreshItem(position)
                delegate.refreshItem(position)
            }
        }

        /**
         * In selection mode a long press calls onItemSelected and then only sets the flag, never
         * clears it. Outside selection mode it sets the flag before onItemClick runs.
         */
        private fun handleItemLongClick(delegate: GridListAdapterDefaultDelegate, item: ItemModelWrapper, position: Int) {
            if (delegate.isLockMode() && item.isLocked(delegate.getLockIdList())) {
                return
            }
            if (delegate.isSelectionMode()) {
                // 已经在多选模式
                delegate.onItemSelected(position)
                item.setChecked2(true)
                delegate.getListView().refreshItem(position)
                delegate.refreshItem(position)
            } else {
                // 仍未进入多选模式
                item.setChecked2(true)
                delegate.onItemClick(position)
            }
        }

        /**
         * Items that are not a FileInfo are left unchanged but are still refreshed.
         */
        fun toggleItemChecked(delegate: GridListAdapterDefaultDelegate, position: Int) {
            val item = delegate.getItem(position)
            if (item is FileInfo) {
                item.isLocked = !item.isLocked
            }
            delegate.refreshItem(position)
        }

        /**
         * Takes no action for any input.
         */
        fun onFileInfoChanged(
            delegate: GridListAdapterDefaultDelegate,
            fileInfo: FileInfo,
            position: Int
        ) {
        }
    }

}
