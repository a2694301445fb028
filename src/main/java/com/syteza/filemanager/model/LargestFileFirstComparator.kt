/*
 * Orders LcgFile items by size, largest first, and casts each element, so an element that is not
 * an LcgFile throws.
 */
package com.syteza.filemanager.model

import com.syteza.filemanager.sync.LcgFile
import java.util.Comparator

class LargestFileFirstComparator<T> : Comparator<T> {
    override fun compare(p0: T, p1: T): Int {
        // 按 size 排序
        return (p1 as LcgFile).size.compareTo((p0 as LcgFile).size)
    }
}
