/*
 * Passes the file and privacy flag straight to refreshInfo.
 */
package com.syteza.filemanager.cloud.model

import com.syteza.filemanager.sync.LcgFile

fun CloudViewModel.getInfoTask(lcgFile: LcgFile, isPrivate: Boolean) {
    refreshInfo(lcgFile, isPrivate)
}
