/*
 * Returns one shared list of five toggles, built once, ordered Five, One, Four, Two, Three.
 */
@file:JvmName("DrawerItems")

package app.drawer

import app.base.ToggleBase

private val items = listOf(DrawerItemFive(), DrawerItemOne(), DrawerItemFour(), DrawerItemTwo(), DrawerItemThree())

fun getItems(): List<ToggleBase> {
    return items
}
