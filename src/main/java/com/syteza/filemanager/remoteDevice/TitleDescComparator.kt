/*
 * Orders group headers by title in descending natural string order, so larger titles come first.
 */
package com.syteza.filemanager.remoteDevice

import java.util.Comparator

class TitleDescComparator : Comparator<RemoteFileListAdapter.HeaderModel> {
    override fun compare(
        lhs: RemoteFileListAdapter.HeaderModel,
        rhs: RemoteFileListAdapter.HeaderModel
    ): Int {
        return compareValues(rhs.title, lhs.title)
    }
}
