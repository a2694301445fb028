package com.syteza.filemanager.utils

/**
 * What the app-icon loader draws: the icon inside an APK file, or the icon of an installed
 * package.
 */
sealed class AppIconModel

/** The icon of the APK file at [apkPath]. */
data class ApkIconModel(val apkPath: String) : AppIconModel()

/** The icon of the installed package [packageName], e.g. an Android/data folder's owner. */
data class PathGlideModel(val packageName: String) : AppIconModel()
