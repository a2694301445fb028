/*
 * Sort key that picks an app's label and returns a null label unchanged.
 */
package com.syteza.filemanager.mirror.utils

private object AppOn13SortKeyLabel : Function1<AndroidDataAccess.AppAccessInfo, Comparable<*>?> {
    override fun invoke(app: AndroidDataAccess.AppAccessInfo): Comparable<*>? {
        return app.label
    }
}
