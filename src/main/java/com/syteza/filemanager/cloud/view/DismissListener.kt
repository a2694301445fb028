/*
 * Callback for dismissal, adding onDismiss to the report callback.
 */
package com.syteza.filemanager.cloud.view

interface DismissListener : ReportListener {
    fun onDismiss()
}
