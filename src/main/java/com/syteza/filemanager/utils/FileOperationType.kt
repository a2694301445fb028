/*
 * Enumerates six operation scopes: local, cloud, remote and three mixed combinations.
 */
package com.syteza.filemanager.utils

enum class FileOperationType {
    LOCAL,
    CLOUD,
    REMOTE,
    LOCAL_CLOUD,
    MIX_REMOTE,
    MIX_ALL
}
