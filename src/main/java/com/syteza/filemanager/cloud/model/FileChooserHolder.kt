/*
 * Fills one reusable cell for a chooser screen from an LcgFile. Checked state comes from the
 * shared LcgFileCache by file id, not from the view, so it follows the file rather than the cell.
 * All child views are looked up once when the holder is built. After that, bind runs each bindX
 * step on the same views, and each step must overwrite whatever the previous file left in the
 * recycled cell. Thumbnails go through Glide, either as a remote thumbUrl bitmap or as a local
 * icon. Subclasses can replace the open steps for thumbnail, date, count, size and status.
 */
package com.syteza.filemanager.cloud.model

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.syteza.filemanager.R
import com.syteza.filemanager.controller.FileIconResolver
import com.syteza.filemanager.latest.util.LcgFileCache
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.sync.inter.LcgFileType
import com.syteza.filemanager.utils.DataFormatUtils
import com.syteza.filemanager.widget.FileStatusView

open class FileChooserHolder(
    private val gridView: GridView,
    private val convertView: View,
    private val context: Context,
    private val chooser: LcgFileCache
) {
    val itemContainer = convertView.findViewById<View>(R.id.ll_item2)
    private var checkBox: CheckBox = convertView.findViewById(R.id.file_checkbox)
    val contentView = convertView.findViewById<View>(R.id.selected_overlay)
    /**
     * Read by bindStatus to pick its branch. bind resets it to true at the start of every call,
     * before bindStatus reads it.
     */
    private var selectable = true
    /**
     * Order matters here: selectable is reset before bindStatus reads it, and bindProgress runs
     * after bindStatus, so the progress it sets on the status view is the last write.
     */
    fun bind(file: LcgFile, position: Int, isMinimalistMode: Boolean) {
        selectable = true
        bindCheckBox(checkBox, file)
        bindThumbnail(file, R.drawable.img_default)
        bindName(name, file, position)
        bindCount(count, file)
        bindDate(date, file)
        bindSize(size, file)
        bindStatus(status, file, isMinimalistMode, thumbnailMask)
        bindProgress(status, file)
        // The call is skipped when the layout has no video_icon view. Otherwise non-video entries
        // get GONE, so a cell reused from a video does not keep the flag.
        videoFlagIcon?.setVisibility(if (file.fileType === LcgFileType.VIDEO) View.VISIBLE else View.GONE)
    }

    /**
     * Returns the same CheckBox that bindCheckBox updates on each bind.
     */
    fun getSelectedCheckBox(): CheckBox {
        return checkBox
    }

    private fun bindCheckBox(checkBox: CheckBox, seafile: LcgFile) {
        checkBox.visibility = View.VISIBLE
        // The checked state is looked up by fileId in the shared chooser cache. A cell reused for
        // another file therefore shows that file's own selection, not the previous one's.
        checkBox.isChecked = (chooser.isIdSelected(seafile.fileId))
    }

    /**
     * These initializers run during construction in declaration order, before any call to bind can
     * use them. An id missing from the layout gives null, and the bind steps reach these views
     * through safe calls.
     */
    private val highlightView = convertView.findViewById<View>(R.id.high_light)
    private val name =
        convertView.findViewById<TextView>(R.id.txt_name)
    private val count = convertView.findViewById<TextView>(R.id.txt_count)
    private val size =
        convertView.findViewById<TextView>(R.id.txt_date)
    private val date =
        convertView.findViewById<TextView>(R.id.txt_size)
    private val thumbnail = convertView
        .findViewById<ImageView>(R.id.thumbnail)
    private val badgeView = convertView.findViewById<ImageView>(R.id.lock_edit)
    private val moreView = convertView.findViewById<ImageView>(R.id.img_more)
    private val secondaryIcon = convertView.findViewById<ImageView>(R.id.img_secondary)
    private val status =
        convertView.findViewById<FileStatusView>(R.id.tv_status)
    private val tag = convertView.findViewById<TextView>(R.id.file_type)
    private val thumbnailMask = convertView.findViewById<ImageView>(R.id.lock_edit)
    private val overlayView = convertView.findViewById<ImageView>(R.id.file_overlay_image)
    private val videoFlagIcon = convertView.findViewById<View>(R.id.video_icon)

    private fun bindName(name: TextView?, seafile: LcgFile?, position: Int) {
        if (name != null) {
            // A null file sets the text to null, which clears the label.
            name.text = seafile?.fileName
        }
    }

    private fun bindProgress(status: FileStatusView?, seafile: LcgFile?) {
        // Progress is applied only to entries whose isDirectory is false. The same check decides the
        // folder icon in bindThumbnail.
        if (null != seafile && !seafile.isDirectory) {
            val roundProgress = status?.getProgressView()
            roundProgress?.setProgress(seafile.progress)
        }
    }

    /**
     * Directories always get folder_ordinary, whatever their name. Other entries get the resource
     * id FileIconResolver returns for the name.
     */
    protected fun getFileIconResId(isDir: Boolean, name: String): Int {
        return if (isDir) {
            R.drawable.folder_ordinary
        } else {
            FileIconResolver.iconForNameChecked(name, true)
        }
    }

    open fun bindThumbnail(seafile: LcgFile?, defaultLid: Int) {
        // Returns early when the layout has no thumbnail view. A null file also changes nothing,
        // so the image from the previous bind stays.
        val thumbnail = thumbnail ?: return
        if (seafile != null) {
            // A remote thumbnail is loaded only for images or videos that have a non-empty thumbUrl
            // value. Every other case falls back to a type icon.
            if ((seafile.fileType === LcgFileType.IMAGE || seafile.fileType === LcgFileType.VIDEO) && !TextUtils.isEmpty(
                    seafile.thumbUrl
                )
            ) {
                // The default drawable shows while the bitmap loads. centerCrop scales the image
                // to fill the view and crops the overflow.
                Glide.with(context)
                    .asBitmap()
                    .load(seafile.thumbUrl)
                    .centerCrop()
                    .placeholder(defaultLid)
                    .into(thumbnail)
            } else {
                // dontTransform keeps Glide from applying a transformation to the icon, unlike the
                // centerCrop used for remote thumbnails.
                Glide.with(context)
                    .load(getFileIconResId(seafile.isDirectory, seafile.fileName))
                    .dontTransform()
                    .into(thumbnail)
            }
        }
    }

    open fun bindDate(date: TextView?, seafile: LcgFile?) {
        if (seafile == null) {
            date?.setVisibility(View.GONE)
            return
        }
        // Visibility is set back to VISIBLE because the null case above hides the view, and the
        // cell may have been hidden on an earlier bind.
        date?.setVisibility(View.VISIBLE)
        // When isDirectory is true, the field shows a date built from timeModified. Otherwise it shows size
        // formatted as a size with one decimal place.
        date?.text = if (seafile.isDirectory) {
            // timeModified is passed as the only format argument of the string resource.
            context.getString(
                R.string.format_date_to_normal_date_yyyy_mm_dd,
                seafile.timeModified
            )
        } else {
            DataFormatUtils.formatFileSize(
                convertView.context, seafile.size,
                1
            )
        }
    }

    protected open fun bindCount(count: TextView?, file: LcgFile) {
        if (count == null) {
            return
        }
        // The item count is shown for every entry, including ones where itemCount does not apply.
        count.text = context.getString(R.string.x_items, file.itemCount)
        count.visibility = View.VISIBLE
    }

    protected open fun bindSize(size: TextView?, seafile: LcgFile?) {
        // Shows the modification time formatted by DataFormatUtils. bindDate fills the other field
        // with a date for folders or the size for files.
        size?.setVisibility(View.VISIBLE)
        size?.text = DataFormatUtils.formatDateTime(seafile?.timeModified)
    }

    open fun bindStatus(
        status: FileStatusView?,
        seafile: LcgFile?,
        isMinimalistMode: Boolean,
        thumbnailMask: ImageView?
    ) {
        if (seafile == null) {
            return
        }

        // With selectable true, the mask is hidden and status code 2 is shown without looking at
        // the file's transfer status.
        if (selectable) {
            thumbnailMask?.visibility = View.GONE
            status?.setFileStatus(2)
        } else if (seafile.isDirectory) {
            thumbnailMask?.visibility = View.VISIBLE
        } else {
            thumbnailMask?.visibility = View.GONE
            when (seafile.status) {
                LcgFile.FileStatus.IDLE -> status?.setFileStatus(
                    -1
                )

                LcgFile.FileStatus.WAIT_UP ->
                    status?.setFileStatus(
                        0
                    )

                LcgFile.FileStatus.WAIT_DOWN -> status?.setFileStatus(
                    1
                )

                LcgFile.FileStatus.UPLOADING ->
                    status?.setFileStatus(3)

                LcgFile.FileStatus.DOWNLOADING -> {
                    status?.setFileStatus(
                        4
                    )
                    val roundProgress = status?.getProgressView()
                    roundProgress?.setProgress(seafile.progress)
                }

                LcgFile.FileStatus.ON_SERVER -> status?.setFileStatus(
                    5
                )

                else -> status?.setFileStatus(-1)
            }
        }

        // Runs for every non-null file, whichever branch was taken, so the overlay never stays
        // visible on a recycled cell.
        overlayView?.setVisibility(View.GONE)
    }
}
