/*
 * Logs the chosen path, then passes it to the fragment's onPathSelected on the caller's thread.
 */
package com.syteza.filemanager.cloud

import com.lenovo.leos.cloud.lcp.common.util.LogUtil

class SelectPathTask(private val path: String, private val fragment: NStorageDetailFragment) {

    fun run() {
        LogUtil.d("NStorageDetailFragment", "selectPath: $path")
        fragment.onPathSelected(path)
    }
}
