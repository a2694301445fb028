/*
 * Maps each file category to a fixed English label that does not use resources.
 */
package com.syteza.filemanager.fileCategory.other

fun FileCategory.toLabel() = when (this) {
    FileCategory.AUDIO -> "Audio"
    FileCategory.APK -> "APK"
    FileCategory.ZIP -> "Zip"
    FileCategory.OTHER -> "Other"
}
