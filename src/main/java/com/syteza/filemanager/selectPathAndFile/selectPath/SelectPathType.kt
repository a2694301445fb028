/*
 * Enumerates four purposes for picking a target path, paste among them.
 */
package com.syteza.filemanager.selectPathAndFile.selectPath

enum class SelectPathType {
    PASTE,
    UNZIP,
    SAFE_BOX_MOVE_OUT,
    ZIP
}
