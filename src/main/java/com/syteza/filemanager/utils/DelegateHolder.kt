package com.syteza.filemanager.utils

/**
 * Process-wide holder. delegate stays null until setDelegate assigns one.
 */
object DelegateHolder {
    @JvmField
    var delegate: RestoreDelegate? = null

    @JvmStatic
    fun setDelegate(delegate: RestoreDelegate) {
        this.delegate = delegate
    }
}
