/*
 * Callback reporting a view type, target type string and optional entry.
 */
package com.syteza.filemanager.cloud.view

interface ReportListener {
    fun onReport(viewType: Int, targetType: String, entry: Any?)
}
