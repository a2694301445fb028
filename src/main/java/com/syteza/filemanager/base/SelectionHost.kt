/*
 * Contract for a screen with a multi-select mode: turning it on or off, marking items by path, and
 * counting the selected items.
 */
package com.syteza.filemanager.base

interface SelectionHost {
    /** 切换多选模式 */
    fun setSelectionMode(enabled: Boolean)

    /** 更新 item 的选中状态 */
    fun updateSelection(selected: Boolean, filePath: String, isDir: Boolean)

    /** 已选数量 */
    fun getSelectedCount(): Int
}
