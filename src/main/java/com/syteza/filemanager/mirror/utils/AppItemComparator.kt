/*
 * Orders app entries by label, and compareValues puts a null label before any non-null one.
 */
package com.syteza.filemanager.mirror.utils

internal class AppItemComparator : Comparator<AndroidDataAccess.AppAccessInfo> {
    override fun compare(
        o1: AndroidDataAccess.AppAccessInfo,
        o2: AndroidDataAccess.AppAccessInfo
    ): Int {
        return compareValues(o1.label, o2.label)
    }
}
