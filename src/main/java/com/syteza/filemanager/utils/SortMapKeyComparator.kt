/*
 * Compares two non-null strings in their natural lexicographic order.
 */
package com.syteza.filemanager.utils

import java.util.Comparator

internal class SortMapKeyComparator : Comparator<String> {
    override fun compare(o1: String, o2: String): Int {
        return compareValues(o1, o2)
    }
}
