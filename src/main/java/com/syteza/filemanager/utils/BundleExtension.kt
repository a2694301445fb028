/*
 * Writes a value into a Bundle under a key by choosing the typed put method from the value's
 * runtime type.
 */
package com.syteza.filemanager.utils

import android.os.Bundle
import android.os.Parcelable

import java.io.Serializable

fun <T> Bundle.put(key: String, value: T) {
    // Branch order matters: String precedes CharSequence, and Bundle precedes Parcelable, which
    // precedes Serializable. Null, or a type such as Double, throws IllegalStateException.
    when (value) {
        is Boolean -> putBoolean(key, value)
        is String -> putString(key, value)
        is Int -> putInt(key, value)
        is Short -> putShort(key, value)
        is Long -> putLong(key, value)
        is Byte -> putByte(key, value)
        is ByteArray -> putByteArray(key, value)
        is Char -> putChar(key, value)
        is CharArray -> putCharArray(key, value)
        is CharSequence -> putCharSequence(key, value)
        is Float -> putFloat(key, value)
        is Bundle -> putBundle(key, value)
        is Parcelable -> putParcelable(key, value)
        is Serializable -> putSerializable(key, value)
        else -> error("Type of property $key is not supported")
    }
}
