/*
 * Extensions that route clicks and enabled state through each menu item's action view instead of
 * the menu's own selection callback; items without an action view are skipped, and the enable
 * helpers change only the child with id icon.
 */
package com.syteza.filemanager.utils

import android.view.Menu
import android.view.MenuItem
import android.view.View

/*
* 处理 actionLayout 的 Menu 点击事件
* */
fun Menu.setActionLayoutMenuItemsClickListener(listener: (menuItem: MenuItem) -> Unit) {
    for (pos in 0 until size()) {
        val menuItem = getItem(pos)
        menuItem.actionView?.setOnClickListener { listener(menuItem) }
    }
}

/*
* 设置MenuItem ActionView ImageView 的状态
* */
fun Menu.setActionViewEnable(enable: Boolean, index: Int) {
    // Out-of-range indices are ignored instead of reaching getItem.
    if (index >= size()) {
        return
    }
    val item = getItem(index)
    val view = item.actionView?.findViewById<View>(R.id.icon)
    view?.isEnabled = enable
}

/*
* 设置所有MenuItem ActionView ImageView 的状态
* */
fun Menu.setActionViewEnable(enable: Boolean) {
    for (pos in 0 until size()) {
        val item = getItem(pos)
        val view = item.actionView?.findViewById<View>(R.id.icon)
        view?.isEnabled = enable
    }
}
