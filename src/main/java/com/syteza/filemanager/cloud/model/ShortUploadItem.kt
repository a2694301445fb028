/*
 * Pairs an optional quick-files entry with an optional storage entry for one shortcut tile. Where
 * both could apply, the quick-files entry decides the text. getStorageIconRes reads only the
 * storage entry.
 */
package com.syteza.filemanager.cloud.model

import android.content.Context
import android.text.format.Formatter
import com.syteza.filemanager.R
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.entry.OtherEntry
import com.syteza.filemanager.entry.QuickFilesEntry
import com.syteza.filemanager.utils.ConversionUtils
import com.syteza.filemanager.utils.DataFormatUtils

data class ShortUploadItem(val quickFilesEntry: QuickFilesEntry?, val otherEntry: OtherEntry?) {

    /**
     * A quick-files entry yields its latest time as a date. Otherwise a storage entry yields used
     * space (total minus free) and total, both in short format, placed into
     * available_space_status; for example, 64 GB total with 16 GB free fills in 48 GB and 64 GB.
     * With neither entry, the result is empty.
     */
    fun getCapacityText(context: Context): String {
        if (hasQuickFilesEntry()) {
            return ConversionUtils.millisToUTCDate(quickFilesEntry?.mLatestTime)
        } else if (otherEntry != null) {
            val freeCapacity = otherEntry!!.mFreeCapacity
            val freeSpace = DataFormatUtils.formatFileSize(context, freeCapacity, 1)
            val capacity: String = context.getString(R.string.available_space_status)
            val storageTotalCapacity = otherEntry!!.mTotalCapacity
            val createSize = Formatter.formatShortFileSize(context, storageTotalCapacity)
            val usedSpace = Formatter.formatShortFileSize(context,storageTotalCapacity - freeCapacity)
            return java.lang.String.format(capacity, usedSpace, createSize)
        }
        return ""
    }

    /**
     * TF card and OTG get their own icons; EMMC, any other name or a missing storage entry fall
     * back to the home icon.
     */
    fun getStorageIconRes(): Int {
        val name = otherEntry?.storageName
        return when(name) {
            IStorage.Name.TFCARD -> R.drawable.ic_tf_card_24px
            IStorage.Name.OTG -> R.drawable.device_otg_24px
            else -> R.drawable.device_home_24px
        }
    }

    /**
     * A non-null quick-files title wins. Otherwise the localized storage name is returned, which
     * also covers a quick-files entry whose title is null, and an unknown or missing storage gives
     * an empty string.
     */
    fun getStorageLabel(context: Context): String {
        var title = quickFilesEntry?.title
        if (title == null) {
            return when(otherEntry?.storageName) {
                IStorage.Name.EMMC -> {
                    context.getString(R.string.storage_default)

                }
                IStorage.Name.TFCARD -> {
                    context.getString(R.string.storage_tf_card)
                }
                IStorage.Name.OTG -> {
                    context.getString(R.string.storage_otg)

                }
                else -> ""
            }
        }
        return title
    }

    fun hasOtherEntry() : Boolean {
        return otherEntry != null
    }

    fun hasQuickFilesEntry() : Boolean {
        return quickFilesEntry != null
    }
}
