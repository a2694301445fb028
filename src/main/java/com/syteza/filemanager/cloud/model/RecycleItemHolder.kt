/*
 * Binds one recycle-bin row from a RecycleFile. Selection state comes from the RecycleFileCache,
 * keyed by the original path, rather than from the grid, so the checkbox is always shown.
 * bindRecycleFile fills the checkbox, label, name, days left, size and deletion date in that
 * order, and subclasses can replace the expiry, label, size and date steps.
 */
package com.syteza.filemanager.cloud.model

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import com.syteza.filemanager.R
import com.syteza.filemanager.latest.util.RecycleFileCache
import com.syteza.filemanager.mirror.data.entities.RecycleFile
import com.syteza.filemanager.utils.DataFormatUtils
import com.syteza.filemanager.utils.ConversionUtils
import com.syteza.filemanager.widget.FileStatusView

open class RecycleItemHolder (private val mGridView: GridView,
                         private val mView: View,
                         private val mContext: Context,
                         private val mChooser: RecycleFileCache) {
    val mFileItemContainer:View? = mView.findViewById(R.id.file_item_container)
    val mIcon: ImageView? = mView.findViewById(R.id.file_item_icon)
    private val mFileName: TextView? = mView.findViewById(R.id.file_item_name)
    private val mDateView: TextView? = mView.findViewById(R.id.file_item_date)
    private val mSizeView: TextView? = mView.findViewById(R.id.file_item_size)
    private val mStarView: ImageView? = mView.findViewById(R.id.file_item_type)
    /**
     * Declared non-null, so a layout without this id fails when the holder is built, not later
     * during a bind.
     */
    val mCheckBox: CheckBox = mView.findViewById(R.id.file_checkbox)
    private val mStatusView: FileStatusView? = mView.findViewById(R.id.file_item_status)
    private val mTimeView: TextView? = mView.findViewById(R.id.file_item_time)
    val mItemView:View? = mView.findViewById(R.id.file_detail_info_layout)
    private val labelFirstIcon: ImageView? = mView.findViewById(R.id.label_first)
    private val mTimeLabelView: TextView? = mView.findViewById(R.id.file_desc)
    val bottomView: View? = mView.findViewById(R.id.item_card_support)

    fun bindRecycleFile(
        file: RecycleFile, position: Int
    ) {
        bindCheckBox(mCheckBox, file)
        bindLabel(file, R.drawable.file_exception)
        bindName(mFileName, file, position)
        bindExpireDays(mTimeLabelView, file)
        bindSize(mSizeView, file)
        bindDate(mDateView, file)
    }

    private fun bindCheckBox(checkBox: CheckBox, fileItemCache: RecycleFile) {
        checkBox.visibility = View.VISIBLE
        // Any two entries with the same oriFilePath share one checked state.
        checkBox.isChecked = mChooser.isPathSelected(fileItemCache.oriFilePath)
    }

    private fun bindName(fileName: TextView?, file: RecycleFile?, position: Int) {
        fileName?.setText(file?.oriFileName)
    }

    /**
     * Whole days since trashing come from integer division; for example, 12 days and 5 hours ago
     * gives 12, so diff is 18, which fills the expire_date string.
     */
    protected open fun bindExpireDays(textView: TextView?, file: RecycleFile) {
        textView?.let { tv ->
            // days left of the 30-day retention
            val diff = 30 - ((System.currentTimeMillis() - file.trashedTime) / 1000 / 60 / 60 / 24)
            val expireDays = mContext.getString(R.string.expire_date ,diff)
            tv.text = expireDays
            tv.visibility = View.VISIBLE
        }
    }

    /**
     * The first label icon shows only when oriFileType equals 2 and is hidden for every other
     * value; the file must not be null.
     */
    open fun bindLabel(file: RecycleFile?, defaultRes: Int) {
        if(file!!.oriFileType==2){
            labelFirstIcon?.visibility= View.VISIBLE
        }else{
            labelFirstIcon?.visibility= View.GONE
        }
    }

    /**
     * A folder shows its item count through the file_item_count_and string, while a file shows
     * oriFileSize formatted by DataFormatUtils.
     */
    open fun bindSize(sizeView: TextView?, file: RecycleFile?) {
        if (file == null) {
            sizeView?.visibility = View.GONE
            return
        }
        sizeView?.visibility = View.VISIBLE
        val sizeText = if (file.getIsFolder()) mContext.getString(R.string.file_item_count_and, file.oriFileCount) else DataFormatUtils.formatFileSize(
            mView.context,
            file.oriFileSize, 1
        )
        sizeView?.text = sizeText
    }

    /**
     * The date line shows when the file was trashed, not when it was last modified.
     */
    protected open fun bindDate(dateView: TextView?, file: RecycleFile?) {
        dateView?.visibility = View.VISIBLE
        val date = file?.trashedTime
        dateView?.text = ConversionUtils.millisToUTCDate(date)
    }
}
