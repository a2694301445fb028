/*
 * Holds a listener delegate and a push delegate in mutable static fields that Java code can read
 * and set directly.
 */
package com.syteza.filemanager.utils

object DelegateHolder {
    @JvmField
    var delegate: ClusterListener? = null

    @JvmField
    var pushDelegate: PushDelegate? = null

    @JvmStatic
    fun setDelegate(delegate: ClusterListener) {
        this.delegate = delegate
    }
}
