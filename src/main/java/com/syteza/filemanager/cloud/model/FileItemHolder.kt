/*
 * Holds the child views of one file row or grid cell, looked up once by id, and fills them from an
 * LcgFile. Both bind entry points run the same sequence. It reads edit mode from the grid first,
 * because the checkbox, name selection and status steps all depend on that copy. It then binds the
 * checkbox, icon, name, size, date and status, and finally the progress bar. Any view missing from
 * the inflated layout is null, and every step uses safe calls, so that step simply does nothing.
 * Subclasses can replace the status, icon, size and date steps.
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
import com.syteza.filemanager.controller.FileIconResolver
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.sync.inter.LcgFileType
import com.syteza.filemanager.utils.ConversionUtils
import com.syteza.filemanager.utils.DataFormatUtils
import com.syteza.filemanager.utils.FileUtils
import com.syteza.filemanager.widget.FileStatusView
import com.syteza.filemanager.widget.FmGridView

open class FileItemHolder (private val mGridView: FmGridView,
                           val mView: View,
                           val mContext: Context) {
    /**
     * Copied from the grid at the start of each bind and read by every later step, so one bind
     * sees a single edit-mode value; only this class can set it.
     */
    var mIsEditMode = false
        private set

    /**
     * Each lookup runs once, when the holder is built; a null here means the layout has no view
     * with that id.
     */
    val mIcon: ImageView? = mView.findViewById(R.id.file_item_icon)
    val mFileName: TextView? = mView.findViewById(R.id.file_item_name)
    val mDescView: TextView? = mView.findViewById(R.id.file_desc)
    val mDateView: TextView? = mView.findViewById(R.id.file_item_date)
    val mSizeView: TextView? = mView.findViewById(R.id.file_item_size)
    val mRightArrow: ImageView? = mView.findViewById(R.id.file_item_arrow)
    private val mStarView: ImageView? = mView.findViewById(R.id.file_item_star)
    private val mTypeView: ImageView? = mView.findViewById(R.id.file_item_type)
    val mCheckBox: CheckBox? = mView.findViewById(R.id.file_checkbox)
    val labelsFirstIcon: ImageView? = mView.findViewById(R.id.label_first)
    val labelsSecondIcon: ImageView? = mView.findViewById(R.id.label_second)
    val mStatusView: FileStatusView? = mView.findViewById(R.id.file_item_status)
    private val mTimeView: TextView? = mView.findViewById(R.id.file_item_time)
    val mNewCount: ImageView? = mView.findViewById(R.id.file_item_new_count_icon)
    private val mSelectionView: View? = mView.findViewById(R.id.selection_item)
    val mItemView:View? = mView.findViewById(R.id.file_detail_info_layout)
    val mFileItemContainer:View? = mView.findViewById(R.id.file_item_container)
    /**
     * bindStatus shows this view for folders and hides it for files and in edit mode.
     */
    val mThumb:ImageView? = mView.findViewById(R.id.file_item_arrow)
    /**
     * Views that only the search result rows carry: the lock cover, the video badge and the cloud
     * mark. They are null in the other row layouts.
     */
    private val mLockView: View? = mView.findViewById(R.id.lock_cover)
    private val mVideoIconView: ImageView? = mView.findViewById(R.id.video_icon)
    private val mCloudImageView: ImageView? = mView.findViewById(R.id.cloudImageView)

    /**
     * The row's views under the names the subclasses read them by. The badge is the view that
     * bindStatus shows for folders, the background is the selection view and the path is shown in
     * the description line.
     */
    fun getContext(): Context = mContext
    fun isEditMode(): Boolean = mIsEditMode
    fun getIconView(): ImageView? = mIcon
    fun getNameView(): TextView? = mFileName
    fun getPathView(): TextView? = mDescView
    fun getDateView(): TextView? = mDateView
    fun getSizeView(): TextView? = mSizeView
    fun getArrowView(): ImageView? = mRightArrow
    fun getCheckBox(): CheckBox? = mCheckBox
    fun getStatusView(): FileStatusView? = mStatusView
    fun getBadgeView(): ImageView? = mThumb
    fun getBackgroundView(): View? = mSelectionView
    fun getVectorDocView(): ImageView? = mTypeView
    fun getLockView(): View? = mLockView
    fun getVideoIconView(): ImageView? = mVideoIconView
    fun getCloudImageView(): ImageView? = mCloudImageView

    /**
     * Same sequence as bindFileInfo, except that isSelf is derived here: it is true only when the
     * device type is LOCAL.
     */
    fun bindBaseFileInfo(
        file: LcgFile?, position: Int, baseFileInfo: BaseFileInfo
    ) {
        // Must come first: bindCheckBox, bindName and bindStatus read mIsEditMode rather than
        // asking the grid again.
        mIsEditMode = mGridView.isInEditMode()
        bindCheckBox(mCheckBox, position)
        bindIcon(file, R.drawable.file_exception)
        bindName(mFileName, file, position)
        bindSize(mSizeView, file)
        bindDate(mDateView, file)
        val isSelf = baseFileInfo.deviceType == DeviceType.LOCAL
        bindStatus(mStatusView, file, isSelf, mThumb)
        updateProgress(mStatusView, file)
    }

    /**
     * isSelf is given by the caller and defaults to false; the steps and their order match
     * bindBaseFileInfo.
     */
    fun bindFileInfo(
        file: LcgFile?, position: Int, isSelf: Boolean = false
    ) {
        mIsEditMode = mGridView.isInEditMode()
        bindCheckBox(mCheckBox, position)
        bindIcon(file, R.drawable.file_exception)
        bindName(mFileName, file, position)
        bindSize(mSizeView, file)
        bindDate(mDateView, file)
        bindStatus(mStatusView, file, isSelf, mThumb)
        updateProgress(mStatusView, file)
    }

    /**
     * Runs after bindStatus and sets progress for any non-folder file, whatever its status; for a
     * downloading file this repeats the value bindStatus already set.
     */
    private fun updateProgress(statusView: FileStatusView?, file: LcgFile?) {
        if (file != null) {
            if (!file.isDirectory) {
                statusView?.getProgressView()?.setProgress(file.progress)
            }
        }
    }

    /**
     * The name is marked selected only while in edit mode and the grid reports this position
     * checked, so a reused view drops an earlier selection.
     */
    private fun bindName(fileName: TextView?, file: LcgFile?, position: Int) {
        fileName?.text = file?.name
        fileName?.isSelected = (mIsEditMode && mGridView.isItemChecked(position))
    }

    /**
     * A null file returns at once and leaves every view, mNewCount included, as it was. Otherwise
     * mNewCount is always hidden. Outside edit mode, folders show the badge with status code -1,
     * and files hide it and map their status to a code. In edit mode every item hides the badge
     * and gets code 2.
     */
    open fun bindStatus (statusView: FileStatusView?, file: LcgFile?, isSelf: Boolean, mThumb:ImageView?) {
        if (file == null) {
            return
        }
        if (!mIsEditMode) {
            if (file.isDirectory) {
                mThumb?.setVisibility(View.VISIBLE)
                statusView?.setFileStatus(-1)
            } else {
                mThumb?.setVisibility(View.GONE)
                // For example, a file in WAIT_DOWN gets code 1; any status not listed here gets
                // -1, the same code as IDLE.
                when (file.status) {
                    LcgFile.FileStatus.IDLE -> statusView?.setFileStatus(
                        -1
                    )

                    LcgFile.FileStatus.WAIT_UP -> statusView?.setFileStatus(
                        0
                    )

                    LcgFile.FileStatus.WAIT_DOWN -> statusView?.setFileStatus(
                        1
                    )

                    LcgFile.FileStatus.UPLOADING -> statusView?.setFileStatus(
                        3
                    )

                    // Only this branch also pushes the file's progress into the status view's
                    // progress bar.
                    LcgFile.FileStatus.DOWNLOADING -> {
                        statusView?.setFileStatus(4)
                        statusView?.getProgressView()?.setProgress(file.progress)
                    }

                    LcgFile.FileStatus.ON_SERVER -> statusView?.setFileStatus(
                        5
                    )
                    else -> statusView?.setFileStatus(-1)
                }
            }
        } else {
            mThumb?.setVisibility(View.GONE)
            statusView?.setFileStatus(2)
        }

        mNewCount?.visibility = View.GONE
    }

    /**
     * Outside edit mode the box is unchecked before it is hidden, so a reused row does not keep an
     * earlier check.
     */
    protected fun bindCheckBox(checkBox: CheckBox?, position: Int) {
        if (mIsEditMode) {
            checkBox?.visibility = View.VISIBLE
            checkBox?.isChecked = mGridView.isItemChecked(position)
        } else {
            checkBox?.isChecked = false
            checkBox?.visibility = View.GONE
        }
    }

    /**
     * Folders always get the folder drawable; any other file gets an icon that FileIconResolver
     * picks from its name.
     */
    protected fun getFileIconRes(isDirectory: Boolean, fileName: String): Int {
        return if (isDirectory) {
            R.drawable.file_folder
        } else {
            FileIconResolver.iconForNameChecked(fileName, true)
        }
    }

    /**
     * A thumbnail is loaded only when the file counts as an image or video, by its type or by its
     * name, and also has a non-empty thumbUrl. It is center-cropped, with defaultRes shown until
     * it arrives. Otherwise the type icon is loaded without transformation. With no icon view or
     * no file, nothing is loaded.
     */
    open fun bindIcon(file: LcgFile?, defaultRes: Int) {
        if (mIcon != null && file != null) {
            if ((file.fileType == LcgFileType.IMAGE || file.fileType == LcgFileType.VIDEO
                        || FileUtils.isVideoFile(file.name)
                        || FileUtils.isImageFile(file.name))
                && !TextUtils.isEmpty(file.thumbUrl)
            ) {
                mIcon.let {
                    Glide.with(mContext).asBitmap().load(file.thumbUrl).centerCrop().placeholder(defaultRes).into(
                        it
                    )
                }
            } else {
                mIcon?.let {
                    Glide.with(mContext).load(getFileIconRes(file.isDirectory, file.name)).dontTransform().into(it)
                }
            }
        }
    }

    /**
     * A null file hides the view. A folder keeps it visible with empty text, and a file shows its
     * size formatted by DataFormatUtils.
     */
    open fun bindSize(sizeView: TextView?, file: LcgFile?) {
        if (file == null) {
            sizeView?.visibility = View.GONE
            return
        }
        sizeView?.visibility = View.VISIBLE
        val sizeText = if (file.isDirectory) "" else DataFormatUtils.formatFileSize(
            mView.context,
            file.size, 1
        )
        sizeView?.text = sizeText
    }

    /**
     * A null file clears and hides the view; otherwise timeModified is read as milliseconds and
     * shown through millisToUTCDate.
     */
    protected open fun bindDate(dateView: TextView?, file: LcgFile?) {
        if (file == null) {
            dateView?.text = ""
            dateView?.visibility = View.GONE
            return
        }
        dateView?.visibility = View.VISIBLE
        val date = file.timeModified
        dateView?.text = ConversionUtils.millisToUTCDate(date)
    }
}
