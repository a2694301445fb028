/*
 * Immutable data for one popup row, compared and copied by value.
 */
package com.syteza.filemanager.widget.fmBottomToolBar

import android.graphics.drawable.Drawable

data class ItemModel(
    val title: String,
    val icon: Drawable?,

    // 数组下标
    val index: Int,
    // 自定义 ID
    val itemId: Int,
    // 是否可点击
    val isEnable: Boolean
)
