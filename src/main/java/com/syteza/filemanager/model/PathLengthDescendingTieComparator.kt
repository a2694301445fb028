package com.syteza.filemanager.model

import com.syteza.filemanager.sync.LcgFile
import java.util.Comparator

// Orders files so that longer paths come first.
class PathLengthDescendingTieComparator : Comparator<LcgFile> {
    /**
     * Equal path lengths compare as zero, so a stable sort keeps tied files in input order.
     */
    override fun compare(file1: LcgFile, file2: LcgFile): Int = compareValues(file2.fullPath.length, file1.fullPath.length)
}
