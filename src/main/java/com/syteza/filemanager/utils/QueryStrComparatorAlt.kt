/*
 * Same natural string ordering as QueryStrComparator; null values sort first.
 */
package com.syteza.filemanager.utils

import java.util.Comparator

private class QueryStrComparatorAlt : Comparator<String> {
    override fun compare(o1: String?, o2: String?): Int {
        return compareValues(o1, o2)
    }
}
