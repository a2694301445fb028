/*
 * Drives a grouped file list built on LastUpdateFileAdapter, where a collapsed group shows only
 * its first row and an expanded group shows all of its rows. A per-group BooleanArray holds the
 * expanded flags. It is resized against fileGroups before each expand or collapse, and it is saved
 * to and restored from a Bundle. getChildrenCount, getItemPosition and getGroupPosition all read
 * those flags, so toggling a group must be followed by notifyDataSetChanged, which
 * expandOrCollapseGroup does. getLocationByFileInfo walks the same layout to turn a file into a
 * flat row index and a slot within that row.
 */
package com.syteza.filemanager.adapter

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.syteza.filemanager.BaseFileInfo
import com.syteza.filemanager.ImagePre.ExpandableListViewLocation
import com.syteza.filemanager.R
import com.syteza.filemanager.absstorage.BaseFileInfoGroup
import com.syteza.filemanager.latest.adapter.LastUpdateFileAdapter
import com.syteza.filemanager.utils.ConversionUtils
import kotlin.math.floor

class PicFileGroupAdapter(context: Context, fragment: Fragment) :
    LastUpdateFileAdapter(context, fragment) {
    /**
     * Null until first resized or restored; entry i is true when group i is expanded, and any
     * missing or out-of-range entry reads as collapsed in isGroupExpanded.
     */
    private var expandedGroup: BooleanArray? = null
    private fun expandGroup(position: Int): Boolean {
        ensureExpandedGroup()
        // Uses the parent's full count, so a group with one row or fewer cannot expand, and
        // returning false keeps expandOrCollapseGroup from redrawing.
        if (super.getChildrenCount(position) > 1) {
            expandedGroup?.set(position, true)
            return true
        }
        return false
    }

    private fun collapseGroup(groupPos: Int): Boolean {
        ensureExpandedGroup()
        if (expandedGroup != null)
            expandedGroup!![groupPos] = false
        return true
    }

    fun expandOrCollapseGroup(groupPosition: Int): Boolean {
        val ret = if (isGroupExpanded(groupPosition)) {
            collapseGroup(groupPosition)
        } else {
            expandGroup(groupPosition)
        }
        // Redraws only when a flag was written, because the child counts the list sees depend on
        // the flags.
        if (ret) {
            notifyDataSetChanged()
        }
        return ret
    }


    fun onSaveState(outState: Bundle) {
        expandedGroup?.let {
            outState.putBooleanArray(
                    "EXPANDED_GROUP", it
            )
        }
    }

    fun onRestoreSavedState(savedState: Bundle?) {
        if (savedState != null) {
            // Sets null if the key is absent; ensureExpandedGroup later rebuilds an array whose
            // length no longer matches the groups.
            expandedGroup = savedState.getBooleanArray("EXPANDED_GROUP")
        }
    }

    override fun isGroupExpanded(groupPosition: Int): Boolean {
        return  expandedGroup != null && groupPosition >= 0 && groupPosition <= expandedGroup!!.lastIndex && expandedGroup!![groupPosition]
    }

    private fun ensureExpandedGroup() {
        // Keeps the array while its length equals the group count; otherwise copies flags by index
        // into a new array, so earlier flags survive and added groups start collapsed.
        if (expandedGroup?.size == fileGroups?.size) {
            return
        }
        val lastExpandGroup = expandedGroup
        expandedGroup = fileGroups?.let { groups ->
            BooleanArray(groups.size) { index ->
                lastExpandGroup != null && index >= 0 && index <= lastExpandGroup.lastIndex && lastExpandGroup[index]
            }
        }
    }

    // A collapsed group shows only its first row.
    override fun getChildrenCount(groupPosition: Int): Int {
        val old = super.getChildrenCount(groupPosition)
        // Counts below 1 pass through unchanged, so an empty group does not report a row.
        return if (isGroupExpanded(groupPosition) || old < 1) {
            old
        } else {
            1
        }
    }

    override fun needHideArrow(groupPosition: Int): Boolean {
        // Based on the parent's count, so a collapsed group that has more rows keeps its arrow.
        return super.getChildrenCount(groupPosition) <= 1
    }

    override fun updateFileModifiedTime(
            modifiedTime: TextView?,
            file: BaseFileInfo
    ) {
        if (modifiedTime == null) return
        modifiedTime.visibility = View.VISIBLE
        // Shows the UTC date; updateFileSource shows the HH:mm time of the same timestamp.
        modifiedTime.text = ConversionUtils.millisToUTCDate(file.modifiedTime,"yyyy/M/d")
    }


    override fun updateFileInfoGridPadding(fileInfoLayout: LinearLayout?) {
    }


    override fun updateFileSource(tvSource: TextView?, file: BaseFileInfo, grid: Boolean) {
        tvSource?.visibility = View.VISIBLE
        if (tvSource != null) {
            tvSource.text = ConversionUtils.millisToUTCDate(file.modifiedTime,"HH:mm")
        }
    }

    override fun CheckReportFileGroup(group: BaseFileInfoGroup?) {
    }

    override fun checkReportFile(info: BaseFileInfo?, group: BaseFileInfoGroup?) {
    }

    override fun getGroupViewType(): Int {
        return getGroupType(0)
    }

    override fun bindGroupView(spinnerView: View, groupPosition: Int) {
        // A view whose tag is not a GroupViewHolder is left unbound; createGroupView sets that
        // tag.
        val viewHolder = spinnerView.tag as? GroupViewHolder ?: return
        updateGroup(viewHolder, groupPosition)
    }

    override fun createGroupView(parent: ViewGroup, viewType: Int): View {
        val convertView = mInflater.inflate(R.layout.lastupdate_group_item, parent, false)
        (convertView.findViewById<View>(R.id.divider)).visibility=View.VISIBLE
        val viewHolder = GroupViewHolder(convertView)
        convertView.tag = viewHolder
        return convertView
    }

    override fun getItemPosition(position: Int): Int {
        // Each group takes one header slot plus its visible rows: with child counts 2 and 1, group
        // 0 covers 0..2 and group 1 covers 3..4, so position 4 returns 3, its group's header, and
        // a position past the end returns -1.
        var result = 0
        (0 until groupCount).forEach {
            val childNum = getChildrenCount(it)
            if(position in result..result+childNum){
                return result
            }
            result+= childNum+1
        }
        return -1
    }

    override fun getGroupPosition(position: Int): Int {
        var result = 0
        (0 until groupCount).forEach {
            val childNum = getChildrenCount(it)
            if(position in result..result+childNum){
                return it
            }
            result+= childNum+1
        }
        return -1
    }

    override fun getChildViewBottomPadding(): Int {
        return mContext.resources.getDimensionPixelOffset(R.dimen.file_grid_vertical_space)
    }




    override fun getLocationByFileInfo(baseFileInfo: BaseFileInfo): ExpandableListViewLocation? {
       // Starts at -1 so the first header increment lands on 0; after the loop it points at the
       // found group's header.
       var indexInListView = -1
       var destinationGroup = -1
       var indexInGroup = -1
       val groupCount = fileGroups.size
        for(i  in 0 until groupCount){
            val fileGroup = fileGroups[i]
            val fileInfos = fileGroup.fileInfos
            indexInListView+= 1
            var hasFinded = false
            // Only the first COLUMN files are visible in a collapsed group, so only they can
            // match; on a miss the header plus that one row are counted.
            if(!isGroupExpanded(i)){
                if(fileInfos.isEmpty()){
                    continue
                }else{
                    val endIndex = if (fileInfos.size < COLUMN) {
                        fileInfos.size
                    } else {
                        COLUMN
                    }
                    val coverFiles: MutableList<BaseFileInfo?> = fileInfos.subList(0, endIndex)
                    val filterIndex = coverFiles.indexOfFirst { it?.baseId == baseFileInfo.baseId }
                    if(filterIndex!=-1){
                        hasFinded = true
                        indexInGroup = filterIndex
                        destinationGroup = i
                        break
                    }
                }
                indexInListView+= 1
            }else{
                for ((index, fileInfo) in fileInfos.withIndex()) {
                    if(baseFileInfo.baseId == fileInfo.baseId){
                        destinationGroup = i
                        indexInGroup = index
                        hasFinded = true
                        break
                    }
                }
            }
            if(hasFinded){
                break
            }else{
                if(isGroupExpanded(i)){
                    // Adds every row of an expanded group, with fileCount rounded up to whole rows
                    // by getRowNumber.
                    indexInListView+=getRowNumber(fileGroup.fileCount)
                }

            }
        }
        return if(destinationGroup==-1){
            null
        }else {
            // Steps from the header to the file's row. With COLUMN 3, group 0 expanded with 5
            // files takes flat rows 0..2 and group 1's header is 3; its file at index 4 is in row
            // getRowNumber(5) = 2, giving 5 and indexInRow 4 % 3 = 1.
            indexInListView += if(COLUMN==1){
                indexInGroup+1
            }else{
                getRowNumber(indexInGroup+1)
            }
            val indexInRow = if(COLUMN==1){
                0
            }else{
                indexInGroup%COLUMN
            }
                ExpandableListViewLocation(indexInListView,indexInRow)
        }
    }

    private fun getRowNumber(count:Int):Int{
        if(COLUMN==1){
            return count
        }else{
            // Ceiling of count / COLUMN: 7 files at 3 per row gives floor 2 plus 1 for the
            // remainder, so 3 rows, and 0 gives 0.
            var result = floor(count.toDouble() / COLUMN).toInt()
            if (count % COLUMN != 0) {
                result += 1
            }
            return result
        }
    }
}
