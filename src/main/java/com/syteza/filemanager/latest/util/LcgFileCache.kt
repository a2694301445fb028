/*
 * Holds process-wide selection state for LcgFile items, keyed by fileId. selectedFiles keeps the
 * objects and selectedIds keeps their ids, and each mutator updates both so that id lookups match
 * the object set. setAllFiles supplies the full list that selectAll(true) copies in and that
 * isAllSelected compares against. It leaves the current selection as it is.
 */
package com.syteza.filemanager.latest.util

import com.syteza.filemanager.sync.LcgFile

object LcgFileCache {
    private var allFiles = HashSet<LcgFile>()

    private val selectedFiles = HashSet<LcgFile>()

    private val selectedIds = HashSet<String>()

    fun clearSelection() {
        selectedFiles.clear()
        selectedIds.clear()
    }

    fun removeFromSelection(info: LcgFile) {
        selectedFiles.removeIf { it.fileId == info.fileId }
        selectedIds.remove(info.fileId)
    }

    fun getSelectedFiles() = selectedFiles

    fun getSelectedCount() = selectedFiles.size

    /**
     * This compares counts only, so it returns true when the full list is empty and nothing is
     * selected.
     */
    fun isAllSelected() = allFiles.size == selectedFiles.size

    fun isSelected(info: LcgFile) = selectedIds.contains(info.fileId)

    fun isIdSelected(fileId: String) = selectedIds.contains(fileId)

    fun addSelected(fileInfo: LcgFile) {
        // Any entry with the same fileId is dropped first, so the newer object replaces the older
        // one instead of sitting beside it.
        selectedFiles.removeIf { it.fileId == fileInfo.fileId }
        selectedFiles.add(fileInfo)
        selectedIds.add(fileInfo.fileId)
    }

    fun addAllSelected(fileInfoList: List<LcgFile>) {
        fileInfoList.forEach { file ->
            selectedFiles.removeIf { it.fileId == file.fileId }
        }
        selectedFiles.addAll(fileInfoList)
        selectedIds.addAll(fileInfoList.map { it.fileId })
    }

    fun selectAll(selected: Boolean) {
        if (selected) {
            selectedFiles.clear()
            selectedIds.clear()
            allFiles.forEach {
                selectedFiles.add(it)
                selectedIds.add(it.fileId)
            }
        } else {
            selectedFiles.clear()
            selectedIds.clear()
        }
    }

    fun setAllFiles(fileList: List<LcgFile>) {
        allFiles.clear()
        allFiles.addAll(fileList)
    }
}
