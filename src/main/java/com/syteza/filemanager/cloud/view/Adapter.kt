/*
 * Shows one capped row of file thumbnails in a RecyclerView, with at most gridCount cells, and
 * turns the last cell into a "more" tile with a "+N" count when the list is longer. setItems
 * replaces the backing list and redraws the row. getItemCount caps the count, and getItemViewType
 * picks each tile's layout from that cap. onCreateViewHolder inflates the layout whose resource id
 * is the view type and makes the cell square. onBindViewHolder loads each image through Glide,
 * using ThumbnailKey requests for remote device files when initialFlag is set, rounds the outer
 * corners of the row, and forwards taps to the two listeners the host registers.
 */
package com.syteza.filemanager.cloud.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.CornerFamily
import com.syteza.filemanager.BaseFileInfo
import com.syteza.filemanager.R
import com.syteza.filemanager.AppGlobals.initialFlag
import com.syteza.filemanager.remoteDevice.RemoteDeviceFileListModel
import com.syteza.filemanager.utils.FileInfoUtils
import com.syteza.filemanager.utils.GlideUtils
import com.syteza.filemanager.utils.ThumbnailKey
import com.syteza.filemanager.utils.dpToPx
import com.syteza.filemanager.utils.getDimenPixelSize
import com.syteza.filemanager.widget.FileStatusView

import remotedevice.RemoteShareManager

/**
 * gridCount is both the cap on visible cells and the column count used to split the parent width
 * in onCreateViewHolder.
 */
internal class Adapter(
    private val gridCount: Int,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Full list from setItems. It may be longer than what is shown, and the excess drives the "+N"
     * label.
     */
    private var items: List<BaseFileInfo> = emptyList()
    /**
     * Square cell side in pixels. 0 means not yet measured; the first onCreateViewHolder fills it
     * in and every later holder reuses it.
     */
    private var itemSize = 0

    /**
     * Both listeners receive the adapter position captured at bind time. Either may stay null, and
     * then taps do nothing.
     */
    private var onItemClickListener: ((Int) -> Unit)? = null
    private var onMoreClickListener: ((Int) -> Unit)? = null

    /**
     * Caps the visible count: with gridCount 4, six items show 4 cells and three items show 3.
     */
    override fun getItemCount(): Int {
        return if (items.size <= gridCount) {
            items.size
        } else {
            gridCount
        }
    }

    /**
     * Only the last visible cell becomes the "more" tile, and only when items are hidden. With
     * gridCount 4 and six items, position 3 gets item_grid_image_more; with exactly four items
     * every cell is a plain tile.
     */
    override fun getItemViewType(position: Int): Int {
        return if (items.size > itemCount && position == itemCount - 1) {
            R.layout.item_grid_image_more
        } else {
            R.layout.item_grid_image
        }
    }

    /**
     * Replaces the list and rebinds everything, so itemCount and the view types are recomputed
     * from the new size.
     */
    fun setItems(list: List<BaseFileInfo>) {
        this.items = list
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: (Int) -> Unit) {
        onItemClickListener = listener
    }

    fun setOnMoreClickListener(listener: (Int) -> Unit) {
        onMoreClickListener = listener
    }

    /**
     * items[at] stays in range because at is below itemCount, which is at most items.size. Plain
     * tiles and the more tile load images the same way and differ only in decoration and click
     * target.
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        at: Int,
    ) {
        val data = items[at]
        if (holder is ItemViewHolder) { //普通样式
            if (FileInfoUtils.isRemoteDeviceFile(data) || FileInfoUtils.isCloudFile(data)) {
                // The cloud marker shows for remote device or cloud files that FileInfoUtils does
                // not report as downloaded; local files never show it. Both branches set the
                // status to -1, so a recycled holder drops any earlier status.
                holder.fileStatusView.setCloudVisible(!FileInfoUtils.isDownloaded(data))
                holder.fileStatusView.setFileStatus(-1)
            } else {
                holder.fileStatusView.setCloudVisible(false)
                holder.fileStatusView.setFileStatus(-1)
            }
            // 适配远端缩略图加载
            if (FileInfoUtils.isRemoteDeviceFile(data)) {//远端文件异步加载缩略图
                if (initialFlag) {
                    // Cancels any request still attached to this recycled view before starting a
                    // new one. If no cached device is found below, nothing is loaded and the view
                    // stays cleared.
                    GlideUtils.withContext(holder.imageView.context).clear(holder.imageView)
                    val file: RemoteDeviceFileListModel  = data.file as RemoteDeviceFileListModel
                    // 获取缓存的远端设备信息
                    val deviceInfo = RemoteShareManager.getInstance(holder.itemView.context).getCachedDevice(file.deRegId)
                    deviceInfo?.let {
                        // The type code depends on two checks: whether the cached device reports
                        // isPc, and whether the file is a video with no thumbnail path. On a PC,
                        // such a video yields 4 and any other file 2; otherwise they yield 7 and
                        // 6.
                        val vType = if (it.isPc()) {
                            if (file.isVideo && file.thumbnail.isNullOrEmpty()) 4 else 2            
                        } else {
                            if (file.isVideo && file.thumbnail.isNullOrEmpty()) 7 else 6
                        }
                        // Remote loads give up after 5000 ms and show the same ic_image drawable
                        // while waiting and on failure.
                        val requestOptions = RequestOptions().apply {
                            timeout(5000)
                            placeholder(R.drawable.ic_image)
                        }.error(R.drawable.ic_image)
                        // The key carries the device registration id, the chosen path, the type
                        // code and the file size, so a change in any of them makes a distinct
                        // request.
                        if (!file.thumbnail.isNullOrEmpty()) { //缩略图路径不为空时拉取缩略图，否则使用绝对路径
                            val thumbKey = ThumbnailKey(file.deRegId,file.thumbnail,vType,file.size)
                            GlideUtils.withContext(holder.imageView.context).load(thumbKey).apply(requestOptions).into(holder.imageView)
                        } else {
                            val thumbKey = ThumbnailKey(file.deRegId,file.path,vType,file.size)
                            GlideUtils.withContext(holder.imageView.context).load(thumbKey).apply(requestOptions).into(holder.imageView)
                        }
                    }
                  } else {
                    // When initialFlag is false, remote files fall back to the same plain Glide
                    // load used for local files.
                    Glide.with(holder.itemView).load(FileInfoUtils.getLoadModel(data)).into(holder.imageView)
                 } 
            } else { //本地文件试图加载
                Glide.with(holder.itemView).load(FileInfoUtils.getLoadModel(data)).into(holder.imageView)
            }

            val cornerRadius = holder.itemView.context
                .dpToPx(8f).toFloat()
            //第一张有圆角
            if (at == 0) {
                // Rounds the left edge of the first cell. The shadow view starts from the image's
                // updated shape and also gets a rounded bottom-left corner.
                holder.imageView.shapeAppearanceModel =
                    holder.imageView.shapeAppearanceModel.toBuilder()
                        .setBottomLeftCorner(
                            CornerFamily.ROUNDED,
                            cornerRadius
                        )
                        .setTopLeftCorner(
                            CornerFamily.ROUNDED,
                            cornerRadius
                        )
                        .build()

                holder.shadowView.shapeAppearanceModel =
                    holder.imageView.shapeAppearanceModel.toBuilder()
                        .setBottomLeftCorner(
                            CornerFamily.ROUNDED,
                            cornerRadius
                        )
                        .build()
            }
            //最后一张和更多样式显示有圆角
            if (at == gridCount - 1 || at == itemCount - 1) {
                // Rounds the right edge at position gridCount - 1, or at the last visible cell
                // when there are fewer items. With a single item, position 0 matches both this and
                // the first-cell check and gets all four corners rounded.
                holder.imageView.shapeAppearanceModel =
                    holder.imageView.shapeAppearanceModel.toBuilder()
                        .setBottomRightCorner(
                            CornerFamily.ROUNDED,
                            cornerRadius
                        )
                        .setTopRightCorner(
                            CornerFamily.ROUNDED,
                            cornerRadius
                        )
                        .build()

                holder.shadowView.shapeAppearanceModel =
                    holder.imageView.shapeAppearanceModel.toBuilder()
                        .setBottomRightCorner(
                            CornerFamily.ROUNDED,
                            cornerRadius
                        )
                        .build()
            }
            // The listener is reattached on every bind, so the captured position matches the item
            // now shown.
            holder.itemView.setOnClickListener {
                onItemClickListener?.invoke(
                    at,
                )
            }
        } else if (holder is ItemMoreViewHolder) { //更多样式
            // Uses the same remote and local loading path as the plain tile, so the more tile
            // shows the image of the item at its own position behind the mask.
            if (FileInfoUtils.isRemoteDeviceFile(data)) {
                if (initialFlag) {
                    GlideUtils.withContext(holder.imageView.context).clear(holder.imageView)
                    val file: RemoteDeviceFileListModel  = data.file as RemoteDeviceFileListModel
                    // 获取缓存的远端设备信息
                    val deviceInfo = RemoteShareManager.getInstance(holder.itemView.context).getCachedDevice(file.deRegId)
                    deviceInfo?.let {
                        val vType = if (it.isPc()) {
                            if (file.isVideo && file.thumbnail.isNullOrEmpty()) 4 else 2            
                        } else {
                            if (file.isVideo && file.thumbnail.isNullOrEmpty()) 7 else 6
                        }
                        val requestOptions = RequestOptions().apply {
                            timeout(5000)
                            placeholder(R.drawable.ic_image)
                        }.error(R.drawable.ic_image)
                        if (!file.thumbnail.isNullOrEmpty()) { //缩略图路径不为空时拉取缩略图，否则使用绝对路径
                            val thumbKey = ThumbnailKey(file.deRegId,file.thumbnail,vType,file.size)
                            GlideUtils.withContext(holder.imageView.context).load(thumbKey).apply(requestOptions).into(holder.imageView)
                        } else {
                            val thumbKey = ThumbnailKey(file.deRegId,file.path,vType,file.size)
                            GlideUtils.withContext(holder.imageView.context).load(thumbKey).apply(requestOptions).into(holder.imageView)
                        }
                    }
                    
                  } else {
                    Glide.with(holder.itemView).load(FileInfoUtils.getLoadModel(data)).into(holder.imageView)
                 } 
            } else { //本地文件试图加载
                Glide.with(holder.itemView).load(FileInfoUtils.getLoadModel(data)).into(holder.imageView)
            }

            val cornerRadius = holder.itemView.context
                .dpToPx(8f).toFloat()

            //最后一张和更多样式显示有圆角
            holder.imageView.shapeAppearanceModel =
                holder.imageView.shapeAppearanceModel.toBuilder()
                    .setBottomRightCorner(
                        CornerFamily.ROUNDED,
                        cornerRadius
                    )
                    .setTopRightCorner(
                        CornerFamily.ROUNDED,
                        cornerRadius
                    )
                    .build()
            // The mask gets the same right-side rounding so it lines up with the image. The label
            // counts the hidden items plus the one under the mask: six items with four visible
            // give 6 - 4 + 1 = "+3".
            holder.maskView.shapeAppearanceModel =
                holder.imageView.shapeAppearanceModel.toBuilder()
                    .setBottomRightCorner(
                        CornerFamily.ROUNDED,
                        cornerRadius
                    )
                    .setTopRightCorner(
                        CornerFamily.ROUNDED,
                        cornerRadius
                    )
                    .build()

            //拼接更多数量
            holder.numText.text = "+${items.size - itemCount + 1}"

            holder.itemView.setOnClickListener {
                onMoreClickListener?.invoke(
                    at
                )
            }
        }
    }

    /**
     * viewType is the layout resource id returned by getItemViewType, so it picks the layout to
     * inflate directly.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        val view = if (viewType == R.layout.item_grid_image) {
            LayoutInflater.from(parent.context).inflate(R.layout.item_grid_image, parent, false)
        } else {
            LayoutInflater.from(parent.context).inflate(R.layout.item_grid_image_more, parent, false)
        }

        // Takes the width left after padding on both sides and 2 dp gaps between columns, then
        // divides it with integer division. For example, a 1080 px parent, 48 px padding, 6 px
        // gaps and gridCount 4 give (1080 - 96 - 18) / 4 = 241.
        if (itemSize == 0) {
            val paddingSize = parent.context.getDimenPixelSize(R.dimen.collage_list_padding)
            itemSize = (parent.width - paddingSize * 2 - parent.context.dpToPx(2f)
                .toInt() * (gridCount - 1)) / gridCount
        }

        // Forces a square cell of itemSize on both axes, overriding the layout's own dimensions.
        view.layoutParams = view.layoutParams.apply {
            this.width = itemSize
            this.height = itemSize
        }

        // The status view's cloud icon, icon size and bottom-right margins are set once here
        // rather than in onBindViewHolder, since they do not change from item to item.
        return if (viewType == R.layout.item_grid_image) {
            ItemViewHolder(view).apply {
                this.fileStatusView.setCloudIcon(R.drawable.file_group_cloud_download_icon)
                this.fileStatusView.setIconSize(
                    parent.context.getDimenPixelSize(R.dimen.file_group_cloud_download_icon_size)
                )
                (this.fileStatusView.layoutParams as ConstraintLayout.LayoutParams).apply {
                    val margin =
                        parent.context.getDimenPixelSize(R.dimen.file_group_cloud_download_icon_right_margin)
                    this.setMargins(0, 0, margin, margin)
                }.also { this.fileStatusView.layoutParams = it }
            }

        } else {
            ItemMoreViewHolder(view)
        }
    }

    /**
     * Holds the views of item_grid_image, looked up once when the holder is created.
     */
    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ShapeableImageView = itemView.findViewById(R.id.imageView)
        val fileStatusView: FileStatusView = itemView.findViewById(R.id.file_status)
        val similarityText: TextView = itemView.findViewById(R.id.similarityTextView)
        val shadowView: ShapeableImageView = itemView.findViewById(R.id.shadowView)
    }

    /**
     * Holds the views of item_grid_image_more: the image, the overlay mask and the "+N" label.
     */
    class ItemMoreViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ShapeableImageView = itemView.findViewById(R.id.imageView)
        val maskView: ShapeableImageView = itemView.findViewById(R.id.imageMaskView)
        val numText: TextView = itemView.findViewById(R.id.numTextView)
    }
}
