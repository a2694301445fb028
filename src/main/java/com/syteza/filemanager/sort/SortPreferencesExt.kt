/*
 * Fragment extensions that read and write a page's sort settings through SortPreferences; the
 * Fragment receiver is never used, and the page string alone keys each value.
 */
package com.syteza.filemanager.sort

import androidx.core.content.edit
import androidx.fragment.app.Fragment

fun Fragment.getOrderType(page: String): Sort.OrderType {
    return SortPreferences.getOrderType(page)
}

fun Fragment.setOrderType(page: String, orderType: Sort.OrderType) {
    SortPreferences.getPrefs().edit {
        // Stored as the enum's value() under page + "_orderType"; edit {} applies asynchronously
        // unless told to commit.
        putInt(page + "_orderType", orderType.value())
    }
}

fun Fragment.getSortType(page: String): Sort.SortType {
    return getSortTypeOrDefault(page)
}

fun Fragment.getSortTypeOrDefault(page: String, default: Sort.SortType = Sort.SortType.TIME): Sort.SortType {
    return SortPreferences.getSortType(page, default)
}

fun Fragment.setSortType(page: String, sortType: Sort.SortType) {
    SortPreferences.getPrefs().edit {
        putInt(page + "_sortType", sortType.value())
    }
}

/**
 * Two separate edits, with the sort type written before the order type.
 */
fun Fragment.setSortAndOrder(page: String, sortType: Sort.SortType, orderType: Sort.OrderType) {
    setSortType(page, sortType)
    setOrderType(page, orderType)
}

fun Fragment.isFoldersFirst(page: String, defaultValue: Boolean = false): Boolean {
    return SortPreferences.isGrid(page, defaultValue)
}

fun Fragment.setFoldersFirst(page: String, foldersFirst: Boolean) {
    SortPreferences.setGrid(page, foldersFirst)
}
