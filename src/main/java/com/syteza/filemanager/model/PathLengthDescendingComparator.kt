package com.syteza.filemanager.model

import com.syteza.filemanager.sync.LcgFile
import java.util.Comparator

// Orders files so that longer paths come first.
class PathLengthDescendingComparator : Comparator<LcgFile> {
    /**
     * Arguments are swapped so longer paths sort first; equal lengths return zero, keeping ties
     * unordered.
     */
    override fun compare(file1: LcgFile, file2: LcgFile): Int = compareValues(file2.fullPath.length, file1.fullPath.length)
}
