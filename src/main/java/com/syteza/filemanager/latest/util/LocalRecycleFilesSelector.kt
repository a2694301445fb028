/*
 * Tracks a process-wide selection over a list of RecycleFile items, keyed by oriFilePath.
 * updateDataSet supplies the full list that selectAll copies and isAllSelected measures against.
 * Each mutator changes selectedFiles and selectedFilePath together, so path lookups in isSelected
 * agree with the objects from getSelected.
 */
package com.syteza.filemanager.latest.util

import com.syteza.filemanager.mirror.data.entities.RecycleFile

object LocalRecycleFilesSelector {

    private var fileListSet = hashSetOf<RecycleFile>()

    private val selectedFiles = hashSetOf<RecycleFile>()

    /**
     * Path set kept beside selectedFiles so isSelected can test a path without scanning the
     * objects.
     */
    private val selectedFilePath = hashSetOf<String>()

    fun updateDataSet(fileList: List<RecycleFile>) {
        fileListSet.clear()
        fileListSet.addAll(fileList)
    }

    fun isSelected(info: RecycleFile) = selectedFilePath.contains(info.oriFilePath)

    fun isSelected(oriFilePath: String) = selectedFilePath.contains(oriFilePath)

    fun selectAll(selectAll: Boolean) {
        if (selectAll) {
            selectedFiles.clear()
            selectedFilePath.clear()
            fileListSet.forEach {
                selectedFiles.add(it)
                selectedFilePath.add(it.oriFilePath)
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

    fun select(fileInfo: RecycleFile) {
        selectedFiles.removeIf {
            it.oriFilePath == fileInfo.oriFilePath
        }
        selectedFiles.add(fileInfo)
        selectedFilePath.add(fileInfo.oriFilePath)
    }

    fun select(fileInfoList: List<RecycleFile>) {
        // Entries matching any incoming path are removed before the bulk add, so each path in the
        // list ends up holding the object passed here.
        fileInfoList.forEach { fileInfo ->
            selectedFiles.removeIf {
                it.oriFilePath == fileInfo.oriFilePath
            }
        }
        selectedFiles.addAll(fileInfoList)
        selectedFilePath.addAll(fileInfoList.map { it.oriFilePath })
    }

    fun disSelect(info: RecycleFile) {
        selectedFiles.removeIf {
            it.oriFilePath == info.oriFilePath
        }
        selectedFilePath.remove(info.oriFilePath)
    }

    fun getSelected() = selectedFiles

    fun getSelectedCount() = selectedFiles.size

    /**
     * Compares sizes only; with an empty data set and nothing selected it is true.
     */
    fun isAllSelected() = fileListSet.size == selectedFiles.size

    fun isPartSelected() = getSelectedCount() > 0

}
