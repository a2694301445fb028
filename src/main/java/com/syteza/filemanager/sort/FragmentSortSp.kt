/*
 * Stores each page's sort type, sort order and grid/list choice in one private SharedPreferences
 * file, keyed by page name plus a suffix. Each reader falls back to a default when it throws, and
 * the Fragment extensions write the sort keys, so the suffixes must match on both sides.
 */
package com.syteza.filemanager.sort

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil

object FragmentSortSp {
    /**
     * key: 页面名_排序方式
     * value: int 排序方式的值
     */
    private const val keyPreferencesName = "fragmentSort"

    /**
     * Looked up again through the getter on every access instead of being held in a field.
     */
    val preferences: SharedPreferences
        get() = ContextUtil.getContext().getSharedPreferences(
            keyPreferencesName,
            Context.MODE_PRIVATE
        )

    fun getSortType(
        page: String,
        default: Sort.SortType = Sort.SortType.TIME
    ): Sort.SortType {
        return try {
            val value = preferences.getInt("${page}_sortType", default.value())
            Sort.SortType.fromValue(value)
        } catch (e: Throwable) {
            default
        }
    }

    fun getOrderType(page: String): Sort.OrderType {
        return try {
            // A missing key reads as 0, which still goes through fromValue; only a throwable leads
            // to the ASCEND fallback.
            val value = preferences.getInt("${page}_orderType", 0)
            Sort.OrderType.fromValue(value)
        } catch (e: Throwable) {
            Sort.OrderType.ASCEND
        }
    }

    fun isGrid(page: String, default: Boolean = false): Boolean {
        return try {
            preferences.getBoolean("${page}_isGrid", default)
        } catch (e: Throwable) {
            default
        }
    }

    fun saveGrid(page: String, isGrid: Boolean) {
        // The core-ktx edit block calls apply() by default, so the write completes asynchronously.
        preferences.edit {
            putBoolean("${page}_isGrid", isGrid)
        }
    }
}
