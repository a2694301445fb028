/*
 * Sorts file groups by mapping each group to a Long key: a fixed top key for camera, one less for
 * screenshots, and otherwise its lastestTime.
 */
package com.syteza.filemanager.model

import com.syteza.filemanager.absstorage.FileGroup

// Descending order: camera groups first, then screenshots, then the rest by latest time.
class FileGroupComparator : Comparator<FileGroup> {

    override fun compare(o1: FileGroup, o2: FileGroup): Int {
        var result = 0
        // Keys come from o2 and then o1, so the result is reversed; for example, times 200 and 100
        // put the 200 group first.
        val value1 = when (o2.groupName) {
            "camera", "Camera" -> {
                Long.MAX_VALUE
            }

            "screenshots", "Screenshots" -> {
                // Sits one below camera's key, so screenshots come just after camera and ahead of
                // every timed group.
                Long.MAX_VALUE - 1
            }

            else -> o2.lastestTime
        }
        val value2 = when (o1.groupName) {
            "camera", "Camera" -> {
                Long.MAX_VALUE
            }

            "screenshots", "Screenshots" -> {
                Long.MAX_VALUE - 1
            }

            else -> o1.lastestTime
        }

        result = value1.compareTo(value2)
        return result
    }
}
