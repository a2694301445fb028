/*
 * Sort key that negates isLauncher, so launcher apps (false) sort first in ascending order.
 */
package com.syteza.filemanager.mirror.utils

private object AppOn13SortKeyNotLauncher : Function1<AndroidDataAccess.AppAccessInfo, Comparable<*>> {
    override fun invoke(app: AndroidDataAccess.AppAccessInfo): Comparable<*> {
        return !app.isLauncher
    }
}
