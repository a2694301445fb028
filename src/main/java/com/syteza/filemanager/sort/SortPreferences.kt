/*
 * Stores each page's sort type, sort direction and grid mode in the "fragmentSort" shared
 * preferences, with keys made of the page name plus a suffix. Reads never throw. Any failure,
 * including a stored value that no longer maps to an enum, falls back to a default.
 */
package com.syteza.filemanager.sort

import android.content.Context
import android.content.SharedPreferences
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil

object SortPreferences {

    fun getPrefs(): SharedPreferences {
        return ContextUtil.getContext().getSharedPreferences("fragmentSort",Context.MODE_PRIVATE)
    }

    /**
     * A missing key reads default.value(). An unknown stored integer makes fromValue throw, and
     * default is returned.
     */
    fun getSortType(page: String,default: Sort.SortType = Sort.SortType.TIME): Sort.SortType {
        return try {
            val typeValue = getPrefs().getInt("${page}_sortType", default.value())
            Sort.SortType.fromValue(typeValue)
        } catch (e: Throwable) {
            default
        }
    }
    fun getOrderType(page: String): Sort.OrderType {
        return try {
            // A missing key reads 0, which maps to DESCEND; ASCEND is returned only when reading
            // or mapping fails.
            val typeValue = getPrefs().getInt("${page}_orderType", 0)
            Sort.OrderType.fromValue(typeValue)
        } catch (e: Throwable) {
            Sort.OrderType.ASCEND
        }
    }

    fun isGrid(page: String, isVideoPage: Boolean): Boolean {
        return try {
            // With no stored value, video pages default to grid mode and other pages to false.
            getPrefs().getBoolean("${page}_isGrid", isVideoPage)
        } catch (e: Throwable) {
            isVideoPage
        }
    }

    fun setGrid(page: String,isGrid: Boolean) {
        val edit = getPrefs().edit()
        edit.putBoolean("${page}_isGrid", isGrid)
        edit.apply()
    }
}
