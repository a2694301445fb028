package com.syteza.filemanager.base

// interface for sub fragment to operate
interface IFragmentOpInterface {
    /**
     * Lets a sub fragment check whether it is the page currently shown before it updates the
     * shared bar.
     */
    val currentFragmentPosition: Int

    fun updateEditingState(selected: Boolean, barTitle: String, barOpSelectedAll: Boolean)
    fun enableMenuItem(enable: Boolean)
}
