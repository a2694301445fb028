/*
 * Declares hooks for refreshing content and for entering and leaving action mode.
 */
package com.syteza.filemanager.base

interface ActionModeCallbacks {
    fun refresh()
    fun onEnterActionMode()
    fun onExitActionMode()
}
