/*
 * Keeps process-wide selection state for RecycleFile items, keyed by oriFilePath. selectedFiles
 * holds the objects and selectedPaths holds their paths, and each mutator changes both together.
 */
package com.syteza.filemanager.latest.util

import com.syteza.filemanager.mirror.data.entities.RecycleFile

object RecycleFileCache {
    private var allFiles = HashSet<RecycleFile>()

    private val selectedFiles = HashSet<RecycleFile>()

    private val selectedPaths = HashSet<String>()

    fun clearSelection() {
        selectedFiles.clear()
        selectedPaths.clear()
    }

    fun removeFromSelection(info: RecycleFile) {
        selectedFiles.removeIf { it.oriFilePath == info.oriFilePath }
        selectedPaths.remove(info.oriFilePath)
    }

    /**
     * Returns the live set rather than a copy, so the caller sees later changes to the selection.
     */
    fun getSelectedFiles() = selectedFiles

    fun getSelectedCount() = selectedFiles.size

    fun isAllSelected() = allFiles.size == selectedFiles.size

    fun isSelected(info: RecycleFile) = selectedPaths.contains(info.oriFilePath)

    fun isPathSelected(oriFilePath: String) = selectedPaths.contains(oriFilePath)

    fun addSelected(fileInfo: RecycleFile) {
        // Removing by path before adding means that selecting a file again replaces the stored
        // object for that path instead of adding a second one.
        selectedFiles.removeIf { it.oriFilePath == fileInfo.oriFilePath }
        selectedFiles.add(fileInfo)
        selectedPaths.add(fileInfo.oriFilePath)
    }

    fun selectAll(selected: Boolean) {
        if (selected) {
            selectedFiles.clear()
            selectedPaths.clear()
            allFiles.forEach {
                selectedFiles.add(it)
                selectedPaths.add(it.oriFilePath)
            }
        } else {
            selectedFiles.clear()
            selectedPaths.clear()
        }
    }

    /**
     * Replaces the full list that selectAll(true) copies from and that isAllSelected counts
     * against. The current selection is not changed.
     */
    fun setAllFiles(fileList: List<RecycleFile>) {
        allFiles.clear()
        allFiles.addAll(fileList)
    }
}
