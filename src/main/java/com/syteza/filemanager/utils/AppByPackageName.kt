/*
 * Equality and hash use only packageName, so equal package names give equal, interchangeable
 * models.
 */
package com.syteza.filemanager.utils

class AppByPackageName(val packageName: String) : AppIconModel() {
    override fun equals(other: Any?): Boolean {
        return packageName == (other as? AppByPackageName)?.packageName
    }

    override fun hashCode(): Int {
        return packageName.hashCode()
    }
}
