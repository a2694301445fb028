/*
 * Orders FileInfo newest first by modifiedTimeMillis, because o2 is compared before o1.
 */
package com.syteza.filemanager.cloud.model

import com.syteza.filemanager.absstorage.FileInfo

class ModifiedTimeComparator: Comparator<FileInfo> {
    override fun compare(o1: FileInfo, o2: FileInfo): Int {
        return compareValues(o2.modifiedTimeMillis, o1.modifiedTimeMillis)
    }
}
