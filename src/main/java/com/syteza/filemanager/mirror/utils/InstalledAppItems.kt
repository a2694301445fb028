/*
 * Builds one entry per installed application, and none is marked as a launcher. An entry is
 * authorized, with the URI mapped to it, only when its package is a key in dataPkg. A package name
 * already in seenPackages is skipped.
 */
package com.syteza.filemanager.mirror.utils

import android.content.pm.PackageManager
import android.net.Uri
import com.syteza.filemanager.mirror.utils.AndroidDataAccess.AppAccessInfo

internal fun installedAppItems(
    pm: PackageManager,
    dataPkg: HashMap<String, Uri>
): ArrayList<AppAccessInfo> {
    val appList = ArrayList<AppAccessInfo>()
    val seenPackages: MutableSet<String?> = HashSet<String?>()
    // The list keeps the order the package manager returns, and nothing is sorted here.
    val allApps = pm.getInstalledApplications(0)
    for (resolveInfo in allApps) {
        val pkgName = resolveInfo.packageName
        if (!seenPackages.contains(pkgName)) {
            val appItem = AppAccessInfo()
            appItem.packageName = pkgName
            appItem.isLauncher = false
            appItem.isAuthorized = dataPkg.containsKey(pkgName)
            if (appItem.isAuthorized) {
                appItem.uri = dataPkg[pkgName]
            }
            appList.add(appItem)
            seenPackages.add(pkgName)
        }
    }
    return appList
}
