/*
 * Binds one LcgFile to a row view of an FmGridView. The init block looks up every child view once
 * from the row layout. Each bindFileInfo call then refreshes the checkbox, icon, name, size,
 * modified time, transfer status and progress, in that order. mIsActionMode is copied from the
 * grid's edit mode at the start of each bind and is read by the checkbox, name and status updates,
 * so it must be set before them. Subclasses may override the icon, size, time and status updates
 * to change how a row looks.
 */
package com.syteza.filemanager.cloud.model

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.syteza.filemanager.BaseFileInfo
import com.syteza.filemanager.DeviceType
import com.syteza.filemanager.R
import com.syteza.filemanager.controller.FileIcon
import com.syteza.filemanager.mirror.model.RemoteModel
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.sync.LcgFile.FileStatus
import com.syteza.filemanager.sync.inter.LcgFileType
import com.syteza.filemanager.utils.ConversionUtils
import com.syteza.filemanager.utils.FileUtils
import com.syteza.filemanager.widget.FileStatusView
import com.syteza.filemanager.widget.FmGridView

open class FileListHolder(
    gridView: FmGridView,
    convertView: View,
    context: Context
) {
    /**
     * Supplies both the edit-mode flag and the per-position check state used while binding.
     */
    var mGridView: FmGridView
    var mContext: Context
    var mRootView: View
    /**
     * Refreshed from the grid on every bind rather than kept in sync, so it only reflects the mode
     * at the moment of the last bind.
     */
    var mIsActionMode = false
    var contentChanged = false
    /**
     * Child views are nullable because the layout may lack an id; every update goes through safe
     * calls, so a missing view is simply skipped.
     */
    var llItem: View?
    var fileIcon: ImageView? = null
    var fileName: TextView?
    var fileComment: TextView?
    var modifiedTime: TextView?
    var fileInfo: TextView?
    var dirArrow: ImageView?
    var fileUp: ImageView?
    var fileDown: ImageView?
    var checkBox: CheckBox?
    var ivVideoTag: ImageView?
    var fileStatusView: FileStatusView?
    var installedStatus: TextView?
    var ivFolderServerFlag: ImageView?
    var filePath: String? = null
    val imageMaskView: View?
    val rightView: View?
    val ivDirArrow: ImageView?

    /**
     * 云空间文件目录绑定
     */
    fun bindFileInfo(file: LcgFile?, position: Int, isLocalFile: Boolean = false) {
        // Must run first: the checkbox, name and status updates below all branch on this value.
        mIsActionMode = mGridView.isInEditMode
        updateFileCheckbox(checkBox, position)
        updateFileIcon(file, R.drawable.ic_image)
        updateFileName(fileName, file, position)
        updateFileInfo(fileInfo, file)
        updateFileModifiedTime(modifiedTime, file)
        updateFileStatusView(fileStatusView, file, isLocalFile, ivDirArrow)
        updateFileTransferProgress(fileStatusView, file)
    }

    /**
     * 云空间文件目录绑定
     */
    fun bindFileInfo(file: LcgFile?, position: Int, baseFileInfo: BaseFileInfo) {
        mIsActionMode = mGridView.isInEditMode
        updateFileCheckbox(checkBox, position)
        updateFileIcon(file, R.drawable.ic_image)
        updateFileName(fileName, file, position)
        updateFileInfo(fileInfo, file)
        updateFileModifiedTime(modifiedTime, file)
        // Only a LOCAL device type counts as local; any other device type gives false.
        val isLocalFile = baseFileInfo.deviceType === DeviceType.LOCAL
        updateFileStatusView(fileStatusView, file, isLocalFile, ivDirArrow)
        updateFileTransferProgress(fileStatusView, file)
    }

    protected fun getDeviceName(regId: String?): String {
        // regId is force-unwrapped, so a null id throws here. Otherwise the result is the device's
        // reportDeviceType, or an empty string when no device info exists for that id.
        val deviceName = if (RemoteModel.getDeviceInfo(regId!!) != null) {
            val deviceInfo = RemoteModel.getDeviceInfo(regId)
            deviceInfo!!.reportDeviceType
        } else {
            ""
        }
        return deviceName
    }

    /**
     * update file checkBox view in action mode
     */
    protected fun updateFileCheckbox(checkBox: CheckBox?, position: Int) {
        // Both branches set the checked state and the visibility, so a rebound row never keeps the
        // state left from an earlier bind.
        if (mIsActionMode) {
            checkBox?.setVisibility(View.VISIBLE)
            checkBox?.setChecked(mGridView.isItemChecked(position))
        } else {
            checkBox?.setChecked(false)
            checkBox?.setVisibility(View.GONE)
        }
    }

    /**
     * update file icon
     *
     * @param defaultResId : default placeholder image resource
     */
    open fun updateFileIcon(file: LcgFile?, defaultResId: Int) {
        // Returns without loading anything when either is null, so whatever image was last set on
        // the view stays shown.
        if (fileIcon == null || file == null) return
        // A row takes the thumbnail path if its type is IMAGE or VIDEO, or if its name passes the
        // camera or image name check.
        if (file.fileType === LcgFileType.IMAGE || file.fileType === LcgFileType.VIDEO
                || FileUtils.isCamera(file.getName()) || FileUtils.isImage(file.getName())
        ) {
            // A non-empty thumbUrl is loaded as a center-cropped bitmap with defaultResId as
            // placeholder. Otherwise the type's default icon is loaded untransformed, exactly as
            // for non-image files.
            if (!TextUtils.isEmpty(file.thumbUrl)) {
                fileIcon
                    ?.let {
                        Glide.with(mContext).asBitmap().load(file.thumbUrl).centerCrop()
                            .placeholder(defaultResId).into(it)
                    }
            } else {
                fileIcon?.let {
                    Glide.with(mContext)
                        .load(getDefaultIcon(file.isDirectory(), file.getName())).dontTransform()
                        .into(it)
                }
            }
        } else {  // non-image file use default icon
            fileIcon?.let {
                Glide.with(mContext)
                    .load(getDefaultIcon(file.isDirectory(), file.getName())).dontTransform()
                    .into(it)
            }
        }
    }

    /**
     * init file name view
     */
    private fun updateFileName(fileName: TextView?, file: LcgFile?, position: Int) {
        // A null file sets null text. The name is marked selected only while in action mode and
        // the grid reports this position as checked.
        fileName?.setText(file?.getName())
        fileName?.setSelected(mIsActionMode && mGridView.isItemChecked(position))
    }

    /**
     * update file Info view (data size)
     */
    open fun updateFileInfo(fileInfo: TextView?, file: LcgFile?) {
        if (file == null) {
            fileInfo?.setVisibility(View.GONE)
            return
        }
        fileInfo?.setVisibility(View.VISIBLE)
        // Directories show an empty size string. Files show their size formatted by
        // ConversionUtils using the root view's context and the argument 1.
        val infoText = if (file.isDirectory()) "" else ConversionUtils.formatFileSize(
            mRootView.context, file.size, 1
        )
        fileInfo?.setText(infoText)
    }

    /**
     * update file last modified time view
     */
    protected open fun updateFileModifiedTime(modifiedTime: TextView?, file: LcgFile?) {
        if (file == null) {
            modifiedTime?.setText("")
            modifiedTime?.setVisibility(View.GONE)
            return
        }
        modifiedTime?.setVisibility(View.VISIBLE)
        // timeModified is treated as milliseconds and rendered as a UTC date string.
        val time = ConversionUtils.millisToUTCDate(file.timeModified)
        modifiedTime?.setText(time)
    }

    /**
     * init multiple file transfer status
     */
    open fun updateFileStatusView(
        fileStatusView: FileStatusView?,
        file: LcgFile?,
        isLocalFile: Boolean = false,
        ivDirArrow: ImageView?
    ) {
        // A null file leaves the arrow, the status view and the server flag exactly as they were.
        if (file == null) return
        if (!mIsActionMode) {
            if (file.isDirectory()) {
                ivDirArrow?.setVisibility(View.VISIBLE)
            } else {
                ivDirArrow?.setVisibility(View.GONE)
                // Status codes passed on: IDLE gives -1, WAIT_UP 0, WAIT_DOWN 1, UPLOADING 3,
                // DOWNLOADING 4, ON_SERVER 5, and any other status -1. Code 2 is reserved for the
                // action-mode branch below.
                when (file.status) {
                    FileStatus.IDLE -> {
                        fileStatusView?.setFileStatus(-1)
                    }
                    FileStatus.WAIT_UP -> {
                        fileStatusView?.setFileStatus(0)
                    }
                    FileStatus.WAIT_DOWN -> {
                        fileStatusView?.setFileStatus(1)
                    }
                    FileStatus.UPLOADING -> {
                        fileStatusView?.setFileStatus(3)
                    }
                    FileStatus.DOWNLOADING -> {
                        fileStatusView?.setFileStatus(4)
                        // Only the DOWNLOADING case sets progress here; updateFileTransferProgress
                        // sets it again afterwards for every non-directory file.
                        fileStatusView?.progressView?.setProgress(file.progress)
                    }
                    FileStatus.ON_SERVER -> {
                        fileStatusView?.setFileStatus(5)
                    }
                    else -> {
                        fileStatusView?.setFileStatus(-1)
                    }
                }
            }
        } else {
            // In action mode every entry, directories included, hides the arrow and gets status
            // code 2, whatever its transfer state.
            ivDirArrow?.setVisibility(View.GONE)
            fileStatusView?.setFileStatus(2)
        }
        // Runs for every non-null file in both modes, so the server-folder flag is never left
        // visible by this method.
        ivFolderServerFlag?.setVisibility(View.GONE)
    }

    /**
     * default icon
     */
    protected fun getDefaultIcon(isDir: Boolean, name: String): Int {
        // Directories always get ic_file_dir; other files get an icon chosen from their name, with
        // true passed through to FileIcon.
        return if (isDir) {
            R.drawable.ic_file_dir
        } else {
            FileIcon.getIconIdByFileName(name, true)
        }
    }

    /**
     * update file status : transfer progress
     */
    private fun updateFileTransferProgress(fileStatusView: FileStatusView?, file: LcgFile?) {
        // Progress is applied to any non-directory file whatever its status, so an IDLE file still
        // gets its progress value written.
        if (file == null || file.isDirectory()) {
            return
        }
        fileStatusView?.progressView?.setProgress(file.progress)
    }

    /**
     * Assigns the properties declared without initializers. dirArrow and ivDirArrow look up the
     * same id, so both refer to one view; only ivDirArrow is passed to the status update.
     */
    init {
        mGridView = gridView
        mContext = context
        mRootView = convertView
        llItem = convertView.findViewById(R.id.ll_item2)
        fileIcon = convertView.findViewById(R.id.file_icon)
        fileName = convertView.findViewById(R.id.file_name)
        fileComment = convertView.findViewById(R.id.file_comment)
        modifiedTime = convertView.findViewById(R.id.file_modified_time)
        fileInfo = convertView.findViewById(R.id.file_info)
        dirArrow = convertView.findViewById(R.id.file_list_arrow)
        fileUp = convertView.findViewById(R.id.file_list_up)
        fileDown = convertView.findViewById(R.id.file_list_down)
        checkBox = convertView.findViewById(R.id.file_checkbox)
        ivVideoTag = convertView.findViewById(R.id.iv_file_video)
        fileStatusView = convertView.findViewById(R.id.file_list_status)
        installedStatus = convertView.findViewById(R.id.file_installed_status)
        ivFolderServerFlag = convertView.findViewById(R.id.file_icon_on_server_folder)
        imageMaskView = convertView.findViewById(R.id.image_mask_view)
        rightView = convertView.findViewById(R.id.right_view)
        ivDirArrow = convertView.findViewById(R.id.file_list_arrow)
    }
}
