/*
 * Marks where a search result file is kept: on the device, in the cloud, or remote.
 */
package com.syteza.filemanager.aiSearch.xiaotian

enum class FileType {
    /**
     * 本地的
     */
    LOCAL,

    /**
     * 云端的
     */
    CLOUD,
    /**
     * 远端的
     */
    REMOTE
}
