/*
 * Fragment extensions that forward to FragmentSortSp and write the sort-type and sort-order keys
 * it reads; the Fragment receiver is never used. Java sees these functions as static methods of
 * FragmentSortSpKt.
 */
@file:JvmName("FragmentSortSpKt")

package com.syteza.filemanager.sort

import androidx.core.content.edit
import androidx.fragment.app.Fragment

fun Fragment.getSortType(
        page: String,
        default: Sort.SortType = Sort.SortType.TIME
) = FragmentSortSp.getSortType(page, default)

/**
 * HIDDEN keeps this overload in the compiled class for existing binaries, but Kotlin source can't
 * call it, so one-argument calls bind to the default-argument version.
 */
@Deprecated("the same as in SortPreferencesExt.kt, which callers use", level = DeprecationLevel.HIDDEN)
fun Fragment.getSortType(page: String) = getSortType(page, Sort.SortType.TIME)

fun Fragment.saveSortType(page: String, sortType: Sort.SortType) {
    FragmentSortSp.preferences.edit() { putInt("${page}_sortType", sortType.value()) }
}

@Deprecated("the same as in SortPreferencesExt.kt, which callers use", level = DeprecationLevel.HIDDEN)
fun Fragment.getOrderType(page: String) = FragmentSortSp.getOrderType(page)

fun Fragment.saveOrderType(page: String, orderType: Sort.OrderType) {
    FragmentSortSp.preferences.edit() { putInt("${page}_orderType", orderType.value()) }
}

fun Fragment.saveSort(
        page: String,
        sortType: Sort.SortType,
        orderType: Sort.OrderType
) {
    // These are two separate edits, so the type and the order are written by two applies rather
    // than one combined write.
    saveSortType(page, sortType)
    saveOrderType(page, orderType)
}

fun Fragment.isGrid(page: String, default: Boolean = false) = FragmentSortSp.isGrid(page, default)

fun Fragment.isGrid(page: String) = isGrid(page, false)

fun Fragment.saveGrid(page: String, isGrid: Boolean) = FragmentSortSp.saveGrid(page, isGrid)
