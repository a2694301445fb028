/*
 * Wraps a search result that comes from a local FileInfo, a cloud LcgFile or a remote-device
 * entry. It answers name, time, id and description queries by checking those sources in a fixed
 * order: local first, then cloud, then remote. getFileType encodes the same order as the FILETYPE
 * constants, so an item with no local or cloud entry counts as remote. Selection and the styled
 * name are mutable body fields, so the data class's generated copy and toString leave them out,
 * and equals and hashCode are written by hand.
 */
package com.syteza.filemanager.cloud.model

import android.content.Context
import android.text.SpannableString
import com.syteza.filemanager.R
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.remoteDevice.RemoteDeviceFileListModel
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.utils.ConversionUtils

data class SearchItem(
    val localFile: FileInfo?, // local file
    val categoryEntry: LcgFile?, // cloud file
    val remoteEntry: RemoteDeviceFileListModel?,
){
    var isSelected = false //if file is selected
    companion object{
        const val FILETYPE_LOCAL = 0
        const val FILETYPE_CLOUD = 1
        const val FILETYPE_REMOTE = 2
    }
    fun isCloudFile() = categoryEntry != null

    fun isRemoteFile() = remoteEntry != null

    var fileNameSpannableString : SpannableString? = null
    /**
     * Returns the first available time in local, cloud, remote order; when all three are null, the
     * final !! throws.
     */
    fun getModifyTime() :Long{
        localFile?.let {
            return it.modifiedTimeMillis
        }
        categoryEntry?.let {
            return it.getTimeModified()
        }
        return remoteEntry?.modifyTime!!
    }
    fun getFileType() = if (localFile != null) FILETYPE_LOCAL else (if (categoryEntry != null) FILETYPE_CLOUD else FILETYPE_REMOTE)

    fun isLocal() = localFile != null

    /**
     * The id is the file path for local items, the file id for cloud items and localfileid for
     * remote items.
     */
    fun getUuid(): String?{
        return if (isLocal()) {
            localFile?.filePath
        } else {
            if (getFileType() == FILETYPE_CLOUD) {
                categoryEntry?.getFileId()
            } else {
                remoteEntry?.localfileid
            }
        }
    }

    fun getDelBaseId(): String?{
        return if (isLocal()) {
            localFile?.filePath
        } else {
            if (getFileType() == FILETYPE_CLOUD) {
                categoryEntry?.getFileId()
            } else {
                // Remote delete ids join two fields with a comma: localfileid "7" and deRegId "3"
                // give "7,3".
                remoteEntry?.localfileid + "," + remoteEntry?.deRegId
            }
        }
    }

    /**
     * Falls back to an empty string only when no source yields a name.
     */
    fun getName(): String{
        localFile?.fileName?.let {
            return it
        }
        categoryEntry?.getFileName()?.let {
            return it.toString()
        }
        return remoteEntry?.name?.toString() ?: ""
    }

    fun getDesc(context : Context): String{
         // Local folders add a contains_files text before the time, while cloud and remote folders
         // show only the time. Files from all three sources show the size followed by the modified
         // time.
         return when (getFileType()){
            FILETYPE_LOCAL -> {
                // getFileType returns FILETYPE_LOCAL only when localFile is set, so this !! cannot
                // fail.
                localFile!!.let {
                    if (it.isDir)
                        context.getString(R.string.contains_files, it.mediaType) + " " + ConversionUtils.millisToUTCDate(it.modifiedTimeMillis)
                    else
                        ConversionUtils.formatFileSize(context, it.fileSize, 1) + " " + ConversionUtils.millisToUTCDate(it.modifiedTimeMillis)
                }
            }
            FILETYPE_CLOUD -> {
                categoryEntry?.let {
                    if(it.isDirectory())
                        ConversionUtils.millisToUTCDate(it.getTimeModified())
                    else
                        ConversionUtils.formatFileSize(context, it.getSize(), 1) + " " + ConversionUtils.millisToUTCDate(it.getTimeModified())
                } ?: ""
            }
            FILETYPE_REMOTE -> {
                remoteEntry?.let {
                    if(it.isDir())
                        ConversionUtils.millisToUTCDate(it.modifyTime)
                    else
                        ConversionUtils.formatFileSize(context, it.size, 1) + " " + ConversionUtils.millisToUTCDate(it.modifyTime)
                } ?: ""
            }
            else -> {
                "0B null"
            }
        }
    }

    fun isDirectory(): Boolean {
        // Only the first non-null source decides. A local or cloud file that is not a directory
        // never falls through to the next source, because false is not null for ?:.
        return localFile?.let { local ->
            local.isDir
        } ?: categoryEntry?.let { cloud ->
            cloud.isDirectory()
        } ?: remoteEntry?.let { remote ->
            remote.isDir()
        } ?: false
    }

    /**
     * Two items are equal when the identity check passes, or when any source set on this item
     * equals the other item's matching source. A local item therefore matches any item holding an
     * equal FileInfo, whatever its other fields hold.
     */
    override fun equals(other: Any?): Boolean {
        if(super.equals(other))
            return true
        if(other !is SearchItem)
            return false
        if(localFile !=null && other.localFile == localFile)
            return true
        if(categoryEntry !=null && other.categoryEntry == categoryEntry)
            return true
        if(remoteEntry !=null && other.remoteEntry == remoteEntry)
            return true
        return false
    }

    override fun hashCode(): Int {
        // Combines all three sources with the usual multiplier of 31, counting a missing source as
        // 0.
        var result = localFile?.hashCode()?:0
        result = 31 * result + (categoryEntry?.hashCode()?:0)
        result = 31 * result + (remoteEntry?.hashCode()?:0)
        return result
    }
}
