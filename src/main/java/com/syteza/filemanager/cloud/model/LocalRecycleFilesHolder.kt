/*
 * Binds one recycle-bin entry to a grid cell view. The constructor looks up the cell's child views
 * once from the given root view, and bindFileInfo then fills them in a fixed order from a
 * RecycleFile. The checkbox state is read from the shared LocalRecycleFilesSelector, keyed by the
 * entry's original path, so selection is held by the selector and the holder keeps no flag of its
 * own. Several update methods are open so that subclasses can change how the icon, comment, info
 * and time lines are drawn.
 */
package com.syteza.filemanager.cloud.model

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import com.syteza.filemanager.R
import com.syteza.filemanager.controller.FileIcon
import com.syteza.filemanager.latest.util.LocalRecycleFilesSelector
import com.syteza.filemanager.mirror.data.entities.RecycleFile
import com.syteza.filemanager.utils.ConversionUtils
import com.syteza.filemanager.widget.FileStatusView

open class LocalRecycleFilesHolder(
    gridView: GridView,
    convertView: View,
    context: Context,
    chooser: LocalRecycleFilesSelector
) {
    /**
     * GridView：用于显示文件列表。
     */
    var mGridView: GridView = gridView

    /**
     * Context：用于访问资源和系统服务。
     */
    var mContext: Context = context

    /**
     * 列表项的根视图。
     */
    var mRootView: View = convertView
    /**
     * Child views other than the checkbox are looked up as nullable, so a layout without one of
     * them still works and each update method simply skips the missing view.
     */
    var llItem: View? = mRootView.findViewById(R.id.ll_item2)

    var fileIcon: ImageView? = mRootView.findViewById(R.id.file_icon)

    var fileName: TextView? = mRootView.findViewById(R.id.file_name)

    var fileComment: TextView? = mRootView.findViewById(R.id.file_comment)

    var modifiedTime: TextView? = mRootView.findViewById(R.id.file_modified_time)

    var fileInfo: TextView? = mRootView.findViewById(R.id.file_info)

    var fileDown: ImageView? = mRootView.findViewById(R.id.file_list_down)

    /**
     * The checkbox is cast without a null check, so the root view must contain file_checkbox as a
     * CheckBox or construction throws.
     */
    var checkBox: CheckBox = mRootView.findViewById<View>(R.id.file_checkbox) as CheckBox

    var fileStatusView: FileStatusView? = mRootView.findViewById(R.id.file_list_status)

    /**
     * 指示内容是否已更改。
     */
    var contentChanged: Boolean = false

    /**
     * 文件路径。
     */
    var filePath: String? = null

    /**
     * 显示安装状态的标签。
     */
    var installedStatus: TextView? = mRootView.findViewById(R.id.file_installed_status)

    val imageMaskView: View? = mRootView.findViewById<View?>(R.id.image_mask_view)

    private val ivVideoTag: ImageView? = mRootView.findViewById(R.id.iv_file_video)

    /**
     * Read on every bind, so the checkbox always shows the selector's current state for the entry
     * being shown.
     */
    var mChooser = chooser

    fun getFileIconView(): ImageView? {
        return this.fileIcon
    }

    /**
     * Binding another entry through the same holder overwrites each field, because every step sets
     * the visibility and text of the views that exist.
     */
    fun bindFileInfo(file: RecycleFile, position: Int) {
        // 更新文件选择复选框状态
        updateFileCheckbox(this.checkBox, file)

        // 更新文件图标
        updateFileIcon(file, R.drawable.ic_image)

        // 更新文件名
        updateFileName(fileName, file, position)

        // 更新剩余保留天数文字
        updateFileComment(this.fileComment, file)

        // 更新文件信息文字
        updateFileInfo(this.fileInfo, file)

        // 更新文件删除时间文本
        updateFileModifiedTime(this.modifiedTime, file)
    }

    private fun updateFileCheckbox(checkBox: CheckBox, info: RecycleFile) {
        checkBox.setVisibility(View.VISIBLE)
        // Selection is looked up by oriFilePath, so two entries with the same original path show
        // the same checked state.
        checkBox.setChecked(mChooser.isSelected(info.oriFilePath))
    }

    /**
     * Only toggles the video tag, hiding it for every type other than 2. The file must be
     * non-null, because the !! throws otherwise.
     */
    open fun updateFileIcon(file: RecycleFile?, defaultResId: Int) {
        // 类型 2 为视频，显示视频标记
        if (file!!.oriFileType == 2) {
            if (ivVideoTag != null) {
                ivVideoTag.setVisibility(View.VISIBLE)
            }
        } else {
            if (ivVideoTag != null) {
                ivVideoTag.setVisibility(View.GONE)
            }
        }
    }

    /**
     * 获取默认图标资源ID
     * @param isDir 是否为文件夹
     * @param name 文件名
     * @return 图标资源ID
     */
    protected fun getDefaultIcon(isDir: Boolean, name: String): Int {
        // Folders always get the folder icon; for files, FileIcon picks one from the name.
        return if (isDir) R.drawable.ic_file_dir else FileIcon.getIconIdByFileName(name, true)
    }

    /**
     * 设置文件名
     * @param fileName 文件名视图
     * @param file [RecycleFile] 文件对象
     */
    private fun updateFileName(fileName: TextView?, file: RecycleFile?, position: Int) {
        if (fileName != null) {
            fileName.text = file?.oriFileName
        }
    }

    /**
     * 设置剩余保留天数（30 天减去已删除的天数）
     * @param fileComment 文件说明视图
     * @param file [RecycleFile] 文件对象
     */
    protected open fun updateFileComment(fileComment: TextView?, file: RecycleFile) {
        if (fileComment != null) {
            // Elapsed days use integer division. An entry trashed 2.5 days ago counts as 2 days
            // and shows 28, and one trashed 31 days ago shows -1.
            fileComment.text = mContext.getString(
                R.string.recyle_deadline_simple,
                30 - (System.currentTimeMillis() - file.trashedTime) / 1000 / 60 / 60 / 24
            )
            fileComment.visibility = View.VISIBLE
        }
    }

    /**
     * 设置文件信息文字
     * @param fileInfo 文件信息视图
     * @param file [RecycleFile] 文件对象
     */
    open fun updateFileInfo(fileInfo: TextView?, file: RecycleFile?) {
        // A null entry hides the info line rather than leaving the text from an earlier bind.
        if (file == null) {
            if (fileInfo != null) {
                fileInfo.visibility = View.GONE
            }
            return
        }
        if (fileInfo != null) {
            fileInfo.visibility = View.VISIBLE
        }
        if (fileInfo != null) {
            // Folders show their contained file count through the contains_files string; files
            // show their size formatted by ConversionUtils.
            fileInfo.text = if (file.getIsFolder()) {
                mContext.getString(
                    R.string.contains_files,
                    file.oriFileCount
                )
            } else {
                ConversionUtils.formatFileSize(mRootView.context, file.oriFileSize, 1)
            }
        }
    }

    /**
     * 设置文件删除时间
     * @param modifiedTime 时间视图
     * @param file [RecycleFile] 文件对象
     */
    protected open fun updateFileModifiedTime(
        modifiedTime: TextView?, file: RecycleFile?
    ) {
        if (modifiedTime != null) {
            modifiedTime.visibility = View.VISIBLE
        }
        if (modifiedTime != null) {
            // This line shows the deletion timestamp trashedTime, not a modification time;
            // ConversionUtils handles the formatting.
            modifiedTime.text = ConversionUtils.millisToUTCDate(file?.trashedTime)
        }
    }
}
