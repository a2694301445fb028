/*
 * Decides whether the app's Android data folder should be opened in the system DocumentsUI instead
 * of in-app, based on the security patch level and a platform flag. It also launches DocumentsUI
 * at that folder through the first installed DocumentsUI package.
 */
package com.syteza.filemanager.pathBrowser

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build

import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.R
import com.syteza.filemanager.mirror.utils.AndroidDataAccess
import com.syteza.filemanager.utils.ToastUtil
import com.syteza.filemanager.utils.XUIUtil

import java.time.LocalDate
import java.time.format.DateTimeFormatter

/**
 * True only when the patch level parses, is not earlier than the fixed limit, and `XUIUtil` does
 * not report the data-access fix.
 */
fun AndroidDataAccess.isOpenByDocumentsUI(): Boolean {
    val patchTimeString = Build.VERSION.SECURITY_PATCH
    val limitedAccessTimeString = "2024-02-01"
    val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
    val patchTime = try {
        LocalDate.parse(patchTimeString, formatter)
    } catch (e: Throwable) {
        LogUtil.d("isOpenByDocumentsUI", "failed: $e")
        return false
    }
    val limitedAccessTime = LocalDate.parse(limitedAccessTimeString, formatter)
    LogUtil.d("isOpenByDocumentsUI", "security patch: $patchTimeString")
    // The check is strict, so a patch dated exactly on the limit passes on to the flag check.
    if (patchTime.isBefore(limitedAccessTime)) {
        return false
    }

    val isFixAndroidDataAuth = XUIUtil.getIsFixAndroidDataAuth()

    return !isFixAndroidDataAuth
}

/**
 * Tries the packages in order and returns the first intent that resolves, so the stock package
 * wins when both exist.
 */
private fun findDocumentsUiIntent(activity: Activity): Intent? {
    val packageNames = arrayOf("com.android.documentsui", "com.google.android.documentsui")
    val documentsUIFilesActivity = "com.android.documentsui.files.FilesActivity"
    val uri = AndroidDataAccess.toUri(AndroidDataAccess.getAndroidDataPath())

    for (packageName in packageNames) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setClassName(packageName, documentsUIFilesActivity)
        intent.data = uri

        // Checks that the explicit class exists in this package and accepts the data URI before
        // the intent is returned.
        if (activity.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            return intent
        }
    }

    return null
}

fun AndroidDataAccess.openAndroidDataInDocumentsUI(activity: Activity) {
    val intent = findDocumentsUiIntent(activity)
    if (intent != null) {
        activity.startActivity(intent)
    } else {
        ToastUtil.show(activity, activity.getString(R.string.open_failed))
    }
}
