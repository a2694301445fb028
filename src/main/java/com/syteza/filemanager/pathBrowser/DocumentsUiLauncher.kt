/*
 * Decides whether the Android data directory should be opened in the system DocumentsUI app, and
 * launches it there. shouldUseDocumentsUi gates this on SDK level and security patch.
 * openInDocumentsUi asks findDocumentsUiIntent for a FilesActivity intent that resolves, and shows
 * a toast when there is none.
 */
package com.syteza.filemanager.pathBrowser

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build

import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.R
import com.syteza.filemanager.mirror.utils.AndroidDataAccess
import com.syteza.filemanager.utils.ToastUtils
import com.syteza.filemanager.utils.ZuiUtils

import java.time.LocalDate
import java.time.format.DateTimeFormatter

fun AndroidDataAccess.shouldUseDocumentsUi(): Boolean {
    val securityPatchDateStr = Build.VERSION.SECURITY_PATCH
    val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")

    // A missing or unparseable patch string makes the whole check return false instead of
    // throwing.
    val securityPatchLevel = runCatching { LocalDate.parse(securityPatchDateStr, formatter) }
        .getOrElse {
            LogUtil.d("isOpenByDocumentsUI", "failed: $it")
            return false
        }
    val releasedDate = LocalDate.parse("2024-02-01", formatter)
    LogUtil.d("isOpenByDocumentsUI", "security patch: $securityPatchDateStr")

    // True on API 34 and later, or on older releases whose patch is on or after the fixed cutoff,
    // but in both cases only while ZuiUtils.isAuthorized() is false.
    return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE ||
            !securityPatchLevel.isBefore(releasedDate))
            && !ZuiUtils.isAuthorized()
}

fun AndroidDataAccess.openInDocumentsUi(activity: Activity) {
    findDocumentsUiIntent(activity)?.also {
        activity.startActivity(it)
    } ?: run {
        ToastUtils.showToastMessage(activity, activity.getString(R.string.not_found_system_app))
    }
}

private fun findDocumentsUiIntent(activity: Activity): Intent? {
    val packages = listOf(
        "com.android.documentsui",
        "com.google.android.documentsui"
    )
    val uri = AndroidDataAccess.toUri(AndroidDataAccess.getAndroidDataPath())
    val pm: PackageManager = activity.packageManager
    // Packages are tried in order, so the AOSP package wins when both resolve; null means neither
    // has a matching FilesActivity.
    packages.forEach { pck ->
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setClassName(pck, "com.android.documentsui.files.FilesActivity")
            data = uri
        }
        if (pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            return intent
        }
    }
    return null
}
