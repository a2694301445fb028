/*
 * Property delegates that back a Boolean or Long property with one SharedPreferences entry, keyed
 * by the property name unless key is given; reads fall back to the default when the key is absent.
 */
package com.syteza.filemanager.faceCluster.utils

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

fun SharedPreferences.boolean(
    defaultValue: Boolean = false,
    key: (KProperty<*>) -> String = { it.name },
): ReadWriteProperty<Any, Boolean> = object : ReadWriteProperty<Any, Boolean> {
    override fun getValue(thisRef: Any, property: KProperty<*>): Boolean =
        getBoolean(key(property), defaultValue)

    override fun setValue(thisRef: Any, property: KProperty<*>, value: Boolean) =
        edit().putBoolean(key(property), value).apply()
}

fun SharedPreferences.long(
    defaultValue: Long = 0,
    key: (KProperty<*>) -> String = { it.name },
): ReadWriteProperty<Any, Long> = object : ReadWriteProperty<Any, Long> {
    override fun getValue(thisRef: Any, property: KProperty<*>): Long =
        getLong(key(property), defaultValue)

    override fun setValue(thisRef: Any, property: KProperty<*>, value: Long) =
        edit().putLong(key(property), value).apply()
}
