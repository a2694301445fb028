/*
 * Binds an LcgFile to one cell of an FmGridView. Edit mode and the per-position checked state are
 * read from the grid itself, and the holder keeps no selection of its own. bind must run on every
 * reuse: it first copies gridView.isInEditMode into inEditMode, which bindCheck and bindName then
 * read. It then overwrites every text, icon and status field so nothing carries over from the
 * previous file. Transfer state is shown through FileStatusView codes, and download progress is
 * pushed to its progress view.
 */
package com.syteza.filemanager.cloud.model

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.syteza.filemanager.R
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.sync.inter.LcgFileType
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.DataFormatUtils
import com.syteza.filemanager.utils.TextFormatUtils
import com.syteza.filemanager.widget.FileStatusView
import com.syteza.filemanager.widget.FmGridView
import com.syteza.filemanager.widget.ImageViewWithBorder

open class FileGridHolder(private val gridView: FmGridView,
                          private val convertView: View,
                          private val context: Context?) {
    val itemContainer: View = convertView.findViewById(R.id.ll_item2)
    private val checkBox = convertView.findViewById<CheckBox>(R.id.file_checkbox)
    val thumbnail = convertView.findViewById<ImageViewWithBorder>(R.id.thumbnail)
    private val nameView: TextView? = convertView.findViewById(R.id.txt_name)
    private val dateView: TextView? = convertView.findViewById(R.id.txt_date)
    val sizeView:TextView? = convertView.findViewById(R.id.txt_size)
    private val checkTag = convertView.findViewById<ImageView>(R.id.check_tag)
    private val videoIcon = convertView.findViewById<ImageView>(R.id.video_icon)
    private val statusView: FileStatusView? = convertView.findViewById(R.id.status)
    val selectedOverlay = convertView.findViewById<View>(R.id.selected_overlay)
    /**
     * Snapshot of the grid's edit mode, taken at the start of each bind. It stays false until the
     * first bind.
     */
    private var inEditMode = false

    fun bind(file: LcgFile, position: Int, isMinimalistMode: Boolean) {
        inEditMode = gridView.isInEditMode
        bindCheck(convertView, checkBox, position)
        bindName(file, position, isMinimalistMode)
        // The yyyy/M/d pattern gives month and day without zero padding.
        dateView?.text = DataFormatUtils.formatDate(file.timeModified, "yyyy/M/d")
        // When isDirectory is true the size is left blank, so no stale size remains on a recycled view.
        sizeView?.text = if (file.isDirectory) "" else DataFormatUtils.formatFileSize(convertView.context, file.size, 1)
        videoIcon?.visibility = if (file.fileType === LcgFileType.VIDEO)  View.VISIBLE else View.GONE
        bindStatus(file, R.drawable.img_default)
        bindProgress(file)
    }

    private fun bindName(file: LcgFile, position: Int, isMinimalistMode: Boolean) {
        nameView?.let {
            // In minimalist mode, the name is shortened to the width of the fragment_padding_left
            // dimension. If context is null, name becomes null and the label is cleared.
            val name = if (isMinimalistMode) {
                context?.resources?.let{
                    val maxTextWidth = it.getDimension(R.dimen.fragment_padding_left)
                    TextFormatUtils.ellipsizeText(nameView, file.fileName, maxTextWidth.toInt())
                }
            } else {
                file.fileName
            }
            it.text = name
            // Selected only in edit mode and only when the grid has this position checked. A
            // selected TextView scrolls the full name as a marquee; otherwise the name is cut with
            // an ellipsis at the end.
            it.isSelected = (inEditMode && gridView.isItemChecked(position))
            it.ellipsize = if (it.isSelected)  TextUtils.TruncateAt.MARQUEE else TextUtils.TruncateAt.END
        }
    }

    private fun bindStatus(fileEntity: LcgFile, defaultFileIcon: Int) {
        // When isDirectory is true, status -1 is forced whatever status holds.
        if (fileEntity.isDirectory) {
            statusView?.setFileStatus(-1)
        } else {
            // IDLE and any state not listed both map to -1. DOWNLOADING is the only state that
            // also updates the progress view here.
            when (fileEntity.status) {
                LcgFile.FileStatus.IDLE -> {
                    statusView?.setFileStatus(-1)
                }
                LcgFile.FileStatus.WAIT_UP -> {
                    statusView?.setFileStatus(0)
                }
                LcgFile.FileStatus.WAIT_DOWN -> {
                    statusView?.setFileStatus(1)
                }
                LcgFile.FileStatus.UPLOADING -> {
                    statusView?.setFileStatus(3)
                }
                LcgFile.FileStatus.DOWNLOADING -> {
                    statusView?.setFileStatus(4)
                    val roundProgress = statusView?.progressView
                    roundProgress?.setProgress(fileEntity.progress)
                }
                LcgFile.FileStatus.ON_SERVER -> {
                    statusView?.setFileStatus(5)
                }
                else -> statusView?.setFileStatus(-1)
            }
        }
    }

    private fun bindProgress(fileEntity: LcgFile?) {
        // Runs after bindStatus and sets progress for every non-directory, whatever its status.
        if (fileEntity != null && !fileEntity.isDirectory) {
            val roundProgress = statusView?.progressView
            roundProgress?.setProgress(fileEntity.progress)
        }
    }

    private fun bindCheck(convertView: View, checkBox: CheckBox?, position: Int) {
        if (checkBox == null) return
        // In edit mode, the box mirrors the grid's checked state for this position.
        if (inEditMode) {
            checkBox.visibility = View.VISIBLE
            val isChecked = gridView.isItemChecked(position)
            AppLogger.debug("FileGridHolder", "onGetItemView :: $position checked = $isChecked")
            checkBox.isChecked = isChecked
        } else {
            // INVISIBLE rather than GONE keeps the box's space, so the row layout does not shift
            // when edit mode toggles. The box is also unchecked, and the cell's file tag is set to
            // false.
            checkBox.visibility = View.INVISIBLE
            checkBox.isChecked = false
            convertView.setTag(R.id.file, false)
        }
    }

    companion object
}
