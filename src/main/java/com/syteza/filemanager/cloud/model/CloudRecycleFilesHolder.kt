/*
 * Binds one grid cell of the cloud recycle-bin list to an LcgFile. The constructor looks up every
 * child view of the cell layout once. A bindFileInfo overload then runs the same fixed chain of
 * update methods: checkbox, icon, name, remaining-days comment, size or item count, deletion time,
 * status badge and transfer progress. mChooser is shared with the rest of the screen and decides
 * which checkboxes show as checked, while mIsActionMode selects which branch the status view
 * takes.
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
import com.syteza.filemanager.controller.FileIcon
import com.syteza.filemanager.latest.util.CloudRecycleFilesSelector
import com.syteza.filemanager.mirror.model.RemoteModel
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.sync.inter.LcgFileType
import com.syteza.filemanager.utils.ConversionUtils
import com.syteza.filemanager.widget.FileStatusView

open class CloudRecycleFilesHolder {

    var mContext: Context
    var mRootView: View
    var mGridView: GridView
    var llItem: View? = null
    var fileIcon: ImageView? = null
    var fileName: TextView? = null
    var fileComment: TextView? = null
    var modifiedTime: TextView? = null
    var installedStatus: TextView? = null
    var fileInfo: TextView? = null
    var dirArrow: ImageView? = null
    var fileUp: ImageView? = null
    var fileDown: ImageView? = null
    var ivFolderServerFlag: ImageView? = null
    var checkBox: CheckBox
    var fileStatusView: FileStatusView? = null
    val imageMaskView: View?
    val rightView: View?
    val ivVideoTag: View?

    val ivDirArrow: ImageView?

    var filePath: String? = null
    var contentChanged: Boolean = false
    /**
     * Read only by updateFileStatusView. The constructor and both bindFileInfo overloads set it to
     * true before any update runs.
     */
    var mIsActionMode: Boolean = false
    /**
     * Selection source queried by file id on every bind, so checkbox state always follows the
     * chooser rather than the recycled view.
     */
    var mChooser: CloudRecycleFilesSelector

    constructor(
        gridView: GridView,
        convertView: View,
        context: Context,
        chooser: CloudRecycleFilesSelector
    ) {
        mGridView = gridView
        mContext = context
        mRootView = convertView
        // Every lookup is declared nullable except checkBox, so a layout without one of these ids
        // leaves that field null and the updates skip it; a missing file_checkbox instead fails
        // when it is first used.
        llItem = convertView.findViewById<View?>(R.id.ll_item2)
        fileIcon = convertView.findViewById<ImageView?>(R.id.file_icon)
        fileName = convertView.findViewById<TextView?>(R.id.file_name)
        fileComment = convertView.findViewById<TextView?>(R.id.file_comment)
        modifiedTime = convertView.findViewById<TextView?>(R.id.file_modified_time)
        fileInfo = convertView.findViewById<TextView?>(R.id.file_info)
        dirArrow = convertView.findViewById<ImageView?>(R.id.file_list_arrow)
        fileUp = convertView.findViewById<ImageView?>(R.id.file_list_up)
        fileDown = convertView.findViewById<ImageView?>(R.id.file_list_down)
        checkBox = convertView.findViewById(R.id.file_checkbox)
        //File Status View
        fileStatusView = convertView.findViewById<FileStatusView?>(R.id.file_list_status)
        installedStatus = convertView.findViewById<TextView?>(R.id.file_installed_status)
        //机构文件是否在服务器上的标志.
        ivFolderServerFlag = convertView.findViewById<ImageView?>(R.id.file_icon_on_server_folder)
        //遮罩
        imageMaskView = convertView.findViewById<View?>(R.id.image_mask_view)

        //右边视图
        rightView = convertView.findViewById<View?>(R.id.right_view)
        //端上视频出现标志icon。
        ivVideoTag = convertView.findViewById<View?>(R.id.iv_file_video)

        // Uses the same id as dirArrow, so both fields point to one view, and updateFileStatusView
        // hides it through this reference.
        ivDirArrow = convertView.findViewById<ImageView?>(R.id.file_list_arrow)
        mIsActionMode = true
        mChooser = chooser
    }

    /**
     * Only this overload sets ivVideoTag, showing it just for VIDEO files and hiding it otherwise,
     * so a reused cell does not keep the tag from an earlier file.
     */
    fun bindFileInfo(file: LcgFile, position: Int, isLocalFile: Boolean = false) {
        mIsActionMode = true
        updateFileCheckbox(checkBox, file)
        updateFileIcon(file, R.drawable.ic_image)
        updateFileName(fileName, file, position)
        updateFileComment(fileComment, file)
        updateFileInfo(fileInfo, file)
        updateFileModifiedTime(modifiedTime, file)
        // Runs after mIsActionMode has been set to true, so the status view takes its action-mode
        // branch.
        updateFileStatusView(fileStatusView, file, isLocalFile, ivDirArrow)
        //计算传输进度
        updateFileTransferProgress(fileStatusView, file)

        if (file.fileType == LcgFileType.VIDEO) {
            ivVideoTag?.visibility = View.VISIBLE
        } else {
            ivVideoTag?.visibility = View.GONE
        }
    }

    /**
     * Same chain as the other overload, but isLocalFile comes from the search item: a file type of
     * 0 counts as local.
     */
    fun bindFileInfo(file: LcgFile, position: Int, searchItem: SearchItem) {
        //判断此时是否为端上item.如果是，则端上的逻辑才走.否则走服务器端的逻辑.
        val isLocalFile = searchItem.getFileType() == 0
        mIsActionMode = true
        updateFileCheckbox(checkBox, file)
        updateFileIcon(file, R.drawable.ic_image)
        updateFileName(fileName, file, position)
        updateFileComment(fileComment, file)
        updateFileInfo(fileInfo, file)
        updateFileModifiedTime(modifiedTime, file)
        updateFileStatusView(fileStatusView, file, isLocalFile, ivDirArrow)
        //计算传输进度
        updateFileTransferProgress(fileStatusView, file)
    }

    /**
     * Throws if regId is null. Returns an empty string when RemoteModel has no device info for the
     * id; otherwise it returns that device's reportDeviceType.
     */
    protected fun getDeviceName(regId: String?): String {
        var modelName = ""
        if (RemoteModel.getDeviceInfo(regId!!) != null) {
            modelName =
                RemoteModel.getDeviceInfo(regId)!!.reportDeviceType
        }
        return modelName
    }


    private fun updateFileCheckbox(checkBox: CheckBox, info: LcgFile) {
        checkBox.visibility =
            View.VISIBLE
        // Checks by fileId. Two files with the same id therefore share one checked state.
        checkBox.setChecked(mChooser.isSelected(info.fileId))
    }

    /**
     * Images and videos that have a non-empty thumbUrl load that thumbnail as a center-cropped
     * bitmap, with defaultResId shown until it arrives. Anything else, including media with no
     * thumbnail, gets a static icon from getDefaultIcon without transformation.
     */
    open fun updateFileIcon(file: LcgFile?, defaultResId: Int) {
        if (fileIcon == null || file == null) {
            return
        }
        if ((
                    file.fileType == LcgFileType.IMAGE || file.fileType == LcgFileType.VIDEO) && !TextUtils.isEmpty(
                file.thumbUrl
            )
        ) {
            fileIcon?.let {
                Glide.with(mContext).asBitmap()
                    .load(file.thumbUrl)
                    .centerCrop().placeholder(defaultResId).into(it)
            }
        } else if (fileIcon != null) {
            Glide.with(mContext).load(getDefaultIcon(file.isDirectory, file.name)).dontTransform()
                .into(fileIcon!!)
        }
    }

    protected fun getDefaultIcon(isDir: Boolean, name: String): Int {
        var id: Int
        id = if (isDir) {
            R.drawable.ic_file_dir
        } else {
            // The icon is picked only from the file name (by its extension through FileIcon); the
            // file's contents are never read.
            FileIcon.getIconIdByFileName(name, true)
        }
        return id
    }

    private fun updateFileName(fileName: TextView?, file: LcgFile?, position: Int) {
        fileName?.setText(file?.name)
    }

    protected open fun updateFileComment(fileComment: TextView?, file: LcgFile) {
        if (fileComment != null) {
            // Shows how many days the file remains in the recycle bin, passing keepAliveRemainDays
            // to the format string.
            fileComment.setText(
                mContext.getString(
                    R.string.recyle_deadline_simple,
                    file.keepAliveRemainDays
                )
            )
            fileComment.visibility = View.VISIBLE
        }
    }

    /**
     * A null file hides the field. A directory shows its itemCount through contains_files. A file
     * shows its byte size formatted by ConversionUtils with the argument 1.
     */
    open fun updateFileInfo(fileInfo: TextView?, file: LcgFile?) {
        if (file == null) {
            fileInfo?.visibility = View.GONE
            return
        }
        fileInfo?.visibility = View.VISIBLE
        fileInfo?.text =
            if (file.isDirectory) mContext.getString(
                R.string.contains_files,
                file.itemCount
            ) else ConversionUtils.formatFileSize(
                mRootView.context,
                file.size,
                1
            )
    }

    protected open fun updateFileModifiedTime(modifiedTime: TextView?, file: LcgFile?) {
        modifiedTime?.visibility = View.VISIBLE
        // The date column shows when the file was deleted (deletedTime), not when it was modified,
        // and it is formatted as UTC.
        modifiedTime?.text = ConversionUtils.millisToUTCDate(file?.deletedTime)
    }


    /**
     * Outside action mode, directories show the arrow and files map their transfer status to badge
     * codes: IDLE and unknown map to -1, WAIT_UP to 0, WAIT_DOWN to 1, UPLOADING to 3, DOWNLOADING
     * to 4 along with progress, and ON_SERVER to 5. isLocalFile is not read here.
     */
    open fun updateFileStatusView(
        fileStatusView: FileStatusView?,
        file: LcgFile?, isLocalFile: Boolean = false, ivDirArrow: ImageView?
    ) {
        if (file == null) {
            return
        }
        if (!mIsActionMode) {
            if (file.isDirectory) {
                ivDirArrow?.visibility = View.VISIBLE
            } else {
                ivDirArrow?.visibility = View.GONE
                //非文件夹
                when (file.status) {
                    LcgFile.FileStatus.IDLE ->                         //未在队列中
                        fileStatusView?.setFileStatus(-1)

                    LcgFile.FileStatus.WAIT_UP ->                         //等待上传
                        fileStatusView?.setFileStatus(0)

                    LcgFile.FileStatus.WAIT_DOWN ->                         //等待下载
                        fileStatusView?.setFileStatus(1)

                    LcgFile.FileStatus.UPLOADING ->                         //上传中
                        fileStatusView?.setFileStatus(3)

                    LcgFile.FileStatus.DOWNLOADING ->                         //下载中
                    {
                        fileStatusView?.setFileStatus(4)
                        val progressView = fileStatusView?.progressView
                        progressView?.setProgress(file.progress)
                    }

                    LcgFile.FileStatus.ON_SERVER ->                         //在服务器上
                        fileStatusView?.setFileStatus(5)

                    else -> fileStatusView?.setFileStatus(-1)
                }
            }
        } else {
            // In action mode the arrow is hidden and every item, directory or not, gets badge code
            // 2, whatever its transfer status.
            ivDirArrow?.visibility = View.GONE
            fileStatusView?.setFileStatus(2)
        }
        //默认全部都不用显示.
        ivFolderServerFlag?.visibility = View.GONE
    }

    /**
     * 获取显示在传输进度条.
     */
    private fun updateFileTransferProgress(fileStatusView: FileStatusView?, item: LcgFile?) {
        // Directories are skipped. For files the progress bar is set on every bind, even when the
        // badge does not show a download.
        if (item != null && !item.isDirectory) {
            val progressView = fileStatusView?.progressView
            progressView?.setProgress(item.progress)
        }
    }
}
