/*
 * Refreshes the given file, passing the isPrivate flag through unchanged.
 */
package com.syteza.filemanager.cloud

import com.syteza.filemanager.sync.LcgFile

class ShowDetailsTask(private val lcgFile: LcgFile, private val isPrivate: Boolean) {

    fun run() {
        lcgFile.refresh(isPrivate)
    }
}
