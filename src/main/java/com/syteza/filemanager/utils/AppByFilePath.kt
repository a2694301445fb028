/*
 * Equality and hash use only filePath, so two instances naming the same file count as one model.
 */
package com.syteza.filemanager.utils

class AppByFilePath(val filePath: String) : AppIconModel() {
    override fun equals(other: Any?): Boolean {
        return filePath == (other as? AppByFilePath)?.filePath
    }

    override fun hashCode(): Int {
        return filePath.hashCode()
    }
}
