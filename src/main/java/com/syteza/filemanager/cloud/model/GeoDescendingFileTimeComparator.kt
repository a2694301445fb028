/*
 * Orders elements newest first: o2's modifiedTimeMillis is compared to o1's, and both are cast to
 * FileInfo.
 */
package com.syteza.filemanager.cloud.model

import com.syteza.filemanager.absstorage.FileInfo
import java.util.Comparator

class GeoDescendingFileTimeComparator<T> : Comparator<Any> {
    override fun compare(o1: Any, o2: Any) = compareValues((o2 as FileInfo).modifiedTimeMillis, (o1 as FileInfo).modifiedTimeMillis)
}
