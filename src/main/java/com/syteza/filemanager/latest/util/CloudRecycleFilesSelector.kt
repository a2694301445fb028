/*
 * Tracks a process-wide selection over a list of LcgFile items, keyed by fileId. updateDataSet
 * supplies the full list that selectAll copies and isAllSelected measures against. Every mutator
 * changes selectedFiles and selectedFilePath together, so the id lookups in isSelected match the
 * objects returned by getSelected.
 */
package com.syteza.filemanager.latest.util

import com.syteza.filemanager.sync.LcgFile

object CloudRecycleFilesSelector {

    private var fileListSet = hashSetOf<LcgFile>()

    private val selectedFiles = hashSetOf<LcgFile>()

    /**
     * Id set kept beside selectedFiles so isSelected can test an id without scanning the objects.
     */
    private val selectedFilePath = hashSetOf<String>()

    fun updateDataSet(fileList: List<LcgFile>) {
        fileListSet.clear()
        fileListSet.addAll(fileList)
    }

    fun isSelected(info: LcgFile) = selectedFilePath.contains(info.fileId)

    fun isSelected(fileId: String) = selectedFilePath.contains(fileId)

    fun selectAll(selectAll: Boolean) {
        if (selectAll) {
            selectedFiles.clear()
            selectedFilePath.clear()
            fileListSet.forEach {
                selectedFiles.add(it)
                selectedFilePath.add(it.fileId)
            }
        } else {
            selectedFiles.clear()
            selectedFilePath.clear()
        }
    }

    fun clearSelected() {
        selectedFiles.clear()
        selectedFilePath.clear()
    }

    fun select(fileInfo: LcgFile) {
        // Any entry with the same fileId is dropped first, so a newer object for an
        // already-selected id replaces the old one.
        selectedFiles.removeIf {
            it.fileId == fileInfo.fileId
        }
        selectedFiles.add(fileInfo)
        selectedFilePath.add(fileInfo.fileId)
    }

    fun select(fileInfoList: List<LcgFile>) {
        fileInfoList.forEach { fileInfo ->
            selectedFiles.removeIf {
                it.fileId == fileInfo.fileId
            }
        }
        selectedFiles.addAll(fileInfoList)
        selectedFilePath.addAll(fileInfoList.map { it.fileId })
    }

    fun disSelect(info: LcgFile) {
        selectedFiles.removeIf {
            it.fileId == info.fileId
        }
        selectedFilePath.remove(info.fileId)
    }

    fun getSelected() = selectedFiles

    fun getSelectedCount() = selectedFiles.size

    /**
     * Compares sizes only; with an empty data set and nothing selected it is true.
     */
    fun isAllSelected() = fileListSet.size == selectedFiles.size

    fun isPartSelected() = getSelectedCount() > 0

}
