/*
 * Shows grouped files with each group collapsed to its first child row until the group is
 * expanded. It does this by reducing the parent's child count to 1. Expansion flags live in a
 * BooleanArray indexed by group position. syncExpandedState resizes the array before each toggle,
 * and the array is saved to and restored from a Bundle. The reduced child counts drive the
 * flat-position mapping in getGroupPosition and getItemPosition. getItemPosition(info) walks the
 * same layout to return a file's row and column. Click and shown reporting and top padding are
 * overridden to do nothing.
 */
package app.ui.expandable

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.lastlist.adapter.LastUpdateFileAdapter2
import com.lenovo.leos.cloud.lcp.R
import com.syteza.filemanager.BaseFileInfo
import com.syteza.filemanager.ImagePre.ImagePosition
import com.syteza.filemanager.absstorage.BaseFileInfoGroup
import com.syteza.filemanager.utils.DataFormatUtils
import kotlin.math.min

/**
 * 可展开分组的文件adapter，分组折叠时只显示一行子项
 */
class ExpandableFileAdapter(context: Context, fragment: Fragment) :
    LastUpdateFileAdapter2(context, fragment) {
    /**
     * Null until restored or first toggled, and null means every group is collapsed; indices past
     * its end also count as collapsed.
     */
    private var expandedGroups: BooleanArray? = null
    protected override fun shouldHideDivider(groupPosition: Int): Boolean {
        // Uses the parent's real count, so the divider is hidden only for groups with at most one
        // file, not merely for collapsed ones.
        return super.getChildrenCount(groupPosition) <= 1
    }

    protected override fun setTopPadding(view: LinearLayout?) {
    }

    protected override fun reportFileClick(info: BaseFileInfo?, group: BaseFileInfoGroup?) {
    }

    protected override fun reportGroupShown(group: BaseFileInfoGroup?) {
    }

    fun restoreState(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            // A restored array may not match the current group count; reads treat missing indices
            // as collapsed, and the next toggle resizes the array.
            expandedGroups = savedInstanceState.getBooleanArray(EXPANDED_GROUP)
        }
    }

    fun saveState(outState: Bundle) {
        if (expandedGroups != null) {
            outState.putBooleanArray(EXPANDED_GROUP, expandedGroups)
        }
    }

    private fun countRows(count: Int): Int {
        val column = columnCount
        if (column == 1) {
            return count
        }
        // Ceiling division: 7 items in 3 columns gives floor 2 plus 1 for the remainder, so 3
        // rows.
        var rows = Math.floor(count.toDouble()/ column).toInt()
        if (count % columnCount != 0) {
            rows++
        }
        return rows
    }

    fun toggleGroup(groupPosition: Int): Boolean {
        val changed =
            if (isGroupExpanded(groupPosition)) collapseGroup(groupPosition) else expandGroup(
                groupPosition
            )
        // Only a real change redraws; trying to expand a group with a single file returns false
        // and leaves the list as is.
        if (changed) {
            notifyDataSetChanged()
        }
        return changed
    }

    // 收起分组
    private fun collapseGroup(groupPos: Int): Boolean {
        // Syncing first makes groupPos a valid index; if groups is null the array becomes null,
        // nothing is written, and true is still returned.
        syncExpandedState()
        expandedGroups?.let {
            it[groupPos] = false
        }
        return true
    }

    // 只有多于一个子项的分组才能展开
    private fun expandGroup(groupPos: Int): Boolean {
        syncExpandedState()
        // The parent's count is needed because this adapter's own getChildrenCount returns 1 while
        // the group is collapsed.
        if (super.getChildrenCount(groupPos) > 1) {
            expandedGroups?.let {
                it[groupPos] = true
            }
            return true
        }
        return false
    }

    override fun isGroupExpanded(groupPosition: Int): Boolean {
        return expandedGroups != null && groupPosition in expandedGroups!!.indices && expandedGroups!![groupPosition]
    }

    // 同步展开状态
    private fun syncExpandedState() {
        // Flags are kept by index, and new indices start false: old [true,false] with 3 groups
        // becomes [true,false,false].
        if (expandedGroups == null || expandedGroups!!.size != groups?.size) {
            val oldExpanded = expandedGroups
            val newGroups =
                if (groups == null) null else BooleanArray(
                    groups?.size ?: 0
                )
            for (newI in 0 until (groups?.size ?: 0)) {
                newGroups!![newI] =
                    oldExpanded != null && newI >= 0 && newI <= oldExpanded.lastIndex && oldExpanded[newI]
            }
            expandedGroups = newGroups
        }
    }

    override fun getGroupViewType(): Int {
        return getGroupType(0)
    }

    /**
     * Each group spans one header slot plus its possibly collapsed children; with counts 1 and 3,
     * group 0 covers flat positions 0-1 and group 1 covers 2-5, so 4 maps to 1, and anything past
     * the end returns -1.
     */
    override fun getGroupPosition(flatPosition: Int): Int {
        var groupBase = 0
        for (i in 0 until groupCount) {
            val childrenCount = getChildrenCount(i)
            if (flatPosition >= groupBase
                && flatPosition <= groupBase + childrenCount
            ) {
                return i
            }
            groupBase += childrenCount + 1
        }
        return -1
    }

    override fun createGroupView(parent: ViewGroup, viewType: Int): View {
        val view: View =
            inflater.inflate(R.layout.item_container_file_for_groupspinnerview_open, parent, false)
        view.findViewById<View>(R.id.divider).visibility = View.VISIBLE
        view.tag = GroupViewHolder(view)
        return view
    }

    protected override fun getItemBottomPadding(): Int {
        return context.resources.getDimensionPixelOffset(R.dimen.item_container_file_padding_bottom_small)
    }

    /**
     * The same walk as getGroupPosition, but it returns the group's header flat position, so 4 in
     * that example gives 2.
     */
    override fun getItemPosition(flatPosition: Int): Int {
        var groupBase = 0
        for (i in 0 until groupCount) {
            val childrenCount = getChildrenCount(i)
            if (flatPosition >= groupBase
                && flatPosition <= groupBase + childrenCount
            ) {
                return groupBase
            }
            groupBase += childrenCount + 1
        }
        return -1
    }

    override fun bindGroupView(view: View, position: Int) {
        val holder = view.tag
        // A view whose tag is not a GroupViewHolder is left unbound.
        val viewHolder = holder as? GroupViewHolder ?: return
        bindGroupHeader(viewHolder, position)
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        val childrenCountDef = super.getChildrenCount(groupPosition)
        val hasChild =
            expandedGroups != null && groupPosition >= 0 && groupPosition <= expandedGroups!!.lastIndex && expandedGroups!![groupPosition]
        // Five files give 1 while collapsed and 5 once expanded; an empty group gives 0.
        return if (hasChild || childrenCountDef < 1) childrenCountDef else 1
    }

    override fun setDateText(
        dateView: TextView?,
        file: BaseFileInfo
    ) {
        dateView?.let {
            it.visibility = View.VISIBLE
            it.text = DataFormatUtils.formatDate(
                file.modifiedTime,
                "yyyy/M/d"
            )
        }
    }

    override fun setPathText(pathView: TextView?, file: BaseFileInfo, hasDir: Boolean) {
        if (pathView != null) {
            pathView.visibility = View.VISIBLE
        }
        // The path view shows the modification time as HH:mm instead of a path.
        pathView?.text = DataFormatUtils.formatDate(file.modifiedTime, "HH:mm")
    }

    fun getItemPosition(info: BaseFileInfo): ImagePosition? {
        var groupPosition = -1
        var childPosition = -1
        var row = -1
        var column = -1
        for (i in 0 until groups.size) {
            val group = groups[i]
            val files = group!!.fileInfos
            // Counts this group's header row; row ends as the header or child row just before the
            // match.
            row++
            if (isGroupExpanded(i)) {
                // 全部展开
                for (j in files.indices) {
                    val file = files[j]
                    if (info.baseId == file.baseId) {
                        groupPosition = i
                        childPosition = j
                        break
                    }
                }
            } else {
                // 只检查第一行
                if (files.isEmpty()) {
                    continue
                }
                // A collapsed group shows only its first columnCount files, so a file beyond them
                // is not found here.
                val subList = files.subList(0, min(files.size, columnCount))
                run {
                    var j = 0
                    for (file in subList) {
                        if (info.baseId == file.baseId) {
                            childPosition = j
                            break
                        }
                        j++
                    }
                    // Resets groupPosition for every collapsed group, so it is set only when this
                    // group holds the match.
                    groupPosition = if (childPosition == -1) -1 else i
                }
                if (groupPosition == -1) {
                    // 折叠的分组占一行子项
                    row++
                }
            }
            if (groupPosition == -1) {
                if (isGroupExpanded(i)) {
                    // An expanded group without the match adds all its child rows, for example 7
                    // files in 3 columns add 3.
                    row += countRows(group.fileCount)
                }
            } else {
                break
            }
        }
        if (groupPosition == -1) {
            return null
        }
        position@ run {
            // 摆放位置 计算横纵
            var column1 = 0
            // With 3 columns and a match at child 4 of an expanded first group, row is 0 plus
            // countRows(5) = 2 and column is 4 % 3 = 1.
            column1 = if (columnCount == 1) {
                row + childPosition + 1
            } else {
                row + countRows(childPosition + 1)
            }
            row = column1
            column = childPosition % columnCount
        }
        return ImagePosition(row, column)
    }

    companion object {
        // 展开状态的保存键
        private const val EXPANDED_GROUP = "EXPANDED_GROUP"
    }
}
