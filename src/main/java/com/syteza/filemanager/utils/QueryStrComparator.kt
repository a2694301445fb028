/*
 * Compares strings in natural order, with null sorting before any non-null value.
 */
package com.syteza.filemanager.utils

import java.util.Comparator

private class QueryStrComparator : Comparator<String> {
    override fun compare(o1: String?, o2: String?): Int {
        return compareValues(o1, o2)
    }
}
