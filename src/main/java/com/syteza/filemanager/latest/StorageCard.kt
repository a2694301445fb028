/*
 * Describes a storage card and converts it to and from JSON with Gson, creating a new Gson
 * instance on each call.
 */
package com.syteza.filemanager.latest

import com.google.gson.Gson
import com.syteza.filemanager.StorageType
import com.syteza.filemanager.mirror.model.DeviceInfo

data class StorageCard(
    var storageInfo: String,
    val storageType: StorageType,
    val deviceInfo: DeviceInfo?,
    val index: Int,
    val sort: Int // 排序优先级
) {
    companion object Parser {
        fun fromJson2(gson: String): StorageCard = Gson().fromJson(gson, StorageCard::class.java)
    }

    fun toJson(): String  = Gson().toJson(this)
}
