/*
 * Routes clicks on each menu item's action view to the listener; items without an action view get
 * no listener.
 */
package com.syteza.filemanager.utils

import android.view.Menu
import android.view.MenuItem
import android.view.View

fun Menu.setItemClickListener(listener: (MenuItem) -> Unit) {
    for (i: Int in 0 until size()) {
        val item = getItem(i)
        item.actionView?.setOnClickListener(View.OnClickListener { v -> listener(item) })
    }
}
