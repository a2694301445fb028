/*
 * Builds a property delegate backed by SharedPreferences, keyed by the property name unless a key
 * function is given.
 */
package com.syteza.filemanager.utils

import android.content.SharedPreferences

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

fun SharedPreferences.stringNullable(defaultValue: String? = null, key: KProperty<*>.() -> String = KProperty<*>::name): ReadWriteProperty<Any, String?> {
    return object : ReadWriteProperty<Any, String?> {

        override fun getValue(thisRef: Any, property: KProperty<*>): String? {
            return getString(key(property), defaultValue)
        }

        override fun setValue(thisRef: Any, property: KProperty<*>, value: String?) {
            // apply writes asynchronously; storing null removes the key, so later reads return
            // defaultValue.
            edit().putString(key(property), value).apply()
        }
    }
}
