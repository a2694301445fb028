/*
 * Lists apps with an activity that handles MAIN in the LAUNCHER category, marking each as a
 * launcher. An app with several such activities still yields one entry, because seenPackages
 * filters repeats. Entries whose package is a key in dataPkg are authorized and get the mapped
 * URI, and the list is sorted by label.
 */
package com.syteza.filemanager.mirror.utils

import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import com.syteza.filemanager.mirror.utils.AndroidDataAccess.AppAccessInfo

internal fun launcherAppItems(
    pm: PackageManager,
    dataPkg: HashMap<String, Uri>
): ArrayList<AppAccessInfo> {
    val appList = ArrayList<AppAccessInfo>()
    val seenPackages: MutableSet<String?> = HashSet<String?>()
    // This query matches the activities that a home screen offers as app entry points.
    val intent: Intent = Intent(Intent.ACTION_MAIN)
    intent.addCategory(Intent.CATEGORY_LAUNCHER)
    val allApps: MutableList<ResolveInfo?> = pm.queryIntentActivities(intent, 0)

    for (resolveInfo in allApps) {
        val pkgName = resolveInfo!!.activityInfo.packageName
        if (!seenPackages.contains(pkgName)) {
            val appItem = AppAccessInfo()
            appItem.packageName = pkgName
            appItem.isLauncher = true
            appItem.isAuthorized = dataPkg.containsKey(pkgName)
            if (appItem.isAuthorized) {
                appItem.uri = dataPkg[pkgName]
            }
            appList.add(appItem)
            seenPackages.add(pkgName)
        }
    }

    // Lists with zero or one entry skip sorting, and longer lists are ordered by label with null
    // labels first.
    if (appList.size > 1) appList.sortWith(AppItemComparator())

    return appList
}
