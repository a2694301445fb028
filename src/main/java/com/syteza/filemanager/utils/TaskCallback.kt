package com.syteza.filemanager.utils

/**
 * The two actions of a path text made clickable by TextClickSpanUtil: onStart runs when the
 * primary link is tapped, onComplete when the secondary link (the copy icon) is tapped.
 */
interface TaskCallback {
    fun onStart()
    fun onComplete()
}
